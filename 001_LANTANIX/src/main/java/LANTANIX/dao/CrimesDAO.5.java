package LANTANIX.dao;

import LANTANIX.core.DictUnit;
import LANTANIX.core.InfoCard;
import LANTANIX.core.SearchCP;
import LANTANIX.core.SearchIK;
import LANTANIX.core.SearchOMP;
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

	@SuppressWarnings({
		"rawtypes", "unchecked" })
	public List<Object> getIKlist(String accType, SearchIK search, String dep, int sortType) {
		if (dep == null || accType == null || search == null) {
			return null;
		}
		Map params = new HashMap();
		DictUnit depDU = DictionariesDAO.getValue("Regions-EKC", dep);
		String q = "select ik from InfoCard ik where ik.deletedChar='N'"
				+ (this.getIKquery(params, accType, search, dep)) + this.getOrderPart(sortType, "1".equals(depDU.getReferCode()));
		List<Object> ret = basicDAO.find(q, 0, -1, params);
		for (Iterator<Object> iterator = ret.iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			setParameters((InfoCard) obj, "1".equals(depDU.getReferCode()));
		}
		return ret;
	}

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



}
