/*
 * Looks up and saves import-related entities (cards, folders, folder links, crimes, expertises,
 * info cards, revelations, answers, persons) through a shared BasicDAO, and every query keeps only
 * rows whose deletedChar is 'N'. Lookups by oldKey return the first match or null, and the
 * getMax/getLimit methods return the highest numeric oldKey present. The matching methods
 * getPerson, getCrime and getAnswer build a JPQL string and a named-parameter map side by side.
 * For most fields, an empty input adds an "is null" clause, so a blank input only matches a blank
 * column. Each save stamps the session user's id into userId before persisting or merging.
 */
package LANTANIX.dao;

import LANTANIX.core.Answer;
import LANTANIX.core.Crime;
import LANTANIX.core.DactFolder;
import LANTANIX.core.DactInFolder;
import LANTANIX.core.Dactocard;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Person;
import LANTANIX.core.Revelation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;

/**
 * Session scope gives each HTTP session its own instance with its own SessionUser. The class-wide
 * transaction is read-only and joins a caller's transaction if there is one without starting one.
 * Each save method overrides this with readOnly=false.
 */
@Scope(value="session")
@Repository
@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
public class ImportsDAO {
	@Resource
	private BasicDAO basicDAO;
	/**
	 * Supplies the id that every save method writes into userId, so user.getUser() must be
	 * non-null whenever a save is called.
	 */
	@Resource
	private SessionUser user;
	
	/**
	 * Returns the highest numeric oldKey among Dactocards, or 0 when none has one. Sorting by
	 * length first and then by the string gives numeric order for digit-only keys: "100" (length
	 * 3) comes before "99" (length 2), even though "99" sorts higher as a string. Only one row is
	 * fetched, and a key containing non-digits makes Long.parseLong throw NumberFormatException.
	 */
	@SuppressWarnings("unchecked")
	public long getMaxDactocardId(){
		List<Dactocard> ret = basicDAO.find("select d from Dactocard d where d.deletedChar='N' and d.oldKey is not null order by length(d.oldKey) desc, d.oldKey desc", 0, 1, new HashMap<String, Object>());
		if (ret==null || ret.isEmpty()) 	return 0l;
		return Long.parseLong(ret.get(0).getOldKey(),10);
	}
	/**
	 * Runs the same max-key search as getMaxDactocardId, but only over cards that a DactInFolder
	 * row links to a folder, so the result can be lower than getMaxDactocardId.
	 */
	@SuppressWarnings("unchecked")
	public long getLimitDactocardId(){
		List<DactInFolder> ret = basicDAO.find("select d from DactInFolder d where d.deletedChar='N' and d.dact.oldKey is not null order by length(d.dact.oldKey) desc, d.dact.oldKey desc", 0, 1, new HashMap<String, Object>());
		if (ret==null || ret.isEmpty()) 	return 0l;
		return Long.parseLong(ret.get(0).getDact().getOldKey(),10);
	}
	
	/**
	 * Returns the first Dactocard with this oldKey, or null when there is none; getDactFolder,
	 * getDactInFolder and getInfoCard(String) follow the same pattern.
	 */
	@SuppressWarnings("unchecked")
	public Dactocard getDactocard(String oldKey){
		List<Dactocard> ret = basicDAO.find("select d from Dactocard d where d.deletedChar='N' and d.oldKey=?", new Object[]{oldKey});
		if (ret==null || ret.isEmpty()) 	return null;
		return ret.get(0);
	}
	
	/**
	 * Returns the highest numeric DactFolder oldKey, or 0 when there is none, using the same
	 * length-then-value ordering as getMaxDactocardId.
	 */
	@SuppressWarnings("unchecked")
	public long getMaxFolderId(){
		List<DactFolder> ret = basicDAO.find("select d from DactFolder d where d.deletedChar='N' and d.oldKey is not null order by length(d.oldKey) desc, d.oldKey desc", 0, 1, new HashMap<String, Object>());
		if (ret==null || ret.isEmpty()) 	return 0l;
		return Long.parseLong(ret.get(0).getOldKey(),10);
	}
	
	@SuppressWarnings("unchecked")
	public DactFolder getDactFolder(String oldKey){
		List<DactFolder> ret = basicDAO.find("select f from DactFolder f where f.deletedChar='N' and f.oldKey=?", new Object[]{oldKey});
		if (ret==null || ret.isEmpty()) 	return null;
		return ret.get(0);
	}

