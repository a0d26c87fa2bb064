/*
 * Maps one row of T_SYS_INFO_CARD_CP, tied to a non-null Crime and a non-null department code. It
 * holds a main registration set and a parallel "07" set, along with unregistration data, two check
 * dates and the User who did each check. The revelation and union flags come from one of two
 * sources, chosen on every call by SizesDAO.isRevelationsNewMethod(): either the in-memory Boolean
 * fields or the persisted REV_COUNT and UNI_COUNT counts. Other transient getters derive CSS class
 * names, a department label from the "Regions-EKC" dictionary, and a sort key. regNum and regDate
 * are transient, so they exist only while a caller keeps them set.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SizesDAO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_INFO_CARD_CP")
public class SubjectPortret extends AbstractBean {

	private String number;
	private Date date;
	private String number07;
	private Date date07;
	private Crime crime;
	private String departmentCode;
	/**
	 * Start as false; their getters are transient, so these values are never loaded or saved and
	 * hold only what was set in memory.
	 */
	private Boolean hasRevelations = false;
	private Boolean hasUnions = false;
	private String yearReg;
	private String yearReg07, comments;
	private String unregReason;
	private Date unregDate;
	/**
	 * Defaults to "N" for new instances and is persisted in F_ARCHIVED.
	 */
	private String archChar = "N";
	private String regNum;
	private Date regDate;
	private Date checkEKP, check07;
	private User chOperEKP, chOper07;
	
	/*
	 * hybrid revelations
	 * Integer Как калиство определенных действий
	 * Используется SizesDAO.isRevelationsNewMethod() для разрешения
	 */
	private Integer revCount = 0;
	/**
	 * Persisted in UNI_COUNT and defaults to 0, like revCount; getHasUnions and getUnionClass read
	 * it when the new method is active.
	 */
	private Integer uniCount = 0;

	@Column(name = "F_REG_NUM")
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Column(name = "F_REG_DATE")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_FABULA", nullable = false, referencedColumnName="SYS_ID")
	public Crime getCrime() {
		return crime;
	}

	public void setCrime(Crime crime) {
		this.crime = crime;
	}
	
	/**
	 * Must be non-null to persist; it is also the key used in getDepartmentText to look up the
	 * "Regions-EKC" dictionary.
	 */
	@Column(name = "F_REG_AREA", nullable = false)
	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	@Column(name = "F_YEAR_REG")
	public String getYearReg() {
		return yearReg;
	}

	public void setYearReg(String yearReg) {
		this.yearReg = yearReg;
	}

	@Column(name = "F_ARCHIVED")
	public String getArchChar() {
		return archChar;
	}

	public void setArchChar(String archChar) {
		this.archChar = archChar;
	}

	@Column(name = "F_REG_NUM_07")
	public String getNumber07() {
		return number07;
	}

	public void setNumber07(String number07) {
		this.number07 = number07;
	}
	
	@Column(name = "F_REG_DATE_07")
	public Date getDate07() {
		return date07;
	}

	public void setDate07(Date date07) {
		this.date07 = date07;
	}

	@Column(name = "F_YEAR_REG_07")
	public String getYearReg07() {
		return yearReg07;
	}

	public void setYearReg07(String yearReg07) {
		this.yearReg07 = yearReg07;
	}

	@Column(name = "F_COMMENTS")
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
	
	@Column(name = "F_UNREG_REASON")
	public String getUnregReason() {
		return unregReason;
	}

	public void setUnregReason(String unregReason) {
		this.unregReason = unregReason;
	}

	@Column(name = "F_UNREG_DATE")
	public Date getUnregDate() {
		return unregDate;
	}

	public void setUnregDate(Date unregDate) {
		this.unregDate = unregDate;
	}

	@Column(name = "F_EKP_CH_DATE")
	public Date getCheckEKP() {
		return checkEKP;
	}

	public void setCheckEKP(Date checkEKP) {
		this.checkEKP = checkEKP;
	}
	
	@Column(name = "F_EKC_CH_DATE")
	public Date getCheck07() {
		return check07;
	}

	public void setCheck07(Date check07) {
		this.check07 = check07;
		}


	@ManyToOne
	@JoinColumn(name = "F_EKP_CHECKER", referencedColumnName="SYS_ID")
	public User getChOperEKP() {
		return chOperEKP;
	}

	public void setChOperEKP(User chOperEKP) {
		this.chOperEKP = chOperEKP;
	}
	
	@ManyToOne
	@JoinColumn(name = "F_EKC_CHECKER", referencedColumnName="SYS_ID")
	public User getChOper07() {
		return chOper07;
	}

	public void setChOper07(User chOper07) {
		this.chOper07 = chOper07;
	}

	@Column(name = "REV_COUNT")
	public Integer getRevCount() {
		return revCount;
	}

	public void setRevCount(Integer revCount) {
		this.revCount = revCount;
	}

	@Column(name = "UNI_COUNT")
	public Integer getUniCount() {
		return uniCount;
	}

	public void setUniCount(Integer uniCount) {
		this.uniCount = uniCount;
	}

	/**
	 * Under the new method the flag is derived as revCount > 0, and a null revCount fails on
	 * unboxing; setHasRevelations then affects only the other branch.
	 */
	@Transient
	public Boolean getHasRevelations() {
		if (SizesDAO.isRevelationsNewMethod()) {
			if (revCount > 0) return true;
			return false;
		}
		return hasRevelations;
	}
	public void setHasRevelations(Boolean hasRevelations) {
		this.hasRevelations = hasRevelations;
	}
	@Transient
	public String getRevelClass() {
		if (SizesDAO.isRevelationsNewMethod()) return revCount > 0 ? "has-revelation-dot" : "";
		return hasRevelations ? "has-revelation-dot" : ""; 
	}
	
	@Transient
	public Boolean getHasUnions() {
		// Mirrors getHasRevelations, reading uniCount and hasUnions instead.
		if (SizesDAO.isRevelationsNewMethod()) {
			if (uniCount > 0) return true;
			return false;
		}
		return hasUnions;
	}
	public void setHasUnions(Boolean hasUnions) {
		this.hasUnions = hasUnions;
	}
	@Transient
	public String getUnionClass() {
		if (SizesDAO.isRevelationsNewMethod()) return uniCount > 0 ? "has-union-dot" : "";
		return hasUnions ? "has-union-dot" : ""; 
	}


	// справочник мест проведения:
	@Transient
	public String getDepartmentText() {
		// Returns null when the dictionary gives no entry for the department code; otherwise
		// returns that entry's display value.
		DictUnit du = DictionariesDAO.getValue("Regions-EKC", departmentCode);
		if (du == null) return null;
		return du.getValue();
	}
	
	/**
	 * Transient, so JPA neither reads nor writes it; it stays null unless a caller sets it.
	 */
	@Transient
	public String getRegNum() {
		return regNum;
	}
	
	public void setRegNum(String regNum) {
		this.regNum = regNum;
	}
	
	@Transient
	public String getNumberSort() {
		// Prefixing the length makes plain string order sort shorter numbers first: "9" becomes
		// "19" and "10" becomes "210", and "19" < "210". A null regNum gives "0".
		String n = regNum != null ? regNum : "";
		return n.length() + n;
	}

	@Transient
	public Date getRegDate() {
		return regDate;
	}

	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}

}
