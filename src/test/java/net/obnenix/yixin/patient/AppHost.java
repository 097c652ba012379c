package net.obnenix.yixin.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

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
import org.robolectric.Robolectric;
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

	/** The device's gallery, as the image picker answers: the picture's file path in MediaStore's DATA column. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Answers the image picker the activity has opened with the picture at path (null: the gallery
	 * gives no path); returns the picker's intent.
	 */
	public static Intent pickImage(Activity activity, String path) {
		Gallery.path = path;
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Intent picker = nextStarted(activity);
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		return picker;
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
