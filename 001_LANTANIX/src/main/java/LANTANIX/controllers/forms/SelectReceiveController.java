/*
 * Lists InfoCard records for the current crime account type and the user's department, filtered by
 * two text values bound to the page, and lets the user pick one. The getters feed the ZK data
 * binder: `getTitle` builds the heading and `getInfocards` runs the query on each binder load. The
 * start click writes `filter` and `papilon` through their setters and then reloads, which runs the
 * query again. Picking a card hands it to the parent window as an `onSelectIK` event and closes
 * this window.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.core.InfoCard;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;

import java.util.List;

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
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("selectReceiveWin")
public class SelectReceiveController {
    
    @Resource
    private Window selectReceiveWin;
    @Resource
    private CrimeModel crimeModel;
    @Resource
    private CrimeAccountDAO crimeAccountDAO;
    @Resource
    private SessionUser sessionUser;    
    @Resource
    private UserModel userModel;
    
    private AnnotateDataBinder binder;
    
    /**
     * Both values start as empty strings rather than null, so the first load passes "" to the DAO
     * for each.
     */
    private String filter = "";
    private String papilon = "";

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getPapilon() {
        return papilon;
    }

    public void setPapilon(String papilon) {
        this.papilon = papilon;
    }


    @AfterCompose
    public void afterCompose(){
        // The binder has to exist here because both click handlers use it; `loadAll` reads
        // whichever getters the page binds.
        binder = new AnnotateDataBinder(selectReceiveWin);
        binder.loadAll();
    }
    
    public String getTitle(){
        // Each code is compared on the literal, so a null type gives no exception. It falls
        // through to the empty title, as does any code other than 01, 02, 03, 04 or 09.
        if("01".equals(crimeModel.getCrimeAccType())){
            return "Ожидаемые поступления ИК (следы рук)";
        }
        if("02".equals(crimeModel.getCrimeAccType())){
            return "Ожидаемые поступления ИК (следы обуви)";
        }
        if("03".equals(crimeModel.getCrimeAccType())){
            return "Ожидаемые поступления ИК (следы орудий взлома)";
        }
        if("04".equals(crimeModel.getCrimeAccType())){
            return "Ожидаемые поступления ИК (следы протекторов шин)";
        }
        if("09".equals(crimeModel.getCrimeAccType())){
            return "Ожидаемые поступления ИК (следы нарезного огнестрельного оружия)";
        }
        return "";
    }
    
    public List<InfoCard> getInfocards(){
        // The session user's department code wins. If it is null, the unit code of `userModel`'s
        // last department is used. If that department is also null, the method returns null rather
        // than an empty list, so the bound view gets no rows.
        String depCode = sessionUser.getUser().getDepartmentCode();
        if(depCode == null){
            DictUnit dep = userModel.getLastDepartment();
            if (dep == null){
                return null;
            }
            depCode = dep.getUnitCode();
        }
        return crimeAccountDAO.getReceiveIK(filter, papilon, crimeModel.getCrimeAccType(), depCode);
    }
    
    public void onClick$start(){
        // Order matters: `saveAll` pushes the typed filter values into the setters before
        // `loadAll` re-reads `getInfocards`. Reversing the two calls would show the old results.
        binder.saveAll();
        binder.loadAll();
    }
    
    public void onClick$sel(Event e){
        // A forwarded click is unwrapped to its origin, so `getTarget` is the clicked component
        // that carries the "ik" attribute.
        if(e instanceof ForwardEvent){
            e = ((ForwardEvent)e).getOrigin();
        }
        InfoCard ik = (InfoCard) e.getTarget().getAttribute("ik");
        // `sendEvent` runs the parent's handler at once, while this window is still attached. The
        // window is detached only afterwards.
        Events.sendEvent("onSelectIK", selectReceiveWin.getParent(), ik);
        selectReceiveWin.detach();
    }
    
    public static void view(Window parent){
        // Creates the window from the zul under the given parent with no arguments and shows it
        // highlighted.
        final Window d = (Window) Executions.createComponents("forms/selectReceiveIK.zul", parent, null);
        d.doHighlighted();
    }
    
}
