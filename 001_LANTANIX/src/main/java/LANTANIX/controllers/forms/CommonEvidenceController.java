/*
 * Drives the ZK dialog that creates a new evidence item or edits an existing one. The static view
 * methods open the form and pass crime, evidence, expertise and OMP as creation arguments, and
 * afterCompose reads them back to work out the crime and build or reload the evidence. A new item
 * opened from an expertise gets one plan entry whose code is mapped from that expertise. The
 * evidence, fio and category fields are shared by the data binder and the click handlers, which
 * add or remove plan entries and redraw the plan grid. Saving validates the form, writes the bound
 * values back, stores the item, tells the parent window and closes the dialog.
 */
package LANTANIX.controllers.forms;

import LANTANIX.controllers.components.AddPlanUnitController;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.Omp;
import LANTANIX.core.Person;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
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
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Контроллер для добавления нового вещдока.
 */
@Scope("idspace")
@Controller
@AppliedTo(value="commonEvidenceWin")
public class CommonEvidenceController {

    /**
     * Root window of the form; it is the binder's scope, the parent of the plan-unit dialog, and
     * its parent receives onAlterSelect after a save.
     */
    @Resource
    private Window commonEvidenceWin;
    @Resource
    private CrimesDAO crimesDAO;
    /**
     * Hidden in afterCompose when the crime is taken from an expertise.
     */
    @Resource
    private Row ompRow;
    /**
     * Reloaded through the binder after every change to the evidence plan, so the grid matches
     * evidence.getPlan().
     */
    @Resource
    private Grid gridPlan;
    @Resource
    private Combobox evName;
    @Resource
    private Intbox evSize;
    @Resource
    private Label evPlan;
    @Resource
    private Textbox fName;
    @Resource
    private Textbox iName;
    @Resource
    private Textbox numberTB;
    @Resource
    private Textbox oName;
    @Resource
    private Listbox categ;
    @Resource
    private SessionUser sessionUser;

    /**
     * Created at the end of afterCompose; every handler that calls it must run after that.
     */
    private AnnotateDataBinder binder;

