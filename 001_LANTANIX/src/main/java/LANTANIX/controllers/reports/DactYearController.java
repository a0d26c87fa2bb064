/*
 * Builds a cumulative fingerprinting report as an Excel file from a bundled template and sends it
 * to the user as a download. On the ok click it checks the user's department code and copies the
 * form values into fields. It then loads the template, blanks its data area, writes headers and
 * per-region counts from CrimeAccountDAO, and streams the workbook back. Region names from the DAO
 * are folded into template row labels through the repl map that afterCompose builds, so
 * afterCompose must run before any click. Names that match no template row are shown to the user
 * afterwards.
 */
package LANTANIX.controllers.reports;

import LANTANIX.controllers.components.InfoController;
import LANTANIX.core.DactView;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zhtml.Filedownload;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Экспорт накопительного отчета по дактилоскопии
 *
 */

@Scope("idspace")
@Controller
@AppliedTo("dactYearWin")
public class DactYearController {
	
	/**
	 * Injected window that the binder is attached to; it is also the parent of the dialog listing
	 * unmatched regions.
	 */
	@Resource
	private Window dactYearWin;
	
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	@Resource
	private SessionUser sessionUser;
	
	final private static String pageName = "Накопительный отчет по дактилоскопии.";
	final private static String fileName = "components/header.zul";
	
	/**
	 * Границы заполняемой области шаблона
	 */
	final private static int START_LINE = 9;
	/**
	 * The bounds are half-open: zero-based rows 9 to 52 and columns 20 to 33 are cleared and
	 * filled.
	 */
	final private static int STOP_LINE = 53;
	final private static int START_COLUMN = 20;
	final private static int STOP_COLUMN = 34;
	
	public String getPageName() {
		return pageName;
	}

	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Created in afterCompose, so onClick$ok depends on afterCompose having run first.
	 */
	private AnnotateDataBinder binder;
	
