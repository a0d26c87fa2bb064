/*
 * Manages roles and the privileges (RoleAtom) each one grants. getAll lists roles sorted by title;
 * choosing or adding a role sets selectedRole and reloads the grid, whose binding calls getAtoms
 * to wrap every atom in a OneAtom flagged with whether the role holds it. onClick$save reads the
 * flags from that same oneAtoms list, so getAtoms must have run for the current role first.
 * Deletion stores the role in selectedRole and waits for the yes/no dialog's onYesNo_Ok.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.InfoController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.core.Role;
import LANTANIX.core.RoleAtom;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("rolesWin")
public class RolesController {
	
	@Resource
	private Window rolesWin;
	
	@Resource
	private UserDAO userDAO;
	
	@Resource
	private SessionUser sessionUser;
	
	@Resource
	private Cell roleGrid;
	
	@Resource
	private Textbox rTitle;
	
	// =========================================== Header :
	
	private static final String pageName = "Пользователи системы.";
	private static final String fileName = "components/header.zul";

	public String getPageName() {return pageName;}
	public String getFileName() {return fileName;}
	
	// ======================================================
	
	// общий байндер с формой на экране.
	private AnnotateDataBinder binder;
	
	@AfterCompose
	public void afterCompose() {
		binder = new AnnotateDataBinder(rolesWin);
		binder.loadAll();
	}
	
	/**
	 * Обёртка над RoleAtom с признаком
	 * включения привилегии в роль.
	 */
	
	public class OneAtom {
		/**
		 * The active flag starts from the role's current membership of the atom's name; the bound
		 * checkbox then changes it directly.
		 */
		public OneAtom(RoleAtom a, Role r) {
			atom = a;
			active = r.isInRole(a.getName());
		}

		public Boolean active = false;
		public RoleAtom atom;
	}
	
	// Выбранная роль
	private Role selectedRole = null;
	private List<OneAtom> oneAtoms;
	
	public Role getSelectedRole() {
		return selectedRole;
	}

	public void setSelectedRole(Role selectedRole) {
		this.selectedRole = selectedRole;
	}

	/**
	 * A repeated swap pass sorts by title: for C,A,B the first pass swaps C and A, then C and B,
	 * giving A,B,C; since tmp was set another pass runs, finds no swap and ends the loop.
	 */
	public List<Role> getAll() {
		List<Role> ret = new ArrayList<Role>();
		ret.addAll(userDAO.getAllRoles());
		
		Role tmp;
		do {
			tmp = null;
			for(int i = 1; i < ret.size(); i++)
				if(ret.get(i-1).getTitle().compareTo(ret.get(i).getTitle()) > 0) {
					tmp = ret.get(i-1);
					ret.remove(i-1);
					ret.add(i, tmp);
				}
		} while (tmp != null);
		return ret;
	}
	
	/**
	 * Редактируемый объект? если нет, то кнопка 'новый'
	 */
	public Boolean getIsSel() {
		if(selectedRole != null)
			return true;
		return false;
	}
	
	/**
	 * The list is rebuilt on every call, so oneAtoms always holds the very objects the grid was
	 * just bound to.
	 */
	public List<OneAtom> getAtoms() {
		if(selectedRole == null)
			return null;
		oneAtoms = new ArrayList<OneAtom>();
		
		List<RoleAtom> ra = userDAO.getAllAtoms();
		for (RoleAtom r : ra)
			oneAtoms.add(new OneAtom(r, selectedRole));
		
		return oneAtoms;
	}

	/**
	 * Выбор роли для просмотра её прав.
	 */
	public void onClick$select(Event e) {
		// A forwarded event is unwrapped so getTarget is the clicked component carrying the "role"
		// attribute.
		if(e instanceof ForwardEvent)
			e = ((ForwardEvent)e).getOrigin();
		
		selectedRole = userDAO.reload((Role) e.getTarget().getAttribute("role"));
		
		binder.loadComponent(roleGrid);
	}
	

	/**
	 * Удаление роли.
	 */
	public void onClick$delete(Event e) {
		if(e instanceof ForwardEvent)
			e = ((ForwardEvent)e).getOrigin();
		
		// The role is kept in selectedRole because onYesNo_Ok reads it from there once the user
		// confirms.
		selectedRole = (Role) e.getTarget().getAttribute("role");
		
		YesNoController.view(rolesWin, "Подтверждаете удаление роли?", "нет", "подтверждаю");
	}
	
	/**
	 * Закрытие окна с ответом...
	 */
	public void onYesNo_Ok() {
		// The acting user's id is put on the role before removal is passed to userDAO.
		selectedRole.setUserId(sessionUser.getUser().getId());
		userDAO.remove(selectedRole);
		
		selectedRole = null;
		binder.loadAll();
	}
	
	/** 
	 * Добавляем новую запись.
	 */
	public void onClick$addRole() {
		// Reloading the grid calls getAtoms for this empty role, so oneAtoms is ready when
		// onClick$save runs.
		selectedRole = new Role();
		
		binder.loadComponent(roleGrid);
	}
	

	/***
	 * Сохранить параметры на серверной части по-определению прав
	 * и собственно изменить состояние формы визуализации.
	 */
	public void onClick$save() {
		
		// сразу и проверка :)
		if(rTitle.getValue() == null || rTitle.getValue().trim().length() == 0)
			throw new WrongValueException(rTitle, "Задание наименования роли обязательно.");

		// The title check above comes first so an empty name throws before any value is bound into
		// the role.
		binder.saveAll();
		
		List<RoleAtom> ra = new ArrayList<RoleAtom>();
		for(OneAtom oa : oneAtoms) {
			if(oa.active)
				ra.add(oa.atom);
		}

		selectedRole.setUserId(sessionUser.getUser().getId());
		userDAO.saveRoles(selectedRole, ra);
		
		// пытаемся сразу считать изменненные значения..
		selectedRole = userDAO.reload(selectedRole);
		binder.loadAll();
		
		// Invalidating redraws the whole window with the reloaded role and list.
		rolesWin.invalidate();
		
		InfoController.view(rolesWin, "Параметры роли сохранены.");
	}
	
}
