/*
 * Builds an Excel report of revelations for the filter values the user sets in the revelRepWin
 * window. The filter fields are bound to the window's controls through the data binder. A
 * department comes in through onDepartment, and the area is preset in afterCompose. Each export
 * handler saves the binder into the fields, queries crimesDAO.getRevelations and groups the
 * results by info card. onClick$ok then draws a new sheet from scratch, while onClick$ok2 and
 * onClick$ok3 fill a classpath .xls template. Both paths send the workbook as a browser download,
 * and they raise WrongValueException when the query returns nothing.
 */
package LANTANIX.controllers.reports;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.core.Answer;
import LANTANIX.core.DictUnit;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Revelation;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("revelRepWin")
public class RevelRepController {

	@Resource
	private Window revelRepWin;
	/**
	 * Its selected index goes to the query unchanged, and ZK reports -1 when no item is selected.
	 */
	@Resource
	private Listbox ugdListbox;
	
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private UserModel userModel;

	
	//	описание страницы///////////////////////////////////////////////////////////////////////////////
	private static final String pageName = "Отчет по раскрытию информационных карт.";
	/**
	 * Appends the region name from the "Regions-EKC" dictionary once a department code is known,
	 * so the title changes after each department choice.
	 */
	public String getPageName() {
		String ret = pageName;
		if (departmentCode != null) {
			ret += " " + DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue() + ".";
		}
		return ret; 
	}
	private static final String fileName = "components/header.zul";
	public String getFileName() { return fileName; }
	//	-------------------------------------------------------------------------------------------------------------

	private AnnotateDataBinder binder;
	/**
	 * Created on first call and reused afterwards. The export handlers read the field directly, so
	 * they rely on an earlier getBinder call, such as the one in onDepartment.
	 */
	public AnnotateDataBinder getBinder() {
		if (binder == null) {
			binder = new AnnotateDataBinder(revelRepWin);
		}
		return binder;
	}
	
	
	
	/**
	 * Stays null until the header announces itself through onHeaderDefined, and title updates are
	 * skipped while it is null.
	 */
	private Window header;
	
	/**
	 * Keeps the event data only if it is a Window, so other payloads leave the previous header in
	 * place.
	 */
	public void onHeaderDefined(Event e) {
		if (e.getData() instanceof Window) {
			header = (Window) e.getData();
		}
	}
	
	//	UGD-related part//////////////////////////////////////////////////////////////////////////////////////////////
	private String departmentCode;
	
	// Поиск по периоду
	private Date startDate;
	/**
	 * The report period. Both exports format startDate and stopDate without a null check, so both
	 * must be set before exporting.
	 */
	private Date stopDate;
	
	/**
	 * A separate range on the crime date, passed to the query next to the info card range below.
	 */
	private Date startCrimeDate;
	private Date stopCrimeDate;
	
