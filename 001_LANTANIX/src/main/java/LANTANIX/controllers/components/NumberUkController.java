/*
 * Lists the "CrimePolicy" dictionary for the user to choose from. A click on a line's go control
 * reads the code stored on the clicked component, normalises it, hands it to the parent as
 * "onNumberUKdefined" and closes the window.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictionariesDAO;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Controller
@AppliedTo("numberUkWin")
@Scope("idspace")
public class NumberUkController {

	@Resource
	private Window numberUkWin;

	@AfterCompose
	public void afterCompose(){
		AnnotateDataBinder binder = new AnnotateDataBinder(numberUkWin);
		binder.loadAll();
	}

	public List<DictUnit> getLines(){
		return DictionariesDAO.getValues("CrimePolicy");
	}

	public void onClick$go(ForwardEvent fe){
		// The forwarded event's origin target is the clicked component, and its "code" attribute
		// carries the value.
		String code = (String)fe.getOrigin().getTarget().getAttribute("code");
		// Plus signs become spaces and the ends are then trimmed, so "123+4+" becomes "123 4".
		code = code.replace('+', ' ');
		code = code.trim();
		Events.sendEvent("onNumberUKdefined", numberUkWin.getParent(), code);
		numberUkWin.detach();
	}

	public static void view(Window parent) {
	    Window d = (Window)Executions.createComponents("components/numberUK.zul", parent, null);
	    d.doHighlighted();
	}
}
