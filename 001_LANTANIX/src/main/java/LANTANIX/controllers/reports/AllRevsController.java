/*
 * A ZK window controller that gathers report filters from the page and exports a summary of
 * disclosures as an Excel (.xls) download. afterCompose sets default dates, may lock the
 * department and creates the data binder. onClick$ok relies on that binder being in place. It
 * saves the form into the fields and queries two record kinds through CrimesDAO. It then groups
 * them per crime into three lists (dactyloscopy, portraits, trace), lays out a 32-column sheet
 * with a title, three header rows and one block of rows per crime, and streams the workbook to the
 * browser.
 */
package LANTANIX.controllers.reports;

import LANTANIX.core.Answer;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("allRevsWin")
public class AllRevsController
{
    /**
     * Root window of the page; the data binder is built on it, so its annotated bindings decide
     * which fields below are loaded and saved.
     */
    @Resource
    private Window allRevsWin;
    
    /**
     * Only its selected index is used, passed unchanged to both DAO queries; a ZK Listbox reports
     * -1 when nothing is selected.
     */
    @Resource
    private Listbox ugdListbox;
    
    /**
     * Disabled in afterCompose when the session user has a department code, so the user cannot
     * pick another department.
     */
    @Resource
    private Listbox depListbox;
    
    @Resource
    private CrimesDAO crimesDAO;
    
    /**
     * Can be null; afterCompose checks this before reading the user's department.
     */
    @Resource
    private SessionUser sessionUser;
    
    /**
     * Constant page title and header include path, exposed through the getters below for the page
     * to bind to.
     */
    private static final String pageName = "Сводка по раскрытиям различных видов.";
    private static final String fileName = "components/header.zul";
    
    /**
     * Created in afterCompose; onClick$ok calls saveAll on it, so afterCompose must have run
     * before the button is handled.
     */
    private AnnotateDataBinder binder;
    
    /**
     * Which disclosure kinds go into the report; all start enabled and at least one must stay
     * enabled or onClick$ok rejects the request.
     */
    private Boolean dacts = true;
    private Boolean photos = true;
    private Boolean tracs = true;
    
    /**
     * Report period, both required by onClick$ok and printed in the sheet title.
     */
    private Date startDate;
    private Date stopDate;
    
    /**
     * Department filter; only its unit code is sent to the DAO, and null means no department was
     * chosen.
     */
    private DictUnit depDU;
    private DictUnit areaDU;
            
    /**
     * Second date pair, passed to both queries as is and allowed to stay null.
     */
    private Date startDateIK;
    private Date stopDateIK;
    
    /**
     * Main crime type; besides filtering, it decides which sub-types getSubCrimes offers.
     */
    private DictUnit crMainDU;
    private DictUnit crSubDU;
    
    private DictUnit sposobDU;
    private DictUnit answerDU;
    
    
    
    public String getPageName() {return pageName;}
    public String getFileName() {return fileName;}

    /**
     * Plain accessors through which the data binder loads field values into the form and saves
     * user input back.
     */
    public Boolean getDacts() {return dacts;}
    public void setDacts(Boolean dacts) {this.dacts = dacts;}
    public Boolean getPhotos() {return photos;}
    public void setPhotos(Boolean photos) {this.photos = photos;}
    public Boolean getTracs() {return tracs;}
    public void setTracs(Boolean tracs) {this.tracs = tracs;}

