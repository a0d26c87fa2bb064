/*
 * Shows the logged-in user with department and group names resolved from dictionaries, and handles
 * that panel's department-change and logout buttons.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.DictUnit;
import LANTANIX.core.User;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Window;

@Controller
@AppliedTo("loginPartWin")
@Scope("idspace")
public class LoginController {
	
	@Resource
	private Window loginPartWin;
	@Resource
	private SessionUser user;
	
	public User getUser() {
		return user.getUser();
	}
	
	/**
	 * Returns the "Regions-EKC" dictionary value for the user's department code, or null when the
	 * code has no entry.
	 */
	public String getDepartment() {
		DictUnit du = DictionariesDAO.getValue("Regions-EKC", getUser().getDepartmentCode());
		if(du != null)
			return du.getValue();
		return null;
	}
	
	public String getGroup() {
		DictUnit du = DictionariesDAO.getValue("EKC-Groups", getUser().getGroupCode());
		if(du != null)
			return du.getValue();
		return null;
	}

	/**
	 * Climbs to the first Window around this panel, steps past it, then climbs to the next
	 * enclosing Window. That sends "onDepartmentChange" to the window two levels out, not to the
	 * one holding the panel.
	 */
	public void onClick$departButton(){
		Component parent = loginPartWin.getParent();
		while(!(parent instanceof Window)) 
			parent = parent.getParent();
		parent = parent.getParent();
		while(!(parent instanceof Window)) 
			parent = parent.getParent();
		Events.sendEvent("onDepartmentChange", parent, null);
	}

	/**
	 * Both logout buttons behave the same way here.
	 */
	public void onClick$logButton(){
		user.logout();
	}
	
	public void onClick$endButton(){
		user.logout();
	}
}
