/*
 * Turns each named backend call into an HTTP request. The public methods only list field
 * name/value pairs and choose a message code. post URL-encodes the pairs and send performs the
 * exchange. The reply text goes to the handler, or failure JSON does when an I/O error occurs.
 * upload instead builds a multipart body with a token part and one file part. getBitmap is the odd
 * one out: it fetches any URL and sends a decoded Bitmap, or nothing at all.
 */
package net.obnenix.yixin.patient.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import net.obnenix.yixin.patient.app.Constants;
import net.obnenix.yixin.patient.bean.MedicalItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's requests to its backend. Each method blocks on the caller's worker thread: it POSTs
 * its form fields (a file as multipart) to Constants.basic_url + the method's path and hands the
 * reply text to the handler as message 0 (the news calls use 1 and 2, see InformationFragment).
 * A failed request hands on a reply whose code is not "0" and whose message says so.
 */
public class URLServer {

	/**
	 * Separates the multipart parts in upload; this string must not occur inside the token or the
	 * file bytes.
	 */
	private static final String BOUNDARY = "----yixinpatient";

	/**
	 * Every reply goes to this handler, so the caller decides which thread handles it; only the
	 * constructor assigns it.
	 */
	private Handler handler;

	public URLServer(Handler handler) {
		this.handler = handler;
	}

	public void login(String mobile, String password) {
		post("login", "mobile", mobile, "password", password);
	}

	public void fastLogin(String mobile, String code) {
		post("fastLogin", "mobile", mobile, "code", code);
	}

	public void getValidateCode(String mobile, String type) {
		post("getValidateCode", "mobile", mobile, "type", type);
	}

	public void register(String mobile, String code, String password, String inviteCode) {
		post("register", "mobile", mobile, "code", code, "password", password, "inviteCode", inviteCode);
	}

	public void forgetPassword(String mobile, String code, String password) {
		post("forgetPassword", "mobile", mobile, "code", code, "password", password);
	}

	public void logout(String token) {
		post("logout", "token", token);
	}

	public void modifyPassword(String userId, String token, String oldPassword, String newPassword) {
		post("modifyPassword", "userId", userId, "token", token, "oldPassword", oldPassword, "newPassword", newPassword);
	}

	public void modifyMobile(String userId, String token, String oldMobile, String newMobile, String code) {
		post("modifyMobile", "userId", userId, "token", token, "oldMobile", oldMobile, "newMobile", newMobile, "code", code);
	}

	/**
	 * Ints are sent as decimal text through "" + value, so sex 1 becomes sex=1; a null birthday or
	 * headThumb is dropped from the form.
	 */
	public void commitInfo(String userId, String token, String name, int sex, String birthday, String headThumb,
			int caseTypeId, int userRelation, int familyMedicalHistory, int isSmoke) {
		post("commitInfo", "userId", userId, "token", token, "name", name, "sex", "" + sex, "birthday", birthday,
				"headThumb", headThumb, "caseTypeId", "" + caseTypeId, "userRelation", "" + userRelation,
				"familyMedicalHistory", "" + familyMedicalHistory, "isSmoke", "" + isSmoke);
	}

	public void updateInfo(String userId, String token, String name, int sex, String birthday, String headThumb,
			int caseTypeId, int userRelation, int familyMedicalHistory, int isSmoke, int patientId) {
		post("updateInfo", "userId", userId, "token", token, "name", name, "sex", "" + sex, "birthday", birthday,
				"headThumb", headThumb, "caseTypeId", "" + caseTypeId, "userRelation", "" + userRelation,
				"familyMedicalHistory", "" + familyMedicalHistory, "isSmoke", "" + isSmoke, "patientId", "" + patientId);
	}

	/** Fetches one patient's profile. */
	public void addPatient(String token, int patientId) {
		post("addPatient", "token", token, "patientId", "" + patientId);
	}

	public void updateImage(String token, String filePath) {
		upload("updateImage", token, filePath);
	}

	public void updateBizImage(String token, String filePath) {
		upload("updateBizImage", token, filePath);
	}

	public void remind(String token, int patientId) {
		post("remind", "token", token, "patientId", "" + patientId);
	}

