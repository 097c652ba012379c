/*
 * Wraps one doctor's card in a result object, so callers read getResult() and then each field.
 * Every field is a string, the id included, and with only getters present the values come from
 * deserialization.
 */
package net.obnenix.yixin.patient.bean;

/**
 * Reply of getDoctorsInfo and getDoctorInfo: one doctor's card.
 */
public class DoctorInfo {
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		private String id;
		private String name;
		private String position;
		private String hospital;
		private String description;
		private String headThumb;

		public String getId() {
			return id;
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

		public String getDescription() {
			return description;
		}

		public String getHeadThumb() {
			return headThumb;
		}
	}
}
