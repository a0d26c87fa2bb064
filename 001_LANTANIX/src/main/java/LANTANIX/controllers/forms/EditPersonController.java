/*
 * Edits the person currently selected in the shared PersonModel; no arguments are passed to the
 * window. OK checks the birth date box, writes the bound values, derives the birth year, saves
 * through the model and sends onSavePerson to the parent; cancel reloads the selected person
 * before closing.
 */
package LANTANIX.controllers.forms;

import LANTANIX.dao.PersonModel;
import LANTANIX.dao.SizesDAO;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("editPersonWin")
public class EditPersonController {

	@Resource private Window editPersonWin;
	@Resource private PersonModel personModel;
	@Resource private Datebox birthDateDB;
	
	private AnnotateDataBinder binder;
	
	@AfterCompose
	public void afterCompose() {
		binder = new AnnotateDataBinder(editPersonWin);
		binder.loadAll();
	}
	
	public void onClick$cancel() {
		personModel.reloadSelectedPerson();
		editPersonWin.detach();
	}
	
	public void onClick$ok() {
		SizesDAO.commonDateboxValidator(birthDateDB);
		binder.saveAll();
		
		if(personModel.getSelectedPerson().getBirthDate() != null) {
			// Date.getYear counts from 1900, so 1900 is added: a birth date in 1985 gives 85, and
			// the stored year string is 1985. With no birth date the existing year is kept.
			String year = (personModel.getSelectedPerson().getBirthDate().getYear() + 1900) + "";
			personModel.getSelectedPerson().setBirthYear(year);
		}
		
		personModel.saveSelectedPerson();
		Events.sendEvent("onSavePerson", editPersonWin.getParent(), null);
		editPersonWin.detach();
	}
	
	public static void view(Window parent) {
		Window d = (Window) Executions.createComponents("forms/editPerson.zul", parent, null);
		d.doHighlighted();
	}
}
