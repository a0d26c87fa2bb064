/*
 * Runs a dialog where the user picks a planned-use kind and then a sub-kind from dictionaries, and
 * hands the chosen sub-kind to the parent window. view builds the window from its zul page and
 * shows it highlighted, and afterCompose binds it. The binder fills the choices from getAll and
 * getSub and writes the user's picks into mainDu and subDu. On ok the picks are checked, and the
 * sub-kind is inferred when only one exists. An onAddPlan event then carries subDu to the parent
 * before the window is detached.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.List;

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
@AppliedTo("addPlanUnitWin")
public class AddPlanUnitController {
    @Resource
    private Window addPlanUnitWin;

    private AnnotateDataBinder binder;

    private DictUnit mainDu;
    private DictUnit subDu;

    public DictUnit getMainDu() {
        return mainDu;
    }

    public void setMainDu(DictUnit mainDu) {
        this.mainDu = mainDu;
    }

    public DictUnit getSubDu() {
        return subDu;
    }

    public void setSubDu(DictUnit subDu) {
        this.subDu = subDu;
    }

    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(addPlanUnitWin);
        binder.loadAll();
    }

    /**
     * The first entry is a prompt unit with only its value set, followed by the entries of the
     * ImprssmntExprt dictionary.
     */
    public List<DictUnit> getAll(){
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("-- задайте вид планируемого применения --");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("ImprssmntExprt"));
        return ret;
    }

    /**
     * Besides building the list, this resets subDu to its first entry: the prompt when there are
     * several sub-kinds, otherwise the single sub-kind. While no kind with a unit code is chosen,
     * it returns an empty list and leaves subDu alone.
     */
    public List<DictUnit> getSub(){
        List<DictUnit> ret = new ArrayList<DictUnit>();
        if(mainDu != null && mainDu.getUnitCode() != null){
            // сколько таких значений в справочнике
            List<DictUnit> add = DictionariesDAO.getValues("ImprssmntExhibit", mainDu.getUnitCode());
            // A prompt is added only for two or more options, so a lone option lands first and
            // becomes subDu directly.
            if(add != null && add.size() > 1){
                DictUnit du = new DictUnit();
                du.setValue("-- задайте подвид/уточнение --");
                ret.add(du);
            }
            ret.addAll(add);

            if(ret.size() > 0){
                subDu = ret.get(0);
            }
        }
        return ret;
    }

    public void onClick$ok(Event e){

        // saveAll must run before the checks so that mainDu and subDu hold the user's current
        // picks.
        binder.saveAll();

        if(mainDu == null || mainDu.getUnitCode() == null){
            throw new WrongValueException("Вид не задан.");
        }

        if(subDu == null || subDu.getUnitCode() == null){
            // подвид не выбран: допустимо только при единственном варианте в списке
            List<DictUnit> tst = getSub();
            // With sub-kinds a and b, getSub gives [prompt, a, b], and dropping the codeless
            // prompt leaves two, so the error is thrown. With only a, the list is [a] and a is
            // taken.
            if(!tst.isEmpty() && tst.get(0).getUnitCode() == null){
                tst.remove(0);
            }
            if(tst.size() == 1){
                subDu = tst.get(0);
            } else {
                throw new WrongValueException("Подвид не задан.");
            }
        }

        Events.sendEvent("onAddPlan", addPlanUnitWin.getParent(), subDu);
        addPlanUnitWin.detach();
    }

    public static void view(Window parent){
        Window d = (Window)Executions.createComponents("components/addPlanUnit.zul", parent, null);
        d.doHighlighted();
    }
}
