/*
 * Admin page for the news feed shown at login. Adding opens the editor with a new Newsletter dated
 * now and given the DAO's next order value; editing opens it with the clicked item. Deleting first
 * stores the item in nlForDel and asks for confirmation, and onYesNo_Ok then marks it deleted, so
 * that callback depends on a delete click coming first. After the editor saves, onSaveNews reloads
 * the list.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.EditNewsController;
import LANTANIX.core.Newsletter;
import LANTANIX.dao.AFieldDAO;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("newsMakerWin")
public class NewsMakerController {
	@Resource
	private Window newsMakerWin;
	@Resource
	private AFieldDAO aFieldDAO;

	private static final String pageName = "Лента сообщений для страницы входа.";
	private static final String fileName = "components/header.zul";
	private AnnotateDataBinder binder;
	/**
	 * The item waiting for confirmation; each delete click replaces it.
	 */
	private Newsletter nlForDel;
	public String getPageName() {
		return pageName;
	}

	public String getFileName() {
		return fileName;
	}

	@AfterCompose
	public void afterCompose() {
		binder = new AnnotateDataBinder(newsMakerWin);
		binder.loadAll();
	}
	
	public List<Newsletter> getNews() {
		return aFieldDAO.getNews();
	}
	/** Добавление новой новости */
	public void onClick$addNews() {
		Newsletter nl = new Newsletter();
		nl.setDate(new Date());
		// The order value comes from the DAO, not from the list shown.
		nl.setOrder(aFieldDAO.getNewsOrder()); 
		EditNewsController.view(newsMakerWin, nl);
	}
	/** Удаление новости */
	public void onClick$delete(Event e) {
		// The button sits inside a forwarded event, so the original event is unwrapped to reach
		// the clicked component that carries the "news" attribute.
		if(e instanceof ForwardEvent)
			e = ((ForwardEvent)e).getOrigin();			
		nlForDel = (Newsletter) e.getTarget().getAttribute("news");
		// With no "news" attribute, no dialog opens and nlForDel stays null.
		if(nlForDel != null) 
			YesNoController.view(
					newsMakerWin, 
					"Запрошено удаление сообщения.",
					"Нет, оставить.", "Да, удалить сообщение.");
	}
	/**
	 * Confirmation marks the stored item with deletedChar "Y" and saves it instead of removing the
	 * row, then reloads the bound list.
	 */
	public void onYesNo_Ok() {
		nlForDel.setDeletedChar("Y");
		aFieldDAO.save(nlForDel);
		binder.loadAll();
	}
	/** Редактирование существующей новости */
	public void onClick$edit(Event e) {
		if(e instanceof ForwardEvent) 
			e = ((ForwardEvent)e).getOrigin();
		Newsletter nl = (Newsletter) e.getTarget().getAttribute("news");
		EditNewsController.view(newsMakerWin, nl);
	}
	/** Вызов этого метода означает, что форма сохранения новости записала 
	 * изменения в базу данных, поэтому надо перезагрузить их в форму.  */
	public void onSaveNews(Event e) {
		// Reloads everything bound, so the edited or added item appears.
		binder.loadAll();
	}
}
