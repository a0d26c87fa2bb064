/*
 * Maps one T_SYS_FABULA row through annotated getters, so each derived getter is marked @Transient
 * to keep it out of the mapping. Stored values are mostly dictionary codes; the DU getters resolve
 * them through DictionariesDAO.getValue with a dictionary name, and the text getters turn the
 * result into display strings. The ukNum column packs up to three '|'-separated parts, which the
 * UKodexNum accessors split, replace and rejoin through packKodexNum. Switch, sort-key and style
 * getters give list views flags, comparable strings and CSS.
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

/**
 * Persistent class as Record
 */
@Entity
@Table(name = "T_SYS_FABULA")
public class Crime
extends AbstractBean
{ 
	private String							departmentCode; 		//	F_REG_AREA 		дежурная часть
	private Date							regDate; 				//	F_REG_DATE 		реально регистрация
	private Date							crimeDate; 				//	F_DATE 			дата совершения
	private String							numDela; 				//	F_N_DELA номер дела во внутреннем учете
	private String							om; 					//	F_OM 			ОМ
	private String							kusp; 					//	F_KUSP			КУСП
	private String							crimeCode; 				//	F_MAIN_VID_PREST тип преступления
	private String							crimeSubCode;			// F_VID_PREST тип преступления подробнее
	private Address							address; 				// F_ADDR
	private String							kategory;				// F_KAT_DELA 		категория 
	private Date							kuspDate; 				//	F_KUSP_DATE 	дата возбуждения УД
	private String							addressExtCode; 		//	F_ADDR_EXT 		местность посл
	private String							comment; 				//	F_COMMENTS 		комментарий
	private String							oldKey;					// F_OLDKEY - старый GUID этой хроники
	private Long							duplicateNum;			// F_NUM_DUPL_PLACE_DATE - если есть несколько такой же на том же месте

	private String 							addressExtText;			// F_ADDR_EXT_TEXT - текстовое поясенение для адреса

	private String							ukNum;					// F_UK_NUMBER - состояние (номер) УК (значения 0|1|2)
	private String							sposobCode;				// F_SPOSOB - способ взлома
	private Boolean							hasRevelations;			// есть выявления (устар.)
	private Boolean							hasUnions;	// есть привязанные преступлений (устар.)

	/**
	 * Not persisted. getExps, getIsss and getIks read indexes 0, 1 and 2, so it must be set to an
	 * array of at least three values before they are called.
	 */
	private long[]							teams;
	
	/**
	 * Both flag columns are declared nullable = false, so a new record starts at "N" and can be
	 * saved without setting them.
	 */
	private String							isAnother				= "N"; // F_IS_ANOTHER - Y - не ЕКЦ
	private String							isMaxControl			= "N"; // F_IS_MAX_CONTROL - Y - на ЕКЦ
	/**
	 * The count getters unbox these when SizesDAO.isRevelationsNewMethod() is true, so they must
	 * not be set to null.
	 */
	private Integer							revCount				= 0; // REV_COUNT - количество привязанных выявлений
	private Integer							uniCount				= 0; // UNI_COUNT - количество связанных преступлений
	
	private Date							ugdDate;				// F_UGD_DATE
	
	public Crime() {}
	
	/**
	 * ОУВД
	 */
	@Column(name = "F_REG_AREA", nullable = false)
	public String getDepartmentCode() 		{ return departmentCode; }
	public void setDepartmentCode(String code) { this.departmentCode = code; }
	
	/**
	 * F_REG_DATE 	- дата фактической регистрации
	 */
	@Column(name = "F_REG_DATE")
	public Date getRegDate() { return regDate; }
	public void setRegDate(Date date) { regDate = date; }
	
	/**
	 * F_DATE
	 */
	@Column(name = "F_DATE")
	public Date getCrimeDate() { return crimeDate; }
	public void setCrimeDate(Date crimeDate) { this.crimeDate = crimeDate; }
	
	/**
	 * F_N_DELA номер дела во внутреннем учете
	 */
	@Column(name = "F_N_DELA")
	public String getNumDela() { return numDela; }
	public void setNumDela(String numDela) { this.numDela = numDela; }
	
	/**
	 * F_OM	ОМ
	 */
	@Column(name = "F_OM")
	public String getOm() { return om; }
	public void setOm(String om) { this.om = om; }
	
	/**
	 * F_KUSP КУСП
	 */
	@Column(name = "F_KUSP")
	public String getKusp() { return kusp; }
	public void setKusp(String kusp) { this.kusp = kusp; }
	
	/**
	 * F_MAIN_VID_PREST
	 */
	@Column(name = "F_MAIN_VID_PREST")
	public String getCrimeCode() { return crimeCode; }
	public void setCrimeCode(String crimeCode) { this.crimeCode = crimeCode; }
	
	/**
	 * F_VID_PREST уточнение преступления
	 */
	@Column(name = "F_VID_PREST")
	public String getCrimeSubCode() { return crimeSubCode; }
	public void setCrimeSubCode(String crimeSubCode) { this.crimeSubCode = crimeSubCode; }
	
	/**
	 * F_ADDR
	 */
	@ManyToOne
	@JoinColumn(name = "F_ADDR", nullable = false, referencedColumnName = "SYS_ID")
	public Address getAddress() { return address; }
	public void setAddress(Address address) { this.address = address; }
	
	/**
	 * F_KAT_DELA - категория 
	 */
	@Column(name = "F_KAT_DELA")
	public String getKategory() { return kategory; }
	public void setKategory(String kategory) { this.kategory = kategory; }
		
	/**
	 * F_KUSP_DATE дата возбуждения УД
	 */
	@Column(name = "F_KUSP_DATE")
	public Date getKuspDate() { return kuspDate; }
	public void setKuspDate(Date kuspDate) { this.kuspDate = kuspDate; }
	
	/**
	 * F_ADDR_EXT местность посл
	 */
	@Column(name = "F_ADDR_EXT")
	public String getAddressExtCode() { return addressExtCode; }
	public void setAddressExtCode(String addressExtCode) { this.addressExtCode = addressExtCode; }
	
	/**
	 * F_COMMENTS комментарий
	 */
	@Column(name = "F_COMMENTS")
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	
	/**
	 * F_OLDKEY - старый GUID этой хроники
	 */
	@Column(name = "F_OLDKEY")
	public String getOldKey() { return oldKey; }
	public void setOldKey(String oldKey) { this.oldKey = oldKey; }
	
	/**
	 * F_NUM_DUPL_PLACE_DATE - если есть несколько такой же на том же месте
	 */
	@Column(name = "F_NUM_DUPL_PLACE_DATE")
	public Long getDuplicateNum() { return duplicateNum; }
	public void setDuplicateNum(Long dupNum) { this.duplicateNum = dupNum; }
	
	/**
	 * F_ADDR_EXT_TEXT - текстовое поясенение для адреса
	 */
	@Column(name = "F_ADDR_EXT_TEXT")
	public String getAddressExtText() { return addressExtText; }
	public void setAddressExtText(String val) { this.addressExtText = val; }
	
	/**
	 * F_UK_NUMBER - состояние (номер) УК (значения 0|1|2)
	 */
	@Column(name = "F_UK_NUMBER")
	public String getUkNum() { return ukNum; }
	public void setUkNum(String val) { this.ukNum = val; }
	
	/**
	 * F_SPOSOB - способ взлома
	 */
	@Column(name = "F_SPOSOB")
	public String getSposobCode() { return sposobCode; }
	public void setSposobCode(String code) { this.sposobCode = code; }

	/**
	 * F_IS_ANOTHER - Y - не ЕКЦ
	 */
	@Column(name = "F_IS_ANOTHER", nullable = false)
	public String getIsAnother() { return isAnother; }
	public void setIsAnother(String isAnother) { this.isAnother = isAnother; }
	
	/**
	 * F_IS_MAX_CONTROL - Y - на ЕКЦ
	 */
	@Column(name = "F_IS_MAX_CONTROL", nullable = false)
	public String getIsMaxControl() { return isMaxControl; }
	public void setIsMaxControl(String isMaxControl) { this.isMaxControl = isMaxControl; }
	
	/**
	 * REV_COUNT - количество привязанных выявлений
	 */
	@Column(name = "REV_COUNT")
	public Integer getRevCount() { return revCount; }
	public void setRevCount(Integer revCount) { this.revCount = revCount; }
	
	/**
	 * UNI_COUNT - количество связанных преступлений
	 */
	@Column(name = "UNI_COUNT")
	public Integer getUniCount() { return uniCount; }
	public void setUniCount(Integer uniCount) { this.uniCount = uniCount; }
	
	/**
	 * F_UGD_DATE - дата возбуждения УГД
	 */
	@Column(name = "F_UGD_DATE")
	public Date getUgdDate() { return ugdDate; }
	public void setUgdDate(Date ugdDate) { this.ugdDate = ugdDate; }

	/**
	 * имя  преступления
	 */
	@Transient
	public String getCrimeName()
	{
		DictUnit du = getCrimeNameDU();
		if (du == null)
			return null;
		return du.getValue();
	}
	
	/**
	 * DictUnit преступления
	 */
	@Transient
	public DictUnit getCrimeNameDU()
	{
		// Every call goes through DictionariesDAO with the current crimeCode; null is returned as
		// "no name" by getCrimeName.
		return DictionariesDAO.getValue("Incident", crimeCode);
	}
	
	public void setCrimeNameDU(DictUnit du)
	{
		// A null unit clears the code, so the crime-name lookups then return null.
		if (du != null)
			crimeCode = du.getUnitCode();
		else
			crimeCode = null;
	}
	
	/**
	 * имя уточнения преступления
	 */
	@Transient
 	public String getCrimeNameDetails()
	{
		DictUnit du = getCrimeNameDetailDU();
		if (du == null)
			return null;
		return du.getValue();
	}
	
	@Transient
	public DictUnit getCrimeNameDetailDU()
	{
		return DictionariesDAO.getValue("PrecisedIncident", crimeSubCode);
	}
	
	public void setCrimeNameDetailDU(DictUnit du)
	{
		if (du != null)
			crimeSubCode = du.getUnitCode();
		else
			crimeSubCode = null;
	}
	
	/**
	 *  КУСП, ОМ-(имя)
	 */
	@Transient
	public String getKuspOm()
	{
		// A null kusp counts as empty. With kusp "123" and OM text "X" the result is "123 / X";
		// with both empty it is just " / ", which the check below turns into "".
		String res = kusp;
		if (res == null) res = "";
		res += " / " + getOmText();
		if (" / ".equals(res))
			return "";
		return res;
	}
	
	/**
	 *  номер УД  и КУСП, ОМ-(имя)
	 */
	@Transient
	public String getUgdKusp()
	{
		// With numDela "45" and getKuspOm "123 / X" the result is "45, КУСП = 123 / X"; without
		// numDela it is "КУСП = 123 / X", and an empty KUSP part leaves only numDela or "".
		String res = "";
		if (numDela != null) res = numDela;
		String k = getKuspOm();
		if (k.length() > 0)
		{
			if (res.length() > 0) res += ", ";
			res += "КУСП = ";
			res += k;
		}
		return res;
	}
	
	/**
	 *  категория преступления
	 */
	@Transient
	public String getCategText()
	{
		DictUnit du = getCategDU();
		if (du == null)
			return null;
		return du.getValue();
	}
	
	/**
	 * DictUnit категории преступления
	 */
	@Transient
	public DictUnit getCategDU()
	{
		return DictionariesDAO.getValue("Categories", kategory);
	}

	public void setCategDU(DictUnit du)
	{
		// Unlike setCrimeNameDU there is no null check here, so callers pass a non-null unit.
		kategory = du.getUnitCode();
	}
	
	@Transient
	public String getDepartmentText()
	{
		DictUnit du = DictionariesDAO.getValue("Regions-EKC", departmentCode);
		if (du == null)
			return null;
		return du.getValue();
	}

	@Transient
	public String getExtAddressText()
	{
		// The dictionary value and the free text are joined with "; ", for example "A" and "B"
		// give "A; B"; either part may be missing, and both missing give "".
		String res = "";
		DictUnit du = getExtAddressDU();
		if (du != null)
			res = du.getValue();
		if (addressExtText != null && addressExtText.length() > 0)
		{
			if (res.length() > 0) res += "; ";
			res += addressExtText;
		}
		return res;
	}
	
	@Transient
	public DictUnit getExtAddressDU()
	{
		return DictionariesDAO.getValue("Details", addressExtCode);
	}
	
	public void setExtAddressDU(DictUnit du)
	{
		// Takes the code with no null check, as setCategDU does.
		addressExtCode = du.getUnitCode();
	}
	
	@Transient
	public String getSposobText()
	{
		String res = "";
		DictUnit du = getSposobDU();
		if (du != null)
			res = du.getValue();
		return res;
	}

	@Transient
	public DictUnit getSposobDU()
	{
		return DictionariesDAO.getValue("Enter_methods", sposobCode);
	}
	
	public void setSposobDU(DictUnit du)
	{
		sposobCode = du.getUnitCode();
	}

	@Transient
	public String getOmText()
	{
		String res = "";
		DictUnit du = getOpDU();
		if (du != null)
			res = du.getValue();
		return res;
	}
	
	@Transient
	public DictUnit getOpDU()
	{
		return DictionariesDAO.getValue("OM", om);
	}
	
	public void setOpDU(DictUnit du)
	{
		if (du != null)
			om = du.getUnitCode();
		else
			om = null;
	}

	/**
	 * есть выявления: по REV_COUNT (количество привязанных выявлений)
	 * либо по устаревшему флагу
	 */
	@Transient
	public Boolean getHasRevelations()
	{
		// SizesDAO chooses the source: the new method reads revCount, the old one returns the
		// stored flag, which may be null.
		if (SizesDAO.isRevelationsNewMethod())
		{
			if (revCount > 0)
				return true;
			return false;
		} else
			return hasRevelations;
	}

	public void setHasRevelations(Boolean hasRevelations)
	{
		this.hasRevelations = hasRevelations;
	}

	@Transient
	public String getRevClass()
	{
		// Returns the CSS class used to mark rows; the old path unboxes hasRevelations, so it
		// needs a non-null flag.
		if (SizesDAO.isRevelationsNewMethod())
			return revCount > 0 ? "has-revelation-dot" : "";
		else
			return hasRevelations ? "has-revelation-dot" : "";
	}

	/**
	 * есть связанные преступления: по UNI_COUNT (количество связанных преступлений)
	 * либо по устаревшему флагу
	 */
	@Transient
	public Boolean getHasUnions()
	{
		// Same switch as getHasRevelations, reading uniCount or the stored hasUnions flag.
		if (SizesDAO.isRevelationsNewMethod())
		{
			if (uniCount > 0)
				return true;
			return false;
		} else
			return hasUnions;
	}

	public void setHasUnions(Boolean hasUnions)
	{
		this.hasUnions = hasUnions;
	}

	@Transient
	public String getUniClass()
	{
		if (SizesDAO.isRevelationsNewMethod())
			return uniCount > 0 ? "has-crime-union-dot" : "";
		else
			return hasUnions ? "has-crime-union-dot" : "";
	}

	@Transient
	public String getCrimeDateSort()
	{
		// Dates are rendered with DictionariesDAO.DBF_FORMAT so rows can be ordered by this
		// string; a missing date gives "".
		if (crimeDate == null)
			return "";
		return DictionariesDAO.DBF_FORMAT.format(crimeDate);
	}
	
	
	@Transient
	public String getNumDelaSort()
	{
		// Prefixing the length makes shorter numbers sort first as strings: "9" becomes "19" and
		// "10" becomes "210", and "19" < "210".
		String nd = numDela != null ? numDela : "";
		return (nd.length() + nd);
	}
	
	@Transient
	public String getOmSort()
	{
		String nd = om != null ? om : "";
		return (nd.length() + nd);
	}
	
	@Transient
	public String getKuspSort()
	{
		String nd = kusp != null ? kusp : "";
		return (nd.length() + nd);
	}

	@Transient
	public String getRegDateSort()
	{
		if (regDate == null)
			return "";
		return DictionariesDAO.DBF_FORMAT.format(regDate);
	}
	
	@Transient
	public long[] getTeams()
	{
		return teams;
	}
	
	public void setTeams(long[] teams)
	{
		this.teams = teams;
	}
	
	@Transient
	public String getExps()
	{
		// Numbers are returned as strings; this throws if teams is null or shorter than needed.
		return ""+teams[0];
	}
	
	@Transient
	public String getIsss()
	{
		return ""+teams[1];
	}
	
	@Transient
	public String getIks()
	{
		return ""+teams[2];
	}
	
	@Transient
	public String getUKodexNum_0()
	{
		// Blank or null ukNum means no parts. Separators are swapped for '#' before split because
		// split takes a regex and '|' is a regex operator there.
		if (ukNum == null || ukNum.trim().length() == 0)
			return "";
		// split drops trailing empty parts and keeps leading ones: "158||" gives ["158"], "|2"
		// gives ["", "2"], and "||" gives an empty array.
		String[] items = ukNum.replace('|', '#').split("#");
		if (items.length <= 0)
			return "";
		else
			return items[0];
	}
	
	public void setUKodexNum_0(String u0)
	{
		// An empty value becomes u0 alone; otherwise only part 0 is replaced, so "158|2" with u0
		// "159" becomes "159|2".
		if (ukNum == null || ukNum.trim().length() == 0)
			ukNum = u0;
		else
		{
			String[] items = ukNum.replace('|', '#').split("#");
			if (items.length <= 0)
				ukNum = u0;
			else
			{
				items[0] = u0;
				packKodexNum(items);
			}
		}
	}
	
	@Transient
	public String getUKodexNum_1()
	{
		if (ukNum == null || ukNum.trim().length() == 0)
			return "";
		String[] items = ukNum.replace('|', '#').split("#");
		if (items.length <= 1)
			return "";
		else
			return items[1];
	}
	
	public void setUKodexNum_1(String u1)
	{
		// Earlier parts are kept as empty slots: a blank value becomes "|u1", and "158" with u1
		// "2" becomes "158|2".
		if (ukNum == null || ukNum.trim().length() == 0)
			ukNum = "|" + u1;
		else
		{
			String[] items = ukNum.replace('|', '#').split("#");
			if (items.length <= 1)
			{
				if (items.length <= 0)
					ukNum = "|" + u1;
				else
				{
					String[] tmp = { items[0], u1 };
					packKodexNum(tmp);
				}
			}
			else
			{
				items[1] = u1;
				packKodexNum(items);
			}
		}
	}
	
	@Transient
	public String getUKodexNum_2()
	{
		if (ukNum == null || ukNum.trim().length() == 0)
			return "";
		String[] items = ukNum.replace('|', '#').split("#");
		if (items.length <= 2)
			return "";
		else
			return items[2];
	}
	
	public void setUKodexNum_2(String u2)
	{
		// Missing parts are padded with empty strings: blank gives "||u2", "158" gives "158||u2",
		// and "158|2" gives "158|2|u2".
		if (ukNum == null || ukNum.trim().length() == 0)
			ukNum = "||" + u2;
		else
		{
			String[] items = ukNum.replace('|', '#').split("#");
			if (items.length <= 2)
			{
				if (items.length <= 0)
					ukNum = "||" + u2;
				else if (items.length <= 1)
				{
					String[] tmp = { items[0], "", u2 };
					packKodexNum(tmp);
				}
				else
				{
					String[] tmp = { items[0], items[1], u2 };
					packKodexNum(tmp);
				}
			}
			else
			{
				items[2] = u2;
				packKodexNum(items);
			}
		}
	}
	
	private void packKodexNum(String[] items)
	{
		// Joins all parts with '|', for example ["158", "2", "a"] gives "158|2|a"; the array needs
		// at least one element.
		ukNum = items[0];
		for (int i = 1; i < items.length; i++)
		{
			ukNum += "|";
			ukNum += items[i];
		}
	}
	
	@Transient
	public String getUKodexNumText()
	{
		if (ukNum == null || ukNum.trim().length() == 0)
			return "";
		// Builds the readable form part by part, stopping at the last part present: "158|2|a"
		// gives "158 ч. 2 п. a", and "158" gives "158".
		String[] items = ukNum.replace('|', '#').split("#");
		if (items.length <= 0)
			return "";
		else
		{
			String ret = items[0];
			if (items.length <= 1)
				return ret;
			ret += " ч. ";
			ret += items[1];
			if (items.length <= 2)
				return ret;
			ret += " п. ";
			ret += items[2];
			return ret;
		}
	}
	
	@Transient
	public Boolean getNotEmpty()
	{
		// False only when the id inherited from AbstractBean is exactly "empty fabula".
		return !"empty fabula".equals(this.getId());
	}
	
	@Transient
	public String getNoNumberUGDstyle()
	{
		// Red only when kategory is "1" and numDela is null; every other case is black.
		return "1".equals(kategory) && numDela == null ? "color: red;": "color: black;";
	}
	
	@Transient
	public Boolean getAnother()
	{
		// Case-insensitive, so "y" also counts as true; any other value, including null, is false.
		return "Y".equalsIgnoreCase(isAnother);
	}
	
	public void setAnother(Boolean an)
	{
		// The Boolean is unboxed, so a null argument throws NullPointerException; true stores "Y"
		// and false stores "N".
		isAnother = an ? "Y": "N";
	}
	
	@Transient
	public Boolean getMaxControl()
	{
		return "Y".equalsIgnoreCase(isMaxControl);
	}
	
	public void setMaxControl(Boolean mc)
	{
		isMaxControl = mc ? "Y": "N";
	}
}
