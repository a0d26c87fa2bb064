/*
 * Stores a system event row of a given type, optionally tied to an info card. It carries two
 * Y/N-style skip markers, one for EKC and one for EKP.
 */
package LANTANIX.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="T_SYS_EVENTS")
public class EventUGD extends AbstractBean{

	private String type; // тип сообщения

	private InfoCard ik;
	/**
	 * Both skip columns are non-null, so the "N" defaults let a new event save without setting
	 * them.
	 */
	private String skipEKC = "N";
	private String skipEKP = "N";

	@Column(name="F_TYPE",nullable = false)
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Unlike the other columns this join is nullable, so an event may have no info card.
	 */
	@ManyToOne
	@JoinColumn(name="F_INFO_CARD", referencedColumnName = "SYS_ID" )
	public InfoCard getIk() {
		return ik;
	}
	public void setIk(InfoCard ik) {
		this.ik = ik;
	}

	@Column(name="F_EKC_SKIP",nullable = false)
	public String getSkipEKC() {
		return skipEKC;
	}
	public void setSkipEKC(String skipEKC) {
		this.skipEKC = skipEKC;
	}

	@Column(name="F_EKP_SKIP",nullable = false)
	public String getSkipEKP() {
		return skipEKP;
	}
	public void setSkipEKP(String skipEKP) {
		this.skipEKP = skipEKP;
	}

}
