/*
 * Runs a dialog that fills one ExplosiveController.OneLine result for an Expertz. The static view
 * method opens addExplosive.zul under a parent window and passes both objects as arguments.
 * afterCompose reads them back and loads the data binder. getResumes supplies the choice list from
 * the dictionary named by the line's dictName. onClick$ok validates the three inputs, writes the
 * bound values into the line, and hands it to the parent in an onExplosivedefined event before
 * closing.
 */
package LANTANIX.controllers.components;

import LANTANIX.controllers.expertz.ExplosiveController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("addExplosiveWin")
public class AddExplosiveController {

    @Resource
    private Window addExplosiveWin;
    
    @Resource
    private Textbox objTB;

    @Resource
    private Textbox numTB;

    @Resource
    private Listbox resLB;

    
    /**
     * Created in afterCompose only after expertz and result are set, so loadAll shows the
     * passed-in values; saveAll in onClick$ok writes the edits back into result.
     */
    private AnnotateDataBinder binder;
    
    private Expertz expertz;
    
    private ExplosiveController.OneLine result;
    
    public Expertz getExpertz() {
        return expertz;
    }

    public void setExpertz(Expertz expertz) {
        this.expertz = expertz;
    }

    public ExplosiveController.OneLine getResult() {
        return result;
    }

    public void setResult(ExplosiveController.OneLine result) {
        this.result = result;
    }

    @AfterCompose
    public void afterCompose(){
        // These keys must match the ones view puts in the argument map, and the casts fail if
        // other types were passed.
        expertz = (Expertz) Executions.getCurrent().getArg().get("expertz");
        result = (ExplosiveController.OneLine) Executions.getCurrent().getArg().get("oneLine");
        
        binder = new AnnotateDataBinder(addExplosiveWin);
        binder.loadAll();
    }
    
    /**
     * A DictUnit with an empty value goes first, so the list's first row carries no choice. result
     * must already be set, because its dictName picks the dictionary.
     */
    public List<DictUnit> getResumes(){
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues(result.dictName));
        return ret;
    }
    
    public void onClick$ok(){
        // All checks run before saveAll, so a rejected click leaves result untouched.
        // Whitespace-only text counts as missing, and a selected index of -1 (nothing picked) or 0
        // (the blank row) both fail.
        if (objTB.getValue()==null || objTB.getValue().trim().length()==0){
            throw new WrongValueException(objTB, "Задайте пожалуйста объект.");
        } else if (numTB.getValue()==null || numTB.getValue().trim().length()==0){
            throw new WrongValueException(numTB, "Задайте пожалуйста количество.");
        } else if (resLB.getSelectedIndex()<=0){
            throw new WrongValueException(resLB, "Задайте пожалуйста вывод.");
        }
        binder.saveAll();
        // sendEvent is handled synchronously on the parent. It has to come before detach, because
        // getParent no longer returns the owning window once the dialog is detached.
        Events.sendEvent("onExplosivedefined", addExplosiveWin.getParent(), result);
        addExplosiveWin.detach();
    }
    
    public static void view(Window parent, Expertz expertz, ExplosiveController.OneLine oneLine){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("expertz", expertz);
        params.put("oneLine", oneLine);
        Window d = (Window) Executions.createComponents("components/addExplosive.zul", parent, params);
        d.doHighlighted();
    }
}
