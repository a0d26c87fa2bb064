/*
 * Builds the change-history view for the incident currently selected in CrimeModel. It gathers
 * that incident's records into CreateData rows, gives each a label and a department text, and
 * sorts them by update time. Some records come from CrimeModel's lists and others from fresh DAO
 * queries for the inspection journal and ADIS-ORM. The window's data binder is created once the
 * window is composed and reads the rows through getAllCreates. Clicking a row's changes control
 * opens the audit viewer for that row's record.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.forms.AuditViewController;
import LANTANIX.core.AbstractBean;
import LANTANIX.core.AdisORM;
import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.CreateData;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("historyWin")
public class HistoryController
{
    /**
     * Injected window this controller is applied to; it is the root for the data binder and the
     * parent for audit popups.
     */
    @Resource
    private Window historyWin;

    @Resource
    private CrimeModel crimeModel;
    @Resource
    private CrimesDAO crimesDAO;
    @Resource
    private CrimeAccountDAO crimeAccountDAO;

    /**
     * Fixed page title and header include path, exposed through the getters below so the page can
     * bind to them.
     */
    private static final String pageName = "Происшествие. История создания и изменения данных.";
    private static final String fileName = "components/header.zul";
    public String getPageName(){ return pageName; }
    public String getFileName(){ return fileName; }


    private AnnotateDataBinder binder;

    /**
     * Runs after the window is composed, so the binder sees the finished component tree. loadAll
     * is the point where bound getters such as getAllCreates are first read.
     */
    @AfterCompose
    public void afterCompose()
    {
        binder = new AnnotateDataBinder(historyWin);
        binder.loadAll();
    }

    /**
     * Builds one row per history entry, grouped by record kind, then reorders them by update date.
     * Rows are built fresh on every call, so each read queries the DAOs again.
     */
    public List<CreateData> getAllCreates()
    {
        List<CreateData> ret = new ArrayList<>();
        CreateData cr;
        // The general part and the address both take their department text from the selected
        // crime, not from their own beans.
        cr = new CreateData("Общая часть происшествия", crimeModel.getSelectedCrime());
        cr.setDepText(crimeModel.getSelectedCrime().getDepartmentText());
        ret.add(cr);

        cr = new CreateData("Адрес", crimeModel.getSelectedCrime().getAddress());
        cr.setDepText(crimeModel.getSelectedCrime().getDepartmentText());
        ret.add(cr);

        for(OmpJournal omp : crimesDAO.getOMPjournal(crimeModel.getSelectedCrime())) {
            cr = new CreateData("Осмотр места происшествия № " + omp.getNumber(), omp);
            cr.setDepText(omp.getDepartmentText());
            ret.add(cr);
        }

        for(Evidence ev : crimeModel.getEvidences()) {
            if(ev.getOmp() == null) cr = new CreateData("Предмет '"+ev.getTitle()+"'", ev);
            else cr = new CreateData("Изъятие '"+ev.getTitle()+"'", ev);
            // Department here comes from the user the row reports, not from the evidence bean,
            // unlike most other sections.
            cr.setDepText(cr.getUser().getDepartmentText());
            ret.add(cr);
        }
        for(Evidence ev : crimeModel.getDocuments()) {
            if(ev.getOmp() == null) cr = new CreateData("Документ '"+ev.getTitle()+"'", ev);
            else cr = new CreateData("Изъятый документ '"+ev.getTitle()+"'", ev);
            cr.setDepText(cr.getUser().getDepartmentText());
            ret.add(cr);
        }

        for(AnotherCD_ORM sd : crimeModel.getAnotherCD()) {
            cr = new CreateData("Следственное действие № " + sd.getRegNum(), sd);
            cr.setDepText(sd.getDepartmentText());
            ret.add(cr);
        }
        for(AnotherCD_ORM sd : crimeModel.getAnotherORM()) {
            cr = new CreateData("Организационно-розыскное мероприятие № " + sd.getRegNum(), sd);
            cr.setDepText(sd.getDepartmentText());
            ret.add(cr);
        }
        for(AdisORM ao : crimeAccountDAO.getAdisORM(crimeModel.getSelectedCrime())) {
            cr = new CreateData("АДИС-ОРМ № " + ao.getNumber(), ao);
            cr.setDepText(ao.getDepartmentText());
            ret.add(cr);
        }
        for(Expertz ex : crimeModel.getExps()) {
            // Type code "01" and "02" get their own labels; any other code, including null, falls
            // into the last branch.
            if( "01".equals(ex.getTypeCode()) ) {
                cr = new CreateData("Экспертиза № " + ex.getNumber(), ex);
            } else if( "02".equals(ex.getTypeCode()) ) {
                cr = new CreateData("Исследование № " + ex.getNumber(), ex);
            } else {
                cr = new CreateData("Проверка № " + ex.getNumber(), ex);
            }
            cr.setDepText(ex.getDepartmentText());
            ret.add(cr);
        }
        for(InfoCard ik : crimeModel.getIk()) {
            // A card can yield up to two rows, one for each department code and registration
            // number pair that is fully present. Both pairs are resolved against the same
            // Regions-EKC dictionary.
            if(ik.getEkcDepartmentCode() != null && ik.getEkcRegNum() != null ) {
                cr = new CreateData("Информационная карта № " + ik.getEkcRegNum(), ik);
                DictUnit du = DictionariesDAO.getValue("Regions-EKC", ik.getEkcDepartmentCode());
                cr.setDepText(du.getValue());
                ret.add(cr);
            }
            if(ik.getEkpDepartmentCode() != null && ik.getEkpRegNum() != null ) {
                cr = new CreateData("Информационная карта № " + ik.getEkpRegNum(), ik);
                DictUnit du = DictionariesDAO.getValue("Regions-EKC", ik.getEkpDepartmentCode());
                cr.setDepText(du.getValue());
                ret.add(cr);
            }
        }
        for(SubjectPortret sp : crimeModel.getSp()) {
            // The number07 pair takes its department from the dictionary entry for the fixed code
            // "07". The plain pair uses the portrait's own department text, so a portrait can
            // appear twice.
            if(sp.getDate07() != null && sp.getNumber07() != null ) {
                cr = new CreateData("Субъективный портрет № " + sp.getNumber07(), sp);
                DictUnit du = DictionariesDAO.getValue("Regions-EKC", "07");
                cr.setDepText(du.getValue());
                ret.add(cr);
            }
            if(sp.getDate() != null && sp.getNumber() != null ) {
                cr = new CreateData("Субъективный портрет № " + sp.getNumber(), sp);
                cr.setDepText(sp.getDepartmentText());
                ret.add(cr);
            }
        }

        for(Revelation rev : crimeModel.getRevelations()) {
            // Starts with the generic label and refines it by the first info card's type code.
            // Codes outside "01" to "04" keep the generic label.
            cr = new CreateData("Раскрытие", rev);
            if( "01".equals(rev.getInfoCard1().getTypeCode()) ) {
                cr.setName("Раскрытие. Дактилоскопия.");
            } else if( "02".equals(rev.getInfoCard1().getTypeCode()) ) {
                cr.setName("Раскрытие. Обувь.");

            } else if( "03".equals(rev.getInfoCard1().getTypeCode()) ) {
                cr.setName("Раскрытие. Орудия взлома.");

            } else if( "04".equals(rev.getInfoCard1().getTypeCode()) ) {
                cr.setName("Раскрытие. Протекторы шин.");

            }
            cr.setDepText(rev.getDepartText());
            ret.add(cr);
        }
        for(RevelationCP rcp : crimeModel.getRevelCPs()) {
            cr = new CreateData("Раскрытие. Портреты.", rcp);
            cr.setDepText(rcp.getDepartText());
            ret.add(cr);
        }

        for(Revelation rev : crimeModel.getUnions()) {
            // Same labelling scheme as revelations, applied to unions.
            cr = new CreateData("Объединение", rev);
            if( "01".equals(rev.getInfoCard1().getTypeCode()) ) {
                cr.setName("Объединение. Дактилоскопия.");
            } else if( "02".equals(rev.getInfoCard1().getTypeCode()) ) {
                cr.setName("Объединение. Обувь.");

            } else if( "03".equals(rev.getInfoCard1().getTypeCode()) ) {
                cr.setName("Объединение. Орудия взлома.");

            } else if( "04".equals(rev.getInfoCard1().getTypeCode()) ) {
                cr.setName("Объединение. Протекторы шин.");

            }
            cr.setDepText(rev.getDepartText());
            ret.add(cr);
        }
        for(RevelationCP rcp : crimeModel.getUnionCPs()) {
            cr = new CreateData("Объединение. Портреты.", rcp);
            cr.setDepText(rcp.getDepartText());
            ret.add(cr);
        }
        // bubble sort by update date, oldest first
        if(ret.size() > 1) do {
            // cr doubles as the swap flag: it is reset each pass, and the loop stops after a pass
            // that makes no swap.
            cr = null;
            for(int i=1; i<ret.size(); i++) {
                // Strict before means rows with equal dates never swap, so grouping order is kept
                // among ties. Every bean is assumed to carry an update date.
                if( ret.get(i).getBean().getUpdateDt().before( ret.get(i-1).getBean().getUpdateDt() ) ) {
                    cr = ret.get(i-1);
                    // Removing at i-1 shifts the later row into i-1, so inserting at i puts the
                    // older-dated row first. For example, [B, A] with A earlier: remove B gives
                    // [A], add at 1 gives [A, B].
                    ret.remove(i-1);
                    ret.add(i, cr);
                }
            }
        } while(cr != null);
        return ret;
    }

    /**
     * Handles a forwarded click; the row's record is read from the originating component's
     * "record" attribute.
     */
    public void onClick$changes(ForwardEvent ev)
    {
        AbstractBean rec = (AbstractBean) ev.getOrigin().getTarget().getAttribute("record");
        // Journal entries are audited through the underlying inspection's id rather than the
        // journal row's own id.
        if( rec instanceof OmpJournal) {
            Omp omp = ((OmpJournal) rec).getOmp();
            AuditViewController.view(historyWin, omp.getId());
        } else
            AuditViewController.view(historyWin, rec.getId());
    }
}
