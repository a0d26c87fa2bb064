/*
 * Runs the counterfeit banknote journal window. The user first picks a department, then pages,
 * sorts, searches, edits and deletes journal records, and can export them to a print version or to
 * an Access file. The chosen department code, the search criteria in bds and the sortType code
 * feed the DAO queries. Handlers change one of these and then reload the window's data bindings
 * through CommonModel.loadAll. Totals and page bounds live in a lazily built Sizer, and handlers
 * that can change the set of matching records set sizer to null so the next getter recounts. The
 * PrintVersion base class is given the column names, widths, data and cell text through the
 * overridden methods.
 */
package LANTANIX.controllers.journals;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.components.SelectColumnsController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.MoneyEditController;
import LANTANIX.controllers.forms.MoneySearchController;
import LANTANIX.core.BadDoc;
import LANTANIX.core.BadDocSearch;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.DocumentsDAO;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.AbstractSizer;
import LANTANIX.zk.PrintVersion;

import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.io.Files;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zhtml.Filedownload;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Класс обработки событий формы поддельные рубли, Must add @Scope("idspace"), @Controller and @AppliedTo
 */
@Scope("idspace")
@Controller
@AppliedTo("moneyWin")
public class MoneyController extends PrintVersion {
    /**
     * Window this controller is bound to; it is the parent for the dialogs opened here and the
     * root that CommonModel.loadAll rebinds.
     */
    @Resource private Window moneyWin;
    @Resource private DocumentsDAO documentsDAO;
    @Resource private UserModel userModel;
    private static final String pageName = "Денежные знаки.";
    private static final String fileName = "components/header.zul";
    /**
     * Column headers for the print and report output. The index of each name is the col value that
     * fillCells maps to a record field, so reordering here needs the same change in fillCells.
     */
    private static final String[] colNames = new String[]{
        "номер по порядку", "номер карточки", "код источника", "категория", "наименование",
        "страна", "номинал", "год(модификация)", "год(серия)", "серийный №",
        "серия", "номер", "конт. буква и цифра", "клише", "рег. в Интерпол",
        "количество", "банк", "способ подделки", "район", "дата получения",
        "№ эксп./иссл.", "дата эксп./иссл.", "эксперт", "номер уг. дела", "дата КУСП",
        "номер КУСП"
    };
    /**
     * Relative column widths for the print version, listed in colNames order; all are 1, so the
     * columns share space equally.
     */
    private static final int[] hflex = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Records per page, handed to the Sizer when it is built.
     */
    private static final Long pageSize = 20L;

    @Override
    public String[] getAllColumns() {
        return colNames;
    }

    @Override
    public int[] getAllHflexs() {
        return hflex;
    }

    @Override
    public String getSheetName() {
        return "Поддельные купюры";
    }

    @Override
    public String getTitle() {
        return "Поддельные купюры";
    }

    @Override
    public List<Object> getData() {
        return documentsDAO.getMoneys(departmentCode, bds, sortType);
    }

