/*
 * Spring-managed ZK controller for a window that builds a department's statistics workbook from a
 * spreadsheet template and offers it as a download. onCreate sets a default year and period, and
 * onDepartment stores the chosen department and loads the data binder. The OK click saves the
 * bound values and derives a two-digit month count. It then loads OMP and expertise records,
 * merges their crimes into one list and calls sendReport. Each record is turned into a StatusLine
 * of 0/1 flags, cached per record, and the flags are summed for each group of crime codes and
 * written into fixed cells of sheets 1, 2, 5 and 6.
 */
package LANTANIX.controllers.reports;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.Omp;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExpertzDAO;
import LANTANIX.dao.UserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zhtml.Filedownload;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("newDepartReportWin")
public class NewDepartReportController {

	@Resource
	private Window newDepartReportWin;
	@Resource
	private Textbox yearTextBox;

    @Resource
    private CrimesDAO crimesDAO;
    @Resource
    private ExpertzDAO expertzDAO;
	@Resource
    private UserModel userModel;

	/**
	 * Base title; getPageName appends the department name to it once a department is known.
	 */
	private static final String pageName = "Отчет подразделения.";
	private static final String fileName = "components/header.zul";
    /**
     * Stays null until onDepartment runs, so onClick$ok, which calls binder.saveAll, needs a
     * department to have been chosen first.
     */
    private AnnotateDataBinder binder;
	private Window header;
    /**
     * Department code from the chosen DictUnit; it is used for the title, for the DAO queries and
     * for the name printed in the workbook.
     */
    private String departmentCode;
    private String period;
    /**
     * Month count as exactly two digits, for example "09". It is set in onClick$ok and read by
     * sendReport, both as an index into nameMounths and digit by digit.
     */
    private String nMonths;
	/**
	 * Becomes true only when departmentCode is "07"; see getFlintVisible.
	 */
	private Boolean flint = false;
    
    /**
     * Sheets of the current workbook, assigned at the start of sendReport; the publish methods
     * write through them, so they must not be called before sendReport has loaded the template.
     */
    private Sheet sh1;
    private Sheet sh2;
    private Sheet sh3;
    private Sheet sh4;
    private Sheet sh5;
    private Sheet sh6;
    private Sheet sh7;
    
    /**
     * Per-record caches of computed flag lines, keyed through the records' equals and hashCode;
     * onClick$ok clears them before each report.
     */
    private Map<Omp, StatusLine> evidencesMap = new HashMap<Omp, StatusLine>();
    private Map<Expertz, StatusLine> expertzMap = new HashMap<Expertz, StatusLine>();
    /**
     * Distinct crimes referenced by the loaded expertise and OMP records, rebuilt on every OK
     * click.
     */
    private List<Crime> crimesList;
    private List<Omp> ompList;
    private List<Expertz> expList;

    /**
     * Index 0 is empty, so an index equal to the month count (1 to 12) picks the matching label;
     * "09" parses to 9 and gives "за 9 месяцев".
     */
    private String[] nameMounths = {"", "за 1 месяц", "за 2 месяца", "за 3 месяца", "за 4 месяца", 
    		"за 5 месяцев", "за 6 месяцев", "за 7 месяцев", "за 8 месяцев", "за 9 месяцев", 
    		"за 10 месяцев", "за 11 месяцев", "за 12 месяцев"};

    
    /**
     * Counter line for one report row. A line built for a single record holds only 0 or 1 in each
     * field, so summing many lines with add turns the fields into counts.
     */
    class StatusLine {
    	long sd = 0;
    	long omp = 0;
    	long ompCrime = 0;
    	
    	long withevids = 0;
    	long dactil = 0;
    	long trasolog = 0;
    	long shoes = 0;
    	long damage = 0; 
    	long anotherTrack = 0;
    	long balistic = 0;
    	long bullets = 0;
    	long emvi = 0; 
    	long narcota = 0; 
    	long explosive = 0; 
    	long fire = 0; 
    	long bio = 0;

    	long expertz = 0;
    	long crime_exp = 0;
    	long exp_dactil = 0;
    	long exp_trac = 0;
    	long exp_shoes = 0;
    	long exp_damage = 0;
    	long exp_balistic = 0;
    	long exp_bullets = 0;
    	long exp_knife = 0;
    	long exp_handwrite = 0;
    	long exp_ted = 0;
    	long exp_portret = 0;
    	long orm = 0;
    	long issleds = 0;
    	
