/*
 * Lets the operator pick an expertise type and a dependent subtype in a modal window, starting
 * from the pair saved for that operator. afterCompose reads two stored fields for the current user
 * and resolves them against the "ImprssmntExprt" and "ImprssmntExhibit" dictionaries, falling back
 * to the first entry of each. The subtype list is filtered by the chosen type's unit code. On OK
 * the bound values are written back, any gaps are filled with first entries, the window detaches,
 * and the subtype goes to the former parent as "onExpTypeSelected".
 */
package LANTANIX.controllers.components;

import LANTANIX.core.AField;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Controller
@AppliedTo("expertzTypeWin")
@Scope("idspace")
public class ExpertzTypeController {

	@Resource
	private Window expertzTypeWin;
	
	@Resource
	private AFieldDAO aFieldDAO;
	
	@Resource
	private SessionUser sessionUser;
	
	private AnnotateDataBinder binder;
	private DictUnit type;
	private DictUnit subtype;
	public DictUnit getType() {
		return type;
	}
	public void setType(DictUnit type) {
		this.type = type;
	}
	public DictUnit getSubtype() {
		return subtype;
	}
	public void setSubtype(DictUnit subtype) {
		this.subtype = subtype;
	}

	@AfterCompose
	public void afterCompose(){
		
		// A missing record, a null value and an empty string all count as nothing saved, and each
		// leads to the first type in the dictionary.
		AField t = aFieldDAO.getAField("T_SYS_OPERATORS", sessionUser.getUser().getId(), "EXP_TYPE");
		if (t!=null && t.getValue()!=null && t.getValue().length()>0)
			type = DictionariesDAO.getValue("ImprssmntExprt", t.getValue());
		else
			type = getTypes().get(0);
		t = aFieldDAO.getAField("T_SYS_OPERATORS", sessionUser.getUser().getId(), "EXP_SUBTYPE");
		if (t!=null && t.getValue()!=null && t.getValue().length()>0)
			subtype = DictionariesDAO.getValue("ImprssmntExhibit", t.getValue());
		else
			subtype = getSubs().get(0);
		// Binding loads only after type and subtype are set, so the bound controls open showing
		// those values.
		binder = CommonModel.loadAll(binder, expertzTypeWin);
	}

	public List<DictUnit> getTypes() {
		return DictionariesDAO.getValues("ImprssmntExprt");
	}

	/**
	 * Subtypes are looked up by the current type's unit code, so a change of type changes this
	 * list; with no type the result is null.
	 */
	public List<DictUnit> getSubs() {
		if(type!= null)
			return(DictionariesDAO.getValues("ImprssmntExhibit", type.getUnitCode()));
		return null;
	}
	
	public void onClick$ok(Event e){
		// saveAll runs first so that type and subtype hold the user's picks before the fallbacks
		// below test them.
		binder.saveAll();
		if (type==null){
			type = getTypes().get(0);
			subtype = getSubs().get(0);
		}
		if (subtype==null || subtype.getId()==null)
			subtype = getSubs().get(0);
		// The parent is read before detach, because the detached window no longer has one to
		// receive the event.
		Component parent = expertzTypeWin.getParent();
		expertzTypeWin.detach();
		Events.sendEvent("onExpTypeSelected", parent, subtype);
	}

	public static void view(Window parent)
	{
	    Window d = (Window)Executions.createComponents("components/expertzType.zul", parent, null);
	    d.doHighlighted();
	}
}
