/*
 * Stand-in for ZK PE's org.zkoss.zkex.zul.Colorbox (not served by any registry): a textbox
 * that holds a colour such as "#E8E2D9"; a page uses it as <textbox use="org.zkoss.zkex.zul.Colorbox"/>.
 */
package org.zkoss.zkex.zul;

import org.zkoss.zul.Textbox;

public class Colorbox extends Textbox {
	private static final long serialVersionUID = 1L;

	public String getColor() {
		return getValue();
	}

	public void setColor(String color) {
		setValue(color);
	}
}