    	/**
    	 * Adds every counter of s into this line, field by field; s itself is left unchanged.
    	 */
    	void add(StatusLine s) {
    		this.sd = this.sd + s.sd;
        	this.omp = this.omp + s.omp;
        	this.ompCrime = this.ompCrime + s.ompCrime;

        	this.withevids = this.withevids + s.withevids;
        	this.dactil = this.dactil + s.dactil;
        	this.trasolog = this.trasolog + s.trasolog;
        	this.shoes = this.shoes + s.shoes;
        	this.damage = this.damage + s.damage;
        	this.anotherTrack = this.anotherTrack + s.anotherTrack;
        	this.balistic = this.balistic + s.balistic;
        	this.bullets = this.bullets + s.bullets;
        	this.emvi = this.emvi + s.emvi;
        	this.narcota = this.narcota + s.narcota;
        	this.explosive = this.explosive + s.explosive;
        	this.fire = this.fire + s.fire;
        	this.bio = this.bio + s.bio;

        	this.expertz = this.expertz + s.expertz;
			this.crime_exp = this.crime_exp + s.crime_exp;
			this.exp_dactil = this.exp_dactil + s.exp_dactil;
			this.exp_trac = this.exp_trac + s.exp_trac;
			this.exp_shoes = this.exp_shoes + s.exp_shoes;
			this.exp_damage = this.exp_damage + s.exp_damage;
			this.exp_balistic = this.exp_balistic + s.exp_balistic;
			this.exp_bullets = this.exp_bullets + s.exp_bullets;
			this.exp_knife = this.exp_knife + s.exp_knife;
			this.exp_handwrite = this.exp_handwrite + s.exp_handwrite;
			this.exp_ted = this.exp_ted + s.exp_ted;
			this.exp_portret = this.exp_portret + s.exp_portret;
			this.orm = this.orm + s.orm;
			this.issleds = this.issleds + s.issleds;
    	}
    	
    }
    
    
	/**
	 * Reads the department's display name from the "Regions-EKC" dictionary; until a department is
	 * set, only the base title is returned.
	 */
	public String getPageName() {
        if (departmentCode!=null)
            return new StringBuilder(pageName).append(" ").append(DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue()).append(".").toString();
		else 
			return pageName;
	}

	public String getFileName() {
		return fileName;
	}

	public Boolean getFlint() {
		return flint;
	}

	public void setFlint(Boolean flint) {
		this.flint = flint;
	}

	/**
	 * Keeps the header window sent in the event data, so that later title changes can be sent to
	 * it; data of any other type is ignored.
	 */
	public void onHeaderDefined(Event e) {
		if (e.getData() instanceof Window) {
			header = (Window) e.getData();
		}
	}

	/**
	 * Defaults the year box to the current year. The period comes from DictionariesDAO.defPeriods
	 * indexed by Calendar.MONTH, which is zero-based, so the array needs at least 12 entries.
	 */
	public void onCreate(CreateEvent e) {
        DepartOnlyController.view(newDepartReportWin, userModel);
        yearTextBox.setValue(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        period = DictionariesDAO.defPeriods[Calendar.getInstance().get(Calendar.MONTH)];

		if (header!=null) Events.sendEvent("onTitleChange", header, getPageName());
	}

	/**
	 * Clears the user's last department and group before the department view is redrawn for the
	 * current code and user.
	 */
	public void onDepartmentChange(Event e) {
        userModel.setLastDepartment(null);
        userModel.setLastGroup(null);
        DepartOnlyController.view(newDepartReportWin, departmentCode, userModel.getCurrentUser());
	}

    /**
     * Event data that is null leaves the previous department code in place, but the title, flint
     * and the binder are still refreshed.
     */
    public void onDepartment(Event e) {
    	if (e.getData() != null) {
        	DictUnit du = (DictUnit) e.getData();
            departmentCode = du.getUnitCode();
    	}
        if (header!=null) Events.sendEvent("onTitleChange", header, getPageName());
		flint = this.getFlintVisible();
		// Reloads the binder for the whole window; the returned binder is what onClick$ok later
		// saves from.
		binder = CommonModel.loadAll(binder, newDepartReportWin);
    }
    	    
	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

    public String[] getAllPeriod() {
        return DictionariesDAO.defPeriods;
    }
    
   
	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}    
    
