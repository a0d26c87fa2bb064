/*
 * Shows one page at a time of the cards in the folder that crimeModel currently holds, with
 * paging, column sorting, highlighting of search matches, and add, edit and delete actions. A
 * lazily built Sizer holds the row total and the current page. Every navigation or sort handler
 * changes that state and then reloads the window's bindings, which calls getAll again. Delete is
 * two steps: onClick$delete remembers the row, and onYesNo_Ok marks it deleted after the user
 * confirms. Both that handler and onSave drop the Sizer so the total is counted again.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.AddDactocardController;
import LANTANIX.controllers.forms.EditDactocardController;
import LANTANIX.core.DactInFolder;
import LANTANIX.core.Dactocard;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.CrimeModel;
import LANTANIX.dao.PersonDAO;
import LANTANIX.dao.PersonModel;
import LANTANIX.zk.AbstractSizer;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@org.springframework.stereotype.Controller
@AppliedTo("dactListWin")
public class DactListController {
	@Resource
	private Window dactListWin;
	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	@Resource
	private CrimeModel crimeModel;
	@Resource
	private PersonDAO personDAO;
	@Resource
	private PersonModel personModel;
	private static final String pageName = "Состав пачки / проверки";
	private static final String fileName = "components/header.zul";
	private static final Long pageSize = 20L;
	/**
	 * Binder returned by CommonModel.loadAll; each handler passes it back in and keeps the result.
	 */
	private AnnotateDataBinder binder;
	/**
	 * Row picked in onClick$delete and used by onYesNo_Ok, so the confirmation must come after a
	 * delete click.
	 */
	private DactInFolder dfDelete;

	/**
	 * Paging state for the current folder; the row total is read once, when it is built, and feeds
	 * countSize.
	 */
	private class Sizer extends AbstractSizer {
		private Long total;
		Sizer(final Long pageSize) {
			super();
			setPageSize(pageSize);
			total = crimeAccountDAO.getDIFtotal(crimeModel.getDactFolder());
			countSize(total);
		}
		public Long getTotal() {
			return total;
		}
	}

	/**
	 * Null means the total must be counted again; getSizer rebuilds it on the next access.
	 */
	private Sizer sizer = null;

	public static String getPageName() {
		return pageName;
	}

	public static String getFileName() {
		return fileName;
	}

	/**
	 * Order code passed to getDactInFolders: 0 until a header is clicked, then odd on the first
	 * click of a column and even on a repeat click.
	 */
	private int sortType = 0;

	@AfterCompose
	public void afterCompose() {
		binder = CommonModel.loadAll(binder, dactListWin);
		// An empty folder opens the add-card form straight away.
		if(getSizer().getTotal() <= 0) {
			AddDactocardController.view(dactListWin);
		}
	}

	/**
	 * Lazy creation, so the DAO count runs only when paging data is first needed.
	 */
	private Sizer getSizer() {
		if(sizer == null)
			sizer = new Sizer(pageSize);
		return sizer;
	}

	public Long getCurrPage() {
		return getSizer().getCurrPage();
	}

	public void setCurrPage(final Long val) {
		getSizer().setCurrPage(val);
		binder = CommonModel.loadAll(binder, dactListWin);
	}

	public String getPageMax() {
		return String.valueOf(getSizer().getPageMax());
	}

	/**
	 * True when a page exists before the current one, meaning the current page is greater than 1.
	 */
	public Boolean getNotBegin() {
		if(getSizer().getCurrPage() > 1L) return true;
		else return false;
	}

	/**
	 * True while the current page is below the last page.
	 */
	public Boolean getNotEnd() {
		if(getSizer().getCurrPage() < getSizer().getPageMax()) return true;
		else return false;
	}

	public void onClick$beginPage() {
		getSizer().setCurrPage(1L);
		binder = CommonModel.loadAll(binder, dactListWin);
	}

	public void onClick$decPage() {
		getSizer().decriment();
		binder = CommonModel.loadAll(binder, dactListWin);
	}

	public void onClick$incPage() {
		getSizer().incriment();
		binder = CommonModel.loadAll(binder, dactListWin);
	}

	public void onClick$endPage() {
		getSizer().setCurrPage(getSizer().getPageMax());
		binder = CommonModel.loadAll(binder, dactListWin);
	}

	/**
	 * Each column toggles between its own pair of codes. For column 1: from 0 a click gives 3,
	 * then 4, then 3 again; clicking another column switches to that column's odd code.
	 */
	public void onClick$col0() {
		sortType = (sortType == 1 ? 2 : 1);
		binder = CommonModel.loadAll(binder, dactListWin);
	}

	public void onClick$col1() {
		sortType = (sortType == 3 ? 4 : 3);
		binder = CommonModel.loadAll(binder, dactListWin);
	}

	public void onClick$col2() {
		sortType = (sortType == 5 ? 6 : 5);
		binder = CommonModel.loadAll(binder, dactListWin);
	}

	public void onClick$col3() {
		sortType = (sortType == 7 ? 8 : 7);
		binder = CommonModel.loadAll(binder, dactListWin);
	}

	public void onClick$col4() {
		sortType = (sortType == 9 ? 10 : 9);
		binder = CommonModel.loadAll(binder, dactListWin);
	}

	public void onClick$col5() {
		sortType = (sortType == 11 ? 12 : 11);
		binder = CommonModel.loadAll(binder, dactListWin);
	}

	/**
	 * Fetches the current page in the chosen order. When a card search is active, it also styles
	 * page rows that appear in the search result.
	 */
	public List<DactInFolder> getAll() {
		List<DactInFolder> ret = crimeAccountDAO.getDactInFolders(crimeModel.getDactFolder(), getSizer().getOffset(), sortType);
		if(crimeModel.getSearchDF().isCardSearch()) {
			// Called without an offset, so the whole match set for the folder is loaded and
			// compared against the page rows.
			List<DactInFolder> best = crimeAccountDAO.getDactInFolders(crimeModel.getDactFolder(), crimeModel.getSearchDF());
			for(DactInFolder dif : ret) {
				if(best.contains(dif)) dif.setLineStyle("font-weight: bold; color: black;");
			}
			return ret;
		} else return ret;
	}

	public void onClick$add() {
		AddDactocardController.view(dactListWin);
	}

	public void onClick$edit(ForwardEvent fe) {
		Component target = (Component) fe.getOrigin().getTarget();
		Dactocard card = (Dactocard) target.getAttribute("obj");
		personModel.setEditButtonNeed(true);
		EditDactocardController.view(dactListWin, card);
	}

	/**
	 * Called after a card form saves; the total may have changed, so paging is recounted before
	 * the reload.
	 */
	public void onSave() {
		sizer = null;
		binder = CommonModel.loadAll(binder, dactListWin);
	}

	/**
	 * Only stores the row and asks for confirmation; nothing changes until onYesNo_Ok.
	 */
	public void onClick$delete(ForwardEvent fe) {
		Component target = (Component) fe.getOrigin().getTarget();
		dfDelete = (DactInFolder) target.getAttribute("obj");
		YesNoController.view(dactListWin, "Запрошено удаление дактилокарты.", "отказаться", "удалить");
	}

	public void onYesNo_Ok() {
		// A soft delete: the row gets a "Y" flag and is saved through personDAO, not removed.
		dfDelete.setDeletedChar("Y");
		personDAO.save(dfDelete);
		// Drops paging so the reduced total and page count are recounted.
		sizer = null;
		binder = CommonModel.loadAll(binder, dactListWin);
	}
}
