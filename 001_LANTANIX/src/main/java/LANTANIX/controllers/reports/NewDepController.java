/*
 * Builds an Excel report for one department and period by filling a template workbook and offering
 * it to the user as a download. ZK handlers keep the chosen department code, period, year box and
 * flint flag in fields. The ok handler saves bound UI values, opens the template, keeps its seven
 * sheets in fields and loads the department's Expertz list. Fill methods then load Omp, Expertz,
 * InfoCard, SubjectPortret, Revelation and RevelationCP records through the DAOs, sort each by
 * crime or genus code into overlapping counters, and pass each counter to a publish method that
 * writes fixed cells. Some publish methods add to cells that an earlier one wrote, so the call
 * order in the ok handler must be kept.
 */
package LANTANIX.controllers.reports;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Omp;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExpertzDAO;
import LANTANIX.dao.UserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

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

/**
 * The idspace scope and AppliedTo annotation bind an instance to the newDepWin window, so the
 * fields below carry state from one event of that window to the next.
 */
@Scope("idspace")
@Controller
@AppliedTo("newDepWin")
public class NewDepController {

    /**
     * The report window injected by component id; it is handed to DepartOnlyController.view and to
     * CommonModel.loadAll.
     */
    @Resource
    private Window newDepWin;
    /**
     * Holds the report year as text. It is passed as a string to every DAO query and parsed with
     * new Integer in fillHeaders, so it must contain a plain number.
     */
    @Resource
    private Textbox yearTextBox;
    /**
     * Supplies the Omp, InfoCard, SubjectPortret, Revelation and RevelationCP lists for a
     * department and period, and the Expertz attached to a single Crime.
     */
    @Resource
    private CrimesDAO crimesDAO;
    /**
     * Loads the department's Expertz for the year and month, and is called once per loaded Expertz
     * before any sheet is filled.
     */
    @Resource
    private ExpertzDAO expertzDAO;
    /**
     * Session user state. Its last department and group are cleared when the department changes,
     * and it is passed to DepartOnlyController.view on creation.
     */
    @Resource
    private UserModel userModel;

    //заголовок страницы
    private final static String pageName = "Отчет подразделения.";
    //возвращение  заголовка
    //менять этот метод для изменения заголовка страницы.
    public String getPageName() {
        // With no department chosen only the fixed title is returned. With one, the unit name
        // looked up in the Regions-EKC dictionary is appended after a space, followed by a dot.
        // This string is what onTitleChange carries to the header.
        if (departmentCode != null) {
            return new StringBuilder(pageName).append(" ").append(DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue()).append(".").toString();
        }
        return pageName;
    }

    private final static String fileName = "components/header.zul";

    public String getFileName() {
        return fileName;
    } //полное имя файла, чтобы два раза не вводить в разных местах

    /**
     * Created by CommonModel.loadAll in onDepartment and used by saveAll in onClick$ok, so a
     * department event must have fired before ok is clicked.
     */
    private AnnotateDataBinder binder;
    /**
     * Set only by onHeaderDefined. While it is still null, onCreate and onDepartment skip the
     * title update.
     */
    private org.zkoss.zul.Window header;
    /**
     * Key for the Regions-EKC dictionary lookup and filter for every DAO query. It stays null
     * until a department event carries a DictUnit or the setter is called.
     */
    private String departmentCode;
    /**
     * The code expects this text to start with the month number followed by a space, because
     * onClick$ok and fillHeaders both cut it at the first space.
     */
    private String period; //Период (январь - н. год, январь-февраль и т.д.)
    /**
     * Derived from period on each ok click and zero-padded to at least two characters, e.g. "03",
     * before it is passed to the DAO queries.
     */
    private String nMonths; //номер последннего месяца в периоде (1-12)
    /**
     * Passed to getRevs in fillRevels. onDepartment overwrites it with getFlintVisible, so any
     * value set before a department is picked is replaced.
     */
    private Boolean flint = false; //учет во Флинте

    /**
     * Loaded once per ok click and shared by fillSpecials, which reads every entry, and fillExp,
     * which reads only the entries whose type code matches its argument.
     */
    private List<Expertz> expList;

    //чтение шаблона отчета
    private Sheet sh1;  //общие сведения
    /**
     * These sheet fields are reassigned from the freshly opened template on each ok click, and
     * hold sheets 0 to 6 in order as sh1 to sh7. The fill and publish methods rely on them being
     * set first.
     */
    private Sheet sh2;  //ОМП
    private Sheet sh3;  //валовые иследования
    private Sheet sh4;  //повторные исследования
    private Sheet sh5;  //число исследований
    private Sheet sh6;  //Специальные исследования
    private Sheet sh7;  //Почерковедческие


    public Boolean getFlint() {
        return flint;
    }

    public void setFlint(Boolean flint) {
        this.flint = flint;
    }

    /**
     * Stores the header window delivered in the event data. Any other payload is ignored and
     * leaves header unchanged.
     */
    public void onHeaderDefined(Event e) {
        if (e.getData() instanceof org.zkoss.zul.Window) {
            this.header = (org.zkoss.zul.Window) e.getData();
        }
    }

    /**
     * On window creation, applies DepartOnlyController.view for the user model, fills the year box
     * with the current year and preselects a period. Calendar.MONTH is zero-based, so January
     * selects defPeriods[0] and December defPeriods[11]; the array needs at least twelve entries.
     */
    public void onCreate(CreateEvent e) {
        DepartOnlyController.view(newDepWin, userModel);
        // Concatenating with an empty string turns the int year into the text the box holds.
        yearTextBox.setValue(Calendar.getInstance().get(Calendar.YEAR) + "");
        //проставляем текущий месяц в выпадающий список периода
        period = DictionariesDAO.defPeriods[Calendar.getInstance().get(Calendar.MONTH)];
        // The title is refreshed here only if onHeaderDefined has already delivered the header.
        if (header != null) {
            Events.sendEvent("onTitleChange", header, getPageName());
        }
    }

    /**
     * Clears the user's remembered department and group, then redraws the department view with the
     * current code and the current user.
     */
    public void onDepartmentChange(Event e) {
        userModel.setLastDepartment(null);
        userModel.setLastGroup(null);
        DepartOnlyController.view(newDepWin, departmentCode, userModel.getCurrentUser());
    }

    /**
     * Handles a department pick: stores the code of the DictUnit in the event, refreshes the
     * title, recomputes flint and reloads the window's bindings.
     */
    public void onDepartment(Event e) {
        // A null payload keeps the previous department code, but the title, flint and bindings are
        // still refreshed from it.
        if (e.getData() != null) {
            DictUnit du = (DictUnit) e.getData();
            departmentCode = du.getUnitCode();
        }
        if (header != null) {
            Events.sendEvent("onTitleChange", header, getPageName());
        }
        // Recomputed on every department event, so moving to "07" turns the flag on and moving
        // away turns it off, whatever value it held before.
        flint = getFlintVisible(); //особый учет для отдела с кодом 07
        // Reloads every binding of the window so bound components show the new values. The
        // returned binder is kept for saveAll in onClick$ok.
        binder = CommonModel.loadAll(binder, newDepWin);
    }

