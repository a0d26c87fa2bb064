/*
 * Stores the filter values for one search as a mutable bean: numbers, Beg/End date pairs, address
 * parts, DictUnit selections, a DictUnit list and Boolean flags, each exposed through a plain
 * getter and setter. Apart from field defaults, the only logic is the four getNoNo* getters, which
 * return the negation of the matching no* flag. They compute it on each call, so they always
 * reflect the last setter call. Callers may set fields in any order. Nothing links or validates
 * fields against each other.
 */
package LANTANIX.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// рег. журнал заявлений о преступлении

public class SearchCP
{

    /**
     * Each Beg/End date pair here and below is two independent fields. Nothing checks that Beg
     * precedes End or that both are set. Each setter keeps the caller's Date object itself rather
     * than a copy, so later mutation of that Date changes the stored criterion.
     */
    private String cpNumber;
    private Date cpDateBeg;
    private Date cpDateEnd;

    private String ugdNumber;

    private DictUnit category;

    private Date crimeDateBeg; // дата совершения преступления
    private Date crimeDateEnd;

    private String city; // адрес
    private DictUnit area;
    private String street;
    private String house; // номер дома
    private String korp; // номер корпуса
    private String flat; // номер квартиры

    private DictUnit vidCrime; // вид преступления
    private DictUnit subVid; // вид преступления

    /**
     * Starts true, and the no* flags and spblo start false, so a fresh instance reports these
     * values without any setter call. Because they are Boolean objects, a setter may also store
     * null here.
     */
    private Boolean isLastYearOnly = true;
    private Boolean noUgd = false;

    private String crimePolicy; // способы совершения преступления
    
    private DictUnit region;
    private Boolean spblo = false; // исключить все регионы, кроме Ленобласти
    
    private DictUnit om;
    private String kusp;

    private String comment;

    private Date begRevelDate;
    private Date endRevelDate;

    private Date begUnionDate;
    private Date endUnionDate;

    private Date begDateUnreg;
    private Date endDateUnreg;
    private String unregText;

    private Date begDateCheck;
    private Date endDateCheck;
    private Boolean noRevel = false;


    private Boolean noUnion = false;
    private Boolean noUnreg = false;
    private Boolean noCheck = false;

    /**
     * Starts as an empty ArrayList, so getCrList returns a non-null list until setCrList is called
     * with null.
     */
    private List<DictUnit> crList = new ArrayList<DictUnit>();

    private DictUnit revelDepartDU; // раскрывшее отделение

    private String answers;


    public String getCpNumber()
    {
        return cpNumber;
    }

    public void setCpNumber(String cpNumber)
    {
        this.cpNumber = cpNumber;
    }

    public Date getCpDateBeg()
    {
        return cpDateBeg;
    }

    public void setCpDateBeg(Date cpDateBeg)
    {
        this.cpDateBeg = cpDateBeg;
    }

    public Date getCpDateEnd()
    {
        return cpDateEnd;
    }

    public void setCpDateEnd(Date cpDateEnd)
    {
        this.cpDateEnd = cpDateEnd;
    }

    public String getUgdNumber()
    {
        return ugdNumber;
    }

