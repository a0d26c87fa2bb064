/*
 * Stores filter values for a search as a mutable bean: department, case number, crime and kusp
 * date ranges, an address with Beg/End bounds for home, korp and flat, DictUnit selections,
 * free-text fields, Boolean flags and a DictUnit list. The only logic is the field defaults and
 * getNoNoUGD. All five Boolean flags start false, crList starts empty, and getNoNoUGD derives the
 * negation of noUGD at call time. Fields can be set in any order. No setter validates its value or
 * relates it to another field.
 */
package LANTANIX.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// картотека по преступлениям

public class SearchCrime
{

    private DictUnit department; // УОП ГУ
    private String numDela;

    /**
     * Starts false, so getNoNoUGD returns true on a fresh instance. Storing null through setNoUGD
     * makes getNoNoUGD throw NullPointerException when it unboxes the value.
     */
    private Boolean noUGD = false;

    private DictUnit category;

    private Date crimeDateBeg; // дата совершения преступления
    private Date crimeDateEnd;

    private DictUnit om;
    private String kusp;

    /**
     * Like the crime and rev date pairs, these are independent fields. Nothing checks that Beg is
     * before End. The setters keep the caller's Date object, so later mutation of that Date
     * changes the stored criterion.
     */
    private Date kuspDateBeg;
    private Date kuspDateEnd;

    private DictUnit region;
    private String city; // адрес
    private DictUnit area;
    private String street;

    /**
     * Home, korp and flat each come as a Beg/End pair of Strings. They are kept as text, so
     * nothing here compares them numerically or requires End to be set when Beg is.
     */
    private String homeBeg;
    private String homeEnd;
    private String korpBeg;
    private String korpEnd;
    private String flatBeg;
    private String flatEnd;
    /**
     * Stored separately from addrExtText; nothing here ties the text to a selected addrExtension.
     */
    private DictUnit addrExtension;
    private String addrExtText;

    private String inFabula; // в содержании или фабуле

    private DictUnit vidCrime; // вид преступления
    private DictUnit subVid; // вид преступления
    
    private String ikNumber; // номер карты интеллектуального поиска

    /**
     * These two flags and anotherOnly and maxControlOnly start false. As Boolean objects they can
     * also hold null, which their getters return unchanged.
     */
    private Boolean isRevelations = false;
    private Boolean isUnions = false;

    private Date revDateBeg;
    private Date revDateEnd;

    private DictUnit revelDU;
    private DictUnit depRevDU;

    private DictUnit evidenceType;

    private DictUnit sposob;

    private Boolean anotherOnly = false;
    private Boolean maxControlOnly = false;

    /**
     * Initialised to an empty ArrayList, so getCrList is non-null until setCrList(null) is called.
     */
    private List<DictUnit> crList = new ArrayList<DictUnit>();

    public DictUnit getDepartment()
    {
        return department;
    }

    public void setDepartment(DictUnit department)
    {
        this.department = department;
    }

    public String getNumDela()
    {
        return numDela;
    }

    public void setNumDela(String numDela)
    {
        this.numDela = numDela;
    }

    public Boolean getNoUGD()
    {
        return noUGD;
    }

    public void setNoUGD(Boolean noUGD)
    {
        this.noUGD = noUGD;
    }
    
    /**
     * Negation computed on every call, so noUGD false gives true. It keeps no cached value, so it
     * always matches the latest setNoUGD.
     */
    public Boolean getNoNoUGD() {
    	return !noUGD;
    }

    public DictUnit getCategory()
    {
        return category;
    }

    public void setCategory(DictUnit category)
    {
        this.category = category;
    }

    public Date getCrimeDateBeg()
    {
        return crimeDateBeg;
    }

    public void setCrimeDateBeg(Date crimeDateBeg)
    {
        this.crimeDateBeg = crimeDateBeg;
    }

    public Date getCrimeDateEnd()
    {
        return crimeDateEnd;
    }

    public void setCrimeDateEnd(Date crimeDateEnd)
    {
        this.crimeDateEnd = crimeDateEnd;
    }

    public DictUnit getOm()
    {
        return om;
    }

    public void setOm(DictUnit om)
    {
        this.om = om;
    }

    public String getKusp()
    {
        return kusp;
    }

    public void setKusp(String kusp)
    {
        this.kusp = kusp;
    }

    public Date getKuspDateBeg()
    {
        return kuspDateBeg;
    }

    public void setKuspDateBeg(Date kuspDateBeg)
    {
        this.kuspDateBeg = kuspDateBeg;
    }

    public Date getKuspDateEnd()
    {
        return kuspDateEnd;
    }

    public void setKuspDateEnd(Date kuspDateEnd)
    {
        this.kuspDateEnd = kuspDateEnd;
    }

