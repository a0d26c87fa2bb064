/*
 * Drives a paged journal window of information cards for one trace accounting type. It also builds
 * Excel exports and a print version with selectable columns. The type and search filter come from
 * the shared crimeModel and the department code is kept here; together they feed the crimesDAO
 * queries, so the list, the counts held in the lazily built Sizer and the reports use one filter.
 * Event handlers change the filter, department, page or sort code and then call
 * CommonModel.loadAll to re-render. Handlers that change the filter also drop the Sizer so the
 * counts are queried again. Opening a single card or a new card stores the selection in crimeModel
 * before calling crimeModel.goTo.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.AddCommonPartController;
import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.components.EditCommonPartController;
import LANTANIX.controllers.components.RegistrationController;
import LANTANIX.controllers.components.SelectColumnsController;
import LANTANIX.controllers.forms.SearchIkController;
import LANTANIX.controllers.forms.SelectReceiveController;
import LANTANIX.controllers.forms.ViewChangesController;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Omp;
import LANTANIX.core.SearchIK;
import LANTANIX.core.SpecInExp;
import LANTANIX.core.SpecInOMP;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExpertzDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.AbstractSizer;
import LANTANIX.zk.PrintVersion;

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
 * Applied to the tracesWin window in ZK's idspace scope, so each such ID space gets its own
 * instance with its own page, sort and department state.
 */
@Scope("idspace")
@Controller
@AppliedTo("tracesWin")
public class TracesController extends PrintVersion{

	@Resource
	private Window tracesWin;
	
	@Resource
	private CrimeModel crimeModel;
	
	@Resource
	private CrimesDAO crimesDAO;
	
	@Resource
	private ExpertzDAO expertzDAO;
	
	@Resource
	private SessionUser sessionUser;
	
	@Resource
	private UserModel userModel;
	
