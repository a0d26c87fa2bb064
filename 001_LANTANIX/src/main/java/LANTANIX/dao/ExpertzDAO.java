/*
 * Session-scoped Spring repository that builds JPQL for Expertz records and their related rows,
 * and reads or writes them through the shared basicDAO. The search pages call the list and count
 * methods. Each search type has one filter builder: getQuery for SearchExpertz and getAdminQuery
 * for SearchAdmin, so a count and its page apply the same conditions, and getOrderExp adds the
 * sort. setProperties then fills display-only fields on each loaded Expertz with extra count and
 * list queries. The save methods run in write transactions, stamp the session user's id on each
 * row, and reconcile child lists against the stored ones by id, soft-deleting leftovers with
 * deletedChar "Y" instead of removing rows.
 */
package LANTANIX.dao;

import LANTANIX.core.Crime;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.EmviDactLog;
import LANTANIX.core.EvidInExp;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ExpertzExtension;
import LANTANIX.core.ExpertzLink;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Person;
import LANTANIX.core.ResumeKEMVI;
import LANTANIX.core.SearchAdmin;
import LANTANIX.core.SearchExpertz;
import LANTANIX.core.SpecInExp;
import LANTANIX.core.SpecialPartAuto;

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
 * Session scope gives each HTTP session its own instance, so the injected user is that session's
 * user. Methods default to read-only SUPPORTS transactions, and each save method overrides this
 * with readOnly=false.
 */
@Scope("session")
@Repository
@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
public class ExpertzDAO {

	/**
	 * Every query, persist and merge in this class goes through this helper, with positional "?"
	 * parameters passed as Object[] or named ":x" parameters passed as a Map.
	 */
	@Resource
    private BasicDAO basicDAO;
	@Resource
    private CrimesDAO crimesDAO;
	/**
	 * Session user whose getUser().getId() is written as userId on every row this class inserts,
	 * updates or soft-deletes.
	 */
	@Resource
	private SessionUser user;

	/**
	 * Returns finished, non-deleted expertises of one department whose endDate is in the given
	 * year, excluding number "-". Month is compared as TO_CHAR text, so maxMonth must be two
	 * digits: "03" keeps months "01" to "03", while "3" would also let "10", "11" and "12"
	 * through.
	 */
	@SuppressWarnings("unchecked")
	public List<Expertz> getExpertz(String departmentCode, String year,
			String maxMonth) {
		return (List<Expertz>)basicDAO.find(
				"select e from Expertz e where e.departmentCode=? and e.deletedChar='N' and e.number <> '-' " +
				"and e.endDate is not null and TO_CHAR(e.endDate,'YYYY')=? and TO_CHAR(e.endDate,'MM')<=?",
				new Object[]{departmentCode,year,maxMonth});
	}

	/**
	 * Paged list (20 rows from offset) restricted to typeCode "01"; getIssOnly below is the same
	 * with "02".
	 */
	@SuppressWarnings("unchecked")
	public List<Expertz> getExpOnly(String departmentCode, String groupCode, SearchExpertz expSearch,
			int offset, int sortType) {
		return (List<Expertz>) getExpertzs(departmentCode, groupCode, "01", expSearch, offset, sortType);
	}

	@SuppressWarnings("unchecked")
	public List<Expertz> getIssOnly(String departmentCode, String groupCode, SearchExpertz expSearch,
			int offset, int sortType) {
		return (List<Expertz>) getExpertzs(departmentCode, groupCode, "02", expSearch, offset, sortType);
	}

	/**
	 * Unpaged variant of the typeCode "01" search, with the same filters and sort as the paged
	 * one.
	 */
	public List<Object> getExpOnly(String departmentCode, String groupCode, SearchExpertz expSearch, int sortType) {
		return getExpertzs(departmentCode, groupCode, "01", expSearch, sortType);
	}

	public List<Object> getIssOnly(String departmentCode, String groupCode, SearchExpertz expSearch, int sortType) {
		return getExpertzs(departmentCode, groupCode, "02", expSearch, sortType);
	}

	/**
	 * Only genus codes "09" and "16" are counted: active ExpertzLink rows of this expertz whose
	 * type is not "N". Any other genus keeps n at 0, so the flag is set to false.
	 */
	public void setPlusResultExists(Expertz expertz) {
		long n = 0;
		if( "09".equals(expertz.getGenusCode()) || "16".equals(expertz.getGenusCode()) ) {
			String query = "select count(l) from ExpertzLink l where l.deletedChar='N' " +
	    			"and l.type <> 'N' and l.expertz=?";
			n = (Long)basicDAO.findSingle(query, new Object[]{expertz});
		}
		expertz.setHasPlusResults(n>0);
	}

	public void setProperties(List<Expertz> list) {
		for( Expertz expertz : list ) {
			setProperties(expertz);
		}
	}

	/**
	 * Fills display-only flags and texts on one loaded Expertz and writes nothing to the database.
	 * n is shared across the steps, but for genus codes other than "09"/"16" no count runs and n
	 * stays 0, so every count-based flag is false for them.
	 */
	public void setProperties(Expertz expertz) {
		String query = "";
		Long n = 0L;
		// Revelation and union flags are computed only in the old revelations mode; otherwise
		// hasRevelations and hasUnions are left as they are.
		if( SizesDAO.isRevelationsOldMethod() ) {
			// Genus "09" counts revelations of type "R" and genus "16" counts type "S", both
			// matched through the first info card's expertz.
			if( "09".equals(expertz.getGenusCode()) ) {
		    	query = "select count(r) from Revelation r where r.deletedChar='N' " +
		    			"and r.typeCode = 'R' and r.infoCard1.expertz=?";
		    	n = (Long)basicDAO.findSingle(query, new Object[]{expertz});
			} else if( "16".equals(expertz.getGenusCode()) ) {
				query = "select count(r) from Revelation r where r.deletedChar='N' " +
	    				"and r.typeCode = 'S' and r.infoCard1.expertz=?";
		    	n = (Long)basicDAO.findSingle(query, new Object[]{expertz});
			}
			expertz.setHasRevelations(n>0);
			if( "09".equals(expertz.getGenusCode()) || "16".equals(expertz.getGenusCode()) ) {
				// Unions (type "U") count when either info card belongs to this expertz, so the
				// entity is bound to both placeholders.
				query = "select count(r) from Revelation r where r.deletedChar='N' " +
    					"and r.typeCode='U' and (r.infoCard1.expertz=? or r.infoCard2.expertz=?)";
		    	n = (Long)basicDAO.findSingle(query, new Object[]{expertz,expertz});
			}
			expertz.setHasUnions(n>0);
		}
		// Same link count as setPlusResultExists, repeated here so one call fills every flag.
		if( "09".equals(expertz.getGenusCode()) || "16".equals(expertz.getGenusCode()) ) {
			query = "select count(l) from ExpertzLink l where l.deletedChar='N' " +
	    			"and l.type <> 'N' and l.expertz=?";
			n = (Long)basicDAO.findSingle(query, new Object[]{expertz});
		}
		expertz.setHasPlusResults(n>0);
		// numFromEvids gets the imWhom of the first evidence without omp whose imWhom is not
		// blank. If none qualifies, the field is not touched.
		List<Evidence> lev = getEvidAlter(expertz);
		if( lev != null ) {
			for( Evidence ev : lev ) {
				if( ev.getImWhom() != null && ev.getImWhom().trim().length()>0 ) {
					expertz.setNumFromEvids(ev.getImWhom());
					break;
				}
			}
		}
		// Builds a comma-separated list of specialist last names, already ordered by getSpecials.
		// For example, two specialists give "A, B"; none gives "".
		List<SpecInExp> lspin = getSpecials(expertz);
		String sline = "";
		if( lspin!=null ) {
			for( SpecInExp sie : lspin ) {
				if( sline.length()>0 )
					sline += ", ";
				sline += sie.getOperator().getLastName();
			}
		}
		expertz.setExpertsText(sline);
		// The substance summary is built only for genus codes "04", "08", "13", "19" and "20".
		if( "04".equals(expertz.getGenusCode()) || "08".equals(expertz.getGenusCode()) ||
				"13".equals(expertz.getGenusCode()) || "19".equals(expertz.getGenusCode()) ||
				"20".equals(expertz.getGenusCode()) ) {
			List<ResumeKEMVI> all = getNarcotics(expertz);
			if( all==null || all.isEmpty() )
				expertz.setNarcoText("");
			else {
				String line = "";
				// isSled is true when text1 is set and is not "вещество" (case ignored). In that
				// case amounts are left out and the line gets the "Следы: " prefix.
				boolean isSled = (expertz.getText1()!=null && 
						!"вещество".equalsIgnoreCase(expertz.getText1()));
				// Holds the param1 values already written, so a later resume with the same param1
				// is skipped and each param1 appears once.
				List<String> ex = new ArrayList<String>();
				for( ResumeKEMVI r : all ) {
					if( ex.contains(r.getParam1()) )
						continue;
					if( line.length()>0 ) {
						line += ", ";
					}
					// With code1 "01" each entry is matName plus, when not traces, " - " and
					// param3, or "0.0" when param3 is null or the text "null". Other code1 values
					// print param1. Example: code1 "01", text1 null, resumes (X, "1.5") and (Y,
					// null) give "X - 1.5, Y - 0.0."
					if( "01".equals(expertz.getCode1()) ) {
						line += r.getMatName();
						if( !isSled ) {
							line += " - ";
							if( r.getParam3()!=null && !"null".equalsIgnoreCase(r.getParam3()) )
								line += r.getParam3();
							else
								line += "0.0";
						}
					} else
						line += r.getParam1();
					ex.add(r.getParam1());
				}
				if( isSled )
					line = "Следы: " + line;
				// The period is appended on every non-empty result, including the traces case.
				expertz.setNarcoText(line + ".");
			}
		}
	}

