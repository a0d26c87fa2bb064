/*
 * Read-only binding of "subscription": getters only. The nested customer and product elements
 * unmarshal into Customer and Product.
 */
package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "subscription")
public class Subscription {
	private Long id;
	private SubscriptionState state;
	private Customer customer;
	private Product product;

	public Long getId() {
		return id;
	}

	public SubscriptionState getState() {
		return state;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Product getProduct() {
		return product;
	}
}
