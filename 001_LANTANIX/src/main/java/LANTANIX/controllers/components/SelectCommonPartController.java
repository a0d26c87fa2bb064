/*
 * Lets the user pick one crime from a list given at creation, and view any of them first.
 * afterCompose loads each crime's teams through the DAO before the first binder load, so the bound
 * view can show them. show opens a detail window for one crime. select sends the chosen crime to
 * the parent window in an onCrimeDefined event and closes the picker.
 */
package LANTANIX.controllers.components;

import LANTANIX.controllers.forms.ViewCommonPartController;
import LANTANIX.core.Crime;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("selectCommonPartWin")
public class SelectCommonPartController {
	
	@Resource
	private Window selectCommonPartWin;
	@Resource
	private CrimeModel crimeModel; 
	@Resource
	private CrimeAccountDAO crimeAccountDAO;

	private AnnotateDataBinder binder;
	
	/**
	 * Crimes supplied by the opener; setTeams is called on these same objects, not on copies.
	 */
	public List<Crime> crimes;
	
	@AfterCompose
	public void afterCompose() {
		crimes = (List<Crime>) Executions.getCurrent().getArg().get("crimes");
		for (Crime crime:crimes) 
			crime.setTeams(crimeAccountDAO.getTeams(crime, crimeModel.getCrimeAccType()));
		binder = new AnnotateDataBinder(selectCommonPartWin);
		binder.loadAll();		
	}
	
	public void onClick$show(Event e) {
		if (e instanceof ForwardEvent) 
			e = ((ForwardEvent) e).getOrigin();
		Component target = e.getTarget();
		// Each row component carries its Crime in the "crime" attribute; unwrapping the
		// ForwardEvent makes the read hit the clicked component.
		Crime crime = (Crime) target.getAttribute("crime");
		ViewCommonPartController.view(selectCommonPartWin, crime);
	}

	public void onClick$select(Event e) {
		if (e instanceof ForwardEvent) 
			e = ((ForwardEvent) e).getOrigin();
		Component target = e.getTarget();
		Crime crime = (Crime) target.getAttribute("crime");
		// sendEvent runs the parent's handler at once, before detach removes this window.
		Events.sendEvent("onCrimeDefined",selectCommonPartWin.getParent(),crime);		
		selectCommonPartWin.detach();
	}

}
