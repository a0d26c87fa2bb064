/*
 * Holds the filter values of a search form whose kind is fixed by the postType passed to the
 * constructor. postType has no setter, so it cannot change after construction. Besides plain
 * accessors, two derived getters read postType, and "U" switches both the rev date label and
 * getIsNotUnion. The answer is kept as a code string, and getFormalDU and setFormalDU convert
 * between that code and a DictUnit through the DactilAnswers dictionary, so both views always
 * reflect the same field.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.Date;

public class SearchPost {
	
	private String postType;
	private String number;
	private Date dateBeg;
	private Date dateEnd;
	private Date revBeg;
	private Date revEnd;
	private String numberIK;
	private String numberUGD;
	private Date crimeBeg;
	private Date crimeEnd;
	private DictUnit area;
	private String street;
	private String family;
	private String name;
	private String father;
	private String answer;
	private String answComment;
	private Boolean isLastYearOnly = true; // Только за последний год
	
	/**
	 * The only constructor, so every instance gets its type here. A null type is accepted and then
	 * acts like any value other than "U".
	 */
	public SearchPost(String postType) {
		this.postType = postType;
	}
	
	public String getPostType() {
		return postType;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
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
	public String getNumberIK() {
		return numberIK;
	}
	public void setNumberIK(String numberIK) {
		this.numberIK = numberIK;
	}
	public String getNumberUGD() {
		return numberUGD;
	}
	public void setNumberUGD(String numberUGD) {
		this.numberUGD = numberUGD;
	}
	public Date getCrimeBeg() {
		return crimeBeg;
	}
	public void setCrimeBeg(Date crimeBeg) {
		this.crimeBeg = crimeBeg;
	}
	public Date getCrimeEnd() {
		return crimeEnd;
	}
	public void setCrimeEnd(Date crimeEnd) {
		this.crimeEnd = crimeEnd;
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
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getAnswComment() {
		return answComment;
	}
	public void setAnswComment(String answComment) {
		this.answComment = answComment;
	}
	
	/**
	 * Picks the label for the rev date pair: one text when postType is exactly "U", the other for
	 * any other value, null included, because the literal is on the left of equals.
	 */
	public String getRevDateText() {
		if ("U".equals(postType)) return "Дата объединения от:";
		return "Дата раскрытия от:";
	}
	/**
	 * Mirrors the test in getRevDateText. It is true for null or any type other than "U", and the
	 * comparison is case-sensitive, so "u" also gives true.
	 */
	public Boolean getIsNotUnion() {
		return !"U".equals(postType);
	}
	
	/**
	 * Looks up the current answer code in DactilAnswers on each call with nothing cached, so the
	 * result follows any later setAnswer or setFormalDU.
	 */
	public DictUnit getFormalDU() {
		return DictionariesDAO.getValue("DactilAnswers", answer);
	}

	/**
	 * Keeps only the unit's code and overwrites whatever setAnswer stored. du must be non-null,
	 * since its code is read straight away.
	 */
	public void setFormalDU(DictUnit du) {
		answer = du.getUnitCode();
	}
	
	public void setIsLastYearOnly(Boolean isLastYearOnly) {
		this.isLastYearOnly = isLastYearOnly;
	}

	public Boolean getIsLastYearOnly() {
		return isLastYearOnly;
	}
}
