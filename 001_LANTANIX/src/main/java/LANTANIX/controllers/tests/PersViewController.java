/*
 * Shows, in a pop-up dialog, a list of persons passed by the caller. view creates
 * tests/personView.zul with the list under "persons", and afterCompose reads it back. Clicking a
 * row stores the person in PersonModel and navigates to the single-person page.
 */
package LANTANIX.controllers.tests;

import LANTANIX.core.Person;
import LANTANIX.dao.PersonModel;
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
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("persViewWin")
public class PersViewController 
{
	@Resource
	private Window persViewWin;
	@Resource
	private PersonModel personModel;
	
	private AnnotateDataBinder binder;
	
	private List<Person> all;
	public List<Person> getAll()
	{
		return all;
	}
	
	@AfterCompose
	public void afterCompose()
	{
		// This is null if the window was not created through view, and the empty flags then treat
		// the list as empty.
		all = (List<Person>)Executions.getCurrent().getArg().get("persons");
		
		binder = new AnnotateDataBinder( persViewWin );
		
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
	
	/**
	 * The handler accepts only a ForwardEvent. It unwraps it to find the clicked component
	 * carrying the "person" attribute.
	 */
	public void onClick$goto( ForwardEvent fe )
	{
		Component target = fe.getOrigin().getTarget();
		Person p = (Person)target.getAttribute("person");
		personModel.setSelectedPerson( p );
		MainLayoutComposer.goTo("onePerson");
	}
	
	public static void view( Window parent, List<Person> persons )
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("persons", persons );
		Window d = (Window)Executions.createComponents( "tests/personView.zul", parent, params );
		d.doHighlighted();
	}
}
