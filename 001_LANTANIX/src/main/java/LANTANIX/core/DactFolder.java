/*
 * Maps a folder of dactyloscopy cards under check. It holds the check number, the receive date,
 * the F_INPUT_EKC department code, the region code, initiator and executor contacts, incoming and
 * outgoing document numbers and dates, an old key and a corpse flag. Two getters are not columns:
 * size is filled in by callers, and getDepartmentText turns the department code into its
 * dictionary text through DictionariesDAO. All other members are plain column access on top of
 * AbstractBean's shared fields.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Проверка (подшивка) дактилокарт; дактилокарты в ней - DactInFolder.
 */
@Entity
@Table(name = "T_SYS_DACT_FOLDER")
public class DactFolder extends AbstractBean {

	private String number;
	private Date receive;
	private String departmentCode;
	private String regionCode;
	private String depart;
	private String initName;
	private String initPhone;
	private String execName;
	private String execPhone;
	private String comment;
	private String inNumber;
	private Date inDate;
	private String outNumber;
	private Date outDate;
	private String oldKey;
	/**
	 * New folders start as "N", the non-corpse case.
	 */
	private String corpseChar = "N";
	/**
	 * A wrapper type, so a folder that has not been counted shows null rather than zero.
	 */
	private Long size;

	/**
	 * The check number is stored as text, so leading zeros are kept and numbers sort as strings.
	 */
	@Column(name = "F_CHECK_NUM")
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Column(name = "F_RECEIVE_DATE")
	public Date getReceive() {
		return receive;
	}

	public void setReceive(Date receive) {
		this.receive = receive;
	}

	/**
	 * This is the code getDepartmentText looks up in Regions-EKC. regionCode and depart are
	 * separate columns and play no part in that text.
	 */
	@Column(name = "F_INPUT_EKC")
	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	@Column(name = "F_REGION")
	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	@Column(name = "F_DEPART")
	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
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

	@Column(name = "F_IN_NUM")
	public String getInNumber() {
		return inNumber;
	}

	public void setInNumber(String inNumber) {
		this.inNumber = inNumber;
	}

	@Column(name = "F_IN_DATE")
	public Date getInDate() {
		return inDate;
	}

	public void setInDate(Date inDate) {
		this.inDate = inDate;
	}

	@Column(name = "F_OUT_NUM")
	public String getOutNumber() {
		return outNumber;
	}

	public void setOutNumber(String outNumber) {
		this.outNumber = outNumber;
	}

	@Column(name = "F_OUT_DATE")
	public Date getOutDate() {
		return outDate;
	}

	public void setOutDate(Date outDate) {
		this.outDate = outDate;
	}

	@Column(name = "F_OLDKEY")
	public String getOldKey() {
		return oldKey;
	}

	public void setOldKey(String oldKey) {
		this.oldKey = oldKey;
	}

	/** 'Y' - подшивка трупов. */
	@Column(name = "F_IS_CORPSE")
	public String getCorpseChar() {
		return corpseChar;
	}

	public void setCorpseChar(String corpseChar) {
		this.corpseChar = corpseChar;
	}

	/** Число дактилокарт в проверке (считает CrimeAccountDAO). */
	@Transient
	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	@Transient
	public String getDepartmentText() {
		DictUnit du = DictionariesDAO.getValue("Regions-EKC", departmentCode);
		// When the dictionary has no unit for the code, this returns null instead of calling
		// getValue on a missing unit.
		if (du == null) {
			return null;
		}
		return du.getValue();
	}
}
