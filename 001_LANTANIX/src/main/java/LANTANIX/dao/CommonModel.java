/*
 * Static helpers for ZK views: one finds the nearest enclosing Window of a component, and one
 * loads a data binder, redrawing the window if loading fails.
 */
package LANTANIX.dao;

import java.util.ConcurrentModificationException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("application")
@Repository
public final class CommonModel {
	
	/**
	 * Recurses up the parent chain and returns the first ancestor that is a Window; the component
	 * itself is never tested.
	 */
	public static Window getParentWindow(Component comp) {
		Window win;
		Component parent = comp.getParent();
		if (parent instanceof Window) {
			win = (Window) parent;
		} else {
			win = CommonModel.getParentWindow(parent);
		}
		return (win);
	}
	
	public static AnnotateDataBinder loadAll(AnnotateDataBinder binder, Window win) {
		// A binder is created on the window only when none is passed in. The caller should keep
		// the returned binder so later calls reuse it.
		if (binder == null) binder = new AnnotateDataBinder(win); 
		try {
			binder.loadAll();
		} catch (ConcurrentModificationException e) {
			win.invalidate(); 
		}
		return (binder);
	}

}
