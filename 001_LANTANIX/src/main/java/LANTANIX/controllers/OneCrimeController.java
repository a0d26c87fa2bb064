/*
 * Backs a ZK window that shows one crime held in the shared CrimeModel, giving the page's data
 * bindings tab visibility flags and tab titles with counts, all read live from the model. The prev
 * and next buttons move the selection through the model's last crime list, then call
 * CommonModel.loadAll and invalidate the window so every binding and flag is evaluated again. The
 * other buttons open info, edit, delete and repair dialogs over this window or go to the history
 * page. The binder field keeps whatever loadAll returns and hands it back on the next reload.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.EditCommonPartController;
import LANTANIX.controllers.forms.CrimeInfoController;
import LANTANIX.controllers.forms.DeleteCrimeController;
import LANTANIX.controllers.forms.RepairCrimeController;
import LANTANIX.core.Crime;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.zk.MainLayoutComposer;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * With the idspace scope each ID space gets its own controller, and AppliedTo ties it to the
 * component with id oneCrimeWin, which is also the Window injected below.
 */
@Scope("idspace")
@Controller
@AppliedTo(value = "oneCrimeWin")
public class OneCrimeController {
	@Resource
	private Window oneCrimeWin;
	@Resource
	private CrimeModel crimeModel;
	private static final String pageName = "Происшествие. Подробно.";
	private static final String fileName = "components/header.zul";
	private AnnotateDataBinder binder;
	
	
	public String getPageName() {
		return pageName;
	}
	public String getFileName() {
		return fileName;
	}

    @AfterCompose
    public void afterCompose(){
      // The binder is null on the first call; the one that comes back is kept and reused on each
      // later reload.
      binder = CommonModel.loadAll(binder, oneCrimeWin);
  	}

	
	// ОМП
	public Boolean getVisibleOMP() {
		if (crimeModel.getTotalOMP() > 0) {
			return true;
		}
		return false;
	}
	public String getTitleOMP() {
		return "ОМП ("+crimeModel.getTotalOMP()+")";
	}
	
	// предметы/доки
	public Boolean getVisibleEvid() {
		// Documents alone make the tab visible: 0 items and 2 documents give true and the title
		// "(0/2)".
		if (crimeModel.getTotalEvid()+crimeModel.getTotalDocs() > 0) {
			return true;
		}
		return false;
	}
	public String getTitleEvid() {
		return "предметы/документы ("+crimeModel.getTotalEvid()+"/"+crimeModel.getTotalDocs()+")";
	}

	
	// СЭ
	public Boolean getVisibleExps() {
		if (crimeModel.getTotalExps() > 0) {
			return true;
		}
		return false;
	}
	public String getTitleExps() {
		return "эксп./иссл./пров. ("+crimeModel.getTotalExpsOnly()+"/"+crimeModel.getTotalExpsIssl()+"/"+crimeModel.getTotalExpsProv()+")";
	}

	// другие СД/ОРМ
	public Boolean getVisibleCDORM() {
		if (crimeModel.getTotalCD()+crimeModel.getTotalORM() > 0) {
			return true;
		}
		return false;
	}
	public String getTitleCDORM() {
		return "другие СД/ОРМ ("+crimeModel.getTotalCD()+"/"+crimeModel.getTotalORM()+")";
	}

	// инф. карты
	public Boolean getVisibleIKCP() {
		if (crimeModel.getTotalIKCP() > 0) {
			return true;
		}
		return false;
	}
	public String getTitleIKCP() {
		return "инф.карты ("+crimeModel.getTotalIKCP()+")";
	}

	// раскрытия (revel + revelCP)
	public Boolean getVisibleRevel() {
		if (crimeModel.getTotalRevel() + crimeModel.getTotalRevelCP() > 0) {
			return true;
		}
		return false;
	}
	public Boolean getVisibleUnions() {
		if (crimeModel.getTotalUnions() + crimeModel.getTotalUnionCPs() > 0) {
			return true;
		}
		return false;
	}
	public String getTitleRevel() {
		return "раскрытия ("+(crimeModel.getTotalRevel() + crimeModel.getTotalRevelCP())+")";
	}
	public String getTitleUnions() {
		return "объединения ("+(crimeModel.getTotalUnions() + crimeModel.getTotalUnionCPs())+")";
	}

