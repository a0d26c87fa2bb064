/*
 * Maps rows of the read-only V_EXPERTS view as plain entities, without AbstractBean's shared
 * columns. Each row carries an employee id and display text, department and group codes, a
 * registration time and a set of Long flag columns. Counts per employee or per department come
 * from adding flags over the selected rows.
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
 * Работа исполнителей (ReportsDAO.getOpersData): одна строка на участие сотрудника в ОМП, экспертизе/исследовании,
 * раскрытии/объединении, СД/ОРМ; 1 в колонках вида и выполнения.
 */
@Entity
@Table(name="V_EXPERTS")
public class ExpertsView {

	private String id;
	/**
	 * userId holds the employee key and userText the name shown for it. No User relation is
	 * mapped, so reading the name needs no extra query.
	 */
	private String userId;
	private String userText;
	private String departmentCode;
	private String groupCode;
	/**
	 * Mapped as a full timestamp, so a filter for one day must cover that day's whole range or
	 * compare truncated dates.
	 */
	private Date regDate;
	/**
	 * The flags are Long rather than long, so a NULL in the view loads as null instead of failing
	 * to fill the field.
	 */
	private Long isOMP;
	private Long isOMPcnt;
	/**
	 * Each kind flag that has a DONE partner lets one row count both as taken and as finished. For
	 * example, three expertise rows with two of them finished sum IS_EXP to 3 and IS_EXP_DONE to
	 * 2.
	 */
	private Long isExp;
	private Long isExpDone;
	private Long isPlus;
	private Long isIss;
	private Long isIssDone;
	private Long isChk;
	private Long isChkDone;
	private Long isRevel;
	private Long isUnion;
	private Long isSD;
	private Long isOrm;

	/**
	 * Hibernate treats rows with the same SYS_ID in one session as one entity, so the view needs a
	 * distinct id per row. Two participations sharing an id would collapse into one object and be
	 * counted once.
	 */
	@Id
	@Column(name="SYS_ID")
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	@Column(name="F_USER_ID")
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Column(name="F_USER")
	public String getUserText() {
		return userText;
	}
	public void setUserText(String userText) {
		this.userText = userText;
	}

	@Column(name="F_DEPART")
	public String getDepartmentCode() {
		return departmentCode;
	}
	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	@Column(name="F_GROUP")
	public String getGroupCode() {
		return groupCode;
	}
	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="F_REG_DATE")
	public Date getRegDate() {
		return regDate;
	}
	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}

	@Column(name="IS_OMP")
	public Long getIsOMP() {
		return isOMP;
	}
	public void setIsOMP(Long isOMP) {
		this.isOMP = isOMP;
	}

	@Column(name="IS_OMP_CNT")
	public Long getIsOMPcnt() {
		return isOMPcnt;
	}
	public void setIsOMPcnt(Long isOMPcnt) {
		this.isOMPcnt = isOMPcnt;
	}

	@Column(name="IS_EXP")
	public Long getIsExp() {
		return isExp;
	}
	public void setIsExp(Long isExp) {
		this.isExp = isExp;
	}

	@Column(name="IS_EXP_DONE")
	public Long getIsExpDone() {
		return isExpDone;
	}
	public void setIsExpDone(Long isExpDone) {
		this.isExpDone = isExpDone;
	}

	@Column(name="IS_PLUS")
	public Long getIsPlus() {
		return isPlus;
	}
	public void setIsPlus(Long isPlus) {
		this.isPlus = isPlus;
	}

	@Column(name="IS_ISS")
	public Long getIsIss() {
		return isIss;
	}
	public void setIsIss(Long isIss) {
		this.isIss = isIss;
	}

	@Column(name="IS_ISS_DONE")
	public Long getIsIssDone() {
		return isIssDone;
	}
	public void setIsIssDone(Long isIssDone) {
		this.isIssDone = isIssDone;
	}

	@Column(name="IS_CHK")
	public Long getIsChk() {
		return isChk;
	}
	public void setIsChk(Long isChk) {
		this.isChk = isChk;
	}

	@Column(name="IS_CHK_DONE")
	public Long getIsChkDone() {
		return isChkDone;
	}
	public void setIsChkDone(Long isChkDone) {
		this.isChkDone = isChkDone;
	}

	@Column(name="IS_REVEL")
	public Long getIsRevel() {
		return isRevel;
	}
	public void setIsRevel(Long isRevel) {
		this.isRevel = isRevel;
	}

	@Column(name="IS_UNION")
	public Long getIsUnion() {
		return isUnion;
	}
	public void setIsUnion(Long isUnion) {
		this.isUnion = isUnion;
	}

	@Column(name="IS_SD")
	public Long getIsSD() {
		return isSD;
	}
	public void setIsSD(Long isSD) {
		this.isSD = isSD;
	}

	@Column(name="IS_ORM")
	public Long getIsOrm() {
		return isOrm;
	}
	public void setIsOrm(Long isOrm) {
		this.isOrm = isOrm;
	}
}
