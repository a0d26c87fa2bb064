/*
 * Binds the automotive-technical section of an expertise record to its window. On compose it takes
 * the Expertz from an attribute of the Cell two levels up. When the record's Code1 is not a DTP
 * code, it loads the record's extra attribute set from the DAO, or creates an empty one tied to
 * the record. It then loads the bindings and tells the parent window this section exists. onOK
 * writes the bound values back and fills a default Code1; onSave stores the extra set only in the
 * non-DTP case.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.core.SpecialPartAuto;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ExpertzDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("autoDTPWin")
public class AutoDTPController
{
	@Resource
	private Window			autoDTPWin;
	@Resource
	private ExpertzDAO		expertzDAO;
	private Expertz			expertz;
	private SpecialPartAuto	spart;			// специфические признаки авто-тех. экспертизы
	private AnnotateDataBinder binder;

	public Expertz getExpertz()
	{
		return expertz;
	}

	public void setExpertz(Expertz expertz)
	{
		this.expertz = expertz;
	}

	public SpecialPartAuto getSpart()
	{
		return spart;
	}

	public void setSpart(SpecialPartAuto spart)
	{
		this.spart = spart;
	}

	@AfterCompose
	public void doAfterCompose()
	{
		// The window must sit two levels under a Cell that carries the "expertz" attribute; in any
		// other layout, expertz is not set here.
		Component component = autoDTPWin.getParent().getParent();
		if (component instanceof Cell)
		{
			Cell cell = (Cell) component;
			setExpertz((Expertz) cell.getAttribute("expertz"));
			if (getNotDTP())
			{
				spart = null;
				// A record with a null id has not been stored yet, so there is no extra set to
				// fetch.
				if (expertz.getId() != null)
				{
					spart = expertzDAO.getSpecialPart(expertz);
				}
				if (spart == null)
				{ // получить или создать набор доп. признаков
					spart = new SpecialPartAuto();
					spart.setExpertz(expertz);
				}
			}
		}
		binder = new AnnotateDataBinder(autoDTPWin);
		binder.loadAll();
		// The event data is autoDTPWin itself, so the parent window's handler receives this
		// section's window.
		Events.sendEvent("onResumeDefine", CommonModel.getParentWindow(autoDTPWin), autoDTPWin);
	}

	// ----------------------
	public List<DictUnit> getResumes()
	{
		// The list starts with an entry whose value is empty, followed by the entries of the
		// Autotech_resume dictionary.
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("");
		ret.add(tmp);
		DictionariesDAO.addValues("Autotech_resume", ret);
		return ret;
	}

	public List<DictUnit> getResumesDTP()
	{
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit tmp = new DictUnit();
		tmp.setValue("-- не определено --");
		ret.add(tmp);
		DictionariesDAO.addValues("ResumeDTP", ret);
		return ret;
	}
	public List<DictUnit>	getSubtypes(){
		List<DictUnit> ret = new ArrayList<DictUnit>();

		// Filtered by the record's genus code, and unlike the other lists it has no leading blank
		// entry.
		DictionariesDAO.addValues("ImprssmntExhibit", expertz.getGenusCode(), ret);
		return ret;
	}

	// ----------------------
	public Boolean getIsDTP()
	{
		// Only these three codes count as DTP. A null Code1 gives false, because equals is called
		// on the literal.
		if ("01-02".equals(expertz.getCode1()) || "01-03".equals(expertz.getCode1())
				|| "01-06".equals(expertz.getCode1()))
		{
			return true;
		} else
		{
			return false;
		}
	}

	public Boolean getNotDTP()
	{
		return !getIsDTP();
	}

	public void onMainChange(Event e)
	{
	}
	public void onSelect$subtypeLB()
	{
		// Reloads every binding so that fields depending on the chosen subtype are redrawn.
		binder.loadAll();
	}
	
	// ----------------------
	public void onOK()
	{
		// saveAll runs first so that a blank value bound into Code1 still gets the default. For
		// example, a Code1 of "  " trims to length 0 and becomes "01-01".
		binder.saveAll();
		if (expertz.getCode1() == null || expertz.getCode1().trim().length() == 0)
		{ // если тип экспертизы не определен, подразумевается основная экспертиза
			expertz.setCode1("01-01");
		}
	}

	public void onSave(Event e)
	{
		// In the DTP case spart is never assigned here, so nothing is saved.
		if (getNotDTP() && spart != null)
		{
			expertzDAO.save(spart);
		}
	}
}
