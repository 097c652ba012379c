/*
 * Checks the first step of adding a treatment record. The rows open date, hospital and doctor
 * pickers whose results fill the step, and the in-hospital and outpatient buttons show or hide the
 * operation fields. Enter either toasts the first missing choice or opens step 2 with the choices
 * as extras. Some tests drive the real pickers against the server; others call onActivityResult
 * directly with request codes 1 to 5 for treat date, hospital, main doctor, operation date and
 * operation doctor.
 */
package net.obnenix.yixin.patient.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewTreatStep1ActivityTest extends CourseHost {
	/**
	 * The activity under test, built by open with the same extras CourseFragment sends.
	 */
	private NewTreatStep1Activity step1;

	private void open() {
		step1 = Robolectric.buildActivity(NewTreatStep1Activity.class,
				new Intent().putExtra("patientId", AppToolKit.patientId).putExtra("patientName", "张三")).setup().get();
	}

	/** Clicks the row, runs the picker it opens through pick, and hands its result back. */
	private <T extends Activity> void choose(int row, Class<T> picker, java.util.function.Consumer<T> pick) {
		step1.findViewById(row).performClick();
		Intent request = nextStarted(step1);
		// The picker is built from the very intent step 1 started, so its extras arrive as in the
		// app, and its result goes back under that request.
		T activity = Robolectric.buildActivity(picker, request).setup().get();
		pick.accept(activity);
		// A picker that did not finish would never report back, so the pick must end it.
		assertTrue(activity.isFinishing());
		shadowOf(step1).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
	}

	private void date(DateSelectorActivity picker, int year, int month, int day) {
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
		picker.findViewById(R.id.btnEnter).performClick();
	}

	/** Waits for a new list in the view and taps its row showing name. */
	private static ListAdapter tap(ListView list, ListAdapter before, String name) {
		// The hospital picker reuses one list for provinces, cities, counties and hospitals,
		// swapping adapters as each level loads; waiting for a non-empty adapter other than before
		// skips the level just tapped.
		waitFor(() -> list.getAdapter() != null && list.getAdapter() != before && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh and matched by any text it shows; the click passes the
			// position as both position and id.
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(name)) {
				list.performItemClick(row, i, i);
				return adapter;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void theFourPickersFillStepOneAndNextOpensStepTwo() {
		signedIn("13900000301");
		open();
		choose(R.id.treatTimeContent, DateSelectorActivity.class, p -> date(p, 2024, 3, 5));
		choose(R.id.treatHospitalContent, Hospital.class, p -> {
			ListView list = (ListView) p.findViewById(R.id.hospital_lv);
			// The city level also lists 北京市, so that name is tapped twice.
			ListAdapter provinces = tap(list, null, "北京市");
			ListAdapter cities = tap(list, provinces, "北京市");
			ListAdapter counties = tap(list, cities, "朝阳区");
			tap(list, counties, "北京安贞医院");
		});
		choose(R.id.mainDrContent, DoctorSelectorActivity.class, p -> {
			// The hospital picked above reaches the doctor picker under the key hosptialId, with
			// id 2.
			assertEquals("2", p.getIntent().getStringExtra("hosptialId"));
			tap((ListView) p.findViewById(R.id.doctorListView), null, "张伟");
		});
		step1.findViewById(R.id.btnInhospital).performClick();
		assertEquals(View.VISIBLE, step1.findViewById(R.id.operateTimeContainer).getVisibility());
		choose(R.id.operateTimeContent, DateSelectorActivity.class, p -> date(p, 2024, 3, 6));
		choose(R.id.operateDrContent, DoctorSelectorActivity.class,
				p -> tap((ListView) p.findViewById(R.id.doctorListView), null, "张伟"));

		// Unlike the history screen, step 1 keeps the date unpadded: March 5 stays 2024-3-5.
		assertEquals("2024-3-5", text(step1, R.id.txtTreatTime));
		assertEquals("北京安贞医院", text(step1, R.id.txtTreatHospital));
		assertEquals("张伟", text(step1, R.id.txtMainDr));
		// Picking a doctor also stores its id in the static AppToolKit.doctor, which CourseHost
		// clears before each test.
		assertEquals("3", AppToolKit.doctor.getId());
		step1.findViewById(R.id.btnEnter).performClick();
		Intent step2 = nextStarted(step1);
		assertEquals(NewTreatStep2Activity.class.getName(), step2.getComponent().getClassName());
		// In-hospital records go on as treat type 2 with the operation date and doctor, and step 1
		// then finishes.
		assertEquals(2, step2.getIntExtra("treatType", 0));
		assertEquals("2024-3-5", step2.getStringExtra("treatTime"));
		assertEquals("2", step2.getStringExtra("hospitalId"));
		assertEquals("3", step2.getStringExtra("doctorId"));
		assertEquals(AppToolKit.patientId, step2.getStringExtra("patientId"));
		assertEquals("2024-3-6", step2.getStringExtra("operateDate"));
		assertEquals("3", step2.getStringExtra("operateDrId"));
		assertTrue(step1.isFinishing());
	}

	@Test
	public void anOutpatientRecordLeavesOutTheHiddenOperation() {
		signedIn("13900000302");
		open();
		// Result codes differ by picker: the date picker answers RESULT_OK, the hospital and
		// doctor pickers answer 1.
		step1.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("date", "2024-3-5"));
		step1.onActivityResult(2, 1, new Intent().putExtra("Hospital", "北京协和医院").putExtra("HospitalId", 1));
		step1.onActivityResult(3, 1, new Intent().putExtra("doctorId", "1").putExtra("doctorName", "王建国"));
		step1.findViewById(R.id.btnInhospital).performClick();
		step1.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("date", "2024-3-6"));
		step1.onActivityResult(5, 1, new Intent().putExtra("doctorId", "2").putExtra("doctorName", "李红"));
		// Switching back to outpatient after the operation picks hides the rows and drops both
		// operation extras, though the values were chosen.
		step1.findViewById(R.id.btnOutpatient).performClick();

		assertEquals(View.GONE, step1.findViewById(R.id.operateDrContainer).getVisibility());
		step1.findViewById(R.id.btnEnter).performClick();
		Intent step2 = nextStarted(step1);
		assertEquals(1, step2.getIntExtra("treatType", 0));
		assertFalse(step2.hasExtra("operateDate"));
		assertFalse(step2.hasExtra("operateDrId"));
	}

	@Test
	public void anotherHospitalDropsTheDoctorsPickedBefore() {
		signedIn("13900000305");
		open();
		step1.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("date", "2024-3-5"));
		step1.onActivityResult(2, 1, new Intent().putExtra("Hospital", "北京协和医院").putExtra("HospitalId", 1));
		step1.onActivityResult(3, 1, new Intent().putExtra("doctorId", "1").putExtra("doctorName", "王建国"));
		step1.findViewById(R.id.btnInhospital).performClick();
		step1.onActivityResult(5, 1, new Intent().putExtra("doctorId", "2").putExtra("doctorName", "李红"));
		// A second hospital result replaces the first; the main doctor picked under the old
		// hospital no longer counts, as the next toast shows.
		step1.onActivityResult(2, 1, new Intent().putExtra("Hospital", "北京安贞医院").putExtra("HospitalId", 2));

		step1.findViewById(R.id.btnEnter).performClick();
		assertEquals("请选择主治医生", ShadowToast.getTextOfLatestToast());
		step1.onActivityResult(3, 1, new Intent().putExtra("doctorId", "3").putExtra("doctorName", "张伟"));
		step1.findViewById(R.id.btnEnter).performClick();
		Intent step2 = nextStarted(step1);
		assertEquals("2", step2.getStringExtra("hospitalId"));
		assertEquals("3", step2.getStringExtra("doctorId"));
		// The operation doctor chosen before the hospital change is not sent either, though
		// in-hospital is still selected.
		assertFalse(step2.hasExtra("operateDrId"));
	}

	@Test
	public void aSecondTapBeforeTheCitiesArriveWaitsForThem() {
		signedIn("13900000306");
		Hospital hospital = Robolectric.buildActivity(Hospital.class).setup().get();
		ListView list = (ListView) hospital.findViewById(R.id.hospital_lv);
		ListAdapter provinces = tap(list, null, "北京市");
		// With before null the second tap returns at once; getting the province adapter back shows
		// the cities had not replaced it yet, so the second tap landed on the provinces again.
		assertEquals(provinces, tap(list, null, "北京市"));
		waitFor(() -> list.getAdapter() != provinces);
		// The list that replaces the provinces starts with 北京市, a city list for Beijing as in the
		// first test.
		assertEquals("北京市", texts(list.getAdapter().getView(0, null, list)).get(0));
	}

	@Test
	public void stepOneAsksForWhatIsMissing() {
		signedIn("13900000303");
		open();
		step1.findViewById(R.id.mainDrContent).performClick();
		assertEquals("请先选择就诊医院", ShadowToast.getTextOfLatestToast());
		// The main doctor row checks for a hospital before starting any picker.
		assertNull(shadowOf(step1).getNextStartedActivity());

		// Enter checks date, then hospital, then main doctor, toasting the first one missing and
		// starting nothing.
		step1.findViewById(R.id.btnEnter).performClick();
		assertEquals("请选择就诊时间", ShadowToast.getTextOfLatestToast());
		step1.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("date", "2024-3-5"));
		step1.findViewById(R.id.btnEnter).performClick();
		assertEquals("请选择就诊医院", ShadowToast.getTextOfLatestToast());
		step1.onActivityResult(2, 1, new Intent().putExtra("Hospital", "北京协和医院").putExtra("HospitalId", 1));
		step1.findViewById(R.id.btnEnter).performClick();
		assertEquals("请选择主治医生", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(step1).getNextStartedActivity());
	}

	@Test
	public void thePickersShowTheServersRefusal() {
		// Nobody is signed in here: the hospital picker toasts 获得信息失败 and leaves its list without
		// an adapter.
		Hospital hospital = Robolectric.buildActivity(Hospital.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("获得信息失败", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) hospital.findViewById(R.id.hospital_lv)).getAdapter());

		ShadowToast.reset();
		DoctorSelectorActivity doctors = Robolectric.buildActivity(DoctorSelectorActivity.class,
				new Intent().putExtra("hosptialId", "1")).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		// The doctor picker instead toasts 请重新登录 and keeps an empty adapter set.
		assertEquals(0, ((ListView) doctors.findViewById(R.id.doctorListView)).getAdapter().getCount());
	}

	@Test
	public void theDoctorPickersEnterPicksNoDoctor() {
		signedIn("13900000304");
		open();
		step1.onActivityResult(2, 1, new Intent().putExtra("Hospital", "北京协和医院").putExtra("HospitalId", 1));
		choose(R.id.mainDrContent, DoctorSelectorActivity.class, p -> {
			// The doctor list for hospital 1 has two rows; Enter is pressed without tapping
			// either.
			waitFor(() -> ((ListView) p.findViewById(R.id.doctorListView)).getAdapter().getCount() == 2);
			p.findViewById(R.id.btnEnter).performClick();
		});
		// Returning without a doctor leaves the main doctor text empty.
		assertEquals("", ((TextView) step1.findViewById(R.id.txtMainDr)).getText().toString());
	}
}
