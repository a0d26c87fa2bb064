/*
 * ZK page controller for browsing and editing system dictionaries. At composition it builds a tree
 * of all dictionaries from the "SLOVNAM" list, grouped under fixed category nodes, and binds it
 * together with a data binder. Choosing a tree node fills the shared fields: the selected
 * dictionary, its parent and alternate-parent dictionaries, and the two filter values. getAll, the
 * add/edit/delete/sort handlers and the Excel export all read those fields. Every handler that
 * calls the binder relies on afterCompose having run first. Handler names follow ZK's
 * onEvent$componentId forwarding pattern.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.SelectColumnsController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.AuditViewController;
import LANTANIX.controllers.forms.EditDictUnitController;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictEditDAO;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.UserDAO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.DefaultTreeModel;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Tree;
import org.zkoss.zul.TreeModel;
import org.zkoss.zul.TreeNode;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.TreeDataListener;

/**
 * Spring bean scoped to the ZK ID space of the "dictsWin" window; the Window, Tree and Grid fields
 * are injected from that space by component id.
 */
@Scope("idspace")
@Controller
@AppliedTo("dictsWin")
public class DictsController {
    @Resource private Window dictsWin;
    @Resource private Tree tree;
    @Resource private Grid dict;
    @Resource private DictEditDAO dictEditDAO;
	@Resource private UserDAO userDAO;
    private static final String pageName = "Словари системы."; // общее название страницы
    private static final String fileName = "components/header.zul"; // общий заголовок страниц
	/**
	 * Column captions offered for export. A caption's array index is the case number in sendList's
	 * switch, and the same index picks its width weight in hflex, so the two arrays and the switch
	 * must keep the same order.
	 */
	private static final String[] allCols = new String[] {"Номер п/п","Код значения","Словарное значение","Очередность","Принадлежность","Альтерн. родитель"}; 
    /**
     * Relative column-width weights, parallel to allCols. For example, exporting only "Код
     * значения" and "Словарное значение" gives weights 2 and 4 out of a sum of 6.
     */
    private static final int[] hflex = new int[] {1,2,4,2,4,4};
    private AnnotateDataBinder binder;
    /**
     * The SLOVNAM entry of the dictionary picked in the tree. It is null when a category or root
     * node is picked, and most handlers read it as "the current dictionary".
     */
    private DictUnit selectedDictUnit;
    /**
     * Dictionary of the tree node above the selected one. It is a category unit with no code when
     * the dictionary sits directly under a category.
     */
    private DictUnit parentDictUnit;
    /**
     * Dictionary named by the selected dictionary's alternate code, looked up in SLOVNAM.
     */
    private DictUnit alterDictUnit;
	/**
	 * Chosen filter value from getParents; the placeholder entry (null unit code) means no filter.
	 */
	private DictUnit filtrParent;
    private DictUnit filtrAlter;
    /**
     * Value awaiting deletion, kept between the delete click and the confirmation callback.
     */
    private DictUnit killedDU;
    public DictUnit getSelectedDictUnit() {return selectedDictUnit;}
    public void setSelectedDictUnit(DictUnit selectedDictUnit) {this.selectedDictUnit = selectedDictUnit;}
    public DictUnit getParentDictUnit() {return parentDictUnit;}
    public void setParentDictUnit(DictUnit parentDictUnit) {this.parentDictUnit = parentDictUnit;}
    public DictUnit getAlterDictUnit() {return alterDictUnit;}
    public void setAlterDictUnit(DictUnit alterDictUnit) {this.alterDictUnit = alterDictUnit;}
    public DictUnit getFiltrParent() {return filtrParent;}
    public void setFiltrParent(DictUnit filtrParent) {this.filtrParent = filtrParent;}
    public DictUnit getFiltrAlter() {return filtrAlter;}
    public void setFiltrAlter(DictUnit filtrAlter) {this.filtrAlter = filtrAlter;}

    public String getPageName() {return pageName;}
    public String getFileName() {return fileName;}
    
	
	@AfterCompose
    public void afterCompose(){
		// The binder is created here, so onSelect$tree and every reload depend on this method
		// having run. The tree model is built only once.
		model = new DictTreeModel(getRoot());
        tree.setModel(model);
        binder = new AnnotateDataBinder(dictsWin);
        binder.loadAll();
    }
    /**
     * Minimal TreeModel that delegates to DictTreeNode. Listener registration is ignored, so the
     * tree shows the structure built once in afterCompose.
     */
    public class DictTreeModel implements TreeModel {

