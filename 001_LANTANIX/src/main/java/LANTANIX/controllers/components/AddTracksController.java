/*
 * Dialog that records how many tracks an evidence item shows for an expertise record and how they
 * were formed, then sends the result to the parent as an ExpertzLink. view passes the expertise,
 * an upper limit and a list of candidate evidence. afterCompose stores them and preselects the
 * first candidate before binding. On ok the count in numIB is range-checked and missing choices
 * fall back to defaults. An onTrackDefined event then carries the new link to the parent before
 * the window closes.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ExpertzLink;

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
@AppliedTo("addTracksWin")
public class AddTracksController {

    /**
     * Pairs a one-letter formation code, which goes into the link, with the label shown in the
     * list.
     */
    public class Para {
        public String value;
        public String text;

        Para(String val, String txt){
            value = val; text = txt;
        }
    }

    @Resource
    private Window addTracksWin;

    @Resource
    private Intbox numIB;

    private AnnotateDataBinder binder;

    private Expertz expertz;
    private Integer maximum;
    private Integer number;
    private Evidence evid;
    private Para type;
    private List<?> alter;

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

    public Para getType() {
        return type;
    }

    public void setType(Para type) {
        this.type = type;
    }

    @AfterCompose
    public void afterCompose() {
        expertz = (Expertz)Executions.getCurrent().getArg().get("expertz");
        maximum = (Integer)Executions.getCurrent().getArg().get("maximum");
        alter = (List<?>)Executions.getCurrent().getArg().get("alter");
        // alter must hold at least one item, and its first item must be an Evidence, or this
        // lookup or cast throws and the dialog does not open.
        evid = (Evidence)alter.get(0);

        binder = new AnnotateDataBinder(addTracksWin);
        binder.loadAll();
    }

    /**
     * Builds new Para objects on each call, in the fixed order D, V, N. The first one, D, is the
     * default used when nothing is picked.
     */
    public List<Para> getTypes(){
        List<Para> ret = new ArrayList<Para>();
        ret.add(new Para("D", "Образованы"));
        ret.add(new Para("V", "Вероятно образованы"));
        ret.add(new Para("N", "Образованы не"));

        return ret;
    }

    public List<Evidence> getAlter(){ return (List<Evidence>)alter; }

    public void onClick$ok(){

        // Accepted counts run from 1 to maximum inclusive: with maximum 5, the values 0 and 6 are
        // rejected and 5 passes.
        if(numIB.getValue() == null){
            throw new WrongValueException(numIB, "Задайте пожалуйста число следов.");
        }

        if(numIB.getValue() <= 0){
            throw new WrongValueException(numIB, "Значение недопустимо мало.");
        }

        if(numIB.getValue() > maximum){
            throw new WrongValueException(numIB, "Значение превышает допустимую величину.");
        }

        // Without a chosen type the link gets code D. Without a chosen evidence it gets the first
        // item of alter.
        if(type == null){
            type = getTypes().get(0);
        }

        if(evid == null){
            evid = (Evidence)alter.get(0);
        }

        ExpertzLink el = new ExpertzLink();
        el.setEvidence(evid);
        el.setExpertz(expertz);
        el.setNumber(number);
        el.setType(type.value);
        
        // The parent receives the finished link as the event data, and this window is then
        // removed.
        Events.sendEvent("onTrackDefined", addTracksWin.getParent(), el);
        addTracksWin.detach();
    }

    public static void view(Window parent, Expertz expertz, Integer numLast, List<?> alter){

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("expertz", expertz);
        params.put("maximum", numLast);
        params.put("alter", alter);

        Window d = (Window)Executions.createComponents("components/addTracks.zul", parent, params);
        d.doHighlighted();
    }
}