	@SuppressWarnings("unchecked")
	public List<Expertz> getExpAdmin(SearchAdmin search) {
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select e from Expertz e where e.deletedChar='N'";
		q += getAdminQuery(prm,search);
		q += " order by e.arrivalDate desc, e.number desc";
		return (List<Expertz>)basicDAO.find(q,0,100,prm);
	}

	/**
	 * add is spliced raw between the base condition and the filters, so it must be empty or a JPQL
	 * fragment starting with " and". The count comes back as a string built by concatenation.
	 */
	public String getTotal(SearchAdmin search, String add) {
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select count(e) from Expertz e where e.deletedChar='N'";
		q += add;
		q += getAdminQuery(prm,search);
		return ""+basicDAO.findSingle(q,prm);
	}

	/**
	 * Appends one " and ..." clause per filled SearchAdmin field and puts its named parameter into
	 * prm. Unset fields add nothing, so an empty search matches every non-deleted row.
	 */
	private String getAdminQuery(Map<String,Object> prm, SearchAdmin search) {
		String q = "";
		if( search.getVid()!=null && search.getVid().getUnitCode()!=null ) {
			q += " and e.typeCode=:type";
			prm.put("type", search.getVid().getUnitCode());
		}
		if( search.getGenus()!=null && search.getGenus().getUnitCode()!=null ) {
			q += " and e.genusCode=:genus";
			prm.put("genus",search.getGenus().getUnitCode());
		}
		// A property of "00" or empty means no filter; otherwise it is a substring match, e.g.
		// "05" becomes "%05%".
		if( search.getProperty()!=null && search.getProperty().length()>0
				 && !"00".equals(search.getProperty()) ) {
			q += " and e.properties like :prop";
			prm.put("prop", "%"+search.getProperty()+"%");
		}
		// "*" acts as the user's wildcard and is turned into "%"; "12*" matches numbers starting
		// with "12", and text without "*" must match exactly.
		if( search.getRegNum()!=null && search.getRegNum().trim().length()>0 ) {
			q += " and e.number like :rnum";
			prm.put("rnum", search.getRegNum().trim().replace('*', '%'));
		}
		// Dates are compared as YYYYMMDD text, so time of day is ignored and both bounds include
		// their whole day.
		if( search.getBegDate()!=null ) {
			q += " and TO_CHAR(e.arrivalDate,'YYYYMMDD') >= TO_CHAR(:bdate,'YYYYMMDD')";
			prm.put("bdate", search.getBegDate());
		}
		if( search.getEndDate()!=null ) {
			q += " and TO_CHAR(e.arrivalDate,'YYYYMMDD') <= TO_CHAR(:edate,'YYYYMMDD')";
			prm.put("edate", search.getEndDate());
		}
		if( search.getBegDateStop()!=null ) {
			q += " and TO_CHAR(e.endDate,'YYYYMMDD') >= TO_CHAR(:bdateSt,'YYYYMMDD')";
			prm.put("bdateSt", search.getBegDateStop());
		}
		if( search.getEndDateStop()!=null ) {
			q += " and TO_CHAR(e.endDate,'YYYYMMDD') <= TO_CHAR(:edateSt,'YYYYMMDD')";
			prm.put("edateSt", search.getEndDateStop());
		}
		if( search.getBegDateSend()!=null ) {
			q += " and TO_CHAR(e.conclusionDate,'YYYYMMDD') >= TO_CHAR(:bdateSend,'YYYYMMDD')";
			prm.put("bdateSend", search.getBegDateSend());
		}
		if( search.getEndDateSend()!=null ) {
			q += " and TO_CHAR(e.conclusionDate,'YYYYMMDD') <= TO_CHAR(:edateSend,'YYYYMMDD')";
			prm.put("edateSend", search.getEndDateSend());
		}
		// A recipient with no initor expands to every AdvInitiators alt value of that recipient,
		// inlined as quoted codes. A recipient with an initor is matched exactly, and the initor
		// is then not filtered. The initor is filtered only when no recipient is chosen.
		if( search.getRecipientDU()!=null && search.getRecipientDU().getUnitCode()!=null ) {
			if( search.getInitorDU()==null || search.getInitorDU().getUnitCode()==null ) {
				q += " and e.recipientCode in (";
				String line = "";
				List<DictUnit> ldu = DictionariesDAO.getAltValues("AdvInitiators", search.getRecipientDU().getUnitCode());
				for( DictUnit du : ldu ) {
					if( line.length()>0 )
						line += ",";
					line += ("'" + du.getUnitCode() + "'");
				}
				q += (line + ")");
			} else {
				q += " and e.recipientCode = :recode";
				prm.put("recode", search.getRecipientDU().getUnitCode());
			}
		} else if( search.getInitorDU()!=null && search.getInitorDU().getUnitCode()!=null ) {
			q += " and e.initorCode = :incode";
			prm.put("incode", search.getInitorDU().getUnitCode());
		}
		if( search.getInitText()!=null && search.getInitText().trim().length()>0 ) {
			q += " and e.initText like :itext";
			prm.put("itext", search.getInitText().trim().replace('*', '%'));
		}
		// A crime sub-code takes precedence over the crime code; both bind :crcode.
		if( search.getSubCode()!=null && search.getSubCode().getUnitCode()!=null ) {
			q += " and e.crime.crimeSubCode = :crcode";
			prm.put("crcode", search.getSubCode().getUnitCode());
		} else if( search.getCrimeCode()!=null && search.getCrimeCode().getUnitCode()!=null ) {
			q += " and e.crime.crimeCode = :crcode";
			prm.put("crcode", search.getCrimeCode().getUnitCode());
		}
		// The operator filter keeps expertises with at least one active SpecInExp row for that
		// operator.
		if( search.getOper()!=null && search.getOper().getId()!=null ) {
			q += " and exists (select s from SpecInExp s where s.deletedChar='N' and s.expertz=e and s.operator=:oper)";
			prm.put("oper", search.getOper());
		}
		return q;
	}
	
	
	/**
	 * Count for the main search. It uses the same getQuery as getExpertzs, so with add empty it
	 * matches the rows those pages walk through.
	 */
	public Long getTotal(
			String departmentCode, String groupCode, String type, SearchExpertz expSearch, String add) {
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select count(e) from Expertz e where e.deletedChar='N'";
		q += add;
		q += getQuery(prm,departmentCode,groupCode,type,expSearch);
		return (Long)basicDAO.findSingle(q,prm);
	}

	/**
	 * One page of at most 20 rows starting at offset, ordered by getOrderExp(sortType).
	 */
	@SuppressWarnings("unchecked")
	public List<Expertz> getExpertzs(
			String departmentCode, String groupCode, String type, SearchExpertz expSearch,
			int offset, int sortType) {
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select e from Expertz e where e.deletedChar='N'";
		q += getQuery(prm,departmentCode,groupCode,type,expSearch);
		q += getOrderExp(sortType);
		return (List<Expertz>)basicDAO.find(q,offset,20,prm);
	}

