/*
 * Runs a dialog that asks how many traces to record for an expertise and which figurant they
 * belong to. view passes the expertise and an upper bound, and afterCompose reads both and
 * preselects the first figurant, if any. On ok the count is checked against the bound, the bound
 * values are saved, and two events go to the parent, the number first and then the figurant,
 * before the window closes.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ForExpertz;
import LANTANIX.dao.ExpertzDAO;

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
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("addDactilWin")
public class AddDactilController {
    @Resource
    private Window addDactilWin;
    @Resource
    private Intbox numIB;
    @Resource
    private ExpertzDAO expertzDAO;

    private AnnotateDataBinder binder;
    private Expertz expertz;
    /**
     * maximum is the upper bound passed to view. number receives the count when ok saves the
     * bindings.
     */
    private Integer maximum, number;
    private Evidence evid;

    public Expertz getExpertz() {
        return expertz;
    }

    public void setExpertz(Expertz expertz) {
        this.expertz = expertz;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Evidence getEvid() {
        return evid;
    }

    public void setEvid(Evidence evid) {
        this.evid = evid;
    }

    @AfterCompose
    public void afterCompose() {
        expertz = (Expertz) Executions.getCurrent().getArg().get("expertz");
        maximum = (Integer) Executions.getCurrent().getArg().get("maximum");
        // Each call to getFigurants queries the DAO again, so this builds the list twice. With no
        // figurants, evid stays null.
        if (getFigurants().size()>0)
            evid = getFigurants().get(0);

        binder = new AnnotateDataBinder(addDactilWin);
        binder.loadAll();
    }

    // figurants whose plan contains a "09" genus entry
    public List<Evidence> getFigurants() {
        List<Evidence> full = expertzDAO.getFigurants(expertz.getCrime());

        List<Evidence> ret = new ArrayList<>();
        for (Evidence ev : full) {
            for (ForExpertz fe : ev.getPlan())
                if ("09".equals(fe.getGenusCode())) {
                    ret.add(ev);
                    break;
                }
        }

        return ret;
    }

    /**
     * Accepts counts from 1 to maximum, e.g. with maximum 5 the values 1 to 5 pass. A
     * WrongValueException marks numIB and stops before anything is saved or sent.
     */
    public void onClick$ok() {
        if (numIB.getValue()==null)
            throw new WrongValueException(numIB, "Задайте пожалуйста число следов.");
        if (numIB.getValue()<=0)
            throw new WrongValueException(numIB, "Значение недопустимо мало.");
        if (numIB.getValue()>maximum)
            throw new WrongValueException(numIB, "Значение превышает допустимую величину.");

        // saveAll writes the bound values into number and evid, so it must run before the events
        // send them.
        binder.saveAll();
        // sendEvent delivers synchronously, so the parent handles the number before the figurant.
        Events.sendEvent("onNumberDefined", addDactilWin.getParent(), number);
        Events.sendEvent("onEvidenceSelected", addDactilWin.getParent(), evid);
        addDactilWin.detach();
    }

    public static void view(Window parent, Expertz exp, Integer max) {
        Map<String, Object> params = new HashMap<>();
        params.put("expertz", exp);
        params.put("maximum", max);
        Window d = (Window) Executions.createComponents("components/addDactil.zul", parent, params);
        d.doHighlighted();
    }
}
