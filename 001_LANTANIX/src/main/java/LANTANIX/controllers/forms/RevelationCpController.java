/*
 * Edits one RevelationCP record in a ZK window that view opens with the record under the "revel"
 * argument. afterCompose gives a new record the current date, resolves the department dictionary
 * entry used only for the operator list, and loads the bindings. onClick$ok runs the two date box
 * checks, writes the bound values back, clears a placeholder operator, saves a new card first and
 * then the record, and sends onSave to the parent before the window is detached.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.User;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SizesDAO;
import LANTANIX.dao.UserDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

@Controller
@Scope("idspace")
@AppliedTo("revelationCpWin")
public class RevelationCpController {

    @Resource
    private Window revelationCpWin;

    @Resource
    private Datebox revDB;
    @Resource
    private Datebox postDateDB;

    @Resource
    private UserDAO userDAO;
    @Resource
    private CrimesDAO crimesDAO;
    @Resource
    private CrimeAccountDAO crimeAccountDAO;

    private AnnotateDataBinder binder;

    /**
     * Set in afterCompose; its unit code selects which users getOperators offers.
     */
    private DictUnit department;

    private RevelationCP revel;

    public RevelationCP getRevel() {
        return revel;
    }

    public void setRevel(RevelationCP revel) {
        this.revel = revel;
    }

    @AfterCompose
    public void afterCompose() {
    	revel = (RevelationCP)Executions.getCurrent().getArg().get("revel");
   	
        // Only a record without an id gets the current date; a stored record keeps its own.
        if (revel.getId()==null)
            revel.setDate(new Date());
        department = DictionariesDAO.getValue("Regions-EKC", revel.getDepartmentCode());
        binder = new AnnotateDataBinder(revelationCpWin);
        binder.loadAll();
    }

    /**
     * Index 0 is a blank User with no id meaning "no operator"; onClick$ok maps that choice back
     * to null.
     */
    public List<User> getOperators() {
        List<User> ret = new ArrayList<User>();
        User empty = new User();
        ret.add(empty);
        ret.addAll(userDAO.getUsersUnblock(department.getUnitCode()));
        return ret;
    }
    

    public void onClick$cancel() {
    	revelationCpWin.detach();
    }

    public void onClick$ok() {
		SizesDAO.needDateboxValidator(revDB);
		SizesDAO.commonDateboxValidator(postDateDB);
    	binder.saveAll();
    	// A chosen operator without an id can only be the placeholder, so it is stored as null.
    	if (revel.getOperator()!=null && revel.getOperator().getId()==null)
    		revel.setOperator(null);
    	// A card without an id is saved before the record so the record refers to a stored card;
    	// this call passes no department.
    	if (revel.getCp1().getId()==null)
    		crimesDAO.save(revel.getCp1());
	    	// The deleted flag is set to "N" on every save, for new and existing records alike.
	    	revel.setDeletedChar("N");
	    	crimeAccountDAO.save(revel);        	
    	// The parent receives onSave at once, before this window is detached.
    	Events.sendEvent("onSave", revelationCpWin.getParent(), null);
    	revelationCpWin.detach();
    }

    /**
     * Opens forms/revelationCP.zul under parent, passing the record under "revel" for
     * afterCompose, and shows it with doHighlighted.
     */
    public static void view(Window parent, RevelationCP revel) {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("revel", revel);
    	Window d = (Window) Executions.createComponents("forms/revelationCP.zul", parent, params);
    	d.doHighlighted();
    }

}