	public void getNewsListAll(String token, int patientId) {
		// The three news calls can share one handler that switches on msg.what; this one passes 0
		// explicitly.
		post("getNewsListAll", 0, "token", token, "patientId", "" + patientId);
	}

	public void getCalendar(String token) {
		post("getCalendar", 1, "token", token);
	}

	public void getNewsList(String token, String journalDate, int patientId) {
		post("getNewsList", 2, "token", token, "journalDate", journalDate, "patientId", "" + patientId);
	}

	public void getNewsInfo(String token, int informationId) {
		post("getNewsInfo", "token", token, "informationId", "" + informationId);
	}

	public void getPatientCourse(String token, int patientId) {
		post("getPatientCourse", "token", token, "patientId", "" + patientId);
	}

	public void getPatientInfo(String token, String doctorId, String patientId) {
		post("getPatientInfo", "token", token, "doctorId", doctorId, "patientId", patientId);
	}

	public void addTreatRecord(String token, int patientId, String treatTime, int treatType, String operateDate,
			String operateDrId, List<MedicalItem> medicalList, int doctorId, String hospitalId) {
		// medicalList is serialized with Gson to one JSON array string and sent as a single form
		// field, URL-encoded like any other value.
		post("addTreatRecord", "token", token, "patientId", "" + patientId, "treatTime", treatTime,
				"treatType", "" + treatType, "operateDate", operateDate, "operateDrId", operateDrId,
				"medicalList", new Gson().toJson(medicalList), "doctorId", "" + doctorId, "hospitalId", hospitalId);
	}

	public void getProvinceList(String token) {
		post("getProvinceList", "token", token);
	}

	public void getCityList(String token, String province) {
		post("getCityList", "token", token, "province", province);
	}

	public void getCountyList(String token, String province, String city) {
		post("getCountyList", "token", token, "province", province, "city", city);
	}

	public void getHospitalList(String token, String province, String city, String county) {
		post("getHospitalList", "token", token, "province", province, "city", city, "county", county);
	}

	public void getDoctorList(String token, String hospitalId) {
		post("getDoctorList", "token", token, "hospitalId", hospitalId);
	}

	public void getFlupList(String token, String patientId) {
		post("getFlupList", "token", token, "patientId", patientId);
	}

	public void getFlupQuestion(String token, String relationId, String doctorId, String typeId) {
		post("getFlupQuestion", "token", token, "relationId", relationId, "doctorId", doctorId, "typeId", typeId);
	}

	public void getNextFlupQuestion(String token, String nextQuestionId) {
		post("getNextFlupQuestion", "token", token, "nextQuestionId", nextQuestionId);
	}

	public void completeFlupQuestion(String token, String id, String doctorId, String patientId, String typeId,
			String userId, String medicalExtendId, String relationId, String relationTitle, String relationContent,
			String answer) {
		post("completeFlupQuestion", "token", token, "id", id, "doctorId", doctorId, "patientId", patientId,
				"typeId", typeId, "userId", userId, "medicalExtendId", medicalExtendId, "relationId", relationId,
				"relationTitle", relationTitle, "relationContent", relationContent, "answer", answer);
	}

	public void getDoctors(String token, String patientId) {
		post("getDoctors", "token", token, "patientId", patientId);
	}

	public void getDoctorInfos(String token, int doctorId) {
		post("getDoctorInfos", "token", token, "doctorId", "" + doctorId);
	}

	public void getDoctorsInfo(String token, String doctorId) {
		post("getDoctorsInfo", "token", token, "doctorId", doctorId);
	}

	/** The doctor's card as a patient sees it; type "13" adds the patient's last diagnosis. */
	public void getDoctorsInfo(String token, String doctorId, String type) {
		post("getDoctorsInfo", "token", token, "doctorId", doctorId, "type", type);
	}

	/** Looks a doctor up by the code of the doctor's QR card. */
	public void getDoctorInfo(String patientId, String token, String qrCode) {
		post("getDoctorInfo", "patientId", patientId, "token", token, "qrCode", qrCode);
	}

	public void getAccectDoc(String token, String relationId) {
		post("getAccectDoc", "token", token, "relationId", relationId);
	}

