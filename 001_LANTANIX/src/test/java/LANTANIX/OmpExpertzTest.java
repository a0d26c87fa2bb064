package LANTANIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.Test;

/** Jobs L3 (scene inspections, OMP) and L4 (expertises and researches). */
public class OmpExpertzTest {

	private static WebHarness.Browser signedIn() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/index.zul");
		return b;
	}

	@Test
	public void ompJournalOpensFromTheMenuSearchesAndRefusesAnEmptyPrint() throws Exception {
		WebHarness.Browser b = signedIn();
		String journal = b.click("jOMP");
		assertTrue(journal.contains("id:'journalOMPwin'") && journal.contains("Журнал ОМП."));
		assertTrue(b.click("searchOMP").contains("id:'searchOmpWin'"));
		assertFalse(b.click("search").contains("\"alert\""));
		assertTrue(b.click("print").contains("Ничего не выброано для распечатки."));
	}

	@Test
	public void expertiseAndResearchJournalsOpenFromTheMenu() throws Exception {
		WebHarness.Browser b = signedIn();
		String exp = b.click("jExp");
		assertTrue(exp.contains("id:'journalExpWin'") && exp.contains("Журнал экспертиз."));
		assertTrue(b.click("searchExp").contains("id:'searchExpWin'"));
		String iss = b.click("jIss");
		assertTrue(iss.contains("id:'journalIssWin'") && iss.contains("Журнал исследований."));
	}

	@Test
	public void ompJournalNumbersFollowOnPerDepartmentUnlessGiven() throws Exception {
		DataSource ds = WebHarness.bean("dataSource");
		try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
			String ins = "insert into T_SYS_JOURNAL_OMP (SYS_ID, SYS_DELETED, F_DEPART, F_OMP_NUM, F_REF_OMP) values ";
			st.executeUpdate(ins + "('tj1', 'N', '01', null, 'o1'), ('tj2', 'N', '01', null, 'o2'), ('tj3', 'N', '02', null, 'o3'), ('tj4', 'N', '01', '77a', 'o4')");
			ResultSet rs = st.executeQuery("select string_agg(F_OMP_NUM, ',' order by SYS_ID) from T_SYS_JOURNAL_OMP where SYS_ID like 'tj%'");
			rs.next();
			assertEquals("1,2,1,77a", rs.getString(1));
			st.executeUpdate("delete from T_SYS_JOURNAL_OMP where SYS_ID like 'tj%'");
		}
	}
}
