/*
 * Reply holder pairing a doctorInfo record with the userId, token and doctorId at result level.
 * The record holds profile text, hospital, department and position names with their ids, and its
 * own userId and id.
 */
package net.obnenix.yixin.patient.NewBean;

public class DoctorInfoBean {
	public String code;
	public String message;
	public Result result;

public class Result {
	public Doctorinfo doctorInfo;
	public int userId;
	
	public String token;
	public int doctorId;
	public class Doctorinfo {
		public String headThumb;
		public String birthday;
		public String department;
		public int departmentId;
		public String hospital;
		public int hospitalId;
		public String position;
		public int positoinId;
		public String goodAt;
		public String name;
		public String sex;
		public String description;
		public int userId;
		public int id;
		
	}
}}