    /**
     * Taken from the creation arguments; any of them may be null, and crime stays null if no
     * argument yields one.
     */
    private Expertz expertz;
    private Omp omp;
	private Crime crime;
    /**
     * Either the evidence passed in, reloaded through crimesDAO, or a new one bound to crime and
     * omp.
     */
    private Evidence evidence;
    private Person fio;
    /**
     * Looked up from the evidence's category code in afterCompose; on save its unit code is
     * written back into the evidence.
     */
    private DictUnit category;  // категория отпечатков пальцев.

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

   
    /**
     * Resolves the crime first because a new evidence item copies it, then builds the evidence and
     * only then creates the binder, so loadAll sees the final field values.
     */
    @AfterCompose
    public void afterCompose() {
        // преступление берем из аргументов, а если не задано - из экспертизы или ОМП.
        expertz = (Expertz)Executions.getCurrent().getArg().get("expertz");
        omp = (Omp)Executions.getCurrent().getArg().get("omp");
        crime = (Crime)Executions.getCurrent().getArg().get("crime");
        
        // An explicit crime argument wins; otherwise the expertise is tried before the OMP, and
        // only the expertise path hides the OMP row.
        if (crime == null) {
        	if (expertz != null) {
        		crime = expertz.getCrime();
        		ompRow.setVisible(false);
        	} else if (omp != null) crime = omp.getCrime();
        }
        // No evidence argument means a new item is being created.
        evidence = (Evidence)Executions.getCurrent().getArg().get("evidence");
        if (evidence == null) {
            evidence = new Evidence();
            evidence.setCrime(crime);
            evidence.setOmp(omp);
            if (expertz != null) {
            	// новый вещдок сразу включаем в план назначенной экспертизы.
            	ForExpertz fe = new ForExpertz();
            	fe.setEvidence(evidence);
            	fe.setGenusCode(expertz.getGenusCode());
				// Genus codes "01", "03", "15" and "20" use code1 unchanged; "02", "16" and "19"
				// map code1 to a fixed code and fall back to their first code when code1 is not
				// listed. Example: genus "02" with code1 "08" gives "02-03", and with code1 "99"
				// gives "02-01".
				if ("01".equals(expertz.getGenusCode()) || 
					"03".equals(expertz.getGenusCode()) || 
					"15".equals(expertz.getGenusCode())) {
					fe.setExpertzCode(expertz.getCode1());
				} else if ("02".equals(expertz.getGenusCode())) {
					if ("01".equals(expertz.getCode1())) fe.setExpertzCode("02-01");
					else if ("03".equals(expertz.getCode1())) fe.setExpertzCode("02-02");
					else if ("07".equals(expertz.getCode1())) fe.setExpertzCode("02-06");
					else if ("08".equals(expertz.getCode1())) fe.setExpertzCode("02-03");
					else if ("12".equals(expertz.getCode1())) fe.setExpertzCode("02-04");
					else if ("16".equals(expertz.getCode1())) fe.setExpertzCode("02-05");
					else fe.setExpertzCode("02-01");
				} else if ("16".equals(expertz.getGenusCode())) {
					if ("01".equals(expertz.getCode1())) fe.setExpertzCode("16-01");
					else if ("02".equals(expertz.getCode1())) fe.setExpertzCode("16-06");
					else if ("03".equals(expertz.getCode1())) fe.setExpertzCode("16-14");
					else if ("04".equals(expertz.getCode1())) fe.setExpertzCode("16-12");
					else if ("05".equals(expertz.getCode1())) fe.setExpertzCode("16-10");
					else if ("06".equals(expertz.getCode1())) fe.setExpertzCode("16-04");
					else if ("07".equals(expertz.getCode1())) fe.setExpertzCode("16-13");
					else if ("08".equals(expertz.getCode1())) fe.setExpertzCode("16-09");
					else if ("09".equals(expertz.getCode1())) fe.setExpertzCode("16-06");
					else if ("11".equals(expertz.getCode1())) fe.setExpertzCode("16-15");
					else if ("13".equals(expertz.getCode1())) fe.setExpertzCode("16-08");
					else if ("14".equals(expertz.getCode1())) fe.setExpertzCode("16-07");
					else fe.setExpertzCode("16-01");
				} else if ("19".equals(expertz.getGenusCode())) {
					// This single case also presets the evidence category to "02", which
					// afterCompose then resolves to the category DictUnit.
					if ("01".equals(expertz.getCode1())) {
						fe.setExpertzCode("19-01");
						evidence.setCategory("02");
					} else if ("02".equals(expertz.getCode1())) fe.setExpertzCode("19-06");
					else if ("03".equals(expertz.getCode1())) fe.setExpertzCode("19-12");
					else if ("04".equals(expertz.getCode1())) fe.setExpertzCode("19-05");
					else if ("05".equals(expertz.getCode1())) fe.setExpertzCode("19-08");
					else if ("06".equals(expertz.getCode1())) fe.setExpertzCode("19-07");
					else if ("07".equals(expertz.getCode1())) fe.setExpertzCode("19-13");
					else if ("08".equals(expertz.getCode1())) fe.setExpertzCode("19-09");
					else if ("09".equals(expertz.getCode1())) fe.setExpertzCode("19-10");
					else if ("10".equals(expertz.getCode1())) fe.setExpertzCode("19-11");
					else if ("11".equals(expertz.getCode1())) fe.setExpertzCode("19-14");
					else if ("13".equals(expertz.getCode1())) fe.setExpertzCode("19-15");
					else fe.setExpertzCode("19-01");
				} else if ("20".equals(expertz.getGenusCode())) {
					fe.setExpertzCode(expertz.getCode1());
				} else {
					// Any other genus takes the unit code of the first ImprssmntExhibit entry for
					// that genus, so the lookup must return at least one entry.
					fe.setExpertzCode(DictionariesDAO.getValues("ImprssmntExhibit", expertz.getGenusCode()).get(0).getUnitCode());
				}
				evidence.getPlan().add(fe);
            }
        } else {
            // The binder works on the object returned by reload, not on the one passed in.
            evidence = crimesDAO.reload(evidence);
        }
        fio = evidence.getPerson();
        // The category code may be unset for a new item; the result then depends on what
        // DictionariesDAO.getValue returns for it.
        category = DictionariesDAO.getValue("FingprntCategory", evidence.getCategory());
        binder = new AnnotateDataBinder(commonEvidenceWin);
        binder.loadAll();
    }
    
    /**
     * Copies the value strings of the EvidenceNames dictionary in the order the DAO returns them.
     */
    public List<String> getAllNames() {
    	List<String> ret = new ArrayList<>();
    	List<DictUnit> ldu = DictionariesDAO.getValues("EvidenceNames");
    	for (DictUnit du : ldu) ret.add(du.getValue());
    	return ret;
    }
    
    /**
     * The leading Omp is a blank placeholder with no id; if it is selected, the save step turns it
     * back into no OMP.
     */
    public List<Omp> getAllOmp() {
    	List<Omp> ret = new ArrayList<>();
    	Omp tmp = new Omp(); 
    	ret.add(tmp);
    	ret.addAll(crimesDAO.getOMP(crime));
    	return ret;
    }
    
    /**
     * The placeholder entry is at index 0, which validate treats as no category chosen.
     */
    public List<DictUnit> getAllCategories() {
    	List<DictUnit> ret = new ArrayList<>();
    	DictUnit du = new DictUnit();
    	du.setValue("-- задайте категорию --");
    	ret.add(du);
    	ret.addAll(DictionariesDAO.getValues("FingprntCategory"));
    	return ret;
    }
    
    /**
     * The button may be reached through a forwarded event, so the original event is unwrapped to
     * get the clicked component, which holds its plan entry under the attribute "fe".
     */
    public void onClick$delFE (Event e) {
    	if (e instanceof ForwardEvent) {
    		e = ((ForwardEvent)e).getOrigin();
    	}
    	ForExpertz fe = (ForExpertz)e.getTarget().getAttribute("fe");
    	evidence.getPlan().remove(fe);
    	binder.loadComponent(gridPlan);
    }
    
