/*
 * Maps one T_SYS_OPERATORS row, holding the login, a password hash column, name parts, department
 * and group codes, and a Y/N blocked flag. Its RoleForUser and Admitt lists cascade all JPA
 * operations and are owned by the "user" side of those entities. Transient getters build display
 * names and resolve codes through the DictionariesDAO dictionaries "Regions-EKC", "EKC-Groups" and
 * "Position". Role checks scan rfs, so they need that collection to be loaded; isInRole covers the
 * case where it cannot be loaded. compareTo orders users by last, second, then first name,
 * ignoring case.
 */
package LANTANIX.core;

import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.LazyInitializationException;

@Entity
@Table(name = "T_SYS_OPERATORS")
public class User extends AbstractBean {

	private String login, password, sign, departmentCode, groupCode;
	private String firstName, secondName, lastName, position, shtatn, attest, status, blocked;
	private List<RoleForUser> rfs;
	private List<Admitt> admitts;
	/**
	 * Not persisted; it stays null until setBgColor is called or getFormStyle fills in its
	 * default.
	 */
	private String bgColor = null;

	@Column(name = "F_LOGIN", nullable = false)
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * The column holds a hash, so this property carries whatever hashed form the caller stores.
	 */
	@Column(name = "F_PWDHASH", nullable = false)
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	@Column(name = "F_SIGN")
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Column(name = "F_DEPART")
	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	@Column(name = "F_GROUP")
	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	@Column(name = "F_FIRST_NAME")
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	@Column(name = "F_SECOND_NAME")
	public String getSecondName() {
		return secondName;
	}

	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}

	@Column(name = "F_LAST_NAME")
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Column(name = "F_POSITION")
	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	@Column(name = "F_SHTATN")
	public String getShtatn() {
		return shtatn;
	}

	public void setShtatn(String shtatn) {
		this.shtatn = shtatn;
	}
	
	@Column(name = "F_ATTEST")
	public String getAttest() {
		return attest;
	}

	public void setAttest(String attest) {
		this.attest = attest;
	}
	
	@Column(name = "F_POS_STATUS")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Kept as a string; getBlock and setBlock translate it to and from a Boolean using "Y" and
	 * "N".
	 */
	@Column(name = "SYS_ACCOUNT_BLOCKED",  nullable = false)
	public String getBlocked() {
		return blocked;
	}

	public void setBlocked(String blocked) {
		this.blocked = blocked;
	}

	/**
	 * With mappedBy, RoleForUser owns the foreign key; with CascadeType.ALL, saving or removing a
	 * User applies the same operation to its role links.
	 */
	@OneToMany(cascade = CascadeType.ALL,  mappedBy = "user")
	public List<RoleForUser> getRfs() {
		return rfs;
	}

	public void setRfs(List<RoleForUser> rfs) {
		this.rfs = rfs;
	}
	
	@OneToMany(cascade = CascadeType.ALL,  mappedBy = "user")
	public List<Admitt> getAdmitts() {
		return admitts;
	}

	public void setAdmitts(List<Admitt> admitts) {
		this.admitts = admitts;
	}

	@Transient
	public String getFio() {
		// Skips null parts, so lastName "Lx", firstName null and secondName "Sy" give "Lx Sy"; a
		// null lastName leaves a leading space.
		String ret = "";
		if (lastName != null) ret += lastName;
		if (firstName != null) ret += " " + firstName;
		if (secondName != null) ret += " " + secondName;
		return ret;
	}
	
	@Transient
	public String getFioShot() {
		String ret = "";
		if (lastName != null) ret += lastName;
		// Keeps only the first letter of each given name, upper-cased with a dot; an empty
		// firstName or secondName throws StringIndexOutOfBoundsException.
		if (firstName != null) ret += " " + firstName.substring(0, 1).toUpperCase() + ".";
		if (secondName != null) ret += " " + secondName.substring(0, 1).toUpperCase() + ".";
		return ret;
	}

	@Transient
	public String getFullName() {
		String ret = getFio();
		DictUnit du;
		// The group is appended only after the department resolves, so an unknown department drops
		// both suffixes and returns just getFio().
		if (departmentCode != null && departmentCode.length() > 0) {
			du = DictionariesDAO.getValue("Regions-EKC", departmentCode);
			if (du != null) {
				ret +=  ". " + du.getValue();
				if (groupCode != null && groupCode.length() > 0) {
					du = DictionariesDAO.getValue("EKC-Groups", groupCode);
					if (du != null) ret +=  ", " + du.getValue();
				};
			};
		};
		return ret;
	}
	
	@Transient
	public String getDepartmentText() {
		DictUnit du;
		if (departmentCode != null && departmentCode.length() > 0) {
			du = DictionariesDAO.getValue("Regions-EKC", departmentCode);
			if (du != null) return du.getValue();
		};
		return "";
	}

	@Transient
	public String getGroupText() {
		if (groupCode != null && groupCode.length() > 0) {
			// The lookup result is dereferenced without the null check that getDepartmentText
			// uses, so the group code must resolve in "EKC-Groups".
			return DictionariesDAO.getValue("EKC-Groups", groupCode).getValue();
		};
		return "";
	}
	
	@Transient
	public String getPositionText() {
		// A null position is passed to the lookup as-is; the method returns an empty string
		// whenever no entry is returned.
		DictUnit du = DictionariesDAO.getValue("Position", position);
		if (du != null) return du.getValue();
		return "";
	}

	@Transient
	public Boolean getIs07() {
		return "07".equals(departmentCode);
	}

	@Transient
	public Boolean getIsAdmin() {
		return this.isInRole("atomRolesAdmin");
	}
	
	@Transient
	public Boolean getIsAuditor() {
		return this.isInRole("atomAuditAdmin");
	}

	@Transient
	public Boolean getIsAndre() {
		return "demo_user".equals(login);
	}

	@Transient
	public Boolean getIsReadOnly() {
		return this.isInRole("readOnly");
	}
	
	@Transient
	public Boolean isInRole(String roleName) {
		try {
			// Delegates the name match to each linked Role. If the collection cannot be loaded,
			// the caught LazyInitializationException replaces rfs with an empty list in memory, so
			// this and later checks return false. A null rfs is not caught and throws
			// NullPointerException.
			for (RoleForUser r : rfs){
				Role role = r.getRole();
				if (role.isInRole(roleName)) return true;
			}
		} catch (LazyInitializationException e) {
			rfs = new ArrayList<RoleForUser>();
		}
		return false;
	}

	@Transient
	public Boolean getBlock() {
		// The comparison ignores case, so "y" also counts as blocked; a null flag gives false.
		return "Y".equalsIgnoreCase(blocked);
	}
	
	public void setBlock(Boolean val) {
		// A null Boolean fails on unboxing before blocked changes.
		blocked = val ? "Y" : "N";
	}

	@Transient
	public String getRolesText() {
		String ret = "";	
		// Joins role titles with ", ". Unlike isInRole, it does not catch
		// LazyInitializationException, so it needs rfs to be loaded and non-null.
		for (RoleForUser r : rfs){
			Role role = r.getRole();
			if (ret.length() > 0) ret += ", ";
			ret += role.getTitle();
		}
		return ret;
	}
	
	// for sorting
	public int compareTo(User another) {
		// A null argument compares as equal. A name part is compared only when both users have it,
		// so a missing part on either side skips to the next part, and two users with no shared
		// parts compare as 0.
		if (another==null) return 0;
		if (lastName!=null && another.getLastName()!=null) {
			int k = lastName.compareToIgnoreCase(another.getLastName());
			if (k!=0) return k;
		};
		if (secondName!=null && another.getSecondName()!=null) {
			int k = secondName.compareToIgnoreCase(another.getSecondName());
			if (k!=0) return k;
		};
		if (firstName!=null && another.getFirstName()!=null) {
			return firstName.compareToIgnoreCase(another.getFirstName());
		};
		return 0;
	}

	@Transient
	public String getBgColor() {
	    return bgColor;
	}

	public void setBgColor(String bgColor) {
	    this.bgColor = bgColor;
	}
	
	@Transient
	public String getFormStyle() {
		// The first call stores the default in bgColor, so getBgColor returns it from then on.
		if (bgColor==null) bgColor = "#E8E2D9"; // default
		return "background: " + bgColor + ";";
	}

	@Transient
	public boolean isChangeDepartValid() {
		// True only while no department is assigned.
		if (departmentCode==null) return true;
		else return false;
	}

	@Transient
	public boolean isChangeGroupValid() {
		// True when no department is set and false once a group is set. Otherwise it is true only
		// if "EKC-Groups" lists at least one group under the department's unit code, which
		// requires the department code to resolve in "Regions-EKC".
		if (departmentCode==null) return true;
		if (groupCode!=null) return false;
		DictUnit du = DictionariesDAO.getValue("Regions-EKC", departmentCode);
		List<DictUnit> ret = DictionariesDAO.getValues("EKC-Groups", du.getUnitCode());
		if (ret.size()==0) return false;
		return true;
	}

}
