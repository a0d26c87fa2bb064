package LANTANIX.dao;

import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Omp;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.SearchSD;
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
public class CrimesDAO {

    @Resource
    private BasicDAO basicDAO;
    @Resource
    private PersonDAO personDAO;
    @Resource
    private SessionUser user;

    public List<AnotherCD_ORM> getSD(String departmentCode, String year, String maxMonth) {
        return basicDAO.find("select s from AnotherCD_ORM s "
                + "where s.type='S' and s.deletedChar='N' and s.departmentCode=? and TO_CHAR(s.execDate,'YYYY')=? and TO_CHAR(s.execDate,'MM')<=?",
                new Object[]{departmentCode, year, maxMonth});
    }

    public List<AnotherCD_ORM> getORM(String departmentCode, String year, String maxMonth) {
        return basicDAO.find("select s from AnotherCD_ORM s "
                + "where s.type='O' and s.deletedChar='N' and s.departmentCode=? and TO_CHAR(s.execDate,'YYYY')=? and TO_CHAR(s.execDate,'MM')<=?",
                new Object[]{departmentCode, year, maxMonth});
    }

    public List<Revelation> getRevs(String departmentCode, String year, String maxMonth, Boolean flint) {
        return basicDAO.find(new StringBuilder("select r from Revelation r ")
                .append("where r.deletedChar='N' and r.departmentCode=?")
                .append(flint ? " and r.infoCard1.oldKey is not null" : "")
                .append(" and TO_CHAR(r.date,'YYYY')=? and TO_CHAR(r.date,'MM')<=?").toString(),
                new Object[]{departmentCode, year, maxMonth});
    }

    public List<RevelationCP> getRevCPs(String departmentCode, String year, String maxMonth) {
        return basicDAO.find(new StringBuilder("select r from RevelationCP r ")
                .append("where r.deletedChar='N' and r.departmentCode=? and TO_CHAR(r.date,'YYYY')=? and TO_CHAR(r.date,'MM')<=?").toString(),
                new Object[]{departmentCode, year, maxMonth});
    }

    public Long getCorpses(String departmentCode, String year, String maxMonth, Boolean flint) {
        return (Long) basicDAO.findSingle(
                //flint is not supported here!
                "select count(r) from Revelation r "
                + "where r.deletedChar='N' and r.departmentCode=? and TO_CHAR(r.date,'YYYY')=? and TO_CHAR(r.date,'MM')<=? and r.typeCode='D' and ((r.dactocard1.person.isCorpse='Y') or (r.dactocard2.person.isCorpse='Y'))",
                new Object[]{departmentCode, year, maxMonth});
    }

    public Long getDactIKs(String departmentCode, String year, Boolean flint) {
        DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", departmentCode);
        if ("1".equals(depDU.getReferCode())) {
            return (Long) basicDAO.findSingle(
                    new StringBuilder("select count(ik) from InfoCard ik where ik.deletedChar='N'")
                    .append(flint ? " and ik.oldKey is not null" : "")
                    .append(" and ik.typeCode='01' and ik.subTypeCode='01' and ik.ekcDepartmentCode=?")
                    .append(" and TO_CHAR(ik.ekcRegDate,'YYYY')<?").toString(),
                    new Object[]{departmentCode, year});
        } else {
            return (Long) basicDAO.findSingle(
                    new StringBuilder("select count(ik) from InfoCard ik where ik.deletedChar='N'")
                    .append(flint ? " and ik.oldKey is not null" : "")
                    .append(" and ik.typeCode='01' and ik.subTypeCode='01' and ik.ekpDepartmentCode=?")
                    .append(" and TO_CHAR(ik.ekpRegDate,'YYYY')<?").toString(),
                    new Object[]{departmentCode, year});
        }
    }

    public Long getCPs(String departmentCode, String year) {
        return (Long) basicDAO.findSingle(
                "select count(cp) from SubjectPortret cp where cp.deletedChar='N' and cp.departmentCode=? and TO_CHAR(cp.date,'YYYY')<?",
                new Object[]{departmentCode, year});
    }

