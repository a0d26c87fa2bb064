/*
 * Shows a paged list of audited deletions, filtered by a SearchDeletes stored in crimeModel and
 * ordered by sortType. A lazily built Sizer counts matching records once at construction and
 * tracks the current page; changing or clearing the filter drops it so the next getter recounts.
 * Each paging, sorting or filter handler updates state first and then reloads the binder, which
 * calls getAll for the current offset.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.forms.SearchDeletesController;
import LANTANIX.core.Audit;
import LANTANIX.core.SearchDeletes;
import LANTANIX.dao.AuditDAO;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.zk.AbstractSizer;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("histDelWin")
public class HistDelController {

	
	@Resource
	private Window histDelWin;
	@Resource
	private AuditDAO auditDAO;
	@Resource
	private CrimeModel crimeModel;
	
	private static final String pageName = "История последних удалений данных.";
	private static final String fileName = "components/header.zul";
	
	private static final Long  pageSize = 20L;
	private AnnotateDataBinder binder;
	
	/**
	 * Fetches the total for the filter current at construction, so it must be rebuilt whenever the
	 * filter changes.
	 */
	private class Sizer extends AbstractSizer{
		private Long total;

		Sizer(Long pageSize){
			this.setPageSize(pageSize);
			total = auditDAO.getDeletesTotal(crimeModel.getSearchDels());
			countSize(total);
		}
	}
	
	private Sizer sizer = null;
	private int sortType = 0;
	
	public String getPageName(){
		return pageName;
	}
	public String getFileName(){
		return fileName;
	}

	private Sizer getSizer(){
		// The first getter call builds the Sizer, which is when the count query runs.
		if(sizer == null ) sizer = new Sizer(pageSize);
		return sizer;
	}

	public Long getCurrPage(){
		return getSizer().getCurrPage();
	}
	public void setCurrPage(Long val){
		getSizer().setCurrPage(val);
		binder =  CommonModel.loadAll(binder, histDelWin);
	}
	
	public String getPageMax(){
		return getSizer().getPageMax() + "";
	}
	
	public Boolean getNotBegin(){
		if(getSizer().getCurrPage() > 1) return true; else return false;
	}

	public Boolean getNotEnd(){
		if(getSizer().getCurrPage() < getSizer().getPageMax()) return true; else return false;
	}
	
	public void onClick$beginPage(){
		getSizer().setCurrPage(1L);
		binder =  CommonModel.loadAll(binder, histDelWin);
	}
	public void onClick$decPage(){
		getSizer().decriment();
		binder =  CommonModel.loadAll(binder, histDelWin);
	}
	public void onClick$incPage(){		
		getSizer().incriment();
		binder =  CommonModel.loadAll(binder, histDelWin);
	}
	public void onClick$endPage(){
		getSizer().setCurrPage(getSizer().getPageMax());		
		binder =  CommonModel.loadAll(binder, histDelWin);
	}

	public void onClick$col0(){
		// The first click sets 1 and later clicks alternate between 1 and 2; the initial 0 is
		// never returned to.
		sortType = (sortType == 1 ? 2 : 1);
		binder =  CommonModel.loadAll(binder, histDelWin);
	}
	
	@AfterCompose
	public void afterCompose(){
		binder =  CommonModel.loadAll(binder, histDelWin);
	}
	
	public List<Audit> getAll(){
		return auditDAO.getAllDeletes(crimeModel.getSearchDels(),getSizer().getOffset(),sortType);
	}
	
	public void onClick$search(){
		SearchDeletesController.view(histDelWin, crimeModel.getSearchDels());		
	}
	
	public void onSearch(Event e){
		// Null data leaves the filter and paging unchanged; a new filter drops the Sizer so the
		// total is recounted and paging restarts.
		if(e.getData() != null){
			crimeModel.setSearchDels((SearchDeletes) e.getData());
			sizer = null;
			binder =  CommonModel.loadAll(binder, histDelWin);
		}
	}
	
	public void onClick$unsearch(){
		crimeModel.setSearchDels(new SearchDeletes());
		sizer = null;
		binder =  CommonModel.loadAll(binder, histDelWin);
	}
	
	
	public void onClick$go(Event e){
		// Row buttons arrive forwarded; the original target holds the Audit in its "audit"
		// attribute, which is passed with this window to showRecord.
		if(e instanceof ForwardEvent) e = ((ForwardEvent) e).getOrigin();
		Audit a = (Audit) e.getTarget().getAttribute("audit");
		auditDAO.showRecord(a, histDelWin);
	}
}
