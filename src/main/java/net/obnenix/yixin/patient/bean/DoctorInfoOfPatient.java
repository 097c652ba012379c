package net.obnenix.yixin.patient.bean;

/**
 * Reply of getDoctorsInfo with type "13": the doctor's name and the patient's last diagnosis time.
 */
public class DoctorInfoOfPatient {
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		private String doctorName;
		private String diagnosisTime;

		public String getDoctorName() {
			return doctorName;
		}

		public String getDiagnosisTime() {
			return diagnosisTime;
		}
	}
}
