/*
 * Maps the subscription state strings used in the XML to enum constants; value and fromValue
 * convert between the two forms outside JAXB.
 */
package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum SubscriptionState {
	@XmlEnumValue("trialing")
	TRIALING("trialing"),
	@XmlEnumValue("assessing")
	ASSESSING("assessing"),
	@XmlEnumValue("active")
	ACTIVE("active"),
	@XmlEnumValue("soft_failure")
	SOFT_FAILURE("soft_failure"),
	@XmlEnumValue("past_due")
	PAST_DUE("past_due"),
	@XmlEnumValue("suspended")
	SUSPENDED("suspended"),
	@XmlEnumValue("canceled")
	CANCELED("canceled"),
	@XmlEnumValue("unpaid")
	UNPAID("unpaid"),
	@XmlEnumValue("expired")
	EXPIRED("expired");
	
	private final String value;

	SubscriptionState(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans all constants with an exact, case-sensitive match, so an unknown string or null throws
	 * IllegalArgumentException.
	 */
	public static SubscriptionState fromValue(String v) {
		for (SubscriptionState c : SubscriptionState.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
