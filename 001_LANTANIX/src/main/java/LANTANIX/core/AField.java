/*
 * Stores one named string value attached to a row of another table. table and recordId identify
 * the owning row, name and value form the pair, and the key, deletion flag and update stamp come
 * from AbstractBean.
 */
package LANTANIX.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "T_SYS_AFIELDS")
public class AField extends AbstractBean {

	/**
	 * Holds the owner's table name as plain text, so any table name can be stored.
	 */
	private String table;
	private String recordId;
	private String name;
	private String value;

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

	@Column(name = "F_NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "F_VALUE")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