    /**
     * True only for the exact code "07"; a null code gives false.
     */
    public Boolean getFlintVisible() {
		return ("07".equals(departmentCode));
	}

	public void onClick$ok(Event event) {
		// Pushes the bound component values into this controller's fields, such as period and
		// departmentCode, before they are read.
		binder.saveAll();

		// With no period chosen, the first predefined period is used.
		if (period==null) period = DictionariesDAO.defPeriods[0];
        
        // The period text must contain a space, and the word before it must be a month count from
        // 1 to 12; with no space, indexOf returns -1 and substring throws.
        int k = period.indexOf(" ");
        nMonths = period.substring(0, k);
        
		// Pads to two digits so that sendReport can split the count into its two digit cells: "3"
		// becomes "03".
		if (nMonths.length() < 2) nMonths = "0" + nMonths;
        
        evidencesMap.clear();
        expertzMap.clear();

        // Both queries use the year box text and the padded month count, so they see the same
        // filter.
        ompList = crimesDAO.getOMP(departmentCode, yearTextBox.getValue(), nMonths);
        expList = expertzDAO.getExpertz(departmentCode, yearTextBox.getValue(), nMonths);

        // Crimes are deduplicated with List.contains, that is by Crime.equals; expertise crimes
        // are added first, then crimes that only appear through OMP records.
        crimesList = new ArrayList<Crime>();
        for (Expertz ex : expList) {
        	if (!crimesList.contains(ex.getCrime()))
        		crimesList.add(ex.getCrime());
        }
        for (Omp omp : ompList) {
        	if (!crimesList.contains(omp.getCrime()))
        		crimesList.add(omp.getCrime());
        }
        
        sendReport();
	}
	
	
    /**
     * Loads the template, writes the header texts and the year, month and department digits on all
     * seven sheets, and then fills the table rows. Finally it serialises the workbook and hands it
     * to ZK as "DepartmentReport.xls". IOException and NullPointerException are printed and
     * swallowed, while parse errors from the number conversions propagate to the caller.
     */
    private void sendReport()
    {
      // The template is read from the classpath; if the resource is missing, example is null.
      InputStream example = DepReportController.class.getResourceAsStream("/config/reports/04_ NTP.xls");
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ByteArrayInputStream bais = null;
      
      try {
          // The template must have at least seven sheets, and every row and cell addressed below
          // must already exist in it, because getRow and getCell return null for absent ones.
          Workbook dest = new HSSFWorkbook(example);
          sh1 = dest.getSheetAt(0);
          sh2 = dest.getSheetAt(1);
          sh3 = dest.getSheetAt(2);
          sh4 = dest.getSheetAt(3);
          sh5 = dest.getSheetAt(4);
          sh6 = dest.getSheetAt(5);
          sh7 = dest.getSheetAt(6);

          String depText = DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue().trim(); 
          // replaceFirst takes a regular expression, but this literal has no special characters,
          // so only the first occurrence of the word is changed.
          depText = depText.replaceFirst("отдел", "отдела");
          sh1.getRow(16).getCell(0).setCellValue("\"Отчет о работе " + depText + " (экспертно-криминалистических учетов)"
          		+ "                                                                                                   "
          		+ "                                                                                                   "
          		+ "                              ЭКЦ ГУ МВД России по г. Санкт-Петербургу и Ленинградской области");
          // Fills the period line, for example nameMounths[3] followed by the year and a suffix
          // when nMonths is "03".
          sh1.getRow(17).getCell(0).setCellValue(nameMounths[Integer.parseInt(nMonths, 10)]  + " " + yearTextBox.getValue() + " года");

          // department number is the first word of its name
          int k = depText.indexOf(" ");
          // The name must contain a space and begin with a number; otherwise substring or the
          // Double parse below throws, and neither error is caught by this method.
          String numDep = depText.substring(0, k);
          
          // Each cell holds one digit: for a four-digit year, substring(2,3) is the tens digit and
          // substring(3,4) the units digit, and nMonths "09" goes in as 0 and 9.
          sh1.getRow(22).getCell(13).setCellValue(new Double(yearTextBox.getValue().substring(2, 3)));
          sh1.getRow(22).getCell(14).setCellValue(new Double(yearTextBox.getValue().substring(3, 4)));
          sh1.getRow(22).getCell(16).setCellValue(new Double(nMonths.substring(0, 1)));
          sh1.getRow(22).getCell(17).setCellValue(new Double(nMonths.substring(1, 2)));
          sh1.getRow(22).getCell(19).setCellValue(new Double(numDep));

          sh2.getRow(23).getCell(13).setCellValue(new Double(yearTextBox.getValue().substring(2, 3)));
          sh2.getRow(23).getCell(14).setCellValue(new Double(yearTextBox.getValue().substring(3, 4)));
          sh2.getRow(23).getCell(16).setCellValue(new Double(nMonths.substring(0, 1)));
          sh2.getRow(23).getCell(17).setCellValue(new Double(nMonths.substring(1, 2)));
          sh2.getRow(23).getCell(19).setCellValue(new Double(numDep));

          sh3.getRow(22).getCell(13).setCellValue(new Double(yearTextBox.getValue().substring(2, 3)));
          sh3.getRow(22).getCell(14).setCellValue(new Double(yearTextBox.getValue().substring(3, 4)));
          sh3.getRow(22).getCell(16).setCellValue(new Double(nMonths.substring(0, 1)));
          sh3.getRow(22).getCell(17).setCellValue(new Double(nMonths.substring(1, 2)));
          sh3.getRow(22).getCell(19).setCellValue(new Double(numDep));

          sh4.getRow(23).getCell(13).setCellValue(new Double(yearTextBox.getValue().substring(2, 3)));
          sh4.getRow(23).getCell(14).setCellValue(new Double(yearTextBox.getValue().substring(3, 4)));
          sh4.getRow(23).getCell(16).setCellValue(new Double(nMonths.substring(0, 1)));
          sh4.getRow(23).getCell(17).setCellValue(new Double(nMonths.substring(1, 2)));
          sh4.getRow(23).getCell(19).setCellValue(new Double(numDep));

          sh5.getRow(23).getCell(13).setCellValue(new Double(yearTextBox.getValue().substring(2, 3)));
          sh5.getRow(23).getCell(14).setCellValue(new Double(yearTextBox.getValue().substring(3, 4)));
          sh5.getRow(23).getCell(16).setCellValue(new Double(nMonths.substring(0, 1)));
          sh5.getRow(23).getCell(17).setCellValue(new Double(nMonths.substring(1, 2)));
          sh5.getRow(23).getCell(19).setCellValue(new Double(numDep));

          sh6.getRow(23).getCell(13).setCellValue(new Double(yearTextBox.getValue().substring(2, 3)));
          sh6.getRow(23).getCell(14).setCellValue(new Double(yearTextBox.getValue().substring(3, 4)));
          sh6.getRow(23).getCell(16).setCellValue(new Double(nMonths.substring(0, 1)));
          sh6.getRow(23).getCell(17).setCellValue(new Double(nMonths.substring(1, 2)));
          sh6.getRow(23).getCell(19).setCellValue(new Double(numDep));

          sh7.getRow(24).getCell(13).setCellValue(new Double(yearTextBox.getValue().substring(2, 3)));
          sh7.getRow(24).getCell(14).setCellValue(new Double(yearTextBox.getValue().substring(3, 4)));
          sh7.getRow(24).getCell(16).setCellValue(new Double(nMonths.substring(0, 1)));
          sh7.getRow(24).getCell(17).setCellValue(new Double(nMonths.substring(1, 2)));
          sh7.getRow(24).getCell(19).setCellValue(new Double(numDep));
          
          // Row 30 covers every crime in crimesList. OMP flags and expertise flags are summed into
          // one line, because they fill different columns.
          StatusLine s;
          s = prepareDataOMP(crimesList);
          s.add(prepareDataExp(crimesList));
          publishLineOMP(30, s);

          // Each following block reuses okList as the set of crime codes or sub-codes for one
          // template row. The sets overlap, so one crime can be counted in several rows; for
          // example, a crime with code "01" is counted in rows 31 and 32.
          List<String> okList = new ArrayList<String>();

          okList.add("01");
          okList.add("02");
          okList.add("03");
          
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(31, s);

          okList.clear();
          okList.add("01");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(32, s);
          
          okList.clear();
          okList.add("02");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(33, s);
          
          okList.clear();
          okList.add("04");
          okList.add("05");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(34, s);
          
          okList.clear();
          okList.add("04");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(35, s);
          
          okList.clear();
          okList.add("06");
          okList.add("07");
          okList.add("08");
          okList.add("09");
          okList.add("10");
          okList.add("11");
          okList.add("12");
          okList.add("13");
          okList.add("14");
          okList.add("15");
          okList.add("16");
          okList.add("17");
          okList.add("18");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(36, s);
          
          okList.clear();
          okList.add("06");
          okList.add("07");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(37, s);
          
          okList.clear();
          okList.add("07");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(38, s);
          
          // "07-01" is compared with the sub-code as well as the code, so this row counts only
          // crimes whose code or sub-code is exactly "07-01".
          okList.clear();
          okList.add("07-01");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(39, s);
          
          okList.clear();
          okList.add("10");
          okList.add("11");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(40, s);
          
          okList.clear();
          okList.add("12");
          okList.add("13");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(42, s);
          
          okList.clear();
          okList.add("16");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(44, s);
          
          okList.clear();
          okList.add("21");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(45, s);
          
          okList.clear();
          okList.add("29");
          okList.add("30");
          okList.add("31");
          okList.add("32");
          okList.add("33");
          okList.add("34");
          okList.add("35");
          okList.add("36");
          okList.add("37");
          okList.add("38");
          okList.add("39");
          okList.add("40");
          okList.add("41");
          okList.add("42");
          okList.add("43");
          okList.add("44");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(46, s);
          
          okList.clear();
          okList.add("32");
          okList.add("33");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(47, s);
          
          okList.clear();
          okList.add("40");
          okList.add("41");
          okList.add("42");
          okList.add("43");
          okList.add("44");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(48, s);
          
          okList.clear();
          okList.add("35");
          okList.add("36");
          okList.add("37");
          s = prepareDataOMP(crimesList, okList);
          s.add(prepareDataExp(crimesList, okList));
          publishLineOMP(49, s);
          
          // Fills sheet 6 from the whole expertise list, independent of the okList rows above.
          this.publishSpec();
          
          // The bytes are copied into a new input stream, so the download reads a finished copy of
          // the workbook.
          dest.write(baos);
          bais = new ByteArrayInputStream(baos.toByteArray());
          Filedownload.save(bais, ".xls", "DepartmentReport.xls");	
      }
      catch (IOException e) {
    	  e.printStackTrace();
      }
      catch (NullPointerException e) {
    	  e.printStackTrace();
      }
      finally {
          // bais is still null if an error occurred before it was created; the
          // NullPointerException that close then raises is caught below.
          try {
          	
              baos.close();
              bais.close();
          }
          catch (IOException e) {
          }
          catch (NullPointerException e) {
          }
      }
    }
	
