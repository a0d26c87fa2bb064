/*
 * Maps one row of T_SYS_PERSON_TED as a JPA entity. The annotations sit on the getters, so the
 * provider reads and writes state by property access. Stored fields hold dictionary codes and raw
 * values. The @Transient getters turn those codes into display text by looking them up in named
 * dictionaries through DictionariesDAO. The setXxxDU methods go the other way and store a chosen
 * unit's code. Several display getters branch on nameCode, so nominal, serial number and year are
 * formatted differently for code "001". Two many-to-one links tie each record to an Expertz row
 * and an Evidence row.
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

/**
 * Запись о подозрительном документе (ПБД)
 *
 */
@Entity
@Table(name = "T_SYS_PERSON_TED")
public class BadDoc extends AbstractBean {
	private String accountNum; //Учетный номер ПБД
	private String sourCode; //Код источника
	private String departCode; //Код подразделения, уполномоченного вести учет информации о фактах обнаружения ПБД
	private String areaCode; //Код сферы использования, на которую ориентирована ПБД
	private String personId; //Ссылка на лицо
	/**
	 * Stored as a one-character flag rather than a boolean. It defaults to "N", so the non-null
	 * F_IS_MONEY column has a value on insert even when nothing sets it.
	 */
	private String isMoneyChar = "N"; //Платежное средство

	private String categoryCode; //Категория ПБД
	private String nameCode; //Наименование ПБД
	private String countryCode; //Страна выпуска ПБД
	private String nominal; //Номинал
	private String serialNum; //Серийный номер
	private String serial; //Серия
	private String number; //Номер
	private String yearSer; //Год серийный
	private String yearMod; //Год модели
	private String bank; //Банковская идентификация
	private String control; //Защита
	private String clishe; //Клише
	private Long size; //Размер
	private String resumeCode; //Заключение эксперта (резюме)
	private String interpol; //Международный розыск
	private Date receiveDate; //Дата получения материалов на экспертизу
	private Date expertzDate; //Дата экспертизы
	private String expNumber; //Номер заключения эксперта (исследования)
	private String expert; //Эксперт-криминалист
	private String numDela; //Номер уголовного дела
	private Date dateKUSP; //Дата КУСПиЗ
	private String numKUSP; //Номер КУСПиЗ
	
	/**
	 * Has no column of its own; it is mapped through the F_REF_EXPERTZ join column declared on
	 * getExpertz, and evidence is mapped the same way through F_REF_EVIDENCE.
	 */
	private Expertz expertz;
	private Evidence evidence;

	@Column(name = "F_OLDKEY")
	public String getAccountNum() {
		return accountNum;
	}
	public void setAccountNum(String accountNum) {
		this.accountNum = accountNum;
	}

	@Column(name = "F_SOURCE_CODE")
	public String getSourCode() {
		return sourCode;
	}
	public void setSourCode(String sourCode) {
		this.sourCode = sourCode;
	}

	/**
	 * Declared nullable = false, like F_IS_MONEY, F_CATEGORY and F_NAME, so a row is expected to
	 * carry a department code.
	 */
	@Column(name = "F_EKC", nullable = false)
	public String getDepartCode() {
		return departCode;
	}
	public void setDepartCode(String departCode) {
		this.departCode = departCode;
	}

	@Column(name = "F_AREA")
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	@Column(name = "F_REF_PERSON")
	public String getPersonId() {
		return personId;
	}
	public void setPersonId(String personId) {
		this.personId = personId;
	}

	@Column(name = "F_IS_MONEY", nullable = false)
	public String getIsMoneyChar() {
		return isMoneyChar;
	}
	public void setIsMoneyChar(String isMoneyChar) {
		this.isMoneyChar = isMoneyChar;
	}

	@Column(name = "F_CATEGORY", nullable = false)
	public String getCategoryCode() {
		return categoryCode;
	}
	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	@Column(name = "F_NAME", nullable = false)
	public String getNameCode() {
		return nameCode;
	}
	public void setNameCode(String nameCode) {
		this.nameCode = nameCode;
	}

	@Column(name = "F_COUNTRY")
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	@Column(name = "F_NOMINAL")
	public String getNominal() {
		return nominal;
	}
	public void setNominal(String nominal) {
		this.nominal = nominal;
	}

	@Column(name = "F_SERIAL_NUM")
	public String getSerialNum() {
		return serialNum;
	}
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	@Column(name = "F_SERIAL")
	public String getSerial() {
		return serial;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}

