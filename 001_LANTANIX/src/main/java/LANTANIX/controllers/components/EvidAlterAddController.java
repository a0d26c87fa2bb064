/*
 * Runs a ZK picker dialog like EvidAddController, but it lists presented objects from
 * ExpertzDAO.getEvidAlter and reports a choice to the parent as onAlterSelect. The parent receives
 * the chosen Evidence only if it is not already in the list passed in; the dialog closes either
 * way. The newEv button instead sends onAlterAddReq with no data to the parent and closes, so the
 * parent can start entering a new object.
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
@AppliedTo("evidAlterAddWin")
public class EvidAlterAddController {

	@Resource
	private Window evidAlterAddWin;
	@Resource
	private ExpertzDAO expertzDAO;
	@Resource
	private Listbox evList;
	
	private AnnotateDataBinder binder;
	private Expertz expertz;									// ЭК, в которую вводится представленный объект
	private List<Evidence> evListStart;					// уже введенные объекты - повторно не добавляются
	
	// ============================================================
	@AfterCompose
	public void afterCompose() {
		expertz = (Expertz)Executions.getCurrent().getArg().get("expertz");
		evListStart = (List<Evidence>)Executions.getCurrent().getArg().get("evList");
		binder = new AnnotateDataBinder(evidAlterAddWin);
		binder.loadAll();
	}

	//================================================================
	public List<Evidence> getAllEvids() {
		List<Evidence> ret = new ArrayList<Evidence>();
		Evidence e = new Evidence();
		e.setTitle("-- выбор добавляемого предмета --");
		ret.add(e);
		// Presented objects for the expertise's crime and genus code follow the placeholder row.
		ret.addAll( expertzDAO.getEvidAlter(expertz.getCrime(), expertz.getGenusCode()) );
		return ret;
	}

	// ============================================================
	public void onSelect$evList(Event e) {
		if (evList.getSelectedItem() == null)
			throw new WrongValueException(evList,"Выбирайте предмет.");

		Listcell cell = (Listcell)evList.getSelectedItem().getFirstChild();
		Evidence selEv = (Evidence)cell.getValue();
		// Items already in evListStart are not sent again, though the dialog still closes.
		if (selEv != null && !evListStart.contains(selEv))
			Events.sendEvent("onAlterSelect", evidAlterAddWin.getParent(), selEv);
		evidAlterAddWin.detach();
	}

	// ============================================================
	public void onClick$newEv(Event e) {
		// Sent with null data: the parent takes this event as a request to create a new object
		// rather than a selection.
		Events.sendEvent("onAlterAddReq", evidAlterAddWin.getParent(), null);
		evidAlterAddWin.detach();
	}	
	
	// ============================================================
	// вызываем окошко добавления нового представленного объекта:
	public static void view(Window parent, Expertz exp, List<Evidence> evids) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("expertz", exp);
		params.put("evList", evids);
		
		// Passes the expertise and the current items under "expertz" and "evList", the keys
		// afterCompose reads.
		Window d = (Window) Executions.createComponents( "components/evidAlterAdd.zul", parent, params);
		d.doHighlighted();
	}
	
}
