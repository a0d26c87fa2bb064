/*
 * JPA entity for table T_SYS_JOURNAL_OMP: it records an Omp in a journal with a department code,
 * an optional group code and an optional number. Transient getters build string sort keys and the
 * department's display text. getOmpDateSort reads through the linked Omp, so the omp field must be
 * set first.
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
@Table(name="T_SYS_JOURNAL_OMP")
public class OmpJournal extends AbstractBean {

	private Omp omp;
	private String departmentCode;
	private String groupCode;
	private String number;

	@ManyToOne
	@JoinColumn(name="F_REF_OMP", referencedColumnName="SYS_ID", nullable = false)
	public Omp getOmp() {
		return omp;
	}

	public void setOmp(Omp omp) {
		this.omp = omp;
	}

	@Column(name="F_DEPART", nullable = false)
	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	@Column(name="F_EKC_GROUP", nullable = true)
	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	@Column(name="F_OMP_NUM", nullable = true)
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Transient
	public String getNumberSort() {
		// The length is put before the text so that a string comparison orders shorter numbers
		// first. For example, "9" becomes "19" and "10" becomes "210", and "19" sorts before
		// "210".
		String n = (number!=null?number:"");
		return n.length() + n ;
	}

	@Transient
	public String getOmpDateSort() {
		// omp must not be null here; a missing date gives "" so the row still has a key.
		if (omp.getOmpDate()==null){
			return "";
		}else {
			return DictionariesDAO.DBF_FORMAT.format(omp.getOmpDate());
		}
	}

	@Transient
	public String getDepartmentText() {
		DictUnit du = DictionariesDAO.getValue("Regions-EKC", departmentCode);
		// Returns null rather than "" when the code has no "Regions-EKC" entry, unlike
		// Omp.getTypeText.
		if (du == null) {
			return null;
		}else{
			return du.getValue();
		}
	}
}
