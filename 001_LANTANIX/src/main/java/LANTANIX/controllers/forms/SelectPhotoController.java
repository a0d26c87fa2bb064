/*
 * Lets the user search photos and return one to the opening window. The search uses a person or
 * unknown-person switch, a text filter, a number and a date, and is limited to the department
 * passed in. afterCompose stores the department and does the first load. Either search button
 * saves the inputs and reloads, which repeats the DAO query. Picking a photo sends onSelectPhoto
 * to the parent with the photo and closes the window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.Photo;
import LANTANIX.dao.CrimeAccountDAO;

import java.util.Date;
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
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("selectPhotoWin")
public class SelectPhotoController {
    @Resource
    private Window selectPhotoWin;
    @Resource
    private CrimeAccountDAO crimeAccountDAO;
    private AnnotateDataBinder binder;
    /**
     * Must stay non-null, because getIsPerson and getLabel unbox it.
     */
    private Boolean isNotPerson = false;
    private String filter = "";
    /**
     * number and date start as null and are passed to the DAO as they are until the user fills
     * them in.
     */
    private String number;
    private Date date;
    private String depCode;

    public Boolean getIsNotPerson() {
        return isNotPerson;
    }

    public void setIsNotPerson(Boolean isNotPerson) {
        this.isNotPerson = isNotPerson;
    }

    public Boolean getIsPerson() {
        return !isNotPerson;
    }

    public String getFilter()	{	return filter;	}
    public void setFilter(final String filter) 	{	this.filter = filter;	}

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @AfterCompose
    public void afterCompose() {
        // The department comes from the "depart" argument and is fixed for the life of the window.
        depCode = (String) Executions.getCurrent().getArg().get("depart");
        binder = new AnnotateDataBinder(selectPhotoWin);
        binder.loadAll();
    }
    
    /**
     * The label text follows the isNotPerson switch, so it changes after the next binder load.
     */
    public String getLabel() {
        if (isNotPerson) {
            return "Фотографии неустановленных лиц:";
        } else {
            return "Фамилия Имя Отчество (дата рождения):";
        }
    }

    /**
     * The query runs on every binder load with the current field values.
     */
    public List<Photo> getPhotos() {
        return   crimeAccountDAO.getFilterPhotos(isNotPerson, filter, number, date, depCode);
    }
    
    /**
     * saveAll must come before loadAll so the query sees the new inputs.
     */
    public void onClick$start() {
        binder.saveAll();
        binder.loadAll();
    }
    /**
     * Does the same save-then-load as onClick$start.
     */
    public void onClick$start1() {
        binder.saveAll();
        binder.loadAll();
    }
    /**
     * The original event's target carries the "photo" attribute; sendEvent runs the parent's
     * handler before this window detaches.
     */
    public void onClick$selPh(Event e) {
        if (e instanceof ForwardEvent) {
            e = ((ForwardEvent) e).getOrigin();
        }
        Photo s = (Photo) e.getTarget().getAttribute("photo");
        Events.sendEvent("onSelectPhoto", selectPhotoWin.getParent(), s);
        selectPhotoWin.detach();
    }

    public static void view(Window parent, String departmentCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The key "depart" must match the one read in afterCompose.
        params.put("depart", departmentCode);
        Window d = (Window) Executions.createComponents("forms/selectPhoto.zul", parent, params);
        d.doHighlighted();
    }

}
