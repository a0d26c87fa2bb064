/*
 * Shows the selected crime's unions and lets the user edit one or jump to the linked crime. The go
 * handlers take the two crimes joined by a union, pick the one that is not currently selected, and
 * store it in CrimeModel. They then send it with "onCrimeDefined" to the enclosing window found by
 * CommonModel. The edit handlers open UnionController or UnionCpController forms, and onSave
 * reloads the binder built in afterCompose.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.forms.UnionController;
import LANTANIX.controllers.forms.UnionCpController;
import LANTANIX.core.Crime;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("crimeUnionsWin")
public class CrimeUnionsController {
	@Resource
	private Window crimeUnionsWin;
	@Resource
	private CrimeModel crimeModel;
	private AnnotateDataBinder binder;
	
    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(crimeUnionsWin);
        binder.loadAll();
    }
    
    // Switches to the other crime of the union
    public void onClick$go(ForwardEvent fe) {
		Window p = CommonModel.getParentWindow(crimeUnionsWin);
		Component target = fe.getOrigin().getTarget();
        Revelation rev = (Revelation) target.getAttribute("uni");
        // For a Revelation, each side's crime is reached through its info card and then the card's
        // expertz. If the selected crime equals c1 the view moves to c2; otherwise it moves to c1,
        // even when neither side matches.
        Crime c1=rev.getInfoCard1().getExpertz().getCrime();
        Crime c2=rev.getInfoCard2().getExpertz().getCrime();
        if ( crimeModel.getSelectedCrime().equals(c1)) {
        	crimeModel.setSelectedCrime(c2);
            Events.sendEvent("onCrimeDefined", p, c2);
        } else {
        	crimeModel.setSelectedCrime(c1);
            Events.sendEvent("onCrimeDefined", p, c1);
        }
    }

    public void onClick$edit(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
        Revelation rev = (Revelation) target.getAttribute("uni");
        UnionController.view(crimeUnionsWin, rev);
    }
    
    public void onClick$goCP(ForwardEvent fe) {
		Window p = CommonModel.getParentWindow(crimeUnionsWin);
		Component target = fe.getOrigin().getTarget();
        RevelationCP rev = (RevelationCP) target.getAttribute("uni");
        // CP unions hold their crimes directly on each CP, so the lookup is one step shorter than
        // in onClick$go, with the same choice of the other side.
        Crime c1=rev.getCp1().getCrime();
        Crime c2=rev.getCp2().getCrime();
        if ( crimeModel.getSelectedCrime().equals(c1)) {
        	crimeModel.setSelectedCrime(c2);
            Events.sendEvent("onCrimeDefined", p, c2);
        } else {
        	crimeModel.setSelectedCrime(c1);
            Events.sendEvent("onCrimeDefined", p, c1);
        }
    }

    public void onClick$editCP(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
        RevelationCP rev = (RevelationCP) target.getAttribute("uni");
        UnionCpController.view(crimeUnionsWin, rev);
    }

    public void onSave(){
		binder.loadAll();
	}
    
}
