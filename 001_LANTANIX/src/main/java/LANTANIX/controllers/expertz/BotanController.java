/*
 * Edits the botanical section: a list of plant-origin objects (ResumeKEMVI) for the record, plus
 * an optional identified resource kept in Code2. On compose it takes the Expertz from the
 * enclosing Cell, looks up Code2 in KEMVI_NeftResume, and notifies the parent window. The material
 * list loads lazily. It changes through delete clicks and through onSelected. onMainChange stores
 * the main property code; in onOK that code decides what Code2 keeps and whether the list is
 * dropped. onSave then stores the record and the list together.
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("botanWin")
public class BotanController {

	@Resource
	private Window			botanWin;
	@Resource
	private	ExpertzDAO		expertzDAO;
	
	private Expertz			expertz;
	private	DictUnit		identRe;		// определенный ресурс нефти
	private	AnnotateDataBinder	binder;

	/**
	 * Filled by getMaterials on first use. onOK sets it back to null for any main property other
	 * than 97 or 98.
	 */
	private	List<ResumeKEMVI>	maters;
	
	private	String		mainProp = null;
	
	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	public DictUnit getIdentRe() {
		return identRe;
	}

	public void setIdentRe(DictUnit identRe) {
		this.identRe = identRe;
	}

	@AfterCompose
	public void doAfterCompose(){
		Component comp = botanWin.getParent().getParent();
		if ( comp instanceof Cell ){
			Cell  cell = (Cell)comp;
			setExpertz((Expertz)cell.getAttribute("expertz"));
			identRe = DictionariesDAO.getValue("KEMVI_NeftResume",expertz.getCode2());		
		}
		binder = new AnnotateDataBinder(botanWin);
		Events.sendEvent("onResumeDefine",CommonModel.getParentWindow(botanWin), botanWin);
	}
	
	
	public List<ResumeKEMVI>	getMaterials(){
		// Loaded once. A new record, or a null result from the DAO, gets an empty list instead.
		if( maters == null ){
			if( expertz.getId() != null ){
				maters = expertzDAO.getNarcotics(expertz);
			}
			if( maters == null ){
				maters = new ArrayList<ResumeKEMVI>();
			}
		}
		
		return	maters;
	}
	public	List<String>	getPresent(){
		List<String>	ret = new ArrayList<String>();
		ret.add("вещество");
		ret.add("объекты-носители следовых количеств вещества");
		return	ret;
	}
	public	List<DictUnit>	getIdentRes(){		//-- ресурсы нефти
		List<DictUnit>	ret = new ArrayList<DictUnit>();
		DictUnit	du = new DictUnit();
		du.setValue("");
		ret.add( du );
		DictionariesDAO.addValues("KEMVI_NeftResume",ret);
		return	ret;
	}

	public Boolean	getNotEmpty(){
			if( getMaterials().size() > 0 ){
				return	true;
			} else
				return	false;
	}
	public void onClick$delMaterial(Event e){
		// A click forwarded from a row control is unwrapped, so the target is the original
		// component that carries the "obj" attribute.
		if( e instanceof ForwardEvent )	e = ((ForwardEvent)e).getOrigin();
		ResumeKEMVI	rk = (ResumeKEMVI)e.getTarget().getAttribute("obj");
		maters.remove( rk );
		// Rebinds so the row of the removed entry disappears.
		binder.loadAll();
	}
	public	void onClick$addStone( ForwardEvent fe ){		//-- открыть окно параметров и отрисовать вид исследования
		ResumeKEMVI rk = new ResumeKEMVI();
		rk.setExpertz( expertz );
		// Every object added here gets type code 91.
		rk.setTypeCode("91");
		
		// Nothing is added to maters here; onSelected adds any entry that arrives as event data.
		AddStandartController.view(botanWin,"Добавить объект растительного происхождения",
				"Наименование объекта:","Доп. информация:", "Botanic" ,rk);
	}
	public	void onSelected(Event e){
		// Null data adds nothing; the view is still reloaded.
		if( e.getData() != null ){
			ResumeKEMVI rk = (ResumeKEMVI)e.getData();
			maters.add(rk);
		}
		binder.loadAll();
	}
	public Boolean	getVisible(){
		// The resource picker is shown only while the main property is "98".
		return	"98".equals(mainProp);
	}
	public	void onMainChange(Event e){
		mainProp = (String)e.getData();
		binder.loadAll();
	}
	// ----------------------
	public void onOK(){
		binder.saveAll();
		// For example, 98 with a chosen resource stores its unit code in Code2, and 97 clears
		// Code2 but keeps the list. Any other value, including null, clears Code2 and drops the
		// list.
		if( "97".equals(mainProp)){
			expertz.setCode2(null);
		} else if( "98".equals(mainProp) ){
			if(identRe != null)
				expertz.setCode2(identRe.getUnitCode());
			else
				expertz.setCode2(null);
		} else {
			expertz.setCode2(null);
			maters = null;
		}
	}
	public void onSave(Event e){
		// Saves the record along with the current list, which is null if onOK dropped it.
		expertzDAO.save(expertz, maters);
	}
	
}
