/*
 * Backs a paged, sortable crime journal window and its spreadsheet export. The on-screen list
 * comes from getAll, which asks crimesDAO for one page of crimes matching the search held in the
 * shared crimeModel. The page offset comes from a lazily built Sizer, and the order comes from
 * sortType. Paging buttons and column-header clicks change the Sizer or sortType, then rebind the
 * whole window. A new search, a cleared search or a defined crime sets sizer to null, so the
 * counts are taken again on next use. Export goes through the PrintVersion overrides, which supply
 * column names, widths and per-cell text for the full, unpaged result of getData.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.EditCommonPartController;
import LANTANIX.controllers.components.SelectColumnsController;
import LANTANIX.controllers.forms.SearchCrimeController;
import LANTANIX.core.Crime;
import LANTANIX.core.Evidence;
import LANTANIX.core.ForExpertz;
import LANTANIX.core.Omp;
import LANTANIX.core.SearchCrime;
import LANTANIX.core.SpecInOMP;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.CrimesDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.zk.AbstractSizer;
import LANTANIX.zk.MainLayoutComposer;
import LANTANIX.zk.PrintVersion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Журнал преступлений.
 * 
 * */

@Scope("idspace")
@Controller
@AppliedTo("crimesWin")
public class CrimesController extends PrintVersion {
	@Resource
	private Window crimesWin;
	@Resource
	private CrimesDAO crimesDAO;
	@Resource
	private CrimeModel crimeModel;
	private static final String pageName = "Преступления." ;
	private static final String fileName = "components/header.zul" ;
	// имена и ширина колонок
	private static final String[] allCols = {"Номер п/п", "Дата", "Статья УК РФ", 
		"№ УГД", "КУСП / ОП", "Состав преступления", "Район", "Адрес", "Изъятия", 
		"Планируемые э/и", "Специалист", "Отдел ввода данных" };
	/**
	 * Relative column widths, one per entry of allCols, in the same order; both arrays hold 12
	 * entries, and fillCells uses the same column index.
	 */
	private static final int[] hflex = {1,2,2,2,2,6,3,5,4,5,3,4};
	/**
	 * Rows per screen page, handed to every new Sizer.
	 */
	private static final Long pageSize = 20L;
	private AnnotateDataBinder binder;
	/** вспомогательный класс для разбивки на странички. 
	 * Находим общее число записей для запроса и 
	 * число записей без номера УГД.
	 * 
	 * */
	private class Sizer extends AbstractSizer {
		/**
		 * Number of crimes matching the search as it stood when this Sizer was built; it drives
		 * the page count and the print size limit.
		 */
		private Long total;
		/**
		 * Result of getCrimesNoNumberUGD for the same search; it may be null, which
		 * getSizeNoNumberUGD shows as " 0".
		 */
		private Long totalTotal;
		
		/**
		 * Both count queries run here, once, so the counts go stale after the search changes until
		 * the owner sets sizer to null.
		 */
		Sizer(Long pageSize) {
			setPageSize(pageSize);
			total = crimesDAO.getCrimesSize(crimeModel.getSearchCrime());
			totalTotal = crimesDAO.getCrimesNoNumberUGD(crimeModel.getSearchCrime());
			countSize(total);
		}
		public Long getTotal() {
			return total;
		}
		public Long getTotalTotal() {
			return totalTotal;
		}
	}
	/**
	 * Null means the counts must be rebuilt; only getSizer creates a new one.
	 */
	private Sizer sizer = null;
	/**
	 * 0 until a header is clicked; each column toggles between an odd and the next even code, e.g.
	 * col0 goes 0 → 1 → 2 → 1, and the value is passed as is to getCrimes.
	 */
	private int sortType = 0;
	/**
	 * Milliseconds spent by the last getAll call, shown through getTestTime.
	 */
	private long testTime = 0;
	