    @Override
    public String fillCells(int line, Object obj, int col) {
        BadDoc bd = (BadDoc) obj;
        switch (col) {
        case 0:
            return "" + (line + 1);
        case 1:
            return bd.getAccountNum();
        case 2:
            return bd.getSourCode();
        case 3:
            return bd.getCategoryText();
        case 4:
            // Dictionary-backed fields are shown by their display value, taken from the DictUnit,
            // not by their code.
            return bd.getNameDU().getValue();
        case 5:
            return bd.getCountryDU().getValue();
        case 6:
            return bd.getNominal();
        case 7:
            return bd.getYearMod();
        case 8:
            return bd.getYearSer();
        case 9:
            return bd.getSerialNum();
        case 10:
            return bd.getSerial();
        case 11:
            return bd.getNumber();
        case 12:
            return bd.getControl();
        case 13:
            return bd.getClishe();
        case 14:
            return bd.getInterpol();
        case 15:
            return "" + bd.getSize();
        case 16:
            return bd.getBank();
        case 17:
            return bd.getResumeDU().getValue();
        case 18:
            return bd.getAreaText();
        // Date columns 19, 21 and 24 follow the same pattern: a null date becomes an empty cell,
        // otherwise the date is formatted with the shared DictionariesDAO.DATE_FORMAT.
        case 19: {
                Date cd = bd.getReceiveDate();
                if (cd != null) {
                    return DictionariesDAO.DATE_FORMAT.format(cd);
                }
                return "";
            }
        case 20:
            return bd.getExpNumber();
        case 21: {
                Date cd = bd.getExpertzDate();
                if (cd != null) {
                    return DictionariesDAO.DATE_FORMAT.format(cd);
                }
                return "";
            }
        case 22:
            return bd.getExpert();
        case 23:
            return bd.getNumDela();
        case 24: {
                Date cd = bd.getDateKUSP();
                if (cd != null) {
                    return DictionariesDAO.DATE_FORMAT.format(cd);
                }
                return "";
            }
        case 25:
            return bd.getNumKUSP();
        // Any index past the last column yields an empty cell.
        default:
            return "";
        }
    }

    @Override
    public String getReportFileName() {
        return "TED-Report.xls";
    }

    /**
     * Holds four totals and the paging state for the current department and search criteria. All
     * four counts are queried once, in the constructor, so they stay fixed until the controller
     * drops this instance.
     */
    private class Sizer extends AbstractSizer {
        private Long total0;
        private Long total1;
        private Long total2;
        private Long total3;
        Sizer(Long pageSize) {
            super();
            this.setPageSize(pageSize);
            this.total0 = documentsDAO.getTotal0(departmentCode, bds);
            this.total1 = documentsDAO.getTotal1(departmentCode, bds);
            this.total2 = documentsDAO.getTotal2(departmentCode, bds);
            this.total3 = documentsDAO.getTotal3(departmentCode, bds);
            // Page bounds are derived from total0 alone.
            this.countSize(this.total0);
        }

        public Long getTotal0() {
            return this.total0;
        }

        public Long getTotal1() {
            return this.total1;
        }

        public Long getTotal2() {
            return this.total2;
        }

        public Long getTotal3() {
            return this.total3;
        }

    }
    /**
     * Current search criteria. It is handed to the search form, and on reset it is replaced by a
     * new empty object.
     */
    private BadDocSearch bds = new BadDocSearch();
    /**
     * Record picked for deletion, kept between the delete click and the confirmation that arrives
     * in onYesNo_Ok.
     */
    private BadDoc docForDelete;
    private AnnotateDataBinder binder;
    /**
     * Null until a department is chosen; the total getters check it and show blank counts until
     * then.
     */
    private String departmentCode;
    /**
     * Created lazily by getSizer and set back to null whenever the department, the criteria or the
     * stored records change, so totals and pages are recomputed.
     */
    private Sizer sizer = null;
    /**
     * Sort code sent to the DAO. It is 0 until a header is clicked, then one of the odd/even pairs
     * set by the onClick$col handlers.
     */
    private int sortType = 0;

    /**
     * Возвращает имя формы для навигации
     * @return имя формы
     */
    public String getPageName() {
        return pageName;
    }

    /**
     * Возвращает имя файла заголовка
     * @return имя файла заголовка
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * При открытии формы показываем выбор ведомства
     */
    public void onCreate(CreateEvent e) {
        // The department dialog answers with an onDepartment event, which sets the department and
        // loads the data.
        DepartOnlyController.view(moneyWin, userModel);
    }

    /**
     * Изменяем ведомство
     */
    public void onDepartmentChange(Event e) {
        // Clears the remembered department and group before reopening the department dialog.
        userModel.setLastDepartment(null);
        userModel.setLastGroup(null);
        DepartOnlyController.view(moneyWin, this.departmentCode, userModel.getCurrentUser());
    }

