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

@SuppressWarnings("serial")
@Entity
@Table(name = "T_SYS_EXPERTZ")
public class Expertz extends AbstractBean {
  // Номер для принимающего отдела
  private String number;
  // Вид производства / Тип экспертизы
  private String typeCode;
  // Входящий через
  private String initorCode;
  // Кому предназначен
  private String recipientCode;
  // Дата поступления
  private Date arrivalDate;
  // Дата начала производства
  private Date startDate;
  // Дата окончания производства
  private Date endDate;
  // Дата выдачи заключения
  private Date conclusionDate;
  // Род производства
  private String genusCode;
  // Ссылка на дело
  private Crime crime;
  // Текст из поля F_RESLT_TEXT1
  private String text1;
  // Код из поля F_RESLT_DIC1
  private String code1;
  // Код из поля F_RESLT_DIC2
  private String code2;
  // Ссылка на запись в спецкартотеке
  private String specialId;
  // Ссылка на отдел или агента
  private String departmentCode;
  private String flag1;
  private Integer num1;
  private Integer num2;
  @SuppressWarnings("unused")
  private Integer num3;
  private String text2;
  private String text3;
  @SuppressWarnings("unused")
  private Integer num4;
  // Назначение. Таблица Experts
  private String properties;
  // Назначенные исследования. Таблица Experts
  private String destText;
  // ФИО первоинициатора
  private String initText;
  // id группы ЭКЦ овощи-семена и пр.
  private String groupCode;
  // Примечание
  private String comment;
  
  /** Флаг наличия версий */
  @SuppressWarnings("unused")
  private Boolean hasRevelations;
  /** Флаг наличия слияния версий */
  @SuppressWarnings("unused")
  private Boolean hasUnions;
  /** Флаг наличия положительных результатов */
  private Boolean hasPlusResults;
  
  /** Библиотечные номера пакетов из дел */
  private String numFromEvids;
  /** Ф.И.О. экспертов */
  private String expertsText;
  /** Вид нарко */
  private String narcoText;
  
  /** Количество версий по ЭАД */
  private Integer revCount = 0;
  /** Количество слияний по ЭАД */
  private Integer uniCount = 0;
  
  /**
   * JPA needs a no-argument constructor to create instances when loading.
   */
  public Expertz() {}
  
  /**
   * @return Номер для принимающего отдела
   */
  @Column(name = "F_REG_NUM")
  public String getNumber() {
    return number;
  }

  /**
   * @param number Номер для принимающего отдела
   */
  public void setNumber(String number) {
    this.number = number;
  }

  /**
   * @return Тип экспертизы, код типа KEK_EXPRT_TO_DO
   */
  @Column(name = "F_EXPRT_TYPE", nullable = false)
  public String getTypeCode() {
    return typeCode;
  }

  /**
   * @param typeCode Тип экспертизы, код типа KEK_EXPRT_TO_DO
   */
  public void setTypeCode(String typeCode) {
    this.typeCode = typeCode;
  }

  /**
   * @return Входящий через, код типа KEK_INITIATORS_PERSON
   */
  @Column(name = "F_INITIATOR", nullable = false)
  public String getInitorCode() {
    return initorCode;
  }

  /**
   * @param initorCode Входящий через, код типа KEK_ADVERTISER_INITIATORES, KEK_INITIATORS_PERSON
   */
  public void setInitorCode(String initorCode) {
    this.initorCode = initorCode;
  }

  /**
   * @return Кому предназначен, код типа KEK_ADVERTISER_INITIATORES
   */
  @Column(name = "F_RECIPIENT")
  public String getRecipientCode() {
    return recipientCode;
  }

  /**
   * @param recipientCode Кому предназначен, код типа KEK_ADVERTISER_INITIATORES
   */
  public void setRecipientCode(String recipientCode) {
    this.recipientCode = recipientCode;
  }

  /**
   * @return Дата поступления
   */
  @Column(name = "F_ARRIVAL_DATE", nullable = false)
  public Date getArrivalDate() {
    return arrivalDate;
  }

  /**
   * @param arrivalDate Дата поступления
   */
  public void setArrivalDate(Date arrivalDate) {
    this.arrivalDate = arrivalDate;
  }

