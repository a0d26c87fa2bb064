/*
 * Drives a window that lists outgoing posts of kind "R" for one department, filtered by the search
 * held in crimeModel. The department comes from the DepartOnlyController picker, which answers
 * with onDepartment. Every DAO query here uses that department code. Clicking a post stores it in
 * selected, which highlights it and feeds getAllRevels and getAllAnswers. Edit and search dialogs
 * are opened on phRevWin and report back through onSave and onSearchSelected. Deleting an answer
 * takes two calls, onClick$deleteAnsw and then onYesNo_Ok, which share delAnswer.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.EditAnswerController;
import LANTANIX.controllers.forms.EditPhotoController;
import LANTANIX.controllers.forms.RevelationCpController;
import LANTANIX.controllers.forms.SearchPostController;
import LANTANIX.core.Answer;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Photo;
import LANTANIX.core.PostUnit;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.SearchPost;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.UserModel;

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
 * Портреты. Раскрытия по исходящим.
 *
 */
@Scope("idspace")
@Controller
@AppliedTo("phRevWin")
public class PhRevController {
	
	/**
	 * Injected window this controller is applied to; it is the first argument to every dialog view
	 * call and to CommonModel.loadAll here.
	 */
	@Resource
	private Window phRevWin;
	
	/**
	 * Holds the search filter for this list (getSearchRevelsCP) and the navigation state used by
	 * onClick$spEdit.
	 */
	@Resource
	private CrimeModel crimeModel;
	
	@Resource
	private UserModel userModel;
	
	@Resource
	private CrimeAccountDAO crimeAccountDAO;

	private static final String pageName = "Портреты. Раскрытия по исходящим.";
    private static final String fileName = "components/header.zul";
    /**
     * Set only by onHeaderDefined; title updates are skipped while it is still null.
     */
    private Window header;
    
    /**
     * Null until onDepartment receives a DictUnit; passed unchanged to getPosts, getPostsTotal and
     * getRevelationsCP.
     */
    private String departmentCode;

	/**
	 * Null means nothing is selected; getAll compares posts with it through equals.
	 */
	private PostUnit selected = null;
	
	/**
	 * Starts null; each refresh hands it to CommonModel.loadAll and stores back the binder that
	 * call returns.
	 */
	private AnnotateDataBinder binder;
	
	// Поле для подготовки удаляемого ответа к удалению,
	// все равно только его удалять
	private Answer delAnswer = null;
	
	public PostUnit getSelected() {
		return selected;
	}

	public void setSelected(PostUnit selected) {
		this.selected = selected;
	}

	public String getPageName() {
        return pageName;
    }

    public String getFileName() {
        return fileName;
    }
	
    /**
     * Only Window data is kept; any other payload leaves the previous header in place.
     */
    public void onHeaderDefined(Event e) {
    	if(e.getData() instanceof Window) { 
    		header = (Window)e.getData();
    	}
    }

	/**
	 * Opens the department picker; the title is sent only if the header was defined before this
	 * create event.
	 */
	public void onCreate(CreateEvent e) {
		DepartOnlyController.view(phRevWin, userModel);

    	if(header!=null) { 
    		Events.sendEvent("onTitleChange", header, getPageName());
    	}
	}

	public void onDepartmentChange(Event e){
		// Both remembered choices are cleared before the picker is reopened with the current code
		// and user.
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(phRevWin, departmentCode, userModel.getCurrentUser());
	}
    
	public void onDepartment(Event e) {
		// A null payload keeps the previous department code, but the title is still sent and the
		// window is still rebound.
		if(e.getData()!=null) {
			DictUnit du = (DictUnit)e.getData();
			departmentCode=du.getUnitCode();
    	}
    	if(header!=null) { 
    		Events.sendEvent("onTitleChange", header, getPageName());
    	}
		binder = CommonModel.loadAll(binder, phRevWin);
	}
	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	/**
	 * Each call queries the DAO afresh and restyles every post, so an old highlight is cleared.
	 * For example, with posts A, B and C and B selected, only B gets the magenta bold style and A
	 * and C get "".
	 */
	public List<PostUnit> getAll() {
		List<PostUnit> ret = crimeAccountDAO.getPosts("R", departmentCode, crimeModel.getSearchRevelsCP());
		for(PostUnit pu : ret) {
			if(selected!=null && selected.equals(pu)) { 
				pu.setStyle("color: magenta; font-weight: bold;");
			} else {
				pu.setStyle("");
			}
		}
		return ret;
	}

	public String getTotal() {
		// Uses the same three arguments as getAll, so the count matches the listed posts.
		return crimeAccountDAO.getPostsTotal("R", departmentCode, crimeModel.getSearchRevelsCP());
	}

