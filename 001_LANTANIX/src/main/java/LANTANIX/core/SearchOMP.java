/*
 * Holds the criteria of one search form as a mutable bean. Every accessor only stores or returns
 * its field, with no checks or conversion. Dates and address parts come in begin/end pairs, and
 * nothing here checks their order or that both halves are set, so any such rule lives in the code
 * that reads the bean. Dictionary picks are DictUnit references, people are User references, and
 * the rest is raw String text. Only isLastYearOnly and crList have starting values, so a new
 * instance already carries those two settings and every other field is null.
 */
package LANTANIX.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchOMP {
	private String number;
	private DictUnit vidDU; //вид ОМП
	/**
	 * Start and end of the OMP date pair, kept exactly as given; either may be null on its own.
	 */
	private Date dateOMPbegin;
	private Date dateOMPend;
	private String sog; //cоглашение
	private DictUnit depSotr; // с сотрудником отдел
	private User userSotr; // сотрудник
	private String fabula; //краткое содержание события
	private String ugdNumber;
	/**
	 * Crime date pair; like the other pairs, the two ends are independent and neither is required.
	 */
	private Date dateCrimeBegin;
	private Date dateCrimeEnd;
	private String op;
	private String kusp;
	/**
	 * The field name is capitalised, unlike the parameter, so setStreet assigns it without
	 * this-qualification; the bean property is still street through the accessor names.
	 */
	private String Street;
	/**
	 * House, korp and flat each keep a Begin and End value as String, so any numeric or range
	 * comparison is left to whoever reads them.
	 */
	private String houseBegin;
	private String houseEnd;
	private String korpBegin;
	private String korpEnd;
	private String flatBegin;
	private String flatEnd;
	private DictUnit mainDU;
	private DictUnit subDU;
	private DictUnit evidenceDU;
	/**
	 * Three separate slots rather than a list; each is set on its own and any may stay null.
	 */
	private String ukNum1;
	private String ukNum2;
	private String ukNum3;
	/**
	 * Boxed Boolean that starts true, so the last-year limit is on unless a caller turns it off;
	 * the setter also accepts null.
	 */
	private Boolean isLastYearOnly = true; // Только за последний год
	/**
	 * Starts as an empty ArrayList, so getCrList returns a list rather than null unless setCrList
	 * is handed null.
	 */
	private List<DictUnit> crList = new ArrayList<DictUnit>();
	
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public DictUnit getVidDU() {
		return vidDU;
	}
	public void setVidDU(DictUnit vidDU) {
		this.vidDU = vidDU;
	}
	
	public Date getDateOMPbegin() {
		return dateOMPbegin;
	}
	public void setDateOMPbegin(Date dateOMPbegin) {
		this.dateOMPbegin = dateOMPbegin;
	}
	public Date getDateOMPend() {
		return dateOMPend;
	}
	public void setDateOMPend(Date dateOMPend) {
		this.dateOMPend = dateOMPend;
	}
	public String getSog() {
		return sog;
	}
	public void setSog(String sog) {
		this.sog = sog;
	}
	public DictUnit getDepSotr() {
		return depSotr;
	}
	public void setDepSotr(DictUnit sotr) {
		this.depSotr = sotr;
	}
	public User getUserSotr() {
		return userSotr;
	}
	public void setUserSotr(User userSotr) {
		this.userSotr = userSotr;
	}
	
	public String getFabula() {
		return fabula;
	}
	public void setFabula(String fabula) {
		this.fabula = fabula;
	}
	public String getUgdNumber() {
		return ugdNumber;
	}
	public void setUgdNumber(String ugdNumber) {
		this.ugdNumber = ugdNumber;
	}
	public Date getDateCrimeBegin() {
		return dateCrimeBegin;
	}
	public void setDateCrimeBegin(Date dateCrimeBegin) {
		this.dateCrimeBegin = dateCrimeBegin;
	}
	public Date getDateCrimeEnd() {
		return dateCrimeEnd;
	}
	public void setDateCrimeEnd(Date dateCrimeEnd) {
		this.dateCrimeEnd = dateCrimeEnd;
	}
	public void setOp(String op) {
		this.op = op;
	}
	public String getOp() {
		return op;
	}
	public void setKusp(String kusp) {
		this.kusp = kusp;
	}
	public String getKusp() {
		return kusp;
	}
	public void setStreet(String street) {
		Street = street;
	}
	public String getStreet() {
		return Street;
	}
	public void setHouseBegin(String houseBegin) {
		this.houseBegin = houseBegin;
	}
	public String getHouseBegin() {
		return houseBegin;
	}
	public void setHouseEnd(String houseEnd) {
		this.houseEnd = houseEnd;
	}
	public String getHouseEnd() {
		return houseEnd;
	}
	public void setKorpBegin(String korpBegin) {
		this.korpBegin = korpBegin;
	}
	public String getKorpBegin() {
		return korpBegin;
	}
	public void setKorpEnd(String korpEnd) {
		this.korpEnd = korpEnd;
	}
	public String getKorpEnd() {
		return korpEnd;
	}
	public void setFlatBegin(String flatBegin) {
		this.flatBegin = flatBegin;
	}
	public String getFlatBegin() {
		return flatBegin;
	}
	public void setFlatEnd(String flatEnd) {
		this.flatEnd = flatEnd;
	}
	public String getFlatEnd() {
		return flatEnd;
	}
	public void setMainDU(DictUnit mainDU) {
		this.mainDU = mainDU;
	}
	public DictUnit getMainDU() {
		return mainDU;
	}
	public void setSubDU(DictUnit subDU) {
		this.subDU = subDU;
	}
	public DictUnit getSubDU() {
		return subDU;
	}
	public void setEvidenceDU(DictUnit evidenceDU) {
		this.evidenceDU = evidenceDU;
	}
	public DictUnit getEvidenceDU() {
		return evidenceDU;
	}
	public void setUkNum1(String ukNum1) {
		this.ukNum1 = ukNum1;
	}
	public String getUkNum1() {
		return ukNum1;
	}
	public void setUkNum2(String ukNum2) {
		this.ukNum2 = ukNum2;
	}
	public String getUkNum2() {
		return ukNum2;
	}
	public void setUkNum3(String ukNum3) {
		this.ukNum3 = ukNum3;
	}
	public String getUkNum3() {
		return ukNum3;
	}
	public void setIsLastYearOnly(Boolean isLastYearOnly) {
		this.isLastYearOnly = isLastYearOnly;
	}
	public Boolean getIsLastYearOnly() {
		return isLastYearOnly;
	}
	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through this
	 * bean.
	 */
	public void setCrList(List<DictUnit> crList) {
		this.crList = crList;
	}
	/**
	 * Returns the live list; adding to or removing from it changes the criteria held here.
	 */
	public List<DictUnit> getCrList() {
		return crList;
	}
}