	// a crime counts if it is not deleted and its code or sub-code is in the list
	private boolean isLegal(Crime crime, List<String> okList) {
		if (crime.isDeleted())
			return false;
		for (String t : okList) {
			if (t.equals(crime.getCrimeSubCode()) || t.equals(crime.getCrimeCode()))
				return true;
		}
		return false;
	}
	
	/**
	 * For every non-deleted OMP record whose crime is in crimes, adds that record's cached flags.
	 * ompCrime is raised once per distinct crime: two records of the same crime give omp 2 and
	 * ompCrime 1.
	 */
	private StatusLine prepareDataOMP(List<Crime> crimes) {
    	StatusLine ret = new StatusLine();
    	List<Crime> crimeList = new ArrayList<Crime>();
        for (Omp omp : ompList) {
        	if (!omp.getCrime().isDeleted() && crimes.contains(omp.getCrime())) {
        		ret.add(getStatus(omp));
            	if (!crimeList.contains(omp.getCrime())) {
            		ret.ompCrime = ret.ompCrime + 1;
            		crimeList.add(omp.getCrime());
            	}
        	}
        }
    	return ret;
	}
	
	/**
	 * Same as the single-argument version, except that isLegal also requires the crime's code or
	 * sub-code to be in okList; isLegal already rules out deleted crimes.
	 */
	private StatusLine prepareDataOMP(List<Crime> crimes, List<String> okList) {
    	StatusLine ret = new StatusLine();
    	List<Crime> crimeList = new ArrayList<Crime>();
        for (Omp omp : ompList) {
        	if (this.isLegal(omp.getCrime(), okList) && crimes.contains(omp.getCrime())) {
        		ret.add(getStatus(omp));
            	if (!crimeList.contains(omp.getCrime())) {
            		ret.ompCrime = ret.ompCrime + 1;
            		crimeList.add(omp.getCrime());
            	}
        	}
        }
    	return ret;
	}
	
