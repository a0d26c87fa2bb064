/*
 * Logs one login: the User reference, the name as entered, the client IP, the session id and the
 * login time, together with AbstractBean's shared columns.
 */
package LANTANIX.core;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "T_SYS_AUDIT_LOGIN")
public class AuditLogin extends AbstractBean {

	private User user;
	/**
	 * Stored as text next to the user link, so the name is kept even when user is null.
	 */
	private String name;
	private String ip;
	private String sessionId;
	/**
	 * Defaults to the moment the object is built, not the moment it is saved. The inherited
	 * SYS_UPDATE_DT is set separately at persist time, so the two values can differ.
	 */
	private Date loginDate = new Date();

	@ManyToOne
	@JoinColumn(name = "F_USER", referencedColumnName = "SYS_ID")
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Column(name = "F_NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "F_IP")
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	@Column(name = "F_SESSION_ID")
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "F_LOGIN_DATE")
	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}
}
