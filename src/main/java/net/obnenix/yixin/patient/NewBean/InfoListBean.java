/*
 * Reply holder for a journal issue: result gives the journal id, date and thumbnail, an update
 * flag, a delInformationIds string and the article list. Each InformationList entry holds an
 * article's text, share data, counts and its own reviewList. ReviewList entries tie a review's
 * content and time to patient and doctor names and ids.
 */
package net.obnenix.yixin.patient.NewBean;

import java.util.List;

public class InfoListBean {
	public String code;
	public String message;
	public Result result;

public class Result {
	public String delInformationIds;
	public boolean updateStatus;
	public int journalId;
	public String journalDate;
	public String journalThumbnail;
	public List<InformationList> informationList;
	public class InformationList{
		public String column;
		public String thumbnail;
		public int columnId;
		public String source;
		public String shareUrl;
		public String title;
		public int informationId;
		/**
		 * shareCount and likeCount are strings here, while InfoDetails holds them as ints.
		 */
		public String shareCount;
		public String shareThumbnail;
		public String shareTitle;
		public String likeCount;
		public int visitCount;
		public String content;
		public String author;
		public List<ReviewList> reviewList;
	}
	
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


	

}}
