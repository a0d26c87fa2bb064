/*
 * Shows, in a pop-up dialog, a list of OMP journal entries passed by the caller. view creates
 * tests/ompView.zul with the list under "jomps", and afterCompose reads it back. Clicking a row
 * stores the entry and its OMP's crime in CrimeModel and navigates to the single-OMP page through
 * MainLayoutComposer. No return label is set here.
 */
package LANTANIX.controllers.tests;

import LANTANIX.core.OmpJournal;
import LANTANIX.dao.CrimeModel;
import LANTANIX.zk.MainLayoutComposer;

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
@AppliedTo("ompViewWin")
public class OmpViewController 
{
	@Resource
	private Window ompViewWin;
	@Resource
	private CrimeModel crimeModel;
	
	private AnnotateDataBinder binder;

	private List<OmpJournal> all;
	public List<OmpJournal> getAll()
	{
		return all;
	}
	
	@AfterCompose
	public void afterCompose()
	{
		// This is null unless the window was created through view, and the empty flags then report
		// an empty list.
		all = (List<OmpJournal>)Executions.getCurrent().getArg().get("jomps");
		
		binder = new AnnotateDataBinder( ompViewWin );
		
		binder.loadAll();
	}
	
	public Boolean getNotEmpty()
	{
		if ( all != null && !all.isEmpty() ) return true;
		return false;
	}
	
	public Boolean getEmpty()
	{
		return !getNotEmpty();
	}
	
	public void onClick$gotoOMP( Event e )
	{
		// The original event is needed to reach the clicked component that carries the "jomp"
		// attribute.
		if ( e instanceof ForwardEvent )
		{
			e = ((ForwardEvent) e).getOrigin();
		}
		Component target = e.getTarget();
		OmpJournal jomp = (OmpJournal)target.getAttribute("jomp");
		crimeModel.setSelectedOMP(jomp);
		crimeModel.setSelectedCrime(jomp.getOmp().getCrime());
		MainLayoutComposer.goTo("oneOMP");
	}
	
	public static void view( Window parent, List<OmpJournal> jomps )
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("jomps", jomps );
		Window d = (Window)Executions.createComponents( "tests/ompView.zul", parent, params );
		d.doHighlighted();
	}
}
