/*
 * Covers LoginActivity. The tests check a good login, the stored session and config, and the saved
 * password between openings and how it is forgotten. They also cover the server's refusal, the
 * hints for empty fields and the back-key exit dialog. login() only types and clicks and does not
 * wait, so each test waits itself when the result is asynchronous.
 */
package net.obnenix.yixin.patient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.MainActivity;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.info.InformationActivity;
import net.obnenix.yixin.patient.service.StorageService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppHost {
	private LoginActivity activity;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void login(String phone, String password) {
		((EditText) activity.findViewById(R.id.txtUserName)).setText(phone);
		((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
		activity.findViewById(R.id.btnEnter).performClick();
	}

	@Test
	public void goodLoginStoresTheSessionAndOpensTheMainScreen() {
		account("13800000011", "secret", "李四");
		// login_cb is clicked once before logging in, and afterwards the config holds IsLogin true
		// and the password under Psw.
		activity.findViewById(R.id.login_cb).performClick();
		login("13800000011", "secret");

		assertEquals(InformationActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals(AppToolKit.token, StorageService.getToken().getToken());
		assertEquals("李四", StorageService.getToken().getPatientInfoList().get(0).getName());
		SharedPreferences config = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		assertTrue(config.getBoolean("IsLogin", false));
		assertEquals("secret", config.getString("Psw", ""));
		// The saved password stays out of backups.
		assertEquals(0, activity.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
	}

	@Test
	public void uncheckingRememberPasswordForgetsTheSavedOne() {
		account("13800000014", "secret", "李四");
		// The first round saves the password, so the next screen opens with it filled in and
		// psw_cb checked.
		activity.findViewById(R.id.login_cb).performClick();
		login("13800000014", "secret");
		nextStarted(activity);
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("secret", ((EditText) activity.findViewById(R.id.txtPassword)).getText().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.psw_cb)).isChecked());

		// Clicking psw_cb unchecks it; after this login, a new screen shows an empty password and
		// IsLogin is false.
		activity.findViewById(R.id.psw_cb).performClick();
		login("13800000014", "secret");
		nextStarted(activity);
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) activity.findViewById(R.id.txtPassword)).getText().toString());
		assertFalse(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("IsLogin", true));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		account("13800000012", "secret", "王五");
		login("13800000012", "wrong");

		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsShowTheirHints() {
		// An empty field is reported at once with its hint, without any request; the phone is
		// checked before the password.
		login("", "secret");
		assertEquals(activity.getString(R.string.hint_username), ShadowToast.getTextOfLatestToast());
		login("13800000013", "");
		assertEquals(activity.getString(R.string.hint_password), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmingTheExitDialogLeavesThroughTheSplash() {
		// The back key brings up a confirm dialog, and its positive button starts MainActivity
		// with AppToolKit.isExit set.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertTrue(AppToolKit.isExit);
	}
}
