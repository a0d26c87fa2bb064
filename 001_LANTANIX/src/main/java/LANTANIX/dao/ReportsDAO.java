/*
 * Builds the tables behind the statistical reports. Each public method runs aggregate queries
 * through basicDAO over an inclusive date range, mostly grouped by a department or area code, and
 * packs the counts into rows of the three inner line classes or returns raw rows. Codes become
 * DictUnit labels through DictionariesDAO lookups, and the DictUnit order string drives the
 * adjacent-swap sort that most methods run before returning. Methods that combine several queries
 * keep one row per code in a HashMap and set or add each query's count into its own column. The
 * getTotal methods sum finished lists, and fixUnions rewrites cell 12 of a getOpersData row in
 * place.
 */
package LANTANIX.dao;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.User;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;
import org.zkoss.spring.jpa.EntityNotFoundException;

/**
 * Spring keeps one instance per HTTP session. With SUPPORTS propagation, each method joins the
 * caller's transaction if there is one and otherwise runs without one; readOnly marks the work as
 * reads only. Every basicDAO call in this class is a find.
 */
@Scope("session")
@Repository
@Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
public class ReportsDAO {
	
	/**
	 * Injected by Spring, and every query in this class goes through it. find returns row lists,
	 * findSingle returns one value or one aggregate row, and the four-argument find takes a map
	 * for the :name placeholders.
	 */
	@Resource
	private BasicDAO basicDAO;
	
	/** Строка таблицы с данными по дактилоскопическим учетам в разрезе районов. */
	public class OneDactIKline {
		/**
		 * Null in the total row built by getTotalDactIKs; getDepText then yields an empty label.
		 */
		private DictUnit depart;
		/**
		 * Cards registered in the period whose crime date falls in the same calendar year as the
		 * period start.
		 */
		private long ikYear = 0;
		/**
		 * All cards registered in the period, whatever the crime year. The year query only adds a
		 * condition to this one, so for the same data ikYear never exceeds this value in an area.
		 */
		private long iks = 0;
		/**
		 * Count of R revelations whose first card's crime lies in this area.
		 */
		private long revs = 0;
		/**
		 * Sum of two counts of U revelations, grouped once by the first card's area and once by
		 * the second card's. One revelation linking two cards of the same area therefore adds 2.
		 */
		private long unions = 0;
		
		/**
		 * Counts start at zero and are filled through the setters; du may be null, as for total
		 * rows.
		 */
		public OneDactIKline(DictUnit du) {
			depart = du;
		}
		
		public DictUnit getDepart() {
			return depart;
		}
		
		/** Возвращает текстовое представление подразделения. */
		public String getDepText() {
			return depart != null ? depart.getValue() : "";
		}
		
		public long getIkYear() {
			return ikYear;
		}
		public void setIkYear(long ikYear) {
			this.ikYear = ikYear;
		}
		
		/** Возвращает текстовое представление 'ikYear' или "-". */
		public String getIkYearText() {
			// Zero and negative counts both render as "-", so a row shows a dash rather than 0: 0
			// gives "-" and 12 gives "12". The other *Text getters in these line classes follow
			// the same rule.
			return ikYear > 0 ? ""+ikYear : "-"; 
		}
		
		public long getIks() {
			return iks;
		}
		public void setIks(long iks) {
			this.iks = iks;
		}
		
		/** Возвращает текстовое представление 'iks' или "-". */
		public String getIksText() {
			return iks > 0 ? ""+iks : "-"; 
		}
		
		public long getRevs() {
			return revs;
		}
		public void setRevs(long revs) {
			this.revs = revs;
		}
		
		/** Возвращает текстовое представление 'revs' или "-". */
		public String getRevsText() {
			return revs > 0 ? ""+revs : "-"; 
		}
		
		public long getUnions() {
			return unions;
		}
		public void setUnions(long unions) {
			this.unions = unions;
		}
		
		/** Возвращает текстовое представление 'unions' или "-". */
		public String getUnionsText() {
			return unions > 0 ? ""+unions : "-"; 
		}
		
		/** Добавляет соответствующие значения заданной строки к текущей. */
		public void add(OneDactIKline t) {
			// Sums the four counters only and leaves depart as set in the constructor, which is
			// how getTotalDactIKs builds a department-less total. Long addition wraps silently on
			// overflow.
			ikYear += t.getIkYear();
			iks += t.getIks();
			revs += t.getRevs();
			unions += t.getUnions();
		}
	}
	
	/** Строка таблицы с данными по трасологическим учетам в разрезе районов. */
	public class OneTrasologLine {
		private DictUnit depart;

		/**
		 * shYear, toolYear and prYear count cards of type '02', '03' and '04' respectively whose
		 * crime year matches the period start's year.
		 */
		private long shYear = 0;
		private long toolYear = 0;
		private long prYear = 0;

		/**
		 * Cards of types '02', '03' and '04' registered in the period, regardless of crime year.
		 */
		private long shoes = 0;
		private long tools = 0;
		private long protects = 0;

		/**
		 * Number of Sample records in the folders counted by the matching *Sample field. These
		 * have no text getter of their own and show only after the slash in the *SampleText
		 * getters.
		 */
		private long shTests = 0;
		private long toolTests = 0;
		private long prTests = 0;

		/**
		 * Number of SampleFolder records of type '02', '03' or '04' received in the period for
		 * this region.
		 */
		private long shSample = 0;
		private long toolSample = 0;
		private long prSample = 0;

		/**
		 * Count of S revelations whose first card is of type '02', '03' or '04'. unions adds the
		 * first-card and second-card groupings, as in OneDactIKline.
		 */
		private long revs = 0;
		private long unions = 0;
		
		public OneTrasologLine(DictUnit du) {
			depart = du;
		}
		
		public DictUnit getDepart() {
			return depart;
		}
		
		/** Возвращает текстовое представление подразделения. */
		public String getDepText() {
			return depart != null ? depart.getValue() : "";
		}

		
		public long getShYear() {
			return shYear;
		}

		public void setShYear(long val) {
			this.shYear = val;
		}

		public String getShYearText() {
			return shYear > 0 ? ""+shYear : "-";
		}

		
		public long getToolYear() {
			return toolYear;
		}

		public void setToolYear(long v) {
			this.toolYear = v;
		}

		public String getToolYearText() {
			return toolYear > 0 ? ""+toolYear : "-";
		}

		
		public long getPrYear() {
			return prYear;
		}

		public void setPrYear(long val) {
			this.prYear = val;
		}

		public String getPrYearText() {
			return prYear > 0 ? ""+prYear : "-";
		}

		
		public long getShoes() {
			return shoes;
		}

		public void setShoes(long val) {
			this.shoes = val;
		}

		public String getShoesText() {
			return shoes > 0 ? ""+shoes : "-";
		}

		
		public long getTools() {
			return tools;
		}

		public void setTools(long val) {
			this.tools = val;
		}

		public String getToolsText() {
			return tools > 0 ? ""+tools : "-";
		}

		
		public long getProtects() {
			return protects;
		}

		public void setProtects(long v) {
			this.protects = v;
		}

		public String getProtectsText() {
			return protects > 0 ? ""+protects : "-";
		}

		
		public long getShTests() {
			return shTests;
		}

		public void setShTests(long v) {
			this.shTests = v;
		}

		public long getToolTests() {
			return toolTests;
		}

		public void setToolTests(long v) {
			this.toolTests = v;
		}

		public long getPrTests() {
			return prTests;
		}

		public void setPrTests(long v) {
			this.prTests = v;
		}

		
		public long getShSample() {
			return shSample;
		}

		public void setShSample(long v) {
			this.shSample = v;
		}

		public String getShSampleText() {
			// Renders folders over samples: shSample 2 with shTests 7 gives "2 / 7". When shSample
			// is 0, the test count is hidden behind "-".
			return shSample > 0 ? ""+shSample + " / " + shTests : "-";
		}

		
		public long getToolSample() {
			return toolSample;
		}

		public void setToolSample(long v) {
			this.toolSample = v;
		}

		public String getToolSampleText() {
			return toolSample > 0 ? ""+toolSample + " / " + toolTests : "-";
		}

		
		public long getPrSample() {
			return prSample;
		}

		public void setPrSample(long v) {
			this.prSample = v;
		}

		public String getPrSampleText() {
			return prSample > 0 ? ""+prSample + " / " + prTests : "-";
		}

		
		public long getRevs() {
			return revs;
		}
		public void setRevs(long revs) {
			this.revs = revs;
		}
		
		/** Возвращает текстовое представление 'revs' или "-". */
		public String getRevsText() {
			return revs > 0 ? ""+revs : "-"; 
		}
		
		public long getUnions() {
			return unions;
		}

		public void setUnions(long v) {
			this.unions = v;
		}

		/** Возвращает текстовое представление 'unions' или "-". */
		public String getUnionsText() {
			return unions > 0 ? ""+unions : "-"; 
		}

		/** Добавляет соответствующие значения заданной строки к текущей. */
		public void add(OneTrasologLine t) {
			// Adds every counter, tests and samples included, so a total row's sample text reads
			// summed folders over summed samples.
			shYear += t.getShYear();
			toolYear += t.getToolYear();
			prYear += t.getPrYear();

			shoes += t.getShoes();
			tools += t.getTools();
			protects += t.getProtects();

			shTests += t.getShTests();
			toolTests += t.getToolTests();
			prTests += t.getPrTests();
			
			shSample += t.getShSample();
			toolSample += t.getToolSample();
			prSample += t.getPrSample();
			
			revs += t.getRevs();
			unions += t.getUnions();
		}
	}
	
	/** Строка таблицы в отчетах с информацией о поступлениях. */
	public class OneInputLine {
		/**
		 * Set only by getRevOpersLines, where rows are per operator; elsewhere it stays null.
		 */
		private User user = null;
		private DictUnit depart;
		
		/**
		 * The four general columns are reused with report-specific meanings. getSpLines stores
		 * portret counts in omp and crime counts in fabula, and getPhotoLines stores photo counts
		 * in fabula.
		 */
		private long fabula = 0;
		private long omp = 0;
		private long exp = 0;
		private long iss = 0;
		
		/**
		 * ik, rev, uni and the numbered groups 1 to 4 are filled in full only by getInputLinesNew.
		 * The other methods set only ik and rev among them.
		 */
		private long ik = 0;
		private long rev = 0;
		private long uni = 0;
		
		private long ik1 = 0;
		private long rev1 = 0;
		private long uni1 = 0;
		
		private long ik2 = 0;
		private long rev2 = 0;
		private long uni2 = 0;
		
		private long ik3 = 0;
		private long rev3 = 0;
		private long uni3 = 0;
		
		private long ik4 = 0;
		private long rev4 = 0;
		private long uni4 = 0;
		
		/**
		 * du may be null, as for the total row made by getTotal.
		 */
		public OneInputLine(DictUnit du) {
			depart = du;
		}
		
		public void setUser(User user) {
			this.user = user;
		}
		
		public User getUser() {
			return user;
		}
		
		public DictUnit getDepart() {
			return depart;
		}
		
