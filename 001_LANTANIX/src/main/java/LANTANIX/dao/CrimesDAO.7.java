package LANTANIX.dao;
import LANTANIX.core.Crime;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.EventUGD;
import LANTANIX.core.Evidence;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpDact;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.Photo;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.Sample;
import LANTANIX.core.SpecInOMP;
import LANTANIX.core.SubjectPortret;
import java.util.List;

import javax.annotation.Resource;

import org.hibernate.exception.ConstraintViolationException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;
import org.zkoss.spring.jpa.EntityNotFoundException;

@Scope("session")
@Repository
@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
public class CrimesDAO {
	@Resource
	private BasicDAO basicDAO;

	@Resource
	private PersonDAO personDAO;
	
	@Resource
	private SessionUser user;
	
	@Transactional(readOnly=false)
	public void skipEventUGD(InfoCard ik, boolean isEKC) {
		if (ik == null || ik.getId()==null) return;
		String req = "select ev from EventUGD ev where ev.deletedChar='N' and ev.ik=?";
		List<EventUGD> lst = basicDAO.find(req, new Object[]{ik});
		if (lst == null) return;
		for (EventUGD ev : lst) {
			if (isEKC) {
				ev.setSkipEKC("Y");
			} else {
				ev.setSkipEKP("Y");
			}
			save(ev);
		}
	}
	
	public void setParameters(InfoCard ik, boolean isEKC) {
		String req = "select ev from EventUGD ev where ev.deletedChar='N' and ev.ik=? and ";
		if (isEKC) {
			ik.setRegNum(ik.getEkcRegNum());
			ik.setRegDate(ik.getEkcRegDate());
			req += "ev.skipEKC='N'";
		} else {
			ik.setRegNum(ik.getEkpRegNum());
			ik.setRegDate(ik.getEkpRegDate());
			req += "ev.skipEKP='N'";
		}
		if (ik==null || ik.getId()==null) {
			ik.setCheckUgdClass("");
		} else {
			List<EventUGD> lst = basicDAO.find(req,new Object[]{ik});
			String classUgd = lst!=null && lst.size()>0 ? "has-crime-union-dot" : "";
			ik.setCheckUgdClass(classUgd);
		}
		if (SizesDAO.isRevelationsOldMethod()) {
			String query = "select count(r) from Revelation r where r.deletedChar='N' and r.typeCode in ('R','S') and r.infoCard1=?";
			Long n = (Long)basicDAO.findSingle(query, new Object[]{ik});
			ik.setHasRevelations(n>0);
			query = "select count(r) from Revelation r where r.deletedChar='N' and r.typeCode='U' and (r.infoCard1=? or r.infoCard2=?)";
			n = (Long)basicDAO.findSingle(query, new Object[]{ik, ik});
			ik.setHasUnions(n>0);
		}
	}

	public void setParameters(SubjectPortret sp, String dep) {
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", dep);
		if (SizesDAO.isRevelationsOldMethod()) {
			String query = "select count(r) from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.cp1=?";
			Long n = (Long)basicDAO.findSingle(query, new Object[]{sp});
			sp.setHasRevelations(n>0);
			query = "select count(r) from RevelationCP r where r.deletedChar='N' and r.typeCode='U' and (r.cp1=? or r.cp2=?)";
			n = (Long)basicDAO.findSingle(query, new Object[]{sp, sp});
			sp.setHasUnions(n>0);
		}
		if ("1".equals(depDU.getReferCode())) {
			sp.setRegNum(sp.getNumber07());
			sp.setRegDate(sp.getDate07());
		} else {
			sp.setRegNum(sp.getNumber());
			sp.setRegDate(sp.getDate());
		}
	}

	
	public List<SubjectPortret> getCP(Crime crime) {
		List<SubjectPortret> ret = basicDAO.find("select sp from SubjectPortret sp where sp.deletedChar='N' and sp.crime=?", new Object[]{crime});
		return ret;
	}
	
