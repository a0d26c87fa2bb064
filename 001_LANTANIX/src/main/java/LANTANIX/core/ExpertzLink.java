/*
 * Maps a T_SYS_EXPERTZ_FIO_LINKS row that joins an Evidence and an Expertz, both required, with a
 * required trace count and a one-letter link type that is turned into display text.
 */
package LANTANIX.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_EXPERTZ_FIO_LINKS")
public class ExpertzLink extends AbstractBean
{

    private Evidence evidence;

    private Expertz expertz;

    private Integer number;

    private String type;

    @ManyToOne
    @JoinColumn(name="F_REF_EVIDENCE", referencedColumnName = "SYS_ID", nullable=false)
    public Evidence getEvidence()
    {
        return evidence;
    }

    public void setEvidence(Evidence evidence)
    {
        this.evidence = evidence;
    }

    @ManyToOne
    @JoinColumn(name="F_REF_EXPERTZ", referencedColumnName = "SYS_ID", nullable=false)
    public Expertz getExpertz()
    {
        return expertz;
    }

    public void setExpertz(Expertz expertz)
    {
        this.expertz = expertz;
    }

    /**
     * Stored in F_NUMBER_TRACES and not nullable, so it must be set before the row is persisted.
     */
    @Column(name="F_NUMBER_TRACES", nullable=false)
    public Integer getNumber()
    {
        return number;
    }

    public void setNumber(Integer number)
    {
        this.number = number;
    }

    @Column(name="F_LINK_TYPE", nullable=false)
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Converts the link type to a fixed Russian phrase: D, V and N each have their own wording,
     * and any other value, null included, gives an empty string, so this never returns null.
     */
    @Transient
    public String getTypeTrasol()
    {
        if ("D".equals(type))
        {
            return "Образованы";
        }
        if ("V".equals(type))
        {
            return "Вероятно образованы";
        }
        if ("N".equals(type))
        {
            return "Образованы не";
        }
        return "";
    }

}
