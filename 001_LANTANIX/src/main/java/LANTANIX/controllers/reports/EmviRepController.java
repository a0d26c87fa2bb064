/*
 * Builds a downloadable Excel report for the emviRepWin window, counting examination records of
 * the chosen department by material category. After the window is composed, the controller creates
 * the data binder, shows the department selector and sets the search defaults. Choosing a
 * department stores its code, retitles the header and reloads the bindings. On OK, the bound
 * values are saved and two paged DAO queries are run, and every record is tallied into shared
 * four-slot counter arrays. The counts are then written as rows of an HSSF sheet and streamed to
 * the browser. Styles and counters are instance fields rebuilt for each report, so styles must be
 * prepared before the sheet is filled.
 */
package LANTANIX.controllers.reports;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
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
@AppliedTo("emviRepWin")
public class EmviRepController  {
	@Resource private Window emviRepWin;
	@Resource private ExpertzDAO expertzDAO;
	@Resource private UserModel userModel;
	/**
	 * Base title; getPageName appends the department's region name, and the result is used both
	 * for the header window and for the sheet's first row.
	 */
	private static final String pageName = "Сведения о работе по исследованию материалов, веществ и изделий, пищевых продуктов.";
	private static final String fileName = "components/header.zul";
	private Window header;
	private String departmentCode;

	private SearchExpertz expSearch = new SearchExpertz();

