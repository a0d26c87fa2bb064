/*
 * Shows a highlighted report window with seven counts produced by a duplicate-repair run. The
 * static view method puts the int array into the creation arguments under the key "results" and
 * creates tests/repDubPers.zul under the given parent. When that page composes, afterCompose reads
 * the same key back, turns the first seven entries into strings, and loads the binder so the total
 * getters fill the page.
 */
package LANTANIX.controllers.tests;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("repDubPersWin") 
public class RepDubPersController {

    @Resource
    private Window repDubPersWin;

    private AnnotateDataBinder binder;

    /**
     * These fields hold the decimal text of results[0] through results[6]. The getters are read by
     * the binder, and the setters let the binder write values back.
     */
    private String total0, total1, total2, total3, total4, total5, total6;

    public String getTotal0() {
        return total0;
    }
    public void setTotal0(String total0) {
        this.total0 = total0;
    }
    public String getTotal1() {
        return total1;
    }
    public void setTotal1(String total1) {
        this.total1 = total1;
    }
    public String getTotal2() {
        return total2;
    }
    public void setTotal2(String total2) {
        this.total2 = total2;
    }
    public String getTotal3() {
        return total3;
    }
    public void setTotal3(String total3) {
        this.total3 = total3;
    }
    public String getTotal4() {
        return total4;
    }
    public void setTotal4(String total4) {
        this.total4 = total4;
    }
    public String getTotal5() {
        return total5;
    }
    public void setTotal5(String total5) {
        this.total5 = total5;
    }
    public String getTotal6() {
        return total6;
    }
    public void setTotal6(String total6) {
        this.total6 = total6;
    }
    
    @AfterCompose
    public void afterCompose() {
        // getArg returns the map passed to createComponents in view. A null array, or one with
        // fewer than seven entries, makes the following lines throw.
        int[] all = (int[])Executions.getCurrent().getArg().get("results");
        // Concatenating with an empty string converts the int to its decimal text; for example, 12
        // becomes "12".
        total0 = ""+all[0];
        total1 = ""+all[1];
        total2 = ""+all[2];
        total3 = ""+all[3];
        total4 = ""+all[4];
        total5 = ""+all[5];
        total6 = ""+all[6];
        // The binder is built after all seven fields are set, so the first loadAll already shows
        // the counts.
        binder = new AnnotateDataBinder(repDubPersWin); 
        binder.loadAll();
    }

    public static void view(Window parent, int[] results) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("results", results);
        Window d = (Window) Executions.createComponents("tests/repDubPers.zul", parent, params);
        // The new window is shown in highlighted mode over the parent window.
        d.doHighlighted();
    }
}
