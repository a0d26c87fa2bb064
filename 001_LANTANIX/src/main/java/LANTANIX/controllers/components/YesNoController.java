/*
 * Shows a yes/no dialog and reports the user's choice to the window that opened it, as a named
 * event. The static view methods put the message, the button labels and the event names into the
 * creation arguments of components/yes_no.zul. afterCompose reads them back into the label, the
 * buttons and the event fields. Each click handler then sends its event to the dialog's parent and
 * closes the dialog.
 */
package LANTANIX.controllers.components;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("yesNoWin")
public class YesNoController {

	@Resource
	private	Window	yesNoWin;
	@Resource
	private	Label	textLabel;
	@Resource
	private	Button	cancel;
	@Resource
	private	Button	ok;
	private String	eventYes = null;
	private String	eventNo = null;
	
	@AfterCompose
	public void afterCompose()
	{
		//-- init panel
		textLabel.setValue((String)Executions.getCurrent().getArg().get("text"));
		cancel.setLabel((String)Executions.getCurrent().getArg().get("no"));
		ok.setLabel((String)Executions.getCurrent().getArg().get("yes"));
		eventYes = (String)Executions.getCurrent().getArg().get("eventYes");
		eventNo = (String)Executions.getCurrent().getArg().get("eventNo");
	}
	
	public void onClick$ok()
	{
		// A null or empty event name means the parent gets no notice, but the dialog still closes.
		if( eventYes != null && eventYes.length() > 0 ){
			// sendEvent runs the parent's handler at once, so it completes before the dialog is
			// detached below.
			Events.sendEvent(eventYes, yesNoWin.getParent(), null);
		}
		yesNoWin.detach();
	}
	public void onClick$cancel()
	{
		if( eventNo != null && eventNo.length() > 0 ){
			Events.sendEvent(eventNo, yesNoWin.getParent(), null);
		}
		yesNoWin.detach();
	}
	
	
	//-- static views
	//----------------------
	public static void view( Window parent, String text, String noText, String yesText, String noEventName, String yesEventName )
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("text", text);
		params.put("no", noText);
		params.put("yes", yesText);
		params.put("eventYes", yesEventName);
		params.put("eventNo", noEventName);

		// The parent given here becomes yesNoWin's parent, so it is the component the click
		// handlers send events to.
		Window d = (Window)Executions.createComponents("components/yes_no.zul", parent, params);
		d.doHighlighted();
		
	}
	public static void view( Window parent, String text, String noText, String yesText )
	{
		// The no event name comes before the yes event name in the argument order: onYesNo_No for
		// cancel, onYesNo_Ok for ok.
		view( parent, text, noText, yesText, "onYesNo_No","onYesNo_Ok" );
	}
	
	
	
	
}