	/**
	 * Preset in afterCompose from the user's department, and the user can change it in the form.
	 */
	private DictUnit areaDU;
	private Date startDateIK;
	private Date stopDateIK;
	private DictUnit crMainDU;
	private DictUnit crSubDU;
	private DictUnit answerDU;
	private DictUnit sposobDU;
	/**
	 * spblo is passed straight to the query. depart07 set to true makes the query use department
	 * "07" in place of the chosen departmentCode.
	 */
	private Boolean spblo = false;
	private Boolean depart07 = false;

	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
	public Date getStopDate() { return stopDate; }
	public void setStopDate(Date stopDate) { this.stopDate = stopDate; }
	public Date getStartCrimeDate() { return startCrimeDate; }
	public void setStartCrimeDate(Date startCrimeDate) { this.startCrimeDate = startCrimeDate; }
	public Date getStopCrimeDate() { return stopCrimeDate; }
	public void setStopCrimeDate(Date stopCrimeDate) { this.stopCrimeDate = stopCrimeDate; }
	public DictUnit getAreaDU() { return areaDU; }
	public void setAreaDU(DictUnit areaDU) { this.areaDU = areaDU; }
	public Date getStartDateIK() { return startDateIK; }
	public void setStartDateIK(Date startDateIK) { this.startDateIK = startDateIK; }
	public Date getStopDateIK() { return stopDateIK; }
	public void setStopDateIK(Date stopDateIK) { this.stopDateIK = stopDateIK; }
	public DictUnit getCrMainDU() { return crMainDU; }
	public void setCrMainDU(DictUnit crMainDU) { this.crMainDU = crMainDU; }
	public DictUnit getCrSubDU() { return crSubDU; }
	public void setCrSubDU(DictUnit crSubDU) { this.crSubDU = crSubDU; }
	public DictUnit getAnswerDU() { return answerDU; }
	public void setAnswerDU(DictUnit answerDU) { this.answerDU = answerDU; }
	public DictUnit getSposobDU() { return sposobDU; }
	public void setSposobDU(DictUnit sposobDU) { this.sposobDU = sposobDU; }
	public Boolean getSpblo() {return spblo;}
    public void setSpblo(Boolean spblo) {this.spblo = spblo;}
	public Boolean getDepart07() {return depart07;}
    public void setDepart07(Boolean depart07) {this.depart07 = depart07;}

