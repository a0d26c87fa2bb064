/*
 * Exercises administration screens through one admin session: roles, users, dictionaries,
 * deletions, sessions and personal settings. signIn opens a fresh Browser and the main page; the
 * other helpers and each test work on that session. Components without an id are reached through
 * Zk helpers that search the AU answers for a label or value. Results are checked in the answers,
 * in the database through JournalsTest.jdbc(), in a printed workbook, or by signing in as another
 * user. The dictionary, user and password changes stay in the shared database, so later assertions
 * depend on the order of steps inside each test.
 */
package LANTANIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

/** Settings and administration (personal, roles, users, dictionaries, sessions, deletions). */
public class SettingsTest {

	/**
	 * Set by signIn, so every test must call signIn before any helper touches it.
	 */
	private WebHarness.Browser b;

	private String signIn() throws Exception {
		// A new Browser each time gives a fresh session and cookie, which is how a second signIn
		// shows the start page of a new sign-in.
		b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		return b.get("/index.zul");
	}

	/** A new user with only login, password and last name; the answer of the users' list it returns to. */
	private String newUser(String login, String lastName) throws Exception {
		b.click("operators");
		String form = b.click("addUser");
		b.type("loginTextbox", login);
		// The password is set equal to the login, so the user can later sign in with the same word
		// twice.
		b.type("pswTextbox", login);
		// The last-name box has no id, so it is found as the first Textbox after its label in the
		// form's answer; the form is returned for callers that need more components from it.
		Zk.type(b, Zk.after(form, "Textbox", "Фамилия"), lastName);
		return form;
	}

	@Test
	public void roleGivenToANewUserDecidesTheMenusItSees() throws Exception {
		signIn();
		b.click("roles");
		String atoms = b.click("addRole");
		// Saving a role with no name is refused first, then the name is typed.
		assertTrue(b.click("save").contains("Задание наименования роли обязательно."));
		b.type("rTitle", "Трасолог");
		// The checkbox is the last Checkbox before the text value:'atom9', and checking it grants
		// the right that later shows footTr.
		b.fire(Zk.before(atoms, "Checkbox", "value:'atom9'"), "onCheck", "{\"\":true}");
		assertTrue(b.click("save").contains("Параметры роли сохранены."));

		String form = newUser("trasolog", "Следов");
		// Choosing the department type answers with the department list, from which the department
		// is then picked.
		String departs = Zk.select(b, b.uuid("depTypeListbox"), Zk.item(form, "Межрайонный отдел"));
		assertFalse(departs.contains("[\"alert\""));
		Zk.select(b, b.uuid("depListbox"), Zk.item(departs, "Первый межрайонный отдел"));
		// An empty login is refused on save, then the login is restored.
		b.type("loginTextbox", "");
		assertTrue(b.click("save").contains("Логин задать необходимо."));
		b.type("loginTextbox", "trasolog");
		String dialog = b.click("addRole");
		// The role picker is the first Select after the dialog's window id, newRoleWin.
		Zk.select(b, Zk.after(dialog, "Select", "newRoleWin"), Zk.item(dialog, "Трасолог"));
		b.click("ok");
		assertTrue(b.click("save").contains("Следов"));
		// The chosen department is stored as code '01' in the operators table.
		assertEquals("01", JournalsTest.jdbc().queryForObject("select f_depart from t_sys_operators where f_login='trasolog'", String.class));

		// A second browser signs in as the new user; its menu must hold only what the role grants.
		WebHarness.Browser user = new WebHarness.Browser();
		assertTrue(user.login("trasolog", "trasolog"));
		String menus = user.get("/index.zul");
		assertTrue(menus.contains("id:'footTr'"));
		assertFalse(menus.contains("id:'roles'") || menus.contains("id:'crimes'"));
	}

	@Test
	public void dictionaryEntryShowsWhereTheDictionaryIsListedAndItsChangesAreAudited() throws Exception {
		signIn();
		String tree = b.click("dicts");
		// The tree node is opened first so that its children are sent and Position can be found
		// and selected.
		String open = b.fire(Zk.item(tree, "Персоналии"), "onOpen", "{\"open\":true}");
		Zk.select(b, b.uuid("tree"), Zk.item(open, "Position"));
		String add = b.click("add");
		assertTrue(b.click("save").contains("Код словарного значения должен быть определен."));
		b.type("codeTB", "01");
		b.type("valueTB", "Эксперт");
		Zk.type(b, Zk.after(add, "Textbox", "Очередность"), "00010");
		// After changing only the code to 09 the save succeeds, so the refusal is about the code
		// '01' already in use.
		assertTrue(b.click("save").contains("должен быть уникальным"));
		b.type("codeTB", "09");
		b.click("save");
		add = b.click("add");
		b.type("codeTB", "10");
		b.type("valueTB", "Стажёр");
		Zk.type(b, Zk.after(add, "Textbox", "Очередность"), "00012");
		String rows = b.click("save");
		assertTrue(rows.contains("'Эксперт'") && rows.contains("'Стажёр'"));

		// The edit button is the first Button after the row's value.
		String edit = Zk.click(b, Zk.after(rows, "Button", "'Эксперт'"));
		Zk.type(b, Zk.id(edit, "valueTB"), "Старший эксперт");
		rows = Zk.click(b, Zk.id(edit, "save"));
		// Searching from the renamed row's text, the history button is the last Button before the
		// label История; the history must show the field F_VALUE with its old value.
		String history = Zk.click(b, Zk.before(rows.substring(rows.indexOf("'Старший эксперт'")), "Button", "label:'История'"));
		assertTrue(history.contains("F_VALUE") && history.contains("'Эксперт'"));
		// The delete button is found the same way from the trainee's row, then confirmed with ok.
		String yes = Zk.click(b, Zk.before(rows.substring(rows.indexOf("'Стажёр'")), "Button", "label:'Удалить'"));
		assertFalse(Zk.click(b, Zk.id(yes, "ok")).contains("'Стажёр'"));

		// printed with one column: the entry's value under its header
		Zk.click(b, Zk.after(b.click("print"), "Button", "'Словарное значение'"));
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(ReportsTest.download(b, b.click("ok")))).getSheetAt(0);
		// The header sits in row index 4, and the last row holds the renamed value.
		assertEquals("Словарное значение", sheet.getRow(4).getCell(0).getStringCellValue());
		assertEquals("Старший эксперт", sheet.getRow(sheet.getLastRowNum()).getCell(0).getStringCellValue());

