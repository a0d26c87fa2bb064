/*
 * Drives a ZK popup window where the user sets crime search criteria, all kept in the SearchCrime
 * held by the injected CrimeModel. After the window is composed, a data binder fills it from that
 * model. The getters feed dictionary lists to the dropdowns; the operational-unit and sub-type
 * lists depend on the area and crime kind already chosen. Blur handlers copy a filled range start
 * into an empty range end. Search saves the bound fields into the model, and both search and reset
 * send onSearch to the parent window with null data and then close this window, so the criteria
 * travel only through CrimeModel.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchCrime;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Контроллер формы поиска преступлений в базе.
 * Класс обязался быть с IdSpace, чтобы заработать как отдельное окно.
 * Важно! Класс взаимодействует с моделью CrimeModel через CrimeModel.SearchCrime.
 */
@Scope("idspace")
@Controller
@AppliedTo("searchCrimeWin")
public class SearchCrimeController {

	/**
	 * ZK components injected by their id in the composed window; the handlers below read their raw
	 * text and values directly.
	 */
	@Resource(name = "searchCrimeWin")
	private Window searchCrimeWin;
	
	@Resource
	private CrimeModel crimeModel;
	
	@Resource(name = "crimeStart")
	private Datebox crimeStart;
	@Resource(name = "crimeStop")
	private Datebox crimeStop;
	
	@Resource(name = "kuspStart")
	private Datebox kuspStart;
	@Resource(name = "kuspStop")
	private Datebox kuspStop;
	
	@Resource(name = "houseStart")
	private Textbox houseStart;
	@Resource(name = "houseStop")
	private Textbox houseStop;
	@Resource(name = "korpStart")
	private Textbox korpStart;
	@Resource(name = "korpStop")
	private Textbox korpStop;
	@Resource(name = "flatStart")
	private Textbox flatStart;
	@Resource(name = "flatStop")
	private Textbox flatStop;
	
	@Resource(name = "revelStart")
	private Datebox revelStart;
	@Resource(name = "revelStop")
	private Datebox revelStop;
	
	private AnnotateDataBinder binder;

	@AfterCompose
	public void afterCompose() {
		// Every handler below calls binder, so it must exist before any event fires; the true flag
		// switches on the binder's default configuration.
		binder = new AnnotateDataBinder(searchCrimeWin, true);
		// Copies the current SearchCrime values into all annotated components, so a reopened
		// window shows the previous criteria.
		binder.loadAll();
	}

