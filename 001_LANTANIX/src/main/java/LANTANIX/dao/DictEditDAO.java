/*
 * Writes DictUnit values through BasicDAO inside write transactions and mirrors each change into
 * the static DictionariesDAO cache. Before every write it stamps the unit with the id of the
 * current session user. The class itself is read-only with SUPPORTS propagation; only the three
 * annotated methods open write transactions.
 */
package LANTANIX.dao;

import LANTANIX.core.DictUnit;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;

/**
 * Запись словарных значений в базу с обновлением кэша словарей DictionariesDAO
 */
@Scope("session")
@Repository
@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
public class DictEditDAO {
	@Resource
	private BasicDAO basicDAO;
	@Resource
	private SessionUser user;

	@Transactional(readOnly = false)
	public void save(DictUnit du) {
		du.setUserId(user.getUser().getId());
		if (du.getId() == null) {
			basicDAO.persist(du);
			DictionariesDAO.addValue(du);
		} else {
			DictionariesDAO.changeValue(basicDAO.merge(du));
		}
	}

	@Transactional(readOnly = false)
	public void remove(DictUnit du) {
		// Deletion is only a flag set to "Y" and merged; the row stays. The object passed in, not
		// the merged copy, goes to removeValue.
		du.setDeletedChar("Y");
		du.setUserId(user.getUser().getId());
		basicDAO.merge(du);
		DictionariesDAO.removeValue(du);
	}

	@Transactional(readOnly = false)
	public void replace(List<DictUnit> list) {
		// Loops over a copy, so changes to the passed list during the loop do not disturb
		// iteration.
		for (DictUnit du : new ArrayList<DictUnit>(list)) {
			du.setUserId(user.getUser().getId());
			DictionariesDAO.changeValue(basicDAO.merge(du));
		}
	}
}
