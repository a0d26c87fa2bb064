/*
 * Deletes the selected OMP record together with its journal records, specials and dactocards, and
 * lets the user choose what happens to the evidences collected under it. The radio group starts on
 * the first option, which flags those evidences as deleted; any other option only unlinks them
 * from the OMP. The count getters feed the window, and remove then saves each change and switches
 * to "jOMP".
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.Evidence;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpDact;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.SpecInOMP;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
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
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

@Scope(value = "idspace")
@Controller
@AppliedTo(value = "deleteOmpWin")
public class DeleteOmpController {
	
	@Resource private Window deleteOmpWin;
	@Resource private Radiogroup group;
	@Resource private CrimesDAO crimesDAO;
	@Resource private CrimeModel crimeModel;
	
	private AnnotateDataBinder binder;
	private List<OmpJournal> listRecords=null;
	
	@AfterCompose
	public void afterCompose() {
		// Preselects deletion of evidences so that getEvidText and onClick$remove always see a
		// valid choice.
		group.setSelectedIndex(0);
		binder=new AnnotateDataBinder(deleteOmpWin);
		binder.loadAll();
	}
	
	public String getRecordsOMP() {
		if (listRecords==null) {
			List<OmpJournal> lr=crimesDAO.getOMPjournal(crimeModel.getSelectedOMP());
			listRecords=new ArrayList<OmpJournal>();
		    if (lr!=null) 
		    	for(OmpJournal j:lr)
		    	  listRecords.add(crimesDAO.reload(j));
		}
		return listRecords.size()+"";
	}

	public String getEvidText() {
		// The label follows the radio choice: index 0 means deletion, and any other index means
		// release.
		return group.getSelectedIndex()==0?"Удаляемых изъятий:":"Освобождаемых предметов:";
	}

	public String getRecordsEvid() {
		return crimeModel.getSelectedOMP().getOmp().getEvidens().size()+"";
	}

	public void onClick$remove() {
		// Evidences are handled first, while the OMP still exists unflagged.
		List<Evidence> lev=crimeModel.getSelectedOMP().getOmp().getEvidens();
		for(Evidence ev:lev) {
			if (group.getSelectedIndex()==0) 
				ev.setDeletedChar("Y");
			else
				ev.setOmp(null);
			crimesDAO.save(ev);
		}
		// listRecords is filled only by getRecordsOMP, which must have run before this loop.
		for(OmpJournal rec:listRecords) {
			rec.setDeletedChar("Y");
			crimesDAO.save(rec);
		}
		Omp omp=crimeModel.getSelectedOMP().getOmp();
		if (omp.getSpecials()!=null) for(SpecInOMP s:omp.getSpecials()) {
			s.setDeletedChar("Y");
			crimesDAO.save(s);
		}
		if (omp.getDacts()!=null) for(OmpDact od:omp.getDacts()) {
			od.setDeletedChar("Y");
			crimesDAO.save(od);
		}
		// The OMP itself is flagged last, after its specials and dactocards.
		omp.setDeletedChar("Y");
		crimesDAO.save(omp);
		MainLayoutComposer.goTo("jOMP");
	}

	public void onClick$cancel() {
		deleteOmpWin.detach();
	}

	public static void view(Window win) {
		Window d=(Window) Executions.createComponents("forms/deleteOMP.zul", win, null);
		d.doHighlighted();
	}

}
