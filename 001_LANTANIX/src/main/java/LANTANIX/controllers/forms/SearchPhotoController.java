/*
 * Backs a photo search dialog that takes no creation arguments. afterCompose binds the window, and
 * either button raises onSearchSelected on the parent and then detaches the dialog.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.SearchPhoto;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.PersonModel;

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
@AppliedTo("searchPhotoWin")
public class SearchPhotoController {
	
	@Resource
	private Window searchPhotoWin;
	@Resource
	private PersonModel personModel;
	private AnnotateDataBinder binder;
	
	@AfterCompose
	public void afterCompose() {
		this.binder = new AnnotateDataBinder(this.searchPhotoWin);
		this.binder.loadAll();
	}

	public void onClick$reset() {
		Events.sendEvent("onSearchSelected", this.searchPhotoWin.getParent(), new SearchPhoto());
		this.searchPhotoWin.detach();
	}	
	/**
	 * saveAll runs first so the bound fields are written before personModel.getSearchPhoto() is
	 * read and sent; reset instead sends a new SearchPhoto.
	 */
	public void onClick$search() {
		this.binder.saveAll();
		Events.sendEvent("onSearchSelected", this.searchPhotoWin.getParent(), this.personModel.getSearchPhoto());
		this.searchPhotoWin.detach();
	}	
	public String[] getSexes() {
		return DictionariesDAO.SEXES;
	}
	
	/**
	 * Passes null arguments, so the dialog's state comes only from the injected personModel and
	 * the bindings.
	 */
	public static void view(Window parent) {
		Window d = (Window)Executions.createComponents("forms/searchPhoto.zul", parent, null);
		d.doHighlighted();
	}	

}
