/*
 * Reply holder shaped like LoginBean: token, userId, status, and a patientInfoList of id, sex,
 * name, headThumb and birthday.
 */
package net.obnenix.yixin.patient.NewBean;

import java.util.List;

public class PatientBean {
public String code;
public String message;
public Result result;
public class Result{
	public String token;
	public List<PatientInfoList> patientInfoList;
	public int userId;
	public int status;
	public class PatientInfoList{
		public int id;
		public String sex;
		public String name;
		public String headThumb;
		public String birthday;
	}
}
}
