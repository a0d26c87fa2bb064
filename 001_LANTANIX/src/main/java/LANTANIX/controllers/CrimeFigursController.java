/*
 * Opens a person's page from the figures list. The clicked row's "person" attribute becomes the
 * selected person in PersonModel, and then the static MainLayoutComposer switches to "onePerson".
 */
package LANTANIX.controllers;

import LANTANIX.core.Person;
import LANTANIX.dao.PersonModel;
import LANTANIX.zk.MainLayoutComposer;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.ForwardEvent;

@Scope("idspace")
@Controller
@AppliedTo("crimeFigursWin")
public class CrimeFigursController {
	@Resource
	private PersonModel personModel;

	public void onClick$goPerson(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		Person person = (Person) target.getAttribute("person");
		
		personModel.setSelectedPerson(person);
		MainLayoutComposer.goTo("onePerson");
	}
}
