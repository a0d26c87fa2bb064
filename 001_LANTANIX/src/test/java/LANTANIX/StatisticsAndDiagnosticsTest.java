/*
 * Checks merging of common crime parts, the login and change statistics, and the diagnostics
 * pages. Crimes are inserted straight into the database by crimes, then the admin session works
 * the screens through WebHarness.Browser and Zk helpers. The merge test checks that a merged
 * record is deleted and that the statistics hold non-zero counts. The diagnostics test finds a
 * crime dated in the future, runs the fix and checks that it is gone.
 */
package LANTANIX;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Server statistics, merging common parts, and diagnostics. */
public class StatisticsAndDiagnosticsTest {

	/** Two crimes (their screens are another job's): address, registration area 07, KUSP number, crime date. */
	private static void crimes(String id, String kusp, String date) throws Exception {
		// Inserts the address first, then the crime pointing to it as 'a-' plus the id; the date
		// is pasted in as raw SQL, so callers pass now() or a quoted literal, and no argument may
		// hold a quote.
		Zk.sql("insert into T_DIC_ADDRESS (SYS_ID, SYS_DELETED, F_TOWN, F_STREET) values ('a-" + id + "', 'N', 'Город', 'Улица " + kusp + "')",
				"insert into T_SYS_FABULA (SYS_ID, SYS_DELETED, SYS_UPDATE_DT, F_REG_AREA, F_IS_ANOTHER, F_IS_MAX_CONTROL, F_ADDR, F_KUSP, F_DATE, F_REG_DATE)"
						+ " values ('" + id + "', 'N', now(), '07', 'N', 'N', 'a-" + id + "', '" + kusp + "', " + date + ", now())");
	}

	@Test
	public void mergedCommonPartIsDeletedAndCountedInTheStatistics() throws Exception {
		crimes("merge-1", "К-1", "now()");
		crimes("merge-2", "К-2", "now()");
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		String page = b.click("slitie");
		// Each crime is picked by the first Button after its KUSP text followed by " /".
		page = Zk.click(b, Zk.after(page, "Button", "К-1 /"));
		Zk.click(b, Zk.after(page, "Button", "К-2 /"));
		String dialog = Zk.click(b, b.uuid("go"));
		assertTrue(dialog.contains("slitieMakerWin"));
		Zk.click(b, Zk.id(dialog, "slitie"));
		// The merged crime is deleted, so T_SYS_FABULA appears in the deletion history.
		assertTrue(b.click("histDelete").contains("T_SYS_FABULA"));

		for (String stat : new String[] {"loginStat", "changeStat"}) {
			String hours = b.click(stat);
			String months = b.fire(Zk.before(hours, "Radio", "по месяцам года"), "onCheck", "{\"\":true}");
			// Requires some Label with a positive whole value: '3' or '12' matches, while '0' or
			// '03' does not.
			assertTrue(stat, months.matches("(?s).*Label','\\w+',\\{value:'[1-9]\\d*'.*"));
		}
	}

	@Test
	public void diagnosticsFindAndFixACrimeDateInTheFuture() throws Exception {
		// A date in 2100 is always in the future, so the crime diagnostic must flag it.
		crimes("future-1", "К-2100", "'2100-05-01'");
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		for (String page : new String[] {"ompDiag", "expDiag", "ikDiag", "revelDiag", "opersDiag", "personDiag", "tedDiag", "crimeDiag"})
			assertFalse(page, b.click(page).contains("\"alert\""));
		String found = Zk.click(b, b.uuid("badCrimeDate"));
		assertTrue(found.contains("crimesViewWin") && found.contains("К-2100"));
		Zk.click(b, Zk.before(found, "Button", "label:'Закрыть'"));
		// fix01 must run without an alert, and afterwards the same check no longer lists the
		// crime.
		assertFalse(b.click("fix01").contains("\"alert\""));
		assertFalse(Zk.click(b, b.uuid("badCrimeDate")).contains("К-2100"));
	}
}
