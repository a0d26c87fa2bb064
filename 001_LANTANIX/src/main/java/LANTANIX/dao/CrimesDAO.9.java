package LANTANIX.dao;
import LANTANIX.core.Answer;
import LANTANIX.core.Crime;
import LANTANIX.core.DictUnit;
import LANTANIX.core.EverydayView;
import LANTANIX.core.Omp;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.zkoss.spring.jpa.BasicDAO;
import org.zkoss.spring.jpa.EntityNotFoundException;

@Scope("session")
@Repository
@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
public class CrimesDAO {

    @Resource
    private BasicDAO basicDAO;
    @Resource
    private SessionUser user;
		
    
	public List<Revelation> getRevelatons(Date date,String depart)
	{
		String q = "select r from Revelation r where r.deletedChar='N' and r.typeCode='R' and r.infoCard1 is not null and r.dactocard1 is not null and r.infoCard1.deletedChar='N' and r.dactocard1.deletedChar='N'";
		Map<String, Object> params = new HashMap<String, Object>();
		q+=" and TO_CHAR(r.date,'YYYYMMDD') = TO_CHAR(:date,'YYYYMMDD')";
		params.put("date", date);
		q+=" and r.departmentCode = :code";
		params.put("code", depart);
		
		List<Revelation> ret = this.basicDAO.find(q, 0, 1000, params);
		return ret;	
	}
	
	public EverydayView getEverydayView(Date day,String departmentCode)
	{
		EverydayView total = new EverydayView();		
		
		Object[] tmp = (Object[])basicDAO.findSingle("select sum(v.rev), sum(v.union), sum(v.dk), sum(v.ik) from EverydayView v where TO_CHAR(v.date,'YYYYMMDD')=TO_CHAR(?,'YYYYMMDD') and v.departmentCode=?", day,departmentCode);
		total.setRev((Long)tmp[0]);
		total.setUnion((Long)tmp[1]);
		total.setDk((Long)tmp[2]);
		total.setIk((Long)tmp[3]);
		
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
			q+=" and r.infoCard1.typeCode in (:types)";
			params.put("types", parseCodeList(type));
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
		if(ugdType==1){
			q+=" and r.infoCard1.expertz.crime.numDela is not null";
		}else if(ugdType==2){
			q+=" and r.infoCard1.expertz.crime.numDela is null";
		}
		if(areaDU!=null && areaDU.getUnitCode()!=null) {
			q+=" and r.infoCard1.expertz.crime.address.areaCode=:area";
			params.put("area", areaDU.getUnitCode());
		}
		if(startDateIK!=null){
			q+=" and (TO_CHAR(r.infoCard1.ekcRegDate,'YYYYMMDD') >= TO_CHAR(:bIKdate,'YYYYMMDD') or TO_CHAR(r.infoCard1.ekpRegDate,'YYYYMMDD') >= TO_CHAR(:bIKdate,'YYYYMMDD'))";
			params.put("bIKdate", startDateIK);
		}
		if(stopDateIK!=null){
			q+=" and (TO_CHAR(r.infoCard1.ekcRegDate,'YYYYMMDD') <= TO_CHAR(:eIKdate,'YYYYMMDD') or TO_CHAR(r.infoCard1.ekpRegDate,'YYYYMMDD') <= TO_CHAR(:eIKdate,'YYYYMMDD'))";
			params.put("eIKdate", stopDateIK);
		}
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
		if(answerDU!=null && answerDU.getUnitCode()!=null) {
			q+=" and exists (select a from Answer a where a.deletedChar = 'N' and r.postNumber=a.outNumber and TO_CHAR(r.postDate,'YYYYMMDD')=TO_CHAR(a.outDate,'YYYYMMDD') and a.formalCode=:formal)";
			params.put("formal", answerDU.getUnitCode());
		}
		q += " order by r.date";
		List<RevelationCP> ret = basicDAO.find(q, 0, -1, params);
		
		return ret;
	}
	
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
		ret = (Long)this.basicDAO.findSingle("select count(c)"+q,params);
		if(ret<=0)
			return null;
		if(ret<10)		
			return this.basicDAO.find("select c"+q+" order by c.crimeDate desc",0,-1,params);
		else
			return ret;
	}

	public List<Omp> getDeletedOMP(Crime crime) {
		return this.basicDAO.find("select omp from Omp omp where omp.deletedChar='Y' and omp.crime=?", crime);		
	}
	
	public List<OmpJournal> getDeletedOmpJournal(Crime crime)
	{
		return this.basicDAO.find("select jomp from OmpJournal jomp where jomp.deletedChar='Y' and jomp.omp.crime=?", crime);
	}
}
