package LANTANIX.zk;

import org.zkoss.spring.config.ZkSpringBeanBindingComposer;
import org.zkoss.zk.ui.Component;

/**
 * Applies to a window the controllers that name it in @AppliedTo (ZK Spring's binding composer).
 * ZK Spring 3.0 looks the window and its components up as the window's attributes, where ZK 5.0.7
 * and later no longer find fellows, so they are put there before the binding.
 */
public class SpringBindingComposer extends ZkSpringBeanBindingComposer {

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		comp.setAttribute(comp.getId(), comp);
		for (Object fellow : comp.getFellows()) {
			Component c = (Component) fellow;
			comp.setAttribute(c.getId(), c);
		}
		super.doAfterCompose(comp);
	}
}
