/*
 * Drives the ZK window that edits one SP record, whose current object lives in the shared
 * crimeModel rather than in this controller. afterCompose reloads that record through crimesDAO
 * and binds the window; the getters feed the bindings, and each action ends by reloading the
 * binder. Revelations and unions are both RevelationCP rows: adding one opens a selection dialog
 * whose reply event (onSelectPhoto or onSelectCP) builds a new row with type "R" or "U" and passes
 * it to an editor, whose onSave event rebinds the window. Deletion is two steps: a delete click
 * remembers the row and shows a yes/no dialog, and onYesNo_Ok removes it.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.CrimeInfoController;
import LANTANIX.controllers.forms.DeleteSpController;
import LANTANIX.controllers.forms.RepairSpController;
import LANTANIX.controllers.forms.RevelationCpController;
import LANTANIX.controllers.forms.SelectCpController;
import LANTANIX.controllers.forms.SelectPhotoController;
import LANTANIX.controllers.forms.UnionCpController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Photo;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.SubjectPortret;
import LANTANIX.core.User;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.SizesDAO;
import LANTANIX.dao.UserDAO;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("recordSpWin")
public class RecordSpController {

	@Resource
	private Window recordSpWin;
	
	@Resource
	private CrimeModel crimeModel;
	
	@Resource
	private CrimesDAO crimesDAO;
	
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	
	@Resource
	private SessionUser sessionUser;
	
	@Resource
	private UserModel userModel;
	
	@Resource
	private UserDAO userDAO;
	
	/**
	 * Every one of these date boxes is checked in onClick$save before the binder writes anything
	 * back to the record.
	 */
	@Resource
	private Datebox dateDB, date07DB, checkEkpDB, check07DB, unregDB;
	
	// ======================================== header :
	
	private static final String pageName = "Субъективный портрет.";
	private static final String fileName = "components/header.zul";

	public String getPageName() {return pageName;}
	public String getFileName() {return fileName;}
	
	// ========================================================
	
	@AfterCompose
	public void afterCompose() {
		// Reloading before binding makes the form show the stored state of the record, not
		// whatever copy crimeModel held before.
		crimeModel.setSelectedSP(crimesDAO.reload(crimeModel.getSelectedSP()));
		binder = CommonModel.loadAll(binder, recordSpWin);
	}
	
	/**
	 * Reassigned from CommonModel.loadAll's result on every reload, so callers always use the
	 * field, never a local copy.
	 */
	private AnnotateDataBinder binder;
	
	/**
	 * True only when the department's refer code is "1"; with no department both this and getIsEKP
	 * give false.
	 */
	public Boolean getIsEKC() {
		DictUnit du = getDepart();
		if(du != null)
			return "1".equals(du.getReferCode());
		return false;
	}
	
	/**
	 * Not simply the negation of getIsEKC: a null department makes both flags false.
	 */
	public Boolean getIsEKP() {
		DictUnit du = getDepart();
		if(du != null)
			return ! ("1".equals(du.getReferCode()));
		return false;
	}
	
	/**
	 * The blank User at index 0 gives the list a "no operator" entry; with no department it is the
	 * only entry, otherwise unblocked users of the department follow it.
	 */
	public List<User> getOperators() {
		List<User> ret = new ArrayList<User>();
		User empty = new User();
		ret.add(empty);
		DictUnit du = getDepart();
		if(du != null)
			ret.addAll(userDAO.getUsersUnblock(du.getUnitCode()));
		return ret;
	}
	
	/**
	 * The session user's own department code wins and is looked up in the "Regions-EKC"
	 * dictionary; only when it is null does the last department remembered in userModel apply.
	 */
	private DictUnit getDepart() {
		String dCode = sessionUser.getUser().getDepartmentCode();
		if(dCode != null)
			return DictionariesDAO.getValue("Regions-EKC", dCode);
		return userModel.getLastDepartment();
	}
	
	// =======================================================
	
	/**
	 * Переход на карточку СП ...
	 */
	public void onClick$goCP() {
		// The return label tells onClick$save and onClick$restart where to navigate once editing
		// ends.
		crimeModel.setReturnLabel("subports");
		crimeModel.goTo("oneSP");
	}
	
	/**
	 * Переход на карточку Преступления ...
	 */
	public void onClick$goCrime() {
		crimeModel.setSelectedCrime(crimeModel.getSelectedSP().getCrime());
		MainLayoutComposer.goTo("oneCrime");
	}
	
	/**
	 * Список раскрытий для ЭТОГО СП.
	 */
	public List<RevelationCP> getRevelations() {
		return crimesDAO.getRevelations(crimeModel.getSelectedSP());
	}
	
	public List<RevelationCP> getUnions() {
		return crimesDAO.getUnions(crimeModel.getSelectedSP());
	}

	public Boolean getRevEmpty() {
		if(getRevelations() != null && !getRevelations().isEmpty())
			return false;
		return true;
	}
	
	public Boolean getRevNotEmpty() {
		return !getRevEmpty();
	}
	
	public Boolean getUniEmpty() {
		if(getUnions() != null && !getUnions().isEmpty())
			return false;
		return true;
	}
	
	public Boolean getUniNotEmpty() {
		return !getUniEmpty();
	}

	/**
	 * Holds the row picked by either onClick$delRev or onClick$delUni until onYesNo_Ok removes it,
	 * so it is always the one picked last.
	 */
	private RevelationCP delRevel;
	
	/**
	 * Удаляет РАСКРЫТИЕ из таблицы
	 * @param fe
	 */
	public void onClick$delRev(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		// The row component carries the RevelationCP under "rev"; when it is absent no dialog
		// opens and nothing is deleted.
		delRevel = (RevelationCP) target.getAttribute("rev");
		
		if(delRevel != null) {
			YesNoController.view(recordSpWin, 
					"Запрошено удаление раскрытия !", 
					"Нет, оставить раскрытие.",  
					"Да, удалить раскрытие.");
		}
	}
	
	/**
	 * Удаляет ОБЪ. СП  из таблицы
	 * @param fe
	 */
	public void onClick$delUni(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		delRevel = (RevelationCP) target.getAttribute("uni");
		
		if(delRevel != null) {
			YesNoController.view(recordSpWin, 
					"Запрошено удаление объединения !", 
					"Нет, оставить объединение.",  
					"Да, удалить объединение.");
		}
	}

	/**
	 * Удаляет объект из БД...
	 */
	public void onYesNo_Ok() {
		// Removes whichever row delRevel holds, revelation or union, then rebinds so both tables
		// are refreshed.
		crimeAccountDAO.remove(delRevel);
		binder = CommonModel.loadAll(binder, recordSpWin);
	}
	
	
	/**
	 * Открыть раскрытие для редактирования...
	 * @param fe
	 */
	public void onClick$editRev(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		RevelationCP rev = (RevelationCP) target.getAttribute("rev");
		
		RevelationCpController.view(recordSpWin, rev);
	}
	
	/**
	 * Редактировать параметры объединения....
	 * @param fe
	 */
	public void onClick$editUni(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		RevelationCP rev = (RevelationCP) target.getAttribute("uni");
		
		UnionCpController.view(recordSpWin, rev);
	}
	
	/**
	 * После записи раскрытия...
	 */
	public void onSave() {
		binder = CommonModel.loadAll(binder, recordSpWin);
	}
	
	/**
	 * Добавить раскрытие.
	 */
	public void onClick$addRev() {
		SelectPhotoController.view(recordSpWin, getDepart().getUnitCode());
	}
	
	
	/**
	 * Добавить объединение
	 */
	public void onClick$addUni() {
		SelectCpController.view(recordSpWin);
	}
	
	/**
	 * Выбран фотоаппарат для значения по-умолчанию в раскрытии.
	 */
	public void onSelectPhoto(Event e) {
		// The new revelation always starts with the current record as cp1 and the department
		// chosen as in getDepart: the session code first, otherwise the last department's unit
		// code.
		RevelationCP rev = new RevelationCP();
		rev.setCp1(crimeModel.getSelectedSP());
		String dCode = sessionUser.getUser().getDepartmentCode();
		if(dCode != null) 
			rev.setDepartmentCode(dCode);
		else 
			rev.setDepartmentCode(userModel.getLastDepartment().getUnitCode());
		
		// A photo already used by an existing revelation makes this throw WrongValueException, so
		// the editor never opens for a duplicate.
		if(e.getData() instanceof Photo) {
			if(getRevelations() != null)
				for(RevelationCP r : getRevelations())
					if(r.getPhoto1().equals((Photo)e.getData()))
						throw new WrongValueException("Такая рекомендация (раскрытие) уже имеется в базе.");
			rev.setTypeCode("R");
			rev.setPhoto1((Photo)e.getData());
			RevelationCpController.view(recordSpWin, rev);
		}
	}
	
	/**
	 * Был выбран СП для объединения.
	 */
	public void onSelectCP(Event e) {
		// Duplicate unions are checked in both directions: with selected record A and chosen B, an
		// existing row (A,B) or (B,A) rejects the choice.
		if(e.getData() instanceof SubjectPortret) {
			
			if(crimeModel.getSelectedSP().equals((SubjectPortret)e.getData()))
				throw new WrongValueException("СП не может объединяться сама с собой.");
			
			if(getUnions() != null)
				for(RevelationCP r : getUnions()) {
					if(r.getCp1().equals(crimeModel.getSelectedSP()) && r.getCp2().equals((SubjectPortret)e.getData()))
						throw new WrongValueException("Такoe объединение уже имеется в базе.");
					if(r.getCp2().equals(crimeModel.getSelectedSP()) && r.getCp1().equals((SubjectPortret)e.getData()))
						throw new WrongValueException("Такoe объединение уже имеется в базе.");
				}

			RevelationCP rev = new RevelationCP();
			rev.setCp1(crimeModel.getSelectedSP());
			String dCode = sessionUser.getUser().getDepartmentCode();
			if(dCode != null) 
				rev.setDepartmentCode(dCode);
			else 
				rev.setDepartmentCode(userModel.getLastDepartment().getUnitCode());

			rev.setTypeCode("U");
			rev.setCp2((SubjectPortret)e.getData());
			UnionCpController.view(recordSpWin, rev);
		}
	}
	
	
	// =====================================================
	
	public void onClick$save() {
		// The date boxes are validated first so that a bad date throws before binder.saveAll
		// copies any field into the record.
		SizesDAO.commonDateboxValidator(dateDB);
		SizesDAO.commonDateboxValidator(date07DB);
		SizesDAO.commonDateboxValidator(checkEkpDB);
		SizesDAO.commonDateboxValidator(check07DB);
		SizesDAO.commonDateboxValidator(unregDB);
		
		binder.saveAll();
		// The record is reloaded whether or not save succeeded; on success the return label is
		// used once and cleared, on failure the window is rebound to show the stored values.
		boolean ret = crimesDAO.save(crimeModel.getSelectedSP());
		crimeModel.setSelectedSP(crimesDAO.reload(crimeModel.getSelectedSP()));
		if(ret) {
			String rl = crimeModel.getReturnLabel();
			if(rl != null) {
				crimeModel.setReturnLabel(null);
				MainLayoutComposer.goTo(rl);
			}
		} else
			binder = CommonModel.loadAll(binder, recordSpWin);
	}
	
	/**
	 * Discards unsaved edits by reloading the record, then leaves by the return label if one is
	 * set.
	 */
	public void onClick$restart() {
		crimeModel.setSelectedSP(crimesDAO.reload(crimeModel.getSelectedSP()));
		String rl = crimeModel.getReturnLabel();
		if(rl != null) {
			crimeModel.setReturnLabel(null);
			MainLayoutComposer.goTo(rl);
		}
	}
	
	/**
	 * Кнопка для ПРОСМОТРА информации
	 */
	public void onClick$info() {
		CrimeInfoController.view(recordSpWin);
	}
	
	/**
	 * The record counts as deleted when its deleted flag is "Y" in either case.
	 */
	public Boolean getIsDeleted() {
		return "Y".equalsIgnoreCase(crimeModel.getSelectedSP().getDeletedChar());
	}
	
	public Boolean getNotDeleted() {
		return ! getIsDeleted();
	}
	
	/**
	 * Физическое удаление СП ...
	 */
	public void onClick$remove() {
		DeleteSpController.view(recordSpWin);
	}
	
	/**
	 * Восстановление удаленного СП ...
	 */
	public void onClick$repair() {
		RepairSpController.view(recordSpWin, crimeModel.getSelectedSP());
	}
	
	/**
	 * Rebinds the window and invalidates it so it is fully redrawn after the restore dialog
	 * reports back.
	 */
	public void onRepaired(Event e) {
		crimeModel.setSelectedSP(crimeModel.getSelectedSP());
		binder = CommonModel.loadAll(binder, recordSpWin);
		recordSpWin.invalidate();
	}

}