	// фигуранты
	public Boolean getVisibleFigurs() {
		if (crimeModel.getTotalPers() > 0) {
			return true;
		}
		return false;
	}
	public String getTitleFigurs() {
		return "фигуранты ("+crimeModel.getTotalPers()+")";
	}

	// просмотр предыдущего события
	public Boolean getVisiblePrev() {
		if (crimeModel.getLastCrimeList()==null || crimeModel.getLastCrimeList().isEmpty()) {
			return false;
		}
		// если текущее происшествие не является первым в списке
		int idx = crimeModel.getLastCrimeList().indexOf(crimeModel.getSelectedCrime());
		// indexOf gives -1 when the selected crime is not in the list and 0 when it is first, so
		// only idx 1 or more shows the button.
		if (idx > 0) {
			return true;
		}
		return false;
	}
	public void onClick$goPrev() {
		if (crimeModel.getLastCrimeList()!=null) {
			int idx = crimeModel.getLastCrimeList().indexOf(crimeModel.getSelectedCrime());
			if (idx > 0) {
				// For example, idx 3 selects the element at 2.
				Crime crime = (Crime)crimeModel.getLastCrimeList().get(idx-1);
				crimeModel.setSelectedCrime(crime);
				binder = CommonModel.loadAll(binder, oneCrimeWin);
				// Without invalidate, flags such as getVisiblePrev would not be read again, and
				// the buttons would keep their old state.
				oneCrimeWin.invalidate();
			} 
		}
	}

	// просмотр следующего события
	public Boolean getVisibleNext() {
		if (crimeModel.getLastCrimeList()==null || crimeModel.getLastCrimeList().isEmpty()) {
			return false;
		}
		// если текущее происшествие есть в списке и не является последним
		int idx = crimeModel.getLastCrimeList().indexOf(crimeModel.getSelectedCrime());
		// With 5 crimes, idx 4 (the last) and -1 (not found) both give false; 0 to 3 give true.
		if (idx >= 0 && idx < crimeModel.getLastCrimeList().size()-1) {
			return true;
		}
		return false;
	}
	public void onClick$goNext() {
		if (crimeModel.getLastCrimeList()!=null) {
			int idx = crimeModel.getLastCrimeList().indexOf(crimeModel.getSelectedCrime());
			// If the selected crime is not in the list, idx is -1, so idx+1 is 0 and a non-empty
			// list jumps to its first crime.
			if (idx+1 < crimeModel.getLastCrimeList().size()) {
				Crime crime = (Crime)crimeModel.getLastCrimeList().get(idx+1);
				crimeModel.setSelectedCrime(crime);
				binder = CommonModel.loadAll(binder, oneCrimeWin);
				oneCrimeWin.invalidate();
			}
		}
	}

	
	// инфо
	public void onClick$info() {
		CrimeInfoController.view(oneCrimeWin);
	}
	
	// редактирование
	public void onClick$edit() {
		EditCommonPartController.view(oneCrimeWin, crimeModel.getSelectedCrime());
	}

	// задать одно из событий текущему
	public void onCrimeDefined(Event e) {
		if (e.getData() != null) {
			// Data that is not null must be a Crime or the cast fails; null data leaves the
			// selection unchanged. Unlike prev/next, the window is not invalidated here.
			crimeModel.setSelectedCrime((Crime)e.getData());
      binder = CommonModel.loadAll(binder, oneCrimeWin);
		}
	}

	
	// удаление и восстановление событий
	public Boolean getIsDeleted() {
		// The check ignores case, so "y" also counts as deleted; any other value, null included,
		// counts as not deleted.
		return "Y".equalsIgnoreCase(crimeModel.getSelectedCrime().getDeletedChar());
	}
	public Boolean getNotDeleted() {
    return !getIsDeleted();
	}
	public void onClick$remove() {
		DeleteCrimeController.view(oneCrimeWin);
	}
	public void onClick$repair() {
		RepairCrimeController.view(oneCrimeWin);
	}


	// история событий
	public void onClick$audit() {
		MainLayoutComposer.goTo("history");
	}


	// повторная установка selectedCrime и перезагрузка привязок
  public void onExecute() {
		// The current crime goes back through the setter, so whatever the model does on selection
		// runs again before the bindings reload.
		crimeModel.setSelectedCrime(crimeModel.getSelectedCrime());
    binder = CommonModel.loadAll(binder, oneCrimeWin);
  }


}
