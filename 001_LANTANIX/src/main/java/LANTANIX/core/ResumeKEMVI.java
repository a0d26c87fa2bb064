/*
 * Maps one substance or material line in an expertise conclusion, tied to its Expertz through a
 * required F_REF_EXPERTZ reference. A type code and three string parameters hold the details, and
 * getMatName resolves param1 through the KEMVI_Narcotic dictionary for display.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Вещество / материал в выводах экспертизы КЭМВИ (и пищевых, ботанических, почвоведческих, геммологических).
 * typeCode: '01' - наркотик (param1 - код KEMVI_Narcotic, param2 - масса, param3 - суммарная масса),
 * для остальных типов param1..param3 - тексты.
 */
@Entity
@Table(name = "T_SYS_RESUME_KEMVI")
public class ResumeKEMVI extends AbstractBean {

	private Expertz expertz;
	private String typeCode;
	private String param1;
	private String param2;
	private String param3;

	/**
	 * nullable = false makes the expertise link required, so a line must be given its Expertz
	 * before it is saved.
	 */
	@ManyToOne
	@JoinColumn(name = "F_REF_EXPERTZ", nullable = false, referencedColumnName = "SYS_ID")
	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	@Column(name = "F_TYPE")
	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	@Column(name = "F_PARAM1")
	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	@Column(name = "F_PARAM2")
	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	@Column(name = "F_PARAM3")
	public String getParam3() {
		return param3;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}

	/** Название наркотика (param1 - код словаря KEMVI_Narcotic). */
	@Transient
	public String getMatName() {
		DictUnit du = DictionariesDAO.getValue("KEMVI_Narcotic", param1);
		// A param1 that is not a KEMVI_Narcotic code comes back unchanged, including free text
		// stored by non-narcotic types.
		if (du == null) {
			return param1;
		}
		return du.getValue();
	}
}
