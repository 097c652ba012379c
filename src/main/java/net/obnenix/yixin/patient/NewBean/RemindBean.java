/*
 * Reply holder whose result holds four integer counts: myAppointment, myDoctor, followupProcessing
 * and my.
 */
package net.obnenix.yixin.patient.NewBean;

public class RemindBean {
	public String code;
	public String message;
	public Result result;
	
	public class Result{
		public int  myAppointment;
		public int  myDoctor;
		public int  followupProcessing;
		public int  my;
		
	}

}
