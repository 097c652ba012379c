/*
 * Drives the Me tab inside a bare Activity against the backend store to check two account jobs.
 * The edit test seeds an account with a full patient and taps the avatar. It then builds the
 * started AddPatient intent as a real activity, renames the patient and submits. It checks that
 * the stored patient changed only its name, then feeds the form's result back to the host so the
 * header refreshes. The logout test saves both auto-login flags in the "config" preferences, taps
 * the tab's button, and checks the next screen, the token and the flags.
 */
package net.obnenix.yixin.patient.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import java.util.Map;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.login.AddPatient;
import net.obnenix.yixin.patient.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The Me tab's account jobs: editing the patient and logging out. */
public class MyselfAccountTest extends AppHost {

	/**
	 * Builds a plain Activity through its whole lifecycle and adds MyselfFragment with commitNow,
	 * which commits at once, so the tab's views can be found on the host as soon as this returns.
	 */
	private Activity showMeTab() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new MyselfFragment()).commitNow();
		return host;
	}

	@Test
	public void editingThePatientChangesWhatIsEditedAndKeepsTheRest() {
		Store.Account account = backend.store.createAccount("13800000501", "secret");
		// Every form field is seeded so the test can show which ones the edit keeps; the asserts
		// below show caseTypeId 3 as 心律失常, userRelation 2 as 亲属 and sex 2 as 女.
		backend.store.createPatient(account, Backend.map("name", "陈二", "sex", 2, "birthday", "1950-03-04",
				"headThumb", "", "caseTypeId", 3, "userRelation", 2, "familyMedicalHistory", 1, "isSmoke", 1));
		signIn(account);
		Activity host = showMeTab();
		host.findViewById(R.id.tuxiang_img).performClick();

		// The tap's activity start is awaited rather than read at once, since it is recorded some
		// time after the click returns.
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		// Taking the start as a for-result request keeps its request code, which receiveResult
		// needs below to route the form's answer back to this host.
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		AddPatient form = Robolectric.buildActivity(AddPatient.class, request.intent).setup().get();
		assertEquals("心律失常", ((TextView) form.findViewById(R.id.et_ill)).getText().toString());
		assertEquals("亲属", ((TextView) form.findViewById(R.id.et_ship)).getText().toString());
		((EditText) form.findViewById(R.id.et_name)).setText("陈三");
		form.findViewById(R.id.btnEnter).performClick();
		waitFor(form::isFinishing);

		// The backend fills this same map in place on an update, so it shows the edit without
		// another read.
		Map<String, Object> patient = account.patient;
		assertEquals("陈三", patient.get("name"));
		// Untouched fields must round-trip: the birthday and the five integer codes, joined as 2 3
		// 2 1 1, are exactly as seeded.
		assertEquals("1950-03-04", patient.get("birthday"));
		assertEquals("2 3 2 1 1", patient.get("sex") + " " + patient.get("caseTypeId") + " " + patient.get("userRelation")
				+ " " + patient.get("familyMedicalHistory") + " " + patient.get("isSmoke"));

		// Result code 1 marks a saved edit; handing it and the form's result intent to the host is
		// what makes the fragment reload its header.
		assertEquals(1, shadowOf(form).getResultCode());
		shadowOf(host).receiveResult(request.intent, 1, shadowOf(form).getResultIntent());
		// The header shows the new name, and sex code 2 as 女.
		assertEquals("陈三", ((TextView) host.findViewById(R.id.txtDrName)).getText().toString());
		assertEquals("女", ((TextView) host.findViewById(R.id.txtDrSexTel)).getText().toString());
	}

	@Test
	public void logoutEndsTheTokenClearsAutoLoginAndShowsLogin() {
		signIn(account("13800000502", "secret", "林四"));
		// The token is read before logout so the store can be checked for it afterwards.
		String token = AppToolKit.token;
		SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		// Both flags start true, and the reads below default to true, so only a write of false by
		// the logout lets the asserts pass.
		config.edit().putBoolean("IsLogin", true).putBoolean("IsRememberPsw", true).commit();
		Activity host = showMeTab();
		// No wait follows this tap, so the login start, the token removal and the flag writes must
		// all be done when performClick returns.
		host.findViewById(R.id.btnEnter).performClick();

		assertEquals(LoginActivity.class.getName(), nextStarted(host).getComponent().getClassName());
		assertNull(backend.store.byToken(token));
		assertFalse(config.getBoolean("IsLogin", true));
		assertFalse(config.getBoolean("IsRememberPsw", true));
	}
}
