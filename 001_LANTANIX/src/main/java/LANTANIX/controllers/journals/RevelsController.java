/*
 * Backs a ZK window that lists outgoing posts for one department and accounting type, together
 * with the revelations and answers of the post the user selects. Spring injects the window and the
 * shared crimeModel and userModel. The header window registers through onHeaderDefined, and title
 * changes are sent to it afterwards. Each action first stores the new department, filter or
 * selection in fields or in crimeModel, then calls CommonModel.loadAll, so that bound getters such
 * as getAll, getAllRevels and getAllAnswers are read again. Row actions open form controllers on
 * this window, and onSave and onYesNo_Ok reload the lists.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.components.InfoController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.EditAnswerController;
import LANTANIX.controllers.forms.EditDactocardController;
import LANTANIX.controllers.forms.EditSampleController;
import LANTANIX.controllers.forms.RevelationController;
import LANTANIX.controllers.forms.SearchPostController;
import LANTANIX.core.Answer;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.InfoCard;
import LANTANIX.core.PostUnit;
import LANTANIX.core.Revelation;
import LANTANIX.core.Sample;
import LANTANIX.core.SearchPost;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("revelsWin")
public class RevelsController {
	@Resource
	private Window revelsWin;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private UserModel userModel;
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	/**
	 * Base title; getPageName adds a type prefix in front of it and a department suffix after it.
	 */
	private static final String pageName = "Раскрытия по исходящим";
	private static final String fileName = "components/header.zul";
	private Window header;
	private String departmentCode;
	/**
	 * Currently chosen post; null means none, so getSel is false and the revelation and answer
	 * lists are null.
	 */
	private PostUnit selected = null;
	/**
	 * Starts null; CommonModel.loadAll receives the previous binder and returns the one to keep,
	 * so every call reassigns it.
	 */
	private AnnotateDataBinder binder;
	/**
	 * Holds the answer awaiting confirmation between onClick$deleteAnsw and onYesNo_Ok.
	 */
	private Answer delAnswer = null;

	public PostUnit getSelected() {
		return selected;
	}
	
	public void setSelected(PostUnit selected) {
		this.selected = selected;
	}
	
	public String getPageName() {
		// Example: type "02" with a department code gives "Обувь. Раскрытия по исходящим. <region
		// name>." using the "Regions-EKC" dictionary. Types other than "01"-"04" keep the bare
		// title.
		String ret = pageName;
		if ("01".equals(crimeModel.getCrimeAccType())) 
			ret = "Дактилоскопия. " + pageName;
		if ("02".equals(crimeModel.getCrimeAccType())) 
			ret = "Обувь. " + pageName;
		if ("03".equals(crimeModel.getCrimeAccType())) 
			ret = "Орудия взлома. " + pageName;
		if ("04".equals(crimeModel.getCrimeAccType())) 
			ret = "Протекторы шин. " + pageName;
		if (departmentCode != null) 
			ret = ret + ". " + DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue();
		return ret + ".";
	}

	public String getFileName() {
		return fileName;
	}

	//запоминаем окно заголовка
	public void onHeaderDefined(Event e) {
		if (e.getData() instanceof Window) {
			header = (Window)e.getData();
		}
	}

	public void onCreate(CreateEvent e) {
		DepartOnlyController.view(revelsWin, userModel);
		// The title is pushed only if onHeaderDefined has already stored the header window.
		if (header != null) Events.sendEvent("onTitleChange", header, getPageName()); 
	}
	//меняем текущий департамент
	public void onDepartmentChange(Event e) {
		// Clears the remembered department and group, then reopens the department chooser for the
		// current code and user; onDepartment applies the chosen unit.
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(revelsWin, departmentCode, userModel.getCurrentUser());
	}
	//после изменения департамента переходим на текущую страницу
	public void onDepartment(Event e) {
		// Null data keeps the previous departmentCode, but the title and bindings are still
		// refreshed.
		if (e.getData() != null) {
			DictUnit du = (DictUnit)e.getData();
			departmentCode = du.getUnitCode();
		}
		if (header != null) Events.sendEvent("onTitleChange", header, getPageName());
		binder = CommonModel.loadAll(binder, revelsWin);
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public List<PostUnit> getAll() {
		// Transfer kind is "S", or "R" for type "01". getTotal repeats this rule, so both must
		// change together.
		String tr = "S";
		if ("01".equals(crimeModel.getCrimeAccType())) tr = "R";
		List<PostUnit> ret = crimeAccountDAO.getPosts(tr, crimeModel.getCrimeAccType(), departmentCode, crimeModel.getSearchRevels());
        for (PostUnit pu: ret) {
        	// Only the post equal to selected is highlighted. Every other post has its style reset
        	// to empty so that an earlier highlight does not stay.
        	if (selected != null && selected.equals(pu))
        		pu.setStyle("color: magenta; font-weight: bold;");
        	else
        		pu.setStyle("");
        }
        return ret;
	}
	
	public String getTotal() {
		String tr = "S";
		if ("01".equals(crimeModel.getCrimeAccType())) tr = "R";
		// Same four arguments as getAll, so the total matches the filtered list.
		return crimeAccountDAO.getPostsTotal(tr, crimeModel.getCrimeAccType(), departmentCode, crimeModel.getSearchRevels());
	}

	public void onCheck$lastYear() {
		// The checkbox value is not read here; reloading only re-runs the bound getters against
		// the current model state.
		binder = CommonModel.loadAll(binder, revelsWin);
	}

	public void onClick$search() {
		SearchPostController.view(revelsWin, crimeModel.getSearchRevels());
	}
	
	public void onSearchSelected(Event e) {
		// Null data keeps the current filter. The selection is cleared either way, so no highlight
		// or detail list from before the search remains.
		if (e.getData() != null) crimeModel.setSearchRevels((SearchPost)e.getData());
		selected = null;
		binder = CommonModel.loadAll(binder, revelsWin);
	}

	public void onClick$unsearch() {
		// Replaces the filter with a fresh SearchPost("R"); unlike onSearchSelected, the selected
		// post is kept.
		crimeModel.setSearchRevels(new SearchPost("R"));
		binder = CommonModel.loadAll(binder, revelsWin);
	}
	
	public Boolean getSel() {
		if (selected != null) return true;
		return false;
	}
	
	public void onClick$select(ForwardEvent fe) {
		// The post comes from the "post" attribute of the component that fired the forwarded
		// click, so row components must carry it.
		Component target = (Component)fe.getOrigin().getTarget();
		selected = (PostUnit)target.getAttribute("post");
		binder = CommonModel.loadAll(binder, revelsWin);
	}
	
	public List<Revelation> getAllRevels() {
		if (getSel())
			return crimeAccountDAO.getRevelations(selected, departmentCode);
		else
			return null;
	}
	
	public List<Answer> getAllAnswers() {
		if (getSel())
			return crimeAccountDAO.getAnswers(selected);
		else
			return null;
	}
	
	public void onClick$ikEdit(ForwardEvent fe) {
		Component target = (Component)fe.getOrigin().getTarget();
		InfoCard ik = (InfoCard)target.getAttribute("card");
		// Stores the return label, the card and its expertise's crime in crimeModel before
		// switching to the "oneIK" page.
		crimeModel.setReturnLabel("revels");
		crimeModel.setSelectedIk(ik);
		crimeModel.setSelectedCrime(ik.getExpertz().getCrime());
		crimeModel.goTo("oneIK");
	}
	
	public void onClick$dkEdit(ForwardEvent fe) {
		Component target = (Component)fe.getOrigin().getTarget();
		Dactocard d = (Dactocard)target.getAttribute("card");
		EditDactocardController.view(revelsWin, d);
	}
	
	public void onClick$samEdit(ForwardEvent fe) {
		Component target = (Component)fe.getOrigin().getTarget();
		Sample s = (Sample)target.getAttribute("card");
		EditSampleController.view(revelsWin, s);
	}

	public void onClick$edit(ForwardEvent fe) {
		Component target = (Component)fe.getOrigin().getTarget();
		Revelation rev = (Revelation)target.getAttribute("rev");
		RevelationController.view(revelsWin, rev);
	}
	
	public void onClick$editAnsw(ForwardEvent fe) {
		Component target = (Component)fe.getOrigin().getTarget();
		Answer a = (Answer)target.getAttribute("answ");
		EditAnswerController.view(revelsWin, a);
	}
	
	public void onClick$newAnsw() {
		// Requires a selected post; the new answer is prefilled with that post's number and date.
		Answer a = new Answer();
		a.setOutNumber(selected.getNumber());
		a.setOutDate(selected.getDate());
		EditAnswerController.view(revelsWin, a);
	}
	
	public void onSave() {
		binder = CommonModel.loadAll(binder, revelsWin);
	}
	
	public void onClick$deleteAnsw(ForwardEvent fe) {
		Component target = (Component)fe.getOrigin().getTarget();
		// Only remembers the answer and asks for confirmation; the change happens in onYesNo_Ok.
		delAnswer = (Answer)target.getAttribute("answ");
		if (delAnswer != null)
			YesNoController.view(revelsWin, "Запрошено удаление ответа !", "Нет, оставить ответ.", "Да, удалить ответ.");
	}
	
	public void onYesNo_Ok() {
		// Marks the answer deleted with "Y" and saves it instead of removing it, then clears
		// delAnswer before reloading.
		delAnswer.setDeletedChar("Y");
		crimeAccountDAO.save(delAnswer);
		delAnswer = null;
		binder = CommonModel.loadAll(binder, revelsWin);
	}
	
	public void onUpload$impAnsw(UploadEvent e) {
		for (Media media : e.getMedias()) {
			InputStream source = media.getStreamData();
			Workbook wb = null;
			Sheet sh = null;
			try {
				// Each uploaded file is read as an .xls workbook; a file that fails to open is
				// skipped after its stack trace is printed.
				wb = new HSSFWorkbook(source);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (wb == null) continue;
			sh = wb.getSheetAt(0); //получаем первый лист Excel
			int numAns = 0;
			// Sender is read from 0-based row 5, cell 2, and applied to every answer imported from
			// this file.
			String sender = sh.getRow(5).getCell(2).getStringCellValue();
			// Data starts at 0-based row 8. The loop ends at the first missing row or the first
			// row lacking cell 5 or 6. Rows with an empty number are skipped without ending the
			// loop.
			int nLine = 8;
			Row row;
			while (((row = sh.getRow(nLine)) != null) && (row.getCell(5) != null) && (row.getCell(6) != null)) {
				String number = row.getCell(5).getStringCellValue();
				if (number.length() != 0) {
					// Numbers longer than 10 characters are cut to their first 10.
					if (number.length() > 10) number = number.substring(0, 10);
					String date = row.getCell(6).getStringCellValue();
					double code = 0;
					// A non-numeric cell 9 throws IllegalStateException and leaves code at 0. Rows
					// with code 0 create no answer.
					try {
						if (row.getCell(9) != null)
							code = row.getCell(9).getNumericCellValue();
					}catch(java.lang.IllegalStateException ee){
						//ошибка игнорируется
					}
					if (code != 0) {
						Answer a = new Answer();
						a.setOutNumber(number);
						a.setAnswerNumber("СТ");
						// The answer date is the import time; the fixed answer number and comment
						// mark the record as imported.
						a.setAnswerDate(new Date());
						a.setComment("из сводной таблицы");
						// An empty or unparseable date leaves outDate unset.
						if (date.length() > 0)
							try {
								a.setOutDate(DictionariesDAO.DATE_FORMAT.parse(date));
							} catch (ParseException e1) {
								//ошибка игнорируется
							}
						a.setFrom(sender);
						// The cast truncates: 3.0 gives key "3", and 2.7 gives "2", for the
						// "AnswerCodes" lookup.
						String key = Integer.toString((int)code);
						DictUnit du = DictionariesDAO.getValue("AnswerCodes", key);
						// When the key is not in the dictionary, the answer is saved without a
						// formal code.
						if (du != null)
							a.setFormalCode(du.getReferCode());
						crimeAccountDAO.save(a);
						numAns++;
					}
				}
				nLine++;
			}
			// One message is shown per file, with the count of answers saved from it.
			InfoController.view(revelsWin, "Добавлено ответов: " + numAns + ".");
		}
	}
	
	public void onClick$dict() {
		crimeModel.goTo("answerTbl");
	}
}