    public Date getStartDate() {return startDate;}
    public void setStartDate(Date startDate) {this.startDate = startDate;}
    public Date getStopDate() {return stopDate;}
    public void setStopDate(Date stopDate) {this.stopDate = stopDate;}  
    public DictUnit getDepDU() {return depDU;}
    public void setDepDU(DictUnit depDU) {this.depDU = depDU;}
    public DictUnit getAreaDU() {return areaDU;}
    public void setAreaDU(DictUnit areaDU) {this.areaDU = areaDU;}
    public Date getStartDateIK() {return startDateIK;}
    public void setStartDateIK(Date startDateIK) {this.startDateIK = startDateIK;}
    public Date getStopDateIK() {return stopDateIK;}
    public void setStopDateIK(Date stopDateIK) {this.stopDateIK = stopDateIK;}
    public DictUnit getCrMainDU() {return crMainDU;}
    public void setCrMainDU(DictUnit crMainDU) {this.crMainDU = crMainDU;}
    public DictUnit getCrSubDU() {return crSubDU;}
    public void setCrSubDU(DictUnit crSubDU) {this.crSubDU = crSubDU;}
    public DictUnit getSposobDU() {return sposobDU;}
    public void setSposobDU(DictUnit sposobDU) {this.sposobDU = sposobDU;}
    public DictUnit getAnswerDU() {return answerDU;}
    public void setAnswerDU(DictUnit answerDU) {this.answerDU = answerDU;}

    
    
    /**
     * Runs once the window is composed, before any user action, to prepare defaults and the
     * binder.
     */
    @AfterCompose
    public void afterCompose()
    {
        // Both ends of the period start at the current moment, so the form opens with a period of
        // today that the user can widen.
        startDate = new Date();
        stopDate = new Date();

        // Without a session user or department code the department stays free to choose. With one,
        // depDU is fixed to that department's dictionary entry.
        String dCode = (sessionUser == null) ? null : sessionUser.getUser().getDepartmentCode();
        if (dCode != null)
        {
            depDU = DictionariesDAO.getValue("Regions-EKC", dCode);
            depListbox.setDisabled(true);
        }
                
        // The binder is built after the defaults are set, so loadAll shows them in the form
        // straight away.
        binder = new AnnotateDataBinder(allRevsWin);
        binder.loadAll();
    }
    
    /**
     * Builds the department choices with a placeholder first, then the dictionary entries. The
     * placeholder only has its display value set, no unit code.
     */
    public List<DictUnit> getDeps()
    {
        List<DictUnit> ret = new ArrayList<>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- все отделы --");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("Regions-EKC")); 
        
        return ret;
    }

    /**
     * Area choices with a leading placeholder; the selected DictUnit is passed whole to the DAO.
     */
    public List<DictUnit> getAreas()
    {
        List<DictUnit> ret = new ArrayList<>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- все районы --");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("Area")); 
        
        return ret;
    }

    /**
     * Main crime types with a leading placeholder followed by the Incident dictionary.
     */
    public List<DictUnit> getMainCrimes()
    {
        List<DictUnit> ret = new ArrayList<>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- все виды --");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("Incident")); 
        
        return ret;
    }
    
    /**
     * Sub-types depend on the chosen main type. With no main type chosen only the placeholder is
     * returned. Once one is chosen, the PrecisedIncident entries for its unit code follow the
     * placeholder.
     */
    public List<DictUnit> getSubCrimes()
    {
        List<DictUnit> ret = new ArrayList<>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- все подвиды --");
        ret.add(tmp);
        if (getCrMainDU() != null)
            ret.addAll(DictionariesDAO.getValues("PrecisedIncident", getCrMainDU().getUnitCode())); 
        
        return ret;
    }
    
    /**
     * Disclosure method choices with a leading placeholder followed by the RevelationGenus
     * dictionary.
     */
    public List<DictUnit> getSposobs()
    {
        List<DictUnit> ret = new ArrayList<>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- все способы --");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("RevelationGenus")); 
        
        return ret;
    }
    
    /**
     * Formal answer choices; the same DactilAnswers dictionary later turns answer codes into text
     * in the report.
     */
    public List<DictUnit> getAnswers()
    {
        List<DictUnit> ret = new ArrayList<>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- не определено --");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("DactilAnswers")); 
        
        return ret;
    }
    
