/*
 * Builds Excel (.xls) workbooks from revelation records in a chosen date range and offers them to
 * the browser as file downloads. The ZK window's two buttons reach onClick$go and onClick$getList.
 * Each handler pulls the dates from the page through the binder, validates them, queries
 * ExportDAO, builds sheets and streams the workbook from memory. prepareStyles must run on each
 * new workbook before any sheet builder, because the builders read the style fields it sets.
 * startDate and stopDate are shared state: they are both search parameters and part of the sheet
 * titles.
 */
package LANTANIX.controllers;

import LANTANIX.core.Address;
import LANTANIX.core.Answer;
import LANTANIX.core.Crime;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Person;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExportDAO;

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
import org.apache.poi.ss.usermodel.IndexedColors;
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
@Controller
@AppliedTo("exportUURwin")
public class ExportUURController {

	/**
	 * Injected by name, and used only to create the data binder.
	 */
	@Resource private Window exportUURwin;
	@Resource private ExportDAO exportDAO;
	@Resource private CrimesDAO crimesDAO;
	
	private static final String pageName = "Формирование файла для экспорта рекомендаций в УУР.";
	private static final String fileName = "components/header.zul";
	/**
	 * Column widths in 1/256 of a character, paired index by index with colNames; both hold 20
	 * entries, and colSizes.length sets how many columns getNewSheet and oneLine create.
	 */
	private static final int[] colSizes = 
		{2000, 3000, 8000, 2000, 1000, 2000, 4000, 4000, 4000, 2000, 2000, 2000, 8000, 4000, 4000, 4000, 3000, 6000, 6000, 4000};
	/**
	 * Labels written into both header rows by getNewSheet; columns 6-12 and 13-18 also get a group
	 * label above them.
	 */
	private static final String[] colNames = {
		"N п/п", "Дата пр.", 
		"Вид преступления", "N УГД", "ОП", "КУСП", "нас.пункт",
		"район", "улица", "дом", "корп.", "кв.", "уточнение",
		"Фамилия", "Имя", "Отчество", "Дата р.", "Место рожд.", "Комментарий", "Ответы"
	};
	
	/**
	 * Created in afterCompose; both click handlers call it first, so they depend on afterCompose
	 * having run.
	 */
	private AnnotateDataBinder binder;
	//-- search params
	private Date startDate = new Date();
	/**
	 * Both dates default to the moment the controller is created, so an untouched form exports the
	 * current day.
	 */
	private Date stopDate  = new Date();
	
	/**
	 * Reassigned by prepareStyles for every export, because a POI CellStyle belongs to the
	 * workbook that created it.
	 */
	private CellStyle style10, style12, style14;

	public String getPageName() { return pageName; }
	public String getFileName() { return fileName; }
	
	public Date    getStartDate() { return startDate; }
	public void    setStartDate(Date value) { startDate = value; }
	public Date    getStopDate() { return stopDate; }
	public void    setStopDate(Date value) { stopDate = value; }	
	
    @AfterCompose
    public void afterCompose() {
    	binder = new AnnotateDataBinder(exportUURwin);
    	// Pushes the current field values, through the getters, into the bound page components.
    	binder.loadAll();
    }
    
