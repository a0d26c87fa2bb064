/*
 * Drives a ZK window that lists the track links of an Expertz and shows what remains of its num1
 * count. After compose it takes the Expertz from the grandparent Cell, builds a data binder and
 * notifies the parent window with onResumeDefine. The link list loads lazily and is then edited in
 * memory. New links are built in onEvidenceSelected with the number stored by the preceding
 * onNumberDefined, so that event must come first.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.controllers.components.AddDactilController;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ExpertzLink;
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
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("dactilWin")
public class DactilController {
	@Resource
	private Window  dactilWin;
	@Resource
	private ExpertzDAO expertzDAO;
	@Resource
	private Checkbox goodCB,noTr;
	@Resource
	private Checkbox npvCB;
	@Resource
	private Intbox numLastIB;
	private Expertz expertz;
	/**
	 * Null until getTrList first runs; after that the same list instance is edited and later
	 * saved.
	 */
	private List<ExpertzLink>links;
	private AnnotateDataBinder binder;
	/**
	 * Number from the last onNumberDefined event, copied into each link created afterwards; may be
	 * null.
	 */
	private Integer numTrack;

	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	@AfterCompose
	public void doAfterCompose(){
	    // определяем родителя и если это из центральной области, то редактируем исследование
	    Component component =  dactilWin.getParent().getParent();
	      // Only a grandparent Cell supplies the Expertz; otherwise expertz keeps whatever the
	      // setter was given.
	      if (component  instanceof Cell) {
	        Cell cell = (Cell)component;
	        setExpertz((Expertz)cell.getAttribute("expertz"));
	      }
	    binder = new AnnotateDataBinder(dactilWin);
	    binder.loadAll();
	    Events.sendEvent("onResumeDefine", CommonModel.getParentWindow(dactilWin), dactilWin);
	}

	public Boolean getUseful(){
		// Returns false when any of the three boxes is checked, and true only when none is.
		if (goodCB.isChecked() || npvCB.isChecked() || noTr.isChecked()) {
			return false;
		}
		return true;
	}

	public Boolean getTrasolTracks(){
		return !noTr.isChecked();
	}

	public void onChange$num1IB(){
		binder.loadComponent(numLastIB);
	}

	/**
	 * Subtracts each link's number from num1; for num1 10 and links numbered 3 and 2 it returns 5,
	 * and it returns 0 when num1 is null.
	 */
	public Integer getNumLast(){
		if (expertz.getNum1() != null) {
			int k = expertz.getNum1(); 
			List<ExpertzLink>lst = getTrList();
			for (ExpertzLink el : lst) {
				k -= el.getNumber();
			}
			return k;
		}
		return 0;
	}

	/**
	 * Ignores writes, so the binder cannot overwrite the derived remainder.
	 */
	public void setNumLast(Integer value){
	}

	public List<ExpertzLink> getTrList(){
		if (links == null) {
			if (expertz.getId() != null) {
				links = expertzDAO.getExpertzLinks(expertz.getId());
			} else {
				links = new ArrayList<ExpertzLink>();
			}
		}
		return links;
	}

	public void onClick$delTr(Event e){
		// Forwarded clicks are unwrapped so that getTarget gives the row component holding the
		// exlink attribute.
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent) e).getOrigin();
		}
		ExpertzLink el = (ExpertzLink) e.getTarget().getAttribute("exlink");
		links.remove(el);
		binder.loadAll();
	}

	public void onClick$addTrack(){
		AddDactilController.view(dactilWin, expertz, getNumLast());
	}

	public void onNumberDefined(Event e){
		if (e.getData() != null) {
			numTrack = (Integer) e.getData();
		} else {
			numTrack = null;
		}
	}

	public void onEvidenceSelected(Event e){
	    if (e.getData() != null) {
	    	ExpertzLink el = new ExpertzLink();
	    	el.setEvidence((Evidence)e.getData());
	    	el.setExpertz(expertz);
	    	el.setNumber(numTrack);
	    	el.setType("D");
	    	links.add(el);
	    	binder.loadAll();
	    }
	}

	public void onOK(){
	      binder.saveAll();
 }
  
	public void onSave(Event e){
		expertzDAO.save(links, expertz);
  }

}
