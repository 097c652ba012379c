/*
 * Checks CourseFragment's history screen for a signed-in patient. Records added through the server
 * show as rows in patientCourseContainer, newest first, with their pictures grouped by type and
 * tappable into BigPicture. The add button opens step 1 with the patient's id and name. It also
 * checks that an answer arriving after the fragment is removed is handled without failing, and
 * that an empty history shows the hint.
 */
package net.obnenix.yixin.patient.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.infoactivity.BigPicture;

import org.junit.Test;

public class CourseFragmentTest extends CourseHost {

	private LinearLayout rows(CourseFragment fragment) {
		return (LinearLayout) fragment.getActivity().findViewById(R.id.patientCourseContainer);
	}

	@Test
	public void historyShowsTheRecordsWithTheirPicturesByType() {
		signedIn("13900000201");
		record("2023-1-9", 2, 1, null, "1");
		// paths lists the type '7' picture first, then the two type '2' ones.
		List<String> paths = record("2024-3-5", 1, 1, null, "7", "2", "2");

		CourseFragment fragment = host(new CourseFragment());
		Activity activity = fragment.getActivity();
		waitFor(() -> rows(fragment).getChildCount() == 2);

		assertEquals(View.GONE, activity.findViewById(R.id.tv_tishi).getVisibility());
		List<String> newest = texts(rows(fragment).getChildAt(0));
		// Dates are zero-padded for display: 2024-3-5 shows as 2024-03-05.
		assertEquals("2024-03-05", newest.get(1));
		assertEquals(List.of("王建国", "主任医师", "北京协和医院", "心电图", "其它"), newest.subList(2, 7));
		assertTrue(texts(rows(fragment).getChildAt(1)).containsAll(List.of("2023-01-09", "李红", "诊疗结果")));

		List<ImageView> pictures = all(rows(fragment).getChildAt(0), ImageView.class);
		assertEquals(4, pictures.size()); // the dot and three pictures, cardiograms first
		// The last image is the type '7' picture, shown after both type '2' pictures, so its URL
		// is the first path.
		pictures.get(3).performClick();
		Intent big = nextStarted(activity);
		assertEquals(BigPicture.class.getName(), big.getComponent().getClassName());
		assertEquals(paths.get(0), big.getStringExtra("PictureURL"));

		activity.findViewById(R.id.tv_commit).performClick();
		Intent newTreat = nextStarted(activity);
		assertEquals(NewTreatStep1Activity.class.getName(), newTreat.getComponent().getClassName());
		assertEquals(AppToolKit.patientId, newTreat.getStringExtra("patientId"));
		assertEquals("张三", newTreat.getStringExtra("patientName"));
	}

	@Test
	public void leavingBeforeTheHistoryArrivesIsQuiet() throws Exception {
		signedIn("13900000203");
		record("2024-3-5", 1, 1, null, "2");

		CourseFragment fragment;
		synchronized (backend) { // the stand-in answers once the fragment is gone
			fragment = host(new CourseFragment());
			fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
		}
		// Joining the request and running the looper delivers the answer now; the test passes as
		// long as handling it for a detached fragment throws nothing.
		answered(fragment);
	}

	@Test
	public void anEmptyHistoryShowsTheNoRecordsHint() {
		signedIn("13900000202");

		CourseFragment fragment = host(new CourseFragment());
		View hint = fragment.getActivity().findViewById(R.id.tv_tishi);
		// The history loads on the fragment's request thread, so the hint is polled rather than
		// read at once.
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals(0, rows(fragment).getChildCount());
	}
}
