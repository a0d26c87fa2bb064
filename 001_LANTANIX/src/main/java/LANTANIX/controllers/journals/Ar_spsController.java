/*
 * Drives the archive page for subjective portraits. A header window registers through
 * onHeaderDefined, and onCreate builds the binder and opens the DepartOnlyController picker. That
 * picker's onDepartment result sets departmentCode and reloads the list. The list and its total
 * come from CrimesDAO, filtered by departmentCode and by the SearchCP held in CrimeModel, which
 * the search and unsearch handlers replace. Selecting a row stores the portrait and its crime in
 * CrimeModel and navigates to the single-portrait view.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.forms.SearchCpController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchCP;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.UserModel;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("ar_spsWin")
public class Ar_spsController {
    @Resource
    private Window ar_spsWin;

    @Resource
    private CrimeModel crimeModel;

    @Resource
    private CrimesDAO crimesDAO;

    @Resource
    private UserModel userModel;

    private static final String pageName = "Архив субъективных портретов.";
    private static final String fileName = "components/header.zul";

    /**
     * Created only in onCreate; onDepartment, onSearch and onClick$unsearch call loadAll on it, so
     * they rely on onCreate having run first.
     */
    private AnnotateDataBinder binder;

    private Window header;
    /**
     * Null until a department is picked or set through the setter; the queries receive whatever
     * value it holds.
     */
    private String departmentCode;

    /**
     * The title is fixed and, unlike the photo archive's, does not include the department.
     */
    public String getPageName() {
        return pageName;
    }

    public String getFileName() {
        return fileName;
    }

    public void onHeaderDefined(Event e) {
        if (e.getData() instanceof Window) {
            this.header = (Window) e.getData();
        }
    }

    public void onCreate(CreateEvent e) {
        binder = new AnnotateDataBinder(ar_spsWin);
        DepartOnlyController.view(ar_spsWin, userModel);
        if (this.header != null) {
            Events.sendEvent("onTitleChange", this.header, getPageName());
        }
    }

    /**
     * Clears the remembered department and group, then reopens the picker preset to the current
     * departmentCode.
     */
    public void onDepartmentChange(Event e) {
        userModel.setLastDepartment(null);
        userModel.setLastGroup(null);
        DepartOnlyController.view(ar_spsWin, this.departmentCode, userModel.getCurrentUser());    }

    public void onDepartment(Event e) {
        // Null data keeps the previous code, but the title and bindings are still refreshed.
        if (e.getData() != null) {
            DictUnit du = (DictUnit) e.getData();
            this.departmentCode = du.getUnitCode();
        }
        if (this.header != null) {
            Events.sendEvent("onTitleChange", this.header, getPageName());
        }
        binder.loadAll();
        ar_spsWin.invalidate();
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public List<SubjectPortret> getSp() {
        return crimesDAO.getSP(departmentCode, crimeModel.getSearchCP(), true);
    }

    public String getTotal() {
        return crimesDAO.getSPtotal(departmentCode, crimeModel.getSearchCP(), true);
    }

    public void onClick$search() {
        // The dialog opens with the current criteria, so an existing filter can be refined.
        SearchCpController.view(ar_spsWin, crimeModel.getSearchCP());
    }

    public void onSearch(Event e) {
        // Null data leaves both the criteria and the list untouched.
        if (e.getData() != null) {
            crimeModel.setSearchCP((SearchCP) e.getData());
            binder.loadAll();
        }
    }

    public void onClick$unsearch() {
        crimeModel.setSearchCP(new SearchCP());
        binder.loadAll();
    }

    public void onClick$select(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        // Each row's button carries its SubjectPortret in the "sp" attribute.
        SubjectPortret sp = (SubjectPortret) target.getAttribute("sp");
        // The return label, the selected portrait and its crime are all stored before goTo, so
        // they are already in CrimeModel when navigation to "oneSP" happens.
        crimeModel.setReturnLabel("subports");
        crimeModel.setSelectedSP(sp);
        crimeModel.setSelectedCrime(sp.getCrime());
        crimeModel.goTo("oneSP");
    }
}
