/*
 * JPA entity for a named role in T_SYS_ROLE_PLAIN. Its permission atoms are loaded many-to-many
 * through the T_SYS_ROLE_LINKS join table. Permission checks go through isInRole, which matches a
 * name against the loaded atoms. The public constants are fixed names that this class does not use
 * itself.
 */
package LANTANIX.core;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_ROLE_PLAIN")
public class Role extends AbstractBean {

	public static final String ROLES_ADMIN = "atomRolesAdmin";
	public static final String ROLES_AUDIT = "atomAuditAdmin";
	public static final String ROLES_READONLY = "readOnly";
	public static final String ATOM_EMPTY = "atomEmpty";
	public static final String ATOM_SAVER_DOCS = "atomSaverDocs";
	public static final String ATOM_SAVER_PROGS = "atomSaverProgs";

	private String title;
	/**
	 * Flag stored as a string. It defaults to N for new roles, and the column is not nullable.
	 */
	private String readOnly = "N";
	private List<RoleAtom> atoms = new ArrayList<>();

	@Column(name = "F_TITLE", nullable = false)
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Column(name = "SYS_READONLY", nullable = false)
	public String getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(String readOnly) {
		this.readOnly = readOnly;
	}

	@ManyToMany
	@JoinTable(name = "T_SYS_ROLE_LINKS", joinColumns = @JoinColumn(name = "F_ROLE_ID", referencedColumnName = "SYS_ID"), inverseJoinColumns = @JoinColumn(name = "F_ATOM_ID", referencedColumnName = "SYS_ID"))
	public List<RoleAtom> getAtoms() {
		return atoms;
	}

	public void setAtoms(List<RoleAtom> atoms) {
		this.atoms = atoms;
	}

	/**
	 * Linear scan with a case-insensitive name match, so atomRolesAdmin and ATOMROLESADMIN both
	 * match. Returns false for an empty atom list, and a null atom name throws.
	 */
	@Transient
	public boolean isInRole(String roleName) {
		for (RoleAtom atom : atoms) {
			if (atom.getName().equalsIgnoreCase(roleName)) {
				return true;
			}
		}

		return false;
	}

}
