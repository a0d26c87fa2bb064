package LANTANIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Crimes journal, adding a crime, one crime, its edit, delete and repair, its history. */
public class CrimesTest {

	/** Picks the option with this label in the select listbox with this id. */
	static String select(WebHarness.Browser b, String id, String label, String seen) throws Exception {
		// The label goes into the pattern as it stands, so it must hold no regex metacharacters.
		// The uuid taken is the listitem's, the component whose first child is a Listcell with
		// this label.
		String item = last(seen, "\\{[^{}]*\\},\\[\\s*\\['zul.sel.Listcell','\\w+',\\{label:'" + label + "'");
		// The item is both the selection and its reference, as for a single-select click.
		return b.event(id, "onSelect", "{\"items\":[\"" + item + "\"],\"reference\":\"" + item + "\"}");
	}

	/** The uuid of the last component sent whose properties match this. */
	private static String last(String seen, String props) {
		// The last match wins, so a component sent again in a later part of the answer gives its
		// latest uuid.
		Matcher m = Pattern.compile("'(\\w+)',(" + props + ")").matcher(seen);
		String uuid = null;
		while (m.find())
			uuid = m.group(1);
		assertTrue("nothing like " + props, uuid != null);
		return uuid;
	}

	/** Types a date (dd.MM.yyyy), as ZK's client sends one: ZK sends a datebox's format ahead of its id, where Browser.uuid doesn't look for it. */
	static String typeDate(WebHarness.Browser b, String seen, String id, String date) throws Exception {
		// Reorders dd.MM.yyyy by fixed positions: "01.12.2026" becomes "2026.12.01.0.0.0.0". Any
		// other layout of the date gives a wrong value.
		return b.fire(last(seen, "\\{format:'dd.MM.yyyy',id:'" + id + "'"), "onChange",
				"{\"value\":\"" + date.substring(6) + "." + date.substring(3, 5) + "." + date.substring(0, 2) + ".0.0.0.0\",\"z_type_value\":\"Date\"}");
	}

	/** From the crimes journal: a new crime in Центральный район at this date and house, with this KUSP. */
	static String addCrime(WebHarness.Browser b, String date, String house, String kusp) throws Exception {
		return addCrime(b, date, house, kusp, "1");
	}

	/** The same, of the incident kind with this number; kind 2 has one sub-kind, which saving picks itself. */
	static String addCrime(WebHarness.Browser b, String date, String house, String kusp, String kind) throws Exception {
		String seen = b.click("add");
		select(b, "areaListbox", "Центральный район", seen);
		typeDate(b, seen, "crimeDatebox", date);
		b.type("building", house);
		seen = b.click("ok");
		// Without the common-part dialog the add stops here: a matching crime or a refusal is
		// returned for the caller to check.
		if (!seen.contains("editCommonPartWin"))
			return seen;
		select(b, "catListbox", "Categories: значение 1", seen);
		select(b, "regionListbox", "Санкт-Петербург", seen);
		// The sub-kind list arrives only in the answer to this select. The other listboxes come
		// from the dialog's answer.
		seen = select(b, "mainListbox", "Incident: значение " + kind, seen);
		if ("1".equals(kind))
			select(b, "subListbox", "PrecisedIncident: значение 1", seen);
		b.type("kusp", kusp);
		return b.click("save");
	}

	static WebHarness.Browser journal() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		b.click("crimes");
		return b;
	}

	@Test
	public void crimesAreAddedListedAndFound() throws Exception {
		WebHarness.Browser b = journal();
		// its article is the one of its sub-kind, PrecisedIncident 01
		String journal = addCrime(b, "01.12.2026", "12", "101");
		assertTrue(journal.contains("101") && journal.contains("label:'158'"));
		assertTrue(addCrime(b, "02.12.2026", "14", "102", "2").contains("102"));
		// a crime at the same district, date and house is offered for choice instead of a new one
		assertTrue(addCrime(b, "01.12.2026", "12", "103").contains("selectCommonPartWin"));
		// Taken before the dialog opens, because the dialog's own button also has the id search.
		// The journal's button is later reached by this uuid.
		String journalSearch = b.uuid("search");
		b.click("search");
		b.type("houseStart", "14");
		String found = b.click("search");
		// The quote ties the check to a label starting with 101, so other text holding those
		// digits doesn't count.
		assertTrue(found.contains("102") && !found.contains("'101"));
		// the department chosen in the dialog: the crime is of the admin's department
		for (String depart : new String[] { "Первый межрайонный отдел", "Экспертно-криминалистический центр" }) {
			String dialog = Zk.click(b, journalSearch);
			assertFalse(Zk.select(b, Zk.after(dialog, "Select", "Отдел"), Zk.item(dialog, depart)).contains("\"alert\""));
			// Only the department starting with Э finds crime 102; with the other one it must not
			// be listed.
			assertEquals(depart, depart.startsWith("Э"), b.click("search").contains("'102"));
		}
	}

	@Test
	public void wrongInputIsRefusedWithAMessage() throws Exception {
		WebHarness.Browser b = journal();
		typeDate(b, b.click("add"), "crimeDatebox", "03.12.2026");
		String seen = b.click("ok");
		assertTrue(b.click("save").contains("Задайте пожалуйста категорию происшествия."));
		select(b, "catListbox", "Categories: значение 1", seen);
		typeDate(b, seen, "crimeDatebox", "01.01.2099");
		assertTrue(b.click("save").contains("Дата еще не наступила."));
	}

	@Test
	public void oneCrimeIsEditedTheEditShownInItsHistoryAndItIsDeleted() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		b.click("crimes");
		String journal = addCrime(b, "04.12.2026", "16", "104");
		// Searching from "104" makes the first Открыть button found the one in this crime's row.
		String one = b.fire(button(journal.substring(journal.indexOf("104")), "Открыть"), "onClick", "{}");
		assertTrue(one.contains("oneCrimeWin") && one.contains("Центральный район"));
		b.click("editCrime");
		b.type("numDela", "UGD-7");
		b.click("save");
		String history = b.click("audit");
		String changes = b.fire(button(history.substring(history.indexOf("Общая часть происшествия")), "Изменения"), "onClick", "{}");
		assertTrue(changes.contains("T_SYS_FABULA.F_N_DELA") && changes.contains("UGD-7"));

		journal = b.click("crimes");
		b.fire(button(journal.substring(journal.indexOf("UGD-7")), "Открыть"), "onClick", "{}");
		b.click("remove");
		// The first remove asks for confirmation; the second deletes and returns to the journal.
		assertTrue(b.click("remove").contains("crimesWin"));
		org.zkoss.spring.jpa.BasicDAO dao = WebHarness.bean("basicDAO");
		// Deleting leaves a DELETED=Y audit row for T_SYS_FABULA, and exactly one is expected.
		assertEquals(1, dao.find("select a from Audit a where a.field='DELETED' and a.newValue='Y' and a.table='T_SYS_FABULA'").size());
	}

	/** The uuid of the first button with this label in a ZK answer. */
	private static String button(String seen, String label) {
		// Takes the first match, unlike last.
		Matcher m = Pattern.compile("'(\\w+)',\\{[^{}]*label:'" + label + "'").matcher(seen);
		assertTrue("no button " + label, m.find());
		return m.group(1);
	}
}