		/** Возвращает текстовое представление подразделения. */
		public String getDepText() {
			return depart != null ? depart.getValue() : "";
		}
		
		public long getFabula() {
			return fabula;
		}
		/** Возвращает текстовое представление 'fabula' или "-". */
		public String getFabulaText() {
			return fabula > 0 ? ""+fabula : "-"; 
		}

		public void setFabula(long fabula) {
			this.fabula = fabula;
		}

		public long getOmp() {
			return omp;
		}
		/** Возвращает текстовое представление 'omp' или "-". */
		public String getOmpText() {
			return omp > 0 ? ""+omp : "-"; 
		}

		public void setOmp(long val) {
			this.omp = val;
		}

		public long getExp() {
			return exp;
		}
		/** Возвращает текстовое представление 'exp' или "-". */
		public String getExpText() {
			return exp > 0 ? ""+exp : "-"; 
		}

		public void setExp(long val) {
			this.exp = val;
		}

		public long getIss() {
			return iss;
		}
		/** Возвращает текстовое представление 'iss' или "-". */
		public String getIssText() {
			return iss > 0 ? ""+iss : "-"; 
		}

		public void setIss(long val) {
			this.iss = val;
		}

		public long getIk() {
			return ik;
		}
		/** Возвращает текстовое представление 'ik' или "-". */
		public String getIkText() {
			return ik > 0 ? ""+ik : "-"; 
		}

		public void setIk(long val) {
			this.ik = val;
		}

		public long getRev() {
			return rev;
		}
		/** Возвращает текстовое представление 'rev' или "-". */
		public String getRevText() {
			return rev > 0 ? ""+rev : "-"; 
		}

		public void setRev(long val) {
			this.rev = val;
		}

		public long getUni() {
			return uni;
		}
		/** Возвращает текстовое представление 'uni' или "-". */
		public String getUniText() {
			return uni > 0 ? ""+uni : "-"; 
		}

		public void setUni(long val) {
			this.uni = val;
		}

		public long getIk1() {
			return ik1;
		}
		/** Возвращает текстовое представление 'ik1' или "-". */
		public String getIk1Text() {
			return ik1 > 0 ? ""+ik1 : "-"; 
		}

		public void setIk1(long val) {
			this.ik1 = val;
		}

		public long getRev1() {
			return rev1;
		}
		/** Возвращает текстовое представление 'rev1' или "-". */
		public String getRev1Text() {
			return rev1 > 0 ? ""+rev1 : "-"; 
		}

		public void setRev1(long val) {
			this.rev1 = val;
		}

		public long getUni1() {
			return uni1;
		}
		/** Возвращает текстовое представление 'uni1' или "-". */
		public String getUni1Text() {
			return uni1 > 0 ? ""+uni1 : "-"; 
		}

		public void setUni1(long val) {
			this.uni1 = val;
		}

		public long getIk2() {
			return ik2;
		}
		/** Возвращает текстовое представление 'ik2' или "-". */
		public String getIk2Text() {
			return ik2 > 0 ? ""+ik2 : "-"; 
		}

		public void setIk2(long val) {
			this.ik2 = val;
		}

		public long getRev2() {
			return rev2;
		}
		/** Возвращает текстовое представление 'rev2' или "-". */
		public String getRev2Text() {
			return rev2 > 0 ? ""+rev2 : "-"; 
		}

		public void setRev2(long val) {
			this.rev2 = val;
		}

		public long getUni2() {
			return uni2;
		}
		/** Возвращает текстовое представление 'uni2' или "-". */
		public String getUni2Text() {
			return uni2 > 0 ? ""+uni2 : "-"; 
		}

		public void setUni2(long val) {
			this.uni2 = val;
		}

		public long getIk3() {
			return ik3;
		}
		/** Возвращает текстовое представление 'ik3' или "-". */
		public String getIk3Text() {
			return ik3 > 0 ? ""+ik3 : "-"; 
		}

		public void setIk3(long val) {
			this.ik3 = val;
		}

		public long getRev3() {
			return rev3;
		}
		/** Возвращает текстовое представление 'rev3' или "-". */
		public String getRev3Text() {
			return rev3 > 0 ? ""+rev3 : "-"; 
		}

		public void setRev3(long val) {
			this.rev3 = val;
		}

		public long getUni3() {
			return uni3;
		}
		/** Возвращает текстовое представление 'uni3' или "-". */
		public String getUni3Text() {
			return uni3 > 0 ? ""+uni3 : "-"; 
		}

		public void setUni3(long val) {
			this.uni3 = val;
		}

		public long getIk4() {
			return ik4;
		}
		/** Возвращает текстовое представление 'ik4' или "-". */
		public String getIk4Text() {
			return ik4 > 0 ? ""+ik4 : "-"; 
		}

		public void setIk4(long val) {
			this.ik4 = val;
		}

		public long getRev4() {
			return rev4;
		}
		/** Возвращает текстовое представление 'rev4' или "-". */
		public String getRev4Text() {
			return rev4 > 0 ? ""+rev4 : "-"; 
		}

		public void setRev4(long val) {
			this.rev4 = val;
		}

		public long getUni4() {
			return uni4;
		}
		/** Возвращает текстовое представление 'uni4' или "-". */
		public String getUni4Text() {
			return uni4 > 0 ? ""+uni4 : "-"; 
		}
		public void setUni4(long val) {
			this.uni4 = val;
		}
		
		/** Добавляет соответствующие значения заданной строки к текущей. */
		public void add(OneInputLine t) {
			// Sums all nineteen counters but leaves user and depart untouched. getInputLinesNew
			// relies on this to fold a line with one filled column into an existing row, since the
			// new line's other counters are zero.
			fabula += t.getFabula();
			omp += t.getOmp();
			exp += t.getExp();
			iss += t.getIss();
			ik += t.getIk();
			rev += t.getRev();
			uni += t.getUni();
			ik1 += t.getIk1();
			rev1 += t.getRev1();
			uni1 += t.getUni1();
			ik2 += t.getIk2();
			rev2 += t.getRev2();
			uni2 += t.getUni2();
			ik3 += t.getIk3();
			rev3 += t.getRev3();
			uni3 += t.getUni3();
			ik4 += t.getIk4();
			rev4 += t.getRev4();
			uni4 += t.getUni4();
		}
	}
	
	/** Коды районов, выводимых отдельными строками "4 отдел (СЗФО: ...)". */
	private String[] codesSZFO = new String[] {"64","63","59","66","72","62","58","69","70"};
	
