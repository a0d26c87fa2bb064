/*
 * Backs a ZK search dialog for SearchIK criteria. view() loads forms/searchIK.zul under a parent
 * window and passes the SearchIK under the argument key "search". afterCompose takes that same
 * object and binds the window's components to it with an AnnotateDataBinder, so afterCompose must
 * run before any getter or handler that touches search or binder. List getters feed dropdowns,
 * boolean getters drive visibility from crimeModel and two checkboxes, and blur handlers fill an
 * empty range end from its start. Search saves the form into the SearchIK and sends it to the
 * parent as an onSearch event, reset sends a new SearchIK instead, and both then detach the
 * dialog.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchIK;
import LANTANIX.dao.CrimeModel;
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
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * One controller instance exists per ZK ID space, and each handler named onEvent$id is tied to the
 * component with that id inside searchIkWin.
 */
@Scope("idspace")
@Controller
@AppliedTo("searchIkWin")
public class SearchIkController {
	/**
	 * Components are injected by field name, so each name must match a component id in the loaded
	 * page.
	 */
	@Resource private Window searchIkWin;
	@Resource private CrimeModel crimeModel;
	@Resource private Checkbox revCh,unrCh;
	@Resource private Datebox regStart,regStop,crimeStart,crimeStop,
		revelStart,revelStop,inStart,inStop,unionStart,unionStop,unregStart,unregStop;
	@Resource private Textbox houseStart,houseStop,korpStart,korpStop,flatStart,flatStop;
	private AnnotateDataBinder binder;
	/**
	 * This is the object passed to view(); the binder edits it in place, and it is the same
	 * instance sent back on search.
	 */
	private SearchIK search;
	/**@return the search*/
	public SearchIK getSearch() {return search;}
	/**@param search the search to set */
	public void setSearch(SearchIK search) {this.search = search;}
	/**
	 * The title is chosen by the accounting type code in crimeModel. Comparing against the literal
	 * keeps a null code from throwing, and a null or unlisted code gets the generic title.
	 */
	public String getTitle(){
		if ("01".equals(crimeModel.getCrimeAccType()))
			return "Поиск следов рук";
		if ("02".equals(crimeModel.getCrimeAccType()))
			return "Поиск следов обуви";
		if ("03".equals(crimeModel.getCrimeAccType()))
			return "Поиск следов орудий взлома";
		if ("04".equals(crimeModel.getCrimeAccType()))
			return "Поиск следов протекторов шин";
		return "Поиск следов";
	}
	@SuppressWarnings("unchecked")
	@AfterCompose public void afterCompose(){
		// Reads the argument map given to createComponents, so the key must match the one put in
		// view().
		search=(SearchIK)Executions.getCurrent().getArg().get("search");
		binder=new AnnotateDataBinder(searchIkWin);
		// Pushes the current SearchIK values into the bound components, so a reopened dialog shows
		// the earlier criteria.
		binder.loadAll();
	}
	/**
	 * A blank DictUnit goes first so the user can leave this filter unset; a dictionary with three
	 * entries gives a list of four.
	 */
	public List<DictUnit> getInitors(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("");
		ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("Initiators"));
		return ret;
	}
	@SuppressWarnings("unchecked")
	public List<DictUnit> getCategs(){
		List<DictUnit> ret = new ArrayList<DictUnit>(); 
		DictUnit du = new DictUnit(); du.setValue("");ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Categories"));
		return ret;
	}
	@SuppressWarnings("unchecked")
	public List<DictUnit> getRegs(){
		List<DictUnit> ret = new ArrayList<DictUnit>(); 
		DictUnit du = new DictUnit(); du.setValue("");ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Region"));
		return ret;
	}
	@SuppressWarnings("unchecked")
	public List<DictUnit> getAreas(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit(); du.setValue("");ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Area"));
		return ret;
	}
	@SuppressWarnings("unchecked")
	public List<DictUnit> getOps(){
		// This is a dependent list: OM units are fetched by the chosen area's unitCode, and with
		// no area chosen the list is null.
		if (search.getArea()!=null){
			List<DictUnit> ret = new ArrayList<DictUnit>();
			DictUnit du = new DictUnit(); du.setValue("");ret.add(du);
			ret.addAll(DictionariesDAO.getValues("OM",search.getArea().getUnitCode()));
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
		// Follows the same pattern as getOps, keyed by the chosen vidCrime's unitCode.
		if (search.getVidCrime()!=null){
			List<DictUnit> ret = new ArrayList<DictUnit>();
			DictUnit du = new DictUnit(); du.setValue("");ret.add(du);
			ret.addAll(DictionariesDAO.getValues("PrecisedIncident",
					search.getVidCrime().getUnitCode()));
			return ret;
		}
		return null;
	}
	@SuppressWarnings("unchecked")
	public List<DictUnit> getRevelTypes(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit(); du.setValue("");ret.add(du);
		ret.addAll(DictionariesDAO.getValues("RevelationGenus"));
		return ret;
	}
	@SuppressWarnings("unchecked")
	public List<DictUnit> getDeparts(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit(); du.setValue("");ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Regions-EKC"));
		return ret;
	}
	public void onClick$resetList(){
		// A new empty list replaces the old one, and loadAll refreshes every binding, including
		// those that read getEmptyList.
		search.setCrList(new ArrayList<DictUnit>());
		binder.loadAll();
	}
	public void onClick$editList(){
		// Hands the current list to the crime type dialog, with this window as its parent;
		// onCrTypesSelected takes the chosen list from the event data.
		CrimeTypesController.view(searchIkWin, search.getCrList());
	}
	@SuppressWarnings("unchecked")
	public void onCrTypesSelected(Event e){
		// The event data is cast unchecked, and after the bindings reload the whole window is
		// invalidated so it is redrawn.
		search.setCrList((List<DictUnit>)e.getData());
		binder.loadAll();
		searchIkWin.invalidate();
	}
	public void onClick$answers(){
		AnswersController.view(searchIkWin, search.getAnswers());
	}
	public void onAnswersSelected(Event e){
		// Only the model changes here, and no binding is reloaded.
		search.setAnswers((String)e.getData());
	}
	public void onClick$reset(){
		// The new SearchIK carries no criteria and saveAll is not called, so anything typed in the
		// dialog is dropped.
		Events.sendEvent("onSearch", searchIkWin.getParent(), new SearchIK());
		searchIkWin.detach();		
	}
	public void onClick$search(){
		// saveAll must come before sendEvent so the SearchIK holds the form's values. sendEvent
		// runs the parent's handler at once, before detach removes the dialog.
		binder.saveAll();
		Events.sendEvent("onSearch", searchIkWin.getParent(), search);
		searchIkWin.detach();
	}
	public Boolean getEmptyList(){return search.getCrList().isEmpty();}
	public String[] getMakes(){return SearchIK.makes;}
	public String[] getSends(){return SearchIK.sends;}
	public Boolean getDactil(){
		// True only for code "01", the same code that selects the first title in getTitle.
		return "01".equals(crimeModel.getCrimeAccType());
	}
	public Boolean getDactilAndRevel(){
		// True only when getDactil holds and revCh is unchecked.
		if (getDactil() && !revCh.isChecked()) return true;
		return false;
	}
	/**
	 * Returns the inverse of the unrCh checkbox.
	 */
	public Boolean getUnreg(){return !unrCh.isChecked();}
	/**
	 * If regStart has a date and regStop's text is blank or whitespace, the model's end date
	 * becomes the start date, giving a one-day range, and only regStop is reloaded. A regStop that
	 * is already filled is left alone.
	 */
	public void onBlur$regStart(Event e){
		if (regStart.getValue()!=null){
			if (regStop.getText()==null || regStop.getText().trim().length()==0){
				search.setEndRegDate(regStart.getValue());
				binder.loadComponent(regStop);
			}
		}
	}
	public void onBlur$crimeStart(Event e){
		if (crimeStart.getValue()!=null){
			if (crimeStop.getText()==null || crimeStop.getText().trim().length()==0){
				search.setEndCrimeDate(crimeStart.getValue());
				binder.loadComponent(crimeStop);
			}
		}
	}
	/**
	 * Text fields follow the same rule: house start 12 with a blank stop sets the end to 12, so
	 * the range is the single value 12. A blank or whitespace-only start changes nothing.
	 */
	public void onBlur$houseStart(Event e){
		if (houseStart.getText()!=null && houseStart.getText().trim().length()>0){
			if (houseStop.getText()==null || houseStop.getText().trim().length()==0){
				search.setHomeEnd(houseStart.getText());
				binder.loadComponent(houseStop);
			}
		}
	}
	public void onBlur$korpStart(Event e){
		if (korpStart.getText()!=null && korpStart.getText().trim().length()>0){
			if (korpStop.getText()==null || korpStop.getText().trim().length()==0){
				search.setKorpEnd(korpStart.getText());
				binder.loadComponent(korpStop);
			}
		}
	}
	public void onBlur$flatStart(Event e){
		if (flatStart.getText()!=null && flatStart.getText().trim().length()>0){
			if (flatStop.getText()==null || flatStop.getText().trim().length()==0){
				search.setFlatEnd(flatStart.getText());
				binder.loadComponent(flatStop);
			}
		}
	}
	/**
	 * From here the start field is checked by its text, while the end is still set from getValue.
	 */
	public void onBlur$revelStart(Event e){
		if (revelStart.getText()!=null && revelStart.getText().trim().length()>0){
			if (revelStop.getText()==null || revelStop.getText().trim().length()==0){
				search.setEndRevelDate(revelStart.getValue());
				binder.loadComponent(revelStop);
			}
		}
	}
	public void onBlur$inStart(Event e){
		if (inStart.getText()!=null && inStart.getText().trim().length()>0){
			if (inStop.getText()==null || inStop.getText().trim().length()==0){
				search.setEndInputDate(inStart.getValue());
				binder.loadComponent(inStop);
			}
		}
	}
	public void onBlur$unionStart(Event e){
		if (unionStart.getText()!=null && unionStart.getText().trim().length()>0){
			if (unionStop.getText()==null || unionStop.getText().trim().length()==0){
				search.setEndUnionDate(unionStart.getValue());
				binder.loadComponent(unionStop);
			}
		}
	}
	public void onBlur$unregStart(Event e){
		if (unregStart.getText()!=null && unregStart.getText().trim().length()>0){
			if (unregStop.getText()==null || unregStop.getText().trim().length()==0){
				search.setEndDateUnreg(unregStart.getValue());
				binder.loadComponent(unregStop);
			}
		}
	}
	@SuppressWarnings("unchecked")
	public static void view (Window parent, SearchIK sik){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("search", sik);
		final Window d = (Window)Executions.createComponents("forms/searchIK.zul", parent, params);
		d.doHighlighted();
	}
}
