/*
 * Holds fixed layout widths and Datebox validators that reject future dates and dates before 1900,
 * plus a constant switch choosing which revelation method is active.
 */
package LANTANIX.dao;

import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Datebox;

@Scope("application")
@Repository
public final class SizesDAO {
	
	public static String getMaxWidth(){ return "1000px"; }
	
	public static String getHeaderWidth(){ return "1000px"; }
	
	public static void commonDateboxValidator(Datebox db){
		if (db.getValue() ==null) return;

		Date now =new Date();
		String today =DictionariesDAO.DBF_FORMAT.format(now);
		String date =DictionariesDAO.DBF_FORMAT.format(db.getValue());

		// Both dates are compared as strings in DBF_FORMAT, so that format must sort as text in
		// date order. A date later than today, or in a later year, is rejected as not yet arrived.
		if (today.compareTo(date) >=0 && now.getYear() >=db.getValue().getYear()){
			if (date.compareTo("19000101") <0){
				throw new WrongValueException(db, "Дата явно ошибочна."); 
			}
		}else{
			throw new WrongValueException(db, "Дата еще не наступила."); 
		}
	}
	
	public static void needDateboxValidator(Datebox db){
		if (db.getValue() ==null) throw new WrongValueException(db, "Данная дата обязательна для ввода."); 
		else commonDateboxValidator(db);
	}
	
	// методика размещения СРД
	public static Boolean isRevelationsNewMethod() {
		// Returns the constant true, so isRevelationsOldMethod always returns false.
		return true;
	}
	
	// методика размещения СРД
	public static Boolean isRevelationsOldMethod() {
		return !isRevelationsNewMethod();
	}
	
}
