/*
 * Builds up the details of one fingerprint card from text that is passed to parse one line at a
 * time, using the same label-prefix scheme. The three name parts and the birth place are recased
 * so that only the first letter is uppercase. Lines that match no label are discarded, and dates
 * that fail to parse are ignored without any output. correct copies the parsed identity onto a
 * Person, and isValid checks whether a Person's names agree with the parsed ones.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.text.ParseException;
import java.util.Date;

/**
 * Сведения дактилокарты, разбираемые из текста построчно
 */
public class PapilonTextDK {

	private String numb = "";
	private String fami = "";
	private String name = "";
	private String fath = "";
	private Date bDate;
	private String bPlace = "";
	private Date dact_date;
	private String dact_place = "";
	private String place = "";
	/**
	 * Becomes false after any call to parse, whether or not the line matched.
	 */
	private Boolean isNew = true;

	private static final String DACT_NUMBER_LABEL = "\u041d\u043e\u043c\u0435\u0440 \u0434\u0430\u043a\u0442\u0438\u043b\u043e\u043a\u0430\u0440\u0442\u044b: ";
	private static final String SURNAME_LABEL = "\u0424\u0430\u043c\u0438\u043b\u0438\u044f: ";
	private static final String NAME_LABEL = "\u0418\u043c\u044f: ";
	private static final String PATRONYMIC_LABEL = "\u041e\u0442\u0447\u0435\u0441\u0442\u0432\u043e: ";
	private static final String BIRTH_DATE_LABEL = "\u0414\u0430\u0442\u0430 \u0440\u043e\u0436\u0434\u0435\u043d\u0438\u044f: ";
	private static final String BIRTH_PLACE_LABEL = "\u041c\u0435\u0441\u0442\u043e \u0440\u043e\u0436\u0434\u0435\u043d\u0438\u044f: ";
	private static final String DACT_DATE_LABEL = "\u0414\u0430\u0442\u0430 \u0434\u0430\u043a\u0442\u0438\u043b\u043e\u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f: ";
	private static final String DACT_ORGAN_LABEL = "\u041e\u0440\u0433\u0430\u043d \u0434\u0430\u043a\u0442\u0438\u043b\u043e\u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f: ";
	private static final String RESIDENCE_LABEL = "\u041c\u0435\u0441\u0442\u043e \u0436\u0438\u0442\u0435\u043b\u044c\u0441\u0442\u0432\u0430: ";

	public String getNumb() {
		return numb;
	}

	public void setNumb(String numb) {
		this.numb = numb;
	}

	public String getFami() {
		return fami;
	}

	public void setFami(String fami) {
		this.fami = fami;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFath() {
		return fath;
	}

	public void setFath(String fath) {
		this.fath = fath;
	}

	public Date getbDate() {
		return bDate;
	}

	public void setbDate(Date bDate) {
		this.bDate = bDate;
	}

	public String getbPlace() {
		return bPlace;
	}

	public void setbPlace(String bPlace) {
		this.bPlace = bPlace;
	}

	public Date getDact_date() {
		return dact_date;
	}

	public void setDact_date(Date dact_date) {
		this.dact_date = dact_date;
	}

	public String getDact_place() {
		return dact_place;
	}

	public void setDact_place(String dact_place) {
		this.dact_place = dact_place;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public Boolean getIsNew() {
		return isNew;
	}

	public void setIsNew(Boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * s must not be null. The first matching label wins, and a later line with the same label
	 * overwrites the earlier value.
	 */
	public void parse(String s) {
		if (s.startsWith(DACT_NUMBER_LABEL)) {
			numb = s.replace(DACT_NUMBER_LABEL, "").replace("\n", " ").replace("\r", "").trim();
		} else if (s.startsWith(SURNAME_LABEL)) {
			fami = UpLowCase(s.replace(SURNAME_LABEL, "").replace("\n", " ").replace("\r", "").trim());
		} else if (s.startsWith(NAME_LABEL)) {
			name = UpLowCase(s.replace(NAME_LABEL, "").replace("\n", " ").replace("\r", "").trim());
		} else if (s.startsWith(PATRONYMIC_LABEL)) {
			fath = UpLowCase(s.replace(PATRONYMIC_LABEL, "").replace("\n", " ").replace("\r", "").trim());
		} else if (s.startsWith(BIRTH_DATE_LABEL)) {
			try {
				// If the date does not parse, the exception is swallowed and bDate keeps its
				// previous value.
				bDate = DictionariesDAO.DATE_FORMAT.parse(s.replace(
						BIRTH_DATE_LABEL, "").trim());
			} catch (ParseException de) {
			}
		} else if (s.startsWith(BIRTH_PLACE_LABEL)) {
			bPlace = UpLowCase(s.replace(BIRTH_PLACE_LABEL, "").replace("\n", " ").replace("\r", "").trim());
		} else if (s.startsWith(DACT_DATE_LABEL)) {
			try {
				dact_date = DictionariesDAO.DATE_FORMAT.parse(s.replace(
						DACT_DATE_LABEL, "").trim());
			} catch (ParseException de) {
			}
		} else if (s.startsWith(DACT_ORGAN_LABEL)) {
			dact_place = s.replace(DACT_ORGAN_LABEL, "").replace("\n", " ").replace("\r", "").trim();
			// Caps dact_place at 64 characters.
			if (dact_place.length() > 64) {
				dact_place = dact_place.substring(0, 64);
			}
		} else if (s.startsWith(RESIDENCE_LABEL)) {
			place = s.replace(RESIDENCE_LABEL, "").replace("\n", " ").replace("\r", "").trim();
		}
		isNew = false;
	}

	/**
	 * Blank input gives "", and a single character is uppercased. Otherwise the first character of
	 * the untrimmed val is uppercased and the rest of the trimmed value is lowercased. Callers
	 * pass already-trimmed text, so the two agree. For example, "sMITH" becomes "Smith".
	 */
	private String UpLowCase(String val) {
		if (val.trim().length() <= 0)
			return "";
		if (val.trim().length() == 1)
			return val.trim().toUpperCase();
		return val.substring(0, 1).toUpperCase()
				+ val.trim().substring(1).toLowerCase();
	}

	/**
	 * Overwrites the Person's name, birth date and birth place even when the parsed values are
	 * empty or null. The birth year is set only when bDate is non-null, so otherwise the Person
	 * keeps its old year. The residence text goes into the Person's comment.
	 */
	public void correct(Person p) {
		p.setLastName(fami);
		p.setFirstName(name);
		p.setMidName(fath);
		p.setBirthDate(bDate);
		if (bDate != null)
			p.setBirthYear(DictionariesDAO.YEAR_ONLY.format(bDate));
		p.setBirthPlace(bPlace);
		p.setComment(place);
	}

	/**
	 * Returns false when fami is null or differs from the last name, ignoring case, so a null last
	 * name also fails. Next it returns false when both first names are non-empty and their first
	 * letters differ. Finally it accepts unless both patronymics are non-empty and their initials
	 * differ. For example, "John" against "Jack" passes, because both start with 'J'.
	 */
	public boolean isValid(Person p) {
		return (fami == null || !fami.equalsIgnoreCase(p.getLastName())) ? false
				: (name != null && p.getFirstName() != null
						&& name.length() > 0 && p.getFirstName().length() > 0 && !name.substring(0, 1).equalsIgnoreCase(p.getFirstName().substring(0, 1))) ? false
						: (fath == null || p.getMidName() == null
								|| fath.length() <= 0
								|| p.getMidName().length() <= 0 || fath.substring(0, 1)
								.equalsIgnoreCase(p.getMidName().substring(0, 1)));
	}

}