	public List<Revelation> getRevelations(Crime crime) {
		List<Revelation> ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode in ('R','S') and r.infoCard1.expertz.crime.id=?", new Object[]{crime.getId()});
		return ret;
	}

	public List<RevelationCP> getRevelCPs(Crime crime) {
		List<RevelationCP> ret = basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.cp1.crime.id=?", new Object[]{crime.getId()});
		return ret;
	}

	public List<RevelationCP> getRevelations(Photo ph) {
		return basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.photo1.id=?", new Object[]{ph.getId()});
	}

	public List<RevelationCP> getRevelations(SubjectPortret sp) {
		if (sp.getId() == null) return null;
		return basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.cp1.id=?", new Object[]{sp.getId()});
	}

	public List<RevelationCP> getUnions(SubjectPortret sp) {
		if (sp.getId()==null) return null;
		List<RevelationCP> ret1 = basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.typeCode = 'U' and r.cp1 = ?", new Object[]{sp});
		DictUnit depDU;
		for (RevelationCP r : ret1) {
			depDU = DictionariesDAO.getValue("Regions-EKC", r.getDepartmentCode());
			if ("1".equals(depDU.getReferCode())) {
				r.setAlterNum(r.getCp2().getNumber07());
			} else {
				r.setAlterNum(r.getCp2().getNumber());
			}
			r.setAlterAddr(r.getCp2().getCrime().getAddress().getAddressText());
		}
		
		List<RevelationCP> ret2 = basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.typeCode = 'U' and r.cp2 = ?", new Object[]{sp});
		for (RevelationCP r : ret2) {
			depDU = DictionariesDAO.getValue("Regions-EKC", r.getDepartmentCode());
			if ("1".equals(depDU.getReferCode())) {
				r.setAlterNum(r.getCp1().getNumber07());
			} else {
				r.setAlterNum(r.getCp1().getNumber());
			}
			r.setAlterAddr(r.getCp1().getCrime().getAddress().getAddressText());
		}
		ret1.addAll(ret2);		
		return ret1;
	}

	public List<Revelation> getRevelations(Dactocard dact) {
		List<Revelation> ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode='R' and r.dactocard1=?", new Object[]{dact});
		for (Revelation rev : ret) {
			DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", rev.getDepartmentCode());
			if ("1".equals(depDU.getReferCode())) {
				rev.getInfoCard1().setRegNum(rev.getInfoCard1().getEkcRegNum());
			} else {
				rev.getInfoCard1().setRegNum(rev.getInfoCard1().getEkpRegNum());
			}
		}
		return ret;
	}

	public List<Revelation> getRevelations(Sample sample) {
		List<Revelation> ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode='S' and r.sample=?", new Object[]{sample});
		for (Revelation rev : ret) {
			DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", rev.getDepartmentCode());
			if ("1".equals(depDU.getReferCode())) {
				rev.getInfoCard1().setRegNum(rev.getInfoCard1().getEkcRegNum());
			} else {
				rev.getInfoCard1().setRegNum(rev.getInfoCard1().getEkpRegNum());
			}
		}
		return ret;
	}

	public List<Revelation> getDoubles(Dactocard dact) {
		List<Revelation> ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode='D' and (r.dactocard1=? or r.dactocard2=?)", new Object[]{dact, dact});
		for (Revelation rev : ret) {
			if (dact.equals(rev.getDactocard1())) {
				rev.setAlterNum(rev.getDactocard2().getPapilonNum());
				rev.setAlterAddr(rev.getDactocard2().getPerson().getFullName());
			} else { 
				rev.setAlterNum(rev.getDactocard1().getPapilonNum());
				rev.setAlterAddr(rev.getDactocard1().getPerson().getFullName());
			}
		}
		return ret;
	}

	public List<Revelation> getUnions(Crime crime) {
		List<Revelation> ret = basicDAO.find("select r from Revelation r where r.deletedChar='N' and r.typeCode='U' and (r.infoCard1.expertz.crime=? or r.infoCard2.expertz.crime=?)", new Object[]{crime, crime});
		if (ret != null) {
			for (Revelation r : ret) {
				if (r.getInfoCard1().getExpertz().getCrime().equals(crime)) {
					r.setAlterAddr(r.getInfoCard2().getExpertz().getCrime().getAddress().getAddressText());
				} else {
					r.setAlterAddr(r.getInfoCard1().getExpertz().getCrime().getAddress().getAddressText());
				}
			}
		}
		return ret;
	}
	
