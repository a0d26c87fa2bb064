/*
 * Plain Java bean, not a JPA entity, that holds filter values: dictionary selections, free-text
 * values, three date ranges and a User. It has no logic beyond its accessors, so every field may
 * be null and any checks fall to the code that reads it.
 */
package LANTANIX.core;

import java.util.Date;

public class SearchAdmin {

	/**
	 * DictUnit fields hold whole dictionary entries rather than codes, unlike the entity classes
	 * that store codes.
	 */
	private DictUnit vid;
	private DictUnit genus;
	private String property;
	private String regNum;
	/**
	 * Begin and end of one date range. No order between begDate and endDate is enforced, and
	 * either may be left null.
	 */
	private Date begDate;
	private Date endDate;
	/**
	 * Second range, kept as its own begin and end pair with the same lack of checks.
	 */
	private Date begDateStop;
	private Date endDateStop;
	/**
	 * Third range, likewise unchecked.
	 */
	private Date begDateSend;
	private Date endDateSend;
	private DictUnit initorDU;
	private DictUnit recipientDU;
	private String initText;
	private DictUnit crimeCode;
	private DictUnit subCode;
	private User oper;
	
	
	public DictUnit getVid() {
		return vid;
	}
	public void setVid(DictUnit vid) {
		this.vid = vid;
	}
	public DictUnit getGenus() {
		return genus;
	}
	public void setGenus(DictUnit genus) {
		this.genus = genus;
	}
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getRegNum() {
		return regNum;
	}
	public void setRegNum(String regNum) {
		this.regNum = regNum;
	}
	public Date getBegDate() {
		return begDate;
	}
	public void setBegDate(Date begDate) {
		this.begDate = begDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public Date getBegDateStop() {
		return begDateStop;
	}
	public void setBegDateStop(Date begDateStop) {
		this.begDateStop = begDateStop;
	}
	public Date getEndDateStop() {
		return endDateStop;
	}
	public void setEndDateStop(Date endDateStop) {
		this.endDateStop = endDateStop;
	}
	public Date getBegDateSend() {
		return begDateSend;
	}
	public void setBegDateSend(Date begDateSend) {
		this.begDateSend = begDateSend;
	}
	public Date getEndDateSend() {
		return endDateSend;
	}
	public void setEndDateSend(Date endDateSend) {
		this.endDateSend = endDateSend;
	}
	public DictUnit getInitorDU() {
		return initorDU;
	}
	public void setInitorDU(DictUnit initorDU) {
		this.initorDU = initorDU;
	}
	public DictUnit getRecipientDU() {
		return recipientDU;
	}
	public void setRecipientDU(DictUnit recipientDU) {
		this.recipientDU = recipientDU;
	}
	public String getInitText() {
		return initText;
	}
	public void setInitText(String initText) {
		this.initText = initText;
	}
	public DictUnit getCrimeCode() {
		return crimeCode;
	}
	public void setCrimeCode(DictUnit crimeCode) {
		this.crimeCode = crimeCode;
	}
	public DictUnit getSubCode() {
		return subCode;
	}
	public void setSubCode(DictUnit subCode) {
		this.subCode = subCode;
	}
	public User getOper() {
		return oper;
	}
	public void setOper(User oper) {
		this.oper = oper;
	}
	
}