	private static final String pageName = "Следы";
	private static final String fileName = "components/header.zul";
	/**
	 * Header sets for column selection and printing. The plain set has 14 columns; the 07 variants
	 * add an explanatory-text column; the D variants add nine trace-count and removal columns for
	 * type 01. fillCells addresses all four sets by position.
	 */
	private static final String allCols[] = {"Номер п/п", "Рег. номер", "Рег. дата", "Статья УК РФ", 
		"№ УГД", "КУСП / ОП", "Вид преступления", "Дата совершения", "Район", "Адрес", "Примечания",
		"Специалисты ОМП", "Эксперты", "Номер Э/И"};
	private static final String allCols07[] = {"Номер п/п", "Рег. номер", "Рег. дата", "Статья УК РФ", 
		"№ УГД", "КУСП / ОП", "Вид преступления", "Дата совершения", "Район", "Адрес", "Примечания",
		"Специалисты ОМП", "Эксперты", "Номер Э/И", "Пояснительный текст"};
	private static final String allColsD[] = {"Номер п/п", "Рег. номер", "Рег. дата", "Статья УК РФ", 
		"№ УГД", "КУСП / ОП", "Вид преступления", "Дата совершения", "Район", "Адрес", "Примечания",
		"Специалисты ОМП", "Эксперты", "Номер Э/И", "Пригодных следов всего", "Пригодных следов пальцев",
		"Пригодных следов ладоней", "Введено в Папилон следов всего", "Введено в Папилон следов пальцев",
		"Введено в Папилон следов ладоней", "Отправлено в ЦДС", "Дата снятия с учета", "Причина снятия с учета"};
	private static final String allD07[] = {"Номер п/п", "Рег. номер", "Рег. дата", "Статья УК РФ", 
		"№ УГД", "КУСП / ОП", "Вид преступления", "Дата совершения", "Район", "Адрес", "Примечания",
		"Специалисты ОМП", "Эксперты", "Номер Э/И", "Пригодных следов всего", "Пригодных следов пальцев",
		"Пригодных следов ладоней", "Введено в Папилон следов всего", "Введено в Папилон следов пальцев",
		"Введено в Папилон следов ладоней", "Отправлено в ЦДС", "Дата снятия с учета", "Причина снятия с учета",
		"Пояснительный текст"};
	/**
	 * One relative width per column of the longest set, allD07 with 24 entries, so every column
	 * index of every set has a width.
	 */
	private static final int hflex[] = {1, 2, 2, 2, 2, 2, 3, 2, 3, 5, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 3, 2, 3, 3};
	
	
	/**
	 * Users flagged is07 get a set ending in explanatory text, and accounting type 01 gets the
	 * trace-count columns; onClick$print repeats this same choice.
	 */
	@Override
	public String[] getAllColumns(){
		if (sessionUser.getUser().getIs07())
			return ("01".equals(crimeModel.getCrimeAccType()))?allD07:allCols07;
		return ("01".equals(crimeModel.getCrimeAccType()))?allColsD:allCols;
	}
	@Override
	public int[] getAllHflexs(){
		return hflex;
	}
    @Override
    public String getSheetName(){return "Информационные карты";};
    @Override
    public String getTitle(){return "Информационные карты";};
	/**
	 * Returns every card for the current type, search, department and sort, not one page, unlike
	 * getIk which passes the Sizer offset.
	 */
	@Override
	public List<Object> getData(){
		return crimesDAO.getIKlist(crimeModel.getCrimeAccType(), crimeModel.getSearchIK(), departmentCode, sortType);
	};
	/**
	 * Maps a column index to display text for row iline; column 0 is a 1-based line number, so
	 * iline 0 gives "1". Index 14 depends on the type because for non-01 types the fifteenth
	 * header is the explanatory text, while for 01 it is the total count. Index 23 is the
	 * explanatory text at the end of allD07.
	 */
	@SuppressWarnings("deprecation")
	@Override
    public String fillCells(int iline, Object obj, int icol){
		InfoCard ik = (InfoCard)obj;
		switch(icol){
			case 0:
				return ""+(iline+1);
			case 1:
				return ik.getRegNum();
			case 2:
				if (ik.getRegDate() != null)
					return DictionariesDAO.DATE_FORMAT.format(ik.getRegDate());
				else
					return "";
			case 3:
				return ik.getExpertz().getCrime().getUKodexNumText();
			case 4:
				return ik.getExpertz().getCrime().getNumDela();
			case 5:
				return ik.getExpertz().getCrime().getKuspOm();
			case 6:
				return ik.getExpertz().getCrime().getCrimeName();
			case 7:
				Date cd = ik.getExpertz().getCrime().getCrimeDate();
				if (cd != null)
					return DictionariesDAO.DATE_FORMAT.format(cd);
				else
					return "";
			case 8:
				return ik.getExpertz().getCrime().getAddress().getAreaText();
			case 9:
				return ik.getExpertz().getCrime().getAddress().getAddressText();
			case 10:
				if (ik.getComment() != null)
					return ik.getCommentPublic();
				else
					return "";
			case 11:
			{
				String line = "";
				// Joins the operator names of every non-deleted specialist across all scene
				// examinations of the crime, separated by a semicolon and newline; each Omp is
				// reloaded before its specialists are read.
				List<Omp> lstomp = crimesDAO.getOMP(ik.getExpertz().getCrime());
				for(Omp o: lstomp){
					o = crimesDAO.reload(o);
					for(SpecInOMP sio: o.getSpecials())
						if (!sio.isDeleted()){
							if (line.length() > 0)
								line += ";\n";
							line += sio.getOperator().getFio();
						}
				}
				return line;
			}
			case 12:
			{
				String line = "";
				// A null specialist list yields the same empty string as an empty list.
				List<SpecInExp> lspec = expertzDAO.getSpecials(ik.getExpertz());
				if (lspec != null){
					for(SpecInExp sie: lspec){
						if (line.length() > 0)
							line += ";\n";
						line += sie.getOperator().getFio();
					}
					return line;
				}else
					return line;
			}
			case 13:
				return ik.getExpertz().getNumber();
			// For type 01 this is the total count of suitable traces; otherwise it is the comment
			// text, matching the explanatory-text header.
			case 14:
				if ("01".equals(crimeModel.getCrimeAccType())){
					if (ik.getTotal() != null)
						return ""+ik.getTotal();
				}else if (ik.getComment() != null)
					return ik.getComment();
				return "";
			case 15:
				if (ik.getFinger() != null)
					return ""+ik.getFinger();
				return "";
			case 16:
				if (ik.getPalm() != null)
					return ""+ik.getPalm();
				return "";
			case 17:
				if (ik.getPapilonTotal() != null)
					return ""+ik.getPapilonTotal();
				return "";
			case 18:
				if (ik.getPapilonFinger() != null)
					return ""+ik.getPapilonFinger();
				return "";
			case 19:
				if (ik.getPapilonPalm() != null)
					return ""+ik.getPapilonPalm();
				return "";
			case 20:
				return ik.getSendCDStext();
			case 21:
				Date cd1 = ik.getUnregDate();
				if (cd1 != null)
					return DictionariesDAO.DATE_FORMAT.format(cd1);
				else
					return "";
			case 22:
				if (ik.getUnregReason() != null)
					return ik.getUnregReason();
				return "";
			case 23:
				if (ik.getComment() != null)
					return ik.getComment();
				return "";
			default:
				return "";
		}
	}
    @Override
    public String getReportFileName(){return "IK-Report.xls";};
	
