/*
 * Backs a ZK window listing the sample folders of one department for the current calendar year and
 * accounting type, with search, add, edit, delete and opening a folder's contents. onCreate opens
 * the department chooser; onDepartment stores the code, retitles the header and reloads the
 * bindings. The goNeeded flag links the add and edit clicks with onSaveFolder: a newly added
 * folder opens its list page once saved, while an edited one only reloads the list.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.EditSFolderController;
import LANTANIX.controllers.forms.SearchSamplesController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.SampleFolder;
import LANTANIX.core.SearchSamples;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserModel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("samplesWin")
public class SamplesController {
	@Resource
	private Window samplesWin;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	@Resource
	private UserModel userModel;
	/**
	 * Base title; types "02"-"04" replace it entirely, and other types keep it.
	 */
	private static final String pageName = "Образцы";
	private static final String fileName = "components/header.zul";
	private AnnotateDataBinder binder;
	private Window header;
	private String departmentCode;
	private SampleFolder delSF;
	/**
	 * Set true by onClick$add and false by onClick$edit; onSaveFolder reads it to decide whether
	 * to navigate.
	 */
	private boolean goNeeded = false;
	
	public String getPageName() {
		String ret = pageName;
		if ("02".equals(crimeModel.getCrimeAccType())) 
			ret = "Образцы обуви";
		if ("03".equals(crimeModel.getCrimeAccType())) 
			ret = "Образцы орудий взлома";
		if ("04".equals(crimeModel.getCrimeAccType())) 
			ret = "Образцы протекторов шин";
		// Example: type "03" with a department code gives "Образцы орудий взлома <region name>."
		// The full stop is added only when a department is set.
		if (departmentCode != null) ret = ret + " " + DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue() + ".";
		return ret;
	}

	public String getFileName() {
		return fileName;
	}

	//запоминаем окно заголовка
	public void onHeaderDefined(Event e) {
		if (e.getData() instanceof Window) header = (Window)e.getData();
	}

	public void onCreate(CreateEvent e) {
		DepartOnlyController.view(samplesWin, userModel);
		if (header != null) Events.sendEvent("onTitleChange", header, getPageName());
	}

	//меняем текущий департамент
	public void onDepartmentChange(Event e) {
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(samplesWin, departmentCode, userModel.getCurrentUser());
	}

	//после изменения департамента переходим на текущую страницу
	public void onDepartment(Event e) {
		if (e.getData() != null) {
			DictUnit du = (DictUnit)e.getData();
			departmentCode = du.getUnitCode();
		}
		if (header != null) Events.sendEvent("onTitleChange", header, getPageName());
		binder = CommonModel.loadAll(binder, samplesWin);
		// After reloading the bindings, the window is invalidated so that it is fully redrawn.
		samplesWin.invalidate();
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public List<SampleFolder> getAll() {
		// The year is passed as the text of the current calendar year. The list is passed to
		// contentSizeFill before it is returned.
		List<SampleFolder> ret = crimeAccountDAO.getSampleFolders(departmentCode, crimeModel.getSearchSamples(), Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), crimeModel.getCrimeAccType());
		crimeAccountDAO.contentSizeFill(ret);
		return ret;
	}

	public String getTotal() {
		// Same arguments as getAll, so the total matches the listed folders.
		return crimeAccountDAO.getSFtotal(departmentCode, crimeModel.getSearchSamples(), Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), crimeModel.getCrimeAccType());
	}

	public void onCheck$lastYear() {
		binder = CommonModel.loadAll(binder, samplesWin);
	}

	public void onClick$search() {
		SearchSamplesController.view(samplesWin, crimeModel.getSearchSamples());
	}

	public void onSearch(Event e) {
		// Null data leaves the filter and the list untouched.
		if (e.getData() != null) {
			crimeModel.setSearchSamples((SearchSamples)e.getData());
			binder = CommonModel.loadAll(binder, samplesWin);
		}
	}

	public void onClick$unsearch() {
		// A fresh SearchSamples clears the filter.
		crimeModel.setSearchSamples(new SearchSamples());
		binder = CommonModel.loadAll(binder, samplesWin);
	}

	public void onClick$add() {
		// The new folder gets the current department, the accounting type and today as its receive
		// date. goNeeded makes onSaveFolder open its list after saving.
		SampleFolder sf = new SampleFolder();
		sf.setDepartmentCode(departmentCode);
		sf.setTypeCode(crimeModel.getCrimeAccType());
		sf.setReceiveDate(new Date());
		goNeeded = true;
		EditSFolderController.view(samplesWin, sf);
	}

	public void onClick$del(ForwardEvent fe) {
		Component target = (Component)fe.getOrigin().getTarget();
		// The folder comes from the "obj" attribute of the clicked component; nothing happens if
		// it is absent.
		delSF = (SampleFolder)target.getAttribute("obj");
		if (delSF != null) YesNoController.view(samplesWin, "Запрошено удаление проверки !", "Нет, оставить проверку.", "Да, удалить проверку.");
	}

	public void onYesNo_Ok() {
		// Removes the folder chosen in onClick$del, then reloads the list.
		crimeAccountDAO.remove(delSF);
		binder = CommonModel.loadAll(binder, samplesWin);
	}

	public void onClick$edit(ForwardEvent fe) {
		Component target = (Component)fe.getOrigin().getTarget();
		SampleFolder sf = (SampleFolder)target.getAttribute("obj");
		if (sf != null) {
			goNeeded = false;
			EditSFolderController.view(samplesWin, sf);
		}
	}

	public void onSaveFolder(Event e) {
		if (goNeeded) {
			// Event data must be the saved SampleFolder; it becomes crimeModel's current folder
			// before the "sampleList" page opens.
			crimeModel.setSampleFolder((SampleFolder)e.getData());
			crimeModel.goTo("sampleList");
		}else{
			binder = CommonModel.loadAll(binder, samplesWin);
		}
	}

	public void onClick$list(ForwardEvent fe) {
		Component target = (Component)fe.getOrigin().getTarget();
		SampleFolder sf = (SampleFolder)target.getAttribute("obj");
		// Opens the contents page for the row's folder by setting it as crimeModel's current
		// folder.
		crimeModel.setSampleFolder(sf);
		crimeModel.goTo("sampleList");
	}
}
