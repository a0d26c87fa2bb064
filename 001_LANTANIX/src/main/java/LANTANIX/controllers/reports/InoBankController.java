/*
 * Builds a report query from a form: the form's fields are bound to a BadDocSearch criteria
 * object, and codes typed into three textboxes select matching dictionary entries in their paired
 * listboxes. onCreate sets default criteria and creates the data binder, which onDepartment, the
 * blur handlers and onClick$ok all depend on. The header window arrives through onHeaderDefined,
 * and title updates are skipped until it does. onDepartment stores the chosen department code,
 * which changes the title and is passed to the report. onClick$ok copies the form into the
 * criteria and hands the department, criteria and sort choice to documentsDAO.report.
 */
package LANTANIX.controllers.reports;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.core.BadDocSearch;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.DocumentsDAO;
import LANTANIX.dao.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@AppliedTo("inoBankWin")
@Controller
public class InoBankController {

    @Resource
    private Window inoBankWin;
    @Resource
    private DocumentsDAO documentsDAO;
    @Resource
    private UserModel userModel;
    @Resource
    private Textbox countryTextbox;
    @Resource
    private Listbox countryListbox;
    @Resource
    private Textbox nameTextbox;
    @Resource
    private Listbox nameListbox;
    @Resource
    private Textbox metTextbox;
    @Resource
    private Listbox metListbox;
    @Resource
    private Radiogroup sorting;
    /**
     * Used as the window title while no department is chosen.
     */
    private static final String pageName = "Информация о поддельной иностранной валюте, кроме банкнот США.";
    private static final String fileName = "components/header.zul";
    public static final String[] souCodes = {"экспертизы по уг.делам", "экспертизы по КУСП", "экспертизы по уг.делам и КУСП",
            "исследования", "ЭКЦ МВД", "любой"};
    private AnnotateDataBinder binder;
    private Window header;
    private String departmentCode;
    /**
     * Holds every search criterion; the bound form components read from and write to this object
     * through the binder.
     */
    private BadDocSearch bds = new BadDocSearch();

    public String getPageName() {
        if (departmentCode != null) {
            // Appends the department's value from the "Regions-EKC" dictionary and a period to the
            // base title, so each department gets its own heading.
            return new StringBuilder("Информация о поддельной иностранной валюте, кроме банкнот США. ").append(DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue()).append(".").toString();
        }
        return pageName;
    }

    public String getFileName() {
        return fileName;
    }

    public void onHeaderDefined(Event e) {
        // Non-Window data leaves the previous header in place.
        if(e.getData() instanceof Window)
            header = (Window) e.getData();
    }

	public void onCreate(CreateEvent e) {
        // Defaults the receive-date range to today for both ends and the category code to "11".
        bds.setReceiveDateMin(new Date());
        bds.setReceiveDateMax(new Date());
        bds.setCategoryCode("11");
        // Must run before any handler that calls the binder, since those handlers dereference it
        // without a null check.
        binder = new AnnotateDataBinder(inoBankWin);
        DepartOnlyController.view(inoBankWin, userModel);
        if (header != null) {
            Events.sendEvent("onTitleChange", header, getPageName());
        }
    }

    public void onDepartmentChange(Event e) {
        // Clears the remembered department and group before the department chooser is redrawn for
        // the current departmentCode.
        userModel.setLastDepartment(null);
        userModel.setLastGroup(null);
        DepartOnlyController.view(inoBankWin, departmentCode, userModel.getCurrentUser());
    }

    public void onDepartment(Event e) {
        // Null data keeps the previous departmentCode, but the title and all bindings are still
        // refreshed.
        if(e.getData() != null){
            DictUnit du = (DictUnit) e.getData();
            departmentCode = du.getUnitCode();
        }
        if (header != null) {
            Events.sendEvent("onTitleChange", header, getPageName());
        }
        // Re-reads every bound component so that values derived from departmentCode are shown
        // again.
        binder.loadAll();
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public BadDocSearch getBds() {
        return bds;
    }

    public void setBds(BadDocSearch bds) {
        this.bds = bds;
    }

    public List<DictUnit> getCountries() {
        // Index 0 is a placeholder entry that only has a display value, letting the listbox offer
        // "not determined" before the real dictionary entries.
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- не определено --");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("Countries"));
        return ret;
    }

    // Selects the country whose code was typed into the textbox and refreshes the listbox.
    public void onBlur$countryTextbox(Event e) {
        // The handler receives a forwarded event, so the origin is unwrapped to reach the textbox;
        // any other event type fails the cast.
        e = ((ForwardEvent) e).getOrigin();
        Textbox tb = (Textbox)e.getTarget();
        if (tb != null && tb.getValue() != null) {
            String code = tb.getValue().trim();
            // An unchanged code returns early, so the listbox is not reloaded and focus stays
            // where it is.
            if (bds != null && bds.getCountryDU() != null && code.equals(bds.getCountryDU().getUnitCode())) {
                return;
            }
            // The first entry whose code matches wins; with no match the selection stays as it
            // was, and the textbox below is reloaded from the binding, replacing the typed text.
            for (DictUnit du : DictionariesDAO.getValues("Countries")) {
                if (code.equals(du.getUnitCode())) {
                    bds.setCountryDU(du);
                    binder.loadComponent(countryListbox);
                    break;
                }
            }
            binder.loadComponent(countryTextbox);
            countryListbox.focus();
        }
    }

    public List<DictUnit> getNames() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- не определено --");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("PrecisedDocuments"));
        return ret;
    }

    /**
     * Same lookup as for the country, using the "PrecisedDocuments" dictionary and storing the
     * entry as nameDU.
     */
    public void onBlur$nameTextbox(Event e) {
        e = ((ForwardEvent) e).getOrigin();
        Textbox tb = (Textbox)e.getTarget();
        if (tb != null && tb.getValue() != null) {
            String code = tb.getValue().trim();
            if (bds != null && bds.getNameDU() != null && code.equals(bds.getNameDU().getUnitCode())) {
                return;
            }
            for (DictUnit du : DictionariesDAO.getValues("PrecisedDocuments")) {
                if (code.equals(du.getUnitCode())) {
                    bds.setNameDU(du);
                    binder.loadComponent(nameListbox);
                    break;
                }
            }
            binder.loadComponent(nameTextbox);
            nameListbox.focus();
        }
    }

    public List<DictUnit> getResumes() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- не определено --");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("ResumeTED"));
        return ret;
    }

    /**
     * Same lookup using the "ResumeTED" dictionary, storing the entry as resumeDU.
     */
    public void onBlur$metTextbox(Event e) {
        e = ((ForwardEvent) e).getOrigin();
        Textbox tb = (Textbox)e.getTarget();
        if (tb != null && tb.getValue() != null) {
            String code = tb.getValue().trim();
            if (bds != null && bds.getResumeDU() != null && code.equals(bds.getResumeDU().getUnitCode())) {
                return;
            }
            for (DictUnit du : DictionariesDAO.getValues("ResumeTED")) {
                if (code.equals(du.getUnitCode())) {
                    bds.setResumeDU(du);
                    binder.loadComponent(metListbox);
                    break;
                }
            }
            binder.loadComponent(metTextbox);
            metListbox.focus();
        }
    }

    public void onClick$ok() {
        // Pushes the component values into bds first; without this step the report would receive
        // stale criteria.
        binder.saveAll();
        Radio sel = sorting.getSelectedItem();
        // When no sorting radio is selected, "0" is sent as the sort value.
        documentsDAO.report(departmentCode, bds, sel == null ? "0" : sel.getValue());
    }
}
