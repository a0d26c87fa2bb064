/*
 * Edits a dactocard in a window opened by view, binding the form to a clone so that the card
 * passed in is not edited directly. The revelation and double lists are fetched again from
 * CrimesDAO on every getter call. The add buttons open selection dialogs, and onSelectDact or
 * onSelectIK turn a chosen card into a new Revelation that is handed to a dialog. Deletions go
 * through a YesNo confirmation ending in onYesNo_Ok, which reloads the binder. OK copies four
 * fields onto a freshly loaded card, saves it and fires onSave on the parent.
 */
package LANTANIX.controllers.forms;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.core.Dactocard;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Revelation;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.SizesDAO;
import LANTANIX.dao.UserModel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("editDactocardWin")
public class EditDactocardController {

	@Resource private Window editDactocardWin;
	@Resource private CrimesDAO crimesDAO; 
	@Resource private PersonModel personModel;
	@Resource private PersonDAO personDAO;
	@Resource private SessionUser sessionUser;
	@Resource private UserModel userModel;
	@Resource private CrimeModel crimeModel;
	@Resource private CrimeAccountDAO crimeAccountDAO;
	@Resource private Datebox dactDateDB;
	
	private AnnotateDataBinder binder;
	
	/**
	 * The card passed in by the caller; it only receives the edited values in onClick$ok, and is
	 * replaced there if a stored copy is found by id.
	 */
	private Dactocard saveDact;
	/**
	 * Clone of saveDact that the data binder reads and writes.
	 */
	private Dactocard dactocard; 
	
	/**
	 * Revelation picked for deletion, kept here because the confirmation answer arrives later in
	 * onYesNo_Ok.
	 */
	private Revelation delRevel;
	
	public Dactocard getDactocard() {
		return dactocard;
	}
	public void setDactocard(Dactocard dactocard) {
		this.dactocard = dactocard;
	}
	
	@AfterCompose
	public void afterCompose() {
		crimeModel.setCrimeAccType("01");
		saveDact = (Dactocard) Executions.getCurrent().getArg().get("dactocard");
		dactocard = saveDact.getClone();
		personModel.setSelectedPerson(dactocard.getPerson());
		
		binder = new AnnotateDataBinder(editDactocardWin);
		binder.loadAll();
	}
	
	public List<Revelation> getRevelations () {
		return crimesDAO.getRevelations(dactocard);
	}
	
	public Boolean getRevExists() {
		// A null list counts the same as an empty one.
		if(getRevelations() != null && !getRevelations().isEmpty()) return true;
		return false;
	}
	
	public Boolean getRevNotExists() {
		return !getRevExists();
	}
	
	/**
	 * Выборка всех двойников (дубликатов) по текущей дактокарте.
	 */
	public List<Revelation> getDoubles() {
		return crimesDAO.getDoubles(dactocard);
	}
	
	public Boolean getDoubExists() {
		if(getDoubles() != null && !getDoubles().isEmpty()) return true;
		return false;
	}
	
	public Boolean getDoubNotExists() {
		return !getDoubExists();
	}
	
	public void onClick$addDoub() {
		// onSelectDact below handles an event whose data is a Dactocard.
		SelectDactocardController.view(editDactocardWin);
	}
	
	public void onClick$addRevel() {
		SelectInfocardController.view(editDactocardWin);
	}
	
	public void onClick$editDoub(ForwardEvent fe) {
		// The forwarded event's origin is the clicked component, which carries its row's
		// revelation under the attribute doub.
		Component target = (Component) fe.getOrigin().getTarget();
		Revelation rev = (Revelation) target.getAttribute("doub");
		DuplicateController.view(editDactocardWin, rev);
	}
	
	public void onClick$editRevel(ForwardEvent fe) {
		Component target = (Component) fe.getOrigin().getTarget();
		Revelation rev = (Revelation) target.getAttribute("revel");
		RevelationController.view(editDactocardWin, rev);
	}
	
	public void onClick$delDoub(ForwardEvent fe) {
		Component target = (Component) fe.getOrigin().getTarget();
		delRevel = (Revelation) target.getAttribute("doub");
		// With no attribute on the clicked component, no dialog opens and nothing is deleted.
		if(delRevel != null) {
			YesNoController.view(editDactocardWin, "Запрошено удаление двойника (дубликата) !",
					"Нет, оставить связь.", "Да, удалить.");
		}
	}
	
	public void onClick$delRevel(ForwardEvent fe) {
		Component target = (Component) fe.getOrigin().getTarget();
		delRevel = (Revelation) target.getAttribute("revel");
		if(delRevel != null) {
			YesNoController.view(editDactocardWin, "Запрошено удаление раскрытия !",
					"Нет, оставить раскрытие.", "Да, удалить раскрытие.");
		}
	}
	
