/*
 * Each test enters data through the UI or SQL, opens a report page and clicks its print or ok
 * button. download then fetches the file that the response points to, and HSSFWorkbook parses it
 * as an xls workbook. Cells are compared with live counts from BasicDAO or with fixed values, and
 * live counts keep the checks valid whatever other tests have stored.
 */
package LANTANIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.zkoss.spring.jpa.BasicDAO;

/** A report made for today holds the figures of the records entered today. */
public class ReportsTest {

	@Test
	public void inputReportCountsTheCrimesEntered() throws Exception {
		WebHarness.Browser b = CrimesTest.journal();
		CrimesTest.addCrime(b, "04.12.2026", "31", "301");
		CrimesTest.addCrime(b, "05.12.2026", "33", "302");
		BasicDAO basicDAO = WebHarness.bean("basicDAO");
		// Counts the non-deleted crimes of users in department 07, the figure expected on that
		// department's line.
		Long crimes = basicDAO.findSingle("select count(c) from Crime c where c.deletedChar='N'"
				+ " and c.userId in (select u.id from User u where u.departmentCode='07')");

		b.get("/reports/inputRep.zul");
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(download(b, b.click("print_button")))).getSheetAt(0);
		Row line = null;
		// Keeps the last row whose first cell matches. With no match, line stays null and the
		// assertion throws NullPointerException.
		for (Row row : sheet)
			if (row.getCell(0) != null && "Экспертно-криминалистический центр".equals(row.getCell(0).getStringCellValue()))
				line = row;
		// The report writes this count as text, so it is compared with the string form.
		assertEquals(crimes.toString(), line.getCell(1).getStringCellValue());
	}

	@Test
	public void dactCardsReportCountsACardOfAFolderEnteredWithoutRegion() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		b.click("dcards");
		b.click("add");
		// The two ok clicks close the nested dialogs without choosing a region.
		b.click("ok");
		b.click("ok");
		BasicDAO basicDAO = WebHarness.bean("basicDAO");
		Long cards = basicDAO.findSingle("select count(d) from ReportDactView d");

		b.get("/reports/dactCards.zul");
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(download(b, b.click("ok")))).getSheetAt(0);
		// The last row is the totals line, and its third cell must equal the count with zero
		// tolerance.
		Row total = sheet.getRow(sheet.getLastRowNum());
		assertEquals("ВСЕГО:", total.getCell(0).getStringCellValue());
		assertEquals(cards.doubleValue(), total.getCell(2).getNumericCellValue(), 0);
	}

	@Test
	public void yearReportIsMadeWithAnInfoCardEnteredWithoutACrime() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		b.click("hands");
		b.click("addIk");
		b.click("emptyLink");
		b.click("expFict");
		b.event("fIB", "onChange", "{\"value\":2,\"start\":0}");
		b.event("pfIB", "onChange", "{\"value\":1,\"start\":0}");
		b.click("save");
		b.click("save");
		b.get("/reports/newDep.zul");
		// More than two sheets means the report was built past its first pages.
		assertTrue(new HSSFWorkbook(new ByteArrayInputStream(download(b, b.click("ok")))).getNumberOfSheets() > 2);
	}

	@Test
	public void aReportWithNothingToCountSaysSo() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/reports/photoRep.zul");
		// With nothing to count, the answer carries this message instead of a download.
		assertTrue(b.click("print_button").contains("Данных не обнаружено."));
	}

	@Test
	public void bankReportCountsNoCaseOrKuspOfBanknotesEnteredWithoutThem() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		b.click("moneyKU");
		String form = b.click("addBadDoc");
		for (String code : new String[] {"catTextbox", "nameTextbox", "countryTextbox", "metTextbox"}) {
			b.type(code, "catTextbox".equals(code) ? "12" : "01");
			// Each code field is blurred after typing so that its own handler runs. catTextbox
			// gets 12, and the others get 01.
			b.event(code, "onBlur", "{}");
		}
		for (String code : new String[] {"modYear", "serTextbox", "numberTB"})
			b.type(code, "1997");
		b.type("nomTextbox", "100");
		b.type("sizeLongbox", "2");
		// Today's date in the page's dd.MM.yyyy format, so the banknote falls into today's report.
		CrimesTest.typeDate(b, form, "recDateDB", new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()));
		b.click("ok");
		b.click("rusBank");
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(download(b, b.click("ok")))).getSheetAt(0);
		int last = sheet.getLastRowNum();
		// The last two rows hold the case and KUSP counts, and both must be 0.
		assertEquals("Число уг.дел: 0", sheet.getRow(last - 1).getCell(1).getStringCellValue());
		assertEquals("Число КУСП: 0", sheet.getRow(last).getCell(1).getStringCellValue());
	}

	@Test
	public void departmentReportCountsExplosiveTracesPlannedAtAnInspection() throws Exception {
		WebHarness.Browser b = CrimesTest.journal();
		CrimesTest.addCrime(b, "06.12.2026", "41", "304");
		// The statements run in order and each refers to the previous rows. The fabula gets main
		// kind 58, the OMP takes its SYS_ID, the journal row puts the OMP in department 07, and
		// the evidence and its planned expertise 07-07 hang off that OMP.
		Zk.sql("update T_SYS_FABULA set F_MAIN_VID_PREST = '58' where F_KUSP = '304'",
				"insert into T_SYS_OMP (SYS_ID, SYS_DELETED, F_OMP_DATE, F_OMP_TYPE, F_FABULA_REF)"
						+ " select 'omp-304', 'N', now(), '01', SYS_ID from T_SYS_FABULA where F_KUSP = '304'",
				"insert into T_SYS_JOURNAL_OMP (SYS_ID, SYS_DELETED, F_DEPART, F_REF_OMP) values ('jomp-304', 'N', '07', 'omp-304')",
				"insert into T_SYS_EVIDENCE (SYS_ID, SYS_DELETED, F_NUM, F_TITLE, F_IMPRSMT_OMP) values ('ev-304', 'N', 1, 'Смыв', 'omp-304')",
				"insert into T_SYS_UNDER_EXP (SYS_ID, SYS_DELETED, F_EXP_KIND, F_EXP_EXHIBIT, F_EVIDENCE) values ('plan-304', 'N', '07-07', '07', 'ev-304')");
		b.get("/reports/department.zul");
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(download(b, b.click("ok")))).getSheetAt(2);
		// the line of article 158: explosives, and of them traces of explosives
		assertEquals(1, sheet.getRow(15).getCell(26).getNumericCellValue(), 0);
		assertEquals(1, sheet.getRow(15).getCell(27).getNumericCellValue(), 0);
	}

	/** The file that ZK's answer tells the browser to download. */
	static byte[] download(WebHarness.Browser b, String answer) throws Exception {
		// Matches the first download command in the JSON answer and captures its URL.
		Matcher m = Pattern.compile("\\[\"download\",\\[\"([^\"]+)\"").matcher(answer);
		assertTrue("no download in " + answer, m.find());
		// Unescapes the JSON's \/ before requesting the URL; b.bytes then holds the body of that
		// request.
		b.request("GET", m.group(1).replace("\\/", "/"), null);
		return b.bytes;
	}
}
