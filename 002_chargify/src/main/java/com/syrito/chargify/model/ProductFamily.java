/*
 * Binds "product_family"; id is read-only, and only name can be set.
 */
package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "product_family")
public class ProductFamily {
	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