  /**
   * @return Дата начала производства
   */
  @Column(name = "F_START_DATE")
  public Date getStartDate() {
    return startDate;
  }

  /**
   * @param startDate Дата начала производства
   */
  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  /**
   * @return Дата окончания производства
   */
  @Column(name = "F_END_DATE")
  public Date getEndDate() {
    return endDate;
  }

  /**
   * @param endDate Дата окончания производства
   */
  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  /**
   * @return Дата выдачи заключения
   */
  @Column(name = "F_CONCLUSION_DATE")
  public Date getConclusionDate() {
    return conclusionDate;
  }

  /**
   * @param conclusionDate Дата выдачи заключения
   */
  public void setConclusionDate(Date conclusionDate) {
    this.conclusionDate = conclusionDate;
  }

  /**
   * @return Род производства, ссылка на DictUnit
   */
  @Column(name = "F_EXPRT_GENUS", nullable = false)
  public String getGenusCode() {
    return genusCode;
  }

  /**
   * @param genusCode Род производства, ссылка на DictUnit
   */
  public void setGenusCode(String genusCode) {
    this.genusCode = genusCode;
  }

  /**
   * @return Ссылка на Crime
   */
  @ManyToOne
  @JoinColumn(name = "F_REF_FABULA", nullable = false,
    referencedColumnName = "SYS_ID")
  public Crime getCrime() {
    return crime;
  }

  /**
   * @param crime Ссылка на Crime
   */
  public void setCrime(Crime crime) {
    this.crime = crime;
  }

  /**
   * @return Текст из поля F_RESLT_TEXT1
   */
  @Column(name = "F_RESLT_TEXT1")
  public String getText1() {
    return text1;
  }

  /**
   * @param text1 Текст (калибр, регистрационный № или пр.)
   */
  public void setText1(String text1) {
    this.text1 = text1;
  }

  /**
   * @return код из поля F_RESLT_DIC1, например код калибра / типа изображения
   */
  @Column(name = "F_RESLT_DIC1")
  public String getCode1() {
    return code1;
  }

  /**
   * @param code1 код из поля F_RESLT_DIC1, например код калибра / типа изображения
   */
  public void setCode1(String code1) {
    this.code1 = code1;
  }

  /**
   * @return код из поля F_RESLT_DIC2, например код нарко / дальность стрельбы
   */
  @Column(name = "F_RESLT_DIC2")
  public String getCode2() {
    return code2;
  }

  /**
   * @param code2 код из поля F_RESLT_DIC2, например код нарко / дальность стрельбы
   */
  public void setCode2(String code2) {
    this.code2 = code2;
  }

  /**
   * @return Ссылка на запись в спецкартотеке
   */
  @Column(name = "F_REF_SPECIAL_PART")
  public String getSpecialId() {
    return specialId;
  }

  /**
   * @param specialId Ссылка на запись в спецкартотеке
   */
  public void setSpecialId(String specialId) {
    this.specialId = specialId;
  }

  /**
   * @return Код отдела или агента
   */
  @Column(name = "F_EKC_AREA", nullable = false)
  public String getDepartmentCode() {
    return departmentCode;
  }

  /**
   * @param departmentCode Код отдела или агента
   */
  public void setDepartmentCode(String departmentCode) {
    this.departmentCode = departmentCode;
  }

  /**
   * @return Текстовое поле (Нет полезной информации)
   */
  @Column(name = "F_RESLT_FLAG1")
  public String getFlag1() {
    return flag1;
  }

  /**
   * @param flag1 Текстовое поле (Нет полезной информации)
   */
  public void setFlag1(String flag1) {
    this.flag1 = flag1;
  }

  /**
   * @return Числовое поле (статус)
   */
  @Column(name = "F_RESLT_NUMBER1")
  public Integer getNum1() {
    return num1;
  }

  /**
   * @param num1 Числовое поле (статус)
   */
  public void setNum1(Integer num1) {
    this.num1 = num1;
  }

  /**
   * @return Числовое поле (наличие назначений во внешние службы)
   */
  @Column(name = "F_RESLT_NUMBER2")
  public Integer getNum2() {
    return num2;
  }

