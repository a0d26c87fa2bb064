/*
 * Builds an Excel workbook of narcotic seizure statistics for the year typed in the window and
 * offers it as a download, one sheet per month. The click handler makes a new workbook, creates
 * its styles and zeroes the year totals, then calls addMonthPage for each month in ascending
 * order. addMonthPage calls count, which loads the month's expert reports, sums seizures and
 * masses per dictionary entry, and adds them into the shared total map and totalIss. Because
 * months run in order, total holds year-to-date figures up to the sheet being built. The styles
 * and total must be set up before the first sheet is added.
 */
package LANTANIX.controllers.reports;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.core.ResumeKEMVI;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExpertzDAO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("narcRepWin")
public class NarcRepController {
	@Resource
	private Window narcRepWin;
	@Resource
	private Textbox yearTextBox;
	@Resource
	private ExpertzDAO expertzDAO;
	
	private static final String pageName = "Отчет по наркотическим веществам.";
	private static final String fileName = "components/header.zul";
	private static final String[] colNames = new String[]{"", "Вид", "Кол-во изъятий", "Процент", "Масса(г)", "Всего с нач.г.(г)"};
	/**
	 * Year-to-date count and mass per narcotic entry, recreated on each click and grown by each
	 * count call.
	 */
	private Map<DictUnit,NarcValue> total;
	/**
	 * Seizure count of the month currently being built, reset by every count call; used for
	 * percentages and the totals row.
	 */
	private long totalIss;
	
	private Font title10; //Times New Roman 10
	private Font font10; //Arial Cyr 10
	private Font font12; //Arial Cyr 12
	private CellStyle style10, style12, style10a, style12a, style10b, style12b, style12c;
	
	public String getPageName(){
		return pageName;
	}
	public String getFileName(){
		return fileName;
	}
	
	/**
	 * numIss counts expert reports that mention the substance; massa is their summed mass in
	 * grams.
	 */
	private class NarcValue{
		public long numIss = 0;
		public double massa = 0;
	}
	
	private AnnotateDataBinder binder;
	
    @AfterCompose
    public void afterCompose() {
        // Defaults an empty year box to the current year so the report has a year to query.
        if(yearTextBox.getValue().trim().length()==0)
        	yearTextBox.setValue(Calendar.getInstance().get(Calendar.YEAR)+"");
        binder = new AnnotateDataBinder(narcRepWin);
        binder.loadAll();
    }
	
