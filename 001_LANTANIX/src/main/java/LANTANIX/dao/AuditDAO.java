/*
 * Reads the audit trail of changes and deletions and turns its rows into lists, counts and views.
 * Two static lookup maps are filled once from AuditDisplayName rows and are shared by every
 * session. The query methods pass JPQL with named or positional parameters to the injected
 * basicDAO. getDeletesTotal and getAllDeletes build their filter with the same getSearchParams, so
 * the count and the pages agree. getAllDeletes and showRecord both branch on the audited table
 * name to load the record by its id: the first adds a text description to each row, and the second
 * opens a form or sets a selection on a session model before navigating.
 */
package LANTANIX.dao;

import LANTANIX.controllers.forms.CommonEvidenceController;
import LANTANIX.controllers.forms.EditDFolderController;
import LANTANIX.controllers.forms.EditDactocardController;
import LANTANIX.controllers.forms.EditPhotoController;
import LANTANIX.controllers.forms.EditSDORMController;
import LANTANIX.controllers.forms.EditSFolderController;
import LANTANIX.controllers.forms.EditSampleController;
import LANTANIX.controllers.forms.MoneyEditController;
import LANTANIX.controllers.forms.RevelationController;
import LANTANIX.controllers.forms.RevelationCpController;
import LANTANIX.core.Address;
import LANTANIX.core.Admitt;
import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.Audit;
import LANTANIX.core.AuditDisplayName;
import LANTANIX.core.AuditLogin;
import LANTANIX.core.BadDoc;
import LANTANIX.core.Crime;
import LANTANIX.core.DactFolder;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.EvidInExp;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.Person;
import LANTANIX.core.Photo;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.Sample;
import LANTANIX.core.SampleFolder;
import LANTANIX.core.SearchDeletes;
import LANTANIX.core.SpecInOMP;
import LANTANIX.core.SubjectPortret;
import LANTANIX.core.User;
import LANTANIX.zk.MainLayoutComposer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.SpringUtil;
import org.zkoss.spring.jpa.BasicDAO;
import org.zkoss.spring.jpa.EntityNotFoundException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Window;

/**
 * One instance per user session, so the injected models are that user's state, but the two static
 * maps are not per session. Transactions are read-only and SUPPORTS: the methods join a caller's
 * transaction or run without one.
 */
@Scope("session")
@Repository
@Transactional(readOnly = true,propagation = Propagation.SUPPORTS)
public class AuditDAO {
	/**
	 * The three model beans hold the current selection (user, crime, person) that the pages
	 * reached from showRecord read after navigation.
	 */
	@Resource private BasicDAO basicDAO;
	@Resource private UserDAO userDAO;
	@Resource private UserModel userModel;
	@Resource private CrimeModel crimeModel;
	@Resource private PersonModel personModel;
	/**
	 * Filled on the first call to the getter and never reloaded, so AuditDisplayName rows added
	 * later are not seen while the class stays loaded.
	 */
	private static Map<String, String> renamer = null; 
	private static Map<String, String> renTable = null; 
	
	/**
	 * Maps names of type 'A' display-name rows to their display text. Being static, it cannot use
	 * the injected field, so it fetches the basicDAO bean from the Spring context by name. If two
	 * rows share a name, the later one in the result wins.
	 */
	public static Map<String, String> getRenamer() {
		if (renamer==null) {
			renamer = new HashMap<String, String>();
			
			BasicDAO bDAO = (BasicDAO) SpringUtil.getBean("basicDAO");
			List<AuditDisplayName> lst = bDAO.find("select a from AuditDisplayName a where a.type='A'");
			for (AuditDisplayName a : lst)
				renamer.put(a.getName(), a.getDisplayName());
		}
		return renamer;
	}
	/**
	 * Same lazy loading as getRenamer, but for rows of type 'T', kept in a separate map.
	 */
	public static Map<String, String> getRenTable() {
		if (renTable==null) {
			renTable = new HashMap<String, String>();
			
			BasicDAO bDAO = (BasicDAO) SpringUtil.getBean("basicDAO");
			List<AuditDisplayName> lst = bDAO.find("select a from AuditDisplayName a where a.type='T'");
			for (AuditDisplayName a : lst)
				renTable.put(a.getName(), a.getDisplayName());
		}
		return renTable;
	}
	public User getUser(String id) {
		return userDAO.reload(id);
	}
	/**
	 * Returns every audit row for one record id, newest first, with no page limit.
	 */
	public List<Audit> getAllEdits(final String recordId) {
		List<Audit> ret = basicDAO.find("select a from Audit a where a.recordId=? order by a.date desc", recordId);
		return ret;
	}
	public List<InfoCard> getIK_CDS(String field) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("field", field);
		// Picks info cards with fixed type, subtype and department codes, both registration fields
		// set, and at least one audit row for the given field. It caps the list at the first 1000
		// by registration date, newest first, before filtering.
		List<InfoCard> ret = basicDAO.find("select ik from InfoCard ik where ik.deletedChar='N' "
				+"and ik.typeCode='01' and ik.subTypeCode='01' and ik.ekcRegDate is not null and ik.ekcRegNum is not null and ik.ekcDepartmentCode='07' "
				+"and exists (select a from Audit a where a.recordId=ik.id and a.field=:field) order by ik.ekcRegDate desc", 0, 1000, params);
			
