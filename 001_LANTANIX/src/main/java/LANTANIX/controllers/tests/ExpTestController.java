/*
 * Diagnostics page for expertise records, built the same way as the crime checks. Getters supply
 * count strings from `TestsDAO` to the binder. Each check handler opens `ExpViewController` with
 * the matching records. Each `onClick$fixNN` handler runs a DAO repair and then reloads all
 * bindings so the counts are queried again. The title adds a department name from the session
 * user, or "all departments" text when the code is null.
 */
package LANTANIX.controllers.tests;

import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.TestsDAO;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("expTestWin")
public class ExpTestController {
    @Resource
    private Window expTestWin;

    @Resource
    private TestsDAO testsDAO;

    @Resource
    private SessionUser sessionUser;

    private static final String pageName = "Диагностика экспертиз и исследований. ";
    private static final String fileName = "components/header.zul";

    /**
     * `getValue()` is called directly on the dictionary lookup result for a non-null department
     * code.
     */
    public String getPageName() {
        if (sessionUser.getUser().getDepartmentCode() == null)
            return pageName + "Все отделы.";
        else
            return pageName + DictionariesDAO.getValue("Regions-EKC", sessionUser.getUser().getDepartmentCode()).getValue();
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Built in `afterCompose`; the fix handlers need it, so they must not run before composition.
     */
    private AnnotateDataBinder binder;

    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(expTestWin);
        binder.loadAll();
    }

    /**
     * Totals come back as strings and are fetched again on every binder load.
     */
    public String getNumlostTotal() {
        return testsDAO.getNumlostTotal();
    }
    public String getBadStartTotal() {
        return testsDAO.getBadStartTotal();
    }
    public String getBeforeStartTotal() {
        return testsDAO.getBeforeStartTotal();
    }
    public String getBadEndTotal() {
        return testsDAO.getBadEndTotal();
    }
    public String getBeforeEndTotal() {
        return testsDAO.getBeforeEndTotal();
    }
    public String getBadResumeTotal() {
        return testsDAO.getBadResumeTotal();
    }
    public String getBeforeResumeTotal() {
        return testsDAO.getBeforeResumeTotal();
    }
    public String getBadRecipientTotal() {
        return testsDAO.getBadRecipientTotal();
    }

    /**
     * List handlers only open a popup; data and totals stay unchanged.
     */
    public void onClick$numlost() {
        ExpViewController.view(expTestWin, testsDAO.getNumlosts());
    }
    public void onClick$badStart() {
        ExpViewController.view(expTestWin, testsDAO.getBadStarts());
    }
    public void onClick$beforeStart() {
        ExpViewController.view(expTestWin, testsDAO.getBeforeStarts());
    }
    public void onClick$badEnd() {
        ExpViewController.view(expTestWin, testsDAO.getBadEnds());
    }
    public void onClick$beforeEnd() {
        ExpViewController.view(expTestWin, testsDAO.getBeforeEnds());
    }
    public void onClick$badResume() {
        ExpViewController.view(expTestWin, testsDAO.getBadResumes());
    }
    public void onClick$beforeResume() {
        ExpViewController.view(expTestWin, testsDAO.getBeforeResumes());
    }
    public void onClick$badRecipient() {
        ExpViewController.view(expTestWin, testsDAO.getBadRecipients());
    }

    /**
     * Numbering follows the order of the list handlers: fix01 is numlost through fix08 is
     * badRecipient. Each repair runs before `loadAll`, so the totals show its effect.
     */
    public void onClick$fix01() {
        testsDAO.fixNumlosts();
        binder.loadAll();
    }
    public void onClick$fix02() {
        testsDAO.fixBadStarts();
        binder.loadAll();
    }
    public void onClick$fix03() {
        testsDAO.fixBeforeStarts();
        binder.loadAll();
    }
    public void onClick$fix04() {
        testsDAO.fixBadEnds();
        binder.loadAll();
    }
    public void onClick$fix05() {
        testsDAO.fixBeforeEnds();
        binder.loadAll();
    }
    public void onClick$fix06() {
        testsDAO.fixBadResumes();
        binder.loadAll();
    }
    public void onClick$fix07() {
        testsDAO.fixBeforeResumes();
        binder.loadAll();
    }
    public void onClick$fix08() {
        testsDAO.fixBadRecipients();
        binder.loadAll();
    }


}
