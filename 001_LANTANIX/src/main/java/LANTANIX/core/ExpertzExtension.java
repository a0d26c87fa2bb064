/*
 * Persists one row of T_SYS_EXP_EXTENSION that links a required Expertz to an optional Evidence
 * and stores an order number and two result codes. The first code, resumeCode, is read through
 * three dictionaries (ResTEDcontra, ResTEDdocs, ResTEDmoney), and the second, resumeCode2, through
 * ResumeTED. Each dictionary view is a @Transient getter and setter pair that converts between a
 * DictUnit and the stored code, so JPA does not map these views as columns. All three primary
 * views share resumeCode, so setting any one of them changes what the other two return. The text
 * getters build display strings from the units they look up.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

// Расширение сущности Экспертиза

@Entity
@Table(name = "T_SYS_EXP_EXTENSION")
public class ExpertzExtension extends AbstractBean
{
    private Expertz expertz;

    private Evidence evidence;

    private Integer number;

    /**
     * A single stored code (column F_RESULT_CODE) that is interpreted by whichever of the contra,
     * docs or money dictionaries the caller reads it through.
     */
    private String resumeCode;

    /**
     * Secondary code (column F_RESULT_CODE2), looked up in ResumeTED and appended by getDocText
     * and getMoneyText for certain primary codes.
     */
    private String resumeCode2;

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

    @ManyToOne
    @JoinColumn(name="F_REF_EVIDENCE", referencedColumnName = "SYS_ID")
    public Evidence getEvidence()
    {
        return evidence;
    }

    public void setEvidence(Evidence evidence)
    {
        this.evidence = evidence;
    }

    @Column(name="F_NUMBER")
    public Integer getNumber()
    {
        return number;
    }

    public void setNumber(Integer number)
    {
        this.number = number;
    }

    @Column(name="F_RESULT_CODE")
    public String getResumeCode()
    {
        return resumeCode;
    }

    public void setResumeCode(String resumeCode)
    {
        this.resumeCode = resumeCode;
    }

    @Column(name="F_RESULT_CODE2")
    public String getResumeCode2()
    {
        return resumeCode2;
    }

    public void setResumeCode2(String resumeCode2)
    {
        this.resumeCode2 = resumeCode2;
    }

    @Transient
    public String getContrText()
    {
        // Returns null when the lookup gives no unit, and otherwise returns that unit's display
        // value.
        DictUnit du = getContraDU();
        if (du == null)
        {
            return null;
        }
        return du.getValue();
    }

    @Transient
    public DictUnit getContraDU()
    {
        return DictionariesDAO.getValue("ResTEDcontra", resumeCode);
    }

    /**
     * Stores the unit's code, or clears resumeCode when given null; setDocDU and setMoneyDU write
     * the same field, so the last call wins.
     */
    public void setContraDU(DictUnit du)
    {
        if (du != null)
        {
            resumeCode = du.getUnitCode();
        }
        else
            resumeCode = null;
    }

    @Transient
    public String getDocText()
    {
        DictUnit du = getDocDU();
        if (du == null)
        {
            return null;
        }
        // Only doc codes 02 and 04 take the secondary text: a doc value "A" with an alt value "B"
        // gives "A. B", and with no alt unit the result is just "A".
        if ("02".equals(du.getUnitCode()) || "04".equals(du.getUnitCode()))
        {
            DictUnit du2 = getAltDU();
            if (du2 != null)
            {
                return du.getValue() + ". " + du2.getValue();
            }
        }
        return du.getValue();
    }

    @Transient
    public DictUnit getDocDU()
    {
        return DictionariesDAO.getValue("ResTEDdocs", resumeCode);
    }

    public void setDocDU(DictUnit du)
    {
        if (du != null)
        {
            resumeCode = du.getUnitCode();
        }
        else
            resumeCode = null;
    }

    @Transient
    public String getMoneyText()
    {
        DictUnit du = getMoneyDU();
        if (du == null)
        {
            return null;
        }
        // Money codes 02, 04, 06 and 08 get the secondary value joined with ". "; any other code
        // returns the primary value alone.
        if ("02".equals(du.getUnitCode()) || "04".equals(du.getUnitCode()) || "06".equals(du.getUnitCode()) || "08".equals(du.getUnitCode()))
        {
            DictUnit du2 = getAltDU();
            if (du2 != null)
            {
                return du.getValue() + ". " + du2.getValue();
            }
        }
        return du.getValue();
    }

    @Transient
    public DictUnit getMoneyDU()
    {
        return DictionariesDAO.getValue("ResTEDmoney", resumeCode);
    }

    public void setMoneyDU(DictUnit du)
    {
        if (du != null)
        {
            resumeCode = du.getUnitCode();
        }
        else
            resumeCode = null;
    }

    @Transient
    public DictUnit getAltDU()
    {
        // Reads only resumeCode2, so it is independent of the three primary views.
        return DictionariesDAO.getValue("ResumeTED", resumeCode2);
    }

    public void setAltDU(DictUnit du)
    {
        if (du != null)
        {
            resumeCode2 = du.getUnitCode();
        }
        else
            resumeCode2 = null;
    }
}
