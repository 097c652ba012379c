/*
 * Sends the user's free-text feedback to the server. A button tap starts a worker thread that
 * checks the text is not empty and submits it with the token and user id from
 * MyApplicationCustomer. mHandler then shows the server's message from the JSON reply and closes
 * the screen when the code is "0".
 */
package net.obnenix.yixin.patient.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.app.MyApplicationCustomer;
import net.obnenix.yixin.patient.base.BaseActivity;
import net.obnenix.yixin.patient.service.URLServer;
import net.obnenix.yixin.patient.utils.ToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YiJianFanKuiActivity extends BaseActivity {
	private Thread mThread;
	private EditText edit_content;
	private Button btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isTemplate is set before super.onCreate, and titleView, used below, is not declared in
		// this class.
		isTemplate=true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijianfankui);
		titleView.setText("意见反馈");
		edit_content=(EditText) findViewById(R.id.edit_content);
		btn=(Button) findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a new request thread; the emptiness check runs inside that
				// thread, not here.
				mThread=new Thread(runnable);
				mThread.start();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	
	}
	
	
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The content is read on the worker thread and sent as typed, without trimming.
			if (!ToolUtils.isEmpty(edit_content.getText().toString())) {
				URLServer server = new URLServer(mHandler);
				server.adviceadd(MyApplicationCustomer.getInstance().getResult().getToken(),
						MyApplicationCustomer.getInstance().getResult().getUserId(),
						edit_content.getText().toString());
			} else {
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(YiJianFanKuiActivity.this, "请填写反馈意见", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		}
	};
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 is processed; other message values are ignored.
			switch (msg.what) {
			case 0:
				execute(msg);
			default:
				break;
			}
		}

		private void execute(Message msg) {

			try {

				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// Logs the whole raw reply under the tag "execute" before it is inspected.
				Log.e("execute", "msg.obj.toString()" + msg.obj.toString());
				// Both outcomes show the server's own message, but only code "0" closes the
				// screen; otherwise the text stays for another try.
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(YiJianFanKuiActivity.this,resultJson.get("message").toString() , Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(YiJianFanKuiActivity.this, resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is only printed, so the user sees no toast.
				e.printStackTrace();
			}
		}
	};
	
}
