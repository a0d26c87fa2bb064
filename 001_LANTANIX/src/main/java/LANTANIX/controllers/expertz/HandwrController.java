/*
 * Backs a ZK window that records handwriting conclusions for an Expertz as a row of checkboxes
 * plus up to four linked evidence items. Checkbox states travel in the Expertz's text2 as one Y/N
 * character per entry of results: they are unpacked into chList after composition and packed back
 * in onOK. Entries 3 to 6 may each point to an Evidence whose id is kept in an AField of
 * T_SYS_EXPERTZ under a fixed key. getPart2 reads those links and onSave writes or removes them.
 * mainProp, set by onMainChange, drives which sections are visible.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.core.AField;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ForExpertz;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.CommonModel;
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
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("handwrWin")
public class HandwrController {

	@Resource private Window handwrWin;
	@Resource private AFieldDAO aFieldDAO;
	@Resource private ExpertzDAO expertzDAO; 
	
	private Expertz expertz;
	
	/**
	 * One checkbox row: active is its state, title its label from results, and evid the optional
	 * linked Evidence, which only entries 3 to 6 load or save.
	 */
	public class HWresume{
		public Boolean active = false;
		public String title;
		public Evidence evid=null;
		public HWresume(Boolean a, String t){
			active = a;
			title = t;
		}
	}
		
	/**
	 * Last value delivered by onMainChange; getVisDiagn and getVisIdent compare it against 97 and
	 * 98.
	 */
	private String mainProp = null;
	/**
	 * Evidence list last received through onSendAlter, which getTrList filters.
	 */
	private List<Evidence> full = null;
	
	private List<HWresume> chList = new ArrayList<HWresume>();
	
	private AnnotateDataBinder binder;
	
	/**
	 * The order fixes the meaning of each text2 position and each chList index: getPart1 shows 0
	 * to 2, getPart2 shows 3 to 6, and getPart3 shows 7 onward.
	 */
	private static final String[] results = 
		new String[]{" Выполнен с переменой привычно пишущей руки"
				,	 " Выполнен в состоянии алкогольного опьянения"
				,	 " Другие диагностические выводы"
				,    " Выполнен(ы)"
				,    " Выполнен(ы) вероятно"
				,	 " Выполнен(ы) не"
				,	 " Выполнен(ы) вероятно не"
				,	 " НПВ"
				,	 " Выполнен(ы) одним лицом"
				,	 " Выполнен(ы) разными лицами"
				}; 
	
	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	@AfterCompose
	public void doAfterCompose() {
		Component component = handwrWin.getParent().getParent();
		if (component instanceof Cell) {
			Cell cell = (Cell) component;
			setExpertz((Expertz) cell.getAttribute("expertz"));
			checkboxsBinding();
		}
		binder = new AnnotateDataBinder(handwrWin);
		Events.sendEvent("onResumeDefine", CommonModel.getParentWindow(handwrWin), handwrWin);
	}

	// text2 holds one Y/N flag per entry of results
	private void checkboxsBinding(){
		String line = expertz.getText2();
		if (line==null){
			line = "NNNNNNNNNN";
		}
		// Padding with N guarantees a character for every index of results; for example a stored
		// "YN" becomes "YNNNNNNNNN". Extra characters beyond results.length are ignored here and
		// are not written back by onOK.
		while (line.length()<results.length){
			line += "N";
		}
		// Clearing first keeps repeated calls from duplicating rows.
		chList.clear();
		char[] yn = line.toCharArray();
		for (int i=0;i<results.length;i++){
			HWresume hw = new HWresume(yn[i]=='Y',results[i]);
			chList.add(hw);
		}
	}
	
	public Boolean getVisDiagn(){
		return "97".equals(mainProp);
	}

	public Boolean getVisIdent(){
		return "98".equals(mainProp);
	}

	public List<HWresume> getPart1(){
		// The fixed indexes rely on checkboxsBinding having filled chList.
		List<HWresume> ret = new ArrayList<HWresume>();
		ret.add(chList.get(0));		
		ret.add(chList.get(1));		
		ret.add(chList.get(2));		
		return ret;
	}

	public List<HWresume> getPart2(){
		List<HWresume> ret = new ArrayList<HWresume>();
		
		// Each read refreshes evid on entries 3 to 6 from the stored AFields before returning
		// them.
		fioLoader(chList.get(3),"MadeFIO");
		ret.add(chList.get(3));		
		fioLoader(chList.get(4),"MadeProbabilyFIO");
		ret.add(chList.get(4));		
		fioLoader(chList.get(5),"NotMadeFIO");
		ret.add(chList.get(5));		
		fioLoader(chList.get(6),"NotMadeProbabilyFIO");
		ret.add(chList.get(6));		
		
		return ret;
	}

	public List<Evidence> getTrList(){
		// Events.sendEvent runs synchronously, so an onSendAlter answer can replace full before
		// the filter below reads it.
		Events.sendEvent("onWantAlter", CommonModel.getParentWindow(handwrWin), handwrWin);
		
		// The list starts with an empty Evidence as a blank choice. It then keeps evidence whose
		// person exists and has deleted flag N, and whose plan has an entry with genus 14. The
		// break means each Evidence is added at most once.
		List<Evidence> ret = new ArrayList<Evidence>();
		Evidence empty = new Evidence();
		ret.add(empty);
		for(Evidence ev: full){
			if (ev.getPerson()!=null){
				if ("N".equals(ev.getPerson().getDeletedChar())){
					for (ForExpertz fe: ev.getPlan()){
						if ("14".equals(fe.getGenusCode())){
							ret.add(ev);
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	public void onSendAlter(Event e){
		// Null data keeps the previous list.
		if (e.getData()!=null){
			full = (List<Evidence>)e.getData();
		}
	}
	
	public List<HWresume> getPart3(){
		List<HWresume> ret = new ArrayList<HWresume>();
		// Returns entries 7 up to the end of chList, which is 7, 8 and 9 for the ten results.
		for (int i=7;i<chList.size();i++){
			ret.add(chList.get(i));
		}
		return ret;
	}

	private void fioLoader(HWresume hw, String key){
		// Only a stored Expertz has links. When the AField or its value is missing, hw.evid keeps
		// its current value.
		AField af = null;
		if (expertz.getId()!=null){
			af = aFieldDAO.getAField("T_SYS_EXPERTZ", expertz.getId(), key);
			if (af!=null){
				if (af.getValue()!=null){
					hw.evid = expertzDAO.getEvidence(af.getValue());
				}
			}
		}
		
	}
	
	public void onMainChange(Event e){
		// Reloading makes the binder re-read getVisDiagn and getVisIdent with the new value.
		mainProp = (String)e.getData();
		binder.loadAll();
	}

	public void onOK(){
		binder.saveAll();
		
		// Packs the flags in results order; for example, with only the first and fourth boxes
		// ticked the result is "YNNYNNNNNN".
		String line = "";
		for(int i=0;i<results.length;i++){
			line += chList.get(i).active?"Y":"N";
		}
		expertz.setText2(line);
	}

	public void onSave(Event e){
		// Uses the same index and key pairs as getPart2, so a link saved here is read back there.
		fioSave(chList.get(3),"MadeFIO");
		fioSave(chList.get(4),"MadeProbabilyFIO");
		fioSave(chList.get(5),"NotMadeFIO");
		fioSave(chList.get(6),"NotMadeProbabilyFIO");
	}
	
	private void fioSave(HWresume hw, String key){
		// A link is stored only for an Evidence that has a person, reusing the existing AField or
		// creating one for this Expertz and key. A null row, no evidence, or an evidence without a
		// person removes the stored link instead.
		if (hw!=null){
			if (hw.evid!=null){
				if (hw.evid.getPerson()!=null){
					AField af = aFieldDAO.getAField("T_SYS_EXPERTZ", expertz.getId(), key);
					if (af==null){
						af = new AField();
						af.setTable("T_SYS_EXPERTZ");
						af.setRecordId(expertz.getId());
						af.setName(key);
					}
					af.setValue(hw.evid.getId());
					aFieldDAO.save(af);
				}
				else{
					aFieldDAO.remove("T_SYS_EXPERTZ", expertz.getId(), key);
				}
			}
			else{
				aFieldDAO.remove("T_SYS_EXPERTZ", expertz.getId(), key);
			}
		}
		else{
			aFieldDAO.remove("T_SYS_EXPERTZ", expertz.getId(), key);
		}
	}
	
}
