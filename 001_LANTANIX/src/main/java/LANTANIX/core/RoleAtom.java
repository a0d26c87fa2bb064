/*
 * Maps a row of T_SYS_ROLE_ATOMS to an entity with a name and a title. The column mappings sit on
 * the getters, so JPA reads F_NAME and F_TITLE through them.
 */
package LANTANIX.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "T_SYS_ROLE_ATOMS")
public class RoleAtom extends AbstractBean {

	private String name;
	private String title;

	@Column(name = "F_NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "F_TITLE")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
