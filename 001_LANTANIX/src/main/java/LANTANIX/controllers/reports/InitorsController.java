/*
 * Builds a downloadable Excel report of examination counts per initiator for a date range,
 * department and group chosen in a ZK window. afterCompose either fixes the department and group
 * from the logged-in user, locking their list boxes, or restores the user's last choices, then
 * loads the data binder. When OK is clicked, the binder writes the form back into the fields, and
 * five sheets are built from ReportsDAO queries through fillSheet. Each sheet is a cross-table
 * with one row per examination type, a pair of count columns per initiator, a totals column pair
 * and a totals row. prepareStyles must run before fillSheet because fillSheet only reads the style
 * fields it fills.
 */
package LANTANIX.controllers.reports;

import LANTANIX.core.DictUnit;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ReportsDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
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
@AppliedTo("initorsWin")
public class InitorsController {
    @Resource private Window initorsWin;
    @Resource private Listbox depLB;
    @Resource private Listbox grLB;

    @Resource private ReportsDAO reportsDAO;

    @Resource private SessionUser sessionUser;
    @Resource private UserModel userModel;

    private static final String pageName = "Экспертизы и исследования по инициаторам.";
    private static final String fileName = "components/header.zul";

    public static String getPageName() {
        return pageName;
    }

    public static String getFileName() {
        return fileName;
    }

    /**
     * Read and written by the data binder through the getters and setters; both must be non-null
     * when OK is clicked.
     */
    private Date startDate;
    private Date stopDate;
    /**
     * The selected department and group; a placeholder entry from getDeps or getGroups carries
     * only a display value.
     */
    private DictUnit depDU;
    private DictUnit grDU;
    private AnnotateDataBinder binder;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStopDate() {
        return stopDate;
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }

    public DictUnit getDepDU() {
        return depDU;
    }

    public void setDepDU(DictUnit depDU) {
        this.depDU = depDU;
    }

    public DictUnit getGrDU() {
        return grDU;
    }

    public void setGrDU(DictUnit grDU) {
        this.grDU = grDU;
    }

    /**
     * Both dates default to the current moment, so an untouched form reports a period of a single
     * instant.
     */
    @AfterCompose
    public void afterCompose() {
        startDate = new Date();
        stopDate = new Date();
        String dCode = sessionUser.getUser().getDepartmentCode();
        if (dCode != null) {
            // A user tied to a department always reports on it, and the list box is disabled so
            // the choice cannot be changed.
            depDU = DictionariesDAO.getValue("Regions-EKC", dCode);
            depLB.setDisabled(true);
        } else {
            // With no department on the user, the last department the user picked is restored.
            depDU = userModel.getLastDepartment();
        }
        String gCode = sessionUser.getUser().getGroupCode();
        if (gCode != null) {
            grDU = DictionariesDAO.getValue("EKC-Groups", gCode);
            grLB.setDisabled(true);
        } else {
            grDU = userModel.getLastGroup();
        }
        // The binder is loaded last so that the components show the values set above; the field
        // takes whatever CommonModel.loadAll returns.
        binder = CommonModel.loadAll(binder, initorsWin);
    }