    public Long getDactIKs(String departmentCode, String year, String maxMonth, Boolean flint) {
        DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", departmentCode);
        if ("1".equals(depDU.getReferCode())) {
            return (Long) basicDAO.findSingle(
                    new StringBuilder("select count(ik) from InfoCard ik where ik.deletedChar='N'")
                    .append(flint ? " and ik.oldKey is not null" : "")
                    .append(" and ik.typeCode='01' and ik.subTypeCode='01' and ik.ekcDepartmentCode=?")
                    .append(" and TO_CHAR(ik.ekcRegDate,'YYYY')=? and TO_CHAR(ik.ekcRegDate,'MM')<=?").toString(),
                    new Object[]{departmentCode, year, maxMonth});
        } else {
            return (Long) basicDAO.findSingle(
                    new StringBuilder("select count(ik) from InfoCard ik where ik.deletedChar='N'")
                    .append(flint ? " and ik.oldKey is not null" : "")
                    .append(" and ik.typeCode='01' and ik.subTypeCode='01' and ik.ekpDepartmentCode=?")
                    .append(" and TO_CHAR(ik.ekpRegDate,'YYYY')=? and TO_CHAR(ik.ekpRegDate,'MM')<=?").toString(),
                    new Object[]{departmentCode, year, maxMonth});
        }
    }

    public Long getCPs(String departmentCode, String year, String maxMonth) {
        return (Long) basicDAO.findSingle(
                "select count(cp) from SubjectPortret cp where cp.deletedChar='N' and cp.departmentCode=? and TO_CHAR(cp.date,'YYYY')=? and TO_CHAR(cp.date,'MM')<=?",
                new Object[]{departmentCode, year, maxMonth});
    }

    public List<AnotherCD_ORM> getSD(Crime crime) {
        return basicDAO.find("select s from AnotherCD_ORM s where s.type='S' and s.deletedChar='N' and s.crime=?",
                new Object[]{crime});
    }

    public List<AnotherCD_ORM> getORM(Crime crime) {
        return basicDAO.find("select s from AnotherCD_ORM s where s.type='O' and s.deletedChar='N' and s.crime=?",
                new Object[]{crime});
    }

    public List<Omp> getOMP(String departmentCode, String year, String maxMonth) {
        List<Omp> ret = basicDAO.find(
                "select j.omp from OmpJournal j "
                + "where j.departmentCode=? and j.deletedChar='N' and j.omp.deletedChar='N' and TO_CHAR(j.omp.ompDate,'YYYY')=? and TO_CHAR(j.omp.ompDate,'MM')<=?",
                new Object[]{departmentCode, year, maxMonth});
        for (Omp omp : ret) {
            omp.getEvidens().size();    //forcibly loading an evidens collection
        }
        return ret;
    }

    public List<AnotherCD_ORM> getCDORMjournal(String departmentCode, String groupCode, String year,
            SearchSD searchSD, String type, int offset, int sortType) {
        Map<String, Object> params = new HashMap();
        String q = "select s from AnotherCD_ORM s "
                + "where s.departmentCode=:dep and s.type=:type and s.deletedChar='N'";
        if (sortType == 5 || sortType == 6) { //sort by type
            String di = "";
            if ("S".equalsIgnoreCase(type)) {
                di = "OtherSD";
            } else if ("O".endsWith(type)) {
                di = "OtherORM";
            }
            q = new StringBuilder("select s from AnotherCD_ORM s, DictUnit du where ")
                    .append("s.departmentCode=:dep and s.type=:type and s.deletedChar='N' and du.deletedChar='N' and du.unitCode=s.sdCode and du.dictCode='")
                    .append(di).append("'").toString();
        }
        q = new StringBuilder(q).append(getCDORMquery(params, departmentCode, groupCode, year, searchSD, type)).toString();
        //appending sort query
        q = new StringBuilder(q).append(getOrderSDORM(sortType)).toString();
        return basicDAO.find(q, offset, 20, params);
    }

