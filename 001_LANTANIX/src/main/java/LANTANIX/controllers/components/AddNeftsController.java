/*
 * Runs a dialog that fills a ResumeKEMVI with a substance name and offers sorted names from the
 * KEMVI_Neft dictionary. view opens addNefts.zul with the template, and afterCompose reads it and
 * loads the binder. onClick$ok saves the input, requires a non-blank param1, and passes the record
 * to the parent in an onSelected event before detaching.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.DictUnit;
import LANTANIX.core.ResumeKEMVI;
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
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("addNeftsWin")
public class AddNeftsController {

    @Resource
    private Window addNeftsWin;

    private AnnotateDataBinder binder;
    
    private ResumeKEMVI rk;

    public ResumeKEMVI getRk() {
        return rk;
    }

    public void setRk(ResumeKEMVI rk) {
        this.rk = rk;
    }

    @AfterCompose
    public void afterCompose(){
        rk = (ResumeKEMVI) Executions.getCurrent().getArg().get("shablone");
        binder = new AnnotateDataBinder(addNeftsWin);
        binder.loadAll();
    }
    
    /**
     * Keeps entries whose order is non-empty and bubble-sorts their values. tmp stays null only on
     * a pass with no swap, which ends the loop. For ["c","a","b"], the first pass swaps at i=1 to
     * get ["a","c","b"], then at i=2 to get ["a","b","c"]. The second pass swaps nothing and
     * stops.
     */
    public List<String> getNeftTexts(){
        List<String> ret = new ArrayList<String>();
        List<DictUnit> ds = DictionariesDAO.getValues("KEMVI_Neft");
        for (DictUnit d : ds){
            if (d.getOrder().length()>0){
                ret.add(d.getValue());
            }
        }
        String tmp;
        do {
            tmp = null;
            for (int i=1; i<ret.size(); i++){
                if (ret.get(i-1).compareTo(ret.get(i))>0){
                    tmp = ret.get(i-1);
                    ret.remove(i-1);
                    ret.add(i, tmp);
                }
            }
        } while (tmp!=null);
        return ret;
    }

    public void onClick$ok(Event e){
        // The name is kept exactly as typed and is not mapped to a dictionary code, so any
        // non-blank text passes, including names that are not in the offered list.
        binder.saveAll();
        if (rk.getParam1()==null || rk.getParam1().trim().length()==0){
            throw new WrongValueException("Название вещества должно быть задано.");
        }
        // Sent before detach, so the parent window is still reachable through getParent.
        Events.sendEvent("onSelected", addNeftsWin.getParent(), rk);
        addNeftsWin.detach();
    }
    
    public static void view(Window parent, ResumeKEMVI shablone){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("shablone", shablone);
        Window d = (Window) Executions.createComponents("components/addNefts.zul", parent, params);
        d.doHighlighted();
    }
}
