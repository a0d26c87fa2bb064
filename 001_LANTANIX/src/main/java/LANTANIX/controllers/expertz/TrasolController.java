/*
 * Edits the trace-examination part of an expert record (Expertz) in a ZK window, binding the
 * fields through an AnnotateDataBinder. After compose it takes the record from the enclosing Cell,
 * resolves the track type from code1 and parses text3 into four checkbox lists. Events from the
 * parent window set mainProp and add track links, and the visibility getters use mainProp and the
 * type code to choose which panels show. onOK writes the type code back and re-encodes one
 * checkbox list into text3. onSave then hands the links and the record to the DAO.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.controllers.components.AddTracksController;
import LANTANIX.controllers.components.InfoController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.core.ExpertzLink;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExpertzDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo(value="trasolWin")
public class TrasolController {
	@Resource private Window trasolWin;
	@Resource private ExpertzDAO expertzDAO;
	@Resource private Listbox vidLB;
	@Resource private Checkbox goodCB;
	@Resource private Checkbox noTr;
	@Resource private Checkbox npvCB;
	@Resource private Intbox numLastIB;
	@Resource private Intbox numRublIB;

	/**
	 * One checkbox row: a label and its checked state, bound by the data binder.
	 */
	public class ChValue {
		public Boolean check;
		public String value;

		ChValue(String  txt) {
			check = new Boolean(false);
			value = txt;	
		}

		/**
		 * Only 'Y' marks the row checked; any other character, such as 'N', leaves it unchecked.
		 */
		ChValue(char ch, String  txt) {
			check = new Boolean(ch=='Y');
			value = txt;	
		}
	}

	/**
	 * Positions matter: entry i of each resume array pairs with character i of text3. The arrays
	 * hold 11, 7, 3 and 5 entries.
	 */
	private String[] locksResumes = {"нет пригодных следов",
									 "имеются пригодные следы",
									 "исправен",
									 "неисправен",
									 "отпирался",
									 "не отпирался",
									 "НПВ",
									 "отпирался представленным предметом",
									 "вероятно отпирался представленным предметом", 
									 "не отпирался представленным предметом",
									 "НПВ провести сравнение"};
	private String[] monetsResumes = {"соответствует ГОСТу",
									  "не соответствует ГОСТу ",
									  "НПВ",
									  "отрицательно",
									  "положительно",
	                                  "вероятно",
	                                  "НПВ"};
	private String[] unPartsResumes = {"Ранее составляло единое целое",
			                           "НЕ составляло единое целое",
			                           "НПВ"};
	private String[] gostResumes = {"соответствует ГОСТ",
            						"не соответствует ГОСТ",
            						"изготовлено на производстве",
            						"изготовлено не на производстве",
                                    "НПВ"};

	private List<ChValue> locksFlags;
	private List<ChValue> monetsFlags;
	private List<ChValue> unPartsFlags;
	private List<ChValue> gostFlags;

	private Expertz expertz;
	private List<ExpertzLink> links;
	private DictUnit trackType;
	/**
	 * Holds "97" or "98" once onMainChange has run; any other value hides every panel whose
	 * visibility depends on it.
	 */
	private String mainProp = null;
	private AnnotateDataBinder binder;

	public Expertz getExpertz() {
		return expertz;
	}
	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}
	public DictUnit getTrackType() {
		return trackType;
	}
	public void setTrackType(DictUnit trackType) {
		this.trackType = trackType;
	}

	/**
	 * Building the binder after parse means its first load already sees the parsed flag lists. The
	 * final event passes this window to the parent window.
	 */
	@AfterCompose
	public void doAfterCompose() {	
		// The record is taken from the "expertz" attribute of the grandparent only when that
		// component is a Cell; otherwise the value given to setExpertz is used.
		Component component = trasolWin.getParent().getParent();
		if (component instanceof Cell) {
			Cell cell = (Cell) component;
		    setExpertz((Expertz)cell.getAttribute("expertz"));
		}
		trackType = DictionariesDAO.getValue("Vid_trasolog",expertz.getCode1());
		parse(expertz.getText3());
		binder = new AnnotateDataBinder(trasolWin);
    	Events.sendEvent("onResumeDefine",CommonModel.getParentWindow(trasolWin),trasolWin);
	}	

	// Each character of the stored line ('Y' or other) sets the flag of the resume at the same position
	private void parse(String line) {
		char [] chs;
		if (line == null) {
			chs = new char [0];
		} else {
			chs = line.toCharArray();
		}
		locksFlags = new ArrayList<ChValue>();
		for (int i=0; i<locksResumes.length; i++) {
			if (i < chs.length) {
				locksFlags.add(new ChValue(chs[i], locksResumes[i]));
			} else {
				locksFlags.add(new ChValue(locksResumes[i]));
			}
		}
		monetsFlags = new ArrayList<ChValue>();
		for (int i=0; i<monetsResumes.length; i++) {
			if (i < chs.length) {
				monetsFlags.add(new ChValue(chs[i], monetsResumes[i]));
			} else {
				monetsFlags.add(new ChValue(monetsResumes[i]));
			}
		}
		unPartsFlags = new ArrayList<ChValue>();
		for (int i=0; i<unPartsResumes.length; i++) {
			if (i < chs.length) {
				unPartsFlags.add(new ChValue(chs[i], unPartsResumes[i]));
			} else {
				unPartsFlags.add(new ChValue(unPartsResumes[i]));
			}
		}
		gostFlags = new ArrayList<ChValue>();
		for (int i=0; i<gostResumes.length; i++) {
			if (i < chs.length) {
				gostFlags.add(new ChValue(chs[i], gostResumes[i]));
			} else {
				gostFlags.add(new ChValue(gostResumes[i]));
			}
		}
	}
	// for labels:
	// --------------------------------------------
	public String getStatText() {
 	   if (trackType == null) {
 		   return "";
 	   }
	   if ("09".equals(trackType.getUnitCode())) {
		   return "колотые";
	   } else {
		   return "статические";
	   }
	}
	public String getDinamText() {
	   if (trackType == null) {
		   return "";
	   }
	   if ("09".equals(trackType.getUnitCode())) {
		   return "колото-резаные";
	   } else {
		   return "динамические";
	   }
	}

	/**
	 * A blank DictUnit is placed first, so the list box offers an empty choice ahead of the
	 * "Vid_trasolog" dictionary values.
	 */
	public List<DictUnit> getTrackTypes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("Vid_trasolog", ret);
		return ret;
	}
	/**
	 * num1 feeds both getNumLast and getNumRubl, so both derived boxes are reloaded. numRublIB is
	 * reloaded only for type "09".
	 */
	public void onChange$num1IB() {
		if (trackType != null && "09".equals(trackType.getUnitCode())) {
    		binder.loadComponent(numRublIB);
    	}
		binder.loadComponent(numLastIB);
	}	
	public void onChange$num2IB() {
		if (trackType != null && "09".equals(trackType.getUnitCode())) {
    		binder.loadComponent(numRublIB);
    	}
	}	
	public void onChange$num3IB() {
		if (trackType != null && "09".equals(trackType.getUnitCode())) {
    		binder.loadComponent(numRublIB);
    	}
	}	
	public void onChange$num4IB() {
		if (trackType != null && "09".equals(trackType.getUnitCode())) {
    		binder.loadComponent(numRublIB);
    	}
	}	

	/**
	 * Returns num1 minus the numbers of all track links. For example, num1 10 with links of 3 and
	 * 2 gives 5. A null num1 gives 0.
	 */
	public Integer getNumLast() {
		if (expertz.getNum1() != null) {
			int k = expertz.getNum1();
			List<ExpertzLink> lst = getTrList();
			for (ExpertzLink el : lst) {
				k -= el.getNumber();
			}
			return k;
		}
		return 0;
	}
	/**
	 * Ignores the value, so the binder can save without effect; the getter always recomputes the
	 * number.
	 */
	public void setNumLast(Integer value){
	}		

	/**
	 * Subtracts num2, num3 and num4 from num1, skipping nulls. For example, 10, 4, null, 3 gives
	 * 3.
	 */
	public Integer getNumRubl() {
		if (expertz.getNum1() != null) {
			int k = expertz.getNum1();
			if (expertz.getNum2() != null) {
				k -= expertz.getNum2();
			}
			if (expertz.getNum3() != null) {
				k -= expertz.getNum3();
			}
			if (expertz.getNum4() != null) {
				k -= expertz.getNum4();
			}
			return k;
		}
		return 0;
	}
	public void setNumRubl(Integer value) {
	}

	/**
	 * Loads the links lazily, once: from the DAO when the record has an id, or as an empty list
	 * for a new record. Later adds and removes change this cached list.
	 */
	public List<ExpertzLink> getTrList() {
		if (links == null) {
			if (expertz.getId() != null) {
				links = expertzDAO.getExpertzLinks(expertz);
			} else {
				links = new ArrayList<ExpertzLink>();
			}
		}
		return links;
	}

	/**
	 * Returns all but the last four rows of the locks list (type "08") or the monets list (any
	 * other type). That is 7 rows of 11 for locks and 3 rows of 7 for monets.
	 */
	public List<ChValue> getLocks97(){
		if (trackType == null) {
			return null;
		}
		List<ChValue> ret = new ArrayList<ChValue>();
		List<ChValue> flagList;
		if ("08".equals(trackType.getUnitCode())) {
			flagList = locksFlags;
		} else {
			flagList = monetsFlags;
		}
		if (flagList != null) {
			for (int i=0; i<flagList.size()-4; i++) {
				ret.add(flagList.get(i));
			}
			return ret;
		} else {
			return ret;
		}
	}		

	/**
	 * Returns the last four rows of the list chosen as in getLocks97: rows 7 to 10 of locks, or
	 * rows 3 to 6 of monets.
	 */
	public List<ChValue> getLocks98(){
		if (trackType == null) {
			return null;
		}
		List<ChValue> ret = new ArrayList<ChValue>();
		List<ChValue> flagList;
		if ("08".equals(trackType.getUnitCode())) {
			flagList = locksFlags;
		} else {
			flagList = monetsFlags;
		}
		if (flagList != null) {
			for (int i=flagList.size()-4; i<flagList.size(); i++) {
				ret.add(flagList.get(i));
			}
			return ret;
		} else {
			return ret;
		}
	}		

	public List<ChValue> getUnPart(){
		return unPartsFlags;
	}		

	public List<ChValue> getGost(){
		return gostFlags;
	}		

	/**
	 * True only if the 01-group panel is visible and none of the three checkboxes is checked.
	 */
	public Boolean getUseful() {
		if (!goodCB.isChecked() && !npvCB.isChecked() && !noTr.isChecked() && getVisible01()) {
			return true;
		} else {
			return false;
		}
	}
	public Boolean getTrasolTracks() {
		if (!noTr.isChecked() && getVisible01()) {
			return true;
		} else {
			return false;
		}
	}

	//  Visibles:
	//---------------------------------------------------------
	public Boolean getVisible01() {
		if (!getVisible01a() && !getVisible01b()) {
			return false;
		} else {
			return true;
		}
	}

	public Boolean getVisible01a() {
		if ((is01group() && "97".equals(mainProp))) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean getVisible01b() {
		if ((is01group() && "98".equals(mainProp))) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean getVisible08a() {
		if ((is08group() && "97".equals(mainProp))) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean getVisible08b() {
		if ((is08group() && "98".equals(mainProp))) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean getVisible09() {
		if (!getVisible09a() && !getVisible09b()) {
			return false;
		} else {
			return true;
		}
	}

	public Boolean getVisible09a() {
		if (trackType == null) {
			return false;
		}
		if ("09".equals(trackType.getUnitCode()) && "97".equals(mainProp)) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean getVisible09b() {
		if (trackType == null) {
			return false;
		}
		if ("09".equals(trackType.getUnitCode()) && "98".equals(mainProp)) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean getVisible13() {
		if (!getVisible13a() && !getVisible13b()) {
			return false;
		} else {
			return true;
		}
	}

	public Boolean getVisible13a() {
		if (trackType == null) {
			return false;
		}
		if ("13".equals(trackType.getUnitCode()) && "97".equals(mainProp)) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean getVisible13b() {
		if (trackType == null) {
			return false;
		}
		if ("13".equals(trackType.getUnitCode()) && "98".equals(mainProp)) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean getVisible11() {
		if (!getVisible11a() && !getVisible11b()) {
			return false;
		} else {
			return true;
		}
	}

	public Boolean getVisible11a() {
		if (trackType == null) {
			return false;
		}
		if ("11".equals(trackType.getUnitCode()) && "97".equals(mainProp)) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean getVisible11b() {
		if (trackType == null) {
			return false;
		}
		if ("11".equals(trackType.getUnitCode())&& "98".equals(mainProp)) {
			return true;
		} else {
			return false;
		}
	}

	// Aux. private functions:
	// --------------------------------------------
	private boolean is01group() {
		if (trackType == null) {
			return false;
		}
		if ("01".equals(trackType.getUnitCode()) || "02".equals(trackType.getUnitCode()) || 
		    "03".equals(trackType.getUnitCode()) || "04".equals(trackType.getUnitCode()) || 
		    "05".equals(trackType.getUnitCode()) || "06".equals(trackType.getUnitCode()) || 
		    "07".equals(trackType.getUnitCode()) || "09".equals(trackType.getUnitCode())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Codes "10" and "12" fall in this group but use monetsFlags, as only "08" selects locksFlags.
	 */
	private boolean is08group() {
		if (trackType == null) {
			return false;
		}
		if ("08".equals(trackType.getUnitCode()) || "10".equals(trackType.getUnitCode()) || 
				"12".equals(trackType.getUnitCode())) {
			return true;
		} else {
			return false;
		}
	}

	// EDITOR EVENTS BY USER:

	// del track
	public void onClick$delTr(Event e) {
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent)e).getOrigin();
		}
		ExpertzLink el = (ExpertzLink) e.getTarget().getAttribute("exlink");
		links.remove(el);
		binder.loadAll();
	}

	// call alter-definer:
	public void onClick$addTrack() {
		Events.sendEvent("onWantAlter",CommonModel.getParentWindow(trasolWin),trasolWin);
	}

	// open editors for alters
	public void onSendAlter(Event e) {
		// Data is the list of candidate objects sent back by the parent after onWantAlter. The
		// dialog is given getNumLast as the count still unassigned.
		if (e.getData() != null) {
			List<?> evs = (List<?>)e.getData();
			if (evs.isEmpty()) {
				InfoController.view(trasolWin,"Нет объектов для исследования.");
			} else {
			    AddTracksController.view(trasolWin, expertz, getNumLast(), (List)e.getData());
			}
		}
	}

	/**
	 * Appends the link built by the add-track dialog and reloads every binding, so the remaining
	 * count and the list refresh.
	 */
	public void onTrackDefined(Event e) {
		if (e.getData() != null) {
			links.add((ExpertzLink)e.getData());
			binder.loadAll();
		}
	}

	public void onMainChange(Event e) {
		// Every visibility getter reads mainProp, so all bindings are reloaded.
		mainProp = (String)e.getData();
		binder.loadAll();
	}

	// done
	public void onOK() {
		// saveAll runs first so trackType and the checkbox flags hold the values currently on
		// screen before they are checked and encoded.
		binder.saveAll();
		//check data
		if (trackType == null || trackType.getUnitCode()==null) {
    		throw new WrongValueException(vidLB,"Задайте значение для поля: \"Вид экспертизы/исследования по объекту\".");
    	}
		expertz.setCode1(trackType.getUnitCode());
		// Only one list is encoded, checked in this order: the 08 group, then type "13" with
		// mainProp "97"/"98", then type "11" likewise. Otherwise text3 is left as it was. For
		// example, locks rows 0 and 2 checked give "YNYNNNNNNNN".
		if (is08group()) {
			String line = "";
	        List<ChValue> flagList;
			if ("08".equals(trackType.getUnitCode())) {
				flagList = locksFlags;
			} else {
				flagList = monetsFlags;
			}
			if (flagList != null) {
		        for (ChValue cv : flagList) {
		        	line += cv.check?"Y":"N";
		        }
			}
	        expertz.setText3(line);
		} else if (getVisible13()) {
			String line = "";
	        if (unPartsFlags != null) {
		        for (ChValue cv : unPartsFlags) {
		        	line += cv.check?"Y":"N";
		        }
			}
	        expertz.setText3(line);
		} else if (getVisible11()) {
			String line = "";
	        if (gostFlags != null) {
		        for (ChValue cv : gostFlags) {
		        	line += cv.check?"Y":"N";
		        }
			}
	        expertz.setText3(line);
		}
	}

	// save
	 public void onSave(Event e) {
 	     // For type "08" the DAO receives null in place of the link list.
 	     if ("08".equals(trackType.getUnitCode())) {
 	    	 links = null;
 	     }
 	     expertzDAO.save(links, expertz);
	 }
}
