/*
 * Drives a photo list window for one region code, picked through the DepartOnlyController picker.
 * The list and the total are queried for the current calendar year and filtered by the SearchPhoto
 * held in personModel. The search dialog and the fast text filter both change that object, and
 * each change rebinds the window. Add, edit and delete act through dialogs, which report back via
 * onSave or onYesNo_Ok.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.AddPhotoController;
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
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Фотографии (лица)
 *
 */
@Scope("idspace")
@Controller
@AppliedTo("photosWin")
public class PhotosController {
	
	@Resource
	private Window photosWin;
	
	@Resource
	private PersonModel personModel;
	
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	
	@Resource
	private UserModel userModel;
	

	/**
	 * Base title; getPageName appends the region name once ekpCode is known.
	 */
	private static final String pageName = "Фотографии (Лица)";
    private static final String fileName = "components/header.zul";
    
	private AnnotateDataBinder binder;
    private Window header;
    
    /**
     * Region code from the picker; null until onDepartment receives a DictUnit.
     */
    private String ekpCode;
    
    // Поле для подготовки удаляемого к удалению
	private Photo delPH;
    

	public String getPageName() {
        String ret = pageName;
        if(ekpCode!=null) {
        	// Looks the code up in the "Regions-EKC" dictionary and appends its value and a
        	// period.
        	ret = ret + " "+DictionariesDAO.getValue("Regions-EKC", ekpCode).getValue()+".";
        }

        return ret;
    }

    public String getFileName() {
        return fileName;
    }
	
    public void onHeaderDefined(Event e) {
    	if(e.getData() instanceof Window) { 
    		header = (Window)e.getData();
    	}
    }
    
	public void onCreate(CreateEvent e) {
		DepartOnlyController.view(photosWin, userModel);

    	if(header!=null) { 
    		Events.sendEvent("onTitleChange", header, getPageName());
    	}
	}
    
	public void onDepartmentChange(Event e){
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(photosWin, ekpCode, userModel.getCurrentUser());
	}
    
	public void onDepartment(Event e) {
		if(e.getData()!=null) {
			DictUnit du = (DictUnit)e.getData();
			// A null payload keeps the previous code; the title and the data are still refreshed.
			ekpCode=du.getUnitCode();
    	}
    	if(header!=null) { 
    		Events.sendEvent("onTitleChange", header, getPageName());
    	}
		binder = CommonModel.loadAll(binder, photosWin);
		// Besides rebinding, the whole window is invalidated so it is redrawn.
		photosWin.invalidate();
	}
	
	public List<Photo> getAll() {
		// The year is turned into text by concatenating the calendar's integer year onto an empty
		// string.
		return crimeAccountDAO.getPhotos(""+Calendar.getInstance().get(Calendar.YEAR),
										personModel.getSearchPhoto(), ekpCode, false);
	}

	public String getTotal() {
		// Takes the same year, filter, code and flag as getAll, so the count agrees with the list.
		return crimeAccountDAO.getPhotosTotal(""+Calendar.getInstance().get(Calendar.YEAR),
				personModel.getSearchPhoto(), ekpCode, false);
	}
	
	public void onCheck$lastYear() {
		binder = CommonModel.loadAll(binder, photosWin);
	}

	public void onFilterChange(ForwardEvent fe) {
		// The origin of the forwarded event is the input event; its typed value becomes the fast
		// filter before rebinding.
		personModel.getSearchPhoto().setFast(((InputEvent)fe.getOrigin()).getValue());
		binder = CommonModel.loadAll(binder, photosWin);
	}
	
	/**
	 * Добавить новую фотографию
	 */
	public void onClick$add() {
		AddPhotoController.view(photosWin, ekpCode);
	}
	
	/**
	 * Редактирование фотографии
	 */
	public void onClick$edit(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Photo ph = (Photo)target.getAttribute("obj");
		// The edit button flag is set before the photo dialog opens.
		personModel.setEditButtonNeed(true);
		EditPhotoController.view(photosWin, ph);
	}
	
	/**
	 * Фотографию подредактировали, снова подгружаем список
	 */
	public void onSave() {
		binder = CommonModel.loadAll(binder, photosWin);
	}

	/**
	 * Удалить фотографию
	 */
	public void onClick$del(ForwardEvent fe){
		Component target = fe.getOrigin().getTarget();
		// The photo is read from the clicked component's "obj" attribute; the dialog opens only
		// when one is present.
		delPH = (Photo)target.getAttribute("obj");
		if(delPH!=null) {
			YesNoController.view(photosWin,
					"Запрошено удаление фотографии !", 
					"Нет, оставить фото.", "Да, удалить фото.");
		}
	}

	/**
	 * Получено подтверждение на удаление выбранной фотографии
	 */
	public void onYesNo_Ok() {
		// Removes the photo through the DAO rather than flagging it, then rebinds.
		crimeAccountDAO.remove(delPH);
		binder = CommonModel.loadAll(binder, photosWin);
	}
	
	public void onClick$search() {
		SearchPhotoController.view(photosWin);
	}
	
	public void onSearchSelected(Event e) {
		// Only a SearchPhoto payload replaces the filter; anything else keeps it, and the list
		// still rebinds.
		if(e.getData() instanceof SearchPhoto) {
			personModel.setSearchPhoto((SearchPhoto)e.getData());
		}
		binder = CommonModel.loadAll(binder, photosWin);
	}
	
	public void onClick$unsearch() {
		// A fresh SearchPhoto replaces the current filter, including any fast text.
		personModel.setSearchPhoto(new SearchPhoto());
		binder = CommonModel.loadAll(binder, photosWin);
	}
	
}
