/*
 * Edits one Revelation record in a ZK window that view opens with the record under the "revel"
 * argument. afterCompose gives new records today's date, resolves the department dictionary entry
 * and loads the bindings; the getters then fill the window's labels and lists from the record and
 * that department. onClick$ok writes the bound values back, replaces placeholder choices, saves a
 * new info card first and then the record, and notifies the parent before closing the window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Revelation;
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
@AppliedTo("revelationWin")
public class RevelationController {

    /**
     * The window this controller is applied to; detaching it closes the form in every exit path.
     */
    @Resource
    private Window revelationWin;

    @Resource
    private Datebox revDB;
    @Resource
    private Datebox postDateDB;

    @Resource
    private CrimesDAO crimesDAO;
    @Resource
    private UserDAO userDAO;
    @Resource
    private CrimeAccountDAO crimeAccountDAO;

    private AnnotateDataBinder binder;

    /**
     * Set once in afterCompose and read by getIkNumber and getOperators, so those getters rely on
     * afterCompose having run.
     */
    private DictUnit department;

    private Revelation revel;

    public Revelation getRevel() {
        return revel;
    }

    public void setRevel(Revelation revel) {
        this.revel = revel;
    }

    @AfterCompose
    public void afterCompose() {
    	// Precondition: the window is opened through view, which stores the record under the
    	// "revel" key.
    	revel = (Revelation)Executions.getCurrent().getArg().get("revel");
    	
        // Only a record without an id, i.e. not yet stored, gets the current date; an existing
        // record keeps its date.
        if (revel.getId()==null)
        	revel.setDate(new Date());
        department = DictionariesDAO.getValue("Regions-EKC", revel.getDepartmentCode());
        // The binder is built after revel and department are set, so loadAll reads ready values
        // through the getters.
        binder = new AnnotateDataBinder(revelationWin);
        binder.loadAll();
    }

    /**
     * A refer code of "1" on the department selects the EKC number and date; any other value
     * selects the EKP ones. When the date is present it is formatted with
     * DictionariesDAO.DATE_FORMAT and appended after " от ". Example: refer code "1", number "12"
     * and a date set give "12 от " followed by the formatted date.
     */
    public String getIkNumber() {
    		String ret;
    		if ("1".equals(department.getReferCode())) {
    			ret = revel.getInfoCard1().getEkcRegNum();
    			if (revel.getInfoCard1().getEkcRegDate()!=null)
    				ret += " от " + DictionariesDAO.DATE_FORMAT.format(revel.getInfoCard1().getEkcRegDate());
    		}
    		else {
    			ret = revel.getInfoCard1().getEkpRegNum();
    			if (revel.getInfoCard1().getEkpRegDate()!=null)
    				ret += " от " + DictionariesDAO.DATE_FORMAT.format(revel.getInfoCard1().getEkpRegDate());
    		}
    		return ret;
    }

    /**
     * This flag and getIsNotDactil test the info card type code against "01" and are always
     * complements.
     */
    public Boolean getIsDactil() {
    	return "01".equals(revel.getInfoCard1().getTypeCode());
    }
    public Boolean getIsNotDactil() {
    	return !"01".equals(revel.getInfoCard1().getTypeCode());
    }
    
    public String getPapilonNum() {
    	// With no dactocard linked the label is empty; otherwise it is the papilon number, a space
    	// and the person's full name.
    	if (revel.getDactocard1()==null)
    		return "";
    	return revel.getDactocard1().getPapilonNum() + " " + revel.getDactocard1().getPerson().getFullName();
    }

    /**
     * Order matters: onClick$ok uses the first entry as the default when nothing was chosen.
     */
    public List<DictUnit> getHows() {
    	return DictionariesDAO.getValues("RevelationGenus");
    }
    /**
     * Index 0 is a blank User with no id that stands for "no operator"; the rest are the unblocked
     * users of the department's unit code.
     */
    public List<User> getOperators() {
        List<User> ret = new ArrayList<User>();
        User empty = new User();
        ret.add(empty);
        ret.addAll(userDAO.getUsersUnblock(department.getUnitCode()));
        return ret;
    }
    

    public void onClick$cancel() {
    	revelationWin.detach();
    }

    public void onClick$answers() {
    	ViewAnswersController.view(revelationWin, revel);
    }
    
    public void onClick$ok() {
		SizesDAO.needDateboxValidator(revDB);
		SizesDAO.commonDateboxValidator(postDateDB);
    	binder.saveAll();
    	// An operator without an id is the blank placeholder from getOperators, so it is stored as
    	// null.
    	if (revel.getOperator()!=null && revel.getOperator().getId()==null)
    		revel.setOperator(null);
    	// With no choice made, the first entry of getHows becomes the value.
    	if (revel.getHowDU()==null)
    		revel.setHowDU(getHows().get(0));
    	// A new info card is saved first, together with the department, so the record is saved
    	// against a stored card.
    	if (revel.getInfoCard1().getId()==null)
    		crimesDAO.save(revel.getInfoCard1(), department);
    	revel.setDeletedChar("N");
    	crimeAccountDAO.save(revel);        	
    	// sendEvent delivers onSave to the parent at once, while this window still exists; the
    	// window is detached afterwards.
    	Events.sendEvent("onSave", revelationWin.getParent(), null);
    	revelationWin.detach();
    }

    /**
     * Opens forms/revelation.zul under parent with the record under "revel", the key afterCompose
     * reads, and shows it with doHighlighted.
     */
    public static void view(Window parent, Revelation revel) {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("revel", revel);
    	Window d = (Window) Executions.createComponents("forms/revelation.zul", parent, params);
    	d.doHighlighted();
    }

}
