/*
 * Serves the crime-accounting screens with JPQL reads and soft-delete writes over revelations,
 * answers, info cards, subject portraits, photos, photo checks, dactocard folders, sample folders
 * and AdisORM records, all through the injected BasicDAO. Most read methods build a query string
 * and a named-parameter map together, often in a private or public builder that a count method and
 * a list method share, so a total and its page see the same filter. After loading, several methods
 * fill display-only fields on the entities (registration number and date, team counts, revelation
 * flags), picking the source field by the department's Regions-EKC reference code. Writes stamp
 * the session user's id, and deletions set a deleted flag instead of removing rows, which is why
 * most queries filter on deletedChar='N'.
 */
package LANTANIX.dao;

import LANTANIX.core.AdisORM;
import LANTANIX.core.Answer;
import LANTANIX.core.Crime;
import LANTANIX.core.DactFolder;
import LANTANIX.core.DactInFolder;
import LANTANIX.core.DactView;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.EmviDactLog;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Photo;
import LANTANIX.core.PhotoCheck;
import LANTANIX.core.PhotoCheckLink;
import LANTANIX.core.PostUnit;
import LANTANIX.core.ReportDactView;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.Sample;
import LANTANIX.core.SampleFolder;
import LANTANIX.core.SearchDactFolder;
import LANTANIX.core.SearchPhoto;
import LANTANIX.core.SearchPhotoCheck;
import LANTANIX.core.SearchPost;
import LANTANIX.core.SearchSamples;
import LANTANIX.core.SubjectPortret;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * One instance per HTTP session, so the injected session user is the one behind the current
 * request. The class-level transaction is read-only and joins a running transaction if there is
 * one without starting its own; each write method carries its own annotation, which overrides this
 * one entirely, so those methods use readOnly=false with the default REQUIRED propagation and
 * start a transaction when none is active.
 */
@Scope("session")
@Repository
@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
public class CrimeAccountDAO {
    /**
     * Runs every query, lookup, persist and merge in this class. The Object[] overloads bind
     * positional '?' parameters in order; the map overloads bind named ':x' parameters with an
     * offset and a row cap, and the code passes -1 as the cap wherever it needs every row, such as
     * the totals that count the returned list.
     */
    @Resource
    private BasicDAO basicDAO;
    
    /**
     * Used only to fill person-related display properties on loaded photos, samples and
     * dactocards.
     */
    @Resource
    private PersonDAO personDAO;
    
    /**
     * Source of the user id stamped on every saved or soft-deleted entity; each write reads
     * getUser().getId() without a check, so it needs a user to be present.
     */
    @Resource
    private SessionUser user;
    
    /**
     * Loads the undeleted revelations of one post, identified by the PostUnit's number and date,
     * restricted to its revelation type, the department and the first card's accounting type. Four
     * query variants exist because binding null to '=?' never matches in SQL, so a missing number
     * or date must be written as 'is null'. A present date matches posts dated on that day or
     * later, not only on it.
     */
    public List<Revelation> getRevelations(PostUnit pu, String departCode) {
	DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", departCode);
	List<Revelation> ret = null;
	if (pu.getDate() == null) {
	    if (pu.getNumber() == null) {
		ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode=? and r.departmentCode=? and r.infoCard1.typeCode=? and r.postNumber is null and r.postDate is null", new Object[]{pu.getTypeRevels(), departCode, pu.getTypeCrimeAcc()});
	    } else {
		ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode=? and r.departmentCode=? and r.infoCard1.typeCode=? and r.postNumber=? and r.postDate is null", new Object[]{pu.getTypeRevels(), departCode, pu.getTypeCrimeAcc(), pu.getNumber()});
	    }
	} else {
	    if (pu.getNumber() == null) {
		ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode=? and r.departmentCode=? and r.infoCard1.typeCode=? and r.postNumber is null and TO_CHAR(r.postDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD')", new Object[]{pu.getTypeRevels(), departCode, pu.getTypeCrimeAcc(), pu.getDate()});
	    } else {
		ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode=? and r.departmentCode=? and r.infoCard1.typeCode=? and r.postNumber=? and TO_CHAR(r.postDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD')", new Object[]{pu.getTypeRevels(), departCode, pu.getTypeCrimeAcc(), pu.getNumber(), pu.getDate()});
	    }
	}
	
	// Fills the regNum display field on the loaded cards: departments whose Regions-EKC reference
	// code is "1" show ekcRegNum, every other department shows ekpRegNum. The second card is read
	// and changed only for revelation type "U".
	if (ret != null) {
	    for (Revelation r : ret) {
		InfoCard ik = r.getInfoCard1();
		if ("1".equals(depDU.getReferCode())) {
		    ik.setRegNum(ik.getEkcRegNum());
		} else {
		    ik.setRegNum(ik.getEkpRegNum());
		}
		
		if ("U".equals(pu.getTypeRevels())) {
		    ik = r.getInfoCard2();
		    if ("1".equals(depDU.getReferCode())) {
			ik.setRegNum(ik.getEkcRegNum());
		    } else {
			ik.setRegNum(ik.getEkpRegNum());
		    }
		}
	    }
	}
	return ret;
    }
    
    /**
     * Same lookup as getRevelations for portrait revelations, without the accounting-type
     * condition; the display number comes from number07 for reference code "1" and from number
     * otherwise, on cp1 and, for type "U", also on cp2.
     */
    public List<RevelationCP> getRevelationsCP(PostUnit pu, String departCode) {
	DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", departCode);
	List<RevelationCP> ret = null;
	if (pu.getDate() == null) {
	    if (pu.getNumber() == null) {
		ret = basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.typeCode=? and r.departmentCode=? and r.postNumber is null and r.postDate is null", new Object[]{pu.getTypeRevels(), departCode});
	    } else {
		ret = basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.typeCode=? and r.departmentCode=? and r.postNumber=? and r.postDate is null", new Object[]{pu.getTypeRevels(), departCode, pu.getNumber()});
	    }
	} else {
	    if (pu.getNumber() == null) {
		ret = basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.typeCode=? and r.departmentCode=? and r.postNumber is null and TO_CHAR(r.postDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD')", new Object[]{pu.getTypeRevels(), departCode, pu.getDate()});
	    } else {
		ret = basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.typeCode=? and r.departmentCode=? and r.postNumber=? and TO_CHAR(r.postDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD')", new Object[]{pu.getTypeRevels(), departCode, pu.getNumber(), pu.getDate()});
	    }
	}
	
	if (ret != null) {
	    for (RevelationCP r : ret) {
		SubjectPortret ik = r.getCp1();
		if ("1".equals(depDU.getReferCode())) {
		    ik.setRegNum(ik.getNumber07());
		} else {
		    ik.setRegNum(ik.getNumber());
		}
		
		if ("U".equals(pu.getTypeRevels())) {
		    ik = r.getCp2();
		    if ("1".equals(depDU.getReferCode())) {
			ik.setRegNum(ik.getNumber07());
		    } else {
			ik.setRegNum(ik.getNumber());
		    }
		}
	    }
	}
	return ret;
    }
    
    /**
     * Delegates to the date/number overload with the unit's own values; the unit's revelation and
     * accounting types play no part in this query.
     */
    public List<Answer> getAnswers(PostUnit pu) {
	List<Answer> ret = getAnswers(pu.getDate(), pu.getNumber());
	return ret;
    }
    
    /**
     * Same null handling as the revelation lookups: a null number or date becomes 'is null', and a
     * given date matches answers sent on that day or later. Example: d on the 5th and n null
     * returns undeleted answers with no out number dated the 5th or later.
     */
    public List<Answer> getAnswers(Date d, String n) {
	if (d == null) {
	    if (n == null) {
		return basicDAO.find("select a from Answer a where a.deletedChar='N' and a.outNumber is null and a.outDate is null", new Object[0]);
	    } else {
		return basicDAO.find("select a from Answer a where a.deletedChar='N' and a.outNumber=? and a.outDate is null", new Object[]{n});
	    }
	}
	
	if (n == null) {
	    return basicDAO.find("select a from Answer a where a.deletedChar='N' and a.outNumber is null and TO_CHAR(a.outDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD')", new Object[]{d});
	} else {
	    return basicDAO.find("select a from Answer a where a.deletedChar='N' and a.outNumber=? and TO_CHAR(a.outDate,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD')", new Object[]{n, d});
	}
    }
    
    /**
     * Counts distinct posts: the builder ends with 'group by postNumber, postDate', so each
     * returned row is one (number, date) pair and the list size is the count, returned as a
     * String.
     */
    public String getPostsTotal(String typeRevels, String typeAcc, String departCode, SearchPost search) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select r.postNumber, r.postDate" + getPostsQuery(params, typeRevels, typeAcc, departCode, search);
	return basicDAO.find(q, 0, -1, params).size()+"";
    }
    
    /**
     * Same post count for portrait revelations, through getPostsQueryCP.
     */
    public String getPostsTotal(String typeRevels, String departCode, SearchPost search) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select r.postNumber, r.postDate" + getPostsQueryCP(params, typeRevels, departCode, search);
	return basicDAO.find(q, 0, -1, params).size()+"";
    }
    
    /**
     * Lists at most 300 posts, newest date first and, within a date, number descending by string
     * order. Each row is {postNumber, postDate, count(*)} and becomes a PostUnit carrying the
     * caller's revelation and accounting types, so the unit can be passed back to getRevelations;
     * a null column leaves that PostUnit field unset.
     */
    public List<PostUnit> getPosts(String typeRevels, String typeAcc, String departCode, SearchPost search) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select r.postNumber, r.postDate, count(*)" + getPostsQuery(params, typeRevels, typeAcc, departCode, search);
	q = q + " order by r.postDate desc, r.postNumber DESC";
	List<Object> all = basicDAO.find(q, 0, 300, params);
	List<PostUnit> ret = new ArrayList<PostUnit>();
	for (Object o : all) {
	    // Projection rows come back as Object[]; any other element is skipped.
	    if (o instanceof Object[]) {
		Object[] obj = (Object[]) o;
		PostUnit pu = new PostUnit(typeRevels, typeAcc);
		if (obj[0] != null) pu.setNumber((String)obj[0]);
		if (obj[1] != null) pu.setDate((Date)obj[1]);
		if (obj[2]!= null) pu.setSize((Long)obj[2]);
		ret.add(pu);
	    }
	}
	return ret;
    }
    
    /**
     * Portrait variant of getPosts; the PostUnit's accounting type is the fixed "13" instead of a
     * caller argument.
     */
    public List<PostUnit> getPosts(String typeRevels, String departCode, SearchPost search) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select r.postNumber, r.postDate, count(*)" + getPostsQueryCP(params, typeRevels, departCode, search);
	q = q + " order by r.postDate desc, r.postNumber DESC";
	List<Object> all = basicDAO.find(q, 0, 300, params);
	List<PostUnit> ret = new ArrayList<PostUnit>();
	for (Object o : all) {
	    if (o instanceof Object[]) {
		Object[] obj = (Object[]) o;
		PostUnit pu = new PostUnit(typeRevels, "13");
		if (obj[0] != null) pu.setNumber((String)obj[0]);
		if (obj[1] != null) pu.setDate((Date)obj[1]);
		if (obj[2]!= null) pu.setSize((Long)obj[2]);
		ret.add(pu);
	    }
	}
	return ret;
    }
    
