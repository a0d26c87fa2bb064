/*
 * Popup that lists `Dactocard` entries and opens the person linked to the one clicked. `view`
 * passes the list under "dacts" when it creates tests/dactView.zul under a parent. `afterCompose`
 * reads the list back and loads the binder. A click stores the card's person in `PersonModel` and
 * switches the main layout to "onePerson".
 */
package LANTANIX.controllers.tests;

import LANTANIX.core.Dactocard;
import LANTANIX.dao.PersonModel;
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
@AppliedTo("dactViewWin")
public class DactViewController {
    @Resource
    private Window dactViewWin;

    @Resource
    private PersonModel personModel;

    private AnnotateDataBinder binder;

    private List<Dactocard> all;

    public List<Dactocard> getAll() {
        return all;
    }

    @AfterCompose
    public void afterCompose() {
        // Unchecked cast of the list `view` stored under "dacts"; this is null if that argument is
        // missing.
        all = (List) Executions.getCurrent().getArg().get("dacts");

        binder = new AnnotateDataBinder(dactViewWin);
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
     * Only forwarded clicks reach this handler. The origin's target holds the "dact" attribute,
     * and the card itself is not stored, only its person.
     */
    public void onClick$goto(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        Dactocard d = (Dactocard) target.getAttribute("dact");
        personModel.setSelectedPerson(d.getPerson());
        MainLayoutComposer.goTo("onePerson");
    }

    public static void view(Window parent, List<Dactocard> dacts) {

        Map<String, Object> params = new HashMap<>();
        params.put("dacts", dacts);

        // The local name d is the new window; it is shown highlighted over the parent.
        Window d = (Window) Executions.createComponents("tests/dactView.zul", parent, params);
        d.doHighlighted();
    }
}
