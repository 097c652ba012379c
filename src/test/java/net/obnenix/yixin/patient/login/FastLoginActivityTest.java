/*
 * Covers sign-in by SMS code on FastLoginActivity. login() asks the screen for a code, waits for
 * the sent-code toast, then enters either the code the backend stored for the phone or a given
 * wrong code and presses enter. An account with a patient lands on InformationActivity, with the
 * token, patient id and phone kept by AppToolKit and StorageService. An account without one goes
 * to AddPatient, and a wrong code shows the server's message.
 */
package net.obnenix.yixin.patient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import backend.Store;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.info.InformationActivity;
import net.obnenix.yixin.patient.service.StorageService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FastLoginActivityTest extends AppHost {
	private FastLoginActivity activity;

	@Before
	public void open() {
		// Each test starts from a freshly built screen.
		activity = Robolectric.buildActivity(FastLoginActivity.class).setup().get();
	}

	/** Asks for a code through the screen, then logs in with code (null: the code sent). */
	private void login(String phone, String code) {
		((EditText) activity.findViewById(R.id.txtUserName)).setText(phone);
		activity.findViewById(R.id.btnValidateCode).performClick();
		// The code is read from the backend only after the sent-code toast, because the request
		// has to finish before backend.store.codes holds it.
		waitFor(() -> activity.getString(R.string.vcode_success).equals(ShadowToast.getTextOfLatestToast()));
		((EditText) activity.findViewById(R.id.txtCode)).setText(code == null ? backend.store.codes.get(phone) : code);
		// Clearing the toasts means a later wait for a toast can only be satisfied by the login's
		// own toast.
		ShadowToast.reset();
		activity.findViewById(R.id.btnEnter).performClick();
	}

	@Test
	public void theSmsCodeLogsInToTheMainScreenWithTheSession() {
		Store.Account account = account("13800000401", "secret", "郑十");
		login("13800000401", null);

		assertEquals(InformationActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		// The token the app keeps belongs to this account in the backend.
		assertEquals(account, backend.store.byToken(AppToolKit.token));
		assertEquals(String.valueOf(account.patient.get("id")), AppToolKit.patientId);
		// The token is also saved through StorageService.
		assertEquals(AppToolKit.token, StorageService.getToken().getToken());
		assertEquals("13800000401", AppToolKit.tellphone);
	}

	@Test
	public void anAccountWithoutPatientGoesOnToThePatientForm() {
		Store.Account account = account("13800000402", "secret", null);
		login("13800000402", null);

		assertEquals(AddPatient.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals(account, backend.store.byToken(AppToolKit.token));
		// For an account without a patient, the app keeps the user id rather than a patient id.
		assertEquals(String.valueOf(account.userId), AppToolKit.userID);
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() {
		account("13800000403", "secret", "钱一");
		login("13800000403", "x");

		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// After a wrong code no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
