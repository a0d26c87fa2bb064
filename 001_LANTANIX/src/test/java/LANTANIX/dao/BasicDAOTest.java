/*
 * Calls the shared basicDAO bean against the seeded database to check how query parameters are
 * bound. Positional parameters must be bound in order, and named parameters are passed as a map.
 * Looking up an entity by a missing id must throw EntityNotFoundException.
 */
package LANTANIX.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.zkoss.spring.jpa.BasicDAO;
import org.zkoss.spring.jpa.EntityNotFoundException;

import LANTANIX.WebHarness;
import LANTANIX.core.DictUnit;

/** The queries every DAO runs, against the seeded database: parameters bound in their order. */
public class BasicDAOTest {

	@Test
	public void positionalParametersAreBoundInOrder() throws Exception {
		BasicDAO basicDAO = WebHarness.bean("basicDAO");
		String q = "select d from DictUnit d where d.dictCode=? and d.unitCode=?";
		List<DictUnit> found = basicDAO.find(q, "Regions-EKC", "07");
		assertEquals(1, found.size());
		assertEquals("Экспертно-криминалистический центр", found.get(0).getValue());
		// With the two arguments swapped nothing matches, which shows the binding is positional.
		assertTrue(basicDAO.find(q, "07", "Regions-EKC").isEmpty());
		// The seeded dictionary holds three undeleted Regions-EKC entries.
		assertEquals(Long.valueOf(3), basicDAO.findSingle("select count(d) from DictUnit d where d.dictCode=? and d.deletedChar=?",
				new Object[] {"Regions-EKC", "N"}));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", "EKC-Groups");
		params.put("parent", "07");
		List<DictUnit> groups = basicDAO.find("select d from DictUnit d where d.dictCode=:code and d.referCode=:parent", 0, -1, params);
		// Department '07' has exactly one group, coded '0701'.
		assertEquals("0701", groups.get(0).getUnitCode());
		assertEquals(1, groups.size());
	}

	@Test(expected = EntityNotFoundException.class)
	public void findingAMissingEntityThrows() throws Exception {
		BasicDAO basicDAO = WebHarness.bean("basicDAO");
		// A lookup by an id that does not exist throws EntityNotFoundException instead of
		// returning null.
		basicDAO.find(DictUnit.class, "no such id");
	}
}