  /**
   * @param num2 Числовое поле (наличие назначений во внешние службы)
   */
  public void setNum2(Integer num2) {
    this.num2 = num2;
  }

  /**
   * @return Числовое поле (наличие назначений в другие отделы ЭКЦ)
   */
  @Column(name = "F_RESLT_NUMBER3")
  public Integer getNum3() {
    return num3;
  }

  /**
   * @param num3 Числовое поле (наличие назначений в другие отделы ЭКЦ)
   */
  public void setNum3(Integer num3) {
    this.num3 = num3;
  }

  /**
   * @return Текстовое поле 2 (Флаг НПВ)
   */
  @Column(name = "F_RESLT_TEXT2")
  public String getText2() {
    return text2;
  }

  /**
   * @param text2 Текстовое поле 2 (Флаг НПВ)
   */
  public void setText2(String text2) {
    this.text2 = text2;
  }

  /**
   * @return Текстовое поле 3 (Утилизация следов)
   */
  @Column(name = "F_RESLT_TEXT3")
  public String getText3() {
    return text3;
  }

  /**
   * @param text3 Текстовое поле 3 (Утилизация следов)
   */
  public void setText3(String text3) {
    this.text3 = text3;
  }

  /**
   * @return Числовое поле (код служебной информации из поля properties)
   */
  @Column(name = "F_RESLT_NUMBER4")
  public Integer getNum4() {
    return num4;
  }

  /**
   * @param num4 Числовое поле (код служебной информации)
   */
  public void setNum4(Integer num4) {
    this.num4 = num4;
  }

  /**
   * @return Код(и) Назначений ч/з |.
   * Например 97|98
   * ДИАГНОСТИЧЕСКИЕ 97
   * ИДЕНТИФИКАЦИОННЫЕ 98
   * СИТУАЦИОННЫЕ 99
   */
  @Column(name = "F_PROPERTIES")
  public String getProperties() {
    return properties;
  }

  /**
   * @param properties Код(и) Назначений ч/з |
   * @see #getProperties()
   */
  public void setProperties(String properties) {
    this.properties = properties;
  }

  /**
   * @return Назначенные исследования, поле F_DEST_TEXT
   */
  @Column(name = "F_DEST_TEXT")
  public String getDestText() {
    return destText;
  }
  
  /**
   * @param destText Назначенные исследования, поле F_DEST_TEXT
   */
  public void setDestText(String destText) {
    this.destText = destText;
  }

  /**
   * @return ФИО первоинициатора
   */
  @Column(name = "F_INIT_TEXT")
  public String getInitText() {
    return initText;
  }
  
  /**
   * @param initText ФИО первоинициатора
   */
  public void setInitText(String initText) {
    this.initText = initText;
  }
  
  /**
   * @return id группы ЭКЦ овощи-семена и пр.
   */
  @Column(name = "F_EKC_GROUP")
  public String getGroupCode() {
    return groupCode;
  }
  
  /**
   * @param groupCode id группы ЭКЦ овощи-семена и пр.
   */
  public void setGroupCode(String groupCode) {
    this.groupCode = groupCode;
  }
  
  /**
   * @return Примечание F_COMMENT
   */
  @Column(name = "F_COMMENT")
  public String getComment() {
    return comment;
  }
  
  /**
   * @param comment Примечание F_COMMENT
   */
  public void setComment(String comment) {
    this.comment = comment;
  }

  /**
   * @return Количество версий по ЭАД
   */
  @Column(name = "REV_COUNT")
  public Integer getRevCount() {
    return revCount;
  }

  /**
   * @param revCount Количество версий по ЭАД
   */
  public void setRevCount(Integer revCount) {
    this.revCount = revCount;
  }

  /**
   * @return Количество слияний по ЭАД
   */
  @Column(name = "UNI_COUNT")
  public Integer getUniCount() {
    return uniCount;
  }

  /**
   * @param uniCount Количество слияний по ЭАД
   */
  public void setUniCount(Integer uniCount) {
    this.uniCount = uniCount;
  }

