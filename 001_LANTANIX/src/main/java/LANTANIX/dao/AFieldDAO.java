/*
 * Stores and reads loose name/value records keyed by a table name and a record id, and also saves
 * a few other entities and lists newsletters. Reads go through getAField and getAFields. setAField
 * updates the first match or creates a new record, while save(AField) treats a null or empty value
 * as a request to delete. The session-scoped instance shares the injected SessionUser, whose id
 * stamps saved entities and selects that user's START_PAGE field. Read methods run under the
 * class-level read-only SUPPORTS transaction, and each write method overrides it with
 * readOnly=false.
 */
package LANTANIX.dao;

import LANTANIX.core.AField;
import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.Dactocard;
import LANTANIX.core.Newsletter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;
import org.zkoss.spring.jpa.EntityNotFoundException;

@Repository
@Scope("session")
@Transactional(propagation=Propagation.SUPPORTS, readOnly=true)
public class AFieldDAO  {
	
	@Resource
	private BasicDAO basicDAO;
	
	@Resource
	private SessionUser user;

	/**
	 * Returns only the first of any matches, in whatever order the query yields them, or null when
	 * none exist.
	 */
	public AField getAField(String table, String recordId, String name) {
		List<AField> afs = basicDAO.find("select a from AField a where a.table=? and a.recordId=? and a.name=?", 
				new Object[] {table, recordId, name});
		if( afs!=null && !afs.isEmpty() ) 
			 return (afs.get(0));
		else {
			 return null;
		}
	}
	
	@Transactional(readOnly=false)
	public void setAField(String table, String recordId, String name, String value) {
		AField tmp;
		// Only the first matching record is updated; if duplicates with the same key exist, the
		// others keep their old values.
		tmp = getAField(table, recordId, name);
		if (tmp != null) {
			tmp.setValue(value);
			basicDAO.merge(tmp);
		} else {
			tmp = new AField();
			tmp.setTable(table);
			tmp.setRecordId(recordId);
			tmp.setName(name);
			tmp.setValue(value);
			basicDAO.persist(tmp);
		}
	}
	
	@Transactional(readOnly=false)
	public void remove(String table, String recordId, String name) {
		AField tmp;
		// Re-queries after each delete, so every record with this key is removed and not just the
		// first. A record already gone raises EntityNotFoundException, which is printed before the
		// loop queries again.
		while ((tmp = getAField(table, recordId, name)) != null) {
			try {
				basicDAO.remove(AField.class, tmp.getId());
			} catch (EntityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public List<AField> getAFields(String table, String recordId) {
		return (basicDAO.find("select a from AField a where a.table=? and a.recordId=?", new Object[] {table, recordId}));
	}
	
	@Transactional(readOnly=false)
	public void save(AField aField) {
		// A null or empty value never creates a record. For example, a new field with value "" is
		// skipped and an existing one with "" is deleted, while "abc" is persisted or merged
		// depending on whether an id is set.
		if (aField.getId() == null) {
			if (aField.getValue() != null && aField.getValue().length() > 0) {
				basicDAO.persist(aField);
			}
		} else {
			if (aField.getValue() != null && aField.getValue().length() > 0) {
				basicDAO.merge(aField);
			} else {
				try {
					basicDAO.remove(AField.class, aField.getId());
				} catch (EntityNotFoundException e) {
				}
			}
		}
	}
	
	@Transactional(readOnly=false)
	public void save( AnotherCD_ORM sd ) {
		// The current session user's id is written on insert and on update alike, so the stored
		// user is whoever saved last.
		sd.setUserId( user.getUser().getId() );
		if (sd.getId() == null) {
			basicDAO.persist( sd );
		} else {
			basicDAO.merge( sd );
		}
	}
	
	public String getGoLine() {
		// Returns the START_PAGE value stored under T_SYS_OPERATORS for the current user's id, or
		// null if none is set.
		List<AField> afields = basicDAO.find("select a from AField a where a.table='T_SYS_OPERATORS' and a.recordId=? and a.name='START_PAGE'", 
				new Object[] {user.getUser().getId()});
		if (afields != null && !afields.isEmpty()) return (afields.get(0).getValue());
		return null;
	}
	
	// requests whose dactocard is already complete are dropped instead of returned
	@Transactional(readOnly=false)
	public List<Dactocard> getPapilonRequests() {
		List<Dactocard> ret = new ArrayList<Dactocard>();
		
		// Only rows whose 'requested' value is 'yes' are read, and 0 and 200 are passed as paging
		// arguments, so one call looks at a bounded batch.
		List<AField> afs = basicDAO.find("select a from AField a where a.table='T_SYS_PERSON_DACT' and a.name='requested' " +
				"and a.value='yes'", 
				0, 200, null);
		if( afs!=null && !afs.isEmpty() ) {
			for(AField a : afs) {
				try {
					// A request whose Dactocard cannot be found raises EntityNotFoundException, is
					// skipped silently, and keeps its flag.
					Dactocard dact = basicDAO.find(Dactocard.class, a.getRecordId());
					// A card counts as incomplete when its date is null or its place or comment is
					// null or blank. A complete card has its 'requested' field deleted, which is
					// why the method needs a writable transaction.
					if ((dact.getDactDate() == null) || 
							(dact.getDactPlace() == null) || 
							(dact.getDactPlace().trim().length() == 0) || 
							(dact.getComment() == null)   || 
							(dact.getComment().trim().length() == 0)) {
						ret.add(dact);
					} else {
						try {
							basicDAO.remove(AField.class, a.getId());
						} catch (EntityNotFoundException e) {
						}
					}
				} catch (EntityNotFoundException e) {
				}
			}
			return (ret);
		} else {
			return (ret);
		}
	}

	@Transactional(readOnly = false)
	public void removeRequest(Dactocard dact) {
		// Deletes only the first 'requested' field for this card; if there is none, nothing
		// happens.
		AField a = getAField("T_SYS_PERSON_DACT", dact.getId(), "requested");
		if (a != null) {
			try {
				basicDAO.remove(AField.class, a.getId());
			} catch (EntityNotFoundException e) {
			}
		}
	}
	
	public List<Newsletter> getNews(){
		return (basicDAO.find("select n from Newsletter n where n.deletedChar='N' order by n.order desc", new Object[] {}));
	}
	
	public String getNewsOrder() {
		// The order column is read as a string, so max compares text. The five-digit zero padding
		// below keeps that text order the same as numeric order.
		String order = ((String) basicDAO.findSingle("select max(n.order) from Newsletter n where n.deletedChar='N'", new Object[] {}));
		if (order == null) order = "00000";
		// Example: a max of "00041" gives 41 + 1 = 42, padded to "00042". With no live newsletters
		// the default "00000" yields "00001". A non-numeric value makes parseInt throw
		// NumberFormatException.
		int k = (Integer.parseInt(order, 10)) + 1;
		order = k + "";
		while (order.length() < 5) {
			order = "0" + order;
		}
		return (order);
	}
	
	@Transactional(readOnly=false)
	public void save( Newsletter nl ) {
		nl.setUserId( user.getUser().getId() );
		if (nl.getId() == null) {
			basicDAO.persist( nl );
		} else {
			basicDAO.merge( nl );
		}
	}


}
