/*
 * Keeps an in-memory cache of reference dictionaries, built from every DictUnit row and keyed by
 * dictionary code, and offers static lookups over it along with shared code constants and date
 * formats. The first lookup loads all units through the Spring basicDAO bean, skips deleted ones
 * and groups the rest into one Dictionary per code. Later calls read the cache until
 * clearAllValues drops it, and then the next lookup reloads it. Read helpers filter a dictionary
 * by parent code, alternate code, unit code or value. addValue, removeValue and changeValue keep
 * the cached copy in step with edits.
 */
package LANTANIX.dao;

import LANTANIX.core.DictUnit;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.zkoss.spring.SpringUtil;
import org.zkoss.spring.jpa.BasicDAO;

/**
 * All state is static, so the Spring scope only governs a bean instance that holds nothing, and
 * callers use the static methods directly.
 */
@Scope("application")
@Repository
public final class DictionariesDAO {

	 /**
	  * The dictionary codes from here down are the keys into the cache and must match the dict
	  * code stored on each DictUnit.
	  */
	 public static final String OM = "OM";
	 public static final String OPER_CHECK = "OperCheck";
	 public static final String FIRE_OBJECT = "ObjectsFireExpert";
	 public static final String GROUP = "EKC-Groups";
	 public static final String DEPARTMENTS = "Departments";
	 public static final String DEPARTMENT = "Regions-EKC";
	 public static final String DEPART_TYPE = "Region-EKC-Type";
	 public static final String INITOR_TYPE = "Initiators";
	 public static final String INITOR_SUBTYPE = "AdvInitiators";
	 public static final String SOURCE_CODES = "SourceCodes";
	 public static final String AREA = "Area";
	 public static final String FOOD_FOOD = "Food_Food";
	 public static final String FOOD_SPIRT = "Food_Spirt";
	 public static final String FOOD_ANOTHER = "Food_Another";
	 public static final String TED_DOC_RESUME = "ResTEDdocs";
	 public static final String TED_CONTRA_RESUME = "ResTEDcontra";
	 public static final String TED_MONEY_RESUME = "ResTEDmoney";
	 public static final String DOCUMENT_RESUME = "ResumeTED";
	 public static final String POSITION = "Position";
	 public static final String POS_ATTEST = "PosAttest";
	 public static final String POS_STATUS = "PosStatus";
	 public static final String CRIME = "Incident";
	 public static final String EXPLOSIVE_RESUME = "ExplosivesResume";
	 public static final String EXPLOSIVE_OBJ_RESUME = "ExplosiveObjectRes";
	 public static final String AUTOTECH_RESUME = "Autotech_resume";
	 public static final String BALLISTIC_RESUME_BULLETS = "ResumeBullets";
	 public static final String BALLISTIC_RESUME_SLEEVES = "ResumeSleeves";
	 public static final String BALLISTIC_VIDS = "VidBalistic";
	 public static final String CRIME_DETAILS = "PrecisedIncident";
	 public static final String CD_TYPE = "OtherSD";
	 public static final String ORM_TYPE = "OtherORM";
	 public static final String DOCUMENT_CATEGORY = "Documents";
	 public static final String DOCUMENT_NAME = "PrecisedDocuments";
	 public static final String ANSWERS_TABLE = "AnswerCodes";
	 public static final String NAMES = "PersonNames";
	 public static final String STREETS = "Streets";
	 public static final String ADDR_EXTENSION = "Details";
	 public static final String VEDOMSTV = "Vedomstv";
	 public static final String EXPERTZ_PROPERTIES = "ExpertsProperties";
	 public static final String SHTATNOST = "Shtatnost";
	 public static final String PERSON_CATEGORY = "FingprntCategory";
	 public static final String ADMITTS = "Admittance";
	 public static final String DSEGMENTS = "DactilSegments";
	 public static final String DTYPES = "DactilTypes";
	 public static final String DACT_ANSWERS = "DactilAnswers";
	 public static final String IK_TYPE = "WatchdogTypes";
	 public static final String FIRE_RESUME = "ResumeFireExpert";
	 public static final String FIRE_ARMS = "VidFireArms";
	 public static final String FIRE_ARMS_RESUME = "ResumeFireArms";
	 public static final String PHOTO_RESUME = "IdentResumes";
	 public static final String PHOTO_TECH_RESUME = "PhotoTechResume";
	 public static final String EXPERTZ_TYPE = "ImprssmntExprt";
	 public static final String EXPERTZ_SUBTYPE = "ImprssmntExhibit";
	 public static final String REGION = "Region";
	 public static final String CITIES = "Cities";
	 public static final String COUNTRIES = "Countries";
	 public static final String FATHERS = "FatherNames";
	 public static final String TRAC_VIDS = "Vid_trasolog";
	 public static final String TRAC_NAMES = "TrasologNames";
	 public static final String CRIME_POLICY = "CrimePolicy";
	 public static final String OMP_TYPE = "Type-CD";
	 public static final String OMP_ACTION = "OMP-Actions";
	 public static final String OMP_DACT_TEXT = "дактилоскопирование при ОМП";
	 public static final String GROUNDS = "Grounds";
	 public static final String CATEGORY = "Categories";
	 public static final String[] SEARCH_PERSONS_TYPES = {"Личности","Трупы","Личности и трупы"};
	 public static final String REVEL_TYPE = "RevelationGenus";
	 public static final String EXPLORE_TYPE = "Type-explore";
	 public static final String DTP_RESUME = "ResumeDTP";
	 public static final String BOTANIC = "Botanic"; 
	 public static final String ECONOMIC_RESUME = "EconomicResume";
	 public static final String SPOSOB = "Enter_methods";
	 public static final String SLOVNAM = "SLOVNAM";
/* Кэмви */
	 public static final String KEMVI_MATERIALS = "MaterialsHW";
	 public static final String KEMVI_TYPES = "KEMVI_Types";
	 public static final String KEMVI_VOLOKN = "KEMVI_Volokn";
	 public static final String KEMVI_VOLOKN_COLOR = "KEMVI_VoloknColor";
	 public static final String KEMVI_VOLOKN_RESUME = "KEMVI_VoloknResume";
	 public static final String KEMVI_POLIMER = "KEMVI_Polimer";
	 public static final String KEMVI_CXB = "KEMVI_CXB";
	 public static final String KEMVI_FIRE = "KEMVI_Fire";
	 public static final String KEMVI_FIRE_RESUME = "KEMVI_FireResume";
	 public static final String KEMVI_GEMMO = "KEMVI_Gemmo";
	 public static final String KEMVI_GEMMO_RESUME = "KEMVI_GemmoResume";
	 public static final String KEMVI_METAL = "KEMVI_Metal";
	 public static final String KEMVI_GLASS = "KEMVI_Glass";
	 public static final String KEMVI_LAK = "KEMVI_Lak";
	 public static final String KEMVI_LAK_COLORS = "KEMVI_LakColor";
	 public static final String KEMVI_LABEL_RESUME = "KEMVI_Label";
	 public static final String KEMVI_NEFT = "KEMVI_Neft";
	 public static final String KEMVI_NEFT_RESUME = "KEMVI_NeftResume";
	 public static final String KEMVI_DOC_RESUME = "KEMVI_DocResume";
	 public static final String KEMVI_DRAGS = "KEMVI_Narcotic";
	 public static final String KEMVI_DRAG_TYPES = "NarcoTypes";
	 public static final String KEMVI_DRAG_RESUME = "KEMVI_NarcoticResume";

