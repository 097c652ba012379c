package backend;

import backend.Backend.Request;
import backend.Store.Account;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend). Treatment records (in store.records, each tied to its patient), the patient's record as a doctor sees it,
 * and the pickers' regions, hospitals and doctors from the seed.
 */
class CourseApi {
	private final Store store;

	private CourseApi(Store store) {
		this.store = store;
	}

	static void register(Backend backend) {
		CourseApi api = new CourseApi(backend.store);
		backend.on("getPatientCourse", api::getPatientCourse);
		backend.on("getPatientInfo", api::getPatientInfo);
		backend.on("addTreatRecord", api::addTreatRecord);
		backend.on("getProvinceList", r -> api.places(r, "province", "provinceList"));
		backend.on("getCityList", r -> api.places(r, "city", "cityList", "province"));
		backend.on("getCountyList", r -> api.places(r, "county", "countyList", "province", "city"));
		backend.on("getHospitalList", api::getHospitalList);
		backend.on("getDoctorList", api::getDoctorList);
	}

	/** The account's own patient with that id; null when the account has none such. */
	private Map<String, Object> patient(Account account, String id) {
		return account.patient != null && String.valueOf(account.patient.get("id")).equals(id) ? account.patient : null;
	}

	private JsonObject find(String list, String id) {
		for (JsonElement element : store.seed.getAsJsonArray(list)) {
			if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private List<Map<String, Object>> recordsOf(Object patientId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : store.records) {
			if (record.get("patientId").equals(patientId)) {
				list.add(0, record);
			}
		}
		return list;
	}

	/** The patient's records, newest first, as the course timeline reads them. */
	private Object getPatientCourse(Request request) {
		Account account = store.byToken(request.get("token"));
		if (account == null) {
			return Backend.fail("请重新登录");
		}
		Map<String, Object> patient = patient(account, request.get("patientId"));
		if (patient == null) {
			return Backend.fail("没有该患者");
		}
		List<Object> medicalList = new ArrayList<Object>();
		for (Map<String, Object> record : recordsOf(patient.get("id"))) {
			JsonObject doctor = find("doctors", (String) record.get("doctorId"));
			medicalList.add(Backend.map("medicalId", record.get("medicalId"), "diagnosisDate", record.get("treatTime"),
					"doctorName", doctor.get("name").getAsString(), "doctorPosition", doctor.get("position").getAsString(),
					"doctorHospital", find("hospitals", (String) record.get("hospitalId")).get("name").getAsString(),
					"medicalDetailList", record.get("items")));
		}
		return Backend.ok(Backend.map("count", medicalList.size(), "medicalList", medicalList));
	}

	/**
	 * The patient's profile and images; the main doctor and the operation come from the patient's
	 * latest records (only those the given doctor treated, when a doctorId is sent).
	 */
	private Object getPatientInfo(Request request) {
		Account account = store.byToken(request.get("token"));
		if (account == null) {
			return Backend.fail("请重新登录");
		}
		Map<String, Object> p = patient(account, request.get("patientId"));
		if (p == null) {
			return Backend.fail("没有该患者");
		}
		String sex = text(p.get("sex"));
		Map<String, Object> info = Backend.map("name", p.get("name"), "sex", sex.equals("1") ? "男" : sex.equals("2") ? "女" : "",
				"age", Period.between(LocalDate.parse(text(p.get("birthday")).substring(0, 10)), LocalDate.now()).getYears(),
				"isSmoke", text(p.get("isSmoke")), "familyMedicalHistory", text(p.get("familyMedicalHistory")),
				"caseTypeId", text(p.get("caseTypeId")), "headThumb", text(p.get("headThumb")));
		Map<Integer, List<Object>> images = new LinkedHashMap<Integer, List<Object>>();
		for (int type : new int[] { 3, 1, 6 }) {
			images.put(type, new ArrayList<Object>());
		}
		for (Map<String, Object> record : recordsOf(p.get("id"))) {
			if (!request.get("doctorId").isEmpty() && !request.get("doctorId").equals(record.get("doctorId"))) {
				continue;
			}
			if (!info.containsKey("doctorName")) {
				info.put("doctorName", find("doctors", (String) record.get("doctorId")).get("name").getAsString());
			}
			if (!info.containsKey("surgeryTime") && record.get("operateDate") != null) {
				info.put("surgeryTime", record.get("operateDate"));
				JsonObject operator = find("doctors", String.valueOf(record.get("operateDrId")));
				if (operator != null) {
					info.put("operationerName", operator.get("name").getAsString());
				}
			}
			for (Object item : (List<?>) record.get("items")) {
				List<Object> list = images.get(((Map<?, ?>) item).get("type"));
				if (list != null) {
					list.add(Backend.map("path", ((Map<?, ?>) item).get("path")));
				}
			}
		}
		info.put("radiographyList", images.get(3));
		info.put("diagnosisList", images.get(1));
		info.put("medicineList", images.get(6));
		return Backend.ok(info);
	}

	/** A patient's field as text; whole numbers without a decimal part. */
	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value).replaceAll("\\.0$", "");
	}

	/** Keeps a new record for the account's patient, with its images (typeId "1".."7", path). */
	private Object addTreatRecord(Request request) {
		Account account = store.byToken(request.get("token"));
		if (account == null) {
			return Backend.fail("请重新登录");
		}
		Map<String, Object> patient = patient(account, request.get("patientId"));
		if (patient == null) {
			return Backend.fail("没有该患者");
		}
		if (find("hospitals", request.get("hospitalId")) == null) {
			return Backend.fail("请选择就诊医院");
		}
		if (find("doctors", request.get("doctorId")) == null) {
			return Backend.fail("请选择主治医生");
		}
		String treatTime = date(request.get("treatTime"));
		if (treatTime == null) {
			return Backend.fail("请选择就诊时间");
		}
		List<Object> items = new ArrayList<Object>();
		List<Map<String, Object>> sent = new Gson().fromJson(request.get("medicalList"),
				new TypeToken<List<Map<String, Object>>>() {
				}.getType());
		for (Map<String, Object> item : sent) {
			Object description = item.get("description");
			items.add(Backend.map("medicalDetailId", String.valueOf(store.newId()), "type",
					Integer.parseInt((String) item.get("typeId")), "path", item.get("path"),
					"description", description == null ? "" : description));
		}
		Map<String, Object> record = Backend.map("medicalId", String.valueOf(store.newId()), "patientId",
				patient.get("id"), "treatTime", treatTime, "treatType", request.getInt("treatType"),
				"hospitalId", request.get("hospitalId"), "doctorId", request.get("doctorId"),
				"operateDate", request.form.containsKey("operateDate") ? date(request.get("operateDate")) : null,
				"operateDrId", request.form.get("operateDrId"), "items", items);
		store.records.add(record);
		return Backend.ok(null);
	}

	/** A date sent as y-M-d, as "yyyy-MM-dd 00:00:00"; null when it is none. */
	private static String date(String text) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("y-M-d");
			in.setLenient(false);
			Date date = in.parse(text);
			return new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The distinct values of key among the seed's hospitals that match the given fields. */
	private Object places(Request request, String key, String listName, String... within) {
		if (store.byToken(request.get("token")) == null) {
			return Backend.fail("请重新登录");
		}
		List<Object> list = new ArrayList<Object>();
		List<String> seen = new ArrayList<String>();
		for (JsonElement element : store.seed.getAsJsonArray("hospitals")) {
			JsonObject hospital = element.getAsJsonObject();
			if (matches(hospital, request, within) && !seen.contains(hospital.get(key).getAsString())) {
				seen.add(hospital.get(key).getAsString());
				list.add(Backend.map("name", hospital.get(key).getAsString()));
			}
		}
		return Backend.ok(Backend.map("count", list.size(), listName, list));
	}

	private static boolean matches(JsonObject hospital, Request request, String... fields) {
		for (String field : fields) {
			if (!hospital.get(field).getAsString().equals(request.get(field))) {
				return false;
			}
		}
		return true;
	}

	private Object getHospitalList(Request request) {
		if (store.byToken(request.get("token")) == null) {
			return Backend.fail("请重新登录");
		}
		List<Object> list = new ArrayList<Object>();
		for (JsonElement element : store.seed.getAsJsonArray("hospitals")) {
			JsonObject hospital = element.getAsJsonObject();
			if (matches(hospital, request, "province", "city", "county")) {
				list.add(Backend.map("id", hospital.get("id").getAsInt(), "name", hospital.get("name").getAsString()));
			}
		}
		return Backend.ok(Backend.map("count", list.size(), "hospitalList", list));
	}

	private Object getDoctorList(Request request) {
		if (store.byToken(request.get("token")) == null) {
			return Backend.fail("请重新登录");
		}
		List<Object> list = new ArrayList<Object>();
		for (JsonElement element : store.seed.getAsJsonArray("doctors")) {
			JsonObject doctor = element.getAsJsonObject();
			if (doctor.get("hospitalId").getAsString().equals(request.get("hospitalId"))) {
				list.add(Backend.map("doctorId", doctor.get("id").getAsString(), "name", doctor.get("name").getAsString()));
			}
		}
		return Backend.ok(Backend.map("count", list.size(), "doctorList", list));
	}
}
