package LANTANIX.dao;

import LANTANIX.core.Address;
import LANTANIX.core.Crime;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Evidence;
import LANTANIX.core.Expertz;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.OmpJournal;
import LANTANIX.core.PapilonText;
import LANTANIX.core.SubjectPortret;
import java.util.Calendar;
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

@Repository
@Scope("session")
@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
public class CrimesDAO {

	@Resource
	private BasicDAO basicDAO;

	@Resource
	private SessionUser user;

	@Resource 
	private PersonDAO personDAO;

	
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
			List<Address> lp = basicDAO.find(q, 0, 1, params);
			if (lp!=null && !lp.isEmpty()) {
				return lp.get(0);
			} else {
				basicDAO.persist(add);
			}
		}
		return add;
	}
	
	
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
			
			save(papilon.getIk(), null);
		}
	}
	
	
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
	
	@Transactional(readOnly=false)
	public boolean save (InfoCard ik, DictUnit depart) {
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
	
	private void autoNumber(InfoCard ik, DictUnit depart) {
		String area = ik.getExpertz().getCrime().getAddress().getAreaCode();
		String year = ""+Calendar.getInstance().get(Calendar.YEAR);
		String q;
		Map<String, Object> params = new HashMap<String, Object> ();
		params.put("dep", depart.getUnitCode());
		params.put("year", year);
		params.put("type", ik.getTypeCode());
		if ("1".equals(depart.getReferCode())) {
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
	
	@Transactional(readOnly=false)
	public void save (ForExpertz fe) {
		fe.setUserId(user.getUser().getId());
		if (fe.getId() == null) {
			basicDAO.persist(fe);
		} else {
			basicDAO.merge(fe);
		}
	}
	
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
		List<DictUnit> crimes = DictionariesDAO.getValues("CrimeSynonyms");
		saveAddress(papilon);
		Crime crime = new Crime();
		crime.setUserId(user.getUser().getId());
		crime.setKategory("1");
		crime.setRegDate(papilon.getRegDate());
		crime.setNumDela(papilon.getUgd().substring(0, papilon.getUgd().length()<20?papilon.getUgd().length():20));
		crime.setCrimeDate(papilon.getCrimeDate());
		crime.setAddressExtText(papilon.getAddress());
		crime.setAddress(papilon.getAddr());
		String ekc = user.getUser().getDepartmentCode();
		//может быть пусто
		if (ekc==null || ekc.length()==0) {
			ekc = "07";
		}
		crime.setDepartmentCode(ekc);
		crime.setUkNum(papilon.getStat());
		DictUnit ok = null;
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
		addr = save(addr);
		papilon.setAddr(addr);
	}
	
	private static String ignore []= {"г. санкт-петербург,","г. санкт-петербург","г.санкт-петербург,","г.санкт-петербург",
		"санкт-петербург,","санкт-петербург"};
	private String getStreet (String address) {
		String street = address.trim();
		for (int i=0;i<ignore.length;i++){
			if (street.toLowerCase().startsWith(ignore[i])) {
				street = street.substring(ignore[i].length()).trim();
			}
		}
		return street.length()<64?street:street.substring(0, 64); 
	}

}