    public DictUnit getRegion()
    {
        return region;
    }

    public void setRegion(DictUnit region)
    {
        this.region = region;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public DictUnit getArea()
    {
        return area;
    }

    public void setArea(DictUnit area)
    {
        this.area = area;
    }

    public String getStreet()
    {
        return street;
    }

    public void setStreet(String street)
    {
        this.street = street;
    }

    public String getHomeBeg()
    {
        return homeBeg;
    }

    public void setHomeBeg(String homeBeg)
    {
        this.homeBeg = homeBeg;
    }

    public String getHomeEnd()
    {
        return homeEnd;
    }

    public void setHomeEnd(String homeEnd)
    {
        this.homeEnd = homeEnd;
    }

    public String getKorpBeg()
    {
        return korpBeg;
    }

    public void setKorpBeg(String korpBeg)
    {
        this.korpBeg = korpBeg;
    }

    public String getKorpEnd()
    {
        return korpEnd;
    }

    public void setKorpEnd(String korpEnd)
    {
        this.korpEnd = korpEnd;
    }

    public String getFlatBeg()
    {
        return flatBeg;
    }

    public void setFlatBeg(String flatBeg)
    {
        this.flatBeg = flatBeg;
    }

    public String getFlatEnd()
    {
        return flatEnd;
    }

    public void setFlatEnd(String flatEnd)
    {
        this.flatEnd = flatEnd;
    }

    public DictUnit getAddrExtension()
    {
        return addrExtension;
    }

    public void setAddrExtension(DictUnit addrExtension)
    {
        this.addrExtension = addrExtension;
    }

    public String getAddrExtText()
    {
        return addrExtText;
    }

    public void setAddrExtText(String addrExtText)
    {
        this.addrExtText = addrExtText;
    }

    public String getInFabula()
    {
        return inFabula;
    }

    public void setInFabula(String inFabula)
    {
        this.inFabula = inFabula;
    }

    public DictUnit getVidCrime()
    {
        return vidCrime;
    }

    public void setVidCrime(DictUnit vidCrime)
    {
        this.vidCrime = vidCrime;
    }

    public DictUnit getSubVid()
    {
        return subVid;
    }

    public void setSubVid(DictUnit subVid)
    {
        this.subVid = subVid;
    }

    public String getIkNumber() {
		return ikNumber;
	}

	public void setIkNumber(String ikNumber) {
		this.ikNumber = ikNumber;
	}

	/**
	 * Returns the stored Boolean object directly. Callers that unbox it into a boolean get a
	 * NullPointerException if null was stored.
	 */
	public Boolean getIsRevelations()
    {
        return isRevelations;
    }

    public void setIsRevelations(Boolean isRevelations)
    {
        this.isRevelations = isRevelations;
    }

    public Boolean getIsUnions()
    {
        return isUnions;
    }

    public void setIsUnions(Boolean isUnions)
    {
        this.isUnions = isUnions;
    }

    public Date getRevDateBeg()
    {
        return revDateBeg;
    }

    public void setRevDateBeg(Date revDateBeg)
    {
        this.revDateBeg = revDateBeg;
    }

    public Date getRevDateEnd()
    {
        return revDateEnd;
    }

    public void setRevDateEnd(Date revDateEnd)
    {
        this.revDateEnd = revDateEnd;
    }

    public DictUnit getRevelDU()
    {
        return revelDU;
    }

    public void setRevelDU(DictUnit revelDU)
    {
        this.revelDU = revelDU;
    }

    public DictUnit getDepRevDU()
    {
        return depRevDU;
    }

    public void setDepRevDU(DictUnit depRevDU)
    {
        this.depRevDU = depRevDU;
    }

    public DictUnit getEvidenceType()
    {
        return evidenceType;
    }

    public void setEvidenceType(DictUnit evidenceType)
    {
        this.evidenceType = evidenceType;
    }

    public DictUnit getSposob()
    {
        return sposob;
    }

    public void setSposob(DictUnit sposob)
    {
        this.sposob = sposob;
    }

    public Boolean getAnotherOnly()
    {
        return anotherOnly;
    }

    public void setAnotherOnly(Boolean anotherOnly)
    {
        this.anotherOnly = anotherOnly;
    }

    public Boolean getMaxControlOnly()
    {
        return maxControlOnly;
    }

    public void setMaxControlOnly(Boolean maxControlOnly)
    {
        this.maxControlOnly = maxControlOnly;
    }

    /**
     * Returns the field's own list, not a copy, so changes made through it alter this search
     * object.
     */
    public List<DictUnit> getCrList()
    {
        return crList;
    }

    /**
     * Replaces the reference, so the caller's list is shared with this object afterwards.
     */
    public void setCrList(List<DictUnit> crList)
    {
        this.crList = crList;
    }

}
