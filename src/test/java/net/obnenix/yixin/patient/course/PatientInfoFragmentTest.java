/*
 * Tests the profile fragment hosted on its own. After setPatientId it loads the signed-in patient
 * asynchronously, and the test checks the texts shown once the name appears. These are sex, age,
 * smoking, family history, disease kind, main doctor, operate date, the detail rows and the
 * picture count.
 */
package net.obnenix.yixin.patient.course;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;

import org.junit.Test;

public class PatientInfoFragmentTest extends CourseHost {

	@Test
	public void theProfileShowsThePatientAsTheMainDoctorSeesIt() {
		signedIn("13900000601"); // 男, born 1960-05-01, 冠心病, no family history, not a smoker
		record("2024-1-2", 1, 1, null, "3", "1");
		record("2024-3-5", 3, 2, "2024-3-6", "6");
		// The signed-in doctor is set to id 1 before the fragment is hosted, so it is in place
		// when the profile loads.
		AppToolKit.doctor.setId("1");

		PatientInfoFragment fragment = host(new PatientInfoFragment());
		fragment.setPatientId(AppToolKit.patientId);
		View info = fragment.getView();
		// The name is the last field to wait on; the other texts are asserted once it appears.
		waitFor(() -> text(fragment.getActivity(), R.id.labUserName).equals("张三"));

		assertEquals("男", text(fragment.getActivity(), R.id.labUserSex));
		// Age is counted in whole years by Period, so for a birth date of 1960-05-01 it is 63 on
		// 2024-04-30 and 64 on 2024-05-01.
		assertEquals(Period.between(LocalDate.of(1960, 5, 1), LocalDate.now()).getYears() + "岁",
				text(fragment.getActivity(), R.id.labUserAge));
		assertEquals("否", text(fragment.getActivity(), R.id.labIsSmoke));
		assertEquals("无", text(fragment.getActivity(), R.id.labFamilyHistory));
		assertEquals("冠心病", text(fragment.getActivity(), R.id.labDiseaseKind));
		assertEquals("王建国", text(fragment.getActivity(), R.id.txtMainDr));
		// Shows the not-set text even though the second record carries an operate date.
		assertEquals("未设置", text(fragment.getActivity(), R.id.txtOperateDate));
		// The detail rows are titled by treatment kind, here one per record.
		assertEquals(List.of("造影", "诊断"), texts(info.findViewById(R.id.infoDetailContainer)));
		assertEquals(3, all(info, android.widget.ImageView.class).size()); // the head and two pictures
	}
}
