/*
 * Login reply that MainActivity reads through Gson: it branches on result.status and takes id and
 * headThumb from the first patientInfoList entry.
 */
package net.obnenix.yixin.patient.NewBean;

import java.util.List;

public class LoginBean {
	public String code;
	public String message;
	public Result result;

	public class Result {
		public String token;
		public int userId;
		public int status;
		public List<PatientInfoList> patientInfoList;

		public class PatientInfoList {
			public String headThumb;
			public int id;
			public String name;
			public String sex;
			public String birthday;

		}
	}
}
