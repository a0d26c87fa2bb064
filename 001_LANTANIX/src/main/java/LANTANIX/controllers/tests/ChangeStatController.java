/*
 * Builds a time series of change counts for a ZK window and recomputes it each time the binder
 * reads `all`. `StatusUnit.getInitValues` creates the buckets for the window that ends at
 * `endDate`, sized by `step`. Counts from `TestsDAO.getChangeStat` are then written into the
 * bucket each row names. `afterCompose` must run first: it sets `endDate` to the current time and
 * builds the binder that later calls `getAll`.
 */
package LANTANIX.controllers.tests;

import LANTANIX.core.StatusUnit;
import LANTANIX.dao.TestsDAO;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("changeStatWin")
public class ChangeStatController {
    @Resource
    private Window changeStatWin;

    @Resource
    private TestsDAO testsDAO;

    private static final String pageName = "Статистика внесенных изменений.";
    private static final String fileName = "components/header.zul";

    public String getPageName() {
        return pageName;
    }

    public String getFileName() {
        return fileName;
    }

    private AnnotateDataBinder binder;

    private Date endDate;
    /**
     * Defaults to "hour" and is passed unchanged to both `StatusUnit.getInitValues` and the DAO,
     * so the two must read it the same way.
     */
    private String step = "hour";

    public Date getEndDate() {
        return endDate;
    }
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getStep() {
        return step;
    }
    public void setStep(String step) {
        this.step = step;
    }

    @AfterCompose
    public void afterCompose() {
        endDate = new Date();
        binder = new AnnotateDataBinder(changeStatWin);
        binder.loadAll();
    }

    public List<StatusUnit> getAll() {
        // Buckets that get no DAO row keep whatever value `getInitValues` gave them.
        List<StatusUnit> ret = StatusUnit.getInitValues(endDate, step);

        List<Object> objs = testsDAO.getChangeStat(endDate, step);
        if (objs != null)
            for (Object obj : objs) {
                // Each row is an Object[] holding a bucket index as a String and a Long count. One
                // leading zero is stripped, so "07" becomes "7" and then 7. An index of ret.size()
                // or more throws `IndexOutOfBoundsException`.
                Object[] v = (Object[]) obj;
                String idx = (String) v[0];
                if (idx.startsWith("0"))
                    idx = idx.substring(1);
                int i = Integer.parseInt(idx);
                StatusUnit u = ret.get(i);
                u.setValue((Long) v[1]);
            }

        // For any step other than "hour", bucket 0 is dropped after filling, so its count is lost
        // and each later bucket moves down one place.
        if (!"hour".equals(step))
            ret.remove(0);

        // Runs on the final list, after the removal above.
        StatusUnit.sizesCount(ret);

        return ret;
    }

}
