/*
 * Runs the import and export pages end to end as admin. It writes DBF tables in the layout
 * DBF_Table reads, posts text card files through ZK's upload URL and polls long imports until
 * their result text arrives. The export result is downloaded over HTTP and searched for the
 * imported names. One test inserts an operator of department 01 with SQL to check that an import
 * start is refused by department.
 */
package LANTANIX;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Import from Papilon's text files and Flint's DBF files, and export to UUR. */
public class ImportExportTest {

	@Test
	public void flintImportFeedsTheUURExport() throws Exception {
		File dir = Files.createTempDirectory(new File("target").toPath(), "flint").toFile();
		// Widths of the subject fields, filled by position; the second row carries 1001 in its
		// seventh field, and the test expects one double from it.
		int[] subj = {8, 20, 20, 20, 4, 1, 8, 8, 10, 40};
		writeDbf(new File(dir, "subj.dbf"), subj, row(subj, 0, "1001", "Ivan", "Petrov", "Sergeevich", "1980", "", "", "", "D-1001"),
				row(subj, 0, "1002", "Oleg", "Sidorov", "Pavlovich", "1975", "", "1001", "20200115", "D-1002"));
		// All 31 fields of the card table are 10 characters wide; card fills them.
		int[] stor = new int[31];
		Arrays.fill(stor, 10);
		writeDbf(new File(dir, "stor_crd.dbf"), stor, card(stor, "5001", "20260105", "Lenina"), card(stor, "5002", "20260210", "Mira"));
		int[] out = {8, 10, 8};
		writeDbf(new File(dir, "id_out.dbf"), out, row(out, 0, "77", "out-15", "20260301"));
		// Each ident row links a card to a subject and to outgoing letter 77, which should give
		// two revelations.
		int[] ident = {8, 8, 8, 2, 30, 8};
		writeDbf(new File(dir, "ident.dbf"), ident, row(ident, 0, "5001", "1001", "77", "", "", "20260220"),
				row(ident, 0, "5002", "1002", "77", "", "", "20260225"));
		WebHarness.Browser b = DocumentsTest.signedIn();
		b.get("/import07.zul");
		b.type("path", dir.getAbsolutePath());
		b.click("savePath");
		String page = b.get("/import07.zul");
		b.type("yearTextbox", "19x");
		// A year that is not a plain number is refused before any import starts.
		assertTrue(b.click("syn04").contains("Год не распознан."));
		b.type("yearTextbox", "2026");
		// Imports run one after another, each polled until its own result text; they go in this
		// order because ident rows name the subjects and cards loaded first.
		String answers = run(b, page, "syn01", "двойников") + run(b, page, "syn04", "новых ИК") + run(b, page, "syn06", "раскрытий");
		assertTrue(answers, answers.contains("Добавлено: дактокарт личностей - 2, личностей - 2."));
		assertTrue(answers.contains("Добавлено двойников - 1."));
		assertTrue(answers.contains("новых происшествий - 2, новых экспертиз - 2, новых ИК - 2."));
		assertTrue(answers.contains("Добавлено раскрытий: 2."));

		page = b.get("/exportUUR.zul");
		// Only the start date is set; the answer carries a download command whose URL is pulled
		// out by the regex.
		DocumentsTest.date(b, DocumentsTest.uuidOf(page, "id:'startDB'"), "2026.01.01");
		Matcher file = Pattern.compile("\\[\"download\",\\[\"([^\"]+)\"").matcher(b.click("go"));
		assertTrue(file.find());
		// replace turns JSON's escaped \/ back into /, and replaceFirst drops scheme and host, so
		// request gets a path on the test server.
		String xls = b.request("GET", file.group(1).replace("\\/", "/").replaceFirst("^https?://[^/]+", ""), null);
		assertTrue(xls.contains("Petrov") && xls.contains("Sidorov") && xls.contains("Lenina") && xls.contains("Mira"));
	}

	@Test
	public void papilonCardsUploadedShowInCrimesAndHandTraces() throws Exception {
		WebHarness.Browser b = DocumentsTest.signedIn();
		String dtid = Zk.dtid(b.get("/index.zul"));
		b.click("importPap");
		// The escaped text is one card ended by a blank line; uploading it to loadId loads it, and
		// its case and card numbers then show in both journals.
		upload(b, dtid, b.uuid("loadId"), "\u041d\u043e\u043c\u0435\u0440 \u043a\u0430\u0440\u0442\u043e\u0447\u043a\u0438: 01-26-000101\n"
				+ "\u041d\u043e\u043c\u0435\u0440 \u0434\u0435\u043b\u0430 (\u043c\u0430\u0442\u0435\u0440\u0438\u0430\u043b\u0430): UD-555\n"
				+ "\u0414\u0430\u0442\u0430 \u043f\u0440\u0435\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u044f: 10.01.2026\n"
				+ "\u0414\u0430\u0442\u0430 \u0432\u0432\u043e\u0434\u0430 \u0432 \u0411\u0414: 15.01.2026\n"
				+ "\u0414\u0430\u0442\u0430 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f: 12.01.2026\n"
				+ "\u0410\u0434\u0440\u0435\u0441 (\u043c\u0435\u0441\u0442\u043e \u0441\u043e\u0432\u0435\u0440\u0448\u0435\u043d\u0438\u044f \u043f\u0440\u0435\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u044f): Nevsky 1\n\n");
		assertTrue(b.click("crimes").contains("UD-555"));
		assertTrue(b.click("hands").contains("01-26-000101"));
		// the last card of a file is loaded also when no blank line follows it
		b.click("importPap");
		upload(b, dtid, b.uuid("loadId"), "Номер карточки: 01-26-000102\nНомер дела (материала): UD-556\nДата преступления: 10.01.2026\n"
				+ "Дата исследования: 12.01.2026\nАдрес (место совершения преступления): Nevsky 2\n");
		assertTrue(b.click("crimes").contains("UD-556"));
	}

