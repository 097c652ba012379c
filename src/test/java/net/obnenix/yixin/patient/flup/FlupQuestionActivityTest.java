/*
 * Tests the follow-up questionnaire screen against questionnaire 1, covering radio, checkbox,
 * date, text and picture questions, skips and branching. `open` stores a pending follow-up and
 * starts the activity with it as the list would, then waits for question 1. `check`, `type` and
 * `next` act on the current question, and `waitOn` polls the title for the next question's number.
 * `submit` taps the final button and reads back the answers the backend stored, one
 * questionId/questionOptionId/content string per answer. Further tests cover a blank answer, a
 * second tap before the reply, and a submit reply that can't be parsed.
 */
package net.obnenix.yixin.patient.flup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.parsejson.FlupBean.FlupOperationItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FlupQuestionActivityTest extends AppHost {
	private Activity activity;
	private Map<String, Object> followup;

	/** Sends the patient a pending follow-up with the seed's questionnaire 1 and opens it as the list does. */
	private void open(String mobile) {
		Store.Account account = account(mobile, "secret", "吴十");
		signIn(account);
		followup = Backend.map("id", String.valueOf(backend.store.newId()), "patientId",
				String.valueOf(account.patient.get("id")), "doctorId", "1", "doctorName", "王建国", "promoter", "1",
				"typeId", "1", "relationId", "1", "relationTitle", "冠心病术后一月随访", "relationContent", "",
				"medicalExtendId", "1", "statusId", "0");
		backend.store.followups.add(followup);
		Gson gson = new Gson();
		// Serialized with Gson and parsed back into the bean the list uses, so the map's keys must
		// match that bean's fields.
		Intent intent = new Intent().putExtra("operationItem", gson.fromJson(gson.toJson(followup), FlupOperationItem.class));
		activity = Robolectric.buildActivity(FlupQuestionActivity.class, intent).setup().get();
		waitOn("1");
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.id_flup_question_title)).getText().toString();
	}

	/** Waits until the question with this id is shown. */
	private void waitOn(String questionId) {
		// Titles read id、text, so waitOn("1") matches "1、…" but not "11、…".
		waitFor(() -> title().startsWith(questionId + "、"));
	}

	private TextView next() {
		return (TextView) activity.findViewById(R.id.id_flup_question_next_btn);
	}

	/** Checks the option with this text, in a radio group or among checkboxes. */
	private void check(String text) {
		ViewGroup options = (ViewGroup) activity.findViewById(R.id.id_flup_question_options);
		// A radio group wraps its buttons in one child ViewGroup, while checkboxes sit directly in
		// the options container.
		if (options.getChildAt(0) instanceof ViewGroup) {
			options = (ViewGroup) options.getChildAt(0);
		}
		for (int i = 0; i < options.getChildCount(); i++) {
			CompoundButton option = (CompoundButton) options.getChildAt(i);
			// Every option with a matching text is clicked, and when none matches nothing happens.
			if (option.getText().toString().equals(text)) {
				option.performClick();
			}
		}
	}

	private void type(String text) {
		((EditText) activity.findViewById(R.id.id_flup_answer_edittext)).setText(text);
	}

	/** Submits and answers what the stand-in stored: questionId/questionOptionId/content per answer. */
	private List<String> submit() {
		assertEquals("提交", next().getText().toString());
		next().performClick();
		waitFor(activity::isFinishing);
		// 5000 is the result code the activity hands back to the list on a successful submit.
		assertEquals(5000, shadowOf(activity).getResultCode());
		assertEquals("1", followup.get("statusId"));
		List<String> answers = new ArrayList<String>();
		for (Object answer : (List<?>) followup.get("answers")) {
			Map<?, ?> item = (Map<?, ?>) answer;
			// Several options are joined with semicolons in the order they were checked: checking
			// 情绪激动时, then 夜间休息时, then 活动后 gives 2/22;23;21/情绪激动时;夜间休息时;活动后.
			answers.add(item.get("questionId") + "/" + item.get("questionOptionId") + "/" + item.get("content"));
		}
		return answers;
	}

	@Test
	public void aQuestionnaireWalksEveryQuestionTypeAndSendsEveryAnswer() throws IOException {
		open("13800000611");
		assertEquals("1、近一周是否有胸闷、胸痛？", title());
		check("有");
		next().performClick();
		waitOn("2");
		check("情绪激动时");
		check("夜间休息时");
		check("活动后");
		next().performClick();
		// The first checked option leads on: 情绪激动时 to 3, where 夜间休息时 would lead to 4.
		waitOn("3");
		activity.findViewById(R.id.id_flup_answer_time_layout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so (2026, 1, 20) is 20 February and displays as 2026-02-20.
		picker.updateDate(2026, 1, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((TextView) activity.findViewById(R.id.id_flup_answer_time)).getText().toString().equals("2026-02-20"));
		next().performClick();
		waitOn("4");
		type("阿司匹林");
		next().performClick();
		waitOn("5");

		File image = File.createTempFile("ecg", ".png");
		image.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A real 4×4 PNG, so the upload has genuine image bytes to send.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picture question puts a grid in the options container, and position 0 is tapped to
		// add a picture.
		GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.id_flup_question_options)).getChildAt(0);
		grid.performItemClick(null, 0, 0);
		// A picture the gallery can't resolve: the query gives no cursor.
		shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
		assertEquals("获取不到图片的路径", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 0, 0);
		pickImage(activity, image.getPath());
		// One upload brings the grid to two entries, the first being the uploaded picture's URL.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		String url = (String) grid.getAdapter().getItem(0);
		// The bytes stored under the URL's last path segment must equal the file, so the upload
		// sent the file unchanged.
		assertTrue(Arrays.equals(Files.readAllBytes(image.toPath()),
				backend.store.file(url.substring(url.lastIndexOf('/') + 1))));
		next().performClick();
		waitOn("6");
		check("否");
		next().performClick();
		waitOn("7");

		// The picture question's answer content is the uploaded URL, and question 6's 否 is option
		// 62.
		assertEquals(Arrays.asList("1/11/有", "2/22;23;21/情绪激动时;夜间休息时;活动后", "3/31/2026-02-20",
				"4/41/阿司匹林", "5/51/" + url, "6/62/否"), submit());
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnansweredQuestionSaysSoASkipRecordsNothingAndAnEndingChoiceIsSent() {
		open("13800000612");
		// 没有 on question 1 goes straight to question 3, so question 2 is never asked.
		check("没有");
		next().performClick();
		waitOn("3");
		// The date question is left unset, and its answer is today's date.
		next().performClick();
		waitOn("4");
		next().performClick();
		// A blank text answer shows this toast and keeps question 4 on screen.
		assertEquals("请回答问题!", ShadowToast.getTextOfLatestToast());
		assertTrue(title().startsWith("4、"));
		type("无");
		next().performClick();
		waitOn("5");
		// With no picture chosen the button reads 跳过, and skipping stores no answer for question
		// 5.
		assertEquals("跳过", next().getText().toString());
		next().performClick();
		waitOn("6");
		// 是 on question 6 is option 61 and ends the questionnaire at once, whereas 否 led on to
		// question 7.
		check("是");

		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(Arrays.asList("1/12/没有", "3/31/" + today, "4/41/无", "6/61/是"), submit());
	}

	@Test
	public void aSecondTapOnNextBeforeTheReplyIsIgnored() {
		open("13800000613");
		check("没有");
		next().performClick();
		waitOn("3");
		next().performClick();
		// Tapped again before the reply to the first tap; the list of four answers at the end
		// shows no answer was sent twice.
		next().performClick();
		waitOn("4");
		type("无");
		next().performClick();
		next().performClick();
		waitOn("5");
		next().performClick();
		waitOn("6");
		check("是");

		assertEquals(4, submit().size());
	}

	@Test
	public void aSubmitReplyThatDoesNotParseKeepsTheQuestionnaireOpen() {
		open("13800000614");
		check("没有");
		next().performClick();
		waitOn("3");
		next().performClick();
		waitOn("4");
		type("无");
		next().performClick();
		waitOn("5");
		next().performClick();
		waitOn("6");
		check("是");
		// The completion call now replies with text that is not JSON.
		backend.on("completeFlupQuestion", request -> "<html>");
		next().performClick();

		waitFor(() -> "提交失败,请重新提交".equals(ShadowToast.getTextOfLatestToast()));
		// A failed submit shows the retry toast and leaves the questionnaire open for another
		// attempt.
		assertFalse(activity.isFinishing());
	}
}
