/*
 * Lets the user pick an InfoCard for the current crime account type and department, and returns it
 * to the opening window. The page binds to these getters. The start button saves the filter inputs
 * into the fields and reloads, which repeats the DAO query. A row click sends onSelectIK to the
 * parent with the chosen card and then closes the window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.InfoCard;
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

/**
 * Выбор из информационных карт
 * @see LANTANIX.core.InfoCard
 */
@Scope("idspace")
@Controller
@AppliedTo("selectInfocardWin")
public class SelectInfocardController {
    @Resource
    private Window selectInfocardWin;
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
     * Both filters start as empty strings, so the first query gets empty strings, not nulls.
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
     * The binder is built once here and reused by onClick$start, so it must exist before any
     * click.
     */
    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(selectInfocardWin);
        binder.loadAll();
    }
    
    /**
     * The title follows crimeModel's current type code; unknown codes give an empty string.
     */
    public String getTitle() {
        if ("01".equals(crimeModel.getCrimeAccType())) {
            return "Выбор ИК (следы рук)";
        } else if ("02".equals(crimeModel.getCrimeAccType())) {
            return "Выбор ИК (следы обуви)";
        } else if ("03".equals(crimeModel.getCrimeAccType())) {
            return "Выбор ИК (следы орудий взлома)";
        } else if ("04".equals(crimeModel.getCrimeAccType())) {
            return "Выбор ИК (следы протекторов шин)";
        } else if ("09".equals(crimeModel.getCrimeAccType())) {
            return "Выбор ИК (следы нарезного огнестрельного оружия)";
        } else {
            return "";
        }
    }

    /**
     * The session user's department code is used first, then the last department from userModel.
     * If both are missing, the method returns null without calling the DAO. The query runs on
     * every binder load.
     */
    public List<InfoCard> getInfocards() {
        String depCode = sessionUser.getUser().getDepartmentCode();
        if (depCode == null) {
            DictUnit dep = userModel.getLastDepartment();
            if (dep == null) {
                return null;
            } else {
                depCode = dep.getUnitCode();
            }
        }        
        return crimeAccountDAO.getInfocards(filter, papilon, crimeModel.getCrimeAccType(), depCode);
    }
    
    /**
     * saveAll copies the inputs into filter and papilon before loadAll runs the query again;
     * reversing the order would search with the old values.
     */
    public void onClick$start() {
        binder.saveAll();
        binder.loadAll();
    }
    /**
     * The original event of a forwarded click is taken so that its target, which holds the "ik"
     * attribute, is read.
     */
    public void onClick$sel(Event e) {
        if (e instanceof ForwardEvent) {
            e = ((ForwardEvent) e).getOrigin();
        }
        InfoCard ik = (InfoCard) e.getTarget().getAttribute("ik");
        // sendEvent runs the parent's onSelectIK handler immediately, before this window is
        // detached.
        Events.sendEvent("onSelectIK", selectInfocardWin.getParent(), ik);
        selectInfocardWin.detach();
    }

    public static void view(Window parent) {
        Window d = (Window) Executions.createComponents("forms/selectInfocard.zul", parent, null);
        d.doHighlighted();
    }

}
