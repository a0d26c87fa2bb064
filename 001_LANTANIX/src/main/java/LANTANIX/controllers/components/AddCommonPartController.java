/*
 * Runs a search dialog that looks for an existing crime by area, date, address and, optionally,
 * extra or number fields before a new one is created. The opener passes the isKU and isCP flags
 * and a department code through view, and afterCompose reads them. On ok, only the filled fields
 * go into a parameter map for CrimesDAO.getCount. No match opens the edit form for a new crime
 * prefilled from the same fields. A count marks the ok button, and a list opens a selection window
 * under the same parent.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.Address;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;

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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("addCommonPartWin")
public class AddCommonPartController {
    @Resource
    private Window addCommonPartWin;
    @Resource
    private Label countLabel;
    @Resource
    private Button ok;
    @Resource
    private Textbox areaTextbox;
    @Resource
    private Listbox areaListbox;
    @Resource
    private CrimesDAO crimesDAO;
    @Resource
    private CrimeModel crimeModel;
    @Resource
    private SessionUser sessionUser;

    private AnnotateDataBinder binder;
    private String depCode;

    /**
     * Public fields hold the form's inputs. The three year flags default to true, so number
     * searches are limited to the current year unless unchecked.
     */
    public DictUnit area = null;
    public Date crimeDate = null;
    public String building = null;
    public String korpus = null;
    public String flat = null;
    public Boolean isAdv = new Boolean(false);
    public String street = null;
    public String city = null;
    public String kusp = null;
    public DictUnit opDU = null;
    public String ugd = null;
    public Boolean isKU = new Boolean(false);
    public Boolean isCP = new Boolean(false);
    public String numExp = null;
    public String numIss = null;
    public String numCP = null;
    public Boolean yearExp = new Boolean(true);
    public Boolean yearIss = new Boolean(true);
    public Boolean yearCP = new Boolean(true);


    @AfterCompose
    public void afterCompose() {
        // Absent arguments leave isKU and isCP at false.
        Boolean tmp = (Boolean) Executions.getCurrent().getArg().get("isKU");
        if (tmp!=null) isKU = tmp;
        tmp = (Boolean) Executions.getCurrent().getArg().get("isCP");
        if (tmp!=null) isCP = tmp;
        depCode = (String) Executions.getCurrent().getArg().get("departCode");


        // The area starts from the department's own area.
        area = DictionariesDAO.getArea(depCode);
        binder = new AnnotateDataBinder(addCommonPartWin);
        binder.loadAll();
    }

    /**
     * Lets the user type an area code instead of picking from the list. A blank value, or the code
     * of the area already chosen, changes nothing. An unknown code leaves area unchanged, and the
     * textbox reload then shows the bound area again. Focus moves to the listbox either way.
     */
    public void onBlur$areaTextbox(Event e) {
        // The handler receives a ForwardEvent, and the textbox is read from the event it wraps.
        e = ((ForwardEvent) (Object) e).getOrigin();
        Textbox tb = (Textbox) e.getTarget();
        if (tb==null || tb.getValue()==null || tb.getValue().trim().length()<=0)
            return;
        String code = tb.getValue().trim();
        if (area!=null && code.equals(area.getUnitCode()))
            return;
        for (DictUnit du : DictionariesDAO.getValues("Area")) {
            if (code.equals(du.getUnitCode())) {
                area = du;
                binder.loadComponent(areaListbox);
                break;
            }
        }
        binder.loadComponent(areaTextbox);
        areaListbox.focus();
    }

    public void onOpen$gb1() {
        // Redraws the whole window when the group box opens.
        addCommonPartWin.invalidate();
    }

    /**
     * The leading blank entry lets the user choose no area. ok and newCrime ignore an area whose
     * unit code is null.
     */
    public List<DictUnit> getAreas() {
        List<DictUnit> ret = new ArrayList<>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        DictionariesDAO.addValues("Area", ret);
        return ret;
    }

    /**
     * The op list depends on the chosen area, so it is null until an area with a code is set.
     */
    public List<DictUnit> getOps() {
        if (area==null || area.getUnitCode()==null)
            return null;
        List<DictUnit> ret = new ArrayList<>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        DictionariesDAO.addValues("OM", area.getUnitCode(), ret);
        return ret;
    }

    /**
     * True only when the window has a parent and either the user has the "atomEmpty" role or the
     * parent is journalORMwin or journalSDwin.
     */
    public Boolean getEmpty() {
        if (addCommonPartWin.getParent()==null)
            return false;
        else if (!sessionUser.getUser().isInRole("atomEmpty") &&
                !"journalORMwin".equals(addCommonPartWin.getParent().getId()) &&
                !"journalSDwin".equals(addCommonPartWin.getParent().getId()))
            return false;
        return true;
    }

    /**
     * Sends the crime from getEmpty synchronously to the parent as onCrimeDefined before the
     * window detaches, while getParent still returns the parent.
     */
    public void onClick$emptyLink() {
        Crime crime = crimesDAO.getEmpty();
        Events.sendEvent("onCrimeDefined", addCommonPartWin.getParent(), crime);
        addCommonPartWin.detach();
    }

    /**
     * Trimmed values are added only if they are not blank. Street, city, kusp, op and ugd count
     * only when isAdv is set. The expertise and issue numbers count only with isKU, and the CP
     * number only with isCP.
     */
    public void onClick$ok() {
        Map<String, Object> params = new HashMap<>();
        if (area!=null && area.getUnitCode()!=null)
            params.put("aCode", area.getUnitCode());
        if (crimeDate!=null)
            params.put("cDate", crimeDate);
        if (building!=null && building.trim().length()>0)
            params.put("build", building.trim());
        if (korpus!=null && korpus.trim().length()>0)
            params.put("korp", korpus.trim());
        if (flat!=null && flat.trim().length()>0)
            params.put("flat", flat.trim());
        if (isAdv) {
            if (street!=null && street.trim().length()>0)
                params.put("street", street.trim());
            if (city!=null && city.trim().length()>0)
                params.put("city", city.trim());
            if (kusp!=null && kusp.trim().length()>0)
                params.put("kusp", kusp.trim());
            if (opDU!=null && opDU.getUnitCode()!=null)
                params.put("op", opDU.getUnitCode());
            if (ugd!=null && ugd.trim().length()>0)
                params.put("ugd", ugd.trim());
        }
        if (isKU ) {
            if (numExp!=null && numExp.trim().length()>0) {
                // User '*' wildcards become '%', e.g. "12*" is sent as "12%". The year filter is
                // added only alongside a number.
                params.put("numExp", numExp.trim().replace('*','%'));
                if (yearExp) params.put("yearExp", DictionariesDAO.YEAR_ONLY.format(new Date()));
            }
            if (numIss!=null && numIss.trim().length()>0) {
                params.put("numIss", numIss.trim().replace('*','%'));
                if (yearIss) params.put("yearIss", DictionariesDAO.YEAR_ONLY.format(new Date()));
            }
        }
        if (isCP) {
            if (numCP!=null && numCP.trim().length()>0) {
                params.put("numCP", numCP.trim().replace('*', '%'));
                if (yearCP) params.put("yearCP", DictionariesDAO.YEAR_ONLY.format(new Date()));
            }
        }

        // null: nothing found, Long: number of matches, otherwise the list of matching crimes
        Object ret = crimesDAO.getCount(params, crimeModel.getCrimeAccType());
        if (ret==null) {
            newCrime();
        } else if (ret instanceof Long) {
            countLabel.setValue(ret+"");
            // The window stays open with the count shown, so the user can narrow the search.
            ok.setStyle("background-color:red;");
        } else {
            List<Crime> crimes = (List<Crime>) ret;
            Map<String, Object> ps = new HashMap<>();
            ps.put("crimes", crimes);
            // The selection window is created under this window's parent before detach, since
            // after detach getParent would give no parent.
            Window selCrime = (Window) Executions.createComponents("components/selectCommonPart.zul",
                    addCommonPartWin.getParent(), ps);
            addCommonPartWin.detach();
            selCrime.doHighlighted();
        }
    }

    /**
     * Copies the same fields used for searching into a new crime registered now for depCode.
     */
    private void newCrime() {
        Crime crime = new Crime();
        crime.setDepartmentCode(depCode);
        crime.setRegDate(new Date());
        crime.setAddress(new Address());
        if (area!=null && area.getUnitCode()!=null) {
            crime.getAddress().setAreaCode(area.getUnitCode());
            crime.getAddress().setRegionCode(area.getAlterCode());
            // Region codes "77" and "78" fill in the city. An advanced-mode city set below runs
            // later and replaces it.
            if ("77".equals(area.getAlterCode()))
                crime.getAddress().setCity("г. Москва");
            else if ("78".equals(area.getAlterCode()))
                crime.getAddress().setCity("г. Санкт-Петербург");
        }
        if (crimeDate!=null)
            crime.setCrimeDate(crimeDate);
        if (building!=null && building.trim().length()>0)
            crime.getAddress().setHouse(building.trim());
        if (korpus!=null && korpus.trim().length()>0)
            crime.getAddress().setKorpus(korpus.trim());
        if (flat!=null && flat.trim().length()>0)
            crime.getAddress().setFlat(flat.trim());
        if (isAdv) {
            if (street!=null && street.trim().length()>0)
                crime.getAddress().setStreet(street.trim());
            if (city!=null && city.trim().length()>0)
                crime.getAddress().setCity(city.trim());
            if (kusp!=null && kusp.trim().length()>0)
                crime.setKusp(kusp.trim());
            if (opDU!=null && opDU.getUnitCode()!=null)
                crime.setOpDU(opDU);
            if (ugd!=null && ugd.trim().length()>0)
                crime.setNumDela(ugd.trim());
        }
        // The parent must be a Window. The edit form opens before detaching, because the parent is
        // read from this window.
        EditCommonPartController.view((Window) addCommonPartWin.getParent(), crime);
        addCommonPartWin.detach();
    }

    /**
     * The keys here must match those afterCompose reads. A null flag falls back to false there.
     */
    public static void view(Window parent, Boolean isKU, Boolean isCP, String depart) {
        Map<String, Object> params = new HashMap<>();
        params.put("isKU", isKU);
        params.put("isCP", isCP);
        params.put("departCode", depart);
        Window newExp = (Window) Executions.createComponents("components/addCommonPart.zul", parent, params);
        newExp.doHighlighted();
    }

}
