package backend;

import backend.Backend.Request;
import backend.Store.Account;

/** Accounts: SMS codes, register, login; uploaded pictures. */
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