	/**
	 * Builds a new list on each call: first a DictUnit with an empty value as the no-selection
	 * row, then every entry of the Regions-EKC dictionary, so real entries start at index 1.
	 */
	public List<DictUnit> getDeparts() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);
		ret.addAll(DictionariesDAO.getValues("Regions-EKC"));
		return ret;
	}

	public List<DictUnit> getCategories() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);
		ret.addAll(DictionariesDAO.getValues("Categories"));
		return ret;
	}

	public List<DictUnit> getRegs() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Region"));
		return ret;
	}

	public List<DictUnit> getAreas() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Area"));
		return ret;
	}

	/**
	 * Returns null while no area is chosen, leaving the dependent list without entries. Otherwise
	 * it returns the blank row plus the OM entries filtered by the area's unit code. The list is
	 * rebuilt on each call, so reloading the binder after the area changes refreshes it.
	 */
	public List<DictUnit> getOps() {
		if (crimeModel.getSearchCrime().getArea() != null) {
			List<DictUnit> ret = new ArrayList<DictUnit>();
			DictUnit du = new DictUnit();
			du.setValue("");
			ret.add(du);
			ret.addAll(DictionariesDAO.getValues("OM", crimeModel.getSearchCrime().getArea().getUnitCode()));
			return ret;
		} else {
			return null;
		}
	}

	public List<DictUnit> getExtAdds() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Details"));
		return ret;
	}

	public List<DictUnit> getMains() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Incident"));
		return ret;
	}

	/**
	 * Works like getOps: null until a crime kind is chosen, then the blank row plus the
	 * PrecisedIncident entries for that kind's unit code.
	 */
	public List<DictUnit> getSubs() {
		if (crimeModel.getSearchCrime().getVidCrime() != null) {
			List<DictUnit> ret = new ArrayList<DictUnit>();
			DictUnit du = new DictUnit();
			du.setValue("");
			ret.add(du);
			ret.addAll(DictionariesDAO.getValues("PrecisedIncident", crimeModel.getSearchCrime().getVidCrime().getUnitCode()));
			return ret;
		} else {
			return null;
		}
	}

	public List<DictUnit> getEvTypes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		ret.addAll(DictionariesDAO.getValues("ImprssmntExprt"));
		return ret;
	}

	public List<DictUnit> getSposobs() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Enter_methods"));
		return ret;
	}

	public List<DictUnit> getRevelTypes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		ret.addAll(DictionariesDAO.getValues("RevelationGenus"));
		return ret;
	}

	/**
	 * True when the chosen crime-type list has no entries; it reads the list that
	 * onClick$resetList and onCrTypesSelected replace.
	 */
	public Boolean getEmptyList() {
		return crimeModel.getSearchCrime().getCrList().isEmpty();
	}

	public void onClick$resetList() {
		// Replaces the list rather than clearing it, then reloads every binding so the components
		// that show the list and getEmptyList update.
		crimeModel.getSearchCrime().setCrList(new ArrayList<DictUnit>());
		binder.loadAll();
	}

	public void onClick$editList() {
		// Passes this window and the current list to CrimeTypesController.view; onCrTypesSelected
		// accepts a selection delivered as event data.
		CrimeTypesController.view(searchCrimeWin, crimeModel.getSearchCrime().getCrList());
	}

	/**
	 * Получаем выбранный список объектов
	 */
	public void onCrTypesSelected(Event e) {
		// The event data must be a List of DictUnit; the cast is unchecked, so a non-List value
		// fails here, while wrong element types fail only when they are read.
		crimeModel.getSearchCrime().setCrList((List<DictUnit>) e.getData());
		binder.loadAll();
		// Forces a full redraw of the window after the binder reload.
		searchCrimeWin.invalidate();
	}

	/**
	 * Сброс всех параметров поиска на начальные значения
	 */
	public void onClick$reset() {
		// Swaps in a fresh SearchCrime without calling saveAll, so values typed in the form are
		// discarded and the parent searches with empty criteria.
		crimeModel.setSearchCrime(new SearchCrime());
		Events.sendEvent("onSearch", searchCrimeWin.getParent(), null);
		searchCrimeWin.detach();
	}

	/**
	 * Нажата кнопка поиска
	 */
	public void onClick$search() {
		// Saving must come before sendEvent: the event runs the parent's handler at once, and that
		// handler sees only what is already in the model.
		binder.saveAll();
		Events.sendEvent("onSearch", searchCrimeWin.getParent(), null);
		searchCrimeWin.detach();
	}

	/**
	 * Runs only when the start has text and the stop box is blank. Example: a start of day D with
	 * an empty end sets the model's end to D, and reloading only crimeStop shows the single-day
	 * range D to D.
	 */
	public void onBlur$crimeStart(Event e){
		if(crimeStart.getText()!=null && crimeStart.getText().trim().length()>0 && (crimeStop.getText()==null || crimeStop.getText().trim().length()==0)){
			crimeModel.getSearchCrime().setCrimeDateEnd(crimeStart.getValue());
			binder.loadComponent(crimeStop);
		}
	}
	
	public void onBlur$kuspStart(Event e){
		if(kuspStart.getText()!=null && kuspStart.getText().trim().length()>0 && (kuspStop.getText()==null || kuspStop.getText().trim().length()==0)){
			crimeModel.getSearchCrime().setKuspDateEnd(kuspStart.getValue());
			binder.loadComponent(kuspStop);
		}
	}
	
	/**
	 * The same rule for house numbers, copied as text: a start of "12" with a blank end gives the
	 * range 12 to 12.
	 */
	public void onBlur$houseStart(Event e){
		if(houseStart.getText()!=null && houseStart.getText().trim().length()>0 && (houseStop.getText()==null || houseStop.getText().trim().length()==0)){
			crimeModel.getSearchCrime().setHomeEnd(houseStart.getText());
			binder.loadComponent(houseStop);
		}
	}
	
	public void onBlur$korpStart(Event e){
		if(korpStart.getText()!=null && korpStart.getText().trim().length()>0 && (korpStop.getText()==null || korpStop.getText().trim().length()==0)){
			crimeModel.getSearchCrime().setKorpEnd(korpStart.getText());
			binder.loadComponent(korpStop);
		}
	}
	
	public void onBlur$flatStart(Event e){
		if(flatStart.getText()!=null && flatStart.getText().trim().length()>0 && (flatStop.getText()==null || flatStop.getText().trim().length()==0)){
			crimeModel.getSearchCrime().setFlatEnd(flatStart.getText());
			binder.loadComponent(flatStop);
		}
	}
	
	public void onBlur$revelStart(Event e){
		if(revelStart.getText()!=null && revelStart.getText().trim().length()>0 && (revelStop.getText()==null || revelStop.getText().trim().length()==0)){
			crimeModel.getSearchCrime().setRevDateEnd(revelStart.getValue());
			binder.loadComponent(revelStop);
		}
	}

	/**
	 * Отображаем окно поиска.
	 * 
	 * @param parent
	 *            окно, которое является parent'ом искалки
	 */
	public static void view(Window parent) {
		// Builds searchCrime.zul as a child of parent with no arguments, so the controller takes
		// its state only from CrimeModel, then shows the new window highlighted.
		Window d = (Window) Executions.createComponents("forms/searchCrime.zul", parent, null);
		d.doHighlighted();
	}
}
