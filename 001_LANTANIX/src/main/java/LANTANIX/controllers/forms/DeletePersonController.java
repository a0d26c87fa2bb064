/*
 * Deletes the selected person after detaching everything that points to them. Lazy getters gather,
 * once each, the revelations of the person's dactocards and samples, the folders holding those
 * dactocards, the photo revelations and the evidences naming the person. Remove works through
 * these lists and the model's own lists, flags the person "Y", clears the selection and opens
 * "persons".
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
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DocumentsDAO;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.dao.TestsDAO;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope(value = "idspace")
@Controller
@AppliedTo(value = "deletePersonWin")
public class DeletePersonController {
	
	@Resource private Window deletePersonWin;
	@Resource private PersonModel personModel;
	@Resource private PersonDAO personDAO;
	@Resource private CrimesDAO crimesDAO;
	@Resource private CrimeAccountDAO crimeAccountDAO;
	@Resource private DocumentsDAO documentsDAO;
	@Resource private TestsDAO testsDAO;
	
	private AnnotateDataBinder binder;
	private List<Revelation> dactRevs=null, sampleRevs=null;
	private List<DactInFolder> dactFolders=null;
	private List<RevelationCP> photoRevs;
	private List<Evidence> evids;
	
	/**
	 * @return the dactRevs
	 */
	public List<Revelation> getDactRevs() {
		// Built on the first call from all of the person's dactocards and then kept, so remove
		// acts on the same list the window counted.
		if (dactRevs==null) {
			dactRevs=new ArrayList<Revelation>();
			for(Dactocard d:personModel.getDactocards())
				dactRevs.addAll(personDAO.getRevels(d));
		}
		return dactRevs;
	}

	public List<DactInFolder> getDactFolders() {
		if (dactFolders==null) {
			dactFolders=new ArrayList<DactInFolder>();
			for(Dactocard d:personModel.getDactocards())
				dactFolders.addAll(personDAO.getFolders(d));
		}
		return dactFolders;
	}

	public List<RevelationCP> getPhotoRevs() {
		if (photoRevs==null) {
			photoRevs=new ArrayList<RevelationCP>();
			for(Photo p:personModel.getPhotos())
				photoRevs.addAll(personDAO.getRevelCPs(p));
		}
		return photoRevs;
	}

	public List<Revelation> getSampleRevs() {
		if (sampleRevs==null) {
			sampleRevs=new ArrayList<Revelation>();
			for(Sample s:personModel.getSamples())
				sampleRevs.addAll(personDAO.getRevels(s));
		}
		return sampleRevs;
	}

	public List<Evidence> getEvids() {
		if (evids==null) {
			evids=new ArrayList<Evidence>();
			evids.addAll(personDAO.getEvidences(personModel.getSelectedPerson()));
		}
		return evids;
	}

	@AfterCompose
	public void afterCompose() {
		binder=new AnnotateDataBinder(deletePersonWin);
		binder.loadAll();
	}
	
	public void onClick$remove() {
		//--- Убирание всех парных сведений ---
		dactRevs.addAll(sampleRevs);
		for(Revelation r:dactRevs)
			crimeAccountDAO.remove(r);
		for(RevelationCP r:getPhotoRevs())
			crimeAccountDAO.remove(r);
		//--- Убирание личности из вещ.док. - оставляя как объект обнаружения ---
		for(Evidence ev:getEvids()) {
			// The evidence record stays, but it no longer names the person.
			ev.setPerson(null);
			crimesDAO.save(ev);
		}
		//--- Убирание дакт.учёта ---
		for(DactInFolder f:getDactFolders()) {
			f.setDeletedChar("Y");
			personDAO.save(f);
		}
		//--- Убирание признаков подобия ДД и фото ---
		for(BadDoc b:personModel.getBadDocs()) {
			b.setDeletedChar("Y");
			documentsDAO.save(b);
		}
		//--- Удаление всех фото и ДД ---
		for(Photo p:personModel.getPhotos())
			crimeAccountDAO.remove(p);
		for(Dactocard d:personModel.getDactocards()) {
			d.setDeletedChar("Y");
			personDAO.save(d);
		}
		//--- Освобождение образцов ---
		for(Sample s:personModel.getSamples()) {
			// Samples get "N", not "Y", so they remain live records after the person is flagged.
			s.setDeletedChar("N");
			testsDAO.save(s);
		}
		personModel.getSelectedPerson().setDeletedChar("Y");
		personDAO.save(personModel.getSelectedPerson());
		// Clears the selection so the "persons" view does not keep the flagged person selected.
		personModel.setSelectedPerson(null);
		MainLayoutComposer.goTo("persons");
	}

	public void onClick$cancel() {
		deletePersonWin.detach();
	}

	/**
	 * Builds the confirmation window from the zul page as a child of win and shows it highlighted.
	 */
	public static void view(Window win) {
		Window d=(Window) Executions.createComponents("forms/deletePerson.zul", win, null);
		d.doHighlighted();
	}

}
