package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the backend stand-in (see Backend). The stand-in's shared state: accounts with their tokens and SMS codes, patients, uploaded files,
 * and the seed (the doctors' side).
 */
public class Store {

	public static class Account {
		public int userId;
		public String mobile;
		public String password;
		/** The account's patient, once one is made; null before. */
		public Map<String, Object> patient;
	}

	public final JsonObject seed;
	public final Map<String, Account> accounts = new HashMap<String, Account>();
	public final Map<String, Account> tokens = new HashMap<String, Account>();
	/** The last SMS code sent to each phone. */
	public final Map<String, String> codes = new HashMap<String, String>();
	public final Map<Integer, Map<String, Object>> patients = new LinkedHashMap<Integer, Map<String, Object>>();
	/**
	 * Follow-ups sent to patients, with FlupBean's operationLogList fields (all text; patientId is the
	 * patient's id as text); statusId "0" while pending. The seed's "followups" for a phone arrive
	 * when that account makes its patient.
	 */
	public final List<Map<String, Object>> followups = new ArrayList<Map<String, Object>>();
	/**
	 * Doctor-patient relations: relationId, doctorId, patientId and state "doctorAsked" (a doctor's
	 * request waiting for the patient), "patientAsked" (the patient's, waiting for the doctor) or
	 * "accepted"; patientId is the patient's id as text. The seed's "doctorRequests" for a phone arrive,
	 * as "doctorAsked", when that account makes its patient.
	 */
	public final List<Map<String, Object>> relations = new ArrayList<Map<String, Object>>();
	/** Treatment records in the order they were added; each with patientId (int), doctorId, treatTime and its items. */
	public final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private int nextId = 1000;

	public Store(JsonObject seed) {
		this.seed = seed;
	}

	public int newId() {
		return nextId++;
	}

	public Account createAccount(String mobile, String password) {
		Account account = new Account();
		account.userId = newId();
		account.mobile = mobile;
		account.password = password;
		accounts.put(mobile, account);
		return account;
	}

	/** Makes the account's patient from the given fields, under a new id. */
	public Map<String, Object> createPatient(Account account, Map<String, Object> fields) {
		Map<String, Object> patient = new LinkedHashMap<String, Object>(fields);
		patient.put("id", newId());
		patient.put("userId", account.userId);
		patients.put((Integer) patient.get("id"), patient);
		account.patient = patient;
		String patientId = String.valueOf(patient.get("id"));
		followups.addAll(seedFor(account, "followups", "id", patientId));
		for (Map<String, Object> request : seedFor(account, "doctorRequests", "relationId", patientId)) {
			request.put("state", "doctorAsked");
			relations.add(request);
		}
		return patient;
	}

	/**
	 * The seed's entries under key that the doctors' side made for this account's phone ("mobile"),
	 * each with a new id under idName and the patient's id.
	 */
	private List<Map<String, Object>> seedFor(Account account, String key, String idName, String patientId) {
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		if (seed.has(key)) {
			for (JsonElement element : seed.getAsJsonArray(key)) {
				Map<String, Object> entry = new Gson().fromJson(element, new TypeToken<LinkedHashMap<String, Object>>() {
				}.getType());
				if (account.mobile.equals(entry.remove("mobile"))) {
					entry.put(idName, String.valueOf(newId()));
					entry.put("patientId", patientId);
					entries.add(entry);
				}
			}
		}
		return entries;
	}

	/** A new token for the account; its old ones stay valid until logout. */
	public String login(Account account) {
		String token = Long.toHexString(random.nextLong());
		tokens.put(token, account);
		return token;
	}

	/** The account a token belongs to; null for an unknown or ended token. */
	public Account byToken(String token) {
		return tokens.get(token);
	}

	/** Sends a new six-digit code to the phone (here: keeps it in codes). */
	public String sendCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		return code;
	}

	/** True once for the code last sent to the phone. */
	public boolean useCode(String mobile, String code) {
		if (code.length() > 0 && code.equals(codes.get(mobile))) {
			codes.remove(mobile);
			return true;
		}
		return false;
	}

	/** Keeps an uploaded file and answers the URL it is served at. */
	public String saveFile(String base, byte[] content) {
		String name = "f" + newId();
		files.put(name, content);
		return base + "file/" + name;
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	/** The login reply: a new token, status 11 with the account's patient, 12 while it has none. */
	public Object session(Account account) {
		List<Object> patients = new ArrayList<Object>();
		if (account.patient != null) {
			Map<String, Object> p = account.patient;
			patients.add(Backend.map("id", p.get("id"), "headThumb", p.get("headThumb"), "name", p.get("name"),
					"sex", sexLabel(p.get("sex")), "birthday", p.get("birthday")));
		}
		return Backend.ok(Backend.map("token", login(account), "userId", account.userId,
				"status", account.patient == null ? 12 : 11, "patientInfoList", patients));
	}

	/** The patient list of a login shows the sex as its label, as the app's header does. */
	private static String sexLabel(Object sex) {
		return "1".equals(String.valueOf(sex)) ? "男" : "2".equals(String.valueOf(sex)) ? "女" : "";
	}
}
