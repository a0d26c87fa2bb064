/*
 * Shows a modal message window with one or more lines of text. The static view methods create the
 * window with either a single "text" or a "texts" list as creation arguments. getAll reads those
 * arguments back as a list for binding, and OK closes the window.
 */
package LANTANIX.controllers.components;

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
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Controller
@AppliedTo("infoWin")
@Scope("idspace")
public class InfoController {

	@Resource
	private Window infoWin;

	@AfterCompose
	public void afterCompose(){
		// The binder stays local because nothing is ever saved back from this window.
		AnnotateDataBinder binder = new AnnotateDataBinder(infoWin);
		binder.loadAll();
	}

	public List<String> getAll(){
		// A single "text" takes precedence over "texts" when both are present; "Done" yields the
		// one-element list ["Done"]. With neither argument the result is null.
		if (Executions.getCurrent().getArg().get("text") != null){
			List<String> ret = new ArrayList<String>();
			ret.add((String) Executions.getCurrent().getArg().get("text"));
			return ret;
		}
		if (Executions.getCurrent().getArg().get("texts") != null)
			return (List<String>) Executions.getCurrent().getArg().get("texts");
		return null;
	}

	public void onClick$ok(){
		infoWin.detach();
	}

	public static void view(Window parent, String text)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("text", text);
	    Window d = (Window)Executions.createComponents("components/info.zul", parent, params);
	    d.doHighlighted();
	}

	public static void view(Window parent, List<String> texts)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("texts", texts);
	    Window d = (Window)Executions.createComponents("components/info.zul", parent, params);
	    d.doHighlighted();
	}
}
