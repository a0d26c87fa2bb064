/*
 * Backs the answer-codes dictionary table: getAll fills the table from the "AnswerCodes"
 * dictionary, and row buttons open an edit form or a yes/no confirmation. The binder built in
 * afterCompose is reloaded after a removal or a save, so the table re-reads the dictionary.
 * Deletion takes two steps: onClick$kill stores the row's unit in killedDU and shows the dialog,
 * and onYesNo_Ok later removes whatever killedDU holds.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.EditDictUnitController;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictEditDAO;
import LANTANIX.dao.DictionariesDAO;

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
@AppliedTo("answerTblWin")
public class AnswerTblController {

	@Resource
	private Window answerTblWin;
    @Resource
    private DictEditDAO dictEditDAO;
    @Resource
	private CrimeModel crimeModel;

    private static final String pageName = "Соответствие кодов ответов на исходящие";	
	public String getPageName(){
		return pageName;
	}
	
	private static final String fileName = "components/header.zul";	
	public String getFileName(){
		return fileName;
	}
	private AnnotateDataBinder binder;
    /**
     * Unit describing the AnswerCodes dictionary itself, looked up in "SLOVNAM" when the
     * controller is created. Both add and edit pass it to the form, and add copies its unit code
     * into the new entry's dict code.
     */
    private DictUnit selectedDictUnit = DictionariesDAO.getValue("SLOVNAM", "AnswerCodes");
    /**
     * Written by onClick$kill and read by onYesNo_Ok, so the confirmation removes the row chosen
     * last. If the row has no "dict" attribute this becomes null and no dialog is shown.
     */
    private DictUnit killedDU;
    
    @AfterCompose
    public void afterCompose() {
        binder = new AnnotateDataBinder(answerTblWin);
        binder.loadAll();
    }
    
    public List<DictUnit> getAll(){
    	return DictionariesDAO.getValues("AnswerCodes");
    }
    
    public void onClick$kill(ForwardEvent fe){
		Component target = fe.getOrigin().getTarget();
        killedDU = (DictUnit) target.getAttribute("dict");
		if (killedDU!=null) {
	    	YesNoController.view(answerTblWin, "Запрошено удаление соответствия !",
	        		"Нет, оставить.","Да, удалить.");
		}
    }
    
	public void onYesNo_Ok(){
		dictEditDAO.remove(killedDU);
		binder.loadAll();
	}
	
    public void onClick$edit(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
        DictUnit du = (DictUnit) target.getAttribute("dict");
        EditDictUnitController.view(answerTblWin,selectedDictUnit, du);
    }

    public void onClick$add() {
        DictUnit du = new DictUnit();
        du.setDictCode(selectedDictUnit.getUnitCode());
        EditDictUnitController.view(answerTblWin,selectedDictUnit, du);
    }

    /**
     * Reloads every binding so the table calls getAll again and shows the saved unit.
     */
    public void onSaveDictUnit(){
		binder.loadAll();
	}

    public void onClick$ret() {
        crimeModel.goTo("dactRev");
    }

}