        DictTreeNode root = null;
        
        DictTreeModel (DictTreeNode _root) { root = _root; }

        public void addTreeDataListener(TreeDataListener listener) {
        }

        /**
         * Every node passed in must be a DictTreeNode; the casts fail otherwise.
         */
        public Object getChild(Object node, int index) { return ((DictTreeNode)node).getChildAt(index); }

        public int getChildCount(Object node) { return ((DictTreeNode)node).getChildCount();}

        public int getIndexOfChild(Object node, Object child) { return ((DictTreeNode)node).getIndex((DictTreeNode)child);}

        public int[] getPath(Object from, Object to) {
            return null;
        }

        public Object getRoot() { return root; }

        public boolean isLeaf(Object node) { return ((DictTreeNode)node).isLeaf();}

        public void removeTreeDataListener(TreeDataListener listener) {
        }
        
    }
    /**
     * Tree node holding one DictUnit and a mutable child list. The parent link is set whenever a
     * child is attached through the list constructor, add or insert.
     */
    public class DictTreeNode implements TreeNode {
        
        private DictTreeNode parent = null;
        private DictUnit data = null;
        private List<DictTreeNode> children = new ArrayList<DictTreeNode>();
        
        DictTreeNode (DictUnit _data) { data = _data; }
        /**
         * The given list itself becomes this node's child list, so later additions to it by the
         * caller also show up here.
         */
        DictTreeNode (DictUnit _data, List<DictTreeNode> childs){
            data = _data;
            children = childs;
            for (DictTreeNode node : children)
                node.setParent(this);
        }
        
        /**
         * Requires non-null data; the root built with null data is never printed through this.
         */
        public String toString() { return data.getValue(); }
        private void setParent(DictTreeNode parent) {
            this.parent = parent;
        }
        public void add(TreeNode node) {
            children.add((DictTreeNode)node);
            ((DictTreeNode)node).setParent(this);
        }
        public TreeNode getChildAt(int index) { return (TreeNode)children.get(index);}
        public int getChildCount() { return children.size();}
        public List<DictTreeNode> getChildren() {return children;}
        public Object getData() { return data; }
        public int getIndex(TreeNode node) { return children.indexOf(node); }
        public DefaultTreeModel getModel() { return null; }
        public TreeNode getParent() { return parent; }
        public void insert(TreeNode node, int index) { 
            children.add(index, (DictTreeNode)node);
            ((DictTreeNode)node).setParent(this);
        }
        /**
         * A node with no children is a leaf, so a category that received no dictionaries also
         * shows as a leaf.
         */
        public boolean isLeaf() { 
            if(children.size()==0) return true;
            return false;
        }
        public void remove(int index) { children.remove(index);}
        public void remove(TreeNode node) { children.remove(node);}
        public void setData(Object du) { data = (DictUnit)du; }
        public void setModel(DefaultTreeModel model) {}
    }
    private TreeModel model;

