package backend;

import backend.Backend.Request;
import backend.Store.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Accounts: SMS codes, register, login. */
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
		return session(store, store.createAccount(mobile, request.get("password")));
	}

	private Object login(Request request) {
		Account account = store.accounts.get(request.get("mobile"));
		if (account == null || !account.password.equals(request.get("password"))) {
			return Backend.fail("手机号或密码错误");
		}
		return session(store, account);
	}

	/** A new token for the account: status 11 with its patient, 12 while it has none. */
	static Object session(Store store, Account account) {
		List<Object> patients = new ArrayList<Object>();
		if (account.patient != null) {
			Map<String, Object> p = account.patient;
			patients.add(Backend.map("id", p.get("id"), "headThumb", p.get("headThumb"), "name", p.get("name"),
					"sex", p.get("sex"), "birthday", p.get("birthday")));
		}
		return Backend.ok(Backend.map("token", store.login(account), "userId", account.userId,
				"status", account.patient == null ? 12 : 11, "patientInfoList", patients));
	}
}
