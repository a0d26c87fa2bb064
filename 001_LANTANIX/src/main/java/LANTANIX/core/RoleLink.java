/*
 * JPA entity over T_SYS_ROLE_LINKS, the same table Role uses as the join table for its atoms. It
 * exposes each link row with its non-nullable F_CAN_WRITE flag.
 */
package LANTANIX.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "T_SYS_ROLE_LINKS")
public class RoleLink extends AbstractBean {

	private Role role;
	private RoleAtom roleAtom;
	/**
	 * New links default to 1 in the write flag, so any other value must be set explicitly.
	 */
	private Integer canWrite = new Integer(1);

	@ManyToOne
	@JoinColumn(name = "F_ROLE_ID", nullable = false, referencedColumnName = "SYS_ID")
	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	@ManyToOne
	@JoinColumn(name = "F_ATOM_ID", nullable = false, referencedColumnName = "SYS_ID")
	public RoleAtom getRoleAtom() {
		return roleAtom;
	}

	public void setRoleAtom(RoleAtom roleAtom) {
		this.roleAtom = roleAtom;
	}

	@Column(name = "F_CAN_WRITE", nullable = false)
	public Integer getCanWrite() {
		return canWrite;
	}

	public void setCanWrite(Integer canWrite) {
		this.canWrite = canWrite;
	}
}
