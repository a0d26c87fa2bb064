/*
 * Reads and writes users, roles, role atoms, login audit records and per-user field values through
 * the injected BasicDAO. Methods run read-only unless they are marked otherwise. User queries keep
 * only rows whose deletedChar is 'N'. Every method that returns users passes them through
 * reloadRoles, and each list of users is reordered by usersSort. Roles, role assignments,
 * admittances and users are deleted softly, by setting deletedChar to "Y" and merging. RoleLink
 * rows are removed outright.
 */
package LANTANIX.dao;

import LANTANIX.core.AField;
import LANTANIX.core.Admitt;
import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.AuditLogin;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.Role;
import LANTANIX.core.RoleAtom;
import LANTANIX.core.RoleForUser;
import LANTANIX.core.RoleLink;
import LANTANIX.core.SpecInExp;
import LANTANIX.core.SpecInOMP;
import LANTANIX.core.User;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;
import org.zkoss.spring.jpa.EntityNotFoundException;

@Scope(value = "session")
@Repository
@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
public class UserDAO {
	
	@Resource
	private BasicDAO basicDAO;
	
	/**
	 * Warms the dictionary and renamer caches before the lookup. Any exception during the query or
	 * the role loading makes the method return null, so callers get the same answer for a missing
	 * login and for a failure.
	 */
	public User findByLogin(String login){
		//Обращение к словарю и переименователям, чтобы они были загружены
		DictionariesDAO.getValues("Regions-EKC");
		AuditDAO.getRenamer();
		AuditDAO.getRenTable();
		
		try {
			User ret = (User) basicDAO.findSingle("select u from User u where u.deletedChar='N' and u.login = ?", new Object[]{login});
			if (ret!=null) {
				reloadRoles(ret);
				setProperties(ret);
			}
			return ret;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Reads the first AField row for this user's id under T_SYS_OPERATORS and FORMS_BGCOLOR. If
	 * there is no row, or its value is null or empty, bgColor is set to null, so a colour loaded
	 * earlier is not kept.
	 */
	public void setProperties(User user){
		List<AField> afs = basicDAO.find("select a from AField a where a.table='T_SYS_OPERATORS' and a.recordId=? and a.name='FORMS_BGCOLOR'", 
				new Object[]{user.getId()});
		if (afs!=null && !afs.isEmpty()) {
			AField t = afs.get(0);
			if (t!=null && t.getValue()!=null && t.getValue().length()>0){
				user.setBgColor(t.getValue());
				return;
			}
		}
		user.setBgColor(null);
	}
	
	/**
	 * Dates are compared as YYYYMMDD strings, so the time of day is ignored: an endDate at 09:00
	 * on a day still includes logins at 23:00 that day. prefix turns from " where" to " and" after
	 * the first condition is added. The result is capped at 300 rows, newest first.
	 */
	public List<AuditLogin> getAuditLogins(Date begDate, Date endDate, DictUnit depart){
		String q = "select a from AuditLogin a";
		Map<String, Object> params = new HashMap<String, Object>();
		String prefix = " where";
		if (begDate != null) {
			q += prefix + " TO_CHAR(a.loginDate, 'YYYYMMDD') >= TO_CHAR(:begdate, 'YYYYMMDD')";
			prefix = " and";
			params.put("begdate", begDate);
		}
		if (endDate!=null) {
			q += prefix + " TO_CHAR(a.loginDate, 'YYYYMMDD') <= TO_CHAR(:enddate, 'YYYYMMDD')";
			prefix = " and";
			params.put("enddate", endDate);
		}
		if (depart!=null && depart.getUnitCode()!=null) {
			q += prefix + " a.user.departmentCode = :depart";
			params.put("depart", depart.getUnitCode());
		}
		q+=" order by a.loginDate desc";
		return basicDAO.find(q, 0, 300, params);
	}
	
	@Transactional(readOnly=false)
	public AuditLogin startAudit(User user, String remoteHost, String sessionId) {
		AuditLogin al = new AuditLogin();
		al.setUser(user);
		al.setSessionId(sessionId);
		al.setIp(remoteHost);
		al.setName(user.getLogin());
		basicDAO.persist(al);
		return al;
	}
	
	@Transactional(readOnly=false)
	public void stopAudit(AuditLogin al) {
		basicDAO.merge(al);
	}
	
	/**
	 * Returns true when no other non-deleted user (id differs from the given one) has this login.
	 * An exception from findSingle also yields true.
	 */
	public boolean isLoginValid(String login, String id) {
		try {
			User ret = (User) basicDAO.findSingle("select u from User u where u.deletedChar='N' and u.login = ? and u.id <> ?", new Object[]{login, id});
			if (ret==null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Every filter is optional. fio matches the start of the last name regardless of case: "ivan"
	 * becomes the pattern "IVAN%". At most 300 rows are read. The query's order by decides which
	 * rows fall within that cap, and usersSort then sets the final order using User.compareTo.
	 */
	public List<User> getUsers(DictUnit du, DictUnit access, String fio){
		String q = "select u from User u where u.deletedChar='N'";
		Map<String, Object> params = new HashMap<String, Object>();
		if (du!=null && du.getUnitCode()!=null){
			q += " and u.departmentCode=:depart";
			params.put("depart", du.getUnitCode());
		}
		if (access!=null && access.getUnitCode()!=null) {
			q+=" and u.blocked=:acc";
			params.put("acc", access.getUnitCode());
		}
		if (fio!=null && fio.trim().length()>0) {
			q+=" and upper(u.lastName) like :fio";
			params.put("fio", fio.toUpperCase()+"%");
		}
		q+=" order by u.departmentCode, u.groupCode, u.lastName, u.firstName, u.secondName";
		List<User> ret = basicDAO.find(q, 0, 300, params);
		for (User u:ret) 
			reloadRoles(u);
		usersSort(ret);
		return ret;
	}
	/**
	 * Leaves out users whose blocked value is 'Y'. A null depCode means all departments.
	 */
	public List<User> getUsersUnblock(String depCode){
		List<User> ret;
		if (depCode==null)
			ret= basicDAO.find("select u from User u where u.deletedChar = 'N' and u.blocked != 'Y'", new Object[]{});
		else
			ret= basicDAO.find("select u from User u where u.deletedChar = 'N' and u.blocked != 'Y' and u.departmentCode=?", new Object[]{depCode});
		
		for (User u:ret) 
			reloadRoles(u);
		usersSort(ret);
		return ret;
	}
	
	public List<User> getUsers(String depCode){
		List<User> ret;
		if (depCode==null)
			ret= basicDAO.find("select u from User u where u.deletedChar='N'", new Object[]{});
		else
			ret= basicDAO.find("select u from User u where u.deletedChar='N' and u.departmentCode=?", new Object[]{depCode});
		for (User u:ret) 
			reloadRoles(u);
		usersSort(ret);
		return ret;
	}
	
	/**
	 * With a group given, users that have no group are included too, unlike getUsers(String,
	 * String), which needs an exact group match. grCode is ignored when depCode is null.
	 */
	public List<User> getUsersUnblock(String depCode, String grCode){
		List<User> ret;
		if (depCode==null)
			ret= basicDAO.find("select u from User u where u.deletedChar='N' and u.blocked != 'Y'", new Object[]{});
		else if (grCode==null)
			ret= basicDAO.find("select u from User u where u.deletedChar='N' and u.blocked != 'Y' and u.departmentCode=?", new Object[]{depCode});
		else
			ret= basicDAO.find("select u from User u where u.deletedChar='N' and u.blocked != 'Y' and u.departmentCode=? and (u.groupCode=? or u.groupCode is null)", new Object[]{depCode, grCode});

		for (User u:ret) 
			reloadRoles(u);
		usersSort(ret);
		return ret;
	}
	
	public List<User> getUsers(String depCode, String grCode){
		List<User> ret;
		if (depCode==null)
			ret= basicDAO.find("select u from User u where u.deletedChar='N'", new Object[]{});
		else if (grCode==null)
			ret= basicDAO.find("select u from User u where u.deletedChar='N' and u.departmentCode=?", new Object[]{depCode});
		else
			ret= basicDAO.find("select u from User u where u.deletedChar='N' and u.departmentCode=? and u.groupCode=?", new Object[]{depCode, grCode});
		for (User u:ret) 
			reloadRoles(u);
		usersSort(ret);
		return ret;
	}
	
	/**
	 * The first loop loads the atoms of every assignment, including deleted ones. The later loops
	 * walk backwards, so removing index i does not shift entries that have not been visited yet.
	 * Soft-deleted assignments and admittances are dropped from the lists returned by getRfs and
	 * getAdmitts.
	 */
	private void reloadRoles(User u) {
		for (RoleForUser r:u.getRfs())
			r.getRole().getAtoms().size();
		for (int i=u.getRfs().size()-1; i>=0; i--) {
			if ("Y".equalsIgnoreCase(u.getRfs().get(i).getDeletedChar())){
				u.getRfs().remove(i);
			} else {
				u.getRfs().get(i).getRole().getAtoms().size();
			}
		}
		for (int i=u.getAdmitts().size()-1; i>=0; i--) {
			if ("Y".equalsIgnoreCase(u.getAdmitts().get(i).getDeletedChar())){
				u.getAdmitts().remove(i);
			} 
		}
	}

	/**
	 * Repeats passes in which an element that compares greater than its right neighbour is moved
	 * one place right. It stops after a pass with no move, because u is reset at the start of each
	 * pass. Example: [C,A,B] gives [A,C,B] and then [A,B,C] on the first pass, and the second pass
	 * moves nothing, so the method returns. Equal elements never swap, so their order is kept.
	 */
	private void usersSort(List<User> ret) {
		if (ret==null || ret.size()<1) return;
		while (true){
			User u = null;
			for (int i=1; i<ret.size(); i++) {
				if (ret.get(i-1).compareTo(ret.get(i))>0) {
					u = ret.get(i-1);
					ret.remove(i-1);
					ret.add(i, u);
				}
			}
			if (u==null) return;
		}		
	}
	
	public List<Role> getAllRoles(){
		return basicDAO.find("select r from Role r where r.deletedChar='N'", new Object[]{});
	}
	
	/**
	 * If the role is not found, the stack trace is printed and the passed-in role is returned,
	 * with its atoms not touched.
	 */
	public Role reload(Role role){
		try{
			role = basicDAO.find(Role.class, role.getId());
			role.getAtoms().size();
		} catch (EntityNotFoundException e) {
			e.printStackTrace();
		}
		return role;
	}
	
	public List<RoleAtom> getAllAtoms(){
		return basicDAO.find("select a from RoleAtom a where a.deletedChar='N'", new Object[]{});
	}
	
	/**
	 * If the user is not found, the passed-in user is still cleaned by reloadRoles and returned.
	 */
	public User reload(User j){
		try{
			j = basicDAO.find(User.class, j.getId());
		} catch (EntityNotFoundException e) {
			e.printStackTrace();
		}
		reloadRoles(j);
		return j;
	}
	
	/**
	 * Returns null when no user has this id.
	 */
	public User reload(String id){
		try{
			User j = basicDAO.find(User.class, id);
			reloadRoles(j);
			return j;
		} catch (EntityNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Transactional(readOnly=false)
	public void remove(Role role) {
		//Нужно разорвать связи
		List<RoleLink> old = basicDAO.find("select l from RoleLink l where l.role=?", new Object[]{role});
		for (int i=old.size()-1; i>=0; i--) {
			try{
				basicDAO.remove(RoleLink.class, old.get(i).getId());
			} catch (EntityNotFoundException e) {}
			old.remove(i);
		}
		role.setDeletedChar("Y");
		basicDAO.merge(role);
	}
	
	@Transactional(readOnly=false)
	public void saveRoles(Role role, List<RoleAtom> atoms) {
		if (role.getId()==null) {
			basicDAO.persist(role);
		} else {
			basicDAO.merge(role);
		}
		// запрос на все связи ролей
		List<RoleLink> old = basicDAO.find("select l from RoleLink l where l.role=?", new Object[]{role});
		//Удалить все старые помеченные к удалению
		for (int i=old.size()-1; i>=0; i--) {
			if (old.get(i).getDeletedChar().equals("Y")) {
				try{
					basicDAO.remove(RoleLink.class, old.get(i).getId());
				} catch (EntityNotFoundException e) {}
				old.remove(i);
			}
		}
		//Добавить связь для всех новых атомов
		for (RoleAtom atom:atoms) {
			RoleLink rl = null;
			for (RoleLink r:old) {
				if (r.getRoleAtom().getId().equals(atom.getId())) {
					rl = r;
					break;
				}
			}
			if (rl==null) {
				rl = new RoleLink();
				rl.setUserId(role.getUserId());
				rl.setRole(role);
				rl.setRoleAtom(atom);
				basicDAO.persist(rl);
			} else{
				//Если связь уже была, то удалить ее из кандидатов на удаление
				old.remove(rl);
			}
		}
		//Убрать связи, исчезнувшие из атомов
		for (RoleLink rl:old) {
			try{
				basicDAO.remove(RoleLink.class, rl.getId());
			} catch (EntityNotFoundException e) {}
		}
	}
	
	@Transactional(readOnly=false)
	public void save(User user) {
		if (user.getId()==null) {
			basicDAO.persist(user);
		} else {
			basicDAO.merge(user);
		}
	}

	@Transactional(readOnly=false)
	public void delete(RoleForUser del) {
		del.setDeletedChar("Y");
		basicDAO.merge(del);
	}

	@Transactional(readOnly=false)
	public void delete(Admitt del) {
		del.setDeletedChar("Y");
		basicDAO.merge(del);
	}

	/**
	 * Moves the non-deleted records of five kinds that point at bad (as execUser or operator) over
	 * to good, then marks bad deleted. All of it happens in one writable transaction.
	 */
	@Transactional(readOnly=false)
	public void unlink(User bad, User good) {
		//Перепривязка пользователя
		List<AnotherCD_ORM> la = basicDAO.find("select a from AnotherCD_ORM a where a.deletedChar='N' and a.execUser=?", new Object[]{bad});
		if (la!=null) {
			for (AnotherCD_ORM a:la) {
				a.setExecUser(good);
				basicDAO.merge(a);
			}
		}
		List<Revelation> lr = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.operator=?", new Object[]{bad});
		if (lr!=null) {
			for (Revelation r:lr) {
				r.setOperator(good);
				basicDAO.merge(r);
			}
		}
		List<RevelationCP> lrc = basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.operator=?", new Object[]{bad});
		if (lrc!=null) {
			for (RevelationCP r:lrc) {
				r.setOperator(good);
				basicDAO.merge(r);
			}
		}
		List<SpecInExp> ls = basicDAO.find("select s from SpecInExp s where s.deletedChar='N' and s.operator=?", new Object[]{bad});
		if (ls!=null){
			for (SpecInExp s:ls) {
				s.setOperator(good);
				basicDAO.merge(s);
			}
		}
		List<SpecInOMP> lo = basicDAO.find("select s from SpecInOMP s where s.deletedChar='N' and s.operator=?", new Object[]{bad});
		if (lo!=null){
			for (SpecInOMP s:lo) {
				s.setOperator(good);
				basicDAO.merge(s);
			}
		}
		//Само удаление пользователя
		bad.setDeletedChar("Y");
		basicDAO.merge(bad);
	}
}