	public List<RevelationCP> getUnionCPs(Crime crime) {
		List<RevelationCP> ret = basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.typeCode='U' and (r.cp1.crime=? or r.cp2.crime=?)", new Object[]{crime, crime});
		if (ret != null) {
			for (RevelationCP r : ret) {
				if (r.getCp1().getCrime().equals(crime)) {
					r.setAlterAddr(r.getCp2().getCrime().getAddress().getAddressText());
				} else {
					r.setAlterAddr(r.getCp1().getCrime().getAddress().getAddressText());
				}
			}
		}
		return ret;
	}
	
	public List<Evidence> getFigurants(Crime crime) {
		List<Evidence> ret = basicDAO.find("select e from Evidence e where e.deletedChar='N' and e.person is not null and e.crime=?", new Object[]{crime});
		return ret;
	}

	public Evidence reload(Evidence evidence) {
		if (evidence.getId()==null) return evidence;
		try {
			evidence = (Evidence)basicDAO.find(Evidence.class, evidence.getId());
		} catch (EntityNotFoundException e) {
			e.printStackTrace();
		}
		for (int i=evidence.getPlan().size()-1; i>=0; i--) {
			ForExpertz fe = evidence.getPlan().get(i);
			if (!"N".equalsIgnoreCase(fe.getDeletedChar())) {
				evidence.getPlan().remove(fe);
			}
		}
		return evidence;
	}

	public OmpJournal reload(OmpJournal j) {
		if (j.getId()!=null) {
			try {
				j = (OmpJournal)basicDAO.find(OmpJournal.class, j.getId());
			} catch (EntityNotFoundException e) {
				e.printStackTrace();
			}
			for (int i=j.getOmp().getSpecials().size()-1; i>=0; i--) {
				SpecInOMP sio = j.getOmp().getSpecials().get(i);
				if (sio.isDeleted()) {
					j.getOmp().getSpecials().remove(i);
				}
			}
			for (int i=j.getOmp().getEvidens().size()-1; i>=0; i--) {
				Evidence ev = j.getOmp().getEvidens().get(i);
				if (!ev.isDeleted()) {
					for (int k=ev.getPlan().size()-1; k>=0; k--) {
						ForExpertz fe = ev.getPlan().get(k);
						if (fe.isDeleted()) {
							ev.getPlan().remove(k);
						}
					}
				} else {
					j.getOmp().getEvidens().remove(i);
				}
			}
			for (int i=j.getOmp().getDacts().size()-1; i>=0; i--) {
				OmpDact od = j.getOmp().getDacts().get(i);
				if (od.isDeleted()) {
					j.getOmp().getDacts().remove(i);
				}
			}
			return j;
		} else {
			j.setOmp(reload(j.getOmp()));
			return j;
		}
	}
	public Omp reload(Omp j) {
		if (j.getId()==null) return j;
		try {
			j = (Omp)basicDAO.find(Omp.class, j.getId());
		} catch (EntityNotFoundException e) {
			e.printStackTrace();
		}
		for (int i=j.getSpecials().size()-1; i>=0; i--) {
			SpecInOMP sio = j.getSpecials().get(i);
			if (sio.isDeleted()) {
				j.getSpecials().remove(i);
			}
		}
		for (int i=j.getEvidens().size()-1; i>=0; i--) {
			Evidence ev = j.getEvidens().get(i);
			if (!ev.isDeleted()) {
				for (int k=ev.getPlan().size()-1; k>=0; k--) {
					ForExpertz fe = ev.getPlan().get(k);
					if (fe.isDeleted()) {
						ev.getPlan().remove(k);
					}
				}
			} else {
				j.getEvidens().remove(i);
			}
		}
		for (int i=j.getDacts().size()-1; i>=0; i--) {
			OmpDact od = j.getDacts().get(i);
			if (od.isDeleted()) {
				j.getDacts().remove(i);
			}
		}
		return j;
	}
	