	private String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	/**
	 * Month is 1-based and stored without a leading zero, for example "3"; fill pads it to two
	 * digits before querying.
	 */
	private String mounth = String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1);
	private Boolean unAcc = true;

	private Date start = null;
	private Date stop = null;
	
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getMounth() {
		return mounth;
	}
	public void setMounth(String mounth) {
		this.mounth = mounth;
	}
	public Boolean getUnAcc() {
		return unAcc;
	}
	public void setUnAcc(Boolean unAcc) {
		this.unAcc = unAcc;
	}
	public Date getStart() {
		return start;
	}
	public void setStart(Date start) {
		this.start = start;
	}
	public Date getStop() {
		return stop;
	}
	public void setStop(Date stop) {
		this.stop = stop;
	}
	/**
	 * Maps a trimmed, upper-cased region name to the template row label it is counted under; both
	 * the DactView counts and the IK counts are merged through it.
	 */
	private Map<String, String> repl = new HashMap<String, String>();
	
	@AfterCompose
	public void afterCompose(){
		repl.clear();
		repl.put("МЕТРО", "МЕТРОПОЛИТЕН");
		repl.put("5 УПРАВЛЕНИЕ 8 ГУ МВД", "ИЦ ПРИ ГУВД");
		repl.put("8 ОТДЕЛ УУР ГУВД", "ИЦ ПРИ ГУВД");
		repl.put("ГСУ ПРИ ГУВД", "ИЦ ПРИ ГУВД");
		repl.put("ГСУ СК РФ", "ИЦ ПРИ ГУВД");
		repl.put("ГУ МВД ПО СЗФО", "ИЦ ПРИ ГУВД");
		repl.put("ИЦ ГУВД", "ИЦ ПРИ ГУВД");
		repl.put("МИВС ГУВД", "ИЦ ПРИ ГУВД");
		repl.put("СУ ГУВД", "ИЦ ПРИ ГУВД");
		repl.put("ОБЭП ГУВД", "ИЦ ПРИ ГУВД");
		repl.put("ОД ГУВД", "ИЦ ПРИ ГУВД");
		repl.put("ПРИЕМНИК-РАСПРЕДЕЛИТЕЛЬ", "ИЦ ПРИ ГУВД");
		repl.put("УБОП ПРИ ГУВД", "ИЦ ПРИ ГУВД");
		repl.put("УБЭП ГУВД", "ИЦ ПРИ ГУВД");
		repl.put("УССМ ПРИ ГУВД", "ИЦ ПРИ ГУВД");
		repl.put("УУР ГУВД", "ИЦ ПРИ ГУВД");
		repl.put("ЦВСНП ГУВД", "ИЦ ПРИ ГУВД");
		repl.put("ЭКУ ГУВД", "ИЦ ПРИ ГУВД");
		
		repl.put("АРХАНГЕЛЬСК", "ДРУГИЕ РЕГИОНЫ СЗФО");
		repl.put("ВОЛОГДА", "ДРУГИЕ РЕГИОНЫ СЗФО");
		repl.put("ВОРОНЕЖ", "ДРУГИЕ РЕГИОНЫ СЗФО");
		repl.put("МОСКВА", "ДРУГИЕ РЕГИОНЫ СЗФО");
		repl.put("МУРМАНСК", "ДРУГИЕ РЕГИОНЫ СЗФО");
		repl.put("НЕНЕЦКИЙ АО", "ДРУГИЕ РЕГИОНЫ СЗФО");
		repl.put("НОВГОРОД", "ДРУГИЕ РЕГИОНЫ СЗФО");
		repl.put("ПСКОВ", "ДРУГИЕ РЕГИОНЫ СЗФО");
		repl.put("РЕСПУБЛИКА КАРЕЛИЯ", "ДРУГИЕ РЕГИОНЫ СЗФО");
		repl.put("РЕСПУБЛИКА КОМИ", "ДРУГИЕ РЕГИОНЫ СЗФО");
		repl.put("СЗ УВДТ", "ДРУГИЕ РЕГИОНЫ СЗФО");
		repl.put("КАЛИНИНГРАД", "ДРУГИЕ РЕГИОНЫ СЗФО");
		
		repl.put("ПРОЧИЕ", "ПОДРАЗДЕЛЕНИЯ ДРУГИХ МИНИСТЕРСТВ И ВЕДОМСТВ");
		repl.put("/ПРОЧИЕ/", "ПОДРАЗДЕЛЕНИЯ ДРУГИХ МИНИСТЕРСТВ И ВЕДОМСТВ");
		repl.put("ГОСНАРКОКОНТРОЛЬ", "ПОДРАЗДЕЛЕНИЯ ДРУГИХ МИНИСТЕРСТВ И ВЕДОМСТВ");
		repl.put("ГУФСИН", "ПОДРАЗДЕЛЕНИЯ ДРУГИХ МИНИСТЕРСТВ И ВЕДОМСТВ");
		repl.put("ПРОКУРАТУРА", "ПОДРАЗДЕЛЕНИЯ ДРУГИХ МИНИСТЕРСТВ И ВЕДОМСТВ");
		
		// loadAll pushes the default year, month and flags into the bound form components.
		binder = new AnnotateDataBinder(dactYearWin);
		binder.loadAll();
	}
	
	public void onClick$ok(){
		// Only department code "07" may export; any other code gets a WrongValueException shown on
		// the window.
		if(!"07".equals(sessionUser.getUser().getDepartmentCode())){
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		}
		// Copies year, mounth, unAcc, start and stop from the form into the fields before fill
		// reads them.
		binder.saveAll();
		// The template is read from the classpath on every click and changed only in memory, so
		// each export starts from the same file.
		InputStream example = DactYearController.class.getResourceAsStream("/config/reports/Form11.xls");
		try {
			Workbook wb = new HSSFWorkbook(example);
			Sheet sh = wb.getSheetAt(0);
			// Clearing first means a row with no matching data ends up blank instead of keeping
			// the template's values.
			clear(sh);
			List<String> unc = fill(sh);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayInputStream bais = null;
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());		
			Filedownload.save(bais, ".xls", "DactilReport.xls");
			// Two header lines are inserted at the front before the unmatched names are shown.
			if(!unc.isEmpty()){
				unc.add(0, "Не учтены следующие районы:");
				unc.add(1, "");
				InfoController.view(dactYearWin, unc);
			}
		} catch (IOException e) {
			// On an IOException the stack trace is printed and the user gets neither a file nor a
			// message.
			e.printStackTrace();
		}
	}

	/**
	 * The template must contain every row and cell in the range, because getRow and getCell return
	 * null for absent ones.
	 */
	private void clear(Sheet sh) {
		for(int iRow = START_LINE; iRow< (STOP_LINE); iRow ++){
			Row row = sh.getRow(iRow);
			for(int iCol = START_COLUMN; iCol< (STOP_COLUMN); iCol ++){
				row.getCell(iCol).setCellValue("");
			}
		}
	}
	
	/**
	 * Writes the header cells, merges DAO rows by region key, and writes each group into the
	 * template row with the same label. It returns the keys that found no row.
	 */
	private List<String> fill(Sheet sh){
		Row row = sh.getRow(3);
		// Keeps only the last two digits of a four-digit year.
		row.getCell(7).setCellValue(year.substring(2));
		row.getCell(10).setCellValue(mounth);
		
		// Protection is lifted so the header formulas can be written, then set again at the end of
		// this block.
		sh.protectSheet(null);
		// m minus one indexes DictionariesDAO.defPeriods, so month 1 reads element 0.
		int m = Integer.parseInt(mounth, 10);
		sh.getRow(1).getCell(0).setCellFormula(
				new StringBuilder("\"о работе АДИС «Папилон» за ")
				.append(DictionariesDAO.defPeriods[m-1])
				.append(" ").append(year)
				.append(" года\"").toString());
		sh.getRow(6).getCell(24).setCellFormula(
				new StringBuilder("\"Поставл.         на учет                     в ")
				.append(year).append(" г.\"").toString());
		sh.getRow(6).getCell(25).setCellFormula(
				new StringBuilder("\"в т.ч. по прест. ").append(year).append(" г.\"").toString());
		sh.getRow(7).getCell(31).setCellFormula(
				new StringBuilder("\"по прест.           ").append(year).append(" г.\"").toString());
		sh.protectSheet("12345");
		
		// Padding happens after the header cells already received the unpadded month. A value that
		// is already padded, such as "03", is left as it is.
		if(mounth.length()<2){
			mounth = new StringBuilder("0").append(mounth).toString();
		}
		Map<String, DactView> mapdw = new HashMap<String, DactView>();  
		List<DactView> all = crimeAccountDAO.getAllDactView(year, mounth, start, stop);
		for(DactView dw : all){
			// The first DactView for a key is initialised and stored, and later ones are added
			// into it. For example, "МЕТРО" and "МЕТРОПОЛИТЕН" both accumulate under
			// "МЕТРОПОЛИТЕН".
			String key =  dw.getRegion().trim().toUpperCase();
			if (repl.get(key) != null) {
				key = repl.get(key);
			}
			DactView old = mapdw.get(key);
			if(old == null){
				dw.init(year, mounth);
				mapdw.put(key, dw);
			} else {
				old.add(dw, year, mounth);
			}
		}
		crimeAccountDAO.replaceRevelations(mapdw, year, mounth, start, stop);
		double totalTraces = 0;
		for(int iRow = START_LINE; iRow< (STOP_LINE); iRow ++){
			row = sh.getRow(iRow);
			// Rows before STOP_LINE-3 (9 to 49) take their label from column 4, and rows 50 to 52
			// take it from column 1.
			String key =  row.getCell((iRow < STOP_LINE-3)?4:1).getStringCellValue().trim().toUpperCase();
			DactView dw = mapdw.get(key);
			// From row 28 on, a missing label is retried with "(ОБЛ.)" appended, so the label X
			// can match the key "X(ОБЛ.)".
			if((dw == null) && (iRow > START_LINE + 18)){
				key += "(ОБЛ.)";
				dw = mapdw.get(key);
			}
			if(dw != null){
				row.getCell(START_COLUMN).setCellValue(dw.getSum07()); 		//number
				// The second column holds the total minus the part counted as 07.
				row.getCell(START_COLUMN+1).setCellValue(dw.getSumDact()-dw.getSum07());	//countSem
				row.getCell(START_COLUMN+4).setCellValue(dw.getSumIK());	//countYK
				row.getCell(START_COLUMN+5).setCellValue(dw.getSumIK_CY());	//countYKYear
				row.getCell(START_COLUMN+6).setCellValue(dw.getSumIK_CM());	//countYKMounth
				row.getCell(START_COLUMN+7).setCellValue(dw.getSumIKmonth());	//countYKmonth
				row.getCell(START_COLUMN+8).setCellValue(dw.getSumCDS());	//countCDS
				row.getCell(START_COLUMN+9).setCellValue(dw.getSumTrac());	//numTraces
				row.getCell(START_COLUMN+10).setCellValue(dw.getSumRev());	//numRevel
				row.getCell(START_COLUMN+11).setCellValue(dw.getSumRev_CY());	//numRevelYear
				row.getCell(START_COLUMN+12).setCellValue(dw.getSumCorpses());	//numCorps
				row.getCell(START_COLUMN+13).setCellValue(dw.getSumDetects());	//numDetect
				totalTraces += dw.getSumTrac();
				// Removing matched keys leaves only unmatched ones in mapdw. If two rows have the
				// same label, only the first row gets the data.
				mapdw.remove(key);
			}
		}
		// Row STOP_LINE-4 (49) gets the sum of traces over all matched rows, overwriting any value
		// the loop wrote there.
		row = sh.getRow(STOP_LINE-4);
		row.getCell(START_COLUMN+9).setCellValue(totalTraces);	//numTraces
		
		Map<String, Long> allIK = crimeAccountDAO.getAllIK(year, mounth, unAcc);
		// Each raw name found in allIK is added to its group's total and removed, so the counts
		// end up keyed by template labels just like mapdw.
		for(String k : repl.keySet()){
			String key = repl.get(k);
			Long v = allIK.get(k);
			if(v != null){
				Long old = allIK.get(key);
				if(old == null){
					allIK.put(key, v);
				} else {
					allIK.put(key, old+v);
				}
				allIK.remove(k);
			}
		}
		// Uses the same label and "(ОБЛ.)" matching as the loop above, but fills only the IK
		// column, START_COLUMN+3.
		for(int iRow = START_LINE; iRow< (STOP_LINE); iRow ++){
			row = sh.getRow(iRow);
			String key =  row.getCell((iRow < STOP_LINE-3)?4:1).getStringCellValue().trim().toUpperCase();
			Long val = allIK.get(key);
			if((val == null) && (iRow > START_LINE + 18)){
				key += "(ОБЛ.)";
				val = allIK.get(key);
			}
			if(val != null){
				double v = (double)val.longValue();
				row.getCell(START_COLUMN+3).setCellValue(v);	//countIK
				allIK.remove(key);
			}
		}
		// Collects unmatched names from both sources, and the contains check keeps a name from
		// being listed twice.
		List<String> unCount = new ArrayList<String>();
		for(String key : mapdw.keySet()){
			unCount.add(key);
		}
		for (String key : allIK.keySet()) {
			if(!unCount.contains(key)) unCount.add(key);
		}
		
		return unCount;
	}
}