	// Методы для формирования значений листбоксов //////////////////////////////////
	public List<DictUnit> getAreas() {
		// Each call builds a new list whose first entry is a placeholder with no unit code, giving
		// the listbox an explicit "not set" choice ahead of the "Area" dictionary entries.
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("-- не определено --");
		ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("Area"));
		return ret;
	}
	public List<DictUnit> getMainCrimes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("-- не определено --");
		ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("Incident"));
		return ret;
	}
	/**
	 * Sub-crimes depend on the chosen main crime. Until crMainDU is set, the list holds only the
	 * placeholder.
	 */
	public List<DictUnit> getSubCrimes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("-- не определено --");
		ret.add(tmp);
		if (getCrMainDU() != null) {
			ret.addAll(DictionariesDAO.getValues("PrecisedIncident", getCrMainDU().getUnitCode()));
		}
		return ret;
	}
	/**
	 * Adds a "no answer" entry with unit code "--", which the query can tell apart from the
	 * placeholder because the placeholder has no code set.
	 */
	public List<DictUnit> getAnswers() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("-- не определено --");
		ret.add(tmp);
		tmp = new DictUnit();
		tmp.setValue("БЕЗ ОТВЕТА");
		tmp.setUnitCode("--");
		ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("DactilAnswers"));
		return ret;
	}
	public List<DictUnit> getSposobs() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("-- не определено --");
		ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("RevelationGenus"));
		return ret;
	}
	//------------------------------////////////////////////////////////////////////////////////////////
	
	public void onDepartmentChange(Event e) {
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(revelRepWin, departmentCode, userModel.getCurrentUser());
	}
	/**
	 * A null payload keeps the previous department code, but the title is still refreshed and
	 * every binding reloaded.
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
	
	public String getDepartmentCode() { return departmentCode; }
	public void setDepartmentCode(String departmentCode) { this.departmentCode = departmentCode; }
	
	//	-------------------------------------------------------------------------------------------------------------

	@AfterCompose
	public void afterCompose() {
		// Falls back to the last department remembered in the user model when the user has no
		// department of their own, and the area default is derived from that code.
		String dCode = userModel.getCurrentUser().getDepartmentCode();
		if (dCode == null && userModel.getLastDepartment() != null) {
			dCode = userModel.getLastDepartment().getUnitCode();
		}
		areaDU = DictionariesDAO.getArea(dCode);
		
		DepartOnlyController.view(revelRepWin, userModel);
		
		if (header != null) {
			Events.sendEvent("onTitleChange", header, getPageName());
		}
	}
	
	/**
	 * Saves the form into the fields, queries, groups the rows by info card, and writes a
	 * fifteen-column sheet with a title row, two header rows and one block of rows per info card.
	 */
	public void onClick$ok() {
		binder.saveAll();
		//------------------------------

		String actualDep = depart07 ? "07" : departmentCode;

		// Applies the same filter set as report(), so both kinds of export cover the same records.
		List<Revelation> revs = crimesDAO.getRevelations("'01'", actualDep, startDate, stopDate, 
				ugdListbox.getSelectedIndex(), areaDU, startDateIK, stopDateIK, crMainDU, crSubDU, answerDU, sposobDU, startCrimeDate, stopCrimeDate, spblo);
		//		Если данные обнаружены ////////////////////////////
		if (revs != null && !revs.isEmpty()) {
			//	Объединяем раскрытия по ИК / создаем мапу
			Map<InfoCard, List<Revelation>> mapr = new HashMap<InfoCard, List<Revelation>>();;
			// Groups through InfoCard equals and hashCode in a HashMap, so blocks come out in hash
			// order rather than in query order.
			for (Revelation rev : revs) {
				InfoCard ik = rev.getInfoCard1();
				if (mapr.get(ik) != null) {
					mapr.get(ik).add(rev);
				} else {
					List<Revelation> t = new ArrayList<Revelation>();
					t.add(rev);
					mapr.put(ik, t);
				}
			}

			// HSSFWorkbook writes the binary .xls format, which matches the file name used for the
			// download.
			Workbook wb = new HSSFWorkbook();
			Sheet sheet = wb.createSheet("Раскрытия");
			sheet.setDisplayGridlines(false);
			sheet.setPrintGridlines(false);
			sheet.getPrintSetup().setLandscape(true);
			sheet.getPrintSetup().setHeaderMargin(0.5);
			sheet.getPrintSetup().setFooterMargin(0.5);
			
			CellStyle st0 = getPrimitive(wb);
			Font font = wb.createFont();
			font.setFontName("Times New Roman");
			font.setFontHeightInPoints((short)16);
			st0.setFont(font);
			Cell cell;
			
			// Widths are in POI's 1/256-character units, one per column 0–14, and the title merge
			// spans the same fifteen columns.
			int[] w = new int[]{800, 2600, 1800, 3000, 2000, 2000, 3800, 1400, 2000, 1400, 2000, 4000, 2000, 2600, 1200};
			// The title goes in row index 1, so row 0 stays empty.
			Row row1 = sheet.createRow(1);
			row1.setHeightInPoints(25);
			for (int j = 0; j < w.length; j++) {
				cell = row1.createCell(j);
				cell.setCellStyle(st0);
				sheet.setColumnWidth(j, w[j]);
			}
			sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, 14));
			row1.getCell(0).setCellValue("Отчет по раскрытию сторожевых карт за период с " + DictionariesDAO.DATE_FORMAT.format(startDate) + " по " + DictionariesDAO.DATE_FORMAT.format(stopDate));

			// The header takes rows 3 and 4, which is why nLine later moves to 5 for the first
			// data row.
			int nLine = 3;
			st0 = getStandart(wb);
			st0.setFillPattern(CellStyle.SOLID_FOREGROUND);
			st0.setFillForegroundColor((short) 26);
			font = wb.createFont();
			font.setFontName("Times New Roman");
			font.setFontHeightInPoints((short)9);
			font.setBoldweight(Font.BOLDWEIGHT_BOLD);
			st0.setFont(font);
			row1 = sheet.createRow(nLine);
			row1.setHeightInPoints(20);
			Row row2 = sheet.createRow(nLine+1);
			row2.setHeightInPoints(40);
			
			for (int j = 0; j < w.length; j++) {
				//создаем ячейки в строках и строки
				cell = row1.createCell(j);
				cell.setCellStyle(st0);
				cell = row2.createCell(j);
				cell.setCellStyle(st0);
			}
			// Column 0 spans both header rows. The upper row groups columns 1–6, 7–8, 9–12 and
			// 13–14, and the lower row names each column.
			sheet.addMergedRegion(new CellRangeAddress(nLine, nLine+1, 0, 0));
			row1.getCell(0).setCellValue("№ П/П");
			sheet.addMergedRegion(new CellRangeAddress(nLine, nLine, 1, 6));
			row1.getCell(1).setCellValue("Информационная карта");
			sheet.addMergedRegion(new CellRangeAddress(nLine, nLine, 7, 8));
			row1.getCell(7).setCellValue("Исходящий");
			sheet.addMergedRegion(new CellRangeAddress(nLine, nLine, 9, 12));
			row1.getCell(9).setCellValue("Входящие");
			sheet.addMergedRegion(new CellRangeAddress(nLine, nLine, 13, 14));
			row1.getCell(13).setCellValue("Дактилокарта");
			
			row2.getCell(1).setCellValue("Рег.номер");
			row2.getCell(2).setCellValue("№ УГД");
			row2.getCell(3).setCellValue("Вид преступления");
			row2.getCell(4).setCellValue("Дата соверше-ния");
			row2.getCell(5).setCellValue("Дата изготовления");
			row2.getCell(6).setCellValue("Адрес");
			row2.getCell(7).setCellValue("Номер");
			row2.getCell(8).setCellValue("Дата");
			row2.getCell(9).setCellValue("Номер");
			row2.getCell(10).setCellValue("Дата");
			row2.getCell(11).setCellValue("Формализо-ванный ответ");
			row2.getCell(12).setCellValue("Откуда");
			row2.getCell(13).setCellValue("Фамилия Имя Отчество");
			row2.getCell(14).setCellValue("Год рожд.");
			nLine += 2;

			// The bold shaded header style is kept as st1 for the numbering column, and st0
			// becomes the small Arial body style.
			CellStyle st1 = st0;
			st0 = getStandart(wb);
			font = wb.createFont();
			font.setFontName("Arial");
			font.setFontHeightInPoints((short)6);
			st0.setFont(font);

			int lmax;
			int npp = 1;
			//		Перебираем мапу с начала
			//		---------------------------------------------------------------------
			List<Revelation> t;
			Revelation r;
			// For example, a card with three revelations starting at nLine 5 gets rows 5 to 7.
			// Columns 0–5 are merged across them, and the card data is written once into row 5.
			// nLine then becomes 8.
			for (InfoCard ik: mapr.keySet()) {
				t = mapr.get(ik);
				lmax = t.size();
				//		Создаем строки и ячейки под записи в данной выборке раскрытий одного ИК
				//		---------------------------------------------------------------------
				for (int j = 0; j < lmax; j++) {
					row1 = sheet.createRow(nLine+j);
					row1.setHeightInPoints(30);
					for (int i = 0; i < w.length; i++) {
						cell = row1.createCell(i);
						if (i == 0) {
							cell.setCellStyle(st1);
						} else {
							cell.setCellStyle(st0);
						}
						
					}
				}
				// Points back at the block's first row, since the row-creating loop left row1 on
				// the last one.
				row1 = sheet.getRow(nLine);
				if (lmax > 1) {
					sheet.addMergedRegion(new CellRangeAddress(nLine, nLine+lmax-1, 0, 0));
					sheet.addMergedRegion(new CellRangeAddress(nLine, nLine+lmax-1, 1, 1));
					sheet.addMergedRegion(new CellRangeAddress(nLine, nLine+lmax-1, 2, 2));
					sheet.addMergedRegion(new CellRangeAddress(nLine, nLine+lmax-1, 3, 3));
					sheet.addMergedRegion(new CellRangeAddress(nLine, nLine+lmax-1, 4, 4));
					sheet.addMergedRegion(new CellRangeAddress(nLine, nLine+lmax-1, 5, 5));
				}
				// npp counts info cards rather than revelations, so one number covers the whole
				// merged block.
				row1.getCell(0).setCellValue("" + npp);
				row1.getCell(1).setCellValue(ik.getEkcRegNum());
				
				row1.getCell(2).setCellValue(ik.getExpertz().getCrime().getUgdKusp());
				row1.getCell(3).setCellValue(ik.getExpertz().getCrime().getCrimeName());
				if (ik.getExpertz().getCrime().getCrimeDate() != null) {
					row1.getCell(4).setCellValue(DictionariesDAO.DATE_FORMAT.format(ik.getExpertz().getCrime().getCrimeDate()));
				}
				if (ik.getExpertz().getEndDate() != null) {
					row1.getCell(5).setCellValue(DictionariesDAO.DATE_FORMAT.format(ik.getExpertz().getEndDate()));
				}
				row1.getCell(6).setCellValue(ik.getExpertz().getCrime().getAddress().getAddressText());
				
				for (int j = 0; j < t.size(); j++) {
					row1 = sheet.getRow(nLine + j);
					
					r = t.get(j);
					// Outgoing data and answers are filled only when the revelation has both a
					// post date and a non-empty post number. The answers are looked up by that
					// number and date pair.
					if (r.getPostDate() != null && r.getPostNumber() != null && r.getPostNumber().length() > 0) {
						row1.getCell(7).setCellValue(r.getPostNumber());
						row1.getCell(8).setCellValue(DictionariesDAO.DATE_FORMAT.format(r.getPostDate()));
						List<Answer> lans = crimesDAO.getAnswers(r.getPostNumber(), r.getPostDate());
						if (lans != null && !lans.isEmpty()) {
							String nums = "";
							String dats = "";
							String formals = "";
							String froms = "";
							DictUnit tdu;
							// Several answers are stacked in one cell each, with a newline added
							// to all four strings together so that line k of each column refers to
							// the same answer. Two answers give a number cell such as "A\nB".
							for (Answer a: lans) {
								if (nums.length() > 0) {
									nums += "\n";
									dats += "\n";
									formals += "\n";
									froms += "\n";
								}
								if (a.getAnswerNumber() != null) nums += a.getAnswerNumber();
								if (a.getAnswerDate() != null) dats += DictionariesDAO.DATE_FORMAT.format(a.getAnswerDate());
								// The formal code is shown as its "DactilAnswers" dictionary text.
								// A code with no entry adds nothing to that line.
								tdu = DictionariesDAO.getValue("DactilAnswers", a.getFormalCode());
								if (tdu != null) formals += tdu.getValue();
								if (a.getFrom() != null) froms += a.getFrom();
							}
							row1.getCell(9).setCellValue(nums);
							row1.getCell(10).setCellValue(dats);
							row1.getCell(11).setCellValue(formals);
							row1.getCell(12).setCellValue(froms);
						}
					}
					// Person columns are filled for every revelation, even those without outgoing
					// data.
					row1.getCell(13).setCellValue(r.getDactocard1().getPerson().getFullName(false));
					row1.getCell(14).setCellValue(r.getDactocard1().getPerson().getBirthYear());
				}
				npp++;
				nLine += lmax;
			}
			
			//		Записываем все данные в xls
			//		--------------------------------------------------------------
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayInputStream bais = null;
			try {
				wb.write(baos);
				bais = new ByteArrayInputStream(baos.toByteArray());
				Filedownload.save(bais, ".xls", "Report.xls");
			} catch (IOException e) {
			} finally {
				try {
					baos.close();
					bais.close();
				} catch (IOException ex) {
				}
			}
			// Returning here skips the exception below, which is only reached when the query finds
			// no rows.
			return;
		}
		throw new WrongValueException("Данных не обнаружено.");
	}
	
	/**
	 * Adds thin borders on all four sides to the centered, wrapping base style. Each call creates
	 * a new style in the workbook, so callers share one result across many cells.
	 */
	private CellStyle getStandart(Workbook wb) {
		CellStyle cs = getPrimitive(wb);
		cs.setBorderBottom(CellStyle.BORDER_THIN);
		cs.setBorderTop(CellStyle.BORDER_THIN);
		cs.setBorderLeft(CellStyle.BORDER_THIN);
		cs.setBorderRight(CellStyle.BORDER_THIN);
		return cs;
	}
	
	/**
	 * Centered both ways with wrapping on, which the multi-line answer cells need in order to show
	 * each line.
	 */
	private CellStyle getPrimitive(Workbook wb) {
		CellStyle cs = wb.createCellStyle();
    	cs.setAlignment(CellStyle.ALIGN_CENTER);
    	cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
    	cs.setWrapText(true);
		return cs;
	}
	
	/**
	 * Same data as onClick$ok2, filled into the Table2 template.
	 */
	public void onClick$ok2() {
		report("/config/reports/Table2.xls");
	}

	/**
	 * Same data as onClick$ok, filled into the Table3 template.
	 */
	public void onClick$ok3() {
		report("/config/reports/Table3.xls");
	}

	/**
	 * Fills the first sheet of a classpath template. The title goes in row 0, and the area, month
	 * and reply deadline go in row 5. Row 8 is the template data row, and each revelation becomes
	 * a copy of it inserted from row 9 on.
	 */
	private void report(String fname) {
		binder.saveAll();
		//------------------------------

		String actualDep = depart07 ? "07" : departmentCode;

		List<Revelation> revs = crimesDAO.getRevelations("'01'", actualDep, startDate, stopDate, 
				ugdListbox.getSelectedIndex(), areaDU, startDateIK, stopDateIK, crMainDU, crSubDU, answerDU, sposobDU, startCrimeDate, stopCrimeDate, spblo);
		//		Если данные обнаружены ////////////////////////////
		if (revs != null && !revs.isEmpty()) {
			//	Объединяем раскрытия по ИК / создаем мапу
			Map<InfoCard, List<Revelation>> mapr = new HashMap<InfoCard, List<Revelation>>();;
			for (Revelation rev : revs) {
				InfoCard ik = rev.getInfoCard1();
				if (mapr.get(ik) != null) {
					mapr.get(ik).add(rev);
				} else {
					List<Revelation> t = new ArrayList<Revelation>();
					t.add(rev);
					mapr.put(ik, t);
				}
			}

			// Loads the template from the classpath path given by the caller.
			InputStream example = RevelRepController.class.getResourceAsStream(fname);
			Workbook wb = null;
			Sheet sh = null;
			Row etalon, row;
			Cell oldCell, newCell;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayInputStream bais = null;
			try {
				wb = new HSSFWorkbook(example);
				sh = wb.getSheetAt(0);
			} catch (IOException e) {
				e.printStackTrace();
			}

			//		Заголовок свода
			sh.getRow(0).getCell(2).setCellValue("Сводная таблица сообщений о результатах проверок по АДИС \"Папилон\" c " + DictionariesDAO.DATE_FORMAT.format(startDate) + " по " + DictionariesDAO.DATE_FORMAT.format(stopDate));
			//		район свода
			sh.getRow(5).getCell(2).setCellValue("район:");
			// Cell (5,2) ends up holding the area name, or an empty string when no area is chosen.
			if (areaDU == null) {
				sh.getRow(5).getCell(2).setCellValue("");
			} else {
				sh.getRow(5).getCell(2).setCellValue(areaDU.getValue());
			}
			//		дата подачи свода
			int y = stopDate.getYear();
			// Date.getYear counts from 1900 and getMonth is zero-based, and the month name is
			// taken from monthNames at index m+1.
			int m = stopDate.getMonth();

			sh.getRow(5).getCell(4).setCellValue(DictionariesDAO.monthNames[m+1]);

			// The deadline is the 5th of the month two after stopDate's month. For example,
			// November gives m 10, then 12, which wraps to 0 with y+1, so the deadline is 5
			// January of the next year.
			m += 2;
			if (m > 11) {
				m -= 12;
				y++;
			}
			// The deprecated constructor takes the same 1900-based year and zero-based month, so y
			// and m fit it directly.
			Date d = new Date(y, m, 5);
			sh.getRow(5).getCell(8).setCellValue("ответить до " + DictionariesDAO.DATE_FORMAT.format(d));

			//		заполняем таблицу
			//		---------------------------------------------------------------------
			etalon = sh.getRow(8);
			// Data starts below the template row 8. After all blocks are written, every row from 9
			// down is shifted up by one onto row 8, which removes the template row.
			int nLine = 9;
			int number = 1;
			List<Revelation> t;
			Revelation r;
			for (InfoCard ik: mapr.keySet()) {
				t = mapr.get(ik);
				//	Создаем строки под раскрытия одной инфо-карты/дактилокарты
				for (int j = 0; j < t.size(); j++) {
					// Pushes everything from nLine down by one row to open a blank row. The new
					// row then takes the template's cell styles.
					sh.shiftRows(nLine, sh.getLastRowNum(), 1); //	ставим строку
					//	-----------	делаем однотипную нумерованную строку в новую строку
					row = sh.createRow(nLine); //	новая строка
					// The template row needs a cell at every index below its getLastCellNum, and
					// at least nine of them, since columns 0–8 are written.
					for (int i = 0; i < etalon.getLastCellNum(); i++) {
						oldCell = etalon.getCell(i);
						newCell = row.createCell(i);
						newCell.setCellStyle(oldCell.getCellStyle());
					}
					//	------------
				}
				//	Длина в строках
				if (t.size() > 1) {
					// Columns 0–4 hold card data, so they are merged over the card's rows, while
					// columns 5–8 stay per revelation.
					sh.addMergedRegion(new CellRangeAddress(nLine, nLine + t.size()-1, 0, 0));
					sh.addMergedRegion(new CellRangeAddress(nLine, nLine + t.size()-1, 1, 1));
					sh.addMergedRegion(new CellRangeAddress(nLine, nLine + t.size()-1, 2, 2));
					sh.addMergedRegion(new CellRangeAddress(nLine, nLine + t.size()-1, 3, 3));
					sh.addMergedRegion(new CellRangeAddress(nLine, nLine + t.size()-1, 4, 4));
				}
				row = sh.getRow(nLine); //	первая строка
				//	Данные из сторожевой карты
				row.getCell(0).setCellValue("" + number);
				number++;
				row.getCell(1).setCellValue(ik.getExpertz().getCrime().getUgdKusp());
				row.getCell(2).setCellValue(ik.getExpertz().getCrime().getCrimeName());
				if (ik.getExpertz().getCrime().getCrimeDate() != null) {
					row.getCell(3).setCellValue(DictionariesDAO.DATE_FORMAT.format(ik.getExpertz().getCrime().getCrimeDate()));
				}
				row.getCell(4).setCellValue(ik.getExpertz().getCrime().getAddress().getAddressText());
				//	сохраняем раскрытия
				for (int j = 0; j < t.size(); j++) {
					row = sh.getRow(nLine + j);
					r = t.get(j);
					// The post number is written for every revelation, but the date only when it
					// is present.
					row.getCell(5).setCellValue(r.getPostNumber());
					if (r.getPostDate() != null) {
						row.getCell(6).setCellValue(DictionariesDAO.DATE_FORMAT.format(r.getPostDate()));
					}
					row.getCell(7).setCellValue(r.getDactocard1().getPerson().getFullName(false));
					row.getCell(8).setCellValue(r.getDactocard1().getPerson().getBirthYear());
				}
				nLine += t.size();
			}
			//	удаляем последнюю строку-шаблон
			sh.shiftRows(9, sh.getLastRowNum(), -1);

			//		Записываем все данные в xls
			//		--------------------------------------------------------------
			try {
				wb.write(baos);
				bais = new ByteArrayInputStream(baos.toByteArray());
				// Streams the filled template to the browser as TableOfRevels.xls.
				Filedownload.save(bais, ".xls", "TableOfRevels.xls");
			} catch (IOException e) {
			} finally {
				try {
					baos.close();
					bais.close();
				} catch (IOException ex) {
				}
			}
			return;
		}
		throw new WrongValueException("Данных не обнаружено.");
	}
}
