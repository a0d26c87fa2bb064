/*
 * Runs one search dialog for two journals, chosen by a type letter. "S" and "O", in any case, set
 * the window title and choose which dictionary feeds the type list; any other letter keeps the
 * page's title and offers only a blank type. view passes the search object, the type and the
 * department and group codes, and afterCompose stores them and binds the form. A nested dialog
 * edits the crime-type list, which comes back through onCrTypesSelected. Search and reset both
 * report to the parent with onSearchSelected and then close the dialog.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchSD;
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("searchSDORMWin")
public class SearchSDORMController {

	@Resource
	private Window searchSDORMWin;
	@Resource
	private UserDAO userDAO;
	private AnnotateDataBinder binder;
	private SearchSD searchSD;
	private String typeLiteral;
	private String departmentCode;
	private String groupCode;
	
	public SearchSD getSearchSD() {
		return searchSD;
	}
	public void setSearchSD(SearchSD searchSD) {
		this.searchSD = searchSD;
	}
	@AfterCompose
	public void afterCompose() {
		this.searchSD = (SearchSD)Executions.getCurrent().getArg().get("searchSD");
		// A missing search object is replaced with a new one so the later getters can dereference
		// searchSD; the type letter is copied into it in both cases.
		if (this.searchSD == null)
			this.searchSD = new SearchSD();
		this.typeLiteral = (String)Executions.getCurrent().getArg().get("type");
		this.searchSD.setType(this.typeLiteral);		
		if ("S".equalsIgnoreCase(this.typeLiteral)){
			this.searchSDORMWin.setTitle("Поиск в журнале СД");
		}else if ("O".equalsIgnoreCase(this.typeLiteral)){
			this.searchSDORMWin.setTitle("Поиск в журнале ОРМ");
		}
		this.departmentCode = (String)Executions.getCurrent().getArg().get("depart");
		this.groupCode = (String)Executions.getCurrent().getArg().get("group");
		
		this.binder = new AnnotateDataBinder(this.searchSDORMWin);
		this.binder.loadAll();		
	}
	
	public List<DictUnit> getTypes(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		if ("S".equalsIgnoreCase(this.typeLiteral))
			ret.addAll(DictionariesDAO.getValues("OtherSD"));
		else if ("O".equalsIgnoreCase(this.typeLiteral))
			ret.addAll(DictionariesDAO.getValues("OtherORM"));
		return ret;		
	}	
	/**
	 * An empty User comes first as the no-choice entry, followed by the users for the department
	 * and group codes that were given to view.
	 */
	public List<User> getUsers(){
		List<User> ret = new ArrayList<User>();
		User none = new User();
		ret.add(none);
		ret.addAll(this.userDAO.getUsers(this.departmentCode, this.groupCode));
		return ret;		
	}		
	public List<DictUnit> getMains(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Incident"));
		return ret;		
	}		
	/**
	 * Sub-incidents follow the chosen main incident. With none chosen this returns null; otherwise
	 * it returns a blank entry plus the PrecisedIncident values under the main incident's unit
	 * code.
	 */
	public List<DictUnit> getSubs(){
		if (this.searchSD.getMainDU() != null){
			List<DictUnit> ret = new ArrayList<DictUnit>();
			DictUnit du = new DictUnit();
			du.setValue("");
			ret.add(du);
			ret.addAll(DictionariesDAO.getValues("PrecisedIncident", this.searchSD.getMainDU().getUnitCode()));
			return ret;		
		}
		return null;
	}		
	
	/**
	 * Requires crList to be non-null; the handlers here always assign a list, but an incoming
	 * SearchSD supplies its own.
	 */
	public Boolean getEmptyList() {
		return this.searchSD.getCrList().isEmpty();
	}	
	/**
	 * loadAll re-reads every binding so the controls tied to the list and to getEmptyList show the
	 * cleared state.
	 */
	public void onClick$resetList() {
		this.searchSD.setCrList(new ArrayList<>());
		this.binder.loadAll();
	}
	public void onClick$editList() {
		CrimeTypesController.view(this.searchSDORMWin, this.searchSD.getCrList());
	}	
	/**
	 * The list carried as event data becomes crList; loadAll then refreshes the bindings and
	 * invalidate redraws the whole window.
	 */
	public void onCrTypesSelected(final Event e) {
		this.searchSD.setCrList((List)e.getData());
		this.binder.loadAll();
		this.searchSDORMWin.invalidate();
	}
	
	public void onClick$reset() {
		// This fresh SearchSD gets no type letter, unlike the one prepared in afterCompose.
		Events.sendEvent("onSearchSelected", this.searchSDORMWin.getParent(), new SearchSD());
		this.searchSDORMWin.detach();
	}	
	public void onClick$search() {
		this.binder.saveAll();
		Events.sendEvent("onSearchSelected", this.searchSDORMWin.getParent(), this.searchSD);
		this.searchSDORMWin.detach();
	}
	

	public static void view(Window parent, SearchSD ssd, String type, String departmentCode, String groupCode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("searchSD", ssd);
		params.put("type", type);
		params.put("depart", departmentCode);
		params.put("group", groupCode);
		Window d = (Window)Executions.createComponents("forms/searchSDORM.zul", parent, params);
		d.doHighlighted();
	}

}