    /**
     * Builds the shared ' from … group by' tail for the post count and list, adding each condition
     * only for a filled search field and putting its value in params under the matching name, so
     * the caller must run the query with this same map. User text is trimmed, upper-cased against
     * UPPER(column), and '*' becomes the LIKE wildcard '%'; without a '*' the LIKE acts as an
     * exact match. Example: number " ab*" binds "AB%". A null search gives only the base
     * conditions and the grouping.
     */
    private String getPostsQuery(Map<String, Object> params, String typeRevels, String typeAcc, String departCode, SearchPost search) {
	DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", departCode);
	String q = " from Revelation r where r.deletedChar='N' and r.typeCode=:typeREV and r.departmentCode=:depart and (r.postNumber is not null or r.postDate is not null) and r.infoCard1.typeCode=:typeACC";
	params.put("typeREV", typeRevels);
	params.put("depart", departCode);
	params.put("typeACC", typeAcc);
	
	if (search != null) {
	    if (search.getNumber() != null && search.getNumber().trim().length() > 0) {
		q = q + " and UPPER(r.postNumber) like :number";
		params.put("number", search.getNumber().trim().toUpperCase().replace('*', '%'));
	    }
	    
	    // Dates are compared as 'YYYYMMDD' strings, which drops the time of day and, being fixed
	    // width, orders like the dates themselves; dateBeg/dateEnd bound the post date,
	    // revBeg/revEnd below bound the revelation's own date, both ends inclusive.
	    if (search.getDateBeg() != null) {
		q = q + " and TO_CHAR(r.postDate,'YYYYMMDD') >= TO_CHAR(:dBeg,'YYYYMMDD')";
		params.put("dBeg", search.getDateBeg());
	    }
	    
	    if (search.getDateEnd() != null) {
		q = q + " and TO_CHAR(r.postDate,'YYYYMMDD') <= TO_CHAR(:dEnd,'YYYYMMDD')";
		params.put("dEnd", search.getDateEnd());
	    }
	    
	    if (search.getRevBeg() != null) {
		q = q + " and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(:rBeg,'YYYYMMDD')";
		params.put("rBeg", search.getRevBeg());
	    }
	    
	    if (search.getRevEnd() != null) {
		q = q + " and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(:rEnd,'YYYYMMDD')";
		params.put("rEnd", search.getRevEnd());
	    }
	    
	    // The register-number search follows the department: reference code "1" matches ekcRegNum,
	    // others ekpRegNum. For type "U" either card may match, and the same value is bound a
	    // second time as numIK2 for the second card's clause; the UGD number, crime dates, area
	    // and street below repeat that pattern.
	    if (search.getNumberIK() != null && search.getNumberIK().trim().length() > 0) {
		params.put("numIK", search.getNumberIK().trim().toUpperCase().replace('*', '%'));
		if ("1".equals(depDU.getReferCode())) {
		    if ("U".equals(typeRevels)) {
			q = q + " and (UPPER(r.infoCard1.ekcRegNum) like :numIK or UPPER(r.infoCard2.ekcRegNum) like :numIK2)";
			params.put("numIK2", search.getNumberIK().trim().toUpperCase().replace('*', '%'));
		    } else {
			q = q + " and UPPER(r.infoCard1.ekcRegNum) like :numIK";
		    }
		} else {
		    if ("U".equals(typeRevels)) {
			q = q + " and (UPPER(r.infoCard1.ekpRegNum) like :numIK or UPPER(r.infoCard2.ekpRegNum) like :numIK2)";
			params.put("numIK2", search.getNumberIK().trim().toUpperCase().replace('*', '%'));
		    } else {
			q = q + " and UPPER(r.infoCard1.ekpRegNum) like :numIK";
		    }
		}
	    }
	    
	    if (search.getNumberUGD() != null && search.getNumberUGD().trim().length() > 0) {
		params.put("numUGD", search.getNumberUGD().trim().toUpperCase().replace('*', '%'));
		if ("U".equals(typeRevels)) {
		    q = q + " and (UPPER(r.infoCard1.expertz.crime.numDela) like :numUGD or UPPER(r.infoCard2.expertz.crime.numDela) like :numUGD2)";
		    params.put("numUGD2", search.getNumberUGD().trim().toUpperCase().replace('*', '%'));
		} else {
		    q = q + " and UPPER(r.infoCard1.expertz.crime.numDela) like :numUGD";
		}
	    }
	    
	    if (search.getCrimeBeg() != null) {
		params.put("cBeg", search.getCrimeBeg());
		if ("U".equals(typeRevels)) {
		    q = q + " and (TO_CHAR(r.infoCard1.expertz.crime.crimeDate,'YYYYMMDD') >= TO_CHAR(:cBeg,'YYYYMMDD') or TO_CHAR(r.infoCard2.expertz.crime.crimeDate,'YYYYMMDD') >= TO_CHAR(:cBeg2,'YYYYMMDD'))";
		    params.put("cBeg2", search.getCrimeBeg());
		} else {
		    q = q + " and TO_CHAR(r.infoCard1.expertz.crime.crimeDate,'YYYYMMDD') >= TO_CHAR(:cBeg,'YYYYMMDD')";
		}
	    }
	    
	    if (search.getCrimeEnd() != null) {
		params.put("cEnd", search.getCrimeEnd());
		if ("U".equals(typeRevels)) {
		    q = q + " and (TO_CHAR(r.infoCard1.expertz.crime.crimeDate,'YYYYMMDD') <= TO_CHAR(:cEnd,'YYYYMMDD') or TO_CHAR(r.infoCard2.expertz.crime.crimeDate,'YYYYMMDD') <= TO_CHAR(:cEnd2,'YYYYMMDD'))";
		    params.put("cEnd2", search.getCrimeEnd());
		} else {
		    q = q + " and TO_CHAR(r.infoCard1.expertz.crime.crimeDate,'YYYYMMDD') <= TO_CHAR(:cEnd,'YYYYMMDD')";
		}
	    }
	    
	    // Area compares the dictionary unit code exactly with the crime address's areaCode.
	    if (search.getArea() != null && search.getArea().getUnitCode() != null) {
		params.put("area", search.getArea().getUnitCode());
		if ("U".equals(typeRevels)) {
		    q = q + " and (r.infoCard1.expertz.crime.address.areaCode=:area or r.infoCard2.expertz.crime.address.areaCode=:area2)";
		    params.put("area2", search.getArea().getUnitCode());
		} else {
		    q = q + " and r.infoCard1.expertz.crime.address.areaCode=:area";
		}
	    }
	    
	    if (search.getStreet() != null && search.getStreet().trim().length() > 0) {
		params.put("street", search.getStreet().trim().toUpperCase().replace('*', '%'));
		if ("U".equals(typeRevels)) {
		    q = q + " and (UPPER(r.infoCard1.expertz.crime.address.street) like :street or UPPER(r.infoCard2.expertz.crime.address.street) like :street2)";
		    params.put("street2", search.getStreet().trim().toUpperCase().replace('*', '%'));
		} else {
		    q = q + " and UPPER(r.infoCard1.expertz.crime.address.street) like :street";
		}
	    }
	    
	    // With isNotUnion the name filters go through dactocard1 when the accounting type is "01"
	    // and through sample for any other type; the path is spliced from that fixed pair of
	    // names.
	    if (search.getIsNotUnion()) {
		String fieldName = "01".equals(typeAcc) ? "dactocard1" : "sample";
		
		if (search.getFamily() != null && search.getFamily().trim().length() > 0) {
		    q = q + " and UPPER(r."+fieldName+".person.lastName) like :family";
		    params.put("family", search.getFamily().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getName() != null && search.getName().trim().length() > 0) {
		    q = q + " and UPPER(r."+fieldName+".person.firstName) like :name";
		    params.put("name", search.getName().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getFather() != null && search.getFather().trim().length() > 0) {
		    q = q + " and UPPER(r."+fieldName+".person.midName) like :father";
		    params.put("father", search.getFather().trim().toUpperCase().replace('*', '%'));
		}
	    }
	    
	    // Both answer filters share one exists subquery linking an undeleted answer to the post by
	    // number and same day; it is opened once when either field is filled and closed after
	    // both, so the parentheses balance. The answer's formalCode is compared exactly, its
	    // comment with LIKE.
	    if ((search.getAnswer() != null && search.getAnswer().trim().length() > 0) || (search.getAnswComment() != null && search.getAnswComment().trim().length() > 0)) {
		q = q + " and exists (select a from Answer a where a.deletedChar = 'N' and r.postNumber=a.outNumber and TO_CHAR(r.postDate,'YYYYMMDD')=TO_CHAR(a.outDate,'YYYYMMDD')";
		
		if (search.getAnswer() != null && search.getAnswer().trim().length() > 0) {
		    q = q + " and a.formalCode=:formal";
		    params.put("formal", search.getAnswer().trim());
		}
		if (search.getAnswComment() != null && search.getAnswComment().trim().length() > 0) {
		    q = q + " and UPPER(a.comment) like :ansText";
		    params.put("ansText", search.getAnswComment().trim().toUpperCase().replace('*', '%'));
		}
		
		q = q + ")";
	    }
	    
	    // Limits to posts dated in the current calendar year of the server clock, independent of
	    // the date filters above.
	    if (search.getIsLastYearOnly()) {
		q = q + " and TO_CHAR(r.postDate,'YYYY')=:year";
		params.put("year", Calendar.getInstance().get(Calendar.YEAR)+"");
	    }
	}
	// Grouping is added even without a search, since both getPostsTotal and getPosts rely on one
	// row per post.
	q = q + " group by r.postNumber, r.postDate";
	return q;
    }
    
    /**
     * Mirrors getPostsQuery for RevelationCP: no accounting-type condition, register numbers come
     * from cp1/cp2 number07 or number, crime fields from cpN.crime, and the isNotUnion name
     * filters always go through photo1's person.
     */
    private String getPostsQueryCP(Map<String, Object> params, String typeRevels, String departCode, SearchPost search) {
	DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", departCode);
	String q = " from RevelationCP r where r.deletedChar='N' and r.typeCode=:typeREV and r.departmentCode=:depart and (r.postNumber is not null or r.postDate is not null)";
	params.put("typeREV", typeRevels);
	params.put("depart", departCode);
	
	if (search != null) {
	    if (search.getNumber() != null && search.getNumber().trim().length() > 0) {
		q = q + " and UPPER(r.postNumber) like :number";
		params.put("number", search.getNumber().trim().toUpperCase().replace('*', '%'));
	    }
	    
	    if (search.getDateBeg() != null) {
		q = q + " and TO_CHAR(r.postDate,'YYYYMMDD') >= TO_CHAR(:dBeg,'YYYYMMDD')";
		params.put("dBeg", search.getDateBeg());
	    }
	    
	    if (search.getDateEnd() != null) {
		q = q + " and TO_CHAR(r.postDate,'YYYYMMDD') <= TO_CHAR(:dEnd,'YYYYMMDD')";
		params.put("dEnd", search.getDateEnd());
	    }
	    
	    if (search.getRevBeg() != null) {
		q = q + " and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(:rBeg,'YYYYMMDD')";
		params.put("rBeg", search.getRevBeg());
	    }
	    
	    if (search.getRevEnd() != null) {
		q = q + " and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(:rEnd,'YYYYMMDD')";
		params.put("rEnd", search.getRevEnd());
	    }
	    
	    if (search.getNumberIK() != null && search.getNumberIK().trim().length() > 0) {
		params.put("numIK", search.getNumberIK().trim().toUpperCase().replace('*', '%'));
		if ("1".equals(depDU.getReferCode())) {
		    if ("U".equals(typeRevels)) {
			q = q + " and (UPPER(r.cp1.number07) like :numIK or UPPER(r.cp2.number07) like :numIK2)";
			params.put("numIK2", search.getNumberIK().trim().toUpperCase().replace('*', '%'));
		    } else {
			q = q + " and UPPER(r.cp1.number07) like :numIK";
		    }
		} else {
		    if ("U".equals(typeRevels)) {
			q = q + " and (UPPER(r.cp1.number) like :numIK or UPPER(r.cp2.number) like :numIK2)";
			params.put("numIK2", search.getNumberIK().trim().toUpperCase().replace('*', '%'));
		    } else {
			q = q + " and UPPER(r.cp1.number) like :numIK";
		    }
		}
	    }
	    
	    if (search.getNumberUGD() != null && search.getNumberUGD().trim().length() > 0) {
		params.put("numUGD", search.getNumberUGD().trim().toUpperCase().replace('*', '%'));
		if ("U".equals(typeRevels)) {
		    q = q + " and (UPPER(r.cp1.crime.numDela) like :numUGD or UPPER(r.cp2.crime.numDela) like :numUGD2)";
		    params.put("numUGD2", search.getNumberUGD().trim().toUpperCase().replace('*', '%'));
		} else {
		    q = q + " and UPPER(r.cp1.crime.numDela) like :numUGD";
		}
	    }
	    
	    if (search.getCrimeBeg() != null) {
		params.put("cBeg", search.getCrimeBeg());
		if ("U".equals(typeRevels)) {
		    q = q + " and (TO_CHAR(r.cp1.crime.crimeDate,'YYYYMMDD') >= TO_CHAR(:cBeg,'YYYYMMDD') or TO_CHAR(r.cp2.crime.crimeDate,'YYYYMMDD') >= TO_CHAR(:cBeg2,'YYYYMMDD'))";
		    params.put("cBeg2", search.getCrimeBeg());
		} else {
		    q = q + " and TO_CHAR(r.cp1.crime.crimeDate,'YYYYMMDD') >= TO_CHAR(:cBeg,'YYYYMMDD')";
		}
	    }
	    
	    if (search.getCrimeEnd() != null) {
		params.put("cEnd", search.getCrimeEnd());
		if ("U".equals(typeRevels)) {
		    q = q + " and (TO_CHAR(r.cp1.crime.crimeDate,'YYYYMMDD') <= TO_CHAR(:cEnd,'YYYYMMDD') or TO_CHAR(r.cp2.crime.crimeDate,'YYYYMMDD') <= TO_CHAR(:cEnd2,'YYYYMMDD'))";
		    params.put("cEnd2", search.getCrimeEnd());
		} else {
		    q = q + " and TO_CHAR(r.cp1.crime.crimeDate,'YYYYMMDD') <= TO_CHAR(:cEnd,'YYYYMMDD')";
		}
	    }
	    
	    if (search.getArea() != null && search.getArea().getUnitCode() != null) {
		params.put("area", search.getArea().getUnitCode());
		if ("U".equals(typeRevels)) {
		    q = q + " and (r.cp1.crime.address.areaCode=:area or r.cp2.crime.address.areaCode=:area2)";
		    params.put("area2", search.getArea().getUnitCode());
		} else {
		    q = q + " and r.cp1.crime.address.areaCode=:area";
		}
	    }
	    
	    if (search.getStreet() != null && search.getStreet().trim().length() > 0) {
		params.put("street", search.getStreet().trim().toUpperCase().replace('*', '%'));
		if ("U".equals(typeRevels)) {
		    q = q + " and (UPPER(r.cp1.crime.address.street) like :street or UPPER(r.cp2.crime.address.street) like :street2)";
		    params.put("street2", search.getStreet().trim().toUpperCase().replace('*', '%'));
		} else {
		    q = q + " and UPPER(r.cp1.crime.address.street) like :street";
		}
	    }
	    
	    if (search.getIsNotUnion()) {
		if (search.getFamily() != null && search.getFamily().trim().length() > 0) {
		    q = q + " and UPPER(r.photo1.person.lastName) like :family";
		    params.put("family", search.getFamily().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getName() != null && search.getName().trim().length() > 0) {
		    q = q + " and UPPER(r.photo1.person.firstName) like :name";
		    params.put("name", search.getName().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getFather() != null && search.getFather().trim().length() > 0) {
		    q = q + " and UPPER(r.photo1.person.midName) like :father";
		    params.put("father", search.getFather().trim().toUpperCase().replace('*', '%'));
		}
	    }
	    
	    if ((search.getAnswer() != null && search.getAnswer().trim().length() > 0) || (search.getAnswComment() != null && search.getAnswComment().trim().length() > 0)) {
		q = q + " and exists (select a from Answer a where a.deletedChar = 'N' and r.postNumber=a.outNumber and TO_CHAR(r.postDate,'YYYYMMDD')=TO_CHAR(a.outDate,'YYYYMMDD')";
		
		if (search.getAnswer() != null && search.getAnswer().trim().length() > 0) {
		    q = q + " and a.formalCode=:formal";
		    params.put("formal", search.getAnswer().trim());
		}
		if (search.getAnswComment() != null && search.getAnswComment().trim().length() > 0) {
		    q = q + " and UPPER(a.comment) like :ansText";
		    params.put("ansText", search.getAnswComment().trim().toUpperCase().replace('*', '%'));
		}
		
		q = q + ")";
	    }
	    
	    if (search.getIsLastYearOnly()) {
		q = q + " and TO_CHAR(r.postDate,'YYYY')=:year";
		params.put("year", Calendar.getInstance().get(Calendar.YEAR)+"");
	    }
	}
	q = q + " group by r.postNumber, r.postDate";
	return q;
    }
    
    /**
     * Rows of department '07', either in an inclusive day range when both start and stop are
     * given, or for one year up to and including a month. The range test concatenates year, month
     * and day and compares that text with the 'YYYYMMDD' form, which lines up only when month and
     * day are two characters each.
     */
    public List<DactView> getAllDactView(String year, String month, Date start, Date stop) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = null;
	if (start != null && stop != null) {
	    q = "select v from DactView v where v.departCode='07' and v.year || v.month || v.day >= TO_CHAR(:start,'YYYYMMDD') and v.year || v.month || v.day <= TO_CHAR(:stop,'YYYYMMDD')";
	    params.put("start", start);
	    params.put("stop", stop);
	} else {
	    q = "select v from DactView v where v.departCode='07' and v.year = :ttt and v.month <= :mmm";
	    params.put("ttt", year);
	    params.put("mmm", month);
	}
	return basicDAO.find(q, 0, -1, params);
    }
    
    /**
     * Report rows of a department whose receive day lies in the inclusive range, in the view's own
     * order. With spblo set, rows are further limited to areas whose Regions-EKC entry, found
     * through the area's reference code, has reference code "2" or "3"; their unit codes are
     * written into the IN list as quoted literals, the need flag putting a comma before every code
     * but the first, e.g. ('A','B').
     */
    public List<ReportDactView> getAllReportDactView(String dCode, Date start, Date stop, Boolean spblo) {
	if (spblo) {
	    String q = "select v from ReportDactView v where v.departCode = ? and TO_CHAR(v.recive,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') and TO_CHAR(v.recive,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') and v.regionCode in (";
	    List<DictUnit> lst = DictionariesDAO.getValues("Area");
	    boolean need = false;
	    for (DictUnit du : lst) {
		DictUnit duDep = DictionariesDAO.getValue("Regions-EKC", du.getReferCode());
		if ("2".equals(duDep.getReferCode()) || "3".equals(duDep.getReferCode())) {
		    if (need) q = q + ",";
		    q = q + "'" + du.getUnitCode() + "'";
		    need = true;
		}
	    }
	    q = q + ") order by v.order";
	    return basicDAO.find(q, new Object[]{dCode, start, stop});
	} else {
	    return basicDAO.find("select v from ReportDactView v where v.departCode = ? and TO_CHAR(v.recive,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') and TO_CHAR(v.recive,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') order by v.order", new Object[]{dCode, start, stop});
	}
    }
    
    /**
     * Replaces a positive identification sum with a recount: undeleted dactocards of persons
     * marked isCorpse 'Y' that sit on either side of an undeleted type 'D' revelation of the
     * department within the day range and are linked into a folder of the row's region. Rows with
     * zero or less keep their value; the count is stored as a double and only in memory.
     */
    public void fixReportDactView(ReportDactView dw, String dCode, Date start, Date stop) {
	if (dw.getSumIdents() > 0) {
	    Long correct = (Long) basicDAO.findSingle("select count(d) from Dactocard d where d.deletedChar='N' and d.person.isCorpse='Y' and exists (select r from Revelation r where r.deletedChar='N' and r.departmentCode = ? and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') and r.typeCode='D' and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') and (r.dactocard1=d or r.dactocard2=d)) and exists(select l from DactInFolder l where l.deletedChar='N' and l.dact=d and l.folder.regionCode=?)", new Object[]{dCode, start, stop, dw.getRegionCode()});
	    dw.setSumIdents(correct.doubleValue());
	}
    }
    
    /**
     * Undeleted log entries whose update day falls in the inclusive range, oldest first.
     */
    public List<EmviDactLog> getAllEmviDactLogs(Date start, Date stop) {
	return basicDAO.find("select e from EmviDactLog e where e.deletedChar='N' and TO_CHAR(e.updateDt,'YYYYMMDD') >= TO_CHAR(?,'YYYYMMDD') and TO_CHAR(e.updateDt,'YYYYMMDD') <= TO_CHAR(?,'YYYYMMDD') order by e.updateDt", new Object[]{start, stop});
    }
    
    /**
     * Fills sumRev and sumRev_CY on existing DactView entries keyed by upper-cased area name. The
     * query groups undeleted info cards of type and subtype '01' by crime area, counting those
     * with a type 'R' revelation of department '07' in the range, or in the year up to the month,
     * and, in the third column, those among them whose crime date falls in the given year. year1
     * is always bound for that sum; year2 only in the month branch.
     */
    public void replaceRevelations(Map<String, DactView> mapdw, String year, String mounth, Date start, Date stop) {
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("year1", year);
	
	String q = "select ik.expertz.crime.address.areaCode, count(*), sum(case when TO_CHAR(ik.expertz.crime.crimeDate,'YYYY')=:year1 then 1 else 0 end) from InfoCard ik where ik.deletedChar='N' and ik.typeCode='01' and ik.subTypeCode='01'";
	
	if (start != null && stop != null) {
	    // The exists subquery is left open in both branches and closed together with the grouping
	    // below.
	    q = q + " and exists(select r from Revelation r where r.deletedChar='N' and r.typeCode='R' and r.infoCard1=ik and r.departmentCode = '07' and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(:start,'YYYYMMDD') and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(:stop,'YYYYMMDD')";
	    params.put("start", start);
	    params.put("stop", stop);
	} else {
	    q = q + " and exists(select r from Revelation r where r.deletedChar='N' and r.typeCode='R' and r.infoCard1=ik and r.departmentCode = '07' and TO_CHAR(r.date,'YYYY') = :year2 and TO_CHAR(r.date,'MM') <= :month";
	    params.put("year2", year);
	    params.put("month", mounth);
	}
	
	// Closes the exists subquery opened by whichever branch ran above.
	q = q + ") group by ik.expertz.crime.address.areaCode";
	List<Object> all = basicDAO.find(q, 0, -1, params);
	for (Object o1 : all) {
	    if (o1 instanceof Object[]) {
		Object[] obj = (Object[]) o1;
		String code = (String)obj[0];
		
		Long val1 = (Long)obj[1];
		Long val2 = (Long)obj[2];
		
		// Areas missing from the Area dictionary fall under the fixed catch-all key; a key with no
		// entry in mapdw is skipped, so the map decides which areas receive values.
		DictUnit du = DictionariesDAO.getValue("Area", code);
		String key = null;
		if (du != null) {
		    key = du.getValue().trim().toUpperCase();
		} else {
		    key = "/ПРОЧИЕ/";
		}
		
		DactView dw = mapdw.get(key);
		if (dw != null) {
		    dw.setSumRev(val1.longValue());
		    dw.setSumRev_CY(val2.longValue());
		}
	    }
	}
    }
    
    /**
     * Counts undeleted info cards of type and subtype '01' per crime area whose ekcRegDate is no
     * later than the given month: any earlier year, or the given year with a month not after it.
     * Example: month "03" counts a card registered in March of that year but not one from April.
     * TO_CHAR yields two-digit months, so month must be passed zero-padded. The positional values
     * are year, year, month in that order.
     */
    public Map<String, Long> getAllIK(String year, String month, Boolean unAcc) {
	Map<String, Long> ret = new HashMap<String, Long>();
	
	String q = "select ik.expertz.crime.address.areaCode, count(*) from InfoCard ik where ik.deletedChar='N'";
	
	q = q + " and ik.typeCode='01' and (TO_CHAR(ik.ekcRegDate,'YYYY') < ? or (TO_CHAR(ik.ekcRegDate,'YYYY') = ? and TO_CHAR(ik.ekcRegDate,'MM') <= ?))";
	// unAcc drops cards that have an unregistration date and those whose upper-cased comment
	// contains the fixed marker text.
	if (unAcc) {
	    q = q + " and ik.unregDate is null and (ik.comment is null or UPPER(ik.comment) not like '%СНЯТ%')";
	}
	q = q + " and ik.subTypeCode='01' group by ik.expertz.crime.address.areaCode";
	
	List<Object> all = basicDAO.find(q, new Object[]{year, year, month});
	for (Object o : all) {
	    if (o instanceof Object[]) {
		Object[] obj = (Object[]) o;
		String code = (String)obj[0];
		Long value = (Long)obj[1];
		
		// Known areas are keyed by their upper-cased dictionary name; all unknown areas are summed
		// under the catch-all key, e.g. two unknown codes with 3 and 4 cards give 7.
		DictUnit du = DictionariesDAO.getValue("Area", code);
		if (du != null) {
		    String key = du.getValue().trim().toUpperCase();
		    ret.put(key, value);
		} else {
		    Long sum = ret.get("/ПРОЧИЕ/");
		    if (sum == null) {
			sum = value;
		    } else {
			sum = sum + value;
		    }
		    ret.put("/ПРОЧИЕ/", sum);
		}
	    }
	}
	
	return ret;
    }
    
    /**
     * Finds up to 20 undeleted subject portraits, most recently updated first. Department "07"
     * searches and displays number07/date07 with no department condition; any other code restricts
     * to that department and uses number/date. numb takes '*' as wildcard, and addr is split into
     * street and house parts as described below.
     */
    public List<SubjectPortret> getCps(String addr, String numb, String dep) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select ik from SubjectPortret ik where ik.deletedChar='N'";
	
	if ("07".equals(dep)) {
	    q = q + " and ik.number07 is not null";
	} else {
	    q = q + " and ik.departmentCode=:depCode and ik.number is not null";
	    params.put("depCode", dep);
	}
	
	if (numb != null && numb.trim().length() > 0) {
	    if ("07".equals(dep)) {
		q = q + " and UPPER(ik.number07) LIKE :regNum";
	    } else {
		q = q + " and UPPER(ik.number) LIKE :regNum";
	    }
	    params.put("regNum", numb.trim().toUpperCase().replace("*", "%"));
	}
	
	// A single token with any non-digit is a street; a single token of digits and dashes is a
	// house spec. With spaces, a last token that is not all digits and dashes makes the whole line
	// the street; otherwise the text before it is the street and the token is the house spec.
	// Example: "MAIN 12-3-45" gives street "%MAIN%", house 12, korpus 3, flat 45, while "MAIN ST"
	// gives street "%MAIN ST%".
	if (addr != null && addr.trim().length() > 0) {
	    String line = addr.trim();
	    if (line.indexOf(' ') < 0) {
		if (isExistsNotDig(line)) {
		    q = q + " and UPPER(ik.crime.address.street) LIKE :street";
		    params.put("street", "%"+line.toUpperCase()+"%");
		    line = "";
		}
	    } else {
		String[] parts = line.split(" ");
		String dkk = parts[parts.length-1];
		if (isExistsNotDig(dkk)) {
		    q = q + " and UPPER(ik.crime.address.street) LIKE :street";
		    params.put("street", "%"+line.toUpperCase()+"%");
		    line = "";
		} else {
		    // last token is the house part, the rest is the street
		    int k = line.lastIndexOf(dkk);
		    // k - 1 also drops the space before the house spec; k is at least 1 because the last
		    // token starts after the line's last space.
		    line = line.substring(0, k-1);
		    q = q + " and UPPER(ik.crime.address.street) LIKE :street";
		    params.put("street", "%"+line.toUpperCase()+"%");
		    line = dkk;
		}
	    }
	    // The house spec splits on '-' into house, korpus and flat, each compared exactly and
	    // skipped when blank, so "12--5" sets house 12 and flat 5 only. String.split drops
	    // trailing empty parts, so "12-" yields the house alone.
	    if (line.length() > 0) {
		String[] parts = line.split("-");
		if (parts[0].trim().length() > 0) {
		    q = q + " and ik.crime.address.house=:house";
		    params.put("house", parts[0].trim());
		}
		if (parts.length > 1) {
		    if (parts[1].trim().length() > 0) {
		        q = q + " and ik.crime.address.korpus=:korpus";
		        params.put("korpus", parts[1].trim());
		    }
		    if (parts.length > 2) {
			if (parts[2].trim().length() > 0) {
			    q = q + " and ik.crime.address.flat=:flat";
			    params.put("flat", parts[2].trim());
			}
		    }
		}
	    }
	}
	
	q = q + " order by ik.updateDt desc";
	List<SubjectPortret> ret = basicDAO.find(q, 0, 20, params);
	
	// regNum and regDate are display fields chosen by the same "07" rule as the search.
	for (SubjectPortret sp : ret) {
	    if ("07".equals(dep)) {
		sp.setRegNum(sp.getNumber07());
		sp.setRegDate(sp.getDate07());
	    } else {
		sp.setRegNum(sp.getNumber());
		sp.setRegDate(sp.getDate());
	    }
	}
	return ret;
    }
    
    /**
     * Exact, case-sensitive match on ekcRegNum of undeleted type '01' info cards, with no
     * department condition.
     */
    public List<InfoCard> getDactIKbyNumber(String num) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select ik from InfoCard ik where ik.deletedChar='N' and ik.typeCode='01' and ik.ekcRegNum = :regNum";
	params.put("regNum", num);
	return basicDAO.find(q, 0, -1, params);
    }
    
    /**
     * Lists up to 20 cards of one accounting type whose department code on this department's side
     * equals dep and whose number on that side is still empty: the ekc side for reference code
     * "1", the ekp side otherwise. The number search therefore looks at the other side's number,
     * which must be present, as a substring without '*' translation. Each result shows the other
     * side's number and date and gets its team counts, three count queries per card.
     */
    public List<InfoCard> getReceiveIK(String addr, String numb, String accType, String dep) {	
	DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", dep);
	
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select ik from InfoCard ik where ik.deletedChar='N' and ik.typeCode=:type";
	params.put("type", accType);
	
	if ("1".equals(depDU.getReferCode())) {
	    q = q + " and ik.ekcDepartmentCode=:depCode and ik.ekcRegNum is null";
	} else {
	    q = q + " and ik.ekpDepartmentCode=:depCode and ik.ekpRegNum is null";
	}
	params.put("depCode", dep);
	
	if (numb != null && numb.trim().length() > 0) {
	    if ("1".equals(depDU.getReferCode())) {
		q = q + " and ik.ekpRegNum is not null and UPPER(ik.ekpRegNum) LIKE :regNum";
	    } else {
		q = q + " and ik.ekcRegNum is not null and UPPER(ik.ekcRegNum) LIKE :regNum";
	    }
	    params.put("regNum", "%"+numb.trim().toUpperCase()+"%");
	}
	
	if (addr != null && addr.trim().length() > 0) {
	    String line = addr.trim();
	    if (line.indexOf(' ') < 0) {
		if (isExistsNotDig(line)) {
		    q = q + " and UPPER(ik.expertz.crime.address.street) LIKE :street";
		    params.put("street", "%"+line.toUpperCase()+"%");
		    line = "";
		}
	    } else {
		String[] parts = line.split(" ");
		String dkk = parts[parts.length-1];
		if (isExistsNotDig(dkk)) {
		    q = q + " and UPPER(ik.expertz.crime.address.street) LIKE :street";
		    params.put("street", "%"+line.toUpperCase()+"%");
		    line = "";
		} else {
		    int k = line.lastIndexOf(dkk);
		    line = line.substring(0, k-1);
		    q = q + " and UPPER(ik.expertz.crime.address.street) LIKE :street";
		    params.put("street", "%"+line.toUpperCase()+"%");
		    line = dkk;
		}
	    }
	    if (line.length() > 0) {
		String[] parts = line.split("-");
		if (parts[0].trim().length() > 0) {
		    q = q + " and ik.expertz.crime.address.house=:house";
		    params.put("house", parts[0].trim());
		}
		if (parts.length > 1) {
		    if (parts[1].trim().length() > 0) {
		        q = q + " and ik.expertz.crime.address.korpus=:korpus";
		        params.put("korpus", parts[1].trim());
		    }
		    if (parts.length > 2) {
			if (parts[2].trim().length() > 0) {
			    q = q + " and ik.expertz.crime.address.flat=:flat";
			    params.put("flat", parts[2].trim());
			}
		    }
		}
	    }
	}
	
	q = q + " order by ik.updateDt desc";
	List<InfoCard> ret = basicDAO.find(q, 0, 20, params);
	
	for (InfoCard ik : ret) {
	    if ("1".equals(depDU.getReferCode())) {
		ik.setRegNum(ik.getEkpRegNum());
		ik.setRegDate(ik.getEkpRegDate());
	    } else {
		ik.setRegNum(ik.getEkcRegNum());
		ik.setRegDate(ik.getEkcRegDate());
	    }
	    ik.setTeams(getTeams(ik.getExpertz().getCrime(), accType));
	}
	return ret;
    }
    
    /**
     * Returns three counts for a crime: undeleted Expertz records of type '01' and of type '02'
     * whose genus matches the accounting type ("01" to "09", "02"–"04" to "16", "09" to "02"), and
     * undeleted info cards of that accounting type. Any other accounting type leaves genus as the
     * empty string, so the first two counts look for that value.
     */
    public long[] getTeams(Crime crime, String accType) {
	long ret[] = new long[3];
	String genus = "";
	if ("01".equals(accType)) {
	    genus = "09";
	} else if ("02".equals(accType) || "03".equals(accType) || "04".equals(accType)) {
	    genus = "16";
	} else if ("09".equals(accType)) {
	    genus = "02";
	}
	
	ret[0] = (Long) basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.typeCode='01' and e.crime=? and e.genusCode=?", new Object[]{crime, genus});
	ret[1] = (Long) basicDAO.findSingle("select count(e) from Expertz e where e.deletedChar='N' and e.typeCode='02' and e.crime=? and e.genusCode=?", new Object[]{crime, genus});
	// a null accType (journals that set none) is bound as bytea by PostgreSQL's driver; no card has a null type
	ret[2] = accType == null ? 0 : (Long) basicDAO.findSingle("select count(i) from InfoCard i where i.deletedChar='N' and i.expertz.crime=? and i.typeCode=?", new Object[]{crime, accType});
	return ret;
    }
    
    /**
     * Counterpart of getReceiveIK for cards already registered on this department's side: the
     * own-side number must be present, the number search is a substring match on it, and it is
     * what each result displays. Team counts are not filled here.
     */
    public List<InfoCard> getInfocards(String addr, String numb, String accType, String dep) {	
	DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", dep);
	
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select ik from InfoCard ik where ik.deletedChar='N' and ik.typeCode=:type";
	params.put("type", accType);
	
	if ("1".equals(depDU.getReferCode())) {
	    q = q + " and ik.ekcDepartmentCode=:depCode and ik.ekcRegNum is not null";
	} else {
	    q = q + " and ik.ekpDepartmentCode=:depCode and ik.ekpRegNum is not null";
	}
	params.put("depCode", dep);
	
	if (numb != null && numb.trim().length() > 0) {
	    if ("1".equals(depDU.getReferCode())) {
		q = q + " and UPPER(ik.ekcRegNum) LIKE :regNum";
	    } else {
		q = q + " and UPPER(ik.ekpRegNum) LIKE :regNum";
	    }
	    params.put("regNum", "%"+numb.trim().toUpperCase()+"%");
	}
	
	if (addr != null && addr.trim().length() > 0) {
	    String line = addr.trim();
	    if (line.indexOf(' ') < 0) {
		if (isExistsNotDig(line)) {
		    q = q + " and UPPER(ik.expertz.crime.address.street) LIKE :street";
		    params.put("street", "%"+line.toUpperCase()+"%");
		    line = "";
		}
	    } else {
		String[] parts = line.split(" ");
		String dkk = parts[parts.length-1];
		if (isExistsNotDig(dkk)) {
		    q = q + " and UPPER(ik.expertz.crime.address.street) LIKE :street";
		    params.put("street", "%"+line.toUpperCase()+"%");
		    line = "";
		} else {
		    int k = line.lastIndexOf(dkk);
		    line = line.substring(0, k-1);
		    q = q + " and UPPER(ik.expertz.crime.address.street) LIKE :street";
		    params.put("street", "%"+line.toUpperCase()+"%");
		    line = dkk;
		}
	    }
	    if (line.length() > 0) {
		String[] parts = line.split("-");
		if (parts[0].trim().length() > 0) {
		    q = q + " and ik.expertz.crime.address.house=:house";
		    params.put("house", parts[0].trim());
		}
		if (parts.length > 1) {
		    if (parts[1].trim().length() > 0) {
		        q = q + " and ik.expertz.crime.address.korpus=:korpus";
		        params.put("korpus", parts[1].trim());
		    }
		    if (parts.length > 2) {
			if (parts[2].trim().length() > 0) {
			    q = q + " and ik.expertz.crime.address.flat=:flat";
			    params.put("flat", parts[2].trim());
			}
		    }
		}
	    }
	}
	
	q = q + " order by ik.updateDt desc";
	List<InfoCard> ret = basicDAO.find(q, 0, 20, params);
	
	for (InfoCard ik : ret) {
	    if ("1".equals(depDU.getReferCode())) {
		ik.setRegNum(ik.getEkcRegNum());
		ik.setRegDate(ik.getEkcRegDate());
	    } else {
		ik.setRegNum(ik.getEkpRegNum());
		ik.setRegDate(ik.getEkpRegDate());
	    }
	}
	return ret;
    }
    
    // true if the text has any character other than digits and '-'
    private boolean isExistsNotDig(String line) {
	// Example: "12-3" gives false, "12a" and "12 3" give true, and an empty string gives false.
	for (char ch : line.toCharArray()) {
	    if (ch == '-') continue;
	    if (ch < '0') return true;
	    if (ch > '9') return true;
	}
	return false;
    }
    
    /**
     * Up to 20 undeleted dactocards, newest updates first. The filter is split on single spaces
     * into last, first and middle name prefixes, upper-cased with no '*' translation; papilon is a
     * substring match without case change. Example: "SMITH J" matches last names starting SMITH
     * and first names starting J. A double space yields an empty token whose pattern "%" matches
     * any non-null value.
     */
    public List<Dactocard> getDactocard(String filter, String papilon) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select d from Dactocard d where d.deletedChar='N'";
	if (filter != null && filter.trim().length() > 0) {
	    String[] p = filter.trim().split(" ");
	    if (p.length >= 1) {
		q = q + " and UPPER(d.person.lastName) like :fam";
		params.put("fam", p[0].toUpperCase()+"%");
		if (p.length >= 2) {
		    q = q + " and UPPER(d.person.firstName) like :nam";
		    params.put("nam", p[1].toUpperCase()+"%");
		}
		if (p.length >= 3) {
		    q = q + " and UPPER(d.person.midName) like :fat";
		    params.put("fat", p[2].toUpperCase()+"%");
		}
	    }
	}
	if (papilon != null && papilon.trim().length() > 0) {
	    q = q + " and d.papilonNum like :papil";
	    params.put("papil", "%"+papilon.trim()+"%");
	}
	q = q + " order by d.updateDt desc";
	return basicDAO.find(q, 0, 20, params);
    }
    
