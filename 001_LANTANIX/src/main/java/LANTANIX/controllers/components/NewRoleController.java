/*
 * Modal picker for a role, built like the admittance picker. The choices are an empty Role
 * followed by every role from userDAO. OK saves the selection, sends it to the parent as
 * "onAddRole" when it has an id, and then closes the window.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.Role;
import LANTANIX.dao.UserDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Controller
@AppliedTo("newRoleWin")
@Scope("idspace")
public class NewRoleController {

	@Resource
	private Window newRoleWin;
	@Resource
	private UserDAO userDAO;

	private AnnotateDataBinder binder;

	private Role role = null;
	public Role getRole() { return role; }
	public void setRole(Role role) { this.role = role; }

	@AfterCompose
	public void afterCompose(){
		binder = new AnnotateDataBinder(newRoleWin);
		binder.loadComponent(newRoleWin);
	}

	public List<Role> getRoles(){
		List<Role> ret = new ArrayList<Role>();
		// The placeholder first entry has no id, so choosing it closes the window without an
		// event.
		Role empty = new Role();
		ret.add(empty);
        ret.addAll(userDAO.getAllRoles());
        return ret;
	}

	public void onClick$ok(Event e){
		// Writes the selected role into the role field before the id check reads it.
		binder.saveComponent(newRoleWin);
		if (role!=null && role.getId() != null){
			Events.sendEvent("onAddRole", newRoleWin.getParent(), role);
		}
		newRoleWin.detach();
	}
	
	/**
	 * Cancel closes the window without sending anything.
	 */
	public void onCancel(Event e){
		newRoleWin.detach();
	}

	public static void view(Window parent)
	{
	    Window d = (Window)Executions.createComponents("components/newRole.zul", parent, null);
	    d.doHighlighted();
	}
}
