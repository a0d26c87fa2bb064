/*
 * Runs the ZK dialog that edits the common part of an incident: afterCompose takes the Crime
 * passed by view, fills the street combobox, notes whether the case number was empty, and loads
 * all data bindings. The getters feed the dialog's lists from DictionariesDAO, mostly with a blank
 * first entry so that index 0 means nothing chosen. The event handlers keep the incident code,
 * main type, detail type and article number in step by writing into crime through the shared
 * binder. onSave validates, writes all bindings, persists the crime, logs a NEW_UGD event per info
 * card when a case number was newly entered, then closes and posts onCrimeDefined to the parent.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.EventUGD;
import LANTANIX.core.InfoCard;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SizesDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.hibernate.exception.ConstraintViolationException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("editCommonPartWin")
public class EditCommonPartController {

	@Resource
	private Window editCommonPartWin;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private Listbox catListbox;
	@Resource
	private Datebox crimeDatebox;
	@Resource
	private Datebox kuspDB;
	@Resource
	private Listbox regionListbox;
	@Resource
	private Listbox areaListbox;
	@Resource
	private Textbox mainTextbox;
	@Resource
	private Listbox mainListbox;
	@Resource
	private Listbox subListbox;
	@Resource
	private Textbox num0;
	@Resource
	private Textbox num1;
	@Resource
	private Textbox dom_tb;
	@Resource
	private Textbox korp_tb;
	@Resource
	private Textbox kvart_tb;
	
	@Resource
	private Combobox comboAddr;

	private AnnotateDataBinder binder;
	/**
	 * Captured once in afterCompose, before any editing, so that onSave can tell a case number
	 * typed in during this session from one that was already there.
	 */
	private boolean emptyUGD;		// true - при открытии не определен номер уг. дела 
	
	public Crime crime;				// редактируется

	// ============================================================
	@AfterCompose
	public void afterCompose() {
		// view must supply this argument: without it crime is null and the next lines throw
		// NullPointerException.
		crime = (Crime)Executions.getCurrent().getArg().get("crime");	// mandatory
		
		// The street suggestions are read from the dictionary once, when the dialog opens.
		ListModel addrModel = new SimpleListModel(getStreets());
		comboAddr.setModel(addrModel);
		
		emptyUGD = crime.getNumDela() == null || crime.getNumDela().trim().length() == 0;
		// Every handler below uses binder, so it must be set here before any user event arrives.
		binder = CommonModel.loadAll(binder, editCommonPartWin);
	}
	
	// ============================================================
	public List<DictUnit> getCategs() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		// Blank entry at index 0: validate treats selected index <= 0 as "not chosen", so this row
		// is what forces a real choice.
		DictUnit du = new DictUnit(); du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("Categories", ret);
		return ret;
	}
	
	// ============================================================
	public List<DictUnit> getRegs() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit(); du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("Region", ret);
		return ret;
	}	
	
	// ============================================================
	public List<String> getCities() {
		List<String> ret = new ArrayList<String>();
		List<DictUnit> ds = DictionariesDAO.getValues("Cities");
		for (DictUnit d: ds) {
			// Only dictionary entries with a non-empty order value are offered.
			if (d.getOrder().length() > 0 )
				ret.add(d.getValue());
		}
		
		// sorting
		String tmp; 
		// Each pass moves an element one step right when it is greater than its neighbour; passes
		// repeat until one makes no move and tmp stays null. Example: [b, a] gives remove "b" then
		// add at 1, so [a, b]; the next pass moves nothing and the loop ends. compareTo orders
		// case-sensitively by character code.
		do {
			tmp = null;
		  for (int i = 1; i < ret.size(); i++) 
		    if (ret.get(i-1).compareTo(ret.get(i)) > 0) {
		    	tmp = ret.get(i-1);
		    	ret.remove(i-1);
		    	ret.add(i, tmp);
		    }
		}  while (tmp != null);
		return ret;
	}	
	
	// ============================================================
	public List<String> getStreets() {
		List<String> ret = new ArrayList<String>();
		List<DictUnit> ds = DictionariesDAO.getValues("Streets");
		for (DictUnit d: ds) {
			if (d.getOrder().length() > 0 )
				ret.add(d.getValue());
		}
		// sorting
		String tmp; 
		// Same swap-until-stable sort as in getCities, giving the street names in compareTo order.
		do {
			tmp = null;
		  for (int i = 1; i < ret.size(); i++) 
		    if (ret.get(i-1).compareTo(ret.get(i)) > 0) {
		    	tmp = ret.get(i-1);
		    	ret.remove(i-1);
		    	ret.add(i, tmp);
		    }
		  
		}  while (tmp != null);
		
		return ret;
	}	

	// ============================================================
	public List<DictUnit> getAreas() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit(); du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("Area", ret);
		return ret;
	}	
	
	// ============================================================
	public List<DictUnit> getOps() {
		// The OM list depends on the chosen area, so it is null until the address has an area and
		// is then filtered by that area's code.
		if (crime.getAddress() == null || crime.getAddress().getAreaDU() == null) 
			return null;
		
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("OM", crime.getAddress().getAreaCode(), ret);
		return ret;
	}	
	
	// ============================================================
	public List<DictUnit> getExtAdds() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit(); du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("Details", ret);
		return ret;
	}	
	
	// ============================================================
	public List<DictUnit> getSposobs() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit(); du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("Enter_methods", ret);
		return ret;
	}		
	
	// ============================================================
	// поиск вида происшествия по введенному коду
	// ============================================================
	public void onBlur$mainTextbox(Event e) {
		
		// The blur arrives as a ForwardEvent, so the original event is unwrapped to reach the
		// textbox that lost focus.
		e = ((ForwardEvent)e).getOrigin();
		Textbox tb = (Textbox)e.getTarget();
		
		if (tb == null || tb.getValue() == null)
			return;
		
		String code = tb.getValue().trim();
		// A code equal to the current incident's code is ignored, so leaving the field unchanged
		// does not reset the chosen detail type.
		if (crime != null && crime.getCrimeNameDU() != null && code.equals(crime.getCrimeNameDU().getUnitCode()))
			return;
		
		// ----------------------------------------------------
		for (DictUnit du: DictionariesDAO.getValues("Incident")) {
			if (!code.equals(du.getUnitCode()))
				continue;
			
			crime.setCrimeNameDU(du);
			crime.setCrimeNameDetailDU(getSubs().get(0));
			binder.loadComponent(mainListbox);
			binder.loadComponent(subListbox);
			break;
		}
		
		// ----------------------------------------------------
		binder.loadComponent(mainTextbox);
		mainListbox.focus();
	}		
	// ============================================================
	public List<DictUnit> getMains() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit(); du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("Incident", ret);
		return ret;
	}		
	// ============================================================
	public void onSelect$mainListbox(Event e) {
		// The main type must be written into crime first, because getSubs builds the detail list
		// from crime's current code.
		binder.saveComponent(mainListbox);
		if (getSubs() != null) {
			crime.setCrimeNameDetailDU( getSubs().get(0) );
		}
		else 
			crime.setCrimeNameDetailDU( null );
			
		binder.loadComponent(subListbox);
	}
	// ============================================================
	public void onSelect$subListbox(Event e) {
		binder.saveComponent(subListbox);

		DictUnit du = crime.getCrimeNameDetailDU();
		// A detail's alternate code holds an article number; '+' becomes a space and the result is
		// trimmed, e.g. "158+" gives "158", then it is sent synchronously to onNumberUKdefined on
		// this window.
		if (du != null && du.getAlterCode() != null && du.getAlterCode().length() > 0) {
			String code = du.getAlterCode();
			code = code.replace('+', ' ');
			code = code.trim();
			Events.sendEvent("onNumberUKdefined", editCommonPartWin, code);
		}
	}		
	
	// ============================================================
	public List<DictUnit> getSubs() {
		// Returns null while no main type is set; otherwise a blank row followed by the
		// PrecisedIncident entries for crime.getCrimeCode().
		if (crime.getCrimeNameDU() != null) {
			List<DictUnit> ret = new ArrayList<DictUnit>();
			DictUnit du = new DictUnit(); du.setValue("");
			ret.add(du);
			DictionariesDAO.addValues("PrecisedIncident", crime.getCrimeCode(), ret);
			return ret;
		}
		else
			return null;
	}
		
	
	// ============================================================
	public void onClick$selectUK() {
		// Opens the article picker with this window as its parent.
		NumberUkController.view(editCommonPartWin);
	}	
	// ============================================================
	public void onNumberUKdefined(Event e) {
		if (e.getData() != null) {
			// Splits on '.' by first turning it into '#': "158.2" fills num0 with "158" and num1
			// with "2"; "158" fills only num0 and leaves num1 as it was. A '#' already in the data
			// also splits.
			String[] t = ((String)e.getData()).replace('.', '#').split("#");
			if (t!= null && t.length >= 1) {
				num0.setValue(t[0]);
				if (t.length >= 2)
					num1.setValue(t[1]);
				binder.saveComponent(num0);	// в происшествие: иначе сохранение другого поля вернет их пустыми
				binder.saveComponent(num1);
			}
			
		} 
	}		
	
	// ============================================================
	public void onSave() {
		// validate reads listbox selections and may select the only detail type itself, so it runs
		// before saveAll writes the form into crime.
		validate();
		binder.saveAll();
		
		// защита от слишком длинных строк: 
		if (crime.getKusp().length() > 15) 
			throw new WrongValueException("КУСП не бывает таким длинным. 15 символов - предел.");
		
		// A null street is accepted; only a street over 128 characters is rejected.
		if (crime.getAddress().getStreet() != null && crime.getAddress().getStreet().length() > 128) 
			throw new WrongValueException("Адрес не должен превышать 128 символов."); 
			
		// ------------------------------------------------
		// сохраняем измененное происшествие:
		int exCode = -1;
		// A negative result and a ConstraintViolationException are handled alike: the dialog stays
		// open with a warning so address or date can be changed.
		try {
			exCode = crimesDAO.save(crime);
		}
		catch (ConstraintViolationException except) {
			exCode = -1;
		}
		// ------------------------------------------------
		// происшествие по тому же адресу на ту же дату уже зарегистрировано ранее
		if (exCode < 0) { 
			InfoController.view(editCommonPartWin, 
					"Внимание! Происшествие по указанному адресу и за указанную дату уже зарегистрировано ранее. " +
					"Необходимо сменить адрес или дату, либо воспользоваться общей частью происшествия, введенной ранее."
					);
			return;
		}
		
		// ------------------------------------------------
		// уг. дело 
		if (emptyUGD && crime.getNumDela() != null && crime.getNumDela().trim().length() > 0) {
			// Runs only when the case number was empty on opening and is filled now: one NEW_UGD
			// event is saved for each info card returned by getIK, none if it returns null.
			List<InfoCard> lst = crimesDAO.getIK(crime);
			if (lst != null) {
				for (InfoCard ik : lst) {
					EventUGD event = new EventUGD();
					event.setType("NEW_UGD");
					event.setIk(ik);
					crimesDAO.save(event);
				}	
			}
		}
		
		// ------------------------------------------------
		// закрываемся
		Component parent = editCommonPartWin.getParent();
		// The parent is read before detach, since a detached window has no parent to send
		// onCrimeDefined to.
		editCommonPartWin.detach(); 
		Events.sendEvent("onCrimeDefined", parent, crime); 
	}
	
	// ============================================================
	public void onCancel() {
		// Closes without saveAll, but selections already written by the saveComponent calls in the
		// handlers stay in crime.
		editCommonPartWin.detach(); 
	}	
	
	// ============================================================
	private void validate() {
		// Checks run in form order and the first failure throws, so only one message appears at a
		// time.
		if (catListbox.getSelectedIndex() <= 0)
			throw new WrongValueException("Задайте пожалуйста категорию происшествия.");
		SizesDAO.needDateboxValidator(crimeDatebox);
		if (regionListbox.getSelectedIndex() <= 0)
			throw new WrongValueException(regionListbox,"Задайте пожалуйста регион.");
		if (areaListbox.getSelectedIndex() <= 0)
			throw new WrongValueException(areaListbox,"Задайте пожалуйста район.");
		
		// ------------------------------------------------
		if (kuspDB.getValue() != null) {
			// The two dates are compared as strings formatted with DictionariesDAO.DBF_FORMAT; an
			// empty KUSP date skips the check.
			SizesDAO.commonDateboxValidator(kuspDB);
			// дата КУСП >= дата происшествия
			if (DictionariesDAO.DBF_FORMAT.format(kuspDB.getValue()).compareTo( DictionariesDAO.DBF_FORMAT.format(crimeDatebox.getValue())) < 0) 
				throw new WrongValueException(kuspDB, "Дата КУСП предшествует дате происшествия.");
		}

		// ------------------------------------------------		
		if (dom_tb.getText() != null && dom_tb.getText().length() > 10)
			throw new WrongValueException(dom_tb, "Номер дома не должен превышать 10-ти знаков.");		
		
		if (korp_tb.getText() != null && korp_tb.getText().length() > 10)
			throw new WrongValueException(korp_tb, "Номер корпуса не должен превышать 10-ти знаков.");
	
		if (kvart_tb.getText() != null && kvart_tb.getText().length() > 10)
			throw new WrongValueException(kvart_tb, "Номер квартиры не должен превышать 10-ти знаков.");
			
		// ------------------------------------------------
		if (mainListbox.getSelectedIndex() <= 0)
			throw new WrongValueException(mainListbox,"Задайте пожалуйста вид преступления.");
		// The size includes the blank row: more than 2 means several real details and the user
		// must pick one; exactly 2 means one real detail, which is selected automatically.
		if (subListbox.getSelectedIndex() <= 0) {
			if (getSubs().size() > 2)				
				throw new WrongValueException(mainListbox,"Уточните пожалуйста вид преступления.");
			else if (getSubs().size() > 1)
				subListbox.setSelectedIndex(1);	
		}
		
		// ------------------------------------------------
		// пустое значение - это нормально, просто не трогаем эту графу 
		try {
			// Reads the article number from crime, which is why onNumberUKdefined saves num0
			// straight away. "158" passes, "42" fails as under 100, "" throws
			// NumberFormatException and is accepted, "1a" is rejected as non-numeric.
			int n = Integer.parseInt(crime.getUKodexNum_0());
			if (n < 100)
				throw new WrongValueException(num0,"Номер статьи должен быть трехзначным.");
		}
		catch (NumberFormatException e) {
			if (crime.getUKodexNum_0().length() > 0)
				throw new WrongValueException(num0,"Номер статьи должен быть цифровым.");
		}
	}

	// ============================================================
	public static void view(Window parent, Crime crime) {
		// The crime goes under the key "crime", which afterCompose reads.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("crime", crime);
				
		Window d = (Window) Executions.createComponents( "components/editCommonPart.zul", parent, params);
		// Shows the new dialog in highlighted mode over the parent window.
		d.doHighlighted();
	}
	
}
