/*
 * Runs the ZK window that edits a sample folder. `view` opens forms/editSFolder.zul and passes the
 * folder under the key "folder". `afterCompose` reads the folder back and loads the data binder,
 * and the getters then supply the lists and flags the page binds to. The ok handler checks the
 * dateboxes, copies the bound values into the folder, saves it and passes it to the parent window
 * in an "onSaveFolder" event. The auto handler instead creates one placeholder person and the
 * requested number of samples in the folder.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Person;
import LANTANIX.core.Sample;
import LANTANIX.core.SampleFolder;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.SizesDAO;
import LANTANIX.zk.MainLayoutComposer;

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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

/**
 * With ZK Spring's "idspace" scope, each ID space, and so each open window, gets its own
 * controller instance and its own folder state.
 */
@Scope("idspace")
@Controller
@AppliedTo(value="editSFolderWin")
public class EditSFolderController {
	@Resource
	private Window editSFolderWin;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private PersonDAO personDAO;
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	@Resource
	private SessionUser sessionUser;
	@Resource
	private Datebox datDB;
	@Resource
	private Datebox inDateDB;
	@Resource
	private Datebox outDateDB;
	
	private AnnotateDataBinder binder;
	
	private SampleFolder sampleFolder;
	//количество автоматически создаваемых образцов
	private Integer autoSize;
	
	public SampleFolder getSampleFolder() {
		return sampleFolder;
	}
	public void setSampleFolder(SampleFolder sampleFolder) {
		this.sampleFolder = sampleFolder;
	}
	public Integer getAutoSize() {
		return autoSize;
	}
	public void setAutoSize(Integer autoSize) {
		this.autoSize = autoSize;
	}
	@AfterCompose
	public void afterCompose() {
		// Set only when the window is opened through `view` or an equivalent argument map; the
		// getters below dereference this folder.
		sampleFolder = (SampleFolder)Executions.getCurrent().getArg().get("folder");
		// The binder is built after the folder is assigned, so `loadAll` pushes the folder's
		// values into the bound components.
		binder = new AnnotateDataBinder(editSFolderWin);
		binder.loadAll();
	}
	public Boolean getNew() {
		// True for a folder without an id, i.e. one that has not been stored yet.
		if (sampleFolder.getId() == null) {
			return true;
		} else {
			return false;
		}
	}
	public List<DictUnit> getAreas() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		// A leading entry with an empty value gives the list a blank choice ahead of the "Area"
		// dictionary values.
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
	public Boolean getIsAutoEnabled() {
		// Auto-fill is offered only for account type "02" and a user in department "07" or "65".
		// For example, type "02" with department "10" gives false, and any other type gives false.
		if ("02".equals(crimeModel.getCrimeAccType())) {
			if ("07".equals(sessionUser.getUser().getDepartmentCode())  ||
					"65".equals(sessionUser.getUser().getDepartmentCode())) {
				return true;
			}			 
		}
		return false;
	}
	public void onClick$cancel() {
		editSFolderWin.detach();
	}
	
	public void onClick$ok() {
		// Date validators go on the three dateboxes before the binder copies values; only datDB
		// gets the "need" variant.
		validate();
		binder.saveAll();
		// Every save marks the folder as not deleted.
		sampleFolder.setDeletedChar("N");
		crimeAccountDAO.save(sampleFolder);
		// `Events.sendEvent` is synchronous, so the parent handles the saved folder before this
		// window detaches.
		Events.sendEvent("onSaveFolder", editSFolderWin.getParent() , sampleFolder);
		editSFolderWin.detach();
	}
	private void validate() {
		SizesDAO.needDateboxValidator(datDB);
		SizesDAO.commonDateboxValidator(inDateDB);
		SizesDAO.commonDateboxValidator(outDateDB);
	}
	public void onClick$auto() {
		// Saving the binder first puts the typed count into autoSize.
		binder.saveAll();
		//валидация
		if (autoSize == null || autoSize <= 0) {
			throw new WrongValueException("Для организации автозаполнения необходимо задать количество образцов данных.");
		}
		//создать лицо
		Person p = new Person();
		p.setFirstName("-");
		p.setMidName("-");
		p.setLastName("-");
		p = personDAO.save(p);
		// With autoSize 3, three samples are saved, each named "01" and linked to p and this
		// folder.
		for (int i = 0; i< autoSize; i++) {
			Sample s = new Sample();
			s.setPerson(p);
			s.setFolder(sampleFolder);
			s.setName("01");
			personDAO.save(s);
		}
		// Closes without sending onSaveFolder to the parent.
		editSFolderWin.detach();
	}
	public void onClick$audit() {
		// The folder becomes the model's selected check, which the "histSample" page can then
		// read.
		crimeModel.setSelectedCheck(sampleFolder);
		MainLayoutComposer.goTo("histSample");
	}
	public static void view(Window parent, SampleFolder sf) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("folder", sf);
		
		Window d = (Window) Executions.createComponents(
				"forms/editSFolder.zul", parent,
				params);
		d.doHighlighted();		
	}
}
