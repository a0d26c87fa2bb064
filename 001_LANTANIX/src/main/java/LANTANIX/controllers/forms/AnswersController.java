/*
 * Runs a checklist dialog over the DactilAnswers dictionary. view passes the currently chosen
 * codes as one string. afterCompose makes one row for each dictionary entry and ticks it when
 * DictionariesDAO.isCodePresent finds the entry's unit code in that string. On ok the ticks are
 * written back, the ticked codes are joined with commas in dictionary order, and the result is
 * sent to the parent as the data of an onAnswersSelected event before the window closes.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo(value = "answersWin")
public class AnswersController {
    @Resource private Window answersWin;
    private AnnotateDataBinder binder;
    
    /**
     * One checklist row: txt is the dictionary value shown to the user, val is its unit code and
     * sel is the tick the binder reads and writes.
     */
    public class Oline {
        private String txt;
        private String val;
        private Boolean sel;

        public Oline(String codes,String txt, String val) {
            this.txt = txt;
            this.val = val;
            this.sel = DictionariesDAO.isCodePresent(codes, val);
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }

        public Boolean getSel() {
            return sel;
        }

        public void setSel(Boolean sel) {
            this.sel = sel;
        }
        
    }

    /**
     * Filled in afterCompose in the order DictionariesDAO returns the entries, which is also the
     * order of the result string.
     */
    private List<Oline> all;

    public List<Oline> getAll() {
        return all;
    }

    public void setAll(List<Oline> all) {
        this.all = all;
    }

    @AfterCompose
    public void afterCompose() {
        String codes = (String) Executions.getCurrent().getArg().get("codes");
        all = new ArrayList<Oline>();
        for(DictUnit du : DictionariesDAO.getValues("DactilAnswers")) {
            Oline line = new Oline(codes, du.getValue(), du.getUnitCode());
            all.add(line);
        }
        binder = new AnnotateDataBinder(answersWin);
        binder.loadAll();
    }

    public void onClick$ok() {
        binder.saveAll();
        // A comma goes in only when the string already holds a code, so there is no leading comma.
        // With rows A and C ticked and B not, the result is "A,C"; with nothing ticked it is "".
        String codes = "";
        for(Oline l : all) {
            if(l.getSel()) {
                if(codes.length()>0)codes+=",";
                codes+=l.getVal();
            }
        }
        // The parent receives the joined string as the event's data.
        Events.sendEvent("onAnswersSelected", answersWin.getParent(), codes);
        answersWin.detach();
    }

    public static void view(Window parent, String codes) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("codes",codes);
        Window d = (Window)Executions.createComponents("forms/answers.zul", parent, params);
        d.doHighlighted();
    }
}