	/**
	 * Same query without paging, passing max -1 to basicDAO.find, and returned untyped as
	 * List<Object>.
	 */
	public List<Object> getExpertzs(String departmentCode, String groupCode, String type, 
			SearchExpertz expSearch, int sortType) {
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select e from Expertz e where e.deletedChar='N'";
		q += getQuery(prm,departmentCode,groupCode,type,expSearch);
		q += getOrderExp(sortType);
		return basicDAO.find(q,0,-1,prm);
	}

	/**
	 * sortType indexes this table of sort clauses. Odd and even entries mostly pair ascending and
	 * descending for one column, and each ends with LPAD(e.number,40,' ') as a tie-break.
	 * Left-padding makes shorter numbers sort first: " 9" comes before "10" because a space sorts
	 * below a digit. Entries 0 and 4 are identical, and 11 and 12 add no ordering. The last pair
	 * ranks status: 3 if conclusionDate is set, else 2 if endDate is set, else 1 if startDate is
	 * set, else 0.
	 */
	private String getOrderExp(int sortType) {
		String[] tbl = new String[]{
				" order by TO_CHAR(e.arrivalDate,'YYYYMMDD') desc, LPAD(e.number,40,' ') desc",
				" order by LPAD(e.number,40,' ')",
				" order by LPAD(e.number,40,' ') desc",
				" order by TO_CHAR(e.arrivalDate,'YYYYMMDD'), LPAD(e.number,40,' ')",
				" order by TO_CHAR(e.arrivalDate,'YYYYMMDD') desc, LPAD(e.number,40,' ') desc",
				" order by GET_DICTIONARY_VALUE('ImprssmntExprt',e.genusCode), LPAD(e.number,40,' ')",
				" order by GET_DICTIONARY_VALUE('ImprssmntExprt',e.genusCode) desc, LPAD(e.number,40,' ') desc",
				" order by e.properties, LPAD(e.number,40,' ')",
				" order by e.properties desc, LPAD(e.number,40,' ') desc",
				" order by GET_INITOR_TEXT(e.id), LPAD(e.number,40,' ')",
				" order by GET_INITOR_TEXT(e.id) desc, LPAD(e.number,40,' ') desc",
				"",
				"",
				" order by GET_ALTER_EXP_TYPE(e.id), LPAD(e.number,40,' ')",
				" order by GET_ALTER_EXP_TYPE(e.id) desc, LPAD(e.number,40,' ') desc",
				" order by e.properties, LPAD(e.number,40,' ')",
				" order by e.properties desc, LPAD(e.number,40,' ') desc",
				" order by GET_EXP_SPECIALISTS(e.id), LPAD(e.number,40,' ')",
				" order by GET_EXP_SPECIALISTS(e.id) desc, LPAD(e.number,40,' ') desc",
				" order by TO_CHAR(e.endDate,'YYYYMMDD'), LPAD(e.number,40,' ')",
				" order by TO_CHAR(e.endDate,'YYYYMMDD') desc, LPAD(e.number,40,' ') desc",
				" order by GET_RESUMES_TEXT(e.id), LPAD(e.number,40,' ')",
				" order by GET_RESUMES_TEXT(e.id) desc, LPAD(e.number,40,' ') desc",
				" order by case when e.conclusionDate is not null then 3 else case when e.endDate is not null then 2 else case when e.startDate is not null then 1 else 0 end end end, LPAD(e.number,40,' ')",
				" order by case when e.conclusionDate is not null then 3 else case when e.endDate is not null then 2 else case when e.startDate is not null then 1 else 0 end end end desc, LPAD(e.number,40,' ') desc"
		};
		// A negative or too large sortType falls back to entry 0: newest arrival first.
		if( sortType>=0 && sortType<tbl.length )
			return tbl[sortType];
		return tbl[0];
	}

