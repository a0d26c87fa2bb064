/*
 * Collects a quantity, an evidence object, a money resume and, for some codes, an alternative
 * resume for an Expertz. It returns them to the parent window as an ExpertzExtension in an
 * onSelected event. The extension wraps the Expertz passed by view and receives the window's
 * choices when binder.saveAll runs in onClick$ok. Evidence is required: if the evidence list is
 * empty, the dialog is rejected instead of closed.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ExpertzExtension;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("tedMoneyResumeWin")
public class TedMoneyResumeController {
	
	@Resource
	private Window tedMoneyResumeWin;
	@Resource
	private Intbox numberIB;
	@Resource	
	private CrimesDAO crimesDAO;
	
	private AnnotateDataBinder binder;
	private ExpertzExtension ext;
	public ExpertzExtension getExt() { return ext; }
	public void setExt(ExpertzExtension ext) { this.ext = ext; }
	
	@AfterCompose
	public void afterCompose() { 		
		Expertz extertz = (Expertz) Executions.getCurrent().getArg().get("expertz");
		ext = new ExpertzExtension();
		ext.setExpertz(extertz);
		binder = new AnnotateDataBinder(tedMoneyResumeWin);
		binder.loadAll();		
	}
	
	public List<Evidence> getEvidences() { return crimesDAO.getDocuments(ext.getExpertz()); }
	
	public List<DictUnit> getResumes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
    	DictionariesDAO.addValues("ResTEDmoney", ret);
    	return ret;    	
	}

	/**
	 * Reads docDU, not moneyDU, and is true only for codes "02", "04", "06" or "08"; a null docDU
	 * gives false.
	 */
	public Boolean getVisible08() {
		DictUnit du = ext.getDocDU(); 
		if (du==null) return false;
		if (!"02".equals(du.getUnitCode()) && !"04".equals(du.getUnitCode()) && !"06".equals(du.getUnitCode()) && !"08".equals(du.getUnitCode())) return false;
		return true;
	}
	
	public List<DictUnit> getResumes2() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
    	DictionariesDAO.addValues("ResumeTED", ret);
    	return ret;    	
	}	
	
	/**
	 * Null and non-positive quantities are rejected before saveAll touches ext.
	 */
	public void onClick$ok() {		
		if (numberIB.getValue()==null) throw new WrongValueException(numberIB,"Количество - обязательно для заполнения.");
		int k = numberIB.getValue();
		if (k<=0) throw new WrongValueException(numberIB,"Количество должно быть больше нуля.");
		binder.saveAll();
		// When no evidence was chosen, the first listed one is taken; a null or empty list rejects
		// the dialog.
		if (ext.getEvidence()==null) {
			List<Evidence> evs = getEvidences();
			if (evs==null || evs.isEmpty()) throw new WrongValueException(numberIB,"Нет объектов исследования.");
			ext.setEvidence(evs.get(0));
		}
		// Example: evidence with num 10 accepts k up to 10 and rejects 11.
		if (k>ext.getEvidence().getNum()) 
			throw new WrongValueException(numberIB,"Количество превышает имеющееся в объекте исследования.");
		// moneyDU defaults to the first "ResTEDmoney" entry; an empty dictionary makes get(0)
		// throw.
		if (ext.getMoneyDU()==null)
			ext.setMoneyDU(getResumes().get(0));
		// altDU takes the first "ResumeTED" entry only when getVisible08 holds and none was
		// chosen.
		if (getVisible08() && ext.getAltDU()==null) ext.setAltDU(getResumes2().get(0));
		// The event is sent before detach, so the parent handles ext while this window still
		// exists.
		Events.sendEvent("onSelected",tedMoneyResumeWin.getParent(),ext);
		tedMoneyResumeWin.detach();		
	}	

	/**
	 * The dialog is created as a child of w, and its result comes back to w as the onSelected
	 * event.
	 */
	public static void view(Window w, Expertz expertz) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("expertz", expertz);
		Window d = (Window) Executions.createComponents("components/tedMoneyResume.zul", w, params);
		d.doHighlighted();		
	}
	
}
