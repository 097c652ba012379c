/*
 * Walks a signed-in account that has no patient yet through the AddPatient form. The tests pick
 * each choice from its dialog, set a birthday and upload an avatar image, then check the patient
 * stored in the backend, the session the app keeps, and the next login. The tests also cover a
 * missing name and an avatar pick that gives no file. DeviceLog replaces Log.i only in the test
 * that uses it, so a null log message fails that test.
 */
package net.obnenix.yixin.patient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Store;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.app.MyApplicationCustomer;
import net.obnenix.yixin.patient.bean.LoginReaponse;
import net.obnenix.yixin.patient.info.InformationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AddPatientTest extends AppHost {

	/** android.util.Log as on a device, where a null message throws ("println needs a message"). */
	@Implements(Log.class)
	public static class DeviceLog extends ShadowLog {
		/**
		 * Only Log.i is replaced; every other Log method keeps ShadowLog's behaviour.
		 */
		@Implementation
		protected static int i(String tag, String msg) {
			// A null message throws here, so any code path that logs a null message fails the test
			// instead of passing silently.
			if (msg == null) {
				throw new NullPointerException("println needs a message");
			}
			return ShadowLog.i(tag, msg);
		}
	}

	/** A status-12 account (no patient yet) signed in, and its form. */
	private AddPatient openForNewAccount(Store.Account account) {
		// account(...) with a null name gives an account with no patient, and the form opens as
		// that account.
		signIn(account);
		return Robolectric.buildActivity(AddPatient.class).setup().get();
	}

	private static void choose(Activity activity, int field, int item) {
		activity.findViewById(field).performClick();
		// The choice dialog is the newest AlertDialog shown after the field is clicked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		// After the item is clicked, the dialog's negative button is pressed to close it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** Picks the image at path (null: the picker gives no path) in the form's avatar picker. */
	static void pick(Activity activity, String path) {
		activity.findViewById(R.id.iv_picture).performClick();
		// pickImage feeds the given path, or none, back to the activity as the picker's result.
		pickImage(activity, path);
	}

	@Test
	public void newPatientIsCreatedWithItsChoicesAndAvatarAndTheSessionIsStored() throws Exception {
		Store.Account account = account("13800000301", "secret", null);
		AddPatient activity = openForNewAccount(account);
		((EditText) activity.findViewById(R.id.et_name)).setText("赵六");
		// Each choice is stored as its item index plus one. Sex item 1, illness 2, relation 1,
		// family history 0 and smoking 1 become "2 3 2 1 2" below.
		choose(activity, R.id.et_sex, 1);
		choose(activity, R.id.et_ill, 2);
		choose(activity, R.id.et_ship, 1);
		choose(activity, R.id.et_family, 0);
		choose(activity, R.id.et_smoke, 1);
		activity.findViewById(R.id.et_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so (1970, 0, 2) is 2 January 1970. The field then shows
		// "1970-1-2", without zero padding.
		picker.updateDate(1970, 0, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's queue lets the date listener's work finish before the fields
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("心律失常", ((TextView) activity.findViewById(R.id.et_ill)).getText().toString());
		assertEquals("1970-1-2", ((TextView) activity.findViewById(R.id.et_birthday)).getText().toString());

		File image = File.createTempFile("avatar", ".png");
		// A real 4 by 4 PNG file, so that the uploaded image can be decoded again later and its
		// width checked.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
		ImageView avatar = (ImageView) activity.findViewById(R.id.iv_picture);
		Drawable placeholder = avatar.getDrawable();
		pick(activity, image.getPath());
		// The upload reports success with a toast, and the avatar's drawable then changes from the
		// placeholder.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		waitFor(() -> avatar.getDrawable() != placeholder);

		activity.findViewById(R.id.btnEnter).performClick();
		// Submitting the form goes on to InformationActivity.
		assertEquals(InformationActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		Map<String, Object> patient = account.patient;
		// The app's patient id is the stored patient's id written as a string.
		assertEquals(String.valueOf(patient.get("id")), AppToolKit.patientId);
		assertEquals("赵六", patient.get("name"));
		assertEquals("1970-1-2", patient.get("birthday"));
		assertEquals("2 3 2 1 2", patient.get("sex") + " " + patient.get("caseTypeId") + " " + patient.get("userRelation")
				+ " " + patient.get("familyMedicalHistory") + " " + patient.get("isSmoke"));
		// The stored headThumb URL leads to the uploaded image: decoding it gives the 4 pixel
		// width written above.
		assertEquals(4, ImageIO.read(new URL((String) patient.get("headThumb"))).getWidth());

		// The later screens read the new account's session.
		LoginReaponse.Result session = MyApplicationCustomer.getInstance().getResult();
		// The session held by the application matches the token and the new patient, so later
		// screens read this account.
		assertEquals(AppToolKit.token, session.getToken());
		assertEquals(AppToolKit.patientId, session.getPatientInfoList().get(0).getId());
		assertEquals("赵六", session.getPatientInfoList().get(0).getName());

		// The account now logs in straight to the main screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUserName)).setText("13800000301");
		((EditText) login.findViewById(R.id.txtPassword)).setText("secret");
		// The account now has a patient, so a password login goes straight to InformationActivity.
		login.findViewById(R.id.btnEnter).performClick();
		assertEquals(InformationActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void anEmptyNameIsRefused() {
		Store.Account account = account("13800000302", "secret", null);
		AddPatient activity = openForNewAccount(account);
		// The form is submitted with every field left empty.
		activity.findViewById(R.id.btnEnter).performClick();

		// The missing name is reported by a toast. Nothing is started and no patient is stored.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(account.patient);
	}

	@Test
	@Config(shadows = DeviceLog.class)
	public void aPickWithoutImagePathUploadsNothing() {
		AddPatient activity = openForNewAccount(account("13800000303", "secret", null));
		ImageView avatar = (ImageView) activity.findViewById(R.id.iv_picture);
		Drawable placeholder = avatar.getDrawable();
		// With no path from the picker, no upload starts: no toast appears and the placeholder
		// drawable stays.
		pick(activity, null);

		assertNull(ShadowToast.getTextOfLatestToast());
		assertSame(placeholder, avatar.getDrawable());

		// A picture the gallery can't resolve: the query gives no cursor.
		activity.findViewById(R.id.iv_picture).performClick();
		// A content URI that no provider resolves is returned as a successful pick. The form
		// handles the missing cursor without a toast.
		shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
