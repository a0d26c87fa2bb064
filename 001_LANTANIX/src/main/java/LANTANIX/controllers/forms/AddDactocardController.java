/*
 * Drives a modal form that creates a new Dactocard with a new Person and files the card into the
 * folder held by crimeModel. afterCompose builds the empty card and person, presets the card
 * number and, when a previous entry exists, the card's place and date from personModel, then loads
 * the window bindings. onClick$ok checks the date boxes, copies bound values into the objects, and
 * saves the person, the card and a DactInFolder link in that order, so each save can refer to what
 * the previous one returned. personModel carries the last number and the last input from one
 * opening of the form to the next.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DactFolder;
import LANTANIX.core.DactInFolder;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Person;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.dao.SizesDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo(value = "addDactocardWin")
public class AddDactocardController {
    @Resource private Window addDactocardWin;
    @Resource private CrimeModel crimeModel;
    @Resource private PersonDAO personDAO;
    @Resource private PersonModel personModel;
    @Resource private CrimeAccountDAO crimeAccountDAO;
    
    /**
     * These five date boxes are only read by the checks at the start of onClick$ok.
     */
    @Resource private Datebox dactDateDB;
    @Resource private Datebox birthDateDB;
    @Resource private Datebox findDateDB;
    @Resource private Datebox dateDelaDB;
    @Resource private Datebox kuspDateDB;
    
    /**
     * Created in afterCompose; onClick$ok relies on it existing.
     */
    private AnnotateDataBinder binder;

    private Dactocard dactocard;
    private Person person;

    public Dactocard getDactocard() {
        return dactocard;
    }

    public void setDactocard(Dactocard dactocard) {
        this.dactocard = dactocard;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }
    
    @AfterCompose
    public void afterCompose() {
        dactocard = new Dactocard();
        person = new Person();
        dactocard.setPerson(person);
        // The number comes from the last saved card, because onClick$ok writes the saved card's
        // number back into personModel.
        dactocard.setPapilonNum(personModel.getLastDactNumber());
        // The last input is only set for persons whose corpse flag is N, so place and date are
        // copied from the last living person's card; getDact() on it must not be null.
        if(personModel.getLastInput()!=null) {
            //set last known dact place and date
            dactocard.setDactPlace(personModel.getLastInput().getDact().getDactPlace());
            dactocard.setDactDate(personModel.getLastInput().getDact().getDactDate());
        }
        // Created after the objects exist so that loadAll shows the preset number, place and date.
        binder = new AnnotateDataBinder(addDactocardWin);
        binder.loadAll();
    }

    /**
     * Builds a new list on every call from the PersonNames dictionary, keeping only the values, in
     * the order the DAO returns them.
     */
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
     * Both flags ignore case; a null or any value other than N or Y makes getIsPerson and
     * getIsCorpse both false.
     */
    public Boolean getIsPerson() {
        return "N".equalsIgnoreCase(person.getIsCorpse());
    }

    public Boolean getIsCorpse() {
        return "Y".equalsIgnoreCase(person.getIsCorpse());
    }

    public void onClick$cancel() {
        addDactocardWin.detach();
    }

    public void onClick$ok() {
        // Each date box goes through SizesDAO.commonDateboxValidator before saveAll copies the
        // values into the card and the person.
        SizesDAO.commonDateboxValidator(birthDateDB);
        SizesDAO.commonDateboxValidator(dactDateDB);
        SizesDAO.commonDateboxValidator(findDateDB);
        SizesDAO.commonDateboxValidator(dateDelaDB);
        SizesDAO.commonDateboxValidator(kuspDateDB);
        binder.saveAll();
        // This compares exactly, so only an upper-case Y replaces the last name; getIsCorpse
        // ignores case.
        if("Y".equals(person.getIsCorpse())) person.setLastName("труп");
        // The person is saved first and the returned instance is attached, so the card refers to
        // the saved person when it is saved.
        dactocard.setPerson(personDAO.save(person));
        personDAO.save(dactocard);
        // Kept in personModel so the next form opens with this number.
        personModel.setLastDactNumber(dactocard.getPapilonNum());
        // The link takes the folder currently in crimeModel and copies the card's date and place
        // at the time of saving.
        DactFolder folder = crimeModel.getDactFolder();
        DactInFolder dif = new DactInFolder();
        dif.setDact(dactocard);
        dif.setFolder(folder);
        dif.setDactDate(dactocard.getDactDate());
        dif.setDactPlace(dactocard.getDactPlace());
        // crimeAccountDAO.count is called on the link before the link itself is saved.
        crimeAccountDAO.count(dif);
        personDAO.save(dif);
        // Only living persons become the last input that afterCompose copies place and date from.
        if("N".equalsIgnoreCase(person.getIsCorpse())) personModel.setLastInput(dif);
        // The parent is told before the window detaches itself.
        Events.sendEvent("onSave", addDactocardWin.getParent(), null);
        addDactocardWin.detach();
    }

    /**
     * Creates the form from forms/addDactocard.zul under the given parent and shows it
     * highlighted; the controller attaches through the window id.
     */
    public static void view(Window parent) {
        Window d = (Window)Executions.createComponents("forms/addDactocard.zul", parent, null);
        d.doHighlighted();
    }
}
