/*
 * Confirms the registration of an InfoCard passed in through view. afterCompose picks the
 * department from the current user's department code, or from userModel's last department when the
 * user has none, then binds the window. The isEKC and isEKP flags split on the department's refer
 * code. OK saves the card under that department through crimesDAO, sends it to the parent as
 * "onSave" and closes the window; cancel closes it without saving.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.DictUnit;
import LANTANIX.core.InfoCard;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;

import java.util.HashMap;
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

@Controller
@AppliedTo("registrationWin")
@Scope("idspace")
public class RegistrationController {

	@Resource
	private Window registrationWin;
	
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private SessionUser sessionUser;
	@Resource
	private UserModel userModel;
	
	private AnnotateDataBinder binder;

	private InfoCard receive;
	public InfoCard getReceive() { return receive; }
	public void setReceive(InfoCard receive) { this.receive = receive; }
	
	private DictUnit depart;
	public DictUnit getDepart() { return depart; }
	public void setDepart(DictUnit depart) { this.depart = depart; }
	
	@AfterCompose
	public void afterCompose(){
		// The user's own department takes precedence; the last remembered department is used when
		// this code is null.
		String depCode = sessionUser.getUser().getDepartmentCode();
		if(depCode != null)
			depart = DictionariesDAO.getValue("Regions-EKC", depCode);
		else
			depart = userModel.getLastDepartment();
		// The card is the object passed to view under "receive", and the window edits it through
		// binding.
		receive = (InfoCard)Executions.getCurrent().getArg().get("receive");
		binder = new AnnotateDataBinder(registrationWin);
		binder.loadAll();
	}
	
	/**
	 * Exactly one of the two flags is true for a given department. A refer code of "1" gives
	 * isEKC, and anything else, including null, gives isEKP.
	 */
	public Boolean getIsEKC() {
		return "1".equals(depart.getReferCode());
	}
	
	public Boolean getIsEKP() {
		return !"1".equals(depart.getReferCode());
	}
	
	public void onClick$cancel(){
		registrationWin.detach();
	}

	public void onClick$ok(){
		// The save call comes before the event, so the parent is notified after the card has gone
		// to crimesDAO.
		crimesDAO.save(receive, depart);
		Events.sendEvent("onSave", registrationWin.getParent(), receive);
		registrationWin.detach();
	}

	public static void view(Window parent, InfoCard ik)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("receive", ik);
	    Window d = (Window)Executions.createComponents("components/registrationIK.zul", parent, params);
	    d.doHighlighted();
	}
}
