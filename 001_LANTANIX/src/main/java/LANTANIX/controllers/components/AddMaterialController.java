/*
 * Runs a dialog that completes a ResumeKEMVI with a substance from the KEMVI_Narcotic dictionary
 * and an optional mass. view opens addMaterial.zul with the template and a massNeed flag, and
 * afterCompose reads them and loads the binder. onClick$ok saves the bound input and replaces the
 * chosen text with its dictionary code. It then formats the mass into param2 and passes the record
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
@AppliedTo("addMaterialWin")
public class AddMaterialController {

    @Resource
    private Window addMaterialWin;
    
    private AnnotateDataBinder binder;
    
    /**
     * Filled through the binder; it stays null when left empty, and onClick$ok turns that into an
     * empty param2.
     */
    private Double mass;
    
    private Boolean massNeed;
    
    private ResumeKEMVI rk;

    public Double getMass() {
        return mass;
    }

    public void setMass(Double mass) {
        this.mass = mass;
    }

    public Boolean getMassNeed() {
        return massNeed;
    }

    public void setMassNeed(Boolean massNeed) {
        this.massNeed = massNeed;
    }
    
    public ResumeKEMVI getRk() {
        return rk;
    }

    public void setRk(ResumeKEMVI rk) {
        this.rk = rk;
    }

    @AfterCompose
    public void afterCompose(){
        rk = (ResumeKEMVI) Executions.getCurrent().getArg().get("shablone");
        massNeed = (Boolean) Executions.getCurrent().getArg().get("massNeed");
        binder = new AnnotateDataBinder(addMaterialWin);
        binder.loadAll();
    }
    
    /**
     * Keeps only dictionary entries whose order is non-empty, then sorts their values by swapping
     * adjacent pairs until a whole pass swaps nothing. tmp is non-null exactly when the pass made
     * a swap. For ["b","a"] at i=1, "b" is removed and re-inserted at index 1, giving ["a","b"].
     * Equal values are not swapped, so the loop ends.
     */
    public List<String> getDragsText(){
        List<String> ret = new ArrayList<String>();
        List<DictUnit> ds = DictionariesDAO.getValues("KEMVI_Narcotic");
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
        // saveAll runs first, so rk.getParam1 holds the typed substance text. The lookup accepts
        // it only if it names an entry with a non-empty order, which is the same set getDragsText
        // offers. On rejection rk keeps the typed text in param1.
        binder.saveAll();
        String code = DictionariesDAO.getCodeByMean("KEMVI_Narcotic", rk.getParam1());
        if (code==null || DictionariesDAO.getValue("KEMVI_Narcotic", code).getOrder().length()==0)
            throw new WrongValueException("Вещество должно быть выбрано из словаря.");
        rk.setParam1(code);
        if (mass==null){
            rk.setParam2("");
        } else {
            // String.format follows the default locale and may write "1,50". The replace makes
            // param2 use a dot, so a mass of 1.5 is stored as "1.50".
            rk.setParam2(String.format("%.2f",mass).replace(',', '.'));
        }
        // Sent before detach, while getParent still returns the owning window.
        Events.sendEvent("onSelected", addMaterialWin.getParent(), rk);
        addMaterialWin.detach();
    }
    
    public static void view(Window parent, Boolean massNeed, ResumeKEMVI shablone){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("massNeed", massNeed);
        params.put("shablone", shablone);
        Window d = (Window) Executions.createComponents("components/addMaterial.zul", parent, params);
        d.doHighlighted();
    }
}
