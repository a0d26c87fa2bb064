/*
 * Edits a BadDocSearch search filter in a ZK window opened by view, which passes the filter in
 * under the "seaBadDoc" argument. Each of five dictionary fields pairs a textbox, for typing an
 * entry code, with a listbox of entries. Each list getter puts a placeholder entry first. Each
 * blur handler looks the typed code up in the same dictionary and, on a match, stores that entry
 * in the filter and refreshes the listbox. afterCompose must run before any handler, since it
 * fetches the filter and creates the binder. OK saves the bindings into the filter and raises
 * onDocSave on the parent; Cancel raises onReset; both close the window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.BadDocSearch;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Scoped per ZK ID space and applied to the moneySearchWin component, so each opened window gets
 * its own controller with its own filter.
 */
@Scope("idspace")
@Controller
@AppliedTo("moneySearchWin")
@SuppressWarnings("unchecked")
public class MoneySearchController {

	/**
	 * Injected by name from the window's components, so each field name must match a component id.
	 */
	@Resource private Window moneySearchWin;
	
	/**
	 * Each textbox and listbox pair edits one filter field: the textbox takes a typed code and the
	 * listbox lists the dictionary entries.
	 */
	@Resource private Textbox catTextbox;
	@Resource private Listbox	catListbox;
	@Resource private Textbox nameTextbox;
	@Resource private Listbox	nameListbox;
	@Resource private Textbox countryTextbox;
	@Resource private Listbox	countryListbox;
	@Resource private Textbox metTextbox;
	@Resource private Listbox	metListbox;
	@Resource private Textbox areaTextbox;
	@Resource private Listbox	areaListbox;
	
	/**
	 * Created in afterCompose; the blur handlers use it to refresh single components, and onOK
	 * uses it to write values back.
	 */
	private AnnotateDataBinder binder;
	
	/**
	 * Same object the opener passed to view, so bound edits reach the caller through this shared
	 * reference.
	 */
	private BadDocSearch bds;
	public BadDocSearch getBds() { return bds; }
	public void setBds(BadDocSearch bds) { this.bds = bds; }
	
	public String[] souCodes = {
		 "экспертизы по уг.делам", 
		 "экспертизы по КУСП", 
		 "экспертизы по уг.делам и КУСП", 
		 "исследования",
		 "ЭКЦ МВД",
		 "любой"
	};

	@AfterCompose
	public void afterCompose() {
		// The argument map is the one view handed to createComponents, so the key must match
		// "seaBadDoc".
		bds = (BadDocSearch) Executions.getCurrent().getArg().get("seaBadDoc");
		binder = new AnnotateDataBinder(moneySearchWin);
		// Fills every bound component from the filter and from the list getters below.
		binder.loadAll();
	}

	/**
	 * The placeholder has only a display value and no unit code, so it gives the listbox a "not
	 * chosen" option ahead of the "Documents" entries.
	 */
	public List<DictUnit> getCategories() { 
		List<DictUnit> ret = new ArrayList<DictUnit>();

		DictUnit tmp = new DictUnit();
			tmp.setValue("-- не определено --");
		ret.add(tmp);
		
		ret.addAll(DictionariesDAO.getValues("Documents")); 
		return ret;
	}
	
	public void onBlur$catTextbox(Event e) {
		// The handler receives a forwarded event; getOrigin returns the original blur event, whose
		// target is the textbox.
		e = ((ForwardEvent)e).getOrigin();
		Textbox tb = (Textbox) e.getTarget();
		if (tb != null && tb.getValue() != null) {
			String code = tb.getValue().trim();
			// When the typed code already equals the current category's code, the handler returns
			// early, skipping the reload and the focus change.
			if (bds != null && bds.getCategoryDU() != null && 
					code.equals(bds.getCategoryDU().getUnitCode())) return;
			
			// Linear search in which the first entry with an equal code wins. For example, " A1 "
			// is trimmed to "A1" and becomes the category only if some entry's unit code is
			// exactly "A1"; with no match the filter stays unchanged.
			for (DictUnit du : DictionariesDAO.getValues("Documents")) {
				if (code.equals(du.getUnitCode())) {
					bds.setCategoryDU(du);
					binder.loadComponent(catListbox);
					break;
				}
			}
			// Runs whether or not a match was found, so the textbox is reloaded from its binding
			// before focus moves to the listbox.
			binder.loadComponent(catTextbox);
			catListbox.focus();
		}
	}

	/**
	 * Same placeholder-first list as getCategories, built from the "PrecisedDocuments" dictionary.
	 */
	public List<DictUnit> getNames() { 
		List<DictUnit> ret = new ArrayList<DictUnit>();

		DictUnit tmp = new DictUnit();
			tmp.setValue("-- не определено --");
		ret.add(tmp);

		ret.addAll(DictionariesDAO.getValues("PrecisedDocuments")); 
		return ret;
	}

