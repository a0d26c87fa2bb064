/*
 * Backs a ZK modal dialog that edits one PhotoCheck, which the static view method passes in under
 * the "photoCheck" argument. afterCompose reads that argument and binds the window. Getters feed
 * the dropdowns and the lists of linked subject portraits and photos. Click and event handlers add
 * or soft-delete PhotoCheckLink rows and save each change through CrimeAccountDAO at once. A
 * delete click fills delList and opens a YesNoController confirmation, and onYesNo_Ok then marks
 * those links. Both OK and Cancel send onSavePhotoCheck with the check to the parent window before
 * detaching.
 */
package LANTANIX.controllers.forms;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Photo;
import LANTANIX.core.PhotoCheck;
import LANTANIX.core.PhotoCheckLink;
import LANTANIX.core.SubjectPortret;
import LANTANIX.core.User;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SizesDAO;
import LANTANIX.dao.UserDAO;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("editPhotoCheckWin")

public class EditPhotoCheckController {

    @Resource private Window editPhotoCheckWin;

    // базовые компоненты, используемые здесь
    @Resource private CrimeModel crimeModel;
    @Resource private CrimeAccountDAO crimeAccountDAO;

    // DateBox'ы
    @Resource private Datebox datDB;
    @Resource private Datebox inDateDB;
    @Resource private Datebox outDateDB;

    @Resource private UserDAO userDAO;

    private AnnotateDataBinder binder;

    private PhotoCheck photoCheck;

    public PhotoCheck getPhotoCheck() {
        return photoCheck;
    }

    public void setPhotoCheck(PhotoCheck photoCheck) {
        this.photoCheck = photoCheck;
    }

    @AfterCompose
    public void afterCompose() {
        // This assignment must come before binder.loadAll, because the binding getters dereference
        // photoCheck.
        photoCheck = (PhotoCheck) Executions.getCurrent().getArg().get("photoCheck");

        binder = new AnnotateDataBinder(editPhotoCheckWin);
        binder.loadAll();
    }