	@Column(name = "F_NUMBER")
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}

	@Column(name = "F_YEAR_SER")
	public String getYearSer() {
		return yearSer;
	}
	public void setYearSer(String yearSer) {
		this.yearSer = yearSer;
	}

	@Column(name = "F_YEAR_MOD")
	public String getYearMod() {
		return yearMod;
	}
	public void setYearMod(String yearMod) {
		this.yearMod = yearMod;
	}

	@Column(name = "F_BANK")
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}

	@Column(name = "F_CONTROL")
	public String getControl() {
		return control;
	}
	public void setControl(String control) {
		this.control = control;
	}

	@Column(name = "F_CLISHE")
	public String getClishe() {
		return clishe;
	}
	public void setClishe(String clishe) {
		this.clishe = clishe;
	}

	@Column(name = "F_SIZE")
	public Long getSize() {
		return size;
	}
	public void setSize(Long size) {
		this.size = size;
	}

	/**
	 * resumeCode is mapped to F_METHOD, not to a column named after the resume. getResumeDU and
	 * getResumeText read it through the ResumeTED dictionary.
	 */
	@Column(name = "F_METHOD")
	public String getResumeCode() {
		return resumeCode;
	}
	public void setResumeCode(String resumeCode) {
		this.resumeCode = resumeCode;
	}

	@Column(name = "F_INTERPOL")
	public String getInterpol() {
		return interpol;
	}
	public void setInterpol(String interpol) {
		this.interpol = interpol;
	}

	@Column(name = "F_REC_DATE")
	public Date getReceiveDate() {
		return receiveDate;
	}
	public void setReceiveDate(Date receiveDate) {
		this.receiveDate = receiveDate;
	}

	@Column(name = "F_EXP_DATE")
	public Date getExpertzDate() {
		return expertzDate;
	}
	public void setExpertzDate(Date expertzDate) {
		this.expertzDate = expertzDate;
	}

	@Column(name = "F_EXP_NUMBER")
	public String getExpNumber() {
		return expNumber;
	}
	public void setExpNumber(String expNumber) {
		this.expNumber = expNumber;
	}

	@Column(name = "F_EXPERT")
	public String getExpert() {
		return expert;
	}
	public void setExpert(String expert) {
		this.expert = expert;
	}

	@Column(name = "F_N_DELA")
	public String getNumDela() {
		return numDela;
	}
	public void setNumDela(String numDela) {
		this.numDela = numDela;
	}

	@Column(name = "F_DATE_KUSP")
	public Date getDateKUSP() {
		return dateKUSP;
	}
	public void setDateKUSP(Date dateKUSP) {
		this.dateKUSP = dateKUSP;
	}

	@Column(name = "F_N_KUSP")
	public String getNumKUSP() {
		return numKUSP;
	}
	public void setNumKUSP(String numKUSP) {
		this.numKUSP = numKUSP;
	}

	/**
	 * Owning side of the link: the F_REF_EXPERTZ foreign key holds the SYS_ID of the referenced
	 * Expertz row.
	 */
	@ManyToOne
	@JoinColumn(name = "F_REF_EXPERTZ", referencedColumnName = "SYS_ID")
	public Expertz getExpertz() {
		return expertz;
	}
	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_EVIDENCE", referencedColumnName = "SYS_ID")
	public Evidence getEvidence() {
		return evidence;
	}
	public void setEvidence(Evidence evidence) {
		this.evidence = evidence;
	}

	/**
	 * True only when the flag equals "Y" ignoring case, so "y" also counts. "N", null and any
	 * other value give false.
	 */
	@Transient
	public boolean isMoney()
	{
		return "Y".equalsIgnoreCase(isMoneyChar);
	}
	
	/**
	 * Resolves departCode in the Regions-EKC dictionary and returns the unit's text, or null when
	 * the lookup yields no unit. The other xxxText getters follow the same lookup-then-null-check
	 * pattern, each with its own dictionary.
	 */
	@Transient
	public String getDepartmentText()
	{
		DictUnit du = DictionariesDAO.getValue("Regions-EKC", departCode);
		if (du == null) {return null;}
		
		return du.getValue();
	}
	
	/**
	 * Repeats the Documents lookup inline instead of calling getCategoryDU, so a change to the
	 * dictionary name must be made in both places. getAreaText and getAreaDU are paired the same
	 * way.
	 */
	@Transient
	public String getCategoryText()
	{
		DictUnit du = DictionariesDAO.getValue("Documents", categoryCode);
		if (du == null) {return null;}
		
		return du.getValue();
	}
	
	/**
	 * Reuses getNameDU, so the text comes from the same PrecisedDocuments lookup that the name
	 * selector binds to. getCountryText and getResumeText work the same way through their DU
	 * getters.
	 */
	@Transient
	public String getNameText()
	{
		DictUnit du = getNameDU();
		if (du == null) {return null;}

		return du.getValue();
	}
	
	@Transient
	public String getCountryText()
	{
		DictUnit du = getCountryDU();
		if (du == null) {return null;}

		return du.getValue();
	}

	@Transient
	public String getAreaText()
	{
		DictUnit du = DictionariesDAO.getValue("Area", areaCode);
		if (du == null) {return null;}

		return du.getValue();
	}

	@Transient
	public String getResumeText()
	{
		DictUnit du = getResumeDU();
		if (du == null) {return null;}

		return du.getValue();
	}
	
	/**
	 * Decorates the nominal according to nameCode. Code "001" appends " руб.", so "100" becomes
	 * "100 руб.". Code "002" prefixes "$ ", code "217" prefixes "E ", and any other code returns
	 * the nominal unchanged.
	 */
	@Transient
	public String getNominalText() {
		if ("001".equals(nameCode)) return nominal + " руб.";
		if ("002".equals(nameCode)) return "$ " + nominal;
		if ("217".equals(nameCode)) return "E " + nominal;
		return nominal;
	}
	
	/**
	 * For name code "001" the text is built from the separate serial and number fields, each null
	 * replaced by "". For example, serial "AB" and number "123" give "AB № 123", and a null serial
	 * gives " № 123". For any other code the single serialNum field is returned, or "" when it is
	 * null.
	 */
	@Transient
	public String getSnText() {
		if ("001".equals(nameCode)) return (serial == null ? "" : serial) + " № " + (number == null ? "" : number);
		return serialNum == null ? "" : serialNum;
	}

	@Transient
	public DictUnit getCategoryDU()
	{
		return DictionariesDAO.getValue("Documents", categoryCode);
	}
	
	/**
	 * Stores only the unit's code. du must not be null here, because getUnitCode is called without
	 * a check. setNameDU, setCountryDU, setAreaDU and setSourCodeDU follow the same rule.
	 */
	public void setCategoryDU(DictUnit du)
	{
		this.categoryCode = du.getUnitCode();
	}
	
	@Transient
	public DictUnit getNameDU()
	{
		return DictionariesDAO.getValue("PrecisedDocuments", nameCode);
	}
	
	public void setNameDU(DictUnit du)
	{
		this.nameCode = du.getUnitCode();
	}
	
	@Transient
	public DictUnit getCountryDU()
	{
		return DictionariesDAO.getValue("Countries", countryCode);
	}
	
	public void setCountryDU(DictUnit du)
	{
		this.countryCode = du.getUnitCode();
	}
	
	@Transient
	public DictUnit getResumeDU()
	{
		return DictionariesDAO.getValue("ResumeTED", resumeCode);
	}
	
	/**
	 * Unlike the other DU setters, this one accepts null and clears resumeCode, so the expert
	 * conclusion can be reset to empty.
	 */
	public void setResumeDU(DictUnit du)
	{
		if(du == null) {
			this.resumeCode = null;
		} else {
			this.resumeCode = du.getUnitCode();
		}
	}

	@Transient
	public DictUnit getAreaDU()
	{
		return DictionariesDAO.getValue("Area", areaCode);
	}
	
	public void setAreaDU(DictUnit du)
	{
		this.areaCode = du.getUnitCode();
	}


	@Transient
	public DictUnit getSourCodeDU()
	{
		return DictionariesDAO.getValue("SourceCodes", sourCode);
	}
	
	public void setSourCodeDU(DictUnit du)
	{
		this.sourCode = du.getUnitCode();
	}
	
	/**
	 * Chooses the year field by nameCode, with the same "001" split as getSnText. Code "001"
	 * reports yearMod and every other code reports yearSer, with no fallback when the chosen field
	 * is null.
	 */
	@Transient
	public String getYear() {
		if ("001".equals(nameCode)) return yearMod;
		return yearSer;
	}
}
