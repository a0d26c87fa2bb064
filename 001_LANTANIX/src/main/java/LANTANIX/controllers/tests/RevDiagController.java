/*
 * Runs consistency checks behind a diagnostics window. For each record type, it compares the
 * stored indicator counts of every record with counts recomputed through TestsDAO. It then writes
 * a tally into that type's result textbox. Every query is filtered by isLastYearOnly. getTotalIK
 * and getTotalDact also cache the row counts that bound the paged IK and Dact checks, so those
 * checks see rows only after the totals have been read. afterCompose builds the binder that the
 * handlers reuse, so it must run before them.
 */
package LANTANIX.controllers.tests;

import LANTANIX.controllers.forms.TotalDateTestController;
import LANTANIX.dao.TestsDAO;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * The idspace scope gives one controller instance per ZK ID space, and AppliedTo attaches it to
 * the component with id revDiagWin; the Resource fields below are resolved from that space.
 */
@Scope("idspace")
@Controller
@AppliedTo(value="revDiagWin")
public class RevDiagController {
    @Resource
    private Window revDiagWin;
    @Resource
    private TestsDAO testsDAO;
    
    /**
     * Result boxes for the text reports; each check handler writes only to its own box.
     */
    @Resource
    private Textbox resumeIK;
    @Resource
    private Textbox resumeCP;
    @Resource
    private Textbox resumeDact;
    @Resource
    private Textbox resumeSample;
    @Resource
    private Textbox resumePhoto;
    @Resource
    private Textbox resumeExpertz;
    @Resource
    private Textbox resumeCrime;

    private static final String pageName = "Диагностика индикаторов раскрытий/объединений/дубликатов. ";
    private static final String fileName = "components/header.zul";
    /**
     * Passed to every DAO query and starts true, so the first load counts last-year data only.
     */
    private Boolean isLastYearOnly = true;
    
    /**
     * Set in afterCompose; every handler relies on it, so none may run before composition.
     */
    private AnnotateDataBinder binder;
    
    /**
     * Row counts cached by getTotalIK and getTotalDact. They stay 0 until those getters run, and
     * at 0 the IK and Dact paging loops do no work. They keep the last read value until the
     * getters run again.
     */
    private int sizeIK = 0;
    private int sizeDact = 0;
    
    
    /**
     * Holds one record id with rev, uni and dou counters that start at 0 rather than null.
     */
    public class Statuses {
        private String id;
        private Integer rev = 0;
        private Integer uni = 0;
        private Integer dou = 0;
        
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Integer getRev() {
            return rev;
        }

        public void setRev(Integer rev) {
            this.rev = rev;
        }

        public Integer getUni() {
            return uni;
        }

        public void setUni(Integer uni) {
            this.uni = uni;
        }

        public Integer getDou() {
            return dou;
        }

        public void setDou(Integer dou) {
            this.dou = dou;
        }        
    }
    
    public String getPageName() {
        return pageName;
    }

    public String getFileName() {
        return fileName;
    }

    public Boolean getIsLastYearOnly() {
        return isLastYearOnly;
    }

    public void setIsLastYearOnly(Boolean isLastYearOnly) {
        this.isLastYearOnly = isLastYearOnly;
    }
    
