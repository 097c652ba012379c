/*
 * Holds the backend base address, the list endpoints built from it, and the key string for the
 * doctor-side scan marker.
 */
package net.obnenix.yixin.patient.app;

public class Constants {

	/**
	 * Endpoints are formed by plain concatenation, so this base must keep its trailing slash.
	 */
	public final static String basic_url = "http://backend.example/hosa/";
	public final static String appoint_list_url = basic_url + "sqaboutpractice/findAboutpracticeInfoList";
	public final static String dongtai_list_url = basic_url + "sqdynamic/findDynamicInfoList";
	public final static String history_list_url = basic_url + "sqactivity/findActivityList";
	
	// 医生端的二维码扫描标识
	public final static String app_doctor_erweima = "erweima_type";

}
