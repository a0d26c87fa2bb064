/*
 * Counts revelations into four tallies. Each add() call raises total by one and raises exactly one
 * of dactil, trasol or another, chosen from the genus code and sub-code of the expertise on the
 * revelation's first info card.
 */
package LANTANIX.controllers.reports;

import LANTANIX.core.Revelation;

public class LineOfRevel {

	public double total = 0.0;
	public double dactil = 0.0;
	public double trasol =0.0;
	public double another = 0.0;

	public LineOfRevel(){
	}
	
	public void add(Revelation revel){
		LineOfRevel add = getOneRevelLine(revel);
		total +=add.total;
		dactil +=add.dactil;
		trasol +=add.trasol;
		another +=add.another;
	}
			
	private LineOfRevel getOneRevelLine(Revelation revel){
		LineOfRevel ret = new LineOfRevel();
		String type = revel.getInfoCard1().getExpertz().getGenusCode();
		String subtype = revel.getInfoCard1().getExpertz().getCode1();
		ret.total = 1.0;
		// Genus "16" with a sub-code other than "01" is counted under another.
		if ("09".equals(type)){
			ret.dactil = 1.0;
		}else if ("16".equals(type) && "01".equals(subtype)){
			ret.trasol = 1.0;
		}else{
			ret.another = 1.0;
		}
		return ret;
	}	
}
