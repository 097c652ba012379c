package backend;

import backend.Backend.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend). News: the seed's journals ("journals", each with its date and articles), the calendar of their
 * dates, one article (counting the visit), and the reminder counts of the main screen's badges.
 */
class NewsApi {
	private static final String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
			"NOV", "DEC" };
	private final Store store;

	private NewsApi(Store store) {
		this.store = store;
	}

	static void register(Backend backend) {
		NewsApi api = new NewsApi(backend.store);
		backend.on("getNewsListAll", api::getNewsListAll);
		backend.on("getNewsList", api::getNewsList);
		backend.on("getCalendar", api::getCalendar);
		backend.on("getNewsInfo", api::getNewsInfo);
		backend.on("remind", api::remind);
	}

	/** The seed's journals, newest first. */
	private List<JsonObject> journals() {
		List<JsonObject> journals = new ArrayList<JsonObject>();
		if (store.seed.has("journals")) {
			for (JsonElement journal : store.seed.getAsJsonArray("journals")) {
				journals.add(journal.getAsJsonObject());
			}
		}
		journals.sort((a, b) -> b.get("journalDate").getAsString().compareTo(a.get("journalDate").getAsString()));
		return journals;
	}

	private Object getNewsListAll(Request request) {
		return journal(request, "");
	}

	/** The journal of journalDate; an empty date means the newest. */
	private Object getNewsList(Request request) {
		return journal(request, request.get("journalDate"));
	}

	private Object journal(Request request, String date) {
		if (store.byToken(request.get("token")) == null) {
			return Backend.fail("请重新登录");
		}
		for (JsonObject journal : journals()) {
			if (date.isEmpty() || date.equals(journal.get("journalDate").getAsString())) {
				return Backend.ok(journal);
			}
		}
		return Backend.fail("没有这一天的资讯");
	}

	/** "All", then each month's label and the days of its journals, newest first, at most 36 cells. */
	private Object getCalendar(Request request) {
		if (store.byToken(request.get("token")) == null) {
			return Backend.fail("请重新登录");
		}
		List<Object> cells = new ArrayList<Object>();
		cells.add(Backend.map("calendarValue", "All"));
		String month = null;
		for (JsonObject journal : journals()) {
			String date = journal.get("journalDate").getAsString();
			if (month == null || !date.startsWith(month)) {
				month = date.substring(0, 7);
				cells.add(Backend.map("calendarValue", MONTHS[Integer.parseInt(date.substring(5, 7)) - 1]));
			}
			cells.add(Backend.map("calendarValue", date.substring(8, 10), "journalDate", date, "journalId",
					journal.get("journalId").getAsInt()));
		}
		return Backend.ok(Backend.map("calendarList", cells.subList(0, Math.min(36, cells.size()))));
	}

	/** One article; each fetch counts a visit. */
	private Object getNewsInfo(Request request) {
		if (store.byToken(request.get("token")) == null) {
			return Backend.fail("请重新登录");
		}
		for (JsonObject journal : journals()) {
			for (JsonElement element : journal.getAsJsonArray("informationList")) {
				JsonObject article = element.getAsJsonObject();
				if (article.get("informationId").getAsString().equals(request.get("informationId"))) {
					article.addProperty("visitCount", article.get("visitCount").getAsInt() + 1);
					return Backend.ok(article);
				}
			}
		}
		return Backend.fail("资讯不存在");
	}

	/** Pending follow-ups and doctors' requests waiting for the patient. */
	private Object remind(Request request) {
		if (store.byToken(request.get("token")) == null) {
			return Backend.fail("请重新登录");
		}
		String patientId = request.get("patientId");
		int followups = 0;
		for (Map<String, Object> followup : store.followups) {
			if (patientId.equals(followup.get("patientId")) && "0".equals(followup.get("statusId"))) {
				followups++;
			}
		}
		int doctors = 0;
		for (Map<String, Object> relation : store.relations) {
			if (patientId.equals(relation.get("patientId")) && "doctorAsked".equals(relation.get("state"))) {
				doctors++;
			}
		}
		return Backend.ok(Backend.map("myAppointment", 0, "myDoctor", doctors, "followupProcessing", followups, "my",
				doctors));
	}
}
