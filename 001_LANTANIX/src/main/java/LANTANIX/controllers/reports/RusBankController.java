/*
 * Drives a ZK window that collects the filter for a report on counterfeit Bank of Russia banknotes
 * and passes it to DocumentsDAO.report. The filter lives in a BadDocSearch bound to the page
 * through an AnnotateDataBinder. onCreate fills defaults and creates that binder, so onDepartment,
 * onBlur$metTextbox and onClick$ok depend on it having run first. Department events set
 * departmentCode and refresh the header title. A code typed into metTextbox is matched against the
 * ResumeTED dictionary to select an entry in metListbox.
 */
package LANTANIX.controllers.reports;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.core.BadDocSearch;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.DocumentsDAO;
import LANTANIX.dao.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("rusBankWin")
public class RusBankController {

	/**
	 * Забираем все ресурсы.
	 */
	@Resource
	private Window rusBankWin;

	@Resource
	private DocumentsDAO documentsDAO;

	@Resource
	private UserModel userModel;
	
	@Resource
	private Textbox metTextbox;
	
	@Resource
	private Listbox metListbox;

	@Resource
	private Radiogroup sorting;

	/**
	 * Base title. getPageName extends it with the chosen region's name.
	 */
	private static final String pageName = "Информация о поддельных денежных билетах Банка России.";

	private static final String fileName = "components/header.zul";
	
	public static final String[] souCodes = {"экспертизы по уг.делам", "экспертизы по КУСП", "экспертизы по уг.делам и КУСП", 
											"исследования", "ЭКЦ МВД", "любой"};
	
	private AnnotateDataBinder binder;

	private Window header;

	private String departmentCode;
	
	private BadDocSearch bds = new BadDocSearch();
	
	/**
	 * With department code "X" this returns the base title, a space, the "Regions-EKC" dictionary
	 * value for "X" and a full stop. With no department it returns only the base title.
	 */
	public String getPageName() {
		if (departmentCode != null) {
			return new StringBuilder(pageName).append(" ")
					.append(DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue())
					.append(".").toString();
		}
		return pageName;
	}

	public String getFileName() {
		return fileName;
	}
	
	/**
	 * The header window arrives as event data. Title updates in onCreate and onDepartment are
	 * skipped until it has been stored here.
	 */
	public void onHeaderDefined(Event e) {
		if (e.getData() instanceof Window) {
			header = (Window)e.getData();
		}
	}
	
	public void onCreate(CreateEvent e) {
		// Both receive-date bounds are set to the current moment, so the default range is today.
		// The category code is fixed for this report.
		bds.setReceiveDateMin(new Date());
		bds.setReceiveDateMax(new Date());
		bds.setCategoryCode("12");
		binder = new AnnotateDataBinder(rusBankWin);
		DepartOnlyController.view(rusBankWin, userModel);
		if (header != null) {
			Events.sendEvent("onTitleChange", header, getPageName());
		}

	}

	/**
	 * Clears the remembered department and group on the user model before rebuilding the
	 * department view for the current code.
	 */
	public void onDepartmentChange(Event e) {
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(rusBankWin, departmentCode, userModel.getCurrentUser());
	}

	/**
	 * Null event data keeps the previous department code. The title and all bindings are reloaded
	 * in either case.
	 */
	public void onDepartment(Event e) {
		if (e.getData() != null) {
			DictUnit du = (DictUnit)e.getData();
			departmentCode = du.getUnitCode();
		}
		if (header != null) {
			Events.sendEvent("onTitleChange", header, getPageName());
		}
		binder.loadAll();
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public BadDocSearch getBds() {
		return bds;
	}

	public void setBds(BadDocSearch bds) {
		this.bds = bds;
	}

	/**
	 * The first entry is a placeholder with only its value set, followed by every ResumeTED entry,
	 * so the list can show "not determined".
	 */
	public List<DictUnit> getResumes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("-- не определено --");
		ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("ResumeTED"));
		return ret;
	}

	/**
	 * The event arrives forwarded, so the original event is unwrapped to reach the textbox. A code
	 * equal to the current selection changes nothing. Otherwise the first dictionary entry with
	 * the same code is selected, so " 5 " selects the entry with code "5". An unknown code leaves
	 * the selection as it was. The textbox is then reloaded from the binding and focus moves to
	 * the list.
	 */
	public void onBlur$metTextbox(Event e) {
		// Распутываем ZK: берём исходное событие
		e = ((ForwardEvent)e).getOrigin();
		Textbox tb = (Textbox)e.getTarget();
		if (tb == null || tb.getValue() == null)
			return;
		String code = tb.getValue().trim();
		if (bds != null && bds.getResumeDU() != null && code.equals(bds.getResumeDU().getUnitCode()))
			return;
		for (DictUnit du : DictionariesDAO.getValues("ResumeTED")) {
			if (code.equals(du.getUnitCode())) {
				bds.setResumeDU(du);
				binder.loadComponent(metListbox);
				break;
			}
		}
		binder.loadComponent(metTextbox);
		metListbox.focus();
	}
	
	/**
	 * saveAll copies the UI values into bds and departmentCode before the report runs. With no
	 * radio selected, sorting "0" is passed.
	 */
	public void onClick$ok() {
		binder.saveAll();
		Radio sel = sorting.getSelectedItem();
		documentsDAO.report(departmentCode, bds, sel == null ? "0" : sel.getValue());
		
	}
	
}
