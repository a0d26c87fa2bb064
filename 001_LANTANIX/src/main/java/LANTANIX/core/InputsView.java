/*
 * Maps rows of the read-only V_INPUTS view as plain entities, without AbstractBean's shared
 * columns. Each row gives the department, an F_ORDER text and the user as text, with the save time
 * and six Long flag columns, one for each kind of record.
 */
package LANTANIX.core;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/*
 * Ввод данных (ReportsDAO.getInputLines, getPersonLines): одна строка на запись, 1 в колонке ее вида;
 * отдел и пользователь - того, кто последним сохранил запись (SYS_USER_ID), дата - дата сохранения.
 */
@Entity
@Table(name="V_INPUTS")
public class InputsView {

	private String id;
	private String departmentCode;
	private String order;
	/**
	 * Plain text from F_USER rather than a link to User, so it shows the name exactly as the view
	 * supplies it.
	 */
	private String user;
	private Date regDate;
	/**
	 * Because a row marks a single kind, summing each flag over a user's rows counts that kind:
	 * two omp rows and one exp row give 2 and 1.
	 */
	private Long fabula;
	private Long omp;
	private Long exp;
	private Long iss;
	private Long ik;
	private Long rev;

	/**
	 * SYS_ID must be unique across the view, because Hibernate merges rows that share it within
	 * one session.
	 */
	@Id
	@Column(name="SYS_ID")
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	@Column(name="F_DEPART")
	public String getDepartmentCode() {
		return departmentCode;
	}
	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	@Column(name="F_ORDER")
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}

	@Column(name="F_USER")
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="F_REG_DATE")
	public Date getRegDate() {
		return regDate;
	}
	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}

	@Column(name="F_FABULA")
	public Long getFabula() {
		return fabula;
	}
	public void setFabula(Long fabula) {
		this.fabula = fabula;
	}

	@Column(name="F_OMP")
	public Long getOmp() {
		return omp;
	}
	public void setOmp(Long omp) {
		this.omp = omp;
	}

	@Column(name="F_EXP")
	public Long getExp() {
		return exp;
	}
	public void setExp(Long exp) {
		this.exp = exp;
	}

	@Column(name="F_ISS")
	public Long getIss() {
		return iss;
	}
	public void setIss(Long iss) {
		this.iss = iss;
	}

	@Column(name="F_IK")
	public Long getIk() {
		return ik;
	}
	public void setIk(Long ik) {
		this.ik = ik;
	}

	@Column(name="F_REV")
	public Long getRev() {
		return rev;
	}
	public void setRev(Long rev) {
		this.rev = rev;
	}
}
