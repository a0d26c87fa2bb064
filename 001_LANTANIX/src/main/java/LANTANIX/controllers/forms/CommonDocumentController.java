/*
 * Runs a ZK dialog that creates or edits a document-type Evidence record for a crime, opened
 * directly, from an Expertz, or from an Omp. view() opens forms/commonDocument.zul and passes
 * crime, evidence, expertz and omp as arguments. afterCompose resolves the crime, loads or builds
 * the Evidence, and copies extra attributes into bean properties that an AnnotateDataBinder shows
 * in the window; those attributes are AField rows keyed by table T_SYS_EVIDENCE, the evidence id
 * and a name. onClick$save validates the form, writes the bound values back, saves the evidence
 * and then each AField, notifies the parent window and closes the dialog.
 */
package LANTANIX.controllers.forms;

import LANTANIX.controllers.components.AddPlanUnitController;
import LANTANIX.core.AField;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.Omp;
import LANTANIX.core.Person;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.CrimesDAO;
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@AppliedTo("commonDocumentWin")
@Scope("idspace")
public class CommonDocumentController {
	
	@Resource private Window commonDocumentWin;

	@Resource private CrimesDAO crimesDAO;
	@Resource private AFieldDAO aFieldDAO;
	
	/**
	 * Hidden in afterCompose when the dialog is opened for an Expertz.
	 */
	@Resource private Row ompRow;
	@Resource private Grid gridPlan;

	@Resource private Intbox evSize;
	@Resource private Label evPlan;
	@Resource private Textbox fName;
	@Resource private Textbox iName;
	@Resource private Textbox oName;
	@Resource private Listbox categ;
	@Resource private Listbox catLB;
	
	/**
	 * Created at the end of afterCompose; the click and plan handlers call it, so they must not
	 * run before composition finishes.
	 */
	private AnnotateDataBinder binder;

	private Expertz expertz;
	private Omp omp;
	private Crime crime;
	private Evidence evidence;

	/**
	 * Bound by the binder; onClick$save copies category back as its unit code and copies fio to
	 * the evidence only when it is non-null.
	 */
	private Person fio;
	private DictUnit category;
	
	/**
	 * Each AField holds a stored attribute row and the field after it holds its editable value;
	 * the AField stays null for new evidence or a missing row, and onClick$save creates it.
	 */
	private AField afieldDC;
	private DictUnit docCategory;
	private AField afieldDN;
	private DictUnit docName;
	
	private AField nominalAF;
	private String nominal;
	private AField seriaAF;
	private String serial;
	private AField numberAF;
	private String number;
	private AField familyAF;
	private String family;
	private AField nameAF;
	private String name;
	private AField fatherAF;
	private String father;
	private AField countryAF;
	private DictUnit country;
	private AField departAF;
	private DictUnit depart;
	
	public Evidence getEvidence() {
		return evidence;
	}

	public void setEvidence(Evidence evidence) {
		this.evidence = evidence;
	}

	public Person getFio() {
		return fio;
	}

	public void setFio(Person fio) {
		this.fio = fio;
	}

	public DictUnit getCategory() {
		return category;
	}

	public void setCategory(DictUnit category) {
		this.category = category;
	}

	public DictUnit getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(DictUnit docCategory) {
		this.docCategory = docCategory;
	}

	public DictUnit getDocName() {
		return docName;
	}

	public void setDocName(DictUnit docName) {
		this.docName = docName;
	}

	public String getNominal() {
		return nominal;
	}

