/*
 * Holds the criteria of one search as a mutable bean of strings, dates, Integer bounds and
 * DictUnit references, filled and read through plain getters and setters. A null field applies no
 * restriction. Most Boolean flags start false and isLastYearOnly starts true, so a fresh object is
 * limited to the last year before anything is set. Four getNoNo getters return the inverse of
 * their flag. Two public string arrays, makes and sends, hold three labels each with an empty
 * first entry.
 */
package LANTANIX.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchIK {

	/**
	 * Reference fields default to null, so any range below may be open at either end.
	 */
	private String regNum;
	private Date begRegDate;
	private Date endRegDate;
	private Date begCrimeDate;
	private Date endCrimeDate;
	private String ugd;
	private DictUnit region;
	private String city;			// Нас. пункт
	private DictUnit area;		// район города
	private DictUnit om;	// Наименование ОП
	private String kusp; 	// номер КУСП
	private String street; 	// Улица
	/**
	 * House, building and flat are each given as a beg/end pair of strings, a range rather than
	 * one value. Nothing here orders or compares the ends, and string values give no numeric
	 * meaning on their own.
	 */
	private String homeBeg;		// Дом
	private String homeEnd;
	private String korpBeg; 	// Корпус
	private String korpEnd;
	private String flatBeg; 	// Квартира
	private String flatEnd;
	private DictUnit vidCrime;		//Вид преступления
	private DictUnit subVid;		//Подвид преступления
	private String inFabula;	//Сюжет(фабула)
	private String inPlase;		//Место выявления
	/**
	 * These bounds are boxed Integer, so null (unset) stays distinct from 0. Each pair may have
	 * only one end filled.
	 */
	private Integer totalBeg;
	private Integer totalEnd;
	private Integer papilonBeg;
	private Integer papilonEnd;
	private String comment;		//комментарий
	/**
	 * The revealing and joining dates pair with revelDU and unionDU as unit selections. noRevel
	 * and noUnion are separate flags, and nothing here stops them from being set together with
	 * these ranges.
	 */
	private Date begRevelDate;	//дата выявления	(с )
	private Date endRevelDate;	//по
	private DictUnit revelDU;	//орган выявления
	private Date begUnionDate;	//дата присоединения	(с )
	private Date endUnionDate;	//по
	private DictUnit unionDU;	//куда присоединено
	/**
	 * Starts false, unlike the reference fields, which start null.
	 */
	private Boolean flint = false;		//признак в базе флинта
	/**
	 * Status codes and their notes are plain strings. The class does not check them against makes
	 * or sends or against any other list.
	 */
	private String cdsMakeCode;			//код статуса изготовления СД
	private String cdsSendCode;		//код статуса отправки СД
	private String cdsMakeComment;			//примечание к статусу изготовления СД
	private String cdsSendComment;		//примечание к статусу отправки СД
	/**
	 * Same open-ended range rule as the other date pairs; unregText is held apart from the dates
	 * and is not derived from them.
	 */
	private Date begDateUnreg; //период по дате Неприобщения
	private Date endDateUnreg;
	private String unregText; // Текст неприобщения
	/**
	 * Starts true, so the one-year limit is on by default.
	 */
	private Boolean isLastYearOnly = true;	// показывать только ИК, зарегенные в последний год
	private DictUnit categDU;
	/**
	 * These flags start false and must stay non-null, because each getNoNo getter unboxes its flag
	 * and would throw NullPointerException on null.
	 */
	private Boolean noUgd = false;
	private Boolean noUnreg = false;	//признак "неприобщение"
	private Boolean spblo = false;
	private String answers;
	private Boolean noRevel = false;	//признак "не раскрыто"
	private Boolean noUnion = false;	//признак "не присоединено"
	/**
	 * Starts as an empty ArrayList, and getCrList returns this same list object, so changes a
	 * caller makes to it change this object's criteria.
	 */
	private List<DictUnit> crList = new ArrayList<DictUnit>();	//список статей УК или произвольный
    private Date begInputDate;			//период по дате входящего
    private Date endInputDate;
    private String inputNumber;			//входящий номер
	private String commentPublic; 		//комментарий публичный
	private DictUnit initorDU;		//подразделение
	private DictUnit revelDepartDU;
	private DictUnit unionDepartDU;
	/**
	 * These three flags start false, so with defaults none of their restrictions applies.
	 */
	private Boolean anotherOnly = false;
	/**
	 * The case number is kept in three separate strings that nothing here joins or validates.
	 */
	private String ukNum1;		//номер уголовного дела
	private String ukNum2;
	private String ukNum3;
	private Boolean newUgdOnly=false;
	private Boolean mvdOnly=false;

	/**
	 * Index 0 is an empty label, 1 the positive form and 2 the "НЕ" form. sends keeps the same
	 * layout, so one index picks matching entries in both, e.g. index 2 selects the negative label
	 * of each.
	 */
	public static final String[] makes = {"", "изготовлены", "НЕ изготовлены"};
	public static final String[] sends = {"", "отправлены", "НЕ отправлены"};


	public String getRegNum() {
		return regNum;
	}

	public void setRegNum(String regNum) {
		this.regNum = regNum;
	}

	public Date getBegRegDate() {
		return begRegDate;
	}

	public void setBegRegDate(Date begRegDate) {
		this.begRegDate = begRegDate;
	}

	public Date getEndRegDate() {
		return endRegDate;
	}

	public void setEndRegDate(Date endRegDate) {
		this.endRegDate = endRegDate;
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

	public String getUgd() {
		return ugd;
	}

	public void setUgd(String ugd) {
		this.ugd = ugd;
	}

	public DictUnit getRegion() {
		return region;
	}

	public void setRegion(DictUnit region) {
		this.region = region;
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

	public DictUnit getOm() {
		return om;
	}

	public void setOm(DictUnit om) {
		this.om = om;
	}

	public String getKusp() {
		return kusp;
	}

	public void setKusp(String kusp) {
		this.kusp = kusp;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getHomeBeg() {
		return homeBeg;
	}

	public void setHomeBeg(String homeBeg) {
		this.homeBeg = homeBeg;
	}

	public String getHomeEnd() {
		return homeEnd;
	}

	public void setHomeEnd(String homeEnd) {
		this.homeEnd = homeEnd;
	}

	public String getKorpBeg() {
		return korpBeg;
	}

	public void setKorpBeg(String korpBeg) {
		this.korpBeg = korpBeg;
	}

	public String getKorpEnd() {
		return korpEnd;
	}

	public void setKorpEnd(String korpEnd) {
		this.korpEnd = korpEnd;
	}

	public String getFlatBeg() {
		return flatBeg;
	}

	public void setFlatBeg(String flatBeg) {
		this.flatBeg = flatBeg;
	}

	public String getFlatEnd() {
		return flatEnd;
	}

	public void setFlatEnd(String flatEnd) {
		this.flatEnd = flatEnd;
	}

	public DictUnit getVidCrime() {
		return vidCrime;
	}

	public void setVidCrime(DictUnit vidCrime) {
		this.vidCrime = vidCrime;
	}

	public DictUnit getSubVid() {
		return subVid;
	}

	public void setSubVid(DictUnit subVid) {
		this.subVid = subVid;
	}

	public String getInFabula() {
		return inFabula;
	}

	public void setInFabula(String inFabula) {
		this.inFabula = inFabula;
	}

	public String getInPlase() {
		return inPlase;
	}

	public void setInPlase(String inPlase) {
		this.inPlase = inPlase;
	}

	public Integer getTotalBeg() {
		return totalBeg;
	}

	public void setTotalBeg(Integer totalBeg) {
		this.totalBeg = totalBeg;
	}

	public Integer getTotalEnd() {
		return totalEnd;
	}

	public void setTotalEnd(Integer totalEnd) {
		this.totalEnd = totalEnd;
	}

	public Integer getPapilonBeg() {
		return papilonBeg;
	}

	public void setPapilonBeg(Integer papilonBeg) {
		this.papilonBeg = papilonBeg;
	}

	public Integer getPapilonEnd() {
		return papilonEnd;
	}

	public void setPapilonEnd(Integer papilonEnd) {
		this.papilonEnd = papilonEnd;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getBegRevelDate() {
		return begRevelDate;
	}

	public void setBegRevelDate(Date begRevelDate) {
		this.begRevelDate = begRevelDate;
	}

	public Date getEndRevelDate() {
		return endRevelDate;
	}

	public void setEndRevelDate(Date endRevelDate) {
		this.endRevelDate = endRevelDate;
	}

	public Date getBegUnionDate() {
		return begUnionDate;
	}

	public void setBegUnionDate(Date begUnionDate) {
		this.begUnionDate = begUnionDate;
	}

	public Date getEndUnionDate() {
		return endUnionDate;
	}

	public void setEndUnionDate(Date endUnionDate) {
		this.endUnionDate = endUnionDate;
	}

	public Boolean getFlint() {
		return flint;
	}

	public void setFlint(Boolean flint) {
		this.flint = flint;
	}

	public String getCdsMakeCode() {
		return cdsMakeCode;
	}

	public void setCdsMakeCode(String cdsMakeCode) {
		this.cdsMakeCode = cdsMakeCode;
	}

	public String getCdsSendCode() {
		return cdsSendCode;
	}

	public void setCdsSendCode(String cdsSendCode) {
		this.cdsSendCode = cdsSendCode;
	}

	public String getCdsMakeComment() {
		return cdsMakeComment;
	}

	public void setCdsMakeComment(String cdsMakeComment) {
		this.cdsMakeComment = cdsMakeComment;
	}

	public String getCdsSendComment() {
		return cdsSendComment;
	}

	public void setCdsSendComment(String cdsSendComment) {
		this.cdsSendComment = cdsSendComment;
	}

	public DictUnit getRevelDU() {
		return revelDU;
	}

	public void setRevelDU(DictUnit revelDU) {
		this.revelDU = revelDU;
	}

	public DictUnit getUnionDU() {
		return unionDU;
	}

	public void setUnionDU(DictUnit unionDU) {
		this.unionDU = unionDU;
	}

	public Date getBegDateUnreg() {
		return begDateUnreg;
	}

	public void setBegDateUnreg(Date begDateUnreg) {
		this.begDateUnreg = begDateUnreg;
	}

	public Date getEndDateUnreg() {
		return endDateUnreg;
	}

	public void setEndDateUnreg(Date endDateUnreg) {
		this.endDateUnreg = endDateUnreg;
	}

	public String getUnregText() {
		return unregText;
	}

	public void setUnregText(String unregText) {
		this.unregText = unregText;
	}

	public Boolean getIsLastYearOnly() {
		return isLastYearOnly;
	}

	public void setIsLastYearOnly(Boolean isLastYearOnly) {
		this.isLastYearOnly = isLastYearOnly;
	}

	public DictUnit getCategDU() {
		return categDU;
	}

	public void setCategDU(DictUnit categDU) {
		this.categDU = categDU;
	}

	public Boolean getNoUgd() {
		return noUgd;
	}

	public void setNoUgd(Boolean noUgd) {
		this.noUgd = noUgd;
	}

	/**
	 * Negation of noUgd: with the default false this returns true. It unboxes noUgd, so it fails
	 * if setNoUgd was given null.
	 */
	public Boolean getNoNoUgd() {
		return !noUgd;
	}

	public Boolean getNoUnreg() {
		return noUnreg;
	}

	public void setNoUnreg(Boolean noUnreg) {
		this.noUnreg = noUnreg;
	}

	/**
	 * Inverse of noUnreg, with the same non-null precondition as getNoNoUgd.
	 */
	public Boolean getNoNoUnreg() {
		return !noUnreg;
	}

	public Boolean getSpblo() {
		return spblo;
	}

	public void setSpblo(Boolean spblo) {
		this.spblo = spblo;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public Boolean getNoRevel() {
		return noRevel;
	}

	public void setNoRevel(Boolean noRevel) {
		this.noRevel = noRevel;
	}

	/**
	 * Inverse of noRevel, true by default; it needs noRevel to be non-null.
	 */
	public Boolean getNoNoRevel() {
		return !noRevel;
	}

	public Boolean getNoUnion() {
		return noUnion;
	}

	public void setNoUnion(Boolean noUnion) {
		this.noUnion = noUnion;
	}

	/**
	 * Inverse of noUnion, true by default; it needs noUnion to be non-null.
	 */
	public Boolean getNoNoUnion() {
		return !noUnion;
	}

	/**
	 * Returns the stored list itself rather than a copy.
	 */
	public List<DictUnit> getCrList() {
		return crList;
	}

	/**
	 * Stores the given reference as is; passing null makes getCrList return null afterwards.
	 */
	public void setCrList(List<DictUnit> crList) {
		this.crList = crList;
	}

	public Date getBegInputDate() {
		return begInputDate;
	}

	public void setBegInputDate(Date begInputDate) {
		this.begInputDate = begInputDate;
	}

	public Date getEndInputDate() {
		return endInputDate;
	}

	public void setEndInputDate(Date endInputDate) {
		this.endInputDate = endInputDate;
	}

	public String getInputNumber() {
		return inputNumber;
	}

	public void setInputNumber(String inputNumber) {
		this.inputNumber = inputNumber;
	}

	public String getCommentPublic() {
		return commentPublic;
	}

	public void setCommentPublic(String commentPublic) {
		this.commentPublic = commentPublic;
	}

	public DictUnit getInitorDU() {
		return initorDU;
	}

	public void setInitorDU(DictUnit initorDU) {
		this.initorDU = initorDU;
	}

	public DictUnit getRevelDepartDU() {
		return revelDepartDU;
	}

	public void setRevelDepartDU(DictUnit revelDepartDU) {
		this.revelDepartDU = revelDepartDU;
	}

	public DictUnit getUnionDepartDU() {
		return unionDepartDU;
	}

	public void setUnionDepartDU(DictUnit unionDepartDU) {
		this.unionDepartDU = unionDepartDU;
	}

	public Boolean getAnotherOnly() {
		return anotherOnly;
	}

	public void setAnotherOnly(Boolean anotherOnly) {
		this.anotherOnly = anotherOnly;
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

	public Boolean getNewUgdOnly() {
		return newUgdOnly;
	}

	public void setNewUgdOnly(Boolean newUgdOnly) {
		this.newUgdOnly = newUgdOnly;
	}

	public Boolean getMvdOnly() {
		return mvdOnly;
	}

	public void setMvdOnly(Boolean mvdOnly) {
		this.mvdOnly = mvdOnly;
	}
}
