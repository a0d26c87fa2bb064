/*
 * Shows one Crime in a dialog: view passes it as the crime argument to forms/viewCommonPart.zul,
 * and afterCompose reads it and loads the binder once.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.Crime;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("viewCommonPartWin")
public class ViewCommonPartController {
	@Resource private Window viewCommonPartWin;

	private Crime crime;

	/**
	 * @return the crime
	 */
	public Crime getCrime() {
		return crime;
	}

	/**
	 * @param crime
	 *          the crime to set
	 */
	public void setCrime(Crime crime) {
		this.crime = crime;
	}

	@AfterCompose
	public void afterCompose() {
		crime = (Crime) Executions.getCurrent().getArg().get("crime");

		// The binder is local because nothing here saves the form; it only loads values through
		// getCrime.
		AnnotateDataBinder binder = new AnnotateDataBinder(viewCommonPartWin);
		binder.loadAll();
	}

	public static void view(Window parent, Crime c) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("crime", c);
		final Window d = (Window) Executions.createComponents("forms/viewCommonPart.zul", parent, params);
		// doHighlighted shows the new window in ZK's highlighted mode above the parent.
		d.doHighlighted();
	}

}
