package net.obnenix.yixin.patient.app;

import java.util.List;

/**
 * Reply of getDoctors: the patient's doctors and the doctors' requests still waiting for an
 * answer (those carry a relationId).
 */
public class Doctors {
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		private List<Doctor> doctorList;

		public List<Doctor> getDoctorList() {
			return doctorList;
		}
	}

	public static class Doctor {
		public String doctorId;
		private String name;
		private String position;
		private String hospital;
		private String relationId;
		private String headThumb;

		public String getDoctorId() {
			return doctorId;
		}

		public String getName() {
			return name;
		}

		public String getPosition() {
			return position;
		}

		public String getHospital() {
			return hospital;
		}

		public String getRelationId() {
			return relationId;
		}

		public String getHeadThumb() {
			return headThumb;
		}
	}
}