    /**
     * Exports distinct dactocards from the period's fingerprint revelations whose person has a
     * blank comment, as a single list sheet.
     */
    public void onClick$getList() { 	
    	// Copies the page inputs back through the setters; a date the page could not parse arrives
    	// here as null.
    	binder.saveAll();
    	if (startDate==null) {
    		throw new WrongValueException("Начальная дата не распознана.");
    	}
    	if (stopDate==null) {
    		throw new WrongValueException("Конечная дата не распознана.");
    	}
    	// Compares whole UTC day numbers, because dividing epoch millis by 86,400,000 drops the
    	// time of day; a 15:00 start and a 09:00 stop on the same date give equal quotients and
    	// pass.
    	if (startDate.getTime()/(86400*1000) > stopDate.getTime()/(86400*1000)) 
    		throw new WrongValueException("Начальная дата превышает конечную.");
    	
    	List<Revelation> dacts = exportDAO.getDactRevels(startDate, stopDate);
    	
    	if (dacts.size() == 0) 
    		throw new WrongValueException("Нет данных за указаный период.");
    	
    	List<Dactocard> dList = new ArrayList<Dactocard>();
    	for(Revelation r : dacts) {
    		Dactocard d = r.getDactocard1();
    		// A comment that is null or holds only whitespace counts as blank; only such persons
    		// are listed.
    		if 	(d.getPerson().getComment() == null || d.getPerson().getComment().trim().length() == 0) {
    			// contains uses Dactocard.equals, so a card referenced by several revelations
    			// appears once, in first-seen order.
    			if (!dList.contains(d)) dList.add(d); 
    		}
    	}
    	
    	if (dList.size() == 0) 
    		throw new WrongValueException("Нет лиц (за указаный период) без адреса места жительства.");

		Workbook wb = new HSSFWorkbook();
		prepareStyles(wb);
		addRequestPage(wb, dList);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		// The workbook is written to memory and wrapped for Filedownload; an IOException ends the
		// handler without offering a file.
		try {
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "ForPapilon.xls");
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
     * Exports fingerprint and portrait revelations of the period, one sheet per non-empty list.
     */
    public void onClick$go() { 	
    	binder.saveAll();
    	
    	if (startDate==null) {
    		throw new WrongValueException("Начальная дата не распознана.");
    	}
    	
    	if (stopDate==null) {
    		throw new WrongValueException("Конечная дата не распознана.");
    	}
    	
    	if (startDate.getTime()/(86400*1000) > stopDate.getTime()/(86400*1000)) 
    		throw new WrongValueException("Начальная дата превышает конечную.");
    	
    	List<Revelation> dacts = exportDAO.getDactRevels(startDate, stopDate);
    	List<RevelationCP> photos = exportDAO.getPhotoRelels(startDate, stopDate);
    	
    	// Fails only when both lists are empty, so the workbook always ends up with at least one
    	// sheet.
    	if (dacts.size() == 0 && photos.size() == 0) 
    		throw new WrongValueException("Нет данных за указаный период.");
    	
		Workbook wb = new HSSFWorkbook();
		prepareStyles(wb);
		
		if (dacts.size() > 0) addDactilPage(wb, dacts);
		if (photos.size() > 0) addPhotoPage(wb, photos);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "Revelations.xls");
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
	 * Sets up three styles: style10 is 8pt bordered body text, style12 is 10pt bold on a grey fill
	 * with borders for column headers, and style14 is 12pt bold without borders for titles.
	 */
	private void prepareStyles(Workbook wb) {
		Font font10 = wb.createFont();
		font10.setFontName("Arial Cyr");
		font10.setFontHeightInPoints((short)8);
		
		Font font12 = wb.createFont();
		font12.setFontName("Arial Cyr");
		font12.setFontHeightInPoints((short)10);
		font12.setBoldweight(Font.BOLDWEIGHT_BOLD);
		
		Font font14 = wb.createFont();
		font14.setFontName("Arial Cyr");
		font14.setFontHeightInPoints((short)12);
		font14.setBoldweight(Font.BOLDWEIGHT_BOLD);

		style10 = wb.createCellStyle();
		style10.setAlignment(CellStyle.ALIGN_CENTER);
		style10.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style10.setWrapText(true);
		style10.setFont(font10);
		style10.setBorderBottom(CellStyle.BORDER_THIN);
		style10.setBorderTop(CellStyle.BORDER_THIN);
		style10.setBorderLeft(CellStyle.BORDER_THIN);
		style10.setBorderRight(CellStyle.BORDER_THIN);
		
		style12 = wb.createCellStyle();
		style12.setAlignment(CellStyle.ALIGN_CENTER);
		style12.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style12.setWrapText(true);
		style12.setFont(font12);
		style12.setBorderBottom(CellStyle.BORDER_THIN);
		style12.setBorderTop(CellStyle.BORDER_THIN);
		style12.setBorderLeft(CellStyle.BORDER_THIN);
		style12.setBorderRight(CellStyle.BORDER_THIN);
		style12.setFillPattern(CellStyle.SOLID_FOREGROUND);
		style12.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		
		style14 = wb.createCellStyle();
		style14.setAlignment(CellStyle.ALIGN_CENTER);
		style14.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style14.setWrapText(true);
		style14.setFont(font14);
	}

	/**
	 * Data rows start at index 3 because getNewSheet fills rows 0-2 with the title and two header
	 * rows; i is passed on so that oneLine can number the row.
	 */
	private void addDactilPage(Workbook wb, List<Revelation> dacts) {
		Sheet sheet = getNewSheet(wb, "Дактилоскопия");
		
		for (int i = 0; i < dacts.size(); i++) {
			Revelation revel = dacts.get(i);
			// The crime comes through the info card's expertise, and the person comes from the
			// matched dactocard.
			Crime crime = revel.getInfoCard1().getExpertz().getCrime();
			Person person = revel.getDactocard1().getPerson();
			Row row = sheet.createRow(i+3); 
			oneLine(i, row, crime, person, revel.getPostNumber(), revel.getPostDate());
		}
	}
	
	/**
	 * Same layout as the fingerprint sheet, but the crime comes from the composite portrait and
	 * the person from the photo.
	 */
	private void addPhotoPage(Workbook wb, List<RevelationCP> photos) {
		Sheet sheet = getNewSheet(wb, "Портреты");
		
		for (int i = 0; i < photos.size(); i++) {
			RevelationCP revel = photos.get(i);
			Crime crime = revel.getCp1().getCrime();
			Person person = revel.getPhoto1().getPerson();
			Row row = sheet.createRow(i+3); 
			oneLine(i, row, crime, person, revel.getPostNumber(), revel.getPostDate());
		}
	}
	
	/**
	 * Portrait-oriented sheet with a 5-column title merged across row 0, then one row per
	 * dactocard from row 1: number, last name, first name, middle name, and birth date or year.
	 */
	private void addRequestPage(Workbook wb, List<Dactocard> dList) {
		Sheet sheet = wb.createSheet("Список дактилокарт");
		
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.getPrintSetup().setLandscape(false);
		sheet.getPrintSetup().setHeaderMargin(0.5);
		sheet.getPrintSetup().setFooterMargin(0.5);
		
		//	header
		Row row = sheet.createRow(0);
		row.setHeightInPoints(50);
		for (int j = 0; j < 5; j++) {
			Cell cell = row.createCell(j);
			cell.setCellStyle(style14);
			// Each of the five columns is 5000 units wide, about 19.5 characters.
			sheet.setColumnWidth(j, 5000);
		}
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 4));
		row.getCell(0).setCellValue(
				"Список дактилокарт с рекомендациями от "
				+ DictionariesDAO.DATE_FORMAT.format(startDate)
				+ "\n"
				+ "до "
				+ DictionariesDAO.DATE_FORMAT.format(stopDate)
				+ ", нуждающихся в корректировке.");
		