  /**
   * @return Флаг НПВ из поля F_RESLT_TEXT2; "Y" если заключение содержит указание "по НПВ"
   */
  @Transient
  public Boolean getTrasolNPV() {
    // The flag is kept as text. The comparison ignores case, so "y" also counts, while null or any
    // other value reads as false.
    return "Y".equalsIgnoreCase(text2);
  }
  
  /**
   * @param npv Флаг НПВ из поля F_RESLT_TEXT2
   */
  public void setTrasolNPV(Boolean npv) {
    // Only "Y" or "N" is ever written, so once this is set the column is not null.
    text2 = (npv == true) ? "Y" : "N";
  }

  /**
   * @return Флаг неидентификации следа F_RESLT_TEXT3; "Y" если заключение содержит указание "след не идентифицирован"
   */
  @Transient
  public Boolean getTrasolNoTracks() {
    return "Y".equalsIgnoreCase(text3);
  }
  
  /**
   * @param noTracks Флаг F_RESLT_TEXT3
   */
  public void setTrasolNoTracks(Boolean noTracks) {
    // Only "Y" or "N" is ever written to text3.
    text3 = (noTracks == true) ? "Y" : "N";
  }

  /**
   * @return Флаг НеПолезнойИнформации из поля F_RESLT_FLAG1; "Y" если заключение содержит указание "Нет полезной информации на...."
   */
  @Transient
  public Boolean getNoUseful() {
    return "Y".equalsIgnoreCase(flag1);
  }
  
  /**
   * @param noUseful Флаг F_RESLT_FLAG1
   */
  public void setNoUseful(Boolean noUseful) {
    // Shares flag1 with setUseful, so the last call of either one decides the value.
    flag1 = (noUseful == true) ? "Y" : "N";
  }

  /**
   * @return Флаг Полезности наоборот F_RESLT_FLAG1
   */
  @Transient
  public Boolean getUseful() {
    // This is the inverse of getNoUseful, so a null flag1 reads as useful.
    return !getNoUseful();
  }
  
  /**
   * @param useful Флаг Полезности наоборот F_RESLT_FLAG1
   */
  public void setUseful(Boolean useful) {
    // The value is stored inverted: useful true writes "N".
    flag1 = (useful == true) ? "N" : "Y";
  }

  /**
   * @return текст рода производства, ссылка на Dictlnfo
   */
  @Transient
  public String getGenusText() {
    DictUnit du = getGenusDU();
    // Returns null when genusCode has no entry in ImprssmntExprt.
    if (du == null) return null;
    return du.getValue();
  }

  /**
   * @return рода производства, DictUnit из таблицы ImprssmntExprt
   */
  @Transient
  public DictUnit getGenusDU() {
    return DictionariesDAO.getValue("ImprssmntExprt", genusCode);
  }

  /**
   * @param du DictUnit из таблицы ImprssmntExprt
   */
  public void setGenusDU(DictUnit du) {
    // Only the unit code is stored; getGenusDU looks the unit up again on each call.
    this.genusCode = du.getUnitCode();
  }

  /**
   * @return текст типа производства, ссылка на Dictlnfo
   */
  @Transient
  public String getTypeText() {
    return DictionariesDAO.getValue("Type-explore", typeCode).getValue();
  }

  /**
   * @return текст статуса производства
   */
  @Transient
  public String getStatusText() {
    // The most advanced date decides, whatever the others hold. A conclusion date alone gives
    // "Выдано заключение" even when startDate is null.
    if (conclusionDate != null) return "Выдано заключение";
    if (endDate != null) return "Завершено";
    if (startDate != null) return "Начато";
    return "Поступило";
  }
  
