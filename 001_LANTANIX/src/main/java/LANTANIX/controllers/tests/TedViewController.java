/*
 * Shows a list of BadDoc objects in a highlighted window and lets the user open any one of them in
 * MoneyEditController. The static view method puts the list into the creation arguments under
 * "docs" and creates tests/tedView.zul. afterCompose reads the list back and loads the binder, and
 * the Empty and NotEmpty flags let the page switch between the list and a no-results state.
 */
package LANTANIX.controllers.tests;

import LANTANIX.controllers.forms.MoneyEditController;
import LANTANIX.core.BadDoc;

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
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("tedViewWin") 
public class TedViewController {

    @Resource
    private Window tedViewWin;
    
    private AnnotateDataBinder binder;
    private List<BadDoc> all;
    
    
    public List<BadDoc> getAll() {
        return all;
    }
    
    @AfterCompose
    public void afterCompose() {
        // The list comes from the map passed to createComponents in view, and the cast is
        // unchecked. A null list is shown as empty.
        all = (List<BadDoc>)Executions.getCurrent().getArg().get("docs");
        binder = new AnnotateDataBinder(tedViewWin); 
        binder.loadAll();
    }
    
    public Boolean getNotEmpty() {
        // A null list and an empty list both count as empty; for example, an empty list makes
        // NotEmpty false and Empty true.
        if (all!=null && !all.isEmpty()) return true;
        return false;
    }
    
    public Boolean getEmpty() {
        return !getNotEmpty();
    }

    public void onClick$goto(ForwardEvent fe) {
        // The clicked component carries its document in the "doc" attribute, and that document is
        // opened over this window.
        Component target = fe.getOrigin().getTarget();
        BadDoc doc = (BadDoc) target.getAttribute("doc");
        MoneyEditController.view(tedViewWin, doc);
    }
    
    public static void view(Window parent, List<BadDoc> docs) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("docs", docs);
        Window d = (Window) Executions.createComponents("tests/tedView.zul", parent, params);
        d.doHighlighted();
    }
    
}
