/*
 * Serves a ZK report window where the user picks a period, a department and a group, then builds
 * an .xls workbook of per-performer counts with Apache POI and offers it as a download.
 * afterCompose fills default dates and a department and group, locking the listboxes when the
 * session user has fixed codes, then loads the data binder. getDeps, getGroups and getGrExist feed
 * the listboxes through that binder. onClick$ok needs the binder from afterCompose: it saves bound
 * values, validates them, fetches rows from reportsDAO, and writes a title row, a two-row header,
 * the data rows and a totals row.
 */
package LANTANIX.controllers.reports;

import LANTANIX.core.DictUnit;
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
import java.util.List;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

/**
 * One controller instance serves each ZK ID space, and it is wired to the component with ID
 * opersRepWin.
 */
@Scope("idspace")
@Controller
@AppliedTo("opersRepWin")
public class OpersRepController {

	@Resource
	private Window opersRepWin;

	/**
	 * Department and group listboxes, injected by component ID; afterCompose disables them when
	 * the user's codes fix the choice.
	 */
	@Resource
	private Listbox depLB; 
	@Resource
	private Listbox grLB; 
	
	@Resource
	private ReportsDAO reportsDAO;

	@Resource
	private SessionUser sessionUser;

	@Resource
	private UserModel userModel;

	private static final String pageName = "Отчет по исполнителям.";
	private static final String fileName = "components/header.zul";
	
	/**
	 * Period bounds bound from the window; onClick$ok rejects the request if either is null after
	 * saving the binder.
	 */
	private Date startDate;
	private Date stopDate;

	/**
	 * Selected department and group; depDU decides which groups getGroups and getGrExist look up.
	 */
	private DictUnit depDU;
	private DictUnit grDU;

	public String getPageName(){
		return pageName;
	}

	public String getFileName(){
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
	
	public DictUnit getDepDU() {
		return depDU;
	}

	public void setDepDU(DictUnit depDU) {
		this.depDU = depDU;
	}

	public DictUnit getGrDU() {
		return grDU;
	}

	public void setGrDU(DictUnit grDU) {
		this.grDU = grDU;
	}

	/**
	 * Created in afterCompose; onClick$ok calls saveAll on it, so a click before afterCompose
	 * would fail on null.
	 */
	private AnnotateDataBinder binder;

	@AfterCompose
	public void afterCompose(){

		// Both bounds default to the current moment, so the initial period covers a single day.
		startDate = new Date();
		stopDate  = new Date();

		// A department code on the user pins the department from the dictionary and locks its
		// listbox; otherwise the user's last department is restored.
		String dCode = sessionUser.getUser().getDepartmentCode();
		if(dCode != null){
			depDU = DictionariesDAO.getValue("Regions-EKC",dCode);
			depLB.setDisabled(true);
		}else
			depDU = userModel.getLastDepartment();

		String gCode = sessionUser.getUser().getGroupCode();
		if(gCode != null){
			grDU = DictionariesDAO.getValue("EKC-Groups",gCode);
			grLB.setDisabled(true);
		}else
			grDU = userModel.getLastGroup();

		binder = CommonModel.loadAll(binder, opersRepWin);
	}

	/**
	 * False when no department or no department code is selected, or when the dictionary holds no
	 * groups for that code.
	 */
	public Boolean getGrExist(){
		if(depDU == null || depDU.getUnitCode() == null)
			return false;
		
		List<DictUnit> lst = DictionariesDAO.getValues("EKC-Groups", depDU.getUnitCode());
		if(lst == null || lst.isEmpty())
			return false;
		
		return true;
	}
	
	/**
	 * The first entry is a placeholder with only a value set, followed by every department from
	 * the dictionary.
	 */
	public List<DictUnit> getDeps(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		
		DictUnit tmp = new DictUnit();
		tmp.setValue("-- все отделы --");
		ret.add(tmp);
		
		ret.addAll(DictionariesDAO.getValues("Regions-EKC"));
		return ret;
	}

	/**
	 * Returns null when no department is chosen, so the group listbox gets no model.
	 */
	public List<DictUnit> getGroups(){
		if(depDU != null){
			List<DictUnit> ret = new ArrayList<DictUnit>();

			DictUnit tmp = new DictUnit();
			tmp.setValue("-- все группы --");
			ret.add(tmp);

			ret.addAll(DictionariesDAO.getValues("EKC-Groups",depDU.getUnitCode()));

			return ret;
		}else
			return null;
	}

	public void onClick$ok(){
		// Saving first copies the listbox and date values into the fields, which all checks below
		// read.
		binder.saveAll();

		// A group is dropped when the department has none, so a stale group from an earlier
		// department does not filter the query.
		if(!getGrExist()){
			grDU = null;
		}

		if(startDate==null || stopDate==null)
			throw new WrongValueException("Период должен быть определен полностью.");

		List<Object> all = reportsDAO.getOpersData(startDate, stopDate, depDU, grDU);
		if(all==null || all.isEmpty())
			throw new WrongValueException("Данных не обнаружено.");
		
		Workbook wb = new HSSFWorkbook();

		Sheet sheet = wb.createSheet("Исполнители");

		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.getPrintSetup().setLandscape(true);

		sheet.setMargin(Sheet.TopMargin, 0.5);
		sheet.setMargin(Sheet.LeftMargin, 0.5);
		sheet.setMargin(Sheet.RightMargin, 0.5);
		sheet.setMargin(Sheet.BottomMargin, 0.5);
		sheet.getPrintSetup().setHeaderMargin(0.5);
		sheet.getPrintSetup().setFooterMargin(0.5);

		CellStyle st0 = getPrimitive(wb);

		Font font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short)16);
		st0.setFont(font);

