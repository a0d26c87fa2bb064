/*
 * Carries card number and expiry as full_number, expiration_month and expiration_year. It has
 * setters only and no root element, so JAXB writes it nested inside another bound object.
 */
package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlElement;

public class CreditCard {
	@XmlElement(name = "full_number")
	private String fullNumber;
	@XmlElement(name = "expiration_month")
	private Integer expirationMonth;
	@XmlElement(name = "expiration_year")
	private Integer expirationYear;

	public void setFullNumber(String fullNumber) {
		this.fullNumber = fullNumber;
	}

	public void setExpirationMonth(Integer expirationMonth) {
		this.expirationMonth = expirationMonth;
	}

	public void setExpirationYear(Integer expirationYear) {
		this.expirationYear = expirationYear;
	}
}