	@Override
	public String[] getAllColumns() {
		return allCols;
	}
	@Override
	public int[] getAllHflexs() {
		return hflex;
	}
	@Override
	public String getSheetName() {
		return "Происшествия";
	}
	@Override
	public String getTitle() {
		return "Сводка происшествий";
	}
	@Override
	public List<Object> getData() {
		return crimesDAO.getFullCrimes(crimeModel.getSearchCrime());
	}
	@Override
	public String fillCells(int iline, Object obj, int icol) {
		// iline is the zero-based row in the export and icol indexes allCols; obj must be a Crime
		// or the cast fails.
		Crime crime = (Crime) obj;
		switch(icol) {
		case 0:
			// Addition runs left to right, so iline 4 gives 5 and then the string "5".
			return iline + 1 + ""; 
		case 1:
			Date cd = crime.getCrimeDate();
			if(cd != null) {
				return DictionariesDAO.DATE_FORMAT.format(cd);
			}
			return "";
		case 2: 
			return crime.getUKodexNumText();
		case 3:
			return crime.getNumDela();
		case 4:
			return crime.getKuspOm();
		case 5:
			// Details are appended only when present and not the "-" placeholder, e.g. name
			// "Кража" with details "-" prints just "Кража".
			if(crime.getCrimeNameDetails() != null &&
					!"-".equals(crime.getCrimeNameDetails())) {
				return crime.getCrimeName() + ". " + crime.getCrimeNameDetails();
			}
			return crime.getCrimeName();
		case 6:
			return crime.getAddress().getAreaText();
		case 7:
			return crime.getAddress().getAddressText();
		case 8:
			// Изъятия
			String line = "";
			// Runs one DAO query per row; only evidence tied to an OMP is listed, with titles
			// joined by ";\n".
			List<Evidence> le = crimesDAO.getEvidence(crime);
			for(Evidence ev: le) {
				if (ev.getOmp() != null) {
					if (line.length() > 0) {
						line += ";\n";
					}
					line += ev.getTitle();
				}
			}
			return line;
		case 9:
			// Планируемые э/и
			line = "";
			le = crimesDAO.getEvidence(crime);
			// Collects distinct genus codes in first-seen order, so two evidence items planning
			// the same code yield one line, each translated through the "ImprssmntExprt"
			// dictionary.
			List<String> codes = new ArrayList<String>();
			for (Evidence ev: le) {
				if (ev.getOmp() != null) {
					for (ForExpertz fe: ev.getPlan()) {
						if ( !codes.contains(fe.getGenusCode()) ) {
							codes.add(fe.getGenusCode());
						}
					}
				}
			}
			for(String evType: codes) {
				if (line.length() > 0) {
					line += ";\n";
				}
				line += DictionariesDAO.getValue("ImprssmntExprt",evType).getValue(); 
			}
			return line;
		case 10:
			// Специалист
			line = "";
			// находим ОМП для дела
			List<Omp> lo = crimesDAO.getOMP(crime);
			// получаем специализации
			for (Omp omp: lo) {
				// Deleted OMP records are skipped; each remaining one is reloaded through
				// crimesDAO before its specialists are read, and only non-deleted specialists' FIO
				// are joined.
				if ( ! omp.isDeleted()) {
					Omp o = crimesDAO.reload(omp);
					for(SpecInOMP sio: o.getSpecials()) {
						if ( ! sio.isDeleted()) {
							if (line.length() > 0) {
								line += ";\n";
							}
							line += sio.getOperator().getFio();
						}
					}
				}
			}
			return line;
		case 11:
			return crime.getDepartmentText();
		// Any column index outside 0–11 yields an empty cell.
		default:
			return "";	
		}
		
	}
	@Override
	public String getReportFileName() {
		return "Crimes.xls";
	}
	public String getPageName() {
		return pageName;
	}
	public String getFileName() {
		return fileName;
	}
	
