/*
 * A ZK window controller for a paged, sortable journal of records of type "S" for the current
 * year. They are filtered by department, group and the search object kept in crimeModel. The
 * page's bindings read getters such as getAll, getTotal and getPageName. The event handlers change
 * state (department, page, sort, search, selection) and then reload everything through
 * CommonModel.loadAll. A lazily built Sizer holds the row count and paging position, and any
 * handler that changes the filter sets it to null so the next getter counts again. Editing,
 * searching, adding, deleting and department choice open other controllers' dialogs, and the
 * matching on-handlers here pick up their results.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.AddCommonPartController;
import LANTANIX.controllers.components.DepartChangeController;
import LANTANIX.controllers.components.EditCommonPartController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.EditSDORMController;
import LANTANIX.controllers.forms.SearchSDORMController;
import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchSD;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.AbstractSizer;
import LANTANIX.zk.MainLayoutComposer;

import java.util.Calendar;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("journalSDwin")
public class JournalSDController {
	@Resource
	private Window journalSDwin;
	@Resource
	private AFieldDAO aFieldDAO;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private UserModel userModel;

	/**
	 * Base title; getPageName appends the department and group names to it.
	 */
	private final static String pageName = "Другие СД.";
	private final static String fileName = "components/header.zul";
	/**
	 * Rows per page, handed to the Sizer.
	 */
	private final static Long pageSize = 20L;
	
	private AnnotateDataBinder binder;
	private Window header;
	private String departmentCode;
	private String groupCode;
	
	/**
	 * Counts matching rows once, when constructed, using the department, group and search in
	 * effect at that moment; the count stays fixed until the sizer field is set back to null.
	 */
	private class Sizer extends AbstractSizer {
        private Long total;

		Sizer(Long pageSize) {
			super();
			setPageSize(pageSize);
			// Uses the same year, search and type "S" arguments as getAll, so the total matches
			// the rows that are listed.
			total = crimesDAO.getCDORMtotal(departmentCode, groupCode, Calendar.getInstance().get(Calendar.YEAR) + "", crimeModel.getSearchSD(), "S");
			countSize(total);
		}
		
		public Long getTotal() {
			return total;
		}
	}
	/**
	 * Null means the count is stale; getSizer rebuilds it on demand.
	 */
	private Sizer sizer = null;
	/**
	 * 0 is the initial order; each column uses an odd/even pair, so clicking col1 gives 1,
	 * clicking it again gives 2, and clicking col2 after that gives 3.
	 */
	private int sortType = 0;
	private AnotherCD_ORM selectedSD;
	
	/**
	 * Tells onCrimeDefined whether the incoming crime came from the common-part editor (reload
	 * only) or from the add dialog (open a new record editor).
	 */
	private Boolean isCommonPartEditor = false; 

	/*	
	 * getter's & setter's
	 */

	public AnotherCD_ORM getSelectedSD() {
		return selectedSD;
	}

	public void setSelectedSD(AnotherCD_ORM selectedSD) {
		this.selectedSD = selectedSD;
	}
	
	public String getPageName() {
		String ret = pageName;
		// With both codes set, the title reads as the base, then " <department>.", then "
		// <group>.", each name looked up in its own dictionary.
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
	 * The header window is remembered so later title changes can be sent to it; until then no
	 * title is sent.
	 */
	public void onHeaderDefined(Event e) {
        if (e.getData() instanceof Window)
        	header = (Window) e.getData();
    }
	
	public void onCreate(CreateEvent e) {
		DepartChangeController.view(journalSDwin, userModel);
		if (header != null) Events.sendEvent("onTitleChange", header, getPageName());
	}
	
	public void onDepartmentChange(Event e) { 		
		// The remembered department and group are cleared before the chooser reopens with the
		// codes currently shown.
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartChangeController.view(journalSDwin, departmentCode, groupCode, userModel.getCurrentUser());		
	}
	
	public void onDepartment(Event e) {
		if (e.getData() != null) {
			DictUnit du = (DictUnit) e.getData();
			// A group unit carries its department in the refer code, while any other unit is
			// itself the department and clears the group; null data keeps both codes but still
			// refreshes.
			if ("EKC-Groups".equals(du.getDictCode())) {
				departmentCode = du.getReferCode();
				groupCode = du.getUnitCode();
			} else {
				departmentCode = du.getUnitCode();
				groupCode = null;
			}
		}
		if (header != null) Events.sendEvent("onTitleChange", header, getPageName());
		// The filter changed, so the count is dropped before reloading and redrawing the window.
		sizer = null;
		binder = CommonModel.loadAll(binder, journalSDwin);
		journalSDwin.invalidate(); 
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

	// Paging
	private Sizer getSizer() {
		// The first getter after a reset triggers the count query.
		if (sizer == null) sizer = new Sizer(pageSize);
		return sizer; 
	}
	
	public Long getCurrPage() {
		return getSizer().getCurrPage();
	}
	
	public void setCurrPage(Long val) {
		getSizer().setCurrPage(val);
		binder = CommonModel.loadAll(binder, journalSDwin);
	}
	
	public String getPageMax() {
		return getSizer().getPageMax() + "";
	}
	
	public Boolean getNotBegin() {
		// True only past the first page, e.g. page 2 of 5 gives true and page 1 gives false.
		if (getSizer().getCurrPage() > 1) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean getNotEnd() {
		if (getSizer().getCurrPage() < getSizer().getPageMax()) {
			return true;
		} else {
			return false;
		}
	}
	
	public void onClick$beginPage() {
		getSizer().setCurrPage(1L);
		binder = CommonModel.loadAll(binder, journalSDwin);
	}

	public void onClick$decPage() {
		// Bounds are left to the Sizer; nothing is checked here.
		getSizer().decriment();
		binder = CommonModel.loadAll(binder, journalSDwin);
	}

	public void onClick$incPage() {
		getSizer().incriment();
		binder = CommonModel.loadAll(binder, journalSDwin);
	}

	public void onClick$endPage() {
		getSizer().setCurrPage(getSizer().getPageMax());
		binder = CommonModel.loadAll(binder, journalSDwin);
	}

	// sorting
	public void onClick$col1() {
		// Only the order changes; the current page position is kept.
		sortType = sortType == 1 ? 2 : 1;
		binder = CommonModel.loadAll(binder, journalSDwin);
	}

	public void onClick$col2() {
		sortType = sortType == 3 ? 4 : 3;
		binder = CommonModel.loadAll(binder, journalSDwin);
	}

	public void onClick$col3() {
		sortType = sortType == 5 ? 6 : 5;
		binder = CommonModel.loadAll(binder, journalSDwin);
	}

	// search
	public void onCheck$lastYear() {
		// Both search controls just force a recount and reload.
		sizer = null;
		binder = CommonModel.loadAll(binder, journalSDwin);
	}
	
	public void onBlur$rnumber()  {
		sizer = null;
		binder = CommonModel.loadAll(binder, journalSDwin);
	}
	
	/*
	 * All
	 */	
	
	public List<AnotherCD_ORM> getAll() {
		// Each call queries the DAO, taking the offset from the current page.
		List<AnotherCD_ORM> ret = crimesDAO.getCDORMjournal(departmentCode, groupCode, Calendar.getInstance().get(Calendar.YEAR) + "", crimeModel.getSearchSD(), "S", getSizer().getOffset(), sortType);
		for (AnotherCD_ORM pu : ret) {
			// The selected record is highlighted; every other row gets an empty style so an
			// earlier highlight does not remain.
			if ((selectedSD != null) && (selectedSD.equals(pu))) {
				pu.setStyle("color: magenta; font-weight: bold;");
			} else {
				pu.setStyle("");
			}
		}
		return ret;
	}
	
	public String getTotal() {
		// The leading space separates the number from its label when shown.
		return " " + getSizer().getTotal();
	}
	
	/*
	 * Edit
	 */
	
	public Boolean getSel() {
		if (selectedSD != null) {
			return true;
		} else {
			return false;
		}	
	}

	public Boolean getIsNotEmpty() {
		// Nothing selected always gives false; otherwise the answer comes from crimeModel.
		if (getSel()) {
			return crimeModel.getIsNotEmpty();
		} else {
			return false;
		}
	}	
	
	public void onClick$select(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		// The clicked row component carries its record in the "sdtype" attribute; its crime also
		// becomes crimeModel's selected crime, which goCrime's navigation to "oneCrime" follows.
		selectedSD = (AnotherCD_ORM) target.getAttribute("sdtype");
		crimeModel.setSelectedCrime(selectedSD.getCrime());
		binder = CommonModel.loadAll(binder, journalSDwin);
	}

	public void onClick$goCrime(Event e) {
		MainLayoutComposer.goTo("oneCrime");
	}
	
	public void onClick$edit() {
		EditSDORMController.view(journalSDwin, selectedSD);
	}
	
	public void onSaveSD() {
		// A save may add rows, so the count is rebuilt.
		sizer = null;
		binder = CommonModel.loadAll(binder, journalSDwin);
	}
	
	public void onClick$commonPart(Event e) {
		// The forwarded event is unwrapped to reach the component holding the "crime" attribute.
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent)e).getOrigin();
		}
		// Set before the editor opens so the following onCrimeDefined only reloads.
		isCommonPartEditor = true;
		Crime crime = (Crime) e.getTarget().getAttribute("crime");
		EditCommonPartController.view(journalSDwin, crime);
	}
	
	public void onClick$add() {
		AddCommonPartController.view(journalSDwin, false, false, departmentCode);
	}
	
	public void onCrimeDefined(Event e) {
		// After a common-part edit, the handler reloads and clears the flag. Otherwise a non-null
		// crime from the add dialog becomes a new type "S" record for the current department and
		// group, opened in the editor.
		if (isCommonPartEditor) {
			binder = CommonModel.loadAll(binder, journalSDwin);
			isCommonPartEditor = false;
		} else {
			if (e.getData() != null) {
				Crime crime = (Crime) e.getData();
				AnotherCD_ORM sd = new AnotherCD_ORM();
				sd.setCrime(crime);
				sd.setDepartmentCode(departmentCode);
				sd.setGroupCode(groupCode);
				sd.setType("S");
				EditSDORMController.view(journalSDwin, sd);			
			}
		}
	}

	// search also
	
	public void onClick$search() {
		SearchSDORMController.view(journalSDwin, crimeModel.getSearchSD(), "S", departmentCode, groupCode);
	}
	
	public void onSearchSelected(Event e) {
		if (e.getData() != null) {
			crimeModel.setSearchSD((SearchSD)e.getData());
			// A new search drops the selection and selected crime, since they may fall outside the
			// new results, and forces a recount.
			selectedSD = null;
			crimeModel.setSelectedCrime(null);
			sizer = null;
			binder = CommonModel.loadAll(binder, journalSDwin);
		}
	}

	public void onClick$unsearch() {
		// Replaced by an empty SearchSD rather than null, so the Sizer and getAll still receive a
		// search object.
		crimeModel.setSearchSD(new SearchSD());
		selectedSD = null;
		crimeModel.setSelectedCrime(null);
		sizer = null;
		binder = CommonModel.loadAll(binder, journalSDwin);
	}

	// Yes No
	
	public void onClick$delete(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		selectedSD = (AnotherCD_ORM) target.getAttribute("sdtype");
		// Confirmation is asked only when the clicked row carries a record.
		if (selectedSD != null) {
				YesNoController.view(journalSDwin, "Запрошено удаление записи журнала !", "Нет, оставить запись.", "Да, удалить запись.");			
		}
	}
	
	public void onYesNo_Ok() {
		// The record is marked "Y" and saved rather than removed; selection is then cleared and
		// the count rebuilt.
		selectedSD.setDeletedChar("Y");
		aFieldDAO.save(selectedSD);
		selectedSD = null;
		crimeModel.setSelectedCrime(null);
		sizer = null;
		binder = CommonModel.loadAll(binder, journalSDwin);
	}
	
}
