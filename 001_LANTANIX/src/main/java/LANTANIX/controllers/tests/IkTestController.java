/*
 * Backs a ZK window of diagnostic counters for information cards and CP records. Each counter
 * getter that the data binder reads asks TestsDAO for a total, returned as text. Clicking a
 * counter fetches the matching records and shows them in a child dialog through
 * IkViewController.view or CpViewController.view. Each fix button runs a repair in TestsDAO and
 * then reloads the binder so the counters show fresh totals. Those reloads use the binder created
 * in afterCompose, so the window must be composed before any fix handler runs.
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
 * Диагностика информационных карт
 */
@Scope("idspace")
@Controller
@AppliedTo("ikTestWin")
public class IkTestController 
{
	@Resource
	private Window ikTestWin;
	@Resource
	private TestsDAO testsDAO;
	@Resource
	private SessionUser sessionUser;
	
	private final static String pageName = "Диагностика информационных карт. ";
	
	public String getPageName()
	{
		// A user without a department code sees the "all departments" suffix. Otherwise the title
		// ends with the name found in the "Regions-EKC" dictionary for that code.
		if ( sessionUser.getUser().getDepartmentCode() == null ) return pageName+"Все отделы.";
		return pageName+DictionariesDAO.getValue("Regions-EKC", sessionUser.getUser().getDepartmentCode()).getValue();
	}

	/**
	 * Page included as the common header; the page reads it through getFileName.
	 */
	private final static String fileName = "components/header.zul";
	
	public String getFileName()
	{
		return fileName;
	}
	
	private AnnotateDataBinder binder;
	
	@AfterCompose
	public void afterCompose()
	{
		// The binder is kept in a field because every fix handler calls loadAll on it again.
		binder = new AnnotateDataBinder( ikTestWin );
		
		binder.loadAll();
	}
	
	/**
	 * Nothing is cached here, so each binder load queries the DAO again for every counter.
	 */
	public String getNumlostTotal()
	{
		return testsDAO.getNumlostIKtotal();
	}
	
	public String getNumlostTotalCP()
	{
		return testsDAO.getNumlostCPtotal();
	}
	
	public String getDateLostIKtotal()
	{
		return testsDAO.getDateLostIKtotal();
	}
	
	public String getDateLostCPtotal()
	{
		return testsDAO.getDateLostCPtotal();
	}
	
	public String getDateBadIKtotal()
	{
		return testsDAO.getDateBadIKtotal();
	}
	
	public String getDateBadCPtotal()
	{
		return testsDAO.getDateBadCPtotal();
	}
	
	public String getDateBeforeIKtotal()
	{
		return testsDAO.getDateBeforeIKtotal();
	}
	
	public String getDateBeforeCPtotal()
	{
		return testsDAO.getDateBeforeCPtotal();
	}
	
	/**
	 * The method name binds the handler to the component with id numlost, so renaming that id in
	 * the page silently disconnects it.
	 */
	public void onClick$numlost()
	{
		IkViewController.view(ikTestWin, testsDAO.getNumlostIKs());
	}
	
	public void onClick$numlostCP()
	{
		CpViewController.view(ikTestWin, testsDAO.getNumlostCPs());
	}
	
	public void onClick$dateLostIK()
	{
		IkViewController.view(ikTestWin, testsDAO.getDateLostIKs());
	}
	
	public void onClick$dateLostCP()
	{
		CpViewController.view(ikTestWin, testsDAO.getDateLostCPs());
	}
	
	public void onClick$dateBadIK()
	{
		IkViewController.view(ikTestWin, testsDAO.getDateBadIKs());
	}
	
	public void onClick$dateBadCP()
	{
		CpViewController.view(ikTestWin, testsDAO.getDateBadCPs());
	}
	
	public void onClick$dateBeforeIK()
	{
		IkViewController.view(ikTestWin, testsDAO.getDateBeforeIKs());
	}
	
	public void onClick$dateBeforeCP()
	{
		CpViewController.view(ikTestWin, testsDAO.getDateBeforeCPs());
	}

	public void onClick$fix01()
	{
		testsDAO.fixNumlostIKs();
		// Without this reload the counters would still show the totals from before the repair.
		binder.loadAll();
	}
	
	public void onClick$fix02()
	{
		testsDAO.fixNumlostCPs();
		binder.loadAll();
	}
	
	public void onClick$fix03()
	{
		testsDAO.fixDateLostIKs();
		binder.loadAll();
	}
	
	public void onClick$fix04()
	{
		testsDAO.fixDateLostCPs();
		binder.loadAll();
	}
	
	public void onClick$fix05()
	{
		testsDAO.fixDateBadIKs();
		binder.loadAll();
	}
	
	public void onClick$fix06()
	{
		testsDAO.fixDateBadCPs();
		binder.loadAll();
	}

	public void onClick$fix07()
	{
		testsDAO.fixDateBeforeIKs();
		binder.loadAll();
	}
	
	public void onClick$fix08()
	{
		testsDAO.fixDateBeforeCPs();
		binder.loadAll();
	}

}
