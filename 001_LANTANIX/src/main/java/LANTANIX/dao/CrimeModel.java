/*
 * Holds one session's view state for crime records: the selected crime and the lists loaded for
 * it, the other selected items, and one search-criteria object per search screen. setSelectedCrime
 * fills all dependent lists from CrimesDAO. It nulls them instead when the selection is null or
 * the "empty fabula" placeholder, and the count getters then report zero. A few getters call the
 * DAOs directly to compute values on demand, such as the evidence labels for an Omp and the
 * AdisORM checks for the selected InfoCard.
 */
package LANTANIX.dao;

import LANTANIX.core.AbstractBean;
import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.Crime;
import LANTANIX.core.DactFolder;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.SampleFolder;
import LANTANIX.core.SearchAdmin;
import LANTANIX.core.SearchCP;
import LANTANIX.core.SearchCrime;
import LANTANIX.core.SearchDactFolder;
import LANTANIX.core.SearchDeletes;
import LANTANIX.core.SearchExpertz;
import LANTANIX.core.SearchIK;
import LANTANIX.core.SearchOMP;
import LANTANIX.core.SearchPost;
import LANTANIX.core.SearchSD;
import LANTANIX.core.SearchSamples;
import LANTANIX.core.SubjectPortret;
import LANTANIX.zk.MainLayoutComposer;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("session")
@Component
public class CrimeModel {
	
	/**
	 * The three DAOs are injected by Spring. crimesDAO supplies every list loaded in
	 * setSelectedCrime, while crimeAccountDAO serves only the AdisORM getters.
	 */
	@Resource
	private CrimesDAO crimesDAO;
	
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	
	/**
	 * Used only to call setProperties on the expert list right after it is loaded.
	 */
	@Resource
	private ExpertzDAO expertzDAO;

	// main selected objects
	private Crime selectedCrime;
	private OmpJournal selectedOMP;
	private Expertz selectedExpertz;
	
	private InfoCard selectedIk;
	private SubjectPortret selectedSP;
	
	/**
	 * The lists below are filled together by setSelectedCrime and stay null until a real crime is
	 * selected. The getTotal methods map a null list to zero, so callers can use them for counts.
	 */
	private List<Omp> omps;
	private List<Evidence> evidences;
	private List<Evidence> documents;
	private List<AnotherCD_ORM> aCD;
	private List<AnotherCD_ORM> aORM;
	private List<Expertz> exps;
	private List<InfoCard> ik;
	private List<SubjectPortret> sp;
	private List<Revelation> revelations;
	private List<RevelationCP> revelCPs;
	private List<Revelation> unions;
	private List<RevelationCP> unionCPs;
	
	private List<Evidence> figurants;
	
	private String crimeAccType;
	
	/**
	 * Stored and returned only; this class loads neither folder itself.
	 */
	private DactFolder dactFolder;
	private SampleFolder sampleFolder;
	
	/**
	 * Each search screen gets its own criteria object. These are created eagerly, so the getters
	 * return null only if a setter stored null, and the criteria last for the whole session.
	 */
	private SearchCrime searchCrime = new SearchCrime();
	private SearchExpertz searchExp = new SearchExpertz();
	private SearchExpertz searchIss = new SearchExpertz();
	private SearchOMP searchOMP = new SearchOMP();
	private SearchSD searchSD = new SearchSD();
	private SearchSD searchORM = new SearchSD();
	private SearchIK searchIK = new SearchIK();
	private SearchCP searchCP = new SearchCP();
	private SearchAdmin searchAdm = new SearchAdmin();
	private SearchDactFolder searchDF = new SearchDactFolder();
	private SearchSamples searchSamples = new SearchSamples();
	/**
	 * searchRevels and searchRevelsCP share the code "R", and searchUnions and searchUnionsCP
	 * share "U". They are still separate instances, so each list keeps its own criteria.
	 */
	private SearchPost searchRevels = new SearchPost("R");
	private SearchPost searchUnions = new SearchPost("U");
	private SearchPost searchRevelsCP = new SearchPost("R");
	private SearchPost searchUnionsCP = new SearchPost("U");
	private SearchDeletes searchDels = new SearchDeletes();
	
	/**
	 * returnLabel and lastCrimeList are only stored here for callers; no method of this class
	 * reads them.
	 */
	private String returnLabel = null;
	private List<Crime> lastCrimeList = null;
	
	/**
	 * Defaults to true; this class only stores and returns it.
	 */
	private Boolean good = true;
	
	/**
	 * Can hold any AbstractBean; this class only stores and returns it.
	 */
	private AbstractBean selectedCheck;
	
