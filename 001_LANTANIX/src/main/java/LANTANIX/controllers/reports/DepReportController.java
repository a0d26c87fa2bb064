/*
 * Builds a department work report as a downloadable Excel workbook in a ZK window. When the user
 * confirms, onClick$ok loads the period's examinations, studies, scene inspections, procedural and
 * operative actions and revelation links through the DAOs, and gathers the distinct crimes behind
 * them. sendReport then fills a fresh copy of a bundled .xls template. The prepare* methods filter
 * records by crime code and sum their tallies; the getStatus* methods turn each record into 0/1
 * flags, cached per record in maps. The publish* methods write the summed counts into fixed rows
 * and cells of the template sheets. The caches and lists are fields that are refilled on every
 * confirm.
 */
package LANTANIX.controllers.reports;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.components.InfoController;
import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ExpertzLink;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Omp;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.SubjectPortret;
import LANTANIX.core.User;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExpertzDAO;
import LANTANIX.dao.UserDAO;
import LANTANIX.dao.UserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zhtml.Filedownload;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope(value = "idspace")
@Controller
@AppliedTo(value = "depReportWin")
public class DepReportController {
    /**
     * The report window: root of data binding, the window handed to DepartOnlyController.view, and
     * the parent for the popup that lists unplaced areas.
     */
    @Resource
    private Window depReportWin;

    /**
     * Holds the report year as text. onCreate presets it to the current year. Its value goes
     * unchanged into every DAO query, while the header cell on sh11 gets it without its first two
     * characters.
     */
    @Resource
    private Textbox yearTextBox;

    @Resource
    private CrimesDAO crimesDAO;

    @Resource
    private ExpertzDAO expertzDAO;

    @Resource
    private UserDAO userDAO;

    @Resource
    private UserModel userModel;

    /**
     * Base window title; getPageName appends the selected department's name to it.
     */
    private static final String pageName = "Отчет подразделения.";

    /**
     * Path of the header page, exposed through getFileName.
     */
    private static final String fileName = "components/header.zul";

    /**
     * Created by CommonModel.loadAll in onDepartment and reused by onClick$ok to copy form values
     * into this controller, so it stays null until a department event has arrived.
     */
    private AnnotateDataBinder binder;

    /**
     * Header window received in onHeaderDefined; title updates are sent only once it is known.
     */
    private Window header;

    /**
     * Code of the chosen department. It keys every DAO query, the dictionary lookup for the title,
     * the flint switch and the staff list.
     */
    private String departmentCode;

    /**
     * Selected label from DictionariesDAO.defPeriods; the text before its first space is taken as
     * the month count.
     */
    private String period;

    /**
     * Month count padded to two digits, e.g. a label starting with "3 " gives "03". onClick$ok
     * sets it, and the queries there and in publishCrimeAccount read it.
     */
    private String nMonths;

    /**
     * Extra switch passed to the revelation, corpse and getDactIKs queries. onDepartment
     * recomputes it from the department code, and it also has a setter.
     */
    private Boolean flint = false;

    /**
     * Tally for one examination, study or scene inspection, or for the sum of many. getStatus sets
     * each relevant counter of a single record to 1 and add sums records, so every field of a
     * summed line counts records, not items inside them.
     */
    class StatusLine {
        /**
         * expertz marks records of type "01" and issleds records of type "02". omp marks scene
         * inspections, special and traditional mark the genus group, and the rest mark single
         * genera or sub kinds.
         */
        long expertz = 0, issleds = 0,

                // by genus
        special = 0, traditional = 0,

                autotech = 0, autonumber = 0, autoparts = 0,
                balistic = 0, bullets = 0, unbullet = 0, weapon = 0, anotherBal = 0,
                bio = 0, botan = 0, finance = 0, video = 0, explosive = 0, afterFire = 0, traceExplos = 0, gemmo = 0,
                dactil = 0, computer = 0, fire = 0, portret = 0, ground = 0,
                handwrite = 0, ted = 0, trasolog = 0, shoes = 0,

                damage = 0, statDamage = 0, dinamDamage = 0, anothDamage = 0, material = 0, protector = 0, anotherTrack = 0,
                fonoskop = 0, photo = 0, emvi = 0, narcota = 0, phisical = 0, anotherEMVI = 0, food = 0, spirt = 0,
                knife = 0,
                omp = 0, unevidence = 0, withevids = 0, anotherEvid = 0;

        /**
         * Adds every counter of s to this line, field by field. A new counter has to be added here
         * and in the publish method that prints it, or it stays zero in the sheet.
         */
        void add(StatusLine s) {
            expertz += s.expertz;
            issleds += s.issleds;

            special += s.special;
            traditional += s.traditional;

            autotech += s.autotech;
            autonumber += s.autonumber;
            autoparts += s.autoparts;
            balistic += s.balistic;
            bullets += s.bullets;
            unbullet += s.unbullet;
            weapon += s.weapon;
            anotherBal += s.anotherBal;
            bio += s.bio;
            botan += s.botan;
            finance += s.finance;
            video += s.video;
            explosive += s.explosive;
            afterFire += s.afterFire;
            traceExplos += s.traceExplos;
            gemmo += s.gemmo;
            dactil += s.dactil;
            computer += s.computer;
            fire += s.fire;
            portret += s.portret;
            ground += s.ground;
            handwrite += s.handwrite;
            ted += s.ted;
            trasolog += s.trasolog;
            shoes += s.shoes;
            damage += s.damage;
            statDamage += s.statDamage;
            dinamDamage += s.dinamDamage;
            anothDamage += s.anothDamage;
            material += s.material;
            protector += s.protector;
            anotherTrack += s.anotherTrack;

            fonoskop += s.fonoskop;
            photo += s.photo;
            emvi += s.emvi;
            narcota += s.narcota;
            phisical += s.phisical;
            anotherEMVI += s.anotherEMVI;
            food += s.food;
            spirt += s.spirt;
            knife += s.knife;


            omp += s.omp;
            unevidence += s.unevidence;
            withevids += s.withevids;
            anotherEvid += s.anotherEvid;
        }
    }

    /**
     * Tally for procedural actions (type "S") and operative actions (type "O"), built like
     * StatusLine: one record gives 0/1 flags and add sums them.
     */
    class StatusSDORM {
        long sd, sample, search, test, place, svidet, exprm, sud, an_sd,
                orm, ormSampl, video, write, orientir, help, an_orm;

        /**
         * Sets all sixteen counters to zero in one chained assignment.
         */
        StatusSDORM() {
            sd = sample = search = test = place = svidet = exprm = sud = an_sd =
                    orm = ormSampl = video = write = orientir = help = an_orm =
                            0;
        }

        /**
         * Field-wise sum used by prepareDataSDORM to total the per-record flags of a code group.
         */
        void add(StatusSDORM s) {
            this.sd += s.sd;
            sample += s.sample;
            search += s.search;
            test += s.test;
            place += s.place;
            svidet += s.svidet;
            exprm += s.exprm;
            sud += s.sud;
            an_sd += s.an_sd;
            orm += s.orm;
            ormSampl += s.ormSampl;
            video += s.video;
            write += s.write;
            orientir += s.orientir;
            help += s.help;
            an_orm += s.an_orm;
        }
    }

    /**
     * Revelation counters by card type. The *_rev fields count cards found in "R" or "S" links and
     * the *_un fields count cards found in "U" links; cp_rev and cp_un do the same for subject
     * portraits.
     */
    class StatusRevel {
        long dact_rev=0;
        long shoes_rev=0;
        long tools_rev=0;
        long prot_rev=0;
        long balist_rev=0;
        long cp_rev=0;

        long dact_un=0;
        long shoes_un=0;
        long tools_un=0;
        long prot_un=0;
        long balist_un=0;
        long cp_un=0;

        /**
         * Field-wise sum used by prepareDataRevel.
         */
        void add(StatusRevel s) {

            dact_rev +=s.dact_rev;
            shoes_rev +=s.shoes_rev;
            tools_rev +=s.tools_rev;
            prot_rev +=s.prot_rev;
            balist_rev +=s.balist_rev;
            cp_rev +=s.cp_rev;

            dact_un +=s.dact_un;
            shoes_un +=s.shoes_un;
            tools_un +=s.tools_un;
            prot_un +=s.prot_un;
            balist_un +=s.balist_un;
            cp_un +=s.cp_un;
        }
    }

    /**
     * Counts for one genus group by kind of initiator: fields ending in _e count records of type
     * "01" and fields ending in _i count records of type "02". getInitorStatus fills them and
     * publishLine prints them.
     */
    class InitorStatus {
        long
            fsb_e = 0, fsb_i = 0,
            procur_e = 0, procur_i = 0,
            v_procur_e = 0, v_procur_i = 0,
            tam_e = 0, tam_i = 0,
            sud_e = 0, sud_i = 0,
            narc_e = 0, narc_i = 0,
            minust_e = 0, minust_i = 0,
            ufmc_e = 0, ufmc_i = 0,
            mchs_e = 0, mchs_i = 0,
            another_e = 0, another_i = 0;
        /**
         * Counts of type "01" records by the alternate code of their AdvInitiators dictionary
         * entry. publishLine removes each key as it prints it, so keys left afterwards are
         * reported as unplaced.
         */
        Map<String, Long> areas = new HashMap<String, Long>();
    }

    /**
     * Per-record caches of computed flags, keyed by record equality, so a record reached from many
     * prepare calls is classified once per run. onClick$ok clears all five before reloading. The
     * summed lines only read the cached objects and never change them.
     */
    private Map<Omp, StatusLine> evidencesMap = new HashMap<Omp, StatusLine>();
    private Map<Expertz, StatusLine> expertzMap = new HashMap<Expertz, StatusLine>();
    private Map<AnotherCD_ORM, StatusSDORM> sdormMap = new HashMap<AnotherCD_ORM, StatusSDORM>();
    /**
     * Shared by getStatusR and getStatusU for cards, so whichever runs first for a card stores its
     * flags. Both derive the rev and un flags from list membership, which gives the same result
     * either way.
     */
    private Map<InfoCard, StatusRevel> revelMap = new HashMap<InfoCard, StatusRevel>();
    /**
     * Shared by both portrait classifiers in the same way as revelMap is for cards.
     */
    private Map<SubjectPortret, StatusRevel> revCpMap = new HashMap<SubjectPortret, StatusRevel>();

    /**
     * Records loaded by onClick$ok for the department, year text and month count. The prepare
     * methods read these fields directly; only the crime list is passed in as a parameter.
     */
    private List<Omp> ompList;
    private List<Expertz> expList;
    private List<AnotherCD_ORM> sdList;
    private List<AnotherCD_ORM> ormList;
    private List<Crime> crimesList;