    public void setUgdNumber(String ugdNumber)
    {
        this.ugdNumber = ugdNumber;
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

    public String getHouse()
    {
        return house;
    }

    public void setHouse(String house)
    {
        this.house = house;
    }

    public String getKorp()
    {
        return korp;
    }

    public void setKorp(String korp)
    {
        this.korp = korp;
    }

    public String getFlat()
    {
        return flat;
    }

    public void setFlat(String flat)
    {
        this.flat = flat;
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

    /**
     * Returns true on an untouched instance because of the field default, and returns null if a
     * caller stored null.
     */
    public Boolean getIsLastYearOnly()
    {
        return isLastYearOnly;
    }

    public void setIsLastYearOnly(Boolean isLastYearOnly)
    {
        this.isLastYearOnly = isLastYearOnly;
    }

    public Boolean getNoUgd()
    {
        return noUgd;
    }

    public void setNoUgd(Boolean noUgd)
    {
        this.noUgd = noUgd;
    }
    
    /**
     * Computed from noUgd on each call, never stored: with the default false it returns true.
     * Negating the Boolean unboxes it, so after setNoUgd(null) this getter throws
     * NullPointerException.
     */
    public Boolean getNoNoUgd() {
    	return !noUgd;
    }

    public String getCrimePolicy()
    {
        return crimePolicy;
    }

    public void setCrimePolicy(String crimePolicy)
    {
        this.crimePolicy = crimePolicy;
    }

    public DictUnit getRegion()
    {
        return region;
    }

    public void setRegion(DictUnit region)
    {
        this.region = region;
    }

    public Boolean getSpblo()
    {
        return spblo;
    }

    public void setSpblo(Boolean spblo)
    {
        this.spblo = spblo;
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

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public Date getBegRevelDate()
    {
        return begRevelDate;
    }

    public void setBegRevelDate(Date begRevelDate)
    {
        this.begRevelDate = begRevelDate;
    }

    public Date getEndRevelDate()
    {
        return endRevelDate;
    }

    public void setEndRevelDate(Date endRevelDate)
    {
        this.endRevelDate = endRevelDate;
    }

    public Date getBegUnionDate()
    {
        return begUnionDate;
    }

    public void setBegUnionDate(Date begUnionDate)
    {
        this.begUnionDate = begUnionDate;
    }

    public Date getEndUnionDate()
    {
        return endUnionDate;
    }

    public void setEndUnionDate(Date endUnionDate)
    {
        this.endUnionDate = endUnionDate;
    }

    public Date getBegDateUnreg()
    {
        return begDateUnreg;
    }

    public void setBegDateUnreg(Date begDateUnreg)
    {
        this.begDateUnreg = begDateUnreg;
    }

    public Date getEndDateUnreg()
    {
        return endDateUnreg;
    }

    public void setEndDateUnreg(Date endDateUnreg)
    {
        this.endDateUnreg = endDateUnreg;
    }

    public String getUnregText()
    {
        return unregText;
    }

    public void setUnregText(String unregText)
    {
        this.unregText = unregText;
    }

    public Boolean getNoRevel()
    {
        return noRevel;
    }

    public void setNoRevel(Boolean noRevel)
    {
        this.noRevel = noRevel;
    }
    
    /**
     * Same inversion as getNoNoUgd, over noRevel. It follows whatever setNoRevel stored last, and
     * a stored null makes this call throw NullPointerException.
     */
    public Boolean getNoNoRevel() {
    	return !noRevel;
    }
    
    public Boolean getNoUnion()
    {
        return noUnion;
    }

    public void setNoUnion(Boolean noUnion)
    {
        this.noUnion = noUnion;
    }
    
    /**
     * Negation of noUnion at call time, for example true while noUnion keeps its default false. A
     * null noUnion throws on unboxing.
     */
    public Boolean getNoNoUnion() {
    	return !noUnion;
    }

    public Boolean getNoUnreg()
    {
        return noUnreg;
    }

    public void setNoUnreg(Boolean noUnreg)
    {
        this.noUnreg = noUnreg;
    }

    /**
     * Negation of noUnreg at call time, with the same default and the same null behaviour as the
     * other getNoNo* getters.
     */
    public Boolean getNoNoUnreg() {
    	return !noUnreg;
    }

    public Date getBegDateCheck()
    {
        return begDateCheck;
    }

    public void setBegDateCheck(Date begDateCheck)
    {
        this.begDateCheck = begDateCheck;
    }

    public Date getEndDateCheck()
    {
        return endDateCheck;
    }

    public void setEndDateCheck(Date endDateCheck)
    {
        this.endDateCheck = endDateCheck;
    }

    public Boolean getNoCheck()
    {
        return noCheck;
    }

    public void setNoCheck(Boolean noCheck)
    {
        this.noCheck = noCheck;
    }
    
    /**
     * Negation of noCheck at call time. It returns true on a fresh instance and throws
     * NullPointerException if noCheck was set to null.
     */
    public Boolean getNoNoCheck() {
    	return !noCheck;
    }

    /**
     * Returns the live list held by the field, not a copy, so adding or removing items through the
     * result changes this object's criteria.
     */
    public List<DictUnit> getCrList()
    {
        return crList;
    }

    /**
     * Replaces the list reference itself, so the caller's list becomes the one later returned by
     * getCrList, and later edits to it show through.
     */
    public void setCrList(List<DictUnit> crList)
    {
        this.crList = crList;
    }

    public DictUnit getRevelDepartDU()
    {
        return revelDepartDU;
    }

    public void setRevelDepartDU(DictUnit revelDepartDU)
    {
        this.revelDepartDU = revelDepartDU;
    }

    public String getAnswers()
    {
        return answers;
    }

    public void setAnswers(String answers)
    {
        this.answers = answers;
    }


}
