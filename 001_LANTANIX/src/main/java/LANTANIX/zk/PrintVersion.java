/*
 * Exports a chosen subset of columns to an .xls workbook and offers it as a browser download. The
 * column, width, title, data and cell getters all return null here, so an export needs them
 * overridden to supply real values. onColumnsSelected takes the chosen column labels from the
 * event data; sendList maps each label to its index in getAllColumns, lays out a merged title row,
 * a header row and one row per data object, then writes the workbook to memory and hands it to
 * Filedownload.
 */
package LANTANIX.zk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Filedownload;

public class PrintVersion {
	
	public String[] getAllColumns() {
		return null;
	}
	public int[] getAllHflexs() {
		return null;
	}
	public String getSheetName() {
		return null;
	}
	public String getTitle() {
		return null;
	}
	public List<Object> getData() {
		return null;
	}
	public String fillCells(int iline, Object obj, int icol) {
		return null;
	}
	public String getReportFileName() {
		return null;
	}
	public void onColumnsSelected(Event e) {
		// Nothing is exported when the event carries no data or an empty list.
		if (e.getData() != null) {
			@SuppressWarnings("unchecked")
			List<String> cols = (List<String>)e.getData();
			if (!cols.isEmpty()) sendList(cols);
		}
	}
	
	private void sendList(List<String> cols) {
		// For each chosen label, finds its first match in getAllColumns and adds that column's
		// hflex to hflexSum. Example: columns A, B, C with hflex 1, 2, 3, choosing C then A, gives
		// idxs {2, 0} and hflexSum 4. A label with no match keeps index 0 and adds nothing.
		int[] idxs = new int[cols.size()];
		int hflexSum = 0;
		// First time we just restore the indexes 
		for (int i = 0; i < cols.size(); i++) {
			String line = cols.get(i);
			for (int j = 0; j < getAllColumns().length; j++) {
				if (getAllColumns()[j].equals(line)) {
					idxs[i] = j;
					hflexSum += getAllHflexs()[j];
					break;
				}
			}
		}
		
		Workbook wb = new HSSFWorkbook();
        // Styles must exist before any cell below is given one.
        prepareStyles(wb);
        Sheet sheet = wb.createSheet(getSheetName());
        sheet.setDisplayGridlines(false);
        sheet.setPrintGridlines(false);
        sheet.getPrintSetup().setLandscape(true);
        sheet.setMargin(Sheet.TopMargin, 0.2);
        sheet.setMargin(Sheet.BottomMargin, 0.2);
        sheet.setMargin(Sheet.LeftMargin, 0.4);
        sheet.setMargin(Sheet.RightMargin, 0.2);
        List<Object> lst = getData();
        Row row = sheet.createRow(0);
        row.setHeightInPoints(50);
		Cell cell;
        for (int i=0; i < cols.size(); i++) {
        	cell = row.createCell(i);
        	cell.setCellStyle(styleTitle);
        	// Splits 34000 width units (POI counts 1/256 of a character) by hflex share; in the
        	// example C gets 34000*3/4 = 25500 and A 8500. Multiplying before dividing keeps the
        	// integer truncation to the last step.
        	sheet.setColumnWidth(i, 34000*getAllHflexs()[idxs[i]]/hflexSum);
            }
        // The title row spans all chosen columns and shows the value of its top-left cell, so the
        // title is written into cell 0.
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, cols.size()-1));
        sheet.getRow(0).getCell(0).setCellValue(getTitle());
        row = sheet.createRow(1);
        row.setHeightInPoints(50);
        // The first column uses style01, which adds a left border, so only the leftmost cells
        // close the table's left edge.
        cell = row.createCell(0);
        cell.setCellStyle(style01);
        cell.setCellValue(cols.get(0));
        for (int i=1; i < cols.size(); i++) {
        	cell = row.createCell(i);
        	cell.setCellStyle(style0);
        	cell.setCellValue(cols.get(i));
            }
        for (int i = 0; i < lst.size(); i++) {
            Object obj = lst.get(i);
            // Data starts at row 2, after title and header; fillCells gets the data index, the
            // object and the original column index, not the position among the chosen columns.
            row = sheet.createRow(i+2);
            row.setHeightInPoints(30);
            for (int j=0; j < cols.size(); j++) {
            	cell = row.createCell(j);
            	cell.setCellStyle((0 == j) ? style01:style0);
            	cell.setCellValue(fillCells(i, obj, idxs[j]));
			}
        	}
		// The whole workbook is written into memory and read back as a stream for the download.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", getReportFileName());
		} catch (IOException e) {
		} finally {
			try {
				baos.close();
				bais.close();
			} catch (IOException e) {}
		}
	}
	/**
	 * Rebuilt by prepareStyles for every export, since each style belongs to the workbook that
	 * created it.
	 */
	private CellStyle style0, style1, style01, styleTitle, styleHeader, styleHeader0;

	/**
	 * One 10-point font is shared by the body and header styles; the title gets its own 14-point
	 * font of the same face.
	 */
	private void prepareStyles(Workbook wb) {
		Font fontMain = wb.createFont();
		fontMain.setFontName("Arial Cyr");
		fontMain.setFontHeightInPoints((short) 10);
		// style for the common rows
		style0 = wb.createCellStyle();
		style0.setAlignment(CellStyle.ALIGN_CENTER);
		style0.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style0.setBorderBottom(CellStyle.BORDER_THIN);
		style0.setBorderRight(CellStyle.BORDER_THIN);
		style0.setWrapText(true);
		style0.setFont(fontMain);
		// style for the common rows and columns
		style1 = wb.createCellStyle();
		style1.setAlignment(CellStyle.ALIGN_LEFT);
		style1.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style1.setBorderBottom(CellStyle.BORDER_THIN);
		style1.setBorderLeft(CellStyle.BORDER_THIN);
		style1.setBorderRight(CellStyle.BORDER_THIN);
		style1.setWrapText(true);
		style1.setFont(fontMain);
		// Header style for left
		style01 = wb.createCellStyle();
		style01.setAlignment(CellStyle.ALIGN_CENTER);
		style01.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style01.setBorderBottom(CellStyle.BORDER_THIN);
		style01.setBorderLeft(CellStyle.BORDER_THIN);
		style01.setBorderRight(CellStyle.BORDER_THIN);
		style01.setWrapText(true);
		style01.setFont(fontMain);
		// Header style
		styleHeader = wb.createCellStyle();
		styleHeader.setAlignment(CellStyle.ALIGN_CENTER);
		styleHeader.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		styleHeader.setBorderBottom(CellStyle.BORDER_THIN);
		styleHeader.setBorderRight(CellStyle.BORDER_THIN);
		styleHeader.setRotation((short)-90);
		styleHeader.setWrapText(true);
		styleHeader.setFont(fontMain);
		// Header style for first column but not on the first cell
		styleHeader0 = wb.createCellStyle();
		styleHeader0.setAlignment(CellStyle.ALIGN_CENTER);
		styleHeader0.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		styleHeader0.setBorderBottom(CellStyle.BORDER_THIN);
		styleHeader0.setBorderLeft(CellStyle.BORDER_THIN);
		styleHeader0.setBorderRight(CellStyle.BORDER_THIN);
		styleHeader0.setRotation((short)-90);
		styleHeader0.setWrapText(true);
		styleHeader0.setFont(fontMain);
		// Title style
		Font fontTitle = wb.createFont();
		fontTitle.setFontName("Arial Cyr");
		fontTitle.setFontHeightInPoints((short)14);
		styleTitle = wb.createCellStyle();
		styleTitle.setAlignment(CellStyle.ALIGN_CENTER);
		styleTitle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		styleTitle.setBorderBottom(CellStyle.BORDER_THIN);
		styleTitle.setWrapText(true);
		styleTitle.setFont(fontTitle);
	}

}
