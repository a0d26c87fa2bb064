/*
 * Shows a read-only summary for the crime selected in the shared CrimeModel: people identified by
 * fingerprints, by traces or by portrait, and the cards and portraits that link it to other
 * crimes. Each list getter walks the model's revelations or unions, filters them by card type, and
 * removes duplicates with List.contains, so entries keep their first-seen order. OK runs
 * reportRTF_DAO.showCrimeLinks and closes the window; cancel only closes it.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.InfoCard;
import LANTANIX.core.Person;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.ReportRTF_DAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Контроллер для отображения общей информации по объединению.
 */
@Scope("idspace")
@Controller
@AppliedTo(value="crimeInfoWin")
public class CrimeInfoController {

    @Resource
    private Window crimeInfoWin;
    @Resource
    private CrimeModel crimeModel;
    @Resource
    private ReportRTF_DAO reportRTF_DAO;

    private AnnotateDataBinder binder;

    List<InfoCard> cards;

    @AfterCompose
    public void afterCompose() {

        binder = new AnnotateDataBinder(crimeInfoWin);
        binder.loadAll();
    }

    /**
     * Counts only revelations whose first card has type "01", and takes the person from the first
     * dactocard. People whose isCorpse is not "N" are left out, and each person appears once, by
     * equals.
     */
    public List<Person> getDactRevs() {
        List<Person> ret = new ArrayList<>();
        for (Revelation r: crimeModel.getRevelations()) {
            InfoCard ik = r.getInfoCard1();
            if ("01".equals(ik.getTypeCode())) {
                Person p = r.getDactocard1().getPerson();
                if ("N".equals(p.getIsCorpse()) && !ret.contains(p)) {
                    ret.add(p);
                }
            }
        }
        return ret;
    }

    /**
     * Each union links two cards. When the first card belongs to the selected crime the second is
     * taken, so the list holds the card from the other side of the link. Example: a union of card
     * A (selected crime) and card B yields B.
     */
    public List<InfoCard> getDactUnis() {
        List<InfoCard> ret = new ArrayList<>();
        for (Revelation r: crimeModel.getUnions()) {
            InfoCard ik = r.getInfoCard1();
            if ("01".equals(ik.getTypeCode())) {
                if (crimeModel.getSelectedCrime().equals(ik.getExpertz().getCrime())) {
                    ik = r.getInfoCard2();
                }
                if (!ret.contains(ik)) {
                    ret.add(ik);
                }
            }
        }
        return ret;
    }

    /**
     * Same filtering as getDactRevs, but over portrait revelations and without a type check; the
     * person comes from the first photo.
     */
    public List<Person> getPortRevs() {
        List<Person> ret = new ArrayList<>();
        for (RevelationCP r: crimeModel.getRevelCPs()) {
            Person p = r.getPhoto1().getPerson();
            if ("N".equals(p.getIsCorpse()) && !ret.contains(p)) {
                ret.add(p);
            }
        }
        return ret;
    }

    /**
     * Picks the portrait that does not belong to the selected crime, as getDactUnis does with
     * cards.
     */
    public List<SubjectPortret> getPortUnis() {
        List<SubjectPortret> ret = new ArrayList<>();
        for (RevelationCP r: crimeModel.getUnionCPs()) {
            SubjectPortret sp = r.getCp1();
            if (crimeModel.getSelectedCrime().equals(sp.getCrime())) {
                sp = r.getCp2();
            }
            if (!ret.contains(sp)) {
                ret.add(sp);
            }
        }
        return ret;
    }

    /**
     * Card types "02", "03" and "04" are grouped here, and the person comes from the sample
     * instead of a dactocard.
     */
    public List<Person> getTracRevs() {
        List<Person> ret = new ArrayList<>();
        for (Revelation r: crimeModel.getRevelations()) {
            InfoCard ik = r.getInfoCard1();
            if ("02".equals(ik.getTypeCode()) || "03".equals(ik.getTypeCode()) || "04".equals(ik.getTypeCode())) {
                Person p = r.getSample().getPerson();
                if ("N".equals(p.getIsCorpse()) && !ret.contains(p)) {
                    ret.add(p);
                }
            }
        }
        return ret;
    }
    
    /**
     * Like getDactUnis, but for card types "02", "03" and "04".
     */
    public List<InfoCard> getTracUnis() {
        List<InfoCard> ret = new ArrayList<>();
        for (Revelation r: crimeModel.getUnions()) {
            InfoCard ik = r.getInfoCard1();
            if ("02".equals(ik.getTypeCode()) || "03".equals(ik.getTypeCode()) || "04".equals(ik.getTypeCode())) {
                if (crimeModel.getSelectedCrime().equals(ik.getExpertz().getCrime())) {
                    ik = r.getInfoCard2();
                }
                if (!ret.contains(ik)) {
                    ret.add(ik);
                }
            }
        }
        return ret;
    }

    public void onClick$cancel() {
        crimeInfoWin.detach();
    }

    /**
     * Runs the crime-links report before closing the window.
     */
    public void onClick$ok() {
        reportRTF_DAO.showCrimeLinks();
        crimeInfoWin.detach();
    }

    /**
     * Takes no arguments; everything comes from the injected CrimeModel.
     */
    public static void view(Window parent) {
        Window d = (Window) Executions.createComponents("forms/crimeInfo.zul", parent, null);
        d.doHighlighted();
    }

}
