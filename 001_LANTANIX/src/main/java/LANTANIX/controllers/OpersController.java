/*
 * Backs the ZK window that lists users. The filters for department, access flag and name fragment
 * live in the shared UserModel, and getAll queries UserDAO with them each time the binder reloads.
 * afterCompose fills in default filters, and filter events refresh the list. Selecting or adding a
 * user stores it in UserModel, sets the return label "operators" and navigates to "oneUser", where
 * OneUserController edits it.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.forms.DeleteOperController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.User;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserDAO;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("opersWin")
public class OpersController {

	private static final String pageName = "Пользователи системы.";
	
	private static final String fileName = "components/header.zul";

	@Resource
	private Window opersWin;
	@Resource
	private UserDAO userDAO;

	@Resource
	private UserModel userModel;
	
	private AnnotateDataBinder binder;

	public OpersController() {
		super();
	}

	public String getPageName() {
		return OpersController.pageName;
	}
	
	public String getFileName() {
		return OpersController.fileName;
	}

	@AfterCompose
	public void afterCompose() {

		// Defaults are set only when the filter is null, so choices kept in UserModel carry over
		// between visits. Index 0 is the "Все отделы" entry, and index 1 of the access types is
		// the entry with code "N".
		if (userModel.getDepartmentCode() == null)
			userModel.setDepartmentCode((DictUnit) getDeparts().get(0));

		if (userModel.getAccessCode() == null)
			userModel.setAccessCode((DictUnit) getAccessTypes().get(1));
		
		binder = new AnnotateDataBinder(opersWin);
		binder.loadAll();
	}

	/**
	 * saveAll pushes the listbox choices into UserModel, and loadAll then re-runs getAll with
	 * them.
	 */
	public void onFilterChange1(ForwardEvent fe) {
		binder.saveAll();
		binder.loadAll();
	}

	public void onFilterChange2(ForwardEvent fe) {
		binder.saveAll();
		binder.loadAll();
	}

	/**
	 * The name filter is read straight from the originating InputEvent, and only the reload
	 * follows.
	 */
	public void onFilterChange3(ForwardEvent fe) {
		userModel.setFio(((InputEvent) fe.getOrigin()).getValue());
		binder.loadAll();
	}

	public List<DictUnit> getDeparts() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		empty.setValue("Все отделы");
		ret.add(empty);
		DictionariesDAO.addValues("Regions-EKC", ret);
		return ret;
	}

	/**
	 * The list holds three fixed entries. The first entry, with id "-", has no unit code set.
	 */
	public List<DictUnit> getAccessTypes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("все пользователи");
		tmp.setId("-");
		ret.add(tmp);

		tmp = new DictUnit();
		tmp.setValue("доступ разрешен");
		tmp.setUnitCode("N");
		tmp.setId("N");
		ret.add(tmp);

		tmp = new DictUnit();
		tmp.setValue("доступ запрещен");
		tmp.setUnitCode("Y");
		tmp.setId("Y");
		ret.add(tmp);

		return ret;
	}

	public List<User> getAll() {
		return userDAO.getUsers(userModel.getDepartmentCode(),
				userModel.getAccessCode(), userModel.getFio());

	}

	/**
	 * A row without an "oper" attribute is ignored. onDeleteDone reloads the list.
	 */
	public void onClick$delete(ForwardEvent fe) {
		Component target = ((ForwardEvent) fe).getOrigin().getTarget();
		User user = (User) target.getAttribute("oper");

		if (user != null) {
			userModel.setSelectedUser(user);
			DeleteOperController.view(opersWin);
		}
	}

	public void onDeleteDone() {
		binder.loadAll();
	}

	public void onClick$select(ForwardEvent fe) {
		Component target = ((ForwardEvent) fe).getOrigin().getTarget();
		User user = (User) target.getAttribute("oper");
		userModel.setSelectedUser(user);
		userModel.setReturnLabel("operators");
		MainLayoutComposer.goTo("oneUser");
	}

	/**
	 * The user starts with empty role and access lists, so OneUserController's add handlers can
	 * append to them. The id is left unset, which makes that page treat the user as new, and the
	 * department is preset from the current filter.
	 */
	public void onClick$addUser(Event e) {
		User user = new User();
		user.setRfs(new ArrayList<>());
		user.setAdmitts(new ArrayList<>());
		user.setBlock(false);
		user.setDepartmentCode(userModel.getDepartmentCode().getUnitCode());
		userModel.setSelectedUser(user);
		userModel.setReturnLabel("operators");
		MainLayoutComposer.goTo("oneUser");
	}
}
