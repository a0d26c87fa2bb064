/*
 * Restores the soft-deleted OMP currently selected in the shared crimeModel, along with its
 * deleted evidences, journal records, specialist links and person links, then its crime. Unlike
 * the other repair forms it takes no argument. Every getter and the restore step read the Omp from
 * crimeModel's selected journal record. The binder lets the form call the caching getters.
 * onClick$restore clears the deleted flag on each item, may change the selected record, sends
 * onRepaired to the parent and closes the window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.Evidence;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpDact;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.SpecInOMP;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.TestsDAO;
import LANTANIX.dao.UserDAO;

import java.util.ArrayList;
import java.util.List;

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
@AppliedTo("repairOmpWin")
public class RepairOmpController
{
    @Resource private Window repairOmpWin;
    @Resource private CrimeModel crimeModel;
    @Resource private CrimesDAO crimesDAO;
    @Resource private TestsDAO testsDAO;
    @Resource private UserDAO userDAO;
    private AnnotateDataBinder binder;
    private List<OmpJournal> listRecords = null;
    private List<Evidence> listEvidences = null;
    private List<SpecInOMP> specials = null;
    private List<OmpDact> dacts = null;

    /**
     * Deleted journal records for the Omp of the selected record, queried once and cached.
     * crimeModel must already hold a selected record.
     */
    public List<OmpJournal> getListRecords () {
        if (listRecords==null) {
            listRecords = new ArrayList<OmpJournal>();
            listRecords.addAll(crimesDAO.getDeletedOMPj(crimeModel.getSelectedOMP().getOmp()));
        }
        return listRecords;
    }

    public List<Evidence> getListEvidences() {
        if (listEvidences==null) {
            listEvidences = new ArrayList<Evidence>();
            listEvidences.addAll(crimesDAO.getDeletedEvidences(crimeModel.getSelectedOMP().getOmp()));
        }
        return listEvidences;
    }

    public List<SpecInOMP> getSpecials() {
        if (specials==null) {
            specials = new ArrayList<SpecInOMP>();
            specials.addAll(crimesDAO.getDeletedSpecs(crimeModel.getSelectedOMP().getOmp()));
        }
        return specials;
    }

    public List<OmpDact> getDacts() {
        if (dacts==null) {
            dacts = new ArrayList<OmpDact>();
            dacts.addAll(crimesDAO.getDeletedOmpDacts(crimeModel.getSelectedOMP().getOmp()));
        }
        return dacts;
    }

    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(repairOmpWin);
        binder.loadAll();
    }

    public void onClick$restore() {
        // Восстанавливаем объекты первичного ОМП
        for (Evidence ev: getListEvidences()) {
            ev.setDeletedChar("N");
            testsDAO.save(ev);
        }
        // Восстанавливаем записи в журнале первичного ОМП
        for (OmpJournal rec: getListRecords()) {
            rec.setDeletedChar("N");
            testsDAO.save(rec);
        }
        // восстанавливаем специалистов в первоначальном ОМП
        for (SpecInOMP s: getSpecials()) {
            s.setDeletedChar("N");
            crimesDAO.save(s);
            // The linked user is saved only when its flag is "Y", in either letter case, so users
            // that are already active are not saved again.
            if ("Y".equalsIgnoreCase(s.getOperator().getDeletedChar())) {
                s.getOperator().setDeletedChar("N");
                userDAO.save(s.getOperator());
            }
        }
        for (OmpDact od: getDacts()) {
            // Восстанавливаем ссылки лиц на обстоятельства ОМП
            od.setDeletedChar("N");
            crimesDAO.save(od);
            // Same check for the linked person: only a person still flagged "Y" is reset and saved
            // through testsDAO.
            if ("Y".equalsIgnoreCase(od.getPerson().getDeletedChar())){
                // Возможно пятн или мнг уже были удалены
                od.getPerson().setDeletedChar("N");
                testsDAO.save(od.getPerson());
            }
        }
        // Восстанавливаем первичное ОМП
        Omp omp = crimeModel.getSelectedOMP().getOmp();
        omp.setDeletedChar("N");
        testsDAO.save(omp);
        // A selected record without a department code is replaced by the first record of its OMP
        // journal. For example, a journal of [r1, r2] selects r1, while an empty or null journal
        // leaves the selection unchanged.
        if (crimeModel.getSelectedOMP().getDepartmentCode()==null) {
            // Если департамент не задан, выбираем первую запись журнала ОМП.
            List<OmpJournal> lr = crimesDAO.getOMPjournal(crimeModel.getSelectedOMP());
            if (lr!=null&&!lr.isEmpty())
                    crimeModel.setSelectedOMP(lr.get(0));
        }
        // Восстанавливаем дело.
        crimeModel.getSelectedCrime().setDeletedChar("N");
        crimesDAO.save(crimeModel.getSelectedCrime());
        Events.sendEvent("onRepaired", repairOmpWin.getParent(), null);
        repairOmpWin.detach();
    }

    public void onClick$cancel() {
        repairOmpWin.detach();
    }

    /**
     * No arguments are passed, so crimeModel must already hold the selected OMP and crime before
     * this is called.
     */
    public static void view(Window parent) {
        Window d = (Window)Executions.createComponents("forms/repairOMP.zul", parent, null);
        d.doHighlighted();
    }

}
