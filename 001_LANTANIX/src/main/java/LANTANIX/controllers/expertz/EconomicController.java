/*
 * Wires the economic window to the Expertz taken from its grandparent Cell, builds a data binder
 * and sends onResumeDefine to the parent window. Its only data of its own is the resume dictionary
 * list, and onOK just saves the bound values.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.List;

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
@AppliedTo("economicWin")
public class EconomicController {
	@Resource
	private Window economicWin;
	private Expertz expertz;
	private AnnotateDataBinder binder;
	
	public Expertz getExpertz() {
		return expertz;
	}
	
	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	@AfterCompose
	public void doAfterCompose(){
	    // определяем родителя и если это из центральной области, то редактируем исследование
	    Component component =  economicWin.getParent().getParent();
	      if (component  instanceof Cell) {
	        Cell cell = (Cell)component;
	        setExpertz((Expertz)cell.getAttribute("expertz"));
	      }
    binder = new AnnotateDataBinder(economicWin);
    binder.loadAll();
	  Events.sendEvent("onResumeDefine", CommonModel.getParentWindow(economicWin), economicWin);
	}

	/**
	 * Builds a new list on each call, with a blank entry first so the listbox offers an empty
	 * choice, followed by the EconomicResume dictionary values.
	 */
	public List<DictUnit> getResumes(){
		List<DictUnit>ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("");
		ret.add(tmp);
		DictionariesDAO.addValues("EconomicResume", ret);
		return ret;
	}

	/**
	 * Accepts the parent's mode change and ignores it.
	 */
	public void onMainChange(Event e){
	}

	public void onOK(){
		 binder.saveAll();
	}

	/**
	 * Has no body, so save events reach this controller without effect.
	 */
	public void onSave(Event e){
	}

}
