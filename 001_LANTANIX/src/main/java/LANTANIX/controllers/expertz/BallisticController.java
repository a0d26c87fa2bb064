/*
 * Edits the ballistic section of an expertise record. On compose it takes the Expertz from the
 * enclosing Cell and looks up Code1 in the VidBalistic dictionary. For a stored record in the
 * arms, ammo, bullets or sleeves groups, it loads four extra fields from T_SYS_EXPERTZ and creates
 * empty ones for any that are missing. The getIs* predicates sort the chosen type by unit code and
 * decide what onOK writes: the checked resume codes, or the group-07 fields, into Code2 and Text2.
 * onSave stores the four fields.
 */
package LANTANIX.controllers.expertz;

import LANTANIX.core.AField;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("ballisticWin")
public class BallisticController
{
	/**
	 * One checkbox row per ResumeFireArms entry. active records whether du's code is among the
	 * codes held in the record's Text2.
	 */
	public class	FAresume{
		public	Boolean	active = false;
		public	DictUnit	du;
		
		public FAresume(DictUnit du)
		{
			super();
			this.du = du;
		}
	}
	@Resource
	private Window		ballisticWin;
	@Resource
	private Listbox		vidLB;				// вид экспертизы
	@Resource
	private Textbox		partsTB;			// размер партии (только для боеприпасов 07-группы)
	@Resource
	private AFieldDAO	aFieldDAO;

	private Expertz		expertz;
	
	private DictUnit	expType;
	private AField		calibr;	 			// калибр
	private AField		model;				// модель ОА
	private AField		numFact; 			// заводской номер
	private AField		numPart; 			// парт. номер
	private String		faParts;
	private String		another;
	/**
	 * Built once by getResumes and reused after that, so checkbox changes live in these objects
	 * until getFullResumes joins them into a string.
	 */
	private List<FAresume>	inst = null;

	private AnnotateDataBinder binder;

	//-- Get/Set
	//-----------------------------------------------
	public Expertz getExpertz()
	{
		return expertz;
	}

	public void setExpertz(Expertz expertz)
	{
		this.expertz = expertz;
	}

	public DictUnit getExpType()
	{
		return expType;
	}

	public void setExpType(DictUnit expType)
	{
		this.expType = expType;
	}

	public AField getCalibr()
	{
		return calibr;
	}

	public void setCalibr(AField calibr)
	{
		this.calibr = calibr;
	}

	public AField getModel()
	{
		return model;
	}

	public void setModel(AField model)
	{
		this.model = model;
	}

	public AField getNumFact()
	{
		return numFact;
	}

	public void setNumFact(AField numFact)
	{
		this.numFact = numFact;
	}

	public AField getNumPart()
	{
		return numPart;
	}

	public void setNumPart(AField numPart)
	{
		this.numPart = numPart;
	}

	public String getFaParts()
	{
		return faParts;
	}

	public void setFaParts(String faParts)
	{
		this.faParts = faParts;
	}

	public String getAnother()
	{
		return another;
	}

	public void setAnother(String another)
	{
		this.another = another;
	}

	@AfterCompose
	public void doAfterCompose()
	{
		Component component = ballisticWin.getParent().getParent();
		if (component instanceof Cell)
		{
			Cell cell = (Cell) component;
			setExpertz((Expertz) cell.getAttribute("expertz"));
			expType	 = DictionariesDAO.getValue("VidBalistic",expertz.getCode1());
			// For a new record (null id), or a type outside the four groups, nothing is loaded,
			// and all four fields are created empty below.
			if (expertz.getId() != null && ( getIsArms() || getIsAmmo() || getIsBullets() || getIsSleeves() ) )
			{ // получить или создать доп. признаки
				calibr = aFieldDAO.getAField("T_SYS_EXPERTZ", expertz.getId(), "Calibre");
				model = aFieldDAO.getAField("T_SYS_EXPERTZ", expertz.getId(), "Model");
				numFact = aFieldDAO.getAField("T_SYS_EXPERTZ", expertz.getId(), "FactoryNumber");
				numPart = aFieldDAO.getAField("T_SYS_EXPERTZ", expertz.getId(), "PartsNumber");
			}
			// Each field is checked separately, so if only some stored fields exist, only the
			// missing ones are created empty.
			if (calibr == null)
				calibr = newAField("Calibre");
			if (model == null)
				model = newAField("Model");
			if (numFact == null)
				numFact = newAField("FactoryNumber");
			if (numPart == null)
				numPart = newAField("PartsNumber");
			// Group 07 edits Code2 and Text2 directly as the parts size and free text, in place of
			// the resume list.
			if (getIs07())
			{
				faParts = expertz.getCode2();
				another = expertz.getText2();
			}
			// binder is created only when the window sits in a Cell; onMainChange relies on it.
			binder = new AnnotateDataBinder(ballisticWin);
			Events.sendEvent("onResumeDefine", CommonModel.getParentWindow(ballisticWin), ballisticWin);
		}
	}

	private AField newAField(String name)
	{
		AField ret = new AField();

		ret.setName(name);
		// For an unsaved record this id is null; onSave fills it in before storing.
		ret.setRecordId(expertz.getId());
		ret.setTable("T_SYS_EXPERTZ");
		ret.setValue("");
		return ret;
	}

	// ----------------------
	public List<DictUnit> getExpTypes()
	{
		// A leading entry with an empty value, followed by the VidBalistic dictionary entries.
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("VidBalistic", ret);
		return ret;
	}

