/*
 * Exercises the doctor screens against the backend store and its seeded doctors. Each test signs
 * in a fresh patient, may add relation rows for it, builds MyDoctorActivity or MyActivity and
 * waits for the list to fill. Each tap is then followed into the next screen by building the
 * started intent as a real activity. Outcomes are checked in the rows, toasts and dialogs, and in
 * the store's relation and record lists, matched by the patient's id.
 */
package net.obnenix.yixin.patient.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.google.gson.JsonObject;
import com.zf.myzxing.TransitionActivity;

import java.util.Map;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The doctor list and the screens it leads to: the doctor's card, accept, refuse, and adding by QR code. */
public class MyDoctorActivityTest extends AppHost {

	/** Signs the account in; the doctors' side has made the given relations ({doctorId, state}). */
	private Store.Account patient(String mobile, String... relations) {
		Store.Account account = account(mobile, "secret", "吴一");
		// Relations come in pairs, doctorId then state; each pair becomes one row with a fresh
		// relationId and the patient's id, both held as strings.
		for (int i = 0; i < relations.length; i += 2) {
			backend.store.relations.add(Backend.map("relationId", String.valueOf(backend.store.newId()), "doctorId",
					relations[i], "patientId", String.valueOf(account.patient.get("id")), "state", relations[i + 1]));
		}
		signIn(account);
		return account;
	}

	/**
	 * Waits until the list shows exactly rows children, since the rows arrive after setup returns.
	 */
	private static ListView list(MyDoctorActivity activity, int rows) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Checks the intent's target before building it, so a wrong next screen fails here with both
	 * class names instead of as a cast error or a missing view later.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Returns the first relation whose patientId equals the account's patient id as a string, or
	 * null if there is none, which the refusal test relies on.
	 */
	private Map<String, Object> relationOf(Store.Account account) {
		for (Map<String, Object> relation : backend.store.relations) {
			if (relation.get("patientId").equals(String.valueOf(account.patient.get("id")))) {
				return relation;
			}
		}
		return null;
	}

