/*
 * Confirms and carries out removal of the crime model's selected SP record. The window shows how
 * many revelation and union records belong to it, and the remove button deletes those records and
 * marks the SP itself as deleted. Each count is loaded lazily from CrimesDAO on its first read and
 * cached in a list, and the remove handler then reuses both lists.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.RevelationCP;
import LANTANIX.dao.CrimeAccountDAO;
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
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
@Scope("idspace")
@Controller
@AppliedTo("deleteSpWin")
public class DeleteSpController {

	@Resource
	private Window deleteSpWin;
	
	@Resource
	private CrimeModel crimeModel;
	
	@Resource
	private CrimesDAO crimesDAO;
	
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	
	private AnnotateDataBinder binder;
	
	/**
	 * Null until the matching getter first runs; after that each list holds the records whose
	 * count the getter returns.
	 */
	private List<RevelationCP> revs = null;
	private List<RevelationCP> unis = null;
	
	
	
	
	@AfterCompose
	public void afterCompose() {
		binder = new AnnotateDataBinder(deleteSpWin);
        binder.loadAll();
	}
	
	
	public String getTotalRevs() {
		
		if(revs == null) {
			revs = new ArrayList<RevelationCP>();
			revs.addAll(crimesDAO.getRevelations(crimeModel.getSelectedSP()));
		}
		
		return revs.size()+"";
		
	}
	
	
	public String getTotalUnis() {
		
		if(unis == null) {
			unis = new ArrayList<RevelationCP>();
			unis.addAll(crimesDAO.getUnions(crimeModel.getSelectedSP()));
		}
		
		return unis.size()+"";
		
	}
	


	public void onClick$remove() {
		
		// Merges the union records into revs so that one loop removes both sets through
		// CrimeAccountDAO.
		revs.addAll(unis);
		for (RevelationCP r : revs) {
			crimeAccountDAO.remove(r);
		}
		
		// The SP is not deleted outright: its deleted flag is set to Y and the record is saved.
		crimeModel.getSelectedSP().setDeletedChar("Y");
		crimesDAO.save(crimeModel.getSelectedSP());
		// Passes the current crime back through the model's own setter.
		crimeModel.setSelectedCrime(crimeModel.getSelectedCrime());
		
		String rl = crimeModel.getReturnLabel();
		// Navigates back only when a return label was stored, and clears it first so it is used
		// once.
		if(rl != null) {
			crimeModel.setReturnLabel(null);
			MainLayoutComposer.goTo(rl);
		}
		
	}


	public void onClick$cancel() {
		deleteSpWin.detach();
	}

	
	
	public static void view(Window parent) {
		
 		Window d = (Window) Executions.createComponents("forms/deleteSP.zul", parent, null);
        d.doHighlighted();
		
	}
	
	
	
	
}
