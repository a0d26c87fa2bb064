/*
 * Edits a list of explosive result lines that are stored as one text field of an Expertz record.
 * On compose it reads the AField named ExplosiveResume for the Expertz, splits it on '#' and
 * parses each piece into a OneLine. onSave rebuilds the same text and writes it back, creating the
 * AField if none existed. New rows come from the AddExplosiveController dialog, which gets a blank
 * OneLine whose dictionary depends on the mode last set by onMainChange. The filled line returns
 * through onExplosivedefined.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.controllers.components.AddExplosiveController;
import LANTANIX.core.AField;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;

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
@AppliedTo("explosiveWin")
public class ExplosiveController {
	@Resource
	private Window explosiveWin;
	@Resource
	private AFieldDAO aFieldDAO;
	private Expertz expertz;
	private AnnotateDataBinder binder;
	
	/**
	 * One parsed record: object text, number, dictionary name and the dictionary value found by
	 * its code.
	 */
	public class OneLine{
		public String obj;
		public String num; // !!!в каждой строке - через пробел 4 значения: объект, число, словарь, код словарного значения
		public String dictName = "ExplosivesResume";
		public DictUnit resDU;
		/**
		 * Fields past the end of the line stay null, or dictName keeps its default. For "Glass_jar
		 * 2 ExplosivesResume X1", obj is "Glass jar", num is "2", and resDU is looked up by code
		 * X1 in that dictionary.
		 */
		OneLine(String line){
			String[] t = line.split(" ");
			if (t.length > 0) {
				obj = t[0].trim();
				obj = obj.replaceAll("_", " ");
			}
			if (t.length > 1) {
				num = t[1].trim();
			}
			if (t.length > 2) {
				dictName = t[2].trim();
			}
			if (t.length > 3) {
				resDU = DictionariesDAO.getValue(dictName, t[3].trim());
			}
		}
		OneLine(){
		}
	}
	/**
	 * Stays null when no stored field was found, which makes onSave create one.
	 */
	private AField total = null;
	private List<OneLine>oList = new ArrayList<OneLine>();
	private String mainProp = null;
	
	public Expertz getExpertz() {
		return expertz;
	}
	
	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	@AfterCompose
	public void doAfterCompose(){
	    // определяем родителя и если это из центральной области, то редактируем исследование
	    Component component =  explosiveWin.getParent().getParent();
	      if (component  instanceof Cell) {
	        Cell cell = (Cell)component;
	        setExpertz((Expertz)cell.getAttribute("expertz"));
			if (expertz.getId() != null) {
				total = aFieldDAO.getAField("T_SYS_EXPERTZ", expertz.getId(), "ExplosiveResume");
				if (total != null && total.getValue() != null && total.getValue().length() > 0) {
					String[] t = total.getValue().split("#");
					// Blank pieces, such as the one after a trailing '#', are skipped.
					for (String l : t) {
						if (l.trim().length() > 0) {
							oList.add(new OneLine(l));
						}
					}
				}
			}
	      }
    binder = new AnnotateDataBinder(explosiveWin);
    binder.loadAll();
	  Events.sendEvent("onResumeDefine", CommonModel.getParentWindow(explosiveWin), explosiveWin);
	}

	public void onClick$del(Event e){
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent) e).getOrigin();
		}
		OneLine el = (OneLine) e.getTarget().getAttribute("exlink");
		oList.remove(el);
		binder.loadAll();
	}

	public void onClick$add(){
		OneLine newLine = new OneLine();
		// Mode "98" picks ExplosivesResume; any other mode, including none received yet, picks
		// ExplosiveObjectRes.
		if ("98".equals(mainProp)) {
			newLine.dictName = "ExplosivesResume";
		} else {
			newLine.dictName = "ExplosiveObjectRes";
		}
		AddExplosiveController.view(explosiveWin, expertz, newLine);
	}

	public void onExplosivedefined(Event e){
	    if (e.getData() != null) {
	    	OneLine el = (OneLine)e.getData();
	    	oList.add(el);
	    	binder.loadAll();
	    }
	}
	
	public List<OneLine> getAll(){
		return oList;
	}

	public void onMainChange(Event e){
		//вот переменная mainProp в текущем состоянии
		mainProp = (String) e.getData();
	}

	public void onOK(){
		 binder.saveAll();
	}

	public void onSave(Event e){
		// сохранить в AField
		String res = "";
		for (OneLine ol : oList) {
			if (res.length() > 0) {
				res += "#";
			}
			// Spaces become underscores so the object name stays one token when the constructor
			// splits on spaces; lines are joined with '#'.
			res += ol.obj.replaceAll(" ", "_");
			res += " ";
			res += ol.num;
			res += " ";
			res += ol.dictName;
			res += " ";
			res += ol.resDU.getUnitCode();
		}
		if (total == null) {
			total = new AField();
			total.setTable("T_SYS_EXPERTZ");
			total.setRecordId(expertz.getId());
			total.setName("ExplosiveResume");
		}
		total.setValue(res);
		aFieldDAO.save(total);		
	}

}
