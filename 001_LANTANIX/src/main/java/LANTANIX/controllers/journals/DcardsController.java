/*
 * Backs the fingerprint-card folder journal for one department and the current calendar year. On
 * create it opens the department chooser. The chosen department code, the search filter in
 * crimeModel and the current year then drive both getAll and getTotal. Adding, editing and
 * deleting open dialogs that report back through onSaveFolder and onYesNo_Ok. goNeeded decides
 * whether a save opens the saved folder's list or just reloads the journal. The page title
 * includes the department's region name and is sent to the header window as onTitleChange once
 * that header is known.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.EditDFolderController;
import LANTANIX.controllers.forms.SearchDfController;
import LANTANIX.core.DactFolder;
import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchDactFolder;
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

/**
 * Журнал дактилокарт.
 * 
 * */
@Scope("idspace")
@Controller
@AppliedTo("dcardsWin")
public class DcardsController {
	@Resource
	private Window dcardsWin;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	@Resource
	private UserModel userModel;
	private AnnotateDataBinder binder;
	/**
	 * Set only by onHeaderDefined; while null, title updates are skipped.
	 */
	private Window header;
	/**
	 * Null until a department is chosen; getPageName then shows only the base title.
	 */
	private String departmentCode;
	/**
	 * Folder awaiting the yes/no confirmation; onYesNo_Ok removes it.
	 */
	private DactFolder delDF;
	// флаг: в момент редактирования карты надо перейти к ее просмотру
	// по окончании редактирования.
	private boolean goNeeded = false;
	private static final String pageName = "Дактилокарты";
	private static final String fileName = "components/header.zul" ;
	
	public String getPageName() {
		String ret = pageName;
		if( departmentCode != null) {
			// Appends the department's name from the "Regions-EKC" dictionary and a trailing
			// period.
			ret += " " + DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue() + ".";
		}
		return ret;
	}
	public String getFileName() {
		return fileName;
	}
	/** определение заголовка страницы. */
	public void onHeaderDefined(Event e) {
		if(e.getData() instanceof Window) {
			header = (Window) e.getData();
		}
	}
	
	public void onCreate(CreateEvent e) {
		// подключение выбора подразделения
		DepartOnlyController.view(dcardsWin, userModel);
		if (header != null) {
			Events.sendEvent("onTitleChange",header,getPageName());
		}
	}
	/** событие: загрузка списка подразделений текущим пользователем. */
	public void onDepartmentChange(Event e) {
		// сброс местоположения
		userModel.setLastDepartment(null);
		// Clears the remembered department and group before asking for the list again.
		userModel.setLastGroup(null);
		// запрос
		DepartOnlyController.view(dcardsWin, departmentCode, userModel.getCurrentUser());
	}

	/** событие: получение выбранного подразделения. */
	public void onDepartment(Event e) {
		// Null data keeps the previous department code, but the title is still refreshed and the
		// journal reloaded.
		if(e.getData() != null) {
			// получен набор данных
			DictUnit du = (DictUnit) e.getData();
			departmentCode = du.getUnitCode();
		}
		if (header != null) {
			Events.sendEvent("onTitleChange",header,getPageName());
		}
		binder = CommonModel.loadAll(binder, dcardsWin);
		// Invalidating after the rebind forces the whole window to redraw with the new department.
		dcardsWin.invalidate();
	}
	public String getDepartmentCode() {
		return departmentCode;
	}
	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}
	public List<DactFolder> getAll() {
		// The year is taken fresh at each call as a decimal string; the lastYear checkbox below
		// only triggers a reload and is not read here.
		return crimeAccountDAO.getDactFolders(departmentCode, 
				crimeModel.getSearchDF(),
				Calendar.getInstance().get(Calendar.YEAR) + "");
	}
	
	/** Общее число строк журнала, удовлетворящих условиям отбора. */
	public String getTotal() {
		return crimeAccountDAO.getDFtotal(departmentCode, crimeModel.getSearchDF(),
				Calendar.getInstance().get(Calendar.YEAR) + "");
	}
	public void onCheck$lastYear() {
		binder = CommonModel.loadAll(binder, dcardsWin);
	}
	public void onClick$search() {
		SearchDfController.view(dcardsWin, crimeModel.getSearchDF());
	}
	/** получено подтверждение поиска. */
	public void onSearch(Event e) {
		// A null result from the search dialog leaves the filter and the list unchanged.
		if(e.getData() != null) {
			crimeModel.setSearchDF((SearchDactFolder) e.getData());
			binder = CommonModel.loadAll(binder, dcardsWin);
		}
	}
	/** Отказались от поиска. */
	public void onClick$unsearch() {
		// раз отказались от поиска, - надо пустой поиск
		crimeModel.setSearchDF((new SearchDactFolder()));
		binder = CommonModel.loadAll(binder, dcardsWin);
	}
	/** добавление новой дактилокарты. */
	public void onClick$add() {
		// The new folder gets the current department and the present moment as its receive date;
		// goNeeded makes the save jump to its list.
		DactFolder df = new DactFolder();
		df.setDepartmentCode(departmentCode);
		df.setReceive(new Date());
		goNeeded = true;
		// редактированеи ( = добавление - ) дактилокарты
		EditDFolderController.view(dcardsWin, df);
	}
	/** удаление проверки. */
	public void onClick$del(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		// The row component must carry the folder under the "obj" attribute; without one, no
		// dialog appears.
		delDF = (DactFolder) target.getAttribute("obj");
		if(delDF != null) {
			YesNoController.view(dcardsWin, "Запрошено удаление проверки !", 
					"Нет, оставить проверку.", "Да, удалить проверку.");
		}
	}
	/** удаление проверки. получает результат. */
	public void onYesNo_Ok() {
		crimeAccountDAO.remove(delDF);
		binder = CommonModel.loadAll(binder, dcardsWin);
	}
	public void onClick$edit(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		DactFolder df = (DactFolder) target.getAttribute("obj");
		if(df != null) {
			// Editing an existing folder only reloads the journal after saving.
			goNeeded = false;
			EditDFolderController.view(dcardsWin, df);
		}
	}
	public void onSaveFolder(Event e) {
		if(goNeeded) {
			// The saved folder arrives as the event data and becomes the current folder for the
			// "dactList" view.
			crimeModel.setDactFolder((DactFolder) e.getData());
			crimeModel.goTo("dactList");
		} else {
			binder = CommonModel.loadAll(binder, dcardsWin);
			
		}
	}
	public void onClick$list(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		DactFolder df = (DactFolder) target.getAttribute("obj");
		crimeModel.setDactFolder(df);
		crimeModel.goTo("dactList");
	}
}
