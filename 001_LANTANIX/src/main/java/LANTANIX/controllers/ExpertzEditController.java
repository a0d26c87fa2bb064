/*
 * Edits one expert examination record (Expertz), the one the crime model holds as selected, in the
 * ZK window "expertzEditWin". afterCompose copies the record's initiator, recipient, property
 * string and dates into controller fields, loads the data binder and points the "resumeInc"
 * include at a page chosen by the record's genus. That child page reports its window through
 * onResumeDefine, and the controller then sends it onMainChange, onSendAlter, onOK and onSave
 * events. The evidence and specialist lists are loaded lazily and changed by dialog callbacks,
 * each followed by a binder reload. onOK runs validate, then save (binder, property rebuild,
 * expertzDAO), then navigates away through onCancel.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.EditCommonPartController;
import LANTANIX.controllers.components.EvidAddController;
import LANTANIX.controllers.components.EvidAlterAddController;
import LANTANIX.controllers.components.NewSpecController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.CommonDocumentController;
import LANTANIX.controllers.forms.CommonEvidenceController;
import LANTANIX.controllers.forms.RepairExpertzController;
import LANTANIX.core.Address;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.SpecInExp;
import LANTANIX.core.User;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExpertzDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.SizesDAO;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.MainLayoutComposer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Визуальный контроллер редактирования заключения эксперта.
 * 
 */
@Scope("idspace")
@Controller
@AppliedTo("expertzEditWin")
public class ExpertzEditController {

	/**
	 * The window this controller is applied to; it is the owner passed to every dialog and the
	 * root that CommonModel.loadAll reloads.
	 */
	@Resource private Window expertzEditWin;
	@Resource private CrimeModel crimeModel;
	@Resource private ExpertzDAO expertzDAO;
	@Resource private Textbox regNum; //регистрационный номер
	@Resource private Listbox initorLB; //инициатор
	@Resource private Listbox propList; //список типов вопоросов
	@Resource private Grid gridSpec; //таблица спецов
	@Resource private Datebox regDate; //Датабокс даты регистрации 
	@Resource private Datebox endDatebox; //Датабокс даты окончания исследования 
	@Resource private Datebox zaklDate; //Датабокс даты выдачи заключения
	@Resource private Radiogroup oneOf; //Радиогруппа взаимоисключающих свойств 01/02/03
	@Resource private SessionUser sessionUser;
	@Resource private UserModel userModel;
	private static final String fileName = "components/header.zul";
	/**
	 * Set by CommonModel.loadAll in afterCompose and replaced after each list change; save() calls
	 * binder.saveAll, so it relies on afterCompose having passed its null check.
	 */
	private AnnotateDataBinder binder;
	private Expertz expertz; //редактируемый объект
	private DictUnit initorDU; //инициатор (связанный со словарем)
	private DictUnit recipientDU; //адресат поручения (связанный со словарем)
	private String recipientText; //адресат поручения
	/**
	 * "00" means no main question type; otherwise one of "97", "98", "99" taken from the property
	 * string, and always the first segment when the string is rebuilt in save().
	 */
	private String mainProp; //тип исследования (по избранным вопросам)
	private List<SpecInExp> specials = null; //спецы на исследовании
	private List<Evidence> evidOnly = null; //предметы исследования
	private List<Evidence> evidAlter = null; //объекты исследования
	/**
	 * Stays null until the child page reports itself through onResumeDefine or onWantAlter; every
	 * event sent to it is guarded by a null check.
	 */
	private Window resumeWindow = null; //окно заключения
	/**
	 * These three hold the time of day that save() merges with the date part the binder writes
	 * into expertz.
	 */
	private Date arrivalDate;
	private Date endDate;
	private Date conclusionDate;
	/**
	 * Flags for property codes "04" and "05": set while parsing in afterCompose, appended as "|04"
	 * and "|05" in save().
	 */
	public Boolean bool04 = false; //свойство 04
	public Boolean bool05 = false; //свойство 05
	/**
	 * The alternate object being edited in a dialog; onAlterSelect removes it before adding the
	 * returned object, so an edit replaces rather than duplicates; null means the next returned
	 * object is appended.
	 */
	private Evidence editEvid = null; //изменяемый документ или объект

