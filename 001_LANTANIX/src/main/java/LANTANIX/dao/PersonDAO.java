/*
 * Reads and writes persons and their linked records (dactocards, folder links, photos, samples,
 * revelations, bad documents, evidence) through the injected BasicDAO. Every query filters on
 * deletedChar: 'N' selects live rows and 'Y' selects deleted ones. Reads run under the class-level
 * read-only SUPPORTS transaction, while each save overrides it to writable and stamps the session
 * user's id. Several list getters call the setProperties overloads to fill revelation, double and
 * folder fields, and the revelation flags for cards, photos and samples are computed only when
 * SizesDAO.isRevelationsOldMethod() is true. getPersons and getTotal share one filter built by
 * getQuery, so the count and the list use the same criteria.
 */
package LANTANIX.dao;

import LANTANIX.core.BadDoc;
import LANTANIX.core.Crime;
import LANTANIX.core.DactFolder;
import LANTANIX.core.DactInFolder;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.Omp;
import LANTANIX.core.Person;
import LANTANIX.core.Photo;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.Sample;
import LANTANIX.core.SearchPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;
import org.zkoss.spring.jpa.EntityNotFoundException;

/**
 * Session scope gives each HTTP session its own instance, so the injected SessionUser is the user
 * who is saving within that session.
 */
@Scope("session")
@Repository
@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
public class PersonDAO {

	/**
	 * Runs every query: positional "?" queries take an Object array, and named ":x" queries take a
	 * map plus an offset and a row limit.
	 */
	@Resource private BasicDAO basicDAO;
	/**
	 * Its getUser() must be non-null whenever a save method runs, since each save reads the user
	 * id from it.
	 */
	@Resource private SessionUser user;
	
