package LANTANIX.core;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/*
 * Представление для ежедневного отчета (EvdayRepController, CrimesDAO.getEverydayView).
 * Читается только так:
 *   select sum(v.rev), sum(v.union), sum(v.dk), sum(v.ik) from EverydayView v
 *   where TO_CHAR(v.date,'YYYYMMDD') = TO_CHAR(?,'YYYYMMDD') and v.departmentCode = ?
 * поэтому V_EVERYDAY_REPORT - это UNION ALL строк-признаков: одна строка на исходную запись,
 * в ней 1 в колонке ее вида и 0 в остальных (как V_DACT_MONTH_REPORT с FLG_*).
 * Все исходные записи берутся только с SYS_DELETED = 'N'.
 *
 *   SYS_ID   - уникален в строке: SYS_ID исходной записи (с суффиксом, если одна запись дает две строки)
 *   REP_DATE - дата события (дата без времени)
 *   REG_AREA - код ЭКЦ/ЭКП (словарь Regions-EKC)
 *   REVELS   - раскрытия:    T_SYS_REVELATION, F_REVEL_TYPE = 'R'; REP_DATE = F_DATE, REG_AREA = F_REG_AREA
 *   UNIONS   - объединения:  T_SYS_REVELATION, F_REVEL_TYPE = 'U'; REP_DATE = F_DATE, REG_AREA = F_REG_AREA
 *   DCARDS   - поступило д/к: T_SYS_PERSON_DACT_IN_FOLDER (одна строка на дактилокарту в проверке),
 *              join T_SYS_DACT_FOLDER по F_REF_FOLDER = T_SYS_DACT_FOLDER.SYS_ID (тоже SYS_DELETED = 'N');
 *              REP_DATE = T_SYS_DACT_FOLDER.F_RECEIVE_DATE, REG_AREA = T_SYS_DACT_FOLDER.F_INPUT_EKC
 *   IKS      - поступило следов: T_SYS_INFO_CARD, F_TYPE = '01' (следы рук);
 *              REP_DATE = F_EKC_REG_DATE, REG_AREA = F_EKC_DEPART,
 *              и вторая строка для регистрации в ЭКП: REP_DATE = F_EKP_REG_DATE, REG_AREA = F_EKP_DEPART
 *              (как CrimesDAO.getDactIKs выбирает ekc/ekp по отделу)
 * Колонки REVELS, UNIONS, DCARDS, IKS - целые (bigint), не NULL.
 * "Опознано трупов" (dupl) в представление не входит: его считает CrimesDAO отдельным запросом.
 */
@Entity
@Table(name = "V_EVERYDAY_REPORT")
public class EverydayView {

	private String id;
	private Date date;
	private String departmentCode;
	private Long rev;
	private Long union;
	private Long dk;
	private Long ik;
	private Long dupl;

	@Id
	@Column(name = "SYS_ID")
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "REP_DATE")
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}

	@Column(name = "REG_AREA")
	public String getDepartmentCode() {
		return departmentCode;
	}
	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	/** раскрыто прест. */
	@Column(name = "REVELS")
	public Long getRev() {
		return rev;
	}
	public void setRev(Long rev) {
		this.rev = rev;
	}

	/** объединено прест. */
	@Column(name = "UNIONS")
	public Long getUnion() {
		return union;
	}
	public void setUnion(Long union) {
		this.union = union;
	}

	/** поступило д/к */
	@Column(name = "DCARDS")
	public Long getDk() {
		return dk;
	}
	public void setDk(Long dk) {
		this.dk = dk;
	}

	/** поступило следов */
	@Column(name = "IKS")
	public Long getIk() {
		return ik;
	}
	public void setIk(Long ik) {
		this.ik = ik;
	}

	/** опознано трупов (считает CrimesDAO.getEverydayView отдельно) */
	@Transient
	public Long getDupl() {
		return dupl;
	}
	public void setDupl(Long dupl) {
		this.dupl = dupl;
	}
}
