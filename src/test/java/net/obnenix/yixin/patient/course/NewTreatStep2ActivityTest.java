/*
 * Tests the second step of recording a new treatment: attaching pictures to its rows, committing,
 * and reading the record back. The first test also opens InformationActivity's course tab around
 * the commit. The static `picked` path is set once and read by `add`, which every picture tap in
 * that test goes through. `add` counts the thumbnails in one row container, taps that row's add
 * button, answers the chooser with the picked file and waits for exactly one more thumbnail. Two
 * shorter tests check that a commit without a hospital stays on the page and that an unresolvable
 * gallery answer adds nothing.
 */
package net.obnenix.yixin.patient.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.info.InformationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NewTreatStep2ActivityTest extends CourseHost {
	/** The picture the gallery answers. */
	private static String picked;

	/**
	 * Counts every ImageView under the container and subtracts one for the add button, which is an
	 * ImageView among the thumbnails. A row with only its button counts 0, and four pictures plus
	 * the button count 4.
	 */
	private static int pictures(Activity activity, int mainContainer) {
		return all(activity.findViewById(mainContainer), ImageView.class).size() - 1;
	}

	/** Taps the add button, picks the picture and waits for its thumbnail. */
	private static void add(Activity step2, int button, int mainContainer) {
		// Taken before the click, so the wait below demands exactly one new thumbnail rather than
		// any count.
		int before = pictures(step2, mainContainer);
		step2.findViewById(button).performClick();
		// pickImage hands back the intent the tap started, which must be a chooser, and answers it
		// with the picked file's path.
		assertEquals(Intent.ACTION_CHOOSER, pickImage(step2, picked).getAction());
		// The upload and the thumbnail arrive asynchronously, so the count is polled rather than
		// read at once.
		waitFor(() -> pictures(step2, mainContainer) == before + 1);
	}

	@Test
	public void picturesUploadIntoTheirRowsAndTheCommitReachesTheHistory() throws IOException {
		signedIn("13900000401");
		// A small temporary file is enough for the gallery answer, which carries only its path.
		File file = File.createTempFile("picked", ".png");
		Files.write(file.toPath(), new byte[] { 7, 7, 7 });
		picked = file.getPath();
		// Kept aside because AppToolKit.patientId is changed before the commit and restored
		// afterwards.
		String patientId = AppToolKit.patientId;
		// An older record already in the history, so the history holds two rows after the commit
		// and the order of the two can be checked.
		record("2023-1-9", 2, 1, null, "1");
		ActivityController<InformationActivity> main = Robolectric.buildActivity(InformationActivity.class).setup();
		main.get().findViewById(R.id.course_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout rows = (LinearLayout) main.get().findViewById(R.id.patientCourseContainer);
		waitFor(() -> rows.getChildCount() == 1);
		// Pausing here lets the later resume reload the course history and pick up the committed
		// record.
		main.pause();
		Activity step2 = Robolectric.buildActivity(NewTreatStep2Activity.class, new Intent().putExtra("treatType", 2)
				.putExtra("treatTime", "2024-3-5").putExtra("hospitalId", "2").putExtra("doctorId", "3")
				.putExtra("patientId", patientId).putExtra("patientName", "张三").putExtra("operateDate", "2024-3-6")
				.putExtra("operateDrId", "3")).setup().get();

		// Four pictures fill the first row, so the next place, the add button, has to wrap onto a
		// second row.
		for (int i = 0; i < 4; i++) {
			add(step2, R.id.imgAddCardiogram, R.id.cardiogramMainContainer);
		}
		add(step2, R.id.imgAddOthers, R.id.othersMainContainer);
		// Only the latest toast is checked, which is the one from the last upload.
		assertEquals(step2.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());

		// 320 dp hold four 70 dp places: the fourth picture moves the add button to a second row
		LinearLayout cardiograms = (LinearLayout) step2.findViewById(R.id.cardiogramMainContainer);
		assertEquals(2, cardiograms.getChildCount());
		assertEquals(4, ((LinearLayout) cardiograms.getChildAt(0)).getChildCount());
		assertEquals(R.id.imgAddCardiogram, ((LinearLayout) cardiograms.getChildAt(1)).getChildAt(0).getId());
		assertEquals(0, pictures(step2, R.id.treatResultMainContainer));

		AppToolKit.patientId = "0"; // step 2 records for the patient it was given
		step2.findViewById(R.id.btnCommit).performClick();
		// A successful commit finishes step 2, so waiting for that also waits for the backend
		// reply.
		waitFor(step2::isFinishing);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());

		AppToolKit.patientId = patientId;
		main.resume(); // back on the course tab, the history shows each record once
		waitFor(() -> rows.getChildCount() == 2);
		List<String> texts = texts(rows.getChildAt(0));
		// The date given as 2024-3-5 comes back zero-padded, the doctor and hospital extras come
		// back as names, and the two picture rows appear by title.
		assertEquals(List.of("2024-03-05", "张伟", "主治医师", "北京安贞医院", "心电图", "其它"), texts.subList(1, 7));
		assertEquals(6, all(rows.getChildAt(0), ImageView.class).size());
		// The 2023 record is second, so the newer record is listed first.
		assertEquals("2023-01-09", texts(rows.getChildAt(1)).get(1));
	}

	@Test
	public void aRefusedCommitKeepsStepTwoOpen() {
		signedIn("13900000402");
		// No hospitalId extra is given, so the commit fails validation.
		Activity step2 = Robolectric.buildActivity(NewTreatStep2Activity.class, new Intent()
				.putExtra("treatTime", "2024-3-5").putExtra("doctorId", "1").putExtra("patientId", AppToolKit.patientId))
				.setup().get();
		step2.findViewById(R.id.btnCommit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请选择就诊医院", ShadowToast.getTextOfLatestToast());
		assertFalse(step2.isFinishing());
	}

	@Test
	public void aPictureTheGalleryCannotResolveUploadsNothing() {
		signedIn("13900000403");
		Activity step2 = Robolectric.buildActivity(NewTreatStep2Activity.class, new Intent()
				.putExtra("patientId", AppToolKit.patientId)).setup().get();
		step2.findViewById(R.id.imgAddOthers).performClick();
		// Answers the gallery with a content URI that nothing resolves, then checks at once that
		// no thumbnail was added.
		shadowOf(step2).receiveResult(nextStarted(step2), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
		assertEquals(0, pictures(step2, R.id.othersMainContainer));
	}
}
