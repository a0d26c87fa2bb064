/*
 * Lets the user pick a fingerprint card or a sample for the crime account type currently held in
 * crimeModel, and hands the choice back to the window that opened this one. The window's page
 * binds to the getters here. afterCompose creates the binder and does the first load. The start
 * button copies the typed filters into the fields and reloads, which runs the DAO queries again.
 * Choosing a row sends onSelectDact to the parent window with the picked object and then closes
 * this window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Sample;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("selectDactocardWin")
public class SelectDactocardController {
    @Resource
    private Window selectDactocardWin;
    @Resource
    private CrimeModel crimeModel;
    @Resource
    private CrimeAccountDAO crimeAccountDAO;
    @Resource
    private SessionUser sessionUser;
    @Resource
    private UserModel userModel;
    private AnnotateDataBinder binder;
    /**
     * Both filters start as empty strings, not null, so the first load passes empty strings to the
     * DAO.
     */
    private String filter = "";
    private String papilon = "";

    public String getFilter()	{	return filter;	}
    public void setFilter(final String filter) 	{	this.filter = filter;	}
    public String getPapilon() {
        return papilon;
    }
    public void setPapilon(String papilon) {
        this.papilon = papilon;
    }

    /**
     * The binder must be created here before onClick$start can use it; loadAll fills the page from
     * the getters on first display.
     */
    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(selectDactocardWin);
        binder.loadAll();
    }
    
    /**
     * The title depends on the type code that crimeModel reports at the moment of the call; any
     * code other than the five listed gives an empty title.
     */
    public String getTitle() {
        if ("01".equals(crimeModel.getCrimeAccType())) {
            return "Выбор дактилокарты";
        } else if ("02".equals(crimeModel.getCrimeAccType())) {
            return "Выбор образца обуви";
        } else if ("03".equals(crimeModel.getCrimeAccType())) {
            return "Выбор образца орудия взлома";
        } else if ("04".equals(crimeModel.getCrimeAccType())) {
            return "Выбор образца протекторов шин";
        } else if ("09".equals(crimeModel.getCrimeAccType())) {
            return "Выбор образца следа нарезного огнестрельного оружия";
        } else {
            return "";
        }
    }
    
    /**
     * getIs01 is true only for "01" and getIsTrac only for "02", "03" and "04", so the page can
     * use them to choose which list to show.
     */
    public Boolean getIs01() {
        return "01".equals(crimeModel.getCrimeAccType());
    }

    public Boolean getIsTrac() {
        if ("02".equals(crimeModel.getCrimeAccType())) {
            return true;
        } else if ("03".equals(crimeModel.getCrimeAccType())) {
            return true;
        } else if ("04".equals(crimeModel.getCrimeAccType())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs again on every binder load with the current filter and papilon values.
     */
    public List<Dactocard> getDactocards() {
        return crimeAccountDAO.getDactocard(filter, papilon);
    }
    
    /**
     * The department code comes from the session user; if that is null, the last department from
     * userModel is used. If neither exists, null is returned and the DAO is not called. papilon is
     * not used in this query.
     */
    public List<Sample> getSamples() {
        String depCode = sessionUser.getUser().getDepartmentCode();
        if (depCode == null) {
            DictUnit dep = userModel.getLastDepartment();
            if (dep == null) {
                return null;
            } else {
                depCode = dep.getUnitCode();
            }
        }        
        return crimeAccountDAO.getSamples(filter, crimeModel.getCrimeAccType(), depCode);
    }
    
    /**
     * saveAll must come first so the typed values reach filter and papilon before loadAll
     * re-evaluates the list getters.
     */
    public void onClick$start() {
        binder.saveAll();
        binder.loadAll();
    }
    /**
     * A forwarded click is unwrapped to its original event, whose target is the component that
     * carries the "dact" attribute.
     */
    public void onClick$sel(Event e) {
        if (e instanceof ForwardEvent) {
            e = ((ForwardEvent) e).getOrigin();
        }
        Dactocard d = (Dactocard) e.getTarget().getAttribute("dact");
        // Events.sendEvent delivers the event at once, so the parent's handler gets the card
        // before this window is detached.
        Events.sendEvent("onSelectDact", selectDactocardWin.getParent(), d);
        selectDactocardWin.detach();
    }
    /**
     * This sends the same event name as onClick$sel, so the parent's onSelectDact handler may
     * receive either a Dactocard or a Sample.
     */
    public void onClick$selTrac(Event e) {
        if (e instanceof ForwardEvent) {
            e = ((ForwardEvent) e).getOrigin();
        }
        Sample s = (Sample) e.getTarget().getAttribute("sample");
        Events.sendEvent("onSelectDact", selectDactocardWin.getParent(), s);
        selectDactocardWin.detach();
    }

    public static void view(Window parent) {
        // The page is created under the given parent with no arguments; all state comes from the
        // injected beans.
        Window d = (Window) Executions.createComponents("forms/selectDactocard.zul", parent, null);
        d.doHighlighted();
    }

}
