/*
 * Lets the user tick crime types from the Incident dictionary, starting from the codes list passed
 * to view. afterCompose wraps each entry in an Oline that carries its checked state and splits the
 * lines into two columns. OK reads both columns and sends the ticked units to the parent as
 * onCrTypesSelected.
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

/**
 * Контроллер для задания фильтра поиска по типам объединений.
 */
@Scope("idspace")
@Controller
@AppliedTo(value="crimeTypesWin")
public class CrimeTypesController {

    @Resource
    private Window crimeTypesWin;

    private AnnotateDataBinder binder;
    private List<Oline> all;
    private List<Oline> all2;

    /**
     * One checkbox line; sel starts true when the passed list contains the unit by equals, so
     * codes must not be null.
     */
    public class Oline {
        DictUnit du;
        Boolean sel;
        
        public Oline(DictUnit du, List<DictUnit> list) {
            this.du = du;
            sel = list.contains(du);
        }

        public DictUnit getDu() {
            return du;
        }

        public void setDu(DictUnit du) {
            this.du = du;
        }

        public Boolean getSel() {
            return sel;
        }

        public void setSel(Boolean sel) {
            this.sel = sel;
        }

    }

    public List<Oline> getAll() {
        return all;
    }

    public void setAll(List<Oline> all) {
        this.all = all;
    }

    public List<Oline> getAll2() {
        return all2;
    }

    public void setAll2(List<Oline> all2) {
        this.all2 = all2;
    }

    @AfterCompose
    public void afterCompose() {
        List<DictUnit> codes = (List<DictUnit>) Executions.getCurrent().getArg().get("codes");
        all = new ArrayList<>();
        all2 = new ArrayList<>();
        for (DictUnit du: DictionariesDAO.getValues("Incident")) {
            Oline line = new Oline(du, codes);
            all.add(line);
        }
        // делим список на две колонки, первая получает лишний элемент.
        int half = all.size() / 2;
        // Rounds half up for an odd count. Example: 7 lines gives half 3, raised to 4, so the
        // first column keeps 4 and the second gets 3.
        if (half + half != all.size()) {
            half++;
        }
        // Removing at index half shifts the next line into that index, so lines move to all2 in
        // their original order.
        while (all.size() > half) {
            all2.add(all.get(half));
            all.remove(half);
        }
        binder = new AnnotateDataBinder(crimeTypesWin);
        binder.loadAll();
    }

    public void onClick$ok() {
        // saveAll writes the checkbox states into sel before they are read.
        binder.saveAll();
        List<DictUnit> codes = new ArrayList<DictUnit>();
        for (Oline l: all) {
            if (l.getSel()) {
                codes.add(l.getDu());
            }
        }
        for (Oline l: all2) {
            if (l.getSel()) {
                codes.add(l.getDu());
            }
        }
    	// Ticked units are listed first column first, which keeps the dictionary order.
    	Events.sendEvent("onCrTypesSelected", crimeTypesWin.getParent(), codes);
        crimeTypesWin.detach();
    }

    public static void view(Window parent, List<DictUnit> codes) {
        Map<String, Object> params = new HashMap<>();
        params.put("codes", codes);
        Window d = (Window) Executions.createComponents("forms/crimeTypes.zul", parent, params);
        d.doHighlighted();
    }

}
