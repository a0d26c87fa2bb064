package LANTANIX.dao;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.Revelation;
import LANTANIX.core.SearchCP;
import LANTANIX.core.SearchCrime;
import LANTANIX.core.SubjectPortret;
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
@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
public class CrimesDAO
{
    @Resource
    private BasicDAO basicDAO;

    public List<Evidence> getDocuments(Expertz exp)
    {
        List<Evidence> ret = getDocuments(exp.getCrime());
        if (ret == null && exp.getId() != null) {
            ret = basicDAO.find(
              "select eie.evidence from EvidInExp eie where eie.deletedChar='N' and eie.evidence.inputType='T' and eie.expertz=?",
              new Object[] { exp });
            for (Evidence e : ret) {
                for (int i = e.getPlan().size() - 1; i >= 0; i--) {
                    ForExpertz fe = (ForExpertz)e.getPlan().get(i);
                    if (!"N".equalsIgnoreCase(fe.getDeletedChar())) 
                        e.getPlan().remove(fe);
                }
            }
            return ret;
        }
		return ret;
    }

    public List<Evidence> getDocuments(Crime crime)
    {
        if (crime.getNotEmpty()) {
            List<Evidence> ret = basicDAO.find(
              "select e from Evidence e where e.deletedChar='N' and e.inputType='T' and e.crime=?",
              new Object[] { crime });
            for (Evidence e : ret) {
                for (int i = e.getPlan().size() - 1; i >= 0; i--) {
                    ForExpertz fe = (ForExpertz)e.getPlan().get(i);
                    if (!"N".equalsIgnoreCase(fe.getDeletedChar())) 
                        e.getPlan().remove(fe);
                }
            }
            return ret;
        }
        return null;
    }
    
