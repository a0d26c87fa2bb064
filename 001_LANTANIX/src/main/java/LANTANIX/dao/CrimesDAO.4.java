package LANTANIX.dao;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.InfoCard;
import LANTANIX.core.SearchCP;
import LANTANIX.core.SearchIK;
import LANTANIX.core.SubjectPortret;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;

@Scope("session")
@Repository
@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
public class CrimesDAO {
	@Resource
	private BasicDAO basicDAO;
		
	
	/**
	 * Проверки субъекта по указанному ГУВД за указанный период времени
	 * @param departmentCode
	 * @param year
	 * @param maxMonth
	 * @return
	 */
	public List<SubjectPortret> getSubjectPortrets(String departmentCode, String year, String maxMonth) {
		return basicDAO.find("select sp from SubjectPortret sp where sp.departmentCode=? and sp.deletedChar='N' and TO_CHAR(sp.date,'YYYY')=? and TO_CHAR(sp.date,'MM')<=?", new Object[]{departmentCode, year, maxMonth});
	}
	
	/**
	 * Список инф.карт ГУВД за указанный период времени
	 * @param departmentCode
	 * @param year
	 * @param maxMonth
	 * @return
	 */
	public List<InfoCard> getInfoCards(String departmentCode, String year, String maxMonth) {
		DictUnit du=DictionariesDAO.getValue("Regions-EKC", departmentCode);
		boolean isEKC=false;
		if (du!=null) {
			isEKC="1".equals(du.getReferCode());
		}
		if (isEKC) {
			return basicDAO.find("select ik from InfoCard ik where ik.ekcDepartmentCode=? and ik.deletedChar='N' and ik.ekcRegNum is not null and ik.ekcRegDate is not null and TO_CHAR(ik.ekcRegDate,'YYYY')=? and TO_CHAR(ik.ekcRegDate,'MM')<=?", new Object[]{departmentCode, year, maxMonth});
		} else {
			return basicDAO.find("select ik from InfoCard ik where ik.ekpDepartmentCode=? and ik.deletedChar='N' and ik.ekpRegNum is not null and ik.ekpRegDate is not null and TO_CHAR(ik.ekpRegDate,'YYYY')=? and TO_CHAR(ik.ekpRegDate,'MM')<=?", new Object[]{departmentCode, year, maxMonth});
		}
	}
	
