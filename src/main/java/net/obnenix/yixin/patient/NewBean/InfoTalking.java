/*
 * Reply holder for a review list, with the count held as a string; each ReviewList entry has the
 * same fields as InfoListBean's ReviewList.
 */
package net.obnenix.yixin.patient.NewBean;

import java.util.List;

public class InfoTalking {
public String code;
public String message;
public Result result;
public class Result{
	public String count;
	public List<ReviewList> reviewList;
	public class ReviewList{
		public String content;
		public String createTime;
		public String doctor;
		public String doctorHospital;
		public String patientThumb;
		public String doctorPosition;
		public String doctorThumb;
		public String patient;
		public int reviewId;
		public int patientId;
		public int status;
		public int doctorId;
	}
}
}