    private String getOrderSDORM(int sortType) {
        String[] tbl = new String[]{" order by LPAD(s.regNum,40,' ') desc",
            " order by LPAD(s.regNum,40,' ')",
            " order by LPAD(s.regNum,40,' ') desc",
            " order by TO_CHAR(s.execDate,'YYYYMMDD')",
            " order by TO_CHAR(s.execDate,'YYYYMMDD') desc",
            " order by du.value",
            " order by du.value desc"
        };
        if (sortType >= 0 && sortType < tbl.length) {
            return tbl[sortType];
        } else {
            return tbl[0];
        }
    }

    public Long getCDORMtotal(String departmentCode, String groupCode, String year,
            SearchSD searchSD, String type) {
        Map<String, Object> params = new HashMap();
        String q = "select count(s) from AnotherCD_ORM s "
                + "where s.departmentCode=:dep and s.type=:type and s.deletedChar='N'";
        q = new StringBuilder(q).append(getCDORMquery(params, departmentCode, groupCode, year, searchSD, type)).toString();
        return (Long) basicDAO.findSingle(q, params);
    }

    public String getCDORMquery(Map<String, Object> params,
            String departmentCode, String groupCode, String year, SearchSD searchSD,
            String type) {
        String q = "";
        params.put("dep", departmentCode);
        params.put("type", type);
        if (groupCode != null) {
            q = new StringBuilder(q).append(" and s.groupCode=:gr").toString();
            params.put("gr", groupCode);
        }
        if (searchSD != null) {
            if (searchSD.getNumber() != null && searchSD.getNumber().trim().length() > 0) {
                q = new StringBuilder(q).append(" and s.regNum like :rnum").toString();
                params.put("rnum", searchSD.getNumber().trim().replace('*', '%'));
            }
            if (searchSD.getTypeDU() != null && searchSD.getTypeDU().getUnitCode() != null) {
                q = new StringBuilder(q).append(" and s.sdCode = :sdtype").toString();
                params.put("sdtype", searchSD.getTypeDU().getUnitCode());
            }
            if (searchSD.getExecDateStart() != null) {
                q = new StringBuilder(q).append(" and TO_CHAR(s.execDate,'YYYYMMDD') >= TO_CHAR(:datbeg,'YYYYMMDD')").toString();
                params.put("datbeg", searchSD.getExecDateStart());
            }
            if (searchSD.getExecDateStop() != null) {
                q = new StringBuilder(q).append(" and TO_CHAR(s.execDate,'YYYYMMDD') <= TO_CHAR(:datend,'YYYYMMDD')").toString();
                params.put("datend", searchSD.getExecDateStop());
            }
            if (searchSD.getExecUser() != null) {
                q = new StringBuilder(q).append(" and s.execUser = :user").toString();
                params.put("user", searchSD.getExecUser());
            }
            if (searchSD.getResponsible() != null && searchSD.getResponsible().trim().length() > 0) {
                q = new StringBuilder(q).append(" and UPPER(s.responsible) like :resp").toString();
                params.put("resp", searchSD.getResponsible().trim().toUpperCase().replace('*', '%'));
            }
            if (searchSD.getPlace() != null && searchSD.getPlace().trim().length() > 0) {
                q = new StringBuilder(q).append(" and UPPER(s.place) like :pl").toString();
                params.put("pl", searchSD.getPlace().trim().toUpperCase().replace('*', '%'));
            }
            if (searchSD.getWhatDone() != null && searchSD.getWhatDone().trim().length() > 0) {
                q = new StringBuilder(q).append(" and UPPER(s.whatDone) like :wdone").toString();
                params.put("wdone", searchSD.getWhatDone().trim().toUpperCase().replace('*', '%'));
            }
            //Crime:
            if (searchSD.getUgdNumber() != null && searchSD.getUgdNumber().trim().length() > 0) {
                q = new StringBuilder(q).append(" and UPPER(s.crime.numDela) like :ugdNum").toString();
                params.put("ugdNum", searchSD.getUgdNumber().trim().toUpperCase().replace('*', '%'));
            }
            if (searchSD.getDateCrimeBegin() != null) {
                q = new StringBuilder(q).append(" and TO_CHAR(s.crime.crimeDate,'YYYYMMDD') >= TO_CHAR(:cdbeg,'YYYYMMDD')").toString();
                params.put("cdbeg", searchSD.getDateCrimeBegin());
            }
            if (searchSD.getDateCrimeEnd() != null) {
                q = new StringBuilder(q).append(" and TO_CHAR(s.crime.crimeDate,'YYYYMMDD') <= TO_CHAR(:cdend,'YYYYMMDD')").toString();
                params.put("cdend", searchSD.getDateCrimeEnd());
            }
            if (searchSD.getOp() != null && searchSD.getOp().trim().length() > 0) {
                q = new StringBuilder(q).append(" and UPPER(s.crime.om) like :op").toString();
                params.put("op", searchSD.getOp().trim().toUpperCase().replace('*', '%'));
            }
            if (searchSD.getKusp() != null && searchSD.getKusp().trim().length() > 0) {
                q = new StringBuilder(q).append(" and UPPER(s.crime.kusp) like :kusp").toString();
                params.put("kusp", searchSD.getKusp().trim().toUpperCase().replace('*', '%'));
            }
            if (searchSD.getStreet() != null && searchSD.getStreet().trim().length() > 0) {
                q = new StringBuilder(q).append(" and UPPER(s.crime.address.street) like :street").toString();
                params.put("street", searchSD.getStreet().trim().toUpperCase().replace('*', '%'));
            }
            if (searchSD.getHouseBegin() != null && searchSD.getHouseBegin().trim().length() > 0) {
                q = new StringBuilder(q)
                        .append(" and (LENGTH(s.crime.address.house) > LENGTH(:houbeg) or (LENGTH(s.crime.address.house) = LENGTH(:houbeg) and UPPER(s.crime.address.house) >= :houbeg))").toString();
                params.put("houbeg", searchSD.getHouseBegin().trim().toUpperCase());
            }
            if (searchSD.getHouseEnd() != null && searchSD.getHouseEnd().trim().length() > 0) {
                q = new StringBuilder(q)
                        .append(" and (LENGTH(s.crime.address.house) < LENGTH(:houend) or (LENGTH(s.crime.address.house) = LENGTH(:houend) and UPPER(s.crime.address.house) <= :houend))").toString();
                params.put("houend", searchSD.getHouseEnd().trim().toUpperCase());
            }
            if (searchSD.getKorpBegin() != null && searchSD.getKorpBegin().trim().length() > 0) {
                q = new StringBuilder(q)
                        .append(" and (LENGTH(s.crime.address.korpus) > LENGTH(:korbeg) or (LENGTH(s.crime.address.korpus) = LENGTH(:korbeg) and UPPER(s.crime.address.korpus) >= :korbeg))").toString();
                params.put("korbeg", searchSD.getKorpBegin().trim().toUpperCase());
            }
            if (searchSD.getKorpEnd() != null && searchSD.getKorpEnd().trim().length() > 0) {
                q = new StringBuilder(q)
                        .append(" and (LENGTH(s.crime.address.korpus) < LENGTH(:korend) or (LENGTH(s.crime.address.korpus) = LENGTH(:korend) and UPPER(s.crime.address.korpus) <= :korend))").toString();
                params.put("korend", searchSD.getKorpEnd().trim().toUpperCase());
            }
            if (searchSD.getFlatBegin() != null && searchSD.getFlatBegin().trim().length() > 0) {
                q = new StringBuilder(q)
                        .append(" and (LENGTH(s.crime.address.flat) > LENGTH(:flatbeg) or (LENGTH(s.crime.address.flat) = LENGTH(:flatbeg) and UPPER(s.crime.address.flat) >= :flatbeg))").toString();
                params.put("flatbeg", searchSD.getFlatBegin().trim().toUpperCase());
            }
            if (searchSD.getFlatEnd() != null && searchSD.getFlatEnd().trim().length() > 0) {
                q = new StringBuilder(q)
                        .append(" and (LENGTH(s.crime.address.flat) < LENGTH(:flatend) or (LENGTH(s.crime.address.flat) = LENGTH(:flatend) and UPPER(s.crime.address.flat) <= :flatend))").toString();
                params.put("flatend", searchSD.getFlatEnd().trim().toUpperCase());
            }
            if (!searchSD.getCrList().isEmpty()) {
                q = new StringBuilder(q).append(" and s.crime.crimeCode in (").toString();
                int crIndex = 0;
                for (DictUnit du : searchSD.getCrList()) {
                    if (!q.endsWith("(")) {
                        q = new StringBuilder(q).append(",").toString();
                    }
                    //each crime code is bound as its own parameter
                    q = new StringBuilder(q).append(":cr").append(crIndex).toString();
                    params.put("cr" + crIndex, du.getUnitCode());
                    crIndex++;
                }
                q = new StringBuilder(q).append(")").toString();
            } else if (searchSD.getMainDU() != null && searchSD.getMainDU().getUnitCode() != null) {
                if (searchSD.getSubDU() != null && searchSD.getSubDU().getUnitCode() != null) {
                    //use subcode only
                    q = new StringBuilder(q).append(" and s.crime.crimeSubCode = :subcode").toString();
                    params.put("subcode", searchSD.getSubDU().getUnitCode());
                } else {
                    //use only a main code
                    q = new StringBuilder(q).append(" and s.crime.crimeCode = :maincode").toString();
                    params.put("maincode", searchSD.getMainDU().getUnitCode());
                }
            }
            if (searchSD.getUkNum3() != null && searchSD.getUkNum3().trim().length() > 0) {
                //3 fields
                String line = "%";
                if (searchSD.getUkNum1() != null && searchSD.getUkNum1().trim().length() > 0) {
                    line = searchSD.getUkNum1().trim().replace('*', '%');
                }
                line = new StringBuilder(line).append("|").toString();
                if (searchSD.getUkNum2() != null && searchSD.getUkNum2().trim().length() > 0) {
                    line = new StringBuilder(line).append(searchSD.getUkNum2().trim().replace('*', '%')).toString();
                } else {
                    line = new StringBuilder(line).append("%").toString();
                }
                line = new StringBuilder(line).append("|%").append(searchSD.getUkNum3().trim().toUpperCase().replace('*', '%')).append("%").toString();
                q = new StringBuilder(q).append(" and UPPER(s.crime.ukNum) like :ukLine").toString();
                params.put("ukLine", line);
            } else if (searchSD.getUkNum2() != null && searchSD.getUkNum2().trim().length() > 0) {
                //2 fields
                String line = "%";
                if (searchSD.getUkNum1() != null && searchSD.getUkNum1().trim().length() > 0) {
                    line = searchSD.getUkNum1().trim().replace('*', '%');
                }
                line = new StringBuilder(line).append("|").append(searchSD.getUkNum2().trim().replace('*', '%')).append("%").toString();
                q = new StringBuilder(q).append(" and s.crime.ukNum like :ukLine").toString();
                params.put("ukLine", line);
            } else if (searchSD.getUkNum1() != null && searchSD.getUkNum1().trim().length() > 0) {
                //1 field
                String line = new StringBuilder(searchSD.getUkNum1().trim().replace('*', '%')).append("%").toString();
                q = new StringBuilder(q).append(" and s.crime.ukNum like :ukLine").toString();
                params.put("ukLine", line);
            }
            if (searchSD.getIsLastYearOnly()) {
                q = new StringBuilder(q).append(" and TO_CHAR(s.execDate,'YYYY')=:year").toString();
                params.put("year", year);
            }
        }
        return q;
    }
}
