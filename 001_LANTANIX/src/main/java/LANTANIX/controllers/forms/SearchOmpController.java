/*
 * Backs a ZK search dialog for SearchOMP criteria. view() creates forms/searchOMP.zul with the
 * object under the key "searchOMP", and afterCompose binds the form to it. Search sends that
 * object to the parent as onSearchSelected, and reset sends a new empty SearchOMP; both then
 * detach the dialog. Dropdown getters put a blank entry first. The user list depends on the row
 * selected in depListbox, and sub incidents depend on the chosen main incident. Blur handlers copy
 * a range start into a blank end.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchOMP;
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
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Each handler named onEvent$id is tied to the component with that id inside searchOmpWin, with
 * one controller per ID space.
 */
@Scope("idspace")
@Controller
@AppliedTo("searchOmpWin")
public class SearchOmpController {
	@Resource private Window searchOmpWin;
	@Resource private Datebox dateOMPstart,dateOMPstop,crimeStart,crimeStop;
	@Resource private Textbox houseStart,houseStop,korpStart,korpStop,flatStart,flatStop;
	@Resource private Listbox depListbox;
	@Resource private UserDAO userDAO;
	private AnnotateDataBinder binder;
	/**
	 * Shared with the caller of view(), and the binder edits it in place.
	 */
	private SearchOMP searchOMP;
	/**@return the searchOMP*/
	public SearchOMP getSearchOMP() {return searchOMP;}
	/**@param searchOMP the searchOMP to set */
	public void setSearchOMP(SearchOMP searchOMP) {this.searchOMP = searchOMP;}
	@SuppressWarnings("unchecked")
	@AfterCompose public void afterCompose(){
		searchOMP=(SearchOMP)Executions.getCurrent().getArg().get("searchOMP");
		binder=new AnnotateDataBinder(searchOmpWin);
		binder.loadAll();
	}
	@SuppressWarnings("unchecked")
	public List<DictUnit> getVids(){
		List<DictUnit> ret = new ArrayList<DictUnit>(); 
		DictUnit du = new DictUnit(); du.setValue("");ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Type-CD"));
		return ret;
	}
	@SuppressWarnings("unchecked")
	public List<DictUnit> getDepSotrs(){
		List<DictUnit> ret = new ArrayList<DictUnit>(); 
		DictUnit du = new DictUnit(); du.setValue("");ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Regions-EKC"));
		return ret;
	}
	/**
	 * Maps depListbox's selected index onto the list from getDepSotrs. With nothing selected the
	 * index is -1, du stays null and null is returned; an entry whose unitCode is null also gives
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public List<User> getUserSotrs(){
			DictUnit du=null;
			int k=depListbox.getSelectedIndex();
			if (k>=0 && k<getDepSotrs().size())
				du=getDepSotrs().get(k);
			if (du!=null && du.getUnitCode()!=null){
				List<User> ret = new ArrayList<User>();
				// An empty User at index 0 is the blank choice, ahead of the unblocked users of
				// the chosen department.
				User fuflo=new User(); ret.add(0,fuflo);
				ret.addAll(userDAO.getUsersUnblock(du.getUnitCode()));
				return ret;
			}
			return null;
	}
	@SuppressWarnings("unchecked")
	public List<DictUnit> getMains(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit(); du.setValue("");ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Incident"));
		return ret;
	}
	@SuppressWarnings("unchecked")
	public List<DictUnit> getSubs(){
		// Sub incidents are fetched by the chosen main incident's unitCode, and with none chosen
		// the list is null.
		if (searchOMP.getMainDU() != null) {
			List<DictUnit> ret = new ArrayList<DictUnit>();
			DictUnit du = new DictUnit();
			du.setValue("");
			ret.add(du);
			ret.addAll(DictionariesDAO.getValues("PrecisedIncident"
					,searchOMP.getMainDU().getUnitCode()));
			return ret;
		}
		return null;
	}
	@SuppressWarnings("unchecked")
	public List<DictUnit> getEvidences() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		// A second fixed entry with unit code "-1" is offered as its own option, between the blank
		// item and the dictionary rows.
		du=new DictUnit(); du.setUnitCode("-1"); du.setValue("-- только ОМП без изъятий --");
		ret.add(du);
		ret.addAll(DictionariesDAO.getValues("ImprssmntExprt"));
		return ret;
	}
	public Boolean getEmptyList(){return searchOMP.getCrList().isEmpty();}
	public void onClick$resetList(){
		// A new empty list replaces the crime types, and reloading all bindings refreshes anything
		// that reads getEmptyList.
		searchOMP.setCrList(new ArrayList<DictUnit>());
		binder.loadAll();
	}
	public void onClick$editList(){
		CrimeTypesController.view(searchOmpWin, searchOMP.getCrList());
	}
	@SuppressWarnings("unchecked")
	public void onCrTypesSelected(Event e){
		// The event data is cast unchecked, and the window is invalidated after the reload so it
		// is redrawn.
		searchOMP.setCrList((List<DictUnit>)e.getData());
		binder.loadAll();
		searchOmpWin.invalidate();
	}
	public void onClick$reset(){
		// The fresh SearchOMP carries no criteria and saveAll is skipped, so the dialog's edits
		// are dropped.
		Events.sendEvent("onSearchSelected", searchOmpWin.getParent(), new SearchOMP());
		searchOmpWin.detach();		
	}
	public void onClick$search(){
		// saveAll must come before sendEvent so the object holds the form values, and the parent
		// handles the event before detach runs.
		binder.saveAll();
		Events.sendEvent("onSearchSelected", searchOmpWin.getParent(), searchOMP);
		searchOmpWin.detach();
	}
	/**
	 * With a start date and a blank stop, the end date becomes the start date, giving a one-day
	 * range, and only dateOMPstop is reloaded.
	 */
	public void onBlur$dateOMPstart(Event e){
		if (dateOMPstart.getValue()!=null){
			if (dateOMPstop.getText()==null || dateOMPstop.getText().trim().length()==0){
				searchOMP.setDateOMPend(dateOMPstart.getValue());
				binder.loadComponent(dateOMPstop);
			}
		}
	}
	public void onBlur$crimeStart(Event e){
		if (crimeStart.getValue()!=null){
			if (crimeStop.getText()==null || crimeStop.getText().trim().length()==0){
				searchOMP.setDateCrimeEnd(crimeStart.getValue());
				binder.loadComponent(crimeStop);
			}
		}
	}
	/**
	 * Text ranges follow the same rule: house start 7 with a blank stop sets the end to 7, and a
	 * stop that is already filled is kept.
	 */
	public void onBlur$houseStart(Event e){
		if (houseStart.getText()!=null && houseStart.getText().trim().length()>0){
			if (houseStop.getText()==null || houseStop.getText().trim().length()==0){
				searchOMP.setHouseEnd(houseStart.getText());
				binder.loadComponent(houseStop);
			}
		}
	}
	public void onBlur$korpStart(Event e){
		if (korpStart.getText()!=null && korpStart.getText().trim().length()>0){
			if (korpStop.getText()==null || korpStop.getText().trim().length()==0){
				searchOMP.setKorpEnd(korpStart.getText());
				binder.loadComponent(korpStop);
			}
		}
	}
	public void onBlur$flatStart(Event e){
		if (flatStart.getText()!=null && flatStart.getText().trim().length()>0){
			if (flatStop.getText()==null || flatStop.getText().trim().length()==0){
				searchOMP.setFlatEnd(flatStart.getText());
				binder.loadComponent(flatStop);
			}
		}
	}
	@SuppressWarnings("unchecked")
	public static void view (Window parent, SearchOMP somp){
		Map<String, Object> params = new HashMap<String, Object>();
		// The key must match the one read in afterCompose.
		params.put("searchOMP", somp);
		final Window d = (Window)Executions.createComponents("forms/searchOMP.zul", parent, params);
		d.doHighlighted();
	}
}
