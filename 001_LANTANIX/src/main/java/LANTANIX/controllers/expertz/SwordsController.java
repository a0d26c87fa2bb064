/*
 * Backs a ZK window that only binds the Expertz taken from the Cell two levels up: onOK copies
 * bound values back, and onMainChange and onSave do nothing. Here onResumeDefine goes to the
 * parent window only when that Cell is found, and it is sent before the binder exists.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.core.Expertz;
import LANTANIX.dao.CommonModel;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("swordsWin")
public class SwordsController {
	
	@Resource private Window swordsWin;
	
	private Expertz expertz;
	private AnnotateDataBinder binder;

	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}
	

	@AfterCompose
	public void doAfterCompose() {
		Component component = swordsWin.getParent().getParent();
		if (component instanceof Cell){
			Cell  cell = (Cell) component;
			setExpertz((Expertz) cell.getAttribute("expertz"));
			Events.sendEvent("onResumeDefine", CommonModel.getParentWindow(swordsWin), swordsWin);
		}
		// loadAll pushes the Expertz values into the bound components once composition has
		// finished.
		binder = new AnnotateDataBinder(swordsWin);
		binder.loadAll();
	}

	public void onMainChange(Event e){
	}

	public void onOK(){
		binder.saveAll();
	}
	
	public void onSave(Event e){
	}
	

}
