/*
 * Holds the filter values of a samples search as a mutable bean with plain accessors and no
 * checks. Dates come in Beg/End pairs for receive, in and out, and nothing here checks their
 * order. isPersonSearch is the only logic: it reports whether any of the three name parts or year
 * holds non-blank text, giving callers one test for person criteria. isLastYearOnly starts true,
 * and every other field starts null.
 */
package LANTANIX.core;

import java.util.Date;

public class SearchSamples {
	private String number;
	/**
	 * Receive date pair; each end is set on its own and either may be null.
	 */
	private Date receiveBeg;
	private Date receiveEnd;
	private DictUnit area;
	/**
	 * Initor is a dictionary pick, while initName and initPhone are free text stored beside it.
	 */
	private DictUnit initor;
	private String initName;
	private String initPhone;
	private String execName;
	private String execPhone;
	private String inNumber;
	private Date inBeg;
	private Date inEnd;
	private String outNumber;
	private Date outBeg;
	private Date outEnd;
	private String famName;
	private String namName;
	private String fatName;
	/**
	 * Year is text, not a number, so any non-blank content, letters included, counts as a person
	 * criterion in isPersonSearch.
	 */
	private String year;
	/**
	 * Starts true; the setter can also store false or null.
	 */
	private Boolean isLastYearOnly = true; // Только за последний год
	

	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public Date getReceiveBeg() {
		return receiveBeg;
	}
	public void setReceiveBeg(Date receiveBeg) {
		this.receiveBeg = receiveBeg;
	}
	public Date getReceiveEnd() {
		return receiveEnd;
	}
	public void setReceiveEnd(Date receiveEnd) {
		this.receiveEnd = receiveEnd;
	}
	public DictUnit getArea() {
		return area;
	}
	public void setArea(DictUnit area) {
		this.area = area;
	}
	public DictUnit getInitor() {
		return initor;
	}
	public void setInitor(DictUnit initor) {
		this.initor = initor;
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
	public String getFamName() {
		return famName;
	}
	public void setFamName(String famName) {
		this.famName = famName;
	}
	public String getNamName() {
		return namName;
	}
	public void setNamName(String namName) {
		this.namName = namName;
	}
	public String getFatName() {
		return fatName;
	}
	public void setFatName(String fatName) {
		this.fatName = fatName;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public Boolean getIsLastYearOnly() {
		return isLastYearOnly;
	}
	public void setIsLastYearOnly(Boolean isLastYearOnly) {
		this.isLastYearOnly = isLastYearOnly;
	}
	
	/**
	 * Trims each value before checking its length, so blanks count as empty: famName "  " with the
	 * rest null gives false, while year "1980" alone gives true. Null fields are skipped rather
	 * than dereferenced, and the || chain stops at the first non-blank field.
	 */
	public boolean isPersonSearch() {
		if ((famName != null && famName.trim().length() > 0) ||
			(namName != null && namName.trim().length() > 0) ||
			(fatName != null && fatName.trim().length() > 0) ||
			(year != null && year.trim().length() > 0)) {
			return true;
		}
		return false;
	}
	
}