    /**
     * Runs once the window is composed. loadAll reads every bound value, so any getTotal getter
     * bound in the page runs here and fills sizeIK and sizeDact.
     */
    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(revDiagWin);
        binder.loadAll();
    }
    
    /**
     * Queries the IK total for the current filter and caches it as an int for onClick$testIK; the
     * number is narrowed with intValue before being returned as text.
     */
    public String getTotalIK() {
        sizeIK = testsDAO.getTotalIK(isLastYearOnly).intValue();
        return "" + sizeIK;
    }
    
    public String getTotalCP() {
        return testsDAO.getTotalCP(isLastYearOnly).toString();
    }
    
    /**
     * Like getTotalIK, but caches the Dact total for onClick$testDact.
     */
    public String getTotalDact() {
        sizeDact = testsDAO.getTotalDact(isLastYearOnly).intValue();
        return "" + sizeDact;
    }
    
    public String getTotalSample() {
        return testsDAO.getTotalSample(isLastYearOnly).toString();
    }
    
    public String getTotalPhoto() {
        return testsDAO.getTotalPhoto(isLastYearOnly).toString();
    }
    
    public String getTotalExpertz() {
        return testsDAO.getTotalExpertz(isLastYearOnly).toString();
    }
    
    public String getTotalCrime() {
        return testsDAO.getTotalCrime(isLastYearOnly).toString();
    }
    
    /**
     * Reloads every binding, so the totals, and with them the cached sizes, are recomputed for the
     * current flag. The flag itself changes only through setIsLastYearOnly.
     */
    public void onCheck$lastYear() {
        binder.loadAll();
    }
    
    /**
     * Checks IK records page by page. In each row, value[0] is the id, and value[1] and value[2]
     * are the stored rev and uni counts. Both counts must be Integer, or the cast throws, and null
     * throws on intValue. Each row costs two more DAO calls to recount.
     */
    public void onClick$testIK(Event e) {
        int good = 0, minR = 0, maxR = 0, minU = 0, maxU = 0;
        // Offsets step by 50000 while below sizeIK, so sizeIK 120000 gives offsets 0, 50000 and
        // 100000. The step assumes each page covers 50000 rows.
        for (int offset = 0; offset < sizeIK; offset += 50000) {
            List<Object> lst = testsDAO.getStatusesIKs(offset, isLastYearOnly);
            Iterator<Object> iter = lst.iterator();
            while (iter.hasNext()) {
                Object[] value = (Object[]) iter.next();
                
                int revs = testsDAO.getIkRevs((String) value[0]);
                int unis = testsDAO.getIkUnis((String) value[0]);
                
                int fixr = ((Integer) value[1]).intValue();
                int fixu = ((Integer) value[2]).intValue();            

                // A row is good only when both counts match. A stored count above the recount is
                // an excess (maxR, maxU), and one below it is a shortfall (minR, minU). One row
                // can raise both an R and a U counter: revs 4 against fixr 2, with unis 0 against
                // fixu 1, adds to minR and maxU.
                if (revs == fixr) {
                    if (unis == fixu) good++;
                    else if (unis < fixu) maxU++;
                    else minU++;
                    continue;
                }
                if (revs < fixr) {
                    maxR++;
                    if (unis < fixu) maxU++;
                    else if (unis > fixu) minU++;
                    continue;
                }
                // Reached only when revs exceeds fixr, meaning the stored rev count is short.
                minR++;
                if (unis < fixu) maxU++;
                else if (unis > fixu) minU++;
            }
        }
        // The report lists passes, then excess and shortfall of the disclosure indicators, then of
        // the union indicators.
        String resume = "Успешно прошли проверку:  " + good;
        resume += "\nИзлишки в индикаторах раскрытий:  " + maxR;
        resume += "\nНедостатки в индикаторах раскрытий:  " + minR;
        resume += "\nИзлишки в индикаторах объединений:  " + maxU;
        resume += "\nНедостатки в индикаторах объединений:  " + minU;
        resumeIK.setValue(resume);
        // Refreshes this box's bindings after its value is set; the other result boxes are left as
        // they were.
        binder.loadComponent(resumeIK);
    }
    
    /**
     * Same comparison as the IK check, but the CP statuses arrive as one unpaged list, so no
     * cached size is involved.
     */
    public void onClick$testCP(Event e) {
        List<Object> lst = testsDAO.getStatusesCPs(isLastYearOnly); 
        int good = 0, minR = 0, maxR = 0, minU = 0, maxU = 0;
        Iterator<Object> iter = lst.iterator();
        while (iter.hasNext()) {
            Object[] value = (Object[]) iter.next();

            int revs = testsDAO.getCpRevs((String) value[0]);
            int unis = testsDAO.getCpUnis((String) value[0]);

            int fixr = ((Integer) value[1]).intValue();
            int fixu = ((Integer) value[2]).intValue();

            if (revs == fixr) {
                if (unis == fixu) good++;
                else if (unis < fixu) maxU++;
                else minU++;
                continue;
            }
            if (revs < fixr) {
                maxR++;
                if (unis < fixu) maxU++;
                else if (unis > fixu) minU++;
                continue;
            }
            minR++;
            if (unis < fixu) maxU++;
            else if (unis > fixu) minU++;
        }
        
        String resume = "Успешно прошли проверку:  " + good;
        resume += "\nИзлишки в индикаторах раскрытий:  " + maxR;
        resume += "\nНедостатки в индикаторах раскрытий:  " + minR;
        resume += "\nИзлишки в индикаторах объединений:  " + maxU;
        resume += "\nНедостатки в индикаторах объединений:  " + minU;
        resumeCP.setValue(resume);
        binder.loadComponent(resumeCP);
    }
    
    /**
     * Pages like the IK check but is bounded by sizeDact. Its second count comes from
     * getDactDoubs, so the report labels it as duplicate indicators.
     */
    public void onClick$testDact(Event e) {
        int good = 0, minR = 0, maxR = 0, minU = 0, maxU = 0;
        for (int offset = 0; offset < sizeDact; offset += 50000) {
            List<Object> lst = testsDAO.getStatusesDacts(offset, isLastYearOnly);
            Iterator<Object> iter = lst.iterator();
            while (iter.hasNext()) {
                Object[] value = (Object[]) iter.next();
                
                int revs = testsDAO.getDactRevs((String) value[0]);
                int unis = testsDAO.getDactDoubs((String) value[0]);
                
                int fixr = ((Integer) value[1]).intValue();
                int fixu = ((Integer) value[2]).intValue();
                
                if (revs == fixr) {
                    if (unis == fixu) good++;
                    else if (unis < fixu) maxU++;
                    else minU++;
                    continue;
                }
                if (revs < fixr) {
                    maxR++;
                    if (unis < fixu) maxU++;
                    else if (unis > fixu) minU++;
                    continue;
                }
                minR++;
                if (unis < fixu) maxU++;
                else if (unis > fixu) minU++;
            }
        }
        
        String resume = "Успешно прошли проверку:  " + good;
        resume += "\nИзлишки в индикаторах раскрытий:  " + maxR;
        resume += "\nНедостатки в индикаторах раскрытий:  " + minR;
        resume += "\nИзлишки в индикаторах дубликатов:  " + maxU;
        resume += "\nНедостатки в индикаторах дубликатов:  " + minU;
        resumeDact.setValue(resume);
        binder.loadComponent(resumeDact);
    }
    
    /**
     * Samples carry only a rev count, so value[1] is compared with getSampleRevs into three
     * tallies. For example, revs 2 against fixr 3 counts as an excess in maxi.
     */
    public void onClick$testSample(Event e) {
        List<Object> lst = testsDAO.getStatusesSamples(isLastYearOnly);
        int good = 0, mini = 0, maxi = 0;
        Iterator<Object> iter = lst.iterator();
        while (iter.hasNext()) {
            Object[] value = (Object[]) iter.next();
            
            int revs = testsDAO.getSampleRevs((String) value[0]);
            int fixr = ((Integer) value[1]).intValue();
            
            if (revs == fixr) {
                good++;
                continue;
            }
            if (revs < fixr) {
                maxi++;
                continue;
            }
            mini++;
        }
        String resume = "Успешно прошли проверку:  " + good;
        resume += "\nИзлишки в индикаторах раскрытий:  " + maxi;
        resume += "\nНедостатки в индикаторах раскрытий:  " + mini;
        resumeSample.setValue(resume);
        binder.loadComponent(resumeSample);
    }
    
    /**
     * Unpaged; compares rev and duplicate counts from getPhotoRevs and getPhotoDoubs, reporting
     * the second pair as duplicate indicators.
     */
    public void onClick$testPhoto(Event e) {
        List<Object> lst = testsDAO.getStatusesPhotos(isLastYearOnly);
        int good = 0, minR = 0, maxR = 0, minU = 0, maxU = 0;
        Iterator<Object> iter = lst.iterator();
        while (iter.hasNext()) {
            Object[] value = (Object[]) iter.next();
            
            int revs = testsDAO.getPhotoRevs((String) value[0]);
            int unis = testsDAO.getPhotoDoubs((String) value[0]);
            
            int fixr = ((Integer) value[1]).intValue();
            int fixu = ((Integer) value[2]).intValue();

            if (revs == fixr) {
                if (unis == fixu) good++;
                else if (unis < fixu) maxU++;
                else minU++;
                continue;
            }
            if (revs < fixr) {
                maxR++;
                if (unis < fixu) maxU++;
                else if (unis > fixu) minU++;
                continue;
            }
            minR++;
            if (unis < fixu) maxU++;
            else if (unis > fixu) minU++;
        }
        
        String resume = "Успешно прошли проверку:  " + good;
        resume += "\nИзлишки в индикаторах раскрытий:  " + maxR;
        resume += "\nНедостатки в индикаторах раскрытий:  " + minR;
        resume += "\nИзлишки в индикаторах дубликатов:  " + maxU;
        resume += "\nНедостатки в индикаторах дубликатов:  " + minU;
        resumePhoto.setValue(resume);
        binder.loadComponent(resumePhoto);
    }
    
    /**
     * Unpaged; compares rev and union counts from getExpertzRevs and getExpertzUnions.
     */
    public void onClick$testExpertz(Event e) {
        List<Object> lst = testsDAO.getStatusesExpertzs(isLastYearOnly);
        int good = 0, minR = 0, maxR = 0, minU = 0, maxU = 0;
        Iterator<Object> iter = lst.iterator();
        while (iter.hasNext()) {
            Object[] value = (Object[]) iter.next();
            
            int revs = testsDAO.getExpertzRevs((String) value[0]);
            int unis = testsDAO.getExpertzUnions((String) value[0]);
            
            int fixr = ((Integer) value[1]).intValue();
            int fixu = ((Integer) value[2]).intValue();

            if (revs == fixr) {
                if (unis == fixu) good++;
                else if (unis < fixu) maxU++;
                else minU++;
                continue;
            }
            if (revs < fixr) {
                maxR++;
                if (unis < fixu) maxU++;
                else if (unis > fixu) minU++;
                continue;
            }
            minR++;
            if (unis < fixu) maxU++;
            else if (unis > fixu) minU++;
        }
        
        String resume = "Успешно прошли проверку:  " + good;
        resume += "\nИзлишки в индикаторах раскрытий:  " + maxR;
        resume += "\nНедостатки в индикаторах раскрытий:  " + minR;
        resume += "\nИзлишки в индикаторах объединений:  " + maxU;
        resume += "\nНедостатки в индикаторах объединений:  " + minU;
        resumeExpertz.setValue(resume);
        binder.loadComponent(resumeExpertz);
    }
    
    /**
     * Unpaged; compares rev and union counts from getCrimeRevs and getCrimeUnions.
     */
    public void onClick$testCrime(Event e) {
        List<Object> lst = testsDAO.getStatusesCrimes(isLastYearOnly);
        int good = 0, minR = 0, maxR = 0, minU = 0, maxU = 0;
        Iterator<Object> iter = lst.iterator();
        while (iter.hasNext()) {
            Object[] value = (Object[]) iter.next();
            
            int revs = testsDAO.getCrimeRevs((String) value[0]);
            int unis = testsDAO.getCrimeUnions((String) value[0]);
            
            int fixr = ((Integer) value[1]).intValue();
            int fixu = ((Integer) value[2]).intValue();

            if (revs == fixr) {
                if (unis == fixu) good++;
                else if (unis < fixu) maxU++;
                else minU++;
                continue;
            }
            if (revs < fixr) {
                maxR++;
                if (unis < fixu) maxU++;
                else if (unis > fixu) minU++;
                continue;
            }
            minR++;
            if (unis < fixu) maxU++;
            else if (unis > fixu) minU++;
        }
        
        String resume = "Успешно прошли проверку:  " + good;
        resume += "\nИзлишки в индикаторах раскрытий:  " + maxR;
        resume += "\nНедостатки в индикаторах раскрытий:  " + minR;
        resume += "\nИзлишки в индикаторах объединений:  " + maxU;
        resume += "\nНедостатки в индикаторах объединений:  " + minU;
        resumeCrime.setValue(resume);
        binder.loadComponent(resumeCrime);
    }
    
    /**
     * Hands the window to TotalDateTestController.view for the full-date check; nothing here
     * touches the result boxes.
     */
    public void onClick$fullDateTest(Event e) {
        TotalDateTestController.view(revDiagWin);
    }
    
}
