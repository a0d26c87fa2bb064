/*
 * Shows a paged, sortable journal of expertise records for one department, and optionally one
 * group, in the journalExpWin window. It also supplies PrintVersion with the columns, rows and
 * cell texts for a spreadsheet report. The department is chosen through DepartChangeController,
 * which calls back onDepartment. Paging and totals are held in a lazily built Sizer, and every
 * filter change nulls that Sizer so the counts are fetched again. Adding a record is a chain of
 * dialogs: addExp, then onCrimeDefined, then onExpTypeSelected, which finally opens the record
 * page through CrimeModel. Edits of the common part reuse the onCrimeDefined event, and a flag
 * distinguishes the two uses.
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
@AppliedTo(value="journalExpWin")
public class JournalExpController extends PrintVersion
{
	@Resource
	private Window journalExpWin;
	@Resource
	private ExpertzDAO expertzDAO;
	@Resource
	private CrimeModel crimeModel;
	@Resource 
	private UserModel userModel;
	private final static String pageName = "Журнал Экспертиз.";
	private static final String fileName = "components/header.zul";
	/**
	 * Report column titles; each title's position is the icol index handled by fillCells, and
	 * hflex gives a width weight for the same position.
	 */
	private static final String[] allCols = {"Номер п/п", "Рег.номер", "Дата прест.", "Статья УК РФ", 
			"№ УГД", "Дата УГД", "КУСП / ОП", "Состав преступления", "Район", "Адрес", "Инициатор",
			"Эксперты", "Свойства", "Поступление","Завершение", "Выдача закл.", "Вид экспертизы", 
			"Номер ИК", "Вывод", "Отдел ЭКЦ"};
	private static final int[] hflex = {1, 2, 2, 2, 2, 2, 2, 6, 3, 5, 3, 6, 3, 2, 2, 2, 3, 2, 3, 3};

	/**
	 * Holds the page state and three counts for the current department, group and filter. It is
	 * built only through getSizer, so the queries run once per reset rather than on every bound
	 * getter.
	 */
	private class Sizer extends AbstractSizer
	{
		private Long total;
	    private Long total2;
	    private Long total3;

	    Sizer(Long pageSize)
	    {
	    	this.setPageSize(pageSize);
	    	// All three counts use the same codes and filter and differ only in the appended date
	    	// condition. The arrival count is also the one passed to countSize for paging.
	    	this.total = expertzDAO.getTotal(departmentCode, groupCode, "01", crimeModel.getSearchExp(), " and e.arrivalDate is not null");
	    	this.total2 = expertzDAO.getTotal(departmentCode, groupCode, "01", crimeModel.getSearchExp(), " and e.endDate is not null");
	    	this.total3 = expertzDAO.getTotal(departmentCode, groupCode, "01", crimeModel.getSearchExp(), " and e.conclusionDate is not null");
	    	this.countSize(this.total);
	    }
	    public Long getTotal()
	    {
	    	return this.total;
	    }
	    public Long getTotal2()
	    {
	    	return this.total2;
	    }
	    public Long getTotal3()
	    {
	    	return this.total3;
	    }
	}
	private Sizer sizer = null;
	/**
	 * 0 means no sort chosen; each column header toggles between its own pair of codes, an odd
	 * code and then the next even one.
	 */
	private int sortType = 0;
	private static final Long pageSize = 20L;
	private Boolean isCommonPartEditor = false;
	private AnnotateDataBinder binder;
	private Window header;
    /**
     * Milliseconds spent in the last getExps call, fetching plus setProperties, exposed through
     * getTestTime.
     */
    private long testTime;
    private String departmentCode;
    private String groupCode;

    @Override
    public String[] getAllColumns()
    {
    	return allCols;
    }
    @Override
    public int[] getAllHflexs()
    {
    	return hflex;
    }
    @Override
    public String getSheetName()
    {
    	return "Экспертизы";
    }
    @Override
    public String getTitle()
    {
    	return "Сводка по экспертизам.";
    }
    @Override
    public List<Object> getData()
    {
    	// The report fetches without a page offset, unlike getExps, and fills each record's
    	// properties before fillCells reads them.
    	List<Object> ret = expertzDAO.getExpOnly(departmentCode, groupCode, crimeModel.getSearchExp(), sortType);

    	for (Object expertz : ret)
    		expertzDAO.setProperties((Expertz)expertz);

    	return ret;
    }
    /**
     * Maps column index icol, matching allCols, to the cell text for row iline. Dates use
     * DictionariesDAO.DATE_FORMAT and a null date gives an empty string.
     */
    @Override
    public String fillCells(int iline, Object obj, int icol)
    {
    	Expertz exp = (Expertz)obj;
    	Crime crime = exp.getCrime();
 
    	switch (icol)
    	{
    		case 0:     // Номер п/п
    			return (iline + 1) + "";
    		case 1:     // Рег.номер
    			return exp.getNumber();
    		case 2:     // Дата прест.
    			// A crime whose id is "empty fabula" leaves all crime-based columns, 2 to 9,
    			// blank.
    			if ("empty fabula".equals(crime.getId()))
    			{
    				return "";
    			}
    			Date cd = crime.getCrimeDate();
    			if (cd != null)
    			{
    				return DictionariesDAO.DATE_FORMAT.format(cd);
    			}
    			else
    			{
    				return "";
    			}
    		case 3:     // Статья УК РФ
    			if ("empty fabula".equals(crime.getId()))
    			{
    				return "";
    			}
    			return crime.getUKodexNumText();
    		case 4:     // № УГД
    			if ("empty fabula".equals(crime.getId()))
    			{
    				return "";
    			}
    			return crime.getNumDela();
    		case 5:     // Дата УГД
    			if ("empty fabula".equals(crime.getId()))
    			{
    				return "";
    			}
    			Date cd2 = crime.getUgdDate();
    			if (cd2 != null)
    			{
    				return DictionariesDAO.DATE_FORMAT.format(cd2);
    			}
    			else
    			{
    				return "";
    			}
    		case 6:     // КУСП / ОП
    			if ("empty fabula".equals(crime.getId()))
    			{
    				return "";
    			}
    			return crime.getKuspOm();
    		case 7:     // Состав преступления
    			if ("empty fabula".equals(crime.getId()))
    			{
    				return "";
    			}
    			// A details value of "-" counts as absent, so only the crime name is shown;
    			// otherwise the two are joined with ". ".
    			if (crime.getCrimeNameDetails() == null || "-".equals(crime.getCrimeNameDetails()))
    			{
    				return crime.getCrimeName();
    			}
    			return crime.getCrimeName() + ". " + crime.getCrimeNameDetails();
    		case 8:     // Район
    			if ("empty fabula".equals(crime.getId()))
    			{
    				return "";
    			}
    			return crime.getAddress().getAreaText();
    		case 9:     // Адрес
    			if ("empty fabula".equals(crime.getId()))
    			{
    				return "";
    			}
    			return crime.getAddress().getAddressText();
    		case 10:     // Инициатор
    			return exp.getInitorText();
    		case 11:     // Эксперты
    			String line = "";
    			List<SpecInExp> lspec = expertzDAO.getSpecials(exp);
    			if (lspec != null)
    			{
    				for (SpecInExp sie : lspec)
    				{
    					// Expert names are joined with ";\n", so a record with two specialists
    					// yields "A;\nB" with no trailing separator.
    					if (line.length() > 0)
    						line += ";\n";
    					line += sie.getOperator().getFio();
    				}
    			}
    			return line;
    		case 12:     // Свойства
    			return exp.getPropertyText();
    		case 13:     // Поступление
    			Date cd3 = exp.getArrivalDate();
    			if (cd3 != null)
    			{
    				return DictionariesDAO.DATE_FORMAT.format(cd3);
    			}
    			else
    			{
    				return "";
    			}
    		case 14:     // Завершение
    			Date cd4 = exp.getEndDate();
    			if (cd4 != null)
    			{
    				return DictionariesDAO.DATE_FORMAT.format(cd4);
    			}
    			else
    			{
    				return "";
    			}
    		case 15:     // Выдача закл.
    			Date cd5 = exp.getConclusionDate();
    			if (cd5 != null)
    			{
    				return DictionariesDAO.DATE_FORMAT.format(cd5);
    			}
    			else
    			{
    				return "";
    			}
    		case 16:     // Вид экспертизы
    			return exp.getGenusDU().getValue();
    		case 17:     // Номер ИК
    			List<InfoCard> lik = expertzDAO.getIKs(exp);
    			line = "";
    			for (InfoCard ik : lik)
    			{
    				// Info cards without a registration number are skipped; the rest are joined
    				// with newlines.
    				if (ik.getRegNum() != null)
    				{
    					if (line.length() > 0)
    						line += "\n";
    					line += ik.getRegNum();
    				}
    			}
    			return line;
    		case 18:     // Вывод
    			return exp.getResumesText();
    		case 19:     // Отдел ЭКЦ
    			if (exp.getDepartmentCode() != null)
    			{
    				return DictionariesDAO.getValue("Regions-EKC", exp.getDepartmentCode()).getValue();
    			}
    			return "";
    	}

    	return "";
    }
    @Override
    public String getReportFileName()
    {
    	return "Expertzs.xls";
    }

	/**
	 * The title grows with the department name and then the group name, each looked up in its
	 * dictionary and followed by a dot. With no codes set it is just pageName.
	 */
	public String getPageName()
	{
		String ret = pageName;

        if (departmentCode != null)
        {
        	ret += " " + DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue() + ".";
        }
        if (groupCode != null)
        {
        	ret += " " + DictionariesDAO.getValue("EKC-Groups", groupCode).getValue() + ".";
        }

        return ret;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	public void onHeaderDefined(Event e)
	{
		// The header sends its window here; onCreate and onDepartment can update the title only
		// after this has arrived.
		if (e.getData() instanceof Window)
		{
			this.header = (Window)e.getData();
		}
	}
	public void onCreate(CreateEvent e)
	{
		DepartChangeController.view(journalExpWin, userModel);
		if (this.header != null)
		{
			Events.sendEvent("onTitleChange", this.header, this.getPageName());
		}
	}
	public void onDepartmentChange(Event e)
    {
		// The remembered department and group are cleared before the chooser opens again, so it is
		// shown for the current codes.
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);

    	DepartChangeController.view(journalExpWin, departmentCode, groupCode, userModel.getCurrentUser());
    }
    public void onDepartment(Event e)
    {
		if (e.getData() != null)
		{
			DictUnit du = (DictUnit)e.getData();
			// A unit from "EKC-Groups" is a group: its refer code is the department and its unit
			// code is the group. Any other unit is a department, and the group is cleared.
			if ("EKC-Groups".equals(du.getDictCode()))
			{
				departmentCode = du.getReferCode();
				groupCode = du.getUnitCode();
			}
			else
			{
				departmentCode = du.getUnitCode();
				groupCode = null;
			}
		}

		if (this.header != null)
		{
			Events.sendEvent("onTitleChange", this.header, this.getPageName());
		}
		// Dropping the Sizer makes the next getter recount the totals for the new codes.
		this.sizer = null;
		// loadAll receives the current binder, which is still null on the first call, and whatever
		// it returns is kept for later reloads.
		binder = CommonModel.loadAll(binder, journalExpWin);
    }
    public String getDepartmentCode()
    {
    	return departmentCode;
    }
    public void setDepartmentCode(String code)
    {
    	departmentCode = code;
    }
    public String getGroupCode()
    {
    	return groupCode;
    }
    public void setGroupCode(String code)
    {
    	groupCode = code;
    }
	/**
	 * Lazily creates the Sizer with 20 rows per page; every reset point sets sizer to null so this
	 * rebuilds it.
	 */
	private Sizer getSizer()
	{
		if (this.sizer == null)
			this.sizer = new Sizer(pageSize);
		return this.sizer;
	}
	public Long getCurrPage()
	{
		return this.getSizer().getCurrPage();
	}
	public void setCurrPage(Long val)
	{
		this.getSizer().setCurrPage(val);
		binder = CommonModel.loadAll(binder, journalExpWin);
	}
	public String getPageMax()
	{
		return this.getSizer().getPageMax() + "";
	}
	public Boolean getNotBegin()
	{
		// True only past page 1, so it can drive the availability of the backward buttons.
		if (this.getSizer().getCurrPage() > 1)
		{
			return true;
		}
		else
			return false;
	}
	public Boolean getNotEnd()
	{
		// True while the current page is below getPageMax, for the forward buttons.
		if (this.getSizer().getCurrPage() < this.getSizer().getPageMax())
		{
			return true;
		}
		else
			return false;
	}
	public void onClick$beginPage()
	{
		this.getSizer().setCurrPage(1L);
		binder = CommonModel.loadAll(binder, journalExpWin);
	}
	public void onClick$decPage()
	{
		this.getSizer().decriment();
		binder = CommonModel.loadAll(binder, journalExpWin);
	}
	public void onClick$incPage()
	{
		this.getSizer().incriment();
		binder = CommonModel.loadAll(binder, journalExpWin);
	}
	public void onClick$endPage()
	{
		this.getSizer().setCurrPage(this.getSizer().getPageMax());
		binder = CommonModel.loadAll(binder, journalExpWin);
	}
	public void onClick$col1()
	{
		// First click sets 1; clicking again flips between 1 and 2; clicking another column
		// switches to that column's odd code. The same pattern holds for col2 to col12, up to
		// codes 23 and 24.
		sortType = sortType == 1 ? 2 : 1;
		binder = CommonModel.loadAll(binder, journalExpWin);
	}
	public void onClick$col2()
	{
		sortType = sortType == 3 ? 4 : 3;
		binder = CommonModel.loadAll(binder, journalExpWin);
	}
	public void onClick$col3()
	{
		sortType = sortType == 5 ? 6 : 5;
		binder = CommonModel.loadAll(binder, journalExpWin);

	}
	public void onClick$col4()
	{
		sortType = sortType == 7 ? 8 : 7;
		binder = CommonModel.loadAll(binder, journalExpWin);

	}
	public void onClick$col5()
	{
		sortType = sortType == 9 ? 10 : 9;
		binder = CommonModel.loadAll(binder, journalExpWin);
	}
	public void onClick$col6()
	{
		sortType = sortType == 11 ? 12 : 11;
		binder = CommonModel.loadAll(binder, journalExpWin);

	}
	public void onClick$col7()
	{
		sortType = sortType == 13 ? 14 : 13;
		binder = CommonModel.loadAll(binder, journalExpWin);

	}
	public void onClick$col8()
	{
		sortType = sortType == 15 ? 16 : 15;
		binder = CommonModel.loadAll(binder, journalExpWin);

	}
	public void onClick$col9()
	{
		sortType = sortType == 17 ? 18 : 17;
		binder = CommonModel.loadAll(binder, journalExpWin);

	}
	public void onClick$col10()
	{
		sortType = sortType == 19 ? 20 : 19;
		binder = CommonModel.loadAll(binder, journalExpWin);

	}
	public void onClick$col11()
	{
		sortType = sortType == 21 ? 22 : 21;
		binder = CommonModel.loadAll(binder, journalExpWin);

	}
	public void onClick$col12()
	{
		sortType = sortType == 23 ? 24 : 23;
		binder = CommonModel.loadAll(binder, journalExpWin);

	}
	public void onCheck$lastYear()
	{
		// The totals are recounted after this checkbox changes, since the filter may depend on it.
		this.sizer = null;
		binder = CommonModel.loadAll(binder, journalExpWin);
	}
	public void onBlur$rnumber()
	{
		this.sizer = null;
		binder = CommonModel.loadAll(binder, journalExpWin);
	}
	public List<Expertz> getExps()
	{
		// Without a department nothing is queried and the list binds to null; this is the state
		// before onDepartment runs.
		if (departmentCode == null)
			return null;
		this.testTime = new Date().getTime(); 
		// Only the page at the Sizer's offset is fetched, in the current sort order.
		List<Expertz> ret = expertzDAO.getExpOnly(this.departmentCode, this.groupCode,
				crimeModel.getSearchExp(),
				this.getSizer().getOffset(), this.sortType);
		expertzDAO.setProperties(ret);
		this.testTime = new Date().getTime() - this.testTime;
		return ret;
	}
	public String getTestTime()
	{
		return this.testTime + "";
	}

	public String getTotal1()
	{
		// The leading space is part of the text; onClick$print trims it before comparing.
		return " " + this.getSizer().getTotal();
	}
	public String getTotal2()
	{
		return " " + this.getSizer().getTotal2();
	}
	public String getTotal3()
	{
		return " " + this.getSizer().getTotal3();
	}
	public Boolean getAltColumn()
	{
		// Only department codes "09" and "75" switch to the alternate column; getNotAlt is its
		// inverse, for the other view.
		if ("09".equals(departmentCode) || "75".equals(departmentCode))
			return true;
		else
			return false;
	}
	public Boolean getNotAlt()
	{
		return !this.getAltColumn();
	}
	public void onClick$edit(Event e)
	{
		if (e instanceof ForwardEvent)
			e = ((ForwardEvent)e).getOrigin();

		// The forwarded event is unwrapped so the target is the row button holding the "expertz"
		// attribute.
		Expertz exp = (Expertz)e.getTarget().getAttribute("expertz");

		// "jExp" is stored as the return label before navigating to the "oneExp" page with the
		// chosen record and its crime.
		crimeModel.setReturnLabel("jExp");
		crimeModel.setSelectedExpertz(exp);
		crimeModel.setSelectedCrime(exp.getCrime());
		crimeModel.goTo("oneExp");
	}
	public void onClick$commonPart(Event e)
	{
		if (e instanceof ForwardEvent)
			e = ((ForwardEvent)e).getOrigin();

		// Set before the editor opens, so the onCrimeDefined event that follows is treated as a
		// finished edit rather than the add flow.
		this.isCommonPartEditor = true;
		Crime crime = (Crime)e.getTarget().getAttribute("crime");
		EditCommonPartController.view(journalExpWin, crime);
	}
	public void onClick$searchExp()
	{
		SearchExpController.view(journalExpWin, "01", departmentCode, groupCode, crimeModel.getSearchExp());
	}
	public void onSearchSelected(Event e)
	{
		if (e.getData() != null)
		{
			crimeModel.setSearchExp((SearchExpertz)e.getData());
			// A new filter changes the counts, so the Sizer is dropped along with the reload.
			this.sizer = null;
			binder = CommonModel.loadAll(binder, journalExpWin);
		}
	}
	public void onClick$unsearch()
	{
		crimeModel.setSearchExp(new SearchExpertz());
		// Reset also clears the sort, back to 0.
		this.sortType = 0;
		this.sizer = null;
		binder = CommonModel.loadAll(binder, journalExpWin);
	}
	public void onClick$addExp()
	{
		AddCommonPartController.view(journalExpWin, false, false, this.departmentCode);
	}
	public void onCrimeDefined(Event e)
	{
		// After a common-part edit, the flag is cleared and the list is reloaded. Otherwise a
		// non-null crime continues the add flow with the type dialog.
		if (this.isCommonPartEditor)
		{
			binder = CommonModel.loadAll(binder, journalExpWin);
			this.isCommonPartEditor = false;
		}
		else if (e.getData() != null)
		{
			Crime crime = (Crime)e.getData();
			crimeModel.setSelectedCrime(crime);
			ExpertzTypeController.view(journalExpWin);
		}
	}
	public void onExpTypeSelected(Event e)
	{
		if (e.getData() != null)
		{
			Expertz exp = new Expertz();
			// The new record takes type "01", the same code used for the totals and the search
			// dialog, and the journal's current department and group.
			exp.setTypeCode("01");
			exp.setCrime(crimeModel.getSelectedCrime());
			exp.setDepartmentCode(departmentCode);
			exp.setGroupCode(groupCode);
			DictUnit du = (DictUnit)e.getData();
			// An "ImprssmntExprt" unit gives the genus directly. Other units give it through their
			// refer code and are also passed to unRuler with the record.
			if ("ImprssmntExprt".equals(du.getDictCode()))
			{
				exp.setGenusCode(du.getUnitCode());
			}
			else
			{
				exp.setGenusCode(du.getReferCode());
				expertzDAO.unRuler(du, exp);
			}
			expertzDAO.anyDefault(exp);

			crimeModel.setSelectedExpertz(exp);
			crimeModel.goTo("oneExp");
		}
	}
	public void onClick$print()
	{
		// The total is text with a leading space, so " 0" means an empty selection. Any length
		// above 4, such as " 1000", means four or more digits, which rejects selections of 1000 or
		// more.
		String sAll = this.getTotal1();
		if ("0".equals(sAll.trim()))
		{
			throw new WrongValueException("Ничего не выброано для распечатки.");
		}
		else if (sAll.length() > 4)
		{
			throw new WrongValueException("Размер выборки должен быть меньше 1000.");
		}
		SelectColumnsController.view(journalExpWin, allCols);
	}
}
