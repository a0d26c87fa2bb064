/*
 * Unmarshals an errors XML document, turning each repeated error element into a ChargifyError
 * entry.
 */
package com.syrito.chargify.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "errors")
public class Errors {
	/**
	 * Starts as an empty list, so a document with no error elements yields an empty list.
	 */
	@XmlElement(name = "error")
	List<ChargifyError> errorz = new ArrayList<ChargifyError>();

	public List<ChargifyError> getErrorz() {
		return errorz;
	}
}
