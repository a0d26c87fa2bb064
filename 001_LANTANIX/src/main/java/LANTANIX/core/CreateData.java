package LANTANIX.core;

import org.zkoss.spring.SpringUtil;
import org.zkoss.spring.jpa.BasicDAO;
import org.zkoss.spring.jpa.EntityNotFoundException;

/**
 * Строка истории создания данных: название записи, сама запись,
 * отделение и оператор, последним изменивший запись
 */
public class CreateData {

	private String name;
	private AbstractBean bean;
	private String depText;
	private User user;

	public CreateData(String name, AbstractBean bean) {
		this.name = name;
		this.bean = bean;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public AbstractBean getBean() {
		return bean;
	}
	public String getDepText() {
		return depText;
	}
	public void setDepText(String depText) {
		this.depText = depText;
	}

	// Оператор по SYS_USER_ID записи; null, если не указан или не найден
	public User getUser() {
		if (user == null && bean.getUserId() != null) {
			BasicDAO bDAO = (BasicDAO) SpringUtil.getBean("basicDAO");
			try {
				user = bDAO.find(User.class, bean.getUserId());
			} catch (EntityNotFoundException e) {}
		}
		return user;
	}
}
