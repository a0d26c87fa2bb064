/*
 * Drives the web application through WebHarness.Browser, signed in as the admin, by clicking
 * components by id and checking the raw ZK response text for window ids, labels and messages. Some
 * tests read or write the database directly through the dataSource bean, and one checks Omp in
 * memory. The end-to-end tests first add a crime through CrimesTest.addCrime. chooseCrime, addSpec
 * and addObject then walk the journal dialogs in a fixed order, and each must be called while its
 * dialog is the one open.
 */
package LANTANIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import LANTANIX.core.Omp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.junit.Test;

/** Scene inspections (OMP), expertises and researches. */
public class OmpExpertzTest {

	/**
	 * Logs in and loads the index page so that menu ids such as jOMP can be clicked; a refused
	 * login fails the test at once.
	 */
	private static WebHarness.Browser signedIn() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		return b;
	}

	@Test
	public void ompJournalOpensFromTheMenuSearchesAndRefusesAnEmptyPrint() throws Exception {
		WebHarness.Browser b = signedIn();
		String journal = b.click("jOMP");
		assertTrue(journal.contains("id:'journalOMPwin'") && journal.contains("Журнал ОМП."));
		assertTrue(b.click("searchOMP").contains("id:'searchOmpWin'"));
		// A search with no criteria must not answer with an alert command.
		assertFalse(b.click("search").contains("\"alert\""));
		// Print with no journal row chosen answers with this message instead of a download.
		assertTrue(b.click("print").contains("Ничего не выброано для распечатки."));
	}

	@Test
	public void expertiseAndResearchJournalsOpenFromTheMenu() throws Exception {
		WebHarness.Browser b = signedIn();
		String exp = b.click("jExp");
		assertTrue(exp.contains("id:'journalExpWin'") && exp.contains("Журнал экспертиз."));
		assertTrue(b.click("searchExp").contains("id:'searchExpWin'"));
		String iss = b.click("jIss");
		assertTrue(iss.contains("id:'journalIssWin'") && iss.contains("Журнал исследований."));
	}

	@Test
	public void ompJournalNumbersFollowOnPerDepartmentUnlessGiven() throws Exception {
		// Takes the application's own DataSource bean, bypassing the UI.
		DataSource ds = WebHarness.bean("dataSource");
		try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
			String ins = "insert into T_SYS_JOURNAL_OMP (SYS_ID, SYS_DELETED, F_DEPART, F_OMP_NUM, F_REF_OMP) values ";
			// Three rows leave F_OMP_NUM null and one gives 77a. Read back ordered by SYS_ID, the
			// database fills tj1 and tj2 of department 01 with 1 and 2, fills tj3 of department 02
			// with 1 because it counts on its own, and keeps the given 77a of tj4.
			st.executeUpdate(ins + "('tj1', 'N', '01', null, 'o1'), ('tj2', 'N', '01', null, 'o2'), ('tj3', 'N', '02', null, 'o3'), ('tj4', 'N', '01', '77a', 'o4')");
			ResultSet rs = st.executeQuery("select string_agg(F_OMP_NUM, ',' order by SYS_ID) from T_SYS_JOURNAL_OMP where SYS_ID like 'tj%'");
			rs.next();
			assertEquals("1,2,1,77a", rs.getString(1));
			// Deletes by the same tj prefix as the select, so only this test's rows go.
			st.executeUpdate("delete from T_SYS_JOURNAL_OMP where SYS_ID like 'tj%'");
		}
	}
	@Test
	public void anOmpRemovedIntoAnotherLeavesItsSogMembersInTheirPlaces() {
		// getSog joins six slots with '|'. Slot 1 comes from the removed Omp, slot 2 holds the
		// same value in both and is not doubled, and slot 6 is kept, so four empty fields sit
		// between.
		Omp kept = new Omp();
		kept.setSog2("Петров");
		kept.setSog6("Иванов");
		Omp removed = new Omp();
		removed.setSog1("Кузнецов");
		removed.setSog2("Петров");
		kept.addSog(removed.getSog());
		assertEquals("Кузнецов|Петров||||Иванов", kept.getSog());
	}

	/** In the dialog of a journal's "new" button: the crime at this house (added before in the crimes journal) is found and chosen. */
	private static String chooseCrime(WebHarness.Browser b, String seen, String house) throws Exception {
		// seen is the dialog's response, and the helpers look up component ids in it. The area,
		// date and house must match those the crime was added with, or the found list lacks it.
		CrimesTest.select(b, "areaListbox", "Центральный район", seen);
		CrimesTest.typeDate(b, seen, "crimeDatebox", "05.12.2026");
		b.type("building", house);
		String found = b.click("ok");
		assertTrue(found.contains("selectCommonPartWin"));
		// Fires onClick on the choose button found in the result list and returns the next
		// window's response.
		return b.fire(Zk.before(found, "Button", "label:'Выбрать'"), "onClick", "{}");
	}

	/** The first operator of the department chosen in the specialist dialog. */
	private static void addSpec(WebHarness.Browser b) throws Exception {
		String spec = b.click("addSpec");
		// Captures the ids of zul.sel.Option entries from the operator listbox onward. The first
		// match is skipped and the second is used.
		Matcher op = Pattern.compile("'zul.sel.Option','(\\w+)'").matcher(spec.substring(spec.indexOf("id:'operatorListbox'")));
		op.find();
		op.find();
		// items and reference both carry the chosen option's id.
		b.event("operatorListbox", "onSelect", "{\"items\":[\"" + op.group(1) + "\"],\"reference\":\"" + op.group(1) + "\"}");
		b.click("ok");
	}

	/** A new object of this name added to the expertise being edited. */
	private static void addObject(WebHarness.Browser b, String name) throws Exception {
		b.click("addObject");
		b.click("newEv");
		b.type("numberTB", "1");
		b.type("evName", name);
		// evSize gets its value 1 through an onChange event rather than typed text.
		b.event("evSize", "onChange", "{\"value\":1,\"start\":0}");
		b.click("save");
	}

	@Test
	public void anOmpAndAnExpertiseEnteredForACrimeShowOnItsPage() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		b.click("crimes");
		// House 18 and number 106 are matched later: chooseCrime finds the crime by house 18, and
		// the journal row is found by 106.
		CrimesTest.addCrime(b, "05.12.2026", "18", "106");
		b.click("jOMP");
		String omp = chooseCrime(b, b.click("addOMP"), "18");
		assertTrue(omp.contains("oneOMPwin"));
		addSpec(b);
		String omps = b.click("save");
		assertTrue(omps, omps.contains("journalOMPwin"));
		b.click("jExp");
		String type = chooseCrime(b, b.click("addExp"), "18");
		assertTrue(type.contains("expertzTypeWin"));
		String exp = b.click("ok");
		// Taken from the expertise window's response before addObject clicks the save of its own
		// dialog, so the onClick below reaches this window's save.
		String expSave = Zk.id(exp, "save");
		b.type("regNum", "E-106");
		CrimesTest.select(b, "initorLB", "Initiators: значение 1", exp);
		Zk.type(b, Zk.after(exp, "Combobox", "Адресат поручения"), "AdvInitiators: значение 1");
		CrimesTest.typeDate(b, exp, "regDate", "06.12.2026");
		b.event("propList", "onSelect", "{\"items\":[\"" + Zk.item(exp, "Идентификационная") + "\"],\"reference\":\"" + Zk.item(exp, "Идентификационная") + "\"}");
		addSpec(b);
		addObject(b, "Нож");
		String saved = b.fire(expSave, "onClick", "{}");
		assertTrue(saved, saved.contains("journalExpWin") && saved.contains("E-106"));
		// a crime kind chosen in the search dialog filters the journal
		CrimesTest.select(b, "crimeLB", "Incident: значение 2", b.click("searchExp"));
		assertFalse(b.click("search").contains("E-106"));
		CrimesTest.select(b, "crimeLB", "Incident: значение 1", b.click("searchExp"));
		assertTrue(b.click("search").contains("E-106"));
		// with no initiator, the addressee's district finds the expertises of its recipients
		for (String district : new String[] { "Адмиралтейский район", "Центральный район" }) {
			String search = b.click("searchExp");
			// The item is looked up only after the addressee label, so a same-named option in an
			// earlier list is not picked.
			Zk.select(b, Zk.after(search, "Select", "Адресат поручения"), Zk.item(search.substring(search.indexOf("Адресат поручения")), district));
			assertEquals(district, district.startsWith("Ц"), b.click("search").contains("E-106"));
		}
		String journal = b.click("crimes");
		// Cuts the journal at the first 106 and fires the open button found there.
		String one = b.fire(Zk.before(journal.substring(journal.indexOf("106")), "Button", "label:'Открыть'"), "onClick", "{}");
		assertTrue(one.contains("crimeOMPWin") && one.contains("crimeExpsWin"));
		assertTrue(one, one.contains("label:'E-106'") && one.contains("Type-CD: значение 1 от"));
	}

	/** A fibres result chosen on the KEMVI page of a research is stored with its end date. */
	@Test
	public void aKemviResultChosenOnItsPageIsStored() throws Exception {
		WebHarness.Browser b = signedIn();
		b.click("crimes");
		CrimesTest.addCrime(b, "05.12.2026", "22", "122");
		b.click("jIss");
		String type = chooseCrime(b, b.click("addExp"), "22");
		CrimesTest.select(b, "typeLB", "Микрочастицы", type);
		String exp = b.click("ok");
		b.type("regNum", "K-122");
		CrimesTest.select(b, "initorLB", "Initiators: значение 1", exp);
		CrimesTest.typeDate(b, exp, "regDate", "06.12.2026");
		CrimesTest.typeDate(b, exp, "endDatebox", "07.12.2026");
		addSpec(b);
		// choosing the purpose draws the page's lists anew
		String prop = Zk.select(b, b.uuid("propList"), Zk.item(exp, "Идентификационная"));
		CrimesTest.select(b, "vidLB", "KEMVI_Types: значение 2", prop);
		String fibres = "KEMVI_VoloknResume: значение 1";
		Zk.select(b, Zk.before(prop, "Select", fibres), Zk.item(prop, fibres));
		addObject(b, "Ворс");
		String saved = b.fire(Zk.id(exp, "save"), "onClick", "{}");
		assertTrue(saved, saved.contains("journalIssWin") && saved.contains("K-122"));
		try (Connection c = WebHarness.<DataSource>bean("dataSource").getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select F_RESLT_DIC1 || '/' || F_RESLT_DIC2 from T_SYS_EXPERTZ where F_REG_NUM = 'K-122'");
			assertTrue(rs.next());
			// The stored codes 02 and 01 match the second KEMVI type and the first fibres result
			// chosen above.
			assertEquals("02/01", rs.getString(1));
		}
	}

	@Test
	public void expertiseJournalSortsByItsExperts() throws Exception {
		WebHarness.Browser b = signedIn();
		b.click("jExp");
		// Clicking this column header sorts by experts, and the answer must carry no SQL grammar
		// error.
		String sorted = b.click("col9");
		assertFalse(sorted, sorted.contains("SQLGrammarException"));
	}
}
