/*
 * Shows the evidence and document lists of the selected crime and opens edit forms for their rows.
 * Both edit handlers accept a ForwardEvent or a direct event and unwrap to the origin, whose
 * target holds the "evidence" attribute. The form opens on this window with the evidence's own
 * crime. onAlterSelect re-sets the selected crime and reloads the binder built in afterCompose, so
 * the lists are read again.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.forms.CommonDocumentController;
import LANTANIX.controllers.forms.CommonEvidenceController;
import LANTANIX.core.Evidence;
import LANTANIX.dao.CrimeModel;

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
@AppliedTo("crimeEvidenceWin")
public class CrimeEvidenceController {
	@Resource
	private Window crimeEvidenceWin;
	@Resource
	private CrimeModel crimeModel;
	
	private AnnotateDataBinder binder;
	
    @AfterCompose
    public void afterCompose() {
        	binder = new AnnotateDataBinder(crimeEvidenceWin);
        	binder.loadAll();
    }
	public  Boolean getVisibleEvid(){
		if ( crimeModel.getTotalEvid() > 0) return true;
		else return false;
	}
	public  Boolean getVisibleDocs(){
		if ( crimeModel.getTotalDocs() > 0) return true;
		else return false;
	}
    public void onClick$editEv(Event e) {
		if ( e instanceof ForwardEvent)
				e=((ForwardEvent) e).getOrigin();
        Evidence ev = (Evidence) e.getTarget().getAttribute("evidence");
        CommonEvidenceController.view(crimeEvidenceWin, ev.getCrime(), ev);
    }
    public void onClick$editDoc(Event e) {
		if ( e instanceof ForwardEvent)
			e=((ForwardEvent) e).getOrigin();
        Evidence ev = (Evidence) e.getTarget().getAttribute("evidence");
        CommonDocumentController.view(crimeEvidenceWin, ev.getCrime(), ev);
    }
    public void onAlterSelect(Event e) {
		// Passes the current crime back through CrimeModel's setter before the bindings are
		// reloaded.
		crimeModel.setSelectedCrime(crimeModel.getSelectedCrime());
		binder.loadAll();
	}
}
