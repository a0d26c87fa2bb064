/*
 * Restores the person selected in personModel, together with the deleted records linked to it.
 * These are revelations, photo revelations, evidences, folder entries, bad documents, photos,
 * dactocards and samples. Each getter queries a DAO once for the selected person and caches the
 * result, so the form and the repair step see the same records. onClick$repair saves the person
 * first and repairs revelations through crimesDAO. It then clears the flag on each other item,
 * sets the person again in the model and sends onExecute, not onRepaired, to the parent before
 * closing.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.BadDoc;
import LANTANIX.core.DactInFolder;
import LANTANIX.core.Dactocard;
import LANTANIX.core.Evidence;
import LANTANIX.core.Photo;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.Sample;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DocumentsDAO;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.dao.TestsDAO;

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
@AppliedTo("repairPersonWin")
public class RepairPersonController
{
    @Resource private Window repairPersonWin;
    @Resource private PersonModel personModel;
    @Resource private PersonDAO personDAO;
    @Resource private TestsDAO testsDAO;
    @Resource private CrimesDAO crimesDAO;
    @Resource private DocumentsDAO documentsDAO;
    private AnnotateDataBinder binder;
    private List<Revelation> dactRevs = null;
    private List<DactInFolder> dactFolders = null;
    private List<Dactocard> dacts = null;
    private List<RevelationCP> photoRevs = null;
    private List<Photo> photos = null;
    private List<BadDoc> badDocs = null;
    private List<Revelation> sampleRevs = null;
    private List<Sample> samples = null;
    private List<Evidence> evids = null;

    /**
     * Stores the DAO's returned list itself rather than copying it into a new ArrayList.
     * onClick$repair later appends the sample revelations to this same cached list.
     */
    public List<Revelation> getDactRevs() {
        if (dactRevs==null) {
            dactRevs = personDAO.getDeletedRevels(personModel.getSelectedPerson());
        }
        return dactRevs;
    }

    public List<DactInFolder> getDactFolders() {
        if (dactFolders==null)
            dactFolders = personDAO.getDeletedDIFs(personModel.getSelectedPerson());
        return dactFolders;
    }

    /**
     * Copied into a new ArrayList on the first call, with the selected person from personModel as
     * the query key.
     */
    public List<Dactocard> getDacts() {
        if (dacts==null) {
            dacts = new ArrayList<Dactocard>();
            dacts.addAll(personDAO.getDeletedDacts(personModel.getSelectedPerson()));
        }
        return dacts;
    }

    public List<RevelationCP> getPhotoRevs() {
        if (photoRevs==null) {
            photoRevs = personDAO.getDeletedRevCP(personModel.getSelectedPerson());
        }
        return photoRevs;
    }

    public List<Photo> getPhotos() {
        if (photos==null) {
            photos = new ArrayList<Photo>();
            photos.addAll(personDAO.getDeletedPhotos(personModel.getSelectedPerson()));
        }
        return photos;
    }

    public List<BadDoc> getBadDocs() {
        if (badDocs==null) {
            badDocs = new ArrayList<BadDoc>();
            badDocs.addAll(personDAO.getDeletedBadDocs(personModel.getSelectedPerson()));
        }
        return badDocs;
    }

    /**
     * Read directly as a field by onClick$repair, so this getter must run before the repair click.
     */
    public List<Revelation> getSampleRevs() {
        if (sampleRevs==null)
            sampleRevs = personDAO.getDeletedSampleRevs(personModel.getSelectedPerson());
        return sampleRevs;
    }

    public List<Sample> getSamples() {
        if (samples==null) {
            samples = new ArrayList<Sample>();
            samples.addAll(personDAO.getDeletedSamples(personModel.getSelectedPerson()));
        }
        return samples;
    }

    public List<Evidence> getEvids() {
        if (evids==null) {
            evids = new ArrayList<Evidence>();
            evids.addAll(personDAO.getDeletedEvids(personModel.getSelectedPerson()));
        }
        return evids;
    }

    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(repairPersonWin);
        binder.loadAll();
    }

    /**
     * dactRevs and sampleRevs are read as fields, so getDactRevs and getSampleRevs must have run
     * before this click. Adding the sample revelations to dactRevs lets one loop repair both
     * kinds. After that, getDactRevs returns the merged list.
     */
    public void onClick$repair() {
        // Восстанавливаем пятно
        personModel.getSelectedPerson().setDeletedChar("N");
        // The person is saved with its flag cleared before any linked record is touched.
        personDAO.save(personModel.getSelectedPerson());
        // Восстанавливаем следы
        dactRevs.addAll(sampleRevs);
        for (Revelation r: dactRevs)
            crimesDAO.repairRevelation(r);
        // Восстанавливаем мнг без следов
        for (RevelationCP r: getPhotoRevs())
            crimesDAO.repairRevelationCP(r);
        // восстанавливаем прочие объекты
        for (Evidence ev: getEvids()) {
            ev.setDeletedChar("N");
            testsDAO.save(ev);
        }
        // Folder entries and dactocards go through personDAO, bad documents through documentsDAO,
        // and evidences, photos and samples through testsDAO.
        for (DactInFolder f: getDactFolders()) {
            f.setDeletedChar("N");
            personDAO.save(f);
        }
        for (BadDoc b: getBadDocs()) {
            b.setDeletedChar("N");
            documentsDAO.save(b);
        }
        for (Photo p: getPhotos()) {
            p.setDeletedChar("N");
            testsDAO.save(p);
        }
        for (Dactocard d: getDacts()) {
            d.setDeletedChar("N");
            personDAO.save(d);
        }
        for (Sample s: getSamples()) {
            s.setDeletedChar("N");
            testsDAO.save(s);
        }
        // Активируем запись пятна
        personModel.setSelectedPerson(personModel.getSelectedPerson());
        // Parents of this window must listen for onExecute, because this form does not send the
        // onRepaired event that the other repair forms use.
        Events.sendEvent("onExecute", repairPersonWin.getParent(), null);
        repairPersonWin.detach();
    }

    public void onClick$cancel() {
        repairPersonWin.detach();
    }
    
    /**
     * No arguments are passed, so personModel must already hold the selected person before this is
     * called.
     */
    public static void view(Window parent) {
        Window d = (Window)Executions.createComponents("forms/repairPerson.zul", parent, null);
        d.doHighlighted();
    }

}
