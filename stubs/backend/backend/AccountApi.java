package backend;

import backend.Backend.Request;
import backend.Store.Account;

import java.util.Map;

/** Part of the backend stand-in (see Backend). Accounts: SMS codes, register, login, logout, forgotten password; the account's patient; uploaded pictures. */
class AccountApi {
	private final Store store;

	private AccountApi(Store store) {
		this.store = store;
	}

	static void register(Backend backend) {
		AccountApi api = new AccountApi(backend.store);
		backend.on("getValidateCode", api::getValidateCode);
		backend.on("register", api::register);
		backend.on("login", api::login);
		backend.on("fastLogin", api::fastLogin);
		backend.on("forgetPassword", api::forgetPassword);
		backend.on("logout", api::logout);
		backend.on("commitInfo", api::commitInfo);
		backend.on("updateInfo", api::updateInfo);
		backend.on("addPatient", api::patient);
		backend.on("updateImage", api::upload);
		backend.on("updateBizImage", api::upload);
	}

	private Object getValidateCode(Request request) {
		if (request.get("mobile").isEmpty()) {
			return Backend.fail("请输入手机号");
		}
		store.sendCode(request.get("mobile"));
		return Backend.ok(null);
	}

	private Object register(Request request) {
		String mobile = request.get("mobile");
		if (store.accounts.containsKey(mobile)) {
			return Backend.fail("该手机号已注册");
		}
		if (!store.useCode(mobile, request.get("code"))) {
			return Backend.fail("验证码错误");
		}
		return store.session(store.createAccount(mobile, request.get("password")));
	}

	private Object login(Request request) {
		Account account = store.accounts.get(request.get("mobile"));
		if (account == null || !account.password.equals(request.get("password"))) {
			return Backend.fail("手机号或密码错误");
		}
		return store.session(account);
	}

	private Object fastLogin(Request request) {
		Account account = store.accounts.get(request.get("mobile"));
		if (account == null) {
			return Backend.fail("该手机号未注册");
		}
		if (!store.useCode(account.mobile, request.get("code"))) {
			return Backend.fail("验证码错误");
		}
		return store.session(account);
	}

	private Object forgetPassword(Request request) {
		Account account = store.accounts.get(request.get("mobile"));
		if (account == null) {
			return Backend.fail("该手机号未注册");
		}
		if (!store.useCode(account.mobile, request.get("code"))) {
			return Backend.fail("验证码错误");
		}
		account.password = request.get("password");
		return Backend.ok(null);
	}

	private Object logout(Request request) {
		if (store.tokens.remove(request.get("token")) == null) {
			return Backend.fail("请重新登录");
		}
		return Backend.ok(null);
	}

	/** Makes the token's account its patient (commitInfo's form fields). */
	private Object commitInfo(Request request) {
		Account account = store.byToken(request.get("token"));
		if (account == null) {
			return Backend.fail("请重新登录");
		}
		Map<String, Object> patient = store.createPatient(account, fill(Backend.map(), request));
		return Backend.ok(Backend.map("patientId", patient.get("id")));
	}

	private Object updateInfo(Request request) {
		Account account = store.byToken(request.get("token"));
		if (account == null) {
			return Backend.fail("请重新登录");
		}
		if (!ownPatient(account, request)) {
			return Backend.fail("没有该患者");
		}
		fill(account.patient, request);
		return Backend.ok(null);
	}

	/** One patient's profile (the app's path name for this read is addPatient). */
	private Object patient(Request request) {
		Account account = store.byToken(request.get("token"));
		if (account == null) {
			return Backend.fail("请重新登录");
		}
		return ownPatient(account, request) ? Backend.ok(account.patient) : Backend.fail("没有该患者");
	}

	/** Whether the request's patientId is the account's patient. */
	private static boolean ownPatient(Account account, Request request) {
		return account.patient != null && String.valueOf(account.patient.get("id")).equals(request.get("patientId"));
	}

	private static Map<String, Object> fill(Map<String, Object> patient, Request request) {
		for (String name : new String[] { "name", "birthday", "headThumb" }) {
			patient.put(name, request.get(name));
		}
		for (String name : new String[] { "sex", "caseTypeId", "userRelation", "familyMedicalHistory", "isSmoke" }) {
			patient.put(name, request.getInt(name));
		}
		return patient;
	}

	/** Keeps an uploaded picture; its original, sd and thumbnail are the same file. */
	private Object upload(Request request) {
		if (store.byToken(request.get("token")) == null) {
			return Backend.fail("请重新登录");
		}
		if (!request.files.containsKey("file")) {
			return Backend.fail("没有收到图片");
		}
		String url = store.saveFile(request.base, request.files.get("file"));
		return Backend.ok(Backend.map("original", url, "sd", url, "thumbnail", url));
	}
}
