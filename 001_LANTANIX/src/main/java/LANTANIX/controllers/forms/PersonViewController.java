/*
 * Handles the go event in personView by asking MainLayoutComposer to switch the main layout to
 * onePerson.
 */
package LANTANIX.controllers.forms;

import LANTANIX.zk.MainLayoutComposer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AppliedTo;

@Scope("idspace")
@Controller
@AppliedTo("personView")
public class PersonViewController {

	public void onClick$go(){
		MainLayoutComposer.goTo("onePerson");
	}
}
