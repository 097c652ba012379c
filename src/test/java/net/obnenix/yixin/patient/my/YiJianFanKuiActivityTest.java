/*
 * Checks the feedback screen: before each test a fresh account signs in and opens
 * YiJianFanKuiActivity, send() types the text and taps submit, and the outcome is read from
 * MeApi.feedback.
 */
package net.obnenix.yixin.patient.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import backend.MeApi;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class YiJianFanKuiActivityTest extends AppHost {
	private YiJianFanKuiActivity activity;

	@Before
	public void open() {
		signIn(account("13800000751", "secret", "郑二"));
		activity = Robolectric.buildActivity(YiJianFanKuiActivity.class).setup().get();
	}

	private void send(String text) {
		((EditText) activity.findViewById(R.id.edit_content)).setText(text);
		activity.findViewById(R.id.btn).performClick();
	}

	@Test
	public void feedbackIsStoredAndTheScreenCloses() {
		send("希望增加用药提醒");
		waitFor(activity::isFinishing);

		assertEquals("希望增加用药提醒", MeApi.feedback.get(0).get("content"));
		// The stored row holds the account's userId as a string.
		assertEquals(String.valueOf(backend.store.accounts.get("13800000751").userId), MeApi.feedback.get(0).get("userId"));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		send("");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("请填写反馈意见", ShadowToast.getTextOfLatestToast());
		// Empty text is refused with a toast before any request, so the screen stays open and
		// nothing is stored.
		assertFalse(activity.isFinishing());
		assertTrue(MeApi.feedback.isEmpty());
	}
}
