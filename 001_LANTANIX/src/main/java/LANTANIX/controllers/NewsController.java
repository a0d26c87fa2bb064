/*
 * Supplies the news list to the login page's news window: afterCompose first asks the session to
 * log out if it needs to, then binds the window, and the binder takes its data from getNews.
 */
package LANTANIX.controllers;

import LANTANIX.core.Newsletter;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.SessionUser;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/** 
 * Список новостей, выводимых на странице входа. 
 */  
@Scope("idspace")
@Controller
@AppliedTo("newsWin")
public class NewsController {
	@Resource
	private Window newsWin;
	@Resource
	private AFieldDAO aFieldDAO;
	@Resource
	private SessionUser sessionUser;
	private AnnotateDataBinder binder; 

	@AfterCompose
	public void doAfterCompose() {
		if(sessionUser != null)
			sessionUser.logoutIfNeed();
		binder = new AnnotateDataBinder(newsWin); 
		binder.loadAll(); 
	}

	/**
	 * The list is read from the DAO on each binder load; nothing is cached here.
	 */
	public List<Newsletter> getNews() {
		return aFieldDAO.getNews();
	}
}
