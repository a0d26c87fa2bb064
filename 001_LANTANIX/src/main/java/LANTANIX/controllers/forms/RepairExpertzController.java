/*
 * Restores a soft-deleted expertise, along with its deleted child records, its revelation entries
 * and its crime. The static view method opens repairExpertz.zul under a parent window and passes
 * the expertise as the "expertz" argument. afterCompose reads that argument and runs the data
 * binder, which lets the form call the caching getters below. onClick$restore clears the deleted
 * flag on every cached item, then on the expertise and its crime, sends onRepaired to the parent
 * and closes the window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.EvidInExp;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Revelation;
import LANTANIX.core.SpecInExp;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.TestsDAO;
import LANTANIX.dao.UserDAO;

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
@AppliedTo("repairExpertzWin")
public class RepairExpertzController{
    @Resource private Window repairExpertzWin;
    @Resource private TestsDAO testsDAO;
    @Resource private CrimesDAO crimesDAO;
    @Resource private UserDAO userDAO;
    private AnnotateDataBinder binder;
    private Expertz expertz;
    /**
     * Each list stays null until its getter first runs and is then cached, so the form and
     * onClick$restore work on the same records.
     */
    private List<SpecInExp> specials = null;
    private List<EvidInExp> evids = null;
    private List<InfoCard> iks = null;
    private List<Revelation> revs = null;
    private List<Revelation> unis = null;
    /**
     * @return the expertz
     */
    public Expertz getExpertz() {
        return expertz;
    }

    /**
     * @param expertz the expertz to set
     */
    public void setExpertz(Expertz expertz) {
        this.expertz = expertz;
    }

    /**
     * Copies the deleted evidence links of the current expertise into a new list on the first
     * call. expertz is the query key, so afterCompose must have set it first.
     */
    public List<EvidInExp> getEvids() {
        if (evids==null) {
            evids = new ArrayList<EvidInExp>();
            evids.addAll(crimesDAO.getDeletedEies(expertz));
        }
        return evids;
    }

    public List<SpecInExp> getSpecials() {
        if (specials==null) {
            specials = new ArrayList<SpecInExp>();
            specials.addAll(crimesDAO.getDeletedSies(expertz));
        }
        return specials;
    }

    public List<InfoCard> getIks() {
        if (iks==null) {
            iks = new ArrayList<InfoCard>();
            iks.addAll(crimesDAO.getDeletedIk(expertz));
        }
        return iks;
    }

    /**
     * Keeps the DAO's list itself instead of copying it, and uses an empty list when the DAO
     * returns null.
     */
    public List<Revelation> getRevs() {
        if (revs==null) {
            revs = crimesDAO.getDeletedRev(expertz);
            if (revs==null) revs = new ArrayList<Revelation>();
        }
        return revs;
    }

    public List<Revelation> getUnis() {
        if (unis==null) {
            unis = crimesDAO.getDeletedUni(expertz);
            if (unis==null) unis = new ArrayList<Revelation>();
        }
        return unis;
    }

    @AfterCompose
    public void afterCompose() {
        // The argument map is the params map built in view, so this cast relies on the window
        // being opened with an Expertz under the "expertz" key.
        expertz = (Expertz) Executions.getCurrent().getArg().get("expertz");
        binder = new AnnotateDataBinder(repairExpertzWin);
        binder.loadAll();
    }

    /**
     * Each evidence link also restores its evidence card, and each specialist link restores its
     * user, before the expertise and crime are saved. revs and unis are read as fields, not
     * through getRevs and getUnis, so those getters must have run before this click.
     */
    public void onClick$restore() {
        // восстанавливаем объекты экспертизы
        for (EvidInExp eie: getEvids()) {
            eie.setDeletedChar("N"); // Восстанавливаем запись в экспертизе
            testsDAO.save(eie);
            eie.getEvidence().setDeletedChar("N"); // Восстанавливаем запись в картотеке объектов экспертиз
            testsDAO.save(eie.getEvidence());
        }
        // восстанавливаем специалистов экспертизы
        for (SpecInExp sie: getSpecials()) {
            sie.setDeletedChar("N"); // Восстанавливаем запись в экспертизе для специалиста
            testsDAO.save(sie);
            sie.getOperator().setDeletedChar("N"); // Восстанавливаем запись специалисту
            userDAO.save(sie.getOperator());
        }
        // восстанавливаем выводы экспертизы
        for (InfoCard ik: getIks()) {
            ik.setDeletedChar("N");
            testsDAO.save(ik);
        }
        // восстанавливаем запись об отображении информации по выводам экспертизы.
        for (Revelation rev: revs)
            crimesDAO.repairRevelation(rev);
        // восстанавливаем запись об отображении объединенной информации по выводам экспертизы.
        for (Revelation rev: unis)
            crimesDAO.repairRevelation(rev);
        expertz.setDeletedChar("N");
        testsDAO.save(expertz);
        expertz.getCrime().setDeletedChar("N");
        crimesDAO.save(expertz.getCrime());
        // sendEvent delivers onRepaired to the parent at once, with no data, before this window is
        // detached.
        Events.sendEvent("onRepaired", repairExpertzWin.getParent(), null);
        repairExpertzWin.detach();
    }

    public void onClick$cancel() {
        repairExpertzWin.detach();
    }

    /**
     * The doHighlighted call shows the form as a highlighted window over its parent.
     */
    public static void view(Window parent, Expertz expertz) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("expertz", expertz);
        Window d = (Window)Executions.createComponents("forms/repairExpertz.zul", parent, params);
        d.doHighlighted();
    }

}
