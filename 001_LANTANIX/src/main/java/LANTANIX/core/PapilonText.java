/*
 * Builds up the details of one trace card from text that is passed to parse one line at a time.
 * Each line is checked against a fixed set of label prefixes, and the text after the label goes
 * into the matching field. Any line that matches no label is appended to comment. Dates are read
 * with DictionariesDAO.DATE_FORMAT. Once parse has filled pNumber and organ, testArea uses them
 * with the "Area" and "AreaSynonyms" dictionaries to choose an area code.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Сведения о карточке следа, разбираемые из текста построчно
 */
public class PapilonText {

	private String pNumber = "";
	private int numFingers = 0;
	private int numPalms = 0;
	private String ugd = "";
	private Date crimeDate;
	private String address = "";
	private String expNum = ""; // Номер исследования
	private Date expDate; // Дата исследования
	private Date regDate;
	private String comment = "";
	private String stat = ""; // Статьи УК РФ
	private String ryear = ""; // Год постановки на учет
	private String crimeVid = ""; // Вид преступления
	private String organ = ""; // Орган, назначивший исследование
	private String segment = ""; // Номер сегмента родительской БД
	/**
	 * Starts as true and becomes false on the first call to parse, even when that line matched no
	 * label or was ignored.
	 */
	private Boolean isNew = true;
	private Address addr;
	private Crime crime;
	private Expertz expertz;
	private InfoCard ik;

	// Line labels
	private static final String REG_DATE_LABEL = "\u0414\u0430\u0442\u0430 \u0432\u0432\u043e\u0434\u0430 \u0432 \u0411\u0414: ";
	private static final String CARD_NUMBER_LABEL = "\u041d\u043e\u043c\u0435\u0440 \u043a\u0430\u0440\u0442\u043e\u0447\u043a\u0438: ";
	private static final String NEXT_CARD_NUMBER_LABEL = "\u041d\u043e\u043c\u0435\u0440 \u0441\u043b\u0435\u0434\u0430 \u043d\u0430 \u043a\u0430\u0440\u0442\u043e\u0447\u043a\u0435: ";
	private static final String CASE_NUMBER_LABEL = "\u041d\u043e\u043c\u0435\u0440 \u0434\u0435\u043b\u0430 (\u043c\u0430\u0442\u0435\u0440\u0438\u0430\u043b\u0430): ";
	private static final String CRIME_DATE_LABEL = "\u0414\u0430\u0442\u0430 \u043f\u0440\u0435\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u044f: ";
	private static final String CRIME_ADDRESS_LABEL = "\u0410\u0434\u0440\u0435\u0441 (\u043c\u0435\u0441\u0442\u043e \u0441\u043e\u0432\u0435\u0440\u0448\u0435\u043d\u0438\u044f \u043f\u0440\u0435\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u044f): ";
	private static final String EXP_NUMBER_LABEL = "\u041d\u043e\u043c\u0435\u0440 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f: ";
	private static final String EXP_DATE_LABEL = "\u0414\u0430\u0442\u0430 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f: ";
	private static final String ARTICLES_LABEL = "\u0421\u0442\u0430\u0442\u044c\u0438 \u0423\u041a \u0420\u0424: ";
	private static final String REG_YEAR_LABEL = "\u0413\u043e\u0434 \u043f\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u043e\u0431\u044a\u0435\u043a\u0442\u0430 \u043d\u0430 \u0443\u0447\u0435\u0442: ";
	private static final String CRIME_TYPE_LABEL = "\u0412\u0438\u0434 \u043f\u0440\u0435\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u044f: ";
	private static final String ORGAN_LABEL = "\u041e\u0440\u0433\u0430\u043d, \u043d\u0430\u0437\u043d\u0430\u0447\u0438\u0432\u0448\u0438\u0439 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u0435: ";
	private static final String SEGMENT_LABEL = "\u041d\u043e\u043c\u0435\u0440 \u0441\u0435\u0433\u043c\u0435\u043d\u0442\u0430 \u0440\u043e\u0434\u0438\u0442\u0435\u043b\u044c\u0441\u043a\u043e\u0439 \u0411\u0414: ";

	public String getpNumber() {
		return pNumber;
	}

