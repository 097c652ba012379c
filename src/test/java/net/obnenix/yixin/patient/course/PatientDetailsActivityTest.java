/*
 * Tests the patient record page: its title, the profile tab filled asynchronously, the course
 * tab's history row, and the title-bar action that starts a new treatment. The action's text is
 * empty on the first tab and becomes the add-treatment label on the course tab. Tapping it starts
 * NewTreatStep1Activity with the patient's id and name. The second test builds and destroys the
 * page while holding the backend's lock and then passes both fragments to `answered`. The two
 * empty shadows below replace Robolectric's own TabHost shadows so the real tab code runs.
 */
package net.obnenix.yixin.patient.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Config(shadows = { PatientDetailsActivityTest.PlatformTabHost.class, PatientDetailsActivityTest.PlatformTabSpec.class })
public class PatientDetailsActivityTest extends CourseHost {

	/** The platform's own tabs: addTab selects the first tab, and selecting it again changes nothing. */
	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	// Registered together with the TabHost shadow, so that tab specs also run their framework code
	// rather than a built-in shadow.
	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}

	@Test
	public void theRecordPageShowsTheProfileAndTheCourseAndOffersANewTreatment() {
		signedIn("13900000501");
		// One record with operate date and doctor 3 gives the course tab a single row to wait for.
		record("2024-3-5", 3, 2, "2024-3-6", "3");
		PatientDetailsActivity details = Robolectric.buildActivity(PatientDetailsActivity.class,
				new Intent().putExtra("patientId", AppToolKit.patientId).putExtra("patientName", "张三")).setup().get();

		assertEquals("张三", text(details, R.id.txtTitle));
		// The action is the first child of the title container; it is read once and checked on
		// both tabs.
		TextView action = (TextView) ((LinearLayout) details.findViewById(R.id.container)).getChildAt(0);
		waitFor(() -> text(details, R.id.labUserName).equals("张三"));
		assertEquals("男", text(details, R.id.labUserSex));
		assertEquals("张伟", text(details, R.id.txtMainDr));
		// On the profile tab the action offers nothing.
		assertEquals("", action.getText().toString());

		((TabHost) details.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		LinearLayout rows = (LinearLayout) details.findViewById(R.id.patientCourseContainer);
		waitFor(() -> rows.getChildCount() == 1);
		// containsAll is used because the row carries more texts than these four; the date comes
		// back zero-padded.
		assertTrue(texts(rows).containsAll(java.util.List.of("2024-03-05", "张伟", "北京安贞医院", "造影")));

		assertEquals(details.getString(R.string.addTreat), action.getText().toString());
		action.performClick();
		Intent newTreat = nextStarted(details);
		assertEquals(NewTreatStep1Activity.class.getName(), newTreat.getComponent().getClassName());
		assertEquals(AppToolKit.patientId, newTreat.getStringExtra("patientId"));
		assertEquals("张三", newTreat.getStringExtra("patientName"));
	}

	@Test
	public void leavingTheRecordPageBeforeItLoadsIsQuiet() throws Exception {
		signedIn("13900000502");
		record("2024-3-5", 3, 2, "2024-3-6", "3");
		Fragment info, course;
		synchronized (backend) { // the stand-in answers once the page is gone
			ActivityController<PatientDetailsActivity> page = Robolectric.buildActivity(PatientDetailsActivity.class,
					new Intent().putExtra("patientId", AppToolKit.patientId).putExtra("patientName", "张三")).setup();
			// Both fragments are taken from the page's fragment manager before it is destroyed, so
			// they can still be checked once the lock is released.
			info = page.get().getFragmentManager().findFragmentById(R.id.infoFragment);
			course = page.get().getFragmentManager().findFragmentById(R.id.courseFragment);
			page.pause().stop().destroy();
		}
		// Runs only after the synchronized block ends, that is, after the page has gone through
		// pause, stop and destroy.
		answered(info);
		answered(course);
	}
}
