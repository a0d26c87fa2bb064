/*
 * Builds a downloadable Excel (.xls) report of per-department counts over a date range, using a ZK
 * window bound to this controller. afterCompose sets both dates to today and loads the bindings.
 * getAll fetches the lines for begDate–endDate from ReportsDAO and, as a side effect, replaces
 * sumLine with their totals. The print handler first pushes the window's inputs into the fields,
 * then calls getAll, then lays out a title row, a two-row header, one row per line and a totals
 * row. getStandart and getPrimitive supply the cell styles.
 */
package LANTANIX.controllers.reports;

import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ReportsDAO;
import LANTANIX.dao.ReportsDAO.OneInputLine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("revDactWin")
public class RevDactController
{
    /**
     * Window the binder is built on, so its bindings read and write this controller's properties.
     */
    @Resource
    private Window revDactWin;

    @Resource
    private ReportsDAO reportsDAO;

    private final static String pageName = "Дактилоскопические рекомендации и объединения по отделам.";
    private final static String fileName = "components/header.zul";
    private AnnotateDataBinder binder;

    /**
     * Report period: filled from the window's inputs by binder.saveAll, then read by getAll and by
     * the title text.
     */
    private Date begDate;
    private Date endDate;

    /**
     * Totals for the most recent getAll result; the print handler relies on getAll having just
     * refreshed it before the totals row is written.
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

    /**
     * Defaults the period to the current moment on both ends, then loads every binding so the
     * inputs show these dates.
     */
    @AfterCompose
    public void afterCompose()
    {
        begDate = new Date();
        endDate = new Date();

        binder = new AnnotateDataBinder(revDactWin);
        binder.loadAll();
    }

    /**
     * Queries the DAO for the current begDate and endDate and recomputes sumLine from the returned
     * list, so each call overwrites the previous totals.
     */
    public List<ReportsDAO.OneInputLine> getAll()
    {
        List<OneInputLine> ret = reportsDAO.getRevDactLines(begDate, endDate);
        sumLine = reportsDAO.getTotal(ret);

        return ret;
    }

    /**
     * Produces the workbook in memory and hands it to the browser as a file download; throws
     * WrongValueException, which ZK shows to the user, when the period has no data.
     */
    public void onClick$print_button()
    {
        // Copies the bound input values into begDate and endDate first; without it the report
        // would use whatever the fields held at the last load.
        binder.saveAll();

        List<OneInputLine> lines = getAll();
        if ((lines == null) || (lines.isEmpty()))
        {
            throw new WrongValueException("Данных не обнаружено.");
        }

        Workbook workbook = new HSSFWorkbook();

        Sheet sheet = workbook.createSheet("Раскрытия по СП");
        // Margins are given in inches, as POI's setMargin expects.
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

        // Column widths in POI units of 1/256 of a character, so 10000 is about 39 characters for
        // the department column and 4000 about 15 for each count column.
        int[] widths = 
        {
            10000, 4000, 4000, 4000
            , 4000};

        // Title goes on row index 1, leaving row 0 blank; cells are created across every column so
        // the merged title area carries the style.
        Row row = sheet.createRow(1);
        row.setHeightInPoints(25f);
        for (int col = 0; col < widths.length; col++)
        {
            Cell cell = row.createCell(col);
            cell.setCellStyle(style);

            sheet.setColumnWidth(col, widths[col]);
        }

        sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, widths.length - 1));
        row.getCell(0).setCellValue("Дактилоскопические рекомендации и объединения по отделам" +
                " за период с " + DictionariesDAO.DATE_FORMAT.format(begDate) +
                " по " + DictionariesDAO.DATE_FORMAT.format(endDate));

        // Header starts at row index 3, leaving row 2 blank between the title and the table.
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
        row.getCell(0).setCellValue("Отдел");
        // Merges columns 1–3 of the first header row so the label in column 1 spans the three
        // sub-columns written on the next row.
        sheet.addMergedRegion(new CellRangeAddress(lineNo, lineNo, 1, 3));
        row.getCell(1).setCellValue("Рекомендации");
        row.getCell(4).setCellValue("Объединения");
        
        lineNo++;

        // A second, identical header style object is created for the sub-header row.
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
        // Merges column 0 and column 4 vertically over both header rows, so their single labels
        // span the two-row header.
        sheet.addMergedRegion(new CellRangeAddress(lineNo - 1, lineNo, 0, 0));
        row.getCell(1).setCellValue("ИК");
        row.getCell(2).setCellValue("пальцы");
        row.getCell(3).setCellValue("ладони");
        sheet.addMergedRegion(new CellRangeAddress(lineNo - 1, lineNo, 4, 4));
        
        lineNo++;

        // Keeps the bold, filled header style to reuse for the department column and the totals
        // row; the plain bordered style is used for the counts.
        CellStyle prevStyle = style;
        style = getStandart(workbook);

        font = workbook.createFont();
        font.setFontName("Arial");
        font.setFontHeightInPoints((short)9);
        style.setFont(font);

        // Data rows start at index 5; with three lines they fill rows 5, 6 and 7, and lineNo ends
        // at 8.
        for(Iterator iterator = lines.iterator(); iterator.hasNext();)
        {
            OneInputLine line = (OneInputLine)iterator.next();

            row = sheet.createRow(lineNo);
            row.setHeightInPoints(25f);

            Cell cell = row.createCell(0);
            cell.setCellStyle(prevStyle);

            for (int col = 1; col < widths.length; col++)
            {
                cell = row.createCell(col);
                cell.setCellStyle(style);
            }

            row.getCell(0).setCellValue(line.getDepText());
            row.getCell(1).setCellValue(line.getRevText());
            row.getCell(2).setCellValue(line.getFabulaText());
            row.getCell(3).setCellValue(line.getOmpText());
            row.getCell(4).setCellValue(line.getIkText());

            lineNo ++;
        }

        // Totals row goes directly below the last data row, at the final lineNo.
        row = sheet.createRow(lineNo);
        row.setHeightInPoints(20f);
        for (int col = 0; col < widths.length; col++)
        {
            Cell cell = row.createCell(col);
            cell.setCellStyle(prevStyle);
        }

        row.getCell(0).setCellValue("В С Е Г О :");
        // sumLine was set by the getAll call above from the same list that filled the data rows.
        row.getCell(1).setCellValue(sumLine.getRevText());
        row.getCell(2).setCellValue(sumLine.getFabulaText());
        row.getCell(3).setCellValue(sumLine.getOmpText());
        row.getCell(4).setCellValue(sumLine.getIkText());

        // Serialises the workbook into memory and streams the bytes as a download under a fixed
        // file name.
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
     * Primitive style plus a thin border on all four sides; each call adds a new style to the
     * workbook.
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
     * Creates a new workbook style that centres text both ways and wraps it, the base for every
     * style in the report.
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
