/*
 * Shows an admin-wide list of expertise records in the journalAdmWin window, filtered by the
 * SearchAdmin object kept in the shared CrimeModel. Each time the binder reloads, the getters
 * query ExpertzDAO again with that filter. The search dialog, the reset button and the row edit
 * clicks change the filter or pass the chosen record to CrimeModel for navigation. onCreate must
 * run before the other handlers, because they reload through the binder it creates.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.forms.SearchAdmController;
import LANTANIX.core.Expertz;
import LANTANIX.core.SearchAdmin;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.ExpertzDAO;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo(value="journalAdmWin")
public class JournalAdmController
{
	@Resource
	private Window journalAdmWin;
	@Resource
	private ExpertzDAO expertzDAO;
	@Resource
	private CrimeModel crimeModel;
	private static final String pageName = "Админскаяя выборка из журналов.";
	private static final String fileName = "components/header.zul";
	private  AnnotateDataBinder binder;

	public String getPageName()
	{
		return pageName;
	}
	public String getFileName()
	{
		return fileName;
	}
	public void onCreate(CreateEvent e)
	{
		binder = new AnnotateDataBinder(journalAdmWin);
      	binder.loadAll();	
	}
	public List<Expertz> getAll()
	{
		return expertzDAO.getExpAdmin(crimeModel.getSearchAdm());
	}
	public String getTotal1()
	{
		// The three totals share the same filter and differ only in the extra condition appended
		// to the query: records with an arrival date, an end date or a conclusion date set.
		return expertzDAO.getTotal(crimeModel.getSearchAdm(), " and e.arrivalDate is not null");
	}
	public String getTotal2()
	{
		return expertzDAO.getTotal(crimeModel.getSearchAdm(), " and e.endDate is not null");
	}
	public String getTotal3()
	{
		return expertzDAO.getTotal(crimeModel.getSearchAdm(), " and e.conclusionDate is not null");
	}
	public void onClick$edit(Event e)
	{
		if (e instanceof ForwardEvent)
			e = ((ForwardEvent)e).getOrigin();

		// Row buttons carry their record in the "expertz" attribute, so a forwarded event is
		// unwrapped first to make getTarget return that button.
		Expertz exp = (Expertz)e.getTarget().getAttribute("expertz");

		crimeModel.setSelectedExpertz(exp);
		crimeModel.setSelectedCrime(exp.getCrime());
		crimeModel.setReturnLabel("jAdm");
		crimeModel.goTo("oneExp");
	}
	public void onClick$search()
	{
		SearchAdmController.view(journalAdmWin, crimeModel.getSearchAdm());
	}
	public void onSearchSelected(Event e)
	{
		// A null payload leaves the filter and the shown list unchanged.
		if (e.getData() != null)
		{
			crimeModel.setSearchAdm((SearchAdmin)e.getData());
            binder.loadAll();
		}
	}
	public void onClick$research()
	{
		// A fresh SearchAdmin replaces the filter and the list is reloaded with it.
		crimeModel.setSearchAdm(new SearchAdmin());
      	binder.loadAll();
	}
}