    /**
     * Revelation links as returned by the DAO, for cards and for portraits; onClick$ok splits them
     * into the four distinct-member lists below.
     */
    private List<Revelation> revList;
    private List<RevelationCP> cpList;
    /**
     * Distinct first cards of links typed "R" or "S".
     */
    private List<InfoCard> revCardList;
    /**
     * Distinct cards from both sides of links typed "U"; a card can be in this list and in
     * revCardList at the same time.
     */
    private List<InfoCard> uniCardList;
    private List<SubjectPortret> revCpList;
    private List<SubjectPortret> uniCpList;

    /**
     * Template sheets, resolved by position in sendReport. Every row and cell index in the publish
     * methods depends on the template's layout.
     */
    private Sheet sh11;
    private Sheet sh12;
    private Sheet sh21;
    private Sheet sh22;
    private Sheet sh31;
    private Sheet sh32;
    private Sheet shSDORM;
    private Sheet sh23;
    private Sheet sh24;
    private Sheet sh25;
    private Sheet sh41;
    private Sheet shCrew;

    /**
     * Returns only the base text while no department is set. Otherwise it returns the base text, a
     * space, the department's name from the Regions-EKC dictionary and a period.
     */
    public String getPageName() {
        if (departmentCode != null) {
            return new StringBuilder(pageName).append(' ').append(DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue()).append(".").toString();
        }
        return pageName;
    }

    public String getFileName() {
        return fileName;
    }

    public Boolean getFlint() {
        return flint;
    }

    public void setFlint(Boolean flint) {
        this.flint = flint;
    }

    /**
     * Keeps the header when the event carries a Window. Any other payload is ignored and leaves a
     * previously stored header in place.
     */
    public void onHeaderDefined(Event e) {
        if (e.getData() instanceof Window) {
            header = (Window) e.getData();
        }
    }

    /**
     * Runs when the window is created: it hands the window and user model to
     * DepartOnlyController.view, then presets the year and the period.
     */
    public void onCreate(CreateEvent e) {
        DepartOnlyController.view(depReportWin, userModel);
        yearTextBox.setValue(new StringBuilder().append(Calendar.getInstance().get(Calendar.YEAR)).toString());
        // defPeriods is indexed by Calendar.MONTH, which runs from 0 to 11, so the array needs at
        // least twelve entries. The first month of the year picks entry 0.
        period = DictionariesDAO.defPeriods[Calendar.getInstance().get(Calendar.MONTH)];
        // The header may not be known yet at creation; onDepartment sends the title again.
        if (header != null) {
            Events.sendEvent("onTitleChange", header, getPageName());
        }
    }

    /**
     * Clears the remembered department and group in the user model, then calls
     * DepartOnlyController.view again with the current code and the current user.
     */
    public void onDepartmentChange(Event e) {
        userModel.setLastDepartment(null);
        userModel.setLastGroup(null);
        DepartOnlyController.view(depReportWin, departmentCode, userModel.getCurrentUser());
    }

