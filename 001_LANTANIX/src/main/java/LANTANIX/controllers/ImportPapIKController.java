/*
 * Parses uploaded text files made of records separated by blank lines into PapilonText or
 * PapilonTextDK objects, then checks them, saves them as summaries, or writes them as persons and
 * dactocards. Each of the four upload handlers reads every uploaded medium with the same loop:
 * each non-empty trimmed line goes to parse, and a blank line or the end of the stream closes the
 * current record. afterCompose must run first, because it sets the department and creates the
 * binder that onUpload$loadDK uses to read chknum and department from the form.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.InfoController;
import LANTANIX.controllers.forms.DcardsUpdatedController;
import LANTANIX.controllers.forms.SynonimsController;
import LANTANIX.core.DactFolder;
import LANTANIX.core.DactInFolder;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.PapilonText;
import LANTANIX.core.PapilonTextDK;
import LANTANIX.core.Person;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

/**
 * Spring bean bound to the window with id importPapIKWin; the idspace scope gives each such ZK ID
 * space its own controller with its own chknum and department.
 */
@Scope("idspace")
@Controller
@AppliedTo("importPapIKWin")
public class ImportPapIKController {
	@Resource
	private Window importPapIKWin;
	@Resource
	private Listbox depListbox;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private PersonDAO personDAO;
	@Resource
	private SessionUser sessionUser;
	@Resource
	private UserModel userModel;
	private static final String pageName = "Работа с текстовыми файлами Папилона.";
	private static final String fileName = "components/header.zul";
	private AnnotateDataBinder binder;
	
	/**
	 * Check number typed on the form; binder.saveAll fills it in onUpload$loadDK, which rejects it
	 * when null or blank.
	 */
	private String chknum;
	/**
	 * Region used to look up the check's folders; afterCompose fills it, and onUpload$loadDK falls
	 * back to the first Regions-EKC entry if it is still null.
	 */
	private DictUnit department;
	
	public String getPageName() {
		return pageName;
	}
	public String getFileName() {
		return fileName;
	}
	public String getChknum() {
		return chknum;
	}
	public void setChknum(String chknum) {
		this.chknum = chknum;
	}
	public DictUnit getDepartment() {
		return department;
	}
	public void setDepartment(DictUnit department) {
		this.department = department;
	}
	/** Одно сообщение по загрузке папилоновской карты */
	public class ReportLine {
		public String number;
		public String fami;
		public String name;
		public String fath;
		public Date bDate = null;
		public Date dactDate = null;
		public int cards = 0;
		public int pers = 0;
		public int anoth = 0;
		public int err = 0;
		/**
		 * Copies the card's identifying fields, so the row keeps them after the handler moves on
		 * to a fresh PapilonTextDK.
		 */
		ReportLine (PapilonTextDK dk) {
			number = dk.getNumb();
			fami = dk.getFami();
			name = dk.getName();
			fath = dk.getFath();
			dactDate = dk.getDact_date();
			bDate = dk.getbDate();
		}
	}
	
