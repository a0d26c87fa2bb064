/*
 * Manages the evidence list of the OMP selected in crimeModel. Edit and add open
 * OneEvidenceController with an existing or new Evidence. Remove stores the chosen item in
 * evidForDelete and asks for confirmation, which onYesNo_Ok then acts on. After a change, the
 * binder is reloaded so the list shows the current state.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.OneEvidenceController;
import LANTANIX.core.Evidence;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.zk.MainLayoutComposer;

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
@AppliedTo("evidsOMPwin")
public class EvidsOMPcontroller {

	@Resource
	public Window evidsOMPwin;

	@Resource
	private CrimeModel crimeModel;
	@Resource
	private CrimesDAO crimesDAO;

	private static final String pageName = "Все изъятия с осмотра места происшествия.";
	private static final String fileName = "components/header.zul";
	public static String getPageName() {
		return pageName;
	}
	public static String getFileName() {
		return fileName;
	}
	private AnnotateDataBinder binder;

	@AfterCompose
	public void afterCompose() {
		crimeModel.setSelectedOMP(crimeModel.getSelectedOMP());
		binder = CommonModel.loadAll(binder, evidsOMPwin);
	}

	public void onClick$edit(Event e) {
		// A forwarded click is unwrapped so that getTarget returns the clicked component carrying
		// the "evid" attribute.
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent)e).getOrigin();
		}
		OneEvidenceController.view(evidsOMPwin, (Evidence) e.getTarget().getAttribute("evid"));
	}
	
	public void onClick$addEvidence() {
		// The new Evidence is linked to both the OMP and its crime before the dialog opens.
		Evidence evid = new Evidence();
		evid.setCrime(crimeModel.getSelectedOMP().getOmp().getCrime());
		evid.setOmp(crimeModel.getSelectedOMP().getOmp());
		OneEvidenceController.view(evidsOMPwin, evid);
	}

	private Evidence evidForDelete;

	public void onClick$remove(Event e) {
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent)e).getOrigin();
		}
		evidForDelete = (Evidence) e.getTarget().getAttribute("evid");
		// A target without an "evid" attribute asks nothing.
		if (evidForDelete != null) {
			YesNoController.view(evidsOMPwin, 
					"Подтверждаете удаление из списка изъятий?", 
					"нет", "да");
		}
	}

	public void onYesNo_Ok() {
		// Unlinks the item from the OMP's evidence collection and clears its back-reference, then
		// saves it so the unlink persists. The Evidence record itself is not deleted.
		crimeModel.getSelectedOMP().getOmp().getEvidens().remove(evidForDelete);
		evidForDelete.setOmp(null);
		crimesDAO.save(evidForDelete);
		binder = CommonModel.loadAll(binder, evidsOMPwin);			
	}
	
	public void onReturn(Event e) {
		MainLayoutComposer.goTo("oneOMP");
	}
	
	public void onStopEvidences(Event e) {
		// Replaces the selected OMP with a reloaded copy, rebinds, and invalidates the window to
		// force a full redraw.
		crimeModel.setSelectedOMP(crimesDAO.reload(crimeModel.getSelectedOMP()));
		binder = CommonModel.loadAll(binder, evidsOMPwin);			
		evidsOMPwin.invalidate();
	}

}