    /**
     * Builds the whole tree. The first child is a synthetic node for the SLOVNAM list itself. Then
     * add moves named dictionaries into fixed categories, and "Все остальные" takes every
     * remaining entry without a refer code. Last, passes attach the rest under the node whose unit
     * code equals their refer code.
     */
    public DictTreeNode getRoot() {
        List<DictUnit> dicts = new ArrayList<DictUnit>();
        // Copied into a new list because add and the attach loop remove entries from it as they
        // are placed.
        dicts.addAll(DictionariesDAO.getValues("SLOVNAM"));

        List<DictTreeNode> rootChilds = new ArrayList<DictTreeNode>();
        // Gets unit code SLOVNAM, so picking it shows the dictionary list itself, and entries
        // referring to SLOVNAM attach beneath it.
        DictUnit mdu = new DictUnit(); mdu.setValue("Список словарей"); mdu.setUnitCode("SLOVNAM");
        rootChilds.add(new DictTreeNode(mdu));
        
        List<DictTreeNode> persChilds = new ArrayList<DictTreeNode>();
        // Category units have no unit code, which onSelect$tree uses to treat them as not
        // selectable.
        DictUnit pdu = new DictUnit(); pdu.setValue("Персоналии");
        // The order of these calls fixes the order of children inside the category.
        add("PersonNames", persChilds, dicts);
        add("FatherNames", persChilds, dicts);
        add("Position", persChilds, dicts);
        add("Rank", persChilds, dicts);
        add("Admittance", persChilds, dicts);
        add("Shtatnost", persChilds, dicts);
        add("PosAttest", persChilds, dicts);
        add("PosComplete", persChilds, dicts);
        add("PosStatus", persChilds, dicts);
        rootChilds.add(new DictTreeNode(pdu, persChilds));
        
        List<DictTreeNode> vtsChilds = new ArrayList<DictTreeNode>();
        DictUnit vtsdu = new DictUnit(); vtsdu.setValue("Виды / типы / способы");
        add("Type-CD", vtsChilds, dicts);
        add("RevelationGenus", vtsChilds, dicts);
        add("WatchdogTypes", vtsChilds, dicts);
        add("Prinadl", vtsChilds, dicts);
        add("Prigodn", vtsChilds, dicts);
        add("Prigodn_trasolog", vtsChilds, dicts);
        add("Vid_trasolog", vtsChilds, dicts);
        add("DactilTypes", vtsChilds, dicts);
        add("VidFireArms", vtsChilds, dicts);
        add("VidBalistic", vtsChilds, dicts);
        add("ObjectsFireExpert", vtsChilds, dicts);
        add("Type-explore", vtsChilds, dicts);
        add("Type-confiscates", vtsChilds, dicts);
        add("Crime_methods", vtsChilds, dicts);
        add("Enter_methods", vtsChilds, dicts);
        add("ResumeTED", vtsChilds, dicts);
        rootChilds.add(new DictTreeNode(vtsdu, vtsChilds));
        
        List<DictTreeNode> resumeChilds = new ArrayList<DictTreeNode>();
        DictUnit rdu = new DictUnit(); rdu.setValue("Выводы");
        add("Autotech_resume", resumeChilds, dicts);
        add("ResumeDTP", resumeChilds, dicts);
        add("IdentResumes", resumeChilds, dicts);
        add("ResumeBullets", resumeChilds, dicts);
        add("ResumeSleeves", resumeChilds, dicts);
        add("ResumeFireArms", resumeChilds, dicts);
        add("PhotoTechResume", resumeChilds, dicts);
        add("ResumeFireExpert", resumeChilds, dicts);
        add("ExplosivesResume", resumeChilds, dicts);
        add("ExplosiveObjectRes", resumeChilds, dicts);
        add("EconomicResume", resumeChilds, dicts);
        add("ResTEDmoney", resumeChilds, dicts);
        add("ResTEDdocs", resumeChilds, dicts);
        add("ResTEDcontra", resumeChilds, dicts);
        add("OperCheck", resumeChilds, dicts);
        rootChilds.add(new DictTreeNode(rdu, resumeChilds));
        
        List<DictTreeNode> plChilds = new ArrayList<DictTreeNode>();
        DictUnit tdu = new DictUnit(); tdu.setValue("Территория");
        add("Countries", plChilds, dicts);
        add("Region", plChilds, dicts);
        add("Cities", plChilds, dicts);
        add("Streets", plChilds, dicts);
        add("Details", plChilds, dicts);
        add("Region-EKC-Type", plChilds, dicts);
        add("DactilPlace", plChilds, dicts);
        add("Vedomstv", plChilds, dicts);
        rootChilds.add(new DictTreeNode(tdu, plChilds));

        List<DictTreeNode> himChilds = new ArrayList<DictTreeNode>();
        DictUnit hdu = new DictUnit(); hdu.setValue("Химические/пищевые словари");
        add("KEMVI_Types", himChilds, dicts);
        add("NarcoTypes", himChilds, dicts);
        add("KEMVI_Volokn", himChilds, dicts);
        add("KEMVI_VoloknColor", himChilds, dicts);
        add("KEMVI_Neft", himChilds, dicts);
        add("KEMVI_CXB", himChilds, dicts);
        add("MaterialsHW", himChilds, dicts);
        add("KEMVI_Lak", himChilds, dicts);
        add("KEMVI_LakColor", himChilds, dicts);
        add("KEMVI_Fire", himChilds, dicts);
        add("KEMVI_Metal", himChilds, dicts);
        add("KEMVI_Polimer", himChilds, dicts);
        add("KEMVI_Glass", himChilds, dicts);
        add("KEMVI_Gemmo", himChilds, dicts);
        add("Grounds", himChilds, dicts);
        add("Food_Food", himChilds, dicts);
        add("Food_Spirt", himChilds, dicts);
        add("Food_Another", himChilds, dicts);
        add("Botanic", himChilds, dicts);
        add("KEMVI_NarcoticResume", himChilds, dicts);
        add("KEMVI_VoloknResume", himChilds, dicts);
        add("KEMVI_NeftResume", himChilds, dicts);
        add("KEMVI_FireResume", himChilds, dicts);
        add("KEMVI_Label", himChilds, dicts);
        add("KEMVI_DocResume", himChilds, dicts);
        add("KEMVI_GemmoResume", himChilds, dicts);
        rootChilds.add(new DictTreeNode(hdu, himChilds));
        
        List<DictTreeNode> commonChilds = new ArrayList<DictTreeNode>();
        DictUnit odu = new DictUnit(); odu.setValue("Все остальные");
        // A null name collects every still-unplaced entry with a null refer code, meaning
        // top-level dictionaries not listed above.
        add(null, commonChilds, dicts);
        rootChilds.add(new DictTreeNode(odu, commonChilds));

        // Each pass attaches the entries whose parent is already in the tree. The loop stops when
        // a pass places nothing, so entries whose refer code never appears in the tree are left
        // out. For example, if A refers to B and B refers to a listed dictionary, B is placed in
        // one pass and A in that pass or the next.
        while(dicts.size()>0) {
            int before = dicts.size();
            for (int i=dicts.size()-1; i>=0; i--) {
                DictUnit t = dicts.get(i);
                DictTreeNode dtn = findParent(t, rootChilds);
                if(dtn!=null) {
                    // A leaf parent is swapped for a new node with the same DictUnit and the new
                    // child as its only child, inserted at the old index so sibling order is kept.
                    if(dtn.isLeaf()) {
                        DictTreeNode parent = (DictTreeNode)(dtn.getParent()); 
                        DictUnit parentDU = (DictUnit) dtn.getData();
                        int idx = parent.getIndex(dtn);
                        parent.remove(dtn);
                        List<DictTreeNode> ch = new ArrayList<DictTreeNode>();
                        ch.add(new DictTreeNode(t)); 
                        dtn = new DictTreeNode(parentDU, ch);
                        parent.insert(dtn, idx);;
                    } else dtn.add(new DictTreeNode(t)); 
                    // Removing index i is fine because the scan runs backwards.
                    dicts.remove(i);
                }
            }
            if(dicts.size()==before) break;
        }
        // Wrapping rootChilds here also sets the parent link of every top-level node.
        return new DictTreeNode(null,rootChilds);
    }
    
