/*
 * Drives a ZK window listing "O"-type AnotherCD_ORM journal records for the current calendar year,
 * filtered by the chosen department or group and by the search criteria held in crimeModel.
 * Handlers change the filter, page, sort order or selection and then call CommonModel.loadAll,
 * which re-reads bound getters such as getAll, getTotal and getPageMax. A lazily built Sizer
 * caches the record count, so every handler that can change the result set sets it to null to
 * force a recount. The selected record's crime is shared through crimeModel, and the send handler
 * creates SubjectPortret records linked to that crime.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.AddCommonPartController;
import LANTANIX.controllers.components.DepartChangeController;
import LANTANIX.controllers.components.EditCommonPartController;
import LANTANIX.controllers.components.InfoController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.EditSDORMController;
import LANTANIX.controllers.forms.SearchSDORMController;
import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchSD;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.AbstractSizer;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Spring bean kept per ZK ID space and applied to the journalORMwin component, so each such window
 * has its own filter, page and selection state.
 */
@Scope(value = "idspace")
@Controller("")
@AppliedTo(value = "journalORMwin")
public class JournalORMController {
	@Resource
	private Window journalORMwin;
	@Resource
	private Textbox sendTB;
	@Resource
	private AFieldDAO aFieldDAO;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private UserModel userModel;
	
	private static final String pageName = "Другие ОРМ.";
	private static final String fileName = "components/header.zul";
	
	/**
	 * Records per page, passed to the Sizer.
	 */
	private static final Long pageSize = new Long(20);
	private Window header;
	
	/**
	 * Set by onDepartment; groupCode stays null when a whole department rather than a group is
	 * chosen.
	 */
	private String departmentCode;
	private String groupCode;

	// Paging over the current year's "O" records of the selected department/group
	private class Sizer extends AbstractSizer{
		
		private Long total;
		
		public Long getTotal() {
			return total;
		}

		/**
		 * The count is taken once, here, with the filter values current at that moment; later
		 * filter changes are seen only after the sizer is discarded and rebuilt.
		 */
		Sizer(Long pageSize){
			setPageSize(pageSize);
			total = crimesDAO.getCDORMtotal(departmentCode,groupCode,""+ Calendar.getInstance().get(Calendar.YEAR),
					crimeModel.getSearchORM(),"O");
			countSize(total);
		}
	}
	private Sizer sizer = null;
	/**
	 * 0 is the initial order; each sortable column toggles between its own pair of codes (1/2,
	 * 3/4, 5/6), passed unchanged to getCDORMjournal.
	 */
	private int sortType = 0;
	
	private AnotherCD_ORM selectedSD;
	
	private AnnotateDataBinder binder;
	/**
	 * True while the common-part editor is open, so the next onCrimeDefined is handled as that
	 * editor's result instead of as a new crime.
	 */
	private Boolean isCommonPartEditor = false;
	
	public AnotherCD_ORM getSelectedSD() {
		return selectedSD;
	}
	public void setSelectedSD(AnotherCD_ORM selectedSD) {
		this.selectedSD = selectedSD;
	}

	/**
	 * With a group chosen, both the "Regions-EKC" department name and the "EKC-Groups" group name
	 * are appended, each followed by a period.
	 */
	public String getPageName() {
		String ret = pageName;
		if (departmentCode != null)
			ret = ret + " " + DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue()+".";
		if (groupCode != null)
			ret = ret + " " + DictionariesDAO.getValue("EKC-Groups", groupCode).getValue()+".";
		return ret;
	}

	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Until the header window has reported itself here, title updates are skipped.
	 */
	public void onHeaderDefined(Event e){
		if (e.getData() instanceof Window)
			 header = (Window) e.getData();
	}
	
	public void onCreate(CreateEvent e){
		DepartChangeController.view(journalORMwin,userModel);
		if (header != null)
			Events.sendEvent("onTitleChange", header, getPageName());
	}

	/**
	 * Clears the user's remembered department and group before showing the chooser again with the
	 * current codes.
	 */
	public void onDepartmentChange(Event e){
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartChangeController.view(journalORMwin,departmentCode,groupCode,userModel.getCurrentUser());
	}
	
