/*
 * Edits a RevelationCP that joins the two objects returned by getCp1 and getCp2, in a dialog that
 * view opens from forms/unionCp.zul. afterCompose first fills each object's regNum from number07
 * or number, by the department's refer code, then dates a new record and loads the binder. OK
 * writes the form back and clears a blank operator. It then saves objects that lack an id and then
 * the revelation, sends onSave to the parent and closes the dialog.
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

@Scope("idspace")
@Controller
@AppliedTo("unionCpWin")
public class UnionCpController {
    @Resource private Window unionCpWin;
    @Resource private Datebox uniDB;

    @Resource private UserDAO userDAO;
    @Resource private CrimesDAO crimesDAO;
    @Resource private CrimeAccountDAO crimeAccountDAO;
    private AnnotateDataBinder binder;
    private DictUnit department;

    private RevelationCP revel;

    /**
     * @return the revel
     */
    public RevelationCP getRevel() {
        return revel;
    }
    /**
     * @param revel
     *                            the revel to set
     */
    public void setRevel(RevelationCP revel) {
        this.revel = revel;
    }

    @AfterCompose
    public void afterCompose() {
        revel = (RevelationCP) Executions.getCurrent().getArg().get("revel");
        DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", revel.getDepartmentCode());
        // Refer code "1" copies number07 into regNum for both objects, and any other code copies
        // number; the copy is made before loadAll so the bound fields show it.
        if ("1".equals(depDU.getReferCode())) {
            revel.getCp1().setRegNum(revel.getCp1().getNumber07());
            revel.getCp2().setRegNum(revel.getCp2().getNumber07());
        } else {
            revel.getCp1().setRegNum(revel.getCp1().getNumber());
            revel.getCp2().setRegNum(revel.getCp2().getNumber());
        }
        if (revel.getId() == null) {
            revel.setDate(new Date());
        }

        // This repeats the lookup already held in depDU; department is the one the other methods
        // use.
        department = DictionariesDAO.getValue("Regions-EKC", revel.getDepartmentCode());
        binder = new AnnotateDataBinder(unionCpWin);
        binder.loadAll();
    }

    public List<User> getOperators() {
        List<User> ret = new ArrayList<User>();
        // The blank first entry means no operator and is cleared in onClick$ok.
        User empty = new User();
        ret.add(empty);

        ret.addAll(userDAO.getUsersUnblock(department.getUnitCode()));
        return ret;
    }

    public void onClick$cancel() {
        unionCpWin.detach();
    }

    public void onClick$ok() {
        SizesDAO.needDateboxValidator(uniDB);
        binder.saveAll();
        if (revel.getOperator() != null && revel.getOperator().getId() == null)
            revel.setOperator(null);

        // Unlike the revelation union form, no department is passed here and no kind default is
        // set before saving.
        if (revel.getCp1().getId() == null)
            crimesDAO.save(revel.getCp1());
        if (revel.getCp2().getId() == null)
            crimesDAO.save(revel.getCp2());
        crimeAccountDAO.save(revel);

        Events.sendEvent("onSave", unionCpWin.getParent(), null);
        unionCpWin.detach();
    }

    public static void view(Window parent, RevelationCP revel) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("revel", revel);
        Window d = (Window) Executions.createComponents("forms/unionCp.zul", parent, params);
        d.doHighlighted();
    }

}
