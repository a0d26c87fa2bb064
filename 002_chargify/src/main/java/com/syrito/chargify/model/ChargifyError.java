/*
 * Holds the text of one XML error element and returns it from toString.
 */
package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlValue;

public class ChargifyError {

	@XmlValue
	private String error;

	@Override
	public String toString() {
		return error;
	}
}
