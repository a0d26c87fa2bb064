/*
 * Reads revelations for export whose linked crime dates fall in a range: getDactRevels follows
 * infoCard1 and dactocard1 of Revelation, and getPhotoRelels follows cp1 and photo1 of
 * RevelationCP. Both run JPQL through the injected basicDAO, binding startDate and stopDate to the
 * two positional parameters. Each keeps only rows with typeCode 'R' and departmentCode '07' whose
 * own and linked deletedChar is 'N', sorted by crime date. Transactions are read-only and are
 * joined only when one already exists.
 */
package LANTANIX.dao;

import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;

@Scope("session")
@Repository
@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
public class ExportDAO {

	 @Resource
	 private BasicDAO basicDAO;


	public List<Revelation> getDactRevels(final Date startDate,final Date stopDate) {
		// Crime dates are compared as YYYYMMDD strings through the database TO_CHAR function, so
		// the time of day is ignored and both ends are inclusive; a crime late on stopDate still
		// counts.
		String q = "select r from Revelation r "
			+ "where r.deletedChar='N' and r.typeCode='R' "
			+ "and r.infoCard1 is not null and r.dactocard1 is not null "
			+ "and r.infoCard1.deletedChar='N' and r.dactocard1.deletedChar='N' "
			+ "and r.infoCard1.expertz.crime.crimeDate is not null "
			+ "and r.departmentCode='07' "
			+ "and TO_CHAR(r.infoCard1.expertz.crime.crimeDate, 'YYYYMMDD') >= TO_CHAR(?, 'YYYYMMDD') "
			+ "and TO_CHAR(r.infoCard1.expertz.crime.crimeDate, 'YYYYMMDD') <= TO_CHAR(?, 'YYYYMMDD') "
			+ "order by r.infoCard1.expertz.crime.crimeDate";
		List<Revelation> ret = basicDAO.find(q, new Object[] {startDate,stopDate});
		return ret;
		}  

	public List<RevelationCP> getPhotoRelels(final Date startDate,final Date stopDate) {
		String q = "select r from RevelationCP r "
			+ "where r.deletedChar='N' and r.typeCode='R' "
			+ "and r.cp1 is not null and r.photo1 is not null "
			+ "and r.cp1.deletedChar='N' and r.photo1.deletedChar='N' "
			+ "and r.cp1.crime.crimeDate is not null "
			+ "and r.departmentCode='07' "
			+ "and TO_CHAR(r.cp1.crime.crimeDate, 'YYYYMMDD') >= TO_CHAR(?, 'YYYYMMDD') "
			+ "and TO_CHAR(r.cp1.crime.crimeDate, 'YYYYMMDD') <= TO_CHAR(?, 'YYYYMMDD') "
			+ "order by r.cp1.crime.crimeDate";
		List<RevelationCP> ret = basicDAO.find(q, new Object[] {startDate,stopDate});
		return ret;
		}  

}
