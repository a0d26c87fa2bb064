/*
 * Collects a stone's name, mass and comment in a dialog and sends them to the parent window as a
 * string array. The binder fills the name choices from getTexts and writes the entered fields into
 * name, massa and comment. ok checks these fields and forwards them in an onStoneSelected event
 * before closing the window.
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

/**
 * Контроллер ввода параметров для нового камня
 */
@Scope("idspace")
@Controller
@AppliedTo("addStoneWin")
public class AddStoneController {

    @Resource
    private Window addStoneWin;

    private AnnotateDataBinder binder;

    private String name;
    private String massa;
    private String comment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMassa() {
        return massa;
    }

    public void setMassa(String massa) {
        this.massa = massa;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(addStoneWin);
        binder.loadAll();
    }

    /**
     * Takes the KEMVI_Gemmo entries whose order string is non-empty and trims them, so stray
     * spaces neither show nor change the order. They are then sorted with the same
     * stop-when-no-swap bubble sort: [b, a] becomes [a, b] after one swapping pass and one clean
     * pass.
     */
    public List<String> getTexts(){
        List<String> ret = new ArrayList<String>();
        List<DictUnit> ds = DictionariesDAO.getValues("KEMVI_Gemmo");
        for(DictUnit d : ds){
            if(d.getOrder().length() > 0){
                ret.add(d.getValue().trim());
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
        binder.saveAll();
        // Only the name is required, and a name of only spaces fails, while mass and comment may
        // stay empty. The name is sent untrimmed.
        if(name == null || name.trim().length() == 0){
            throw new WrongValueException("Название камня обязательно.");
        }
        // The parent's onStoneSelected handler receives the array in the order name, mass,
        // comment.
        Events.sendEvent("onStoneSelected", addStoneWin.getParent(), new String[] {name,massa,comment});
        addStoneWin.detach();
    }

    public static void view(Window parent){
        Window d = (Window)Executions.createComponents("components/addStone.zul", parent, null);
        d.doHighlighted();
    }

}
