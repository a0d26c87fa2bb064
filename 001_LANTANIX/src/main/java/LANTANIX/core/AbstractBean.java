/*
 * Supplies the columns every mapped record shares: a generated string key SYS_ID, a Y/N deletion
 * flag, the last update time and the id of the user who saved it. @Id sits on a getter, so JPA
 * maps properties through getters, and every subclass getter is a column unless it is marked
 * @Transient. The lifecycle callbacks keep SYS_UPDATE_DT current, and equality goes by key.
 */
package LANTANIX.core;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * Общая часть всех записей: ключ SYS_ID, признак удаления, дата изменения и автор изменения
 */
@MappedSuperclass
public abstract class AbstractBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String deletedChar = "N";
	private Date updateDt;
	private String userId;

	@Id
	@GeneratedValue(generator = "sysId")
	@GenericGenerator(name = "sysId", strategy = "uuid")
	@Column(name = "SYS_ID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "SYS_DELETED", nullable = false)
	public String getDeletedChar() {
		return deletedChar;
	}

	public void setDeletedChar(String deletedChar) {
		this.deletedChar = deletedChar;
	}

	@Transient
	public boolean isDeleted() {
		// Only the exact string "Y" counts as deleted, so "N", null and "y" all read as live; new
		// beans start as "N".
		return "Y".equals(deletedChar);
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "SYS_UPDATE_DT")
	public Date getUpdateDt() {
		return updateDt;
	}

	public void setUpdateDt(Date updateDt) {
		this.updateDt = updateDt;
	}

	@Column(name = "SYS_USER_ID")
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@PrePersist
	protected void created() {
		// A date the caller set before the first save is kept, and only a missing one is filled
		// in.
		if (updateDt == null)
			updateDt = new Date();
	}

	@PreUpdate
	protected void updated() {
		// Unlike created, this overwrites any value the caller set, so the column holds the time
		// of the last update.
		updateDt = new Date();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// An unsaved bean with a null id equals only itself. Any two AbstractBean instances with
		// the same id are equal, even when they are of different subclasses.
		if (!(o instanceof AbstractBean) || getId() == null) return false;
		return getId().equals(((AbstractBean) o).getId());
	}

	@Override
	public int hashCode() {
		// Matches equals: the identity hash while the id is null, otherwise the id's hash.
		return getId() == null ? System.identityHashCode(this) : getId().hashCode();
	}
}