	public Crime getSelectedCrime() {
		return selectedCrime;
	}
	
	public void setSelectedCrime(Crime selectedCrime) {
		// The field is assigned before the check because getIsNotEmpty reads selectedCrime;
		// reversing the order would test the previous selection.
		this.selectedCrime = selectedCrime;
		if ((selectedCrime != null) && (getIsNotEmpty())) {
			this.omps = crimesDAO.getOMP(selectedCrime);
			this.evidences = crimesDAO.getEvidence(selectedCrime);
			this.documents = crimesDAO.getDocuments(selectedCrime);
			this.aCD = crimesDAO.getSD(selectedCrime);
			this.aORM = crimesDAO.getORM(selectedCrime);
			this.exps = crimesDAO.getExpertz(selectedCrime); expertzDAO.setProperties(exps);
			this.ik = crimesDAO.getIK(selectedCrime);
			this.sp = crimesDAO.getCP(selectedCrime);
			this.revelations = crimesDAO.getRevelations(selectedCrime);
			this.revelCPs = crimesDAO.getRevelCPs(selectedCrime);
			this.unions = crimesDAO.getUnions(selectedCrime);
			this.unionCPs = crimesDAO.getUnionCPs(selectedCrime);
			this.figurants = crimesDAO.getFigurants(selectedCrime);
		} else {
			// Clearing every list means no data from a previously selected crime is shown after
			// switching to no crime or to the placeholder.
			this.omps = null;
			this.evidences = null;
			this.documents = null;
			this.aCD = null;
			this.aORM = null;
			this.exps = null;
			this.ik = null;
			this.sp = null;
			this.revelations = null;
			this.revelCPs = null;
			this.unions = null;
			this.unionCPs = null;
			this.figurants = null;
		}
	}
	
	public OmpJournal getSelectedOMP() {
		return selectedOMP;
	}
	
	public void setSelectedOMP(OmpJournal selectedOMP) {
		// The argument goes through crimesDAO.reload, and the reloaded instance is stored rather
		// than the object the caller passed.
		this.selectedOMP = crimesDAO.reload(selectedOMP);
	}
	
	public List<Expertz> getExps(){
		return (exps); 
	}
	
	public List<Omp> getOmps() {
		return omps;
	}
	
	public List<Evidence> getEvidences() {
		return evidences;
	}
	
	public List<Evidence> getDocuments() {
		return documents;
	}

	public List<AnotherCD_ORM> getAnotherCD() {
		return aCD;
	}

	public List<AnotherCD_ORM> getAnotherORM() {
		return aORM;
	}

	public List<InfoCard> getIk() {
		return ik;
	}

	public List<SubjectPortret> getSp() {
		return sp;
	}

	public List<Revelation> getRevelations() {
		return revelations;
	}

	public List<RevelationCP> getRevelCPs() {
		return revelCPs;
	}

	public List<Revelation> getUnions() {
		return unions;
	}

	public List<RevelationCP> getUnionCPs() {
		return unionCPs;
	}

	public List<Evidence> getFigurants() {
		return figurants;
	}

	/**
	 * Each total returns 0 for a null list, so views can show counts before any crime is selected.
	 */
	public int getTotalOMP() { 
		if (omps == null) return 0;
		return (omps.size()); 
	}
	
	public int getTotalEvid() { 
		if (evidences == null) return 0;
		return (evidences.size()); 
	}
	
	public int getTotalDocs() { 
		if (documents == null) return 0;
		return (documents.size());
	}

	public int getTotalExps() {
		if (exps == null) return 0;
		return (exps.size()); 
	}
	
	/**
	 * Counts experts by type code: "01" here, "02" in getTotalExpsIssl and "03" in
	 * getTotalExpsProv. getTotalExps counts every item, so any other code shows up only in that
	 * total.
	 */
	public int getTotalExpsOnly() {
		if (exps == null) return 0;
		int ret = 0;
		for (Expertz e : exps) if ("01".equals(e.getTypeCode())) ret++;
		return (ret);
	}
	
	public int getTotalExpsIssl() {
		if (exps == null) return 0;
		int ret = 0;
		for (Expertz e : exps) if ("02".equals(e.getTypeCode())) ret++;
		return (ret);
	}
	
	public int getTotalExpsProv() {
		if (exps == null) return 0;
		int ret = 0;
		for (Expertz e : exps) if ("03".equals(e.getTypeCode())) ret++;
		return (ret);
	}

	public int getTotalCD() { 
		if (aCD == null) return 0;
		return (aCD.size()); 
	}
	
	public int getTotalORM() { 
		if (aORM == null) return 0;
		return (aORM.size()); 
	}
	
