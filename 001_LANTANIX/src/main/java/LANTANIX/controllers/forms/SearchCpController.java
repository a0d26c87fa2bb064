/*
 * Collects search criteria for CP records in a ZK window: view passes a SearchCP under "search",
 * and afterCompose binds it to the form. The getters supply dictionary lists headed by a blank
 * entry; the operation and sub-incident lists depend on the chosen area and crime kind and are
 * null until those are set. The crime type list and the answers string are edited in separate
 * windows and come back through the onCrTypesSelected and onAnswersSelected handlers. Blur
 * handlers fill empty end dates, and search or reset send a filter to the parent as onSearch and
 * close the window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchCP;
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
import org.zkoss.zul.Window;

@Controller
@Scope("idspace")
@AppliedTo("searchCpWin")
public class SearchCpController {

    @Resource
    private Window searchCpWin;

    @Resource
    private Datebox cpDateStart;
    @Resource
    private Datebox cpDateStop;
    @Resource
    private Datebox crimeStart;
    @Resource
    private Datebox crimeStop;
    @Resource
    private Datebox revelStart;
    @Resource
    private Datebox revelStop;
    @Resource
    private Datebox unionStart;
    @Resource
    private Datebox unionStop;
    @Resource
    private Datebox unregStart;
    @Resource
    private Datebox unregStop;
    @Resource
    private Datebox checkStart;
    @Resource
    private Datebox checkStop;

    private AnnotateDataBinder binder;

    /**
     * The filter being edited; the bindings write into it only when saveAll runs.
     */
    private SearchCP search;

    public SearchCP getSearch() {
		return search;
	}

	public void setSearch(SearchCP search) {
		this.search = search;
	}

	@AfterCompose
    public void afterCompose() {
    	search = (SearchCP)Executions.getCurrent().getArg().get("search");
        binder = new AnnotateDataBinder(searchCpWin);
        binder.loadAll();
    }

    /**
     * Each list here starts with a DictUnit whose value is empty, giving a blank choice ahead of
     * the dictionary entries.
     */
    public List<DictUnit> getCategories() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit empty = new DictUnit();
        empty.setValue("");
        ret.add(empty);
        ret.addAll(DictionariesDAO.getValues("Categories"));
        return ret;
    }

    public List<DictUnit> getRegs() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("Region"));
        return ret;
    }

    public List<DictUnit> getAreas() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit empty = new DictUnit();
        empty.setValue("");
        ret.add(empty);
        ret.addAll(DictionariesDAO.getValues("Area"));
        return ret;
    }

    /**
     * Returns null while no area is chosen; otherwise a blank entry plus the "OM" entries for the
     * area's unit code.
     */
    public List<DictUnit> getOps() {
        if (search.getArea()!=null) {
    	    List<DictUnit> ret = new ArrayList<DictUnit>();
   	    DictUnit du = new DictUnit();
   	    du.setValue("");
   	    ret.add(du);
   	    ret.addAll(DictionariesDAO.getValues("OM", search.getArea().getUnitCode()));
   	    return ret;
        }
        return null;
    }

    public List<DictUnit> getMains() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
	    DictUnit du = new DictUnit();
	    du.setValue("");
	    ret.add(du);
	    ret.addAll(DictionariesDAO.getValues("Incident"));
	    return ret;
    }

    /**
     * Returns null while no crime kind is chosen; otherwise a blank entry plus the
     * "PrecisedIncident" entries for its unit code.
     */
    public List<DictUnit> getSubs() {
        if (search.getVidCrime()!=null) {
    	    List<DictUnit> ret = new ArrayList<DictUnit>();
	    DictUnit du = new DictUnit();
	    du.setValue("");
	    ret.add(du);
	    ret.addAll(DictionariesDAO.getValues("PrecisedIncident", search.getVidCrime().getUnitCode()));
	    return ret;
        }
        return null;
    }

    public List<DictUnit> getDeparts() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
	    DictUnit du = new DictUnit();
	    du.setValue("");
	    ret.add(du);
	    ret.addAll(DictionariesDAO.getValues("Regions-EKC"));
	    return ret;
    }


    /**
     * Relies on crList being non-null; onClick$resetList sets an empty list rather than null.
     */
    public Boolean getEmptyList() {
    	return search.getCrList().isEmpty();
    }

    /**
     * loadAll refreshes every bound component, so values that depend on the list, such as
     * getEmptyList, are read again.
     */
    public void onClick$resetList() {
    	search.setCrList(new ArrayList<DictUnit>());
    	binder.loadAll();
    }

    /**
     * Opens the crime type editor on the current list; the edited list arrives in
     * onCrTypesSelected.
     */
    public void onClick$editList() {
    	CrimeTypesController.view(searchCpWin, search.getCrList());
    }

    /**
     * The event data is used as the new list; after loadAll, invalidate redraws the whole window.
     */
    public void onCrTypesSelected(Event e) {
    	search.setCrList((List<DictUnit>)e.getData());
    	binder.loadAll();
    	searchCpWin.invalidate();
    }

    public void onClick$answers() {
    	// The current answers string goes to the editor; the result arrives in onAnswersSelected.
    	AnswersController.view(searchCpWin, search.getAnswers());
    }
    
    public void onAnswersSelected(Event e) {
    	// The returned string is stored without reloading any bindings.
    	search.setAnswers((String)e.getData());
    }
    
    public void onClick$reset() {
    	// Bound values are not saved; the parent receives a new, empty SearchCP instead of the
    	// edited one.
    	Events.sendEvent("onSearch", searchCpWin.getParent(), new SearchCP());
    	searchCpWin.detach();
    }

    public void onClick$search() {
    	// saveAll runs before the event so the parent receives the values typed into the form.
    	binder.saveAll();
    	Events.sendEvent("onSearch", searchCpWin.getParent(), search);
    	searchCpWin.detach();
    }
    
    /**
     * These handlers test the start box text, not its value: non-blank text with a blank stop box
     * copies the start value into the matching end field and reloads only the stop box. Example: a
     * date typed into cpDateStart with cpDateStop empty sets the CP end date to the same day.
     */
    public void onBlur$cpDateStart(Event e) {
    	if (cpDateStart.getText()!=null && cpDateStart.getText().trim().length()>0) {
    		if (cpDateStop.getText()==null || cpDateStop.getText().trim().length()==0) {
    			search.setCpDateEnd(cpDateStart.getValue());
    			binder.loadComponent(cpDateStop);
    		}
    	}
    }
    
    /**
     * Same defaulting for the crime date range.
     */
    public void onBlur$crimeStart(Event e) {
    	if (crimeStart.getText()!=null && crimeStart.getText().trim().length()>0) {
    		if (crimeStop.getText()==null || crimeStop.getText().trim().length()==0) {
    			search.setCrimeDateEnd(crimeStart.getValue());
    			binder.loadComponent(crimeStop);
    		}
    	}
    }
    /**
     * Same defaulting for the revelation date range.
     */
    public void onBlur$revelStart(Event e) {
    	if (revelStart.getText()!=null && revelStart.getText().trim().length()>0) {
    		if (revelStop.getText()==null || revelStop.getText().trim().length()==0) {
    			search.setEndRevelDate(revelStart.getValue());
    			binder.loadComponent(revelStop);
    		}
    	}
    }
    /**
     * Same defaulting for the union date range.
     */
    public void onBlur$unionStart(Event e) {
    	if (unionStart.getText()!=null && unionStart.getText().trim().length()>0) {
    		if (unionStop.getText()==null || unionStop.getText().trim().length()==0) {
    			search.setEndUnionDate(unionStart.getValue());
    			binder.loadComponent(unionStop);
    		}
    	}
    }
    /**
     * Same defaulting for the unregistration date range.
     */
    public void onBlur$unregStart(Event e) {
    	if (unregStart.getText()!=null && unregStart.getText().trim().length()>0) { 
    		if (unregStop.getText()==null || unregStop.getText().trim().length()==0) {
    			search.setEndDateUnreg(unregStart.getValue());
    			binder.loadComponent(unregStop);
    		}
    	}
    }
    /**
     * Same defaulting for the check date range.
     */
    public void onBlur$checkStart(Event e) {
    	if (checkStart.getText()!=null && checkStart.getText().trim().length()>0) { 
    		if (checkStop.getText()==null || checkStop.getText().trim().length()==0) {
    			search.setEndDateCheck(checkStart.getValue());
    			binder.loadComponent(checkStop);
    		}
    	}
    }
    
    
    /**
     * Opens forms/searchCP.zul under parent with the filter under "search" and shows it with
     * doHighlighted.
     */
    public static void view(Window parent, SearchCP search) {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("search", search);
    	Window d = (Window) Executions.createComponents("forms/searchCP.zul", parent, params);
    	d.doHighlighted();
    }
}
