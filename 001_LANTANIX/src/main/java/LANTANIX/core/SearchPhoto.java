/*
 * Holds the criteria for the photo journal search as plain fields. Birth date, registration date
 * and cbDate come as Beg/End pairs with no ordering check. Two flags start preset: isNotPerson is
 * false and isLastYearOnly is true. isPerson is not stored; it is derived each time as the
 * negation of isNotPerson.
 */
package LANTANIX.core;

import java.util.Date;

// Параметры поиска в журнале фотографий
public class SearchPhoto {
	private String fast; // быстрый поиск: "фамилия имя отчество год"
	/**
	 * Starts as false, so getIsPerson returns true for a new object.
	 */
	private Boolean isNotPerson = false; // только фотографии без личности
	private String family;
	private String name;
	private String father;
	private Date dateBeg; // дата рождения
	private Date dateEnd;
	private String place; // место рождения
	private Date regDateBeg; // дата регистрации фотографии
	private Date regDateEnd;
	private String male;
	private Date cbDateBeg;
	private Date cbDateEnd;
	private String depart;
	private String number;
	/**
	 * Starts as true, so a new search is limited to the last year until setIsLastYearOnly(false)
	 * is called.
	 */
	private Boolean isLastYearOnly = true; // Только за последний год

	public String getFast() {
		return fast;
	}
	public void setFast(String fast) {
		this.fast = fast;
	}
	public Boolean getIsNotPerson() {
		return isNotPerson;
	}
	public void setIsNotPerson(Boolean isNotPerson) {
		this.isNotPerson = isNotPerson;
	}
	/**
	 * Has no field and no setter of its own; it unboxes isNotPerson. After setIsNotPerson(null),
	 * this call throws NullPointerException.
	 */
	public Boolean getIsPerson() {
		return !isNotPerson;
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
	public Date getRegDateBeg() {
		return regDateBeg;
	}
	public void setRegDateBeg(Date regDateBeg) {
		this.regDateBeg = regDateBeg;
	}
	public Date getRegDateEnd() {
		return regDateEnd;
	}
	public void setRegDateEnd(Date regDateEnd) {
		this.regDateEnd = regDateEnd;
	}
	public String getMale() {
		return male;
	}
	public void setMale(String male) {
		this.male = male;
	}
	public Date getCbDateBeg() {
		return cbDateBeg;
	}
	public void setCbDateBeg(Date cbDateBeg) {
		this.cbDateBeg = cbDateBeg;
	}
	public Date getCbDateEnd() {
		return cbDateEnd;
	}
	public void setCbDateEnd(Date cbDateEnd) {
		this.cbDateEnd = cbDateEnd;
	}
	public String getDepart() {
		return depart;
	}
	public void setDepart(String depart) {
		this.depart = depart;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public void setIsLastYearOnly(Boolean isLastYearOnly) {
		this.isLastYearOnly = isLastYearOnly;
	}
	public Boolean getIsLastYearOnly() {
		return isLastYearOnly;
	}
}
