/*
 * Builds the creation and change history for the person selected in personModel, and opens the
 * audit of any record the user picks. getAllCreates makes one CreateData entry for the person and
 * for each dactocard, photo, bad document, sample and episode, plus each revelation that crimesDAO
 * returns for dactocards, photos and samples. It then sorts all entries by update date.
 * onClick$changes passes the clicked record's id to AuditViewController.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.forms.AuditViewController;
import LANTANIX.core.AbstractBean;
import LANTANIX.core.BadDoc;
import LANTANIX.core.CreateData;
import LANTANIX.core.Crime;
import LANTANIX.core.Dactocard;
import LANTANIX.core.Photo;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.Sample;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.PersonModel;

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
@AppliedTo("histPersWin")

public class HistPersonController
{
	@Resource
	private Window histPersWin;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private PersonModel personModel;
	
	
	private static final String pageName="Личность. История создания и изменения данных.";
	private static final String fileName="components/header.zul";
	
	private AnnotateDataBinder binder;
	
	public String getPageName() {
		return pageName;
	}

	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Runs after the window's components exist, which the binder needs to resolve annotations;
	 * loadAll then fills every bound component from the controller's getters.
	 */
	@AfterCompose
	public void afterCompose() 
	{	
		binder=new AnnotateDataBinder(histPersWin);
		binder.loadAll();
	}
	
	public List<CreateData> getAllCreates()
	{
		List<CreateData> ret=new ArrayList<CreateData>();
		// The department comes from the user that CreateData reports for the bean, not from the
		// person record itself.
		CreateData cr=new CreateData("Основное описание личности", personModel.getSelectedPerson());
		cr.setDepText(cr.getUser().getDepartmentText());
		ret.add(cr);
		
		for(Dactocard d : personModel.getDactocards())
		{
			cr=new CreateData("Дактилокарта № "+d.getPapilonNum(),d);
			cr.setDepText(cr.getUser().getDepartmentText());
			ret.add(cr);
			
			// Revelations are fetched per dactocard and take their department from the revelation,
			// not from a user.
			List<Revelation> lr=crimesDAO.getRevelations(d);
			for(Revelation r : lr)
			{
				cr=new CreateData("Раскрытие. Дактилоскопия.",r);
				cr.setDepText(r.getDepartText());
				ret.add(cr);
			}
		}
		
		for(Photo p : personModel.getPhotos())
		{
			cr=new CreateData("Фотография",p);
			cr.setDepText(cr.getUser().getDepartmentText());
			ret.add(cr);
			
			List<RevelationCP> lrcp=crimesDAO.getRevelations(p);
			for(RevelationCP rc : lrcp)
			{
				cr=new CreateData("Раскрытие. Портреты.",rc);
				cr.setDepText(rc.getDepartText());
				ret.add(cr);
			}
		}
		
		for(BadDoc b : personModel.getBadDocs())
		{
			cr=new CreateData("Поддельные банкноты",b);
			cr.setDepText(b.getDepartmentText());
			ret.add(cr);
		}
		
		for(Sample s : personModel.getSamples())
		{
			cr=new CreateData("Образец",s);
			cr.setDepText(cr.getUser().getDepartmentText());
			ret.add(cr);
			
			List<Revelation> lr=crimesDAO.getRevelations(s);
			for(Revelation r : lr)
			{
				cr=new CreateData("Раскрытие",r);
				// The type code only refines the label: "02", "03" and "04" each pick a specific
				// name, while any other code, or null, keeps the generic one.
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
		
		for(Crime c : personModel.getEpizodes())
		{
			cr=new CreateData("Эпизод",c);
			cr.setDepText(c.getDepartmentText());
			ret.add(cr);
		}
		
		// bubble sort by update date, oldest first
		if(ret.size()>1)
		{
			// A pass swaps each neighbour pair whose later item is older, and the loop ends after
			// a pass with no swap, when cr stays null. For dates 3,1,2 the first pass gives 1,3,2
			// and then 1,2,3, and the second pass ends it. Because before is strict, equal dates
			// keep the order in which they were gathered.
			do
			{
				cr=null;
				for(int i=1;i<ret.size();i++)
				{
					if(ret.get(i).getBean().getUpdateDt().before(ret.get(i-1).getBean().getUpdateDt()))
					{
						// Removing i-1 moves item i down to i-1, so inserting cr at i completes
						// the swap.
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
		// getOrigin gives the event from the component that was actually clicked, which must carry
		// an AbstractBean under "record"; if it is missing, rec is null and getId throws.
		AbstractBean rec=(AbstractBean)ev.getOrigin().getTarget().getAttribute("record");
		
		AuditViewController.view(histPersWin,rec.getId());
	}


}
