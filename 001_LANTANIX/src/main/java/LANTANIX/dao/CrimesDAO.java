/*
 * Runs the HQL queries and writes behind the crime, OMP journal, evidence, info card and subject
 * portrait screens, all through the injected BasicDAO. Search methods share one pattern: a builder
 * such as getCDORMquery, getOMPjournalQuery, getCrimesQuery, getSPquery or getIKquery returns a
 * condition fragment and fills a caller-owned parameter map. Page, count, full-list and report
 * methods then add their own select clause in front and an order part behind. Loaders prune
 * soft-deleted children, meaning deletedChar other than 'N', from collections before returning
 * them. Save methods stamp the session user's id and choose merge or persist by whether the entity
 * already has an id.
 */
package LANTANIX.dao;

import LANTANIX.core.Address;
import LANTANIX.core.AnotherCD_ORM;
import LANTANIX.core.Answer;
import LANTANIX.core.Crime;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.EventUGD;
import LANTANIX.core.EverydayView;
import LANTANIX.core.EvidInExp;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpDact;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.PapilonText;
import LANTANIX.core.Photo;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.Sample;
import LANTANIX.core.SearchCP;
import LANTANIX.core.SearchCrime;
import LANTANIX.core.SearchIK;
import LANTANIX.core.SearchOMP;
import LANTANIX.core.SearchSD;
import LANTANIX.core.SpecInExp;
import LANTANIX.core.SpecInOMP;
import LANTANIX.core.SubjectPortret;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.annotation.Resource;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;
import org.zkoss.spring.jpa.EntityNotFoundException;

/**
 * A new instance is created for each HTTP session, so the injected user is always that session's
 * user. By default every method joins an existing transaction read-only, or runs without one. Each
 * method that writes declares readOnly=false itself.
 */
@Scope("session")
@Repository
@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
public class CrimesDAO {

    /**
     * Executes every query and every persist or merge in this class. Queries with positional '?'
     * placeholders take an Object array or varargs, and queries with ':name' placeholders take the
     * parameter map built alongside them.
     */
    @Resource
    private BasicDAO basicDAO;
    /**
     * Saves the Person objects attached to OMP dacts and evidence. The value it returns replaces
     * the person held by the caller, so the saved instance is the one referenced afterwards.
     */
    @Resource
    private PersonDAO personDAO;
    /**
     * Supplies the user id stamped on every saved row. It also supplies the department and group
     * that getOMPjournal(Omp) uses to choose among several journals.
     */
    @Resource
    private SessionUser user;

    /**
     * Returns non-deleted type 'S' rows of one department whose execDate falls in the given year
     * up to and including maxMonth. Both bounds compare TO_CHAR text, so year must have four
     * digits and maxMonth two, e.g. '03'. A bare '3' would compare greater than '12' and admit
     * every month.
     */
    public List<AnotherCD_ORM> getSD(String departmentCode, String year, String maxMonth) {
        return basicDAO.find("select s from AnotherCD_ORM s "
                + "where s.type='S' and s.deletedChar='N' and s.departmentCode=? and TO_CHAR(s.execDate,'YYYY')=? and TO_CHAR(s.execDate,'MM')<=?",
                new Object[]{departmentCode, year, maxMonth});
    }

    /**
     * Same period and department filter as getSD, but for rows of type 'O'.
     */
    public List<AnotherCD_ORM> getORM(String departmentCode, String year, String maxMonth) {
        return basicDAO.find("select s from AnotherCD_ORM s "
                + "where s.type='O' and s.deletedChar='N' and s.departmentCode=? and TO_CHAR(s.execDate,'YYYY')=? and TO_CHAR(s.execDate,'MM')<=?",
                new Object[]{departmentCode, year, maxMonth});
    }

    /**
     * When flint is true, the revelation must also have a first info card that carries an oldKey.
     * The ternary unboxes flint, so callers must not pass null.
     */
    public List<Revelation> getRevs(String departmentCode, String year, String maxMonth, Boolean flint) {
        return basicDAO.find(new StringBuilder("select r from Revelation r ")
                .append("where r.deletedChar='N' and r.departmentCode=?")
                .append(flint ? " and r.infoCard1.oldKey is not null" : "")
                .append(" and TO_CHAR(r.date,'YYYY')=? and TO_CHAR(r.date,'MM')<=?").toString(),
                new Object[]{departmentCode, year, maxMonth});
    }

    /**
     * Non-deleted subject-portrait revelations of the department dated in the year up to maxMonth,
     * compared as two-digit text.
     */
    public List<RevelationCP> getRevCPs(String departmentCode, String year, String maxMonth) {
        return basicDAO.find(new StringBuilder("select r from RevelationCP r ")
                .append("where r.deletedChar='N' and r.departmentCode=? and TO_CHAR(r.date,'YYYY')=? and TO_CHAR(r.date,'MM')<=?").toString(),
                new Object[]{departmentCode, year, maxMonth});
    }

    /**
     * Counts type 'D' revelations of the period in which either linked dactocard belongs to a
     * person flagged isCorpse='Y'. The result comes back as the Long from count().
     */
    public Long getCorpses(String departmentCode, String year, String maxMonth, Boolean flint) {
        return (Long) basicDAO.findSingle(
                //flint is not supported here!
                "select count(r) from Revelation r "
                + "where r.deletedChar='N' and r.departmentCode=? and TO_CHAR(r.date,'YYYY')=? and TO_CHAR(r.date,'MM')<=? and r.typeCode='D' and ((r.dactocard1.person.isCorpse='Y') or (r.dactocard2.person.isCorpse='Y'))",
                new Object[]{departmentCode, year, maxMonth});
    }

