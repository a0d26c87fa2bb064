/*
 * Runs a popup in which the user picks a department and a group from dictionaries, and reports the
 * choice to the window that opened it. The static view methods either open the popup or, when no
 * choice is needed, send onDepartment straight to the parent. Inside the popup, afterCompose seeds
 * departmentCode and groupCode and binds them to the window. The binder writes the user's
 * selection back into those same fields before each handler detaches the window, stores the choice
 * in userModel and fires onDepartment. The event carries the group unit, or the department unit
 * when that department has no groups.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.DictUnit;
import LANTANIX.core.User;
import LANTANIX.dao.CommonModel;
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
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("departChangeWin")
public class DepartChangeController {
    @Resource
    private Window departChangeWin;
    @Resource
    private Listbox depListbox;
    @Resource
    private SessionUser sessionUser;
    @Resource
    private UserModel userModel;

    /**
     * Created in afterCompose; both handlers call saveComponent on it, so they must only run after
     * afterCompose.
     */
    private AnnotateDataBinder binder;

    // Данные по справочникам
    private DictUnit departmentCode;
    /**
     * Read and written by the binder through the getters and setters below, so handlers see the
     * listbox selection only after saveComponent.
     */
    private DictUnit groupCode;

    public DictUnit getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(DictUnit departmentCode) {
        this.departmentCode = departmentCode;
    }

    public DictUnit getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(DictUnit groupCode) {
        this.groupCode = groupCode;
    }

    @AfterCompose
    public void afterCompose() {
        // Precedence is profile value, then the last saved value, and window arguments override
        // both. A department fixed in the profile also disables depListbox so it cannot be
        // changed.
        String dCode = sessionUser == null ? null : sessionUser.getUser().getDepartmentCode();
        if (dCode != null) {
            departmentCode = DictionariesDAO.getValue("Regions-EKC", dCode);
            depListbox.setDisabled(true);
        } else {
            departmentCode = userModel.getLastDepartment();
        }
        dCode = sessionUser.getUser().getGroupCode();
        if (dCode != null) {
            groupCode = DictionariesDAO.getValue("EKC-Groups", dCode);
        } else {
            groupCode = userModel.getLastGroup();
        }
        // Значения, переданные в параметрах окна, имеют приоритет
        dCode = (String)Executions.getCurrent().getArg().get("depart");
        // The group argument is read only when a depart argument is present. With depart set and
        // group null, the group from the profile or the last choice is kept.
        if (dCode != null) {
            departmentCode = DictionariesDAO.getValue("Regions-EKC", dCode);
            dCode = (String)Executions.getCurrent().getArg().get("group");
            if (dCode != null) {
                groupCode = DictionariesDAO.getValue("EKC-Groups", dCode);
            }
        }
        // Связываем с окном
        binder = CommonModel.loadAll(binder, departChangeWin);
    }

    public List<DictUnit> getDeparts() {
        return DictionariesDAO.getValues("Regions-EKC");
    }

    /**
     * With no department chosen yet, the first department is stored in the field, so later saves
     * and the OK handler also see it. Groups are then filtered by that department's unit code.
     */
    public List<DictUnit> getGroups() {
        if (departmentCode == null) {
            departmentCode = (DictUnit) getDeparts().get(0);
        }
        return DictionariesDAO.getValues("EKC-Groups", departmentCode.getUnitCode());
    }

    public void onSelect$grListbox(Event e) {
        binder.saveComponent(departChangeWin);
        // The parent is taken before detach, because a detached window no longer has a parent to
        // receive the event.
        Component parent = departChangeWin.getParent();
        departChangeWin.detach();
        userModel.setLastDepartment(departmentCode);
        userModel.setLastGroup(groupCode);
        Events.sendEvent("onDepartment", parent, groupCode);
    }

    /**
     * Missing values are filled in order: first the department, then the first group of that
     * department. If the department has no groups, the department itself is sent and the saved
     * group is cleared.
     */
    public void onClick$ok(Event e) {
        binder.saveComponent(departChangeWin);
        if (departmentCode == null) {
            departmentCode = (DictUnit) getDeparts().get(0);
        }
        if (groupCode == null) {
            List<DictUnit> ret = DictionariesDAO.getValues("EKC-Groups", departmentCode.getUnitCode());
            if (ret == null || ret.isEmpty()) {
                Component parent = departChangeWin.getParent();
                departChangeWin.detach();
                userModel.setLastDepartment(departmentCode);
                userModel.setLastGroup(null);
                Events.sendEvent("onDepartment", parent, departmentCode);
                return;
            } else  groupCode = ret.get(0);
        }
        Component parent = departChangeWin.getParent();
        departChangeWin.detach();
        userModel.setLastDepartment(departmentCode);
        userModel.setLastGroup(groupCode);
        Events.sendEvent("onDepartment", parent, groupCode);
    }

    /**
     * The popup opens only when the user may change group. Otherwise the profile group is sent, or
     * the profile department if the group lookup returns null.
     */
    public static void view(Window parent, String dep, String gr, User user) {
        if (user.isChangeGroupValid()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("depart", dep);
            params.put("group", gr);
            Window d = (Window) Executions.createComponents("components/departChange.zul", parent, params);
            d.doHighlighted();
        } else {
            DictUnit du = DictionariesDAO.getValue("EKC-Groups", user.getGroupCode());
            if (du != null)
                Events.sendEvent("onDepartment", parent, du);
            else {
                du = DictionariesDAO.getValue("Regions-EKC", user.getDepartmentCode());
                Events.sendEvent("onDepartment", parent, du);
            }
        }
    }

    public static void view(Window parent, UserModel um) {
        // When no choice is needed, the first non-null of these is sent: last group, profile
        // group, last department, profile department.
        if (um.isChangeGroupNeed()) {
            Window d = (Window) Executions.createComponents("components/departChange.zul", parent, null);
            d.doHighlighted();
        } else {
            if (um.getLastGroup() != null) { // последняя группа сохранена
                Events.sendEvent("onDepartment", parent, um.getLastGroup());
            } else if (um.getCurrentUser().getGroupCode() != null) { // в профайле определена группа
                DictUnit du = DictionariesDAO.getValue("EKC-Groups", um.getCurrentUser().getGroupCode());
                Events.sendEvent("onDepartment", parent, du);
            } else {
                if (um.getLastDepartment() != null) { // последнее отделение сохранено
                    Events.sendEvent("onDepartment", parent, um.getLastDepartment());
                } else {
                    DictUnit du = DictionariesDAO.getValue("Regions-EKC",
                            um.getCurrentUser().getDepartmentCode());
                    // В профайле определено отделение
                    Events.sendEvent("onDepartment", parent, du);
                }
            }
        }
    }

}
