/*
 * Starts work on an OMP journal entry for a crime. The user either creates a new OMP or registers
 * a journal entry again for an existing OMP from the list passed in. Both paths build an
 * OmpJournal with the department and group codes supplied to view, store it with its crime in
 * crimeModel, close this window and move the main layout to "oneOMP". Nothing is saved here.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.Omp;
import LANTANIX.core.OmpJournal;
import LANTANIX.dao.CrimeModel;
import LANTANIX.zk.MainLayoutComposer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Выбор из списка ОМП
 * поддержка повторной регистрации записи журнала
 */
@Scope("idspace")
@Controller
@AppliedTo("selectOmpWin")
public class SelectOmpController {
    @Resource
    private Window selectOmpWin;
    @Resource
    private CrimeModel crimeModel;
    private AnnotateDataBinder binder;
    private List<Omp> omps;
    private String dCode;
    private String gCode;

    public List<Omp> getOmps() {
        return omps;
    }

    @AfterCompose
    public void afterCompose() {
        // The "omps" list must be non-null and non-empty: its first element supplies the crime
        // here and in onClick$createNewOMP.
        omps = (List<Omp>) Executions.getCurrent().getArg().get("omps");
        dCode = (String) Executions.getCurrent().getArg().get("dCode");
        gCode = (String) Executions.getCurrent().getArg().get("gCode");
        // The crime is selected as soon as the window opens, taken from the first OMP in the list.
        crimeModel.setSelectedCrime(omps.get(0).getCrime());
        binder = new AnnotateDataBinder(selectOmpWin);
        binder.loadAll();
    }

    public void onClick$createNewOMP() {
        // The new OMP belongs to the same crime as the first listed OMP, is dated now and gets
        // type code "01"; it is only passed on through crimeModel.
        Omp omp = new Omp();
        omp.setCrime(omps.get(0).getCrime());
        omp.setOmpDate(new Date());
        omp.setTypeCode("01");
        OmpJournal jomp = new OmpJournal();
        jomp.setDepartmentCode(dCode);
        jomp.setGroupCode(gCode);
        jomp.setOmp(omp);
        // The crime and then the journal entry are stored in crimeModel before the window detaches
        // and navigation starts.
        crimeModel.setSelectedCrime(omps.get(0).getCrime());
        crimeModel.setSelectedOMP(jomp);
        selectOmpWin.detach();
        MainLayoutComposer.goTo("oneOMP");
    }

    /**
     * A forwarded click is unwrapped so that the clicked component's "omp" attribute can be read.
     */
    public void onClick$reReg(Event e) {
        if (e instanceof ForwardEvent) {
            e = ((ForwardEvent) e).getOrigin();
        }
        Omp omp = (Omp) e.getTarget().getAttribute("omp");
        OmpJournal jomp = new OmpJournal();
        jomp.setDepartmentCode(dCode);
        jomp.setGroupCode(gCode);
        // A new journal entry is made for the existing OMP, and the selected crime is taken from
        // that OMP rather than from the first list item.
        jomp.setOmp(omp);
        crimeModel.setSelectedCrime(omp.getCrime());
        crimeModel.setSelectedOMP(jomp);
        selectOmpWin.detach();
        MainLayoutComposer.goTo("oneOMP");
    }

    /**
     * Параметры передаются через <value>"omps", "dCode", "gCode"</value>
     */
    public static void view(Window parent, List<Omp> omps, String dCode, String gCode) {
        // The keys must match those read in afterCompose; dCode and gCode may be null and are
        // passed through unchanged.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("omps", omps);
        params.put("dCode", dCode);
        params.put("gCode", gCode);
        Window d = (Window) Executions.createComponents("forms/selectOmp.zul", parent, params);
        d.doHighlighted();
    }
}
