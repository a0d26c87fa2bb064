/*
 * Maps one match between subjective portraits and photos, where typeCode selects which of cp1,
 * cp2, photo1 and photo2 take part. Each match carries a date, a required department code, the
 * outgoing letter number and date it was sent under, and the operator who made it. getDepartText
 * reads the department's text from the Regions-EKC dictionary, while alterNum and alterAddr are
 * filled in by callers and never stored.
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

/**
 * Раскрытие / объединение по субъективным портретам (СП) и фотографиям.
 * typeCode: 'R' - раскрытие (СП cp1 - фото photo1),
 *           'U' - объединение (СП cp1 - СП cp2),
 *           'D' - совпадение фотографий (photo1 - photo2).
 */
@Entity
@Table(name = "T_SYS_CP_REVELATION")
public class RevelationCP extends AbstractBean {

	private String typeCode;
	private SubjectPortret cp1;
	private SubjectPortret cp2;
	private Photo photo1;
	private Photo photo2;
	private Date date;
	private String departmentCode;
	/**
	 * Answers find this record by this number and postDate. Both are stored as plain values with
	 * no foreign key.
	 */
	private String postNumber;
	private Date postDate;
	/**
	 * A User link in F_OPERATOR, separate from the inherited SYS_USER_ID string of whoever last
	 * saved the row.
	 */
	private User operator;
	private String alterNum;
	private String alterAddr;

	/**
	 * A required column; its value decides which of the reference columns a row uses.
	 */
	@Column(name = "F_REVEL_TYPE", nullable = false)
	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_CP", referencedColumnName = "SYS_ID")
	public SubjectPortret getCp1() {
		return cp1;
	}

	public void setCp1(SubjectPortret cp1) {
		this.cp1 = cp1;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_CP2", referencedColumnName = "SYS_ID")
	public SubjectPortret getCp2() {
		return cp2;
	}

	public void setCp2(SubjectPortret cp2) {
		this.cp2 = cp2;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_PHOTO", referencedColumnName = "SYS_ID")
	public Photo getPhoto1() {
		return photo1;
	}

	public void setPhoto1(Photo photo1) {
		this.photo1 = photo1;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_PHOTO2", referencedColumnName = "SYS_ID")
	public Photo getPhoto2() {
		return photo2;
	}

	public void setPhoto2(Photo photo2) {
		this.photo2 = photo2;
	}

	@Column(name = "F_DATE")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Required like typeCode; this is the Regions-EKC code that getDepartText turns into text.
	 */
	@Column(name = "F_REG_AREA", nullable = false)
	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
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
	@JoinColumn(name = "F_OPERATOR", referencedColumnName = "SYS_ID")
	public User getOperator() {
		return operator;
	}

	public void setOperator(User operator) {
		this.operator = operator;
	}

	/**
	 * Transient so JPA does not map it to a column. It fetches the dictionary unit on each call
	 * and returns that unit's value.
	 */
	@Transient
	public String getDepartText() {
		return DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue();
	}

	/** Номер второго СП объединения (заполняет CrimesDAO.getUnions). */
	@Transient
	public String getAlterNum() {
		return alterNum;
	}

	public void setAlterNum(String alterNum) {
		this.alterNum = alterNum;
	}

	/** Адрес преступления второго СП объединения (заполняет CrimesDAO). */
	@Transient
	public String getAlterAddr() {
		return alterAddr;
	}

	public void setAlterAddr(String alterAddr) {
		this.alterAddr = alterAddr;
	}
}
