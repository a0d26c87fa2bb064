/*
 * Runs the ZK window that lists SubjectPortret records for one department under the current
 * SearchCP filter, and feeds PrintVersion the column headers, widths and cell texts for its
 * printable copy. UI events change `departmentCode` or the SearchCP held in `crimeModel`, then
 * reload every binding through `CommonModel.loadAll`. Other events open dialogs or move to another
 * page via `crimeModel.goTo`. Two handlers build cross-tab XLS reports with Apache POI and send
 * them to the browser: counts per area by three-digit code, or per area by incident kind, each
 * with row and column totals. `prepareStyles` must run on each new workbook before it is filled.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.AddCommonPartController;
import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.components.EditCommonPartController;
import LANTANIX.controllers.components.SelectColumnsController;
import LANTANIX.controllers.forms.SearchCpController;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchCP;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.PrintVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Window;

/**
 * One controller instance per ZK ID space, attached to the component with id subportsWin.
 */
@Scope("idspace")
@Controller
@AppliedTo("subportsWin")
public class SubportsController extends PrintVersion { 

	/**
	 * The window itself; it is the owner passed to every dialog and the root that reloads rebind.
	 */
	@Resource
	private Window subportsWin;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private UserModel userModel;
	/**
	 * Sent to the header window as the page title.
	 */
	private final static String pageName = "Субъективные портреты.";
	private final static String fileName = "components/header.zul";

	@Override
	public String[] getAllColumns() {
		return allCols;
	}

	@Override
	public int[] getAllHflexs() {
		return hflex;
	}

	@Override
	public String getSheetName() {
		return "Субъективные портреты";
	}

	@Override
	public String getTitle() {
		return "Субъективные портреты";
	}

	@Override
	public List<Object> getData() {
		// Uses the same department and SearchCP filter as `getSp` and `getTotal`, so the printout
		// matches the list on screen.
		return crimesDAO.getSPlist(departmentCode, crimeModel.getSearchCP(), false);
	}

	/**
	 * Eleven headers. Their order must match the `icol` cases in `fillCells` and the entries in
	 * `hflex`.
	 */
	private final static String[] allCols = {
		"Номер п/п",
		"Рег. номер",
		"Рег. дата",
		"Статья УК РФ",
		"№ УГД",
		"КУСП / ОП",
		"Вид преступления",
		"Дата совершения",
		"Район",
		"Адрес",
		"Пояснительный текст"
	};
	
	/**
	 * Relative column widths, one per header in `allCols`, in the same order.
	 */
	private final static int[] hflex = {1, 2, 2, 2, 2, 2, 3, 2, 3, 5, 5};

	@Override
	public String fillCells(int iline, Object obj, int icol) {
		// Column index `icol` picks a field; `iline` is zero-based, so the first line gets "1".
		SubjectPortret sp = (SubjectPortret) obj;

		switch(icol) {
		case 0:
			return "" + (iline + 1);

		case 1:
			return sp.getRegNum();

		case 2:
			// A null registration date gives an empty cell rather than a formatted date.
			if (sp.getRegDate() != null) {
				return DictionariesDAO.DATE_FORMAT.format(sp.getRegDate());
			} else {
				return "";
			}

		// Columns 3 to 9 are read from the linked Crime, and columns 8 and 9 from its address.
		case 3:
			return sp.getCrime().getUKodexNumText();

		case 4:
			return sp.getCrime().getNumDela();

		case 5:
			return sp.getCrime().getKuspOm();

		case 6:
			return sp.getCrime().getCrimeName();

		case 7:
			Date cd = sp.getCrime().getCrimeDate();
			if (cd != null) {
				return DictionariesDAO.DATE_FORMAT.format(cd);
			} else {
				return "";
			}

		case 8:
			return sp.getCrime().getAddress().getAreaText();

		case 9:
			return sp.getCrime().getAddress().getAddressText();

		case 10:
			return sp.getComments();
		}

		// Any index outside 0 to 10 yields an empty string.
		return "";
	}

	@Override
	public String getReportFileName() {
		return "SP-Report.xls";
	}

	public String getPageName() {
		return pageName;
	}

	public String getFileName() {
		return fileName;
	}

	// Header title
	private Window header;

	/**
	 * Keeps the header only when the event carries a Window; other data leaves the stored header
	 * unchanged.
	 */
	public void onHeaderDefined(Event e) {
		if (e.getData() instanceof Window) {
			header = (Window) e.getData();
		}
	}

