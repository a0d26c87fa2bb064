/*
 * Builds a one-day Excel report of revelations for a chosen department and offers it to the
 * browser as a download. Department events set departmentCode, push the new title to the header
 * window and reload the binder. On the ok click the binder saves the chosen day and a new HSSF
 * workbook gets fresh styles. fillList then asks CrimesDAO for the day's revelations and summary,
 * writes one block per distinct info card, and appends a summary table. The style and font fields
 * are shared between methods, so prepareStyles must run on the same workbook before fillList.
 */
package LANTANIX.controllers.reports;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.EverydayView;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Revelation;
import LANTANIX.dao.CrimesDAO;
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

@Scope(value = "idspace")
@Controller
@AppliedTo(value = "evdayRepWin")
public class EvdayRepController {
	@Resource
	private Window evdayRepWin;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private UserModel userModel;

	private static final String pageName = "Ежедневный отчет по дактилоскопии.";
	private static final String fileName = "components/header.zul";

	/**
	 * Column widths in POI units of 1/256 of a character width. widths.length sets the column
	 * count for every row, merge and heading loop, so titles must have at least as many entries.
	 */
	private static final int[] widths = { 1500, 4500, 3000, 3000, 5000, 7000,
			6000, 4000 };
	/**
	 * Column headings, indexed by the same column number as widths.
	 */
	private static final String titles[] = { "№ п/п", "Наименование района",
			"Дата", "№ уг.дела или КУСП", "Вид преступления", "Адрес",
			"Следы рук оставил", "Выезд / зкспертиза" };

	private Window header;
	private String departmentCode;
	private AnnotateDataBinder binder;
	/**
	 * Starts as the time of creation; the binder replaces it through setDay when saveAll runs.
	 */
	private Date day = new Date();

	/**
	 * Rebuilt by prepareStyles for each export, because a POI style or font can only be used in
	 * the workbook that created it.
	 */
	private Font fontTitle, fontMain;
	private CellStyle styleBeg, styleMain, styleTitle, styleEmpty;

	/**
	 * Adds the department's name from the "Regions-EKC" dictionary only when a department code has
	 * been set; otherwise the bare page name is returned.
	 */
	public String getPageName() {
		String ret = pageName;
		if (null != departmentCode) {
			ret += " " + DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue() + ".";
		}

		return ret;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Created on first use and bound to the report window, then reused by onDepartment and
	 * onClick$ok.
	 */
	public AnnotateDataBinder getBinder() {
		if (null == binder) {
			binder = new AnnotateDataBinder(evdayRepWin);
		}
		return binder;
	}

	public Date getDay() {
		return day;
	}

	public void setDay(Date day) {
		this.day = day;
	}

	/**
	 * The header window arrives as event data; anything else is ignored, and title updates are
	 * skipped while header is still null.
	 */
	public void onHeaderDefined(Event e) {
		if (e.getData() instanceof Window) {
			header = (Window) e.getData();
		}
	}

	/**
	 * Clears the user's remembered department and group, then redraws the department selector with
	 * the current code.
	 */
	public void onDepartmentChange(Event e) {
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(evdayRepWin, departmentCode, userModel.getCurrentUser());
	}

	/**
	 * Null event data keeps the previous department code, but the title is still re-sent and the
	 * bound components reloaded.
	 */
	public void onDepartment(Event e) {
		if (e.getData() != null) {
			DictUnit du = (DictUnit) e.getData();
			departmentCode = du.getUnitCode();
		}
		if (header != null) {
			Events.sendEvent("onTitleChange", header, getPageName());
		}
		getBinder().loadAll();
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	@AfterCompose
	public void afterCompose() {
		// Shows the department selector for the current user; the title is only sent if the header
		// was registered first.
		DepartOnlyController.view(evdayRepWin, userModel);
		if (header != null) {
			Events.sendEvent("onTitleChange", header, getPageName());
		}
	}

	public void onClick$ok() {
		// Copies bound UI values, such as the chosen day, into this controller before the report
		// queries use them.
		binder.saveAll();
		Workbook wb = new HSSFWorkbook();
		prepareStyles(wb);
		Sheet sheet = wb.createSheet("за день");

		// POI margins are in inches.
		sheet.setMargin(Sheet.TopMargin, 0.1d);
		sheet.setMargin(Sheet.RightMargin, 0.1d);
		sheet.setMargin(Sheet.LeftMargin, 0.5d);

		fillList(sheet);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			// The whole workbook is serialized in memory and the bytes are offered as
			// EveryDayReport.xls.
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "EveryDayReport.xls");
		} catch (IOException e) {
		} finally {
			try {
				baos.close();
				bais.close();
			} catch (IOException e) {
			}
		}
	}