    /**
     * True only when the department has a code and the dictionary lists at least one group under
     * it, so the "all departments" placeholder yields false.
     */
    public Boolean getGrExist() {
        if (depDU != null && depDU.getUnitCode() != null) {
            List<DictUnit> lst = DictionariesDAO.getValues("EKC-Groups", depDU.getUnitCode());
            if (lst != null && !lst.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first entry is a placeholder with only a value set, standing for all departments;
     * dictionary entries follow it.
     */
    public List<DictUnit> getDeps() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- все отделы --");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("Regions-EKC"));
        return ret;
    }

    /**
     * Returns null while no department is chosen; otherwise the "all groups" placeholder followed
     * by that department's groups.
     */
    public List<DictUnit> getGroups() {
        if (depDU != null) {
            List<DictUnit> ret = new ArrayList<DictUnit>();
            DictUnit tmp = new DictUnit();
            tmp.setValue("-- все группы --");
            ret.add(tmp);
            ret.addAll(DictionariesDAO.getValues("EKC-Groups", depDU.getUnitCode()));
            return ret;
        }
        return null;
    }

    public void onClick$ok() {
        // saveAll comes first so the fields hold the user's current choices before they are
        // checked.
        binder.saveAll();
        // The group is cleared when the chosen department has no groups, so a group kept from an
        // earlier choice is not passed to the queries.
        if (!getGrExist()) {
            grDU = null;
        }
        if (startDate != null && stopDate != null) {
            Workbook wb = new HSSFWorkbook();
            // Styles belong to the workbook that creates them, so they are rebuilt for every new
            // workbook before any sheet is filled.
            prepareStyles(wb);
            // The first sheet covers every examination; each following sheet asks for one subtype
            // code and resolves its types through a different dictionary.
            List<Object> units = reportsDAO.getInitorsData(startDate, stopDate, depDU, grDU);
            // Отчет по всем экспертизам.
            Sheet sheet = wb.createSheet("Инициаторы");
            fillSheet(sheet, units, "Initiators", "ImprssmntExprt", "Экспертизы и исследования по инициаторам");
            // Трасологические экспертизы.
            units = reportsDAO.getInitorsSubtype(startDate, stopDate, depDU, grDU, "16");
            sheet = wb.createSheet("Трасология");
            fillSheet(sheet, units, "Initiators", "Vid_trasolog", "Трасологические экспертизы и исследования");
            // ЭМВИ
            units = reportsDAO.getInitorsSubtype(startDate, stopDate, depDU, grDU, "19");
            sheet = wb.createSheet("ЭМВИ");
            fillSheet(sheet, units, "Initiators", "KEMVI_Types", "ЭМВИ экспертизы и исследования");
            // Баллистика.
            units = reportsDAO.getInitorsSubtype(startDate, stopDate, depDU, grDU, "02");
            sheet = wb.createSheet("Баллистика");
            fillSheet(sheet, units, "Initiators", "VidBalistic", "Баллистические экспертизы и исследования");
            // Автотехника
            units = reportsDAO.getInitorsSubtype(startDate, stopDate, depDU, grDU, "01");
            sheet = wb.createSheet("Автотехника");
            fillSheet(sheet, units, "Initiators", "ImprssmntExhibit", "Автотехнические экспертизы и исследования");
            // The workbook is written to memory and offered to the browser as an .xls download.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ByteArrayInputStream bais = null;
            try {
                wb.write(baos);
                bais = new ByteArrayInputStream(baos.toByteArray());
                Filedownload.save(bais, ".xls", "InitorsReport.xls");
            } catch (IOException e) {
            } finally {
                try {
                    baos.close();
                    bais.close();
                } catch (IOException e) {
                }
            }
        } else {
            // Reached when either date is empty; ZK shows the message to the user.
            throw new WrongValueException("Период должен быть определен полностью.");
        }
    }

    /**
     * Each element of units is an Object[] holding an initiator code at [0], a type code at [1]
     * and two Long counts at [2] and [3]. A first pass collects the distinct initiators and types,
     * a second places counts and sums. Initiator i takes columns 2i+1 and 2i+2, and the last pair
     * holds totals: with 2 initiators the sheet spans columns 0 to 6, totals in 5 and 6.
     */
    private void fillSheet(Sheet sheet, List<Object> units,
                           String dictInit, String dictExp, String title) {
        // Ширина.
        sheet.setColumnWidth(0, 12000);
        sheet.setDisplayGridlines(false);
        sheet.setPrintGridlines(false);
        sheet.getPrintSetup().setLandscape(false);
        sheet.getPrintSetup().setHeaderMargin(0.5);
        sheet.getPrintSetup().setFooterMargin(0.5);
        List<DictUnit> inits = new ArrayList<DictUnit>();
        List<DictUnit> types = new ArrayList<DictUnit>();
        // В отчет включаются все инициаторы, если инициатором не указан
        // или в справочнике не определен, то попадают в колонку "не известно"
        // Если в экспертизе не стоит / не определен справочнике вид, то такие
        // экспертизы учитываются в виде "не известно".
        DictUnit empty = new DictUnit();
        // One shared object stands for every unknown code, so contains and indexOf fold all
        // unknown initiators into one column and all unknown types into one row.
        empty.setValue("не известно");
        // Orders are compared as strings, so this long value places the unknown entry after any
        // order string that compares lower.
        empty.setOrder("99999999999");
        // Получение инициаторов и видов экспертиз.
        for (Object obj : units) {
            Object[] unit = (Object[]) obj;
            DictUnit init = DictionariesDAO.getValue(dictInit, (String) unit[0]);
            if (init == null) {
                init = empty;
            }
            DictUnit type = DictionariesDAO.getValue(dictExp, (String) unit[1]);
            if (type == null) {
                type = empty;
            }
            // contains relies on DictUnit equality, so an entry met in several rows is listed only
            // once.
            if (!inits.contains(init)) {
                inits.add(init);
            }
            if (!types.contains(type)) {
                types.add(type);
            }
        }
        // Нужно отсортировать получившиеся списки инициаторов и видов экспертиз.
        sort(inits);
        sort(types);
        // Названия разделов.
        Row row = sheet.createRow(0);
        row.setHeightInPoints(50);
        int iCol = 0;
        // Every title cell gets the style before merging; only the first cell of the merged range
        // receives the text afterwards.
        for (iCol = 0; iCol < 2 * inits.size() + 3; iCol++) {
            Cell cell = row.createCell(iCol);
            // значение записывается после объединения ячеек.
            cell.setCellStyle(styleTitle);
        }
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 2 * inits.size() + 2));
        Cell cell = sheet.getRow(0).getCell(0);
        cell.setCellValue(title);
        row = sheet.createRow(1);
        // The row is tall because the header styles turn the text to vertical.
        row.setHeightInPoints(200);
        cell = row.createCell(0);
        cell.setCellStyle(styleHeader0);
        for (iCol = 1; iCol < 2 * inits.size() + 3; iCol++) {
            cell = row.createCell(iCol);
            cell.setCellStyle(styleHeader);
        }
        for (iCol = 0; iCol < inits.size(); iCol++) {
            DictUnit du = inits.get(iCol);
            // Each initiator name is written into the first cell of its merged pair.
            sheet.addMergedRegion(new CellRangeAddress(1, 1, 2 * iCol + 1, 2 * iCol + 2));
            sheet.getRow(1).getCell(2 * iCol + 1).setCellValue(du.getValue());
        }
        // The totals pair is merged like the others but gets no text.
        sheet.addMergedRegion(new CellRangeAddress(1, 1, 2 * inits.size() + 1, 2 * inits.size() + 2));
        row = sheet.createRow(2);
        row.setHeightInPoints(24);
        cell = row.createCell(0);
        cell.setCellStyle(style1);
        for (iCol = 1; iCol < 2 * inits.size() + 3; iCol++) {
            cell = row.createCell(iCol);
            cell.setCellStyle(style2);
            // Odd columns are labelled "Э" and even ones "И"; the second pass writes unit[2] into
            // the odd column of a pair and unit[3] into the even one.
            cell.setCellValue(((iCol & 1) == 1)? "Э":"И");
        }
        // Строки. Последняя будет итоговая.
        for (int iRow = 3; iRow < types.size() + 4; iRow++) {
            row = sheet.createRow(iRow);
            row.setHeightInPoints(24);
            cell = row.createCell(0);
            cell.setCellStyle(style1);
            for (iCol = 1; iCol < 2 * inits.size() + 3; iCol++) {
                cell = row.createCell(iCol);
                cell.setCellStyle(style0);
            }
        }
        // Список видов.
        for (int iRow = 0; iRow < types.size(); iRow++) {
            DictUnit du = types.get(iRow);
            sheet.getRow(iRow + 3).getCell(0).setCellValue(du.getValue());
        }
        // Sums are kept as doubles because POI cells take numeric values as double.
        double[] sumByType1 = new double[types.size()];
        double[] sumByType2 = new double[types.size()];
        double[] sumByInit1 = new double[inits.size()];
        double[] sumByInit2 = new double[inits.size()];
        double total1 = 0;
        double total2 = 0;
        // Заполняем отчет.
        for (Object obj : units) {
            Object[] unit = (Object[]) obj;
            // Получение инициатора.
            DictUnit init = DictionariesDAO.getValue(dictInit, (String) unit[0]);
            if (init == null) {
                init = empty;
            }
            // Получение вида экспертизы.
            DictUnit type = DictionariesDAO.getValue(dictExp, (String) unit[1]);
            if (type == null) {
                type = empty;
            }
            // Позиция.
            int initIndex = inits.indexOf(init);
            int typeIndex = types.indexOf(type);
            // The DAO must return Long in these positions; any other numeric type fails the cast.
            double val1 = (Long)unit[2];
            double val2 = (Long)unit[3];
            sumByType1[typeIndex] += val1;
            sumByType2[typeIndex] += val2;
            sumByInit1[initIndex] += val1;
            sumByInit2[initIndex] += val2;
            total1 += val1;
            total2 += val2;
            // Добавление данных в ячейки.
            if (val1 != 0) {
                sheet.getRow(typeIndex + 3).getCell(2 * initIndex + 1).setCellValue(val1);
            }
            if (val2 != 0) {
                sheet.getRow(typeIndex + 3).getCell(2 * initIndex + 2).setCellValue(val2);
            }
        }
        // Нужно добавить данные суммы по типу.
        for (int iRow = 0; iRow < types.size(); iRow++) {
            row = sheet.getRow(iRow + 3);
            cell = row.getCell(2 * inits.size() + 1);
            cell.setCellStyle(style2);
            cell.setCellValue(sumByType1[iRow]);
            cell = row.getCell(2 * inits.size() + 2);
            cell.setCellStyle(style2);
            cell.setCellValue(sumByType2[iRow]);
        }
        // Column 0 of the totals row keeps its grey style but gets no label.
        row = sheet.getRow(types.size() + 3);
        for (iCol = 0; iCol < inits.size(); iCol++) {
            cell = row.getCell(2 * iCol + 1);
            cell.setCellStyle(style2);
            cell.setCellValue(sumByInit1[iCol]);
            cell = row.getCell(2 * iCol + 2);
            cell.setCellStyle(style2);
            cell.setCellValue(sumByInit2[iCol]);
        }
        // Суммы.
        cell = row.getCell(2 * inits.size() + 1);
        cell.setCellStyle(style2);
        cell.setCellValue(total1);
        cell = row.getCell(2 * inits.size() + 2);
        cell.setCellStyle(style2);
        cell.setCellValue(total2);
    }