    /**
     * Moves every entry matching dictName from dicts into childs. A null dictName matches entries
     * with a null refer code; any other name matches on unit code. The backwards scan lets entries
     * be removed while iterating, and several matches are appended in reverse list order.
     */
    private void add(String dictName, List<DictTreeNode> childs, List<DictUnit> dicts) {
        for (int i=dicts.size()-1; i>=0; i--) {
            DictUnit t = dicts.get(i);
            if ((dictName==null&&t.getReferCode()==null)||t.getUnitCode().equals(dictName)) {
                DictTreeNode tn = new DictTreeNode(t);
                childs.add(tn);
                dicts.remove(i);
            }
        }
    }
    private DictTreeNode findParent(DictUnit du, List<DictTreeNode> childs) {
        // Never null here: add(null, ...) has already taken every entry without a refer code.
        String parentCode = du.getReferCode();
        // Checks the nodes at this level before descending, so a match nearer the top wins over a
        // deeper one with the same code.
        for (DictTreeNode node : childs) {
            DictUnit t = (DictUnit)node.getData();
            if(parentCode.equals(t.getUnitCode())) return node;
        }
        for (DictTreeNode node : childs) {
            List<DictTreeNode> ch = node.getChildren();
            if(ch==null||ch.isEmpty()) continue;
            DictTreeNode d = findParent(du, ch);
            if(d!=null) return d;
        }
        return null;
    }

    /**
     * Clears cached dictionary values and reloads all bindings; the tree structure itself is not
     * rebuilt.
     */
    public void onClick$synhButton() {    
    	DictionariesDAO.clearAllValues();
    	userDAO.findByLogin("");
        binder.loadAll();
    }
    
