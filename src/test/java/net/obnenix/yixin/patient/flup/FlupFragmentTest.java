/*
 * Tests the follow-up tab's fragment, hosted in a bare Activity and fed from the in-process
 * backend store. `open` signs in, attaches the fragment and finds its list. Row counts leave out
 * the list's footer, whose load_more and loading views show whether a load is running.
 * `sendFollowup` puts a pending follow-up straight into the store, where the next load picks it
 * up. The tests cover chat-style rows and what tapping them starts, loading more from the footer,
 * an empty reply clearing the list, and a finished questionnaire marking its row before the list
 * reloads.
 */
package net.obnenix.yixin.patient.flup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import java.util.List;
import java.util.Map;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.parsejson.FlupBean.FlupOperationItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FlupFragmentTest extends AppHost {
	/**
	 * The host, fragment and list are set only by open, so every test calls open before using the
	 * helpers.
	 */
	private Activity host;
	private FlupFragment fragment;
	private ListView list;

	/** Signs the account in and opens the follow-up tab's fragment. */
	private void open(Store.Account account) {
		signIn(account);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		fragment = new FlupFragment();
		// commitNow attaches the fragment synchronously, so its view exists for the lookup on the
		// next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		list = (ListView) fragment.getView().findViewById(R.id.id_flup_listview);
	}

	/** A pending follow-up from doctor 1, as the doctors' side sends it. */
	private Map<String, Object> sendFollowup(Store.Account account, String relationId, String title) {
		// statusId 0 is the pending state; completing the questionnaire later in these tests turns
		// it into 1.
		Map<String, Object> followup = Backend.map("id", String.valueOf(backend.store.newId()),
				"patientId", String.valueOf(account.patient.get("id")), "createDate", "2026-03-02 08:00", "doctorId", "1",
				"doctorName", "王建国", "doctorHeadThumb", "", "promoter", "1", "typeId", "1", "relationId", relationId,
				"relationTitle", title, "relationContent", "", "medicalExtendId", "1", "statusId", "0");
		backend.store.followups.add(followup);
		return followup;
	}

	private int rows() {
		// The adapter's count includes the footer, so it is subtracted to leave only follow-up
		// rows.
		return list.getCount() - list.getFooterViewsCount();
	}

	private FlupOperationItem item(int position) {
		return (FlupOperationItem) list.getItemAtPosition(position);
	}

	private View footer() {
		// Footers come after the data rows, so position rows() is the footer; asking the adapter
		// for it gives the footer's view.
		return list.getAdapter().getView(rows(), null, list);
	}

	private boolean footerIdle() {
		// Idle means the load-more text is shown and the loading indicator is hidden; both must
		// hold, since either alone can be seen mid-load.
		return footer().findViewById(R.id.load_more).getVisibility() == View.VISIBLE
				&& footer().findViewById(R.id.loading).getVisibility() == View.GONE;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theSeedsFollowupsShowAsAChatAndPendingOnesOpenTheQuestionnaire() {
		open(account("13800000601", "secret", "赵六"));
		// This account's follow-ups arrive as two rows, one from the doctor and one from the
		// patient.
		waitFor(() -> rows() == 2);
		assertEquals("随访", ((TextView) fragment.getView().findViewById(R.id.txtTitle)).getText().toString());

		View doctors = list.getAdapter().getView(0, null, list);
		// A doctor's row fills only the left side, and it shows no feedback title.
		assertEquals(View.VISIBLE, doctors.findViewById(R.id.id_flup_item_left).getVisibility());
		assertEquals(View.GONE, doctors.findViewById(R.id.id_flup_item_right).getVisibility());
		assertEquals("王建国", text(doctors, R.id.id_flup_item_left_name));
		assertEquals("冠心病术后一月随访", text(doctors, R.id.id_flup_item_left_content));
		assertEquals(View.GONE, doctors.findViewById(R.id.id_flup_item_left_feedtitle).getVisibility());
		View patients = list.getAdapter().getView(1, null, list);
		// A patient's row fills only the right side, with the doctor's feedback as its title.
		assertEquals(View.GONE, patients.findViewById(R.id.id_flup_item_left).getVisibility());
		assertEquals("赵六", text(patients, R.id.id_flup_item_right_name));
		assertEquals("医生反馈：伤口愈合良好", text(patients, R.id.id_flup_item_right_feedtitle));
		assertEquals("2026-02-01 10:00", text(patients, R.id.id_flup_item_time));

		// Tapping the patient's row starts nothing.
		list.performItemClick(patients, 1, 1);
		assertNull(shadowOf(host).getNextStartedActivity());
		list.performItemClick(doctors, 0, 0);
		Intent started = nextStarted(host);
		assertEquals(FlupQuestionActivity.class.getName(), started.getComponent().getClassName());
		// The item travels as a Serializable extra, so it is matched by id rather than by
		// identity.
		assertEquals(item(0).id, ((FlupOperationItem) started.getSerializableExtra("operationItem")).id);
	}

	@Test
	public void theFooterLoadsMoreAndReturnsToIdle() {
		Store.Account account = account("13800000602", "secret", "钱七");
		open(account);
		// A fresh account's first load ends idle with no rows.
		waitFor(this::footerIdle);
		assertEquals(0, rows());

		// Added after the first load, so only the footer click can fetch it.
		sendFollowup(account, "1", "心衰随访");
		footer().performClick();
		waitFor(() -> rows() == 1);
		assertEquals("心衰随访", item(0).relationTitle);
		waitFor(this::footerIdle);
	}

	@Test
	public void anEmptyReplyEmptiesTheList() {
		Store.Account account = account("13800000603", "secret", "孙八");
		sendFollowup(account, "1", "心衰随访");
		open(account);
		waitFor(() -> rows() == 1);

		// The store is emptied after the list has been filled, so the next load gets an empty
		// reply.
		backend.store.followups.clear();
		// The list comes to rest with the footer as its last row.
		fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The empty reply clears the rows instead of leaving the earlier one in place.
		waitFor(() -> rows() == 0);
	}

	@Test
	public void aCompletedQuestionnaireMarksItsRowDoneAndTheListReloads() {
		Store.Account account = account("13800000604", "secret", "周九");
		Map<String, Object> followup = sendFollowup(account, "2", "术后伤口情况");
		open(account);
		waitFor(() -> rows() == 1);

		// Tapping the pending row yields the request intent, and the questionnaire is then built
		// from that same intent.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent request = nextStarted(host);
		FlupQuestionActivity questions = Robolectric.buildActivity(FlupQuestionActivity.class, request).setup().get();
		TextView title = (TextView) questions.findViewById(R.id.id_flup_question_title);
		// Questionnaire 2's question starts with 8、.
		waitFor(() -> title.getText().toString().startsWith("8、"));
		ViewGroup options = (ViewGroup) questions.findViewById(R.id.id_flup_question_options);
		// The first option sits inside a nested group among the question's options.
		CompoundButton yes = (CompoundButton) ((ViewGroup) options.getChildAt(0)).getChildAt(0);
		yes.performClick();
		Button next = (Button) questions.findViewById(R.id.id_flup_question_next_btn);
		// The button already reads 提交, so this is the last question and one click submits.
		assertEquals("提交", next.getText().toString());
		next.performClick();
		waitFor(questions::isFinishing);
		assertEquals("1", followup.get("statusId"));
		// The stored answers hold the chosen option's text as content.
		assertEquals("是", ((List<Map<?, ?>>) followup.get("answers")).get(0).get("content"));

		// Added before the result is delivered, so the reload that follows it brings two rows.
		sendFollowup(account, "1", "心衰随访");
		shadowOf(host).receiveResult(request, shadowOf(questions).getResultCode(), shadowOf(questions).getResultIntent());
		// Checked straight after the result and before any reload: the row the questionnaire came
		// from is already marked done.
		assertEquals("1", item(0).statusId);
		waitFor(() -> rows() == 2);
	}
}
