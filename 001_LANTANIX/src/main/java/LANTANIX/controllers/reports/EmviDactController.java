/*
 * Builds a downloadable .xls report of logged requests for the date range the user picks in a ZK
 * window. afterCompose binds the window to startDate and stopDate. On the OK click, onClick$ok
 * checks the user's department and copies the bound dates back. It then builds a workbook:
 * prepareStyles fills the shared font and style fields that fillList and createMainRow read, so it
 * must run first. Finally the workbook is streamed to the browser.
 */
package LANTANIX.controllers.reports;

import LANTANIX.core.EmviDactLog;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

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
import org.zkoss.zul.Window;

/**
 * One controller instance exists per ZK ID space and is attached to the window with id
 * emviDactWin, whose components are injected below.
 */
@Scope("idspace")
@Controller
@AppliedTo("emviDactWin")
public class EmviDactController {

    @Resource
    private Window emviDactWin;
    @Resource
    private CrimeAccountDAO crimeAccountDAO;
    @Resource
    private SessionUser sessionUser;


    private static final String pageName = "Запросы 9-го отдела.";
    private static final String fileName = "components/header.zul";
    /**
     * Created in afterCompose, so it is null until the window has been composed.
     */
    private AnnotateDataBinder binder;

    /**
     * Both dates start as the moment the controller is created, so an untouched form covers a
     * single day.
     */
    private Date startDate = new Date();
    private Date stopDate = new Date();

    /**
     * These fonts and styles belong to the workbook in which they were created. prepareStyles
     * rebuilds them for each new workbook, and they are only valid for that one.
     */
    private Font fontTitle;
    private Font fontMain;

    private CellStyle styleTitle;
    private CellStyle styleBeg;
    private CellStyle styleMain;


    public String getPageName() {
        return pageName;
    }

    public String getFileName() {
        return fileName;
    }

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

    @AfterCompose
    public void afterCompose() {
        // loadAll pushes the current startDate and stopDate into the annotated components of the
        // window.
        binder = new AnnotateDataBinder(emviDactWin);
        binder.loadAll();
    }