	/**
	 * Sums the cached expertise flags for every record whose crime is not deleted and is in
	 * crimes; it has no distinct-crime counter.
	 */
	private StatusLine prepareDataExp(List<Crime> crimes) {
    	StatusLine ret = new StatusLine();
        for (Expertz ex : expList) {
        	if (!ex.getCrime().isDeleted() && crimes.contains(ex.getCrime())) {
                ret.add(getStatus(ex));
        	}
        }
    	return ret;
	}

	/**
	 * Same as the single-argument version, but filtered through isLegal with okList.
	 */
	private StatusLine prepareDataExp(List<Crime> crimes, List<String> okList) {
    	StatusLine ret = new StatusLine();
        for (Expertz ex : expList) {
        	if (this.isLegal(ex.getCrime(), okList) && crimes.contains(ex.getCrime())) {
                ret.add(getStatus(ex));
        	}
        }
    	return ret;
	}

	/**
	 * Builds the flag line for one OMP record once and caches it in evidencesMap; later calls for
	 * an equal record return the same object. Callers only read it, through add.
	 */
	private StatusLine getStatus(Omp omp) {
    	StatusLine stat = evidencesMap.get(omp);
    	if (stat == null) {
    		stat = new StatusLine();
    		stat.sd = 1;
    		stat.omp = 1;
    		// withevids is 1 only when the evidence list is non-null and non-empty; a null list
    		// leaves every evidence flag at 0.
    		if (omp.getEvidens()!=null && !omp.getEvidens().isEmpty()) 
        		stat.withevids = 1;

    		if (omp.getEvidens()!=null)
    		for (Evidence ev : omp.getEvidens()) {
            	for (ForExpertz fe : ev.getPlan()) {
            		String sfe = fe.getGenusCode();
            		// Only one leading zero is removed, so "09" becomes "9" and "16" stays as it
            		// is; a non-numeric genus code makes parseInt throw NumberFormatException.
            		if (sfe.startsWith("0"))
            			sfe = sfe.substring(1);
            		int code = Integer.parseInt(sfe);
            		// Flags are set to 1, not incremented, so a record counts at most once per
            		// column. Two evidences both planned for genus 9 still give dactil 1, and
            		// genus codes without a case add nothing.
            		switch(code) {
            			case 9:
            				stat.dactil = 1;
            				break;
            			// Genus 16 always sets trasolog, plus exactly one of shoes, damage or
            			// anotherTrack, chosen by the plan's expertise code.
            			case 16:
            				stat.trasolog = 1;
            				if ("16-01".equals(fe.getExpertzCode()))
                				stat.shoes = 1;
            				else if ("16-02".equals(fe.getExpertzCode())
            						|| "16-03".equals(fe.getExpertzCode())
            						|| "16-14".equals(fe.getExpertzCode()))
            					stat.damage = 1;
            				else
            					stat.anotherTrack = 1;
            				break;
            			case 2:
            				stat.balistic = 1;
            				if ("02-03".equals(fe.getExpertzCode()) 
            						|| "02-04".equals(fe.getExpertzCode()) 
            						|| "02-05".equals(fe.getExpertzCode()))
            					stat.bullets = 1;
            				break;
            			case 19:
            				stat.emvi = 1;
            				if ("19-01".equals(fe.getExpertzCode()))
            					stat.narcota = 1;
            				break;
            			case 7:
            				stat.explosive = 1;
            				break;
            			case 11:
            				stat.fire = 1;
            				break;
            			case 3:
            				stat.bio = 1;
            				break;
            		}
            	}
    		}
    		evidencesMap.put(omp, stat);
    		return stat;
    	}
    	else {
    		return stat;
    	}
	}

