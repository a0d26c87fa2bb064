/*
 * Builds a per-district report as an Excel (.xls) workbook for a chosen date range and sends it to
 * the browser as a download. After the window is composed, ZK injects the window, user model and
 * DAO. afterCompose then sets up the data binder and the department view. Department events update
 * departmentCode and reload the bound fields. The print button saves the bound values, loads the
 * lines and their total from ReportsDAO, and writes a title row, a header row, one row per line
 * and a totals row.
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

/**
 * One controller instance per ZK ID space, attached to the component with id dactFullWin.
 */
@Scope("idspace")
@Controller
@AppliedTo("dactFullWin")
public class DactFullController {

	@Resource
	private Window dactFullWin;

	@Resource
	private UserModel userModel;

	@Resource
	private ReportsDAO reportsDAO;

	private static final String pageName = "Отчет по дактилоскопическим ИК.";

	public static String getPageName() {
		return pageName;
	}

	private static final String fileName = "components/header.zul";

	public static String getFileName() {
		return fileName;
	}

	/**
	 * Created in afterCompose, so onDepartment and the print handler rely on afterCompose having
	 * run first.
	 */
	private AnnotateDataBinder binder;

	private Date begDate;

	private Date endDate;

	private String departmentCode;

	private String textUGD;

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
	 * Returns an empty string when no department is chosen; otherwise it shows the code's display
	 * value from the Regions-EKC dictionary.
	 */
	public String getDepart() {
		if (departmentCode == null)
			return "";
		return DictionariesDAO.getValue("Regions-EKC", departmentCode)
				.getValue();
	}

	public String getTextUGD() {
		return textUGD;
	}

	public void setTextUGD(String textUGD) {
		this.textUGD = textUGD;
	}

	@AfterCompose
	public void afterCompose() {
		// Both dates default to the current moment, so the first report covers today until the
		// user changes them.
		begDate = new Date();
		endDate = new Date();
		binder = new AnnotateDataBinder(dactFullWin);
		DepartOnlyController.view(dactFullWin, userModel);
		binder.loadAll();
	}

	public void onDepartmentChange(Event e) {
		// The stored last department and group are cleared before the view is rebuilt for the
		// newly selected departmentCode.
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(dactFullWin, departmentCode,
				userModel.getCurrentUser());
	}

	public void onDepartment(Event e) {
		// With null event data, departmentCode keeps its value, but the bindings are still
		// reloaded.
		if (e.getData() != null) {
			DictUnit du = (DictUnit) e.getData();
			departmentCode = du.getUnitCode();
		}
		binder.loadAll();
	}

