/*
 * Shows, read-only, the report lines from an import of dactocard changes: view passes the list as
 * a creation argument, and afterCompose stores it and loads the binder.
 */
package LANTANIX.controllers.forms;

import LANTANIX.controllers.ImportPapIKController;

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

/**
 * Контроллер для отображения результата импорта изменений дактокарт.
 */
@Scope("idspace")
@Controller
@AppliedTo(value="dcardsUpdatedWin")
public class DcardsUpdatedController {

    @Resource
    private Window dcardsUpdatedWin;

    private AnnotateDataBinder binder;
    /**
     * The list passed to view; it is held as given and exposed to the binder through getList.
     */
    private List<ImportPapIKController.ReportLine> list;

    public List<ImportPapIKController.ReportLine> getList() {
        return list;
    }

    @AfterCompose
    public void afterCompose() {
        // Must be set before loadAll so the bound list shows the rows.
        list = ( List<ImportPapIKController.ReportLine>) Executions.getCurrent().getArg().get("list");
        binder = new AnnotateDataBinder(dcardsUpdatedWin);
        binder.loadAll();
    }

    /**
     * The list is passed under the key "list", which afterCompose reads back.
     */
    public static void view(Window parent, List<ImportPapIKController.ReportLine> list) {
        Map<String, Object> params = new HashMap<>();
        params.put("list", list);
        Window d = (Window) Executions.createComponents("forms/dcardsUpdated.zul", parent, params);
        d.doHighlighted();
    }

}
