/*
 * Builds the crime summary: the OMP list, per-genus expertz counts, visibility flags, and totals
 * that add the base and CP counts. getAll groups expertz by genus code in one pass. A map finds
 * the existing row, and a list keeps the rows in first-seen order.
 */
package LANTANIX.controllers;

import LANTANIX.core.Expertz;
import LANTANIX.core.Omp;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;

@Scope("idspace")
@Controller
@AppliedTo("crimeResumeWin")
public class CrimeResumeController {


	@Resource
	private CrimeModel crimeModel;

    /**
     * One row per genus code. The type label is looked up in the "ImprssmntExprt" dictionary on
     * construction. The counters start at zero and only getAll increments them.
     */
    public class ExpSumm{
    	public String  code;
    	public String  type;
    	public Integer posts;
    	public Integer ends;
    	public Integer sends;
    	public Integer ik;
    	ExpSumm(String code){
    		this.code=code;
    		this.type=DictionariesDAO.getValue("ImprssmntExprt", code).getValue();
    		posts = new Integer(0);
    		ends  = new Integer(0);
    		sends = new Integer(0);
    		ik = new Integer(0);
    	}
    	public String 	getCode()	{return code;}
    	public String 	getType()	{return type;}
    	public Integer	getPosts()	{return posts;}
    	public Integer	getEnds()	{return ends;}
    	public Integer	getSends()	{return sends;}
    	public Integer	getIk()		{return ik;}
    };
    
	public List<Omp> getAllOMP() {
		return crimeModel.getOmps();
	}
	public List<ExpSumm> getAll() {
		List<ExpSumm> r = new ArrayList<ExpSumm>();
		Map<String,ExpSumm> m = new HashMap<String,ExpSumm>();
		if ( crimeModel.getExps() != null) {
			for( Expertz e : crimeModel.getExps()){
				ExpSumm es = m.get(e.getGenusCode());
				if ( es == null) {
					es = new ExpSumm(e.getGenusCode());
					m.put(e.getGenusCode(), es);
					r.add(es);
				}
				// Each counter counts the expertz that have that date set, while ik adds
				// CrimeModel's IK total for every expertz. For example, two expertz of one genus,
				// both with an arrival date and one with an end date, give posts 2 and ends 1.
				if ( e.getArrivalDate()   != null ) es.posts=es.posts.intValue()+1;
				if ( e.getEndDate()				  != null) es.ends=es.ends.intValue()+1;
				if ( e.getConclusionDate() != null) es.sends=es.sends.intValue()+1;
				es.ik=es.ik.intValue()+crimeModel.getTotalIK(e);
			}
			return r;
		} else return r;
	}

	
	
	public  Boolean getVisibleOMP(){
		if ( crimeModel.getTotalOMP() > 0) return true;
		else return false;
	}
	public  Boolean getVisibleExps(){
		if ( crimeModel.getTotalExps() > 0) return true;
		else return false;
	}


	
	/**
	 * Returned as text holding the sum of both totals, so 3 and 2 give "5".
	 */
	public String getTotalRevel() {
		return ""+(crimeModel.getTotalRevel()+crimeModel.getTotalRevelCP());
	}
	public String getTotalUnions() {
		return ""+(crimeModel.getTotalUnions()+crimeModel.getTotalUnionCPs());
	}

	
}
