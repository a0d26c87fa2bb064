/*
 * Builds a per-operator data-entry report for a chosen date range and sends it to the browser as
 * an .xls download. After the window is composed, both dates start at the current moment and the
 * binder loads them into the window. The print button writes the edited dates back, fetches rows
 * through getAll and lays out one sheet: a merged title row, a header row, one row per operator
 * and a totals row. getAll limits rows to the session user's department code and also refreshes
 * sumLine, so the totals row relies on getAll having run first.
 */
package LANTANIX.controllers.reports;

import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ReportsDAO;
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
 * One controller instance per ZK ID space, bound to the component whose id is persInpRepWin.
 */
@Scope("idspace")
@Controller
@AppliedTo("persInpRepWin")
/**
 *
 *         Отчет: "Персональная статистика по вводу данных."
 */
public class PersInpRepController {

	@Resource
	private Window persInpRepWin;

	@Resource
	private ReportsDAO reportsDAO;

	@Resource
	private SessionUser sessionUser;

	private static final String pageName = "Персональная статистика по вводу данных.";
	private static final String fileName = "components/header.zul";
	/**
	 * Created in afterCompose; onClick$print_button calls saveAll on it, so printing only works
	 * after composition.
	 */
	private AnnotateDataBinder binder;
	private Date begDate;
	private Date endDate;
	/**
	 * Totals over the rows returned by the last getAll call; stays null until getAll has run.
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

	public ReportsDAO.OneInputLine getSumLine() {
		return sumLine;
	}

	public void setSumLine(ReportsDAO.OneInputLine sumLine) {
		this.sumLine = sumLine;
	}

	@AfterCompose
	public void afterCompose() {
		// Both bounds start as the same instant; loadAll then shows them in the window's bound
		// fields.
		begDate = new Date();
		endDate = new Date();
		binder = new AnnotateDataBinder(persInpRepWin);
		binder.loadAll();
	}

	/**
	 * Returns the department label with a leading space, for appending to the title. A null or
	 * all-whitespace code gives the all-departments text; otherwise the code is looked up in the
	 * Regions-EKC dictionary.
	 */
	public String getDepText() {
		String dCode = sessionUser.getUser().getDepartmentCode();
		if (dCode != null && dCode.trim().length() > 0) {
			return new StringBuilder(" ").append(DictionariesDAO.getValue("Regions-EKC", dCode).getValue()).toString();
		} else {
			return " По всем отделам";
		}
	}

	public List<ReportsDAO.OneInputLine> getAll() {
		// The same department code filters the rows and picks the title label, so the sheet's
		// title and its rows cover the same scope.
		List<ReportsDAO.OneInputLine> ret = reportsDAO.getPersonLines(begDate, endDate, sessionUser.getUser().getDepartmentCode());
		// Side effect: sumLine is recomputed from exactly these rows, so the totals always match
		// the last fetch.
		sumLine = reportsDAO.getTotal(ret);
		return ret;
	}