    /**
     * Counts non-deleted cards of type '01' and subtype '01' registered in any year before the
     * given one, because the 'YYYY' text is compared with '<'. Optional flint adds the oldKey
     * requirement.
     */
    public Long getDactIKs(String departmentCode, String year, Boolean flint) {
        // The department's 'Regions-EKC' dictionary entry is dereferenced without a null check, so
        // departmentCode must exist in that dictionary. A referCode of '1' selects the ekc
        // department and date columns, and any other value selects the ekp ones.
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

    /**
     * Counts non-deleted subject portraits of the department dated in years before the given one.
     * This is the opening balance paired with the in-year overload below.
     */
    public Long getCPs(String departmentCode, String year) {
        return (Long) basicDAO.findSingle(
                "select count(cp) from SubjectPortret cp where cp.deletedChar='N' and cp.departmentCode=? and TO_CHAR(cp.date,'YYYY')<?",
                new Object[]{departmentCode, year});
    }

    /**
     * In-year variant of the card count: registration in the given year, months up to maxMonth.
     * The ekc/ekp column choice and the flint option match the overload above.
     */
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

    /**
     * Counts subject portraits of the department dated in the given year up to maxMonth. Like the
     * other period queries, it compares TO_CHAR text.
     */
    public Long getCPs(String departmentCode, String year, String maxMonth) {
        return (Long) basicDAO.findSingle(
                "select count(cp) from SubjectPortret cp where cp.deletedChar='N' and cp.departmentCode=? and TO_CHAR(cp.date,'YYYY')=? and TO_CHAR(cp.date,'MM')<=?",
                new Object[]{departmentCode, year, maxMonth});
    }

    /**
     * Non-deleted type 'S' rows attached to one crime, matched by entity identity.
     */
    public List<AnotherCD_ORM> getSD(Crime crime) {
        return basicDAO.find("select s from AnotherCD_ORM s where s.type='S' and s.deletedChar='N' and s.crime=?",
                new Object[]{crime});
    }

    /**
     * Non-deleted type 'O' rows attached to one crime.
     */
    public List<AnotherCD_ORM> getORM(Crime crime) {
        return basicDAO.find("select s from AnotherCD_ORM s where s.type='O' and s.deletedChar='N' and s.crime=?",
                new Object[]{crime});
    }

    /**
     * The OMPs are reached through the department's non-deleted journal rows. An OMP entered in
     * two journals of the same department therefore appears once per journal row.
     */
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

    /**
     * Returns one page of up to 20 rows from offset. The query text is the base select, then the
     * filter fragment from getCDORMquery, then the order clause from getOrderSDORM, and the
     * fragment also fills params. sortType must be the same value here and in the order lookup,
     * because types 5 and 6 depend on the join added below.
     */
    public List<AnotherCD_ORM> getCDORMjournal(String departmentCode, String groupCode, String year,
            SearchSD searchSD, String type, int offset, int sortType) {
        Map<String, Object> params = new HashMap();
        String q = "select s from AnotherCD_ORM s "
                + "where s.departmentCode=:dep and s.type=:type and s.deletedChar='N'";
        // Sort types 5 and 6 order by du.value, so the base query is replaced by one that joins
        // DictUnit on sdCode. The dictionary code comes from type; if neither branch matches, di
        // stays empty and the join finds no dictionary rows.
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
        // The fragment always starts with ' and', and it is appended directly after the where
        // clause of either base query.
        q = new StringBuilder(q).append(getCDORMquery(params, departmentCode, groupCode, year, searchSD, type)).toString();
        //appending sort query
        q = new StringBuilder(q).append(getOrderSDORM(sortType)).toString();
        return basicDAO.find(q, offset, 20, params);
    }

    /**
     * Maps sortType to an order clause by array index, and any value outside 0..6 falls back to
     * index 0. Padding regNum to 40 characters with leading spaces makes numeric strings sort by
     * length first. For example, '9' becomes 39 spaces then '9', which sorts before '10' padded to
     * 38 spaces, because a space sorts before a digit.
     */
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

    /**
     * Counts the rows that getCDORMjournal pages through. It uses the same fragment, but no
     * DictUnit join and no order clause, since order does not affect a count.
     */
    public Long getCDORMtotal(String departmentCode, String groupCode, String year,
            SearchSD searchSD, String type) {
        Map<String, Object> params = new HashMap();
        String q = "select count(s) from AnotherCD_ORM s "
                + "where s.departmentCode=:dep and s.type=:type and s.deletedChar='N'";
        q = new StringBuilder(q).append(getCDORMquery(params, departmentCode, groupCode, year, searchSD, type)).toString();
        return (Long) basicDAO.findSingle(q, params);
    }

    /**
     * Returns only the 'and ...' conditions, for callers whose base query already contains :dep
     * and :type. That is why dep and type go into params unconditionally even though this fragment
     * never writes those placeholders.
     */
    public String getCDORMquery(Map<String, Object> params,
            String departmentCode, String groupCode, String year, SearchSD searchSD,
            String type) {
        String q = "";
        params.put("dep", departmentCode);
        params.put("type", type);
        // A null groupCode leaves the group unrestricted, so every group of the department
        // matches.
        if (groupCode != null) {
            q = new StringBuilder(q).append(" and s.groupCode=:gr").toString();
            params.put("gr", groupCode);
        }
        if (searchSD != null) {
            // Text filters are trimmed and every '*' becomes the SQL wildcard '%'. For example,
            // input ' 12*' binds '12%' and matches any regNum starting with 12. Blank or null
            // input adds no condition.
            if (searchSD.getNumber() != null && searchSD.getNumber().trim().length() > 0) {
                q = new StringBuilder(q).append(" and s.regNum like :rnum").toString();
                params.put("rnum", searchSD.getNumber().trim().replace('*', '%'));
            }
            if (searchSD.getTypeDU() != null && searchSD.getTypeDU().getUnitCode() != null) {
                q = new StringBuilder(q).append(" and s.sdCode = :sdtype").toString();
                params.put("sdtype", searchSD.getTypeDU().getUnitCode());
            }
            // Date bounds compare YYYYMMDD text on both sides, which ignores the time of day and
            // makes both ends inclusive.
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
            // Input and column are both uppercased, so this match ignores letter case. The regNum
            // filter above is not uppercased and stays case-sensitive.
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
                // Conditions that navigate through s.crime make Hibernate add an implicit inner
                // join. Once any crime filter is set, rows without a crime drop out.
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
                // Compares length first and text only between equal lengths, so numeric house
                // numbers order numerically. With begin '9', house '12' passes because length 2 >
                // 1. House '8' has the same length as the bound and fails because '8' >= '9' is
                // false.
                q = new StringBuilder(q)
                        .append(" and (LENGTH(s.crime.address.house) > LENGTH(:houbeg) or (LENGTH(s.crime.address.house) = LENGTH(:houbeg) and UPPER(s.crime.address.house) >= :houbeg))").toString();
                params.put("houbeg", searchSD.getHouseBegin().trim().toUpperCase());
            }
            if (searchSD.getHouseEnd() != null && searchSD.getHouseEnd().trim().length() > 0) {
                // Mirror of the lower bound. With end '12', house '9' passes on its shorter
                // length, and house '13' fails the equal-length text test.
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
            // A non-empty crime code list takes priority over the main and sub code pickers. Each
            // code is bound as its own parameter, so three codes yield 'in (:cr0,:cr1,:cr2)' with
            // cr0..cr2 in params.
            if (!searchSD.getCrList().isEmpty()) {
                q = new StringBuilder(q).append(" and s.crime.crimeCode in (").toString();
                int crIndex = 0;
                for (DictUnit du : searchSD.getCrList()) {
                    // The comma goes in only when the text does not already end with the opening
                    // parenthesis, so the first code gets none and every later code gets one.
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
                // Without a list, a chosen sub code is used by itself, and the main code applies
                // only when no sub code is chosen. Both never apply together.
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
            // ukNum is matched as '|'-separated parts. A third part makes the pattern
            // 'first|second|%third%', with '%' filling any empty part. For example, parts '158',
            // empty and 'a' bind '158|%|%A%', which finds 'a' anywhere in the third segment.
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
                // Only the third part is uppercased to match UPPER(ukNum). The first two parts are
                // bound as the caller typed them.
                line = new StringBuilder(line).append("|%").append(searchSD.getUkNum3().trim().toUpperCase().replace('*', '%')).append("%").toString();
                q = new StringBuilder(q).append(" and UPPER(s.crime.ukNum) like :ukLine").toString();
                params.put("ukLine", line);
            } else if (searchSD.getUkNum2() != null && searchSD.getUkNum2().trim().length() > 0) {
                //2 fields
                String line = "%";
                if (searchSD.getUkNum1() != null && searchSD.getUkNum1().trim().length() > 0) {
                    line = searchSD.getUkNum1().trim().replace('*', '%');
                }
                // Two parts give a pattern like '158|2%', matching any third segment. In this
                // branch the column is compared without UPPER.
                line = new StringBuilder(line).append("|").append(searchSD.getUkNum2().trim().replace('*', '%')).append("%").toString();
                q = new StringBuilder(q).append(" and s.crime.ukNum like :ukLine").toString();
                params.put("ukLine", line);
            } else if (searchSD.getUkNum1() != null && searchSD.getUkNum1().trim().length() > 0) {
                //1 field
                String line = new StringBuilder(searchSD.getUkNum1().trim().replace('*', '%')).append("%").toString();
                // A single part matches as a prefix, e.g. '158' binds '158%', which also matches
                // longer first segments such as '1580'.
                q = new StringBuilder(q).append(" and s.crime.ukNum like :ukLine").toString();
                params.put("ukLine", line);
            }
            // The year restriction binds the method's year argument and is added only when the
            // search asks for the current year only.
            if (searchSD.getIsLastYearOnly()) {
                q = new StringBuilder(q).append(" and TO_CHAR(s.execDate,'YYYY')=:year").toString();
                params.put("year", year);
            }
        }
        return q;
    }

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
        // The fragment from getOMPjournalQuery begins with ' from OmpJournal j', so the prefix
        // 'select j' completes it. The order part from getOrderPartOMP is appended last, and up to
        // 20 rows are returned from offset.
        Map<String, Object> params = new HashMap<String, Object>();
        return basicDAO.find("select j" + getOMPjournalQuery(params, departmentCode, groupCode, year, searchOMP)
                + getOrderPartOMP(sortType), offset, 20, params);
    }

    /**
     * Builds the same query as the paged overload, but passes 0 and -1 where that overload passes
     * offset and 20, and returns the rows as plain Objects.
     */
    public List<Object> getOMPjournal(String departmentCode, String groupCode, String year,
                                      SearchOMP searchOMP, int sortType) {
        Map<String, Object> params = new HashMap<String, Object>();
        return basicDAO.find("select j" + getOMPjournalQuery(params, departmentCode, groupCode, year, searchOMP)
                + getOrderPartOMP(sortType), 0, -1, params);
    }

    /**
     * Each odd code sorts ascending and the following even code sorts descending on the same key.
     * Numbers are left-padded so shorter ones sort first, using 20 characters for journal numbers,
     * 32 for numDela and 15 for kusp. The address sorts replace nulls with '-' so those rows group
     * together. Any other code, 0 included, orders by OMP date and then journal number, both
     * descending.
     */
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

    /**
     * Counts the journal rows the list queries return, using the same fragment under 'select
     * count(*)'.
     */
    public Long getTotalOMP(String departmentCode, String groupCode, String year, SearchOMP searchOMP) {
        Map<String, Object> params = new HashMap<String, Object>();
        return (Long)basicDAO.findSingle("select count(*)" +
                getOMPjournalQuery(params, departmentCode, groupCode, year, searchOMP), params);
    }

    /**
     * Adds two crime conditions after the fragment. This works because the fragment always ends
     * inside its where clause. The result counts journal rows whose crime has kategory '1' and no
     * numDela.
     */
    public Long getTotalOMPnoUGD(String departmentCode, String groupCode, String year, SearchOMP searchOMP) {
        Map<String, Object> params = new HashMap<String, Object>();
        return (Long)basicDAO.findSingle("select count(*)" +
                getOMPjournalQuery(params, departmentCode, groupCode, year, searchOMP)
                + " and j.omp.crime.kategory='1' and j.omp.crime.numDela is null", params);
    }

    /**
     * Returns ' from OmpJournal j where ...' and fills params. getOMPreport finds the literal text
     * 'OmpJournal j' in this string and splices in a second entity there, so that opening must
     * stay as written.
     */
    public String getOMPjournalQuery(Map<String, Object> params, String departmentCode, String groupCode,
                                     String year,
                                     SearchOMP searchOMP) {
        String q = " from OmpJournal j where j.departmentCode=:dep and j.deletedChar='N' and j.omp.deletedChar='N'";
        params.put("dep", departmentCode);
        // A null groupCode admits journals of every group in the department.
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

            // The sog match always searches anywhere in the text: '%' is added at either end
            // unless one is already there. Input 'abc*' first becomes 'ABC%' and then '%ABC%'.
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

            // The employee check is nested inside the department check, so a chosen employee
            // without a department adds nothing. With both set, the OMP must list that operator.
            // With only the department set, any listed operator of that department qualifies.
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


            // Conditions on j.omp.crime make an implicit inner join, so once one of them is set,
            // journal rows whose OMP has no crime are excluded.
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
            // Same length-then-text range test as the CD/ORM search. Begin '9' admits house '12'
            // because its length 2 exceeds 1.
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

            // As in the other builders, a non-empty code list overrides the main and sub pickers.
            // Codes are bound one per :crN parameter.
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

            // Same '|'-separated ukNum pattern as getCDORMquery. Parts '158', empty and 'a' bind
            // '158|%|%A%' against the uppercased column.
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

            // The special evidence code '-1' selects OMPs with no non-deleted evidence at all. Any
            // other code requires a non-deleted plan entry of that genus on a non-deleted evidence
            // of the OMP.
            if (searchOMP.getEvidenceDU() != null && searchOMP.getEvidenceDU().getUnitCode() != null) {
                if ("-1".equals(searchOMP.getEvidenceDU().getUnitCode())) {
                    q += " and not exists (select ev from Evidence ev where ev.deletedChar='N' and ev.omp=j.omp)";
                } else {
                    q += " and exists (select pl from ForExpertz pl where pl.deletedChar='N' and pl.evidence.deletedChar='N' and pl.evidence.omp=j.omp and pl.genusCode=:evcode)";
                    params.put("evcode", searchOMP.getEvidenceDU().getUnitCode());
                }
            }

            // The year comes from the argument and is applied only when the search asks for the
            // current year only.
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
        // All non-deleted OMPs of the crime ordered by ompDate. getOMPcandidats filters this list.
        return basicDAO.find("select omp from Omp omp where omp.deletedChar='N' and omp.crime=?"
                + " order by omp.ompDate", new Object[]{crime});
    }

    /**
     * Получение ОМП для вставки в журнал
     *
     * @param crime        - правонарушение
     * @param departCode   - код организации
     * @param groupCode    - код отделения
     * @return - список ОМП, ещё не внесённых в журнал
     */
    public List<Omp> getOMPcandidats(Crime crime, String departCode, String groupCode) {
        // Keeps those OMPs of the crime for which notExist finds no live journal row in the given
        // department and group. The order of getOMP is preserved.
        List<Omp> ret = new ArrayList<>();
        for (Omp omp : getOMP(crime)) {
            if (notExist(omp, departCode, groupCode)) {
                ret.add(omp);
            }
        }
        return ret;
    }

    /**
     * Live journal rows of one OMP across all departments. notExist does the department filtering
     * in Java.
     */
    private List<OmpJournal> getOmpJournals(Omp omp) {
        return basicDAO.find("select j from OmpJournal j where j.deletedChar='N' and j.omp=?", new Object[]{omp});
    }

    /**
     * A journal row blocks the OMP when its department equals departCode and, if groupCode is
     * given, its group equals groupCode. With groupCode null, a row in any group of the department
     * blocks. departCode must not be null, since equals is called on it.
     */
    private boolean notExist(Omp omp, String departCode, String groupCode) {
        for (OmpJournal j : getOmpJournals(omp)) {
            if (departCode.equals(j.getDepartmentCode()) &&
                    (groupCode == null || groupCode.equals(j.getGroupCode()))) {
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
        // Each evidence's plan list is pruned in place of entries whose deletedChar is not 'N',
        // case ignored. The loop runs from the last index down, so removing an entry never shifts
        // entries still to be visited.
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
        // Returns null instead of an empty list when the crime reports itself empty. Otherwise it
        // loads only inputType 'S' evidence and prunes deleted plan entries as above.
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

    /**
     * Tries the crime's documents first. Only when that returns null, meaning the crime is empty,
     * and the expertise already has an id does it load inputType 'T' evidence linked through live
     * EvidInExp rows. An unsaved expertise on an empty crime yields null.
     */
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

    /**
     * Crime-level counterpart of getEvidence for inputType 'T'. It returns null for an empty
     * crime, and its null result is what triggers the EvidInExp lookup in getDocuments(Expertz).
     */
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
    
    /**
     * Counts all crimes matching the search. The list methods below share the same fragment and
     * parameter map scheme.
     */
    public Long getCrimesSize(SearchCrime search)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        return (Long)basicDAO.findSingle(new StringBuilder("select count(c)").append(getCrimesQuery(prm, search)).toString(), prm);
    }

    /**
     * Counts matching crimes of kategory '1' that have no numDela, appended after the shared
     * fragment.
     */
    public Long getCrimesNoNumberUGD(SearchCrime search) {
        Map<String, Object> prm = new HashMap<String, Object>();
        return (Long)basicDAO.findSingle(new StringBuilder("select count(c)").append(getCrimesQuery(prm, search)).append(" and c.kategory='1' and c.numDela is null").toString(), prm);
    }
    
    /**
     * Returns at most the 100 most recently updated matches, starting at row 0.
     */
    public List<Crime> getCrimes(SearchCrime search)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        return basicDAO.find(new StringBuilder("select c").append(getCrimesQuery(prm, search)).append(" order by c.updateDt desc").toString(), 0, 100, prm);
    }
    
    /**
     * Returns a page of up to 20 crimes from offset, ordered by getCrimesOrderPart(sortType).
     */
    public List<Crime> getCrimes(SearchCrime search, int offset, int sortType)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        return basicDAO.find(new StringBuilder("select c").append(getCrimesQuery(prm, search)).append(getCrimesOrderPart(sortType)).toString(), offset, 20, prm);
    }

    /**
     * Codes pair ascending and descending on one key. Codes 5 and 6 order by the database function
     * GET_DICTIONARY_VALUE, so crimes sort by the dictionary text for their code rather than the
     * raw code. Null numbers and addresses become '-'. Any other code, 0 included, means newest
     * update first.
     */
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

    /**
     * Returns every matching crime, newest update first, passing 0 and -1 as offset and row count.
     */
    public List<Object> getFullCrimes(SearchCrime search)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        return basicDAO.find(new StringBuilder("select c").append(getCrimesQuery(prm, search)).append(" order by c.updateDt desc").toString(), 0, -1, prm);
    }
    
    /**
     * Builds ' from Crime c where ...' and fills prm. The count, page, short-list and full-list
     * methods all share this fragment, so a new condition here changes all of them together.
     */
    public String getCrimesQuery(Map<String, Object> prm, SearchCrime search)
    {
        String query = " from Crime c where c.deletedChar='N'";
        if ((search.getDepartment() != null) && (search.getDepartment().getUnitCode() != null)) {
            query = new StringBuilder(String.valueOf(query)).append(" and c.departmentCode = :depart").toString();
            prm.put("depart", search.getDepartment().getUnitCode());
        }
        // The no-number flag wins over a typed numDela pattern, and the pattern is ignored while
        // the flag is set.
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
            // Unlike the OMP and CD/ORM builders, both the length and the plain text must reach
            // the bound, and the input is not uppercased. Bound '10' keeps '15' and '100', and
            // drops '9' on length.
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
        // A code list wins over sub and main crime types. Sub and main share the parameter name
        // :vidcr, which is possible only because at most one of the two branches runs.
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
        // Requires an evidence of this crime that is attached to an OMP and has a live plan entry
        // of the chosen genus.
        if ((search.getEvidenceType() != null) && (search.getEvidenceType().getUnitCode() != null)) {
            query = new StringBuilder(String.valueOf(query)).append(
              " and exists (select ev from Evidence ev, ForExpertz fe where ev.deletedChar='N' and ev.crime=c and ev.omp is not null and fe.deletedChar='N' and fe.evidence=ev and fe.genusCode = :evtype)").toString();
            prm.put("evtype", search.getEvidenceType().getUnitCode());
        }
        // A card number matches when either the ekc or the ekp registration number fits the
        // pattern. Both placeholders bind the same value.
        if ((search.getIkNumber() != null) && (search.getIkNumber().trim().length() > 0)) {
            query = new StringBuilder(String.valueOf(query)).append(
              " and exists(select v from InfoCard v where v.deletedChar='N' and v.expertz.crime=c and (UPPER(v.ekcRegNum) LIKE :iknum OR UPPER(v.ekpRegNum) LIKE :iknum))").toString();
            prm.put("iknum", search.getIkNumber().trim().toUpperCase().replace('*', '%'));
        }
        // Any revelation date bound, how code or department opens one exists subquery over 'R'/'S'
        // revelations of the crime's cards. Each set field adds its check inside the subquery
        // before the closing parenthesis. Only when none is set does the plain has-revelations
        // flag below apply.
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
            // With the old method, existence is tested against revelation rows. Otherwise the
            // crime's stored revCount must be positive.
            if (SizesDAO.isRevelationsOldMethod())
                query = new StringBuilder(String.valueOf(query)).append(" and exists(select r from Revelation r where r.deletedChar='N' and r.infoCard1.expertz.crime=c and r.typeCode in ('R','S'))").toString();
            else
                query = new StringBuilder(String.valueOf(query)).append(" and c.revCount > 0").toString();
        }
        
