/*
 * Exposes visibility flags for the CD and ORM sections, each true only when the shared CrimeModel
 * reports a positive total for that section.
 */
package LANTANIX.controllers;

import LANTANIX.dao.CrimeModel;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;

@Scope("idspace")
@Controller
@AppliedTo("crimeCD_ORMWin")
public class CrimeCD_ORMController {
	@Resource
	private CrimeModel crimeModel;

	public  Boolean getVisibleCD(){
		if ( crimeModel.getTotalCD() > 0) return true;
		else return false;
	}
	public  Boolean getVisibleORM(){
		if ( crimeModel.getTotalORM() > 0) return true;
		else return false;
	}
}