	/**
	 * Indexes the folders that have a non-null oldKey by that key. If two folders share a key, the
	 * one later in the result list replaces the earlier one.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, DactFolder> getAllFolders(){
		Map<String, DactFolder> ret = new HashMap<String, DactFolder>();
		List<DactFolder> lst = basicDAO.find("select d from DactFolder d where d.deletedChar='N' and d.oldKey is not null", new Object[]{});
		for (DactFolder df : lst)	ret.put(df.getOldKey(), df);
		return ret;
	}

	
	/**
	 * Finds the folder link by the oldKey of its card, not by a key of the link itself.
	 */
	@SuppressWarnings("unchecked")
	public DactInFolder getDactInFolder(String subj_id){
		List<DactInFolder> lst = basicDAO.find("select d from DactInFolder d where d.deletedChar='N' and d.dact.oldKey=?", new Object[]{subj_id});
		if (lst==null || lst.isEmpty()) 	return null;
		return lst.get(0);
	}
	
	/**
	 * Returns the highest numeric Crime oldKey, or 0 when there is none.
	 */
	@SuppressWarnings("unchecked")
	public long getMaxIkId(){
		List<Crime> ret = basicDAO.find("select c from Crime c where c.deletedChar='N' and c.oldKey is not null order by length(c.oldKey) desc, c.oldKey desc", 0, 1, new HashMap<String, Object>());
		if (ret==null || ret.isEmpty()) 	return 0l;
		return Long.parseLong(ret.get(0).getOldKey(),10);
	}

	/**
	 * Takes the maximum over the oldKey of each revelation's infoCard1, so an info card that
	 * belongs to no revelation is not counted.
	 */
	@SuppressWarnings("unchecked")
	public long getMaxRevelId(){
		List<Revelation> ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.infoCard1.oldKey is not null order by length(r.infoCard1.oldKey) desc, r.infoCard1.oldKey desc", 0, 1, new HashMap<String, Object>());
		if (ret==null || ret.isEmpty()) 	return 0l;
		return Long.parseLong(ret.get(0).getInfoCard1().getOldKey(),10);
	}
	
	@SuppressWarnings("unchecked")
	public InfoCard getInfoCard(String oldKey){
		List<InfoCard> ret = basicDAO.find("select ik from InfoCard ik where ik.deletedChar='N' and ik.oldKey=?", new Object[]{oldKey});
		if (ret==null || ret.isEmpty()) 	return null;
		return ret.get(0);
	}

	/**
	 * Finds a typeCode 'U' revelation joining two info cards in either order. It tries (old1,
	 * old2) first and then (old2, old1), so the pair is treated as unordered.
	 */
	@SuppressWarnings("unchecked")
	public Revelation getUnion(String old1, String old2){
		List<Revelation> ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode='U' and r.infoCard1.oldKey = ? and r.infoCard2.oldKey = ?", new Object[]{old1, old2});
		if (ret!=null && !ret.isEmpty()) 	return ret.get(0);
		ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode='U' and r.infoCard1.oldKey = ? and r.infoCard2.oldKey = ?", new Object[]{old2, old1});
		if (ret!=null && !ret.isEmpty()) 	return ret.get(0);
		return null;
	}
	
