/*
 * Edits a gem examination of an Expertz: its identification result in code2 and a list of stone
 * entries held as ResumeKEMVI records. On compose it takes the Expertz from the grandparent Cell,
 * looks up code2 in the KEMVI_GemmoResume dictionary, builds the binder and sends onResumeDefine
 * to the parent window. Stones are added through AddStoneController, whose result comes back in
 * onStoneSelected, and removed by delMaterial. The mode set by onMainChange controls visibility,
 * what onOK writes into code2, and whether the list reaches onSave.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.controllers.components.AddStoneController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.core.ResumeKEMVI;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExpertzDAO;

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
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("gemmoWin")
public class GemmoController {
	@Resource
	private Window gemmoWin;
	@Resource
	private ExpertzDAO expertzDAO;
	private Expertz expertz;
	private DictUnit identRe;
	private AnnotateDataBinder binder;
	/**
	 * Loaded lazily by getMaterials, and set to null by onOK outside modes 97 and 98.
	 */
	private List<ResumeKEMVI> maters;
	private String mainProp = null;
	
	public Expertz getExpertz() {
		return expertz;
	}
	
	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}
	
	public DictUnit getIdentRe() {
		return identRe;
	}
	
	public void setIdentRe(DictUnit identRe) {
		this.identRe = identRe;
	}

	@AfterCompose
	public void doAfterCompose(){
	    // определяем родителя и если это из центральной области, то редактируем исследование
	    Component component =  gemmoWin.getParent().getParent();
	      if (component  instanceof Cell) {
	        Cell cell = (Cell)component;
	        setExpertz((Expertz)cell.getAttribute("expertz"));
	      }
	      identRe = DictionariesDAO.getValue("KEMVI_GemmoResume", expertz.getCode2());
	      binder = new AnnotateDataBinder(gemmoWin);
	  	  Events.sendEvent("onResumeDefine", CommonModel.getParentWindow(gemmoWin), gemmoWin);
	}

	public List<ResumeKEMVI> getMaterials(){
		if (maters == null) {
			if (expertz.getId() != null) {
				maters = expertzDAO.getNarcotics(expertz);
			}
			if (maters == null) {
				maters = new ArrayList<ResumeKEMVI>();
			}
		}
		return maters;
	}

	public List<DictUnit> getIdentRes(){
		List<DictUnit>ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du .setValue("");
		ret.add(du);
		DictionariesDAO.addValues("KEMVI_GemmoResume", ret);
		return ret;
	}

	/**
	 * Calls getMaterials, so it also triggers the first load.
	 */
	public Boolean getNotEmpty(){
		if (getMaterials().size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void onClick$delMaterial(Event e){
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent) e).getOrigin();
		}
		ResumeKEMVI rk = (ResumeKEMVI) e.getTarget().getAttribute("obj");
		maters.remove(rk);
		binder.loadAll();
	}


	public void onClick$addStone(ForwardEvent fe){
		AddStoneController.view(gemmoWin);
	}

	public void onStoneSelected(Event e){
	    if (e.getData() != null) {
	    	// Expects at least three strings, copied in order into param1 to param3 of a record
	    	// with type code 12.
	    	String[] stone = (String[]) e.getData();
	    	ResumeKEMVI rk = new ResumeKEMVI();
	    	rk.setTypeCode("12");
	    	rk.setExpertz(expertz);
	    	rk.setParam1(stone[0]);
	    	rk.setParam2(stone[1]);
	    	rk.setParam3(stone[2]);
	    	maters.add(rk);
	    	binder.loadAll();
	    }
	}

	/**
	 * The identification result is shown only in mode 98.
	 */
	public Boolean getVisible(){
		return "98".equals(mainProp);
	}

	public void onMainChange(Event e){
		//вот переменная mainProp в текущем состоянии
		mainProp =(String)e.getData();
		binder.loadAll();
	}

	public void onOK(){
		 binder.saveAll();
		// Mode 97 clears code2. Mode 98 stores the chosen result code, or null. Any other mode
		// also clears code2 and drops the stone list, so onSave receives null.
		if ("97".equals(mainProp)) {
			expertz.setCode2(null);
		} else if ("98".equals(mainProp)) {
			if (identRe != null) {
				expertz.setCode2(identRe.getUnitCode());
			} else {
				expertz.setCode2(null);
			}
		} else {
			expertz.setCode2(null);
			maters = null;
		}
	}

	public void onSave(Event e){
		expertzDAO.save(expertz, maters);
	}

}
