/*
 * Maps a row of T_SYS_SAMPLE_FOLDER to a folder entity. It holds the folder type, check number,
 * receive date, region and department codes, initiator and executor contacts, and incoming and
 * outgoing document numbers and dates. Two getters are @Transient and have no column: the sample
 * count, which something outside this class sets, and the department text. The department text is
 * looked up in the "Regions-EKC" dictionary of DictionariesDAO on every call, using the stored
 * departmentCode.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Проверка (папка) образцов; образцы в ней - Sample.
 * typeCode: '02' - обувь, '03' - орудия взлома, '04' - протекторы шин.
 */
@Entity
@Table(name = "T_SYS_SAMPLE_FOLDER")
public class SampleFolder extends AbstractBean {

	/**
	 * Column F_TYPE is declared non-null, so a folder must get a type code before it is persisted.
	 */
	private String typeCode;
	private String checkNum;
	private Date receiveDate;
	/**
	 * Stored in F_INPUT_EKC and used as the key for getDepartmentText.
	 */
	private String departmentCode;
	private String regionCode;
	/**
	 * Stored in column F_DEPART; this field is separate from departmentCode, which uses
	 * F_INPUT_EKC.
	 */
	private String sluCode;
	private String initName;
	private String initPhone;
	private String execName;
	private String execPhone;
	private String inNum;
	private Date inDate;
	private String outNum;
	private Date outDate;
	/**
	 * Not persisted; it stays null until setContentSize is called on the loaded object.
	 */
	private Long contentSize;

	@Column(name = "F_TYPE", nullable = false)
	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	@Column(name = "F_CHECK_NUM")
	public String getCheckNum() {
		return checkNum;
	}

	public void setCheckNum(String checkNum) {
		this.checkNum = checkNum;
	}

	@Column(name = "F_RECEIVE_DATE")
	public Date getReceiveDate() {
		return receiveDate;
	}

	public void setReceiveDate(Date receiveDate) {
		this.receiveDate = receiveDate;
	}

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

	@Column(name = "F_IN_NUM")
	public String getInNum() {
		return inNum;
	}

	public void setInNum(String inNum) {
		this.inNum = inNum;
	}

	@Column(name = "F_IN_DATE")
	public Date getInDate() {
		return inDate;
	}

	public void setInDate(Date inDate) {
		this.inDate = inDate;
	}

	@Column(name = "F_OUT_NUM")
	public String getOutNum() {
		return outNum;
	}

	public void setOutNum(String outNum) {
		this.outNum = outNum;
	}

	@Column(name = "F_OUT_DATE")
	public Date getOutDate() {
		return outDate;
	}

	public void setOutDate(Date outDate) {
		this.outDate = outDate;
	}

	/** Число образцов в папке (считает CrimeAccountDAO.contentSizeFill). */
	@Transient
	public Long getContentSize() {
		return contentSize;
	}

	public void setContentSize(Long contentSize) {
		this.contentSize = contentSize;
	}

	/**
	 * Returns null when the dictionary has no unit for departmentCode. Otherwise it returns that
	 * unit's value. The lookup runs on each call and nothing is cached here.
	 */
	@Transient
	public String getDepartmentText() {
		// Lookup key is the dictionary name plus the current departmentCode, which may itself be
		// null.
		DictUnit du = DictionariesDAO.getValue("Regions-EKC", departmentCode);
		if (du == null) {
			return null;
		}
		return du.getValue();
	}
}
