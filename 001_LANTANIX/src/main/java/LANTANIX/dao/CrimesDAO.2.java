package LANTANIX.dao;

import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpDact;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.SearchOMP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

    /**
     * Журнал ОМП
     *
     * @param departmentCode - код Организации
     * @param groupCode      - код Подразделения
     * @param year           - год
     * @param searchOMP      - параметры поиска
     * @param offset         - смещение выборки (выбирается до 20 строк)
     * @param sortType       - код поля сортировки
     * @return - список ОМП
     */
    public List<OmpJournal> getOMPjournal(String departmentCode, String groupCode, String year,
                                          SearchOMP searchOMP, int offset, int sortType) {
        Map<String, Object> params = new HashMap<String, Object>();
        return basicDAO.find("select j" + getOMPjournalQuery(params, departmentCode, groupCode, year, searchOMP)
                + getOrderPartOMP(sortType), offset, 20, params);
    }

    public List<Object> getOMPjournal(String departmentCode, String groupCode, String year,
                                      SearchOMP searchOMP, int sortType) {
        Map<String, Object> params = new HashMap<String, Object>();
        return basicDAO.find("select j" + getOMPjournalQuery(params, departmentCode, groupCode, year, searchOMP)
                + getOrderPartOMP(sortType), 0, -1, params);
    }

    private String getOrderPartOMP(int sortType) {
        switch (sortType) {
            case 1:
                return " order by LPAD(j.number,20,' ')";
            case 2:
                return " order by LPAD(j.number,20,' ') desc";
            case 3:
                return " order by TO_CHAR(j.omp.ompDate,'YYYYMMDD')";
            case 4:
                return " order by TO_CHAR(j.omp.ompDate,'YYYYMMDD') desc";
            case 5:
                return " order by LPAD(j.omp.crime.numDela,32,' ')";
            case 6:
                return " order by LPAD(j.omp.crime.numDela,32,' ') desc";
            case 7:
                return " order by LPAD(j.omp.crime.kusp,15,' ')";
            case 8:
                return " order by LPAD(j.omp.crime.kusp,15,' ') desc";
            case 9:
                return " order by TO_CHAR(j.omp.crime.crimeDate,'YYYYMMDD')";
            case 10:
                return " order by TO_CHAR(j.omp.crime.crimeDate,'YYYYMMDD') desc";
            case 11:
                return " order by UPPER(j.omp.crime.ukNum)";
            case 12:
                return " order by UPPER(j.omp.crime.ukNum) desc";
            case 13:
                return " order by (case when j.omp.crime.address.city is null then '-' else UPPER(j.omp.crime.address.city) end)," +
                        " (case when j.omp.crime.address.street is null then '-' else UPPER(j.omp.crime.address.street) end)," +
                        " (case when j.omp.crime.address.house is null then '-' else j.omp.crime.address.house end)," +
                        " (case when j.omp.crime.address.korpus is null then '-' else j.omp.crime.address.korpus end)," +
                        " (case when j.omp.crime.address.flat is null then '-' else j.omp.crime.address.flat end)";
            case 14:
                return " order by" +
                        " (case when j.omp.crime.address.city is null then '-' else UPPER(j.omp.crime.address.city) end) desc," +
                        " (case when j.omp.crime.address.street is null then '-' else UPPER(j.omp.crime.address.street) end) desc," +
                        " (case when j.omp.crime.address.house is null then '-' else j.omp.crime.address.house end) desc," +
                        " (case when j.omp.crime.address.korpus is null then '-' else j.omp.crime.address.korpus end) desc," +
                        " (case when j.omp.crime.address.flat is null then '-' else j.omp.crime.address.flat end) desc";
            default:
                return " order by TO_CHAR(j.omp.ompDate,'YYYYMMDD') desc, LPAD(j.number,20,' ') desc";
        }
    }

    public Long getTotalOMP(String departmentCode, String groupCode, String year, SearchOMP searchOMP) {
        Map<String, Object> params = new HashMap<String, Object>();
        return (Long)basicDAO.findSingle("select count(*)" +
                getOMPjournalQuery(params, departmentCode, groupCode, year, searchOMP), params);
    }

    public Long getTotalOMPnoUGD(String departmentCode, String groupCode, String year, SearchOMP searchOMP) {
        Map<String, Object> params = new HashMap<String, Object>();
        return (Long)basicDAO.findSingle("select count(*)" +
                getOMPjournalQuery(params, departmentCode, groupCode, year, searchOMP)
                + " and j.omp.crime.kategory='1' and j.omp.crime.numDela is null", params);
    }

    public String getOMPjournalQuery(Map<String, Object> params, String departmentCode, String groupCode,
                                     String year,
                                     SearchOMP searchOMP) {
        String q = " from OmpJournal j where j.departmentCode=:dep and j.deletedChar='N' and j.omp.deletedChar='N'";
        params.put("dep", departmentCode);
        if (groupCode != null) {
            q += " and j.groupCode=:gr";
            params.put("gr", groupCode);
        }

        if (searchOMP != null) {
            if (searchOMP.getNumber() != null && searchOMP.getNumber().trim().length() > 0) {
                q += " and UPPER(j.number) like :numb";
                params.put("numb", searchOMP.getNumber().trim().toUpperCase().replace('*', '%'));
            }

            if (searchOMP.getVidDU() != null && searchOMP.getVidDU().getUnitCode() != null) {
                q += " and j.omp.typeCode = :vid";
                params.put("vid", searchOMP.getVidDU().getUnitCode());
            }

            if (searchOMP.getDateOMPbegin() != null) {
                q += " and TO_CHAR(j.omp.ompDate,'YYYYMMDD') >= TO_CHAR(:odbeg,'YYYYMMDD')";
                params.put("odbeg", searchOMP.getDateOMPbegin());
            }

            if (searchOMP.getDateOMPend() != null) {
                q += " and TO_CHAR(j.omp.ompDate,'YYYYMMDD') <= TO_CHAR(:odend,'YYYYMMDD')";
                params.put("odend", searchOMP.getDateOMPend());
            }

            if (searchOMP.getSog() != null && searchOMP.getSog().trim().length() > 0) {
                q += " and UPPER(j.omp.sog) like :sog";
                String sh = searchOMP.getSog().trim().toUpperCase().replace('*', '%');
                if(!sh.startsWith("%")){
                    sh = "%" + sh;
                }
                if(!sh.endsWith("%")){
                    sh = sh + "%";
                }
                params.put("sog", sh);
            }

            if (searchOMP.getDepSotr() != null && searchOMP.getDepSotr().getUnitCode() != null) {
                if (searchOMP.getUserSotr() != null && searchOMP.getUserSotr().getId() != null) {
                    q += " and exists(select s from SpecInOMP s where "
                            + " s.deletedChar='N' and s.omp=j.omp and s.operator=:usersotr)";
                    params.put("usersotr", searchOMP.getUserSotr());
                } else {
                    q += " and exists(select s from SpecInOMP s where s.deletedChar='N' and s.omp=j.omp"
                            + " and s.operator.departmentCode=:depsotr)";
                    params.put("depsotr", searchOMP.getDepSotr().getUnitCode());
                }
            }

            if (searchOMP.getFabula() != null && searchOMP.getFabula().trim().length() > 0) {
                q += " and UPPER(j.omp.fabula) like :fab";
                params.put("fab", searchOMP.getFabula().trim().toUpperCase().replace('*', '%'));
            }


            if (searchOMP.getUgdNumber() != null && searchOMP.getUgdNumber().trim().length() > 0) {
                q += " and UPPER(j.omp.crime.numDela) like :ugdNum";
                params.put("ugdNum", searchOMP.getUgdNumber().trim().toUpperCase().replace('*', '%'));
            }

            if (searchOMP.getDateCrimeBegin() != null) {
                q += " and TO_CHAR(j.omp.crime.crimeDate,'YYYYMMDD') >= TO_CHAR(:cdbeg,'YYYYMMDD')";
                params.put("cdbeg", searchOMP.getDateCrimeBegin());
            }

            if (searchOMP.getDateCrimeEnd() != null) {
                q += " and TO_CHAR(j.omp.crime.crimeDate,'YYYYMMDD') <= TO_CHAR(:cdend,'YYYYMMDD')";
                params.put("cdend", searchOMP.getDateCrimeEnd());
            }

            if (searchOMP.getOp() != null && searchOMP.getOp().trim().length() > 0) {
                q += " and UPPER(j.omp.crime.om) like :op";
                params.put("op", searchOMP.getOp().trim().toUpperCase().replace('*', '%'));
            }

            if (searchOMP.getKusp() != null && searchOMP.getKusp().trim().length() > 0) {
                q += " and UPPER(j.omp.crime.kusp) like :kusp";
                params.put("kusp", searchOMP.getKusp().trim().toUpperCase().replace('*', '%'));
            }

            if (searchOMP.getStreet() != null && searchOMP.getStreet().trim().length() > 0) {
                q += " and UPPER(j.omp.crime.address.street) like :street";
                params.put("street", searchOMP.getStreet().trim().toUpperCase().replace('*', '%'));
            }
            if (searchOMP.getHouseBegin() != null && searchOMP.getHouseBegin().trim().length() > 0) {
                q += " and (LENGTH(j.omp.crime.address.house) > LENGTH(:houbeg) or (LENGTH(j.omp.crime.address.house) = LENGTH(:houbeg) and UPPER(j.omp.crime.address.house) >= :houbeg))";
                params.put("houbeg", searchOMP.getHouseBegin().trim().toUpperCase());
            }
            if (searchOMP.getHouseEnd() != null && searchOMP.getHouseEnd().trim().length() > 0) {
                q += " and (LENGTH(j.omp.crime.address.house) < LENGTH(:houend) or (LENGTH(j.omp.crime.address.house) = LENGTH(:houend) and UPPER(j.omp.crime.address.house) <= :houend))";
                params.put("houend", searchOMP.getHouseEnd().trim().toUpperCase());
            }
            if (searchOMP.getKorpBegin() != null && searchOMP.getKorpBegin().trim().length() > 0) {
                q += " and (LENGTH(j.omp.crime.address.korpus) > LENGTH(:korbeg) or (LENGTH(j.omp.crime.address.korpus) = LENGTH(:korbeg) and UPPER(j.omp.crime.address.korpus) >= :korbeg))";
                params.put("korbeg", searchOMP.getKorpBegin().trim().toUpperCase());
            }
            if (searchOMP.getKorpEnd() != null && searchOMP.getKorpEnd().trim().length() > 0) {
                q += " and (LENGTH(j.omp.crime.address.korpus) < LENGTH(:korend) or (LENGTH(j.omp.crime.address.korpus) = LENGTH(:korend) and UPPER(j.omp.crime.address.korpus) <= :korend))";
                params.put("korend", searchOMP.getKorpEnd().trim().toUpperCase());
            }
            if (searchOMP.getFlatBegin() != null && searchOMP.getFlatBegin().trim().length() > 0) {
                q += " and (LENGTH(j.omp.crime.address.flat) > LENGTH(:flatbeg) or (LENGTH(j.omp.crime.address.flat) = LENGTH(:flatbeg) and UPPER(j.omp.crime.address.flat) >= :flatbeg))";
                params.put("flatbeg", searchOMP.getFlatBegin().trim().toUpperCase());
            }
            if (searchOMP.getFlatEnd() != null && searchOMP.getFlatEnd().trim().length() > 0) {
                q += " and (LENGTH(j.omp.crime.address.flat) < LENGTH(:flatend) or (LENGTH(j.omp.crime.address.flat) = LENGTH(:flatend) and UPPER(j.omp.crime.address.flat) <= :flatend))";
                params.put("flatend", searchOMP.getFlatEnd().trim().toUpperCase());
            }

            if (!searchOMP.getCrList().isEmpty()) {
                q += " and j.omp.crime.crimeCode in (";
                // each code is bound as its own named parameter
                int crIndex = 0;
                for (DictUnit du : searchOMP.getCrList()) {
                    if (!q.endsWith("(")) {
                        q += ",";
                    }
                    q += ":cr" + crIndex;
                    params.put("cr" + crIndex, du.getUnitCode());
                    crIndex++;
                }
                q += ")";
            } else if (searchOMP.getMainDU() != null && searchOMP.getMainDU().getUnitCode() != null) {
                if (searchOMP.getSubDU() != null && searchOMP.getSubDU().getUnitCode() != null) {
                    q += " and j.omp.crime.crimeSubCode = :subcode";
                    params.put("subcode", searchOMP.getSubDU().getUnitCode());
                } else {
                    q += " and j.omp.crime.crimeCode = :maincode";
                    params.put("maincode", searchOMP.getMainDU().getUnitCode());
                }
            }

            if (searchOMP.getUkNum3() != null && searchOMP.getUkNum3().trim().length() > 0) {
                String line = "%";
                if (searchOMP.getUkNum1() != null && searchOMP.getUkNum1().trim().length() > 0) {
                    line = searchOMP.getUkNum1().trim().replace('*', '%');
                }
                line += "|";
                if (searchOMP.getUkNum2() != null && searchOMP.getUkNum2().trim().length() > 0) {
                    line += searchOMP.getUkNum2().trim().replace('*', '%');
                } else {
                    line += "%";
                }
                line += "|%" + searchOMP.getUkNum3().trim().toUpperCase().replace('*', '%') + "%";
                q += " and UPPER(j.omp.crime.ukNum) like :ukLine";
                params.put("ukLine", line);
            } else if (searchOMP.getUkNum2() != null && searchOMP.getUkNum2().trim().length() > 0) {
                String line = "%";
                if (searchOMP.getUkNum1() != null && searchOMP.getUkNum1().trim().length() > 0) {
                    line = searchOMP.getUkNum1().trim().replace('*', '%');
                }
                line += "|" + searchOMP.getUkNum2().trim().replace('*', '%') + "%";
                q += " and j.omp.crime.ukNum like :ukLine";
                params.put("ukLine", line);
            } else if (searchOMP.getUkNum1() != null && searchOMP.getUkNum1().trim().length() > 0) {
                String line = searchOMP.getUkNum1().trim().replace('*', '%') + "%";
                q += " and j.omp.crime.ukNum like :ukLine";
                params.put("ukLine", line);
            }

            if (searchOMP.getEvidenceDU() != null && searchOMP.getEvidenceDU().getUnitCode() != null) {
                if ("-1".equals(searchOMP.getEvidenceDU().getUnitCode())) {
                    q += " and not exists (select ev from Evidence ev where ev.deletedChar='N' and ev.omp=j.omp)";
                } else {
                    q += " and exists (select pl from ForExpertz pl where pl.deletedChar='N' and pl.evidence.deletedChar='N' and pl.evidence.omp=j.omp and pl.genusCode=:evcode)";
                    params.put("evcode", searchOMP.getEvidenceDU().getUnitCode());
                }
            }

            if (searchOMP.getIsLastYearOnly()) {
                q += " and TO_CHAR(j.omp.ompDate,'YYYY')=:year";
                params.put("year", year);
            }

        }

        return q;
    }

    /**
     * Получение Omp-ов по Crime
     *
     * @param crime - правонарушения
     * @return - список ОМП
     */
    public List<Omp> getOMP(Crime crime) {
        return basicDAO.find("select omp from Omp omp where omp.deletedChar='N' and omp.crime=?"
                + " order by omp.ompDate", new Object[]{crime});
    }

    /**
     * Получение ОМП для вставки в журнал
     *
     * @param crime        - правонарушение
     * @param departCode   - код организации
     * @param departmCoode - код отделения
     * @return - список ОМП, ещё не внесённых в журнал
     */
    public List<Omp> getOMPcandidats(Crime crime, String departCode, String departmCoode) {
        List<Omp> ret = new ArrayList<>();
        for (Omp omp : getOMP(crime)) {
            if (notExist(omp, departCode, departmCoode)) {
                ret.add(omp);
            }
        }
        return ret;
    }

    private List<OmpJournal> getOmpJournals(Omp omp) {
        return basicDAO.find("select j from OmpJournal j where j.deletedChar='N' and j.omp=?", new Object[]{omp});
    }

    private boolean notExist(Omp omp, String departCode, String departmCoode) {
        for (OmpJournal j : getOmpJournals(omp)) {
            if (departCode.equals(j.getDepartmentCode()) &&
                    (departmCoode == null || departmCoode.endsWith(j.getGroupCode()))) {
                return false;
            }
        }
        return true;
    }

    public List<OmpDact> getDacts(Omp omp) {
        return basicDAO.find("select d from OmpDact d where d.deletedChar='N' and d.omp=?", new Object[]{omp});
    }

    /**
     * Получение списка объектов Evidence по ОМП
     *
     * @param omp - объект ОМП
     * @return - список Evidence без удалённых записей плана
     */
    public List<Evidence> getEvidence(Omp omp) {
        List<Evidence> ret = basicDAO.find("select e from Evidence e where e.deletedChar='N' and e.omp=?",
                new Object[]{omp});
        for (Evidence e : ret) {
            for(int i = e.getPlan().size()-1; i >=0; i--){
                ForExpertz fe = e.getPlan().get(i);
                if(!"N".equalsIgnoreCase(fe.getDeletedChar())){
                    e.getPlan().remove(fe);
                }
            }
        }
        return ret;
    }

    /**
     * Получение списка объектов Evidence по правонарушению
     *
     * @param crime - правонарушение
     * @return - список Evidence без удалённых записей плана или null, если правонарушение пустое
     */
    public List<Evidence> getEvidence(Crime crime) {
        if (crime.getNotEmpty()) {
            List<Evidence> ret = basicDAO.find("select e from Evidence e where e.deletedChar='N'" +
                    " and e.inputType='S' and e.crime=?", new Object[]{crime});
            for (Evidence e : ret) {
                for(int i = e.getPlan().size()-1; i >=0; i--){
                    ForExpertz fe = e.getPlan().get(i);
                    if(!"N".equalsIgnoreCase(fe.getDeletedChar())){
                        e.getPlan().remove(fe);
                    }
                }
            }
            return ret;
        }
        return null;
    }

}