    /**
     * Shared between prepareStyles and fillSheet; they are valid only for the workbook that
     * created them.
     */
    private CellStyle styleTitle;
    private CellStyle styleHeader;
    private CellStyle styleHeader0;
    private CellStyle style0;
    private CellStyle style1;
    private CellStyle style2;

    private void prepareStyles(Workbook wb) {
        // Шрифты.
        Font fontMain = wb.createFont();
        fontMain.setFontName("Arial Cyr");
        fontMain.setFontHeightInPoints((short) 10);
        fontMain.setBoldweight(Font.BOLDWEIGHT_BOLD);
        // Сам отчет.
        // Стиль заголовка за исключением ячейки 0, 1.
        styleHeader = wb.createCellStyle();
        styleHeader.setAlignment(CellStyle.ALIGN_CENTER);
        styleHeader.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleHeader.setBorderBottom(CellStyle.BORDER_THIN);
        styleHeader.setBorderRight(CellStyle.BORDER_THIN);
        // A rotation of -90 turns the initiator names in the header row to vertical text.
        styleHeader.setRotation((short) -90);
        styleHeader.setWrapText(true);
        styleHeader.setFont(fontMain);
        styleHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
        styleHeader.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        // Стиль ячейки 0, 1 заголовка.
        styleHeader0 = wb.createCellStyle();
        styleHeader0.setAlignment(CellStyle.ALIGN_CENTER);
        styleHeader0.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleHeader0.setBorderBottom(CellStyle.BORDER_THIN);
        styleHeader0.setBorderLeft(CellStyle.BORDER_THIN);
        styleHeader0.setBorderRight(CellStyle.BORDER_THIN);
        styleHeader0.setRotation((short) -90);
        styleHeader0.setWrapText(true);
        styleHeader0.setFont(fontMain);
        styleHeader0.setFillPattern(CellStyle.SOLID_FOREGROUND);
        styleHeader0.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        // Plain body style for count cells, without a fill.
        style0 = wb.createCellStyle();
        style0.setAlignment(CellStyle.ALIGN_CENTER);
        style0.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style0.setBorderBottom(CellStyle.BORDER_THIN);
        style0.setBorderRight(CellStyle.BORDER_THIN);
        style0.setWrapText(true);
        style0.setFont(fontMain);
        // Left-aligned, grey-filled style for the type names in column 0.
        style1 = wb.createCellStyle();
        style1.setAlignment(CellStyle.ALIGN_LEFT);
        style1.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style1.setBorderBottom(CellStyle.BORDER_THIN);
        style1.setBorderLeft(CellStyle.BORDER_THIN);
        style1.setBorderRight(CellStyle.BORDER_THIN);
        style1.setWrapText(true);
        style1.setFont(fontMain);
        style1.setFillPattern(CellStyle.SOLID_FOREGROUND);
        style1.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        // Larger bold font used only by the totals style.
        Font fontTotal = wb.createFont();
        fontTotal.setFontName("Arial Cyr");
        fontTotal.setFontHeightInPoints((short) 12);
        fontTotal.setBoldweight(Font.BOLDWEIGHT_BOLD);
        style2 = wb.createCellStyle();
        style2.setAlignment(CellStyle.ALIGN_CENTER);
        style2.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style2.setBorderBottom(CellStyle.BORDER_THIN);
        style2.setBorderRight(CellStyle.BORDER_THIN);
        style2.setWrapText(true);
        style2.setFont(fontTotal);
        style2.setFillPattern(CellStyle.SOLID_FOREGROUND);
        style2.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        // The title font is 14 points and not bold.
        Font fontTitle = wb.createFont();
        fontTitle.setFontName("Arial Cyr");
        fontTitle.setFontHeightInPoints((short) 14);
        styleTitle = wb.createCellStyle();
        styleTitle.setAlignment(CellStyle.ALIGN_CENTER);
        styleTitle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleTitle.setBorderBottom(CellStyle.BORDER_THIN);
        styleTitle.setWrapText(true);
        styleTitle.setFont(fontTitle);
    }

    // Сортировка по полю order.
    private void sort(List<DictUnit> list) {
        // An empty or one-element list is already in order.
        if (list.size() < 2) {
            return;
        }
        DictUnit tmp;
        do {
            tmp = null;
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).getOrder().compareTo(list.get(i - 1).getOrder()) < 0) {
                    tmp = list.get(i - 1);
                    list.remove(i - 1);
                    list.add(i, tmp);
                }
            }
        } while (tmp != null);
    }
}