    /**
     * ZK wires this handler to the click event of the component with id ok. It validates, queries,
     * groups the results per crime and writes the workbook.
     */
    @SuppressWarnings({"resource", "deprecation"})
    public void onClick$ok()
    {
        // Pushes the current form values into the fields first; otherwise validation and queries
        // would see stale values.
        binder.saveAll();
        
        // A WrongValueException stops processing and is shown to the user, so no file is produced.
        if (!dacts && !photos && !tracs)
            throw new WrongValueException("Не выбран не один из видов раскрытий.");
        
        if (startDate == null || stopDate == null)
            throw new WrongValueException("Период должен быть определен полностью.");
        
        // A null code is passed to the DAO when no department is selected.
        String dCode = null;
        if (depDU != null)
            dCode = depDU.getUnitCode();

        List<Crime> crimes = new ArrayList<> ();
        
        // Type codes for the first query. With trace off, only '01' is asked for. With trace on
        // but dactyloscopy off, '02','03','04' are asked for. With both on, types stays null. With
        // both off, '01' is set, but those results are ignored below.
        String types = null;
        
        if (!tracs)
            types = "'01'";
        else if (!dacts)
            types = "'02','03','04'";
            
        // The first query returns Revelation records for dactyloscopy and trace; the three
        // trailing arguments are fixed at null, null and false.
        List<Revelation> revs = crimesDAO.getRevelations(types, dCode, startDate, stopDate, ugdListbox.getSelectedIndex(), areaDU, startDateIK, stopDateIK, crMainDU, crSubDU, answerDU, sposobDU, null, null, false);
        
        // Crimes are collected in first-seen order and deduplicated with contains, which relies on
        // Crime.equals. This order later fixes the row numbering.
        if (dacts || tracs)
        {
            for (Revelation r: revs)
            {
                Crime c = r.getInfoCard1().getExpertz().getCrime();
                if (!crimes.contains(c))
                    crimes.add(c);
            }
        }
        
        // Portrait records are always queried with the same filters (no type list), but they are
        // only used when photos is enabled.
        List<RevelationCP> rcps = crimesDAO.getRevelationCPs(dCode, startDate, stopDate, ugdListbox.getSelectedIndex(), areaDU, startDateIK, stopDateIK, crMainDU, crSubDU, answerDU, sposobDU);
        if (photos)
        {
            for (RevelationCP r: rcps)
            {
                Crime c = r.getCp1().getCrime();
                if (!crimes.contains(c))
                    crimes.add(c);
            }
        }
        
        // Nothing matched any enabled kind, so the user gets a message instead of an empty file.
        if (crimes.isEmpty())
            throw new WrongValueException("Данных не обнаружено.");
        
        // One list per crime and kind; every collected crime gets three empty lists up front, so
        // later get calls for those crimes never return null.
        Map<Crime, List<Revelation>> mapDact = new HashMap<>();
        Map<Crime, List<Revelation>> mapTrac = new HashMap<>();
        Map<Crime, List<RevelationCP>> mapPhot = new HashMap<>();
        
        for (Crime crime: crimes)
        {
            mapDact.put(crime, new ArrayList<>());
            mapTrac.put(crime, new ArrayList<>());
            mapPhot.put(crime, new ArrayList<>());
        }
        
        // Each Revelation is split by its info card type code. "01" goes to the dactyloscopy list
        // and any other code goes to trace. The split follows the code, not the dacts and tracs
        // flags.
        for (Revelation rev: revs)
        {
            Crime c = rev.getInfoCard1().getExpertz().getCrime();
            if (mapDact.get(c) != null && (dacts || tracs))
            {
                if ("01".equals(rev.getInfoCard1().getTypeCode()))
                    mapDact.get(c).add(rev);
                else
                    mapTrac.get(c).add(rev);
            }
        }
        
        // Portrait records are attached to their crime only when photos is on and that crime was
        // collected.
        for (RevelationCP rcp: rcps)
        {
            Crime c = rcp.getCp1().getCrime();
            if (photos && mapPhot.get(c) != null)
                mapPhot.get(c).add(rcp);
        }
            
            
        // HSSFWorkbook produces the binary .xls format, matching the extension used for the
        // download.
        Workbook wb = new HSSFWorkbook();
        Sheet sheet = wb.createSheet("Раскрытия");

        // Gridlines are hidden on screen and in print because the cells carry their own borders;
        // the page prints in landscape to fit 32 columns.
        sheet.setDisplayGridlines(false);
        sheet.setPrintGridlines(false);
        sheet.getPrintSetup().setLandscape(true);
        sheet.getPrintSetup().setHeaderMargin(0.5);
        sheet.getPrintSetup().setFooterMargin(0.5);
       
        
        CellStyle style;
        Font font;
        
        // Title style: centred and wrapped, without borders, in 16-point type.
        style = getPrimitive(wb);
        font = wb.createFont();
        font.setFontName("Times New Roman");
        font.setFontHeightInPoints((short) 16);
        style.setFont(font);
        
        // 32 столбца!!!
        int[] colWidths = 
        {
              1500 // 1 - № п/п
            , 2000 // 2 - УГД
            , 3000 // 3 - Вид пр-ния
            , 2000 // 4 - Дата совер-я
            , 4000 // 5 - Адрес совер-я
            , 3000 // 6 - Рег номер ал/кар
            , 1500 // 7 - № исходящего
            , 2000 // 8 - Дата исходящего
            , 1500 // 9 - № входящего
            , 2000 // 10 - Дата входящего
            , 3000 // 11 - Формализованный ответ
            , 2000 // 12 - Откуда
            , 3000 // 13 - ФИО карточник1
            , 1500 // 14 - Год рождения
            
            , 3000 // 15 - Рег номер СП
            , 1500 // 16 - № исходящего
            , 2000 // 17 - Дата исходящего
            , 1500 // 18 - № входящего
            , 2000 // 19 - Дата входящего
            , 3000 // 20 - Формализованный ответ
            , 2000 // 21 - Откуда
            , 3000 // 22 - ФИО фотография
            , 1500 // 23 - Год рождения

            , 3000 // 24 - Рег номер след
            , 1500 // 25 - № исходящего
            , 2000 // 26 - Дата исходящего
            , 1500 // 27 - № входящего
            , 2000 // 28 - Дата входящего
            , 3000 // 29 - Формализованный ответ
            , 2000 // 30 - Откуда
            , 3000 // 31 - ФИО образец
            , 1500 // 32 - Год рождения
        };

        // The title sits in row index 1, leaving row 0 empty. Every column gets a styled cell and
        // its width here; widths are in 1/256 of a character, so 1500 is about 5.9 characters and
        // 4000 about 15.6.
        Row row = sheet.createRow(1);
        row.setHeightInPoints(25);

        for (int i = 0; i < colWidths.length; i++)
        {
            Cell cell = row.createCell(i);
            cell.setCellStyle(style);
            sheet.setColumnWidth(i, colWidths[i]);
        }
            
        // The title cell is merged across all columns, from 0 to colWidths.length - 1 = 31.
        sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, colWidths.length - 1));

        // The period is printed with the shared DATE_FORMAT, the same format used for every date
        // in the sheet.
        row.getCell(0).setCellValue(new StringBuilder("Сводка по раскрытиям всех видов за период с ")
                .append(DictionariesDAO.DATE_FORMAT.format(startDate)).append(" по ")
                .append(DictionariesDAO.DATE_FORMAT.format(stopDate)).toString());
        
        // Header rows start at index 3, leaving row 2 blank under the title.
        int nLine = 3;
        
        // теперь заголовки
        style = getStandart(wb);
        // Header cells get a solid fill, bold 9-point type and thin borders from getStandart.
        style.setFillPattern((short) 1);
        style.setFillForegroundColor((short) 22);
        
        font = wb.createFont();
        font.setFontName("Times New Roman");
        font.setFontHeightInPoints((short) 9);
        font.setBoldweight((short) 700);
        style.setFont(font);

        // Three header rows: group names, sub-group names, then column names. The taller third row
        // leaves room for wrapped hyphenated labels.
        Row row1 = sheet.createRow(nLine);
        row1.setHeightInPoints(20);
        Row row2 = sheet.createRow(nLine + 1);
        row2.setHeightInPoints(20);
        Row row3 = sheet.createRow(nLine + 2);
        row3.setHeightInPoints(40);

        // Every header cell is created and styled before merging, so merged areas keep fill and
        // borders on all their cells.
        for (int i = 0; i < colWidths.length; i++)
        {
            Cell cell = row1.createCell(i);
            cell.setCellStyle(style);
            cell = row2.createCell(i);
            cell.setCellStyle(style);
            cell = row3.createCell(i);
            cell.setCellStyle(style);
        }

        // The number column spans all three header rows. "Происшествие" spans columns 1 to 4 in
        // the top row, and each of its columns is merged down through rows 2 and 3.
        sheet.addMergedRegion(new CellRangeAddress(nLine, nLine + 2, 0, 0));
        row1.getCell(0).setCellValue("№ П/П");
        sheet.addMergedRegion(new CellRangeAddress(nLine, nLine, 1, 4));
        row1.getCell(1).setCellValue("Происшествие");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 2, 1, 1));
        row2.getCell(1).setCellValue("№ УГД");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 2, 2, 2));
        row2.getCell(2).setCellValue("Вид преступления");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 2, 3, 3));
        row2.getCell(3).setCellValue("Дата соверше-ния");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 2, 4, 4));
        row2.getCell(4).setCellValue("Адрес");

        // The dactyloscopy block covers columns 5 to 13. The same nine-column layout repeats for
        // portraits (5 + 9 = 14 to 22) and trace (14 + 9 = 23 to 31). Each block has its
        // registration number merged down, then outgoing (2 columns), incoming (4 columns) and
        // person (2 columns) sub-groups.
        sheet.addMergedRegion(new CellRangeAddress(nLine, nLine, 5, 13));
        row1.getCell(5).setCellValue("Дактилоскопия");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 2, 5, 5));
        row2.getCell(5).setCellValue("Рег.номер");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 1, 6, 7));
        row2.getCell(6).setCellValue("Исходящий");
        row3.getCell(6).setCellValue("Номер");
        row3.getCell(7).setCellValue("Дата");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 1, 8, 11));
        row2.getCell(8).setCellValue("Входящие");
        row3.getCell(8).setCellValue("Номер");
        row3.getCell(9).setCellValue("Дата");
        row3.getCell(10).setCellValue("Формализо-ванный ответ");
        row3.getCell(11).setCellValue("Откуда");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 1, 12, 13));
        row2.getCell(12).setCellValue("Дактилокарта");
        row3.getCell(12).setCellValue("Фамилия Имя Отчество");
        row3.getCell(13).setCellValue("Год рожд.");

        sheet.addMergedRegion(new CellRangeAddress(nLine, nLine, 14, 22));
        row1.getCell(14).setCellValue("Субъективные портреты");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 2, 14, 14));
        row2.getCell(14).setCellValue("Рег.номер");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 1, 15, 16));
        row2.getCell(15).setCellValue("Исходящий");
        row3.getCell(15).setCellValue("Номер");
        row3.getCell(16).setCellValue("Дата");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 1, 17, 20));
        row2.getCell(17).setCellValue("Входящие");
        row3.getCell(17).setCellValue("Номер");
        row3.getCell(18).setCellValue("Дата");
        row3.getCell(19).setCellValue("Формализо-ванный ответ");
        row3.getCell(20).setCellValue("Откуда");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 1, 21, 22));
        row2.getCell(21).setCellValue("Фотография");
        row3.getCell(21).setCellValue("Фамилия Имя Отчество");
        row3.getCell(22).setCellValue("Год рожд.");

        sheet.addMergedRegion(new CellRangeAddress(nLine, nLine, 23, 31));
        row1.getCell(23).setCellValue("Трасология");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 2, 23, 23));
        row2.getCell(23).setCellValue("Рег.номер");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 1, 24, 25));
        row2.getCell(24).setCellValue("Исходящий");
        row3.getCell(24).setCellValue("Номер");
        row3.getCell(25).setCellValue("Дата");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 1, 26, 29));
        row2.getCell(26).setCellValue("Входящие");
        row3.getCell(26).setCellValue("Номер");
        row3.getCell(27).setCellValue("Дата");
        row3.getCell(28).setCellValue("Формализо-ванный ответ");
        row3.getCell(29).setCellValue("Откуда");
        sheet.addMergedRegion(new CellRangeAddress(nLine + 1, nLine + 1, 30, 31));
        row2.getCell(30).setCellValue("Образец");
        row3.getCell(30).setCellValue("Фамилия Имя Отчество");
        row3.getCell(31).setCellValue("Год рожд.");

        // Data rows begin right after the three header rows, at index 6.
        nLine += 3;

        // The header style object is reused for the number column of data rows, so those cells
        // stay bold, filled and bordered.
        CellStyle firstColStyle = style;
        
        // A fresh bordered style with 6-point Arial for all other data cells; a new style object
        // keeps the header style unchanged.
        style = getStandart(wb);
        
        font = wb.createFont();
        font.setFontName("Arial");
        font.setFontHeightInPoints((short) 6);
        style.setFont(font);
 
        // Running number printed in column 0, one per crime block.
        int npp = 1;
        for (Crime crime: crimes)
        {
            List<Revelation> dactRevs = mapDact.get(crime);
            List<RevelationCP> photoCps = mapPhot.get(crime);
            List<Revelation> tracRevs = mapTrac.get(crime);
            
            // The block height is the longest of the three lists, with a minimum of one row. For
            // example, 2 dactyloscopy, 0 portrait and 3 trace records give a 3-row block.
            int lmax = 1;
            if (lmax < dactRevs.size()) lmax = dactRevs.size();
            if (lmax < photoCps.size()) lmax = photoCps.size();
            if (lmax < tracRevs.size()) lmax = tracRevs.size();
            
            // All rows of the block are created and styled first, so each kind's loop below can
            // call getRow for any index below lmax.
            for (int irow = 0; irow < lmax; irow++)
            {
                row1 = sheet.createRow(nLine + irow);
                row1.setHeightInPoints(30);

                for (int i = 0; i < colWidths.length; i++)
                {
                    Cell cell = row1.createCell(i);
                    if (i == 0) cell.setCellStyle(firstColStyle);
                    else cell.setCellStyle(style);
                }
            }
                
            // Crime details are written only into the first row of the block.
            row1 = sheet.getRow(nLine);
                
            // For blocks taller than one row, the five crime columns are merged vertically so the
            // details span the whole block; a single-row block needs no merge.
            if (lmax > 1)
            {
                sheet.addMergedRegion(new CellRangeAddress(nLine, nLine + lmax - 1, 0, 0));
                sheet.addMergedRegion(new CellRangeAddress(nLine, nLine + lmax - 1, 1, 1));
                sheet.addMergedRegion(new CellRangeAddress(nLine, nLine + lmax - 1, 2, 2));
                sheet.addMergedRegion(new CellRangeAddress(nLine, nLine + lmax - 1, 3, 3));
                sheet.addMergedRegion(new CellRangeAddress(nLine, nLine + lmax - 1, 4, 4));
            }
                
            row1.getCell(0).setCellValue(npp + "");
            row1.getCell(1).setCellValue(crime.getUgdKusp());
            row1.getCell(2).setCellValue(crime.getCrimeName());
            // crimeDate and getAddress are used without null checks, so every crime in the report
            // is expected to have both.
            row1.getCell(3).setCellValue(DictionariesDAO.DATE_FORMAT.format(crime.getCrimeDate()));
            row1.getCell(4).setCellValue(crime.getAddress().getAddressText());

            // The i-th dactyloscopy record fills the i-th row of the block in columns 5 to 13.
            // Rows past its count keep empty bordered cells.
            for (int i = 0; i < dactRevs.size(); i++)
            {
                row1 = sheet.getRow(nLine + i);
                Revelation r = dactRevs.get(i);
                
                row1.getCell(5).setCellValue(r.getInfoCard1().getEkcRegNum());
                
                // Outgoing data and answers are filled only when both outgoing date and number
                // exist and the number is not empty. Answers are then looked up by that number and
                // date pair.
                if (r.getPostDate() != null && r.getPostNumber() != null && r.getPostNumber().length() > 0)
                {
                    row1.getCell(6).setCellValue(r.getPostNumber());
                    row1.getCell(7).setCellValue(DictionariesDAO.DATE_FORMAT.format(r.getPostDate()));
                    
                    List<Answer> lans = crimesDAO.getAnswers(r.getPostNumber(), r.getPostDate());
                    
                    if (lans != null && !lans.isEmpty())
                    {
                        // Answers are joined into four parallel newline-separated strings, one per
                        // incoming column, so the wrapped cells line up answer by answer.
                        String nums = "", dats = "", formals = "", froms = "";
                        
                        for (Answer a: lans)
                        {
                            // The separator depends only on nums already having text. If the first
                            // answer has no number, the next answer starts without a line break in
                            // any of the four strings.
                            if (nums.length() > 0)
                            {
                                nums += "\n"; dats += "\n"; formals += "\n"; froms += "\n";
                            }
                            
                            if (a.getAnswerNumber() != null)
                                nums += a.getAnswerNumber();
                            if (a.getAnswerDate() != null)
                                dats += DictionariesDAO.DATE_FORMAT.format(a.getAnswerDate());
                            // The answer's formal code is turned into text through the
                            // DactilAnswers dictionary. An unknown code appends nothing for that
                            // answer.
                            DictUnit tdu = DictionariesDAO.getValue("DactilAnswers", a.getFormalCode());
                            if (tdu != null)
                                formals += tdu.getValue();
                            if (a.getFrom() != null)
                                froms += a.getFrom();
                        }
                        
                        row1.getCell(8).setCellValue(nums);
                        row1.getCell(9).setCellValue(dats);
                        row1.getCell(10).setCellValue(formals);
                        row1.getCell(11).setCellValue(froms);
                    }
                }
                
                // The person's name and birth year come from the linked dactocard; getFullName is
                // always called with false.
                row1.getCell(12).setCellValue(r.getDactocard1().getPerson().getFullName(false));
                row1.getCell(13).setCellValue(r.getDactocard1().getPerson().getBirthYear());
            }
            
            // Portrait records fill columns 14 to 22 the same way. The registration number comes
            // from the CP's getNumber07 and the person from the linked photo.
            for (int i = 0; i < photoCps.size(); i++)
            {
                row1 = sheet.getRow(nLine + i);
                RevelationCP r = photoCps.get(i);
                
                row1.getCell(14).setCellValue(r.getCp1().getNumber07());
                
                if (r.getPostDate() != null && r.getPostNumber() != null && r.getPostNumber().length() > 0)
                {
                    row1.getCell(15).setCellValue(r.getPostNumber());
                    row1.getCell(16).setCellValue(DictionariesDAO.DATE_FORMAT.format(r.getPostDate()));
                    
                    List<Answer> lans = crimesDAO.getAnswers(r.getPostNumber(), r.getPostDate());
                    
                    if (lans != null && !lans.isEmpty())
                    {
                        String nums = "", dats = "", formals = "", froms = "";
                        
                        for (Answer a: lans)
                        {
                            if (nums.length() > 0)
                            {
                                nums += "\n"; dats += "\n"; formals += "\n"; froms += "\n";
                            }
                            
                            if (a.getAnswerNumber() != null)
                                nums += a.getAnswerNumber();
                            if (a.getAnswerDate() != null)
                                dats += DictionariesDAO.DATE_FORMAT.format(a.getAnswerDate());
                            // Portrait answers are decoded through the same DactilAnswers
                            // dictionary as the dactyloscopy answers.
                            DictUnit tdu = DictionariesDAO.getValue("DactilAnswers", a.getFormalCode());
                            if (tdu != null)
                                formals += tdu.getValue();
                            if (a.getFrom() != null)
                                froms += a.getFrom();
                        }
                        
                        row1.getCell(17).setCellValue(nums);
                        row1.getCell(18).setCellValue(dats);
                        row1.getCell(19).setCellValue(formals);
                        row1.getCell(20).setCellValue(froms);
                    }
                }
                
                row1.getCell(21).setCellValue(r.getPhoto1().getPerson().getFullName(false));
                row1.getCell(22).setCellValue(r.getPhoto1().getPerson().getBirthYear());
            }
                            
            // Trace records fill columns 23 to 31. The person is read through getDactocard1, as in
            // the dactyloscopy block.
            for (int i = 0; i < tracRevs.size(); i++)
            {
                row1 = sheet.getRow(nLine + i);
                Revelation r = tracRevs.get(i);
                
                row1.getCell(23).setCellValue(r.getInfoCard1().getEkcRegNum());
    
                if (r.getPostDate() != null && r.getPostNumber() != null && r.getPostNumber().length() > 0)
                {
                    row1.getCell(24).setCellValue(r.getPostNumber());
                    row1.getCell(25).setCellValue(DictionariesDAO.DATE_FORMAT.format(r.getPostDate()));
                    
                    List<Answer> lans = crimesDAO.getAnswers(r.getPostNumber(), r.getPostDate());
                    
                    if (lans != null && !lans.isEmpty())
                    {
                        String nums = "", dats = "", formals = "", froms = "";
                        
                        for (Answer a: lans)
                        {
                            if (nums.length() > 0)
                            {
                                nums += "\n"; dats += "\n"; formals += "\n"; froms += "\n";
                            }
                            
                            if (a.getAnswerNumber() != null)
                                nums += a.getAnswerNumber();
                            if (a.getAnswerDate() != null)
                                dats += DictionariesDAO.DATE_FORMAT.format(a.getAnswerDate());
                            DictUnit tdu = DictionariesDAO.getValue("DactilAnswers", a.getFormalCode());
                            if (tdu != null)
                                formals += tdu.getValue();
                            if (a.getFrom() != null)
                                froms += a.getFrom();
                        }
                        
                        row1.getCell(26).setCellValue(nums);
                        row1.getCell(27).setCellValue(dats);
                        row1.getCell(28).setCellValue(formals);
                        row1.getCell(29).setCellValue(froms);
                    }
                }
                
                row1.getCell(30).setCellValue(r.getDactocard1().getPerson().getFullName(false));
                row1.getCell(31).setCellValue(r.getDactocard1().getPerson().getBirthYear());
            }
            
            // Moves past this crime's block so the next one starts at the first free row.
            npp++;
            nLine += lmax;
        }
            
        // The workbook is written to memory and sent to the browser with ZK Filedownload as
        // AllRevelations.xls; an IOException during writing is swallowed, so no file is offered.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = null;
        
        try
        {
            wb.write(baos);
            bais = new ByteArrayInputStream(baos.toByteArray());
            Filedownload.save(bais, ".xls", "AllRevelations.xls");
        }
        catch (IOException e) 
        {}
        finally
        {
            try
            {
                baos.close();
                bais.close();                
            }
            catch (IOException e) {}
        }          
    }
    
    /**
     * Adds thin borders on all four sides to the centred, wrapped base style. Each call makes a
     * new style in the workbook, so callers can change fill or font without affecting other
     * styles.
     */
    private CellStyle getStandart(Workbook wb)
    {
        CellStyle cs = getPrimitive(wb);
        cs.setBorderBottom((short) 1);
        cs.setBorderTop((short) 1);
        cs.setBorderLeft((short) 1);
        cs.setBorderRight((short) 1);
        
        return cs;
    }

    /**
     * Base style for all cells: centred both ways with wrapping on. Wrapping makes the
     * newline-joined answer lists and long header labels show on several lines.
     */
    private CellStyle getPrimitive(Workbook wb)
    {
        CellStyle cs = wb.createCellStyle();
        cs.setAlignment((short) 2); // CENTER
        cs.setVerticalAlignment((short) 1); // CENTER
        cs.setWrapText(true);
        
        return cs;
    }
}
