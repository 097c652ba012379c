/*
 * Drives the journal list of InformationActivity against the test backend. Each test signs in a
 * fresh account, builds the activity and waits until a given day's journal is shown. It then reads
 * rows, taps them or opens the calendar popup through the history button. popup() searches every
 * window root rather than the activity's own views, so a calendar shown in its own window is still
 * found. Tests that make a backend call fail register that failure before open(), so the screen's
 * first requests already meet it.
 */
package net.obnenix.yixin.patient.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.infoactivity.NewsInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so that every row of a journal is laid out. */
@Config(qualifiers = "h800dp")
public class InformationFragmentTest extends AppHost {
	/**
	 * Set by open(); every helper that touches the activity or the list needs open() to have run
	 * first.
	 */
	private InformationActivity activity;
	private ListView list;

	/**
	 * Each test passes a different mobile number, so each signs in an account of its own with the
	 * password "secret" and the name 钱七.
	 */
	private void open(String mobile) {
		signIn(account(mobile, "secret", "钱七"));
		// setup() takes the activity through create, start and resume, so its first requests are
		// under way when this returns.
		activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
		list = activity.findViewById(R.id.plistview);
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows the journal of that day with that many rows. */
	private void waitForJournal(String day, int rows) {
		// Both checks are needed: while a new day loads, the list can still hold the old rows. For
		// example, after picking day 10 the wait ends only when the header reads "10" and the list
		// holds 2 children.
		waitFor(() -> list.getChildCount() == rows && day.equals(text(list.getChildAt(0), R.id.info_header_data)));
	}

	/** The calendar popup's view, or null while none is open. */
	private static View popup() {
		// Every view root name is checked in turn, and the first root that contains the calendar's
		// back button is returned.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			if (root.findViewById(R.id.rili_iv_back) != null) {
				return root;
			}
		}
		return null;
	}

	private View openCalendar() {
		View history = activity.findViewById(R.id.info_history);
		// The history button is shown only once a calendar is available (see
		// historyButtonStaysHiddenWithoutACalendar), so the click waits until it is visible.
		waitFor(() -> history.getVisibility() == View.VISIBLE);
		history.performClick();
		return popup();
	}

	private static int icon(View popup, int id) {
		// Gives the drawable resource id the icon was made from, so it can be compared with
		// R.drawable constants.
		return shadowOf(((ImageView) popup.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private Intent tapRow(int position) {
		// The position is passed as both the position and the row id.
		list.performItemClick(list.getChildAt(position), position, position);
		// Returns the intent of the activity started by the tap.
		return nextStarted(activity);
	}

	@Test
	public void newestJournalShowsAndATappedRowIsMarkedReadAndOpensItsArticle() {
		open("13800040101");
		waitForJournal("12", 3);
		View header = list.getChildAt(0);
		assertEquals("November", text(header, R.id.info_header_month));
		assertEquals("学术动态", text(header, R.id.list_info_fenlei));
		assertEquals("新型抗血小板药物研究进展", text(header, R.id.info_list_title));
		assertEquals("已有86人阅读", text(header, R.id.info_list_count));
		assertEquals("来源：中华心血管病杂志", text(header, R.id.info_list_from));
		// Once the journal has loaded, the progress bar is gone and no animation remains on it.
		assertEquals(View.GONE, activity.findViewById(R.id.info_list_pb).getVisibility());
		assertNull(activity.findViewById(R.id.info_list_pb).getAnimation()); // the ring stops turning
		View row = list.getChildAt(2);
		assertEquals("3", text(row, R.id.list_info_position));
		assertEquals("临床研究", text(row, R.id.list_info_fenlei));
		assertEquals("支架术后双联抗血小板治疗时长", text(row, R.id.info_list_title));
		assertEquals("已有45人阅读", text(row, R.id.info_list_count));
		assertEquals("来源:医心网", text(row, R.id.info_list_from));
		// Row 3's number shows #228fbd before it is read; after the tap below it turns white,
		// while row 2 keeps #008573.
		assertEquals(Color.parseColor("#228fbd"), ((TextView) row.findViewById(R.id.list_info_position)).getCurrentTextColor());

		Intent article = tapRow(2);
		assertEquals(NewsInfo.class.getName(), article.getComponent().getClassName());
		// The article intent carries the row's id, its column name, 301 under "pagerData" and the
		// journal's row count, 3, under "pagerCount".
		assertEquals(3003, article.getIntExtra("informationId", 0));
		assertEquals("临床研究", article.getStringExtra("column"));
		assertEquals(301, article.getIntExtra("pagerData", 0));
		assertEquals(3, article.getIntExtra("pagerCount", 0));
		// The colour change is awaited rather than checked at once after the tap.
		waitFor(() -> ((TextView) list.getChildAt(2).findViewById(R.id.list_info_position)).getCurrentTextColor() == Color.WHITE);
		assertEquals(Color.parseColor("#008573"),
				((TextView) list.getChildAt(1).findViewById(R.id.list_info_position)).getCurrentTextColor());
	}

	@Test
	public void calendarShowsTheJournalsDaysAndLeavesTheListAsItWas() {
		open("13800040102");
		waitForJournal("12", 3);
		View popup = openCalendar();
		// The calendar's cells read "All" first, then a month label ("NOV"), then that month's
		// days, newest first, then the next month ("OCT") with its days.
		assertEquals("All", text(popup, R.id.tv_01_data));
		assertEquals("NOV", text(popup, R.id.tv_02_data));
		assertEquals("12", text(popup, R.id.rili_text_03));
		assertEquals("2015-11-12", text(popup, R.id.tv_03_date));
		// The shown journal is cached under its date: its cell has its first column's icon.
		assertEquals(R.drawable.red_none, icon(popup, R.id.rili_iv_03));
		assertEquals("10", text(popup, R.id.rili_text_04));
		assertEquals(R.drawable.deep_green_none, icon(popup, R.id.rili_iv_04));
		assertEquals("OCT", text(popup, R.id.tv_05_data));
		assertEquals("28", text(popup, R.id.rili_text_06));
		// A cell the calendar has no day for is kept invisible.
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.ll_07).getVisibility());

		popup.findViewById(R.id.rili_iv_back).performClick();
		// The back button closes the popup, so no window root holds the calendar any more.
		assertNull(popup());
		// Row 1 still opens article 3001, so closing the calendar left the list as it was.
		assertEquals(3001, tapRow(1).getIntExtra("informationId", 0));
	}

	@Test
	public void aDayIsFetchedOnceAndThenShownFromTheCache() {
		open("13800040103");
		waitForJournal("12", 3);
		openCalendar().findViewById(R.id.ll_04).performClick();
		// A day that is not cached yet shows the progress bar straight after the click, before any
		// waiting.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.info_list_pb).getVisibility());
		waitForJournal("10", 2);
		assertEquals(3011, tapRow(0).getIntExtra("informationId", 0));

		View popup = openCalendar();
		// Once day 10 has been read, its cell's icon changes from deep_green_none to
		// deep_red_none.
		assertEquals(R.drawable.deep_red_none, icon(popup, R.id.rili_iv_04));
		popup.findViewById(R.id.ll_01).performClick();
		waitForJournal("12", 3);

		// From here on, any getNewsList request fails, so seeing day 10 again proves it comes from
		// the cache.
		backend.on("getNewsList", request -> Backend.fail("不应再请求"));
		openCalendar().findViewById(R.id.ll_04).performClick();
		// The two cached rows are in the adapter as soon as the click returns.
		assertEquals(2, list.getAdapter().getCount());
		waitForJournal("10", 2);
	}

	@Test
	public void historyButtonStaysHiddenWithoutACalendar() {
		// The calendar request fails before the screen opens; the journal still loads.
		backend.on("getCalendar", request -> Backend.fail("日历暂不可用"));
		open("13800040104");
		waitForJournal("12", 3);
		assertEquals(View.GONE, activity.findViewById(R.id.info_history).getVisibility());
	}

	@Test
	public void allLoadsTheNewestJournalWhenTheFirstListFailed() {
		// The first list request fails and a toast reports it, yet the calendar still opens, and
		// "All" fetches the newest journal again.
		backend.on("getNewsListAll", request -> Backend.fail("服务器忙"));
		open("13800040105");
		waitFor(() -> "获取新闻失败。".equals(ShadowToast.getTextOfLatestToast()));
		openCalendar().findViewById(R.id.ll_01).performClick();
		waitForJournal("12", 3);
	}

	@Test
	public void aDayLoadsWhenTheFirstListFailed() {
		backend.on("getNewsListAll", request -> Backend.fail("服务器忙"));
		open("13800040106");
		waitFor(() -> "获取新闻失败。".equals(ShadowToast.getTextOfLatestToast()));
		// Picking a day works the same after the failed first list.
		openCalendar().findViewById(R.id.ll_04).performClick();
		waitForJournal("10", 2);
	}
}
