/*
 * Popup that lists `Expertz` records and opens the one clicked. `view` passes the list under
 * "exps" when it creates tests/expView.zul under a parent. `afterCompose` reads the list back and
 * loads the binder. A click stores the record and its crime in `CrimeModel`, sets "oneCrime" as
 * the return label and navigates to "oneExp".
 */
package LANTANIX.controllers.tests;

import LANTANIX.core.Expertz;
import LANTANIX.dao.CrimeModel;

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
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("expViewWin")
public class ExpViewController {
    @Resource
    private Window expViewWin;

    @Resource
    private CrimeModel crimeModel;

    private AnnotateDataBinder binder;

    private List<Expertz> all;

    public List<Expertz> getAll() {
        return all;
    }

    @AfterCompose
    public void afterCompose() {
        // Unchecked cast of the list `view` stored under "exps"; this is null if that argument is
        // missing.
        all = (List) Executions.getCurrent().getArg().get("exps");
        binder = new AnnotateDataBinder(expViewWin);
        binder.loadAll();
    }

    /**
     * A null list and an empty list both count as empty; `getEmpty` is the negation.
     */
    public Boolean getNotEmpty() {
        if (all == null || all.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public Boolean getEmpty() {
        return !getNotEmpty();
    }

    /**
     * Handles direct and forwarded clicks; unwrapping a `ForwardEvent` gives the clicked component
     * that carries "exp".
     */
    public void onClick$gotoExp(Event e) {
        if (e instanceof ForwardEvent)
            e = ((ForwardEvent) e).getOrigin();
        Expertz exp = (Expertz) e.getTarget().getAttribute("exp");
        // The return label, record and crime are all set before `goTo`, so the target page and the
        // way back both find their state already in place.
        crimeModel.setReturnLabel("oneCrime");
        crimeModel.setSelectedExpertz(exp);
        crimeModel.setSelectedCrime(exp.getCrime());
        crimeModel.goTo("oneExp");
    }

    public static void view(Window parent, List<Expertz> exps) {

        Map<String, Object> params = new HashMap<>();
        params.put("exps", exps);

        Window d = (Window) Executions.createComponents("tests/expView.zul", parent, params);
        // Shows the new window highlighted over the parent.
        d.doHighlighted();
    }
}