		// Walks backwards so that removing index i does not shift the indices still to be visited.
		// A card stays only when testIK returns false.
		for (int i=ret.size()-1; i>=0; i--)
			if (testIK(ret.get(i), field))
				ret.remove(i);
		return ret;
	}
	/**
	 * Returns false only when the field has at least two audit rows, the newest new value is "N",
	 * and the one before it has a non-empty new value. Example: newest "N", previous "Y" gives
	 * false and the card is kept. Newest "Y", or only one row, gives true and the card is dropped.
	 */
	public Boolean testIK(InfoCard ik, String field) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ikid", ik.getId());
		params.put("field", field);
		// Sorting by date descending makes index 0 the latest change and index 1 the change before
		// it.
		List<Audit> a = basicDAO.find("select a from Audit a where a.recordId=:ikid and a.field=:field order by a.date desc", 0, -1, params);
		if (a.size()>=2)
			if ("N".equals(a.get(0).getNewValue()))
				if (a.get(1).getNewValue().length()>0)
					return false;
				else
					return true;
			else return true;
		else return true;
	}
	// ======================================== Просмотр удалений =========================================
	
	public Long getDeletesTotal(SearchDeletes search) {
		// Deletions are audit rows whose field is 'DELETED'. The same filter fragment as
		// getAllDeletes keeps this total in line with the pages.
		Map<String, Object> params = new HashMap<String, Object>();
		String q = "select count(a) from Audit a where a.field='DELETED'"+getSearchParams(search, params);
		return basicDAO.findSingle(q, params);
	}
	/**
	 * Returns a fragment in which each condition starts with " and", so it can follow any WHERE
	 * clause. It adds a parameter to params only for a condition it emits, which keeps the query
	 * and the map in step.
	 */
	private String getSearchParams(SearchDeletes search, Map<String, Object> params) {
		String q = "";
		if (search.getDateBeg()!=null) {
			// Both sides are compared as YYYYMMDD strings, so the time of day is ignored and both
			// bounds are inclusive whole days. A row at any hour of the end day still matches.
			q += " and TO_CHAR(a.date,'YYYYMMDD') >= TO_CHAR(:datbeg,'YYYYMMDD')";
			params.put("datbeg", search.getDateBeg());
		}
		if (search.getDateEnd()!=null) {
			q += " and TO_CHAR(a.date,'YYYYMMDD') <= TO_CHAR(:datend,'YYYYMMDD')";
			params.put("datend", search.getDateEnd());
		}
		// A type whose id is empty counts as no table filter.
		if (search.getType()!=null && search.getType().getId().length()>0) {
			q += " and a.table = :table";
			params.put("table", search.getType().getId());
		}
		// An operator with an id takes priority: the department filter is applied only when no
		// operator is chosen.
		if (search.getOperator()!=null && search.getOperator().getId()!=null) {
			q += " and a.user = :oper";
			params.put("oper", search.getOperator());
		}
		else if (search.getDepartment()!=null && search.getDepartment().getUnitCode()!=null) {
			q += " and a.user.departmentCode = :depart";
			params.put("depart", search.getDepartment().getUnitCode());
		}
		return q;
	}
	
	/**
	 * Only sort type 1 gives oldest first. 0, 2 and any other value give newest first.
	 */
	private String getOrderForDeletes(int sortType) {
		switch(sortType) {
		case 0: return " order by a.date desc";
		case 1: return " order by a.date";
		case 2: return " order by a.date desc";
		}
		return " order by a.date desc";		
	}
	public List<Audit> getAllDeletes(SearchDeletes search, int offset, int sortType) {
		Map<String, Object> params = new HashMap<String, Object>();
		String q = "select a from Audit a where a.field='DELETED'"+getSearchParams(search, params);
		// Fixed pages of 20 rows. The offset counts rows, not pages.
		List<Audit> ret = basicDAO.find(q+getOrderForDeletes(sortType), offset, 20, params);
		// For each row, the recorded table name picks the entity class to load by recordId and the
		// text to build from it. Tables not listed here get no additional text.
		for (Audit a : ret)
			if ("T_DIC_ADDRESS".equals(a.getTable())) {
				Address addr;
				try {
					// If the record can no longer be found, the exception is swallowed and the row
					// is shown without additional text.
					addr = (Address) basicDAO.find(Address.class, a.getRecordId());
					a.setAdditionalText(addr.getAddressText());
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_FABULA".equals(a.getTable())) {
				Crime crime;
				try {
					crime = (Crime) basicDAO.find(Crime.class, a.getRecordId());
					a.setAdditionalText(crime.getAddress().getAddressText());
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_PERSON".equals(a.getTable())) {
				Person p;
				try {
					p = (Person) basicDAO.find(Person.class, a.getRecordId());
					a.setAdditionalText(p.getFullName());
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_OMP".equals(a.getTable())) {
				Omp omp;
				try {
					omp = (Omp) basicDAO.find(Omp.class, a.getRecordId());
					a.setAdditionalText(omp.getCrime().getAddress().getAddressText());
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_EVIDENCE".equals(a.getTable())) {
				Evidence ev;
				try {
					ev = (Evidence) basicDAO.find(Evidence.class, a.getRecordId());
					// Combines the crime address with the evidence title, joined by ": ".
					a.setAdditionalText(ev.getCrime().getAddress().getAddressText()+": "+ev.getTitle());
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_EVIDENCE_IN_EXPERTZ".equals(a.getTable())) {
				EvidInExp evex;
				try {
					evex = (EvidInExp) basicDAO.find(EvidInExp.class, a.getRecordId());
					a.setAdditionalText(evex.getExpertz().getCrime().getAddress().getAddressText()+": "+evex.getEvidence().getTitle());
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_DACT_FOLDER".equals(a.getTable())) {
				DactFolder df;
				try {
					df = (DactFolder) basicDAO.find(DactFolder.class, a.getRecordId());
					// The receive date, formatted with DictionariesDAO.DATE_FORMAT, is appended
					// only when present. Otherwise the text is just "N " and the number.
					if (df.getReceive()==null)
						a.setAdditionalText("N "+df.getNumber());
					else
						a.setAdditionalText("N "+df.getNumber()+" от "+DictionariesDAO.DATE_FORMAT.format(df.getReceive()));
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_OMP_SPEC".equals(a.getTable())) {
				SpecInOMP sio;
				try {
					sio = (SpecInOMP) basicDAO.find(SpecInOMP.class, a.getRecordId());
					a.setAdditionalText(sio.getOperator().getFio()+" - "+sio.getOmp().getCrime().getAddress().getAddressText());
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_JOURNAL_OMP".equals(a.getTable())) {
				OmpJournal oj;
				try {
					oj = (OmpJournal) basicDAO.find(OmpJournal.class, a.getRecordId());
					a.setAdditionalText("N "+oj.getNumber()+" ("+oj.getDepartmentText()+"). "+oj.getOmp().getCrime().getAddress().getAddressText());
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_INFO_CARD".equals(a.getTable())) {
				InfoCard ik;
				try {
					ik = (InfoCard) basicDAO.find(InfoCard.class, a.getRecordId());
					a.setAdditionalText(ik.getExpertz().getCrime().getAddress().getAddressText());
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_EXPERTZ".equals(a.getTable())) {
				Expertz ex;
				try {
					ex = (Expertz) basicDAO.find(Expertz.class, a.getRecordId());
					a.setAdditionalText(ex.getTypeText()+", "+ex.getGenusText()+": "+ex.getCrime().getAddress().getAddressText());
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_SAMPLE_FOLDER".equals(a.getTable())) {
				SampleFolder sf;
				try {
					sf = (SampleFolder) basicDAO.find(SampleFolder.class, a.getRecordId());
					// The default label covers any type code other than 02, 03 or 04.
					String t = "Неопознанные образцы";
					if ("02".equals(sf.getTypeCode()))
						t = "Образцы обуви";
					else if ("03".equals(sf.getTypeCode()))
						t = "Образцы орудий взлома";
					else if ("04".equals(sf.getTypeCode()))
						t = "Образцы протекторов шин";
					// As with folders above, the date suffix is added only when a receive date
					// exists.
					if (sf.getReceiveDate()==null)
						a.setAdditionalText(t+". N "+sf.getCheckNum());
					else
						a.setAdditionalText(t+". N "+sf.getCheckNum()+" от "+DictionariesDAO.DATE_FORMAT.format(sf.getReceiveDate()));
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_OPERATORS_ADMITT".equals(a.getTable())) {
				Admitt adm;
				try {
					adm = (Admitt) basicDAO.find(Admitt.class, a.getRecordId());
					a.setAdditionalText(adm.getUser().getFio()+": "+adm.getName());
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_SD_ORM".equals(a.getTable())) {
				AnotherCD_ORM acd;
				try {
					acd = (AnotherCD_ORM) basicDAO.find(AnotherCD_ORM.class, a.getRecordId());
					a.setAdditionalText(acd.getTypeText()+": "+acd.getCrime().getAddress().getAddressText());
				} catch (EntityNotFoundException e) {}
			}
			else if ("T_SYS_INFO_CARD_CP".equals(a.getTable())) {
				SubjectPortret sp;
				try {
					sp = (SubjectPortret) basicDAO.find(SubjectPortret.class, a.getRecordId());
					// Builds the number, then the date if there is one, then ": " and the crime
					// address.
					String t = "N "+sp.getNumber();
					if (sp.getDate()!=null)
						t += " от "+DictionariesDAO.DATE_FORMAT.format(sp.getDate());
					a.setAdditionalText(t+": "+sp.getCrime().getAddress().getAddressText());
				} catch (EntityNotFoundException e) {}
			}
		return ret;
	}	
	
	public List<AuditLogin> getSessions(User user) {
		// Returns at most the 300 most recent login records of the user.
		String q = "select a from AuditLogin a where a.user=:user order by a.loginDate desc";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user", user);
		return basicDAO.find(q, 0, 300, params);
	}
	
	public List<InfoCard> getChangesIK(Date start, Date stop, String depCode, String accType, DictUnit areaDU) {
		// The department's dictionary entry decides which register is used. A refer code of "1"
		// selects the ekc columns, and any other value selects the ekp columns.
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", depCode);
		Map<String, Object> params = new HashMap<String, Object>();
		String q = "select ik from InfoCard ik where ik.deletedChar='N' and ik.typeCode=:type";
		params.put("type", accType);
		if ("1".equals(depDU.getReferCode())) { // ЭКЦ
			q += " and ik.ekcDepartmentCode=:depCode and ik.ekcRegNum is not null";
		} else {
			q += " and ik.ekpDepartmentCode=:depCode and ik.ekpRegNum is not null";
		}
		// depCode is bound to whichever department column the branch above chose.
		params.put("depCode", depCode);	
		// The area filter applies only when an area with a unit code is given.
		if (areaDU!=null && areaDU.getUnitCode()!=null) {
			q += " and ik.expertz.crime.address.areaCode = :area";
			params.put("area", areaDU.getUnitCode());
		}
		
		// The audit rows are matched on the crime's id, not the card's id, so a card qualifies
		// when its linked crime had any of the three listed fields changed between start and stop,
		// comparing whole days inclusively.
		q += " and exists(select a from Audit a where a.recordId=ik.expertz.crime.id and TO_CHAR(a.date,'YYYYMMDD') >= TO_CHAR(:start,'YYYYMMDD') and TO_CHAR(a.date,'YYYYMMDD') <= TO_CHAR(:stop,'YYYYMMDD') and a.field in('T_SYS_FABULA.F_N_DELA','T_SYS_FABULA.F_UK_NUMBER','T_SYS_FABULA.F_KAT_DELA'))";
		params.put("start", start);
		params.put("stop", stop);		
		
		q += " order by ik.updateDt desc";
		// Takes at most 200 cards, most recently updated first.
		List<InfoCard> ret = basicDAO.find(q, 0, 200, params);
		// Copies the register number and date of the chosen branch into the common regNum and
		// regDate, so callers read one pair whichever register applies.
		for (InfoCard ik : ret) {
			if ("1".equals(depDU.getReferCode())) {
				ik.setRegNum(ik.getEkcRegNum());
				ik.setRegDate(ik.getEkcRegDate());				
			}
			else {
				ik.setRegNum(ik.getEkpRegNum());
				ik.setRegDate(ik.getEkpRegDate());				
			}
		}
		return ret;
	}
	
	// ================== Просмотр объекта удаления ==================
	
	public void showRecord(Audit a, Window w) {
		// Branches on the table name. Some tables open a form controller's view in window w.
		// Others set a selection on a session model and navigate to a page label. Several set
		// "histDelete" as the return label, but the person, crime and OMP branches do not. A
		// missing record raises a WrongValueException saying the data is absent.
		if ("T_SYS_SD_ORM".equals(a.getTable())) { // карточки СД и ОРМ
			try {
				AnotherCD_ORM sd = (AnotherCD_ORM) basicDAO.find(AnotherCD_ORM.class, a.getRecordId());
				EditSDORMController.view(w, sd);
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else if ("T_SYS_OPERATORS".equals(a.getTable())) { // сотрудники ЭКЦ
			try {
				User user = (User) basicDAO.find(User.class, a.getRecordId());
				// The selection and return label are set before navigation, because the target
				// page reads them from the session model.
				userModel.setSelectedUser(user);
				userModel.setReturnLabel("histDelete");
				MainLayoutComposer.goTo("oneUser");
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}				
		else if ("T_SYS_PERSON_DACT".equals(a.getTable())) { // дактилокарты
			try {
				Dactocard d = (Dactocard) basicDAO.find(Dactocard.class, a.getRecordId());
				EditDactocardController.view(w, d);
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else if ("T_SYS_PERSON_PHOTO".equals(a.getTable())) { // фото
			try {
				Photo p = (Photo) basicDAO.find(Photo.class, a.getRecordId());
				EditPhotoController.view(w, p);
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else if ("T_SYS_OMP".equals(a.getTable())) { // ОМП
			try {
				Omp omp = (Omp) basicDAO.find(Omp.class, a.getRecordId());
				// The OMP page takes a journal entry as its selection, so the loaded Omp is
				// wrapped in a new OmpJournal marked deletedChar "Y" rather than loading an
				// existing journal.
				OmpJournal j = new OmpJournal(); 
				j.setDeletedChar("Y");
				j.setOmp(omp);
				crimeModel.setSelectedOMP(j);
				crimeModel.setSelectedCrime(omp.getCrime());
				MainLayoutComposer.goTo("oneOMP");
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else if ("T_SYS_EVIDENCE".equals(a.getTable())) { // доп информация
			try {
				Evidence ev = (Evidence) basicDAO.find(Evidence.class, a.getRecordId());
				CommonEvidenceController.view(w, ev.getCrime(), ev, null, ev.getOmp());
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else if ("T_SYS_INFO_CARD".equals(a.getTable())) { // ИК
			try {
				InfoCard ik = (InfoCard) basicDAO.find(InfoCard.class, a.getRecordId());
				crimeModel.setReturnLabel("histDelete");
				crimeModel.setSelectedIk(ik);
				crimeModel.setSelectedCrime(ik.getExpertz().getCrime());
				// Navigates through crimeModel.goTo, not MainLayoutComposer.goTo as the other
				// branches do.
				crimeModel.goTo("oneIK"); 
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else if ("T_SYS_INFO_CARD_CP".equals(a.getTable())) { // Изображение части лица
			try {
				SubjectPortret sp = (SubjectPortret) basicDAO.find(SubjectPortret.class, a.getRecordId());
				crimeModel.setReturnLabel("histDelete");
				crimeModel.setSelectedSP(sp);
				crimeModel.setSelectedCrime(sp.getCrime());
				crimeModel.goTo("oneSP"); 
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else if ("T_SYS_EXPERTZ".equals(a.getTable())) { // Экспертиза
			try {
				Expertz exp = (Expertz) basicDAO.find(Expertz.class, a.getRecordId());
				crimeModel.setReturnLabel("histDelete");
				crimeModel.setSelectedExpertz(exp);
				crimeModel.setSelectedCrime(exp.getCrime());
				crimeModel.goTo("oneExp"); 
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}				
		else if ("T_SYS_CP_REVELATION".equals(a.getTable())) { // Опознание кт
			try {
				RevelationCP rCP = (RevelationCP) basicDAO.find(RevelationCP.class, a.getRecordId());
				RevelationCpController.view(w, rCP);
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else if ("T_SYS_PERSON_TED".equals(a.getTable())) { // ТЭД
			try {
				BadDoc doc = (BadDoc) basicDAO.find(BadDoc.class, a.getRecordId());
				MoneyEditController.view(w, doc);
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}	
		else if ("T_SYS_OPERATORS_ADMITT".equals(a.getTable())) { // допуск
			try {
				Admitt adm = (Admitt) basicDAO.find(Admitt.class, a.getRecordId());
				// An admittance record is shown through the page of the user it belongs to.
				userModel.setSelectedUser(adm.getUser());
				userModel.setReturnLabel("histDelete");
				MainLayoutComposer.goTo("oneUser");
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}				
		else if ("T_SYS_PERSON_SAMPLE".equals(a.getTable())) { // образец
			try {
				Sample s = (Sample) basicDAO.find(Sample.class, a.getRecordId());
				EditSampleController.view(w, s);
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}		
		else if ("T_SYS_SAMPLE_FOLDER".equals(a.getTable())) { // папка образцов
			try {
				SampleFolder sf = (SampleFolder) basicDAO.find(SampleFolder.class, a.getRecordId());
				EditSFolderController.view(w, sf);
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}		
		else if ("T_SYS_EVIDENCE_IN_EXPERTZ".equals(a.getTable())) { // направление
			try {
				EvidInExp eie = (EvidInExp) basicDAO.find(EvidInExp.class, a.getRecordId());
				crimeModel.setReturnLabel("histDelete");
				// A link between evidence and an expertise is shown through that expertise's page,
				// with the expertise's crime selected.
				crimeModel.setSelectedExpertz(eie.getExpertz());
				crimeModel.setSelectedCrime(eie.getExpertz().getCrime());
				crimeModel.goTo("oneExp"); 
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}			
		else if ("T_SYS_DACT_FOLDER".equals(a.getTable())) { // дактофолдер
			try {
				DactFolder df = (DactFolder) basicDAO.find(DactFolder.class, a.getRecordId());
				EditDFolderController.view(w, df);
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}					
		else if ("T_SYS_PERSON".equals(a.getTable())) { // персона
			try {
				Person person = (Person) basicDAO.find(Person.class, a.getRecordId());
				personModel.setSelectedPerson(person);
				MainLayoutComposer.goTo("onePerson"); 
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else if ("T_SYS_REVELATION".equals(a.getTable())) { // опознание
			try {
				Revelation rev = (Revelation) basicDAO.find(Revelation.class, a.getRecordId());
				RevelationController.view(w, rev);
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else if ("T_SYS_OMP_SPEC".equals(a.getTable())) { // специалист ОМП
			try {
				SpecInOMP link = (SpecInOMP) basicDAO.find(SpecInOMP.class, a.getRecordId());
				// The specialist link is shown through its OMP, wrapped in a new journal entry
				// like the T_SYS_OMP branch, but without setting deletedChar.
				Omp omp = link.getOmp();
				OmpJournal j = new OmpJournal(); 
				j.setOmp(omp);
				crimeModel.setSelectedOMP(j);
				crimeModel.setSelectedCrime(omp.getCrime());
				MainLayoutComposer.goTo("oneOMP");
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else if ("T_SYS_FABULA".equals(a.getTable())) { // преступление
			try {
				Crime crime = (Crime) basicDAO.find(Crime.class, a.getRecordId());
				crimeModel.setSelectedCrime(crime);
				MainLayoutComposer.goTo("oneCrime");
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else if ("T_SYS_JOURNAL_OMP".equals(a.getTable())) { // заявка осмотра
			try {
				OmpJournal j = (OmpJournal) basicDAO.find(OmpJournal.class, a.getRecordId());
				// Here an existing journal entry is loaded and selected directly, and the crime is
				// reached through its Omp.
				crimeModel.setSelectedOMP(j);
				crimeModel.setSelectedCrime(j.getOmp().getCrime());
				MainLayoutComposer.goTo("oneOMP");
			} catch (EntityNotFoundException e) {
				throw new WrongValueException("Данные отсутствуют в базе.");
			}
		}
		else
			throw new WrongValueException("Простотр данного объекта не реализован.");
	}
}
