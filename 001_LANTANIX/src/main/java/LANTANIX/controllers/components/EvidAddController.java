/*
 * Runs a ZK picker dialog that lists seized items for an expertise's crime and genus code, with a
 * placeholder first row. Choosing a row sends onEvidSelect with the chosen Evidence to the parent
 * window, unless that item is already in the list passed in, and then closes the dialog. view
 * opens it with the expertise and the items already attached.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.dao.ExpertzDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Window;

// ============================================================
@Scope("idspace")
@Controller
@AppliedTo("evidAddWin")
public class EvidAddController {

	@Resource
	private Window evidAddWin;
	@Resource
	private ExpertzDAO expertzDAO;
	@Resource
	private Listbox evList;
	
	private AnnotateDataBinder binder;
	private Expertz expertz;
	private List<Evidence> evListStart;

	@AfterCompose
	public void afterCompose() {
		expertz = (Expertz)Executions.getCurrent().getArg().get("expertz");
		// Items already attached to the expertise; contains below relies on Evidence equality to
		// skip them.
		evListStart = (List<Evidence>)Executions.getCurrent().getArg().get("evList");
		binder = new AnnotateDataBinder(evidAddWin);
		binder.loadAll();
		
	}

	
	//================================================================
	public List<Evidence> getAllEvids() {
		List<Evidence> ret = new ArrayList<Evidence>();
		// Placeholder row carrying only a title, shown first as a prompt.
		Evidence e = new Evidence();
		e.setTitle("-- выбор добавляемого изъятия --");
		ret.add(e);
		ret.addAll( expertzDAO.getEvidOnly(expertz.getCrime(), expertz.getGenusCode()) );
		return ret;
	}

	// ============================================================
	public void onSelect$evList(Event e) {
		if (evList.getSelectedItem() == null)
			throw new WrongValueException(evList,"Выбирайте изъятие.");

		// The Evidence is taken from the value of the selected row's first cell.
		Listcell cell = (Listcell)evList.getSelectedItem().getFirstChild();
		Evidence selEv = (Evidence)cell.getValue();
		if (selEv != null && !evListStart.contains(selEv))
			Events.sendEvent("onEvidSelect", evidAddWin.getParent(), selEv);
		// The dialog closes after any valid selection, even when nothing was sent.
		evidAddWin.detach();
	}
	
	// ============================================================
	// вызываем окошко выбора изъятия:
	public static void view(Window parent, Expertz exp, List<Evidence> evids) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("expertz", exp);
		params.put("evList", evids);
		
		Window d = (Window) Executions.createComponents( "components/evidAdd.zul", parent, params);
		d.doHighlighted();
	}
	

}
