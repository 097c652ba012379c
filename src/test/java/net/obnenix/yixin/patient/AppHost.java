package net.obnenix.yixin.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;
import backend.Store;

import com.google.gson.Gson;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.obnenix.yixin.patient.bean.LoginReaponse;
import net.obnenix.yixin.patient.service.StorageService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against a fresh backend stand-in, with the app's session statics cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	protected Backend backend;

	@Before
	public void startBackend() throws IOException {
		backend = Backend.start();
		backend.reset();
		AppToolKit.isExit = false;
		AppToolKit.token = "";
		AppToolKit.userID = "";
		AppToolKit.userStatus = "";
		AppToolKit.patientId = "";
		AppToolKit.tellphone = null;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and answers that one's intent. */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** An account on the stand-in, with a patient when patientName is not null. */
	protected Store.Account account(String mobile, String password, String patientName) {
		Store.Account account = backend.store.createAccount(mobile, password);
		if (patientName != null) {
			backend.store.createPatient(account, Backend.map("name", patientName, "sex", 1, "birthday", "1960-05-01",
					"headThumb", "", "caseTypeId", 1, "userRelation", 1, "familyMedicalHistory", 2, "isSmoke", 2));
		}
		return account;
	}

	/** Logs the account in as LoginActivity does on status 11: the session statics and StorageService. */
	protected LoginReaponse.Result signIn(Store.Account account) {
		Gson gson = new Gson();
		LoginReaponse.Result result = gson.fromJson(gson.toJson(
				((java.util.Map<?, ?>) backend.store.session(account)).get("result")), LoginReaponse.Result.class);
		AppToolKit.token = result.getToken();
		AppToolKit.userID = result.getUserId();
		AppToolKit.userStatus = result.getStatus();
		AppToolKit.tellphone = account.mobile;
		if (account.patient != null) {
			AppToolKit.patientId = result.getPatientInfoList().get(0).getId();
			StorageService.saveToken(result);
		}
		return result;
	}
}
