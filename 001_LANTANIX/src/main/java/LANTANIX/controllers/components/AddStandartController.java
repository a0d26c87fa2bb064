/*
 * Shows a dialog offering sorted text values from a dictionary named by the caller, and returns
 * the caller's ResumeKEMVI template to the parent window. view packs the title, two text lines,
 * the dictionary name and the template into the creation arguments. afterCompose reads them back
 * under the same keys, so both sides must use matching keys. The binder then loads getTexts and
 * the title and line properties. On ok it saves the bound values and sends onSelected with rk
 * before detaching the window.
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Контроллер диалогового окна выбора стандартного значения из справочника
 */
@Scope("idspace")
@Controller
@AppliedTo("addStandartWin")
public class AddStandartController {

    @Resource
    private Window addStandartWin;

    private AnnotateDataBinder binder;

    private String title;
    private String line1;
    private String line2;

    private String dict;

    private ResumeKEMVI rk;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public ResumeKEMVI getRk() {
        return rk;
    }

    public void setRk(ResumeKEMVI rk) {
        this.rk = rk;
    }

    @AfterCompose
    public void afterCompose() {
        // These reads must come before loadAll, because getTexts needs dict when the binder first
        // calls it.
        title = (String)Executions.getCurrent().getArg().get("title");
        line1 = (String)Executions.getCurrent().getArg().get("line1");
        line2 = (String)Executions.getCurrent().getArg().get("line2");
        dict = (String)Executions.getCurrent().getArg().get("dict");
        rk = (ResumeKEMVI)Executions.getCurrent().getArg().get("shablone");

        binder = new AnnotateDataBinder(addStandartWin);
        binder.loadAll();
    }

    /**
     * Keeps only entries whose order string is non-empty, then sorts the values ascending by
     * String.compareTo, so the order is case-sensitive and goes by character code.
     */
    public List<String> getTexts(){
        List<String> ret = new ArrayList<String>();
        List<DictUnit> ds = DictionariesDAO.getValues(dict);
        for(DictUnit d : ds){
            if(d.getOrder().length() > 0){
                ret.add(d.getValue());
            }
        }

        String tmp;
        // Bubble sort: each pass swaps out-of-order neighbours by removing the left one and
        // reinserting it after its neighbour, and the loop stops after a pass with no swap. For
        // [b, a, c] the first pass yields [a, b, c], and the second makes no swap and ends the
        // loop.
        while(true) {
            tmp = null;
            for( int i = 1; i < ret.size(); i++){
                if(ret.get(i-1).compareTo(ret.get(i)) > 0){
                    tmp = ret.get(i-1);
                    ret.remove(i-1);
                    ret.add(i, tmp);
                }
            }
            if(tmp==null) break;
        }
        return ret;
    }

    public void onClick$ok(Event e){
        // Bound values are written back before rk is sent, so any edits bound to the template
        // reach it first.
        binder.saveAll();
        Events.sendEvent("onSelected", addStandartWin.getParent(), rk);
        addStandartWin.detach();
    }

    public static void view(Window parent, String title,
                            String line1, String line2,
                            String dict, ResumeKEMVI shablone){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("line1", line1);
        params.put("line2", line2);
        params.put("dict", dict);
        params.put("shablone", shablone);

        Window d = (Window)Executions.createComponents("components/addStandart.zul", parent, params);
        d.doHighlighted();
    }
}