	@Transactional(readOnly=false)
	public int save(Crime crime) throws ConstraintViolationException {
		if (crime.getAddress().getCity()!=null && crime.getAddress().getCity().length()>32) {
			crime.getAddress().setCity(crime.getAddress().getCity().substring(0,32));
		}
		crime.setUserId(user.getUser().getId());
		if (crime.getId() != null) {
			if (crime.getId().equals("empty fabula")) {
				return 0;
			}
			crime.getAddress().setUserId(user.getUser().getId());
			basicDAO.merge(crime.getAddress());
			basicDAO.merge(crime);
		} else {
			crime.setAddress(save(crime.getAddress()));
			// a new crime at the same address on the same day counts as a duplicate
			List<Crime> ex = this.basicDAO.find("select c from Crime c where c.deletedChar='N' and c.address=? and TO_CHAR(c.crimeDate,'YYYYMMDD')=TO_CHAR(?,'YYYYMMDD')", new Object[]{crime.getAddress(), crime.getCrimeDate()});
			if (ex != null && !ex.isEmpty()) {
				return -1;
			}
			this.basicDAO.persist(crime);
		}
		return 0;
	}
	@Transactional(readOnly=false)
	public int save(EventUGD event) throws ConstraintViolationException {
		event.setUserId(user.getUser().getId());
		if (event.getId() != null) {
			this.basicDAO.merge(event);
		} else {
			this.basicDAO.persist(event);
		}
		return 0;
	}
	@Transactional(readOnly=false)
	public boolean save(SubjectPortret sp) {
		SubjectPortret old = reload(sp);
		sp.setRevCount(old.getRevCount());
		sp.setUniCount(old.getUniCount());
		sp.setUserId(user.getUser().getId());
		//чтобы не ошибаться
		if (sp.getChOper07()!=null && sp.getChOper07().getId()==null) {sp.setChOper07(null);}
		if (sp.getChOperEKP()!=null && sp.getChOperEKP().getId()==null) {sp.setChOperEKP(null);}
		if (sp.getId() != null) {
			this.basicDAO.merge(sp);
		} else {
			this.basicDAO.persist(sp);
		}
		return true;
	}	
	
	@Transactional(readOnly=false)
	public void save(OmpJournal omp) {
		save(omp.getOmp());
		omp.setUserId(user.getUser().getId());
		if (omp.getId() != null) {
			basicDAO.merge(omp);
		} else {
			basicDAO.persist(omp);
		} 
	}
	
	@Transactional(readOnly=false)
	public void save(Omp omp) {
		for (SpecInOMP sio : omp.getSpecials()) {sio.setUserId(user.getUser().getId());};
		for (Evidence ev : omp.getEvidens()) {
			ev.setUserId(user.getUser().getId());
			for (ForExpertz fe : ev.getPlan()) {fe.setUserId(user.getUser().getId());}
		};
		for (OmpDact od : omp.getDacts()) {
			od.setPerson(personDAO.save(od.getPerson()));
			od.setUserId(user.getUser().getId());
		};
		omp.setUserId(user.getUser().getId());
		if (omp.getId() != null) {
			basicDAO.merge(omp);
		} else {
			basicDAO.persist(omp);
		} 
	}
	
	@Transactional(readOnly=false)
	public void save(SpecInOMP sio) {
		sio.setUserId(user.getUser().getId());
		if (sio.getId() != null) {
			basicDAO.merge(sio);
		} else {
			basicDAO.persist(sio);
		} 
	}
	
	@Transactional(readOnly=false)
	public void save(OmpDact od) {
		od.setPerson(personDAO.save(od.getPerson()));
		od.setUserId(user.getUser().getId());
		if (od.getId() != null) {
			basicDAO.merge(od);
		} else {
			basicDAO.persist(od);
		} 
	}
	
	
}
