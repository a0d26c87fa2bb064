package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Read from the transaction element. With only getters, the field annotations are what bind
 * transaction_type, amount_in_cents and subscription_id.
 */
@XmlRootElement(name = "transaction")
public class Transaction {
	private Long id;
	@XmlElement(name = "transaction_type")
	private String kind;
	@XmlElement(name = "amount_in_cents")
	private Integer amountInCents;
	@XmlElement(name = "subscription_id")
	private Long subscriptionId;

	public Long getId() {
		return id;
	}

	public String getKind() {
		return kind;
	}

	public Integer getAmountInCents() {
		return amountInCents;
	}

	public Long getSubscriptionId() {
		return subscriptionId;
	}
}
