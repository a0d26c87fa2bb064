/*
 * Binds "migration" with a single product_id, which can be set but not read here.
 */
package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "migration")
public class Migration {
	@XmlElement(name = "product_id")
	private Long productId;

	public void setProductId(Long productId) {
		this.productId = productId;
	}
}
