/*
 * Reply holder whose result carries only the new patient's integer id.
 */
package net.obnenix.yixin.patient.NewBean;

public class AddPatientBean {
public String code;
public String message;
public Result result;
public class Result{
	public int patientId;
}
}