	public void onClick$ok(final Event e){
		Workbook wb = new HSSFWorkbook();
		prepareStyles(wb);
		total = getEmpty();
		for(int i=1; i<=12; i++){
			// For the current year, months after the present one are skipped; Calendar.MONTH is
			// zero-based, so in March (MONTH 2) i=4 gives 3 > 2 and is skipped. The year is
			// compared as text.
			if(yearTextBox.getValue().equals(Calendar.getInstance().get(Calendar.YEAR)+"") && i-1 > Calendar.getInstance().get(Calendar.MONTH)) continue;
			addMonthPage(wb, i);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			// The whole workbook is written to memory first and then passed to the download. If
			// writing fails, the exception is ignored and no file is offered.
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "Narcotics.xls");
		} catch (IOException ex) {
			//ignore
		} finally{
			try {
				baos.close();
				bais.close();
			} catch (IOException e1) {}
		}
	}
	
	/**
	 * Fonts and styles belong to the workbook they were created in, so this must run on the same
	 * workbook before any sheet is filled.
	 */
	private void prepareStyles(final Workbook wb){
		title10 = wb.createFont();
		title10.setFontName("Times New Roman");
		title10.setFontHeightInPoints((short)10);
		
		font10 = wb.createFont();
		font10.setFontName("Arial Cyr");
		font10.setFontHeightInPoints((short)10);
		
		font12 = wb.createFont();
		font12.setFontName("Arial Cyr");
		font12.setFontHeightInPoints((short)12);
		
		//Стиль для заголовков столбцов
		style10 = wb.createCellStyle();
		style10.setAlignment(CellStyle.ALIGN_CENTER);
		style10.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style10.setWrapText(true);
		style10.setFont(title10);
		style10.setBorderBottom(CellStyle.BORDER_MEDIUM);
		style10.setBorderTop(CellStyle.BORDER_MEDIUM);
		style10.setBorderLeft(CellStyle.BORDER_MEDIUM);
		style10.setBorderRight(CellStyle.BORDER_MEDIUM);
		
		//Стиль для заголовка страницы
		style12 = wb.createCellStyle();
		style12.setAlignment(CellStyle.ALIGN_CENTER);
		style12.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style12.setWrapText(true);
		style12.setFont(font12);
		
		//Стиль для наименования веществ
		style10a = wb.createCellStyle();
		style10a.setAlignment(CellStyle.ALIGN_CENTER);
		style10a.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style10a.setWrapText(true);
		style10a.setFont(font10);
		style10a.setBorderBottom(CellStyle.BORDER_THIN);
		style10a.setBorderTop(CellStyle.BORDER_NONE);
		style10a.setBorderLeft(CellStyle.BORDER_MEDIUM);
		style10a.setBorderRight(CellStyle.BORDER_MEDIUM);
		
		//Стиль для остальных данных
		style12a = wb.createCellStyle();
		style12a.setAlignment(CellStyle.ALIGN_CENTER);
		style12a.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style12a.setWrapText(true);
		style12a.setFont(font12);
		style12a.setBorderBottom(CellStyle.BORDER_THIN);
		style12a.setBorderTop(CellStyle.BORDER_NONE);
		style12a.setBorderLeft(CellStyle.BORDER_MEDIUM);
		style12a.setBorderRight(CellStyle.BORDER_MEDIUM);
		
		//Стиль для наименования веществ в строке на границе групп
		style10b = wb.createCellStyle();
		style10b.setAlignment(CellStyle.ALIGN_CENTER);
		style10b.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style10b.setWrapText(true);
		style10b.setFont(font10);
		style10b.setBorderBottom(CellStyle.BORDER_THIN);
		style10b.setBorderTop(CellStyle.BORDER_MEDIUM);
		style10b.setBorderLeft(CellStyle.BORDER_MEDIUM);
		style10b.setBorderRight(CellStyle.BORDER_MEDIUM);
		
		//Стиль для остальных данных
		style12b = wb.createCellStyle();
		style12b.setAlignment(CellStyle.ALIGN_CENTER);
		style12b.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style12b.setWrapText(true);
		style12b.setFont(font12);
		style12b.setBorderBottom(CellStyle.BORDER_THIN);
		style12b.setBorderTop(CellStyle.BORDER_MEDIUM);
		style12b.setBorderLeft(CellStyle.BORDER_MEDIUM);
		style12b.setBorderRight(CellStyle.BORDER_MEDIUM);
		
		//Стиль для итоговой строки
		style12c = wb.createCellStyle();
		style12c.setAlignment(CellStyle.ALIGN_CENTER);
		style12c.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style12c.setWrapText(true);
		style12c.setFont(font12);
		style12c.setBorderBottom(CellStyle.BORDER_MEDIUM);
		style12c.setBorderTop(CellStyle.BORDER_MEDIUM);
		style12c.setBorderLeft(CellStyle.BORDER_MEDIUM);
		style12c.setBorderRight(CellStyle.BORDER_MEDIUM);
		style12c.setFillPattern(CellStyle.SOLID_FOREGROUND);
		style12c.setFillForegroundColor((short)22);
	}
	
	/**
	 * One zeroed NarcValue for each entry of the KEMVI_Narcotic dictionary, so later lookups for
	 * known entries find a slot.
	 */
	private Map<DictUnit,NarcValue> getEmpty(){
		Map<DictUnit,NarcValue> ret = new HashMap<DictUnit, NarcValue>();
		for(DictUnit du: DictionariesDAO.getValues("KEMVI_Narcotic"))
			ret.put(du, new NarcValue());
		return ret;
	}
	
	private Map<DictUnit,NarcValue> count(int mes){
		Map<DictUnit,NarcValue> ret = getEmpty();
		List<Expertz> exps;
		// The month is passed as two digits: 3 becomes "03", 11 stays "11".
		exps = expertzDAO.getNarcotics(yearTextBox.getValue(), 
									   mes <= 9 ? "0"+mes : ""+mes);
		for(Expertz exp: exps){
			List<ResumeKEMVI> res = expertzDAO.getNarcotics(exp);
			// Masses are grouped per report first, so one report counts as one seizure per
			// substance. For example, two lines of the same substance with 0.5 and 1.2 add 1 to
			// numIss and 1.7 to massa.
			Map<DictUnit, Double> massByUnit = new HashMap<DictUnit, Double>();
			for(ResumeKEMVI resume: res){
				// Only lines with type code "01" count. param1 picks the dictionary entry, and
				// lines whose entry is not found are dropped.
				if(!"01".equals(resume.getTypeCode())) continue;
				DictUnit du = DictionariesDAO.getValue("KEMVI_Narcotic", resume.getParam1());
				if(du != null){
					double d = 0;
					if(resume.getParam2() != null) {
						try{
							// A comma is accepted as the decimal separator, so "1,5" becomes 1.5.
							// A null or unparseable mass adds 0 but still counts the seizure.
							d = Double.parseDouble(resume.getParam2().replace(',', '.'));
						}catch(NumberFormatException e){}
					}
					Double sum = massByUnit.get(du);
					if(sum == null) sum = new Double(0);
					sum+=d;
					massByUnit.put(du, sum);
				}
			}
			for(DictUnit du: massByUnit.keySet()){
				Double sum = massByUnit.get(du);
				NarcValue nv = ret.get(du);
				nv.numIss++;
				nv.massa+=sum;
			}
		}
		// totalIss becomes the sum of this month's counts. Each month's figures are also added
		// into total, which makes the last column cumulative.
		totalIss = 0;
		for(DictUnit du: ret.keySet()){
			NarcValue nv = ret.get(du);
			NarcValue sum = total.get(du);
			totalIss+=nv.numIss;
			sum.numIss+=nv.numIss;
			sum.massa+=nv.massa;
		}
		return ret;
	}
	
	/**
	 * Lays out a month sheet: a merged title in row 0, headers in row 1, data rows from row 2
	 * grouped by referCode, and a totals row at the end.
	 */
	private void addMonthPage(final Workbook wb, final int mes){
		Map<DictUnit,NarcValue> tmpVals = count(mes);
		//Создание страницы
		Sheet sheet = wb.createSheet(DictionariesDAO.monthNames[mes]);
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.getPrintSetup().setLandscape(true);
		sheet.getPrintSetup().setHeaderMargin(0.5);
    	sheet.getPrintSetup().setFooterMargin(0.5);
    	//Ширина столбцов
    	int[] colWidths = new int[]{6250, 5125, 3335, 2205, 2960, 3885};
    	//Шапка
		Row row = sheet.createRow(0);
		row.setHeightInPoints(30f);
		for(int j=0; j<6; j++){
			Cell cell = row.createCell(j);
			cell.setCellStyle(style12);
			sheet.setColumnWidth(j, colWidths[j]);
		}
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 5));
		row.getCell(0).setCellValue("Сводка оперативных исследований ЭКЦ ГУ МВД России\nпо г.Санкт-Петербургу и Ленинградской области за "+DictionariesDAO.monthNames[mes]+" "+yearTextBox.getValue()+" года");
		//Заголовки столбцов
		row = sheet.createRow(1);
		row.setHeightInPoints(16f);
		for(int j=0; j<6; j++){
			Cell cell = row.createCell(j);
			cell.setCellStyle(style10);
			cell.setCellValue(colNames[j]);
		}
		//Данные из выборки
		int lastRow = 2;
		int tmpRow = lastRow;
		// Groups are runs of consecutive dictionary entries with the same referCode. This needs a
		// non-empty list, since the first entry seeds lastCode.
		String lastCode = DictionariesDAO.getValues("KEMVI_Narcotic").get(0).getReferCode();
		for(int i=0; i<DictionariesDAO.getValues("KEMVI_Narcotic").size(); i++){
			DictUnit du = DictionariesDAO.getValues("KEMVI_Narcotic").get(i);
			NarcValue nv = tmpVals.get(du);
			NarcValue yearNv = total.get(du);
			// A substance gets a row if it had any seizure from the start of the year through this
			// month, so the row stays in later sheets. The month cells are left blank when the
			// month count is zero.
			if(yearNv.numIss > 0){
				row = sheet.createRow(tmpRow++);
				row.setHeightInPoints(16f);
				for(int j=0; j<6; j++){
					Cell cell = row.createCell(j);
					if(j==1){
						cell.setCellStyle(style10a);
						cell.setCellValue(du.getValue());
					}else{
						cell.setCellStyle(style12a);
					}
				}
				if(nv.numIss>0){
					row.getCell(2).setCellValue(nv.numIss);
					// Share of the month's seizures: 3 of 12 gives 25.0.
					row.getCell(3).setCellValue(100*nv.numIss/((double)totalIss));
					row.getCell(4).setCellValue(nv.massa);
				}
				if(total.get(du).numIss>0)
					row.getCell(5).setCellValue(total.get(du).massa);
			}
			// When a row with a new referCode is added at tmpRow-1, the previous group spans
			// lastRow to tmpRow-2. For example, with group A in rows 2 to 4 and B starting at row
			// 5 (tmpRow 6), row 5 gets a medium top border and column 0 rows 2 to 4 are merged and
			// labelled with A's type name. The lastRow < tmpRow-1 test skips this when no earlier
			// group has a row yet, as when the first dictionary entries have no seizures.
			if(yearNv.numIss > 0 && !lastCode.equals(du.getReferCode())){
				if(lastRow < tmpRow - 1){
					for(int j=0; j<6; j++){
						Cell cell = row.getCell(j);
						if(j==1){
							cell.setCellStyle(style10b);
						}else{
							cell.setCellStyle(style12b);
						}
					}
					sheet.addMergedRegion(new CellRangeAddress(lastRow, tmpRow-2, 0, 0));
					sheet.getRow(lastRow).getCell(0).setCellValue(DictionariesDAO.getValue("NarcoTypes", lastCode).getValue());
				}
				lastRow = tmpRow-1;
				lastCode = du.getReferCode();
			}
		}
		// Closes the last group after the loop, merging from its first row down to the last data
		// row.
		if(lastRow < tmpRow - 1){
			sheet.addMergedRegion(new CellRangeAddress(lastRow, tmpRow-1, 0, 0));
			sheet.getRow(lastRow).getCell(0).setCellValue(DictionariesDAO.getValue("NarcoTypes", lastCode).getValue());
		}
		//Итогая строка
		row = sheet.createRow(tmpRow);
		row.setHeightInPoints(16f);
		for(int j=0; j<6; j++){
			Cell cell = row.createCell(j);
			cell.setCellStyle(style12c);
		}
		sheet.addMergedRegion(new CellRangeAddress(tmpRow, tmpRow, 0, 1));
		sheet.getRow(tmpRow).getCell(0).setCellValue("Всего за "+DictionariesDAO.monthNames[mes]+" "+yearTextBox.getValue()+" года");
		sheet.getRow(tmpRow).getCell(2).setCellValue(totalIss);
		sheet.getRow(tmpRow).getCell(3).setCellValue(100);
		//Фокус в левый верхний угол
		sheet.getRow(1).getCell(0).setAsActiveCell();
	}
}
