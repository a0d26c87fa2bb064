/*
 * A ZK controller for the window inputRepWin reports data entry over a date range. afterCompose
 * sets both dates to now and loads the bindings. getAll fetches one line per department from
 * ReportsDAO and, as a side effect, recomputes sumLine from those lines. The print button pushes
 * the form values into the dates and calls getAll. It then builds an XLS sheet with a title, a
 * two-row header, the data rows and a totals row, and sends the sheet to the browser as a file
 * download.
 */
package LANTANIX.controllers.reports;

import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ReportsDAO;
import LANTANIX.dao.ReportsDAO.OneInputLine;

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
 * idspace scope gives each ZK ID space its own controller instance. AppliedTo links the instance
 * to the window inputRepWin, so ZK routes events such as onClick$print_button to it.
 */
@Scope("idspace")
@Controller
@AppliedTo("inputRepWin")
public class InputRepController {

	/**
	 * Injected window that serves as the root of the data binder built in afterCompose.
	 */
	@Resource
	private Window inputRepWin;
	
	@Resource
	private ReportsDAO reportsDAO;
	
	private static final String pageName = "Общая статистика по вводу данных.";

	public String getPageName() {
		return pageName;
	}
	
	private static final String fileName = "components/header.zul";

	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Created in afterCompose, so the print handler only works once that method has run.
	 */
	private AnnotateDataBinder binder;
	
	private Date begDate;
	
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

	/**
	 * sumLine changes only inside getAll. Before the first getAll call it is null, and afterwards
	 * it matches the most recent query.
	 */
	public OneInputLine getSumLine() {
		return sumLine;
	}

	public void setSumLine(OneInputLine sumLine) {
		this.sumLine = sumLine;
	}

	private Date endDate;
	
	private OneInputLine sumLine;

	@AfterCompose
	public void afterCompose() {
		// Both bounds start at the current date and time, so the initial range runs from now to
		// now.
		begDate = new Date();
		endDate = new Date();
		
		binder = new AnnotateDataBinder(inputRepWin);
		// Pushes the initial dates into the bound components on the window.
		binder.loadAll();
	}
	
	/**
	 * Every call queries the DAO again and replaces sumLine with the total of the new result.
	 */
	public List<OneInputLine> getAll() {
		List<OneInputLine> ret = reportsDAO.getInputLinesNew(begDate, endDate);
		sumLine = reportsDAO.getTotal(ret);
		return ret;
	}
	