	/**
	 * Matches a typeCode 'R' revelation between an info card and a card in this one order only; no
	 * swapped lookup is made.
	 */
	@SuppressWarnings("unchecked")
	public Revelation getRevel(String ik_old, String dact_old){
		List<Revelation> ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode='R' and r.infoCard1.oldKey = ? and r.dactocard1.oldKey = ?", new Object[]{ik_old, dact_old});
		if (ret!=null && !ret.isEmpty()) 	return ret.get(0);
		return null;
	}
	/**
	 * Works like getUnion, but for a typeCode 'D' revelation between two cards, checked in both
	 * orders.
	 */
	@SuppressWarnings("unchecked")
	public Revelation getDuplicate(String dact1, String dact2){
		List<Revelation> ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode='D' and r.dactocard1.oldKey = ? and r.dactocard2.oldKey = ?", new Object[]{dact1, dact2});
		if (ret!=null && !ret.isEmpty()) 	return ret.get(0);
		ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode='D' and r.dactocard1.oldKey = ? and r.dactocard2.oldKey = ?", new Object[]{dact2, dact1});
		if (ret!=null && !ret.isEmpty()) 	return ret.get(0);
		return null;
	}
	/**
	 * Dates arrive as eight-digit YYYYMMDD strings and are compared with the database's TO_CHAR of
	 * the stored dates, so only the day counts, not the time of day. outDate and answerNumber are
	 * always bound. An empty outNumber or answerDate instead requires that column to be null.
	 * outNumber and answerDate must be non-null, since length() is called on them.
	 */
	@SuppressWarnings("unchecked")
	public Answer getAnswer(String outNumber, String outDate, String answerNumber, String answerDate){
		String q="select a from Answer a where a.deletedChar='N' "+
				"and TO_CHAR(a.outDate,'YYYYMMDD')=:odat and a.answerNumber=:anum";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("odat", outDate);
		param.put("anum", answerNumber);
		if (outNumber.length()>0) {
			q+=" and a.outNumber=:onum";
			param.put("onum", outNumber);
		} else q+=" and a.outNumber is null";
		if (answerDate.length()>0) {
			q+=" and TO_CHAR(a.answerDate,'YYYYMMDD')=:adat";
			param.put("adat", answerDate);
		}  else q+=" and a.answerDate is null";
		List<Answer> ret = basicDAO.find(q, 0, 1, param);
		if (ret==null || ret.isEmpty()) 	return null;
		return ret.get(0);
	}
	/**
	 * Finds a person with isCorpse 'N' whose first, middle and last name and birth year all match
	 * exactly, where each blank input requires a null column. Blankness is tested on the trimmed
	 * string but the untrimmed value is bound, so an input with a leading space is searched with
	 * that space. None of the four arguments may be null.
	 */
	public Person getPerson(String name, String pname, String fname, String year){
		Map<String, Object> param = new HashMap<String, Object>();
		String q="select p from Person p where p.deletedChar='N' and p.isCorpse='N'";
		if (name.trim().length()>0) {
			q+=" and p.firstName=:name";
			param.put("name", name);
		} else q+=" and p.firstName is null";
		if (pname.trim().length()>0) {
			q+=" and p.midName=:pname";
			param.put("pname", pname);
		} else q+=" and p.midName is null";
		if (fname.trim().length()>0) {
			q+=" and p.lastName=:fname";
			param.put("fname", fname);
		} else q+=" and p.lastName is null";
		if (year.trim().length()>0) {
			q+=" and p.birthYear=:year";
			param.put("year", year);
		} else q+=" and p.birthYear is null";
		
		List<Person> ret = basicDAO.find(q, 0, 1, param);
		if (ret==null || ret.isEmpty()) 	return null;
		return ret.get(0);
	}
	/**
	 * Matches a crime in two passes. The first pass requires the same crime date, or, when crDate
	 * is not eight characters, no crime date and a registration year equal to the database's
	 * current year. It also requires equal area, om, kusp and numDela, with each blank meaning
	 * null. If that finds nothing, the second pass keeps the date and area rules and drops the
	 * year check and those three numbers. It then narrows the match by each non-empty address
	 * field, and blank address fields are left unconstrained.
	 */
	public Crime getCrime(String crDate, String area, String om, String kusp, String ugd, String region, String city, String street, String house, String korpus, String flat){
		Map<String, Object> param = new HashMap<String, Object>();
    	String q="select c from Crime c where c.deletedChar='N'";
		if (crDate.length()==8) {
			q+=" and TO_CHAR(c.crimeDate,'YYYYMMDD') = :crDate";
			param.put("crDate", crDate);
		} else q+=" and c.crimeDate is null and TO_CHAR(c.regDate,'YYYY') = TO_CHAR(SYSDATE,'YYYY')";
    	if (area.length()>0){
    		q+=" and c.address.areaCode = :area";
    		param.put("area", area);
    	}else q+=" and c.address.areaCode is null";
    	if (om.length()>0){
    		q+=" and c.om = :om";
    		param.put("om",om);
    	}else q+=" and c.om is null";
    	if (kusp.length()>0){
    		q+=" and c.kusp = :kusp";
    		param.put("kusp", kusp);
    	}else q+=" and c.kusp is null";
    	if (ugd.length()>0){
    		q+=" and c.numDela = :ugd";
    		param.put("ugd", ugd);
    	}else q+=" and c.numDela is null";
		List<Crime> ret = basicDAO.find(q, 0, 1, param);
		if (ret!=null && !ret.isEmpty()) 	return ret.get(0);
		// Clearing the map means the second query receives only the parameters it declares.
		param.clear();
    	q="select c from Crime c where c.deletedChar='N'";
		if (crDate.length()==8) {
			q+=" and TO_CHAR(c.crimeDate,'YYYYMMDD') = :crDate";
			param.put("crDate", crDate);
		} else q+=" and c.crimeDate is null";
    	if (area.length()>0){
    		q+=" and c.address.areaCode = :area";
    		param.put("area", area);
    	} else q+=" and c.address.areaCode is null";
    	if (region.length()>0){
    		q+=" and c.address.regionCode = :region";
    		param.put("region", region);
    	}
    	if (city.length()>0){
    		q+=" and c.address.city = :city";
    		param.put("city", city);
    	}
    	if (street.length()>0){
    		q+=" and c.address.street = :street";
    		param.put("street", street);
    	}
    	if (house.length()>0){
    		q+=" and c.address.house = :house";
    		param.put("house", house);
    	}
    	if (korpus.length()>0){
    		q+=" and c.address.korpus = :korpus";
    		param.put("korpus", korpus);
    	}
    	if (flat.length()>0){
    		q+=" and c.address.flat = :flat";
    		param.put("flat", flat);
    	}
    	// The second pass can match several crimes, so the one registered most recently comes
    	// first and is returned.
    	q+=" order by c.regDate DESC";
		ret = basicDAO.find(q, 0, 1, param);
		if (ret==null || ret.isEmpty()) 	return null;
		return ret.get(0);
	}
	/**
	 * Among expertises with genusCode '09' for this crime, returns one whose number is exactly "-"
	 * if there is one. Otherwise it returns the first row, or null when there are no rows.
	 */
	public Expertz getExpertz(Crime crime){
		Map<String, Object> param = new HashMap<String, Object>();
    	String q="select e from Expertz e where e.deletedChar='N' and e.genusCode='09' and e.crime=:crime";
    	param.put("crime", crime);
    	List<Expertz> ret = basicDAO.find(q, 0, -1, param);
    	for (Expertz ex : ret) if ("-".equals(ex.getNumber())) return ex;
		if (ret==null || ret.isEmpty()) 	return null;
		return ret.get(0);
	}
	/**
	 * Fetches at most 100 info cards with type and subtype '01' for this expertise, and returns
	 * the first one that has a non-empty oldKey. Otherwise it returns the first row, or null when
	 * there are no rows.
	 */
	public InfoCard getInfoCard(Expertz exp){
		Map<String, Object> param = new HashMap<String, Object>();
    	String q="select ik from InfoCard ik where ik.deletedChar='N' and ik.typeCode='01' and ik.subTypeCode='01' and ik.expertz.id=:expId";
    	param.put("expId", exp.getId());
    	List<InfoCard> ret = basicDAO.find(q, 0, 100, param);
    	for (InfoCard ik : ret) if (ik.getOldKey()!=null&&ik.getOldKey().length()>0) return ik;
		if (ret==null || ret.isEmpty()) 	return null;
		return ret.get(0);
	}
	
