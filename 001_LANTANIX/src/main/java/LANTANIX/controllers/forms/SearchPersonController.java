/*
 * Backs a ZK search dialog for SearchPerson criteria. view() creates forms/searchPerson.zul with
 * the object under "search", and afterCompose binds the form to it. Search sends that object to
 * the parent as onSearchSelected, and reset sends a new SearchPerson; both then detach the dialog.
 * The row chosen in vidLB drives the person and corpse flags, and blur handlers copy a range start
 * into a blank end.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchPerson;
import LANTANIX.dao.DictionariesDAO;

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

@Scope("idspace")
@Controller
@AppliedTo("searchPersonWin")
public class SearchPersonController {
	@Resource private Window searchPersonWin;
	@Resource private Listbox vidLB;
	@Resource private Textbox yearStart,yearStop;
	@Resource private Datebox dateStart,dateStop,revelStart,revelStop,unionStart,unionStop;
	private AnnotateDataBinder binder;
	/**
	 * The object passed to view(), which the binder edits in place.
	 */
	private SearchPerson search;
	/**	@return the search */
	public SearchPerson getSearch() {return search;}
	/** @param search the search to set */
	public void setSearch(SearchPerson search) {this.search = search;}
	@SuppressWarnings("unchecked")
	@AfterCompose public void afterCompose(){
		search=(SearchPerson)Executions.getCurrent().getArg().get("search"); 
		binder=new AnnotateDataBinder(searchPersonWin);
		binder.loadAll();
	}
	/**
	 * Returned as is, with no blank entry put first.
	 */
	public String[] getVids(){return DictionariesDAO.SEARCH_PERSONS_TYPES;}
	@SuppressWarnings("unchecked")
	public List<DictUnit> getDeparts(){
		List<DictUnit> ret = new ArrayList<DictUnit>(); 
		DictUnit empty = new DictUnit(); empty.setValue("");ret.add(empty);
		ret.addAll(DictionariesDAO.getValues("Regions-EKC"));
		return ret;
	}
	public Boolean getIsPerson(){
		// Index 0 gives true; any other index gives false, including -1 when nothing is selected.
		if (vidLB.getSelectedIndex()==0) return true;
		return false;
	}
	public Boolean getIsCorpse(){
		// True only for index 1, so at most one of getIsPerson and getIsCorpse holds.
		if (vidLB.getSelectedIndex()==1) return true;
		return false;
	}
	public void onClick$reset(){
		Events.sendEvent("onSearchSelected", searchPersonWin.getParent(), new SearchPerson());
		searchPersonWin.detach();		
	}
	public void onClick$search(){
		binder.saveAll();
		// fast is cleared after saveAll, so no value bound from the form reaches the parent in
		// that field.
		search.setFast(null);
		Events.sendEvent("onSearchSelected", searchPersonWin.getParent(), search);
		searchPersonWin.detach();
	}
	/**
	 * The start is copied as text, so the end holds exactly what was typed in yearStart; a stop
	 * that is already filled is kept.
	 */
	public void onBlur$yearStart(Event e){
		if (yearStart.getText()!=null && yearStart.getText().trim().length()>0){
			if (yearStop.getText()==null || yearStop.getText().trim().length()==0){
				search.setYearEnd(yearStart.getText());
				binder.loadComponent(yearStop);
			}
		}
	}
	/**
	 * Date ranges follow the same rule: a start date with a blank stop becomes a one-day range,
	 * and only dateStop is reloaded.
	 */
	public void onBlur$dateStart(Event e){
		if (dateStart.getText()!=null && dateStart.getText().trim().length()>0){
			if (dateStop.getText()==null || dateStop.getText().trim().length()==0){
				search.setDateEnd(dateStart.getValue());
				binder.loadComponent(dateStop);
			}
		}
	}
	public void onBlur$revelStart(Event e){
		if (revelStart.getText()!=null && revelStart.getText().trim().length()>0){
			if (revelStop.getText()==null || revelStop.getText().trim().length()==0){
				search.setRevEnd(revelStart.getValue());
				binder.loadComponent(revelStop);
			}
		}
	}
	public void onBlur$unionStart(Event e){
		if (unionStart.getText()!=null && unionStart.getText().trim().length()>0){
			if (unionStop.getText()==null || unionStop.getText().trim().length()==0){
				search.setDouEnd(unionStart.getValue());
				binder.loadComponent(unionStop);
			}
		}
	}
	public static void view (Window parent, SearchPerson sp){
		Map<String, Object> params = new HashMap<String,Object>();
		// The key must match the one read in afterCompose.
		params.put("search", sp);
		final Window d = (Window)Executions.createComponents("forms/searchPerson.zul", parent, params);
		d.doHighlighted();
	}
}
