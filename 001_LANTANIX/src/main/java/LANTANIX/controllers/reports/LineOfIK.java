/*
 * Counts info cards by type code: "01" goes to dactil, "02" to footwear and "03" to breaking. Any
 * other code adds nothing.
 */
package LANTANIX.controllers.reports;

import LANTANIX.core.InfoCard;

public class LineOfIK {

	public double dactil = 0;
	public double footwear = 0;
	public double breaking = 0;
	
	public void add(InfoCard ik) {
		LineOfIK add = getOneLine(ik);
		this.dactil += add.dactil;
		this.footwear += add.footwear;
		this.breaking += add.breaking;
	}
	
	private LineOfIK getOneLine(InfoCard ik) {
		LineOfIK ret = new LineOfIK();
		if ("01".equals(ik.getTypeCode())) ret.dactil = 1;
		else if ("02".equals(ik.getTypeCode())) ret.footwear = 1;
		else if ("03".equals(ik.getTypeCode())) ret.breaking = 1;
		return ret;
	}
}
