/*
 * Privilege entry for one month, stored as a millisecond time plus a title, from which the
 * calendar year and month are derived when first read.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.Calendar;

public class SFTelecomUserPrivilege implements Serializable {
	public Integer year;
	public Integer month;

	public long monthTime;
	public String title;
	/**
	 * When its own value is null, either getter fills both year and month from monthTime in the
	 * default time zone. Month is 1-based, so a Calendar.MONTH of 11 gives 12.
	 */
	public int getYear() {
		if(year==null){
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(monthTime);
			year=calendar.get(Calendar.YEAR);
			month=calendar.get(Calendar.MONTH)+1;
		}
		return year;
	}
	public int getMonth() {
		// A year that is set while month is null gets overwritten here by the value derived from
		// monthTime.
		if(month==null){
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(monthTime);
			year=calendar.get(Calendar.YEAR);
			month=calendar.get(Calendar.MONTH)+1;
		}
		return month;
	}
}
