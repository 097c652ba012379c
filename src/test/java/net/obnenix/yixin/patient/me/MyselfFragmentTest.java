/*
 * Checks the Me tab's header and its navigation, with MyselfFragment hosted in a bare Activity
 * after a fresh account signs in. One test reads the patient's name and sex from the header, then
 * taps each row and reads back which activity it started. The other rewrites the stored birthday
 * and checks that the avatar still opens AddPatient with the birthday and name passed as extras.
 */
package net.obnenix.yixin.patient.me;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.login.AddPatient;
import net.obnenix.yixin.patient.my.MyAccountActivity;
import net.obnenix.yixin.patient.my.MyDoctorActivity;
import net.obnenix.yixin.patient.my.YiJianFanKuiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyselfFragmentTest extends AppHost {

	private Activity meTab(String mobile) {
		signIn(account(mobile, "secret", "赵六"));
		// The tab as InformationActivity adds it, in a plain host.
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		main.getFragmentManager().beginTransaction().add(android.R.id.content, new MyselfFragment()).commitNow();
		return main;
	}

	/**
	 * Taps the view and returns the class name of the activity that the tap started.
	 */
	private static String started(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return nextStarted(activity).getComponent().getClassName();
	}

	@Test
	public void headerShowsThePatientAndTheRowsOpenTheirScreens() {
		Activity main = meTab("13800000711");

		assertEquals("赵六", ((TextView) main.findViewById(R.id.txtDrName)).getText().toString());
		// 男 is the header's sex for the patient that account() creates here.
		assertEquals("男", ((TextView) main.findViewById(R.id.txtDrSexTel)).getText().toString());
		assertEquals(MyAccountActivity.class.getName(), started(main, R.id.txtMyData));
		assertEquals(MyAccountActivity.class.getName(), started(main, R.id.imgToData));
		assertEquals(MyDoctorActivity.class.getName(), started(main, R.id.layout_mydoctor));
		assertEquals(YiJianFanKuiActivity.class.getName(), started(main, R.id.layout_yijianfankui));
	}

	@Test
	public void aMissingOrShortBirthdayStillOpensTheEditForm() {
		Activity main = meTab("13800000712");
		// Each case is {stored birthday, expected Birthday extra}: a null birthday must reach the
		// form as an empty string, and a short date such as 1960-5-1 passes unchanged.
		String[][] cases = { { null, "" }, { "1960-5-1", "1960-5-1" } };
		for (String[] birthday : cases) {
			// The tab is already showing when this map changes, so the extra can only match if the
			// avatar tap reads the patient again rather than reusing the header's load.
			backend.store.accounts.get("13800000712").patient.put("birthday", birthday[0]);
			main.findViewById(R.id.tuxiang_img).performClick();
			Intent edit = nextStarted(main);

			assertEquals(AddPatient.class.getName(), edit.getComponent().getClassName());
			assertEquals(birthday[1], edit.getStringExtra("Birthday"));
			assertEquals("赵六", edit.getStringExtra("Name"));
		}
	}
}