	/**
	 * Holds what CommonModel.loadAll returns, so each reload passes the previous binder back in.
	 */
	private AnnotateDataBinder binder;
	
	/**
	 * Builds the window title from the type code. For example, type 02 with a department set gives
	 * the shoe-trace title, a period and space, the department's Regions-EKC value, and a final
	 * period. Unknown types keep the default title.
	 */
	public String getPageName(){
		String ret = pageName;
		if ("01".equals(crimeModel.getCrimeAccType()))
			ret = "Следы рук";
		else if ("02".equals(crimeModel.getCrimeAccType()))
			ret = "Следы обуви";
		else if ("03".equals(crimeModel.getCrimeAccType()))
			ret = "Следы орудий взлома";
		else if ("04".equals(crimeModel.getCrimeAccType()))
			ret = "Следы протекторов шин";
		if (departmentCode != null)
			ret += ". "+DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue();
		ret += ".";
		return ret; 
	}
	
	public String getFileName(){
		return fileName;
	}
	
	/**
	 * Set by onHeaderDefined; title updates are skipped until the header window has been
	 * announced.
	 */
	private Window header;
	public void onHeaderDefined(Event e){
		if (e.getData() instanceof Window)
			header = (Window)e.getData();
	}
	
	/**
	 * Opens the department chooser on creation and refreshes the header title if the header is
	 * already known.
	 */
	public void onCreate(CreateEvent e){
        DepartOnlyController.view(tracesWin, userModel);
		if (header != null)
			Events.sendEvent("onTitleChange", header, this.getPageName());
	}
	/**
	 * Clears the remembered department and group before reopening the chooser for the current
	 * department code and current user.
	 */
	public void onDepartmentChange(Event e){
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(tracesWin, departmentCode, userModel.getCurrentUser());
	}
	/**
	 * Applies the chosen department; with null data the old code stays, but the title, counts and
	 * view are still refreshed. Dropping the Sizer makes the next getSizer query counts for the
	 * new department, and invalidate redraws the whole window.
	 */
	public void onDepartment(Event e){
        if (e.getData() != null){
            DictUnit du = (DictUnit)e.getData();
            departmentCode = du.getUnitCode();
        }
		if (header != null)
			Events.sendEvent("onTitleChange", header, this.getPageName());
		sizer = null;
		binder = CommonModel.loadAll(binder, tracesWin);
		tracesWin.invalidate();
    }
	
    private String departmentCode;
	
    public String getDepartmentCode(){
		return departmentCode;
	}
	
	public void setDepartmentCode(String departmentCode){
		this.departmentCode = departmentCode;
	}
	
	/**
	 * Paging state for one filter. The three totals are queried once at construction and total
	 * drives countSize, so a Sizer is stale once the type, search, department or checkbox state
	 * changes and must then be set to null.
	 */
	private class Sizer extends AbstractSizer{
		
		private Long total;
		private Long totalTotal;
		private Long totalPapilon;
		
		Sizer(Long pageSize){
			super();
			this.setPageSize(pageSize);
			this.total = crimesDAO.getIkTotal(crimeModel.getCrimeAccType(), crimeModel.getSearchIK(), departmentCode);
			this.totalTotal = crimesDAO.getTracesTotal(crimeModel.getCrimeAccType(), crimeModel.getSearchIK(), departmentCode);
			this.totalPapilon = crimesDAO.getTracesPapilon(crimeModel.getCrimeAccType(), crimeModel.getSearchIK(), departmentCode);
			countSize(this.total);
		}
		public Long getTotal(){
			return total;
		}
		public Long getTotalTotal(){
			return totalTotal;
		}
		public Long getTotalPapilon(){
			return totalPapilon;
		}
		
	}
	