  /**
   * @return текст ф.и.о/кем направлен
   */
  @Transient
  public String getInitorText() {
    // Builds "initiator (recipient) initText". For example, initiator "A", recipient "B" and
    // initText "C" give "A (B) C". Parts with an empty code, or no dictionary entry, are left out.
    // The result can then start with a space, and is "" when nothing is found.
    String ret = "";
    boolean isOP = false;
    DictUnit du;
    if (initorCode != null && initorCode.length() > 0) {
      du = DictionariesDAO.getValue("Initiators", initorCode);
      if (du != null) {
        ret = du.getValue();
        // The area suffix is added only when the initiator's dictionary unit code is "98".
        isOP = "98".equals(du.getUnitCode());
      }
    }
    if (recipientCode != null && recipientCode.length() > 0) {
      du = DictionariesDAO.getValue("AdvInitiators", recipientCode);
      if (du != null) {
        ret += " ("+du.getValue()+")";
        if (isOP) {
          // Area is looked up by the recipient unit's alter code, not by recipientCode. The result
          // is followed by the text " р-н".
          du = DictionariesDAO.getValue("Area", du.getAlterCode());
          ret += " "+du.getValue()+" р-н";
        }
      }
    }
    if (initText != null && initText.length() > 0) {
      ret += " "+initText;
    }
    return ret;
  }
  
  /**
   * @return текстовое представление назначения
   */
  @Transient
  public String getPropertyText() {
    String ret = "", txt;
    if (properties == null) return ret;
    // The bar is swapped for '#' before splitting because split takes a regular expression, where
    // a bare "|" matches the empty string and would cut the text into single characters. A '#'
    // already in the data also acts as a separator. For example, "97|98" gives ["97", "98"].
    String[] items = properties.replace('|', '#').split("#");
    for (String item : items) {
      txt = ""; 
      // A dictionary entry in ExpertsProperties wins over the fixed names for 97, 98 and 99. Items
      // found in neither place are skipped. The rest are joined with ", ", so "97|98" with no
      // dictionary entries gives "диагностическая, идентификационная".
      DictUnit du = DictionariesDAO.getValue("ExpertsProperties", item);
      if (du != null) txt = du.getValue();
      else if ("97".equals(item)) txt = "диагностическая";
      else if ("98".equals(item)) txt = "идентификационная";
      else if ("99".equals(item)) txt = "ситуационная";
      if (txt.length() > 0) {
        if (ret.length() > 0) ret += ", ";
        ret += txt;
      }
    }
    return ret;
  }
  
  /**
   * @return краткое текстовое представление назначения, для фильтрации
   */
  @Transient
  public String getPropertyLight() {
    if (properties == null) return "";
    // Only the first item that is 97, 98 or 99 counts, in the order stored. So "98|97" gives
    // "идентификация". Unlike getPropertyText, the dictionary is not consulted here.
    String[] items = properties.replace('|', '#').split("#");
    for (String item : items) {
      if ("97".equals(item)) return "диагностика";
      if ("98".equals(item)) return "идентификация";
      if ("99".equals(item)) return "ситуационная";
    }
    return "";
  }

  /**
   * @return текстовое представление отдела/агента/группы
   */
  @Transient
  public String getDepartText() {
    String ret = "";
    if (departmentCode != null) {
      // Each part gets a leading space and a trailing period, for example " Region. Group.". The
      // group part is added only when EKC-Groups has the code.
      ret += " "+DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue()+".";
    }
    if (groupCode != null) {
      DictUnit gr = DictionariesDAO.getValue("EKC-Groups", groupCode);
      if (gr != null) ret += " "+gr.getValue()+".";
    }
    return ret;
  }
  
  /**
   * @return поле Калибр из DictInfo
   */
  @Transient
  public DictUnit getDic1DU() {
    // code1 is one column read through several dictionaries. Which one applies depends on
    // genusCode. Every code1 setter writes the same column, and a null unit clears it.
    return DictionariesDAO.getValue("ImprssmntExhibit", code1);
  }
  
  /**
   * @param du DictUnit, сохраняемый в поле code1
   */
  public void setDic1DU(DictUnit du) {
    if (du != null) code1 = du.getUnitCode();
    else code1 = null;
  }
  
  /**
   * @return поле code1 - тип фотоизображения, из DictInfo IdentResumes
   */
  @Transient
  public DictUnit getPhotoDU() {
    return DictionariesDAO.getValue("IdentResumes", code1);
  }
  
  /**
   * @param du DictUnit, сохраняемый в поле code1
   */
  public void setPhotoDU(DictUnit du) {
    if (du != null) code1 = du.getUnitCode();
    else code1 = null;
  }
  
