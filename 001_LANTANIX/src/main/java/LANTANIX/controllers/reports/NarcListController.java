/*
 * Drives a ZK window that builds and downloads an Excel summary of narcotics examinations for a
 * chosen department or group. afterCompose creates the binder and presets the search to one
 * examination type and one KEMVI type. Department events update departmentCode and groupCode,
 * retitle the header and reload the bindings. Clicking ok saves the bound values, prepares the
 * styles, then fillList pages through the DAO twenty records at a time and writes one sheet row
 * per examination.
 */
package LANTANIX.controllers.reports;

import LANTANIX.controllers.components.DepartChangeController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ResumeKEMVI;
import LANTANIX.core.SearchExpertz;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExpertzDAO;
import LANTANIX.dao.UserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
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
@AppliedTo("narcListWin")

public class NarcListController {
	@Resource private Window narcListWin;
	@Resource private ExpertzDAO expertzDAO;	
	@Resource private UserModel userModel;	
	private static final String pageName = "Сводка по исследованиям наркотических веществ.";	
	private static final String fileName = "components/header.zul";
	/**
	 * Column headers; their count drives every column loop in fillList and must match the width
	 * array w there.
	 */
	private static final String[] title = {
		"Номер","Дата",
		"Горрайоргана",
		"Задержаный",
		"Наркотик",
		"Кол-во",
		"Дост.",
		"Гот.",
		"Выд."	
	};
	/**
	 * Set by onHeaderDefined and null until then, so title updates are skipped before that event.
	 */
	private Window header;
	private String departmentCode;
	private String groupCode;
	private SearchExpertz expSearch = new SearchExpertz();
	private AnnotateDataBinder binder;
	private Font font10;
	private Font font12;
	private CellStyle style10;
	private CellStyle style12;
	

	/**
	 * Appends the region name and then the group name, each ending with a period, only when its
	 * code is set.
	 */
	public String getPageName() {
		String ret = pageName;
		if (departmentCode!=null){
			ret += " "+DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue()+".";
		}
		if (groupCode!=null){
			ret += " "+DictionariesDAO.getValue("EKC-Groups", groupCode).getValue()+".";
		}
		return ret;
	}

	public String getFileName() {
		return fileName;
	}

	public SearchExpertz getExpSearch() {
		return expSearch;
	}

	public void setExpSearch(SearchExpertz expSearch) {
		this.expSearch = expSearch;
	}

	public void onHeaderDefined(Event e){
		if(e.getData()  instanceof Window) {
			header = (Window)e.getData();
		}		
	}
	
	/**
	 * Forgets the remembered department and group, then reopens the selection dialog with the
	 * current codes.
	 */
	public void onDepartmentChange(Event e){
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartChangeController.view(narcListWin, departmentCode, groupCode, userModel.getCurrentUser());
	}
	
	/**
	 * A group unit carries its department in referCode, so both codes come from it; any other unit
	 * sets the department and clears the group. Null data keeps the codes but still retitles and
	 * reloads.
	 */
	public void onDepartment(Event e){
		if(e.getData()!=null){
			DictUnit du = (DictUnit)e.getData();
			if ("EKC-Groups".equals(du.getDictCode())){
				departmentCode = du.getReferCode();
				groupCode = du.getUnitCode();
			}else{
				departmentCode = du.getUnitCode();
				groupCode = null;
			}
		}
		if (header!=null) Events.sendEvent("onTitleChange", header, getPageName());
		// binder is created in afterCompose, so this handler depends on afterCompose having run
		// first.
		binder.loadAll();		
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	@AfterCompose
	public void afterCompose(Event e){
		binder = new AnnotateDataBinder(narcListWin);
		DepartChangeController.view(narcListWin, userModel);
		if (header!=null) Events.sendEvent("onTitleChange", header, getPageName());
		// Replaces any earlier search object, so search values set before composition do not carry
		// over.
		expSearch = new SearchExpertz();
		expSearch.setIsLastYearOnly(false);
		expSearch.setExpCode(DictionariesDAO.getValue("ImprssmntExprt", "19"));
		expSearch.setEmviCode(DictionariesDAO.getValue("KEMVI_Types", "01"));
	}
	
	/**
	 * Puts a unit with an empty value first, so the area list starts with a blank choice.
	 */
	public List<DictUnit> getAreas(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Area"));
		return ret;
	}		
	
	public void onClick$ok(Event e){
		// Pushes the bound UI values into expSearch and the codes before the report reads them.
		binder.saveAll();
		Workbook wb = new HSSFWorkbook();
		prepareStyles(wb);
		fillList(wb);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try{
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "NarcList.xls");
		}catch(IOException ioe){
		}finally{
			try {baos.close(); bais.close();} catch (IOException ioe2) {}
		}
	}
	
