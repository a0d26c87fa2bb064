/*
 * Maps one row of the T_SYS_PERSON table onto a person record through JPA annotations on the
 * getters, with AbstractBean as its base class. Y/N text flags such as isCorpse and isMVD are
 * stored as columns, and isMVD also has a Boolean view. Several @Transient getters build display
 * strings from the name and birth fields. Two non-persisted flags, set from outside, drive CSS
 * class names for list markers.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_PERSON")
public class Person extends AbstractBean {

	private String firstName;
	private String midName;
	private String lastName;
	private String birthYear;
	private Date birthDate;
	private String birthPlace;
	private String soft;
	private String comment;
	/**
	 * Defaults to "N" because its column is declared non-nullable, so a new Person can be inserted
	 * without setting it.
	 */
	private String isCorpse = "N";
	private String oldKey;
	private String corpsePlace;
	private String numDela;
	private Date dateDela;
	private String kusp;
	private Date kuspDate;
	private Date findDate;
	/**
	 * Defaults to "N" for the same non-nullable column reason as isCorpse; getMVD/setMVD read and
	 * write it as Y/N.
	 */
	private String isMVD = "N";

	@Column(name = "F_FIRST_NAME")
	public String getFirstName() {

		return firstName;
	}

	public void setFirstName(String firstName) {

		this.firstName = firstName;
	}

	@Column(name = "F_MID_NAME")
	public String getMidName() {

		return midName;
	}

	public void setMidName(String midName) {

		this.midName = midName;
	}

	@Column(name = "F_LAST_NAME")
	public String getLastName() {

		return lastName;
	}

	public void setLastName(String lastName) {

		this.lastName = lastName;
	}

	@Column(name = "F_BIRTH_YEAR")
	public String getBirthYear() {

		return birthYear;
	}

	public void setBirthYear(String birthYear) {

		this.birthYear = birthYear;
	}

	@Column(name = "F_BIRTH_DATE")
	public Date getBirthDate() {

		return birthDate;
	}

	public void setBirthDate(Date birthDate) {

		this.birthDate = birthDate;
	}

	@Column(name = "F_BIRTH_PLACE")
	public String getBirthPlace() {

		return birthPlace;
	}

	public void setBirthPlace(String birthPlace) {

		this.birthPlace = birthPlace;
	}

	/**
	 * Maps to column F_TOHN, whose name does not match the property name.
	 */
	@Column(name = "F_TOHN")
	public String getSoft() {

		return soft;
	}

	public void setSoft(String soft) {

		this.soft = soft;
	}

	@Column(name = "F_COMMENT")
	public String getComment() {

		return comment;
	}

	public void setComment(String comment) {

		this.comment = comment;
	}

	@Column(name = "F_IS_CORPSE", nullable = false)
	public String getIsCorpse() {

		return isCorpse;
	}

	public void setIsCorpse(String isCorpse) {

		this.isCorpse = isCorpse;
	}

	@Column(name = "F_OLDKEY")
	public String getOldKey() {

		return oldKey;
	}

	public void setOldKey(String oldKey) {

		this.oldKey = oldKey;
	}

	@Column(name = "F_CORPSE_PLACE")
	public String getCorpsePlace() {

		return corpsePlace;
	}

	public void setCorpsePlace(String corpsePlace) {

		this.corpsePlace = corpsePlace;
	}

	@Column(name = "F_NUM_DELA")
	public String getNumDela() {

		return numDela;
	}

	public void setNumDela(String numDela) {

		this.numDela = numDela;
	}

	@Column(name = "F_DATA_DELA")
	public Date getDateDela() {

		return dateDela;
	}

	public void setDateDela(Date dateDela) {

		this.dateDela = dateDela;
	}

	@Column(name = "F_KUSP")
	public String getKusp() {

		return kusp;
	}

	public void setKusp(String kusp) {

		this.kusp = kusp;
	}

	@Column(name = "F_KUSP_DATE")
	public Date getKuspDate() {

		return kuspDate;
	}

	public void setKuspDate(Date kuspDate) {

		this.kuspDate = kuspDate;
	}

	@Column(name = "F_FIND_DATE")
	public Date getFindDate() {

		return findDate;
	}

	public void setFindDate(Date findDate) {

		this.findDate = findDate;
	}

	@Column(name = "F_MVD", nullable = false)
	public String getIsMVD() {

		return isMVD;
	}

	public void setIsMVD(String isMVD) {

		this.isMVD = isMVD;
	}

	@Transient
	public Boolean getMVD() {

		// Only the exact string "Y" gives true; "N", null or any other text gives false.
		return ("Y".equals(isMVD));
	}

	public void setMVD(Boolean b) {

		// A null argument throws NullPointerException while unboxing; true stores "Y" and false
		// stores "N".
		isMVD = (b ? "Y" : "N");
	}

	@Transient
	public String getFullName() {

		return (getFullName(true));

	}

	@Transient
	public String getFullNameOnly() {

		return (getFullName(false));

	}

	@Transient
	public String getFullName(boolean yearNeeded) {

		// A "Y" corpse flag replaces the whole name with a fixed label, whatever the name fields
		// hold.
		if("Y".equals(isCorpse)) {
			return "труп";
		}

		String ret = "";

		// Null parts are skipped, but the separating space is still added before the first and
		// middle names. With lastName null and firstName "B", the result starts with " B".
		if(lastName != null) {
			ret += lastName;
		}

		if(firstName != null) {
			ret += " " + firstName;
		}

		if(midName != null) {
			ret += " " + midName;
		}

		// An empty birthYear adds no suffix, so with lastName "A", firstName "B", midName "C" and
		// birthYear "X" the result is "A B C (X)", while with birthYear "" it is "A B C".
		if(yearNeeded && this.birthYear != null && this.birthYear.length() > 0) {
			ret += " (" + birthYear + ")";
		}

		return ret;
	}

	@Transient
	public String getFullNameDate() {

		if("Y".equals(isCorpse)) {
			return "труп";
		}

		String ret = "";

		if(lastName != null) {
			ret += lastName;
		}

		if(firstName != null) {
			ret += " " + firstName;
		}

		if(midName != null) {
			ret += " " + midName;
		}

		// getBirthText returns "" when neither a birth date nor a birth year is set, so no empty
		// parentheses are appended. A full birth date takes precedence over the year here.
		if(getBirthText().length() > 0) {
			ret += " (" + getBirthText() + ")";
		}

		return ret;
	}

	@Transient
	public String getBirthText() {

		if(this.birthDate != null) {
			// A set birthDate wins over birthYear and is formatted with the shared
			// DictionariesDAO.DATE_FORMAT.
			return DictionariesDAO.DATE_FORMAT.format(birthDate);

		}

		if(this.birthYear != null) {
			return this.birthYear;
		}

		return "";
	}

	private Boolean hasRevelations;

	@Transient
	public Boolean getHasRevelations() {

		return hasRevelations;
	}

	public void setHasRevelations(Boolean hasRevelations) {

		this.hasRevelations = hasRevelations;
	}

	@Transient
	public String getRevelClass() {

		// Boolean.TRUE.equals treats a null flag as false, so an unset flag yields an empty class
		// rather than an exception.
		return Boolean.TRUE.equals(hasRevelations) ? "has-revelation-dot" : "";
	}
	
	private Boolean hasDoubles;

	@Transient
	public Boolean getHasDoubles() {

		return hasDoubles;
	}

	public void setHasDoubles(Boolean hasDoubles) {

		this.hasDoubles = hasDoubles;
	}

	@Transient
	public String getDoubleClass() {

		// Same null handling as getRevelClass: only an explicit TRUE produces the marker class.
		return Boolean.TRUE.equals(hasDoubles) ? "has-plus-dot" : "";
	}

}
