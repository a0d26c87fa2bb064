package LANTANIX.zk;

import org.zkoss.zk.ui.ext.DynamicPropertied;
import org.zkoss.zul.Button;

/**
 * A button in a data-bound row: ZK 5's binder keeps the row's bean to itself, while the controllers
 * read it as the button's attribute (target.getAttribute("obj")). Any property bound on this button
 * (obj="@{row}") is stored as its attribute of that name.
 */
public class RowButton extends Button implements DynamicPropertied {

	public boolean hasDynamicProperty(String name) {
		return true;
	}

	public Object getDynamicProperty(String name) {
		return getAttribute(name);
	}

	public void setDynamicProperty(String name, Object value) {
		setAttribute(name, value);
	}
}