    /**
     * Resets the parent and alternate dictionaries, then derives them from the picked node. Root
     * and category nodes have no unit code and leave nothing selected. The parent dictionary comes
     * from the tree parent, while the alternate comes from a SLOVNAM lookup by alter code.
     */
    public void onSelect$tree(SelectEvent e) {
        if(!e.getSelectedItems().isEmpty()){
            Treeitem item = (Treeitem)e.getSelectedItems().iterator().next(); 
            // The item's value is the DictTreeNode it was rendered from.
            DictTreeNode node = (DictTreeNode)item.getValue();
            parentDictUnit = null;
            alterDictUnit = null;
            if (node.getData() instanceof DictUnit) {
                selectedDictUnit = (DictUnit)(node.getData());
                if(selectedDictUnit.getUnitCode()==null) {
                    selectedDictUnit = null;
                } else {
                    DictTreeNode parent = (DictTreeNode)(node.getParent());
                    if (parent.getData() instanceof DictUnit)parentDictUnit = (DictUnit)parent.getData();
                    String alt = selectedDictUnit.getAlterCode();
                    if (alt!=null&&alt.trim().length()>0) 
                        alterDictUnit = DictionariesDAO.getValue("SLOVNAM", alt);
                }
            } else selectedDictUnit = null;    
        }else{
            selectedDictUnit = null;
        }
		// Resets both filters to the placeholder at index 0, whose null unit code means "no
		// filter", before the grid reloads.
		filtrParent = getParents().get(0);
        filtrAlter = getAlters().get(0);
        binder.loadComponent(dict);
    }
    
    public Boolean getExistParents() {
        if(parentDictUnit==null||parentDictUnit.getUnitCode()==null) return false;
        return true;
    }
	public Boolean getExistAlters() {
        if(alterDictUnit==null||alterDictUnit.getUnitCode()==null) return false;
        return true;
    }

	/**
	 * Placeholder first, so index 0 always exists even when there is no parent dictionary; the
	 * rest are the parent dictionary's values.
	 */
	public List<DictUnit> getParents() {
		List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit all = new DictUnit();
        all.setValue("-- без ограничений --");
		ret.add(all);
        if(getExistParents()) {
            ret.addAll(DictionariesDAO.getValues(parentDictUnit.getUnitCode()));
        }
		return ret;
	}
    public List<DictUnit> getAlters() {
        List<DictUnit> ret = new ArrayList<DictUnit>();
		DictUnit all = new DictUnit();
        all.setValue("-- без ограничений --");
		ret.add(all);
        if(getExistAlters()) {
            ret.addAll(DictionariesDAO.getValues(alterDictUnit.getUnitCode()));
        }
		return ret;
    }

    /**
     * Returns the values of the selected dictionary for four filter combinations. With both
     * filters set, the parent filter is applied through the DAO and the alternate filter in
     * memory, by matching alterCode. Returns null when no dictionary is selected.
     */
    public List<DictUnit> getAll() {
        if(selectedDictUnit!=null) {
            if(filtrParent==null||filtrParent.getUnitCode()==null) {
                // если фильтр по родителям не установлен
                if(filtrAlter==null||filtrAlter.getUnitCode()==null) {
                    // нет фильтра ни по альтернативному родителю - вернуть все
                    return DictionariesDAO.getValues(selectedDictUnit.getUnitCode());
                } else {
                    // установлен фильтр по альтернативному родителю 
                    return DictionariesDAO.getAltValues(selectedDictUnit.getUnitCode(),filtrAlter.getUnitCode());
                }    
            } else {
                // если установлен фильтр по родителям
                if(filtrAlter==null||filtrAlter.getUnitCode()==null) {
                    // нет фильтра по альтернативному родителю - вернуть отфильтрованные по родителю
                    return DictionariesDAO.getValues(selectedDictUnit.getUnitCode(),filtrParent.getUnitCode());
                } else {
                    // установлены фильтры по родителю и альтернативному родителю 
                    List<DictUnit> dict = DictionariesDAO.getValues(selectedDictUnit.getUnitCode(),filtrParent.getUnitCode());
                    List<DictUnit> ret = new ArrayList<DictUnit>();
                    for (DictUnit du : dict) {
                        if(filtrAlter.getUnitCode().equals(du.getAlterCode())) ret.add(du);
                    }
                    return ret;
                }
            }
        }
        return null;
    }
    /**
     * Reports whether a real dictionary is selected.
     */
    public Boolean getSel() {
        if(selectedDictUnit==null) return false;
        return true; 
    }

