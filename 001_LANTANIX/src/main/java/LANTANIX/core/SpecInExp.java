/*
 * A JPA entity tying one User to one Expertz; both many-to-one links are mapped with nullable
 * false.
 */
package LANTANIX.core;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Сотрудник, назначенный в экспертизу
 *
 */
@Entity
@Table(name = "T_SYS_EXPERTZ_SPEC")
public class SpecInExp extends AbstractBean {

	private Expertz expertz;
	private User operator;

	/**
	 * Many rows may point to the same Expertz; the join goes through its SYS_ID column.
	 */
	@ManyToOne
	@JoinColumn(name = "F_REF_EXPERTZ",nullable = false,referencedColumnName = "SYS_ID")	
	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	@ManyToOne
	@JoinColumn(name = "F_OPERATOR",nullable = false,referencedColumnName = "SYS_ID")	
	public User getOperator() {
		return operator;
	}

	public void setOperator(User operator) {
		this.operator = operator;
	}

}
