/*
 * Holds the criteria a user enters for the person journal search, with no logic beyond storage.
 * Most criteria come as Beg/End pairs that bound a range: birth year, birth date, body discovery
 * date, solve date and merge date. The class never checks that a Beg value comes before its End.
 * The only preset value is vid, taken from the first element of
 * DictionariesDAO.SEARCH_PERSONS_TYPES when the object is built. Every other field starts as null,
 * and each setter stores its argument unchanged.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.Date;

// Параметры поиска в журнале личностей
public class SearchPerson {
	private String fast; // быстрый поиск: "фамилия имя отчество год"
	/**
	 * Read when the object is constructed, so SEARCH_PERSONS_TYPES must have at least one element.
	 * An empty array throws ArrayIndexOutOfBoundsException from the constructor.
	 */
	private String vid = DictionariesDAO.SEARCH_PERSONS_TYPES[0]; // вид поиска: личности, трупы, личности и трупы
	private String family;
	private String name;
	private String father;
	/**
	 * Kept as text: the setter accepts any string, and nothing here parses it as a number.
	 */
	private String yearBeg; // год рождения
	private String yearEnd;
	private Date dateBeg; // дата рождения
	private Date dateEnd;
	private String place; // место рождения
	private Date findBeg; // дата обнаружения трупа
	private Date findEnd;
	private String numUGD;
	private String numKUSP;
	private String findPlace; // место обнаружения трупа
	/**
	 * Boolean rather than boolean, so null is a third value besides true and false.
	 */
	private Boolean dactsExist; // есть дактилокарты
	private Boolean photosExist; // есть фотографии
	private String dkNumber; // номер дактилокарты
	private Date revBeg; // дата раскрытия
	private Date revEnd;
	/**
	 * Holds a whole DictUnit, not just its code.
	 */
	private DictUnit depDU; // раскрывшее отделение
	private Date douBeg; // дата объединения (дубли)
	private Date douEnd;

	public String getFast() {
		return fast;
	}
	public void setFast(String fast) {
		this.fast = fast;
	}
	public String getVid() {
		return vid;
	}
	/**
	 * Any string is accepted; nothing here checks it against SEARCH_PERSONS_TYPES.
	 */
	public void setVid(String vid) {
		this.vid = vid;
	}
	public String getFamily() {
		return family;
	}
	public void setFamily(String family) {
		this.family = family;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFather() {
		return father;
	}
	public void setFather(String father) {
		this.father = father;
	}
	public String getYearBeg() {
		return yearBeg;
	}
	public void setYearBeg(String yearBeg) {
		this.yearBeg = yearBeg;
	}
	public String getYearEnd() {
		return yearEnd;
	}
	public void setYearEnd(String yearEnd) {
		this.yearEnd = yearEnd;
	}
	public Date getDateBeg() {
		return dateBeg;
	}
	public void setDateBeg(Date dateBeg) {
		this.dateBeg = dateBeg;
	}
	public Date getDateEnd() {
		return dateEnd;
	}
	public void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public Date getFindBeg() {
		return findBeg;
	}
	public void setFindBeg(Date findBeg) {
		this.findBeg = findBeg;
	}
	public Date getFindEnd() {
		return findEnd;
	}
	public void setFindEnd(Date findEnd) {
		this.findEnd = findEnd;
	}
	public String getNumUGD() {
		return numUGD;
	}
	public void setNumUGD(String numUGD) {
		this.numUGD = numUGD;
	}
	public String getNumKUSP() {
		return numKUSP;
	}
	public void setNumKUSP(String numKUSP) {
		this.numKUSP = numKUSP;
	}
	public String getFindPlace() {
		return findPlace;
	}
	public void setFindPlace(String findPlace) {
		this.findPlace = findPlace;
	}
	public Boolean getDactsExist() {
		return dactsExist;
	}
	public void setDactsExist(Boolean dactsExist) {
		this.dactsExist = dactsExist;
	}
	public Boolean getPhotosExist() {
		return photosExist;
	}
	public void setPhotosExist(Boolean photosExist) {
		this.photosExist = photosExist;
	}
	public String getDkNumber() {
		return dkNumber;
	}
	public void setDkNumber(String dkNumber) {
		this.dkNumber = dkNumber;
	}
	public Date getRevBeg() {
		return revBeg;
	}
	public void setRevBeg(Date revBeg) {
		this.revBeg = revBeg;
	}
	public Date getRevEnd() {
		return revEnd;
	}
	public void setRevEnd(Date revEnd) {
		this.revEnd = revEnd;
	}
	public DictUnit getDepDU() {
		return depDU;
	}
	public void setDepDU(DictUnit depDU) {
		this.depDU = depDU;
	}
	public Date getDouBeg() {
		return douBeg;
	}
	public void setDouBeg(Date douBeg) {
		this.douBeg = douBeg;
	}
	public Date getDouEnd() {
		return douEnd;
	}
	public void setDouEnd(Date douEnd) {
		this.douEnd = douEnd;
	}
}