	/**
	 * Fonts and styles belong to the workbook passed in, so this must run for each new workbook
	 * before fillList applies style10 and style12.
	 */
	private void prepareStyles(Workbook wb){
		font10 = wb.createFont();
		font10.setFontName("Arial Cyr");
		font10.setFontHeightInPoints((short)10);
		style10 = wb.createCellStyle();
		style10.setAlignment(CellStyle.ALIGN_CENTER);
		style10.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style10.setBorderBottom(CellStyle.BORDER_THIN);
		style10.setWrapText(true);
		style10.setFont(font10);
		font12 = wb.createFont();
		font12.setFontName("Arial Cyr");
		font12.setFontHeightInPoints((short)12);
		font12.setBoldweight(Font.BOLDWEIGHT_BOLD);
		style12 = wb.createCellStyle();
		style12.setAlignment(CellStyle.ALIGN_CENTER);
		style12.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style12.setBorderBottom(CellStyle.BORDER_THIN);
		style12.setWrapText(true);
		style12.setFont(font12);		
	}
	
	private void fillList(Workbook wb){
		Sheet sheet = wb.createSheet("Сводка");
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.getPrintSetup().setLandscape(true);
		sheet.getPrintSetup().setHeaderMargin(0.5);
		sheet.getPrintSetup().setFooterMargin(0.5);
		// Column widths in 1/256ths of a character width, one for each title entry.
		int[] w = {2000,2600, 8800, 4400, 4400, 2200, 2200, 2200, 2200};
		Row row = sheet.createRow(0);
		row.setHeightInPoints(40);
		for(int j=0; j<title.length; j++){
			Cell cell = row.createCell(j);
			cell.setCellStyle(style12);
			cell.setCellValue(title[j]);
			sheet.setColumnWidth(j,w[j]);			
		}
		Long total = expertzDAO.getTotal(departmentCode, null, "02", expSearch," and e.arrivalDate is not null");
		// records are fetched in pages of 20
		Long pageMax = total.longValue()/20L;
		// Rounds up: for 45 records, 45/20 = 2 and 2*20 != 45, so there are 3 pages.
		if(pageMax*20!=total) pageMax++;
		int numRow = 1;
		for (int i=0; i<pageMax; i++){
			List<Expertz> le = expertzDAO.getIssOnly(departmentCode, groupCode, expSearch, i*20, 0);
			for (Expertz exp: le){
				row = sheet.createRow(numRow);
				List<Evidence> lev = expertzDAO.getEvidences(exp);
				List<ResumeKEMVI> maters = expertzDAO.getNarcotics(exp);
				// Row height fits the longer of the evidence and narcotic lists, with at least one
				// line; 2 evidences and 3 narcotics give 3*15 = 45 points.
				int h = lev.size();
				if(h<maters.size()){h=maters.size();}
				if(h==0){h=1;}
				row.setHeightInPoints(15*(float)h);
				for(int j=0; j<title.length; j++){
					Cell cell = row.createCell(j);
					cell.setCellStyle(style10);
				}
				row.getCell(0).setCellValue(exp.getNumber());
				row.getCell(1).setCellValue(DictionariesDAO.DATE_FORMAT.format(exp.getArrivalDate()));
				row.getCell(2).setCellValue(exp.getInitorText());
				String line="";
				// Detainee surnames, one per line, skipping evidences that have no person.
				for(Evidence ev: lev){
					if (ev.getPerson()!=null){
						if (line.length()>0) line+="\n";
						line+=ev.getPerson().getLastName();
					}
				}
				row.getCell(3).setCellValue(line);
				line="";
				String line1="";
				// Narcotic names and their quantities are built line by line together, so the
				// entries in columns 4 and 5 stay aligned.
				for(ResumeKEMVI r: maters){
					if (line.length()>0){
						line+="\n";
						line1+="\n";
					}
					line+=DictionariesDAO.getValue("KEMVI_Narcotic", r.getParam1()).getValue();
					line1+=r.getParam2();
				}
				row.getCell(4).setCellValue(line);
				row.getCell(5).setCellValue(line1);
				// Columns 6 to 8 show only the formatted time of the arrival, end and conclusion
				// dates; a missing end or conclusion date leaves its cell empty.
				row.getCell(6).setCellValue(DictionariesDAO.TIME_FORMAT.format(exp.getArrivalDate()));
				if(exp.getEndDate()!=null){
					row.getCell(7).setCellValue(DictionariesDAO.TIME_FORMAT.format(exp.getEndDate()));
				}
				if(exp.getConclusionDate()!=null){
					row.getCell(8).setCellValue(DictionariesDAO.TIME_FORMAT.format(exp.getConclusionDate()));
				}
				numRow++;
			}
		}
	}
}
