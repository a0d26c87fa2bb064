/*
 * Drives a ZK window that lists PhotoCheck records for one chosen department and optional group,
 * and exports two Excel cross-tab reports of them. The selected codes, the current
 * SearchPhotoCheck criteria and the data binder are shared fields: every DAO query and report
 * reads them, and every change ends with CommonModel.loadAll to rebind the window. Until
 * onDepartment has set departmentCode, getAll returns null, so the list stays unfilled. Adding,
 * editing and searching open dialog controllers, whose onSavePhotoCheck and onSearch events
 * trigger a reload. Deletion is two-step: onClick$del stores the record and opens a yes/no dialog,
 * then onYesNo_Ok removes it.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.DepartChangeController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.EditPhotoCheckController;
import LANTANIX.controllers.forms.SearchPhotoCheckController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.PhotoCheck;
import LANTANIX.core.SearchPhotoCheck;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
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
 * Bound to the window with id phChecksWin; handlers named onClick$x react to clicks on the child
 * whose id is x.
 */
@Scope("idspace")
@Controller
@AppliedTo (value = "phChecksWin")
public class PhChecksController {

	@Resource
	private Window phChecksWin;

	@Resource
	private CrimeAccountDAO crimeAccountDAO;
    
	@Resource
	private UserModel userModel;

	private static final String pageName = "Журнал оперативных проверок.";
	private static final String fileName = "components/header.zul";
	// Starts null and is replaced by the result of each CommonModel.loadAll call, so every reload
	// passes the previous binder back in.
	private AnnotateDataBinder binder;
	// Set only when onHeaderDefined delivers a Window; until then no title updates are sent.
	private Window header;
	private String departmentCode;
	private String groupCode;
	// Criteria passed to every list, total and report query; onSearch replaces it and
	// onClick$unsearch resets it to a fresh instance.
	private SearchPhotoCheck search = new SearchPhotoCheck();

	// Rebuilt by prepareStyles for each new workbook, because a POI CellStyle belongs to the
	// workbook that created it.
	private CellStyle style0;
	private CellStyle style1;
	private CellStyle style01;
	private CellStyle styleTitle;
	private CellStyle styleHeader;
	private CellStyle styleHeader0;

	public SearchPhotoCheck getSearch() {
		return search;
	}

	public void setSearch(SearchPhotoCheck search) {
		this.search = search;
	}

	public String getPageName() {
		// The title grows with the dictionary names of the department and group, e.g. base text
		// plus "<department>." plus "<group>." when both codes are set.
		String ret = pageName;
		if (departmentCode!=null)
			ret += " "+DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue()+".";
		if (groupCode!=null)
			ret += " "+DictionariesDAO.getValue("EKC-Groups", groupCode).getValue()+".";
		return ret;
	}

	public String getFileName() {
		return fileName;
	}

	public void onHeaderDefined (Event e) {
		if (e.getData() instanceof Window) {
			header = (Window)e.getData();
		}
	}

	public void onCreate (CreateEvent e) {
		DepartChangeController.view(phChecksWin, userModel);
		if (header!=null){
			// Covers the case where the header was defined before the window's create event.
			Events.sendEvent("onTitleChange", header, getPageName());
		}
	}

	public void onDepartmentChange (Event e) {
		// Clears the user's remembered department and group before reopening the chooser with the
		// current codes.
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartChangeController.view(phChecksWin, departmentCode, groupCode, userModel.getCurrentUser());
	}

