package backend;

import backend.Backend.Request;
import backend.Store.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Part of the backend stand-in (see Backend). The account's own settings: phone and password changes, and feedback. */
public class MeApi {
	/** The feedback sent since the last reset: userId and content. */
	public static List<Map<String, Object>> feedback;
	private final Store store;

	private MeApi(Store store) {
		this.store = store;
	}

	static void register(Backend backend) {
		MeApi api = new MeApi(backend.store);
		feedback = new ArrayList<Map<String, Object>>();
		backend.on("modifyMobile", api::modifyMobile);
		backend.on("modifyPassword", api::modifyPassword);
		backend.on("adviceadd", api::adviceadd);
	}

	/** Moves the account to the new phone, which has received the code; the old one logs in no more. */
	private Object modifyMobile(Request request) {
		Account account = store.byToken(request.get("token"));
		if (account == null) {
			return Backend.fail("请重新登录");
		}
		String mobile = request.get("newMobile");
		if (!account.mobile.equals(request.get("oldMobile"))) {
			return Backend.fail("原手机号码不正确");
		}
		if (store.accounts.containsKey(mobile)) {
			return Backend.fail("该手机号已注册");
		}
		if (!store.useCode(mobile, request.get("code"))) {
			return Backend.fail("验证码错误");
		}
		store.accounts.remove(account.mobile);
		account.mobile = mobile;
		store.accounts.put(mobile, account);
		return Backend.ok(null);
	}

	private Object modifyPassword(Request request) {
		Account account = store.byToken(request.get("token"));
		if (account == null) {
			return Backend.fail("请重新登录");
		}
		if (!account.password.equals(request.get("oldPassword"))) {
			return Backend.fail("旧密码不正确");
		}
		account.password = request.get("newPassword");
		return Backend.ok(null);
	}

	private Object adviceadd(Request request) {
		if (store.byToken(request.get("token")) == null) {
			return Backend.fail("请重新登录");
		}
		if (request.get("content").trim().isEmpty()) {
			return Backend.fail("请填写反馈意见");
		}
		feedback.add(Backend.map("userId", request.get("userId"), "content", request.get("content")));
		return Backend.ok(null);
	}
}