	/**
	 * Same lookup as onBlur$catTextbox, applied to the name field and the "PrecisedDocuments"
	 * dictionary.
	 */
	public void onBlur$nameTextbox(Event e) {
		e = ((ForwardEvent)e).getOrigin();
		Textbox tb = (Textbox) e.getTarget();
		if (tb != null && tb.getValue() != null) {
			String code = tb.getValue().trim();
			if (bds != null && bds.getNameDU() != null && 
					code.equals(bds.getNameDU().getUnitCode())) return;
			
			for (DictUnit du : DictionariesDAO.getValues("PrecisedDocuments")) {
				if (code.equals(du.getUnitCode())) {
					bds.setNameDU(du);
					binder.loadComponent(nameListbox);
					break;
				}
			}
			binder.loadComponent(nameTextbox);
			nameListbox.focus();
		}
	}

	/**
	 * Placeholder-first list of the "Countries" dictionary.
	 */
	public List<DictUnit> getCountries() { 
		List<DictUnit> ret = new ArrayList<DictUnit>();

		DictUnit tmp = new DictUnit();
			tmp.setValue("-- не определено --");
		ret.add(tmp);

		ret.addAll(DictionariesDAO.getValues("Countries")); 
		return ret;
	}

	/**
	 * Same lookup pattern, setting the country entry.
	 */
	public void onBlur$countryTextbox(Event e) {
		e = ((ForwardEvent)e).getOrigin();
		Textbox tb = (Textbox) e.getTarget();
		if (tb != null && tb.getValue() != null) {
			String code = tb.getValue().trim();
			if (bds != null && bds.getCountryDU() != null && 
					code.equals(bds.getCountryDU().getUnitCode())) return;
			
			for (DictUnit du : DictionariesDAO.getValues("Countries")) {
				if (code.equals(du.getUnitCode())) {
					bds.setCountryDU(du);
					binder.loadComponent(countryListbox);
					break;
				}
			}
			binder.loadComponent(countryTextbox);
			countryListbox.focus();
		}
	}

	/**
	 * Placeholder-first list of the "ResumeTED" dictionary, shown in the met listbox.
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
	 * Same lookup pattern; the met textbox sets the resume entry.
	 */
	public void onBlur$metTextbox(Event e) {
		e = ((ForwardEvent)e).getOrigin();
		Textbox tb = (Textbox) e.getTarget();
		if (tb != null && tb.getValue() != null) {
			String code = tb.getValue().trim();
			if (bds != null && bds.getResumeDU() != null && 
					code.equals(bds.getResumeDU().getUnitCode())) return;
			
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
	}

	/**
	 * Placeholder-first list of the "Area" dictionary.
	 */
	public List<DictUnit> getAreas() {
		List<DictUnit> ret = new ArrayList<DictUnit>();

		DictUnit tmp = new DictUnit();
			tmp.setValue("-- не определено --");
		ret.add(tmp);
		
		ret.addAll(DictionariesDAO.getValues("Area"));
		return ret;
	}

	/**
	 * Same lookup pattern, setting the area entry.
	 */
	public void onBlur$areaTextbox(Event e) {
		e = ((ForwardEvent)e).getOrigin();
		Textbox tb = (Textbox) e.getTarget();
		if (tb != null && tb.getValue() != null) {
			String code = tb.getValue().trim();
			if (bds != null && bds.getAreaDU() != null && 
					code.equals(bds.getAreaDU().getUnitCode())) return;
			
			for (DictUnit du : DictionariesDAO.getValues("Area")) {
				if (code.equals(du.getUnitCode())) {
					bds.setAreaDU(du);
					binder.loadComponent(areaListbox);
					break;
				}
			}
			binder.loadComponent(areaTextbox);
			areaListbox.focus();
		}
	}
	
	public void onOK() {
		// Values must be written into the filter before the parent is signalled; sendEvent runs
		// the parent's handler at once, so it would otherwise see the old values.
		binder.saveAll();
		Events.sendEvent("onDocSave", moneySearchWin.getParent(), null);
		moneySearchWin.detach();
	}
	
	public void onCancel() {
		// Bound values are not saved, but entries already set by the blur handlers stay in the
		// filter; the parent receives onReset.
		Events.sendEvent("onReset", moneySearchWin.getParent(), null);
		moneySearchWin.detach();
	}
	
	/**
	 * Composes the window as a child of parent; the AfterCompose step reads the argument map built
	 * here.
	 */
	public static void view(Window parent, BadDocSearch bds) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("seaBadDoc", bds);
		Window d = (Window)Executions.createComponents("forms/moneySearch.zul", parent, params);
		d.doHighlighted();
	}


}