    /**
     * Up to 20 photos of one department, newest updates first. isNotPerson picks between photos
     * with noPerson 'Y', searched by number pattern and exact registration day, and the rest
     * (noPerson null or 'N'), searched by name prefixes split from filter as in getDactocard; the
     * arguments of the other branch are not used.
     */
    public List<Photo> getFilterPhotos(Boolean isNotPerson, String filter, String number, Date date, String depCode) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select s from Photo s where s.deletedChar='N' and s.ekpCode=:depart";
	params.put("depart", depCode);
	
	if (isNotPerson) {
	    q = q + " and s.noPerson='Y'";
	    if (number != null && number.trim().length() > 0) {
		q = q + " and UPPER(s.number) like :numb";
		params.put("numb", number.trim().toUpperCase().replace('*', '%'));
	    }
	    if (date != null) {
		q = q + " and TO_CHAR(s.regDate,'YYYYMMDD') = TO_CHAR(:reg,'YYYYMMDD')";
		params.put("reg", date);
	    }
	} else {
	    q = q + " and (s.noPerson is null or s.noPerson='N')";
	    if (filter != null && filter.trim().length() > 0) {
	        String[] p = filter.trim().split(" ");
	        if (p.length >= 1) {
		    q = q + " and UPPER(s.person.lastName) like :fam";
		    params.put("fam", p[0].toUpperCase()+"%");
		    if (p.length >= 2) {
		        q = q + " and UPPER(s.person.firstName) like :nam";
		        params.put("nam", p[1].toUpperCase()+"%");
		    }
		    if (p.length >= 3) {
		        q = q + " and UPPER(s.person.midName) like :fat";
		        params.put("fat", p[2].toUpperCase()+"%");
		    }
	        }
	    }
	}
	