	@Test
	public void crimeSynonymChosenInTheCheckGivesTheLoadedCardItsCrimeKind() throws Exception {
		WebHarness.Browser b = DocumentsTest.signedIn();
		String dtid = Zk.dtid(b.get("/index.zul"));
		b.click("importPap");
		String card = "Номер карточки: 01-26-000301\nНомер дела (материала): UD-777\nДата преступления: 10.01.2026\nДата исследования: 12.01.2026\n"
				+ "Адрес (место совершения преступления): Nevsky 9\nВид преступления: Кража ЗЗЗ\n\n";
		// Uploading to cntrlId only checks the card; the answer offers a select for the crime kind
		// it does not know.
		String syn = upload(b, dtid, b.uuid("cntrlId"), card);
		// The main-kind select follows the unknown kind's text, and the answer to choosing in it
		// holds the sub-kind options.
		String main = Zk.after(syn, "Select", "Кража ЗЗЗ");
		String subs = Zk.select(b, main, Zk.item(syn, "Incident: значение 1"));
		// The sub-kind select is the one that follows the main select's uuid.
		Zk.select(b, Zk.after(syn, "Select", main + "'"), Zk.item(subs, "PrecisedIncident: значение 2"));
		// Loading the same card after the choice gives its crime the chosen kind.
		upload(b, dtid, b.uuid("loadId"), card);
		// The text after UD-777 up to its Открыть button is that crime's row in the journal.
		String row = b.click("crimes").split("UD-777", 2)[1];
		assertTrue(row.substring(0, row.indexOf("Открыть")).contains("Incident: значение 1"));
	}

