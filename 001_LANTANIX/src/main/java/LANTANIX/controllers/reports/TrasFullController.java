/*
 * Builds the cumulative trace-evidence report for a date range and department, both as bound data
 * for the window and as a downloadable Excel sheet. afterCompose sets up the binder and department
 * selection. The department events then update departmentCode and reload the bindings. getAll runs
 * the ReportsDAO query and, as a side effect, recomputes sumLine from the returned lines.
 * onClick$print_button saves the bound inputs and calls getAll. It then writes a title row, a
 * two-row merged header, one row per line and a totals row taken from sumLine, and streams the
 * workbook to the browser.
 */
package LANTANIX.controllers.reports;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ReportsDAO;
import LANTANIX.dao.UserModel;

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
import org.zkoss.zhtml.Filedownload;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo(value = "trasFullWin")
public class TrasFullController {
	@Resource private Window trasFullWin;
	@Resource private UserModel userModel;
	@Resource private ReportsDAO reportsDAO;

	private static final String pageName = "Накопительный отчет по трасологии.";
	private static final String fileName = "components/header.zul";
	private AnnotateDataBinder binder;

	private Date begDate, endDate;
	private String departmentCode, textUGD;
	/**
	 * Totals for the most recent getAll result; it is overwritten on every call, so the print path
	 * must call getAll before it writes the totals row.
	 */
	private ReportsDAO.OneTrasologLine sumLine;

	public String getPageName() {
		return pageName;
	}

	public String getFileName() {
		return fileName;
	}

	public Date getBegDate() {
		return begDate;
	}

	public void setBegDate(Date begDate) {
		this.begDate = begDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	/**
	 * Returns an empty string when no department is chosen; otherwise returns the display value
	 * for the code from the "Regions-EKC" dictionary.
	 */
	public String getDepart() {
		if ( departmentCode == null ) return "";
		return DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue();
	}

	public ReportsDAO.OneTrasologLine getSumLine() {
		return sumLine;
	}

	public void setSumLine(ReportsDAO.OneTrasologLine sumLine) {
		this.sumLine = sumLine;
	}

	public String getTextUGD() {
		return textUGD;
	}

	public void setTextUGD(String textUGD) {
		this.textUGD = textUGD;
	}

	@AfterCompose
	public void afterCompose() {
		// Both dates start at the current moment, so the initial range is a single day.
		begDate = new Date();
		endDate = new Date();
		// The binder must exist before loadAll, and the department component is set up in between
		// so that loadAll pushes the initial dates and selection into the window.
		binder = new AnnotateDataBinder(trasFullWin);

		DepartOnlyController.view(trasFullWin, userModel);

		binder.loadAll();
	}

	public void onDepartmentChange(Event e) {
		// Clears the remembered department and group before rebuilding the department selection
		// for the chosen code and the current user.
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(trasFullWin, departmentCode, userModel.getCurrentUser());
	}

	public void onDepartment(Event e) {
		// Null event data keeps the previous departmentCode, but the bindings are reloaded in
		// either case.
		if ( e.getData() != null ) {
			DictUnit du = (DictUnit) e.getData();
			departmentCode = du.getUnitCode();
		}

		binder.loadAll();
	}

	public List<ReportsDAO.OneTrasologLine> getAll() {
		// Called by data binding as well as by printing; each call queries again with the current
		// fields.
		List<ReportsDAO.OneTrasologLine> ret = reportsDAO.getTrasLines(begDate, endDate, departmentCode, textUGD);
		sumLine = reportsDAO.getTotalTras(ret);
		return ret;
	}

	public void onClick$print_button() {
		// saveAll must come first so that the dates, department and UGD text entered in the window
		// reach the fields before the query runs.
		binder.saveAll();
		List<ReportsDAO.OneTrasologLine> lines = getAll();
		// An empty or null result is reported to the user as a WrongValueException, and no file is
		// produced.
		if ( lines == null || lines.isEmpty() )
			throw new WrongValueException("Данных не обнаружено.");

		Workbook wb = new HSSFWorkbook();
		// Создаем страницу нашего отчета
		Sheet sheet = wb.createSheet("Трасология");
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		// Параметры печати страницы
		sheet.setMargin(Sheet.TopMargin, 0.2);
		sheet.setMargin(Sheet.BottomMargin, 0.2);
		sheet.setMargin(Sheet.LeftMargin, 0.4);
		sheet.setMargin(Sheet.RightMargin, 0.2);

		// универсальный стиль
		CellStyle style = getPrimitive(wb);
		// нормальный шрифт
		Font font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short) 12);
		style.setFont(font);

