/*
 * Builds an Excel (.xls) report of seized evidence items that have no assigned examination, for a
 * ZK window whose fields are bound through an annotation data binder. afterCompose picks the
 * starting department and status and loads the binder. onClick$ok pushes the form values into the
 * fields, asks ReportsDAO.getNoneExps for matching Evidence, groups the items by their Crime and
 * writes one block of rows per crime. The workbook is then sent to the browser through
 * Filedownload. getStandart and getPrimitive supply the cell styles.
 */
package LANTANIX.controllers.reports;

import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ReportsDAO;
import LANTANIX.dao.SessionUser;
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

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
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

@Scope("idspace")
@Controller @AppliedTo(value="noneExpWin")
public class NoneExpController {
	
	@Resource private Window noneExpWin;
	@Resource private SessionUser sessionUser;
	@Resource private UserModel userModel;
	@Resource private ReportsDAO reportsDAO;
	
	/**
	 * Returned by getPageName and getFileName, presumably for the page header that the window
	 * includes.
	 */
	private static final String pageName = "Список неназначенных исследований.";
	private static final String fileName = "components/header.zul";
	
	private AnnotateDataBinder binder;
	
	private Date startDate;
	private Date stopDate;
	private DictUnit typeDU;
	private DictUnit depDU;
	/**
	 * Set to "0" in afterCompose and passed unchanged to getNoneExps, so the binder is the only
	 * thing that changes it.
	 */
	private String ugdStatus;

	
	public String getPageName() {
		return pageName;
	}
	
	public String getFileName() {
		return fileName;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getStopDate() {
		return stopDate;
	}

	public void setStopDate(Date stopDate) {
		this.stopDate = stopDate;
	}

	public DictUnit getTypeDU() {
		return typeDU;
	}

	public void setTypeDU(DictUnit typeDU) {
		this.typeDU = typeDU;
	}

	public DictUnit getDepDU() {
		return depDU;
	}

	public void setDepDU(DictUnit depDU) {
		this.depDU = depDU;
	}

	public String getUgdStatus() {
		return ugdStatus;
	}

	public void setUgdStatus(String ugdStatus) {
		this.ugdStatus = ugdStatus;
	}

	@AfterCompose
	public void afterCompose(){
		// A user who has a department code starts with that department from the "Regions-EKC"
		// dictionary; any other user gets the department that userModel remembers.
		String dCode = sessionUser.getUser().getDepartmentCode();
		if(dCode != null){
			depDU = DictionariesDAO.getValue("Regions-EKC", dCode);
		}else{
			depDU = userModel.getLastDepartment();
		}
		ugdStatus = "0";
		binder = CommonModel.loadAll(binder, noneExpWin);
	}
	
	/**
	 * Returns true exactly when the user has a department code, the same test afterCompose uses to
	 * pin depDU.
	 */
	public Boolean getFix(){
		if(sessionUser.getUser().getDepartmentCode() != null){
			return true;
		}
		return false;
	}
	
	/**
	 * Puts a placeholder DictUnit first that has only its value text set, then adds the
	 * "ImprssmntExprt" dictionary entries; getDeparts does the same with "Regions-EKC".
	 */
	public List<DictUnit> getTypes(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("-- все без исключения --");
		ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("ImprssmntExprt"));
		return ret;
	}
	