		// a nested dictionary: the groups under their department, a new one stored with the department chosen
		String nested = tree;
		// Each node is opened in turn, and each answer supplies the next child node, down to
		// EKC-Groups.
		for (String name : new String[] {"Территория", "Region-EKC-Type", "Regions-EKC"})
			nested = b.fire(Zk.item(nested, name), "onOpen", "{\"open\":true}");
		String groups = Zk.select(b, b.uuid("tree"), Zk.item(nested, "EKC-Groups"));
		assertTrue(groups.contains("Принадлежность"));
		// Choosing the parent department must hide groups of other departments.
		rows = Zk.select(b, b.uuid("parentLB"), Zk.item(groups, "Отдел технико-криминалистических экспертиз документов"));
		assertFalse(rows.contains("Группа дактилоскопических учётов"));
		add = b.click("add");
		b.type("codeTB", "052");
		b.type("valueTB", "Группа экспертиз денежных знаков");
		Zk.type(b, Zk.after(add, "Textbox", "Очередность"), "00008");
		assertTrue(b.click("save").contains("Группа экспертиз денежных знаков"));
		// The new group is stored under the chosen department's refer code, '05'.
		assertEquals("05", JournalsTest.jdbc().queryForObject("select f_refer_code from t_dic_values where f_dict_code='EKC-Groups' and f_unit_code='052'", String.class));

		// The user form's lists come from the dictionary: the renamed entry is shown and the
		// deleted one is not.
		String user = b.click("operators") + b.click("addUser");
		assertTrue(user.contains("Старший эксперт"));
		assertFalse(user.contains("Стажёр"));
		// The deleted dictionary entry shows up in the deletion history under T_DIC_VALUES.
		assertTrue(b.click("histDelete").contains("T_DIC_VALUES"));
	}

	@Test
	public void deletedUserHandsOnItsRecordsAndIsFoundInTheDeletions() throws Exception {
		signIn();
		newUser("leaver", "Уволенный");
		assertTrue(b.click("save").contains("Уволенный"));
		// A second user with the same login is refused.
		newUser("leaver", "Двойник");
		assertTrue(b.click("save").contains("Логин уже задействован."));
		String list = b.click("operators");
		// The row's delete button is the last Button before Удалить, searching from the user's
		// last name.
		String dialog = Zk.click(b, Zk.before(list.substring(list.indexOf("Уволенный")), "Button", "label:'Удалить'"));
		String yes = Zk.click(b, Zk.id(dialog, "remove"));
		assertTrue(yes.contains("Удаляемый: Уволенный."));
		assertFalse(Zk.click(b, Zk.id(yes, "ok")).contains("Уволенный"));

		b.click("histDelete");
		String search = b.click("search");
		// The deletion search is narrowed to employees before searching again.
		Zk.select(b, Zk.after(search, "Select", "Вид данных"), Zk.item(search, "Сотрудники"));
		String found = b.click("search");
		assertTrue(found.contains("T_SYS_OPERATORS"));
		String user = Zk.click(b, Zk.after(found, "Button", "T_SYS_OPERATORS"));
		assertTrue(user.contains("oneUserWin") && user.contains("value:'leaver'"));

		assertTrue(b.click("sessions").contains("127.0.0.1"));
	}

	@Test
	public void personalStartPageIsWhereTheNextSignInLands() throws Exception {
		signIn();
		String page = b.click("personal");
		Zk.select(b, Zk.after(page, "Select", "Стартовая страница"), Zk.item(page, "Настройки словарей"));
		b.type("selecterColors", "#C0FFC0");
		assertTrue(b.click("save").contains("Персональные параметры сохранены."));
		// A fresh sign-in must land on the dictionaries window.
		assertTrue(signIn().contains("dictsWin"));
		page = b.click("personal");
		assertTrue(page.contains("#C0FFC0"));
		// The start page is reset to "не определено" so that later sign-ins to the same database
		// land on the usual page.
		Zk.select(b, Zk.after(page, "Select", "Стартовая страница"), Zk.item(page, "не определено"));
		b.click("save");
	}
}
