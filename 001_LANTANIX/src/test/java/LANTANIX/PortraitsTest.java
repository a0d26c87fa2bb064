/*
 * Exercises the photo, operative check, subjective portrait, letter and archive screens by
 * hand-built ZK events. The field b holds the browser of the latest open, and every other helper
 * fires on it. Widget uuids are read from each answer with regexes over the ZK client markup,
 * either by the quoted text before them or by their id. Portraits and their crimes are put
 * straight into the database by twoPortraits, with a letter prefix so rows from different tests
 * don't clash.
 */
package LANTANIX;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Photos, subjective portraits (SP), operative checks, letters of revelations and unions, archives. */
public class PortraitsTest {
	/**
	 * Replaced on each open, so every open starts a new session and the helpers act on the newest
	 * one.
	 */
	private WebHarness.Browser b;

	/** Signs in and opens this menu entry; returns ZK's answer (the page). */
	private String open(String menu) throws Exception {
		b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		return b.click(menu);
	}

	private String click(String uuid) throws Exception {
		// Mouse fields are sent with the click as the client sends them for a real click.
		return b.fire(uuid, "onClick", "{\"pageX\":1,\"pageY\":1,\"which\":1,\"x\":1,\"y\":1}");
	}

	/** Types into the text field that follows this text (a row's caption or a list cell). */
	private String type(String answer, String text, String value) throws Exception {
		// Only text boxes and comboboxes count, so a label or button between the caption and its
		// field is skipped.
		return b.fire(after(answer, "(?:inp\\.Textbox|inp\\.Combobox)", text), "onChange", "{\"value\":\"" + value + "\",\"start\":0}");
	}

	/** Types a date dd.MM.yyyy into the date field that follows this text, as ZK's client sends it. */
	private String date(String answer, String text, String d) throws Exception {
		// The client's date format is year.month.day followed by zeros: "01.12.2026" becomes
		// "2026.12.01.0.0.0.0".
		return b.fire(after(answer, "db\\.Datebox", text), "onChange", "{\"value\":\"" + d.substring(6) + "." + d.substring(3, 5) + "."
				+ d.substring(0, 2) + ".0.0.0.0\",\"z_type_value\":\"Date\"}");
	}

	/** The uuid of the first widget of this class after this quoted text. */
	private static String after(String answer, String widget, String text) {
		return after(answer, widget, text, 0);
	}

	/** The uuid of the widget of this class that is the n-th (from 0) after this quoted text. */
	private static String after(String answer, String widget, String text, int n) {
		// The text is searched with its quotes, so a longer label that merely contains it is not
		// taken.
		int at = answer.indexOf("'" + text + "'");
		Matcher m = Pattern.compile("'zul\\." + widget + "','(\\w+)'").matcher(answer);
		// Fails with a message if the text is absent or no widget of that class follows it.
		assertTrue("no " + widget + " after " + text, at >= 0 && m.find(at));
		// Each extra find moves one widget further; with n = 1 the second button after a row's
		// text is returned.
		for (int i = 0; i < n; i++)
			m.find();
		return m.group(1);
	}

	private static String id(String answer, String id) {
		// The uuid just before a brace-free property block holding this id is taken, so the id
		// must be in the widget's own properties.
		Matcher m = Pattern.compile("'(\\w+)',\\{[^{}]*\\bid:'" + id + "'").matcher(answer);
		assertTrue("no component " + id, m.find());
		return m.group(1);
	}

	private String button(String answer, String text) throws Exception {
		return click(after(answer, "wgt\\.Button", text));
	}

	/** From the photos journal: a photo with this number of the person with this family name. */
	private String addPhoto(String page, String number, String family) throws Exception {
		String form = click(id(page, "add"));
		type(form, "Номер", number);
		type(form, "Фамилия", family);
		date(form, "Дата регистрации", "01.12.2026");
		// Returns the answer to OK, which holds the refreshed journal when the photo is accepted.
		return click(id(form, "ok"));
	}

