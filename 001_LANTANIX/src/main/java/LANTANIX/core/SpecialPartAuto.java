/*
 * Maps one row of the T_SYS_EXPERTZ_AUTOTECH table through JPA property access, so the getters
 * carry the column annotations and every row must point to an Expertz. For each of four
 * identifiers it keeps three parallel string columns: a stated number, a number stored in the
 * matching _REAL column, and a code stored in the matching F_RESUME_ column. The code columns also
 * appear as dictionary entries. The transient getters look each code up in the "Autotech_resume"
 * dictionary through DictionariesDAO, and the matching setters write back only the unit code of
 * the DictUnit they are given.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_EXPERTZ_AUTOTECH")
public class SpecialPartAuto extends AbstractBean {

	private String model, gosNumber, color;
	private Integer buildYear;
	/**
	 * Stated numbers, mapped to the F_*_NUMBER columns; winNumberR to shNumberR on the next line
	 * hold the values for the F_*_NUMBER_REAL columns.
	 */
	private String winNumber, motorNumber, bodyNumber, shNumber;
	private String winNumberR, motorNumberR, bodyNumberR, shNumberR;
	/**
	 * Codes stored in the F_RESUME_* columns, each also read and written as a DictUnit through the
	 * transient resume accessors below.
	 */
	private String winCode, motorCode, bodyCode, shCode;
	private Expertz expertz;
	
	@Column(name = "F_MODEL")
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	@Column(name = "F_GOS_NUMBER")
	public String getGosNumber() {
		return gosNumber;
	}

	public void setGosNumber(String gosNumber) {
		this.gosNumber = gosNumber;
	}
	
	@Column(name = "F_COLOR")
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * The column name mentions a date, but the value is mapped as a nullable Integer year.
	 */
	@Column(name = "F_DATE_BUILD")
	public Integer getBuildYear() {
		return buildYear;
	}

	public void setBuildYear(Integer buildYear) {
		this.buildYear = buildYear;
	}
	
	@Column(name = "F_WIN_NUMBER")
	public String getWinNumber() {
		return winNumber;
	}

	public void setWinNumber(String winNumber) {
		this.winNumber = winNumber;
	}
	
	@Column(name = "F_MOTOR_NUMBER")
	public String getMotorNumber() {
		return motorNumber;
	}

	public void setMotorNumber(String motorNumber) {
		this.motorNumber = motorNumber;
	}

	@Column(name = "F_BODY_NUMBER")
	public String getBodyNumber() {
		return bodyNumber;
	}

	public void setBodyNumber(String bodyNumber) {
		this.bodyNumber = bodyNumber;
	}

	@Column(name = "F_SHASSY_NUMBER")
	public String getShNumber() {
		return shNumber;
	}

	public void setShNumber(String shNumber) {
		this.shNumber = shNumber;
	}
	
	@Column(name = "F_WIN_NUMBER_REAL")
	public String getWinNumberR() {
		return winNumberR;
	}

	public void setWinNumberR(String winNumberR) {
		this.winNumberR = winNumberR;
	}
	
	@Column(name = "F_MOTOR_NUMBER_REAL")
	public String getMotorNumberR() {
		return motorNumberR;
	}

	public void setMotorNumberR(String motorNumberR) {
		this.motorNumberR = motorNumberR;
	}

	@Column(name = "F_BODY_NUMBER_REAL")
	public String getBodyNumberR() {
		return bodyNumberR;
	}

	public void setBodyNumberR(String bodyNumberR) {
		this.bodyNumberR = bodyNumberR;
	}

	@Column(name = "F_SHASSY_NUMBER_REAL")
	public String getShNumberR() {
		return shNumberR;
	}

	public void setShNumberR(String shNumberR) {
		this.shNumberR = shNumberR;
	}

	@Column(name = "F_RESUME_WIN")
	public String getWinCode() {
		return winCode;
	}

	public void setWinCode(String winCode) {
		this.winCode = winCode;
	}
	
	@Column(name = "F_RESUME_MOTOR")
	public String getMotorCode() {
		return motorCode;
	}

	public void setMotorCode(String motorCode) {
		this.motorCode = motorCode;
	}
	
	@Column(name = "F_RESUME_BODY")
	public String getBodyCode() {
		return bodyCode;
	}

	public void setBodyCode(String bodyCode) {
		this.bodyCode = bodyCode;
	}
	
	@Column(name = "F_RESUME_SHASSY")
	public String getShCode() {
		return shCode;
	}

	public void setShCode(String shCode) {
		this.shCode = shCode;
	}

	/**
	 * nullable = false on the join column means the row cannot be stored without an Expertz
	 * reference.
	 */
	@ManyToOne
	@JoinColumn(name = "F_REF_MAIN_EXPERTZ", nullable = false, referencedColumnName="SYS_ID")
	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	/**
	 * The result is not mapped or cached, so each call runs a new dictionary lookup with the
	 * current winCode, which may be null.
	 */
	@Transient
	public DictUnit getWinResume() {
		return DictionariesDAO.getValue("Autotech_resume", winCode);
	}
	
	/**
	 * Only the unit code is kept, so a null DictUnit here throws NullPointerException before
	 * winCode changes.
	 */
	public void setWinResume(DictUnit du) {
		winCode = du.getUnitCode();
	}

	@Transient
	public DictUnit getMotorResume() {
		return DictionariesDAO.getValue("Autotech_resume", motorCode);
	}
	
	public void setMotorResume(DictUnit du) {
		motorCode = du.getUnitCode();
	}

	/**
	 * Same lookup pattern as getWinResume, keyed by bodyCode in the same dictionary.
	 */
	@Transient
	public DictUnit getBodyResume() {
		return DictionariesDAO.getValue("Autotech_resume", bodyCode);
	}
	
	public void setBodyResume(DictUnit du) {
		bodyCode = du.getUnitCode();
	}
	
	/**
	 * Same lookup pattern, keyed by shCode; setShResume below likewise needs a non-null DictUnit.
	 */
	@Transient
	public DictUnit getShResume() {
		return DictionariesDAO.getValue("Autotech_resume", shCode);
	}
	
	public void setShResume(DictUnit du) {
		shCode = du.getUnitCode();
	}
}
