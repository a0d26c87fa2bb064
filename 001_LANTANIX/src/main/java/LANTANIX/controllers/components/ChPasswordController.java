/*
 * Lets the logged-in user change their password. The old password must match the stored hash, and
 * the new one must be typed the same way twice. On success the session user's password is replaced
 * with the new hash and saved through userDAO, then the window closes. The none button just closes
 * it.
 */
package LANTANIX.controllers.components;

import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserDAO;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.security.providers.encoding.ShaPasswordEncoder;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("chPasswordWin")
public class ChPasswordController {

    @Resource
    private Window chPasswordWin;
    @Resource
    private Textbox old;
    @Resource
    private Textbox new1;
    @Resource
    private Textbox new2;

    @Resource
    private SessionUser sessionUser;
    @Resource
    private UserDAO userDAO;

    /**
     * Closes the dialog without saving anything.
     */
    public void onClick$none(){
        chPasswordWin.detach();
    }

    public void onClick$change(){

        String oldPass = old.getText();
        String newPass1 = new1.getText();
        String newPass2 = new2.getText();

        // Empty fields are checked in the order old, new, repeat, so the error marks the first
        // empty box.
        if(oldPass == null || oldPass.length() == 0){
            throw new WrongValueException(old, "Нужно ввести прежний пароль.");
        }

        if(newPass1 == null || newPass1.length() == 0){
            throw new WrongValueException(new1, "Нужно ввести новый пароль.");
        }

        if(newPass2 == null || newPass2.length() == 0){
            throw new WrongValueException(new2, "Нужно ввести новый пароль повторно.");
        }

        // хешируем прежний пароль для сравнения с сохранённым
        ShaPasswordEncoder spe = new ShaPasswordEncoder();
        // New hashes are stored in upper case, so the stored value is lowered to match the
        // encoder's hex output, which is computed here without a salt.
        if(!sessionUser.getUser().getPassword().toLowerCase().equals(spe.encodePassword(oldPass, null))){
            throw new WrongValueException(old, "Прежний пароль введен ошибочно.");
        }

        // The old password is verified before the two new entries are compared, so a wrong old
        // password is reported first.
        if(!newPass1.equals(newPass2)){
            throw new WrongValueException(new2, "Ввод нового пароля не совпадает с повтором.");
        }

        // теперь всё в порядке.
        sessionUser.getUser().setPassword(spe.encodePassword(newPass1, null).toUpperCase());
        userDAO.save(sessionUser.getUser());

        chPasswordWin.detach();
    }

    public static void view(Window parent){
        Window d = (Window)Executions.createComponents("components/chPassword.zul", parent, null);
        d.doHighlighted();
    }
}