	/**
	 * Only records with type "01" get expertise flags, and only those are cached in expertzMap.
	 * Type "02" gives orm and issleds and is rebuilt on each call, and any other type returns an
	 * all-zero line.
	 */
	private StatusLine  getStatus(Expertz exp) {
    	StatusLine stat = expertzMap.get(exp);
    	if (stat == null) {
    		stat = new StatusLine();
    		if ("01".equals(exp.getTypeCode())) {
        		stat.sd = 1;
        		stat.expertz = 1;
        		
       			// Here the code is the record's own genus code, with one leading zero stripped as
       			// in the OMP case; a null or non-numeric value throws.
       			String sfe = exp.getGenusCode();
           		if (sfe.startsWith("0"))
           			sfe = sfe.substring(1);
           		int code = Integer.parseInt(sfe);
       			// Every handled genus sets crime_exp plus one genus flag. Genus 16 and genus 2
       			// further split by code1, so for example genus 2 with code1 "12" sets exp_bullets,
       			// and unhandled genus codes leave the line at sd 1 and expertz 1 only.
       			switch (code) {
       			case 9:
					stat.crime_exp = 1;
       				stat.exp_dactil = 1;
       				break;
       			case 16:
					stat.crime_exp = 1;
       				stat.exp_trac = 1;
       				if ("01".equals(exp.getCode1()))
       					stat.exp_shoes = 1;
       				else if ("02".equals(exp.getCode1()))
       					stat.exp_damage = 1;
       				break;
       			case 2:
					stat.crime_exp = 1;
					stat.exp_balistic = 1;
       				if ("08".equals(exp.getCode1())
       						|| "09".equals(exp.getCode1())
       						|| "10".equals(exp.getCode1())
       						|| "11".equals(exp.getCode1())
       						|| "12".equals(exp.getCode1())
       						|| "13".equals(exp.getCode1())
       						|| "14".equals(exp.getCode1())
       						|| "15".equals(exp.getCode1())
       						|| "16".equals(exp.getCode1())
       						|| "17".equals(exp.getCode1())
       						|| "18".equals(exp.getCode1()))
       					stat.exp_bullets = 1;
       				break;
       			case 21:
					stat.crime_exp = 1;
					stat.exp_knife = 1;
       				break;
       			case 14:
					stat.crime_exp = 1;
					stat.exp_handwrite = 1;
       				break;
       			case 15:
					stat.crime_exp = 1;
					stat.exp_ted = 1;
       				break;
       			case 12:
					stat.crime_exp = 1;
					stat.exp_portret = 1;
       				break;
       			}
           		expertzMap.put(exp, stat);
    		}
    		else if ("02".equals(exp.getTypeCode())) {
        		stat.orm = 1;
        		stat.issleds = 1;    			
    		}
    			
    	}
    	return stat;
	}
	
