/*
 * Runs data-quality checks over a case-records database and repairs what they find. Check methods
 * count or list active records (deletedChar 'N') that break a rule, such as a date in the future,
 * a code missing from a dictionary or a record with no live links. Most of them narrow the query
 * to the session user's department, or, for persons, to rows stamped with the user's id. Most fix
 * methods re-run the matching check query and change the offending fields or soft-delete the
 * record by setting deletedChar to 'Y'; they then pass it to a save overload that writes the
 * current user's id and merges it. A last group returns counters and audit statistics for reports,
 * and a native-SQL scan looks for zeroed dates across a schema.
 */
package LANTANIX.dao;

import LANTANIX.core.AField;
import LANTANIX.core.BadDoc;
import LANTANIX.core.Crime;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.EvidInExp;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpDact;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.Person;
import LANTANIX.core.Photo;
import LANTANIX.core.Sample;
import LANTANIX.core.SpecInExp;
import LANTANIX.core.SubjectPortret;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.Query;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;
import org.zkoss.spring.jpa.EntityNotFoundException;

/**
 * Session-scoped repository: Spring keeps one instance per HTTP session, so sessionUser refers to
 * that session's user. The class-level transaction is read-only with SUPPORTS, so check and
 * statistics methods join a caller's transaction if there is one. The fix methods declare
 * readOnly=false, and a method-level annotation replaces the class one, so they run with the
 * default REQUIRED propagation in a writable transaction.
 */
@SuppressWarnings("unchecked")
@Scope("session")
@Repository
@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
public class TestsDAO {
	/**
	 * Injected helper that runs the JPQL queries here and merges changed entities; its
	 * EntityManager is also used directly for the native queries near the end.
	 */
	@Resource private BasicDAO basicDAO;
	/**
	 * Session user whose department code decides scoping in nearly every check and fix, and whose
	 * id the save overloads write into userId. getUser() is called inside each method rather than
	 * cached in a field.
	 */
	@Resource private SessionUser sessionUser;
	
	//METHODS for MAIN USE
	public List<Object> getDuplicateUsers() {
		return (List<Object>)basicDAO.find("select u, uu from User u, User uu where u.deletedChar='N' and uu.deletedChar='N' and u.login = uu.login and u.id < uu.id");
	}
	
