/*
 * Feeds the page title and the current user's role list to a header window. After composition it
 * looks two levels up for the Cell that included the header and takes the title from that cell's
 * "pageName" attribute. It then announces the header window to the component two levels above the
 * cell through "onHeaderDefined", so that page can later send "onTitleChange" with new text. Each
 * title change reloads the bindings.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.RoleForUser;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.SessionUser;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Window;

@Controller
@AppliedTo("headerWin")
@Scope("idspace")
public class HeaderController {
	
	@Resource
	private Window headerWin;
	@Resource
	private SessionUser user;
	
	private AnnotateDataBinder binder;
	private String pageName;
	public String getPageName() {
		return pageName;
	}
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}


	@AfterCompose
	public void doAfterCompose(){
		/** Поиск Cell компонента, вызвавшего композицию */
		Component component = headerWin.getParent().getParent();
		// When the grandparent is not a Cell, no title is set and no event is sent.
		if (component instanceof Cell){
			Cell cell = (Cell)component;
			setPageName((String) cell.getAttribute("pageName"));
			/** Send Event To Parent Page */
			Events.sendEvent("onHeaderDefined", cell.getParent().getParent(), headerWin);
		}
	}

	public void onCreate(CreateEvent e){
		binder = CommonModel.loadAll(binder, headerWin);
	}
	
	public void onTitleChange(Event e){
		/** Обработчик изменения надписи Шапки Страницы */
		setPageName((String) e.getData());
		binder = CommonModel.loadAll(binder, headerWin);
	}
	
	/**
	 * Joins role titles with ", " after a fixed prefix; roles titled A and B give the prefix
	 * followed by "A, B", and no user or no roles give the prefix alone.
	 */
	public String getAccessLine(){
		String ret = "";
		if(user.getUser() != null && user.getUser().getRfs() != null)
		for (RoleForUser r : user.getUser().getRfs()) {
			if (ret.length()>0) ret += ", ";
			ret += r.getRole().getTitle();
		}
		return "Права доступа: " + ret;
	}
}