    /**
     * The value comes from the "dict" attribute of the component that originally received the
     * click, and is kept in killedDU for the confirmation callback.
     */
    public void onClick$kill(ForwardEvent fe) {
        Component target = fe.getOrigin().getTarget();
        killedDU = (DictUnit)target.getAttribute("dict");
        if(killedDU!=null)
            YesNoController.view(dictsWin,"Запрошено удаление словарного значения из словаря !", 
                "Нет, значение оставить.", "Да, удалить значение.");
    }
    /**
     * Removes the value saved by the most recent delete click, then reloads.
     */
    public void onYesNo_Ok(){
        dictEditDAO.remove(killedDU);
        binder.loadAll();
    }
    
    /**
     * Opens the editor on the clicked value; saving comes back through onSaveDictUnit.
     */
    public void onClick$edit(ForwardEvent fe){
        Component target = fe.getOrigin().getTarget();
        DictUnit du = (DictUnit)target.getAttribute("dict");
        EditDictUnitController.view(dictsWin,selectedDictUnit, du);
        
    }
    /**
     * The last two arguments name the handlers for cancel and confirm, so confirming calls
     * onSorting_Ok.
     */
    public void onClick$sort() {
        YesNoController.view(dictsWin,"Очередность словарных значений для данного словаря изменится. Запустить автоматическую сортировку словаря по алфавиту?",
                "отмена", "запуск", "onYesNo_No", "onSorting_Ok");
    }
    /**
     * Sorts the values currently shown (getAll, with its filters) by value, ignoring case. Each
     * pass swaps adjacent out-of-order pairs, and the loop ends after a pass with no swap, so
     * equal values keep their relative order. The sorted list is then renumbered and saved whole
     * through replace.
     */
    public void onSorting_Ok(){
        DictUnit tmp;
        List<DictUnit> ld = getAll();
        do {
            tmp = null;
            for(int i=1;i<ld.size();i++){
                if (ld.get(i-1).getValue().compareToIgnoreCase(ld.get(i).getValue())>0) {
                    tmp = ld.get(i-1);
                    // Removing at i-1 and inserting at i swaps the two neighbours.
                    ld.remove(i-1);
                    ld.add(i, tmp);
                }
            }
        }while(tmp!=null);
        // Only entries that already have a non-blank order get a new one. The value is (i+1)*2,
        // zero-padded to five digits: i=0 gives "00002", i=4 gives "00010" and i=49 gives "00100".
        // The gaps of two leave room between neighbours.
        for(int i=0;i<ld.size();i++){
            if(ld.get(i).getOrder()!=null&&ld.get(i).getOrder().trim().length()>0) {
                int j = (i+1)*2;
                if(j<10) ld.get(i).setOrder("0000"+Integer.toString(j)); else
                if(j<100) ld.get(i).setOrder("000"+Integer.toString(j)); else
                if(j<1000) ld.get(i).setOrder("00"+Integer.toString(j)); else
                if(j<10000) ld.get(i).setOrder("0"+Integer.toString(j)); else
                ld.get(i).setOrder(Integer.toString(j));
            }
        }
        dictEditDAO.replace(ld);
        binder.loadAll();
    }
    /**
     * Pre-fills the new value with the dictionary code and any active filter codes, so it belongs
     * to the subset currently shown.
     */
    public void onClick$add() {
        DictUnit du = new DictUnit();
        du.setDictCode(selectedDictUnit.getUnitCode());
        if(filtrParent!=null&&filtrParent.getUnitCode()!=null) du.setReferCode(filtrParent.getUnitCode());
        if(filtrAlter!=null&&filtrAlter.getUnitCode()!=null) du.setAlterCode(filtrAlter.getUnitCode());
        EditDictUnitController.view(dictsWin, selectedDictUnit, du);
    }
    public void onSaveDictUnit() {
        binder.loadAll();        
    }
    public void onClick$audit(ForwardEvent fe){
        Component target = fe.getOrigin().getTarget();
        DictUnit du = (DictUnit)target.getAttribute("dict");
        // Opens the audit view for the clicked value's id.
        AuditViewController.view(dictsWin,du.getId());
    }
    