	public void onCreate(CreateEvent e) {
		// `header` may still be null here, so the title is sent only if `onHeaderDefined` has
		// already run.
		DepartOnlyController.view(subportsWin, userModel);
		if (header != null) {
			Events.sendEvent("onTitleChange", header, getPageName());
		}
	}

	/**
	 * Clears the last department and group remembered in `userModel`, then reopens the department
	 * choice with the current code and user.
	 */
	public void onDepartmentChange(Event e) {
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);

		DepartOnlyController.view(subportsWin, departmentCode, userModel.getCurrentUser());
	}

	public void onDepartment(Event e) {
		// Null data keeps the previous department code but still retitles and reloads.
		if (e.getData() != null) {
			DictUnit du = (DictUnit) e.getData();
			departmentCode = du.getUnitCode();
		}

		if (header != null) {
			Events.sendEvent("onTitleChange", header, getPageName());
		}
		
		// The binder returned by `loadAll` is stored so that later reloads pass it back in.
		binder = CommonModel.loadAll(binder, subportsWin);
		// Redraws the whole window so that parts not covered by the binder reflect the new
		// department.
		subportsWin.invalidate();
	}

	/**
	 * Null until the first `loadAll` call; shared by every handler that reloads.
	 */
	private AnnotateDataBinder binder;
	/**
	 * Department filter for the list, the total, the printout and both reports; it stays null
	 * until `onDepartment` or the setter sets it.
	 */
	private String departmentCode;

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public List<SubjectPortret> getSp() {
		return crimesDAO.getSP(departmentCode, crimeModel.getSearchCP(), false);
	}

	public String getTotal() {
		return crimesDAO.getSPtotal(departmentCode, crimeModel.getSearchCP(), false);
	}

	/**
	 * Checking lastYear only reloads the bindings.
	 */
	public void onCheck$lastYear() {
		binder = CommonModel.loadAll(binder, subportsWin);
	}

	//	search
	public void onClick$search() {
		// Opens the search form with the SearchCP now in force.
		SearchCpController.view(subportsWin, crimeModel.getSearchCP());
	}

	public void onSearch(Event e) {
		// Null data leaves both the filter and the screen unchanged.
		if (e.getData() != null) {
			crimeModel.setSearchCP((SearchCP) e.getData());
			binder = CommonModel.loadAll(binder, subportsWin);
		}
	}

	public void onClick$unsearch() {
		// A fresh SearchCP replaces the old filter before the reload.
		crimeModel.setSearchCP(new SearchCP());
		binder = CommonModel.loadAll(binder, subportsWin);
	}
	
	public void onBlur$rnumber() {
		binder = CommonModel.loadAll(binder, subportsWin);
	}

	//	add new cp
	public void onClick$add() {
		// Opens the add form for this window's department.
		AddCommonPartController.view(subportsWin, false, true, this.departmentCode);
	}

	/**
	 * Set by `onClick$commonPart` and cleared by `onCrimeDefined`. When true, the next
	 * `onCrimeDefined` is treated as a reply from the edit form, not the add form.
	 */
	private boolean isCommonPartEditor = false;

	public void onClick$commonPart(Event e) {
		// Forwarded clicks are unwrapped so that `getTarget` is the clicked component carrying the
		// "crime" attribute.
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent) e).getOrigin();
		}
		
		isCommonPartEditor = true;

		Crime crime = (Crime) e.getTarget().getAttribute("crime");
		EditCommonPartController.view(subportsWin, crime);
	}

	public void onCrimeDefined(Event e) {
		// After an edit, only a reload is needed. Otherwise a non-null Crime from the add form
		// becomes the selected crime, and control moves to the addNewCP page. Null data with the
		// flag clear does nothing.
		if (isCommonPartEditor) {
			binder = CommonModel.loadAll(binder, subportsWin);
			isCommonPartEditor = false;
		} else if (e.getData() != null) {
			Crime crime = (Crime) e.getData();
			crimeModel.setSelectedCrime(crime);
			crimeModel.goTo("addNewCP");
		}
	}

	//	To one subport view
	public void onClick$select(ForwardEvent fe) {
		// The clicked component carries its SubjectPortret under the "sp" attribute.
		Component target = fe.getOrigin().getTarget();
		SubjectPortret sp = (SubjectPortret) target.getAttribute("sp");
		// Stores "subports" as the return label, then the selected portrait and its crime, before
		// moving to the oneSP page.
		crimeModel.setReturnLabel("subports");
		crimeModel.setSelectedSP(sp);
		crimeModel.setSelectedCrime(sp.getCrime());
		crimeModel.goTo("oneSP");
	}

	public void onClick$print() {
		// Lets the user choose which of `allCols` to print.
		SelectColumnsController.view(subportsWin, allCols);
	}

	/**
	 * Builds the area-by-code report. Row 0 holds the title, row 1 the code headers, and one row
	 * per area starts at row 2, followed by a totals row; the last column holds the per-area
	 * totals. With 2 codes and 3 areas, columns run 0 to 3 and rows 0 to 5, with totals in row 5
	 * and column 3.
	 */
	public void onClick$byKodex() {
		final String SHEET_NAME = "Субъективные портреты";

		Workbook wb = new HSSFWorkbook();
		
		prepareStyles(wb);

		Sheet sheet = wb.createSheet(SHEET_NAME);
		// POI widths are in 1/256 of a character, so 7000 gives about 27 characters for the area
		// names.
		sheet.setColumnWidth(0, 7000);
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.getPrintSetup().setLandscape(false);
		sheet.getPrintSetup().setHeaderMargin(0.5);
		sheet.getPrintSetup().setFooterMargin(0.5);

		// Each unit is an Object[] holding the code text, the area key and a Long count.
		List<Object> units = crimesDAO.getSpReportUK(crimeModel.getSearchCP(), departmentCode);
		List<String> uks = new ArrayList<String>();
		List<DictUnit> areas = new ArrayList<DictUnit>();
		DictUnit du;
		int iar;
		int icr;
		double val;

		// One shared fallback entry is used for unknown areas, so `contains` and `indexOf` find
		// the same instance in both loops. Its order string sorts after any order that compares
		// lower as text.
		DictUnit empty = new DictUnit();
		empty.setValue("не известно");
		empty.setOrder("99999999999");
		
		// Every dictionary area is listed first, so areas with no counts still get a zero row.
		areas.addAll(DictionariesDAO.getValues("Area"));
		for (Object obj : units) {
			Object[] unit = (Object[]) obj;
			String uk = getUkNumber((String) unit[0]);
			DictUnit area = DictionariesDAO.getValue("Area", (String) unit[1]);
			if (area == null) {
				area = empty;
			}
			
			if (!uks.contains(uk)) {
				uks.add(uk);
			}
			if (!areas.contains(area)) {
				areas.add(area);
			}
		}
		// Sorts codes as text; "НЕТ" lands after all numeric codes because Cyrillic letters
		// compare above digits.
		sortSt(uks);
		sort(areas);
		
		Row row = sheet.createRow(0);
		row.setHeightInPoints(50);
		// All title cells get the style before they are merged, so the border spans the full
		// merged width.
		for (int iCol = 0; iCol < uks.size() + 2; iCol++) {
			Cell cell = row.createCell(iCol);
			cell.setCellStyle(styleTitle);
		}
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, uks.size() + 1));
		Cell cell = sheet.getRow(0).getCell(0);
		cell.setCellValue(SHEET_NAME);

		row = sheet.createRow(1);
		row.setHeightInPoints(100);
		cell = row.createCell(0);
		cell.setCellStyle(styleHeader0);
		for (int iCol = 1; iCol < uks.size() + 2; iCol++) {
			cell = row.createCell(iCol);
			cell.setCellStyle(styleHeader);
		}

		// The bound `areas.size() + 3` creates the area rows plus the totals row.
		for (int iRow = 2; iRow < areas.size() + 3; iRow++) {
			row = sheet.createRow(iRow);
			row.setHeightInPoints(16);
			cell = row.createCell(0);
			cell.setCellStyle(style1);
			for (int iCol = 1; iCol < uks.size() + 2; iCol++) {
				cell = row.createCell(iCol);
				cell.setCellStyle(style0);
			}
		}

		// Running sums are kept in arrays indexed like `areas` and `uks`; the sheet cells
		// themselves hold only the per-pair counts.
		double[] sumByArea = new double[areas.size()];
		double[] sumByUK = new double[uks.size()];
		double total = 0;
		for (Object obj : units) {
			Object[] unit = (Object[]) obj;
			String uk = getUkNumber((String) unit[0]);
			DictUnit area = DictionariesDAO.getValue("Area", (String) unit[1]);
			if (area == null) {
				area = empty;
			}
			
			// Sheet positions are offset by the two top rows and the label column.
			iar = areas.indexOf(area);
			icr = uks.indexOf(uk);

			val = (Long) unit[2];
			sumByArea[iar] += val;
			sumByUK[icr] += val;
			total += val;
			
			// A blank POI cell reads as 0, so several units that map to the same area and code add
			// up. For example, raw codes "158 ч.1" with 2 and "158 ч.2" with 3 in one area give 5
			// under "158".
			double d = sheet.getRow(iar + 2).getCell(icr + 1).getNumericCellValue();
			sheet.getRow(iar + 2).getCell(icr + 1).setCellValue(d + val);
		}
		// Fills the code headers and the totals row, whose index is `areas.size() + 2`.
		for (int iCol = 0; iCol < uks.size(); iCol++) {
			String uk = uks.get(iCol);
			sheet.getRow(1).getCell(iCol + 1).setCellValue(uk);
			sheet.getRow(areas.size() + 2).getCell(iCol + 1).setCellValue(sumByUK[iCol]);
		}

		// Fills the area names in column 0 and the per-area totals in the last column.
		for (int iRow = 0; iRow < areas.size(); iRow++) {
			du = areas.get(iRow);
			sheet.getRow(iRow + 2).getCell(0).setCellValue(du.getValue());
			sheet.getRow(iRow + 2).getCell(uks.size() + 1).setCellValue(sumByArea[iRow]);
		}

		// The grand total goes in the bottom-right corner.
		sheet.getRow(areas.size() + 2).getCell(uks.size() + 1).setCellValue(total);
		
		// The workbook is written to memory and streamed to the browser as SP-UK-Report.xls.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());

			Filedownload.save(bais, ".xls", "SP-UK-Report.xls");

		} catch (IOException e) {

		} finally {
			try {
				baos.close();
				bais.close();
			} catch (IOException e) {

			}
		}
	}
	
	// Takes the first three digits starting at the first digit of the line; "НЕТ" if they are not all digits
	public String getUkNumber(String line) {
		// Example: "ст. 158 ч.2" loses its leading non-digits to become "158 ч.2", which is cut to
		// "158" and returned. "ст. 30" leaves "30", which is too short, so the result is "НЕТ".
		// Text with no digit at all empties to "" and also gives "НЕТ".
		if (line == null) {
			return "НЕТ";
		}
		String ret = line;
		while (ret.length() > 0) {
			String beg = ret.substring(0, 1);
			// Comparing one-character strings against "0" and "9" tests for a digit between 0 and
			// 9.
			if (("0".compareTo(beg) <= 0 && "9".compareTo(beg) >= 0)) {
				break;
			}
			ret = ret.substring(1);
		}
		if (ret.length() < 3) {
			return "НЕТ";
		}
		if (ret.length() > 3) {
			ret = ret.substring(0, 3);
		}
		// After the loop the first character is already a digit, so only the second and third need
		// checking; "12а" fails at the third.
		String beg = ret.substring(1, 2);
		if (("0".compareTo(beg) <= 0 && "9".compareTo(beg) >= 0)) {
			beg = ret.substring(2, 3);
			if (("0".compareTo(beg) <= 0 && "9".compareTo(beg) >= 0)) {
				return ret;
			} else {
				return "НЕТ";
			}
		} else {
			return "НЕТ";
		}
	}

	/**
	 * Same layout as `onClick$byKodex`, but the columns are Incident dictionary entries. Only
	 * kinds present in the data get a column, and they are ordered by their dictionary order. Row
	 * 1 is 200 points tall to fit long rotated names.
	 */
	public void onClick$report() {
		final String SHEET_NAME = "Субъективные портреты";

		Workbook wb = new HSSFWorkbook();
		
		prepareStyles(wb);

		Sheet sheet = wb.createSheet(SHEET_NAME);
		sheet.setColumnWidth(0, 7000);
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.getPrintSetup().setLandscape(false);
		sheet.getPrintSetup().setHeaderMargin(0.5);
		sheet.getPrintSetup().setFooterMargin(0.5);

		List<Object> units = crimesDAO.getSpReport(crimeModel.getSearchCP(), departmentCode);
		List<DictUnit> crimes = new ArrayList<DictUnit>();
		List<DictUnit> areas = new ArrayList<DictUnit>();
		DictUnit du;
		int iar;
		int icr;
		double val;

		DictUnit empty = new DictUnit();
		empty.setValue("не известно");
		empty.setOrder("99999999999");
		
		areas.addAll(DictionariesDAO.getValues("Area"));
		for (Object obj : units) {
			Object[] unit = (Object[]) obj;
			// Unknown incident kinds fall into the same fallback entry used for unknown areas.
			DictUnit crime = DictionariesDAO.getValue("Incident", (String) unit[0]);
			if (crime == null) {
				crime = empty;
			}
			DictUnit area = DictionariesDAO.getValue("Area", (String) unit[1]);
			if (area == null) {
				area = empty;
			}
			
			if (!crimes.contains(crime)) {
				crimes.add(crime);
			}
			if (!areas.contains(area)) {
				areas.add(area);
			}
		}
		sort(crimes);
		sort(areas);
		
		Row row = sheet.createRow(0);
		row.setHeightInPoints(50);
		for (int iCol = 0; iCol < crimes.size() + 2; iCol++) {
			Cell cell = row.createCell(iCol);
			cell.setCellStyle(styleTitle);
		}
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, crimes.size() + 1));
		Cell cell = sheet.getRow(0).getCell(0);
		cell.setCellValue(SHEET_NAME);

		row = sheet.createRow(1);
		row.setHeightInPoints(200);
		cell = row.createCell(0);
		cell.setCellStyle(styleHeader0);
		for (int iCol = 1; iCol < crimes.size() + 2; iCol++) {
			cell = row.createCell(iCol);
			cell.setCellStyle(styleHeader);
		}

		for (int iRow = 2; iRow < areas.size() + 3; iRow++) {
			row = sheet.createRow(iRow);
			row.setHeightInPoints(16);
			cell = row.createCell(0);
			cell.setCellStyle(style1);
			for (int iCol = 1; iCol < crimes.size() + 2; iCol++) {
				cell = row.createCell(iCol);
				cell.setCellStyle(style0);
			}
		}

		double[] sumByArea = new double[areas.size()];
		double[] sumByCrime = new double[crimes.size()];
		double total = 0;
		for (Object obj : units) {
			Object[] unit = (Object[]) obj;
			DictUnit crime = DictionariesDAO.getValue("Incident", (String) unit[0]);
			if (crime == null) {
				crime = empty;
			}
			DictUnit area = DictionariesDAO.getValue("Area", (String) unit[1]);
			if (area == null) {
				area = empty;
			}
			
			iar = areas.indexOf(area);
			icr = crimes.indexOf(crime);

			val = (Long) unit[2];
			sumByArea[iar] += val;
			sumByCrime[icr] += val;
			total += val;
			
			double d = sheet.getRow(iar + 2).getCell(icr + 1).getNumericCellValue();
			sheet.getRow(iar + 2).getCell(icr + 1).setCellValue(d + val);
		}
		for (int iCol = 0; iCol < crimes.size(); iCol++) {
			du = crimes.get(iCol);
			sheet.getRow(1).getCell(iCol + 1).setCellValue(du.getValue());
			sheet.getRow(areas.size() + 2).getCell(iCol + 1).setCellValue(sumByCrime[iCol]);
		}

		for (int iRow = 0; iRow < areas.size(); iRow++) {
			du = areas.get(iRow);
			sheet.getRow(iRow + 2).getCell(0).setCellValue(du.getValue());
			sheet.getRow(iRow + 2).getCell(crimes.size() + 1).setCellValue(sumByArea[iRow]);
		}

		sheet.getRow(areas.size() + 2).getCell(crimes.size() + 1).setCellValue(total);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());

			Filedownload.save(bais, ".xls", "SP-Report.xls");

		} catch (IOException e) {

		} finally {
			try {
				baos.close();
				bais.close();
			} catch (IOException e) {

			}
		}
	}

	/**
	 * Filled by `prepareStyles`; POI styles belong to one workbook, so each report rebuilds them.
	 */
	private CellStyle style0;
	private CellStyle style1;
	private CellStyle style01;
	private CellStyle styleTitle;
	private CellStyle styleHeader;
	private CellStyle styleHeader0;
	
    /**
     * Builds the cell styles from two fonts. Data cells are centered with right and bottom
     * borders, and the label column is left-aligned and adds a left border. Header cells are
     * rotated, and the title uses the larger font.
     */
    private void prepareStyles(Workbook wb) {
		final String MAIN_FONT_NAME = "Arial Cyr";
		final short MAIN_FONT_SIZE = 10;
		final String TITLE_FONT_NAME = "Arial Cyr";
		final short TITLE_FONT_SIZE = 14;
		
		Font fontMain = wb.createFont();
		fontMain.setFontName(MAIN_FONT_NAME);
		fontMain.setFontHeightInPoints(MAIN_FONT_SIZE);
		style0 = wb.createCellStyle();
		style0.setAlignment(CellStyle.ALIGN_CENTER);
		style0.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style0.setBorderBottom(CellStyle.BORDER_THIN);
		style0.setBorderRight(CellStyle.BORDER_THIN);
		style0.setWrapText(true);
		style0.setFont(fontMain);

		style1 = wb.createCellStyle();
		style1.setAlignment(CellStyle.ALIGN_LEFT);
		style1.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style1.setBorderBottom(CellStyle.BORDER_THIN);
		style1.setBorderLeft(CellStyle.BORDER_THIN);
		style1.setBorderRight(CellStyle.BORDER_THIN);
		style1.setWrapText(true);
		style1.setFont(fontMain);
		
		style01 = wb.createCellStyle();
		style01.setAlignment(CellStyle.ALIGN_CENTER);
		style01.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style01.setBorderBottom(CellStyle.BORDER_THIN);
		style01.setBorderLeft(CellStyle.BORDER_THIN);
		style01.setBorderRight(CellStyle.BORDER_THIN);
		style01.setWrapText(true);
		style01.setFont(fontMain);
		
		styleHeader = wb.createCellStyle();
		styleHeader.setAlignment(CellStyle.ALIGN_CENTER);
		styleHeader.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		styleHeader.setBorderBottom(CellStyle.BORDER_THIN);
		styleHeader.setBorderRight(CellStyle.BORDER_THIN);
		// Turns header text vertical so that long labels fit the tall header row.
		styleHeader.setRotation((short) -90);
		styleHeader.setWrapText(true);
		styleHeader.setFont(fontMain);
		
		styleHeader0 = wb.createCellStyle();
		styleHeader0.setAlignment(CellStyle.ALIGN_CENTER);
		styleHeader0.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		styleHeader0.setBorderBottom(CellStyle.BORDER_THIN);
		styleHeader0.setBorderLeft(CellStyle.BORDER_THIN);
		styleHeader0.setBorderRight(CellStyle.BORDER_THIN);
		styleHeader0.setRotation((short) -90);
		styleHeader0.setWrapText(true);
		styleHeader0.setFont(fontMain);
		
		Font fontTitle = wb.createFont();
		fontTitle.setFontName(TITLE_FONT_NAME);
		fontTitle.setFontHeightInPoints(TITLE_FONT_SIZE);
		styleTitle = wb.createCellStyle();
		styleTitle.setAlignment(CellStyle.ALIGN_CENTER);
		styleTitle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		styleTitle.setBorderBottom(CellStyle.BORDER_THIN);
		styleTitle.setWrapText(true);
		styleTitle.setFont(fontTitle);
    }
    
	/**
	 * Bubble sort by order string. Each pass moves an element one step right when its right
	 * neighbour's order compares lower, and passes repeat until one makes no move. Orders
	 * "3","1","2" become "1","2","3" in one pass, and a second pass confirms. Because orders
	 * compare as text, "10" sorts before "9".
	 */
	private void sort(List<DictUnit> list) {
		if (list.size() < 2) {
			return; 
		}
		DictUnit tmp;
		do {
			tmp = null;
			for (int i = 1; i < list.size(); i++) {
				if (list.get(i).getOrder().compareTo(list.get(i-1).getOrder()) < 0) {
					tmp = list.get(i-1);
					// Removing at i-1 and re-adding at i swaps the pair in place.
					list.remove(i-1);
					list.add(i, tmp);
				}
			}
		} while (tmp != null);
	}

	/**
	 * The same pass-until-stable sort, using natural String order.
	 */
	private void sortSt(List<String> list) {
		if (list.size() < 2) {
			return; 
		}
		String tmp;
		do {
			tmp = null;
			for (int i = 1; i < list.size(); i++) {
				if (list.get(i).compareTo(list.get(i-1)) < 0) {
					tmp = list.get(i-1);
					list.remove(i-1);
					list.add(i, tmp);
				}
			}
		} while (tmp != null);
	}

}
