/*
 * Confirms and carries out deletion of the selected crime with the records attached to it. The
 * window shows counts from the getters: the journal records are loaded once from the DAO and
 * cached, and the other counts are sums of totals that the shared crime model already holds. On
 * remove, revelations and unions are deleted through the account DAO. The other dependent records,
 * and finally the crime itself, are flagged with deleted char "Y" and saved. The cached list and
 * the selection are then cleared, and the view switches to "crimes"; cancel only closes the
 * window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpDact;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.SpecInOMP;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.ExpertzDAO;
import LANTANIX.dao.TestsDAO;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope(value = "idspace")
@Controller
@AppliedTo(value = "deleteCrimeWin")
public class DeleteCrimeController {
	
	@Resource private Window deleteCrimeWin;
	@Resource private CrimesDAO crimesDAO;
	@Resource private CrimeModel crimeModel;
	@Resource private CrimeAccountDAO crimeAccountDAO;
	@Resource private AFieldDAO aFieldDAO;
	@Resource private ExpertzDAO expertzDAO;
	@Resource private TestsDAO testsDAO;
	
	private AnnotateDataBinder binder;
	/**
	 * Null until getRecordsOMP first runs; onClick$remove flags journal records only from this
	 * cache, so if the getter never ran, no journal record is touched.
	 */
	private List<OmpJournal> listRecords=null;
	
	@SuppressWarnings("deprecation")
	@AfterCompose
	public void afterCompose() {
		binder=new AnnotateDataBinder(deleteCrimeWin);
		binder.loadAll();
	}
	
	/**
	 * On the first call, loads the journal for the selected crime and reloads each entry through
	 * the DAO, then keeps the result so later calls and the deletion share the same objects;
	 * returns the count as text, "0" when the DAO gives null.
	 */
	public String getRecordsOMP() {
		if (listRecords==null) {
			List<OmpJournal> lr=crimesDAO.getOMPjournal(crimeModel.getSelectedCrime());
			listRecords=new ArrayList<OmpJournal>();
		    if (lr!=null) 
		    	for(OmpJournal j:lr)
		    	  listRecords.add(crimesDAO.reload(j));
		}
		return listRecords.size()+"";
	}

	public String getEvidences() {
		// Adds two model totals, e.g. 4 evidences and 2 documents give "6"; the other count
		// getters pair their totals the same way.
		return (crimeModel.getTotalEvid()+crimeModel.getTotalDocs())+"";
	}

	public String getAllCDORM() {
		return (crimeModel.getTotalCD()+crimeModel.getTotalORM())+"";
	}

	public String getAllRevels() {
		return (crimeModel.getTotalRevel()+crimeModel.getTotalRevelCP())+"";
	}

	public String getAllUnions() {
		return (crimeModel.getTotalUnions()+crimeModel.getTotalUnionCPs())+"";
	}

	/**
	 * Pairs (Revelation and RevelationCP) are removed outright, while every other record is kept
	 * but flagged, and the crime is flagged only after all of its children.
	 */
	public void onClick$remove() {
		List<Revelation> lr=crimeModel.getRevelations();
		if (lr==null) lr=new ArrayList<Revelation>();
		lr.addAll(crimeModel.getUnions());
		for(Revelation r:lr)
			crimeAccountDAO.remove(r);
		List<RevelationCP> lrc=crimeModel.getRevelCPs();
		if (lrc==null) lrc=new ArrayList<RevelationCP>();
		lrc.addAll(crimeModel.getUnionCPs());
		for(RevelationCP rc:lrc)
			crimeAccountDAO.remove(rc);
		//--- Карта собранных сведений ---
		List<SubjectPortret> lsp=crimeModel.getSp();
		if (lsp!=null) for(SubjectPortret sp:lsp) {
			sp.setDeletedChar("Y");
			crimesDAO.save(sp);
		}
		//--- Оперативно-розыск. характер ---
		List<InfoCard> lik=crimeModel.getIk();
		if (lik!=null) for(InfoCard ik:lik) {
			ik.setDeletedChar("Y");
			crimesDAO.save(ik,null);
		}
		List<AnotherCD_ORM> la=crimeModel.getAnotherCD();
		if (la==null) la=new ArrayList<AnotherCD_ORM>();
		la.addAll(crimeModel.getAnotherORM());
		for(AnotherCD_ORM a:la) {
			a.setDeletedChar("Y");
			aFieldDAO.save(a);
		}
		//--- Вещ. доказательства и документы ---
		List<Evidence> lev=crimeModel.getEvidences();
		if (lev==null) lev=new ArrayList<Evidence>();
		lev.addAll(crimeModel.getDocuments());
		for(Evidence ev:lev) {
			ev.setDeletedChar("Y");
			testsDAO.save(ev);
		}
		//--- Экспертизы ---
		List<Expertz> lex=crimeModel.getExps();
		if (lex!=null) for(Expertz ex:lex) {
			ex.setDeletedChar("Y");
			expertzDAO.save(ex,null,null,null);
		}
		//--- ОМП ---
		if (listRecords!=null) for(OmpJournal rec:listRecords) {
			rec.setDeletedChar("Y");
			testsDAO.save(rec);
		}
		List<Omp> lomp=crimeModel.getOmps();
		if (lomp!=null) for(Omp o:lomp) {
			// Each Omp is reloaded first, so its specials and dactocards are read from the fresh
			// copy before they are flagged.
			Omp omp=crimesDAO.reload(o);
			omp.setDeletedChar("Y");
			testsDAO.save(omp);
			if (omp.getSpecials()!=null) for(SpecInOMP s:omp.getSpecials()) {
				s.setDeletedChar("Y");
				crimesDAO.save(s);
			}
			if (omp.getDacts()!=null) for(OmpDact od:omp.getDacts()) {
				od.setDeletedChar("Y");
				crimesDAO.save(od);
			}
		}
		crimeModel.getSelectedCrime().setDeletedChar("Y");
		crimesDAO.save(crimeModel.getSelectedCrime());
		// Drops the cached crime list and the selection before switching views, so neither still
		// refers to the flagged crime.
		crimeModel.setLastCrimeList(null);
		crimeModel.setSelectedCrime(null);
		MainLayoutComposer.goTo("crimes");
	}

	public void onClick$cancel() {
		deleteCrimeWin.detach();
	}

	/**
	 * Builds the confirmation window from the zul page as a child of win and shows it highlighted.
	 */
	public static void view(Window win) {
		Window d=(Window) Executions.createComponents("forms/deleteCrime.zul", win, null);
		d.doHighlighted();
	}

}