        // Union presence uses the same switch: type 'U' rows with the old method, otherwise the
        // stored uniCount.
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
        // Calls the single-crime version for each element. Each call runs its own queries when the
        // old method is active.
        for (Crime crime : list) {
            setProperties(crime);
        }
    }

    /**
     * При старом способе подсчёта выявлений устанавливает у преступления признаки
     * наличия выявлений (типы 'R','S') и объединений (тип 'U').
     */
    public void setProperties(Crime crime) {
        // Does nothing unless the old counting method is active. Each probe fetches at most one
        // row, which is enough to decide existence. The second query still uses 'crime' from prm
        // and adds 'crime2' for the other side of a union.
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
    
    /**
     * Binds year twice, once for the registration year and once for the crime year.
     */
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

    /**
     * Returns the count as text by appending the query result to a StringBuilder, so a null result
     * would appear as the text 'null'.
     */
    public String getSPtotal(String dep, SearchCP searchCP, boolean isArch)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        String q = new StringBuilder("select count(*)").append(getSPquery(params, dep, searchCP, isArch)).toString();
        return new StringBuilder().append((Object) basicDAO.findSingle(q, params)).toString();
    }

    /**
     * Returns at most the 100 most recently updated portraits. setParameters fills each one's
     * flags and the number and date shown, using dep.
     */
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

    /**
     * Unpaged variant of getSP: all matches, each passed through setParameters, returned as
     * Objects.
     */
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
		
	
	/**
	 * Проверки субъекта по указанному ГУВД за указанный период времени
	 * @param departmentCode
	 * @param year
	 * @param maxMonth
	 * @return
	 */
	public List<SubjectPortret> getSubjectPortrets(String departmentCode, String year, String maxMonth) {
		// Non-deleted portraits of one department dated in the year up to maxMonth, compared as
		// text.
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
		// A missing dictionary entry is tolerated here and treated as the ekp side. Only cards
		// with both a number and a date on the chosen side are returned.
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
		// depDU is looked up once and then dereferenced by the number and date filters. Therefore
		// dep needs a 'Regions-EKC' entry whenever one of those filters is set.
		DictUnit depDU=DictionariesDAO.getValue("Regions-EKC", dep);
		String q=" from SubjectPortret sp where sp.deletedChar='N' and sp.number07 is not null";
		// For dep '07' the query spans every department but requires number07. For any other dep
		// it filters by department and binds :depCode instead.
		if (!"07".equals(dep)) {
			q=" from SubjectPortret sp where sp.deletedChar='N' and sp.departmentCode=:depCode";
			params.put("depCode", dep);
		}
		// Archive mode selects only archChar 'Y'. Otherwise a null archChar counts as not
		// archived.
		if (isArch) {
			q+=" and sp.archChar='Y'";
		} else {
			q+=" and (sp.archChar is null or sp.archChar='N')";
		}
		// When referCode is '1', the number and both date bounds use number07 and date07.
		// Otherwise they use the plain number and date.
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
			// Without a code list, a sub type is used alone, and the main type applies only when
			// no sub type is chosen. The two share :vidcr.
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
		// The year bound here is the current calendar year from Calendar, not a caller value. Dep
		// '07' tests date07 and any other dep tests date.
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
			// The no-number flag excludes any typed number pattern. That pattern is matched
			// case-sensitively.
			q+=" and sp.crime.numDela is null";
		} else {
			if (searchCP.getUgdNumber()!=null && searchCP.getUgdNumber().trim().length()>0) {
				q+=" and sp.crime.numDela like :ugdNum";
				params.put("ugdNum", searchCP.getUgdNumber().trim().replace('*', '%'));
			}
		}
		// Matches ukNum as a prefix of the trimmed input. '*' is not translated in this field.
		if (searchCP.getCrimePolicy()!=null && searchCP.getCrimePolicy().trim().length()>0) {
			q+=" and sp.crime.ukNum like :crpol";
			params.put("crpol", searchCP.getCrimePolicy().trim()+"%");
		}
		if (searchCP.getRegion()!=null && searchCP.getRegion().getUnitCode()!=null) {
			q+=" and sp.crime.address.regionCode = :region";
			params.put("region", searchCP.getRegion().getUnitCode());
		}
		// Builds an inline list of every 'Area' dictionary code whose 'Regions-EKC' entry, looked
		// up through the area's referCode, has referCode '2' or '3'. need records whether a comma
		// must precede the next code.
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
			// The no-revelation flag uses the old or new method like the crime search. It also
			// excludes the date-based revelation filter in the else branch.
			if (SizesDAO.isRevelationsOldMethod()) {
				q+=" and NOT EXISTS (select r from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.cp1=sp)";
			} else {
				q+=" and sp.revCount <= 0";
			}
		} else {
			if (searchCP.getBegRevelDate()!=null || searchCP.getEndRevelDate()!=null) {
				q+=" and EXISTS (select r from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.cp1=sp";
				if (searchCP.getBegRevelDate()!=null) {
					// The bound is formatted in Java with DictionariesDAO.DBF_FORMAT and compared
					// as text with TO_CHAR(r.date,'YYYYMMDD'). The two must therefore produce the
					// same digit layout for the comparison to order correctly.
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
				// The comma-separated answer codes are split into one named parameter each by
				// bindCodeList. The Answer row is matched to the revelation by postNumber and
				// postDate day.
				if (searchCP.getAnswers()!=null && searchCP.getAnswers().length()>0) {
					q+=" and EXISTS (select a from Answer a where a.deletedChar='N' and a.outNumber=r.postNumber and TO_CHAR(a.outDate,'YYYYMMDD')=TO_CHAR(r.postDate,'YYYYMMDD') and a.formalCode in ("+bindCodeList(params, "answer", searchCP.getAnswers())+"))";
				}
				q+=")";
			}			
		}
		//признак объединения
		if (searchCP.getNoUnion()) {
			// The no-union flag either excludes portraits on either side of a live 'U' row, or
			// relies on the stored uniCount.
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
			// The no-unregistration flag requires an empty unregDate and ignores the date and
			// reason filters.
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
			// The check-date column depends on the department: dep '07' uses check07, and others
			// use checkEKP.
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
	
	/**
	 * Live cards of the crime reached through their expertise.
	 */
	public List<InfoCard> getIK(Crime crime) {
		List<InfoCard> ret=basicDAO.find("select ik from InfoCard ik where ik.deletedChar='N' and ik.expertz.crime=?", new Object[]{crime});
		return ret;
	}
	
	/**
	 * Returns null when dep, accType or search is null. The query is getIKselect(sortType), then
	 * getIKquery, then getOrderPart(sortType). sortType must be the same in both calls, because
	 * codes 9 and 10 order by du, which only the joined select declares.
	 */
	public List<InfoCard> getIK(String accType, SearchIK search, String dep, int offset, int sortType) {
		if (dep!=null && accType!=null && search!=null) {
			Map<String, Object> params=new HashMap<String, Object>();
			DictUnit depDU=DictionariesDAO.getValue("Regions-EKC", dep);
			String q=getIKselect(sortType);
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

	@SuppressWarnings({
		"rawtypes", "unchecked" })
	public List<Object> getIKlist(String accType, SearchIK search, String dep, int sortType) {
		// Unpaged counterpart of getIK with the same null guard. It runs setParameters on every
		// card before returning.
		if (dep == null || accType == null || search == null) {
			return null;
		}
		Map params = new HashMap();
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", dep);
		String q = getIKselect(sortType)
				+ (this.getIKquery(params, accType, search, dep)) + this.getOrderPart(sortType, "1".equals(depDU.getReferCode()));
		List<Object> ret = basicDAO.find(q, 0, -1, params);
		for (Iterator<Object> iterator = ret.iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			setParameters((InfoCard) obj, "1".equals(depDU.getReferCode()));
		}
		return ret;
	}

	/** Начало запроса ИК: для сортировки по составу преступления (9, 10) - с его словарным значением du. */
	private String getIKselect(int sortType) {
		// Sort codes 9 and 10 order by the crime type's dictionary order. For those codes only,
		// the select joins DictUnit from dictionary 'Incident' on crimeCode.
		if (sortType==9 || sortType==10) {
			return "select ik from InfoCard ik, DictUnit du where ik.deletedChar='N' and du.unitCode=ik.expertz.crime.crimeCode and du.dictCode='Incident'";
		}
		return "select ik from InfoCard ik where ik.deletedChar='N'";
	}

	/**
	 * Chooses the registration columns by isEKC. Code 4 has no branch, so it falls to the default
	 * of newest registration first, like any other unlisted code.
	 */
	@SuppressWarnings("rawtypes")
	private String getOrderPart(int sortType, boolean isEKC) {
		switch (sortType) {
			case 1: //regNum, asc
				if (isEKC) {
					return " order by ik.ekcRegNum";
				} else {
					return " order by ik.ekpRegNum";
				}
			case 2: //regNum, desc
				if (isEKC) {
					return " order by ik.ekcRegNum desc";
				} else {
					return " order by ik.ekpRegNum desc";
				}
			case 3: //regDate, asc
				if (isEKC) {
					return " order by ik.ekcRegDate";
				} else {
					return " order by ik.ekpRegDate";
				}

			case 5: //crimeDate, asc
				return " order by ik.expertz.crime.crimeDate";
			case 6: //crimeDate, desc
				return " order by ik.expertz.crime.crimeDate desc";
			case 7: //crimeAddress, asc
				return " order by (case when ik.expertz.crime.address.city is null then '-' else UPPER(ik.expertz.crime.address.city) end), (case when ik.expertz.crime.address.street is null then '-' else UPPER(ik.expertz.crime.address.street) end), (case when ik.expertz.crime.address.house is null then '-' else ik.expertz.crime.address.house end), (case when ik.expertz.crime.address.korpus is null then '-' else ik.expertz.crime.address.korpus end), (case when ik.expertz.crime.address.flat is null then '-' else ik.expertz.crime.address.flat end)";
			case 8: //crimeAddress, desc
				return " order by (case when ik.expertz.crime.address.city is null then '-' else UPPER(ik.expertz.crime.address.city) end) desc, (case when ik.expertz.crime.address.street is null then '-' else UPPER(ik.expertz.crime.address.street) end) desc, (case when ik.expertz.crime.address.house is null then '-' else ik.expertz.crime.address.house end) desc, (case when ik.expertz.crime.address.korpus is null then '-' else ik.expertz.crime.address.korpus end) desc, (case when ik.expertz.crime.address.flat is null then '-' else ik.expertz.crime.address.flat end) desc";
			case 9:
				return " order by du.order";
			case 10:
				return " order by du.order desc";
			case 11: //numDela, kusp, asc
				return " order by (case when ik.expertz.crime.numDela is null then '-' else ik.expertz.crime.numDela end), (case when ik.expertz.crime.kusp is null then '-' else ik.expertz.crime.kusp end)";
			case 12: //numDela, kusp, desc
				return " order by (case when ik.expertz.crime.numDela is null then '-' else ik.expertz.crime.numDela end) desc, (case when ik.expertz.crime.kusp is null then '-' else ik.expertz.crime.kusp end) desc";
		}
		if (isEKC) {
			return " order by ik.ekcRegDate desc";
		} else {
			return " order by ik.ekpRegDate desc";
		}
	}

	/**
	 * Returns rows of crime code, area code and card count for the same search. Returns null when
	 * any argument is null.
	 */
	@SuppressWarnings({
		"rawtypes", "unchecked" })
	public List<Object> getIkReport(String accType, SearchIK search, String dep) {
		if (dep == null || accType == null || search == null) {
			return null;
		}
		Map params = new HashMap();
		String q = "select ik.expertz.crime.crimeCode, ik.expertz.crime.address.areaCode, count(*) from InfoCard ik where ik.deletedChar='N'"
				+ (this.getIKquery(params, accType, search, dep));
		q += " group by ik.expertz.crime.crimeCode, ik.expertz.crime.address.areaCode";
		List<Object> ret = basicDAO.find(q, 0, -1, params);
		return ret;
	}

	/**
	 * Replaces the first 'OmpJournal j' in the fragment with a cross join to ForExpertz. The
	 * exists clause then ties each plan entry to an evidence of the journal's OMP, so each row
	 * counts journal-and-plan pairs per crime code and expertise code.
	 */
	@SuppressWarnings({
		"rawtypes", "unchecked" })
	public List<Object> getOMPreport(String departmentCode, String groupCode, String year, SearchOMP searchOMP) {
		Map params = new HashMap();
		String q = this.getOMPjournalQuery(params, departmentCode, groupCode, year, searchOMP);
		q = "select j.omp.crime.crimeCode, fe.expertzCode, count(*)" + q.replaceFirst("OmpJournal j", "OmpJournal j, ForExpertz fe");
		q += " and exists (select ev from Evidence ev where ev.deletedChar='N' and ev.omp=j.omp and ev=fe.evidence)";
		q += " group by j.omp.crime.crimeCode, fe.expertzCode";
		List<Object> ret = basicDAO.find(q, 0, -1, params);
		return ret;
	}

	/**
	 * Always reports non-archived portraits, since isArch is passed as false. Rows hold crime
	 * code, area code and count.
	 */
	@SuppressWarnings({
		"rawtypes", "unchecked" })
	public List<Object> getSpReport(SearchCP search, String dep) {
		if (dep == null || search == null) {
			return null;
		}
		Map params = new HashMap();
		String q = "select sp.crime.crimeCode, sp.crime.address.areaCode, count(*)" + (this.getSPquery(params, dep, search, false));
		q += " group by sp.crime.crimeCode, sp.crime.address.areaCode";
		List<Object> ret = basicDAO.find(q, 0, -1, params);
		return ret;
	}

	/**
	 * Same as getIkReport, but grouped by the crime's ukNum instead of its code.
	 */
	@SuppressWarnings({
		"rawtypes", "unchecked" })
	public List<Object> getIkReportUK(String accType, SearchIK search, String dep) {
		if (dep == null || accType == null || search == null) {
			return null;
		}
		Map params = new HashMap();
		String q = "select ik.expertz.crime.ukNum, ik.expertz.crime.address.areaCode, count(*) from InfoCard ik where ik.deletedChar='N'"
				+ (this.getIKquery(params, accType, search, dep));
		q += " group by ik.expertz.crime.ukNum, ik.expertz.crime.address.areaCode";
		List<Object> ret = basicDAO.find(q, 0, -1, params);
		return ret;
	}


	/**
	 * Portrait report grouped by ukNum and area. It also uses the non-archived set only.
	 */
	@SuppressWarnings({
		"rawtypes", "unchecked" })
	public List<Object> getSpReportUK(SearchCP search,
			String dep) {
		if (dep == null || search == null) {
			return null;
		}
		Map params = new HashMap();
		String q = "select sp.crime.ukNum, sp.crime.address.areaCode, count(*)" + (this.getSPquery(params, dep, search, false));
		q += " group by sp.crime.ukNum, sp.crime.address.areaCode";
		List<Object> ret = basicDAO.find(q, 0, -1, params);
		return ret;
	}

	/**
	 * Returns 0 rather than null when any argument is missing. Otherwise it counts cards with the
	 * full getIKquery filter.
	 */
	@SuppressWarnings({
		"rawtypes", "unchecked" })
	public Long getIkTotal(String accType, SearchIK search, String dep) {
		if (dep == null || accType == null || search == null) {
			return 0l;
		}
		Map params = new HashMap();
		String q = "select count(*) from InfoCard ik where ik.deletedChar='N'" + (this.getIKquery(params, accType, search, dep));
		Long ret = (Long) basicDAO.findSingle(q, params);
		return ret;
	}


	/**
	 * Sums ik.total over the matching cards. SQL SUM over no rows gives null, so the method can
	 * return null even though missing arguments give 0.
	 */
	@SuppressWarnings({
		"rawtypes", "unchecked" })
	public Long getTracesTotal(String accType, SearchIK search, String dep) {
		if (dep == null || accType == null || search == null) {
			return 0l;
		}
		Map params = new HashMap();
		String q = "select sum(ik.total) from InfoCard ik where ik.deletedChar='N'" + (this.getIKquery(params, accType, search, dep));
		Long ret = (Long) basicDAO.findSingle(q, params);
		return ret;
	}

	/**
	 * Adds the two papilon sums. If no card matches, both sums are null, so the result is null.
	 */
	@SuppressWarnings({
		"rawtypes", "unchecked" })
	public Long getTracesPapilon(String accType, SearchIK search, String dep) {
		if (dep == null || accType == null || search == null) {
			return 0l;
		}
		Map params = new HashMap();
		String q = "select sum(ik.papilonFinger) + sum(ik.papilonPalm) from InfoCard ik where ik.deletedChar='N'"
				+ (this.getIKquery(params, accType, search, dep));
		Long ret = (Long) basicDAO.findSingle(q, params);
		return ret;
	}

	/**
	 * Splits a comma separated list of codes (optionally quoted) into named
	 * parameters and returns the parameter placeholders for an IN clause.
	 */
	private static String bindCodeList(Map<String, Object> params, String prefix, String codes) {
		// Splits on commas, trims, and strips one pair of surrounding single quotes. For example,
		// "'01', '02'" returns ':answer0,:answer1' and binds answer0='01' and answer1='02'. A lone
		// quote is kept as a one-character code.
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String code : codes.split(",")) {
			code = code.trim();
			if (code.length() > 1 && code.startsWith("'") && code.endsWith("'")) {
				code = code.substring(1, code.length() - 1);
			}
			if (i > 0) {
				sb.append(",");
			}
			sb.append(":").append(prefix).append(i);
			params.put(prefix + i, code);
			i++;
		}
		return sb.toString();
	}

	/**
	 * Assembles the HQL condition text for an info card search and puts its
	 * named parameters into the given map.
	 */
	private  String getIKquery(Map<String, Object> params, String accType, SearchIK search, String dep) {
		// The dictionary entry is dereferenced without a null check, so dep must exist in
		// 'Regions-EKC'. A referCode of '1' routes the department, number, date and year checks to
		// the ekc columns, and any other value routes them to ekp.
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", dep);
		String q = " and ik.typeCode=:type";
		params.put("type", accType);
		if ("1".equals(depDU.getReferCode()))
		{
			q+=" and ik.ekcDepartmentCode=:depCode and ik.ekcRegNum is not null";
		}
		else
		{
			q+=" and ik.ekpDepartmentCode=:depCode and ik.ekpRegNum is not null";
		}
		// Cards need a number on the chosen side, so unregistered cards never appear in these
		// searches.
		params.put("depCode", dep);
		if (search.getRegNum()!=null && search.getRegNum().trim().length()>0)
		{
			if ("1".equals(depDU.getReferCode()))
			{
				q+=" and UPPER(ik.ekcRegNum) LIKE :regNum";
			}
			else
			{
				q+=" and UPPER(ik.ekpRegNum) LIKE :regNum";
			}
			params.put("regNum",search.getRegNum().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getBegRegDate()!=null)
		{
			if ("1".equals(depDU.getReferCode()))
			{
				q+=" and TO_CHAR(ik.ekcRegDate,'YYYYMMDD') >= TO_CHAR(:begRegDate,'YYYYMMDD')";
			}
			else
			{
				q+=" and TO_CHAR(ik.ekpRegDate,'YYYYMMDD') >= TO_CHAR(:begRegDate,'YYYYMMDD')";
			}
			params.put("begRegDate",search.getBegRegDate());
		}
		if (search.getEndRegDate()!=null)
		{
			if ("1".equals(depDU.getReferCode()))
			{
				q+=" and TO_CHAR(ik.ekcRegDate,'YYYYMMDD') <= TO_CHAR(:endRegDate,'YYYYMMDD')";
			}
			else
			{
				q+=" and TO_CHAR(ik.ekpRegDate,'YYYYMMDD') <= TO_CHAR(:endRegDate,'YYYYMMDD')";
			}
			params.put("endRegDate",search.getEndRegDate());
		}
		if (search.getBegCrimeDate()!=null)
		{
			q+=" and TO_CHAR(ik.expertz.crime.crimeDate,'YYYYMMDD') >= TO_CHAR(:begCrime,'YYYYMMDD')";
			params.put("begCrime",search.getBegCrimeDate());
		}
		if (search.getEndCrimeDate()!=null)
		{
			q+=" and TO_CHAR(ik.expertz.crime.crimeDate,'YYYYMMDD') <= TO_CHAR(:endCrime,'YYYYMMDD')";
			params.put("endCrime",search.getEndCrimeDate());
		}
		if (search.getCategDU()!=null && search.getCategDU().getUnitCode()!=null)
		{
			q+=" and ik.expertz.crime.kategory = :category";
			params.put("category",search.getCategDU().getUnitCode());
		}
		if (search.getRegion()!=null && search.getRegion().getUnitCode()!=null)
		{
			q+=" and ik.expertz.crime.address.regionCode = :region";
			params.put("region",search.getRegion().getUnitCode());
		}
		if (search.getCity()!=null && search.getCity().trim().length()>0)
		{
			q+=" and UPPER(ik.expertz.crime.address.city) LIKE :city";
			params.put("city",search.getCity().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getArea()!=null && search.getArea().getUnitCode()!=null)
		{
			q+=" and ik.expertz.crime.address.areaCode = :area";
			params.put("area",search.getArea().getUnitCode());
		}
		if (search.getOm()!=null && search.getOm().getUnitCode()!=null)
		{
			q+=" and ik.expertz.crime.om = :om";
			params.put("om",search.getOm().getUnitCode());
		}
		if (search.getKusp()!=null && search.getKusp().trim().length()>0)
		{
			q+=" and UPPER(ik.expertz.crime.kusp) LIKE :kusp";
			params.put("kusp",search.getKusp().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getStreet()!=null && search.getStreet().trim().length()>0)
		{
			q+=" and UPPER(ik.expertz.crime.address.street) LIKE :street";
			params.put("street",search.getStreet().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getHomeBeg()!=null && search.getHomeBeg().trim().length()>0)
		{
			q+=" and LENGTH(ik.expertz.crime.address.house) >= LENGTH(:homeBeg) and ik.expertz.crime.address.house >= :homeBeg";
			params.put("homeBeg",search.getHomeBeg().trim());
		}
		if (search.getHomeEnd()!=null && search.getHomeEnd().trim().length()>0)
		{
			q+=" and LENGTH(ik.expertz.crime.address.house) <= LENGTH(:homeEnd) and ik.expertz.crime.address.house <= :homeEnd";
			params.put("homeEnd",search.getHomeEnd().trim());
		}
		if (search.getKorpBeg()!=null && search.getKorpBeg().trim().length()>0)
		{
			q+=" and LENGTH(ik.expertz.crime.address.korpus) >= LENGTH(:korpBeg) and ik.expertz.crime.address.korpus >= :korpBeg";
			params.put("korpBeg",search.getKorpBeg().trim());
		}
		if (search.getKorpEnd()!=null && search.getKorpEnd().trim().length()>0)
		{
			q+=" and LENGTH(ik.expertz.crime.address.korpus) <= LENGTH(:korpEnd) and ik.expertz.crime.address.korpus <= :korpEnd";
			params.put("korpEnd",search.getKorpEnd().trim());
		}
		if (search.getFlatBeg()!=null && search.getFlatBeg().trim().length()>0)
		{
			q+=" and LENGTH(ik.expertz.crime.address.flat) >= LENGTH(:flatBeg) and ik.expertz.crime.address.flat >= :flatBeg";
			params.put("flatBeg",search.getFlatBeg().trim());
		}
		if (search.getFlatEnd()!=null && search.getFlatEnd().trim().length()>0)
		{
			q+=" and LENGTH(ik.expertz.crime.address.flat) <= LENGTH(:flatEnd) and ik.expertz.crime.address.flat <= :flatEnd";
			params.put("flatEnd",search.getFlatEnd().trim());
		}
		// A code list overrides sub and main types, with one :crCodeN parameter per code. Sub and
		// main then use distinct parameter names.
		if (!search.getCrList().isEmpty()){
			q+=" and ik.expertz.crime.crimeCode in (";
			int crIdx = 0;
			for (DictUnit du : search.getCrList()){
				if (!q.endsWith("("))
				{
					q+=",";
				}
				q+=":crCode"+crIdx;
				params.put("crCode"+crIdx, du.getUnitCode());
				crIdx++;
			}
			q+=")";
		}
		else if (search.getSubVid()!=null && search.getSubVid().getUnitCode()!=null)
		{
			q+=" and ik.expertz.crime.crimeSubCode = :subVid";
			params.put("subVid",search.getSubVid().getUnitCode());
		}
		else if (search.getVidCrime()!=null && search.getVidCrime().getUnitCode()!=null)
		{
			q+=" and ik.expertz.crime.crimeCode = :vidCrime";
			params.put("vidCrime",search.getVidCrime().getUnitCode());
		}
		if (search.getInFabula()!=null && search.getInFabula().trim().length()>0)
		{
			q+=" and UPPER(ik.expertz.crime.comment) LIKE :inFabula";
			params.put("inFabula",search.getInFabula().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getInPlase()!=null && search.getInPlase().trim().length()>0)
		{
			q+=" and UPPER(ik.expertz.crime.addressExtText) LIKE :inPlase";
			params.put("inPlase",search.getInPlase().trim().toUpperCase().replace('*', '%'));
		}
		// Same three-part ukNum pattern as the other builders, with '%' filling empty parts and
		// the third part matched anywhere in its segment.
		if (search.getUkNum3()!=null && search.getUkNum3().trim().length()>0){
			String line="%";
			if (search.getUkNum1()!=null && search.getUkNum1().trim().length()>0)
			{
				line=search.getUkNum1().trim().replace('*', '%');
			}
			line+="|";
			if (search.getUkNum2()!=null && search.getUkNum2().trim().length()>0)
			{
				line+=search.getUkNum2().trim().replace('*','%');
			}
			else
			{
				line+="%";
			}
			line+="|%"+search.getUkNum3().trim().toUpperCase().replace('*', '%')+"%";
			q+=" and UPPER(ik.expertz.crime.ukNum) like :ukLine";
			params.put("ukLine",line);
		}
		else if (search.getUkNum2()!=null && search.getUkNum2().trim().length()>0){
			String line="%";
			if (search.getUkNum1()!=null && search.getUkNum1().trim().length()>0)
			{
				line=search.getUkNum1().trim().replace('*', '%');
			}
			line+="|"+search.getUkNum2().trim().replace('*','%')+"%";
			q+=" and ik.expertz.crime.ukNum like :ukLine";
			params.put("ukLine",line);
		}
		else if (search.getUkNum1()!=null && search.getUkNum1().trim().length()>0)
		{
			String line=search.getUkNum1().trim().replace('*', '%')+"%";
			q+=" and ik.expertz.crime.ukNum like :ukLine";
			params.put("ukLine",line);
		}
		// Count bounds apply only when greater than zero, so 0 and null both mean no bound. The
		// lower bound compares finger plus palm.
		if (search.getTotalBeg()!=null && search.getTotalBeg().intValue()>0)
		{
			 q+=" and (ik.finger + ik.palm) >= :totalBeg";
			 params.put("totalBeg", search.getTotalBeg());
		}
		if (search.getTotalEnd()!=null && search.getTotalEnd().intValue()>0)
		{
			 q+=" and (ik.finger + ik.palm) <= :totalEnd";
			 params.put("totalEnd", search.getTotalEnd());
		}
		if (search.getPapilonBeg()!=null && search.getPapilonBeg().intValue()>0)
		{
			 q+=" and (ik.papilonFinger + ik.papilonPalm) >= :papilonBeg";
			 params.put("papilonBeg", search.getPapilonBeg());
		}
		if (search.getPapilonEnd()!=null && search.getPapilonEnd().intValue()>0)
		{
			 q+=" and (ik.papilonFinger + ik.papilonPalm) <= :papilonEnd";
			 params.put("papilonEnd", search.getPapilonEnd());
		}
		if (search.getComment()!=null && search.getComment().trim().length()>0)
		{
			q+=" and UPPER(ik.comment) LIKE :comment";
			params.put("comment",search.getComment().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getCommentPublic()!=null && search.getCommentPublic().trim().length()>0)
		{
			q+=" and UPPER(ik.commentPublic) LIKE :comPub";
			params.put("comPub",search.getCommentPublic().trim().toUpperCase().replace('*', '%'));
		}
		// A no-revelation request takes priority. Otherwise any revelation, answer or MVD field
		// opens one exists subquery over 'R'/'S' revelations whose first card is this card.
		if (search.getNoRevel()){
			if (SizesDAO.isRevelationsOldMethod())
			{
				 q+=" and NOT EXISTS (select r from Revelation r where r.deletedChar='N' and r.typeCode in ('R','S') and r.infoCard1=ik)";
			}
			else
			{
				 q+=" and ik.revCount <= 0";				
			}
		}
		else if (search.getBegRevelDate()!=null ||
				 search.getEndRevelDate()!=null ||
				(search.getRevelDU()!=null && search.getRevelDU().getUnitCode()!=null) ||
				(search.getRevelDepartDU()!=null && search.getRevelDepartDU().getUnitCode()!=null) ||
				(search.getAnswers()!=null && search.getAnswers().length()>0) ||
				(search.getBegInputDate()!=null || search.getEndInputDate()!=null) ||
				(search.getInputNumber()!=null && search.getInputNumber().trim().length()>0) ||
				search.getMvdOnly()
			    ){
			 q+=" and EXISTS (select r from Revelation r where r.deletedChar='N' and r.typeCode in ('R','S') and r.infoCard1=ik"; 
			 if (search.getMvdOnly())
			 {
				 q+=" and r.dactocard1.person.isMVD = 'Y'";
			 }
			 if (search.getBegRevelDate()!=null)
			 {
				 q+=" and TO_CHAR(r.date,'YYYYMMDD') >= :begRevel";
				 params.put("begRevel", DictionariesDAO.DBF_FORMAT.format(search.getBegRevelDate()));
			 }
			 if (search.getEndRevelDate()!=null)
			 {
				 q+=" and TO_CHAR(r.date,'YYYYMMDD') <= :endRevel";
				 params.put("endRevel", DictionariesDAO.DBF_FORMAT.format(search.getEndRevelDate()));
			 }
			 if (search.getRevelDU()!=null && search.getRevelDU().getUnitCode()!=null)
			 {
				 q+=" and r.howCode=:rtype";
				 params.put("rtype", search.getRevelDU().getUnitCode());
			 }
			 if (search.getRevelDepartDU()!=null && search.getRevelDepartDU().getUnitCode()!=null)
			 {
				 q+=" and r.departmentCode=:revdc";
				 params.put("revdc", search.getRevelDepartDU().getUnitCode());
			 }
			 // Answer codes, input dates or an input number additionally open an Answer exists
			 // clause inside the revelation subquery. The Answer row is joined on postNumber and
			 // postDate day, and both subqueries close with their own parenthesis.
			 if ((search.getAnswers()!=null && search.getAnswers().length()>0) ||
				 (search.getBegInputDate()!=null || search.getEndInputDate()!=null) ||
				 (search.getInputNumber()!=null && search.getInputNumber().trim().length()>0)
				)
			 {
			 q+=" and EXISTS (select a from Answer a where a.deletedChar='N' and a.outNumber=r.postNumber and TO_CHAR(a.outDate,'YYYYMMDD')=TO_CHAR(r.postDate,'YYYYMMDD')";
			 if (search.getAnswers()!=null && search.getAnswers().length()>0)
			 {
				 q+=" and a.formalCode in ("+bindCodeList(params, "answer", search.getAnswers())+")";
			 }
			 if (search.getBegInputDate()!=null)
			 {
				 q+=" and TO_CHAR(a.answerDate,'YYYYMMDD') >= :begInput";
				 params.put("begInput", DictionariesDAO.DBF_FORMAT.format(search.getBegInputDate()));
			 }
			 if (search.getEndInputDate()!=null)
			 {
				 q+=" and TO_CHAR(a.answerDate,'YYYYMMDD') <= :endInput";
				 params.put("endInput", DictionariesDAO.DBF_FORMAT.format(search.getEndInputDate()));
			 }
			 if (search.getInputNumber()!=null && search.getInputNumber().trim().length()>0){
				 q+=" and UPPER(a.answerNumber) LIKE :inpNumber";
				 params.put("inpNumber", search.getInputNumber().trim().toUpperCase().replace('*', '%'));
			 }
			 q+=")";
			 } 
			 q+=")";
		}
		// Unions mirror the revelation logic. With the old method, a card on either side of a 'U'
		// row counts.
		if (search.getNoUnion()){
			if (SizesDAO.isRevelationsOldMethod())
			{
				 q+=" and NOT EXISTS (select r from Revelation r where r.deletedChar='N' and r.typeCode='U' and (r.infoCard1=ik or r.infoCard2=ik))";
			}
			else
			{
				 q+=" and ik.uniCount <= 0";				
			}
		}
		else if (search.getBegUnionDate()!=null ||
				 search.getEndUnionDate()!=null ||
				(search.getUnionDU()!=null && search.getUnionDU().getUnitCode()!=null) ||
				(search.getUnionDepartDU()!=null && search.getUnionDepartDU().getUnitCode()!=null)
			    ){
			 q+=" and EXISTS (select r from Revelation r where r.deletedChar='N' and r.typeCode='U' and (r.infoCard1=ik or r.infoCard2=ik)"; 
			 if (search.getBegUnionDate()!=null)
			 {
				 q+=" and TO_CHAR(r.date,'YYYYMMDD') >= :begUnion";
				 params.put("begUnion", DictionariesDAO.DBF_FORMAT.format(search.getBegUnionDate()));
			 }
			 if (search.getEndUnionDate()!=null)
			 {
				 q+=" and TO_CHAR(r.date,'YYYYMMDD') <= :endUnion";
				 params.put("endUnion", DictionariesDAO.DBF_FORMAT.format(search.getEndUnionDate()));
			 }
			 if (search.getUnionDU()!=null && search.getUnionDU().getUnitCode()!=null)
			 {
				 q+=" and r.howCode=:utype";
				 params.put("utype", search.getUnionDU().getUnitCode());
			 }
			 if (search.getUnionDepartDU()!=null && search.getUnionDepartDU().getUnitCode()!=null)
			 {
				 q+=" and r.departmentCode=:unidc";
				 params.put("unidc", search.getUnionDepartDU().getUnitCode());
			 }
			 q+=")";
		}
		if (search.getFlint())
		{
			q+=" and ik.oldKey is not null";
		}
		// The first character of giacpFIO is matched as a 'Y' or 'N' marker. For the 'N' choice, a
		// null value counts as 'N'.
		if (SearchIK.makes[1].equals(search.getCdsMakeCode()))
		{
			q+=" and ik.giacpFIO like 'Y%'";
		}
		else if (SearchIK.makes[2].equals(search.getCdsMakeCode()))
		{
			q+=" and (ik.giacpFIO like 'N%' or ik.giacpFIO is null)";
		}
		if (SearchIK.sends[1].equals(search.getCdsSendCode()))
		{
			q+=" and ik.giacpRegNum like 'Y%'";
		}
		else if (SearchIK.sends[2].equals(search.getCdsSendCode()))
		{
			q+=" and (ik.giacpRegNum like 'N%' or ik.giacpRegNum is null)";
		}
		if (search.getCdsMakeComment()!=null && search.getCdsMakeComment().trim().length()>0)
		{
			// SUBSTR from position 2 skips that marker, so the comment filter searches only the
			// text after it.
			q+=" and UPPER(SUBSTR(ik.giacpFIO,2)) like :makecomm";
			 params.put("makecomm", search.getCdsMakeComment().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getCdsSendComment()!=null && search.getCdsSendComment().trim().length()>0)
		{
			q+=" and UPPER(SUBSTR(ik.giacpRegNum,2)) like :sendcomm";
			 params.put("sendcomm", search.getCdsSendComment().trim().toUpperCase().replace('*', '%'));
		}
		// The current calendar year is taken from Calendar, and the ekc or ekp registration date
		// is tested by referCode.
		if (search.getIsLastYearOnly())
		{
			if ("1".equals(depDU.getReferCode()))
			{
				q+=" and TO_CHAR(ik.ekcRegDate,'YYYY')=:year";
			}
			else
			{
				q+=" and TO_CHAR(ik.ekpRegDate,'YYYY')=:year";
			}
			params.put("year", ""+Calendar.getInstance().get(Calendar.YEAR));
		}
		if (search.getNoUgd())
		{
			q+=" and ik.expertz.crime.numDela is null";
		}
		else if (search.getUgd()!=null && search.getUgd().trim().length()>0)
		{
			q+=" and UPPER(ik.expertz.crime.numDela) LIKE :ugd";
			 params.put("ugd", search.getUgd().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getNoUnreg())
		{
			// Not unregistered means no unregDate and a comment that does not contain the fixed
			// marker text in the query. The date and reason filters are skipped then.
			q+=" and ik.unregDate is null and (ik.comment is null or UPPER(ik.comment) not like '%СНЯТ%')";
		}
		else {
			if (search.getBegDateUnreg()!=null)
			{
				q+=" and TO_CHAR(ik.unregDate,'YYYYMMDD') >= TO_CHAR(:begUnreg,'YYYYMMDD')";
				params.put("begUnreg",search.getBegDateUnreg());
			}
			if (search.getEndDateUnreg()!=null)
			{
				q+=" and TO_CHAR(ik.unregDate,'YYYYMMDD') <= TO_CHAR(:endUnreg,'YYYYMMDD')";
				params.put("endUnreg",search.getEndDateUnreg());
			}
			if (search.getUnregText()!=null && search.getUnregText().trim().length()>0)
			{
				q+=" and UPPER(ik.unregReason) like :unregt";
				params.put("unregt", search.getUnregText().trim().toUpperCase().replace('*', '%'));
			}
		}
		// Same inline area list as in getSPquery: areas whose region entry refers to '2' or '3'.
		if (search.getSpblo())
		{
			q+=" and ik.expertz.crime.address.areaCode in (";
			List<DictUnit> lst = DictionariesDAO.getValues("Area");
			boolean need = false;
			for (DictUnit du : lst)
			{
				DictUnit duDep = DictionariesDAO.getValue("Regions-EKC", du.getReferCode());
				if ("2".equals(duDep.getReferCode()) || "3".equals(duDep.getReferCode()))
				{
					if (need)q+=",";
					q+="'"+du.getUnitCode()+"'";
					need=true;
				}
			}
			q+=")";
		}
		if (search.getInitorDU()!=null && search.getInitorDU().getUnitCode()!=null)
		{
			q+=" and ik.expertz.initorCode = :incode";
			params.put("incode",search.getInitorDU().getUnitCode());
		}
		if (search.getAnotherOnly())
		{
			q+=" and ik.expertz.crime.isAnother='Y'";
		}
		// Keeps cards that still have an EventUGD not skipped on the chosen side. skipEventUGD
		// clears exactly this condition.
		if (search.getNewUgdOnly())
		{
			if ("1".equals(depDU.getReferCode()))
			{
				q+=" and exists (select ev from EventUGD ev where ev.deletedChar='N' and ev.ik=ik and ev.skipEKC='N')";
			}
			else
			{
				q+=" and exists (select ev from EventUGD ev where ev.deletedChar='N' and ev.ik=ik and ev.skipEKP='N')";
			}
		}
		return q;
	}
	
	/**
	 * Marks every live event of the card as skipped for one side, which removes the card from the
	 * new-only filter and from the marker set by setParameters. Null or unsaved cards are ignored.
	 * Each event is written through save(EventUGD), which also restamps the user id.
	 */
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
	
	/**
	 * Copies the chosen side's number and date into regNum and regDate for display. It sets
	 * checkUgdClass to 'has-crime-union-dot' when any event not skipped on that side exists, and
	 * otherwise to empty. With the old method it also fills the revelation and union flags from
	 * counts.
	 */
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

	/**
	 * The referCode of dep decides whether number07/date07 or number/date fill regNum and regDate.
	 * The flags are filled from counts only under the old method.
	 */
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

	
	/**
	 * Live portraits attached to the crime.
	 */
	public List<SubjectPortret> getCP(Crime crime) {
		List<SubjectPortret> ret = basicDAO.find("select sp from SubjectPortret sp where sp.deletedChar='N' and sp.crime=?", new Object[]{crime});
		return ret;
	}
	
	/**
	 * Matches 'R' and 'S' revelations through the crime id of the first card's expertise.
	 */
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

	/**
	 * Returns null for an unsaved portrait instead of running the query.
	 */
	public List<RevelationCP> getRevelations(SubjectPortret sp) {
		if (sp.getId() == null) return null;
		return basicDAO.find("select r from RevelationCP r where r.deletedChar='N' and r.typeCode='R' and r.cp1.id=?", new Object[]{sp.getId()});
	}

	/**
	 * Collects unions where the portrait is on either side. For each one it stores the other
	 * portrait's number and crime address, so the caller always sees the partner. The number is
	 * number07 when the revelation department's referCode is '1'. Rows where the portrait is cp1
	 * come first.
	 */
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

	/**
	 * For each revelation, the card number shown is taken from the ekc or ekp column according to
	 * the revelation's own department.
	 */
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

	/**
	 * For each 'D' row, alterNum and alterAddr come from the dactocard that is not dact, giving
	 * the partner's papilon number and the person's full name.
	 */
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

	/**
	 * For each union, alterAddr is set to the address of the crime on the other side, chosen by
	 * comparing the first card's crime with the argument.
	 */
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
	
	/**
	 * Portrait-union counterpart of getUnions(Crime): the partner is the portrait whose crime is
	 * not the argument.
	 */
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
	
	/**
	 * Evidence of the crime that has a person attached.
	 */
	public List<Evidence> getFigurants(Crime crime) {
		List<Evidence> ret = basicDAO.find("select e from Evidence e where e.deletedChar='N' and e.person is not null and e.crime=?", new Object[]{crime});
		return ret;
	}

	/**
	 * Unsaved evidence is returned as is. If the lookup throws EntityNotFoundException, the trace
	 * is printed and the evidence that was passed in is pruned and returned. The plan is pruned of
	 * entries not marked 'N'.
	 */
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

	/**
	 * For a saved journal, reloads it and prunes its OMP's deleted specials, deleted evidences,
	 * deleted plan entries of live evidences, and deleted dacts. Removal is by index from the end.
	 */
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
			// An unsaved journal keeps its own fields and only its OMP is reloaded.
			j.setOmp(reload(j.getOmp()));
			return j;
		}
	}
	/**
	 * Same pruning as the journal reload, applied to a single OMP. An unsaved OMP is returned
	 * unchanged.
	 */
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
	
	/**
	 * Returns 0 after a save, and also 0 without writing when the id is 'empty fabula', the
	 * placeholder that getEmpty loads. Returns -1 when a new crime has the same address as a live
	 * crime and a crimeDate on the same calendar day. The city is first cut to 32 characters.
	 */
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
			// The address is stored or matched first, because the duplicate check compares address
			// identity. In the -1 case the address therefore stays saved even though the crime is
			// not.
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
	/**
	 * Always returns 0. It stamps the user and merges an existing event or persists a new one.
	 */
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
	/**
	 * Copies revCount and uniCount from the stored row, so an edited portrait never overwrites
	 * those counters. For a new portrait, reload returns the object itself.
	 */
	@Transactional(readOnly=false)
	public boolean save(SubjectPortret sp) {
		SubjectPortret old = reload(sp);
		sp.setRevCount(old.getRevCount());
		sp.setUniCount(old.getUniCount());
		sp.setUserId(user.getUser().getId());
		//чтобы не ошибаться
		if (sp.getChOper07()!=null && sp.getChOper07().getId()==null) {sp.setChOper07(null);}
		// An operator reference without an id is cleared to null, so only an operator that already
		// has an id is kept on the portrait.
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
		// The OMP and its children are saved before the journal row that references it.
		save(omp.getOmp());
		omp.setUserId(user.getUser().getId());
		if (omp.getId() != null) {
			basicDAO.merge(omp);
		} else {
			basicDAO.persist(omp);
		} 
	}
	
	/**
	 * Stamps the user on every special, evidence and plan entry. Each dact's person goes through
	 * personDAO and is replaced by the returned instance before the OMP is merged or persisted.
	 */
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

	
	/**
	 * Callers must use the returned address. For a new address, the first live row whose fields
	 * match after trimming is returned and the argument is not persisted. A blank field must be
	 * null in the stored row, e.g. an empty flat matches only rows with a null flat.
	 */
	public Address save (Address add) {
		add.setUserId(user.getUser().getId());
		if (add.getId() != null) {
			basicDAO.merge(add);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			String q="select a from Address a where a.deletedChar='N'";
			if (add.getCountryCode()!=null && add.getCountryCode().trim().length()>0){
				q+=" and a.countryCode=:cc";
				params.put("cc", add.getCountryCode().trim());
			} else {
				q+=" and a.countryCode is null";
			}
			if (add.getRegionCode()!=null && add.getRegionCode().trim().length()>0){
				q+=" and a.regionCode=:rc";
				params.put("rc", add.getRegionCode().trim());
			} else {
				q+=" and a.regionCode is null";
			}
			if (add.getCity()!=null && add.getCity().trim().length()>0){
				q+=" and a.city=:ct";
				params.put("ct", add.getCity().trim());
			} else {
				q+=" and a.city is null";
			}
			if (add.getAreaCode()!=null && add.getAreaCode().trim().length()>0){
				q+=" and a.areaCode=:ac";
				params.put("ac", add.getAreaCode().trim());
			} else {
				q+=" and a.areaCode is null";
			}
			if (add.getStreet()!=null && add.getStreet().trim().length()>0){
				q+=" and a.street=:str";
				params.put("str", add.getStreet().trim());
			} else {
				q+=" and a.street is null";
			}
			if (add.getHouse()!=null && add.getHouse().trim().length()>0){
				q+=" and a.house=:hs";
				params.put("hs", add.getHouse().trim());
			} else {
				q+=" and a.house is null";
			}
			if (add.getKorpus()!=null && add.getKorpus().trim().length()>0){
				q+=" and a.korpus=:krp";
				params.put("krp", add.getKorpus().trim());
			} else {
				q+=" and a.korpus is null";
			}
			if (add.getFlat()!=null && add.getFlat().trim().length()>0){
				q+=" and a.flat=:flt";
				params.put("flt", add.getFlat().trim());
			} else {
				q+=" and a.flat is null";
			}
			// Only the first match matters, so at most one row is fetched.
			List<Address> lp = basicDAO.find(q, 0, 1, params);
			if (lp!=null && !lp.isEmpty()) {
				return lp.get(0);
			} else {
				basicDAO.persist(add);
			}
		}
		return add;
	}
	
	
	/**
	 * Saves the person first and stamps the user on the evidence and its plan. The title is cut to
	 * 50 characters, and getTitle must not be null. An unsaved crime is persisted before the
	 * evidence that references it.
	 */
	@Transactional(readOnly=false)
	public void save (Evidence evidence) {
		if (evidence.getPerson()!=null) {
			evidence.setPerson(personDAO.save(evidence.getPerson()));
		}
		evidence.setUserId(user.getUser().getId());
		for (ForExpertz fe: evidence.getPlan()) {
			fe.setUserId(user.getUser().getId());
		}
		if (evidence.getTitle().length()>50) {
			evidence.setTitle(evidence.getTitle().substring(0, 50));
		}
		if (evidence.getCrime()!=null && evidence.getCrime().getId()==null) {
			basicDAO.persist(evidence.getCrime());
		}
		if (evidence.getId()!=null) {
			basicDAO.merge(evidence);
		} else {
			basicDAO.persist(evidence);
		}
	}

	/**
	 * Does nothing when a live dactocard already exists for the evidence's person. Otherwise it
	 * records a new one with the OMP date and the journal's department text as date and place.
	 */
	@Transactional(readOnly=false)
	public void saveDactocard (Evidence evCard, OmpJournal omp) {
		List<Dactocard> ld = basicDAO.find("select d from Dactocard d where d.deletedChar='N' and d.person=?", new Object[]{evCard.getPerson()});
		//no duplicate dactocard for the same person
		if (ld!=null && !ld.isEmpty()) {
			return;
		}
		Dactocard dcard = new Dactocard();
		dcard.setPerson(evCard.getPerson());
		dcard.setComment("Дактилоскопирование при ОМП.");
		dcard.setDactDate(omp.getOmp().getOmpDate());
		dcard.setDactPlace(omp.getDepartmentText());
		dcard.setUserId(user.getUser().getId());
		basicDAO.persist(dcard);
	}
	
	/**
	 * Resolves or creates the crime, then the expertise, then the card, in that order, because
	 * each finder queries by the result of the previous step.
	 */
	@Transactional(readOnly=false)
	public void save(PapilonText papilon) {
		//create or find Crime
		findFabulaId(papilon);
		if (papilon.getCrime()==null) {
			saveFabula(papilon);
		}
		//create or find Expert card
		findExpertId(papilon);
		if (papilon.getExpertz()==null) {
			saveExpertz(papilon);
		}
		//create or find IdCard
		findIkId(papilon);
		if (papilon.getIk()==null) {
			saveIk(papilon);
		} else {
			//one or another count will be saved
			papilon.getIk().setTotal(papilon.getNumFingers()+papilon.getNumPalms());
			papilon.getIk().setFinger(papilon.getNumFingers());
			papilon.getIk().setPapilonFinger(papilon.getNumFingers());
			papilon.getIk().setPalm(papilon.getNumPalms());
			papilon.getIk().setPapilonPalm(papilon.getNumPalms());
			
			// Passing null as the department skips automatic numbering, so a matched card keeps
			// its number and only its counts change.
			save(papilon.getIk(), null);
		}
	}
	
	
	/**
	 * Returns the stored card, or the argument itself when it is unsaved or the lookup throws
	 * EntityNotFoundException.
	 */
	public InfoCard reload(InfoCard ik) {
		if (ik==null || ik.getId()==null) {
			return ik;
		}
		try {
			return basicDAO.find(InfoCard.class, ik.getId());
		} catch (EntityNotFoundException e) {
			return ik;
		}
	}
	
	/**
	 * Returns the stored portrait, or the argument when unsaved or not found. sp itself must not
	 * be null.
	 */
	public SubjectPortret reload(SubjectPortret sp) {
		if (sp.getId()==null) {
			return sp;
		}
		try {
			return basicDAO.find(SubjectPortret.class, sp.getId());
		} catch (EntityNotFoundException e) {
			return sp;
		}
	}
	
	/**
	 * Returns false when a number was generated and true otherwise. Counts copied from the stored
	 * row protect revCount and uniCount. The giacp fields are cut to 32 characters, and null
	 * counts become 0 before writing.
	 */
	@Transactional(readOnly=false)
	public boolean save (InfoCard ik, DictUnit depart) {
		// For a new card, reload returns the same object, so the counts are copied onto
		// themselves.
		InfoCard old = reload(ik);
		//save hidden count 
		ik.setRevCount(old.getRevCount());
		ik.setUniCount(old.getUniCount());
		//save InfoCard
		boolean ret=true;
		if (ik.getGiacpFIO()!=null && ik.getGiacpFIO().length()>32) {
			ik.setGiacpFIO(ik.getGiacpFIO().substring(0, 32));
		}
		if (ik.getGiacpRegNum()!=null && ik.getGiacpRegNum().length()>32) {
			ik.setGiacpRegNum(ik.getGiacpRegNum().substring(0, 32));
		}
		if (ik.getTotal()==null) {
			ik.setTotal(0);
		}
		if (ik.getFinger()==null) {
			ik.setFinger(0);
		}
		if (ik.getPalm()==null) {
			ik.setPalm(0);
		}
		if (ik.getPapilonFinger()==null) {
			ik.setPapilonFinger(0);
		}
		if (ik.getPapilonPalm()==null) {
			ik.setPapilonPalm(0);
		}
		ik.setUserId(user.getUser().getId());
		//Automatic numbering
		if (depart!=null) {
			// Numbering applies only with a department and only to the side that referCode
			// selects, and only when that side's number is blank.
			if ("1".equals(depart.getReferCode())) {
				if(ik.getEkcRegNum()==null || ik.getEkcRegNum().trim().length()==0) {
					autoNumber(ik, depart);
					ret=false;
				}
			} else {
				if(ik.getEkpRegNum()==null || ik.getEkpRegNum().trim().length()==0) {
					autoNumber(ik, depart);
					ret=false;
				}
			}
		}
		
		if (ik.getId()==null) {
			basicDAO.persist(ik);
		} else {
			basicDAO.merge(ik);
		}
		return ret;
	}
	
	/**
	 * Builds the number 'area-YY-NNNNNN' from the crime's area code, the last two digits of the
	 * current year, and the next serial. The area code comes through expertz, crime and address,
	 * so none of these may be null.
	 */
	private void autoNumber(InfoCard ik, DictUnit depart) {
		String area = ik.getExpertz().getCrime().getAddress().getAreaCode();
		String year = ""+Calendar.getInstance().get(Calendar.YEAR);
		String q;
		Map<String, Object> params = new HashMap<String, Object> ();
		params.put("dep", depart.getUnitCode());
		params.put("year", year);
		params.put("type", ik.getTypeCode());
		if ("1".equals(depart.getReferCode())) {
			// Takes the text from position 7 onward, which is the serial only when the prefix is
			// six characters long, as in '12-YY-' before '000042'. Suffixes containing a dash are
			// excluded. Because serials are zero-padded to six digits, text order descending gives
			// the highest serial first.
			q = "select SUBSTR(ik.ekcRegNum,7) from InfoCard ik where ik.deletedChar='N' and ik.ekcDepartmentCode = :dep "
				+ "and TO_CHAR(ik.ekcRegDate, 'YYYY') = :year "
				+ "and ik.typeCode = :type "
				+ "and SUBSTR(ik.ekcRegNum,7) not like '%-%' "
				+ "order by SUBSTR(ik.ekcRegNum,7) desc";
			List<Object> lo = basicDAO.find(q, 0, 1, params);
			ik.setEkcRegNum(area+"-"+year.substring(2)+"-"+getNext(lo));
		} else {
			q = "select SUBSTR(ik.ekpRegNum,7) from InfoCard ik where ik.deletedChar='N' and ik.ekpDepartmentCode = :dep "
					+ "and TO_CHAR(ik.ekpRegDate, 'YYYY') = :year "
					+ "and ik.typeCode = :type "
					+ "and SUBSTR(ik.ekpRegNum,7) not like '%-%' "
					+ "order by SUBSTR(ik.ekpRegNum,7) desc";
			List<Object> lo = basicDAO.find(q, 0, 1, params);
			ik.setEkpRegNum(area+"-"+year.substring(2)+"-"+getNext(lo));
		}
	}

	/**
	 * Returns '000001' when no earlier number exists. Otherwise it strips leading zeros, parses,
	 * adds one, and pads back to six digits: '000042' gives 42, then 43, then '000043'. Text that
	 * does not parse, including all zeros, counts as 0 and yields '000001'.
	 */
	private String getNext(List<Object> lo) {
		if (lo == null || lo.isEmpty()) {
			//first number
			return "000001";
		} else {
			String old = (String)lo.get(0);
			while (old.length()>0 && old.startsWith("0")) {old=old.substring(1);}
			int num = 0;
			try {
				num= Integer.parseInt(old);
			} catch (NumberFormatException e) {}
			num++;
			old = ""+num;
			while (old.length()<6) {
				old = "0"+old;
			}
			return old;
		}
	}
	
	/**
	 * Stamps the user and persists a new plan entry or merges an existing one.
	 */
	@Transactional(readOnly=false)
	public void save (ForExpertz fe) {
		fe.setUserId(user.getUser().getId());
		if (fe.getId() == null) {
			basicDAO.persist(fe);
		} else {
			basicDAO.merge(fe);
		}
	}
	
	/**
	 * Matches a live crime by exact crimeDate and an addressExtText LIKE the imported address.
	 * When the imported ugd is non-blank it requires a numDela LIKE that ugd, and otherwise no
	 * numDela. The first match, or null, is stored on papilon.
	 */
	private void findFabulaId (PapilonText papilon) {
		String q = "select c from Crime c where c.deletedChar='N' and c.crimeDate=? and c.addressExtText like ?";
		List<Crime> crimes; 
		if (papilon.getUgd().trim().length()>0) {
			crimes = basicDAO.find(q+" and c.numDela like ?", new Object[]{papilon.getCrimeDate(), papilon.getAddress(), papilon.getUgd()});
		} else {
			crimes = basicDAO.find(q+" and c.numDela is null", new Object[]{papilon.getCrimeDate(), papilon.getAddress()});
		}
		if (crimes!=null && !crimes.isEmpty()) {
			papilon.setCrime(crimes.get(0));
		} else {
			papilon.setCrime(null);
		}
	}
	
	/**
	 * Looks up the expertise of the found crime by its end date and number. A null date or blank
	 * number must match null columns, and the first match or null is stored.
	 */
	private void findExpertId (PapilonText papilon){
		String q = "select e from Expertz e where e.deletedChar='N' and e.crime = ?";
		List<Expertz> expertzs; 
		if (papilon.getExpDate()!=null) {
			if (papilon.getExpNum().trim().length()>0) {
				expertzs = basicDAO.find(q+" and e.endDate = ? and e.number like ?", 
						new Object[]{papilon.getCrime(), papilon.getExpDate(), papilon.getExpNum()});
			} else {
				expertzs = basicDAO.find(q+" and e.endDate = ? and e.number is null", 
						new Object[]{papilon.getCrime(), papilon.getExpDate()});
			}
		} else {
			if (papilon.getExpNum().trim().length()>0) {
				expertzs = basicDAO.find(q+" and e.endDate is null and e.number like ?", 
						new Object[]{papilon.getCrime(), papilon.getExpNum()});
			} else {
				expertzs = basicDAO.find(q+" and e.endDate is null and e.number is null", 
						new Object[]{papilon.getCrime()});
			}
		}
		if (expertzs!=null && !expertzs.isEmpty()) {
			papilon.setExpertz(expertzs.get(0));
		} else {
			papilon.setExpertz(null);
		}
	}
	
	/**
	 * Finds a type '01'/'01' card of the expertise whose ekc or ekp number is LIKE pNumber. Unlike
	 * the two finders above, it leaves papilon's card untouched when nothing matches.
	 */
	private void findIkId (PapilonText papilon){
		String q = "select i from InfoCard i where i.deletedChar='N' and " +
				"i.expertz = ? and i.typeCode='01' and i.subTypeCode='01' " +
				"and (i.ekcRegNum like ? or i.ekpRegNum like ?)";
		List<InfoCard> iks = basicDAO.find(q, 
				new Object[]{papilon.getExpertz(), papilon.getpNumber(), papilon.getpNumber()});
		if (iks!=null && !iks.isEmpty()) {
			papilon.setIk(iks.get(0));
		}
	}
	
	@Transactional(readOnly=false)
	private void saveFabula(PapilonText papilon) {
		// The 'CrimeSynonyms' dictionary maps the imported crime description to codes. The address
		// is saved before the crime that references it.
		List<DictUnit> crimes = DictionariesDAO.getValues("CrimeSynonyms");
		saveAddress(papilon);
		Crime crime = new Crime();
		crime.setUserId(user.getUser().getId());
		crime.setKategory("1");
		crime.setRegDate(papilon.getRegDate());
		// numDela keeps at most the first 20 characters of the ugd.
		crime.setNumDela(papilon.getUgd().substring(0, papilon.getUgd().length()<20?papilon.getUgd().length():20));
		crime.setCrimeDate(papilon.getCrimeDate());
		crime.setAddressExtText(papilon.getAddress());
		crime.setAddress(papilon.getAddr());
		// Falls back to department '07' when the user has no department code.
		String ekc = user.getUser().getDepartmentCode();
		//может быть пусто
		if (ekc==null || ekc.length()==0) {
			ekc = "07";
		}
		crime.setDepartmentCode(ekc);
		crime.setUkNum(papilon.getStat());
		DictUnit ok = null;
		// The first entry whose value equals the imported description, ignoring case, supplies the
		// sub code from its order and the main code from its referCode. Without a match both codes
		// stay unset.
		for (DictUnit du:crimes) {
			if (du.getValue().equalsIgnoreCase(papilon.getCrimeVid())) {
				ok = du;
				break;
			}
		}
		if (ok!=null) {
			crime.setCrimeSubCode(ok.getOrder());
			crime.setCrimeCode(ok.getReferCode());
		}
		basicDAO.persist(crime);
		papilon.setCrime(crime);
	}

	/**
	 * Creates an expertise with fixed type '02' and genus '09' and initor '-'. All four of its
	 * dates are set to the imported expertise date. Department and group fall back to '07' and
	 * '071' together when the user has no department.
	 */
	@Transactional(readOnly=false)
	private void saveExpertz(PapilonText papilon) {
		Expertz expertz = new Expertz();
		expertz.setUserId(user.getUser().getId());
	    expertz.setCrime(papilon.getCrime());
	    expertz.setNumber(papilon.getExpNum());
	    expertz.setTypeCode("02");
	    expertz.setGenusCode("09");
	    expertz.setInitorCode("-");
	    expertz.setArrivalDate(papilon.getExpDate());
	    expertz.setStartDate(papilon.getExpDate());
	    expertz.setEndDate(papilon.getExpDate());
	    expertz.setConclusionDate(papilon.getExpDate());
		String ekc = user.getUser().getDepartmentCode();
		String gr = user.getUser().getGroupCode();
		//может быть пусто
		if (ekc==null || ekc.length()==0) {
			ekc = "07";
			gr = "071";
		}
		expertz.setDepartmentCode(ekc);
		expertz.setGroupCode(gr);
		basicDAO.persist(expertz);
	    papilon.setExpertz(expertz);
	}
	
	@Transactional(readOnly=false)
	private void saveIk (PapilonText papilon) {
		// The card gets the same number and date on both the ekc and the ekp side, with type and
		// subtype '01'. Its comment is cut to 2048 characters.
		InfoCard ik = new InfoCard(papilon.getExpertz(), null);
		ik.setUserId(user.getUser().getId());
		ik.setEkcRegDate(papilon.getRegDate());
		ik.setEkcRegNum(papilon.getpNumber());
		ik.setEkpRegDate(papilon.getRegDate());
		ik.setEkpRegNum(papilon.getpNumber());
		ik.setComment(papilon.getComment().substring(0, papilon.getComment().length()<2048?papilon.getComment().length():2048));
		ik.setTypeCode("01");
		ik.setSubTypeCode("01");
		ik.setEkcRegYear(papilon.getRyear());
		ik.setEkpRegYear(papilon.getRyear());
	    ik.setTotal(papilon.getNumFingers()+papilon.getNumPalms());
	    ik.setFinger(papilon.getNumFingers());
	    ik.setPapilonFinger(papilon.getNumFingers());
	    ik.setPalm(papilon.getNumPalms());
	    ik.setPapilonPalm(papilon.getNumPalms());
	    basicDAO.persist(ik);
	    papilon.setIk(ik);
	}
	
	@Transactional(readOnly=false)
	private void saveAddress (PapilonText papilon) {
		// The region comes from the area's alterCode in the 'Area' dictionary, and two alterCode
		// values set a fixed city name. A null area leaves region and city null.
		String area = papilon.testArea();
		String regRus = null;
		String city = null;
		if (area!=null) {
			regRus = DictionariesDAO.getValue("Area", area).getAlterCode();
			if ("77".equals(regRus)) {
				city = "г. Москва";
			} else if ("78".equals(regRus)) {
				city = "г. Санкт-Петербург";
			}
		}
		Address addr = new Address();
		addr.setUserId(user.getUser().getId());
		addr.setStreet(getStreet(papilon.getAddress()));
		addr.setAreaCode(area);
		addr.setRegionCode(regRus);
		addr.setCity(city);
		// save(Address) may return an existing matching row, and that returned instance is the one
		// stored on papilon.
		addr = save(addr);
		papilon.setAddr(addr);
	}
	
	/**
	 * Lower-case city prefixes stripped from imported addresses. The variants with a trailing
	 * comma come before the same text without it, so the comma is removed together with the
	 * prefix.
	 */
	private static String ignore []= {"г. санкт-петербург,","г. санкт-петербург","г.санкт-петербург,","г.санкт-петербург",
		"санкт-петербург,","санкт-петербург"};
	/**
	 * Each prefix that the lower-cased text starts with is removed in array order, and the rest is
	 * trimmed. The result is cut to 64 characters.
	 */
	private String getStreet (String address) {
		String street = address.trim();
		for (int i=0;i<ignore.length;i++){
			if (street.toLowerCase().startsWith(ignore[i])) {
				street = street.substring(ignore[i].length()).trim();
			}
		}
		return street.length()<64?street:street.substring(0, 64); 
	}
		
    
	public List<Revelation> getRevelatons(Date date,String depart)
	{
		String q = "select r from Revelation r where r.deletedChar='N' and r.typeCode='R' and r.infoCard1 is not null and r.dactocard1 is not null and r.infoCard1.deletedChar='N' and r.dactocard1.deletedChar='N'";
		Map<String, Object> params = new HashMap<String, Object>();
		q+=" and TO_CHAR(r.date,'YYYYMMDD') = TO_CHAR(:date,'YYYYMMDD')";
		params.put("date", date);
		q+=" and r.departmentCode = :code";
		params.put("code", depart);
		
		// Returns at most 1000 'R' revelations of the department on the given day that have live
		// card and dactocard links.
		List<Revelation> ret = this.basicDAO.find(q, 0, 1000, params);
		return ret;	
	}
	
	public EverydayView getEverydayView(Date day,String departmentCode)
	{
		EverydayView total = new EverydayView();		
		
		// Sums the view's four counters for one day and department. SQL SUM over no rows yields
		// nulls, which are stored as they are.
		Object[] tmp = (Object[])basicDAO.findSingle("select sum(v.rev), sum(v.union), sum(v.dk), sum(v.ik) from EverydayView v where TO_CHAR(v.date,'YYYYMMDD')=TO_CHAR(?,'YYYYMMDD') and v.departmentCode=?", day,departmentCode);
		total.setRev((Long)tmp[0]);
		total.setUnion((Long)tmp[1]);
		total.setDk((Long)tmp[2]);
		total.setIk((Long)tmp[3]);
		
		// Counts live corpse dactocards that appear on either side of a 'D' revelation of that
		// department and day, and stores the count as dupl.
		Long correct = (Long)basicDAO.findSingle("select count(d) from Dactocard d where d.deletedChar='N' and d.person.isCorpse='Y' and exists (select r from Revelation r where r.deletedChar='N' and r.typeCode='D' and r.departmentCode = ? and TO_CHAR(r.date,'YYYYMMDD') = TO_CHAR(?,'YYYYMMDD') and (r.dactocard1=d or r.dactocard2=d))",
				departmentCode,day);
		total.setDupl(correct);
		
		return total;
	}
	
	public List<Revelation> getRevelations(String type, String depCode, Date startDate, Date stopDate, int ugdType, DictUnit areaDU, Date startDateIK, Date stopDateIK, 
									DictUnit cr_mainDU, DictUnit cr_subDU, DictUnit answerDU, DictUnit sposobDU, Date startCrimeDate, Date stopCrimeDate, Boolean spblo) {
		String q = "select r from Revelation r where r.deletedChar='N' and r.typeCode='R' "
				+ "and r.infoCard1 is not null and r.infoCard1.deletedChar='N'";
				
		Map<String, Object> params = new HashMap<String, Object>();
		
		if(depCode!=null)
		{
			q+=" and r.departmentCode=:depart";
			params.put("depart", depCode);
		}
		if(type!=null)
		{
			// type is a comma list of quoted codes, and parseCodeList turns it into a collection
			// for the IN parameter.
			q+=" and r.infoCard1.typeCode in (:types)";
			params.put("types", parseCodeList(type));
			// Only the exact text "'01'" adds the dactocard requirement; any other non-null type,
			// including a list that contains '01', requires a live sample instead.
			if("'01'".equals(type))
			{
				q+=" and r.dactocard1 is not null and r.dactocard1.deletedChar='N'";
			}
			else
			{
				q+=" and r.sample is not null and r.sample.deletedChar='N'";				
			}
		}
		if(startDate!=null)
		{
			q+=" and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(:bdate,'YYYYMMDD')";
			params.put("bdate", startDate);
		}
		if(stopDate!=null)
		{
			q+=" and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(:edate,'YYYYMMDD')";
			params.put("edate", stopDate);
		}
		if(spblo) {
			// only areas whose region refers to "2" or "3"
			q += " and r.infoCard1.expertz.crime.address.areaCode in (:spbloAreas)";
			// Collects areas whose 'Regions-EKC' entry has referCode '2' or '3' and binds them as
			// one list. spblo is unboxed, so it must not be null.
			List<DictUnit> lst = DictionariesDAO.getValues("Area");
			List<String> areas = new ArrayList<String>();
			for(DictUnit du : lst) {
				DictUnit du_dep = DictionariesDAO.getValue("Regions-EKC", du.getReferCode());
				if("2".equals(du_dep.getReferCode()) || "3".equals(du_dep.getReferCode())) {
					areas.add(du.getUnitCode());
				}
			}
			params.put("spbloAreas", areas);
		}
		if(startCrimeDate!=null)
		{
			q+=" and TO_CHAR(r.infoCard1.expertz.crime.crimeDate,'YYYYMMDD') >= TO_CHAR(:bcrdate,'YYYYMMDD')";
			params.put("bcrdate", startCrimeDate);
		}
		if(stopCrimeDate!=null)
		{
			q+=" and TO_CHAR(r.infoCard1.expertz.crime.crimeDate,'YYYYMMDD') <= TO_CHAR(:ecrdate,'YYYYMMDD')";
			params.put("ecrdate", stopCrimeDate);
		}
		// ugdType 1 keeps crimes with a numDela, 2 keeps those without, and any other value
		// applies no filter.
		if(ugdType==1){
			q+=" and r.infoCard1.expertz.crime.numDela is not null";
		}else if(ugdType==2){
			q+=" and r.infoCard1.expertz.crime.numDela is null";
		}
		if(areaDU!=null && areaDU.getUnitCode()!=null) {
			q+=" and r.infoCard1.expertz.crime.address.areaCode=:area";
			params.put("area", areaDU.getUnitCode());
		}
		// A card date bound passes when either the ekc or the ekp registration date satisfies it.
		if(startDateIK!=null){
			q+=" and (TO_CHAR(r.infoCard1.ekcRegDate,'YYYYMMDD') >= TO_CHAR(:bIKdate,'YYYYMMDD') or TO_CHAR(r.infoCard1.ekpRegDate,'YYYYMMDD') >= TO_CHAR(:bIKdate,'YYYYMMDD'))";
			params.put("bIKdate", startDateIK);
		}
		if(stopDateIK!=null){
			q+=" and (TO_CHAR(r.infoCard1.ekcRegDate,'YYYYMMDD') <= TO_CHAR(:eIKdate,'YYYYMMDD') or TO_CHAR(r.infoCard1.ekpRegDate,'YYYYMMDD') <= TO_CHAR(:eIKdate,'YYYYMMDD'))";
			params.put("eIKdate", stopDateIK);
		}
		// A sub type wins over a main type. Both bind :ccode, which is possible because only one
		// branch runs.
		if(cr_subDU!=null && cr_subDU.getUnitCode()!=null) {
			q+=" and r.infoCard1.expertz.crime.crimeSubCode=:ccode";
			params.put("ccode", cr_subDU.getUnitCode());
		}else if(cr_mainDU!=null && cr_mainDU.getUnitCode()!=null) {
			q+=" and r.infoCard1.expertz.crime.crimeCode=:ccode";
			params.put("ccode", cr_mainDU.getUnitCode());
		}
		if(sposobDU!=null && sposobDU.getUnitCode()!=null) {
			q+=" and r.howCode=:sposob";
			params.put("sposob", sposobDU.getUnitCode());
		}
		if(answerDU!=null && answerDU.getUnitCode()!=null) {
			// Answer code '--' selects revelations with no matching answer. Any other code
			// requires an answer with that formal code, joined on postNumber and postDate day.
			if("--".equals(answerDU.getUnitCode())) {
				q+=" and not exists (select a from Answer a where a.deletedChar = 'N' and r.postNumber=a.outNumber and TO_CHAR(r.postDate,'YYYYMMDD')=TO_CHAR(a.outDate,'YYYYMMDD'))";
			}else {
				q+=" and exists (select a from Answer a where a.deletedChar = 'N' and r.postNumber=a.outNumber and TO_CHAR(r.postDate,'YYYYMMDD')=TO_CHAR(a.outDate,'YYYYMMDD') and a.formalCode=:formal)";
				params.put("formal", answerDU.getUnitCode());
			}
		}
		q += " order by r.date";
		List<Revelation> ret = basicDAO.find(q, 0, -1, params);
		
		return ret;
	}
	
	/**
	 * Splits on commas, trims, and strips surrounding single quotes from items of length two or
	 * more. For example, "'01','02'" yields ['01','02'].
	 */
	private static List<String> parseCodeList(String codes) {
		List<String> ret = new ArrayList<String>();
		for(String part : codes.split(",")) {
			String code = part.trim();
			if(code.length() >= 2 && code.startsWith("'") && code.endsWith("'"))
				code = code.substring(1, code.length() - 1);
			ret.add(code);
		}
		return ret;
	}
	
	public List<RevelationCP> getRevelationCPs(String depCode, Date startDate, Date stopDate, int ugdType, DictUnit areaDU, Date startDateCP, Date stopDateCP, 
									DictUnit cr_mainDU, DictUnit cr_subDU, DictUnit answerDU, DictUnit sposobDU)
	{
		// Portrait revelations must have a live first portrait, a live first photo, and a live
		// person on that photo. Results are ordered by date, and the optional filters work like
		// getRevelations.
		String q = "select r from RevelationCP r where r.deletedChar='N' and r.typeCode='R' "
				+ "and r.cp1 is not null and r.cp1.deletedChar='N' and r.photo1 is not null and r.photo1.deletedChar='N' "
				+ "and r.photo1.person is not null and r.photo1.person.deletedChar='N'";
		Map<String, Object> params = new HashMap<String, Object>();
		
		if(depCode!=null)
		{
			q+=" and r.departmentCode=:depart";
			params.put("depart", depCode);
		}
		
		if(startDate!=null)
		{
			q+=" and TO_CHAR(r.date,'YYYYMMDD') >= TO_CHAR(:bdate,'YYYYMMDD')";
			params.put("bdate", startDate);
		}
		if(stopDate!=null)
		{
			q+=" and TO_CHAR(r.date,'YYYYMMDD') <= TO_CHAR(:edate,'YYYYMMDD')";
			params.put("edate", stopDate);
		}
		if(ugdType==1){
			q+=" and r.cp1.crime.numDela is not null";
		}else if(ugdType==2){
			q+=" and r.cp1.crime.numDela is null";
		}
		if(areaDU!=null && areaDU.getUnitCode()!=null) {
			q+=" and r.cp1.crime.address.areaCode=:area";
			params.put("area", areaDU.getUnitCode());
		}
		if(cr_subDU!=null && cr_subDU.getUnitCode()!=null) {
			q+=" and r.cp1.crime.crimeSubCode=:ccode";
			params.put("ccode", cr_subDU.getUnitCode());
		}else if(cr_mainDU!=null && cr_mainDU.getUnitCode()!=null) {
			q+=" and r.cp1.crime.crimeCode=:ccode";
			params.put("ccode", cr_mainDU.getUnitCode());
		}
		// Unlike getRevelations, no '--' code exists here: any answer code requires a matching
		// answer.
		if(answerDU!=null && answerDU.getUnitCode()!=null) {
			q+=" and exists (select a from Answer a where a.deletedChar = 'N' and r.postNumber=a.outNumber and TO_CHAR(r.postDate,'YYYYMMDD')=TO_CHAR(a.outDate,'YYYYMMDD') and a.formalCode=:formal)";
			params.put("formal", answerDU.getUnitCode());
		}
		q += " order by r.date";
		List<RevelationCP> ret = basicDAO.find(q, 0, -1, params);
		
		return ret;
	}
	
	/**
	 * Answers whose outNumber equals postNumber and whose outDate falls on the same day as
	 * postDate.
	 */
	public List<Answer> getAnswers(String postNumber,Date postDate)
	{
		return this.basicDAO.find("select a from Answer a where a.deletedChar='N' and a.outNumber=? and TO_CHAR(a.outDate,'YYYYMMDD') = TO_CHAR(?,'YYYYMMDD')",postNumber,postDate);
	}
	
	public List<OmpJournal> getOMPjournal(Crime crime)
	{
		return this.basicDAO.find("select j from OmpJournal j where j.deletedChar='N' and j.omp.crime=?",crime);
	}
	public List<OmpJournal> getOMPjournal(OmpJournal ompj)
	{
		return this.basicDAO.find("select j from OmpJournal j where j.deletedChar='N' and j.omp=?",ompj.getOmp());
	}
	/**
	 * With no journal row, returns an unsaved journal holding the OMP and a placeholder number.
	 * With one row, returns it. Among several rows it prefers, in order: the user's department and
	 * group, then the user's department where both groups are null, then any row of the user's
	 * department, and finally the first row.
	 */
	public OmpJournal getOMPjournal(Omp omp)
	{
		List<OmpJournal> lst = this.basicDAO.find("select j from OmpJournal j where j.deletedChar='N' and j.omp.id=?",omp.getId());
		if(lst.size()<=0)
		{
			OmpJournal ret = new OmpJournal();
			ret.setNumber("Вне журналов");
			ret.setOmp(omp);
			return ret;
		}
		if(lst.size()==1)
		{
			return lst.get(0);
		}
		else
		{
			for(int i=0;i<lst.size();i++)
				if(lst.get(i).getDepartmentCode().equals(user.getUser().getDepartmentCode()) && lst.get(i).getGroupCode()!=null && lst.get(i).getGroupCode().equals(user.getUser().getGroupCode()))
				{
					return lst.get(i);					
				}
			for(int i=0;i<lst.size();i++)
				if(lst.get(i).getDepartmentCode().equals(user.getUser().getDepartmentCode()) && lst.get(i).getGroupCode()==null && user.getUser().getGroupCode()==null)
				{
					return lst.get(i);	
				}
			for(int i=0;i<lst.size();i++)
				if(lst.get(i).getDepartmentCode().equals(user.getUser().getDepartmentCode()))
				{
					return lst.get(i);	
				}
		}
		
		return lst.get(0);
	}
	
	public Crime getEmpty()
	{
		try{
			return (Crime)this.basicDAO.find(Crime.class, "empty fabula");
		}catch (EntityNotFoundException e) {
			return null;
		}
	}
		
	// Returns null when nothing matches, the crimes themselves when fewer than 10 match, otherwise their count.
	public Object getCount(Map<String,Object> params,String accType)
	{
		// Each optional key in params adds an equality or LIKE test against a placeholder of the
		// same name. The expertise tests add a genus and code1 condition chosen by accType, with
		// no extra condition for unlisted types. The same map is reused for the count and for the
		// list query.
		Long ret;
		String q = " from Crime c where c.deletedChar='N'";
		if(params.get("aCode")!=null)
			q+=" and c.address.areaCode=:aCode";
		if(params.get("cDate")!=null)
			q+=" and TO_CHAR(c.crimeDate,'YYYYMMDD') = TO_CHAR(:cDate,'YYYYMMDD')";
		if(params.get("build")!=null)
			q+=" and c.address.house=:build"; 
		if(params.get("korp")!=null)
			q+=" and c.address.korpus=:korp";
		if(params.get("flat")!=null)
			q+=" and c.address.flat=:flat";
		if(params.get("street")!=null)
			q+=" and c.address.street=:street";
		if(params.get("city")!=null)
			q+=" and c.address.city=:city";
		if(params.get("kusp")!=null)
			q+=" and c.kusp=:kusp";
		if(params.get("op")!=null)
			q+=" and c.om=:op";
		if(params.get("ugd")!=null)
			q+=" and c.numDela=:ugd";
		if(params.get("numExp")!=null){
			q+=" and exists (select e from Expertz e where e.deletedChar='N' and e.typeCode='01' and e.crime=c and e.number like :numExp";
			if(params.get("yearExp")!=null)
				q+=" and TO_CHAR(e.arrivalDate,'YYYY')=:yearExp";
			if("01".equals(accType))
				q+=" and e.genusCode='09'";
			else if("02".equals(accType))
				q+=" and e.genusCode='16' and e.code1='01'";
			else if("03".equals(accType))
				q+=" and e.genusCode='16' and e.code1='02'";
			else if("04".equals(accType))
				q+=" and e.genusCode='16' and e.code1='06'";
			else if("09".equals(accType))
				q+=" and e.genusCode='02'";
			q+=")";

		}
		if(params.get("numIss")!=null){
			q+=" and exists (select e from Expertz e where e.deletedChar='N' and e.typeCode='02' and e.crime=c and e.number like :numIss";
			if(params.get("yearIss")!=null)
				q+=" and TO_CHAR(e.arrivalDate,'YYYY')=:yearIss";
			if("01".equals(accType))
				q+=" and e.genusCode='09'";
			else if("02".equals(accType))
				q+=" and e.genusCode='16' and e.code1='01'";
			else if("03".equals(accType))
				q+=" and e.genusCode='16' and e.code1='02'";
			else if("04".equals(accType))
				q+=" and e.genusCode='16' and e.code1='06'";
			else if("09".equals(accType))
				q+=" and e.genusCode='02'";
			q+=")";

		}
		if(params.get("numCP")!=null){
			q+=" and exists (select cp from SubjectPortret cp where cp.deletedChar='N' and cp.crime=c and cp.number like :numCP";
			if(params.get("yearCP")!=null)
				q+=" and TO_CHAR(cp.date,'YYYY')=:yearCP";
			q+=")";
		}
		// The count runs first, so the crimes are loaded only when there are between 1 and 9,
		// newest first.
		ret = (Long)this.basicDAO.findSingle("select count(c)"+q,params);
		if(ret<=0)
			return null;
		if(ret<10)		
			return this.basicDAO.find("select c"+q+" order by c.crimeDate desc",0,-1,params);
		else
			return ret;
	}

	/**
	 * The getDeleted methods below mirror the live lookups with deletedChar 'Y', so soft-deleted
	 * rows of a crime, expertise, OMP, card or portrait can be listed for restoring.
	 */
	public List<Omp> getDeletedOMP(Crime crime) {
		return this.basicDAO.find("select omp from Omp omp where omp.deletedChar='Y' and omp.crime=?", crime);		
	}
	
	public List<OmpJournal> getDeletedOmpJournal(Crime crime)
	{
		return this.basicDAO.find("select jomp from OmpJournal jomp where jomp.deletedChar='Y' and jomp.omp.crime=?", crime);
	}
	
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
		// Restores only rows marked 'Y', ignoring case, by setting 'N' and merging. Other values
		// are left alone.
		if( "Y".equalsIgnoreCase(rev.getDeletedChar()) ){
			rev.setDeletedChar("N");
			basicDAO.merge(rev);
		};
	}
	
	/**
	 * Same restore rule for portrait revelations and unions.
	 */
	@Transactional(readOnly = false)
	public void repairRevelationCP(RevelationCP rev) {
		if( "Y".equalsIgnoreCase(rev.getDeletedChar()) ){
			rev.setDeletedChar("N");
			basicDAO.merge(rev);
		};
	}
}
