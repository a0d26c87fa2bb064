/*
 * Restores the crime selected in crimeModel together with its soft-deleted child records. Lazy
 * getters fetch each category of deleted records once per window and turn a null DAO result into
 * an empty list. The count getters shown in the form and the repair action therefore work on the
 * same lists. onClick$repair sets the deleted flag to "N" on the crime and each record, follows
 * several of them down to their own deleted children and linked operators or persons, clears the
 * crime list in the model, sends onExecute to the parent and closes.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.EvidInExp;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpDact;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.SpecInExp;
import LANTANIX.core.SpecInOMP;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.TestsDAO;
import LANTANIX.dao.UserDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("repairCrimeWin")
public class RepairCrimeController {

	@Resource
	private Window repairCrimeWin;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private TestsDAO testsDAO;
	@Resource
	private UserDAO userDAO;
	@Resource
	private AFieldDAO aFieldDAO;

	private AnnotateDataBinder binder;

	/**
	 * Each cache is null until its getter first runs, and after that keeps its list for the life
	 * of the window.
	 */
	private List<Omp> omps = null;
	private List<OmpJournal> jomps = null;
	private List<Expertz> exps = null;
	private List<Evidence> evids = null;
	private List<AnotherCD_ORM> cdorms = null;
	private List<InfoCard> iks = null;
	private List<SubjectPortret> sps = null;
	private List<Revelation> revs = null;
	private List<Revelation> unis = null;
	private List<RevelationCP> rCps = null;
	private List<RevelationCP> uCps = null;

	@AfterCompose
	public void afterCompose() {
		binder = new AnnotateDataBinder(repairCrimeWin);
		binder.loadAll();
	}

	/**
	 * Every getter below follows this pattern: load once for the selected crime, using an empty
	 * list when the DAO returns null.
	 */
	private List<Omp> getOmps() {
		if(omps==null){
			omps = crimesDAO.getDeletedOMP(crimeModel.getSelectedCrime());
			if(omps==null){
				omps = new ArrayList<Omp>();
			}
		}
		return omps;
	}

	private List<OmpJournal> getJomps() {
		if(jomps==null){
			jomps = crimesDAO.getDeletedOmpJournal(crimeModel.getSelectedCrime());
			if(jomps==null){
				jomps = new ArrayList<OmpJournal>();
			}
		}
		return jomps;
	}

	private List<Expertz> getExps() {
		if(exps==null){
			exps = crimesDAO.getDeletedExp(crimeModel.getSelectedCrime());
			if(exps==null){
				exps = new ArrayList<Expertz>();
			}
		}
		return exps;
	}

	private List<Evidence> getEvids() {
		if(evids==null){
			evids = crimesDAO.getDeletedEvidence(crimeModel.getSelectedCrime());
			if(evids==null){
				evids = new ArrayList<Evidence>();
			}
		}
		return evids;
	}

	private List<AnotherCD_ORM> getCdorms() {
		if(cdorms==null){
			cdorms = crimesDAO.getDeletedCDORM(crimeModel.getSelectedCrime());
			if(cdorms==null){
				cdorms = new ArrayList<AnotherCD_ORM>();
			}
		}
		return cdorms;
	}

	private List<InfoCard> getIks() {
		if(iks==null){
			iks = crimesDAO.getDeletedIk(crimeModel.getSelectedCrime());
			if(iks==null){
				iks = new ArrayList<InfoCard>();
			}
		}
		return iks;
	}

	private List<SubjectPortret> getSps() {
		if(sps==null){
			sps = crimesDAO.getDeletedCp(crimeModel.getSelectedCrime());
			if(sps==null){
				sps = new ArrayList<SubjectPortret>();
			}
		}
		return sps;
	}

	private List<Revelation> getRevs() {
		if(revs==null){
			revs = crimesDAO.getDeletedRev(crimeModel.getSelectedCrime());
			if(revs==null){
				revs = new ArrayList<Revelation>();
			}
		}
		return revs;
	}

	private List<Revelation> getUnis() {
		if(unis==null){
			unis = crimesDAO.getDeletedUni(crimeModel.getSelectedCrime());
			if(unis==null){
				unis = new ArrayList<Revelation>();
			}
		}
		return unis;
	}

	private List<RevelationCP> getRcps() {
		if(rCps==null){
			rCps = crimesDAO.getDeletedRevCp(crimeModel.getSelectedCrime());
			if(rCps==null){
				rCps = new ArrayList<RevelationCP>();
			}
		}
		return rCps;
	}

	private List<RevelationCP> getUcps() {
		if(uCps==null){
			uCps = crimesDAO.getDeletedUniCp(crimeModel.getSelectedCrime());
			if(uCps==null){
				uCps = new ArrayList<RevelationCP>();
			}
		}
		return uCps;
	}

	/**
	 * Counts are returned as strings for display; an empty category shows "0".
	 */
	public String getTotalOMP() {
		return getOmps().size()+"";
	}

	public String getRecordsOMP() {
		return getJomps().size()+"";
	}

	public String getTotalExps() {
		return getExps().size()+"";
	}

	public String getEvidences() {
		return getEvids().size()+"";
	}

	public String getAllCDORM() {
		return getCdorms().size()+"";
	}

	public String getTotalIK() {
		return getIks().size()+"";
	}

	public String getTotalCP() {
		return getSps().size()+"";
	}

	/**
	 * Adds two categories; for example 2 Revelation and 3 RevelationCP records show "5".
	 */
	public String getAllRevels() {
		return (getRevs().size()+getRcps().size())+"";
	}

	public String getAllUnions() {
		return (getUnis().size()+getUcps().size())+"";
	}

	/**
	 * No DAO write happens before this handler, so cancel leaves everything unchanged.
	 */
	public void onClick$repair(){
		// restore the crime itself and all its deleted child records
		crimeModel.getSelectedCrime().setDeletedChar("N");
		// The crime is saved first, then its children.
		crimesDAO.save(crimeModel.getSelectedCrime());

		for(Omp omp: getOmps()){
			omp.setDeletedChar("N");
			testsDAO.save(omp);

			// Specs and dacts are looked up per OMP; a null result is treated as none.
			List<SpecInOMP> specs = crimesDAO.getDeletedSpecs(omp);
			if(specs!=null){
				for(SpecInOMP s: specs){
					s.setDeletedChar("N");
					crimesDAO.save(s);

					// An operator is restored only while its flag is "Y" in either case;
					// getOperator must not be null here.
					if("Y".equalsIgnoreCase(s.getOperator().getDeletedChar())){
						s.getOperator().setDeletedChar("N");
						userDAO.save(s.getOperator());
					}
				}
			}

			List<OmpDact> dacts = crimesDAO.getDeletedOmpDacts(omp);
			if(dacts!=null){
				for(OmpDact od: dacts){
					od.setDeletedChar("N");
					crimesDAO.save(od);
					// The linked person gets the same check as the spec operators above.
					if("Y".equalsIgnoreCase(od.getPerson().getDeletedChar())){
						od.getPerson().setDeletedChar("N");
						testsDAO.save(od.getPerson());
					}
				}
			}
		}

		for(OmpJournal j: getJomps()){
			j.setDeletedChar("N");
			testsDAO.save(j);
		}

		for(Expertz exp: getExps()){
			exp.setDeletedChar("N");
			testsDAO.save(exp);

			// Each expertise brings back its deleted evidence links and spec entries, and the spec
			// operators flagged deleted.
			List<EvidInExp> eies = crimesDAO.getDeletedEies(exp);
			if(eies!=null){
				for(EvidInExp eie: eies){
					eie.setDeletedChar("N");
					testsDAO.save(eie);
				}
			}

			List<SpecInExp> sies = crimesDAO.getDeletedSies(exp);
			if(sies!=null){
				for(SpecInExp sie: sies){
					sie.setDeletedChar("N");
					testsDAO.save(sie);

					if("Y".equalsIgnoreCase(sie.getOperator().getDeletedChar())){
						sie.getOperator().setDeletedChar("N");
						userDAO.save(sie.getOperator());
					}
				}
			}
		}

		for(Evidence ev: getEvids()){
			ev.setDeletedChar("N");
			testsDAO.save(ev);
		}

		for(AnotherCD_ORM a: getCdorms()){
			a.setDeletedChar("N");
			aFieldDAO.save(a);
		}

		for(InfoCard ik: getIks()){
			ik.setDeletedChar("N");
			testsDAO.save(ik);
		}

		for(SubjectPortret sp: getSps()){
			sp.setDeletedChar("N");
			testsDAO.save(sp);
		}

		// Revelation records go through repairRevelation instead of a flag change and a save.
		for(Revelation rev: getRevs()){
			crimesDAO.repairRevelation(rev);
		}

		for(Revelation rev: getUnis()){
			crimesDAO.repairRevelation(rev);
		}

		for(RevelationCP rev: getRcps()){
			crimesDAO.repairRevelationCP(rev);
		}

		for(RevelationCP rev: getUcps()){
			crimesDAO.repairRevelationCP(rev);
		}

		// Clears the model's last crime list, since this crime's deleted state has just changed.
		crimeModel.setLastCrimeList(null);

		// Tells the parent the repair ran, then closes the modal.
		Events.sendEvent("onExecute", repairCrimeWin.getParent(), null);
		repairCrimeWin.detach();
	}

	/**
	 * Closes without saving anything.
	 */
	public void onClick$cancel(){
		repairCrimeWin.detach();
	}

	/**
	 * Opens forms/repairCrime.zul as a highlighted modal with no arguments; the crime comes from
	 * crimeModel.
	 */
	public static void view(Window parent) {

		// create the Window programmatically and show it as highlighted modal
		Window d = (Window)Executions.createComponents("forms/repairCrime.zul", parent, null);
		d.doHighlighted();
	}

}
