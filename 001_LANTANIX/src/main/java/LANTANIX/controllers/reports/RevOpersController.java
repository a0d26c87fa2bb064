/*
 * Builds a downloadable Excel (.xls) report of per-operator counts for a date range, optionally
 * narrowed to one department and one group chosen in a ZK window bound to this controller.
 * afterCompose fixes the department and group to the session user's own codes when present,
 * locking the matching listboxes, and otherwise restores the last ones from UserModel. getDeps and
 * getGroups feed the listboxes, while getGrExist decides whether a group filter applies for the
 * chosen department. getAll queries ReportsDAO with the period and both filters and recomputes
 * sumLine. The print handler saves the bindings, calls getAll and lays out a title, a one-row
 * header, a row per operator and a totals row.
 */
package LANTANIX.controllers.reports;

import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ReportsDAO;
import LANTANIX.dao.ReportsDAO.OneInputLine;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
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
@AppliedTo("revOpersWin")
public class RevOpersController
{
    /**
     * Department and group listboxes; afterCompose disables them when the user's own code pins the
     * choice.
     */
    @Resource
    private Window revOpersWin;
    @Resource
    private Listbox depLB;
    @Resource
    private Listbox grLB;

    @Resource
    private ReportsDAO reportsDAO;
    /**
     * Source of the current user's department and group codes, read once in afterCompose.
     */
    @Resource
    private SessionUser sessionUser;
    /**
     * Remembers the last department and group, used as defaults when the user has no fixed code.
     */
    @Resource
    private UserModel userModel;
    private final static String pageName = "Раскрытия и объединения СП по операторам.";
    private final static String fileName = "components/header.zul";
    private AnnotateDataBinder binder;

    private Date begDate;
    private Date endDate;

    /**
     * Selected department and group filters, read by getAll; grDU is cleared there when the
     * department has no groups.
     */
    private DictUnit depDU;
    private DictUnit grDU;

    /**
     * Totals for the most recent getAll result, needed by the totals row of the print handler.
     */
    private OneInputLine sumLine;

