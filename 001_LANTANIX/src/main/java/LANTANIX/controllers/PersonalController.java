/*
 * Lets the signed-in operator choose a start page, an expertise type and subtype, and a form
 * background colour, and keeps each choice as a per-operator field of T_SYS_OPERATORS.
 * afterCompose loads the stored values into page, type, subtype and the colour box, then binds the
 * window. The start-page list is built once and filtered by menu roles. onClick$save pushes the
 * bound values back, then either writes or removes each field. type must be set before getSubtypes
 * is called, because subtypes are looked up by the type's unit code.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.ChPasswordController;
import LANTANIX.controllers.components.InfoController;
import LANTANIX.core.AField;
import LANTANIX.core.DictUnit;
import LANTANIX.core.User;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserDAO;
import LANTANIX.zk.MainLayoutComposer;
import LANTANIX.zk.MenuItem;
import LANTANIX.zk.WebInit;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zkex.zul.Colorbox;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")@Controller @AppliedTo("personalWin")
public class PersonalController {
	@Resource private Window personalWin;
	@Resource private Colorbox selecterColors;
    @Resource private SessionUser sessionUser;
    @Resource private UserDAO userDAO;
    @Resource private AFieldDAO aFieldDAO;
	private static final String pageName = "Персональные настройки оператора.";
	private static final String fileName = "components/header.zul";
	private AnnotateDataBinder binder;

	public String getPageName() {return pageName;}

	public String getFileName() {return fileName;}

	/**
	 * Pairs a legacy page key (oldValue) with a display title; oldValue is what gets stored as
	 * START_PAGE and matched in afterCompose.
	 */
	public class StandartPage {
		private String pageName;
		private String oldValue;
		StandartPage(String value, String name) {
			pageName = name;
			oldValue = value;
		}
		public String getPageName() {
			return pageName;
		}
		public void setPageName(String pageName) {
			this.pageName = pageName;
		}
		public String getOldValue() {
			return oldValue;
		}
		public void setOldValue(String oldValue) {
			this.oldValue = oldValue;
		}
	}

	/**
	 * Stays null until the first getPages call and is then reused, so role filtering runs only
	 * once per controller.
	 */
	private List<StandartPage> stPages = null;
	private StandartPage page;
	private DictUnit type;
	private DictUnit subtype;
	
	public User getUser() {
		return sessionUser.getUser();
	}

	public StandartPage getPage() {
		return page;
	}

	public void setPage(StandartPage page) {
		this.page = page;
	}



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
	public void afterCompose() {
		String start = aFieldDAO.getGoLine();
		if (start != null) {
			// The stored key is compared with each entry's legacy key, such as "~/Persons.aspx";
			// if nothing matches, page stays null.
			for(StandartPage p:getPages())
				if (start.equals(p.getOldValue())) {
					setPage(p);
					break;
				}
		}
		// A missing field and an empty value are treated the same way; both fall back to the blank
		// first entry of getTypes.
		AField field = aFieldDAO.getAField("T_SYS_OPERATORS",sessionUser.getUser().getId(), "EXP_TYPE");
		if (field != null && field.getValue() != null && field.getValue().length() > 0)
			type = DictionariesDAO.getValue("ImprssmntExprt", field.getValue());
		else
			type = getTypes().get(0);
		// This runs after type is set because getSubtypes reads type.getUnitCode().
		field = aFieldDAO.getAField("T_SYS_OPERATORS",sessionUser.getUser().getId(), "EXP_SUBTYPE");
		if (field != null && field.getValue() != null && field.getValue().length() > 0)
			subtype = DictionariesDAO.getValue("ImprssmntExhibit", field.getValue());
		else
			subtype = getSubtypes().get(0);
		field = aFieldDAO.getAField("T_SYS_OPERATORS",sessionUser.getUser().getId(), "FORMS_BGCOLOR");
		if (field != null && field.getValue() != null && field.getValue().length() > 0)
			selecterColors.setColor(field.getValue());
		else
			selecterColors.setColor("#E8E2D9");
		// The binder is created only after the fields are filled, so loadAll shows the stored
		// choices.
		binder = new AnnotateDataBinder(personalWin);
		binder.loadAll();
	}
	
	/**
	 * Maps the legacy key to a menu name, looks up that menu item, and adds the page only if the
	 * item's role is "*" or the user holds it.
	 */
	private void addLine(String oldName,String title) {
		String name = MainLayoutComposer.getOldVersion().get(oldName);
		MenuItem mi = WebInit.getItems().get(name);
		if ("*".equals(mi.getRole()) || sessionUser.getUser().isInRole(mi.getRole()))
			stPages.add(new StandartPage(oldName,title));
	}
	public List<StandartPage> getPages() {
		if (stPages == null) {
			stPages=new ArrayList<StandartPage>();
			// The "none" entry is added regardless of roles, so the list is never empty.
			stPages.add(new StandartPage("none","не определено"));
			addLine("~/Fabula.aspx","Преступления");
			addLine("~/Journals/OMP_journal.aspx","Журнал ОМП");
			addLine("~/Journals/Expert_journal.aspx?type=01","Журнал экспертиз");
			addLine("~/Journals/Expert_journal.aspx?type=02","Журнал исследований");
			addLine("~/Journals/CD_journal.aspx","Журнал СД");
			addLine("~/Journals/CD_journal.aspx?type=O","Журнал ОРМ");
			addLine("~/Persons.aspx","Личности");
			addLine("~/Journals/CrimeAccount.aspx?type=01","Следы рук");
			addLine("~/TraceLibraryAdv.aspx","Дактилокарты");
			addLine("~/Journals/CrimeAccount.aspx?type=02","Следы обуви");
			addLine("~/SamplesLibrary.aspx?type=02","Образцы обуви");
			addLine("~/Journals/CrimeAccount.aspx?type=03","Следы орудий взлома");
			addLine("~/SamplesLibrary.aspx?type=03","Образцы орудий взлома");
			addLine("~/Journals/CrimeAccount.aspx?type=04","Следы протекторов шин");
			addLine("~/SamplesLibrary.aspx?type=04","Образцы протекторов шин");
			addLine("~/TEDLibrary.aspx?money=Y","Денежные знаки");
			addLine("~/TEDLibrary.aspx?money=N","Документы");
			addLine("~/Journals/SubjectPortrets.aspx","Субъективные портреты");
			addLine("~/PhotoLibrary.aspx","Фотографии");
			addLine("~/PersonalChanges.aspx","Настройки персональные");
			addLine("~/Roles.aspx","Настройки ролей");
			addLine("~/Operators.aspx","Настройки пользователей");
			addLine("~/Dictionaries.aspx","Настройки словарей");
			addLine("~/FilesExchange.aspx?type=01","Общие документы");
			addLine("~/FilesExchange.aspx?type=02","Рекомендуемые программы");
		}
		return stPages;
	}

	/**
	 * A fresh list is built on each call: a blank unit at index 0, then the dictionary values are
	 * appended after it.
	 */
	public List<DictUnit> getTypes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit dictUnit = new DictUnit();
		dictUnit.setValue("");
		ret.add(dictUnit);
		DictionariesDAO.addValues("ImprssmntExprt", ret);
		return ret;
	}

	public List<DictUnit> getSubtypes() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit dictUnit = new DictUnit();
		dictUnit.setValue("");
		ret.add(dictUnit);
		DictionariesDAO.addValues("ImprssmntExhibit", type.getUnitCode(), ret);
		return ret;
	}

	public void onClick$chPassword() {
		ChPasswordController.view(personalWin);
	}
	
	public void onClick$defaultColor() {
		selecterColors.setColor("#E8E2D9");
	}
	
	public void onClick$save() {
		// saveAll copies the UI selections into page, type, subtype and the user before the fields
		// are written.
		binder.saveAll();
		if (page != null)
			aFieldDAO.setAField("T_SYS_OPERATORS",sessionUser.getUser().getId(), "START_PAGE", page.getOldValue());
		else
			aFieldDAO.remove("T_SYS_OPERATORS",sessionUser.getUser().getId(), "START_PAGE");
		// A unit with no id, such as the blank placeholder, removes the field rather than storing
		// a code.
		if (type != null && type.getId() != null)
			aFieldDAO.setAField("T_SYS_OPERATORS",sessionUser.getUser().getId(), "EXP_TYPE", type.getUnitCode());
		else
			aFieldDAO.remove("T_SYS_OPERATORS",sessionUser.getUser().getId(), "EXP_TYPE");
		if (subtype != null && subtype.getId() != null)
			aFieldDAO.setAField("T_SYS_OPERATORS",sessionUser.getUser().getId(), "EXP_SUBTYPE", subtype.getUnitCode());
		else
			aFieldDAO.remove("T_SYS_OPERATORS",sessionUser.getUser().getId(), "EXP_SUBTYPE");
		String formsBgColor = selecterColors.getColor();
		// The default colour is not stored; removing the field makes afterCompose fall back to it.
		if (formsBgColor != null && !"#E8E2D9".equals(formsBgColor))
			aFieldDAO.setAField("T_SYS_OPERATORS",sessionUser.getUser().getId(), "FORMS_BGCOLOR", formsBgColor);
		else
			aFieldDAO.remove("T_SYS_OPERATORS",sessionUser.getUser().getId(), "FORMS_BGCOLOR");
		// Persists the user object, which saveAll may have updated from the window's bindings.
		userDAO.setProperties(sessionUser.getUser());
		InfoController.view(personalWin, "Персональные параметры сохранены.");
	}
}
