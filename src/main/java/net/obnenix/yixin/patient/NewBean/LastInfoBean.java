/*
 * Reply holder whose result is a doctor record: name, sex, hospital, department and position names
 * with their integer ids, and three card strings.
 */
package net.obnenix.yixin.patient.NewBean;

public class LastInfoBean {
	public String code;
	public String message;
	public Result result;

public class Result {
		public String department;
		public String hospital;
		public String businessCard;
		public String position;
		public String sex;
		public String name;
		public String doctorCard;
		public String workCard;
		public int doctorId;
		public int departmentId;
		public int hospitalId;
		public int positionId;
	}
}
