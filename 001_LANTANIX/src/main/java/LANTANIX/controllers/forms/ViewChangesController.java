/*
 * Lists info cards changed in a date range for the user's department, with an optional area
 * filter, and opens a chosen card. afterCompose sets a 30-day range ending now. The Start button
 * writes the dates and area back and reloads, so the binder calls getInfocards again. Clicking a
 * row stores the card in the shared crime model and moves to the card page.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.InfoCard;
import LANTANIX.dao.AuditDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("viewChangesWin")
public class ViewChangesController {
	@Resource private Window viewChangesWin;

	@Resource private AuditDAO auditDAO;
	@Resource private CrimeModel crimeModel;
	@Resource private SessionUser sessionUser;
	@Resource private UserModel userModel;

	private AnnotateDataBinder binder;

	private Date startDate;
	private Date stopDate;

	private DictUnit areaDU;

	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate
	 *          the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the stopDate
	 */
	public Date getStopDate() {
		return stopDate;
	}

	/**
	 * @param stopDate
	 *          the stopDate to set
	 */
	public void setStopDate(Date stopDate) {
		this.stopDate = stopDate;
	}

	/**
	 * @return the areaDU
	 */
	public DictUnit getAreaDU() {
		return areaDU;
	}

	/**
	 * @param areaDU
	 *          the areaDU to set
	 */
	public void setAreaDU(DictUnit areaDU) {
		this.areaDU = areaDU;
	}

	@AfterCompose
	public void afterCompose() {
		stopDate = new Date();
		// The long literals keep the product from overflowing int: 30 * 86400 * 1000 is
		// 2,592,000,000 ms, above the int maximum of 2,147,483,647.
		startDate = new Date(stopDate.getTime() - 30L * 86400L * 1000L);

		binder = new AnnotateDataBinder(viewChangesWin);
		binder.loadAll();
	}

	public List<DictUnit> getAreas() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		// The first entry has only a display value and no code, and stands for no area chosen.
		tmp.setValue("-- не определено --");
		ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("Area"));
		return ret;
	}

	public void onClick$start() {
		binder.saveAll();
		binder.loadAll();
	}

	public List<InfoCard> getInfocards() {
		String depCode = sessionUser.getUser().getDepartmentCode();
		// A user with no department code falls back to the last department in the user model; with
		// neither, null is returned and no query runs.
		if (depCode == null) {
			DictUnit dep = userModel.getLastDepartment();
			if (dep == null)
				return null;
			depCode = dep.getUnitCode();
		}

		return auditDAO.getChangesIK(startDate, stopDate, depCode, crimeModel.getCrimeAccType(), areaDU);
	}
	
  public void onClick$sel(Event e) {
      // A forwarded event is unwrapped so that its target is the component holding the "ik"
      // attribute.
      if (e instanceof ForwardEvent)
          e = ((ForwardEvent) e).getOrigin();

      InfoCard ik = (InfoCard) e.getTarget().getAttribute("ik");
      // The return label "traces" is set before goTo, together with the card and its crime.
      crimeModel.setReturnLabel("traces");
      crimeModel.setSelectedIk(ik);
      crimeModel.setSelectedCrime(ik.getExpertz().getCrime());
      crimeModel.goTo("oneIK");
  }

	public static void view(Window parent) {
		final Window d = (Window) Executions.createComponents("forms/viewChanges.zul", parent, null);
		d.doHighlighted();
	}
}
