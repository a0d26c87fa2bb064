/*
 * Runs a modal search dialog for photo checks. The static view method creates searchPhotoCheck.zul
 * under a parent and passes a department code and a SearchPhotoCheck as creation arguments.
 * afterCompose reads them back, resolves the department and binds the form. Either button raises
 * onSearch on the parent and then detaches the dialog, so the parent receives either the edited
 * criteria or a fresh SearchPhotoCheck.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchPhotoCheck;
import LANTANIX.core.User;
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
@AppliedTo("searchPhotoCheckWin")
public class SearchPhotoCheckController {

	@Resource
	private Window searchPhotoCheckWin;
	@Resource
	private Listbox departmentListbox;
	@Resource
	private UserDAO userDAO;
	private AnnotateDataBinder binder;
	private SearchPhotoCheck search;
	/**
	 * Stays null when no department code was passed, so getUserList then depends only on the
	 * listbox selection.
	 */
	private DictUnit depCode = null;
	
	public SearchPhotoCheck getSearch() {
		return search;
	}
	public void setSearch(SearchPhotoCheck search) {
		this.search = search;
	}
	public DictUnit getDepCode() {
		return depCode;
	}
	public void setDepCode(DictUnit depCode) {
		this.depCode = depCode;
	}
	@AfterCompose
	public void afterCompose() {
		String departmentCode = (String)Executions.getCurrent().getArg().get("depart");
		if (departmentCode != null)
			this.depCode = DictionariesDAO.getValue("Regions-EKC", departmentCode);

		this.search = (SearchPhotoCheck)Executions.getCurrent().getArg().get("search");
		// The binder is built after search and depCode are set, so loadAll shows the criteria that
		// were passed in.
		this.binder = new AnnotateDataBinder(this.searchPhotoCheckWin);
		this.binder.loadAll();		
	}
	
	public List<DictUnit> getAreas(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);
		DictionariesDAO.addValues("Area", ret);
		return ret;		
	}
	public List<DictUnit> getInitors(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);		
		DictionariesDAO.addValues("Departments", ret);
		return ret;		
	}
	public List<DictUnit> getDepartList(){
		return DictionariesDAO.getValues("Regions-EKC");
	}
	
	/**
	 * The department comes from the listbox when its selected index lies inside the department
	 * list, and otherwise from depCode. For example, index 2 of five entries picks entry 2, while
	 * -1 (nothing selected) falls back. Returns null when neither gives a department; otherwise
	 * returns an empty User followed by that unit's users.
	 */
	public List<User> getUserList(){
		DictUnit du = this.depCode;
		int k = this.departmentListbox.getSelectedIndex();
		if ((k >= 0) && (k < getDepartList().size()))
			du = getDepartList().get(k);
		if (du != null){
			List<User> ret = new ArrayList<User>();
			User fuflo = new User();
			ret.add(fuflo);
			ret.addAll(this.userDAO.getUsers(du.getUnitCode()));
			return ret;
		}		
		return null;
	}
	
	public void onClick$reset() {
		Events.sendEvent("onSearch", this.searchPhotoCheckWin.getParent(), new SearchPhotoCheck());
		this.searchPhotoCheckWin.detach();
	}	
	/**
	 * saveAll must come first so the search object holds the form's edits when it is sent;
	 * Events.sendEvent delivers the event at once, before detach removes the window.
	 */
	public void onClick$ok() {
		this.binder.saveAll();
		Events.sendEvent("onSearch", this.searchPhotoCheckWin.getParent(), this.search);
		this.searchPhotoCheckWin.detach();
	}	




	public static void view(Window parent, String departmentCode, SearchPhotoCheck search) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("depart", departmentCode);
		params.put("search", search);		
		Window d = (Window)Executions.createComponents("forms/searchPhotoCheck.zul", parent, params);
		d.doHighlighted();
	}
}
