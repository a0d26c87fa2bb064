/*
 * Records one change to one field of one record. table and recordId locate the row, field names
 * the column, oldValue and newValue hold the change as text, and date and user say when and by
 * whom. user is a many-to-one link to User through F_USER. additionalText is never written to the
 * table and only carries text in memory.
 */
package LANTANIX.core;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_AUDIT")
public class Audit extends AbstractBean {

	private String table;
	private String recordId;
	private String field;
	/**
	 * Both values are strings, so a value of any column type must be turned into text before it is
	 * set here.
	 */
	private String oldValue;
	private String newValue;
	/**
	 * This is separate from the inherited SYS_UPDATE_DT: it is the change time the caller sets,
	 * and the lifecycle callbacks never touch it.
	 */
	private Date date;
	private User user;

	@Column(name = "F_TABLE")
	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	@Column(name = "F_RECORD_ID")
	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	@Column(name = "F_FIELD")
	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	@Column(name = "F_OLD_VALUE")
	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	@Column(name = "F_NEW_VALUE")
	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "F_DATE")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@ManyToOne
	@JoinColumn(name = "F_USER", referencedColumnName = "SYS_ID")
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/** Пояснение к удалённой записи (адрес, ФИО и т.п.), не хранится */
	private String additionalText;

	@Transient
	public String getAdditionalText() {
		return additionalText;
	}

	public void setAdditionalText(String additionalText) {
		this.additionalText = additionalText;
	}
}