	/**
	 * Наименование страницы: "Редактирование" с видом и родом исследования
	 * 
	 */
	public String getPageName() {
		// Returns null when no record is loaded, so the title binding shows nothing.
		if (expertz==null) return null;
		String title = "Редактирование ";
		// Type codes "01", "02" and "03" each add a word; any other type code adds none, leaving
		// the title at "Редактирование " plus the genus name.
		if ("01".equals(expertz.getTypeCode())) {
			title += "экспертизы. ";
		} else if ("02".equals(expertz.getTypeCode())) {
			title += "исследования. ";
		} else if ("03".equals(expertz.getTypeCode())) {
			title += "проверки. ";
		}
		title += DictionariesDAO.getValue("ImprssmntExprt", expertz.getGenusCode()).getValue();
		// Genus "15" also appends its sub-type name looked up by code1 in "ImprssmntExhibit"; with
		// no match nothing is added. Example: type "02", genus "15" gives "Редактирование
		// исследования. <genus>, <sub-type>.".
		if ("15".equals(expertz.getGenusCode())) {
			DictUnit du = DictionariesDAO.getValue("ImprssmntExhibit", expertz.getCode1());
			if (du != null) title += ", "+du.getValue()+".";
		}
		return title;
	}
	public static String getFileName() {
		return fileName;
	}
	/**
	 * Редактируемый объект
	 * 
	 * @return Expertz
	 */
	public Expertz getExpertz() {
		return expertz;
	}
	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}
	/**
	 * Инициатор исследования
	 * 
	 * @return DictUnit
	 */
	public DictUnit getInitorDU() {
		return initorDU;
	}
	public void setInitorDU(DictUnit initorDU) {
		this.initorDU = initorDU;
	}
	/**
	 * Адресат поручения
	 * 
	 * @return String
	 */
	public String getRecipientText() {
		return recipientText;
	}
	public void setRecipientText(String recipientText) {
		this.recipientText = recipientText;
	}
	/**
	 * Основная цель исследования
	 * @return String
	 */
	public String getMainProp() {
		return mainProp;
	}
	public void setMainProp(String mainProp) {
		this.mainProp = mainProp;
	}
	/**
	 * Зависимая страница
	 * 
	 * @return String - имя файла зависимой страницы в каталоге "expertz"
	 */
	public String getResumePage() {
		// Default page when nothing is selected or the genus is not in the chain below (for
		// example "06", "10" or "17").
		String resumePage = "expertz/empty.zul";
		if (crimeModel.getSelectedExpertz()!=null) {
			String genus = crimeModel.getSelectedExpertz().getGenusCode();
			if ("01".equals(genus)) {
				resumePage = "expertz/autoDTP.zul";
			} else if ("02".equals(genus)) {
				resumePage = "expertz/ballistic.zul";
			} else if ("03".equals(genus)) {
				resumePage = "expertz/bio.zul";
			} else if ("04".equals(genus)) {
				resumePage = "expertz/botan.zul";
			} else if ("05".equals(genus)) {
				resumePage = "expertz/economic.zul";
			} else if ("07".equals(genus)) {
				resumePage = "expertz/explosive.zul";
			} else if ("08".equals(genus)) {
				resumePage = "expertz/gemmo.zul";
			} else if ("09".equals(genus)) {
				resumePage = "expertz/dactil.zul";
			} else if ("11".equals(genus)) {
				resumePage = "expertz/pte.zul";
			} else if ("12".equals(genus)) {
				resumePage = "expertz/photo.zul";
			} else if ("13".equals(genus)) {
				resumePage = "expertz/ground.zul";
			} else if ("14".equals(genus)) {
				resumePage = "expertz/handwr.zul";
			} else if ("15".equals(genus)) {
				// For genus "15" the page depends on code1; any other code1, null included, is
				// overwritten with "15-03", so calling this getter changes the record that save()
				// later writes.
				String sub = crimeModel.getSelectedExpertz().getCode1();
				if ("15-01".equals(sub)) {
					resumePage = "expertz/tedDoc.zul";
				} else if ("15-02".equals(sub)) {
					resumePage = "expertz/tedMoney.zul";
				} else {
					crimeModel.getSelectedExpertz().setCode1("15-03");
					resumePage = "expertz/tedExpert.zul";
				}
			} else if ("16".equals(genus)) {
				resumePage = "expertz/trasol.zul";
			} else if ("18".equals(genus)) {
				resumePage = "expertz/phototech.zul";
			} else if ("19".equals(genus)) {
				resumePage = "expertz/kemvi.zul";
			} else if ("20".equals(genus)) {
				resumePage = "expertz/food.zul";
			} else if ("21".equals(genus)) {
				resumePage = "expertz/swords.zul";
			}
		}
		return resumePage;
	} 
	public Date getArrivalDate() {
		return arrivalDate;
	}
	public void setArrivalDate(Date arrivalDate) {
		this.arrivalDate = arrivalDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public Date getConclusionDate() {
		return conclusionDate;
	}
	public void setConclusionDate(Date conclusionDate) {
		this.conclusionDate = conclusionDate;
	}
	@AfterCompose
	public void afterCompose() {
		// Works on the record selected in crimeModel; without one it returns at once, leaving
		// binder and every other field unset.
		expertz = crimeModel.getSelectedExpertz();
		if (expertz==null) return;
		// initorDU stays null when the initiator code has no dictionary entry.
		initorDU = DictionariesDAO.getValue("Initiators", expertz.getInitorCode());
		recipientDU = null;
		// recipientText is filled only for a non-empty recipient code found in "AdvInitiators";
		// otherwise it keeps its previous value.
		if (expertz.getRecipientCode()!=null) {
			if (expertz.getRecipientCode().length()>0) {
				recipientDU = DictionariesDAO.getValue("AdvInitiators", expertz.getRecipientCode());
				if (recipientDU!=null) {
					recipientText = recipientDU.getValue();
				}
			}
		}
		// Property items are separated by '|' or '#'. Example: "98|02|05" gives mainProp "98",
		// radio index 1 and bool05 true; unknown items are ignored.
		mainProp = "00";
		if (expertz.getProperties()!=null) {
			String[] items = expertz.getProperties().replace('|', '#').split("#");
			for (String item: items) {
				// If several of "97"–"99" occur, the last one wins.
				if ("97".equals(item) || "98".equals(item) || "99".equals(item)) {
					mainProp = item;
				} else if ("01".equals(item) || "02".equals(item) || "03".equals(item)) {
					// Maps "01"→0, "02"→1, "03"→2, the position in the radio group.
					int k = Integer.parseInt(item, 10) - 1;
					oneOf.setSelectedIndex(k);
				} else if ("04".equals(item)) {
					bool04 = true;
				} else if ("05".equals(item)) {
					bool05 = true;
				}
			}
		}
		arrivalDate = expertz.getArrivalDate();
		endDate = expertz.getEndDate();
		conclusionDate = expertz.getConclusionDate();
		binder = CommonModel.loadAll(binder, expertzEditWin); 
		((org.zkoss.zul.Include) expertzEditWin.getFellow("resumeInc")).setSrc(getResumePage()); // composed inside the binder's load, the page's controller went to a wrong id space
	}
	/**
	 * Зависимый компонент сообщает свое окно
	 * 
	 * @param e
	 */
	public void onResumeDefine(Event e) {
		// The child page passes its window as event data; the current mainProp is sent back at
		// once so the child starts in step with this form. Null data leaves resumeWindow null.
		resumeWindow = (Window) e.getData();
		if (resumeWindow!=null) {
			Events.sendEvent("onMainChange", resumeWindow, mainProp);
		}
	}
	/**
	 * Зависимое окно запрашивает список объектов исследования
	 * 
	 * @param e
	 */
	public void onWantAlter(Event e) {
		// Keeps an already known window; replies with the alternate objects list, loading it on
		// first use.
		if (resumeWindow==null) resumeWindow = (Window) e.getData();
		if (resumeWindow!=null) {
			Events.sendEvent("onSendAlter", resumeWindow, getEvidAlter());
		}
	}
	/**
	 * Видимость ИК для баллистических, дактилоскопических и трасологических исследований
	 * 
	 * @return Boolean - признак видимости
	 */
	public Boolean getIkVisible() {
		// Reads the genus from crimeModel's selected record; only genera "02", "09" and "16" show
		// the info-card block.
		String genus = crimeModel.getSelectedExpertz().getGenusCode();
		if ("02".equals(genus)||"09".equals(genus)||"16".equals(genus)) {
			return true;
		}
		return false;
	}
	/**
	 * Изготовленные ИК
	 * 
	 * @return List<InfoCard>
	 */
	public List<InfoCard> getIks() {
		return expertzDAO.getIKs(expertz);
	}
	/**
	 * Список инициаторов исследования
	 * 
	 * @return List<DictUnit>
	 */
	public List<DictUnit> getInitors() {
		// Index 0 is a placeholder entry; validate treats a selected index of 0 or less as no
		// initiator chosen.
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("-- не определено --");
		ret.add(tmp);
		DictionariesDAO.addValues("Initiators", ret);
		return ret;
	}
	/**
	 * Список адресатов поручения
	 * 
	 * @return List<String>
	 */
	public List<String> getRecipients() {
		// Empty when no initiator is chosen; dictionary entries whose order is null or blank are
		// skipped.
		List<String> ret = new ArrayList<String>();
		if (initorDU!=null) {
			List<DictUnit> ldu = DictionariesDAO.getValues("AdvInitiators", initorDU.getUnitCode());
			for (DictUnit du: ldu) {
				if (du.getOrder()==null) continue;
				if (du.getOrder().trim().length()==0) continue;
				ret.add(du.getValue());
			}
		}
		return ret;
	}
	/**
	 * Переход в Преступление
	 * 
	 */
	public void onClick$goCrime() {
		MainLayoutComposer.goTo("oneCrime");
	}
	/**
	 * Пользователь выбрал иное тип вопроса из списка
	 * 
	 */
	public void onSelect$propList() {
		// Forwards mainProp to the child page; before the child has reported its window nothing is
		// sent.
		if (resumeWindow!=null) {
			Events.sendEvent("onMainChange", resumeWindow, mainProp);
		}
	}
	/**
	 * Пользователь нажал кнопку перехода на ИК
	 * 
	 * @param fe
	 */
	public void onClick$ikGo(ForwardEvent fe) {
    	// The info card is stored in attribute "ik" of the original event target.
    	Component target = ((ForwardEvent) fe).getOrigin().getTarget();
    	InfoCard ik = (InfoCard) target.getAttribute("ik");
    	// Return label "oneExp" lets the info-card page come back to this form through onCancel's
    	// one-shot return.
    	crimeModel.setReturnLabel("oneExp");
    	crimeModel.setSelectedIk(ik);
    	crimeModel.setSelectedCrime(ik.getExpertz().getCrime());
    	crimeModel.setCrimeAccType(ik.getTypeCode()); 
    	crimeModel.goTo("oneIK");
	}
	public void onClick$newIk() {
		//попытка сохранить информацию
		validate();
		save();
		DictUnit department = null;
		// The department comes from the session user's department code, falling back to
		// userModel's last department when the user has none.
		String dCode = sessionUser.getUser().getDepartmentCode();
		if (dCode!=null) {
			department = DictionariesDAO.getValue("Regions-EKC", dCode);
		} else {
			department = userModel.getLastDepartment();
		}
		InfoCard ik = new InfoCard(expertz, department);
		ik.setTotal(0);
		ik.setFinger(0);
		ik.setPalm(0);
		ik.setPapilonFinger(0);
		ik.setPapilonPalm(0);
		ik.setNumTais(0);
		ik.setProdNum(expertz.getNumber());
		ik.setProdDate(expertz.getArrivalDate());
		ik.setProdDepartmentCode(expertz.getDepartmentCode());
		//учет
		String genus = crimeModel.getSelectedExpertz().getGenusCode();
		// Genus "02" gives type "09", genus "09" gives "01", genus "16" gives "02", or "03" for
		// code1 "02"/"08", or "04" for code1 "06". Example: genus "16", code1 "08" gives "03".
		// Other genera keep what the InfoCard constructor set.
		if ("02".equals(genus)) {
			ik.setTypeCode("09");
			ik.setSubTypeCode("09");
		} else if ("09".equals(genus)) {
			ik.setTypeCode("01");
			ik.setSubTypeCode("01");
		} else if ("16".equals(genus)) {
			String subCode = crimeModel.getSelectedExpertz().getCode1();
			ik.setTypeCode("02");
			ik.setSubTypeCode("02");
			if ("02".equals(subCode) || "08".equals(subCode)) {
				ik.setTypeCode("03");
				ik.setSubTypeCode("03");
			}
			if ("06".equals(subCode)) {
				ik.setTypeCode("04");
				ik.setSubTypeCode("04");
			}
		}
    	crimeModel.setReturnLabel("oneExp");
    	crimeModel.setSelectedIk(ik);
    	crimeModel.setSelectedCrime(expertz.getCrime());
    	crimeModel.setCrimeAccType(ik.getTypeCode()); 
    	crimeModel.goTo("oneIK");
	}
	/**
	 * Редактирование отменено
	 * 
	 */
	public void onCancel() {
		// The return label is one-shot: it is cleared before navigating so a later cancel falls
		// back to the journal pages.
		String rl = crimeModel.getReturnLabel();
		if (rl!=null) {
			crimeModel.setReturnLabel(null);
			MainLayoutComposer.goTo(rl);
		} else if ("02".equals(expertz.getTypeCode())) {
			MainLayoutComposer.goTo("jIss");
		} else {
			MainLayoutComposer.goTo("jExp");
		}
	}
	/**
	 * Сохраняем данные в базе
	 * 
	 */
	public void onOK() {
		// validate throws before save, so nothing is written when a check fails; the selected
		// crime is then taken from the record, which onCrimeDefined may have just changed.
		validate();
		save();
		crimeModel.setSelectedCrime(expertz.getCrime());
		onCancel();
	}
	private void validate() {
		// Checks run in order and the first failure throws, so later checks do not run.
		if (regNum.getValue()==null||regNum.getValue().trim().length()==0) {
			throw new WrongValueException(regNum, "Задайте пожалуйста регистрационный номер.");
		}
		if (initorLB.getSelectedIndex()<=0) {
			throw new WrongValueException(initorLB, "Задайте пожалуйста инициатора.");
		}
		Listitem li = propList.getSelectedItem();
		if (li==null || "00".equals(li.getValue())) {
			throw new WrongValueException(propList, "Данное свойство обязательно для ввода.");
		}
		// An empty pair of evidence lists is allowed only for users of department "09".
		if (getEvidOnly().size()+getEvidAlter().size()==0) {
			if (!"09".equals(sessionUser.getUser().getDepartmentCode())) {
				throw new WrongValueException("Нет предметов для исследования.");
			}
		}
		// Reads the specials field directly rather than through getSpecials.
		if (specials.size()==0) {
			throw new WrongValueException("Не определены эксперты - исполнители.");
		}
		SizesDAO.needDateboxValidator(regDate);
		// The registration date is formatted once in DBF_FORMAT and compared as a string with the
		// other formatted dates.
		String reg = DictionariesDAO.DBF_FORMAT.format(regDate.getValue());
		// The crime-date check is skipped when the crime has no date or crimeModel reports an
		// empty crime.
		if (crimeModel.getSelectedCrime().getCrimeDate()!=null && !crimeModel.getIsEmpty()) {
			String cr = DictionariesDAO.DBF_FORMAT.format(crimeModel.getSelectedCrime().getCrimeDate());
			if (cr.compareTo(reg)>0) {
				throw new WrongValueException(regDate, "Дата поступления предшествует дате происшествия.");
				
			}
		}
		// End and conclusion dates are optional; when present they may equal but not precede the
		// registration date.
		if (endDatebox.getValue()!=null) {
			SizesDAO.commonDateboxValidator(endDatebox);
			if (DictionariesDAO.DBF_FORMAT.format(endDatebox.getValue()).compareTo(reg)<0) {
				throw new WrongValueException(endDatebox, "Дата завершения предшествует дате поступления.");
			}
		}
		if (zaklDate.getValue()!=null) {
			SizesDAO.commonDateboxValidator(zaklDate);
			if (DictionariesDAO.DBF_FORMAT.format(zaklDate.getValue()).compareTo(reg)<0) {
				throw new WrongValueException(zaklDate, "Дата выдачи заключения предшествует дате поступления.");
			}
		}
	}
	private void save() {
		// The binder writes the form values into expertz first, so the record's date fields now
		// hold the Datebox dates.
		binder.saveAll();
		// Each date is rebuilt from the record's day and the controller field's time of day; when
		// parsing fails the bound value is kept unchanged.
		if (expertz.getArrivalDate()!=null && arrivalDate!=null) {
			String datetime = DictionariesDAO.DATE_FORMAT.format(expertz.getArrivalDate());
			datetime += " "+DictionariesDAO.TIME_FORMAT.format(arrivalDate);
			try {
				expertz.setArrivalDate(DictionariesDAO.DATE_TIME_FORMAT.parse(datetime));
			} catch (ParseException e) {}
		}
		if (expertz.getEndDate()!=null && endDate!=null) {
			String datetime = DictionariesDAO.DATE_FORMAT.format(expertz.getEndDate());
			datetime += " "+DictionariesDAO.TIME_FORMAT.format(endDate);
			try {
				expertz.setEndDate(DictionariesDAO.DATE_TIME_FORMAT.parse(datetime));
			} catch (ParseException e) {}
		}
		if (expertz.getConclusionDate()!=null && conclusionDate!=null) {
			String datetime = DictionariesDAO.DATE_FORMAT.format(expertz.getConclusionDate());
			datetime += " "+DictionariesDAO.TIME_FORMAT.format(conclusionDate);
			try {
				expertz.setConclusionDate(DictionariesDAO.DATE_TIME_FORMAT.parse(datetime));
			} catch (ParseException e) {}
		}
		// The child page gets onOK before the record is written by expertzDAO.
		if (resumeWindow!=null) {
			Events.sendEvent("onOK", resumeWindow, null);
		}
		expertz.setInitorCode(initorDU.getUnitCode());
		// A recipient text found in "AdvInitiators" for the chosen initiator sets its code;
		// otherwise the code becomes null and the text is prefixed to initText unless already
		// there. Example: recipient "X", initText "Y" gives "XY", and a second save keeps "XY". A
		// blank text leaves the code unchanged.
		if (recipientText!=null) {
			if (recipientText.trim().length()>0) {
				String code = 
					DictionariesDAO.getCodeByMean
					("AdvInitiators", 
					 initorDU.getUnitCode(), 
					 recipientText);
				expertz.setRecipientCode(code);
				if (code==null) {
					String init = expertz.getInitText()==null ? "" : expertz.getInitText();
					if (!init.startsWith(recipientText)) expertz.setInitText(recipientText+init);
				}
			}
		}
		// initText is cut to 64 characters after the prefix is added.
		if (expertz.getInitText()!=null) {
			if (expertz.getInitText().length()>64)
				expertz.setInitText(expertz.getInitText().substring(0, 64));
		}
		//подготавливаем свойства 
		String pr = mainProp;
		if (oneOf.getSelectedItem()!=null) {
			pr += "|";
			pr += oneOf.getSelectedItem().getValue();
		}
		if (bool04) {
			pr += "|04";
		}
		if (bool05) {
			pr += "|05";
		}
		expertz.setProperties(pr);
		expertzDAO.save(expertz, getEvidOnly(), getEvidAlter(), specials);
		// onSave reaches the child page only after the DAO save has returned.
		if (resumeWindow!=null) {
			Events.sendEvent("onSave", resumeWindow, null);
		}
	}
	/**
	 * Предметы исследования
	 * 
	 * @return List<Evidence>
	 */
	public List<Evidence> getEvidOnly() {
		// Loaded from the DAO only for a stored record (non-null id); otherwise, or if the DAO
		// returns null, an empty list. The list is cached until onRepaired clears it.
		if (evidOnly==null) {
			if (expertz.getId()!=null) {
				evidOnly = expertzDAO.getEvidOnly(expertz);
			}
			if (evidOnly==null) evidOnly = new ArrayList<Evidence>();
		}
		return evidOnly;
	}
	/**
	 * Объекты исследования
	 * 
	 * @return List<Evidence>
	 */
	public List<Evidence> getEvidAlter() {
		// Same lazy loading and caching as getEvidOnly.
		if (evidAlter==null) {
			if (expertz.getId()!=null) {
				evidAlter = expertzDAO.getEvidAlter(expertz);
			}
			if (evidAlter==null) evidAlter = new ArrayList<Evidence>();
		}
		return evidAlter;
	}
	/**
	 * Спецы на исследовании
	 * 
	 * @return List<SpecInExp>
	 */
	public List<SpecInExp> getSpecials() {
		// Same lazy loading and caching; a new record starts with an empty list.
		if (specials==null) { 
			if (expertz.getId()!=null) {
				specials = expertzDAO.getSpecials(expertz);
			}
			if (specials==null) specials = new ArrayList<SpecInExp>();
		}
		return specials;
	}
	/**
	 * Удаляем предмет исследования
	 * 
	 * @param e ForwardEvent
	 */
	public void onClick$delEv(Event e) {
    	// A forwarded event is unwrapped so the target is the clicked component that carries the
    	// "evid" attribute.
    	if (e instanceof ForwardEvent) {
    		e = ((ForwardEvent) e).getOrigin();
    	}
    	Evidence ev = (Evidence) e.getTarget().getAttribute("evid");
    	// Removing an object that is not in the list leaves the list unchanged; the binder reload
    	// below redraws it.
    	getEvidOnly().remove(ev);
		if (resumeWindow!=null) {
			Events.sendEvent("onMainChange", resumeWindow, mainProp);
		}
		binder = CommonModel.loadAll(binder, expertzEditWin);
	}
	/**
	 * Удаляем объект исследования
	 * 
	 * @param e ForwardEvent
	 */
	public void onClick$delOb(Event e) {
    	if (e instanceof ForwardEvent) {
    		e = ((ForwardEvent) e).getOrigin();
    	}
    	Evidence ev = (Evidence) e.getTarget().getAttribute("evid");
    	getEvidAlter().remove(ev);
		if (resumeWindow!=null) {
			Events.sendEvent("onMainChange", resumeWindow, mainProp);
		}
		binder = CommonModel.loadAll(binder, expertzEditWin);
	}
	/**
	 * Редактируем объект исследования
	 * 
	 * @param e ForwardEvent
	 */
	public void onClick$editOb(Event e) {
    	if (e instanceof ForwardEvent) {
    		e = ((ForwardEvent) e).getOrigin();
    	}
    	Evidence ev = (Evidence) e.getTarget().getAttribute("evid");
    	// Remembered so the object returned by the dialog replaces this one in onAlterSelect;
    	// genus "15" uses the document dialog, other genera the evidence dialog.
    	editEvid = ev;
		if ("15".equals(expertz.getGenusCode())) {
			CommonDocumentController.view(expertzEditWin, ev, expertz);
		} else {
			CommonEvidenceController.view(expertzEditWin, ev, expertz);
		}
	}
	/**
	 * Удаляем специалиста - исполнителя
	 * 
	 * @param e ForwardEvent
	 */
	public void onClick$dismiss(Event e) {
    	if (e instanceof ForwardEvent) {
    		e = ((ForwardEvent) e).getOrigin();
    	}
    	SpecInExp sie = (SpecInExp) e.getTarget().getAttribute("spec");
    	// Uses the specials field directly and reloads the binder to redraw the grid.
    	specials.remove(sie);
		binder = CommonModel.loadAll(binder, expertzEditWin);
	}
	/**
	 * Добавляем предмет исследования
	 * 
	 * @param e
	 */
	public void onClick$addEvict(Event e) {
		EvidAddController.view(expertzEditWin, expertz, getEvidOnly());
	}
	/**
	 * Добавляем объект исследования: выбор из имеющихся или создание нового
	 * 
	 * @param e
	 */
	public void onClick$addObject(Event e) {
		// Clearing editEvid makes the returned object be appended. With a non-empty crime the user
		// picks from existing objects; otherwise the creation dialog opens directly.
		editEvid = null;
		if (crimeModel.getIsNotEmpty()) {
			EvidAlterAddController.view(expertzEditWin, expertz, getEvidAlter());
		} else {
			onAlterAddReq(e);
		}
	}
	/**
	 * Добавляем нового спеца - исполнителя
	 * 
	 * @param fe ForwardEvent
	 */
	public void onClick$addSpec(ForwardEvent fe) {
		NewSpecController.view(expertzEditWin, expertz.getDepartmentCode());
	}
	/**
	 * Вернулся выбранный предмет на исследование
	 * 
	 * @param e
	 */
	public void onEvidSelect(Event e) {
		if (e.getData()!=null) {
			// Null event data is ignored; the binder is reloaded only when something was added.
			getEvidOnly().add((Evidence) e.getData());
			binder = CommonModel.loadAll(binder, expertzEditWin);
		}
	}
	/**
	 * Вернулся измененный по новому обьект исследования
	 * 
	 * @param e
	 */
	public void onAlterSelect(Event e) {
		// Replaces the edited object when editEvid is set, otherwise appends, then notifies the
		// child page and reloads the binder.
		if (e.getData()!=null) {
			Evidence ev = (Evidence) e.getData();
			if (editEvid!=null) {
				//убираем прошлый дубль, если наблюдался
				getEvidAlter().remove(editEvid);
				editEvid = null;
			}
			getEvidAlter().add(ev);
			if (resumeWindow!=null) {
				Events.sendEvent("onMainChange", resumeWindow, mainProp);
			}
			binder = CommonModel.loadAll(binder, expertzEditWin);
		}
	}
	/**
	 * Вернулся спец-исполнитель 
	 * 
	 * @param e
	 */
	public void onAddSpec(Event e) {
		if (e.getData()!=null) {
			// Wraps the chosen user in a new SpecInExp linked to this record; only the specialist
			// grid is reloaded.
			User add = (User) e.getData();
			if (add == null) return;
			SpecInExp sie = new SpecInExp();
			sie.setExpertz(expertz);
			sie.setOperator(add);
			getSpecials().add(sie);
			binder.loadComponent(gridSpec);
		}
	}
	/**
	 * Приглашение к созданию предмета исследования, если вдруг такого нет
	 * 
	 */
	public void onAlterAddReq(Event e) {
		// The child page gets onOK before the creation dialog opens; genus "15" opens the document
		// form, other genera the evidence form.
		if (resumeWindow!=null) {
			Events.sendEvent("onOK", resumeWindow, null);
		}
		if ("15".equals(expertz.getGenusCode())) {
			CommonDocumentController.view(expertzEditWin, null, expertz);
		} else {
			CommonEvidenceController.view(expertzEditWin, null, expertz);
		}
	}
	/**
	 * Подпись поля адресата в зависимости от вида исследования
	 * 
	 * @return String
	 */
	public String getLastLabel() {
		// Genera "19", "20", "13", "04" and "08" with type "01" label the field "Номер справки:";
		// every other case uses "Получатель:".
		if ("19".equals(expertz.getGenusCode())||"20".equals(expertz.getGenusCode())||
			"13".equals(expertz.getGenusCode())||"04".equals(expertz.getGenusCode())||
			"08".equals(expertz.getGenusCode())) {
			if ("01".equals(expertz.getTypeCode())) {
				return "Номер справки:";
			}
		}
		return "Получатель:";
	}
	/**
	 * Признак удаленного объекта исследования
	 * 
	 * @return Boolean
	 */
	public Boolean getIsDeleted() {
		// Compares with "Y" ignoring case; a null flag counts as not deleted.
		return "Y".equalsIgnoreCase(expertz.getDeletedChar()); 
	}
	public Boolean getNotDeleted() {
		return !getIsDeleted();
	}
	/**
	 * Пользователь предлагает удалить объект исследования
	 * 
	 */
	public void onClick$remove() {
		String title = "Запрошено удаление ";
		if ("01".equals(expertz.getTypeCode())) {
			title += "экспертизы";
		} else if ("02".equals(expertz.getTypeCode())) {
			title += "исследования";
		} else if ("03".equals(expertz.getTypeCode())) {
			title += "проверки";
		}
		title += ". Произвести удаление?";
		// Confirmation leads to onYesNo_Ok.
		YesNoController.view(expertzEditWin, 
				 title, 
				 "Отказаться от удаления", 
				 "Да, удалить!");
		
	}
	/**
	 * Пользователь настаивает на удалении
	 * 
	 */
	public void onYesNo_Ok() {
		// Soft delete: only the flag is set, and the record is saved with null lists before
		// leaving the form.
		crimeModel.getSelectedExpertz().setDeletedChar("Y");
		expertzDAO.save(crimeModel.getSelectedExpertz(), null, null, null);
		onCancel();
	}
	/**
	 * Пользователь хочет вернуть объект исследования из удаленных
	 * 
	 */
	public void onClick$repair() {
		RepairExpertzController.view(expertzEditWin, expertz);
	}
	/**
	 * Пользователь успешно вернул объект исследования из удаленных
	 * 
	 * @param e
	 */
	public void onRepaired(Event e) {
		crimeModel.setSelectedExpertz(crimeModel.getSelectedExpertz());
		// Clearing the caches makes the list getters reload from the DAO on the binder reload;
		// invalidate redraws the whole window.
		specials = null;
		evidOnly = null;
		evidAlter = null;
		binder = CommonModel.loadAll(binder, expertzEditWin);
		expertzEditWin.invalidate();
	}
	/**
	 * Пользователь создает новое Преступление для исследования
	 * 
	 */
	public void onClick$goNewCrime() {
		// The new crime takes the record's department, today's registration date and an empty
		// address; the result comes back through onCrimeDefined.
		Crime crime = new Crime();
		crime.setDepartmentCode(expertz.getDepartmentCode());
		crime.setRegDate(new Date());
		crime.setAddress(new Address());
		EditCommonPartController.view(expertzEditWin, crime);
	}
	/**
	 * Преступление определено
	 * 
	 * @param e
	 */
	public void onCrimeDefined(Event e) {
		if (e.getData()!=null) {
			Crime crime = (Crime) e.getData();
			// The crime is attached before onOK, so if validation throws the record keeps the new
			// crime but nothing is saved.
			expertz.setCrime(crime);
			onOK();
		}
	}
}