	/**
	 * Persists the card's person before the card itself.
	 */
	@Transactional(readOnly=false)
	public void saveCorpse(Dactocard d) {
		save(d.getPerson());
		save(d);
	}
	
	/**
	 * save(Person) and save(Dactocard) always call persist. They have no id check that would
	 * switch to merge.
	 */
	@Transactional(readOnly=false)
	public void save(Person p) {
		p.setUserId(user.getUser().getId());
		basicDAO.persist(p);
	}
	@Transactional(readOnly=false)
	public void save(Dactocard d) {
		d.setUserId(user.getUser().getId());
		basicDAO.persist(d);
	}

	/**
	 * A folder with a null id is persisted and any other is merged; the Crime, Expertz, InfoCard,
	 * Revelation and Answer saves follow the same rule.
	 */
	@Transactional(readOnly=false)
	public void save(DactFolder d) {
		d.setUserId(user.getUser().getId());
		if(d.getId()==null) basicDAO.persist(d);
		else basicDAO.merge(d);
	}
	/**
	 * Stamps the user id on the link, its card and the card's person. It then persists the link
	 * and merges the card and the person, so their new userId is written as well.
	 */
	@Transactional(readOnly=false)
	public void save(DactInFolder d) {
		String uid=user.getUser().getId();
		d.setUserId(uid);
		d.getDact().setUserId(uid);
		d.getDact().getPerson().setUserId(uid);
		basicDAO.persist(d);
		basicDAO.merge(d.getDact());
		basicDAO.merge(d.getDact().getPerson());
	}
	
	/**
	 * The address gets its own persist-or-merge decision, and it is saved before the crime that
	 * refers to it.
	 */
	@Transactional(readOnly=false)
	public void save(Crime crime) {
		String uid=user.getUser().getId();
		crime.getAddress().setUserId(uid);
		if (crime.getAddress().getId()==null) basicDAO.persist(crime.getAddress());
		else basicDAO.merge(crime.getAddress());
		crime.setUserId(uid);
		if (crime.getId()==null) basicDAO.persist(crime);
		else basicDAO.merge(crime);
	}
	@Transactional(readOnly=false)
	public void save(Expertz exp) {
		exp.setUserId(user.getUser().getId());
		if (exp.getId()==null) basicDAO.persist(exp);
		else basicDAO.merge(exp);
	}

	@Transactional(readOnly=false)
	public void save(InfoCard ik) {
		ik.setUserId(user.getUser().getId());
		if (ik.getId()==null) basicDAO.persist(ik);
		else basicDAO.merge(ik);
	}

	@Transactional(readOnly=false)
	public void save(Revelation r) {
		r.setUserId(user.getUser().getId());
		if (r.getId()==null) basicDAO.persist(r);
		else basicDAO.merge(r);
	}
	@Transactional(readOnly=false)
	public void save(Answer a) {
		a.setUserId(user.getUser().getId());
		if (a.getId()==null) basicDAO.persist(a);
		else basicDAO.merge(a);
	}
}