  /**
   * @return поле code1 - тип следа, из DictInfo PhotoTechResume
   */
  @Transient
  public DictUnit getPhototechDU() {
    return DictionariesDAO.getValue("PhotoTechResume", code1);
  }
  
  /**
   * @param du DictUnit, сохраняемый в поле code1
   */
  public void setPhototechDU(DictUnit du) {
    if (du != null) code1 = du.getUnitCode();
    else code1 = null;
  }

  /**
   * @return поле code1 - тип материального объекта, из DictInfo EconomicResume
   */
  @Transient
  public DictUnit getEconomicDU() {
    return DictionariesDAO.getValue("EconomicResume", code1);
  }
  
  /**
   * @param du DictUnit, сохраняемый в поле code1
   */
  public void setEconomicDU(DictUnit du) {
    if (du != null) code1 = du.getUnitCode();
    else code1 = null;
  }

  /**
   * @return поле code2 из DictInfo ResumeDTP
   */
  @Transient
  public DictUnit getDic2DTP() {
    // code2 is likewise shared by the ResumeDTP, VidFireArms, ResumeBullets and ResumeSleeves
    // views. A null unit clears it.
    return DictionariesDAO.getValue("ResumeDTP", code2);
  }
  
  /**
   * @param du DictUnit, сохраняемый в поле code2
   */
  public void setDic2DTP(DictUnit du) {
    if (du != null) code2 = du.getUnitCode();
    else code2 = null;
  }
  
  /**
   * @return поле Вид оружия из DictInfo
   */
  @Transient
  public DictUnit getDic2fireArm() {
    return DictionariesDAO.getValue("VidFireArms", code2);
  }

  /**
   * @param du DictUnit, сохраняемый в поле code2
   */
  public void setDic2fireArm(DictUnit du) {
    if (du != null) code2 = du.getUnitCode();
    else code2 = null;
  }

  /**
   * @return поле Вид пули из DictInfo
   */
  @Transient
  public DictUnit getDic2bullets() {
    return DictionariesDAO.getValue("ResumeBullets", code2);
  }
  
  /**
   * @param du DictUnit сохраняемый в поле code2
   */
  public void setDic2bullets(DictUnit du) {
    if (du != null) code2 = du.getUnitCode();
    else code2 = null;
  }

  /**
   * @return поле Вид гильзы из DictInfo
   */
  @Transient
  public DictUnit getDic2sleeves() {
    return DictionariesDAO.getValue("ResumeSleeves", code2);
  }

  /**
   * @param du DictUnit, сохраняемый в поле code2
   */
  public void setDic2sleeves(DictUnit du) {
    if (du != null) code2 = du.getUnitCode();
    else code2 = null;
  }
  
  /**
   * @return текстовое представление типа объекта (калибр, вид оружия и пр.)
   */
  @Transient
  public String getSpecialTypeText() {
    DictUnit tmp;
    // Dictionary-backed genera fall through to "" when code1 has no entry. Fixed-text genera
    // ignore code1. Any other genus, including null, gives "".
    if ("01".equals(genusCode) ||
        "03".equals(genusCode) ||
        "15".equals(genusCode) ||
        "20".equals(genusCode) ) {
      tmp = DictionariesDAO.getValue("ImprssmntExhibit", code1);
      if (tmp != null) return tmp.getValue();
    }
    else if ("02".equals(genusCode)) {
      tmp = DictionariesDAO.getValue("VidBalistic", code1);
      if (tmp != null) return tmp.getValue();
    }
    else if ("19".equals(genusCode)) {
      tmp = DictionariesDAO.getValue("KEMVI_Types", code1);
      if (tmp != null){
    	String line = tmp.getValue();
    	// Keeps only the text before the first space. For example, "ABC def" gives "ABC". A value
    	// with no space, or one starting with a space, is returned whole.
    	int k = line.indexOf(" ");
    	if(k>0)line = line.substring(0, k);
        return line;
      }
    }
    else if ("16".equals(genusCode)) {
      tmp = DictionariesDAO.getValue("Vid_trasolog", code1);
      if (tmp != null) return tmp.getValue();
    }
    else if ("04".equals(genusCode)) {
      return "объекты растительного происхождения";
    }
    else if ("08".equals(genusCode)) {
      return "драгоценные камни";
    }
    else if ("09".equals(genusCode)) {
      return "следы рук";
    }
    else if ("12".equals(genusCode)) {
      return "фотографии";
    }
    else if ("13".equals(genusCode)) {
      return "почва";
    }
    else if ("14".equals(genusCode)) {
      return "документы с рукописными записями";
    }
    else if ("21".equals(genusCode)) {
      return "холодное оружие";
    }
    else return "";
    return "";
  }

