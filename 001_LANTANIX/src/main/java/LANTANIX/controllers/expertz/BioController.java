/*
 * Binds the biological section of an expertise record. On compose it takes the Expertz from the
 * enclosing Cell's attribute, sets Dic1DU to the first ImprssmntExhibit entry under "03" when it
 * is unset, and loads the bindings.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.dao.DictionariesDAO;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("bioWin")
public class BioController {

	@Resource
	private Window			bioWin;

	private Expertz			expertz;

	private	AnnotateDataBinder	binder;

	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}
	
	@AfterCompose
	public void doAfterCompose(){
		Component comp = bioWin.getParent().getParent();
		if ( comp instanceof Cell ){
			Cell  cell = (Cell)comp;
			setExpertz((Expertz)cell.getAttribute("expertz"));
			// The default applies only when no object is set, so an existing choice is kept.
			if( expertz.getDic1DU() == null ){
				expertz.setDic1DU( getObjects().get(0) );
			}
			binder = new AnnotateDataBinder(bioWin);
			binder.loadAll();
		}
	}
	/**
	 * Fetched fresh from the dictionary on every call; nothing is cached.
	 */
	public List<DictUnit>	getObjects(){
		return	DictionariesDAO.getValues("ImprssmntExhibit","03");
	}
}