	/** Sends a text file to an upload button as the browser's upload form does, then ZK's updateResult. */
	static String upload(WebHarness.Browser b, String dtid, String uuid, String text) throws Exception {
		// dtid and sid=0 tie the upload to the desktop of the page loaded before, and the session
		// cookie goes along with it.
		HttpURLConnection c = (HttpURLConnection) new URL(WebHarness.start() + "/zkau/upload?uuid=" + uuid + "&dtid=" + dtid + "&sid=0").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", b.cookie);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"cards.txt\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + text + "\r\n--XyZ--\r\n").getBytes("UTF-8"));
		}
		// The upload answer calls sendResult with a content id as its second argument, which is
		// read from the whole response ("\\A" takes everything).
		Matcher m = Pattern.compile("sendResult\\('[^']*', '([^']*)'").matcher(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		assertTrue(m.find());
		// The content id goes back with the button's uuid as an updateResult command, and that ZK
		// answer is returned.
		return b.request("POST", "/zkau", "dtid=" + dtid + "&cmd_0=updateResult&data_0="
				+ java.net.URLEncoder.encode("{\"contentId\":\"" + m.group(1) + "\",\"wid\":\"" + uuid + "\",\"sid\":\"0\"}", "UTF-8"));
	}

	/** Starts an import of import07.zul and answers the browser's polls until its resume holds the text. */
	private static String run(WebHarness.Browser b, String page, String button, String text) throws Exception {
		String answers = b.click(button);
		// Up to 60 polls 300 ms apart, about 18 seconds; each answer is appended, so result text
		// sent later by the running import is still caught.
		for (int i = 0; i < 60 && !answers.contains(text); i++) {
			Thread.sleep(300);
			// The desktop id is cut from the dt:'...' property of the page loaded before.
			answers += b.request("POST", "/zkau", "dtid=" + page.replaceAll("(?s).*dt:'([^']+)'.*", "$1") + "&cmd_0=dummy");
		}
		return answers;
	}

	@Test
	public void kaskadImportRunsForThe07DepartmentOnlyAndItsProtocolIsShownAndCleared() throws Exception {
		WebHarness.Browser b = DocumentsTest.signedIn();
		b.get("/importSP.zul");
		// Clearing first keeps an older protocol from leaving the checked text behind.
		b.click("clear");
		b.click("start");
		assertTrue(b.click("view").contains("(заглушка): данные не загружаются."));
		b.click("clear");
		assertFalse(b.click("view").contains("заглушка"));

		// The new operator copies admin's password hash and role but belongs to department 01, so
		// it logs in with the admin password and is still refused the start.
		Zk.sql("insert into T_SYS_OPERATORS (SYS_ID, SYS_DELETED, SYS_ACCOUNT_BLOCKED, F_LOGIN, F_PWDHASH, F_LAST_NAME, F_FIRST_NAME,"
				+ " F_SECOND_NAME, F_DEPART, F_GROUP) select 'kaskad01', 'N', 'N', 'kaskad01', F_PWDHASH, 'Иванов', 'Иван', '', '01', '0101'"
				+ " from T_SYS_OPERATORS where SYS_ID = 'admin'",
				"insert into T_SYS_ROLE_OPER (SYS_ID, SYS_DELETED, F_ROLE_ID, F_OPERATOR_ID) values ('kaskad01-role', 'N', 'role-admin', 'kaskad01')");
		b = new WebHarness.Browser();
		assertTrue(b.login("kaskad01", WebHarness.ADMIN_PASSWORD));
		b.get("/importSP.zul");
		assertTrue(b.click("start").contains("Доступно только сотрудникам 4-го отдела!"));
	}

	@Test
	public void exportChecksItsPeriod() throws Exception {
		WebHarness.Browser b = DocumentsTest.signedIn();
		String page = b.get("/exportUUR.zul");
		// A start after the end is refused; once the period is right but empty, both go and
		// getList say there is no data.
		DocumentsTest.date(b, DocumentsTest.uuidOf(page, "id:'startDB'"), "2020.02.02");
		DocumentsTest.date(b, DocumentsTest.uuidOf(page, "id:'stopDB'"), "2020.02.01");
		assertTrue(b.click("go").contains("Начальная дата превышает конечную."));
		DocumentsTest.date(b, DocumentsTest.uuidOf(page, "id:'stopDB'"), "2020.02.03");
		assertTrue(b.click("go").contains("Нет данных за указаный период."));
		assertTrue(b.click("getList").contains("Нет данных за указаный период."));
	}

	private static String[] row(int[] len, int from, String... values) {
		// Pads the row to the table's field count with empty strings and copies values in from
		// index from; for example, three values from 0 fill all of out.
		String[] row = new String[len.length];
		Arrays.fill(row, "");
		System.arraycopy(values, 0, row, from, values.length);
		return row;
	}

	/** A row of stor_crd.dbf: an info card of area 01 with its crime three days before registration. */
	private static String[] card(int[] len, String id, String regDate, String street) {
		// The crime date is regDate with its last digit replaced by 2, so a day of 05 becomes 02;
		// three more values go to fields 16 to 18.
		String[] row = row(len, 0, id, "11", regDate, "", "", "", "1", "1", regDate.substring(0, 7) + "2", "", "Gorod", street, "5");
		System.arraycopy(new String[] {"3", "1", "2"}, 0, row, 16, 3);
		return row;
	}

	/** A dBASE III table of character fields in cp1251, as DBF_Table reads it. */
	private static void writeDbf(File file, int[] len, String[]... rows) throws Exception {
		// One extra byte per record for the deletion flag, which DBF_Table's recordSize includes.
		int recordSize = 1;
		for (int l : len)
			recordSize += l;
		// Header of 32 bytes, 32 per field descriptor and one 0x0D terminator; its capacity is
		// also written as the header size.
		ByteBuffer h = ByteBuffer.allocate(32 + 32 * len.length + 1).order(ByteOrder.LITTLE_ENDIAN);
		// Version byte 3, three zero bytes, record count, header size and record size,
		// little-endian as DBF_Table's readInt and readShort read them.
		h.put((byte) 3).put(new byte[3]).putInt(rows.length).putShort((short) h.capacity()).putShort((short) recordSize);
		h.position(29);
		// 0xC9 at byte 29 makes DBF_Table choose windows-1251.
		h.put((byte) 0xC9).put(new byte[2]);
		for (int i = 0; i < len.length; i++) {
			// Each descriptor holds the name padded to 11 bytes, type C and four zero bytes, then
			// the length at byte 16; the zero byte 17 adds nothing to a C field's length.
			h.put(("F" + i).getBytes()).put(new byte[11 - ("F" + i).length()]).put((byte) 'C').put(new byte[4]);
			h.put((byte) len[i]).put(new byte[15]);
		}
		h.put((byte) 0x0D);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(h.array());
		for (String[] row : rows) {
			// A space as the not-deleted flag, then each value left-aligned and space-padded to
			// its field width.
			out.write(' ');
			for (int i = 0; i < len.length; i++)
				out.write(String.format("%-" + len[i] + "s", row[i]).getBytes("windows-1251"));
		}
		try (FileOutputStream f = new FileOutputStream(file)) {
			out.writeTo(f);
		}
	}
}
