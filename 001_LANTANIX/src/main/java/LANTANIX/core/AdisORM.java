/*
 * A JPA entity for table T_SYS_ADIS_ORM that records a department code, a number and a date. It
 * may also link to a DactFolder and an InfoCard through many-to-one joins on SYS_ID. The transient
 * getters derive a sort key, a fixed description chosen by which link is set, and the department's
 * name from the "Regions-EKC" dictionary.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_ADIS_ORM")
public class AdisORM extends AbstractBean {
	
	private String departCode;
	private Integer number;
	private Date date;
	
	private DactFolder dactFolder;
	private InfoCard ik;

	@Column(name = "F_DEPART", nullable = false)
	public String getDepartCode() {
		return departCode;
	}
	public void setDepartCode(String departCode) {
		this.departCode = departCode;
	}
	
	@Column(name = "F_NUMBER")
	public Integer getNumber() {
		return number;
	}
	public void setNumber(Integer number) {
		this.number = number;
	}
	
	@Column(name = "F_DATE")
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_DACT_FOLDER", referencedColumnName = "SYS_ID")
	public DactFolder getDactFolder() {
		return dactFolder;
	}
	public void setDactFolder(DactFolder dactFolder) {
		this.dactFolder = dactFolder;
	}
	
	@ManyToOne
	@JoinColumn(name = "F_REF_INFO_CARD", referencedColumnName = "SYS_ID")
	public InfoCard getIk() {
		return ik;
	}
	public void setIk(InfoCard ik) {
		this.ik = ik;
	}
	
	@Transient
	public String getRegNumSort() {
		// The number's digit count is put in front of its digits, so 7 gives "17", 42 gives "242"
		// and null gives "0". For numbers of up to nine digits, sorting these strings in text
		// order matches numeric order.
		String n = (this.number != null)? this.number.toString(): "";
		return "" + n.length() + n;
	}
	
	@Transient
	public String getTypeText() {
		// dactFolder is checked first, so its text wins when both links are set; with neither link
		// set the result is "".
		if (this.dactFolder != null) return "Проверка дактилокарт по базе данных АДИС <<Папилон>>.";
		if (this.ik != null) return "Проверка информационной карты по базе данных АДИС <<Папилон>>.";
		return "";
	}
	
	@Transient
	public String getDepartmentText() {
		// Returns null when departCode has no entry in "Regions-EKC".
		DictUnit du = DictionariesDAO.getValue("Regions-EKC", this.departCode);
		if (du != null) return du.getValue();
		return null;
	}
	
}
