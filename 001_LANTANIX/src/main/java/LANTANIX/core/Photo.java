/*
 * Maps one row of T_SYS_PERSON_PHOTO, a photo record that may point at a Person through
 * F_REF_PERSON. Revelation and double markers have two sources: persisted counters
 * REV_COUNT/DOU_COUNT and transient Boolean flags. SizesDAO.isRevelationsNewMethod() decides at
 * each call which source is read. The noPerson Y/N flag decides whether display names come from
 * the linked Person or from a fixed placeholder built from the photo number and registration date.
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
@Table(name = "T_SYS_PERSON_PHOTO")
public class Photo extends AbstractBean {

	private Person person;
	private String type;
	private String departmentCode;
	private Date regDate;
	private String male;
	private Date dateCB;
	/**
	 * Used only when SizesDAO.isRevelationsNewMethod() is false; otherwise revCount decides.
	 */
	private Boolean hasRevelations = false;
	private Boolean hasDoubles = false;
	private String archChar = "N";
	private String number;
	private String noPerson = "N";
	private String ekpCode;

	/**
	 * Counters start at 0 so the count-based getters can compare with > 0 on a new, unloaded
	 * Photo.
	 */
	private Integer revCount = 0;
	private Integer douCount = 0;

	@ManyToOne
	@JoinColumn(name = "F_REF_PERSON", referencedColumnName = "SYS_ID")
	public Person getPerson() {

		return person;
	}

	public void setPerson(Person person) {

		this.person = person;
	}

	@Column(name = "F_TYPE")
	public String getType() {

		return type;
	}

	public void setType(String type) {

		this.type = type;
	}

	@Column(name = "F_REG_AREA")
	public String getDepartmentCode() {

		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {

		this.departmentCode = departmentCode;
	}

	@Column(name = "F_REG_DATE")
	public Date getRegDate() {

		return regDate;
	}

	public void setRegDate(Date regDate) {

		this.regDate = regDate;
	}

	@Column(name = "F_MALE")
	public String getMale() {

		return male;
	}

	public void setMale(String male) {

		this.male = male;
	}

	@Column(name = "F_REG_CB_DATE")
	public Date getDateCB() {

		return dateCB;
	}

	public void setDateCB(Date dateCB) {

		this.dateCB = dateCB;
	}

	@Column(name = "F_ARCHIVED")
	public String getArchChar() {

		return archChar;
	}

	public void setArchChar(String archChar) {

		this.archChar = archChar;
	}

	@Column(name = "F_REG_NUMBER")
	public String getNumber() {

		return number;
	}

	public void setNumber(String number) {

		this.number = number;
	}

	@Column(name = "F_NONE_PERSON")
	public String getNoPerson() {

		return noPerson;
	}

	public void setNoPerson(String noPerson) {

		this.noPerson = noPerson;
	}

	@Column(name = "F_REG_DEPARTMENT")
	public String getEkpCode() {

		return ekpCode;
	}

	public void setEkpCode(String ekpCode) {

		this.ekpCode = ekpCode;
	}

	@Column(name = "REV_COUNT")
	public Integer getRevCount() {

		return revCount;
	}

	public void setRevCount(Integer revCount) {

		this.revCount = revCount;
	}

	@Column(name = "DOU_COUNT")
	public Integer getDouCount() {

		return douCount;
	}

	public void setDouCount(Integer douCount) {

		this.douCount = douCount;
	}

	@Transient
	public Boolean getHasRevelations() {

		// Any positive count means true: revCount 3 gives true, 0 gives false. In the old mode the
		// stored flag is returned as is.
		if(SizesDAO.isRevelationsNewMethod()) {
			if(revCount > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return hasRevelations;
		}
	}

	public void setHasRevelations(Boolean hasRevelations) {

		this.hasRevelations = hasRevelations;
	}

	@Transient
	public String getRevelClass() {

		if(SizesDAO.isRevelationsNewMethod()) {

			return (revCount > 0) ? "has-revelation-dot" : "";
		} else {
			// Unboxes hasRevelations, so the old mode needs that flag to be non-null.
			return hasRevelations ? "has-revelation-dot" : "";
		}
	}

	@Transient
	public Boolean getHasDoubles() {

		// Mirrors getHasRevelations, using douCount in the new mode and the hasDoubles flag
		// otherwise.
		if(SizesDAO.isRevelationsNewMethod()) {
			if(douCount > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return hasDoubles;
		}
	}

	public void setHasDoubles(Boolean hasDoubles) {

		this.hasDoubles = hasDoubles;
	}

	@Transient
	public String getDoubleClass() {

		if(SizesDAO.isRevelationsNewMethod()) {

			return (douCount > 0) ? "has-plus-dot" : "";
		} else {
			return hasDoubles ? "has-plus-dot" : "";
		}

	}

	@Transient
	public Boolean getIsPerson() {

		// A null or "N" flag counts as a person; "Y" and any other value count as not a person.
		if(noPerson == null || "N".equals(noPerson)) {
			return true;
		} else {
			return false;
		}
	}

	@Transient
	public Boolean getIsNotPerson() {

		return (!getIsPerson());
	}

	public void setIsNotPerson(Boolean b) {

		// A null argument throws NullPointerException on unboxing; true stores "Y".
		this.noPerson = b ? "Y" : "N";
	}

	@Transient
	public String getFullName() {

		// Falls back to the placeholder label when the flag marks no person or no Person is
		// linked. Otherwise it returns the linked Person's name including the birth year.
		if(getIsPerson() && getPerson() != null) {
			return getPerson().getFullName();
		} else {
			return "неустановленное лицо";
		}
	}

	@Transient
	public String getFullNameDate() {

		if(getIsPerson() && getPerson() != null) {
			return getPerson().getFullNameDate();
		} else {
			// Placeholder text is built from the photo number (null prints as "null"). It ends
			// with "." when regDate is missing, or with regDate formatted by DATE_FORMAT_1.
			String ret = "Неустановленное лицо. Фото № " + number;
			if(regDate == null) {
				return ret + ".";
			} else {
				return ret + " от " + DictionariesDAO.DATE_FORMAT_1.format(regDate);
			}
		}
	}

	@Transient
	public Photo getClone() {

		// Copies the base-class fields and every mapped and flag field into a new Photo. The
		// Person is shared by reference, not copied, so changes to it show through both objects.
		Photo p = new Photo();
		p.setId(this.getId());
		p.setUserId(this.getUserId());
		p.setUpdateDt(this.getUpdateDt());
		p.setDeletedChar(this.getDeletedChar());
		p.setPerson(person);
		p.setType(type);
		p.setDepartmentCode(departmentCode);
		p.setRegDate(regDate);
		p.setMale(male);
		p.setDateCB(dateCB);
		p.setHasRevelations(hasRevelations);
		p.setHasDoubles(hasDoubles);
		p.setRevCount(revCount);
		p.setDouCount(douCount);
		p.setArchChar(archChar);
		p.setNumber(number);
		p.setEkpCode(ekpCode);
		p.setNoPerson(noPerson);
		return p;
	}
}
