/*
 * Holds, per session, the person chosen in the UI together with lists loaded for that person
 * through PersonDAO, plus search criteria and UI flags. setSelectedPerson is the only place these
 * lists are filled or cleared, so they describe the last person set that way. reloadSelectedPerson
 * and saveSelectedPerson replace only the person object. setLastDactNumber stores the number that
 * follows the one it is given, not the given value itself.
 */
package LANTANIX.dao;

import LANTANIX.core.BadDoc;
import LANTANIX.core.Crime;
import LANTANIX.core.DactInFolder;
import LANTANIX.core.Dactocard;
import LANTANIX.core.Person;
import LANTANIX.core.Photo;
import LANTANIX.core.Sample;
import LANTANIX.core.SearchPerson;
import LANTANIX.core.SearchPhoto;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope(value="session")
@Component
public class PersonModel {
	@Resource
	private PersonDAO personDAO;
	
	private Person selectedPerson;
	private SearchPhoto searchPhoto = new SearchPhoto();
	private SearchPerson searchPerson = new SearchPerson();
	private List<Dactocard> dactocards;
	private List<Photo> photos;
	private List<BadDoc> badDocs;
	private List<Sample> samples;
	private List<Crime> epizodes;
	/**
	 * Read through getEditButtonNeed, which unboxes it, so it must not be set to null.
	 */
	private Boolean editButtonNeed = new Boolean(false);
	private DactInFolder lastInput = null;
	private String lastDactNumber = null;
	
	public Person getSelectedPerson() {
		return selectedPerson;
	}
	/**
	 * A null person, or one whose id is null, clears all five lists instead of querying them.
	 */
	public void setSelectedPerson(Person selectedPerson) {
		this.selectedPerson = selectedPerson;
		if (selectedPerson!=null&&selectedPerson.getId()!=null){
			dactocards = personDAO.getDactocards(selectedPerson);
    		// Загружаем из БД фотографии фигурантов
			photos = personDAO.getPhotos(selectedPerson);
    		// Загружаем из БД потожки фигурантов
			badDocs = personDAO.getBadDocs(selectedPerson);
    		// Загружаем из БД образцы фигурантов
			samples = personDAO.getSamples(selectedPerson);
    		// Загружаем из БД эпизоды фигурантов
			epizodes = personDAO.getEpizodes(selectedPerson);
		} else {
			dactocards = null;
			photos = null;
			badDocs = null;
			samples = null;
			epizodes = null;
		}
		
	}
	
	public SearchPhoto getSearchPhoto() {
		return searchPhoto;
	}
	public void setSearchPhoto(SearchPhoto searchPhoto) {
		this.searchPhoto = searchPhoto;
	}
	
	public SearchPerson getSearchPerson() {
		return searchPerson;
	}
	public void setSearchPerson(SearchPerson searchPerson) {
		this.searchPerson = searchPerson;
	}
	public List<Dactocard> getDactocards() {
		return dactocards;
	}
	
	public List<Photo> getPhotos() {
		return photos;
	}
	
	public List<BadDoc> getBadDocs() {
		return badDocs;
	}
	
	public List<Sample> getSamples() {
		return samples;
	}
	
	public List<Crime> getEpizodes() {
		return epizodes;
	}	
	
	/**
	 * Replaces only the person object; the lists loaded by setSelectedPerson stay as they were.
	 */
	public void reloadSelectedPerson(){
		selectedPerson = personDAO.reload(selectedPerson);
	}

	public void saveSelectedPerson(){
		selectedPerson = personDAO.save(selectedPerson);
	}
	
	/**
	 * Compares isCorpse ignoring case, so a null or any other value makes both getIsCorpse and
	 * getNotCorpse return false.
	 */
	public Boolean getIsCorpse() {
		if(selectedPerson!=null&&"Y".equalsIgnoreCase(selectedPerson.getIsCorpse())) return true; 
		return false;
	}
	public Boolean getNotCorpse() {
		if(selectedPerson!=null&&"N".equalsIgnoreCase(selectedPerson.getIsCorpse())) return true; 
		return false;
	}
	public Boolean getIsPresent() {
		if(selectedPerson!=null) return true; 
		return false;
	}
	// Кнопка Редактировать активна (видна), если выбран фигурант и она нужна
	public Boolean getEditButtonNeed() {
		if(selectedPerson!=null&&editButtonNeed) return true; 
		return false;
	}
	public void setEditButtonNeed(Boolean editButtonNeed) {
		this.editButtonNeed = editButtonNeed;
	}
	public DactInFolder getLastInput() {
		return lastInput;
	}
	public void setLastInput(DactInFolder lastInput) {
		this.lastInput = lastInput;
	}
	public String getLastDactNumber() {
		return lastDactNumber;
	}
	/**
	 * Increments the last character that is not '9' and turns each trailing '9' into '0'. For
	 * "A19", the loop strips one '9' (part1 "A1", part2 "0"), then '1' becomes '2', giving "A20".
	 * For "99", part1 empties and becomes "0", which then becomes '1', giving "100". A null or
	 * empty input stores "1".
	 */
	public void setLastDactNumber(String lastDactNumber) {
		if (lastDactNumber!=null&&lastDactNumber.length()>0){
			String part1 = lastDactNumber;
			String part2 = "";
			while(part1.length()>0&&"9".equals(part1.substring(part1.length()-1))){
				part1=part1.substring(0, part1.length()-1);
				part2="0"+part2;
			}
			if (part1.length()==0) part1 = "0";
			char lit = part1.charAt(part1.length()-1);
			lit++;
			part1 = part1.substring(0,part1.length()-1);
			this.lastDactNumber = part1+lit+part2;
		} else this.lastDactNumber = "1";
	}
}
