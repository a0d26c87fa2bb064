/*
 * Diagnostics page that counts, lists and repairs problem crime records through `TestsDAO`. Each
 * `get...Total` getter supplies a count string to the binder. Each `onClick$` handler named after
 * a check opens `CrimesViewController` with the matching crimes. Each `onClick$fixNN` handler runs
 * a repair in the DAO and then reloads every binding, so all totals are queried again. The page
 * title depends on the session user's department code.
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
@AppliedTo("crimesTestWin")
public class CrimesTestController {
    @Resource
    private Window crimesTestWin;

    @Resource
    private TestsDAO testsDAO;

    @Resource
    private SessionUser sessionUser;

    private static final String pageName = "Диагностика общих частей преступлений. ";
    private static final String fileName = "components/header.zul";

    /**
     * A null department code gives "all departments" text. Otherwise the name comes from the
     * "Regions-EKC" dictionary, and `getValue()` is called straight on the result of that lookup.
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
     * Created in `afterCompose`; every fix handler calls `loadAll` on it, so no fix handler may
     * run before composition.
     */
    private AnnotateDataBinder binder;

    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(crimesTestWin);
        binder.loadAll();
    }

    /**
     * Each total is fetched from the DAO again whenever the binder loads; nothing is cached here.
     */
    public String getEmptyCrimeDateTotal() {
        return testsDAO.getEmptyCrimeDateTotal();
    }
    public String getBadCrimeDateTotal() {
        return testsDAO.getBadCrimeDateTotal();
    }
    public String getEmptyRegDateTotal() {
        return testsDAO.getEmptyRegDateTotal();
    }
    public String getBadRegDateTotal() {
        return testsDAO.getBadRegDateTotal();
    }
    public String getBeforeDateTotal() {
        return testsDAO.getBeforeDateTotal();
    }
    public String getZombieTotal() {
        return testsDAO.getZombieTotal();
    }
    public String getBadDepartTotal() {
        return testsDAO.getBadDepartTotal();
    }
    public String getBadCategTotal() {
        return testsDAO.getBadCategTotal();
    }
    public String getBadCrimeTotal() {
        return testsDAO.getBadCrimeTotal();
    }
    public String getBadCrimeSubTotal() {
        return testsDAO.getBadCrimeSubTotal();
    }
    public String getBadAddressTotal() {
        return testsDAO.getBadAddressTotal();
    }
    public String getBadAreasTotal() {
        return testsDAO.getBadAreasTotal();
    }

    /**
     * List handlers only open a popup over this window; they change no data and do not reload the
     * totals.
     */
    public void onClick$emptyCrimeDate() {
        CrimesViewController.view(crimesTestWin, testsDAO.getEmptyCrimeDates());
    }
    public void onClick$badCrimeDate() {
        CrimesViewController.view(crimesTestWin, testsDAO.getBadCrimeDates());
    }
    public void onClick$emptyRegDate() {
        CrimesViewController.view(crimesTestWin, testsDAO.getEmptyRegDates());
    }
    public void onClick$badRegDate() {
        CrimesViewController.view(crimesTestWin, testsDAO.getBadRegDates());
    }
    public void onClick$beforeDate() {
        CrimesViewController.view(crimesTestWin, testsDAO.getBeforeDates());
    }
    public void onClick$zombie() {
        CrimesViewController.view(crimesTestWin, testsDAO.getZombies());
    }
    public void onClick$badDepart() {
        CrimesViewController.view(crimesTestWin, testsDAO.getBadDepart());
    }
    public void onClick$badCategory() {
        CrimesViewController.view(crimesTestWin, testsDAO.getBadCategory());
    }
    public void onClick$badCrimeType() {
        CrimesViewController.view(crimesTestWin, testsDAO.getBadCrimeTypes());
    }
    public void onClick$badCrimeSub() {
        CrimesViewController.view(crimesTestWin, testsDAO.getBadCrimeSubs());
    }
    public void onClick$badAddress() {
        CrimesViewController.view(crimesTestWin, testsDAO.getBadAddress());
    }
    public void onClick$badAreas() {
        CrimesViewController.view(crimesTestWin, testsDAO.getBadAreas());
    }

    /**
     * The repair runs first and `loadAll` second, so the reloaded totals already reflect the
     * repair.
     */
    public void onClick$fix00() {
        testsDAO.fixEmptyCrimeDates();
        binder.loadAll();
    }
    public void onClick$fix01() {
        testsDAO.fixBadCrimeDates();
        binder.loadAll();
    }
    public void onClick$fix02() {
        testsDAO.fixEmptyRegDates();
        binder.loadAll();
    }
    public void onClick$fix03() {
        testsDAO.fixBadRegDates();
        binder.loadAll();
    }
    public void onClick$fix04() {
        testsDAO.fixBeforeDates();
        binder.loadAll();
    }
    public void onClick$fix05() {
        testsDAO.fixBadDepart();
        binder.loadAll();
    }
    public void onClick$fix06() {
        testsDAO.fixBadCategory();
        binder.loadAll();
    }
    public void onClick$fix07() {
        testsDAO.fixBadCrimeTypes();
        binder.loadAll();
    }
    public void onClick$fix08() {
        testsDAO.fixBadCrimeSubs();
        binder.loadAll();
    }
    /**
     * Handler numbers do not match the order of the list handlers: fix09 calls `fixBadRegions`,
     * and there is no fix handler for `badAddress` or `zombie` under their own names.
     */
    public void onClick$fix09() {
        testsDAO.fixBadRegions();
        binder.loadAll();
    }
    public void onClick$fix10() {
        testsDAO.fixBadAreas();
        binder.loadAll();
    }
    /**
     * Repairs zombie records; its number is 99, apart from the 00–10 sequence.
     */
    public void onClick$fix99() {
        testsDAO.fixZombies();
        binder.loadAll();
    }

}
