/*
 * Shows, in a pop-up dialog, a list of information cards that the caller passes in. The static
 * view method creates tests/ikView.zul under a parent window with the list under "iks", and
 * afterCompose reads that argument back. Clicking a row stores the card and its crime in the
 * shared CrimeModel and navigates to the single-card page.
 */
package LANTANIX.controllers.tests;

import LANTANIX.core.InfoCard;
import LANTANIX.dao.CrimeModel;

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
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("ikViewWin")
public class IkViewController 
{
	@Resource
	private Window ikViewWin;
	@Resource
	private CrimeModel crimeModel;
	
	private AnnotateDataBinder binder;
	
	private List<InfoCard> all;
	public List<InfoCard> getAll()
	{
		return all;
	}
	
	@AfterCompose
	public void afterCompose()
	{
		// The "iks" argument exists only when the window is created through view. Created any
		// other way, all stays null and the empty flags report an empty list.
		all = (List<InfoCard>)Executions.getCurrent().getArg().get("iks");
		
		binder = new AnnotateDataBinder( ikViewWin );
		
		binder.loadAll();
	}
	
	public Boolean getNotEmpty()
	{
		// A null list and an empty list both count as empty.
		if ( all != null && !all.isEmpty() ) return true;
		return false;
	}
	
	public Boolean getEmpty()
	{
		return !getNotEmpty();
	}
	
	public void onClick$gotoIk( Event e )
	{
		// A click forwarded from a row arrives wrapped, and only the original event names the
		// clicked component that holds the "ik" attribute.
		if ( e instanceof ForwardEvent )
		{
			e = ((ForwardEvent) e).getOrigin();
		}
		Component target = e.getTarget();
		InfoCard ik = (InfoCard)target.getAttribute("ik");
		// The return label lets the single-card page navigate back to the card diagnostics page.
		crimeModel.setReturnLabel("ikDiag");
		crimeModel.setSelectedIk(ik);
		crimeModel.setSelectedCrime(ik.getExpertz().getCrime());
		crimeModel.goTo("oneIK");
	}
	
	public static void view( Window parent, List<InfoCard> iks )
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("iks", iks );
		Window d = (Window)Executions.createComponents( "tests/ikView.zul", parent, params );
		d.doHighlighted();
	}
}