    public String getPageName()
    {
        return pageName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public Date getBegDate()
    {
        return begDate;
    }

    public void setBegDate(Date begDate)
    {
        this.begDate = begDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public OneInputLine getSumLine()
    {
        return sumLine;
    }

    public void setSumLine(OneInputLine sumLine)
    {
        this.sumLine = sumLine;
    }

    public DictUnit getDepDU()
    {
        return depDU;
    }

    public void setDepDU(DictUnit depDU)
    {
        this.depDU = depDU;
    }

    public DictUnit getGrDU()
    {
        return grDU;
    }

    public void setGrDU(DictUnit grDU)
    {
        this.grDU = grDU;
    }

    /**
     * Runs once after the window is built: sets both dates to now, then resolves each filter in
     * turn from the user's code (dictionary lookup, listbox locked) or from UserModel, and finally
     * loads every binding so the UI shows these values.
     */
    @AfterCompose
    public void afterCompose()
    {
        begDate = new Date();
        endDate = new Date();
        String dCode = sessionUser.getUser().getDepartmentCode();
        if (dCode != null)
        {
            depDU = DictionariesDAO.getValue("Regions-EKC", dCode);
            depLB.setDisabled(true);
        }
        else
        {
            depDU = userModel.getLastDepartment();
        }
        String gCode = sessionUser.getUser().getGroupCode();
        if (gCode != null)
        {
            grDU = DictionariesDAO.getValue("EKC-Groups", gCode);
            grLB.setDisabled(true);
        }
        else
        {
            grDU = userModel.getLastGroup();
        }

        binder = new AnnotateDataBinder(revOpersWin);
        binder.loadAll();
    }

    /**
     * True only when a department with a non-null code is chosen and the "EKC-Groups" dictionary
     * lists at least one group under that code; a null or empty list gives false.
     */
    public Boolean getGrExist()
    {
        if ((depDU == null) || (depDU.getUnitCode() == null))
        {
            return false;
        }

        List<DictUnit> lst = DictionariesDAO.getValues("EKC-Groups", depDU.getUnitCode());
        if ((lst == null) || (lst.isEmpty()))
        {
            return false;
        }

        return true;
    }

    /**
     * Prepends an entry with only its value text set, standing for no department filter, ahead of
     * every "Regions-EKC" dictionary entry.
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
     * Returns null when no department is chosen; otherwise prepends an all-groups entry with only
     * its text set, ahead of the groups filed under the department's code.
     */
    public List<DictUnit> getGroups()
    {
        if (depDU != null)
        {
            List<DictUnit> ret = new ArrayList<>();
            DictUnit tmp = new DictUnit();
            tmp.setValue("-- все группы --");
            ret.add(tmp);
            ret.addAll(DictionariesDAO.getValues("EKC-Groups", depDU.getUnitCode()));

            return ret;
        }

        return null;
    }

    /**
     * Clearing grDU when the department has no groups drops a group left over from a previous
     * department, and the field stays null until the binder sets it again. sumLine is overwritten
     * on every call.
     */
    public List<ReportsDAO.OneInputLine> getAll()
    {
        if (!getGrExist())
        {
            grDU = null;
        }
        List<OneInputLine> ret = reportsDAO.getRevOpersLines(begDate, endDate, depDU, grDU);
        sumLine = reportsDAO.getTotal(ret);

        return ret;
    }

    /**
     * Rebuilds the binder and reloads every binding, so components bound to getters such as getAll
     * and getGroups are refreshed with the current filters.
     */
    public void onClick$ok()
    {
        binder = new AnnotateDataBinder(revOpersWin);
        binder.loadAll();
    }

    /**
     * Same flow as the report download: save inputs, fetch, reject an empty result with
     * WrongValueException, then build and stream the workbook.
     */
    public void onClick$print_button()
    {
        // Pushes the dates and selected filters from the window into the fields before querying;
        // without it getAll would run with stale values.
        binder.saveAll();

        List<OneInputLine> lines = getAll();
        if ((lines == null) || (lines.isEmpty()))
        {
            throw new WrongValueException("Данных не обнаружено.");
        }

        Workbook workbook = new HSSFWorkbook();

        Sheet sheet = workbook.createSheet("Раскрытия по СП");
        sheet.setDisplayGridlines(false);
        sheet.setPrintGridlines(false);
        sheet.setMargin(Sheet.TopMargin, 0.2);
        sheet.setMargin(Sheet.BottomMargin, 0.2);
        sheet.setMargin(Sheet.LeftMargin, 0.4);
        sheet.setMargin(Sheet.RightMargin, 0.2);

        CellStyle style = getPrimitive(workbook);

        Font font = workbook.createFont();
        font.setFontName("Times New Roman");
        font.setFontHeightInPoints((short)12);
        style.setFont(font);

        // Widths are in POI units of 1/256 of a character: about 35 characters each for operator
        // and department, and about 15 for each count.
        int[] widths = 
        {
            9000, 9000, 4000, 4000
        };

        // Title on row index 1, with row 0 left blank; every column gets a styled cell so the
        // merged title area is styled throughout.
        Row row = sheet.createRow(1);
        row.setHeightInPoints(25f);
        for (int col = 0; col < widths.length; col++)
        {
            Cell cell = row.createCell(col);
            cell.setCellStyle(style);

            sheet.setColumnWidth(col, widths[col]);
        }

        sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, widths.length - 1));
        row.getCell(0).setCellValue("Раскрытия и объединения СП по операторам" +
                " за период с " + DictionariesDAO.DATE_FORMAT.format(begDate) +
                " по " + DictionariesDAO.DATE_FORMAT.format(endDate));

        // Single header row at index 3; data rows follow from index 4.
        int lineNo = 3;

        style = getStandart(workbook);
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        style.setFillForegroundColor((short)26);

        font = workbook.createFont();
        font.setFontName("Times New Roman");
        font.setFontHeightInPoints((short)9);
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        style.setFont(font);

        row = sheet.createRow(lineNo);
        row.setHeightInPoints(30f);
        for (int col = 0; col < widths.length; col++)
        {
            Cell cell = row.createCell(col);
            cell.setCellStyle(style);
        }
        row.getCell(0).setCellValue("Оператор");
        row.getCell(1).setCellValue("Отдел");
        row.getCell(2).setCellValue("Раскрытия");
        row.getCell(3).setCellValue("Объединения");

        lineNo++;

        // The bold, filled header style is kept for the operator and department text cells and the
        // totals row, while the count cells get a bordered 6-point Arial style.
        CellStyle prevStyle = style;
        style = getStandart(workbook);

        font = workbook.createFont();
        font.setFontName("Arial");
        font.setFontHeightInPoints((short)6);
        style.setFont(font);

        // Each line becomes one row; with two lines, rows 4 and 5 are filled and lineNo ends at 6.
        for(Iterator iterator = lines.iterator(); iterator.hasNext();)
        {
            OneInputLine line = (OneInputLine)iterator.next();

            row = sheet.createRow(lineNo);
            row.setHeightInPoints(25f);

            Cell cell = row.createCell(0);
            cell.setCellStyle(prevStyle);

            cell = row.createCell(1);
            cell.setCellStyle(prevStyle);

            cell = row.createCell(2);
            cell.setCellStyle(style);

            cell = row.createCell(3);
            cell.setCellStyle(style);

            // Operator text comes from the line's user, so each line is expected to carry a user.
            row.getCell(0).setCellValue(line.getUser().getFio());
            row.getCell(1).setCellValue(line.getDepText());
            row.getCell(2).setCellValue(line.getRevText());
            row.getCell(3).setCellValue(line.getIkText());

            lineNo ++;
        }

        // Totals row sits right after the last data row; its first two columns are merged under
        // one label, and only the two count columns take values.
        row = sheet.createRow(lineNo);
        row.setHeightInPoints(20f);
        for (int col = 0; col < widths.length; col++)
        {
            Cell cell = row.createCell(col);
            cell.setCellStyle(prevStyle);
        }

        sheet.addMergedRegion(new CellRangeAddress(lineNo, lineNo, 0, 1));
        row.getCell(0).setCellValue("В С Е Г О :");
        // sumLine comes from the getAll call at the start of this handler, matching the rows just
        // written.
        row.getCell(2).setCellValue(sumLine.getRevText());
        row.getCell(3).setCellValue(sumLine.getIkText());

        // The workbook is written to memory and offered as a download under a fixed file name.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        ByteArrayInputStream bais = null;
        try
        {
            workbook.write(baos);

            bais = new ByteArrayInputStream(baos.toByteArray());

            Filedownload.save(bais, ".xls", "PhotoOpersReport.xls");
        }
        catch (IOException ex)
        {
        }
        finally
        {
            try
            {
                baos.close();
                bais.close();
            }
            catch (IOException ex)
            {
            }
        }
    }

    /**
     * Adds thin borders on all sides to a fresh primitive style; each call creates a separate
     * style in the workbook.
     */
    private CellStyle getStandart(Workbook workbook)
    {
        CellStyle cs = getPrimitive(workbook);
        cs.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        cs.setBorderTop(HSSFCellStyle.BORDER_THIN);
        cs.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        cs.setBorderRight(HSSFCellStyle.BORDER_THIN);

        return cs;
    }

    /**
     * New workbook style with text centred horizontally and vertically and wrapping on; every
     * other style starts from it.
     */
    private CellStyle getPrimitive(Workbook workbook)
    {
        CellStyle cs = workbook.createCellStyle();
        cs.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        cs.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        cs.setWrapText(true);

        return cs;
    }
}
