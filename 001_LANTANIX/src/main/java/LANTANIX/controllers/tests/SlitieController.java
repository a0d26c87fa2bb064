/*
 * Lets the user pick two crime records, a "good" one and a "bad" one, and passes them to a merge
 * form. Each side has its own SearchCrime filter and an optional selected Crime. While nothing is
 * selected, a side's list shows crimesDAO results for that side's filter; once a crime is chosen,
 * the list shrinks to that one crime. Searches go through the shared CrimeModel. A search handler
 * stores that side's filter and a good/bad flag, then opens SearchCrimeController, and onSearch
 * later copies the model's filter back into the side the flag names. onClick$go hands the bad
 * crime over through the model and the good crime as an argument to SlitieMakerControlller.
 */
package LANTANIX.controllers.tests;

import LANTANIX.controllers.forms.SearchCrimeController;
import LANTANIX.controllers.forms.SlitieMakerControlller;
import LANTANIX.core.Crime;
import LANTANIX.core.SearchCrime;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("slitieWin") 
public class SlitieController {

    @Resource
    private Window slitieWin;
    
    @Resource
    private CrimesDAO crimesDAO;
    
    @Resource
    private CrimeModel crimeModel;
    
    private static final String pageName = "Административное объединение (слияние) общих частей преступления."; 
    private static final String fileName = "components/header.zul";
    private AnnotateDataBinder binder;
    
    /**
     * Both filters start empty, and the unsearch handlers replace them with new empty filters.
     */
    private SearchCrime searchCrimeGood = new SearchCrime();
    private SearchCrime searchCrimeBad = new SearchCrime();
    /**
     * A null value means nothing is selected on that side. The Selected and Unselected flags and
     * the list getters all branch on it.
     */
    private Crime crimeGood = null;
    private Crime crimeBad = null;
    

    public String getPageName() {
        return pageName;
    }
    public String getFileName() {
        return fileName;
    }
    
    public Crime getCrimeGood() {
        return crimeGood;
    }
    public void setCrimeGood(Crime crimeGood) {
        this.crimeGood = crimeGood;
    }
    public Crime getCrimeBad() {
        return crimeBad;
    }
    public void setCrimeBad(Crime crimeBad) {
        this.crimeBad = crimeBad;
    }

    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(slitieWin); 
        binder.loadAll();
    }
    
    public Boolean getGoodSelected() {
        if(crimeGood != null) return true;
        return false;
    }
    public Boolean getBadSelected() {
        if(crimeBad != null) return true;
        return false;
    }
    public Boolean getGoodUnselected() {
        return !getGoodSelected();
    }
    public Boolean getBadUnselected() {
        return !getBadSelected();
    }
    public Boolean getAllSelected() {
        // This is true only when both sides are selected and their ids differ, so the same crime
        // cannot be merged with itself. The good crime's getId() must not return null, because
        // equals is called on it.
        if(getGoodSelected() && getBadSelected() && !crimeGood.getId().equals(crimeBad.getId())) return true;
        return false;
    }
    public List<Crime> getAllGood() {
        // Once a crime is selected, a one-element list is returned, so only the chosen crime is
        // displayed.
        if(crimeGood != null) {
            List<Crime> ret = new ArrayList<Crime>();
            ret.add(crimeGood);
            return ret;
        }
        // No crime is selected, so the DAO runs the side's search again on every binder read.
        return crimesDAO.getCrimes(searchCrimeGood);
    }
    public List<Crime> getAllBad() {
        if(crimeBad != null) {
            List<Crime> ret = new ArrayList<Crime>();
            ret.add(crimeBad);
            return ret;
        }
        return crimesDAO.getCrimes(searchCrimeBad);
    }
    
    public void onClick$searchGood() {
        // The selection is cleared before searching, so the list returns to search results once
        // the new filter arrives.
        crimeGood = null;
        // CrimeModel is shared state: the filter and the good flag set here are what onSearch
        // reads back to decide which side to update.
        crimeModel.setSearchCrime(searchCrimeGood);
        crimeModel.setGood(true);
        SearchCrimeController.view(slitieWin);
    }
    public void onClick$unsearchGood() {
        searchCrimeGood = new SearchCrime();
        crimeGood = null;
        binder.loadAll();
    }
    public void onClick$searchBad() {
        crimeBad = null;
        crimeModel.setSearchCrime(searchCrimeBad);
        crimeModel.setGood(false);
        SearchCrimeController.view(slitieWin);
    }
    /**
     * Handles an onSearch event on this window. The flag stored in the model by the last search
     * handler picks which side's filter is replaced, and then the lists are reloaded.
     */
    public void onSearch(Event e) {
        if(crimeModel.getGood()) searchCrimeGood = crimeModel.getSearchCrime();
        else searchCrimeBad = crimeModel.getSearchCrime();
        binder.loadAll();
    }
    public void onClick$unsearchBad() {
        searchCrimeBad = new SearchCrime();
        crimeBad = null;
        binder.loadAll();
    }
    public void onClick$selGood(ForwardEvent fe) {
        // getOrigin() yields the original click event, and its target is the clicked component,
        // which carries its crime in the "crime" attribute.
        Component target = fe.getOrigin().getTarget();
        crimeGood = (Crime) target.getAttribute("crime");
        binder.loadAll();
    }
    public void onClick$selBad(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        crimeBad = (Crime) target.getAttribute("crime");
        binder.loadAll();
    }
    /* переход к слиянию выбранных преступлений */
    public void onClick$go() {
        // The bad crime must be placed in the model before the merge window is created, because
        // only the good crime is passed directly.
        crimeModel.setSelectedCrime(crimeBad);
        SlitieMakerControlller.view(slitieWin, crimeGood);
    }
}
