/*
 * Drives a modal form that creates a Sample in the sample folder currently held by crimeModel,
 * together with a new Person. afterCompose builds both and loads the bindings. getNames offers
 * TrasologNames entries that match the current crime account type. On ok the person is saved
 * before the sample so the sample refers to the saved instance, then the parent gets onSave and
 * the window closes.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Person;
import LANTANIX.core.Sample;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.PersonDAO;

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
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo(value = "addSampleWin")
public class AddSampleController {
    @Resource private Window addSampleWin;
    @Resource private CrimeModel crimeModel;
    @Resource private PersonDAO personDAO;
    private AnnotateDataBinder binder;
    
    private Sample sample;
    private Person person;

    public Sample getSample() {
        return sample;
    }

    public void setSample(Sample sample) {
        this.sample = sample;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    @AfterCompose
    public void afterCompose() {
        sample = new Sample();
        // The folder is fixed when the form opens; later changes to crimeModel do not move this
        // sample.
        sample.setFolder(crimeModel.getSampleFolder());
        person = new Person();
        sample.setPerson(person);
        binder = new AnnotateDataBinder(addSampleWin);
        binder.loadAll();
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
     * Starts with a DictUnit whose value is empty so the list can show "no choice", then keeps
     * only entries whose referCode equals crimeModel.getCrimeAccType(). For example, with type T
     * only units with referCode T follow the blank row. getCrimeAccType must not be null, since
     * equals is called on it.
     */
    public List<DictUnit> getNames(){
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();du.setValue("");ret.add(du);
        for(DictUnit d : DictionariesDAO.getValues("TrasologNames")) {
            if(crimeModel.getCrimeAccType().equals(d.getReferCode())) ret.add(d);
        }
        return ret;
    }

    public void onClick$cancel() {
        addSampleWin.detach();
    }

    public void onClick$ok() {
        binder.saveAll();
        // The saved person returned by the DAO replaces the bound one on the sample before the
        // sample is saved.
        sample.setPerson(personDAO.save(person));
        personDAO.save(sample);
        Events.sendEvent("onSave", addSampleWin.getParent(), null);
        addSampleWin.detach();
    }

    /**
     * Creates the form from forms/addSample.zul under the given parent and shows it highlighted.
     */
    public static void view(Window parent) {
        Window d = (Window)Executions.createComponents("forms/addSample.zul", parent, null);
        d.doHighlighted();
    }
}