    /**
     * Each of the three dictionary lookups puts an entry with an empty value first, so the
     * dropdown can show no choice, followed by the values of the named dictionary group.
     */
    public List<DictUnit> getAreas() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("Area"));
        return ret;
    }

    public List<DictUnit> getDeparts() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("Departments"));
        return ret;
    }

    public List<DictUnit> getResults() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("OperCheck"));
        return ret;
    }

    /**
     * Lists unblocked users for the check's department and group codes; onClick$ok uses the same
     * query to pick a default operator.
     */
    public List<User> getOperators() {
        return userDAO.getUsersUnblock(photoCheck.getDepCode(), photoCheck.getGrCode());
    }

    /*
    #region обработчики Cancel и OK
     */

    // нажатие кнопки отмены
    public void onClick$cancel() {
        // Cancel also notifies the parent with the check. Links that were added or removed while
        // the dialog was open were already saved by their own handlers, so those changes remain
        // after a cancel.
        Events.sendEvent("onSavePhotoCheck", editPhotoCheckWin.getParent(), photoCheck);
        editPhotoCheckWin.detach();
    }

    // нажатие кнопки OK
    public void onClick$ok() {
        // validate runs before binder.saveAll, so the SizesDAO date checks see the datebox inputs
        // before they are copied into photoCheck.
        validate();
        binder.saveAll();
        // When no operator was chosen, the first unblocked user of the check's department and
        // group becomes the operator; this relies on that list holding at least one user.
        if (photoCheck.getOperator() == null) {
            photoCheck.setOperator(userDAO.getUsersUnblock(photoCheck.getDepCode(), photoCheck.getGrCode()).get(0));
        }
        crimeAccountDAO.save(photoCheck);
        Events.sendEvent("onSavePhotoCheck", editPhotoCheckWin.getParent(), photoCheck);
        editPhotoCheckWin.detach();
    }

    public List<SubjectPortret> getAllSP() {
        List<SubjectPortret> ret = new ArrayList<SubjectPortret>();
        // Only links whose deleted flag is "N" (case ignored) and that carry a portrait are
        // returned; soft-deleted links stay in getLinks but are left out here.
        for (PhotoCheckLink l : photoCheck.getLinks()) {
            if ("N".equalsIgnoreCase(l.getDeletedChar()) && l.getCp() != null) {
                ret.add(l.getCp());
            }
        }
        return ret;
    }

    public List<Photo> getAllPhoto() {
        List<Photo> ret = new ArrayList<Photo>();
        // Uses the same filter as getAllSP, but for links that carry a photo.
        for (PhotoCheckLink l : photoCheck.getLinks()) {
            if ("N".equalsIgnoreCase(l.getDeletedChar()) && l.getPhoto() != null) {
                ret.add(l.getPhoto());
            }
        }
        return ret;
    }

    /**
     * True once the check has an id, meaning it has already been stored.
     */
    public Boolean getNoNew() {
        if(photoCheck.getId() != null) return true;
        else return false;
    }

    public void onClick$addSP() {
        SelectCpController.view(editPhotoCheckWin);
    }

    public void onSelectCP(Event e) {
        // Only a SubjectPortret in the event data is handled; any other data leaves the links and
        // bindings untouched.
        if (e.getData() instanceof SubjectPortret) {
            PhotoCheckLink l = new PhotoCheckLink();
            l.setFolder(photoCheck);
            l.setCp((SubjectPortret) e.getData());
            l.setPhoto(null);
            if (l.getCp() != null) {
                PhotoCheckLink ex = null;
                // The scan covers all links, soft-deleted ones included, and keeps the last equal
                // match. Re-adding a portrait that was removed therefore revives its old link
                // instead of adding a second one.
                for (PhotoCheckLink t : photoCheck.getLinks()) {
                    if (l.getCp().equals(t.getCp())) {
                        ex = t;
                    }
                }
                if (ex != null) { // Такая связь с таким СП уже существует
                    ex.setDeletedChar("N");
                    l = ex;
                } else {
                    photoCheck.getLinks().add(l);
                }
                // The new or revived link is saved at once, and then setParameters is called with
                // the portrait and the check's department code.
                crimeAccountDAO.save(l);
                crimeAccountDAO.setParameters(l.getCp(), photoCheck.getDepCode());
                // hasRevelations and hasUnions are cleared to null after every portrait link
                // change.
                photoCheck.setHasRevelations(null);
                photoCheck.setHasUnions(null);
            }
            // The reload also runs when the event carried a null portrait, so the bound lists are
            // always reloaded after a selection.
            binder.loadAll();
        }
    }

    public void onClick$addPhoto() {
        SelectPhotoController.view(editPhotoCheckWin, photoCheck.getDepCode());
    }

    /**
     * Mirrors onSelectCP for photos: it reuses or adds the link, saves it, calls setProperties on
     * the photo, and clears hasRevelations and hasDoubles.
     */
    public void onSelectPhoto(Event e) {
        if (e.getData() instanceof Photo) {
            PhotoCheckLink l = new PhotoCheckLink();
            l.setFolder(photoCheck);
            l.setCp(null);
            l.setPhoto((Photo) e.getData());
            if (l.getPhoto() != null) {
                PhotoCheckLink ex = null;
                for (PhotoCheckLink t : photoCheck.getLinks()) {
                    if (l.getPhoto().equals(t.getPhoto())) {
                        ex = t;
                    }
                }
                if (ex != null) { // Такая связь с таким фото уже существует
                    ex.setDeletedChar("N");
                    l = ex;
                } else {
                    photoCheck.getLinks().add(l);
                }
                crimeAccountDAO.save(l);
                crimeAccountDAO.setProperties(l.getPhoto());
                photoCheck.setHasRevelations(null);
                photoCheck.setHasDoubles(null);
            }
            binder.loadAll();
        }
    }

    /*
    #region диалоги с YesNoController
     */

    private List<PhotoCheckLink> delList;

    public void onClick$delSP(Event e) {
        // A ForwardEvent is unwrapped to reach the clicked component, whose "obj" attribute holds
        // the portrait of that row.
        if (e instanceof ForwardEvent) {
            e = ((ForwardEvent) e).getOrigin();
        }
        delList = new ArrayList<PhotoCheckLink>();
        SubjectPortret sp = (SubjectPortret) e.getTarget().getAttribute("obj");

        if(sp != null) {
            for(PhotoCheckLink l : photoCheck.getLinks()){
                // Matches by reference (==), not equals, so only links that hold the same portrait
                // instance as the row are collected, deleted or not.
                if(l.getCp() == sp) delList.add(l);
            }
        }

        // The confirmation opens only when something matched; otherwise delList stays empty and a
        // later onYesNo_Ok changes nothing.
        if(!delList.isEmpty()) {
            YesNoController.view(editPhotoCheckWin,
                    "Убать СП из оперативной проверки?",
                    "Нет, оставить СП.",
                    "Да, убрать СП.");
        }
    }

    public void onClick$delPhoto(Event e) {
        if (e instanceof ForwardEvent) {
            e = ((ForwardEvent) e).getOrigin();
        }
        delList = new ArrayList<PhotoCheckLink>();
        // The row's "obj" attribute holds the photo here; matching below again uses reference
        // equality.
        Photo p = (Photo) e.getTarget().getAttribute("obj");

        if(p != null) {
            for(PhotoCheckLink l : photoCheck.getLinks()){
                if(l.getPhoto() == p) delList.add(l);
            }
        }

        if(!delList.isEmpty()) {
            YesNoController.view(editPhotoCheckWin,
                    "Убать фотографию из оперативной проверки?",
                    "Нет, оставить фото.",
                    "Да, убрать фото.");
        }
    }

    /**
     * Runs on confirmation. Each collected link is set to "Y" and saved, a soft delete that
     * getAllSP and getAllPhoto then filter out.
     */
    public void onYesNo_Ok() {
        for(PhotoCheckLink l : delList) {
            l.setDeletedChar("Y");
            crimeAccountDAO.save(l);
        }
        binder.loadAll();
    }

    /* #endregion */

    private void validate() {
        SizesDAO.needDateboxValidator(datDB);
        SizesDAO.commonDateboxValidator(inDateDB);
        SizesDAO.commonDateboxValidator(outDateDB);
    }

    public void onClick$audit() {
        // The check is stored in the shared CrimeModel before the page switch, so it is already in
        // place when histSample is shown.
        crimeModel.setSelectedCheck(photoCheck);
        MainLayoutComposer.goTo("histSample");
    }

    /*
    #region работа с этим диалоговым окном
     */

    public static void view(Window parent, PhotoCheck photoCheck) {
        // Passes the check as the "photoCheck" argument that afterCompose reads; the dialog is
        // created under parent and shown with doHighlighted.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("photoCheck", photoCheck);
        Window d = (Window) Executions.createComponents("forms/editPhotoCheck.zul", parent, params);
        d.doHighlighted();
    }

    /* #endregion*/
}
