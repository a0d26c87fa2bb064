/*
 * JPA entity for one T_SYS_ROLE_OPER row that assigns a Role to a User. Both foreign keys are
 * non-nullable, so each row needs both references set before it is persisted, and duplicates are
 * not checked here.
 */
package LANTANIX.core;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "T_SYS_ROLE_OPER")
public class RoleForUser extends AbstractBean {

	private Role role;
	private User user;

	@ManyToOne
	@JoinColumn(name = "F_ROLE_ID", nullable = false, referencedColumnName = "SYS_ID")
	public Role getRole() {
		return role;
	}
	
	

	
	public void setRole(Role role) {
		this.role = role;
	}

	@ManyToOne
	@JoinColumn(name = "F_OPERATOR_ID", nullable = false, referencedColumnName = "SYS_ID")
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
