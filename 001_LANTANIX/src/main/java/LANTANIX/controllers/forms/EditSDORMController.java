/*
 * Backs a ZK dialog that edits an AnotherCD_ORM record passed in under the "sd" argument. The
 * record's type, "S" or "O", picks the window title and the dictionary that fills the action-type
 * list. The initiator is held as a DictUnit and the recipient as free text. afterCompose derives
 * both from the stored codes, and onClick$ok maps them back into codes before saving through
 * AFieldDAO and sending onSaveSD to the parent.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.DictUnit;
import LANTANIX.core.User;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SizesDAO;
import LANTANIX.dao.UserDAO;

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
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("editSDORMWin")

public class EditSDORMController {

    @Resource
    private Window editSDORMWin;

    // базовые компоненты, используемые здесь
    @Resource
    private UserDAO userDAO;
    @Resource
    private AFieldDAO aFieldDAO;

    @Resource
    private Listbox typeLB;

    @Resource
    private Datebox execDB;

    private AnnotateDataBinder binder;

    /**
     * The record being edited; it is changed in place by binder.saveAll and onClick$ok.
     */
    private AnotherCD_ORM selectedSD;

    /**
     * Selected initiator; afterCompose sets it to the list's placeholder when the stored code has
     * no dictionary entry.
     */
    private DictUnit initorDU;

    private String recipientText;

    /**
     * Filled on the first getInitors call and reused afterwards, so the placeholder chosen in
     * afterCompose is the same instance the list shows.
     */
    private List<DictUnit> initors;

    public AnotherCD_ORM getSelectedSD() {
        return selectedSD;
    }

    public void setSelectedSD(AnotherCD_ORM selectedSD) {
        this.selectedSD = selectedSD;
    }

    public DictUnit getInitorDU() {
        return initorDU;
    }

    public void setInitorDU(DictUnit initorDU) {
        this.initorDU = initorDU;
    }

    public String getRecipientText() {
        return recipientText;
    }

    public void setRecipientText(String recipientText) {
        this.recipientText = recipientText;
    }

    @AfterCompose
    public void afterCompose() {
        selectedSD = (AnotherCD_ORM) Executions.getCurrent().getArg().get("sd");
        // The record's initiator code is resolved in the Initiators dictionary to get the entry to
        // show as selected.
        initorDU = DictionariesDAO.getValue("Initiators", selectedSD.getInitorCode());
        if (initorDU == null) {
            initorDU = getInitors().get(0);
        }
        // The recipient text is loaded only when a non-empty code resolves in AdvInitiators;
        // otherwise it stays null.
        if (selectedSD.getRecipientCode() != null &&
                selectedSD.getRecipientCode().length() > 0) {
            DictUnit recipientDU = DictionariesDAO.getValue("AdvInitiators", selectedSD.getRecipientCode());
            if (recipientDU != null) {
                recipientText = recipientDU.getValue();
            }
        }
        // A type other than "S" or "O" (case ignored) leaves the window title unchanged.
        if ("S".equalsIgnoreCase(selectedSD.getType())) {
            editSDORMWin.setTitle("Редактирование СД");
        } else if ("O".equalsIgnoreCase(selectedSD.getType())) {
            editSDORMWin.setTitle("Редактирование ОРМ");
        }
        binder = new AnnotateDataBinder(editSDORMWin);
        binder.loadAll();
    }

    /**
     * The blank first entry sits at index 0, which validate rejects as no type chosen.
     */
    public List<DictUnit> getTypes() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
        DictUnit du = new DictUnit();
        du.setValue("");
        ret.add(du);
        if ("S".equalsIgnoreCase(selectedSD.getType())) {
            ret.addAll(DictionariesDAO.getValues("OtherSD"));
        } else if ("O".equalsIgnoreCase(selectedSD.getType())) {
            ret.addAll(DictionariesDAO.getValues("OtherORM"));
        }
        return ret;
    }

    public List<User> getUsers() {
        List<User> ret = new ArrayList<User>();
        // A blank User with no id leads the list and stands for no executor; onClick$ok turns it
        // into null.
        User none = new User();
        ret.add(none);
        ret.addAll(userDAO.getUsersUnblock(selectedSD.getDepartmentCode()));
        return ret;
    }

    public List<DictUnit> getInitors() {
        if (initors != null) return initors;
        List<DictUnit> ret = initors = new ArrayList<DictUnit>();
        DictUnit tmp = new DictUnit();
        tmp.setValue("-- не определено --");
        ret.add(tmp);
        DictionariesDAO.addValues("Initiators", ret);
        return ret;
    }

    /**
     * Returns AdvInitiators values under the selected initiator's code, keeping only entries with
     * a non-blank order; the list is empty when no initiator is set.
     */
    public List<String> getRecipients() {
        List<String> ret = new ArrayList<String>();
        if (initorDU != null) {
            List<DictUnit> ldu = DictionariesDAO.getValues("AdvInitiators", initorDU.getUnitCode());
            for (DictUnit du : ldu) {
                if (du.getOrder() != null && du.getOrder().trim().length() > 0) {
                    ret.add(du.getValue());
                }
            }
            return ret;
        } else {
            return ret;
        }
    }

    // валидация полей формы
    private void validate() {
        // An index of -1 means nothing is selected, and 0 is the blank entry from getTypes, so
        // both count as missing.
        if (typeLB.getSelectedIndex() <= 0) {
            throw new WrongValueException("Задайте пожалуйста тип действий.");
        }
        SizesDAO.needDateboxValidator(execDB);
    }

    /*
    #region обработчики Cancel и OK
     */


    // нажатие кнопки отмены
    public void onClick$cancel() {
        editSDORMWin.detach();
    }

    public void onClick$ok() {
        validate();
        binder.saveAll();
        // The placeholder user from getUsers has a null id, so it is replaced by null and no
        // executor is stored.
        if (selectedSD.getExecUser() != null &&
                selectedSD.getExecUser().getId() == null) {
            selectedSD.setExecUser(null);
        }
        selectedSD.setInitorCode(initorDU.getUnitCode());
        // Text that matches an AdvInitiators value stores its code. Unmatched text stores a null
        // code and is put in front of the responsible field, so text "A" with responsible "B"
        // gives "AB". Blank text clears the code.
        if (recipientText != null && recipientText.trim().length() > 0) {
            String code = DictionariesDAO.getCodeByMean("AdvInitiators", recipientText);
            selectedSD.setRecipientCode(code);
            if (code == null) {
                selectedSD.setResponsible(recipientText + selectedSD.getResponsible());
            }
        } else {
            selectedSD.setRecipientCode(null);
        }
        // Each save marks the record as not deleted before it is stored.
        selectedSD.setDeletedChar("N");
        aFieldDAO.save(selectedSD);
        Events.sendEvent("onSaveSD", editSDORMWin.getParent(), null);
        editSDORMWin.detach();
    }

    /* #endregion*/

    /*
    #region работа с этим диалоговым окном
     */

    public static void view(Window parent, AnotherCD_ORM selectedSD) {
        // Passes the record as the "sd" argument that afterCompose reads, then shows the created
        // dialog with doHighlighted.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sd", selectedSD);
        Window d = (Window) Executions.createComponents("forms/editSDORM.zul", parent, params);
        d.doHighlighted();
    }

    /* #endregion*/
}
