/*
 * Drives a ZK window for editing one BadDoc record. view() opens the window with the record as an
 * argument, and afterCompose loads it and any linked person into a data binder. Category, name,
 * country, resume and area are each picked either by typing a dictionary code into a textbox or by
 * choosing from a listbox, and the blur handlers keep the two in step. Choosing a category also
 * preselects a name and country. onOK validates the fields, writes them back, saves through
 * documentsDAO and notifies the parent window. It then either closes the window or clears the
 * record so another can be entered.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.BadDoc;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Person;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.DocumentsDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.dao.SizesDAO;
import LANTANIX.zk.MainLayoutComposer;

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
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Longbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller                                   
@AppliedTo("moneyEditWin") 
public class MoneyEditController {
	@Resource private Window moneyEditWin;
	@Resource private Textbox catTextbox;    	 		
	@Resource private Listbox catListbox;
	@Resource private Textbox nameTextbox;    	
	@Resource private Listbox nameListbox;
	@Resource private Textbox countryTextbox;    	
	@Resource private Listbox countryListbox;
	@Resource private Textbox nomTextbox;
	@Resource private Longbox sizeLongbox;

	@Resource private Textbox modYear;
	@Resource private Textbox serTextbox;
	@Resource private Textbox numberTB;

	@Resource private Textbox yearSerTB;
	@Resource private Textbox cntrlTB;
	@Resource private Textbox bankTB;

	@Resource private Textbox metTextbox;    	
	@Resource private Listbox metListbox;

	@Resource private Textbox areaTextbox;    	
	@Resource private Listbox areaListbox;

	@Resource private Textbox snumberTB;
	@Resource private Textbox clisheTB;
	
	@Resource private Checkbox chStand;

	@Resource private Datebox recDateDB;
	@Resource private Datebox expDateDB;
	@Resource private Datebox kuspDateDB;
	

	@Resource private PersonModel personModel;

	@Resource private DocumentsDAO documentsDAO;
	
	/**
	 * The binder is created in afterCompose, and every handler below uses it, so they all depend
	 * on afterCompose having run first.
	 */
	private AnnotateDataBinder binder;

	private BadDoc badDoc;
	private Person person;
	private Boolean standart = false;

	public BadDoc getBadDoc() { return badDoc; }
	public void setBadDoc(BadDoc badDoc) { this.badDoc = badDoc; }
	public Person getPerson() { return person; }
	public void setPerson(Person person) { this.person = person; }
	public Boolean getStandart() { return standart; }
	public void setStandart(Boolean standart) { this.standart = standart; }
	
	@AfterCompose
	public void afterCompose() {
		// view() supplies the record under the key badDoc; the next line dereferences it, so it
		// must not be null.
		badDoc = (BadDoc)Executions.getCurrent().getArg().get("badDoc");
		// person stays null when the record has no linked person; getPersonExist and getNotPerson
		// are derived from it.
		if (badDoc.getPersonId()!=null) person = documentsDAO.getPerson(badDoc.getPersonId()); 
		
		// The binder is built only after badDoc and person are set, so loadAll fills the
		// components from them.
		binder = new AnnotateDataBinder(moneyEditWin);
		binder.loadAll();
	}

	public List<DictUnit> getSourceCodes() {  
		List<DictUnit> ret = new ArrayList<DictUnit>();
		// Each call builds a fresh list with a placeholder at index 0, so every dictionary entry
		// sits one index higher than in the dictionary itself.
		DictUnit tmp = new DictUnit(); tmp.setValue(""); ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("SourceCodes")); 
		return ret;
	}

	public List<DictUnit> getCategories() {  
		List<DictUnit> ret = new ArrayList<DictUnit>();
		// The placeholder has only its value set, so listbox index k maps to
		// getCategories().get(k), and index 0 means no category.
		DictUnit tmp = new DictUnit(); tmp.setValue("-- не определено --"); ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("Documents")); 
		return ret;
	} 
 	public void onBlur$catTextbox(Event e){
		// The blur arrives as a ForwardEvent, so it is unwrapped to reach the textbox that lost
		// focus.
		e = ((ForwardEvent)e).getOrigin();
		Textbox tb = (Textbox)e.getTarget(); 
		if (tb == null || tb.getValue() == null) return;
		String code = tb.getValue().trim(); 
		// An unchanged code returns early, so leaving the field without editing does not reset the
		// name and country defaults.
		if (badDoc!=null && badDoc.getCategoryDU()!=null && code.equals(badDoc.getCategoryDU().getUnitCode())) return;
		// This is a linear scan for the first match; if nothing matches, badDoc keeps its category
		// and only the textbox reload below runs.
		for(DictUnit du : DictionariesDAO.getValues("Documents"))  
			if (code.equals(du.getUnitCode())) {
				badDoc.setCategoryDU(du);
				binder.loadComponent(catListbox);
				break;
			}		
		binder.loadComponent(catTextbox);
		// When the reloaded listbox has a selection, defaults are applied just as when the user
		// selects in the listbox.
		int k = catListbox.getSelectedIndex();
		if (k >= 0) setDefs(k);
		// Focus skips to the nominal field, because setDefs has just filled in name and country.
		nomTextbox.focus();
 	} 	

	public List<DictUnit> getNames() {  
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit(); tmp.setValue("-- не определено --"); ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("PrecisedDocuments")); 
		return ret;
	}
	/**
	 * This follows the category handler's pattern but applies no defaults; focus then moves to the
	 * name listbox.
	 */
	public void onBlur$nameTextbox(Event e){
		e = ((ForwardEvent)e).getOrigin();
		Textbox tb = (Textbox)e.getTarget(); 
		if (tb == null || tb.getValue() == null) return;
		String code = tb.getValue().trim();
		if (badDoc!=null && badDoc.getNameDU()!=null && code.equals(badDoc.getNameDU().getUnitCode())) return;
		for(DictUnit du : DictionariesDAO.getValues("PrecisedDocuments"))  
			if (code.equals(du.getUnitCode())) {
				badDoc.setNameDU(du);
				binder.loadComponent(nameListbox);
				break;
			}		
		binder.loadComponent(nameTextbox);
		nameListbox.focus();
	}

	public List<DictUnit> getCountries() {  
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit(); tmp.setValue("-- не определено --"); ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("Countries")); 
		return ret;
	}
	public void onBlur$countryTextbox(Event e){
		e = ((ForwardEvent)e).getOrigin();
		Textbox tb = (Textbox)e.getTarget(); 
		if (tb == null || tb.getValue() == null) return;
		String code = tb.getValue().trim(); 
		if (badDoc!=null && badDoc.getCountryDU()!=null && code.equals(badDoc.getCountryDU().getUnitCode())) return;
		for(DictUnit du : DictionariesDAO.getValues("Countries"))  
			if (code.equals(du.getUnitCode())) {
				badDoc.setCountryDU(du);
				binder.loadComponent(countryListbox);
				break;
			}		
		binder.loadComponent(countryTextbox);
		countryListbox.focus();
	}

	public List<DictUnit> getResumes() {  
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit(); tmp.setValue("-- не определено --"); ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("ResumeTED")); 
		return ret;
	}
	public void onBlur$metTextbox(Event e){
		e = ((ForwardEvent)e).getOrigin();
		Textbox tb = (Textbox)e.getTarget(); 
		if (tb == null || tb.getValue() == null) return;
		String code = tb.getValue().trim(); 
		if (badDoc!=null && badDoc.getResumeDU()!=null && code.equals(badDoc.getResumeDU().getUnitCode())) return;
		for(DictUnit du : DictionariesDAO.getValues("ResumeTED"))  
			if (code.equals(du.getUnitCode())) {
				badDoc.setResumeDU(du);
				binder.loadComponent(metListbox);
				break;
			}		
		binder.loadComponent(metTextbox);
		metListbox.focus();
	}

	public List<DictUnit> getAreas() {  
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit(); tmp.setValue("-- не определено --"); ret.add(tmp);
		ret.addAll(DictionariesDAO.getValues("Area")); 
		return ret;
	}
	public void onBlur$areaTextbox(Event e){
		e = ((ForwardEvent)e).getOrigin();
		Textbox tb = (Textbox)e.getTarget(); 
		if (tb == null || tb.getValue() == null) return;
		String code = tb.getValue().trim(); 
		if (badDoc!=null && badDoc.getAreaDU()!=null && code.equals(badDoc.getAreaDU().getUnitCode())) return;
		for(DictUnit du : DictionariesDAO.getValues("Area"))  
			if (code.equals(du.getUnitCode())) {
				badDoc.setAreaDU(du);
				binder.loadComponent(areaListbox);
				break;
			}		
		binder.loadComponent(areaTextbox);
		areaListbox.focus();
	}
	
	public void onSelect$catListbox(Event e){
		int k = catListbox.getSelectedIndex();
		setDefs(k);
	}
	
	// Preselects the document name and country that match the chosen category.
	private void setDefs(int k) {
		// k indexes getCategories(), which has the same order as the listbox. Example: code "11"
		// selects the name entry with code "217" and the country entry with code "200". If "217"
		// is the third dictionary name, its index is 3 because of the placeholder.
		String code = getCategories().get(k).getUnitCode();
		if ("10".equals(code)) {
			nameListbox.setSelectedIndex(getIndexByCode(getNames(), "002"));
			countryListbox.setSelectedIndex(getIndexByCode(getCountries(), "153"));
		} else if ("11".equals(code)) {
			nameListbox.setSelectedIndex(getIndexByCode(getNames(), "217"));
			countryListbox.setSelectedIndex(getIndexByCode(getCountries(), "200"));
		} else if ("12".equals(code)) {
			nameListbox.setSelectedIndex(getIndexByCode(getNames(), "001"));
			countryListbox.setSelectedIndex(getIndexByCode(getCountries(), "136"));
		} else if ("13".equals(code)) {
			nameListbox.setSelectedIndex(0);
			countryListbox.setSelectedIndex(getIndexByCode(getCountries(), "136"));
		} else {
			nameListbox.setSelectedIndex(0);
			countryListbox.setSelectedIndex(0);
		}
		// Both selected entries are copied into badDoc and the code textboxes are reloaded, so
		// both widgets agree. When no default applies, the placeholder is stored.
		badDoc.setNameDU(getNames().get(nameListbox.getSelectedIndex()));
		binder.loadComponent(nameTextbox);
		badDoc.setCountryDU(getCountries().get(countryListbox.getSelectedIndex()));
		binder.loadComponent(countryTextbox);
	} 
	/**
	 * Returns the first index whose unit code equals code; a null code or no match gives 0, the
	 * placeholder. The return below runs after the loop, despite its indentation.
	 */
	private int getIndexByCode(List<DictUnit> lst, String code){
		if (code == null) return 0;
		for (int i = 0; i < lst.size(); i++) 
			if (code.equals(lst.get(i).getUnitCode()))  return i;
			return 0;
	}

	/**
	 * This and the following category flags read the listbox selection and fall back to the stored
	 * category code when nothing is selected. getIsRus is true for codes "12" and "13".
	 */
	public boolean getIsRus() {
		int k = catListbox.getSelectedIndex();
		if (k<0) {
			if ("12".equals(badDoc.getCategoryCode()) || "13".equals(badDoc.getCategoryCode())) return true;
			else return false;
		} 
		if ("12".equals(getCategories().get(k).getUnitCode()) || 
				"13".equals(getCategories().get(k).getUnitCode())) return true;
		else return false;

	}
	public boolean getNoRus() {
		return !getIsRus();
	}
	public boolean getIsBuks() {
		int k = catListbox.getSelectedIndex();
		if (k<0)
			return "10".equals(badDoc.getCategoryCode());
		return "10".equals(getCategories().get(k).getUnitCode());
	}
	public boolean getIsRubl() {
		int k = catListbox.getSelectedIndex();
		if (k<0)
			return "12".equals(badDoc.getCategoryCode());
		return "12".equals(getCategories().get(k).getUnitCode());
	}
	public boolean getNoRubl() {
		return !getIsRubl();
	}
	
	/**
	 * getPersonExist and getNotPerson are exact opposites, so one can drive visibility for each
	 * case.
	 */
	public boolean getPersonExist() {
		if (person != null) return true;
		else return false;
	}
	public boolean getNotPerson() {
		if (person == null) return true;
		else return false;
	}

	/**
	 * Puts the linked person into the shared personModel before navigating to the person view.
	 */
	public void onClick$goPerson() {
		personModel.setSelectedPerson(person);
		MainLayoutComposer.goTo("onePerson");
		
	}
	
	/**
	 * A new, empty Person goes into personModel before the person editor opens with this window as
	 * its parent.
	 */
	public void onClick$addPerson() {
		person = new Person();
		personModel.setSelectedPerson(person);
		EditPersonController.view (moneyEditWin);
	}
	
	/**
	 * Reads the person back from personModel and links it by id; loadAll refreshes the
	 * person-dependent parts of the form.
	 */
	public void onSavePerson() {
		person = personModel.getSelectedPerson();
		badDoc.setPersonId(person.getId());
		binder.loadAll();
	}
	
	public void onOK() {
		// Validation throws WrongValueException on the first problem, so nothing is written or
		// saved when a field is wrong.
		validate();
		// saveAll copies the component values into badDoc before it is persisted.
		binder.saveAll();
		badDoc.setDeletedChar("N");
		documentsDAO.save(badDoc);
		// The parent is notified synchronously after the save.
		Events.sendEvent("onDocSave", moneyEditWin.getParent(), null);

		// When chStand is unchecked the window closes. Otherwise the entered values stay for the
		// next entry, and the id, person link, expertz and evidence are cleared so they are not
		// carried into the next save.
		if (chStand.isChecked()==false) moneyEditWin.detach();
		else {
			badDoc.setId(null);
			badDoc.setPersonId(null);
			badDoc.setExpertz(null);
			badDoc.setEvidence(null);
			binder.loadAll();
			
			// Focus goes to the first field used by the current category group.
			if (getIsRus()) serTextbox.focus();
			else snumberTB.focus();
		}
	}
	private void validate() {
		// The three dateboxes are checked first, so a date error is reported before any other
		// field.
		SizesDAO.commonDateboxValidator(recDateDB);
		SizesDAO.commonDateboxValidator(expDateDB);
		SizesDAO.commonDateboxValidator(kuspDateDB);
		
		Listitem li = catListbox.getSelectedItem();
		// From here on k is non-negative, which the category lookups below rely on.
		if (li==null) throw new WrongValueException(catListbox, "Задайте пожалуйста категорию.");

    	int k = catListbox.getSelectedIndex();
		// A missing name is filled from the category defaults rather than rejected; this also
		// overwrites the country selection.
		if (nameListbox.getSelectedItem()==null) setDefs(k);

		if (nomTextbox.getValue() == null) throw new WrongValueException(nomTextbox, "Задайте пожалуйста номинал.");

		int nom;
		try {
			// The raw text is parsed, so "12.5" or "abc" gives the not-recognized error, and "0"
			// or "-5" fails the next check.
			nom = Integer.parseInt(nomTextbox.getText());
		} catch (Exception e) {
			throw new WrongValueException(nomTextbox, "Номинал не распознан.");
		}
		if (nom <= 0) throw new WrongValueException(nomTextbox, "Номинал должен быть больше нуля.");
		// Required fields depend on the category. "12" needs year, series and number; "10" needs
		// year/series, control and bank; "10" and "11" also need serial number and cliché; other
		// categories need none of these.
		if ("12".equals(getCategories().get(k).getUnitCode()) ){ 
			if (isBlank(modYear)) throw new WrongValueException(modYear, "Задайте пожалуйста год модификации.");
			if (isBlank(serTextbox)) throw new WrongValueException(serTextbox, "Задайте пожалуйста серию.");
			if (isBlank(numberTB)) throw new WrongValueException(numberTB, "Задайте пожалуйста номер.");
		}
		if ("10".equals(getCategories().get(k).getUnitCode()) ){ 
			if (isBlank(yearSerTB)) throw new WrongValueException(yearSerTB, "Задайте пожалуйста год(серия).");
			if (isBlank(cntrlTB)) throw new WrongValueException(cntrlTB, "Задайте пожалуйста контрольную букву и цифру.");
			if (isBlank(bankTB)) throw new WrongValueException(bankTB, "Задайте пожалуйста банк.");
		}
		if ("10".equals(getCategories().get(k).getUnitCode()) || "11".equals(getCategories().get(k).getUnitCode())) { 
			if (isBlank(snumberTB)) throw new WrongValueException(snumberTB, "Задайте пожалуйста серийный номер.");
			if (isBlank(clisheTB)) throw new WrongValueException(clisheTB, "Задайте пожалуйста клише.");
		}

		// The quantity must be present and greater than zero; it is checked last.
		if (sizeLongbox.getValue()==null) throw new WrongValueException(sizeLongbox, "Задайте пожалуйста количество.");
		if (sizeLongbox.getValue()<=0L) throw new WrongValueException(sizeLongbox, "количество должно быть больше нуля.");
	}

	/**
	 * Null text and text that is only whitespace both count as blank.
	 */
	private static boolean isBlank(Textbox tb) {
		String v = tb.getValue();
		return v == null || v.trim().length() == 0;
	}

	public void onAudit() {
		// After a reset in chStand mode the id is null, so this passes null.
		AuditViewController.view(moneyEditWin, badDoc.getId());
	}
	
	/**
	 * Static entry point: the document is passed under the key afterCompose reads, and the new
	 * window is shown highlighted over the parent.
	 */
	public static void view(Window parent, BadDoc doc) {   
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("badDoc", doc); 

		Window d = (Window)Executions.createComponents("forms/moneyEdit.zul", parent, params);
		d.doHighlighted();
	}
}
