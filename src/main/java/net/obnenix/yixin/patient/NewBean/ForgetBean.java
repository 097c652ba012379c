package net.obnenix.yixin.patient.NewBean;

/**
 * Reply holder whose result carries doctorId, useId, status and a token string.
 */
public class ForgetBean {
	public String code;
	public String message;
	public Result result;

public class Result {
	public int doctorId;
	public int useId;
	public int status;
	public String token;

	

}}
