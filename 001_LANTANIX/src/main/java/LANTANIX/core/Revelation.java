/*
 * JPA entity for a T_SYS_REVELATION row. It links up to two Dactocard and two InfoCard references,
 * a Sample, an operator User and a department code, and adds counts, post details and a comment.
 * Coded fields are stored as raw codes. The transient getters turn them into display text by
 * looking them up in named dictionaries through DictionariesDAO on every call. alterNum and
 * alterAddr are held only in memory, and getIsR and getIsS classify the row by its type code.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_REVELATION")
public class Revelation extends AbstractBean {

	private String typeCode;
	private String howCode;
	private Dactocard dactocard1;
	private Dactocard dactocard2;
	private Date date;
	private String comment;
	private InfoCard infoCard1;
	private InfoCard infoCard2;
	private String departmentCode;
	private Integer fingers;
	private Integer palms;
	private String postNumber;
	private Date postDate;
	private Sample sample;
	private User operator;
	private String alterNum;
	private String alterAddr;
	
	/**
	 * Type code, required by the column. getIsR and getIsS read it.
	 */
	@Column(name = "F_REVEL_TYPE", nullable = false)
	public String getTypeCode() {
		return typeCode;
	}
	
	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
	
	@Column(name = "F_REVEL_HOW", nullable = false)
	public String getHowCode() {
		return howCode;
	}
	
	public void setHowCode(String howCode) {
		this.howCode = howCode;
	}
	

	@ManyToOne
	@JoinColumn(name = "F_REF_DACT", referencedColumnName = "SYS_ID")
	public Dactocard getDactocard1() {
		return dactocard1;
	}

	public void setDactocard1(Dactocard dactocard1) {
		this.dactocard1 = dactocard1;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_DACT2", referencedColumnName = "SYS_ID")
	public Dactocard getDactocard2() {
		return dactocard2;
	}

	public void setDactocard2(Dactocard dactocard2) {
		this.dactocard2 = dactocard2;
	}

	@Column(name = "F_DATE")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Column(name = "F_COMMENT")
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_INFO_CARD", referencedColumnName = "SYS_ID")
	public InfoCard getInfoCard1() {
		return infoCard1;
	}

	public void setInfoCard1(InfoCard infoCard1) {
		this.infoCard1 = infoCard1;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_INFO_CARD2", referencedColumnName = "SYS_ID")
	public InfoCard getInfoCard2() {
		return infoCard2;
	}

	public void setInfoCard2(InfoCard infoCard2) {
		this.infoCard2 = infoCard2;
	}

	@Column(name = "F_REG_AREA", nullable = false)
	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	@Column(name = "F_FINGERS")
	public Integer getFingers() {
		return fingers;
	}

	public void setFingers(Integer fingers) {
		this.fingers = fingers;
	}

	@Column(name = "F_PALMS")
	public Integer getPalms() {
		return palms;
	}

	public void setPalms(Integer palms) {
		this.palms = palms;
	}

	@Column(name = "F_POST_NUMBER")
	public String getPostNumber() {
		return postNumber;
	}

	public void setPostNumber(String postNumber) {
		this.postNumber = postNumber;
	}

	@Column(name = "F_POST_DATE")
	public Date getPostDate() {
		return postDate;
	}

	public void setPostDate(Date postDate) {
		this.postDate = postDate;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_SAMPLE", referencedColumnName = "SYS_ID")
	public Sample getSample() {
		return sample;
	}
	
	public void setSample(Sample sample) {
		this.sample = sample;
	}
	
	@ManyToOne
	@JoinColumn(name = "F_OPERATOR", referencedColumnName = "SYS_ID")
	public User getOperator() {
		return operator;
	}
	
	public void setOperator(User operator) {
		this.operator = operator;
	}
	
	
	/**
	 * Resolves howCode against the RevelationGenus dictionary on each call. Nothing is cached, so
	 * a changed howCode shows up at once.
	 */
	@Transient
	public DictUnit getHowDU() {
		return DictionariesDAO.getValue("RevelationGenus", howCode);
	}

	/**
	 * Stores only the unit code of the given entry, and getHowDU rebuilds the entry from it. A
	 * null du throws NullPointerException.
	 */
	public void setHowDU(DictUnit du) {
		this.howCode = du.getUnitCode();
	}

	/**
	 * Calls getValue on the looked-up unit directly, so it relies on getHowDU returning an entry
	 * for the current howCode.
	 */
	@Transient
	public String getHowText() {
		return getHowDU().getValue();
	}
	
	/**
	 * Uses the type code of infoCard1, not this row's typeCode, and looks it up in WatchdogTypes.
	 * Returns null when no first info card is linked, and never reads infoCard2.
	 */
	@Transient
	public String getTypeText() {
		if (infoCard1 == null) {
			return null;
		}
		return DictionariesDAO.getValue("WatchdogTypes", infoCard1.getTypeCode()).getValue();
	}
	
	/**
	 * Text for departmentCode from the Regions-EKC dictionary. Like getHowText, it uses the lookup
	 * result without a check.
	 */
	@Transient
	public String getDepartText() {
		return DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue();
	}

	/**
	 * Transient, so values set here are lost when the entity is reloaded.
	 */
	@Transient
	public String getAlterNum() {
		return alterNum;
	}

	public void setAlterNum(String alterNum) {
		this.alterNum = alterNum;
	}

	@Transient
	public String getAlterAddr() {
		return alterAddr;
	}

	public void setAlterAddr(String alterAddr) {
		this.alterAddr = alterAddr;
	}
	
	/**
	 * Calling equals on the constant keeps this false rather than throwing when typeCode is null.
	 * getIsS below works the same way with S.
	 */
	@Transient
	public Boolean getIsR(){
		return "R".equals(typeCode);
	}
	@Transient
	public Boolean getIsS(){
		return "S".equals(typeCode);
	}
	
}