	public void setNominal(String nominal) {
		this.nominal = nominal;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFather() {
		return father;
	}

	public void setFather(String father) {
		this.father = father;
	}

	public DictUnit getCountry() {
		return country;
	}

	public void setCountry(DictUnit country) {
		this.country = country;
	}

	public DictUnit getDepart() {
		return depart;
	}

	public void setDepart(DictUnit depart) {
		this.depart = depart;
	}

	/**
	 * Reads the execution arguments, fixes the crime and evidence, fills the bound properties from
	 * stored attributes, then creates the binder and loads every binding.
	 */
	@AfterCompose
    public void afterCompose() {
		
		this.expertz = (Expertz) Executions.getCurrent().getArg().get("expertz");
		this.omp = (Omp) Executions.getCurrent().getArg().get("omp");
		this.crime = (Crime) Executions.getCurrent().getArg().get("crime");
		// An explicit crime argument wins; otherwise it comes from the Expertz, then from the Omp,
		// and with none of the three the dialog fails with WrongValueException.
		if (this.crime==null) {
			if (this.expertz!=null) {
				this.crime = this.expertz.getCrime();
				this.ompRow.setVisible(false);
			} else if (this.omp!=null){
				this.crime = this.omp.getCrime();
			} else {
				throw new WrongValueException("Общая часть происшествия не определена.");
			}
		}
		
		this.evidence = (Evidence) Executions.getCurrent().getArg().get("evidence");
		// New evidence gets input type "T" and, when launched from an Expertz, one ForExpertz plan
		// entry built from that expertise's genus code and code1, so the plan starts non-empty.
		if (this.evidence==null) {
			this.evidence = new Evidence();
			this.evidence.setCrime(this.crime);
			this.evidence.setOmp(this.omp);
			this.evidence.setInputType("T");
			if (this.expertz!=null) {
				ForExpertz fe = new ForExpertz();
				fe.setEvidence(this.evidence);
				fe.setGenusCode(this.expertz.getGenusCode());
				fe.setExpertzCode(this.expertz.getCode1());
				evidence.getPlan().add(fe);
			}
		} else {
			// Attributes are looked up only for existing evidence, because new evidence has no id
			// to key them by.
			this.evidence = this.crimesDAO.reload(this.evidence);
			
			this.afieldDC = this.aFieldDAO.getAField("T_SYS_EVIDENCE", this.evidence.getId(), "DocCategory");
			this.afieldDN = this.aFieldDAO.getAField("T_SYS_EVIDENCE", this.evidence.getId(), "DocName");
			
			this.nominalAF = this.aFieldDAO.getAField("T_SYS_EVIDENCE", this.evidence.getId(), "Nominal");
			this.seriaAF = this.aFieldDAO.getAField("T_SYS_EVIDENCE", this.evidence.getId(), "Serial");
			this.numberAF = this.aFieldDAO.getAField("T_SYS_EVIDENCE", this.evidence.getId(), "Number");
			this.familyAF = this.aFieldDAO.getAField("T_SYS_EVIDENCE", this.evidence.getId(), "Family");
			this.nameAF = this.aFieldDAO.getAField("T_SYS_EVIDENCE", this.evidence.getId(), "Name");
			this.fatherAF = this.aFieldDAO.getAField("T_SYS_EVIDENCE", this.evidence.getId(), "Father");
			this.countryAF = this.aFieldDAO.getAField("T_SYS_EVIDENCE", this.evidence.getId(), "Country");
			this.departAF = this.aFieldDAO.getAField("T_SYS_EVIDENCE", this.evidence.getId(), "Department");
		}
		this.fio = this.evidence.getPerson();
		// The stored category code is turned back into a FingprntCategory dictionary entry for the
		// list box.
		this.category = DictionariesDAO.getValue("FingprntCategory", this.evidence.getCategory());

		// Dictionary-backed attributes are stored as unit codes and mapped back to DictUnit
		// entries; the text attributes below are copied as they are.
		if (this.afieldDC != null)
			this.docCategory = DictionariesDAO.getValue("Documents", this.afieldDC.getValue());
		if (this.afieldDN != null)
			this.docName = DictionariesDAO.getValue("PrecisedDocuments", this.afieldDN.getValue());

		if (this.nominalAF != null)
			this.nominal = this.nominalAF.getValue();
		if (this.seriaAF != null)
		this.serial = this.seriaAF.getValue();
		if (this.numberAF != null)
		this.number = this.numberAF.getValue();
		if (this.familyAF != null)
		this.family = this.familyAF.getValue();
		if (this.nameAF != null)
		this.name = this.nameAF.getValue();
		if (this.fatherAF != null)
		this.father = this.fatherAF.getValue();
		
		if (this.countryAF != null)
			this.country = DictionariesDAO.getValue("Countries", this.countryAF.getValue());
		if (this.departAF != null)
			this.depart = DictionariesDAO.getValue("Vedomstv", this.departAF.getValue());
		
		// The binder is built only after every property is set, so loadAll shows the loaded
		// values.
		this.binder = new AnnotateDataBinder(this.commonDocumentWin);
		this.binder.loadAll();
	    
	}

	/**
	 * The first entry is a placeholder with only a value set, which puts "nothing chosen" at
	 * selected index 0.
	 */
	public List<DictUnit> getDocCategories() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("-- задайте категорию --");
		ret.add(du);
		DictionariesDAO.addValues("Documents", ret);
		return ret;
	}
	