	public List<DictUnit> getDeparts(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("-- все без исключения --");
		ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("Regions-EKC"));
		return ret;
	}
	
	public void onClick$ok(){
		// Copies the bound UI values into startDate, stopDate, typeDU, depDU and ugdStatus before
		// they are checked and read.
		binder.saveAll();
		if(startDate!=null && stopDate!=null){
			List<Evidence> lst = reportsDAO.getNoneExps(startDate, stopDate, typeDU, depDU, ugdStatus);
			if(lst!=null&&!lst.isEmpty()){
				// The size cap is checked before any workbook is built, so a result of 1001 items
				// produces only the error.
				if(lst.size()>1000){
					throw new WrongValueException("Данных слишком много ( > 1000 ).");
				}
				// group evidences by their crime
				Map<Crime, List<Evidence>> mapc = new HashMap<Crime, List<Evidence>>();
				// Crime is the map key, so grouping relies on Crime's equals/hashCode. Crimes are
				// later emitted in HashMap iteration order, not in the order the DAO returned
				// them.
				for(Evidence ev : lst){
					Crime crime = ev.getCrime();
					if(mapc.get(crime)!=null){
						mapc.get(crime).add(ev);
					}else{
						List<Evidence> newList = new ArrayList<Evidence>();
						newList.add(ev);
						mapc.put(crime, newList);
					}
				}
				Workbook wb = new HSSFWorkbook();
				Sheet sheet = wb.createSheet("Изъятия");
				//SHEET
				sheet.setDisplayGridlines(false);
				sheet.setPrintGridlines(false);
				sheet.getPrintSetup().setLandscape(true);
				
				// Margins are in inches, per POI's Sheet.setMargin.
				sheet.setMargin(Sheet.LeftMargin,   (double)0.5);
				sheet.setMargin(Sheet.RightMargin,  (double)0.5);
				sheet.setMargin(Sheet.TopMargin,    (double)0.5);
				sheet.setMargin(Sheet.BottomMargin, (double)0.5);
				
				sheet.getPrintSetup().setHeaderMargin((double)0.5);
				sheet.getPrintSetup().setFooterMargin((double)0.5);
				//!SHEET
				CellStyle headerStyle = getPrimitive(wb);

		        Font font = wb.createFont();
		        font.setFontName("Times New Roman");
		        font.setFontHeightInPoints((short)14);
		        headerStyle.setFont(font);
		        // Widths are in 1/256 of a character, as POI's setColumnWidth expects. The array
		        // length (8) also sets how many cells every row gets and how wide the title merge
		        // is.
		        int[] columnWidths = new int[]{1000, 2000, 4000, 3000, 6000, 3000, 5000, 9000};
		        
		        //TITLE ///////////////////////////////////////////////////////////////////////////////////////////////
		        int nLine = 1;
		        Row row = sheet.createRow(nLine);
		        row.setHeightInPoints(25);
				for(int i=0; i<columnWidths.length; i++){
					Cell cell = row.createCell(i);
					cell.setCellStyle(headerStyle);
					sheet.setColumnWidth(i, columnWidths[i]);
				}
				// The title cell spans columns 0–7 of row 1, so its text goes into cell 0.
				sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, columnWidths.length-1));
				row.getCell((short)0).setCellValue("Список изъятий ОМП по которым не назначено исследований за период с "+ 
														DictionariesDAO.DATE_FORMAT.format(startDate)+" по "+
														DictionariesDAO.DATE_FORMAT.format(stopDate));
				nLine++;
				//!TITLE ///////////////////////////////////////////////////////////////////////////////////////////////
				
		        //HEADER ///////////////////////////////////////////////////////////////////////////////////////////////
		        headerStyle = getStandart(wb);
		        headerStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		        headerStyle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
		        
		        font = wb.createFont();
		        font.setFontName("Times New Roman");
		        font.setFontHeightInPoints((short)10);
		        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		        headerStyle.setFont(font);
		        
		        row = sheet.createRow(nLine);
		        row.setHeightInPoints(40);
				for(int i=0; i<columnWidths.length; i++){
					Cell cell = row.createCell(i);
					cell.setCellStyle(headerStyle);
				}
				row.getCell((short)0).setCellValue("№ П/П");
				row.getCell((short)1).setCellValue("№ УД (КУСП)");
				row.getCell((short)2).setCellValue("Состав преступления");
				row.getCell((short)3).setCellValue("Дата совершения");
				row.getCell((short)4).setCellValue("Адрес");
				row.getCell((short)5).setCellValue("Дата ОМП");
				row.getCell((short)6).setCellValue("Изъятие");
				row.getCell((short)7).setCellValue("Вид требуемой экспертизы");
				//!HEADER ///////////////////////////////////////////////////////////////////////////////////////////////
				
				nLine++;
				//BODY ///////////////////////////////////////////////////////////////////////////////////////////////
				int npp = 1;
				// The body has its own 8-pt Arial style. The numbering column below reuses the
				// grey bold header style.
				CellStyle bodyStyle = getStandart(wb);
		        font = wb.createFont();
		        font.setFontName("Arial");
		        font.setFontHeightInPoints((short)8);
		        bodyStyle.setFont(font);
		        for(Crime crime : mapc.keySet()){
		        	List<Evidence> lev = mapc.get(crime);
		        	int levCount = lev.size();
		        	// Creates every row of the crime's block first, because the merges and the
		        	// later per-evidence writes need those rows to exist.
		        	for(int j=0; j<levCount; j++){
		        		row = sheet.createRow(nLine+j);
						for(int i=0; i<columnWidths.length; i++){
							Cell cell = row.createCell(i);
							if(i==0){
								cell.setCellStyle(headerStyle);
							}else{
								cell.setCellStyle(bodyStyle);
							}
						}	
		        	}
		        	// Values shared by the crime go in the first row of its block. Merged cells
		        	// show only the top-left value.
		        	row = sheet.getRow(nLine);
		        	// Columns 0–5 are merged down the block only when it has more than one row.
		        	// For example, 3 evidences starting at row 3 merge rows 3–5, and the next
		        	// crime starts at row 6.
		        	if(levCount>1){
		        		sheet.addMergedRegion(new CellRangeAddress(nLine, levCount+nLine-1, 0, 0));
			        	sheet.addMergedRegion(new CellRangeAddress(nLine, levCount+nLine-1, 1, 1));
			        	sheet.addMergedRegion(new CellRangeAddress(nLine, levCount+nLine-1, 2, 2));
			        	sheet.addMergedRegion(new CellRangeAddress(nLine, levCount+nLine-1, 3, 3));
			        	sheet.addMergedRegion(new CellRangeAddress(nLine, levCount+nLine-1, 4, 4));
			        	sheet.addMergedRegion(new CellRangeAddress(nLine, levCount+nLine-1, 5, 5));
		        	}
					row.getCell((short)0).setCellValue(npp+"");
					// Column 1 shows the case number when present. Otherwise it shows the KUSP
					// value, prefixed with getOmText() and "/" when getOm() is non-null. With
					// neither value the cell stays empty.
					if(crime.getNumDela()!=null){
						row.getCell((short)1).setCellValue(crime.getNumDela());
					}else{
						if(crime.getKusp()!=null){
							if(crime.getOm()!=null){
								row.getCell((short)1).setCellValue(crime.getOmText()+"/"+crime.getKusp());
							}else{
								row.getCell((short)1).setCellValue(crime.getKusp());
							}
						}
					}
					row.getCell((short)2).setCellValue(crime.getCrimeName());
					row.getCell((short)3).setCellValue(DictionariesDAO.DATE_FORMAT.format(crime.getCrimeDate()));
					row.getCell((short)4).setCellValue(crime.getAddress().getAddressText());
					// Column 5 uses the OMP date of the first evidence in the group only.
					row.getCell((short)5).setCellValue(DictionariesDAO.DATE_FORMAT.format(lev.get(0).getOmp().getOmpDate()));
					// Columns 6 and 7 are the only ones filled per evidence, one row each.
					for(int j=0; j<lev.size(); j++){
						row = sheet.getRow(nLine+j);
						Evidence ev = lev.get(j);
						row.getCell((short)6).setCellValue(ev.getTitle());
						row.getCell((short)7).setCellValue(ev.getLightPlanText());
					}
					npp++;
		        	// Moves the row cursor past this block so the next crime begins right after
		        	// it.
		        	nLine += levCount;
		        }
				//!BODY ///////////////////////////////////////////////////////////////////////////////////////////////
				ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
				ByteArrayInputStream is = null;
				try{
					// The workbook is serialised into memory and handed to the ZK client as
					// "Report.xls".
					wb.write(baos);
					is = new ByteArrayInputStream( baos.toByteArray() );
					Filedownload.save(is, ".xls", "Report.xls");
				} catch ( IOException e ) {
					try {
						baos.close();
						is.close();
					} catch (IOException e1) {}
				} finally {
					try {
						baos.close();
						is.close();
					} catch (IOException e) {}
				}
			}else{
				throw new WrongValueException("Данных не обнаружено.");
			}
		}else{
			throw new WrongValueException("Период должен быть определен полностью.");
		}
	}
	
	/**
	 * Extends getPrimitive with thin borders on all four sides.
	 */
	private CellStyle getStandart(Workbook wb){
		CellStyle cs = getPrimitive(wb);
        cs.setBorderBottom(CellStyle.BORDER_THIN);
        cs.setBorderTop(CellStyle.BORDER_THIN);
        cs.setBorderLeft(CellStyle.BORDER_THIN);
        cs.setBorderRight(CellStyle.BORDER_THIN);
        cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		return cs;
	}
	
	/**
	 * Each call creates a new style in the given workbook: centred, vertically centred and
	 * wrapped. Callers can change the result without affecting other styles.
	 */
	private CellStyle getPrimitive(Workbook wb){
		CellStyle cs = wb.createCellStyle();
		cs.setAlignment(CellStyle.ALIGN_CENTER);
		cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER); 
		cs.setWrapText(true);
		return cs;	
	}
}