    /**
     * Opens the plan-unit picker with this window as its parent.
     */
    public void onClick$addFE (Event e) {
    	AddPlanUnitController.view(commonEvidenceWin);
    }
    
	/**
	 * Takes a DictUnit in the event data, where referCode is the genus and unitCode the expertise
	 * code, and adds a plan entry only if none has that pair. Example: with "16"/"16-06" already
	 * planned, a unit referring "16" with code "16-06" changes nothing and the grid is not
	 * reloaded.
	 */
	public void onAddPlan(Event e) {
		if (e.getData() instanceof DictUnit) {
			DictUnit sDu = (DictUnit)e.getData();
			ForExpertz fe = null;
			for (ForExpertz f : evidence.getPlan()) {
				if (f.getGenusCode().equals(sDu.getReferCode()) &&
						f.getExpertzCode().equals(sDu.getUnitCode())) {
					fe = f;
					break;
				}
			}
			if (fe == null) {
				// если нет в списке, то добавляем.
				fe = new ForExpertz();
				fe.setEvidence(evidence);
				fe.setExpertzCode(sDu.getUnitCode());
				fe.setGenusCode(sDu.getReferCode());
				evidence.getPlan().add(fe);
				binder.loadComponent(gridPlan);
			}
		}
	}
    
    /**
     * validate runs first and throws WrongValueException, so an invalid form stops before anything
     * is written. saveAll must come before the category, person and OMP adjustments, because it is
     * what moves the widget values into the bound fields.
     */
    public void onClick$save(Event e) {
		validate();
		binder.saveAll();
		if (category != null)
			evidence.setCategory(category.getUnitCode());
		if (fio != null) evidence.setPerson(fio);
		// Clears the blank placeholder OMP from getAllOmp, recognised by its null id, so it is not
		// saved as a real reference.
		if (evidence.getOmp() != null && evidence.getOmp().getId() == null) {
				evidence.setOmp(null);
		}
		evidence.setDeletedChar("N");
        crimesDAO.save(evidence);
    	// Sent synchronously with the saved evidence as data, so the parent handles it before the
    	// dialog is detached.
    	Events.sendEvent("onAlterSelect", commonEvidenceWin.getParent(), evidence);
        commonEvidenceWin.detach();
    }

	/**
	 * Requires a non-blank name, a quantity above zero and at least one planned use. The number is
	 * required only for users of departments "09" and "75". Once any part of the owner's name is
	 * filled in, a category other than the placeholder is required and an empty fio gets a new
	 * Person.
	 */
	private void validate() {
		if (evName.getValue() == null || evName.getValue().trim().length() == 0)
			throw new WrongValueException(evName, "Задайте пожалуйста наименование предмета.");
		if (evSize.getValue() == null || evSize.getValue() <= 0)
			throw new WrongValueException(evSize, "Задайте пожалуйста количество предметов.");
		if ((numberTB.getValue() == null || numberTB.getValue().trim().length() == 0) &&
			("09".equals(sessionUser.getUser().getDepartmentCode()) || "75".equals(sessionUser.getUser().getDepartmentCode())))
			throw new WrongValueException(numberTB, "Номер обязателен для заполнения.");
		if (evidence.getPlan().size() <= 0)
			throw new WrongValueException(evPlan, "Как минимум одно применение должно быть запланировано.");
		if ((fName.getValue() != null && fName.getValue().trim().length() > 0) || (iName.getValue() != null && iName.getValue().trim().length() > 0) ||
				(oName.getValue() != null && oName.getValue().trim().length() > 0)) {
			// указаны ФИО.
			if (categ.getSelectedIndex() <= 0)
				throw new WrongValueException(evPlan, "Задайте пожалуйста категорию владельца.");
			if (fio == null) {
				fio = new Person();
			}
		}
		
	}
	
	/**
	 * Opens the form from an expertise; the crime is then taken from that expertise in
	 * afterCompose.
	 */
	public static void view(Window parent, Evidence evid, Expertz exp) {
		view (parent, null, evid, exp, null);
	}
	
	/**
	 * Opens the form for a crime with no expertise or OMP.
	 */
	public static void view(Window parent, Crime crime, Evidence evid) {
		view (parent, crime, evid, null, null);
	}

    /**
     * Argument keys must match those read in afterCompose; null values are allowed, and evid null
     * means a new item.
     */
    public static void view(Window parent, Crime crime, Evidence evid, Expertz exp, Omp omp) {
        Map<String, Object> params = new HashMap<>();
		params.put("crime", crime);
		params.put("evidence", evid);
		params.put("expertz", exp);
		params.put("omp", omp);
        Window d = (Window) Executions.createComponents("forms/commonEvidence.zul", parent, params);
        d.doHighlighted();
    }

}
