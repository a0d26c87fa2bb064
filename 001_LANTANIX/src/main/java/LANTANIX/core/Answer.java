/*
 * Maps a reply received to an outgoing document. The outgoing number and date tie the reply to the
 * record that was sent, while the reply's own number and date, a formal code, its sender and a
 * free comment describe the reply itself. The key, deletion flag and update stamp come from
 * AbstractBean.
 */
package LANTANIX.core;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Ответ на исходящий документ (отправленное сообщение о раскрытии).
 * Связь с раскрытием - по номеру и дате исходящего:
 * outNumber/outDate = Revelation(CP).postNumber/postDate.
 */
@Entity
@Table(name = "T_SYS_ANSWER")
public class Answer extends AbstractBean {

	/**
	 * Together with outDate, this is the only link to the sent record. It is matched by value with
	 * no foreign key, so if postNumber or postDate change on that side, this answer no longer
	 * matches.
	 */
	private String outNumber;
	private Date outDate;
	private String answerNumber;
	private Date answerDate;
	private String formalCode;
	private String from;
	private String comment;

	@Column(name = "F_OUT_NUM")
	public String getOutNumber() {
		return outNumber;
	}

	public void setOutNumber(String outNumber) {
		this.outNumber = outNumber;
	}

	@Column(name = "F_OUT_DATE")
	public Date getOutDate() {
		return outDate;
	}

	public void setOutDate(Date outDate) {
		this.outDate = outDate;
	}

	@Column(name = "F_ANSWER_NUM")
	public String getAnswerNumber() {
		return answerNumber;
	}

	public void setAnswerNumber(String answerNumber) {
		this.answerNumber = answerNumber;
	}

	@Column(name = "F_ANSWER_DATE")
	public Date getAnswerDate() {
		return answerDate;
	}

	public void setAnswerDate(Date answerDate) {
		this.answerDate = answerDate;
	}

	/** Код ответа по словарю DactilAnswers. */
	@Column(name = "F_FORMAL_CODE")
	public String getFormalCode() {
		return formalCode;
	}

	public void setFormalCode(String formalCode) {
		this.formalCode = formalCode;
	}

	/** От кого ответ. */
	@Column(name = "F_FROM")
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	@Column(name = "F_COMMENT")
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
