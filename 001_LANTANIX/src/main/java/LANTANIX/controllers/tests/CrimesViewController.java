/*
 * Popup that lists crimes and opens the one clicked. `view` passes the list under "crimes" when it
 * creates tests/crimesView.zul under a parent. `afterCompose` reads the list back and loads the
 * binder. A click stores the crime in `CrimeModel` and switches the main layout to "oneCrime".
 */
package LANTANIX.controllers.tests;

import LANTANIX.core.Crime;
import LANTANIX.dao.CrimeModel;
import LANTANIX.zk.MainLayoutComposer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("crimesViewWin")
public class CrimesViewController {

    @Resource
    private Window crimesViewWin;

    @Resource
    private CrimeModel crimeModel;

    private AnnotateDataBinder binder;

    private List<Crime> all;

    public List<Crime> getAll() {
        return all;
    }

    @AfterCompose
    public void afterCompose() {
        // Unchecked cast of the list `view` stored under "crimes"; this is null if that argument
        // is missing.
        all = (List) Executions.getCurrent().getArg().get("crimes");
        binder = new AnnotateDataBinder(crimesViewWin);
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
     * Takes a `ForwardEvent`, so only forwarded clicks reach it. The origin's target is the row
     * component that carries the "crime" attribute.
     */
    public void onClick$goto(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        Crime crime = (Crime) target.getAttribute("crime");
        crimeModel.setSelectedCrime(crime);
        // Navigates through the static `MainLayoutComposer.goTo` and sets no return label, unlike
        // the `crimeModel.goTo` path in the other view controllers.
        MainLayoutComposer.goTo("oneCrime");
    }

    public static void view(Window parent, List<Crime> crimes) {

        Map<String, Object> params = new HashMap<>();
        params.put("crimes", crimes);

        Window d = (Window) Executions.createComponents("tests/crimesView.zul", parent, params);
        d.doHighlighted();
    }
}
