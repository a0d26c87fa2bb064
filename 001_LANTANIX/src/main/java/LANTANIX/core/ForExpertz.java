/*
 * Maps a T_SYS_UNDER_EXP row that holds two required dictionary codes for one Evidence and turns
 * them into display text through DictionariesDAO lookups.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_UNDER_EXP")
public class ForExpertz extends AbstractBean{
	
	private Evidence evidence;
	
	private String genusCode;
	
	private String expertzCode;

	@ManyToOne
	@JoinColumn(name="F_EVIDENCE", referencedColumnName = "SYS_ID", nullable=false)
	public Evidence getEvidence()
	{
		return evidence;
	}
	
	public void setEvidence(Evidence evidence)
	{
	    this.evidence = evidence;
	}
	
	@Column(name="F_EXP_EXHIBIT", nullable=false)
	public String getGenusCode()
	{
		return genusCode;
	}
	
	public void setGenusCode(String genusCode)
	{
		this.genusCode=genusCode;
	}
	
	@Column(name="F_EXP_KIND", nullable=false)
	public String getExpertzCode()
	{
		return expertzCode;
	}
	
	public void setExpertzCode(String expertzCode)
	{
		this.expertzCode=expertzCode;
	}
	
	@Transient
	public String getGenusText()
    {
		// Looks up genusCode in the ImprssmntExprt dictionary and returns the value of the entry
		// found.
		return DictionariesDAO.getValue("ImprssmntExprt",genusCode).getValue();
    }
	
	@Transient
	public String getExpertzText()
	{
		return DictionariesDAO.getValue("ImprssmntExhibit",expertzCode).getValue();
	}
	
	@Transient
	public String getShowText()
    {
        // Starts from the genus text; the "; " separator is added only when that text is
        // non-empty, and a null genus text becomes "" first, so genus "A" with expertz "B" gives
        // "A; B", while an empty genus gives just "B".
        String ret = getGenusText();
        // When expertzCode is null, the genus text is returned unchanged, which may be null.
        if (expertzCode != null)
        {
            if (ret != null && ret.length() > 0)
            {
                ret += "; ";
            }
            else
                ret = "";
            ret += getExpertzText();
        }
        return ret;
    }
}
