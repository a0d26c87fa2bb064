/*
 * Drives a ZK popup window that edits a SearchDeletes object handed in through the creation
 * arguments. Its lists are change types taken from AuditDAO's rename table, departments, and the
 * unblocked users of the department picked in depListbox. Search saves the bindings into that
 * object and sends it in the onSearch event to the parent. Reset sends a fresh SearchDeletes
 * instead. In both cases the window then closes.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchDeletes;
import LANTANIX.core.User;
import LANTANIX.dao.AuditDAO;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("searchDeletesWin")
public class SearchDeletesController {

	@Resource(name = "searchDeletesWin")
	private Window searchDeletesWin;

	@Resource
	private UserDAO userDAO;

	@Resource(name = "depListbox")
	private Listbox depListbox;

	private AnnotateDataBinder binder;
	private SearchDeletes search;
	/**
	 * Stays null until getTypes first runs, then is cached for the life of this controller.
	 */
	private List<DictUnit> types = null;

	public SearchDeletes getSearch() {
		return search;
	}

	public void setSearch(SearchDeletes search) {
		this.search = search;
	}

	@AfterCompose
	public void afterCompose() {
		// Reads the object that view puts under the key "search"; the window edits that same
		// object.
		search = (SearchDeletes) Executions.getCurrent().getArg().get("search");
		// The binder is created and loaded by CommonModel.loadAll, which receives the still-null
		// field and this window and returns the binder used by onClick$search.
		binder = CommonModel.loadAll(binder, searchDeletesWin);
	}

	/**
	 * Built once: a row whose id and value are both empty, then one DictUnit per rename-table key,
	 * with the key as id and its mapped text as value. The row order follows the map's key
	 * iteration.
	 */
	public List<DictUnit> getTypes() {
		if (types == null) {
			types = new ArrayList<DictUnit>();
			DictUnit empty = new DictUnit();
			empty.setId("");
			empty.setValue("");
			types.add(empty);
			for (String key : AuditDAO.getRenTable().keySet()) {
				DictUnit line = new DictUnit();
				line.setId(key);
				line.setValue(AuditDAO.getRenTable().get(key));
				types.add(line);
			}
		}
		return types;
	}

	public List<DictUnit> getDeparts() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);
		DictionariesDAO.addValues("Regions-EKC", ret);
		return ret;
	}

	/**
	 * Maps the selected depListbox index onto getDeparts, so the listbox rows must have the same
	 * order, with the blank row at 0. Example: index 2 picks the second Regions-EKC entry. With
	 * nothing selected (-1), or an index past the end, it returns null.
	 */
	public List<User> getOperators() {
		DictUnit du = null;
		int k = depListbox.getSelectedIndex();
		if (k >= 0 && k < getDeparts().size()) {
			du = getDeparts().get(k);
		}
		if (du != null) {
			List<User> ret = new ArrayList<User>();
			User fuflo = new User();
			// An empty User at position 0 acts as the no-choice row ahead of the department's
			// unblocked users.
			ret.add(0, fuflo);
			ret.addAll(userDAO.getUsersUnblock(du.getUnitCode()));
			return ret;
		} else {
			return null;
		}
	}

	public void onClick$reset() {
		// Sends a new SearchDeletes; the object passed in keeps whatever it held, because saveAll
		// is not called.
		Events.sendEvent("onSearch", searchDeletesWin.getParent(), new SearchDeletes());
		searchDeletesWin.detach();
	}

	public void onClick$search() {
		binder.saveAll();
		Events.sendEvent("onSearch", searchDeletesWin.getParent(), search);
		searchDeletesWin.detach();
	}

	/**
	 * The map key must match the "search" key that afterCompose reads.
	 */
	public static void view(Window parent, SearchDeletes search) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("search", search);
		Window d = (Window) Executions.createComponents("forms/searchDeletes.zul", parent, params);
		d.doHighlighted();
	}
}
