/*
 * Holds the criteria of one search as a mutable bean of nullable strings, dates and DictUnit
 * references that callers fill through setters and read back through getters. A field left null
 * applies no restriction of its own. The Boolean flags and property start with fixed defaults, so
 * a fresh object already carries those settings before anything is set. Three derived checks,
 * isSampleSearch, isDocumentSearch and getNoInitor, condense groups of fields into one answer so a
 * caller can tell which parts of the criteria are filled. getIsEnded and getIsSended return the
 * inverse of two flags.
 */
package LANTANIX.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchExpertz {
	private String regNum;
	/**
	 * Each beg/end pair bounds one range. Nothing here checks that the start comes before the end
	 * or that both ends are set, so either side may stay null on its own.
	 */
	private Date begDate;		//период по дате регистрации ТЭ
	private Date endDate;
	private Date begDateStop;	//период по дате окончания ТЭ
	private Date endDateStop;
	private Date begDateSend;	//период по дате получения ТЭ
	private Date endDateSend;
	private DictUnit initorDU;	//инициатор проведения ТЭ
	private DictUnit recipientDU;	//получатель результатов ТЭ
	private String initText; //текст инициатора, если null -  подразделение не из справочника
	private Date begCrimeDate;	//период по дате изъятия ПНВ
	private Date endCrimeDate;
	/**
	 * The number bounds are kept as strings, so no numeric parsing, trimming or ordering happens
	 * in this class.
	 */
	private String begNum;		// интервал по номеру дела
	private String endNum;
	private String op;		// номер ОП
	private String kusp; 	// номер КУСП
	private String city;	// Нас. пункт
	private DictUnit area;		// район города
	private String street; 	// Улица
	private String house;	// Дом
	private String korp; 	// Корпус
	private String flat; 	// Квартира
	private DictUnit crimeCode;		// Статья УК
	private DictUnit subCode;			// Подстатья УК
	private DictUnit expCode;	// Древо экспертиз
	private DictUnit expSubCode;	// Ветвь экспертиз
	private String commentExp;	//комментарий к названию экспертизы (для "иное")
	private String sampleName;		// наименование образца
	private String lastName;		// фамилия
	private String firstName;		// имя
	private String midName;	// Отчество
	private String comment;	//комментарий
	private String number;	//номер по порядку
	private DictUnit narcoVid;   //вид наркотика
	private DictUnit narcotic;	//вид наркотического средства
	private String present;	//представлено (вес)
	/**
	 * The weight bounds are strings like present, so any conversion to a number, and its failure
	 * on bad text, is left to whoever reads them.
	 */
	private String begVes;	//период по весу
	private String endVes;
	private DictUnit emviCode;		//Статья КоАП
	/**
	 * Unlike the other strings this one is non-null from construction, so an untouched object
	 * carries the all-inclusive code; setProperty can still store null.
	 */
	private String property = "00"; //принадлежность: 00-все,01-ОВД,02-ЭКЦ-спб,04-ЭКЦ-Лен.обл., 09-другое, 10- РЭГ
	private User oper;			// Оперуполномоченный
	private String destText;
	/**
	 * The flags are boxed Boolean with explicit defaults, so a new object shows both areas and
	 * other registrations but leaves the ended and sent filters off. Setters accept null.
	 */
	private Boolean isSPB = true;  //учет случая ТЭ за СПБ и ЛО:  true -  и то, и другое
	private Boolean isLO = true;
	private Boolean isAnother = true;  // показывать ТЭ, зарегенные в другом УВД
	private Boolean isNotEnded = false;  // не окончено ТЭ?
	private Boolean isNotSended = false;  // не отправлена ТЭ?
	/**
	 * Starts true, so the one-year limit applies unless a caller clears it.
	 */
	private Boolean isLastYearOnly = true;	// показывать только ТЭ, зарегенные в последний год
	private Boolean stopOnly = false;
	private DictUnit altProp;		//иски, конфисковать, вникуда
	private Boolean npvOnly = false;  // только нпв?
	private DictUnit docCategory;
	private DictUnit docName;
	private String nominal;
	private String serial;
	private String numTED;
	/**
	 * The case number is held as three separate strings; this class neither validates them nor
	 * joins them into one value.
	 */
	private String ukNum1;		//номер уголовного дела
	private String ukNum2;
	private String ukNum3;
	/**
	 * Starts as an empty ArrayList, so getCrList returns a list rather than null until setCrList
	 * is given null.
	 */
	private List<DictUnit> crList = new ArrayList<DictUnit>();	//список статей УК или произвольный


	public String getRegNum() {
		return regNum;
	}

	public void setRegNum(String regNum) {
		this.regNum = regNum;
	}

	public Date getBegDate() {
		return begDate;
	}

	public void setBegDate(Date begDate) {
		this.begDate = begDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getBegDateStop() {
		return begDateStop;
	}

	public void setBegDateStop(Date begDateStop) {
		this.begDateStop = begDateStop;
	}

	public Date getEndDateStop() {
		return endDateStop;
	}

	public void setEndDateStop(Date endDateStop) {
		this.endDateStop = endDateStop;
	}

	public Date getBegDateSend() {
		return begDateSend;
	}

	public void setBegDateSend(Date begDateSend) {
		this.begDateSend = begDateSend;
	}

	public Date getEndDateSend() {
		return endDateSend;
	}

	public void setEndDateSend(Date endDateSend) {
		this.endDateSend = endDateSend;
	}

	public DictUnit getInitorDU() {
		return initorDU;
	}

	public void setInitorDU(DictUnit initorDU) {
		this.initorDU = initorDU;
	}

	public DictUnit getRecipientDU() {
		return recipientDU;
	}

	public void setRecipientDU(DictUnit recipientDU) {
		this.recipientDU = recipientDU;
	}

	public String getInitText() {
		return initText;
	}

	public void setInitText(String initText) {
		this.initText = initText;
	}

	public Date getBegCrimeDate() {
		return begCrimeDate;
	}

	public void setBegCrimeDate(Date begCrimeDate) {
		this.begCrimeDate = begCrimeDate;
	}

	public Date getEndCrimeDate() {
		return endCrimeDate;
	}

	public void setEndCrimeDate(Date endCrimeDate) {
		this.endCrimeDate = endCrimeDate;
	}

	public String getBegNum() {
		return begNum;
	}

	public void setBegNum(String begNum) {
		this.begNum = begNum;
	}

	public String getEndNum() {
		return endNum;
	}

	public void setEndNum(String endNum) {
		this.endNum = endNum;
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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public DictUnit getArea() {
		return area;
	}

	public void setArea(DictUnit area) {
		this.area = area;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getKorp() {
		return korp;
	}

	public void setKorp(String korp) {
		this.korp = korp;
	}

	public String getFlat() {
		return flat;
	}

	public void setFlat(String flat) {
		this.flat = flat;
	}

	public DictUnit getCrimeCode() {
		return crimeCode;
	}

	public void setCrimeCode(DictUnit crimeCode) {
		this.crimeCode = crimeCode;
	}

	public DictUnit getSubCode() {
		return subCode;
	}

	public void setSubCode(DictUnit subCode) {
		this.subCode = subCode;
	}

	public DictUnit getExpCode() {
		return expCode;
	}

	public void setExpCode(DictUnit expCode) {
		this.expCode = expCode;
	}

	public DictUnit getExpSubCode() {
		return expSubCode;
	}

	public void setExpSubCode(DictUnit expSubCode) {
		this.expSubCode = expSubCode;
	}

	public String getCommentExp() {
		return commentExp;
	}

	public void setCommentExp(String commentExp) {
		this.commentExp = commentExp;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMidName() {
		return midName;
	}

	public void setMidName(String midName) {
		this.midName = midName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public DictUnit getNarcoVid() {
		return narcoVid;
	}

	public void setNarcoVid(DictUnit narcoVid) {
		this.narcoVid = narcoVid;
	}

	public DictUnit getNarcotic() {
		return narcotic;
	}

	public void setNarcotic(DictUnit narcotic) {
		this.narcotic = narcotic;
	}

	public String getPresent() {
		return present;
	}

	public void setPresent(String present) {
		this.present = present;
	}

	public String getBegVes() {
		return begVes;
	}

	public void setBegVes(String begVes) {
		this.begVes = begVes;
	}

	public String getEndVes() {
		return endVes;
	}

	public void setEndVes(String endVes) {
		this.endVes = endVes;
	}

	public DictUnit getEmviCode() {
		return emviCode;
	}

	public void setEmviCode(DictUnit emviCode) {
		this.emviCode = emviCode;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public User getOper() {
		return oper;
	}

	public void setOper(User oper) {
		this.oper = oper;
	}

	public String getDestText() {
		return destText;
	}

	public void setDestText(String destText) {
		this.destText = destText;
	}

	public Boolean getIsSPB() {
		return isSPB;
	}

	public void setIsSPB(Boolean isSPB) {
		this.isSPB = isSPB;
	}

	public Boolean getIsLO() {
		return isLO;
	}

	public void setIsLO(Boolean isLO) {
		this.isLO = isLO;
	}

	public Boolean getIsAnother() {
		return isAnother;
	}

	public void setIsAnother(Boolean isAnother) {
		this.isAnother = isAnother;
	}

	public Boolean getIsNotEnded() {
		return isNotEnded;
	}

	public void setIsNotEnded(Boolean isNotEnded) {
		this.isNotEnded = isNotEnded;
	}

	/**
	 * Derived by negating isNotEnded, with no field of its own; with the default false it returns
	 * true. Unboxing means isNotEnded must not have been set to null, or this throws
	 * NullPointerException.
	 */
	public Boolean getIsEnded() {
		return !isNotEnded;
	}

	public Boolean getIsNotSended() {
		return isNotSended;
	}

	public void setIsNotSended(Boolean isNotSended) {
		this.isNotSended = isNotSended;
	}

	/**
	 * Same pattern as getIsEnded: the inverse of isNotSended, true by default, and it needs that
	 * flag to be non-null.
	 */
	public Boolean getIsSended() {
		return !isNotSended;
	}

	public Boolean getIsLastYearOnly() {
		return isLastYearOnly;
	}

	public void setIsLastYearOnly(Boolean isLastYearOnly) {
		this.isLastYearOnly = isLastYearOnly;
	}

	public Boolean getStopOnly() {
		return stopOnly;
	}

	public void setStopOnly(Boolean stopOnly) {
		this.stopOnly = stopOnly;
	}

	public DictUnit getAltProp() {
		return altProp;
	}

	public void setAltProp(DictUnit altProp) {
		this.altProp = altProp;
	}

	public Boolean getNpvOnly() {
		return npvOnly;
	}

	public void setNpvOnly(Boolean npvOnly) {
		this.npvOnly = npvOnly;
	}

	public DictUnit getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(DictUnit docCategory) {
		this.docCategory = docCategory;
	}

	public DictUnit getDocName() {
		return docName;
	}

	public void setDocName(DictUnit docName) {
		this.docName = docName;
	}

	public String getNominal() {
		return nominal;
	}

	public void setNominal(String nominal) {
		this.nominal = nominal;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getNumTED() {
		return numTED;
	}

	public void setNumTED(String numTED) {
		this.numTED = numTED;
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

	/**
	 * Returns true as soon as any one of sampleName, comment, lastName, firstName or midName has
	 * text after trim. Null fields are skipped, and a value of only spaces counts as empty, e.g.
	 * lastName "  " trims to "" and is ignored. Other text fields, such as number or present, do
	 * not affect the result.
	 */
	public boolean isSampleSearch() {
		if ((sampleName != null && sampleName.trim().length() > 0)
				|| (comment != null && comment.trim().length() > 0)
				|| (lastName != null && lastName.trim().length() > 0)
				|| (firstName != null && firstName.trim().length() > 0)
				|| (midName != null && midName.trim().length() > 0) )
			return true;
		return false;
	}

	/**
	 * A DictUnit selection counts only if it is non-null and its getUnitCode() is non-null, so a
	 * unit object with no code does not trigger this. The three text fields count when they have
	 * text after trim. Any single hit gives true.
	 */
	public boolean isDocumentSearch() {
		if ((docCategory != null && docCategory.getUnitCode()!= null)
				|| (docName != null && docName.getUnitCode() != null)
				|| (nominal != null && nominal.trim().length() > 0)
				|| (serial != null && serial.trim().length() > 0)
				|| (numTED != null && numTED.trim().length() > 0) )
			return true;
		return false;
	}


	/**
	 * True only when neither unit has an id: each of initorDU and recipientDU must be null or
	 * return a null getId(). For example, initorDU set with id null and recipientDU null gives
	 * true. initText is not consulted, so free text entered without a unit still yields true.
	 */
	public boolean getNoInitor(){
		if ((initorDU == null || initorDU.getId() == null) && (recipientDU == null || recipientDU.getId() == null) ){
			return true;
		}
		return false;
	}

	/**
	 * Returns the stored list itself, so items a caller adds or removes change this object's
	 * criteria.
	 */
	public List<DictUnit> getCrList() {
		return crList;
	}

	/**
	 * Stores the given reference as is, null included; after a null, getCrList returns null.
	 */
	public void setCrList(List<DictUnit> crList) {
		this.crList = crList;
	}
}
