/*
 * Shows the answers for one revelation in a dialog that view opens from forms/viewAnswers.zul;
 * afterCompose reads the revel argument before loading the binder.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.Answer;
import LANTANIX.core.Revelation;
import LANTANIX.dao.CrimeAccountDAO;

import java.util.HashMap;
import java.util.List;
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
@AppliedTo("viewAnswersWin")
public class ViewAnswersController {
	@Resource private Window viewAnswersWin;

	@Resource private CrimeAccountDAO crimeAccountDAO;
	private AnnotateDataBinder binder;

	private Revelation revel;

	/**
	 * Null until the first getAll call; after that the same list is returned, so the answers are
	 * read once per dialog.
	 */
	private List<Answer> ans = null;

	@AfterCompose
	public void afterCompose() {
	    this.revel = (Revelation) Executions.getCurrent().getArg().get("revel");

		binder = new AnnotateDataBinder(viewAnswersWin);
		binder.loadAll();

	}

	public List<Answer> getAll() {
		if (ans == null) {
			// Answers are found by the revelation's post date and post number, not by its id.
			ans = crimeAccountDAO.getAnswers(revel.getPostDate(), revel.getPostNumber());
		}
		return ans;
	}

	public static void view(Window parent, Revelation revel) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("revel", revel);
		final Window d = (Window) Executions.createComponents("forms/viewAnswers.zul", parent, params);
		d.doHighlighted();
	}


}
