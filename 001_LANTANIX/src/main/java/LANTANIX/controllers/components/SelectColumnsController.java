/*
 * Shows a picker in which the user builds an ordered list of column captions from the allCols
 * array that view passes in, and sends that list to the opening window in an onColumnsSelected
 * event. The working list res lives in the controller. Each click handler changes res and then
 * calls binder.loadAll so the bound window redraws. A selection can also be saved as a named
 * AField keyed by the current user and the parent window id, with column positions as its value,
 * and restored from it later.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.AField;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.SessionUser;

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
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("selectColumnsWin")
public class SelectColumnsController {

	@Resource
	private Window selectColumnsWin; 	
	@Resource 
	private Textbox nameTB;
	@Resource
	private AFieldDAO aFieldDAO;
	@Resource
	private SessionUser sessionUser;
	
	private AnnotateDataBinder binder;
	
	/**
	 * Captions offered for selection, received through the creation arguments; saved selections
	 * store positions in this array, so its order must match between saving and restoring.
	 */
	private String[] allCols;
	
	/**
	 * Id of the window that opened the picker; it is the AField table key for saving and listing
	 * selections.
	 */
	private String parentId;
	
	/**
	 * Selected captions in print order; it is a plain list, so the same caption can be added more
	 * than once.
	 */
	private List<String> res;
	
	private String nameForSave;

	public String[] getAllCols() {
		return allCols;
	}

	public void setAllCols(String[] allCols) {
		this.allCols = allCols;
	}

	public List<String> getRes() {
		return res;
	}

	public void setRes(List<String> res) {
		this.res = res;
	}

	
	
	public String getNameForSave() {
		return nameForSave;
	}

	public void setNameForSave(String nameForSave) {
		this.nameForSave = nameForSave;
	}

	
	@AfterCompose
	public void afterCompose() {
    	// Arguments come from the map built in view; they are read before the first loadAll so
    	// bound getters already see them.
    	allCols = (String[]) Executions.getCurrent().getArg().get("allCols");
    	parentId = (String) Executions.getCurrent().getArg().get("parentId");
    	res = new ArrayList<String>();
		binder = new AnnotateDataBinder(selectColumnsWin);
		binder.loadAll();		
	}
	
	public void onClick$calcel() {
		selectColumnsWin.detach();
	}

	public void onClick$ok() {
		Events.sendEvent("onColumnsSelected",selectColumnsWin.getParent(),res);		
		selectColumnsWin.detach();
	}

	/**
	 * The ForwardEvent is unwrapped so the "line" attribute is read from the component that was
	 * clicked, not from the one that forwarded the event.
	 */
	public void onClick$add(Event e) {
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent) e).getOrigin();
		}	
		String line = (String) e.getTarget().getAttribute("line");
		res.add(line);
		binder.loadAll();
	}

	public void onClick$del(Event e) {
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent) e).getOrigin();
		}	
		String line = (String) e.getTarget().getAttribute("line");
		// List.remove(Object) drops only the first equal caption, so one duplicate stays.
		res.remove(line);
		binder.loadAll();
	}
	
	public void onClick$moveDown(Event e) {
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent) e).getOrigin();
		}	
		String line = (String) e.getTarget().getAttribute("line");
		int idx = -1;
		// The scan stops before the last element, so the last caption, or one not in the list,
		// leaves idx at -1 and nothing changes.
		for (int i=0;i<res.size()-1;i++)
			if (res.get(i).equals(line)) {
				idx = i;
				break;
			}
		if (idx<0) return;
		res.remove(idx);
		res.add(idx+1,line);
		binder.loadAll();
	}
	
	public void onClick$save() {
		if (res.isEmpty())
			throw new WrongValueException("Список столбцов для распечатки пуст.");
		if (nameTB.getText()==null || nameTB.getText().trim().length()==0)
			throw new WrongValueException(nameTB,"Имя для сохранения задать необходимо.");
		AField s = new AField();
		s.setName(nameTB.getText().trim());
		s.setRecordId(sessionUser.getUser().getId());
		s.setTable(parentId);
		// selected columns are stored as comma-separated indexes into allCols
		String val = "";
		// Example: allCols {"A","B","C"} and res ["C","A"] give "2,0"; a caption not found in
		// allCols adds nothing.
		for (int i=0;i<res.size();i++) {
			String line = res.get(i);
			for (int j=0;j<allCols.length;j++) 
				if (allCols[j].equals(line)) {
					if (val.length()>0) val +=",";
					val += j;
					break;
				}
		}
		s.setValue(val);
		aFieldDAO.save(s);
		binder.loadAll();
	}
	
	/**
	 * Lists the selections saved by the current user for this parent window.
	 */
	public List<AField> getAllAFields() {
		return aFieldDAO.getAFields(parentId,sessionUser.getUser().getId());
	}
	
	public void onClick$restore(Event e) {
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent) e).getOrigin();
		}	
		AField a = (AField) e.getTarget().getAttribute("obj");
		res.clear();
		String[] idx = a.getValue().split(",");
		for (int i=0;i<idx.length;i++) {
			// Positions at or beyond allCols.length are skipped, so a shorter caption array drops
			// columns instead of failing.
			int j = Integer.parseInt(idx[i], 10);
			if (j<allCols.length) 
				res.add(allCols[j]);
		}
		binder.loadAll();
	}
	
	public void onClick$remove(Event e) {
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent) e).getOrigin();
		}	
		AField a = (AField) e.getTarget().getAttribute("obj");
		// Clears the stored value and saves the record through the DAO instead of calling a
		// delete.
		a.setValue(null);
		aFieldDAO.save(a);
		binder.loadAll();
	}
	
	/**
	 * The window's id becomes parentId, and the new picker is created as a child of w and shown
	 * highlighted.
	 */
	public static void view(Window w, String[] allCols) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("allCols", allCols);
		params.put("parentId", w.getId());
		Window d = (Window) Executions.createComponents("components/selectColumns.zul", w, params);
		d.doHighlighted();
	}

}
