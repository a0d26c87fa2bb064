/*
 * Removes an operator account by handing its links to another unblocked user of a chosen
 * department. The department starts from the selected user's code, then the session user's code,
 * then the first entry of "Regions-EKC". The user list follows the listbox and leaves out the user
 * being removed. Remove asks for confirmation through YesNoController. onYesNo_Ok then does the
 * reassignment, sends onDeleteDone to the parent window and closes the window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.User;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserDAO;
import LANTANIX.dao.UserModel;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

@Scope(value = "idspace")
@Controller
@AppliedTo(value = "deleteOperWin")
public class DeleteOperController {
	
	@Resource private Window deleteOperWin;
	@Resource private Listbox departmentListbox;
	@Resource private UserModel userModel;
	@Resource private UserDAO userDAO;
	@Resource private SessionUser sessionUser;
	
	private AnnotateDataBinder binder;

	private DictUnit department;
	private User oper;
	/**
	 * @return the department
	 */
	public DictUnit getDepartment() {
		return department;
	}
	/**
	 * @param department the department to set
	 */
	public void setDepartment(DictUnit department) {
		this.department = department;
	}
	/**
	 * @return the oper
	 */
	public User getOper() {
		return oper;
	}
	/**
	 * @param oper the oper to set
	 */
	public void setOper(User oper) {
		this.oper = oper;
	}
	
	@SuppressWarnings("deprecation")
	@AfterCompose
	public void afterCompose() {
		String dCode=userModel.getSelectedUser().getDepartmentCode(); 
		// When the selected user has no department code, the session user's code is used instead.
		if (dCode==null) dCode=sessionUser.getUser().getDepartmentCode();
		if (dCode!=null) 
			department=DictionariesDAO.getValue("Regions-EKC", dCode);
		// If no code was found, or the code is not in the dictionary, the first department is
		// taken, so "Regions-EKC" must not be empty.
		if (department==null)
			department=getDeparts().get(0);
		binder=new AnnotateDataBinder(deleteOperWin);
		binder.loadAll();
	}
	
	public List<DictUnit> getDeparts() {
		return DictionariesDAO.getValues("Regions-EKC");
	}
	
	public List<User> getUserList() {
		DictUnit du=department; 
		// A listbox index inside the department list takes precedence over the department field,
		// e.g. index 2 of 5 picks the third department; -1, meaning no selection, keeps the field.
		int k=departmentListbox.getSelectedIndex();
		if (k>=0 && k<getDeparts().size()) du=getDeparts().get(k);
		if (du!=null) {
			List<User> lst=userDAO.getUsersUnblock(du.getUnitCode());
			List<User> ret=new ArrayList<User>();
			for(User u:lst) {
				// Users are compared by id, so the user being removed never appears as a
				// replacement.
				if (!userModel.getSelectedUser().getId().equals(u.getId()))
					ret.add(u);
			}
			return ret;
		} else
		    return null;
	}
	
	public void onClick$remove() {
		// saveAll copies the bound UI values into department and oper before the null check.
		binder.saveAll();
		// When no replacement was chosen, the first user in the list is taken; a null or empty
		// list raises a validation error on the listbox instead.
		if (oper==null) {
			List<User> users=getUserList();
			if (users==null || users.isEmpty()) throw new WrongValueException(departmentListbox, "Нет пользователя для замены.");
			oper=users.get(0);
		}
		YesNoController.view(
				deleteOperWin, 
				"Удаляемый: "+userModel.getSelectedUser().getLastName()+".\nЗаменяется на: "+oper.getLastName()+".", 
				"Не делать этого.", 
				"Произвести действие.");
	}

	public void onYesNo_Ok() {
		// The links pass from the removed user to oper, and the parent is notified only after
		// that.
		userDAO.unlink(userModel.getSelectedUser(), oper);
		Events.sendEvent("onDeleteDone", deleteOperWin.getParent(), null);
		deleteOperWin.detach();
	}
	
	public void onClick$cancel() {
		deleteOperWin.detach();
	}

	public static void view(Window win) {
		Window d=(Window) Executions.createComponents("forms/deleteOper.zul", win, null);
		d.doHighlighted();
	}

}
