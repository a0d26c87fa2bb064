/*
 * Builds JPQL searches over non-deleted BadDoc records of one department that have isMoneyChar
 * 'Y', and exports the matches as an Excel sheet streamed to the browser. Each query method starts
 * from the same base WHERE clause and adds filter clauses from getMoneyQuery, which appends
 * conditions and fills the shared parameter map in one pass. Sort codes become ORDER BY text
 * through getOrderPart or an inline chain in getMoneysAll. report saves the search's source code
 * and category code into session fields, and those fields then set the fonts, column layout,
 * headers, data cells and title used by every later spreadsheet helper. save and delete write
 * through the injected BasicDAO, stamping the session user's id.
 */
package LANTANIX.dao;

import LANTANIX.core.BadDoc;
import LANTANIX.core.BadDocSearch;
import LANTANIX.core.Person;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;
import org.zkoss.spring.jpa.EntityNotFoundException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Filedownload;

/**
 * Session scope gives each user session its own instance, and with it its own sourCode/catCode and
 * style fields. The class-level transaction is read-only with SUPPORTS, so reads join a running
 * transaction or run without one; save and delete override this with readOnly = false.
 */
@Scope("session")
@Repository
@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
public class DocumentsDAO
{
	/**
	 * Performs every find, merge and persist in this class.
	 */
	@Resource
	private BasicDAO basicDAO;
    /**
     * Provides the id that save stamps onto each document.
     */
    @Resource
    private SessionUser user;


    /**
     * Fonts and cell styles are rebuilt for each workbook by prepareStyles, because a POI style
     * belongs to the workbook that created it. They must be set before createMainRow runs.
     */
    private Font fontMain, fontTitle;
    private CellStyle styleBeg, styleMain, styleTitle, styleFooter;
    
    /**
     * Copied from the BadDocSearch in report. Together with catCode, it decides the columns chosen
     * by getWidths, prepareTable and fillData. Values 0 and 1 have their own layouts, and any
     * other value uses the widest layout.
     */
    private int sourCode = 0;
    /**
     * Category code copied in report. "12" and "10" pick their own layouts, fonts and titles, and
     * any other value, null included, falls to the generic branch.
     */
    private String catCode = "";

    
    /**
     * Looks up a Person by primary key and returns null instead of propagating
     * EntityNotFoundException when no row matches.
     */
    public Person getPerson(String id)
    {
        try
        {
            return (Person) basicDAO.find(Person.class, id);
        } catch (EntityNotFoundException e)
        {
            return null;
        }
    }

    /**
     * Returns every matching document with no paging. For sort codes 7–10 the base query is
     * swapped for one that joins DictUnit as du, because those ORDER BY variants sort on du.order.
     * Codes 7/8 join through resumeCode to the ResumeTED dictionary, and 9/10 join through
     * areaCode to the Area dictionary. Under such a join, a document with no matching dictionary
     * unit is not returned.
     */
    public List<Object> getMoneys(String dep, BadDocSearch bds, int sortType)
    {
        // The map starts with "dep"; getMoneyQuery adds one entry for each filter it turns on, and
        // the finished map is bound to the query.
        Map<String, Object> prm = new HashMap<String, Object>();
        prm.put("dep", dep);
        String q = "select d " + "from BadDoc d " + "where d.deletedChar='N' and d.isMoneyChar='Y' and d.departCode=:dep";
        // Only the base query is replaced here. Filters and ordering are appended after the
        // switch, so every sort code gets the same filters.
        switch (sortType){
        case 7:
        case 8:
            q = "select d "
            + "from BadDoc d, DictUnit du "
            + "where d.deletedChar='N' and d.isMoneyChar='Y' and d.departCode=:dep AND du.unitCode=d.resumeCode AND du.dictCode='ResumeTED'";
            break;
        case 9:
        case 10:
            q = "select d "
            + "from BadDoc d, DictUnit du "
            + "where d.deletedChar='N' and d.isMoneyChar='Y' and d.departCode=:dep AND du.unitCode=d.areaCode AND du.dictCode='Area'";
            break;
        }
        // Filters go before the ORDER BY text so the JPQL stays well formed.
        q += getMoneyQuery(bds, prm) + getOrderPart(sortType);
        return basicDAO.find(q, 0, -1, prm);
    }