	/**
	 * Builds the SearchExpertz filter. Type and department are always bound, and every other
	 * clause is added only when its field is set. expSearch must not be null and getCrList() must
	 * not return null.
	 */
	private String getQuery(Map<String,Object> prm, String departmentCode, String groupCode,
			String type, SearchExpertz expSearch) {
		String q = " and e.typeCode=:type and e.departmentCode=:dep";
		prm.put("type", type);
		prm.put("dep", departmentCode);
		// A null groupCode searches all groups of the department.
		if( groupCode!=null ) {
			q += " and e.groupCode=:gr";
			prm.put("gr",groupCode);
		}
		if( expSearch.getRegNum()!=null && expSearch.getRegNum().trim().length()>0 ) {
			q += " and e.number like :rnum";
			prm.put("rnum", expSearch.getRegNum().trim().replace('*', '%'));
		}
		if( expSearch.getBegDate()!=null ) {
			q += " and TO_CHAR(e.arrivalDate,'YYYYMMDD') >= TO_CHAR(:bdate,'YYYYMMDD')";
			prm.put("bdate", expSearch.getBegDate());
		}
		if( expSearch.getEndDate()!=null ) {
			q += " and TO_CHAR(e.arrivalDate,'YYYYMMDD') <= TO_CHAR(:edate,'YYYYMMDD')";
			prm.put("edate", expSearch.getEndDate());
		}
		// "Not ended" requires a null endDate and then ignores stopOnly and the end-date range.
		// Otherwise stopOnly requires an endDate, and the range applies on its own.
		if( expSearch.getIsNotEnded() ) {
			q += " and e.endDate is null";
		} else {
			if( expSearch.getStopOnly() ) {
				q += " and e.endDate is not null";
			}
			if( expSearch.getBegDateStop()!=null ) {
				q += " and TO_CHAR(e.endDate,'YYYYMMDD') >= TO_CHAR(:bdateSt,'YYYYMMDD')";
				prm.put("bdateSt", expSearch.getBegDateStop());
			}
			if( expSearch.getEndDateStop()!=null ) {
				q += " and TO_CHAR(e.endDate,'YYYYMMDD') <= TO_CHAR(:edateSt,'YYYYMMDD')";
				prm.put("edateSt", expSearch.getEndDateStop());
			}
		}
		// "Not sent" requires a null conclusionDate and ignores the conclusion-date range.
		if( expSearch.getIsNotSended() ) {
			q += " and e.conclusionDate is null";
		} else {
			if( expSearch.getBegDateSend()!=null ) {
				q += " and TO_CHAR(e.conclusionDate,'YYYYMMDD') >= TO_CHAR(:bdateSend,'YYYYMMDD')";
				prm.put("bdateSend", expSearch.getBegDateSend());
			}
			if( expSearch.getEndDateSend()!=null ) {
				q += " and TO_CHAR(e.conclusionDate,'YYYYMMDD') <= TO_CHAR(:edateSend,'YYYYMMDD')";
				prm.put("edateSend", expSearch.getEndDateSend());
			}
		}
		// Same recipient and initor precedence as getAdminQuery; the region flags below apply only
		// when neither is chosen.
		if( expSearch.getRecipientDU()!=null && expSearch.getRecipientDU().getUnitCode()!=null ) {
			if( expSearch.getInitorDU()==null || expSearch.getInitorDU().getUnitCode()==null ) {
				q += " and e.recipientCode in (";
				String line = "";
				List<DictUnit> ldu = DictionariesDAO.getAltValues("AdvInitiators", expSearch.getRecipientDU().getUnitCode());
				for( DictUnit du : ldu ) {
					if( line.length()>0 )
						line += ",";
					line += ("'" + du.getUnitCode() + "'");
				}
				q += (line + ")");
			} else {
				q += " and e.recipientCode=:recCode";
				prm.put("recCode", expSearch.getRecipientDU().getUnitCode());
			}
		} else if( expSearch.getInitorDU()!=null && expSearch.getInitorDU().getUnitCode()!=null ) {
			q += " and e.initorCode=:incode";
			prm.put("incode", expSearch.getInitorDU().getUnitCode());
		} else {
			// The region flags apply only when at least one of isSPB, isLO and isAnother is off;
			// with all three on, no region clause is added.
			if( !expSearch.getIsSPB() || !expSearch.getIsLO() || !expSearch.getIsAnother() ) {
				// With isAnother on, the query excludes recipients of every AdvInitiators unit
				// whose Area alter code is "78" while isSPB is off, or "47" while isLO is off.
				// Rows with initor "05"/"10" or no recipient are kept. Example: isSPB off and isLO
				// on excludes only the "78" recipients.
				if( expSearch.getIsAnother() ) {
					String line = "";
					List<DictUnit> ldu = DictionariesDAO.getValues("AdvInitiators");
					for( DictUnit du : ldu ) {
						DictUnit area = DictionariesDAO.getValue("Area", du.getAlterCode());
						if( area!=null ) {
							boolean need = false;
							if( "78".equals(area.getAlterCode()) ) {
								need = !expSearch.getIsSPB();
							} else if( "47".equals(area.getAlterCode()) ) {
								need = !expSearch.getIsLO();
							}
							if( need ) {
								if( line.length()>0 )
									line += ",";
								line += ("'" + du.getUnitCode() + "'");
							}
						}
					}
					q += " and (e.initorCode in ('05','10') or e.recipientCode is null or e.recipientCode not in ("+
							line+"))";
				} else {
					// With isAnother off, only recipients whose area is "78" with isSPB on or "47"
					// with isLO on are included, skipping units with refer code "05" or "10".
					String line = "";
					List<DictUnit> ldu = DictionariesDAO.getValues("AdvInitiators");
					for( DictUnit du : ldu ) {
						if( !("05".equals(du.getReferCode()) || "10".equals(du.getReferCode())) ) {
							DictUnit area = DictionariesDAO.getValue("Area", du.getAlterCode());
							if( area!=null ) {
								boolean need = false;
								if( "78".equals(area.getAlterCode()) ) {
									need = expSearch.getIsSPB();
								} else if( "47".equals(area.getAlterCode()) ) {
									need = expSearch.getIsLO();
								}
								if( need ) {
									if( line.length()>0 )
										line += ",";
									line += ("'" + du.getUnitCode() + "'");
								}
							}
						}
					}
					// If no unit qualifies, "recipientCode <> recipientCode" is never true, even
					// for nulls, so the search returns nothing. This happens when all three flags
					// are off.
					if( line.length()>0 ) {
						q += " and e.recipientCode in ("+ line+")";
					} else {
						q += " and e.recipientCode <> e.recipientCode";
					}
				}
			}
		}
		if( expSearch.getInitText()!=null && expSearch.getInitText().trim().length()>0 ) {
			q += " and e.initText like :itext";
			prm.put("itext", expSearch.getInitText().trim().replace('*', '%'));
		}
		// Crime date bounds, compared as whole days the same way as the arrival dates.
		if( expSearch.getBegCrimeDate()!=null ) {
			q += " and TO_CHAR(e.crime.crimeDate,'YYYYMMDD') >= TO_CHAR(:bcrdate,'YYYYMMDD')";
			prm.put("bcrdate", expSearch.getBegCrimeDate());
		}
		if( expSearch.getEndCrimeDate()!=null ) {
			q += " and TO_CHAR(e.crime.crimeDate,'YYYYMMDD') <= TO_CHAR(:ecrdate,'YYYYMMDD')";
			prm.put("ecrdate", expSearch.getEndCrimeDate());
		}
		if( expSearch.getBegNum()!=null && expSearch.getBegNum().trim().length()>0 ) {
			// A case number passes only if it is at least as long as the bound and not lower as
			// text, so "99" is below "100" through the length check.
			q += " and LENGTH(e.crime.numDela) >= LENGTH(:bnum) and e.crime.numDela >= :bnum";
			prm.put("bnum", expSearch.getBegNum().trim());
		}
		if( expSearch.getEndNum()!=null && expSearch.getEndNum().trim().length()>0 ) {
			q += " and LENGTH(e.crime.numDela) <= LENGTH(:enum) and e.crime.numDela <= :enum";
			prm.put("enum", expSearch.getEndNum().trim());
		}
		if( expSearch.getOp()!=null && expSearch.getOp().trim().length()>0 ) {
			// The operator text is mapped to a code through the "OM" dictionary by its meaning.
			// Text with no matching entry adds no filter instead of failing.
			String code = DictionariesDAO.getCodeByMean("OM", expSearch.getOp().trim());
			if( code!=null ) {
				q += " and e.crime.om = :op";
				prm.put("op", code);
			}
		}
		if( expSearch.getKusp()!=null && expSearch.getKusp().trim().length()>0 ) {
			q += " and e.crime.kusp = :kusp";
			prm.put("kusp",expSearch.getKusp().trim());
		}
		if( expSearch.getCity()!=null && expSearch.getCity().trim().length()>0 ) {
			// Address parts are compared in upper case with "*" as the wildcard and no implicit
			// "%", so "NEV*" is a prefix match and "NEV" must match the whole value.
			q += " and UPPER(e.crime.address.city) like :city";
			prm.put("city", expSearch.getCity().trim().replace('*', '%').toUpperCase());
		}
		if( expSearch.getArea()!=null && expSearch.getArea().getUnitCode()!=null ) {
			q += " and e.crime.address.areaCode = :area";
			prm.put("area",expSearch.getArea().getUnitCode());
		}
		if( expSearch.getStreet()!=null && expSearch.getStreet().trim().length()>0 ) {
			q += " and UPPER(e.crime.address.street) like :street";
			prm.put("street", expSearch.getStreet().trim().replace('*', '%').toUpperCase());
		}
		if( expSearch.getHouse()!=null && expSearch.getHouse().trim().length()>0 ) {
			q += " and UPPER(e.crime.address.house) like :house";
			prm.put("house", expSearch.getHouse().trim().replace('*', '%').toUpperCase());
		}
		if( expSearch.getKorp()!=null && expSearch.getKorp().trim().length()>0 ) {
			q += " and UPPER(e.crime.address.korpus) like :korp";
			prm.put("korp", expSearch.getKorp().trim().replace('*', '%').toUpperCase());
		}
		if( expSearch.getFlat()!=null && expSearch.getFlat().trim().length()>0 ) {
			q += " and UPPER(e.crime.address.flat) like :flat";
			prm.put("flat", expSearch.getFlat().trim().replace('*', '%').toUpperCase());
		}
		// A non-empty crime list overrides the sub-code and crime code and inlines its codes as
		// quoted literals. The check for a trailing "(" tells the first element from the rest.
		if( !expSearch.getCrList().isEmpty() ) {
			q += " and e.crime.crimeCode in (";
			for( DictUnit du : expSearch.getCrList() ) {
				if( !q.endsWith("(") )
					q += ",";
				q += "'" + du.getUnitCode() + "'";
			}
			q += ")";
		} else if( expSearch.getSubCode()!=null && expSearch.getSubCode().getUnitCode()!=null ) {
			q += " and e.crime.crimeSubCode = :crcode";
			prm.put("crcode", expSearch.getSubCode().getUnitCode());
		} else if( expSearch.getCrimeCode()!=null && expSearch.getCrimeCode().getUnitCode()!=null ) {
			q += " and e.crime.crimeCode = :crcode";
			prm.put("crcode", expSearch.getCrimeCode().getUnitCode());
		}
		// ukNum holds parts separated by "|", and missing leading parts become "%". Examples:
		// ukNum1 "158" and ukNum3 "a" give "158|%|%A%" against the upper-cased column; ukNum2 "2"
		// alone gives "%|2%"; ukNum1 "158" alone gives "158%".
		if( expSearch.getUkNum3()!=null && expSearch.getUkNum3().trim().length()>0 ) {
			String line = "%";
			if( expSearch.getUkNum1()!=null && expSearch.getUkNum1().trim().length()>0 ) {
				line = expSearch.getUkNum1().trim().replace('*', '%');
			}
			line += "|";
			if( expSearch.getUkNum2()!=null && expSearch.getUkNum2().trim().length()>0 ) {
				line += expSearch.getUkNum2().trim().replace('*', '%');
			} else {
				line += "%";
			}
			line += ("|%"+expSearch.getUkNum3().trim().toUpperCase().replace('*', '%')+"%");
			q += " and UPPER(e.crime.ukNum) like :ukLine";
			prm.put("ukLine", line);
		} else if( expSearch.getUkNum2()!=null && expSearch.getUkNum2().trim().length()>0 ) {
			String line = "%";
			if( expSearch.getUkNum1()!=null && expSearch.getUkNum1().trim().length()>0 ) {
				line = expSearch.getUkNum1().trim().replace('*', '%');
			}
			line += ("|"+expSearch.getUkNum2().trim().replace('*', '%')+"%");
			q += " and e.crime.ukNum like :ukLine";
			prm.put("ukLine", line);
		} else if( expSearch.getUkNum1()!=null && expSearch.getUkNum1().trim().length()>0 ) {
			String line = expSearch.getUkNum1().trim().replace('*', '%') + "%";
			q += " and e.crime.ukNum like :ukLine";
			prm.put("ukLine", line);
		}
		// A chosen expertise kind sets genusCode, and a chosen sub-kind additionally sets code1.
		if( expSearch.getExpCode()!=null && expSearch.getExpCode().getUnitCode()!=null ) {
			if( expSearch.getExpSubCode()!=null && expSearch.getExpSubCode().getUnitCode()!=null ) {
				q += " and e.code1 = :expsubtype";
				prm.put("expsubtype", expSearch.getExpSubCode().getUnitCode());
			}
			q += " and e.genusCode = :extype";
			prm.put("extype", expSearch.getExpCode().getUnitCode());
			// npvOnly narrows code2 per genus. For genus "19" the chosen emvi code picks code2:
			// "01" gives "07", "06" gives "04", and the listed codes give "03". An emvi code
			// outside these lists adds no code2 clause here. Without an emvi code, all three
			// code1/code2 pairs are allowed.
			if( expSearch.getNpvOnly() ) {
				if( "19".equals(expSearch.getExpCode().getUnitCode()) ) {
					if( expSearch.getEmviCode()!=null && expSearch.getEmviCode().getUnitCode()!=null ) {
						if( "01".equals(expSearch.getEmviCode().getUnitCode()) ) {
							q += " and e.code2='07'";
						} else if( "06".equals(expSearch.getEmviCode().getUnitCode()) ) {
							q += " and e.code2='04'";
						} else if( "02".equals(expSearch.getEmviCode().getUnitCode()) ||
								"03".equals(expSearch.getEmviCode().getUnitCode()) ||
								"04".equals(expSearch.getEmviCode().getUnitCode()) ||
								"05".equals(expSearch.getEmviCode().getUnitCode()) ||
								"07".equals(expSearch.getEmviCode().getUnitCode()) ||
								"08".equals(expSearch.getEmviCode().getUnitCode()) ||
								"09".equals(expSearch.getEmviCode().getUnitCode()) ||
								"11".equals(expSearch.getEmviCode().getUnitCode()) ) {
							q += " and e.code2='03'";
						}
					} else {
						q += " and ((e.code1='01' and e.code2='07') or " +
								"(e.code1='06' and e.code2='04') or " +
								"(e.code1 in ('02','03','04','05','07','08','09','11') and e.code2='03'))";
					}
				} else if( "04".equals(expSearch.getExpCode().getUnitCode()) ||
						"13".equals(expSearch.getExpCode().getUnitCode()) ||
						"20".equals(expSearch.getExpCode().getUnitCode()) ) {
					q += " and e.code2='03'";
				} else if( "08".equals(expSearch.getExpCode().getUnitCode()) ) {
					q += " and e.code2='01'";
				}
			}
		} else if( expSearch.getNpvOnly() ) {
			q += " and ((e.genusCode='19' and e.code1='01' and e.code2='07') or " +
					"(e.genusCode='19' and e.code1='06' and e.code2='04') or " +
					"(e.genusCode='19' and e.code1 in ('02','03','04','05','07','08','09','11') and e.code2='03') or " +
					"(e.genusCode in ('04','13','20') and e.code2='03') or " +
					"(e.genusCode='08' and e.code2='01'))";
		}
		if( expSearch.getCommentExp()!=null && expSearch.getCommentExp().trim().length()>0 ) {
			q += " and UPPER(e.comment) like :comexp";
			prm.put("comexp",expSearch.getCommentExp().trim().replace('*', '%').toUpperCase());
		}
		if( expSearch.getDestText()!=null && expSearch.getDestText().trim().length()>0 ) {
			q += " and UPPER(e.destText) like :dtext";
			prm.put("dtext",expSearch.getDestText().trim().replace('*', '%').toUpperCase());
		}
		// Group "051" filters on document attributes (AField rows of the linked evidence), and
		// other groups filter on sample title, comment and person names. All conditions sit inside
		// one EXISTS, so they must hold for the same linked evidence. The ")" at the end closes
		// that EXISTS.
		if( "051".equals(groupCode) ) {
			if( expSearch.isDocumentSearch() ) {
				q += " and EXISTS (select ee from EvidInExp ee where ee.deletedChar='N' and ee.expertz=e";
				if( expSearch.getDocCategory()!=null && expSearch.getDocCategory().getUnitCode()!=null ) {
					q += " and EXISTS (select a from AField a where a.table='T_SYS_EVIDENCE' " +
							"and a.recordId=ee.evidence.id and a.name='DocCategory' and a.value=:categ)";
					prm.put("categ",expSearch.getDocCategory().getUnitCode());
				}
				if( expSearch.getDocName()!=null && expSearch.getDocName().getUnitCode()!=null ) {
					q += " and EXISTS (select a from AField a where a.table='T_SYS_EVIDENCE' " +
							"and a.recordId=ee.evidence.id and a.name='DocName' and a.value=:dname)";
					prm.put("dname",expSearch.getDocName().getUnitCode());
				}
				if( expSearch.getNominal()!=null && expSearch.getNominal().trim().length()>0 ) {
					q += " and EXISTS (select a from AField a where a.table='T_SYS_EVIDENCE' " +
							"and a.recordId=ee.evidence.id and a.name='Nominal' and UPPER(a.value) like :nominal)";
					prm.put("nominal",expSearch.getNominal().trim().replace('*', '%').toUpperCase());
				}
				if( expSearch.getSerial()!=null && expSearch.getSerial().trim().length()>0 ) {
					q += " and EXISTS (select a from AField a where a.table='T_SYS_EVIDENCE' " +
							"and a.recordId=ee.evidence.id and a.name='Serial' and UPPER(a.value) like :serial)";
					prm.put("serial",expSearch.getSerial().trim().replace('*', '%').toUpperCase());
				}
				if( expSearch.getNumTED()!=null && expSearch.getNumTED().trim().length()>0 ) {
					q += " and EXISTS (select a from AField a where a.table='T_SYS_EVIDENCE' " +
							"and a.recordId=ee.evidence.id and a.name='Number' and UPPER(a.value) like :numted)";
					prm.put("numted",expSearch.getNumTED().trim().replace('*', '%').toUpperCase());
				}
				q+=")";
			}
		} else {
			if( expSearch.isSampleSearch() ) {
				q += " and EXISTS (select ee from EvidInExp ee where ee.deletedChar='N' and ee.expertz=e";
				if( expSearch.getSampleName()!=null && expSearch.getSampleName().trim().length()>0 ) {
					q += " and UPPER(ee.evidence.title) like :title";
					prm.put("title",expSearch.getSampleName().trim().replace('*', '%').toUpperCase());
				}
				if( expSearch.getComment()!=null && expSearch.getComment().trim().length()>0 ) {
					q += " and UPPER(ee.evidence.comment) like :comment";
					prm.put("comment",expSearch.getComment().trim().replace('*', '%').toUpperCase());
				}
				if( expSearch.getLastName()!=null && expSearch.getLastName().trim().length()>0 ) {
					q += " and UPPER(ee.evidence.person.lastName) like :lastname";
					prm.put("lastname",expSearch.getLastName().trim().replace('*', '%').toUpperCase());
				}
				if( expSearch.getFirstName()!=null && expSearch.getFirstName().trim().length()>0 ) {
					q += " and UPPER(ee.evidence.person.firstName) like :firstname";
					prm.put("firstname",expSearch.getFirstName().trim().replace('*', '%').toUpperCase());
				}
				if( expSearch.getMidName()!=null && expSearch.getMidName().trim().length()>0 ) {
					q += " and UPPER(ee.evidence.person.midName) like :midname";
					prm.put("midname",expSearch.getMidName().trim().replace('*', '%').toUpperCase());
				}
				q+=")";
			}
		}
		if( expSearch.getNumber()!=null && expSearch.getNumber().trim().length()>0 ) {
			// One :number parameter is used twice. It matches either the crime's case number or
			// the imWhom of any active linked evidence.
			q += " and (UPPER(e.crime.numDela) like :number or EXISTS (select ee from EvidInExp ee where ee.deletedChar='N' and ee.expertz=e and UPPER(ee.evidence.imWhom) like :number))";
			prm.put("number",expSearch.getNumber().trim().replace('*', '%').toUpperCase());
		}
		if( expSearch.getPresent()!=null && expSearch.getPresent().trim().length()>0 ) {
			// Searching for "ВЕЩЕСТВО" also matches a null text1. The value gets no "*"
			// conversion, so without "%" this is an exact upper-case match.
			if( "ВЕЩЕСТВО".equalsIgnoreCase(expSearch.getPresent().trim().toUpperCase()) ) {
				q += " and (e.text1 is null or UPPER(e.text1) like :present)";
			} else {
				q += " and UPPER(e.text1) like :present";
			}
			prm.put("present",expSearch.getPresent().trim().toUpperCase());
		}
		// A specific substance requires a resume with that param1, optionally bounded on param2.
		// param2 bounds are compared with the bound strings, not converted to numbers.
		if( expSearch.getNarcotic()!=null && expSearch.getNarcotic().getUnitCode()!=null ) {
			q += " and EXISTS (select resume from ResumeKEMVI resume where resume.deletedChar='N' " +
					"and resume.expertz=e and resume.param1=:narcota";
			if( expSearch.getBegVes()!=null && expSearch.getBegVes().trim().length()>0 ) {
				q += " and resume.param2 >= :begVes";
				prm.put("begVes", expSearch.getBegVes().trim());
			}
			if( expSearch.getEndVes()!=null && expSearch.getEndVes().trim().length()>0 ) {
				q += " and resume.param2 <= :endVes";
				prm.put("endVes", expSearch.getEndVes().trim());
			}
			q += ")";
			prm.put("narcota", expSearch.getNarcotic().getUnitCode());
		} else if( expSearch.getNarcoVid()!=null && expSearch.getNarcoVid().getUnitCode()!=null ) {
			// A substance group expands to the KEMVI_Narcotic codes of that group, inlined as a
			// quoted IN list.
			List<DictUnit> ldu = DictionariesDAO.getValues("KEMVI_Narcotic", expSearch.getNarcoVid().getUnitCode());
			String line = "";
			for( DictUnit du : ldu ) {
				if( line.length()>0 )
					line += "','";
				line += du.getUnitCode();
			}
			q += (" and EXISTS (select resume from ResumeKEMVI resume where resume.deletedChar='N' " +
					"and resume.expertz=e and resume.param1 in ('"+line+"')");
			if( expSearch.getBegVes()!=null && expSearch.getBegVes().trim().length()>0 ) {
				q += " and resume.param2 >= :begVes";
				prm.put("begVes", expSearch.getBegVes().trim());
			}
			if( expSearch.getEndVes()!=null && expSearch.getEndVes().trim().length()>0 ) {
				q += " and resume.param2 <= :endVes";
				prm.put("endVes", expSearch.getEndVes().trim());
			}
			q += ")";
		} else if( expSearch.getBegVes()!=null && expSearch.getBegVes().trim().length()>0 &&
				expSearch.getEndVes()!=null && expSearch.getEndVes().trim().length()>0 ) {
			q += (" and EXISTS (select resume from ResumeKEMVI resume where resume.deletedChar='N' " +
					"and resume.expertz=e");
			if( expSearch.getBegVes()!=null && expSearch.getBegVes().trim().length()>0 ) {
				q += " and resume.param2 >= :begVes";
				prm.put("begVes", expSearch.getBegVes().trim());
			}
			if( expSearch.getEndVes()!=null && expSearch.getEndVes().trim().length()>0 ) {
				q += " and resume.param2 <= :endVes";
				prm.put("endVes", expSearch.getEndVes().trim());
			}
			q += ")";
		}
		// An emvi code also restricts code1, independent of the npvOnly branch above.
		if( expSearch.getEmviCode()!=null && expSearch.getEmviCode().getUnitCode()!=null ) {
			q += " and e.code1 = :emvi";
			prm.put("emvi", expSearch.getEmviCode().getUnitCode());
		}
		if( expSearch.getProperty()!=null && expSearch.getProperty().length()>0
				 && !"00".equals(expSearch.getProperty()) ) {
			q += " and e.properties like :prop";
			prm.put("prop", "%"+expSearch.getProperty()+"%");
		}
		if( expSearch.getAltProp()!=null && expSearch.getAltProp().getUnitCode()!=null ) {
			q += " and e.properties like :altpr";
			prm.put("altpr", "%"+expSearch.getAltProp().getUnitCode()+"%");
		}
		if( expSearch.getOper()!=null && expSearch.getOper().getId()!=null ) {
			q += " and exists (select s from SpecInExp s where s.deletedChar='N' and s.expertz=e and s.operator=:oper)";
			prm.put("oper", expSearch.getOper());
		}
		// "Last year only" compares arrival year with the current year of the server clock, bound
		// as text such as "2024".
		if( expSearch.getIsLastYearOnly() ) {
			q += " and TO_CHAR(e.arrivalDate,'YYYY')=:year";
			prm.put("year", ""+Calendar.getInstance().get(Calendar.YEAR));
		}
		return q;
	}

