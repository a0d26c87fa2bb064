/*
 * Supplies visibility flags for the IK and CP lists and turns a row click into navigation. The
 * clicked row's object is read from the origin component's attribute and stored in the shared
 * CrimeModel, and then goTo switches the page. Both handlers first set "oneCrime" as the return
 * label.
 */
package LANTANIX.controllers;

import LANTANIX.core.InfoCard;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.CrimeModel;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.ForwardEvent;

@Scope("idspace")
@Controller
@AppliedTo("crimeIKCPWin")
public class CrimeCPIKController {

	@Resource
	private CrimeModel crimeModel;

	public  Boolean getVisibleIK(){
		if ( crimeModel.getTotalIK() > 0) return true;
		else return false;
	}
	public  Boolean getVisibleCP(){
		if ( crimeModel.getTotalCP() > 0) return true;
		else return false;
	}

    public void onClick$select(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
        InfoCard ik = (InfoCard) target.getAttribute("ik");
        
		// For an IK, the account type and the selected crime are also set, the crime taken from
		// the card's expertz, so "oneIK" opens in that crime's context.
		crimeModel.setReturnLabel("oneCrime");
        crimeModel.setSelectedIk(ik);
        crimeModel.setCrimeAccType(ik.getTypeCode());
        crimeModel.setSelectedCrime(ik.getExpertz().getCrime());
        
        crimeModel.goTo("oneIK");
    }
    public void onClick$selectCP(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
        SubjectPortret cp = (SubjectPortret) target.getAttribute("cp");
        
		crimeModel.setReturnLabel("oneCrime");
        crimeModel.setSelectedSP(cp);
        
        crimeModel.goTo("oneSP");	
    }

}
