/*
 * Binds the XML element "product". handle, name and price_in_cents are settable; the price is a
 * whole number of cents.
 */
package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "product")
public class Product {
	/**
	 * No setter; only unmarshalling fills the id.
	 */
	private Long id;
	private String handle;
	private String name;
	@XmlElement(name = "price_in_cents")
	private Integer priceInCents;

	public Long getId() {
		return id;
	}

	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPriceInCents() {
		return priceInCents;
	}

	public void setPriceInCents(Integer priceInCents) {
		this.priceInCents = priceInCents;
	}
}
