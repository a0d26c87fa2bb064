/*
 * Builds a ZK menu tree before a menu component's children are composed, starting from the
 * MenuItem whose id equals the component's id. buildMenu recurses: NONE items become a Menu whose
 * popup is filled from their children, CONTEXT items become Menuitems whose clicks are forwarded
 * to onMenuSelect on /main. Items the user may not see are skipped.
 */
package LANTANIX.zk;

import LANTANIX.core.User;
import LANTANIX.dao.SessionUser;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zkoss.spring.SpringUtil;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.GenericAutowireComposer;
import org.zkoss.zul.Menu;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Menuseparator;

public class MenuComposer extends GenericAutowireComposer {
	private static final long serialVersionUID = 1011303106910622568L;
	private Component parent;
	
	public Component getParent() {
		return parent;
	}
	public void setParent(Component c) {
		this.parent = c;
	}
	
	@Override
	public void doBeforeComposeChildren(Component comp) throws Exception {
		Map<String,MenuItem> items = WebInit.getItems();
		MenuItem root = items.get(comp.getId());
		SessionUser user = (SessionUser)(SpringUtil.getBean("user"));
		buildMenu(comp, root.getChildren(), user.getUser());
	}

	private void buildMenu(Component comp, List<MenuItem> children, User user) {
		Iterator<MenuItem> i = children.iterator();
		while (i.hasNext()) {
			MenuItem item = i.next();
			// Same visibility rule as the main layout: "*" or a role held by a non-null user.
			if ("*".equals(item.getRole()) || ((null != user) && (user.isInRole(item.getRole())))) {
				if (MenuItem.NONE.equals(item.getType())) {
					Menu menu = new Menu(item.getTitle());
					comp.appendChild(menu);
					menu.setId(item.getId());
					Menupopup popup = new Menupopup();
					menu.appendChild(popup);
					
					buildMenu(popup, item.getChildren(), user);
				} else if (MenuItem.CONTEXT.equals(item.getType())) {
					Menuitem mi = new Menuitem(item.getTitle());
					mi.setId(item.getId());
					// we have to forward it to the layout listener
					mi.addForward("onClick", "/main", "onMenuSelect");
					comp.appendChild(mi);
				}
				// Outside popups, a separator follows every visible item that is not last in the
				// list, whatever its type.
				if (i.hasNext() && (!(comp instanceof Menupopup))) comp.appendChild(new Menuseparator());
			}
		}
	}
}
