/*
 * Controller for a ZK window that edits the chemical-examination result of one Expertz record and
 * keeps its list of ResumeKEMVI material rows. doAfterCompose must run first: it takes the record
 * from the enclosing Cell, resolves the type and conclusion dictionary entries, and creates the
 * binder that every handler later reloads. The add handlers open dialogs, and onSelected appends
 * what comes back; getMaterials loads the list lazily, and recount keeps per-group totals.
 * onMainChange stores the mode that drives the getVisible getters, onOK validates and copies the
 * selections into the record, and onSave persists the record with its rows. onClick$dactil checks
 * the involved person against fingerprint cards, logs the outcome, and builds an .xls request or
 * message with Apache POI for download.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.controllers.components.AddMaterialController;
import LANTANIX.controllers.components.AddNeftsController;
import LANTANIX.controllers.components.AddStandartController;
import LANTANIX.controllers.components.AddVoloknController;
import LANTANIX.core.Crime;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.EmviDactLog;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.Person;
import LANTANIX.core.ResumeKEMVI;
import LANTANIX.core.Revelation;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExpertzDAO;
import LANTANIX.dao.SessionUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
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
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

/**
 * Spring controller applied to the component with id kemviWin; idspace scope gives each ID space
 * its own instance, so the fields below are per window and not shared between windows.
 */
@Scope("idspace")
@Controller
@AppliedTo("kemviWin")
public class KemviController {

	/**
	 * The window and listbox are injected by id from the ZK ID space, and the DAOs and session
	 * user come from Spring; all are needed before any handler runs.
	 */
	@Resource
	private Window kemviWin;
	@Resource
	private Listbox vidLB;
	@Resource
	private ExpertzDAO expertzDAO;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private SessionUser sessionUser;
	/**
	 * The record being edited, set once in doAfterCompose; nearly every method dereferences it
	 * without a null check.
	 */
	private Expertz expertz;
	/**
	 * Selected examination type; its unit code drives every getVisible getter and becomes code1 in
	 * onOK.
	 */
	private DictUnit kemviType;
	/**
	 * Selected conclusion; the dictionary it comes from depends on code1, and onOK copies its unit
	 * code into code2.
	 */
	private DictUnit identRe;
	private AnnotateDataBinder binder;
	/**
	 * Material rows: null until getMaterials loads them, and reset to null by onOK so the next
	 * getMaterials reloads them from the DAO.
	 */
	private List<ResumeKEMVI> maters;
	/**
	 * Mode value written only by onMainChange; while it is null every getVisible getter returns
	 * false and onOK takes its final else branch.
	 */
	private String mainProp = null;
		