	public void onClick$print_button() {
		// Copies the dates edited in the window into begDate and endDate before they are used by
		// the query and the title.
		binder.saveAll();
		List<ReportsDAO.OneInputLine> lines = getAll();
		// A null or empty result stops with a validation message shown in the UI, so no empty
		// workbook is offered.
		if (lines == null || lines.isEmpty()) throw new WrongValueException("Данных не обнаружено.");

		// HSSFWorkbook produces the legacy binary .xls format, which matches the download's
		// extension.
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("Ввод_данных");
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.setMargin(Sheet.BottomMargin, 0.2);
		sheet.setMargin(Sheet.TopMargin, 0.2);
		sheet.setMargin(Sheet.LeftMargin, 0.4);
		sheet.setMargin(Sheet.RightMargin, 0.2);
		// Title style: centered and wrapping with no borders, 12pt Times New Roman.
		CellStyle st0 = getPrimitive(wb);
		Font font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short) 12);
		st0.setFont(font);
		Row row1;
		int nLine = 1;
		//Ширины колонок
		int w[] = {8000, 3000, 3000, 3000, 3000, 3000, 3000};
		//Заголовок отчета
		row1 = sheet.createRow(nLine);
		row1.setHeightInPoints(25);
		// One loop styles every title cell and sets the column widths; POI counts widths in 1/256
		// of a character, so 8000 is about 31 characters and 3000 about 11.
		for (int j = 0; j < w.length; j++) {
			Cell cell = row1.createCell(j);
			cell.setCellStyle(st0);
			sheet.setColumnWidth(j, w[j]);
		}
		// Merges row 1 across all seven columns so the title spans the table; the row index has to
		// match the row created above.
		sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, w.length - 1));
		//Текст шапки
		row1.getCell(0).setCellValue(new StringBuilder("Персональная статистика по вводу данных за период с ")
				.append(DictionariesDAO.DATE_FORMAT.format(begDate)).append(" по ")
				.append(DictionariesDAO.DATE_FORMAT.format(endDate)).append(". ").append(getDepText()).toString());
		//Таблица начинается после пустой строки
		nLine = 3;
		//Создаем стиль для заголовка таблицы
		CellStyle st1;
		// Header style: bordered, solid fill, bold 9pt Times New Roman.
		st0 = getStandart(wb);
		st0.setFillPattern(CellStyle.SOLID_FOREGROUND);
		st0.setFillForegroundColor((short) 26);
		font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short) 9);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		st0.setFont(font);

		//Заголовок таблицы
		row1 = sheet.createRow(nLine++);
		row1.setHeightInPoints(30);
		for (int j = 0; j < w.length; j++) {
			Cell cell = row1.createCell(j);
			cell.setCellStyle(st0);
		}
		row1.getCell(0).setCellValue("Оператор");
		row1.getCell(1).setCellValue("Преступления");
		row1.getCell(2).setCellValue("ОМП");
		row1.getCell(3).setCellValue("Эксперты");
		row1.getCell(4).setCellValue("Исследования");
		row1.getCell(5).setCellValue("И К");
		row1.getCell(6).setCellValue("Раскрытия");
		//Стиль для строк
		st1 = st0;
		// st1 keeps the bold filled header style, which is reused for the operator column and the
		// totals row; st0 becomes a bordered 6pt Arial style for the count cells.
		st0 = getStandart(wb);
		font = wb.createFont();
		font.setFontName("Arial");
		font.setFontHeightInPoints((short) 6);
		st0.setFont(font);
		// Rows follow the header in list order: with two lines, the header is at row 3, the data
		// at rows 4 and 5, and the totals at row 6.
		for (ReportsDAO.OneInputLine line : lines) {
			//Одна строка таблицы
			row1 = sheet.createRow(nLine++);
			row1.setHeightInPoints(25);
			for (int j = 0; j < w.length; j++) {
				Cell cell = row1.createCell(j);
				if (j == 0) {
					cell.setCellStyle(st1);
				} else {
					cell.setCellStyle(st0);
				}
			}
			// The operator column takes the line's getDepText value; the other six getters fill
			// the columns in the order of the header captions.
			row1.getCell(0).setCellValue(line.getDepText());
			row1.getCell(1).setCellValue(line.getFabulaText());
			row1.getCell(2).setCellValue(line.getOmpText());
			row1.getCell(3).setCellValue(line.getExpText());
			row1.getCell(4).setCellValue(line.getIssText());
			row1.getCell(5).setCellValue(line.getIkText());
			row1.getCell(6).setCellValue(line.getRevText());
		}
		//Создаем завершающую строку таблицы
		row1 = sheet.createRow(nLine);
		// nLine is not advanced after this row, since nothing is written below the totals.
		row1.setHeightInPoints(20);
		for (int j = 0; j < w.length; j++) {
			Cell cell = row1.createCell(j);
			cell.setCellStyle(st1);
		}
		row1.getCell(0).setCellValue("В С Е Г О :");
		// sumLine was set by the getAll call at the start of this handler.
		row1.getCell(1).setCellValue(sumLine.getFabulaText());
		row1.getCell(2).setCellValue(sumLine.getOmpText());
		row1.getCell(3).setCellValue(sumLine.getExpText());
		row1.getCell(4).setCellValue(sumLine.getIssText());
		row1.getCell(5).setCellValue(sumLine.getIkText());
		row1.getCell(6).setCellValue(sumLine.getRevText());

		//Пишем
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			// The whole workbook is serialized into memory, then handed to ZK as a download named
			// InputReport.xls.
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "InputReport.xls");
		} catch (IOException er) {
		} finally {
			try {
				baos.close();
				bais.close();
			} catch (IOException er) {
			}
		}
	}

	/**
	 * Adds thin borders on all four sides to a new primitive style; each call creates a separate
	 * style, so changing the fill or font of one section leaves the others alone.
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
	 * Each call registers a new style in the workbook, centered on both axes and wrapping, as the
	 * base for every other style.
	 */
	private CellStyle getPrimitive(Workbook wb) {
		CellStyle cs = wb.createCellStyle();
		cs.setAlignment(CellStyle.ALIGN_CENTER);
		cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		cs.setWrapText(true);
		return cs;
	}

}
