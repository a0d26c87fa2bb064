/*
 * Resolves unmatched imported values by saving them as new dictionary entries. Three lists of
 * unmatched strings arrive as creation arguments from `view`: area values in `noCode`, crime
 * titles in `noCrime` and fingerprint segment values in `noSegment`. For each value the user picks
 * a matching dictionary item in a listbox inside that value's row. The select handler saves a
 * `DictUnit` linking the value to that item's code and removes the value from its list. Once all
 * three lists are empty or null the window closes; otherwise the bindings are reloaded and the
 * window is redrawn.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictEditDAO;
import LANTANIX.dao.DictionariesDAO;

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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

@Controller
@Scope("idspace")
@AppliedTo("synonimsWin")
public class SynonimsController {

    @Resource
    private Window synonimsWin;
    @Resource
    private DictEditDAO dictEditDAO;
    
    private AnnotateDataBinder binder;
    
    /**
     * Each list may be null if the caller passed null. The handlers remove resolved values from
     * these same list objects.
     */
    private List<String> noCode;
    private List<String> noCrime;
    private List<String> noSegment;
    
    
    /**
     * Row model for one unmatched crime title. The title is the raw text, and `crMain` and `crSub`
     * hold the kind and subtype the user picks through the binder.
     */
    public class CrimeSinonim{
        private String title;
        private DictUnit crMain;
        private DictUnit crSub;
        
        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public DictUnit getCrMain() {
            return crMain;
        }

        public void setCrMain(DictUnit crMain) {
            this.crMain = crMain;
        }

        public DictUnit getCrSub() {
            return crSub;
        }

        public void setCrSub(DictUnit crSub) {
            this.crSub = crSub;
        }
        
        /**
         * Returns null until a main kind is chosen. Otherwise it returns a placeholder followed by
         * every "PrecisedIncident" entry whose refer code equals `crMain`'s unit code.
         */
        public List<DictUnit> getCrimesSub(){
            if(crMain == null){
                return null;
            }
            List<DictUnit> ret = new ArrayList<>();
            DictUnit du = new DictUnit();
            du.setValue("-- задайте подвид преступления --");
            ret.add(du);
            for(DictUnit d: DictionariesDAO.getValues("PrecisedIncident")){
                if(d.getReferCode().equals(crMain.getUnitCode())){
                    ret.add(d);
                }
            }
            return ret;
        }
    }
    
    
    @AfterCompose
    public void afterCompose(){
        // The arguments are cast unchecked. A value of another type would fail only when it is
        // first used as a list of strings.
        noCode = (List<String>) Executions.getCurrent().getArg().get("noCode");
        noCrime = (List<String>) Executions.getCurrent().getArg().get("noCrime");
        noSegment = (List<String>) Executions.getCurrent().getArg().get("noSegment");
        binder = new AnnotateDataBinder(synonimsWin);
        binder.loadAll();
    }
    
    /**
     * Each call wraps every unmatched crime title in a new `CrimeSinonim`, so choices stored on
     * objects from an earlier call are not carried over. A null list gives an empty result.
     */
    public List<CrimeSinonim> getAllCrSyns(){
        List<CrimeSinonim> ret = new ArrayList<>();
        if (noCrime != null){
            for(String t: noCrime){
                CrimeSinonim cs = new CrimeSinonim();
                cs.setTitle(t);
                ret.add(cs);
            }
            return ret;
        } else {
            return ret;
        }
    }
    
    public List<String> getNoCode(){
        return noCode;
    }
    public List<String> getNoSegment(){
        return noSegment;
    }

    public List<DictUnit> getAreas(){
        // The placeholder at index 0 keeps list positions aligned with listbox item indexes.
        // `onSelect$areaBox` relies on this by looking up `getAreas().get(k)`.
        List<DictUnit> ret = new ArrayList<>();
        DictUnit du = new DictUnit();
        du.setValue("-- задайте район --");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("Area"));
        return ret;
    }    
    
    public List<DictUnit> getCrimesMain(){
        // Placeholder first, then every "Incident" entry: the list for choosing a crime's main
        // kind.
        List<DictUnit> ret = new ArrayList<>();
        DictUnit du = new DictUnit();
        du.setValue("-- задайте вид преступления --");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("Incident"));
        return ret;
    }
    
    public List<DictUnit> getTypes(){
        // Same layout as `getAreas`, and `onSelect$segmentBox` indexes into it the same way.
        List<DictUnit> ret = new ArrayList<>();
        DictUnit du = new DictUnit();
        du.setValue("-- задайте тип отпечатка --");
        ret.add(du);
        ret.addAll(DictionariesDAO.getValues("DactilTypes"));
        return ret;
    }
    
    public void onSelect$areaBox(Event event){
        if(event instanceof ForwardEvent){
            event = ((ForwardEvent) event).getOrigin();
        }
        if(event instanceof SelectEvent){
            SelectEvent se = (SelectEvent) event;
            // Only a single selected item is handled. No selection, or more than one, is ignored.
            if(se.getSelectedItems() == null || se.getSelectedItems().size() != 1){
                return;
            }
            Object item = se.getSelectedItems().toArray()[0];
            if(item instanceof Listitem){
                int k = ((Listitem)item).getIndex();
                // The dictionary list is rebuilt here. The index from the listbox maps to the
                // right area only if "Area" returns the same entries in the same order as when the
                // box was rendered.
                DictUnit du = getAreas().get(k);
                if(du != null){
                    // The listbox sits inside a row whose first child is the label showing the
                    // unmatched value.
                    Row row = (Row) ((Listitem)item).getParent().getParent();
                    if(row.getFirstChild() instanceof Label){
                        String value = ((Label) row.getFirstChild()).getValue();
                        DictUnit ndu = new DictUnit();
                        // The new "AreaSynonyms" entry uses the raw value as its unit code, value
                        // and order, and points to the chosen area through its refer code.
                        ndu.setDictCode("AreaSynonyms");
                        ndu.setUnitCode(value);
                        ndu.setReferCode(du.getUnitCode());
                        ndu.setValue(value);
                        ndu.setOrder(value);
                        dictEditDAO.save(ndu);
                        noCode.remove(value);
                        // The window closes only when this list is empty and the other two are
                        // null or empty.
                        if(noCode.isEmpty() && (noCrime == null || noCrime.isEmpty()) && (noSegment == null ||noSegment.isEmpty())){
                            synonimsWin.detach();
                        } else {
                            binder.loadAll();
                            // `loadAll` alone updates bound values. Invalidating redraws the rows,
                            // so the resolved value disappears from the grid.
                            synonimsWin.invalidate();
                        }
                    }
                }
            }
        }
    }    
    
    public void onSelect$crSub(Event event){
        if(event instanceof ForwardEvent){
            event = ((ForwardEvent) event).getOrigin();
        }
        if(event instanceof SelectEvent){
            SelectEvent se = (SelectEvent) event;
            if(se.getSelectedItems() == null || se.getSelectedItems().size() != 1){
                return;
            }
            Object item = se.getSelectedItems().toArray()[0];
            if(item instanceof Listitem){
                Listbox lb = (Listbox) ((Listitem)item).getParent();
                // The listbox carries its row's `CrimeSinonim` as the "crime" attribute. Nothing
                // is saved until both the kind and the subtype have been chosen.
                CrimeSinonim cs = (CrimeSinonim)lb.getAttribute("crime");
                if(cs != null){
                    if(cs.getCrMain() != null && cs.getCrSub() != null){
                        Row row = (Row) lb.getParent().getParent();
                        if(row.getFirstChild() instanceof Label){
                            String value = ((Label) row.getFirstChild()).getValue();
                            DictUnit ndu = new DictUnit();
                            ndu.setDictCode("CrimeSynonyms");
                            // The unit code is the title with spaces turned into underscores, cut
                            // to 20 characters. For example, "car theft" becomes "car_theft", and
                            // a 25-character title keeps its first 20.
                            String code = value.replace(' ', '_');
                            if(code.length() > 20){
                                code = code.substring(0, 20);
                            }
                            ndu.setUnitCode(code);
                            // Here the refer code holds the main kind's code and the order field
                            // holds the subtype's code.
                            ndu.setReferCode(cs.getCrMain().getUnitCode());
                            ndu.setValue(value);
                            ndu.setOrder(cs.getCrSub().getUnitCode());
                            dictEditDAO.save(ndu);
                            noCrime.remove(value);
                            if(noCrime.isEmpty() && (noCode == null || noCode.isEmpty()) && (noSegment == null ||noSegment.isEmpty())){
                                synonimsWin.detach();
                            } else {
                                binder.loadAll();
                                synonimsWin.invalidate();
                            }
                        }
                    }
                }
            }
        }        
    }
    
    public void onSelect$segmentBox(Event event){
        if(event instanceof ForwardEvent){
            event = ((ForwardEvent) event).getOrigin();
        }
        if(event instanceof SelectEvent){
            SelectEvent se = (SelectEvent) event;
            if(se.getSelectedItems() == null || se.getSelectedItems().size() != 1){
                return;
            }
            Object item = se.getSelectedItems().toArray()[0];
            if(item instanceof Listitem){
                int k = ((Listitem)item).getIndex();
                // Mirrors the area handler, but indexes into `getTypes` and saves a
                // "DactilSegments" entry tied to the chosen print type.
                DictUnit du = getTypes().get(k);
                if(du != null){
                    Row row = (Row) ((Listitem)item).getParent().getParent();
                    if(row.getFirstChild() instanceof Label){
                        String value = ((Label) row.getFirstChild()).getValue();
                        DictUnit ndu = new DictUnit();
                        ndu.setDictCode("DactilSegments");
                        ndu.setUnitCode(value);
                        ndu.setReferCode(du.getUnitCode());
                        ndu.setValue(value);
                        ndu.setOrder(value);
                        dictEditDAO.save(ndu);
                        noSegment.remove(value);
                        if(noSegment.isEmpty() && (noCrime == null || noCrime.isEmpty()) && (noCode == null ||noCode.isEmpty())){
                            synonimsWin.detach();
                        } else {
                            binder.loadAll();
                            synonimsWin.invalidate();
                        }
                    }
                }
            }
        }
    }
    
    public static void view(Window parent, List<String> noCode, List<String> noCrime, List<String> noSegment){
        // Each list goes in under the key that `afterCompose` reads.
        Map<String, Object> params = new HashMap<>();
        params.put("noCode", noCode);
        params.put("noCrime", noCrime);
        params.put("noSegment", noSegment);
        final Window d = (Window) Executions.createComponents("forms/synonims.zul", parent, params);
        d.doHighlighted();
    }
    
}
