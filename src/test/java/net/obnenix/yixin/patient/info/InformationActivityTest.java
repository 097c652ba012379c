/*
 * Tests the main screen's four tabs and its badges. Clicking a tab's layout leaves exactly one
 * fragment visible and turns that tab's icon and text to the selected look. `assertTab` is the
 * shared check for one visible fragment, its icon resource and the blue text. The badges count
 * pending follow-ups and doctor requests when the screen starts, and hide again once the counts
 * fall to zero on a later start. A recreated screen keeps only the information fragment, and back
 * opens the exit dialog.
 */
package net.obnenix.yixin.patient.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.course.CourseFragment;
import net.obnenix.yixin.patient.flup.FlupFragment;
import net.obnenix.yixin.patient.me.MyselfFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class InformationActivityTest extends AppHost {

	private InformationActivity open(String mobile) {
		signIn(account(mobile, "secret", "赵六"));
		return Robolectric.buildActivity(InformationActivity.class).setup().get();
	}

	private void assertTab(InformationActivity activity, Class<?> shown, int img, int drawable, int txt) {
		// Every fragment the manager holds is scanned, and exactly one may be visible; it must be
		// of the expected class.
		int visible = 0;
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (fragment.isVisible()) {
				visible++;
				assertEquals(shown, fragment.getClass());
			}
		}
		assertEquals(1, visible);
		// getCreatedFromResId tells which drawable the icon was made from, which separates the
		// selected icon from the plain one.
		assertEquals(drawable, shadowOf(((ImageView) activity.findViewById(img)).getDrawable()).getCreatedFromResId());
		assertEquals(activity.getResources().getColor(R.color.sysblue),
				((TextView) activity.findViewById(txt)).getCurrentTextColor());
	}

	@Test
	public void tabsSwitchFragmentsIconsAndTexts() {
		InformationActivity activity = open("13800040001");
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(activity, InformationFragment.class, R.id.imgInfo, R.drawable.news1, R.id.txtInfo);

		activity.findViewById(R.id.course_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(activity, CourseFragment.class, R.id.imgPatient, R.drawable.patient1, R.id.txtPatient);
		// The tab left behind returns to its plain icon and gray text.
		assertEquals(R.drawable.news0,
				shadowOf(((ImageView) activity.findViewById(R.id.imgInfo)).getDrawable()).getCreatedFromResId());
		assertEquals(activity.getResources().getColor(R.color.sysgray),
				((TextView) activity.findViewById(R.id.txtInfo)).getCurrentTextColor());

		activity.findViewById(R.id.flup_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(activity, FlupFragment.class, R.id.imgFlup, R.drawable.flup1, R.id.txtFlup);

		activity.findViewById(R.id.myself_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(activity, MyselfFragment.class, R.id.imgMyself, R.drawable.me1, R.id.txtMyself);

		activity.findViewById(R.id.info_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(activity, InformationFragment.class, R.id.imgInfo, R.drawable.news1, R.id.txtInfo);
		// Each tab's fragment is created on its first visit and kept, so after all four have been
		// visited and the first revisited the manager holds four.
		assertEquals(4, activity.getFragmentManager().getFragments().size());
	}

	@Test
	public void startFillsTheFollowUpAndMyDoctorBadges() {
		Store.Account account = account("13800040002", "secret", "赵六");
		String me = String.valueOf(account.patient.get("id"));
		// Only pending follow-ups of this patient count: 1 and 2 count, 3 is done and 4 belongs to
		// patient 1, so the badge reads 2.
		backend.store.followups.add(Backend.map("id", "1", "patientId", me, "statusId", "0"));
		backend.store.followups.add(Backend.map("id", "2", "patientId", me, "statusId", "0"));
		backend.store.followups.add(Backend.map("id", "3", "patientId", me, "statusId", "1"));
		backend.store.followups.add(Backend.map("id", "4", "patientId", "1", "statusId", "0"));
		// Only the doctorAsked relation counts, so the my-doctor badge reads 1.
		backend.store.relations.add(Backend.map("relationId", "5", "patientId", me, "state", "doctorAsked"));
		backend.store.relations.add(Backend.map("relationId", "6", "patientId", me, "state", "accepted"));
		signIn(account);
		InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();

		TextView flup = activity.findViewById(R.id.tv_flup_remind);
		TextView my = activity.findViewById(R.id.tv_my_remind);
		waitFor(() -> flup.getVisibility() == View.VISIBLE);
		assertEquals("2", flup.getText().toString());
		assertEquals(View.VISIBLE, my.getVisibility());
		assertEquals("1", my.getText().toString());
		// The my-doctor count is also saved to the config preferences under RemindMyDoctor.
		assertEquals(1, activity.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("RemindMyDoctor", 0));
	}

	@Test
	public void badgesHideWhenTheCountsDropToZero() {
		Store.Account account = account("13800040004", "secret", "赵六");
		String me = String.valueOf(account.patient.get("id"));
		backend.store.followups.add(Backend.map("id", "1", "patientId", me, "statusId", "0"));
		backend.store.relations.add(Backend.map("relationId", "5", "patientId", me, "state", "doctorAsked"));
		signIn(account);
		ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class).setup();
		TextView flup = controller.get().findViewById(R.id.tv_flup_remind);
		TextView my = controller.get().findViewById(R.id.tv_my_remind);
		waitFor(() -> flup.getVisibility() == View.VISIBLE && my.getVisibility() == View.VISIBLE);

		// Both counts drop to zero in the store while the screen is running.
		backend.store.followups.get(0).put("statusId", "1");
		backend.store.relations.get(0).put("state", "accepted");
		// A full stop and restart cycle makes the screen fetch the counts again, after which both
		// badges hide.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> flup.getVisibility() == View.GONE && my.getVisibility() == View.GONE);
	}

	@Test
	public void aRecreatedScreenShowsOnlyTheInformationTab() {
		signIn(account("13800040005", "secret", "赵六"));
		ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class).setup();
		View history = controller.get().findViewById(R.id.info_history);
		// Waits for the first load to show the history before recreating, so the recreate does not
		// race it.
		waitFor(() -> history.getVisibility() == View.VISIBLE);
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(controller.get(), InformationFragment.class, R.id.imgInfo, R.drawable.news1, R.id.txtInfo);
		// After recreation only the information fragment exists; the other tabs' fragments are not
		// brought back.
		assertEquals(1, controller.get().getFragmentManager().getFragments().size());
	}

	@Test
	public void backShowsTheExitDialog() {
		InformationActivity activity = open("13800040003");
		// onKeyDown returns true, consuming back instead of closing the screen, and opens the exit
		// dialog.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.exit_ask), shadowOf(dialog).getTitle().toString());
	}
}
