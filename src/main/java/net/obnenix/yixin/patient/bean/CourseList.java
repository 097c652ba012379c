/*
 * Both nested types carry only private fields and getters, with no setters or constructors, so
 * their values can only be filled in by a reflective deserializer. App is one entry of a treatment
 * course and owns the list of Imgs shown with it.
 */
package net.obnenix.yixin.patient.bean;

import java.util.List;

/**
 * A row of a patient's treatment course and its images, as the course adapters show them.
 */
public class CourseList {

	/**
	 * One course entry: the doctor and the feedback are flat strings, not nested objects, and
	 * medicalDetailList holds this entry's images.
	 */
	public static class App {
		private String medicalId;
		private String diagnosisDate;
		private String doctorName;
		private String doctorPosition;
		private String doctorHospital;
		private String relationTitle;
		private String feedbackContent;
		private String feedbackExplain;
		private String feedbackDate;
		private List<Imgs> medicalDetailList;

		public String getMedicalId() {
			return medicalId;
		}

		public String getDiagnosisDate() {
			return diagnosisDate;
		}

		public String getDoctorName() {
			return doctorName;
		}

		public String getDoctorPosition() {
			return doctorPosition;
		}

		public String getDoctorHospital() {
			return doctorHospital;
		}

		public String getRelationTitle() {
			return relationTitle;
		}

		public String getFeedbackContent() {
			return feedbackContent;
		}

		public String getFeedbackExplain() {
			return feedbackExplain;
		}

		public String getFeedbackDate() {
			return feedbackDate;
		}

		public List<Imgs> getMedicalDetailList() {
			return medicalDetailList;
		}
	}

	/**
	 * Each image has both a thumbnail path and a full path, and its type is kept as a plain
	 * string.
	 */
	public static class Imgs {
		private String medicalId;
		private String type;
		private String thumbnailPath;
		private String path;

		public String getMedicalId() {
			return medicalId;
		}

		public String getType() {
			return type;
		}

		public String getThumbnailPath() {
			return thumbnailPath;
		}

		public String getPath() {
			return path;
		}
	}
}
