/*
 * Tracks unsaved edits per window through ZK event interception. After an onChange, onSelect or
 * onCheck is processed, the nearest enclosing Window gets the CHANGED attribute. An onCancel aimed
 * at a marked Window is held back by returning null, and a Yes/No box is shown instead. Clicking a
 * Button whose label contains "save" or "ok" in any case clears the mark on its window before the
 * click is processed.
 */
package LANTANIX.zk;

import org.zkoss.util.logging.Log;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.EventInterceptor;
import org.zkoss.zul.Button;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Window;

public class EventInterceptorImpl implements EventInterceptor {
	private static final Log LOG = Log.lookup(EventInterceptorImpl.class);
	public static final String CHANGED = "changed";
	
	/**
	 * Starts at comp itself and walks up through parents; the result is null when no ancestor is a
	 * Window.
	 */
	private Window getWindow(Component comp) {
		Component result = comp;
		while (null != result) {
			if (result instanceof Window) return (Window) result;
			result = result.getParent();
		}
		return (Window)result;
	}
	public void afterProcessEvent(Event event) {
		if ("onChange".equals(event.getName())) {
			markAsChanged(event, "Changed! ");
		} else if ("onSelect".equals(event.getName())) {
			markAsChanged(event, "Selected! ");
		} else if ("onCheck".equals(event.getName())) {
			markAsChanged(event, "Checked! ");
		}
	}
	private void markAsChanged(Event event, String logMsg) {
		if (LOG.debugable()) LOG.debug(logMsg + event.getTarget().getId()); // JUST FOR DEBUG
    	Window root = getWindow(event.getTarget());
    	if (null != root) {
    		root.setAttribute(CHANGED, Boolean.TRUE);
    	}
	}
	public Event beforePostEvent(Event event) {
		return event;
	}
	public Event beforeProcessEvent(Event event) {
		if ("onCancel".equals(event.getName())) {
			if (event.getTarget() instanceof Window) {
				final Window target = (Window) event.getTarget();
				if (target.hasAttribute(CHANGED)) {
					if (LOG.debugable()) LOG.debug("onCancel and changed");
					try {
						Messagebox.show("Canceling will cause you to lose any changes you have made. Are you sure you want to continue?", "Confirm Cancel?", Messagebox.YES|Messagebox.NO, Messagebox.QUESTION,
							new EventListener() {
					            @Override
					            public void onEvent(Event e) {
					               if ("onYes".equals(e.getName())) {
					                   // Yes is clicked
					            	  target.removeAttribute(CHANGED);
					            	  Events.sendEvent(event);
					               }
					            }
					        });
					} catch (InterruptedException e) {
						LOG.warning("Interrupted confirmation box!");
					}
					// Returning null drops the original onCancel, so the window only reacts once
					// Yes is chosen.
					return null;
				}
			}
		} else if ("onClick".equals(event.getName())) {
			if (event.getTarget() instanceof Button) {
				String label = ((Button)event.getTarget()).getLabel();
				// Plain substring match, so any label containing these letters, such as "Book",
				// also clears the mark.
				if ((label.toLowerCase().contains("save")) || (label.toLowerCase().contains("ok"))) {
					Window root = getWindow(event.getTarget());
					if (null != root) root.removeAttribute(CHANGED);
				}
			}
		}
		return event;
	}
	public Event beforeSendEvent(Event event) {
		return event;
	}
}
