/*
 * On window creation, looks up a stored page name keyed by the go-line value from aFieldDAO, and
 * navigates there unless it is missing or "page0".
 */
package LANTANIX.controllers;

import LANTANIX.dao.AFieldDAO;
import LANTANIX.zk.MainLayoutComposer;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;

@Scope("idspace")
@org.springframework.stereotype.Controller
@AppliedTo("defaultWin")
public class DefaultController {
	@Resource
	private AFieldDAO aFieldDAO;
	private static final String pageName = "Выбирайте пункт главного меню.";
	private static final String fileName = "components/header.zul";

	public String getPageName() {
		return pageName;
	}

	public String getFileName() {
		return fileName;
	}

	public void onCreate() {
		String name = (String) MainLayoutComposer.getOldVersion().get(aFieldDAO.getGoLine());
		// A null name or "page0" leaves this default page in place.
		if(name != null && !name.equals("page0"))
			MainLayoutComposer.goTo(name);
	}
}
