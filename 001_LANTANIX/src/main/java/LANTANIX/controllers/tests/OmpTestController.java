/*
 * Backs a ZK window of diagnostic counters for OMP data. The counter getters read totals from
 * TestsDAO as text. Click handlers fetch the matching records and open them in a pop-up:
 * OmpViewController for date and specialist problems, CrimesViewController for the missing-journal
 * list. Only the bad-date and date-before checks have a fix handler; each runs the repair in
 * TestsDAO and then reloads the binder so the totals refresh. The handlers reuse the binder
 * created in afterCompose.
 */
package LANTANIX.controllers.tests;

import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.TestsDAO;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Диагностика данных ОМП
 */
@Scope("idspace")
@Controller
@AppliedTo("ompTestWin")
public class OmpTestController 
{
	@Resource
	private Window ompTestWin;
	@Resource
	private TestsDAO testsDAO;
	@Resource
	private SessionUser sessionUser;
	
	private final static String pageName = "Диагностика данных ОМП. ";
	
	public String getPageName()
	{
		if ( sessionUser.getUser().getDepartmentCode() == null ) return pageName+"Все отделы.";
		// A user without a department code gets the "all departments" suffix. Otherwise the title
		// uses the "Regions-EKC" dictionary name for that code.
		return pageName+DictionariesDAO.getValue("Regions-EKC", sessionUser.getUser().getDepartmentCode()).getValue();
	}

	private final static String fileName = "components/header.zul";
	
	public String getFileName()
	{
		return fileName;
	}
	
	private AnnotateDataBinder binder;
	
	@AfterCompose
	public void afterCompose()
	{
		binder = new AnnotateDataBinder( ompTestWin );
		
		binder.loadAll();
	}
	
	public String getDateBadOMPtotal()
	{
		return testsDAO.getDateBadOMPtotal();
	}
	
	public String getDateBeforeOMPtotal()
	{
		return testsDAO.getDateBeforeOMPtotal();
	}
	
	public String getNoSpecOMPtotal()
	{
		return testsDAO.getNoSpecOMPtotal();
	}
	
	public String getNoJournalOMPtotal()
	{
		return testsDAO.getNoJournalOMPtotal();
	}
	
	public void onClick$dateBadOMP()
	{
		OmpViewController.view(ompTestWin, testsDAO.getDateBadOMPs());
	}
	
	public void onClick$dateBeforeOMP()
	{
		OmpViewController.view(ompTestWin, testsDAO.getDateBeforeOMPs());
	}
	
	public void onClick$noSpecOMP()
	{
		OmpViewController.view(ompTestWin, testsDAO.getNoSpecOMPs());
	}
	
	/**
	 * This list goes to a crimes dialog, not the OMP dialog, so it must match what
	 * CrimesViewController.view accepts.
	 */
	public void onClick$noJournalOMP()
	{
		CrimesViewController.view(ompTestWin, testsDAO.getNoJournalOMPs());
	}
	
	public void onClick$fix01()
	{
		testsDAO.fixDateBadOMPs();
		// Without the reload the totals would keep their pre-repair values.
		binder.loadAll();
	}
	
	public void onClick$fix02()
	{
		testsDAO.fixDateBeforeOMPs();
		binder.loadAll();
	}
}