	public void appDoctor(String token, String patientId, String doctorId, String content) {
		post("appDoctor", "token", token, "patientId", patientId, "doctorId", doctorId, "content", content);
	}

	public void refuse(String token, String relationId) {
		post("refuse", "token", token, "relationId", relationId);
	}

	public void adviceadd(String token, String userId, String content) {
		post("adviceadd", "token", token, "userId", userId, "content", content);
	}

	/** Hands the decoded image on as message 0; a failed download hands on nothing. */
	public void getBitmap(String url) {
		try {
			// No base URL is prefixed and no request method is set, so this is a plain GET of
			// whatever URL the caller passes.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// decodeStream returns null for data it cannot decode; that case is dropped below just
			// like an IOException.
			Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
			connection.disconnect();
			if (bitmap != null) {
				// Message 0 carries the Bitmap as obj, whereas every other call here sends reply
				// text.
				handler.obtainMessage(0, bitmap).sendToTarget();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shorthand for message code 0, used by every call except the three news calls, which pass
	 * their code explicitly.
	 */
	private void post(String path, String... fields) {
		post(path, 0, fields);
	}

	/** fields are name, value pairs; a null value is left out. */
	private void post(String path, int what, String... fields) {
		StringBuilder form = new StringBuilder();
		String reply;
		try {
			// fields must have even length: fields[i] is a name and fields[i + 1] is its value, so
			// an odd count makes the last name read past the end of the array.
			for (int i = 0; i < fields.length; i += 2) {
				if (fields[i + 1] != null) {
					// The & is added only when the form already holds a pair, so skipped nulls
					// leave no stray separator: (a,"1",b,null,c,"x y") gives a=1&c=x+y. Only
					// values are encoded; names are appended as they are.
					form.append(form.length() == 0 ? "" : "&").append(fields[i]).append('=')
							.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
				}
			}
			// UTF-8 is named both in the Content-Type header and in getBytes, so the declared
			// charset matches the bytes actually sent.
			reply = send(path, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			// Only I/O errors become failure JSON, and these include the non-200 status thrown by
			// send; the handler is still messaged, so callers get a reply either way.
			reply = failure(e);
		}
		handler.obtainMessage(what, reply).sendToTarget();
	}

	private void upload(String path, String token, String filePath) {
		String reply;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The token part comes first, then the headers of the file part. The filename is the
			// last segment of the path, and the raw file bytes follow the blank line.
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token
					+ "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ new File(filePath).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			// The whole file is copied into memory before sending; a missing file throws
			// FileNotFoundException, which becomes a failure reply.
			InputStream in = new FileInputStream(filePath);
			copy(in, body);
			in.close();
			// The boundary followed by two dashes closes the multipart body.
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			reply = send(path, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
		} catch (IOException e) {
			reply = failure(e);
		}
		handler.obtainMessage(0, reply).sendToTarget();
	}

	private String send(String path, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.basic_url + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// 15 s to connect and 30 s per read; a timeout surfaces as an IOException, and so as
		// failure JSON.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setRequestProperty("Content-Type", contentType);
		OutputStream out = connection.getOutputStream();
		out.write(body);
		out.close();
		// Any status other than 200, even another 2xx, counts as a failure, and the body of such a
		// reply is never read.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		InputStream in = connection.getInputStream();
		copy(in, reply);
		in.close();
		connection.disconnect();
		// The reply is decoded as UTF-8 whatever charset the server declares.
		return reply.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// The loop stops when read returns -1 at the end of the stream; with a non-empty buffer, a
		// blocking read never returns 0, so > 0 ends the loop only there.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}

	private static String failure(IOException e) {
		try {
			// Builds a JSON object with code "-1" and a message holding the exception text, the
			// same shape the screens parse, so a network error is shown just like a server error.
			return new JSONObject().put("code", "-1").put("message", "网络连接失败：" + e.getMessage()).toString();
		} catch (JSONException impossible) {
			// put with a non-null name and string values cannot throw here; the wrap only
			// satisfies the checked exception.
			throw new IllegalStateException(impossible);
		}
	}
}
