/*
 * Link row joining one Evidence to one Expertz, so each pair is a separate row. Both foreign keys
 * are required.
 */
package LANTANIX.core;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "T_SYS_EVIDENCE_IN_EXPERTZ")
public class EvidInExp extends AbstractBean{

	private Evidence evidence;
	private Expertz expertz;

	/**
	 * Non-null on both sides; neither link can be left empty when saving.
	 */
	@ManyToOne
    @JoinColumn(name = "F_REF_EVIDENCE", referencedColumnName = "SYS_ID", nullable = false )
	public Evidence getEvidence() {
		return evidence;
	}
	public void setEvidence(Evidence evidence) {
		this.evidence = evidence;
	}

	@ManyToOne
    @JoinColumn(name = "F_REF_EXPERTZ", referencedColumnName = "SYS_ID", nullable = false )
	public Expertz getExpertz() {
		return expertz;
	}
	public void setExpertz(Expertz expertz) {
		this.expertz = expertz;
	}
}
