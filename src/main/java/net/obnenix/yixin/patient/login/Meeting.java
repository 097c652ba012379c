/*
 * Shows the registration agreement page in a `WebView` whose client keeps every followed link
 * inside that same view.
 */
package net.obnenix.yixin.patient.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.obnenix.yixin.patient.R;

public class Meeting extends Activity {
	private WebView webView;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_meeting);
		webView = (WebView)findViewById(R.id.wv_xieyi);
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		webView.setWebViewClient(myWebViewClient);
		webView.loadUrl("http://www.app-host.example/agreement-register.html");
	}
	private class MyWebViewClient extends WebViewClient {
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
					view.loadUrl(url);
				return true;			}
	}
}