    /**
     * Событие выбор ведомства
     */
    public void onDepartment(Event e) {
        // A null event payload keeps the previous department code but still resets the Sizer and
        // reloads.
        if (e.getData() != null) {
            DictUnit du = (DictUnit) e.getData();
            this.departmentCode = du.getUnitCode();
        }
        sizer = null;
        binder = CommonModel.loadAll(binder, moneyWin);
        // Forces a full redraw, since a department change affects totals and paging as well as the
        // rows.
        moneyWin.invalidate();
    }

    /**
     * Возвращает ведомство выбранное пользователем
     * @return ведомство выбранное пользователем
     */
    public String getDepartmentCode() {
        return this.departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    /**
     * Builds the Sizer on first use with whatever department and criteria are current at that
     * moment, so those must be set first for correct totals.
     */
    private Sizer getSizer() {
        if (sizer == null) {
            sizer = new Sizer(pageSize);
        }
        return sizer;
    }

    public Long getCurrPage() {
        return this.getSizer().getCurrPage();
    }

    public void setCurrPage(Long page) {
        this.getSizer().setCurrPage(page);
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public String getPageMax() {
        return "" + this.getSizer().getPageMax();
    }

    public Boolean getNotBegin() {
        // True only when a page before the current one exists: page 2 gives true, page 1 gives
        // false.
        if (this.getSizer().getCurrPage() > 1L) {
            return true;
        }
        return false;
    }

    public Boolean getNotEnd() {
        if (this.getSizer().getCurrPage() < this.getSizer().getPageMax()) {
            return true;
        }
        return false;
    }

    public void onClick$beginPage() {
        this.getSizer().setCurrPage(1L);
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$decPage() {
        this.getSizer().decriment();
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$incPage() {
        this.getSizer().incriment();
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$endPage() {
        this.getSizer().setCurrPage(this.getSizer().getPageMax());
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    /**
     * Сортировка столбцов
     */
    public void onClick$col0() {
        // Each header alternates between its own two codes. From sortType 0, the first click on
        // col0 gives 1, the second gives 2 and the third gives 1 again. Clicking a different
        // header first switches to that header's odd code.
        sortType = sortType == 1 ? 2 : 1;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$col1() {
        sortType = sortType == 3 ? 4 : 3;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$col2() {
        sortType = sortType == 5 ? 6 : 5;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$col3() {
        sortType = sortType == 7 ? 8 : 7;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$col4() {
        sortType = sortType == 9 ? 10 : 9;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$col5() {
        sortType = sortType == 11 ? 12 : 11;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$col6() {
        sortType = sortType == 13 ? 14 : 13;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$col7() {
        sortType = sortType == 15 ? 16 : 15;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$col8() {
        sortType = sortType == 17 ? 18 : 17;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    /**
     * Возвращает список всех записей журнала
     * @return список всех записей журнала
     */
    public List<BadDoc> getAll() {
        // Fetches only the current page, using the Sizer's offset.
        return documentsDAO.getMoneyPage(departmentCode, bds, this.getSizer().getOffset(), sortType);
    }

    public String getTotal0() {
        // Blank before a department is chosen, which also keeps a Sizer from being built with a
        // null department.
        if (departmentCode == null) {
            return "";
        }
        return "" + this.getSizer().getTotal0();
    }

    public String getTotal1() {
        if (departmentCode == null) {
            return "";
        }
        return "" + this.getSizer().getTotal1();
    }

    public String getTotal2() {
        if (departmentCode == null) {
            return "";
        }
        return "" + this.getSizer().getTotal2();
    }

    public String getTotal3() {
        if (departmentCode == null) {
            return "";
        }
        return "" + this.getSizer().getTotal3();
    }


    /**
     * Выбираем для редактирования
     */
    public void onClick$select(ForwardEvent fe) {
        // The clicked component carries its record in the "doc" attribute.
        Component target = fe.getOrigin().getTarget();
        BadDoc doc = (BadDoc) target.getAttribute("doc");
        MoneyEditController.view(moneyWin, doc);
    }

    /**
     * Удаление записи
     */
    public void onClick$delButton(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        // Kept in a field because the confirmation comes later, as a separate onYesNo_Ok event.
        docForDelete = (BadDoc) target.getAttribute("doc");
        if (docForDelete != null) {
            YesNoController.view(moneyWin,
                    "Запрошено удаление записи журнала !", "Нет, оставить запись.",
                    "Да, удалить запись.");
        }
    }

    /**
     * Deletes the record remembered by onClick$delButton, then drops the Sizer so the totals
     * reflect the removal.
     */
    public void onYesNo_Ok() {
        documentsDAO.delete(docForDelete);
        sizer = null;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$addBadDoc(ForwardEvent fe) {
        BadDoc doc = new BadDoc();
        // A new record is flagged as a money record and tied to the current department before the
        // edit form opens.
        doc.setIsMoneyChar("Y");
        doc.setDepartCode(this.departmentCode);
        MoneyEditController.view(moneyWin, doc);
    }

    public void onClick$searchBadDoc(ForwardEvent fe) {
        MoneySearchController.view(moneyWin, bds);
    }

    public void onDocSave(Event e) {
        sizer = null;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onReset(Event e) {
        // Clears the criteria and the totals, the same as onClick$unsearch.
        bds = new BadDocSearch();
        sizer = null;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$unsearch() {
        bds = new BadDocSearch();
        sizer = null;
        binder = CommonModel.loadAll(binder, moneyWin);
    }

    public void onClick$printVersion() {
        SelectColumnsController.view(moneyWin, colNames);
    }

    /**
     * Builds an Access file from the bundled template and sends it to the browser. The steps must
     * run in this order because sendBase closes the database.
     */
    public void onClick$sendRubls() {
        Database base = getTempBase("rubli.mdb");
        fillBase(base);
        sendBase(base, "rubli.mdb");
    }

    private Database getTempBase(String name) {
        // Copies the template from the classpath into a temp file, so the rows are written to the
        // copy; on an IOException db stays null.
        InputStream source = MoneyController.class.getResourceAsStream("/config/reports/" + name);
        Database db = null;
        try {
            File temp = File.createTempFile("rubli", ".mdb");
            Files.copy(temp, source);
            source.close();
            db = DatabaseBuilder.open(temp);
        } catch (IOException e) {
        }
        return db;
    }

    /**
     * Reads the same records as getData and adds one row to the template's main table for each
     * record whose name code is "001"; other records are skipped.
     */
    private void fillBase(Database base) {
        List<Object> lbd = getData();
        try {
            Table table = base.getTable("01_Основная таблица");
            if (lbd != null && !lbd.isEmpty()) {
                for (Object obj : lbd) {
                    BadDoc doc = (BadDoc) obj;
                    if ("001".equals(doc.getNameCode())) {
                        // The row array is sized to the table's column count, so the unset cells
                        // are written as null; only indexes 4 to 7 and 10 get fixed values.
                        Object[] values = new Object[table.getColumns().size()];
                        values[4] = 97;
                        values[5] = 97;
                        values[6] = 97;
                        values[7] = 97;
                        values[10] = "2 отдел СЧ по РОПД ГСУ ГУ МВД России по г.СПб и ЛО";
                        table.addRow(values);
                    }
                }
            }
        } catch (IOException e) {
        }
    }

    private void sendBase(Database base, String name) {
        try {
            // Flush and close come first, so all rows are on disk before the file is read for the
            // download; the temp file is deleted afterwards.
            base.flush();
            base.close();
            FileInputStream fis = new FileInputStream(base.getFile());
            Filedownload.save(fis, ".mdb", name);
            Files.deleteAll(base.getFile());
        } catch (IOException e) {
        }
    }

}
