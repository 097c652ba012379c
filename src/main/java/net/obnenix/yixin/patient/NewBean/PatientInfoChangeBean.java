/*
 * Reply holder returning one patient record: text fields such as name, headThumb, high, birthday,
 * pastHistory, surgeryTime and createTime, and integer codes such as sex, status, isDefault,
 * caseTypeId and isSmoke.
 */
package net.obnenix.yixin.patient.NewBean;

public class PatientInfoChangeBean {
	public String code;
	public String message;
	public Result result;

public class Result {
		public String name;
		public String headThumb;
		
		
		public String high;
		public String birthday;
		public String pastHistory;
		public String surgeryTime;
		
		public String createTime;
		public int userId;
		
		public int id;
		public int sex;
		public int status;
		public int isDefault;
		public int userRelation;
		
		public int yn;
		public int caseTypeId;
		public int familyMedicalHistory;
		public int isSmoke;
	}
}
