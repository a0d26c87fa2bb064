/*
 * Modal picker for one admittance entry. The offered list starts with an empty DictUnit followed
 * by the "Admittance" dictionary. On OK the selection is saved from the controls into adm and is
 * sent to the parent as "onAddAdmitt" when it has an id. OK and cancel both close the window.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Controller
@AppliedTo("newAdmittWin")
@Scope("idspace")
public class NewAdmittController {

	@Resource
	private Window newAdmittWin;

	private AnnotateDataBinder binder;

	private DictUnit adm = null;
	public DictUnit getAdm() { return adm; }
	public void setAdm(DictUnit adm) { this.adm = adm; }

	@AfterCompose
	public void afterCompose(){
		binder = new AnnotateDataBinder(newAdmittWin);
		binder.loadComponent(newAdmittWin);
	}

	public List<DictUnit> getAdms(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		// The blank first entry lets the list show no choice. It has no id, so choosing it closes
		// the window without sending anything.
		ret.add(empty);
        ret.addAll(DictionariesDAO.getValues("Admittance"));
        return ret;
	}

	public void onClick$ok(Event e){
		// Copies the bound selection into adm before it is tested.
		binder.saveComponent(newAdmittWin);
		if (adm!=null && adm.getId() != null){
			// The event is sent before detach, while getParent still returns the owner.
			Events.sendEvent("onAddAdmitt", newAdmittWin.getParent(), adm);
		}
		newAdmittWin.detach();
	}

	public void onCancel(Event e){
		newAdmittWin.detach();
	}

	public static void view(Window parent)
	{
	    Window d = (Window)Executions.createComponents("components/newAdmitt.zul", parent, null);
	    d.doHighlighted();
	}
}
