/*
 * Dialog for adding a fibre entry that lists text values from one dictionary and colours from
 * another, both named by the caller, and returns the caller's ResumeKEMVI template to the parent.
 * view packs the template, the title, a text line and the two dictionary names into the creation
 * arguments. afterCompose reads them back under the same keys before binding, so getTexts and
 * getColors know which dictionaries to read. On ok the bound values are saved and onSelected
 * carries rk to the parent window, then the dialog is detached.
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
 * Контроллер добавления волокна
 */
@Scope("idspace")
@Controller
@AppliedTo("addVoloknWin")
public class AddVoloknController {

    @Resource
    private Window addVoloknWin;

    private AnnotateDataBinder binder;

    private ResumeKEMVI rk;

    private String title;
    private String line1;

    private String dict1;
    private String dict2;

    public ResumeKEMVI getRk() {
        return rk;
    }

    public void setRk(ResumeKEMVI rk) {
        this.rk = rk;
    }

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

    @AfterCompose
    public void afterCompose() {
        // All arguments are read before the binder is created, because the first loadAll already
        // calls getTexts and getColors.
        rk = (ResumeKEMVI)Executions.getCurrent().getArg().get("shablone");
        title = (String)Executions.getCurrent().getArg().get("title");
        line1 = (String)Executions.getCurrent().getArg().get("line1");

        dict1 = (String)Executions.getCurrent().getArg().get("dict1");
        dict2 = (String)Executions.getCurrent().getArg().get("dict2");

        binder = new AnnotateDataBinder(addVoloknWin);
        binder.loadAll();
    }

    /**
     * Lists the values of dict1 whose order string is non-empty, sorted ascending by
     * String.compareTo. Values are not trimmed here, so a leading space sorts that value ahead of
     * letters.
     */
    public List<String> getTexts(){
        List<String> ret = new ArrayList<String>();
        List<DictUnit> ds = DictionariesDAO.getValues(dict1);
        for(DictUnit d : ds){
            if(d.getOrder().length() > 0){
                ret.add(d.getValue());
            }
        }

        // Each pass moves an out-of-order left neighbour one place right, and passes repeat until
        // one makes no swap. For [c, b, a], pass one gives [b, a, c], pass two gives [a, b, c],
        // and pass three finds nothing and stops.
        String tmp;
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

    /**
     * Applies the same filtering and bubble sort as getTexts, but to dict2.
     */
    public List<String> getColors(){
        List<String> ret = new ArrayList<String>();
        List<DictUnit> ds = DictionariesDAO.getValues(dict2);
        for(DictUnit d : ds){
            if(d.getOrder().length() > 0){
                ret.add(d.getValue());
            }
        }

        String tmp;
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
        // Bound values are saved before rk is sent, so edits bound to the template reach it first.
        binder.saveAll();
        Events.sendEvent("onSelected", addVoloknWin.getParent(), rk);
        addVoloknWin.detach();
    }

    public static void view(Window parent, ResumeKEMVI shablone, String title,
                            String line1, String dict1, String dict2){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("shablone", shablone);
        params.put("title", title);
        params.put("line1", line1);

        params.put("dict1", dict1);
        params.put("dict2", dict2);

        Window d = (Window)Executions.createComponents("components/addVolokn.zul", parent, params);
        d.doHighlighted();
    }
}
