/*
 * Edits an AdisORM record that view passes in under the key orm. On OK the date box ormDB is
 * checked with SizesDAO.needDateboxValidator, and the bound form values are copied into the
 * record. The record is then saved through CrimeAccountDAO, onSave is sent to the parent window
 * and the window closes; cancel only closes it.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.AdisORM;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.SizesDAO;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("editAdisWin")
public class EditAdisController  {

	@Resource
	private Window editAdisWin;
	
	@Resource
	private Datebox ormDB;
	
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	
	private AnnotateDataBinder binder;
	
	private AdisORM adis;

	
	
	
	public AdisORM getAdis() {
		return adis;
	}
	public void setAdis(AdisORM adis) {
		this.adis = adis;
	}

	
	
	
	@AfterCompose
	public void afterCompose() {
		
		adis = (AdisORM) Executions.getCurrent().getArg().get("orm");
		binder = new AnnotateDataBinder(editAdisWin);
        binder.loadAll();
        
	}
	
	
	public void onClick$cancel() {
		editAdisWin.detach();
	}
	
	
	public void onClick$ok() {
		
		// The check runs before saveAll copies the date box value into the record.
		SizesDAO.needDateboxValidator(ormDB);
		
		binder.saveAll();
		
		// This is the same object the caller passed to view, so the caller's reference also
		// carries the edits.
		crimeAccountDAO.save(adis);
		
		Events.sendEvent("onSave", editAdisWin.getParent(), null);
		
		editAdisWin.detach();
		
	}
	
	
	public static void view(Window parent, AdisORM orm) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orm", orm);
 		Window d = (Window) Executions.createComponents("forms/editAdisORM.zul", parent, params);
        d.doHighlighted();
	}
	
}
