/*
 * Drives the photo archive page. A header window registers itself through onHeaderDefined, and
 * creation opens the DepartOnlyController department picker. Its onDepartment result sets ekpCode,
 * retitles the header and reloads the bindings. The photo list and its total come from
 * CrimeAccountDAO for the current year, filtered by the SearchPhoto in PersonModel and by ekpCode.
 * Edit, search and unsearch change that state and reload; delete first stores the photo in delPH
 * and asks for yes/no confirmation, and onYesNo_Ok performs the removal.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.EditPhotoController;
import LANTANIX.controllers.forms.SearchPhotoController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Photo;
import LANTANIX.core.SearchPhoto;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.dao.UserModel;

import java.util.Calendar;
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
@AppliedTo("ar_photosWin")
public class Ar_photosController {
    @Resource
    private Window ar_photosWin;

    @Resource
    private PersonModel personModel;

    @Resource
    private CrimeAccountDAO crimeAccountDAO;

    @Resource
    private UserModel userModel;

    private static final String pageName = "Архив фотографий";
    private static final String fileName = "components/header.zul";

    /**
     * This class never constructs the binder itself; it starts null and is replaced by whatever
     * CommonModel.loadAll returns on each reload.
     */
    private AnnotateDataBinder binder;

    /**
     * Null until onHeaderDefined supplies a Window; until then, title updates are skipped.
     */
    private Window header;
    /**
     * Null until a department is picked; while null, the title carries no region suffix.
     */
    private String ekpCode;

    /**
     * Holds the photo chosen for deletion between onClick$del and the confirming onYesNo_Ok.
     */
    private Photo delPH;

    /**
     * With ekpCode set, the title becomes the page name, a space, that code's value from the
     * "Regions-EKC" dictionary, and a trailing period.
     */
    public String getPageName() {
        String ret = pageName;
        if (ekpCode != null) {
            ret += " " + DictionariesDAO.getValue("Regions-EKC", ekpCode).getValue() + ".";
        }
        return ret;
    }

    public String getFileName() {
        return fileName;
    }

    public void onHeaderDefined(Event e) {
        if (e.getData() instanceof Window) {
            this.header = (Window) e.getData();
        }
    }

    public void onCreate(CreateEvent e) {
        DepartOnlyController.view(ar_photosWin, userModel);
        if (this.header != null) {
            Events.sendEvent("onTitleChange", this.header, getPageName());
        }
    }

    /**
     * Clears the user's remembered department and group, then reopens the picker preset to the
     * current ekpCode.
     */
    public void onDepartmentChange(Event e) {
        userModel.setLastDepartment(null);
        userModel.setLastGroup(null);
        DepartOnlyController.view(ar_photosWin, this.ekpCode, userModel.getCurrentUser());
    }


    public void onDepartment(Event e) {
        // Null data keeps the previous ekpCode, but the title is still refreshed and the bindings
        // reloaded.
        if (e.getData() != null) {
            DictUnit du = (DictUnit) e.getData();
            this.ekpCode = du.getUnitCode();
        }
        if (this.header != null) {
            Events.sendEvent("onTitleChange", this.header, getPageName());
        }
        binder = CommonModel.loadAll(binder, ar_photosWin);
        // Invalidate redraws the whole window after the reload.
        ar_photosWin.invalidate();
    }

    public List<Photo> getAll() {
        // The year is passed as a string built from the current calendar year, so the list covers
        // only this year.
        return crimeAccountDAO.getPhotos(Calendar.getInstance().get(Calendar.YEAR) + "", personModel.getSearchPhoto(), ekpCode, true);
    }

    public String getTotal() {
        return crimeAccountDAO.getPhotosTotal(Calendar.getInstance().get(Calendar.YEAR) + "", personModel.getSearchPhoto(), ekpCode, true);
    }

    public void onClick$edit(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        // Each row's button carries its Photo in the "obj" attribute.
        Photo ph = (Photo) target.getAttribute("obj");
        // The edit-button flag is set on PersonModel before the edit dialog opens.
        personModel.setEditButtonNeed(true);
        EditPhotoController.view(ar_photosWin, ph);
    }

    public void onSave() {
        binder = CommonModel.loadAll(binder, ar_photosWin);
    }

    public void onClick$del(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        delPH = (Photo) target.getAttribute("obj");
        // Confirmation is asked only when the clicked component actually carries a photo.
        if (delPH != null) {
            YesNoController.view(ar_photosWin,
                    "Запрошено удаление фотографии !",
                    "Нет, оставить фото.",
                    "Да, удалить фото."
            );
        }
    }

    public void onYesNo_Ok() {
        // Removes whatever delPH holds at confirmation time, then reloads.
        crimeAccountDAO.remove(delPH);
        binder = CommonModel.loadAll(binder, ar_photosWin);
    }

    public void onClick$search() {
        SearchPhotoController.view(ar_photosWin);
    }

    public void onSearchSelected(Event e) {
        // Data of any other type leaves the search criteria unchanged, but the list is still
        // reloaded.
        if (e.getData() instanceof SearchPhoto) {
            personModel.setSearchPhoto((SearchPhoto) e.getData());
        }
        binder = CommonModel.loadAll(binder, ar_photosWin);
    }

    public void onClick$unsearch() {
        // An empty SearchPhoto resets the filter before the list is reloaded.
        personModel.setSearchPhoto(new SearchPhoto());
        binder = CommonModel.loadAll(binder, ar_photosWin);
    }
}
