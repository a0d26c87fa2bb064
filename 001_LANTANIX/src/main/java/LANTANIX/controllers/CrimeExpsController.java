/*
 * Splits the selected crime's expertz list into three tables by type code. Each getter builds a
 * new list on every call and returns an empty list when CrimeModel has none. The three edit
 * handlers, one per table, share editExpertz. It records the clicked expertz and its crime in
 * CrimeModel, sets "oneCrime" as the return label and opens "oneExp".
 */
package LANTANIX.controllers;

import LANTANIX.core.Expertz;
import LANTANIX.dao.CrimeModel;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;

@Scope("idspace")
@Controller
@AppliedTo("crimeExpsWin")
public class CrimeExpsController {
	@Resource
	private CrimeModel crimeModel;
	
	public  Boolean getVisibleExpsOnly(){
		if ( crimeModel.getTotalExpsOnly() > 0) return true;
		else return false;
	}
	/**
	 * The filter keeps the model's order. For example, type codes "01", "02", "01" give a
	 * two-element list here and one element in each of the other getters.
	 */
	public List<Expertz> getExpsOnly(){
		List<Expertz> ret = new ArrayList<Expertz>();
		if ( crimeModel.getExps() != null) {
			for ( Expertz e : crimeModel.getExps()){
				if ( "01".equals( e.getTypeCode() )) ret.add(e);	//Только экспертизы
			}
			return ret;
		} else return ret;
	}
	public  Boolean getVisibleExpsIssl(){
		if ( crimeModel.getTotalExpsIssl() > 0) return true;
		else return false;
	}
	public List<Expertz> getExpsIssl(){
		List<Expertz> ret = new ArrayList<Expertz>();
		if ( crimeModel.getExps() != null) {
			for ( Expertz e : crimeModel.getExps()){
				if ( "02".equals( e.getTypeCode() )) ret.add(e);	//Только исследования
			}
			return ret;
		} else return ret;
	}
	public  Boolean getVisibleExpsProv(){
		if ( crimeModel.getTotalExpsProv() > 0) return true;
		else return false;
	}
	public List<Expertz> getExpsProv(){
		List<Expertz> ret = new ArrayList<Expertz>();
		if ( crimeModel.getExps() != null) {
			for ( Expertz e : crimeModel.getExps()){
				if ( "03".equals( e.getTypeCode() )) ret.add(e);	//Только проверки
			}
			return ret;
		} else return ret;
	}
    public void onClick$edit(Event e) {
    	editExpertz(e);
    }
    public void onClick$edit1(Event e) {
    	editExpertz(e);
    }
    public void onClick$edit2(Event e) {
    	editExpertz(e);
    }
    /**
     * Accepts both forwarded and direct click events, because the "expertz" attribute is read from
     * the origin event's target.
     */
    private void editExpertz(Event e) {
		if ( e instanceof ForwardEvent)
				e=((ForwardEvent) e).getOrigin();
        Expertz exp = (Expertz) e.getTarget().getAttribute("expertz");
        
		crimeModel.setReturnLabel("oneCrime");
        crimeModel.setSelectedExpertz(exp);
        crimeModel.setSelectedCrime(exp.getCrime());
        
        crimeModel.goTo("oneExp");
    }
}
