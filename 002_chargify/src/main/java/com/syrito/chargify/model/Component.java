/*
 * Binds the XML element "component" through its fields. componentId has no setter and is filled by
 * unmarshalling; callers can change only allocated_quantity.
 */
package com.syrito.chargify.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "component")
public class Component {
	@XmlElement(name = "component_id")
	private Long componentId;
	@XmlElement(name = "allocated_quantity")
	private Integer allocatedQuantity;

	public Long getComponentId() {
		return componentId;
	}

	public Integer getAllocatedQuantity() {
		return allocatedQuantity;
	}

	public void setAllocatedQuantity(Integer allocatedQuantity) {
		this.allocatedQuantity = allocatedQuantity;
	}
}
