/*
 * Covers RegisterActivity. The tests request an SMS code, register with it and land on AddPatient
 * as the new account. They check that the agreement checkbox gates the register button and that
 * its link opens the agreement page in Meeting. The hint for each empty or mismatched field is
 * checked, along with the server's messages for a wrong code and for a phone already registered.
 * toastAfterRegister() clears the toasts, clicks register and waits for the next toast.
 */
package net.obnenix.yixin.patient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import backend.Store;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.my.MyAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppHost {
	private RegisterActivity activity;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The four arguments go, in order, into phone, code, password and confirm.
	 */
	private void fill(String phone, String code, String password, String confirm) {
		type(R.id.txtUserName, phone);
		type(R.id.txtValidateCode, code);
		type(R.id.txtPassword, password);
		type(R.id.txtComfirmPassword, confirm);
	}

	private String toastAfterRegister() {
		ShadowToast.reset();
		activity.findViewById(R.id.btnEnter).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerWithTheSmsCodeLogsTheNewAccountInAndOpensThePatientForm() {
		type(R.id.txtUserName, "13800000101");
		Button getCode = (Button) activity.findViewById(R.id.btnValidateCode);
		getCode.performClick();
		waitFor(() -> getCode.getText().toString().equals("60s后重新获取"));
		// During the countdown the code button is no longer clickable.
		assertFalse(getCode.isClickable());
		assertEquals(activity.getString(R.string.vcode_success), ShadowToast.getTextOfLatestToast());

		fill("13800000101", backend.store.codes.get("13800000101"), "secret", "secret");
		assertEquals(activity.getString(R.string.login_success), toastAfterRegister());
		assertEquals(AddPatient.class.getName(), nextStarted(activity).getComponent().getClassName());
		Store.Account account = backend.store.accounts.get("13800000101");
		// The registered account is the one whose token the app now holds; its stored password is
		// the one typed.
		assertEquals(account, backend.store.byToken(AppToolKit.token));
		assertEquals(String.valueOf(account.userId), AppToolKit.userID);
		assertEquals("secret", account.password);
		// 我 → 我的资料 shows the new account's phone, masked
		MyAccountActivity mine = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		// The account screen masks the middle four digits of the phone: 13800000101 becomes
		// 138****0101.
		assertEquals("138****0101", ((TextView) mine.findViewById(R.id.id_myself_tv_phone)).getText().toString());
	}

	@Test
	public void theAgreementBoxEnablesRegisterAndItsLinkOpensTheAgreement() {
		CheckBox agree = (CheckBox) activity.findViewById(R.id.chkAgreeProtocol);
		// The agreement box starts checked with the register button enabled, and each click
		// toggles both together.
		assertTrue(agree.isChecked() && activity.findViewById(R.id.btnEnter).isEnabled());
		agree.performClick();
		assertFalse(activity.findViewById(R.id.btnEnter).isEnabled());
		agree.performClick();
		assertTrue(activity.findViewById(R.id.btnEnter).isEnabled());

		activity.findViewById(R.id.tv_yixin).performClick();
		// The link's intent is handed to a built Meeting activity, whose WebView loads the
		// registration agreement URL.
		Meeting meeting = Robolectric.buildActivity(Meeting.class, nextStarted(activity)).setup().get();
		WebView page = (WebView) meeting.findViewById(R.id.wv_xieyi);
		assertEquals("http://www.app-host.example/agreement-register.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void eachEmptyOrMismatchedFieldShowsItsHint() {
		// Asking for a code with no phone gives its own message, ending with a full stop.
		activity.findViewById(R.id.btnValidateCode).performClick();
		assertEquals("请输入手机号。", ShadowToast.getTextOfLatestToast());
		// hints[i] is the hint expected for forms[i]. Each form breaks one field: empty phone,
		// empty code, a password of just a space, empty confirm, then confirm "b" against password
		// "a".
		int[] hints = { R.string.hint_username, R.string.hint_validateCode, R.string.hint_password,
				R.string.hint_confirmPassword, R.string.hint_passwordNoMatch };
		String[][] forms = { { "", "1", "a", "a" }, { "13800000102", "", "a", "a" }, { "13800000102", "1", " ", "a" },
				{ "13800000102", "1", "a", "" }, { "13800000102", "1", "a", "b" } };
		for (int i = 0; i < forms.length; i++) {
			fill(forms[i][0], forms[i][1], forms[i][2], forms[i][3]);
			// Empty and mismatched fields are refused before any request, so the toast can be read
			// at once.
			activity.findViewById(R.id.btnEnter).performClick();
			assertEquals(activity.getString(hints[i]), ShadowToast.getTextOfLatestToast());
		}
		// None of the refused forms created an account.
		assertNull(backend.store.accounts.get("13800000102"));
	}

	@Test
	public void aWrongCodeOrATakenPhoneShowsTheServersMessage() {
		// A code is sent for this phone, but the form types "x".
		backend.store.sendCode("13800000103");
		fill("13800000103", "x", "secret", "secret");
		assertEquals("验证码错误", toastAfterRegister());

		account("13800000104", "old", "孙七");
		// sendCode returns the code it sent, so the code is right and only the phone being taken
		// is refused.
		fill("13800000104", backend.store.sendCode("13800000104"), "secret", "secret");
		assertEquals("该手机号已注册", toastAfterRegister());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The existing account keeps its password, and nothing is started.
		assertEquals("old", backend.store.accounts.get("13800000104").password);
	}
}
