/*
 * Drives a modal form for editing one Evidence and its plan of ForExpertz entries. view opens
 * forms/oneEvidence.zul with the evidence as an argument, and afterCompose reads it back and binds
 * the window. Add and delete change evidence.getPlan() only in memory and record each touched
 * entry in saves. Nothing reaches the DAOs until onSave, which validates, copies bound values into
 * the model, saves person, evidence and then the pending entries, and notifies the parent with
 * onStopEvidences. onCancel reloads a persisted evidence and sends the same event.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.Person;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.SizesDAO;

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
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("oneEvidenceWin")
public class OneEvidenceController {

	@Resource
	private Window oneEvidenceWin;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private PersonDAO personDAO;

	@Resource
	private Listbox mainListbox;
	@Resource
	private Listbox subListbox;
	@Resource
	private Listbox catListbox;

	@Resource
	private Textbox titleTextbox;
	@Resource
	private Textbox lastTextbox;
	@Resource
	private Textbox firstTextbox;
	@Resource
	private Textbox midTextbox;
	@Resource
	private Datebox bDatebox;
	@Resource
	private Intbox numIntbox;

	private AnnotateDataBinder binder;

	private Evidence evidence;
	
	private DictUnit mainDU;
	private DictUnit subDU;

	/**
	 * Entries added or flagged deleted since the form opened, written only in onSave. An entry
	 * added and then deleted sits here twice with no id, and onSave skips both copies.
	 */
	private List<ForExpertz> saves = new ArrayList<ForExpertz>();

	public Evidence getEvidence() {
		return evidence;
	}

	public void setEvidence(Evidence evidence) {
		this.evidence = evidence;
	}
	
	public DictUnit getMainDU() {
		return mainDU;
	}

	public void setMainDU(DictUnit mainDU) {
		this.mainDU = mainDU;
	}

	public DictUnit getSubDU() {
		return subDU;
	}

	public void setSubDU(DictUnit subDU) {
		this.subDU = subDU;
	}

	@AfterCompose
	public void afterCompose() {
		// Starts each composition with no pending plan changes.
		saves.clear();

		// Reads the evidence passed by view under the key "evidence"; every handler below
		// dereferences it, so it must not be null.
		evidence=(Evidence)Executions.getCurrent().getArg().get("evidence");

		binder = new AnnotateDataBinder(oneEvidenceWin);
		binder.loadComponent(oneEvidenceWin);
	}

	/**
	 * Each list getter puts a blank DictUnit first, so listbox index 0 means nothing chosen and
	 * any other index maps straight into the returned list.
	 */
	public List<DictUnit> getTypes(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("");
		ret.add(tmp);

		ret.addAll(DictionariesDAO.getValues("FingprntCategory"));
		return ret;
	}

	public List<DictUnit> getMainPlan(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("");
		ret.add(tmp);

		ret.addAll(DictionariesDAO.getValues("ImprssmntExprt"));
		return ret;
	}

	/**
	 * The sub plan depends on mainDU, set through setMainDU; while it is null only the blank entry
	 * is returned.
	 */
	public List<DictUnit> getSubPlan(){
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("");
		ret.add(tmp);

		if(mainDU!=null){
			ret.addAll(DictionariesDAO.getValues("ImprssmntExhibit", mainDU.getUnitCode()));
		}
		return ret;
	}

	public void onClick$del(Event e){
		if(e instanceof ForwardEvent){
			// Forwarded clicks are unwrapped so the target is the clicked component that carries
			// the "forExpertz" attribute.
			e = (Event)((ForwardEvent)e).getOrigin();
		}

		ForExpertz delForExpertz = (ForExpertz)e.getTarget().getAttribute("forExpertz");

		if(delForExpertz!=null){
			// The entry leaves the visible plan, but it is flagged "Y" and queued so onSave
			// persists the deletion rather than dropping it.
			evidence.getPlan().remove(delForExpertz);
			delForExpertz.setDeletedChar("Y");

			saves.add(delForExpertz);

			// Reloads the bindings and redraws the window so the plan list shows the change.
			binder.loadComponent(oneEvidenceWin);
			oneEvidenceWin.invalidate();
		}
	}

	public void onClick$add(Event e){
		Listitem li = mainListbox.getSelectedItem();
		if (li == null || li.getIndex() == 0) {
			throw new WrongValueException(mainListbox, "Задайте пожалуйста планируемое применение.");
		}
		ForExpertz addForExpertz = new ForExpertz();
		// Rebuilding getMainPlan gives the same blank-first list, so the selected index picks the
		// matching DictUnit; for example index 2 is the second dictionary value.
		addForExpertz.setGenusCode(getMainPlan().get(li.getIndex()).getUnitCode());

		li = subListbox.getSelectedItem();
		if (li == null || li.getIndex() == 0) {
			throw new WrongValueException(subListbox, "Уточните пожалуйста планируемое применение.");
		}
		addForExpertz.setExpertzCode(getSubPlan().get(li.getIndex()).getUnitCode());

		// A plan holds each genus/expertz pair once; if (A, B) is already planned, choosing A and
		// B again fails.
		for (ForExpertz fe:evidence.getPlan()) {
			if(addForExpertz.getGenusCode().equals(fe.getGenusCode()) &&
					addForExpertz.getExpertzCode().equals(fe.getExpertzCode())){
				throw new WrongValueException("Подобное планируемое применение уже учтено.");
			}
		}

		addForExpertz.setEvidence(evidence);

		saves.add(addForExpertz);
		evidence.getPlan().add(addForExpertz);

		binder.loadComponent(oneEvidenceWin);
		oneEvidenceWin.invalidate();
	}

	/**
	 * Order matters: validate may add the pending selection and creates or clears the Person,
	 * saveAll then fills the model, and the person is saved before the evidence so the evidence is
	 * saved with the returned instance.
	 */
	public void onSave(Event e){
		validate();
		binder.saveAll();

		if(evidence.getPerson()!=null){
			evidence.setPerson(personDAO.save(evidence.getPerson()));
		}

		crimesDAO.save(evidence);
		for (ForExpertz fe:saves) {
			// An entry with no id that is flagged deleted was never stored, so there is nothing to
			// write.
			if(fe.getId()==null && fe.isDeleted()){
				continue;
			}
			crimesDAO.save(fe);
		}
		// Only a persisted evidence has an id to reload.
		if(evidence.getId()!=null){
			evidence = crimesDAO.reload(evidence);
		}

		Events.sendEvent("onStopEvidences", oneEvidenceWin.getParent(), null);
		oneEvidenceWin.detach();
	}

	private void validate() {
		// Runs first so a selected but unadded pair counts toward the rule that at least one plan
		// entry must exist.
		addNonPlused();
		if(titleTextbox.getValue()==null || titleTextbox.getValue().trim().length()<=0){
			throw new WrongValueException(titleTextbox, "Наименование должно быть задано.");
		}
		if(numIntbox.getValue()==null || numIntbox.getValue().intValue()<=0){
			throw new WrongValueException(numIntbox, "Количество должно быть задано положительным числом.");
		}
		if(evidence.getPlan().size()<=0){
			throw new WrongValueException("Как минимум одно планируемое применение должно быть задано.");
		}
		// Person data is all or nothing: if any of last, first or middle name is non-blank, all
		// three, the birth date check and a category are required; if all are blank the person is
		// removed.
		if((lastTextbox.getValue()!=null && lastTextbox.getValue().trim().length()>0) ||
				(firstTextbox.getValue()!=null && firstTextbox.getValue().trim().length()>0) ||
				(midTextbox.getValue()!=null && midTextbox.getValue().trim().length()>0)
		){
			if(lastTextbox.getValue()==null || lastTextbox.getValue().trim().length()<=0){
				throw new WrongValueException(lastTextbox, "Задание фамилии обязательно.");
			}
			if(firstTextbox.getValue()==null || firstTextbox.getValue().trim().length()<=0){
				throw new WrongValueException(firstTextbox, "Задание имени обязательно.");
			}
			if(midTextbox.getValue()==null || midTextbox.getValue().trim().length()<=0){
				throw new WrongValueException(midTextbox, "Задание отчества обязательно.");
			}
			SizesDAO.needDateboxValidator(bDatebox);
			if(catListbox.getSelectedIndex()<=0){
				throw new WrongValueException(catListbox, "Категория должна быть определена.");
			}
			// Created here, before onSave calls binder.saveAll.
			if(evidence.getPerson()==null){
				evidence.setPerson(new Person());
			}
		}else{
			evidence.setPerson(null);
		}
	}

	// Adds the currently selected plan entry if it was chosen but not added yet
	private void addNonPlused() {
		// Unlike onClick$add, a missing selection or a duplicate pair just returns without an
		// error, so saving never fails on a half-made choice.
		Listitem li = mainListbox.getSelectedItem();
		if (li == null || li.getIndex() == 0) {
			return;
		}
		ForExpertz addForExpertz = new ForExpertz();
		addForExpertz.setGenusCode(getMainPlan().get(li.getIndex()).getUnitCode());

		li = subListbox.getSelectedItem();
		if (li == null || li.getIndex() == 0) {
			return;
		}
		addForExpertz.setExpertzCode(getSubPlan().get(li.getIndex()).getUnitCode());

		for (ForExpertz fe:evidence.getPlan()) {
			if(addForExpertz.getGenusCode().equals(fe.getGenusCode()) &&
					addForExpertz.getExpertzCode().equals(fe.getExpertzCode())){
				return;
			}
		}

		addForExpertz.setEvidence(evidence);
		saves.add(addForExpertz);
		evidence.getPlan().add(addForExpertz);
	}

	public void onCancel(Event e){
		// A new evidence has no id and nothing stored to reload; a persisted one is reloaded
		// before the window closes.
		if(evidence.getId()!=null){
			evidence = crimesDAO.reload(evidence);
		}

		Events.sendEvent("onStopEvidences", oneEvidenceWin.getParent(), null);
		oneEvidenceWin.detach();
	}

	/**
	 * Opens the form as a highlighted modal child of parent; the evidence reaches afterCompose
	 * through the creation arguments.
	 */
	public static void view(Window parent, Evidence evid) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("evidence", evid);

		// create the Window programmatically and show it as highlighted modal
		Window d = (Window)Executions.createComponents("forms/oneEvidence.zul", parent, params);
		d.doHighlighted();

	}
}
