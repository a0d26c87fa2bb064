/*
 * Deletes the selected info card together with the revelations tied to it. The two count getters
 * each build their list once: revelations whose first card is the selected one, and unions that
 * name it on either side. Remove deletes both lists, flags the card "Y", saves it and returns to
 * the label stored in the model.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.Revelation;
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

@Scope(value = "idspace")
@Controller
@AppliedTo(value = "deleteIkWin")
public class DeleteIkController {
	
	@Resource private Window deleteIkWin;
	@Resource private CrimeModel crimeModel;
	@Resource private CrimesDAO crimesDAO;
	@Resource private CrimeAccountDAO crimeAccountDAO;
	
	private AnnotateDataBinder binder;
	private List<Revelation> revs=null, unis=null;
	
	@AfterCompose
	public void afterCompose() {
		binder=new AnnotateDataBinder(deleteIkWin);
		binder.loadAll();
	}
	
	public String getTotalRevs() {
		// Cached after the first call, so the number shown and the set removed are the same.
		if (revs==null) {
			revs=new ArrayList<Revelation>();
			if (crimeModel.getRevelations()!=null) for(Revelation rev:crimeModel.getRevelations())
				if (rev.getInfoCard1().getId().equals(crimeModel.getSelectedIk().getId())) 
					revs.add(rev);
		}
		return revs.size()+"";
	}

	public String getTotalUnis() {
		if (unis==null) {
			unis=new ArrayList<Revelation>();
			// A union is counted once even when both of its cards are the selected one, because
			// the second test is an else branch.
			if (crimeModel.getUnions()!=null) for(Revelation rev:crimeModel.getUnions())
				if (rev.getInfoCard1().getId().equals(crimeModel.getSelectedIk().getId()))
					 unis.add(rev);
				else if (rev.getInfoCard2().getId().equals(crimeModel.getSelectedIk().getId()))
					 unis.add(rev);
		}
		return unis.size()+"";
	}

	public void onClick$remove() {
		// revs and unis are filled only by getTotalRevs and getTotalUnis, so both getters must
		// have run before this handler.
		revs.addAll(unis);
		for(Revelation r:revs)
			crimeAccountDAO.remove(r);
		crimeModel.getSelectedIk().setDeletedChar("Y");
		crimesDAO.save(crimeModel.getSelectedIk(), null);
		// Passes the current crime back into the model's setter after the card is saved.
		crimeModel.setSelectedCrime(crimeModel.getSelectedCrime());
		String rl=crimeModel.getReturnLabel();
		// The return label is cleared before navigating, so it is used only once; with no label,
		// no navigation happens.
		if (rl!=null) {
			crimeModel.setReturnLabel(null);
			MainLayoutComposer.goTo(rl);
		}
	}

	public void onClick$cancel() {
		deleteIkWin.detach();
	}

	public static void view(Window win) {
		Window d=(Window) Executions.createComponents("forms/deleteIK.zul", win, null);
		d.doHighlighted();
	}

}
