/*
 * Lists the selected crime's OMP records as OmpExt rows with derived counts and evidence text, and
 * handles row actions. Selecting a row loads its journal through CrimesDAO, stores the journal and
 * the record's crime in CrimeModel, and opens "oneOMP". Delete opens a parent-selection form on
 * this window. onExecute passes an "onExecute" event on to the enclosing window.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.forms.SelectOMPparentController;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpJournal;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("crimeOMPWin")
public class CrimeOMPController {
	@Resource
	private Window crimeOMPWin;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private CrimesDAO crimesDAO;
	
	/**
	 * A new wrapper is built for each row on every getAll call, so each row costs one getDacts
	 * call and one evidence-text lookup. A null corpse count is shown as 0.
	 */
	public class OmpExt{
		private Omp omp;
		private Integer corpses;
		private Integer dacts;
		private String evids;
		OmpExt(Omp omp){
			this.omp=omp;
			if ( omp.getCorpses() == null) corpses=new Integer(0);
			else corpses=omp.getCorpses();
			dacts=new Integer(crimesDAO.getDacts(omp).size());
			evids=crimeModel.getEvidenceText(omp);
		}
		public Omp		getOmp()	{return omp;}
		public Integer	getCorpses(){return corpses;}
		public Integer 	getDacts()	{return dacts;}
		public String	getEvids()	{return evids;}
	}
	public List<OmpExt> getAll() {
		List<OmpExt> ret = new ArrayList<OmpExt>();
		if ( crimeModel.getOmps() != null) {
			for ( Omp o : crimeModel.getOmps()){
				ret.add( new OmpExt(o));
			}
			return ret;
		} else return ret;
	}
	
	public void onClick$select(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Omp omp = (Omp) target.getAttribute("omp");
		
		OmpJournal jomp= crimesDAO.getOMPjournal(omp);
		
        crimeModel.setSelectedOMP(jomp);
        crimeModel.setSelectedCrime(omp.getCrime());
		MainLayoutComposer.goTo("oneOMP");
	}
	public void onClick$delete(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Omp omp = (Omp) target.getAttribute("omp");
		
		SelectOMPparentController.view(crimeOMPWin,omp);
	}
	/**
	 * The event is sent synchronously with sendEvent to the parent found by CommonModel, so the
	 * parent handles it before this method returns.
	 */
	public void onExecute() {
		Window parent = CommonModel.getParentWindow(crimeOMPWin);
		Events.sendEvent("onExecute", parent, null);
	}


}