	/**
	 * Возвращает строку запроса проверок субъектов по заданным критериям поиска
	 * @param params
	 * @param dep
	 * @param searchCP
	 * @return
	 */
	public String getSPquery(Map<String, Object> params, String dep, SearchCP searchCP, boolean isArch) {
		DictUnit depDU=DictionariesDAO.getValue("Regions-EKC", dep);
		String q=" from SubjectPortret sp where sp.deletedChar='N' and sp.number07 is not null";
		if (!"07".equals(dep)) {
			q=" from SubjectPortret sp where sp.deletedChar='N' and sp.departmentCode=:depCode";
			params.put("depCode", dep);
		}
		if (isArch) {
			q+=" and sp.archChar='Y'";
		} else {
			q+=" and (sp.archChar is null or sp.archChar='N')";
		}
		if (searchCP.getCpNumber()!=null && searchCP.getCpNumber().trim().length()>0) {
			if ("1".equals(depDU.getReferCode())) {
				q+=" and UPPER(sp.number07) like :cpnum";
			} else {
				q+=" and UPPER(sp.number) like :cpnum";
			}
			params.put("cpnum", searchCP.getCpNumber().trim().toUpperCase().replace('*', '%'));
		}
		if (searchCP.getCpDateBeg()!=null) {
			if ("1".equals(depDU.getReferCode())) {
				q+=" and TO_CHAR(sp.date07, 'YYYYMMDD') >= TO_CHAR(:cpBeg, 'YYYYMMDD')";
			} else {
				q+=" and TO_CHAR(sp.date, 'YYYYMMDD') >= TO_CHAR(:cpBeg, 'YYYYMMDD')";
			}
			params.put("cpBeg", searchCP.getCpDateBeg());
		}
		if (searchCP.getCpDateEnd()!=null) {
			if ("1".equals(depDU.getReferCode())) {
				q+=" and TO_CHAR(sp.date07, 'YYYYMMDD') <= TO_CHAR(:cpEnd, 'YYYYMMDD')";
			} else {
				q+=" and TO_CHAR(sp.date, 'YYYYMMDD') <= TO_CHAR(:cpEnd, 'YYYYMMDD')";
			}
			params.put("cpEnd", searchCP.getCpDateEnd());
		}
		if (searchCP.getCategory()!=null && searchCP.getCategory().getUnitCode()!=null) {
			q+=" and sp.crime.kategory = :categ";
			params.put("categ", searchCP.getCategory().getUnitCode());
		}
		if (searchCP.getCrimeDateBeg()!=null) {
			q+=" and TO_CHAR(sp.crime.crimeDate, 'YYYYMMDD') >= TO_CHAR(:crBeg, 'YYYYMMDD')";
			params.put("crBeg", searchCP.getCrimeDateBeg());
		}
		if (searchCP.getCrimeDateEnd()!=null) {
			q+=" and TO_CHAR(sp.crime.crimeDate, 'YYYYMMDD') <= TO_CHAR(:crEnd, 'YYYYMMDD')";
			params.put("crEnd", searchCP.getCrimeDateEnd());
		}		
		if (searchCP.getCity()!=null && searchCP.getCity().trim().length()>0) {
			q+=" and UPPER(sp.crime.address.city) like :city";
			params.put("city", searchCP.getCity().trim().toUpperCase().replace('*', '%'));
		}
		if (searchCP.getArea()!=null && searchCP.getArea().getUnitCode()!=null) {
			q+=" and sp.crime.address.areaCode = :area";
			params.put("area", searchCP.getArea().getUnitCode());
		}
		if (searchCP.getStreet()!=null && searchCP.getStreet().trim().length()>0) {
			q+=" and UPPER(sp.crime.address.street) like :street";
			params.put("street", searchCP.getStreet().trim().toUpperCase().replace('*', '%'));
		}
		if (searchCP.getHouse()!=null && searchCP.getHouse().trim().length()>0) {
			q+=" and UPPER(sp.crime.address.house) like :house";
			params.put("house", searchCP.getHouse().trim().toUpperCase().replace('*', '%'));
		}
		if (searchCP.getKorp()!=null && searchCP.getKorp().trim().length()>0) {
			q+=" and UPPER(sp.crime.address.korpus) like :korp";
			params.put("korp", searchCP.getKorp().trim().toUpperCase().replace('*', '%'));
		}
		if (searchCP.getFlat()!=null && searchCP.getFlat().trim().length()>0) {
			q+=" and UPPER(sp.crime.address.flat) like :flat";
			params.put("flat", searchCP.getFlat().trim().toUpperCase().replace('*', '%'));
		}
		if (!searchCP.getCrList().isEmpty()) {
			q+=" and sp.crime.crimeCode in (";
			for (DictUnit du: searchCP.getCrList()) {
				if (!q.endsWith("(")) {
					q+=",";
				}
				q+="'"+du.getUnitCode()+"'";
			}
			q+=")";
		} else {
			if (searchCP.getSubVid()!=null && searchCP.getSubVid().getUnitCode()!=null) {
				q+=" and sp.crime.crimeSubCode = :vidcr";
				params.put("vidcr", searchCP.getSubVid().getUnitCode());
			} else {
				if (searchCP.getVidCrime()!=null && searchCP.getVidCrime().getUnitCode()!=null) {
					q+=" and sp.crime.crimeCode = :vidcr";
					params.put("vidcr", searchCP.getVidCrime().getUnitCode());
				}
			}
		}
		if (searchCP.getIsLastYearOnly()) {
			if (!"07".equals(dep)) {
				q+=" and TO_CHAR(sp.date,'YYYY')=:year";
			} else {
				q+=" and TO_CHAR(sp.date07,'YYYY')=:year";
			}
			params.put("year", ""+Calendar.getInstance().get(Calendar.YEAR));
		}
		//данные об обнаруженных УГД
		if (searchCP.getNoUgd()) {
			q+=" and sp.crime.numDela is null";
		} else {
			if (searchCP.getUgdNumber()!=null && searchCP.getUgdNumber().trim().length()>0) {
				q+=" and sp.crime.numDela like :ugdNum";
				params.put("ugdNum", searchCP.getUgdNumber().trim().replace('*', '%'));
			}
		}
		if (searchCP.getCrimePolicy()!=null && searchCP.getCrimePolicy().trim().length()>0) {
			q+=" and sp.crime.ukNum like :crpol";
			params.put("crpol", searchCP.getCrimePolicy().trim()+"%");
		}
		if (searchCP.getRegion()!=null && searchCP.getRegion().getUnitCode()!=null) {
			q+=" and sp.crime.address.regionCode = :region";
			params.put("region", searchCP.getRegion().getUnitCode());
		}
		if (searchCP.getSpblo()) {
			q+=" and sp.crime.address.areaCode in (";
			List<DictUnit> lst=DictionariesDAO.getValues("Area");
			boolean need=false;
			for (DictUnit du: lst) {
				DictUnit duDep=DictionariesDAO.getValue("Regions-EKC", du.getReferCode());
				if ("2".equals(duDep.getReferCode()) || "3".equals(duDep.getReferCode())) {
					if (need) {
						q+=",";
					}
					q+="'"+du.getUnitCode()+"'";
					need=true;
				}
			}
			q+=")";
		}
		if (searchCP.getOm()!=null && searchCP.getOm().getUnitCode()!=null) {
			q+=" and sp.crime.om = :om";
			params.put("om", searchCP.getOm().getUnitCode());
		}
		if (searchCP.getKusp()!=null && searchCP.getKusp().trim().length()>0) {
			q+=" and UPPER(sp.crime.kusp) LIKE :kusp";
			params.put("kusp", searchCP.getKusp().trim().toUpperCase().replace('*', '%'));
		}
		if (searchCP.getComment()!=null && searchCP.getComment().trim().length()>0) {
			q+=" and UPPER(sp.comments) LIKE :comment";
			params.put("comment", searchCP.getComment().trim().toUpperCase().replace('*', '%'));
		}
		//признак разъяснения
		if (searchCP.getNoRevel()) {
			if (SizesDAO.isRevelationsOldMethod()) {
				q+=" and NOT EXISTS (select r from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.cp1=sp)";
			} else {
				q+=" and sp.revCount <= 0";
			}
		} else {
			if (searchCP.getBegRevelDate()!=null || searchCP.getEndRevelDate()!=null) {
				q+=" and EXISTS (select r from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.cp1=sp";
				if (searchCP.getBegRevelDate()!=null) {
					q+=" and TO_CHAR(r.date,'YYYYMMDD') >= :begRevel";
					params.put("begRevel", DictionariesDAO.DBF_FORMAT.format(searchCP.getBegRevelDate()));
				}
				if (searchCP.getEndRevelDate()!=null) {
					q+=" and TO_CHAR(r.date,'YYYYMMDD') <= :endRevel";
					params.put("endRevel", DictionariesDAO.DBF_FORMAT.format(searchCP.getEndRevelDate()));
				}
				if (searchCP.getRevelDepartDU()!=null && searchCP.getRevelDepartDU().getUnitCode()!=null) {
					q+=" and r.departmentCode=:revdc";
					params.put("revdc", searchCP.getRevelDepartDU().getUnitCode());
				}
				if (searchCP.getAnswers()!=null && searchCP.getAnswers().length()>0) {
					q+=" and EXISTS (select a from Answer a where a.deletedChar='N' and a.outNumber=r.postNumber and TO_CHAR(a.outDate,'YYYYMMDD')=TO_CHAR(r.postDate,'YYYYMMDD') and a.formalCode in ("+searchCP.getAnswers()+"))";
				}
				q+=")";
			}			
		}
		//признак объединения
		if (searchCP.getNoUnion()) {
			if (SizesDAO.isRevelationsOldMethod()) {
				q+=" and NOT EXISTS (select r from RevelationCP r where r.deletedChar='N' and r.typeCode='U' and (r.cp1=sp or r.cp2=sp))";
			} else {
				q+=" and sp.uniCount <= 0";
			}
		} else {
			if (searchCP.getBegUnionDate()!=null || searchCP.getEndUnionDate()!=null) {
				q+=" and EXISTS (select r from RevelationCP r where r.deletedChar='N' and r.typeCode='U' and (r.cp1=sp or r.cp2=sp)";
				if (searchCP.getBegUnionDate()!=null) {
					q+=" and TO_CHAR(r.date,'YYYYMMDD') >= :begUnion";
					params.put("begUnion", DictionariesDAO.DBF_FORMAT.format(searchCP.getBegUnionDate()));
				}
				if (searchCP.getEndUnionDate()!=null) {
					q+=" and TO_CHAR(r.date,'YYYYMMDD') <= :endUnion";
					params.put("endUnion", DictionariesDAO.DBF_FORMAT.format(searchCP.getEndUnionDate()));
				}
				q+=")";
			}
		}
		//отметка о снятии с учета
		if (searchCP.getNoUnreg()) {
			q+=" and sp.unregDate is null";
		} else {
			if (searchCP.getBegDateUnreg()!=null) {
				q+=" and TO_CHAR(sp.unregDate,'YYYYMMDD') >= TO_CHAR(:begUnreg,'YYYYMMDD')";
				params.put("begUnreg", searchCP.getBegDateUnreg());
			}
			if (searchCP.getEndDateUnreg()!=null) {
				q+=" and TO_CHAR(sp.unregDate,'YYYYMMDD') <= TO_CHAR(:endUnreg,'YYYYMMDD')";
				params.put("endUnreg", searchCP.getEndDateUnreg());
			}
			if (searchCP.getUnregText()!=null && searchCP.getUnregText().trim().length()>0) {
				q+=" and UPPER(sp.unregReason) like :unregt";
				params.put("unregt", searchCP.getUnregText().trim().toUpperCase().replace('*', '%'));
			}
		}
		//отметка о проверке
		if ("07".equals(dep)) {
			if (searchCP.getNoCheck()) {
				q+=" and sp.check07 is null";
			} else {
				if (searchCP.getBegDateCheck()!=null) {
					q+=" and TO_CHAR(sp.check07,'YYYYMMDD') >= TO_CHAR(:begCheck,'YYYYMMDD')";
					params.put("begCheck", searchCP.getBegDateCheck());
				}
				if (searchCP.getEndDateCheck()!=null) {
					q+=" and TO_CHAR(sp.check07,'YYYYMMDD') <= TO_CHAR(:endCheck,'YYYYMMDD')";
					params.put("endCheck", searchCP.getEndDateCheck());
				}				
			}
		} else {
			if (searchCP.getNoCheck()) {
				q+=" and sp.checkEKP is null";
			} else {
				if (searchCP.getBegDateCheck()!=null) {
					q+=" and TO_CHAR(sp.checkEKP,'YYYYMMDD') >= TO_CHAR(:begCheck,'YYYYMMDD')";
					params.put("begCheck", searchCP.getBegDateCheck());
				}
				if (searchCP.getEndDateCheck()!=null) {
					q+=" and TO_CHAR(sp.checkEKP,'YYYYMMDD') <= TO_CHAR(:endCheck,'YYYYMMDD')";
					params.put("endCheck", searchCP.getEndDateCheck());
				}				
			}			
		}
		return q;
	}
	
	public List<InfoCard> getIK(Crime crime) {
		List<InfoCard> ret=basicDAO.find("select ik from InfoCard ik where ik.deletedChar='N' and ik.expertz.crime=?", new Object[]{crime});
		return ret;
	}
	
	public List<InfoCard> getIK(String accType, SearchIK search, String dep, int offset, int sortType) {
		if (dep!=null && accType!=null && search!=null) {
			Map<String, Object> params=new HashMap<String, Object>();
			DictUnit depDU=DictionariesDAO.getValue("Regions-EKC", dep);
			String q="select ik from InfoCard ik where ik.deletedChar='N'";
			if (sortType==9 || sortType==10) {
				q="select ik from InfoCard ik, DictUnit du where ik.deletedChar='N' and du.unitCode=ik.expertz.crime.crimeCode and du.dictCode='Incident'";
			}
			q+=getIKquery(params, accType, search, dep);
			q+=getOrderPart(sortType, "1".equals(depDU.getReferCode()));
			List<InfoCard> ret=basicDAO.find(q, offset, 20, params);			
			for (InfoCard ik: ret) {
				setParameters(ik, "1".equals(depDU.getReferCode()));
			}			
			return ret;
		}
		return null;
	}
	
	
}