	/**
	 * Counts active crimes with no crime date, leaving out the record whose id is 'empty fabula'.
	 * A null department code counts all departments; any non-null code, even a blank one, adds an
	 * equality filter. The count becomes text by concatenation with "", so a query with no matches
	 * yields "0".
	 */
	public String getEmptyCrimeDateTotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(c) from Crime c where c.deletedChar='N' and c.crimeDate is null and c.id <> 'empty fabula'");
		else return "" + basicDAO.findSingle("select count(c) from Crime c where c.deletedChar='N' and c.id <> 'empty fabula' and c.crimeDate is null and c.departmentCode=?", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts active crimes dated after today or before the fixed lower bound. Both sides are
	 * compared as 'YYYYMMDD' strings, which sort like the dates they encode, so the time of day is
	 * ignored and a crime later today is not counted. A null crime date gives a null TO_CHAR and
	 * drops out, leaving those to getEmptyCrimeDateTotal.
	 */
	public String getBadCrimeDateTotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(c) from Crime c where c.deletedChar='N' and (TO_CHAR(c.crimeDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(c.crimeDate,'YYYYMMDD') < '19700101')");
		else return "" + basicDAO.findSingle("select count(c) from Crime c where c.deletedChar='N' and (TO_CHAR(c.crimeDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(c.crimeDate,'YYYYMMDD') < '19700101') and c.departmentCode=?", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts active crimes with no registration date, with the same '==null' department rule as
	 * the totals above.
	 */
	public String getEmptyRegDateTotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(c) from Crime c where c.deletedChar='N' and c.regDate is null");
		else return "" + basicDAO.findSingle("select count(c) from Crime c where c.deletedChar='N' and c.regDate is null and c.departmentCode=?", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Registration-date counterpart of getBadCrimeDateTotal, with the same whole-day string
	 * comparison and the same exclusion of null dates.
	 */
	public String getBadRegDateTotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(c) from Crime c where c.deletedChar='N' and (TO_CHAR(c.regDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(c.regDate,'YYYYMMDD') < '19700101')");
		else return "" + basicDAO.findSingle("select count(c) from Crime c where c.deletedChar='N' and (TO_CHAR(c.regDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(c.regDate,'YYYYMMDD') < '19700101') and c.departmentCode=?", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts crimes registered before they happened. Full timestamps are compared, so a
	 * registration earlier on the same day as the crime is counted; a null date on either side
	 * makes the comparison unknown and the row is left out.
	 */
	public String getBeforeDateTotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(c) from Crime c where c.deletedChar='N' and c.regDate < c.crimeDate");
		else return "" + basicDAO.findSingle("select count(c) from Crime c where c.deletedChar='N' and c.regDate < c.crimeDate and c.departmentCode=?", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts active crimes that no active AnotherCD_ORM, Evidence, Expertz, Omp or SubjectPortret
	 * record points to. getZombies and fixZombies repeat these conditions; if another entity
	 * starts referencing Crime, all three need the extra not-exists clause, or fixZombies will
	 * soft-delete crimes that are still linked.
	 */
	public String getZombieTotal() {		
		String q = "select count(c) from Crime c where c.deletedChar='N' and " +
				"not exists(select a from AnotherCD_ORM a where a.deletedChar='N' and a.crime=c) and " +
				"not exists(select e from Evidence e where e.deletedChar='N' and e.crime=c) and " +
				"not exists(select ex from Expertz ex where ex.deletedChar='N' and ex.crime=c)" +
				" and not exists(select o from Omp o where o.deletedChar='N' and o.crime=c)" +				
				" and not exists(select s from SubjectPortret s where s.deletedChar='N' and s.crime=c)";
		// Named-parameter map; it stays empty when the query is unscoped, and the clause and its
		// parameter are added together so the text and the map agree.
		Map<String,Object> prm = new HashMap<String,Object>();
		// Unlike the '==null' totals above, a blank or whitespace-only department code counts as
		// no code here and the count covers all departments; the same test is used by the list and
		// fix methods built on a parameter map.
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return "" + basicDAO.findSingle(q, prm);
	}
	/**
	 * Counts active crimes whose department code is not an active unit of the 'Regions-EKC'
	 * dictionary; a null code has no match and is counted too. When the user's own code is
	 * applied, a non-zero result means that code itself is missing from the dictionary.
	 */
	public String getBadDepartTotal() {		
		String q = "select count(c) from Crime c where c.deletedChar='N' and " +
				"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Regions-EKC' and d.unitCode=c.departmentCode)" ;
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return "" + basicDAO.findSingle(q, prm);
	}
	/**
	 * Same dictionary test as getBadDepartTotal, against the 'Categories' dictionary and the
	 * crime's kategory field.
	 */
	public String getBadCategTotal() {		
		String q = "select count(c) from Crime c where c.deletedChar='N' and " +
				"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Categories' and d.unitCode=c.kategory)" ;
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return "" + basicDAO.findSingle(q, prm);
	}
	/**
	 * Same dictionary test against 'Incident' and crimeCode; null codes are counted.
	 */
	public String getBadCrimeTotal() {		
		String q = "select count(c) from Crime c where c.deletedChar='N' and " +
				"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Incident' and d.unitCode=c.crimeCode)" ;
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return "" + basicDAO.findSingle(q, prm);
	}
	/**
	 * Same test against 'PrecisedIncident' and crimeSubCode. The subcode is matched against the
	 * whole dictionary, without regard to the crime code it should belong under.
	 */
	public String getBadCrimeSubTotal() {		
		String q = "select count(c) from Crime c where c.deletedChar='N' and " +
				"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='PrecisedIncident' and d.unitCode=c.crimeSubCode)" ;
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return "" + basicDAO.findSingle(q, prm);
	}
	/**
	 * Counts active crimes whose address region code is not an active 'Region' unit or whose
	 * address city is null; a crime failing both tests is still counted once.
	 */
	public String getBadAddressTotal() {		
		String q = "select count(c) from Crime c where c.deletedChar='N' and " +
				"(not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Region' and d.unitCode=c.address.regionCode) or " +
				"c.address.city is null)" ;
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return "" + basicDAO.findSingle(q, prm);
	}
	/**
	 * Counts active crimes whose address area code, null included, is not an active 'Area' unit.
	 */
	public String getBadAreasTotal() {		
		String q = "select count(c) from Crime c where c.deletedChar='N' and " +
				"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Area' and d.unitCode=c.address.areaCode)" ;
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return "" + basicDAO.findSingle(q, prm);
	}
	/**
	 * Counts active Expertz with no number; fixNumlosts clears these by writing '-'.
	 */
	public String getNumlostTotal() {		
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.number is null");
		else return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.number is null and e.departmentCode=?", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts OmpJournal rows, not Omp records, so an Omp listed in several journal rows counts
	 * once per row. Scoping filters on the journal's own department code, and only a null code
	 * leaves it unscoped.
	 */
	public String getDateBadOMPtotal() {		
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(j) from OmpJournal j where j.deletedChar='N' and (TO_CHAR(j.omp.ompDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(j.omp.ompDate,'YYYYMMDD') < '19700101')");
		else return "" + basicDAO.findSingle("select count(j) from OmpJournal j where j.deletedChar='N' and j.departmentCode=? and (TO_CHAR(j.omp.ompDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(j.omp.ompDate,'YYYYMMDD') < '19700101')", 
				sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts journal rows whose Omp date is earlier than that Omp's crime date, comparing full
	 * timestamps; null dates on either side leave the row out.
	 */
	public String getDateBeforeOMPtotal() {		
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(j) from OmpJournal j where j.deletedChar='N' and j.omp.ompDate < j.omp.crime.crimeDate");
		else return "" + basicDAO.findSingle("select count(j) from OmpJournal j where j.deletedChar='N' and j.departmentCode=? and j.omp.ompDate < j.omp.crime.crimeDate", 
				sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts journal rows for which no active SpecInOMP on the same Omp has an operator from the
	 * journal's department. The department pairing sits inside the subquery, so even the unscoped
	 * count matches specialists department by department.
	 */
	public String getNoSpecOMPtotal() {		
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(j) from OmpJournal j where j.deletedChar='N' and not exists (select s from SpecInOMP s where s.deletedChar='N' and s.omp=j.omp and s.operator.departmentCode=j.departmentCode)");
		else return "" + basicDAO.findSingle("select count(j) from OmpJournal j where j.deletedChar='N' and j.departmentCode=? and not exists (select s from SpecInOMP s where s.deletedChar='N' and s.omp=j.omp and s.operator.departmentCode=j.departmentCode)", 
				sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Reverse of getNoSpecOMPtotal: counts SpecInOMP rows whose operator's department has no
	 * active journal row for that Omp. count(s.omp) counts rows, so two specialists of one
	 * department on the same Omp add 2.
	 */
	public String getNoJournalOMPtotal() {		
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(s.omp) from SpecInOMP s where s.deletedChar='N' and not exists (select j from OmpJournal j where j.deletedChar='N' and s.omp=j.omp and s.operator.departmentCode=j.departmentCode)");
		else return "" + basicDAO.findSingle("select count(s.omp) from SpecInOMP s where s.deletedChar='N' and s.operator.departmentCode=? and not exists (select j from OmpJournal j where j.deletedChar='N' and s.omp=j.omp and s.operator.departmentCode=j.departmentCode)", 
				sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts info cards with neither an ekc nor an ekp registration number. For a scoped user the
	 * department's 'Regions-EKC' entry picks the filter column: referCode "1" filters
	 * ekcDepartmentCode, any other value ekpDepartmentCode. getReferCode() is called without a
	 * null test, so the user's department code must exist in that dictionary.
	 */
	public String getNumlostIKtotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(ik) from InfoCard ik where ik.deletedChar='N' and ik.ekcRegNum is null and ik.ekpRegNum is null");
		// Static dictionary lookup; here it only decides which department column of InfoCard is
		// filtered.
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", sessionUser.getUser().getDepartmentCode());
		if("1".equals(depDU.getReferCode()))
			return "" + basicDAO.findSingle("select count(ik) from InfoCard ik where ik.deletedChar='N' and ik.ekcDepartmentCode=? and ik.ekcRegNum is null and ik.ekpRegNum is null", sessionUser.getUser().getDepartmentCode());
		return "" + basicDAO.findSingle("select count(ik) from InfoCard ik where ik.deletedChar='N' and ik.ekpDepartmentCode=? and ik.ekcRegNum is null and ik.ekpRegNum is null", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts SubjectPortret rows with neither number nor number07. A null department code and the
	 * code "07" both see all departments; any other code filters on departmentCode.
	 */
	public String getNumlostCPtotal() {
		if(sessionUser.getUser().getDepartmentCode()==null || "07".equals(sessionUser.getUser().getDepartmentCode())) 
			return "" + basicDAO.findSingle("select count(ik) from SubjectPortret ik where ik.deletedChar='N' and ik.number is null and ik.number07 is null");
		return "" + basicDAO.findSingle("select count(ik) from SubjectPortret ik where ik.deletedChar='N' and ik.departmentCode=? and ik.number is null and ik.number07 is null", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts info cards that have a registration number but no date on the same side. Unscoped,
	 * either side qualifies; scoped, only the side chosen by referCode is checked, so a card
	 * missing just the other side's date is not counted.
	 */
	public String getDateLostIKtotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(ik) from InfoCard ik where ik.deletedChar='N' and ((ik.ekcRegNum is not null and ik.ekcRegDate is null) or (ik.ekpRegNum is not null and ik.ekpRegDate is null))");
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", sessionUser.getUser().getDepartmentCode());
		if("1".equals(depDU.getReferCode()))
			return "" + basicDAO.findSingle("select count(ik) from InfoCard ik where ik.deletedChar='N' and ik.ekcDepartmentCode=? and ik.ekcRegNum is not null and ik.ekcRegDate is null", sessionUser.getUser().getDepartmentCode());
		return "" + basicDAO.findSingle("select count(ik) from InfoCard ik where ik.deletedChar='N' and ik.ekpDepartmentCode=? and ik.ekpRegNum is not null and ik.ekpRegDate is null", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Unscoped or "07": counts portraits missing a date on either numbered side. Other departments
	 * check only the number/date pair and ignore number07/date07.
	 */
	public String getDateLostCPtotal() {
		if(sessionUser.getUser().getDepartmentCode()==null || "07".equals(sessionUser.getUser().getDepartmentCode()))
			return "" + basicDAO.findSingle("select count(ik) from SubjectPortret ik where ik.deletedChar='N' and ((ik.number is not null and ik.date is null) or (ik.number07 is not null and ik.date07 is null))");
		return "" + basicDAO.findSingle("select count(ik) from SubjectPortret ik where ik.deletedChar='N' and ik.departmentCode=? and ik.number is not null and ik.date is null", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts info cards whose registration date, on a side that has a number, lies after today or
	 * before the fixed lower bound by whole day. A null date on a numbered side gives a null
	 * TO_CHAR and is not counted here; getDateLostIKtotal covers that case.
	 */
	public String getDateBadIKtotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(ik) from InfoCard ik where ik.deletedChar='N' and ((ik.ekcRegNum is not null and (TO_CHAR(ik.ekcRegDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.ekcRegDate,'YYYYMMDD') < '19700101')) or (ik.ekpRegNum is not null and (TO_CHAR(ik.ekpRegDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.ekpRegDate,'YYYYMMDD') < '19700101')))");
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", sessionUser.getUser().getDepartmentCode());
		if("1".equals(depDU.getReferCode()))
			return "" + basicDAO.findSingle("select count(ik) from InfoCard ik where ik.deletedChar='N' and ik.ekcDepartmentCode=? and ik.ekcRegNum is not null and (TO_CHAR(ik.ekcRegDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.ekcRegDate,'YYYYMMDD') < '19700101')", sessionUser.getUser().getDepartmentCode());
		return "" + basicDAO.findSingle("select count(ik) from InfoCard ik where ik.deletedChar='N' and ik.ekpDepartmentCode=? and ik.ekpRegNum is not null and " +
	            "(TO_CHAR(ik.ekpRegDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.ekpRegDate,'YYYYMMDD') < '19700101')", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * SubjectPortret counterpart of getDateBadIKtotal: unscoped or "07" tests both dated sides,
	 * other departments only number/date.
	 */
	public String getDateBadCPtotal() {
		if(sessionUser.getUser().getDepartmentCode()==null || "07".equals(sessionUser.getUser().getDepartmentCode()))
			return "" + basicDAO.findSingle("select count(ik) from SubjectPortret ik where ik.deletedChar='N' and ((ik.number07 is not null and (TO_CHAR(ik.date07,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.date07,'YYYYMMDD') < '19700101')) or (ik.number is not null and (TO_CHAR(ik.date,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.date,'YYYYMMDD') < '19700101')))");
		return "" + basicDAO.findSingle("select count(ik) from SubjectPortret ik where ik.deletedChar='N' and ik.departmentCode=? and ik.number is not null and (TO_CHAR(ik.date,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.date,'YYYYMMDD') < '19700101')", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts info cards registered before their Expertz arrived, comparing full timestamps.
	 * ik.expertz is navigated as a path, which JPQL treats as an inner join, so cards without an
	 * Expertz are not counted.
	 */
	public String getDateBeforeIKtotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(ik) from InfoCard ik where ik.deletedChar='N' and " +
					"((ik.ekcRegNum is not null and ik.ekcRegDate < ik.expertz.arrivalDate) or " +
					"(ik.ekpRegNum is not null and ik.ekpRegDate < ik.expertz.arrivalDate))");
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", sessionUser.getUser().getDepartmentCode());
		if("1".equals(depDU.getReferCode()))
			return "" + basicDAO.findSingle("select count(ik) from InfoCard ik where ik.deletedChar='N' and ik.ekcDepartmentCode=? and ik.ekcRegNum is not null and ik.ekcRegDate < ik.expertz.arrivalDate", sessionUser.getUser().getDepartmentCode());
		return "" + basicDAO.findSingle("select count(ik) from InfoCard ik where ik.deletedChar='N' and ik.ekpDepartmentCode=? and ik.ekpRegNum is not null and ik.ekpRegDate < ik.expertz.arrivalDate", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts portraits dated before their crime's date, with the same "07" and department rule as
	 * the other SubjectPortret totals.
	 */
	public String getDateBeforeCPtotal() {
		if(sessionUser.getUser().getDepartmentCode()==null || "07".equals(sessionUser.getUser().getDepartmentCode()))
			return "" + basicDAO.findSingle("select count(ik) from SubjectPortret ik where ik.deletedChar='N' and ((ik.number07 is not null and ik.date07 < ik.crime.crimeDate) or (ik.number is not null and ik.date < ik.crime.crimeDate))");
		return "" + basicDAO.findSingle("select count(ik) from SubjectPortret ik where ik.deletedChar='N' and ik.departmentCode=? and ik.number is not null and ik.date < ik.crime.crimeDate", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts active Expertz whose arrival day is after today or before the fixed lower bound; here
	 * any non-null department code applies as a filter.
	 */
	public String getBadStartTotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and (TO_CHAR(e.arrivalDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(e.arrivalDate,'YYYYMMDD') < '19700101')");
		return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.departmentCode=? and " +
                "(TO_CHAR(e.arrivalDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(e.arrivalDate,'YYYYMMDD') < '19700101')", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts Expertz that arrived on an earlier calendar day than their crime's date. Crimes
	 * without a date are excluded, and comparing 'YYYYMMDD' strings means an arrival on the
	 * crime's own day is not counted.
	 */
	public String getBeforeStartTotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.crime.crimeDate is not null and TO_CHAR(e.arrivalDate,'YYYYMMDD') < TO_CHAR(e.crime.crimeDate,'YYYYMMDD')");
		return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.departmentCode=? and e.crime.crimeDate is not null and TO_CHAR(e.arrivalDate,'YYYYMMDD') < TO_CHAR(e.crime.crimeDate,'YYYYMMDD')", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts Expertz with an end date after today or before the fixed lower bound; Expertz without
	 * an end date are left out.
	 */
	public String getBadEndTotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.endDate is not null and (TO_CHAR(e.endDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(e.endDate,'YYYYMMDD') < '19700101')");
		return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.endDate is not null and e.departmentCode=? and " +
                "(TO_CHAR(e.endDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(e.endDate,'YYYYMMDD') < '19700101')", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts Expertz whose arrival day is later than their end day; arrival and end on the same
	 * day pass, since the comparison is on 'YYYYMMDD' strings.
	 */
	public String getBeforeEndTotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.endDate is not null and TO_CHAR(e.arrivalDate,'YYYYMMDD') > TO_CHAR(e.endDate,'YYYYMMDD')");
		return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.departmentCode=? and e.endDate is not null and TO_CHAR(e.arrivalDate,'YYYYMMDD') > TO_CHAR(e.endDate,'YYYYMMDD')", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts Expertz with a conclusion date after today or before the fixed lower bound.
	 */
	public String getBadResumeTotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.conclusionDate is not null and (TO_CHAR(e.conclusionDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(e.conclusionDate,'YYYYMMDD') < '19700101')");
		return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.conclusionDate is not null and e.departmentCode=? and " +
                "(TO_CHAR(e.conclusionDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(e.conclusionDate,'YYYYMMDD') < '19700101')", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts Expertz ending after their conclusion date. Unlike getBeforeEndTotal, full timestamps
	 * are compared, so an end later on the conclusion's own day is counted; a null end date leaves
	 * the row out.
	 */
	public String getBeforeResumeTotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.conclusionDate is not null and e.endDate > e.conclusionDate");
		return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.departmentCode=? and e.conclusionDate is not null and e.endDate > e.conclusionDate", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts Expertz whose initiator/recipient pair is not an active 'AdvInitiators' unit with
	 * unitCode equal to the recipient and referCode equal to the initiator. Rows with genusCode
	 * '11', a null code or the '-' placeholder on either side are skipped. getBadRecipients and
	 * fixBadRecipients repeat these conditions.
	 */
	public String getBadRecipientTotal() {
		if(sessionUser.getUser().getDepartmentCode()==null)
			return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.genusCode <> '11' and " +
                "e.initorCode is not null and e.recipientCode is not null and e.initorCode <> '-' and e.recipientCode <> '-' and " +
                "not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='AdvInitiators' and d.unitCode=e.recipientCode and d.referCode=e.initorCode)");
		else return "" + basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.genusCode <> '11' and e.departmentCode=? and e.initorCode is not null and e.recipientCode is not null and e.initorCode <> '-' and e.recipientCode <> '-' and not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='AdvInitiators' and d.unitCode=e.recipientCode and d.referCode=e.initorCode)", sessionUser.getUser().getDepartmentCode());
	}
	/**
	 * Counts active non-corpse persons whose last name differs from its first-letter-upper,
	 * rest-lower form: "SMITH" becomes "Smith" and is counted, "Smith" is not. "Smith-Jones"
	 * compares against "Smith-jones", so it is counted both before and after fixLastSt writes
	 * "Smith-Jones". Null names drop out because a comparison with null is unknown.
	 */
	public String getLastStTotal() {
		String q = "select count(p) from Person p where p.deletedChar='N' and p.isCorpse='N' and " +
				"(UPPER(SUBSTR(p.lastName,1,1)) || LOWER(SUBSTR(p.lastName,2))) <> p.lastName";
		// Person checks scope by owner rather than department: when the user has any department
		// code, only persons whose userId equals this user's id are counted. The save overloads
		// write that id, so persons repaired here move into the scope of the user who ran the fix.
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			return "" + basicDAO.findSingle(q + " and p.userId=?", sessionUser.getUser().getId());
		} else return "" + basicDAO.findSingle(q);
	}
	/**
	 * First-name counterpart of getLastStTotal, with the same owner scoping.
	 */
	public String getFirstStTotal() {
		String q = "select count(p) from Person p where p.deletedChar='N' and p.isCorpse='N' and " +
				"(UPPER(SUBSTR(p.firstName,1,1)) || LOWER(SUBSTR(p.firstName,2))) <> p.firstName";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			return "" + basicDAO.findSingle(q + " and p.userId=?", sessionUser.getUser().getId());
		} else return "" + basicDAO.findSingle(q);
	}
	/**
	 * Middle-name counterpart of getLastStTotal, with the same owner scoping.
	 */
	public String getMidStTotal() {
		String q = "select count(p) from Person p where p.deletedChar='N' and p.isCorpse='N' and " +
				"(UPPER(SUBSTR(p.midName,1,1)) || LOWER(SUBSTR(p.midName,2))) <> p.midName";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			return "" + basicDAO.findSingle(q + " and p.userId=?", sessionUser.getUser().getId());
		} else return "" + basicDAO.findSingle(q);
	}
	/**
	 * Counts persons whose birth year is null or the string '0'. fixYearlost repairs only those
	 * that also have a birth date, so persons without one stay counted.
	 */
	public String getYearlostTotal() {
		String q = "select count(p) from Person p where p.deletedChar='N' and p.isCorpse='N' and " +
				"(p.birthYear is null or p.birthYear='0')";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			return "" + basicDAO.findSingle(q + " and p.userId=?", sessionUser.getUser().getId());
		} else return "" + basicDAO.findSingle(q);
	}
	/**
	 * Counts persons with no birth place; none of the fix methods here sets birthPlace, so this
	 * total is report-only.
	 */
	public String getPlacelostTotal() {
		String q = "select count(p) from Person p where p.deletedChar='N' and p.isCorpse='N' and p.birthPlace is null";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			return "" + basicDAO.findSingle(q + " and p.userId=?", sessionUser.getUser().getId());
		} else return "" + basicDAO.findSingle(q);
	}
	/**
	 * Counts active Dactocard records that are in no active DactInFolder, appear on neither side
	 * of an active Revelation, and whose person has no active Evidence. Not scoped by department
	 * or owner.
	 */
	public String getDactsTotal() {
		String q = "select count(d) from Dactocard d where d.deletedChar='N' and "+
                "not exists(select f from DactInFolder f where f.deletedChar='N' and f.dact=d) and " +
                "not exists(select r from Revelation r where r.deletedChar='N' and (r.dactocard1=d or r.dactocard2=d)) and "+
				"not exists(select e from Evidence e where e.deletedChar='N' and e.person=d.person)";
		return "" + basicDAO.findSingle(q);
	}
	/**
	 * Counts persons that have at least one other active non-corpse person with the same first,
	 * middle and last name, birth year, birth place and isMVD flag. Names and place compare
	 * case-insensitively, and nvl maps a null field to '[NONE]' on both sides so two nulls match.
	 * Each member of a group is counted, so a group of three adds 3.
	 */
	public String getDuplicatesTotal() {
		String q = "select count(p) from Person p where p.deletedChar='N' and p.isCorpse='N' and exists " +
		        "(select d from Person d where d.deletedChar='N' and d.isCorpse='N' and d.id <> p.id and " +
                "upper(nvl(p.firstName,'[NONE]'))=upper(nvl(d.firstName,'[NONE]')) and " +
				"upper(nvl(p.midName,'[NONE]'))=upper(nvl(d.midName,'[NONE]')) and " +
		        "upper(nvl(p.lastName,'[NONE]'))=upper(nvl(d.lastName,'[NONE]')) and " +
				"nvl(p.birthYear,'[NONE]')=nvl(d.birthYear,'[NONE]') and " +
		        "p.isMVD=d.isMVD and " +
				"upper(nvl(p.birthPlace,'[NONE]'))=upper(nvl(d.birthPlace,'[NONE]')))";
		return "" + basicDAO.findSingle(q);
	}
	/**
	 * Counts active persons that no active Evidence, OmpDact, Dactocard, Photo, Sample or BadDoc
	 * refers to; BadDoc links by the personId value rather than a relation. The corpse flag is not
	 * filtered here. getZombiePerson and fixZombiePerson repeat the same conditions.
	 */
	public String getZombiePersonTotal() {
		String q = "select count(p) from Person p where p.deletedChar='N' and " +
                "not exists(select e from Evidence e where e.deletedChar='N' and e.person=p) and " +
                "not exists(select od from OmpDact od where od.deletedChar='N' and od.person=p) and " +
                "not exists(select d from Dactocard d where d.deletedChar='N' and d.person=p) and " +
                "not exists(select ph from Photo ph where ph.deletedChar='N' and ph.person=p) and " +
                "not exists(select s from Sample s where s.deletedChar='N' and s.person=p) and " +
                "not exists(select b from BadDoc b where b.deletedChar='N' and b.personId=p.id)";				
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			return "" + basicDAO.findSingle(q + " and p.userId=?", sessionUser.getUser().getId());
		} else return "" + basicDAO.findSingle(q);
	}
	/**
	 * Counts BadDoc rows flagged isMoneyChar 'Y' with nameCode '001' whose accountNum appears as a
	 * name among AField rows of table 'T_SYS_PERSON_TED' with record id '777', while no such row
	 * of that name holds a value equal to yearMod. Documents whose accountNum is not listed at all
	 * are not counted. These document checks scope on b.departCode.
	 */
	public String getYearModVsNumber() {
		String q = "select count(b) from BadDoc b where b.deletedChar='N' " +
				"and b.isMoneyChar='Y' and b.nameCode='001' " +
				"and exists(select a from AField a where a.table='T_SYS_PERSON_TED' and a.recordId='777' and a.name=b.accountNum) " +
				"and not exists(select c from AField c where c.table='T_SYS_PERSON_TED' and c.recordId='777' and c.name=b.accountNum and c.value=b.yearMod)";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			return "" + basicDAO.findSingle(q + " and b.departCode=?", sessionUser.getUser().getDepartmentCode());
		} else return "" + basicDAO.findSingle(q);
	}
	/**
	 * Same shape keyed on nominal under record id '999', but the value only has to contain yearMod
	 * as a substring: with yearMod "B", a value "A,B,C" passes.
	 */
	public String getYearModVsNominal() {
		String q = "select count(b) from BadDoc b where b.deletedChar='N' " +
				"and b.isMoneyChar='Y' and b.nameCode='001' " +
				"and exists(select a from AField a where a.table='T_SYS_PERSON_TED' and a.recordId='999' and a.name=b.nominal) " +
				"and not exists(select c from AField c where c.table='T_SYS_PERSON_TED' and c.recordId='999' and c.name=b.nominal and c.value like '%' || b.yearMod || '%')";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			return "" + basicDAO.findSingle(q + " and b.departCode=?", sessionUser.getUser().getDepartmentCode());
		} else return "" + basicDAO.findSingle(q);
	}
	/**
	 * Counts BadDoc rows flagged 'Y', of any nameCode, whose accountNum is listed under record id
	 * '555' while none of that name's values equals resumeCode.
	 */
	public String getMetVsNumber() {
		String q = "select count(b) from BadDoc b where b.deletedChar='N' " +
				"and b.isMoneyChar='Y' " +
				"and exists(select a from AField a where a.table='T_SYS_PERSON_TED' and a.recordId='555' and a.name=b.accountNum) " +
				"and not exists(select c from AField c where c.table='T_SYS_PERSON_TED' and c.recordId='555' and c.name=b.accountNum and c.value=b.resumeCode)";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			return "" + basicDAO.findSingle(q + " and b.departCode=?", sessionUser.getUser().getDepartmentCode());
		} else return "" + basicDAO.findSingle(q);
	}
	/**
	 * Returns every matching document without a row cap, on the getYearModVsNumber condition. The
	 * CASE key is 1 for a null receive date and 0 otherwise, so undated documents sort last, then
	 * the newest receive date comes first. The result fits fixYvNdocs together with getAllYvN.
	 */
	public List<BadDoc> getYvNdocs() {		
		String q = "select b from BadDoc b where b.deletedChar='N' " +
				"and b.isMoneyChar='Y' and b.nameCode='001' " +
				"and exists(select a from AField a where a.table='T_SYS_PERSON_TED' and a.recordId='777' and a.name=b.accountNum) " +
				"and not exists(select c from AField c where c.table='T_SYS_PERSON_TED' and c.recordId='777' and c.name=b.accountNum and c.value=b.yearMod)";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			return basicDAO.find(q + " and b.departCode=? order by (CASE WHEN b.receiveDate IS NULL THEN 1 ELSE 0 END), b.receiveDate desc",
					sessionUser.getUser().getDepartmentCode());
		} else return basicDAO.find(q + " order by (CASE WHEN b.receiveDate IS NULL THEN 1 ELSE 0 END), b.receiveDate desc");
	}
	/**
	 * Document list for the getYearModVsNominal condition, with the same ordering and no row cap.
	 */
	public List<BadDoc> getYvNoms() {		
		String q = "select b from BadDoc b where b.deletedChar='N' " +
				"and b.isMoneyChar='Y' and b.nameCode='001' " +
				"and exists(select a from AField a where a.table='T_SYS_PERSON_TED' and a.recordId='999' and a.name=b.nominal) " +
				"and not exists(select c from AField c where c.table='T_SYS_PERSON_TED' and c.recordId='999' and c.name=b.nominal and c.value like '%' || b.yearMod || '%')";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			return basicDAO.find(q + " and b.departCode=? order by (CASE WHEN b.receiveDate IS NULL THEN 1 ELSE 0 END), b.receiveDate desc",
					sessionUser.getUser().getDepartmentCode());
		} else return basicDAO.find(q + " order by (CASE WHEN b.receiveDate IS NULL THEN 1 ELSE 0 END), b.receiveDate desc");
	}
	/**
	 * Document list for the getMetVsNumber condition, same ordering; fixMvNdocs takes it together
	 * with getAllMvN.
	 */
	public List<BadDoc> getMvNdocs() {		
		String q = "select b from BadDoc b where b.deletedChar='N' " +
				"and b.isMoneyChar='Y' " +
				"and exists(select a from AField a where a.table='T_SYS_PERSON_TED' and a.recordId='555' and a.name=b.accountNum) " +
				"and not exists(select c from AField c where c.table='T_SYS_PERSON_TED' and c.recordId='555' and c.name=b.accountNum and c.value=b.resumeCode)";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			return basicDAO.find(q + " and b.departCode=? order by (CASE WHEN b.receiveDate IS NULL THEN 1 ELSE 0 END), b.receiveDate desc",
					sessionUser.getUser().getDepartmentCode());
		} else return basicDAO.find(q + " order by (CASE WHEN b.receiveDate IS NULL THEN 1 ELSE 0 END), b.receiveDate desc");
	}
	/**
	 * Returns the AField rows under record id '777'. Sorting by name length and then name gives
	 * numeric-looking names their natural order: "9" comes before "10", where plain text order
	 * would put "10" first.
	 */
	public List<AField> getAllYvN() {
		return basicDAO.find("select c from AField c where c.table='T_SYS_PERSON_TED' and c.recordId='777' order by LENGTH(c.name), c.name");
	}
	/**
	 * AField rows under record id '999', in the same length-then-name order.
	 */
	public List<AField> getAllYvNom() {
		return basicDAO.find("select c from AField c where c.table='T_SYS_PERSON_TED' and c.recordId='999' order by LENGTH(c.name), c.name");
	}
	/**
	 * AField rows under record id '555', in the same length-then-name order.
	 */
	public List<AField> getAllMvN() {
		return basicDAO.find("select c from AField c where c.table='T_SYS_PERSON_TED' and c.recordId='555' order by LENGTH(c.name), c.name");
	}
	/**
	 * List form of getEmptyCrimeDateTotal: the first 200 matches from offset 0, most recently
	 * updated first. It follows the blank-code rule of the map-based methods, so for a blank
	 * department code this list is unscoped while getEmptyCrimeDateTotal filters on the blank
	 * code.
	 */
	public List<Crime> getEmptyCrimeDates() {
		String q = "select c from Crime c where c.deletedChar='N' and c.crimeDate is null and c.id <> 'empty fabula'";
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by c.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBadCrimeDateTotal, first 200 by last update.
	 */
	public List<Crime> getBadCrimeDates() {
		String q = "select c from Crime c where c.deletedChar='N' and " +
				"(TO_CHAR(c.crimeDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(c.crimeDate,'YYYYMMDD') < '19700101')";
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by c.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getEmptyRegDateTotal, first 200 by last update.
	 */
	public List<Crime> getEmptyRegDates() {
		String q = "select c from Crime c where c.deletedChar='N' and c.regDate is null"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by c.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBadRegDateTotal, first 200 by last update.
	 */
	public List<Crime> getBadRegDates() {
		String q = "select c from Crime c where c.deletedChar='N' and " +
				"(TO_CHAR(c.regDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(c.regDate,'YYYYMMDD') < '19700101')";
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by c.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBeforeDateTotal, first 200 by last update.
	 */
	public List<Crime> getBeforeDates() {
		String q = "select c from Crime c where c.deletedChar='N' and c.regDate < c.crimeDate"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by c.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getZombieTotal; its conditions must stay identical to that total and to
	 * fixZombies.
	 */
	public List<Crime> getZombies() {
		String q = "select c from Crime c where c.deletedChar='N' and " +
					"not exists(select a from AnotherCD_ORM a where a.deletedChar='N' and a.crime=c) and " +
					"not exists(select e from Evidence e where e.deletedChar='N' and e.crime=c) and " +
					"not exists(select ex from Expertz ex where ex.deletedChar='N' and ex.crime=c)" +
					" and not exists(select o from Omp o where o.deletedChar='N' and o.crime=c)"+
					" and not exists(select s from SubjectPortret s where s.deletedChar='N' and s.crime=c)";
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by c.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBadDepartTotal, first 200 by last update.
	 */
	public List<Crime> getBadDepart() { 				
		String q = "select c from Crime c where c.deletedChar='N' and " +
				"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Regions-EKC' and d.unitCode=c.departmentCode)" ;
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by c.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBadCategTotal, first 200 by last update.
	 */
	public List<Crime> getBadCategory() { 				
		String q = "select c from Crime c where c.deletedChar='N' and " +
				"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Categories' and d.unitCode=c.kategory)" ;
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by c.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBadCrimeTotal, first 200 by last update.
	 */
	public List<Crime> getBadCrimeTypes() { 				
		String q = "select c from Crime c where c.deletedChar='N' and " +
				"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Incident' and d.unitCode=c.crimeCode)" ;
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by c.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBadCrimeSubTotal, first 200 by last update.
	 */
	public List<Crime> getBadCrimeSubs() { 				
		String q = "select c from Crime c where c.deletedChar='N' and " +
				"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='PrecisedIncident' and d.unitCode=c.crimeSubCode)" ;
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by c.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBadAddressTotal, first 200 by last update.
	 */
	public List<Crime> getBadAddress() { 				
		String q = "select c from Crime c where c.deletedChar='N' and " +
				"(not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Region' and d.unitCode=c.address.regionCode) or " +
				"c.address.city is null)" ;
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by c.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBadAreasTotal, first 200 by last update.
	 */
	public List<Crime> getBadAreas() {
		String q = "select c from Crime c where c.deletedChar='N' and " +
				"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Area' and d.unitCode=c.address.areaCode)" ;
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by c.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getNumlostTotal: Expertz without a number, first 200 by last update.
	 */
	public List<Expertz> getNumlosts() {
		String q = "select e from Expertz e where e.deletedChar='N' and e.number is null"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by e.updateDt desc", 0, 200, prm);
	}
	/**
	 * Journal rows whose Omp date is after today or before the fixed lower bound, first 200. Only
	 * a null department code is unscoped. fixDateBadOMPs calls this repeatedly, so this filter
	 * decides what that fix touches.
	 */
	public List<OmpJournal> getDateBadOMPs() {
		String q = "select j from OmpJournal j where j.deletedChar='N' " +
				"and (TO_CHAR(j.omp.ompDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(j.omp.ompDate,'YYYYMMDD') < '19700101')"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			q += " and j.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by j.updateDt desc", 0, 200, prm);
	}
	/**
	 * Journal rows whose Omp falls on an earlier day than its crime. It compares whole days,
	 * unlike getDateBeforeOMPtotal, so a same-day earlier Omp is counted there but not listed
	 * here. fixDateBeforeOMPs loops over this list.
	 */
	public List<OmpJournal> getDateBeforeOMPs() {
		String q = "select j from OmpJournal j where j.deletedChar='N' " +
				"and TO_CHAR(j.omp.ompDate,'YYYYMMDD') < TO_CHAR(j.omp.crime.crimeDate,'YYYYMMDD')"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			q += " and j.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by j.updateDt desc", 0, 200, prm);
	}
	/**
	 * Journal rows with no specialist from their department. The scoped branch rewrites the whole
	 * query with the department filter in the main WHERE instead of appending a clause.
	 */
	public List<OmpJournal> getNoSpecOMPs() {
		String q = "select j from OmpJournal j where j.deletedChar='N' " +
				"and not exists (select s from SpecInOMP s where s.deletedChar='N' and s.omp=j.omp and s.operator.departmentCode=j.departmentCode)" ; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			q = "select j from OmpJournal j where j.deletedChar='N' and j.departmentCode=:depCode " +
			"and not exists (select s from SpecInOMP s where s.deletedChar='N' and s.omp=j.omp and s.operator.departmentCode=j.departmentCode)" ; 
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by j.updateDt desc", 0, 200, prm);
	}
	/**
	 * Returns the crimes behind SpecInOMP rows lacking a journal in the operator's department, not
	 * the specialists themselves; a crime appears once per such row, so the list can repeat a
	 * crime.
	 */
	public List<Crime> getNoJournalOMPs() {
		String q = "select s.omp.crime from SpecInOMP s where s.deletedChar='N' " +
				"and not exists (select j from OmpJournal j where j.deletedChar='N' and s.omp=j.omp and s.operator.departmentCode=j.departmentCode)" ; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			q = "select s.omp.crime from SpecInOMP s where s.deletedChar='N' and s.operator.departmentCode=:depCode " +
			"and not exists (select j from OmpJournal j where j.deletedChar='N' and s.omp=j.omp and s.operator.departmentCode=j.departmentCode)" ; 
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by s.omp.crime.updateDt desc", 0, 200, prm);
	}
	/**
	 * Info cards with no registration number on either side, first 200. Scoped users are filtered
	 * on the ekc or ekp department column according to referCode, as in getNumlostIKtotal.
	 * fixNumlostIKs loops over this list.
	 */
	public List<InfoCard> getNumlostIKs() {
		String q = "select ik from InfoCard ik where ik.deletedChar='N' and ik.ekcRegNum is null and ik.ekpRegNum is null"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", sessionUser.getUser().getDepartmentCode());
			if("1".equals(depDU.getReferCode())) {
				q += " and ik.ekcDepartmentCode=:depCode";
				prm.put("depCode", sessionUser.getUser().getDepartmentCode());	
			}
			else {
				q += " and ik.ekpDepartmentCode=:depCode";
				prm.put("depCode", sessionUser.getUser().getDepartmentCode());	
			}
		}
		return basicDAO.find(q + " order by ik.updateDt desc", 0, 200, prm);
	}
	/**
	 * Portraits with neither number, first 200; a null code and "07" see all departments.
	 * fixNumlostCPs loops over this list.
	 */
	public List<SubjectPortret> getNumlostCPs() {
		String q = "select ik from SubjectPortret ik where ik.deletedChar='N' and ik.number is null and ik.number07 is null"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && !"07".equals(sessionUser.getUser().getDepartmentCode())) {
			q += " and ik.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());	
		}
		return basicDAO.find(q + " order by ik.updateDt desc", 0, 200, prm);
	}
	/**
	 * Builds the number-without-date condition per branch: scoped users get only the side chosen
	 * by referCode, unscoped users either side. The date test and the department filter are
	 * appended in one string so the query text and the parameter map match.
	 */
	public List<InfoCard> getDateLostIKs() {
		String q = "select ik from InfoCard ik where ik.deletedChar='N'"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", sessionUser.getUser().getDepartmentCode());
			if("1".equals(depDU.getReferCode())) {
				q += " and ik.ekcRegNum is not null and ik.ekcRegDate is null and ik.ekcDepartmentCode=:depCode";
				prm.put("depCode", sessionUser.getUser().getDepartmentCode());
			}
			else {
				q += " and ik.ekpRegNum is not null and ik.ekpRegDate is null and ik.ekpDepartmentCode=:depCode";
				prm.put("depCode", sessionUser.getUser().getDepartmentCode());	
			}
		}
		else q += " and ((ik.ekcRegNum is not null and ik.ekcRegDate is null) or (ik.ekpRegNum is not null and ik.ekpRegDate is null))"; 
		return basicDAO.find(q + " order by ik.updateDt desc", 0, 200, prm);
	}
	/**
	 * Starts from the unscoped both-sides query and, for departments other than "07", replaces it
	 * with a number/date-only version filtered by department.
	 */
	public List<SubjectPortret> getDateLostCPs() {
		String q = "select ik from SubjectPortret ik where ik.deletedChar='N' and ((ik.number is not null and ik.date is null) or (ik.number07 is not null and ik.date07 is null))"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && !"07".equals(sessionUser.getUser().getDepartmentCode())) {
			q = "select ik from SubjectPortret ik where ik.deletedChar='N' and ik.number is not null and ik.date is null and ik.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());	
		}
		return basicDAO.find(q + " order by ik.updateDt desc", 0, 200, prm);
	}
	/**
	 * Out-of-range registration dates on a numbered side, with the same referCode choice as
	 * getDateBadIKtotal; fixDateBadIKs loops over this list.
	 */
	public List<InfoCard> getDateBadIKs() {
		String q = "select ik from InfoCard ik where ik.deletedChar='N'"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", sessionUser.getUser().getDepartmentCode());
			if("1".equals(depDU.getReferCode())) {
				q += " and ik.ekcRegNum is not null and (TO_CHAR(ik.ekcRegDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or " +
	                    "TO_CHAR(ik.ekcRegDate,'YYYYMMDD') < '19700101') and ik.ekcDepartmentCode=:depCode";
				prm.put("depCode", sessionUser.getUser().getDepartmentCode());
			} else {
				q += " and ik.ekpRegNum is not null and " +
	                 "(TO_CHAR(ik.ekpRegDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.ekpRegDate,'YYYYMMDD') < '19700101') " +
	                 "and ik.ekpDepartmentCode=:depCode";
				prm.put("depCode", sessionUser.getUser().getDepartmentCode());
			}
		} else {
			q += " and ((ik.ekcRegNum is not null and " +
                    "(TO_CHAR(ik.ekcRegDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.ekcRegDate,'YYYYMMDD') < '19700101')) or " +
                    "(ik.ekpRegNum is not null and " +
                    "(TO_CHAR(ik.ekpRegDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.ekpRegDate,'YYYYMMDD') < '19700101')))"; 
		}
		return basicDAO.find(q + " order by ik.updateDt desc", 0, 200, prm);
	}
	/**
	 * Out-of-range portrait dates; departments other than "07" test only number/date, the others
	 * both pairs.
	 */
	public List<SubjectPortret> getDateBadCPs() {
		String q = "select ik from SubjectPortret ik where ik.deletedChar='N'"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && !"07".equals(sessionUser.getUser().getDepartmentCode())) {
			q += " and ik.number is not null and " +
                    "(TO_CHAR(ik.date,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.date,'YYYYMMDD') < '19700101') " +
                    "and ik.departmentCode=:depCode"; 
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		} else {
			q += " and ((ik.number is not null and " +
                    "(TO_CHAR(ik.date,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.date,'YYYYMMDD') < '19700101')) or " +
                    "(ik.number07 is not null and " +
                    "(TO_CHAR(ik.date07,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(ik.date07,'YYYYMMDD') < '19700101')))";
		}
		return basicDAO.find(q + " order by ik.updateDt desc", 0, 200, prm);
	}
	/**
	 * Info cards registered before their Expertz arrived, with the referCode choice for scoped
	 * users; fixDateBeforeIKs loops over this list.
	 */
	public List<InfoCard> getDateBeforeIKs() {
		String q = "select ik from InfoCard ik where ik.deletedChar='N'"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", sessionUser.getUser().getDepartmentCode());
			if("1".equals(depDU.getReferCode())) {
				q += " and ik.ekcRegNum is not null and ik.ekcRegDate < ik.expertz.arrivalDate and ik.ekcDepartmentCode=:depCode";
				prm.put("depCode", sessionUser.getUser().getDepartmentCode());
			} else {
				q += " and ik.ekpRegNum is not null and ik.ekpRegDate < ik.expertz.arrivalDate and ik.ekpDepartmentCode=:depCode";
				prm.put("depCode", sessionUser.getUser().getDepartmentCode());
			}
		} else {
			q += " and ((ik.ekcRegNum is not null and ik.ekcRegDate < ik.expertz.arrivalDate) " +
					"or (ik.ekpRegNum is not null and ik.ekpRegDate < ik.expertz.arrivalDate))"; 
		}
		return basicDAO.find(q + " order by ik.updateDt desc", 0, 200, prm);
	}
	/**
	 * Portraits dated before their crime date; fixDateBeforeCPs loops over this list. Unscoped and
	 * "07" test both pairs.
	 */
	public List<SubjectPortret> getDateBeforeCPs() {
		String q = "select ik from SubjectPortret ik where ik.deletedChar='N'"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && !"07".equals(sessionUser.getUser().getDepartmentCode())) {
			q += " and ik.number is not null and ik.date < ik.crime.crimeDate and ik.departmentCode=:depCode"; 
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		} else q += " and ((ik.number is not null and ik.date < ik.crime.crimeDate) " +
                    "or (ik.number07 is not null and ik.date07 < ik.crime.crimeDate))"; 
		return basicDAO.find(q + " order by ik.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBadStartTotal, with the blank-code rule of the map-based methods.
	 */
	public List<Expertz> getBadStarts() {
		String q = "select e from Expertz e where e.deletedChar='N' " +
				"and (TO_CHAR(e.arrivalDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(e.arrivalDate,'YYYYMMDD') < '19700101')"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by e.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBeforeStartTotal, first 200 by last update.
	 */
	public List<Expertz> getBeforeStarts() {
		String q = "select e from Expertz e where e.deletedChar='N' and e.crime.crimeDate is not null " +
				"and TO_CHAR(e.arrivalDate,'YYYYMMDD') < TO_CHAR(e.crime.crimeDate,'YYYYMMDD')"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by e.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBadEndTotal, first 200 by last update.
	 */
	public List<Expertz> getBadEnds() {
		String q = "select e from Expertz e where e.deletedChar='N' and e.endDate is not null " +
				"and (TO_CHAR(e.endDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(e.endDate,'YYYYMMDD') < '19700101')"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by e.updateDt desc", 0, 200, prm);
	}
	/**
	 * Expertz arriving after their end date, compared as full timestamps, while getBeforeEndTotal
	 * compares whole days; a same-day pair in the wrong order appears here but is not counted
	 * there.
	 */
	public List<Expertz> getBeforeEnds() {
		String q = "select e from Expertz e where e.deletedChar='N' and e.endDate is not null and e.arrivalDate > e.endDate"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by e.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBadResumeTotal, first 200 by last update.
	 */
	public List<Expertz> getBadResumes() {
		String q = "select e from Expertz e where e.deletedChar='N' and e.conclusionDate is not null " +
				"and (TO_CHAR(e.conclusionDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(e.conclusionDate,'YYYYMMDD') < '19700101')"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by e.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBeforeResumeTotal, first 200 by last update.
	 */
	public List<Expertz> getBeforeResumes() {
		String q = "select e from Expertz e where e.deletedChar='N' and e.conclusionDate is not null and e.endDate > e.conclusionDate"; 
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by e.updateDt desc", 0, 200, prm);
	}
	/**
	 * List form of getBadRecipientTotal, first 200 by last update.
	 */
	public List<Expertz> getBadRecipients() {
		String q = "select e from Expertz e where e.deletedChar='N' and e.genusCode <> '11' and " +
				"e.initorCode is not null and e.recipientCode is not null and e.initorCode <> '-' and e.recipientCode <> '-' and " +
				"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='AdvInitiators' and d.unitCode=e.recipientCode and d.referCode=e.initorCode)";
		Map<String,Object> prm = new HashMap<String,Object>();
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		return basicDAO.find(q + " order by e.updateDt desc", 0, 200, prm);
	}
	/**
	 * Persons whose last name is not in capitalized form, first 200 by last update. Users with a
	 * department see only persons stamped with their own user id; the unscoped call passes a null
	 * parameter map to find.
	 */
	public List<Person> getLastSt() {		
		String q = "select p from Person p where p.deletedChar='N' and p.isCorpse='N' and " +
				"(UPPER(SUBSTR(p.lastName,1,1)) || LOWER(SUBSTR(p.lastName,2))) <> p.lastName";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			Map<String,Object> prm = new HashMap<String,Object>();
			prm.put("uid", sessionUser.getUser().getId());
			return basicDAO.find(q + " and p.userId=:uid order by p.updateDt desc", 0, 200, prm);
		}
		return basicDAO.find(q + " order by p.updateDt desc", 0, 200, null);
	}
	/**
	 * First-name list, with the same owner scoping as getLastSt.
	 */
	public List<Person> getFirstSt() {		
		String q = "select p from Person p where p.deletedChar='N' and p.isCorpse='N' and " +
				"(UPPER(SUBSTR(p.firstName,1,1)) || LOWER(SUBSTR(p.firstName,2))) <> p.firstName";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			Map<String,Object> prm = new HashMap<String,Object>();
			prm.put("uid", sessionUser.getUser().getId());
			return basicDAO.find(q + " and p.userId=:uid order by p.updateDt desc", 0, 200, prm);
		} return basicDAO.find(q + " order by p.updateDt desc", 0, 200, null);
	}
	/**
	 * Middle-name list, with the same owner scoping as getLastSt.
	 */
	public List<Person> getMidSt() {		
		String q = "select p from Person p where p.deletedChar='N' and p.isCorpse='N' and " +
		"(UPPER(SUBSTR(p.midName,1,1)) || LOWER(SUBSTR(p.midName,2))) <> p.midName";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			Map<String,Object> prm = new HashMap<String,Object>();
			prm.put("uid", sessionUser.getUser().getId());
			return basicDAO.find(q + " and p.userId=:uid order by p.updateDt desc", 0, 200, prm);
		} return basicDAO.find(q + " order by p.updateDt desc", 0, 200, null);
	}
	/**
	 * Persons with a null or '0' birth year, owner-scoped like getLastSt.
	 */
	public List<Person> getYearlost() {		
		String q = "select p from Person p where p.deletedChar='N' and p.isCorpse='N' and " +
				"(p.birthYear is null or p.birthYear='0')";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			Map<String,Object> prm = new HashMap<String,Object>();
			prm.put("uid", sessionUser.getUser().getId());
			return basicDAO.find(q + " and p.userId=:uid order by p.updateDt desc", 0, 200, prm);
		} return basicDAO.find(q + " order by p.updateDt desc", 0, 200, null);
	}
	/**
	 * Persons with no birth place, owner-scoped like getLastSt.
	 */
	public List<Person> getPlacelost() {		
		String q = "select p from Person p where p.deletedChar='N' and p.isCorpse='N' and " +
				"p.birthPlace is null";
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			Map<String,Object> prm = new HashMap<String,Object>();
			prm.put("uid", sessionUser.getUser().getId());
			return basicDAO.find(q + " and p.userId=:uid order by p.updateDt desc", 0, 200, prm);
		} return basicDAO.find(q + " order by p.updateDt desc", 0, 200, null);
	}
	/**
	 * List form of getDactsTotal: unlinked Dactocard records, first 200, not scoped.
	 */
	public List<Dactocard> getDacts() {
		String q = "select d from Dactocard d where d.deletedChar='N' and "+
				"not exists(select f from DactInFolder f where f.deletedChar='N' and f.dact=d) and " +
				"not exists(select r from Revelation r where r.deletedChar='N' and (r.dactocard1=d or r.dactocard2=d)) and "+
				"not exists(select e from Evidence e where e.deletedChar='N' and e.person=d.person)";
		return basicDAO.find(q + " order by d.updateDt desc", 0, 200, null);
	}
	/**
	 * Unlike getDuplicatesTotal, this query does not require isMVD to match, so it can list
	 * persons that the total leaves out.
	 */
	public List<Person> getDuplicates() {
		String q = "select p from Person p where p.deletedChar='N' and p.isCorpse='N' and exists " +
				"(select d from Person d where d.deletedChar='N' and d.isCorpse='N' and d.id <> p.id and " +
				"upper(nvl(p.firstName,'[NONE]'))=upper(nvl(d.firstName,'[NONE]')) and " +
				"upper(nvl(p.midName,'[NONE]'))=upper(nvl(d.midName,'[NONE]')) and " +
				"upper(nvl(p.lastName,'[NONE]'))=upper(nvl(d.lastName,'[NONE]')) and " +
				"nvl(p.birthYear,'[NONE]')=nvl(d.birthYear,'[NONE]') and " +
				"upper(nvl(p.birthPlace,'[NONE]'))=upper(nvl(d.birthPlace,'[NONE]')))";
		return basicDAO.find(q + " order by p.updateDt desc", 0, 200, null);		
	}
	/**
	 * List form of getZombiePersonTotal, owner-scoped and not filtered by the corpse flag.
	 */
	public List<Person> getZombiePerson() {		
		String q = "select p from Person p where p.deletedChar='N' and "+
					"not exists(select e from Evidence e where e.deletedChar='N' and e.person=p) and "+
					"not exists(select od from OmpDact od where od.deletedChar='N' and od.person=p) and "+
					"not exists(select d from Dactocard d where d.deletedChar='N' and d.person=p) and "+
					"not exists(select ph from Photo ph where ph.deletedChar='N' and ph.person=p) and "+
					"not exists(select s from Sample s where s.deletedChar='N' and s.person=p) and "+
					"not exists(select b from BadDoc b where b.deletedChar='N' and b.personId=p.id)";				
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			Map<String,Object> prm = new HashMap<String,Object>();
			prm.put("uid", sessionUser.getUser().getId());
			return basicDAO.find(q + " and p.userId=:uid order by p.updateDt desc", 0, 200, prm);
		} return basicDAO.find(q + " order by p.updateDt desc", 0, 200, null);
	}
	
	
	
	//METHODS for AUTO UPDATE
	@Transactional(readOnly = false)
	public void fixEmptyCrimeDates() {  //Проставить пустую дату КРУГ из даты регистрации
		// Copies the registration date into an empty crime date. Crimes without a registration
		// date are left unchanged and keep matching the check, so they reappear on every run.
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select c from Crime c where c.deletedChar='N' and c.crimeDate is null and c.id <> 'empty fabula'";
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {
			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		// Up to 10000 crimes are read in one page; rows beyond the cap are left for a later run.
		List<Crime> all = basicDAO.find(q ,0,10000,prm);
		for(Crime crime : all) {
			if(crime.getRegDate()!=null) {
				crime.setCrimeDate(crime.getRegDate());
				save(crime);
			}
		}
	}
	/**
	 * Replaces the year of an out-of-range crime date with the registration year. It keeps the
	 * first six characters of DATE_FORMAT's text for the crime date, appends YEAR_ONLY's text for
	 * the registration date and parses the joined string. That swaps only the year if DATE_FORMAT
	 * puts day, month and separators in those six characters with the year right after.
	 */
	@Transactional(readOnly = false)
	public void fixBadCrimeDates() {  //Заменить год в дате КРУГ на год регистрации
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select c from Crime c where c.deletedChar='N' and (TO_CHAR(c.crimeDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(c.crimeDate,'YYYYMMDD') < '19700101')";
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Crime> all = basicDAO.find(q ,0,10000,prm);
		for(Crime crime : all) {
			String d = DictionariesDAO.DATE_FORMAT.format(crime.getCrimeDate());
			if(crime.getRegDate()!=null) {				
				String y = DictionariesDAO.YEAR_ONLY.format(crime.getRegDate());
				try {
					// A ParseException is swallowed and leaves the crime as it was; a registration
					// year that is itself out of range yields a crime date that still matches the
					// check.
					Date dd = DictionariesDAO.DATE_FORMAT.parse(d.substring(0, 6) + y);
					crime.setCrimeDate(dd);
					save(crime);
				} catch (ParseException e) {}
			}
		}
	}
	/**
	 * Fills a missing registration date with the record's last update timestamp; crimes with no
	 * updateDt are skipped.
	 */
	@Transactional(readOnly = false)
	public void fixEmptyRegDates() {  //Проставить пустую дату регистрации из даты изменения записи
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select c from Crime c where c.deletedChar='N' and c.regDate is null";
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Crime> all = basicDAO.find(q ,0,10000,prm);
		for(Crime crime : all) {
			if(crime.getUpdateDt()!=null) {
				crime.setRegDate(crime.getUpdateDt());
				save(crime);
			}
		}
	}
	/**
	 * Replaces an out-of-range registration date with the last update timestamp; crimes with no
	 * updateDt are skipped.
	 */
	@Transactional(readOnly = false)
	public void fixBadRegDates() {  //Заменить неправильную дату регистрации датой изменения записи
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select c from Crime c where c.deletedChar='N' and (TO_CHAR(c.regDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(c.regDate,'YYYYMMDD') < '19700101')";
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Crime> all = basicDAO.find(q ,0,10000,prm);
		for(Crime crime : all) {
			if(crime.getUpdateDt()!=null) {
				crime.setRegDate(crime.getUpdateDt());
				save(crime);
			}
		}
	}
	/**
	 * Sets the registration date equal to the crime date for crimes registered before they
	 * happened. The guard tests updateDt rather than either date, so a matched crime that has an
	 * update timestamp is changed.
	 */
	@Transactional(readOnly = false)
	public void fixBeforeDates() {  //Привести дату регистрации к дате КРУГ
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select c from Crime c where c.deletedChar='N' and c.regDate < c.crimeDate"; 
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Crime> all = basicDAO.find(q ,0,10000,prm);
		for(Crime crime : all) {
			if(crime.getUpdateDt()!=null) {
				crime.setRegDate(crime.getCrimeDate());
				save(crime);
			}
		}
	}
	/**
	 * Soft-deletes unlinked crimes by setting deletedChar to 'Y'; no row is removed from the
	 * table.
	 */
	@Transactional(readOnly = false)
	public void fixZombies() {  //Удалить КРУГи без связей
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select c from Crime c where c.deletedChar='N' and " +
		"not exists(select a from AnotherCD_ORM a where a.deletedChar='N' and a.crime=c) and " +
		"not exists(select e from Evidence e where e.deletedChar='N' and e.crime=c) and " +
		"not exists(select ex from Expertz ex where ex.deletedChar='N' and ex.crime=c)" +
		" and not exists(select o from Omp o where o.deletedChar='N' and o.crime=c)" +				
		" and not exists(select s from SubjectPortret s where s.deletedChar='N' and s.crime=c)";
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Crime> all = basicDAO.find(q ,0,10000,prm);
		for(Crime crime : all) {
			crime.setDeletedChar("Y");
			save(crime);
		}
	}
	/**
	 * Moves crimes with an unknown department code to "07". A scoped user reaches only crimes
	 * carrying their own code, so after the fix those crimes leave that user's scope.
	 */
	@Transactional(readOnly = false)
	public void fixBadDepart() {  //Привести неправильное подразделение к коду 07
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select c from Crime c where c.deletedChar='N' and " +
		"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Regions-EKC' and d.unitCode=c.departmentCode)" ;
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Crime> all = basicDAO.find(q ,0,10000,prm);
		for(Crime crime : all) {
			crime.setDepartmentCode("07");
			save(crime);
		}
	}
	/**
	 * Overwrites an unknown category with "1"; if "1" is not an active 'Categories' unit, the
	 * crimes keep matching the check.
	 */
	@Transactional(readOnly = false)
	public void fixBadCategory() {  //Привести неправильную категорию к коду 1
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select c from Crime c where c.deletedChar='N' and " +
		"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Categories' and d.unitCode=c.kategory)" ;
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Crime> all = basicDAO.find(q ,0,10000,prm);
		for(Crime crime : all) {
			crime.setKategory("1");
			save(crime);
		}
	}
	/**
	 * Overwrites an unknown crime code with "00"; as with the category fix, crimes keep matching
	 * if "00" is not an active 'Incident' unit.
	 */
	@Transactional(readOnly = false)
	public void fixBadCrimeTypes() {  //Привести неправильный код преступления к коду 00
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select c from Crime c where c.deletedChar='N' and " +
		"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Incident' and d.unitCode=c.crimeCode)" ;
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Crime> all = basicDAO.find(q ,0,10000,prm);
		for(Crime crime : all) {
			crime.setCrimeCode("00");
			save(crime);
		}
	}
	/**
	 * Picks a replacement subcode per crime. If the 'PrecisedIncident' lookup for the crime's code
	 * returns exactly one unit, that unit's code is used. Otherwise, for crime codes "07", "10",
	 * "12" and "15" with a non-blank flat in the address, the code's "-01" subcode is used: crime
	 * code "10" gives "10-01". Any other crime is left unchanged and stays in getBadCrimeSubs.
	 */
	@Transactional(readOnly = false)
	public void fixBadCrimeSubs() {  //Привести неправильный подкод типа преступления
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select c from Crime c where c.deletedChar='N' and " +
		"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='PrecisedIncident' and d.unitCode=c.crimeSubCode)" ;
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Crime> all = basicDAO.find(q + " order by c.updateDt desc", 0, 10000, prm) ;
		for(Crime crime : all) {
			// The lookup is keyed by dictionary name and the crime code; an empty or multi-unit
			// result falls through to the flat rule below.
			List<DictUnit> ldu = DictionariesDAO.getValues("PrecisedIncident", crime.getCrimeCode());
			if(ldu.size()==1) {
				crime.setCrimeSubCode(ldu.get(0).getUnitCode());
				save(crime);
			} else if("07".equals(crime.getCrimeCode()) && 
					crime.getAddress().getFlat()!=null && crime.getAddress().getFlat().trim().length()>0) {
				crime.setCrimeSubCode("07-01");
				save(crime);
			} else if("10".equals(crime.getCrimeCode()) && 
					crime.getAddress().getFlat()!=null && crime.getAddress().getFlat().trim().length()>0) {
				crime.setCrimeSubCode("10-01");
				save(crime);
			} else if("12".equals(crime.getCrimeCode()) && 
					crime.getAddress().getFlat()!=null && crime.getAddress().getFlat().trim().length()>0) {
				crime.setCrimeSubCode("12-01");
				save(crime);
			} else if("15".equals(crime.getCrimeCode()) && 
					crime.getAddress().getFlat()!=null && crime.getAddress().getFlat().trim().length()>0) {
				crime.setCrimeSubCode("15-01");
				save(crime);
			}
		}
	}
	/**
	 * Rebuilds the region from the address's area: the area DictUnit's alterCode becomes the
	 * region code, and the alter codes "77" and "78" also set a fixed city name. Other cities are
	 * not filled in, so a crime matched only for its null city stays matched unless its alter code
	 * is one of those two. Reads up to 20000 rows.
	 */
	@Transactional(readOnly = false)
	public void fixBadRegions() {  //Привести неправильный адрес
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select c from Crime c where c.deletedChar='N' and " +
		"(not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Region' and d.unitCode=c.address.regionCode) or " +
		"c.address.city is null)" ;
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Crime> all = basicDAO.find(q + " order by c.updateDt desc", 0, 20000, prm);
		for(Crime crime : all) {
			DictUnit du = crime.getAddress().getAreaDU();
			// Crimes whose address has no area DictUnit are skipped and not saved.
			if(du!=null) {
				crime.getAddress().setRegionCode(du.getAlterCode());
				if("77".equals(du.getAlterCode()))
					crime.getAddress().setCity("г.Москва");
				else if("78".equals(du.getAlterCode()))
					crime.getAddress().setCity("г. Санкт-Петербург");
				save(crime);
			}
		}
	}
	/**
	 * Sets the area code to "00" for crimes with an unknown area; they keep matching if "00" is
	 * not an active 'Area' unit. Reads up to 20000 rows.
	 */
	@Transactional(readOnly = false)
	public void fixBadAreas() {  //Привести неправильный код района в адресе
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select c from Crime c where c.deletedChar='N' and " +
		"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='Area' and d.unitCode=c.address.areaCode)" ;
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and c.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Crime> all = basicDAO.find(q + " order by c.updateDt desc", 0, 20000, prm);
		for(Crime crime : all) {
			crime.getAddress().setAreaCode("00");
			save(crime);
		}
	}
	/**
	 * Writes the placeholder "-" as the number, which takes these Expertz out of the "number is
	 * null" check.
	 */
	@Transactional(readOnly = false)
	public void fixNumlosts() {  //Проставить "-" везде, где нет номера экспертизы
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select e from Expertz e where e.deletedChar='N' and e.number is null"; 
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Expertz> all = basicDAO.find(q + " order by e.updateDt desc", 0, 10000, prm);
		for(Expertz e : all) {
			e.setNumber("-");
			save(e);
		}
	}
	/**
	 * Repairs Omp dates through their journal rows, one 200-row page at a time. Each pass gathers
	 * the distinct Omp objects behind the page and resets any dated after now or before the lower
	 * bound to its crime's date, then fetches the page again. The loop ends only when the check
	 * returns no rows, so an Omp whose new date still matches is fetched on the next pass too.
	 */
	@Transactional(readOnly = false)
	public void fixDateBadOMPs() {  //Привести неправильную дату ОМП к дате КРУГ
		List<Omp> omps = new ArrayList<Omp>();
		List<OmpJournal> lst;
		do {
			// Cleared at the start of each pass, since each pass works from a freshly fetched
			// page.
			omps.clear();
			lst = getDateBadOMPs();
			for(OmpJournal j : lst)
				if(!omps.contains(j.getOmp())) omps.add(j.getOmp());
			for(Omp omp : omps) {
				// The lower-bound test compares DBF_FORMAT's text with the bound string lexically,
				// which orders like dates only if DBF_FORMAT yields year-month-day digits; 0 <
				// bound.compareTo(x) holds when x sorts before the bound.
				if(omp.getOmpDate().after(new Date()) || 0<"19700101".compareTo(DictionariesDAO.DBF_FORMAT.format(omp.getOmpDate()))) {
					omp.setOmpDate(omp.getCrime().getCrimeDate());
					save(omp);
				}
			}
		} while(lst!=null && !lst.isEmpty());
	}
	/**
	 * Same page-and-repeat loop as fixDateBadOMPs; an Omp dated before its crime is moved to the
	 * crime date.
	 */
	@Transactional(readOnly = false)
	public void fixDateBeforeOMPs() {  //Привести дату ОМП к дате КРУГ
		List<Omp> omps = new ArrayList<Omp>();
		List<OmpJournal> lst;
		do {
			omps.clear();
			lst = getDateBeforeOMPs();
			for(OmpJournal j : lst)
				if(!omps.contains(j.getOmp())) omps.add(j.getOmp());
			for(Omp omp : omps) {
				// The list selects Omps on an earlier day than their crime, so an Omp from it is
				// also earlier by full timestamp and passes this test.
				if(omp.getOmpDate().before(omp.getCrime().getCrimeDate())) {
					omp.setOmpDate(omp.getCrime().getCrimeDate());
					save(omp);
				}
			}
		} while(lst!=null && !lst.isEmpty());
	}
	/**
	 * Soft-deletes info cards with no registration number, 200 per pass, until the check is empty;
	 * each save takes the card out of the check, which lets the loop finish.
	 */
	@Transactional(readOnly = false)
	public void fixNumlostIKs() {  //Удалить ИК без рег. номеров ЭКЦ и ЭКП
		List<InfoCard> lst;
		do {
			lst = getNumlostIKs();
			for(InfoCard ik : lst) {
				ik.setDeletedChar("Y");
				save(ik);
			}
		} while(lst!=null && !lst.isEmpty());
	}
	/**
	 * Soft-deletes portraits with neither number, 200 per pass, until the check is empty.
	 */
	@Transactional(readOnly = false)
	public void fixNumlostCPs() {  //Удалить КП субъекта без рег. номеров
		List<SubjectPortret> lst;
		do {
			lst = getNumlostCPs();
			for(SubjectPortret ik : lst) {
				ik.setDeletedChar("Y");
				save(ik);
			}
		} while(lst!=null && !lst.isEmpty());
	}
	/**
	 * Fills a missing registration date with the Expertz end date, or its arrival date when there
	 * is no end date. Both sides are tested per card, so a card fetched for one side may also get
	 * the other side filled.
	 */
	@Transactional(readOnly = false)
	public void fixDateLostIKs() {  //Приравнять дату регистрации ИК к дате окончания (или поступления) экспертизы
		List<InfoCard> lst;
		do {
			lst = getDateLostIKs();
			for(InfoCard ik : lst) {
				// ik.getExpertz() is used without a null test; getDateLostIKs does not join
				// Expertz, so a card must have one to be repaired here.
				Date val = ik.getExpertz().getEndDate();
				if(val==null) val = ik.getExpertz().getArrivalDate();
				if(ik.getEkcRegNum()!=null && ik.getEkcRegDate()==null) ik.setEkcRegDate(val);
				if(ik.getEkpRegNum()!=null && ik.getEkpRegDate()==null) ik.setEkpRegDate(val);
				save(ik);
			}
		} while(lst!=null && !lst.isEmpty());
	}
	/**
	 * Fills missing portrait dates from the crime date. Portraits whose crime has no date are
	 * skipped, and the changed flag ends the loop when a whole page consists of such portraits,
	 * since they would be fetched again unchanged.
	 */
	@Transactional(readOnly = false)
	public void fixDateLostCPs() {  //Приравнять дату регистрации КП субъекта к дате КРУГ
		List<SubjectPortret> lst;
		boolean changed;
		do {
			changed = false;
			lst = getDateLostCPs();
			for(SubjectPortret ik : lst) {				
				if(ik.getCrime().getCrimeDate()==null) continue;
				changed = true;
				if(ik.getNumber()!=null && ik.getDate()==null) ik.setDate(ik.getCrime().getCrimeDate());
				if(ik.getNumber07()!=null && ik.getDate07()==null) ik.setDate07(ik.getCrime().getCrimeDate());
				save(ik);
			}
		} while(changed && lst!=null && !lst.isEmpty());
	}
	/**
	 * Replaces an out-of-range registration date with the Expertz end date, or its arrival date
	 * when there is no end date. The Java test repeats the query's condition per side: after now,
	 * or DBF_FORMAT text sorting before the lower bound.
	 */
	@Transactional(readOnly = false)
	public void fixDateBadIKs() {  //Привести дату регистрации ИК к дате окончания (или поступления) экспертизы
		List<InfoCard> lst;
		do {
			lst = getDateBadIKs();
			for(InfoCard ik : lst) {
				Date val = ik.getExpertz().getEndDate();
				if(val==null) val = ik.getExpertz().getArrivalDate();
				if(ik.getEkcRegNum()!=null && ik.getEkcRegDate()!=null && 
						(ik.getEkcRegDate().after(new Date()) || 0<"19700101".compareTo(DictionariesDAO.DBF_FORMAT.format(ik.getEkcRegDate())))) 
					ik.setEkcRegDate(val);
				if(ik.getEkpRegNum()!=null && ik.getEkpRegDate()!=null && 
						(ik.getEkpRegDate().after(new Date()) || 0<"19700101".compareTo(DictionariesDAO.DBF_FORMAT.format(ik.getEkpRegDate())))) 
					ik.setEkpRegDate(val);
				save(ik);
			}
		} while(lst!=null && !lst.isEmpty());
	}
	/**
	 * Resets out-of-range portrait dates to the crime date but skips a portrait whose crime date
	 * is itself out of range, since copying it would keep the portrait in the check. The changed
	 * flag ends the loop when a page holds only such portraits.
	 */
	@Transactional(readOnly = false)
	public void fixDateBadCPs() {  //Привести дату регистрации КП субъекта к дате КРУГ
		List<SubjectPortret> lst;
		boolean changed;
		do {
			changed = false;
			lst = getDateBadCPs();
			for(SubjectPortret ik : lst) {
				Date cd = ik.getCrime().getCrimeDate();
				// A null crime date does not trigger the skip: the portrait is marked changed and
				// its out-of-range dates are set to null.
				if(cd!=null && (cd.after(new Date()) || 0<"19700101".compareTo(DictionariesDAO.DBF_FORMAT.format(cd)))) continue;
				changed = true;
				if(ik.getNumber07()!=null && ik.getDate07()!=null && 
						(ik.getDate07().after(new Date()) || 0<"19700101".compareTo(DictionariesDAO.DBF_FORMAT.format(ik.getDate07())))) 
					ik.setDate07(ik.getCrime().getCrimeDate());
				if(ik.getNumber()!=null && ik.getDate()!=null && 
						(ik.getDate().after(new Date()) || 0<"19700101".compareTo(DictionariesDAO.DBF_FORMAT.format(ik.getDate())))) 
					ik.setDate(ik.getCrime().getCrimeDate());
				save(ik);
			}
		} while(changed && lst!=null && !lst.isEmpty());
	}
	/**
	 * Moves a registration date that precedes the Expertz arrival up to the arrival date, per
	 * side, and repeats until the check is empty.
	 */
	@Transactional(readOnly = false)
	public void fixDateBeforeIKs() {  //Привести дату регистрации ИК к дате поступления экспертизы
		List<InfoCard> lst;
		do {
			lst = getDateBeforeIKs();
			for(InfoCard ik : lst) {
				if(ik.getEkcRegNum()!=null && ik.getEkcRegDate()!=null && ik.getEkcRegDate().before(ik.getExpertz().getArrivalDate())) ik.setEkcRegDate(ik.getExpertz().getArrivalDate());
				if(ik.getEkpRegNum()!=null && ik.getEkpRegDate()!=null && ik.getEkpRegDate().before(ik.getExpertz().getArrivalDate())) ik.setEkpRegDate(ik.getExpertz().getArrivalDate());
				save(ik);
			}
		} while(lst!=null && !lst.isEmpty());
	}
	/**
	 * Moves portrait dates that precede the crime date up to it, per side, and repeats until the
	 * check is empty.
	 */
	@Transactional(readOnly = false)
	public void fixDateBeforeCPs() {  //Привести дату регистрации КП субъекта к дате КРУГ
		List<SubjectPortret> lst;
		do {
			lst = getDateBeforeCPs();
			for(SubjectPortret ik : lst) {
				if(ik.getNumber07()!=null && ik.getDate07()!=null && ik.getDate07().before(ik.getCrime().getCrimeDate())) ik.setDate07(ik.getCrime().getCrimeDate());
				if(ik.getNumber()!=null && ik.getDate()!=null && ik.getDate().before(ik.getCrime().getCrimeDate())) ik.setDate(ik.getCrime().getCrimeDate());
				save(ik);
			}
		} while(lst!=null && !lst.isEmpty());
	}
	/**
	 * Replaces the year of an out-of-range arrival date with the crime's registration year and
	 * keeps the time of day. It joins the first six characters of DATE_FORMAT's text, the
	 * YEAR_ONLY year, a space and TIME_FORMAT's text, then parses with DATE_TIME_FORMAT. That
	 * works when DATE_TIME_FORMAT reads DATE_FORMAT's layout, a space and TIME_FORMAT's layout.
	 */
	@Transactional(readOnly = false)
	public void fixBadStarts() {  //Заменить год в дате поступления экспертизы на год регистрации КРУГ
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select e from Expertz e where e.deletedChar='N' and (TO_CHAR(e.arrivalDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(e.arrivalDate,'YYYYMMDD') < '19700101')"; 
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Expertz> all = basicDAO.find(q + " order by e.updateDt desc", 0, 10000, prm);
		for(Expertz e : all) {
			String d = DictionariesDAO.DATE_FORMAT.format(e.getArrivalDate());
			String t = DictionariesDAO.TIME_FORMAT.format(e.getArrivalDate());
			// Expertz whose crime has no registration date are skipped; a ParseException below is
			// swallowed and leaves the Expertz unchanged.
			if(e.getCrime().getRegDate()!=null) {				
				String y = DictionariesDAO.YEAR_ONLY.format(e.getCrime().getRegDate());
				try {
					Date dd = DictionariesDAO.DATE_TIME_FORMAT.parse(d.substring(0, 6) + y + " " + t);
					e.setArrivalDate(dd);
					save(e);
				} catch (ParseException e1) {}
			}
		}
	}
	/**
	 * Moves the arrival date to the crime's registration date, keeping the arrival's time of day.
	 * The check compares against the crime date while the new value comes from the registration
	 * date, so an Expertz leaves the check only if that registration day is not earlier than the
	 * crime day.
	 */
	@Transactional(readOnly = false)
	public void fixBeforeStarts() {  //Привести дату поступления экспертизы к дате регистрации КРУГ
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select e from Expertz e where e.deletedChar='N' " +
				"and e.crime.crimeDate is not null and TO_CHAR(e.arrivalDate,'YYYYMMDD') < TO_CHAR(e.crime.crimeDate,'YYYYMMDD')"; 
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Expertz> all = basicDAO.find(q + " order by e.updateDt desc", 0, 10000, prm);
		for(Expertz e : all) {
			// The time text is taken before the registration-date test; for skipped rows it goes
			// unused.
			String t = DictionariesDAO.TIME_FORMAT.format(e.getArrivalDate());	
			if(e.getCrime().getRegDate()==null) continue;
			String d = DictionariesDAO.DATE_FORMAT.format(e.getCrime().getRegDate());
			try {
				Date dd = DictionariesDAO.DATE_TIME_FORMAT.parse(d + " " + t);
				e.setArrivalDate(dd);
				save(e);
			} catch (ParseException e1) {}
		}
	}
	/**
	 * Sets an out-of-range end date equal to the arrival date.
	 */
	@Transactional(readOnly = false)
	public void fixBadEnds() {  //Привести дату окончания экспертизы к дате поступления
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select e from Expertz e where e.deletedChar='N' and e.endDate is not null " +
				"and (TO_CHAR(e.endDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(e.endDate,'YYYYMMDD') < '19700101')"; 
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Expertz> all = basicDAO.find(q + " order by e.updateDt desc", 0, 10000, prm);
		for(Expertz e : all) {
			e.setEndDate(e.getArrivalDate());
			save(e);
		}
	}
	/**
	 * Sets the end date equal to the arrival date when the arrival falls on a later day.
	 */
	@Transactional(readOnly = false)
	public void fixBeforeEnds() {  //Привести дату окончания экспертизы к дате поступления
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select e from Expertz e where e.deletedChar='N' and e.endDate is not null and TO_CHAR(e.arrivalDate,'YYYYMMDD') > TO_CHAR(e.endDate,'YYYYMMDD')"; 
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Expertz> all = basicDAO.find(q + " order by e.updateDt desc", 0, 10000, prm);
		for(Expertz e : all) {
			e.setEndDate(e.getArrivalDate());
			save(e);
		}
	}
	/**
	 * Sets an out-of-range conclusion date equal to the end date; a null end date clears the
	 * conclusion date.
	 */
	@Transactional(readOnly = false)
	public void fixBadResumes() {  //Привести дату заключения к дате окончания экспертизы
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select e from Expertz e where e.deletedChar='N' and e.conclusionDate is not null " +
				"and (TO_CHAR(e.conclusionDate,'YYYYMMDD') > TO_CHAR(SYSDATE,'YYYYMMDD') or TO_CHAR(e.conclusionDate,'YYYYMMDD') < '19700101')"; 
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Expertz> all = basicDAO.find(q + " order by e.updateDt desc", 0, 10000, prm);
		for(Expertz e : all) {
			e.setConclusionDate(e.getEndDate());
			save(e);
		}
	}
	/**
	 * Raises a conclusion date that precedes the end date to the end date.
	 */
	@Transactional(readOnly = false)
	public void fixBeforeResumes() {  //Привести дату заключения к дате окончания экспертизы
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select e from Expertz e where e.deletedChar='N' and e.conclusionDate is not null and e.endDate > e.conclusionDate"; 
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Expertz> all = basicDAO.find(q + " order by e.updateDt desc", 0, 10000, prm);
		for(Expertz e : all) {
			e.setConclusionDate(e.getEndDate());
			save(e);
		}
	}
	/**
	 * For each mismatched pair, looks up the recipient's 'AdvInitiators' unit, takes its text,
	 * asks getCodeByMean for the unit with that text under the current initiator and stores the
	 * returned code. Blank text clears the recipient code; when the recipient's unit is not found
	 * the Expertz is not saved.
	 */
	@Transactional(readOnly = false)
	public void fixBadRecipients() {  //Привести адресата к соответствию инициатору
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select e from Expertz e where e.deletedChar='N' and e.genusCode <> '11' and " +
				"e.initorCode is not null and e.recipientCode is not null and e.initorCode <> '-' and e.recipientCode <> '-' and " +
				"not exists (select d from DictUnit d where d.deletedChar='N' and d.dictCode='AdvInitiators' and d.unitCode=e.recipientCode and d.referCode=e.initorCode)";
		if(sessionUser.getUser().getDepartmentCode()!=null && sessionUser.getUser().getDepartmentCode().trim().length()>0) {

			q += " and e.departmentCode=:depCode";
			prm.put("depCode", sessionUser.getUser().getDepartmentCode());
		}
		List<Expertz> all = basicDAO.find(q + " order by e.updateDt desc", 0, 10000, prm);
		for(Expertz e : all) {
			DictUnit recipientDU = DictionariesDAO.getValue("AdvInitiators", e.getRecipientCode());
			if(recipientDU!=null) {
				String recipientText = recipientDU.getValue();
				if(recipientText!=null && recipientText.trim().length()>0) {
					// Whatever getCodeByMean returns, including when no unit under the initiator
					// carries this text, is stored as the recipient code without a check.
					String code = DictionariesDAO.getCodeByMean("AdvInitiators", e.getInitorCode(), recipientText);
					e.setRecipientCode(code);
				} else e.setRecipientCode(null);
				save(e);
			}
		}
	}
	/**
	 * Rewrites last names via canonFull, splitting first on spaces and then on hyphens, so each
	 * word and each hyphenated part gets its own capital: "SMITH-JONES" becomes "Smith-Jones".
	 * Same owner scoping as getLastSt, up to 10000 rows. The query's <> comparison excludes null
	 * names, which canonFull cannot take.
	 */
	@Transactional(readOnly = false)
	public void fixLastSt() { //Привести фамилии к стилю font-style: capitalize;
		String q = "select p from Person p where p.deletedChar='N' and p.isCorpse='N' and " +
		"(UPPER(SUBSTR(p.lastName,1,1)) || LOWER(SUBSTR(p.lastName,2))) <> p.lastName";
		List<Person> all;
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			Map<String,Object> prm = new HashMap<String,Object>();
			prm.put("uid", sessionUser.getUser().getId());
			all = basicDAO.find(q + " and p.userId=:uid order by p.updateDt desc", 0, 10000, prm);
		} else all = basicDAO.find(q + " order by p.updateDt desc", 0, 10000, null);
		for(Person p : all) {
			String s = canonFull(p.getLastName(), " ");
			p.setLastName(canonFull(s, "-"));			
			save(p);
		}
	}
	/**
	 * First-name counterpart of fixLastSt, with the same two-pass canonFull rewrite and owner
	 * scoping.
	 */
	@Transactional(readOnly = false)
	public void fixFirstSt() { //Привести имена к стилю font-style: capitalize;
		String q = "select p from Person p where p.deletedChar='N' and p.isCorpse='N' and " +
		"(UPPER(SUBSTR(p.firstName,1,1)) || LOWER(SUBSTR(p.firstName,2))) <> p.firstName";
		List<Person> all;
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			Map<String,Object> prm = new HashMap<String,Object>();
			prm.put("uid", sessionUser.getUser().getId());
			all = basicDAO.find(q + " and p.userId=:uid order by p.updateDt desc", 0, 10000, prm);
		} else all = basicDAO.find(q + " order by p.updateDt desc", 0, 10000, null);
		for(Person p : all) {
			String s = canonFull(p.getFirstName(), " ");
			p.setFirstName(canonFull(s, "-"));
			save(p);
		}
	}
	/**
	 * Middle-name counterpart of fixLastSt, with the same two-pass canonFull rewrite and owner
	 * scoping.
	 */
	@Transactional(readOnly = false)
	public void fixMidSt() { //Привести отчества к стилю font-style: capitalize;
		String q = "select p from Person p where p.deletedChar='N' and p.isCorpse='N' and " +
		"(UPPER(SUBSTR(p.midName,1,1)) || LOWER(SUBSTR(p.midName,2))) <> p.midName";
		List<Person> all;
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			Map<String,Object> prm = new HashMap<String,Object>();
			prm.put("uid", sessionUser.getUser().getId());
			all = basicDAO.find(q + " and p.userId=:uid order by p.updateDt desc", 0, 10000, prm);
		} else all = basicDAO.find(q + " order by p.updateDt desc", 0, 10000, null);
		for(Person p : all) {
			String s = canonFull(p.getMidName(), " ");
			p.setMidName(canonFull(s, "-"));
			save(p);
		}
	}
	/**
	 * Sets birthYear to YEAR_ONLY's text for the birth date; the query adds birthDate is not null,
	 * so persons without a birth date are left as they are.
	 */
	@Transactional(readOnly = false)
	public void fixYearlost() { //Вытянуть год рождения из даты рождения
		String q = "select p from Person p where p.deletedChar='N' and p.birthDate is not null and p.isCorpse='N' and " +
				"(p.birthYear is null or p.birthYear='0')";
		List<Person> all;
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			Map<String,Object> prm = new HashMap<String,Object>();
			prm.put("uid", sessionUser.getUser().getId());
			all = basicDAO.find(q + " and p.userId=:uid order by p.updateDt desc", 0, 10000, prm);
		} else all = basicDAO.find(q + " order by p.updateDt desc", 0, 10000, null);
		for(Person p : all) {
			p.setBirthYear(DictionariesDAO.YEAR_ONLY.format(p.getBirthDate()));
			save(p);
		}
	}
	/**
	 * Soft-deletes up to 1000 unlinked Dactocard records with no department or owner scoping.
	 */
	@Transactional(readOnly = false)
	public void fixDacts() { //Удалить дактокарты без связей
		String q = "select d from Dactocard d where d.deletedChar='N' and "+
				"not exists(select f from DactInFolder f where f.deletedChar='N' and f.dact=d) and " +
				"not exists(select r from Revelation r where r.deletedChar='N' and (r.dactocard1=d or r.dactocard2=d)) and "+
				"not exists(select e from Evidence e where e.deletedChar='N' and e.person=d.person)";
		List<Dactocard> all = basicDAO.find(q + " order by d.updateDt desc", 0, 1000, null);
		for(Dactocard d : all) {
			d.setDeletedChar("Y");
			save(d);
		}
	}
	/**
	 * Merges duplicate persons, without scoping. For each candidate it reloads the person, skips
	 * it if it was already soft-deleted, finds its active twins, moves their Evidence, OmpDact,
	 * Dactocard, Photo, Sample and BadDoc links onto it and soft-deletes the twins. The survivor
	 * of a group is the first member reached in the most-recently-updated-first order. Returns the
	 * counters listed beside res.
	 */
	@Transactional(readOnly = false)
	public int[] fixDuplicates() {  //Удалить дубли карточек учета и слить связи
		String q = "select p from Person p where p.deletedChar='N' and p.isCorpse='N' and exists " +
		        "(select d from Person d where d.deletedChar='N' and d.isCorpse='N' and d.id <> p.id and " +
                "upper(nvl(p.firstName,'[NONE]'))=upper(nvl(d.firstName,'[NONE]')) and " +
				"upper(nvl(p.midName,'[NONE]'))=upper(nvl(d.midName,'[NONE]')) and " +
		        "upper(nvl(p.lastName,'[NONE]'))=upper(nvl(d.lastName,'[NONE]')) and " +
				"nvl(p.birthYear,'[NONE]')=nvl(d.birthYear,'[NONE]') and " +
		        "p.isMVD=d.isMVD and " +
				"upper(nvl(p.birthPlace,'[NONE]'))=upper(nvl(d.birthPlace,'[NONE]')))";
		int[] res = new int[7]; //0- всего удалено дублей
								//1- объединено связей Evidence
		                        //2- объединено связей OmpDact
				                //3- объединено связей Dactocard
						        //4- объединено связей Photo
								//5- объединено связей Sample
								//6- объединено связей BadDoc
		List<Person> all = basicDAO.find(q + " order by p.updateDt desc", 0, 1000, null);
		// A null result skips the merge loop and returns all-zero counters.
		if(all!=null)
		for(Person p : all) {
			try {
				// Reloads by id so a person already marked deleted as an earlier candidate's twin
				// is seen as such; the copy from the first query would still read 'N'. If the
				// lookup throws EntityNotFoundException, that earlier copy is kept.
				p = (Person)basicDAO.find(Person.class, p.getId());
			} catch(EntityNotFoundException e) {}
			if("Y".equals(p.getDeletedChar())) continue;
			Map<String,Object> prm = new HashMap<String,Object>();				
			// q is reused for the twin query; its conditions mirror the candidate query's, isMVD
			// included, so each twin found here is in the same group as p.
			q = "select d from Person d where d.deletedChar='N' and d.isCorpse='N' and d.id <> :pid and " +
					"upper(nvl(d.firstName,'[NONE]'))=:first and upper(nvl(d.midName,'[NONE]'))=:mid and " +
					"upper(nvl(d.lastName,'[NONE]'))=:last and d.isMVD=:mvd " +
					"and nvl(d.birthYear,'[NONE]')=:year and upper(nvl(d.birthPlace,'[NONE]'))=:place";					
			prm.put("pid", p.getId());
			prm.put("mvd", p.getIsMVD());
			// These values reproduce upper(nvl(x,'[NONE]')) in Java: null or empty becomes
			// '[NONE]', any other value is upper-cased. A null middle name is sent as '[NONE]' and
			// matches twins whose middle name is null; birth year is not upper-cased on either
			// side.
			prm.put("first", p.getFirstName()!=null&&p.getFirstName().length()!=0?p.getFirstName().toUpperCase():"[NONE]");
			prm.put("mid", p.getMidName()!=null&&p.getMidName().length()!=0?p.getMidName().toUpperCase():"[NONE]");
			prm.put("last", p.getLastName()!=null&&p.getLastName().length()!=0?p.getLastName().toUpperCase():"[NONE]");
			prm.put("year", p.getBirthYear()!=null&&p.getBirthYear().length()!=0?p.getBirthYear():"[NONE]");
			prm.put("place", p.getBirthPlace()!=null&&p.getBirthPlace().length()!=0?p.getBirthPlace().toUpperCase():"[NONE]");
			// Up to 100 twins are merged into one survivor per call; any more remain for a later
			// run.
			List<Person> dup = basicDAO.find(q, 0, 100, prm);
			for(Person pp : dup) {
				List<Evidence> elist = basicDAO.find("select e from Evidence e where e.deletedChar='N' and e.person=?", pp);
				if(elist!=null && !elist.isEmpty()) {
					for(Evidence e : elist) {
						e.setPerson(p);
						save(e);
						res[1]++;
					}
				}
				List<OmpDact> odlist = basicDAO.find("select od from OmpDact od where od.deletedChar='N' and od.person=?", pp);
				if(odlist!=null && !odlist.isEmpty()) {
					for(OmpDact od : odlist) {
						od.setPerson(p);
						save(od);
						res[2]++;
					}
				}
				List<Dactocard> dlist = basicDAO.find("select d from Dactocard d where d.deletedChar='N' and d.person=?", pp);
				if(dlist!=null && !dlist.isEmpty()) {
					for(Dactocard dc : dlist) {
						dc.setPerson(p);
						save(dc);
						res[3]++;
					}
				}
				List<Photo> plist = basicDAO.find("select ph from Photo ph where ph.deletedChar='N' and ph.person=?", pp);
				if(plist!=null && !plist.isEmpty()) {
					for(Photo ph : plist) {
						ph.setPerson(p);
						save(ph);
						res[4]++;
					}
				}
				List<Sample> slist = basicDAO.find("select s from Sample s where s.deletedChar='N' and s.person=?", pp);
				if(slist!=null && !slist.isEmpty()) {
					for(Sample s : slist) {
						s.setPerson(p);
						save(s);
						res[5]++;
					}
				}
				// BadDoc refers to the person by id value, so it is matched and reassigned by id.
				List<BadDoc> blist = basicDAO.find("select b from BadDoc b where b.deletedChar='N' and b.personId=?", pp.getId());
				if(blist!=null && !blist.isEmpty()) {
					for(BadDoc b : blist) {
						b.setPersonId(p.getId());
						save(b);
						res[6]++;
					}
				}
				// The twin is soft-deleted only after all six link types have moved, so none of
				// those active links still point at it.
				pp.setDeletedChar("Y");
				save(pp);
				res[0]++;
			}
		}
		return res;
	}
	/**
	 * Soft-deletes persons with no live links, up to 10000, with owner scoping when the user has a
	 * department.
	 */
	@Transactional(readOnly = false)
	public void fixZombiePerson() { //Удалить карточки учета без связей
		String q = "select p from Person p where p.deletedChar='N' and "+
		"not exists(select e from Evidence e where e.deletedChar='N' and e.person=p) and "+
		"not exists(select od from OmpDact od where od.deletedChar='N' and od.person=p) and "+
		"not exists(select d from Dactocard d where d.deletedChar='N' and d.person=p) and "+
		"not exists(select ph from Photo ph where ph.deletedChar='N' and ph.person=p) and "+
		"not exists(select s from Sample s where s.deletedChar='N' and s.person=p) and "+
		"not exists(select b from BadDoc b where b.deletedChar='N' and b.personId=p.id)";
		List<Person> all;
		if(sessionUser.getUser().getDepartmentCode()!=null) {
			Map<String,Object> prm = new HashMap<String,Object>();
			prm.put("uid", sessionUser.getUser().getId());
			all = basicDAO.find(q + " and p.userId=:uid order by p.updateDt desc", 0, 10000, prm);
		} else all = basicDAO.find(q + " order by p.updateDt desc", 0, 10000, null);
		for(Person p : all) {
			p.setDeletedChar("Y");
			save(p);
		}
	}
	/**
	 * For each document, scans fields for the first AField whose name equals its accountNum and
	 * copies that value into yearMod; documents with no match are not saved. The inputs fit
	 * getYvNdocs and getAllYvN, whose exists clause guarantees a listed, non-null accountNum. The
	 * work grows with documents times fields.
	 */
	@Transactional(readOnly = false)
	public void fixYvNdocs(List<BadDoc> list, List<AField> fields) {
		for(BadDoc bd : list) {
			AField good = null;
			for(AField af : fields)
				if(bd.getAccountNum().equals(af.getName())) {
					good = af; break;
				}
			if(good!=null) {
				bd.setYearMod(good.getValue());
				save(bd);
			}
		}
	}
	/**
	 * Same first-match lookup by accountNum, copying the value into resumeCode; the inputs fit
	 * getMvNdocs and getAllMvN.
	 */
	@Transactional(readOnly = false)
	public void fixMvNdocs(List<BadDoc> list, List<AField> fields) {
		for(BadDoc bd : list) {
			AField good = null;
			for(AField af : fields)
				if(bd.getAccountNum().equals(af.getName())) {
					good = af; break;
				}
			if(good!=null) {
				bd.setResumeCode(good.getValue());
				save(bd);
			}
		}
	}
	
	/**
	 * Splits s on ch, a regular expression that matches " " and "-" literally, and rejoins the
	 * parts with ch, each part with its first character upper-cased and the rest lower-cased; a
	 * one-character part is just upper-cased. s must not be null. With ch "-", "sMITH-jones" gives
	 * "Smith-Jones".
	 */
	private String canonFull(String s, String ch) {
		String[] tmp = s.split(ch) ;
		s = "";
		for(int i = 0; i < tmp.length; i++) {
			// A separator is added only once s is non-empty, so an empty leading part is dropped:
			// " anna" with ch " " gives "Anna". split also drops trailing empty parts, so a
			// trailing separator disappears, while doubled separators inside a name survive.
			if(s.length()>0) s+= ch;
			if(tmp[i].length()>1)
				s += tmp[i].substring(0, 1).toUpperCase() + tmp[i].substring(1).toLowerCase();
			else s += tmp[i].toUpperCase();
		}
		return s;
	}
	
	
	//METHODS for STATISTICS
	public Long getTotalIK(Boolean lastYear) {
		// Counts active info cards; with lastYear true, only those whose update timestamp falls in
		// the current calendar year, by comparing TO_CHAR(updateDt,'YYYY') with Calendar's year as
		// text. lastYear is unboxed, so passing null throws NullPointerException. The totals below
		// follow the same pattern.
		if(lastYear)
			return (Long) basicDAO.findSingle("select count(*) from InfoCard ik where ik.deletedChar='N' " +
				"and TO_CHAR(ik.updateDt,'YYYY')=?", new Object[]{Calendar.getInstance().get(Calendar.YEAR)+""});
		return (Long) basicDAO.findSingle("select count(*) from InfoCard ik where ik.deletedChar='N'");
	}
	public Long getTotalCP(Boolean lastYear) {
		// SubjectPortret total with the same current-year rule.
		if(lastYear)
			return (Long) basicDAO.findSingle("select count(*) from SubjectPortret sp where sp.deletedChar='N' " +
				"and TO_CHAR(sp.updateDt,'YYYY')=?", new Object[]{Calendar.getInstance().get(Calendar.YEAR)+""});
		return (Long) basicDAO.findSingle("select count(*) from SubjectPortret sp where sp.deletedChar='N'");
	}
	public Long getTotalDact(Boolean lastYear) {
		// Dactocard total with the same current-year rule.
		if(lastYear)
			return (Long) basicDAO.findSingle("select count(*) from Dactocard d where d.deletedChar='N' " +
				"and TO_CHAR(d.updateDt,'YYYY')=?", new Object[]{Calendar.getInstance().get(Calendar.YEAR)+""});
		return (Long) basicDAO.findSingle("select count(*) from Dactocard d where d.deletedChar='N'");
	}
	public Long getTotalSample(Boolean lastYear) {
		// Sample total with the same current-year rule.
		if(lastYear)
			return (Long) basicDAO.findSingle("select count(*) from Sample s where s.deletedChar='N' " +
				"and TO_CHAR(s.updateDt,'YYYY')=?", new Object[]{Calendar.getInstance().get(Calendar.YEAR)+""});
		return (Long) basicDAO.findSingle("select count(*) from Sample s where s.deletedChar='N'");
	}
	public Long getTotalPhoto(Boolean lastYear) {
		// Photo total with the same current-year rule.
		if(lastYear)
			return (Long) basicDAO.findSingle("select count(*) from Photo p where p.deletedChar='N' " +
				"and TO_CHAR(p.updateDt,'YYYY')=?", new Object[]{Calendar.getInstance().get(Calendar.YEAR)+""});
		return (Long) basicDAO.findSingle("select count(*) from Photo p where p.deletedChar='N'");
	}
	public Long getTotalExpertz(Boolean lastYear) {
		// Expertz total with the same current-year rule.
		if(lastYear)
			return (Long) basicDAO.findSingle("select count(*) from Expertz e where e.deletedChar='N' " +
				"and TO_CHAR(e.updateDt,'YYYY')=?", new Object[]{Calendar.getInstance().get(Calendar.YEAR)+""});
		return (Long) basicDAO.findSingle("select count(*) from Expertz e where e.deletedChar='N'");
	}
	public Long getTotalCrime(Boolean lastYear) {
		// Crime total with the same current-year rule.
		if(lastYear)
			return (Long) basicDAO.findSingle("select count(*) from Crime c where c.deletedChar='N' " +
				"and TO_CHAR(c.updateDt,'YYYY')=?", new Object[]{Calendar.getInstance().get(Calendar.YEAR)+""});
		return (Long) basicDAO.findSingle("select count(*) from Crime c where c.deletedChar='N'");
	}
	public List<Object> getStatusesIKs(int offset,Boolean lastYear) {
		// Returns rows [id, revCount, uniCount] for active info cards in pages of 50000 starting
		// at offset; callers fetch the next page by raising offset. The current year is written
		// into the query text rather than bound.
		if(lastYear)
			return basicDAO.find("select ik.id, ik.revCount, ik.uniCount from InfoCard ik where ik.deletedChar='N' " +
					"and TO_CHAR(ik.updateDt,'YYYY')='" + Calendar.getInstance().get(Calendar.YEAR) + "'", offset, 50000, null);
		return basicDAO.find("select ik.id, ik.revCount, ik.uniCount from InfoCard ik where ik.deletedChar='N'", offset, 50000, null);
	}
	public List<Object> getStatusesCPs(Boolean lastYear) {
		// Rows [id, revCount, uniCount] for portraits, unpaged.
		if(lastYear)
			return basicDAO.find("select sp.id, sp.revCount, sp.uniCount from SubjectPortret sp where sp.deletedChar='N' " +
					"and TO_CHAR(sp.updateDt,'YYYY')='" + Calendar.getInstance().get(Calendar.YEAR) + "'");
		return basicDAO.find("select sp.id, sp.revCount, sp.uniCount from SubjectPortret sp where sp.deletedChar='N'");
	}
	public List<Object> getStatusesDacts(int offset, Boolean lastYear) {
		// Rows [id, revCount, douCount] for Dactocard records, paged by offset in blocks of 50000
		// like getStatusesIKs.
		if(lastYear)
			return basicDAO.find("select d.id, d.revCount, d.douCount from Dactocard d where d.deletedChar='N' " +
					"and TO_CHAR(d.updateDt,'YYYY')='" + Calendar.getInstance().get(Calendar.YEAR) + "'", offset, 50000, null);
		return basicDAO.find("select d.id, d.revCount, d.douCount from Dactocard d where d.deletedChar='N'", offset, 50000, null);
	}
	public List<Object> getStatusesSamples(Boolean lastYear) {
		// Rows [id, revCount] for samples, unpaged.
		if(lastYear)
			return basicDAO.find("select s.id, s.revCount from Sample s where s.deletedChar='N' " +
					"and TO_CHAR(s.updateDt,'YYYY')='" + Calendar.getInstance().get(Calendar.YEAR) + "'");
		return basicDAO.find("select s.id, s.revCount from Sample s where s.deletedChar='N'");
	}
	public List<Object> getStatusesPhotos(Boolean lastYear) {
		// Rows [id, revCount, douCount] for photos, unpaged.
		if(lastYear)
			return basicDAO.find("select p.id, p.revCount, p.douCount from Photo p where p.deletedChar='N' " +
					"and TO_CHAR(p.updateDt,'YYYY')='" + Calendar.getInstance().get(Calendar.YEAR) + "'");
		return basicDAO.find("select p.id, p.revCount, p.douCount from Photo p where p.deletedChar='N'");
	}
	public List<Object> getStatusesExpertzs(Boolean lastYear) {
		// Rows [id, revCount, uniCount] for Expertz, unpaged.
		if(lastYear)
			return basicDAO.find("select e.id, e.revCount, e.uniCount from Expertz e where e.deletedChar='N' " +
					"and TO_CHAR(e.updateDt,'YYYY')='" + Calendar.getInstance().get(Calendar.YEAR) + "'");
		return basicDAO.find("select e.id, e.revCount, e.uniCount from Expertz e where e.deletedChar='N'");
	}
	public List<Object> getStatusesCrimes(Boolean lastYear) {
		// The third column is uniCount in the current-year branch and douCount in the other, so
		// callers get a different counter depending on lastYear.
		if(lastYear)
			return basicDAO.find("select c.id, c.revCount, c.uniCount from Crime c where c.deletedChar='N' " +
					"and TO_CHAR(c.updateDt,'YYYY')='" + Calendar.getInstance().get(Calendar.YEAR) + "'");
		return basicDAO.find("select c.id, c.revCount, c.douCount from Crime c where c.deletedChar='N'");
	}
	public int getIkRevs(String id) {
		// Counts active Revelation rows of type 'R' or 'S' whose first info card has this id; the
		// Long result is unboxed without a null test.
		String query = "select count(*) from Revelation r where r.deletedChar='N' and r.typeCode in ('R','S') and r.infoCard1.id = ?";
		 Long ret = (Long) basicDAO.findSingle(query, new Object[]{id});
		return ret.intValue();
	}
	public int getIkUnis(String id) {
		// Counts type 'U' revelations with the card on either side; one row linking the card on
		// both sides still counts once.
		String query = "select count(*) from Revelation r where r.deletedChar='N' and r.typeCode='U' and (r.infoCard1.id = ? or r.infoCard2.id = ?)";
		 Long ret = (Long) basicDAO.findSingle(query, new Object[]{id, id});
		return ret.intValue();
	}
	public int getCpRevs(String id) {
		// Counts type 'R' RevelationCP rows whose first portrait has this id.
		String query = "select count(*) from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.cp1.id = ?";
		 Long ret = (Long) basicDAO.findSingle(query, new Object[]{id});
		return ret.intValue();
	}
	public int getCpUnis(String id) {
		// Counts type 'U' RevelationCP rows with the portrait on either side.
		String query = "select count(*) from RevelationCP r where r.deletedChar='N' and r.typeCode='U' and (r.cp1.id = ? or r.cp2.id = ?)";
		 Long ret = (Long) basicDAO.findSingle(query, new Object[]{id, id});
		return ret.intValue();
	}
	public int getDactRevs(String id) {
		// Counts type 'R' revelations whose first Dactocard has this id.
		String query = "select count(*) from Revelation r where r.deletedChar='N' and r.typeCode='R' and r.dactocard1.id = ?";
		 Long ret = (Long) basicDAO.findSingle(query, new Object[]{id});
		return ret.intValue();
	}
	public int getDactDoubs(String id) {
		// Counts type 'D' revelations with the Dactocard on either side.
		String query = "select count(*) from Revelation r where r.deletedChar='N' and r.typeCode='D' and (r.dactocard1.id = ? or r.dactocard2.id = ?)";
		 Long ret = (Long) basicDAO.findSingle(query, new Object[]{id, id});
		return ret.intValue();
	}
	public int getSampleRevs(String id) {
		// Counts type 'S' revelations tied to this sample.
		String query = "select count(*) from Revelation r where r.deletedChar='N' and r.typeCode='S' and r.sample.id = ?";
		 Long ret = (Long) basicDAO.findSingle(query, new Object[]{id});
		return ret.intValue();
	}
	public int getPhotoRevs(String id) {
		// Counts type 'R' RevelationCP rows whose first photo has this id.
		String query = "select count(*) from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.photo1.id = ?";
		 Long ret = (Long) basicDAO.findSingle(query, new Object[]{id});
		return ret.intValue();
	}
	public int getPhotoDoubs(String id) {
		// Counts type 'D' RevelationCP rows with the photo on either side.
		String query = "select count(*) from RevelationCP r where r.deletedChar='N' and r.typeCode='D' and (r.photo1.id = ? or r.photo2.id = ?)";
		Long ret = (Long) basicDAO.findSingle(query, new Object[]{id, id});
		return ret.intValue();
	}
	public int getExpertzRevs(String id) {
		// Counts 'R' and 'S' revelations reached through the first info card's Expertz; a null
		// count is mapped to 0.
		String query = "select count(*) from Revelation r where r.deletedChar='N' and r.typeCode in ('R','S') and r.infoCard1.expertz.id = ?";
		Long ret = (Long) basicDAO.findSingle(query, new Object[]{id});
		return ret==null?0:ret.intValue();
	}
	public int getExpertzUnions(String id) {
		// Counts 'U' revelations where either card belongs to the Expertz; a null count is mapped
		// to 0.
		String query = "select count(*) from Revelation r where r.deletedChar='N' and r.typeCode='U' and (r.infoCard1.expertz.id = ? or r.infoCard2.expertz.id = ?)";
		Long ret = (Long) basicDAO.findSingle(query, new Object[]{id, id});
		return ret==null?0:ret.intValue();
	}
	public int getCrimeRevs(String id) {
		// Sums two counts: 'R'/'S' revelations whose first info card's Expertz belongs to the
		// crime, plus 'R' RevelationCP rows whose first portrait belongs to it.
		String query = "select count(*) from Revelation r where r.deletedChar='N' and r.typeCode in ('R','S') and r.infoCard1.expertz.crime.id = ?";
		Long ret = (Long) basicDAO.findSingle(query, new Object[]{id});
		query = "select count(*) from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.cp1.crime.id = ?";
		ret += (Long) basicDAO.findSingle(query, new Object[]{id});
		return ret.intValue();
	}
	public int getCrimeUnions(String id) {
		// Sums four one-sided counts rather than one either-side count, so a union between two
		// items of the same crime counts twice: a card union with both cards under this crime adds
		// 1 from the first query and 1 from the second, giving 2.
		String query = "select count(*) from Revelation r where r.deletedChar='N' and r.typeCode='U' and r.infoCard1.expertz.crime.id = ?";
		Long ret = (Long) basicDAO.findSingle(query, new Object[]{id});
		query = "select count(*) from Revelation r where r.deletedChar='N' and r.typeCode='U' and r.infoCard2.expertz.crime.id = ?";
		ret += (Long) basicDAO.findSingle(query, new Object[]{id});
		query = "select count(*) from RevelationCP r where r.deletedChar='N' and r.typeCode='U' and r.cp1.crime.id = ?";
		ret += (Long) basicDAO.findSingle(query, new Object[]{id});
		query = "select count(*) from RevelationCP r where r.deletedChar='N' and r.typeCode='U' and r.cp2.crime.id = ?";
		ret += (Long) basicDAO.findSingle(query, new Object[]{id});
		return ret.intValue();
	}
	
	public List<String[]> getTotalDateTestReport() {
		// Lists tables owned by 'EKC15' from ALL_TABLES, takes each table's DATE columns from
		// USER_TAB_COLUMNS (the connected user's own tables), and counts zeroed dates per column
		// through getBadDateCounter. Each result row is {table, column, count as text}. One count
		// query runs per DATE column, so the cost grows with the schema.
		List<String[]> ret = new ArrayList<String[]>();
		Query query = basicDAO.getEntityManager().createNativeQuery("select TABLE_NAME from ALL_TABLES where owner = 'EKC15'");
		for(Object tbl : query.getResultList()) {
			// Null table names are skipped.
			if(tbl!=null) {
				Query query1 = basicDAO.getEntityManager().createNativeQuery("select column_name from user_tab_columns where data_type = 'DATE' and table_name = '" + tbl + "'");
				for(Object col : query1.getResultList()) {
					String[] line = new String[3];
					line[0] = (String) tbl;
					line[1] = (String) col;
					line[2] = getBadDateCounter(line[0], line[1]);
					ret.add(line);
				}
			}
		}
		return ret;
	}
	private String getBadDateCounter(String tbl, String col) {
		// Counts rows whose date column formats as 'DDMMYYYY' to eight zeros. Table and column
		// names are joined into the SQL text because identifiers cannot be bound as parameters;
		// the count is returned as text.
		Query query = basicDAO.getEntityManager().createNativeQuery("select count(*) from " + tbl + " where TO_CHAR("
				+ col + ",'DDMMYYYY') = '00000000'");
		return query.getSingleResult()+"";
	}
	
	public String badDatesRequest(String tbl, String col) {
		// Builds, without running it, the SELECT that lists the rows getBadDateCounter counts,
		// ending in a semicolon as text to paste into an SQL tool.
		return "select * from " + tbl + " where TO_CHAR(" + col + ",'DDMMYYYY') = '00000000';";
	}
	
	public List<Object> getLoginStat(Date endDate,String step) {
		// Groups AuditLogin rows into [label, count] pairs within the period containing endDate:
		// "hour" gives hours of that day, "day" the days of that month, "mount" the months of that
		// year. Any other step returns null. Without ORDER BY, row order is left to the database.
		List<Object> objs=null;
		if("hour".equals(step))
			objs = basicDAO.find("select TO_CHAR(a.loginDate,'HH24'), count(a) from AuditLogin a where TO_CHAR(a.loginDate,'ddMMyyyy') = TO_CHAR(?,'ddMMyyyy') group by TO_CHAR(a.loginDate,'HH24')", endDate);
		else if("day".equals(step))
			objs = basicDAO.find("select TO_CHAR(a.loginDate,'dd'), count(a) from AuditLogin a where TO_CHAR(a.loginDate,'MMyyyy') = TO_CHAR(?,'MMyyyy') group by TO_CHAR(a.loginDate,'dd')", endDate);
		else if("mount".equals(step))
			objs = basicDAO.find("select TO_CHAR(a.loginDate,'MM'), count(a) from AuditLogin a where TO_CHAR(a.loginDate,'yyyy') = TO_CHAR(?,'yyyy') group by TO_CHAR(a.loginDate,'MM')", endDate);
		return objs;
	}
	public List<Object> getChangeStat(Date endDate,String step) {
		// Same grouping as getLoginStat over Audit change rows and their date field; an unknown
		// step returns null.
		List<Object> objs=null;
		if("hour".equals(step))
			objs = basicDAO.find("select TO_CHAR(a.date,'HH24'), count(a) from Audit a where TO_CHAR(a.date,'ddMMyyyy') = TO_CHAR(?,'ddMMyyyy') group by TO_CHAR(a.date,'HH24')", endDate);
		else if("day".equals(step))
			objs = basicDAO.find("select TO_CHAR(a.date,'dd'), count(a) from Audit a where TO_CHAR(a.date,'MMyyyy') = TO_CHAR(?,'MMyyyy') group by TO_CHAR(a.date,'dd')", endDate);
		else if("mount".equals(step))
			objs = basicDAO.find("select TO_CHAR(a.date,'MM'), count(a) from Audit a where TO_CHAR(a.date,'yyyy') = TO_CHAR(?,'yyyy') group by TO_CHAR(a.date,'MM')", endDate);
		return objs;
	}
	
	
	
	
	
	/**
	 * Writes the session user's id into the crime and merges it. It is called from fix methods in
	 * this class; such self-calls bypass Spring's proxy, so the write happens in the caller's
	 * transaction.
	 */
	@Transactional(readOnly = false)
	private void save(Crime crime) {
		crime.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(crime);
	}
	/**
	 * Same stamp-and-merge for a person; called from outside through the bean, its annotation
	 * opens a writable transaction.
	 */
	@Transactional(readOnly = false)
	public void save(Person p) {
		p.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(p);
	}
	@Transactional(readOnly = false)
	public void save(Evidence e) {
		e.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(e);
	}
	@Transactional(readOnly = false)
	private void save(OmpDact od) {
		od.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(od);
	}
	@Transactional(readOnly = false)
	private void save(Dactocard d) {
		d.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(d);
	}
	@Transactional(readOnly = false)
	public void save(Photo ph) {
		ph.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(ph);
	}@Transactional(readOnly = false)
	public void save(Sample s) {
		// Stamp-and-merge for Sample, used by fixDuplicates.
		s.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(s);
	}
	@Transactional(readOnly = false)
	private void save(BadDoc b) {
		b.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(b);
	}
	@Transactional(readOnly = false)
	public void save(Expertz e) {
		e.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(e);		
	}
	@Transactional(readOnly = false)
	public void save(Omp omp) {
		omp.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(omp);
	}
	@Transactional(readOnly = false)
	public void save(InfoCard ik) {
		ik.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(ik);
	}
	@Transactional(readOnly = false)
	public void save(SubjectPortret sp) {
		sp.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(sp);
	}
	@Transactional(readOnly = false)
	public void save(EvidInExp eie) {
		eie.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(eie);
	}
	@Transactional(readOnly = false)
	public void save(SpecInExp sie) {
		sie.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(sie);
	}
	@Transactional(readOnly = false)
	public void save(OmpJournal j) {
		j.setUserId(sessionUser.getUser().getId());
		basicDAO.merge(j);
	}
}
