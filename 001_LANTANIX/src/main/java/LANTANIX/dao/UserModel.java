/*
 * Session-scoped state for editing users. It holds the user being edited, list filters
 * (department, access code, last-name prefix), the last department and group chosen, and a return
 * label, and it saves through UserDAO. setSelectedUser takes a snapshot of the user's role
 * assignments and admittances. save then soft-deletes the entries missing from the current lists,
 * so the selection must be set before saving. On save, the session user's id is written into
 * userId on the edited user, on the entries that were removed and on new entries.
 */
package LANTANIX.dao;

import LANTANIX.core.Admitt;
import LANTANIX.core.DictUnit;
import LANTANIX.core.RoleForUser;
import LANTANIX.core.User;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.security.providers.encoding.ShaPasswordEncoder;
import org.springframework.stereotype.Component;

@Scope(value = "session")
@Component
public class UserModel {

	@Resource
	private UserDAO userDAO;
	
	@Resource
	private SessionUser sessionUser;
	
	private User selectedUser;
	
	private List<RoleForUser> oldRoles;
	private List<Admitt> oldAdmitts;
	private DictUnit departmentCode;
	private DictUnit accessCode;
	private String fio = "";
	private DictUnit lastDepartment;
	private DictUnit lastGroup;
	private String returnLabel = null;
	
	public User getSelectedUser() {
		return selectedUser;
	}
	
	/**
	 * Copies the collections into new lists, so later edits to the user's lists do not change the
	 * snapshot that save compares against.
	 */
	public void setSelectedUser(User user){
		this.selectedUser = user;
		oldRoles = new ArrayList<RoleForUser>();
		oldRoles.addAll(user.getRfs());
		oldAdmitts = new ArrayList<Admitt>();
		oldAdmitts.addAll(user.getAdmitts());
	}

	public DictUnit getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(DictUnit departmentCode) {
		this.departmentCode = departmentCode;
	}

	public DictUnit getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(DictUnit accessCode) {
		this.accessCode = accessCode;
	}

	public String getFio() {
		return fio;
	}

	public void setFio(String fio) {
		this.fio = fio;
	}

	public DictUnit getLastDepartment() {
		return lastDepartment;
	}

	public void setLastDepartment(DictUnit lastDepartment) {
		this.lastDepartment = lastDepartment;
	}

	public DictUnit getLastGroup() {
		return lastGroup;
	}

	public void setLastGroup(DictUnit lastGroup) {
		this.lastGroup = lastGroup;
	}

	public String getReturnLabel() {
		return returnLabel;
	}

	public void setReturnLabel(String returnLabel) {
		this.returnLabel = returnLabel;
	}
	
	/**
	 * A new user (no id yet) has a valid login only if no active user has it. An existing user is
	 * checked against everyone except itself.
	 */
	public boolean isLoginValid(String login){
		if (selectedUser.getId()==null){
			if (userDAO.findByLogin(login)==null)
				return true;
			else
				return false;
		} else {
			return userDAO.isLoginValid(login, selectedUser.getId());
		}
	}

	/**
	 * Throws away unsaved edits by reloading the user. A user never saved is left as it is.
	 */
	public void unSave(){
		if (selectedUser!=null && selectedUser.getId()!=null) {
			selectedUser = userDAO.reload(selectedUser);
		}
	}
	
	/**
	 * A null or empty psw keeps the stored password. Otherwise the password becomes an unsalted
	 * SHA hash in upper case. Entries in the snapshot that are no longer in the current lists (by
	 * equals) are soft-deleted. Entries with a null id are new, and they get userId before the
	 * user is saved.
	 */
	public void save(String psw){
		if (psw!=null && psw.length()>0){
			selectedUser.setPassword(new ShaPasswordEncoder().encodePassword(psw, null).toUpperCase());
		}
		selectedUser.setUserId(sessionUser.getUser().getId());
		for (RoleForUser del:oldRoles){
			if (!selectedUser.getRfs().contains(del)){
				del.setUserId(sessionUser.getUser().getId());
				userDAO.delete(del);
			}
		}
		for (RoleForUser rfs:selectedUser.getRfs()){
			if (rfs.getId()==null)
				rfs.setUserId(sessionUser.getUser().getId());
		}
		for (Admitt del:oldAdmitts){
			if (!selectedUser.getAdmitts().contains(del)){
				del.setUserId(sessionUser.getUser().getId());
				userDAO.delete(del);
			}
		}
		for (Admitt adm:selectedUser.getAdmitts()){
			if (adm.getId()==null)
				adm.setUserId(sessionUser.getUser().getId());
		}
		userDAO.save(selectedUser);
	}
	
	public User getCurrentUser(){
		return sessionUser.getUser();
	}
	
	/**
	 * True only when the session user may change department and no department has been chosen yet.
	 */
	public boolean isChangeDepartNeed(){
		User user = sessionUser.getUser();
		if (!user.isChangeDepartValid()) return false;
		if (getLastDepartment()==null) return true;
		return false;
	}
	
	/**
	 * A group choice is needed only when the session user may change group and either no
	 * department is chosen yet, or a department is chosen, no group is, and the "EKC-Groups"
	 * dictionary has entries for that department.
	 */
	public boolean isChangeGroupNeed(){
		User user = sessionUser.getUser();
		if (!user.isChangeGroupValid()) return false;
		if (getLastDepartment()==null) return true;
		if (getLastGroup()!=null) return false;
		if (DictionariesDAO.getValues("EKC-Groups", getLastDepartment().getUnitCode()).size()==0)
			return false;
		return true;
	}
}
