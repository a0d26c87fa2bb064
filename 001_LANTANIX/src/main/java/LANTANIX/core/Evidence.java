/*
 * Persists one item of evidence in a criminal case (crime, seizure data, optional person) together
 * with its plan of requested examinations. The plan is a cascaded, eagerly loaded list of
 * ForExpertz rows. The transient text getters turn the plan's codes and the category code into
 * display strings by looking them up in DictionariesDAO dictionaries.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_EVIDENCE")
public class Evidence extends AbstractBean{

	private String title;
	private String comment;
	private Integer num;
	private Crime crime;
	private Date imDate;
	private Omp omp;
	private String imWhom;
	private AnotherCD_ORM cd;
	private AnotherCD_ORM orm;
	private Person person;
	/**
	 * New evidence gets input type "S" unless the caller sets another.
	 */
	private String inputType = "S";
	private String category;

	/**
	 * Starts as an empty list, so the text builders loop over nothing rather than failing on a new
	 * object.
	 */
	private List<ForExpertz> plan = new ArrayList<>();


	@Column(name="F_TITLE", nullable = false)
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	@Column(name="F_COMMENT")
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	@Column(name="F_NUM", nullable = false)
	public Integer getNum() {
		return num;
	}
	public void setNum(Integer num) {
		this.num = num;
	}

	@ManyToOne
	@JoinColumn(name = "F_FABULA", referencedColumnName = "SYS_ID" )
	public Crime getCrime() {
		return crime;
	}
	public void setCrime(Crime crime) {
		this.crime = crime;
	}

	@Column(name = "F_IMPRSMT_DATE")
	public Date getImDate() {
		return imDate;
	}
	public void setImDate(Date imDate) {
		this.imDate = imDate;
	}

	@ManyToOne
	@JoinColumn(name = "F_IMPRSMT_OMP", referencedColumnName = "SYS_ID" )
	public Omp getOmp() {
		return omp;
	}
	public void setOmp(Omp omp) {
		this.omp = omp;
	}

	@Column(name = "F_IMPRSMT_WHOM")
	public String getImWhom() {
		return imWhom;
	}
	public void setImWhom(String imWhom) {
		this.imWhom = imWhom;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_CD", referencedColumnName = "SYS_ID" )
	public AnotherCD_ORM getCd() {
		return cd;
	}
	public void setCd(AnotherCD_ORM cd) {
		this.cd = cd;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_ORM", referencedColumnName = "SYS_ID" )
	public AnotherCD_ORM getOrm() {
		return orm;
	}
	public void setOrm(AnotherCD_ORM orm) {
		this.orm = orm;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_FIO", referencedColumnName = "SYS_ID" )
	public Person getPerson() {
		return person;
	}
	public void setPerson(Person person) {
		this.person = person;
	}

	@Column(name = "F_INPUT_TYPE")
	public String getInputType() {
		return inputType;
	}
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	@Column(name = "F_CATEGORY")
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * The ForExpertz side owns the foreign key through its evidence field, so items added here
	 * must also point back to this evidence for the link to be saved. Cascade ALL also saves and
	 * removes them with the evidence.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch= FetchType.EAGER, mappedBy="evidence")
	public List<ForExpertz> getPlan() {
		return plan;
	}
	public void setPlan(List<ForExpertz> plan) {
		this.plan = plan;
	}


	/**
	 * Builds one "kind / object" line per plan item, separated by ";\n" and ended with ".\n". For
	 * example, two items give "A / B;\nC / D.\n", and an empty plan gives "".
	 */
	@Transient
	public String getPlanText(){
		String ret = "";
		for(ForExpertz fe: plan){
			if (ret.length()>0)
				ret += ";\n";
			ret += DictionariesDAO.getValue("ImprssmntExprt", fe.getGenusCode()).getValue();
			ret += " / ";
			ret += DictionariesDAO.getValue("ImprssmntExhibit", fe.getExpertzCode()).getValue();
		}
		// The closing period is only added when at least one item was written.
		if(ret.length()>0)
			ret += ".\n";
		return ret;
	}

	/**
	 * Same layout as getPlanText but with only the examination-kind value per item.
	 */
	@Transient
	public String getLightPlanText(){
		String ret = "";
		for(ForExpertz fe: plan){
			if (ret.length()>0)
				ret += ";\n";
			ret += DictionariesDAO.getValue("ImprssmntExprt", fe.getGenusCode()).getValue();
		}
		if(ret.length()>0)
			ret += ".\n";
		return ret;
	}


	@Transient
	public String getCatText(){
		if(getCategoryDU()==null)
			return "";
		return getCategoryDU().getValue();
	}

	/**
	 * A category is only looked up when a person is attached; otherwise an empty DictUnit is
	 * returned, so evidence without a person never shows a category.
	 */
	@Transient
	public DictUnit getCategoryDU(){
		if (person != null)
			return DictionariesDAO.getValue("FingprntCategory", category);
		else
			return new DictUnit();
	}
	public void setCategoryDU(DictUnit val){
		this.category = val != null ? val.getUnitCode() : null; // nothing chosen in the page's list saves null
	}

	/**
	 * Appends optional parts to the title. For title "Knife", num 3 and imWhom "12", with no
	 * person, the result is "Knife - 3 № 12".
	 */
	@Transient
	public String getShowText(){
		String ret = title;
		if (person!=null)
			ret += " (" + person.getFullName(true) + ")";
		if (num!=null)
			ret += " - " + num;

		// A blank or whitespace-only value is skipped, so no dangling "№" appears.
		if (imWhom != null && imWhom.trim().length()>0)
			ret += " \u2116 " + imWhom;

		return ret;
	}

	/**
	 * Returns "-" unless there is both a person and a category value. In that case it returns the
	 * person's full name with the category in parentheses.
	 */
	@Transient
	public String getPersonText(){
		if (person == null)
			return "-";
		if(getCategoryDU()!=null && getCategoryDU().getValue() != null)
			return person.getFullName(false) +" ("+getCategoryDU().getValue()+")";
		return "-";
	}

}
