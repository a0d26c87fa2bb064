/*
 * Popup that lists `SubjectPortret` entries and opens the one clicked. `view` passes the list
 * under the key "cps" when it creates tests/cpView.zul under a parent window. `afterCompose` reads
 * the list back from those creation arguments and loads the binder. A click stores the chosen
 * entry and its crime in `CrimeModel` and navigates to "oneSP".
 */
package LANTANIX.controllers.tests;

import LANTANIX.core.SubjectPortret;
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
@AppliedTo("cpViewWin")
public class CpViewController {

    @Resource
    private Window cpViewWin;

    @Resource
    private CrimeModel crimeModel;

    private AnnotateDataBinder binder;

    private List<SubjectPortret> all;

    public List<SubjectPortret> getAll() {
        return all;
    }

    @AfterCompose
    public void afterCompose() {
        // Unchecked cast of the list `view` put under "cps"; this is null if the window was
        // created without that argument.
        all = (List) Executions.getCurrent().getArg().get("cps");
        binder = new AnnotateDataBinder(cpViewWin);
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
     * Accepts a direct or a forwarded event. Unwrapping a `ForwardEvent` reaches the component
     * actually clicked, which holds the "cp" attribute.
     */
    public void onClick$gotoCp(Event e) {
        if (e instanceof ForwardEvent)
            e = ((ForwardEvent) e).getOrigin();
        SubjectPortret cp = (SubjectPortret) e.getTarget().getAttribute("cp");
        // The return label and the selections are set before `goTo`, so the target page finds them
        // already in place.
        crimeModel.setReturnLabel("ikDiag");
        crimeModel.setSelectedSP(cp);
        crimeModel.setSelectedCrime(cp.getCrime());
        crimeModel.goTo("oneSP");
    }

    public static void view(Window parent, List<SubjectPortret> cps) {

        Map<String, Object> params = new HashMap<>();
        params.put("cps", cps);

        Window d = (Window) Executions.createComponents("tests/cpView.zul", parent, params);
        // Shows the new window highlighted over the parent.
        d.doHighlighted();
    }
}
