/*
 * Drives the main layout's content area. Each selection, whether from a toolbar button, a menu
 * item, an onEdit event or a browser bookmark change, ends in moveTo, which loads the item's file
 * into the xcontents Include and sets the desktop bookmark to the item id. doAfterCompose
 * registers for bookmark changes and posts onMainCreate, which opens the first navigation item the
 * user may see. getMenuMap keeps only NAVIGATION items from WebInit.getItems() whose role is "*"
 * or held by the session user, in WebInit's iteration order.
 */
package LANTANIX.zk;

import LANTANIX.dao.SessionUser;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.zkoss.spring.SpringUtil;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Path;
import org.zkoss.zk.ui.event.BookmarkEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Include;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Toolbarbutton;

public class MainLayoutComposer extends GenericForwardComposer {
	private static final long serialVersionUID = 1984659879308201670L;
	/** The constant map for changes from old location to new one for the OLD Version interface */
	private static Map<String, String> oldVersion = null;
	/**
	 * Filled on the first call only; later calls return the same static map, shared by every
	 * instance.
	 */
	public static Map<String,String> getOldVersion() {
		if (null == oldVersion) {
			oldVersion = new HashMap<String,String>();
			oldVersion.put("~/Fabula.aspx", "crimes");
			oldVersion.put("~/Journals/OMP_journal.aspx", "jOMP");
			oldVersion.put("~/Journals/Expert_journal.aspx?type=01", "jExp");
			oldVersion.put("~/Journals/Expert_journal.aspx?type=02", "jIss");
			oldVersion.put("~/Journals/CD_journal.aspx", "jSD");
			oldVersion.put("~/Journals/CD_journal.aspx?type=O", "jORM");
			oldVersion.put("~/Persons.aspx", "persons");
			oldVersion.put("~/Journals/CrimeAccount.aspx?type=01", "hands");
			oldVersion.put("~/TraceLibraryAdv.aspx", "dcards");
			oldVersion.put("~/Journals/CrimeAccount.aspx?type=02", "footTr");
			oldVersion.put("~/SamplesLibrary.aspx?type=02", "footSample");
			oldVersion.put("~/Journals/CrimeAccount.aspx?type=03", "breakTr");
			oldVersion.put("~/SamplesLibrary.aspx?type=03", "breakSample");
			oldVersion.put("~/Journals/CrimeAccount.aspx?type=04", "tiresTr");
			oldVersion.put("~/SamplesLibrary.aspx?type=04", "tiresSample");
			oldVersion.put("~/TEDLibrary.aspx?money=Y", "moneyKU");
			oldVersion.put("~/TEDLibrary.aspx?money=N", "page0");
			oldVersion.put("~/Journals/SubjectPortrets.aspx", "subports");
			oldVersion.put("~/PhotoLibrary.aspx", "photos");
			oldVersion.put("~/PersonalChanges.aspx", "personal");
			oldVersion.put("~/Roles.aspx", "roles");
			oldVersion.put("~/Operators.aspx", "operators");
			oldVersion.put("~/Dictionaries.aspx", "dicts");
			oldVersion.put("~/FilesExchange.aspx?type=01", "commonDocs");
			oldVersion.put("~/FilesExchange.aspx?type=02", "programs");
		}
		return oldVersion;
	}
	
	/**
	 * Injected by GenericForwardComposer from the component whose id matches the field name.
	 */
	Include xcontents;
	
	private void setSelected(MenuItem item) {
		moveTo(item);
	}
	
	private void moveTo(MenuItem item) {
		try {
			xcontents.setSrc(item.getFile());
		} catch (ConcurrentModificationException e) {
			// If swapping the source fails mid-change, the component three levels up is redrawn
			// whole; the bookmark below is set either way.
			xcontents.getParent().getParent().getParent().invalidate();
		}
		xcontents.getDesktop().setBookmark(item.getId());
	}
	
	public void onBookmarkChange(BookmarkEvent event) {
		String id = event.getBookmark();
		// A bookmark is used only when it is nonempty, a known item and allowed for the user;
		// otherwise the first visible navigation item is shown, so getMenuMap must not be empty or
		// next() throws NoSuchElementException.
		if ((id.length() > 0) && (WebInit.getItems().containsKey(id)) && isAllowed(WebInit.getItems().get(id))) setSelected(WebInit.getItems().get(id));
		else setSelected(getMenuMap().values().iterator().next());
	}
	
	private boolean isAllowed(MenuItem item) {
		SessionUser user = (SessionUser)(SpringUtil.getBean("user"));
		// "*" opens an item to everyone; any other role needs a logged-in user holding it, so with
		// no user only "*" items pass.
		return "*".equals(item.getRole()) || ((null != user.getUser()) && user.getUser().isInRole(item.getRole()));
	}
	
	public void onItemSelect(ForwardEvent event) {
		// The clicked button's id is the key of its item in WebInit.getItems().
		Toolbarbutton btn = (Toolbarbutton) event.getOrigin().getTarget();
		setSelected(WebInit.getItems().get(btn.getId()));
	}
	
	public void onMenuSelect(ForwardEvent event) {
		Menuitem btn = (Menuitem) event.getOrigin().getTarget();
		setSelected(WebInit.getItems().get(btn.getId()));
	}
	
	public void onEdit(Event event) {
		setSelected(WebInit.getItems().get(event.getData()));
	}
	
	public void onMainCreate(Event event) {
		setSelected(getMenuItems()[0]);
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Bookmark changes are delivered to the page, so the listener is added there; postEvent
		// queues onMainCreate so the first page loads after composition has finished.
		comp.getPage().addEventListener("onBookmarkChange", this);
		Events.postEvent("onMainCreate", comp, null);
	}
	
	public Map<String,MenuItem> getMenuMap() {
		SessionUser user = (SessionUser)(SpringUtil.getBean("user"));
		Map<String,MenuItem> result = new LinkedHashMap<String,MenuItem>();
		for (MenuItem i: WebInit.getItems().values()) {
			if (MenuItem.NAVIGATION.equals(i.getType())) {
				if ("*".equals(i.getRole()) || ((null != user.getUser()) && user.getUser().isInRole(i.getRole()))) result.put(i.getId(), i);
			};
		}
		return result;
	}
	
	public MenuItem[] getMenuItems() {
		return getMenuMap().values().toArray(new MenuItem[0]);
	}
	
	public static void goTo(String page) {
		// Sends onEdit at once to the component at /main, with the item id as data for onEdit to
		// look up.
		Events.sendEvent("onEdit", Path.getComponent("/main"), page);
	}

}
