/*
 * Covers the news page, the common documents page and department file exchange, and lends helpers
 * to the other tests. signedIn logs in as admin, uuidOf finds a component in a ZK answer by a
 * property marker, and date and send fire datebox changes and clicks. The document tests make
 * folders under target and check on disk the files the pages create, move or remove.
 */
package LANTANIX;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Common documents, department files and their sending, texts of the login page. */
public class DocumentsTest {

	@Test
	public void newsMadeInNewsMakerShowsOnTheLoginPageUntilDeleted() throws Exception {
		WebHarness.Browser b = signedIn();
		String page = b.get("/newsMaker.zul");
		String dateDB = uuidOf(b.click("addNews"), "id:'dateDB'");
		date(b, dateDB, "2099.01.01");
		// A news date still to come is refused on ok; a past date then lets the text show on the
		// login page, checked by a fresh browser that is not signed in.
		assertTrue(b.click("ok").contains("Дата еще не наступила."));
		date(b, dateDB, "2020.02.01");
		b.type("text", "Профилактика сервера в субботу");
		b.click("ok");
		assertTrue(new WebHarness.Browser().get("/login.zul").contains("Профилактика сервера в субботу"));

		page = b.get("/newsMaker.zul");
		// uuidOf keeps the last match, so this is the last Удалить in the page; ok in the answer
		// confirms it.
		String answer = send(b, uuidOf(page, "label:'Удалить'"), "onClick");
		send(b, uuidOf(answer, "id:'ok'"), "onClick");
		assertFalse(new WebHarness.Browser().get("/login.zul").contains("Профилактика сервера в субботу"));
	}

	@Test
	public void documentsAreListedFromTheSetFolderAndDeleted() throws Exception {
		File dir = Files.createTempDirectory(new File("target").toPath(), "docs").toFile();
		Files.write(new File(dir, "prikaz.txt").toPath(), "Приказ".getBytes("UTF-8"));
		WebHarness.Browser b = signedIn();
		b.get("/index.zul");
		// With no folder set, the page says the directory is not found; savePath stores the typed
		// path and lists its files.
		assertTrue(b.click("commonDocs").contains("Не найден директорий: "));
		b.type("path", dir.getAbsolutePath());
		assertTrue(b.click("savePath").contains("prikaz.txt"));
		// createDir with an empty name is refused; once named, the folder is made inside the set
		// path.
		assertTrue(b.click("createDir").contains("Папка должна быть названа."));
		b.type("nameDir", "Приказы");
		b.click("createDir");
		assertTrue(new File(dir, "Приказы").isDirectory());

		String page = b.get("/documents.zul");
		assertTrue(page.contains("Приказы") && page.contains("prikaz.txt"));
		String answer = send(b, uuidOf(page, "label:'prikaz.txt'"), "onClick");
		assertTrue(answer.contains("prikaz.txt") && answer.contains("download"));
		// group(1) is read after the second find, so it holds the uuid of the second Удалить on
		// the page.
		Matcher dels = Pattern.compile("'(\\w+)',\\{[^{}]*label:'Удалить'").matcher(page);
		dels.find();
		dels.find();	// folders first, so the second is the document
		answer = send(b, dels.group(1), "onClick");
		assertTrue(answer.contains("Да, удалить документ."));
		send(b, uuidOf(answer, "id:'ok'"), "onClick");
		assertFalse(new File(dir, "prikaz.txt").exists());
	}

	@Test
	public void departmentFileIsSentToAnotherDepartment() throws Exception {
		File dir = Files.createTempDirectory(new File("target").toPath(), "exchange").toFile();
		WebHarness.Browser b = signedIn();
		b.get("/fileExchange.zul");
		b.type("path", dir.getAbsolutePath());
		b.click("savePath");
		// Files.write makes no folders, so the test relies on folder 07 existing once the path is
		// saved.
		Files.write(new File(dir, "07/akt.txt").toPath(), "Акт".getBytes("UTF-8"));
		String page = b.get("/fileExchange.zul");
		String answer = send(b, uuidOf(page, "label:'Переслать'"), "onClick");
		assertTrue(answer.contains("Первый межрайонный отдел"));
		send(b, uuidOf(answer, "id:'ok'"), "onClick");
		// Sending moves the file: it shows up in department 01's Поступления folder and is gone
		// from 07.
		assertTrue(new File(dir, "01/Поступления/akt.txt").exists());
		assertFalse(new File(dir, "07/akt.txt").exists());
	}

	static WebHarness.Browser signedIn() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		return b;
	}

	/** The uuid of the last component sent in this answer whose properties hold the marker. */
	static String uuidOf(String answer, String marker) {
		// The uuid must stand in quotes right before a brace of properties, with no nested braces,
		// that hold the marker; the loop keeps the last match.
		Matcher m = Pattern.compile("'(\\w+)',\\{[^{}]*" + Pattern.quote(marker)).matcher(answer);
		String uuid = null;
		while (m.find())
			uuid = m.group(1);
		assertTrue("no " + marker, uuid != null);
		return uuid;
	}

	/** Enters a date (yyyy.MM.dd) into a datebox, as the browser sends it (the harness's uuid finds no datebox: it sends its format first). */
	static String date(WebHarness.Browser b, String uuid, String value) throws Exception {
		// A zero time is appended, so yyyy.MM.dd is sent as yyyy.MM.dd.00.00.00.000 and typed as
		// Date.
		return b.fire(uuid, "onChange", "{\"value\":\"" + value + ".00.00.00.000\",\"z_type_value\":\"Date\"}");
	}

	static String send(WebHarness.Browser b, String uuid, String event) throws Exception {
		// Mouse data of a click at page position 1,1 with button 1.
		return b.fire(uuid, event, "{\"pageX\":1,\"pageY\":1,\"which\":1}");
	}

}
