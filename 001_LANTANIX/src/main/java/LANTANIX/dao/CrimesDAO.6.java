package LANTANIX.dao;

import LANTANIX.core.DictUnit;
import LANTANIX.core.SearchIK;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Scope("session")
@Repository
@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
public class CrimesDAO {

	/**
	 * Splits a comma separated list of codes (optionally quoted) into named
	 * parameters and returns the parameter placeholders for an IN clause.
	 */
	private static String bindCodeList(Map<String, Object> params, String prefix, String codes) {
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
			q+=" and UPPER(SUBSTR(ik.giacpFIO,2)) like :makecomm";
			 params.put("makecomm", search.getCdsMakeComment().trim().toUpperCase().replace('*', '%'));
		}
		if (search.getCdsSendComment()!=null && search.getCdsSendComment().trim().length()>0)
		{
			q+=" and UPPER(SUBSTR(ik.giacpRegNum,2)) like :sendcomm";
			 params.put("sendcomm", search.getCdsSendComment().trim().toUpperCase().replace('*', '%'));
		}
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
}
