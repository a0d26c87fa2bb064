/*
 * Restores a soft-deleted subject portrait, together with its deleted revelation entries and its
 * crime. view passes the portrait as "sp", and afterCompose reads it and runs the binder.
 * onClick$restore repairs each revelation and clears the flag on the portrait and its crime. It
 * then sends onRepaired to the parent and closes the window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.RevelationCP;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.TestsDAO;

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

@Scope("idspace")
@Controller
@AppliedTo("repairSpWin")
public class RepairSpController
{
    @Resource private Window repairSpWin;
    @Resource private CrimesDAO crimesDAO;
    @Resource private TestsDAO testsDAO;
    private AnnotateDataBinder binder;
    private SubjectPortret sp;
    private List<RevelationCP> revs = null;
    private List<RevelationCP> unis = null;
    /**
     * @return the sp
     */
    public SubjectPortret getSp() {
        return sp;
    }

    /**
     * @param sp the sp to set
     */
    public void setSp(SubjectPortret sp) {
        this.sp = sp;
    }

    /**
     * Copied once from the DAO for the current portrait and cached. sp must already be set by
     * afterCompose.
     */
    public List<RevelationCP> getRevs() {
        if (revs==null) {
            revs = new ArrayList<RevelationCP>();
            revs.addAll(crimesDAO.getDeletedRevCp(sp));
        }
        return revs;
    }

    public List<RevelationCP> getUnis() {
        if (unis==null) {
            unis = new ArrayList<RevelationCP>();
            unis.addAll(crimesDAO.getDeletedUniCp(sp));
        }
        return unis;
    }

    @AfterCompose
    public void afterCompose() {
        sp = (SubjectPortret) Executions.getCurrent().getArg().get("sp");
        binder = new AnnotateDataBinder(repairSpWin);
        binder.loadAll();
    }

    /**
     * revs and unis are read as fields, so getRevs and getUnis must have run first. Revelations
     * are handled by repairRevelationCP rather than by a flag change, and the portrait is saved
     * before its crime.
     */
    public void onClick$restore() {
        // восстанавливаем запись об отображении информации по выводу.
        for (RevelationCP rev: revs)
            crimesDAO.repairRevelationCP(rev);
        // восстанавливаем запись об отображении объединенной информации по выводу.
        for (RevelationCP rev: unis)
            crimesDAO.repairRevelationCP(rev);
        sp.setDeletedChar("N");
        testsDAO.save(sp);
        // дело
        sp.getCrime().setDeletedChar("N");
        crimesDAO.save(sp.getCrime());
        Events.sendEvent("onRepaired", repairSpWin.getParent(), null);
        repairSpWin.detach();
    }

    public void onClick$cancel() {
        repairSpWin.detach();
    }

    /**
     * The portrait travels in the creation arguments under "sp", the same key that afterCompose
     * reads back.
     */
    public static void view(Window parent, SubjectPortret sp) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sp", sp);
        Window d = (Window)Executions.createComponents("forms/repairSp.zul", parent, params);
        d.doHighlighted();
    }

}
