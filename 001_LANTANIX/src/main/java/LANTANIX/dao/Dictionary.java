/*
 * Holds one dictionary's units twice: an order-sorted list for listing and a map from unit code to
 * unit for lookups. Every add or change re-sorts the list with a bubble pass that repeats until no
 * swap happens. Orders are compared as strings, so "10" sorts before "9".
 */
package LANTANIX.dao;

import LANTANIX.core.DictUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("application")
@Component("dictionary")
public class Dictionary {
 
	 private List<DictUnit> lst = new ArrayList<DictUnit>();
	 private Map<String,DictUnit> content = new HashMap<String,DictUnit>();

	 public void addValue(DictUnit value) {
		if(value.getOrder()==null)
			value.setOrder("");
		lst.add(value);
		content.put(value.getUnitCode(),value);
		sort();
		}

	 public void removeValue(DictUnit value) {
		lst.remove(value);
	 	content.remove(value.getUnitCode());
	 }

	 public void changeValue(DictUnit du) {
			if(du.getOrder()==null)
				du.setOrder("");
			// du must already be in the list by equals; if indexOf returns -1, lst.remove throws.
			int k = lst.indexOf(du);
			lst.remove(k);
			lst.add(k,du);
	 		content.put(du.getUnitCode(),du);
			sort();
			} 

	 public void sort() {
		 DictUnit tmp;
		 do {
			 tmp = null;
			 for(int i=lst.size()-1;i>0;i--) {
				 if(lst.get(i-1).getOrder().compareTo(lst.get(i).getOrder())>0) {
					   tmp = lst.get(i-1);
					   lst.remove(i-1);
					   lst.add(i,tmp);
				 }
			 }
		 } while(tmp!=null);
	 }

	 public List<DictUnit> getAll() {
		 return lst;
	 }

	 public DictUnit getValue(String code) {
	 	return content.get(code);
	 }

}
