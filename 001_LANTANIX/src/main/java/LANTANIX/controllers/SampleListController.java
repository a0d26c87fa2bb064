/*
 * Shows one page of samples from the folder held in crimeModel and lets the user sort, page, add,
 * edit and soft-delete them. Paging runs through a lazily built Sizer that counts the folder's
 * samples once. getAll fetches one page with the Sizer's offset and the current sortType. Each
 * action that changes the page, the sort or the data calls CommonModel.loadAll, so the bound
 * components read getAll and the paging getters again. After a delete or a save the Sizer is
 * dropped, so the next getter recounts the total.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.AddSampleController;
import LANTANIX.controllers.forms.EditSampleController;
import LANTANIX.core.Sample;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.zk.AbstractSizer;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("sampleListWin")
public class SampleListController {
    @Resource
    private Window sampleListWin;
    @Resource
    private CrimeAccountDAO crimeAccountDAO;
    @Resource
    private CrimeModel crimeModel;
    @Resource
    private PersonModel personModel;
    @Resource
    private PersonDAO personDAO;

    private static final String pageName = "Состав пачки / проверки";
    private static final String fileName = "components/header.zul";
    /**
     * The Sizer receives this page size, but getAll passes only the Sizer's offset on to the DAO.
     */
    private static final Long pageSize = 20L;

    private AnnotateDataBinder binder;
    /**
     * Holds the Sample picked in onClick$del until the yes/no dialog answers, and onYesNo_Ok then
     * uses it.
     */
    private Sample delSample;

    /**
     * Its constructor counts the folder's samples through the outer controller's DAO and model. A
     * Sizer therefore reflects the total only as it stood when the Sizer was built.
     */
    private class Sizer extends AbstractSizer {
        private Long total;

        Sizer(Long pageSize) {
            setPageSize(pageSize);
            total = crimeAccountDAO.getSamplesTotal(crimeModel.getSampleFolder());
            countSize(total);
        }
        public Long getTotal() {
            return total;
        }
    }
    /**
     * Null means nothing has been counted yet. getSizer builds a Sizer on demand, and setting this
     * back to null forces a fresh count.
     */
    private Sizer sizer = null;
    /**
     * Starts at 0, a code no column button sets. Each column sets an odd code on the first click
     * and the next even code on a repeat click, e.g. col1 goes 0 → 3 → 4 → 3.
     */
    private int sortType = 0;

    public static String getPageName() {
        return pageName;
    }

    public static String getFileName() {
        return fileName;
    }

    @AfterCompose
    public void afterCompose() {
        // loadAll returns the binder, which is kept so later reloads reuse it.
        binder = CommonModel.loadAll(binder, sampleListWin);
        // This is the first call to getSizer, so the count happens here. An empty folder (total 0
        // or less) opens the add-sample form at once.
        if (getSizer().getTotal() <= 0)
            AddSampleController.view(sampleListWin);
    }

    private Sizer getSizer() {
        if (sizer == null) {
            sizer = new Sizer(pageSize);
        }
        return sizer;
    }

    public Long getCurrPage() {
        return getSizer().getCurrPage();
    }
    public void setCurrPage(Long val) {
        getSizer().setCurrPage(val);
        binder = CommonModel.loadAll(binder, sampleListWin);
    }

    public String getPageMax() {
        return getSizer().getPageMax()+"";
    }

    /**
     * True only from page 2 on, which lets the "first" and "previous" controls be shown.
     */
    public Boolean getNotBegin() {
        if (getSizer().getCurrPage()>1)
            return true;
        return false;
    }

    /**
     * True while the current page is below getPageMax, e.g. page 3 of 3 gives false.
     */
    public Boolean getNotEnd() {
        if (getSizer().getCurrPage()<getSizer().getPageMax())
            return true;
        return false;
    }

    public void onClick$beginPage() {
        getSizer().setCurrPage(1L);
        binder = CommonModel.loadAll(binder, sampleListWin);
    }

    public void onClick$decPage() {
        getSizer().decriment();
        binder = CommonModel.loadAll(binder, sampleListWin);
    }

    public void onClick$incPage() {
        getSizer().incriment();
        binder = CommonModel.loadAll(binder, sampleListWin);
    }

    public void onClick$endPage() {
        getSizer().setCurrPage(getSizer().getPageMax());
        binder = CommonModel.loadAll(binder, sampleListWin);
    }

    /**
     * Clicking the same column again flips the direction code. Clicking another column always
     * starts at that column's odd code.
     */
    public void onClick$col1() {
        sortType = sortType==3? 4 : 3;
        binder = CommonModel.loadAll(binder, sampleListWin);
    }

    public void onClick$col2() {
        sortType = sortType==5? 6 : 5;
        binder = CommonModel.loadAll(binder, sampleListWin);
    }

    public void onClick$col3() {
        sortType = sortType==7? 8 : 7;
        binder = CommonModel.loadAll(binder, sampleListWin);
    }

    public void onClick$col4() {
        sortType = sortType==9? 10 : 9;
        binder = CommonModel.loadAll(binder, sampleListWin);
    }

    public void onClick$col5() {
        sortType = sortType==11? 12 : 11;
        binder = CommonModel.loadAll(binder, sampleListWin);
    }

    /**
     * Each call queries the DAO again with the current offset and sortType. The binder calls it on
     * every loadAll.
     */
    public List<Sample> getAll() {
        return crimeAccountDAO.getSamples(crimeModel.getSampleFolder(), getSizer().getOffset(), sortType);
    }

    public void onClick$add() {
        AddSampleController.view(sampleListWin);
    }

    /**
     * The clicked row's Sample comes from the "obj" attribute of the event's original target. The
     * edit-button flag is set on personModel before the edit form opens.
     */
    public void onClick$edit(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        Sample card = (Sample) target.getAttribute("obj");
        personModel.setEditButtonNeed(true);
        EditSampleController.view(sampleListWin, card);
    }
    /**
     * Asks for confirmation first. If the target carries no "obj", nothing happens and delSample
     * is left null.
     */
    public void onClick$del(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        delSample = (Sample) target.getAttribute("obj");
        if (delSample!=null)
            YesNoController.view(sampleListWin, "Запрошено удаление образца !",
                    "Нет, оставить образец.","Да, удалить образец.");
    }
    /**
     * Soft delete: the sample is marked "Y" and saved through personDAO instead of being removed.
     * This expects onClick$del to have set delSample.
     */
    public void onYesNo_Ok() {
        delSample.setDeletedChar("Y");
        personDAO.save(delSample);
        // Dropping the Sizer makes the next count leave out the deleted sample.
        sizer = null;
        binder = CommonModel.loadAll(binder, sampleListWin);
    }

    /**
     * An onSave event on this window forces a recount and a reload, so a newly saved sample
     * appears in the list and in the total.
     */
    public void onSave() {
        sizer = null;
        binder = CommonModel.loadAll(binder, sampleListWin);
    }



}
