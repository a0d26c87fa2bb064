/*
 * Backs a ZK window that lists outgoing posts of kind "U" for the current crime account type and
 * the chosen department, and shows the revelations and answers of the post the user picks. The
 * department code, the search filter in crimeModel and the selected post hold the page state. Each
 * handler that changes this state ends with binder.loadAll, so the data-bound getters query
 * crimeAccountDAO again. onCreate must run before any handler that uses the binder, because it
 * creates the binder. Answers are created and edited in dialog windows, and a delete waits for a
 * yes/no confirmation.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.EditAnswerController;
import LANTANIX.controllers.forms.SearchPostController;
import LANTANIX.controllers.forms.UnionController;
import LANTANIX.core.Answer;
import LANTANIX.core.DictUnit;
import LANTANIX.core.InfoCard;
import LANTANIX.core.PostUnit;
import LANTANIX.core.Revelation;
import LANTANIX.core.SearchPost;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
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

@Scope("idspace")
@Controller
@AppliedTo(value="unionsWin")
public class UnionsController {

	@Resource
	private Window unionsWin;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private UserModel userModel;
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	
	/**
	 * Default title. getPageName replaces it when the account type is "01" to "04".
	 */
	private final static String pageName ="Объединения по исходящим";
	
	private final static String fileName ="components/header.zul";
	
	private Window header;
	private String departmentCode;
	private PostUnit selected = null;
	private AnnotateDataBinder binder;
	/**
	 * Holds the answer picked for deletion between onClick$deleteAnsw and the confirming
	 * onYesNo_Ok.
	 */
	private Answer delAnswer = null;

	
	public PostUnit getSelected () {
		return selected;
	}
	public void setSelected (PostUnit selected) {
		this.selected=selected;
	}
	
	/**
	 * For example, type "02" with a department set gives "Обувь. Объединения по исходящим. " plus
	 * the region name from the "Regions-EKC" dictionary, then ".". Any other type keeps pageName.
	 */
	public String getPageName() {
		String ret =pageName;
		if ("01".equals(crimeModel.getCrimeAccType())) {
			ret ="Дактилоскопия. Объединения по исходящим";
		}
		if ("02".equals(crimeModel.getCrimeAccType())) {
			ret ="Обувь. Объединения по исходящим";
		}
		if ("03".equals(crimeModel.getCrimeAccType())) {
			ret ="Орудия взлома. Объединения по исходящим";
		}
		if ("04".equals(crimeModel.getCrimeAccType())) {
			ret ="Протекторы шин. Объединения по исходящим";
		}
		if (departmentCode != null) {
			ret += ". " + DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue();
		}
		ret += ".";
		return ret;
	}

	public String getFileName() {
		return fileName;
	}
	
	/**
	 * The title is pushed only while header is set. If the header arrives after onCreate, the
	 * title first updates on onDepartment.
	 */
	public void onHeaderDefined(Event e) {
		if (e.getData() instanceof Window) {
			header = (Window)e.getData();
		}
	}
	
	public void onCreate(CreateEvent e) {
		// All later handlers depend on the binder created here. Calling them before onCreate would
		// dereference a null binder.
		binder = new AnnotateDataBinder(unionsWin);
		DepartOnlyController.view(unionsWin, userModel);
		if (header != null) {
			Events.sendEvent("onTitleChange",header, getPageName());
		}
	}

	public void onDepartmentChange(Event e) {
		// Clears the remembered department and group, then reopens the department view for the
		// current code.
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(unionsWin, departmentCode, userModel.getCurrentUser());
	}
	
	public void onDepartment (Event e) {
		// A null payload keeps the previous department, but the title and data are still
		// refreshed.
		if (e.getData() != null) {
			DictUnit du = (DictUnit)e.getData();
			departmentCode = du.getUnitCode();
		}
		if (header != null) {
			Events.sendEvent("onTitleChange",header, getPageName());
		}
		binder.loadAll();
	}

	public String getDepartmentCode() {
		return departmentCode;
	}
	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	/**
	 * Runs on every load. Each post gets its style rewritten, so only the current selection
	 * (matched by equals) is highlighted and no earlier highlight stays.
	 */
	public List<PostUnit> getAll() {
		List<PostUnit> ret = crimeAccountDAO.getPosts("U", crimeModel.getCrimeAccType(), departmentCode, crimeModel.getSearchUnions());
		for (PostUnit pu : ret) {
			if (selected != null && selected.equals(pu)) {
				pu.setStyle("color: magenta; font-weight: bold;");
			} else {
				pu.setStyle("");
			}
		}
		return ret;
	}
	public String getTotal() {
		return crimeAccountDAO.getPostsTotal("U", crimeModel.getCrimeAccType(), departmentCode, crimeModel.getSearchUnions());
	}
	
	public void onCheck$lastYear() {
		binder = CommonModel.loadAll(binder, unionsWin);
	}
	
	public void onClick$search() {
		SearchPostController.view(unionsWin, crimeModel.getSearchUnions());
	}
	public void onSearchSelected(Event e) {
		if (e.getData() != null) {
			crimeModel.setSearchUnions((SearchPost)e.getData());
		}
		// The filter has changed, so the selection is dropped and the detail lists don't show a
		// post that may no longer be listed.
		selected = null;
		binder.loadAll();
	}
	public void onClick$unsearch() {
		// Resets the filter to a fresh "U" search but keeps the current selection.
		crimeModel.setSearchUnions(new SearchPost("U"));
		binder.loadAll();
	}

	public Boolean getSel() {
		if (selected != null) {
			return true;
		}
		return false;
	}
	
	public void onClick$select(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		selected = (PostUnit)target.getAttribute("post");
		binder.loadAll();
	}
	
	/**
	 * Returns null instead of querying when no post is selected. The same holds for getAllAnswers.
	 */
	public List<Revelation> getAllRevels() {
		if (getSel()) {
			return crimeAccountDAO.getRevelations(selected, departmentCode);
		}
		return null;
	}
	
	public List<Answer> getAllAnswers() {
		if (getSel()) {
			return crimeAccountDAO.getAnswers(selected);
		}
		return null;
	}
	
	public void onClick$ik1Edit (ForwardEvent fe) {
		ikEdit(fe);
	}
	
	public void onClick$ik2Edit (ForwardEvent fe) {
		ikEdit(fe);
	}
	
	/**
	 * Shared by both info card edit buttons. It records "unions" as the return label, stores the
	 * card and its crime in crimeModel, and navigates to "oneIK".
	 */
	private void ikEdit(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		InfoCard ik =(InfoCard)target.getAttribute("ik");
		crimeModel.setReturnLabel("unions");
		crimeModel.setSelectedIk(ik);
		crimeModel.setSelectedCrime(ik.getExpertz().getCrime());
		crimeModel.goTo("oneIK");
	}
	
	public void onClick$edit(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Revelation rev =(Revelation)target.getAttribute("uni");
		UnionController.view(unionsWin, rev);
	}
	public void onClick$editAnsw (ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Answer answer =(Answer)target.getAttribute("answ");
		EditAnswerController.view(unionsWin, answer);
	}
	public void onClick$newAnsw() {
		Answer answer = new Answer();
		// Prefills the new answer from the selected post, so a post must be selected first.
		answer.setOutNumber(selected.getNumber());
		answer.setOutDate(selected.getDate());
		EditAnswerController.view(unionsWin, answer);
	}
	public void onSave() {
		binder.loadAll();
	}
	/**
	 * The confirmation opens only when the clicked row carries an answer.
	 */
	public void onClick$deleteAnsw(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		delAnswer =(Answer)target.getAttribute("answ");
		if (delAnswer != null) {
			YesNoController.view(unionsWin, "Запрошено удаление ответа !", "Нет, оставить ответ.", "Да, удалить ответ.");
		}
	}
	public void onYesNo_Ok() {
		// Deletes softly: the answer is flagged "Y" and saved instead of removed, then the
		// reference is cleared and the lists are reloaded.
		delAnswer.setDeletedChar("Y");
		crimeAccountDAO.save(delAnswer);
		delAnswer = null;
		binder.loadAll();
	}
}
