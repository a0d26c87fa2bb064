/*
 * Edits an Answer that view passes in under the key answer, and offers a choice list built from
 * the DactilAnswers dictionary with an empty entry first. On OK the answer date box is checked,
 * the form values are copied into the answer and the answer is saved. The parent window then
 * receives onSave with the answer, and the window closes.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.Answer;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SizesDAO;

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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
@Scope("idspace")
@Controller
@AppliedTo("editAnswerWin")
public class EditAnswerController  {
	
	
	@Resource
	private Window editAnswerWin;

	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	
	
	@Resource
	private Datebox answerDateDB;
	
	
	
	private AnnotateDataBinder binder;
	
	private Answer answer;

	
	
	
	
	public Answer getAnswer() {
		return answer;
	}
	public void setAnswer(Answer answer) {
		this.answer = answer;
	}

	
	
	
	@AfterCompose
	public void afterCompose() {
		
		// This must run before binder.loadAll so that bound expressions read the passed answer
		// instead of null.
		answer = (Answer) Executions.getCurrent().getArg().get("answer");
		binder = new AnnotateDataBinder(editAnswerWin);
        binder.loadAll();
        
	}
	
	
	public List<DictUnit> getFormalAnswers() {
		
		List<DictUnit> ret = new ArrayList<DictUnit>();
		// An entry with an empty value comes first so the field can be left without a formal
		// answer; addValues then appends the dictionary entries to the same list.
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("DactilAnswers", ret);
		return ret;
		
	}
	
	
	public void onClick$cancel() {
		
		// Cancel sends the same onSave event with the answer as OK does, but saves nothing.
		Events.sendEvent("onSave", editAnswerWin.getParent(), answer);
		editAnswerWin.detach();
		
	}
	
	
	public void onClick$ok() {
		
		SizesDAO.commonDateboxValidator(answerDateDB);
		
		binder.saveAll();
		
		crimeAccountDAO.save(answer);
		
		Events.sendEvent("onSave", editAnswerWin.getParent(), answer);
		
		editAnswerWin.detach();
		
	}
	
	
	public static void view(Window parent, Answer answer) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("answer", answer);
 		Window d = (Window) Executions.createComponents("forms/editAnswer.zul", parent, params);
        d.doHighlighted();
	}
	
	
}