	///////// Папки для дактокарты. ////////////////
	public List<DactInFolder> getDactInFolders(Dactocard d, DactFolder df) {
		// Returns the live links that place card d in folder df; both must match.
		return basicDAO.find("select fl from DactInFolder fl where fl.deletedChar='N'"
				+ " and fl.dact=? and fl.folder=?", new Object [] {d, df});
	}
	///////// список папок. ////////////////////////
	public List<DactFolder> getDactFolders(String number, DictUnit depart) {
		// depart must be non-null, because its unit code is read before the query runs. Rows come
		// newest receive date first.
		List<DactFolder> ret = basicDAO.find("select f from DactFolder f where f.deletedChar='N'"
			+ " and f.number=? and f.departmentCode=? ORDER BY f.receive DESC",
			new Object [] {number, depart.getUnitCode()});
		return ret;
	}
	//////// Дактокарты. //////////////////////////////////////
	public List<Dactocard> getDactocards(Person person) {
		// Each returned card then gets setProperties with folder info, which adds one query per
		// card plus up to two revelation queries.
		List<Dactocard> ret = basicDAO.find("select d from Dactocard d where d.deletedChar='N' and d.person=?",
				new Object [] {person});
		// When find returns null, both branches return the same null.
		if (ret != null) {
			for (Dactocard d : ret) {
				setProperties(d, true);
			}
		} else
			return ret;
		return ret;
	}
	//Ревеляции с дактокартой
	public List<Revelation> getRevels(Dactocard d) {
		// Matches d on either side, so a revelation is found whether d is its first or its second
		// card.
		List<Revelation> ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and (r.dactocard1=? or r.dactocard2=?)", new Object [] {d, d});
		return ret;
	}
	//Ревеляции с образцом
	public List<Revelation> getRevels(Sample s) {
		// Finds only revelations tied directly to the sample.
		List<Revelation> ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.sample=?", new Object [] {s});
		return ret;
	}
	public List<DactInFolder> getFolders(Dactocard d) {
		List<DactInFolder> ret = basicDAO.find("select f from DactInFolder f where f.deletedChar='N' and f.dact=?", new Object [] {d});
		return ret;
	}
	public List<Dactocard> getDactocards(String number) {
		// Searches all persons by card number; the (Person, String) overload below narrows this to
		// one person.
		List<Dactocard> ret = basicDAO.find("select d from Dactocard d where d.deletedChar='N' and d.papilonNum=?", new Object [] {number});
		return ret;
	}
	public List<Dactocard> getDactocards(Person person, String number) {
		List<Dactocard> ret = basicDAO.find("select d from Dactocard d where d.deletedChar='N' and d.person=? and d.papilonNum=?",
				new Object [] {person, number});
		return ret;
	}
	//////////// Фотографии. //////////////////////////////////////
	public List<Photo> getPhotos(Person person) {
		List<Photo> ret = basicDAO.find("select p from Photo p where p.deletedChar='N' and p.person=?",
				new Object [] {person});
		// Flags are filled only in old-method mode; otherwise the photos come back with their
		// flags untouched.
		if (ret != null && SizesDAO.isRevelationsOldMethod()) {
			for (Photo p : ret) {
				setProperties(p);
			}
		} else
			return ret;
		return ret;
	}
	//Ревеляции и дупликации с фотографией
	public List<RevelationCP> getRevelCPs(Photo p) {
		// Both revelations and duplicates are returned, from either photo side.
		List<RevelationCP> ret = basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and (r.photo1=? or r.photo2=?)", new Object [] {p, p});
		return ret;
	}
	public List<BadDoc> getBadDocs(Person person) {
		// BadDoc links to the person by raw id rather than by entity, so person must be non-null
		// and already have an id.
		List<BadDoc> ret = basicDAO.find("select bd from BadDoc bd where bd.deletedChar='N' and bd.personId=?", new Object [] {person.getId()});
		return ret;
	}
	//Образцы
	public List<Sample> getSamples(Person person) {
		List<Sample> ret = basicDAO.find("select s from Sample s where s.deletedChar='N' and s.person=?", new Object [] {person});
		if (ret != null && SizesDAO.isRevelationsOldMethod()) {
			for (Sample s : ret) {
				setProperties(s);
			}
		} else
			return ret;
		return ret;
	}
	///////// Эпизоды
	public List<Crime> getEpizodes(Person person) {
		// EXISTS makes each crime appear once even when the person has several evidence rows in
		// it.
		List<Crime> ret = basicDAO.find("select c from Crime c where c.deletedChar='N' and EXISTS(select e from Evidence e where e.deletedChar='N' and e.crime=c and e.person=?)",
				new Object [] {person});
		return ret;
	}
	public List<Evidence> getEvidences(Person person) {
		return basicDAO.find("select e from Evidence e where e.deletedChar='N' and e.person=?", new Object [] {person});
	}
	///////// Свойства.
	public void setProperties(Dactocard d, boolean folderInfo) {
		// Joins the numbers of all live folders holding the card, in query order; for example,
		// folders "12" and "7" give "12, 7", and no folders give an empty line. The date and place
		// are taken from the first link that has them, and only if the card lacks its own.
		if (folderInfo) {
			List<DactInFolder> dif = basicDAO.find("select f from DactInFolder f where f.deletedChar='N' and f.dact=?", new Object [] {d});
			String line = "";
			if (dif != null) {
				for (DactInFolder df : dif) {
					if (line.length() > 0) line += ", ";
					line += df.getFolder().getNumber();
					if (d.getDactDate() == null) d.setDactDate(df.getDactDate());
					if (d.getDactPlace() == null) d.setDactPlace(df.getDactPlace());
				}
			}
			d.setFoldersLine(line);
		}
		// Each check fetches at most one row, because only existence matters. hasRevelations
		// counts only 'R' rows where the card is dactocard1, and hasDoubles counts 'D' rows on
		// either side.
		if (SizesDAO.isRevelationsOldMethod()) {
			//Подключение к ревеляциям и дупликациям старых версий.
			Map<String, Object> prm = new HashMap<String, Object>();
			prm.put("dcard", d);
			String query = "select r from Revelation r where r.deletedChar='N' and r.typeCode='R' and r.dactocard1 = :dcard";
			List<Revelation> rev = basicDAO.find(query, 0, 1, prm);
			d.setHasRevelations(rev != null && !rev.isEmpty());
			// The same map is reused: the first query binds only dcard, and this second key is
			// added for the double query, which binds both.
			prm.put("dcard2", d);
			query = "select r from Revelation r where r.deletedChar='N' and r.typeCode='D' and (r.dactocard1 = :dcard or r.dactocard2 = :dcard2)";
			rev = basicDAO.find(query, 0, 1, prm);
			d.setHasDoubles(rev != null && !rev.isEmpty());
		}
	}
	///////// фото.
	public void setProperties(Photo p) {
		// Works like the dactocard check: 'R' rows count only as photo1, and 'D' rows count on
		// either side.
		if (SizesDAO.isRevelationsOldMethod()) {
			//Подключение к ревеляциям и дупликациям старых версий.
			Map<String, Object> prm = new HashMap<String, Object>();
			prm.put("photo1", p);
			String query = "select r from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.photo1 = :photo1";
			List<RevelationCP> rev = basicDAO.find(query, 0, 1, prm);
			p.setHasRevelations(rev != null && !rev.isEmpty());
			prm.put("photo2", p);
			query = "select r from RevelationCP r where r.deletedChar='N' and r.typeCode='D' and (r.photo1 = :photo1 or r.photo2 = :photo2)";
			rev = basicDAO.find(query, 0, 1, prm);
			p.setHasDoubles(rev != null && !rev.isEmpty());
		}
	}
	///////// образцы.
	public void setProperties(Sample s) {
		// Samples have only a revelation flag, computed from 'S' rows; no double check is made.
		if (SizesDAO.isRevelationsOldMethod()) {
			//Подключение к ревеляциям и дупликациям старых версий.
			Map<String, Object> prm = new HashMap<String, Object>();
			prm.put("sample", s);
			String query = "select r from Revelation r where r.deletedChar='N' and r.typeCode='S' and r.sample = :sample";
			List<Revelation> rev = basicDAO.find(query, 0, 1, prm);
			s.setHasRevelations(rev != null && !rev.isEmpty());
		}
	}
	///////// Поиск.
	public List<Person> getPersons(SearchPerson search) {
		// The list is capped at 200 rows from offset 0, while getTotal counts every match. A
		// 350-person match shows 200 rows with a total of 350.
		Map<String, Object> prm = new HashMap<String, Object>();
		String q = "select p" + getQuery(prm, search);
		return basicDAO.find(q, 0, 200, prm);
	}
	public String getTotal(SearchPerson search) {
		Map<String, Object> prm = new HashMap<String, Object>();
		String q = "select count(p)" + getQuery(prm, search);
		// The count is returned as text, built by string concatenation.
		return basicDAO.findSingle(q, prm) + "";
	}
	/**
	 * Returns the query tail that starts with " from Person p" and fills prm with its named
	 * parameters; the caller prepends the select clause. A non-blank fast string takes over
	 * completely, so every detailed field and every existence filter is then ignored.
	 */
	private String getQuery(Map<String, Object> prm, SearchPerson search) {
		String q = " from Person p where p.deletedChar='N'";
		if (search.getFast() != null && search.getFast().trim().length() > 0) {
			q += " and p.isCorpse='N'";
			// Tokens are split on single spaces and mapped by position to last name, first name,
			// middle name and birth year. "Ivanov Ivan" gives lastName LIKE 'IVANOV%' and
			// firstName LIKE 'IVAN%'. With a doubled space, "A  B" yields an empty second token
			// that is skipped but still takes its slot, so B is matched against midName.
			String[] shablones = search.getFast().trim().split(" ");
			if (shablones.length > 0 && shablones[0].trim().length() > 0) {
				q += " and UPPER(p.lastName) LIKE :par0";
				prm.put("par0", shablones[0].trim().toUpperCase() + "%");
			}
			if (shablones.length > 1 && shablones[1].trim().length() > 0) {
				q += " and UPPER(p.firstName) LIKE :par1";
				prm.put("par1", shablones[1].trim().toUpperCase() + "%");
			}
			if (shablones.length > 2 && shablones[2].trim().length() > 0) {
				q += " and UPPER(p.midName) LIKE :par2";
				prm.put("par2", shablones[2].trim().toUpperCase() + "%");
			}
			if (shablones.length > 3 && shablones[3].trim().length() > 0) {
				q += " and UPPER(p.birthYear) LIKE :par3";
				// The year token is a suffix match, so "85" gives '%85' and matches "1985".
				prm.put("par3", "%" + shablones[3].trim().toUpperCase());
			}
		} else {
			// In detailed mode, the first search type selects the living and the second selects
			// corpses. Any other vid adds no corpse filter, and only the shared filters below
			// apply.
			if (DictionariesDAO.SEARCH_PERSONS_TYPES[0].equals(search.getVid())) {
				//Живые.
				q += " and p.isCorpse='N'";
				if (search.getFamily() != null && search.getFamily().trim().length() > 0) {
					q += " and UPPER(p.lastName) LIKE :par0";
					// A user "*" becomes the "%" wildcard, and no wildcard is added implicitly, so
					// "IVAN" matches exactly while "IVAN*" matches as a prefix.
					prm.put("par0", search.getFamily().trim().replace('*', '%').toUpperCase());
				}
				if (search.getName() != null && search.getName().trim().length() > 0) {
					q += " and UPPER(p.firstName) LIKE :par1";
					prm.put("par1", search.getName().trim().replace('*', '%').toUpperCase());
				}
				if (search.getFather() != null && search.getFather().trim().length() > 0) {
					q += " and UPPER(p.midName) LIKE :par2";
					prm.put("par2", search.getFather().trim().replace('*', '%').toUpperCase());
				}
				if (search.getYearBeg() != null && search.getYearBeg().trim().length() > 0) {
					// birthYear is compared as text, which orders correctly only while both sides
					// are four-digit years.
					q += " and p.birthYear >= :yBeg";
					prm.put("yBeg", search.getYearBeg().trim());
				}
				if (search.getYearEnd() != null && search.getYearEnd().trim().length() > 0) {
					q += " and p.birthYear <= :yEnd";
					prm.put("yEnd", search.getYearEnd().trim());
				}
				if (search.getDateBeg() != null) {
					// Both sides are formatted as YYYYMMDD, so time of day is ignored and both day
					// bounds are inclusive.
					q += " and TO_CHAR(p.birthDate,'YYYYMMDD') >= TO_CHAR(:bdate,'YYYYMMDD')";
					prm.put("bdate", search.getDateBeg());
				}
				if (search.getDateEnd() != null) {
					q += " and TO_CHAR(p.birthDate,'YYYYMMDD') <= TO_CHAR(:edate,'YYYYMMDD')";
					prm.put("edate", search.getDateEnd());
				}
				if (search.getPlace() != null && search.getPlace().trim().length() > 0) {
					q += " and UPPER(p.birthPlace) LIKE :place";
					prm.put("place", search.getPlace().trim().replace('*', '%').toUpperCase());
				}
			} else if (DictionariesDAO.SEARCH_PERSONS_TYPES[1].equals(search.getVid())){ 
				//Трупы.
				q += " and p.isCorpse='Y'";
				if (search.getFindBeg() != null) {
					q += " and TO_CHAR(p.findDate,'YYYYMMDD') >= TO_CHAR(:findBeg,'YYYYMMDD')";
					prm.put("findBeg", search.getFindBeg());
				}
				if (search.getFindEnd() != null) {
					q += " and TO_CHAR(p.findDate,'YYYYMMDD') <= TO_CHAR(:findEnd,'YYYYMMDD')";
					prm.put("findEnd", search.getFindEnd());
				}
				if (search.getNumUGD() != null && search.getNumUGD().trim().length() > 0) {
					q += " and UPPER(p.numDela) LIKE :numugd";
					prm.put("numugd", search.getNumUGD().trim().replace('*', '%').toUpperCase());
				}
				if (search.getNumKUSP() != null && search.getNumKUSP().trim().length() > 0) {
					q += " and UPPER(p.kusp) LIKE :kusp";
					prm.put("kusp", search.getNumKUSP().trim().replace('*', '%').toUpperCase());
				}
				if (search.getFindPlace() != null && search.getFindPlace().trim().length() > 0) {
					// The "place" key is also used in the living branch, but only one branch runs
					// per call, so the two never collide.
					q += " and UPPER(p.corpsePlace) LIKE :place";
					prm.put("place", search.getFindPlace().trim().replace('*', '%').toUpperCase());
				}
			}
			// The filters from here down apply to both the living and the corpse search.
			if (search.getDactsExist() != null && search.getDactsExist()) {
				q += " and EXISTS (select d from Dactocard d where d.deletedChar='N' and d.person=p)";
			}
			if (search.getPhotosExist() != null && search.getPhotosExist()) {
				q += " and EXISTS (select ph from Photo ph where ph.deletedChar='N' and ph.person=p)";
			}
			if (search.getDkNumber() != null && search.getDkNumber().trim().length() > 0) {
				q += " and EXISTS(select dk from Dactocard dk where dk.deletedChar='N' and dk.person=p and dk.papilonNum LIKE :dkNum)";
				// Unlike the name fields, the card number pattern is not uppercased.
				prm.put("dkNum", search.getDkNumber().trim().replace('*', '%'));
			}
			// One EXISTS clause is opened when any revelation criterion is present and closed
			// below, so the date bounds and department must all hold for the same revelation row.
			// Only the person's cards in the dactocard1 position count.
			if (search.getRevBeg() != null || search.getRevEnd() != null 
					|| (search.getDepDU() != null && search.getDepDU().getUnitCode() != null)) {
				q += " and EXISTS(select rev from Revelation rev where rev.deletedChar='N' and rev.typeCode='R' and rev.dactocard1.person=p";
				if (search.getRevBeg() != null) {
					q += " and TO_CHAR(rev.date,'YYYYMMDD') >= TO_CHAR(:revBeg,'YYYYMMDD')";
					prm.put("revBeg", search.getRevBeg());
				}
				if (search.getRevEnd() != null) {
					q += " and TO_CHAR(rev.date,'YYYYMMDD') <= TO_CHAR(:revEnd,'YYYYMMDD')";
					prm.put("revEnd", search.getRevEnd());
				}
				if (search.getDepDU() != null && search.getDepDU().getUnitCode() != null) {
					q += " and rev.departmentCode=:depCode";
					prm.put("depCode", search.getDepDU().getUnitCode());
				}
				q += ")";
			}
			// Duplicates match the person's card on either side, mirroring the hasDoubles rule in
			// setProperties(Person).
			if (search.getDouBeg() != null || search.getDouEnd() != null) {
				q += " and EXISTS(select rev from Revelation rev where rev.deletedChar='N' and rev.typeCode='D' and (rev.dactocard1.person=p or rev.dactocard2.person=p)";
				if (search.getDouBeg() != null) {
					q += " and TO_CHAR(rev.date,'YYYYMMDD') >= TO_CHAR(:douBeg,'YYYYMMDD')";
					prm.put("douBeg", search.getDouBeg());
				}
				if (search.getDouEnd() != null) {
					q += " and TO_CHAR(rev.date,'YYYYMMDD') <= TO_CHAR(:douEnd,'YYYYMMDD')";
					prm.put("douEnd", search.getDouEnd());
				}
				q += ")";
			}
		}
		return q;
	}
	/**
	 * Issues two count queries per person; list must be non-null.
	 */
	public void setProperties(List<Person> list) {
		for (Person p : list) {
			setProperties(p);
		}
	}
	public void setProperties(Person person) {
		// A count above zero sets the flag. The result is cast to Long and unboxed, so the count
		// query must return a number.
		String query = "select count(r) from Revelation r where r.deletedChar='N' and r.typeCode='R' and r.dactocard1.person=?";
		Long n = (Long)basicDAO.findSingle(query, new Object[] {person});
		person.setHasRevelations(n > 0);
		query = "select count(r) from Revelation r where r.deletedChar='N' and r.typeCode='D' and (r.dactocard1.person=? or r.dactocard2.person=?)";
		n = (Long)basicDAO.findSingle(query, new Object[] {person, person});
		person.setHasDoubles(n > 0);
	}
	/////////////////////////////////////
	public Person reload(Person person) {
		// Returns a fresh entity from the store; a null person, a missing id or a not-found id
		// returns the argument unchanged.
		if (person == null || person.getId() == null) return person;
		try {
			return (Person)basicDAO.find(Person.class, person.getId());
		} catch (EntityNotFoundException e) {
			return person;
		}
	}
	/**
	 * Returns null when no card has this id, instead of throwing.
	 */
	public Dactocard getDactocardById(String id) {
		try {
			return (Dactocard)basicDAO.find(Dactocard.class, id);
		} catch (EntityNotFoundException e) {
			return null;
		}
	}
	public Sample getSampleById(String id) {
		try {
			return (Sample)basicDAO.find(Sample.class, id);
		} catch (EntityNotFoundException e) {
			return null;
		}
	}
	public Photo getPhotoById(String id) {
		try {
			return (Photo)basicDAO.find(Photo.class, id);
		} catch (EntityNotFoundException e) {
			return null;
		}
	}
	//////////////////////////////////////
	@Transactional(readOnly=false)
	public void save(Dactocard d) {
		// An entity that already has an id is merged, and one without an id is persisted as new.
		// The same rule holds in every save below.
		d.setUserId(user.getUser().getId());
		if (d.getId() != null)
			basicDAO.merge(d);
		else
			basicDAO.persist(d);
	}
	@Transactional(readOnly=false)
	public void save(Photo p) {
		// Cuts the attached person's birth year to four characters, so "1985-03" becomes "1985",
		// before the photo is saved.
		if (p.getPerson() != null && p.getPerson().getBirthYear() != null && p.getPerson().getBirthYear().length() > 4) {
			p.getPerson().setBirthYear(p.getPerson().getBirthYear().substring(0, 4));
		}
		p.setUserId(user.getUser().getId());
		if (p.getId() != null)
			basicDAO.merge(p);
		else
			basicDAO.persist(p);
	}
	@Transactional(readOnly=false)
	public void save(Sample s) {
		s.setUserId(user.getUser().getId());
		if (s.getId() != null)
			basicDAO.merge(s);
		else
			basicDAO.persist(s);
	}
	@Transactional(readOnly=false)
	public void save(DactInFolder d) {
		d.setUserId(user.getUser().getId());
		if (d.getId() != null)
			basicDAO.merge(d);
		else
			basicDAO.persist(d);
	}
	@Transactional(readOnly=false)
	public Person save(Person p) {
		p.setUserId(user.getUser().getId());
		// Corpses skip the duplicate lookup. soft is set to "ZK" only when an existing corpse is
		// merged, and a new corpse is persisted without it.
		if ("Y".equals(p.getIsCorpse())) {	//Трупы сохраняются без поиска совпадающей персоны.
			if (p.getId() != null) {
				p.setSoft("ZK");
				basicDAO.merge(p);
			} else {
				basicDAO.persist(p);
			}
			return p;
		}
		// Date.getYear() counts from 1900, so a 1985 birth date gives 85 + 1900 = "1985",
		// overwriting any typed year.
		if (p.getBirthDate() != null)
			p.setBirthYear((p.getBirthDate().getYear() + 1900) + "");
		// An existing person is merged as is, with no duplicate lookup and no soft change.
		if (p.getId() != null) {
			basicDAO.merge(p);
		} else {
			//Ищем такую же персону (ФИО, дата или год рождения, место рождения).
			Map<String, Object> prm = new HashMap<String, Object>();
			// nvl replaces null with the same placeholder on both sides, so a missing name part
			// matches only a stored missing part; the comparison ignores case.
			String q = "select p from Person p where p.deletedChar='N'"
				+ " and UPPER(nvl(p.lastName,'[NONE]')) = UPPER(nvl(:plast,'[NONE]'))"
				+ " and UPPER(nvl(p.firstName,'[NONE]')) = UPPER(nvl(:first,'[NONE]'))"
				+ " and UPPER(nvl(p.midName,'[NONE]')) = UPPER(nvl(:mid,'[NONE]'))";
			prm.put("plast", p.getLastName());
			prm.put("first", p.getFirstName());
			prm.put("mid", p.getMidName());
			// A full birth date takes precedence. A year is used only when it is exactly four
			// characters, and otherwise no birth condition is added.
			if (p.getBirthDate() != null) {
				q += " and TO_CHAR(p.birthDate,'YYYYMMDD') = TO_CHAR(:birth,'YYYYMMDD')";
				prm.put("birth", p.getBirthDate());
			} else
				if (p.getBirthYear() != null && p.getBirthYear().length() == 4) {
				q += " and p.birthYear = :byear";
				prm.put("byear",  p.getBirthYear());
			}
			if (p.getBirthPlace() != null && p.getBirthPlace().trim().length() > 0) {
				// The stored place is uppercased and compared with the uppercased input, without a
				// wildcard.
				q += " and UPPER(p.birthPlace) = :place";
				prm.put("place", p.getBirthPlace().toUpperCase());
			}
			// If a match exists, that stored person is returned and p is not persisted, so callers
			// must use the returned instance rather than p.
			List<Person> lp = basicDAO.find(q, 0, 1, prm);
			if (lp != null && !lp.isEmpty()) {
				return lp.get(0);
			}
			p.setSoft("ZK");
			basicDAO.persist(p);
		}
		return p;
	}
	/**
	 * Returns the first live evidence with the fixed title for this person, omp and omp's crime,
	 * or null when none exists; omp must be non-null.
	 */
	public Evidence getDactocard(Person person, Omp omp) {
		List<Evidence> ret = basicDAO.find("select ev from Evidence ev where ev.deletedChar='N' and ev.title=?"
				+ " and ev.crime=? and ev.omp=? and ev.person=?",
				new Object[] {"дактокарта", omp.getCrime(), omp, person});
		if (ret != null && !ret.isEmpty()) {
			return ret.get(0);
		}
		return null;
	}
	public List<Revelation> getDeletedRevels(Person person) {
		List<Revelation> ret = new ArrayList<Revelation>();
		// Cards are read without a deletedChar filter, so deleted revelations of deleted cards are
		// also collected; this costs one query per card.
		List<Dactocard> ds = basicDAO.find("select d from Dactocard d where d.person=?", new Object[] {person});
		for (Dactocard d : ds) {
			List<Revelation> revs = basicDAO.find("select r from Revelation r where r.deletedChar='Y'"
					+ " and (r.dactocard1=? or r.dactocard2=?)", new Object[] {d, d});
			// A revelation joining two cards of the same person is added once for each card.
			ret.addAll(revs);
		}
		return ret;
	}
	public List<DactInFolder> getDeletedDIFs(Person person) {
		List<DactInFolder> ret = new ArrayList<DactInFolder>();
		// As above, links are gathered over all the person's cards, whether live or deleted.
		List<Dactocard> ds = basicDAO.find("select d from Dactocard d where d.person=?", new Object[] {person});
		for (Dactocard d : ds) {
			List<DactInFolder> dif = basicDAO.find("select f from DactInFolder f where f.deletedChar='Y' and f.dact=?",
					new Object[] {d});
			ret.addAll(dif);
		}
		return ret;
	}
	public List<Dactocard> getDeletedDacts(Person person) {
		return basicDAO.find("select d from Dactocard d where d.deletedChar='Y' and d.person=?", new Object[] {person});
	}
	public List<RevelationCP> getDeletedRevCP(Person person) {
		List<RevelationCP> ret = new ArrayList<RevelationCP>();
		// Photos of every status are scanned, and each one's deleted revelations and duplicates on
		// either side are gathered.
		List<Photo> phs = basicDAO.find("select p from Photo p where p.person=?", new Object[] {person});
		for (Photo ph : phs) {
			List<RevelationCP> revs = basicDAO.find("select r from RevelationCP r where r.deletedChar='Y'"
					+ " and (r.photo1=? or r.photo2=?)", new Object[] {ph, ph});
			ret.addAll(revs);
		}
		return ret;
	}
	public List<Photo> getDeletedPhotos(Person person) {
		return basicDAO.find("select p from Photo p where p.deletedChar='Y' and p.person=?", new Object[] {person});
	}
	public List<BadDoc> getDeletedBadDocs(Person person) {
		// As in getBadDocs, the person must already have an id.
		return basicDAO.find("select d from BadDoc d where d.deletedChar='Y' and d.personId=?", new Object[] {person.getId()});
	}
	public List<Revelation> getDeletedSampleRevs(Person person) {
		List<Revelation> ret = new ArrayList<Revelation>();
		// Samples of every status are scanned, and each one's deleted revelations are collected
		// with one query per sample.
		List<Sample> ss = basicDAO.find("select s from Sample s where s.person=?", new Object[] {person});
		for (Sample s : ss) {
			List<Revelation> r = basicDAO.find("select r from Revelation r where r.deletedChar='Y' and r.sample=?",
					new Object[] {s});
			ret.addAll(r);
		}
		return ret;
	}
	public List<Sample> getDeletedSamples(Person person) {
		return basicDAO.find("select s from Sample s where s.deletedChar='Y' and s.person=?", new Object[] {person});
	}
	public List<Evidence> getDeletedEvids(Person person) {
		return basicDAO.find("select e from Evidence e where e.deletedChar='Y' and e.person=?", new Object[] {person});
	}
}
