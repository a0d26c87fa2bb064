/*
 * Persists a person's fingerprint card in T_SYS_PERSON_DACT, linked to exactly one Person. Two
 * display flags, revelations and doubles, each come from one of two sources. A static switch in
 * SizesDAO picks between the persisted REV_COUNT/DOU_COUNT counts and transient booleans that the
 * caller sets. The flag getters and the CSS class getters both follow that switch. getClone builds
 * a detached copy for editing or display without touching the managed instance.
 */
package LANTANIX.core;

import LANTANIX.dao.SizesDAO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_SYS_PERSON_DACT")
public class Dactocard extends AbstractBean{

	/**
	 * Required: the join column is declared non-null, so a card cannot be saved without a person.
	 */
	private Person person;
	private String papilonNum;
	private String oldKey;
	private String comment;
	private Date dactDate;
	private String dactPlace;

	// для информационного отображения
	private String foldersLine;

	// наличие проявителей (для таблицы дактокарт)
	private Boolean hasRevelations = false;
	// наличие двойников (для таблицы дактокарт)
	private Boolean hasDoubles = false;

	// наличие проявителей (по новому способу) (для таблицы дактокарт)
	private Integer revCount = 0;
	// наличие двойников (по новому способу) (для таблицы дактокарт)
	private Integer douCount = 0;

	@ManyToOne
	@JoinColumn(name="F_REF_PERSON", referencedColumnName = "SYS_ID", nullable = false )
	public Person getPerson() {
		return person;
	}
	public void setPerson(Person person) {
		this.person = person;
	}

	@Column(name="F_DACT")
	public String getPapilonNum() {
		return papilonNum;
	}
	public void setPapilonNum(String papilonNum) {
		this.papilonNum = papilonNum;
	}

	@Column(name="F_OLDKEY")
	public String getOldKey() {
		return oldKey;
	}
	public void setOldKey(String oldKey) {
		this.oldKey = oldKey;
	}

	@Column(name="F_COMMENT")
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	@Column(name="F_DACT_DATE")
	public Date getDactDate() {
		return dactDate;
	}
	public void setDactDate(Date dactDate) {
		this.dactDate = dactDate;
	}

	@Column(name="F_DACT_PLACE")
	public String getDactPlace() {
		return dactPlace;
	}
	public void setDactPlace(String dactPlace) {
		this.dactPlace = dactPlace;
	}

	/**
	 * Persisted counts used when the new method is on; a value above zero means present.
	 */
	@Column(name="REV_COUNT")
	public Integer getRevCount() {
		return revCount;
	}
	public void setRevCount(Integer revCount) {
		this.revCount = revCount;
	}

	@Column(name="DOU_COUNT")
	public Integer getDouCount() {
		return douCount;
	}
	public void setDouCount(Integer douCount) {
		this.douCount = douCount;
	}

	/**
	 * Not stored; filled in by the caller for display only.
	 */
	@Transient
	public String getFoldersLine() {
		return foldersLine;
	}
	public void setFoldersLine(String foldersLine) {
		this.foldersLine = foldersLine;
	}


	/**
	 * When the new method is active the result depends only on revCount, and the hasRevelations
	 * field is ignored. Otherwise the field is returned as set, default false.
	 */
	@Transient
	public Boolean getHasRevelations() {
		if (SizesDAO.isRevelationsNewMethod()) {
			// revCount is unboxed here, so a null count (for example one set explicitly) throws.
			if (revCount > 0)
				return true;
			else
				return false;
		} else {
			return hasRevelations;
		}
	}
	public void setHasRevelations(Boolean hasRevelations) {
		this.hasRevelations = hasRevelations;
	}

	/**
	 * Returns the CSS class that draws the marker dot, or an empty string. It follows the same
	 * switch as getHasRevelations so the table and the flag agree.
	 */
	@Transient
	public String getRevelClass() {
		if (SizesDAO.isRevelationsNewMethod()) {
			return revCount > 0 ? "has-revelation-dot":"";
		} else {
			return 	hasRevelations ? "has-revelation-dot":"";
		}
	}


	/**
	 * Same switch as revelations, driven by douCount instead.
	 */
	@Transient
	public Boolean getHasDoubles() {
		if (SizesDAO.isRevelationsNewMethod()) {
			if (douCount > 0)
				return true;
			else
				return false;
		} else {
			return hasDoubles;
		}
	}
	public void setHasDoubles(Boolean hasDoubles) {
		this.hasDoubles = hasDoubles;
	}

	/**
	 * The empty string means no extra class on the table cell.
	 */
	@Transient
	public String getDoubleClass() {
		if (SizesDAO.isRevelationsNewMethod()) {
			return douCount > 0 ? "has-plus-dot":"";
		} else {
			return 	hasDoubles ? "has-plus-dot":"";
		}
	}

	/**
	 * Copies the base fields and every own field into a new, unmanaged instance that keeps the
	 * same id.
	 */
	@Transient
	public Dactocard getClone() {
		Dactocard d = new Dactocard();
		d.setId(getId());
		d.setUserId(getUserId());
		d.setUpdateDt(getUpdateDt());
		d.setDeletedChar(getDeletedChar());
		// The Person reference is shared, not copied, so edits to the person show in both objects.
		d.setPerson(person);
		d.setPapilonNum(papilonNum);
		d.setOldKey(oldKey);
		d.setComment(comment);
		d.setDactDate(dactDate);
		d.setDactPlace(dactPlace);
		d.setFoldersLine(foldersLine);
		// The raw boolean fields are copied, not the switch-dependent getter results, so the
		// clone's getters still follow the same SizesDAO setting.
		d.setHasRevelations(hasRevelations);
		d.setHasDoubles(hasDoubles);
		d.setRevCount(revCount);
		d.setDouCount(douCount);
		return d;
	}
}
