/*
 * Moves the records collected in `CrimeModel` for the selected crime onto another crime,
 * `mainCrime`, then retires the selected one. `view` passes `mainCrime` as a creation argument,
 * and `afterCompose` reads it back. The slitie click reassigns and saves, in turn, subject
 * portraits, CD and ORM entries, evidences and documents, expertises and Omp records. It then
 * flags the old crime as deleted and navigates to the "oneCrime" page with `mainCrime` selected.
 * The two string getters show totals taken from the model.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.Crime;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.Omp;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.ExpertzDAO;
import LANTANIX.zk.MainLayoutComposer;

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
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Controller
@Scope("idspace")
@AppliedTo("slitieMakerWin")
public class SlitieMakerControlller {
    @Resource
    private Window slitieMakerWin;
    @Resource
    private CrimeModel crimeModel;
    @Resource
    private CrimesDAO crimesDAO;
    @Resource
    private ExpertzDAO expertzDAO;
    @Resource
    private AFieldDAO aFieldDAO;
    
    private AnnotateDataBinder binder;
    
    private Crime mainCrime;
    
    
    @AfterCompose
    public void afterCompose(){
        // `mainCrime` exists only as the "mainCrime" argument that `view` puts into the creation
        // map.
        mainCrime = (Crime) Executions.getCurrent().getArg().get("mainCrime");
        binder = new AnnotateDataBinder(slitieMakerWin);
        binder.loadAll();
    }
    
    public String getEvidences(){
        // The parenthesised sum is computed before the string concatenation, so 3 evidences and 2
        // documents give "5", not "32".
        return "" + (crimeModel.getTotalEvid() + crimeModel.getTotalDocs());
    }
    
    public String getAllCDORM(){
        // Same pattern as `getEvidences`: with 4 CD and 1 ORM entries the result is "5".
        return "" + (crimeModel.getTotalCD() + crimeModel.getTotalORM());
    }
    
    public void onClick$slitie(){
        List<SubjectPortret> lsp = crimeModel.getSp();
        if(lsp != null){
            for(SubjectPortret sp: lsp){
                sp.setCrime(mainCrime);
                crimesDAO.save(sp);
            }
        }
        
        // A null CD list is replaced by an empty one, so the ORM entries are still saved when
        // there are no CD entries.
        List<AnotherCD_ORM> la = crimeModel.getAnotherCD();
        if(la == null){
            la = new ArrayList<>();
        }
        la.addAll(crimeModel.getAnotherORM());
        for(AnotherCD_ORM a: la){
            a.setCrime(mainCrime);
            aFieldDAO.save(a);
        }
        
        // Evidences and documents are merged the same way and saved together through `crimesDAO`.
        List<Evidence> lev = crimeModel.getEvidences();
        if(lev == null){
            lev = new ArrayList<>();
        }
        lev.addAll(crimeModel.getDocuments());
        for (Evidence ev: lev){
            ev.setCrime(mainCrime);
            crimesDAO.save(ev);
        }
        
        List<Expertz> lex = crimeModel.getExps();
        if(lex != null){
            for(Expertz ex: lex){
                ex.setCrime(mainCrime);
                expertzDAO.save(ex,null,null,null);
            }
        }
        
        List<Omp> lomp = crimeModel.getOmps();
        if(lomp != null){
            for (Omp o: lomp){
                // Each Omp is reloaded through the DAO first. Only the reloaded instance gets the
                // new crime and is saved, not the list element.
                Omp omp = crimesDAO.reload(o);
                omp.setCrime(mainCrime);
                crimesDAO.save(omp);
            }
        }
        
        // The old crime is kept and marked with "Y" only after all its records have been moved to
        // `mainCrime`.
        crimeModel.getSelectedCrime().setDeletedChar("Y");
        crimesDAO.save(crimeModel.getSelectedCrime());
        
        // The selection is switched before navigating, so the "oneCrime" page opens on
        // `mainCrime`.
        crimeModel.setSelectedCrime(mainCrime);
        MainLayoutComposer.goTo("oneCrime");
    }
    
    public void onClick$cancel(){
        // Closes the window without saving anything.
        slitieMakerWin.detach();
    }

    public static void view(Window parent, Crime goodCrime){
        // Key "mainCrime" must match the one read in `afterCompose`.
        Map<String, Object> params = new HashMap<>();
        params.put("mainCrime", goodCrime);
        final Window d = (Window) Executions.createComponents("forms/slitieMaker.zul", parent, params);
        d.doHighlighted();
    }
    
}
