/*
 * Drives a ZK popup window that edits a SearchDactFolder object passed in through the creation
 * arguments. A binder ties the window's fields to that object. Two getters supply the area and
 * initiator dropdowns, each headed by a blank row. Three blur handlers fill an empty end date from
 * its start date. Search saves the bindings and sends the edited object in onSearch to the parent.
 * Reset sends a new SearchDactFolder instead. Either way the window then closes.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchDactFolder;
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
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("searchDfWin")
public class SearchDfController {
	
	@Resource(name = "searchDfWin")
	private Window searchDfWin;

	/**
	 * Start and stop date boxes for the three ranges; the blur handlers compare their text.
	 */
	@Resource(name = "receiveStart")
	private Datebox receiveStart;
	@Resource(name = "receiveStop")
	private Datebox receiveStop;
	@Resource(name = "inStart")
	private Datebox inStart;
	@Resource(name = "inStop")
	private Datebox inStop;
	@Resource(name = "outStart")
	private Datebox outStart;
	@Resource(name = "outStop")
	private Datebox outStop;
	
	private AnnotateDataBinder binder;
	private SearchDactFolder search;
	
	public SearchDactFolder getSearch() {
		return search;
	}

	public void setSearch(SearchDactFolder search) {
		this.search = search;
	}

	@AfterCompose
	public void afterCompose() {
		// The object placed under "search" by view; the bindings and blur handlers write into it.
		search = (SearchDactFolder)Executions.getCurrent().getArg().get("search");
		// The binder is built only after search is set, so loadAll shows the values that came in.
		binder = new AnnotateDataBinder(searchDfWin);
		binder.loadAll();
	}

	/**
	 * Blank row first, then the Area dictionary entries, which addValues appends to the given
	 * list.
	 */
	public List<DictUnit> getAreas() {	
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);
		DictionariesDAO.addValues("Area", ret);
		return ret;
	}

	/**
	 * The same layout over the Departments dictionary.
	 */
	public List<DictUnit> getInitors() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);
		DictionariesDAO.addValues("Departments", ret);
		return ret;
	}

	/**
	 * Сброс всех параметров поиска на начальные значения
	 */
	public void onClick$reset() {
		// The parent receives empty criteria, and the passed-in object is left unchanged because
		// nothing is saved.
		Events.sendEvent("onSearch", searchDfWin.getParent(), new SearchDactFolder());
		searchDfWin.detach();
	}

	/**
	 * Нажата кнопка поиска
	 */
	public void onClick$search() {
		// The event data is the same object the caller passed in, now updated by saveAll.
		binder.saveAll();
		Events.sendEvent("onSearch", searchDfWin.getParent(), search);
		searchDfWin.detach();
	}

	/**
	 * Only fills a blank end: with the start set to day D and receiveStop empty, the end becomes D
	 * and only receiveStop is reloaded, so a filled end is never overwritten.
	 */
	public void onBlur$receiveStart(Event e){
		if(receiveStart.getText()!=null && receiveStart.getText().trim().length()>0 && (receiveStop.getText()==null || receiveStop.getText().trim().length()==0)){
			search.setReceiveEnd(receiveStart.getValue());
			binder.loadComponent(receiveStop);
		}
	}
	
	/**
	 * The same rule for the inStart and inStop range.
	 */
	public void onBlur$inStart(Event e){
		if(inStart.getText()!=null && inStart.getText().trim().length()>0 && (inStop.getText()==null || inStop.getText().trim().length()==0)){
			search.setInEnd(inStart.getValue());
			binder.loadComponent(inStop);
		}
	}
	
	/**
	 * The same rule for the outStart and outStop range.
	 */
	public void onBlur$outStart(Event e){
		if(outStart.getText()!=null && outStart.getText().trim().length()>0 && (outStop.getText()==null || outStop.getText().trim().length()==0)){
			search.setOutEnd(outStart.getValue());
			binder.loadComponent(outStop);
		}
	}
	
	/**
	 * Отображаем окно поиска.
	 * 
	 * @param parent
	 *            окно, которое является parent'ом искалки
	 */
	public static void view(Window parent, SearchDactFolder search) {
		// Hands the criteria object to the new window under the key that afterCompose reads.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("search", search);
		Window d = (Window) Executions.createComponents("forms/searchDactFolder.zul", parent, params);
		d.doHighlighted();
	}

}
