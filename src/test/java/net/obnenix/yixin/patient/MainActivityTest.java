/*
 * Checks where MainActivity sends the user at launch. With no saved auto-login, or a saved
 * password the server refuses, it goes to login. A successful auto-login goes to the main screen
 * with the session statics and StorageService filled, and an account without a patient goes to the
 * patient form. Each test seeds an account and the saved credentials, then reads the first
 * activity started.
 */
package net.obnenix.yixin.patient;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import net.obnenix.yixin.patient.info.InformationActivity;
import net.obnenix.yixin.patient.login.AddPatient;
import net.obnenix.yixin.patient.login.LoginActivity;
import net.obnenix.yixin.patient.service.StorageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppHost {

	private Intent start() {
		return nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	/**
	 * Writes the config preference keys used for auto-login; commit stores them before the
	 * activity is built.
	 */
	private void saveAutoLogin(String tel, String psw) {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("IsLogin", true).putString("Tel", tel).putString("Psw", psw).commit();
	}

	@Test
	public void withoutAutoLoginTheSplashOpensLogin() {
		assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void autoLoginOpensTheMainScreenWithTheSession() {
		// The thumbnail is set on the stored patient so the login answer carries it into
		// AppToolKit.patientThumb.
		account("13800000001", "secret", "张三").patient.put("headThumb", "http://img/zhang.png");
		saveAutoLogin("13800000001", "secret");

		assertEquals(InformationActivity.class.getName(), start().getComponent().getClassName());
		assertEquals(AppToolKit.token, StorageService.getToken().getToken());
		assertEquals("13800000001", AppToolKit.tellphone);
		assertEquals("http://img/zhang.png", AppToolKit.patientThumb);
	}

	@Test
	public void failedAutoLoginFallsBackToLogin() {
		// The account's password differs from the saved one, so the automatic login is refused.
		account("13800000003", "changed", "张三");
		saveAutoLogin("13800000003", "secret");

		assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void autoLoginWithoutPatientOpensThePatientForm() {
		account("13800000002", "secret", null);
		saveAutoLogin("13800000002", "secret");

		assertEquals(AddPatient.class.getName(), start().getComponent().getClassName());
	}
}
