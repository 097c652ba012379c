package backend;

import backend.Backend.Request;
import backend.Store.Account;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend). Follow-ups: the patient's list (store.followups), the seed's questionnaires ("flupQuestions", each
 * question with its relationId, type and options) one question at a time, and the answers, which are
 * kept in the follow-up under "answers" and mark it done.
 */
class FlupApi {
	private final Store store;

	private FlupApi(Store store) {
		this.store = store;
	}

	static void register(Backend backend) {
		FlupApi api = new FlupApi(backend.store);
		backend.on("getFlupList", api::getFlupList);
		backend.on("getFlupQuestion", api::getFlupQuestion);
		backend.on("getNextFlupQuestion", api::getNextFlupQuestion);
		backend.on("completeFlupQuestion", api::completeFlupQuestion);
	}

	/** The account's own patient's id as text; null when the token is unknown or there is no patient. */
	private String patientId(Request request) {
		Account account = store.byToken(request.get("token"));
		return account == null || account.patient == null ? null : String.valueOf(account.patient.get("id"));
	}

	private Object getFlupList(Request request) {
		String patientId = patientId(request);
		if (patientId == null) {
			return Backend.fail("请重新登录");
		}
		if (!patientId.equals(request.get("patientId"))) {
			return Backend.fail("没有该患者");
		}
		Map<String, Object> patient = store.patients.get(Integer.valueOf(patientId));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> followup : store.followups) {
			if (patientId.equals(followup.get("patientId"))) {
				Map<String, Object> item = new LinkedHashMap<String, Object>(followup);
				item.remove("answers");
				item.put("patientName", patient.get("name"));
				item.put("patientHeadThumb", patient.get("headThumb"));
				list.add(item);
			}
		}
		return Backend.ok(Backend.map("operationLogList", list));
	}

	/** The first question of the follow-up's questionnaire. */
	private Object getFlupQuestion(Request request) {
		return question(request, "relationId", request.get("relationId"));
	}

	private Object getNextFlupQuestion(Request request) {
		return question(request, "id", request.get("nextQuestionId"));
	}

	/** The first seed question whose key has the value, with its options (each naming the question). */
	private Object question(Request request, String key, String value) {
		if (store.byToken(request.get("token")) == null) {
			return Backend.fail("请重新登录");
		}
		for (JsonElement element : store.seed.getAsJsonArray("flupQuestions")) {
			JsonObject question = element.getAsJsonObject().deepCopy();
			if (question.get(key).getAsString().equals(value)) {
				JsonArray options = question.remove("option").getAsJsonArray();
				for (JsonElement option : options) {
					option.getAsJsonObject().add("questionId", question.get("id"));
				}
				return Backend.ok(Backend.map("question", question, "option", options));
			}
		}
		return Backend.fail("没有该问题");
	}

	private Object completeFlupQuestion(Request request) {
		String patientId = patientId(request);
		if (patientId == null) {
			return Backend.fail("请重新登录");
		}
		for (Map<String, Object> followup : store.followups) {
			if (followup.get("id").equals(request.get("id")) && patientId.equals(followup.get("patientId"))) {
				if (!"0".equals(followup.get("statusId"))) {
					return Backend.fail("该随访已完成");
				}
				followup.put("answers", new Gson().fromJson(request.get("answer"), List.class));
				followup.put("statusId", "1");
				return Backend.ok(null);
			}
		}
		return Backend.fail("没有该随访");
	}
}