	/** Crimes are entered on the screens of the crimes job: here two crimes with one SP each (СП-x1, СП-x2), registered in the ECC (07). */
	private static void twoPortraits(String x) throws Exception {
		// For x = "А" the rows are aА1, fА1, sА1 and aА2, fА2, sА2, with portraits СП-А1 and
		// СП-А2, each card pointing to its crime and each crime to its address.
		for (String n : new String[] {x + "1", x + "2"})
			Zk.sql("insert into T_DIC_ADDRESS (SYS_ID, SYS_DELETED, F_AREA, F_DOM) values ('a" + n + "', 'N', '02', '1')",
					"insert into T_SYS_FABULA (SYS_ID, SYS_DELETED, F_REG_AREA, F_IS_ANOTHER, F_IS_MAX_CONTROL, F_ADDR, F_REG_DATE)"
							+ " values ('f" + n + "', 'N', '07', 'N', 'N', 'a" + n + "', now())",
					"insert into T_SYS_INFO_CARD_CP (SYS_ID, SYS_DELETED, SYS_UPDATE_DT, F_ARCHIVED, F_REG_AREA, F_REG_NUM_07, F_REG_DATE_07, F_REF_FABULA)"
							+ " values ('s" + n + "', 'N', now(), 'N', '07', 'СП-" + n + "', now(), 'f" + n + "')");
	}

	/** The uuid of the button with this label. */
	private static String labelled(String answer, String label) {
		// [^}]* keeps the label inside the same widget's property block.
		Matcher m = Pattern.compile("'zul\\.wgt\\.Button','(\\w+)',\\{[^}]*label:'" + label + "'").matcher(answer);
		assertTrue("no button " + label, m.find());
		return m.group(1);
	}

	@Test
	public void photosAreAddedEditedFoundAndDeleted() throws Exception {
		String page = open("photos");
		assertTrue(addPhoto(page, "Ф-1", "Иванов").contains("Ф-1"));
		String list = addPhoto(page, "Ф-2", "Петров");
		assertTrue(list.contains("Ф-2") && list.contains("Иванов"));
		String form = button(list, "Ф-1");
		type(form, "Номер", "Ф-1А");
		assertTrue(click(id(form, "ok")).contains("Ф-1А"));
		form = click(id(page, "search"));
		type(form, "Фамилия", "Петр*");
		list = click(id(form, "search"));
		assertTrue(list.contains("Петров") && !list.contains("Иванов"));
		// The second button after Ф-2 in its row opens a confirmation; its OK must remove Ф-2 from
		// the list.
		String yesNo = click(after(list, "wgt\\.Button", "Ф-2", 1));
		assertFalse(click(id(yesNo, "ok")).contains("Ф-2"));
	}

	@Test
	public void operativeChecksAreAddedEditedFoundAndDeleted() throws Exception {
		String page = open("phChecks");
		assertTrue(addCheck(page, "ОП-1", "Сидоров").contains("ОП-1"));
		String list = addCheck(page, "ОП-2", "Кузнецов");
		assertTrue(list.contains("ОП-2"));
		String form = button(list, "ОП-1");
		type(form, "Инициатор", "Сидоров А.");
		assertTrue(click(id(form, "ok")).contains("Сидоров А."));
		form = click(id(page, "searchChk"));
		type(form, "Инициатор", "Сид*");
		list = click(id(form, "ok"));
		assertTrue(list.contains("ОП-1") && !list.contains("ОП-2"));
		// The deletion runs on the unfiltered list restored by unsearch.
		list = click(id(page, "unsearch"));
		String yesNo = click(after(list, "wgt\\.Button", "ОП-2", 1));
		list = click(id(yesNo, "ok"));
		assertTrue(list.contains("ОП-1") && !list.contains("ОП-2"));
	}

	private String addCheck(String page, String number, String initiator) throws Exception {
		String form = click(id(page, "addChk"));
		type(form, "Номер проверки", number);
		type(form, "Инициатор", initiator);
		return click(id(form, "ok"));
	}