    public void onClick$ok() {
        // Only users whose department code equals "07" may build the report; anyone else gets a
        // validation error shown by ZK.
        if (!"07".equals(sessionUser.getUser().getDepartmentCode())) {
            throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
        } else {
            // Copies the user's edited dates back into startDate and stopDate, so the title and
            // the query below use them.
            binder.saveAll();

            // HSSFWorkbook writes the binary Excel 97 format, matching the .xls name given to the
            // download.
            Workbook wb = new HSSFWorkbook();
            prepareStyles(wb);

            Sheet sheet = wb.createSheet("Список");
            sheet.setMargin(Sheet.TopMargin, .1);
            sheet.setMargin(Sheet.RightMargin, .1);
            sheet.setMargin(Sheet.LeftMargin, .5);

            fillList(sheet);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ByteArrayInputStream bais = null;
            try {
                // The workbook is written fully into memory and then handed to ZK as a stream,
                // with ".xls" as the content type argument and "RequestList.xls" as the suggested
                // file name.
                wb.write(baos);
                byte[] data = baos.toByteArray();

                bais = new ByteArrayInputStream(data);
                Filedownload.save(bais, ".xls", "RequestList.xls");

            } catch (IOException ignored) {
            } finally {
                try {
                    baos.close();
                    bais.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * styleBeg and styleMain differ only in the left border. styleBeg draws it for column 0, which
     * closes the table's left edge. Other columns rely on the right border of the cell to their
     * left, so no line is drawn twice.
     */
    private void prepareStyles(Workbook wb) {
        fontTitle = wb.createFont();
        fontTitle.setFontName("Arial Cyr");
        fontTitle.setFontHeightInPoints((short) 12);
        fontTitle.setBoldweight(Font.BOLDWEIGHT_BOLD);

        fontMain = wb.createFont();
        fontMain.setFontName("Arial Cyr");
        fontMain.setFontHeightInPoints((short) 8);

        styleTitle = wb.createCellStyle();
        styleTitle.setAlignment(CellStyle.ALIGN_CENTER);
        styleTitle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleTitle.setBorderBottom(CellStyle.BORDER_THIN);
        styleTitle.setWrapText(true);
        styleTitle.setFont(fontTitle);

        styleBeg = wb.createCellStyle();
        styleBeg.setAlignment(CellStyle.ALIGN_CENTER);
        styleBeg.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleBeg.setBorderBottom(CellStyle.BORDER_THIN);
        styleBeg.setBorderLeft(CellStyle.BORDER_THIN);
        styleBeg.setBorderRight(CellStyle.BORDER_THIN);
        styleBeg.setWrapText(true);
        styleBeg.setFont(fontMain);

        styleMain = wb.createCellStyle();
        styleMain.setAlignment(CellStyle.ALIGN_CENTER);
        styleMain.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleMain.setBorderBottom(CellStyle.BORDER_THIN);
        styleMain.setBorderRight(CellStyle.BORDER_THIN);
        styleMain.setWrapText(true);
        styleMain.setFont(fontMain);
    }

    /**
     * Layout: row 0 is a title merged across all columns, rows 1 and 2 form a two-level header,
     * and data starts at row 3.
     */
    private void fillList(Sheet sheet) {
        sheet.setDisplayGridlines(false);
        sheet.setPrintGridlines(false);
        sheet.getPrintSetup().setLandscape(false);

        sheet.getPrintSetup().setHeaderMargin(.5);
        sheet.getPrintSetup().setFooterMargin(.5);

        Row row = createMainRow(sheet, styleTitle, styleTitle, 0);
        row.setHeightInPoints(40);
        // With seven widths this merges columns 0 to 6 of row 0.
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, getWidths().length - 1));
        row.getCell(0).setCellValue(new StringBuilder("Список запросов 9-го отдела").append("\n")
                .append("за период с ").append(DictionariesDAO.DATE_FORMAT.format(startDate)).append(" по ")
                .append(DictionariesDAO.DATE_FORMAT.format(stopDate)).toString());

        // Row 2 is created now so that it exists with bordered, styled cells before the vertical
        // header merges below cover it and before getRow(2) reads it.
        row = createMainRow(sheet, styleBeg, styleMain, 2);

        row = createMainRow(sheet, styleBeg, styleMain, 1);
        row.setHeightInPoints(16);
        sheet.addMergedRegion(new CellRangeAddress(1, 2, 0, 0));
        row.getCell(0).setCellValue("№ иссл.");

        sheet.addMergedRegion(new CellRangeAddress(1, 2, 1, 1));
        row.getCell(1).setCellValue("ФИО подозреваемого");

        sheet.addMergedRegion(new CellRangeAddress(1, 2, 2, 2));
        row.getCell(2).setCellValue("Дата рождения");

        // "Результат" spans columns 3 to 5 in row 1 only, and row 2 below carries its three
        // sub-headers.
        sheet.addMergedRegion(new CellRangeAddress(1, 1, 3, 5));
        row.getCell(3).setCellValue("Результат");

        sheet.addMergedRegion(new CellRangeAddress(1, 2, 6, 6));
        row.getCell(6).setCellValue("Оператор запроса");

        row = sheet.getRow(2);
        row.getCell(3).setCellValue("запрос Д/К");
        row.getCell(4).setCellValue("нет раскр.");
        row.getCell(5).setCellValue("раскрытия");

        List<EmviDactLog> all = crimeAccountDAO.getAllEmviDactLogs(startDate, stopDate);

        // Data rows begin right after the two header rows.
        int i = 3;
        for (EmviDactLog edl : all) {
            row = createMainRow(sheet, styleBeg, styleMain, i);
            row.getCell(0).setCellValue(edl.getExpertz().getNumber());
            row.getCell(1).setCellValue(edl.getFio());
            // A missing date leaves the cell empty but still styled, so the borders stay unbroken.
            if (edl.getDate() != null) {
                row.getCell(2).setCellValue(DictionariesDAO.DATE_FORMAT.format(edl.getDate()));
            }
            // The three counts are written as numeric cells, not text, so Excel can sum them.
            row.getCell(3).setCellValue(edl.getResume1().intValue());
            row.getCell(4).setCellValue(edl.getResume2().intValue());
            row.getCell(5).setCellValue(edl.getResume3().intValue());
            row.getCell(6).setCellValue(edl.getOperator().getFullName());
            i++;
        }
    }

    /**
     * Creates row i with one cell per column: firstStyle on column 0 and otherStyle on the rest.
     * Each call also sets every column width again, to the same values.
     */
    private Row createMainRow(Sheet sheet, CellStyle firstStyle, CellStyle otherStyle, int i) {
        int[] widths = getWidths();
        Row row = sheet.createRow(i);
        row.setHeightInPoints(24);

        for (int j = 0; j < widths.length; j++) {
            Cell cell = row.createCell(j);
            if (j == 0) {
                cell.setCellStyle(firstStyle);
            } else {
                cell.setCellStyle(otherStyle);
            }
            sheet.setColumnWidth(j, widths[j]);
        }

        return row;
    }

    private int[] getWidths() {
        // POI measures widths in 1/256 of a character, so 8000 is about 31 characters wide and
        // 1800 about 7.
        return new int[]{2000, 8000, 3000, 1800, 1800, 1800, 7600};
    }
}
