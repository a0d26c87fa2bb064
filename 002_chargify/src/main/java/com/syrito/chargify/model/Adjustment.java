/*
 * Binds the XML element "adjustment": amount_in_cents and memo can be set. id has only a getter,
 * so only unmarshalling fills it.
 */
package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "adjustment")
public class Adjustment {
	private Long id;
	@XmlElement(name = "amount_in_cents")
	private Integer amountInCents;
	private String memo;

	public Long getId() {
		return id;
	}

	public Integer getAmountInCents() {
		return amountInCents;
	}

	public void setAmountInCents(Integer amountInCents) {
		this.amountInCents = amountInCents;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