	public void onYesNo_Ok() {
		// Removes whichever revelation delDoub or delRevel stored last, then reloads the binder so
		// the lists show the change.
		crimeAccountDAO.remove(delRevel);
		onSave();
	}
	
	public void onSelectDact(Event e) {
		if(e.getData() instanceof Dactocard) {
			
			Revelation rev = new Revelation();
			// The department comes from the session user, or from the unit code of the user
			// model's last department when the user has none.
			String dCode = sessionUser.getUser().getDepartmentCode();
			if(dCode != null) {
				rev.setDepartmentCode(dCode);
			} else {
				rev.setDepartmentCode(userModel.getLastDepartment().getUnitCode());
			}
		
			
			// Picking the card being edited throws, which stops the handler before any dialog
			// opens.
			if(dactocard.equals((Dactocard) e.getData())) 
				throw new WrongValueException("Дактилокарта не может быть дубликатом самой себя.");
			
			
			// A stored double may hold this card on either side, so both sides are compared with
			// the chosen card.
			for(Revelation r : getDoubles()) {
				if(r.getDactocard1().equals((Dactocard) e.getData()) || 
				   r.getDactocard2().equals((Dactocard) e.getData())) {
					throw new WrongValueException("Такой двойник (дубликат) уже имеется в базе.");
				}
			}
				
			rev.setTypeCode("D");
			// How code is 4 only when the department code is exactly 07; any other code gives 2.
			if("07".equals(rev.getDepartmentCode())) rev.setHowCode("4");
			else rev.setHowCode("2");
			rev.setDactocard1(dactocard);
			rev.setDactocard2((Dactocard) e.getData());
			rev.setDate(new Date());
			rev.setOperator(sessionUser.getUser());
			// Nothing is persisted here; the built revelation is only handed to the duplicate
			// dialog.
			DuplicateController.view(editDactocardWin, rev); 
		}
	}
	
	public void onSelectIK(Event e) {
		if(e.getData() instanceof InfoCard) {
			
			Revelation rev = new Revelation();
			String dCode = sessionUser.getUser().getDepartmentCode();
			if(dCode != null) {
				rev.setDepartmentCode(dCode);
			} else {
				rev.setDepartmentCode(userModel.getLastDepartment().getUnitCode());
			}
			
			// Only infoCard1 of each existing revelation is compared with the chosen info card.
			for(Revelation r : getRevelations()) {
				if(r.getInfoCard1().equals((InfoCard) e.getData()) ) {
					throw new WrongValueException("Такая рекомендация (раскрытие) уже имеется в базе.");
				}
			}
				
			rev.setTypeCode("R");
			if("07".equals(rev.getDepartmentCode())) rev.setHowCode("4");
			else rev.setHowCode("2");
			rev.setDactocard1(dactocard);
			rev.setInfoCard1((InfoCard) e.getData());
			rev.setDate(new Date());
			rev.setOperator(sessionUser.getUser());
			RevelationController.view(editDactocardWin, rev); 
		}
	}
	
	public void onSave() {
		// Reloads every binding, so the getters query revelations and doubles again.
		binder.loadAll();
	}
	
	public void onClick$cancel() {
		editDactocardWin.detach();
	}
	
	public void onClick$ok() {
		SizesDAO.commonDateboxValidator(dactDateDB);
		binder.saveAll();
		
		// The save uses the stored record re-read by id; if none is found, the object passed in is
		// used.
		Dactocard temp = personDAO.getDactocardById(dactocard.getId());
		if(temp != null) saveDact = temp;
		// Only these four fields move from the clone to the saved card; any other bound edits to
		// the clone are not copied.
		saveDact.setPapilonNum(dactocard.getPapilonNum());
		saveDact.setDactPlace(dactocard.getDactPlace());
		saveDact.setDactDate(dactocard.getDactDate());
		saveDact.setComment(dactocard.getComment());
		
		saveDact.setDeletedChar("N");
		personDAO.save(saveDact);
		
		// The parent gets an onSave event with no data before the window closes.
		Events.sendEvent("onSave", editDactocardWin.getParent(), null);
		editDactocardWin.detach();
	}

	/**
	 * Shows the form highlighted under parent, passing card as the dactocard argument read in
	 * afterCompose.
	 */
	public static void view(Window parent, Dactocard card) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dactocard", card);
		Window d = (Window) Executions.createComponents("forms/editDactocard.zul", parent, params);
		d.doHighlighted();
	}
	
}
