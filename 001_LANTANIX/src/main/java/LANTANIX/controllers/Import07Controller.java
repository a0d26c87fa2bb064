/*
 * Imports records from a set of DBF tables, read from a folder path saved as an AField record,
 * into the database through ImportsDAO, driven by seven buttons on one ZK window. Each button
 * handler checks the user's department code, hides its button and starts a worker thread. Each
 * thread reads its table row by row, skips deleted rows, finds existing entities by their old
 * keys, and creates or updates the rest. It moves its progress meter and finally appends counts to
 * the resume textbox, activating the desktop around every component change. Step three links only
 * dactocards and folders already stored by steps one and two. Steps five and six resolve info
 * cards that step four stores.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.InfoController;
import LANTANIX.controllers.forms.AutoAddDictsController;
import LANTANIX.core.AField;
import LANTANIX.core.Address;
import LANTANIX.core.Answer;
import LANTANIX.core.Crime;
import LANTANIX.core.DactFolder;
import LANTANIX.core.DactInFolder;
import LANTANIX.core.Dactocard;
import LANTANIX.core.DictUnit;
import LANTANIX.core.Expertz;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Person;
import LANTANIX.core.Revelation;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.AuditDAO;
import LANTANIX.dao.DBF_Table;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.ImportsDAO;
import LANTANIX.dao.SessionUser;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.DesktopUnavailableException;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Progressmeter;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("import07Win")
public class Import07Controller {

	/**
	 * Root of the data binder and source of the desktop every worker thread activates before
	 * touching components.
	 */
	@Resource
	private Window import07Win;
	
	/**
	 * Textbox for the import folder; onClick$savePath copies its bound value into aField through
	 * the binder.
	 */
	@Resource
	private Textbox path;
	
	/**
	 * Log of import results, built line by line by addTextln and extended by addText.
	 */
	@Resource
	private Textbox resume;
	
	@Resource
	private AFieldDAO aFieldDAO;
	
	@Resource
	private AuditDAO auditDAO;
	
	@Resource
	private ImportsDAO importsDAO;
	
	/**
	 * Year used by step four to pick rows by registration date; yearValidate parses it into
	 * testYear.
	 */
	@Resource
	private Textbox yearTextbox;
	
	/**
	 * Each synNN button and pmNN meter pair belongs to one import step: the click handler hides
	 * the button and the matching thread drives the meter to 100. Only step four's thread makes
	 * its button visible again, so the other buttons stay hidden for the life of this controller
	 * instance.
	 */
	@Resource
	private Button syn01;
	
	@Resource
	private Progressmeter pm01;
	
	@Resource
	private Button syn02;
	
	@Resource
	private Progressmeter pm02;
	
	@Resource
	private Button syn03;
	
	@Resource
	private Progressmeter pm03;
	
	@Resource
	private Button syn04;
	
	@Resource
	private Progressmeter pm04;
	
	@Resource
	private Button syn05;
	
	@Resource
	private Progressmeter pm05;
	
	@Resource
	private Button syn06;
	
	@Resource
	private Progressmeter pm06;
	
	@Resource
	private Button syn07;
	
	@Resource
	private Progressmeter pm07;
	
	/**
	 * Current user; every action handler compares its department code with "07" before doing
	 * anything.
	 */
	@Resource
	private SessionUser sessionUser;
	
	/**
	 * Used at once as the table, record id and name of the AField row that stores the import
	 * folder path.
	 */
	private static final String servPath07 = "FOR_SERVER_PATH_07";
	
	/**
	 * Header title exposed through getPageName, with getFileName naming the header page that shows
	 * it.
	 */
	private static final String pageName = "Импорт дактилоскопии из системы 'Флинт'.";
	private static final String fileName = "components/header.zul";
	
	public String getPageName() {
		return pageName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Lowercase marker searched for inside name fields to spot corpse cards; it also becomes the
	 * last name of the persons created for them.
	 */
	private static final String CORPSE = "труп";
	
	/**
	 * Written by yearValidate on the UI thread before step four's thread starts, and read by that
	 * thread to filter rows.
	 */
	private int testYear = 0;
	
	private AnnotateDataBinder binder;
	
	/**
	 * Holds the import folder; after savePath its value ends with "/", so file names can be
	 * appended directly, as in aField.getValue() + "subj.dbf".
	 */
	public AField aField = new AField();
	
	/**
	 * Runs once after the window is composed. It loads the stored folder record or builds an
	 * unsaved one with an empty value, then binds it and defaults the year to the current calendar
	 * year.
	 */
	@AfterCompose
	public void afterCompose(){
		//Получим сохраненный путь к файлам импорта
		aField = aFieldDAO.getAField(servPath07, servPath07, servPath07);
		// A new record is only kept in memory here; it reaches the database the first time
		// onClick$savePath runs.
		if (aField == null){
			aField = new AField();
			aField.setTable(servPath07);
			aField.setRecordId(servPath07);
			aField.setName(servPath07);
			aField.setValue("");
		}
		// The binder is created after aField is settled so that loadAll shows the saved path in
		// the path textbox.
		binder = new AnnotateDataBinder(import07Win);
		binder.loadAll();
		
		// Clears the log so each window starts with an empty result list.
		resume.setValue("");
		
		yearTextbox.setValue(Calendar.getInstance().get(Calendar.YEAR) + "");
	}

	/**
	 * Saves the folder path typed by the user, after the department check.
	 */
	public void onClick$savePath(Event e){
		if (!"07".equals(sessionUser.getUser().getDepartmentCode())) {
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		}
		// Copies the textbox content into aField.value through the binder before normalisation.
		binder.saveComponent(path);
		
		// A null path becomes "", so later file names resolve against the process working
		// directory. Any other value gets a trailing slash, e.g. "D:/import" becomes "D:/import/".
		if (aField.getValue() == null){
			aField.setValue("");
		}else{
			if (!aField.getValue().endsWith("/")){
				aField.setValue(aField.getValue() + "/");
			}
		}
		
		aFieldDAO.save(aField);		
		
		// Reloads bindings so the textbox shows the normalised path with the added slash.
		binder.loadAll();
	}
	
	/**
	 * Checks for subj.dbf, the table step one reads, in the saved folder; getSubjExist returns the
	 * opposite for bindings that need a positive flag.
	 */
	public Boolean getSubjNoExist(){
		File file = new File(aField.getValue() + "subj.dbf");
		if (file!= null && file.exists()){
			return false;
		}else{
			return true;
		}
	}
	
	public Boolean getSubjExist(){
		return !getSubjNoExist();
	}
	
	/**
	 * Parses the year text in base 10 and accepts only values from 1980 up to the current year.
	 * For example "1979" fails and "abc" fails parsing; each failure is shown on the textbox as a
	 * WrongValueException.
	 */
	public void yearValidate(){
		String val = yearTextbox.getValue();
		// Reset first, so a failed parse leaves testYear at 0 rather than a previous year.
		testYear = 0;
		try{
			testYear = Integer.parseInt(val, 10);
		}catch (NumberFormatException nfe){
			throw new WrongValueException(yearTextbox, "Год не распознан.");
		}
		if (testYear > Calendar.getInstance().get(Calendar.YEAR)){
			throw new WrongValueException(yearTextbox, "Год еще не наступил.");
		}
		
		if (testYear < 1980){
			throw new WrongValueException(yearTextbox, "Неверное значение.");
		}
	}
	
	/////////////////////////////////////////////////////////////////////
	//Дактокарты
	public void onClick$syn01(Event e){
		// Same department gate as every other handler; the exception stops the click before any
		// thread is created.
		if (!"07".equals(sessionUser.getUser().getDepartmentCode())) {
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		}		
		// Hiding the button keeps the same step from being started twice on this window while its
		// thread runs.
		syn01.setVisible(false);
		
		ImportThread01 task = new ImportThread01();
		// Server push must be enabled before the thread starts, because the thread updates pm01
		// and the log through Executions.activate on this desktop.
		import07Win.getDesktop().enableServerPush(true);
		Executions.deactivate(import07Win.getDesktop());
		task.start();
	}
	
	
	/////////////////////////////////////////////////////////////////////
	//Подшивы
    public void onClick$syn02(Event e){
    	if (!"07".equals(sessionUser.getUser().getDepartmentCode())) {
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		}	
    	syn02.setVisible(false);
    	
		ImportThread02 task = new ImportThread02();
		import07Win.getDesktop().enableServerPush(true);
		Executions.deactivate(import07Win.getDesktop());
		task.start();
    }
	
	
	/////////////////////////////////////////////////////////////
	//Привязка дактокарт к подшивам
    public void onClick$syn03(Event e){
    	if (!"07".equals(sessionUser.getUser().getDepartmentCode())) {
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		}	
    	syn03.setVisible(false);
    	
		ImportThread03 task = new ImportThread03();
		import07Win.getDesktop().enableServerPush(true);
		Executions.deactivate(import07Win.getDesktop());
		task.start();
    }
    
    
	/////////////////////////////////////////////////////////////////////
	//Информационные карты
    public void onClick$syn04(Event e){
    	if (!"07".equals(sessionUser.getUser().getDepartmentCode())) {
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		}
    	
    	//Проверка введенного года
		yearValidate();

    	// The year box is disabled as well, because step four's thread keeps reading testYear
    	// while it runs; the thread enables both again at its end.
    	syn04.setVisible(false);
    	yearTextbox.setDisabled(true);
    	
		ImportThread04 task = new ImportThread04();
		import07Win.getDesktop().enableServerPush(true);
		Executions.deactivate(import07Win.getDesktop());
		task.start();
    }
	
	/**
	 * Step four: reads stor_crd.dbf and, for rows registered in testYear, either updates the info
	 * card already stored under the row ID or builds a crime, expertise and info card chain.
	 * sumCrime, sumExp and sumIK count new objects. sum counts cards that were changed or
	 * reissued.
	 */
	public class ImportThread04 extends Thread{
		@Override
		public void run() {
			
			int sumCrime = 0;
			int sumExp = 0;
			int sumIK = 0;
			
			int sum = 0;
			
			// Starts below zero so the first row, at 0%, always triggers a meter update.
			int procent = -1;
	    	
			File file = new File(aField.getValue() + "stor_crd.dbf");
			DBF_Table table = new DBF_Table(file);
			// Record count estimated as file size over record size. The header is included, so the
			// value can be a little larger than the real row count and the meter can stay below
			// 100 until the final update.
			int maxRecord = (int)(file.length()/table.getRecordSize());
			
			long total = 0;
			while (table.next()){
				// total is a long so total * 100 cannot overflow. The meter changes only when the
				// whole percent rises, so at most about a hundred desktop activations happen per
				// table.
				if ((total * 100 / maxRecord) > procent){
					procent = (int)(total * 100 / maxRecord);
					try 
					{
						// Activation waits until the desktop is free for this thread; the finally
						// block always deactivates, even when activation threw.
						Executions.activate(import07Win.getDesktop());
						pm04.setValue((procent <= 100?procent:100));
					}
					catch (DesktopUnavailableException e) {
						e.printStackTrace();
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally
					{
						Executions.deactivate(import07Win.getDesktop());
					}
				}
				
				// Deleted rows are skipped but still counted in total, so progress stays tied to
				// the row position.
				if (!table.isDeletedRow()){
					String ID = table.getField(0).trim();
					String REG_N = table.getField(1).trim();
					String REG_DATE = table.getField(2).trim();
					// A date starting with "0" gets that first zero replaced by "2", e.g.
					// "00230415" becomes "20230415".
					if (REG_DATE.startsWith("0")){
						REG_DATE = REG_DATE.replaceFirst("0", "2");
					}
					// A date ending in "00" keeps its first seven characters and gets "1" added,
					// e.g. "20230400" becomes "20230401".
					if (REG_DATE.endsWith("00")){
						REG_DATE = REG_DATE.substring(0, 7) + "1";
					}
					
					String PREST_DATE = table.getField(8).trim();
					if (PREST_DATE.startsWith("0")){
						PREST_DATE = PREST_DATE.replaceFirst("0", "2");
					}
					if (PREST_DATE.endsWith("00")){
						PREST_DATE = PREST_DATE.substring(0, 7) + "1";
					}
					
					// Each empty date is filled from the other. When both are empty, REG_DATE
					// stays empty and the year check below skips the row.
					if ("".equals(REG_DATE)){
						REG_DATE = PREST_DATE;
					}
					
					if ("".equals(PREST_DATE)){
						PREST_DATE = REG_DATE;
					}
					
					//Если дата пусто или не начинается с нужного года то пропускаем такую запись.
					if ("".equals(REG_DATE) || !REG_DATE.startsWith(testYear + "")){
					}else{
					
					
					// Only rows whose REG_DATE starts with testYear get here; with testYear 2023,
					// "20230415" passes and "20220415" is skipped. A PREST_DATE sorting before
					// "19700101" takes its first three characters from REG_DATE, e.g. "10230312"
					// with REG_DATE "20230415" becomes "20230312".
					if ("19700101".compareTo(PREST_DATE) > 0){
						PREST_DATE = REG_DATE.substring(0, 3) + PREST_DATE.substring(3);
					}
					
					String TAIL_CNT = table.getField(16).trim();
					String ARMS = table.getField(17).trim();
					String ADIS = table.getField(18).trim();
					
					// The counts stay 0 when a field is empty or not a whole number, because the
					// parse exceptions are swallowed.
					int tails = 0;
					int arms = 0;
					int adis = 0;
					
					try{
						tails = Integer.parseInt(TAIL_CNT,10);
					}catch(NumberFormatException e){}
					
					try{
						arms = Integer.parseInt(ARMS,10);
					}catch(NumberFormatException e){}
					
					try{
						adis = Integer.parseInt(ADIS,10);
					}catch(NumberFormatException e){}
										
					String COMM = table.getField(21).trim();
					// Comments are cut to 2047 characters before being stored or compared.
					if (COMM.length() > 2047){
						COMM = COMM.substring(0, 2047);
					}

					String isCDS = table.getField(29).trim();
					String textCDS = table.getField(30).trim();
					
					// Rows already imported are matched by their old key. Each field is compared,
					// the card is saved only when something changed, and each such save counts
					// once in sum.
					InfoCard ik = importsDAO.getInfoCard(ID);
					if (ik != null){
						
						boolean saveNeeded = false;
						
						// Forces the card's department code to "07".
						if (!"07".equals(ik.getEkcDepartmentCode())){
							ik.setEkcDepartmentCode("07");
							saveNeeded = true;
						}
						
						if (!REG_N.equals(ik.getEkcRegNum())){
							ik.setEkcRegNum(REG_N);
							saveNeeded = true;
						}
						
						// The registration date is only filled when missing and is never
						// overwritten; an unparsable date leaves it null.
						if (ik.getEkcRegDate() == null){
							try {
								Date regDate = DictionariesDAO.DBF_FORMAT.parse(REG_DATE);
								ik.setEkcRegDate(regDate);
								saveNeeded = true;
							} catch (ParseException e) {}
						}
					
						//Пустые значения заменяем нулями
						if (ik.getTotal() == null){
							// Null counts are replaced by 0 so the comparisons below can unbox
							// them. These replacements alone do not mark the card for saving.
							ik.setTotal(0);
						}
						if (ik.getPalm() == null){
							ik.setPalm(0);
						}
						if (ik.getPapilonFinger() == null){
							ik.setPapilonFinger(0);
						}
						
						// The finger count is derived as total minus palm, e.g. total 10 and palm
						// 2 give 8. It is recomputed after each of the two changes, so the last
						// value uses both new numbers.
						if (ik.getTotal() != tails){
							ik.setTotal(tails);
							ik.setFinger(ik.getTotal() - ik.getPalm());
							saveNeeded = true;
						}
						
						if (ik.getPalm() != arms){
							ik.setPalm(arms);
							ik.setFinger(ik.getTotal() - ik.getPalm());
							saveNeeded = true;
						}
						
						if (ik.getPapilonFinger() != adis){
							ik.setPapilonFinger(adis);
							saveNeeded = true;
						}
						
						//comment
						if (ik.getComment() == null){
							// A null comment becomes "" so that an empty COMM counts as unchanged.
							ik.setComment("");
						}
						
						if (!COMM.equals(ik.getComment())){
							ik.setComment(COMM);
							saveNeeded = true;
						}
						
						//Отправка в ЦДС
						if ("T".equals(isCDS)){
							// The flag follows the table exactly: "T" sets it and any other value
							// clears it.
							if (!ik.getIsSendCDS()){
								ik.setIsSendCDS(true);
								saveNeeded = true;
							}
						}else{
							if (ik.getIsSendCDS()){
								ik.setIsSendCDS(false);
								saveNeeded = true;
							}
						}
						
						// Text is compared with equals, so a null stored text differs even from an
						// empty COMM-style value and gets replaced.
						if (!textCDS.equals(ik.getSendCDStext())){
							ik.setSendCDStext(textCDS);
							saveNeeded = true;
						}
						
						//Если нужно то сохраняем
						if (saveNeeded){
							// sum here counts updated cards, not new ones.
							importsDAO.save(ik);
							sum++;
						}
							
					}else{
						
						// No card is stored under this ID, so a crime is searched for or created
						// using the location fields. An OM longer than six characters is dropped.
						String OM = table.getField(3).trim();
						if (OM.length() > 6){
							OM = "";
						}
						String KP = table.getField(4).trim();
						
						String UGD = table.getField(5).trim();
						
						// The district code is padded to two characters, e.g. "5" becomes "05"; an
						// empty value becomes "0".
						String RAY_N = table.getField(6).trim();
						if (RAY_N.length() < 2){
							RAY_N = "0" + RAY_N;
						}
						
						String VID_PR = table.getField(7).trim();
																		
						String CITY = table.getField(10).trim();
						String STREET = table.getField(11).trim();
						String HOME = table.getField(12).trim();
						String SUBHOME = table.getField(13).trim();
						String APPART = table.getField(14).trim();
						
						// PLACE is cut to 255 characters.
						String PLACE = table.getField(15).trim();
						if (PLACE.length() > 255){
							PLACE = PLACE.substring(0, 255);
						}	
						
						//Регион получим по коду района
						
						String REGION = getRegionCodeByAreaCode(RAY_N);
						
						//Новый код вида происшествия: первые два символа - код, полный - подкод
						String v1 = getNewVidPrest(VID_PR, HOME);						
						// A mapped code longer than two characters is split into code and subcode,
						// e.g. "07-03" gives v1 "07" and v2 "07-03", while "12" gives v1 "12" and
						// an empty v2.
						String v2 = "";
						if (v1.length() > 2){
							v2 = v1;
							v1 = v1.substring(0, 2);
						}
						
						//Найдем происшествие
						Crime crime = importsDAO.getCrime(PREST_DATE, RAY_N, OM, KP, UGD, REGION, CITY, STREET, HOME, SUBHOME, APPART);
						// No crime matched all eleven values, so a new crime, a placeholder
						// expertise and a new info card are stored in that order, each counted in
						// its own total.
						if (crime == null){
							crime = new Crime();
							crime.setAddress(new Address());
							crime.setDepartmentCode("07");
							crime.setOldKey(ID);
							
							// The crime date is set only for an eight-character date that parses.
							if (PREST_DATE.length() == 8){
								try {
									crime.setCrimeDate(DictionariesDAO.DBF_FORMAT.parse(PREST_DATE));
								} catch (ParseException e) {}
							}
							
							crime.getAddress().setAreaCode(RAY_N);
							crime.setOm(OM);
							crime.setKusp(KP);
							crime.setNumDela(UGD);
							crime.getAddress().setRegionCode(REGION);
							crime.getAddress().setCity(CITY);
							crime.getAddress().setStreet(STREET);
							crime.getAddress().setHouse(HOME);
							crime.getAddress().setKorpus(SUBHOME);
							crime.getAddress().setFlat(APPART);
							crime.setAddressExtText(PLACE);
							crime.setKategory("1");
							crime.setCrimeCode(v1);
							crime.setCrimeSubCode(v2);
														
							importsDAO.save(crime);
							sumCrime++;
							
							
							//Для нового происшествия создаем фиктивную экспертизу
							
							Expertz exp = new Expertz();
							// The placeholder expertise has "-" as its number and initiator. All
							// four of its dates equal REG_DATE, or stay unset if that date does
							// not parse.
							exp.setNumber("-");
							exp.setTypeCode("01");
							exp.setInitorCode("-");
							
							try {
								Date d = DictionariesDAO.DBF_FORMAT.parse(REG_DATE);
								exp.setArrivalDate(d);
								exp.setStartDate(d);
								exp.setEndDate(d);
								exp.setConclusionDate(d);
							} catch (ParseException e) {}
							
							exp.setGenusCode("09");
							exp.setCrime(crime);
							exp.setDepartmentCode("07");
							exp.setGroupCode("071");
							importsDAO.save(exp);
							sumExp++;
							
							
							//Создаем информационную карту
							ik = new InfoCard(exp, null);
							
							// The new card points at the expertise; its counts come from the
							// parsed integers, so empty fields give 0.
							ik.setTypeCode("01");
							ik.setSubTypeCode("01");
							ik.setEkcRegNum(REG_N);
							
							try {
								ik.setEkcRegDate(DictionariesDAO.DBF_FORMAT.parse(REG_DATE));
							} catch (ParseException e) {}
							
							ik.setTotal(tails);
							ik.setPalm(arms);
							// The finger count is tails minus arms, e.g. 10 and 4 give 6.
							ik.setFinger(tails - arms);
							
							ik.setPapilonFinger(adis);
							ik.setPapilonPalm(0);
							ik.setOldKey(ID);
							
							//insert comm
							ik.setComment(COMM);
							
							//Отправка в ЦДС
							if ("T".equals(isCDS)){
								// The flag is only set to true here; otherwise it keeps whatever
								// default the new card has.
								ik.setIsSendCDS(true);
							}
							if (textCDS.length() > 0){
								ik.setSendCDStext(textCDS);
							}
							
							importsDAO.save(ik);
							sumIK++;
							
						}else{
							//Происшествие уже есть
							boolean saveNeed = false;
							
							// For an existing crime only blank fields are filled, and the crime is
							// saved only if at least one of them received a non-empty value. The
							// old key counts even when ID is empty.
							if (crime.getOldKey() == null || crime.getOldKey().trim().length() == 0){
								crime.setOldKey(ID);							
								saveNeed = true;
							}
							
							// PLACE is assigned even when empty, but an empty value does not by
							// itself cause a save.
							if (crime.getAddressExtText() == null || crime.getAddressExtText().trim().length() == 0){
								crime.setAddressExtText(PLACE);
								if (crime.getAddressExtText().length() > 0){
									saveNeed = true;
								}						
							}
							
							if (crime.getCrimeCode() == null || crime.getCrimeCode().trim().length() == 0){
								crime.setCrimeCode(v1);
								if (crime.getCrimeCode().length() > 0){
									saveNeed = true;
								}						
							}
							
							if (crime.getCrimeSubCode() == null || crime.getCrimeSubCode().trim().length() == 0){
								crime.setCrimeSubCode(v2);
								if (crime.getCrimeSubCode().length() > 0){
									saveNeed = true;
								}						
							}
							
							if (saveNeed){
								importsDAO.save(crime);
							}
							
							// An expertise found for the crime decides whether a placeholder is
							// needed or an existing card can be reused.
							Expertz exp = importsDAO.getExpertz(crime);
							
							// The crime has no expertise, so a placeholder expertise and a new
							// card are created as in the new-crime branch.
							if (exp == null){
								//Происшествие есть а экспертизы нет, создаем фиктивную экспертизу		
								exp = new Expertz();
								exp.setNumber("-");
								exp.setTypeCode("01");
								exp.setInitorCode("-");
								try {
									Date d = DictionariesDAO.DBF_FORMAT.parse(REG_DATE);
									exp.setArrivalDate(d);
									exp.setStartDate(d);
									exp.setEndDate(d);
									exp.setConclusionDate(d);
								} catch (ParseException e1) {}								
								exp.setGenusCode("09");
								exp.setCrime(crime);
								exp.setDepartmentCode("07");
								exp.setGroupCode("071");
								importsDAO.save(exp);
								sumExp++;
								
								//Создаем информационную карту
								ik = new InfoCard(exp, null);
								
								ik.setTypeCode("01");
								ik.setSubTypeCode("01");
								ik.setEkcRegNum(REG_N);
								
								try {
									ik.setEkcRegDate(DictionariesDAO.DBF_FORMAT.parse(REG_DATE));
								} catch (ParseException e1) {}
								
								// Counts are taken only from non-empty fields, and the palm only
								// when the total is present, e.g. TAIL_CNT "" with ARMS "3" gives
								// total 0 and palm 0.
								ik.setTotal(0);
								ik.setPalm(0);
								if (TAIL_CNT.length() > 0){
									ik.setTotal(tails);
									if (ARMS.length() > 0){
										ik.setPalm(arms);
									}
								}
								ik.setFinger(ik.getTotal() - ik.getPalm());
								
								ik.setPapilonFinger(0);
								if (ADIS.length() > 0){
									ik.setPapilonFinger(adis);
								}
								ik.setPapilonPalm(0);
								ik.setOldKey(ID);
								
								//insert comm
								ik.setComment(COMM);
								
								//Отправка в ЦДС
								if ("T".equals(isCDS)){
									ik.setIsSendCDS(true);
								}
								if (textCDS.length() > 0){
									ik.setSendCDStext(textCDS);
								}
								
								importsDAO.save(ik);
								sumIK++;
								
							}else{
								//Проверим, есть ли у этой экспертизы информационная карта
								ik = importsDAO.getInfoCard(exp);
								// A card of this expertise without an old key gets the row's
								// department, registration data, old key, comment and flags, and
								// counts in sum. If there is no card, or its card already has an
								// old key, a new card is created for the same expertise instead.
								if (ik != null && ik.getOldKey() == null){
									//Это старая карта но она еще не переформирована
									ik.setEkcDepartmentCode("07");
									ik.setEkcRegNum(REG_N);									
									try {
										ik.setEkcRegDate(DictionariesDAO.DBF_FORMAT.parse(REG_DATE));
									} catch (ParseException e) {}
									ik.setOldKey(ID);
									
									//insert comm
									ik.setComment(COMM);
									
									//Отправка в ЦДС
									if ("T".equals(isCDS)){
										ik.setIsSendCDS(true);
									}
									if (textCDS.length() > 0){
										ik.setSendCDStext(textCDS);
									}
									
									importsDAO.save(ik);
									sum++;
								}else{
									
									//Создаем информационную карту
									ik = new InfoCard(exp, null);
									
									ik.setTypeCode("01");
									ik.setSubTypeCode("01");
									ik.setEkcRegNum(REG_N);
									
									try {
										ik.setEkcRegDate(DictionariesDAO.DBF_FORMAT.parse(REG_DATE));
									} catch (ParseException e1) {}
									
									// This branch parses the raw text fields through new Integer
									// rather than using the defaulted ints above.
									ik.setTotal(0);
									ik.setPalm(0);
									if (TAIL_CNT.length() > 0){
										ik.setTotal(new Integer(TAIL_CNT));
										if (ARMS.length() > 0){
											ik.setPalm(new Integer(ARMS));
										}
									}
									ik.setFinger(ik.getTotal() - ik.getPalm());
									
									ik.setPapilonFinger(0);
									if (ADIS.length() > 0){
										ik.setPapilonFinger(new Integer(ADIS));
									}
									ik.setPapilonPalm(0);
									ik.setOldKey(ID);
									
									//insert comm
									ik.setComment(COMM);
									
									//Отправка в ЦДС
									if ("T".equals(isCDS)){
										ik.setIsSendCDS(true);
									}
									if (textCDS.length() > 0){
										ik.setSendCDStext(textCDS);
									}
									
									importsDAO.save(ik);
									sumIK++;
									
								}								
							}							
						}
					}					
				}
				}
				// Counted for every row, deleted or skipped, to match the estimate in maxRecord.
				total++;
			}
			// The table is closed before the final UI update.
			table.close();
			
			
			// The final report runs in one activation: the meter is set to 100, the step four
			// button and year box are enabled again, and the summary is written.
			try 
			{
				Executions.activate(import07Win.getDesktop());
				pm04.setValue(100);
				syn04.setVisible(true);
				yearTextbox.setDisabled(false);
				
				// Every new crime and new expertise is followed by a new card, so sumIK 0 means
				// nothing new was stored. Otherwise the parts are joined with commas, e.g. counts
				// 2, 3, 3 give three parts.
				if (sumIK == 0){
					addTextln("Новых ИК не добавлено.");					
				}else{
					String txt = "";
					if (sumCrime > 0){
						txt = txt + " новых происшествий - " + sumCrime;
					}
					if (sumExp > 0){
						if (txt.length() > 0){
							txt = txt + ",";
						}							
						txt = txt + " новых экспертиз - " + sumExp;
					}
					if (sumIK > 0){
						if (txt.length() > 0){
							txt = txt + ",";
						}
						txt = txt + " новых ИК - " + sumIK;
					}
					addTextln("Добавлено: " + txt + ".");
				}
				
				// Appended to the same log line as the previous message.
				if (sum == 0){
					addText(" Переоформлений ИК нет.");
				}else{
					addText(" Переоформлено ИК: " + sum + ".");
				}	
				
			}
			catch (DesktopUnavailableException e) {
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			finally
			{
				Executions.deactivate(import07Win.getDesktop());
			}
		}
		
		/**
		 * Maps a district code to its dictionary alternate code, or "" when the district is not in
		 * the Area dictionary.
		 */
		private String getRegionCodeByAreaCode(String RAY_N){
			DictUnit d_area = DictionariesDAO.getValue("Area", RAY_N);
			if (d_area != null){
				return d_area.getAlterCode();
			}else{
				return "";
			}
		}
		
		/**
		 * Maps the table's incident type to a new code. Types "2", "16" and "17" depend on whether
		 * the second argument, HOME at the call site, is non-blank: "2" with "15" gives "12", and
		 * "2" with "" gives "13". Unknown types give "", which leaves the crime code empty.
		 */
		private String getNewVidPrest(String oldVid, String kvart){
			boolean exist = kvart.trim().length() > 0;			
			if ("1".equals(oldVid)){
				return "01";
			}else if("2".equals(oldVid)){
				return exist?"12":"13";
			}else if ("3".equals(oldVid)){
				return "07-03";
			}else if ("4".equals(oldVid)){
				return "07-01";
			}else if("5".equals(oldVid)){
				return "07-04";
			}else if ("6".equals(oldVid)){
				return "04-01";
			}else if("7".equals(oldVid)){
				return "09-01";
			}else if ("8".equals(oldVid)){
				return "61-01";
			}else if("9".equals(oldVid)){
				return "02-02";
			}else if ("10".equals(oldVid)){
				return "58-01";
			}else if("11".equals(oldVid)){
				return "16-01";
			}else if ("12".equals(oldVid)){
				return "28-01";
			}else if("13".equals(oldVid)){
				return "26-01";
			}else if ("14".equals(oldVid)){
				return "30-01";
			}else if("15".equals(oldVid)){
				return "35-01";
			}else if ("16".equals(oldVid)){
				return exist?"12":"13";
			}else if("17".equals(oldVid)){
				return exist?"10":"11";
			}else if ("18".equals(oldVid)){
				return "56";
			}else if("19".equals(oldVid)){
				return "03-04";
			}else{
				return "";
			}
		}
	}
    
    /**
     * Step three: reads subjfold.dbf and links stored dactocards to stored folders. Each card is
     * linked at most once, and a folder gets marked as a corpse folder when a corpse card is
     * linked into it.
     */
    public class ImportThread03 extends Thread{
		@Override
		public void run() {
			
			int sum = 0;
			
			// All folders are loaded once and looked up by the row's folder id, so each row costs
			// no folder query.
			Map<String, DactFolder> dfs = importsDAO.getAllFolders();
	    	
			int procent = -1;
			
			// The progress logic matches step four.
			File file = new File(aField.getValue() + "subjfold.dbf");
			DBF_Table table = new DBF_Table(file);
			int maxRecord = (int)(file.length()/table.getRecordSize());
			
			long total = 0;
			while (table.next()){
				if ((total * 100 / maxRecord) > procent){
					procent = (int)(total * 100 / maxRecord);
					try 
					{
						Executions.activate(import07Win.getDesktop());
						pm03.setValue((procent <= 100?procent:100));
					}
					catch (DesktopUnavailableException e) {
						e.printStackTrace();
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally
					{
						Executions.deactivate(import07Win.getDesktop());
					}
				}
				
				if (!table.isDeletedRow()){
					String subj_id = table.getField(0).trim();
					String fold_id = table.getField(1).trim();
					// Rows whose folder is not stored are ignored.
					DactFolder df = dfs.get(fold_id);
					if (df != null){
						//Есть такая!
						DactInFolder dif = importsDAO.getDactInFolder(subj_id);
						// A card that already has a folder link is skipped, so repeated runs add
						// no duplicates.
						if (dif == null){
							dif = new DactInFolder();
							dif.setFolder(df);														
							Dactocard d = importsDAO.getDactocard(subj_id);
							if (d != null){
								dif.setDact(d);
								try {
									// A number or date that fails to parse is left unset on the
									// link.
									dif.setNumber(Long.parseLong(table.getField(3).trim()));
								} catch (NumberFormatException e) {}
								try {
									dif.setDactDate(DictionariesDAO.DBF_FORMAT.parse(table.getField(4).trim()));
								} catch (ParseException e) {}						
								dif.setDactPlace(table.getField(5).trim());
								// The link's date and place are also copied onto the card object.
								d.setDactDate(dif.getDactDate());
								d.setDactPlace(dif.getDactPlace());

								importsDAO.save(dif);									
								
								//Проверим если дактилоскопируемый труп и подшива не труп
								if ("Y".equalsIgnoreCase(d.getPerson().getIsCorpse()) && "N".equalsIgnoreCase(df.getCorpseChar())){
									//Помечаем подшиву как подшиву трупа
									df.setCorpseChar("Y");
									// df is the instance held in the map, so after this change
									// later rows for the same folder see "Y" and do not save it
									// again.
									importsDAO.save(df);
								}
								
								// sum counts only links created, not folder updates.
								sum++;
							}					
						}
					}
				}
				total++;
			}
			table.close();
				
			try 
			{
				Executions.activate(import07Win.getDesktop());
				pm03.setValue(100);				
				
				if (sum == 0){
					addTextln("Новых связей дактокарт с проверками не добавлено.");					
				}else{
					addTextln("Добавлено связей дактокарт с проверками: " + sum + ".");
				}
			}
			catch (DesktopUnavailableException e) {
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			finally
			{
				Executions.deactivate(import07Win.getDesktop());
			}
		}
	}
    
    
    
    /**
     * Step two: reads folders.dbf and creates a folder for each old key not yet stored; folders
     * already stored are never updated.
     */
    public class ImportThread02 extends Thread{
		@Override
		public void run() {
			
			int sum = 0;
			
			
			int procent = -1;
			
			File file = new File(aField.getValue() + "folders.dbf");
			DBF_Table table = new DBF_Table(file);
			int maxRecord = (int)(file.length()/table.getRecordSize());
			
			long total = 0;
			while (table.next()){
				if ((total * 100 / maxRecord) > procent){
					procent = (int)(total * 100 / maxRecord);
					try 
					{
						Executions.activate(import07Win.getDesktop());
						pm02.setValue((procent <= 100?procent:100));
					}
					catch (DesktopUnavailableException e) {
						e.printStackTrace();
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally
					{
						Executions.deactivate(import07Win.getDesktop());
					}
				}
				
				if (!table.isDeletedRow()){	
					String old_key = table.getField(0).trim();
					DactFolder df = importsDAO.getDactFolder(old_key);
					if (df == null){
						df = new DactFolder();
						df.setOldKey(old_key);																						
						String fold_date = table.getField(1).trim();
						// Same leading-zero date fix as in step four; a date that still fails to
						// parse leaves the receive date unset.
						if (fold_date.startsWith("0")){
							fold_date = fold_date.replaceFirst("0", "2");
						}
						try {
							df.setReceive(DictionariesDAO.DBF_FORMAT.parse(fold_date));
						} catch (ParseException e) {}
						
						//Регион
						String region = table.getField(2).trim();
						// The region code is padded to two characters, e.g. "7" becomes "07".
						if (region.length() < 2){
							region = "0" + region;
						}
						df.setRegionCode(region);						
						df.setDepart(table.getField(3).trim());
						df.setInitName(table.getField(4).trim());
						df.setInitPhone(table.getField(5).trim());
						df.setExecName(table.getField(6).trim());
						df.setExecPhone(table.getField(7).trim());
						df.setComment(table.getField(8).trim());
						// The folder comment is cut to 255 characters after trimming.
						if (df.getComment().length() > 255){
							df.setComment(df.getComment().substring(0, 255));
						}
						df.setInNumber(table.getField(9).trim());
						String ishod_date = table.getField(10).trim();
						if (ishod_date.startsWith("0")){
							ishod_date = ishod_date.replaceFirst("0", "2");
						}
						try {
							df.setInDate(DictionariesDAO.DBF_FORMAT.parse(ishod_date));
						} catch (ParseException e1) {}
						df.setNumber(table.getField(11).trim());
						
						df.setDepartmentCode("07");
						
						// Each created folder counts once in sum.
						importsDAO.save(df);
						sum++;
					}															
				}
				total++;
			}
			table.close();
			
			
			
			try 
			{
				Executions.activate(import07Win.getDesktop());
				pm02.setValue(100);				
				
				if (sum == 0){
					addTextln("Новых проверок не добавлено.");					
				}else{
					addTextln("Добавлено проверок: " + sum + ".");
				}
			}
			catch (DesktopUnavailableException e) {
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			finally
			{
				Executions.deactivate(import07Win.getDesktop());
			}
		}
	}
    
    
	/**
	 * Step one: reads subj.dbf and creates persons and dactocards for old keys not yet stored. It
	 * also collects the duplicate pairs named in each row and stores them as "D" revelations only
	 * after the whole table is read, so both cards of a pair exist whichever row comes first.
	 */
	public class ImportThread01 extends Thread{
		@Override
		public void run() {
			int sumCorpse = 0;
			int sumPerson = 0;
			int sumDact = 0;
			
			int procent = -1;
			
			File file = new File(aField.getValue() + "subj.dbf");
			DBF_Table table = new DBF_Table(file);
			int maxRecord = (int)(file.length()/table.getRecordSize());
			
			//получим список записей на расклейку. Массив - 1. старый ключ, 2. дакт ключ, 3. дата расклейки, 4. комментарий
			ArrayList<String[]> ald = new ArrayList<String[]>();
			
			// Progress logic matches the other steps; the revelation pass afterwards has no meter
			// updates.
			long total = 0;
			while (table.next()){
				if ((total * 100 / maxRecord) > procent){
					procent = (int)(total * 100 / maxRecord);
					try 
					{
						Executions.activate(import07Win.getDesktop());
						pm01.setValue((procent <= 100?procent:100));
					}
					catch (DesktopUnavailableException e) {
						e.printStackTrace();
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally
					{
						Executions.deactivate(import07Win.getDesktop());
					}
				}
				
				if (!table.isDeletedRow()){
					String old_key = table.getField(0).trim();
					
					String bin = table.getField(6).trim();
					String bin_date = table.getField(7).trim();
					// Same leading-zero fix as the other dates.
					if (bin_date.startsWith("0")){
						bin_date = bin_date.replaceFirst("0", "2");
					}					
					String comm = table.getField(9).trim();
					if (comm.length() > 255){
						comm = comm.substring(0, 255);
					}					
					// A pair is kept when the bin field is non-empty, not "0" and not the row's
					// own key. It is kept even when the card already exists, so its date and
					// comment are refreshed later.
					if (!"".equals(bin) && !"0".equals(bin) && !old_key.equals(bin)){
						String[] tmp = new String[]{old_key, bin, bin_date, comm};
						ald.add(tmp);
					}
					// A card is created only when its old key is absent; existing cards are never
					// changed here.
					if (importsDAO.getDactocard(old_key) == null){												
						String name = table.getField(1).trim();
						String fname = table.getField(2).trim();
						String pname = table.getField(3).trim();
						String year = table.getField(4).trim();
						String dact_num = table.getField(8).trim();
						// An empty card number is stored as a fixed placeholder text.
						if (dact_num.length() <= 0){
							dact_num = "без номера";
						}
						
						boolean isCorpse = false;
						
						// A row is a corpse when any name field contains CORPSE, in any letter
						// case, and the year is empty or "0". A name holding the marker with year
						// "1970" is imported as a normal person.
						if (name.toLowerCase().indexOf(CORPSE)>=0||fname.toLowerCase().indexOf(CORPSE)>=0||pname.toLowerCase().indexOf(CORPSE)>=0){
							isCorpse = "".equals(year)||"0".equals(year);
						}
						
						if (isCorpse){
							//Дактокарта трупа
							Person p = new Person();
							// Corpse persons are always new and never looked up; saveCorpse stores
							// the card with its person.
							p.setIsCorpse("Y");
							p.setLastName(CORPSE);
							p.setSoft("Flint");
													
							Dactocard d = new Dactocard();
							d.setPerson(p);
							d.setPapilonNum(dact_num);
							d.setOldKey(old_key);
							
							importsDAO.saveCorpse(d);
							sumCorpse++;
						}else{
							// Persons are looked up by all four name and year fields. Field 1
							// becomes the first name, field 3 the middle name and field 2 the last
							// name.
							Person p = importsDAO.getPerson(name, pname, fname, year);
							if (p == null){
								//Создаем новое лицо!
								p = new Person();
								p.setIsCorpse("N");
								p.setFirstName(name);
								p.setMidName(pname);
								p.setLastName(fname);							
								
								p.setBirthYear(year);
								p.setSoft("Flint");
								
								importsDAO.save(p);
								sumPerson++;
							}
							
							// The new card uses the found or new person, so several cards can
							// share one person.
							Dactocard d = new Dactocard();
							d.setPerson(p);
							d.setPapilonNum(dact_num);
							d.setOldKey(old_key);
							
							importsDAO.save(d);
							sumDact++;																
						}
					}						
				}
				total++;
			}
			table.close();
				
			// new_d counts only pairs stored for the first time.
			int new_d = 0;
			//заполним расклейки с помощью дактокарт
			for (int i = 0; i < ald.size(); i++){
				String[] tmp = ald.get(i);
				//Проверим наличие такой связки
				Revelation rev = importsDAO.getDuplicate(tmp[0], tmp[1]);
				// For a new pair both cards must be found by old key, otherwise continue skips the
				// pair and nothing is saved.
				if (rev == null) {
					rev = new Revelation();
					rev.setTypeCode("D");
					rev.setHowCode("4");
					rev.setDepartmentCode("07");
					
					Dactocard d = importsDAO.getDactocard(tmp[0]);
					if (d == null) continue;
					rev.setDactocard1(d);
					
					d = importsDAO.getDactocard(tmp[1]);
					if (d == null) continue;
					rev.setDactocard2(d);
					
					new_d++;
				}
				
				
				// The comment and date are written to both new and existing revelations, so
				// re-running refreshes them from the table.
				rev.setComment(tmp[3]);
				try {
					rev.setDate(DictionariesDAO.DBF_FORMAT.parse(tmp[2]));
				} catch (ParseException e) {}
				importsDAO.save(rev);
			}
			
			
			try 
			{
				Executions.activate(import07Win.getDesktop());
				pm01.setValue(100);				
				
				// The person and card parts are joined with commas like the step four summary.
				if (sumCorpse + sumPerson + sumDact == 0){
					addTextln("Новых дактокарт не добавлено.");					
				}else{
					String txt = "";
					if (sumCorpse > 0){
						txt = txt + " дактокарт трупов - " + sumCorpse;
					}
					if (sumDact > 0){
						if (txt.length() > 0){
							txt = txt + ",";
						}							
						txt = txt + " дактокарт личностей - " + sumDact;
					}
					if (sumPerson > 0){
						if (txt.length() > 0){
							txt = txt + ",";
						}
						txt = txt + " личностей - " + sumPerson;
					}
					addTextln("Добавлено:" + txt + ".");
				}
				
				if (new_d == 0){
					addTextln("Новых двойников не добавлено.");
				}else{
					addTextln("Добавлено двойников - " + new_d + ".");
				}
			}
			catch (DesktopUnavailableException e) {
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			finally
			{
				Executions.deactivate(import07Win.getDesktop());
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	//Объединение ИК
	public void onClick$syn05(Event e){
    	if (!"07".equals(sessionUser.getUser().getDepartmentCode())) {
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		}	
    	
    	//Проверка введенного года
		yearValidate();
    	
    	// Year validation above runs first, so an invalid year leaves the button visible and no
    	// thread starts.
    	syn05.setVisible(false);
    	
		ImportThread05 task = new ImportThread05();
		import07Win.getDesktop().enableServerPush(true);
		Executions.deactivate(import07Win.getDesktop());
		task.start();
    }
	
	/**
	 * Step five: reads the join fields of stor_crd.dbf and stores "U" revelations joining two info
	 * cards. Rows naming a card that is not stored count as bad. Existing unions only get their
	 * outgoing number and date refreshed.
	 */
	public class ImportThread05 extends Thread{
		@Override
		public void run(){
			
			int sum = 0;
			int sum1 = 0;
			
			// bad counts rows where either card is missing; sum counts new unions and sum1 updated
			// ones.
			int bad = 0;
			
			
			int procent = -1;
	    	
			File file = new File(aField.getValue() + "stor_crd.dbf");
			DBF_Table table = new DBF_Table(file);
			int maxRecord = (int)(file.length()/table.getRecordSize());
			
			long total = 0;
			while (table.next()){
				if ((total * 100 / maxRecord) > procent){
					procent = (int)(total * 100 / maxRecord);
					try 
					{
						Executions.activate(import07Win.getDesktop());
						pm05.setValue((procent <= 100?procent:100));
					}
					catch (DesktopUnavailableException e) {
						e.printStackTrace();
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally
					{
						Executions.deactivate(import07Win.getDesktop());
					}
				}
				
				if (!table.isDeletedRow()){
					String ID = table.getField(0).trim();
					String JOIN_N = table.getField(22).trim();
					String JOIN_DATE = table.getField(23).trim();
					String J_OUT = table.getField(24).trim();
					String J_OUT_DATE = table.getField(25).trim();
					String COMM = table.getField(21).trim();					
					if (COMM.length() > 2047){
						COMM = COMM.substring(0, 2047);
					}
										
					// A row is skipped when it has no join target, the target is "0", or the
					// target is the card itself.
					if ("".equals(JOIN_N) || "0".equals(JOIN_N) || ID.equals(JOIN_N)){
						//пропускаем
					}else{
						//проверим наличие такого объединения
						Revelation rev = importsDAO.getUnion(ID, JOIN_N);
						// No union exists yet for this pair of old keys, so both cards are looked
						// up, the join target first.
						if (rev == null){
							//Проверим наличие такой ИК второй
							InfoCard ik1 = importsDAO.getInfoCard(JOIN_N);
							if (ik1 == null){
								//Такой ИК в базе нет
								bad++;
							}else{
								//второй ИК нашли теперь проверим наличие первого с бд
								InfoCard ik2 = importsDAO.getInfoCard(ID);
								if (ik2 == null){
									//Такой ИК в базе нет
									bad++;
								}else{
									//Теперь создадим объединение ИК
									rev = new Revelation();
									rev.setTypeCode("U");
									rev.setHowCode("4");
									// The join target is infoCard1 and the row's own card is
									// infoCard2.
									rev.setInfoCard1(ik1);
									rev.setInfoCard2(ik2);
									try {
										rev.setDate(DictionariesDAO.DBF_FORMAT.parse(JOIN_DATE));
									} catch (ParseException pe) {}
									
									rev.setComment(COMM);
									rev.setDepartmentCode("07");
									
									rev.setPostNumber(J_OUT);
									try {
										rev.setPostDate(DictionariesDAO.DBF_FORMAT.parse(J_OUT_DATE));
									} catch (ParseException pe) {}
									
									importsDAO.save(rev);
									sum++;
								}
							}
						}else{
							//Если номер исходящего изменился, обновляем номер и дату исходящего
							if (J_OUT.length() > 0 && !J_OUT.equals(rev.getPostNumber())){
								// The outgoing number is replaced only when the row gives a
								// non-empty, different number; the date follows it and stays
								// unchanged if it does not parse.
								rev.setPostNumber(J_OUT);
								try {
									rev.setPostDate(DictionariesDAO.DBF_FORMAT.parse(J_OUT_DATE));
								} catch (ParseException pe) {}
								importsDAO.save(rev);
								sum1++;
							}							
						}
					}
				}
				total++;
			}
			table.close();
			
			
			
			try 
			{
				Executions.activate(import07Win.getDesktop());
				pm05.setValue(100);				
				
				if (sum == 0){
					addTextln("Новых объединений не добавлено.");					
				}else{
					addTextln("Добавлено объединений: " + sum + ".");
				}
				
				if (bad == 0){
					addText(" Объединений с отсутствующими ИК нет.");
				}else{
					addText(" Объединений с отсутствующими ИК: " + bad + ".");
				}
				
				// This count is always printed, even when zero.
				addText(" Изменено объединений: " + sum1 + ".");
			}
			catch (DesktopUnavailableException e) {
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			finally
			{
				Executions.deactivate(import07Win.getDesktop());
			}
			
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//Раскрытия по дактокартам и ИК
	public void onClick$syn06(Event e){
    	if (!"07".equals(sessionUser.getUser().getDepartmentCode())) {
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		}	
    	
    	//Проверка введенного года
		yearValidate();
    	
    	syn06.setVisible(false);
    	
		ImportThread06 task = new ImportThread06();
		import07Win.getDesktop().enableServerPush(true);
		Executions.deactivate(import07Win.getDesktop());
		task.start();
    }
	
	/**
	 * Step six: reads ident.dbf and stores "R" revelations between an info card and a dactocard.
	 * Outgoing document numbers and dates come from id_out.dbf. Rows whose card or dactocard is
	 * not stored are counted per cause.
	 */
	public class ImportThread06 extends Thread{
		@Override
		public void run(){
			
			int sum = 0;
			int sum1 = 0;
			
			int badIK = 0;
			int badDK = 0;
			
			
			int procent = -1;
	    	
			File file = new File(aField.getValue() + "ident.dbf");
			DBF_Table table = new DBF_Table(file);
			int maxRecord = (int)(file.length()/table.getRecordSize());
			
			//Заведем еще список номеров исходящих
			file = new File(aField.getValue() + "id_out.dbf");
			// id_out.dbf is read fully into a map before the main loop, so each row resolves its
			// document by id without rereading.
			DBF_Table docs = new DBF_Table(file);
			
			Map<String, String[]> sources = new HashMap<String, String[]>();
			// Id "0" maps to an empty number and date, so rows that refer to it get a blank post
			// number and no post date; a table row with id "0" replaces this entry.
			sources.put("0", new String[]{"", ""});
			
			while (docs.next()){
				String DOC_ID = docs.getField(0).trim();					
				String DOC_N = docs.getField(1).trim();
				String DOC_DATE = docs.getField(2).trim();
				
				sources.put(DOC_ID, new String[]{DOC_N, DOC_DATE});
			}
			
			docs.close();
			
			
			long total = 0;
			while (table.next()){
				if ((total * 100 / maxRecord) > procent){
					procent = (int)(total * 100 / maxRecord);
					try 
					{
						Executions.activate(import07Win.getDesktop());
						pm06.setValue((procent <= 100?procent:100));
					}
					catch (DesktopUnavailableException e) {
						e.printStackTrace();
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally
					{
						Executions.deactivate(import07Win.getDesktop());
					}
				}
				
				if (!table.isDeletedRow()){
					String STOR_ID = table.getField(0).trim();
					String SUBJ_ID = table.getField(1).trim();
					String DOC_ID = table.getField(2).trim();
					// Rows with no subject or subject "-1" are skipped.
					if ("-1".equals(SUBJ_ID) || SUBJ_ID.length() <= 0){
						//пропускаем
					}else{
						String COMM = table.getField(4).trim();
						if (COMM.length() > 255){
							COMM = COMM.substring(0, 255);
						}
						// The literal text "null", in any case, is stored as an empty comment.
						if ("null".equalsIgnoreCase(COMM)){
							COMM = "";
						}
						String ID_DATE = table.getField(5).trim();
						// Same leading-zero date fix as in the other steps.
						if (ID_DATE.startsWith("0")){
							ID_DATE = ID_DATE.replaceFirst("0", "2");
						}
						
						//проверим наличие такого раскрытия
						Revelation rev = importsDAO.getRevel(STOR_ID, SUBJ_ID);
						if (rev == null){
							//Проверим наличие такой ИК
							InfoCard ik = importsDAO.getInfoCard(STOR_ID);
							// The card is checked first, so a row missing both card and dactocard
							// is counted only in badIK.
							if (ik == null){
								//Такой ИК в базе нет
								badIK++;
							}else{
								//ИК нашли, теперь проверим наличие дактокарты
								Dactocard dact = importsDAO.getDactocard(SUBJ_ID);
								if (dact == null){
									badDK++;
								}else{
									//Теперь создадим раскрытие ИК с дактокартой
									rev = new Revelation();
									rev.setTypeCode("R");
									rev.setHowCode("4");
									rev.setInfoCard1(ik);
									rev.setDactocard1(dact);
									try {
										rev.setDate(DictionariesDAO.DBF_FORMAT.parse(ID_DATE));
									} catch (ParseException pe) {}
									
									rev.setComment(COMM);
									rev.setDepartmentCode("07");
									
									// A document id missing from the map leaves the post number
									// and date unset.
									if (DOC_ID.length() > 0 && sources.get(DOC_ID) != null){
										String[] tmp = sources.get(DOC_ID);
										rev.setPostNumber(tmp[0]);
										try {
											rev.setPostDate(DictionariesDAO.DBF_FORMAT.parse(tmp[1]));
										} catch (ParseException pe) {}								
									}
									
									importsDAO.save(rev);
									sum++;
								}
							}
						}else{
							//Если номер исходящего изменился, обновляем номер и дату исходящего
							if (DOC_ID.length() > 0 && sources.get(DOC_ID) != null){
								String[] tmp = sources.get(DOC_ID);
								if (tmp[0].length() > 0 && !tmp[0].equals(rev.getPostNumber())){
									rev.setPostNumber(tmp[0]);
									try {
										rev.setPostDate(DictionariesDAO.DBF_FORMAT.parse(tmp[1]));
									} catch (ParseException pe) {}
									importsDAO.save(rev);
									sum1++;
								}
							}								
						}
					}
				}
				total++;
			}
			table.close();					
			
			try 
			{
				Executions.activate(import07Win.getDesktop());
				pm06.setValue(100);				
				
				if (sum == 0){
					addTextln("Новых раскрытий не добавлено.");					
				}else{
					addTextln("Добавлено раскрытий: " + sum + ".");
				}
				
				if (badDK == 0){
					addText(" Отказов по д/к нет.");
				}else{
					addText(" Отказов по д/к: " + badDK + ".");
				}
				
				if (badIK == 0){
					addText(" Отказов по ИК нет.");
				}else{
					addText(" Отказов по ИК: " + badIK + ".");
				}
				
				addText(" Изменено раскрытий: " + sum1 + ".");
			}
			catch (DesktopUnavailableException e) {
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			finally
			{
				Executions.deactivate(import07Win.getDesktop());
			}
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//Ответы на исходящие
	public void onClick$syn07(Event e){
    	if (!"07".equals(sessionUser.getUser().getDepartmentCode())) {
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		}	
    	
    	//Проверка введенного года
		yearValidate();
    	
    	syn07.setVisible(false);
    	
		ImportThread07 task = new ImportThread07();
		import07Win.getDesktop().enableServerPush(true);
		Executions.deactivate(import07Win.getDesktop());
		task.start();
	}
	
	/**
	 * Step seven: reads id_in.dbf and stores an answer for each combination of outgoing and
	 * incoming document numbers and dates not yet stored. Outgoing data are resolved through
	 * id_out.dbf as in step six, and stored answers are never changed.
	 */
	public class ImportThread07 extends Thread{
		@Override
		public void run(){
			
			int sum = 0;			
			int procent = -1;						
			
			
			File file = new File(aField.getValue() + "id_in.dbf");
			DBF_Table table = new DBF_Table(file);
			int maxRecord = (int)(file.length()/table.getRecordSize());
			
			file = new File(aField.getValue() + "id_out.dbf");
			DBF_Table docs = new DBF_Table(file);
			

			Map<String, String[]> sources = new HashMap<String, String[]>();
			// Id "0" resolves to an empty outgoing number and date, as in step six.
			sources.put("0", new String[]{"", ""});
				
			while (docs.next()){
				String DOC_ID = docs.getField(0).trim();					
				String DOC_N = docs.getField(1).trim();
				String DOC_DATE = docs.getField(2).trim();
				
				sources.put(DOC_ID, new String[]{DOC_N, DOC_DATE});
			}
				
			docs.close();
				
			long total = 0;
			while (table.next()){
				if ((total * 100 / maxRecord) > procent){
					procent = (int)(total * 100 / maxRecord);
					try 
					{
						Executions.activate(import07Win.getDesktop());
						pm07.setValue((procent <= 100?procent:100));
					}
					catch (DesktopUnavailableException e) {
						e.printStackTrace();
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally
					{
						Executions.deactivate(import07Win.getDesktop());
					}
				}
				
				if (!table.isDeletedRow()){
					
					String OUT_ID = table.getField(0).trim();
					String OUT_N = "";
					String OUT_DATE = "";
					// An unknown or empty outgoing id leaves both outgoing values empty.
					if (OUT_ID.length() > 0 && sources.get(OUT_ID) != null){
						String[] tmp = sources.get(OUT_ID);
						OUT_N = tmp[0];
						OUT_DATE = tmp[1];
						// A date shorter than eight characters is cleared, so it is searched as
						// empty and not parsed into a wrong date.
						if(OUT_DATE.length() < 8){
							OUT_DATE = "";
						}
					}					
					
					String DOC_N = table.getField(1).trim();
					String DOC_DATE = table.getField(2).trim();
					
					String COMM = table.getField(3).trim();
					
					// Every single quote in the comment becomes a double quote before storage,
					// e.g. it's becomes it"s.
					COMM = COMM.replaceAll("'", "\"");// Одинарные кавычки заменяем двойными
					
					
					String RESP_N = table.getField(4).trim();
					String FROM = table.getField(5).trim();
					
					// Lookup uses the text values, so an empty outgoing date matches only answers
					// searched with the same empty value.
					Answer ans = importsDAO.getAnswer(OUT_N, OUT_DATE, DOC_N, DOC_DATE);
					if (ans == null){
						ans = new Answer();
						ans.setOutNumber(OUT_N);
						try {
							// An empty or malformed date leaves the answer date unset, because the
							// parse exception is swallowed.
							ans.setOutDate(DictionariesDAO.DBF_FORMAT.parse(OUT_DATE));
						} catch (ParseException e) {}
						ans.setAnswerNumber(DOC_N);
						try {
							ans.setAnswerDate(DictionariesDAO.DBF_FORMAT.parse(DOC_DATE));
						} catch (ParseException e) {}
						ans.setFormalCode(RESP_N);
						ans.setFrom(FROM);
						ans.setComment(COMM);
						
						importsDAO.save(ans);
						sum++;
					}									
				}
				total++;
			}
			table.close();

			try 
			{
				Executions.activate(import07Win.getDesktop());
				pm07.setValue(100);				
				
				if (sum == 0){
					addTextln("Новых ответов на исходящие не добавлено.");					
				}else{
					addTextln("Добавлено ответов на исходящие: " + sum + ".");
				}
			}
			catch (DesktopUnavailableException e) {
				e.printStackTrace();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			finally
			{
				Executions.deactivate(import07Win.getDesktop());
			}
			
		}
	}

	//////////////////////////////////////////////////////////////////////
	//Поиск районов словаря Флинт, которых нет в словаре районов
	public void onClick$areaDicts(){
		// Runs on the UI thread without server push or progress. It lists district codes from the
		// glossary table that the Area dictionary lacks and opens a dialog to add them.
		if (!"07".equals(sessionUser.getUser().getDepartmentCode())) {
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		}
		File file = new File(aField.getValue() + "glossary.dbf");
		DBF_Table table = new DBF_Table(file);
		
		ArrayList<String[]> losts = new ArrayList<String[]>();
		
		while (table.next()){
			if (table.isDeletedRow()) continue;
			String num = table.getField(0).trim();
			// Only rows of glossary number "1" hold district codes.
			if (!"1".equals(num)) continue; //берем только записи словаря с номером 1
			
			String code = table.getField(1).trim();
			// Codes are padded to two characters, e.g. "3" becomes "03", matching how districts
			// are looked up in step four.
			if (code.length() < 2){
				code = "0" + code;
			}
			if (DictionariesDAO.getValue("Area", code) != null){
				//Есть такой
			}else{
				String name = table.getField(2).trim();
				//Такого кода района нет. Добавим его в список
				losts.add(new String[]{code, name});
			}
		}
		table.close();
		
		// An empty list shows an info message; otherwise the missing code and name pairs go to the
		// dictionary-adding dialog.
		if (losts.isEmpty()){
			InfoController.view(import07Win, "Все районы словаря Флинт имеются в действующем словаре районов.");
		}else{
			AutoAddDictsController.view(import07Win, losts);
		}
	}
	
	
	//Показывает количество ИК, выбранных по признаку ЦДС
	public void onClick$reanimator(){
		if (!"07".equals(sessionUser.getUser().getDepartmentCode())) {
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		}
		
		List<InfoCard> part = auditDAO.getIK_CDS("T_SYS_INFO_CARD.F_GIACP_FIO");
		part = auditDAO.getIK_CDS("T_SYS_INFO_CARD.F_GIACP_NUMBER");
		// Shows the size of the list held in part as a bare number in an info dialog.
		InfoController.view(import07Win, "" + part.size());
	}
	
	/**
	 * Starts a new line only when the log already has text, so the first message has no leading
	 * line break. Called from worker threads only while they hold the desktop activated.
	 */
	public void addTextln(String txt){
		String tmp = resume.getValue();
		if (tmp.length() > 0){
			tmp = tmp + "\n";
		}
		resume.setValue(tmp + txt);
	}
	
	/**
	 * Appends to the current last line; the threads use it for the second part of their summaries.
	 */
	public void addText(String txt){
		resume.setValue(resume.getValue() + txt);
	}
}
