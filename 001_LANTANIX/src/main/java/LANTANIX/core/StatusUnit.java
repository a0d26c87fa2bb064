/*
 * Holds chart buckets, each with a text label, a long count (value) and an int size scaled as a
 * percentage. getInitValues builds an ordered list of zero-valued, labelled buckets for an hour,
 * day or month step. The caller then fills in the values, and calls sizesCount last so that each
 * size is computed from the final counts.
 */
package LANTANIX.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StatusUnit {

	private String text;
	private long value;
	private int size;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public long getValue() {
		return value;
	}
	public void setValue(long value) {
		this.value = value;
	}
	
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}


// empty labelled buckets for the given step: "hour", "day" or "mount"
@SuppressWarnings("deprecation")
public static List<StatusUnit> getInitValues(Date endDate, String step) {

		List<StatusUnit> ret = new ArrayList<StatusUnit>();
		
		// Hourly step: 24 buckets labelled "00:00 - 01:00" up to "23:00 - 24:00", with each hour
		// zero-padded to two digits.
		if ("hour".equals(step))
		{
			for (int i=0; i<24; i++)
			{
				String ii = i+"";
				if (ii.length()<2) ii = "0" + ii;
				String ij = i+1+"";
				if (ij.length()<2) ij = "0" + ij;
				StatusUnit u = new StatusUnit();
				u.setText(ii + ":00 - " + ij + ":00");
				u.setValue(0);
				ret.add(u);
			}
			return ret;
		}
		
		if ("day".equals(step))
		{
			Calendar c = (Calendar) Calendar.getInstance().clone();
			c.setTime(endDate);
			// Daily step: the loop runs from 0 to max_date inclusive, so a 30-day month gives 31
			// buckets labelled "00.MM" through "30.MM", and a bucket's index equals the day of the
			// month; endDate must be non-null.
			int max_date = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			String m = (1 + c.get(Calendar.MONTH))+"";
			if (m.length()<2) m = "0" + m;
			for (int i=0; i<=max_date; i++)
			{
				String ii = i+"";
				if (ii.length()<2) ii = "0" + ii;
				StatusUnit u = new StatusUnit();
				u.setText(ii + "." + m);
				u.setValue(0);
				ret.add(u);
			}
			return ret;
		}
		
		if ("mount".equals(step))
		{
			Calendar c = (Calendar) Calendar.getInstance().clone();
			// Monthly step: 13 buckets, where index 0 has an empty label and index i holds the
			// long Russian name of month i, so the index equals the 1-based month number.
			for (int i=0; i<=12; i++)
			{
				String m = "";
				if (i>0) {
					c.set(Calendar.MONTH, i-1);
					m = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.forLanguageTag("ru"));
				}
				StatusUnit u = new StatusUnit();
				u.setText(m);
				u.setValue(0);
				ret.add(u);
			}
			return ret;
		}

		// An unknown or null step returns an empty list.
		return ret;
	}

	
	/**
	 * Scales each size against the largest value, truncating with integer division: values 5, 20,
	 * 10 give max 20 and sizes 25, 100, 50. An empty list, or one where every value is zero or
	 * less, gives every size 0 and avoids dividing by zero.
	 */
	public static void sizesCount(List<StatusUnit> ret) {
		long max = 0;
		for (StatusUnit u : ret) if (u.getValue()>max) max = u.getValue();
		for (StatusUnit u : ret) {
			if (max>0) {
				int s = (int)(u.getValue()*100 / max);
				u.setSize(s);
			}
			else u.setSize(0);
		}
	}
	
}
