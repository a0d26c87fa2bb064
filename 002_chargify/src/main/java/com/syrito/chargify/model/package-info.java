/**
 * Makes JAXB bind fields, not getters, by default across this package.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
