/*
 * Drives the post search dialog. view puts the SearchPost and an isPhoto flag into the creation
 * arguments, and afterCompose stores both and binds the window. The getters supply a label text
 * and choice lists that start with a blank entry. Search writes the form into the passed
 * SearchPost and sends it to the parent with onSearchSelected; reset sends a new SearchPost of the
 * same post type. Both then detach the dialog.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchPost;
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
@AppliedTo("searchPostsWin")
public class SearchPostController {

	@Resource
	private Window searchPostsWin;
	private AnnotateDataBinder binder;
	private SearchPost search;
	private Boolean isPhoto;
	public SearchPost getSearch() {
		return search;
	}
	public void setSearch(SearchPost search) {
		this.search = search;
	}
	@AfterCompose
	public void afterCompose() {
		this.search = (SearchPost)Executions.getCurrent().getArg().get("search");
		this.isPhoto = (Boolean)Executions.getCurrent().getArg().get("isPhoto");		
		this.binder = new AnnotateDataBinder(this.searchPostsWin);
		this.binder.loadAll();
	}
	
	/**
	 * isPhoto is unboxed here, so it must not be null. The two-argument view always passes false,
	 * while the three-argument view passes whatever the caller gives.
	 */
	public String getNumberText(){
		if (this.isPhoto)
			return "№ СП:";
		return "№ ИК:";
	}
	
	public List<DictUnit> getAreas(){
		List<DictUnit> ret = new ArrayList<DictUnit>();		
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		// Builds the same blank-first list as getFormalAnswers, but copies getValues into it
		// instead of handing the list to addValues.
		ret.addAll(DictionariesDAO.getValues("Area"));
		return ret;
	}	
	public List<DictUnit> getFormalAnswers(){
		List<DictUnit> ret = new ArrayList<DictUnit>();		
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("DactilAnswers", ret);
		return ret;
	}
	public void onClick$reset() {
		// Keeps the current post type so the cleared search sent to the parent still covers the
		// same kind of post; this.search must be non-null here.
		Events.sendEvent("onSearchSelected", this.searchPostsWin.getParent(), new SearchPost(this.search.getPostType()));
		this.searchPostsWin.detach();
	}	
	public void onClick$search() {
		this.binder.saveAll();
		Events.sendEvent("onSearchSelected", this.searchPostsWin.getParent(), this.search);
		this.searchPostsWin.detach();
	}	

	public static void view(Window parent, SearchPost search) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("search", search);
		params.put("isPhoto", new Boolean(false));
		Window d = (Window)Executions.createComponents("forms/searchPosts.zul", parent, params);
		d.doHighlighted();
	}
	
	public static void view(Window parent, SearchPost search, Boolean isPhoto) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("search", search);
		params.put("isPhoto", isPhoto);
		Window d = (Window)Executions.createComponents("forms/searchPosts.zul", parent, params);
		d.doHighlighted();
	}
}
