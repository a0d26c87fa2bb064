/*
 * Backs a ZK window that shows diagnostic counts about person records, opens lists of the matching
 * records, and runs repair operations, all through TestsDAO. The count getters feed the window's
 * annotated data binding. afterCompose creates the binder and does the first load, and each repair
 * handler reloads it so every count is fetched again from the DAO. View handlers pass a DAO result
 * straight to PersViewController or DactViewController, which open child windows over
 * personTestWin. The duplicates repair also passes its int array result to RepDubPersController
 * for a summary window.
 */
package LANTANIX.controllers.tests;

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
@AppliedTo("personTestWin") 
public class PersonTestController {

    @Resource
    private Window personTestWin;
    
    @Resource
    private TestsDAO testsDAO;
    
    @Resource
    private SessionUser sessionUser;
    
    private static final String pageName = "Диагностика данных о личностях. ";
    private static final String fileName = "components/header.zul";
    private AnnotateDataBinder binder;

    public String getPageName() {
        // The title suffix depends on whether the current user has a department code: non-null
        // gives the current-operator wording, null gives the all-operators wording. getUser() must
        // not return null here.
        if(sessionUser.getUser().getDepartmentCode()!=null) return pageName+"Текущий оператор ввода данных.";
        return pageName+"Все операторы ввода данных.";
    }
    public String getFileName() {
        return fileName;
    }

    @AfterCompose
    public void afterCompose() {
        // The binder is created only after the window is composed; every fix handler calls
        // binder.loadAll and depends on this field already being set.
        binder = new AnnotateDataBinder(personTestWin); 
        binder.loadAll();
    }
    
    /**
     * None of the total getters caches its value, so each binder load queries the DAO again and a
     * reload after a fix shows current counts.
     */
    public String getLastStTotal() {
        return testsDAO.getLastStTotal();
    }
    public String getFirstStTotal() {
        return testsDAO.getFirstStTotal();
    }
    public String getMidStTotal() {
        return testsDAO.getMidStTotal();
    }
    public String getYearlostTotal() {
        return testsDAO.getYearlostTotal();
    }
    public String getPlacelostTotal() {
        return testsDAO.getPlacelostTotal();
    }
    public String getDactsTotal() {
        return testsDAO.getDactsTotal();
    }
    public String getDuplicatesTotal() {
        return testsDAO.getDuplicatesTotal();
    }
    public String getZombieTotal() {
        return testsDAO.getZombiePersonTotal();
    }
    //Просмотры
    public void onClick$lastStandart() {
        // View handlers change no data, so they open the detail window without reloading the
        // binder.
        PersViewController.view(personTestWin, testsDAO.getLastSt());
    }
    public void onClick$firstStandart() {
        PersViewController.view(personTestWin, testsDAO.getFirstSt());
    }
    public void onClick$midStandart() {
        PersViewController.view(personTestWin, testsDAO.getMidSt());
    }
    public void onClick$yearlost() {
        PersViewController.view(personTestWin, testsDAO.getYearlost());
    }
    public void onClick$placelost() {
        PersViewController.view(personTestWin, testsDAO.getPlacelost());
    }
    public void onClick$dacts() {
        // Dactyloscopy-style records use DactViewController, while every other category here opens
        // PersViewController.
        DactViewController.view(personTestWin, testsDAO.getDacts());
    }
    public void onClick$duplicates() {
        PersViewController.view(personTestWin, testsDAO.getDuplicates());
    }
    public void onClick$zombie() {
        PersViewController.view(personTestWin, testsDAO.getZombiePerson());
    }
    //Исправления
    public void onClick$fix01() {
        // The repair runs first and the reload follows, so the totals re-read by the binder
        // reflect the repaired data.
        testsDAO.fixLastSt();
        binder.loadAll();
    }
    public void onClick$fix02() {
        testsDAO.fixFirstSt();
        binder.loadAll();
    }
    public void onClick$fix03() {
        testsDAO.fixMidSt();
        binder.loadAll();
    }
    public void onClick$fix04() {
        testsDAO.fixYearlost();
        binder.loadAll();
    }
    public void onClick$fix97() {
        testsDAO.fixDacts();
        binder.loadAll();
    }
    public void onClick$fix98() {
        // The report window reads indexes 0 to 6 of this array, so fixDuplicates must return at
        // least seven counts. The report opens before the reload.
        int[] results = testsDAO.fixDuplicates();
        RepDubPersController.view(personTestWin, results);
        binder.loadAll();
    }
    public void onClick$fix99() {
        testsDAO.fixZombiePerson();
        binder.loadAll();
    }
}
