/*
 * Creates or edits a DactFolder that view passes in under the key folder; a folder with a null id
 * counts as new. Getters feed the bound form with area and department choice lists, each headed by
 * a blank entry. They also supply flags and a number about the folder's AdisORM record, which are
 * queried from CrimeAccountDAO only for folders that already have an id. On OK three date boxes
 * are checked, the form is copied into the folder, its deleted flag is cleared, the folder is
 * saved and onSaveFolder with the folder goes to the parent. Other buttons add an AdisORM record
 * or navigate to the folder's list or audit page.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.AdisORM;
import LANTANIX.core.DactFolder;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SizesDAO;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
@Scope("idspace")
@Controller
@AppliedTo("editDFolderWin")
public class EditDFolderController {

	@Resource
	private Window editDFolderWin;
	
	@Resource
	private CrimeModel crimeModel;
	
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	
	@Resource
	private Datebox datDB;
	
	@Resource
	private Datebox inDate;
	
	@Resource
	private Datebox outDate;
	
	private AnnotateDataBinder binder;
	
	private DactFolder dactFolder;

	
	
	
	
	public DactFolder getDactFolder() {
		return dactFolder;
	}
	public void setDactFolder(DactFolder dactFolder) {
		this.dactFolder = dactFolder;
	}

	
	
	
	@AfterCompose
	public void afterCompose() {
		
		dactFolder = (DactFolder) Executions.getCurrent().getArg().get("folder");
		binder = new AnnotateDataBinder(editDFolderWin);
        binder.loadAll();
        
	}
	
	
	/**
	 * Unlike getIsOld, this expects dactFolder to be set and reads its id directly.
	 */
	public Boolean getNew() {
		if(dactFolder.getId() == null)
			return true;
		
		return false;
	}
	
	
	public List<DictUnit> getAreas() {
		
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Area"));
		return ret;
		
	}
	
	
	public List<DictUnit> getDeparts() {
		
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		ret.addAll(DictionariesDAO.getValues("Departments"));
		return ret;
		
	}
	
	
	public void onClick$cancel() {
		editDFolderWin.detach();
	}
	
	
	public void onClick$ok() {
		
		validate();
		
		binder.saveAll();
		
		// Setting the flag to N on every save marks the folder as not deleted, including a folder
		// saved for the first time.
		dactFolder.setDeletedChar("N");
		crimeAccountDAO.save(dactFolder);
		
		Events.sendEvent("onSaveFolder", editDFolderWin.getParent(), dactFolder);
		
		editDFolderWin.detach();
		
	}
	
	
	public Boolean getIsOld() {
		
		if(dactFolder != null && dactFolder.getId() != null)
			return true;
		
		return false;
		
	}
	
	
	/**
	 * New folders return false without a DAO query; saved ones query CrimeAccountDAO on every
	 * call, as getIsORM does.
	 */
	public Boolean getNoORM() {
		
		if(!getIsOld())
			return false;
		
		return !crimeAccountDAO.getAdisORMexist(dactFolder);
		
	}

	
	
	public Boolean getIsORM() {
		
		if(!getIsOld())
			return false;
		
		return crimeAccountDAO.getAdisORMexist(dactFolder);
		
	}
	
	
	public String getNumberORM() {
		
		if(dactFolder.getId() == null)
			return "";
		
		return crimeAccountDAO.getAdisORMnumber(dactFolder);
		
	}
	
	
	
	public void onClick$addORM() {
		
		// The new record gets department code 07, the current date and a link to this folder.
		// loadAll then re-reads every binding so that getIsORM, getNoORM and getNumberORM reflect
		// the saved record.
		AdisORM orm = new AdisORM();
		orm.setDepartCode("07");
		orm.setDate(new Date());
		orm.setDactFolder(dactFolder);
		
		crimeAccountDAO.save(orm);
		
		binder.loadAll();
		
	}
	
	
	
	private void validate() {
		
		SizesDAO.commonDateboxValidator(inDate);
		SizesDAO.commonDateboxValidator(outDate);
		SizesDAO.needDateboxValidator(datDB);
		
	}
	
	
	
	
	
	public void onClick$list(ForwardEvent fe) {
		crimeModel.setDactFolder(dactFolder);
		crimeModel.goTo("dactList");
	}
	
	
	public void onClick$audit() {
		crimeModel.setSelectedCheck(dactFolder);
		MainLayoutComposer.goTo("histSample");
	}
	
	
	
	
	public static void view(Window parent, DactFolder df) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("folder", df);
 		Window d = (Window) Executions.createComponents("forms/editDfolder.zul", parent, params);
        d.doHighlighted();
	}
	
	
	
	
}
