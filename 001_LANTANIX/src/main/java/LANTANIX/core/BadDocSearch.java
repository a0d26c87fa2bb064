/*
 * Holds a set of filter values shaped after BadDoc's fields, as a plain bean with no persistence
 * mapping and no validation. Text fields start as empty strings, including the text bounds such as
 * nomMin/nomMax and yearSerMin/yearSerMax. The Long size bounds and the Date bounds start as null
 * instead. Card numbers and case numbers each have both an exact field and a Min/Max pair. The DU
 * getters and setters translate between stored codes and dictionary units, using the same
 * dictionary names as BadDoc, so a code taken from a record resolves to the same unit here.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.Date;

public class BadDocSearch {
	private String cardNumber = "";
	/**
	 * The only primitive field. It starts at 5 rather than at a blank value, so a new instance
	 * already carries a source code and the getter can never return null.
	 */
	private int sourceCode = 5;
	private String categoryCode = "";
	private String nameCode = "";
	private String countryCode = "";
	/**
	 * Nominal and year bounds are kept as text. Nothing here parses them or checks that Min does
	 * not exceed Max.
	 */
	private String nomMin = "";
	private String nomMax = "";
	private String yearSerMin = "";
	private String yearSerMax = "";
	private String yearModMin = "";
	private String yearModMax = "";
	private String serialNum = "";
	private String serial = "";
	private String number = "";
	private String control = "";
	private String clishe = "";
	private String interpol = "";
	/**
	 * Unlike the text filters, the size and date bounds default to null rather than "", so an
	 * unset bound is null.
	 */
	private Long sizeMin;
	private Long sizeMax;
	private String bank = "";
	private String resumeCode = "";
	private String areaCode = "";
	private Date receiveDateMin;
	private Date receiveDateMax;
	private String expNumber = "";
	private Date expertzDateMin;
	private Date expertzDateMax;
	private String expert = "";
	private String numDela = "";
	private Date kuspDateMin;
	private Date kuspDateMax;
	private String numKUSP = "";

	/**
	 * These pairs sit beside the exact cardNumber and numDela fields. The class does not relate
	 * the exact value to the range, so both can be set at once.
	 */
	private String cardNumberMin = "";
	private String cardNumberMax = "";
	private String numDelaMin = "";
	private String numDelaMax = "";

	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public int getSourceCode() {
		return sourceCode;
	}
	public void setSourceCode(int sourceCode) {
		this.sourceCode = sourceCode;
	}

	public String getCategoryCode() {
		return categoryCode;
	}
	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getNameCode() {
		return nameCode;
	}
	public void setNameCode(String nameCode) {
		this.nameCode = nameCode;
	}

	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getNomMin() {
		return nomMin;
	}
	public void setNomMin(String nomMin) {
		this.nomMin = nomMin;
	}

	public String getNomMax() {
		return nomMax;
	}
	public void setNomMax(String nomMax) {
		this.nomMax = nomMax;
	}

	public String getYearSerMin() {
		return yearSerMin;
	}
	public void setYearSerMin(String yearSerMin) {
		this.yearSerMin = yearSerMin;
	}

	public String getYearSerMax() {
		return yearSerMax;
	}
	public void setYearSerMax(String yearSerMax) {
		this.yearSerMax = yearSerMax;
	}

	public String getYearModMin() {
		return yearModMin;
	}
	public void setYearModMin(String yearModMin) {
		this.yearModMin = yearModMin;
	}

	public String getYearModMax() {
		return yearModMax;
	}
	public void setYearModMax(String yearModMax) {
		this.yearModMax = yearModMax;
	}

	public String getSerialNum() {
		return serialNum;
	}
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public String getSerial() {
		return serial;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}

	public String getControl() {
		return control;
	}
	public void setControl(String control) {
		this.control = control;
	}

	public String getClishe() {
		return clishe;
	}
	public void setClishe(String clishe) {
		this.clishe = clishe;
	}

	public String getInterpol() {
		return interpol;
	}
	public void setInterpol(String interpol) {
		this.interpol = interpol;
	}

	public Long getSizeMin() {
		return sizeMin;
	}
	public void setSizeMin(Long sizeMin) {
		this.sizeMin = sizeMin;
	}

	public Long getSizeMax() {
		return sizeMax;
	}
	public void setSizeMax(Long sizeMax) {
		this.sizeMax = sizeMax;
	}

	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getResumeCode() {
		return resumeCode;
	}
	public void setResumeCode(String resumeCode) {
		this.resumeCode = resumeCode;
	}

	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public Date getReceiveDateMin() {
		return receiveDateMin;
	}
	public void setReceiveDateMin(Date receiveDateMin) {
		this.receiveDateMin = receiveDateMin;
	}

	public Date getReceiveDateMax() {
		return receiveDateMax;
	}
	public void setReceiveDateMax(Date receiveDateMax) {
		this.receiveDateMax = receiveDateMax;
	}

	public String getExpNumber() {
		return expNumber;
	}
	public void setExpNumber(String expNumber) {
		this.expNumber = expNumber;
	}

	public Date getExpertzDateMin() {
		return expertzDateMin;
	}
	public void setExpertzDateMin(Date expertzDateMin) {
		this.expertzDateMin = expertzDateMin;
	}

	public Date getExpertzDateMax() {
		return expertzDateMax;
	}
	public void setExpertzDateMax(Date expertzDateMax) {
		this.expertzDateMax = expertzDateMax;
	}

	public String getExpert() {
		return expert;
	}
	public void setExpert(String expert) {
		this.expert = expert;
	}

	public String getNumDela() {
		return numDela;
	}
	public void setNumDela(String numDela) {
		this.numDela = numDela;
	}

	public Date getKuspDateMin() {
		return kuspDateMin;
	}
	public void setKuspDateMin(Date kuspDateMin) {
		this.kuspDateMin = kuspDateMin;
	}

	public Date getKuspDateMax() {
		return kuspDateMax;
	}
	public void setKuspDateMax(Date kuspDateMax) {
		this.kuspDateMax = kuspDateMax;
	}

	public String getNumKUSP() {
		return numKUSP;
	}
	public void setNumKUSP(String numKUSP) {
		this.numKUSP = numKUSP;
	}

	public String getCardNumberMin() {
		return cardNumberMin;
	}
	public void setCardNumberMin(String cardNumberMin) {
		this.cardNumberMin = cardNumberMin;
	}

	public String getCardNumberMax() {
		return cardNumberMax;
	}
	public void setCardNumberMax(String cardNumberMax) {
		this.cardNumberMax = cardNumberMax;
	}

	public String getNumDelaMin() {
		return numDelaMin;
	}
	public void setNumDelaMin(String numDelaMin) {
		this.numDelaMin = numDelaMin;
	}

	public String getNumDelaMax() {
		return numDelaMax;
	}
	public void setNumDelaMax(String numDelaMax) {
		this.numDelaMax = numDelaMax;
	}

 	/**
 	 * Looks up categoryCode in the Documents dictionary on each call, with nothing cached. The
 	 * result therefore follows the latest setCategoryCode or setCategoryDU.
 	 */
 	public DictUnit getCategoryDU()
	{
		return DictionariesDAO.getValue("Documents", categoryCode);
	}

 	/**
 	 * Keeps only the unit's code. du must be non-null, because getUnitCode is called unguarded.
 	 * The name, country, resume and area setters below follow the same rule.
 	 */
 	public void setCategoryDU(DictUnit du)
	{
		this.categoryCode = du.getUnitCode();
	}

 	public DictUnit getNameDU()
	{
		return DictionariesDAO.getValue("PrecisedDocuments", nameCode);
	}

 	public void setNameDU(DictUnit du)
	{
		this.nameCode = du.getUnitCode();
	}

 	public DictUnit getCountryDU()
	{
		return DictionariesDAO.getValue("Countries", countryCode);
	}

 	public void setCountryDU(DictUnit du)
	{
		this.countryCode = du.getUnitCode();
	}

	/**
	 * Reads the ResumeTED dictionary, the same one BadDoc uses for its resumeCode.
	 */
	public DictUnit getResumeDU()
	{
		return DictionariesDAO.getValue("ResumeTED", resumeCode);
	}

 	/**
 	 * Unlike BadDoc.setResumeDU, this setter has no null branch. Clearing the resume filter
 	 * therefore has to go through setResumeCode.
 	 */
 	public void setResumeDU(DictUnit du)
	{
		this.resumeCode = du.getUnitCode();
	}

	/**
	 * Uses the Area dictionary, as BadDoc's getAreaDU does, so an area code stored on a record
	 * resolves to the same unit when used as a filter here.
	 */
	public DictUnit getAreaDU()
	{
		return DictionariesDAO.getValue("Area", areaCode);
	}

 	public void setAreaDU(DictUnit du)
	{
		this.areaCode = du.getUnitCode();
	}
}
