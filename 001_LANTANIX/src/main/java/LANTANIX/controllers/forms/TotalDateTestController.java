/*
 * Shows a table-and-column report taken from `TestsDAO.getTotalDateTestReport`, with a count of
 * bad values for each pair. `getAll` turns each row into a `myLine` for the data binder. Clicking
 * `goFix` on a row asks the DAO for text about that pair and shows it by throwing it as a ZK
 * `WrongValueException`.
 */
package LANTANIX.controllers.forms;

import LANTANIX.dao.TestsDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Controller
@Scope("idspace")
@AppliedTo("totalDateTestWin")
public class TotalDateTestController {

    @Resource
    private Window totalDateTestWin;
    @Resource
    private TestsDAO testsDAO;
    
    private AnnotateDataBinder binder;
    
    /**
     * One report row, holding table name, column name and bad-value count as strings.
     */
    public class myLine{
        private String table;
        private String column;
        private String badValues;

        public String getTable() {
            return table;
        }

        public void setTable(String table) {
            this.table = table;
        }

        public String getColumn() {
            return column;
        }

        public void setColumn(String column) {
            this.column = column;
        }

        public String getBadValues() {
            return badValues;
        }

        public void setBadValues(String badValues) {
            this.badValues = badValues;
        }
        
        public Boolean getIsBad(){
            // True for any value other than exactly "0", including null.
            return !"0".equals(badValues);
        }
    }
    
    @AfterCompose
    public void afterCompose(){
        binder = new AnnotateDataBinder(totalDateTestWin);
        binder.loadAll();
    }
    
    public List<myLine> getAll(){
        List<myLine> ret = new ArrayList<>();
        // Each row array is read by position: 0 is the table, 1 the column, 2 the bad-value count.
        // Arrays shorter than three elements throw `ArrayIndexOutOfBoundsException`.
        for(String[] l: testsDAO.getTotalDateTestReport()){
            myLine ml = new myLine();
            ml.table = l[0];
            ml.column = l[1];
            ml.badValues = l[2];
            ret.add(ml);
        }
        return ret;
    }

    public void onClick$goFix(ForwardEvent fe){
        // The click arrives forwarded; its origin target is the component carrying the row's
        // "myLine" attribute.
        Component target = fe.getOrigin().getTarget();
        myLine ml = (myLine) target.getAttribute("myLine");
        // No state changes here. ZK reports the exception's message, the DAO's text for this table
        // and column, to the user as an error.
        throw new WrongValueException(testsDAO.badDatesRequest(ml.table, ml.column));
    }
    
    public static void view(Window parent){
        // Opens the report window under the given parent with no arguments, shown highlighted.
        final Window d = (Window) Executions.createComponents("forms/totalDateTest.zul", parent, null);
        d.doHighlighted();
    }
    
}