		for (int i = 0; i < dList.size(); i++) {
			Dactocard dact = dList.get(i);
			Person person = dact.getPerson();
			
			row = sheet.createRow(i + 1);
			row.setHeightInPoints(16);
			for (int j = 0; j < 5; j++) {
				Cell cell = row.createCell(j);
				cell.setCellStyle(style10);
			}
			
			row.getCell(0).setCellValue(dact.getPapilonNum());
			row.getCell(1).setCellValue(person.getLastName());
			row.getCell(2).setCellValue(person.getFirstName());
			row.getCell(3).setCellValue(person.getMidName());
            // A full birth date is preferred; when only the year is known it is written instead,
            // and with neither the cell stays empty but bordered.
            if (person.getBirthDate() != null) {
            	row.getCell(4).setCellValue(DictionariesDAO.DATE_FORMAT.format(person.getBirthDate()));
            }
            else if (person.getBirthYear() != null) {
            	row.getCell(4).setCellValue(person.getBirthYear());
            }			
		}
	}
	
	/**
	 * Fills one 20-column data row: serial number, crime date and details, crime address, then
	 * person data and the answer codes.
	 */
	private void oneLine(int i, Row row, Crime crime, Person person, String postNum, Date postDate) {
		Address addr = crime.getAddress();

		row.setHeightInPoints(16);
		for (int j = 0; j < colSizes.length; j++) {
			Cell cell = row.createCell(j);
			cell.setCellStyle(style10);
		}
		
		// i is zero-based, so the first data row shows "1"; it is stored as text.
		row.getCell(0).setCellValue((i+1) + "");
		row.getCell(1).setCellValue(DictionariesDAO.DATE_FORMAT.format(crime.getCrimeDate()));
		row.getCell(2).setCellValue(crime.getCrimeName());
		row.getCell(3).setCellValue(crime.getNumDela());
		row.getCell(4).setCellValue(crime.getOmText());
		row.getCell(5).setCellValue(crime.getKusp());
		row.getCell(6).setCellValue(addr.getCity());
		row.getCell(7).setCellValue(addr.getAreaText());
		row.getCell(8).setCellValue(addr.getStreet());
		row.getCell(9).setCellValue(addr.getHouse());
		row.getCell(10).setCellValue(addr.getKorpus());
		row.getCell(11).setCellValue(addr.getFlat());
		row.getCell(12).setCellValue(crime.getAddressExtText());

		// With no person, columns 13-18 stay empty but keep the bordered style from the loop
		// above.
		if (person != null) {
			row.getCell(13).setCellValue(person.getLastName());
			row.getCell(14).setCellValue(person.getFirstName());
			row.getCell(15).setCellValue(person.getMidName());
            if (person.getBirthDate() != null) {
            	row.getCell(16).setCellValue(DictionariesDAO.DATE_FORMAT.format(person.getBirthDate()));
            }
            else if (person.getBirthYear() != null) {
            	row.getCell(16).setCellValue(person.getBirthYear());
            }
			row.getCell(17).setCellValue(person.getBirthPlace());
			row.getCell(18).setCellValue(person.getComment());
		}
		
        // Column 19 is filled only when both post number and date are present. Each answer's
        // formal code is looked up in the "DactilAnswers" dictionary, and non-empty values are
        // joined with ",\n". Two answers mapping to X and Y give "X,\nY"; answers with no entry or
        // an empty value are skipped.
        if (postNum != null && postDate != null) {
            List<Answer> ans = crimesDAO.getAnswers(postNum, postDate);
            String val = "";
            for(Answer answer : ans) {
            	DictUnit du = DictionariesDAO.getValue("DactilAnswers", answer.getFormalCode());
            	if (du != null) {
        			String code = du.getValue();
        			if (code != null && code.length() > 0) {
        				if (val.length() > 0) val += ",\n";
        				val += code;
        			}
            	}
            }
			row.getCell(19).setCellValue(val);
        }
	}
	
	/**
	 * Creates a landscape sheet with a title row merged across all columns and a two-row header;
	 * callers add data from row 3.
	 */
	private Sheet getNewSheet(Workbook wb, String name) {
		Sheet sheet = wb.createSheet(name);
		
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.getPrintSetup().setLandscape(true);
		sheet.getPrintSetup().setHeaderMargin(0.5);
		sheet.getPrintSetup().setFooterMargin(0.5);
		
		//	header
		Row row = sheet.createRow(0);
		row.setHeightInPoints(30);
		for (int j = 0; j < colSizes.length; j++) {
			Cell cell = row.createCell(j);
			cell.setCellStyle(style14);
			sheet.setColumnWidth(j, colSizes[j]);
		}
		// Merging starts from cell 0, so only its value shows; the other title cells exist only to
		// carry style14.
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, colSizes.length - 1));
		row.getCell(0).setCellValue(name
				+ ". Происшествия с "
				+ DictionariesDAO.DATE_FORMAT.format(startDate)
				+ " по "
				+ DictionariesDAO.DATE_FORMAT.format(stopDate)
				+ ".");
		
		//	2 header rows
		row = sheet.createRow(1);
		row.setHeightInPoints(16);
		for (int j = 0; j < colSizes.length; j++) {
			Cell cell = row.createCell(j);
			cell.setCellStyle(style12);
			cell.setCellValue(colNames[j]);
		}
		// Row 2 repeats every label so that columns grouped under a shared row-1 heading keep
		// their own label underneath.
		row = sheet.createRow(2);
		row.setHeightInPoints(16);
		for (int j = 0; j < colSizes.length; j++) {
			Cell cell = row.createCell(j);
			cell.setCellStyle(style12);
			cell.setCellValue(colNames[j]);
		}
		
		// Columns 0-5 and 19 merge rows 1-2 vertically, so the single row-1 label spans both
		// header rows.
		sheet.addMergedRegion(new CellRangeAddress(1, 2, 0, 0));
		sheet.addMergedRegion(new CellRangeAddress(1, 2, 1, 1));
		sheet.addMergedRegion(new CellRangeAddress(1, 2, 2, 2));
		sheet.addMergedRegion(new CellRangeAddress(1, 2, 3, 3));
		sheet.addMergedRegion(new CellRangeAddress(1, 2, 4, 4));
		sheet.addMergedRegion(new CellRangeAddress(1, 2, 5, 5));
		// Address columns 6-12 share one heading in row 1, which overwrites the label in cell 6;
		// row 2 keeps the individual labels.
		sheet.addMergedRegion(new CellRangeAddress(1, 1, 6, 12));
		sheet.getRow(1).getCell(6).setCellValue("Адрес");
		// Person columns 13-18 get the same treatment, with the group heading placed in cell 13.
		sheet.addMergedRegion(new CellRangeAddress(1, 1, 13, 18));
		sheet.getRow(1).getCell(13).setCellValue("Лицо");
		sheet.addMergedRegion(new CellRangeAddress(1, 2, 19, 19));
		// Selects the top-left header cell as the active cell.
		sheet.getRow(1).getCell(0).setAsActiveCell();
		
		return sheet;
	}
}