	@AfterCompose
	public void afterCompose(){
		// A user with a department code is fixed to that region and cannot change it; otherwise
		// the last used department is preselected and the list stays editable.
		String dCode = sessionUser.getUser().getDepartmentCode(); 
		if(dCode != null) {
			department = DictionariesDAO.getValue("Regions-EKC", dCode);
			depListbox.setDisabled(true);
		}
		else {
			department = userModel.getLastDepartment();
			depListbox.setDisabled(false);
		}
		// The binder is built after department is set, so loadAll shows the chosen region in
		// depListbox.
		binder = new AnnotateDataBinder(importPapIKWin);
		binder.loadAll();
	}
	public List<DictUnit> getDeparts() {
		return DictionariesDAO.getValues("Regions-EKC");
	}
	/** Загрузка пачки текстовых карточек */
	public void onUpload$cntrlId(UploadEvent e) {
		// Only checks the data and saves nothing: it collects the distinct organ, crime-kind and
		// segment values across all files that the dictionaries do not recognise, in first-seen
		// order.
		List<String> noCode = new ArrayList<String>();
		List<String> noCrime = new ArrayList<String>();
		List<String> noSegment = new ArrayList<String>();
		Media[] medias = e.getMedias();
		// Both dictionaries are read once before any file is parsed.
		List<DictUnit> crimes = DictionariesDAO.getValues("CrimeSynonyms");
		List<DictUnit> segments = DictionariesDAO.getValues("DactilSegments");
		for (Media media : medias) {
			try {
				Reader isr;
				// Binary media are decoded as UTF-8; text media supply their own reader.
				if (media.isBinary())
					isr = new InputStreamReader(media.getStreamData(), "UTF-8");
				else
					isr = media.getReaderData();
				BufferedReader reader = new BufferedReader(isr);
				String line;
				PapilonText papilon = new PapilonText();
				// After the stream ends, the loop runs on only while the current record is still
				// open, with line as an empty string, so a last record without a trailing blank
				// line is handled like any other.
				while(((line = reader.readLine()) != null) || !papilon.getIsNew()) {
					line = (line == null) ? "" : line.trim();
					if(line.length() == 0) {
						if(!papilon.getIsNew()) {
							// A null from testArea with a non-empty organ means the organ code
							// went unresolved; an empty organ is never reported.
							String area = papilon.testArea();
							if((area == null) && (papilon.getOrgan().length() > 0)) {
								if(!noCode.contains(papilon.getOrgan()))
									noCode.add(papilon.getOrgan());
							}
							DictUnit ok = null;
							// Case-insensitive match on the dictionary value; an unmatched but
							// empty crime kind is not reported.
							for (DictUnit du : crimes) {
								if (du.getValue().equalsIgnoreCase(papilon.getCrimeVid())) {
									ok = du;
									break;
								}
							}
							if((ok == null) && (papilon.getCrimeVid().length() > 0)) {
								if(!noCrime.contains(papilon.getCrimeVid()))
									noCrime.add(papilon.getCrimeVid());
							}
							// ok is reused for the segment lookup, so it must be cleared first.
							ok = null;
							for (DictUnit du : segments) {
								if (du.getValue().equalsIgnoreCase(papilon.getSegment())) {
									ok = du;
									break;
								}
							}
							if((ok == null) && (papilon.getSegment().length() > 0)) {
								if(!noSegment.contains(papilon.getSegment()))
									noSegment.add(papilon.getSegment());
							}
							papilon = new PapilonText();
						}
						continue;
					}
					papilon.parse(line);
				}
				reader.close();
				isr.close();
			} catch (IOException ee) {
				ee.printStackTrace();
			}
		}
		// With no unknown values, an information box appears; otherwise SynonimsController
		// receives all three lists.
		if(noCode.isEmpty() && noCrime.isEmpty() && noSegment.isEmpty())
			InfoController.view(importPapIKWin, "Данные прошли проверку.\nРекомендуются к загрузке на сервер.");
		else
			SynonimsController.view(importPapIKWin, noCode, noCrime, noSegment);
	}
	/** Загрузка папилоновских карт */
	public void onUpload$loadId(UploadEvent e) {
		Media[] medias = e.getMedias();
		// Keyed by pNumber. The first record for a number is stored and later ones only add their
		// counts to it. Example: three records with one number and segments Palms, other, other
		// add one palm and two fingers to the stored record's starting counts.
		Map<String, PapilonText> iks = new HashMap<String, PapilonText>(); 
		for (Media media : medias) {
			try {
				Reader isr;
				if (media.isBinary())
					isr = new InputStreamReader(media.getStreamData(), "UTF-8");
				else
					isr = media.getReaderData();
				BufferedReader reader = new BufferedReader(isr);
				String line;
				PapilonText papilon = new PapilonText();
				while(((line = reader.readLine()) != null) || !papilon.getIsNew()) {
					line = (line == null) ? "" : line.trim();
					if(line.length() == 0) {
						if(!papilon.getIsNew()) {
							// A segment whose dictionary entry has referCode "Palms" counts as a
							// palm; any other segment, including an unknown one, counts as a
							// finger.
							DictUnit du = DictionariesDAO.getValue("DactilSegments", papilon.getSegment());
							if(du != null && "Palms".equalsIgnoreCase(du.getReferCode())) 
								papilon.setNumPalms(papilon.getNumPalms() + 1);
							else
								papilon.setNumFingers(papilon.getNumFingers() + 1);
							if (iks.get(papilon.getpNumber()) == null)
								iks.put(papilon.getpNumber(), papilon);
							else {
								PapilonText p = iks.get(papilon.getpNumber());
								p.setNumFingers(p.getNumFingers() + papilon.getNumFingers());
								p.setNumPalms(p.getNumPalms() + papilon.getNumPalms());
							}
							papilon = new PapilonText();
						}
						continue;
					}
					papilon.parse(line);
				}
				reader.close();
				isr.close();
			} catch (IOException ee) {
				ee.printStackTrace();
			}
			// Each merged record is passed to crimesDAO.save.
			for (PapilonText p : iks.values()) 
				crimesDAO.save(p);
		}
	}
	/** Загрузка папилоновских дактилокарт */
	public void onUpload$loadDK(UploadEvent e) {
		// Pushes the form's check number and region into the fields before they are validated.
		binder.saveAll();
		if((chknum == null) || (chknum.trim().length() == 0))
			throw new WrongValueException("Задайте пожалуйста номер проверки.");
		if(department == null)
			department = getDeparts().get(0);
		// Only the first folder of the check is used below.
		List<DactFolder> fList = personDAO.getDactFolders(chknum, department);
		if((fList == null) || fList.isEmpty())
			throw new WrongValueException("Проверка не найдена.");
		// Numbers the new folder entries 1, 2, 3… across every file in this upload; cards already
		// in the folder use no number.
		long orderNum = 1;
		// Цикл по загружаемым файлам
		Media[] medias = e.getMedias();
		for (Media media : medias) {
			try {
				Reader isr;
				if (media.isBinary())
					isr = new InputStreamReader(media.getStreamData(), "UTF-8");
				else
					isr = media.getReaderData();
				BufferedReader reader = new BufferedReader(isr);
				String line;
				PapilonTextDK dk = new PapilonTextDK();
				// Цикл разбора одной дактилокарты. Пустая строка завершает текущую дактилокарту
				while(((line = reader.readLine()) != null) || !dk.getIsNew()) {
					line = (line == null) ? "" : line.trim();
					if(line.length() == 0) {
						if(!dk.getIsNew()) {
							// Открытая дактилокарта. Нужно разобраться с персоной и дактилокартой.
							// Сохраняем персону в БД.
							Person p = new Person();
							// dk.correct fills the new Person, and the object returned by save is
							// the one linked to the card.
							dk.correct(p);
							p = personDAO.save(p);
							// Попытка найти привязанную к этой персоне дактилокарту.
							// Если нет, то создаем новую и сохраняем её.
							List<Dactocard> dList = personDAO.getDactocards(p, dk.getNumb());
							Dactocard d;
							if((dList != null) && !dList.isEmpty()) 
								d = dList.get(0);
							else {
								d = new Dactocard();
								d.setPapilonNum(dk.getNumb());
								d.setPerson(p);
							}
							d.setDactDate(dk.getDact_date());
							d.setDactPlace(dk.getDact_place());
							personDAO.save(d);
							// Попытка найти привязанную к этой проверке дактилокарту.
							// Если нет, то создаем новую и сохраняем её.
							List<DactInFolder> dif = personDAO.getDactInFolders(d, fList.get(0));
							if((dif == null) || dif.isEmpty()) {
								DactInFolder nf = new DactInFolder();
								nf.setDact(d);
								nf.setFolder(fList.get(0));
								nf.setDactDate(d.getDactDate());
								nf.setDactPlace(d.getDactPlace());
								nf.setNumber(orderNum++);
								personDAO.save(nf);
							}
							dk = new PapilonTextDK();
						}
						continue;
					}
					dk.parse(line);
				}
				reader.close();
				isr.close();
			} catch (IOException ee) {
				ee.printStackTrace();
			}
		}
	}
	/** Загрузка папилоновских дактилокарт для корректировки в базе */
	public void onUpload$replaceDK(UploadEvent e) {
		Media[] medias = e.getMedias();
		// Unlike the other handlers, each blank line, even one that closes no record, gives a
		// report row and a lookup.
		List<ReportLine> recList = new ArrayList<ReportLine>();
		// Цикл по загружаемым файлам
		for (Media media : medias) {
			try {
				Reader isr;
				if (media.isBinary())
					isr = new InputStreamReader(media.getStreamData(), "UTF-8");
				else
					isr = media.getReaderData();
				BufferedReader reader = new BufferedReader(isr);
				String line;
				PapilonTextDK dk = new PapilonTextDK();
				// Цикл разбора одной дактилокарты. Пустая строка завершает текущую дактилокарту
				while(((line = reader.readLine()) != null) || !dk.getIsNew()) {
					line = (line == null) ? "" : line.trim();
					if(line.length() == 0) {
						// The row is created before the lookup, so it shows the card's data even
						// when nothing is found.
						ReportLine rec = new ReportLine(dk);
						recList.add(rec);
						// Попытка найти и скорректировать дактилокарты с указанным номером
						List<Dactocard> dlist = personDAO.getDactocards(dk.getNumb());
						if((dlist == null) || dlist.isEmpty()) {
							// Такая дактилокарта не нашлась
							rec.err = 1;
						}
						else {
							rec.cards = dlist.size();
							// Корректируются только лица, совпадающие с данными карты;
							// остальные учитываются как другие лица
							List<Person> pList = new ArrayList<Person>();
							// Runs backwards so remove(i) does not shift indices not yet visited.
							// Example: cards [P1, P2, P1] with only P1 valid give: i=2 accepts P1
							// and updates that card; i=1 removes P2's card, anoth=1; i=0 skips P1,
							// already accepted. Result: cards=3, pers=1, anoth=1.
							for (int i = dlist.size() - 1; i >= 0; i--) {
								Dactocard d = dlist.get(i);
								if(!pList.contains(d.getPerson())) {
									if(dk.isValid(d.getPerson())) {
										pList.add(d.getPerson());
										d.setDactDate(dk.getDact_date());
										d.setDactPlace(dk.getDact_place());
										personDAO.save(d);
									}
									else {
										dlist.remove(i);	
										rec.anoth++;
									}
								}
							}
							// Each accepted person is corrected from the file and saved once.
							rec.pers = pList.size();
							for (Person p : pList) {
								dk.correct(p);
								personDAO.save(p);
							}
						}
						dk = new PapilonTextDK();
					}
					else
						dk.parse(line);
				}
				reader.close();
				isr.close();
			} catch (IOException ee) {
				ee.printStackTrace();
			}
		}
		// Показать список по какому номеру скольким лицам найдено и скорректировано
		DcardsUpdatedController.view(importPapIKWin, recList);
	}
}