	public void onCheck$lastYear() {
		// Only rebinds; the checkbox value is not read in this method.
		binder = CommonModel.loadAll(binder, phRevWin);
	}
	
	public void onClick$search() {
		SearchPostController.view(phRevWin, crimeModel.getSearchRevelsCP(), true);
	}

	public void onSearchSelected(Event e) {
		if(e.getData()!=null) {
			crimeModel.setSearchRevelsCP((SearchPost)e.getData());
		}
		// The selection is dropped because the new filter may exclude it; a null payload keeps the
		// old filter but still clears the selection.
		selected = null;
		binder = CommonModel.loadAll(binder, phRevWin);
	}
	public void onClick$unsearch() {
		// Replaces the filter with a fresh "R" search; unlike onSearchSelected, the current
		// selection is kept.
		crimeModel.setSearchRevelsCP(new SearchPost("R"));
		binder = CommonModel.loadAll(binder, phRevWin);
	}

	/**
	 * 	признак, что элемент выбран
	 * @return
	 */
	public Boolean getSel() {
		if(selected!=null) {
			return true;
		}
		return false;
	}

	/**
	 * 	Выбор элемента списка
	 * @param fe
	 */
	public void onClick$select(ForwardEvent fe) {
		// The origin event's target is the clicked row component, which carries the post in its
		// "post" attribute.
		Component target = fe.getOrigin().getTarget();
		selected = (PostUnit)target.getAttribute("post");
		binder = CommonModel.loadAll(binder, phRevWin);
	}

	/**
	 * 	Все раскрытия выбранного документа
	 * @return
	 */
	public List<RevelationCP> getAllRevels() {
		// Returns null instead of a list while nothing is selected.
		if(getSel()) {
			return crimeAccountDAO.getRevelationsCP(selected, departmentCode);
		}
		return null;
	}

	/**
	 * 	Все ответы на выбранный документ
	 * @return
	 */
	public List<Answer> getAllAnswers() {
		if(getSel()) {
			return crimeAccountDAO.getAnswers(selected);
		}
		return null;
	}

	/**
	 * 	Редактирование полки субъекта портрет
	 */
	public void onClick$spEdit(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		SubjectPortret cp = (SubjectPortret)target.getAttribute("card");
		// The return label and the selected portrait and crime are all set before goTo, so the
		// "oneSP" page finds them.
		crimeModel.setReturnLabel("photoRev");
		crimeModel.setSelectedSP(cp);
		crimeModel.setSelectedCrime(cp.getCrime());
		crimeModel.goTo("oneSP");
	}
	
	/**
	 * 	Редактирование полки фотографии
	 */
	public void onClick$phEdit(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Photo p = (Photo)target.getAttribute("card");
		EditPhotoController.view(phRevWin, p);
	}
	
	/**
	 * 	Редактирование карточки раскрытия
	 */
	public void onClick$edit(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		RevelationCP rev = (RevelationCP)target.getAttribute("rev");
		RevelationCpController.view(phRevWin, rev);
	}
	
	/**
	 * 	Редактирование выбранного ответа (в EditAnswerController)
	 */
	public void onClick$editAnsw(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Answer a = (Answer)target.getAttribute("answ");
		EditAnswerController.view(phRevWin, a);
	}

	/*
	 * 	 НОВЫЙ ОТВЕТ на выбранный документ"
	 */
	public void onClick$newAnsw() {
		// The new answer is tied to the selected post by copying its number and date, so a post
		// must already be selected.
		Answer a = new Answer();
		a.setOutNumber(selected.getNumber());
		a.setOutDate(selected.getDate());
		EditAnswerController.view(phRevWin, a);
	}
	
	/**
	 * Повторное обновление списка ответов после редактирования в другом окне
	 */
	public void onSave() {
		// Reached from the edit dialogs; rebinding re-reads getAllAnswers and getAllRevels.
		binder = CommonModel.loadAll(binder, phRevWin);
	}
	
	/**
	 * Удаление выбранного ответа
	 */
	public void onClick$deleteAnsw(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		// Remembered for onYesNo_Ok; the confirmation dialog opens only when the row carries an
		// answer.
		delAnswer = (Answer)target.getAttribute("answ");
		if(delAnswer!=null) {
			YesNoController.view(phRevWin,
					"Запрошено удаление ответа !", 
					"Нет, оставить ответ.", "Да, удалить ответ.");
		}
	}

	/**
	 * Получено подтверждение на удаление выбранного ответа
	 */
	public void onYesNo_Ok() {
		// Soft delete: the answer is flagged "Y" and saved, not removed. The field is then cleared
		// so the next delete starts fresh.
		delAnswer.setDeletedChar("Y");
		crimeAccountDAO.save(delAnswer);
		delAnswer = null;
		binder = CommonModel.loadAll(binder, phRevWin);
	}
	
}
