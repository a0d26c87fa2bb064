/*
 * Edits one dictionary value in a window opened by view with a title unit, whose codes name the
 * dictionaries involved, and the unit being edited. afterCompose copies the unit's code, text and
 * order into controller fields and resolves its current parent and alternative-parent entries. The
 * binder works on those fields, not on the unit itself. Save validates the text boxes and list
 * selections, copies the fields back onto the unit, saves it through DictEditDAO and fires
 * onSaveDictUnit on the parent.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictEditDAO;
import LANTANIX.dao.DictionariesDAO;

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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("editDictUnitWin")
public class EditDictUnitController {
	
	@Resource private Window editDictUnitWin;
	@Resource private DictEditDAO dictEditDAO;
	@Resource private Textbox codeTB;
	@Resource private Textbox valueTB;
	@Resource private Listbox refLB;
	@Resource private Listbox altLB;

	private AnnotateDataBinder binder;
	
	private DictUnit title;
	private DictUnit dict;
	
	/**
	 * Selected entries of the parent and alternative-parent lists, copied into the unit's codes on
	 * save.
	 */
	private DictUnit refferDU;
	private DictUnit alterDU;
	
	private String code;
	private String text;
	private String order;
	
	public DictUnit getTitle() {
		return title;
	}
	public void setTitle(DictUnit title) {
		this.title = title;
	}
	public DictUnit getDict() {
		return dict;
	}
	public void setDict(DictUnit dict) {
		this.dict = dict;
	}
	public DictUnit getRefferDU() {
		return refferDU;
	}
	public void setRefferDU(DictUnit refferDU) {
		this.refferDU = refferDU;
	}
	public DictUnit getAlterDU() {
		return alterDU;
	}
	public void setAlterDU(DictUnit alterDU) {
		this.alterDU = alterDU;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}

	@AfterCompose
	public void afterCompose() {
		
		title = (DictUnit) Executions.getCurrent().getArg().get("title");
		dict = (DictUnit) Executions.getCurrent().getArg().get("dict");
		// With a parent dictionary the current entry is looked up by the title's parent dictionary
		// code and the unit's parent code; without one, the blank first entry of getReffers is
		// chosen.
		if(title.getReferCode() != null) refferDU = DictionariesDAO.getValue(title.getReferCode(), dict.getReferCode());
		else refferDU = getReffers().get(0);
		if(title.getAlterCode() !=null) alterDU = DictionariesDAO.getValue(title.getAlterCode(), dict.getAlterCode());
		else alterDU = getAlters().get(0);
		
		code = dict.getUnitCode();
		text = dict.getValue();
		order = dict.getOrder();

		binder = new AnnotateDataBinder(editDictUnitWin);
		binder.loadAll();
	}
	
	public Boolean getRefExist() {
		if(title.getReferCode() != null) return true;
		else return false;
	}
	
	public Boolean getAlterExist() {
		if(title.getAlterCode() != null) return true;
		else return false;
	}
	
	public List<DictUnit> getReffers() {
		// A blank entry always goes first, so real values start at index 1; validate depends on
		// this when it rejects index 0.
		List<DictUnit> ret = new ArrayList<DictUnit>();
		
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		
		ret.addAll(DictionariesDAO.getValues(title.getReferCode()));
		return ret;
	}
	
	public List<DictUnit> getAlters() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		
		ret.addAll(DictionariesDAO.getValues(title.getAlterCode()));
		return ret;
	}
	
	public void onClick$cancel() {
		editDictUnitWin.detach();
	}
	
	public void onClick$save() {
		// Validation reads the text boxes directly and runs before saveAll, so invalid input
		// throws before the binder writes the fields.
		validate();
		binder.saveAll();
		
		// A null selection stores a null code.
		dict.setReferCode(refferDU == null ? null : refferDU.getUnitCode());
		dict.setAlterCode(alterDU == null ? null : alterDU.getUnitCode());
		dict.setUnitCode(code);
		dict.setValue(text);
		dict.setOrder(order);
		dictEditDAO.save(dict);
		
		Events.sendEvent("onSaveDictUnit", editDictUnitWin.getParent(), null);
		editDictUnitWin.detach();
	}
	
	private void validate() {
		// Blank means null or only whitespace after trimming.
		if(codeTB.getValue() == null || codeTB.getValue().trim().length() == 0)
			throw new WrongValueException(codeTB, "Код словарного значения должен быть определен.");
		else {
			// Every value of the dictionary named by the title's unit code is checked, skipping
			// the unit's own record by id. Example: codes A and B exist and the unit being edited
			// is A; keeping A passes, changing it to B throws. The comparison uses the untrimmed
			// text, case-sensitively.
			for(DictUnit tmp : DictionariesDAO.getValues(title.getUnitCode())) {
				if(!tmp.getId().equals(dict.getId()) && tmp.getUnitCode().equals(codeTB.getValue()))
					throw new WrongValueException(codeTB, "Код словарного значения должен быть уникальным в рамках своего словаря.");
			}
		}
		
		if(valueTB.getValue() == null || valueTB.getValue().trim().length() == 0)
			throw new WrongValueException(valueTB, "Текст словарного значения должен быть определен.");
		
		if(getRefExist()) {
			// Index 0 is the blank entry and -1 means nothing is selected; both fail when a parent
			// dictionary exists.
			if(refLB.getSelectedIndex() <= 0)
				throw new WrongValueException(refLB, "Значение родительского словаря должено быть выбрано.");
		}
		
		if(getAlterExist()) {
			if(altLB.getSelectedIndex() <= 0)
				throw new WrongValueException(altLB, "Значение альтернативного родителя должено быть выбрано.");
		}
		
	}
	
	/**
	 * afterCompose dereferences both title and dict, so both must be non-null.
	 */
	public static void view(Window parent, DictUnit title, DictUnit dict) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("dict", dict);
		Window d = (Window) Executions.createComponents("forms/editDictUnit.zul", parent, params);
		d.doHighlighted();
	}

}
