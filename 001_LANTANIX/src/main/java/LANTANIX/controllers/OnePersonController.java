/*
 * Backs the onePersonWin window, which shows a summary of the person or corpse currently selected
 * in personModel. Boolean getters tell the page which sections have data. Click handlers open
 * edit, delete and repair dialogs or move to other pages. The list getters walk the person's
 * dactocards, photos and samples and ask crimesDAO for linked records, removing duplicates as they
 * go. The binder is built in afterCompose, and the save and execute handlers reuse it to reload
 * the window after a dialog changes the model.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.InfoController;
import LANTANIX.controllers.forms.DeletePersonController;
import LANTANIX.controllers.forms.EditCorpseController;
import LANTANIX.controllers.forms.EditDactocardController;
import LANTANIX.controllers.forms.EditPersonController;
import LANTANIX.controllers.forms.EditPhotoController;
import LANTANIX.controllers.forms.EditSampleController;
import LANTANIX.controllers.forms.RepairPersonController;
import LANTANIX.core.Crime;
import LANTANIX.core.Dactocard;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Person;
import LANTANIX.core.Photo;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.Sample;
import LANTANIX.core.SubjectPortret;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.dao.ReportRTF_DAO;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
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

/**
 * Контроллер для окна onePersonWin.
 */
@Scope("idspace")
@Controller
@AppliedTo("onePersonWin")
public class OnePersonController {
    ////////////////////////////////////////////////////////////////////////////
    // Bean's fields, it's initialize by Spring 
    // when the component page initialize
    @Resource
    private Window onePersonWin;
    /**
     * Holds the selected person and its collections; every getter and handler below reads from it.
     */
    @Resource
    private PersonModel personModel;
    @Resource
    private CrimeModel crimeModel;
    @Resource
    private CrimesDAO crimesDAO;
    @Resource
    private ReportRTF_DAO reportRTF_DAO;

    ////////////////////////////////////////////////////////////////////////////
    // Other fields and their init
    private static final String[] pageNames = {"Сводка информации о лице.",
                                               "Сводка информации о трупе."};
    /**
     * The header page path, exposed through getFileName.
     */
    private static final String fileName = "components/header.zul";
    private AnnotateDataBinder binder;
    