    public void onClick$print() {
        // The chosen captions come back through onColumnsSelected.
        SelectColumnsController.view(dictsWin, allCols);
    }
    /**
     * Event data is the list of chosen captions; null or an empty list produces no export.
     */
    public void onColumnsSelected(Event e){
        if(e.getData()==null) return;
        List<String> cols = (List<String>)e.getData(); 
        if(!cols.isEmpty()) sendList(cols);
    }
    
    /**
     * Builds and downloads an .xls of the current values. Rows 0-3 are merged title rows, row 4
     * holds the column captions and data starts at row 5. Each chosen caption is mapped to its
     * allCols index, and a caption not found there keeps index 0 and adds no width weight.
     */
    private void sendList(List<String> cols){
        int idxs[] = new int[cols.size()];
		int hflexSum = 0;
        for(int i=0;i<cols.size();i++){
            String line = cols.get(i);
            for(int j=0;j<allCols.length;j++){
                if(allCols[j].equals(line)) {
                    idxs[i] = j;
					hflexSum += hflex[j];
                    break;
                }
            }    
        }
        Workbook wb = new HSSFWorkbook();
        prepareStyles(wb);
        Sheet sheet = wb.createSheet("Словарь");
        sheet.setDisplayGridlines(false);
        sheet.setPrintGridlines(false);
        sheet.getPrintSetup().setLandscape(true);
        sheet.setMargin(Sheet.LeftMargin,0.4);
        sheet.setMargin(Sheet.RightMargin,0.2);
        sheet.setMargin(Sheet.TopMargin,0.2);
        sheet.setMargin(Sheet.BottomMargin,0.2);
        
        Row row = sheet.createRow(0);
        row.setHeightInPoints(25f);
        for(int iCol=0;iCol<cols.size();iCol++) {
            Cell cell = row.createCell(iCol);
            cell.setCellStyle(styleTitle0); 
			// Width in POI units of 1/256 character, split by weight. With all six columns the sum
			// is 17, so "Словарное значение" gets 34000*4/17 = 8000. The multiplication comes
			// before the division so integer math keeps precision.
			sheet.setColumnWidth(iCol,34000*hflex[idxs[iCol]]/hflexSum);
        }
        // Every cell of the row is created and styled before the merge, so fonts and borders cover
        // the whole merged area.
        sheet.addMergedRegion(new CellRangeAddress(0,0,0,cols.size()-1));
        Cell cell = sheet.getRow(0).getCell(0);
        cell.setCellValue("Наименование словаря: "+selectedDictUnit.getValue());
        row = sheet.createRow(1);
        row.setHeightInPoints(25f);
        for(int iCol=0;iCol<cols.size();iCol++) {
            cell = row.createCell(iCol);
            cell.setCellStyle(styleTitle0); 
        }
        sheet.addMergedRegion(new CellRangeAddress(1,1,0,cols.size()-1));
        cell = sheet.getRow(1).getCell(0);
        cell.setCellValue("Код словаря: "+selectedDictUnit.getUnitCode());
        row = sheet.createRow(2);
        row.setHeightInPoints(25f);
        for(int iCol=0;iCol<cols.size();iCol++) {
            cell = row.createCell(iCol);
            cell.setCellStyle(styleTitle0); 
        }
        sheet.addMergedRegion(new CellRangeAddress(2,2,0,cols.size()-1));
        cell = sheet.getRow(2).getCell(0);
        cell.setCellValue("Дочерний от словаря: "+(parentDictUnit!=null?parentDictUnit.getValue():""));
        // The last title row uses styleTitle, whose bottom border separates the titles from the
        // caption row.
        row = sheet.createRow(3);
        row.setHeightInPoints(25f);
        for(int iCol=0;iCol<cols.size();iCol++) {
            cell = row.createCell(iCol);
            cell.setCellStyle(styleTitle); 
        }
        sheet.addMergedRegion(new CellRangeAddress(3,3,0,cols.size()-1));
        cell = sheet.getRow(3).getCell(0);
        cell.setCellValue("Альтернат. родитель: "+(alterDictUnit!=null?alterDictUnit.getValue():""));
        row = sheet.createRow(4);
        row.setHeightInPoints(50f);
        cell = row.createCell(0);
        // The first column uses style01, which adds a left border and closes the table frame on
        // that side.
        cell.setCellStyle(style01); 
        cell.setCellValue(cols.get(0));
        for(int iCol=1;iCol<cols.size();iCol++) {
            cell = row.createCell(iCol);
            cell.setCellStyle(style0); 
            cell.setCellValue(cols.get(iCol));
        }
        
        // Uses the same filters as the grid, so the export matches what is on screen.
        List<DictUnit> units = getAll();
        for(int idx=0;idx<units.size();idx++){
            DictUnit du = units.get(idx);
            row = sheet.createRow(idx+5);
            row.setHeightInPoints(30f);
            for(int iCol=0;iCol<cols.size();iCol++) {
                cell = row.createCell(iCol);
                cell.setCellStyle(iCol==0?style01:style0); 
                switch(idxs[iCol]){
                    // The running number is computed from the row position, not stored.
                    case 0: cell.setCellValue(Integer.toString(idx+1)); break;
                    case 1: cell.setCellValue(du.getUnitCode()); break;
                    case 2: cell.setCellValue(du.getValue()); break;
                    case 3: cell.setCellValue(du.getOrder()); break;
                    // Resolves the value's refer code against the parent dictionary. The cell
                    // stays blank when the selected dictionary has no refer code or no match is
                    // found.
                    case 4: if(selectedDictUnit.getReferCode()!=null) {
                            DictUnit refferDU = DictionariesDAO.getValue(selectedDictUnit.getReferCode(), du.getReferCode());
                            if(refferDU!=null) cell.setCellValue(refferDU.getValue());
                            } break;
                    case 5: if(selectedDictUnit.getAlterCode()!=null) {
                            DictUnit alterDU = DictionariesDAO.getValue(selectedDictUnit.getAlterCode(), du.getAlterCode());
                            if(alterDU!=null) cell.setCellValue(alterDU.getValue());
                            } break;
                }
            }
        }
       
        // The workbook is written to memory first and then sent to the browser as
        // "Dictionary.xls".
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        ByteArrayInputStream bais = null;
        try{
            wb.write(baos); 
            bais = new ByteArrayInputStream(baos.toByteArray());
            Filedownload.save(bais,".xls","Dictionary.xls");
        }catch(IOException k){
        }finally{
            try{
                baos.close();
                bais.close();}
            catch(IOException x){}
        }
    }
    /**
     * These styles belong to one workbook, so prepareStyles must fill them for each new workbook
     * before its cells use them.
     */
    private CellStyle styleTitle;
    private CellStyle styleTitle0;
    private CellStyle style0;
    private CellStyle style01;
    /**
     * Creates four styles. style0 is for body cells with bottom and right borders, and style01 is
     * the same with a left border added. styleTitle is 14-point with a bottom border, and
     * styleTitle0 is 14-point with no borders.
     */
    private void prepareStyles(Workbook wb) {
        Font fontMain = wb.createFont();
        fontMain.setFontName("Arial Cyr");
        fontMain.setFontHeightInPoints((short)10);
        style0 = wb.createCellStyle();
        style0.setAlignment(CellStyle.ALIGN_CENTER);
        style0.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style0.setBorderBottom(CellStyle.BORDER_THIN);
        style0.setBorderRight(CellStyle.BORDER_THIN);
        style0.setWrapText(true);
        style0.setFont(fontMain);
        style01 = wb.createCellStyle();
        style01.setAlignment(CellStyle.ALIGN_CENTER);
        style01.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style01.setBorderBottom(CellStyle.BORDER_THIN);
        style01.setBorderLeft(CellStyle.BORDER_THIN);
        style01.setBorderRight(CellStyle.BORDER_THIN);
        style01.setWrapText(true);
        style01.setFont(fontMain);
        Font fontTitle = wb.createFont();
        fontTitle.setFontName("Arial Cyr");
        fontTitle.setFontHeightInPoints((short)14);
        styleTitle = wb.createCellStyle();
        styleTitle.setAlignment(CellStyle.ALIGN_CENTER);
        styleTitle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleTitle.setBorderBottom(CellStyle.BORDER_THIN);
        styleTitle.setWrapText(true);
        styleTitle.setFont(fontTitle);
        styleTitle0 = wb.createCellStyle();
        styleTitle0.setAlignment(CellStyle.ALIGN_CENTER);
        styleTitle0.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleTitle0.setWrapText(true);
        styleTitle0.setFont(fontTitle);
    }
}
