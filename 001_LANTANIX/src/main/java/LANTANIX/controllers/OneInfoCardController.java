/*
 * Backs a ZK window that shows and edits the card selected in crimeModel, bound by Spring into the
 * window's id space with injected DAOs, models and date boxes. After composition it reloads the
 * card, loads its parameters, fills in the registration department and date for the user's side
 * when they are empty, and then binds everything with an AnnotateDataBinder. The view reads the
 * label, page and flag getters. Click handlers open dialogs or navigate, and results return
 * through onSelectDact, onSelectIK, onYesNo_Ok, onSpecPartDefine and onRepaired. Saving validates
 * the date boxes, pushes bound values into the model, lets the embedded special-part window apply
 * its own values, persists and reloads the card, then navigates back or rebinds.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.CrimeInfoController;
import LANTANIX.controllers.forms.DeleteIkController;
import LANTANIX.controllers.forms.RepairIkController;
import LANTANIX.controllers.forms.RevelationController;
import LANTANIX.controllers.forms.SelectDactocardController;
import LANTANIX.controllers.forms.SelectInfocardController;
import LANTANIX.controllers.forms.UnionController;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Person;
import LANTANIX.core.Revelation;
import LANTANIX.core.Sample;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.SizesDAO;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

/**
 * Scope idspace gives each window id space its own controller instance, so binder, resumeWindow
 * and delRevel belong to one open window.
 */
@Scope("idspace")
@Controller
@AppliedTo("oneInfoCardWin")
public class OneInfoCardController {
	@Resource
	private Window oneInfoCardWin;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	@Resource
	private PersonDAO personDAO;
	@Resource
	private PersonModel personModel;
	@Resource
	private SessionUser sessionUser;
	@Resource
	private UserModel userModel;
	@Resource
	private Datebox prodDateDB;
	@Resource
	private Datebox f07DateDB;
	@Resource
	private Datebox ekpRegDateDB;
	@Resource
	private Datebox ekcRegDateDB;
	@Resource
	private Datebox hardCopyDB;

	private static final String pageName = "Следы";
	/**
	 * Header include path that the view reads through getFileName.
	 */
	private static final String fileName = "components/header.zul";
	/**
	 * Set only by CommonModel.loadAll, whose return value must be kept. saveAll in onClick$save
	 * needs it, so afterCompose must have run first.
	 */
	private AnnotateDataBinder binder;
	/**
	 * Window of the type-specific part, set when it posts onSpecPartDefine. While it is null, save
	 * sends it no onOK.
	 */
	private Window resumeWindow = null;

