/*
 * Covers password reset on ForgetPasswordActivity. A code is requested through the screen, the
 * form is submitted with that code and a new password, and then a LoginActivity is used to check
 * which password works. A wrong code leaves the stored password as it was and keeps the screen
 * open. submit() and loginToast() each clear the toasts and then wait for the next one, so they
 * return only after the request has answered.
 */
package net.obnenix.yixin.patient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.info.InformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordActivityTest extends AppHost {
	private ForgetPasswordActivity activity;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
	}

	/**
	 * The same password goes into both password fields, so only the code or the phone can cause a
	 * refusal.
	 */
	private void submit(String phone, String code, String password) {
		((EditText) activity.findViewById(R.id.txtUserName)).setText(phone);
		((EditText) activity.findViewById(R.id.txtCode)).setText(code);
		((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
		((EditText) activity.findViewById(R.id.txtConfirm_Password)).setText(password);
		ShadowToast.reset();
		activity.findViewById(R.id.btnEnter).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/**
	 * The phone number is fixed to 13800000201, the account created in the first test.
	 */
	private String loginToast(LoginActivity login, String password) {
		((EditText) login.findViewById(R.id.txtUserName)).setText("13800000201");
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		ShadowToast.reset();
		login.findViewById(R.id.btnEnter).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theSmsCodeSetsANewPasswordAndOnlyThatOneLogsIn() {
		account("13800000201", "old", "周八");
		((EditText) activity.findViewById(R.id.txtUserName)).setText("13800000201");
		Button getCode = (Button) activity.findViewById(R.id.btnValidateCode);
		getCode.performClick();
		// After the code is requested, the button shows the 60 second countdown text and is
		// disabled.
		waitFor(() -> getCode.getText().toString().equals("60s后重新获取"));
		assertFalse(getCode.isEnabled());

		submit("13800000201", backend.store.codes.get("13800000201"), "new");
		// A successful reset closes the screen.
		assertTrue(activity.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The old password is refused with the server's message and the new one logs in, which
		// shows the reset replaced the password rather than adding one.
		assertEquals("手机号或密码错误", loginToast(login, "old"));
		assertEquals(activity.getString(R.string.login_success), loginToast(login, "new"));
		assertEquals(InformationActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void aWrongCodeKeepsTheOldPassword() {
		account("13800000202", "old", "吴九");
		// The code is sent directly through the backend store, so a code exists for the phone
		// without going through the screen.
		backend.store.sendCode("13800000202");
		submit("13800000202", "x", "new");

		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The stored password is still "old" after the refused reset.
		assertEquals("old", backend.store.accounts.get("13800000202").password);
	}
}
