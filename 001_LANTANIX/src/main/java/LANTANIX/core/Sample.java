/*
 * JPA entity for a person's sample in T_SYS_PERSON_SAMPLE, filed in a SampleFolder and carrying a
 * name, comment, date and place. SizesDAO.isRevelationsNewMethod is checked on each call to decide
 * how to tell whether the sample has revelations. The new method reads the persisted REV_COUNT,
 * and the old one reads the in-memory hasRevelations flag. getRevelClass maps the same answer to a
 * CSS class, and getClone makes a field-by-field copy.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SizesDAO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_PERSON_SAMPLE")
public class Sample extends AbstractBean {

	private Person person;
	private SampleFolder folder;
	private String name;
	private String comment;
	private Date date;
	private String place;
	/**
	 * In-memory flag, used only when the old revelation method is active. It is not persisted and
	 * defaults to false.
	 */
	private Boolean hasRevelations = false;
	private Integer revCount = 0;
	
	@ManyToOne
	@JoinColumn(name = "F_REF_PERSON", nullable = false, referencedColumnName = "SYS_ID")
	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}
	
	@ManyToOne
	@JoinColumn(name = "F_REF_FOLDER", nullable = false, referencedColumnName = "SYS_ID")
	public SampleFolder getFolder() {
		return folder;
	}

	public void setFolder(SampleFolder folder) {
		this.folder = folder;
	}

	@Column(name = "F_SAMPLE_NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Column(name = "F_COMMENT")
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	@Column(name = "F_SAMPLE_DATE")
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	@Column(name = "F_SAMPLE_PLACE")
	public String getPlace() {
		return place;
	}
	
	public void setPlace(String place) {
		this.place = place;
	}

	@Column(name= "REV_COUNT")
	public Integer getRevCount() {
		return revCount;
	}

	public void setRevCount(Integer revCount) {
		this.revCount = revCount;
	}
	
	@Transient
	public DictUnit getNameDU() {
		return DictionariesDAO.getValue("TrasologNames", name);
	}

	public void setNameDU(DictUnit du) {
		this.name = du.getUnitCode();
	}


	/**
	 * Under the new method, any revCount above zero counts as having revelations, so 2 gives true
	 * and 0 gives false. A null revCount would throw on unboxing.
	 */
	@Transient
	public Boolean getHasRevelations() {
		if (SizesDAO.isRevelationsNewMethod()) {
			if (revCount > 0) { return true; }
			else  return false;
		} else {
			return hasRevelations;
		}
		
		
	}

	public void setHasRevelations(Boolean hasRevelations) {
		this.hasRevelations = hasRevelations;
	}
	
	/**
	 * Returns has-revelation-dot or an empty string, using the same switch as getHasRevelations.
	 */
	@Transient
	public String getRevelClass() {
		if (SizesDAO.isRevelationsNewMethod()) {
			return (revCount > 0) ? "has-revelation-dot" : "";
		} else {
			return hasRevelations ? "has-revelation-dot" : "";
		}	
	}
	
	
	/**
	 * Shallow copy. The base fields and the Person and SampleFolder references are shared with the
	 * original, so changes to those objects show through both.
	 */
	@Transient
	public Sample getClone() {
	    Sample s = new Sample();
	    
	    s.setId(getId());
	    s.setUserId(getUserId());
	    s.setUpdateDt(getUpdateDt());	    
	    s.setDeletedChar(getDeletedChar());
	    
	    s.setPerson(this.person);
	    s.setFolder(this.folder);
	    s.setName(this.name);
	    s.setComment(this.comment);
	    s.setDate(this.date);
	    s.setPlace(this.place);
	    s.setHasRevelations(this.hasRevelations);
	    s.setRevCount(this.revCount);

	    return s;
	}
	
	/**
	 * Requires a non-null person. All three name parts must be exactly a hyphen, so a single real
	 * name part makes it false.
	 */
	@Transient
	public Boolean getFictive() {
		//если лицо отображается в картотеке как Фиктивное
		if ("-".equals(person.getLastName()) && "-".equals(person.getFirstName()) && "-".equals(person.getMidName())) {
			
			return true;
		}
		else
			return false;
	}
}