	public List<DictUnit> getFireArms()
	{
		// Same layout as getExpTypes, drawn from VidFireArms.
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("VidFireArms", ret);
		return ret;
	}
	public List<DictUnit> getBullets()
	{
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("ResumeBullets", ret);
		return ret;
	}
	public List<DictUnit> getSleeves()
	{
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit du = new DictUnit();
		du.setValue("");
		ret.add(du);
		DictionariesDAO.addValues("ResumeSleeves", ret);
		return ret;
	}

	public List<FAresume> getResumes()
	{
		if(inst == null){
			inst = new ArrayList<FAresume>();
			// Text2 holds the comma-joined codes written by getFullResumes; each entry whose code
			// isCodePresent finds there starts out checked.
			List<DictUnit> ldu = DictionariesDAO.getValues("ResumeFireArms");
			for( DictUnit du : ldu ){
				FAresume fa = new FAresume(du);
				if( DictionariesDAO.isCodePresent(expertz.getText2(), du.getUnitCode()) ){
					fa.active = true;
				}
				inst.add(fa);
			}
		}
		return inst;
	}
	//-- determ field's view
	//-----------------------------------
	public Boolean getIsArms(){
		// The groups do not overlap: 01–06 arms, 07 alone, 08–11 ammo, 12–15 bullets, 16–18
		// sleeves. A null type or any other code makes every predicate false.
		if( expType !=null &&( 
			"01".equals(expType.getUnitCode()) ||
			"02".equals(expType.getUnitCode()) ||
			"03".equals(expType.getUnitCode()) ||
			"04".equals(expType.getUnitCode()) ||
			"05".equals(expType.getUnitCode()) ||
			"06".equals(expType.getUnitCode())
		) ){
			return true;
		} else
			return false;
	}
	public Boolean getIs07(){
		if( expType != null && "07".equals(expType.getUnitCode()) ){
			return true;
		} else
			return false;
	}
	public Boolean getIsAmmo(){
		if( expType !=null && (
			"08".equals(expType.getUnitCode()) ||
			"09".equals(expType.getUnitCode()) ||
			"10".equals(expType.getUnitCode()) ||
			"11".equals(expType.getUnitCode())
		) ){
			return true;
		} else
			return false;
	}
	public Boolean getIsBullets(){
		if( expType !=null && (
			"12".equals(expType.getUnitCode()) ||
			"13".equals(expType.getUnitCode()) ||
			"14".equals(expType.getUnitCode()) ||
			"15".equals(expType.getUnitCode())
		) ){
			return true;
		} else
			return false;
	}
	public Boolean getIsSleeves(){
		if( expType !=null && (
			"16".equals(expType.getUnitCode()) ||
			"17".equals(expType.getUnitCode()) ||
			"18".equals(expType.getUnitCode())
		) ){
			return true;
		} else
			return false;
	}

	public void onMainChange(Event e)
	{
		// Rebinds after the main property changes, so the fields for the matching group show or
		// hide.
		binder.loadAll();
	}

	// ----------------------
	public void onOK()
	{
		// validate throws before expertz is changed, so a rejected OK leaves the record as it was.
		validate();  // валидация полей данных
		if( expType != null ){
			expertz.setCode1( expType.getUnitCode()  );
		}
		// Arms and ammo never include 07, so at most one of these two branches writes Text2.
		if ( getIsArms() || getIsAmmo() ){  // список ТО пропишется только для оруж и боеприпасов
			expertz.setText2(getFullResumes());
		}
		if( getIs07() ){	//--- особая галиматья: урезанный состав полей
			expertz.setCode2( faParts );
			expertz.setText2( another );
		}
	}
	private void validate(){
		if( expType != null && expType.getUnitCode() != null ){
			if( getIs07() ){ // особая галиматья: только для 07 группы
				// For example, a 21-character parts size is rejected and the error is shown on
				// partsTB itself.
				if( partsTB.getValue() != null && partsTB.getValue().length() > 20 ){
					throw new WrongValueException(partsTB,"Значения длиннее 20-ти символов не допустимы.");
				}
			}
		} else {
			// A missing type, or a type without a code, puts the error on the type list box.
			throw new WrongValueException(vidLB,"Задайте значение для поля: \"Вид экспертизы/исследования по объекту\".");
		}
		
	}

	public void onSave(Event e)
	{
		// Uses the same four groups as doAfterCompose; for other types the extra fields are not
		// stored.
		if ( getIsArms() || getIsAmmo() || getIsBullets() || getIsSleeves() )
		{
    		// Fields created before the record had an id get the record's current id here, just
    		// before saving.
    		if( calibr.getRecordId() == null )	calibr.setRecordId( expertz.getId() );
    		if( model.getRecordId() == null )	model.setRecordId( expertz.getId() );
    		if( numFact.getRecordId() == null )	numFact.setRecordId( expertz.getId() );
    		if( numPart.getRecordId() == null )	numPart.setRecordId( expertz.getId() );
    		
			aFieldDAO.save(calibr);
			aFieldDAO.save(model);
			aFieldDAO.save(numFact);
			aFieldDAO.save(numPart);
		}
	}
	/**
	 * Joins the codes of checked rows in list order. For example, checked rows 02 and 05 give
	 * "02,05"; no checked rows give "".
	 */
	private	String	getFullResumes(){
		String	 ret = "";
		
		for( FAresume far : inst ){
			if( far.active ){
				if( ret.length() > 0 )	ret += ",";
				ret += far.du.getUnitCode();
			}
		}
		return ret;
	}
}
