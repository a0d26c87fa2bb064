/*
 * Maps a row of T_SYS_OMP_SPEC that links one Omp to one User, with a type code. Both links are
 * many-to-one join columns that reference SYS_ID and are declared non-null.
 */
package LANTANIX.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Сотрудник, участвовавший в ОМП (Omp.specials)
 *
 */
@Entity
@Table(name = "T_SYS_OMP_SPEC")
public class SpecInOMP extends AbstractBean {

	private Omp omp;
	private User operator;
	private String type;

	/**
	 * Many rows may point at the same Omp; F_REF_OMP is declared non-null, so each row needs an
	 * Omp.
	 */
	@ManyToOne
	@JoinColumn(name = "F_REF_OMP", nullable = false, referencedColumnName = "SYS_ID")
	public Omp getOmp() {
		return omp;
	}

	public void setOmp(Omp omp) {
		this.omp = omp;
	}

	/**
	 * F_OPERATOR is declared non-null, so each row must also name a User.
	 */
	@ManyToOne
	@JoinColumn(name = "F_OPERATOR", nullable = false, referencedColumnName = "SYS_ID")
	public User getOperator() {
		return operator;
	}

	public void setOperator(User operator) {
		this.operator = operator;
	}

	/** 'S' - специалист */
	@Column(name = "F_TYPE")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
