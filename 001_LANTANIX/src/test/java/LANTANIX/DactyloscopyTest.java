/*
 * Drives the dactyloscopy pages through an admin browser session. Each test opens a menu item and
 * then sends clicks and typed values as ZK events. It checks either the text of ZK's answer or,
 * through the basicDAO bean, what was written to the database. open keeps the browser for further
 * steps, while page returns only the first answer. The last test calls the DAO directly to check
 * HQL that compares a bound Date through TO_CHAR.
 */
package LANTANIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;
import org.zkoss.spring.jpa.BasicDAO;

/** Dactyloscopy and information cards (journals hands, dcards, dactRev, dactUnion, answerTbl; one card). */
public class DactyloscopyTest {

	/**
	 * Logs in as admin and loads index.zul so that the menu components exist, then clicks the menu
	 * item and returns the browser with that page open.
	 */
	private static WebHarness.Browser open(String menu) throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		b.click(menu);
		return b;
	}

	/**
	 * Same steps as open, for one-shot checks: only the answer to the menu click is kept, and the
	 * browser is dropped.
	 */
	private static String page(String menu) throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		return b.click(menu);
	}

	/**
	 * Sends the value as a bare JSON number, not a quoted string; for example, 2 gives
	 * {"value":2,"start":0}.
	 */
	private static void typeNumber(WebHarness.Browser b, String id, int value) throws Exception {
		b.event(id, "onChange", "{\"value\":" + value + ",\"start\":0}");
	}

	@Test
	public void handsJournalTakesANumberedCardAndRefusesMorePapilonTracesThanFound() throws Exception {
		WebHarness.Browser b = open("hands");
		assertTrue(b.click("addIk").contains("addCommonPartWin"));
		assertTrue(b.click("emptyLink").contains("addNewIkWin"));
		assertTrue(b.click("expFict").contains("dactilIK"));
		typeNumber(b, "fIB", 2);
		typeNumber(b, "pfIB", 3);
		// fIB holds the prints on the card and pfIB those entered, so entering 3 of 2 must be
		// refused with this message.
		assertTrue(b.click("save").contains("В Папилон заведено больше отпечатков пальцев чем имелось на ИК."));
		typeNumber(b, "pfIB", 1);
		// With 1 of 2 entered, saving passes, and the answer holds the new card number: 01, two
		// digits, then six digits with zeros in front.
		assertTrue(Pattern.compile("01-\\d\\d-0000\\d\\d").matcher(b.click("save")).find());
		// The second save leaves the card and returns to the journal, whose list shows that number
		// as a label.
		String journal = b.click("save");
		assertTrue(journal.contains("tracesWin"));
		assertTrue(Pattern.compile("label:'01-\\d\\d-0000\\d\\d'").matcher(journal).find());
	}

	@Test
	public void aCardWithoutACrimeIsDeletedThroughItsDialog() throws Exception {
		WebHarness.Browser b = open("hands");
		b.click("addIk");
		b.click("emptyLink");
		b.click("expFict");
		typeNumber(b, "fIB", 7);
		b.click("save");
		// The first remove only opens a confirmation listing the revelations to delete; the second
		// remove confirms it.
		assertTrue(b.click("remove").contains("Будут удалены раскрытия:"));
		b.click("remove");
		BasicDAO basicDAO = WebHarness.bean("basicDAO");
		// Deleting only marks the card with deletedChar 'Y', and the query finds it by its finger
		// value 7.
		assertEquals(1, basicDAO.find("select ik from InfoCard ik where ik.deletedChar='Y' and ik.finger=7").size());
	}

	@Test
	public void aCardOnANewCrimeIsSavedOnItAndDeletedThroughItsDialog() throws Exception {
		WebHarness.Browser b = open("hands");
		String seen = b.click("addIk");
		CrimesTest.select(b, "areaListbox", "Центральный район", seen);
		CrimesTest.typeDate(b, seen, "crimeDatebox", "07.12.2026");
		b.type("building", "21");
		seen = b.click("ok");
		CrimesTest.select(b, "catListbox", "Categories: значение 1", seen);
		CrimesTest.select(b, "regionListbox", "Санкт-Петербург", seen);
		CrimesTest.select(b, "subListbox", "PrecisedIncident: значение 1", CrimesTest.select(b, "mainListbox", "Incident: значение 1", seen));
		b.type("kusp", "301");
		// Saving the new crime goes straight on to the card form, so the card is tied to this
		// crime and found later through expertz.crime.kusp.
		assertTrue(b.click("save").contains("addNewIkWin"));
		b.click("expFict");
		typeNumber(b, "fIB", 2);
		b.click("save");
		BasicDAO basicDAO = WebHarness.bean("basicDAO");
		String q = "select ik from InfoCard ik where ik.deletedChar='%s' and ik.expertz.crime.kusp='301'";
		assertEquals(1, basicDAO.find(String.format(q, "N")).size());
		// A card with a crime gets the deleteIkWin dialog; after confirming, the same card counts
		// among the rows marked 'Y'.
		assertTrue(b.click("remove").contains("deleteIkWin"));
		b.click("remove");
		assertEquals(1, basicDAO.find(String.format(q, "Y")).size());
	}

	@Test
	public void dcardsFolderOpensItsCardListToTakeTheFirstCard() throws Exception {
		WebHarness.Browser b = open("dcards");
		assertTrue(b.click("add").contains("editDFolderWin"));
		String list = b.click("ok");
		// ok in the folder dialog opens the card list together with the dialog for its first card,
		// and ok there saves that card.
		assertTrue(list.contains("dactListWin") && list.contains("addDactocardWin"));
		assertTrue(b.click("ok").contains("Изменить"));
	}

	@Test
	public void aCorpseDactocardIsSavedAsACorpse() throws Exception {
		WebHarness.Browser b = open("dcards");
		b.click("add");
		String card = b.click("ok");
		// The radio comes before its label text, while the place textbox comes after its caption;
		// checking the radio makes the person a corpse.
		b.fire(Zk.before(card, "Radio", "неопознанный труп"), "onCheck", "{\"\":true}");
		Zk.type(b, Zk.after(card, "Textbox", "Место обнаружения трупа:"), "Парк 23-11");
		b.click("ok");
		BasicDAO basicDAO = WebHarness.bean("basicDAO");
		assertEquals("[Y]", basicDAO.find("select p.isCorpse from Person p where p.corpsePlace='Парк 23-11'").toString());
	}

	@Test
	public void revelationUnionAndAnswerPagesOpenFromTheMenu() throws Exception {
		assertTrue(page("dactRev").contains("Раскрытия по исходящим"));
		assertTrue(page("dactUnion").contains("Объединения по исходящим"));
		WebHarness.Browser b = open("dactRev");
		assertTrue(b.click("dict").contains("AnswerCodes: значение 1"));
	}

	@Test
	public void dateParametersCompareThroughToChar() throws Exception {
		// TO_CHAR of today's Date must equal today's yyyyMMdd text; the PostgreSQL dialect casts
		// the parameter to timestamp so this works there too.
		BasicDAO basicDAO = WebHarness.bean("basicDAO");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("day", new Date());
		params.put("text", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		// The condition holds for every row, so the count is the number of Regions-EKC dictionary
		// rows, which the test expects to be 3.
		assertEquals(3, basicDAO.find("select d from DictUnit d where d.dictCode='Regions-EKC' and TO_CHAR(:day,'YYYYMMDD') = :text",
				0, -1, params).size());
	}
}
