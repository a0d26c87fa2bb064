/*
 * Holds the filter values of a search form in which the type field decides which dictionary sdCode
 * belongs to. Plain accessors store and return each field unchanged, and address parts and dates
 * come in begin/end pairs with no order check here. getTypeDU turns type and sdCode into a
 * DictUnit by looking in OtherSD for "S" and OtherORM for "O", case-insensitively. setTypeDU
 * writes back only the code, so type must be set for getTypeDU to return anything. isLastYearOnly
 * starts true and crList starts as an empty list.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchSD {
	/**
	 * Selects the dictionary used by getTypeDU; only S and O, in either case, are recognised, and
	 * any other value makes getTypeDU return null.
	 */
	private String type;
	private String number;
	/**
	 * Stored as a code; getTypeDU and setTypeDU are a DictUnit view over this same field rather
	 * than a separate value.
	 */
	private String sdCode; //факт
	/**
	 * Exec date pair, kept as given; either end may be null without the other.
	 */
	private Date execDateStart;
	private Date execDateStop;
	private User execUser;
	private String responsible; //ответственность
	private String place;
	private String whatDone;
	private String ugdNumber;
	private Date dateCrimeBegin;
	private Date dateCrimeEnd;
	private String op;
	private String kusp;
	/**
	 * The capitalised field name differs from the parameter, so setStreet assigns it without
	 * this-qualification.
	 */
	private String Street;
	private String houseBegin;
	private String houseEnd;
	private String korpBegin;
	private String korpEnd;
	private String flatBegin;
	private String flatEnd;
	private DictUnit mainDU;
	private DictUnit subDU;
	/**
	 * Three independent slots rather than a list; any of them may stay null.
	 */
	private String ukNum1;
	private String ukNum2;
	private String ukNum3;
	/**
	 * Boxed Boolean that starts true; the setter accepts false or null.
	 */
	private Boolean isLastYearOnly = true; // Только за последний год
	/**
	 * Starts as an empty ArrayList, so getCrList returns a list until setCrList replaces it.
	 */
	private List<DictUnit> crList = new ArrayList<DictUnit>();
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getSdCode() {
		return sdCode;
	}
	public void setSdCode(String sdCode) {
		this.sdCode = sdCode;
	}
	public Date getExecDateStart() {
		return execDateStart;
	}
	public void setExecDateStart(Date execDateStart) {
		this.execDateStart = execDateStart;
	}
	public Date getExecDateStop() {
		return execDateStop;
	}
	public void setExecDateStop(Date execDateStop) {
		this.execDateStop = execDateStop;
	}
	public User getExecUser() {
		return execUser;
	}
	public void setExecUser(User execUser) {
		this.execUser = execUser;
	}
	public String getResponsible() {
		return responsible;
	}
	public void setResponsible(String responsible) {
		this.responsible = responsible;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getWhatDone() {
		return whatDone;
	}
	public void setWhatDone(String whatDone) {
		this.whatDone = whatDone;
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
	public String getOp() {
		return op;
	}
	public void setOp(String op) {
		this.op = op;
	}
	public String getKusp() {
		return kusp;
	}
	public void setKusp(String kusp) {
		this.kusp = kusp;
	}
	public String getStreet() {
		return Street;
	}
	public void setStreet(String street) {
		Street = street;
	}
	public String getHouseBegin() {
		return houseBegin;
	}
	public void setHouseBegin(String houseBegin) {
		this.houseBegin = houseBegin;
	}
	public String getHouseEnd() {
		return houseEnd;
	}
	public void setHouseEnd(String houseEnd) {
		this.houseEnd = houseEnd;
	}
	public String getKorpBegin() {
		return korpBegin;
	}
	public void setKorpBegin(String korpBegin) {
		this.korpBegin = korpBegin;
	}
	public String getKorpEnd() {
		return korpEnd;
	}
	public void setKorpEnd(String korpEnd) {
		this.korpEnd = korpEnd;
	}
	public String getFlatBegin() {
		return flatBegin;
	}
	public void setFlatBegin(String flatBegin) {
		this.flatBegin = flatBegin;
	}
	public String getFlatEnd() {
		return flatEnd;
	}
	public void setFlatEnd(String flatEnd) {
		this.flatEnd = flatEnd;
	}
	public DictUnit getMainDU() {
		return mainDU;
	}
	public void setMainDU(DictUnit mainDU) {
		this.mainDU = mainDU;
	}
	public DictUnit getSubDU() {
		return subDU;
	}
	public void setSubDU(DictUnit subDU) {
		this.subDU = subDU;
	}
	/**
	 * Worked case: type "s" with sdCode "X" looks up X in OtherSD, and type "O" looks it up in
	 * OtherORM. A null or any other type returns null without a lookup, and a null sdCode is
	 * passed through to the lookup as is.
	 */
	public DictUnit getTypeDU() {
		if ("S".equalsIgnoreCase(type)) return DictionariesDAO.getValue("OtherSD", sdCode);
		if ("O".equalsIgnoreCase(type)) return DictionariesDAO.getValue("OtherORM", sdCode);
		return null;
	}
	/**
	 * Takes only the code, not the dictionary, so a unit picked from OtherORM while type is S is
	 * later looked up in OtherSD. typeDU must be non-null.
	 */
	public void setTypeDU(DictUnit typeDU) {
		sdCode = typeDU.getUnitCode();
	}
	public String getUkNum1() {
		return ukNum1;
	}
	public void setUkNum1(String ukNum1) {
		this.ukNum1 = ukNum1;
	}
	public String getUkNum2() {
		return ukNum2;
	}
	public void setUkNum2(String ukNum2) {
		this.ukNum2 = ukNum2;
	}
	public String getUkNum3() {
		return ukNum3;
	}
	public void setUkNum3(String ukNum3) {
		this.ukNum3 = ukNum3;
	}
	public Boolean getIsLastYearOnly() {
		return isLastYearOnly;
	}
	public void setIsLastYearOnly(Boolean isLastYearOnly) {
		this.isLastYearOnly = isLastYearOnly;
	}
	/**
	 * Returns the live list, so changes made by the caller alter these criteria.
	 */
	public List<DictUnit> getCrList() {
		return crList;
	}
	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setCrList(List<DictUnit> crList) {
		this.crList = crList;
	}
}
