/*
 * Modal picker for an operator within a department. view passes a department code, which
 * afterCompose resolves into depCode before binding; it then focuses the operator list.
 * getUserList uses the department selected in departmentListbox, or depCode when nothing is
 * selected, and offers a blank User followed by that department's unblocked users. OK saves the
 * selection, closes the window and, when the chosen operator has an id, sends it to the former
 * parent as "onAddSpec".
 */
package LANTANIX.controllers.components;

import LANTANIX.core.DictUnit;
import LANTANIX.core.User;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

@Controller
@AppliedTo("newSpecWin")
@Scope("idspace")
public class NewSpecController {

	@Resource
	private Window newSpecWin;
	@Resource
	private Listbox departmentListbox;
	@Resource
	private Listbox operatorListbox;
	@Resource
	private UserDAO userDAO;

	private AnnotateDataBinder binder;

	private DictUnit depCode = null;
	public DictUnit getDepCode() { return depCode; }
	public void setDepCode(DictUnit depCode) { this.depCode = depCode; }

	private User oper = null;
	public User getOper() { return oper; }
	public void setOper(User oper) { this.oper = oper; }

	@AfterCompose
	public void afterCompose(){
		// A null code clears depCode, so the user list then depends on the listbox selection
		// alone.
		String dCode = (String)Executions.getCurrent().getArg().get("depart");
		if (dCode != null)
			depCode = DictionariesDAO.getValue("Regions-EKC", dCode);
		else
			depCode = null;
		binder = CommonModel.loadAll(binder, newSpecWin);
		operatorListbox.focus();
	}

	/**
	 * A new list is built on each call with an empty DictUnit at index 0, so listbox indexes match
	 * positions in this list.
	 */
	public List<DictUnit> getDepartList(){

		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit empty = new DictUnit();
		ret.add(empty);
        ret.addAll(DictionariesDAO.getValues("Regions-EKC"));
        return ret;
    }

	public List<User> getUserList(){
		DictUnit du = depCode;
		// With index 2 selected the second dictionary entry is used, since index 0 is the blank.
		// Index -1, meaning no selection, keeps depCode. Selecting the blank passes the empty
		// DictUnit's unit code on as it is.
		int k = departmentListbox.getSelectedIndex();
		if (k>=0 && k<getDepartList().size())
			du = getDepartList().get(k);
		if (du!=null){
	        List<User> ret = new ArrayList<User>();
			User fuflo = new User();
			ret.add(0, fuflo);
	        ret.addAll(userDAO.getUsersUnblock(du.getUnitCode()));
	        return ret;
		}
		// With no selection and no department argument there is no list.
		return null;
    }

	public void onClick$ok(Event e){
		binder.saveComponent(newSpecWin);
		// The parent is taken before detach because the event is sent after the window has left
		// the tree.
		Component parent = newSpecWin.getParent();
		newSpecWin.detach();
		if (oper!=null && oper.getId() != null){
			Events.sendEvent("onAddSpec", parent, oper);
		}
	}

	public void onCancel(Event e){
		newSpecWin.detach();
	}

	public static void view(Window parent, String depart)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("depart", depart);
	    Window d = (Window)Executions.createComponents("components/newSpec.zul", parent, params);
	    d.doHighlighted();
	}
}