    /**
     * Picks the first title when getNotCorpse is true and the second otherwise, so a corpse record
     * gets the corpse summary title.
     */
    public String getPageName(){
        if(personModel.getNotCorpse()){
            return pageNames[0];}
        else return pageNames[1];
    }
    public String getFileName(){
        return fileName;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Event handlers
    @AfterCompose
    public void afterCompose(){
        // Later handlers call loadAll on this binder, so they depend on this method having run
        // first.
        binder = new AnnotateDataBinder(onePersonWin);
        binder.loadAll();
    }
    
    /**
     * Returns true only for a non-null, non-empty list, so a null list counts as empty. The
     * matching NotExist getter returns the negation.
     */
    public Boolean getDactocardsExist(){
        if(personModel.getDactocards() != null
                && personModel.getDactocards().size() > 0){return true;} 
        else return false;
    }
    public Boolean getDactocardsNotExist(){return !getDactocardsExist();}
    public Boolean getPhotosExist(){
        if(personModel.getPhotos() != null
                && personModel.getPhotos().size() > 0){return true;} 
        else return false;
    }
    public Boolean getPhotosNotExist(){return !getPhotosExist();}
    public Boolean getKupuresExist(){
        if(personModel.getBadDocs() != null
                && personModel.getBadDocs().size() > 0){return true;} 
        else return false;
    }
    public Boolean getKupuresNotExist(){return !getKupuresExist();}
    public Boolean getSamplesExist(){
        if(personModel.getSamples() != null
                && personModel.getSamples().size() > 0){return true;} 
        else return false;
    }
    public Boolean getSamplesNotExist(){return !getSamplesExist();}
    public Boolean getEpizodExist(){
        if(personModel.getEpizodes() != null
                && personModel.getEpizodes().size() > 0){return true;} 
        else return false;
    }
    public Boolean getEpizodNotExist(){return !getEpizodExist();}
    /**
     * Opens the person form when getNotCorpse is true and the corpse form otherwise.
     */
    public void onClick$edit(){
        if(personModel.getNotCorpse()){
            EditPersonController.view(onePersonWin);}
        else {
            EditCorpseController.view(onePersonWin);}

    }
    public void onSavePerson(){
        // Passes the current selection back through its setter, then reloads every binding on the
        // window from the models.
        personModel.setSelectedPerson(personModel.getSelectedPerson());
        binder.loadAll();
    }
    /**
     * перейти к сведениям по преступлению. 
     * @param fe - событие, цель которого хранит преступление в атрибуте "crime"
     */
    public void onClick$goCrime(ForwardEvent fe){
        // For a forwarded event, the origin's target is the clicked component, which carries the
        // crime in its "crime" attribute.
        Component target = fe.getOrigin().getTarget();
        Crime crime = (Crime) target.getAttribute("crime");
        // A crime whose id is "empty fabula" has no general part, so an info message is shown
        // instead of opening the crime page.
        if(!"empty fabula".equals(crime.getId())){
            crimeModel.setSelectedCrime(crime);
            MainLayoutComposer.goTo("oneCrime");}
        else {
            InfoController.view(onePersonWin, 
                    "Общая часть преступления отсутствует.");
        }
    }
    public void onClick$editDact(ForwardEvent fe){
        Component target = fe.getOrigin().getTarget();
        Dactocard card = (Dactocard) target.getAttribute("dact");
        // The edit-button flag is cleared before each of the dactocard, photo and sample dialogs
        // opens.
        personModel.setEditButtonNeed(false);
        EditDactocardController.view(onePersonWin, card);
    }
    public void onClick$editPhoto(ForwardEvent fe){
        Component target = fe.getOrigin().getTarget();
        Photo ph = (Photo) target.getAttribute("photo");
        personModel.setEditButtonNeed(false);
        EditPhotoController.view(onePersonWin, ph);
    }
    public void onClick$editSample(ForwardEvent fe){
        Component target = fe.getOrigin().getTarget();
        Sample card = (Sample) target.getAttribute("sample");
        personModel.setEditButtonNeed(false);
        EditSampleController.view(onePersonWin, card);
    }
    public void onSave(){
        personModel.setSelectedPerson(personModel.getSelectedPerson());
        binder.loadAll();
    }
    public Boolean getIsDeleted(){
        // Compares ignoring case, so "y" and "Y" both mean deleted. A null or any other value
        // means not deleted.
        return "Y".equalsIgnoreCase(personModel.getSelectedPerson().getDeletedChar());
    }
    public Boolean getNotDeleted(){return !getIsDeleted();}
    
    /**
     * Событие нажатия на кнопку удаления лица.
     */
    public void onClick$remove(){
        DeletePersonController.view(onePersonWin);
    }
    /**
     * событие нажатия на кнопку восстановления лица.
     */
    public void onClick$repair(){
        RepairPersonController.view(onePersonWin);
    }
    /**
     * событие нажатия на кнопку просмотра истории изменений лица.
     */
    public void onClick$audit(){
        MainLayoutComposer.goTo("histPerson");
    }

    /**
     * Does the same as onSave, except that the binder is replaced by the one CommonModel.loadAll
     * returns.
     */
    public void onExecute(){
        personModel.setSelectedPerson(personModel.getSelectedPerson());
        binder = CommonModel.loadAll(binder, onePersonWin);
    }

    /**
     * Looks only at dactocards flagged as having doubles. For each double pair it takes the person
     * on the other card: if d is card 1, the person of card 2 is used. The list of dactocards is
     * iterated directly, so it must not be null here. Each call queries the DAO again.
     */
    public List<Person> getDactDoubles(){
        List<Person> ret = new ArrayList<>();
        for(Dactocard d : personModel.getDactocards()){
            if(d.getHasDoubles()){
                List<Revelation> rs = crimesDAO.getDoubles(d);
                for(Revelation rev : rs){
                    Person p;
                    // Compares by equals, so d must match the stored card for the correct side to
                    // be chosen.
                    if(d.equals(rev.getDactocard1()))
                        p = rev.getDactocard2().getPerson();
                    else p = rev.getDactocard1().getPerson();
                    // contains relies on Person.equals. Order of first appearance is kept and
                    // repeats are dropped.
                    if(!ret.contains(p)) ret.add(p);
                }
            }
        }
        return ret;
    }
    /**
     * For each dactocard flagged with revelations, collects the first info card of every
     * revelation, without repeats.
     */
    public List<InfoCard> getDactRevs(){
        List<InfoCard> ret = new ArrayList<>();
        for(Dactocard d : personModel.getDactocards()){
            if(d.getHasRevelations()){
                List<Revelation> rs = crimesDAO.getRevelations(d);
                for(Revelation rev : rs){
                    InfoCard ik = rev.getInfoCard1();
                    if(!ret.contains(ik)) ret.add(ik);
                }
            }
        }
        return ret;
    }
    /**
     * Works in two steps. Each revelation's first info card ik0 is prepared through setParameters
     * and checked for unions. The unions of the crime behind ik0's expertise are then scanned, and
     * for each union the card on the other side from ik0 is collected.
     */
    public List<InfoCard> getDactUnis(){
        List<InfoCard> ret = new ArrayList<>();
        for(Dactocard d : personModel.getDactocards()){
            if(d.getHasRevelations()){
                List<Revelation> rs = crimesDAO.getRevelations(d);
                for(Revelation rev : rs){
                    InfoCard ik0 = rev.getInfoCard1();
                    // Runs before getHasUnions is read on the same card.
                    crimesDAO.setParameters(ik0, false);
                    if(ik0.getHasUnions()){
                        List<Revelation> us = 
                                crimesDAO.getUnions(ik0.getExpertz().getCrime());
                        for(Revelation u : us){
                            InfoCard ik = null;
                            if(ik0.equals(u.getInfoCard1())) ik = u.getInfoCard2();
                            else if(ik0.equals(u.getInfoCard2())) ik = u.getInfoCard1();
                            // Unions in which ik0 is on neither side leave ik null and are
                            // skipped.
                            if(ik != null && !ret.contains(ik)) ret.add(ik);
                        }
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Does the same as getDactRevs, but for photos: the first subject portrait of each photo
     * revelation is collected, without repeats.
     */
    public List<SubjectPortret> getPortRevs(){
        List<SubjectPortret> ret = new ArrayList<>();
        for(Photo p : personModel.getPhotos()){
            if(p.getHasRevelations()){
                List<RevelationCP> rs = crimesDAO.getRevelations(p);
                for(RevelationCP rev : rs){
                    SubjectPortret sp = rev.getCp1();
                    if(!ret.contains(sp)) ret.add(sp);
                }
            }
        }
        return ret;
    }
    /**
     * Mirrors getDactUnis for portraits. Each first portrait is prepared with setParameters(sp0,
     * "07"), and then the portrait on the other side of each union of its crime is gathered.
     */
    public List<SubjectPortret> getPostUnis(){
        List<SubjectPortret> ret = new ArrayList<>();
        for(Photo p : personModel.getPhotos()){
            if(p.getHasRevelations()){
                List<RevelationCP> rs = crimesDAO.getRevelations(p);
                for(RevelationCP rev : rs){
                    SubjectPortret sp0 = rev.getCp1();
                    crimesDAO.setParameters(sp0, "07");
                    if(sp0.getHasUnions()){
                        List<RevelationCP> us = 
                                crimesDAO.getUnionCPs(sp0.getCrime());
                        for(RevelationCP u : us){
                            SubjectPortret sp = null;
                            if(sp0.equals(u.getCp1())) sp = u.getCp2();
                            else if(sp0.equals(u.getCp2())) sp = u.getCp1();
                            // A union that involves neither side of sp0 gives null and is ignored.
                            if(sp != null && !ret.contains(sp)) ret.add(sp);
                        }
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Only samples whose folder type code is "02", "03" or "04" and that are flagged with
     * revelations take part. A sample with any other code, such as "01", is skipped. s.getFolder()
     * must be non-null.
     */
    public List<InfoCard> getTrasolRevs(){
        List<InfoCard> ret = new ArrayList<>();
        for(Sample s : personModel.getSamples()){
            String type = s.getFolder().getTypeCode();
            if(("02".equals(type)||"03".equals(type)||"04".equals(type)) 
                    && s.getHasRevelations()){
                List<Revelation> rs = crimesDAO.getRevelations(s);
                for(Revelation rev : rs){
                    InfoCard ik = rev.getInfoCard1();
                    if(!ret.contains(ik)) ret.add(ik);
                }
            }
        }
        return ret;
    }
    /**
     * Uses the same sample filter as getTrasolRevs, then follows the same two-step union walk as
     * getDactUnis, collecting the info card on the other side of each union.
     */
    public List<InfoCard> getTrasolUnis(){
        List<InfoCard> ret = new ArrayList<>();
        for(Sample s : personModel.getSamples()){
            String type = s.getFolder().getTypeCode();
            if(("02".equals(type)||"03".equals(type)||"04".equals(type)) 
                    && s.getHasRevelations()){
                List<Revelation> rs = crimesDAO.getRevelations(s);
                for(Revelation rev : rs){
                    InfoCard ik0 = rev.getInfoCard1();
                    // Runs before getHasUnions is read on the same card.
                    crimesDAO.setParameters(ik0, false);
                    if(ik0.getHasUnions()){
                        List<Revelation> us = 
                                crimesDAO.getUnions(ik0.getExpertz().getCrime());
                        for(Revelation u : us){
                            InfoCard ik = null;
                            if(ik0.equals(u.getInfoCard1())) ik = u.getInfoCard2();
                            else if(ik0.equals(u.getInfoCard2())) ik = u.getInfoCard1();
                            if(ik != null && !ret.contains(ik)) ret.add(ik);
                        }
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Распечатка.
     */
    public void onClick$print(){
        // Hands printing to the report DAO; this controller passes it no arguments.
        reportRTF_DAO.showPersonLinks();
    }
}