	/**
	 * Writes one summed line into the same row index on sheets 1, 2 and 5, each sheet taking a
	 * different group of fields. The row and every cell used must exist in the template.
	 */
	private void publishLineOMP(int line, StatusLine sl) {
		Row row = sh1.getRow(line);
    	row.getCell(25).setCellValue(sl.sd);
    	row.getCell(26).setCellValue(sl.omp);
    	row.getCell(27).setCellValue(sl.expertz);
    	row.getCell(28).setCellValue(sl.ompCrime);
    	row.getCell(29).setCellValue(sl.orm);
    	row.getCell(30).setCellValue(sl.issleds);

    	// Sheet 2 takes the OMP evidence flags in consecutive columns 25 to 37.
    	row = sh2.getRow(line);
    	row.getCell(25).setCellValue(sl.withevids);
    	row.getCell(26).setCellValue(sl.dactil);
    	row.getCell(27).setCellValue(sl.trasolog);
    	row.getCell(28).setCellValue(sl.shoes);
    	row.getCell(29).setCellValue(sl.damage);
    	row.getCell(30).setCellValue(sl.anotherTrack);
    	row.getCell(31).setCellValue(sl.balistic);
    	row.getCell(32).setCellValue(sl.bullets);
    	row.getCell(33).setCellValue(sl.emvi);
    	row.getCell(34).setCellValue(sl.narcota);
    	row.getCell(35).setCellValue(sl.explosive);
    	row.getCell(36).setCellValue(sl.fire);
    	row.getCell(37).setCellValue(sl.bio);

    	// On sheet 5, columns 27, 29, 31 and 33 are skipped, so the template's own content there
    	// is left unchanged.
    	row = sh5.getRow(line);
    	row.getCell(25).setCellValue(sl.crime_exp);
    	row.getCell(26).setCellValue(sl.exp_dactil);
    	row.getCell(28).setCellValue(sl.exp_trac);
    	row.getCell(30).setCellValue(sl.exp_shoes);
    	row.getCell(32).setCellValue(sl.exp_damage);
    	row.getCell(34).setCellValue(sl.exp_balistic);
    	row.getCell(35).setCellValue(sl.exp_bullets);
    	row.getCell(36).setCellValue(sl.exp_knife);
    	row.getCell(37).setCellValue(sl.exp_handwrite);
    	row.getCell(38).setCellValue(sl.exp_ted);
    	row.getCell(39).setCellValue(sl.exp_portret);
			
	}
	