		// Column widths in 1/256 of a character, as POI expects: one wide name column and fourteen
		// count columns. Its length drives every column loop below.
		int w[] = {8000,1800,1800,1800,1800,1800,1800,1800,1800,1800,1800,1800,1800,1800,1800};

		// Row 0 stays empty; the title sits in row 1, merged across all fifteen columns.
		Row row1 = sheet.createRow(1);
		row1.setHeightInPoints(40f);

		for (int j = 0; j < w.length; j++) {
			row1.createCell(j).setCellStyle(st0);
			sheet.setColumnWidth(j, w[j]);
		}

		sheet.addMergedRegion(new CellRangeAddress(1,1,0,w.length-1));
		row1.getCell(0).setCellValue(new StringBuilder()
		.append("Отчет по исполнителям за период с ").append(DictionariesDAO.DATE_FORMAT.format(startDate))
		.append(" по ").append(DictionariesDAO.DATE_FORMAT.format(stopDate)).toString());
		
		// Header styles: st0 and st1 serve the upper and lower header rows, and s0 and s1 add a
		// left border for the first column.
		st0 = getStandart(wb);		
		st0.setFillPattern(CellStyle.SOLID_FOREGROUND);
		st0.setFillForegroundColor((short)26);
		st0.setBorderTop(CellStyle.BORDER_THIN);
		font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short)9);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		st0.setFont(font);

		CellStyle st1 = getStandart(wb);
		st1.setFillPattern(CellStyle.SOLID_FOREGROUND);
		st1.setFillForegroundColor((short)26);
		st1.setFont(font);

		CellStyle s0 = getStandart(wb);		
		s0.setFillPattern(CellStyle.SOLID_FOREGROUND);
		s0.setFillForegroundColor((short)26);
		s0.setBorderTop(CellStyle.BORDER_THIN);
		s0.setBorderLeft(CellStyle.BORDER_THIN);
		s0.setFont(font);
		CellStyle s1 = getStandart(wb);
		s1.setFillPattern(CellStyle.SOLID_FOREGROUND);
		s1.setFillForegroundColor((short)26);
		s1.setBorderLeft(CellStyle.BORDER_THIN);
		s1.setFont(font);

		row1 = sheet.createRow(2);
		row1.setHeightInPoints(20f);
		Row row2 = sheet.createRow(3);
		row2.setHeightInPoints(20f);

		for (int j = 0; j < w.length; j++) {

			row1.createCell(j).setCellStyle(st0);
			row2.createCell(j).setCellStyle(st1);

			// Column 0 cells are created again, replacing the cells just made, so they take the
			// left-bordered styles.
			if(j==0){
				row1.createCell(j).setCellStyle(s0);
				row2.createCell(j).setCellStyle(s1);
			}

		}

		// Column 0 and columns 11 to 14 span both header rows; the other labels head merged groups
		// of sub-columns in row 3.
		sheet.addMergedRegion(new CellRangeAddress(2,3,0,0));
		row1.getCell(0).setCellValue("Исполнители");

		sheet.addMergedRegion(new CellRangeAddress(2,2,1,2));
		row1.getCell(1).setCellValue("ОМП");
		row2.getCell(1).setCellValue("выезды");
		row2.getCell(2).setCellValue("контр.");

		sheet.addMergedRegion(new CellRangeAddress(2,2,3,5));
		row1.getCell(3).setCellValue("Экспертизы");
		row2.getCell(3).setCellValue("всего");
		row2.getCell(4).setCellValue("готовы");
		row2.getCell(5).setCellValue("полож.");

		sheet.addMergedRegion(new CellRangeAddress(2,2,6,8));
		row1.getCell(6).setCellValue("Исследования");
		row2.getCell(6).setCellValue("всего");
		row2.getCell(7).setCellValue("готовы");
		row2.getCell(8).setCellValue("полож.");

		sheet.addMergedRegion(new CellRangeAddress(2,2,9,10));
		row1.getCell(9).setCellValue("Проверки");
		row2.getCell(9).setCellValue("опер.");
		row2.getCell(10).setCellValue("СП");

		sheet.addMergedRegion(new CellRangeAddress(2,3,11,11));
		row1.getCell(11).setCellValue("Рекомендации");

		sheet.addMergedRegion(new CellRangeAddress(2,3,12,12));
		row1.getCell(12).setCellValue("Объединения");

		sheet.addMergedRegion(new CellRangeAddress(2,3,13,13));
		row1.getCell(13).setCellValue("Другие СД");

		sheet.addMergedRegion(new CellRangeAddress(2,3,14,14));
		row1.getCell(14).setCellValue("Другие ОРМ");

		// totals row: appended last, filled while the data rows are written
		Object sum[] = {"Всего:",new Long(0),new Long(0),new Long(0),new Long(0),new Long(0),new Long(0),new Long(0),new Long(0),new Long(0),new Long(0),new Long(0),new Long(0),new Long(0),new Long(0)};
		// The list must be mutable. Because sum is the last element, it is written after every
		// data row has been added into it.
		all.add(sum);

		Font fontFIO = wb.createFont();
		fontFIO.setFontName("Arial");
		fontFIO.setFontHeightInPoints((short)8);
		fontFIO.setBoldweight(Font.BOLDWEIGHT_BOLD);

		st0 = getStandart(wb);		
		st0.setFillPattern(CellStyle.SOLID_FOREGROUND);
		st0.setFillForegroundColor((short)26);
		st0.setBorderLeft(CellStyle.BORDER_THIN);
		st0.setAlignment(CellStyle.ALIGN_LEFT);
		st0.setFont(fontFIO);

		font = wb.createFont();
		font.setFontName("Arial");
		font.setFontHeightInPoints((short)10);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);

		st1 = getStandart(wb);
		st1.setFont(font);
		
		// Data starts at row 4, just below the two header rows.
		int nLine = 4;
		for (Object obj: all) {

			// Non-array elements are skipped without taking a sheet row.
			if(!(obj instanceof Object[]))
				continue;

			Object line[] = ((Object[])obj);

			// fixUnions runs on each data row, with the period, before its cells are written, but
			// never on the totals row.
			if(line != sum)
				reportsDAO.fixUnions(line, startDate, stopDate);

			row1 = sheet.createRow(nLine);
			row1.setHeightInPoints(20f);

			row1.createCell(0).setCellStyle(st0);

			for (int j = 1; j < w.length; j++)
				row1.createCell(j).setCellStyle(st1);

			// line[0] must be a String, and columns 1 to 14 must hold Long, or the casts below
			// throw ClassCastException.
			row1.getCell(0).setCellValue((String)line[0]);

			for (int j = 1; j < w.length; j++) {
				// Zero counts leave the cell blank: Long 0 gives "0" and is skipped, while 12 is
				// written as the text "12".
				if(!"0".equals(""+line[j]))
					row1.getCell(j).setCellValue(""+line[j]);

				// Adds the row into the column totals. For the totals row itself, the cell was
				// already written before this addition.
				sum[j] = ((Long)((Long)sum[j])+((Long)line[j])); 

			}

			++nLine;

		}

		// The workbook is serialized in memory and sent to the browser as Operators.xls.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;

		try {
			wb.write(baos);
			bais=new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais,".xls","Operators.xls");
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
	 * Adds thin bottom and right borders to the primitive style; top and left borders are set per
	 * style where needed.
	 */
	private CellStyle getStandart(Workbook wb){
		CellStyle cs = getPrimitive(wb);
		cs.setBorderBottom(CellStyle.BORDER_THIN);
		cs.setBorderRight(CellStyle.BORDER_THIN);
		return cs;
	}

	/**
	 * Each call creates a new style in the workbook: centered both ways with wrapped text.
	 */
	private CellStyle getPrimitive(Workbook wb){
		CellStyle cs = wb.createCellStyle();
		cs.setAlignment(CellStyle.ALIGN_CENTER); 
		cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);   
		cs.setWrapText(true);
		return cs;
	}

}
