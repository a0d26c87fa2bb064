/*
 * Drives a connection-audit window that lists login records filtered by a date range and a
 * department. The binder reads getAll, which passes the three filter fields to
 * UserDAO.getAuditLogins. The department list starts with an "all departments" entry, and choosing
 * a department reloads every binding so the list is fetched again.
 */
package LANTANIX.controllers;

import LANTANIX.core.AuditLogin;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserDAO;

import java.util.ArrayList;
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
@AppliedTo("sessionsWin")
public class SessionsController {
    @Resource
    private Window sessionsWin;
    @Resource
    private UserDAO userDAO;

    private static final String pageName = "Аудит соединений.";
    private static final String fileName = "components/header.zul";

    private AnnotateDataBinder binder;

    /**
     * Set through the binder's setters and passed to the DAO as they are, nulls included. Only a
     * change in the department listbox triggers a reload here.
     */
    private Date begDate, endDate;
    private DictUnit depart;

    public Date getBegDate() {
        return begDate;
    }

    public void setBegDate(Date begDate) {
        this.begDate = begDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public DictUnit getDepart() {
        return depart;
    }

    public void setDepart(DictUnit depart) {
        this.depart = depart;
    }

    public String getPageName() {
        return pageName;
    }

    public String getFileName() {
        return fileName;
    }

    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(sessionsWin);
        binder.loadAll();
    }

    /**
     * Builds a new list on each call. The first item is a placeholder with only its value set,
     * followed by the "Regions-EKC" dictionary entries.
     */
    public List<DictUnit> getDeparts() {
        List<DictUnit> ret = new ArrayList<>();
        DictUnit none = new DictUnit();
        none.setValue("все отделы");
        ret.add(none);

        DictionariesDAO.addValues("Regions-EKC", ret);
        return ret;
    }

    /**
     * Reloading all bindings makes getAll run again with the newly bound depart.
     */
    public void onSelect$depLB() {
        binder.loadAll();
    }

    public List<AuditLogin> getAll() {
        return userDAO.getAuditLogins(begDate, endDate, depart);
    }
}
