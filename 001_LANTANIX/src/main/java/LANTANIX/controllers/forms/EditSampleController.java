/*
 * Runs the ZK window that edits one sample and the revelations attached to it. `view` passes the
 * sample under "sample". `afterCompose` keeps that object as saveSample, binds the form to the
 * object from `getClone`, and sets the shared crime and person models from it. Adding a revelation
 * opens the infocard picker, which answers with onSelectIK. That handler builds a Revelation and
 * opens it in RevelationController. Deleting asks for confirmation through YesNoController, and
 * onYesNo_Ok removes the revelation. onSave reloads the binder, so the revelation list is
 * re-queried. The ok handler copies four edited fields onto the stored sample, saves it and sends
 * "onSave" to the parent.
 */
package LANTANIX.controllers.forms;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Revelation;
import LANTANIX.core.Sample;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.SizesDAO;
import LANTANIX.dao.UserModel;

import java.util.ArrayList;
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
@AppliedTo(value="editSampleWin")
public class EditSampleController {

	@Resource
	private Window editSampleWin;
	@Resource
	private PersonModel personModel;
	@Resource
	private PersonDAO personDAO;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	@Resource
	private SessionUser sessionUser;
	@Resource
	private UserModel userModel;
	@Resource
	private Datebox dateDB;
	
	private AnnotateDataBinder binder;
	
	//основной
	private Sample saveSample;
	//вспомогательный
	private Sample sample;
	
	/**
	 * Set by the delete click and read when the confirmation answers, so it holds the most recent
	 * row clicked.
	 */
	private Revelation delRevel;
		
	public String getTitle() {
		String ret = "Редактирование образца.";
		if (sample != null) {
			DictUnit sdu = sample.getNameDU();
			// With a name entry present, the title is prefixed by the "WatchdogTypes" value looked
			// up by that entry's refer code.
			if (sdu != null) {
				return DictionariesDAO.getValue("WatchdogTypes", sdu.getReferCode()).getValue() + ". " + ret;
			}
		}
		return ret ;
	}
	public Sample getSample() {
		return sample;
	}
	public void setSample(Sample sample) {
		this.sample = sample;
	}

	@AfterCompose
	public void afterCompose() {
		saveSample = (Sample)Executions.getCurrent().getArg().get("sample");
		sample = saveSample.getClone();
		// The folder's type code becomes the model's account type, and the sample's person becomes
		// the selected person, before the binder loads.
		crimeModel.setCrimeAccType(sample.getFolder().getTypeCode());
		personModel.setSelectedPerson(sample.getPerson());

		binder = new AnnotateDataBinder(editSampleWin);
		binder.loadAll();
	}
	
	public List<DictUnit> getNames() {
		DictUnit sdu = sample.getNameDU();
		List<DictUnit> ret = new ArrayList<DictUnit>();
		// Returns an empty list when the sample has no name entry. Otherwise it returns a blank
		// entry plus the "TrasologNames" entries whose referCode matches the sample's.
		if (sdu == null) {
			return ret ;
		}
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		for (DictUnit d: DictionariesDAO.getValues("TrasologNames")) {
			if (d.getReferCode() != null && d.getReferCode().equals(sdu.getReferCode())) {
				ret.add(d);
			}
		}
		return ret ;
	}
	public List<Revelation> getRevelations() {
		return crimesDAO.getRevelations(sample);
	}
	public Boolean getRevExists() {
		// True only for a non-null, non-empty list; each call queries the DAO again.
		if (getRevelations() != null && ! getRevelations().isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	public Boolean getRevNotExists() {
		return !(getRevExists());
	}
	public void onClick$addRevel() {
		SelectInfocardController.view(editSampleWin);
	}
	public void onClick$editRevel(ForwardEvent fe) {
		// The real clicked component comes from the forwarded event's origin, and its "revel"
		// attribute holds the row's Revelation.
		Component target = (Component)fe.getOrigin().getTarget();
		Revelation rev = (Revelation)target.getAttribute("revel");
		RevelationController.view(editSampleWin, rev);

	}
	public void onClick$delRevel(ForwardEvent fe) {
		Component target = (Component)fe.getOrigin().getTarget();
		delRevel = (Revelation)target.getAttribute("revel");
		// No dialog opens if the clicked component carries no "revel" attribute.
		if (delRevel != null) {
			YesNoController.view(editSampleWin, "Запрошено удаление раскрытия !", "Нет, оставить раскрытие.", "Да, удалить раскрытие.");
		}
	}
	public void onYesNo_Ok() {
		// Called after the user confirms in the yes/no dialog.
		crimeAccountDAO.remove(delRevel);
		//перечитать раскрытия текущего образца
		onSave();
	}
	public void onSelectIK(Event e) {
		// Event data that is not an InfoCard is ignored.
		if (e.getData() instanceof InfoCard){
			Revelation rev = new Revelation();
			String dCode = sessionUser.getUser().getDepartmentCode();
			// Uses the session user's department when set, otherwise the unit code of userModel's
			// last department.
			if (dCode != null) {
				rev.setDepartmentCode(dCode);
			} else {
				rev.setDepartmentCode(userModel.getLastDepartment().getUnitCode());
			}
			//валидация
			for (Revelation r: getRevelations()) {
				// Throws before anything opens if an existing revelation already uses this
				// infocard.
				if (r.getInfoCard1().equals((InfoCard)e.getData())) {
					throw new WrongValueException("Такая рекомендация (раскрытие) уже имеется в базе.");
				}						
			}
			// The new revelation has type "S", points at the sample, is dated now and has the
			// current user as operator.
			rev.setTypeCode("S");
			rev.setSample(sample);
			rev.setInfoCard1((InfoCard)e.getData());
			rev.setDate(new Date());
			rev.setOperator(sessionUser.getUser());
			RevelationController.view(editSampleWin, rev);
		}
	}
	public void onSave() {
		//перечитать раскрытия текущего образца
		binder.loadAll();
	}
	public void onClick$cancel() {
		editSampleWin.detach();
	}
	public void onClick$ok() {
		// The validator goes on dateDB before the binder copies the form values into sample.
		SizesDAO.commonDateboxValidator(dateDB);
		binder.saveAll();
		//сохранить образец
		Sample temp = personDAO.getSampleById(sample.getId());
		
		if (temp != null) {
			saveSample = temp;
		}
		saveSample.setName(sample.getName());
		saveSample.setPlace(sample.getPlace());
		saveSample.setDate(sample.getDate());
		saveSample.setComment(sample.getComment());
		// Every save marks the sample as not deleted.
		saveSample.setDeletedChar("N");
		personDAO.save(saveSample);
		
		// The parent gets "onSave" with no data and must reload on its own.
		Events.sendEvent("onSave", editSampleWin.getParent(), null);
		editSampleWin.detach();
	}
	public static void view(Window parent, Sample card) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sample", card);
		
		Window d = (Window) Executions.createComponents(
				"forms/editSample.zul", parent,
				params);
		// Shows the created window in highlighted mode.
		d.doHighlighted();		
	}
}