  /**
   * @return the hasRevelations
   */
  @Transient
  public Boolean getHasRevelations() {
    // When SizesDAO.isRevelationsNewMethod() is true, the flag comes from the stored revCount,
    // which defaults to 0. Otherwise it is the transient hasRevelations value, which whoever loads
    // the entity must fill.
    if (SizesDAO.isRevelationsNewMethod()) {
      if (revCount > 0) return true;
      else return false;
    }
    return hasRevelations;
  }

  /**
   * @param hasRevelations the hasRevelations to set
   */
  public void setHasRevelations(Boolean hasRevelations) {
    this.hasRevelations = hasRevelations;
  }
  
  /**
   * @return CSS класс для отображения точек в списке
   */
  @Transient
  public String getRevClass() {
    if (SizesDAO.isRevelationsNewMethod()) {
      return (revCount > 0) ? "has-revelation-dot" : "";
    }
    // In the old mode hasRevelations is unboxed, so it must have been set before this is called.
    return (hasRevelations) ? "has-revelation-dot" : "";
  }
  
  /**
   * @return the hasUnions
   */
  @Transient
  public Boolean getHasUnions() {
    // Same switch as getHasRevelations, but based on uniCount and hasUnions.
    if (SizesDAO.isRevelationsNewMethod()) {
      if (uniCount > 0) return true;
      else return false;
    }
    return hasUnions;
  }

  /**
   * @param hasUnions the hasUnions to set
   */
  public void setHasUnions(Boolean hasUnions) {
    this.hasUnions = hasUnions;
  }
  
  /**
   * @return CSS класс для отображения точек в списке
   */
  @Transient
  public String getUniClass() {
    if (SizesDAO.isRevelationsNewMethod()) {
      return (uniCount > 0) ? "has-union-dot" : "";
    }
    // In the old mode hasUnions is unboxed, so it must have been set before this is called.
    return (hasUnions) ? "has-union-dot" : "";
  }

  /**
   * @return the hasPlusResults
   */
  @Transient
  public Boolean getHasPlusResults() {
    return hasPlusResults;
  }

  /**
   * @param hasPlusResults the hasPlusResults to set
   */
  public void setHasPlusResults(Boolean hasPlusResults) {
    this.hasPlusResults = hasPlusResults;
  }
  
  /**
   * @return CSS класс для отображения точек в списке
   */
  @Transient
  public String getPrClass() {
    // hasPlusResults has no column and is unboxed here, so it must be set before rendering.
    return (hasPlusResults) ? "has-plus-dot" : "";
  }
  
  /**
   * @return длина + номер, для правильной сортировки
   */
  @Transient
  public String getNumberSort() {
    // The key is the length padded to two digits, then the number, so shorter numbers sort before
    // longer ones in plain string order. For example, "9" becomes "019" and "10" becomes "0210".
    // The order holds while number is under 100 characters. Number must not be null.
    String l = number.length()+"";
    if (l.length() == 1) l = "0"+l;
    return l + number;
  }
  
  /**
   * @return Дата для сортировки
   */
  @Transient
  public String getDateSort() {
    // This is a string sort key. Its ordering follows the pattern of DictionariesDAO.DBF_FORMAT.
    return DictionariesDAO.DBF_FORMAT.format(arrivalDate);
  }

  /**
   * @return Библиотечные номера пакетов из дел
   */
  @Transient
  public String getNumFromEvids() {
    return numFromEvids;
  }

