package LANTANIX.dao;
import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.Crime;
import LANTANIX.core.EvidInExp;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpDact;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.SpecInExp;
import LANTANIX.core.SpecInOMP;
import LANTANIX.core.SubjectPortret;
import java.util.List;

import javax.annotation.Resource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;

@Scope("session")
@Repository
@Transactional(readOnly = true, propagation = Propagation.SUPPORTS) 	
public class CrimesDAO {
	private @Resource BasicDAO basicDAO;
	
	public List<Expertz> getDeletedExp(Crime crime) {
		return basicDAO.find("select e from Expertz e where e.deletedChar='Y' and e.crime=?" , new Object[] {crime});
	}
	
	public List<Evidence> getDeletedEvidence(Crime crime) {
		return basicDAO.find("select ev from Evidence ev where ev.deletedChar='Y' and ev.crime=?" , new Object[] {crime});
	}
	
	public List<AnotherCD_ORM> getDeletedCDORM(Crime crime) {
		return basicDAO.find("select s from AnotherCD_ORM s where s.deletedChar='Y' and s.crime=?" , new Object[] {crime});
	}
		
	public List<InfoCard> getDeletedIk(Crime crime) {
		return basicDAO.find("select ik from InfoCard ik where ik.deletedChar='Y' and ik.expertz.crime=?" , new Object[] {crime});
	}
	
	public List<InfoCard> getDeletedIk(Expertz ex) {
		return basicDAO.find("select ik from InfoCard ik where ik.deletedChar='Y' and ik.expertz=?" , new Object[] {ex});
	}
	
	public List<SubjectPortret> getDeletedCp(Crime crime) {
		return basicDAO.find("select cp from SubjectPortret cp where cp.deletedChar='Y' and cp.crime=?" , new Object[] {crime});
	}
	
	public List<Revelation> getDeletedRev(Crime crime) {
		return basicDAO.find("select r from Revelation r where r.deletedChar='Y' and r.typeCode in ('R','S') and r.infoCard1.expertz.crime=?" , new Object[] {crime});
	}
	
	public List<Revelation> getDeletedRev(Expertz ex) {
		return basicDAO.find("select r from Revelation r where r.deletedChar='Y' and r.typeCode in ('R','S') and r.infoCard1.expertz=?" , new Object[] {ex});
	}
	
	public List<Revelation> getDeletedRev(InfoCard ik) {
		return basicDAO.find("select r from Revelation r where r.deletedChar='Y' and r.typeCode in ('R','S') and r.infoCard1=?" , new Object[] {ik});
	}
	
	public List<Revelation> getDeletedUni(Crime crime) {
		return basicDAO.find("select r from Revelation r where r.deletedChar='Y' and r.typeCode='U' and (r.infoCard1.expertz.crime=? or r.infoCard2.expertz.crime=?)" , new Object[] {crime,crime});
	}
	
	public List<Revelation> getDeletedUni(Expertz ex) {
		return basicDAO.find("select r from Revelation r where r.deletedChar='Y' and r.typeCode='U' and (r.infoCard1.expertz=? or r.infoCard2.expertz=?)" , new Object[] {ex,ex});
	}
	
	public List<Revelation> getDeletedUni(InfoCard ik) {
		return basicDAO.find("select r from Revelation r where r.deletedChar='Y' and r.typeCode='U' and (r.infoCard1=? or r.infoCard2=?)" , new Object[] {ik,ik});
	}	
		
	public List<RevelationCP> getDeletedRevCp(Crime crime) {
		return basicDAO.find("select r from RevelationCP r where r.deletedChar='Y' and r.typeCode='R' and r.cp1.crime=?" , new Object[] {crime});
	}
	
	public List<RevelationCP> getDeletedRevCp(SubjectPortret sp) {
		return basicDAO.find("select r from RevelationCP r where r.deletedChar='Y' and r.typeCode='R' and r.cp1=?" , new Object[] {sp});
	}
	
	public List<RevelationCP> getDeletedUniCp(Crime crime) {
		return basicDAO.find("select r from RevelationCP r where r.deletedChar='Y' and r.typeCode='U' and (r.cp1.crime=? or r.cp2.crime=?)" , new Object[] {crime,crime});
	}
	
	public List<RevelationCP> getDeletedUniCp(SubjectPortret sp) {
		return basicDAO.find("select r from RevelationCP r where r.deletedChar='Y' and r.typeCode='U' and (r.cp1=? or r.cp2=?)" , new Object[] {sp,sp});
	}	
		
	public List<SpecInOMP> getDeletedSpecs(Omp omp) {
		return basicDAO.find("select sp from SpecInOMP sp where sp.deletedChar='Y' and sp.omp=?" , new Object[] {omp});
	}
		
	public List<OmpDact> getDeletedOmpDacts(Omp omp) {
		return basicDAO.find("select d from OmpDact d where d.deletedChar='Y' and d.omp=?" , new Object[] {omp});
	}
	
	public List<EvidInExp> getDeletedEies(Expertz exp) {
		return basicDAO.find("select eie from EvidInExp eie where eie.deletedChar='Y' and eie.expertz=?" , new Object[] {exp});
	}
		
	public List<SpecInExp> getDeletedSies(Expertz exp) {
		return basicDAO.find("select sie from SpecInExp sie where sie.deletedChar='Y' and sie.expertz=?" , new Object[] {exp});
	}
	
	public List<OmpJournal> getDeletedOMPj(Omp omp) {
		return basicDAO.find("select j from OmpJournal j where j.deletedChar='Y' and j.omp=?" , new Object[] {omp});
	}
		
	public List<Evidence> getDeletedEvidences(Omp omp) {
		return basicDAO.find("select ev from Evidence ev where ev.deletedChar='Y' and ev.omp=?" , new Object[] {omp});
	}
	//восстановление
	@Transactional(readOnly = false)
	public void repairRevelation(Revelation rev) {
		if( "Y".equalsIgnoreCase(rev.getDeletedChar()) ){
			rev.setDeletedChar("N");
			basicDAO.merge(rev);
		};
	}
	
	@Transactional(readOnly = false)
	public void repairRevelationCP(RevelationCP rev) {
		if( "Y".equalsIgnoreCase(rev.getDeletedChar()) ){
			rev.setDeletedChar("N");
			basicDAO.merge(rev);
		};
	}
}
