package LANTANIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.healthmarketscience.jackcess.DatabaseBuilder;

/** Counterfeit money journal. */
public class MoneyTest {

	private static WebHarness.Browser moneyJournal() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		b.click("moneyKU");
		return b;
	}

	/** A banknote of this category; of category 01 its name and country 01 are typed, of others left as preselected;
	 *  of category 12 (Russian) its year, series and number are typed, which it needs. */
	private static String add(WebHarness.Browser b, String card, String nominal, String category) throws Exception {
		b.click("addBadDoc");
		b.type("accountNum", card);
		b.type("catTextbox", category);
		// The category takes effect on blur, so the event follows the typing.
		b.event("catTextbox", "onBlur", "{}");
		if ("01".equals(category))
			for (String code : new String[] {"nameTextbox", "countryTextbox"}) {
				b.type(code, "01");
				b.event(code, "onBlur", "{}");
			}
		if ("12".equals(category))
			for (String code : new String[] {"modYear", "serTextbox", "numberTB"})
				b.type(code, "1997");
		b.type("nomTextbox", nominal);
		b.type("sizeLongbox", "2");
		return b.click("ok");
	}

	@Test
	public void banknotesAreEnteredListedAndSearched() throws Exception {
		WebHarness.Browser b = moneyJournal();
		assertTrue(add(b, "K-101", "100", "01").contains("K-101"));
		String listed = add(b, "K-102", "500", "12");
		// Category 12 brings its name and country without their being typed.
		assertTrue(listed.contains("K-102") && listed.contains("Билет Банка России") && listed.contains("Россия"));
		b.click("searchBadDoc");
		b.type("cardNumber", "K-102");
		String found = b.click("ok");
		assertTrue(found.contains("K-102"));
		assertFalse(found.contains("K-101"));
		// the notes of name 001 (Билет Банка России) go into the mdb: one row for K-102
		File mdb = File.createTempFile("rubli", ".mdb");
		// The answer to sendRubls leads to the mdb file, downloaded whole.
		Files.write(mdb.toPath(), ReportsTest.download(b, b.click("sendRubls")));
		assertEquals(1, DatabaseBuilder.open(mdb).getTable("01_Основная таблица").getRowCount());
	}

	@Test
	public void categoryAndNominalAreRequired() throws Exception {
		WebHarness.Browser b = moneyJournal();
		b.click("addBadDoc");
		// With no category the dialog is refused first.
		assertTrue(b.click("ok").contains("Задайте пожалуйста категорию."));
		b.type("catTextbox", "01");
		b.event("catTextbox", "onBlur", "{}");
		// The nominal field is still empty, so it can't be parsed.
		assertTrue(b.click("ok").contains("Номинал не распознан."));
		b.type("nomTextbox", "-5");
		// A negative nominal is refused; the message asks for more than zero.
		assertTrue(b.click("ok").contains("Номинал должен быть больше нуля."));
		// a Russian note (12) left without its year is refused, not saved incomplete
		b.type("catTextbox", "12");
		b.event("catTextbox", "onBlur", "{}");
		b.type("nomTextbox", "100");
		b.type("sizeLongbox", "2");
		assertTrue(b.click("ok").contains("Задайте пожалуйста год модификации."));
	}
}