  /**
   * @param numFromEvids Библиотечные номера пакетов из дел
   */
  public void setNumFromEvids(String numFromEvids) {
    this.numFromEvids = numFromEvids;
  }

  /**
   * @return Ф.И.О. экспертов
   */
  @Transient
  public String getExpertsText() {
    return expertsText;
  }

  /**
   * @param expertsText Ф.И.О. экспертов
   */
  public void setExpertsText(String expertsText) {
    this.expertsText = expertsText;
  }

  /**
   * @return Номер (пакета, дела, КУСП) - для журнала приемки
   */
  @Transient
  public String getNumText() {
    // Priority order: library package numbers, then the case number, then the KUSP number prefixed
    // by getOmText() and " / ". Whitespace-only values count as empty. A crime with id "empty
    // fabula" contributes nothing, so the result is "".
    if (numFromEvids != null && numFromEvids.trim().length() > 0) {
      return numFromEvids;
    }
    else if ( ! "empty fabula".equals(crime.getId())) {
      if (crime.getNumDela() != null && crime.getNumDela().trim().length() > 0) {
        return crime.getNumDela();
      }
      else if (crime.getKusp() != null && crime.getKusp().trim().length() > 0) {
        return crime.getOmText() + " / " + crime.getKusp();
      }
    }
    return "";
  }

  /**
   * @return Вид нарко
   */
  @Transient
  public String getNarcoText() {
    return narcoText;
  }

  /**
   * @param narcoText Вид нарко
   */
  public void setNarcoText(String narcoText) {
    this.narcoText = narcoText;
  }
  
  /**
   * @return Вид нарко и текст заключения по коду code2
   */
  @Transient
  public String getResumesText() {
    String line = "";
    // Narco text comes first. For genus 19 the resume is appended with no separator. For genus 04,
    // 08, 13 and 20 a single space is added when the line is not empty.
    if (getNarcoText() != null) {
      line = getNarcoText();
    }
    // For genus 19, code1 chooses which KEMVI dictionary resolves code2. Any code1 not listed adds
    // nothing.
    if ("19".equals(genusCode)) {
      if ("01".equals(code1)) {
        DictUnit identRe = DictionariesDAO.getValue("KEMVI_NarcoticResume", code2);
        if (identRe != null) {
          line += identRe.getValue();
        }
      } 
      else if ("02".equals(code1)) {
        DictUnit identRe = DictionariesDAO.getValue("KEMVI_VoloknResume", code2);
        if (identRe != null) {
          line += identRe.getValue();
        }
      }
      else if ("03".equals(code1) || "04".equals(code1) || "05".equals(code1) || "08".equals(code1) 
              || "09".equals(code1) || "11".equals(code1) || "13".equals(code1)) {
        DictUnit identRe = DictionariesDAO.getValue("KEMVI_NeftResume", code2);
        if (identRe != null) {
          line += identRe.getValue();
        }
      }
      else if ("06".equals(code1)) {
        DictUnit identRe = DictionariesDAO.getValue("KEMVI_DocResume", code2);
        if (identRe != null) {
          line += identRe.getValue();
        }
      } 
      else if ("07".equals(code1)) {
        DictUnit identRe = DictionariesDAO.getValue("KEMVI_FireResume", code2);
        if (identRe != null) {
          line += identRe.getValue();
        }
      }       
      else if ("10".equals(code1)) {
        DictUnit identRe = DictionariesDAO.getValue("KEMVI_Label", code2);
        if (identRe != null) {
          line += identRe.getValue();
        }
      }
    }
    else if ("04".equals(genusCode) || "08".equals(genusCode) || "13".equals(genusCode) || "20".equals(genusCode)) {
      DictUnit identRe = DictionariesDAO.getValue("KEMVI_NeftResume", code2);
      if (identRe != null) {
        if(line.length() > 0) {
          line += " ";
        }
        line += identRe.getValue();
      }
    }
    return line;
  }

  /**
   * @return the departmentText
   */
  @Transient
  public String getDepartmentText() {
    // Returns null when Regions-EKC has no entry for departmentCode.
    DictUnit du = DictionariesDAO.getValue("Regions-EKC", departmentCode);
    if (du == null) return null;
    return du.getValue();
  }

}
