/*
 * Exercises the SD, ORM, ADIS ORM and administrator-selection journal screens through a ZkPage
 * opened from a menu entry, checking the page responses and the database rows the actions leave.
 * Tests that need rows from other screens insert them with jdbc() first. The data is then read
 * back with the same helper. The ZkPage keeps the last answer in its seen field, which later
 * assertions read. Each test builds its own page.
 */
package LANTANIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Other SD and ORM journals, ADIS ORM journal, the administrator's selection. */
public class JournalsTest {

	/** Adds a journal entry without a common part through the add and edit dialogs. */
	private static String add(ZkPage z, String regNum, String type, String date) throws Exception {
		// Opens the add dialog, chooses an entry with no common part, fills the number, type and
		// execution date, and returns the answer to OK so callers can check either the saved list
		// or a validation message.
		z.click("add");
		z.click("emptyLink");
		z.type("regNum", regNum);
		z.select("typeLB", type);
		z.date("execDB", date);
		return z.click("ok");
	}

	/**
	 * Builds a new template around the application's dataSource bean on each call; PersonsTest
	 * also uses it.
	 */
	static JdbcTemplate jdbc() throws Exception {
		return new JdbcTemplate(WebHarness.<DataSource>bean("dataSource"));
	}

	@Test
	public void sdEntriesAreAddedSearchedEditedAndDeleted() throws Exception {
		ZkPage z = ZkPage.menu("jSD");
		z.click("add");
		z.click("emptyLink");
		// Pressing OK before a type is chosen must be refused with the message, leaving the dialog
		// open for the following fields.
		assertTrue(z.click("ok").contains("Задайте пожалуйста тип действий."));
		z.type("regNum", "СД-1");
		z.select("typeLB", "OtherSD: значение 1");
		z.date("execDB", "01.12.2026");
		z.click("ok");
		// «Всего» counts the new entry at once
		assertTrue(add(z, "СД-2", "OtherSD: значение 2", "02.12.2026").contains("[\"" + Zk.after(z.seen, "Label", "Всего: ") + "\",\"value\",\" 2\"]"));
		String list = z.open("jSD");
		assertTrue(list.contains("label:'СД-1'") && list.contains("label:'СД-2'"));

		z.click("search");
		z.select("typeLB", "OtherSD: значение 2");
		z.click("search");
		String found = z.open("jSD");
		// A search by type 2 keeps СД-2 and drops СД-1; unsearch at 50 restores the full list for
		// the edit below.
		assertTrue(found.contains("label:'СД-2'") && !found.contains("label:'СД-1'"));
		z.click("unsearch");
		z.open("jSD");

		z.click("СД-1");
		z.click("edit");
		z.type("regNum", "СД-1а");
		z.click("ok");
		assertTrue(z.open("jSD").contains("label:'СД-1а'"));
		// The pattern 'СД-1%' matches the renamed entry but not СД-2, and queryForObject needs
		// exactly one row.
		assertEquals("СД-1а", jdbc().queryForObject("select f_reg_num from t_sys_sd_orm where f_reg_num like 'СД-1%'", String.class));

		z.fire(z.uuid("Удалить"), "onClick", "{}");
		z.click("Да, удалить запись.");
		// Deleting only marks the row: sys_deleted becomes 'Y', and f_type 'S' narrows the count
		// to SD entries.
		assertEquals(1, jdbc().queryForInt("select count(*) from t_sys_sd_orm where f_type='S' and sys_deleted='Y'"));
	}

	@Test
	public void ormRejectsAFutureDateAndMakesSubjectPortraitsFromNumbers() throws Exception {
		ZkPage z = ZkPage.menu("jORM");
		// A date in 2099 is refused; the dialog stays open, so only the date is retyped and OK
		// pressed again.
		assertTrue(add(z, "ОРМ-1", "OtherORM: значение 1", "01.12.2099").contains("Дата еще не наступила."));
		z.date("execDB", "01.12.2026");
		z.click("ok");
		z.open("jORM");
		z.click("ОРМ-1");
		// The comma-separated numbers "15, 16" must yield two portraits, one per number, checked
		// by reg_num_07 at 75.
		z.type("sendTB", "15, 16");
		assertTrue(z.click("send").contains("Созданы СП с номерами:"));
		assertEquals(2, jdbc().queryForInt("select count(*) from t_sys_info_card_cp where f_reg_num_07 in ('15', '16')"));
	}

	@Test
	public void adisEntriesAreListedEditedWithARequiredDateAndDeleted() throws Exception {
		// entries come from the dactyloscopy screens
		jdbc().update("insert into T_SYS_ADIS_ORM (SYS_ID, SYS_DELETED, F_DEPART, F_NUMBER, F_DATE) values ('a1','N','07',701,now()), ('a2','N','07',702,now())");
		ZkPage z = ZkPage.menu("jAdisOrm");
		assertTrue(z.seen.contains("label:'701'") && z.seen.contains("label:'702'"));
		z.click("701");
		// Clearing the date must block saving with the required-date message.
		z.date("ormDB", "");
		assertTrue(z.click("ok").contains("Данная дата обязательна для ввода."));
		z.date("ormDB", "05.12.2026");
		z.click("ok");
		// to_char pins the stored date to YYYY-MM-DD so the comparison ignores the time of day.
		assertEquals("2026-12-05", jdbc().queryForObject("select to_char(f_date,'YYYY-MM-DD') from t_sys_adis_orm where sys_id='a1'", String.class));
		z.fire(z.uuid("Удалить"), "onClick", "{}");
		z.click("Да, удалить запись.");
		assertEquals(1, jdbc().queryForInt("select count(*) from t_sys_adis_orm where sys_deleted='Y'"));
	}

	@Test
	public void adminSelectionCountsAndSearchesExpertises() throws Exception {
		// expertises come from the expertise screens
		jdbc().update("insert into T_SYS_EXPERTZ (SYS_ID, SYS_DELETED, SYS_UPDATE_DT, F_ARRIVAL_DATE, F_EKC_AREA, F_EXPRT_GENUS, F_INITIATOR, F_EXPRT_TYPE, F_REF_FABULA)"
				+ " values ('e1','N',now(),now(),'07','01','01','01','empty fabula'), ('e2','N',now(),now(),'07','02','02','02','empty fabula')");
		ZkPage z = ZkPage.menu("jAdm");
		// Both expertise types show on opening, and searching by type 2 must leave only type 2.
		assertTrue(z.seen.contains("Type-explore: значение 1") && z.seen.contains("Type-explore: значение 2"));
		z.click("search");
		z.select("vidLB", "Type-explore: значение 2");
		String found = z.click("search");
		assertTrue(found.contains("Type-explore: значение 2"));
		assertFalse(found.contains("Type-explore: значение 1"));
	}
}