	public void onDepartment (Event e) {
		if (e.getData() != null) {
			DictUnit du = (DictUnit)e.getData();
			// A group entry carries its department in its refer code, so both codes come from it;
			// any other entry is taken as a department and clears the group.
			if ("EKC-Groups".equals(du.getDictCode())){
				departmentCode = du.getReferCode();
				groupCode = du.getUnitCode();
			}else{
				departmentCode = du.getUnitCode();
				groupCode = null;
			}
		}
		if (header!=null){
			Events.sendEvent("onTitleChange", header, getPageName());
		}
		// Title is updated first so it matches the data the reload fetches with the new codes.
		binder =  CommonModel.loadAll(binder, phChecksWin);
		phChecksWin.invalidate();
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode=departmentCode;
	}
	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode=groupCode;
	}

	public void onCheck$lastYear() {
		binder =  CommonModel.loadAll(binder, phChecksWin);
	}
 
	public List<PhotoCheck> getAll() {
		// No department chosen yet means no query at all.
		if (departmentCode == null) return null;
		return crimeAccountDAO.getPhotoChecks(departmentCode, groupCode, search);
	}

	public String getTotal() {
		return crimeAccountDAO.getPhotoChecksTotal(departmentCode, groupCode, search);
	}

	public String getTotalSP() {
		return crimeAccountDAO.getPhotoChecksTotalSP(departmentCode, groupCode, search);
	}

	public String getTotalPh() {
		return crimeAccountDAO.getPhotoChecksTotalPh(departmentCode, groupCode, search);
	}

	public void onClick$unsearch() {
		search = new SearchPhotoCheck();
		binder = CommonModel.loadAll(binder, phChecksWin);
	}
	
	public void onClick$searchChk() {
		SearchPhotoCheckController.view(phChecksWin, departmentCode, search);
	}

	public void onSearch(Event e) {
		search = (SearchPhotoCheck)e.getData();
		binder =  CommonModel.loadAll(binder, phChecksWin);
	}
	
	public void onClick$addChk() {
		// A new record is pre-filled with the current department, group and today's date before
		// the edit dialog opens.
		PhotoCheck phch = new PhotoCheck();
		phch.setDepCode(departmentCode);
		phch.setGrCode(groupCode);
		phch.setRegDate(new Date());
		EditPhotoCheckController.view(phChecksWin, phch);
	}

	public void onClick$edit(Event e) {
		// A click forwarded from a row control arrives wrapped; the original event's target holds
		// the record in its "photoCheck" attribute.
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent)e).getOrigin();
		}
		PhotoCheck phch = (PhotoCheck)e.getTarget().getAttribute("photoCheck");
		EditPhotoCheckController.view(phChecksWin, phch);
	}
	
	public void onSavePhotoCheck(Event e) {
		binder =  CommonModel.loadAll(binder, phChecksWin);
	}

	public void onClick$byKodex() {
		// Builds a matrix with one row per area and one column per three-digit number from
		// getUkNumber, each cell summing the counts of matching result rows.
		Workbook wb = new HSSFWorkbook();
		prepareStyles(wb);
		Sheet sheet = wb.createSheet("Субъективные портреты");
		sheet.setColumnWidth(0, 7000);
		sheet.setDisplayGridlines(false); 
		sheet.setPrintGridlines(false); 
		sheet.getPrintSetup().setLandscape(false); 
		sheet.getPrintSetup().setHeaderMargin(0.5); 
		sheet.getPrintSetup().setFooterMargin(0.5); 
		// Each element is cast to Object[] with a code text at 0, an area code at 1 and a Long
		// count at 2.
		List<Object> units = crimeAccountDAO.getSpReportUK(search, departmentCode, groupCode);
		List<String> uks = new ArrayList<String>(); 
		List<DictUnit> areas = new ArrayList<DictUnit>(); 
		// Stands in for any area code the dictionary cannot resolve; its large order value sorts
		// it after orders such as "100".
		DictUnit empty = new DictUnit();
		empty.setValue("не известно");
		empty.setOrder("99999999999");
		// All dictionary areas are added up front so every area gets a row even with no counts;
		// unknown ones are appended by the loop.
		areas.addAll(DictionariesDAO.getValues("Area"));
		for (Iterator it = units.iterator(); it.hasNext();) {
			Object[] unit = (Object[])it.next();
			String uk = getUkNumber((String)unit[0]);
			DictUnit area = DictionariesDAO.getValue("Area", (String)unit[1]);
			if (area == null) area = empty;
			if (!uks.contains(uk)) uks.add(uk);
			if (!areas.contains(area)) areas.add(area);
		}//for
		// Text ordering puts "НЕТ" after all digit codes, e.g. ["НЕТ", "158", "105"] becomes
		// ["105", "158", "НЕТ"].
		sortSt(uks);
		sort(areas);
		Row row;
		Cell cell;
		row = sheet.createRow(0);
		row.setHeightInPoints(50);
		// Layout uses uks.size()+2 columns: labels in column 0, one per number, and row totals in
		// the last; with 3 numbers that is columns 0 to 4.
		for (int iCol=0; iCol<uks.size()+2; iCol++){ 
			cell = row.createCell(iCol);
			cell.setCellStyle(styleTitle);
		}//for
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, uks.size()+1));
		cell = sheet.getRow(0).getCell(0);
		cell.setCellValue("Субъективные портреты по оперативным проверкам");
		
		row = sheet.createRow(1);
		row.setHeightInPoints(100);
		cell = row.createCell(0);
		cell.setCellStyle(styleHeader0);
		for (int iCol=1; iCol<uks.size()+2; iCol++){ 
			cell = row.createCell(iCol);
			cell.setCellStyle(styleHeader);
		}//for

		// Creates areas.size()+1 data rows starting at row 2; the extra last row holds column
		// totals.
		for (int iRow=2; iRow<areas.size()+3; iRow++){ 
			row = sheet.createRow(iRow);
			row.setHeightInPoints(16);
			cell = row.createCell(0);
			cell.setCellStyle(style1);
			for (int iCol=1; iCol<uks.size()+2; iCol++){ 
				cell = row.createCell(iCol);
				cell.setCellStyle(style0);
			}//for
		}
		
		double[] sumByArea = new double[areas.size()];
		double[] sumByUK = new double[uks.size()];
		double total = 0;
		for (Iterator it = units.iterator(); it.hasNext();) {
			Object[] unit = (Object[])it.next();
			String uk = getUkNumber((String)unit[0]);
			DictUnit area = DictionariesDAO.getValue("Area", (String)unit[1]);
			if (area == null) area = empty;
			// Both indexes come from the lists built in the first pass over the same units, so
			// every unit finds its row and column.
			int iar = areas.indexOf(area);
			int icr = uks.indexOf(uk);
			double val = (Long)unit[2];
			sumByArea[iar]+=val;
			sumByUK[icr]+=val;
			total+=val;
			// A blank POI cell reads as 0, so counts add up when several units land in one cell,
			// such as two codes giving the same number.
			double d = sheet.getRow(iar+2).getCell(icr+1).getNumericCellValue();
			sheet.getRow(iar+2).getCell(icr+1).setCellValue(d+val);
		}//for
		
		for (int iRow=0; iRow<areas.size(); iRow++){ 
			DictUnit du = areas.get(iRow); 
			// Area rows are offset by 2 past the title and header rows.
			sheet.getRow(iRow+2).getCell(0).setCellValue(du.getValue());
			sheet.getRow(iRow+2).getCell(uks.size()+1).setCellValue(sumByArea[iRow]);
		}//for

		for (int iCol=0; iCol<uks.size(); iCol++){
			String uk = uks.get(iCol);
			sheet.getRow(1).getCell(iCol+1).setCellValue(uk);
			// Column totals go into the row after the last area, row areas.size()+2.
			sheet.getRow(areas.size()+2).getCell(iCol+1).setCellValue(sumByUK[iCol]);
		}//for

		// The grand total sits at the corner where the totals row meets the totals column.
		sheet.getRow(areas.size()+2).getCell(uks.size()+1).setCellValue(total);

		// Send the workbook to the client as a download
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			// The workbook is written to memory first and then streamed to the client as an .xls
			// download.
			wb.write(baos);
			bais =new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "PhCheckUKReport.xls"); 
		} catch ( IOException e ) {
		} finally {
			try {
				baos.close();
				bais.close(); 
			} catch (IOException ignore) {
			} 
		}
	}//onClick

	// Takes the first three digits starting at the first digit of the line, or "НЕТ" if there are none
	public String getUkNumber (String line) {
		// Example: "ст. 158 ч.2" drops leading non-digits to "158 ч.2", is cut to "158" and
		// returned; "a12" leaves only two characters and gives "НЕТ".
		if (line==null) return "НЕТ";
		String ret= line;
		String beg;
		while (ret.length()>0){
			beg = ret.substring(0, 1);
			// For a one-character string this comparison pair is true just for '0' to '9'.
			if ("0".compareTo(beg)<=0 && "9".compareTo(beg)>=0) break;
			ret = ret.substring(1);
		}//while
		// Also reached when the line has no digit at all, since the loop then empties it.
		if (ret.length()<3) return "НЕТ";
		if (ret.length() > 3) ret = ret.substring(0, 3);
		beg = ret.substring(1, 2);
		// The second and third characters must also be digits, so "12a" gives "НЕТ".
		if (!("0".compareTo(beg)<=0 && "9".compareTo(beg)>=0)) return "НЕТ";
		beg = ret.substring(2, 3);
		if (!("0".compareTo(beg)<=0 && "9".compareTo(beg)>=0)) return "НЕТ";
		return ret;
	}

	public void onClick$report() {
		// Same matrix as onClick$byKodex, but its columns are Incident dictionary entries ordered
		// by dictionary order instead of extracted numbers.
		Workbook wb = new HSSFWorkbook();
		prepareStyles(wb);
		Sheet sheet = wb.createSheet("Субъективные портреты");
		sheet.setColumnWidth(0, 7000);
		sheet.setDisplayGridlines(false); 
		sheet.setPrintGridlines(false); 
		sheet.getPrintSetup().setLandscape(false); 
		sheet.getPrintSetup().setHeaderMargin(0.5); 
		sheet.getPrintSetup().setFooterMargin(0.5); 
		List<Object> units = crimeAccountDAO.getSpReport(search, departmentCode, groupCode);
		List<DictUnit> crimes = new ArrayList<DictUnit>(); 
		List<DictUnit> areas = new ArrayList<DictUnit>(); 
		DictUnit empty = new DictUnit();
		empty.setValue("не известно");
		empty.setOrder("99999999999");
		// Unknown incidents and unknown areas both map to the same placeholder entry, which then
		// appears as a column and a row.
		areas.addAll(DictionariesDAO.getValues("Area"));
		for (Iterator it = units.iterator(); it.hasNext();) {
			Object[] unit = (Object[])it.next();
			DictUnit crime = DictionariesDAO.getValue("Incident", (String)unit[0]);
			if (crime == null) crime = empty;
			DictUnit area = DictionariesDAO.getValue("Area", (String)unit[1]);
			if (area == null) area = empty;
			if (!crimes.contains(crime)) crimes.add(crime);
			if (!areas.contains(area)) areas.add(area);
		}//for
		sort(crimes);
		sort(areas);
		Row row;
		Cell cell;
		row = sheet.createRow(0);
		row.setHeightInPoints(50);
		for (int iCol=0; iCol<crimes.size()+2; iCol++){ 
			cell = row.createCell(iCol);
			cell.setCellStyle(styleTitle);
		}//for
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, crimes.size()+1));
		cell = sheet.getRow(0).getCell(0);
		cell.setCellValue("Субъективные портреты по оперативным проверкам");
		
		row = sheet.createRow(1);
		// Header row is 200 points tall, twice the number report's height, to fit the rotated
		// incident names.
		row.setHeightInPoints(200);
		cell = row.createCell(0);
		cell.setCellStyle(styleHeader0);
		for (int iCol=1; iCol<crimes.size()+2; iCol++){ 
			cell = row.createCell(iCol);
			cell.setCellStyle(styleHeader);
		}//for

		for (int iRow=2; iRow<areas.size()+3; iRow++){ 
			row = sheet.createRow(iRow);
			row.setHeightInPoints(16);
			cell = row.createCell(0);
			cell.setCellStyle(style1);
			for (int iCol=1; iCol<crimes.size()+2; iCol++){ 
				cell = row.createCell(iCol);
				cell.setCellStyle(style0);
			}//for
		}
		
		double[] sumByArea = new double[areas.size()];
		double[] sumByCrime = new double[crimes.size()];
		double total = 0;
		for (Iterator it = units.iterator(); it.hasNext();) {
			Object[] unit = (Object[])it.next();
			DictUnit crime = DictionariesDAO.getValue("Incident", (String)unit[0]);
			if (crime == null) crime = empty;
			DictUnit area = DictionariesDAO.getValue("Area", (String)unit[1]);
			if (area == null) area = empty;
			int iar = areas.indexOf(area);
			int icr = crimes.indexOf(crime);
			double val = (Long)unit[2];
			sumByArea[iar]+=val;
			sumByCrime[icr]+=val;
			total+=val;
			double d = sheet.getRow(iar+2).getCell(icr+1).getNumericCellValue();
			sheet.getRow(iar+2).getCell(icr+1).setCellValue(d+val);
		}//for
		
		for (int iRow=0; iRow<areas.size(); iRow++){ 
			DictUnit du = areas.get(iRow); 
			sheet.getRow(iRow+2).getCell(0).setCellValue(du.getValue());
			sheet.getRow(iRow+2).getCell(crimes.size()+1).setCellValue(sumByArea[iRow]);
		}//for

		for (int iCol=0; iCol<crimes.size(); iCol++){
			DictUnit du = crimes.get(iCol);
			sheet.getRow(1).getCell(iCol+1).setCellValue(du.getValue());
			sheet.getRow(areas.size()+2).getCell(iCol+1).setCellValue(sumByCrime[iCol]);
		}//for

		sheet.getRow(areas.size()+2).getCell(crimes.size()+1).setCellValue(total);

		// Send the workbook to the client as a download
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			wb.write(baos);
			bais =new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "PhCheckReport.xls"); 
		} catch ( IOException e ) {
		} finally {
			try {
				baos.close();
				bais.close(); 
			} catch (IOException ignore) {
			} 
		}
	}//onClick

	// Every style uses a 10-point font except styleTitle, which uses 14 points; header styles
	// rotate text by -90 degrees.
	private void prepareStyles(Workbook wb) {
		Font fontMain = wb.createFont();
		fontMain.setFontName("Arial Cyr");
		fontMain.setFontHeightInPoints((short)10);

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

		styleHeader= wb.createCellStyle(); 
		styleHeader.setAlignment(CellStyle.ALIGN_CENTER); 
		styleHeader.setVerticalAlignment(CellStyle.VERTICAL_CENTER); 
		styleHeader.setBorderBottom(CellStyle.BORDER_THIN); 
		styleHeader.setBorderRight(CellStyle.BORDER_THIN); 
		styleHeader.setRotation((short)(-90)); 
		styleHeader.setWrapText(true);
		styleHeader.setFont(fontMain);

		styleHeader0= wb.createCellStyle(); 
		styleHeader0.setAlignment(CellStyle.ALIGN_CENTER); 
		styleHeader0.setVerticalAlignment(CellStyle.VERTICAL_CENTER); 
		styleHeader0.setBorderBottom(CellStyle.BORDER_THIN); 
		styleHeader0.setBorderLeft(CellStyle.BORDER_THIN); 
		styleHeader0.setBorderRight(CellStyle.BORDER_THIN); 
		styleHeader0.setRotation((short)(-90)); 
		styleHeader0.setWrapText(true);
		styleHeader0.setFont(fontMain);

		Font fontTitle = wb.createFont();
		fontTitle.setFontName("Arial Cyr");
		fontTitle.setFontHeightInPoints((short)14);

		styleTitle = wb.createCellStyle();
		styleTitle.setAlignment(CellStyle.ALIGN_CENTER); 
		styleTitle.setVerticalAlignment(CellStyle.VERTICAL_CENTER); 
		styleTitle.setBorderBottom(CellStyle.BORDER_THIN); 
		styleTitle.setWrapText(true);
		styleTitle.setFont(fontTitle);
	}//prepareStyles

	// Bubble-style sort by ascending order string: each out-of-place item moves one step right per
	// pass, and passes repeat until one makes no move.
	private void sort(List<DictUnit> list){
		if (list.size()<2) return;
		DictUnit tmp;
		do{
			tmp = null;
			for (int i=1; i<list.size(); i++){
				// Order values compare as text, so "10" sorts before "9".
				if (list.get(i).getOrder().compareTo(list.get(i-1).getOrder())<0){
					tmp = list.get(i-1);
					list.remove(i-1);
					list.add(i, tmp);
				}
			}//for
		}while(tmp != null);
	}
	
	// Same repeated-pass sort as sort, comparing the strings themselves.
	private void sortSt(List<String> list){
		if (list.size()<2) return;
		String tmp;
		do{
			tmp = null;
			for (int i=1; i<list.size(); i++){
				if (list.get(i).compareTo(list.get(i-1))<0){
					tmp = list.get(i-1);
					list.remove(i-1);
					list.add(i, tmp);
				}
			}//for
		}while(tmp != null);
	}
	
	// Holds the record awaiting confirmation between onClick$del and onYesNo_Ok.
	private PhotoCheck delPhCh;
	
	public void onClick$del (ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		// Reads attribute "obj", unlike onClick$edit which reads "photoCheck".
		delPhCh = (PhotoCheck)target.getAttribute("obj");
		if (delPhCh != null) {
			YesNoController.view(phChecksWin, "Запрошено удаление оперативной проверки !", 
					"Нет, оставить проверку.", "Да, удалить проверку.");
		}
	}

	public void onYesNo_Ok () {
		// Deletes whatever onClick$del stored last, then reloads so the row disappears.
		crimeAccountDAO.remove(this.delPhCh);
		this.binder =  CommonModel.loadAll(this.binder, this.phChecksWin);
	}
	
}
