/*
 * Backs a ZK window that keeps a list of entries, each an object text, a number and a
 * ResumeFireExpert dictionary result. For the Expertz they are stored as one string in the
 * FireResume AField of T_SYS_EXPERTZ. After composition a stored Expertz has that string split
 * into OneLine records. onPTEdefined appends records, del removes them, and each change reloads
 * the binder. onSave rebuilds the string from the list and saves the AField, creating it on first
 * save.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.controllers.components.AddPTEController;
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

@Controller
@Scope("idspace")
@AppliedTo("pteWin")
public class PteController {
	
	@Resource private Window pteWin;
	@Resource private AFieldDAO aFieldDAO;
	
	private Expertz expertz;
	private AnnotateDataBinder binder;
	
	// one record: object (spaces stored as '_'), number and result code, separated by spaces
	public class OneLine{
		public String obj;
		public String num;
		public DictUnit resDU;
		OneLine(String line){
			// Splits on single spaces, so "Pistol_grip 3 X" gives obj "Pistol grip", num "3" and
			// the result looked up by code X. Missing parts stay null, and tokens after the third
			// are ignored. Two spaces in a row produce an empty token that shifts the later
			// fields.
			String[] t = line.split(" ");
			if (t.length>0){
				obj = t[0].trim();
				obj = obj.replaceAll("_"," ");
			}
			if (t.length>1){
				num = t[1].trim();
			}
			if (t.length>2){
				resDU = DictionariesDAO.getValue("ResumeFireExpert", t[2].trim());
			}
		}
		/**
		 * Leaves every field null; onClick$add hands such a record to the add dialog.
		 */
		OneLine(){}
	}
	
	/**
	 * The FireResume AField is null until loaded or first saved. onSave reuses it, so the same
	 * record is updated.
	 */
	private AField total = null;
	private List<OneLine> oList = new ArrayList<OneLine>();
	
	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	@AfterCompose
	public void doAfterCompose() {
		Component component = pteWin.getParent().getParent();
		if (component instanceof Cell){
			Cell  cell = (Cell) component;
			setExpertz((Expertz) cell.getAttribute("expertz"));
			// Only a stored Expertz can have a saved FireResume value.
			if (expertz.getId()!=null){
				total = aFieldDAO.getAField("T_SYS_EXPERTZ", expertz.getId(), "FireResume");
				if (total!=null){
					if (total.getValue()!=null){
						if (total.getValue().length()>0){
							// records are separated by '#'
							String[] t = total.getValue().split("#");
							for (String l: t){
								// Blank segments are skipped, so "a 1 X##b 2 Y" yields two
								// records.
								if (l.trim().length()>0){
									oList.add(new OneLine(l));
								}
							}
						}
					}
				}
			}
		}
		binder = new AnnotateDataBinder(pteWin);
		binder.loadAll();
		Events.sendEvent("onResumeDefine", CommonModel.getParentWindow(pteWin), pteWin);
	}

	public void onClick$del(Event e){
		// A forwarded click is unwrapped to its origin, and the record to drop is read from the
		// "exlink" attribute of that origin's target.
		if (e instanceof ForwardEvent){
			e = ((ForwardEvent)e).getOrigin();
		}
		OneLine el = (OneLine) e.getTarget().getAttribute("exlink");
		oList.remove(el);
		binder.loadAll();
	}

	public void onClick$add(){
		AddPTEController.view(pteWin, expertz, new OneLine());		
	}
	
	public void onPTEdefined(Event e){
		// Null data adds nothing and skips the reload.
		if (e.getData()!=null){
			OneLine el = (OneLine) e.getData();
			oList.add(el);
			binder.loadAll();
		}
	}
	
	public List<OneLine> getAll(){
		return oList;
	}

	public void onMainChange(Event e){
	}

	public void onOK(){
		binder.saveAll();
	}
	
	public void onSave(Event e){
		// Joins records with '#' and fields with spaces, turning spaces in obj back into '_' so
		// the constructor can split them again. For example, two records give "Pistol_grip 3
		// X#Case 1 Y". An empty list stores an empty string.
		String res = "";
		for (OneLine ol: oList){
			if (res.length()>0){
				res += "#";
			}
			res += ol.obj.replaceAll(" ", "_");
			res += " ";
			res += ol.num;
			res += " ";
			res += ol.resDU.getUnitCode();
		}
		// The first save creates the AField for this Expertz under the FireResume key; later saves
		// overwrite its value.
		if (total==null){
			total = new AField();
			total.setTable("T_SYS_EXPERTZ");
			total.setRecordId(expertz.getId());
			total.setName("FireResume");
		}
		total.setValue(res);
		aFieldDAO.save(total);
	}
	
}