	public void onDepartment(Event e){
		// Null data leaves the codes as they are but still refreshes the title, count and view.
		if (e.getData() != null){
			DictUnit du = (DictUnit) e.getData();
			// A group unit carries its department as its refer code, so one DictUnit supplies both
			// codes.
			if ("EKC-Groups".equals(du.getDictCode())){
				departmentCode = du.getReferCode();
				groupCode = du.getUnitCode();
			}else{
				departmentCode = du.getUnitCode();
				groupCode = null;
			}
		}
		if (header != null)
			Events.sendEvent("onTitleChange", header, getPageName());
		sizer = null;
		binder = CommonModel.loadAll(binder, journalORMwin);
		// Redraws the whole window, not just the bound values.
		journalORMwin.invalidate();
	}
	
	public String getDepartmentCode() {
		return departmentCode;
	}
	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}
	public String getGroupCode() {
		return groupCode;
	}
	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}
	
	/**
	 * Lazy creation means the total is counted only when a getter first needs it after a reset.
	 */
	private Sizer getSizer(){
		if (sizer == null){
			sizer = new Sizer(pageSize);
		}
		return sizer;
	}
	public Long getCurrPage(){
		return getSizer().getCurrPage();
	}
	public void setCurrPage(Long val){
		getSizer().setCurrPage(val);
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	public String getPageMax(){
		return "" + getSizer().getPageMax();
	}
	/**
	 * With page 1 of 3, getNotBegin gives false and getNotEnd gives true.
	 */
	public Boolean getNotBegin(){
		if (getSizer().getCurrPage() > 1)
			return true;
		else
			return false;
	}
	public Boolean getNotEnd(){
		if (getSizer().getCurrPage() < getSizer().getPageMax())
			return true;
		else
			return false;
	}
	public void onClick$beginPage(){
		getSizer().setCurrPage(1L);
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	public void onClick$decPage(){
		getSizer().decriment();
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	public void onClick$incPage(){
		getSizer().incriment();
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	public void onClick$endPage(){
		getSizer().setCurrPage(getSizer().getPageMax());
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	public void onClick$col1(){
		// Clicking the same column again flips its code, e.g. 0 → 1 → 2 → 1; clicking another
		// column switches to that column's first code.
		sortType = (sortType == 1) ? 2 : 1;
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	public void onClick$col2(){
		sortType = (sortType == 3) ? 4 : 3;
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	public void onClick$col3(){
		sortType = (sortType == 5) ? 6 : 5;
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	/**
	 * Only the cached total is dropped here; filter values are read from crimeModel when the next
	 * query runs.
	 */
	public void onCheck$lastYear(){
		sizer = null;
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	public void onBlur$rnumber(){
		sizer = null;
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	/**
	 * Fetches one page at the sizer's offset in the current sort order; the row equal to
	 * selectedSD is shown in bold magenta and every other row gets an empty style.
	 */
	public List<AnotherCD_ORM> getAll(){
		List<AnotherCD_ORM> ret = crimesDAO.getCDORMjournal(departmentCode,groupCode,
				""+ Calendar.getInstance().get(Calendar.YEAR),crimeModel.getSearchORM(),"O",getSizer().getOffset(),sortType);
		for(AnotherCD_ORM pu:ret){
			if (selectedSD != null  && selectedSD.equals(pu))
				pu.setStyle("color: magenta; font-weight: bold;");
			else
				pu.setStyle("");
		}
		return ret;
	}
	public String getTotal(){
		return " " + getSizer().getTotal();
	}
	public Boolean getSel(){
		if (selectedSD != null)
			return true;
		return false;
	}
	/**
	 * False when nothing is selected; otherwise crimeModel decides.
	 */
	public Boolean getIsNotEmpty() {
		if (getSel())
			return crimeModel.getIsNotEmpty();
		return false;
	}
	
	/**
	 * Each row component carries its record in the "sdtype" attribute; its crime becomes the
	 * current crime in crimeModel.
	 */
	public void onClick$select(ForwardEvent fe){
		Component target =  fe.getOrigin().getTarget();
		selectedSD = (AnotherCD_ORM)target.getAttribute("sdtype");
		crimeModel.setSelectedCrime(selectedSD.getCrime());
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	public void onClick$goCrime(Event e){
		MainLayoutComposer.goTo("oneCrime");
	}
	public void onClick$edit(){
		EditSDORMController.view(journalORMwin,selectedSD);
	}
	public void onSaveSD(){
		sizer = null;
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	public void onClick$commonPart(Event e){
		// A forwarded event is unwrapped so the "crime" attribute is read from the clicked
		// component itself.
		if (e instanceof ForwardEvent)
			e = ((ForwardEvent) e).getOrigin();
		isCommonPartEditor = true;
		Crime crime = (Crime) e.getTarget().getAttribute("crime");
		EditCommonPartController.view(journalORMwin, crime);
	}
	public void onClick$add(){
		AddCommonPartController.view(journalORMwin,false,false,departmentCode);
	}
	
	/**
	 * After the common-part editor only a reload is done; otherwise a non-null crime is wrapped in
	 * a new "O" record for the current department and group and opened in the edit form.
	 */
	public void onCrimeDefined(Event e){
		if (isCommonPartEditor){
			binder = CommonModel.loadAll(binder, journalORMwin);
			isCommonPartEditor = false;
		}else if (e.getData() != null){
			Crime crime = (Crime) e.getData();
			AnotherCD_ORM sd = new AnotherCD_ORM();
			sd.setCrime(crime);
			sd.setDepartmentCode(departmentCode);
			sd.setGroupCode(groupCode);
			sd.setType("O");
			EditSDORMController.view(journalORMwin,sd);
		}
	}
	public void onClick$search(){
		SearchSDORMController.view(journalORMwin,crimeModel.getSearchORM(),"O",departmentCode,groupCode);
	}
	public void onSearchSelected(Event e){
		// Null data changes nothing; a new search clears the selection and forces a recount.
		if (e.getData() != null){
			crimeModel.setSearchORM((SearchSD) e.getData());
			selectedSD = null;
			crimeModel.setSelectedCrime(null);
			sizer = null;
			binder = CommonModel.loadAll(binder, journalORMwin);
		}
	}
	public void onClick$unsearch(){
		// An empty SearchSD, not null, is stored because the count and journal queries both
		// receive it.
		crimeModel.setSearchORM(new SearchSD());
		selectedSD = null;
		crimeModel.setSelectedCrime(null);
		sizer = null;
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	public void onClick$delete(ForwardEvent fe){
		Component target =  fe.getOrigin().getTarget();
		// The clicked record is kept in selectedSD before confirmation, so onYesNo_Ok acts on that
		// row.
		selectedSD = (AnotherCD_ORM)target.getAttribute("sdtype");
		if (selectedSD != null)
			YesNoController.view(journalORMwin, "Запрошено удаление записи журнала !", "Нет, оставить запись.", "Да, удалить запись.");
	}
	public void onYesNo_Ok(){
		// Soft delete: the record is only marked as deleted
		selectedSD.setDeletedChar("Y");
		aFieldDAO.save(selectedSD);
		selectedSD = null;
		crimeModel.setSelectedCrime(null);
		
		// Dropping the sizer makes the shown total reflect the removed record.
		sizer = null;
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	
	public void onClick$send(){
		// Blank input is reported at sendTB through WrongValueException and nothing is created.
		if (sendTB.getText() == null || sendTB.getText().length() == 0)
			throw new WrongValueException(sendTB,"Номера или номер не заданы.");
		// Pushes bound UI values into their beans before the numbers are processed.
		binder.saveAll();
		List<String> resume = new ArrayList<String>();
		resume.add("Созданы СП с номерами:");
		// One subject portrait per comma-separated number
		for(String n:sendTB.getText().split(Pattern.quote(","))){
			// E.g. "12, ,34" creates portraits 12 and 34; the blank piece is skipped.
			if (n != null){
				String name = n.trim();
				if (name.length() > 0){
					makeSP(name);
					resume.add(name);
				}
			}
		}
		InfoController.view(journalORMwin, resume);
		// The raw text is stored with a leading "#", e.g. "12, 34" becomes "#12, 34"; a record
		// must be selected here.
		selectedSD.setNumbers("#"+sendTB.getText());
		aFieldDAO.save(selectedSD);
		binder = CommonModel.loadAll(binder, journalORMwin);
	}
	/**
	 * Department "07" uses its own number, date and registration-year fields; other departments
	 * use the general ones, with the year taken as the current calendar year.
	 */
	private void makeSP(String name){
		SubjectPortret sp = new SubjectPortret();
		if ("07".equals(departmentCode)){
			sp.setNumber07(name);
			sp.setDate07(new Date());
			sp.setYearReg07(""+ Calendar.getInstance().get(Calendar.YEAR));
		}else{
			sp.setNumber(name);
			sp.setDate(new Date());
			sp.setYearReg(""+ Calendar.getInstance().get(Calendar.YEAR));
		}
		sp.setCrime(selectedSD.getCrime());
		sp.setDepartmentCode(departmentCode);
		crimesDAO.save(sp);
	}
}
