package backend;

import backend.Backend.Request;
import backend.Store.Account;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend). The patient's doctors: the relations in store.relations, the seed's doctors, and the doctor's
 * QR code.
 */
class DoctorApi {
	private final Store store;

	private DoctorApi(Store store) {
		this.store = store;
	}

	static void register(Backend backend) {
		DoctorApi api = new DoctorApi(backend.store);
		backend.on("getDoctors", api::getDoctors);
		backend.on("getDoctorInfos", api::getDoctorsInfo);
		backend.on("getDoctorsInfo", api::getDoctorsInfo);
		backend.on("getDoctorInfo", api::getDoctorInfo);
		backend.on("getAccectDoc", api::getAccectDoc);
		backend.on("appDoctor", api::appDoctor);
		backend.on("refuse", api::refuse);
	}

	/** The id (as text) of the token's patient; null for an unknown token or an account without one. */
	private String patientId(Request request) {
		Account account = store.byToken(request.get("token"));
		return account == null || account.patient == null ? null : String.valueOf(account.patient.get("id"));
	}

	/** The seed's doctor whose field has the value; null when there is none. */
	private JsonObject doctor(String field, String value) {
		for (JsonElement doctor : store.seed.getAsJsonArray("doctors")) {
			if (doctor.getAsJsonObject().get(field).getAsString().equals(value)) {
				return doctor.getAsJsonObject();
			}
		}
		return null;
	}

	/** The patient's relation with this id in the given state; null when there is none. */
	private Map<String, Object> relation(String patientId, String relationId, String state) {
		for (Map<String, Object> relation : store.relations) {
			if (relation.get("relationId").equals(relationId) && relation.get("patientId").equals(patientId)
					&& relation.get("state").equals(state)) {
				return relation;
			}
		}
		return null;
	}

	/** The patient's doctors, and the doctors' requests waiting for an answer (with their relationId). */
	private Object getDoctors(Request request) {
		String patientId = patientId(request);
		if (patientId == null || !patientId.equals(request.get("patientId"))) {
			return Backend.fail("请重新登录");
		}
		List<Object> doctors = new ArrayList<Object>();
		for (Map<String, Object> relation : store.relations) {
			boolean asked = relation.get("state").equals("doctorAsked");
			if (relation.get("patientId").equals(patientId) && (asked || relation.get("state").equals("accepted"))) {
				JsonObject doctor = doctor("id", (String) relation.get("doctorId"));
				doctors.add(Backend.map("doctorId", relation.get("doctorId"), "name", doctor.get("name"),
						"position", doctor.get("position"), "hospital", doctor.get("hospital"),
						"headThumb", doctor.get("headThumb"), "relationId", asked ? relation.get("relationId") : null));
			}
		}
		return Backend.ok(Backend.map("doctorList", doctors));
	}

	/**
	 * A doctor's card (getDoctorInfos, getDoctorsInfo); with type "13", the doctor's name and the date
	 * of the patient's latest treatment record with that doctor (empty when there is none).
	 */
	private Object getDoctorsInfo(Request request) {
		String patientId = patientId(request);
		if (patientId == null) {
			return Backend.fail("请重新登录");
		}
		JsonObject doctor = doctor("id", request.get("doctorId"));
		if (doctor == null) {
			return Backend.fail("没有这位医生");
		}
		if (request.get("type").equals("13")) {
			String visit = "";
			for (Map<String, Object> record : store.records) {
				if (String.valueOf(record.get("patientId")).equals(patientId)
						&& record.get("doctorId").equals(request.get("doctorId"))
						&& ((String) record.get("treatTime")).compareTo(visit) > 0) {
					visit = (String) record.get("treatTime");
				}
			}
			return Backend.ok(Backend.map("doctorName", doctor.get("name"),
					"diagnosisTime", visit.isEmpty() ? "" : visit.substring(0, 10)));
		}
		return Backend.ok(doctor);
	}

	/** The doctor whose QR code the patient scanned. */
	private Object getDoctorInfo(Request request) {
		String patientId = patientId(request);
		if (patientId == null || !patientId.equals(request.get("patientId"))) {
			return Backend.fail("请重新登录");
		}
		JsonObject doctor = doctor("qrCode", request.get("qrCode"));
		return doctor == null ? Backend.fail("二维码无效") : Backend.ok(doctor);
	}

	/** The patient accepts a doctor's request. */
	private Object getAccectDoc(Request request) {
		if (patientId(request) == null) {
			return Backend.fail("请重新登录");
		}
		Map<String, Object> relation = relation(patientId(request), request.get("relationId"), "doctorAsked");
		if (relation == null) {
			return Backend.fail("该申请已不存在");
		}
		relation.put("state", "accepted");
		return Backend.ok(null);
	}

	/** The patient refuses a doctor's request. */
	private Object refuse(Request request) {
		if (patientId(request) == null) {
			return Backend.fail("请重新登录");
		}
		Map<String, Object> relation = relation(patientId(request), request.get("relationId"), "doctorAsked");
		if (relation == null) {
			return Backend.fail("该申请已不存在");
		}
		store.relations.remove(relation);
		return Backend.ok(null);
	}

	/** The patient asks a doctor (found by QR code) to take them on; the doctor answers later. */
	private Object appDoctor(Request request) {
		String patientId = patientId(request);
		if (patientId == null || !patientId.equals(request.get("patientId"))) {
			return Backend.fail("请重新登录");
		}
		if (doctor("id", request.get("doctorId")) == null) {
			return Backend.fail("没有这位医生");
		}
		store.relations.add(Backend.map("relationId", String.valueOf(store.newId()), "doctorId", request.get("doctorId"),
				"patientId", patientId, "state", "patientAsked", "content", request.get("content")));
		return Backend.ok(null);
	}
}