	/**
	 * Counts type "01" expertise records of non-deleted crimes in crimesList by genus and writes
	 * the counts to column 27 of sheet 6. Each handled genus adds one to total and to its own
	 * counter, so total is the sum of the counters below.
	 */
	private void publishSpec() {
    	long total = 0;
    	long auto = 0; 
    	long bio = 0; 
    	long botan = 0; 
    	long buhgal = 0; 
    	long video = 0;
    	long explosive = 0;
    	long gemmo = 0;
    	long comp = 0;
    	long fire = 0;
    	long ground = 0;
    	long fono = 0;
    	long photo = 0;
    	long kemvi = 0;
    	long food = 0;    	

	      for (Expertz ex : expList) {
	          // Every expertise crime was put into crimesList by onClick$ok, so in practice the
	          // deleted check is the filter that decides.
	          if (!ex.getCrime().isDeleted() && crimesList.contains(ex.getCrime())) {
	        	  if ("01".equals(ex.getTypeCode())) {
		      			String sfe = ex.getGenusCode();
		           		if (sfe.startsWith("0"))
		           			sfe = sfe.substring(1);
		           		int code = Integer.parseInt(sfe);
		       			// Genus codes without a case here, such as 9, 16 or 2, are counted on
		       			// sheet 5 instead and add nothing to total.
		       			switch (code) {
		       			case 1:
		    	    		total++;
		       				auto++;
		       				break;
		       			case 3:
		    	    		total++;
		       				bio++;
		       				break;
		       			case 4:
		    	    		total++;
		       				botan++;
		       				break;
		       			case 5:
		    	    		total++;
		       				buhgal++;
		       				break;
		       			case 6:
		    	    		total++;
		       				video++;
		       				break;
		       			case 7:
		    	    		total++;
		       				explosive++;
		       				break;
		       			case 8:
		    	    		total++;
		       				gemmo++;
		       				break;
		       			case 10:
		    	    		total++;
		       				comp++;
		       				break;
		       			case 11:
		    	    		total++;
		       				fire++;
		       				break;
		       			case 13:
		    	    		total++;
		       				ground++;
		       				break;
		       			case 17:
		    	    		total++;
		       				fono++;
		       				break;
		       			case 18:
		    	    		total++;
		       				photo++;
		       				break;
		       			case 19:
		    	    		total++;
		       				kemvi++;
		       				break;
		       			case 20:
		    	    		total++;
		       				food++;
		       				break;
		       			}
	        	  }
	          }
	      }

	      // The target rows are fixed positions in the template and are not consecutive; for
	      // example auto goes to row 32 and bio to row 37.
	      sh6.getRow(30).getCell(27).setCellValue(total);
	      sh6.getRow(32).getCell(27).setCellValue(auto);
	      sh6.getRow(37).getCell(27).setCellValue(bio);
	      sh6.getRow(41).getCell(27).setCellValue(botan);
	      sh6.getRow(42).getCell(27).setCellValue(buhgal);
	      sh6.getRow(43).getCell(27).setCellValue(video);
	      sh6.getRow(44).getCell(27).setCellValue(explosive);
	      sh6.getRow(46).getCell(27).setCellValue(gemmo);
	      sh6.getRow(47).getCell(27).setCellValue(comp);
	      sh6.getRow(53).getCell(27).setCellValue(fire);
	      sh6.getRow(54).getCell(27).setCellValue(ground);
	      sh6.getRow(61).getCell(27).setCellValue(fono);
	      sh6.getRow(64).getCell(27).setCellValue(photo);
	      sh6.getRow(65).getCell(27).setCellValue(kemvi);
	      sh6.getRow(81).getCell(27).setCellValue(food);
	}
}
