/*
 * Maps one entry of a code dictionary. dictCode names the dictionary, unitCode is the entry's code
 * and value is its text, and order, referCode and alterCode are further string columns. Other
 * classes here call DictionariesDAO.getValue with a dictionary name such as Regions-EKC and a
 * code, then show the returned unit's getValue().
 */
package LANTANIX.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "T_DIC_VALUES")
public class DictUnit extends AbstractBean {

	private String dictCode;
	private String unitCode;
	private String value;
	/**
	 * A string column, so ordering by it compares text: "10" comes before "9".
	 */
	private String order;
	private String referCode;
	private String alterCode;

	@Column(name = "F_DICT_CODE")
	public String getDictCode() {
		return dictCode;
	}

	public void setDictCode(String dictCode) {
		this.dictCode = dictCode;
	}

	@Column(name = "F_UNIT_CODE")
	public String getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	@Column(name = "F_VALUE")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Column(name = "F_ORDER")
	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	@Column(name = "F_REFER_CODE")
	public String getReferCode() {
		return referCode;
	}

	public void setReferCode(String referCode) {
		this.referCode = referCode;
	}

	@Column(name = "F_ALTER_CODE")
	public String getAlterCode() {
		return alterCode;
	}

	public void setAlterCode(String alterCode) {
		this.alterCode = alterCode;
	}
}
