/*
 * Marshals the inherited credit card fields under a credit_card_attributes root element instead of
 * the parent's root.
 */
package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "credit_card_attributes")
public class CreditCardUpdate extends CreditCard {

}
