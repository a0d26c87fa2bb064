/*
 * Backs the ADIS journal of organizational search measures for the current calendar year.
 * afterCompose sets crime account type "01" in crimeModel and builds its own binder. Rows and the
 * total come from crimeAccountDAO with the code "07" and the year string. Row clicks store the
 * clicked record in selectedORM, which the view-source, edit and delete flows share. A confirmed
 * delete marks the record with deleted char "Y" and saves it rather than removing it.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.EditAdisController;
import LANTANIX.controllers.forms.EditDFolderController;
import LANTANIX.core.AdisORM;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;

import java.util.Calendar;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Журнал Адис.
 * 
 * */
@Scope("idspace")
@Controller
@AppliedTo("journalAdisWin")

public class JournalAdisController {
	@Resource
	private Window journalAdisWin;
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	@Resource
	private CrimeModel crimeModel;
	private static final String pageName = "Организационно-розыскные мероприятия." ;
	private static final String fileName = "components/header.zul" ;
	private AnnotateDataBinder binder;
	private AdisORM selectedORM;
	
	public String getPageName() {
		return pageName;
	}
	public String getFileName() {
		return fileName;
	}
	@AfterCompose
	public void afterCompose() {
		crimeModel.setCrimeAccType("01");
		// Creates its binder directly instead of using CommonModel.loadAll, and the later reloads
		// reuse this same instance.
		binder = new AnnotateDataBinder(journalAdisWin);
		binder.loadAll();
	}

	/** строки журнала. */
	public List<AdisORM> getAll() {
		// The same "07" code and year string go to getAdisORMtotal, so the count matches the
		// listed rows.
		List<AdisORM> ret = crimeAccountDAO.getAdisORM("07",
				Calendar.getInstance().get(Calendar.YEAR) + "");
		return ret;
	}

	/** общее число строк журнала. */
	public String getTotal() {
		return crimeAccountDAO.getAdisORMtotal("07",
				Calendar.getInstance().get(Calendar.YEAR) + "");
	}

	/** просмотр источника добавления в журнал. */
	public void onClick$source(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		// The row must carry the record under the "orm" attribute. A linked fingerprint folder
		// opens in the folder editor. Otherwise an IK sets the return label, IK and its crime in
		// crimeModel before going to "oneIK". With neither, nothing happens.
		selectedORM = (AdisORM) target.getAttribute("orm");
		if(selectedORM.getDactFolder() != null) {
			EditDFolderController.view(journalAdisWin, selectedORM.getDactFolder());
		} else {
			if(selectedORM.getIk() != null) {
				crimeModel.setReturnLabel("jAdisOrm");
				crimeModel.setSelectedIk(selectedORM.getIk());
				crimeModel.setSelectedCrime(selectedORM.getIk().getExpertz().getCrime());
				crimeModel.goTo("oneIK");
			}
		}
	}

	/** редактирование записи журнала. */
	public void onClick$select(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		selectedORM = (AdisORM) target.getAttribute("orm");
		EditAdisController.view(journalAdisWin, selectedORM);
	}
	/**
	 * событие: завершение редактирования записи журнала АДИС-ORM
	 */
	public void onSave() {
		// Rebinding rereads rows and total so the edited record shows its new values.
		binder.loadAll();
	}

	/** удаление записи журнала. */
	public void onClick$delete(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		selectedORM = (AdisORM) target.getAttribute("orm");
		if(selectedORM != null) {
			YesNoController.view(journalAdisWin, "Запрошено удаление записи журнала !", 
					"Нет, оставить запись.", "Да, удалить запись.");
		}
	}
	/** удаление записи журнала - получение подтверждения. */
	public void onYesNo_Ok() {
		// Relies on onClick$delete having set selectedORM. The record is marked deleted and saved
		// rather than removed, then the selection is cleared.
		selectedORM.setDeletedChar("Y");
		crimeAccountDAO.save(selectedORM);
		selectedORM = null;
		binder.loadAll();
	}
}