	/**
	 * Appends the "Regions-EKC" dictionary value for departmentCode plus a period; with no
	 * department chosen it returns the bare title.
	 */
	public String getPageName() {
		String ret = pageName;
		if( departmentCode != null )
			ret = ret + " "+
				DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue()+".";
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

	/**
	 * Title updates are sent only once a header Window has arrived here; any other event data is
	 * ignored.
	 */
	public void onHeaderDefined(Event e){
		if( e.getData() instanceof Window )
			header = (Window)e.getData();
	}
	/**
	 * Clears the user's remembered department and group before reopening the selector with the
	 * current code.
	 */
	public void onDepartmentChange(Event e){
		userModel.setLastDepartment( null );
		userModel.setLastGroup( null );
		DepartOnlyController.view(emviRepWin, departmentCode, userModel.getCurrentUser() );
	}
	/**
	 * Null event data keeps the previous department code but still refreshes the title and
	 * bindings; binder must already exist, so this relies on afterCompose having run.
	 */
	public void onDepartment(Event e){
		if( e.getData() != null ){
			DictUnit du = (DictUnit)e.getData();
			departmentCode = du.getUnitCode();
		}
		if( header != null )
			Events.sendEvent("onTitleChange", header, getPageName() );
		binder.loadAll();
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	/**
	 * Created in afterCompose; null before that, so event handlers using it depend on that order.
	 */
	private AnnotateDataBinder binder;
	@AfterCompose
	public void afterCompose(){
		// The binder is built first because the department events it serves may arrive right after
		// the selector is shown.
		binder = new AnnotateDataBinder(emviRepWin);

		DepartOnlyController.view(emviRepWin, userModel);
		if( header != null )
			Events.sendEvent("onTitleChange", header, getPageName() );

		// Replaces any earlier search object with defaults: not limited to the last year,
		// registration number "*", and stopOnly set.
		expSearch = new SearchExpertz();
		expSearch.setIsLastYearOnly(false);
		expSearch.setRegNum("*");
		expSearch.setStopOnly(true);
	}

	/**
	 * Returns a blank first entry followed by the "Area" dictionary values, so a list bound to it
	 * can show no selection.
	 */
	public List<DictUnit> getAreas(){
		List<DictUnit> ret = new ArrayList<DictUnit>();

		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);

		ret.addAll(	DictionariesDAO.getValues("Area") );

		return ret;
	}

	/**
	 * saveAll pushes the form values into expSearch and departmentCode before querying;
	 * prepareStyles must precede fillList because fillList reads the style fields.
	 */
	public void onClick$ok(Event e){
		binder.saveAll();
		Workbook wb = new HSSFWorkbook();
		prepareStyles( wb );
		Sheet sheet = wb.createSheet("Сведения");
		sheet.setMargin(Sheet.TopMargin, 0.1 );
		sheet.setMargin(Sheet.RightMargin, 0.1 );
		sheet.setMargin(Sheet.LeftMargin, 0.5 );
		fillList(sheet);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		// The whole workbook is buffered in memory and handed to ZK as a byte stream named
		// EMVIreport.xls; on a write error no download is offered.
		try {
			wb.write(baos);
			bais = new ByteArrayInputStream( baos.toByteArray() );
			Filedownload.save( bais, ".xls", "EMVIreport.xls" );
		} catch (IOException e1) {
		} finally {
			try {
				baos.close();
				bais.close();
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Recreated for every report, since POI fonts and cell styles belong to the workbook that
	 * created them.
	 */
	private Font fontMain, fontTitle;
	private CellStyle styleBeg, styleLeft, styleMain, styleTitle;

	private void prepareStyles( Workbook wb ){
		fontMain = wb.createFont();
		fontMain.setFontName("Arial Cyr");
		fontMain.setFontHeightInPoints((short)10);
		fontTitle = wb.createFont();
		fontTitle.setFontName("Arial Cyr");
		fontTitle.setFontHeightInPoints((short)12);
		fontTitle.setBoldweight( Font.BOLDWEIGHT_BOLD );

		// Only column 0 gets a left border; the other styles draw bottom and right borders, so
		// adjacent cells share one line between them. The title style has only a bottom border and
		// uses the 12-point bold font.
		styleBeg = wb.createCellStyle();
		styleBeg.setAlignment(CellStyle.ALIGN_CENTER);
		styleBeg.setVerticalAlignment( CellStyle.VERTICAL_CENTER );
		styleBeg.setBorderBottom( CellStyle.BORDER_THIN );
		styleBeg.setBorderLeft( CellStyle.BORDER_THIN );
		styleBeg.setBorderRight( CellStyle.BORDER_THIN );
		styleBeg.setWrapText(true);
		styleBeg.setFont(fontMain);

		styleLeft = wb.createCellStyle();
		styleLeft.setAlignment(CellStyle.ALIGN_LEFT);
		styleLeft.setVerticalAlignment( CellStyle.VERTICAL_CENTER);
		styleLeft.setBorderBottom( CellStyle.BORDER_THIN );
		styleLeft.setBorderRight( CellStyle.BORDER_THIN );
		styleLeft.setWrapText( true );
		styleLeft.setFont(fontMain);

		styleMain = wb.createCellStyle();
		styleMain.setAlignment(CellStyle.ALIGN_CENTER);
		styleMain.setVerticalAlignment( CellStyle.VERTICAL_CENTER);
		styleMain.setBorderBottom( CellStyle.BORDER_THIN );
		styleMain.setBorderRight( CellStyle.BORDER_THIN );
		styleMain.setWrapText( true );
		styleMain.setFont(fontMain);

		styleTitle = wb.createCellStyle();
		styleTitle.setAlignment(CellStyle.ALIGN_CENTER);
		styleTitle.setVerticalAlignment( CellStyle.VERTICAL_CENTER);
		styleTitle.setBorderBottom( CellStyle.BORDER_THIN );
		styleTitle.setWrapText( true );
		styleTitle.setFont(fontTitle);
	}

	/**
	 * Row 0 is the title merged over columns 0 to 7, rows 1 and 2 form a two-level header, and
	 * rows 3 to 31 hold the numbered lines with counts in columns 4 to 7.
	 */
	private void fillList( Sheet sheet ){
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.getPrintSetup().setLandscape(false);
		sheet.getPrintSetup().setHeaderMargin( 0.5 );
		sheet.getPrintSetup().setFooterMargin( 0.5 );

		Row row = createMainRow( sheet, styleTitle, styleTitle, 0 );
		row.setHeightInPoints(40);
		sheet.addMergedRegion( new CellRangeAddress(0, 0, 0, 7) );
		row.getCell(0).setCellValue(getPageName());

		row = createMainRow( sheet, styleBeg, styleMain, 1 );
		row.setHeightInPoints(25);
		row = createMainRow( sheet, styleBeg, styleMain, 2 );
		row.setHeightInPoints(25);

		sheet.addMergedRegion( new CellRangeAddress( 1, 2, 0, 0) );
		sheet.getRow(1).getCell(0).setCellValue("№");
		sheet.addMergedRegion( new CellRangeAddress( 1, 2, 1, 3) );
		sheet.getRow(1).getCell(1).setCellValue("Наименование");
		sheet.addMergedRegion( new CellRangeAddress( 1, 1, 4, 5) );
		sheet.getRow(1).getCell(4).setCellValue("Всего");
		sheet.getRow(2).getCell(4).setCellValue("Экспертиз");
		sheet.getRow(2).getCell(5).setCellValue("Исследо-ваний");
		sheet.addMergedRegion( new CellRangeAddress( 1, 1, 6, 7) );
		sheet.getRow(1).getCell(6).setCellValue("Из них для других субъектов");
		sheet.getRow(2).getCell(6).setCellValue("Экспертиз");
		sheet.getRow(2).getCell(7).setCellValue("Исследо-ваний");


		// Counters are reset on every run, so pressing OK twice does not add the second run's
		// counts to the first.
		line1 = new int[4];
		line2 = new int[4];
		line21 = new int[4];
		line3 = new int[4];
		line4 = new int[4];
		line41 = new int[4];
		line42 = new int[4];
		line43 = new int[4];
		line5 = new int[4];
		line6 = new int[4];
		line7 = new int[4];
		line8 = new int[4];
		line81 = new int[4];
		line83 = new int[4];
		line9 = new int[4];
		line11= new int[4];
		line12= new int[4];
		line13= new int[4];
		// records are fetched in pages of 20
		Long total = expertzDAO.getTotal(
			departmentCode,
			null, "01",
			expSearch,
			" and e.arrivalDate is not null" );
		// Page count is total divided by 20, rounded up: total 45 gives 2, 2*20 is 40, not 45, so
		// 3 pages at offsets 0, 20 and 40; total 0 gives no pages.
		Long pageMax = total / 20;
		if( pageMax * 20 != total )
			pageMax++;
		for( int i=0; i < pageMax; i++ ){
			List<Expertz> le = expertzDAO.getExpOnly(
				departmentCode,
				null, expSearch,
				i*20, 0 );
			// Every expertise is counted in slot 0, and those whose initiator code is "99" are
			// also counted in slot 2.
			for( Expertz exp : le ){
				incriment( exp, 0 );
				if( "99".equals(exp.getInitorCode()) )
					incriment( exp, 2 );
			}
		}
		// Same paging for the "02" total, whose records come from getIssOnly and fill slots 1 and
		// 3.
		total = expertzDAO.getTotal(
			departmentCode,
			null, "02",
			expSearch,
			" and e.arrivalDate is not null" );
		pageMax = total / 20;
		if( pageMax * 20 != total )
			pageMax++;
		for( int i=0; i < pageMax; i++ ){
			List<Expertz> le = expertzDAO.getIssOnly(
				departmentCode,
				null, expSearch,
				i*20, 0 );
			for( Expertz exp : le ){
				incriment( exp, 1 );
				if( "99".equals(exp.getInitorCode()) )
					incriment( exp, 3 );
			}
		}

		// Rows passed a null counter array get labels only; their count cells are left empty but
		// keep their borders.
		addRow( sheet, 3, "1", "Выполнено", line1 );
		addRow( sheet, 4, "", "В том числе по следующим объектам:", null );
		addRow( sheet, 5, "2", "СХВ", line2 );
		addRow( sheet, 6, "2.1", "в т.ч.", "изъятые с ОМП по кражам", line21 );
		addRow( sheet, 7, "3", "ГСМ", line3 );
		addRow( sheet, 8, "3.1", "в т.ч.", "бензины и другие светлые НП", null );
		addRow( sheet, 9, "3.2", "", "масла и смазки", null );
		addRow( sheet, 10, "3.3", "", "следы ГСМ, ЛВЖ и т.д.", null );
		addRow( sheet, 11, "3.4", "", "из них", "следы ГСМ от оружия и его использования", null );
		addRow( sheet, 12, "3.5", "", "нефть", null );
		addRow( sheet, 13, "4", "ЛКП, полимерные материалы и клеи", line4 );
		addRow( sheet, 14, "4.1", "в т.ч.", "ЛКП", line41 );
		addRow( sheet, 15, "4.2", "", "полимеры", line42 );
		addRow( sheet, 16, "4.3", "", "идентификационных", line43 );
		addRow( sheet, 17, "5", "Металлы и сплавы", line5 );
		addRow( sheet, 18, "5.1", "в т.ч.", "драгоценные металлы и сплавы", null );
		addRow( sheet, 19, "5.2", "", "цветные металлы и сплавы", null );
		addRow( sheet, 20, "6", "Следы продуктов выстрела", line6 );
		addRow( sheet, 21, "6.1", "в т.ч.", "следы на теле, одежде и других преградах", null );
		addRow( sheet, 22, "7", "Восстановление номеров (кроме АМТС)", line7 );
		addRow( sheet, 23, "8", "Волокна и волокнистые материалы", line8 );
		addRow( sheet, 24, "8.1", "в т.ч.", "изъятые с ОМП", line81 );
		addRow( sheet, 25, "8.2", "", "из них", "с положительными выводами", null );
		addRow( sheet, 26, "8.3", "", "", "в том числе идентификационных", line83 );
		addRow( sheet, 27, "9", "Стекло и керамика", line9 );
		addRow( sheet, 28, "10", "Строительные материалы", null );
		addRow( sheet, 29, "11", "Неизвестные вещества", line11 );
		addRow( sheet, 30, "12", "Пищевые продукты", line12 );
		addRow( sheet, 31, "13", "Спиртосодержащие жидкости", line13 );

		// Merges column 1 down each group of sub-lines so the group's first label spans the rows
		// below it; a merged region keeps only its top-left value.
		sheet.addMergedRegion( new CellRangeAddress( 8, 12, 1, 1) );
		sheet.addMergedRegion( new CellRangeAddress(14, 16, 1, 1) );
		sheet.addMergedRegion( new CellRangeAddress(18, 19, 1, 1) );
		sheet.addMergedRegion( new CellRangeAddress(24, 26, 1, 1) );

		sheet.addMergedRegion( new CellRangeAddress(25, 26, 2, 2) );
	}

	// idx: 0 - expertises, 1 - researches, 2/3 - the same for other subjects
	private void incriment(Expertz exp, int idx ){
		if( "19".equals(exp.getGenusCode()) ){
			line1[idx] += 1;
			if( "04".equals(exp.getCode1()) ){
				line2[idx] += 1;
				if( isOMP(exp) )
					if( "06".equals(exp.getCrime().getCrimeCode()) ||
						"07".equals(exp.getCrime().getCrimeCode()) ||
						"08".equals(exp.getCrime().getCrimeCode()) ){
						line21[idx] += 1;
					}
			}else if( "03".equals(exp.getCode1()) ){
				line3[idx] += 1;
			}else if( "06".equals(exp.getCode1()) ||
				      "09".equals(exp.getCode1()) ){
				line4[idx] +=1;
				if( "06".equals(exp.getCode1()) ){
					line41[idx] += 1;
				}else{
					if( "09".equals(exp.getCode1()) )
						line42[idx] += 1;
				}
				// indexOf is a substring search, so any occurrence of "98" in the properties
				// string counts.
				if( exp.getProperties().indexOf("98") >= 0 )
					line43[idx] += 1;
			}else if( "08".equals(exp.getCode1()) ){
				line5[idx] += 1;
			}else if( "07".equals(exp.getCode1()) ){
				line6[idx] += 1;
			}else if( "10".equals(exp.getCode1()) ){
				line7[idx] += 1;
			}else if( "02".equals(exp.getCode1()) ){
				line8[idx] += 1;
				if( isOMP(exp) ){
					line81[idx] += 1;
					if( exp.getProperties().indexOf("98") >= 0 )
						line83[idx] += 1;
				}
			}else if( "11".equals(exp.getCode1()) ){
				line9[idx] += 1;
			}
		}else{
			if( "20".equals(exp.getGenusCode()) ){
				line1[idx] += 1;
				if( "20-01".equals(exp.getCode1()) ){
					line12[idx] += 1;
				}else if( "20-02".equals(exp.getCode1()) ){
					line13[idx] += 1;
				}else
					line11[idx] += 1;
			}
		}
	}

	/**
	 * Each array has four slots matching report columns 4 to 7, and the slot is chosen by the idx
	 * given to incriment.
	 */
	private int[] line1, line2, line21, line3, line4, line41, line42,
		line43, line5, line6, line7, line8, line81, line83, line9,
		line11, line12, line13;
	/**
	 * Two-label form: column 1 is merged across columns 1 to 3 and left-aligned.
	 */
	private void addRow(Sheet sheet, int nRow, String col1, String col2, int line[]) {
		Row row = createMainRow( sheet, styleBeg, styleMain, nRow );

		row.getCell(0).setCellValue( col1 );
		sheet.addMergedRegion( new CellRangeAddress( nRow, nRow, 1, 3) );
		row.getCell(1).setCellStyle( styleLeft );
		row.getCell(1).setCellValue( col2 );
		if( line != null )
			place( row, line );
	}
	/**
	 * Three-label form: col2 stays in column 1, and col3 is merged across columns 2 and 3.
	 */
	private void addRow(Sheet sheet, int nRow, String col1, String col2, String col3, int line[]) {
		Row row = createMainRow( sheet, styleBeg, styleMain, nRow );

		row.getCell(0).setCellValue( col1 );
		row.getCell(1).setCellValue( col2 );
		sheet.addMergedRegion( new CellRangeAddress( nRow, nRow, 2, 3) );
		row.getCell(2).setCellStyle( styleLeft );
		row.getCell(2).setCellValue( col3 );
		if( line != null )
			place( row, line );
	}
	/**
	 * Four-label form: each label sits in its own column with no merge, and only column 3 is
	 * left-aligned.
	 */
	private void addRow(Sheet sheet, int nRow, String col1, String col2, String col3, String col4, int line[]) {
		Row row = createMainRow( sheet, styleBeg, styleMain, nRow );

		row.getCell(0).setCellValue( col1 );
		row.getCell(1).setCellValue( col2 );
		row.getCell(2).setCellValue( col3 );
		row.getCell(3).setCellStyle( styleLeft );
		row.getCell(3).setCellValue( col4 );
		if( line != null )
			place( row, line );
	}
	/**
	 * Counts are written as text strings; a zero count shows "-".
	 */
	private void place(Row row, int[] line) {
		for( int i=0; i < 4; i++ )
			if( line[i] > 0 )
				row.getCell(i+4).setCellValue(""+line[i]);
			else
				row.getCell(i+4).setCellValue("-");
	}

	/**
	 * Widths are in POI's units of 1/256 of a character and are reapplied on each call with the
	 * same values. Each row starts at 16 points high, which callers may override afterwards.
	 */
	private Row createMainRow(Sheet sheet, CellStyle cs0, CellStyle cs, int idx ) {
		int[] w = {1600,1600,1600,10000,2800,2800,2800,2800};
		Row row = sheet.createRow( idx );
		row.setHeightInPoints(16);
		for( int j=0; j < w.length; j++ ){
			Cell cell = row.createCell(j);
			if( j == 0 )
				cell.setCellStyle(cs0);
			else
				cell.setCellStyle(cs);
			sheet.setColumnWidth(j, w[j]);
		}
		return row;
	}

	/**
	 * True unless the crime's id is "empty fabula"; it calls getCrime() directly, so it needs a
	 * record that has a crime.
	 */
	private boolean isOMP( Expertz exp ){
		return !"empty fabula".equals( exp.getCrime().getId() );
	}
}
