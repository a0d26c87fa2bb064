/*
 * Links a Dactocard to a DactFolder as one row of T_SYS_PERSON_DACT_IN_FOLDER, with its position
 * number, date and place in that folder. Both references are required, and lineStyle is a
 * display-only value kept outside the mapping.
 */
package LANTANIX.core;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Persistent class as Record
 */
@Entity
@Table(name = "T_SYS_PERSON_DACT_IN_FOLDER")
public class DactInFolder
extends AbstractBean
{ 
	private Dactocard						dact;
	private DactFolder						folder;
	private Long							number;
	private Date							dactDate;
	private String							dactPlace;
	private String							lineStyle;
	
	public DactInFolder() {}
	
	/**
	 * F_REF_DACT
	 */
	@ManyToOne
	@JoinColumn(name = "F_REF_DACT", nullable = false, referencedColumnName = "SYS_ID")
	public Dactocard getDact() { return dact; }
	public void setDact(Dactocard dact) { this.dact = dact; }
	
	/**
	 * F_REF_FOLDER 
	 */
	@ManyToOne
	@JoinColumn(name = "F_REF_FOLDER", nullable = false, referencedColumnName = "SYS_ID")
	public DactFolder getFolder() { return folder; }
	public void setFolder(DactFolder folder) { this.folder = folder; }
	
	/**
	 * F_FOLD_N
	 */
	@Column(name = "F_FOLD_N")
	public Long getNumber() { return number; }
	public void setNumber(Long number) { this.number = number; }
	
	/**
	 * F_DATE
	 */
	@Column(name = "F_DATE")
	public Date getDactDate() { return dactDate; }
	public void setDactDate(Date dactDate) { this.dactDate = dactDate; }
	
	/**
	 * F_PLACE
	 */
	@Column(name = "F_PLACE")
	public String getDactPlace() { return dactPlace; }
	public void setDactPlace(String place) {this.dactPlace = place; }
	
	/**
	 * Excluded from the mapping, so a value set here is lost once the record is reloaded.
	 */
	@Transient
	public String getLineStyle() { return lineStyle; }
	public void setLineStyle(String lineStyle) { this.lineStyle = lineStyle; }
}
