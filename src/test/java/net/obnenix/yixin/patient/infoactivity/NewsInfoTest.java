/*
 * Opens NewsInfo with an article id and the column "指南". The tests check the title, source and
 * read and like counts the screen shows, and the HTML it loads into its WebView. They also cover
 * the server's error message for an unknown id. Opening the same article twice shows that each
 * opening adds one to the read count.
 */
package net.obnenix.yixin.patient.infoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import net.obnenix.yixin.patient.AppHost;
import net.obnenix.yixin.patient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewsInfoTest extends AppHost {

	/**
	 * Each call builds a new activity, and each new activity makes its own request for the
	 * article.
	 */
	private NewsInfo open(int informationId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsInfo.class)
				.putExtra("informationId", informationId).putExtra("column", "指南");
		return Robolectric.buildActivity(NewsInfo.class, intent).setup().get();
	}

	private static String text(NewsInfo activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheArticleAndEachOpeningCountsAVisit() {
		signIn(account("13800040201", "secret", "孙八"));
		NewsInfo first = open(3023);
		// The title is empty until the article has arrived, so a non-empty title marks the end of
		// loading.
		waitFor(() -> !text(first, R.id.title).isEmpty());
		assertEquals("高血压防治指南要点解读", text(first, R.id.title));
		assertEquals("中国高血压联盟", text(first, R.id.tv_source));
		// Two spaces separate the read count from the like count.
		assertEquals("阅读 100  赞 6", text(first, R.id.tv_readCount));
		// The loaded HTML is checked only for containing the title.
		assertTrue(shadowOf((WebView) first.findViewById(R.id.wv_news)).getLastLoadDataWithBaseURL().data
				.contains("高血压防治指南要点解读"));

		NewsInfo second = open(3023);
		waitFor(() -> !text(second, R.id.tv_readCount).isEmpty());
		// The second opening shows 101 reads where the first showed 100, while the like count
		// stays 6.
		assertEquals("阅读 101  赞 6", text(second, R.id.tv_readCount));
	}

	@Test
	public void anUnknownArticleShowsTheServersMessage() {
		signIn(account("13800040202", "secret", "孙八"));
		NewsInfo activity = open(9999);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("资讯不存在", ShadowToast.getTextOfLatestToast());
		// On the error the title is left empty; only the toast shows the server's message.
		assertEquals("", text(activity, R.id.title));
	}
}
