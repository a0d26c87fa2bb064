/*
 * Counts expertises by type code. Type "01" feeds the exp counters and type "02" feeds the iss
 * counters, and each result counter also rises when the expertise has plus results.
 */
package LANTANIX.controllers.reports;

import LANTANIX.core.Expertz;

public class LineOfSpecial {

	public double issTotal = 0.0;
	public double issResult =0.0;
	public double expTotal = 0.0;
	public double expResult = 0.0;

	public LineOfSpecial(){
	}
	
	public void add(Expertz exp){
		LineOfSpecial add = getOneLine(exp);
		issTotal +=add.issTotal;
		issResult +=add.issResult;
		expTotal +=add.expTotal;
		expResult +=add.expResult;
	}
			
	/**
	 * Any other type code returns an all-zero line, so add() leaves the totals unchanged.
	 */
	private LineOfSpecial getOneLine(Expertz exp){
		LineOfSpecial ret = new LineOfSpecial();
		if ("01".equals(exp.getTypeCode())){
			ret.expTotal = 1.0;
			if(exp.getHasPlusResults()) ret.expResult = 1.0;
		}else if ("02".equals(exp.getTypeCode())){
			ret.issTotal = 1.0;
			if(exp.getHasPlusResults()) ret.issResult = 1.0;
		}
		return ret;
	}	
}
