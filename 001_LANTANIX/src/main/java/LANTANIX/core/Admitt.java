/*
 * A JPA entity for table T_SYS_OPERATORS_ADMITT that ties a required admittance code to a required
 * User row through F_OPERATOR. getName turns the code into display text through the "Admittance"
 * dictionary.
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
@Table(name = "T_SYS_OPERATORS_ADMITT")
public class Admitt extends AbstractBean {
	
	private String admittCode;
	private User user;
	
	@Column(name = "F_ADMITT_CODE", nullable = false)
	public String getAdmittCode() {
		return admittCode;
	}
	public void setAdmittCode(String admittCode) {
		this.admittCode = admittCode;
	}
	
	@ManyToOne
	@JoinColumn(name = "F_OPERATOR", nullable = false, referencedColumnName = "SYS_ID")
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	@Transient
	public String getName() {
		// Returns null, not an empty string, when the code has no dictionary entry.
		DictUnit du = DictionariesDAO.getValue("Admittance", this.admittCode);
		if (du == null) {
			return null;
		}
		return du.getValue();
	}
}
