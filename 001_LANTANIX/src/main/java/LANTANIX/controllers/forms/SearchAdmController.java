/*
 * Builds an administrative search filter in a ZK window: view passes a SearchAdmin under
 * "expSearch", and afterCompose binds it to the form. The getters supply the choice lists; all but
 * the department list start with a blank or catch-all entry. Some lists depend on earlier choices
 * in the same filter: recipients on the initiator, sub codes on the crime code, users on the
 * selected department. Blur handlers copy a start date into an empty end date, and search or reset
 * hand a filter to the parent as onSearchSelected and close the window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchAdmin;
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
import org.zkoss.zul.Window;

@Controller
@Scope("idspace")
@AppliedTo("searchAdmWin")
public class SearchAdmController{

    @Resource
    private Window searchAdmWin;
    
    @Resource
    private Listbox departmentListbox;

    @Resource
    private UserDAO userDAO;

    @Resource
    private Datebox createStart;
    @Resource
    private Datebox createStop;
    @Resource
    private Datebox doneStart;
    @Resource
    private Datebox doneStop;
    @Resource
    private Datebox resumeStart;
    @Resource
    private Datebox resumeStop;


    private AnnotateDataBinder binder;

    private SearchAdmin searchAdm;

    /**
     * Fallback department for getUserList when the listbox has no usable selection; it starts null
     * and changes only through setDepCode.
     */
    private DictUnit depCode = null;
    
    public SearchAdmin getSearchAdm() {
		return searchAdm;
	}

	public void setSearchAdm(SearchAdmin searchAdm) {
		this.searchAdm = searchAdm;
	}
	
	public DictUnit getDepCode() {
		return depCode;
	}

	public void setDepCode(DictUnit depCode) {
		this.depCode = depCode;
	}

	@AfterCompose
    public void afterCompose() {
    	// The key must match the one view uses; the filter object itself is edited in place by the
    	// bindings.
    	searchAdm = (SearchAdmin)Executions.getCurrent().getArg().get("expSearch");
        binder = new AnnotateDataBinder(searchAdmWin);
        binder.loadAll();
    }

    
    /**
     * Index 0 is an unsaved DictUnit carrying only a label and no unit code; the same pattern is
     * used in getGenuses.
     */
    public List<DictUnit> getVids() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- все виды --");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("Type-explore"));
        return ret;
    }


    public List<DictUnit> getGenuses() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- все виды --");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("ImprssmntExprt"));
        return ret;
    }


    /**
     * A blank first entry lets the initiator be left unset.
     */
    public List<DictUnit> getInitors() {
    	List<DictUnit> ret = new ArrayList<DictUnit>();
    	DictUnit tmp = new DictUnit();
    	tmp.setValue("");
    	ret.add(tmp);
    	ret.addAll(DictionariesDAO.getValues("Initiators"));
    	return ret;
    }

    /**
     * With an initiator that has a unit code, recipients are the "AdvInitiators" entries for that
     * code; otherwise they are all "Area" entries.
     */
    public List<DictUnit> getRecipients() {
    	List<DictUnit> ret = new ArrayList<DictUnit>();
    	DictUnit tmp = new DictUnit();
    	tmp.setValue("");
    	ret.add(tmp);
    	if (searchAdm.getInitorDU()!=null && searchAdm.getInitorDU().getUnitCode()!=null)
    		ret.addAll(DictionariesDAO.getValues("AdvInitiators", searchAdm.getInitorDU().getUnitCode()));
    	else
    		ret.addAll(DictionariesDAO.getValues("Area"));
    	// Side effect of the getter: a recipient whose refer code differs from the initiator's
    	// unit code is reset to the blank entry. Example: initiator unit code "A" and recipient
    	// refer code "B" leave the recipient blank; a recipient without a refer code is kept.
    	if (searchAdm.getInitorDU()!=null && searchAdm.getRecipientDU()!=null 
    			&& searchAdm.getRecipientDU().getReferCode()!=null
    			&& !searchAdm.getRecipientDU().getReferCode().equals(searchAdm.getInitorDU().getUnitCode()))
    		searchAdm.setRecipientDU(ret.get(0));
    	return ret;
    }

    
    public List<DictUnit> getCrimeCodes() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("Incident"));
        return ret;
    }

    /**
     * Sub codes are loaded only once a crime code is set, by its unit code; until then the list
     * holds just the blank entry.
     */
    public List<DictUnit> getSubCodes() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        if (searchAdm.getCrimeCode()!=null)
        	ret.addAll(DictionariesDAO.getValues("PrecisedIncident", searchAdm.getCrimeCode().getUnitCode()));
        return ret;
    }


    public List<DictUnit> getDepartList() {
        return DictionariesDAO.getValues("Regions-EKC");
    }

    /**
     * The listbox index maps into getDepartList because both read "Regions-EKC" in the same order.
     * An index of -1 (no selection) or one past the list falls back to depCode. Returns null when
     * neither yields a department; otherwise a blank User followed by that unit's users.
     */
    public List<User> getUserList() {
    	DictUnit du = depCode;
    	final int k = departmentListbox.getSelectedIndex();
    	if (k>=0 && k<this.getDepartList().size())
    		du = getDepartList().get(k);
    	if (du!=null) {
    		List<User> ret = new ArrayList<User>();
    		User fuflo = new User(); 	
    		ret.add(fuflo);
    		ret.addAll(userDAO.getUsers(du.getUnitCode()));
    		return ret;
    	}
    	return null;
    }
    


    /**
     * Bound values are not saved here; the parent receives a new, empty SearchAdmin instead of the
     * edited one.
     */
    public void onClick$reset() {
    	Events.sendEvent("onSearchSelected", searchAdmWin.getParent(), new SearchAdmin());
    	searchAdmWin.detach();
    }

    public void onClick$search() {
    	// saveAll runs before the event so the parent receives the values typed into the form.
    	binder.saveAll();
    	Events.sendEvent("onSearchSelected", searchAdmWin.getParent(), searchAdm);
    	searchAdmWin.detach();
    }
    
    /**
     * A set start date with a blank stop box copies the start into the end date and reloads only
     * the stop box, giving a one-day range. Example: start set to some day and stop empty make
     * both show that day.
     */
    public void onBlur$createStart(Event e) {
    	if (createStart.getValue()!=null) {
    		if (createStop.getText()==null || createStop.getText().trim().length()==0) {
    			searchAdm.setEndDate(createStart.getValue());
    			binder.loadComponent(createStop);
    		}
    	}
    }
    
    /**
     * Same defaulting for the done range, written to the end-stop field.
     */
    public void onBlur$doneStart(Event e) {
    	if (doneStart.getValue()!=null) {
    		if (doneStop.getText()==null || doneStop.getText().trim().length()==0) {
    			searchAdm.setEndDateStop(doneStart.getValue());
    			binder.loadComponent(doneStop);
    		}
    	}
    }
    
    /**
     * Same defaulting for the resume range, written to the end-send field.
     */
    public void onBlur$resumeStart(Event e) {
    	if (resumeStart.getValue()!=null) {
    		if (resumeStop.getText()==null || resumeStop.getText().trim().length()==0) {
    			searchAdm.setEndDateSend(resumeStart.getValue());
    			binder.loadComponent(resumeStop);
    		}
    	}
    }
    
    /**
     * Opens forms/searchAdm.zul under parent with the filter under "expSearch" and shows it with
     * doHighlighted.
     */
    public static void view(Window parent, SearchAdmin sa) {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("expSearch", sa);
    	Window d = (Window) Executions.createComponents("forms/searchAdm.zul", parent, params);
    	d.doHighlighted();
    }
}
