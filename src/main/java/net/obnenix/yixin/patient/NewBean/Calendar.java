/*
 * Reply holder whose result lists calendar entries, each with a value, journal date and journal
 * id; code is an int here.
 */
package net.obnenix.yixin.patient.NewBean;

import java.util.List;

public class Calendar {
public int code;
public String message;
public Result result;

public class Result{

	public List<CalendarList> calendarList;
	
	public class CalendarList{
		public String calendarValue;
		public String journalDate;
		public int journalId;
	}
}
}