	q = q + " order by s.updateDt desc";
	return basicDAO.find(q, 0, 20, params);
    }
    
    /**
     * Undeleted samples in folders of the given type and department, filtered by the same
     * space-split name prefixes, newest 20 first.
     */
    public List<Sample> getSamples(String filter, String accCode, String depCode) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select s from Sample s where s.deletedChar='N' and s.folder.typeCode=:type and s.folder.departmentCode=:dep";
	params.put("type", accCode);
	params.put("dep", depCode);
	
	if (filter != null && filter.trim().length() > 0) {
	    String[] p = filter.trim().split(" ");
	    if (p.length >= 1) {
		q = q + " and UPPER(s.person.lastName) like :fam";
		params.put("fam", p[0].toUpperCase()+"%");
		if (p.length >= 2) {
		    q = q + " and UPPER(s.person.firstName) like :nam";
		    params.put("nam", p[1].toUpperCase()+"%");
		}
		if (p.length >= 3) {
		    q = q + " and UPPER(s.person.midName) like :fat";
		    params.put("fat", p[2].toUpperCase()+"%");
		}
	    }
	}
	
	q = q + " order by s.updateDt desc";
	return basicDAO.find(q, 0, 20, params);
    }
    
    /**
     * Folder count as text, built from the same getDFquery tail as getDactFolders so both use one
     * filter.
     */
    public String getDFtotal(String departmentCode, SearchDactFolder search, String year) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select count(f)" + getDFquery(params, departmentCode, search, year);
	return basicDAO.findSingle(q, params)+"";
    }
    
    /**
     * Up to 100 folders ordered by number length and then number, both descending, so digit
     * strings sort as numbers: "10" before "9" before "1". Each folder's size is then recounted,
     * one query per folder.
     */
    public List<DactFolder> getDactFolders(String departmentCode, SearchDactFolder search, String year) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select f" + getDFquery(params, departmentCode, search, year);
	
	List<DactFolder> ret = basicDAO.find(q+" order by LENGTH(f.number) DESC, f.number DESC", 0, 100, params);
	
	for (DactFolder folder : ret) {
	    recount(folder);
	}
	
	return ret;
    }
    
    /**
     * Stores the number of undeleted links in the folder as its size; the folder is changed only
     * in memory.
     */
    private void recount(DactFolder folder) {
	Object obj = (Object) basicDAO.findSingle("select count(d) from DactInFolder d where d.deletedChar='N' and d.folder=?", new Object[]{folder});
	folder.setSize((Long)obj);
    }
    
    /**
     * Public so callers can prefix their own select; it needs a non-null search and fills params
     * that must go to the same query. Text fields are trimmed, upper-cased and '*'-translated,
     * receive, in and out dates compare whole days inclusively, and area and initiator compare
     * dictionary unit codes. The card search adds one exists subquery over the folder's undeleted
     * links, opened and closed here so its conditions stay inside it.
     */
    public String getDFquery(Map<String, Object> params, String departmentCode, SearchDactFolder search, String year) {
	String q = " from DactFolder f where f.departmentCode=:dep and f.deletedChar='N'";
	params.put("dep", departmentCode);
	
	if (search.getNumber() != null && search.getNumber().trim().length() > 0) {
	    q = q + " and UPPER(f.number) like :number";
	    params.put("number", search.getNumber().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getReceiveBeg() != null) {
	    q = q + " and TO_CHAR(f.receive,'YYYYMMDD') >= TO_CHAR(:rBeg,'YYYYMMDD')";
	    params.put("rBeg", search.getReceiveBeg());
	}
	
	if (search.getReceiveEnd() != null) {
	    q = q + " and TO_CHAR(f.receive,'YYYYMMDD') <= TO_CHAR(:rEnd,'YYYYMMDD')";
	    params.put("rEnd", search.getReceiveEnd());
	}
	
	if (search.getArea() != null && search.getArea().getUnitCode() != null) {
	    q = q + " and f.regionCode = :area";
	    params.put("area", search.getArea().getUnitCode());
	}
	if (search.getInitor() != null && search.getInitor().getUnitCode() != null) {
	    q = q + " and f.depart = :initor";
	    params.put("initor", search.getInitor().getUnitCode());
	}
	
	if (search.getInitName() != null && search.getInitName().trim().length() > 0) {
	    q = q + " and UPPER(f.initName) like :iName";
	    params.put("iName", search.getInitName().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getInitPhone() != null && search.getInitPhone().trim().length() > 0) {
	    q = q + " and UPPER(f.initPhone) like :iPhone";
	    params.put("iPhone", search.getInitPhone().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getExecName() != null && search.getExecName().trim().length() > 0) {
	    q = q + " and UPPER(f.execName) like :eName";
	    params.put("eName", search.getExecName().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getExecPhone() != null && search.getExecPhone().trim().length() > 0) {
	    q = q + " and UPPER(f.execPhone) like :ePhone";
	    params.put("ePhone", search.getExecPhone().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getInNumber() != null && search.getInNumber().trim().length() > 0) {
	    q = q + " and UPPER(f.inNumber) like :inNumber";
	    params.put("inNumber", search.getInNumber().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getInBeg() != null) {
	    q = q + " and TO_CHAR(f.inDate,'YYYYMMDD') >= TO_CHAR(:inBeg,'YYYYMMDD')";
	    params.put("inBeg", search.getInBeg());
	}
	
	if (search.getInEnd() != null) {
	    q = q + " and TO_CHAR(f.inDate,'YYYYMMDD') <= TO_CHAR(:inEnd,'YYYYMMDD')";
	    params.put("inEnd", search.getInEnd());
	}
	
	if (search.getOutNumber() != null && search.getOutNumber().trim().length() > 0) {
	    q = q + " and UPPER(f.outNumber) like :oNumber";
	    params.put("oNumber", search.getOutNumber().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getOutBeg() != null) {
	    q = q + " and TO_CHAR(f.outDate,'YYYYMMDD') >= TO_CHAR(:outBeg,'YYYYMMDD')";
	    params.put("outBeg", search.getOutBeg());
	}
	
	if (search.getOutEnd() != null) {
	    q = q + " and TO_CHAR(f.outDate,'YYYYMMDD') <= TO_CHAR(:outEnd,'YYYYMMDD')";
	    params.put("outEnd", search.getOutEnd());
	}
	
	if (search.isCardSearch()) {
	    q = q + " and exists(select dif from DactInFolder dif where dif.deletedChar='N' and dif.folder=f";
	    
	    if (search.getPapilonNumber() != null && search.getPapilonNumber().trim().length() > 0) {
		q = q + " and UPPER(dif.dact.papilonNum) like :papilon";
		params.put("papilon", search.getPapilonNumber().trim().toUpperCase().replace('*', '%'));
	    }
	    
	    if (search.getFamName() != null && search.getFamName().trim().length() > 0) {
		q = q + " and UPPER(dif.dact.person.lastName) like :family";
		params.put("family", search.getFamName().trim().toUpperCase().replace('*', '%'));
	    }
	    
	    if (search.getNamName() != null && search.getNamName().trim().length() > 0) {
		q = q + " and UPPER(dif.dact.person.firstName) like :name";
		params.put("name", search.getNamName().trim().toUpperCase().replace('*', '%'));
	    }
	    
	    if (search.getFatName() != null && search.getFatName().trim().length() > 0) {
		q = q + " and UPPER(dif.dact.person.midName) like :father";
		params.put("father", search.getFatName().trim().toUpperCase().replace('*', '%'));
	    }
	    
	    // The birth year may be stored as birthYear text or inside birthDate, so either match is
	    // enough; the same pattern is bound under two names, e.g. "19*" becomes "19%" and matches
	    // any year starting with 19.
	    if (search.getYear() != null && search.getYear().trim().length() > 0) {
		q = q + " and (dif.dact.person.birthYear like :year or TO_CHAR(dif.dact.person.birthDate,'YYYY') like :year1)";
		params.put("year", search.getYear().trim().replace('*', '%'));
		params.put("year1", search.getYear().trim().replace('*', '%'));
	    }
	    
	    q = q + ")";
	}
	
	// Uses the year given by the caller, not the server clock, against the receive year.
	if (search.getIsLastYearOnly()) {
	    q = q + " and TO_CHAR(f.receive,'YYYY')=:recYear";
	    params.put("recYear", year);
	}
	
	return q;
    }
    
    /**
     * Folder count as text for one sample-folder type, sharing getSFquery with getSampleFolders.
     */
    public String getSFtotal(String departmentCode, SearchSamples search, String year, String type) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select count(s)" + getSFquery(params, departmentCode, search, year, type);
	return basicDAO.findSingle(q, params)+"";
    }
    
    /**
     * Up to 100 folders by checkNum length and then value, descending, as in getDactFolders;
     * content sizes are not filled here and need contentSizeFill.
     */
    public List<SampleFolder> getSampleFolders(String departmentCode, SearchSamples search, String year, String type) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select s" + getSFquery(params, departmentCode, search, year, type);
	return basicDAO.find(q+" order by LENGTH(s.checkNum) DESC, s.checkNum DESC", 0, 100, params);
    }
    
    /**
     * Sets each folder's content size to its count of undeleted samples, one query per folder, in
     * memory only.
     */
    public void contentSizeFill(List<SampleFolder> lst) {
        for (SampleFolder f : lst) {
    	    Long val = (Long) basicDAO.findSingle("select count(s) from Sample s where s.deletedChar='N' and s.folder=?", new Object[]{f});
    	    f.setContentSize(val);
        }
    }
    
    /**
     * Same filter scheme as getDFquery over SampleFolder, with type always required, sluCode
     * holding the initiator, and a person search over the folder's undeleted samples instead of
     * dactocard links.
     */
    public String getSFquery(Map<String, Object> params, String departmentCode, SearchSamples search, String year, String type) {
	String q = " from SampleFolder s where s.departmentCode=:dep and s.deletedChar='N' and s.typeCode=:type";
	params.put("dep", departmentCode);
	params.put("type", type);
	
	if (search.getNumber() != null && search.getNumber().trim().length() > 0) {
	    q = q + " and UPPER(s.checkNum) like :number";
	    params.put("number", search.getNumber().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getReceiveBeg() != null) {
	    q = q + " and TO_CHAR(s.receiveDate,'YYYYMMDD') >= TO_CHAR(:rBeg,'YYYYMMDD')";
	    params.put("rBeg", search.getReceiveBeg());
	}
	
	if (search.getReceiveEnd() != null) {
	    q = q + " and TO_CHAR(s.receiveDate,'YYYYMMDD') <= TO_CHAR(:rEnd,'YYYYMMDD')";
	    params.put("rEnd", search.getReceiveEnd());
	}
	
	if (search.getArea() != null && search.getArea().getUnitCode() != null) {
	    q = q + " and s.regionCode = :area";
	    params.put("area", search.getArea().getUnitCode());
	}
	if (search.getInitor() != null && search.getInitor().getUnitCode() != null) {
	    q = q + " and s.sluCode = :initor";
	    params.put("initor", search.getInitor().getUnitCode());
	}
	
	if (search.getInitName() != null && search.getInitName().trim().length() > 0) {
	    q = q + " and UPPER(s.initName) like :iName";
	    params.put("iName", search.getInitName().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getInitPhone() != null && search.getInitPhone().trim().length() > 0) {
	    q = q + " and UPPER(s.initPhone) like :iPhone";
	    params.put("iPhone", search.getInitPhone().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getExecName() != null && search.getExecName().trim().length() > 0) {
	    q = q + " and UPPER(s.execName) like :eName";
	    params.put("eName", search.getExecName().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getExecPhone() != null && search.getExecPhone().trim().length() > 0) {
	    q = q + " and UPPER(s.execPhone) like :ePhone";
	    params.put("ePhone", search.getExecPhone().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getInNumber() != null && search.getInNumber().trim().length() > 0) {
	    q = q + " and UPPER(s.inNum) like :inNumber";
	    params.put("inNumber", search.getInNumber().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getInBeg() != null) {
	    q = q + " and TO_CHAR(s.inDate,'YYYYMMDD') >= TO_CHAR(:inBeg,'YYYYMMDD')";
	    params.put("inBeg", search.getInBeg());
	}
	
	if (search.getInEnd() != null) {
	    q = q + " and TO_CHAR(s.inDate,'YYYYMMDD') <= TO_CHAR(:inEnd,'YYYYMMDD')";
	    params.put("inEnd", search.getInEnd());
	}
	
	if (search.getOutNumber() != null && search.getOutNumber().trim().length() > 0) {
	    q = q + " and UPPER(s.outNum) like :oNumber";
	    params.put("oNumber", search.getOutNumber().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getOutBeg() != null) {
	    q = q + " and TO_CHAR(s.outDate,'YYYYMMDD') >= TO_CHAR(:outBeg,'YYYYMMDD')";
	    params.put("outBeg", search.getOutBeg());
	}
	
	if (search.getOutEnd() != null) {
	    q = q + " and TO_CHAR(s.outDate,'YYYYMMDD') <= TO_CHAR(:outEnd,'YYYYMMDD')";
	    params.put("outEnd", search.getOutEnd());
	}
	
	if (search.isPersonSearch()) {
	    q = q + " and exists(select sam from Sample sam where sam.deletedChar='N' and sam.folder=s";
	    
	    if (search.getFamName() != null && search.getFamName().trim().length() > 0) {
		q = q + " and UPPER(sam.person.lastName) like :family";
		params.put("family", search.getFamName().trim().toUpperCase().replace('*', '%'));
	    }
	    
	    if (search.getNamName() != null && search.getNamName().trim().length() > 0) {
		q = q + " and UPPER(sam.person.firstName) like :name";
		params.put("name", search.getNamName().trim().toUpperCase().replace('*', '%'));
	    }
	    
	    if (search.getFatName() != null && search.getFatName().trim().length() > 0) {
		q = q + " and UPPER(sam.person.midName) like :father";
		params.put("father", search.getFatName().trim().toUpperCase().replace('*', '%'));
	    }
	    
	    if (search.getYear() != null && search.getYear().trim().length() > 0) {
		q = q + " and (sam.person.birthYear like :year or TO_CHAR(sam.person.birthDate,'YYYY') like :year1)";
		params.put("year", search.getYear().trim().replace('*', '%'));
		params.put("year1", search.getYear().trim().replace('*', '%'));
	    }
	    
	    q = q + ")";
	}
	
	// Year from the caller, matched against the receive year.
	if (search.getIsLastYearOnly()) {
	    q = q + " and TO_CHAR(s.receiveDate,'YYYY')=:recYear";
	    params.put("recYear", year);
	}
	
	return q;
    }
    
    /**
     * Photo count as text over the same tail as getPhotos.
     */
    public String getPhotosTotal(String year, SearchPhoto search, String depCode, boolean isArch) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select count(p)" + getPhotosQuery(year, search, depCode, isArch, params);
	Long ret = (Long) basicDAO.findSingle(q, params);
	return ret+"";
    }
    
    /**
     * Up to 100 photos by registration date, newest first; personDAO fills each photo's person
     * properties only while SizesDAO.isRevelationsOldMethod() is true.
     */
    public List<Photo> getPhotos(String year, SearchPhoto search, String depCode, boolean isArch) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select p" + getPhotosQuery(year, search, depCode, isArch, params);
	List<Photo> ret = basicDAO.find(q+" order by p.regDate DESC", 0, 100, params);
	
	if (ret != null && SizesDAO.isRevelationsOldMethod()) {
	    for (Photo p : ret) {
		personDAO.setProperties(p);
	    }
	}
	return ret;
    }
    
    /**
     * Archive photos (archChar 'Y') and current ones (null or 'N') are kept apart, and isNotPerson
     * further restricts to noPerson 'Y'. A fast search string replaces every detailed filter;
     * otherwise the person fields apply only with isPerson, while the registration, dateCB, male,
     * department and number filters apply either way.
     */
    private String getPhotosQuery(String year, SearchPhoto search, String depCode, boolean isArch, Map<String, Object> params) {
	String q = " from Photo p where p.deletedChar='N' and p.ekpCode=:regEkp";
	params.put("regEkp", depCode);
	
	if (isArch) {
	    q = q + " and p.archChar='Y'";
	} else {
	    q = q + " and (p.archChar is null or p.archChar='N')";
	}
	
	if (search.getIsNotPerson()) {
	    q = q + " and p.noPerson = 'Y'";
	}
	
	// Fast search tokens are positional: last, first and middle name prefixes, then a birth-year
	// suffix. Empty tokens from double spaces are skipped but still take a position, e.g. "SMITH
	// JOHN  85" matches last SMITH%, first JOHN%, no middle-name condition, and a birthYear ending
	// in 85.
	if (search.getFast() != null && search.getFast().trim().length() > 0) {
	    String[] shablones = search.getFast().trim().split(" ");
	    if (shablones.length > 0) {
		if (shablones[0].trim().length() > 0) {
	    	    q = q + " and UPPER(p.person.lastName) LIKE :par0";
	    	    params.put("par0", shablones[0].trim().toUpperCase()+"%");
		}
	    }
	    if (shablones.length > 1) {
		if (shablones[1].trim().length() > 0) {
	    	    q = q + " and UPPER(p.person.firstName) LIKE :par1";
	    	    params.put("par1", shablones[1].trim().toUpperCase()+"%");
		}
	    }
	    if (shablones.length > 2) {
		if (shablones[2].trim().length() > 0) {
	    	    q = q + " and UPPER(p.person.midName) LIKE :par2";
	    	    params.put("par2", shablones[2].trim().toUpperCase()+"%");
		}
	    }
	    if (shablones.length > 3) {
		if (shablones[3].trim().length() > 0) {
	    	    q = q + " and UPPER(p.person.birthYear) LIKE :par3";
	    	    params.put("par3", "%"+shablones[3].trim().toUpperCase());
		}
	    }
	} else {
	    if (search.getIsPerson()) {
		if (search.getFamily() != null && search.getFamily().trim().length() > 0) {
		    q = q + " and UPPER(p.person.lastName) like :family";
		    params.put("family", search.getFamily().trim().toUpperCase().replace('*', '%'));
		}
	    }
	    
	    if (search.getIsPerson()) {
		if (search.getName() != null && search.getName().trim().length() > 0) {
		    q = q + " and UPPER(p.person.firstName) like :name";
		    params.put("name", search.getName().trim().toUpperCase().replace('*', '%'));
		}
	    }
	    
	    if (search.getIsPerson()) {
		if (search.getFather() != null && search.getFather().trim().length() > 0) {
		    q = q + " and UPPER(p.person.midName) like :father";
		    params.put("father", search.getFather().trim().toUpperCase().replace('*', '%'));
		}
	    }
	    
	    if (search.getIsPerson()) {
		if (search.getDateBeg() != null) {
		    q = q + " and TO_CHAR(p.person.birthDate,'YYYYMMDD') >= TO_CHAR(:datebeg,'YYYYMMDD')";
		    params.put("datebeg", search.getDateBeg());
		}
	    }
	    
	    if (search.getIsPerson()) {
		if (search.getDateEnd() != null) {
		    q = q + " and TO_CHAR(p.person.birthDate,'YYYYMMDD') <= TO_CHAR(:dateend,'YYYYMMDD')";
		    params.put("dateend", search.getDateEnd());
		}
	    }
	    
	    if (search.getIsPerson()) {
		if (search.getPlace() != null && search.getPlace().trim().length() > 0) {
		    q = q + " and UPPER(p.person.birthPlace) like :place";
		    params.put("place", search.getPlace().trim().toUpperCase().replace('*', '%'));
		}
	    }
	    
	    if (search.getRegDateBeg() != null) {
		q = q + " and TO_CHAR(p.regDate,'YYYYMMDD') >= TO_CHAR(:regbeg,'YYYYMMDD')";
		params.put("regbeg", search.getRegDateBeg());
	    }
    	    
	    if (search.getRegDateEnd() != null) {
		q = q + " and TO_CHAR(p.regDate,'YYYYMMDD') <= TO_CHAR(:regend,'YYYYMMDD')";
		params.put("regend", search.getRegDateEnd());
	    }
	    
	    // male is compared exactly after upper-casing, with no wildcard translation.
	    if (search.getMale() != null && search.getMale().trim().length() > 0) {
		q = q + " and UPPER(p.male) = :male";
		params.put("male", search.getMale().trim().toUpperCase());
	    }
	    
	    if (search.getCbDateBeg() != null) {
		q = q + " and TO_CHAR(p.dateCB,'YYYYMMDD') >= TO_CHAR(:cbbeg,'YYYYMMDD')";
		params.put("cbbeg", search.getCbDateBeg());
	    }
    	    
	    if (search.getCbDateEnd() != null) {
		q = q + " and TO_CHAR(p.dateCB,'YYYYMMDD') <= TO_CHAR(:cbend,'YYYYMMDD')";
		params.put("cbend", search.getCbDateEnd());
	    }
	    
	    if (search.getDepart() != null && search.getDepart().trim().length() > 0) {
		q = q + " and UPPER(p.departmentCode) like :depart";
		params.put("depart", search.getDepart().trim().toUpperCase().replace('*', '%'));
	    }
	    
	    if (search.getNumber() != null && search.getNumber().trim().length() > 0) {
		q = q + " and UPPER(p.number) like :number";
		params.put("number", search.getNumber().trim().toUpperCase().replace('*', '%'));
	    }
	}
	
	if (search.getIsLastYearOnly()) {
	    q = q + " and TO_CHAR(p.regDate,'YYYY')=:year";
	    params.put("year", year);
	}
	return q;
    }
    
    /**
     * Gives a folder link its next sequence number: with none set, it takes the highest number
     * among the folder's undeleted links and then adds 1. Example: links numbered 4, null and 7
     * give 8, and an empty folder gives 1. A link that already has a number is just incremented.
     * Loading the links also runs personDAO.setProperties on each dactocard.
     */
    public void count(DactInFolder dif) {
	if (dif.getNumber() == null) {
	    List<DactInFolder> difs = getDactInFolders(dif.getFolder());
	    if (difs != null) {
		for (DactInFolder f : difs) {
		    // The first link seen seeds the value even when its number is null, in which case the
		    // next link seeds it again; later links replace it only when larger.
		    if (dif.getNumber() == null) {
			dif.setNumber(f.getNumber());
		    } else {
			if (f.getNumber() != null && f.getNumber() > dif.getNumber()) {
			    dif.setNumber(f.getNumber());
			}
		    }
		}
	    }
	}
	
	if (dif.getNumber() == null) {
	    dif.setNumber(0L);
	}
	dif.setNumber(dif.getNumber()+1L);
    }
    
    /**
     * All undeleted links of a folder, each dactocard passed to personDAO.setProperties with
     * false.
     */
    public List<DactInFolder> getDactInFolders(DactFolder df) {
	List<DactInFolder> ret = basicDAO.find("select d from DactInFolder d where d.deletedChar='N' and d.folder=?", new Object[]{df});
	if (ret != null) {
	    for (DactInFolder d : ret) {
		personDAO.setProperties(d.getDact(), false);
	    }
	}
	return ret;
    }
    
    public Long getDIFtotal(DactFolder df) {
	return (Long) basicDAO.findSingle("select count(d) from DactInFolder d where d.deletedChar='N' and d.folder=?", new Object[]{df});
    }
    
    /**
     * One page of 20 links starting at offset, in the order chosen by sortType.
     */
    public List<DactInFolder> getDactInFolders(DactFolder df, int offset, int sortType) {
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("folder", df);
	List<DactInFolder> ret = basicDAO.find("select d from DactInFolder d where d.deletedChar='N' and d.folder=:folder"+getDIFsortOrder(sortType), offset, 20, params);
	if (ret != null) {
	    for (DactInFolder d : ret) {
		personDAO.setProperties(d.getDact(), false);
	    }
	}
	return ret;
    }
    
    /**
     * Odd codes sort ascending and the next even code descending, over papilonNum (1–2), dactDate
     * by day (3–4), last, first and middle name (5–10) and birthYear (11–12); any other code
     * leaves the order to the database.
     */
    private String getDIFsortOrder(int sortType) {
	switch (sortType) {
	case 1: return " order by d.dact.papilonNum";
	case 2: return " order by d.dact.papilonNum desc";
	case 3: return " order by TO_CHAR(d.dact.dactDate,'YYYYMMDD')";
	case 4: return " order by TO_CHAR(d.dact.dactDate,'YYYYMMDD') desc";
	case 5: return " order by d.dact.person.lastName";
	case 6: return " order by d.dact.person.lastName desc";
	case 7: return " order by d.dact.person.firstName";
	case 8: return " order by d.dact.person.firstName desc";
	case 9: return " order by d.dact.person.midName";
	case 10: return " order by d.dact.person.midName desc";
	case 11: return " order by d.dact.person.birthYear";
	case 12: return " order by d.dact.person.birthYear desc";
	default: return "";
	}
    }
    
    /**
     * All undeleted links of a folder matching the card-search fields, with the same patterns as
     * the card search in getDFquery; person properties are not filled here.
     */
    public List<DactInFolder> getDactInFolders(DactFolder df, SearchDactFolder search) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select d from DactInFolder d where d.deletedChar='N' and d.folder = :folder";
	
	params.put("folder", df);
	
	if (search.getPapilonNumber() != null && search.getPapilonNumber().trim().length() > 0) {
	    q = q + " and UPPER(d.dact.papilonNum) like :papilon";
	    params.put("papilon", search.getPapilonNumber().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getFamName() != null && search.getFamName().trim().length() > 0) {
	    q = q + " and UPPER(d.dact.person.lastName) like :family";
	    params.put("family", search.getFamName().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getNamName() != null && search.getNamName().trim().length() > 0) {
	    q = q + " and UPPER(d.dact.person.firstName) like :name";
	    params.put("name", search.getNamName().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getFatName() != null && search.getFatName().trim().length() > 0) {
	    q = q + " and UPPER(d.dact.person.midName) like :father";
	    params.put("father", search.getFatName().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getYear() != null && search.getYear().trim().length() > 0) {
	    q = q + " and (d.dact.person.birthYear like :year or TO_CHAR(d.dact.person.birthDate,'YYYY') like :year1)";
	    params.put("year", search.getYear().trim().replace('*', '%'));
	    params.put("year1", search.getYear().trim().replace('*', '%'));
	}
	
	return basicDAO.find(q, 0, -1, params);
    }
    
    /**
     * All undeleted samples of a folder, passed to personDAO only while
     * SizesDAO.isRevelationsOldMethod() is true.
     */
    public List<Sample> getSamples(SampleFolder sf) {
	List<Sample> ret = basicDAO.find("select s from Sample s where s.deletedChar='N' and s.folder=?", new Object[]{sf});
	if (ret != null && SizesDAO.isRevelationsOldMethod()) {
	    for (Sample s : ret) {
		personDAO.setProperties(s);
	    }
	}
	return ret;
    }
    
    /**
     * 20 samples from offset, ordered by getSamplesSortOrder.
     */
    public List<Sample> getSamples(SampleFolder sf, int offset, int sortType) {
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("folder", sf);
	List<Sample> ret = basicDAO.find("select s from Sample s where s.deletedChar='N' and s.folder=:folder"+getSamplesSortOrder(sortType), offset, 20, params);
	if (ret != null && SizesDAO.isRevelationsOldMethod()) {
	    for (Sample s : ret) {
		personDAO.setProperties(s);
	    }
	}
	return ret;
    }
    
    /**
     * Same code scheme as getDIFsortOrder over the sample's date and person; codes 1 and 2 have no
     * case here and give no ordering.
     */
    private String getSamplesSortOrder(int sortType) {
	switch (sortType) {
	case 3: return " order by TO_CHAR(s.date,'YYYYMMDD')";
	case 4: return " order by TO_CHAR(s.date,'YYYYMMDD') desc";
	case 5: return " order by s.person.lastName";
	case 6: return " order by s.person.lastName desc";
	case 7: return " order by s.person.firstName";
	case 8: return " order by s.person.firstName desc";
	case 9: return " order by s.person.midName";
	case 10: return " order by s.person.midName desc";
	case 11: return " order by s.person.birthYear";
	case 12: return " order by s.person.birthYear desc";
	default: return "";
	}
    }
    
    public Long getSamplesTotal(SampleFolder sf) {
	return (Long) basicDAO.findSingle("select count(s) from Sample s where s.deletedChar='N' and s.folder=?", new Object[]{sf});
    }
    
    /**
     * Up to 100 undeleted AdisORM records of a department, highest number first.
     */
    public List<AdisORM> getAdisORM(String depCode, String year) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select s" + getAdisORMquery(params, depCode, year);
	return basicDAO.find(q+" order by s.number DESC", 0, 100, params);
    }
    
    /**
     * Undeleted records whose info card belongs to the given crime.
     */
    public List<AdisORM> getAdisORM(Crime crime) {
	return basicDAO.find("select s from AdisORM s where s.deletedChar='N' and s.ik.expertz.crime=?", new Object[]{crime});
    }
    
    /**
     * Count as text over the same tail as getAdisORM.
     */
    public String getAdisORMtotal(String depCode, String year) {
	Map<String, Object> params = new HashMap<String, Object>();
	String q = "select count(s)" + getAdisORMquery(params, depCode, year);
	return basicDAO.findSingle(q, params)+"";
    }
    
    private String getAdisORMquery(Map<String, Object> params, String depCode, String year) {
	String q = " from AdisORM s where s.departCode=:dep and s.deletedChar='N'";
	params.put("dep", depCode);
	return q;
    }
    
    /**
     * True when any undeleted record refers to the card.
     */
    public Boolean getAdisORMexist(InfoCard ik) {
	List<AdisORM> orm = basicDAO.find("select s from AdisORM s where s.deletedChar='N' and s.ik=?", new Object[]{ik});
	if (orm != null) {
	    if (!orm.isEmpty()) {
		return true;
	    }
	}
	return false;
    }
    
    /**
     * Number of the first undeleted record for the card as text, or "" when none exists or the
     * card has no id yet, in which case no query runs. The query has no ordering, so with several
     * records the database decides which comes first.
     */
    public String getAdisORMnumber(InfoCard ik) {
	if (ik.getId() == null) return "";
	List<AdisORM> orm = basicDAO.find("select s from AdisORM s where s.deletedChar='N' and s.ik=?", new Object[]{ik});
	if (orm != null) {
	    if (!orm.isEmpty()) {
		return orm.get(0).getNumber()+"";
	    }
	}
	return "";
    }
    
    public List<AdisORM> getAdisORM(DactFolder dactFolder) {
	return basicDAO.find("select s from AdisORM s where s.deletedChar='N' and s.dactFolder=?", new Object[]{dactFolder});
    }
    
    /**
     * True when the folder has any undeleted record.
     */
    public Boolean getAdisORMexist(DactFolder dactFolder) {
	List<AdisORM> orm = getAdisORM(dactFolder);
	if (orm != null) {
	    if (!orm.isEmpty()) {
		return true;
	    }
	}
	return false;
    }
    
    /**
     * Same first-record rule as the card overload, without the id check.
     */
    public String getAdisORMnumber(DactFolder dactFolder) {
	List<AdisORM> orm = getAdisORM(dactFolder);
	if (orm != null) {
	    if (!orm.isEmpty()) {
		return orm.get(0).getNumber()+"";
	    }
	}
	return "";
    }
    
    /**
     * Up to 300 photo checks of a department, and of a group when given, newest registration day
     * first, then checkNum by length and value descending. Each link's portrait or photo then gets
     * display fields and revelation flags, which loads every check's links and may run two count
     * queries per portrait or photo.
     */
    public List<PhotoCheck> getPhotoChecks(String departmentCode, String groupCode, SearchPhotoCheck search) {
	Map<String, Object> prm = new HashMap<String, Object>();
	String q = "select p from PhotoCheck p where p.deletedChar='N'" + getPhotoChecksQuery(prm, departmentCode, groupCode, search);
	q = q + " order by TO_CHAR(p.regDate,'YYYYMMDD') desc, LENGTH(p.checkNum) desc, p.checkNum desc";
	
	List<PhotoCheck> ret = basicDAO.find(q, 0, 300, prm);
	
	for (PhotoCheck phch : ret) {
	    for (PhotoCheckLink link : phch.getLinks()) {
		if (link.getCp() != null) {
		    setParameters(link.getCp(), departmentCode);
		}
		if (link.getPhoto() != null) {
	    	    setProperties(link.getPhoto());
		}
	    }
	}
	return ret;
    }
    
    /**
     * Under the old method flag, sets hasRevelations when the portrait is cp1 of any undeleted
     * type 'R' portrait revelation and hasUnions when it is on either side of a type 'U' one.
     * regNum and regDate always follow the department: number07/date07 for reference code "1",
     * number/date otherwise.
     */
    public void setParameters(SubjectPortret sp, String dep) {
	DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", dep);
	
	if (SizesDAO.isRevelationsOldMethod()) {
	    String query = "select count(r) from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.cp1=?";
	    Long n = (Long) basicDAO.findSingle(query, new Object[]{sp});
	    
	    sp.setHasRevelations(n > 0);
	    
	    query = "select count(r) from RevelationCP r where r.deletedChar='N' and r.typeCode='U' and (r.cp1=? or r.cp2=?)";
	    n = (Long) basicDAO.findSingle(query, new Object[]{sp, sp});
	    
	    sp.setHasUnions(n > 0);
	}
	
	if ("1".equals(depDU.getReferCode())) {
	    sp.setRegNum(sp.getNumber07());
	    sp.setRegDate(sp.getDate07());
	} else {
	    sp.setRegNum(sp.getNumber());
	    sp.setRegDate(sp.getDate());
	}
    }
    
    /**
     * Only under the old method flag: hasRevelations from type 'R' revelations with the photo as
     * photo1, hasDoubles from type 'D' ones with it on either side.
     */
    public void setProperties(Photo p) {
	if (SizesDAO.isRevelationsOldMethod()) {
	    String query = "select count(r) from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.photo1=?";
	    Long n = (Long) basicDAO.findSingle(query, new Object[]{p});
	    
	    p.setHasRevelations(n > 0);
	    
	    query = "select count(r) from RevelationCP r where r.deletedChar='N' and r.typeCode='D' and (r.photo1=? or r.photo2=?)";
	    n = (Long) basicDAO.findSingle(query, new Object[]{p, p});
	    
	    p.setHasDoubles(n > 0);
	}
    }
    
    /**
     * Check count as text with the same filter as getPhotoChecks.
     */
    public String getPhotoChecksTotal(String departmentCode, String groupCode, SearchPhotoCheck search) {
	Map<String, Object> prm = new HashMap<String, Object>();
	String q = "select count(p) from PhotoCheck p where p.deletedChar='N'" + getPhotoChecksQuery(prm, departmentCode, groupCode, search);
	return basicDAO.findSingle(q, prm)+"";
    }
    
    /**
     * Counts links carrying a portrait across the filtered checks; the builder's conditions refer
     * to alias p, which this join supplies.
     */
    public String getPhotoChecksTotalSP(String departmentCode, String groupCode, SearchPhotoCheck search) {
	Map<String, Object> prm = new HashMap<String, Object>();
	String q = "select count(l) from PhotoCheck p, PhotoCheckLink l where p.deletedChar='N' and l.deletedChar='N' and l.folder=p and l.cp is not null" + getPhotoChecksQuery(prm, departmentCode, groupCode, search);
	return basicDAO.findSingle(q, prm)+"";
    }
    
    /**
     * Counts links carrying a photo across the filtered checks.
     */
    public String getPhotoChecksTotalPh(String departmentCode, String groupCode, SearchPhotoCheck search) {
	Map<String, Object> prm = new HashMap<String, Object>();
	String q = "select count(l) from PhotoCheck p, PhotoCheckLink l where p.deletedChar='N' and l.deletedChar='N' and l.folder=p and l.photo is not null" + getPhotoChecksQuery(prm, departmentCode, groupCode, search);
	return basicDAO.findSingle(q, prm)+"";
    }
    
    /**
     * For each crime code and area, the number of portrait links across the filtered checks, as
     * raw Object[] rows; returns null without a department or search.
     */
    public List<Object> getSpReport(SearchPhotoCheck search, String dep, String group) {
	if (dep != null && search != null) {
	    Map<String, Object> prm = new HashMap<String, Object>();
	    String q = "select l.cp.crime.crimeCode, l.cp.crime.address.areaCode, count(*) from PhotoCheck p, PhotoCheckLink l where p.deletedChar='N' and l.deletedChar='N' and l.folder=p and l.cp is not null";
	    q = q + getPhotoChecksQuery(prm, dep, group, search) + " group by l.cp.crime.crimeCode, l.cp.crime.address.areaCode";
	    return basicDAO.find(q, 0, -1, prm);
	} else {
	    return null;
	}
    }
    
    /**
     * Same report grouped by the crime's ukNum instead of its crime code.
     */
    public List<Object> getSpReportUK(SearchPhotoCheck search, String dep, String group) {
	if (dep != null && search != null) {
	    Map<String, Object> prm = new HashMap<String, Object>();
	    String q = "select l.cp.crime.ukNum, l.cp.crime.address.areaCode, count(*) from PhotoCheck p, PhotoCheckLink l where p.deletedChar='N' and l.deletedChar='N' and l.folder=p and l.cp is not null";
	    q = q + getPhotoChecksQuery(prm, dep, group, search) + " group by l.cp.crime.ukNum, l.cp.crime.address.areaCode";
	    return basicDAO.find(q, 0, -1, prm);
	} else {
	    return null;
	}
    }
    
    /**
     * Returns conditions that each begin with ' and', so callers must already have a where clause
     * over alias p. A null groupCode means any group. checkNum is matched with LIKE after '*'
     * translation but without upper-casing.
     */
    private String getPhotoChecksQuery(Map<String, Object> prm, String departmentCode, String groupCode, SearchPhotoCheck search) {
	String q = " and p.depCode=:dep";
	prm.put("dep", departmentCode);
	
	if (groupCode != null) {
	    q = q + " and p.grCode=:gr";
	    prm.put("gr", groupCode);
	}
	
	if (search.getCheckNum() != null && search.getCheckNum().trim().length() > 0) {
	    q = q + " and p.checkNum like :chknum";
	    prm.put("chknum", search.getCheckNum().trim().replace('*', '%'));
	}
	
	if (search.getRegDateBeg() != null) {
	    q = q + " and TO_CHAR(p.regDate,'YYYYMMDD') >= TO_CHAR(:begdate,'YYYYMMDD')";
	    prm.put("begdate", search.getRegDateBeg());
	}
	
	if (search.getRegDateEnd() != null) {
	    q = q + " and TO_CHAR(p.regDate,'YYYYMMDD') <= TO_CHAR(:enddate,'YYYYMMDD')";
	    prm.put("enddate", search.getRegDateEnd());
	}
	
	if (search.getAreaDU() != null && search.getAreaDU().getUnitCode() != null) {
	    q = q + " and p.areaCode = :area";
	    prm.put("area", search.getAreaDU().getUnitCode());
	}
	
	if (search.getSluDU() != null && search.getSluDU().getUnitCode() != null) {
	    q = q + " and p.sluCode = :slu";
	    prm.put("slu", search.getSluDU().getUnitCode());
	}
	
	if (search.getInitName() != null && search.getInitName().trim().length() > 0) {
	    q = q + " and UPPER(p.initName) like :iName";
	    prm.put("iName", search.getInitName().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getInitPhone() != null && search.getInitPhone().trim().length() > 0) {
	    q = q + " and UPPER(p.initPhone) like :iPhone";
	    prm.put("iPhone", search.getInitPhone().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getExecName() != null && search.getExecName().trim().length() > 0) {
	    q = q + " and UPPER(p.execName) like :eName";
	    prm.put("eName", search.getExecName().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getExecPhone() != null && search.getExecPhone().trim().length() > 0) {
	    q = q + " and UPPER(p.execPhone) like :ePhone";
	    prm.put("ePhone", search.getExecPhone().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getInNumber() != null && search.getInNumber().trim().length() > 0) {
	    q = q + " and UPPER(p.inNum) like :inNumber";
	    prm.put("inNumber", search.getInNumber().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getInBeg() != null) {
	    q = q + " and TO_CHAR(p.inDate,'YYYYMMDD') >= TO_CHAR(:inBeg,'YYYYMMDD')";
	    prm.put("inBeg", search.getInBeg());
	}
	
	if (search.getInEnd() != null) {
	    q = q + " and TO_CHAR(p.inDate,'YYYYMMDD') <= TO_CHAR(:inEnd,'YYYYMMDD')";
	    prm.put("inEnd", search.getInEnd());
	}
	
	if (search.getOutNumber() != null && search.getOutNumber().trim().length() > 0) {
	    q = q + " and UPPER(p.outNum) like :oNumber";
	    prm.put("oNumber", search.getOutNumber().trim().toUpperCase().replace('*', '%'));
	}
	
	if (search.getOutBeg() != null) {
	    q = q + " and TO_CHAR(p.outDate,'YYYYMMDD') >= TO_CHAR(:outBeg,'YYYYMMDD')";
	    prm.put("outBeg", search.getOutBeg());
	}
	
	if (search.getOutEnd() != null) {
	    q = q + " and TO_CHAR(p.outDate,'YYYYMMDD') <= TO_CHAR(:outEnd,'YYYYMMDD')";
	    prm.put("outEnd", search.getOutEnd());
	}
	
	// Either revelation bound adds one exists subquery: a type 'R' portrait revelation matched to
	// a link of this check through its portrait (cp1) or its photo (photo1), with the bounds on
	// the revelation's day. The closing parenthesis follows the optional date conditions.
	if (search.getRevBeg() != null || search.getRevEnd() != null) {
	    q = q + " and exists (select r from RevelationCP r, PhotoCheckLink l where r.deletedChar='N' and l.deletedChar='N' and l.folder=p and r.typeCode='R' and ((l.cp is not null and r.cp1=l.cp) or (l.photo is not null and r.photo1=l.photo))";
	    
	    if (search.getRevBeg() != null) {
		q = q + " and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(:revBeg,'YYYYMMDD')";
		prm.put("revBeg", search.getRevBeg());
	    }
	    
	    if (search.getRevEnd() != null) {
		q = q + " and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(:revEnd,'YYYYMMDD')";
		prm.put("revEnd", search.getRevEnd());
	    }
	    
	    q = q + ")";
	}
	
	// Union bounds work the same way over type 'U' revelations, matched only through portrait
	// links, on either side.
	if (search.getUniBeg() != null || search.getUniEnd() != null) {
	    q = q + " and exists (select r from RevelationCP r, PhotoCheckLink l where r.deletedChar='N' and l.deletedChar='N' and l.folder=p and r.typeCode='U' and l.cp is not null and (r.cp1=l.cp or r.cp2=l.cp)";
	    
	    if (search.getUniBeg() != null) {
		q = q + " and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(:uniBeg,'YYYYMMDD')";
		prm.put("uniBeg", search.getUniBeg());
	    }
	    
	    if (search.getUniEnd() != null) {
		q = q + " and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(:uniEnd,'YYYYMMDD')";
		prm.put("uniEnd", search.getUniEnd());
	    }
	    
	    q = q + ")";
	}
	
	// The operator is compared as an entity, and only once it has an id.
	if (search.getOperator() != null && search.getOperator().getId() != null) {
	    q = q + " and p.operator=:oper";
	    prm.put("oper", search.getOperator());
	}
	
	// Current calendar year from the server clock, whereas the folder and photo builders take the
	// year from the caller.
	if (search.getIsLastYearOnly()) {
	    q = q + " and TO_CHAR(p.regDate,'YYYY')=:year";
	    prm.put("year", Calendar.getInstance().get(Calendar.YEAR)+"");
	}
	return q;
    }
    
    /**
     * Soft delete: the row stays, marked deleted and stamped with the user, and drops out of the
     * queries that filter on deletedChar.
     */
    @Transactional(readOnly=false)
    public void remove(Revelation rev) {
	rev.setDeletedChar("Y");
	rev.setUserId(user.getUser().getId());
	basicDAO.merge(rev);
    }
    
    /**
     * Soft-deletes one portrait revelation the same way.
     */
    @Transactional(readOnly=false)
    public void remove(RevelationCP rev) {
	rev.setDeletedChar("Y");
	rev.setUserId(user.getUser().getId());
	basicDAO.merge(rev);
    }
    
    /**
     * Soft-deletes every undeleted link of the folder and then the folder, in one transaction.
     * Loading the links through getDactInFolders also runs personDAO.setProperties on each
     * dactocard.
     */
    @Transactional(readOnly=false)
    public void remove(DactFolder df) {
	List<DactInFolder> links = getDactInFolders(df);
	for (DactInFolder d : links) {
	    d.setDeletedChar("Y");
	    d.setUserId(user.getUser().getId());
	    basicDAO.merge(d);
	}
	df.setDeletedChar("Y");
	df.setUserId(user.getUser().getId());
	basicDAO.merge(df);
    }
    
    /**
     * Only links still marked "N", in either case, are flagged and merged, so links deleted
     * earlier keep their earlier user id.
     */
    @Transactional(readOnly=false)
    public void remove(PhotoCheck phch) {
	for (PhotoCheckLink l : phch.getLinks()) {
	    if ("N".equalsIgnoreCase(l.getDeletedChar())) {
		l.setDeletedChar("Y");
		l.setUserId(user.getUser().getId());
		basicDAO.merge(l);
	    }
	}
	phch.setDeletedChar("Y");
	phch.setUserId(user.getUser().getId());
	basicDAO.merge(phch);
    }
    
    /**
     * Also soft-deletes the undeleted type 'R' portrait revelations whose photo1 is this photo.
     * The inner remove calls go straight to this object, not through the Spring proxy, so they run
     * inside this method's transaction.
     */
    @Transactional(readOnly=false)
    public void remove(Photo ph) {
	List<RevelationCP> revs = basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.photo1.id=?", new Object[]{ph.getId()});
	if (revs != null) {
	    for (RevelationCP rev : revs) {
		remove(rev);
	    }
	}
	
	ph.setDeletedChar("Y");
	ph.setUserId(user.getUser().getId());
	basicDAO.merge(ph);
    }
    
    /**
     * Marks only the folder; its samples keep their state.
     */
    @Transactional(readOnly=false)
    public void remove(SampleFolder sf) {
	sf.setDeletedChar("Y");
	sf.setUserId(user.getUser().getId());
	basicDAO.merge(sf);
    }
    
    /**
     * A new folder (null id) gets an automatic number before persist; an existing one is merged as
     * it is and keeps its number.
     */
    @Transactional(readOnly=false)
    public void save(DactFolder df) {
	df.setUserId(user.getUser().getId());
	if (df.getId() == null) {
	    autoNumber(df);
	    basicDAO.persist(df);
	} else {
	    basicDAO.merge(df);
	}
    }
    
    @Transactional(readOnly=false)
    public void save(SampleFolder sf) {
	sf.setUserId(user.getUser().getId());
	if (sf.getId() == null) {
	    autoNumber(sf);
	    basicDAO.persist(sf);
	} else {
	    basicDAO.merge(sf);
	}
    }
    
    /**
     * Next folder number among undeleted folders of the same department received in the current
     * calendar year; the number is left as it is when the department is blank.
     */
    private void autoNumber(DactFolder df) {
	if (df.getDepartmentCode() != null && df.getDepartmentCode().trim().length() > 0) {
	    Map<String, Object> params = new HashMap<String, Object>();
	    params.put("dep", df.getDepartmentCode());
	    params.put("year", Calendar.getInstance().get(Calendar.YEAR)+"");
	    List<Object> lo = basicDAO.find("select f.number from DactFolder f where f.deletedChar='N' and f.departmentCode=:dep and TO_CHAR(f.receive, 'YYYY') = :year", 0, -1, params);
	    df.setNumber(getNext(lo));
	}
    }
    
    /**
     * Same as for dactocard folders, also scoped to the folder's type, and written to checkNum.
     */
    private void autoNumber(SampleFolder sf) {
	if (sf.getDepartmentCode() != null && sf.getDepartmentCode().trim().length() > 0) {
	    Map<String, Object> params = new HashMap<String, Object>();
	    params.put("dep", sf.getDepartmentCode());
	    params.put("year", Calendar.getInstance().get(Calendar.YEAR)+"");
	    params.put("type", sf.getTypeCode());
	    List<Object> lo = basicDAO.find("select f.checkNum from SampleFolder f where f.deletedChar='N' and f.departmentCode=:dep and TO_CHAR(f.receiveDate, 'YYYY') = :year and f.typeCode=:type", 0, -1, params);
	    sf.setCheckNum(getNext(lo));
	}
    }
    
    /**
     * Returns one more than the largest decimal number in the list, skipping values that do not
     * parse, nulls included since parseInt rejects them. Example: "3", "10" and "7a" give "11". An
     * empty or null list, or one where nothing parses, gives "1".
     */
    private String getNext(List<Object> lo) {
	if (lo == null || lo.isEmpty()) {
	    return "1";
	} else {
	    int max = 0;
	    for (Object o : lo) {
		try {
		    int n = Integer.parseInt((String) o, 10);
		    if (n > max) {
			max = n;
		    }
		} catch (NumberFormatException e) {}
	    }
	    max++;
	    return max+"";
	}
    }
    
    /**
     * Stamps the user, then persists a new revelation (null id) or merges an existing one.
     */
    @Transactional(readOnly=false)
    public void save(Revelation r) {
	r.setUserId(user.getUser().getId());
	if (r.getId() == null) {
	    basicDAO.persist(r);
	} else {
	    basicDAO.merge(r);
	}
    }
    
    /**
     * Same save rule for portrait revelations.
     */
    @Transactional(readOnly=false)
    public void save(RevelationCP r) {
	r.setUserId(user.getUser().getId());
	if (r.getId() == null) {
	    basicDAO.persist(r);
	} else {
	    basicDAO.merge(r);
	}
    }
    
    /**
     * Looks up an answer by id, returning null instead of the library's not-found exception.
     */
    public Answer getAnswerById(String id) {
	try {
	    return (Answer) basicDAO.find(Answer.class, id);
	} catch (EntityNotFoundException ignore) {
	    return null;
	}
    }
    
    /**
     * Same save rule for answers.
     */
    @Transactional(readOnly=false)
    public void save(Answer a) {
	a.setUserId(user.getUser().getId());
	if (a.getId() == null) {
	    basicDAO.persist(a);
	} else {
	    basicDAO.merge(a);
	}
    }
    
    /**
     * Same save rule for photo checks; links are saved separately.
     */
    @Transactional(readOnly=false)
    public void save(PhotoCheck phch) {
	phch.setUserId(user.getUser().getId());
	if (phch.getId() == null) {
	    basicDAO.persist(phch);
	} else {
	    basicDAO.merge(phch);
	}
    }
    
    /**
     * Same save rule for a single check link.
     */
    @Transactional(readOnly=false)
    public void save(PhotoCheckLink l) {
	l.setUserId(user.getUser().getId());
	if (l.getId() == null) {
	    basicDAO.persist(l);
	} else {
	    basicDAO.merge(l);
	}
    }
    
    /**
     * A new record gets the next number for its department in the current calendar year: one more
     * than the highest existing number, read from the top row of a number-descending query, or 1
     * when there is none. Example: highest 41 gives 42. An existing record keeps its number and is
     * merged.
     */
    @Transactional(readOnly=false)
    public void save(AdisORM orm) {
	orm.setUserId(user.getUser().getId());
	if (orm.getId() == null) {
    	    Map<String, Object> params = new HashMap<String, Object>();
    	    params.put("dep", orm.getDepartCode());
    	    params.put("year", Calendar.getInstance().get(Calendar.YEAR)+"");
    	    List<AdisORM> lst = basicDAO.find("select s from AdisORM s where s.departCode=:dep and s.deletedChar='N' and TO_CHAR(s.date,'YYYY')=:year order by s.number DESC", 0, 1, params);
    	    Integer n = null;
    
    	    if (lst != null) {
    		if (!lst.isEmpty()) {
    		    n = lst.get(0).getNumber();
    		    n=n+1;
    		}
    	    }
    	    if (n == null) {
    		n = new Integer(1);
    	    }
    	    orm.setNumber(n);
    	    
	    basicDAO.persist(orm);
	} else {
	    basicDAO.merge(orm);
	}
    }
}
