/*
 * Drives a modal form that creates a Photo, optionally tied to a new Person, for a department code
 * passed by view as the "depart" argument. afterCompose stores that code as the EKP code, looks up
 * the matching area to fill the department code, presets the sex to SEXES[2] and links a blank
 * person. While the sex list still sits at index 2, leaving the patronymic box sets the sex from
 * the word's ending. On ok the person is saved only when the photo is marked as a person;
 * otherwise the link is cleared before the photo is saved and the parent gets onSave.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Person;
import LANTANIX.core.Photo;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.PersonDAO;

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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo(value = "addPhotoWin")
public class AddPhotoController {
    @Resource private Window addPhotoWin;
    @Resource private PersonDAO personDAO;
    @Resource private Listbox male_lb;
    private AnnotateDataBinder binder;

    private Photo photo;
    private Person person;

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    @AfterCompose
    public void afterCompose() {
        String depCode = (String) Executions.getCurrent().getArg().get("depart");
        DictUnit area = DictionariesDAO.getArea(depCode);
        photo = new Photo();
        // Starts at SEXES[2]; onBlur$fat_tb treats list index 2 as "not chosen yet".
        photo.setMale(DictionariesDAO.SEXES[2]);
        photo.setEkpCode(depCode);
        // When no area matches the code, the department code stays unset.
        if(area != null) photo.setDepartmentCode(area.getValue());
        person = new Person();
        photo.setPerson(person);
        binder = new AnnotateDataBinder(addPhotoWin);
        binder.loadAll();
    }

    public String[] getSexes(){
        return DictionariesDAO.SEXES;
    }

    public List<String> getAllNames(){
        List<String> ret = new ArrayList<String>();
        List<DictUnit> ds = DictionariesDAO.getValues("PersonNames");
        for (DictUnit d : ds) {ret.add(d.getValue());}
        return ret;
    }

    public List<String> getAllFathers(){
        List<String> ret = new ArrayList<String>();
        List<DictUnit> ds = DictionariesDAO.getValues("FatherNames");
        for (DictUnit d : ds) {ret.add(d.getValue());}
        return ret;
    }

    /**
     * Lists only Area entries with a non-blank order value, sorted ascending by String.compareTo,
     * which compares character codes and is case-sensitive.
     */
    public List<String> getAreas(){
        List<String> ret = new ArrayList<String>();
        List<DictUnit> ldu = DictionariesDAO.getValues("Area");
        for(DictUnit du : ldu) {if(du.getOrder()!=null && du.getOrder().trim().length()>0) ret.add(du.getValue());}
        // bubble sort by name
        String tmp;
        // Each pass walks from the end towards the start and moves the larger element of an
        // out-of-order pair one place to the right; passes repeat until one swaps nothing and tmp
        // stays null. Example: [B, A] gives remove B at 0 to leave [A], then add at 1 to get [A,
        // B], and the next pass ends the loop. Equal values compare as 0 and are not swapped, so
        // duplicates do not loop forever, and an empty or one-item list exits after the first
        // pass.
        do {
            tmp = null;
            for(int i=ret.size()-1; i > 0; i--) {
                if(ret.get(i-1).compareTo(ret.get(i))>0) {
                    tmp = ret.get(i-1);
                    ret.remove(i-1);
                    ret.add(i, tmp);
                }
            }
        } while (tmp != null);
        return ret;
    }

    // guess the sex from the patronymic ending when it is not chosen yet
    public void onBlur$fat_tb(ForwardEvent e) {
        // The event reaches here forwarded, so the textbox is taken from the original event's
        // target.
        Textbox tb = (Textbox) e.getOrigin().getTarget();
        if(male_lb.getSelectedIndex()==2) {
            // Upper-casing makes the check ignore case, so "Петрович" ends with ИЧ and selects
            // index 0 and "М". An ending in НА selects index 1 and "Ж". Both the list and the bean
            // are set so they agree before saveAll.
            if((tb.getValue().toUpperCase()).endsWith("ИЧ")) {male_lb.setSelectedIndex(0);photo.setMale("М");}
            if((tb.getValue().toUpperCase()).endsWith("НА")) {male_lb.setSelectedIndex(1);photo.setMale("Ж");}
        }
    }

    public void onClick$cancel() {
        addPhotoWin.detach();
    }

    public void onClick$ok() {
        binder.saveAll();
        // The person is saved and attached only when getIsPerson is true; otherwise the blank
        // person is dropped and the photo is saved without one.
        if(photo.getIsPerson()) {photo.setPerson(personDAO.save(person));}
        else photo.setPerson(null);
        personDAO.save(photo);
        Events.sendEvent("onSave", addPhotoWin.getParent(), null);
        addPhotoWin.detach();
    }

    /**
     * Passes the department code to afterCompose through the creation arguments under the key
     * "depart".
     */
    public static void view(Window parent, String departmentCode) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("depart",departmentCode);
        Window d = (Window)Executions.createComponents("forms/addPhoto.zul", parent, params);
        d.doHighlighted();
    }
}