	 public static final String EMPTY_FABULA_ID = "empty fabula"; 
	 
	 public static final String[] SEXES = {"М","Ж","?"};
	 
	 /**
	  * Date patterns in day.month.year order; DBF_FORMAT yields an eight-digit year-month-day
	  * string, and the *_ONLY formats yield a single field.
	  */
	 public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	 public static final DateFormat DATE_FORMAT_1 = new SimpleDateFormat("dd.MM.yy");
	 public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	 public static final DateFormat YEAR_ONLY = new SimpleDateFormat("yyyy");
	 public static final DateFormat MONTH_ONLY = new SimpleDateFormat("MM");
	 public static final DateFormat DAY_ONLY = new SimpleDateFormat("dd");
	 public static final DateFormat DBF_FORMAT = new SimpleDateFormat("yyyyMMdd");
	 public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
	 
	 /**
	  * Index 0 is empty so that a one-based month number indexes its name directly; for example, 3
	  * picks the fourth element.
	  */
	 public static final String[] monthNames = {"","январь","февраль","март","апрель","май",
		 	"июнь","июль","август","сентябрь","октябрь","ноябрь","декабрь"};

	 /**
	  * Twelve entries; the entry at index i names a period of i+1 months.
	  */
	 public static final String[] defPeriods =  {"1 месяц","2 месяца","3 месяца","4 месяца","5 месяцев",
		"6 месяцев","7 месяцев","8 месяцев","9 месяцев","10 месяцев",
		"11 месяцев","12 месяцев"};

