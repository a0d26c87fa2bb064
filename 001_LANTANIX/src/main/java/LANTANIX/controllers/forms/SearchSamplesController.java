/*
 * Backs the samples search dialog. view passes a SearchSamples, afterCompose stores it and binds
 * the window, and the getters give a title and choice lists that start with a blank entry. The
 * title depends on the crime account type held by the injected crimeModel, not on the search
 * object. Search saves the bindings into the passed object and raises onSearch on the parent;
 * reset raises it with a new SearchSamples. Both then detach the dialog.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchSamples;
import LANTANIX.dao.CrimeModel;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("searchSamplesWin")
public class SearchSamplesController {
	
	@Resource
	private Window searchSamplesWin;
	@Resource
	private CrimeModel crimeModel;
	private AnnotateDataBinder binder; 
	private SearchSamples search;

	/**
	 * Each of the codes "02", "03" and "04" selects its own title. Any other code, null included,
	 * leaves the empty string, because equals is called on the literal.
	 */
	public String getTitle(){
		String ret = "";
		if ("02".equals(this.crimeModel.getCrimeAccType()))
			ret = "Поиск образцов обуви";
		if ("03".equals(this.crimeModel.getCrimeAccType()))
			ret = "Поиск образцов орудий взлома";
		if ("04".equals(this.crimeModel.getCrimeAccType()))
			ret = "Поиск образцов протекторов шин";
		return ret;		
	}
	public SearchSamples getSearch() {
		return search;
	}

	public void setSearch(SearchSamples search) {
		this.search = search;
	}

	@AfterCompose
	public void afterCompose() {
		this.search = (SearchSamples)Executions.getCurrent().getArg().get("search");		
		this.binder = new AnnotateDataBinder(this.searchSamplesWin);
		this.binder.loadAll();
	}
		
	public List<DictUnit> getAreas(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);		
		DictionariesDAO.addValues("Area", ret);
		return ret;		
	}
	public List<DictUnit> getInitors(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);		
		DictionariesDAO.addValues("Departments", ret);
		return ret;		
	}



	public void onClick$reset() {
		Events.sendEvent("onSearch", this.searchSamplesWin.getParent(), new SearchSamples());
		this.searchSamplesWin.detach();
	}	
	/**
	 * saveAll must come before sendEvent so the parent receives the criteria the user entered
	 * rather than the values loaded at open.
	 */
	public void onClick$search() {
		this.binder.saveAll();
		Events.sendEvent("onSearch", this.searchSamplesWin.getParent(), this.search);
		this.searchSamplesWin.detach();
	}	



	public static void view(Window parent, SearchSamples search) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("search", search);
		Window d = (Window)Executions.createComponents("forms/searchSamples.zul", parent, params);
		d.doHighlighted();
	}
	
}
