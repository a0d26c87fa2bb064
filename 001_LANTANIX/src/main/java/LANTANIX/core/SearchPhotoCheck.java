/*
 * Carries the filter values of another search form as a mutable bean in which each accessor just
 * stores or returns its field. Most dates come in Beg/End pairs (regDate, out, in, rev, uni), and
 * nothing here checks their order or requires both ends. Dictionary picks are DictUnit references,
 * the operator is a User, and names, phones and numbers are raw Strings. Only isLastYearOnly has a
 * starting value, so every other criterion is null until its setter is called.
 */
package LANTANIX.core;

import java.util.Date;

public class SearchPhotoCheck {
	/**
	 * First end of the regDate pair; regDateEnd is set separately and may be left null.
	 */
	private Date regDateBeg;
	private Date regDateEnd;
	private DictUnit areaDU;
	private DictUnit sluDU;
	/**
	 * The init and exec contact fields are plain text, kept exactly as entered with no trimming or
	 * format check.
	 */
	private String initName;
	private String initPhone;
	private String execName;
	private String execPhone;
	private String outNumber;
	private Date outBeg;
	private Date outEnd;
	/**
	 * A String rather than a number, so leading zeros and non-digit characters are kept as
	 * entered.
	 */
	private String checkNum;
	private String inNumber;
	private Date inBeg;
	private Date inEnd;
	private Date revBeg;
	private Date revEnd;
	private Date uniBeg;
	private Date uniEnd;
	/**
	 * Held as a User reference, unlike initName and execName, which are free text.
	 */
	private User operator;
	/**
	 * Starts true; the setter accepts false and also null, since the field is a boxed Boolean.
	 */
	private Boolean isLastYearOnly = true; // Только за последний год
	
	public Date getRegDateBeg() {
		return regDateBeg;
	}
	public void setRegDateBeg(Date regDateBeg) {
		this.regDateBeg = regDateBeg;
	}
	public Date getRegDateEnd() {
		return regDateEnd;
	}
	public void setRegDateEnd(Date regDateEnd) {
		this.regDateEnd = regDateEnd;
	}
	public DictUnit getAreaDU() {
		return areaDU;
	}
	public void setAreaDU(DictUnit areaDU) {
		this.areaDU = areaDU;
	}
	public DictUnit getSluDU() {
		return sluDU;
	}
	public void setSluDU(DictUnit sluDU) {
		this.sluDU = sluDU;
	}
	public String getInitName() {
		return initName;
	}
	public void setInitName(String initName) {
		this.initName = initName;
	}
	public String getInitPhone() {
		return initPhone;
	}
	public void setInitPhone(String initPhone) {
		this.initPhone = initPhone;
	}
	public String getExecName() {
		return execName;
	}
	public void setExecName(String execName) {
		this.execName = execName;
	}
	public String getExecPhone() {
		return execPhone;
	}
	public void setExecPhone(String execPhone) {
		this.execPhone = execPhone;
	}
	public String getCheckNum() {
		return checkNum;
	}
	public void setCheckNum(String checkNum) {
		this.checkNum = checkNum;
	}
	public String getOutNumber() {
		return outNumber;
	}
	public void setOutNumber(String outNumber) {
		this.outNumber = outNumber;
	}
	public Date getOutBeg() {
		return outBeg;
	}
	public void setOutBeg(Date outBeg) {
		this.outBeg = outBeg;
	}
	public Date getOutEnd() {
		return outEnd;
	}
	public void setOutEnd(Date outEnd) {
		this.outEnd = outEnd;
	}
	public String getInNumber() {
		return inNumber;
	}
	public void setInNumber(String inNumber) {
		this.inNumber = inNumber;
	}
	public Date getInBeg() {
		return inBeg;
	}
	public void setInBeg(Date inBeg) {
		this.inBeg = inBeg;
	}
	public Date getInEnd() {
		return inEnd;
	}
	public void setInEnd(Date inEnd) {
		this.inEnd = inEnd;
	}
	public Date getRevBeg() {
		return revBeg;
	}
	public void setRevBeg(Date revBeg) {
		this.revBeg = revBeg;
	}
	public Date getRevEnd() {
		return revEnd;
	}
	public void setRevEnd(Date revEnd) {
		this.revEnd = revEnd;
	}
	public Date getUniBeg() {
		return uniBeg;
	}
	public void setUniBeg(Date uniBeg) {
		this.uniBeg = uniBeg;
	}
	public Date getUniEnd() {
		return uniEnd;
	}
	public void setUniEnd(Date uniEnd) {
		this.uniEnd = uniEnd;
	}
	public User getOperator() {
		return operator;
	}
	public void setOperator(User operator) {
		this.operator = operator;
	}
	public void setIsLastYearOnly(Boolean isLastYearOnly) {
		this.isLastYearOnly = isLastYearOnly;
	}
	public Boolean getIsLastYearOnly() {
		return isLastYearOnly;
	}
}
