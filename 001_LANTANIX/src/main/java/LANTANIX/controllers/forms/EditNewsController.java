/*
 * Edits a newsletter passed in as the newsletter argument of view. OK checks the date box, writes
 * the bound values into nl, saves it through AFieldDAO and sends onSaveNews to the parent, while
 * cancel only closes the window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.Newsletter;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.SizesDAO;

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
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("editNewsWin")
public class EditNewsController {

	@Resource private Window editNewsWin;
	@Resource private AFieldDAO aFieldDAO;
	@Resource private Datebox dateDB;
	private AnnotateDataBinder binder;

	private Newsletter nl;
	
	public Newsletter getNl() {
		return nl;
	}
	public void setNl(Newsletter nl) {
		this.nl = nl;
	}

	@AfterCompose
	public void afterCompose() {
		nl = (Newsletter)Executions.getCurrent().getArg().get("newsletter");
		
		binder = new AnnotateDataBinder(editNewsWin);
		binder.loadAll();
	}
	
	public void onClick$cancel() {
		editNewsWin.detach();
	}
	
	public void onClick$ok() {
		// The date check runs before saveAll, ahead of any write into the newsletter.
		SizesDAO.commonDateboxValidator(dateDB);
		binder.saveAll();
		aFieldDAO.save(nl);
		// The parent receives the saved newsletter itself as the event data.
		Events.sendEvent("onSaveNews", editNewsWin.getParent(), nl);
		editNewsWin.detach();
	}
	
	public static void view(Window parent, Newsletter nl) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("newsletter", nl);
		Window d = (Window) Executions.createComponents("forms/editNews.zul", parent, params);
		d.doHighlighted();
	}

}
