/*
 * Builds the creation and change history for the check selected in crimeModel, and opens the audit
 * of any record the user picks. getAllCreates branches on the check's runtime type. A DactFolder
 * adds its ADIS ORMs and dactocards, a SampleFolder adds its samples, and a PhotoCheck adds the
 * portraits and photos of its links, and each of these branches adds the revelations that
 * crimesDAO finds for those items. The result is sorted by update date the same way as the person
 * history, and onClick$changes passes the clicked record's id to AuditViewController.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.forms.AuditViewController;
import LANTANIX.core.AbstractBean;
import LANTANIX.core.AdisORM;
import LANTANIX.core.CreateData;
import LANTANIX.core.DactFolder;
import LANTANIX.core.DactInFolder;
import LANTANIX.core.DictUnit;
import LANTANIX.core.PhotoCheck;
import LANTANIX.core.PhotoCheckLink;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.Sample;
import LANTANIX.core.SampleFolder;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("histSampleWin")

public class HistSampleController
{
	@Resource
	private Window histSampleWin;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	
	
	private static final String pageName="Проверка. История создания и изменения данных.";
	private static final String fileName="components/header.zul";
	
	private AnnotateDataBinder binder;
	
	public String getPageName() {
		return pageName;
	}

	public String getFileName() {
		return fileName;
	}
	
	@AfterCompose
	public void afterCompose() 
	{	
		// The binder can only resolve annotations once the window is composed, so it is built
		// here; loadAll then pulls every bound value from the controller's getters.
		binder=new AnnotateDataBinder(histSampleWin);
		binder.loadAll();
	}
	
	public List<CreateData> getAllCreates()
	{
		List<CreateData> ret=new ArrayList<CreateData>();
		CreateData cr;
		
		AbstractBean check=crimeModel.getSelectedCheck();
		// The check entry is created before the type is known but added only in a matching branch.
		// A check that is none of the three types therefore yields an empty list.
		cr=new CreateData("Описание проверки",check);
		if(check instanceof DactFolder)
		{
			cr.setDepText(((DactFolder)check).getDepartmentText());
			ret.add(cr);
			
			// ORMs take their department from the ORM record, while the dactocards below take it
			// from their creating user.
			for(AdisORM orm : crimeAccountDAO.getAdisORM((DactFolder)check))
			{
				cr=new CreateData("ОРМ по АДИС № "+orm.getNumber(), orm);
				cr.setDepText(orm.getDepartmentText());
				ret.add(cr);
			}
			
			for(DactInFolder dif : crimeAccountDAO.getDactInFolders((DactFolder)check))
			{
				// The entry wraps the dactocard inside the link, not the link itself, so the sort
				// and the audit use the dactocard's date and id.
				cr=new CreateData("Дактилокарта № "+dif.getDact().getPapilonNum(),dif.getDact());
				cr.setDepText(cr.getUser().getDepartmentText());
				ret.add(cr);
				
				List<Revelation> lr=crimesDAO.getRevelations(dif.getDact());
				for(Revelation r : lr)
				{
					cr=new CreateData("Раскрытие. Дактилоскопия.",r);
					cr.setDepText(r.getDepartText());
					ret.add(cr);
				}
			}
		}
		else if(check instanceof SampleFolder)
		{
			cr.setDepText(((SampleFolder)check).getDepartmentText());
			ret.add(cr);
			
			for(Sample s : crimeAccountDAO.getSamples((SampleFolder)check))
			{
				cr=new CreateData("Образец", s);
				cr.setDepText(cr.getUser().getDepartmentText());
				ret.add(cr);
			
				List<Revelation> lr=crimesDAO.getRevelations(s);
				for(Revelation r : lr)
				{
					cr=new CreateData("Раскрытие",r);
					// Only codes "02", "03" and "04" rename the entry; any other code, including
					// null, keeps the generic label.
					String tc=r.getInfoCard1().getTypeCode();
				
					if("02".equals(tc))
					{
						cr.setName("Раскрытие. Обувь.");
					}
					else
					{
						if("03".equals(tc))
						{
							cr.setName("Раскрытие. Орудия взлома.");
						}
						else
						{
							if("04".equals(tc))
							{
								cr.setName("Раскрытие. Протекторы шин.");
							}
						}
					}
				
					cr.setDepText(r.getDepartText());
					ret.add(cr);
				}
			}
		}
		else if(check instanceof PhotoCheck)
		{
			cr.setDepText(((PhotoCheck)check).getDepartmentText());
			ret.add(cr);
			
			for(PhotoCheckLink l : ((PhotoCheck)check).getLinks())
			{				
				// Only links whose deleted flag is "N", in any case, are listed; a null flag fails
				// this test, so that link is skipped.
				if("N".equalsIgnoreCase(l.getDeletedChar()))
				{
					if(l.getCp()!=null)
					{
						// One portrait can add two entries that wrap the same bean, and therefore
						// share its update date. The first is added when both date07 and number07
						// are set, the second when both date and number are set.
						if(l.getCp().getDate07()!=null && l.getCp().getNumber07()!=null)
						{
							cr=new CreateData("Субъективный портрет № "+l.getCp().getNumber07(), l.getCp());
							// The department for the first entry comes from the "Regions-EKC"
							// dictionary under key "07", not from the portrait's own department.
							DictUnit du=DictionariesDAO.getValue("Regions-EKC", "07");
							cr.setDepText(du.getValue());
							ret.add(cr);
						}
						
						if(l.getCp().getDate()!=null && l.getCp().getNumber()!=null)
						{
							cr=new CreateData("Субъективный портрет № "+l.getCp().getNumber(), l.getCp());
							cr.setDepText(l.getCp().getDepartmentText());
							ret.add(cr);
						}
						
						// Revelations are looked up whenever the portrait exists, even when
						// neither dated entry above was added.
						List<RevelationCP> lrcp=crimesDAO.getRevelations(l.getCp());
						for(RevelationCP rc : lrcp)
						{
							cr=new CreateData("Раскрытие. Портреты.",rc);
							cr.setDepText(rc.getDepartText());
							ret.add(cr);
						}
					}
					
					// A link can hold both a portrait and a photo, and each is handled
					// independently.
					if(l.getPhoto()!=null)
					{
						cr=new CreateData("Фотография",l.getPhoto());
						cr.setDepText(cr.getUser().getDepartmentText());
						ret.add(cr);
						
						List<RevelationCP> lrcp=crimesDAO.getRevelations(l.getPhoto());
						for(RevelationCP rc : lrcp)
						{
							cr=new CreateData("Раскрытие. Портреты.",rc);
							cr.setDepText(rc.getDepartText());
							ret.add(cr);
						}
					}
				}
			}
		}
		
		// bubble sort by update date, oldest first
		if(ret.size()>1)
		{
			// Swaps repeat until a full pass makes none. For example, dates 2,2,1 give 2,1,2 then
			// 1,2,2 over the first two passes; the equal dates are never swapped with each other.
			do
			{
				cr=null;
				for(int i=1;i<ret.size();i++)
				{
					if(ret.get(i).getBean().getUpdateDt().before(ret.get(i-1).getBean().getUpdateDt()))
					{
						cr=ret.get(i-1);
						ret.remove(i-1);
						ret.add(i, cr);
					}
				}
			}while(cr!=null);
		}
		
		return ret;
	}

	public void onClick$changes(ForwardEvent ev)
	{
		// The clicked component must hold an AbstractBean under "record"; its id selects which
		// audit trail opens in histSampleWin.
		AbstractBean rec=(AbstractBean)ev.getOrigin().getTarget().getAttribute("record");
		
		AuditViewController.view(histSampleWin,rec.getId());
	}
}
