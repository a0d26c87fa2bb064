package LANTANIX.core;

import java.util.Date;

// Параметры поиска в журнале удалений
public class SearchDeletes {
	private Date dateBeg; // дата удаления
	private Date dateEnd;
	private DictUnit type; // таблица: id - имя таблицы, value - её название
	private DictUnit department; // отделение оператора
	private User operator; // кто удалил

	public Date getDateBeg() {
		return dateBeg;
	}
	public void setDateBeg(Date dateBeg) {
		this.dateBeg = dateBeg;
	}
	public Date getDateEnd() {
		return dateEnd;
	}
	public void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}
	public DictUnit getType() {
		return type;
	}
	public void setType(DictUnit type) {
		this.type = type;
	}
	public DictUnit getDepartment() {
		return department;
	}
	public void setDepartment(DictUnit department) {
		this.department = department;
	}
	public User getOperator() {
		return operator;
	}
	public void setOperator(User operator) {
		this.operator = operator;
	}
}