		Row row;

		// Twelve columns in POI width units of 1/256 of a character; the first, department column
		// is about three times wider than the numeric ones.
		int[] widths = { 5650, 1850, 1850, 1850, 1850, 1850, 1850, 1850, 1850, 1850, 1850, 1850};
		// Заголовок
		row = sheet.createRow(1);
		row.setHeightInPoints(30);
		// Устанавливаем шрифты для ячеек
		for ( int j = 0 ; j < widths.length ; j++ ) {
			Cell cell = row.createCell((short) j);
			cell.setCellStyle(style);
			sheet.setColumnWidth(j, widths[j]); // загоняем ширину
		}
		sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, widths.length - 1));
		row.getCell(0).setCellValue(new StringBuilder("Количество следов поступивших в трасологическую следотеку ЭКЦ ГУВД ")
				.append("за период с ").append(DictionariesDAO.DATE_FORMAT.format(begDate))
				.append(" по ").append(DictionariesDAO.DATE_FORMAT.format(endDate))
				.toString());

		// Таблица
		int nLine = 3;
		style = getStandart(wb);
		// The header style is bordered, with a solid fill from indexed colour 26 and a bold 8pt
		// font.
		style.setFillPattern(CellStyle.SOLID_FOREGROUND);
		style.setFillForegroundColor((short) 26);
		// шрифт
		font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short)8);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		style.setFont(font);
		// Шапка
		row = sheet.createRow(nLine);
		row.setHeightInPoints(30);
		// Устанавливаем шрифты для ячеек
		for ( int j = 0 ; j < widths.length ; j++ ) {
			Cell cell = row.createCell((short) j);
			cell.setCellStyle(style);
		}
		row.getCell(0).setCellValue("Район");
		sheet.addMergedRegion(new CellRangeAddress(nLine, nLine, 1, 3));
		row.getCell(1).setCellValue("По материалам текущего года");
		sheet.addMergedRegion(new CellRangeAddress(nLine, nLine, 4, 6));
		row.getCell(4).setCellValue("Поступило ИК");
		sheet.addMergedRegion(new CellRangeAddress(nLine, nLine, 7, 9));
		row.getCell(7).setCellValue("Проверок / Поступило образцов");
		row.getCell(10).setCellValue("Рекомендаций");
		row.getCell(11).setCellValue("Объединений");
		nLine++;

		row = sheet.createRow(nLine);
		row.setHeightInPoints(40);
		for ( int j = 0 ; j < widths.length ; j++ ) {
			Cell cell = row.createCell((short) j);
			cell.setCellStyle(style);
		}
		sheet.addMergedRegion(new CellRangeAddress(nLine - 1, nLine, 0, 0));
		row.getCell(1).setCellValue("Следы обуви");
		row.getCell(2).setCellValue("Следы взлома");
		row.getCell(3).setCellValue("Следы протекторов");
		row.getCell(4).setCellValue("Следы обуви");
		row.getCell(5).setCellValue("Следы взлома");
		row.getCell(6).setCellValue("Следы протекторов");
		row.getCell(7).setCellValue("Образцы обуви");
		row.getCell(8).setCellValue("Образцы орудий взлома");
		row.getCell(9).setCellValue("Образцы протекторов");
		sheet.addMergedRegion(new CellRangeAddress(nLine - 1, nLine, 10, 10));
		sheet.addMergedRegion(new CellRangeAddress(nLine - 1, nLine, 11, 11));
		nLine++;

		// The bold, filled header style is reused for the department column of the data rows and
		// for the whole totals row.
		CellStyle firstColStyle = style;
		// Последующие
		style = getStandart(wb);
		font = wb.createFont();
		font.setFontName("Arial");
		font.setFontHeightInPoints((short)6);
		style.setFont(font);
		for ( ReportsDAO.OneTrasologLine line : lines ) {
			row = sheet.createRow(nLine);
			row.setHeightInPoints(25);
			// Устанавливаем шрифты для ячеек
			for ( int i = 0 ; i < widths.length ; i++ ) {
				Cell cell = row.createCell((short) i);
				// Column 0 gets the header look and columns 1–11 the plain body style.
				if ( i == 0 ) cell.setCellStyle(firstColStyle);
				else cell.setCellStyle(style);
			}
			row.getCell(0).setCellValue(line.getDepText());
			row.getCell(1).setCellValue(line.getShYearText());
			row.getCell(2).setCellValue(line.getToolYearText());
			row.getCell(3).setCellValue(line.getPrYearText());
			row.getCell(4).setCellValue(line.getShoesText());
			row.getCell(5).setCellValue(line.getToolsText());
			row.getCell(6).setCellValue(line.getProtectsText());
			row.getCell(7).setCellValue(line.getShSampleText());
			row.getCell(8).setCellValue(line.getToolSampleText());
			row.getCell(9).setCellValue(line.getPrSampleText());
			row.getCell(10).setCellValue(line.getRevsText());
			row.getCell(11).setCellValue(line.getUnionsText());
			nLine++;
		}

		// Итого
		row = sheet.createRow(nLine);
		row.setHeightInPoints(20);
		// Устанавливаем шрифты для ячеек
		for ( int i = 0 ; i < widths.length ; i++ ) {
			Cell cell = row.createCell((short) i);
			cell.setCellStyle(firstColStyle);
		}
		row.getCell(0).setCellValue("В С Е Г О :");
		row.getCell(1).setCellValue(sumLine.getShYearText());
		row.getCell(2).setCellValue(sumLine.getToolYearText());
		row.getCell(3).setCellValue(sumLine.getPrYearText());
		row.getCell(4).setCellValue(sumLine.getShoesText());
		row.getCell(5).setCellValue(sumLine.getToolsText());
		row.getCell(6).setCellValue(sumLine.getProtectsText());
		row.getCell(7).setCellValue(sumLine.getShSampleText());
		row.getCell(8).setCellValue(sumLine.getToolSampleText());
		row.getCell(9).setCellValue(sumLine.getPrSampleText());
		row.getCell(10).setCellValue(sumLine.getRevsText());
		row.getCell(11).setCellValue(sumLine.getUnionsText());

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayInputStream bais = null;
			// The workbook is serialised into memory and re-read as a stream for the download
			// named TrasologReport.xls.
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "TrasologReport.xls");
		}
		catch (IOException exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Takes the centred, wrapped base style and adds thin borders on all four sides; each call
	 * creates a separate style, so fonts and fills set on one don't affect another.
	 */
	private CellStyle getStandart(Workbook wb) {
		CellStyle cs = getPrimitive(wb);
		// Линии границ
		cs.setBorderBottom(CellStyle.BORDER_THIN);
		cs.setBorderTop(CellStyle.BORDER_THIN);
		cs.setBorderLeft(CellStyle.BORDER_THIN);
		cs.setBorderRight(CellStyle.BORDER_THIN);
		return cs;
	}

	/**
	 * Creates a new workbook style, centred horizontally and vertically, with wrapping on so that
	 * long captions break inside the fixed column widths.
	 */
	private CellStyle getPrimitive(Workbook wb) {
		CellStyle cs = wb.createCellStyle();
		// Выравнивание полей таблицы
		cs.setAlignment(CellStyle.ALIGN_CENTER);
		cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		cs.setWrapText(true);
		return cs;
	}
}
