/*
 * Spring-managed ZK controller for the journal window of expertz records with type code "02",
 * shown as a paged, sortable table and exported through PrintVersion hooks. Department and group
 * codes, picked through DepartChangeController, together with the search filter kept in
 * crimeModel, drive every query. The lazily built Sizer caches record totals and the current page;
 * any change to the filter or department nulls it so the next getter recounts. Handlers change
 * state and then call CommonModel.loadAll to rebind the window. The add flow chains
 * AddCommonPartController, onCrimeDefined, ExpertzTypeController and onExpTypeSelected before
 * opening "oneExp".
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.AddCommonPartController;
import LANTANIX.controllers.components.DepartChangeController;
import LANTANIX.controllers.components.EditCommonPartController;
import LANTANIX.controllers.components.ExpertzTypeController;
import LANTANIX.controllers.components.SelectColumnsController;
import LANTANIX.controllers.forms.SearchExpController;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.SearchExpertz;
import LANTANIX.core.SpecInExp;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExpertzDAO;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.AbstractSizer;
import LANTANIX.zk.PrintVersion;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("journalIssWin")
public class JournalIssController extends PrintVersion {
    @Resource
    private Window journalIssWin;
    @Resource
    private ExpertzDAO expertzDAO;
    @Resource
    private CrimeModel crimeModel;
    @Resource
    private UserModel userModel;
    private final static String pageName = "Журнал Исследований";
    private final static String fileName = "components/header.zul";
    /**
     * Column titles for the export; their order matches the case numbers in fillCells and the
     * entries of hflex (20 each).
     */
    private final static String[] allCols = {"Номер п/п", "Рег.номер", "Дата прест.", "Статья УК РФ", "№ УГД", "Дата УГД", "КУСП / ОП", "Состав преступления", "Район", "Адрес", 
	"Инициатор", "Эксперты", "Свойства", "Поступление", "Завершение", "Выдача закл.", "Вид исследования", "Номер ИК", "Вывод", "Отдел ЭКЦ"};
    private final static int[] hflex = {1, 2,2,2,2,2,2,6,3,5, 3,6,3,2,2,2,3,2,3,3};
    private final static Long pageSize = 20L;
    private AnnotateDataBinder binder;
    private Window header;
    private String departmentCode;
    private String groupCode;
    /**
     * Built once per filter state: the three DAO counts use the same department, group, type and
     * search filter, differing only in which date must be non-null, and paging is sized by the
     * arrival-date count alone.
     */
    private class Sizer extends AbstractSizer {
	private Long total;
	private Long total2;
	private Long total3;
	Sizer(Long pageSize) {
	    setPageSize(pageSize);
	    total = expertzDAO.getTotal(departmentCode, groupCode, "02", crimeModel.getSearchIss(), " and e.arrivalDate is not null");
	    total2 = expertzDAO.getTotal(departmentCode, groupCode, "02", crimeModel.getSearchIss(), " and e.endDate is not null");
	    total3 = expertzDAO.getTotal(departmentCode, groupCode, "02", crimeModel.getSearchIss(), " and e.conclusionDate is not null");
	    countSize(total);
	}
	public Long getTotal() { return total; }
	public Long getTotal2() { return total2; }
	public Long getTotal3() { return total3; }
    }
    private Sizer sizer = null;
    private int sortType = 0;
    /**
     * Set by onClick$commonPart so the next onCrimeDefined reloads the table instead of starting
     * the add-exp flow.
     */
    private Boolean isCommonPartEditor = false;
    /**
     * Milliseconds spent in the last getExps fetch, including setProperties.
     */
    private long testTime = 0;

    public String[] getAllColumns() {
	return allCols;
    }
    public int[] getAllHflexs() {
	return hflex;
    }
    public String getSheetName() {
	return "Исследования";
    }
    public String getTitle() {
	return "Сводка по исследованиям.";
    }
    /**
     * Unlike getExps, passes no page offset and does not check departmentCode; each record gets
     * setProperties before the rows go to fillCells.
     */
    public List<Object> getData() {
	List<Object> ret = expertzDAO.getIssOnly(departmentCode, groupCode, crimeModel.getSearchIss(), sortType);
	for (Object expertz : ret) {
	    expertzDAO.setProperties((Expertz)expertz);
	}
	return ret;
    }
    /**
     * iline is zero-based, so row 0 prints "1". Crime columns 2 to 9 return "" when the crime id
     * is "empty fabula", and dates go through DictionariesDAO.DATE_FORMAT, with null dates giving
     * "".
     */
    public String fillCells(int iline, Object obj, int icol) {
	Expertz exp = (Expertz) obj;
	Crime crime = exp.getCrime();
	switch (icol) {
	    case 0: return new StringBuilder().append(iline+1).toString();
	    case 1: return exp.getNumber();
	    case 2:
		{
		    if ("empty fabula".equals(crime.getId()))
			return "";
		    Date cd = crime.getCrimeDate();
		    if (cd != null) 
			return DictionariesDAO.DATE_FORMAT.format(cd);
		    return "";
		}
	    case 3:
		if ("empty fabula".equals(crime.getId())) return "";
		return crime.getUKodexNumText();
	    case 4: 
		if ("empty fabula".equals(crime.getId())) return "";
		return crime.getNumDela();
	    case 5: 
		{
		    if ("empty fabula".equals(crime.getId()))
			return "";
		    Date cd = crime.getUgdDate();
		    if (cd != null) return DictionariesDAO.DATE_FORMAT.format(cd);
		    return "";
		}
	    case 6:
		if ("empty fabula".equals(crime.getId())) return "";
		return crime.getKuspOm();
	    case 7:
		if ("empty fabula".equals(crime.getId())) return "";
		// Details are appended only when present and not "-"; for example name "Theft" with
		// details "Car" gives "Theft. Car".
		if (crime.getCrimeNameDetails() != null && !"-".equals(crime.getCrimeNameDetails())) {
		    return new StringBuilder(String.valueOf(crime.getCrimeName())).append(". ").append(crime.getCrimeNameDetails()).toString();
		} else {
		    return crime.getCrimeName();
		}
	    case 8: 
		if ("empty fabula".equals(crime.getId())) return "";
		return crime.getAddress().getAreaText();
	    case 9:
		if ("empty fabula".equals(crime.getId())) return "";
		return crime.getAddress().getAddressText();
	    case 10: return exp.getInitorText();
	    case 11: 
		{
		    String line = "";
		    // Operator names are joined with ";\n", so two experts print on two lines; a null list
		    // gives "".
		    List<SpecInExp> lspec = expertzDAO.getSpecials(exp);
		    if (lspec != null) {
			for (SpecInExp sie : lspec) {
			    if (line.length() > 0) line += ";\n";
			    line += sie.getOperator().getFio();
			}
			return line;
		    } else return line;
		}
	    case 12: return exp.getPropertyText();
	    case 13: 
		{
		    Date cd = exp.getArrivalDate();
		    if (cd != null) return DictionariesDAO.DATE_FORMAT.format(cd);
		    return "";
		}
	    case 14:
		{
		    Date cd = exp.getEndDate();
		    if (cd != null) return DictionariesDAO.DATE_FORMAT.format(cd);
		    return "";
		}
	    case 15: 
		{
		    Date cd = exp.getConclusionDate();
		    if (cd != null) return DictionariesDAO.DATE_FORMAT.format(cd);
		    return ""; 
		}
	    case 16: return exp.getGenusDU().getValue();
	    case 17: 
		{
		    // Only non-null registration numbers are kept, one per line.
		    List<InfoCard> lik = expertzDAO.getIKs(exp);
		    String line = "";
		    for (InfoCard ik : lik) {
			if (ik.getRegNum() != null) {
			    if (line.length() > 0) line+="\n";
			    line += ik.getRegNum();
			}
		    }    
		    return line;
		}
	    case 18: return exp.getResumesText();
	    case 19:
		if (exp.getDepartmentCode() != null) 
		    return  DictionariesDAO.getValue("Regions-EKC", exp.getDepartmentCode()).getValue();
		else return "";
	}
	return "";
    }
    public String getReportFileName() { return "Issleds.xls"; }
    
    /**
     * Appends each chosen unit's dictionary value followed by a period, e.g. department and group
     * both set give title + " Dept." + " Group.".
     */
    public String getPageName() {
	String ret = pageName;
	if (departmentCode != null) {
	    ret += new StringBuilder(" ")
		.append(DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue()).append(".").toString();
	}
	if (groupCode != null) {
	    ret += new StringBuilder(" ")
		.append(DictionariesDAO.getValue("EKC-Groups", groupCode).getValue()).append(".").toString();
	}
	return ret;
    }
    public String getFileName() {
	return fileName;
    }
    /**
     * The header window arrives through this event; until then onCreate and onDepartment skip the
     * title update.
     */
    public void onHeaderDefined(Event e) {
	if (e.getData() instanceof Window) {
	    header = (Window) e.getData();
        }
    }
    
    public void onCreate(CreateEvent e) {
	DepartChangeController.view(journalIssWin, userModel);
	if (header != null)
	    Events.sendEvent("onTitleChange", header, getPageName());
    }
    /**
     * Clears the remembered department and group in userModel before reopening the chooser with
     * the current codes.
     */
    public void onDepartmentChange(Event e) {
	userModel.setLastDepartment(null);
	userModel.setLastGroup(null);
	DepartChangeController.view(journalIssWin, departmentCode, groupCode, userModel.getCurrentUser());
    }
    /**
     * A group entry carries its department in referCode, so both codes are set; any other entry
     * selects a whole department and clears the group. Even with null data the title, totals and
     * binding are refreshed.
     */
    public void onDepartment(Event e) {
	if (e.getData() != null) {
	    DictUnit du = (DictUnit) e.getData();
	    if ("EKC-Groups".equals(du.getDictCode())) {
		departmentCode = du.getReferCode();
		groupCode = du.getUnitCode();
	    } else {
		departmentCode = du.getUnitCode();
		groupCode = null;
	    }
	}
	if (header != null)
	    Events.sendEvent("onTitleChange", header, getPageName());
	// Totals depend on the department and group, so the cached Sizer must be discarded before
	// rebinding.
	sizer = null;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public String getDepartmentCode() {
        return departmentCode;
    }
    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }
    public String getGroupCode() {
        return groupCode;
    }
    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }
    /**
     * Lazily creates the Sizer, which runs three count queries; callers null the field to force a
     * recount.
     */
    private Sizer getSizer() {
	if (sizer == null)
	    sizer = new Sizer(pageSize);
	return sizer;
    }
    public Long getCurrPage() {
	return getSizer().getCurrPage();
    }
    /**
     * Keeps the cached totals; only the page moves before the table is rebound.
     */
    public void setCurrPage(Long val) {
	getSizer().setCurrPage(val);
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public String getPageMax() {
	return new StringBuilder().append(getSizer().getPageMax()).toString();
    }
    /**
     * True from page 2 on, so the back buttons can be hidden on page 1.
     */
    public Boolean getNotBegin() {
	if (getSizer().getCurrPage() > 1L) {
	    return true;
	}
	return false;
    }
    public Boolean getNotEnd() {
	if (getSizer().getCurrPage() < getSizer().getPageMax()) {
	    return true;
	}
	return false;
    }
    public void onClick$beginPage() {
	getSizer().setCurrPage(1L);
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$decPage() {
	getSizer().decriment();
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$incPage() {
	getSizer().incriment();
	binder = CommonModel.loadAll(binder, journalIssWin);
    } 
    public void onClick$endPage() {
	getSizer().setCurrPage(getSizer().getPageMax());
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    /**
     * Each column header toggles between an odd and the next even sort code; clicking col3 from
     * code 0 gives 5, again 6, again 5, while clicking another column switches to that column's
     * odd code.
     */
    public void onClick$col1() {
	sortType = (sortType == 1) ? 2 : 1;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$col2() {
	sortType = (sortType == 3) ? 4 : 3;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$col3() {
	sortType = (sortType == 5) ? 6 : 5;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$col4() {
	sortType = (sortType == 7) ? 8 : 7;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$col5() {
	sortType = (sortType == 9) ? 10 : 9;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$col6() {
	sortType = (sortType == 11) ? 12 : 11;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }		
    public void onClick$col7() {
	sortType = (sortType == 13) ? 14 : 13;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$col8() {
	sortType = (sortType == 15) ? 16 : 15;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$col9() {
	sortType = (sortType == 17) ? 18 : 17;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$col10() {
	sortType = (sortType == 19) ? 20 : 19;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$col11() {
	sortType = (sortType == 21) ? 22 : 21;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$col12() {
	sortType = (sortType == 23) ? 24 : 23;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    /**
     * The filter input changed, so totals are recounted on the next getter call.
     */
    public void onCheck$lastYear() {
	sizer = null;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onBlur$rnumber() {
	sizer = null;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    /**
     * Returns null while no department is chosen, leaving the table empty; otherwise fetches the
     * current page using the Sizer offset and the active sortType.
     */
    public List<Expertz> getExps() {
	if (departmentCode == null) return null;
	testTime = new Date().getTime();
	List<Expertz> ret = expertzDAO.getIssOnly(departmentCode, groupCode, crimeModel.getSearchIss(), getSizer().getOffset(), sortType); 
	expertzDAO.setProperties(ret);
	testTime = new Date().getTime() - testTime;
	return ret;
    }
    public String getTestTime() {
	return new StringBuilder().append(testTime).toString();
    }
    public String getTotal1() {
	return new StringBuilder(" ").append(getSizer().getTotal()).toString();
    }
    public String getTotal2() {
	return new StringBuilder(" ").append(getSizer().getTotal2()).toString();
    }
    public String getTotal3() {
	return new StringBuilder(" ").append(getSizer().getTotal3()).toString();
    }
    /**
     * Departments "09" and "75" get the alternative column layout; getNotAlt is its negation for
     * the other layout.
     */
    public Boolean getAltColumn() {
	if ("09".equals(departmentCode) || "75".equals(departmentCode))
	    return true;
	return false;
    }
    public Boolean getNotAlt() {
	return !getAltColumn();
    }
    /**
     * Clicks forwarded from row components are unwrapped to the origin event so the target is the
     * component carrying the "expertz" attribute.
     */
    public void onClick$edit(Event e) {
	if (e instanceof ForwardEvent)
		e = ((ForwardEvent)e).getOrigin();
	Expertz exp = (Expertz) e.getTarget().getAttribute("expertz");
	// The return label lets the "oneExp" page come back to this journal.
	crimeModel.setReturnLabel("jIss");
	crimeModel.setSelectedExpertz(exp);
	crimeModel.setSelectedCrime(exp.getCrime());
	crimeModel.goTo("oneExp");
    }
    public void onClick$commonPart(Event e) {
	if (e instanceof ForwardEvent)
	    e = ((ForwardEvent)e).getOrigin();
	isCommonPartEditor = true;
	Crime crime = (Crime) e.getTarget().getAttribute("crime");
	EditCommonPartController.view(journalIssWin, crime);
    }
    public void onClick$searchExp() {
	SearchExpController.view(journalIssWin,  "02", departmentCode, groupCode, crimeModel.getSearchIss());
    }
    /**
     * A null result leaves the current search, totals and page untouched.
     */
    public void onSearchSelected(Event e) {
	if (e.getData() != null) {
	    crimeModel.setSearchIss((SearchExpertz)e.getData());
	    sizer = null;
	    binder = CommonModel.loadAll(binder, journalIssWin);
	}
    }
    /**
     * Resets the filter to an empty SearchExpertz and drops sorting back to code 0 before
     * recounting.
     */
    public void onClick$unsearch() {
	crimeModel.setSearchIss(new SearchExpertz());
	sortType = 0;
	sizer = null;
	binder = CommonModel.loadAll(binder, journalIssWin);
    }
    public void onClick$addExp() {
	AddCommonPartController.view(journalIssWin, false, false, departmentCode);
    }
    /**
     * The same event arrives from both the common-part editor and the add dialog; the flag tells
     * them apart and is cleared after one use.
     */
    public void onCrimeDefined(Event e) {
	if (isCommonPartEditor) {
	    binder = CommonModel.loadAll(binder, journalIssWin);
	    isCommonPartEditor = false;
	} else if (e.getData() != null) {
	    Crime crime = (Crime) e.getData();
	    crimeModel.setSelectedCrime(crime);
	    ExpertzTypeController.view(journalIssWin);
	}
    }
    /**
     * Builds a new record of type "02" for the crime stored by onCrimeDefined, in the current
     * department and group, before opening its edit page.
     */
    public void onExpTypeSelected(Event e) {
	if (e.getData() != null) {
	    Expertz exp = new Expertz();
	    exp.setTypeCode("02");
	    exp.setCrime(crimeModel.getSelectedCrime());
	    exp.setDepartmentCode(departmentCode);
	    exp.setGroupCode(groupCode);
	    DictUnit du = (DictUnit) e.getData();
	    // Entries from the "ImprssmntExprt" dictionary hold the genus in unitCode; other entries
	    // hold it in referCode and are also passed to unRuler.
	    if ("ImprssmntExprt".equals(du.getDictCode())) {
		exp.setGenusCode(du.getUnitCode());
	    } else {
		exp.setGenusCode(du.getReferCode());
		expertzDAO.unRuler(du, exp);
	    }
	    expertzDAO.anyDefault(exp);
	    crimeModel.setSelectedExpertz(exp);
	    crimeModel.goTo("oneExp");
	}
    }
    public void onClick$print() {
	// getTotal1() prefixes the count with a space
	String sAll = getTotal1();
	// The count is the arrival-date total, so a selection where no record has an arrival date
	// cannot be printed.
	if ("0".equals(sAll.trim()))
	    throw new WrongValueException("Ничего не выброано для распечатки.");
	// With the leading space, " 999" has length 4 and passes while " 1000" has length 5 and is
	// rejected.
	if (sAll.length() > 4)
	    throw new WrongValueException("Размер выборки должен быть меньше 1000.");
	// Column choice is delegated to SelectColumnsController, which is given the full title list.
	SelectColumnsController.view(journalIssWin, allCols);
    }
}
