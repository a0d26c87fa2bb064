/*
 * Shares the root name "subscription" with Subscription but is write-only: it carries
 * product_handle and customer_id. The card goes under credit_card_attributes.
 */
package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "subscription")
public class SubscriptionUpdate {
	@XmlElement(name = "product_handle")
	private String productHandle;
	@XmlElement(name = "customer_id")
	private Long customerId;
	@XmlElement(name = "credit_card_attributes")
	private CreditCardUpdate creditCard;

	public void setProductHandle(String productHandle) {
		this.productHandle = productHandle;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public void setCreditCard(CreditCardUpdate creditCard) {
		this.creditCard = creditCard;
	}
}
