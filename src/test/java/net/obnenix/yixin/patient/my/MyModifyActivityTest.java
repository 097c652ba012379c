/*
 * Tests the account screen, then the phone and password changes of MyModifyActivity, whose mode
 * comes from the modify extra. Helpers sign in with the saved login settings, type into the form
 * fields in a fixed order and read the latest toast after a tap. The success tests check the
 * store, AppToolKit and the config preferences. They then check that a fresh MainActivity still
 * signs in with the changed details. The rest check the messages for local validation and for
 * server refusals, and that the account stays as it was.
 */
package net.obnenix.yixin.patient.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.MainActivity;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.info.InformationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MyAccountActivity and the phone and password changes of MyModifyActivity. */
public class MyModifyActivityTest extends AppHost {

	private SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** Signs in as LoginActivity does with "remember" and "auto-login" ticked. */
	private void signInRemembered(String mobile, String password) {
		signIn(account(mobile, password, "孙八"));
		// Tel, Psw and both flags are saved so the change tests can show which of them the change
		// rewrites.
		config().edit().putString("Tel", mobile).putString("Psw", password).putBoolean("IsRememberPsw", true)
				.putBoolean("IsLogin", true).commit();
	}

	private MyModifyActivity open(String modify) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyModifyActivity.class).putExtra("modify", modify);
		return Robolectric.buildActivity(MyModifyActivity.class, intent).setup().get();
	}

	/**
	 * Values fill old, new, repeat and code in that order; passing fewer leaves the later fields
	 * as they were.
	 */
	private static void type(MyModifyActivity activity, String... fields) {
		int[] ids = { R.id.id_et_old, R.id.id_et_new, R.id.id_et_re_new, R.id.id_et_code };
		for (int i = 0; i < fields.length; i++) {
			((TextView) activity.findViewById(ids[i])).setText(fields[i]);
		}
	}

	/**
	 * The toast is read right after the click with no wait, so this suits only messages shown
	 * before any request.
	 */
	private static String submit(MyModifyActivity activity, int id) {
		activity.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Builds a fresh MainActivity and returns the class it starts; InformationActivity means the
	 * saved details still signed in.
	 */
	private static String autoLogin() {
		return nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get()).getComponent().getClassName();
	}

	@Test
	public void accountShowsTheMaskedPhoneAndOpensBothChanges() {
		signIn(account("13800000721", "secret", "钱七"));
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();

		// 13800000721 keeps its first three and last four digits: 138****0721.
		assertEquals("138****0721", ((TextView) account.findViewById(R.id.id_myself_tv_phone)).getText().toString());
		account.findViewById(R.id.id_myself_rl_modify_phone).performClick();
		assertEquals("phone", nextStarted(account).getStringExtra("modify"));
		account.findViewById(R.id.id_myself_rl_modify_password).performClick();
		assertEquals("password", nextStarted(account).getStringExtra("modify"));
	}

	@Test
	public void phoneChangeMovesTheLoginAndTheSavedAutoLogin() {
		signInRemembered("13800000722", "secret");
		MyModifyActivity modify = open("phone");
		type(modify, "13800000722", "13800000723", "13800000723");
		// The code is asked for the new number; the wait ends on the vcode_success toast.
		modify.findViewById(R.id.id_tv_fm_register_tel).performClick();
		waitFor(() -> modify.getString(R.string.vcode_success).equals(ShadowToast.getTextOfLatestToast()));
		// The code sent to the new number is read back from the store and typed into the fourth
		// field.
		type(modify, "13800000722", "13800000723", "13800000723", backend.store.codes.get("13800000723"));
		modify.findViewById(R.id.id_tv_submit).performClick();
		waitFor(modify::isFinishing);

		assertEquals("手机号码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000723", AppToolKit.tellphone);
		// The account moves to the new number, so the old key is gone.
		assertFalse(backend.store.accounts.containsKey("13800000722"));
		assertEquals("13800000723", config().getString("Tel", ""));
		assertEquals(InformationActivity.class.getName(), autoLogin());
	}

	@Test
	public void passwordChangeMovesTheLoginAndTheSavedAutoLogin() {
		signInRemembered("13800000724", "secret");
		MyModifyActivity modify = open("password");
		// Password mode takes three fields and no code.
		type(modify, "secret", "newpass", "newpass");
		modify.findViewById(R.id.id_tv_submit).performClick();
		waitFor(modify::isFinishing);

		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass", backend.store.accounts.get("13800000724").password);
		assertEquals("newpass", config().getString("Psw", ""));
		assertEquals(InformationActivity.class.getName(), autoLogin());
	}

	@Test
	public void fieldsAreCheckedBeforeAnyRequest() {
		signIn(account("13800000725", "secret", "李九"));
		MyModifyActivity phone = open("phone");
		// Each row is old, new, repeat, code and then the expected toast; each row fixes one more
		// field, so the rows also pin the order of the checks, e.g. old 1 and new 1 fail on
		// sameness before the empty repeat is seen.
		String[][] phoneCases = { { "", "", "", "", "请输入原手机号码" }, { "1", "", "", "", "请输入新手机号码" },
				{ "1", "1", "", "", "原手机号码和新号码不能一样" }, { "1", "2", "", "", "请输入确认手机号码" },
				{ "1", "2", "3", "", "新手机号码和确认号码不一致" }, { "1", "2", "2", "", "请输入验证码" } };
		for (String[] c : phoneCases) {
			type(phone, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], submit(phone, R.id.id_tv_submit));
		}
		// The get-code button runs the same checks without the code field: old, new, repeat,
		// expected toast.
		String[][] codeCases = { { "", "2", "2", "请输入原手机号码" }, { "1", "", "2", "请输入新手机号码" },
				{ "1", "2", "", "请输入确认手机号码" }, { "1", "2", "3", "新手机号码和确认号码不一致" } };
		for (String[] c : codeCases) {
			type(phone, c[0], c[1], c[2]);
			assertEquals(c[3], submit(phone, R.id.id_tv_fm_register_tel));
		}
		MyModifyActivity password = open("password");
		String[][] passwordCases = { { "", "", "", "请输入旧密码" }, { "a", "", "", "请输入新密码" },
				{ "a", "a", "", "旧密码与新密码不能一样" }, { "a", "b", "", "请输入确认密码" }, { "a", "b", "c", "新密码和确认密码不一致" } };
		for (String[] c : passwordCases) {
			type(password, c[0], c[1], c[2]);
			assertEquals(c[3], submit(password, R.id.id_tv_submit));
		}
		// No code was sent and the password is unchanged, so none of these cases reached the
		// server.
		assertTrue(backend.store.codes.isEmpty());
		assertEquals("secret", backend.store.accounts.get("13800000725").password);
	}

	@Test
	public void refusedChangesShowTheServersMessageAndKeepTheOldLogin() {
		signIn(account("13800000726", "secret", "周十"));
		MyModifyActivity phone = open("phone");
		// 000000 was never sent to this number, so the server refuses it.
		type(phone, "13800000726", "13800000727", "13800000727", "000000");
		phone.findViewById(R.id.id_tv_submit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		MyModifyActivity password = open("password");
		type(password, "wrong", "newpass", "newpass");
		password.findViewById(R.id.id_tv_submit).performClick();
		waitFor(() -> "旧密码不正确".equals(ShadowToast.getTextOfLatestToast()));

		// Neither screen closes after a refusal.
		assertFalse(phone.isFinishing() || password.isFinishing());
		assertEquals("secret", backend.store.accounts.get("13800000726").password);
		assertFalse(backend.store.accounts.containsKey("13800000727"));
	}
}