	public void onClick$print_button() {
		// Copies the UI values into the date, department and textUGD fields; without it the query
		// would run on the values from the last load.
		binder.saveAll();
		List<ReportsDAO.OneDactIKline> lines = reportsDAO.getDactLines(begDate, endDate,
				departmentCode, textUGD);
		// A null or empty result stops here with a message to the user, and no file is produced.
		if (lines == null || lines.isEmpty())
			throw new WrongValueException("Данных не обнаружено.");
		// The totals row is computed from the same list that fills the data rows.
		ReportsDAO.OneDactIKline sumLine = reportsDAO.getTotalDactIKs(lines);
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("Дактилоскопия");
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.setMargin(Sheet.TopMargin, 0.2);
		sheet.setMargin(Sheet.BottomMargin, 0.2);
		sheet.setMargin(Sheet.LeftMargin, 0.4);
		sheet.setMargin(Sheet.RightMargin, 0.2);

		// The title style has centering and wrapping but no borders.
		CellStyle style = getPrimitive(wb);
		Font font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short) 16);
		style.setFont(font);

		// Widths are in 1/256 of a character, so 8000 is about 31 characters for the district
		// column.
		int[] widths = {8000, 5000, 5000, 4000, 4000};

		// Rows 0 and 2 are left empty as spacing around the title.
		Row row = sheet.createRow(1);
		row.setHeightInPoints((float) 40);

		for (int j = 0; j < widths.length; j++) {
			Cell cell = row.createCell(j);
			cell.setCellStyle(style);
			sheet.setColumnWidth(j, widths[j]);
		}
		// Merges row 1 across columns 0 to 4 so the title spans the whole table.
		sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, widths.length - 1));
		row.getCell(0).setCellValue(
				new StringBuilder(
						"Количество следов поступивших в дактилоскопическую следотеку ЭКЦ ГУВД за период с ")
						.append(DictionariesDAO.DATE_FORMAT.format(begDate))
						.append(" по ")
						.append(DictionariesDAO.DATE_FORMAT.format(endDate))
						.toString());
		// With 3 lines, the header is row 3, the data go in rows 4 to 6 and the totals in row 7.
		int lineIndex = 3;
		style = getStandart(wb);
		style.setFillPattern((short) 1);
		style.setFillForegroundColor((short) 26);
		font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short) 12);
		font.setBoldweight((short) 700);
		style.setFont(font);

		row = sheet.createRow(lineIndex);
		row.setHeightInPoints((float) 40);

		for (int j = 0; j < widths.length; j++) {
			Cell cell = row.createCell(j);
			cell.setCellStyle(style);
		}

		row.getCell(0).setCellValue("Район");
		row.getCell(1).setCellValue("По материалам текущего года");
		row.getCell(2).setCellValue("Поступило ИК");
		row.getCell(3).setCellValue("Рекомендаций");
		row.getCell(4).setCellValue("Объединений");
		lineIndex++;

		// The shaded bold header style is reused for the district column and the totals row.
		CellStyle firstColumnStyle = style;
		style = getStandart(wb);
		font = wb.createFont();
		font.setFontName("Arial");
		font.setFontHeightInPoints((short) 10);
		style.setFont(font);

		for (ReportsDAO.OneDactIKline line : lines) {
			row = sheet.createRow(lineIndex);
			row.setHeightInPoints((float) 25);

			for (int i = 0; i < widths.length; i++) {
				// Every cell is created and styled first, because getCell below returns only cells
				// that already exist.
				Cell cell = row.createCell(i);
				if (i == 0)
					cell.setCellStyle(firstColumnStyle);
				else
					cell.setCellStyle(style);
			}

			row.getCell(0).setCellValue(line.getDepText());
			row.getCell(1).setCellValue(line.getIkYearText());
			row.getCell(2).setCellValue(line.getIksText());
			row.getCell(3).setCellValue(line.getRevsText());
			row.getCell(4).setCellValue(line.getUnionsText());
			lineIndex++;
		}
		// Пишется строка В С Е Г О
		row = sheet.createRow(lineIndex);
		row.setHeightInPoints((float) 30);

		// All five totals cells take the header style, not the plain data style.
		for (int i = 0; i < widths.length; i++) {
			Cell cell = row.createCell(i);
			cell.setCellStyle(firstColumnStyle);
		}
		row.getCell(0).setCellValue("В С Е Г О :");

		row.getCell(1).setCellValue(sumLine.getIkYearText());
		row.getCell(2).setCellValue(sumLine.getIksText());
		row.getCell(3).setCellValue(sumLine.getRevsText());
		row.getCell(4).setCellValue(sumLine.getUnionsText());

		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;
		try {
			// The workbook is written to memory and sent from a byte stream. On IOException only
			// the stack trace is printed, so the user gets no file.
			baos = new ByteArrayOutputStream();
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "DactReport.xls");
		} catch (IOException exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Each call makes a new style, so the fill and font changes made to one returned style do not
	 * reach the others.
	 */
	private CellStyle getStandart(Workbook wb) {
		CellStyle cs = getPrimitive(wb);
		cs.setBorderBottom((short) 1);
		cs.setBorderTop((short) 1);
		cs.setBorderLeft((short) 1);
		cs.setBorderRight((short) 1);
		return cs;
	}

	private CellStyle getPrimitive(Workbook wb) {
		CellStyle cs = wb.createCellStyle();
		cs.setAlignment(CellStyle.ALIGN_CENTER);
		cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		cs.setWrapText(true);
		return cs;
	}
}
