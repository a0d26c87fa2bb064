/*
 * Lets the user pick one subject record from a filtered list. The window binds the filter and
 * papilon text to inputs. The start button saves them and reloads the bindings so the list query
 * runs again, and clicking a row sends the chosen record to the parent as onSelectCP before the
 * window closes.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("selectCpWin")
public class SelectCpController {

	@Resource
	private Window selectCpWin;
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	@Resource
	private SessionUser sessionUser;
	@Resource
	private UserModel userModel;
	
	private AnnotateDataBinder binder;
	private String filter = "";
	private String papilon = "";
	
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	
	public String getPapilon() {
		return papilon;
	}
	public void setPapilon(String papilon) {
		this.papilon = papilon;
	}
	
	@AfterCompose
	public void afterCompose() {
		this.binder = new AnnotateDataBinder(this.selectCpWin);
		this.binder.loadAll();
	}
	
	/**
	 * Uses the session user's own department code, or else the code of userModel's last
	 * department; with neither available it returns null.
	 */
	public List<SubjectPortret> getCps(){
		String depCode = this.sessionUser.getUser().getDepartmentCode();
		if (depCode == null){
			DictUnit dep = this.userModel.getLastDepartment();
			if (dep == null)
				return null;
			depCode = dep.getUnitCode();
		}
		return this.crimeAccountDAO.getCps(this.filter, this.papilon, depCode);
	}
	
	/**
	 * saveAll writes the typed filter and papilon into the fields, then loadAll re-reads the
	 * bindings so any bound to getCps fetch with the new values.
	 */
	public void onClick$start() {
		this.binder.saveAll();
		this.binder.loadAll();
	}

	public void onClick$sel(final Event e) {
		Event evt = e;
		if (evt instanceof ForwardEvent)  //unwrap to reach the clicked component
			evt = ((ForwardEvent)evt).getOrigin();
		// Each clickable row must carry its SubjectPortret under the attribute "cp"; a row without
		// it sends null to the parent.
		SubjectPortret ik = (SubjectPortret)evt.getTarget().getAttribute("cp");
		Events.sendEvent("onSelectCP", this.selectCpWin.getParent(), ik);
		this.selectCpWin.detach();
	}

	public static void view(Window parent) {
		Window d = (Window)Executions.createComponents("forms/selectCP.zul", parent, null);
		d.doHighlighted();
	}
	
}
