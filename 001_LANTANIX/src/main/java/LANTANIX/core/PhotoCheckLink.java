/*
 * Maps one row of T_SYS_PHOTO_AND_CP_IN_FOLDER, which ties a PhotoCheck folder to a Photo, a cp
 * reference, or both. The folder column is non-nullable and owns the relation that
 * PhotoCheck.links maps by "folder". The photo and cp columns may be null, and PhotoCheck counts
 * links by which of them is set.
 */
package LANTANIX.core;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "T_SYS_PHOTO_AND_CP_IN_FOLDER")
public class PhotoCheckLink extends AbstractBean {

	private PhotoCheck folder;
	private Photo photo;
	private SubjectPortret cp;

	@ManyToOne
	@JoinColumn(name = "F_REF_FOLDER", nullable = false, referencedColumnName = "SYS_ID")
	public PhotoCheck getFolder() {

		return folder;
	}

	public void setFolder(PhotoCheck folder) {

		this.folder = folder;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_PHOTO", referencedColumnName = "SYS_ID")
	public Photo getPhoto() {

		return photo;
	}

	public void setPhoto(Photo photo) {

		this.photo = photo;
	}

	@ManyToOne
	@JoinColumn(name = "F_REF_CP", referencedColumnName = "SYS_ID")
	public SubjectPortret getCp() {

		return cp;
	}

	public void setCp(SubjectPortret cp) {

		this.cp = cp;
	}

}