	@Test
	public void listShowsDoctorsAndRequestsAndARowOpensTheDoctorsCard() {
		// The seed holds a request from 李红 for this phone.
		patient("13800000701", "1", "accepted");
		MyDoctorActivity activity = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
		// Row 0 is the seeded request from 李红 and shows its agree button; row 1 is the accepted
		// doctor 1, 王建国, without one.
		ListView list = list(activity, 2);

		assertEquals("李红", ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.text_agree).getVisibility());
		assertEquals("王建国", ((TextView) list.getChildAt(1).findViewById(R.id.text_name)).getText().toString());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.text_agree).getVisibility());
		// Tapping the accepted doctor's row opens DoctorInfos, the card, and not the request
		// screen.
		list.performItemClick(list.getChildAt(1), 1, 0);
		DoctorInfos card = open(DoctorInfos.class, nextStarted(activity));
		assertEquals("主任医师", text(card, R.id.text_duty));
		assertEquals("从事心血管内科临床工作三十年。", text(card, R.id.text_content));
	}

	@Test
	public void myActivityListsTheDoctorsAndScans() {
		patient("13800000703", "1", "accepted");
		MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// Only the accepted doctor is listed, so one row.
		waitFor(() -> list.getChildCount() == 1);

		assertEquals("王建国", ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
		// The title's right button starts the QR scanner; open() fails unless that is
		// TransitionActivity.
		activity.findViewById(R.id.title_but_right).performClick();
		open(TransitionActivity.class, nextStarted(activity));
	}

	@Test
	public void agreeingOpensTheRequestAndAcceptsTheDoctor() {
		// The seed holds a request from 张伟 for this phone.
		Store.Account account = patient("13800000702");
		MyDoctorActivity activity = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
		list(activity, 1).getChildAt(0).findViewById(R.id.text_agree).performClick();
		DoctorInfoActivity request = open(DoctorInfoActivity.class, nextStarted(activity));
		// The doctor's profile must be loaded before the add button is tapped.
		waitFor(() -> text(request, R.id.text_content).equals("擅长先天性心脏病外科治疗。"));
		request.findViewById(R.id.btn_add).performClick();
		// The add button turns disabled when the accept has finished, which is when the toast and
		// the store can be checked.
		waitFor(() -> !request.findViewById(R.id.btn_add).isEnabled());

		assertEquals(request.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
		// Accepting changes the seeded request's state to accepted rather than adding a row.
		assertEquals("accepted", relationOf(account).get("state"));
	}

	@Test
	public void refusingRemovesTheRequest() {
		// State doctorAsked makes doctor 2's row a request with a refuse button.
		Store.Account account = patient("13800000731", "2", "doctorAsked");
		MyDoctorActivity activity = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
		ListView list = list(activity, 1);
		list.getChildAt(0).findViewById(R.id.text_jujue).performClick();
		// Refusing asks for a reason in a dialog; its btn sends it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_content)).setText("已有主治医生");
		dialog.findViewById(R.id.btn).performClick();
		// The adapter's count is awaited, so the request is gone from the list's data and not just
		// from the screen.
		waitFor(() -> list.getAdapter().getCount() == 0);

		assertFalse(dialog.isShowing());
		// The refusal deletes the relation from the store instead of changing its state.
		assertEquals(null, relationOf(account));
	}

	@Test
	public void theRowLeftAfterARefusalShowsOnlyItsOwnDoctor() {
		// 张伟's card gives no position or hospital.
		JsonObject doctor = backend.store.seed.getAsJsonArray("doctors").get(2).getAsJsonObject();
		doctor.addProperty("position", "");
		doctor.addProperty("hospital", "");
		// Row 0 is the request from doctor 2, row 1 the accepted doctor 3.
		patient("13800000733", "2", "doctorAsked", "3", "accepted");
		MyDoctorActivity activity = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
		ListView list = list(activity, 2);
		list.getChildAt(0).findViewById(R.id.text_jujue).performClick();
		// The reason is left empty here and the refusal still goes through.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
		waitFor(() -> list.getChildCount() == 1);

		assertEquals("张伟", ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
		// Empty duty and hospital show that the row left over did not keep the refused row's
		// texts.
		assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.text_duty)).getText().toString());
		assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.text_hospital)).getText().toString());
	}

	@Test
	public void aRowTappedAfterTheListCameBackEmptyOpensItsDoctor() {
		patient("13800000734", "1", "accepted");
		// The controller is kept so the activity can be paused and resumed, which makes it load
		// the list again.
		ActivityController<MyDoctorActivity> controller = Robolectric.buildActivity(MyDoctorActivity.class).setup();
		MyDoctorActivity activity = controller.get();
		ListView list = list(activity, 1);
		// The relation ended meanwhile: the refresh on return brings an empty list.
		backend.store.relations.clear();
		controller.pause().resume();
		// mThread is read right after resume so the test waits on the thread that this refresh
		// started.
		Thread refresh = activity.mThread;
		waitFor(() -> !refresh.isAlive());
		// Running the main looper applies what the finished thread posted there, so the empty
		// result is in place before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		// The tap goes to the row still on screen at position 0 although the data is now empty,
		// and must still open that doctor's card.
		list.performItemClick(list.getChildAt(0), 0, 0);

		open(DoctorInfos.class, nextStarted(activity));
	}

	@Test
	public void aDoctorWithoutRequestOpensTheCardWithoutAcceptButton() {
		patient("13800000732", "3", "accepted");
		MyDoctorActivity activity = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
		// The hidden "agree" of a row without request (its other branch).
		list(activity, 1).getChildAt(0).findViewById(R.id.text_agree).performClick();
		// For a row without a request the agree view opens DoctorInfoActivity all the same.
		DoctorInfoActivity card = open(DoctorInfoActivity.class, nextStarted(activity));
		waitFor(() -> text(card, R.id.text_name).equals("张伟"));

		// With no pending request the card hides its add button.
		assertEquals(View.GONE, card.findViewById(R.id.btn_add).getVisibility());
	}

	@Test
	public void scanningADoctorsCodeSendsTheRequest() {
		Store.Account account = patient("13800000741");
		// the check shows the patient's latest visit to this doctor
		for (String[] visit : new String[][] { { "1", "2024-03-05" }, { "1", "2023-01-09" }, { "2", "2025-01-01" } }) {
			// Two visits to doctor 1 in either order and a later one to doctor 2: the verify
			// screen must show 2024-03-05, the latest for doctor 1, not 2025-01-01 or the first
			// row; treatTime keeps a time part that is not expected on screen.
			backend.store.records.add(Backend.map("patientId", account.patient.get("id"), "doctorId", visit[0],
					"treatTime", visit[1] + " 00:00:00"));
		}
		MyDoctorActivity activity = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
		activity.findViewById(R.id.title_but_right).performClick();
		TransitionActivity scanner = open(TransitionActivity.class, nextStarted(activity));
		// The scanner's first content child is a form: child 0 takes the code and child 1 submits
		// it.
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("YX-DR-0001");
		form.getChildAt(1).performClick();
		DoctorInfoActivity card = open(DoctorInfoActivity.class, nextStarted(scanner));
		waitFor(() -> text(card, R.id.text_name).equals("王建国"));
		assertEquals("北京协和医院", text(card, R.id.text_hospital));
		// From a scanned card, the add button opens the verify screen DaotorErweiMaActivity
		// instead of accepting at once.
		card.findViewById(R.id.btn_add).performClick();
		DaotorErweiMaActivity verify = open(DaotorErweiMaActivity.class, nextStarted(card));
		waitFor(() -> text(verify, R.id.text_doctor).equals("王建国"));
		assertEquals("2024-03-05", text(verify, R.id.text_data));
		((EditText) verify.findViewById(R.id.edit_content)).setText("王医生您好");
		verify.findViewById(R.id.btn_add).performClick();
		waitFor(verify::isFinishing);

		Map<String, Object> relation = relationOf(account);
		// The request is stored as patientAsked for doctor 1, with the typed message as its
		// content.
		assertEquals("patientAsked", relation.get("state"));
		assertEquals("1", relation.get("doctorId"));
		assertEquals("王医生您好", relation.get("content"));
	}

	@Test
	public void anUnknownCodeIsRefused() {
		patient("13800000742");
		// The intent a scan produces, erweima_type 2 with the code; YX-DR-9999 matches no doctor.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorInfoActivity.class)
				.putExtra("erweima_type", "2").putExtra("qrCode", "YX-DR-9999");
		Robolectric.buildActivity(DoctorInfoActivity.class, intent).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCodeReplyWithoutADoctorsCardIsRefused() {
		patient("13800000743");
		// a result that is no card, and a reply that is no JSON object
		for (Object reply : new Object[] { Backend.ok(""), "服务器维护中" }) {
			// The toast is reset each round so the wait sees this round's toast; one reply's
			// result is an empty string instead of a card, and the other reply is a bare JSON
			// string, not an object.
			ShadowToast.reset();
			// Handlers are kept by path name, so this replaces the getDoctorInfo handler.
			backend.on("getDoctorInfo", request -> reply);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorInfoActivity.class)
					.putExtra("erweima_type", "2").putExtra("qrCode", "YX-DR-0001");
			Robolectric.buildActivity(DoctorInfoActivity.class, intent).setup();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

			assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast());
		}
	}
}
