/*
 * Backs a ZK dialog that edits a Photo passed in under the "photo" argument. The form is bound to
 * a clone of that object. Only OK copies six fields back onto the stored photo and saves it
 * through PersonDAO: registration date, type, department code, male flag, CB date and number.
 * Cancel therefore leaves the caller's object untouched. Revelations for the photo come from
 * CrimesDAO. Adding one goes through SelectCpController and RevelationCpController, and removing
 * one goes through a YesNoController confirmation and CrimeAccountDAO.remove.
 */
package LANTANIX.controllers.forms;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.core.Photo;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.SizesDAO;
import LANTANIX.dao.UserModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("editPhotoWin")    
public class EditPhotoController {

    // окно редактирования фотографии
    @Resource private Window editPhotoWin;

    // базовые компоненты, используемые здесь
    @Resource private PersonModel personModel;
    @Resource private PersonDAO personDAO;
    @Resource private CrimesDAO crimesDAO;
    @Resource private CrimeAccountDAO crimeAccountDAO;
    @Resource private SessionUser sessionUser;
    @Resource private UserModel userModel;

    @Resource private Datebox regDateDB;
    @Resource private Datebox dateCbDB;

    private AnnotateDataBinder binder;
    // редактируемый объект
    private Photo savePhoto;
    /**
     * Working copy that the form fields are bound to.
     */
    private Photo photo;

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    @AfterCompose
    public void afterCompose() {
        savePhoto = (Photo) Executions.getCurrent().getArg().get("photo");
        // Binding to a clone keeps field edits off the caller's object until OK; the clone's
        // person is also made the selected person in PersonModel.
        photo = savePhoto.getClone();
        personModel.setSelectedPerson(photo.getPerson());
        binder = new AnnotateDataBinder(editPhotoWin);
        binder.loadAll();
    }

    public String[] getSexes() {
        return DictionariesDAO.SEXES;
    }

    /**
     * Runs a fresh DAO query on every call; getRevExists calls it twice each time it is evaluated.
     */
    public List<RevelationCP> getRevelations() {
        return crimesDAO.getRevelations(photo);
    }

    public Boolean getRevExists() {
        if (getRevelations() != null && !getRevelations().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Negation of getRevExists, for bindings that need the opposite condition.
     */
    public Boolean getRevNotExists() {
        return !getRevExists();
    }

    // добавление раскрытия
    public void onClick$addRevel() {
        SelectCpController.view(editPhotoWin);
    }

    // редактирование раскрытия
    public void onClick$editRevel(ForwardEvent fe) {
         // The origin of the forwarded event is the clicked component, which carries the
         // revelation in its "revel" attribute.
         Component target = fe.getOrigin().getTarget();
         RevelationCP rev = (RevelationCP)target.getAttribute("revel");
         RevelationCpController.view(editPhotoWin, rev);
    }

    // удаление раскрытия
    private RevelationCP delRevel;

    public void onClick$delRevel(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        delRevel = (RevelationCP) target.getAttribute("revel");
        // When the target has no revelation, delRevel is left null and no confirmation appears.
        if (delRevel != null) {
            YesNoController.view(editPhotoWin,
                    "Запрошено удаление раскрытия !",
                    "Нет, оставить раскрытие.",
                    "Да, удалить раскрытие.");
        }
    }

    public void onYesNo_Ok() {
        // Removes the revelation chosen by the latest delete click, then rebinds so the list no
        // longer shows it.
        crimeAccountDAO.remove(delRevel);
        binder.loadAll();
    }

//======================================
    //  добавление раскрытия
//======================================

    public void onSelectCP(Event e) {
        if (e.getData() instanceof SubjectPortret) {
            RevelationCP rev = new RevelationCP();
            // The new revelation takes the session user's department, or the unit code of
            // UserModel's last department when the user has none.
            String dCode = sessionUser.getUser().getDepartmentCode();
            if (dCode != null) {
                rev.setDepartmentCode(dCode);
            } else {
                rev.setDepartmentCode(userModel.getLastDepartment().getUnitCode());
            }
            // проверяем, нет ли уже такого раскрытия
            for (RevelationCP r : getRevelations()) {
                // A portrait that is already cp1 of any revelation of this photo is refused; the
                // WrongValueException aborts the handler with that message.
                if (r.getCp1().equals((SubjectPortret) e.getData())) {
                    throw new WrongValueException("Такая рекомендация (раскрытие) уже имеется в базе.");
                }
            }
            // The new revelation gets type "R" and links the working photo with the chosen
            // portrait. It is not saved here but passed to RevelationCpController.
            rev.setTypeCode("R");
            rev.setPhoto1(photo);
            rev.setCp1((SubjectPortret) e.getData());
            RevelationCpController.view(editPhotoWin, rev);
        }
    }

    /**
     * An onSave event reaching this window reloads the bindings, which refreshes the revelation
     * list.
     */
    public void onSave() {
        binder.loadAll();
    }

    /*
    #region обработчики Cancel и OK
     */

    // нажатие кнопки отмены
    public void onClick$cancel() {
        editPhotoWin.detach();
    }

    // нажатие кнопки OK
    public void onClick$ok() {
        SizesDAO.commonDateboxValidator(regDateDB);
        SizesDAO.commonDateboxValidator(dateCbDB);
        binder.saveAll();
        // Re-reads the photo by id so the copied fields land on the stored record; when the lookup
        // returns null, the caller's object is used instead.
        Photo temp = personDAO.getPhotoById(photo.getId());
        if (temp != null) {
            savePhoto = temp;
        }
        savePhoto.setRegDate(photo.getRegDate());
        savePhoto.setType(photo.getType());
        savePhoto.setDepartmentCode(photo.getDepartmentCode());
        savePhoto.setMale(photo.getMale());
        savePhoto.setDateCB(photo.getDateCB());
        savePhoto.setNumber(photo.getNumber());
        // Each OK save marks the photo as not deleted.
        savePhoto.setDeletedChar("N");
        personDAO.save(savePhoto);
        // Tells the parent with an onSave event that carries no data.
        Events.sendEvent("onSave", editPhotoWin.getParent(), null);
        editPhotoWin.detach();
    }

    /* #endregion*/

    /*
    #region работа с этим диалоговым окном
     */

    public static void view(Window parent, Photo ph) {
        // Passes the photo as the "photo" argument that afterCompose reads, then shows the created
        // dialog with doHighlighted.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("photo", ph);
        Window d = (Window) Executions.createComponents("forms/editPhoto.zul", parent, params);
        d.doHighlighted();
    }

    /* #endregion*/
}
