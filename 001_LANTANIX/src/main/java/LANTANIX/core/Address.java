/*
 * A JPA entity mapped to table T_DIC_ADDRESS, with its columns bound through the annotated
 * getters, holding each part of an address as a plain string. The getters marked @Transient are
 * not mapped to columns and only derive views. getAddressText joins the stored parts into one line
 * of text. The region and area codes are resolved through the "Region" and "Area" dictionaries of
 * DictionariesDAO, and the matching DU setters write back only the unit code of the chosen entry.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_DIC_ADDRESS")
public class Address extends AbstractBean {

	private String countryCode;
	private String regionCode;
	private String city;
	private String areaCode;
	private String street;
	private String house;
	private String korpus;
	private String flat;
	
	@Column(name = "F_COUNTRY")
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	@Column(name = "F_REGION")
	public String getRegionCode() {
		return regionCode;
	}
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}
	
	@Column(name = "F_TOWN")
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	
	@Column(name = "F_AREA")
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	
	@Column(name = "F_STREET")
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	
	@Column(name = "F_DOM")
	public String getHouse() {
		return house;
	}
	public void setHouse(String house) {
		this.house = house;
	}
	
	@Column(name = "F_KORP")
	public String getKorpus() {
		return korpus;
	}
	public void setKorpus(String korpus) {
		this.korpus = korpus;
	}
	
	@Column(name = "F_KVART")
	public String getFlat() {
		return flat;
	}
	public void setFlat(String flat) {
		this.flat = flat;
	}
	
	@Transient
	public String getAddressText() {
		// The text starts from city, or "" when city is null. Each later part is added only when
		// it is non-null and non-empty, and its separator is added only when text already precedes
		// it. For example, city "A", street null, house "5", korpus "2" and flat "7" give "A, 5 /
		// 2 - 7". With only house "5" set, the result is just "5", with no leading separator.
		String a = city;
		if (a == null) a = "";
		if (street != null && street.length() > 0) {
			if (a.length() > 0) a += ", ";
			a += street;
		}
		if (house != null && house.length() > 0) {
			if (a.length() > 0) a += ", ";
			a += house;
		}
		if (korpus != null && korpus.length() > 0) {
			if (a.length() > 0) a += " / ";
			a += korpus;
		}
		if (flat != null && flat.length() > 0) {
			if (a.length() > 0) a += " - ";
			a += flat;
		}
		return a;
	}
	
	@Transient
	public String getRegionText() {
		// Returns null when the dictionary has no entry for regionCode, rather than an empty
		// string.
		DictUnit du = this.getRegionDU();
		if (du == null) return null;
		return du.getValue();
	}
	@Transient
	public DictUnit getRegionDU() {
		return DictionariesDAO.getValue("Region", this.regionCode);
	}
	
	/**
	 * Only the entry's unit code is stored, so du must be non-null; its text is looked up again on
	 * each read.
	 */
	public void setRegionDU(DictUnit du) {
		this.regionCode = du.getUnitCode();
	}
	
	@Transient
	public String getAreaText() {
		DictUnit du = this.getAreaDU();
		if (du == null) return null;
		return du.getValue();
	}
	@Transient
	public DictUnit getAreaDU() {
		return DictionariesDAO.getValue("Area", this.areaCode);
	}
	public void setAreaDU(DictUnit du) {
		this.areaCode = du.getUnitCode();
	}


}