	/**
	 * Returns null until a document category is chosen, then passes that category's unit code to
	 * addValues along with the dictionary name.
	 */
	public List<DictUnit> getDocNames() {
		if (this.docCategory != null) {
			List<DictUnit> ret = new ArrayList<DictUnit>();
			DictUnit du = new DictUnit();
			du.setValue("-- задайте наименование --");
			ret.add(du);
			DictionariesDAO.addValues("PrecisedDocuments", this.docCategory.getUnitCode(), ret);
			return ret;
		}
		else
			return null;
	}

	public List<DictUnit> getCountries() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("-- задайте страну --");
		ret.add(du);
		DictionariesDAO.addValues("Countries", ret);
		return ret;
	}
	
	public List<DictUnit> getDeparts() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("-- задайте ведомство --");
		ret.add(du);
		DictionariesDAO.addValues("Vedomstv", ret);
		return ret;
	}

	/**
	 * The blank Omp at the head of the list has no id, and onClick$save turns an Omp without an id
	 * into null, so choosing it stores no Omp.
	 */
	public List<Omp> getAllOmp() {
		List<Omp> ret = new ArrayList<Omp>();
		ret.add(new Omp());	//заглушка
		ret.addAll(this.crimesDAO.getOMP(this.crime));
		return ret;
	}

	public List<DictUnit> getAllCategories() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("-- задайте категорию --");
		ret.add(du);
		DictionariesDAO.addValues("FingprntCategory", ret);
		return ret;
	}

	/**
	 * A forwarded click is unwrapped to its origin so that getTarget is the clicked component
	 * carrying the plan entry in its "fe" attribute; the plan grid is then reloaded to drop the
	 * row.
	 */
	public void onClick$delFE(Event e) {
		if (e instanceof ForwardEvent)
			e = ((ForwardEvent)e).getOrigin();
		ForExpertz fe = (ForExpertz) e.getTarget().getAttribute("fe");
		this.evidence.getPlan().remove(fe);
		this.binder.loadComponent(this.gridPlan);
	}

	/**
	 * Opens the plan-unit picker over this window.
	 */
	public void onClick$addFE(Event e) {
		AddPlanUnitController.view(commonDocumentWin);
	}

	/**
	 * Events whose data is not a DictUnit are ignored, and an existing entry is matched on genus
	 * code against referCode and expertz code against unitCode. For example, picking referCode
	 * "G", unitCode "E" twice adds one entry, and the grid reloads only when an entry is added.
	 */
	public void onAddPlan(Event e) {
		if (e.getData() instanceof DictUnit) {
			DictUnit sDu = (DictUnit) e.getData();
			ForExpertz fe = null;
			for (ForExpertz f: this.evidence.getPlan()) {
				if (f.getGenusCode().equals(sDu.getReferCode()) && 
						f.getExpertzCode().equals(sDu.getUnitCode())) {
					fe = f;
					break;
				}
			}
			if (fe == null) {
				fe = new ForExpertz();
				fe.setEvidence(this.evidence);
				fe.setExpertzCode(sDu.getUnitCode());
				fe.setGenusCode(sDu.getReferCode());
				this.evidence.getPlan().add(fe);
				this.binder.loadComponent(this.gridPlan);
			}
		}
	}

	/**
	 * validate runs first, so a thrown WrongValueException leaves everything unsaved; saveAll then
	 * copies the inputs into the bean properties before they reach the evidence.
	 */
	public void onClick$save(Event e) {
		this.validate();
		this.binder.saveAll();
		if (this.category != null)
			this.evidence.setCategory(this.category.getUnitCode());
		if (this.fio != null)
			this.evidence.setPerson(this.fio);
		// Clears the placeholder Omp chosen from getAllOmp.
		if (this.evidence.getOmp() != null && this.evidence.getOmp().getId() == null)
			this.evidence.setOmp(null);
		// Title rule: with docName chosen, its value; otherwise the docCategory value; otherwise
		// "-".
		if (this.docName != null)
			this.evidence.setTitle(this.docName.getValue());
		else if (this.docCategory != null)
			this.evidence.setTitle(this.docCategory.getValue());
		else
			this.evidence.setTitle("-");
		// The evidence is saved before any AField, because newly created AFields take its id as
		// their record id.
		this.crimesDAO.save(this.evidence);

		// Created on first save with table, record id and name; the value is written only when a
		// category is chosen, so a null choice leaves the stored code unchanged.
		if (this.afieldDC == null) {
			this.afieldDC = new AField();
			this.afieldDC.setTable("T_SYS_EVIDENCE");
			this.afieldDC.setRecordId(this.evidence.getId());
			this.afieldDC.setName("DocCategory");
		}
		if (this.docCategory != null)
			this.afieldDC.setValue(this.docCategory.getUnitCode());
		this.aFieldDAO.save(this.afieldDC);

		if (this.afieldDN == null) {
			this.afieldDN = new AField();
			this.afieldDN.setTable("T_SYS_EVIDENCE");
			this.afieldDN.setRecordId(this.evidence.getId());
			this.afieldDN.setName("DocName");
		}
		if (this.docName != null)
			this.afieldDN.setValue(this.docName.getUnitCode());
		this.aFieldDAO.save(this.afieldDN);
		
		if (this.nominalAF == null) {
			this.nominalAF = new AField();
			this.nominalAF.setTable("T_SYS_EVIDENCE");
			this.nominalAF.setRecordId(this.evidence.getId());
			this.nominalAF.setName("Nominal");
		}
		// Text attributes are always written, null included, so an emptied field overwrites the
		// stored value.
		this.nominalAF.setValue(this.nominal);
		this.aFieldDAO.save(this.nominalAF);

		if (this.seriaAF == null) {
			this.seriaAF = new AField();
			this.seriaAF.setTable("T_SYS_EVIDENCE");
			this.seriaAF.setRecordId(this.evidence.getId());
			this.seriaAF.setName("Serial");
		}
		this.seriaAF.setValue(this.serial);
		this.aFieldDAO.save(this.seriaAF);

		if (this.numberAF == null) {
			this.numberAF = new AField();
			this.numberAF.setTable("T_SYS_EVIDENCE");
			this.numberAF.setRecordId(this.evidence.getId());
			this.numberAF.setName("Number");
		}
		this.numberAF.setValue(this.number);
		this.aFieldDAO.save(this.numberAF);

		if (this.familyAF == null) {
			this.familyAF = new AField();
			this.familyAF.setTable("T_SYS_EVIDENCE");
			this.familyAF.setRecordId(this.evidence.getId());
			this.familyAF.setName("Family");
		}
		this.familyAF.setValue(this.family);
		this.aFieldDAO.save(this.familyAF);

		if (this.nameAF == null) {
			this.nameAF = new AField();
			this.nameAF.setTable("T_SYS_EVIDENCE");
			this.nameAF.setRecordId(this.evidence.getId());
			this.nameAF.setName("Name");
		}
		this.nameAF.setValue(this.name);
		this.aFieldDAO.save(this.nameAF);

		if (this.fatherAF == null) {
			this.fatherAF = new AField();
			this.fatherAF.setTable("T_SYS_EVIDENCE");
			this.fatherAF.setRecordId(this.evidence.getId());
			this.fatherAF.setName("Father");
		}
		this.fatherAF.setValue(this.father);
		this.aFieldDAO.save(this.fatherAF);

		if (this.countryAF == null) {
			this.countryAF = new AField();
			this.countryAF.setTable("T_SYS_EVIDENCE");
			this.countryAF.setRecordId(this.evidence.getId());
			this.countryAF.setName("Country");
		}
		if (this.country != null)
			this.countryAF.setValue(this.country.getUnitCode());
		this.aFieldDAO.save(this.countryAF);

		if (this.departAF == null) {
			this.departAF = new AField();
			this.departAF.setTable("T_SYS_EVIDENCE");
			this.departAF.setRecordId(this.evidence.getId());
			this.departAF.setName("Department");
		}
		if (this.depart != null)
			this.departAF.setValue(this.depart.getUnitCode());
		this.aFieldDAO.save(this.departAF);
		
		// The parent receives the saved evidence as onAlterSelect data before the dialog detaches
		// itself.
		Events.sendEvent("onAlterSelect", this.commonDocumentWin.getParent(), this.evidence);
		this.commonDocumentWin.detach();
	}

	/**
	 * Throws WrongValueException on the offending component; index 0 in the list boxes is the
	 * placeholder, so it counts as no choice.
	 */
	private void validate() {
		//категория владельца всегда должна быть задана
		if (this.catLB.getSelectedIndex() <= 0)
			throw new WrongValueException(this.catLB, "Задайте пожалуйста категорию владельца.");
		//должно быть задано количество и запланировано как минимум 1 применение
		if (this.evSize.getValue() == null || this.evSize.getValue().intValue() <= 0)
			throw new WrongValueException(this.evSize, "Задайте пожалуйста количество документов.");
		// The plan may be emptied through onClick$delFE, so at least one entry is checked for
		// here.
		if (this.evidence.getPlan().size() <= 0)
			throw new WrongValueException(this.evPlan, "Как минимум одно применение должно быть запланировано.");
		// Names are trimmed, so a box holding only spaces does not count. When any name is given,
		// the owner category is required and an empty Person is created so that onClick$save
		// attaches fio to the evidence.
		if ((this.fName.getValue() != null && this.fName.getValue().trim().length() > 0) || 
			(this.iName.getValue() != null && this.iName.getValue().trim().length() > 0) || 
			(this.oName.getValue() != null && this.oName.getValue().trim().length() > 0)) {
			if (this.categ.getSelectedIndex() <= 0)
				throw new WrongValueException(this.categ, "Задайте пожалуйста категорию владельца.");
			if (this.fio == null) 
				this.fio = new Person();
		}
	}
	
	/**
	 * Opens the dialog from an Expertz, which also supplies the crime in afterCompose.
	 */
	public static void view(Window parent, Evidence evid, Expertz exp) {
		CommonDocumentController.view(parent, null, evid, exp, null);
	}
	
	/**
	 * Opens the dialog for a crime with no Expertz or Omp.
	 */
	public static void view(Window parent, Crime crime, Evidence evid) {
		CommonDocumentController.view(parent, crime, evid, null, null);
	}
	
	/**
	 * Null arguments are passed on as null, and afterCompose needs at least one of crime, exp or
	 * omp; evid null means new evidence.
	 */
	public static void view(Window parent, Crime crime, Evidence evid, Expertz exp, Omp omp) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("crime", crime);
		params.put("evidence", evid);
		params.put("expertz", exp);
		params.put("omp", omp);
		// The dialog opens highlighted over the parent, which later receives onAlterSelect from
		// onClick$save.
		Window d = (Window) Executions.createComponents("forms/commonDocument.zul", parent, params);
		d.doHighlighted();
	}

}
