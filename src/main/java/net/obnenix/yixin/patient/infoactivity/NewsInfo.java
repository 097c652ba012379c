/*
 * Fetches one article on a worker thread through URLServer.getNewsInfo, then renders it when the
 * reply reaches mHandler on the main thread. The title, the source, the read and like counts and
 * the HTML body go into a WebView. A reply code other than "0" shows the server's message as a
 * toast and leaves the views empty.
 */
package net.obnenix.yixin.patient.infoactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.NewBean.InfoDetails;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.service.URLServer;

/**
 * One article of the day's journal: the extra "informationId" names it, "column" is its column.
 */
public class NewsInfo extends Activity {
	private TextView title;
	private TextView tv_source;
	private TextView tv_readCount;
	private WebView wv_news;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; the worker thread only posts the raw reply text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InfoDetails details = new Gson().fromJson(msg.obj.toString(), InfoDetails.class);
			if (!"0".equals(details.code)) {
				Toast.makeText(getApplicationContext(), details.message, Toast.LENGTH_LONG).show();
				return;
			}
			title.setText(details.result.title);
			tv_source.setText(details.result.source);
			tv_readCount.setText("阅读 " + details.result.visitCount + "  赞 " + details.result.likeCount);
			// The base URL and the history URL are null and the body is passed as an HTML string,
			// so relative links inside it have no base to resolve against.
			wv_news.loadDataWithBaseURL(null, details.result.content, "text/html", "UTF-8", null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_info);
		setTitle(getIntent().getStringExtra("column"));
		title = (TextView) findViewById(R.id.title);
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_readCount = (TextView) findViewById(R.id.tv_readCount);
		wv_news = (WebView) findViewById(R.id.wv_news);
		final int informationId = getIntent().getIntExtra("informationId", 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				new URLServer(mHandler).getNewsInfo(AppToolKit.token, informationId);
			}
		}).start();
	}
}
