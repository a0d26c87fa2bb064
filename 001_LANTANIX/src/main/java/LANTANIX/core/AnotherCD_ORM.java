/*
 * A JPA entity for table T_SYS_SD_ORM that records a registered action: its department, executor,
 * responsible person, linked Crime, initiator and recipient codes, and size and numbers. The type
 * field chooses which dictionary sdCode is resolved against. The transient getters build display
 * text, a sort key and status flags without touching any columns. The flags depend on three
 * things: sdCode being "08", the linked crime's getNotEmpty, and whether numbers starts with "#".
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
@Table(name = "T_SYS_SD_ORM")
public class AnotherCD_ORM extends AbstractBean {
	/**
	 * Compared without regard to case: "S" resolves sdCode in "OtherSD", "O" resolves it in
	 * "OtherORM", and any other value makes getTypeDU return null.
	 */
	private String type;
	
	private String regNum;
	private String departmentCode;
	private String groupCode;
	
	private String sdCode;

	private Date execDate;
	private User execUser;

	private String responsible;
	private String respPosition;
	private String respDepartment;
	private String place;

	private Crime crime;
	private String whatDone;
	
	private String initorCode;
	private String recipientCode;
	
	private Integer size;
	/**
	 * A leading "#" is what getIsSended and getIsNotSended test, and getNumLabel drops the first
	 * character.
	 */
	private String numbers;
	
	@Column(name = "F_TYPE", nullable = false)
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	@Column(name = "F_REG_NUM")
	public String getRegNum() {
		return regNum;
	}
	public void setRegNum(String regNum) {
		this.regNum = regNum;
	}
	
	@Column(name = "F_REG_AREA", nullable = false)
	public String getDepartmentCode() {
		return departmentCode;
	}
	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	@Column(name = "F_EKC_GROUP")
	public String getGroupCode() {
		return groupCode;
	}
	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}
	
	
	
	@Column(name = "F_SD_TYPE", nullable = false)
	public String getSdCode() {
		return sdCode;
	}
	public void setSdCode(String sdCode) {
		this.sdCode = sdCode;
	}

	
	
	@Column(name = "F_EXEC_DATE", nullable = false)
	public Date getExecDate() {
		return execDate;
	}
	public void setExecDate(Date execDate) {
		this.execDate = execDate;
	}

	@ManyToOne
	@JoinColumn(name = "F_EKC_EXECTR", referencedColumnName = "SYS_ID")
	public User getExecUser() {
		return execUser;
	}
	public void setExecUser(User execUser) {
		this.execUser = execUser;
	}

	
	
	@Column(name = "F_RESPONSIBLE")
	public String getResponsible() {
		return responsible;
	}
	public void setResponsible(String responsible) {
		this.responsible = responsible;
	}

	@Column(name = "F_RESP_POSITION")
	public String getRespPosition() {
		return respPosition;
	}
	public void setRespPosition(String respPosition) {
		this.respPosition = respPosition;
	}

	@Column(name = "F_RESP_DEPARTMENT")
	public String getRespDepartment() {
		return respDepartment;
	}
	public void setRespDepartment(String respDepartment) {
		this.respDepartment = respDepartment;
	}
	
	@Column(name = "F_PLACE")
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	
	
	
	@ManyToOne
	@JoinColumn(name = "F_REF_FABULA", nullable = false, referencedColumnName = "SYS_ID")
	public Crime getCrime() {
		return crime;
	}
	public void setCrime(Crime crime) {
		this.crime = crime;
	}
	
	@Column(name = "F_WHAT_DONE")
	public String getWhatDone() {
		return whatDone;
	}
	public void setWhatDone(String whatDone) {
		this.whatDone = whatDone;
	}

	@Column(name = "F_INITIATOR")
	public String getInitorCode() {
		return initorCode;
	}

	public void setInitorCode(String initorCode) {
		this.initorCode = initorCode;
	}
	
	@Column(name = "F_RECEPIENT")
	public String getRecipientCode() {
		return recipientCode;
	}

	public void setRecipientCode(String recipientCode) {
		this.recipientCode = recipientCode;
	}
	
	@Column(name = "F_SIZE")
	public Integer getSize() {
		return size;
	}
	public void setSize(Integer size) {
		this.size = size;
	}

	@Column(name = "F_NUMBERS_SP")
	public String getNumbers() {
		return numbers;
	}
	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}
	
	private String style = "";
	
	@Transient
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}

	@Transient
	public String getTypeText() {
		// getTypeDU is called twice here, so the dictionary is looked up twice; when there is no
		// match the result is "", not null.
		if (getTypeDU() != null) {
			return getTypeDU().getValue();
		}
		return "";
	}
	@Transient
	public DictUnit getTypeDU() {
		if ("S".equalsIgnoreCase(type) ) {
			return DictionariesDAO.getValue("OtherSD", sdCode);
		}
		if ("O".equalsIgnoreCase(type)) {
			return DictionariesDAO.getValue("OtherORM", sdCode);
		}
		return null;
	}
	
	/**
	 * Only sdCode changes and type is left as it is, so the stored code is read against whichever
	 * dictionary type selects; du must be non-null.
	 */
	public void setTypeDU(DictUnit du) {
		sdCode = du.getUnitCode();
	}
	
	
	@Transient
	public String getRegNumSort() {
		// regNum is already a string, so every character is counted: "15" gives "215" and null
		// gives "0".
		String n = (this.regNum != null)? this.regNum: "";
		return "" +n.length() + n;
	}
	
	@Transient
	public String getDepartmentText() {
		// Returns null when departmentCode has no entry in "Regions-EKC".
		DictUnit du = DictionariesDAO.getValue("Regions-EKC", this.departmentCode);
		if (du == null) {
			return null;
		}
		return du.getValue();
	}
	
	@Transient
	public String getInitorText() {
		// ret starts as "", so a missing initiator leaves the recipient part with a leading space,
		// as in " (Y)".
		String ret = "";
		boolean isOP = false;
		if (initorCode != null && initorCode.length() > 0) {
			DictUnit du = DictionariesDAO.getValue("Initiators", initorCode);
			if (du != null) {
				ret = du.getValue();
				// The area suffix is added only when the initiator's unit code is "98".
				isOP = "98".equals(du.getUnitCode());
			}
		}
		// For example, initiator text "X" with code "98", and recipient text "Y" whose alter code
		// maps in "Area" to "Z", give "X (Y) Z р-н".
		if (recipientCode != null && recipientCode.length() > 0) {
			DictUnit du = DictionariesDAO.getValue("AdvInitiators", recipientCode);
			if (du != null) {
				ret += " (" + du.getValue() + ")";
				if (isOP) {
					// du is reused for the area lookup, which is keyed by the recipient entry's
					// alter code, not by any field of this row.
					du = DictionariesDAO.getValue("Area", du.getAlterCode());
					if (du != null) {
						ret += " " + du.getValue() + " р-н";
					}
				}
			}
		}
		return ret;
	}
	
	@Transient
	public Boolean getIsSP() {
		// crime is dereferenced only after sdCode is found to be "08", so rows with other codes
		// never touch it.
		if (!"08".equals(sdCode)) return false;
		if (!crime.getNotEmpty()) return false;
		return true;
	}
	
	@Transient
	public Boolean getIsSended() {
		// When the row is SP, exactly one of getIsSended and getIsNotSended is true, and a null
		// numbers counts as not sent; when the row is not SP, both are false.
		if (!getIsSP()) return false;
		if (numbers == null) return false;
		return numbers.startsWith("#");
	}
	@Transient
	public Boolean getIsNotSended() {
		if (!getIsSP()) return false;
		if (numbers == null) return true;
		return !numbers.startsWith("#");
	}
	
	@Transient
	public String getNumLabel() {
		// The first character is dropped whatever it is: "#12" gives "12", and a value shorter
		// than two characters gives "".
		if (numbers != null && numbers.length() >= 2) {
			return numbers.substring(1);
		}
		return "";
	}
}
