/*
 * Maps one row of T_SYS_PHOTO_FOLDER, a folder record with registration, outgoing and incoming
 * numbers, dictionary codes and an operator User. It owns a list of PhotoCheckLink rows. Transient
 * getters derive sort keys, dictionary entries from DictionariesDAO, counts of linked items and
 * three marker flags by walking the links. The marker flags are computed once and cached in
 * fields, so they reflect the links as they were at the first call, unless a setter resets them.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_PHOTO_FOLDER")
public class PhotoCheck extends AbstractBean {

	private java.util.Date regDate;
	private String areaCode;
	private String sluCode;
	private String initName;
	private String initPhone;
	private String execName;
	private String execPhone;
	private String comment;
	private String outNum;
	private java.util.Date outDate;
	private String checkNum;
	private String inNum;
	private java.util.Date inDate;
	private String depCode;
	private String grCode;
	private String result;
	private User operator;
	private List<PhotoCheckLink> links;

	/**
	 * Starting with an empty list lets the counting and flag getters iterate safely on a folder
	 * that has not been loaded from the database.
	 */
	public PhotoCheck() {

		links = new ArrayList<PhotoCheckLink>();
	}

	@Column(name = "F_RECEIVE_DATE")
	public java.util.Date getRegDate() {

		return regDate;
	}

	public void setRegDate(java.util.Date regDate) {

		this.regDate = regDate;
	}

	@Column(name = "F_REGION")
	public String getAreaCode() {

		return areaCode;
	}

	public void setAreaCode(String areaCode) {

		this.areaCode = areaCode;
	}

	@Column(name = "F_DEPART")
	public String getSluCode() {

		return sluCode;
	}

	public void setSluCode(String sluCode) {

		this.sluCode = sluCode;
	}

	@Column(name = "F_INIT_NAME")
	public String getInitName() {

		return initName;
	}

	public void setInitName(String initName) {

		this.initName = initName;
	}

	@Column(name = "F_INIT_PHONE")
	public String getInitPhone() {

		return initPhone;
	}

	public void setInitPhone(String initPhone) {

		this.initPhone = initPhone;
	}

	@Column(name = "F_EXEC_NAME")
	public String getExecName() {

		return execName;
	}

	public void setExecName(String execName) {

		this.execName = execName;
	}

	@Column(name = "F_EXEC_PHONE")
	public String getExecPhone() {

		return execPhone;
	}

	public void setExecPhone(String execPhone) {

		this.execPhone = execPhone;
	}

	@Column(name = "F_COMMENT")
	public String getComment() {

		return comment;
	}

	public void setComment(String comment) {

		this.comment = comment;
	}

	@Column(name = "F_OUT_NUM")
	public String getOutNum() {

		return outNum;
	}

	public void setOutNum(String outNum) {

		this.outNum = outNum;
	}

	@Column(name = "F_OUT_DATE")
	public java.util.Date getOutDate() {

		return outDate;
	}

	public void setOutDate(java.util.Date outDate) {

		this.outDate = outDate;
	}

	@Column(name = "F_CHECK_NUM")
	public String getCheckNum() {

		return checkNum;
	}

	public void setCheckNum(String checkNum) {

		this.checkNum = checkNum;
	}

	@Column(name = "F_IN_NUM")
	public String getInNum() {

		return inNum;
	}

	public void setInNum(String inNum) {

		this.inNum = inNum;
	}

	@Column(name = "F_IN_DATE")
	public java.util.Date getInDate() {

		return inDate;
	}

	public void setInDate(java.util.Date inDate) {

		this.inDate = inDate;
	}

	@Column(name = "F_INPUT_EKC")
	public String getDepCode() {

		return depCode;
	}

	public void setDepCode(String depCode) {

		this.depCode = depCode;
	}

	@Column(name = "F_INPUT_GROUP")
	public String getGrCode() {

		return grCode;
	}

	public void setGrCode(String grCode) {

		this.grCode = grCode;
	}

	@Column(name = "F_RESULT")
	public String getResult() {

		return result;
	}

	public void setResult(String result) {

		this.result = result;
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
	 * @return the links
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "folder")
	public List<PhotoCheckLink> getLinks() {

		return links;
	}

	/**
	 * @param links the links to set
	 */
	public void setLinks(List<PhotoCheckLink> links) {

		this.links = links;
	}

	// Two-digit length prefix so that check numbers sort by length first
	@Transient
	public String getCheckNumSort() {

		// Prefixes the length, padded to two digits, so plain string sorting orders shorter
		// numbers first. "7" becomes "017" and "123" becomes "03123", so "7" sorts first. Lengths
		// of 10 or more get no padding: a 10-character number gets the prefix "10".
		String l = checkNum.length() + "";
		if(l.length() == 1) {
			l = "0" + l;
		}
		return l + checkNum;
	}

	@Transient
	public String getDateSort() {

		// Formats regDate with DictionariesDAO.DBF_FORMAT to give a string sort key.
		return DictionariesDAO.DBF_FORMAT.format(regDate);
	}

	@Transient
	public DictUnit getAreaDU() {

		// Resolves areaCode against the "Area" dictionary; the matching setter keeps only the unit
		// code of the given entry.
		return DictionariesDAO.getValue("Area", areaCode);

	}

	public void setAreaDU(DictUnit du) {

		// The entry passed in must be non-null, as its code is read directly.
		areaCode = du.getUnitCode();
	}

	@Transient
	public DictUnit getSluDU() {

		// Looks up sluCode in the "Departments" dictionary.
		return DictionariesDAO.getValue("Departments", sluCode);

	}

	public void setSluDU(DictUnit du) {

		sluCode = du.getUnitCode();
	}

	@Transient
	public DictUnit getResultDU() {

		// Looks up the result code in the "OperCheck" dictionary.
		return DictionariesDAO.getValue("OperCheck", result);
	}

	public void setResultDU(DictUnit du) {

		result = du.getUnitCode();
	}

	@Transient
	public String getNumPhoto() {

		int n = 0;

		for(PhotoCheckLink l:links) {
			// Only links whose deleted flag is "N" (compared case-insensitively here) and that
			// reference a photo are counted. The count is returned as text.
			if("N".equalsIgnoreCase(l.getDeletedChar())) {
				if(l.getPhoto() != null) {
					n++;
				}
			}
		}

		return n + "";
	}

	@Transient
	public String getNumCP() {

		int n = 0;

		for(PhotoCheckLink l:links) {
			if("N".equalsIgnoreCase(l.getDeletedChar())) {
				// Counts non-deleted links whose cp reference is set, returned as text.
				if(l.getCp() != null) {
					n++;
				}
			}
		}

		return n + "";
	}

	private Boolean hasRevelations = null;

	@Transient
	public Boolean getHasRevelations() {

		// A null field means not yet computed. The first call scans the non-deleted links and
		// stores the result, and later calls return the stored value. Calling
		// setHasRevelations(null) forces a rescan.
		if(hasRevelations == null) {
			hasRevelations = false;
			for(PhotoCheckLink l:links) {
				if("N".equals(l.getDeletedChar())) {
					// For each link, its cp is checked before its photo. The first hit in either
					// one ends the scan with true.
					if(l.getCp() != null && l.getCp().getHasRevelations()) {
						hasRevelations = true;
						break;
					}
				}
				if("N".equals(l.getDeletedChar())) {
					if(l.getPhoto() != null && l.getPhoto().getHasRevelations()) {
						hasRevelations = true;
						break;
					}
				}
			}
		}

		return hasRevelations;
	}

	public void setHasRevelations(Boolean hasRevelations) {

		this.hasRevelations = hasRevelations;
	}

	@Transient
	public String getRevelClass() {

		// getHasRevelations never returns null right after a scan, so the unboxing here is fed a
		// computed value.
		return getHasRevelations() ? "has-revelation-dot" : "";
	}

	private Boolean hasUnions = null;

	@Transient
	public Boolean getHasUnions() {

		// Cached like hasRevelations, but only each link's cp is consulted; photos are not checked
		// for unions.
		if(hasUnions == null) {
			hasUnions = false;
			for(PhotoCheckLink l:links) {
				if("N".equals(l.getDeletedChar())) {
					if(l.getCp() != null && l.getCp().getHasUnions()) {
						hasUnions = true;
						break;
					}
				}
			}
		}

		return hasUnions;
	}

	public void setHasUnions(Boolean hasUnions) {

		this.hasUnions = hasUnions;
	}

	@Transient
	public String getUnionClass() {

		return getHasUnions() ? "has-union-dot" : "";
	}

	private Boolean hasDoubles = null;

	@Transient
	public Boolean getHasDoubles() {

		// Cached like the other flags; only each link's photo is consulted, through
		// Photo.getHasDoubles and so through its own counter or flag mode.
		if(hasDoubles == null) {
			hasDoubles = false;
			for(PhotoCheckLink l:links) {
				if("N".equals(l.getDeletedChar())) {
					if(l.getPhoto() != null && l.getPhoto().getHasDoubles()) {
						hasDoubles = true;
						break;
					}
				}
			}
		}

		return hasDoubles;
	}

	public void setHasDoubles(Boolean hasDoubles) {

		this.hasDoubles = hasDoubles;
	}

	@Transient
	public String getDoubleClass() {

		return getHasDoubles() ? "has-plus-dot" : "";
	}

	@Transient
	public String getDepartmentText() {

		// Looks up depCode in the "Regions-EKC" dictionary and returns null instead of failing
		// when no entry matches.
		DictUnit du = DictionariesDAO.getValue("Regions-EKC", depCode);

		if(du == null) {
			return null;
		} else {
			return du.getValue();
		}
	}
}