	/**
	 * Arrival-month report for genus "19", code1 "01" and typeCode "02". year and month must be
	 * four-digit and two-digit text to match TO_CHAR.
	 */
	@SuppressWarnings("unchecked")
	public List<Expertz> getNarcotics(String year, String month) {
		return (List<Expertz>)basicDAO.find(
				"select e from Expertz e where e.deletedChar='N' and e.genusCode='19' and e.code1='01' and e.typeCode='02' " +
				"and TO_CHAR(e.arrivalDate,'YYYY')=? and TO_CHAR(e.arrivalDate,'MM')=?", new Object[]{year,month});
	}

	/**
	 * Returns the single active SpecialPartAuto of the expertz, handed back as whatever
	 * basicDAO.findSingle returns.
	 */
	public SpecialPartAuto getSpecialPart(Expertz ex) {
		return (SpecialPartAuto)basicDAO.findSingle(
				"select s from SpecialPartAuto s where s.deletedChar='N' and s.expertz=?", new Object[]{ex});
	}

	@SuppressWarnings("unchecked")
	public List<ResumeKEMVI> getNarcotics(Expertz exp) {
		return (List<ResumeKEMVI>)basicDAO.find(
				"select n from ResumeKEMVI n where n.deletedChar='N' and n.expertz=?", new Object[]{exp});
	}

