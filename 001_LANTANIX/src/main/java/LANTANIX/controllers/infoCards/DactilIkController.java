/*
 * Backs the fingerprint info-card window, editing the info card that CrimeModel has selected.
 * After composition it loads its bindings and passes itself to its parent through
 * onSpecPartDefine. Input from the finger and palm boxes updates the card and recomputes the
 * total, while the papilon boxes only store their values. onOK rejects the card when more papilon
 * prints were entered than the card holds. addORM saves an AdisORM record linked to the card
 * through CrimeAccountDAO.
 */
package LANTANIX.controllers.infoCards;

import LANTANIX.core.AdisORM;
import LANTANIX.core.InfoCard;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("dactilIK")
public class DactilIkController {
    @Resource
    private Window dactilIK;

    @Resource
    private CrimeModel crimeModel;
    @Resource
    private CrimeAccountDAO crimeAccountDAO;
    @Resource
    private Intbox fIB;
    @Resource
    private Intbox pIB;

    private AnnotateDataBinder binder;

    @AfterCompose
    public void doAfterCompose() {
        binder = new AnnotateDataBinder(dactilIK);
        binder.loadAll();
        Events.sendEvent("onSpecPartDefine", CommonModel.getParentWindow(dactilIK), dactilIK);
    }

    public void onTotalChange(ForwardEvent fe) {
        InputEvent ie = (InputEvent) fe.getOrigin();
        // Blank or whitespace-only text gives 0; any other text goes to new Integer untrimmed, so
        // it must be a plain integer or a NumberFormatException escapes.
        Integer val = ie.getValue().trim().length() > 0 ? new Integer(ie.getValue()) : new Integer(0);
        InfoCard ik = crimeModel.getSelectedIk();
        // Only the id fIB sets the finger count, and every other sender sets the palm count.
        if ("fIB".equals(((Intbox) ie.getTarget()).getId())) {
            ik.setFinger(val);
        } else {
            ik.setPalm(val);
        }
        // Null counts are skipped, so finger 5 and palm null give a total of 5.
        Integer tot = new Integer(0);
        if (ik.getFinger() != null) tot += ik.getFinger();
        if (ik.getPalm() != null) tot += ik.getPalm();
        ik.setTotal(tot);
        binder.loadAll();
    }

    public void onPapilonChange(ForwardEvent fe) {
        InputEvent ie = (InputEvent) fe.getOrigin();
        // Parses the same way as onTotalChange, so blank text counts as 0.
        Integer val = ie.getValue().trim().length() > 0 ? new Integer(ie.getValue()) : new Integer(0);
        InfoCard ik = crimeModel.getSelectedIk();
        // Unlike onTotalChange, no sum is derived here; the value is only stored and the bindings
        // are reloaded.
        if ("pfIB".equals(((Intbox) ie.getTarget()).getId())) {
            ik.setPapilonFinger(val);
        } else {
            ik.setPapilonPalm(val);
        }
        binder.loadAll();
    }

    public void onOK() {
        InfoCard ik = crimeModel.getSelectedIk();
        // Missing counts are compared as 0, so a card with no papilon values always passes.
        Integer f = (ik.getFinger() == null) ? new Integer(0) : ik.getFinger();
        Integer p = (ik.getPalm() == null) ? new Integer(0) : ik.getPalm();
        Integer pf = (ik.getPapilonFinger() == null) ? new Integer(0) : ik.getPapilonFinger();
        Integer pp = (ik.getPapilonPalm() == null) ? new Integer(0) : ik.getPapilonPalm();
        // For example, finger 2 and papilon finger 3 raise a WrongValueException on fIB, which
        // stops the OK handling.
        if (f < pf) {
            throw new WrongValueException(fIB, "В Папилон заведено больше отпечатков пальцев чем имелось на ИК.");
        }
        if (p < pp) {
            throw new WrongValueException(pIB, "В Папилон заведено больше отпечатков ладоней чем имелось на ИК.");
        }
    }

    /**
     * Builds the record with department code "07", the current time and the selected info card,
     * then saves it through crimeAccountDAO and reloads the bindings.
     */
    public void onClick$addORM() {
        AdisORM orm = new AdisORM();
        orm.setDepartCode("07");
        orm.setDate(new Date());
        orm.setIk(crimeModel.getSelectedIk());
        crimeAccountDAO.save(orm);
        binder.loadAll();
    }

}