	public void onClick$print_button() {
		// saveAll must run before getAll so that the dates the user entered are in begDate and
		// endDate when the query runs.
		binder.saveAll();
		List<OneInputLine> lines = getAll();
		// ZK shows WrongValueException to the user as a validation message. A null or empty result
		// therefore produces no file.
		if (lines==null || lines.isEmpty()) throw new WrongValueException("Данных не обнаружено.");
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("Ввод_данных");
		// портретная или альбомная
		sheet.getPrintSetup().setLandscape(true);
		// POI takes header, footer and page margins in inches.
		sheet.getPrintSetup().setHeaderMargin(0.5);
		sheet.getPrintSetup().setFooterMargin(0.5);
		// сетка
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		// поля
		sheet.setMargin(Sheet.TopMargin, 0.2);
		sheet.setMargin(Sheet.BottomMargin, 0.2);
		sheet.setMargin(Sheet.LeftMargin, 0.4);
		sheet.setMargin(Sheet.RightMargin, 0.2);
		// стилии ячеек
		CellStyle style = getPrimitive(wb);
		Font font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short)12);
		style.setFont(font);
		// The sheet has twenty columns: a wide one for the department name and nineteen narrow
		// counters. Widths are in 1/256 of a character, so 7400 is about 29 characters and 1400
		// about 5. The array length drives every cell loop and the title merge.
		int[] columnWidths = {7400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400};
		Row row = sheet.createRow(0);
		row.setHeightInPoints(25);
		for (int i=0; i<columnWidths.length; i++) {
			Cell cell = row.createCell(i);
			cell.setCellStyle(style);
			sheet.setColumnWidth(i, columnWidths[i]);
		}
		// The title spans columns 0 to 19. Only cell 0 of a merged region is shown, so the text
		// goes there.
		sheet.addMergedRegion(new CellRangeAddress(0,0,0,columnWidths.length-1));
		row.getCell(0).setCellValue("Общая статистика по вводу данных за период с " + 
						DictionariesDAO.DATE_FORMAT.format(begDate) + " по " + DictionariesDAO.DATE_FORMAT.format(endDate));
		// Starting at row 2 leaves row 1 empty as a spacer under the title.
		int nLine = 2;
		// шапка
		style = getStandart(wb);
		style.setFillPattern(CellStyle.SOLID_FOREGROUND);
		style.setFillForegroundColor((short)26);
		font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short)9);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		style.setFont(font);
		row = sheet.createRow(nLine);
		row.setHeightInPoints(30);
		for (int i=0; i<columnWidths.length; i++) {
			Cell cell = row.createCell(i);
			cell.setCellStyle(style);
		}
		nLine++;
		// The second header row holds the sub-column labels under each trace group.
		Row subHeaderRow = sheet.createRow(nLine);
		subHeaderRow.setHeightInPoints(30);
		for (int i=0; i<columnWidths.length; i++) {
			Cell cell = subHeaderRow.createCell(i);
			cell.setCellStyle(style);
		}
		// Columns 0 to 4 merge vertically over header rows 2 and 3. Columns 5 to 19 form five
		// triples merged across row 2, and row 3 holds the labels ИК, Р and О for each triple. The
		// cell indexes written below must stay at the start of these regions.
		sheet.addMergedRegion(new CellRangeAddress(2,3,0,0));
		sheet.addMergedRegion(new CellRangeAddress(2,3,1,1));
		sheet.addMergedRegion(new CellRangeAddress(2,3,2,2));
		sheet.addMergedRegion(new CellRangeAddress(2,3,3,3));
		sheet.addMergedRegion(new CellRangeAddress(2,3,4,4));
		sheet.addMergedRegion(new CellRangeAddress(2,2,5,7));
		sheet.addMergedRegion(new CellRangeAddress(2,2,8,10));
		sheet.addMergedRegion(new CellRangeAddress(2,2,11,13));
		sheet.addMergedRegion(new CellRangeAddress(2,2,14,16));
		sheet.addMergedRegion(new CellRangeAddress(2,2,17,19));
		row.getCell(0).setCellValue("Отдел ЭКЦ");
		row.getCell(1).setCellValue("Прест.");
		row.getCell(2).setCellValue("ОМП");
		row.getCell(3).setCellValue("Эксп.");
		row.getCell(4).setCellValue("Иссл.");
		row.getCell(5).setCellValue("Следы рук");
		row.getCell(8).setCellValue("Следы обуви");
		row.getCell(11).setCellValue("Следы взлома");
		row.getCell(14).setCellValue("Следы протекторов");
		row.getCell(17).setCellValue("Субъект. портреты");
		subHeaderRow.getCell(5).setCellValue("ИК");
		subHeaderRow.getCell(6).setCellValue("Р");
		subHeaderRow.getCell(7).setCellValue("О");
		subHeaderRow.getCell(8).setCellValue("ИК");
		subHeaderRow.getCell(9).setCellValue("Р");
		subHeaderRow.getCell(10).setCellValue("О");
		subHeaderRow.getCell(11).setCellValue("ИК");
		subHeaderRow.getCell(12).setCellValue("Р");
		subHeaderRow.getCell(13).setCellValue("О");
		subHeaderRow.getCell(14).setCellValue("ИК");
		subHeaderRow.getCell(15).setCellValue("Р");
		subHeaderRow.getCell(16).setCellValue("О");
		subHeaderRow.getCell(17).setCellValue("ИК");
		subHeaderRow.getCell(18).setCellValue("Р");
		subHeaderRow.getCell(19).setCellValue("О");
		nLine++;
		// The bold, filled header style is reused for the department column of each data row and
		// for the whole totals row.
		CellStyle firstColumnStyle = style;
		// строки данных
		style = getStandart(wb);
		font = wb.createFont();
		font.setFontName("Arial");
		font.setFontHeightInPoints((short)6);
		style.setFont(font);
		for (OneInputLine line : lines) {
			row = sheet.createRow(nLine);
			row.setHeightInPoints(25);
			for (int i=0; i<columnWidths.length; i++) {
				Cell cell = row.createCell(i);
				if (i==0) cell.setCellStyle(firstColumnStyle);
				else cell.setCellStyle(style);
			}
			// The column order here must match the header labels set above.
			row.getCell(0).setCellValue(line.getDepText());
			row.getCell(1).setCellValue(line.getFabulaText());
			row.getCell(2).setCellValue(line.getOmpText());
			row.getCell(3).setCellValue(line.getExpText());
			row.getCell(4).setCellValue(line.getIssText());
			row.getCell(5).setCellValue(line.getIkText());
			row.getCell(6).setCellValue(line.getRevText());
			row.getCell(7).setCellValue(line.getUniText());
			row.getCell(8).setCellValue(line.getIk1Text());
			row.getCell(9).setCellValue(line.getRev1Text());
			row.getCell(10).setCellValue(line.getUni1Text());
			row.getCell(11).setCellValue(line.getIk2Text());
			row.getCell(12).setCellValue(line.getRev2Text());
			row.getCell(13).setCellValue(line.getUni2Text());
			row.getCell(14).setCellValue(line.getIk3Text());
			row.getCell(15).setCellValue(line.getRev3Text());
			row.getCell(16).setCellValue(line.getUni3Text());
			row.getCell(17).setCellValue(line.getIk4Text());
			row.getCell(18).setCellValue(line.getRev4Text());
			row.getCell(19).setCellValue(line.getUni4Text());
			nLine++;
		}
		// строка итогов
		row = sheet.createRow(nLine);
		row.setHeightInPoints(20);
		for (int i=0; i<columnWidths.length; i++) {
			Cell cell = row.createCell(i);
			cell.setCellStyle(firstColumnStyle);
		}
		row.getCell(0).setCellValue("В С Е Г О :");
		row.getCell(1).setCellValue(sumLine.getFabulaText());
		row.getCell(2).setCellValue(sumLine.getOmpText());
		row.getCell(3).setCellValue(sumLine.getExpText());
		row.getCell(4).setCellValue(sumLine.getIssText());
		row.getCell(5).setCellValue(sumLine.getIkText());
		row.getCell(6).setCellValue(sumLine.getRevText());
		row.getCell(7).setCellValue(sumLine.getUniText());
		row.getCell(8).setCellValue(sumLine.getIk1Text());
		row.getCell(9).setCellValue(sumLine.getRev1Text());
		row.getCell(10).setCellValue(sumLine.getUni1Text());
		row.getCell(11).setCellValue(sumLine.getIk2Text());
		row.getCell(12).setCellValue(sumLine.getRev2Text());
		row.getCell(13).setCellValue(sumLine.getUni2Text());
		row.getCell(14).setCellValue(sumLine.getIk3Text());
		row.getCell(15).setCellValue(sumLine.getRev3Text());
		row.getCell(16).setCellValue(sumLine.getUni3Text());
		row.getCell(17).setCellValue(sumLine.getIk4Text());
		row.getCell(18).setCellValue(sumLine.getRev4Text());
		row.getCell(19).setCellValue(sumLine.getUni4Text());
		// конец вывода
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "InputReport.xls");
		}
		catch (IOException e) {
		}
		finally {
			try {
				baos.close();
				bais.close();
			}
			catch (IOException e) {
			}
		}
		
	}

	/**
	 * Each call creates a new style in the workbook: the centred, wrapped base style plus thin
	 * borders on all four sides.
	 */
	private CellStyle getStandart(Workbook wb) {
		CellStyle ret = getPrimitive(wb);
		ret.setBorderBottom(CellStyle.BORDER_THIN);
		ret.setBorderTop(CellStyle.BORDER_THIN);
		ret.setBorderLeft(CellStyle.BORDER_THIN);
		ret.setBorderRight(CellStyle.BORDER_THIN);
		return ret;
	}

	/**
	 * Each call creates a new workbook style that is centred both ways and wraps text. The title
	 * uses it without borders.
	 */
	private CellStyle getPrimitive(Workbook wb) {
		CellStyle ret = wb.createCellStyle();
		ret.setAlignment(CellStyle.ALIGN_CENTER);
		ret.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		ret.setWrapText(true);
		return ret;
	}
}