	/** Ищет данные за заданное время по дактилоскопической регистрации. */
	public List<OneInputLine> getRevDactLines(Date begDate, Date endDate) {
		// Returns one row per department code with revelation counts for type '01' cards. A '07'
		// block then splits three ways: areas whose Regions-EKC parent has referCode 2 or 3, each
		// code of codesSZFO, and all remaining areas. Everything is finally sorted by DictUnit
		// order. fabula and omp carry the summed fingers and palms fields of the revelations,
		// while rev and ik carry card counts.
		List<OneInputLine> ret = new ArrayList<OneInputLine>();
		
		OneInputLine line;
		// Dates are compared as YYYYMMDD strings, so both bounds cover whole days: with endDate 10
		// March at 00:00, a revelation dated 10 March 18:30 still matches. Most range queries in
		// this class use the same day comparison.
		List<Object> objs = basicDAO.find(
			"select "+
			"r.departmentCode, "+
			"SUM(r.fingers), "+
			"SUM(r.palms) "+
			"from Revelation r "+
			"where r.deletedChar='N' "+
			"  and r.infoCard1.deletedChar='N' "+
			"  and r.infoCard1.typeCode='01' "+
			"  and r.typeCode='R' "+
			"  and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"GROUP BY r.departmentCode",
			new Object[] {begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			// Rows with a null or blank department code are dropped. Every other code, '07'
			// included, gets its own row in addition to the '07' breakdown below.
			if( p[0] != null && ((String)p[0]).trim().length() > 0 ) {
				line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", (String)p[0]));
				// выявления дактилоскопии
				Object countObj = basicDAO.findSingle(
					"select COUNT(ik) from InfoCard ik "+
					"where ik.deletedChar='N' "+
					"  and ik.typeCode='01' "+
					"  and exists("+
					"    select r from Revelation r "+
					"    where r.deletedChar='N' "+
					"      and r.infoCard1=ik "+
					"      and r.typeCode='R' "+
					"      and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
					"      and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
					"      and r.departmentCode=?"+
					")", new Object[] {begDate,endDate,(String)p[0]}
				);
				// Counts distinct type '01' cards that have at least one matching R revelation in
				// this department. A card revealed three times adds 1 here, while its fingers and
				// palms are summed three times in p[1] and p[2].
				if( countObj != null ) line.setRev((Long)countObj);
				// фабулы
				if( p[1] != null ) line.setFabula((Long)p[1]);
				// ОМП
				if( p[2] != null ) line.setOmp((Long)p[2]);
				// учетные
				countObj = basicDAO.findSingle(
					"select COUNT(ik) from InfoCard ik "+
					"where ik.deletedChar='N' "+
					"  and ik.typeCode='01' "+
					"  and exists ("+
					"    select r from Revelation r "+
					"    where r.deletedChar='N' "+
					"      and (r.infoCard1=ik or r.infoCard2=ik) "+
					"      and r.typeCode='U' "+
					"      and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
					"      and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
					"      and r.departmentCode=?"+
					")", new Object[] {begDate,endDate,(String)p[0]}
				);
				// Here a card counts if it sits on either side of a U revelation, as infoCard1 or
				// infoCard2; each card still counts once.
				if( countObj != null ) line.setIk((Long)countObj);
				ret.add(line);
			}
		}
		
		// промежуточный итог
		List<DictUnit> lst = DictionariesDAO.getValues("Area");
		// Builds an IN-list suffix from Area units whose Regions-EKC parent has referCode 2 or 3.
		// For example, qualifying areas 05 and 11 give .expertz.crime.address.areaCode in
		// ('05','11'). The suffix starts with a dot so it can be appended to r.infoCard1 or ik.
		boolean need = false;
		String q = ".expertz.crime.address.areaCode in (";
		DictUnit duDep;
		for(DictUnit du: lst) {
			duDep = DictionariesDAO.getValue("Regions-EKC", du.getReferCode());
			// Areas whose parent has any other referCode are skipped; need records whether a comma
			// is due before the next code.
			if( ! ("2".equals(duDep.getReferCode()) || "3".equals(duDep.getReferCode())) ) continue;
			if( need ) q += ",";
			q += "'"+ du.getUnitCode() +"'";
			need = true;
		}
		q += ")";
		// The selected literal becomes the row label via p[0]. Only department '07' revelations
		// whose first card's crime lies in the listed areas are summed.
		Object obj = basicDAO.findSingle("select "+
			"'4 отдел (СПб и ЛО)', "+
			"SUM(r.fingers), "+
			"SUM(r.palms) "+
			"from Revelation r "+
			"where r.deletedChar='N' "+
			"  and r.infoCard1.deletedChar='N' "+
			"  and r.infoCard1.typeCode='01' "+
			"  and r.typeCode='R' "+
			"  and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and r.departmentCode='07'"+
			" and r.infoCard1"+q, new Object[] {begDate, endDate});
		// An aggregate query without GROUP BY returns one row even when nothing matches, so p is
		// always present. Its SUMs are then null, and the null checks below leave those counts at
		// zero.
		Object[] p = (Object[])obj;
		DictUnit du = new DictUnit();
		// String comparison ranks a space below digits and letters. The two spaces therefore place
		// this row ahead of the SZFO rows, which start with a single space, and ahead of orders
		// starting with a digit or letter.
		du.setValue( (String)p[0] ); du.setOrder("  ");
		line = new OneInputLine(du);
		// выявления дактилоскопии
		Object countObj = basicDAO.findSingle(
			"select COUNT(ik) from InfoCard ik "+
			"where ik.deletedChar='N' "+
			"  and ik.typeCode='01' "+
			"  and exists("+
			"    select r from Revelation r "+
			"    where r.deletedChar='N' "+
			"      and r.infoCard1=ik "+
			"      and r.typeCode='R' "+
			"      and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"      and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"      and r.departmentCode='07'"+
			") and ik"+q, new Object[] {begDate,endDate}
		);
		// Same distinct-card count as above, narrowed to department '07' and the listed areas by
		// the appended ik suffix.
		if( countObj != null ) line.setRev((Long)countObj);
		// фабулы
		if( p[1] != null ) line.setFabula((Long)p[1]);
		// ОМП
		if( p[2] != null ) line.setOmp((Long)p[2]);
		// учетные
		countObj = basicDAO.findSingle(
			"select COUNT(ik) from InfoCard ik "+
			"where ik.deletedChar='N' "+
			"  and ik.typeCode='01' "+
			"  and exists ("+
			"    select r from Revelation r "+
			"    where r.deletedChar='N' "+
			"      and (r.infoCard1=ik or r.infoCard2=ik) "+
			"      and r.typeCode='U' "+
			"      and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"      and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"      and r.departmentCode='07'"+
			") and ik"+q, new Object[] {begDate,endDate}
		);
		if( countObj != null ) line.setIk((Long)countObj);
		ret.add(line);
		// 4 отдел (СЗФО)
		DictUnit area;
		// One row per code in codesSZFO. Each row counts department '07' revelations whose first
		// card's crime area equals that code, which is bound as a parameter.
		for(String code: codesSZFO) {
			obj = basicDAO.findSingle(
				"select "+
				"'4 отдел (СЗФО)', "+
				"SUM(r.fingers), "+
				"SUM(r.palms) "+
				"from Revelation r "+
				"where r.deletedChar='N' "+
				"  and r.infoCard1.deletedChar='N' "+
				"  and r.infoCard1.typeCode='01' "+
				"  and r.typeCode='R' "+
				"  and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
				"  and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
				"  and r.departmentCode='07'"+
				" and r.infoCard1.expertz.crime.address.areaCode = ?", new Object[] {begDate, endDate, code});
			p = (Object[])obj;

			// The Area dictionary entry supplies both the name inserted into the label and the
			// order used for sorting.
			area = DictionariesDAO.getValue("Area", code);
			du = new DictUnit();
			du.setValue("4 отдел (СЗФО: "+area.getValue()+")");
			// The leading space ranks these rows after the two-space subtotal and ahead of orders
			// starting with a digit, while keeping them in area order among themselves.
			du.setOrder(" "+area.getOrder());
			line = new OneInputLine(du);

			// выявления дактилоскопии
			countObj = basicDAO.findSingle(
				"select COUNT(ik) from InfoCard ik "+
				"where ik.deletedChar='N' "+
				"  and ik.typeCode='01' "+
				"  and exists("+
				"    select r from Revelation r "+
				"    where r.deletedChar='N' "+
				"      and r.infoCard1=ik "+
				"      and r.typeCode='R' "+
				"      and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
				"      and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
				"      and r.departmentCode='07'"+
				") and ik.expertz.crime.address.areaCode = ?", new Object[] {begDate, endDate, code}
			);
			if( countObj != null ) line.setRev((Long)countObj);
			// фабулы
			if( p[1] != null ) line.setFabula((Long)p[1]);
			// ОМП
			if( p[2] != null ) line.setOmp((Long)p[2]);
			// учетные
			countObj = basicDAO.findSingle(
				"select COUNT(ik) from InfoCard ik "+
				"where ik.deletedChar='N' "+
				"  and ik.typeCode='01' "+
				"  and exists ("+
				"    select r from Revelation r "+
				"    where r.deletedChar='N' "+
				"      and (r.infoCard1=ik or r.infoCard2=ik) "+
				"      and r.typeCode='U' "+
				"      and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
				"      and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
				"      and r.departmentCode='07'"+
				") and ik.expertz.crime.address.areaCode = ?", new Object[] {begDate,endDate,code}
			);
			if( countObj != null ) line.setIk((Long)countObj);
			ret.add(line);
		}
		// прочие
		need = false;
		q = ".expertz.crime.address.areaCode in (";
		for(DictUnit unit: lst) {
			duDep = DictionariesDAO.getValue("Regions-EKC", unit.getReferCode());
			if( ! ("2".equals(duDep.getReferCode()) || "3".equals(duDep.getReferCode())) ) continue;
			if( need ) q += ",";
			q += "'"+ unit.getUnitCode() +"'";
			need = true;
		}
		for(String code: codesSZFO) {
			if( need ) q += ",";
			q += "'"+ code +"'";
			need = true;
		}
		q += ")";
		obj = basicDAO.findSingle(
			"select '4 отдел (прочие)', "+
			"SUM(r.fingers), "+
			"SUM(r.palms) "+
			"from Revelation r "+
			"where r.deletedChar='N' "+
			"  and r.infoCard1.deletedChar='N' "+
			"  and r.infoCard1.typeCode='01' "+
			"  and r.typeCode='R' "+
			"  and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and r.departmentCode='07'"+
			" and not r.infoCard1"+q, new Object[] {begDate, endDate});
		p = (Object[])obj;
		du = new DictUnit();
		// Order "00" places this row among orders beginning with digits, after all the rows whose
		// order starts with a space.
		du.setValue( (String)p[0] ); du.setOrder("00");
		line = new OneInputLine(du);
		// выявления дактилоскопии
		countObj = basicDAO.findSingle(
			"select COUNT(ik) from InfoCard ik "+
			"where ik.deletedChar='N' "+
			"  and ik.typeCode='01' "+
			"  and exists("+
			"    select r from Revelation r "+
			"    where r.deletedChar='N' "+
			"      and r.infoCard1=ik "+
			"      and r.typeCode='R' "+
			"      and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"      and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"      and r.departmentCode='07'"+
			") and not ik"+q, new Object[] {begDate,endDate}
		);
		if( countObj != null ) line.setRev((Long)countObj);
		// фабулы
		if( p[1] != null ) line.setFabula((Long)p[1]);
		// ОМП
		if( p[2] != null ) line.setOmp((Long)p[2]);
		// учетные
		countObj = basicDAO.findSingle(
			"select COUNT(ik) from InfoCard ik "+
			"where ik.deletedChar='N' "+
			"  and ik.typeCode='01' "+
			"  and exists ("+
			"    select r from Revelation r "+
			"    where r.deletedChar='N' "+
			"      and (r.infoCard1=ik or r.infoCard2=ik) "+
			"      and r.typeCode='U' "+
			"      and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"      and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"      and r.departmentCode='07'"+
			") and not ik"+q, new Object[] {begDate,endDate}
		);
		if( countObj != null ) line.setIk((Long)countObj);
		ret.add(line);
		
		// сортируем полученное
		OneInputLine tmp = null;
		// Repeated adjacent-swap passes: whenever a row's order is greater than the next row's,
		// the two trade places, and passes repeat until one ends with tmp still null. For example,
		// orders 03, 01, 02 become 01, 02, 03 in the first pass, and the second pass swaps
		// nothing. Rows with no depart compare as "".
		do {
			tmp = null;
			for(int i=1; i<ret.size(); ++i) {
				String order1 = "";
				if( ret.get(i-1).getDepart() != null ) order1 = ret.get(i-1).getDepart().getOrder();
				String order2 = "";
				if( ret.get(i).getDepart() != null ) order2 = ret.get(i).getDepart().getOrder();
				int comp = order1.compareTo(order2);
				if( comp > 0 ) {
					tmp = ret.get(i-1);
					ret.remove(i-1); ret.add(i, tmp);
				}
			}
		} while(tmp != null);
		
		return ret;
	}
	
	/** Ищет данные по выявлениям и учетам СП за заданное время в разрезе операторов.
	 * Если depart=null, то данные выбираются по всем, иначе - только для указанного. */
	public List<OneInputLine> getRevOpersLines(Date begDate, Date endDate, DictUnit depart, DictUnit group) {
		// Rows are per operator of RevelationCP records. rev counts R records, ik ends up counting
		// portrets on either side of U records, and depart is the operator's department.
		List<OneInputLine> ret = new ArrayList<OneInputLine>();
		
		String q = "select "+
			"r.operator.id, "+
			"SUM(CASE WHEN r.typeCode='R' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN r.typeCode='U' THEN 1 ELSE 0 END) "+
			"from RevelationCP r "+
			"where r.deletedChar='N' "+
			"  and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		List<Object> objs;
		// Without a department, or with one that lacks a unit code, all operators are counted. The
		// group filter applies only on top of a department.
		if( depart == null || depart.getUnitCode() == null ) objs = basicDAO.find(q +" GROUP BY r.operator.id", new Object[] {begDate, endDate});
		else {
			q += " and r.operator.departmentCode=?";
			if( group == null || group.getUnitCode() == null ) objs = basicDAO.find(q +" GROUP BY r.operator.id", new Object[] {begDate, endDate, depart.getUnitCode()});
			else objs = basicDAO.find(q +" and r.operator.groupCode=? GROUP BY r.operator.id", new Object[] {begDate, endDate, depart.getUnitCode(), group.getUnitCode()});
		}
		
		OneInputLine line;
		User user;
		Object[] p;
		for(Object obj: objs) {
			p = (Object[])obj;
			try {
				if( p[0] != null && ((String)p[0]).trim().length() > 0 ) {
					// Operators whose User cannot be loaded raise EntityNotFoundException and are
					// left out. Rows with a null or blank operator id are skipped before the
					// lookup.
					user = (User)basicDAO.find(User.class, (String)p[0]);
					line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", user.getDepartmentCode()));
					line.setUser(user);
					line.setRev((Long)p[1]);
					// p[2] is the number of U records. The loop below replaces it with a distinct
					// portret count whenever that query returns a value.
					line.setIk((Long)p[2]);
					ret.add(line);
				}
			} catch(EntityNotFoundException e) {
			}
		}
		
		// Counts distinct live SubjectPortret records joined to this operator's U records as cp1
		// or cp2, so one portret linked by two U records counts once. Every row in ret has a user,
		// so getUser() below is never null.
		q = "select count(cp) from SubjectPortret cp "+
			"where cp.deletedChar='N' "+
			"  and exists("+
			"    select r from RevelationCP r "+
			"    where r.deletedChar='N' "+
			"      and r.typeCode='U' "+
			"      and r.operator.id=? "+
			"      and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"      and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"      and (r.cp1=cp or r.cp2=cp)"+
			")";
		for(OneInputLine line1: ret) {
			Object obj = basicDAO.findSingle(q, new Object[] {line1.getUser().getId(), begDate, endDate});
			if( obj != null ) line1.setIk((Long)obj);
		}
		
		// отсортируем
		OneInputLine tmp = null;
		// Sorts by department order, then by getFio when the orders are equal. Because comp < 0
		// skips the pair, the fio comparison decides only for equal orders: two rows of order 02
		// with fio B then A swap to A, B.
		do {
			tmp = null;
			for(int i=1; i<ret.size(); ++i) {
				String order1 = "";
				if( ret.get(i-1).getDepart() != null ) order1 = ret.get(i-1).getDepart().getOrder();
				String order2 = "";
				if( ret.get(i).getDepart() != null ) order2 = ret.get(i).getDepart().getOrder();
				int comp = order1.compareTo(order2);
				if( comp < 0 ) continue;
				if( comp > 0 || ret.get(i-1).getUser().getFio().compareTo( ret.get(i).getUser().getFio() ) > 0 ) {
					tmp = ret.get(i-1);
					ret.remove(i-1); ret.add(i, tmp);
				}
			}
		} while(tmp != null);
		
		return ret;
	}
	
	/** Ищет данные за заданное время в разрезе отделов. */
	public List<OneInputLine> getInputLines(Date begDate, Date endDate) {
		// One row per department code from InputsView, already ordered by the view's order column,
		// so no sort runs here.
		List<OneInputLine> ret = new ArrayList<OneInputLine>();
		
		OneInputLine line;
		List<Object> objs = basicDAO.find(
			"select "+
			"v.departmentCode, "+
			"SUM(v.fabula), "+
			"SUM(v.omp), "+
			"SUM(v.exp), "+
			"SUM(v.iss), "+
			"SUM(v.ik), "+
			"SUM(v.rev) "+
			"from InputsView v "+
			"where TO_CHAR(v.regDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(v.regDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"GROUP BY v.departmentCode,v.order ORDER BY v.order",
			new Object[] {begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", code));
			// The setters take a primitive long, so each SUM must come back non-null; a null would
			// fail on unboxing.
			line.setFabula((Long)p[1]);
			line.setOmp((Long)p[2]);
			line.setExp((Long)p[3]);
			line.setIss((Long)p[4]);
			line.setIk((Long)p[5]);
			line.setRev((Long)p[6]);
			ret.add(line);
		}
		
		return ret;
	}
	
	/** Ищет данные за заданное время в разрезе отделов по дате изменения записей. */
	public List<OneInputLine> getInputLinesNew(Date begDate, Date endDate) {
		// Collects rows from eleven queries keyed by department code, all selecting records by
		// their update date. Each query fills its own columns, and later queries merge into
		// existing rows through OneInputLine.add.
		Map<String, OneInputLine> mapLines = new HashMap<String, OneInputLine>();
		OneInputLine line, ex;
		
		// Counts live Crime records changed in the range into fabula. As the first source, this
		// loop puts rows straight into the empty map.
		List<Object> objs = basicDAO.find(
			"select "+
			"c.departmentCode, "+
			"count(c) "+
			"from Crime c "+
			"where TO_CHAR(c.updateDt,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(c.updateDt,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and c.deletedChar='N' "+
			"GROUP BY c.departmentCode ",
			new Object[] {begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			// A null department code, or one with no Regions-EKC entry, is keyed as "-", so the
			// later merges fold such records into one row.
			String code = "-";
			if( p[0] != null ) code = (String)p[0];
			line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", code));
			if( line.getDepart() == null ) code = "-";
			line.setFabula((Long)p[1]);
			mapLines.put(code, line);
		}
		
		objs = basicDAO.find(
			"select "+
			"j.departmentCode, "+
			"count(j) "+
			"from OmpJournal j "+
			"where TO_CHAR(j.updateDt,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(j.updateDt,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and j.deletedChar='N' "+
			"GROUP BY j.departmentCode ",
			new Object[] {begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "-";
			if( p[0] != null ) code = (String)p[0];
			line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", code));
			if( line.getDepart() == null ) code = "-";
			line.setOmp((Long)p[1]);
			// Merge step shared by all later sources. A new code stores the line as it is, and a
			// known code adds it to the existing row, where only this query's columns are
			// non-zero.
			ex = mapLines.get(code);
			if( ex == null ) mapLines.put(code, line);
			else ex.add(line);
		}
		
		// Expertz records of type '01' go to exp and those of type '02' to iss.
		objs = basicDAO.find(
			"select "+
			"e.departmentCode, "+
			"SUM(CASE WHEN e.typeCode='01' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN e.typeCode='02' THEN 1 ELSE 0 END) "+
			"from Expertz e "+
			"where TO_CHAR(e.updateDt,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(e.updateDt,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and e.deletedChar='N' "+
			"GROUP BY e.departmentCode ",
			new Object[] {begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "-";
			if( p[0] != null ) code = (String)p[0];
			line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", code));
			if( line.getDepart() == null ) code = "-";
			line.setExp((Long)p[1]);
			line.setIss((Long)p[2]);
			ex = mapLines.get(code);
			if( ex == null ) mapLines.put(code, line);
			else ex.add(line);
		}
		
		// Cards with an ekc department and registration date, counted per type: '01' into ik, '02'
		// into ik1, '03' into ik2 and '04' into ik3.
		objs = basicDAO.find(
			"select "+
			"ik.ekcDepartmentCode, "+
			"SUM(CASE WHEN ik.typeCode='01' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN ik.typeCode='02' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN ik.typeCode='03' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN ik.typeCode='04' THEN 1 ELSE 0 END) "+
			"from InfoCard ik "+
			"where TO_CHAR(ik.updateDt,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(ik.updateDt,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and ik.deletedChar='N' "+
			"  and ik.ekcDepartmentCode is not null "+
			"  and ik.ekcRegDate is not null "+
			"GROUP BY ik.ekcDepartmentCode ",
			new Object[] {begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "-";
			if( p[0] != null ) code = (String)p[0];
			line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", code));
			if( line.getDepart() == null ) code = "-";
			line.setIk((Long)p[1]);
			line.setIk1((Long)p[2]);
			line.setIk2((Long)p[3]);
			line.setIk3((Long)p[4]);
			ex = mapLines.get(code);
			if( ex == null ) mapLines.put(code, line);
			else ex.add(line);
		}
		
		// The same counts keyed by the ekp department, added onto the same columns. A card
		// carrying both codes therefore counts once under each department.
		objs = basicDAO.find(
			"select "+
			"ik.ekpDepartmentCode, "+
			"SUM(CASE WHEN ik.typeCode='01' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN ik.typeCode='02' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN ik.typeCode='03' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN ik.typeCode='04' THEN 1 ELSE 0 END) "+
			"from InfoCard ik "+
			"where TO_CHAR(ik.updateDt,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(ik.updateDt,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and ik.deletedChar='N' "+
			"  and ik.ekpDepartmentCode is not null "+
			"  and ik.ekpRegDate is not null "+
			"GROUP BY ik.ekpDepartmentCode ",
			new Object[] {begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "-";
			if( p[0] != null ) code = (String)p[0];
			line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", code));
			if( line.getDepart() == null ) code = "-";
			line.setIk((Long)p[1]);
			line.setIk1((Long)p[2]);
			line.setIk2((Long)p[3]);
			line.setIk3((Long)p[4]);
			ex = mapLines.get(code);
			if( ex == null ) mapLines.put(code, line);
			else ex.add(line);
		}
		
		// Revelations with a type '01' first card: R records go to rev and U records to uni.
		objs = basicDAO.find(
			"select "+
			"r.departmentCode, "+
			"SUM(CASE WHEN r.typeCode='R' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN r.typeCode='U' THEN 1 ELSE 0 END) "+
			"from Revelation r "+
			"where TO_CHAR(r.updateDt,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(r.updateDt,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and r.deletedChar='N' "+
			"  and r.infoCard1.typeCode='01' "+
			"GROUP BY r.departmentCode ",
			new Object[] {begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "-";
			if( p[0] != null ) code = (String)p[0];
			line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", code));
			if( line.getDepart() == null ) code = "-";
			line.setRev((Long)p[1]);
			line.setUni((Long)p[2]);
			ex = mapLines.get(code);
			if( ex == null ) mapLines.put(code, line);
			else ex.add(line);
		}
		
		// S revelations split by the first card's type '02', '03' or '04' into rev1, rev2 and
		// rev3.
		objs = basicDAO.find(
			"select "+
			"r.departmentCode, "+
			"SUM(CASE WHEN r.infoCard1.typeCode='02' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN r.infoCard1.typeCode='03' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN r.infoCard1.typeCode='04' THEN 1 ELSE 0 END) "+
			"from Revelation r "+
			"where TO_CHAR(r.updateDt,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(r.updateDt,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and r.deletedChar='N' "+
			"  and r.typeCode='S' "+
			"GROUP BY r.departmentCode ",
			new Object[] {begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "-";
			if( p[0] != null ) code = (String)p[0];
			line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", code));
			if( line.getDepart() == null ) code = "-";
			line.setRev1((Long)p[1]);
			line.setRev2((Long)p[2]);
			line.setRev3((Long)p[3]);
			ex = mapLines.get(code);
			if( ex == null ) mapLines.put(code, line);
			else ex.add(line);
		}
		
		// U revelations split the same way into uni1, uni2 and uni3. U records on type '01' cards
		// also match here, but they fall in no CASE branch and add zero.
		objs = basicDAO.find(
			"select "+
			"r.departmentCode, "+
			"SUM(CASE WHEN r.infoCard1.typeCode='02' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN r.infoCard1.typeCode='03' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN r.infoCard1.typeCode='04' THEN 1 ELSE 0 END) "+
			"from Revelation r "+
			"where TO_CHAR(r.updateDt,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(r.updateDt,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and r.deletedChar='N' "+
			"  and r.typeCode='U' "+
			"GROUP BY r.departmentCode ",
			new Object[] {begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "-";
			if( p[0] != null ) code = (String)p[0];
			line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", code));
			if( line.getDepart() == null ) code = "-";
			line.setUni1((Long)p[1]);
			line.setUni2((Long)p[2]);
			line.setUni3((Long)p[3]);
			ex = mapLines.get(code);
			if( ex == null ) mapLines.put(code, line);
			else ex.add(line);
		}
		
		// Portrets of every department except '07', keyed by departmentCode and counted into ik4
		// when they have a date.
		objs = basicDAO.find(
			"select "+
			"sp.departmentCode, "+
			"count(sp) "+
			"from SubjectPortret sp "+
			"where TO_CHAR(sp.updateDt,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(sp.updateDt,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and sp.deletedChar='N' "+
			"  and sp.departmentCode is not null "+
			"  and sp.date is not null "+
			"  and sp.departmentCode <> '07' "+
			"GROUP BY sp.departmentCode ",
			new Object[] {begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "-";
			if( p[0] != null ) code = (String)p[0];
			line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", code));
			if( line.getDepart() == null ) code = "-";
			line.setIk4((Long)p[1]);
			ex = mapLines.get(code);
			if( ex == null ) mapLines.put(code, line);
			else ex.add(line);
		}
		// СП отдела 07 учитываются по номеру и дате 07
		Object obj = basicDAO.findSingle(
			"select "+
			"'07', "+
			"count(sp) "+
			"from SubjectPortret sp "+
			"where TO_CHAR(sp.updateDt,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(sp.updateDt,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and sp.deletedChar='N' "+
			"  and sp.number07 is not null "+
			"  and sp.date07 is not null "+
			"  and sp.departmentCode='07'",
			new Object[] {begDate, endDate}
		);
		// Department '07' portrets are selected by number07 and date07 instead. The query always
		// returns one row, so its count is checked to avoid adding an all-zero '07' row.
		Object[] p = (Object[])obj;
		if( (Long)p[1] > 0L ) {
			String code = "-";
			if( p[0] != null ) code = (String)p[0];
			line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", code));
			if( line.getDepart() == null ) code = "-";
			line.setIk4((Long)p[1]);
			ex = mapLines.get(code);
			if( ex == null ) mapLines.put(code, line);
			else ex.add(line);
		}
		
		// RevelationCP records: R goes to rev4 and U to uni4.
		objs = basicDAO.find(
			"select "+
			"r.departmentCode, "+
			"SUM(CASE WHEN r.typeCode='R' THEN 1 ELSE 0 END), "+
			"SUM(CASE WHEN r.typeCode='U' THEN 1 ELSE 0 END) "+
			"from RevelationCP r "+
			"where TO_CHAR(r.updateDt,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(r.updateDt,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"  and r.deletedChar='N' "+
			"GROUP BY r.departmentCode ",
			new Object[] {begDate, endDate}
		);
		for(Object obj1: objs) {
			Object[] p1 = (Object[])obj1;
			String code = "-";
			if( p1[0] != null ) code = (String)p1[0];
			line = new OneInputLine(DictionariesDAO.getValue("Regions-EKC", code));
			if( line.getDepart() == null ) code = "-";
			line.setRev4((Long)p1[1]);
			line.setUni4((Long)p1[2]);
			ex = mapLines.get(code);
			if( ex == null ) mapLines.put(code, line);
			else ex.add(line);
		}

		// сортируем полученное
		List<OneInputLine> ret = new ArrayList<OneInputLine>();
		// HashMap iteration order is unspecified, so the rows are sorted by department order. Rows
		// without a depart, or with a null order, compare as "" and come first.
		for(OneInputLine l: mapLines.values()) ret.add(l);
		OneInputLine tmp = null;
		do {
			tmp = null;
			for(int i=1; i<ret.size(); ++i) {
				String s1 = "";
				if( ret.get(i-1).getDepart() != null ) s1 = ret.get(i-1).getDepart().getOrder();
				String s2 = "";
				if( ret.get(i).getDepart() != null ) s2 = ret.get(i).getDepart().getOrder();
				if( s1 == null ) s1 = "";
				if( s2 == null ) s2 = "";
				int comp = s1.compareTo(s2);
				if( comp > 0 ) {
					tmp = ret.get(i-1);
					ret.remove(i-1); ret.add(i, tmp);
				}
			}
		} while(tmp != null);
		
		return ret;
	}
	
	/** Ищет данные за заданное время в разрезе сотрудников. Если dCode пуст, то поиск осуществляется по всем отделам. */
	public List<OneInputLine> getPersonLines(Date begDate, Date endDate, String dCode) {
		// Per-user totals from InputsView, ordered by user in the query. The label is the user
		// value and no order is set, because no sort follows.
		String q = "select "+
			"v.user, "+
			"SUM(v.fabula), "+
			"SUM(v.omp), "+
			"SUM(v.exp), "+
			"SUM(v.iss), "+
			"SUM(v.ik), "+
			"SUM(v.rev) "+
			"from InputsView v "+
			"where TO_CHAR(v.regDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(v.regDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";

		List<Object> objs;
		// A null or blank dCode selects all departments; otherwise only rows of that department
		// code are counted.
		if( dCode == null || dCode.trim().length() == 0 ) objs = basicDAO.find(q +" GROUP BY v.user ORDER BY v.user", new Object[] {begDate, endDate});
		else objs = basicDAO.find(q +" AND v.departmentCode=? GROUP BY v.user ORDER BY v.user", new Object[] {begDate, endDate, dCode});
		
		List<OneInputLine> ret = new ArrayList<OneInputLine>();
		OneInputLine line;
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String user = (String)p[0];
			DictUnit du = new DictUnit();
			du.setValue(user);
			line = new OneInputLine(du); 
			line.setFabula((Long)p[1]);
			line.setOmp((Long)p[2]);
			line.setExp((Long)p[3]);
			line.setIss((Long)p[4]);
			line.setIk((Long)p[5]);
			line.setRev((Long)p[6]);
			ret.add(line);
		}
		
		return ret;
	}
	
	/**
	 * Ищет данные по дактилоскопии.
	 * @param begDate дата начала
	 * @param endDate дата окончания
	 * @param depCode код отдела
	 * @param textUGD отбор по наличию номера дела: 1-есть, 2-нет, другое-все
	 */
	public List<OneDactIKline> getDactLines(Date begDate, Date endDate, String depCode, String textUGD) {
		// Builds one OneDactIKline per crime area of type '01' cards, merging five queries through
		// the map, then sorts by area order.
		Map<String, OneDactIKline> m = new HashMap<String, OneDactIKline>();
		// The department's referCode picks the card fields to query: referCode 1 uses
		// ekcDepartmentCode and ekcRegDate, and any other value uses the ekp pair.
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", depCode);
		OneDactIKline line;
		
		String q = "select i.expertz.crime.address.areaCode, COUNT(i) from InfoCard i where i.deletedChar='N' "+
			"and i.typeCode='01' ";
		if( "1".equals(depDU.getReferCode()) ) q += "and i.ekcDepartmentCode=? "+
			"and TO_CHAR(i.expertz.crime.crimeDate,'YYYY') = TO_CHAR(?,'YYYY') "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		else q += "and i.ekpDepartmentCode=? "+
			"and TO_CHAR(i.expertz.crime.crimeDate,'YYYY') = TO_CHAR(?,'YYYY') "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		// The numDela switch described in the javadoc is appended to every query of this method,
		// so all columns of a row share one filter.
		if( "1".equals(textUGD) ) q += " and i.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and i.expertz.crime.numDela is null";
		q += " GROUP BY i.expertz.crime.address.areaCode";
		// begDate is bound twice, once for the crime-year comparison and once as the range start,
		// matching the four placeholders.
		List<Object> objs = basicDAO.find(q, new Object[] {depCode, begDate, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			Long val = (Long)p[1];
			line = m.get(code);
			if( line == null ) {
				line = new OneDactIKline(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			// Set rather than added, because the query groups by area and each area occurs once in
			// its result.
			line.setIkYear(val);
		}
		
		// все учеты за период
		q = "select i.expertz.crime.address.areaCode, COUNT(i) from InfoCard i where i.deletedChar='N' "+
			"and i.typeCode='01' ";
		if( "1".equals(depDU.getReferCode()) ) q += "and i.ekcDepartmentCode=? "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		else q += "and i.ekpDepartmentCode=? "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and i.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and i.expertz.crime.numDela is null";
		q += " GROUP BY i.expertz.crime.address.areaCode";
		// Three bindings, since the period query has no crime-year condition.
		objs = basicDAO.find(q, new Object[] {depCode, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			Long val = (Long)p[1];
			line = m.get(code);
			if( line == null ) {
				line = new OneDactIKline(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			line.setIks(val);
		}
		
		// выявления
		q = "select r.infoCard1.expertz.crime.address.areaCode, COUNT(r) "+
			"from Revelation r where r.deletedChar='N' "+
			"and r.typeCode='R' "+
			"and r.departmentCode=? and r.infoCard1.typeCode = '01' "+
			"and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and r.infoCard1.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and r.infoCard1.expertz.crime.numDela is null";
		q += " GROUP BY r.infoCard1.expertz.crime.address.areaCode";
		objs = basicDAO.find(q, new Object[] {depCode, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			// The revelation queries map a null area to "00", while the card queries above keep a
			// null key, which HashMap allows. Cards and revelations without an area can therefore
			// land in different rows.
			String code = "00";
			if( p[0] != null ) code = (String)p[0];
			line = m.get(code);
			if( line == null ) {
				line = new OneDactIKline(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			Long val = (Long)p[1];
			line.setRevs(val);
		}
		
		// учетные
		q = "select r.infoCard1.expertz.crime.address.areaCode, COUNT(r) "+
			"from Revelation r where r.deletedChar='N' "+
			"and r.typeCode='U' "+
			"and r.departmentCode=? and r.infoCard1.typeCode = '01' "+
			"and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and r.infoCard1.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and r.infoCard1.expertz.crime.numDela is null";
		q += " GROUP BY r.infoCard1.expertz.crime.address.areaCode";
		objs = basicDAO.find(q, new Object[] {depCode, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "00";
			if( p[0] != null ) code = (String)p[0];
			line = m.get(code);
			if( line == null ) {
				line = new OneDactIKline(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			Long val = (Long)p[1];
			line.setUnions(val);
		}
		
		// учетные (парные)
		q = "select r.infoCard2.expertz.crime.address.areaCode, COUNT(r) "+
			"from Revelation r where r.deletedChar='N' "+
			"and r.typeCode='U' "+
			"and r.departmentCode=? and r.infoCard2.typeCode = '01' "+
			"and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and r.infoCard2.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and r.infoCard2.expertz.crime.numDela is null";
		q += " GROUP BY r.infoCard2.expertz.crime.address.areaCode";
		objs = basicDAO.find(q, new Object[] {depCode, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "00";
			if( p[0] != null ) code = (String)p[0];
			line = m.get(code);
			if( line == null ) {
				line = new OneDactIKline(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			Long val = (Long)p[1];
			// Adds the second-card grouping to the first-card count already set, so unions counts
			// a U revelation under each of its two cards' areas.
			line.setUnions(val+line.getUnions());
		}

		// сортируем полученное
		List<OneDactIKline> ret = new ArrayList<OneDactIKline>();
		ret.addAll(m.values());
		OneDactIKline oil = null;
		do {
			oil = null;
			for(int i=1; i<ret.size(); ++i) {
				// Same adjacent-swap sort as in getRevDactLines; orderOf makes null departs and
				// null orders compare as "".
				if( orderOf(ret.get(i-1).getDepart()).compareTo(orderOf(ret.get(i).getDepart())) > 0 ) {
					oil = ret.get(i-1);
					ret.remove(i-1);
					ret.add(i, oil);
				}
			}
		} while(oil != null);

		return ret;
	}
	
	/**
	 * Ищет данные по трасологии.
	 * @param begDate дата начала
	 * @param endDate дата окончания
	 * @param depCode код отдела
	 * @param textUGD отбор по наличию номера дела: 1-есть, 2-нет, другое-все
	 */
	public List<OneTrasologLine> getTrasLines(Date begDate, Date endDate, String depCode, String textUGD) {
		// Builds one OneTrasologLine per crime area for card types '02', '03' and '04'. Sample
		// folders, S revelations and U revelations are folded in through the map before the order
		// sort.
		Map<String, OneTrasologLine> m = new HashMap<String, OneTrasologLine>();
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", depCode);
		OneTrasologLine line;
		
		String q = "select i.expertz.crime.address.areaCode, COUNT(i) from InfoCard i "+
			"where i.deletedChar='N' "+
			"and i.typeCode='02' ";
		if( "1".equals(depDU.getReferCode()) ) q += "and i.ekcDepartmentCode=? "+
			"and TO_CHAR(i.expertz.crime.crimeDate,'YYYY') = TO_CHAR(?,'YYYY') "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		else q += "and i.ekpDepartmentCode=? "+
			"and TO_CHAR(i.expertz.crime.crimeDate,'YYYY') = TO_CHAR(?,'YYYY') "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and i.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and i.expertz.crime.numDela is null";
		q += " GROUP BY i.expertz.crime.address.areaCode";
		// Four bindings again, with the crime-year comparison using begDate's year. Each of the
		// three year queries fills one of shYear, toolYear and prYear.
		List<Object> objs = basicDAO.find(q, new Object[] {depCode, begDate, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			Long val = (Long)p[1];
			line = m.get(code);
			if( line == null ) {
				line = new OneTrasologLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			line.setShYear(val);
		}
		
		q = "select i.expertz.crime.address.areaCode, COUNT(i) from InfoCard i "+
			"where i.deletedChar='N' "+
			"and i.typeCode='03' ";
		if( "1".equals(depDU.getReferCode()) ) q += "and i.ekcDepartmentCode=? "+
			"and TO_CHAR(i.expertz.crime.crimeDate,'YYYY') = TO_CHAR(?,'YYYY') "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		else q += "and i.ekpDepartmentCode=? "+
			"and TO_CHAR(i.expertz.crime.crimeDate,'YYYY') = TO_CHAR(?,'YYYY') "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and i.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and i.expertz.crime.numDela is null";
		q += " GROUP BY i.expertz.crime.address.areaCode";
		objs = basicDAO.find(q, new Object[] {depCode, begDate, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			Long val = (Long)p[1];
			line = m.get(code);
			if( line == null ) {
				line = new OneTrasologLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			line.setToolYear(val);
		}
		
		q = "select i.expertz.crime.address.areaCode, COUNT(i) from InfoCard i "+
			"where i.deletedChar='N' "+
			"and i.typeCode='04' ";
		if( "1".equals(depDU.getReferCode()) ) q += "and i.ekcDepartmentCode=? "+
			"and TO_CHAR(i.expertz.crime.crimeDate,'YYYY') = TO_CHAR(?,'YYYY') "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		else q += "and i.ekpDepartmentCode=? "+
			"and TO_CHAR(i.expertz.crime.crimeDate,'YYYY') = TO_CHAR(?,'YYYY') "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and i.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and i.expertz.crime.numDela is null";
		q += " GROUP BY i.expertz.crime.address.areaCode";
		objs = basicDAO.find(q, new Object[] {depCode, begDate, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			Long val = (Long)p[1];
			line = m.get(code);
			if( line == null ) {
				line = new OneTrasologLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			line.setPrYear(val);
		}
		
		// все учеты за период
		q = "select i.expertz.crime.address.areaCode, COUNT(i) from InfoCard i ";
		// Period totals without the crime-year condition, one query per card type into shoes,
		// tools and protects.
		if( "1".equals(depDU.getReferCode()) ) q += "where i.deletedChar='N' and i.ekcDepartmentCode=? and i.typeCode='02' "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		else q += "where i.deletedChar='N' and i.ekpDepartmentCode=? and i.typeCode='02' "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and i.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and i.expertz.crime.numDela is null";
		q += " GROUP BY i.expertz.crime.address.areaCode";
		objs = basicDAO.find(q, new Object[] {depCode, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			Long val = (Long)p[1];
			line = m.get(code);
			if( line == null ) {
				line = new OneTrasologLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			line.setShoes(val);
		}
		
		q = "select i.expertz.crime.address.areaCode, COUNT(i) from InfoCard i ";
		if( "1".equals(depDU.getReferCode()) ) q += "where i.deletedChar='N' and i.ekcDepartmentCode=? and i.typeCode='03' "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		else q += "where i.deletedChar='N' and i.ekpDepartmentCode=? and i.typeCode='03' "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and i.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and i.expertz.crime.numDela is null";
		q += " GROUP BY i.expertz.crime.address.areaCode";
		objs = basicDAO.find(q, new Object[] {depCode, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			Long val = (Long)p[1];
			line = m.get(code);
			if( line == null ) {
				line = new OneTrasologLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			line.setTools(val);
		}
		
		q = "select i.expertz.crime.address.areaCode, COUNT(i) from InfoCard i ";
		if( "1".equals(depDU.getReferCode()) ) q += "where i.deletedChar='N' and i.ekcDepartmentCode=? and i.typeCode='04' "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekcRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		else q += "where i.deletedChar='N' and i.ekpDepartmentCode=? and i.typeCode='04' "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.ekpRegDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and i.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and i.expertz.crime.numDela is null";
		q += " GROUP BY i.expertz.crime.address.areaCode";
		objs = basicDAO.find(q, new Object[] {depCode, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			Long val = (Long)p[1];
			line = m.get(code);
			if( line == null ) {
				line = new OneTrasologLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			line.setProtects(val);
		}
		
		// образцы и исследования
		objs = basicDAO.find(
			"select f.regionCode, "+
			"sum(case when f.typeCode='02' then 1 else 0 end), "+
			"sum(case when f.typeCode='03' then 1 else 0 end), "+
			"sum(case when f.typeCode='04' then 1 else 0 end) "+
			"from SampleFolder f where f.deletedChar='N' and f.departmentCode=? and "+
			"f.typeCode in ('02','03','04') and "+
			"TO_CHAR(f.receiveDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') and TO_CHAR(f.receiveDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"GROUP BY f.regionCode", new Object[] {depCode, begDate, endDate}
		);
		// SampleFolder counts per region and type. These rows use the folder's own regionCode
		// rather than a crime address, and a null region falls into "00".
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "00";
			if( p[0] != null ) code = (String)p[0];
			line = m.get(code);
			if( line == null ) {
				line = new OneTrasologLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			Long val = (Long)p[1];
			line.setShSample(val);
			// Samples are counted only when the region has folders of this type. A null region
			// needs the IS NULL variant, because =? never matches null.
			if( val > 0 ) {
				if( p[0] != null ) val = (Long)basicDAO.findSingle(
					"select count(s) from Sample s "+
					"where s.deletedChar='N' and s.folder.deletedChar='N' "+
					"and s.folder.typeCode='02' "+
					"and s.folder.regionCode=? and s.folder.departmentCode=? "+
					"and TO_CHAR(s.folder.receiveDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
					"and TO_CHAR(s.folder.receiveDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')", new Object[] {code, depCode, begDate, endDate}
				);
				else val = (Long)basicDAO.findSingle(
					"select count(s) from Sample s "+
					"where s.deletedChar='N' and s.folder.deletedChar='N' "+
					"and s.folder.typeCode='02' "+
					"and s.folder.regionCode is null and s.folder.departmentCode=? "+
					"and TO_CHAR(s.folder.receiveDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
					"and TO_CHAR(s.folder.receiveDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')", new Object[] {depCode, begDate, endDate}
				);
				// When no folders of this type exist, shTests stays 0, which getShSampleText hides
				// behind "-" anyway.
				line.setShTests(val);
			}
			val = (Long)p[2];
			line.setToolSample(val);
			if( val > 0 ) {
				if( p[0] != null ) val = (Long)basicDAO.findSingle(
					"select count(s) from Sample s "+
					"where s.deletedChar='N' and s.folder.deletedChar='N' "+
					"and s.folder.typeCode='03' "+
					"and s.folder.regionCode=? and s.folder.departmentCode=? "+
					"and TO_CHAR(s.folder.receiveDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
					"and TO_CHAR(s.folder.receiveDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')", new Object[] {code, depCode, begDate, endDate}
				);
				else val = (Long)basicDAO.findSingle(
					"select count(s) from Sample s "+
					"where s.deletedChar='N' and s.folder.deletedChar='N' "+
					"and s.folder.typeCode='03' "+
					"and s.folder.regionCode is null and s.folder.departmentCode=? "+
					"and TO_CHAR(s.folder.receiveDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
					"and TO_CHAR(s.folder.receiveDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')", new Object[] {depCode, begDate, endDate}
				);
				line.setToolTests(val);
			}
			val = (Long)p[3];
			line.setPrSample(val);
			if( val > 0 ) {
				if( p[0] != null ) val = (Long)basicDAO.findSingle(
					"select count(s) from Sample s "+
					"where s.deletedChar='N' and s.folder.deletedChar='N' "+
					"and s.folder.typeCode='04' "+
					"and s.folder.regionCode=? and s.folder.departmentCode=? "+
					"and TO_CHAR(s.folder.receiveDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
					"and TO_CHAR(s.folder.receiveDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')", new Object[] {code, depCode, begDate, endDate}
				);
				else val = (Long)basicDAO.findSingle(
					"select count(s) from Sample s "+
					"where s.deletedChar='N' and s.folder.deletedChar='N' "+
					"and s.folder.typeCode='04' "+
					"and s.folder.regionCode is null and s.folder.departmentCode=? "+
					"and TO_CHAR(s.folder.receiveDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
					"and TO_CHAR(s.folder.receiveDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')", new Object[] {depCode, begDate, endDate}
				);
				line.setPrTests(val);
			}
		}
		
		// выявления
		q = "select r.infoCard1.expertz.crime.address.areaCode, COUNT(r) "+
			"from Revelation r where r.deletedChar='N' "+
			"and r.typeCode='S' "+
			"and r.departmentCode=? and r.infoCard1.typeCode in ('02','03','04') "+
			"and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and r.infoCard1.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and r.infoCard1.expertz.crime.numDela is null";
		q += " GROUP BY r.infoCard1.expertz.crime.address.areaCode";
		// S revelations go into revs, grouped by the first card's area, with a null area mapped to
		// "00".
		objs = basicDAO.find(q, new Object[] {depCode, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "00";
			if( p[0] != null ) code = (String)p[0];
			line = m.get(code);
			if( line == null ) {
				line = new OneTrasologLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			Long val = (Long)p[1];
			line.setRevs(val);
		}
		
		// учетные
		q = "select r.infoCard1.expertz.crime.address.areaCode, COUNT(r) "+
			"from Revelation r where r.deletedChar='N' "+
			"and r.typeCode='U' "+
			"and r.departmentCode=? and r.infoCard1.typeCode in ('02','03','04') "+
			"and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and r.infoCard1.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and r.infoCard1.expertz.crime.numDela is null";
		q += " GROUP BY r.infoCard1.expertz.crime.address.areaCode";
		objs = basicDAO.find(q, new Object[] {depCode, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "00";
			if( p[0] != null ) code = (String)p[0];
			line = m.get(code);
			if( line == null ) {
				line = new OneTrasologLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			Long val = (Long)p[1];
			line.setUnions(val);
		}
		
		// учетные (парные)
		q = "select r.infoCard2.expertz.crime.address.areaCode, COUNT(r) "+
			"from Revelation r where r.deletedChar='N' "+
			"and r.typeCode='U' "+
			"and r.departmentCode=? and r.infoCard2.typeCode in ('02','03','04') "+
			"and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		if( "1".equals(textUGD) ) q += " and r.infoCard2.expertz.crime.numDela is not null";
		else if( "2".equals(textUGD) ) q += " and r.infoCard2.expertz.crime.numDela is null";
		q += " GROUP BY r.infoCard2.expertz.crime.address.areaCode";
		objs = basicDAO.find(q, new Object[] {depCode, begDate, endDate});
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = "00";
			if( p[0] != null ) code = (String)p[0];
			line = m.get(code);
			if( line == null ) {
				line = new OneTrasologLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			Long val = (Long)p[1];
			// Second-card U revelations add onto unions, as in getDactLines.
			line.setUnions(val+line.getUnions());
		}
		
		// сортируем полученное
		List<OneTrasologLine> ret = new ArrayList<OneTrasologLine>();
		ret.addAll(m.values());
		OneTrasologLine oil = null;
		do {
			oil = null;
			for(int i=1; i<ret.size(); ++i) {
				if( orderOf(ret.get(i-1).getDepart()).compareTo(orderOf(ret.get(i).getDepart())) > 0 ) {
					oil = ret.get(i-1);
					ret.remove(i-1);
					ret.add(i, oil);
				}
			}
		} while(oil != null);

		return ret;
	}
	
	/** Ищет данные по СП за заданное время в разрезе районов.
	 * @param begDate начало периода
	 * @param endDate окончание периода
	 * @param depCode код отдела; для "07" отбор идет по номеру и дате 07
	 * */
	public List<OneInputLine> getSpLines(Date begDate, Date endDate, String depCode) {
		// One row per crime area for SubjectPortret data. omp counts portrets, fabula counts
		// distinct crimes having such portrets, rev counts R RevelationCP records, and ik counts U
		// records under both linked portrets' areas. Portrets whose archChar is neither null nor
		// 'N' are excluded.
		Map<String, OneInputLine> m = new HashMap<String, OneInputLine>();
		OneInputLine line;
		List<Object> objs;
		// For '07', the selection uses number07 and date07 and ignores departmentCode; any other
		// code uses departmentCode and date.
		if( "07".equals(depCode) ) objs = basicDAO.find(
			"select i.crime.address.areaCode, COUNT(i) from SubjectPortret i where i.deletedChar='N' "+
			"and i.number07 is not null and (i.archChar is null or i.archChar='N') "+
			"and TO_CHAR(i.date07,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.date07,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') GROUP BY i.crime.address.areaCode",
			new Object[] {begDate, endDate}
		); else objs = basicDAO.find(
			"select i.crime.address.areaCode, COUNT(i) from SubjectPortret i where i.deletedChar='N' "+
			"and i.departmentCode=? and (i.archChar is null or i.archChar='N') "+
			"and TO_CHAR(i.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') GROUP BY i.crime.address.areaCode",
			new Object[] {depCode, begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			Long val = (Long)p[1];
			line = m.get(code);
			if( line == null ) {
				line = new OneInputLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			line.setOmp(val);
		}
		// Counts crimes, not portrets: a crime with three matching portrets adds 1 to fabula and 3
		// to omp.
		if( "07".equals(depCode) ) objs = basicDAO.find(
			"select c.address.areaCode, COUNT(c) from Crime c where c.deletedChar='N' and "+
			"exists (select i from SubjectPortret i where i.deletedChar='N' and i.crime=c "+
			"and i.number07 is not null and (i.archChar is null or i.archChar='N') "+
			"and TO_CHAR(i.date07,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.date07,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')) "+
			"GROUP BY c.address.areaCode", new Object[] {begDate, endDate}
		); else objs = basicDAO.find(
			"select c.address.areaCode, COUNT(c) from Crime c where c.deletedChar='N' and "+
			"exists (select i from SubjectPortret i where i.deletedChar='N' and i.crime=c "+
			"and i.departmentCode=? and (i.archChar is null or i.archChar='N') "+
			"and TO_CHAR(i.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(i.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')) "+
			"GROUP BY c.address.areaCode",
			new Object[] {depCode, begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			Long val = (Long)p[1];
			line = m.get(code);
			if( line == null ) {
				line = new OneInputLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			line.setFabula(val);
		}
		
		// выявления
		objs = basicDAO.find(
			"select "+
			"r.cp1.crime.address.areaCode, "+
			"COUNT(r) "+
			"from RevelationCP r "+
			"where r.deletedChar='N' "+
			"  and r.departmentCode=? "+
			"  and r.typeCode='R' "+
			"  and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"GROUP BY r.cp1.crime.address.areaCode",
			new Object[] {depCode, begDate, endDate}
		);
		// Both RevelationCP queries filter on r.departmentCode for every depCode, '07' included.
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			Long val = (Long)p[1];
			line = m.get(code);
			if( line == null ) {
				line = new OneInputLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			line.setRev(val);
		}
		
		// учетки
		objs = basicDAO.find(
			"select "+
			"r.cp1.crime.address.areaCode, "+
			"COUNT(r) "+
			"from RevelationCP r "+
			"where r.deletedChar='N' "+
			"  and r.departmentCode=? "+
			"  and r.typeCode='U' "+
			"  and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"GROUP BY r.cp1.crime.address.areaCode",
			new Object[] {depCode, begDate, endDate}
		);
		// The grouping by cp2's crime area is appended to the same list, so one area may appear
		// twice in objs. The loop below therefore adds rather than sets.
		objs.addAll(basicDAO.find(
			"select "+
			"r.cp2.crime.address.areaCode, "+
			"COUNT(r) "+
			"from RevelationCP r "+
			"where r.deletedChar='N' "+
			"  and r.departmentCode=? "+
			"  and r.typeCode='U' "+
			"  and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"  and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"GROUP BY r.cp2.crime.address.areaCode",
			new Object[] {depCode, begDate, endDate}
		));
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			Long val = (Long)p[1];
			line = m.get(code);
			if( line == null ) {
				line = new OneInputLine(DictionariesDAO.getValue("Area", code));
				m.put(code, line);
			}
			line.setIk(val + line.getIk());
		}
		
		// сортируем полученное
		List<OneInputLine> ret = new ArrayList<OneInputLine>();
		ret.addAll(m.values());
		OneInputLine oil = null;
		do {
			oil = null;
			for(int i=1; i<ret.size(); ++i) {
				if( orderOf(ret.get(i-1).getDepart()).compareTo(orderOf(ret.get(i).getDepart())) > 0 ) {
					oil = ret.get(i-1);
					ret.remove(i-1);
					ret.add(i, oil);
				}
			}
		} while(oil != null);

		return ret;
	}
	
	/** Ищет данные по фотографии за заданное время в разрезе отделов. */
	public List<OneInputLine> getPhotoLines(Date begDate, Date endDate) {
		// Photo counts per departmentCode, returned in code order. The code serves as both unit
		// code and label without a dictionary lookup, and the count is stored in fabula.
		List<OneInputLine> ret = new ArrayList<OneInputLine>();
		
		OneInputLine line;
		List<Object> objs = basicDAO.find(
			"select p.departmentCode, COUNT(p) from Photo p "+
			"where p.deletedChar='N' and (p.archChar is null or p.archChar='N') "+
			"and TO_CHAR(p.regDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(p.regDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') GROUP BY p.departmentCode "+
			"ORDER BY p.departmentCode",
			new Object[] {begDate, endDate}
		);
		for(Object obj: objs) {
			Object[] p = (Object[])obj;
			String code = (String)p[0];
			DictUnit du = new DictUnit();
			du.setUnitCode(code); du.setValue(code);
			line = new OneInputLine(du);
			line.setFabula((Long)p[1]);
			ret.add(line);
		}
		
		return ret;
	}
	
	/**
	 * Sums every row of lst into a fresh row with no department. A null or empty list gives an
	 * all-zero row, whose text getters show "-".
	 */
	public OneInputLine getTotal(List<OneInputLine> lst) {
		OneInputLine ret = new OneInputLine(null);
		if( lst == null ) return ret;
		for(OneInputLine t: lst) ret.add(t);
		return ret;
	}
	
	/**
	 * Same summing for OneDactIKline rows; a null list yields an all-zero row.
	 */
	public OneDactIKline getTotalDactIKs(List<OneDactIKline> lst) {
		OneDactIKline ret = new OneDactIKline(null);
		if( lst == null ) return ret;
		for(OneDactIKline t: lst) ret.add(t);
		return ret;
	}
	
	/**
	 * Same summing for OneTrasologLine rows, samples and tests included.
	 */
	public OneTrasologLine getTotalTras(List<OneTrasologLine> lst) {
		OneTrasologLine ret = new OneTrasologLine(null);
		if( lst == null ) return ret;
		for(OneTrasologLine t: lst) ret.add(t);
		return ret;
	}

	/** Выбирает объекты ОМП, которые не вошли ни в одну экспертизу (не более 1001 записи). */
	public List<Evidence> getNoneExps(Date startDate, Date stopDate, DictUnit typeDU, DictUnit depDU, String ugdStatus) {
		Map<String, Object> prms = new HashMap<String, Object>();
		// Selects live evidence whose OMP date lies in the range and to which no live EvidInExp
		// links. Optional filters require a matching ForExpertz genus, an OmpJournal entry of the
		// department, or a numDela state.
		String q = "select ev from Evidence ev "+
			"where ev.deletedChar='N' and ev.omp is not null "+
			"and TO_CHAR(ev.omp.ompDate,'YYYYMMDD') >= :begdate "+
			"and TO_CHAR(ev.omp.ompDate,'YYYYMMDD') <= :enddate "+
			"and not exists("+
			"  select eie from EvidInExp eie where eie.deletedChar='N' and eie.evidence=ev"+
			")";
		// The bounds are passed as DBF_FORMAT strings and compared as strings against TO_CHAR
		// 'YYYYMMDD' output, so the two formats must agree.
		prms.put("begdate", DictionariesDAO.DBF_FORMAT.format(startDate));
		prms.put("enddate", DictionariesDAO.DBF_FORMAT.format(stopDate));
		if( typeDU != null && typeDU.getUnitCode() != null ) {
			q += " and exists(select fe from ForExpertz fe where fe.deletedChar='N' and fe.evidence=ev and fe.genusCode=:type)";
			prms.put("type", typeDU.getUnitCode());
		}
		if( depDU != null && depDU.getUnitCode() != null ) {
			q += " and exists(select j from OmpJournal j where j.deletedChar='N' and j.omp=ev.omp and j.departmentCode=:depart)";
			prms.put("depart", depDU.getUnitCode());
		}
		// ugdStatus "1" keeps evidence whose crime has numDela, "2" keeps evidence whose crime has
		// none, and other values add no filter.
		if( "1".equals(ugdStatus) ) q += " and ev.omp.crime.numDela is not null";
		else if( "2".equals(ugdStatus) ) q += " and ev.omp.crime.numDela is null";
		// Ordering by ompDate decides which rows fit inside the 1001-row cap: those with the
		// earliest OMP dates are kept.
		return basicDAO.find(q +" order by ev.omp.ompDate", 0, 1001, prms); 
	}

	/** Выбирает сводные данные по сотрудникам из ExpertsView. */
	public List<Object> getOpersData(Date startDate, Date stopDate, DictUnit depDU, DictUnit grDU) {
		// Each returned Object[] has 16 cells: 0 is userText, 1 to 14 are the SUM columns in
		// select order (so 11 is isRevel and 12 is isUnion), and 15 is userId. fixUnions reads
		// cell 15 and overwrites cell 12, so this layout must not shift.
		String q = "select v.userText,"+ 
			"SUM(v.isOMP), SUM(v.isOMPcnt), "+
			"SUM(v.isExp),SUM(v.isExpDone),SUM(v.isExp*v.isPlus), "+
			"SUM(v.isIss),SUM(v.isIssDone),SUM(v.isIss*v.isPlus), "+
			"SUM(v.isChk), SUM(v.isChkDone), "+
			"SUM(v.isRevel),SUM(v.isUnion), "+
			"SUM(v.isSD), "+
			"SUM(v.isOrm), "+
			"v.userId "+
			"FROM ExpertsView v "+
			"where TO_CHAR(v.regDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"AND TO_CHAR(v.regDate,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD')";
		List<Object> objs;
		// The group filter applies only together with a department; a group without a department
		// is ignored.
		if( depDU != null && depDU.getUnitCode() != null ) {
			q += " AND v.departmentCode = ?";
			if( grDU != null && grDU.getUnitCode() != null ) {
				q += " AND v.groupCode = ?";
				objs = basicDAO.find(q +" GROUP BY v.userText, v.userId ORDER BY v.userText", new Object[] {startDate, stopDate, depDU.getUnitCode(), grDU.getUnitCode()});
			} else objs = basicDAO.find(q +" GROUP BY v.userText, v.userId ORDER BY v.userText", new Object[] {startDate, stopDate, depDU.getUnitCode()});
		} else objs = basicDAO.find(q +" GROUP BY v.userText, v.userId ORDER BY v.userText", new Object[] {startDate, stopDate});
		return objs;
	}

	/** Выбирает число экспертиз (тип '01') и исследований (тип '02') в разрезе инициаторов и родов.
	 * 
	 * @param startDate начало диапазона
	 * @param stopDate окончание диапазона
	 * @param depDU подразделение (не обязательно)
	 * @param grDU группа (не обязательно)
	 * @return список из строк
	 * */
	public List<Object> getInitorsData(Date startDate, Date stopDate, DictUnit depDU, DictUnit grDU) {
		// Returns Object[] rows of initorCode, genusCode and the two type counts. A null start or
		// stop drops that bound, and records whose number is '-' are excluded.
		Map<String, Object> params = new HashMap<String, Object>();
		String q = "select ex.initorCode, ex.genusCode, sum(case when ex.typeCode='01' then 1 else 0 end), sum(case when ex.typeCode='02' then 1 else 0 end) "+
			"from Expertz ex where ex.deletedChar='N' and ex.number <> '-'";
		if( startDate != null ) {
			q += " and TO_CHAR(ex.arrivalDate,'YYYYMMDD') >= TO_CHAR(:start,'YYYYMMDD')";
			params.put("start", startDate);
		}
		if( stopDate != null ) {
			q += " and TO_CHAR(ex.arrivalDate,'YYYYMMDD') <= TO_CHAR(:stop,'YYYYMMDD')";
			params.put("stop", stopDate);
		}
		if( depDU != null && depDU.getUnitCode() != null ) {
			q += " and ex.departmentCode = :depart";
			params.put("depart", depDU.getUnitCode());
			// As in getOpersData, the group narrows the result only when a department is given.
			if( grDU != null && grDU.getUnitCode() != null ) {
				q += " and ex.groupCode = :group";
				params.put("group", grDU.getUnitCode());
			}
		}
		q +=" group by ex.initorCode, ex.genusCode";
		
		return basicDAO.find(q, 0, -1, params);
	}
	
	/** Выбирает число экспертиз (тип '01') и исследований (тип '02') заданного рода
	 * в разрезе инициаторов и подвидов.
	 * 
	 * @param startDate начало диапазона
	 * @param stopDate окончание диапазона
	 * @param depDU подразделение (не обязательно)
	 * @param grDU группа (не обязательно)
	 * @param genus код рода
	 * @return список из строк
	 * */
	public List<Object> getInitorsSubtype(Date startDate, Date stopDate, DictUnit depDU, DictUnit grDU, String genus) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Works like getInitorsData but is limited to one genus and grouped by code1 instead of
		// genusCode. The genus parameter is always bound.
		String q = "select ex.initorCode, ex.code1, sum(case when ex.typeCode='01' then 1 else 0 end), sum(case when ex.typeCode='02' then 1 else 0 end) "+
			"from Expertz ex where ex.deletedChar='N' and ex.number <> '-' and ex.genusCode=:genus";
		params.put("genus", genus);
		if( startDate != null ) {
			q += " and TO_CHAR(ex.arrivalDate,'YYYYMMDD') >= TO_CHAR(:start,'YYYYMMDD')";
			params.put("start", startDate);
		}
		if( stopDate != null ) {
			q += " and TO_CHAR(ex.arrivalDate,'YYYYMMDD') <= TO_CHAR(:stop,'YYYYMMDD')";
			params.put("stop", stopDate);
		}
		if( depDU != null && depDU.getUnitCode() != null ) {
			q += " and ex.departmentCode = :depart";
			params.put("depart", depDU.getUnitCode());
			if( grDU != null && grDU.getUnitCode() != null ) {
				q += " and ex.groupCode = :group";
				params.put("group", grDU.getUnitCode());
			}
		}
		q +=" group by ex.initorCode, ex.code1";
		
		return basicDAO.find(q, 0, -1, params);
	}

	/** Обновляет значение элемента 12 (unions) из выборки по месяцам.
	 * Формат как в {@link #getOpersData(Date, Date, DictUnit, DictUnit)}.
	 *  */
	public void fixUnionsByMonths(Object[] line, Date startDate, Date stopDate) {
		// Splits the range into calendar-month slices, calls fixUnions for each slice and stores
		// the sum in line[12]. For example, 15 Jan to 10 Mar 2020 gives 15–31 Jan, 1–29 Feb and
		// 1–10 Mar, with the last slice clipped to stopDate. Each slice counts distinct cards and
		// portrets separately, so one linked in two months adds 2 here but only 1 in a single
		// fixUnions call over the whole range.
		long sum = 0;
		int year = Integer.parseInt(DictionariesDAO.YEAR_ONLY.format(startDate));
		int month = Integer.parseInt(DictionariesDAO.MONTH_ONLY.format(startDate));
		int day = Integer.parseInt(DictionariesDAO.DAY_ONLY.format(startDate));
		Date s, e;
		do {
			// Only the first slice starts on startDate's day; every later slice starts on day 1.
			s = getDate(day, month, year);
			day = 1;
			++month;
			// December rolls over into January of the next year.
			if( month > 12 ) {
				month -= 12;
				++year;
			}
			e = getDate(day, month, year);
			// The first day of the next month minus 24 hours gives the last day of the current
			// month.
			e = new Date(e.getTime() - 24L*3600L*1000L);
			// The final slice ends exactly at stopDate, which makes e.before(stopDate) false and
			// ends the loop.
			if( e.after(stopDate) ) e = stopDate;
			fixUnions(line, s, e);
			// fixUnions has just overwritten line[12] with a boxed long, so this cast reads that
			// slice's count.
			sum += (Long)line[12];
		} while( e.before(stopDate) );
		line[12] = sum;
	}
	
	/**
	 * Builds the year, a two-digit month and a two-digit day into one string for DBF_FORMAT; for
	 * example, (5, 3, 2020) gives "20200305". A parse failure leaves the result null.
	 */
	private Date getDate(int day, int month, int year) {
		String d = ""+day;
		if( d.length() < 2 ) d = "0"+d;
		String m = ""+month;
		if( m.length() < 2 ) m = "0"+m;
		Date ret = null;
		try {
			ret = DictionariesDAO.DBF_FORMAT.parse(""+year+m+d);
		} catch(ParseException e) {}
		return ret;
	}
	
	/** Возвращает порядок подразделения или "", если его нет. */
	private static String orderOf(DictUnit du) {
		return du != null && du.getOrder() != null ? du.getOrder() : "";
	}
	
	/** Обновляет значение элемента 12 (unions) из выборки.
	 * Формат как в {@link #getOpersData(Date, Date, DictUnit, DictUnit)}.
	 *  */
	public void fixUnions(Object[] line, Date startDate, Date stopDate) {
		// Recomputes line[12] for the operator id in line[15]. The new value is the number of
		// distinct live portrets linked by that operator's U RevelationCP records plus the number
		// of distinct live cards linked by the operator's U Revelation records in the range.
		// Either side of a link counts.
		String q = "select count(cp) from SubjectPortret cp "+
			"where cp.deletedChar='N' "+
			"and exists("+
			"select r from RevelationCP r where r.deletedChar='N' "+
			"and r.typeCode='U' and r.operator.id=? "+
			"and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"and (r.cp1=cp or r.cp2=cp)"+
			")";
		Long uniCP = (Long)basicDAO.findSingle(q, new Object[] {line[15], startDate, stopDate});
		// Null counts become zero, so the sum below never unboxes a null.
		if( uniCP == null ) uniCP = 0L;
		
		q = "select count(ik) from InfoCard ik where ik.deletedChar='N' "+
			"and exists("+
			"select r from Revelation r where r.deletedChar='N' "+
			"and r.typeCode='U' and r.operator.id=? "+
			"and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') "+
			"and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') "+
			"and (r.infoCard1=ik or r.infoCard2=ik)"+
			")";
		Long uni = (Long)basicDAO.findSingle(q, new Object[] {line[15], startDate, stopDate});
		if( uni == null ) uni = 0L;

		// Stored as a boxed long, the type that fixUnionsByMonths casts it back to.
		line[12] = uniCP + uni;
	}
}