	@SuppressWarnings("unchecked")
	public List<ExpertzExtension> getExtensions(Expertz exp) {
		return (List<ExpertzExtension>)basicDAO.find(
				"select e from ExpertzExtension e where e.deletedChar='N' and e.expertz=?", new Object[]{exp});
	}

	/**
	 * Returns null instead of querying for a null or unsaved expertz. Otherwise it lists active
	 * evidence through active EvidInExp links; save diffs against this list.
	 */
	@SuppressWarnings("unchecked")
	public List<Evidence> getEvidences(Expertz ex) {
		if( ex==null || ex.getId()==null )
			return null;
		return (List<Evidence>)basicDAO.find(
				"select eie.evidence from EvidInExp eie where eie.deletedChar='N' and eie.expertz=? " +
				"and eie.evidence.deletedChar='N'", new Object[]{ex});
	}

	/**
	 * Looks up fingerprint cards by person name, excluding cards whose person has isCorpse set,
	 * with at most 1000 rows. Filled name parts are case-insensitive prefix matches, and a blank
	 * part requires the column to be null. For example, a person with no midName only matches
	 * cards without one. Birth year matches as a suffix.
	 */
	@SuppressWarnings("unchecked")
	public List<Dactocard> getCards(Person p) {
		Map<String,Object> prm = new HashMap<String,Object>();
		String q = "select d from Dactocard d where d.deletedChar='N' and d.person.isCorpse='N'";
		if( p.getLastName()!=null && p.getLastName().trim().length()>0 ) {
			q += " and UPPER(d.person.lastName) LIKE :par0";
			prm.put("par0", p.getLastName().trim().toUpperCase()+"%");
		} else
			q += " and d.person.lastName is null";
		if( p.getFirstName()!=null && p.getFirstName().trim().length()>0 ) {
			q += " and UPPER(d.person.firstName) LIKE :par1";
			prm.put("par1", p.getFirstName().trim().toUpperCase()+"%");
		} else
			q += " and d.person.firstName is null";
		if( p.getMidName()!=null && p.getMidName().trim().length()>0 ) {
			q += " and UPPER(d.person.midName) LIKE :par2";
			prm.put("par2", p.getMidName().trim().toUpperCase()+"%");
		} else
			q += " and d.person.midName is null";
		if( p.getBirthYear()!=null && p.getBirthYear().trim().length()>0 ) {
			q += " and UPPER(d.person.birthYear) LIKE :par3";
			prm.put("par3", "%"+p.getBirthYear().trim().toUpperCase());
		} else
			q += " and d.person.birthYear is null";
		return (List<Dactocard>)basicDAO.find(q,0,1000,prm);
	}

