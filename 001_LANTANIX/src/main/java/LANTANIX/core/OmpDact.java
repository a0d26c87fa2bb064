/*
 * JPA entity for table T_SYS_OMP_DACT: each row links one Person to one Omp with a category code.
 * Omp reaches these rows through its dacts list, which is mapped by the omp field here. The
 * category code is resolved to its "FingprntCategory" dictionary unit on demand.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="T_SYS_OMP_DACT")
public class OmpDact extends AbstractBean {

	private Person person;
	private Omp omp;
	private String categoryCode;

	@ManyToOne
	@JoinColumn(name="F_REF_FIO", referencedColumnName="SYS_ID", nullable = false)
	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	@ManyToOne
	@JoinColumn(name="F_REF_OMP", referencedColumnName="SYS_ID", nullable = false)
	public Omp getOmp() {
		return omp;
	}

	public void setOmp(Omp omp) {
		this.omp = omp;
	}

	@Column(name="F_CATEGORY", nullable = false)
	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	@Transient
	public DictUnit getCategoryDU(){
		return DictionariesDAO.getValue("FingprntCategory", categoryCode);
	}

	public void setCategoryDU(DictUnit du){
		// Unlike Omp.setTypeDU, this does not handle null: a null unit throws instead of clearing
		// the code.
		categoryCode = du.getUnitCode();
	}
}