	/**
	 * Chooses the title from the crime account type code. Type 01 yields one of two labels
	 * depending on whether the card has an old key. Types 02, 03, 04 and 09 each have their own
	 * label, and any other code, including null, falls back to the generic label.
	 */
	public String getPageName() {
		if ("01".equals(crimeModel.getCrimeAccType())) {
			if (crimeModel.getSelectedIk().getOldKey() != null)
				return "Следы рук (конвертировано из VILCOM+)";
			else
				return "Следы рук";
		}
		if ("02".equals(crimeModel.getCrimeAccType()))
			return "Следы обуви";
		if ("03".equals(crimeModel.getCrimeAccType()))
			return "Следы орудий взлома";
		if ("04".equals(crimeModel.getCrimeAccType()))
			return "Следы протекторов шин";
		if ("09".equals(crimeModel.getCrimeAccType()))
			return "Следы нарезного огнестрельного оружия";
		return "Следы";
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Picks the type-specific include: 01 gives dactil.zul, 02 to 04 share tracology.zul, 09 gives
	 * balistic.zul, and any other code gives empty.zul.
	 */
	public String getSpecialPart() {

		String resumePage = "infoCards/empty.zul";
		if ("01".equals(crimeModel.getCrimeAccType()))
			resumePage = "infoCards/dactil.zul";
		else if ("02".equals(crimeModel.getCrimeAccType())
				|| "03".equals(crimeModel.getCrimeAccType())
				|| "04".equals(crimeModel.getCrimeAccType()))
			resumePage = "infoCards/tracology.zul";
		else if ("09".equals(crimeModel.getCrimeAccType()))
			resumePage = "infoCards/balistic.zul";
		return resumePage;
	}

	/**
	 * The card is reloaded first so editing starts from stored data. getIsEKC picks which
	 * registration side to fill. When that side's date is null and a department resolves, the
	 * department code, today's date and the year formatted by YEAR_ONLY are stamped. loadAll runs
	 * last so the binder shows the stamped values.
	 */
	@AfterCompose
	public void afterCompose() {
		crimeModel.setSelectedIk(crimesDAO.reload(crimeModel.getSelectedIk()));

		if (getIsEKC()) {
			crimesDAO.setParameters(crimeModel.getSelectedIk(), true);
			if (crimeModel.getSelectedIk().getEkcRegDate() == null
					&& getDepart() != null) {
				crimeModel.getSelectedIk().setEkcDepartmentCode(
						getDepart().getUnitCode());
				crimeModel.getSelectedIk().setEkcRegDate(new Date());
				crimeModel.getSelectedIk().setEkcRegYear(
						DictionariesDAO.YEAR_ONLY.format(new Date()));
			}
		} else {
			crimesDAO.setParameters(crimeModel.getSelectedIk(), false);
			if (crimeModel.getSelectedIk().getEkpRegDate() == null
					&& getDepart() != null) {
				crimeModel.getSelectedIk().setEkpDepartmentCode(
						getDepart().getUnitCode());
				crimeModel.getSelectedIk().setEkpRegDate(new Date());
				crimeModel.getSelectedIk().setEkpRegYear(
						DictionariesDAO.YEAR_ONLY.format(new Date()));
			}
		}
		binder = CommonModel.loadAll(binder, oneInfoCardWin);

	}

	/**
	 * The event data is cast to Window, so the sender must pass its own window.
	 */
	public void onSpecPartDefine(Event e) {
		resumeWindow = (Window) e.getData();
	}

	/**
	 * Prefix comes from the expertise type code 01, 02 or 03, and other codes get no prefix; the
	 * number is appended. Example: type 02 with number 15 gives "Исследование N 15".
	 */
	public String getExpLabel() {
		String ret = "";
		Expertz exp = crimeModel.getSelectedIk().getExpertz();
		if ("01".equals(exp.getTypeCode()))
			ret += "Экспертиза N ";
		else if ("02".equals(exp.getTypeCode()))
			ret += "Исследование N ";
		else if ("03".equals(exp.getTypeCode()))
			ret += "Проверка № ";
		ret += exp.getNumber();
		return ret;
	}

	/**
	 * True only when the resolved department's refer code is "1". It returns false when no
	 * department resolves.
	 */
	public Boolean getIsEKC() {
		DictUnit du = getDepart();
		if (du != null)
			return "1".equals(du.getReferCode());
		return false;
	}

	/**
	 * Complement of getIsEKC, except that both return false when no department resolves.
	 */
	public Boolean getIsEKP() {
		DictUnit du = getDepart();
		if (du != null)
			return !"1".equals(du.getReferCode());
		return false;
	}

	/**
	 * Looks up the session user's department code in the "Regions-EKC" dictionary. A user with no
	 * code falls back to the last department held in userModel, which may be null.
	 */
	private DictUnit getDepart() {
		String dCode = sessionUser.getUser().getDepartmentCode();
		if (dCode != null)
			return DictionariesDAO.getValue("Regions-EKC", dCode);
		return userModel.getLastDepartment();
	}

	public Boolean getDactil() {
		return "01".equals(crimeModel.getCrimeAccType());
	}

	public Boolean getNotDactil() {
		return !"01".equals(crimeModel.getCrimeAccType());
	}

	/**
	 * Types 01 to 04 return true; 09 and any other code return false.
	 */
	public Boolean getRevelAccess() {
		if (getDactil())
			return true;
		if ("02".equals(crimeModel.getCrimeAccType()))
			return true;
		if ("03".equals(crimeModel.getCrimeAccType()))
			return true;
		if ("04".equals(crimeModel.getCrimeAccType()))
			return true;
		return false;
	}

	/**
	 * Each of these four flags rebuilds its list, so every call repeats the filtering and, for
	 * revelations, the property loading.
	 */
	public Boolean getRevEmpty() {
		return getRevelations().isEmpty();
	}

	public Boolean getRevNotEmpty() {
		return !getRevelations().isEmpty();
	}

	public Boolean getUniEmpty() {
		return getUnions().isEmpty();
	}

	public Boolean getUniNotEmpty() {
		return !getUnions().isEmpty();
	}

	/**
	 * Keeps only revelations whose first card id equals the selected card's id. For type 01 it
	 * loads the dactocard's properties before adding each match. A null model list yields an empty
	 * list.
	 */
	public List<Revelation> getRevelations() {
		List<Revelation> ret = new ArrayList<Revelation>();
		if (crimeModel.getRevelations() != null) {
			for (Revelation rev : crimeModel.getRevelations()) {
				if (rev.getInfoCard1().getId()
						.equals(crimeModel.getSelectedIk().getId())) {
					if (getDactil())
						personDAO.setProperties(rev.getDactocard1(), true);
					ret.add(rev);
				}
			}
			return ret;
		}
		return ret;
	}

	/**
	 * A union matches when either of its cards is the selected one, and alterNum receives the
	 * other card's number. Example: when the selected card is infoCard2 and the union's department
	 * has refer code "1", alterNum becomes infoCard1's EKC number; otherwise it becomes the EKP
	 * number. The dictionary lookup runs for every entry, matched or not.
	 */
	public List<Revelation> getUnions() {
		List<Revelation> ret = new ArrayList<Revelation>();
		if (crimeModel.getUnions() != null) {
			for (Revelation rev : crimeModel.getUnions()) {
				DictUnit depDU = DictionariesDAO.getValue("Regions-EKC",
						rev.getDepartmentCode());
				if (rev.getInfoCard1().getId()
						.equals(crimeModel.getSelectedIk().getId())) {
					if ("1".equals(depDU.getReferCode()))
						rev.setAlterNum(rev.getInfoCard2().getEkcRegNum());
					else
						rev.setAlterNum(rev.getInfoCard2().getEkpRegNum());
					ret.add(rev);
				} else if (rev.getInfoCard2().getId()
						.equals(crimeModel.getSelectedIk().getId())) {
					if ("1".equals(depDU.getReferCode()))
						rev.setAlterNum(rev.getInfoCard1().getEkcRegNum());
					else
						rev.setAlterNum(rev.getInfoCard1().getEkpRegNum());

					ret.add(rev);
				}
			}
			return ret;
		}
		return ret;
	}

	/**
	 * True when the check class is non-blank after trimming.
	 */
	public Boolean getIsChangedUGD() {
		if (crimeModel.getSelectedIk().getCheckUgdClass().trim().length() > 0)
			return true;
		return false;
	}

	/**
	 * Cancel routes to the empty onCancelUGD; confirm routes to onPerformUGD.
	 */
	public void onClick$skipChangeUGD() {
		YesNoController
				.view(oneInfoCardWin,
						"Вы уверены, что можно прекратить наблюдение за вводом номера дела для данной ИК?",
						"отмена", "снять наблюдение", "onCancelUGD",
						"onPerformUGD");
	}

	public void onCancelUGD() {

	}

	/**
	 * Parameters are reloaded with the same side flag after the skip, and the window is rebound so
	 * the view reflects the cleared state.
	 */
	public void onPerformUGD() {

		crimesDAO.skipEventUGD(crimeModel.getSelectedIk(), getIsEKC());
		crimesDAO.setParameters(crimeModel.getSelectedIk(), getIsEKC());
		binder = CommonModel.loadAll(binder, oneInfoCardWin);

	}

	/**
	 * The person comes from the "person" attribute of the clicked component and is saved at once,
	 * with no confirmation.
	 */
	public void onClick$mvdDact(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Person person = (Person) target.getAttribute("person");
		personDAO.save(person);
	}

	public void onClick$mvdSample(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Person person = (Person) target.getAttribute("person");
		personDAO.save(person);
	}

	/**
	 * Selecting the person before goTo lets the onePerson page open on it.
	 */
	public void onClick$goDact(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Person person = (Person) target.getAttribute("person");
		personModel.setSelectedPerson(person);
		MainLayoutComposer.goTo("onePerson");
	}

	public void onClick$goSample(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Person person = (Person) target.getAttribute("person");
		personModel.setSelectedPerson(person);
		MainLayoutComposer.goTo("onePerson");
	}

	public void onClick$goCrime() {
		MainLayoutComposer.goTo("oneCrime");
	}

	/**
	 * Holds the revelation or union between the delete click and its confirmation. Both delete
	 * handlers share it, so the latest click wins.
	 */
	private Revelation delRevel;

	public void onClick$editRev(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Revelation rev = (Revelation) target.getAttribute("rev");
		RevelationController.view(oneInfoCardWin, rev);
	}

	public void onClick$editUni(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Revelation rev = (Revelation) target.getAttribute("uni");
		UnionController.view(oneInfoCardWin, rev);
	}

	/**
	 * The dialog opens only when the clicked component carries a "rev" attribute.
	 */
	public void onClick$delRev(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		delRevel = (Revelation) target.getAttribute("rev");
		if (delRevel != null)
			YesNoController.view(oneInfoCardWin,
					"Запрошено удаление раскрытия !", "Нет, оставить раскрытие.",
					"Да, удалить раскрытие.");
	}

	public void onClick$delUni(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		delRevel = (Revelation) target.getAttribute("uni");
		if (delRevel != null)
			YesNoController.view(oneInfoCardWin,
					"Запрошено удаление объединения !",
					"Нет, оставить объединение.",
					"Да, удалить объединение.");
	}

	/**
	 * Removes the pending item, then onSave refreshes the bound lists.
	 */
	public void onYesNo_Ok() {
		crimeAccountDAO.remove(delRevel);
		onSave();
	}

	public void onClick$addRev() {
		SelectDactocardController.view(oneInfoCardWin);
	}

	public void onClick$addUni() {
		SelectInfocardController.view(oneInfoCardWin);
	}

	/**
	 * Re-sets the selected crime to its current value and rebinds. onYesNo_Ok also calls this
	 * after a removal.
	 */
	public void onSave() {
		crimeModel.setSelectedCrime(crimeModel.getSelectedCrime());
		binder = CommonModel.loadAll(binder, oneInfoCardWin);

	}

	/**
	 * The department comes from the user, or else from the last department, and a
	 * WrongValueException is thrown when neither exists. A Dactocard gets type R after a duplicate
	 * check, with how code 4 for department "07" and 2 otherwise. A Sample gets type S with no how
	 * code. Any other data returns without opening a dialog. The record is only prepared here and
	 * handed to RevelationController.
	 */
	public void onSelectDact(Event e) {
		Revelation rev = new Revelation();
		rev.setInfoCard1(crimeModel.getSelectedIk());
		String dCode = sessionUser.getUser().getDepartmentCode();
		if (dCode != null)
			rev.setDepartmentCode(dCode);
		else {
			if (userModel.getLastDepartment() == null)
				throw new WrongValueException("Невозможно определить "
						+ "отдел раскрытия.");
			rev.setDepartmentCode(userModel.getLastDepartment().getUnitCode());
		}
		if (e.getData() instanceof Dactocard) {
			for (Revelation r : getRevelations()) {
				if (e.getData().equals(r.getDactocard1())) {
					throw new WrongValueException(
							"Такая рекомендация (раскрытие) уже имеется в базе.");
				}
			}
			rev.setTypeCode("R");
			rev.setDactocard1((Dactocard) e.getData());
			if ("07".equals(rev.getDepartmentCode())) {
				rev.setHowCode("4");
			} else {
				rev.setHowCode("2");
			}
		} else if (e.getData() instanceof Sample) {
			for (Revelation r : getRevelations()) {
				if (e.getData().equals(r.getSample())) {
					throw new WrongValueException(
							"Такая рекомендация (раскрытие) уже имеется в базе.");
				}
			}
			rev.setTypeCode("S");
			rev.setSample((Sample) e.getData());
		} else
			return;
		rev.setDate(new Date());
		rev.setOperator(sessionUser.getUser());
		RevelationController.view(oneInfoCardWin, rev);

	}

	/**
	 * Rejects uniting the card with itself and any existing union in either direction. The new
	 * union gets type U and the same how-code rule as revelations, then goes to UnionController.
	 * Data that is not an InfoCard is ignored.
	 */
	public void onSelectIK(Event e) {
		if (e.getData() instanceof InfoCard) {
			if (crimeModel.getSelectedIk().equals((InfoCard) e.getData())) {
				throw new WrongValueException(
						"ИК не может объединяться сама с собой.");
			}
			for (Revelation r : getUnions()) {
				if (r.getInfoCard1().equals(
						crimeModel.getSelectedIk())
						&& r.getInfoCard2().equals((InfoCard) e.getData())) {
					throw new WrongValueException(
							"Такoe объединение уже имеется в базе.");
				} else if (r.getInfoCard2().equals(
						crimeModel.getSelectedIk())
						&& r.getInfoCard1().equals((InfoCard) e.getData())) {
					throw new WrongValueException(
							"Такoe объединение уже имеется в базе.");
				}
			}
			Revelation rev = new Revelation();
			rev.setInfoCard1(crimeModel.getSelectedIk());
			String dCode = sessionUser.getUser().getDepartmentCode();
			if (dCode != null)
				rev.setDepartmentCode(dCode);
			else
				rev.setDepartmentCode(userModel.getLastDepartment()
						.getUnitCode());
			rev.setTypeCode("U");
			if ("07".equals(rev.getDepartmentCode())) {
				rev.setHowCode("4");
			} else {
				rev.setHowCode("2");
			}
			rev.setInfoCard2((InfoCard) e.getData());
			rev.setDate(new Date());
			rev.setOperator(sessionUser.getUser());
			UnionController.view(oneInfoCardWin, rev);
		}
	}

	/**
	 * Validators run first, so a bad date throws before anything is saved. The special part
	 * receives onOK after saveAll and before persisting, so its fields are included. The card is
	 * reloaded whether save succeeds or not.
	 */
	public void onClick$save() {
		SizesDAO.commonDateboxValidator(prodDateDB);
		SizesDAO.commonDateboxValidator(f07DateDB);
		SizesDAO.commonDateboxValidator(ekpRegDateDB);
		SizesDAO.commonDateboxValidator(ekcRegDateDB);
		SizesDAO.commonDateboxValidator(hardCopyDB);
		binder.saveAll();
		if (resumeWindow != null)
			Events.sendEvent("onOK", resumeWindow, null);
		boolean ret = crimesDAO.save(crimeModel.getSelectedIk(), getDepart());
		crimeModel.setSelectedIk(crimesDAO.reload(crimeModel
				.getSelectedIk()));

		// The return label is cleared before navigating so a later save does not jump again. A
		// failed save rebinds to show the reloaded data, and a successful save without a label
		// does not rebind.
		if (ret) {
			String rl = crimeModel.getReturnLabel();
			if (rl != null) {
				crimeModel.setReturnLabel(null);
				MainLayoutComposer.goTo(rl);
			}
		} else
			binder = CommonModel.loadAll(binder, oneInfoCardWin);
	}

	/**
	 * Stores "oneIK" as the return label, then selects the expertise and its crime before
	 * navigating.
	 */
	public void onClick$goExp() {
		Expertz exp = crimeModel.getSelectedIk().getExpertz();
		crimeModel.setReturnLabel("oneIK");
		crimeModel.setSelectedExpertz(exp);
		crimeModel.setSelectedCrime(exp.getCrime());
		crimeModel.goTo("oneExp");
	}

	/**
	 * Reloading discards unsaved edits. With no return label the page stays as it is and is not
	 * rebound.
	 */
	public void onClick$restart() {
		crimeModel.setSelectedIk(crimesDAO.reload(crimeModel
				.getSelectedIk()));
		String rl = crimeModel.getReturnLabel();
		if (rl != null) {
			crimeModel.setReturnLabel(null);
			MainLayoutComposer.goTo(rl);
		}
	}

	public void onClick$info() {
		CrimeInfoController.view(oneInfoCardWin);
	}

	/**
	 * Case-insensitive "Y" marks the card deleted; a null char gives false.
	 */
	public Boolean getIsDeleted() {
		return "Y".equalsIgnoreCase(crimeModel.getSelectedIk()
				.getDeletedChar());
	}

	public Boolean getNotDeleted() {
		return !getIsDeleted();
	}

	public void onClick$remove() {
		DeleteIkController.view(oneInfoCardWin);
	}

	public void onClick$repair() {
		RepairIkController.view(oneInfoCardWin,
				crimeModel.getSelectedIk());
	}

	/**
	 * Rebinds the repaired card, and invalidate forces the whole window to redraw.
	 */
	public void onRepaired(Event e) {
		crimeModel.setSelectedIk(crimeModel.getSelectedIk());
		binder = CommonModel.loadAll(binder, oneInfoCardWin);
		oneInfoCardWin.invalidate();
	}
}