	@SuppressWarnings("unchecked")
	public void addDuplicates(List<Dactocard> ok) {
		List<Dactocard> prepare = new ArrayList<Dactocard>();
		prepare.addAll(ok);
		ok.clear();
		while( !prepare.isEmpty() ) {
			Dactocard card = prepare.get(0);
			prepare.remove(0);
			ok.add(card);
			List<Dactocard> dups = new ArrayList<Dactocard>();
			List<Dactocard> dup1 = (List<Dactocard>)basicDAO.find(
					"select r.dactocard1 from Revelation r where r.deletedChar='N' and r.typeCode='D' " +
					"and r.dactocard2=?", new Object[]{card});
			if( dup1!=null && !dup1.isEmpty() ) {
				dups.addAll(dup1);
			}
			dup1 = (List<Dactocard>)basicDAO.find(
					"select r.dactocard2 from Revelation r where r.deletedChar='N' and r.typeCode='D' " +
					"and r.dactocard1=?", new Object[]{card});
			if( dup1!=null && !dup1.isEmpty() ) {
				dups.addAll(dup1);
			}
			for( Dactocard c : dups ) {
				if( !ok.contains(c) && !prepare.contains(c) )
					prepare.add(c);
			}
		}
	}

	/**
	 * Linked evidence with an omp set; getEvidAlter below returns the linked evidence without one.
	 */
	@SuppressWarnings("unchecked")
	public List<Evidence> getEvidOnly(Expertz ex) {
		return (List<Evidence>)basicDAO.find(
				"select eie.evidence from EvidInExp eie where eie.deletedChar='N' and eie.expertz=? " +
				"and eie.evidence.deletedChar='N' and eie.evidence.omp is not null", new Object[]{ex});
	}

	@SuppressWarnings("unchecked")
	public List<Evidence> getEvidAlter(Expertz ex) {
		return (List<Evidence>)basicDAO.find(
				"select eie.evidence from EvidInExp eie where eie.deletedChar='N' and eie.expertz=? " +
				"and eie.evidence.deletedChar='N' and eie.evidence.omp is null", new Object[]{ex});
	}

	@SuppressWarnings("unchecked")
	public List<Evidence> getEvidOnly(Crime crime, String type) {
		// A crime with id "empty fabula" returns an empty list without querying.
		if( "empty fabula".equals(crime.getId()) )
			return new ArrayList<Evidence>();
		// Evidence of the crime through its omp that has an active ForExpertz row for the given
		// genus.
		return (List<Evidence>)basicDAO.find(
				"select e from Evidence e where e.deletedChar='N' and e.omp.crime=? and " +
				"exists(select fe from ForExpertz fe where fe.deletedChar='N' and fe.evidence=e and fe.genusCode=?)", 
				new Object[]{crime,type});
	}

	@SuppressWarnings("unchecked")
	public List<Evidence> getEvidAlter(Crime crime, String genus) {
		if( "empty fabula".equals(crime.getId()) )
			return new ArrayList<Evidence>();
		// Genus "15" takes crime evidence without omp of inputType "T", and any other genus takes
		// inputType "S".
		if( "15".equals(genus) )
			return (List<Evidence>)basicDAO.find(
					"select e from Evidence e where e.deletedChar='N' and e.omp is null " +
					"and e.inputType='T' and e.crime=?", new Object[]{crime});
		return (List<Evidence>)basicDAO.find(
				"select e from Evidence e where e.deletedChar='N' and e.omp is null " +
				"and e.inputType='S' and e.crime=?", new Object[]{crime});
	}

	@SuppressWarnings("unchecked")
	public List<SpecInExp> getSpecials(Expertz ex) {
		return (List<SpecInExp>)basicDAO.find(
				"select s from SpecInExp s where s.deletedChar='N' and s.expertz=? " +
				"and s.operator.deletedChar='N' order by s.operator.lastName", new Object[]{ex});
	}

	@Transactional(readOnly=false)
	public void save(SpecialPartAuto sp) {
		sp.setUserId(user.getUser().getId());
		if( sp.getId()!=null ) {
			basicDAO.merge(sp);
		} else {
			basicDAO.persist(sp);
		}
	}

	@Transactional(readOnly=false)
	public void save(Expertz exp, List<Evidence> evOnly, List<Evidence> evAlter,
			List<SpecInExp> specials) {
		exp.setUserId(user.getUser().getId());
		if( exp.getId()!=null ) {
			basicDAO.merge(exp);
		} else {
			basicDAO.persist(exp);
		}
		List<Evidence> newList = new ArrayList<Evidence>();
		if( evOnly!=null )
			newList.addAll(evOnly);
		if( evAlter!=null )
			newList.addAll(evAlter);
		// Each new evidence matched by id is removed from oldList, so what remains afterwards are
		// links the user dropped. An unsaved evidence has a null id and never matches, so it takes
		// the insert branch.
		List<Evidence> oldList = getEvidences(exp);
		for( Evidence nEv : newList ) {
			Evidence find = null;
			for( Evidence oEv : oldList ) {
				if( oEv.getId().equals(nEv.getId()) ) {
					find = oEv;
					break;
				}
			}
			if( find!=null )
				oldList.remove(find);
			else {
				// Evidence without a title or num is neither saved nor linked. A new evidence is
				// persisted before its link row so the link refers to a stored row.
				if( nEv!=null && nEv.getTitle()!=null && nEv.getNum()!=null ) {
					if( nEv.getId()==null ) {
						nEv.setUserId(user.getUser().getId());
						basicDAO.persist(nEv);
					}
					EvidInExp eie = new EvidInExp();
					eie.setEvidence(nEv);
					eie.setExpertz(exp);
					eie.setUserId(user.getUser().getId());
					basicDAO.persist(eie);
				}
			}
		}
		// Dropped evidence is unlinked by soft-deleting every active EvidInExp row for that pair.
		// The Evidence row itself is left unchanged.
		for( Evidence oEv : oldList ) {
			@SuppressWarnings("unchecked")
			List<EvidInExp> leie = (List<EvidInExp>)basicDAO.find(
					"select eie from EvidInExp eie where eie.deletedChar='N' and eie.evidence=? and eie.expertz=?", 
					new Object[]{oEv,exp});
			for( EvidInExp eie : leie ) {
				eie.setDeletedChar("Y");
				eie.setUserId(user.getUser().getId());
				basicDAO.merge(eie);
			}
		}
		// Specialists follow the same diff. A matched specialist is only kept off the delete list
		// and is not merged. Unmatched ones are persisted when new, otherwise merged, and stored
		// ones missing from the input are soft-deleted.
		List<SpecInExp> oldSpecs = getSpecials(exp);
		if( specials!=null ) {
			for( SpecInExp sie : specials ) {
				SpecInExp f = null;
				for( SpecInExp os : oldSpecs ) {
					if( os.getId().equals(sie.getId()) ) {
						f = os;
						break;
					}
				}
				if( f!=null )
					oldSpecs.remove(f);
				else {
					sie.setUserId(user.getUser().getId());
					if( sie.getId()==null )
						basicDAO.persist(sie);
					else
						basicDAO.merge(sie);
				}
			}
		}
		for( SpecInExp os : oldSpecs ) {
			os.setDeletedChar("Y");
			os.setUserId(user.getUser().getId());
			basicDAO.merge(os);
		}
	}

	@Transactional(readOnly=false)
	public void save(Expertz exp, List<ResumeKEMVI> maters) {
		List<ResumeKEMVI> old = getNarcotics(exp);
		if( maters!=null ) {
			for( ResumeKEMVI rk : maters ) {
				rk.setUserId(user.getUser().getId());
				ResumeKEMVI f = null;
				if( rk.getId()!=null ) {
					for( ResumeKEMVI ok : old ) {
						if( ok.getId().equals(rk.getId()) ) {
							f = ok;
							break;
						}
					}
				}
				if( f!=null ) {
					old.remove(f);
					basicDAO.merge(rk);
				} else
					basicDAO.persist(rk);
			}
		}
		for( ResumeKEMVI ok : old ) {
			ok.setDeletedChar("Y");
			ok.setUserId(user.getUser().getId());
			basicDAO.merge(ok);
		}
	}

