/*
 * Backs a diagnostics page for TED records. It shows three mismatch counts (year versus number,
 * year versus nominal, and met versus number), along with the rule entries for each, and it opens
 * document lists, runs repairs and lets the user add or remove rule entries. Counts and rule lists
 * are cached in fields: they are fetched on the first getter call and refreshed only when a
 * handler reassigns them, after which binder.loadAll redisplays them. Rule entries are AField
 * objects in table T_SYS_PERSON_TED, and each category uses its own fixed record id. Input boxes
 * are injected by component id and cleared after every add or delete.
 */
package LANTANIX.controllers.tests;

import LANTANIX.core.AField;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.TestsDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("tedDiagWin") 
public class TedDiagController {

    @Resource
    private Window tedDiagWin;
    
    @Resource
    private Textbox yvnNumber;
    @Resource
    private Textbox yvnYear;
    @Resource
    private Textbox yvnNom;
    @Resource
    private Textbox yvnYearNom;
    @Resource
    private Textbox mvnNumber;
    @Resource
    private Listbox mvnMet;
    
    @Resource
    private TestsDAO testsDAO;
    
    @Resource
    private AFieldDAO aFieldDAO;
    
    @Resource
    private SessionUser sessionUser;
    
    private static final String pageName = "Диагностика ТЭД. "; 
    private static final String fileName = "components/header.zul";
    private AnnotateDataBinder binder;

    /**
     * These flags only carry visibility state for the page through the binder; no handler here
     * changes them.
     */
    private Boolean showPart1 = false;
    private Boolean showPart2 = false;
    private Boolean showPart3 = false;
    
    /**
     * A null value means "not fetched yet". The getters fill these lazily, and the handlers
     * overwrite them after changing data.
     */
    private String total1 = null;
    private String total2 = null;
    private String total3 = null;

    private List<AField> list1 = null;
    private List<AField> list2 = null;
    private List<AField> list3 = null;
    
    public String getPageName() {
        if(sessionUser.getUser().getDepartmentCode()==null) return pageName+"Все отделы.";
        // The department code is looked up in the "Regions-EKC" dictionary, and its value is
        // appended to the title. The lookup must return a non-null unit.
        return pageName+""+DictionariesDAO.getValue("Regions-EKC", sessionUser.getUser().getDepartmentCode()).getValue();
    }
    public String getFileName() {
        return fileName;
    }
    
    public Boolean getShowPart1() {
        return showPart1;
    }
    public void setShowPart1(Boolean showPart1) {
        this.showPart1 = showPart1;
    }
    public Boolean getShowPart2() {
        return showPart2;
    }
    public void setShowPart2(Boolean showPart2) {
        this.showPart2 = showPart2;
    }
    public Boolean getShowPart3() {
        return showPart3;
    }
    public void setShowPart3(Boolean showPart3) {
        this.showPart3 = showPart3;
    }

