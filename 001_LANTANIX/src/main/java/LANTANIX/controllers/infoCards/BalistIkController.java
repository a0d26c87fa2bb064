/*
 * Backs the ballistics info-card window with ZK data binding, working on the info card that
 * CrimeModel currently has selected. Once composed, it loads its bindings and hands itself to its
 * parent window through an onSpecPartDefine event. Input from the count boxes is written onto that
 * info card, the derived sums are recomputed, and the bindings are reloaded so the sums redraw.
 * onOK checks that the counts entered into TAIS do not exceed the counts on the card.
 */
package LANTANIX.controllers.infoCards;

import LANTANIX.core.InfoCard;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;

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
@AppliedTo("balistIK")
public class BalistIkController {

    @Resource
    private Window balistIK;

    @Resource
    private CrimeModel crimeModel;

    @Resource
    private Intbox fIB;
    @Resource
    private Intbox pIB;

    private AnnotateDataBinder binder;

    /**
     * Counts a missing value as zero so that sums and comparisons never unbox null; for example,
     * finger 3 and palm null give a total of 3.
     */
    private static int toInt(Integer v) {
        return v == null ? 0 : v;
    }

    @AfterCompose
    public void doAfterCompose() {
        // The binder is created and loaded before the parent is notified, so the parent receives a
        // window whose bindings are already filled.
        binder = new AnnotateDataBinder(balistIK);
        binder.loadAll();
        // Events.sendEvent is synchronous, so the parent handles this window, passed as the event
        // data, before this method returns.
        Events.sendEvent("onSpecPartDefine", CommonModel.getParentWindow(balistIK), balistIK);
    }

    /**
     * Any text that does not parse as an integer falls back to 0 through the catch, including an
     * empty box.
     */
    public void onTotalChange(ForwardEvent fe) {
        InputEvent ie = (InputEvent) fe.getOrigin();
        Integer val;
        try {
            val = new Integer(ie.getValue());
        } catch (NumberFormatException e) {
            val = new Integer(0);
        }
        InfoCard ik = crimeModel.getSelectedIk();
        // Only the box with id fIB updates the finger count, and input from any other sender
        // updates the palm count.
        if ("fIB".equals(((Intbox) ie.getTarget()).getId())) {
            ik.setFinger(val);
        } else {
            ik.setPalm(val);
        }
        // For example, finger 4 and palm 2 give a total of 6.
        ik.setTotal(toInt(ik.getFinger()) + toInt(ik.getPalm()));
        binder.loadAll();
    }

    public void onPapilonChange(ForwardEvent fe) {
        InputEvent ie = (InputEvent) fe.getOrigin();
        Integer val;
        try {
            val = new Integer(ie.getValue());
        } catch (NumberFormatException e) {
            val = new Integer(0);
        }
        InfoCard ik = crimeModel.getSelectedIk();
        if ("pfIB".equals(((Intbox) ie.getTarget()).getId())) {
            ik.setPapilonFinger(val);
        } else {
            ik.setPapilonPalm(val);
        }
        // numTais is derived from the two papilon counts the same way that total is derived from
        // finger and palm.
        ik.setNumTais(toInt(ik.getPapilonFinger()) + toInt(ik.getPapilonPalm()));
        binder.loadAll();
    }

    public void onOK() {
        InfoCard ik = crimeModel.getSelectedIk();
        Integer f = ik.getFinger();
        Integer p = ik.getPalm();
        Integer pf = ik.getPapilonFinger();
        Integer pp = ik.getPapilonPalm();
        // Throwing WrongValueException marks the named box as invalid and aborts the OK handling;
        // for example, finger 2 and papilonFinger 3 fail here.
        if (toInt(f) < toInt(pf)) {
            throw new WrongValueException(fIB, "В ТАИС заведено больше пуль чем имелось на ИК.");
        }
        if (toInt(p) < toInt(pp)) {
            throw new WrongValueException(pIB, "В ТАИС заведено больше гильз чем имелось на ИК.");
        }
    }
}
