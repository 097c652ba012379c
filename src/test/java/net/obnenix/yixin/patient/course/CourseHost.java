/*
 * Shared setup for the course tests. It signs in an account with a patient, adds treatment records
 * through URLServer, hosts a fragment in a bare activity, and waits for a fragment's pending
 * request. The view helpers walk a view tree depth first, collecting either shown texts or the
 * views of a class for assertions.
 */
package net.obnenix.yixin.patient.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import backend.Store;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.app.Constants;
import net.obnenix.yixin.patient.base.BaseFragment;
import net.obnenix.yixin.patient.bean.MedicalItem;
import net.obnenix.yixin.patient.service.URLServer;

import org.junit.Before;
import org.robolectric.Robolectric;

/** A signed-in patient, records added the way step 2 sends them, and a host for the fragments. */
abstract class CourseHost extends AppHost {

	@Before
	public void forgetTheDoctor() {
		// AppToolKit.doctor is static and outlives a test, so a doctor picked in one test would
		// otherwise carry into the next.
		AppToolKit.doctor.setId(null);
	}

	protected Store.Account signedIn(String mobile) {
		Store.Account account = account(mobile, "secret", "张三");
		signIn(account);
		return account;
	}

	/** A stored picture's URL. */
	protected String picture() {
		// Stores three bytes under the server's base URL and returns the URL a record can point
		// at.
		return backend.store.saveFile(Constants.basic_url, new byte[] { 1, 2, 3 });
	}

	/** Adds a record for the signed-in patient; types are the pictures' typeIds. */
	protected List<String> record(String date, int doctorId, int hospitalId, String operateDate, String... types) {
		List<MedicalItem> items = new ArrayList<MedicalItem>();
		List<String> paths = new ArrayList<String>();
		// One item and one new picture per type, in argument order; the returned paths follow that
		// order.
		for (String type : types) {
			MedicalItem item = new MedicalItem();
			item.setTypeId(type);
			item.setPath(picture());
			items.add(item);
			paths.add(item.getPath());
		}
		// A null operateDate sends treat type 1 with no operation fields; any date sends type 2
		// with it and the value "3". patientId is parsed as an Integer, so signedIn must come
		// first.
		new URLServer(new Handler(Looper.getMainLooper())).addTreatRecord(AppToolKit.token,
				Integer.valueOf(AppToolKit.patientId), date, operateDate == null ? 1 : 2, operateDate,
				operateDate == null ? null : "3", items, doctorId, "" + hospitalId);
		return paths;
	}

	protected static <T extends Fragment> T host(T fragment) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		// The frame needs an id for the transaction to place the fragment in; commitNow brings the
		// fragment up to its view before returning.
		frame.setId(View.generateViewId());
		activity.setContentView(frame);
		activity.getFragmentManager().beginTransaction().add(frame.getId(), fragment).commitNow();
		return fragment;
	}

	/** Waits until the fragment's last request is answered, and handles the answer. */
	protected static void answered(Fragment fragment) throws Exception {
		// BaseFragment keeps its request thread in the private mThread, read here by reflection;
		// join waits up to 10 s, and idle then runs whatever the thread posted to the main looper.
		Field request = BaseFragment.class.getDeclaredField("mThread");
		request.setAccessible(true);
		((Thread) request.get(fragment)).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text shown under the view, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Buttons are TextViews too, so their labels are collected as well.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The views of the given class under the view. */
	protected static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The view itself counts, and children are still searched under a match.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