   @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(tedDiagWin); 
        binder.loadAll();
    }
    
    public List<DictUnit> getResumes() {
        // A placeholder is placed at index 0, so listbox index 0 means "nothing chosen". addMvN
        // relies on the listbox listing these same items in this order: for example, selected
        // index 2 maps to the second dictionary entry.
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- не определено --");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("ResumeTED"));
        return ret;
    }
    
    public String getYearModVsNumber() {
        // After the first read, the cached count is returned unchanged until a handler assigns
        // total1 again.
        if(total1==null) total1 = testsDAO.getYearModVsNumber();
        return total1;
    }
    public String getYearModVsNominal() {
        if(total2==null) total2 = testsDAO.getYearModVsNominal();
        return total2;
    }
    public String getMetVsNumber() {
        if(total3==null) total3 = testsDAO.getMetVsNumber();
        return total3;
    }
    public Boolean getYearModVsNumberNotEmpty() {
        // The check compares against the text "0", so any other value, including null, counts as
        // non-empty.
        return !"0".equals(getYearModVsNumber());
    }
    public Boolean getMetVsNumberNotEmpty() {
        return !"0".equals(getMetVsNumber());
    }
    public List<AField> getAllYvN() {
        // The rule lists are cached in the same way; the add and delete handlers reassign them
        // after saving.
        if(list1==null) list1 = testsDAO.getAllYvN();
        return list1;
    }
    public List<AField> getAllYvNom() {
        if(list2==null) list2 = testsDAO.getAllYvNom();
        return list2;
    }
    public List<AField> getAllMvN() {
        if(list3==null) list3 = testsDAO.getAllMvN();
        return list3;
    }
    
    public void onClick$yearVsNumber() {
        // Documents for the view are fetched fresh on each click and are not cached.
        TedViewController.view(tedDiagWin, testsDAO.getYvNdocs());
    }
    public void onClick$yearVsNominal() {
        TedViewController.view(tedDiagWin, testsDAO.getYvNoms());
    }
    public void onClick$metVsNumber() {
        TedViewController.view(tedDiagWin, testsDAO.getMvNdocs());
    }
    public void onClick$fix01() {
        // The repair receives freshly fetched documents together with the cached
        // year-versus-number rule list, and the count is then re-read.
        testsDAO.fixYvNdocs(testsDAO.getYvNdocs(), list1);
        total1 = testsDAO.getYearModVsNumber();
        binder.loadAll();
    }
    public void onClick$fix03() {
        testsDAO.fixMvNdocs(testsDAO.getMvNdocs(), list3);
        total3 = testsDAO.getMetVsNumber();
        binder.loadAll();
    }
    
    public void onClick$addYvN() {
        // The add only happens when both trimmed inputs are non-empty; otherwise the click does
        // nothing.
        if(yvnYear.getText().trim().length()>0 && yvnNumber.getText().trim().length()>0) {
            AField a = new AField();
            a.setTable("T_SYS_PERSON_TED");
            // Each add handler uses its own fixed record id: "777" here, "999" in addYvNom and
            // "555" in addMvN.
            a.setRecordId("777");
            // The entry's name holds the trimmed number, and its value holds the trimmed year.
            a.setName(yvnNumber.getText().trim());
            a.setValue(yvnYear.getText().trim());
            aFieldDAO.save(a);
            yvnNumber.setText("");
            yvnYear.setText("");
            total1 = testsDAO.getYearModVsNumber();
            list1 = testsDAO.getAllYvN();
            binder.loadAll();
        }
    }
    public void onClick$delYvN(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        AField del = (AField) target.getAttribute("afield");
        // Removal is done by saving the entry with a null value; the entry object is not deleted
        // here.
        del.setValue(null);
        aFieldDAO.save(del);
        yvnNumber.setText("");
        yvnYear.setText("");
        // The count and the list are both re-read, so the page reflects the saved change after
        // loadAll.
        total1 = testsDAO.getYearModVsNumber();
        list1 = testsDAO.getAllYvN();
        binder.loadAll();
    }

    public void onClick$addYvNom() {
        if(yvnYearNom.getText().trim().length()>0 && yvnNom.getText().trim().length()>0) {
            AField a = new AField();
            a.setTable("T_SYS_PERSON_TED");
            a.setRecordId("999");
            a.setName(yvnNom.getText().trim());
            a.setValue(yvnYearNom.getText().trim());
            aFieldDAO.save(a);
            yvnNom.setText("");
            yvnYearNom.setText("");
            total2 = testsDAO.getYearModVsNominal();
            list2 = testsDAO.getAllYvNom();
            binder.loadAll();
        }
    }
    public void onClick$delYvNom(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        AField del = (AField) target.getAttribute("afield");
        del.setValue(null);
        aFieldDAO.save(del);
        yvnNom.setText("");
        yvnYearNom.setText("");
        total2 = testsDAO.getYearModVsNominal();
        list2 = testsDAO.getAllYvNom();
        binder.loadAll();
    }

    public void onClick$addMvN() {
        // An index greater than 0 skips the placeholder, and the number field must also be
        // non-empty.
        if(mvnMet.getSelectedIndex()>0 && mvnNumber.getText().trim().length()>0) {
            AField a = new AField();
            a.setTable("T_SYS_PERSON_TED");
            a.setRecordId("555");
            a.setName(mvnNumber.getText().trim());
            // The value stored is the unit code of the resume at the selected index, read from the
            // same list that getResumes builds.
            a.setValue(getResumes().get(mvnMet.getSelectedIndex()).getUnitCode());
            aFieldDAO.save(a);
            mvnNumber.setText("");
            // The selection is reset to the placeholder so that the next add needs a fresh choice.
            mvnMet.setSelectedIndex(0);
            total3 = testsDAO.getMetVsNumber();
            list3 = testsDAO.getAllMvN();
            binder.loadAll();
        }
    }
    public void onClick$delMvN(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        AField del = (AField) target.getAttribute("afield");
        del.setValue(null);
        aFieldDAO.save(del);
        mvnNumber.setText("");
        mvnMet.setSelectedIndex(0);
        total3 = testsDAO.getMetVsNumber();
        list3 = testsDAO.getAllMvN();
        binder.loadAll();
    }
}
