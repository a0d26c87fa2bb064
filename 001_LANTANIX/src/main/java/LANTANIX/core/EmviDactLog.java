/*
 * Records one log entry about fingerprint work within an examination. Each entry holds the
 * examination it belongs to, a name string, a date, three integer result codes and the operator
 * user who made it. Both references are mandatory foreign keys.
 */
package LANTANIX.core;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "T_SYS_EMVI_DACT_LOG")
public class EmviDactLog extends AbstractBean{

	private Expertz expertz;	// экспертиза
	private String fio;			// фио
	private Date date;			// дата
	private Integer resume1;	// резюме 1
	private Integer resume2;	// резюме 2
	private Integer resume3;	// резюме 3
	private User operator;		// оператор


	/**
	 * Non-null join to Expertz: a log entry cannot exist without its examination.
	 */
	@ManyToOne
    @JoinColumn(name="F_REF_EXPERTZ", referencedColumnName = "SYS_ID", nullable = false )
	public Expertz getExpertz() {
		return expertz;
	}

	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}

	@Column(name = "F_FIO")
	public String getFio() {
		return fio;
	}

	public void setFio(String fio) {
		this.fio = fio;
	}

	@Column(name = "F_DATE")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * The three resume values are stored as nullable Integers with no range check in this class.
	 */
	@Column(name = "F_RESUME1")
	public Integer getResume1() {
		return resume1;
	}

	public void setResume1(Integer resume1) {
		this.resume1 = resume1;
	}

	@Column(name = "F_RESUME2")
	public Integer getResume2() {
		return resume2;
	}

	public void setResume2(Integer resume2) {
		this.resume2 = resume2;
	}

	@Column(name = "F_RESUME3")
	public Integer getResume3() {
		return resume3;
	}

	public void setResume3(Integer resume3) {
		this.resume3 = resume3;
	}

	/**
	 * The operator is a required reference to User, separate from the name string held in fio.
	 */
	@ManyToOne
    @JoinColumn(name = "F_REF_USER", referencedColumnName = "SYS_ID", nullable = false )
	public User getOperator() {
		return operator;
	}

	public void setOperator(User operator) {
		this.operator = operator;
	}


}
