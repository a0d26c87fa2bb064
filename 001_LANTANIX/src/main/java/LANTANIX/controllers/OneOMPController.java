/*
 * Backs a ZK window for editing the OMP record currently selected in crimeModel: its actions,
 * specialists, fingerprinted persons and evidence counts. afterCompose copies the record's
 * evidence into evids, and each slot getter lazily moves matching items out of evids into a
 * fixed-size list of editable StEvidence rows. On save, validateAndSave validates the form and
 * writes queued specialist and person changes from sioSaves and dactSaves. It then puts the slot
 * rows back into evids through restoreEvids and saves the record. Last, it saves every item in
 * evids and flags as deleted any earlier evidence no longer among them.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.NewSpecController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.DeleteOmpController;
import LANTANIX.controllers.forms.RepairOmpController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.OmpDact;
import LANTANIX.core.Person;
import LANTANIX.core.SpecInOMP;
import LANTANIX.core.User;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.SizesDAO;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace") 
@Controller
@AppliedTo("oneOMPwin")
public class OneOMPController
{

	@Resource
	private Window oneOMPwin;
	
	@Resource
	private Textbox name1;
	@Resource
	private Textbox name2;
	@Resource
	private Textbox name3;
	@Resource	
	private Textbox bPlace;
	@Resource	
	private Datebox	bDate;
	@Resource
	private Datebox ompDB;
	@Resource
	private Listbox catListbox;

	@Resource
	private Listbox typeLB;
	
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private PersonDAO personDAO;

	private static final String pageName = "Осмотр места происшествия.";
	private static final String fileName = "components/header.zul";
	
	/**
	 * One checkbox row per dictionary entry; active starts true when the entry's code appears in
	 * the OMP's done string, and validateAndSave rebuilds that string from the flags.
	 */
	public class Action
	{
		public Boolean active = false;
		public DictUnit du;
		public Action(DictUnit d) {du = d;}
	}
	
	/**
	 * One editable evidence slot; summ holds the count as text for binding, and ev stays null
	 * until the slot holds stored evidence or addStEvidence creates one.
	 */
	public class StEvidence
	{
		public String title = "";
		public String summ = "";
		public Evidence ev = null;
	}
	
	/**
	 * Slot i of the balists list always corresponds to balConsts[i], both when slots are filled
	 * and when restoreEvids writes them back, so the order of this array must not change.
	 */
	private static final String[] balConsts = {"02-04", "02-05", "02-03", "02-06"};

	
	private AnnotateDataBinder binder;
	/**
	 * Built once by getActions; validateAndSave reads it directly rather than through the getter.
	 */
	private List<Action> inst = null;
	/**
	 * Working copy of the OMP's evidence; slot getters remove items from it and restoreEvids adds
	 * the filled slots back.
	 */
	private List<Evidence> evids = new ArrayList<Evidence>();
	/**
	 * Specialists and persons added or marked deleted since the window opened, written to the DAO
	 * only by validateAndSave.
	 */
	private List<SpecInOMP> sioSaves = new ArrayList<SpecInOMP>();
	private List<OmpDact> dactSaves = new ArrayList<OmpDact>();

	private List<StEvidence> hands = null;
	private List<StEvidence> shoes = null;
	private List<StEvidence> crashStat = null;
	private List<StEvidence> crashDinam = null;
	private List<StEvidence> palms = null;
	private List<StEvidence> balists = null;
	private List<StEvidence> micros = null;
	
	private DictUnit catDU;
	
	public String getPageName(){ return pageName; }
	public String getFileName(){ return fileName; }
	public DictUnit getCatDU() { return catDU; }
	public void setCatDU(DictUnit catDU) { this.catDU = catDU; }

	@AfterCompose
	public void afterCompose()
	{
		// The lists are emptied first so a recomposed window does not carry queued changes or
		// evidence over from an earlier OMP.
		dactSaves.clear();
		sioSaves.clear();
		evids.clear();
	    if (crimeModel.getSelectedOMP().getOmp() != null
	    	&& crimeModel.getSelectedOMP().getOmp().getEvidens() != null)
	        	evids.addAll(crimeModel.getSelectedOMP().getOmp().getEvidens());
		binder = CommonModel.loadAll(binder, oneOMPwin);
	}
	
	public List<Action> getActions()
	{
		if (inst == null)
		{
			inst = new ArrayList<Action>();
			// The done string is read from the OMP on the first call only, so later changes reach
			// the checkboxes only through the Action flags.
			List<DictUnit> ldu = DictionariesDAO.getValues("OMP-Actions");
			for (DictUnit du : ldu)
			{
				Action act = new Action(du);
				if (DictionariesDAO.isCodePresent(crimeModel.getSelectedOMP().getOmp().getDone(),
						 							du.getUnitCode()) ) 
					act.active = true;
				inst.add(act);
			}
		}
		return inst;
	}

	
	/**
	 * Returns the index of the first evidence with a plan entry of this genus code, or -1 when
	 * there is none. For "09", evidence whose comment equals the fixed text that validateAndSave
	 * puts on auto-created dactocards is skipped, so those cards never fill a hand slot.
	 */
	private int getEvid(String code) // первое вхождение этого кода (для "09" - кроме дактокарт, снятых при ОМП)
	{
		for (int i=0; i<evids.size(); i++)
		{
			for (ForExpertz f : evids.get(i).getPlan())
				if (code.equals(f.getGenusCode()))
				{
					if ("09".equals(code))
					{
						if (!"дактилоскопирование при ОМП".equalsIgnoreCase(evids.get(i).getComment()))
							return i;
					}
					else
						return i;
				}
		}
		return -1;
	}

	/**
	 * Matches on subCode alone against each plan entry's expertz code and returns the first index
	 * found, or -1 when there is none.
	 */
	private int getEvid(String code, String subCode) // первое вхождение этого кода
	{
		for (int i=0; i<evids.size(); i++)
		{
			for (ForExpertz f : evids.get(i).getPlan())
				if (subCode.equals(f.getExpertzCode()))
					return i;
		}
		return -1;
	}

	
	public List<StEvidence> getHands()
	{
		if (hands == null)
		{
			hands = new ArrayList<StEvidence>();
			// Always six rows, filled in order while matching evidence remains. Matches are
			// removed from evids so that a later lookup or another getter cannot take the same
			// item twice; leftover rows stay blank.
			for (int i = 0; i < 6; i++)
			{
				StEvidence se = new StEvidence();
				// Takes the first remaining match each time, so with three "09" items the first
				// three rows are filled and the other three are empty.
				int j = getEvid("09");
				if (j >= 0)
				{
					se.ev = evids.get(j);
					evids.remove(j);
					se.title = se.ev.getTitle();
					// getNum() must be non-null here, or building the slot fails.
					se.summ = se.ev.getNum().toString();
				}
				hands.add(se);
			}
		}
		return hands;
	}
	
	public List<StEvidence> getShoes()
	{
		if (shoes == null)
		{
			shoes = new ArrayList<StEvidence>();
			for (int i = 0; i < 4; i++)
			{
				StEvidence se = new StEvidence();
				int j = getEvid("16", "16-01");
				if (j >= 0)
				{
					se.ev = evids.get(j);
					evids.remove(j);
					se.title = se.ev.getTitle();
					se.summ = se.ev.getNum().toString();
				}
				shoes.add(se);
			}
		}
		return shoes;
	}

	public List<StEvidence> getCrashStat()
	{
		if (crashStat == null)
		{
			crashStat = new ArrayList<StEvidence>();
			for (int i = 0; i < 4; i++)
			{
				StEvidence se = new StEvidence();
				int j = getEvid("16", "16-02");
				if (j >= 0)
				{
					se.ev = evids.get(j);
					evids.remove(j);
					se.title = se.ev.getTitle();
					se.summ = se.ev.getNum().toString();
				}
				crashStat.add(se);
			}
		}
		return crashStat;
	}

	public List<StEvidence> getCrashDinam()
	{
		if (crashDinam == null)
		{
			crashDinam = new ArrayList<StEvidence>();
			for (int i = 0; i < 4; i++)
			{
				StEvidence se = new StEvidence();
				int j = getEvid("16", "16-14");
				if (j >= 0)
				{
					se.ev = evids.get(j);
					evids.remove(j);
					se.title = se.ev.getTitle();
					se.summ = se.ev.getNum().toString();
				}
				crashDinam.add(se);
			}
		}
		return crashDinam;
	}

	public List<StEvidence> getPalms()
	{
		if (palms == null)
		{
			palms = new ArrayList<StEvidence>();
			for (int i = 0; i < 4; i++)
			{
				StEvidence se = new StEvidence();
				int j = getEvid("16", "16-13");
				if (j >= 0)
				{
					se.ev = evids.get(j);
					evids.remove(j);
					se.title = se.ev.getTitle();
					se.summ = se.ev.getNum().toString();
				}
				palms.add(se);
			}
		}
		return palms;
	}

	
	public List<StEvidence> getBalists()
	{
		if (balists == null)
		{
			// The first pass fills slot i only with evidence coded exactly balConsts[i]. The
			// second pass puts any remaining evidence of genus "02" into slots still empty.
			// Example: with one item coded "02-05" and another "02" item whose sub code is not in
			// balConsts, the first lands in slot 1 and the second in slot 0.
			balists = new ArrayList<StEvidence>();
			for (int i = 0; i < 4; i++)
			{
				StEvidence se = new StEvidence();
				int j = getEvid("02", balConsts[i]);
				if (j >= 0)
				{
					se.ev = evids.get(j);
					evids.remove(j);
					se.title = se.ev.getTitle();
					se.summ = se.ev.getNum().toString();
				}
				balists.add(se);
			}
			for (int i=0; i<4; i++)
			{
				StEvidence se = balists.get(i);
				if (se.ev == null)
				{
					int j = getEvid("02");
					if (j >= 0)
					{
						se.ev = evids.get(j);
						evids.remove(j);
						se.title = se.ev.getTitle();
						se.summ = se.ev.getNum().toString();
					}
				}
			}
		}
		return balists;
	}

	
	public List<StEvidence> getMicros()
	{
		if (micros == null)
		{
			micros = new ArrayList<StEvidence>();
			for (int i = 0; i < 4; i++)
			{
				StEvidence se = new StEvidence();
				int j = getEvid("19", "19-08");
				if (j >= 0)
				{
					se.ev = evids.get(j);
					evids.remove(j);
					se.title = se.ev.getTitle();
					se.summ = se.ev.getNum().toString();
				}
				micros.add(se);
			}
		}
		return micros;
	}

	
	public void onClick$goCrime(Event e)
	{
		// When the window is embedded in the parent with that id, it is detached in place.
		// Otherwise the app navigates to the crime page.
		if (oneOMPwin.getParent() != null && "crimeIKCPWin".equals(oneOMPwin.getParent().getId()))
			oneOMPwin.detach();
		else
			MainLayoutComposer.goTo("oneCrime");
	}

	public List<DictUnit> getTypes()
	{
		// The placeholder at index 0 is why validateAndSave treats a selected index of 0 or below
		// as no type chosen.
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("-- не определено --");
		ret.add(tmp);
		DictionariesDAO.addValues("Type-CD", ret);
		return ret;
	}
	
	public List<DictUnit> getFingerTypes()
	{    
	    List<DictUnit> ret = new ArrayList<DictUnit>();
	    // The blank first entry plays the same role for the person-category list, which addFinger
	    // checks by index.
	    DictUnit tmp = new DictUnit();
	    tmp.setValue("");
	    ret.add(tmp);
	    DictionariesDAO.addValues("FingprntCategory", ret);
	    return ret;
	}
	

	public void onClick$addSpec(ForwardEvent fe)
	{
		NewSpecController.view(oneOMPwin, crimeModel.getSelectedOMP().getDepartmentCode());
	}
	
	public void onClick$dismiss(Event e)
	{
		// Forwarded events are unwrapped because the attribute "spec" sits on the component that
		// raised the original event.
		if (e instanceof ForwardEvent)
			e = ((ForwardEvent)e).getOrigin();
		SpecInOMP specForDelete = (SpecInOMP)e.getTarget().getAttribute("spec");
		if (specForDelete != null)
		{
			// The specialist leaves the visible list but is kept, flagged "Y", in sioSaves, so
			// validateAndSave can store the deletion.
			crimeModel.getSelectedOMP().getOmp().getSpecials().remove(specForDelete);
			specForDelete.setDeletedChar("Y");
			sioSaves.add(specForDelete);
			binder = CommonModel.loadAll(binder, oneOMPwin);
		}
		
	}
		
	public void onClick$delFinger(Event e)
	{
		if (e instanceof ForwardEvent)
			e = ((ForwardEvent)e).getOrigin();
		OmpDact od = (OmpDact)e.getTarget().getAttribute("dactil");
		if (od != null)
		{
			crimeModel.getSelectedOMP().getOmp().getDacts().remove(od);
			od.setDeletedChar("Y");
			dactSaves.add(od);
			binder = CommonModel.loadAll(binder, oneOMPwin);
		}
	}

	
	public void onClick$evids(Event e)
	{
		// Leaving for the evidence page saves first, so unsaved form input is either stored or
		// stopped by a validation error.
		validateAndSave();
		MainLayoutComposer.goTo("oneOMPevs");
	}
	
	/**
	 * Each getter is called here as well, so slots never shown on screen are still built from
	 * evids and written back. Without that, their evidence would stay pulled out and be flagged
	 * deleted.
	 */
	private void restoreEvids()
	{
		for (StEvidence ste : getHands())
	      	addStEvidence(ste, "09", "09-01");
		for (StEvidence ste : getShoes())
	      	addStEvidence(ste, "16", "16-01");
		for (StEvidence ste : getCrashStat())
	      	addStEvidence(ste, "16", "16-02");
		for (StEvidence ste : getCrashDinam())
	      	addStEvidence(ste, "16", "16-14");
		for (StEvidence ste : getPalms())
	      	addStEvidence(ste, "16", "16-13");
		for (int i=0; i<4; i++)
	      	addStEvidence(getBalists().get(i), "02", balConsts[i]);
		for (StEvidence ste : getMicros())
	      	addStEvidence(ste, "19", "19-08");
		// The OMP's evidence reference is set to evids, now holding the unslotted items plus every
		// filled slot.
		crimeModel.getSelectedOMP().getOmp().setEvidens(evids);
	}
	
	
	private void addStEvidence(StEvidence ste, String mainCode, String subCode)
	{
		Integer sum;
		try
		{
			// A slot whose count text does not parse as an integer is dropped from evids, as is
			// one with a zero or negative count or a blank title.
			sum = new Integer(ste.summ);
		}
		catch(NumberFormatException e)
		{
			return;
		}
		if (sum > 0 && ste.title.trim().length() > 0)
		{
			// New evidence gets a one-entry plan with the slot's codes, so getEvid can place it
			// back in the same slot next time. Existing evidence keeps its plan and only has count
			// and title updated.
			if (ste.ev == null)
			{
				ste.ev = new Evidence();
				ste.ev.setCrime(crimeModel.getSelectedOMP().getOmp().getCrime());
				ste.ev.setInputType("S");
				ste.ev.setOmp(crimeModel.getSelectedOMP().getOmp());
				ste.ev.setPlan(new ArrayList<ForExpertz>());
				ForExpertz fe = new ForExpertz();
				fe.setEvidence(ste.ev);
				fe.setGenusCode(mainCode);
				fe.setExpertzCode(subCode);
				ste.ev.getPlan().add(fe);
			}
			ste.ev.setNum(sum);
			ste.ev.setTitle(ste.title.trim());
			evids.add(ste.ev);
		}
	}
	
	public void onAddSpec(Event e)
	{
		// The event data is the chosen user; without one, nothing changes.
		User add = (User)e.getData();
		if (add == null)
			return;
		SpecInOMP sio = new SpecInOMP();
		sio.setOmp(crimeModel.getSelectedOMP().getOmp());
		sio.setOperator(add);
		// The new specialist goes both into the OMP's list for display and into sioSaves for
		// saving.
		sio.setType("S");
		sioSaves.add(sio);
		crimeModel.getSelectedOMP().getOmp().getSpecials().add(sio);
		binder.loadComponent(oneOMPwin);
		oneOMPwin.invalidate();
	}
	
	public void onClick$addFinger(Event e)
	{
		if (name1.getValue() == null 
			|| name1.getValue().trim().length() <= 0)
			throw new WrongValueException (name1, "Задание фамилии обязательно.");
		if (name2.getValue() == null 
			|| name2.getValue().trim().length() <= 0)
			throw new WrongValueException (name2, "Задание имени обязательно.");
		if (name3.getValue() == null 
			|| name3.getValue().trim().length() <= 0)
			throw new WrongValueException (name3, "Задание отчества обязательно.");
		// The Datebox check comes before any use of bDate.getValue() below, which assumes a date
		// is set.
		SizesDAO.needDateboxValidator(bDate);
		if(catListbox.getSelectedIndex() <= 0)
			throw new WrongValueException ("Категория дактилоскопированного обязательна для заполнения.");
		// Pushes the listbox choice into catDU before catDU is read for the duplicate check and
		// the new entry.
		binder.saveComponent(catListbox);

		for (OmpDact od : crimeModel.getSelectedOMP().getOmp().getDacts())
		{
			Person person = od.getPerson();
			if (name1.getValue().equalsIgnoreCase(person.getLastName())
				&& name2.getValue().equalsIgnoreCase(person.getFirstName()) 
				&& name3.getValue().equalsIgnoreCase(person.getMidName())
				&& (bDate.getValue().getTime() / (1000 * 60 * 60 * 24) == person.getBirthDate().getTime() / (1000 * 60 * 60 * 24))
				&& catDU.getUnitCode().equals(od.getCategoryCode()))
			{
				throw new WrongValueException ("Повторный ввод дактилоскопированного отменяется."); 
			}
		}
		Person person = new Person();
		person.setLastName(name1.getValue().trim());
		person.setFirstName(name2.getValue().trim());
		person.setMidName(name3.getValue().trim());
		// Date.getYear counts from 1900, so a date in 1985 gives 85, which is stored as "1985".
		person.setBirthYear(""+(bDate.getValue().getYear() + 1900));
		person.setBirthDate(bDate.getValue());
		if (bPlace.getValue() != null)
			person.setBirthPlace(bPlace.getValue().trim());

		OmpDact od = new OmpDact();
		od.setOmp(crimeModel.getSelectedOMP().getOmp());
		od.setPerson(person);
		od.setCategoryCode(catDU.getUnitCode());

		crimeModel.getSelectedOMP().getOmp().getDacts().add(od);
		dactSaves.add(od);
		
		clearControls();
		binder = CommonModel.loadAll(binder, oneOMPwin);
	}
	
	
	public void onClick$ret(Event e)
	{
		MainLayoutComposer.goTo("jOMP");
	}

	
	private void validateAndSave()
	{
		// A person typed into the fields but not yet added is queued first, so it is validated and
		// saved with the rest.
		addNonPlusFinger();

		SizesDAO.needDateboxValidator(ompDB);
		
		if (crimeModel.getSelectedOMP().getOmp().getCrime().getCrimeDate() != null)
		{
			String cd = DictionariesDAO.DBF_FORMAT.format(crimeModel.getSelectedOMP().getOmp().getCrime().getCrimeDate());
			// Both dates are compared as strings in the DBF_FORMAT layout, and an OMP date before
			// the crime date is rejected.
			if (DictionariesDAO.DBF_FORMAT.format(ompDB.getValue()).compareTo(cd) < 0)
				throw new WrongValueException 
						(ompDB, "Дата ОМП предшествует дате происшествия."); 
		}

		if (typeLB.getSelectedIndex() <= 0)
			throw new WrongValueException (typeLB, "Определите пожалуйста 'Вид ОМП'."); 
		binder.saveAll();

		
		// Counts non-deleted specialists in the OMP's list and in the pending queue; any count
		// above zero passes, so an item present in both lists does no harm.
		int nSpec = 0;
		for (SpecInOMP sio : crimeModel.getSelectedOMP().getOmp().getSpecials() )
			if (!sio.isDeleted())
				nSpec++;
		for (SpecInOMP sio : sioSaves)
			if (!sio.isDeleted())
				nSpec++;
		if (nSpec <= 0)
			throw new WrongValueException ("Не заданы спесиалисты выезжавшие на ОМП.");

		// An OMP without an id is stored before its specialists are saved.
		if (crimeModel.getSelectedOMP().getId() == null)
			crimesDAO.save(crimeModel.getSelectedOMP().getOmp());

		for (SpecInOMP sio : sioSaves)
		{
			// A specialist that was added and removed again without ever being stored is skipped,
			// as there is nothing to delete.
			if (sio.getId() == null && sio.isDeleted())
				continue;
			crimesDAO.save(sio);
		}
	
		// Joins the codes of ticked actions with commas; with codes A and C ticked the result is
		// "A,C", and with none ticked it is "".
		String done = "";
		for (Action act : inst)
		{
			if (act.active)
			{
				if (done.length() > 0)
					done += ",";
				done += act.du.getUnitCode();
			}
		}
		crimeModel.getSelectedOMP().getOmp().setDone(done);
		
		for (OmpDact od : dactSaves)
		{
			if (!od.isDeleted())
			{
				Person person = personDAO.save(od.getPerson());
				// A stored person gets a dactocard only when none exists for that person and OMP.
				// The new card carries the fixed comment that getEvid("09") skips and is added to
				// evids so the closing sweep does not flag it.
				Evidence card = personDAO.getDactocard(person, od.getOmp());
				if (card == null)
				{
					card = new Evidence();
					card.setTitle("дактокарта");
					card.setNum(1);
					card.setCrime(od.getOmp().getCrime());
					card.setOmp(od.getOmp());
					card.setPerson(person);
					
					card.setComment("дактилоскопирование при ОМП");
					card.setCategory(od.getCategoryCode());
					ForExpertz fe = new ForExpertz();
					fe.setEvidence(card);
					fe.setGenusCode("09");
					fe.setExpertzCode("09-01");
					card.getPlan().add(fe);
					
					crimesDAO.save(card);
					crimesDAO.saveDactocard(card, crimeModel.getSelectedOMP());
					evids.add(card);				
				}
			}
			// Entries flagged deleted are saved too, so their flag reaches storage.
			crimesDAO.save(od);
		}
		
		restoreEvids();

		crimesDAO.save(crimeModel.getSelectedOMP());
		crimeModel.setSelectedOMP(crimeModel.getSelectedOMP()); // чтоб перегрузился!
		
		// Each evidence with an id removes its counterpart from the OMP's evidence list as it
		// stands now. Anything left there afterwards had no match in evids, such as a slot cleared
		// by the user, and is flagged deleted.
		for (Evidence ev : evids)
		{
			if (ev.getId() != null)
			{
				for (int i = crimeModel.getSelectedOMP().getOmp().getEvidens().size() -1; i >= 0; i--)
				{
					Evidence oev = crimeModel.getSelectedOMP().getOmp().getEvidens().get(i);
					if (ev.getId().equals(oev.getId()))
					{	// это означает, что мы уже видели этот evidence
						crimeModel.getSelectedOMP().getOmp().getEvidens().remove(i);
						break;
					}
				}
			}
			crimesDAO.save(ev);
		}
		
		// пометить удалёнными все оставшиеся прежние вещдоки
		for (Evidence oev : crimeModel.getSelectedOMP().getOmp().getEvidens())
		{
			oev.setDeletedChar("Y");
			crimesDAO.save(oev);
		}
	}
	
	public void onClick$save(Event e)
	{
		validateAndSave();
		MainLayoutComposer.goTo("jOMP");
	}
	
	
	private void addNonPlusFinger()
	{
		// Does nothing unless at least one name field has text. Once one does, the checks, the
		// duplicate test and the queuing match onClick$addFinger, except the bindings are not
		// reloaded here.
		if ((name1.getValue() != null && name1.getValue().trim().length() != 0) 
			|| (name2.getValue() != null && name2.getValue().trim().length() != 0)
			|| (name3.getValue() != null && name3.getValue().trim().length() != 0))
		{
			if (name1.getValue() == null 
				|| name1.getValue().trim().length() <= 0)
				throw new WrongValueException (name1, "Задание фамилии обязательно."); 
			if (name2.getValue() == null 
				|| name2.getValue().trim().length() <= 0)
				throw new WrongValueException (name2, "Задание имени обязательно."); 
			if (name3.getValue() == null 
				|| name3.getValue().trim().length() <= 0)
				throw new WrongValueException (name3, "Задание отчества обязательно."); 
			SizesDAO.needDateboxValidator(bDate);
			if(catListbox.getSelectedIndex() <= 0)
				throw new WrongValueException ("Категория дактилоскопированного обязательна для заполнения.");
			binder.saveComponent(catListbox);

			for (OmpDact od : crimeModel.getSelectedOMP().getOmp().getDacts())
			{
				Person person = od.getPerson();
				if (name1.getValue().equalsIgnoreCase(person.getLastName())
					&& name2.getValue().equalsIgnoreCase(person.getFirstName()) 
					&& name3.getValue().equalsIgnoreCase(person.getMidName())
					&& (bDate.getValue().getTime() / (1000 * 60 * 60 * 24) == person.getBirthDate().getTime() / (1000 * 60 * 60 * 24))
					&& catDU.getUnitCode().equals(od.getCategoryCode()))
						throw new WrongValueException ("Повторный ввод дактилоскопированного отменяется."); 
			}
			Person person = new Person();
			person.setLastName(name1.getValue().trim());
			person.setFirstName(name2.getValue().trim());
			person.setMidName(name3.getValue().trim());
			person.setBirthYear("" + (bDate.getValue().getYear() + 1900));
			person.setBirthDate(bDate.getValue());
			if (bPlace.getValue() != null)
				person.setBirthPlace(bPlace.getValue().trim());
			
			OmpDact od = new OmpDact();
			od.setOmp(crimeModel.getSelectedOMP().getOmp());
			od.setPerson(person);
			od.setCategoryCode(catDU.getUnitCode());

			crimeModel.getSelectedOMP().getOmp().getDacts().add(od);
			dactSaves.add(od);
			clearControls();
			
		}
		
	}
	
	
	/**
	 * Index 0 selects the blank placeholder, so the next addition must pick a category again.
	 */
	private void clearControls()
	{
		name1.setValue("");
		name2.setValue("");
		name3.setValue("");
		bDate.setValue(null);
		bPlace.setValue("");
		catListbox.setSelectedIndex(0);
	}
	
	public Boolean getIsDeleted()
	{
		// Reads the deleted flag of the selected entry itself, not of the OMP it wraps.
		return "Y".equalsIgnoreCase(crimeModel.getSelectedOMP().getDeletedChar());
	}
	
	public Boolean getNotDeleted()
	{
		return !getIsDeleted();
	}

	public void onClick$repair() {
		
		// Deletion of the wrapped OMP is undone through the repair dialog. Otherwise only the
		// entry's own flag is cleared and saved at once.
		if("Y".equalsIgnoreCase(crimeModel.getSelectedOMP().getOmp().getDeletedChar())) {
		 	RepairOmpController.view(oneOMPwin);
		}
		else {
			crimeModel.getSelectedOMP().setDeletedChar("N");
			crimesDAO.save(crimeModel.getSelectedOMP());
			binder = CommonModel.loadAll(binder, oneOMPwin);
		}		
	}
	
	public void onRepaired(Event e) {
		// Called when the repair dialog finishes; the bindings are reloaded so the flags shown
		// reflect the change.
		binder.loadComponent(oneOMPwin);
		oneOMPwin.invalidate();
	}

	public void onClick$remove() {
		YesNoController.view(oneOMPwin, "Необходимо выбрать вид удаления:",
				"Только удаление записи о данном ОМП из текущего журнала", 
				"Полное удаление ОМП из данных о преступлении и всех журналов");
	}

	public void onYesNo_No()
	{
		// Only the selected entry is flagged deleted here; the wrapped OMP record is left
		// unchanged.
		crimeModel.getSelectedOMP().setDeletedChar("Y");
		crimesDAO.save(crimeModel.getSelectedOMP());
		MainLayoutComposer.goTo("jOMP");
	}

	public void onYesNo_Ok()
	{
		// Opens the delete dialog for the OMP instead of changing any record directly.
		DeleteOmpController.view(oneOMPwin);
	}
}
