/*
 * Runs a ZK dialog for entering search criteria for the examinations or studies journal, backed by
 * Spring and data binding. The static view method opens forms/searchExp.zul with type, department,
 * group and a SearchExpertz criteria object; afterCompose reads these back and binds the window to
 * that object. The getters feed the listboxes, and many of them rebuild their lists from what is
 * currently selected in searchExp, so the lists follow the user's earlier choices. Search
 * validates the form, saves the bindings into searchExp, normalizes the weights and sends the
 * criteria to the parent window in an onSearchSelected event. Reset sends a fresh SearchExpertz
 * instead. The blur handlers copy a range start into an empty range end.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchExpertz;
import LANTANIX.core.User;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@Scope(value="idspace")
@AppliedTo("searchExpWin")
public class SearchExpController {

    @Resource
    private Window searchExpWin;
    @Resource
    private Textbox begTB, endTB;
    @Resource
    private Listbox departmentListbox;
    @Resource
    private UserDAO userDAO;
    @Resource
    private Datebox dateStart, dateStop, finishStart, finishStop, sendStart, sendStop, crimeStart, crimeStop;
    @Resource
    private Textbox ugdStart, ugdStop;

    /**
     * Created only in afterCompose; every handler that changes searchExp afterwards calls loadAll
     * or loadComponent so the screen shows the new values.
     */
    private org.zkoss.zkplus.databind.AnnotateDataBinder binder;
    /**
     * Supplied by the caller and edited in place; the dependent list getters dereference it, so it
     * must not be null once the page binds.
     */
    private SearchExpertz searchExp;
    /**
     * Read by getTitle and getLastLabel; "01" and "02" are the only values they tell apart.
     */
    private String type;
    private String departmentCode;
    private String groupCode;
    /**
     * Region entry for departmentCode; getUserList falls back to it when the department listbox
     * has no usable selection.
     */
    private DictUnit depCode = null;

    public SearchExpertz getSearchExp() {
        return searchExp;
    }

    public void setSearchExp(SearchExpertz searchExp) {
        this.searchExp = searchExp;
    }
    
    public DictUnit getDepCode() {
        return depCode;
    }

    public void setDepCode(DictUnit depCode) {
        this.depCode = depCode;
    }

    @AfterCompose
    public void afterCompose() {
        // The keys read here must match the ones view puts into the argument map.
        type = (String) Executions.getCurrent().getArg().get("type");
        departmentCode = (String) Executions.getCurrent().getArg().get("depart");
        groupCode = (String) Executions.getCurrent().getArg().get("group");
        // Without a department argument depCode stays null, and getUserList then depends on the
        // listbox alone.
        if (departmentCode != null)
            depCode = DictionariesDAO.getValue("Regions-EKC", departmentCode);
        searchExp = (SearchExpertz) Executions.getCurrent().getArg().get("expSearch");
        // The binder is built after searchExp is assigned, so loadAll fills the form from the
        // criteria passed in rather than from an empty object.
        binder = new AnnotateDataBinder(searchExpWin);
        binder.loadAll();
    }
        
    /**
     * Departments "09" and "75" get the reduced form: a filtered expertise list, no expertise
     * subtypes and a different last label.
     */
    public Boolean getIs9() {
        if ("09".equals(departmentCode)||"75".equals(departmentCode))
            return true;
        return false;
    }
    
    public Boolean getIsNot9() {
        return !getIs9();
    }
        
    public Boolean getIsTED() {
        return "051".equals(groupCode);
    }
        
    public Boolean getIsNoTED() {
        return !getIsTED();
    }
    
    /**
     * For example, type "01" adds the examinations word and "02" adds the studies word; any other
     * type leaves only the base text.
     */
    public String getTitle() {
        String ret = "Поиск в журнале ";
        if ("01".equals(type))
            ret += "экспертиз";
        else if ("02".equals(type))
            ret += "исследований";
        return ret;
    }

    public List<DictUnit> getInitors() {
        // A blank first entry lets the user clear the selection; the other list getters use the
        // same pattern.
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("");
        ret.add(tmp);
        ret.addAll(DictionariesDAO.getValues("Initiators"));
        return ret;
    }
    
    public List<DictUnit> getAreas() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("Area"));
        return ret;
    }
    
    public List<DictUnit> getCrimeCodes() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("Incident"));
        return ret;
    }

    public List<DictUnit> getSubCodes() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        // Sub-codes depend on the selected crime code, so with no crime code chosen only the blank
        // entry is offered.
        if (searchExp.getCrimeCode()!= null)
            ret.addAll(DictionariesDAO.getValues("PrecisedIncident", searchExp.getCrimeCode().getUnitCode()));
        return ret;
    }
    
    public List<DictUnit> getAltProps() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("ExpertsProperties"));
        return ret;
    }
    
    public List<String> getPresents() {
        List<String> ret = new ArrayList<String>();
        ret.add("");
        ret.add("вещество");
        ret.add("объекты-носители следовых количеств вещества");
        return ret;
    }

    public List<DictUnit> getExpCodes() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        // For "09" and "75" departments only five expertise codes are kept; for example "13" stays
        // and "01" is dropped.
        if (getIs9()) {
            for (DictUnit d : DictionariesDAO.getValues("ImprssmntExprt")) {
                if ("04".equals(d.getUnitCode()) || "08".equals(d.getUnitCode()) || "13".equals(d.getUnitCode())
                  || "19".equals(d.getUnitCode()) || "20".equals(d.getUnitCode()))
                    ret.add(d);
            }
        }
        else
            ret.addAll(DictionariesDAO.getValues("ImprssmntExprt"));
        return ret;
    }
    
    public Boolean getIsExistsSubTypes() {
        // False when no expertise is chosen or the department is "09" or "75"; otherwise true only
        // for codes 01, 02, 03, 16, 19 and 20.
        if (searchExp.getExpCode() == null || getIs9())
            return false;
        if (("01".equals(searchExp.getExpCode().getUnitCode()))||("02".equals(searchExp.getExpCode().getUnitCode()))
         ||("03".equals(searchExp.getExpCode().getUnitCode()))||("16".equals(searchExp.getExpCode().getUnitCode()))
         ||("19".equals(searchExp.getExpCode().getUnitCode()))||("20".equals(searchExp.getExpCode().getUnitCode())))
            return true;
        return false;
    }
    
    public List<DictUnit> getExpSubCodes() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        // getIsExistsSubTypes has already checked that getExpCode is non-null, so the code can be
        // read below. Codes 01, 03 and 20 share ImprssmntExhibit keyed by the code, while 02, 16
        // and 19 each use their own dictionary.
        if (getIsExistsSubTypes()) {
            if ("01".equals(searchExp.getExpCode().getUnitCode()))
                ret.addAll(DictionariesDAO.getValues("ImprssmntExhibit", searchExp.getExpCode().getUnitCode()));
            else if ("02".equals(searchExp.getExpCode().getUnitCode()))
                ret.addAll(DictionariesDAO.getValues("VidBalistic"));
            else if ("03".equals(searchExp.getExpCode().getUnitCode()))
                ret.addAll(DictionariesDAO.getValues("ImprssmntExhibit", searchExp.getExpCode().getUnitCode()));
            else if ("16".equals(searchExp.getExpCode().getUnitCode()))
                ret.addAll(DictionariesDAO.getValues("Vid_trasolog"));
            else if ("19".equals(searchExp.getExpCode().getUnitCode()))
                ret.addAll(DictionariesDAO.getValues("KEMVI_Types"));
            else if ("20".equals(searchExp.getExpCode().getUnitCode()))
                ret.addAll(DictionariesDAO.getValues("ImprssmntExhibit", searchExp.getExpCode().getUnitCode()));
        }
        return ret;
    }
    
    public List<DictUnit> getEmviCodes() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("KEMVI_Types"));
        return ret;
    }
    
    public List<DictUnit> getNarcoVids() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("NarcoTypes"));
        return ret;
    }
    
    public List<DictUnit> getNarcotics() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        // Narcotics are narrowed to the chosen kind when one with a code is selected; otherwise
        // the whole dictionary is listed.
        if (searchExp.getNarcoVid()!= null && searchExp.getNarcoVid().getUnitCode()!= null)
            ret.addAll(DictionariesDAO.getValues("KEMVI_Narcotic",searchExp.getNarcoVid().getUnitCode()));
        else ret.addAll(DictionariesDAO.getValues("KEMVI_Narcotic"));
        return ret;
    }
    
    public List<DictUnit> getRecipients() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("");
        ret.add(tmp);
        // With an initiator the recipients are that initiator's entries; without one the Area
        // dictionary is used instead.
        if (searchExp.getInitorDU()!= null && searchExp.getInitorDU().getUnitCode()!= null)
            ret.addAll(DictionariesDAO.getValues("AdvInitiators",searchExp.getInitorDU().getUnitCode()));
        else ret.addAll(DictionariesDAO.getValues("Area"));
        // drop a recipient that does not belong to the selected initiator
        if (searchExp.getInitorDU()!= null && searchExp.getRecipientDU()!= null && 
            searchExp.getRecipientDU().getReferCode()!= null && (!searchExp.getRecipientDU().getReferCode().equals(searchExp.getInitorDU().getUnitCode())))
            searchExp.setRecipientDU(ret.get(0));
        return ret;
    }
    
    public List<DictUnit> getDepartList() {
        return DictionariesDAO.getValues("Regions-EKC");
    }

    public List<DictUnit> getDocCategories() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        // addValues appends into the given list, which keeps the blank entry in front.
        DictionariesDAO.addValues("Documents", ret);
        return ret;
    }
    
    public List<DictUnit> getDocNames() {
        // Returns null rather than a blank-only list when no category is chosen.
        if (searchExp.getDocCategory()!= null) {
            List<DictUnit> ret = new ArrayList<DictUnit>();
            DictUnit du = new DictUnit();
            du.setValue("");
            ret.add(du);
            DictionariesDAO.addValues("PrecisedDocuments", searchExp.getDocCategory().getUnitCode(), ret);
            return ret;
        }
        return null;
    }

    public List<User> getUserList() {
        DictUnit du = depCode;
        // getSelectedIndex is -1 when nothing is selected; a valid index such as 2 in a five-item
        // list picks the third region and takes precedence over depCode.
        int k = departmentListbox.getSelectedIndex();
        if (k >= 0 && k < getDepartList().size())
            du = (DictUnit) getDepartList().get(k);
        if (du != null) {
            List<User> ret = new ArrayList<User>();
            // empty entry so that no user can be chosen
            User fuflo = new User();
            ret.add(fuflo);
            // Users are fetched for the region's unit code.
            ret.addAll(userDAO.getUsers(du.getUnitCode()));
            return ret;
        }
        // Null when neither the listbox nor the department argument gives a region.
        return null;
    }
    
    public String getLastLabel() {
        // For example, department "09" with type "01" gets the certificate-number label; every
        // other combination gets the recipient label.
        return getIs9() && "01".equals(type)? "Номер справки:": "Получатель:";
    }
    
    public Boolean getIsNot9andEmptyList() {
        // True only for departments other than "09" and "75" whose crime list is empty.
        if (getIsNot9() && getEmptyList())
            return true;
        return false;
    }
           
    public Boolean getEmptyList() {
        return searchExp.getCrList().isEmpty();
    }
    
    public void onClick$resetList() {
        // Replaces the list rather than clearing it, then reloads so the bound parts of the form
        // see the empty list.
        searchExp.setCrList(new ArrayList<>());
        binder.loadAll();
    }
    
    public void onClick$editList() {
        // Hands the current crime list to the crime types dialog, with this window as its parent.
        CrimeTypesController.view(searchExpWin, searchExp.getCrList());
    }
    
    public void onCrTypesSelected(org.zkoss.zk.ui.event.Event e) {
        // Stores the List from the event data unchecked. invalidate then redraws the whole window,
        // because parts bound to getEmptyList may change.
        searchExp.setCrList((List) e.getData());
        binder.loadAll();
        searchExpWin.invalidate();
    }
    
    public void onClick$reset() {
        // Sends an empty SearchExpertz so the parent drops all criteria; sendEvent is synchronous,
        // so the parent handles it before this window is detached.
        org.zkoss.zk.ui.event.Events.sendEvent("onSearchSelected", searchExpWin.getParent(), new SearchExpertz());
        searchExpWin.detach();
    }
    
    public void onClick$search() {
        // Validation runs before saveAll, so a bad weight throws WrongValueException at its box
        // and searchExp is left unchanged.
        validate();
        binder.saveAll();
        if (searchExp.getBegVes()!= null && searchExp.getBegVes().trim().length()>0) {
            // Rounds the saved weight to two decimals and forces a dot; for example "3.456"
            // becomes "3.46", and a comma locale's "3,46" becomes "3.46".
            searchExp.setBegVes(String.format("%.2f",Double.parseDouble(searchExp.getBegVes())).replace(',','.'));
        }
        if (searchExp.getEndVes()!= null && searchExp.getEndVes().trim().length()>0) {
            searchExp.setEndVes(String.format("%.2f",Double.parseDouble(searchExp.getEndVes())).replace(',','.'));
        }
        if (searchExp.getEmviCode()!= null && searchExp.getEmviCode().getUnitCode()!= null) {
            // Choosing an EMVI type forces expertise code "19", the code whose subtypes come from
            // KEMVI_Types.
            searchExp.setExpCode(DictionariesDAO.getValue("ImprssmntExprt", "19"));
        }
        // The parent receives the edited criteria as the event data, then the dialog closes.
        org.zkoss.zk.ui.event.Events.sendEvent("onSearchSelected", searchExpWin.getParent(), searchExp);
        searchExpWin.detach();
    }

    private void validate() {
        // Only the two weight boxes are checked, and empty is allowed. For example, "abc" raises
        // the not-a-number message and "-1" the negative-value message; the negative-value
        // exception is not a NumberFormatException, so it passes through the catch.
        if (begTB.getValue()!= null && begTB.getValue().trim().length()>0) {
            try {
                if (Double.parseDouble(begTB.getValue()) < 0)
                    throw new WrongValueException(begTB, "Отрицательное значение не допустимо.");
            }
            catch (NumberFormatException e) {
                throw new WrongValueException(begTB, "Тут должно быть число.");
            }
        }
        if (endTB.getValue()!= null && endTB.getValue().trim().length()>0) {
            try {
                if (Double.parseDouble(endTB.getValue()) < 0)
                    throw new WrongValueException(endTB, "Отрицательное значение не допустимо.");
            }
            catch (NumberFormatException e) {
                throw new WrongValueException(endTB, "Тут должно быть число.");
            }
        }
    }

    public void onBlur$dateStart(org.zkoss.zk.ui.event.Event e) {
        // When a start date is entered and the stop date is empty, the stop date gets the same
        // value, so one date makes a one-day range; only dateStop is reloaded, so other fields
        // keep what the user typed.
        if (dateStart.getText()!= null && dateStart.getText().trim().length()>0) {
            if (dateStop.getText()== null || dateStop.getText().trim().length()==0) {
                searchExp.setEndDate(dateStart.getValue());
                binder.loadComponent(dateStop);
            }
        }
    }

    public void onBlur$finishStart(org.zkoss.zk.ui.event.Event e) {
        // Same copying rule for the finish date range.
        if (finishStart.getText()!= null && finishStart.getText().trim().length()>0) {
            if (finishStop.getText()== null || finishStop.getText().trim().length()==0) {
                searchExp.setEndDateStop(finishStart.getValue());
                binder.loadComponent(finishStop);
            }
        }
    }

    public void onBlur$sendStart(org.zkoss.zk.ui.event.Event e) {
        // Same copying rule for the send date range.
        if (sendStart.getText()!= null && sendStart.getText().trim().length()>0) {
            if (sendStop.getText()== null || sendStop.getText().trim().length()==0) {
                searchExp.setEndDateSend(sendStart.getValue());
                binder.loadComponent(sendStop);
            }
        }
    }

    public void onBlur$crimeStart(org.zkoss.zk.ui.event.Event e) {
        // This handler checks the parsed value rather than the text, so text that does not parse
        // to a date is not copied.
        if (crimeStart.getValue()!= null) {
            if (crimeStop.getText()== null || crimeStop.getText().trim().length()==0) {
                searchExp.setEndCrimeDate(crimeStart.getValue());
                binder.loadComponent(crimeStop);
            }
        }
    }

    public void onBlur$ugdStart(org.zkoss.zk.ui.event.Event e) {
        // The number range copies the raw text, so a start of "15" with an empty stop gives a stop
        // of "15".
        if (ugdStart.getText()!= null && ugdStart.getText().trim().length()>0) {
            if (ugdStop.getText()== null || ugdStop.getText().trim().length()==0) {
                searchExp.setEndNum(ugdStart.getText());
                binder.loadComponent(ugdStop);
            }
        }
    }

    /**
     * Packs the arguments under the keys afterCompose reads, creates the dialog under the given
     * parent and shows it in highlighted mode.
     */
    public static void view(org.zkoss.zul.Window parent, String type, String departmentCode, String groupCode, SearchExpertz se) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("depart", departmentCode);
        params.put("group", groupCode);
        params.put("expSearch", se);
        Window d = (Window) Executions.createComponents("forms/searchExp.zul", parent, params);
        d.doHighlighted();
    }
    
}