    /**
     * Supplies the period choices. onCreate and onClick$ok take their defaults from this same
     * array.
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
     * Exact, case-sensitive match; a null department code yields false.
     */
    public Boolean getFlintVisible() {
        return "07".equals(departmentCode); //Флинт показываем только для отдела с кодом 07
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    /**
     * Builds and sends the whole report. It saves bound values, derives the month number, opens
     * the template and loads sheets and the Expertz list. It then runs the fill methods in a fixed
     * order, serialises the workbook and offers it as NewDepartmentReport.xls.
     */
    public void onClick$ok(Event ignore) {
        // Copies the current UI values into the bound fields, so the queries below use what the
        // screen shows rather than earlier values.
        binder.saveAll();
        // With no period chosen, the first entry of defPeriods is used, both for the query month
        // and for the header text.
        if (period == null) {
            period = DictionariesDAO.defPeriods[0];
        }
        // Example: for a period beginning "3 ", k is 1, nMonths becomes "3" and then "03"; for one
        // beginning "11 " it stays "11". If the text has no space, k is -1 and substring throws,
        // so the number-then-space form is required.
        int k = period.indexOf(" ");
        nMonths = period.substring(0, k);
        if (nMonths.length() < 2) {
            nMonths = "0" + nMonths;
        }


        //открываем шаблон выходного файла
        InputStream example = DepReportController.class.getResourceAsStream("/config/reports/NewVersionReport.xls");
        //ByteArrayOutputStream - "поток" для создания отчета
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Stays null if the build fails before serialisation, which the finally block checks
        // before closing it.
        ByteArrayInputStream bais = null;

        // Everything from opening the template to the download sits in one try, so an IOException
        // or NullPointerException at any step ends the report with no file sent.
        try {
            //общий объект с этим же файлом Excel
            Workbook dest = new HSSFWorkbook(example);
            // HSSFWorkbook reads the binary .xls format, so the template must be such a workbook
            // with at least seven sheets. getSheetAt fails for an index that does not exist.
            sh1 = dest.getSheetAt(0);  //основной лист
            sh2 = dest.getSheetAt(1);  //ОМП
            sh3 = dest.getSheetAt(2);  //валовые
            sh4 = dest.getSheetAt(3);  //повторные
            sh5 = dest.getSheetAt(4);  //число исследований
            sh6 = dest.getSheetAt(5);  //специальные
            sh7 = dest.getSheetAt(6);  //почерковедческие

            // Loaded before any fill method because fillSpecials and both fillExp calls iterate
            // this list instead of querying again.
            expList = expertzDAO.getExpertz(departmentCode, yearTextBox.getValue(), nMonths);

            // Every Expertz goes through setPlusResultExists before the counters are built, so
            // whatever this call sets on the objects is already in place when fillExp and
            // fillSpecials read them.
            for (Expertz exp : expList) {
                expertzDAO.setPlusResultExists(exp);
            }


            //и пошли заполнять листы...
            fillHeaders();

            /***********************************************
             *          ОМП
             ***********************************************/
            fillOMP();



            /***********************************************
             *          Исследования
             ***********************************************/
            fillExp("01");
            // Order matters. publishOMP sets sh1 column 25, which publishExpertz for type "01"
            // then adds to. Type "02" sets sh1 column 29, which publishSP in fillSP adds to.
            // publishRevel sets sh3 columns 25 and 29, which fillRevelsCP adds to. Swapping a pair
            // lets the later plain write overwrite the earlier addition.
            fillExp("02");


            /***********************************************
             *          Специальные исследования
             ***********************************************/
            fillSpecials();


            /***********************************************
             *          Инфокарты
             ***********************************************/
            fillIK();


            /***********************************************
             *          Субъектные портреты
             ***********************************************/
            fillSP();


            /***********************************************
             *          Следы
             ***********************************************/
            fillRevels();

            /***********************************************
             *          Следы по расследованиям ЦП
             ***********************************************/
            fillRevelsCP();


            //сохраняем в "поток" и отправляем пользователю
            dest.write(baos);

            // The finished workbook is held entirely in memory: written into baos, then wrapped as
            // an input stream for the download.
            bais = new ByteArrayInputStream(baos.toByteArray());
            // Offers the bytes to the browser under the file name NewDepartmentReport.xls, with
            // the second argument passed as the content type.
            Filedownload.save(bais, ".xls", "NewDepartmentReport.xls");
        } catch (IOException e) {
            // Read or write errors on the workbook are only printed; the user gets neither a file
            // nor a message.
            e.printStackTrace();
        } catch (NullPointerException npe) {
            // A NullPointerException from any fill step, for example a template row that POI
            // returns as null, is handled the same way: printed, with no file sent.
            npe.printStackTrace();
        } finally {
            // Closes both byte streams after success or failure. Errors while closing are ignored.
            try {
                baos.close();
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException e) {
            }
        }
    } //заполнение отчета


    //эта часть заполняет заголовки листов
    private void fillHeaders() {
        //готовим текст с названием отдела
        String depText = DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue();
        // Splits the trimmed unit name at its first space and reads the part before it as the
        // department number. Example: a name beginning "12 " gives k = 2 and depNum = 12.
        int k = depText.trim().indexOf(" ");
        // Stays 0 when the first word is not a number, and that 0 is then written into column 19
        // of every header row.
        int depNum = 0;
        try {
            depNum = Integer.parseInt(depText.trim().substring(0, k));
        } catch (NumberFormatException nfe) {
        }
        // Only the first occurrence of the word is rewritten before the name is placed in the
        // title line.
        depText = depText.replaceFirst("отдел", "отдела");

        // Rows 16 and 17 of the first sheet carry the title text, so the template must define
        // those rows with a cell at index 0.
        sh1.getRow(16).getCell(0).setCellValue("о работе " + depText + "\nЭКЦ ГУ МВД России по г. Санкт-Петербургу и Ленинградской области");
        sh1.getRow(17).getCell(0).setCellValue("за " + period + " " + yearTextBox.getValue() + " года");

        //подготовили годы.
        int y = new Integer(yearTextBox.getValue());
        // Splits the year into its last two digits: y / 100 * 100 removes the hundreds, then y /
        // 10 gives the tens. For a year ending in 47, skip ends as 4 and y as 7. Non-numeric year
        // text makes new Integer throw NumberFormatException.
        int skip = y / 100 * 100;
        y = y - skip;
        skip = y / 10;
        y = y - 10 * skip;
        // The tens digit goes to column 13 and the units digit to column 14 on all seven sheets.
        // The header row is 22 on sh1 and sh3, 23 on sh2, sh4, sh5 and sh6, and 24 on sh7.
        sh1.getRow(22).getCell(13).setCellValue(skip);
        sh1.getRow(22).getCell(14).setCellValue(y);
        sh2.getRow(23).getCell(13).setCellValue(skip);
        sh2.getRow(23).getCell(14).setCellValue(y);
        sh3.getRow(22).getCell(13).setCellValue(skip);
        sh3.getRow(22).getCell(14).setCellValue(y);
        sh4.getRow(23).getCell(13).setCellValue(skip);
        sh4.getRow(23).getCell(14).setCellValue(y);
        sh5.getRow(23).getCell(13).setCellValue(skip);
        sh5.getRow(23).getCell(14).setCellValue(y);
        sh6.getRow(23).getCell(13).setCellValue(skip);
        sh6.getRow(23).getCell(14).setCellValue(y);
        sh7.getRow(24).getCell(13).setCellValue(skip);
        sh7.getRow(24).getCell(14).setCellValue(y);

        //подготовили месяц

        k = period.indexOf(" ");
        // Same digit split for the month number: a period beginning "11 " gives skip 1 and y 1,
        // and one beginning "4 " gives 0 and 4. The digits are written to columns 16 and 17 of the
        // same header rows.
        y = new Integer(period.substring(0, k));
        skip = y / 10;
        y = y - 10 * skip;
        sh1.getRow(22).getCell(16).setCellValue(skip);
        sh1.getRow(22).getCell(17).setCellValue(y);
        // The department number parsed from the unit name goes into column 19 next to the month
        // digits.
        sh1.getRow(22).getCell(19).setCellValue(depNum);
        sh2.getRow(23).getCell(16).setCellValue(skip);
        sh2.getRow(23).getCell(17).setCellValue(y);
        sh2.getRow(23).getCell(19).setCellValue(depNum);
        sh3.getRow(22).getCell(16).setCellValue(skip);
        sh3.getRow(22).getCell(17).setCellValue(y);
        sh3.getRow(22).getCell(19).setCellValue(depNum);
        sh4.getRow(23).getCell(16).setCellValue(skip);
        sh4.getRow(23).getCell(17).setCellValue(y);
        sh4.getRow(23).getCell(19).setCellValue(depNum);
        sh5.getRow(23).getCell(16).setCellValue(skip);
        sh5.getRow(23).getCell(17).setCellValue(y);
        sh5.getRow(23).getCell(19).setCellValue(depNum);
        sh6.getRow(23).getCell(16).setCellValue(skip);
        sh6.getRow(23).getCell(17).setCellValue(y);
        sh6.getRow(23).getCell(19).setCellValue(depNum);
        sh7.getRow(24).getCell(16).setCellValue(skip);
        sh7.getRow(24).getCell(17).setCellValue(y);
        sh7.getRow(24).getCell(19).setCellValue(depNum);
    }

    //ОМП и осмотры мест происшествий
    private void fillOMP() {
        // Loads Omp records for the department, year and two-digit month. It counts them into
        // twenty LineOfOMP buckets written to rows 30 to 49 of sh1 and sh2, then adds two summary
        // rows to sh2.
        List<Omp> ompList = crimesDAO.getOMP(departmentCode, yearTextBox.getValue(), nMonths);
        // Buckets overlap: one record can land in total and in up to four more, as for code 7 with
        // sub code "07-01". The rows are therefore nested subtotals, not a split of the total.
        LineOfOMP total = new LineOfOMP();
        LineOfOMP health = new LineOfOMP();
        LineOfOMP kills = new LineOfOMP();
        LineOfOMP invalid = new LineOfOMP();
        LineOfOMP polovoi = new LineOfOMP();
        LineOfOMP sexcrime = new LineOfOMP();
        LineOfOMP sobstv = new LineOfOMP();
        LineOfOMP kradem = new LineOfOMP();
        LineOfOMP kradem_01 = new LineOfOMP();
        LineOfOMP kradem_02 = new LineOfOMP();
        LineOfOMP grabim = new LineOfOMP();
        LineOfOMP grabim_in = new LineOfOMP();
        LineOfOMP razboi = new LineOfOMP();
        LineOfOMP razboi_in = new LineOfOMP();
        LineOfOMP krad_auto = new LineOfOMP();
        LineOfOMP bad_money = new LineOfOMP();
        LineOfOMP poryadok = new LineOfOMP();
        LineOfOMP veapon = new LineOfOMP();
        LineOfOMP pdd = new LineOfOMP();
        LineOfOMP narcota = new LineOfOMP();


        for (Omp omp : ompList) {   //основной великий цикл в отчете
            //отчет идет как по числу ОМП, так и по видам экспертиз!
            if (omp.getEvidens() != null && !omp.getEvidens().isEmpty()) {
                // Records with a null or empty evidence list are skipped entirely, including from
                // total.
                total.add(omp);

                // A code such as "07" loses its leading zero and is parsed as 7. A non-numeric
                // code throws NumberFormatException, which propagates out of onClick$ok.
                String crimeCode = omp.getCrime().getCrimeCode();
                if (crimeCode.startsWith("0"))
                    crimeCode = crimeCode.substring(1);
                int code = new Integer(crimeCode);

                // Codes absent from the switch, such as 19 or 41, add to total only. Example: code
                // 12 puts the record into total, sobstv, razboi and razboi_in.
                switch (code) {
                    case 1:
                        health.add(omp);
                        kills.add(omp);
                        break;
                    case 2:
                        health.add(omp);
                        invalid.add(omp);
                        break;
                    case 3:
                        health.add(omp);
                        break;
                    case 4:
                        polovoi.add(omp);
                        sexcrime.add(omp);
                        break;
                    case 5:
                        polovoi.add(omp);
                        break;
                    case 6:
                        sobstv.add(omp);
                        kradem.add(omp);
                        break;
                    case 7:
                        sobstv.add(omp);
                        kradem.add(omp);
                        kradem_01.add(omp);
                        // kradem_01 takes every code-7 record, while kradem_02 takes only those
                        // whose sub code is exactly "07-01".
                        if ("07-01".equals(omp.getCrime().getCrimeSubCode()))
                            kradem_02.add(omp);
                        break;
                    case 8:
                        sobstv.add(omp);
                        krad_auto.add(omp);
                        break;
                    case 9:
                        sobstv.add(omp);
                        break;
                    case 10:
                        sobstv.add(omp);
                        grabim.add(omp);
                        grabim_in.add(omp);
                        break;
                    case 11:
                        sobstv.add(omp);
                        grabim.add(omp);
                        break;
                    case 12:
                        sobstv.add(omp);
                        razboi.add(omp);
                        razboi_in.add(omp);
                        break;
                    case 13:
                        sobstv.add(omp);
                        razboi.add(omp);
                        break;
                    case 14:
                        sobstv.add(omp);
                        break;
                    case 15:
                        sobstv.add(omp);
                        break;
                    case 16:
                        sobstv.add(omp);
                        krad_auto.add(omp);
                        break;
                    case 17:
                        sobstv.add(omp);
                        break;
                    case 18:
                        sobstv.add(omp);
                        break;
                    case 21:
                        bad_money.add(omp);
                        break;
                    case 26:
                        poryadok.add(omp);
                        break;
                    case 28:
                        poryadok.add(omp);
                        break;
                    case 30:
                        poryadok.add(omp);
                        break;
                    case 31:
                        poryadok.add(omp);
                        break;
                    case 32:
                        poryadok.add(omp);
                        veapon.add(omp);
                        break;
                    case 33:
                        poryadok.add(omp);
                        veapon.add(omp);
                        break;
                    case 34:
                        poryadok.add(omp);
                        break;
                    case 35:
                        poryadok.add(omp);
                        narcota.add(omp);
                        break;
                    case 36:
                        poryadok.add(omp);
                        narcota.add(omp);
                        break;
                    case 37:
                        poryadok.add(omp);
                        narcota.add(omp);
                        break;
                    case 38:
                        poryadok.add(omp);
                        break;
                    case 39:
                        poryadok.add(omp);
                        break;
                    case 40:
                        poryadok.add(omp);
                        pdd.add(omp);
                        break;
                    case 42:
                        poryadok.add(omp);
                        pdd.add(omp);
                        break;
                    case 43:
                        poryadok.add(omp);
                        pdd.add(omp);
                        break;
                    case 44:
                        poryadok.add(omp);
                        pdd.add(omp);
                        break;
                    case 55:
                        health.add(omp);
                        break;
                    case 56:
                        health.add(omp);
                        break;
                    case 59:
                        poryadok.add(omp);
                        break;
                }


            }
        }

        //окончание подсчетов, заполнение полей.
        publishOMP(30, total);
        // Bucket n in declaration order goes to row 30 + n, from total at 30 to narcota at 49.
        // Each publishOMP call writes both sh1 and sh2.
        publishOMP(31, health);
        publishOMP(32, kills);
        publishOMP(33, invalid);
        publishOMP(34, polovoi);
        publishOMP(35, sexcrime);
        publishOMP(36, sobstv);
        publishOMP(37, kradem);
        publishOMP(38, kradem_01);
        publishOMP(39, kradem_02);
        publishOMP(40, grabim);
        publishOMP(41, grabim_in);
        publishOMP(42, razboi);
        publishOMP(43, razboi_in);
        publishOMP(44, krad_auto);
        publishOMP(45, bad_money);
        publishOMP(46, poryadok);
        publishOMP(47, veapon);
        publishOMP(48, pdd);
        publishOMP(49, narcota);


        // Row 50 holds the sizes of the total bucket's dactCrimes and tracCrimes collections. Row
        // 51 holds how many of those crimes have a matching Expertz, found by querying each crime.
        sh2.getRow(50).getCell(26).setCellValue(total.dactCrimes.size());
        sh2.getRow(50).getCell(28).setCellValue(total.tracCrimes.size());

        //количество экспертиз, выполненых по этим ОМП
        sh2.getRow(51).getCell(26).setCellValue(getDactExps(total));
        sh2.getRow(51).getCell(28).setCellValue(getTracExps(total));
    }

    /**
     * Counts crimes, not examinations. For each crime in dactCrimes it loads that crime's Expertz
     * and adds 1 at the first one with type "01" and genus "09", then breaks. A crime with three
     * matches still adds 1, and a null list adds 0. The result is a double because POI cell values
     * are doubles.
     */
    private double getDactExps(LineOfOMP line) {
        double ret = 0;
        for (Crime crime : line.dactCrimes) {
            List<Expertz> exps = crimesDAO.getExpertz(crime);
            if (exps != null) {
                for (Expertz exp : exps)
                    if ("01".equals(exp.getTypeCode()) && "09".equals(exp.getGenusCode())) {
                        ret = ret + 1;
                        break;
                    }
            }
        }
        return ret;
    }

    /**
     * Same pattern as getDactExps but over tracCrimes, and a match also needs code1 "01". One
     * crimesDAO query runs per crime, so the work grows with the number of crimes.
     */
    private double getTracExps(LineOfOMP line) {
        double ret = 0;
        for (Crime crime : line.tracCrimes) {
            List<Expertz> exps = crimesDAO.getExpertz(crime);
            if (exps != null) {
                for (Expertz exp : exps)
                    if ("01".equals(exp.getTypeCode()) && "16".equals(exp.getGenusCode()) && "01".equals(exp.getCode1())) {
                        ret = ret + 1;
                        break;
                    }
            }
        }
        return ret;
    }


    //Специальные исследования
    private void fillSpecials() {
        // Counts all Expertz of the period by genus code into special-examination buckets written
        // to sh6 columns 25 to 28. Genus codes absent from the switch, such as 2 or 9, are counted
        // nowhere, not even in total.
        LineOfSpecial total = new LineOfSpecial();
        LineOfSpecial autoTotal = new LineOfSpecial();
        LineOfSpecial autoDTP = new LineOfSpecial();
        LineOfSpecial autoParts = new LineOfSpecial();
        LineOfSpecial autoContact = new LineOfSpecial();
        LineOfSpecial autoNums = new LineOfSpecial();
        LineOfSpecial bioTotal = new LineOfSpecial();
        LineOfSpecial bioDNK = new LineOfSpecial();
        LineOfSpecial bioVolos = new LineOfSpecial();
        LineOfSpecial botan = new LineOfSpecial();
        LineOfSpecial finance = new LineOfSpecial();
        LineOfSpecial video = new LineOfSpecial();
        LineOfSpecial explosive = new LineOfSpecial();
        LineOfSpecial afterFire = new LineOfSpecial();
        LineOfSpecial gemmo = new LineOfSpecial();
        LineOfSpecial comp = new LineOfSpecial();
        LineOfSpecial fire = new LineOfSpecial();
        LineOfSpecial ground = new LineOfSpecial();
        LineOfSpecial fonoskop = new LineOfSpecial();
        LineOfSpecial photo = new LineOfSpecial();
        LineOfSpecial emviTotal = new LineOfSpecial();
        LineOfSpecial narcota = new LineOfSpecial();
        LineOfSpecial marker = new LineOfSpecial();
        LineOfSpecial volokno = new LineOfSpecial();
        LineOfSpecial lak = new LineOfSpecial();
        LineOfSpecial metal = new LineOfSpecial();
        LineOfSpecial neft = new LineOfSpecial();
        LineOfSpecial shut = new LineOfSpecial();
        LineOfSpecial steklo = new LineOfSpecial();
        LineOfSpecial polimer = new LineOfSpecial();
        LineOfSpecial docum = new LineOfSpecial();
        LineOfSpecial spirt = new LineOfSpecial();
        LineOfSpecial food = new LineOfSpecial();

        // Uses every entry of expList whatever its type code, unlike fillExp, which filters by
        // type.
        for (Expertz exp : expList) {
            String expCode = exp.getGenusCode(); //основные данные по экспертизе
            // The leading zero is dropped before parsing, so "07" becomes 7 and lands in case 7.
            if (expCode.startsWith("0")) {
                expCode = expCode.substring(1);
            }
            int code = new Integer(expCode);

            switch (code) {
                case 1:         //АТЭ
                    total.add(exp);
                    autoTotal.add(exp);
                    // Sub-buckets are chosen by code1 through an if-else chain, so each record
                    // joins at most one of them. Example: code1 "01-03" goes to autoParts, while
                    // an unlisted code1 counts only in total and autoTotal.
                    if ("01-02".equals(exp.getCode1())) {   //ДТП
                        autoDTP.add(exp);
                    } else if ("01-01".equals(exp.getCode1()) || "01-03".equals(exp.getCode1())) {   //детали и агрегаты
                        autoParts.add(exp);
                    } else if ("01-06".equals(exp.getCode1())) {   //следы на преграде
                        autoContact.add(exp);
                    } else if ("01-04".equals(exp.getCode1())) {   //гос. номера
                        autoNums.add(exp);
                    }
                    break;
                case 3:         //Биология
                    total.add(exp);
                    bioTotal.add(exp);
                    if ("03-01".equals(exp.getCode1())) {   //ДНК
                        bioDNK.add(exp);
                    } else if ("03-03".equals(exp.getCode1())) { //волосы
                        bioVolos.add(exp);
                    }
                    break;
                case 4:         //Ботаника
                    total.add(exp);
                    botan.add(exp);
                    break;
                case 5:         //Финансы
                    total.add(exp);
                    finance.add(exp);
                    break;
                case 6:         //видео
                    total.add(exp);
                    video.add(exp);
                    break;
                case 7:         //ВВ
                    total.add(exp);
                    explosive.add(exp);
                    if ("03".equals(exp.getCode1())) {   //следы ВВ после пожара
                        afterFire.add(exp);
                    }
                    break;
                case 8:         //Гемма
                    total.add(exp);
                    gemmo.add(exp);
                    break;
                case 10:         //компы
                    total.add(exp);
                    comp.add(exp);
                    break;
                case 11:         //Пожар
                    total.add(exp);
                    fire.add(exp);
                    break;
                // Genus 13 and genus 17 both feed the ground bucket, so row 54 shows their sum.
                case 13:         //СОГ-Габро-17
                    total.add(exp);
                    ground.add(exp);
                    break;
                case 17:         //Габро-17
                    total.add(exp);
                    ground.add(exp);
                    break;
                case 18:         //фото
                    total.add(exp);
                    photo.add(exp);
                    break;
                case 19:         //эМВИ
                    total.add(exp);
                    emviTotal.add(exp);
                    // At most one EMVI sub-bucket per record. code1 "04", "12" and any unlisted
                    // value count only in total and emviTotal.
                    if ("01".equals(exp.getCode1())) {   //спайсы
                        narcota.add(exp);
                    } else if ("02".equals(exp.getCode1())) { //волокна
                        volokno.add(exp);
                    } else if ("03".equals(exp.getCode1())) { //нефтепродукты
                        neft.add(exp);
                    } else if ("05".equals(exp.getCode1())) { //бумага/чернила
                        docum.add(exp);
                    } else if ("06".equals(exp.getCode1())) { //лкм
                        lak.add(exp);
                    } else if ("07".equals(exp.getCode1())) { //шпц
                        shut.add(exp);
                    } else if ("08".equals(exp.getCode1())) { //метпокрытия
                        metal.add(exp);
                    } else if ("09".equals(exp.getCode1())) { //полимеры
                        polimer.add(exp);
                    } else if ("10".equals(exp.getCode1())) { //цветные маркеры
                        marker.add(exp);
                    } else if ("11".equals(exp.getCode1())) { //оптика
                        steklo.add(exp);
                    } else if ("13".equals(exp.getCode1())) { //спиртные
                        spirt.add(exp);
                    }
                    break;
                case 20:         //Продукты питания
                    total.add(exp);
                    food.add(exp);
                    break;
            }
        }

        // Row numbers follow the sh6 layout. Rows skipped here, such as 31 or 40, keep whatever
        // the template holds.
        publishSpecial(30, total);

        publishSpecial(32, autoTotal);
        publishSpecial(33, autoDTP);
        publishSpecial(34, autoParts);
        publishSpecial(35, autoContact);
        publishSpecial(36, autoNums);

        publishSpecial(37, bioTotal);
        publishSpecial(38, bioDNK);
        publishSpecial(39, bioVolos);

        publishSpecial(41, botan);
        publishSpecial(42, finance);
        publishSpecial(43, video);
        publishSpecial(44, explosive);
        publishSpecial(45, afterFire);
        publishSpecial(46, gemmo);
        publishSpecial(47, comp);
        publishSpecial(53, fire);

        publishSpecial(54, ground);
        publishSpecial(61, fonoskop);
        publishSpecial(64, photo);

        publishSpecial(65, emviTotal);
        publishSpecial(66, narcota);
        publishSpecial(71, volokno);
        publishSpecial(72, lak);
        publishSpecial(73, marker);
        publishSpecial(74, metal);
        publishSpecial(75, neft);
        publishSpecial(76, shut);
        publishSpecial(77, steklo);
        publishSpecial(78, polimer);
        publishSpecial(79, docum);
        publishSpecial(80, spirt);
        publishSpecial(81, food);
    }

    //валовые/повторные исследования
    private void fillExp(String type) {
        // Counts Expertz whose type code equals type into the same twenty crime buckets as
        // fillOMP. Type "01" results go to sh5 rows 30 to 49 and are added to sh1 column 25. Type
        // "02" results go to sh5 row 51 and to sh1 columns 29 and 30.
        LineOfExp total = new LineOfExp();
        LineOfExp health = new LineOfExp();
        LineOfExp kills = new LineOfExp();
        LineOfExp invalid = new LineOfExp();
        LineOfExp polovoi = new LineOfExp();
        LineOfExp sexcrime = new LineOfExp();
        LineOfExp sobstv = new LineOfExp();
        LineOfExp kradem = new LineOfExp();
        LineOfExp kradem_01 = new LineOfExp();
        LineOfExp kradem_02 = new LineOfExp();
        LineOfExp grabim = new LineOfExp();
        LineOfExp grabim_in = new LineOfExp();
        LineOfExp razboi = new LineOfExp();
        LineOfExp razboi_in = new LineOfExp();
        LineOfExp krad_auto = new LineOfExp();
        LineOfExp bad_money = new LineOfExp();
        LineOfExp poryadok = new LineOfExp();
        LineOfExp veapon = new LineOfExp();
        LineOfExp pdd = new LineOfExp();
        LineOfExp narcota = new LineOfExp();

        for (Expertz exp : expList) {
            // Plain string equality, so only entries whose type code is exactly the passed "01" or
            // "02" are counted.
            if (!exp.getTypeCode().equals(type)) //валовая/повторная
                continue;
            total.add(exp);

            String crimeCode = exp.getCrime().getCrimeCode();
            if (crimeCode.startsWith("0"))
                crimeCode = crimeCode.substring(1);
            int code = new Integer(crimeCode);

            // The crime-code mapping is the same as in fillOMP, fillIK and fillRevels, so a record
            // of a given code lands on the same rows in every sheet. A change to one switch has to
            // be repeated in the others to keep the rows aligned.
            switch (code) {
                case 1:
                    health.add(exp);
                    kills.add(exp);
                    break;
                case 2:
                    health.add(exp);
                    invalid.add(exp);
                    break;
                case 3:
                    health.add(exp);
                    break;
                case 4:
                    polovoi.add(exp);
                    sexcrime.add(exp);
                    break;
                case 5:
                    polovoi.add(exp);
                    break;
                case 6:
                    sobstv.add(exp);
                    kradem.add(exp);
                    break;
                case 7:
                    sobstv.add(exp);
                    kradem.add(exp);
                    kradem_01.add(exp);
                    if ("07-01".equals(exp.getCrime().getCrimeSubCode()))
                        kradem_02.add(exp);
                    break;
                case 8:
                    sobstv.add(exp);
                    krad_auto.add(exp);
                    break;
                case 9:
                    sobstv.add(exp);
                    break;
                case 10:
                    sobstv.add(exp);
                    grabim.add(exp);
                    grabim_in.add(exp);
                    break;
                case 11:
                    sobstv.add(exp);
                    grabim.add(exp);
                    break;
                case 12:
                    sobstv.add(exp);
                    razboi.add(exp);
                    razboi_in.add(exp);
                    break;
                case 13:
                    sobstv.add(exp);
                    razboi.add(exp);
                    break;
                case 14:
                    sobstv.add(exp);
                    break;
                case 15:
                    sobstv.add(exp);
                    break;
                case 16:
                    sobstv.add(exp);
                    krad_auto.add(exp);
                    break;
                case 17:
                    sobstv.add(exp);
                    break;
                case 18:
                    sobstv.add(exp);
                    break;
                case 21:
                    bad_money.add(exp);
                    break;
                case 26:
                    poryadok.add(exp);
                    break;
                case 28:
                    poryadok.add(exp);
                    break;
                case 30:
                    poryadok.add(exp);
                    break;
                case 31:
                    poryadok.add(exp);
                    break;
                case 32:
                    poryadok.add(exp);
                    veapon.add(exp);
                    break;
                case 33:
                    poryadok.add(exp);
                    veapon.add(exp);
                    break;
                case 34:
                    poryadok.add(exp);
                    break;
                case 35:
                    poryadok.add(exp);
                    narcota.add(exp);
                    break;
                case 36:
                    poryadok.add(exp);
                    narcota.add(exp);
                    break;
                case 37:
                    poryadok.add(exp);
                    narcota.add(exp);
                    break;
                case 38:
                    poryadok.add(exp);
                    break;
                case 39:
                    poryadok.add(exp);
                    break;
                case 40:
                    poryadok.add(exp);
                    pdd.add(exp);
                    break;
                case 42:
                    poryadok.add(exp);
                    pdd.add(exp);
                    break;
                case 43:
                    poryadok.add(exp);
                    pdd.add(exp);
                    break;
                case 44:
                    poryadok.add(exp);
                    pdd.add(exp);
                    break;
                case 55:
                    health.add(exp);
                    break;
                case 56:
                    health.add(exp);
                    break;
                case 59:
                    poryadok.add(exp);
                    break;
            }
        }

        //итого пошли публиковать результаты в готовый документ
        if ("01".equals(type)) { //выполнено исследований
            // publishExpertz adds each count to sh1 column 25, which publishOMP already set, and
            // writes the detailed counts to sh5 rows 30 to 49.
            publishExpertz(30, total);
            publishExpertz(31, health);
            publishExpertz(32, kills);
            publishExpertz(33, invalid);
            publishExpertz(34, polovoi);
            publishExpertz(35, sexcrime);
            publishExpertz(36, sobstv);
            publishExpertz(37, kradem);
            publishExpertz(38, kradem_01);
            publishExpertz(39, kradem_02);
            publishExpertz(40, grabim);
            publishExpertz(41, grabim_in);
            publishExpertz(42, razboi);
            publishExpertz(43, razboi_in);
            publishExpertz(44, krad_auto);
            publishExpertz(45, bad_money);
            publishExpertz(46, poryadok);
            publishExpertz(47, veapon);
            publishExpertz(48, pdd);
            publishExpertz(49, narcota);
        }
        if ("02".equals(type)) { //исследовано объектов
            // Row 51 of sh5 takes the type "02" totals. publishIssled then writes the per-bucket
            // totals into sh1 columns 29 and 30, and fillSP later adds to column 29.
            addToExpertz(51, total);
            publishIssled(30, total);
            publishIssled(31, health);
            publishIssled(32, kills);
            publishIssled(33, invalid);
            publishIssled(34, polovoi);
            publishIssled(35, sexcrime);
            publishIssled(36, sobstv);
            publishIssled(37, kradem);
            publishIssled(38, kradem_01);
            publishIssled(39, kradem_02);
            publishIssled(40, grabim);
            publishIssled(41, grabim_in);
            publishIssled(42, razboi);
            publishIssled(43, razboi_in);
            publishIssled(44, krad_auto);
            publishIssled(45, bad_money);
            publishIssled(46, poryadok);
            publishIssled(47, veapon);
            publishIssled(48, pdd);
            publishIssled(49, narcota);
        }
    }

    //инфокарты
    private void fillIK() {
        // Loads InfoCards for the period and counts them by the crime of their Expertz into the
        // standard twenty buckets, which are written to sh4.
        List<InfoCard> iks = crimesDAO.getInfoCards(departmentCode, yearTextBox.getValue(), nMonths);
        LineOfIK total = new LineOfIK();
        LineOfIK health = new LineOfIK();
        LineOfIK kills = new LineOfIK();
        LineOfIK invalid = new LineOfIK();
        LineOfIK polovoi = new LineOfIK();
        LineOfIK sexcrime = new LineOfIK();
        LineOfIK sobstv = new LineOfIK();
        LineOfIK kradem = new LineOfIK();
        LineOfIK kradem_01 = new LineOfIK();
        LineOfIK kradem_02 = new LineOfIK();
        LineOfIK grabim = new LineOfIK();
        LineOfIK grabim_in = new LineOfIK();
        LineOfIK razboi = new LineOfIK();
        LineOfIK razboi_in = new LineOfIK();
        LineOfIK krad_auto = new LineOfIK();
        LineOfIK bad_money = new LineOfIK();
        LineOfIK poryadok = new LineOfIK();
        LineOfIK veapon = new LineOfIK();
        LineOfIK pdd = new LineOfIK();
        LineOfIK narcota = new LineOfIK();

        for (InfoCard ik : iks) {
            // total is incremented before the crime code is read. The card's Expertz and its Crime
            // must both be non-null, since getCrimeCode is called on them.
            total.add(ik);

            String crimeCode = ik.getExpertz().getCrime().getCrimeCode();
            if (crimeCode == null) // карта без преступления (empty fabula): только в итоге
                continue;
            if (crimeCode.startsWith("0"))
                crimeCode = crimeCode.substring(1);
            int code = new Integer(crimeCode);

            // Same code-to-bucket mapping as the other fill methods, so row 30 + n of sh4 matches
            // row 30 + n of the other sheets.
            switch (code) {
                case 1:
                    health.add(ik);
                    kills.add(ik);
                    break;
                case 2:
                    health.add(ik);
                    invalid.add(ik);
                    break;
                case 3:
                    health.add(ik);
                    break;
                case 4:
                    polovoi.add(ik);
                    sexcrime.add(ik);
                    break;
                case 5:
                    polovoi.add(ik);
                    break;
                case 6:
                    sobstv.add(ik);
                    kradem.add(ik);
                    break;
                case 7:
                    sobstv.add(ik);
                    kradem.add(ik);
                    kradem_01.add(ik);
                    if ("07-01".equals(ik.getExpertz().getCrime().getCrimeSubCode()))
                        kradem_02.add(ik);
                    break;
                case 8:
                    sobstv.add(ik);
                    krad_auto.add(ik);
                    break;
                case 9:
                    sobstv.add(ik);
                    break;
                case 10:
                    sobstv.add(ik);
                    grabim.add(ik);
                    grabim_in.add(ik);
                    break;
                case 11:
                    sobstv.add(ik);
                    grabim.add(ik);
                    break;
                case 12:
                    sobstv.add(ik);
                    razboi.add(ik);
                    razboi_in.add(ik);
                    break;
                case 13:
                    sobstv.add(ik);
                    razboi.add(ik);
                    break;
                case 14:
                    sobstv.add(ik);
                    break;
                case 15:
                    sobstv.add(ik);
                    break;
                case 16:
                    sobstv.add(ik);
                    krad_auto.add(ik);
                    break;
                case 17:
                    sobstv.add(ik);
                    break;
                case 18:
                    sobstv.add(ik);
                    break;
                case 21:
                    bad_money.add(ik);
                    break;
                case 26:
                    poryadok.add(ik);
                    break;
                case 28:
                    poryadok.add(ik);
                    break;
                case 30:
                    poryadok.add(ik);
                    break;
                case 31:
                    poryadok.add(ik);
                    break;
                case 32:
                    poryadok.add(ik);
                    veapon.add(ik);
                    break;
                case 33:
                    poryadok.add(ik);
                    veapon.add(ik);
                    break;
                case 34:
                    poryadok.add(ik);
                    break;
                case 35:
                    poryadok.add(ik);
                    narcota.add(ik);
                    break;
                case 36:
                    poryadok.add(ik);
                    narcota.add(ik);
                    break;
                case 37:
                    poryadok.add(ik);
                    narcota.add(ik);
                    break;
                case 38:
                    poryadok.add(ik);
                    break;
                case 39:
                    poryadok.add(ik);
                    break;
                case 40:
                    poryadok.add(ik);
                    pdd.add(ik);
                    break;
                case 42:
                    poryadok.add(ik);
                    pdd.add(ik);
                    break;
                case 43:
                    poryadok.add(ik);
                    pdd.add(ik);
                    break;
                case 44:
                    poryadok.add(ik);
                    pdd.add(ik);
                    break;
                case 55:
                    health.add(ik);
                    break;
                case 56:
                    health.add(ik);
                    break;
                case 59:
                    poryadok.add(ik);
                    break;
            }
        }

        // Only three LineOfIK values per row reach sh4, in columns 42 to 44; the bucket's own
        // total is not written.
        publishIKs(30, total);
        publishIKs(31, health);
        publishIKs(32, kills);
        publishIKs(33, invalid);
        publishIKs(34, polovoi);
        publishIKs(35, sexcrime);
        publishIKs(36, sobstv);
        publishIKs(37, kradem);
        publishIKs(38, kradem_01);
        publishIKs(39, kradem_02);
        publishIKs(40, grabim);
        publishIKs(41, grabim_in);
        publishIKs(42, razboi);
        publishIKs(43, razboi_in);
        publishIKs(44, krad_auto);
        publishIKs(45, bad_money);
        publishIKs(46, poryadok);
        publishIKs(47, veapon);
        publishIKs(48, pdd);
        publishIKs(49, narcota);
    }

    //субъектные портреты
    private void fillSP() {
        // Counts SubjectPortret records with plain double counters instead of line objects,
        // because only one number per row is published.
        List<SubjectPortret> sps = crimesDAO.getSubjectPortrets(departmentCode, yearTextBox.getValue(), nMonths);
        double total = 0;
        double health = 0;
        double kills = 0;
        double invalid = 0;
        double polovoi = 0;
        double sexcrime = 0;
        double sobstv = 0;
        double kradem = 0;
        double kradem_01 = 0;
        double kradem_02 = 0;
        double grabim = 0;
        double grabim_in = 0;
        double razboi = 0;
        double razboi_in = 0;
        double krad_auto = 0;
        double bad_money = 0;
        double poryadok = 0;
        double veapon = 0;
        double pdd = 0;
        double narcota = 0;

        for (SubjectPortret sp : sps) {
            // Every record counts in total before its code is examined. A record whose code is
            // missing from the switch counts in total only.
            total++;

            String crimeCode = sp.getCrime().getCrimeCode();
            if (crimeCode.startsWith("0"))
                crimeCode = crimeCode.substring(1);
            int code = new Integer(crimeCode);

            switch (code) {
                case 1:
                    health++;
                    kills++;
                    break;
                case 2:
                    health++;
                    invalid++;
                    break;
                case 3:
                    health++;
                    break;
                case 4:
                    polovoi++;
                    sexcrime++;
                    break;
                case 5:
                    polovoi++;
                    break;
                case 6:
                    sobstv++;
                    kradem++;
                    break;
                case 7:
                    sobstv++;
                    kradem++;
                    kradem_01++;
                    if ("07-01".equals(sp.getCrime().getCrimeSubCode()))
                        kradem_02++;
                    break;
                case 8:
                    sobstv++;
                    krad_auto++;
                    break;
                case 9:
                    sobstv++;
                    break;
                case 10:
                    sobstv++;
                    grabim++;
                    grabim_in++;
                    break;
                case 11:
                    sobstv++;
                    grabim++;
                    break;
                case 12:
                    sobstv++;
                    razboi++;
                    razboi_in++;
                    break;
                case 13:
                    sobstv++;
                    razboi++;
                    break;
                case 14:
                    sobstv++;
                    break;
                case 15:
                    sobstv++;
                    break;
                case 16:
                    sobstv++;
                    krad_auto++;
                    break;
                case 17:
                    sobstv++;
                    break;
                case 18:
                    sobstv++;
                    break;
                case 21:
                    bad_money++;
                    break;
                case 26:
                    poryadok++;
                    break;
                case 28:
                    poryadok++;
                    break;
                case 30:
                    poryadok++;
                    break;
                case 31:
                    poryadok++;
                    break;
                case 32:
                    poryadok++;
                    veapon++;
                    break;
                case 33:
                    poryadok++;
                    veapon++;
                    break;
                case 34:
                    poryadok++;
                    break;
                case 35:
                    poryadok++;
                    narcota++;
                    break;
                case 36:
                    poryadok++;
                    narcota++;
                    break;
                case 37:
                    poryadok++;
                    narcota++;
                    break;
                case 38:
                    poryadok++;
                    break;
                case 39:
                    poryadok++;
                    break;
                case 40:
                    poryadok++;
                    pdd++;
                    break;
                case 42:
                    poryadok++;
                    pdd++;
                    break;
                case 43:
                    poryadok++;
                    pdd++;
                    break;
                case 44:
                    poryadok++;
                    pdd++;
                    break;
                case 55:
                    health++;
                    break;
                case 56:
                    health++;
                    break;
                case 59:
                    poryadok++;
                    break;
            }
        }

        // publishSP adds each count to sh1 column 29, which fillExp("02") set, and writes it alone
        // in column 31. Example: four type "02" examinations and two portraits on row 30 give 6 in
        // column 29 and 2 in column 31.
        publishSP(30, total);
        publishSP(31, health);
        publishSP(32, kills);
        publishSP(33, invalid);
        publishSP(34, polovoi);
        publishSP(35, sexcrime);
        publishSP(36, sobstv);
        publishSP(37, kradem);
        publishSP(38, kradem_01);
        publishSP(39, kradem_02);
        publishSP(40, grabim);
        // No call is made for rows 41 and 43, so those rows keep the values that publishIssled
        // wrote.
        publishSP(42, razboi);
        publishSP(44, krad_auto);
        publishSP(45, bad_money);
        publishSP(46, poryadok);
        publishSP(47, veapon);
        publishSP(48, pdd);
        publishSP(49, narcota);
    }

    //следы
    private void fillRevels() {
        // flint is passed through to the query. onDepartment sets it from the department code, and
        // saveAll may have updated it from the screen.
        List<Revelation> list = crimesDAO.getRevs(departmentCode, yearTextBox.getValue(), nMonths, flint);
        LineOfRevel total = new LineOfRevel();
        LineOfRevel health = new LineOfRevel();
        LineOfRevel kills = new LineOfRevel();
        LineOfRevel invalid = new LineOfRevel();
        LineOfRevel polovoi = new LineOfRevel();
        LineOfRevel sexcrime = new LineOfRevel();
        LineOfRevel sobstv = new LineOfRevel();
        LineOfRevel kradem = new LineOfRevel();
        LineOfRevel kradem_01 = new LineOfRevel();
        LineOfRevel kradem_02 = new LineOfRevel();
        LineOfRevel grabim = new LineOfRevel();
        LineOfRevel grabim_in = new LineOfRevel();
        LineOfRevel razboi = new LineOfRevel();
        LineOfRevel razboi_in = new LineOfRevel();
        LineOfRevel krad_auto = new LineOfRevel();
        LineOfRevel bad_money = new LineOfRevel();
        LineOfRevel poryadok = new LineOfRevel();
        LineOfRevel veapon = new LineOfRevel();
        LineOfRevel pdd = new LineOfRevel();
        LineOfRevel narcota = new LineOfRevel();

        for (Revelation revel : list) {
            // Only type codes R or S, compared without regard to case, are counted; all other
            // Revelation records are skipped, also from total.
            if ("R".equalsIgnoreCase(revel.getTypeCode()) || "S".equalsIgnoreCase(revel.getTypeCode())) {
                total.add(revel);

                // The crime is taken from the first info card's Expertz. The sub code is read here
                // once so the code-7 branch can test it.
                String crimeCode = revel.getInfoCard1().getExpertz().getCrime().getCrimeCode();
                String crimeSubCode = revel.getInfoCard1().getExpertz().getCrime().getCrimeSubCode();
                if (crimeCode.startsWith("0"))
                    crimeCode = crimeCode.substring(1);
                int code = new Integer(crimeCode);

                switch (code) {
                    case 1:
                        health.add(revel);
                        kills.add(revel);
                        break;
                    case 2:
                        health.add(revel);
                        invalid.add(revel);
                        break;
                    case 3:
                        health.add(revel);
                        break;
                    case 4:
                        polovoi.add(revel);
                        sexcrime.add(revel);
                        break;
                    case 5:
                        polovoi.add(revel);
                        break;
                    case 6:
                        sobstv.add(revel);
                        kradem.add(revel);
                        break;
                    case 7:
                        sobstv.add(revel);
                        kradem.add(revel);
                        kradem_01.add(revel);
                        if ("07-01".equals(crimeSubCode))
                            kradem_02.add(revel);
                        break;
                    case 8:
                        sobstv.add(revel);
                        krad_auto.add(revel);
                        break;
                    case 9:
                        sobstv.add(revel);
                        break;
                    case 10:
                        sobstv.add(revel);
                        grabim.add(revel);
                        grabim_in.add(revel);
                        break;
                    case 11:
                        sobstv.add(revel);
                        grabim.add(revel);
                        break;
                    case 12:
                        sobstv.add(revel);
                        razboi.add(revel);
                        razboi_in.add(revel);
                        break;
                    case 13:
                        sobstv.add(revel);
                        razboi.add(revel);
                        break;
                    case 14:
                        sobstv.add(revel);
                        break;
                    case 15:
                        sobstv.add(revel);
                        break;
                    case 16:
                        sobstv.add(revel);
                        krad_auto.add(revel);
                        break;
                    case 17:
                        sobstv.add(revel);
                        break;
                    case 18:
                        sobstv.add(revel);
                        break;
                    case 21:
                        bad_money.add(revel);
                        break;
                    case 26:
                        poryadok.add(revel);
                        break;
                    case 28:
                        poryadok.add(revel);
                        break;
                    case 30:
                        poryadok.add(revel);
                        break;
                    case 31:
                        poryadok.add(revel);
                        break;
                    case 32:
                        poryadok.add(revel);
                        veapon.add(revel);
                        break;
                    case 33:
                        poryadok.add(revel);
                        veapon.add(revel);
                        break;
                    case 34:
                        poryadok.add(revel);
                        break;
                    case 35:
                        poryadok.add(revel);
                        narcota.add(revel);
                        break;
                    case 36:
                        poryadok.add(revel);
                        narcota.add(revel);
                        break;
                    case 37:
                        poryadok.add(revel);
                        narcota.add(revel);
                        break;
                    case 38:
                        poryadok.add(revel);
                        break;
                    case 39:
                        poryadok.add(revel);
                        break;
                    case 40:
                        poryadok.add(revel);
                        pdd.add(revel);
                        break;
                    case 42:
                        poryadok.add(revel);
                        pdd.add(revel);
                        break;
                    case 43:
                        poryadok.add(revel);
                        pdd.add(revel);
                        break;
                    case 44:
                        poryadok.add(revel);
                        pdd.add(revel);
                        break;
                    case 55:
                        health.add(revel);
                        break;
                    case 56:
                        health.add(revel);
                        break;
                    case 59:
                        poryadok.add(revel);
                }
            }
        }
        // publishRevel sets sh3 columns 25, 26, 27 and 29 for rows 30 to 49. fillRevelsCP then
        // adds its counts to columns 25 and 29.
        publishRevel(30, total);
        publishRevel(31, health);
        publishRevel(32, kills);
        publishRevel(33, invalid);
        publishRevel(34, polovoi);
        publishRevel(35, sexcrime);
        publishRevel(36, sobstv);
        publishRevel(37, kradem);
        publishRevel(38, kradem_01);
        publishRevel(39, kradem_02);
        publishRevel(40, grabim);
        publishRevel(41, grabim_in);
        publishRevel(42, razboi);
        publishRevel(43, razboi_in);
        publishRevel(44, krad_auto);
        publishRevel(45, bad_money);
        publishRevel(46, poryadok);
        publishRevel(47, veapon);
        publishRevel(48, pdd);
        publishRevel(49, narcota);
    }

    //следы по расследованиям ЦП
    private void fillRevelsCP() {
        // Counts RevelationCP records by the crime of their first CP link, using plain counters.
        // The counts are added onto the sh3 rows that fillRevels just wrote.
        List<RevelationCP> list = crimesDAO.getRevCPs(departmentCode, yearTextBox.getValue(), nMonths);
        double total = 0;
        double health = 0;
        double kills = 0;
        double invalid = 0;
        double polovoi = 0;
        double sexcrime = 0;
        double sobstv = 0;
        double kradem = 0;
        double kradem_01 = 0;
        double kradem_02 = 0;
        double grabim = 0;
        double grabim_in = 0;
        double razboi = 0;
        double razboi_in = 0;
        double krad_auto = 0;
        double bad_money = 0;
        double poryadok = 0;
        double veapon = 0;
        double pdd = 0;
        double narcota = 0;

        for (RevelationCP revel : list) {
            // Only type R counts here; unlike fillRevels, S is not accepted.
            if ("R".equalsIgnoreCase(revel.getTypeCode())) {
                total++;

                // The crime comes from getCp1 rather than from an info card, and its sub code is
                // taken once for the code-7 branch.
                String crimeCode = revel.getCp1().getCrime().getCrimeCode();
                String crimeSubCode = revel.getCp1().getCrime().getCrimeSubCode();
                if (crimeCode.startsWith("0"))
                    crimeCode = crimeCode.substring(1);
                int code = new Integer(crimeCode);

                switch (code) {
                    case 1:
                        health++;
                        kills++;
                        break;
                    case 2:
                        health++;
                        invalid++;
                        break;
                    case 3:
                        health++;
                        break;
                    case 4:
                        polovoi++;
                        sexcrime++;
                        break;
                    case 5:
                        polovoi++;
                        break;
                    case 6:
                        sobstv++;
                        kradem++;
                        break;
                    case 7:
                        sobstv++;
                        kradem++;
                        kradem_01++;
                        if ("07-01".equals(crimeSubCode))
                            kradem_02++;
                        break;
                    case 8:
                        sobstv++;
                        krad_auto++;
                        break;
                    case 9:
                        sobstv++;
                        break;
                    case 10:
                        sobstv++;
                        grabim++;
                        grabim_in++;
                        break;
                    case 11:
                        sobstv++;
                        grabim++;
                        break;
                    case 12:
                        sobstv++;
                        razboi++;
                        razboi_in++;
                        break;
                    case 13:
                        sobstv++;
                        razboi++;
                        break;
                    case 14:
                        sobstv++;
                        break;
                    case 15:
                        sobstv++;
                        break;
                    case 16:
                        sobstv++;
                        krad_auto++;
                        break;
                    case 17:
                        sobstv++;
                        break;
                    case 18:
                        sobstv++;
                        break;
                    case 21:
                        bad_money++;
                        break;
                    case 26:
                        poryadok++;
                        break;
                    case 28:
                        poryadok++;
                        break;
                    case 30:
                        poryadok++;
                        break;
                    case 31:
                        poryadok++;
                        break;
                    case 32:
                        poryadok++;
                        veapon++;
                        break;
                    case 33:
                        poryadok++;
                        veapon++;
                        break;
                    case 34:
                        poryadok++;
                        break;
                    case 35:
                        poryadok++;
                        narcota++;
                        break;
                    case 36:
                        poryadok++;
                        narcota++;
                        break;
                    case 37:
                        poryadok++;
                        narcota++;
                        break;
                    case 38:
                        poryadok++;
                        break;
                    case 39:
                        poryadok++;
                        break;
                    case 40:
                        poryadok++;
                        pdd++;
                        break;
                    case 42:
                        poryadok++;
                        pdd++;
                        break;
                    case 43:
                        poryadok++;
                        pdd++;
                        break;
                    case 44:
                        poryadok++;
                        pdd++;
                        break;
                    case 55:
                        health++;
                        break;
                    case 56:
                        health++;
                        break;
                    case 59:
                        poryadok++;
                }
            }
        }
        // Each count is added to two sh3 columns already set by publishRevel, so this runs only
        // after fillRevels.
        publishRevelCP(30, total);
        publishRevelCP(31, health);
        publishRevelCP(32, kills);
        publishRevelCP(33, invalid);
        publishRevelCP(34, polovoi);
        publishRevelCP(35, sexcrime);
        publishRevelCP(36, sobstv);
        publishRevelCP(37, kradem);
        publishRevelCP(38, kradem_01);
        publishRevelCP(39, kradem_02);
        publishRevelCP(40, grabim);
        publishRevelCP(41, grabim_in);
        publishRevelCP(42, razboi);
        publishRevelCP(43, razboi_in);
        publishRevelCP(44, krad_auto);
        publishRevelCP(45, bad_money);
        publishRevelCP(46, poryadok);
        publishRevelCP(47, veapon);
        publishRevelCP(48, pdd);
        publishRevelCP(49, narcota);
    }


    //публикация результатов специальных исследований
    private void publishSpecial(int nrow, LineOfSpecial line) {
        // Writes four LineOfSpecial values to columns 25 to 28 of the given sh6 row; the template
        // must define that row and those cells.
        Row row = sh6.getRow(nrow);
        row.getCell(25).setCellValue(line.issTotal);
        row.getCell(26).setCellValue(line.issResult);
        row.getCell(27).setCellValue(line.expTotal);
        row.getCell(28).setCellValue(line.expResult);
    }


    //публикация ОМП но в локальном разрезе (вкладка 1 отчета)
    private void publishOMP(int nrow, LineOfOMP line) {
        // Overwrites sh1 columns 25 and 26 with the Omp total and column 28 with the size of
        // line.crimes. Column 25 is a base that publishExpertz later increases.
        sh1.getRow(nrow).getCell(25).setCellValue(line.total);
        sh1.getRow(nrow).getCell(26).setCellValue(line.total);
        sh1.getRow(nrow).getCell(28).setCellValue(line.crimes.size());

        //вкладка 2 - ОМП
        Row row = sh2.getRow(nrow);
        // Thirteen LineOfOMP counts fill sh2 columns 25 to 37 of the same row number, in field
        // order.
        row.getCell(25).setCellValue(line.total);
        row.getCell(26).setCellValue(line.dactil);
        row.getCell(27).setCellValue(line.trasol);
        row.getCell(28).setCellValue(line.trasol_01);
        row.getCell(29).setCellValue(line.trasol_02);
        row.getCell(30).setCellValue(line.trasol_03);
        row.getCell(31).setCellValue(line.ballistic);
        row.getCell(32).setCellValue(line.ballistic_01);
        row.getCell(33).setCellValue(line.kemvi);
        row.getCell(34).setCellValue(line.kemvi_01);
        row.getCell(35).setCellValue(line.explosive);
        row.getCell(36).setCellValue(line.fire);
        row.getCell(37).setCellValue(line.tkan);
    }

    private void publishIssled(int nrow, LineOfExp line) {
        // Sets both columns 29 and 30 to the type "02" total. Column 29 is a base that publishSP
        // adds to, while column 30 keeps the plain total.
        Row row = sh1.getRow(nrow);
        row.getCell(29).setCellValue(line.total);
        row.getCell(30).setCellValue(line.total);
    }

    private void publishSP(int nrow, double line) {
        // Reads column 29 as a number and writes back the sum with this count. The cell must hold
        // a numeric value, since getNumericCellValue is used to read it.
        Row row = sh1.getRow(nrow);
        double sum = row.getCell(29).getNumericCellValue();
        row.getCell(29).setCellValue(sum + line);
        row.getCell(31).setCellValue(line);
    }

    //публикация исследованных следов (вкладка 3 отчета)
    private void publishRevel(int nrow, LineOfRevel line) {
        // Column 28 is not written here. Columns 25 and 29 are later raised by publishRevelCP.
        Row row = sh3.getRow(nrow);
        row.getCell(25).setCellValue(line.total);
        row.getCell(26).setCellValue(line.dactil);
        row.getCell(27).setCellValue(line.trasol);
        row.getCell(29).setCellValue(line.another);
    }

    private void publishRevelCP(int nrow, double line) {
        // Example: if publishRevel wrote total 8 and another 3 to the row and this count is 2,
        // column 25 ends at 10 and column 29 at 5.
        Row row = sh3.getRow(nrow);
        double sum = row.getCell(25).getNumericCellValue();
        row.getCell(25).setCellValue(sum + line);
        sum = row.getCell(29).getNumericCellValue();
        row.getCell(29).setCellValue(sum + line);

    }

    //публикация числа ИК (вкладка 4 отчета)
    private void publishIKs(int nrow, LineOfIK line) {
        // Writes the three LineOfIK fields dactil, footwear and breaking to columns 42, 43 and 44
        // of the sh4 row.
        Row row = sh4.getRow(nrow);
        row.getCell(42).setCellValue(line.dactil);
        row.getCell(43).setCellValue(line.footwear);
        row.getCell(44).setCellValue(line.breaking);
    }

    //публикация результатов экспертиз в локальном разрезе. Валовые исследования (вкладка 5)
    private void publishExpertz(int nrow, LineOfExp line) {
        // Adds the type "01" total to the Omp total already in sh1 column 25, and writes it alone
        // in column 27. Example: five Omp and twelve type "01" examinations on row 30 give column
        // 25 = 17 and column 27 = 12.
        double sum = sh1.getRow(nrow).getCell(25).getNumericCellValue();
        sh1.getRow(nrow).getCell(25).setCellValue(line.total + sum);
        sh1.getRow(nrow).getCell(27).setCellValue(line.total);

        // Fifteen LineOfExp counts fill sh5 columns 25 to 39, with each plus count placed in the
        // column right after its base count.
        Row row = sh5.getRow(nrow);
        row.getCell(25).setCellValue(line.tradic);
        row.getCell(26).setCellValue(line.dactil);
        row.getCell(27).setCellValue(line.dactil_plus);
        row.getCell(28).setCellValue(line.trasol);
        row.getCell(29).setCellValue(line.trasol_plus);
        row.getCell(30).setCellValue(line.trasol_01);
        row.getCell(31).setCellValue(line.trasol_01_plus);
        row.getCell(32).setCellValue(line.trasol_02);
        row.getCell(33).setCellValue(line.trasol_02_plus);
        row.getCell(34).setCellValue(line.ballistic);
        row.getCell(35).setCellValue(line.ballistic_01);
        row.getCell(36).setCellValue(line.knife);
        row.getCell(37).setCellValue(line.handwrite);
        row.getCell(38).setCellValue(line.ted);
        row.getCell(39).setCellValue(line.portret);
    }

    private void addToExpertz(int nrow, LineOfExp line) {
        // Fills sh5 row 51 with the type "02" counts in the same columns publishExpertz uses. The
        // plus columns 27, 29, 31 and 33 are left as the template has them.
        Row row = sh5.getRow(nrow);
        row.getCell(25).setCellValue(line.tradic);
        row.getCell(26).setCellValue(line.dactil);
        row.getCell(28).setCellValue(line.trasol);
        row.getCell(30).setCellValue(line.trasol_01);
        row.getCell(32).setCellValue(line.trasol_02);
        row.getCell(34).setCellValue(line.ballistic);
        row.getCell(35).setCellValue(line.ballistic_01);
        row.getCell(36).setCellValue(line.knife);
        row.getCell(37).setCellValue(line.handwrite);
        row.getCell(38).setCellValue(line.ted);
        row.getCell(39).setCellValue(line.portret);
    }


}