	/**
	 * Rows per page; getSizer builds the Sizer lazily, so counts are queried when a bound getter
	 * first needs them after a reset.
	 */
	private static final Long pageSize = 20L;
	private Sizer sizer = null;
	private Sizer getSizer(){
		if (sizer == null)
			this.sizer = new Sizer(pageSize);
		return sizer;
	}
	public Long getCurrPage(){
		return this.getSizer().getCurrPage();
	}
	/**
	 * Changing the page reloads the bindings so getIk runs again with the new offset.
	 */
	public void setCurrPage(Long val){
		this.getSizer().setCurrPage(val);
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	public String getPageMax(){
		return ""+this.getSizer().getPageMax();
	}
	/**
	 * True only when the current page is past 1; getNotEnd is true only while the current page is
	 * before the last.
	 */
	public Boolean getNotBegin(){
		if (this.getSizer().getCurrPage() > 1)
			return true;
		else
			return false;
	}
	public Boolean getNotEnd(){
		if (this.getSizer().getCurrPage() < this.getSizer().getPageMax())
			return true;
		else
			return false;
	}
	/**
	 * Paging handlers move the Sizer's page and reload, keeping the Sizer because the counts have
	 * not changed.
	 */
	public void onClick$beginPage(){
		this.getSizer().setCurrPage(1L);
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	public void onClick$decPage(){
		this.getSizer().decriment();
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	public void onClick$incPage(){
		this.getSizer().incriment();
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	public void onClick$endPage(){
		this.getSizer().setCurrPage(this.getSizer().getPageMax());
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	
	/**
	 * Sort code passed to crimesDAO. Each clickable column owns an odd/even pair: the first click
	 * on a column picks the odd code and each further click toggles between the two. For example,
	 * col2 from 0 gives 5, then 6, then 5, and clicking col0 next gives 1. Sorting keeps the Sizer
	 * because the row count is unchanged.
	 */
	private int sortType = 0;
	public void onClick$col0(){
		sortType = (sortType == 1)?2:1;
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	public void onClick$col1(){
		sortType = (sortType == 3)?4:3;
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	public void onClick$col2(){
		sortType = (sortType == 5)?6:5;
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	public void onClick$col3(){
		sortType = (sortType == 7)?8:7;
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	public void onClick$col4(){
		sortType = (sortType == 9)?10:9;
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	public void onClick$col5(){
		sortType = (sortType == 11)?12:11;
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	
	/**
	 * Dropping the Sizer forces the totals and page count to be queried again before the reload.
	 */
	public void onCheck$lastYear(){
		sizer = null;
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	
	/**
	 * One page of cards at the Sizer's offset, with the same type, search, department and sort the
	 * totals were built from.
	 */
	public List<InfoCard> getIk(){
		return crimesDAO.getIK(crimeModel.getCrimeAccType(), crimeModel.getSearchIK(), departmentCode, this.getSizer().getOffset(), sortType);
	}
	
	/**
	 * Totals carry a leading space for display; the two trace totals fall back to " 0" when the
	 * DAO returns null.
	 */
	public String getTotal(){
		return " "+this.getSizer().getTotal();
	}
	public String getTotalTotal(){
		if (this.getSizer().getTotalTotal() == null)
			return " 0";
		return " "+this.getSizer().getTotalTotal();
	}
	public String getTotalPapilon(){
		if (this.getSizer().getTotalPapilon() == null)
			return " 0";
		return " "+this.getSizer().getTotalPapilon();
	}
	
	/**
	 * True for accounting type 01, the type that also gets the trace-count columns and title for
	 * hand traces.
	 */
	public Boolean getIsDactil(){
		return ("01".equals(crimeModel.getCrimeAccType()));
	}
	
	/**
	 * Leaving the rnumber field drops the Sizer and reloads, so counts are queried afresh.
	 */
	public void onBlur$rnumber(){
		sizer = null;
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	
	public void onClick$search(){
		SearchIkController.view(tracesWin, crimeModel.getSearchIK());
	}
	
	/**
	 * Replaces the search criteria only when the dialog returns some; null data leaves the list
	 * and counts as they were.
	 */
	public void onSearch(Event e){
		if (e.getData() != null){
			crimeModel.setSearchIK((SearchIK)e.getData());
			sizer = null;
			binder = CommonModel.loadAll(binder, tracesWin);
		}
	}
	
	/**
	 * Resets to an empty SearchIK and forces a recount.
	 */
	public void onClick$unsearch(){
		crimeModel.setSearchIK(new SearchIK());
		sizer = null;
		binder = CommonModel.loadAll(binder, tracesWin);
	}
	
	/**
	 * The clicked component carries its card in the ik attribute. The card and its crime are
	 * stored in crimeModel, with return label traces, before switching to the oneIK view.
	 */
	public void onClick$select(ForwardEvent fe){
		Component target = fe.getOrigin().getTarget();
		InfoCard ik = (InfoCard)target.getAttribute("ik");
		crimeModel.setReturnLabel("traces");
		crimeModel.setSelectedIk(ik);
		crimeModel.setSelectedCrime(ik.getExpertz().getCrime());
		crimeModel.goTo("oneIK");
	}
	
	public void onClick$receive(){
		SelectReceiveController.view(tracesWin);
	}
	
	/**
	 * Receives the card picked in the receive dialog and opens registration for it; null data does
	 * nothing.
	 */
	public void onSelectIK(Event e){
		if (e.getData() != null){
			InfoCard receive = (InfoCard)e.getData();
			RegistrationController.view(tracesWin, receive);
		}
	}
	
	/**
	 * Opens column selection with the same header set that getAllColumns returns.
	 */
	public void onClick$print(){
		if (sessionUser.getUser().getIs07())
			SelectColumnsController.view(tracesWin, ("01".equals(crimeModel.getCrimeAccType()))?allD07:allCols07);
		else
			SelectColumnsController.view(tracesWin, ("01".equals(crimeModel.getCrimeAccType()))?allColsD:allCols);
	}
	
	public void onClick$changes(){
		ViewChangesController.view(tracesWin);
	}
	/**
	 * Same navigation as onClick$select, for a card passed as event data.
	 */
	public void onSave(Event e){
		if (e.getData() != null){
			InfoCard ik = (InfoCard)e.getData();
			crimeModel.setReturnLabel("traces");
			crimeModel.setSelectedIk(ik);
			crimeModel.setSelectedCrime(ik.getExpertz().getCrime());
			crimeModel.goTo("oneIK");
		}
	}
	
	/**
	 * Styles filled by prepareStyles. POI cell styles belong to one workbook, so each export calls
	 * prepareStyles on its new workbook before any cell uses these fields.
	 */
	private CellStyle style0, style1, style01, styleTitle, styleHeader, styleHeader0;
	
	/**
	 * Exports a grid with one row per area and one column per three-digit code that getUkNumber
	 * takes from unit[0], each cell summing the counts in unit[2]. Row 0 is the merged title, row
	 * 1 holds the rotated code headers, rows 2 to areas.size()+1 hold the areas, and row
	 * areas.size()+2 holds the column totals; the last column holds the row totals. For example, 3
	 * areas and 2 codes give area rows 2 to 4, totals row 5 and totals column 3.
	 */
	public void onClick$byKodex(){
		Workbook wb = new HSSFWorkbook();
		prepareStyles(wb);
		Sheet sheet = wb.createSheet("Информационные карты");
		// Width is in 1/256 of a character, about 27 characters for the area names.
		sheet.setColumnWidth(0, 7000);
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.getPrintSetup().setLandscape(false);
		sheet.getPrintSetup().setHeaderMargin(0.5);
		sheet.getPrintSetup().setFooterMargin(0.5);
		List<Object> units = crimesDAO.getIkReportUK(crimeModel.getCrimeAccType(), crimeModel.getSearchIK(), departmentCode);
		List<String> uks = new ArrayList<String>();
		// Areas start with the whole Area dictionary, so areas with no cards still get a zero row;
		// area codes missing from the dictionary map to the shared placeholder, which is added
		// once.
		List<DictUnit> areas = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("не известно");
		empty.setOrder("99999999999"); 
		areas.addAll(DictionariesDAO.getValues("Area"));
		// The first pass only collects distinct codes and areas, so the grid size is known before
		// any cell exists.
		for(Object obj: units){
			Object[] unit = (Object[])obj;
			String uk = getUkNumber((String)unit[0]);
			DictUnit area = DictionariesDAO.getValue("Area", (String)unit[1]);
			if (area == null) area = empty;
			if (!uks.contains(uk))
				uks.add(uk);
			if (!areas.contains(area))
				areas.add(area);
		}
		sortSt(uks);
		sort(areas);
		Row row = sheet.createRow(0);
		row.setHeightInPoints(50f);
		Cell cell;
		for(int i=0; i<uks.size()+2; i++){
			cell = row.createCell(i);
			cell.setCellStyle(styleTitle);
		}
		// The title spans the area column, every code column and the totals column.
		sheet.addMergedRegion(new CellRangeAddress(0,0,0,uks.size()+1));
		cell = sheet.getRow(0).getCell(0);
		cell.setCellValue("Информационные карты");
		row = sheet.createRow(1);
		row.setHeightInPoints(100f);
		cell = row.createCell(0);
		cell.setCellStyle(styleHeader0);
		for(int i=1; i<uks.size()+2; i++){
			cell = row.createCell(i);
			cell.setCellStyle(styleHeader);
		}
		// The bound areas.size()+3 creates one row beyond the areas for the column totals.
		for(int i=2; i<areas.size()+3; i++){
			row = sheet.createRow(i);
			row.setHeightInPoints(16f);
			cell = row.createCell(0);
			cell.setCellStyle(style1);
			for(int j=1; j<uks.size()+2; j++){
				cell = row.createCell(j);
				cell.setCellStyle(style0);
			}
		}
		double sumByArea[] = new double[areas.size()];
		double sumByUK[] = new double[uks.size()];
		double total = 0;
		// The second pass adds each count to its cell and to the row, column and grand totals.
		// Blank cells read as 0, and several units can land in one cell (for example codes that
		// all become НЕТ), so the cell value is accumulated rather than overwritten.
		for(Object obj: units){
			Object[] unit = (Object[])obj;
			String uk = getUkNumber((String)unit[0]);
			DictUnit area = DictionariesDAO.getValue("Area", (String)unit[1]);
			if (area == null) area = empty;
			int iar = areas.indexOf(area);
			int icr = uks.indexOf(uk);
			double val = (Long)unit[2];
			sumByArea[iar] += val;
			sumByUK[icr] += val;
			total += val;
			double d = sheet.getRow(iar+2).getCell(icr+1).getNumericCellValue();
			sheet.getRow(iar+2).getCell(icr+1).setCellValue(d+val);
		}
		for(int iar=0; iar<areas.size(); iar++){
			DictUnit du = areas.get(iar);
			sheet.getRow(iar+2).getCell(0).setCellValue(du.getValue());
			sheet.getRow(iar+2).getCell(uks.size()+1).setCellValue(sumByArea[iar]);
		}
		for(int icr=0; icr<uks.size(); icr++){
			String uk = uks.get(icr);
			sheet.getRow(1).getCell(icr+1).setCellValue(uk);
			sheet.getRow(areas.size()+2).getCell(icr+1).setCellValue(sumByUK[icr]);
		}
		sheet.getRow(areas.size()+2).getCell(uks.size()+1).setCellValue(total);
		// The workbook is buffered in memory and handed to Filedownload as an .xls download.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			wb.write( baos );
			bais = new ByteArrayInputStream( baos.toByteArray() );
			Filedownload.save(bais, ".xls", "IK-UK-Report.xls");
		} catch (IOException e1){
		}finally{
			try {
				baos.close();
				bais.close();
			} catch (IOException e1){}
		}
	}
	
	/**
	 * Reduces an article text to its first three digits after dropping leading non-digits, or НЕТ
	 * when that fails. For example, "ст.158 ч.2" becomes "158", while "ст.12" leaves "12", which
	 * is shorter than 3 and gives НЕТ; "1а5" fails the digit check and null gives НЕТ.
	 */
	public String getUkNumber(String line){
		if (line == null)
			return "НЕТ";
		String ret = line;
		// skip leading non-digit characters
		while (ret.length() > 0){
			String beg = ret.substring(0,1);
			if ("0".compareTo(beg) <= 0 && "9".compareTo(beg) >= 0)
				break;
			ret = ret.substring(1);
		}
		// A string with no digit at all is emptied by the loop and also ends here.
		if (ret.length() < 3)
			return "НЕТ";
		if (ret.length() > 3)
			ret = ret.substring(0,3);
		// The first character is already a digit after the loop, so only the second and third are
		// tested.
		String beg = ret.substring(1,2);
		if ("0".compareTo(beg) <= 0 && "9".compareTo(beg) >= 0){
			beg = ret.substring(2,3);
			if ("0".compareTo(beg) <= 0 && "9".compareTo(beg) >= 0)
				return ret;
			else
				return "НЕТ";
		}else
			return "НЕТ";
	}
	
	/**
	 * Same grid as onClick$byKodex, but its columns are Incident dictionary entries from unit[0],
	 * sorted by their order, with a taller header row for the longer names; unknown incident codes
	 * share the placeholder column.
	 */
	public void onClick$report(){
		Workbook wb = new HSSFWorkbook();
		prepareStyles(wb);
		Sheet sheet = wb.createSheet("Информационные карты");
		sheet.setColumnWidth(0, 7000);
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.getPrintSetup().setLandscape(false);
		sheet.getPrintSetup().setHeaderMargin(0.5);
		sheet.getPrintSetup().setFooterMargin(0.5);
		List<Object> units = crimesDAO.getIkReport(crimeModel.getCrimeAccType(), crimeModel.getSearchIK(), departmentCode);
		List<DictUnit> crimes = new ArrayList<DictUnit>();
		List<DictUnit> areas = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("не известно");
		empty.setOrder("99999999999"); 
		areas.addAll(DictionariesDAO.getValues("Area"));
		for(Object obj: units){
			Object[] unit = (Object[])obj;
			DictUnit crime = DictionariesDAO.getValue("Incident", (String)unit[0]);
			if (crime == null) crime = empty;
			DictUnit area = DictionariesDAO.getValue("Area", (String)unit[1]);
			if (area == null) area = empty;
			if (!crimes.contains(crime))
				crimes.add(crime);
			if (!areas.contains(area))
				areas.add(area);
		}
		sort(crimes);
		sort(areas);
		Row row = sheet.createRow(0);
		row.setHeightInPoints(50f);
		Cell cell;
		for(int i=0; i<crimes.size()+2; i++){
			cell = row.createCell(i);
			cell.setCellStyle(styleTitle);
		}
		sheet.addMergedRegion(new CellRangeAddress(0,0,0,crimes.size()+1));
		cell = sheet.getRow(0).getCell(0);
		cell.setCellValue("Информационные карты");
		row = sheet.createRow(1);
		row.setHeightInPoints(200f);
		cell = row.createCell(0);
		cell.setCellStyle(styleHeader0);
		for(int i=1; i<crimes.size()+2; i++){
			cell = row.createCell(i);
			cell.setCellStyle(styleHeader);
		}
		for(int i=2; i<areas.size()+3; i++){
			row = sheet.createRow(i);
			row.setHeightInPoints(16f);
			cell = row.createCell(0);
			cell.setCellStyle(style1);
			for(int j=1; j<crimes.size()+2; j++){
				cell = row.createCell(j);
				cell.setCellStyle(style0);
			}
		}
		double sumByArea[] = new double[areas.size()];
		double sumByCrime[] = new double[crimes.size()];
		double total = 0;
		for(Object obj: units){
			Object[] unit = (Object[])obj;
			DictUnit crime = DictionariesDAO.getValue("Incident", (String)unit[0]);
			if (crime == null) crime = empty;
			DictUnit area = DictionariesDAO.getValue("Area", (String)unit[1]);
			if (area == null) area = empty;
			// indexOf finds each unit's row and column because the first pass added every area and
			// incident this loop meets.
			int iar = areas.indexOf(area);
			int icr = crimes.indexOf(crime);
			double val = (Long)unit[2];
			sumByArea[iar] += val;
			sumByCrime[icr] += val;
			total += val;
			double d = sheet.getRow(iar+2).getCell(icr+1).getNumericCellValue();
			sheet.getRow(iar+2).getCell(icr+1).setCellValue(d+val);
		}
		for(int iar=0; iar<areas.size(); iar++){
			DictUnit du = areas.get(iar);
			sheet.getRow(iar+2).getCell(0).setCellValue(du.getValue());
			sheet.getRow(iar+2).getCell(crimes.size()+1).setCellValue(sumByArea[iar]);
		}
		for(int icr=0; icr<crimes.size(); icr++){
			DictUnit du = crimes.get(icr);
			sheet.getRow(1).getCell(icr+1).setCellValue(du.getValue());
			sheet.getRow(areas.size()+2).getCell(icr+1).setCellValue(sumByCrime[icr]);
		}
		sheet.getRow(areas.size()+2).getCell(crimes.size()+1).setCellValue(total);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			wb.write( baos );
			bais = new ByteArrayInputStream( baos.toByteArray() );
			Filedownload.save(bais, ".xls", "IK-Report.xls");
		} catch (IOException e1){
		}finally{
			try {
				baos.close();
				bais.close();
			} catch (IOException e1){}
		}
	}
	/**
	 * Orders dictionary units by their order string, repeating passes of adjacent swaps until a
	 * pass makes none. The comparison is textual, so order "10" sorts before "9". Removing at i-1
	 * and re-inserting at i swaps the two neighbours.
	 */
	private void sort(List<DictUnit> list){
		if (list.size() >= 2){
			DictUnit tmp;
			do{
				tmp = null;
				for(int i=1; i<list.size(); i++)
					if (list.get(i).getOrder().compareTo(list.get(i-1).getOrder()) < 0){
						tmp = list.get(i-1);
						list.remove(i-1);
						list.add(i, tmp);
					}
			}while (tmp != null);
		}
	}
	/**
	 * The same swap sort for plain strings; three-digit codes sort numerically because they all
	 * have equal length, and НЕТ sorts after them since Cyrillic letters follow digits.
	 */
	private void sortSt(List<String> list){
		if (list.size() >= 2){
			String tmp;
			do{
				tmp = null;
				for(int i=1; i<list.size(); i++)
					if (list.get(i).compareTo(list.get(i-1)) < 0){
						tmp = list.get(i-1);
						list.remove(i-1);
						list.add(i, tmp);
					}
			}while (tmp != null);
		}
	}
	/**
	 * Builds the styles for one workbook: centred bordered data cells, left-aligned area names,
	 * header cells rotated a quarter turn to fit long labels into tall rows, and a 14-point title.
	 * Left borders are set only on the first-column styles; other cells draw right and bottom
	 * borders.
	 */
	private void prepareStyles(Workbook wb){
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
		styleHeader = wb.createCellStyle();
		styleHeader.setAlignment(CellStyle.ALIGN_CENTER);
		styleHeader.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		styleHeader.setBorderBottom(CellStyle.BORDER_THIN);
		styleHeader.setBorderRight(CellStyle.BORDER_THIN);
		styleHeader.setRotation((short)-90);
		styleHeader.setWrapText(true);
		styleHeader.setFont(fontMain);
		styleHeader0 = wb.createCellStyle();
		styleHeader0.setAlignment(CellStyle.ALIGN_CENTER);
		styleHeader0.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		styleHeader0.setBorderBottom(CellStyle.BORDER_THIN);
		styleHeader0.setBorderLeft(CellStyle.BORDER_THIN);
		styleHeader0.setBorderRight(CellStyle.BORDER_THIN);
		styleHeader0.setRotation((short)-90);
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
	}
	
	/**
	 * Opens the add dialog for the current department; a crime later delivered to onCrimeDefined
	 * while no common-part edit is pending leads to the addNewIk view.
	 */
	public void onClick$addIk(){
		AddCommonPartController.view(tracesWin, true, false, departmentCode);
	}
	
	/**
	 * Set by onClick$commonPart, so the next onCrimeDefined only reloads instead of navigating; it
	 * is cleared after that one event.
	 */
	private Boolean isCommonPartEditor = false;
	
	public void onCrimeDefined(Event e){
		if (isCommonPartEditor){
			binder = CommonModel.loadAll(binder, tracesWin);
			this.isCommonPartEditor = false;
		}else if (e.getData() != null){
			Crime crime = (Crime)e.getData();
			crimeModel.setSelectedCrime(crime);
			crimeModel.goTo("addNewIk");
		}
	}
	
	/**
	 * Unwraps a forwarded click to reach the component that carries the crime attribute, and
	 * raises the flag before opening the editor.
	 */
	public void onClick$commonPart(Event e){
		if (e instanceof ForwardEvent)
			e = ((ForwardEvent)e).getOrigin();
		this.isCommonPartEditor = true;
		final Crime crime = (Crime)e.getTarget().getAttribute("crime");
		EditCommonPartController.view(tracesWin, crime);
	}

}
