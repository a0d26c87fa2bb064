/*
 * Loads the track info-card window's bindings when it is composed, then synchronously passes the
 * window to its parent through an onSpecPartDefine event; it defines no other handlers.
 */
package LANTANIX.controllers.infoCards;

import LANTANIX.dao.CommonModel;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("trackIK")
public class TrackController {

    @Resource
    private Window trackIK;

    private AnnotateDataBinder binder;

    @AfterCompose
    public void doAfterCompose() {
        binder = new AnnotateDataBinder(trackIK);
        binder.loadAll();
        // The event is sent after loadAll, so the parent receives a window whose bindings are
        // already loaded.
        Events.sendEvent("onSpecPartDefine", CommonModel.getParentWindow(trackIK), trackIK);
    }


}
