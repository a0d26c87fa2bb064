/*
 * Handles a page that either opens an existing SubjectPortret or starts a new one for the selected
 * crime. Both click handlers set the return label "subports" and put the portret into the shared
 * CrimeModel before calling goTo("oneSP"). getPageName and getFileName supply a title and the
 * header.zul path.
 */
package LANTANIX.controllers.components;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("addNewCPwin")
public class AddNewCpController {

    @Resource
    private Window addNewCPwin;
    
    @Resource
    private CrimeModel crimeModel;
    
    @Resource
    private SessionUser sessionUser;
    
    @Resource
    private UserModel userModel;

    // #############################################################
    // for header
    private static final String fileName = "components/header.zul";
    
    public String getPageName() {
        String title = "Добавление нового СП.";
        return title;
    }

    public static String getFileName() {
        return fileName;
    }
    // #############################################################
    
    private AnnotateDataBinder binder;
    
    @AfterCompose
    public void afterCompose(){
        binder = CommonModel.loadAll(binder, addNewCPwin);
    }
    
    /**
     * The clicked component carries its SubjectPortret in the "cp" attribute. The selected crime
     * is taken from that portret, so the crime and the portret stored in CrimeModel agree.
     */
    public void onClick$select(ForwardEvent fe){
        Component target = fe.getOrigin().getTarget();
        SubjectPortret cp = (SubjectPortret) target.getAttribute("cp");
        
        crimeModel.setReturnLabel("subports");
        crimeModel.setSelectedSP(cp);
        crimeModel.setSelectedCrime(cp.getCrime());
        crimeModel.goTo("oneSP");
    }
    
    /**
     * The department comes from the user's own department code, looked up in the Regions-EKC
     * dictionary. When the user has no code, it falls back to userModel's last department. The new
     * portret is attached to the currently selected crime, which is left unchanged.
     */
    public void onClick$newCP(){
        DictUnit department = null;
        String dCode = sessionUser.getUser().getDepartmentCode();
        if (dCode!=null){
            department = DictionariesDAO.getValue("Regions-EKC", dCode);
        } else {
            department = userModel.getLastDepartment();
        }
        SubjectPortret sp = new SubjectPortret();
        sp.setCrime(crimeModel.getSelectedCrime());
        sp.setDepartmentCode(department.getUnitCode());
        
        crimeModel.setReturnLabel("subports");
        crimeModel.setSelectedSP(sp);
        crimeModel.goTo("oneSP");
    }
}