	@AfterCompose
	public void afterCompose() {
		// The binder returned by CommonModel.loadAll replaces the field; every later refresh in
		// this class follows the same pattern.
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	private Sizer getSizer() {
		if( sizer == null) {
			sizer = new Sizer(pageSize);
		}
		return sizer;
	}
	/**
	 * The first paging call on a fresh controller builds the Sizer and so runs both count queries.
	 */
	public Long getCurrPage() {
		return getSizer().getCurrPage();
	}
	public void setCurrPage(Long val) {
		getSizer().setCurrPage(val);
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	public String getPageMax() {
		return getSizer().getPageMax() + "";
	}
	/**
	 * True only past page 1; on a single-page result both getNotBegin and getNotEnd are false.
	 */
	public Boolean getNotBegin() {
		if(getSizer().getCurrPage() > 1) {
			return true;
		}
		return false;
	}
	public Boolean getNotEnd() {
		if(getSizer().getCurrPage() < getSizer().getPageMax()) {
			return true;
		}
		return false;
	}
	public void onClick$beginPage() {
		getSizer().setCurrPage(1L);
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	public void onClick$decPage() {
		getSizer().decriment();
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	public void onClick$incPage() {
		getSizer().incriment();
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	public void onClick$endPage() {
		getSizer().setCurrPage(getSizer().getPageMax());
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	public void onClick$col0() {
		sortType = (sortType == 1) ? 2 : 1;
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	public void onClick$col1() {
		sortType = (sortType == 3) ? 4 : 3;
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	public void onClick$col2() {
		sortType = (sortType == 5) ? 6 : 5;
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	public void onClick$col3() {
		sortType = (sortType == 7) ? 8 : 7;
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	public void onClick$col4() {
		sortType = (sortType == 9) ? 10 : 9;
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	public void onClick$col5() {
		sortType = (sortType == 11) ? 12 : 11;
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	public String getSizeAll() {
		return " " + getSizer().getTotal();
	}
	public String getSizeNoNumberUGD() {
		// Both branches prefix a space so the value sits after its label text.
		if(getSizer().getTotalTotal() == null) {
			return " 0";
		} else {
			return " " + getSizer().getTotalTotal();
		}
	}
	public List<Crime> getAll() {
		// Timing covers both the page query and setProperties.
		testTime = new Date().getTime();
		List<Crime> ret = crimesDAO.getCrimes(crimeModel.getSearchCrime(), 
				getSizer().getOffset(), sortType);
		crimesDAO.setProperties(ret);
		// сохраним список для просмотра и редактирования
		crimeModel.setLastCrimeList(ret);
		testTime = new Date().getTime() - testTime;
		return ret;
	}
	public String getTestTime() {
		return testTime + "";
	}
	public void onClick$search() {
		SearchCrimeController.view(crimesWin);
	}
	/**
	 * A new, empty SearchCrime replaces the filter, and the Sizer is dropped so totals are
	 * recounted for it.
	 */
	public void onClick$unsearch() {
		// раз отказались от поиска, - надо пустой поиск
		crimeModel.setSearchCrime(new SearchCrime());
		sizer = null;
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	/** получено подтверждение поиска. */
	public void onSearch(Event e) {
		// Ignores the event data; it only drops the Sizer and rebinds, so the new counts use
		// whatever search crimeModel now holds.
		sizer = null;
		binder = CommonModel.loadAll(binder, crimesWin);
	}
	/** печать списка. */
	public void onClick$print() {
		// Uses the Sizer's cached total, so it reflects the search the counts were taken for.
		Long sAll = getSizer().getTotal();
		// An empty result is refused, and so is one above 2000 rows; exactly 2000 is allowed
		// before the column chooser opens.
		if (sAll <= 0) {
			throw new WrongValueException("Ничего не выброано для распечатки.");
		}
		if(sAll > 2000) {
			throw new WrongValueException("Размер выборки должен быть меньше 2000.");
		}
		SelectColumnsController.view(crimesWin, allCols);
	}
	/** просмотр одной строки журнала. */
	public void onClick$select(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
        // The clicked component must carry the row's Crime under the "crime" attribute.
        Crime crime = (Crime) target.getAttribute("crime");
        crimeModel.setSelectedCrime(crime);
        MainLayoutComposer.goTo("oneCrime");
	}
	public void onClick$commonPart(Event e) {
		// A forwarded click is unwrapped so the target is the original row component holding the
		// "crime" attribute.
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent) e).getOrigin();
		}
		Crime crime = (Crime) e.getTarget().getAttribute("crime");
		EditCommonPartController.view(crimesWin, crime);
	}
	/** событие: дело определено. */
	public void onCrimeDefined(Event e) {
		// Dropping the Sizer makes the counts include the newly defined crime before the window
		// rebinds.
		sizer = null;
		binder = CommonModel.loadAll(binder, crimesWin);
	}
}
