/*
 * Aggregates OMP records for the report. add builds a 0 and 1 flag line for one Omp with
 * getOneOMPline, adds its flags to the running totals and records the OMP's crime in the
 * distinct-crime lists. The lists use contains, so uniqueness depends on Crime.equals and costs a
 * linear scan per call.
 */
package LANTANIX.controllers.reports;

import LANTANIX.core.Crime;
import LANTANIX.core.Evidence;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.Omp;

import java.util.ArrayList;
import java.util.List;

public class LineOfOMP {


		public double total = 0;
		public double dactil = 0; // Дактилоскопия
		public double trasol = 0;			// Трасология
		public double trasol_01 = 0;		// Следы протекторов
		public double trasol_02 = 0;		// обувь
		public double trasol_03 = 0;		// разные
		public double ballistic = 0;		// Баллистика
		public double ballistic_01 = 0;
		public double kemvi = 0;			// Криминалистическое исследование документов
		public double kemvi_01 = 0;			// Исследование красителей
		public double explosive = 0;		// Взрывотехника
		public double fire = 0;				// Пожаротехники
		public double tkan = 0;				// Трассология - исследование текстильных вопросов
		public List<Crime> crimes = new ArrayList<Crime>();
		public List<Crime> dactCrimes = new ArrayList<Crime>();
		public List<Crime> tracCrimes = new ArrayList<Crime>();
		
		public void add(Omp omp) {
			LineOfOMP add = getOneOMPline(omp);
			// Every added OMP registers its crime once, whatever its planned expertises are.
			if (!this.crimes.contains(omp.getCrime())) this.crimes.add(omp.getCrime());
			this.total += add.total;
			this.dactil += add.dactil;
			this.trasol += add.trasol;
			this.trasol_01 += add.trasol_01;
			this.trasol_02 += add.trasol_02;
			this.trasol_03 += add.trasol_03;
			this.ballistic += add.ballistic;
			this.ballistic_01 += add.ballistic_01;
			this.kemvi += add.kemvi;
			this.kemvi_01 += add.kemvi_01;
			this.explosive += add.explosive;
			this.fire += add.fire;
			this.tkan += add.tkan;
			
			// dactCrimes holds crimes with at least one OMP that plans genus 9. tracCrimes is
			// keyed on trasol_01 (code 16-01), not on trasol as a whole.
			if (add.dactil>0 && !this.dactCrimes.contains(omp.getCrime())) {
				this.dactCrimes.add(omp.getCrime());
			}
			if (add.trasol_01>0 && !this.tracCrimes.contains(omp.getCrime())) {
				this.tracCrimes.add(omp.getCrime());
			}
		}
		
		private LineOfOMP getOneOMPline(Omp omp) {
			LineOfOMP ret = new LineOfOMP();
			// Flags are set to 1 rather than incremented. Two evidences that both plan genus 09
			// still give dactil = 1 for this OMP, so each category counts OMPs, not planned
			// expertises.
			ret.total = 1;
			for (Evidence ev : omp.getEvidens()) {
				for (ForExpertz fe : ev.getPlan()) {
					String sfe = fe.getGenusCode();
					// Same leading-zero strip as in LineOfExp. Genus codes missing from the switch
					// set no flag and count only in total.
					if (sfe.startsWith("0")) sfe = sfe.substring(1);
					int code = Integer.parseInt(sfe);
					switch (code) {
					case 2: 	ret.ballistic=1;
								if ("02-03".equals(fe.getExpertzCode()) ||
									"02-04".equals(fe.getExpertzCode()) ||
									"02-05".equals(fe.getExpertzCode())) 
										ret.ballistic_01=1;
								break;
					case  3: 	ret.tkan=1;  
								break;							
					case  7:	ret.explosive=1;
								break;
					case  9: 	ret.dactil=1;  
								break;							
					case 11: 	ret.fire=1;  
								break;							
					case 16: 	ret.trasol=1;
								// Codes 16-02, 16-03 and 16-14 all count as trasol_02. Any other
								// 16 code falls through to trasol_03.
								if ("16-01".equals(fe.getExpertzCode())) ret.trasol_01 = 1;
								else if ("16-02".equals(fe.getExpertzCode())) ret.trasol_02 = 1;
								else if ("16-03".equals(fe.getExpertzCode()))  ret.trasol_02 = 1;
								else if ("16-14".equals(fe.getExpertzCode()))  ret.trasol_02 = 1;
								else ret.trasol_03 = 1;
								break;							
					case 19: 	ret.kemvi=1;
								if ("19-01".equals(fe.getExpertzCode())) ret.kemvi_01=1;  
								break;
					}
				}
			}
			return ret;
		}
}
