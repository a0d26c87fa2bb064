/*
 * Runs a confirmation dialog for adding entries to the Area dictionary. view passes a list of code
 * and name pairs under "texts", and afterCompose turns each pair into a row that is ticked by
 * default. On ok the bound ticks are saved and each ticked row becomes a DictUnit written through
 * dictEditDAO. Unlike the other forms, the window closes without sending any event to its parent.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictEditDAO;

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
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo(value = "autoAddDictsWin")
public class AutoAddDictsController {
    @Resource private Window autoAddDictsWin;
    @Resource private DictEditDAO dictEditDAO;
    private AnnotateDataBinder binder;

    /**
     * One candidate entry; need starts true, so every row is added unless the user unticks it.
     */
    public class line {
        private Boolean need = true;
        private String code;
        private String name;

        public Boolean getNeed() {
            return need;
        }

        public void setNeed(Boolean need) {
            this.need = need;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    
    private List<line> total = null;

    public List<line> getTotal() {
        return total;
    }

    @AfterCompose
    public void afterCompose() {
        // "texts" must be a non-null list whose arrays hold the code at index 0 and the name at
        // index 1; a shorter array throws ArrayIndexOutOfBoundsException.
        List<String[]> all = (List<String[]>) Executions.getCurrent().getArg().get("texts");
        total = new ArrayList<line>();
        for(String[] val : all) {
            line l = new line();
            l.setCode(val[0]);
            l.setName(val[1]);
            total.add(l);
        }
        binder = new AnnotateDataBinder(autoAddDictsWin);
        binder.loadAll();
    }

    public void onClick$ok() {
        binder.saveAll();
        for(line l : total) {
            // Reads the inner class's private fields directly, which the enclosing class may do.
            if(!l.need) continue;
            DictUnit du = new DictUnit();
            // Each entry gets fixed dictionary, refer and alter codes, and its order is set to its
            // own code. Because AddPhotoController.getAreas lists only Area entries with a
            // non-blank order, entries added here with a non-blank code show up there.
            du.setDictCode("Area");
            du.setUnitCode(l.code);
            du.setReferCode("66");
            du.setAlterCode("00");
            du.setValue(l.name);
            du.setOrder(l.code);
            dictEditDAO.save(du);
        }
        autoAddDictsWin.detach();
    }

    public static void view(Window parent, List<String[]> texts) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("texts",texts);
        Window d = (Window)Executions.createComponents("forms/autoAddDicts.zul", parent, params);
        d.doHighlighted();
    }
}