	public Expertz getExpertz() {
		return expertz;
	}
	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}
	
	public DictUnit getKemviType() {
		return kemviType;
	}
	public void setKemviType(DictUnit kemviType) {
		this.kemviType = kemviType;
	}
	
	public DictUnit getIdentRe() {
		return identRe;
	}
	public void setIdentRe(DictUnit identRe) {
		this.identRe = identRe;
	}

	/**
	 * Reads the record from the attribute "expertz" of the component two levels above kemviWin
	 * when that component is a Cell; the lookups that follow need expertz to be non-null, so the
	 * window must sit in such a Cell.
	 */
	@AfterCompose
	public void doAfterCompose() {
		Component com = kemviWin.getParent().getParent();
		if (com instanceof Cell) {
			Cell cel = (Cell)com;
			setExpertz((Expertz)cel.getAttribute("expertz"));
		}
		// code1 picks both the type entry and the dictionary for code2: for example, code1 "05"
		// reads code2 from KEMVI_NeftResume. A code1 not listed here, such as "13", leaves identRe
		// null.
		kemviType = DictionariesDAO.getValue("KEMVI_Types", expertz.getCode1());
		if ("01".equals(expertz.getCode1()))
			identRe = DictionariesDAO.getValue("KEMVI_NarcoticResume", expertz.getCode2());
		else if ("02".equals(expertz.getCode1()))
			identRe = DictionariesDAO.getValue("KEMVI_VoloknResume", expertz.getCode2());
		else if ("03".equals(expertz.getCode1()) ||
				"04".equals(expertz.getCode1()) ||
				"05".equals(expertz.getCode1()) ||
				"08".equals(expertz.getCode1()) ||
				"09".equals(expertz.getCode1()) ||
				"11".equals(expertz.getCode1()))
			identRe = DictionariesDAO.getValue("KEMVI_NeftResume", expertz.getCode2());
		else if ("06".equals(expertz.getCode1()))
			identRe = DictionariesDAO.getValue("KEMVI_DocResume", expertz.getCode2());
		else if ("07".equals(expertz.getCode1()))
			identRe = DictionariesDAO.getValue("KEMVI_FireResume", expertz.getCode2());
		else if ("10".equals(expertz.getCode1()))
			identRe = DictionariesDAO.getValue("KEMVI_Label", expertz.getCode2());

		// Every handler calls binder.loadAll, so the binder has to exist before any event arrives.
		binder = new AnnotateDataBinder(kemviWin);
		
		
		// Events.sendEvent delivers onResumeDefine to the parent window at once, passing this
		// window as the event data.
		Events.sendEvent("onResumeDefine", CommonModel.getParentWindow(kemviWin), kemviWin);
	}

	/**
	 * Builds a fresh list on each call, with a blank entry first so the list offers an empty
	 * choice, followed by every KEMVI_Types entry appended by DictionariesDAO.addValues.
	 */
	public List<DictUnit> getKemviTypes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("KEMVI_Types", ret);
		return ret;
	}
	/**
	 * Same blank-first pattern for KEMVI_NarcoticResume, the dictionary doAfterCompose uses when
	 * code1 is "01"; each getIdentRe*s getter below does the same for another dictionary.
	 */
	public List<DictUnit> getIdentRes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("KEMVI_NarcoticResume", ret);
		return ret;
	}
	/**
	 * Blank-first list for KEMVI_VoloknResume, which doAfterCompose uses when code1 is "02".
	 */
	public List<DictUnit> getIdentRe2s() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("KEMVI_VoloknResume", ret);
		return ret;
	}
	/**
	 * Blank-first list for KEMVI_NeftResume, which serves six codes: "03", "04", "05", "08", "09"
	 * and "11".
	 */
	public List<DictUnit> getIdentRe3s() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("KEMVI_NeftResume", ret);
		return ret;
	}
	/**
	 * Blank-first list for KEMVI_DocResume, which doAfterCompose uses when code1 is "06".
	 */
	public List<DictUnit> getIdentRe6s() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("KEMVI_DocResume", ret);
		return ret;
	}
	/**
	 * Blank-first list for KEMVI_FireResume, which doAfterCompose uses when code1 is "07".
	 */
	public List<DictUnit> getIdentRe7s() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("KEMVI_FireResume", ret);
		return ret;
	}
	/**
	 * Blank-first list for KEMVI_Label, which doAfterCompose uses when code1 is "10".
	 */
	public List<DictUnit> getIdentRe10s() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("KEMVI_Label", ret);
		return ret;
	}

	/**
	 * Loads the rows only once. An unsaved record (id null) or a null DAO result gives an empty
	 * list, so later callers can rely on a non-null list. Totals are recomputed only after a DAO
	 * load.
	 */
	public List<ResumeKEMVI> getMaterials() {
		if (maters == null) {
			if (expertz.getId() != null) {
				maters = expertzDAO.getNarcotics(expertz);
				
				recount();
			}
			if (maters == null)
				maters = new ArrayList<ResumeKEMVI>();
		}
		return maters;
	}

	/**
	 * Groups rows by param1, sums param2 within each group, and writes the group total into param3
	 * of every row in that group. For example, rows (A,"1,5"), (A,"2") and (B,"x") give A = 3.5,
	 * so both A rows get "3.50", and the B row gets "0.00".
	 */
	private void recount() {
		Map<String, Double> total = new HashMap<String, Double>();
		for (ResumeKEMVI res : maters) {
			double d = 0.0d;
			if (res.getParam2() != null) {
				try {
					// Replacing the comma with a dot lets decimal-comma input such as "1,5" parse;
					// null or unparsable text counts as 0.
					d = Double.parseDouble(res.getParam2().replace(',', '.'));
				} catch (NumberFormatException e) {
				}
			}
			// The first row of a group starts the sum at its own value. A null param1 is a valid
			// HashMap key, so all rows with null param1 form one group.
			Double sum = total.get(res.getParam1());
			if (sum == null)
				sum = new Double(d);
			else
				sum += d;
			total.put(res.getParam1(), sum);
		}
		// A second pass is needed because a row's total depends on rows that come after it.
		for (ResumeKEMVI res : maters) {
			Double sum = total.get(res.getParam1());
			// String.format uses the default locale and may produce a decimal comma, so the result
			// is normalised to a dot to match what the parse step accepts.
			if (sum != null)
				res.setParam3(String.format("%.2f", sum).replace(',', '.'));
			else
				res.setParam3("");
		}
	}
	
	/**
	 * Two fixed options; getMassneeded compares text1 with the first of them.
	 */
	public List<String> getPresent() {
		List<String> ret = new ArrayList<String>();
		ret.add("вещество");
		ret.add("объекты-носители следовых количеств вещества");
		return ret;
	}

	/**
	 * Returns true when text1 is null or equals "вещество", and false for any other text.
	 * onClick$addMaterial passes the result to the dialog, and onSave zeroes param2 when it is
	 * false.
	 */
	public Boolean getMassneeded() {
		if (expertz.getText1() != null && !"вещество".equals(expertz.getText1()))
			return false;
		return true;
	}

	/**
	 * Calls getMaterials, which triggers the lazy load when needed.
	 */
	public Boolean getNotEmpty() {
		if (getMaterials().size() > 0)
			return true;
		return false;
	}

	/**
	 * Only type-"01" rows carry param3 totals, so only this delete handler recounts before the
	 * reload; the other delete handlers just reload.
	 */
	public void onClick$delMaterial (Event e) {
		delMaterial(e);

		recount();
		binder.loadAll();
	}
	/**
	 * Each of these delete handlers removes the clicked row through delMaterial and refreshes the
	 * bindings.
	 */
	public void onClick$delVolokn (Event e) {
		delMaterial(e);
		binder.loadAll();
	}
	public void onClick$delNeft (Event e) {
		delMaterial(e);
		binder.loadAll();
	}
	public void onClick$delSHV (Event e) {
		delMaterial(e);
		binder.loadAll();
	}
	public void onClick$delMPD (Event e) {
		delMaterial(e);
		binder.loadAll();
	}
	public void onClick$delLKM (Event e) {
		delMaterial(e);
		binder.loadAll();
	}
	public void onClick$delPV (Event e) {
		delMaterial(e);
		binder.loadAll();
	}
	public void onClick$delMet (Event e) {
		delMaterial(e);
		binder.loadAll();
	}
	public void onClick$delPol (Event e) {
		delMaterial(e);
		binder.loadAll();
	}
	public void onClick$delStk (Event e) {
		delMaterial(e);
		binder.loadAll();
	}
	public void onClick$delSpirt (Event e) {
		delMaterial(e);
		binder.loadAll();
	}
	/**
	 * Unwraps a ForwardEvent to its original event so that getTarget is the clicked component,
	 * which must carry the row in its attribute "obj". Removal uses equals, and maters must
	 * already be loaded by getMaterials.
	 */
	public void delMaterial (Event e) {
		if (e instanceof ForwardEvent)
			e = ((ForwardEvent)e).getOrigin();
		
		ResumeKEMVI rk =(ResumeKEMVI)e.getTarget().getAttribute("obj");
		maters.remove(rk);
	}

	/**
	 * Each add handler creates a row tied to the record with a fixed type code and opens a dialog
	 * owned by kemviWin. The row is not added to maters here; only onSelected appends a row, using
	 * the ResumeKEMVI it receives as event data.
	 */
	public void onClick$addMaterial (ForwardEvent fe) {
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz(expertz);
		rk.setTypeCode("01");
		AddMaterialController.view(kemviWin, getMassneeded(), rk);
	}
	/**
	 * Fibre and paint dialogs share AddVoloknController and differ only in title, label and the
	 * two dictionary names.
	 */
	public void onClick$addVolokn (ForwardEvent fe) {
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz(expertz);
		rk.setTypeCode("02");
		AddVoloknController.view(kemviWin, rk, "Добавить волокно",
				"Природа:", "KEMVI_Volokn", "KEMVI_VoloknColor");
	}
	public void onClick$addNefts (ForwardEvent fe) {
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz(expertz);
		rk.setTypeCode("03");
		AddNeftsController.view(kemviWin, rk);
	}
	/**
	 * Codes "04", "05", "07", "08", "09", "11" and "13" all use the generic AddStandartController,
	 * passing a title, two labels and a dictionary name.
	 */
	public void onClick$addSHV (ForwardEvent fe) {
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz(expertz);
		rk.setTypeCode("04");
		AddStandartController.view(kemviWin, "Добавить спец. хим. в-во (СХВ)", "Спец.хим.в-во:", "Доп. информация:", "KEMVI_CXB", rk);
	}
	public void onClick$addMPD (ForwardEvent fe) {
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz(expertz);
		rk.setTypeCode("05");
		AddStandartController.view(kemviWin, "Добавить материалы письма и документов", "Вид исследуемого объекта:", "Доп. информация:", "MaterialsHW", rk);
	}
	public void onClick$addLKM (ForwardEvent fe) {
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz(expertz);
		rk.setTypeCode("06");
		AddVoloknController.view(kemviWin, rk, "Добавить ЛКМ / ЛКП",
				"Наименование ЛКМ / ЛКП:", "KEMVI_Lak", "KEMVI_LakColor");
	}
	public void onClick$addPV (ForwardEvent fe) {
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz(expertz);
		rk.setTypeCode("07");
		AddStandartController.view(kemviWin, "Добавить продукты выстрела", "Наименование хим. эл-тов:", "Доп. информация:", "KEMVI_Fire", rk);
	}
	public void onClick$addMet (ForwardEvent fe) {
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz(expertz);
		rk.setTypeCode("08");
		AddStandartController.view(kemviWin, "Добавить металлы и сплавы", "Наимен. металла,сплава:", "Доп. информация:", "KEMVI_Metal", rk);
	}
	public void onClick$addPol (ForwardEvent fe) {
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz(expertz);
		rk.setTypeCode("09");
		AddStandartController.view(kemviWin, "Добавить полимерный материал", "Наименование полимера:", "Доп. информация:", "KEMVI_Polimer", rk);
	}
	public void onClick$addStk (ForwardEvent fe) {
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz(expertz);
		rk.setTypeCode("11");
		AddStandartController.view(kemviWin, "Добавить стекло или керамику", "Наименование объекта:", "Доп. информация:", "KEMVI_Glass", rk);
	}
	/**
	 * This handler uses type code "13"; no add handler here uses code "10" or "12".
	 */
	public void onClick$addSpirt (ForwardEvent fe) {
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz(expertz);
		rk.setTypeCode("13");
		AddStandartController.view(kemviWin, "Добавить спиртосодержащую жидкость", "Наименование:", "Доп. информация:", "Food_Spirt", rk);
	}

	/**
	 * Null data is ignored. A new type-"01" row changes its group's total, so recount runs only
	 * for that type before the bindings reload.
	 */
	public void onSelected (Event e) {
		if (e.getData() != null) {
			ResumeKEMVI rk = (ResumeKEMVI)e.getData();
			maters.add(rk);
			if ("01".equals(rk.getTypeCode()))
				recount();
		}
		binder.loadAll();
	}
	
	/**
	 * For each code, the "a" getter is true when the type's unit code equals that code and
	 * mainProp is "97", and the "b" getter is true for mainProp "98". The unsuffixed getter is
	 * their OR. For example, unit code "03" with mainProp "98" makes getVisible03b and
	 * getVisible03 true and every other getter false.
	 */
	public Boolean getVisible01() {
		if (!getVisible01a() && !getVisible01b())
			return false;
		return true;
	}
	/**
	 * A null kemviType gives false in every getter of this family.
	 */
	public Boolean getVisible01a() {
		if (kemviType == null)
			return false;
		if ("01".equals(kemviType.getUnitCode()) &&
				"97".equals(mainProp))
			return true;
		return false;
	}
	public Boolean getVisible01b() {
		if (kemviType == null)
			return false;
		if ("01".equals(kemviType.getUnitCode()) &&
				"98".equals(mainProp))
			return true;
		return false;
	}
	/**
	 * Same pattern as code "01", applied to unit code "02".
	 */
	public Boolean getVisible02() {
		if (!getVisible02a() && !getVisible02b())
			return false;
		return true;
	}
	public Boolean getVisible02a() {
		if (kemviType == null)
			return false;
		if ("02".equals(kemviType.getUnitCode()) &&
				"97".equals(mainProp))
			return true;
		return false;
	}
	public Boolean getVisible02b() {
		if (kemviType == null)
			return false;
		if ("02".equals(kemviType.getUnitCode()) &&
				"98".equals(mainProp))
			return true;
		return false;
	}
	/**
	 * Same pattern for unit code "03".
	 */
	public Boolean getVisible03() {
		if (!getVisible03a() && !getVisible03b())
			return false;
		return true;
	}
	public Boolean getVisible03a() {
		if (kemviType == null)
			return false;
		if ("03".equals(kemviType.getUnitCode()) &&
				"97".equals(mainProp))
			return true;
		return false;
	}
	public Boolean getVisible03b() {
		if (kemviType == null)
			return false;
		if ("03".equals(kemviType.getUnitCode()) &&
				"98".equals(mainProp))
			return true;
		return false;
	}
	/**
	 * Same pattern for unit code "04".
	 */
	public Boolean getVisible04() {
		if (!getVisible04a() && !getVisible04b())
			return false;
		return true;
	}
	public Boolean getVisible04a() {
		if (kemviType == null)
			return false;
		if ("04".equals(kemviType.getUnitCode()) &&
				"97".equals(mainProp))
			return true;
		return false;
	}
	public Boolean getVisible04b() {
		if (kemviType == null)
			return false;
		if ("04".equals(kemviType.getUnitCode()) &&
				"98".equals(mainProp))
			return true;
		return false;
	}
	/**
	 * Same pattern for unit code "05".
	 */
	public Boolean getVisible05() {
		if (!getVisible05a() && !getVisible05b())
			return false;
		return true;
	}
	public Boolean getVisible05a() {
		if (kemviType == null)
			return false;
		if ("05".equals(kemviType.getUnitCode()) &&
				"97".equals(mainProp))
			return true;
		return false;
	}
	public Boolean getVisible05b() {
		if (kemviType == null)
			return false;
		if ("05".equals(kemviType.getUnitCode()) &&
				"98".equals(mainProp))
			return true;
		return false;
	}
	/**
	 * Same pattern for unit code "06".
	 */
	public Boolean getVisible06() {
		if (!getVisible06a() && !getVisible06b())
			return false;
		return true;
	}
	public Boolean getVisible06a() {
		if (kemviType == null)
			return false;
		if ("06".equals(kemviType.getUnitCode()) &&
				"97".equals(mainProp))
			return true;
		return false;
	}
	public Boolean getVisible06b() {
		if (kemviType == null)
			return false;
		if ("06".equals(kemviType.getUnitCode()) &&
				"98".equals(mainProp))
			return true;
		return false;
	}
	/**
	 * Same pattern for unit code "07".
	 */
	public Boolean getVisible07() {
		if (!getVisible07a() && !getVisible07b())
			return false;
		return true;
	}
	public Boolean getVisible07a() {
		if (kemviType == null)
			return false;
		if ("07".equals(kemviType.getUnitCode()) &&
				"97".equals(mainProp))
			return true;
		return false;
	}
	public Boolean getVisible07b() {
		if (kemviType == null)
			return false;
		if ("07".equals(kemviType.getUnitCode()) &&
				"98".equals(mainProp))
			return true;
		return false;
	}
	/**
	 * Same pattern for unit code "08".
	 */
	public Boolean getVisible08() {
		if (!getVisible08a() && !getVisible08b())
			return false;
		return true;
	}
	public Boolean getVisible08a() {
		if (kemviType == null)
			return false;
		if ("08".equals(kemviType.getUnitCode()) &&
				"97".equals(mainProp))
			return true;
		return false;
	}
	public Boolean getVisible08b() {
		if (kemviType == null)
			return false;
		if ("08".equals(kemviType.getUnitCode()) &&
				"98".equals(mainProp))
			return true;
		return false;
	}
	/**
	 * Same pattern for unit code "09".
	 */
	public Boolean getVisible09() {
		if (!getVisible09a() && !getVisible09b())
			return false;
		return true;
	}
	public Boolean getVisible09a() {
		if (kemviType == null)
			return false;
		if ("09".equals(kemviType.getUnitCode()) &&
				"97".equals(mainProp))
			return true;
		return false;
	}
	public Boolean getVisible09b() {
		if (kemviType == null)
			return false;
		if ("09".equals(kemviType.getUnitCode()) &&
				"98".equals(mainProp))
			return true;
		return false;
	}
	/**
	 * Code "10" has only the "97" getter, with no "b" or combined form; onOK also calls it to
	 * decide the final code2.
	 */
	public Boolean getVisible10a() {
		if (kemviType == null)
			return false;
		if ("10".equals(kemviType.getUnitCode()) &&
				"97".equals(mainProp))
			return true;
		return false;
	}
	/**
	 * Same pattern for unit code "11".
	 */
	public Boolean getVisible11() {
		if (!getVisible11a() && !getVisible11b())
			return false;
		return true;
	}
	public Boolean getVisible11a() {
		if (kemviType == null)
			return false;
		if ("11".equals(kemviType.getUnitCode()) &&
				"97".equals(mainProp))
			return true;
		return false;
	}
	public Boolean getVisible11b() {
		if (kemviType == null)
			return false;
		if ("11".equals(kemviType.getUnitCode()) &&
				"98".equals(mainProp))
			return true;
		return false;
	}
	/**
	 * Same pattern for unit code "13".
	 */
	public Boolean getVisible13() {
		if (!getVisible13a() && !getVisible13b())
			return false;
		return true;
	}
	public Boolean getVisible13a() {
		if (kemviType == null)
			return false;
		if ("13".equals(kemviType.getUnitCode()) &&
				"97".equals(mainProp))
			return true;
		return false;
	}
	public Boolean getVisible13b() {
		if (kemviType == null)
			return false;
		if ("13".equals(kemviType.getUnitCode()) &&
				"98".equals(mainProp))
			return true;
		return false;
	}
	
	/**
	 * The event data must be a String. Reloading after it changes re-evaluates every getVisible
	 * getter against the new mode.
	 */
	public void onMainChange (Event e) {
		mainProp = (String)e.getData();
		binder.loadAll();
	}
	
	/**
	 * A WrongValueException aborts the handler; the missing-type error is attached to vidLB so the
	 * message appears next to that field.
	 */
	public void onOK () {
		if (kemviType == null || kemviType.getUnitCode() == null)
			throw new WrongValueException(vidLB,
					"Задайте значение для поля: \"Вид экспертизы/исследования по объекту\".");
		// code1 is written before the mode checks, so it is already updated even if a later check
		// throws.
		expertz.setCode1(kemviType.getUnitCode());
		
		// mainProp selects how code2 is filled: "97" clears it, "98" copies the conclusion after
		// checking it against the end date, and any other value clears it and drops the loaded
		// rows.
		if ("97".equals(mainProp)) {
			//выдача справки
				expertz.setCode2(null);
		} else if ("98".equals(mainProp)) {
			//вывод по исследованию
			if (identRe != null && identRe.getUnitCode() != null) {
				// code2 is set before the end-date check, so when that check throws, code2 already
				// holds the new conclusion.
				expertz.setCode2(identRe.getUnitCode());
				if (expertz.getEndDate() == null)
					throw new WrongValueException("Вывод определен. Задайте, пожалуйста дату завершения экспертизы.");
			} else {
				// With "98" and no conclusion chosen, an existing end date is rejected; both the
				// conclusion and the end date must be present, or neither.
				if (expertz.getEndDate() != null)
					throw new WrongValueException("Дата завершения экспертизы определена. " +
							"Укажите, пожалуйста вывод.");
				expertz.setCode2(null);
			}
		} else {
			// When mainProp is neither "97" nor "98", including null, maters becomes null and the
			// next getMaterials call reloads it from the DAO.
			expertz.setCode2(null);
			maters = null;
		}
		// Runs after the branches above: for unit code "10" with mode "97", code2 becomes
		// identRe's unit code, which may be null, instead of staying cleared.
		if (getVisible10a() && identRe != null)
			expertz.setCode2(identRe.getUnitCode());
	}

	/**
	 * For type "01" without mass, every row's param2 is overwritten with "0.00" before saving. If
	 * maters was never loaded, null is passed to the DAO.
	 */
	public void onSave(Event e) {
		if ("01".equals(expertz.getCode1()) && !getMassneeded()) {
			if (maters != null) {
				for (ResumeKEMVI r : maters) {
					r.setParam2("0.00");
				}
			}
		}
		expertzDAO.save(expertz, maters);
	}

	/**
	 * Needs exactly one distinct person across the record's evidences; evidences without a person
	 * are skipped. There are three outcomes: no cards sends a request, cards without revelations
	 * logs and reports, and cards with revelations sends a message. Each outcome saves a log in
	 * which exactly one of resume1, resume2 and resume3 is 1.
	 */
	public void onClick$dactil() {
		List<Evidence> evs = expertzDAO.getEvidences(expertz);
		if (evs == null || evs.isEmpty())
			throw new WrongValueException("Причастное лицо не обнаружено.");
		Person person = null;
		for (Evidence ev : evs) {
			if (ev.getPerson() != null) {
				// The first person found becomes the reference. Each later person must match it on
				// the first, middle and last names, ignoring case, and on birth year, or the check
				// stops with an error.
				if (person == null)
					person = ev.getPerson();
				else if (!(person.getFirstName().equalsIgnoreCase(ev.getPerson().getFirstName()) &&
						person.getMidName().equalsIgnoreCase(ev.getPerson().getMidName()) &&
						person.getLastName().equalsIgnoreCase(ev.getPerson().getLastName()) &&
						person.getBirthYear().equals(ev.getPerson().getBirthYear())))
					throw new WrongValueException("Причастное лицо не определено однозначно.");
			}
		}
		if (person == null)
			throw new WrongValueException("Причастное лицо не обнаружено.");
		// Without any card, only a request for a card is produced.
		List<Dactocard> dacts = expertzDAO.getCards(person);
		if (dacts == null || dacts.isEmpty()) {
			sendRequest(person);
			return;
		} else {
			expertzDAO.addDuplicates(dacts);
			List<Dactocard> drevs = new ArrayList<Dactocard>();
			List<Revelation> revels = new ArrayList<Revelation>();
			// Keeps only cards with at least one revelation and gathers their revelations into one
			// flat list, so revels and drevs do not correspond one to one.
			for (Dactocard dact : dacts) {
				List<Revelation> rs = crimesDAO.getRevelations(dact);
				if (rs != null && !rs.isEmpty()) {
					drevs.add(dact);
					revels.addAll(rs);
				}
			}
			// The 0/1/0 log is saved before the exception, so this outcome is logged even though
			// the user sees it as an error naming the number of cards found.
			if (drevs.isEmpty()) {
				EmviDactLog edl = new EmviDactLog();
				edl.setExpertz(expertz);
				edl.setFio(person.getFullName(false));
				edl.setDate(person.getBirthDate());
				edl.setResume1(new Integer(0));
				edl.setResume2(new Integer(1));
				edl.setResume3(new Integer(0));
				edl.setOperator(sessionUser.getUser());
				expertzDAO.save(edl);
				throw new WrongValueException("Дактилокарт обнаружено: " + dacts.size() +
						". Дактилоскопических рекомендаций нет.");
			}
			// drevs is non-empty here, which sendMessage relies on when it reads drevs.get(0).
			sendMessage(person, drevs, revels);
		}
	}

	/**
	 * Logs a 1/0/0 outcome, then builds a one-sheet, three-column workbook of six rows (0 to 5)
	 * and offers it for download as Request.xls.
	 */
	private void sendRequest(Person person) {
		EmviDactLog edl = new EmviDactLog();
		edl.setExpertz(expertz);
		edl.setFio(person.getFullName(false));
		edl.setDate(person.getBirthDate());
		edl.setResume1(new Integer(1));
		edl.setResume2(new Integer(0));
		edl.setResume3(new Integer(0));
		edl.setOperator(sessionUser.getUser());
		expertzDAO.save(edl);

		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("Запрос");
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		// POI sheet margins are in inches.
		sheet.setMargin(Sheet.RightMargin, 0.5d);
		sheet.setMargin(Sheet.BottomMargin, 1.0d);
		sheet.setMargin(Sheet.LeftMargin, 1.0d);
		sheet.setMargin(Sheet.TopMargin, 0.5d);

		// Center-aligned style for the header, right-aligned for labels, left-aligned for values,
		// and justified for the long text rows; all four share one font object.
		CellStyle st0 = getPrimitive4(wb);
		CellStyle st1 = getPrimitive2(wb);
		CellStyle st2 = getPrimitive1(wb);
		CellStyle st3 = getPrimitive3(wb);

		Font font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short)(13));
		st0.setFont(font);
		st1.setFont(font);
		st2.setFont(font);
		st3.setFont(font);

		// Column widths are in POI units of 1/256 of a character width. k is the next row index,
		// post-incremented, so the merged-region row indexes below are written as literal numbers
		// that must match the row order.
		int[] w = {8000, 7500, 7500};
		int k = 0;

		org.apache.poi.ss.usermodel.Cell cell;
		Row row = sheet.createRow(k++);
		row.setHeightInPoints(64);
		for (int j = 0; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st0);
			sheet.setColumnWidth(j, w[j]);
		}
		// Row 0 merges columns 0 to 1 for the number and arrival date; column 2 holds the appendix
		// label. getArrivalDate is formatted without a null check.
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
		row.getCell(0).setCellValue("№  " + expertz.getNumber() + "     от  " +
				DictionariesDAO.DATE_FORMAT.format(expertz.getArrivalDate()));
		row.getCell(2).setCellValue("Приложение к справке");

		row = sheet.createRow(k++);
		row.setHeightInPoints(72);
		for (int j = 0; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st3);
			sheet.setColumnWidth(j, w[j]);
		}
		// The text row spans all three columns (0 to w.length-1 = 2).
		sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, w.length - 1));
		row.getCell(0).setCellValue("\tВ связи с отсутствием данных о проверке на причастность к совершению преступлений по экспертно-криминалистическим дактилоскопическим учетам необходимо в течение суток предоставить в 4 отдел ЭКЦ дактилокарту следующего лица:");

		row = sheet.createRow(k++);
		row.setHeightInPoints(18);
		cell = row.createCell(0);
		cell.setCellStyle(st1);
		sheet.setColumnWidth(0, w[0]);
		for (int j = 1; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st2);
			sheet.setColumnWidth(j, w[j]);
		}
		// Only the name row merges its value across columns 1 and 2; the birth date and birth
		// place rows below keep their value in column 1 alone.
		sheet.addMergedRegion(new CellRangeAddress(2, 2, 1, 2));
		row.getCell(0).setCellValue("Ф.И.О. - ");
		row.getCell(1).setCellValue(person.getFullName(false));

		row = sheet.createRow(k++);
		row.setHeightInPoints(18);
		cell = row.createCell(0);
		cell.setCellStyle(st1);
		sheet.setColumnWidth(0, w[0]);
		for (int j = 1; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st2);
			sheet.setColumnWidth(j, w[j]);
		}
		row.getCell(0).setCellValue("дата рождения - ");
		row.getCell(1).setCellValue(person.getBirthText());

		row = sheet.createRow(k++);
		row.setHeightInPoints(18);
		cell = row.createCell(0);
		cell.setCellStyle(st1);
		sheet.setColumnWidth(0, w[0]);
		for (int j = 1; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st2);
			sheet.setColumnWidth(j, w[j]);
		}
		row.getCell(0).setCellValue("место рождения - ");
		row.getCell(1).setCellValue(person.getBirthPlace());

		row = sheet.createRow(k++);
		row.setHeightInPoints(128);
		for (int j = 0; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st3);
			sheet.setColumnWidth(j, w[j]);
		}
		// Row index 5 is the sixth row created, the closing instruction, spanning all columns.
		sheet.addMergedRegion(new CellRangeAddress(5, 5, 0, w.length - 1));
		row.getCell(0).setCellValue("\tДЛЯ ПОЛУЧЕНИЯ ДАКТИЛОКАРТЫ ПРЕДПОЧТИТЕЛЬНО ИСПОЛЬЗОВАТЬ СТАНЦИИ БЕСКРАСКОВОГО ДАКТИЛОСКОПИРОВАНИЯ («ЖИВОЙ СКАНЕР»), РАСПОЛОЖЕННЫЕ В ОТДЕЛАХ ПОЛИЦИИ. ПОСЛЕ ОТПРАВКИ ДАКТИЛОКАРТЫ С «ЖИВОГО СКАНЕРА» СООБЩИТЬ ПО ТЕЛЕФОНУ 555-00-00 ДЕЖУРНОМУ ПО АДИС «ПАПИЛОН» О НЕОБХОДИМОСТИ СРОЧНОЙ ПРОВЕРКИ.");

		// The workbook is written to memory and handed to Filedownload.save with ".xls" as the
		// content type. An IOException is swallowed, so the user gets no file and no message.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "Request.xls");
		} catch (IOException e) {
		} finally {
			try {
				baos.close();
				bais.close();
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Logs a 0/0/1 outcome and builds a five-column message listing the matching crimes and cards.
	 * The personal data printed comes from the first matching card's person, not from the person
	 * argument, which is used only for the log.
	 */
	private void sendMessage(Person person, List<Dactocard> drevs, List<Revelation> revels) {
		EmviDactLog edl = new EmviDactLog();
		edl.setExpertz(expertz);
		edl.setFio(person.getFullName(false));
		edl.setDate(person.getBirthDate());
		edl.setResume1(new Integer(0));
		edl.setResume2(new Integer(0));
		edl.setResume3(new Integer(1));
		edl.setOperator(sessionUser.getUser());
		expertzDAO.save(edl);

		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("Сообщение");
		sheet.setDisplayGridlines(false);
		sheet.setPrintGridlines(false);
		sheet.setMargin(Sheet.RightMargin, 0.2d);
		sheet.setMargin(Sheet.BottomMargin, 0.2d);
		sheet.setMargin(Sheet.LeftMargin, 0.4d);
		sheet.setMargin(Sheet.TopMargin, 0.2d);

		// st1 and st2 come from the same factory but are separate objects, so only st2 receives
		// the bold font below.
		CellStyle st0 = getPrimitive(wb);
		CellStyle st1 = getPrimitive1(wb);
		CellStyle st2 = getPrimitive1(wb);
		CellStyle st3 = getStandart(wb);
		CellStyle st4 = getPrimitive3(wb);

		Font font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short)(13));
		st0.setFont(font);
		st1.setFont(font);
		st3.setFont(font);
		st4.setFont(font);

		font = wb.createFont();
		font.setFontName("Times New Roman");
		font.setFontHeightInPoints((short)(13));
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		st2.setFont(font);

		// Row 0 is never created, so the sheet starts with a blank row and every merged-region
		// index below is shifted by one.
		int[] w = {6000, 6000, 3200, 3000, 8000};
		// the first sheet row is left empty
		int k = 1;

		org.apache.poi.ss.usermodel.Cell cell;
		Row row = sheet.createRow(k++);
		row.setHeightInPoints(48);
		for (int j = 0; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st0);
			sheet.setColumnWidth(j, w[j]);
		}
		// The header merges columns 0 to 3 for the number and date, leaving the last column for
		// the appendix label.
		sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, w.length - 2));
		row.getCell(0).setCellValue("№  " + expertz.getNumber() + "     от  " +
				DictionariesDAO.DATE_FORMAT.format(expertz.getArrivalDate()));
		row.getCell(w.length - 1).setCellValue("Приложение к справке");

		row = sheet.createRow(k++);
		row.setHeightInPoints(18);
		for (int j = 0; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st1);
			sheet.setColumnWidth(j, w[j]);
		}
		sheet.addMergedRegion(new CellRangeAddress(2, 2, 0, w.length - 1));
		row.getCell(0).setCellValue("Отпечатки рук гр. со следующими установочными данными:");

		row = sheet.createRow(k++);
		row.setHeightInPoints(18);
		cell = row.createCell(0);
		cell.setCellStyle(st1);
		sheet.setColumnWidth(0, w[0]);
		for (int j = 1; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st2);
			sheet.setColumnWidth(j, w[j]);
		}
		sheet.addMergedRegion(new CellRangeAddress(3, 3, 1, w.length - 1));
		row.getCell(0).setCellValue("Ф.И.О. -");
		row.getCell(1).setCellValue(drevs.get(0).getPerson().getFullName(false));

		row = sheet.createRow(k++);
		row.setHeightInPoints(18);
		cell = row.createCell(0);
		cell.setCellStyle(st1);
		sheet.setColumnWidth(0, w[0]);
		for (int j = 1; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st2);
			sheet.setColumnWidth(j, w[j]);
		}
		sheet.addMergedRegion(new CellRangeAddress(4, 4, 1, w.length - 1));
		row.getCell(0).setCellValue("дата рождения -");
		row.getCell(1).setCellValue(drevs.get(0).getPerson().getBirthText());

		row = sheet.createRow(k++);
		row.setHeightInPoints(18);
		cell = row.createCell(0);
		cell.setCellStyle(st1);
		sheet.setColumnWidth(0, w[0]);
		for (int j = 1; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st2);
			sheet.setColumnWidth(j, w[j]);
		}
		sheet.addMergedRegion(new CellRangeAddress(5, 5, 1, w.length - 1));
		row.getCell(0).setCellValue("место рождения -");
		row.getCell(1).setCellValue(drevs.get(0).getPerson().getBirthPlace());

		row = sheet.createRow(k++);
		row.setHeightInPoints(18);
		for (int j = 0; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st1);
			sheet.setColumnWidth(j, w[j]);
		}
		sheet.addMergedRegion(new CellRangeAddress(6, 6, 0, w.length - 1));
		row.getCell(0).setCellValue("совпадают со следами рук, изъятыми при осмотре следующего места происшествия:");

		// Table header row; every data row after it uses the same bordered style, one row per
		// revelation.
		row = sheet.createRow(k++);
		row.setHeightInPoints(32);
		for (int j = 0; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st3);
			sheet.setColumnWidth(j, w[j]);
		}
		row.getCell(0).setCellValue("Район");
		row.getCell(1).setCellValue("Вид\nпреступления");
		row.getCell(2).setCellValue("Дата\nизъятия");
		row.getCell(3).setCellValue("№ уг.\nдела");
		row.getCell(4).setCellValue("Адрес");

		for (Revelation rev : revels) {
			row = sheet.createRow(k++);
			row.setHeightInPoints(32);
			for (int j = 0; j < w.length; j++) {
				cell = row.createCell(j);
				cell.setCellStyle(st3);
				sheet.setColumnWidth(j, w[j]);
			}
			// Each revelation must reach a crime through its info card and Expertz, and the
			// crime's address must be non-null. Only the crime date is optional, and its cell
			// stays blank when the date is missing.
			Crime crime = rev.getInfoCard1().getExpertz().getCrime();
			row.getCell(0).setCellValue(crime.getAddress().getAreaText());
			row.getCell(1).setCellValue(crime.getCrimeName());
			if (crime.getCrimeDate() != null)
				row.getCell(2).setCellValue(DictionariesDAO.DATE_FORMAT.format(crime.getCrimeDate()));
			row.getCell(3).setCellValue(crime.getNumDela());
			row.getCell(4).setCellValue(crime.getAddress().getAddressText());
		}
		// One full-width row per matching card. After createRow(k++), the current row index is
		// k-1, which is why the merged region uses k - 1.
		for (Dactocard dact : drevs) {
			row = sheet.createRow(k++);
			row.setHeightInPoints(40);
			for (int j = 0; j < w.length; j++) {
				cell = row.createCell(j);
				cell.setCellStyle(st1);
				sheet.setColumnWidth(j, w[j]);
			}
			sheet.addMergedRegion(new CellRangeAddress(k - 1, k - 1, 0, w.length - 1));
			String dd = DictionariesDAO.DATE_FORMAT.format(dact.getDactDate());
			// A null comment is replaced on the card object itself, so the sentence never contains
			// "null"; getDactDate is formatted without a null check.
			if (dact.getComment() == null)
				dact.setComment("");
			row.getCell(0).setCellValue("На момент дактилоскопирования гр. " +
					dact.getPerson().getFullName(false) + " проживал по адресу: " +
					dact.getComment() + ". Дактилокарта составлена: "+dd+"г. в " + dact.getDactPlace() + ".");
		}
		// Closing instruction text, justified and merged across all columns.
		row = sheet.createRow(k++);
		row.setHeightInPoints(100);
		for (int j = 0; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st4);
			sheet.setColumnWidth(j, w[j]);
		}
		sheet.addMergedRegion(new CellRangeAddress(k - 1, k - 1, 0, w.length - 1));
		row.getCell(0).setCellValue("\t- ЕСЛИ ПРЕСТУПЛЕНИЕ СОВЕРШЕНО НА ТЕРРИТОРИИ ВАШЕГО УМВД (ОМВД), НЕОБХОДИМО ПРИНЯТЬ МЕРЫ К ОТРАБОТКЕ ЛИЦА НА ПРИЧАСТНОСТЬ К СОВЕРШЕНИЮ ПРЕСТУПЛЕНИЯ\n\t- ЕСЛИ ПРЕСТУПЛЕНИЕ СОВЕРШЕНО НА ТЕРРИТОРИИ ДРУГОГО УМВД (ОМВД), НЕОБХОДИМО НЕЗАМЕДЛИТЕЛЬНО СООБЩИТЬ ИНФОРМАЦИЮ В СООТВЕТСТВУЮЩИЙ ТЕРРИТОРИАЛЬНЫЙ ОРГАН НА РАЙОННОМ УРОВНЕ.");

		// The signature row is split into three merged blocks (columns 0-1, 2-3 and 4); only the
		// first and last receive text.
		row = sheet.createRow(k++);
		row.setHeightInPoints(100);
		for (int j = 0; j < w.length; j++) {
			cell = row.createCell(j);
			cell.setCellStyle(st1);
			sheet.setColumnWidth(j, w[j]);
		}
		sheet.addMergedRegion(new CellRangeAddress(k - 1, k - 1, 0, 1));
		sheet.addMergedRegion(new CellRangeAddress(k - 1, k - 1, 2, 3));
		sheet.addMergedRegion(new CellRangeAddress(k - 1, k - 1, 4, w.length - 1));
		row.getCell(0).setCellValue("Начальник ЭКЦ ГУ МВД России\nпо г. Санкт-Петербургу и\nЛенинградской области\nполковник полиции");
		row.getCell(4).setCellValue("                   П.П.Петров");

		// Same in-memory write and download as in sendRequest, here as Message.xls, with
		// IOException likewise swallowed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = null;
		try {
			wb.write(baos);
			bais = new ByteArrayInputStream(baos.toByteArray());
			Filedownload.save(bais, ".xls", "Message.xls");
		} catch (IOException e) {
		} finally {
			try {
				baos.close();
				bais.close();
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Adds thin borders on all four sides and vertical centering to the base centered style;
	 * sendMessage uses it for the table cells.
	 */
	private CellStyle getStandart(Workbook wb) {
		CellStyle cs = getPrimitive(wb);
		cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		cs.setBorderBottom(CellStyle.BORDER_THIN);
		cs.setBorderTop(CellStyle.BORDER_THIN);
		cs.setBorderLeft(CellStyle.BORDER_THIN);
		cs.setBorderRight(CellStyle.BORDER_THIN);
		return cs;
	}
	/**
	 * Each style factory creates a new style in the given workbook, so every call adds one more
	 * style. The variants differ only in alignment, and all of them wrap text.
	 */
	private CellStyle getPrimitive(Workbook wb) {
		CellStyle cs = wb.createCellStyle();
		cs.setAlignment(CellStyle.ALIGN_CENTER);
		cs.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		cs.setWrapText(true);
		return cs;
	}
	private CellStyle getPrimitive1(Workbook wb) {
		CellStyle cs = wb.createCellStyle();
		cs.setAlignment(CellStyle.ALIGN_LEFT);
		cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		cs.setWrapText(true);
		return cs;
	}
	private CellStyle getPrimitive2(Workbook wb) {
		CellStyle cs = wb.createCellStyle();
		cs.setAlignment(CellStyle.ALIGN_RIGHT);
		cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		cs.setWrapText(true);
		return cs;
	}
	private CellStyle getPrimitive3(Workbook wb) {
		CellStyle cs = wb.createCellStyle();
		cs.setAlignment(CellStyle.ALIGN_JUSTIFY);
		cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		cs.setWrapText(true);
		return cs;
	}
	private CellStyle getPrimitive4(Workbook wb) {
		CellStyle cs = wb.createCellStyle();
		cs.setAlignment(CellStyle.ALIGN_CENTER);
		cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		cs.setWrapText(true);
		return cs;
	}
}
