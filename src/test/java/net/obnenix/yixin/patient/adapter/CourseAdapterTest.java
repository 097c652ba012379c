/*
 * Feeds CourseAdapter entries parsed from JSON and checks the rows it builds. A diagnosis row
 * shows date and hospital, plus a nested list that groups its pictures by type; each group has a
 * grid whose pictures open ImageBrowserActivity. A follow-up row shows its feedback and hides the
 * nested list. The second test reuses one row across entries to check that no earlier entry's data
 * stays behind.
 */
package net.obnenix.yixin.patient.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.bean.CourseList;
import net.obnenix.yixin.patient.course.ImageBrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CourseAdapterTest extends AppHost {
	/**
	 * Three entries: a diagnosis with two type '2' pictures around one type '6' picture, a
	 * follow-up with no medicalId, and a second diagnosis with no pictures.
	 */
	private static final String COURSE = "[{medicalId:'7', diagnosisDate:'2024-03-05 00:00:00', doctorName:'王建国',"
			+ " doctorPosition:'主任医师', doctorHospital:'北京协和医院', medicalDetailList:["
			+ "{medicalId:'7', type:'2', thumbnailPath:'t1', path:'p1'}, {medicalId:'7', type:'6', thumbnailPath:'t2', path:'p2'},"
			+ "{medicalId:'7', type:'2', thumbnailPath:'t3', path:'p3'}]},"
			+ "{relationTitle:'术后随访', feedbackContent:'已填写', feedbackExplain:'恢复良好', feedbackDate:'2024-04-01'},"
			+ "{medicalId:'8', diagnosisDate:'2024-05-06 00:00:00', doctorName:'李红', medicalDetailList:[]}]";

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void diagnosisRowsGroupTheirPicturesAndOpenTheBrowser() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		activity.setContentView(list);
		List<CourseList.App> course = new Gson().fromJson(COURSE, new TypeToken<List<CourseList.App>>() {
		}.getType());
		list.setAdapter(new CourseAdapter(activity, course));

		View diagnosis = list.getAdapter().getView(0, null, list);
		assertEquals("诊断", text(diagnosis, R.id.text_states));
		// The time part of diagnosisDate is dropped: '2024-03-05 00:00:00' shows as 2024-03-05.
		assertEquals("2024-03-05", text(diagnosis, R.id.text_data));
		assertEquals("北京协和医院", text(diagnosis, R.id.text_hospital));
		ListView groups = (ListView) diagnosis.findViewById(R.id.listview);
		ListAdapter items = groups.getAdapter();
		// Building the group rows out of order, and group 0 twice, checks that each row's content
		// depends only on its position.
		items.getView(1, null, groups);
		items.getView(0, null, groups);
		View cardiograms = items.getView(0, null, groups);
		assertEquals("心电图", text(cardiograms, R.id.text_name));
		GridView grid = (GridView) cardiograms.findViewById(R.id.my_gridview);
		// p1 and p3 share type '2' and form one group, though p2 lies between them in the source
		// list.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("出院报告", text(items.getView(1, null, groups), R.id.text_name));

		// The second picture of the group opens the browser at position 1 with only that group's
		// full paths, not thumbnails and not p2.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid_img).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(1, browser.getIntExtra("position", -1));
		assertEquals(List.of("p1", "p3"), browser.getStringArrayListExtra("urls"));

		View followup = list.getAdapter().getView(1, null, list);
		assertEquals("随访", text(followup, R.id.text_states));
		assertEquals("术后随访", text(followup, R.id.text_name));
		assertEquals("恢复良好", text(followup, R.id.text_fanhuiinfo));
		assertEquals(View.GONE, followup.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnEntry() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		List<CourseList.App> course = new Gson().fromJson(COURSE, new TypeToken<List<CourseList.App>>() {
		}.getType());
		CourseAdapter adapter = new CourseAdapter(activity, course);

		View row = adapter.getView(0, null, list);
		// The adapter fills the given row instead of inflating a new one; the follow-up has no
		// date, so the date text must be cleared.
		assertEquals(row, adapter.getView(1, row, list));
		assertEquals("", text(row, R.id.text_data));
		adapter.getView(0, row, list);
		// Entry 2 has an empty detail list, so after entry 0 filled this row the nested list must
		// hold no groups; an unset adapter counts as none.
		adapter.getView(2, row, list);
		assertEquals("2024-05-06", text(row, R.id.text_data));
		ListAdapter groups = ((ListView) row.findViewById(R.id.listview)).getAdapter();
		assertEquals(0, groups == null ? 0 : groups.getCount());
	}
}