	public void setpNumber(String pNumber) {
		this.pNumber = pNumber;
	}

	public int getNumFingers() {
		return numFingers;
	}

	public void setNumFingers(int numFingers) {
		this.numFingers = numFingers;
	}

	public int getNumPalms() {
		return numPalms;
	}

	public void setNumPalms(int numPalms) {
		this.numPalms = numPalms;
	}

	public String getUgd() {
		return ugd;
	}

	public void setUgd(String ugd) {
		this.ugd = ugd;
	}

	public Date getCrimeDate() {
		return crimeDate;
	}

	public void setCrimeDate(Date crimeDate) {
		this.crimeDate = crimeDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getExpNum() {
		return expNum;
	}

	public void setExpNum(String expNum) {
		this.expNum = expNum;
	}

	public Date getExpDate() {
		return expDate;
	}

	public void setExpDate(Date expDate) {
		this.expDate = expDate;
	}

	public Date getRegDate() {
		return regDate;
	}

	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Address getAddr() {
		return addr;
	}

	public void setAddr(Address addr) {
		this.addr = addr;
	}

	public Crime getCrime() {
		return crime;
	}

	public void setCrime(Crime crime) {
		this.crime = crime;
		// Keeps addr in step with the crime's own address. A null crime clears crime but leaves
		// the previous addr in place.
		if (crime != null)
			this.addr = crime.getAddress();
	}

	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	public InfoCard getIk() {
		return ik;
	}

	public void setIk(InfoCard ik) {
		this.ik = ik;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String getRyear() {
		return ryear;
	}

	public void setRyear(String ryear) {
		this.ryear = ryear;
	}

	public String getCrimeVid() {
		return crimeVid;
	}

	public void setCrimeVid(String crimeVid) {
		this.crimeVid = crimeVid;
	}

	public String getOrgan() {
		return organ;
	}

	public void setOrgan(String organ) {
		this.organ = organ;
	}

	public String getSegment() {
		return segment;
	}

	public void setSegment(String segment) {
		this.segment = segment;
	}

	public Boolean getIsNew() {
		return isNew;
	}

	public void setIsNew(Boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * s must not be null. Labels are tested in the order written, so the first matching prefix
	 * wins. For text fields, embedded "\n" becomes a space, "\r" is dropped and the result is
	 * trimmed. For example, the card-number label followed by "12-345\r\n" stores "12-345".
	 * Calling parse again with the same label overwrites the earlier value.
	 */
	public void parse(String s) {
		if (s.startsWith(REG_DATE_LABEL)) {
			try {
				// If the date does not parse, the stack trace is printed and regDate keeps its
				// previous value, which is null until a date has been read.
				regDate = DictionariesDAO.DATE_FORMAT.parse(s
						.replace(REG_DATE_LABEL, "").trim());
			} catch (ParseException de) {
				de.printStackTrace();
			}
		} else if (s.startsWith(CARD_NUMBER_LABEL)) {
			pNumber = s.replace(CARD_NUMBER_LABEL, "").replace("\n", " ").replace("\r", "").trim();
		} else if (s.startsWith(NEXT_CARD_NUMBER_LABEL)) {
			// строка игнорируется
		} else if (s.startsWith(CASE_NUMBER_LABEL)) {
			ugd = s.replace(CASE_NUMBER_LABEL, "").replace("\n", " ").replace("\r", "").trim();
		} else if (s.startsWith(CRIME_DATE_LABEL)) {
			try {
				// As with regDate, a bad date leaves crimeDate unchanged and only prints the
				// exception.
				crimeDate = DictionariesDAO.DATE_FORMAT.parse(s.replace(
						CRIME_DATE_LABEL, "").trim());
			} catch (ParseException de) {
				de.printStackTrace();
			}
		} else if (s.startsWith(CRIME_ADDRESS_LABEL)) {
			address = s.replace(CRIME_ADDRESS_LABEL, "").replace("\n", " ").replace("\r", "").trim();
		} else if (s.startsWith(EXP_NUMBER_LABEL)) {
			expNum = s.replace(EXP_NUMBER_LABEL, "").replace("\n", " ").replace("\r", "").trim();
		} else if (s.startsWith(EXP_DATE_LABEL)) {
			try {
				// A failed parse leaves expDate at its previous value.
				expDate = DictionariesDAO.DATE_FORMAT.parse(s.replace(
						EXP_DATE_LABEL, "").trim());
			} catch (ParseException de) {
				de.printStackTrace();
			}
		} else if (s.startsWith(ARTICLES_LABEL)) {
			stat = s.replace(ARTICLES_LABEL, "").replace("\n", " ").replace("\r", "").trim();
		} else if (s.startsWith(REG_YEAR_LABEL)) {
			ryear = s.replace(REG_YEAR_LABEL, "").replace("\n", " ").replace("\r", "").trim();
		} else if (s.startsWith(CRIME_TYPE_LABEL)) {
			crimeVid = s.replace(CRIME_TYPE_LABEL, "").replace("\n", " ").replace("\r", "").trim();
		} else if (s.startsWith(ORGAN_LABEL)) {
			organ = s.replace(ORGAN_LABEL, "").replace("\n", " ").replace("\r", "").trim();
			// Removes every space before "(", so the value no longer depends on how many spaces
			// precede a bracket. One replace pass is not enough for runs of spaces. For example,
			// "A  (B)" becomes "A (B)" after the first pass and "A(B)" after the second.
			while (organ.indexOf(" (") >= 0) {
				organ = organ.replace(" (", "(");
			}
			// Caps organ at 20 characters. testArea matches against this shortened value, so the
			// length limit affects which area is found.
			if (organ.length() > 20) {
				organ = organ.substring(0, 20);
			}
		} else if (s.startsWith(SEGMENT_LABEL)) {
			segment = s.replace(SEGMENT_LABEL, "").replace("\n", " ").replace("\r", "").trim();
		} else {
			// Unmatched lines are joined with "<br>\n", and the first line gets no separator. For
			// example, lines "a" then "b" give "a<br>\nb".
			if (this.comment.length() > 0)
				this.comment += "<br>\n";
			this.comment += s;
		}
		isNew = false;
	}

	// Определение кода района по номеру карточки или по органу
	public String testArea() {
		// Tries three ways in turn and returns at the first one that yields a code. It returns
		// null if none match, so callers must handle null.
		String area = null;
		String maxKey = "";

		List<DictUnit> regions = DictionariesDAO.getValues("AreaSynonyms");
		List<DictUnit> areas = DictionariesDAO.getValues("Area");

		// Uses the two characters just before the first '-' in pNumber. For example, "AB12-345"
		// has its '-' at index 4, so "12" is looked up in "Area" and returned immediately if it is
		// found. Requiring minus >= 2 guarantees there are two characters before the dash.
		int minus = pNumber.indexOf('-');
		if (minus >= 2) {
			String tmp = pNumber.substring(minus-2, minus);
			DictUnit areaUnit = DictionariesDAO.getValue("Area", tmp);
			if (areaUnit != null) return tmp;
		}

		// Requires a whole-string, case-insensitive match with organ. There is no break, so if
		// several synonyms match, the last one in the list decides the referenced code.
		for (DictUnit du : regions) {
			if (du.getValue().equalsIgnoreCase(organ)) {
				area = du.getReferCode();
			}
		}

		if (area == null) {
			// Looks for a case-insensitive substring of organ and keeps the longest matching
			// dictionary value. If both "X" and "XY" occur in organ, "XY" wins. An empty value can
			// never win, because its length is not greater than the initial empty maxKey.
			for (DictUnit du : areas) {
				if (organ.toUpperCase().indexOf(du.getValue().toUpperCase()) >= 0) {
					if (du.getValue().length() > maxKey.length()) {
						maxKey = du.getValue();
						area = du.getUnitCode();
					}
				}
			}
		}
		if (area == null) {
			for (DictUnit du : areas) {
				// As a looser fallback, two fixed character sequences are removed from each
				// dictionary value before the substring test. The first match in list order is
				// taken.
				if (organ.toUpperCase().indexOf(
						du.getValue().toUpperCase().replace("\u0418\u0419", "")
								.replace("\u042b\u0419", "")) >= 0) {
					area = du.getUnitCode();
					break;
				}
			}
		}

		return area;
	}
}
