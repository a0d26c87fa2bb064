/*
 * Checks the persons journal: quick filter, search for corpses, opening, editing, date checks,
 * history, deletion and repair. A static block inserts four persons once for the whole class. Each
 * test then uses its own row: p1 is edited, p3 is a corpse without names, p4 is deleted and p2 is
 * deleted through SQL and repaired. The tests share these rows, and results are read back with
 * JournalsTest.jdbc().
 */
package LANTANIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Persons, one person, its history; edit, corpse edit and delete dialogs. */
public class PersonsTest {

	static {
		// persons come from the screens of other jobs (scene inspections, dactocards, samples)
		try {
			// A static initializer cannot throw checked exceptions, so a failed insert is rethrown
			// as IllegalStateException and the class fails to load.
			JournalsTest.jdbc().update("insert into T_SYS_PERSON (SYS_ID, SYS_DELETED, SYS_UPDATE_DT, SYS_USER_ID, F_IS_CORPSE, F_MVD, F_LAST_NAME, F_FIRST_NAME)"
					+ " values ('p1','N',now(),'admin','N','N','Сидоров','Семён'), ('p2','N',now(),'admin','N','N','Кузнецов','Карп'),"
					+ " ('p3','N',now(),'admin','Y','N',null,null), ('p4','N',now(),'admin','N','N','Орлов','Олег')");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void personsAreFilteredSearchedOpenedEditedAndShowTheirHistory() throws Exception {
		ZkPage z = ZkPage.menu("persons");
		assertTrue(z.seen.contains("Сидоров Семён") && z.seen.contains("Кузнецов Карп"));
		// An onChanging event with "Сид" drives the quick filter as typing would; reopening the
		// list must show only Сидоров.
		z.fire(z.uuid("fast"), "onChanging", "{\"value\":\"Сид\"}");
		String fast = z.open("persons");
		assertTrue(fast.contains("Сидоров Семён") && !fast.contains("Кузнецов Карп"));

		z.click("Сидоров Семён");
		assertTrue(z.seen.contains("Нет дактилокарт."));
		z.click("edit");
		z.date("birthDateDB", "01.01.2099");
		// A birth date in 2099 is refused and the dialog stays open for a valid date.
		assertTrue(z.click("ok").contains("Дата еще не наступила."));
		z.date("birthDateDB", "05.05.1980");
		assertTrue(z.click("ok").contains("Сидоров Семён"));
		// Saving 05.05.1980 must store the birth year 1980 as a separate column.
		assertEquals("1980", JournalsTest.jdbc().queryForObject("select f_birth_year from t_sys_person where sys_id='p1'", String.class));
		assertTrue(z.click("audit").contains("Основное описание личности"));
	}

	@Test
	public void corpsesAreSearchedAndTheirDatesChecked() throws Exception {
		ZkPage z = ZkPage.menu("persons");
		z.click("search");
		z.select("vidLB", "Трупы");
		// The corpse p3 has no names and is listed under the label 'труп'.
		assertTrue(z.click("search").contains("label:'труп'"));
		z.click("труп");
		z.click("edit");
		z.date("findDateDB", "01.01.2099");
		assertTrue(z.click("ok").contains("Дата еще не наступила."));
	}

	@Test
	public void aDeletedPersonLeavesTheList() throws Exception {
		ZkPage z = ZkPage.menu("persons");
		z.click("Орлов Олег");
		z.click("remove");
		// The second click confirms the deletion in the dialog the first opened; the row is only
		// marked deleted.
		z.click("remove");
		assertEquals("Y", JournalsTest.jdbc().queryForObject("select sys_deleted from t_sys_person where sys_id='p4'", String.class));
		assertFalse(z.open("persons").contains("Орлов Олег"));
	}

	@Test
	public void aPersonDeletedElsewhereIsRepaired() throws Exception {
		ZkPage z = ZkPage.menu("persons");
		z.click("Кузнецов Карп");
		// The row is marked deleted in the database while the page still shows the person as it
		// was.
		JournalsTest.jdbc().update("update t_sys_person set sys_deleted='Y' where sys_id='p2'");
		z.click("edit");
		z.click("cancel"); // reloads the person: now deleted
		z.click("repair");
		// As with remove, the second click confirms; sys_deleted must be back to 'N'.
		z.click("repair");
		assertEquals("N", JournalsTest.jdbc().queryForObject("select sys_deleted from t_sys_person where sys_id='p2'", String.class));
	}
}
