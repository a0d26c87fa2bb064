/*
 * Shows statistics on the registration of subjective portraits for a date range and department,
 * and exports them as an .xls file. The dates and department are bound through an
 * AnnotateDataBinder created in afterCompose. Each call to getAll queries ReportsDAO and also
 * recomputes sumLine. The print handler builds an HSSF workbook with a merged title row, a blank
 * row, a column header row, one row per data line and a totals row. It then streams the workbook
 * to the browser.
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
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("spReportWin")
public class SpReportController {

	@Resource
	private Window spReportWin;
	
	@Resource
	private ReportsDAO reportsDAO;
	
	@Resource
	private UserModel userModel;

	private static final String pageName = "Статистика по регистрации субъективных портретов.";

	private static final String fileName = "components/header.zul";
	
	private AnnotateDataBinder binder;
	
	private Date begDate;
	
	private Date endDate;

	private String departmentCode;
	
	/**
	 * Totals for the lines last fetched. It is overwritten on every getAll call, and the print
	 * handler reads it only after calling getAll.
	 */
	private ReportsDAO.OneInputLine sumLine;
	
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
	 * Returns an empty string when no department is chosen. Otherwise it returns the "Regions-EKC"
	 * dictionary name for the code.
	 */
	public String getDepart() {
		if (departmentCode == null)
			return "";
		return DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue();
	}

	public ReportsDAO.OneInputLine getSumLine() {
		return sumLine;
	}

	public void setSumLine(ReportsDAO.OneInputLine sumLine) {
		this.sumLine = sumLine;
	}

	/**
	 * Both dates default to now. The binder is created and the department view set up before
	 * loadAll, so the first load pulls getAll with these defaults.
	 */
	@AfterCompose
	public void afterCompose() {
		begDate = new Date();
		endDate = new Date();
		binder = new AnnotateDataBinder(spReportWin);
		DepartOnlyController.view(spReportWin, userModel);
		binder.loadAll();
	}
	
	public void onDepartmentChange(Event e) {
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(spReportWin, departmentCode, userModel.getCurrentUser());
	}

	/**
	 * Null event data keeps the previous department code. All bindings reload, which queries the
	 * report again.
	 */
	public void onDepartment(Event e) {
		if (e.getData() != null) {
			DictUnit du = (DictUnit)e.getData();
			departmentCode = du.getUnitCode();
		}
		binder.loadAll();
	}
	
	/**
	 * Fetches the lines for the current dates and department, then stores their total from
	 * ReportsDAO.getTotal in sumLine as a side effect.
	 */
	public List<ReportsDAO.OneInputLine> getAll() {
		List<ReportsDAO.OneInputLine> ret = reportsDAO.getSpLines(begDate, endDate, departmentCode);
		sumLine = reportsDAO.getTotal(ret);
		return ret;
	}
	
	public void onClick$print_button() {
		// saveAll first, so the query uses the dates and department currently in the UI. An empty
		// or null result raises a WrongValueException carrying the "no data found" message.
		binder.saveAll();
		List<ReportsDAO.OneInputLine> lines = getAll();
		if (lines == null || lines.isEmpty())
			throw new WrongValueException("Данных не обнаружено.");

		int j = 0;
		// Row indices start at 1, so sheet row 0 stays empty. nLine always points at the next row
		// to create.
		int nLine = 1;

		Workbook wb = new HSSFWorkbook(); // формат *.xls
		Sheet sheet = wb.createSheet("Субъективные_портреты");
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.setMargin(Sheet.TopMargin, 0.2 );
		sheet.setMargin(Sheet.BottomMargin, 0.2 );
		sheet.setMargin(Sheet.LeftMargin, 0.4 );
		sheet.setMargin(Sheet.RightMargin, 0.2 );

		// Стиль заголовка отчёта
		CellStyle st0 = getPrimitive(wb);
		Font font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short)12);
		st0.setFont(font);
		
		// Column widths are in 1/256 of a character. 10000 gives about 39 characters for the
		// district column and 4000 gives about 15 for each count column.
		final int[] w = {10000, 4000, 4000, 4000, 4000};
		
		Row row1 = sheet.createRow(nLine++);
		row1.setHeightInPoints(25f);
		for (j = 0; j < w.length; j++) {
			Cell cell = row1.createCell(j);
			cell.setCellStyle(st0);
			sheet.setColumnWidth(j, w[j]);
		}
		// After createRow(nLine++) nLine is 2, so nLine-1 = 1 is the title row. It is merged
		// across columns 0 to 4.
		sheet.addMergedRegion(new CellRangeAddress( nLine-1, nLine-1, 0, w.length-1));
		row1.getCell(0).setCellValue(new StringBuilder("Субъективные портреты за период с ")
				.append(DictionariesDAO.DATE_FORMAT.format(begDate)).append(" по ").append(DictionariesDAO.DATE_FORMAT.format(endDate)).toString());
		
		// пустая строка между заголовком и таблицей
		nLine++;

		// Column header style: thin borders, a solid fill with palette colour index 26, and bold
		// 9-point Times New Roman.
		st0 = getStandart(wb);
		st0.setFillPattern(CellStyle.SOLID_FOREGROUND);
		st0.setFillForegroundColor((short)26);
		font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short)9);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		st0.setFont(font);

		row1 = sheet.createRow(nLine++);
		row1.setHeightInPoints(30f);
		for (j = 0; j < w.length; j++) {
			Cell cell = row1.createCell(j);
			cell.setCellStyle(st0);
		}
		row1.getCell(0).setCellValue("Район");
		row1.getCell(1).setCellValue("Поступило");
		row1.getCell(2).setCellValue("Преступлений");
		row1.getCell(3).setCellValue("Раскрытий");
		row1.getCell(4).setCellValue("Объединений");

		Cell cell;
		
		// st1 keeps the header style for reuse in the first column of data rows and in the totals
		// row. st0 is then replaced by the small Arial data style.
		CellStyle st1 = st0;
		
		st0 = getStandart(wb);
		font = wb.createFont();
		font.setFontName("Arial");
		font.setFontHeightInPoints((short)6);
		st0.setFont(font);
		
		// With three lines, the title sits in row 1, the blank row in 2, the header in 3, the data
		// in rows 4 to 6 and the totals in row 7.
		for (ReportsDAO.OneInputLine line : lines) {
			row1 = sheet.createRow(nLine++);
			row1.setHeightInPoints(25f);
			for (j = 0; j < w.length; j++) {
				cell = row1.createCell(j);
				if (j == 0)
					cell.setCellStyle(st1);
				else
					cell.setCellStyle(st0);
			}
			row1.getCell(0).setCellValue(line.getDepText());
			row1.getCell(1).setCellValue(line.getOmpText());
			row1.getCell(2).setCellValue(line.getFabulaText());
			row1.getCell(3).setCellValue(line.getRevText());
			row1.getCell(4).setCellValue(line.getIkText());
		}

		// Uses the sumLine computed by the getAll call at the start of this handler.
		row1 = sheet.createRow(nLine++);
		row1.setHeightInPoints(20f);
		for (j = 0; j < w.length; j++) {
			cell = row1.createCell(j);
			cell.setCellStyle(st1);
		}
		row1.getCell(0).setCellValue("В С Е Г О :");
		row1.getCell(1).setCellValue(sumLine.getOmpText());
		row1.getCell(2).setCellValue(sumLine.getFabulaText());
		row1.getCell(3).setCellValue(sumLine.getRevText());
		row1.getCell(4).setCellValue(sumLine.getIkText());
		
		// The workbook is serialized in memory and offered to the browser as SP_Report.xls.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "SP_Report.xls");
		} catch (IOException e) {
		}
		finally {
			try {
				baos.close();
				bais.close();
			} catch (IOException e) {
			}
		}
		
	}
	
	/**
	 * A primitive style plus thin borders on all four sides.
	 */
	private CellStyle getStandart(Workbook wb) {
		CellStyle cs = getPrimitive(wb);
		cs.setBorderBottom(CellStyle.BORDER_THIN);
		cs.setBorderTop(CellStyle.BORDER_THIN);
		cs.setBorderLeft(CellStyle.BORDER_THIN);
		cs.setBorderRight(CellStyle.BORDER_THIN);
		return cs;
	}

	/**
	 * Each call creates a new style in the workbook, centred on both axes with wrapped text, so
	 * later changes to one style leave the others unchanged.
	 */
	private CellStyle getPrimitive(Workbook wb) {
		CellStyle cs = wb.createCellStyle();
		cs.setAlignment(CellStyle.ALIGN_CENTER);
		cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		cs.setWrapText(true);
		return cs;
	}
	
}
