/*
 * JPA entity for one card row in T_SYS_INFO_CARD, linked to a required Expertz and an optional
 * Omp, with mapping annotations placed on the getters. The constructor derives the EKC and EKP
 * department codes and registration dates from dictionary lookups. @Transient accessors compute
 * values for display: a Y/N flag packed into the first character of giacpFIO and giacpRegNum, sort
 * keys, CSS class names and dictionary texts. How revelation and union markers are decided depends
 * on SizesDAO.isRevelationsNewMethod(): it chooses between the stored Boolean flags and the
 * persisted counters.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SizesDAO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_INFO_CARD")
public class InfoCard extends AbstractBean {

	private String typeCode;
	private String subTypeCode;
	
	private Date ekcRegDate;
	private String ekcRegNum;
	
	private Date ekpRegDate;
	private String ekpRegNum;

	/**
	 * Required link: the join column is declared nullable=false, and the constructor dereferences
	 * it at once.
	 */
	private Expertz expertz;
	
	private String lineCode;
	private String ovdCode;
	private String ekcekpFIO;	//Выезжал на место преступления
	private Date ekcekpRegDate;
	private String ekcekpRegNum;
	/**
	 * Besides the name text, the accessors below keep the make-CDS Y/N flag in its first
	 * character; setGiacpFIO replaces the whole string, flag included.
	 */
	private String giacpFIO;    // Направлено на ЭКП
	private Date giacpRegDate;
	/**
	 * Holds the send-CDS Y/N flag in its first character, followed by free text, in the same
	 * layout as giacpFIO.
	 */
	private String giacpRegNum;
	private String spFIO;		//Окончательно экспертом
	private Date spRegDate;
	private String spRegNum;
	private String unregReason;
	private Date unregDate;
	private String unregNum;
	private String comment;
    private Integer total;
    private Integer finger;
    private Integer palm;
    private Integer papilonFinger;
    /**
     * getPapilonTotal sums this count with papilonPalm and treats a null in either as absent.
     */
    private Integer papilonPalm;
    private String ekcDepartmentCode;
    private String ekpDepartmentCode;
    private String ekcRegYear;
    private String ekpRegYear;
    private Omp omp;
    private String oldKey;
    private Date prodDate;       //Дата получения следов на проведение экспертизы (исследования)
    private String prodNum;      //Номер получения следов на проведение экспертизы (исследования)
    private String prodDepartmentCode;
	private String f07FIO;       //Результаты экспертизы зафиксированы в заключении эксперта
	private Date f07Date;
	private String f07num;
	private Integer numTais;
	
	private String regNum; // Рег.номер карточки
	private Date regDate;  // Дата регистрации карточки
	
	/**
	 * Only read when SizesDAO.isRevelationsNewMethod() is false; otherwise revCount decides.
	 */
	private Boolean hasRevelations = false;
	private Boolean hasUnions = false;
	
	/**
	 * getExps, getIsss and getIks read indexes 0, 1 and 2, so the array must be set and hold at
	 * least three entries before they are called.
	 */
	private long[] teams;
	// Публичный комментарий
	private String commentPublic;
	
	/**
	 * The comparisons in the has/class getters auto-unbox these counters, so they must not be set
	 * to null while the new revelation method is active.
	 */
	private Integer revCount = 0;
	private Integer uniCount = 0;
	// Дата бумажного дела (полностью сформированного на бумаге)
	private Date hardCopyDate;
	
	public InfoCard() {}
	
	/**
	 * Precondition: exp is non-null and its department code is present in the Regions-EKC
	 * dictionary, because the lookup result is dereferenced without a check.
	 */
	public InfoCard(Expertz exp, DictUnit department){
		expertz = exp;
		// Default EKC department, kept unless the department argument has referCode "1".
		ekcDepartmentCode = "07";
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", expertz.getDepartmentCode());
		// When the expert's region entry has referCode "1", the EKP department comes from the
		// crime address's area referCode; otherwise it is that region entry's own unit code.
		if ("1".equals(depDU.getReferCode()))
			ekpDepartmentCode = expertz.getCrime().getAddress().getAreaDU().getReferCode();
		else
			ekpDepartmentCode = depDU.getUnitCode();
		// A null department leaves both registration dates and years unset. With referCode "1",
		// for example unitCode "12", the EKC side becomes "12", stamped with the current date and
		// its year. Any other referCode overrides the EKP code instead.
		if (department != null){
			if ("1".equals(department.getReferCode())){
				ekcDepartmentCode = department.getUnitCode();
				ekcRegDate = new Date();
				ekcRegYear = DictionariesDAO.YEAR_ONLY.format(ekcRegDate);	
			} else {
				ekpDepartmentCode = department.getUnitCode();
				ekpRegDate = new Date();
				ekpRegYear = DictionariesDAO.YEAR_ONLY.format(ekpRegDate);
			}
		}
	}

	/**
	 * Non-nullable column; getTypeText resolves this code through the WatchdogTypes dictionary.
	 */
	@Column(name = "F_TYPE", nullable=false)
	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	@Column(name = "F_SUBTYPE")
	public String getSubTypeCode() {
		return subTypeCode;
	}
	
	public void setSubTypeCode(String subTypeCode) {
		this.subTypeCode = subTypeCode;
	}

	@Column(name = "F_EKC_REG_DATE")
	public Date getEkcRegDate() {
		return ekcRegDate;
	}

	public void setEkcRegDate(Date ekcRegDate) {
		this.ekcRegDate = ekcRegDate;
	}

	@Column(name = "F_EKC_REG_NUM")
	public String getEkcRegNum() {
		return ekcRegNum;
	}

	public void setEkcRegNum(String ekcRegNum) {
		this.ekcRegNum = ekcRegNum;
	}

	@Column(name = "F_EKP_REG_DATE")
	public Date getEkpRegDate() {
		return ekpRegDate;
	}

	public void setEkpRegDate(Date ekpRegDate) {
		this.ekpRegDate = ekpRegDate;
	}
	
	@Column(name = "F_EKP_REG_NUM")
	public String getEkpRegNum() {
		return ekpRegNum;
	}

	public void setEkpRegNum(String ekpRegNum) {
		this.ekpRegNum = ekpRegNum;
	}
	
	@ManyToOne
	@JoinColumn(name = "F_REF_EXPERTZ", nullable=false, referencedColumnName = "SYS_ID")
	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	@Column(name = "F_LINE_CODE")
	public String getLineCode() {
		return lineCode;
	}

	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}

	@Column(name = "F_OVD_CODE")
	public String getOvdCode() {
		return ovdCode;
	}

	public void setOvdCode(String ovdCode) {
		this.ovdCode = ovdCode;
	}

	@Column(name = "F_EKCEKP_FIO")
	public String getEkcekpFIO() {
		return ekcekpFIO;
	}

	public void setEkcekpFIO(String ekcekpFIO) {
		this.ekcekpFIO = ekcekpFIO;
	}

	@Column(name = "F_EKCEKP_DATE")
	public Date getEkcekpRegDate() {
		return ekcekpRegDate;
	}

	public void setEkcekpRegDate(Date ekcekpRegDate) {
		this.ekcekpRegDate = ekcekpRegDate;
	}

	@Column(name = "F_EKCEKP_NUMBER")
	public String getEkcekpRegNum() {
		return ekcekpRegNum;
	}

	public void setEkcekpRegNum(String ekcekpRegNum) {
		this.ekcekpRegNum = ekcekpRegNum;
	}

	@Column(name = "F_GIACP_FIO")
	public String getGiacpFIO() {
		return giacpFIO;
	}

	public void setGiacpFIO(String giacpFIO) {
		this.giacpFIO = giacpFIO;
	}

	@Column(name = "F_GIACP_DATE")
	public Date getGiacpRegDate() {
		return giacpRegDate;
	}

	public void setGiacpRegDate(Date giacpRegDate) {
		this.giacpRegDate = giacpRegDate;
	}

	@Column(name = "F_GIACP_NUMBER")
	public String getGiacpRegNum() {
		return giacpRegNum;
	}

	public void setGiacpRegNum(String giacpRegNum) {
		this.giacpRegNum = giacpRegNum;
	}
	
	@Column(name = "F_SP_FIO")
	public String getSpFIO() {
		return spFIO;
	}

	public void setSpFIO(String spFIO) {
		this.spFIO = spFIO;
	}

	@Column(name = "F_SP_DATE")
	public Date getSpRegDate() {
		return spRegDate;
	}

	public void setSpRegDate(Date spRegDate) {
		this.spRegDate = spRegDate;
	}

	@Column(name = "F_SP_NUMBER")
	public String getSpRegNum() {
		return spRegNum;
	}	

	public void setSpRegNum(String spRegNum) {
		this.spRegNum = spRegNum;
	}

	@Column(name = "F_UNREG_REASON")
	public String getUnregReason() {
		return unregReason;
	}

	public void setUnregReason(String unregReason) {
		this.unregReason = unregReason;
	}

	@Column(name = "F_UNREG_DATE")
	public Date getUnregDate() {
		return unregDate;
	}

	public void setUnregDate(Date unregDate) {
		this.unregDate = unregDate;
	}

	@Column(name = "F_UNREG_NUMBER")
	public String getUnregNum() {
		return unregNum;
	}

	public void setUnregNum(String unregNum) {
		this.unregNum = unregNum;
	}

	@Column(name = "F_COMMENTS")
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	@Column(name = "F_NUM_TOTAL")
	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	@Column(name = "F_NUM_FINGER")
	public Integer getFinger() {
		return finger;
	}

	public void setFinger(Integer finger) {
		this.finger = finger;
	}

	@Column(name = "F_NUM_PALM")
	public Integer getPalm() {
		return palm;
	}

	public void setPalm(Integer palm) {
		this.palm = palm;
	}

	@Column(name = "F_NUM_FINGER_PAPILON")
	public Integer getPapilonFinger() {
		return papilonFinger;
	}

	public void setPapilonFinger(Integer papilonFinger) {
		this.papilonFinger = papilonFinger;
	}

	@Column(name = "F_NUM_PALM_PAPILON")
	public Integer getPapilonPalm() {
		return papilonPalm;
	}

	public void setPapilonPalm(Integer papilonPalm) {
		this.papilonPalm = papilonPalm;
	}

	/**
	 * Starts as "07" for cards built with the two-argument constructor.
	 */
	@Column(name = "F_EKC_DEPART")
	public String getEkcDepartmentCode() {
		return ekcDepartmentCode;
	}

	public void setEkcDepartmentCode(String ekcDepartmentCode) {
		this.ekcDepartmentCode = ekcDepartmentCode;
	}
	
	@Column(name = "F_EKP_DEPART")
	public String getEkpDepartmentCode() {
		return ekpDepartmentCode;
	}

	public void setEkpDepartmentCode(String ekpDepartmentCode) {
		this.ekpDepartmentCode = ekpDepartmentCode;
	}

	@Column(name = "F_EKC_REG_YEAR")
	public String getEkcRegYear() {
		return ekcRegYear;
	}

	public void setEkcRegYear(String ekcRegYear) {
		this.ekcRegYear = ekcRegYear;
	}

	@Column(name = "F_EKP_REG_YEAR")
	public String getEkpRegYear() {
		return ekpRegYear;
	}

	public void setEkpRegYear(String ekpRegYear) {
		this.ekpRegYear = ekpRegYear;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_OMP", referencedColumnName = "SYS_ID")
	public Omp getOmp() {
		return omp;
	}

	public void setOmp(Omp omp) {
		this.omp = omp;
	}

	@Column(name = "F_OLDKEY")
	public String getOldKey() {
		return oldKey;
	}

	public void setOldKey(String oldKey) {
		this.oldKey = oldKey;
	}

	@Column(name = "F_PRODACTION_DATE")
	public Date getProdDate() {
		return prodDate;
	}

	public void setProdDate(Date prodDate) {
		this.prodDate = prodDate;
	}

	@Column(name = "F_PRODACTION_NUM")
	public String getProdNum() {
		return prodNum;
	}

	public void setProdNum(String prodNum) {
		this.prodNum = prodNum;
	}

	@Column(name = "F_PRODACTION_DEPART")
	public String getProdDepartmentCode() {
		return prodDepartmentCode;
	}

	public void setProdDepartmentCode(String prodDepartmentCode) {
		this.prodDepartmentCode = prodDepartmentCode;
	}

	@Column(name = "F_07_FIO")
	public String getF07FIO() {
		return f07FIO;
	}

	public void setF07FIO(String f07fio) {
		f07FIO = f07fio;
	}

	@Column(name = "F_07_DATE")
	public Date getF07Date() {
		return f07Date;
	}

	public void setF07Date(Date f07Date) {
		this.f07Date = f07Date;
	}

	@Column(name = "F_07_NUMBER")
	public String getF07num() {
		return f07num;
	}

	public void setF07num(String f07num) {
		this.f07num = f07num;
	}

	@Column(name = "F_NUM_TOTAL_TAIS")
	public Integer getNumTais() {
		return numTais;
	}

	public void setNumTais(Integer numTais) {
		this.numTais = numTais;
	}

	@Column(name = "F_COMMENT_PUBLIC")
	public String getCommentPublic() {
		return commentPublic;
	}
	
	public void setCommentPublic(String commentPublic) {
		this.commentPublic = commentPublic;
	}
	
	/**
	 * Used by getHasRevelations and getRevelClass when the new revelation method is on.
	 */
	@Column(name = "REV_COUNT")
	public Integer getRevCount() {
		return revCount;
	}

	public void setRevCount(Integer revCount) {
		this.revCount = revCount;
	}
	
	@Column(name = "UNI_COUNT")
	public Integer getUniCount() {
		return uniCount;
	}

	public void setUniCount(Integer uniCount) {
		this.uniCount = uniCount;
	}

	@Column(name = "F_HARD_COPY_DATE")
	public Date getHardCopyDate() {
		return hardCopyDate;
	}

	public void setHardCopyDate(Date hardCopyDate) {
		this.hardCopyDate = hardCopyDate;
	}

	// First character of giacpFIO is the Y/N flag, the rest is free text
	@Transient
	public Boolean getIsMakeCDS() {
		if ((giacpFIO == null) || (giacpFIO.length() == 0))
			return false;
		return "Y".equals(giacpFIO.substring(0,1));
	}

	/**
	 * A value shorter than two characters is replaced by the bare flag. A longer one keeps its
	 * tail, so "Nnote" with true becomes "Ynote". A null argument fails on unboxing.
	 */
	public void setIsMakeCDS(Boolean value) {
		if ((giacpFIO == null) || (giacpFIO.length() < 2))
			giacpFIO = value ? "Y" : "N";
		else
			giacpFIO = (value ? "Y" : "N") + giacpFIO.substring(1);
	}
	
	// First character of giacpRegNum is the Y/N flag, the rest is free text
	@Transient
	public Boolean getIsSendCDS() {
		if ((giacpRegNum == null) || (giacpRegNum.length() == 0))
			return false;
		return "Y".equals(giacpRegNum.substring(0,1));
	}

	public void setIsSendCDS(Boolean value) {
		if ((giacpRegNum == null) || (giacpRegNum.length() < 2))
			giacpRegNum = value ? "Y" : "N";
		else
			giacpRegNum = (value ? "Y" : "N") + giacpRegNum.substring(1);
	}

	/**
	 * Strips the flag character; null or a flag-only string gives "".
	 */
	@Transient
	public String getMakeCDStext() {
		if ((giacpFIO == null) || (giacpFIO.length() < 2))
			return "";
		return giacpFIO.substring(1);
	}

	/**
	 * Keeps the existing flag character, or defaults it to "N" when there is none, so null with
	 * "abc" becomes "Nabc". A null value is stored as an empty text.
	 */
	public void setMakeCDStext(String value) {
		if (value == null) value= "";
		if ((giacpFIO == null) || (giacpFIO.length() == 0))
			giacpFIO = "N" + value;
		else
			giacpFIO = giacpFIO.substring(0,1) + value;
	}

	/**
	 * Same layout as getMakeCDStext, applied to giacpRegNum.
	 */
	@Transient
	public String getSendCDStext() {
		if ((giacpRegNum == null) || (giacpRegNum.length() < 2))
			return "";
		return giacpRegNum.substring(1);
	}

	/**
	 * Mirrors setMakeCDStext for giacpRegNum, defaulting the flag to "N".
	 */
	public void setSendCDStext(String value) {
		if (value == null) value= "";
		if ((giacpRegNum == null) || (giacpRegNum.length() == 0))
			giacpRegNum = "N" + value;
		else
			giacpRegNum = giacpRegNum.substring(0,1) + value;
	}
	
	@Transient
	public String getTypeText(){
		// Calls getValue on the lookup result directly, unlike getEkpDepartmentText, which checks
		// it for null.
		return DictionariesDAO.getValue("WatchdogTypes",typeCode).getValue();
	}
	
	@Transient
	public String getRegNum() {
		return regNum;
	}

	public void setRegNum(String regNum) {
		this.regNum = regNum;
	}
	
	@Transient
	public String getNumberSort(){
		String n = ((regNum==null)?"":regNum);
		return n.length()+n;
	}
	
	@Transient
	public Date getRegDate() {
		return regDate;
	}

	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}

	@Transient
	public Boolean getHasRevelations() {
		if (SizesDAO.isRevelationsNewMethod()) {
			if (revCount > 0)
				return true;
			else
				return false;
		}
		return hasRevelations;
	}

	public void setHasRevelations(Boolean hasRevelations) {
		this.hasRevelations = hasRevelations;
	}
	
	@Transient
	public String getRevelClass(){
		if (SizesDAO.isRevelationsNewMethod())
			return revCount > 0 ? "has-revelation-dot" : "";
		return ((hasRevelations==true)?"has-revelation-dot":"");
	}

	@Transient
	public Boolean getHasUnions() {
		if (SizesDAO.isRevelationsNewMethod()) {
			if (uniCount > 0)
				return true;
			else
				return false;
		}
		return hasUnions;
	}

	public void setHasUnions(Boolean hasUnions) {
		this.hasUnions = hasUnions;
	}
	
	@Transient
	public String getUnionClass(){
		if (SizesDAO.isRevelationsNewMethod())
			return uniCount > 0 ? "has-crime-union-dot" : "";
		return ((hasUnions==true)?"has-crime-union-dot":"");
	}

	@Transient
	private String checkUgdClass = "";
	@Transient
	public String getCheckUgdClass() {
		return checkUgdClass;
	}

	public void setCheckUgdClass(String checkUgdClass) {
		this.checkUgdClass = checkUgdClass;
	}
	
	/**
	 * Ignores its argument: the total is always derived from the two papilon counts.
	 */
	public void setPapilonTotal(Integer value) {}
	@Transient
	public Integer getPapilonTotal() {
		if (papilonFinger == null) return papilonPalm;
		else if (papilonPalm == null) return papilonFinger;
		else return papilonFinger + papilonPalm;
	}
	
	@Transient
	public Boolean getIsSampleExists(){
		return ((finger!=null && finger > 0)?true:false);
	}
	
	public void setIsSampleExists(Boolean isSampleExists){
		// Overwrites any existing finger count with 1 for true or null for false. A null argument
		// fails on unboxing.
		finger = ((isSampleExists)?1:null);
	}
	
	@Transient
	public long[] getTeams() {
		return teams;
	}

	public void setTeams(long[] teams) {
		this.teams = teams;
	}
	
	@Transient
	public String getExps() {
		return teams[0]+"";
	}
	
	@Transient
	public String getIsss() {
		return teams[1]+"";
	}
	
	@Transient
	public String getIks(){
		return teams[2]+"";
	}
	
	@Transient
	public String getEkpDepartmentText(){
		DictUnit du = DictionariesDAO.getValue("Regions-EKC",ekpDepartmentCode);
		if (du == null) return null;
		return du.getValue();
	}
}
