/*
 * Backs a ZK window that edits the one user held in the shared UserModel. After composition it
 * turns the user's stored codes into dictionary entries and binds them to the window. On save it
 * writes those entries' codes back to the user before calling userModel.save. The list getters
 * each build a fresh list headed by a blank entry; the department list follows the type chosen in
 * depTypeListbox, and the group list follows the department chosen in depListbox. Role and access
 * additions arrive as events and are merged only when not already present, each change reloading
 * the binder and redrawing the window.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.NewAdmittController;
import LANTANIX.controllers.components.NewRoleController;
import LANTANIX.controllers.forms.AuditSessionsController;
import LANTANIX.controllers.forms.AuditViewController;
import LANTANIX.core.Admitt;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Role;
import LANTANIX.core.RoleForUser;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("oneUserWin")
public class OneUserController {

	@Resource
	private Window oneUserWin;
	@Resource
	private Listbox depTypeListbox;
	@Resource
	private Listbox depListbox;
	@Resource
	private Textbox loginTextbox;
	@Resource
	private Textbox pswTextbox;

	@Resource
	private UserModel userModel;

	private static final String fileName = "components/header.zul";

	/**
	 * Created in afterCompose and used by every edit and save handler, so those handlers depend on
	 * afterCompose having run first.
	 */
	private AnnotateDataBinder binder;

	/**
	 * Dictionary entries chosen on the form; null means no choice, and onClick$save turns a null
	 * entry into a null code on the user.
	 */
	private DictUnit depType;
	private DictUnit department;
	private DictUnit group, dolg, shtat, att, dolstat;

	public OneUserController() {
		super();
	}

	/**
	 * A null id marks a user that has not been stored yet, such as one built by
	 * OpersController.onClick$addUser, so the title switches to the registration text.
	 */
	public String getPageName() {
		if (userModel.getSelectedUser().getId() != null)
			return userModel.getSelectedUser().getFio()
					+ " - персональные данные.";
		else
			return "Регистрация нового пользователя.";
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * @return the depType
	 */
	public DictUnit getDepType() {
		return depType;
	}

	/**
	 * @param depType
	 *            the depType to set
	 */
	public void setDepType(DictUnit depType) {
		this.depType = depType;
	}

	/**
	 * @return the department
	 */
	public DictUnit getDepartment() {
		return department;
	}

	/**
	 * @param department
	 *            the department to set
	 */
	public void setDepartment(DictUnit department) {
		this.department = department;
	}

	/**
	 * @return the group
	 */
	public DictUnit getGroup() {
		return group;
	}

	/**
	 * @param group
	 *            the group to set
	 */
	public void setGroup(DictUnit group) {
		this.group = group;
	}

	/**
	 * @return the dolg
	 */
	public DictUnit getDolg() {
		return dolg;
	}

	/**
	 * @param dolg
	 *            the dolg to set
	 */
	public void setDolg(DictUnit dolg) {
		this.dolg = dolg;
	}

	/**
	 * @return the shtat
	 */
	public DictUnit getShtat() {
		return shtat;
	}

	/**
	 * @param shtat
	 *            the shtat to set
	 */
	public void setShtat(DictUnit shtat) {
		this.shtat = shtat;
	}

	/**
	 * @return the att
	 */
	public DictUnit getAtt() {
		return att;
	}

	/**
	 * @param att
	 *            the att to set
	 */
	public void setAtt(DictUnit att) {
		this.att = att;
	}

	/**
	 * @return the dolstat
	 */
	public DictUnit getDolstat() {
		return dolstat;
	}

	/**
	 * @param dolstat
	 *            the dolstat to set
	 */
	public void setDolstat(DictUnit dolstat) {
		this.dolstat = dolstat;
	}

	@AfterCompose
	public void afterCompose() {
		// The department type is not stored on the user: it is reached through the department
		// entry's refer code. So a missing department also clears the type.
		String dCode = userModel.getSelectedUser().getDepartmentCode();
		if (dCode != null) {
			department = (DictUnit) DictionariesDAO.getValue("Regions-EKC",
					dCode);
			String tCode = (String) department.getReferCode();
			if (tCode != null) {
				depType = (DictUnit) DictionariesDAO.getValue(
						"Region-EKC-Type", tCode);
			} else {
				depType = null;
			}
		} else {
			department = null;
			depType = null;
		}

		// Each remaining code maps to its own dictionary, and a null code leaves its entry null.
		String gCode = userModel.getSelectedUser().getGroupCode();
		if (gCode != null) {
			group = (DictUnit) DictionariesDAO.getValue("EKC-Groups", gCode);
		} else {
			group = null;
		}

		String pCode = userModel.getSelectedUser().getPosition();
		if (pCode != null) {
			dolg = (DictUnit) DictionariesDAO.getValue("Position", pCode);
		} else {
			dolg = null;
		}

		String sCode = userModel.getSelectedUser().getShtatn();
		if (sCode != null) {
			shtat = (DictUnit) DictionariesDAO.getValue("Shtatnost", sCode);
		} else {
			shtat = null;
		}

		String aCode = userModel.getSelectedUser().getAttest();
		if (aCode != null) {
			att = (DictUnit) DictionariesDAO.getValue("PosAttest", aCode);
		} else {
			att = null;
		}

		String psCode = userModel.getSelectedUser().getStatus();
		if (psCode != null) {
			dolstat = (DictUnit) DictionariesDAO.getValue("PosStatus", psCode);
		} else {
			dolstat = null;
		}

		// The binder is built only after all entries are resolved, so that loadComponent shows
		// them in the listboxes.
		binder = new AnnotateDataBinder(oneUserWin);
		binder.loadComponent(oneUserWin);
	}

	/**
	 * The blank entry at index 0 lets the listbox show no choice. Listbox index i matches element
	 * i of this list, which getDeparts relies on.
	 */
	public List<DictUnit> getTypes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);
		DictionariesDAO.addValues("Region-EKC-Type", ret);
		return ret;
	}

	public List<DictUnit> getDeparts() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);

		String code = "";
		// Before depTypeListbox is injected or while nothing is selected, the type loaded in
		// afterCompose is used, or "" if there is none. Otherwise the type list is rebuilt, and
		// the entry at the selected index is read from it, so index 0 yields the blank entry.
		if (depTypeListbox == null || depTypeListbox.getSelectedIndex() < 0) {
			if (depType != null) {
				code = depType.getUnitCode();
			}
		} else {
			code = ((DictUnit) getTypes().get(
					depTypeListbox.getSelectedIndex())).getUnitCode();
		}

		// A null unit code leaves just the blank entry. An empty string is still passed on to the
		// lookup.
		if (code != null) {
			DictionariesDAO.addValues("Regions-EKC", code, ret);
		}
		return ret;
	}

	public List<DictUnit> getGroups() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);

		String code = "";
		if (depListbox == null || depListbox.getSelectedIndex() < 0) {
			if (department != null) {
				code = department.getUnitCode();
			}
		} else {
			// This uses the same index alignment as getDeparts: getDeparts is rebuilt here, and
			// the entry at depListbox's selected index is taken.
			code = ((DictUnit) getDeparts().get(depListbox.getSelectedIndex()))
					.getUnitCode();
		}

		if (code != null) {
			DictionariesDAO.addValues("EKC-Groups", code, ret);
		}
		return ret;
	}

	/**
	 * The position, staffing, attestation and status lists are unfiltered, each with a blank entry
	 * first.
	 */
	public List<DictUnit> getDolgs() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);
		DictionariesDAO.addValues("Position", ret);
		return ret;
	}

	public List<DictUnit> getShtats() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);
		DictionariesDAO.addValues("Shtatnost", ret);
		return ret;
	}

	public List<DictUnit> getAtts() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);
		DictionariesDAO.addValues("PosAttest", ret);
		return ret;
	}

	public List<DictUnit> getDolstats() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("");
		ret.add(empty);
		DictionariesDAO.addValues("PosStatus", ret);
		return ret;
	}

	/**
	 * The clicked component carries its RoleForUser in the "role" attribute. Removal goes through
	 * the collection's remove, which matches by equals, and the reload plus invalidate redraws the
	 * role list.
	 */
	public void onClick$delRole(ForwardEvent fe) {
		Component target = ((ForwardEvent) fe).getOrigin().getTarget();
		RoleForUser del = (RoleForUser) target.getAttribute("role");
		userModel.getSelectedUser().getRfs().remove(del);
		binder.loadAll();
		oneUserWin.invalidate();
	}

	/**
	 * This works like onClick$delRole, but for the Admitt stored under the "admitt" attribute.
	 */
	public void onClick$delAdmitt(ForwardEvent fe) {
		Component target = ((ForwardEvent) fe).getOrigin().getTarget();
		Admitt del = (Admitt) target.getAttribute("admitt");
		userModel.getSelectedUser().getAdmitts().remove(del);
		binder.loadAll();
		oneUserWin.invalidate();
	}

	public void onClick$addRole(ForwardEvent fe) {
		NewRoleController.view(oneUserWin);
	}

	public void onClick$addAdmitt(ForwardEvent fe) {
		NewAdmittController.view(oneUserWin);
	}

	/**
	 * Null event data means nothing was chosen. A role equal to one already linked is ignored, so
	 * the same role is never added twice. A new link points back to the user before it is
	 * appended.
	 */
	public void onAddRole(Event e) {
		Role add = (Role) e.getData();
		if (add == null) {
			return;
		}
		for (Iterator iterator = userModel.getSelectedUser().getRfs()
				.iterator(); iterator.hasNext();) {
			RoleForUser rfs = (RoleForUser) iterator.next();
			if (rfs.getRole().equals(add)) {
				return;
			}
		}

		RoleForUser rfs1 = new RoleForUser();
		rfs1.setRole(add);
		rfs1.setUser(userModel.getSelectedUser());
		userModel.getSelectedUser().getRfs().add(rfs1);
		binder.loadAll();
		oneUserWin.invalidate();
	}

	/**
	 * Duplicates are found by comparing each existing access code with the entry's unit code. Only
	 * that code is stored on the new Admitt.
	 */
	public void onAddAdmitt(Event e) {
		DictUnit add = (DictUnit) e.getData();
		if (add == null) {
			return;
		}
		for (Iterator iterator = userModel.getSelectedUser().getAdmitts()
				.iterator(); iterator.hasNext();) {
			Admitt adm = (Admitt) iterator.next();
			if (adm.getAdmittCode().equals(add.getUnitCode())) {
				return;
			}
		}

		Admitt adm1 = new Admitt();
		adm1.setAdmittCode(add.getUnitCode());
		adm1.setUser(userModel.getSelectedUser());
		userModel.getSelectedUser().getAdmitts().add(adm1);
		binder.loadAll();
		oneUserWin.invalidate();
	}

	/**
	 * This calls userModel.unSave and then returns to whatever label the list page set, without
	 * validating.
	 */
	public void onClick$cancel(ForwardEvent fe) {
		userModel.unSave();
		MainLayoutComposer.goTo(userModel.getReturnLabel());
	}

	/**
	 * validate runs first: a WrongValueException stops the handler before the binder or the model
	 * is touched. saveComponent pushes the form values, and the chosen entries are then copied
	 * into the user as codes.
	 */
	public void onClick$save(ForwardEvent fe) {
		validate();
		binder.saveComponent(oneUserWin);
		if (department != null) {
			userModel.getSelectedUser().setDepartmentCode(
					department.getUnitCode());
		} else {
			userModel.getSelectedUser().setDepartmentCode(null);
		}
		if (group != null) {
			userModel.getSelectedUser().setGroupCode(group.getUnitCode());
		} else {
			userModel.getSelectedUser().setGroupCode(null);
		}
		if (dolg != null) {
			userModel.getSelectedUser().setPosition(dolg.getUnitCode());
		} else {
			userModel.getSelectedUser().setPosition(null);
		}
		if (shtat != null) {
			userModel.getSelectedUser().setShtatn(shtat.getUnitCode());
		} else {
			userModel.getSelectedUser().setShtatn(null);
		}
		if (att != null) {
			userModel.getSelectedUser().setAttest(att.getUnitCode());
		} else {
			userModel.getSelectedUser().setAttest(null);
		}
		if (dolstat != null) {
			userModel.getSelectedUser().setStatus(dolstat.getUnitCode());
		} else {
			userModel.getSelectedUser().setStatus(null);
		}
		// The password is taken from the text box rather than from the user. For an existing user
		// it may be empty, since validate only requires it when the id is null.
		userModel.save(pswTextbox.getText());
		MainLayoutComposer.goTo(userModel.getReturnLabel());
	}

	/**
	 * The checks run in order: login present, login accepted by isLoginValid, and password present
	 * for a new user only. The first failure aborts the save.
	 */
	private void validate() {
		if (loginTextbox.getText() == null
				|| loginTextbox.getText().length() == 0) {
			throw new WrongValueException("Логин задать необходимо.");
		}
		if (!userModel.isLoginValid(loginTextbox.getText())) {
			throw new WrongValueException(
					"Логин уже задействован. Предложите другой.");
		}
		if (userModel.getSelectedUser().getId() == null
				&& (pswTextbox.getText() == null || pswTextbox.getText()
						.length() == 0)) {
			throw new WrongValueException("Пароль задать необходимо.");
		}
	}

	/**
	 * The audit view is opened with the user's id, which is still null for a user that has not
	 * been stored.
	 */
	public void onClick$audit() {
		AuditViewController.view(oneUserWin, userModel.getSelectedUser()
				.getId());
	}

	public void onClick$logins() {
		AuditSessionsController.view(oneUserWin, userModel.getSelectedUser());
	}
}