	public int getTotalIK() { 
		if (ik == null) return 0;
		return (ik.size()); 
	}
	
	public int getTotalCP() { 
		if (sp == null) return 0;
		return (sp.size()); 
	}
	
	/**
	 * The sum of info cards and subject portraits, with each part zero when its list is null.
	 */
	public int getTotalIKCP() { 
		return (getTotalIK() + getTotalCP()); 
	}

	public int getTotalRevel() { 
		if (revelations == null) return 0;
		return (revelations.size()); 
	}
	
	public int getTotalRevelCP() { 
		if (revelCPs == null) return 0;
		return (revelCPs.size()); 
	}
	
	public int getTotalUnions() { 
		if (unions == null) return 0;
		return (unions.size()); 
	}
	
	public int getTotalUnionCPs() { 
		if (unionCPs == null) return 0;
		return (unionCPs.size()); 
	}

	public int getTotalPers() { 
		if (figurants == null) return 0;
		return (figurants.size()); 
	}
	
	/**
	 * Counts the info cards whose linked expert has the same id as e. It iterates ik directly, so
	 * a real crime must be selected first.
	 */
	public int getTotalIK(Expertz e) { 
		int s = 0;
		for (InfoCard i : ik) if (i.getExpertz().getId().equals(e.getId())) s++;
		return (s); 
	}
	
	public String getEvidenceText(Omp omp) {
		boolean fingers = false;
		boolean boots = false;
		boolean tools = false;
		boolean guns = false;
		boolean another = false;
		// Queries the evidence for this Omp on every call rather than using the cached evidences
		// list.
		for(Evidence ev : crimesDAO.getEvidence(omp)) {
			for (ForExpertz fe : ev.getPlan()) {
				// Each plan item sets exactly one flag, tested in this order: genus "09", expertz
				// code "16-01", expertz code "16-02", genus "02", then the catch-all. An item with
				// genus "09" and code "16-01" counts only for the first.
				if ("09".equals(fe.getGenusCode()))
					fingers = true;
				else if ("16-01".equals(fe.getExpertzCode()))
					boots = true;
				else if ("16-02".equals(fe.getExpertzCode()))
					tools = true;
				else if ("02".equals(fe.getGenusCode()))
					guns = true;
				else
					another = true;
			}
		}
		// Labels are joined with ", " in the fixed flag order, not in the order items are met. For
		// example, an item with genus "02" seen before one with code "16-01" still gives the boots
		// label first, then the guns label. No matching items at all gives "".
		String ret = "";
		if (fingers) ret = "следы рук";
		if (boots) {
			if (ret.length() > 0) ret += ", ";
			ret += "следы обуви";
		}
		if (tools) {
			if (ret.length() > 0) ret += ", ";
			ret += "следы взлома";
		}
		if (guns) {
			if (ret.length() > 0) ret += ", ";
			ret += "оружие/боеприпасы";
		}
		if (another) {
			if (ret.length() > 0) ret += ", ";
			ret += "другие";
		}
		return (ret);
	}

	public Expertz getSelectedExpertz() {
		return selectedExpertz;
	}

	public void setSelectedExpertz(Expertz selectedExpertz) {
		this.selectedExpertz = selectedExpertz;
	}
	
	public InfoCard getSelectedIk() {
		return selectedIk;
	}

	public void setSelectedIk(InfoCard selectedIk) {
		this.selectedIk = selectedIk;
	}
	
	public SubjectPortret getSelectedSP() {
		return selectedSP;
	}

	public void setSelectedSP(SubjectPortret selectedSP) {
		this.selectedSP = selectedSP;
	}

	public String getCrimeAccType() {
		return crimeAccType;
	}

	public void setCrimeAccType(String crimeAccType) {
		this.crimeAccType = crimeAccType;
	}
	
	public void goTo(String destination) {
		// Navigation is delegated to MainLayoutComposer's static goTo.
		MainLayoutComposer.goTo(destination);
	}

	public DactFolder getDactFolder() {
		return dactFolder;
	}

	public void setDactFolder(DactFolder dactFolder) {
		this.dactFolder = dactFolder;
	}

	public SampleFolder getSampleFolder() {
		return sampleFolder;
	}

	public void setSampleFolder(SampleFolder sampleFolder) {
		this.sampleFolder = sampleFolder;
	}

	public Boolean getIsEmpty() {
		if (this.selectedCrime == null) return (true);
		// A crime whose id equals the placeholder "empty fabula" is treated like no selection. A
		// selected crime must have a non-null id for this call.
		return (this.selectedCrime.getId().equals("empty fabula"));
	}

