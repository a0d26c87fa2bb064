/*
 * Checks the trasology screens: a footwear check with a sample is entered, listed and filtered by
 * search. The SizesDAO datebox validators are also called directly on a Datebox, and the trace,
 * revelation and union windows are opened. UI tests share signedIn for an admin session on the
 * main page, and refusal turns a validator's WrongValueException into its message.
 */
package LANTANIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import LANTANIX.dao.SizesDAO;

import java.util.Date;

import org.junit.Test;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Datebox;

/** Trasology samples in check (footwear), the foot/break/tires journals. */
public class TrasologyTest {

	private static WebHarness.Browser signedIn() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		return b;
	}

	@Test
	public void footwearCheckWithSamplesIsEnteredListedAndFound() throws Exception {
		WebHarness.Browser b = signedIn();
		assertTrue(b.click("footSample").contains("Добавить проверку"));
		b.click("add");
		b.type("initName", "Иванов И.И.");
		assertTrue(b.click("ok").contains("Новый образец"));
		b.type("lastName", "Петров");
		b.type("place", "левый ботинок");
		assertTrue(b.click("ok").contains("левый ботинок"));
		String journal = b.click("footSample");
		assertTrue(journal.contains("Иванов И.И."));
		b.click("search");
		b.type("number", "77");
		// Searching by number 77 must leave out the check just entered.
		assertFalse(b.click("search").contains("Иванов И.И."));
	}

	@Test
	public void receiveAndSampleDatesAreChecked() {
		Datebox date = new Datebox();
		// An empty datebox is refused only by the validator that requires a date.
		assertEquals("Данная дата обязательна для ввода.", refusal(date, true));
		// 400 days ahead is in the future whatever today is.
		date.setValue(new Date(System.currentTimeMillis() + 400L * 24 * 3600 * 1000));
		assertEquals("Дата еще не наступила.", refusal(date, false));
		date.setValue(new Date());
		assertNull(refusal(date, true));
	}

	/**
	 * Returns null when the validator accepts the date, otherwise the message of its
	 * WrongValueException; needed picks the required-date validator.
	 */
	private static String refusal(Datebox date, boolean needed) {
		try {
			if (needed)
				SizesDAO.needDateboxValidator(date);
			else
				SizesDAO.commonDateboxValidator(date);
			return null;
		} catch (WrongValueException e) {
			return e.getMessage();
		}
	}

	@Test
	public void tracesRevelationsAndUnionsOfEachKindOpen() throws Exception {
		WebHarness.Browser b = signedIn();
		assertTrue(b.click("footTr").contains("Добавить ИК"));
		assertTrue(b.click("breakRev").contains("revelsWin"));
		assertTrue(b.click("tiresUnion").contains("unionsWin"));
	}
}
