/*
 * Maps one newsletter entry: a timestamp, an order value held as text and the message text, plus
 * AbstractBean's key, deletion flag and update stamp.
 */
package LANTANIX.core;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "T_SYS_NEWSLETTER")
public class Newsletter extends AbstractBean {

	private Date date;
	/**
	 * Kept as a string, so sorting by it compares text rather than numbers.
	 */
	private String order;
	private String text;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "F_DATE")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Column(name = "F_ORDER")
	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	@Column(name = "F_TEXT")
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
