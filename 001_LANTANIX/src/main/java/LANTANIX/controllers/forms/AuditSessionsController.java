/*
 * Shows a read-only list of login sessions for the User passed by view under "user". getAll asks
 * auditDAO.getSessions for them on its first call and keeps the list for the rest of the window's
 * life. getIsEmpty goes through getAll, so either getter may trigger the fetch.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.AuditLogin;
import LANTANIX.core.User;
import LANTANIX.dao.AuditDAO;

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
@AppliedTo(value = "auditSessionsWin")
public class AuditSessionsController {
    @Resource private Window auditSessionsWin;
    @Resource private AuditDAO auditDAO;
    private AnnotateDataBinder binder;
    private User user;
    /**
     * Null means "not fetched yet"; after the first getAll it holds the DAO's result.
     */
    private List<AuditLogin> listAuditLogin = null;

    @AfterCompose
    public void afterCompose() {
        user = (User) Executions.getCurrent().getArg().get("user");
        binder = new AnnotateDataBinder(auditSessionsWin);
        binder.loadAll();
    }

    public List<AuditLogin> getAll() {
        if(listAuditLogin == null) {
            listAuditLogin = auditDAO.getSessions(user);
        }
        return listAuditLogin;
    }

    public Boolean getIsEmpty() {
        // Calls getAll rather than the field, so the list is fetched first if needed.
        if(getAll().size()==0) return true;
        return false;
    }

    /**
     * Passes the user to afterCompose through the creation arguments.
     */
    public static void view(Window parent, User user) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("user",user);
        Window d = (Window)Executions.createComponents("forms/auditSessions.zul", parent, params);
        d.doHighlighted();
    }
}