	/**
	 * Null means not loaded; getDictionary fills it on demand and clearAllValues resets it to
	 * null.
	 */
	private static Map<String,Dictionary> dicts = null; 
	
	/**
	 * Builds the whole cache on the first call after start or after clearAllValues, so that one
	 * call reads every DictUnit row; the class lock keeps concurrent first callers from loading
	 * twice. It returns null when no non-deleted unit carries dicName.
	 */
	private static synchronized Dictionary getDictionary(String dicName) {
		if(dicts==null) {
			dicts = new HashMap<>();
			final BasicDAO basicDAO = (BasicDAO) SpringUtil.getBean("basicDAO");
		    List<DictUnit> full = basicDAO.findAll(DictUnit.class);
		    Dictionary tmp = null;
			for(DictUnit d : full) {				
				// Deleted units never enter the cache, so a dictionary whose units are all deleted
				// is absent and lookups on it return null or an empty list.
				if(!d.isDeleted()) {
					tmp = dicts.get(d.getDictCode());
					if(tmp==null) {
						tmp = new Dictionary(); 
						dicts.put(d.getDictCode(), tmp);
						}
					// Each add re-sorts that dictionary by order, so the loaded lists come out
					// ordered.
					tmp.addValue(d); 
					} 
				}
			}
		return dicts.get(dicName);
		}
	
	/**
	 * Drops the cache; the next lookup reloads everything from the database and so picks up rows
	 * changed elsewhere.
	 */
	public static synchronized void clearAllValues() {
		dicts = null;
		}
 
	/**
	 * Returns the Dictionary's own list rather than a copy, so changes to it alter the cache; an
	 * unknown dicName yields a fresh empty list.
	 */
	public static List<DictUnit> getValues(String dicName) {
		if(getDictionary(dicName)==null) return new ArrayList<>();
		return getDictionary(dicName).getAll();
		}

	/**
	 * Appends to the caller's list only units with a non-blank order; Dictionary.addValue turned
	 * null orders into empty strings, so those units are left out.
	 */
	public static void addValues(String dicName,List<DictUnit> list) {
		if(getDictionary(dicName)==null) 
			return;
		for(final DictUnit du : getDictionary(dicName).getAll()) {
			if(du.getOrder()!=null && du.getOrder().trim().length()>0) list.add(du); 
			}
		}

	/**
	 * Keeps units whose refer code equals parent, in dictionary order; a null parent matches
	 * nothing and gives an empty list.
	 */
	public static List<DictUnit> getValues(String dicName,String parent) {
		final List<DictUnit> ret = new ArrayList<>();
		for(final DictUnit du : getValues(dicName)) {
			if(parent!=null && parent.equals(du.getReferCode()))
				ret.add(du); 
			}
		return ret;
		}
 
