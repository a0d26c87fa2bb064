/*
 * Backs the OMP journal window: it lists journal entries one page at a time, filtered by
 * department and group codes, the current year as a string and the SearchOMP object held in
 * crimeModel, and opens a chosen entry or a newly built one on the "oneOMP" page. Counts live in
 * the inner Sizer, which is built lazily; every handler that changes the filter sets it to null so
 * the next read recounts. Handlers that only change the page or the sort keep it. Row text for the
 * inherited print support comes from fillCells. onClick$printReport builds an Apache POI cross-tab
 * of crime kinds against exhibit types, and prepareStyles must run first because every cell style
 * field is set there.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.AddCommonPartController;
import LANTANIX.controllers.components.DepartChangeController;
import LANTANIX.controllers.components.EditCommonPartController;
import LANTANIX.controllers.components.SelectColumnsController;
import LANTANIX.controllers.forms.SearchOmpController;
import LANTANIX.controllers.forms.SelectOmpController;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.SearchOMP;
import LANTANIX.core.SpecInOMP;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.AbstractSizer;
import LANTANIX.zk.MainLayoutComposer;
import LANTANIX.zk.PrintVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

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
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo(value = "journalOMPwin")
public class JournalOMPController extends PrintVersion {
    @Resource
    private Window journalOMPwin;
    @Resource
    private CrimesDAO crimesDAO;
    @Resource
    private CrimeModel crimeModel;
    @Resource
    private UserModel userModel;
    private static final String pageName = "Журнал ОМП.";
    private static final String fileName = "components/header.zul";
    /**
     * Parallel to hflex: both arrays hold 15 entries, and index i is column i here, the relative
     * width in hflex and the icol case in fillCells. A column added to one must be added to all
     * three.
     */
    private static final String[] allCols = {
            "Номер п/п", "Номер ОМП", "Дата ОМП", "Вид ОМП", "Дата прест.", "Статья УК РФ", "№ УГД",
            "КУСП / ОП", "Состав преступления", "Район", "Адрес", "Изъятия",
            "Планируемые э/и", "Члены СОГ", "Специалисты"};
    private static final int[] hflex = {1, 2, 2, 4, 2, 2, 2, 2, 6, 3, 5, 4, 5, 4, 3};
    /**
     * Rows per page, passed to every Sizer built by getSizer.
     */
    private static final Long pageSize = 20L;

    /**
     * Handed to CommonModel.loadAll and replaced by whatever it returns, so each call must store
     * the result back here.
     */
    private AnnotateDataBinder binder;
    private Window header;
    /**
     * Null for either code adds nothing to the page title, and the report prints "-." for a null
     * group.
     */
    private String departmentCode;
    private String groupCode;
    /**
     * Runs both count queries once, at construction, with the filter as it stands then. Its
     * numbers go stale when the filter changes, which is why callers drop the instance instead of
     * updating it.
     */
    private class Sizer extends AbstractSizer {
        private Long total;
        private Long totalNoNumberUGD;

        Sizer(Long pageSize) {
            setPageSize(pageSize);
            total = crimesDAO.getTotalOMP(departmentCode, groupCode,
                    (new Integer(Calendar.getInstance().get(Calendar.YEAR))).toString(),
                    crimeModel.getSearchOMP());
            totalNoNumberUGD = crimesDAO.getTotalOMPnoUGD(departmentCode, groupCode,
                    (new Integer(Calendar.getInstance().get(Calendar.YEAR))).toString(),
                    crimeModel.getSearchOMP());
            // Only total drives paging; totalNoNumberUGD is kept for display alone.
            countSize(total);
        }

        public Long getTotal() {
            return total;
        }
        public Long getTotalNoNumberUGD() {
            return totalNoNumberUGD;
        }
    }
    /**
     * Null means the counts must be recomputed; read it only through getSizer.
     */
    private Sizer sizer = null;
    /**
     * 0 until a column header is clicked; afterwards holds one of the codes 1–14 set by the
     * onClick$colN handlers and passed to the DAO.
     */
    private int sortType = 0;
    /**
     * Tells onCrimeDefined whether the incoming crime comes back from the common-part editor
     * (reload only) or from the add dialog (find or create an OMP).
     */
    private Boolean isCommonPartEditor = false;

    @Override
	public String[] getAllColumns() {
        return allCols;
    }

    @Override
    public int[] getAllHflexs() {
        return hflex;
    }

    @Override
    public String getSheetName() {
        return "ОМП";
    }

    @Override
    public String getTitle() {
        return "Сводка по ОМП.";
    }

    @Override
    public List<Object> getData() {
        return crimesDAO.getOMPjournal(departmentCode, groupCode,
                    (new Integer(Calendar.getInstance().get(Calendar.YEAR))).toString(),
                    crimeModel.getSearchOMP(), sortType);
    }

    @Override
	public String fillCells(int iline, Object obj, int icol) {
        OmpJournal ompj = (OmpJournal) obj;
        switch (icol) {
            case 0: return (new Integer(iline + 1)).toString();
            case 1: return ompj.getNumber();
            case 2:
                Date cd = ompj.getOmp().getOmpDate();
                if (cd != null) {
                    return DictionariesDAO.DATE_FORMAT.format(cd);
                } else {
                    return "";
                }
            case 3: return ompj.getOmp().getTypeText();
            case 4:
                cd = ompj.getOmp().getCrime().getCrimeDate();
                if (cd != null) {
                    return DictionariesDAO.DATE_FORMAT.format(cd);
                } else {
                    return "";
                }
            case 5: return ompj.getOmp().getCrime().getUKodexNumText();
            case 6: return ompj.getOmp().getCrime().getNumDela();
            case 7: return ompj.getOmp().getCrime().getKuspOm();
            // Details are appended only when present and not "-": name "X" with details "Y" gives
            // "X. Y", while details "-" gives "X".
            case 8:
                if (ompj.getOmp().getCrime().getCrimeNameDetails() != null &&
                        !"-".equals(ompj.getOmp().getCrime().getCrimeNameDetails())) {
                    return ompj.getOmp().getCrime().getCrimeName() + ". " +
                           ompj.getOmp().getCrime().getCrimeNameDetails();
                } else {
                    return ompj.getOmp().getCrime().getCrimeName();
                }
            case 9: return ompj.getOmp().getCrime().getAddress().getAreaText();
            case 10: return ompj.getOmp().getCrime().getAddress().getAddressText();
            case 11:
                // The separator goes in front of the second and later titles only, so titles A and
                // B give "A;\nB". Evidence with a null OMP link is skipped.
                String line = "";
                List<Evidence> le = crimesDAO.getEvidence(ompj.getOmp());
                for (Evidence ev : le) {
                    if (ev.getOmp() != null) {
                        if (line.length() > 0) {
                            line += ";\n";
                        }
                        line += ev.getTitle();
                    }
                }
                return line;
            case 12:
                line = "";
                le = crimesDAO.getEvidence(ompj.getOmp());
                // Keeps each genus code once, in the order first met across all planned
                // expertises: codes x, y, x give [x, y], which are then turned into their
                // "ImprssmntExprt" dictionary values.
                List<String> codes = new ArrayList<String>();
                for (Evidence ev : le) {
                    if (ev.getOmp() != null) {
                        for (ForExpertz fe : ev.getPlan()) {
                            if (!codes.contains(fe.getGenusCode())) {
                                codes.add(fe.getGenusCode());
                            }
                        }
                    }
                }
                for (String evType : codes) {
                    if (line.length() > 0) {
                        line += ";\n";
                    }
                    line += DictionariesDAO.getValue("ImprssmntExprt", evType).getValue();
                }
                return line;
            case 13:
                return ompj.getOmp().getSogText();
            case 14:
                line = "";
                // The OMP is reloaded before its specials are read, and entries marked deleted are
                // left out of the list.
                Omp o = crimesDAO.reload(ompj.getOmp());
                for (SpecInOMP sio : o.getSpecials()) {
                    if (!sio.isDeleted()) {
                        if (line.length() > 0) {
                            line += ";\n";
                        }
                        line += sio.getOperator().getFio();
                    }
                }
                return line;
        }
        // Any icol outside 0–14 yields an empty cell.
        return "";
    }
	@Override
	public String getReportFileName() {
		return "OMP.xls";
	}

	/**
	 * With both codes null this returns pageName unchanged; otherwise each code's dictionary value
	 * is appended, followed by a dot.
	 */
	public String getPageName() {
        String ret = pageName;
        if (departmentCode != null) {
            ret += " " + DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue() + ".";
        }
        if (groupCode != null) {
            ret += " " + DictionariesDAO.getValue("EKC-Groups", groupCode).getValue() + ".";
        }
        return ret;
    }
    public String getFileName() {
        return fileName;
    }
    /**
     * The header window arrives through this event. Until it does, title updates in onCreate and
     * onDepartment are skipped.
     */
    public void onHeaderDefined(Event e) {
        if (e.getData() instanceof Window) {
            header = (Window) e.getData();
        }
    }

    public void onCreate(CreateEvent e) {
        DepartChangeController.view(journalOMPwin, userModel);
        if (header != null) {
            Events.sendEvent("onTitleChange", header, getPageName());
        }
    }
    /**
     * Clears the department and group remembered in userModel before the chooser is shown again
     * with the current codes.
     */
    public void onDepartmentChange(Event e) {
        userModel.setLastDepartment(null);
        userModel.setLastGroup(null);
        DepartChangeController.view(journalOMPwin, departmentCode, groupCode, userModel.getCurrentUser());
    }
    /**
     * A unit from the "EKC-Groups" dictionary carries the group in unitCode and its department in
     * referCode; any other unit is a department, and the group is cleared. Null data keeps both
     * codes but still recounts and reloads.
     */
    public void onDepartment(Event e) {
        if (e.getData() != null) {
            DictUnit du = (DictUnit)e.getData();
            if ("EKC-Groups".equals(du.getDictCode())) {
                departmentCode = du.getReferCode();
                groupCode = du.getUnitCode();
            } else {
                departmentCode = du.getUnitCode();
                groupCode = null;
            }
        }
        if (header != null) {
            Events.sendEvent("onTitleChange", header, getPageName());
        }
        sizer = null;
        binder = CommonModel.loadAll(binder, journalOMPwin);
        // Forces the window to redraw after the rebind.
        journalOMPwin.invalidate();
    }
    public String getDepartmentCode() {
        return this.departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public String getGroupCode() {
        return this.groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    /**
     * Lazily rebuilds the sizer after any reset, so the count queries run on the first read that
     * follows a filter change.
     */
    private Sizer getSizer() {
        if (sizer == null) {
            sizer = new Sizer(pageSize);
        }
        return sizer;
    }

    public Long getCurrPage() {
        return getSizer().getCurrPage();
    }
    public void setCurrPage(Long val) {
        getSizer().setCurrPage(val);
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    public String getPageMax() {
        return (new StringBuilder()).append(getSizer().getPageMax()).toString();
    }
    /**
     * True from page 2 onward, so the controls for going back are shown only when there is an
     * earlier page.
     */
    public Boolean getNotBegin() {
        if (getSizer().getCurrPage() > 1) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * True while the current page is below pageMax: with pageMax 3, page 2 gives true and page 3
     * gives false.
     */
    public Boolean getNotEnd() {
        if (getSizer().getCurrPage() < getSizer().getPageMax()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * The page navigation handlers move the existing sizer and rebind. They keep the cached
     * totals, because the filter has not changed.
     */
    public void onClick$beginPage() {
        getSizer().setCurrPage(1L);
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    public void onClick$decPage() {
        getSizer().decriment();
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    public void onClick$incPage() {
        getSizer().incriment();
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    public void onClick$endPage() {
        getSizer().setCurrPage(getSizer().getPageMax());
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    /**
     * Each column owns an odd/even pair of codes. A second click on the same column flips odd to
     * even, and any other state sets the odd code: from 0 a click on col1 gives 1, then 2, then 1
     * again, and from 2 a click on col2 gives 3.
     */
    public void onClick$col1() {
    	sortType = sortType == 1 ? 2 : 1;
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    public void onClick$col2() {
    	sortType = sortType == 3 ? 4 : 3;
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    public void onClick$col3() {
    	sortType = sortType == 5 ? 6 : 5;
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    public void onClick$col4() {
    	sortType = sortType == 7 ? 8 : 7;
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    public void onClick$col5() {
    	sortType = sortType == 9 ? 10 : 9;
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    public void onClick$col6() {
    	sortType = sortType == 11 ? 12 : 11;
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    public void onClick$col7() {
    	sortType = sortType == 13 ? 14 : 13;
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    /**
     * Leaving this field may change the search criteria, so the sizer is dropped and the totals
     * are recounted on the rebind.
     */
    public void onBlur$rnumber() {
        sizer = null;
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    /**
     * Toggling the year option changes which rows count, so the totals are recomputed as in
     * onBlur$rnumber.
     */
    public void onCheck$lastYear() {
        sizer = null;
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }

    /**
     * Fetches one page only, starting at the sizer's offset and ordered by sortType.
     */
    public List<OmpJournal> getAll() {
        List<OmpJournal> ret = crimesDAO.getOMPjournal(departmentCode, groupCode,
                (new Integer(Calendar.getInstance().get(Calendar.YEAR))).toString(),
                crimeModel.getSearchOMP(), getSizer().getOffset(), sortType);
        return ret;
    }
    /**
     * The leading space is part of the returned value; onClick$print depends on it when it trims
     * and measures the length.
     */
    public String getTotal() {
        return " " + getSizer().getTotal();
    }
    public String getTotalNoNumberUGD() {
        return " " + getSizer().getTotalNoNumberUGD();
    }

    /**
     * The clicked row component carries its OmpJournal under the "jomp" attribute. Both the entry
     * and its crime are selected before navigation so the next page finds them in crimeModel.
     */
    public void onClick$select(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        OmpJournal jomp = (OmpJournal) target.getAttribute("jomp");
        crimeModel.setSelectedOMP(jomp);
        crimeModel.setSelectedCrime(jomp.getOmp().getCrime());
        MainLayoutComposer.goTo("oneOMP");
    }
    public void onClick$commonPart(Event e) {
        // A forwarded click is unwrapped so that getTarget returns the row component that holds
        // the "crime" attribute.
        if (e instanceof ForwardEvent) {
            e = ((ForwardEvent) e).getOrigin();
        }
        // Set before the editor opens, so the onCrimeDefined that the editor triggers only reloads
        // and does not start the add flow.
        isCommonPartEditor = true;
        Crime crime = (Crime) e.getTarget().getAttribute("crime");
        EditCommonPartController.view(journalOMPwin, crime);
    }
    public void onClick$searchOMP() {
        SearchOmpController.view(journalOMPwin, crimeModel.getSearchOMP());
    }
    /**
     * Replaces the search with a fresh SearchOMP and resets the sizer so the totals count the
     * unfiltered set.
     */
    public void onClick$unsearch() {
        crimeModel.setSearchOMP(new SearchOMP());
        sizer = null;
        binder = CommonModel.loadAll(binder, journalOMPwin);
    }
    /**
     * Null data, for example a cancelled search dialog, leaves the search and the counts
     * untouched.
     */
    public void onSearchSelected(Event e) {
        if (e.getData() != null) {
            crimeModel.setSearchOMP((SearchOMP)e.getData());
            sizer = null;
            binder = CommonModel.loadAll(binder, journalOMPwin);
        }
    }
    /**
     * The crime picked in this dialog returns through onCrimeDefined with isCommonPartEditor
     * false.
     */
    public void onClick$addOMP() {
        AddCommonPartController.view(journalOMPwin, false, false, departmentCode);
    }
    public void onCrimeDefined(Event e) {
        // The flag is cleared after the reload so that the next crime event goes down the add path
        // again.
        if (isCommonPartEditor) {
            binder = CommonModel.loadAll(binder, journalOMPwin);
            isCommonPartEditor = false;
        } else {
            if (e.getData() != null) {
                Crime crime = (Crime)e.getData();
                // With no existing OMP candidates for the crime, a new entry is built in memory
                // with today's date, type code "01" and the current department and group, then
                // opened on "oneOMP". Otherwise the user chooses among the candidates.
                List<Omp> lstCandidats = crimesDAO.getOMPcandidats(crime, departmentCode, groupCode);
                if (lstCandidats.isEmpty()) {
                    Omp omp = new Omp();
                    omp.setCrime(crime);
                    omp.setOmpDate(new Date());
                    omp.setTypeCode("01");
                    OmpJournal jomp = new OmpJournal();
                    jomp.setDepartmentCode(departmentCode);
                    jomp.setGroupCode(groupCode);
                    jomp.setOmp(omp);
                    crimeModel.setSelectedCrime(crime);
                    crimeModel.setSelectedOMP(jomp);
                    MainLayoutComposer.goTo("oneOMP");
                } else {
                    SelectOmpController.view(journalOMPwin, lstCandidats, departmentCode, groupCode);
                }
            }
        }
    }

    public void onClick$print() {
        // getTotal returns " " plus the count, so " 0" trims to "0" and blocks printing. A length
        // above 4 means at least four digits: " 999" passes, while " 1000", of length 5, is
        // rejected.
        String sAll = getTotal();
        if ("0".equals(sAll.trim())) {
            throw new WrongValueException("Ничего не выброано для распечатки.");
        }
        if (sAll.length() > 4) {
            throw new WrongValueException("Размер выборки должен быть меньше 1000.");
        }
        SelectColumnsController.view(journalOMPwin, allCols);
    }

    /**
     * Layout for m crime kinds and n exhibit types: row 0 holds the title merged over columns
     * 1..n, and row 1 the rotated type headers. Rows 2..m+1 hold the data, with the crime name in
     * column 0 and the row total in column n+1. Row m+2 holds the column totals and the grand
     * total, row m+3 is a blank spacer, and the filter lines start at row m+4. With m=2 and n=3,
     * the data goes in rows 2–3, the totals in row 4 with the grand total at column 4, and the
     * filters from row 6.
     */
    public void onClick$printReport() {
        Workbook wb = new HSSFWorkbook();
        // Must come before any cell is written, because the style fields are null until it runs.
        prepareStyles(wb);
        Sheet sheet = wb.createSheet("Изъятия на ОМП.");
        sheet.setColumnWidth(0, 12000);
        sheet.setDisplayGridlines(false);  // Отдельно проставляем границы
        sheet.setPrintGridlines(false);
        sheet.getPrintSetup().setLandscape(false);
        sheet.getPrintSetup().setHeaderMargin(0.5);
        sheet.getPrintSetup().setFooterMargin(0.5);

        // Each element is read as an Object[] of {crime code, exhibit type code, Long count}.
        List<Object> units = crimesDAO.getOMPreport(departmentCode, groupCode,
                    (new Integer(Calendar.getInstance().get(Calendar.YEAR))).toString(),
                    crimeModel.getSearchOMP());
        List<DictUnit> crimes = new ArrayList<DictUnit>();
        List<DictUnit> eTypes = new ArrayList<DictUnit>();
        // One shared placeholder stands for any code missing from its dictionary, so all unknown
        // codes merge into a single "не известно" row or column. Its order string of nines sorts
        // it after lower digit strings of the same length.
        DictUnit empty = new DictUnit();
        empty.setValue("не известно");
        empty.setOrder("99999999999");
        // First pass: collects the distinct crime kinds and exhibit types. De-duplication uses
        // List.contains, so it follows DictUnit.equals.
        for(Object obj : units) {
            Object[] unit = (Object[]) obj;
            DictUnit crime = DictionariesDAO.getValue("Incident", (String)unit[0]);
            if (crime == null) {
                crime = empty;
            }
            DictUnit eType = DictionariesDAO.getValue("ImprssmntExhibit", (String)unit[1]);
            if (eType == null) {
                eType = empty;
            }
            if (!crimes.contains(crime)) {
                crimes.add(crime);
            }
            if (!eTypes.contains(eType)) {
                eTypes.add(eType);
            }
        }
        sort(crimes);
        sortByParent(eTypes);

        Row row = sheet.createRow(0);
        row.setHeightInPoints((float)50);
        for(int iCol=1; iCol<eTypes.size()+1; iCol++) {
            Cell cell = row.createCell(iCol);
            cell.setCellStyle(styleTitle);
        }
        // The merge and title are skipped when there are no types, since the range would end
        // before it starts.
        if (!eTypes.isEmpty()) {
            sheet.addMergedRegion(new CellRangeAddress(0, 0, 1, eTypes.size()));
            Cell cell = sheet.getRow(0).getCell(1);
            cell.setCellValue("Изъятия по составу преступления и планируемому применению.");
        }
        row = sheet.createRow(1);
        row.setHeightInPoints((float)300);
        for(int iCol=1; iCol<eTypes.size()+1; iCol++) {
            Cell cell = row.createCell(iCol);
            cell.setCellStyle(styleHeader);
        }
        // Every data and total cell is created and styled up front, because the accumulation loop
        // below reads rows and cells with getRow and getCell and expects them to exist.
        for(int iRow=2; iRow<crimes.size()+2; iRow++) {
            row = sheet.createRow(iRow);
            row.setHeightInPoints((float)30);
            Cell cell = row.createCell(0);
            cell.setCellStyle(style1);
            for(int iCol=1; iCol<eTypes.size()+1; iCol++) {
                cell = row.createCell(iCol);
                cell.setCellStyle(style0);
            }
            cell = row.createCell(eTypes.size()+1);
            cell.setCellStyle(style2);
        }
        row = sheet.createRow(crimes.size()+2);
        row.setHeightInPoints((float)30);
        for(int iCol=1; iCol<eTypes.size()+2; iCol++) {
            Cell cell = row.createCell(iCol);
            cell.setCellStyle(style2);
        }
        double[] sumByType = new double[eTypes.size()];
        double[] sumByCrime = new double[crimes.size()];
        double total = 0;
        // Second pass: resolves each code again to the same list entry through indexOf and adds
        // the count. Repeated pairs accumulate, because a blank cell reads as 0: units (A,X,3) and
        // (A,X,2) give 5 in cell A/X.
        for(Object obj : units) {
            Object[] unit = (Object[]) obj;
            DictUnit crime = DictionariesDAO.getValue("Incident", (String)unit[0]);
            if (crime == null) {
                crime = empty;
            }
            DictUnit eType = DictionariesDAO.getValue("ImprssmntExhibit", (String)unit[1]);
            if (eType == null) {
                eType = empty;
            }
            int itp = eTypes.indexOf(eType);
            int icr = crimes.indexOf(crime);
            double val = (Long)unit[2];
            sumByType[itp] += val;
            sumByCrime[icr] += val;
            total += val;

            Cell cell = sheet.getRow(icr+2).getCell(itp+1);
            cell.setCellValue(cell.getNumericCellValue() + val);
        }
        // A column header is the parent expertise, found through the type's referCode, then "; ",
        // then the type name. A missing parent prints the placeholder value.
        for(int iCol=0; iCol<eTypes.size(); iCol++) {
            DictUnit du = eTypes.get(iCol);
            DictUnit mdu = DictionariesDAO.getValue("ImprssmntExprt", du.getReferCode());
            Cell cell = sheet.getRow(1).getCell(iCol+1);
            cell.setCellValue((mdu != null ? mdu : empty).getValue() + "; " + du.getValue());
            cell = sheet.getRow(crimes.size()+2).getCell(iCol+1);
            cell.setCellValue(sumByType[iCol]);
        }
        for(int iRow=0; iRow<crimes.size(); iRow++) {
            DictUnit du = crimes.get(iRow);
            Cell cell = sheet.getRow(iRow+2).getCell(0);
            cell.setCellValue(du.getValue());
            cell = sheet.getRow(iRow+2).getCell(eTypes.size()+1);
            cell.setCellValue(sumByCrime[iRow]);
        }
        Cell cell = sheet.getRow(crimes.size()+2).getCell(eTypes.size()+1);
        cell.setCellValue(total);

        // This spacer row sits between the totals and the filter lines, since pushLine writes to
        // the row after the one it is given.
        row = sheet.createRow(crimes.size()+3);
        row.setHeightInPoints((float)100);
        printFilterValues(sheet, crimes.size()+3);

        // The workbook is written to memory and sent to the browser as "OMP-Report.xls".
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = null;
        try {
            wb.write(baos);
            bais = new ByteArrayInputStream(baos.toByteArray());
            Filedownload.save(bais, ".xls", "OMP-Report.xls");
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
     * Repeats passes over the list until one pass moves nothing. Each out-of-order neighbour pair
     * is fixed by moving the left element one place right, and equal orders are never moved.
     * Orders are compared as strings, so "10" sorts before "9". Example: [3,1,2] becomes [1,3,2]
     * and then [1,2,3] in the first pass; the second pass moves nothing, and the loop ends.
     */
    private void sort(List<DictUnit> list) {
        if (list.size() < 2) {
            return;
        }
        DictUnit tmp;
        do {
            tmp = null;
            for(int i=1; i<list.size(); i++) {
                if (list.get(i).getOrder().compareTo(list.get(i-1).getOrder()) < 0) {
                    tmp = list.get(i-1);
                    list.remove(i-1);
                    list.add(i, tmp);
                }
            }
        } while (tmp != null);
    }
    /**
     * Orders by the parent expertise's order first and the type's own order second. The parents
     * list runs parallel to list and is swapped in step with it, so index i always pairs a type
     * with its own parent. Types without a parent get a placeholder order of nines and sort after
     * their siblings' parents.
     */
    private void sortByParent(List<DictUnit> list) {
        if (list.size() < 2) {
            return;
        }
        List<DictUnit> parents = new ArrayList<DictUnit>();
        for (DictUnit du : list) {
            DictUnit mdu = DictionariesDAO.getValue("ImprssmntExprt", du.getReferCode());
            if (mdu == null) {
                mdu = new DictUnit();
                mdu.setOrder("99999999999");
            }
            parents.add(mdu);
        }
        DictUnit tmp;
        do {
            tmp = null;
            for(int i=1; i<list.size(); i++) {
                // Swaps only when the right parent is not greater and is either smaller, or equal
                // while the right type's own order is smaller.
                if (parents.get(i).getOrder().compareTo(parents.get(i-1).getOrder()) <= 0 &&
                        (parents.get(i).getOrder().compareTo(parents.get(i-1).getOrder()) < 0 ||
                         list.get(i).getOrder().compareTo(list.get(i-1).getOrder()) < 0)) {
                    tmp = list.get(i-1);
                    list.remove(i-1);
                    list.add(i, tmp);
                    tmp = parents.get(i-1);
                    parents.remove(i-1);
                    parents.add(i, tmp);
                }
            }
        } while (tmp != null);
    }
    /**
     * The department, group and year lines are always written. Each other criterion adds a line
     * only when it is set and not blank. Every pushLine returns the row it used, and the next call
     * writes below it.
     */
    private void printFilterValues(Sheet sheet, int nRow) {
        SearchOMP search = crimeModel.getSearchOMP();

        String val = "Отдел:";
        if (departmentCode != null) {
            val += " " + DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue() + ".";
        }
        nRow = pushLine(sheet, nRow, val);

        val = "Группа:";
        if (groupCode != null) {
            val += " " + DictionariesDAO.getValue("EKC-Groups", groupCode).getValue() + ".";
        } else {
            val += " -.";
        }
        nRow = pushLine(sheet, nRow, val);

        if (search.getIsLastYearOnly()) {
            val = "Только текщий год (" + Calendar.getInstance().get(Calendar.YEAR) + ").";
        } else {
            val = "Без ограничения года.";
        }
        nRow = pushLine(sheet, nRow, val);

        if (search.getNumber() != null && search.getNumber().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Маска для номера ОМП: " + search.getNumber() + ".");
        }
        if (search.getVidDU() != null && search.getVidDU().getUnitCode() != null) {
            nRow = pushLine(sheet, nRow, "Вид ОМП: " + search.getVidDU().getValue() + ".");
        }
        if (search.getDateOMPbegin() != null) {
            nRow = pushLine(sheet, nRow, "Дата ОМП от: " + DictionariesDAO.DATE_FORMAT.format(search.getDateOMPbegin())
                    + ".");
        }
        if (search.getDateOMPend() != null) {
            nRow = pushLine(sheet, nRow, "Дата ОМП до: " + DictionariesDAO.DATE_FORMAT.format(search.getDateOMPend())
                    + ".");
        }
        if (search.getSog() != null && search.getSog().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Маска для членов СОГ: " + search.getSog() + ".");
        }
        if (search.getFabula() != null && search.getFabula().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Маска для фабулы ОМП: " + search.getFabula() + ".");
        }
        if (search.getUgdNumber() != null && search.getUgdNumber().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Маска для номера дела: " + search.getUgdNumber() + ".");
        }
        if (search.getDateCrimeBegin() != null) {
            nRow = pushLine(sheet, nRow, "Дата преступления от: "
                    + DictionariesDAO.DATE_FORMAT.format(search.getDateCrimeBegin()) + ".");
        }
        if (search.getDateCrimeEnd() != null) {
            nRow = pushLine(sheet, nRow, "Дата преступления до: "
                    + DictionariesDAO.DATE_FORMAT.format(search.getDateCrimeEnd()) + ".");
        }
        if (search.getOp() != null && search.getOp().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Маска для ОП: " + search.getOp() + ".");
        }
        if (search.getKusp() != null && search.getKusp().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Маска для КУСП: " + search.getKusp() + ".");
        }
        if (search.getStreet() != null && search.getStreet().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Маска для названия улиц: " + search.getStreet() + ".");
        }
        if (search.getHouseBegin() != null && search.getHouseBegin().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Номер дома от: " + search.getHouseBegin() + ".");
        }
        if (search.getHouseEnd() != null && search.getHouseEnd().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Номер дома до: " + search.getHouseEnd() + ".");
        }
        if (search.getKorpBegin() != null && search.getKorpBegin().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Номер корпуса от: " + search.getKorpBegin() + ".");
        }
        if (search.getKorpEnd() != null && search.getKorpEnd().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Номер корпуса до: " + search.getKorpEnd() + ".");
        }
        if (search.getFlatBegin() != null && search.getFlatBegin().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Номер квартиры от: " + search.getFlatBegin() + ".");
        }
        if (search.getFlatEnd() != null && search.getFlatEnd().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Номер квартиры до: " + search.getFlatEnd() + ".");
        }
        // A non-empty crime list takes precedence over the main/sub kind choice. The text starts
        // with a trailing space, so no comma goes before the first value: values A and B give "…:
        // A, B.".
        if (!search.getCrList().isEmpty()) {
            val = "Фильтр видов преступлений: ";
            for (DictUnit du : search.getCrList()) {
                if (!val.endsWith(" ")) {
                    val += ", ";
                }
                val += du.getValue();
            }
            nRow = pushLine(sheet, nRow, val + ".");
        } else if (search.getMainDU() != null && search.getMainDU().getUnitCode() != null) {
            if (search.getSubDU() != null && search.getSubDU().getUnitCode() != null) {
                nRow = pushLine(sheet, nRow, "Вид преступления: " + search.getMainDU().getValue()
                        + "; " + search.getSubDU().getValue() + ".");
            } else {
                nRow = pushLine(sheet, nRow, "Вид преступления: " + search.getMainDU().getValue() + ".");
            }
        }
        if (search.getUkNum1() != null && search.getUkNum1().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Фильтр статьи УК РФ: " + search.getUkNum1() + ".");
        }
        if (search.getUkNum2() != null && search.getUkNum2().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Фильтр части УК РФ: " + search.getUkNum2() + ".");
        }
        if (search.getUkNum3() != null && search.getUkNum3().trim().length() > 0) {
            nRow = pushLine(sheet, nRow, "Фильтр пункта УК РФ: " + search.getUkNum3() + ".");
        }
        if (search.getEvidenceDU() != null && search.getEvidenceDU().getUnitCode() != null) {
            // The unit code "-1" selects the line for entries without evidence instead of naming
            // an expertise.
            if ("-1".equals(search.getEvidenceDU().getUnitCode())) {
                nRow = pushLine(sheet, nRow, "Только ОМП без изъятий.");
            } else {
                nRow = pushLine(sheet, nRow, "Фильтр по планируемой экспертизе: "
                        + search.getEvidenceDU().getValue() + ".");
            }
        }
    }
    /**
     * Moves down one row before writing, styles cells 0–9, merges columns 0–10 and puts the text
     * in cell 0. The returned index is the row just written.
     */
    private int pushLine(Sheet sheet, int n, String value) {
        n++;
        Row row = sheet.createRow(n);
        for(int i=0; i<10; i++) {
            Cell cell = row.createCell(i);
            cell.setCellStyle(styleFooter);
        }
        sheet.addMergedRegion(new CellRangeAddress(n, n, 0, 10));
        row.getCell(0).setCellValue(value);
        return n;
    }

    /**
     * Filled by prepareStyles for one workbook at a time. POI styles belong to the workbook that
     * created them, so each report builds its own.
     */
    private CellStyle style0;
    private CellStyle style1;
    private CellStyle style2;
    private CellStyle styleTitle;
    private CellStyle styleHeader;
    private CellStyle styleHeader0;
    private CellStyle styleFooter;
    /**
     * style0 is for data cells, style1 for grey crime-name cells, style2 for bold totals,
     * styleHeader for the rotated type headers, styleTitle for the merged title and styleFooter
     * for the filter lines.
     */
    private void prepareStyles(Workbook wb) {
        Font fontMain = wb.createFont();
        fontMain.setFontName("Arial Cyr");
        fontMain.setFontHeightInPoints((short) 10);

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
        style1.setBorderTop(CellStyle.BORDER_THIN);
        style1.setBorderBottom(CellStyle.BORDER_THIN);
        style1.setBorderLeft(CellStyle.BORDER_THIN);
        style1.setBorderRight(CellStyle.BORDER_THIN);
        style1.setWrapText(true);
        style1.setFont(fontMain);
        style1.setFillPattern(CellStyle.SOLID_FOREGROUND);
        style1.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);

        Font font2 = wb.createFont();
        font2.setFontName("Arial Cyr");
        font2.setFontHeightInPoints((short) 11);
        font2.setBoldweight(Font.BOLDWEIGHT_BOLD);

        style2 = wb.createCellStyle();
        style2.setAlignment(CellStyle.ALIGN_CENTER);
        style2.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style2.setBorderTop(CellStyle.BORDER_THIN);
        style2.setBorderBottom(CellStyle.BORDER_THIN);
        style2.setBorderLeft(CellStyle.BORDER_THIN);
        style2.setBorderRight(CellStyle.BORDER_THIN);
        style2.setWrapText(true);
        style2.setFont(font2);

        styleHeader = wb.createCellStyle();
        styleHeader.setAlignment(CellStyle.ALIGN_CENTER);
        styleHeader.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleHeader.setBorderBottom(CellStyle.BORDER_THIN);
        styleHeader.setBorderRight(CellStyle.BORDER_THIN);
        styleHeader.setBorderLeft(CellStyle.BORDER_THIN);
        // A rotation of -90 turns header text to run downward, which is why row 1 is given a
        // height of 300 points.
        styleHeader.setRotation((short)-90);
        styleHeader.setWrapText(true);
        styleHeader.setFont(fontMain);
        styleHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
        styleHeader.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);

        styleHeader0 = wb.createCellStyle();
        styleHeader0.setAlignment(CellStyle.ALIGN_CENTER);
        styleHeader0.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleHeader0.setBorderBottom(CellStyle.BORDER_THIN);
        styleHeader0.setBorderLeft(CellStyle.BORDER_THIN);
        styleHeader0.setBorderRight(CellStyle.BORDER_THIN);
        styleHeader0.setRotation((short)-90);
        styleHeader0.setWrapText(true);
        styleHeader0.setFont(fontMain);
        styleHeader0.setFillPattern(CellStyle.SOLID_FOREGROUND);
        styleHeader0.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);

        Font fontTitle = wb.createFont();
        fontTitle.setFontName("Arial Cyr");
        fontTitle.setFontHeightInPoints((short) 14);
        styleTitle = wb.createCellStyle();
        styleTitle.setAlignment(CellStyle.ALIGN_CENTER);
        styleTitle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleTitle.setBorderBottom(CellStyle.BORDER_THIN);
        styleTitle.setWrapText(true);
        styleTitle.setFont(fontTitle);

        styleFooter = wb.createCellStyle();
        styleFooter.setAlignment(CellStyle.ALIGN_LEFT);
        styleFooter.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleFooter.setWrapText(true);
        styleFooter.setFont(fontMain);
    }
}