    /**
     * Same query building as getMoneys, but fetches one page of 20 rows starting at row offset
     * offs. For example, offs 40 returns the 41st through 60th matches in the chosen order.
     */
    public List<BadDoc> getMoneyPage(String dep, BadDocSearch bds, int offs, int sortType)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        prm.put("dep", dep);
        String q = "select d " + "from BadDoc d " + "where d.deletedChar='N' and d.isMoneyChar='Y' and d.departCode=:dep";
        // Must stay in step with the switch in getMoneys and with cases 7–10 of getOrderPart. The
        // du alias used there exists only when the join is added here.
        switch (sortType){
        case 7:
        case 8:
            q = "select d "
            + "from BadDoc d, DictUnit du "
            + "where d.deletedChar='N' and d.isMoneyChar='Y' and d.departCode=:dep AND du.unitCode=d.resumeCode AND du.dictCode='ResumeTED'";
            break;
        case 9:
        case 10:
            q = "select d "
            + "from BadDoc d, DictUnit du "
            + "where d.deletedChar='N' and d.isMoneyChar='Y' and d.departCode=:dep AND du.unitCode=d.areaCode AND du.dictCode='Area'";
            break;
        }
        q += getMoneyQuery(bds, prm) + getOrderPart(sortType);
        // Offset offs with a page size of 20. getMoneys passes 0 and -1 here instead.
        return basicDAO.find(q, offs, 20, prm);
    }

    /**
     * Maps a sort code to an ORDER BY clause. Odd codes sort the chosen key ascending and even
     * codes descending. For example, 1 and 2 sort by account number, 3 and 4 by nominal, 11 and 12
     * by receive date, and 17 by expertise date ascending. Any other code, 0 included, gives the
     * default: expertise date descending. Ties are broken by expertise date descending, then
     * expertise number descending, then account number descending, unless the primary key is one
     * of those.
     */
    private String getOrderPart(int sType)
    {
    	switch (sType)
    	{
    	// LPAD pads with leading spaces to width 6, so digit strings of different lengths compare
    	// like numbers. For example, "42" becomes "    42" and sorts before "   100", while plain
    	// string order would put "100" first.
    	case 1:
    		// A null expertise date becomes '-' so the expression always has a value. Non-null
    		// dates become YYYYMMDD strings, whose string order matches date order.
    		return " order by LPAD(d.accountNum,6,' '), "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc";
    	case 2:
    		return " order by LPAD(d.accountNum,6,' ') desc, "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc";
    	case 3:
    		return " order by LPAD(d.nominal,6,' '), "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	case 4:
    		return " order by LPAD(d.nominal,6,' ') desc, "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	// When nameCode is '001', the sort key joins serial and number with ' № ' between them;
    	// otherwise it is the single serialNum field.
    	case 5:
    		return " order by (case when d.nameCode = '001' then (d.serial || ' № ' || d.number) else d.serialNum end), "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	case 6:
    		return " order by (case when d.nameCode = '001' then (d.serial || ' № ' || d.number) else d.serialNum end) desc, "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	// du.order is valid only when the caller's query joined DictUnit as du. getMoneys and
    	// getMoneyPage add that join for exactly codes 7–10.
    	case 7:
    	case 9:
    		return " order by du.order, "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	case 8:
    	case 10:
    		return " order by du.order desc, "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	case 11:
    		return " order by (case when d.receiveDate is null then '-' else TO_CHAR(d.receiveDate,'YYYYMMDD') end), "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	case 12:
    		return " order by (case when d.receiveDate is null then '-' else TO_CHAR(d.receiveDate,'YYYYMMDD') end) desc, "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	case 13:
    		return " order by LPAD(d.numDela,6,' '), "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	case 14:
    		return " order by LPAD(d.numDela,6,' ') desc, "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	case 15:
    		return " order by LPAD(d.expNumber,6,' '), "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	case 16:
    		return " order by LPAD(d.expNumber,6,' ') desc, "
            + "(case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	case 17:
    		return " order by (case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end), "
            + "LPAD(d.expNumber,6,' ') desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	default:
    		return " order by (case when d.expertzDate is null then '-' else TO_CHAR(d.expertzDate,'YYYYMMDD') end) desc, "
            + "LPAD(d.expNumber,6,' ') desc, "
            + "LPAD(d.accountNum,6,' ') desc";
    	}
    }
    
    /**
     * Returns all matches for the report. The base query always joins the ResumeTED dictionary
     * through resumeCode, so only documents whose resumeCode matches a unit in that dictionary are
     * included. That join lets sort codes "1", "3" and "5" order by du.order.
     */
    public List<BadDoc> getMoneysAll(String dep, BadDocSearch bds, String sort)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        prm.put("dep", dep);
        String q = "select d " + "from BadDoc d, DictUnit du "
                + "where d.deletedChar='N' and d.isMoneyChar='Y' and d.departCode=:dep AND du.unitCode=d.resumeCode AND du.dictCode='ResumeTED'";
        q += getMoneyQuery(bds, prm);
        // The sort is a string code from "0" to "6". Any other string, null included, appends no
        // ORDER BY. Ordering by LENGTH(d.nominal) before d.nominal puts shorter digit strings
        // first, so "50" comes before "100".
        if ("0".equals(sort))
            q += " ORDER BY d.receiveDate";
        else if ("1".equals(sort))
            q += " ORDER BY LENGTH(d.nominal), d.nominal, du.order";
        else if ("2".equals(sort))
            q += " ORDER BY LENGTH(d.nominal), d.nominal, d.serial";
        else if ("3".equals(sort))
            q += " ORDER BY du.order, LENGTH(d.nominal), d.nominal";
        else if ("4".equals(sort))
            q += " ORDER BY d.serial";
        else if ("5".equals(sort))
            q += " ORDER BY du.order, d.serialNum";
        else if ("6".equals(sort))
            q += " ORDER BY d.clishe";
        return basicDAO.find(q, 0, -1, prm);
    }
    
    /**
     * Counts the documents that pass the base filter and getMoneyQuery. Unlike getMoneysAll, it
     * has no dictionary join. fillTotals prints the result as the first total line.
     */
    public Long getTotal0(String dep, BadDocSearch bds)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        prm.put("dep", dep);
        String q = "select count(d) "
                + "from BadDoc d "
                + "where d.deletedChar='N' and d.isMoneyChar='Y' and d.departCode=:dep";
        q += getMoneyQuery(bds, prm);
        return (Long) basicDAO.findSingle(q, prm);
    }
    
    /**
     * Sums d.size over the matching documents. SUM of no rows yields null, which is turned into 0;
     * for example, a search that matches nothing shows "Число купюр: 0".
     */
    public Long getTotal1(String dep, BadDocSearch bds)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        prm.put("dep", dep);
        String q = "select SUM(d.size) "
                + "from BadDoc d "
                + "where d.deletedChar='N' and d.isMoneyChar='Y' and d.departCode=:dep";
        q += getMoneyQuery(bds, prm);
        Long ret = (Long) basicDAO.findSingle(q, prm);
        if (ret == null)
            return new Long(0);
        return ret;
    }
    
    /**
     * Counts distinct non-empty case numbers (numDela). The query groups by numDela, and the size
     * of the returned list is the number of groups. length(d.numDela) > 0 drops null values, since
     * the length of null is null and fails the comparison. For example, matches with case numbers
     * "12", "12", "7" and null give 2.
     */
    public Long getTotal2(String dep, BadDocSearch bds)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        prm.put("dep", dep);
        String q = "select d.numDela "
                + "from BadDoc d "
                + "where d.deletedChar='N' and d.isMoneyChar='Y' and d.departCode=:dep";
        q += getMoneyQuery(bds, prm);
        q += " and length(d.numDela) > 0 group by d.numDela";
        return new Long(basicDAO.find(q, 0, -1, prm).size());
    }

    /**
     * Same counting as getTotal2, but over distinct non-empty numKUSP values.
     */
    public Long getTotal3(String dep, BadDocSearch bds)
    {
        Map<String, Object> prm = new HashMap<String, Object>();
        prm.put("dep", dep);
        String q = "select d.numKUSP "
                + "from BadDoc d "
                + "where d.deletedChar='N' and d.isMoneyChar='Y' and d.departCode=:dep";
        q += getMoneyQuery(bds, prm);
        q += " and length(d.numKUSP) > 0 group by d.numKUSP";
        return new Long(basicDAO.find(q, 0, -1, prm).size());
    }

    /**
     * Turns each non-empty criterion in bds into an AND clause, writes its named parameter into
     * prm, and returns the clause text. The caller puts it after the base WHERE. Text is blank
     * when null or only whitespace, and such a field adds nothing. Every parameter name is
     * different, so filters can be combined freely in one map.
     */
    private String getMoneyQuery(BadDocSearch bds, Map<String, Object> prm)
    {
        String q = "";
        // Text matches are case-insensitive: the column is upper-cased and so is the input. '*'
        // becomes the LIKE wildcard '%', so "ab*" binds as "AB%". Input without '*' must match the
        // whole value, ignoring case.
        if (bds.getCardNumber() != null && bds.getCardNumber().trim().length() > 0)
        {
            q += " and upper(d.accountNum) like :cardnum";
            prm.put("cardnum", bds.getCardNumber().toUpperCase().replace('*', '%'));
        }
        if (bds.getCardNumberMin() != null && bds.getCardNumberMin().trim().length() > 0)
        {
            // The min/max bounds compare strings, not numbers, and both ends are inclusive.
            q += " and d.accountNum >= :cardmin";
            prm.put("cardmin", bds.getCardNumberMin().trim());
        }
        if (bds.getCardNumberMax() != null && bds.getCardNumberMax().trim().length() > 0)
        {
            q += " and d.accountNum <= :cardmax";
            prm.put("cardmax", bds.getCardNumberMax().trim());
        }
        // Source codes 0–4 each bind one or two fixed sourCode values; code 2 accepts either of
        // two values. Any other code adds no source filter.
        switch (bds.getSourceCode())
        {
        case 0:
        {
            q += " and upper(d.sourCode) = :sc";
            prm.put("sc", "Э");
            break;
        }
        case 1:
        {
            q += " and upper(d.sourCode) = :sc";
            prm.put("sc", "Э-КУСП");
            break;
        }
        case 2:
        {
            q += " and (upper(d.sourCode) = :sc or upper(d.sourCode) = :sc1)";
            prm.put("sc", "Э");
            prm.put("sc1", "Э-КУСП");
            break;
        }
        case 3:
        {
            q += " and upper(d.sourCode) = :sc";
            prm.put("sc", "И");
            break;
        }
        case 4:
        {
            q += " and upper(d.sourCode) = :sc";
            prm.put("sc", "ЭКЦ МВД");
            break;
        }
		}
        // The clause is turned on by getCategoryDU being non-null, but the value bound is
        // getCategoryCode. The name and country filters below follow the same pattern.
        if (bds.getCategoryDU() != null)
        {
            q += " and d.categoryCode = :cat";
            prm.put("cat", bds.getCategoryCode());
        }
        if (bds.getNameDU() != null)
        {
            q += " and d.nameCode = :nam";
            prm.put("nam", bds.getNameCode());
        }
        if (bds.getCountryDU() != null)
        {
            q += " and d.countryCode = :coun";
            prm.put("coun", bds.getCountryCode());
        }
        // Length is compared before the value so digit strings act like numbers. For example, with
        // nomMax "500", "1000" fails length <= 3, while "100" passes both length 3 <= 3 and "100"
        // <= "500".
        if (bds.getNomMin() != null && bds.getNomMin().trim().length() > 0)
        {
            q += " and length(d.nominal) >= :b_n_l and d.nominal >= :b_n";
            prm.put("b_n_l", new Long(bds.getNomMin().trim().length()));
            prm.put("b_n", bds.getNomMin());
        }
        if (bds.getNomMax() != null && bds.getNomMax().trim().length() > 0)
        {
            q += " and length(d.nominal) <= :e_n_l and d.nominal <= :e_n";
            prm.put("e_n_l", new Long(bds.getNomMax().trim().length()));
            prm.put("e_n", bds.getNomMax().trim());
        }
        // Same length-then-value bounds for yearMod, and below for yearSer. The bound values are
        // trimmed before they are bound.
        if (bds.getYearModMin() != null && bds.getYearModMin().trim().length() > 0)
        {
        	q += " and length(d.yearMod) >= :l_b_m and d.yearMod >= :b_y_m";
            prm.put("l_b_m", new Long(bds.getYearModMin().trim().length()));
            prm.put("b_y_m", bds.getYearModMin().trim());
        }
        if (bds.getYearModMax() != null && bds.getYearModMax().trim().length() > 0)
        {
        	q += " and length(d.yearMod) <= :l_e_m and d.yearMod <= :e_y_m";
            prm.put("l_e_m", new Long(bds.getYearModMax().trim().length()));
            prm.put("e_y_m", bds.getYearModMax().trim());
        }
        if (bds.getYearSerMin() != null && bds.getYearSerMin().trim().length() > 0)
        {
            q += " and length(d.yearSer) >= :l_b and d.yearSer >= :b_y";
            prm.put("l_b", new Long(bds.getYearSerMin().trim().length()));
            prm.put("b_y", bds.getYearSerMin().trim());
        }
        if (bds.getYearSerMax() != null && bds.getYearSerMax().trim().length() > 0)
        {
            q += " and length(d.yearSer) <= :l_e and d.yearSer <= :e_y";
            prm.put("l_e", new Long(bds.getYearSerMax().trim().length()));
            prm.put("e_y", bds.getYearSerMax().trim());
        }
        if (bds.getSerialNum() != null && bds.getSerialNum().trim().length() > 0)
        {
            q += " and upper(d.serialNum) like :sernum";
            prm.put("sernum", bds.getSerialNum().trim().toUpperCase().replace('*', '%'));
        }
        if (bds.getSerial() != null && bds.getSerial().trim().length() > 0)
        {
            q += " and upper(d.serial) like :sea_ser";
            prm.put("sea_ser", bds.getSerial().trim().toUpperCase().replace('*', '%'));
        }
        if (bds.getNumber() != null && bds.getNumber().trim().length() > 0)
        {
            q += " and upper(d.number) like :sea_num";
            prm.put("sea_num", bds.getNumber().trim().toUpperCase().replace('*', '%'));
        }
        if (bds.getControl() != null && bds.getControl().trim().length() > 0)
        {
            q += " and upper(d.control) like :cntrl";
            prm.put("cntrl", bds.getControl().trim().toUpperCase().replace('*', '%'));
        }
        if (bds.getClishe() != null && bds.getClishe().trim().length() > 0)
        {
            q += " and upper(d.clishe) like :clishe";
            prm.put("clishe", bds.getClishe().trim().toUpperCase().replace('*', '%'));
        }
        if (bds.getInterpol() != null && bds.getInterpol().trim().length() > 0)
        {
            q += " and upper(d.interpol) like :ipol";
            prm.put("ipol", bds.getInterpol().trim().toUpperCase().replace('*', '%'));
        }
        // Size bounds are passed as they are and compared numerically, both ends inclusive.
        if (bds.getSizeMin() != null)
        {
            q += " and d.size >= :sMin";
            prm.put("sMin", bds.getSizeMin());
        }
        if (bds.getSizeMax() != null)
        {
            q += " and d.size <= :sMax";
            prm.put("sMax", bds.getSizeMax());
        }
        if (bds.getBank() != null && bds.getBank().trim().length() > 0)
        {
            q += " and upper(d.bank) like :bank";
            prm.put("bank", bds.getBank().trim().toUpperCase().replace('*', '%'));
        }
        if (bds.getResumeCode() != null && bds.getResumeCode().trim().length() > 0)
        {
            q += " and d.resumeCode = :resCode";
            prm.put("resCode", bds.getResumeCode().trim());
        }
        if (bds.getAreaCode() != null && bds.getAreaCode().trim().length() > 0)
        {
            q += " and d.areaCode = :arCode";
            prm.put("arCode", bds.getAreaCode().trim());
        }
        // Both the column and the parameter are turned into YYYYMMDD strings, so the time of day
        // is ignored and whole days compare inclusively. For example, a max of a given date still
        // matches a document received late on that day. The expertise and KUSP date filters below
        // work the same way.
        if (bds.getReceiveDateMin() != null)
        {
            q += " and to_char(d.receiveDate,'YYYYMMDD') >= to_char(:rDateMin,'YYYYMMDD')";
            prm.put("rDateMin", bds.getReceiveDateMin());
        }
        if (bds.getReceiveDateMax() != null)
        {
            q += " and to_char(d.receiveDate,'YYYYMMDD') <= to_char(:rDateMax,'YYYYMMDD')";
            prm.put("rDateMax", bds.getReceiveDateMax());
        }
        if (bds.getExpNumber() != null && bds.getExpNumber().trim().length() > 0)
        {
            q += " and upper(d.expNumber) like :eNum";
            prm.put("eNum", bds.getExpNumber().trim().toUpperCase().replace('*', '%'));
        }
        if (bds.getExpertzDateMin() != null)
        {
            q += " and to_char(d.expertzDate,'YYYYMMDD') >= to_char(:eDateMin,'YYYYMMDD')";
            prm.put("eDateMin", bds.getExpertzDateMin());
        }
        if (bds.getExpertzDateMax() != null)
        {
            q += " and to_char(d.expertzDate,'YYYYMMDD') <= to_char(:eDateMax,'YYYYMMDD')";
            prm.put("eDateMax", bds.getExpertzDateMax());
        }
        if (bds.getExpert() != null && bds.getExpert().trim().length() > 0)
        {
            q += " and upper(d.expert) like :expert";
            prm.put("expert", bds.getExpert().trim().toUpperCase().replace('*', '%'));
        }
        if (bds.getNumDela() != null && bds.getNumDela().trim().length() > 0)
        {
            q += " and upper(d.numDela) like :nDela";
            prm.put("nDela", bds.getNumDela().trim().toUpperCase().replace('*', '%'));
        }
        if (bds.getNumDelaMin() != null && bds.getNumDelaMin().trim().length() > 0)
        {
            q += " and d.numDela >= :nDelaMin";
            prm.put("nDelaMin", bds.getNumDelaMin().trim());
        }
        if (bds.getNumDelaMax() != null && bds.getNumDelaMax().trim().length() > 0)
        {
            q += " and d.numDela <= :nDelaMax";
            prm.put("nDelaMax", bds.getNumDelaMax().trim());
        }
        if (bds.getKuspDateMin() != null)
        {
            q += " and to_char(d.dateKUSP,'YYYYMMDD') >= to_char(:kDateMin,'YYYYMMDD')";
            prm.put("kDateMin", bds.getKuspDateMin());
        }
        if (bds.getKuspDateMax() != null)
        {
            q += " and to_char(d.dateKUSP,'YYYYMMDD') <= to_char(:kDateMax,'YYYYMMDD')";
            prm.put("kDateMax", bds.getKuspDateMax());
        }
        if (bds.getNumKUSP() != null && bds.getNumKUSP().trim().length() > 0)
        {
            q += " and upper(d.numKUSP) like :nKUSP";
            prm.put("nKUSP", bds.getNumKUSP().trim().toUpperCase().replace('*', '%'));
        }
        return q;
    }

    /**
     * Stamps the session user's id on the document, then merges if it already has an id and
     * persists it as new if not. Writes need the readOnly = false override of the class setting.
     */
    @Transactional(readOnly = false)
    public void save(BadDoc doc)
    {
		doc.setUserId(user.getUser().getId());
        if (doc.getId()!=null)
            basicDAO.merge(doc);
        else 
            basicDAO.persist(doc);
    }

    /**
     * A soft delete: it sets deletedChar to "Y" and saves. Every query here requires deletedChar =
     * 'N', so the document no longer appears in searches, counts or reports.
     */
    @Transactional(readOnly = false)
    public void delete(BadDoc doc)
    {
        doc.setDeletedChar("Y");
        save(doc);
    }


    /**
     * Builds the whole spreadsheet and offers it as a download named BanknotesReport.xls. The
     * steps must run in this order. The session fields are set first, because prepareStyles,
     * getWidths, getTitle, prepareTable and fillData all read them. Styles must exist before any
     * row is created. Data rows go after the three heading rows, and totals go after the data.
     */
    public void report(String departmentCode, BadDocSearch bds, String sort)
    {
        List<BadDoc> lbd = getMoneysAll(departmentCode, bds, sort);
        // Throwing ZK's WrongValueException stops the export and passes the message to the caller;
        // no workbook is built.
        if (lbd == null || lbd.isEmpty())
        	throw new WrongValueException("Данных не обнаружено.");
        sourCode = bds.getSourceCode();
        catCode = bds.getCategoryCode();
        // HSSFWorkbook writes the binary .xls format, which matches the download's file name.
        Workbook wb = new HSSFWorkbook();
        prepareStyles(wb);
        Sheet sheet = wb.createSheet("Поддельные банкноты");
        sheet.setMargin(Sheet.TopMargin, 0.1);
        sheet.setMargin(Sheet.RightMargin, 0.1);
        sheet.setMargin(Sheet.LeftMargin, 0.5);
        prepareReport(sheet);
        fillData(sheet, lbd);
        // Row layout: 0 is the title, 1 the headers, 2 the column numbers, and 3 through size+2
        // the data. Totals therefore start at size+3. For example, 5 documents fill rows 3–7, and
        // the totals take rows 8–11.
        fillTotals(sheet, lbd.size() + 3, departmentCode, bds);
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = null;
        try
        {
            // The workbook is serialized in memory, then wrapped in an input stream for
            // Filedownload. If an IOException occurs, the method returns without offering a file.
            wb.write(baos);
            bais = new ByteArrayInputStream(baos.toByteArray());
            Filedownload.save(bais, ".xls", "BanknotesReport.xls");
        } catch (IOException e)
        {
            return;
        } finally
        {
            try
            {
                baos.close();
                bais.close();
            } catch (IOException ex)
            {
            }
        }
    }
    
    /**
     * Creates the fonts and styles in the given workbook. The main font is 10pt for category "12"
     * and 9pt otherwise. styleBeg has left, right and bottom borders and styleMain only right and
     * bottom. Each cell draws its own right edge, so only the first column needs a left border to
     * close the grid. styleTitle has only a bottom border, and styleFooter is left-aligned bold
     * text with no borders.
     */
    private void prepareStyles(Workbook wb)
    {
        fontMain = wb.createFont();
        fontMain.setFontName("Arial Cyr");
        if ("12".equals(catCode))
        	fontMain.setFontHeightInPoints((short) 10);
        else
        	fontMain.setFontHeightInPoints((short) 9);
        fontTitle = wb.createFont();
        fontTitle.setFontName("Arial Cyr");
        fontTitle.setFontHeightInPoints((short) 12);
        fontTitle.setBoldweight(Font.BOLDWEIGHT_BOLD);
        styleBeg = wb.createCellStyle();
        styleBeg.setAlignment(CellStyle.ALIGN_CENTER);
        styleBeg.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleBeg.setBorderBottom(CellStyle.BORDER_THIN);
        styleBeg.setBorderLeft(CellStyle.BORDER_THIN);
        styleBeg.setBorderRight(CellStyle.BORDER_THIN);
        styleBeg.setWrapText(true);
        styleBeg.setFont(fontMain);
        styleMain = wb.createCellStyle();
        styleMain.setAlignment(CellStyle.ALIGN_CENTER);
        styleMain.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleMain.setBorderBottom(CellStyle.BORDER_THIN);
        styleMain.setBorderRight(CellStyle.BORDER_THIN);
        styleMain.setWrapText(true);
        styleMain.setFont(fontMain);
        styleTitle = wb.createCellStyle();
        styleTitle.setAlignment(CellStyle.ALIGN_CENTER);
        styleTitle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleTitle.setBorderBottom(CellStyle.BORDER_THIN);
        styleTitle.setWrapText(true);
        styleTitle.setFont(fontTitle);
        Font fontFooter = wb.createFont();
        fontFooter.setFontName("Arial Cyr");
        fontFooter.setFontHeightInPoints((short) 10);
        fontFooter.setBoldweight(Font.BOLDWEIGHT_BOLD);
        styleFooter = wb.createCellStyle();
        styleFooter.setAlignment(CellStyle.ALIGN_LEFT);
        styleFooter.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleFooter.setWrapText(true);
        styleFooter.setFont(fontFooter);
    }
    
    /**
     * Turns off gridlines so that only the cell borders show. It then writes the 40pt title in row
     * 0, merged across all columns as counted by getWidths, and builds the header rows.
     */
    private void prepareReport(Sheet sheet) 
    {
        sheet.setDisplayGridlines(false);
        sheet.setPrintGridlines(false);
        sheet.getPrintSetup().setLandscape(false);
        sheet.getPrintSetup().setHeaderMargin(0.5);
        sheet.getPrintSetup().setFooterMargin(0.5);

        Row row = createMainRow(sheet, styleTitle, styleTitle, 0);
        row.setHeightInPoints(40);
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, getWidths().length - 1));
        row.getCell(0).setCellValue(getTitle());

        prepareTable(sheet);
    }

    /**
     * Writes four total lines in rows numRow to numRow+3. Each line is merged from column 1 to the
     * last column, with its text in column 1. Each total runs its own query with the same
     * department and filters, but without the report's sort.
     */
    private void fillTotals(Sheet sheet, int numRow, String departmentCode, BadDocSearch bds)
    {
        Row row = createMainRow(sheet, styleFooter, styleFooter, numRow);
        sheet.addMergedRegion(new CellRangeAddress(numRow, numRow, 1, getWidths().length - 1));
        row.getCell(1).setCellValue("Всего: " + getTotal0(departmentCode, bds));
        row = createMainRow(sheet, styleFooter, styleFooter, numRow + 1);
        sheet.addMergedRegion(new CellRangeAddress(numRow + 1, numRow + 1, 1, getWidths().length - 1));
        row.getCell(1).setCellValue("Число купюр: " + getTotal1(departmentCode, bds));
        row = createMainRow(sheet, styleFooter, styleFooter, numRow + 2);
        sheet.addMergedRegion(new CellRangeAddress(numRow + 2, numRow + 2, 1, getWidths().length - 1));
        row.getCell(1).setCellValue("Число уг.дел: " + getTotal2(departmentCode, bds));
        row = createMainRow(sheet, styleFooter, styleFooter, numRow + 3);
        sheet.addMergedRegion(new CellRangeAddress(numRow + 3, numRow + 3, 1, getWidths().length - 1));
        row.getCell(1).setCellValue("Число КУСП: " + getTotal3(departmentCode, bds));
    }
    
    /**
     * Writes one row per document, starting at row 3. Column 0 holds the 1-based position. The
     * columns filled after it follow the same catCode and sourCode branches as prepareTable and
     * getWidths, so the three must change together. For example, catCode "12" with sourCode 1
     * fills columns 0–7 against 8 widths.
     */
    private void fillData(Sheet sheet, List<BadDoc> lbd)
    {
        for (int i = 1; i <= lbd.size(); i++)
        {
            BadDoc bd = lbd.get(i-1);
            Row row = createMainRow(sheet, styleBeg, styleMain, 2 + i);
            row.getCell(0).setCellValue("" + i);
            // The KUSP date stays an empty string when it is null, so the date cell is blank
            // rather than empty of text.
            String dkusp = "";
            if (bd.getDateKUSP()!=null)
            	dkusp = DictionariesDAO.DATE_FORMAT_1.format(bd.getDateKUSP());
            if ("12".equals(catCode))
            {
            	switch (sourCode)
            	{
            	case 0:
            		row.getCell(1).setCellValue(bd.getYearMod());
                    row.getCell(2).setCellValue(bd.getNominal());
                    row.getCell(3).setCellValue(bd.getSerial() + " " + bd.getNumber());
                    // The count is written as a number, not text, so spreadsheet formulas can use
                    // it.
                    row.getCell(4).setCellValue(bd.getSize().longValue());
                    row.getCell(5).setCellValue(bd.getResumeText());
                    row.getCell(6).setCellValue(bd.getNumDela());
                    break;
            	case 1:
            		row.getCell(1).setCellValue(bd.getYearMod());
                    row.getCell(2).setCellValue(bd.getNominal());
                    row.getCell(3).setCellValue(bd.getSerial() + " " + bd.getNumber());
                    row.getCell(4).setCellValue(bd.getSize().longValue());
                    row.getCell(5).setCellValue(bd.getResumeText());
                    row.getCell(6).setCellValue(bd.getNumKUSP());
                    row.getCell(7).setCellValue(dkusp);
                    break;
            	default:
            		row.getCell(1).setCellValue(bd.getYearMod());
                    row.getCell(2).setCellValue(bd.getNominal());
                    row.getCell(3).setCellValue(bd.getSerial() + " " + bd.getNumber());
                    row.getCell(4).setCellValue(bd.getSize().longValue());
                    row.getCell(5).setCellValue(bd.getResumeText());
                    row.getCell(6).setCellValue(bd.getNumDela());
                    row.getCell(7).setCellValue(bd.getNumKUSP());
                    row.getCell(8).setCellValue(dkusp);
                    break;
            	}
            } else 
            	if ("10".equals(catCode))
                {
                	switch (sourCode)
                	{
                	case 0:
                        row.getCell(1).setCellValue(bd.getNominal());
                        row.getCell(2).setCellValue(bd.getSerialNum());
                        row.getCell(3).setCellValue(bd.getYearSer());
                        row.getCell(4).setCellValue(bd.getBank());
                        row.getCell(5).setCellValue(bd.getControl());
                        row.getCell(6).setCellValue(bd.getClishe());
                        row.getCell(7).setCellValue(bd.getSize().longValue());
                        row.getCell(8).setCellValue(bd.getResumeText());
                        row.getCell(9).setCellValue(bd.getNumDela());
                        break;
                	case 1:
                        row.getCell(1).setCellValue(bd.getNominal());
                        row.getCell(2).setCellValue(bd.getSerialNum());
                        row.getCell(3).setCellValue(bd.getYearSer());
                        row.getCell(4).setCellValue(bd.getBank());
                        row.getCell(5).setCellValue(bd.getControl());
                        row.getCell(6).setCellValue(bd.getClishe());
                        row.getCell(7).setCellValue(bd.getSize().longValue());
                        row.getCell(8).setCellValue(bd.getResumeText());
                        row.getCell(9).setCellValue(bd.getNumKUSP());
                        row.getCell(10).setCellValue(dkusp);
                        break;
                	default:
                        row.getCell(1).setCellValue(bd.getNominal());
                        row.getCell(2).setCellValue(bd.getSerialNum());
                        row.getCell(3).setCellValue(bd.getYearSer());
                        row.getCell(4).setCellValue(bd.getBank());
                        row.getCell(5).setCellValue(bd.getControl());
                        row.getCell(6).setCellValue(bd.getClishe());
                        row.getCell(7).setCellValue(bd.getSize().longValue());
                        row.getCell(8).setCellValue(bd.getResumeText());
                        row.getCell(9).setCellValue(bd.getNumDela());
                        row.getCell(10).setCellValue(bd.getNumKUSP());
                        row.getCell(11).setCellValue(dkusp);
                        break;
                	}
                } else
                {
                	switch (sourCode)
                	{
                case 0:
                	row.getCell(1).setCellValue(bd.getCountryText());
                    row.getCell(2).setCellValue(bd.getNameText());
                    row.getCell(3).setCellValue(bd.getNominal());
                    row.getCell(4).setCellValue(bd.getSerialNum());
                    row.getCell(5).setCellValue(bd.getYearSer());
                    row.getCell(6).setCellValue(bd.getClishe());
                    row.getCell(7).setCellValue(bd.getSize().longValue());
                    row.getCell(8).setCellValue(bd.getResumeText());
                    row.getCell(9).setCellValue(bd.getNumDela());
                    break;
                case 1:
                	row.getCell(1).setCellValue(bd.getCountryText());
                    row.getCell(2).setCellValue(bd.getNameText());
                    row.getCell(3).setCellValue(bd.getNominal());
                    row.getCell(4).setCellValue(bd.getSerialNum());
                    row.getCell(5).setCellValue(bd.getYearSer());
                    row.getCell(6).setCellValue(bd.getClishe());
                    row.getCell(7).setCellValue(bd.getSize().longValue());
                    row.getCell(8).setCellValue(bd.getResumeText());
                    row.getCell(9).setCellValue(bd.getNumKUSP());
                    row.getCell(10).setCellValue(dkusp);
                    break;
                default:
                	row.getCell(1).setCellValue(bd.getCountryText());
                    row.getCell(2).setCellValue(bd.getNameText());
                    row.getCell(3).setCellValue(bd.getNominal());
                    row.getCell(4).setCellValue(bd.getSerialNum());
                    row.getCell(5).setCellValue(bd.getYearSer());
                    row.getCell(6).setCellValue(bd.getClishe());
                    row.getCell(7).setCellValue(bd.getSize().longValue());
                    row.getCell(8).setCellValue(bd.getResumeText());
                    row.getCell(9).setCellValue(bd.getNumDela());
                    row.getCell(10).setCellValue(bd.getNumKUSP());
                    row.getCell(11).setCellValue(dkusp);
                    break;
                	}
                }
        }
    }
    
    /**
     * Writes the column labels in row 1 and then, in row 2, the numbers 1 to n, one under each
     * column. The label sets match, branch for branch, the data columns in fillData and the widths
     * in getWidths.
     */
    private void prepareTable(Sheet sheet)
    {
    	Row row = createMainRow(sheet, styleBeg, styleMain, 1);
        row.setHeightInPoints(25);
        row.getCell(0).setCellValue("№ п/п");
        if ("12".equals(catCode))
        {
        	switch (sourCode)
        	{
        	case 0:
        		row.getCell(1).setCellValue("Год");
                row.getCell(2).setCellValue("Номинал");
                row.getCell(3).setCellValue("Серия и номер");
                row.getCell(4).setCellValue("Кол");
                row.getCell(5).setCellValue("Способ подделки");
                row.getCell(6).setCellValue("№ уг.д");
                break;
        	case 1:
        		row.getCell(1).setCellValue("Год");
                row.getCell(2).setCellValue("Номинал");
                row.getCell(3).setCellValue("Серия и номер");
                row.getCell(4).setCellValue("Кол");
                row.getCell(5).setCellValue("Способ подделки");
                row.getCell(6).setCellValue("№ КУ");
                row.getCell(7).setCellValue("Дата");
                break;
        	default:
        		row.getCell(1).setCellValue("Год");
                row.getCell(2).setCellValue("Номинал");
                row.getCell(3).setCellValue("Серия и номер");
                row.getCell(4).setCellValue("Кол");
                row.getCell(5).setCellValue("Способ подделки");
                row.getCell(6).setCellValue("№ уг.д");
                row.getCell(7).setCellValue("№ КУ");
                row.getCell(8).setCellValue("Дата");
                break;
        	}
        } else 
        	if ("10".equals(catCode))
            {
            	switch (sourCode)
            	{
            	case 0:
            		row.getCell(1).setCellValue("Ном.");
                    row.getCell(2).setCellValue("Серийный");
                    row.getCell(3).setCellValue("Год");
                    row.getCell(4).setCellValue("Банк");
                    row.getCell(5).setCellValue("Конт.");
                    row.getCell(6).setCellValue("Клише");
                    row.getCell(7).setCellValue("Кол-во");
                    row.getCell(8).setCellValue("Способ подделки");
                    row.getCell(9).setCellValue("№ уг.");
                    break;
            	case 1:
            		row.getCell(1).setCellValue("Ном.");
                    row.getCell(2).setCellValue("Серийный");
                    row.getCell(3).setCellValue("Год");
                    row.getCell(4).setCellValue("Банк");
                    row.getCell(5).setCellValue("Конт.");
                    row.getCell(6).setCellValue("Клише");
                    row.getCell(7).setCellValue("Кол-во");
                    row.getCell(8).setCellValue("Способ подделки");
                    row.getCell(9).setCellValue("№ КУ");
                    row.getCell(10).setCellValue("Дата");
                    break;
            	default:
            		row.getCell(1).setCellValue("Ном.");
                    row.getCell(2).setCellValue("Серийный");
                    row.getCell(3).setCellValue("Год");
                    row.getCell(4).setCellValue("Банк");
                    row.getCell(5).setCellValue("Конт.");
                    row.getCell(6).setCellValue("Клише");
                    row.getCell(7).setCellValue("Кол-во");
                    row.getCell(8).setCellValue("Способ подделки");
                    row.getCell(9).setCellValue("№ уг.");
                    row.getCell(10).setCellValue("№ КУ");
                    row.getCell(11).setCellValue("Дата");
                    break;
            	}
            } else
            {
            	switch (sourCode)
            	{
            	case 0:
            		row.getCell(1).setCellValue("Страна");
                    row.getCell(2).setCellValue("Название валюты");
                    row.getCell(3).setCellValue("Номин");
                    row.getCell(4).setCellValue("Серийный");
                    row.getCell(5).setCellValue("Год");
                    row.getCell(6).setCellValue("Клише");
                    row.getCell(7).setCellValue("Кол-во");
                    row.getCell(8).setCellValue("Способ подделки");
                    row.getCell(9).setCellValue("№ уг.");
                    break;
            	case 1:
            		row.getCell(1).setCellValue("Страна");
                    row.getCell(2).setCellValue("Название валюты");
                    row.getCell(3).setCellValue("Номин");
                    row.getCell(4).setCellValue("Серийный");
                    row.getCell(5).setCellValue("Год");
                    row.getCell(6).setCellValue("Клише");
                    row.getCell(7).setCellValue("Кол-во");
                    row.getCell(8).setCellValue("Способ подделки");
                    row.getCell(9).setCellValue("№ КУ");
                    row.getCell(10).setCellValue("Дата");
                    break;
            	default:
            		row.getCell(1).setCellValue("Страна");
                    row.getCell(2).setCellValue("Название валюты");
                    row.getCell(3).setCellValue("Номин");
                    row.getCell(4).setCellValue("Серийный");
                    row.getCell(5).setCellValue("Год");
                    row.getCell(6).setCellValue("Клише");
                    row.getCell(7).setCellValue("Кол-во");
                    row.getCell(8).setCellValue("Способ подделки");
                    row.getCell(9).setCellValue("№ уг.");
                    row.getCell(10).setCellValue("№ КУ");
                    row.getCell(11).setCellValue("Дата");
                    break;
            	}
            }
        row = createMainRow(sheet, styleBeg, styleMain, 2);
        row.setHeightInPoints(15);
        // Runs from 1 to the column count so that every created cell gets its number.
        for (int i = 1; i <= getWidths().length; i++)
            row.getCell(i - 1).setCellValue("" + i);
    }
    
    /**
     * Creates row i with one cell for each entry in getWidths. That is why later getCell calls up
     * to the last column never find a missing cell. Column 0 gets cs0 and the rest get cs1. The
     * default height is 16pt, and callers may reset it. Column widths are set again on every call,
     * in POI's units of 1/256 of a character width.
     */
    private Row createMainRow(Sheet sheet, CellStyle cs0, CellStyle cs1, int i) 
    {
        int[] w = getWidths();
        Row row = sheet.createRow(i);
        row.setHeightInPoints(16);
        for (int j = 0; j < w.length; j++)
        {
            Cell cell = row.createCell(j);
            if (j == 0)
                cell.setCellStyle(cs0);
            else
                cell.setCellStyle(cs1);
            sheet.setColumnWidth(j, w[j]);
        }
        return row;
    }
    
    /**
     * Holds one width for each report column, and the array length sets the column count for every
     * row and merged region. For catCode "12", sourCode 0, 1 and other give 7, 8 and 9 columns.
     * For "10" and for any other category they give 10, 11 and 12.
     */
    private int[] getWidths()
    {
    	if ("12".equals(catCode))
    	{
    		switch (sourCode)
        	{
        	case 0:
        		return new int[] { 2000, 1800, 2200, 4000, 2000, 7600, 2200 };
        	case 1:
        		return new int[] { 2000, 1800, 2200, 4000, 2000, 7600, 1600, 2600 };
        	default:
        		return new int[] { 2000, 1800, 2200, 4000, 2000, 7600, 2200, 1600, 2600 };
        	}
    	} else
    		if ("10".equals(catCode))
            {
    			switch (sourCode)
            	{
            	case 0:
            		return new int[] { 1400, 1400, 3000, 1400, 3600, 1300, 3000, 1200, 4700, 1700 };
            	case 1:
            		return new int[] { 1400, 1400, 3000, 1400, 3600, 1300, 3000, 1200, 4700, 1400, 1900 };
            	default:
            		return new int[] { 1400, 1400, 3000, 1400, 3600, 1300, 3000, 1200, 4700, 1700, 1400, 1900 };
            	}
            }
        else
        {
        	switch (sourCode)
        	{
        	case 0:
        		return new int[] { 1500, 3000, 3000, 1500, 3000, 1500, 3000, 1500, 4000, 1500 };
        	case 1:
        		return new int[] { 1500, 3000, 3000, 1500, 3000, 1500, 3000, 1500, 4000, 1400, 1600 };
        	default:
        		return new int[] { 1500, 3000, 3000, 1500, 3000, 1500, 3000, 1500, 4000, 1500, 1400, 1600 };
        	}
        }
    }
    
    /**
     * Chooses the sheet title text by catCode: one for "12", one for "10", and a third for any
     * other value, null included.
     */
    private String getTitle()
    {
    	if ("12".equals(catCode))
    		return "Информация о поддельных денежных билетах Банка России";
        else
        	if ("10".equals(catCode))
                return "Информация о поддельных денежных билетах Банка США";
        else
            return "Информация о поддельной иностранной валюте, кроме банкнот США";
    }
    
}
