/*
 * Edits a food examination of an Expertz: its food kind in code1, its identification result in
 * code2, and a list of ResumeKEMVI materials. On compose it takes the Expertz from the grandparent
 * Cell, looks up both codes in their dictionaries, builds the binder and sends onResumeDefine to
 * the parent window. Materials load lazily from the DAO and are changed in memory. The add handler
 * opens an AddStandartController dialog whose result returns through onSelected. The mode set by
 * onMainChange decides what onOK writes into code2 and whether the list is kept for onSave.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.controllers.components.AddStandartController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.core.ResumeKEMVI;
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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("foodWin")
public class FoodController {
	@Resource
	private Window  foodWin;
	@Resource
	private Listbox vidLB;
	@Resource
	private ExpertzDAO expertzDAO;
	private Expertz expertz;
	private DictUnit foodType;
	private DictUnit identRe;
	private AnnotateDataBinder binder;
	/**
	 * Null until getMaterials first runs, and set back to null by onOK in any mode other than 97
	 * or 98.
	 */
	private List<ResumeKEMVI> maters;
	private String mainProp = null;

	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	public DictUnit getFoodType() {
		return foodType;
	}

	public void setFoodType(DictUnit foodType) {
		this.foodType = foodType;
	}

	public DictUnit getIdentRe() {
		return identRe;
	}

	public void setIdentRe(DictUnit identRe) {
		this.identRe = identRe;
	}

	@AfterCompose
	public void doAfterCompose(){
	    // определяем родителя и если это из центральной области, то редактируем исследование
	    Component component =  foodWin.getParent().getParent();
	      if (component  instanceof Cell) {
	        Cell cell = (Cell)component;
	        setExpertz((Expertz)cell.getAttribute("expertz"));
	      }
	      // Turns the stored codes back into dictionary entries so the listboxes can show them as
	      // selected.
	      foodType = DictionariesDAO.getValue("ImprssmntExhibit", expertz.getCode1());
	      identRe = DictionariesDAO.getValue("KEMVI_NeftResume", expertz.getCode2());
	      binder = new AnnotateDataBinder(foodWin);
	  	  Events.sendEvent("onResumeDefine", CommonModel.getParentWindow(foodWin), foodWin);
	}

	public Boolean getVisibleIdent(){
		return "98".equals(mainProp);
	}

	public List<ResumeKEMVI> getMaterials(){
		if (maters == null) {
			// A new Expertz has no id and the DAO result may be null; both cases fall back to an
			// empty list, which is then kept.
			if (expertz.getId() != null) {
				maters = expertzDAO.getNarcotics(expertz);
			}
			if (maters == null) {
				maters = new ArrayList<ResumeKEMVI>();
			}
		}
		return maters;
	}

	public List<DictUnit> getFoodTypes(){
		List<DictUnit>ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du .setValue("");
		ret.add(du);
		// Passes "20" as an extra argument to addValues; the food codes tested in onClick$addVV
		// all begin with "20-".
		DictionariesDAO.addValues("ImprssmntExhibit", "20", ret);
		return ret;
	}
	
	public List<DictUnit> getIdentRes(){
		List<DictUnit>ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du .setValue("");
		ret.add(du);
		DictionariesDAO.addValues("KEMVI_NeftResume", ret);
		return ret;
	}

	public List<String> getPresent(){
		List<String>ret = new ArrayList<String>();
		ret.add("вещество");
		ret.add("объекты-носители следовых количеств вещества");
		return ret;
	}

	public void onClick$delVV(Event e){
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent) e).getOrigin();
		}
		ResumeKEMVI rk = (ResumeKEMVI) e.getTarget().getAttribute("obj");
		maters.remove(rk);
		binder.loadAll();
	}

	public void onClick$addVV(ForwardEvent fe){
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz(expertz);
		rk.setTypeCode("99");
		// A food kind must be chosen first, because it decides which dictionary the dialog uses;
		// the error is shown on vidLB.
		if (foodType == null) {
			throw new WrongValueException(vidLB, "Задайте значение для поля: \"Вид пищевой э / и\".");
		}
		// Codes 20-01 and 20-03 share their labels but use different dictionaries; any other code
		// opens no dialog.
		if ("20-01".equals(foodType.getUnitCode())) {
			AddStandartController.view(foodWin, "Добавить пищевой продукт", "Продукт:", "Доп. информация:", "Food_Food", rk);
		}
		else if ("20-02".equals(foodType.getUnitCode())) {
			AddStandartController.view(foodWin, "Добавить спиртосодержащую жидкость", "Жидкость:", "Доп. информация:", "Food_Spirt", rk);;
		}
		else if ("20-03".equals(foodType.getUnitCode())) {
			AddStandartController.view(foodWin, "Добавить пищевой продукт", "Продукт:", "Доп. информация:", "Food_Another", rk);;
		}
	}

	public void onSelected(Event e){
	    if (e.getData() != null) {
	    	ResumeKEMVI rk = (ResumeKEMVI)e.getData();
	    	maters.add(rk);
	    }
		// Reloads even when the dialog returned no data.
		binder.loadAll();
	}
	
	public void onMainChange(Event e){
		//вот переменная mainProp в текущем состоянии
		mainProp =(String)e.getData();
		binder.loadAll();
	}
	
	public void onOK(){
		 binder.saveAll();
		 // Checked after saveAll, so the listbox selection has already reached foodType.
		 if (foodType == null || foodType.getUnitCode() == null) {
			 throw new WrongValueException(vidLB, "Задайте значение для поля: \"Вид пищевой э / и\".");
		 }
		 expertz.setCode1(foodType.getUnitCode());
		// Mode 97 clears code2. Mode 98 stores the chosen result code, or null. Any other mode
		// clears code2 and drops the materials, so onSave receives null.
		if ("97".equals(mainProp)) {
			expertz.setCode2(null);
		} else if ("98".equals(mainProp)) {
			if (identRe != null) {
				expertz.setCode2(identRe.getUnitCode());
			} else {
				expertz.setCode2(null);
			}
		} else {
			expertz.setCode2(null);
			maters = null;
		}
	}

	public void onSave(Event e){
		expertzDAO.save(expertz, maters);
	}

}