	@Test
	public void portraitsAreListedOpenedEditedFoundAndDeleted() throws Exception {
		twoPortraits("А");
		String list = open("subports");
		assertTrue(list.contains("СП-А1") && list.contains("СП-А2"));
		String sp = button(list, "СП-А1");
		assertTrue(sp.contains("recordSpWin"));
		type(sp, "Пояснительный текст", "Высокий, в очках");
		list = click(id(sp, "save"));
		assertTrue(list.contains("Высокий, в очках"));
		String form = click(id(list, "search"));
		type(form, "Номер СП", "СП-А2");
		list = click(id(form, "search"));
		assertTrue(list.contains("СП-А2") && !list.contains("СП-А1"));
		sp = button(list, "СП-А2");
		String dialog = click(id(sp, "remove"));
		assertTrue(dialog.contains("deleteSpWin"));
		// Confirming the removal dialog and clearing the search are chained; the full list must
		// then lack СП-А2.
		list = click(id(click(id(dialog, "remove")), "unsearch"));
		assertTrue(list.contains("СП-А1") && !list.contains("СП-А2"));
	}

	@Test
	public void revelationsAndUnionsAreListedByOutgoingLetter() throws Exception {
		twoPortraits("Б");
		addPhoto(open("photos"), "Ф-9", "Сидоров");
		String sp = button(open("subports"), "СП-Б1");
		// A revelation links portrait СП-Б1 to photo Ф-9, and a union links it to СП-Б2; each
		// letter has its own outgoing number.
		String rev = button(click(id(sp, "addRev")), "Ф-9");
		type(rev, "Исх. номер", "ИСХ-7");
		date(rev, "Исх. дата", "08.12.2026");
		assertTrue(click(id(rev, "ok")).contains("Сидоров"));
		String uni = button(click(id(sp, "addUni")), "СП-Б2");
		type(uni, "Исх. номер", "ИСХ-8");
		date(uni, "Исх. дата", "08.12.2026");
		assertTrue(click(id(uni, "ok")).contains("СП-Б2"));
		String letters = open("photoRev");
		// Each letter is listed by its number, and opening it shows its photo's family name or its
		// portrait number.
		assertTrue(click(labelled(letters, "ИСХ-7")).contains("Сидоров"));
		letters = open("photoUnion");
		assertTrue(click(labelled(letters, "ИСХ-8")).contains("СП-Б2"));
	}

	@Test
	public void archivedPhotosAndPortraitsAreListedInTheArchives() throws Exception {
		addPhoto(open("photos"), "Ф-А", "Архипов");
		twoPortraits("В");
		// Archiving is done by SQL, so the archives must list Ф-А and СП-В1 but not the unarchived
		// СП-В2.
		Zk.sql("update T_SYS_PERSON_PHOTO set F_ARCHIVED = 'Y' where F_REG_NUMBER = 'Ф-А'",
				"update T_SYS_INFO_CARD_CP set F_ARCHIVED = 'Y' where F_REG_NUM_07 = 'СП-В1'");
		assertTrue(open("arPhotos").contains("Архипов"));
		String list = open("arSubports");
		assertTrue(list.contains("СП-В1") && !list.contains("СП-В2"));
		assertTrue(button(list, "СП-В1").contains("recordSpWin"));
	}

	@Test
	public void wrongAndMissingDatesAreRefusedWithAMessage() throws Exception {
		String form = button(addPhoto(open("photos"), "Ф-Д", "Датов"), "Ф-Д");
		date(form, "Дата регистрации", "01.01.2099");
		assertTrue(click(id(form, "ok")).contains("Дата еще не наступила."));
		form = click(id(open("phChecks"), "addChk"));
		// A null value empties the check's date, which must then be refused as required.
		b.fire(id(form, "datDB"), "onChange", "{\"value\":null}");
		assertTrue(click(id(form, "ok")).contains("Данная дата обязательна для ввода."));
	}
}
