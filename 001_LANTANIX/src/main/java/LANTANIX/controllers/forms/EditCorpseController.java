/*
 * Edits the person held by the shared PersonModel instead of an object passed in. On OK three date
 * boxes are checked, the form values are copied into the model's person, the person is saved
 * through the model, and the parent receives onSavePerson. Cancel asks the model to reload the
 * selected person before closing.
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

@SuppressWarnings("serial")
@Scope("idspace")
@Controller
@AppliedTo("editCorpseWin")
public class EditCorpseController {

	@Resource
	private Window editCorpseWin;
	
	@Resource
	private PersonModel personModel;
	
	@Resource
	private Datebox findDateDB;
	
	@Resource
	private Datebox dateDelaDB;
	
	@Resource
	private Datebox kuspDateDB;
	
	private AnnotateDataBinder binder;
	
	
	
	
	@AfterCompose
	public void afterCompose() {
		
		binder = new AnnotateDataBinder(editCorpseWin);
        binder.loadAll();
        
	}
	
	
	public void onClick$cancel() {
		// Called on cancel only; the OK path calls saveSelectedPerson instead.
		personModel.reloadSelectedPerson();
		editCorpseWin.detach();
	}
	
	
	public void onClick$ok() {
		
		// All three date boxes are checked before saveAll copies their values into the person.
		SizesDAO.commonDateboxValidator(findDateDB);
		SizesDAO.commonDateboxValidator(dateDelaDB);
		SizesDAO.commonDateboxValidator(kuspDateDB);
		
		binder.saveAll();
		
		personModel.saveSelectedPerson();
		
		Events.sendEvent("onSavePerson", editCorpseWin.getParent(), null);
		
		editCorpseWin.detach();
		
	}
	
	
	public static void view(Window parent) {
 		Window d = (Window) Executions.createComponents("forms/editCorpse.zul", parent, null);
        d.doHighlighted();
	}
	
}
