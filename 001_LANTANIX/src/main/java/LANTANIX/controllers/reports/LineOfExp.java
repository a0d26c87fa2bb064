/*
 * Counts expertises into report columns. add classifies one Expertz with getOneExpLine into a
 * fresh line of 0 and 1 flags, then adds each flag to the running totals. Sums are held as
 * doubles, although each step adds 0 or 1.
 */
package LANTANIX.controllers.reports;

import LANTANIX.core.Expertz;

public class LineOfExp {

	public double total = 0;
	public double tradic = 0;
	public double special = 0;
	public double dactil = 0;
	public double dactil_plus = 0;
	public double trasol = 0;
	public double trasol_plus = 0;
	public double trasol_01 = 0;
	public double trasol_01_plus = 0;
	public double trasol_02 = 0;
	public double trasol_02_plus = 0;
	public double ballistic = 0;
	public double ballistic_01 = 0;
	public double knife = 0;
	public double handwrite = 0;
	public double ted = 0;
	public double portret = 0;

	/**
	 * Добавляем экспертизу.
	 * @param exp - экспертиза
	 */
	public void add(Expertz exp) {
		LineOfExp add = getOneExpLine(exp);
		total += add.total;
		tradic += add.tradic;
		special += add.special;
		dactil += add.dactil;
		dactil_plus += add.dactil_plus;
		trasol += add.trasol;
		trasol_plus += add.trasol_plus;
		trasol_01 += add.trasol_01;
		trasol_01_plus += add.trasol_01_plus;
		trasol_02 += add.trasol_02;
		trasol_02_plus += add.trasol_02_plus;
		ballistic += add.ballistic;
		ballistic_01 += add.ballistic_01;
		knife += add.knife;
		handwrite += add.handwrite;
		ted += add.ted;
		portret += add.portret;
	}
	
	private LineOfExp getOneExpLine(Expertz exp) {
		LineOfExp ret = new LineOfExp();
		ret.total = 1;
		String sfe = exp.getGenusCode();
		// Strips a single leading zero before parsing: "02" becomes 2 and "16" stays 16. A code
		// that is not numeric makes parseInt throw NumberFormatException.
		if (sfe.startsWith("0")) sfe = sfe.substring(1);
		int code = Integer.parseInt(sfe);
		// Genus codes 2, 9, 12, 14, 15, 16 and 21 count as traditional and each sets one subject
		// column. Any other code counts only as special. total is 1 in every case.
		switch (code) {
		case 2:
			ret.tradic = 1;
			ret.ballistic = 1;
			// Ballistic expertises whose first code is 08 through 18 also count in ballistic_01.
			if ("08".equals(exp.getCode1()) ||
					"09".equals(exp.getCode1()) ||
					"10".equals(exp.getCode1()) ||
					"11".equals(exp.getCode1()) ||
					"12".equals(exp.getCode1()) ||
					"13".equals(exp.getCode1()) ||
					"14".equals(exp.getCode1()) ||
					"15".equals(exp.getCode1()) ||
					"16".equals(exp.getCode1()) ||
					"17".equals(exp.getCode1()) ||
					"18".equals(exp.getCode1())) {
				ret.ballistic_01 = 1;
			}
			break;
		case 9: 
			ret.tradic = 1;
			ret.dactil = 1;
			if (exp.getHasPlusResults()) 
				ret.dactil_plus = 1;
			break;
		case 12:
			ret.tradic = 1;
			ret.portret = 1;
			break;
		case 14:
			ret.tradic = 1;
			ret.handwrite = 1;
			break;
		case 15:
			ret.tradic = 1;
			ret.ted = 1;
			break;
		case 16:
			ret.tradic = 1;
			ret.trasol = 1;
			if (exp.getHasPlusResults()) 
				ret.trasol_plus = 1;
			// The plus columns count only when getHasPlusResults is true. Code1 "01" feeds
			// trasol_01 and "02" feeds trasol_02, and other code1 values count only in trasol.
			if ("01".equals(exp.getCode1())) {
				ret.trasol_01 = 1;
				if (exp.getHasPlusResults()) 
				ret.trasol_01_plus=1;
			}
			else if ("02".equals(exp.getCode1())) {
				ret.trasol_02 = 1;
				if (exp.getHasPlusResults())
				ret.trasol_02_plus = 1;
			}
			break;
		case 21:
			ret.tradic = 1;
			ret.knife = 1;
			break;
		default: ret.special = 1;
		}
		return ret;
	}
}