	private void prepareStyles(Workbook wb) {
		fontTitle = wb.createFont();
		fontTitle.setFontName("Arial Cyr");
		fontTitle.setFontHeightInPoints((short) 12);
		fontTitle.setBoldweight(Font.BOLDWEIGHT_BOLD);

		fontMain = wb.createFont();
		fontMain.setFontName("Arial Cyr");
		fontMain.setFontHeightInPoints((short) 10);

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

		styleEmpty = wb.createCellStyle();
		styleEmpty.setAlignment(CellStyle.ALIGN_CENTER);
		styleEmpty.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		styleEmpty.setWrapText(true);
		styleEmpty.setFont(fontMain);
	}

	private void fillList(Sheet sheet) {
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.getPrintSetup().setLandscape(true);

		sheet.getPrintSetup().setHeaderMargin(0.5);
		sheet.getPrintSetup().setFooterMargin(0.5);

		Row row = createMainRow(sheet, styleTitle, 0);
		row.setHeightInPoints(40);

		// Row 0 is a title merged across all columns, naming the report day in
		// DictionariesDAO.DATE_FORMAT.
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, widths.length - 1));
		row.getCell(0).setCellValue(
				"Установлены лица, возможно причастные к совершению преступлений за "
						+ DictionariesDAO.DATE_FORMAT.format(day) + ".");
		// Row 1 holds the column headings; styleBeg gives the first column its left border.
		row = createMainRow(sheet, styleBeg, styleMain, 1);
		row.setHeightInPoints(40);
		for (int j = 0; j < widths.length; j++) {
			row.getCell(j).setCellValue(titles[j]);
		}

		List<Revelation> revs = crimesDAO.getRevelatons(day, departmentCode);
		int nLine = 2;
		// The summary's revelation count is reset to 0 here and recounted below as the number of
		// distinct info cards.
		EverydayView edw = crimesDAO.getEverydayView(day, departmentCode);
		edw.setRev(0L);
		// Revelations are grouped by their first info card, so InfoCard equality decides the
		// groups. HashMap key order is unspecified, so blocks need not follow the query order.
		Map<InfoCard, List<Revelation>> mapr = new HashMap<>();
		for (Revelation rev : revs) {
			InfoCard ik = rev.getInfoCard1();
			if (null != mapr.get(ik)) {
				mapr.get(ik).add(rev);
			} else {
				List<Revelation> t = new ArrayList<>();
				t.add(rev);
				mapr.put(ik, t);
				// Counted only when a card is first seen: five revelations on three cards give a
				// count of 3.
				edw.setRev(edw.getRev() + 1);
			}
		}
		int npp = 1;
		List<Revelation> t;
		for (InfoCard ik : mapr.keySet()) {
			t = mapr.get(ik);
			// Each card gets one row per revelation. With nLine 2 and lmax 3, rows 2 to 4 are
			// created, columns 0 to 5 are merged over them, and the next block starts at row 5.
			int lmax = t.size();
			for (int j = 0; j < lmax; j++) {
				row = createMainRow(sheet, styleBeg, styleMain, nLine + j);
				row.setHeightInPoints(30);
			}

			row = sheet.getRow(nLine);
			// A one-row block needs no merge.
			if (lmax > 1) {
				sheet.addMergedRegion(new CellRangeAddress(nLine, (nLine + lmax - 1), 0, 0));
				sheet.addMergedRegion(new CellRangeAddress(nLine, (nLine + lmax - 1), 1, 1));
				sheet.addMergedRegion(new CellRangeAddress(nLine, (nLine + lmax - 1), 2, 2));
				sheet.addMergedRegion(new CellRangeAddress(nLine, (nLine + lmax - 1), 3, 3));
				sheet.addMergedRegion(new CellRangeAddress(nLine, (nLine + lmax - 1), 4, 4));
				sheet.addMergedRegion(new CellRangeAddress(nLine, (nLine + lmax - 1), 5, 5));
			}

			// Shared crime details go only into the block's first row, which is the visible
			// top-left cell of each merged region.
			row.getCell(0).setCellValue(npp + "");
			row.getCell(1).setCellValue(ik.getExpertz().getCrime().getAddress().getAreaText());
			row.getCell(2).setCellValue(DictionariesDAO.DATE_FORMAT.format(ik.getExpertz().getCrime().getCrimeDate()));
			// Uses the case number when it is present, otherwise the KUSP number.
			if (null != ik.getExpertz().getCrime().getNumDela()) {
				row.getCell(3).setCellValue(ik.getExpertz().getCrime().getNumDela());
			} else {
				row.getCell(3).setCellValue(ik.getExpertz().getCrime().getKuspOm());
			}
			row.getCell(4).setCellValue(ik.getExpertz().getCrime().getCrimeName());
			row.getCell(5).setCellValue(ik.getExpertz().getCrime().getAddress().getAddressText());
			// Column 6 gets one person per revelation row; column 7 gets no value.
			for (int j = 0; j < t.size(); j++) {
				row = sheet.getRow(nLine + j);
				Revelation r = t.get(j);
				row.getCell(6).setCellValue(r.getDactocard1().getPerson().getFullName());
			}
			npp++;
			nLine += lmax;
		}

		// A separator row; styleTitle on columns 1, 2, 5 and 6 draws the bottom border that tops
		// the summary boxes.
		row = createMainRow(sheet, styleEmpty, nLine);
		row.setHeightInPoints(40);

		row.getCell(1).setCellStyle(styleTitle);
		row.getCell(2).setCellStyle(styleTitle);
		row.getCell(5).setCellStyle(styleTitle);
		row.getCell(6).setCellStyle(styleTitle);

		nLine++;
		// Each summary row pairs a label in column 1 with its value in column 2, and a label in
		// column 5 with its value in column 6. Null counts are written as 0, and some value cells
		// are styled but left empty.
		row = createMainRow(sheet, styleEmpty, nLine);

		row.getCell(1).setCellStyle(styleBeg);
		row.getCell(1).setCellValue("поступило д/к");

		row.getCell(2).setCellStyle(styleMain);
		row.getCell(2).setCellValue(edw.getDk() == null ? 0 : edw.getDk());

		row.getCell(5).setCellStyle(styleBeg);
		row.getCell(5).setCellValue("остаток следов");

		row.getCell(6).setCellStyle(styleMain);

		nLine++;
		row = createMainRow(sheet, styleEmpty, nLine);

		row.getCell(1).setCellStyle(styleBeg);
		row.getCell(1).setCellValue("введено д/к");

		row.getCell(2).setCellStyle(styleMain);

		row.getCell(5).setCellStyle(styleBeg);
		row.getCell(5).setCellValue("раскрыто прест.");

		row.getCell(6).setCellStyle(styleMain);
		// This value is the distinct info card count computed above, not the DAO's original value.
		row.getCell(6).setCellValue(edw.getRev() == null ? 0 : edw.getRev());

		nLine++;
		row = createMainRow(sheet, styleEmpty, nLine);

		row.getCell(1).setCellStyle(styleBeg);
		row.getCell(1).setCellValue("остаток д/к");

		row.getCell(2).setCellStyle(styleMain);

		row.getCell(5).setCellStyle(styleBeg);
		row.getCell(5).setCellValue("объединено прест.");

		row.getCell(6).setCellStyle(styleMain);
		row.getCell(6).setCellValue(edw.getUnion() == null ? 0 : edw.getUnion());

		nLine++;
		row = createMainRow(sheet, styleEmpty, nLine);

		row.getCell(1).setCellStyle(styleBeg);
		row.getCell(1).setCellValue("поступило следов");

		row.getCell(2).setCellStyle(styleMain);
		row.getCell(2).setCellValue(edw.getIk() == null ? 0 : edw.getIk());

		row.getCell(5).setCellStyle(styleBeg);
		row.getCell(5).setCellValue("опознано трупов");

		row.getCell(6).setCellStyle(styleMain);
		row.getCell(6).setCellValue(edw.getDupl() == null ? 0 : edw.getDupl());

		nLine++;
		row = createMainRow(sheet, styleEmpty, nLine);

		row.getCell(1).setCellStyle(styleBeg);
		row.getCell(1).setCellValue("введено следов");

		row.getCell(2).setCellStyle(styleMain);

	}

	/**
	 * Creates a row with every cell in one style and a default height of 16 points, which callers
	 * raise where needed. Column widths are set again on each call, which gives the same result
	 * each time.
	 */
	private Row createMainRow(Sheet sheet, CellStyle cs, int i) {
		Row row = sheet.createRow(i);
		row.setHeightInPoints(16);
		for (int j = 0; j < widths.length; j++) {
			Cell cell = row.createCell(j);
			cell.setCellStyle(cs);
			sheet.setColumnWidth(j, widths[j]);
		}
		return row;
	}

	/**
	 * Same as the one-style version, except that column 0 uses cs0 so it can carry the left
	 * border.
	 */
	private Row createMainRow(Sheet sheet, CellStyle cs0, CellStyle cs, int i) {
		Row row = sheet.createRow(i);
		row.setHeightInPoints(16);
		for (int j = 0; j < widths.length; j++) {
			Cell cell = row.createCell(j);
			if (0 == j) {
				cell.setCellStyle(cs0);
			} else {
				cell.setCellStyle(cs);
			}
			sheet.setColumnWidth(j, widths[j]);
		}
		return row;
	}
}
