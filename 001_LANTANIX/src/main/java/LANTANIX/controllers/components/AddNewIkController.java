/*
 * Drives a page for adding an InfoCard to the selected crime, limited to the trace type given by
 * CrimeModel.getCrimeAccType. getAllExpertz and getAllIK list the crime's expertises and existing
 * cards that match that type. Selecting a card reopens it, and selecting an expertise builds a new
 * card from it. onClick$expFict first saves a placeholder Expertz and then builds the card from
 * it. Every path stores the card in CrimeModel with the return label "traces" and calls
 * goTo("oneIK").
 */
package LANTANIX.controllers.components;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ImportsDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
@AppliedTo("addNewIkWin")
public class AddNewIkController {

    @Resource
    private Window addNewIkWin;
    
    @Resource
    private CrimeModel crimeModel;
    
    @Resource
    private ImportsDAO importsDAO;
    
    @Resource
    private SessionUser sessionUser;
    
    @Resource
    private UserModel userModel;

    // #############################################################
    // for header
    private static final String fileName = "components/header.zul";
    
    public String getPageName() {
        String title = "Добавление новой ИК.";
        return title;
    }

    public static String getFileName() {
        return fileName;
    }
    // #############################################################

    private AnnotateDataBinder binder;
    
    /**
     * Built on first request and then cached for the life of this controller, so later changes to
     * CrimeModel's lists do not show here.
     */
    private List<Expertz> exList = null;
    
    private List<InfoCard> ikList = null;
    
    @AfterCompose
    public void afterCompose(){
        binder = CommonModel.loadAll(binder, addNewIkWin);
    }
    
    /**
     * When a subtype code is set, only code1 is compared and the genus is ignored; otherwise the
     * genus code must match. For type "03", genus becomes "16" and subs "02", so only expertises
     * whose code1 is "02" are kept. For types other than 01, 02, 03, 04 and 09, both codes stay
     * empty. A null getExps gives an empty list.
     */
    public List<Expertz> getAllExpertz(){
        if (exList==null){
            exList = new ArrayList<Expertz>();
            // map the trace type to the expertise genus and, where set, its subtype
            String genus = "";
            String subs = "";
            if ("01".equals(crimeModel.getCrimeAccType())){
                genus = "09";
            } else if ("02".equals(crimeModel.getCrimeAccType())){
                genus = "16";
                subs = "01";
            } else if ("03".equals(crimeModel.getCrimeAccType())){
                genus = "16";
                subs = "02";
            } else if ("04".equals(crimeModel.getCrimeAccType())){
                genus = "16";
                subs = "06";
            } else if ("09".equals(crimeModel.getCrimeAccType())){
                genus = "02";
            }
            if (crimeModel.getExps()!=null){
                for (Expertz ex : crimeModel.getExps()){
                    if (subs.length()>0){
                        if (subs.equals(ex.getCode1())){
                            exList.add(ex);
                        }
                    } else if (genus.equals(ex.getGenusCode())){
                        exList.add(ex);
                    }
                }
            }
        }
        return exList;
    }
    
    /**
     * Keeps only cards whose type code equals the crime's trace type; a null getIk gives an empty
     * list.
     */
    public List<InfoCard> getAllIK(){
        if (ikList==null){
            ikList = new ArrayList<InfoCard>();
            if (crimeModel.getIk()!=null){
                for (InfoCard ik : crimeModel.getIk()){
                    if (crimeModel.getCrimeAccType().equals(ik.getTypeCode())){
                        ikList.add(ik);
                    }
                }
            }
        }
        return ikList;
    }
    
    /**
     * The card comes from the "ik" attribute of the clicked component. The return label and the
     * selected card are stored before goTo, so they are in place when the card page opens.
     */
    public void onClick$select(ForwardEvent fe){
        Component target = fe.getOrigin().getTarget();
        InfoCard ik = (InfoCard) target.getAttribute("ik");
        
        crimeModel.setReturnLabel("traces");
        crimeModel.setSelectedIk(ik);
        crimeModel.goTo("oneIK");
    }
        
    public void onClick$expGo(ForwardEvent fe){
        Component target = fe.getOrigin().getTarget();
        Expertz expertz = (Expertz) target.getAttribute("expertz");
        addIK(expertz);
    }
    
    /**
     * The department is resolved the same way as for a new portret: from the user's code through
     * Regions-EKC, or else from userModel's last department. The counters start at zero.
     * Production number, date and department are copied from the expertise, and both type and
     * subtype are set to the crime's trace type.
     */
    public void addIK(Expertz expertz){
        DictUnit department = null;
        String dCode = sessionUser.getUser().getDepartmentCode();
        if (dCode!=null){
            department = DictionariesDAO.getValue("Regions-EKC", dCode);
        } else {
            department = userModel.getLastDepartment();
        }
        InfoCard ik = new InfoCard(expertz, department);
        ik.setTotal(new Integer(0));
        ik.setFinger(new Integer(0));
        ik.setPalm(new Integer(0));
        ik.setPapilonFinger(new Integer(0));
        ik.setPapilonPalm(new Integer(0));
        ik.setNumTais(new Integer(0));
        ik.setProdNum(expertz.getNumber());
        ik.setProdDate(expertz.getArrivalDate());
        ik.setProdDepartmentCode(expertz.getDepartmentCode());
        ik.setTypeCode(crimeModel.getCrimeAccType());
        ik.setSubTypeCode(crimeModel.getCrimeAccType());
        
        crimeModel.setReturnLabel("traces");
        crimeModel.setSelectedIk(ik);
        crimeModel.goTo("oneIK");
    }
    
    public void onClick$expFict(){
        // Fixes the placeholder expertise's type code at "01".
        fictive("01");
    }
    
    /**
     * Builds a placeholder Expertz with "-" as number and initor code, and the current time as all
     * four dates, which share one Date object. The genus and code1 set for each trace type match
     * what getAllExpertz filters on; for example, type "02" gives genus "16" and code1 "01". For
     * other types, genus, department and group stay unset.
     */
    public void fictive(String type){
        Expertz exp = new Expertz();
        exp.setNumber("-");
        exp.setTypeCode(type);
        exp.setInitorCode("-");
        Date d = new Date();
        exp.setArrivalDate(d);
        exp.setStartDate(d);
        exp.setEndDate(d);
        exp.setConclusionDate(d);
        exp.setCrime(crimeModel.getSelectedCrime());
        
        if ("01".equals(crimeModel.getCrimeAccType())){
            exp.setGenusCode("09");
            exp.setDepartmentCode("07");
            exp.setGroupCode("071");
        } else if ("02".equals(crimeModel.getCrimeAccType())){
            exp.setGenusCode("16");
            exp.setCode1("01");
            exp.setDepartmentCode("07");
            exp.setGroupCode("073");
        } else if ("03".equals(crimeModel.getCrimeAccType())){
            exp.setGenusCode("16");
            exp.setCode1("02");
            exp.setDepartmentCode("07");
            exp.setGroupCode("073");
        } else if ("04".equals(crimeModel.getCrimeAccType())){
            exp.setGenusCode("16");
            exp.setCode1("06");
            exp.setDepartmentCode("07");
            exp.setGroupCode("073");
        } else if ("09".equals(crimeModel.getCrimeAccType())){
            exp.setGenusCode("02");
            exp.setDepartmentCode("05");
            exp.setGroupCode("052");
        }
        // Saved through importsDAO before addIK builds the card from it.
        importsDAO.save(exp);
        addIK(exp);
    }
}
