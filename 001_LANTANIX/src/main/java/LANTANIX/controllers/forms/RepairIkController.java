/*
 * Restores a soft-deleted info card, along with its deleted revelation entries, its expertise and
 * that expertise's crime. view passes the card under "ik", and afterCompose reads it and runs the
 * binder. onClick$restore repairs the revelations, then saves the card, expertise and crime with
 * the flag cleared. It then sends onRepaired to the parent and closes the window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.InfoCard;
import LANTANIX.core.Revelation;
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
@AppliedTo("repairIkWin")
public class RepairIkController
{
    @Resource private Window repairIkWin;
    @Resource private CrimesDAO crimesDAO;
    @Resource private TestsDAO testsDAO;
    private AnnotateDataBinder binder;
    private InfoCard ik;
    private List<Revelation> revs = null;
    private List<Revelation> unis = null;
    /**
     * @return the ik
     */
    public InfoCard getIk() {
        return ik;
    }

    /**
     * @param ik the ik to set
     */
    public void setIk(InfoCard ik) {
        this.ik = ik;
    }

    /**
     * Built once from the DAO's deleted revelations for the current card and then cached. ik must
     * already be set, which afterCompose does.
     */
    public List<Revelation> getRevs() {
        if (revs==null) {
            revs = new ArrayList<Revelation>();
            revs.addAll(crimesDAO.getDeletedRev(ik));
        }
        return revs;
    }

    public List<Revelation> getUnis() {
        if (unis==null) {
            unis = new ArrayList<Revelation>();
            unis.addAll(crimesDAO.getDeletedUni(ik));
        }
        return unis;
    }

    @AfterCompose
    public void afterCompose() {
        ik = (InfoCard) Executions.getCurrent().getArg().get("ik");
        binder = new AnnotateDataBinder(repairIkWin);
        binder.loadAll();
    }

    /**
     * revs and unis are read as fields, so getRevs and getUnis must have run before this click.
     * The card is saved before its expertise and crime, so the whole chain from card to crime ends
     * up undeleted.
     */
    public void onClick$restore() {
        // восстанавливаем запись об отображении информации по выводу.
        for (Revelation rev: revs)
            crimesDAO.repairRevelation(rev);
        // восстанавливаем запись об отображении объединенной информации по выводу.
        for (Revelation rev: unis)
            crimesDAO.repairRevelation(rev);
        ik.setDeletedChar("N");
        testsDAO.save(ik);
        // экспертиза
        ik.getExpertz().setDeletedChar("N");
        testsDAO.save(ik.getExpertz());
        // дело
        ik.getExpertz().getCrime().setDeletedChar("N");
        crimesDAO.save(ik.getExpertz().getCrime());
        // The parent receives onRepaired synchronously, before this window is removed.
        Events.sendEvent("onRepaired", repairIkWin.getParent(), null);
        repairIkWin.detach();
    }

    public void onClick$cancel() {
        repairIkWin.detach();
    }

    public static void view(Window parent, InfoCard ik) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ik", ik);
        Window d = (Window)Executions.createComponents("forms/repairIk.zul",
                parent, params);
        d.doHighlighted();
    }

}
