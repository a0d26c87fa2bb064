/*
 * Shows the edit history for the id passed by view under "id". Unlike the sessions dialog, the
 * list is fetched once in afterCompose, before the bindings load. A null result is replaced by an
 * empty list, so getAll and getIsEmpty never see null.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.Audit;
import LANTANIX.dao.AuditDAO;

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
@AppliedTo(value = "auditViewWin")
public class AuditViewController {
    @Resource private Window auditViewWin;
    @Resource private AuditDAO auditDAO;
    private String id;
    private AnnotateDataBinder binder;
    private List<Audit> all = null;

    @AfterCompose
    public void afterCompose() {
        id = (String) Executions.getCurrent().getArg().get("id");
        all = auditDAO.getAllEdits(id);
        // The DAO may return null; an empty list lets getIsEmpty call size() without a null check.
        if(all == null) all = new ArrayList<Audit>();
        binder = new AnnotateDataBinder(auditViewWin);
        binder.loadAll();
    }

    public List<Audit> getAll() {
        return all;
    }

    /**
     * Returns true when the DAO found no edits or returned null.
     */
    public Boolean getIsEmpty() {
        if(getAll().size()==0) return true;
        return false;
    }

    /**
     * Passes the id as a string to afterCompose through the creation arguments.
     */
    public static void view(Window parent, String id) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("id",id);
        Window d = (Window)Executions.createComponents("forms/auditView.zul", parent, params);
        d.doHighlighted();
    }
}
