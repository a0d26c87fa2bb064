/*
 * Handles removal of one OMP of the current crime, which arrives as the "omp" argument. The user
 * either removes it outright or first picks another OMP of the same crime to take over its
 * dependent records. afterCompose reads the OMP to remove. getAll lists the crime's other OMPs
 * with a few counts for display. onClick$remove and onClick$select both mark the OMP deleted,
 * notify the parent with onExecute and close. Closing with noDelete changes nothing.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.Evidence;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpDact;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.SpecInOMP;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;

import java.util.ArrayList;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Выбор основного <value>ОМП</value>
 */
@Scope("idspace")
@Controller
@AppliedTo("selectOMPparentWin")
public class SelectOMPparentController {
    @Resource
    private Window selectOMPparentWin;
    @Resource
    private CrimeModel crimeModel;
    @Resource
    private CrimesDAO crimesDAO;
    private AnnotateDataBinder binder;
    /**
     * The OMP being removed; set from the window arguments in afterCompose and replaced by a
     * reloaded copy before any change.
     */
    private Omp ompForDel;
    
    /**
     * Display wrapper whose values are fixed when it is built. It is an inner class so it can call
     * the enclosing controller's crimesDAO and crimeModel.
     */
    public class OmpExt {
        private Omp omp;
        private Integer corpses;
        private Integer dacts;
        private String evids;
        
        OmpExt(Omp omp) {
            this.omp = omp;
            // A null corpse count is shown as 0.
            if (omp.getCorpses() == null) {
                corpses = new Integer(0);
            } else {
                corpses = omp.getCorpses();
            }
            // Costs one DAO call per OMP; only the size of the returned list is kept.
            dacts = new Integer(crimesDAO.getDacts(omp).size());
            evids = crimeModel.getEvidenceText(omp);
        }
        
        public Omp getOmp() {
            return omp;
        }
        public Integer getCorpses() {
            return corpses;
        }
        public Integer getDacts() {
            return dacts;
        }
        public String getEvids() {
            return evids;
        }
    }
    /**
     * Built on the first getAll call and then reused for every later binder load.
     */
    private List<OmpExt> ompList = null;

    @AfterCompose
    public void afterCompose() {
        ompForDel = (Omp) Executions.getCurrent().getArg().get("omp");
        binder = new AnnotateDataBinder(selectOMPparentWin);
        binder.loadAll();
    }

    public List<OmpExt> getAll() {
        if (ompList == null) {
            ompList = new ArrayList<OmpExt>();
            for (Omp o : crimeModel.getOmps()) {
                // The OMP being removed is left out by reference comparison, so only the same
                // instance that crimeModel holds is excluded.
                if (o != ompForDel) {
                    ompList.add(new OmpExt(o));
                }
            }
        }
        return ompList;
    }
    /**
     * Calls getAll, so it also builds the cached list if that has not happened yet.
     */
    public Boolean getIsEmpty() {
        return getAll().isEmpty();
    }
    public Boolean getNotEmpty() {
        return !getIsEmpty();
    }
    

    /**
     * Closes without sending onExecute, so the parent is not told to refresh.
     */
    public void onClick$noDelete() {
        selectOMPparentWin.detach();
    }
    /**
     * Удалить объект без подчинения
     */
    public void onClick$remove() {
        // Changes are made on a freshly reloaded copy. Evidence is unlinked from the OMP by
        // setting its omp to null and is saved item by item; the evidence list is not
        // null-checked.
        ompForDel = crimesDAO.reload(ompForDel);
        List<Evidence> lev = ompForDel.getEvidens();
        for (Evidence ev : lev) {
            ev.setOmp(null);
            crimesDAO.save(ev);
        }
        // Journal records are found among all records of the crime by reference to the reloaded
        // OMP, and each match is reloaded. A null list simply yields no records. Matches are
        // collected first and only then marked "Y" and saved.
        List<OmpJournal> lr = crimesDAO.getOMPjournal(ompForDel.getCrime());
        List<OmpJournal> listRecords = new ArrayList<OmpJournal>();
        if (lr != null) {
            for (OmpJournal j : lr) {
                if (j.getOmp() == ompForDel) {
                    listRecords.add(crimesDAO.reload(j));
                }
            }
        }
        for (OmpJournal rec : listRecords) {
            rec.setDeletedChar("Y");
            crimesDAO.save(rec);
        }
        
        // Specials and dacts may be null and are skipped then; otherwise each one is marked "Y"
        // rather than removed.
        if (ompForDel.getSpecials() != null) {
            for (SpecInOMP s : ompForDel.getSpecials()) {
                s.setDeletedChar("Y");
                crimesDAO.save(s);
            }
        }
        if (ompForDel.getDacts() != null) {
            for (OmpDact od : ompForDel.getDacts()) {
                od.setDeletedChar("Y");
                crimesDAO.save(od);
            }
        }
        // The OMP itself is marked last. The parent then receives onExecute with no data before
        // this window detaches.
        ompForDel.setDeletedChar("Y");
        crimesDAO.save(ompForDel);
        Events.sendEvent("onExecute", selectOMPparentWin.getParent(), null);
        selectOMPparentWin.detach();
    }

    /**
     * Удалить объект с подчинением
     */
    public void onClick$select(ForwardEvent fe) {
        // The original event's target holds the chosen parent OMP in its "omp" attribute.
        Component target = fe.getOrigin().getTarget();
        Omp ompParent = (Omp) target.getAttribute("omp");
        // Both OMPs are reloaded so that the saves below work on fresh copies.
        ompForDel = crimesDAO.reload(ompForDel);
        ompParent = crimesDAO.reload(ompParent);
        List<Evidence> lev = ompForDel.getEvidens();
        // Unlike onClick$remove, evidence, journal records, specials and dacts are moved to the
        // parent OMP instead of being cleared or marked deleted.
        for (Evidence ev : lev) {
            ev.setOmp(ompParent);
            crimesDAO.save(ev);
        }
        List<OmpJournal> lr = crimesDAO.getOMPjournal(ompForDel.getCrime());
        List<OmpJournal> listRecords = new ArrayList<OmpJournal>();
        if (lr != null) {
            for (OmpJournal j : lr) {
                if (j.getOmp() == ompForDel) {
                    listRecords.add(crimesDAO.reload(j));
                }
            }
        }
        for (OmpJournal rec : listRecords) {
            rec.setOmp(ompParent);
            crimesDAO.save(rec);
        }
        if (ompForDel.getSpecials() != null) {
            for (SpecInOMP s : ompForDel.getSpecials()) {
                s.setOmp(ompParent);
                crimesDAO.save(s);
            }
        }
        if (ompForDel.getDacts() != null) {
            for (OmpDact od : ompForDel.getDacts()) {               
                od.setOmp(ompParent);
                crimesDAO.save(od);
            }
        }
        ompForDel.setDeletedChar("Y");
        crimesDAO.save(ompForDel);
        // The removed OMP's done and sog values go to the parent through addDone and addSog, and
        // the parent is saved after the removed OMP.
        ompParent.addDone(ompForDel.getDone());
        ompParent.addSog(ompForDel.getSog());
        crimesDAO.save(ompParent);
        Events.sendEvent("onExecute", selectOMPparentWin.getParent(), null);
        selectOMPparentWin.detach();
    }

    /**
     * Параметры передаются через <value>"omp"</value>
     */
    public static void view(Window parent, Omp omp) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The key "omp" must match the one read in afterCompose.
        params.put("omp", omp);
        Window d = (Window) Executions.createComponents("forms/selectOMPparent.zul", parent, params);
        d.doHighlighted();
    }
}
