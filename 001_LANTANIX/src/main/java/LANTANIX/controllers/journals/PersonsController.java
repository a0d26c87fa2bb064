/*
 * Runs the person list window. The filter criteria live in the shared PersonModel, and each
 * handler changes them and then rebinds the window through CommonModel.loadAll. On that rebind,
 * getPersons and getTotal reread the list from PersonDAO with the current criteria. Selecting a
 * row stores the person in PersonModel and navigates to the onePerson page.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.forms.SearchPersonController;
import LANTANIX.core.Person;
import LANTANIX.core.SearchPerson;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.zk.MainLayoutComposer;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Обработка событий формы Личности, Must add @Scope("idspace"), @Controller and @AppliedTo
 */
@Scope("idspace")
@Controller
@AppliedTo("personsWin")
public class PersonsController {
    @Resource private Window personsWin;
    @Resource private PersonDAO personDAO;
    @Resource private PersonModel personModel;
    private static final String pageName = "Личности";
    private static final String fileName = "components/header.zul";
    private AnnotateDataBinder binder;

    /**
     * Возвращает имя формы для навигации
     * @return имя формы
     */
    public String getPageName() {
        return pageName;
    }

    /**
     * Возвращает имя файла заголовка
     * @return имя файла заголовка
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Автоматическая привязка данных
     */
    @AfterCompose
    public void afterCompose() {
        binder = CommonModel.loadAll(binder, personsWin);
    }

    public List<Person> getPersons() {
        // Queries with the model's current criteria, then has the DAO set extra properties on the
        // returned list before it is shown.
        List<Person> ret = personDAO.getPersons(personModel.getSearchPerson());
        personDAO.setProperties(ret);
        return ret;
    }

    public String getTotal() {
        return personDAO.getTotal(personModel.getSearchPerson());
    }

    //фильтр по fast_search
    public void onFilterChange(ForwardEvent fe) {
        // The forwarded event's origin is an InputEvent, so its value is the text typed into the
        // fast-search box. Each change reruns the query through a rebind.
        personModel.getSearchPerson().setFast(((InputEvent) fe.getOrigin()).getValue());
        binder = CommonModel.loadAll(binder, personsWin);
    }

    public void onClick$search() {
        SearchPersonController.view(personsWin, personModel.getSearchPerson());
    }

    public void onSearchSelected(Event e) {
        // A null payload leaves the criteria and the list unchanged.
        if (e.getData() != null) {
            personModel.setSearchPerson((SearchPerson) e.getData());
            binder = CommonModel.loadAll(binder, personsWin);
        }
    }

    public void onClick$unsearch() {
        // A new empty SearchPerson replaces the criteria, clearing both the fast filter and the
        // full search.
        personModel.setSearchPerson(new SearchPerson());
        binder = CommonModel.loadAll(binder, personsWin);
    }

    // => onePerson
    //TODO возможно ли просто вызвать событие гиперссылки?
    public void onClick$go(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        Person person = (Person) target.getAttribute("person");
        // The person is stored in PersonModel before navigating, so the selection is already set
        // when the page switches.
        personModel.setSelectedPerson(person);
        MainLayoutComposer.goTo("onePerson");
    }

}
