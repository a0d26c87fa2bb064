package LANTANIX;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job L9: counterfeit money journal. */
public class MoneyTest {

	private static WebHarness.Browser moneyJournal() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		b.click("moneyKU");
		return b;
	}

	private static String add(WebHarness.Browser b, String card, String nominal) throws Exception {
		b.click("addBadDoc");
		b.type("accountNum", card);
		for (String code : new String[] {"catTextbox", "nameTextbox", "countryTextbox"}) {
			b.type(code, "01");
			b.event(code, "onBlur", "{}");
		}
		b.type("nomTextbox", nominal);
		b.type("sizeLongbox", "2");
		return b.click("ok");
	}

	@Test
	public void banknotesAreEnteredListedAndSearched() throws Exception {
		WebHarness.Browser b = moneyJournal();
		assertTrue(add(b, "K-101", "100").contains("K-101"));
		assertTrue(add(b, "K-102", "500").contains("K-102"));
		b.click("searchBadDoc");
		b.type("cardNumber", "K-102");
		String found = b.click("ok");
		assertTrue(found.contains("K-102"));
		assertFalse(found.contains("K-101"));
		assertTrue(b.click("sendRubls").contains("rubli.mdb"));
	}

	@Test
	public void categoryAndNominalAreRequired() throws Exception {
		WebHarness.Browser b = moneyJournal();
		b.click("addBadDoc");
		assertTrue(b.click("ok").contains("Задайте пожалуйста категорию."));
		b.type("catTextbox", "01");
		b.event("catTextbox", "onBlur", "{}");
		assertTrue(b.click("ok").contains("Номинал не распознан."));
		b.type("nomTextbox", "-5");
		assertTrue(b.click("ok").contains("Номинал должен быть больше нуля."));
	}
}
