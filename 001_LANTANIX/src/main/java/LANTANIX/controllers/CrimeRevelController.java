/*
 * Hosts a crime's revelation tab and opens edit forms for its rows: revelations, CP revelations,
 * photos, dactocards and samples. Each click handler reads the row object from an attribute on the
 * forwarded event's origin. It passes that object to the matching form's static view, with this
 * window as owner. onSave reloads the binder built in afterCompose so edits appear.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.forms.EditDactocardController;
import LANTANIX.controllers.forms.EditPhotoController;
import LANTANIX.controllers.forms.EditSampleController;
import LANTANIX.controllers.forms.RevelationController;
import LANTANIX.controllers.forms.RevelationCpController;
import LANTANIX.core.Dactocard;
import LANTANIX.core.Photo;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.Sample;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("crimeRevelWin")
public class CrimeRevelController {
	@Resource
	private Window crimeRevelWin;
	private AnnotateDataBinder binder;
	
    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(crimeRevelWin);
        binder.loadAll();
    }

    public void onClick$edit(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
        // The "rev" attribute holds a Revelation here and a RevelationCP in onClick$editCP, so the
        // cast depends on which button the row template wires.
        Revelation rev = (Revelation) target.getAttribute("rev");
        RevelationController.view(crimeRevelWin, rev);
    }
    public void onClick$editCP(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
        RevelationCP rev = (RevelationCP) target.getAttribute("rev");
        RevelationCpController.view(crimeRevelWin, rev);
    }
    
    public void onClick$editPh(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
        Photo photo = (Photo) target.getAttribute("photo");
        EditPhotoController.view(crimeRevelWin,photo);
    }

    public void onClick$dkEdit(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
        Dactocard d = (Dactocard) target.getAttribute("card");
        EditDactocardController.view(crimeRevelWin,d);
    }
    
    public void onClick$samEdit(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
        // Samples are read from the "card" attribute, the same name dactocards use, so the page
        // must store each Sample under that name.
        Sample s = (Sample) target.getAttribute("card");
        EditSampleController.view(crimeRevelWin,s);
    }

    public void onSave(){
		binder.loadAll();
	}
   
}