	/**
	 * Combines the parent filter of getValues with the non-blank order rule of addValues and
	 * appends the matches to the caller's list.
	 */
	public static void addValues(String dicName,String parent,List<DictUnit> list) {
		for(final DictUnit du : getValues(dicName)) {
			if(parent!=null && parent.equals(du.getReferCode()) && du.getOrder()!=null && du.getOrder().trim().length()>0)
				list.add(du); 
			}
		}
 
	/**
	 * Works like the parent filter but matches on the alternate code, so one dictionary can be
	 * grouped two ways.
	 */
	public static List<DictUnit> getAltValues(String dicName,String parent) {
		final List<DictUnit> ret = new ArrayList<>();
		for(final DictUnit du : getValues(dicName)) {
			if(parent!=null && parent.equals(du.getAlterCode()))
				ret.add(du); 
			}
		return ret;
		}
 
	/**
	 * Looks up a unit by its unit code through the Dictionary map and returns null if either the
	 * dictionary or the code is absent.
	 */
	public static DictUnit getValue(String dicName,String code) {
		final Dictionary dic = getDictionary(dicName);
		if(dic==null) return null;
		return dic.getValue(code);
		}
 
	/**
	 * Creates the dictionary when this is its first unit; dicts.put is reached only after
	 * getDictionary has loaded the cache, so dicts is non-null there.
	 */
	public static void addValue(DictUnit du) {
		final String dicName = du.getDictCode();
		Dictionary dic = getDictionary(dicName);
		if(dic==null) {
			dic = new Dictionary();
			dicts.put(dicName,dic);
			}
		dic.addValue(du);
		}
 
	/**
	 * Does nothing for a unit whose dictionary is not cached.
	 */
	public static void removeValue(DictUnit du) {
		final String dicName = du.getDictCode();
		final Dictionary dic = getDictionary(dicName);
		if(dic==null) return;
		dic.removeValue(du);
		}
 
	/**
	 * Expects du's dictionary to be cached and du to already be in it; see Dictionary.changeValue.
	 */
	public static void changeValue(DictUnit du) {
		getDictionary(du.getDictCode()).changeValue(du);
	}
 
/**     * Определение наличества какого-либо кода в строке перечислимых значений       */     
	public static boolean isCodePresent(String codesLine,String code){		
		// Matches whole comma-separated items only: in "1,12,3" the code "12" is found by the
		// middle check (indexOf returns 1), while "2" fails every check. A match at position 0 is
		// handled by startsWith, which is why the last check uses > 0.
		if(codesLine==null)return false;		
		if(codesLine.equals(code))return true;		
		if(codesLine.startsWith(code+","))return true;		
		if(codesLine.endsWith(","+code))return true;		
		if(codesLine.indexOf(","+code+",")>0)return true;		
		return false;
		}	
	
/**     * Получение по коду службы, отдела либо ОВД соответствующего Района       */     
	public static DictUnit getArea (String departmentCode){		
		// getValues never returns null, so this yields the first AREA unit whose refer code equals
		// departmentCode, or null if there is none.
		List<DictUnit> lst = getValues(DictionariesDAO.AREA,departmentCode);		
		if(lst!=null && !lst.isEmpty())			
			return lst.get(0);		
			return null; 		
		}	
	
	/**
	 * Reverse lookup: scans in dictionary order and returns the unit code of the first unit whose
	 * value equals mean exactly, or null.
	 */
	public static String getCodeByMean(String dicName,String mean) {
		List<DictUnit> ldu = getValues(dicName);
		if(ldu!=null) {
			for(DictUnit d : ldu) {
				if(d.getValue().equals(mean))
					return d.getUnitCode();
				}
			}
		return null; 		
		}	
	
	/**
	 * The same reverse lookup, restricted to units under the given parent code.
	 */
	public static String getCodeByMean(String dicName,String parent,String mean) {
		List<DictUnit> ldu = getValues(dicName,parent);
		if(ldu!=null) {
			for(DictUnit d : ldu) {
				if(d.getValue().equals(mean))
					return d.getUnitCode();
				}
			}
		return null; 		
		}	
	
}