    public Long getCrimesSize(SearchCrime search)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        return (Long)basicDAO.findSingle(new StringBuilder("select count(c)").append(getCrimesQuery(prm, search)).toString(), prm);
    }

    public Long getCrimesNoNumberUGD(SearchCrime search) {
        Map<String, Object> prm = new HashMap<String, Object>();
        return (Long)basicDAO.findSingle(new StringBuilder("select count(c)").append(getCrimesQuery(prm, search)).append(" and c.kategory='1' and c.numDela is null").toString(), prm);
    }
    
    public List<Crime> getCrimes(SearchCrime search)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        return basicDAO.find(new StringBuilder("select c").append(getCrimesQuery(prm, search)).append(" order by c.updateDt desc").toString(), 0, 100, prm);
    }
    
    public List<Crime> getCrimes(SearchCrime search, int offset, int sortType)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        return basicDAO.find(new StringBuilder("select c").append(getCrimesQuery(prm, search)).append(getCrimesOrderPart(sortType)).toString(), offset, 20, prm);
    }

    private String getCrimesOrderPart(int sortType) {
        switch(sortType) {
            case 1:  return " order by c.crimeDate"; 
            case 2:  return " order by c.crimeDate desc";
            case 3:  return " order by (case when c.address.city is null then '-' else UPPER(c.address.city) end)"
            				+ ", (case when c.address.street is null then '-' else UPPER(c.address.street) end)"
            				+ ", (case when c.address.house is null then '-' else c.address.house end)"
            				+ ", (case when c.address.korpus is null then '-' else c.address.korpus end)"
            				+ ", (case when c.address.flat is null then '-' else c.address.flat end)"; 
            case 4:  return " order by (case when c.address.city is null then '-' else UPPER(c.address.city) end) desc"
            				+ ", (case when c.address.street is null then '-' else UPPER(c.address.street) end) desc"
            				+ ", (case when c.address.house is null then '-' else c.address.house end) desc"
            				+ ", (case when c.address.korpus is null then '-' else c.address.korpus end) desc"
            				+ ", (case when c.address.flat is null then '-' else c.address.flat end) desc"; 
            case 5:  return " order by GET_DICTIONARY_VALUE('Incident',c.crimeCode)";
            case 6:  return " order by GET_DICTIONARY_VALUE('Incident',c.crimeCode) desc";
            case 7:  return " order by (case when c.numDela is null then '-' else c.numDela end)";
            case 8:  return " order by (case when c.numDela is null then '-' else c.numDela end) desc";
            case 9:  return " order by (case when c.kusp is null then '-' else c.kusp end)";
            case 10: return " order by (case when c.kusp is null then '-' else c.kusp end) desc";
            case 11: return " order by c.updateDt";
            default: return " order by c.updateDt desc";
        }
    }

    public List<Object> getFullCrimes(SearchCrime search)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        return basicDAO.find(new StringBuilder("select c").append(getCrimesQuery(prm, search)).append(" order by c.updateDt desc").toString(), 0, -1, prm);
    }
    
    public String getCrimesQuery(Map<String, Object> prm, SearchCrime search)
    {
        String query = " from Crime c where c.deletedChar='N'";
        if ((search.getDepartment() != null) && (search.getDepartment().getUnitCode() != null)) {
            query = new StringBuilder(String.valueOf(query)).append(" and c.departmentCode = :depart").toString();
            prm.put("depart", search.getDepartment().getUnitCode());
        }
        if (search.getNoUGD()) {
            query = new StringBuilder(String.valueOf(query)).append(" and c.numDela is null").toString();
        } 
        else if ((search.getNumDela() != null) && (search.getNumDela().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(" and UPPER(c.numDela) like :ndela").toString();
            prm.put("ndela", search.getNumDela().trim().toUpperCase().replace('*', '%'));
        }
        if ((search.getCategory() != null) && (search.getCategory().getUnitCode() != null)) {
            query = new StringBuilder(String.valueOf(query)).append(" and c.kategory = :categ").toString();
            prm.put("categ", search.getCategory().getUnitCode());
        }
        if (search.getCrimeDateBeg() != null) {
            query = new StringBuilder(String.valueOf(query)).append(" and TO_CHAR(c.crimeDate,'YYYYMMDD') >= TO_CHAR(:bcrdate,'YYYYMMDD')").toString();
            prm.put("bcrdate", search.getCrimeDateBeg());
        }
        if (search.getCrimeDateEnd() != null) {
            query = new StringBuilder(String.valueOf(query)).append(" and TO_CHAR(c.crimeDate,'YYYYMMDD') <= TO_CHAR(:ecrdate,'YYYYMMDD')").toString();
            prm.put("ecrdate", search.getCrimeDateEnd());
        }
        if ((search.getRegion() != null) && (search.getRegion().getUnitCode() != null)) {
            query = new StringBuilder(String.valueOf(query)).append(" and c.address.regionCode = :region").toString();
            prm.put("region", search.getRegion().getUnitCode());
        }
        if ((search.getArea() != null) && (search.getArea().getUnitCode() != null)) {
            query = new StringBuilder(String.valueOf(query)).append(" and c.address.areaCode = :area").toString();
            prm.put("area", search.getArea().getUnitCode());
        }
        if ((search.getCity() != null) && (search.getCity().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(" and UPPER(c.address.city) LIKE :city").toString();
            prm.put("city", search.getCity().trim().toUpperCase().replace('*', '%'));
        }
        if ((search.getStreet() != null) && (search.getStreet().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(" and UPPER(c.address.street) LIKE :street").toString();
            prm.put("street", search.getStreet().trim().toUpperCase().replace('*', '%'));
        }
        if ((search.getOm() != null) && (search.getOm().getUnitCode() != null)) {
            query = new StringBuilder(String.valueOf(query)).append(" and c.om = :om").toString();
            prm.put("om", search.getOm().getUnitCode());
        }
        if ((search.getKusp() != null) && (search.getKusp().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(" and UPPER(c.kusp) LIKE :kusp").toString();
            prm.put("kusp", search.getKusp().trim().toUpperCase().replace('*', '%'));
        }
        if (search.getKuspDateBeg() != null) {
            query = new StringBuilder(String.valueOf(query)).append(" and TO_CHAR(c.kuspDate,'YYYYMMDD') >= TO_CHAR(:bkuspdate,'YYYYMMDD')").toString();
            prm.put("bkuspdate", search.getKuspDateBeg());
        }
        if (search.getKuspDateEnd() != null) {
            query = new StringBuilder(String.valueOf(query)).append(" and TO_CHAR(c.kuspDate,'YYYYMMDD') <= TO_CHAR(:ekuspdate,'YYYYMMDD')").toString();
            prm.put("ekuspdate", search.getKuspDateEnd());
        }
        if ((search.getHomeBeg() != null) && (search.getHomeBeg().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(" and LENGTH(c.address.house) >= LENGTH(:hbeg) and c.address.house >= :hbeg").toString();
            prm.put("hbeg", search.getHomeBeg().trim());
        }
        if ((search.getHomeEnd() != null) && (search.getHomeEnd().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(" and LENGTH(c.address.house) <= LENGTH(:hend) and c.address.house <= :hend").toString();
            prm.put("hend", search.getHomeEnd().trim());
        }
        if ((search.getKorpBeg() != null) && (search.getKorpBeg().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(" and LENGTH(c.address.korpus) >= LENGTH(:kbeg) and c.address.korpus >= :kbeg").toString();
            prm.put("kbeg", search.getKorpBeg().trim());
        }
        if ((search.getKorpEnd() != null) && (search.getKorpEnd().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(" and LENGTH(c.address.korpus) <= LENGTH(:kend) and c.address.korpus <= :kend").toString();
            prm.put("kend", search.getKorpEnd().trim());
        }
        if ((search.getFlatBeg() != null) && (search.getFlatBeg().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(" and LENGTH(c.address.flat) >= LENGTH(:fbeg) and c.address.flat >= :fbeg").toString();
            prm.put("fbeg", search.getFlatBeg().trim());
        }
        if ((search.getFlatEnd() != null) && (search.getFlatEnd().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(" and LENGTH(c.address.flat) <= LENGTH(:fend) and c.address.flat <= :fend").toString();
            prm.put("fend", search.getFlatEnd().trim());
        }
        if ((search.getAddrExtension() != null) && (search.getAddrExtension().getUnitCode() != null)) {
            query = new StringBuilder(String.valueOf(query)).append(" and c.addressExtCode = :adex").toString();
            prm.put("adex", search.getAddrExtension().getUnitCode());
        }
        if ((search.getAddrExtText() != null) && (search.getAddrExtText().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(" and UPPER(c.addressExtText) LIKE :aetxt").toString();
            prm.put("aetxt", search.getAddrExtText().trim().toUpperCase().replace('*', '%'));
        }
        if ((search.getInFabula() != null) && (search.getInFabula().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(" and UPPER(c.comment) LIKE :inFabula").toString();
            prm.put("inFabula", search.getInFabula().trim().toUpperCase().replace('*', '%'));
        }
        if ((!search.getCrList().isEmpty())) {
            query = new StringBuilder(String.valueOf(query)).append(" and c.crimeCode in (").toString();
            int crIndex = 0;
            for (DictUnit du : search.getCrList()) {
                if (!query.endsWith("(")) 
                    query = new StringBuilder(String.valueOf(query)).append(",").toString();
                query = new StringBuilder(String.valueOf(query)).append(":crcode").append(crIndex).toString();
                prm.put("crcode" + crIndex, du.getUnitCode());
                crIndex++;
            }
            query = new StringBuilder(String.valueOf(query)).append(")").toString();
        }
        else if ((search.getSubVid() != null) && (search.getSubVid().getUnitCode() != null)) {
            query = new StringBuilder(String.valueOf(query)).append(" and c.crimeSubCode = :vidcr").toString();
            prm.put("vidcr", search.getSubVid().getUnitCode());
        } else if ((search.getVidCrime() != null) && (search.getVidCrime().getUnitCode() != null)) {
            query = new StringBuilder(String.valueOf(query)).append(" and c.crimeCode = :vidcr").toString();
            prm.put("vidcr", search.getVidCrime().getUnitCode());
        }
        
        if ((search.getSposob() != null) && (search.getSposob().getUnitCode() != null)) {
            query = new StringBuilder(String.valueOf(query)).append(" and c.sposobCode = :sposob").toString();
            prm.put("sposob", search.getSposob().getUnitCode());
        }
        if ((search.getEvidenceType() != null) && (search.getEvidenceType().getUnitCode() != null)) {
            query = new StringBuilder(String.valueOf(query)).append(
              " and exists (select ev from Evidence ev, ForExpertz fe where ev.deletedChar='N' and ev.crime=c and ev.omp is not null and fe.deletedChar='N' and fe.evidence=ev and fe.genusCode = :evtype)").toString();
            prm.put("evtype", search.getEvidenceType().getUnitCode());
        }
        if ((search.getIkNumber() != null) && (search.getIkNumber().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(
              " and exists(select v from InfoCard v where v.deletedChar='N' and v.expertz.crime=c and (UPPER(v.ekcRegNum) LIKE :iknum OR UPPER(v.ekpRegNum) LIKE :iknum))").toString();
            prm.put("iknum", search.getIkNumber().trim().toUpperCase().replace('*', '%'));
        }
        if ((search.getRevDateBeg() != null) || (search.getRevDateEnd() != null) || ((search.getRevelDU() != null) && (search.getRevelDU().getUnitCode() != null)) || ((search.getDepRevDU() != null) && (search.getDepRevDU().getUnitCode() != null))) {
            query = new StringBuilder(String.valueOf(query)).append(" and exists(select r from Revelation r where r.deletedChar='N' and r.infoCard1.expertz.crime=c and r.typeCode in ('R','S')").toString();
            if (search.getRevDateBeg() != null) {
                query = new StringBuilder(String.valueOf(query)).append(" and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(:brevdate,'YYYYMMDD')").toString();
                prm.put("brevdate", search.getRevDateBeg());
            }
            if (search.getRevDateEnd() != null) {
                query = new StringBuilder(String.valueOf(query)).append(" and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(:erevdate,'YYYYMMDD')").toString();
                prm.put("erevdate", search.getRevDateEnd());
            }
            if ((search.getRevelDU() != null) && (search.getRevelDU().getUnitCode() != null)) {
                query = new StringBuilder(String.valueOf(query)).append(" and r.howCode=:rtype").toString();
                prm.put("rtype", search.getRevelDU().getUnitCode());
            }
            if ((search.getDepRevDU() != null) && (search.getDepRevDU().getUnitCode() != null)) {
                query = new StringBuilder(String.valueOf(query)).append(" and r.departmentCode=:depCode").toString();
                prm.put("depCode", search.getDepRevDU().getUnitCode());
            }
            query = new StringBuilder(String.valueOf(query)).append(")").toString();
        }
        else if ((search.getIsRevelations() != null) && (search.getIsRevelations().booleanValue())) {
            if (SizesDAO.isRevelationsOldMethod())
                query = new StringBuilder(String.valueOf(query)).append(" and exists(select r from Revelation r where r.deletedChar='N' and r.infoCard1.expertz.crime=c and r.typeCode in ('R','S'))").toString();
            else
                query = new StringBuilder(String.valueOf(query)).append(" and c.revCount > 0").toString();
        }
        
        if ((search.getIsUnions() != null) && (search.getIsUnions().booleanValue())) {
        	if (SizesDAO.isRevelationsOldMethod())
                query = new StringBuilder(String.valueOf(query)).append(" and exists(select r from Revelation r where r.deletedChar='N' and r.infoCard1.expertz.crime=c and r.typeCode='U')").toString();
            else
                query = new StringBuilder(String.valueOf(query)).append(" and c.uniCount > 0").toString();
        }

        if (search.getAnotherOnly()) 
            query = new StringBuilder(String.valueOf(query)).append(" and c.isAnother='Y'").toString();
        
        if (search.getMaxControlOnly()) 
            query = new StringBuilder(String.valueOf(query)).append(" and c.isMaxControl='Y'").toString();
        
        return query;
    }

    /**
     * Устанавливает признаки выявлений и объединений для каждого преступления списка.
     */
    public void setProperties(List<Crime> list) {
        for (Crime crime : list) {
            setProperties(crime);
        }
    }

    /**
     * При старом способе подсчёта выявлений устанавливает у преступления признаки
     * наличия выявлений (типы 'R','S') и объединений (тип 'U').
     */
    public void setProperties(Crime crime) {
        if (SizesDAO.isRevelationsOldMethod()) {
            Map<String, Object> prm = new HashMap<String, Object>();
            prm.put("crime", crime);
            String query = "select r from Revelation r where r.deletedChar='N' and r.typeCode in('R','S') and r.infoCard1.expertz.crime=:crime";
            List<Revelation> rev = basicDAO.find(query, 0, 1, prm);
            crime.setHasRevelations(rev != null && !rev.isEmpty());

            prm.put("crime2", crime);
            query = "select r from Revelation r where r.deletedChar='N' and r.typeCode='U' and (r.infoCard1.expertz.crime=:crime or r.infoCard2.expertz.crime=:crime2)";
            rev = basicDAO.find(query, 0, 1, prm);
            crime.setHasUnions(rev!=null && !rev.isEmpty());
        }
    }
    
    public List<Crime> getCrimes(String year) 
    {
        List<Crime> ret = basicDAO.find(
          "select c from Crime c where c.deletedChar='N' and TO_CHAR(c.regDate,'YYYY')=? and (c.crimeDate=null or TO_CHAR(c.crimeDate,'YYYY')=?)",
          new Object[] { year, year });
        return ret;
    }
    
    public List<Expertz> getExpertz(Crime crime) 
    {
        List<Expertz> ret = basicDAO.find("select e from Expertz e where e.deletedChar='N' and e.crime=?", 
          new Object[] { crime });
        return ret;
    }

    public String getSPtotal(String dep, SearchCP searchCP, boolean isArch)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        String q = new StringBuilder("select count(*)").append(getSPquery(params, dep, searchCP, isArch)).toString();
        return new StringBuilder().append((Object) basicDAO.findSingle(q, params)).toString();
    }

    public List<SubjectPortret> getSP(String dep, SearchCP searchCP, boolean isArch)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        String q = new StringBuilder("select sp").append(getSPquery(params, dep, searchCP, isArch)).toString();
        List<SubjectPortret> ret = basicDAO.find(new StringBuilder(String.valueOf(q)).append(" order by sp.updateDt desc").toString(), 0, 100, params);
        for (SubjectPortret sp : ret) {
            setParameters(sp, dep);
        }
        return ret;
    }

    public List<Object> getSPlist(String dep, SearchCP searchCP, boolean isArch)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        String q = new StringBuilder("select sp").append(getSPquery(params, dep, searchCP, isArch)).toString();
        List<Object> ret = basicDAO.find(new StringBuilder(String.valueOf(q)).append(" order by sp.updateDt desc").toString(), 0, -1, params);
        for (Object sp : ret) {
            setParameters((SubjectPortret) sp, dep);
        }
        return ret;
    }
}