	@Transactional(readOnly=false)
	public void save(Expertz exp, List<ExpertzExtension> exts, int diff) {
		List<ExpertzExtension> old = getExtensions(exp);
		if( exts!=null ) {
			for( ExpertzExtension ee : exts ) {
				ee.setUserId(user.getUser().getId());
				ExpertzExtension f = null;
				if( ee.getId()!=null ) {
					for( ExpertzExtension ok : old ) {
						if( ok.getId().equals(ee.getId()) ) {
							f = ok;
							break;
						}
					}
				}
				if( f!=null ) {
					old.remove(f);
					basicDAO.merge(ee);
				} else
					basicDAO.persist(ee);
			}
		}
		for( ExpertzExtension ok : old ) {
			ok.setDeletedChar("Y");
			ok.setUserId(user.getUser().getId());
			basicDAO.merge(ok);
		}
		if( exts!=null )
			addEvidencesByExtensions(exp,exts);
	}

	@Transactional(readOnly=false)
	private void addEvidencesByExtensions(Expertz exp, List<ExpertzExtension> exts) {
		List<Evidence> evs = getEvidences(exp);
		for( ExpertzExtension ee : exts ) {
			if( evs.contains(ee.getEvidence()) )
				continue;
			if( ee.getEvidence()!=null ) {
				EvidInExp link = new EvidInExp();
				link.setEvidence(ee.getEvidence());
				link.setExpertz(exp);
				link.setUserId(user.getUser().getId());
				basicDAO.persist(link);
			}
		}
	}

	@Transactional(readOnly=false)
	public void save(List<ExpertzLink> links, Expertz exp) {
		List<ExpertzLink> old = getExpertzLinks(exp);
		if( links!=null ) {
			for( ExpertzLink el : links ) {
				el.setUserId(user.getUser().getId());
				ExpertzLink e = null;
				for( ExpertzLink ok : old ) {
					if( ok.getId().equals(el.getId()) ) {
						e = ok;
						break;
					}
				}
				if( e!=null ) {
					old.remove(e);
					basicDAO.merge(el);
				} else
					basicDAO.persist(el);
			}
		}
		for( ExpertzLink ok : old ) {
			ok.setDeletedChar("Y");
			ok.setUserId(user.getUser().getId());
			basicDAO.merge(ok);
		}
	}

	@Transactional(readOnly=false)
	public void save(EmviDactLog edl) {
		edl.setUserId(user.getUser().getId());
		basicDAO.persist(edl);
	}

	/**
	 * Sets code1 from a dictionary unit. For refer codes "01", "03", "15" and "20" the unit code
	 * is copied as is. Other units go through the fixed table below, e.g. "19-06" gives "02" and
	 * "16-11" gives "14". An unlisted unit code leaves code1 unchanged, and a null refer code
	 * throws.
	 */
	public void unRuler(DictUnit du, Expertz exp) {
		if( du.getReferCode().equals("01") || du.getReferCode().equals("03") ||
			du.getReferCode().equals("15") || du.getReferCode().equals("20") ) {
			exp.setCode1(du.getUnitCode());
		} else {
			if( "02-01".equals(du.getUnitCode()) ) {
				exp.setCode1("01");
			} else if( "02-02".equals(du.getUnitCode()) ) {
				exp.setCode1("03");
			} else if( "02-03".equals(du.getUnitCode()) ) {
				exp.setCode1("08");
			} else if( "02-04".equals(du.getUnitCode()) ) {
				exp.setCode1("12");
			} else if( "02-05".equals(du.getUnitCode()) ) {
				exp.setCode1("16");
			} else if( "02-06".equals(du.getUnitCode()) ) {
				exp.setCode1("07");
			} //Наркотики
			else if( "19-01".equals(du.getUnitCode()) ) {
				exp.setCode1("01");
			} else if( "19-06".equals(du.getUnitCode()) ) {
				exp.setCode1("02");
			} else if( "19-12".equals(du.getUnitCode()) ) {
				exp.setCode1("03");
			} else if( "19-05".equals(du.getUnitCode()) ) {
				exp.setCode1("04");
			} else if( "19-08".equals(du.getUnitCode()) ) {
				exp.setCode1("05");
			} else if( "19-07".equals(du.getUnitCode()) ) {
				exp.setCode1("06");
			} else if( "19-13".equals(du.getUnitCode()) ) {
				exp.setCode1("07");
			} else if( "19-09".equals(du.getUnitCode()) ) {
				exp.setCode1("08");
			} else if( "19-10".equals(du.getUnitCode()) ) {
				exp.setCode1("09");
			} else if( "19-11".equals(du.getUnitCode()) ) {
				exp.setCode1("10");
			} else if( "19-14".equals(du.getUnitCode()) ) {
				exp.setCode1("11");
			} else if( "19-15".equals(du.getUnitCode()) ) {
				exp.setCode1("13");
			}
			else if( "16-01".equals(du.getUnitCode()) ) {
				exp.setCode1("01");
			} else if( "16-02".equals(du.getUnitCode()) ) {
				exp.setCode1("02");
			} else if( "16-14".equals(du.getUnitCode()) ) {
				exp.setCode1("03");
			} else if( "16-04".equals(du.getUnitCode()) ) {
				exp.setCode1("06");
			} else if( "16-08".equals(du.getUnitCode()) ) {
				exp.setCode1("13");
			} else if( "16-06".equals(du.getUnitCode()) ) {
				exp.setCode1("09");
			} else if( "16-12".equals(du.getUnitCode()) ) {
				exp.setCode1("04");
			} else if( "16-09".equals(du.getUnitCode()) ) {
				exp.setCode1("08");
			} else if( "16-03".equals(du.getUnitCode()) ) {
				exp.setCode1("02");
			} else if( "16-10".equals(du.getUnitCode()) ) {
				exp.setCode1("05");
			} else if( "16-05".equals(du.getUnitCode()) ) {
				exp.setCode1("02");
			} else if( "16-11".equals(du.getUnitCode()) ) {
				exp.setCode1("14");
			} else if( "16-07".equals(du.getUnitCode()) ) {
				exp.setCode1("14");
			} else if( "16-13".equals(du.getUnitCode()) ) {
				exp.setCode1("07");
			} else if( "16-15".equals(du.getUnitCode()) ) {
				exp.setCode1("11");
			}
		}
	}
	
	/**
	 * For genus codes "19", "20", "13", "04" and "08", overwrites properties with "97|01" and
	 * arrivalDate with the current time. Other genera are left untouched. The genus unit and its
	 * code must not be null.
	 */
	public void anyDefault(Expertz exp) {
		DictUnit genus = exp.getGenusDU();
		if( genus.getUnitCode().equals("19") || genus.getUnitCode().equals("20") ||
			genus.getUnitCode().equals("13") || genus.getUnitCode().equals("04") ||
			genus.getUnitCode().equals("08") ) {
			exp.setProperties("97|01");
			exp.setArrivalDate(new Date());
		}
	}

	@SuppressWarnings("unchecked")
	public List<ExpertzLink> getExpertzLinks(String exId) {
		return (List<ExpertzLink>)basicDAO.find(
				"select s from ExpertzLink s where s.deletedChar='N' and s.expertz.id=? and " +
				"s.evidence.deletedChar='N' and s.evidence.person.deletedChar='N'", new Object[]{exId});
	}
	
	@SuppressWarnings("unchecked")
	public List<ExpertzLink> getExpertzLinks(Expertz ex) {
		return (List<ExpertzLink>)basicDAO.find(
				"select s from ExpertzLink s where s.deletedChar='N' and s.expertz=? " +
				"and s.evidence.deletedChar='N'", new Object[]{ex});
	}

	@SuppressWarnings("unchecked")
	public List<Evidence> getFigurants(Crime crime) {
		List<Evidence> ret = (List<Evidence>)basicDAO.find(
				"select e from Evidence e where e.deletedChar='N' and e.crime=? " +
				"and e.person is not null and e.person.deletedChar='N'", new Object[]{crime});
		for( Evidence ev : ret ) {
			// Calling size() loads each plan collection while the persistence context is still
			// open, so callers can read it after this method returns.
			ev.getPlan().size();
		}
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public List<InfoCard> getIKs(Expertz exp) {
		if( exp==null || exp.getId()==null )
			return null;
		List<InfoCard> ret = (List<InfoCard>)basicDAO.find(
				"select ik from InfoCard ik where ik.deletedChar='N' and ik.expertz=?", new Object[]{exp});
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", exp.getDepartmentCode());
		for( InfoCard ik : ret ) {
			crimesDAO.setParameters(ik, "1".equals(depDU.getReferCode()));
		}
		return ret;
	}

	public Evidence getEvidence(String id) {
		// A missing id comes back as null instead of EntityNotFoundException.
		try {
			return (Evidence) basicDAO.find(Evidence.class, id);
		} catch( EntityNotFoundException e ) {
			return null;
		}
	}
	
}
