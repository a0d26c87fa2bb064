/*
 * Edits the operator assigned to a revelation that is passed in through the window arguments.
 * afterCompose reads the revelation and looks up its department unit, whose unit code then selects
 * which users getOperators offers. On OK the binder writes the form into the revelation and a
 * blank operator choice becomes null. The revelation is then saved, and the parent window receives
 * onSave before this window closes.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Revelation;
import LANTANIX.core.User;
import LANTANIX.dao.CrimeAccountDAO;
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
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
@Scope("idspace")
@Controller
@AppliedTo("duplicateWin")
public class DuplicateController {

	
	@Resource
	private Window duplicateWin;
	
	@Resource
	private UserDAO userDAO;
	
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	
	
	private AnnotateDataBinder binder;
	
	private DictUnit department;
	private Revelation revel;
	
	
	
	
	public Revelation getRevel() {
		return revel;
	}
	public void setRevel(Revelation revel) {
		this.revel = revel;
	}

	


	@AfterCompose
	public void afterCompose() {
		
		// The revelation arrives under the key revel set by view, and the department lookup must
		// happen here because getOperators depends on it.
		revel = (Revelation) Executions.getCurrent().getArg().get("revel");
		department = DictionariesDAO.getValue("Regions-EKC", revel.getDepartmentCode());
		
		binder = new AnnotateDataBinder(duplicateWin);
        binder.loadAll();
        
	}
	
	
	
	
	public List<User> getOperators() {
		
		List<User> ret = new ArrayList<User>();
		// A blank User with no id heads the list so the operator can be left unset; onClick$ok
		// maps that choice back to null.
		User empty = new User();
		ret.add(empty);
		ret.addAll(userDAO.getUsers(department.getUnitCode()));
		
		return ret;
		
	}
	
	
	public void onClick$cancel() {
		duplicateWin.detach();
	}
	
	
	public void onClick$ok() {
		
		binder.saveAll();
		
		// A selected operator with a null id is the blank placeholder from getOperators, so it is
		// cleared rather than saved as a reference.
		if(revel.getOperator() != null && revel.getOperator().getId() == null)
			revel.setOperator(null);
		
		crimeAccountDAO.save(revel);
		
		Events.sendEvent("onSave", duplicateWin.getParent(), null);
		
		duplicateWin.detach();
		
	}
	
	
	public static void view(Window parent, Revelation revel) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("revel", revel);
 		Window d = (Window) Executions.createComponents("forms/duplicate.zul", parent, params);
        d.doHighlighted();
	}
}
