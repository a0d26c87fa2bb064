/*
 * Maps a lookup row that turns a stored table or field name into the name shown when browsing the
 * audit.
 */
package LANTANIX.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Названия для просмотра аудита: type='T' - имя таблицы, type='A' - имя поля;
 * name - имя в базе, displayName - как показывать пользователю
 */
@Entity
@Table(name = "T_SYS_AUDIT_NAMES")
public class AuditDisplayName {

	/**
	 * A plain field rather than one inherited from AbstractBean, so this table has no deletion
	 * flag and no update stamp.
	 */
	private String id;
	private String type;
	private String name;
	private String displayName;

	@Id
	@Column(name = "SYS_ID")
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "F_TYPE")
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	@Column(name = "F_NAME")
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "F_DISPLAY_NAME")
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