	public Boolean getIsNotEmpty() {
		return (!getIsEmpty());
	}
	
	public SearchCrime getSearchCrime() {
		return searchCrime;
	}

	public void setSearchCrime(SearchCrime searchCrime) {
		this.searchCrime = searchCrime;
	}
	
	public SearchExpertz getSearchExp() {
		return searchExp;
	}

	public void setSearchExp(SearchExpertz searchExp) {
		this.searchExp = searchExp;
	}

	public SearchExpertz getSearchIss() {
		return searchIss;
	}

	public void setSearchIss(SearchExpertz searchIss) {
		this.searchIss = searchIss;
	}
	
	public SearchOMP getSearchOMP() {
		return searchOMP;
	}

	public void setSearchOMP(SearchOMP searchOMP) {
		this.searchOMP = searchOMP;
	}

	public SearchSD getSearchSD() {
		return searchSD;
	}

	public void setSearchSD(SearchSD searchSD) {
		this.searchSD = searchSD;
	}

	public SearchSD getSearchORM() {
		return searchORM;
	}

	public void setSearchORM(SearchSD searchORM) {
		this.searchORM = searchORM;
	}

	public SearchIK getSearchIK() {
		return searchIK;
	}

	public void setSearchIK(SearchIK searchIK) {
		this.searchIK = searchIK;
	}

	public SearchCP getSearchCP() {
		return searchCP;
	}

	public void setSearchCP(SearchCP searchCP) {
		this.searchCP = searchCP;
	}

	public SearchAdmin getSearchAdm() {
		return searchAdm;
	}

	public void setSearchAdm(SearchAdmin searchAdm) {
		this.searchAdm = searchAdm;
	}
	
	public SearchDactFolder getSearchDF() {
		return searchDF;
	}

	public void setSearchDF(SearchDactFolder searchDF) {
		this.searchDF = searchDF;
	}
	
	public SearchSamples getSearchSamples() {
		return searchSamples;
	}

	public void setSearchSamples(SearchSamples searchSamples) {
		this.searchSamples = searchSamples;
	}
	
	public SearchPost getSearchRevels() {
		return searchRevels;
	}

	public void setSearchRevels(SearchPost searchRevels) {
		this.searchRevels = searchRevels;
	}

	public SearchPost getSearchUnions() {
		return searchUnions;
	}

	public void setSearchUnions(SearchPost searchUnions) {
		this.searchUnions = searchUnions;
	}

	public SearchPost getSearchRevelsCP() {
		return searchRevelsCP;
	}

	public void setSearchRevelsCP(SearchPost searchRevelsCP) {
		this.searchRevelsCP = searchRevelsCP;
	}

	public SearchPost getSearchUnionsCP() {
		return searchUnionsCP;
	}

	public void setSearchUnionsCP(SearchPost searchUnionsCP) {
		this.searchUnionsCP = searchUnionsCP;
	}

	public SearchDeletes getSearchDels() {
		return searchDels;
	}

	public void setSearchDels(SearchDeletes searchDels) {
		this.searchDels = searchDels;
	}

	public String getReturnLabel() {
		return returnLabel;
	}

	public void setReturnLabel(String returnLabel) {
		this.returnLabel = returnLabel;
	}

	public List<Crime> getLastCrimeList() {
		return lastCrimeList;
	}

	public void setLastCrimeList(List<Crime> lastCrimeList) {
		this.lastCrimeList = lastCrimeList;
	}
	
	public Boolean getNoAdisORM() {
		// Both checks return false when no info card is selected or it has no id yet, so
		// getNoAdisORM is not simply the negation of getIsAdisORM.
		if ((selectedIk != null) && (selectedIk.getId() != null)) 
			return (!crimeAccountDAO.getAdisORMexist(selectedIk));
		else
			return (false);
	}

	public Boolean getIsAdisORM() {
		if ((selectedIk != null) && (selectedIk.getId() != null)) 
			return (crimeAccountDAO.getAdisORMexist(selectedIk));
		else
			return (false);
	}

	public String getNumberAdisORM() {
		// Passes selectedIk straight to crimeAccountDAO, without the null and id checks that the
		// two getters above perform.
		return (crimeAccountDAO.getAdisORMnumber(selectedIk));
	}

	public Boolean getGood() {
		return good;
	}

	public void setGood(Boolean good) {
		this.good = good;
	}

	public AbstractBean getSelectedCheck() {
		return selectedCheck;
	}

	public void setSelectedCheck(AbstractBean selectedCheck) {
		this.selectedCheck = selectedCheck;
	}

}
