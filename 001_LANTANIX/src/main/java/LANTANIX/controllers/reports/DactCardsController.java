/*
 * Backs the statistics report window. It holds the user's report choices (report type idx, date
 * range, the spblo flag and the department code) and keeps the window title in step with the
 * chosen department. When the ok button is clicked, it builds an Excel sheet and offers it for
 * download. The build runs in a fixed order: the binder saves the inputs into the fields,
 * prepareStyles creates fonts and styles on a new workbook, and fillList writes the title, a
 * two-row header, one row per region and a total row. The column layout of every row depends on
 * idx.
 */
package LANTANIX.controllers.reports;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.ReportDactView;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("dactCardsWin")
public class DactCardsController {

	@Resource
	private Window dactCardsWin;
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	@Resource
	private UserModel userModel;

	/**
	 * Base title. getPageName appends the region name looked up in the "Regions-EKC" dictionary
	 * when a department code is set, giving base + " " + name + ".".
	 */
	private static final String pageName = "Статистика по дактилокартам.";
	public String getPageName() { 
		String ret = pageName;
		if (departmentCode!=null) ret+= " " + DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue() + ".";
		return ret;
	}

	private static final String fileName = "components/header.zul";
	public String getFileName() { 
		return fileName;
	}

	/**
	 * Indexed by idx in the same order as getTypes, so idx must stay within 0..3 or the title
	 * lookup in fillList throws.
	 */
	private static final String[] titles = new String[] {
		"Статистика по дактилокартам",
		"Статистика по трупам",
		"Статистика по поступлению дактилокарт",
		"Статистика раскрытий по дактилокартам",
	};
	/**
	 * Set by onHeaderDefined. Title updates are sent only after it is known, so a title change
	 * before then is not shown.
	 */
	private Window header;
	private String departmentCode;
	private AnnotateDataBinder binder;

	/**
	 * Bound report parameters. Both dates default to the moment the controller is created, and idx
	 * 0 selects the full report.
	 */
	private Date startDate = new Date();
	private Date stopDate = new Date();
	private Integer idx = new Integer(0);
	private Boolean spblo = false;

	/**
	 * Created on first use and bound to the whole window, so saveAll and loadAll cover every
	 * annotated component in it.
	 */
	public AnnotateDataBinder getBinder() {
		if (binder==null) binder = new AnnotateDataBinder(dactCardsWin);
		return binder;
	}

	public Date getStartDate() { return startDate; }
	public void setStartDate(Date d) { startDate = d;}
	public Date getStopDate() { return stopDate; }
	public void setStopDate(Date d) { stopDate = d;}

	public Integer getIdx() { return idx; }
	public void setIdx(Integer index) { idx = index;}

	public Boolean getSpblo() { return spblo; }
	public void setSpblo(Boolean sp) { spblo = sp;}

	public void onHeaderDefined(Event e) {
		// Events whose data is not a Window are ignored, and any header already stored is kept.
		if (e.getData() instanceof Window) {
			header = (Window) e.getData();
		}
	}
	public void onDepartmentChange(Event e) {
		// The remembered department and group are cleared before the view is rebuilt from the
		// current code.
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);

