/*
 * Runs a popup for choosing only a department, and sends the chosen department unit to the parent
 * window as an onDepartment event. If the session user's profile already names a department,
 * afterCompose sends that unit at once and detaches the window without binding anything. Otherwise
 * the last saved department, overridden by a depart window argument, is bound to the window. Each
 * handler fires the event, remembers the department, clears the saved group and detaches the
 * window.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.DictUnit;
import LANTANIX.core.User;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;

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

@Scope("idspace")
@Controller
@AppliedTo("departOnlyWin")
public class DepartOnlyController {
    @Resource
    private Window departOnlyWin;
    @Resource
    private SessionUser sessionUser;
    @Resource
    private UserModel userModel;

    /**
     * Created only when the profile has no department; the handlers depend on that branch having
     * run.
     */
    private AnnotateDataBinder binder;

    // Данные по справочникам
    private DictUnit departmentCode;

    public DictUnit getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(DictUnit departmentCode) {
        this.departmentCode = departmentCode;
    }

    @AfterCompose
    public void afterCompose() {
        String dCode = sessionUser.getUser().getDepartmentCode();
        if (dCode != null) {
            // Отделение задано в профайле - выбор не нужен
            departmentCode = DictionariesDAO.getValue("Regions-EKC", dCode);
            // The event is sent before detach, while getParent still returns the opener.
            Events.sendEvent("onDepartment", departOnlyWin.getParent(), departmentCode);
            departOnlyWin.detach();
        } else {
            departmentCode = userModel.getLastDepartment();
            // Значение, переданное в параметрах окна, имеет приоритет
            dCode = (String) Executions.getCurrent().getArg().get("depart");
            if (dCode != null) {
                departmentCode = DictionariesDAO.getValue("Regions-EKC", dCode);
            }
            // Связываем с окном
            binder = new AnnotateDataBinder(departOnlyWin);
            binder.loadComponent(departOnlyWin);
        }
    }

    public List<DictUnit> getDeparts() {
        return DictionariesDAO.getValues("Regions-EKC");
    }

    public void onSelect$depListbox(Event e) {
        // Saving first copies the listbox selection into departmentCode, so the event carries the
        // newly picked unit.
        binder.saveComponent(departOnlyWin);
        Events.sendEvent("onDepartment", departOnlyWin.getParent(), departmentCode);
        userModel.setLastDepartment(departmentCode);
        // The saved group is cleared because only a department is chosen here.
        userModel.setLastGroup(null);
        departOnlyWin.detach();
    }

    public void onClick$ok(Event e) {
        // Sends the first unit of the department dictionary. For example, with a list [A, B] the
        // parent receives A, whatever was bound before.
        departmentCode = (DictUnit) getDeparts().get(0);
        Events.sendEvent("onDepartment", departOnlyWin.getParent(), departmentCode);
        userModel.setLastDepartment(departmentCode);
        userModel.setLastGroup(null);
        departOnlyWin.detach();
    }

    public static void view(Window parent, String dep, User user) {
        // The popup opens only when the user may change department. Otherwise the profile
        // department unit is sent directly.
        if (user.isChangeDepartValid()) {
            Map<String, Object> params = new HashMap<>();
            params.put("depart", dep);
            Window d = (Window) Executions.createComponents("components/departOnly.zul", parent, params);
            d.doHighlighted();
        } else {
            DictUnit du = DictionariesDAO.getValue("Regions-EKC", user.getDepartmentCode());
            Events.sendEvent("onDepartment", parent, du);
        }
    }

    public static void view(Window parent, UserModel um) {
        // When no choice is needed, the last saved department is sent, or the profile department
        // if none is saved.
        if (um.isChangeDepartNeed()) {
            Window d = (Window) Executions.createComponents("components/departOnly.zul", parent, null);
            d.doHighlighted();
        } else {
            if (um.getLastDepartment() != null) {
                Events.sendEvent("onDepartment", parent, um.getLastDepartment());
            } else {
                DictUnit du = DictionariesDAO.getValue("Regions-EKC", um.getCurrentUser().getDepartmentCode());
                // В профайле определено отделение
                Events.sendEvent("onDepartment", parent, du);
            }
        }
    }

}
