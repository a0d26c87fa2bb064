/*
 * Maintains the extension list of one Expertz for the tedMoneyWin window. On composition the
 * Expertz is read from the "expertz" attribute of the window's grandparent Cell. The window is
 * then bound and the parent window gets onResumeDefine. The list is fetched once from ExpertzDAO,
 * edited in memory by the delete handler and onSelected, and saved in onSave, while addExtension
 * opens the TedMoneyResumeController dialog once documents exist.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.controllers.components.TedMoneyResumeController;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ExpertzExtension;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.ExpertzDAO;

import java.util.ArrayList;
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
import org.zkoss.zul.Cell;
import org.zkoss.zul.Window;

/**
 * 
 * Контроллер дополнения экспертизы Деньги
 *
 */
@Scope("idspace")
@Controller
@AppliedTo("tedMoneyWin")
public class TedMoneyController {

	// Компоненты
	@Resource private Window tedMoneyWin;				// Главное окно
	// DAO
	@Resource private CrimesDAO crimesDAO;
	@Resource private ExpertzDAO expertzDAO;
	// Экспертиза
	private Expertz expertz;
	
	// Экспертиза
	public Expertz getExpertz() { return expertz; }
	public void setExpertz(Expertz expertz) { this.expertz = expertz; }
	
	// Рабочие
	private AnnotateDataBinder binder;
	/**
	 * Null before the first getExtensions call; onClick$del and onSelected depend on that call
	 * having filled it.
	 */
	private List<ExpertzExtension> extensions;
	
	/** Инициализация
	 */
	@AfterCompose
	public void doAfterCompose()
	{
		// Определение экспертизы
		Component component = tedMoneyWin.getParent().getParent();
		// Only a Cell grandparent supplies the Expertz; any other component leaves expertz as it
		// was, which getExtensions must not see as null.
		if(component instanceof Cell) {
			Cell cell = (Cell) component;
			setExpertz((Expertz) cell.getAttribute("expertz"));
		}
		binder = new AnnotateDataBinder(tedMoneyWin);
		binder.loadAll();
		Events.sendEvent("onResumeDefine", CommonModel.getParentWindow(tedMoneyWin), tedMoneyWin);
	}
	
	/** Дополнения
	 */
	public List<ExpertzExtension> getExtensions() {
		if(extensions==null) {
			// Skips the DAO when the Expertz has no id yet; both that case and a null DAO result
			// give an empty list.
			if(expertz.getId()!=null) extensions = expertzDAO.getExtensions(expertz);
			// Пустой список
			if(extensions==null) extensions = new ArrayList<ExpertzExtension>();
		}
		return extensions;
	}
	
	/** Исключить дополнения
	 */
	public void onClick$del(Event e)
	{
		// A forwarded click is replaced by its original event so that getTarget returns the
		// component carrying "extension".
		if(e instanceof ForwardEvent) e = ((ForwardEvent) e).getOrigin();
		// Дополнение
		ExpertzExtension ee = (ExpertzExtension) e.getTarget().getAttribute("extension");
		// Удаление
		extensions.remove(ee);
		binder.loadAll();
	}

	/** Создать дополнение
	 * 
	 */
	public void onClick$addExtension()
	{
		// Проверки
		List<Evidence> le = crimesDAO.getDocuments(expertz);
		// At least one document from crimesDAO is required; a null or empty list stops the action
		// with WrongValueException.
		if(le == null || le.isEmpty()) {
			throw new WrongValueException("Нет предметов для исследования и описания выводов.");
		}
		// Создаём диалог
		TedMoneyResumeController.view(tedMoneyWin, expertz);
	}
	
	/** Дополнение создано
	 */
	public void onSelected(Event e)
	{
		// When the event data is null, nothing is added, but the bindings are still reloaded.
		if(e.getData()!=null) {
			// Извлечение дополнения
			ExpertzExtension ee = (ExpertzExtension) e.getData();
			// Добавление
			extensions.add(ee);
		}
		// Обновляем
		binder.loadAll();
	}

	/** Сохранение 
	 */
	public void onSave(Event e)
	{
		// Passes the whole in-memory list, with every addition and removal since loading, to the
		// DAO along with the Expertz.
		expertzDAO.save(expertz, extensions, 0);
	}
	
}