    /**
     * Takes the chosen department from a DictUnit payload. A null payload keeps the previous code
     * but still refreshes the title, flint and bindings.
     */
    public void onDepartment(Event e) {
        if (e.getData() != null) {
            DictUnit du = (DictUnit) e.getData();
            departmentCode = du.getUnitCode();
        }
        if (header != null) {
            Events.sendEvent("onTitleChange", header, getPageName());
        }

        // Recomputed on every department event, so a value set through the setter is replaced
        // here.
        flint = getFlintVisible();
        // Binds the window's components; onClick$ok later saves the form values through this
        // binder.
        binder = CommonModel.loadAll(binder, depReportWin);
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    /**
     * Labels offered for selection; the same array also supplies the defaults in onCreate and
     * onClick$ok.
     */
    public String[] getAllPeriod() {
        return DictionariesDAO.defPeriods;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * True only when the department code is exactly "07"; a null code gives false.
     */
    public Boolean getFlintVisible() {
        return "07".equals(departmentCode);
    }

    /**
     * Confirm handler: it saves form values into this controller, derives the month count, reloads
     * all records and derived lists, then calls sendReport. It needs the binder from onDepartment,
     * because saveAll on a null binder throws.
     */
    public void onClick$ok(Event e) {
        binder.saveAll();
        // With no period chosen, the first defPeriods label is used.
        if (period == null) {
            period = DictionariesDAO.defPeriods[0];
        }

        // The month count is the text before the first space. A label without a space makes
        // indexOf return -1, and substring then throws.
        int k = period.indexOf(" ");
        nMonths = period.substring(0, k);
        // Pads a one-digit count, e.g. "9" becomes "09"; counts of two or more digits are kept as
        // they are.
        if (nMonths.length() < 2) {
            nMonths = "0"+nMonths;
        }

        // Drops the flags cached by the previous run, since records loaded below may be equal to
        // old keys and would otherwise reuse stale flags.
        evidencesMap.clear();
        expertzMap.clear();
        sdormMap.clear();
        revelMap.clear();
        revCpMap.clear();
        // Every query receives the same department, year text and padded month count; getRevs also
        // receives flint.
        expList = expertzDAO.getExpertz(departmentCode, yearTextBox.getValue(), nMonths);
        ompList = crimesDAO.getOMP(departmentCode, yearTextBox.getValue(), nMonths);
        sdList = crimesDAO.getSD(departmentCode, yearTextBox.getValue(), nMonths);
        ormList = crimesDAO.getORM(departmentCode, yearTextBox.getValue(), nMonths);

        revList = crimesDAO.getRevs(departmentCode, yearTextBox.getValue(), nMonths, flint);
        cpList = crimesDAO.getRevCPs(departmentCode, yearTextBox.getValue(), nMonths);
        // New lists each run. The contains checks below keep each card or portrait once per list,
        // using equals.
        revCardList = new ArrayList<InfoCard>();
        uniCardList = new ArrayList<InfoCard>();
        revCpList = new ArrayList<SubjectPortret>();
        uniCpList = new ArrayList<SubjectPortret>();
        // Sorts card links by type, ignoring case. "R" and "S" add only their first card to
        // revCardList, "U" adds both cards to uniCardList, and any other type is skipped.
        for (Revelation r: revList) {
            if ("R".equalsIgnoreCase(r.getTypeCode()) || "S".equalsIgnoreCase(r.getTypeCode())) {
                if (!revCardList.contains(r.getInfoCard1())) {
                    revCardList.add(r.getInfoCard1());
                }
            } else if ("U".equalsIgnoreCase(r.getTypeCode())) {
                if (!uniCardList.contains(r.getInfoCard1())) {
                    uniCardList.add(r.getInfoCard1());
                }
                if (!uniCardList.contains(r.getInfoCard2())) {
                    uniCardList.add(r.getInfoCard2());
                }
            }
        }

        // Same split for portrait links, but only "R" and "U" are handled here; there is no "S"
        // case.
        for (RevelationCP r: cpList) {
            if ("R".equalsIgnoreCase(r.getTypeCode())) {
                if (!revCpList.contains(r.getCp1())) {
                    revCpList.add(r.getCp1());
                }
            } else if ("U".equalsIgnoreCase(r.getTypeCode())) {
                if (!uniCpList.contains(r.getCp1())) {
                    uniCpList.add(r.getCp1());
                }
                if (!uniCpList.contains(r.getCp2())) {
                    uniCpList.add(r.getCp2());
                }
            }
        }

        // Distinct crimes referenced by any loaded record, in first-seen order. Every prepare
        // method keeps a record only if its crime is in the list it is given, so a crime outside
        // this list never counts.
        crimesList = new ArrayList<Crime>();
        for (Expertz ex : expList) {
            if (!crimesList.contains(ex.getCrime())) {
                crimesList.add(ex.getCrime());
            }
        }
        for (Omp omp : ompList) {
            if (!crimesList.contains(omp.getCrime())) {
                crimesList.add(omp.getCrime());
            }
        }
        for (AnotherCD_ORM sd : sdList) {
            if (!crimesList.contains(sd.getCrime())) {
                crimesList.add(sd.getCrime());
            }
        }
        for (AnotherCD_ORM sd : ormList) {
            if (!crimesList.contains(sd.getCrime())) {
                crimesList.add(sd.getCrime());
            }
        }
        // Crimes of revelation cards are reached through each card's examination; null cards are
        // skipped here.
        for (Revelation r : revList) {
            if (r.getInfoCard1() != null) {
                Crime crime = r.getInfoCard1().getExpertz().getCrime();
                if (!crimesList.contains(crime)) {
                    crimesList.add(crime);
                }
            }
            if (r.getInfoCard2() != null) {
                Crime crime = r.getInfoCard2().getExpertz().getCrime();
                if (!crimesList.contains(crime)) {
                    crimesList.add(crime);
                }
            }
        }
        // Portraits marked deleted are skipped when collecting crimes, though they stay in
        // revCpList and uniCpList.
        for (RevelationCP r : cpList) {
            if (r.getCp1() != null && r.getCp1().isDeleted() == false) {
                Crime crime = r.getCp1().getCrime();
                if (!crimesList.contains(crime)) {
                    crimesList.add(crime);
                }
            }
            if (r.getCp2() != null && r.getCp2().isDeleted() == false) {
                Crime crime = r.getCp2().getCrime();
                if (!crimesList.contains(crime)) {
                    crimesList.add(crime);
                }
            }
        }
        // Builds the workbook from the fields just filled; sendReport takes no arguments, so the
        // loading above must come first.
        sendReport();
    }

    /**
     * Opens the template and fills the title area. It then writes one block of rows per crime
     * group, followed by the failure rows, crime account, initiator sheets and staff list, and
     * offers the file for download. Row numbers passed to the publish methods are zero-based POI
     * row indexes in the template.
     */
    private void sendReport() {

        // The template is read from the classpath on every run, so each report starts from a clean
        // copy and values from earlier runs never carry over.
        InputStream example = DepReportController.class.getResourceAsStream("/config/reports/070.xls");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = null;
        try {
            // HSSFWorkbook reads the whole stream into memory, so the copy can be edited and
            // written out without touching the template resource.
            Workbook dest = new HSSFWorkbook(example);

            // Sheets are fetched by position, so reordering sheets in the template shifts every
            // value written below. getSheetAt throws if the template has fewer than 27 sheets.
            sh11 = dest.getSheetAt(1);
            sh12 = dest.getSheetAt(2);
            sh21 = dest.getSheetAt(3);
            sh22 = dest.getSheetAt(4);
            sh31 = dest.getSheetAt(5);
            sh32 = dest.getSheetAt(6);
            shSDORM = dest.getSheetAt(7);
            sh23 = dest.getSheetAt(9);
            sh24 = dest.getSheetAt(10);
            sh25 = dest.getSheetAt(11);
            sh41 = dest.getSheetAt(13);
            shCrew = dest.getSheetAt(26);



            sh11.getRow(4).getCell(15).getCellType();

            // Header cells of sh11: the year without its first two characters, then the month
            // count and the department code.
            sh11.getRow(4).getCell(7).setCellValue(yearTextBox.getValue().substring(2));

            int k = period.indexOf(" ");
            // This local nMonths hides the field until the end of the method. It holds the
            // unpadded text before the first space, which goes into the header cell and into the
            // getCorpses query; publishCrimeAccount reads the padded field.
            String nMonths = period.substring(0, k);
            sh11.getRow(4).getCell(10).setCellValue(nMonths);
            sh11.getRow(4).getCell(15).setCellValue(departmentCode);
            // Passing null removes the sheet's protection so the title cell can be changed; the
            // sheet is protected again right after.
            sh11.protectSheet(null);
            // Department name for the title. The next line changes the first occurrence of one
            // word into the grammatical form the title phrase needs.
            String depText = DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue();

            depText = depText.replaceFirst("отдел", "отдела");
            // The title is set as a formula made of a single quoted text literal that combines the
            // department name, the period label and the full year text.
            sh11.getRow(0).getCell(0).setCellFormula(
                    new StringBuilder("\"Отчет о работе ").append(depText).append(" за ").append(period).append(" ").append(yearTextBox.getValue()).append(" г.\"")
                            .toString());
            // Protects sh11 again with a fixed password.
            sh11.protectSheet("12345");

            // Rows 17 to 20 of sh11 split crimes into four disjoint groups by code. Each group
            // first drops crimes that have a case number and category "1"; the total row 21 does
            // not apply that filter.
            List<Crime> tmpList = new ArrayList<Crime>();
            for (Crime c : crimesList) {
                // A crime passes if it has no case number, or its category is anything but "1".
                if (c.getNumDela() == null || c.getNumDela().length() <= 0 || !"1".equals(c.getKategory())) { //don't считаем глухари
                    if ("58".equals(c.getCrimeCode())) {
                        tmpList.add(c);
                    }
                }
            }
            // (true, true) counts scene inspections of every type. publishLine1 writes to sh11 row
            // 17 and sh12 row 15; the two sheets always differ by two rows.
            StatusLine s = prepareDataOMP(tmpList, true, true);
            publishLine1(17, 15, s);

            tmpList.clear();
            for (Crime c : crimesList) {
                if (c.getNumDela() == null || c.getNumDela().length() <= 0 || !"1".equals(c.getKategory())) { //don't считаем глухари
                    if ("56-02".equals(c.getCrimeSubCode())) {
                        tmpList.add(c);
                    }
                }
            }
            s = prepareDataOMP(tmpList, true, true);
            publishLine1(18, 16, s);

            // The corpse count goes straight into sh41 row 14, cell 22. longValue unboxes the
            // DAO's result.
            sh41.getRow(14).getCell(22).setCellValue(crimesDAO.getCorpses(departmentCode, yearTextBox.getValue(), nMonths, flint).longValue());

            tmpList.clear();
            for (Crime c : crimesList) {
                if (c.getNumDela() == null || c.getNumDela().length() <= 0 || !"1".equals(c.getKategory())) {
                    // Third group: crime codes "40" to "44" and "60".
                    if ("40".equals(c.getCrimeCode()) || "41".equals(c.getCrimeCode()) || "42".equals(c.getCrimeCode()) ||
                            "43".equals(c.getCrimeCode()) || "44".equals(c.getCrimeCode()) || "60".equals(c.getCrimeCode())) {
                        tmpList.add(c);
                    }
                }
            }
            s = prepareDataOMP(tmpList, true, true);
            publishLine1(19, 17, s);

            tmpList.clear();
            for (Crime c : crimesList) {
                if (c.getNumDela() == null || c.getNumDela().length() <= 0 || !"1".equals(c.getKategory())) {
                    // Remaining group: everything matched by none of the three groups above, so
                    // the four groups together cover every crime that passed the case-number
                    // filter.
                    if (!"58".equals(c.getCrimeCode()) && !"56-02".equals(c.getCrimeSubCode())
                            && !"40".equals(c.getCrimeCode()) && !"41".equals(c.getCrimeCode()) && !"42".equals(c.getCrimeCode())
                            && !"43".equals(c.getCrimeCode()) && !"44".equals(c.getCrimeCode()) && !"60".equals(c.getCrimeCode())) {
                        tmpList.add(c);
                    }
                }
            }
            s = prepareDataOMP(tmpList, true, true);
            publishLine1(20, 18, s);

            // Total row 21 of sh11 uses all collected crimes, but (false, true) counts only scene
            // inspections whose type is not "01".
            s = prepareDataOMP(crimesList, false, true);
            publishLine1(21, 19, s);



            // Examination totals (sh21 and sh22, row 14) and study totals (sh31 and sh32, row 14)
            // over all crimes, counting only records whose properties do not contain "01".
            s = prepareDataExp(crimesList, false, true);
            publishLine2(14, s);
            s = prepareDataIss(crimesList, false, true);
            publishLine3(14, s);

            // okList and veto drive isLegal for the grouped blocks below. Each block clears both
            // lists before adding its own codes, so no code leaks from one group into the next.
            List<String> okList = new ArrayList<String>();
            List<String> veto = new ArrayList<String>();

            // tsd gathers a group's scene inspections plus its examinations, and torm its studies.
            // publishLine4 adds them to the procedural and operative totals of the same group.
            long tsd;
            long torm;

            // Each block runs the same five steps for one code group: inspections to sh11 and
            // sh12, examinations to sh21 and sh22, studies to sh31 and sh32, actions to shSDORM,
            // and revelations to sh41. Each sheet has its own row index for the group.
            okList.add("01");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(25, 23, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(18, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(18, s);

            // For code "01", e.g. 3 inspections and 5 examinations give tsd 8. shSDORM row 21 cell
            // 19 then shows 8 plus the group's procedural actions.
            StatusSDORM so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(21, tsd, torm, so);

            StatusRevel sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(17, sr);


            okList.clear();
            veto.clear();
            okList.add("02");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(26, 24, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(19, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(19, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(22, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(18, sr);


            okList.clear();
            veto.clear();
            okList.add("03");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(27, 25, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(20, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(20, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(23, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(19, sr);


            okList.clear();
            veto.clear();
            okList.add("04");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(29, 27, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(22, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(22, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(25, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(21, sr);


            okList.clear();
            veto.clear();
            okList.add("05");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(30, 28, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(23, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(23, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(26, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(22, sr);

            okList.clear();
            veto.clear();
            okList.add("07-01");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(34, 32, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(27, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(27, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(30, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(26, sr);

            okList.clear();
            veto.clear();
            // Code "07" with veto "07-01" and "07-04": a crime coded "07" with sub code "07-01" is
            // rejected, while one with sub code "07-02" counts. The two vetoed sub codes have
            // their own blocks before and after this one.
            okList.add("07");
            veto.add("07-01");
            veto.add("07-04");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(35, 33, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(28, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(28, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(31, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(27, sr);

            okList.clear();
            veto.clear();
            okList.add("07-04");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(36, 34, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(29, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(29, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(32, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(28, sr);

            okList.clear();
            veto.clear();
            okList.add("08");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(37, 35, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(30, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(30, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(33, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(29, sr);

            okList.clear();
            veto.clear();
            okList.add("06");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(38, 36, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(31, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(31, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(34, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(30, sr);

            okList.clear();
            veto.clear();
            okList.add("10");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(40, 38, s);


            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(33, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(33, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(36, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(32, sr);

            okList.clear();
            veto.clear();
            // Sub-code blocks of "11" count only scene inspections and actions. torm is zeroed and
            // no examinations or studies are prepared, so tsd holds inspections alone.
            okList.add("11-03");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(41, 39, s);
            torm = 0;

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(37, tsd, torm, so);

            okList.clear();
            veto.clear();
            okList.add("11-01");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(42, 40, s);
            torm = 0;

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(38, tsd, torm, so);

            okList.clear();
            veto.clear();
            okList.add("11-04");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(43, 41, s);
            torm = 0;

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(39, tsd, torm, so);

            okList.clear();
            veto.clear();
            okList.add("11");
            veto.add("11-01");
            veto.add("11-03");
            veto.add("11-04");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(44, 42, s);

            // The veto is dropped here, so the examination, study, action and revelation rows
            // cover all of "11", including the sub codes above. tsd keeps the inspection count of
            // the vetoed row and adds the examinations of the whole code.
            okList.clear();
            veto.clear();
            okList.add("11");
            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(34, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(34, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(40, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(33, sr);

            okList.clear();
            veto.clear();
            okList.add("12");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(46, 44, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(36, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(36, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(42, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(35, sr);

            okList.clear();
            veto.clear();
            // Sub-code blocks of "13" follow the same pattern as those of "11": inspections and
            // actions only, with torm zeroed.
            okList.add("13-03");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(47, 45, s);
            torm = 0;

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(43, tsd, torm, so);

            okList.clear();
            veto.clear();
            okList.add("13-01");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(48, 46, s);
            torm = 0;

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(44, tsd, torm, so);

            okList.clear();
            veto.clear();
            okList.add("13-04");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(49, 47, s);
            torm = 0;

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(45, tsd, torm, so);

            okList.clear();
            veto.clear();
            // As with "11", the inspection row for "13" leaves out its three sub codes, while the
            // following rows reset the lists and cover all of "13".
            okList.add("13");
            veto.add("13-01");
            veto.add("13-03");
            veto.add("13-04");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(50, 48, s);

            okList.clear();
            veto.clear();
            okList.add("13");
            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(37, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(37, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(46, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(36, sr);

            okList.clear();
            veto.clear();
            okList.add("16");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(51, 49, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(38, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(38, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(47, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(37, sr);

            okList.clear();
            veto.clear();
            okList.add("09");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(52, 50, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(39, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(39, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(48, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(38, sr);

            okList.clear();
            veto.clear();
            // With several codes in okList, isLegal accepts a crime that matches any one of them,
            // so the block reports the codes as one combined line.
            okList.add("14");
            okList.add("15");
            okList.add("17");
            okList.add("18");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(53, 51, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(40, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(40, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(49, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(39, sr);


            okList.clear();
            veto.clear();
            okList.add("21");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(54, 52, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(41, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(41, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(50, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            // Revelation rows on sh41 do not follow the order of the other sheets: this "21" group
            // goes to row 45, while "32"/"33" go to row 43 and "35"/"36" to row 46.
            publishRevel(45, sr);

            okList.clear();
            veto.clear();
            okList.add("32");
            okList.add("33");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(55, 53, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(42, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(42, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(51, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(43, sr);

            okList.clear();
            veto.clear();
            okList.add("35");
            okList.add("36");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(56, 54, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(43, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(43, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(52, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(46, sr);

            okList.clear();
            veto.clear();
            // Catch-all group. Codes "26" to "31", "34" and "40" to "44" also appear in the detail
            // blocks further down, so those crimes count both here and in their detail rows.
            okList.add("00");
            okList.add("19");
            okList.add("20");
            okList.add("22");
            okList.add("23");
            okList.add("24");
            okList.add("25");
            okList.add("26");
            okList.add("27");
            okList.add("28");
            okList.add("29");
            okList.add("30");
            okList.add("31");
            okList.add("34");
            okList.add("37");
            okList.add("38");
            okList.add("39");
            okList.add("40");
            okList.add("41");
            okList.add("42");
            okList.add("43");
            okList.add("44");
            okList.add("45");
            okList.add("46");
            okList.add("47");
            okList.add("48");
            okList.add("49");
            okList.add("50");
            okList.add("51");
            okList.add("52");
            okList.add("53");
            okList.add("54");
            okList.add("55");
            okList.add("56");
            okList.add("57");
            okList.add("58");
            okList.add("59");
            okList.add("60");
            okList.add("61");
            okList.add("62");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(57, 55, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(44, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(44, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(53, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(48, sr);

            // Detail rows that follow the catch-all. On these rows the study sheets use an index
            // one lower than the examination sheets, e.g. 57 against 58 for code "28".
            okList.clear();
            veto.clear();
            okList.add("28");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(61, 59, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(58, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(57, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(57, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(41, sr);

            okList.clear();
            veto.clear();
            okList.add("30");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(62, 60, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(59, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(58, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(58, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(42, sr);

            okList.clear();
            veto.clear();
            okList.add("26");
            okList.add("27");
            okList.add("29");
            okList.add("31");
            okList.add("34");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(64, 62, s);


            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(61, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(60, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(60, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(44, sr);


            okList.clear();
            veto.clear();
            okList.add("40");
            okList.add("41");
            okList.add("42");
            okList.add("43");
            okList.add("44");
            s = prepareDataOMP(crimesList,  okList,  veto);
            tsd = s.omp;
            publishLine1(65, 63, s);

            s = prepareDataExp(crimesList,  okList,  veto);
            tsd += s.expertz;
            publishLine2(62, s);

            s = prepareDataIss(crimesList,  okList,  veto);
            torm = s.issleds;
            publishLine3(61, s);

            so = prepareDataSDORM(crimesList,  okList,  veto);
            publishLine4(61, tsd, torm, so);

            sr = prepareDataRevel(crimesList,  okList,  veto);
            publishRevel(47, sr);


            // Trace records (genus "09" or "16") of type "01" go to sh21 and those of type "02" to
            // sh31. Row 45 gets no-trace counts, 46 not-useful, 47 records with only category-"01"
            // evidence, and 49 NPV; row 48 is left as in the template.
            s = prepareNoTracks("01");
            publishNoUseful(sh21.getRow(45), s);
            s = prepareNoTracks("02");
            publishNoUseful(sh31.getRow(45), s);

            s = prepareNotUseful("01");
            publishNoUseful(sh21.getRow(46), s);
            s = prepareNotUseful("02");
            publishNoUseful(sh31.getRow(46), s);

            s = prepareTerpOnly("01");
            publishNoUseful(sh21.getRow(47), s);
            s = prepareTerpOnly("02");
            publishNoUseful(sh31.getRow(47), s);

            s = prepareNPV("01");
            publishNoUseful(sh21.getRow(49), s);
            s = prepareNPV("02");
            publishNoUseful(sh31.getRow(49), s);

            publishCrimeAccount();

            // publishInitors can open one information popup for each sh23 row whose area counts do
            // not fit the mapped columns.
            publishInitors();

            publishCrew();

            // Serializes the filled workbook into memory; the template resource is never written
            // to.
            dest.write(baos);

            bais = new ByteArrayInputStream(baos.toByteArray());
            // Sends the bytes to the browser as DepartmentReport.xls.
            Filedownload.save(bais, ".xls", "DepartmentReport.xls");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // Errors while closing the byte-array streams are ignored.
            try {
                baos.close();
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException e) {}
        }
    }

    /**
     * Sums examinations (type "01") whose crime is in crimes. Operator precedence makes the whole
     * || expression the condition of ?:, so records with null properties or without "01" in them
     * count when repl is true, and the rest when main is true. With main false and repl true,
     * properties "02" or null count, while "01,03" is skipped.
     */
    private StatusLine prepareDataExp(List<Crime> crimes, boolean main, boolean repl) {
        StatusLine ret = new StatusLine();
        for (Expertz ex : expList) {
            if ("01".equals(ex.getTypeCode())) {
                if (ex.getProperties() == null || ex.getProperties().indexOf("01") < 0 ? repl : main) {
                    if (crimes.contains(ex.getCrime())) {
                        ret.add(getStatus(ex));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Same selection as the matching prepareDataExp overload, applied to studies (type "02"),
     * whose totals land in issleds.
     */
    private StatusLine prepareDataIss(List<Crime> crimes, boolean main, boolean repl) {
        StatusLine ret = new StatusLine();
        for (Expertz ex : expList) {
            if ("02".equals(ex.getTypeCode())) {
                if (ex.getProperties() == null || ex.getProperties().indexOf("01") < 0 ? repl : main) {
                    if (crimes.contains(ex.getCrime())) {
                        ret.add(getStatus(ex));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Examination totals for a code group: a record counts when its crime passes isLegal and is in
     * crimes, and getStatus supplies the cached flags.
     */
    private StatusLine prepareDataExp(List<Crime> crimes, List<String> okList, List<String> veto) {
        StatusLine ret = new StatusLine();
        for (Expertz ex : expList) {
            if ("01".equals(ex.getTypeCode())) {
                if (isLegal(ex.getCrime(), okList, veto)) {
                    if (crimes.contains(ex.getCrime())) {
                        ret.add(getStatus(ex));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Study counterpart of the code-group examination sum.
     */
    private StatusLine prepareDataIss(List<Crime> crimes, List<String> okList, List<String> veto) {
        StatusLine ret = new StatusLine();
        for (Expertz ex : expList) {
            if ("02".equals(ex.getTypeCode())) {
                if (isLegal(ex.getCrime(), okList, veto)) {
                    if (crimes.contains(ex.getCrime())) {
                        ret.add(getStatus(ex));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Counts trace records (genus "09" or "16") of the given type that are flagged as having no
     * traces.
     */
    private StatusLine prepareNoTracks(String typeCode) {
        StatusLine ret = new StatusLine();
        for (Expertz ex : expList) {
            if (ex.getTypeCode().equals(typeCode)) {
                if ("09".equals(ex.getGenusCode()) || "16".equals(ex.getGenusCode())) { // следы
                    if (ex.getTrasolNoTracks()) {
                        ret.add(getStatus(ex));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Not-useful trace records that are not also flagged no-trace, so a record carrying both flags
     * counts only in prepareNoTracks.
     */
    private StatusLine prepareNotUseful(String typeCode) {
        StatusLine ret = new StatusLine();
        for (Expertz ex : expList) {
            if (ex.getTypeCode().equals(typeCode)) {
                if ("09".equals(ex.getGenusCode()) || "16".equals(ex.getGenusCode())) { // следы
                    if (ex.getNoUseful()) {
                        if (!ex.getTrasolNoTracks()) {
                            ret.add(getStatus(ex));
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Counts trace records whose linked evidence all has category "01" and whose links cover num1.
     * k starts at num1 and drops by each link's number: num1 5 with links of 3 and 2 leaves k at 0
     * and counts, while 3 and 1 leave 1 and do not. Records flagged not useful, no-trace or NPV,
     * and records without num1 or without links, are skipped.
     */
    private StatusLine prepareTerpOnly(String typeCode) {
        StatusLine ret = new StatusLine();
        for (Expertz ex : expList) {
            if (ex.getTypeCode().equals(typeCode)) {
                if ("09".equals(ex.getGenusCode()) || "16".equals(ex.getGenusCode())) { // следы
                    if (!ex.getNoUseful() && !ex.getTrasolNoTracks() && !ex.getTrasolNPV()) {
                        if (ex.getNum1() != null) {
                            List<ExpertzLink> links = expertzDAO.getExpertzLinks(ex);
                            if (links != null && !links.isEmpty()) {
                                boolean terpOnly = true;
                                int k = ex.getNum1();
                                for (ExpertzLink link: links) {
                                    // Any link of another category ends the scan and rejects the
                                    // record, whatever k has reached.
                                    if (!"01".equals(link.getEvidence().getCategory())) {
                                        terpOnly = false;
                                        break;
                                    } else {
                                        k -= link.getNumber();
                                    }
                                }
                                if (terpOnly && k <= 0) {
                                    ret.add(getStatus(ex));
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * NPV-flagged trace records of the given type that are not also flagged no-trace.
     */
    private StatusLine prepareNPV(String typeCode) {
        StatusLine ret = new StatusLine();
        for (Expertz ex : expList) {
            if (ex.getTypeCode().equals(typeCode)) {
                if ("09".equals(ex.getGenusCode()) || "16".equals(ex.getGenusCode())) { // следы
                    if (ex.getTrasolNPV()) {
                        if (!ex.getTrasolNoTracks()) {
                            ret.add(getStatus(ex));
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Action totals for a code group: procedural actions from sdList and operative ones from
     * ormList, each kept when its crime passes isLegal and is in crimes. getStatus sorts each
     * record by its own type, so both loops add into one result.
     */
    private StatusSDORM prepareDataSDORM(List<Crime> crimes, List<String> okList, List<String> veto) {
        StatusSDORM ret = new StatusSDORM();
        for (AnotherCD_ORM s : sdList) {
            if (isLegal(s.getCrime(), okList, veto)) {
                if (crimes.contains(s.getCrime())) {
                    ret.add(getStatus(s));
                }
            }
        }
        for (AnotherCD_ORM s : ormList) {
            if (isLegal(s.getCrime(), okList, veto)) {
                if (crimes.contains(s.getCrime())) {
                    ret.add(getStatus(s));
                }
            }
        }
        return ret;
    }

    /**
     * Revelation totals for a code group; cards take their crime from their examination. A card in
     * both card lists is counted only in the first loop, where getStatusR also sets its un flag,
     * and the second loop skips it.
     */
    private StatusRevel prepareDataRevel(List<Crime> crimes, List<String> okList, List<String> veto) {
        StatusRevel ret = new StatusRevel();
        for (InfoCard ik : revCardList) {
            Crime crime = ik.getExpertz().getCrime();
            if (isLegal(crime, okList, veto)) {
                if (crimes.contains(crime)) {
                    ret.add(getStatusR(ik));
                }
            }
        }
        for (InfoCard ik : uniCardList) {
            Crime crime = ik.getExpertz().getCrime();
            if (isLegal(crime, okList, veto)) {
                if (crimes.contains(crime) && !revCardList.contains(ik)) {
                    ret.add(getStatusU(ik));
                }
            }
        }
        // Portraits carry their crime directly, so no examination is involved.
        for (SubjectPortret sp : revCpList) {
            Crime crime = sp.getCrime();
            if (isLegal(crime, okList, veto)) {
                if (crimes.contains(crime)) {
                    ret.add(getStatusR(sp));
                }
            }
        }
        for (SubjectPortret sp : uniCpList) {
            Crime crime = sp.getCrime();
            if (isLegal(crime, okList, veto)) {
                if (crimes.contains(crime)) {
                    ret.add(getStatusU(sp));
                }
            }
        }
        return ret;
    }

///////OMP
    private StatusLine prepareDataOMP(List<Crime> crimes, boolean main, boolean repl) {
        StatusLine ret = new StatusLine();
        for (Omp omp : ompList) {
            if ("01".equals(omp.getTypeCode()) ? main : repl) {
                if (crimes.contains(omp.getCrime())) {
                    ret.add(getStatus(omp));
                }
            }
        }
        return ret;
    }

    /**
     * Scene inspection totals for a code group, kept when the crime passes isLegal and is in
     * crimes.
     */
    private StatusLine prepareDataOMP(List<Crime> crimes, List<String> okList, List<String> veto) {
        StatusLine ret = new StatusLine();
        for (Omp omp : ompList) {
            if (isLegal(omp.getCrime(), okList, veto)) {
                if (crimes.contains(omp.getCrime())) {
                    ret.add(getStatus(omp));
                }
            }
        }
        return ret;
    }


    /**
     * Code-group test. A deleted crime is rejected; otherwise the crime's sub code or code must
     * appear in okList, and neither may appear in veto. An empty okList rejects every crime.
     * Example: okList "07" and veto "07-01" accept a crime coded "07" with sub code "07-03".
     */
    private boolean isLegal(Crime crime, List<String> okList, List<String> veto) {
        if (crime.isDeleted()) {
            return false;
        }
        String find = null;
        for (String t : okList) {
            if (t.equals(crime.getCrimeSubCode()) || t.equals(crime.getCrimeCode())) {
                find = t;
                break;
            }
        }
        if (find == null) {
            return false;
        }

        for (String t : veto) {
            if (t.equals(crime.getCrimeSubCode()) || t.equals(crime.getCrimeCode())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes one StatusLine to row line1 of sh11, which holds evidence counts and traditional
     * genera, and to row line2 of sh12, which holds special genera. A row or cell missing from the
     * template makes getRow or getCell return null and the write throw.
     */
    private void publishLine1(int line1, int line2, StatusLine omp) {
        Row row = sh11.getRow(line1);
        row.getCell(23).setCellValue(omp.unevidence);
        row.getCell(24).setCellValue(omp.withevids);

        row.getCell(26).setCellValue(omp.anotherEvid);//другие вещдоки

        row.getCell(27).setCellValue(omp.traditional);

        row.getCell(28).setCellValue(omp.dactil);
        row.getCell(29).setCellValue(omp.trasolog);
        row.getCell(30).setCellValue(omp.shoes);
        row.getCell(31).setCellValue(omp.damage);
        row.getCell(32).setCellValue(omp.statDamage);
        row.getCell(33).setCellValue(omp.dinamDamage);
        row.getCell(34).setCellValue(omp.anothDamage);
        row.getCell(35).setCellValue(omp.material);
        row.getCell(36).setCellValue(omp.protector);
        row.getCell(37).setCellValue(omp.anotherTrack);
        row.getCell(38).setCellValue(omp.balistic);
        row.getCell(39).setCellValue(omp.weapon);
        row.getCell(40).setCellValue(omp.bullets);
        row.getCell(41).setCellValue(omp.anotherBal);

        row = sh12.getRow(line2);
        row.getCell(19).setCellValue(omp.special);
        row.getCell(20).setCellValue(omp.emvi);
        row.getCell(21).setCellValue(omp.narcota);
        row.getCell(22).setCellValue(omp.phisical);
        row.getCell(23).setCellValue(omp.anotherEMVI);
        row.getCell(24).setCellValue(omp.food);
        row.getCell(25).setCellValue(omp.spirt);
        row.getCell(26).setCellValue(omp.explosive);
        row.getCell(27).setCellValue(omp.traceExplos);
        row.getCell(28).setCellValue(omp.fire);
        row.getCell(29).setCellValue(omp.autotech);
        row.getCell(30).setCellValue(omp.autonumber);
        row.getCell(31).setCellValue(omp.autoparts);
        row.getCell(33).setCellValue(omp.bio);
        row.getCell(36).setCellValue(omp.fonoskop);
        row.getCell(37).setCellValue(omp.video);
        row.getCell(38).setCellValue(omp.computer);
        row.getCell(39).setCellValue(omp.finance);
        row.getCell(40).setCellValue(omp.botan);
    }

    //Выполнено экспертиз
    private void publishLine2(int line, StatusLine exp) {
        Row row = sh21.getRow(line);
        row.getCell(19).setCellValue(exp.expertz);
        row.getCell(21).setCellValue(exp.traditional);
        row.getCell(22).setCellValue(exp.dactil);
        row.getCell(23).setCellValue(exp.trasolog);
        row.getCell(24).setCellValue(exp.shoes);
        row.getCell(25).setCellValue(exp.damage);
        row.getCell(26).setCellValue(exp.statDamage);
        row.getCell(27).setCellValue(exp.dinamDamage);
        row.getCell(28).setCellValue(exp.anothDamage);
        row.getCell(29).setCellValue(exp.material);
        row.getCell(30).setCellValue(exp.protector);
        row.getCell(31).setCellValue(exp.anotherTrack);
        row.getCell(32).setCellValue(exp.handwrite);
        row.getCell(33).setCellValue(exp.ted);
        row.getCell(35).setCellValue(exp.ted);
        row.getCell(36).setCellValue(exp.balistic);
        row.getCell(37).setCellValue(exp.bullets);
        row.getCell(38).setCellValue(exp.unbullet);
        row.getCell(39).setCellValue(exp.knife);
        row.getCell(40).setCellValue(exp.portret);

        row = sh22.getRow(line);
        row.getCell(19).setCellValue(exp.special);
        row.getCell(20).setCellValue(exp.emvi);
        row.getCell(21).setCellValue(exp.narcota);
        row.getCell(22).setCellValue(exp.phisical);
        row.getCell(23).setCellValue(exp.anotherEMVI);
        row.getCell(24).setCellValue(exp.food);
        row.getCell(25).setCellValue(exp.spirt);
        row.getCell(26).setCellValue(exp.explosive);
        row.getCell(27).setCellValue(exp.afterFire);
        row.getCell(28).setCellValue(exp.fire);
        row.getCell(29).setCellValue(exp.autotech);
        row.getCell(30).setCellValue(exp.autonumber);
        row.getCell(31).setCellValue(exp.autoparts);
        row.getCell(33).setCellValue(exp.bio);
        row.getCell(36).setCellValue(exp.fonoskop);
        row.getCell(37).setCellValue(exp.video);
        row.getCell(38).setCellValue(exp.computer);
        row.getCell(39).setCellValue(exp.finance);
        row.getCell(40).setCellValue(exp.botan);
        row.getCell(41).setCellValue(exp.gemmo);
    }

    //Исполнено исследований
    private void publishLine3(int line, StatusLine exp) {
        Row row = sh31.getRow(line);
        row.getCell(22).setCellValue(exp.issleds);
        row.getCell(24).setCellValue(exp.traditional);
        row.getCell(25).setCellValue(exp.dactil);
        row.getCell(26).setCellValue(exp.trasolog);
        row.getCell(27).setCellValue(exp.shoes);
        row.getCell(28).setCellValue(exp.damage);
        row.getCell(29).setCellValue(exp.statDamage);
        row.getCell(30).setCellValue(exp.dinamDamage);
        row.getCell(31).setCellValue(exp.anothDamage);
        row.getCell(32).setCellValue(exp.material);
        row.getCell(33).setCellValue(exp.protector);
        row.getCell(34).setCellValue(exp.anotherTrack);
        row.getCell(35).setCellValue(exp.handwrite);
        row.getCell(36).setCellValue(exp.ted);
        row.getCell(38).setCellValue(exp.ted);
        row.getCell(39).setCellValue(exp.balistic);
        row.getCell(40).setCellValue(exp.bullets);
        row.getCell(41).setCellValue(exp.unbullet);
        row.getCell(42).setCellValue(exp.knife);
        row.getCell(43).setCellValue(exp.portret);

        row = sh32.getRow(line);
        row.getCell(19).setCellValue(exp.special);
        row.getCell(20).setCellValue(exp.emvi);
        row.getCell(21).setCellValue(exp.narcota);
        row.getCell(22).setCellValue(exp.phisical);
        row.getCell(23).setCellValue(exp.anotherEMVI);
        row.getCell(24).setCellValue(exp.food);
        row.getCell(25).setCellValue(exp.spirt);
        row.getCell(26).setCellValue(exp.explosive);
        row.getCell(27).setCellValue(exp.afterFire);
        row.getCell(28).setCellValue(exp.fire);
        row.getCell(29).setCellValue(exp.autotech);
        row.getCell(30).setCellValue(exp.autonumber);
        row.getCell(31).setCellValue(exp.autoparts);
        row.getCell(33).setCellValue(exp.bio);
        row.getCell(36).setCellValue(exp.fonoskop);
        row.getCell(37).setCellValue(exp.video);
        row.getCell(38).setCellValue(exp.computer);
        row.getCell(39).setCellValue(exp.finance);
        row.getCell(40).setCellValue(exp.botan);
        row.getCell(41).setCellValue(exp.gemmo);
    }

    //Мероприятий СД ОРМ
    private void publishLine4(int line, long tsd, long torm, StatusSDORM s) {
        Row row = shSDORM.getRow(line);
        row.getCell(19).setCellValue(tsd + s.sd);
        row.getCell(22).setCellValue(s.sd);
        row.getCell(23).setCellValue(s.sample);
        row.getCell(25).setCellValue(s.search);
        row.getCell(26).setCellValue(s.test);

        row.getCell(27).setCellValue(s.place);
        row.getCell(28).setCellValue(s.svidet);
        row.getCell(29).setCellValue(s.exprm);
        row.getCell(30).setCellValue(s.sud);

        row.getCell(32).setCellValue(torm + s.orm);
        row.getCell(36).setCellValue(s.orm);
        row.getCell(37).setCellValue(s.ormSampl);
        row.getCell(38).setCellValue(s.video);
        row.getCell(39).setCellValue(s.write);
        row.getCell(40).setCellValue(s.orientir);
        row.getCell(41).setCellValue(s.help);
        row.getCell(42).setCellValue(s.an_orm);
    }

    /**
     * Writes one sh41 row: counts from "R"/"S" links in cells 22 to 27 and counts from "U" links
     * in cells 35 to 41.
     */
    private void publishRevel(int line, StatusRevel sr) {
        Row row = sh41.getRow(line);
        row.getCell(22).setCellValue(sr.dact_rev);
        row.getCell(24).setCellValue(sr.cp_rev);
        row.getCell(25).setCellValue(sr.shoes_rev);
        row.getCell(26).setCellValue(sr.tools_rev);
        row.getCell(27).setCellValue(sr.balist_rev);

        row.getCell(35).setCellValue(sr.dact_un);
        row.getCell(37).setCellValue(sr.cp_un);
        row.getCell(38).setCellValue(sr.shoes_un);
        row.getCell(39).setCellValue(sr.prot_un);
        row.getCell(40).setCellValue(sr.tools_un);
        row.getCell(41).setCellValue(sr.balist_un);
    }

    /**
     * Writes one failure row with trace counters only, since every prepare method feeding it
     * selects genus "09" or "16".
     */
    private void publishNoUseful(Row row, StatusLine exp) {
        row.getCell(22).setCellValue(exp.dactil);
        row.getCell(24).setCellValue(exp.shoes);
        row.getCell(26).setCellValue(exp.statDamage);
        row.getCell(27).setCellValue(exp.dinamDamage);
        row.getCell(28).setCellValue(exp.anothDamage);
        row.getCell(29).setCellValue(exp.material);
        row.getCell(30).setCellValue(exp.protector);
        row.getCell(31).setCellValue(exp.anotherTrack);
    }

    /**
     * Row 50 cell 35 gets the period's getDactIKs count plus the count from the overload without a
     * month argument, and row 51 gets the period count alone. Cell 37 does the same with getCPs.
     * The Long results are unboxed, so a null result throws.
     */
    private void publishCrimeAccount() {
        Row row = sh41.getRow(50);
        Long allIK = crimesDAO.getDactIKs(departmentCode, yearTextBox.getValue(), nMonths, flint);
        Long allCP = crimesDAO.getCPs(departmentCode, yearTextBox.getValue(), nMonths);
        row.getCell(35).setCellValue(allIK + crimesDAO.getDactIKs(departmentCode, yearTextBox.getValue(), flint));
        row.getCell(37).setCellValue(allCP + crimesDAO.getCPs(departmentCode, yearTextBox.getValue()));

        row = sh41.getRow(51);
        row.getCell(35).setCellValue(allIK);
        row.getCell(37).setCellValue(allCP);
    }

    /**
     * Fills sh23 to sh25 by genus and, where given, code1. Each sub-list is classified by
     * getInitorStatus and printed on its row. Genus "22" and the subsets added below to others
     * share row 69.
     */
    private void publishInitors() {
        List<Expertz> others = getSubList("22", null);
        // Rows follow the template's order rather than code order, e.g. genus "09" on row 14 and
        // "16" on row 15.
        publishLine(14, getInitorStatus(getSubList("09", null)));
        publishLine(15, getInitorStatus(getSubList("16", null)));
        publishLine(16, getInitorStatus(getSubList("14", null)));
        publishLine(17, getInitorStatus(getSubList("15", null)));
        publishLine(18, getInitorStatus(getSubList("02", null)));
        publishLine(19, getInitorStatus(getSubList("21", null)));
        publishLine(20, getInitorStatus(getSubList("12", null)));

        publishLine(22, getInitorStatus(getSubList("19", "01")));
        publishLine(23, getInitorStatus(getSubList("19", "04")));
        publishLine(24, getInitorStatus(getSubList("19", "02")));
        publishLine(25, getInitorStatus(getSubList("19", "06")));
        publishLine(26, getInitorStatus(getSubList("19", "10")));
        publishLine(27, getInitorStatus(getSubList("19", "08")));
        publishLine(28, getInitorStatus(getSubList("19", "03")));
        publishLine(29, getInitorStatus(getSubList("19", "07")));
        publishLine(30, getInitorStatus(getSubList("19", "11")));
        publishLine(31, getInitorStatus(getSubList("19", "09")));
        publishLine(32, getInitorStatus(getSubList("19", "05")));

        // others is the list returned by getSubList, so addAll simply extends it.
        others.addAll(getSubList("19", "12"));
        // Under genus "20" the code1 values are full codes such as "20-01", while under genus "19"
        // they are two-digit codes.
        publishLine(34, getInitorStatus(getSubList("20", "20-01")));
        publishLine(35, getInitorStatus(getSubList("20", "20-02")));

        others.addAll(getSubList("20", "20-03"));

        publishLine(36, getInitorStatus(getSubList("07", null)));
        publishLine(37, getInitorStatus(getSubList("11", null)));

        // Genus "01" is split by code1 over rows 39 to 42; its records with code1 "11-05" go to
        // others.
        publishLine(39, getInitorStatus(getSubList("01", "01-03")));
        publishLine(40, getInitorStatus(getSubList("01", "01-01")));
        publishLine(41, getInitorStatus(getSubList("01", "01-02")));
        publishLine(42, getInitorStatus(getSubList("01", "01-04")));
        others.addAll(getSubList("01", "11-05"));


        publishLine(47, getInitorStatus(getSubList("03", null)));
        publishLine(54, getInitorStatus(getSubList("17", null)));
        publishLine(57, getInitorStatus(getSubList("06", null)));
        publishLine(58, getInitorStatus(getSubList("18", null)));
        publishLine(59, getInitorStatus(getSubList("10", null)));
        publishLine(61, getInitorStatus(getSubList("05", null)));
        publishLine(65, getInitorStatus(getSubList("13", null)));
        publishLine(66, getInitorStatus(getSubList("04", null)));
        publishLine(67, getInitorStatus(getSubList("08", null)));
        publishLine(69, getInitorStatus(others));
    }

    /**
     * Records of the given genus, narrowed to code1 equal to sub when sub is not null; a null sub
     * keeps the whole genus. Each call returns a new list.
     */
    private List<Expertz> getSubList(String code, String sub) {
        ArrayList<Expertz> sl = new ArrayList<Expertz>();
        for (Expertz e: expList) {
            if (code.equals(e.getGenusCode())) {
                if (sub == null) {
                    sl.add(e);
                } else {
                    if (sub.equals(e.getCode1())) {
                        sl.add(e);
                    }
                }
            }
        }
        return sl;
    }

    /**
     * Classifies records by initiator code: "10", "11" and "12" go to sud, "15" to tam, "16" to
     * fsb, "17" to narc and "25" to ufmc. Any other record looks up its recipient code in
     * AdvInitiators. Without an entry it counts as another. With an entry, type "01" records count
     * in areas under the entry's alternate code, or in another_e when that code is null.
     */
    private InitorStatus getInitorStatus(List<Expertz> subList) {
        InitorStatus ret = new InitorStatus();

        for (Expertz e: subList) {
            // Within a known initiator, records whose type is neither "01" nor "02" are not
            // counted at all.
            if ("10".equals(e.getInitorCode()) || "11".equals(e.getInitorCode()) || "12".equals(e.getInitorCode())) {
                if ("01".equals(e.getTypeCode())) {
                    ret.sud_e++;
                } else if ("02".equals(e.getTypeCode())) {
                    ret.sud_i++;
                }
            } else if ("15".equals(e.getInitorCode())) {
                if ("01".equals(e.getTypeCode())) {
                    ret.tam_e++;
                } else if ("02".equals(e.getTypeCode())) {
                    ret.tam_i++;
                }
            } else if ("16".equals(e.getInitorCode())) {
                if ("01".equals(e.getTypeCode())) {
                    ret.fsb_e++;
                } else if ("02".equals(e.getTypeCode())) {
                    ret.fsb_i++;
                }
            } else if ("17".equals(e.getInitorCode())) {
                if ("01".equals(e.getTypeCode())) {
                    ret.narc_e++;
                } else if ("02".equals(e.getTypeCode())) {
                    ret.narc_i++;
                }
            } else if ("25".equals(e.getInitorCode())) {
                if ("01".equals(e.getTypeCode())) {
                    ret.ufmc_e++;
                } else if ("02".equals(e.getTypeCode())) {
                    ret.ufmc_i++;
                }
            } else {
                DictUnit du = DictionariesDAO.getValue("AdvInitiators", e.getRecipientCode());
                if (du == null) {
                    if ("01".equals(e.getTypeCode())) {
                        ret.another_e++;
                    } else if ("02".equals(e.getTypeCode())) {
                        ret.another_i++;
                    }
                } else {
                    if ("01".equals(e.getTypeCode())) {
                        String code = du.getAlterCode(); // Код района
                        if (code != null) {
                            // Counts per area; e.g. three type "01" records with one alternate
                            // code leave 3 under that key.
                            Long val = ret.areas.get(code);
                            if (val == null) {
                                val = new Long(0);
                            }
                            val++;
                            ret.areas.put(code, val);
                        } else {
                            ret.another_e++;
                        }
                    } else {
                        // With a dictionary entry, every type other than "01", not only "02",
                        // counts as another_i.
                        ret.another_i++;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Writes initiator counts to one row of sh23 and area counts to the same row of sh24 and sh25.
     * Each publishOneArea call removes its code, so any code outside the 38 mapped columns is
     * still in stat.areas afterwards.
     */
    private void publishLine(int line, InitorStatus stat) {
        Row row = sh23.getRow(line);
        row.getCell(23).setCellValue(stat.fsb_e);
        row.getCell(24).setCellValue(stat.fsb_i);
        row.getCell(25).setCellValue(stat.procur_e);
        row.getCell(26).setCellValue(stat.procur_i);
        row.getCell(27).setCellValue(stat.v_procur_e);
        row.getCell(28).setCellValue(stat.v_procur_i);
        row.getCell(29).setCellValue(stat.tam_e);
        row.getCell(30).setCellValue(stat.tam_i);
        row.getCell(31).setCellValue(stat.sud_e);
        row.getCell(32).setCellValue(stat.sud_i);
        row.getCell(33).setCellValue(stat.narc_e);
        row.getCell(34).setCellValue(stat.narc_i);
        row.getCell(35).setCellValue(stat.minust_e);
        row.getCell(36).setCellValue(stat.minust_i);
        row.getCell(37).setCellValue(stat.ufmc_e);
        row.getCell(38).setCellValue(stat.ufmc_i);
        row.getCell(39).setCellValue(stat.mchs_e);
        row.getCell(40).setCellValue(stat.mchs_i);
        row.getCell(41).setCellValue(stat.another_e);
        row.getCell(42).setCellValue(stat.another_i);

        row = sh24.getRow(line);
        publishOneArea(row, 25, "12", stat.areas);
        publishOneArea(row, 26, "01", stat.areas);
        publishOneArea(row, 27, "02", stat.areas);
        publishOneArea(row, 28, "05", stat.areas);
        publishOneArea(row, 29, "06", stat.areas);
        publishOneArea(row, 30, "07", stat.areas);
        publishOneArea(row, 31, "08", stat.areas);
        publishOneArea(row, 32, "09", stat.areas);
        publishOneArea(row, 33, "19", stat.areas);
        publishOneArea(row, 34, "10", stat.areas);
        publishOneArea(row, 35, "13", stat.areas);
        publishOneArea(row, 36, "14", stat.areas);
        publishOneArea(row, 37, "16", stat.areas);
        publishOneArea(row, 38, "17", stat.areas);
        publishOneArea(row, 39, "04", stat.areas);
        publishOneArea(row, 40, "18", stat.areas);
        publishOneArea(row, 41, "21", stat.areas);
        publishOneArea(row, 42, "20", stat.areas);
        publishOneArea(row, 43, "22", stat.areas);

        row = sh25.getRow(line);
        publishOneArea(row, 25, "26", stat.areas);
        publishOneArea(row, 26, "27", stat.areas);
        publishOneArea(row, 27, "28", stat.areas);
        publishOneArea(row, 28, "29", stat.areas);
        publishOneArea(row, 29, "30", stat.areas);
        publishOneArea(row, 30, "31", stat.areas);
        publishOneArea(row, 31, "23", stat.areas);
        publishOneArea(row, 32, "32", stat.areas);
        publishOneArea(row, 33, "34", stat.areas);
        publishOneArea(row, 34, "33", stat.areas);
        publishOneArea(row, 35, "35", stat.areas);
        publishOneArea(row, 36, "38", stat.areas);
        publishOneArea(row, 37, "43", stat.areas);
        publishOneArea(row, 38, "36", stat.areas);
        publishOneArea(row, 39, "37", stat.areas);
        publishOneArea(row, 40, "39", stat.areas);
        publishOneArea(row, 41, "40", stat.areas);
        publishOneArea(row, 42, "41", stat.areas);
        publishOneArea(row, 43, "42", stat.areas);

        // Shows a popup listing each leftover area by its name from the Area dictionary, or by a
        // fixed text when the code is unknown. One popup is opened for each row that has
        // leftovers.
        if (!stat.areas.isEmpty()) {
            List<String> unc = new ArrayList<String>();
            for (String c: stat.areas.keySet()) {
                DictUnit du = DictionariesDAO.getValue("Area", c);
                if (du != null) {
                    unc.add(du.getValue());
                } else {
                    unc.add("район не распознан");
                }
            }
            // Inserted at the front after the loop, so the heading and a blank line come before
            // the names.
            unc.add(0, "Не учтены следующие районы:");
            unc.add(1, "");
            InfoController.view(depReportWin, unc);
        }
    }

    /**
     * Writes one area's count, if present, and removes the code from the map. Absent codes leave
     * the template cell as it is.
     */
    private void publishOneArea(Row row, int nCell, String code, Map<String, Long> areas) {
        Long val = areas.get(code);
        if (val != null) {
            row.getCell(nCell).setCellValue(val);
            areas.remove(code);
        }
    }

    /**
     * Writes each unblocked user of the department from shCrew row 25 downward: position in cell
     * 0, name in cell 2. The template needs enough existing rows, since getRow returns null for
     * undefined rows.
     */
    private void publishCrew() {
        int line = 25;
        List<User> users = userDAO.getUsersUnblock(departmentCode, null);
        for (User user: users) {
            Row row = shCrew.getRow(line);
            row.getCell(0).setCellValue(user.getPositionText());
            row.getCell(2).setCellValue(user.getFio());
            line++;
        }
    }

    /**
     * Builds the flags for one examination or study once and caches them in expertzMap. The genus
     * picks the group (special or traditional) and the genus counter, and code1 refines
     * ballistics, explosives, traces and narcotics. A genus outside 1 to 21 sets only expertz or
     * issleds.
     */
    private StatusLine getStatus(Expertz exp) {
        StatusLine stat = expertzMap.get(exp);
        if (stat == null) {
            stat = new StatusLine();
            if ("01".equals(exp.getTypeCode())) {
                stat.expertz = 1;
            } else if ("02".equals(exp.getTypeCode())) {
                stat.issleds = 1;
            }
            //by genus
            String sfe = exp.getGenusCode();
            // Strips one leading zero, e.g. "09" becomes "9". A non-numeric code makes parseInt
            // throw, and a null code already fails at startsWith.
            if (sfe.startsWith("0")) {
                sfe = sfe.substring(1);
            }
            int code = Integer.parseInt(sfe);
            switch (code) {
            case 1:  //automob
                stat.special = 1;
                stat.autotech = 1;
                break;
            case 2: //ball
                stat.traditional = 1;
                stat.balistic = 1;
                // code1 values "08" to "18" set bullets; any other code1, null included, sets
                // unbullet.
                if ("08".equals(exp.getCode1()) || "09".equals(exp.getCode1()) || "10".equals(exp.getCode1())
                || "11".equals(exp.getCode1()) || "12".equals(exp.getCode1()) || "13".equals(exp.getCode1())
                || "14".equals(exp.getCode1()) || "15".equals(exp.getCode1())
                || "16".equals(exp.getCode1()) || "17".equals(exp.getCode1()) || "18".equals(exp.getCode1())) {
                    stat.bullets = 1; //bal patron
                } else {
                    stat.unbullet = 1;
                }
                break;
            case 3: //bio
                stat.special = 1;
                stat.bio = 1;
                break;
            case 4: //botan
                stat.special = 1;
                stat.botan = 1;
                break;
            case 5: //money
                stat.special = 1;
                stat.finance = 1;
                break;
            case 6: //video
                stat.special = 1;
                stat.video = 1;
                break;
            case 7: //wzrv
                stat.special = 1;
                stat.explosive = 1;
                if ("03".equals(exp.getCode1())) {
                    stat.afterFire = 1;
                }
                break;
            case 8: //gemmo
                stat.special = 1;
                stat.gemmo = 1;
                break;
            case 9: //finger
                stat.traditional = 1;
                stat.dactil = 1;
                break;
            case 10: //comp
                stat.special = 1;
                stat.computer = 1;
                break;
            case 11: //pojar
                stat.special = 1;
                stat.fire = 1;
                break;
            case 12: //portret
                stat.traditional = 1;
                stat.portret = 1;
                break;
            case 13: //Grunt
                stat.special = 1;
                stat.ground = 1;
                break;
            case 14: //vbm
                stat.traditional = 1;
                stat.handwrite = 1;
                break;
            case 15:
                stat.traditional = 1;
                stat.ted = 1;
                break;
            case 16: //traso
                stat.traditional = 1;
                stat.trasolog = 1;
                if ("01".equals(exp.getCode1())) {
                    stat.shoes = 1;
                } else if ("02".equals(exp.getCode1())) {
                    stat.damage = 1;
                    if (exp.getNum2() != null && exp.getNum2() > 0) {
                        stat.statDamage = 1;
                    }
                    if (exp.getNum3() != null && exp.getNum3() > 0) {
                        stat. dinamDamage = 1;
                    }
                    // Damage counts as static or dynamic only when exactly one of num2 and num3 is
                    // positive. For example, num2 2 with num3 0 keeps statDamage, while both
                    // positive or both missing clears both flags and sets anothDamage.
                    if (stat.statDamage == stat.dinamDamage) {
                        stat.statDamage = 0;
                        stat. dinamDamage = 0;
                        stat.anothDamage = 1;
                    }
                } else if ("03".equals(exp.getCode1()) || "04".equals(exp.getCode1())) {
                    stat.material =  1;
                } else if ("06".equals(exp.getCode1())) {
                    stat.protector = 1;
                } else {
                    stat.anotherTrack = 1;
                }
                break;
            case 17: //fono
                stat.special = 1;
                stat.fonoskop = 1;
                break;
            case 18: //photo
                stat.special = 1;
                stat.photo = 1;
                break;
            case 19: //narcos
                stat.special = 1;
                stat.emvi = 1;
                if ("01".equals(exp.getCode1())) {
                    stat.narcota  =1;
                } else if ("02".equals(exp.getCode1()) || "03".equals(exp.getCode1()) || "06".equals(exp.getCode1())
                        || "08".equals(exp.getCode1()) || "09".equals(exp.getCode1()) || "11".equals(exp.getCode1())) {
                    stat.phisical =  1;
                } else {
                    stat.anotherEMVI = 1;
                }
                break;
            case 20: //food
                stat.special = 1;
                stat.food = 1;
                break;
            case 21: //knife
                stat.traditional = 1;
                stat.knife = 1;
                break;
            }
            expertzMap.put(exp, stat);
        }
        return stat;
    }

    /**
     * Builds the flags for one scene inspection once and caches them in evidencesMap. It marks
     * whether the inspection has evidence, then walks each evidence's plan and sets the flags of
     * every planned examination genus. Flags stay 0 or 1, so several evidences of one genus still
     * count the inspection once.
     */
    private StatusLine getStatus(Omp omp) {
        StatusLine stat = evidencesMap.get(omp);
        if (stat == null) {
            stat = new StatusLine();
            stat.omp = 1;
            // A null or empty evidence list counts as unevidence; anything else counts as
            // withevids.
            if (omp.getEvidens() == null || omp.getEvidens().isEmpty()) {
                stat.unevidence = 1;
            } else {
                stat.withevids = 1;
            }

            if (omp.getEvidens() != null)
            for (Evidence ev: omp.getEvidens()) {
                for (ForExpertz fe : ev.getPlan()) {
                    //by genus
                    String sfe = fe.getGenusCode();
                    if (sfe.startsWith("0")) {
                        sfe = sfe.substring(1);
                    }
                    int code = Integer.parseInt(sfe);
                    switch (code) {
                        case 1:  //automob
                            stat.special = 1;
                            stat.autotech = 1;
                            // Planned code "01-04" sets autonumber and "01-01" sets autoparts;
                            // other automotive codes set only autotech.
                            if ("01-04".equals(fe.getExpertzCode())) {
                                stat.autonumber = 1;
                            } else if ("01-01".equals(fe.getExpertzCode())) {
                                stat.autoparts = 1;
                            }
                            break;
                        case 2: //ball
                            stat.traditional = 1;
                            stat.balistic = 1;
                            // "02-01" and "02-02" set weapon, "02-03" to "02-05" set bullets, and
                            // anything else sets anotherBal.
                            if ("02-01".equals(fe.getExpertzCode()) || "02-02".equals(fe.getExpertzCode())) {
                                stat.weapon  = 1;
                            } else if ("02-03".equals(fe.getExpertzCode()) || "02-04".equals(fe.getExpertzCode())
                                    || "02-05".equals(fe.getExpertzCode())) {
                                stat.bullets  = 1;
                            } else {
                                stat.anotherBal = 1;
                            }

                            break;
                        case 3: //bio
                            stat.special = 1;
                            stat.bio = 1;
                            break;
                        case 4: //botan
                            stat.special = 1;
                            stat.botan = 1;
                            break;
                        case 5: //money
                            stat.special = 1;
                            stat.finance = 1;
                            break;
                        case 6: //video
                            stat.special = 1;
                            stat.video = 1;
                            break;
                        case 7: //wzrv
                            stat.special = 1;
                            stat.explosive = 1;
                            // Only planned code "07-07" adds traceExplos to the explosive flags.
                            if ("07-07".equals(fe.getExpertzCode())) {
                                stat.traceExplos = 1;
                            }
                            break;
                        case 8: //gemmo
                            stat.special = 1;
                            stat.gemmo = 1;
                            break;
                        case 9: //finger
                            stat.traditional = 1;
                            stat.dactil = 1;
                            break;
                        case 10: //comp
                            stat.special = 1;
                            stat.computer = 1;
                            break;
                        case 11: //pojar
                            stat.special = 1;
                            stat.fire = 1;
                            break;
                        // For inspections the portrait, "14", "15" and knife genera, and any
                        // unlisted genus, go to anotherEvid; getStatus(Expertz) counts the same
                        // genera as traditional instead.
                        case 12: //portret
                            stat.anotherEvid = 1;
                            break;
                        case 13: //Grunt
                            stat.special = 1;
                            stat.ground = 1;
                            break;
                        case 14: //vbm
                            stat.anotherEvid = 1;
                            break;
                        case 15:
                            stat.anotherEvid = 1;
                            break;
                        case 16:
                            stat.traditional = 1;
                            stat.trasolog = 1;
                            // Trace sub kinds come from the planned code: "16-02" static, "16-14"
                            // dynamic and "16-03" other damage, each also setting damage. Unlike
                            // examinations, no num2/num3 test is involved.
                            if ("16-01".equals(fe.getExpertzCode())) {
                                stat.shoes = 1;
                            } else if ("16-02".equals(fe.getExpertzCode())) {
                                stat.damage = 1;
                                stat.statDamage = 1;
                            } else if ("16-03".equals(fe.getExpertzCode())) {
                                stat.damage = 1;
                                stat.anothDamage = 1;
                            } else if ("16-14".equals(fe.getExpertzCode())) {
                                stat.damage = 1;
                                stat.dinamDamage =  1;
                            } else if ("16-04".equals(fe.getExpertzCode())) {
                                stat.protector  =1;
                            } else if ("16-06".equals(fe.getExpertzCode()) || "16-13".equals(fe.getExpertzCode())) { //material
                                stat.material =  1;
                            } else {
                                stat.anotherTrack = 1;
                            }
                            break;
                        case 17: //fono
                            stat.special = 1;
                            stat.fonoskop = 1;
                            break;
                        case 18: //photo
                            stat.special = 1;
                            stat.photo = 1;
                            break;
                        case 19:
                            stat.special = 1;
                            stat.emvi = 1;
                            // "19-01" sets narcota, "19-09" to "19-12" set phisical, and other
                            // codes set anotherEMVI.
                            if ("19-01".equals(fe.getExpertzCode())) {
                                stat.narcota  =1;
                            } else if ("19-09".equals(fe.getExpertzCode()) || "19-10".equals(fe.getExpertzCode())
                                    || "19-11".equals(fe.getExpertzCode()) || "19-12".equals(fe.getExpertzCode())) {
                                stat.phisical =  1;
                            } else {
                                stat.anotherEMVI = 1;
                            }

                            break;
                        case 20: //food
                            stat.special = 1;
                            stat.food = 1;
                            // Only "20-02" adds spirt to the food flags.
                            if ("20-02".equals(fe.getExpertzCode())) {
                                stat.spirt   = 1;
                            }
                            break;
                        case 21: //knife
                            stat.anotherEvid = 1;
                            break;
                        default:
                            stat.anotherEvid = 1;
                    }
                }
            }

            evidencesMap.put(omp, stat);
        }
        return stat;
    }

    /**
     * Flags one action once and caches it in sdormMap. Type "S" sets sd plus one kind chosen by
     * its code, and type "O" sets orm plus one kind. Any other type leaves every flag at zero.
     */
    private StatusSDORM getStatus(AnotherCD_ORM s) {
        StatusSDORM stat = sdormMap.get(s);
        if (stat == null) {
            stat = new StatusSDORM();
            if ("S".equals(s.getType())) {
                stat.sd = 1;
                // Procedural codes "08" to "14" set sample; a code matched by no branch, including
                // null, sets an_sd.
                if ("08".equals(s.getSdCode()) || "09".equals(s.getSdCode()) || "10".equals(s.getSdCode())
                || "11".equals(s.getSdCode()) || "12".equals(s.getSdCode()) || "13".equals(s.getSdCode())
                || "14".equals(s.getSdCode())) {
                    stat.sample = 1;
                } else if ("03".equals(s.getSdCode()) || "04".equals(s.getSdCode())) {
                    stat.search = 1;
                } else if ("07".equals(s.getSdCode())) {
                    stat.test = 1;
                } else if ("01".equals(s.getSdCode())) {
                    stat.place = 1;
                } else if ("05".equals(s.getSdCode())) {
                    stat.svidet = 1;
                } else if ("06".equals(s.getSdCode())) {
                    stat.exprm = 1;
                } else if ("15".equals(s.getSdCode())) {
                    stat.sud = 1;
                } else {
                    stat.an_sd = 1;
                }
            } else if ("O".equals(s.getType())) {
                stat.orm = 1;
                // Operative codes "01" and "07" set ormSampl; a code matched by no branch sets
                // an_orm.
                if ("01".equals(s.getSdCode()) || "07".equals(s.getSdCode())) {
                    stat.ormSampl = 1;
                } else if ("02".equals(s.getSdCode()) || "03".equals(s.getSdCode())) {
                    stat.video = 1;
                } else if ("04".equals(s.getSdCode())) {
                    stat.write = 1;
                } else if ("05".equals(s.getSdCode())) {
                    stat.orientir = 1;
                } else if ("06".equals(s.getSdCode())) {
                    stat.help = 1;
                } else {
                    stat.an_orm = 1;
                }
            }
            sdormMap.put(s, stat);
        }
        return stat;
    }

    /**
     * Flags a card from an "R" or "S" link. It sets the rev flag for card types "01", "02", "03",
     * "04" or "09", plus the matching un flag when the card also appears in a "U" link. Other
     * types set nothing. The result is cached in revelMap.
     */
    private StatusRevel getStatusR(InfoCard ik) {
        StatusRevel stat = revelMap.get(ik);
        if (stat == null) {
            stat = new StatusRevel();
            String type = ik.getTypeCode();
            if ("01".equals(type)) {
                stat.dact_rev = 1;
            } else if ("02".equals(type)) {
                stat.shoes_rev = 1;
            } else if ("03".equals(type)) {
                stat.tools_rev = 1;
            } else if ("04".equals(type)) {
                stat.prot_rev = 1;
            } else if ("09".equals(type)) {
                stat.balist_rev = 1;
            }

            // Setting both flags here lets prepareDataRevel skip such cards in its "U" loop
            // without losing their un count.
            if (uniCardList.contains(ik)) {
                if ("01".equals(type)) {
                    stat.dact_un = 1;
                } else if ("02".equals(type)) {
                    stat.shoes_un = 1;
                } else if ("03".equals(type)) {
                    stat.tools_un = 1;
                } else if ("04".equals(type)) {
                    stat.prot_un = 1;
                } else if ("09".equals(type)) {
                    stat.balist_un = 1;
                }
            }
            revelMap.put(ik, stat);
        }
        return stat;
    }

    /**
     * Counterpart for cards from "U" links. It also sets the rev flag when the card is in
     * revCardList, so the stored flags match whichever classifier built them.
     */
    private StatusRevel getStatusU(InfoCard ik) {
        StatusRevel stat = revelMap.get(ik);
        if (stat == null) {
            stat = new StatusRevel();
            String type = ik.getTypeCode();
            if ("01".equals(type)) {
                stat.dact_un = 1;
            } else if ("02".equals(type)) {
                stat.shoes_un = 1;
            } else if ("03".equals(type)) {
                stat.tools_un = 1;
            } else if ("04".equals(type)) {
                stat.prot_un = 1;
            } else if ("09".equals(type)) {
                stat.balist_un = 1;
            }

            if (revCardList.contains(ik)) {
                if ("01".equals(type)) {
                    stat.dact_rev = 1 ;
                } else if ("02".equals(type)) {
                    stat.shoes_rev = 1;
                } else if ("03".equals(type)) {
                    stat.tools_rev = 1;
                } else if ("04".equals(type)) {
                    stat.prot_rev = 1;
                } else if ("09".equals(type)) {
                    stat.balist_rev = 1;
                }
            }
            revelMap.put(ik, stat);
        }
        return stat;
    }

    /**
     * Portrait from a "U" link: cp_un always, and cp_rev as well when the portrait is also in
     * revCpList. It shares revCpMap with getStatusR(SubjectPortret).
     */
    private StatusRevel getStatusU(SubjectPortret sp) {
        StatusRevel stat = revCpMap.get(sp);
        if (stat == null) {
            stat = new StatusRevel();
            stat.cp_un = 1;

            if (revCpList.contains(sp)) {
                stat.cp_rev = 1;
            }
            revCpMap.put(sp, stat);
        }
        return stat;
    }

    /**
     * Portrait from an "R" link: cp_rev always, and cp_un as well when the portrait is also in
     * uniCpList.
     */
    private StatusRevel getStatusR(SubjectPortret sp) {
        StatusRevel stat = revCpMap.get(sp);
        if (stat == null) {
            stat = new StatusRevel();
            stat.cp_rev = 1;

            if (uniCpList.contains(sp)) {
                stat.cp_un = 1;
            }
            revCpMap.put(sp, stat);
        }
        return stat;
    }
}