		DepartOnlyController.view(dactCardsWin, departmentCode, userModel.getCurrentUser());
	}
	public void onDepartment(Event e)  {
		// Null data keeps the previous code, but the title and bindings are still refreshed.
		if (e.getData()!=null) {
			DictUnit du = (DictUnit) e.getData();
			departmentCode = du.getUnitCode();
		}

		if (header!=null) Events.sendEvent("onTitleChange", header, getPageName());
		// Reloads every bound component so the inputs show the controller's current field values.
		getBinder().loadAll();
	}
	public String getDepartmentCode() { return departmentCode; }
	public void setDepartmentCode(String dc) { departmentCode = dc;}

	@AfterCompose
	public void afterCompose() { 
		DepartOnlyController.view(dactCardsWin, userModel);
		
		if (header!=null) Events.sendEvent("onTitleChange", header, getPageName());
	}

	/**
	 * List position equals idx: entry 0 is the full report, 1 corpses, 2 intake, and 3 intake with
	 * solved cases.
	 */
	public List<String> getTypes() {
		List<String> ret = new ArrayList<String>();
		ret.add("Все данные");
		ret.add("Трупы");
		ret.add("Поступление");
		ret.add("Поступление/раскрытие");
		return ret;
	}
	public void onClick$ok() {
		// Copies the window's inputs into startDate, stopDate, idx and spblo before the report
		// reads them.
		binder.saveAll();
		Workbook wb = new HSSFWorkbook ();
		// Styles must exist before fillList runs, because every cell it creates uses these style
		// fields.
		prepareStyles(wb);

		Sheet sheet = wb.createSheet("Статистика");
		// Sheet margins are given in inches.
		sheet.setMargin(Sheet.TopMargin, (double)0.1);
		sheet.setMargin(Sheet.RightMargin, (double)0.1);
		sheet.setMargin(Sheet.LeftMargin, (double)0.5);
		fillList(sheet);

		ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			// The workbook is written in memory first. If writing throws an IOException, no
			// download is offered.
			wb.write(baos);
			bais = new ByteArrayInputStream (baos.toByteArray());

			Filedownload.save (bais, ".xls", "DCardsReport.xls");
		}
		catch (IOException e) {}
		finally {
			try {
				baos.close();
				bais.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Created anew for each workbook by prepareStyles, then read by fillList and createMainRow.
	 */
	private Font fontMain, fontTitle;
	private CellStyle styleBeg, styleLeft, styleMain, styleTitle;

	/**
	 * Every cell draws its bottom and right borders, and only column 0 also draws a left border,
	 * so the table gets a full grid without doubled lines. Column 1 is left-aligned for region
	 * names, and the other columns are centred.
	 */
	private void prepareStyles(Workbook wb) {
		fontMain = wb.createFont();
		fontMain.setFontName("Arial Cyr");
		fontMain.setFontHeightInPoints((short)10);

		fontTitle = wb.createFont();
		fontTitle.setFontName("Arial Cyr");
		fontTitle.setFontHeightInPoints((short)12);
		fontTitle.setBoldweight(Font.BOLDWEIGHT_BOLD);

		styleBeg = wb.createCellStyle();
		styleBeg.setAlignment(styleBeg.ALIGN_CENTER);
		styleBeg.setVerticalAlignment(styleBeg.VERTICAL_CENTER);
		styleBeg.setBorderBottom(styleBeg.BORDER_THIN);
		styleBeg.setBorderLeft(styleBeg.BORDER_THIN);
		styleBeg.setBorderRight(styleBeg.BORDER_THIN);
		styleBeg.setWrapText(true);
		styleBeg.setFont(fontMain);

		styleLeft = wb.createCellStyle();
		styleLeft.setAlignment(styleLeft.ALIGN_LEFT);
		styleLeft.setVerticalAlignment(styleLeft.VERTICAL_CENTER);
		styleLeft.setBorderBottom(styleLeft.BORDER_THIN);
		styleLeft.setBorderRight(styleLeft.BORDER_THIN);
		styleLeft.setWrapText(true);
		styleLeft.setFont(fontMain);

		styleMain = wb.createCellStyle();
		styleMain.setAlignment(styleMain.ALIGN_CENTER);
		styleMain.setVerticalAlignment(styleMain.VERTICAL_CENTER);
		styleMain.setBorderBottom(styleMain.BORDER_THIN);
		styleMain.setBorderRight(styleMain.BORDER_THIN);
		styleMain.setWrapText(true);
		styleMain.setFont(fontMain);

		// Has only a bottom border, which forms the top edge of the header rows below it. Uses a
		// bold 12-point font.
		styleTitle = wb.createCellStyle();
		styleTitle.setAlignment(styleMain.ALIGN_CENTER);
		styleTitle.setVerticalAlignment(styleMain.VERTICAL_CENTER);
		styleTitle.setBorderBottom(styleMain.BORDER_THIN);
		styleTitle.setWrapText(true);
		styleTitle.setFont(fontTitle);
	}
	/**
	 * Row 0 holds the title, rows 1 and 2 the header, then one row per merged region, and finally
	 * the total row. The column count always comes from getWidths, so the header, data and total
	 * switches must agree with it for each idx.
	 */
	private void fillList(Sheet sheet) {
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.getPrintSetup().setLandscape(false);
		sheet.getPrintSetup().setHeaderMargin(0.5);
		sheet.getPrintSetup().setFooterMargin(0.5);

		Row row = createMainRow(sheet, styleTitle, styleTitle, styleTitle, 0);
		row.setHeightInPoints(40.0F);
		// The title cell is merged across every column of the current layout: 8 for idx 0, 4 for
		// idx 1, and 6 otherwise.
		sheet.addMergedRegion(new CellRangeAddress(0,0,0,getWidths().length-1));
		row.getCell(0).setCellValue(titles[idx]+"\nза период с "+ DictionariesDAO.DATE_FORMAT.format(startDate)
		+" по "+DictionariesDAO.DATE_FORMAT.format(stopDate));

		row = createMainRow(sheet, styleBeg, styleMain, styleMain, 1);
		row.setHeightInPoints(25.0F);
		row = createMainRow(sheet, styleBeg, styleMain, styleMain, 2);
		row.setHeightInPoints(25.0F);

		// Number and region cells span both header rows, while grouped headings span several
		// columns of row 1.
		sheet.addMergedRegion(new CellRangeAddress(1,2,0,0));
		sheet.getRow(1).getCell(0).setCellValue("№ п/п");
		sheet.addMergedRegion(new CellRangeAddress(1,2,1,1));
		sheet.getRow(1).getCell(1).setCellValue("Район");

		switch(idx) {
			case 0:	
				sheet.addMergedRegion(new CellRangeAddress(1,1,2,5));
				sheet.getRow(1).getCell(2).setCellValue("Поступило");
				sheet.getRow(2).getCell(2).setCellValue("Всего");
				sheet.getRow(2).getCell(3).setCellValue("Впервые");
				sheet.getRow(2).getCell(4).setCellValue("Повторно");
				sheet.getRow(2).getCell(5).setCellValue("Трупов");

				sheet.addMergedRegion(new CellRangeAddress(1,2,6,6));
				sheet.getRow(1).getCell(6).setCellValue("Опознано трупов");
				sheet.addMergedRegion(new CellRangeAddress(1,2,7,7));
				sheet.getRow(1).getCell(7).setCellValue("Раскрыто");
				break;
			case 1:
				sheet.addMergedRegion(new CellRangeAddress(1,2,2,2));
				sheet.getRow(1).getCell(2).setCellValue("Поступило трупов");
				sheet.addMergedRegion(new CellRangeAddress(1,2,3,3));
				sheet.getRow(1).getCell(3).setCellValue("Опознано трупов");
				break;
			case 2:
				sheet.addMergedRegion(new CellRangeAddress(1,1,2,5));
				sheet.getRow(1).getCell(2).setCellValue("Поступило");
				sheet.getRow(2).getCell(2).setCellValue("Всего");
				sheet.getRow(2).getCell(3).setCellValue("Впервые");
				sheet.getRow(2).getCell(4).setCellValue("Повторно");
				sheet.getRow(2).getCell(5).setCellValue("Трупов");
				break;
			case 3:
				sheet.addMergedRegion(new CellRangeAddress(1,1,2,4));
				sheet.getRow(1).getCell(2).setCellValue("Поступило");
				sheet.getRow(2).getCell(2).setCellValue("Всего");
				sheet.getRow(2).getCell(3).setCellValue("Впервые");
				sheet.getRow(2).getCell(4).setCellValue("Повторно");

				sheet.addMergedRegion(new CellRangeAddress(1,2,5,5));
				sheet.getRow(1).getCell(5).setCellValue("Раскрыто");
				break;
		}

		// Rows are merged by trimmed, upper-cased region name. The first row for a key is
		// initialised and becomes that key's accumulator, and later rows are added into it. Every
		// raw row is also added into sum.
		Map<String, ReportDactView> mapdw = new HashMap<String, ReportDactView>();
		List<ReportDactView> all = crimeAccountDAO.getAllReportDactView(departmentCode, startDate, stopDate, spblo);
		ReportDactView sum = new ReportDactView();
		sum.setSumDcard(0.0);
		sum.setSumCorpses(0.0);
		sum.setSumIdents(0.0);
		sum.setSumEvidence(0.0);
		// Example: regions " North" and "north" both map to key "NORTH" and print as a single row.
		for (ReportDactView dw : all) {
			String key =dw.getRegion().trim().toUpperCase();
			ReportDactView old = mapdw.get(key);
			if (old==null) {
				dw.init();
				mapdw.put(key,dw);
			} else {
				old.add(dw);
			}
			sum.add(dw);
		}
		// The returned list is emptied and refilled with one accumulator per region.
		all.clear();

		// The identification total is rebuilt from the values after fixReportDactView, replacing
		// what sum collected from the raw rows.
		double totalId = 0;
		for (ReportDactView dw : mapdw.values()) {
			crimeAccountDAO.fixReportDactView(dw, departmentCode, startDate, stopDate);
			totalId+=dw.getSumIdents();
			all.add(dw);
		}
		sum.setSumIdents(totalId);

		sort(all);

		for (int i=0; i<all.size(); i++) {
			ReportDactView dw = all.get(i);

			// Data rows start at 3, below the title and the two header rows. Column 0 holds the
			// 1-based position.
			row = createMainRow(sheet, styleBeg, styleLeft, styleMain, 3+i);
			row.getCell(0).setCellValue(""+(i+1));
			row.getCell(1).setCellValue(dw.getRegion().trim().toUpperCase());

			// In the intake layouts, column 3 repeats the card total and column 4 holds a dash.
			switch(idx) {
				case 0:
					row.getCell(2).setCellValue(dw.getSumDcard());
					row.getCell(3).setCellValue(dw.getSumDcard());
					row.getCell(4).setCellValue("-");
					row.getCell(5).setCellValue(dw.getSumCorpses());
					row.getCell(6).setCellValue(dw.getSumIdents());
					row.getCell(7).setCellValue(dw.getSumEvidence());
					break;
				case 1:
					row.getCell(2).setCellValue(dw.getSumCorpses());
					row.getCell(3).setCellValue(dw.getSumIdents());
					break;
				case 2:
					row.getCell(2).setCellValue(dw.getSumDcard());
					row.getCell(3).setCellValue(dw.getSumDcard());
					row.getCell(4).setCellValue("-");
					row.getCell(5).setCellValue(dw.getSumCorpses());
					break;
				case 3:
					row.getCell(2).setCellValue(dw.getSumDcard());
					row.getCell(3).setCellValue(dw.getSumDcard());
					row.getCell(4).setCellValue("-");
					row.getCell(5).setCellValue(dw.getSumEvidence());
					break;
			}
		}
 
		// Placed right after the last data row. With no data it lands at row 3, and every total is
		// 0 because sum starts at zero.
		row = createMainRow(sheet, styleBeg, styleLeft, styleMain, 3+all.size());
		sheet.addMergedRegion(new CellRangeAddress(3+all.size(),3+all.size(),0,1));
		row.getCell(0).setCellValue("ВСЕГО:");

		switch(idx) {
			case 0:
				row.getCell(2).setCellValue(sum.getSumDcard());
				row.getCell(3).setCellValue(sum.getSumDcard());
				row.getCell(4).setCellValue("-");
				row.getCell(5).setCellValue(sum.getSumCorpses());
				row.getCell(6).setCellValue(sum.getSumIdents());
				row.getCell(7).setCellValue(sum.getSumEvidence());
				break;
			case 1:
				row.getCell(2).setCellValue(sum.getSumCorpses());
				row.getCell(3).setCellValue(sum.getSumIdents());
				break;
			case 2:
				row.getCell(2).setCellValue(sum.getSumDcard());
				row.getCell(3).setCellValue(sum.getSumDcard());
				row.getCell(4).setCellValue("-");
				row.getCell(5).setCellValue(sum.getSumCorpses());
				break;
			case 3:
				row.getCell(2).setCellValue(sum.getSumDcard());
				row.getCell(3).setCellValue(sum.getSumDcard());
				row.getCell(4).setCellValue("-");
				row.getCell(5).setCellValue(sum.getSumEvidence());
				break;
		}
	}
	/**
	 * Creates one cell for each column of the current layout. Column 0 gets cs0, column 1 gets
	 * cs1, and the rest get cs. Height defaults to 16 points unless the caller changes it.
	 */
	private Row createMainRow(Sheet sheet, CellStyle cs0, CellStyle cs1, CellStyle cs, int i) {
		int[] w = getWidths();

		Row row = sheet.createRow(i);
		row.setHeightInPoints(16);

		for (int j=0;j<w.length;j++)
		{
			Cell cell = row.createCell(j);
			if (j==0) cell.setCellStyle(cs0);
			else if (j==1) cell.setCellStyle(cs1);
			else cell.setCellStyle(cs);

			// Widths are in 1/256 of a character, so 9000 is about 35 characters. They are set
			// again for every row with the same values.
			sheet.setColumnWidth(j, w[j]); 
		}
		return row;
	}
	/**
	 * idx 2, idx 3 and any other value use the six-column layout.
	 */
	private int[] getWidths() {
		switch(idx) {
			case 0: return(new int[]{2000, 9000, 2500, 2500, 2500, 2500, 2500, 2500});
			case 1: return(new int[]{2000, 9000, 2500, 2500});
		}
		return(new int[]{2000, 9000, 2500, 2500, 2500, 2500});
	}

	/**
	 * Bubble sort by getOrder, with a null order treated as "" so it sorts first. Order keys are
	 * compared as strings, so "10" comes before "9". Passes repeat until one makes no swap.
	 * Example: "B","A" is swapped in the first pass, and the second pass finds nothing to swap and
	 * stops.
	 */
	private void sort(List<ReportDactView> all) {
		ReportDactView tmp = null;
		do {
			tmp = null;
			for (int i=1; i<all.size(); i++) {
				String s1 = all.get(i-1).getOrder();
				String s2 = all.get(i).getOrder();
				if (s1==null) s1="";
				if (s2==null) s2="";
				if (s1.compareTo(s2)>0) {
					// Removing at i-1 and inserting at i swaps the two neighbours. tmp being
					// non-null marks that this pass changed the order.
					tmp = all.get(i-1);
					// OK, change them
					all.remove(i-1);
					all.add(i,tmp);
				}
			}
		} while (tmp!=null);
	}
}
