/*
 * Lets a user register with a phone number, validation code, password and invite code, then sends
 * them on to `AddPatient`. The code button starts a thread whose reply reaches
 * `getValidateCodeHandler`. On success that handler starts a 60-second countdown, which `handler`
 * displays on the button. The submit button checks the fields and starts a thread that sends the
 * form. `registerHandler` then stores the token, user ID and phone in `AppToolKit` and opens
 * `AddPatient`.
 */
package net.obnenix.yixin.patient.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.NewBean.DoctorInfoBean;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseMenuActivity;
import net.obnenix.yixin.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseMenuActivity {
	private Button btnValidateCode;
	private Button btnEnter;
	private EditText txtUserName;
	private EditText txtValidateCode;
	private EditText txtInviteCode;
	private EditText txtPassword;
	private EditText txtComfirmPassword;
	private TextView tv_yixin;
	private DoctorInfoBean doctorInfoBean;
	// Updates the validation-code button with the remaining countdown seconds
	private Handler handler = new Handler() {

		// `msg.obj` must be an `Integer` of remaining seconds. 0 makes the button clickable again
		// and restores its label and color. Any other value disables it and shows, for example,
		// "42s后重新获取".
		@Override
		public void handleMessage(Message msg) {
			String text = msg.obj + "";
			if ((Integer) msg.obj == 0) {
				btnValidateCode.setClickable(true);
				btnValidateCode.setText("获取验证码");
				btnValidateCode.setTextColor(Color.parseColor("#0394a6"));
			} else {
				btnValidateCode.setClickable(false);
				btnValidateCode.setTextColor(Color.parseColor("#898989"));
				btnValidateCode.setText(text + "s后重新获取");
			}
		}

	};
	@SuppressLint("HandlerLeak")
	private Handler getValidateCodeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
		}

		// A "0" code shows the success toast and starts the countdown, any other code shows the
		// server's message, and JSON errors are only printed.
		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.vcode_success, Toast.LENGTH_LONG).show();
					new Thread() {
						@Override
						public void run() {
							// Sends 61 messages, from 60 down to 0, one per second. The button
							// therefore stays blocked for about 60 seconds, and the final 0
							// unlocks it.
							int i = 60;
							while (i >= 0) {
								Message msg = new Message();
								msg.obj = i;
								i--;
								handler.sendMessage(msg);
								// An interruption is only printed and the loop keeps counting.
								try {
									sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
				} else {
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	private Runnable getValidateRunnable = new Runnable() {
		@Override
		public void run() {
			// Sends the phone number with the fixed string "yhzc"; the reply goes to
			// `getValidateCodeHandler`.
			URLServer server = new URLServer(getValidateCodeHandler);
			server.getValidateCode(txtUserName.getText().toString(), "yhzc");
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler registerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_LONG).show();
					Gson gson =new Gson();

					// The token comes from the Gson-parsed bean, while the user ID is read by key
					// from the raw `result` object.
					doctorInfoBean = gson.fromJson(resultJson.toString(),DoctorInfoBean.class);
					JSONObject detailJson = new JSONObject(resultJson.get("result").toString());
					AppToolKit.token=doctorInfoBean.result.token;
					AppToolKit.userID=detailJson.get("userId").toString();
					// The phone number is stored trimmed, though `registerRunnable` sent the
					// untrimmed text.
					AppToolKit.tellphone=txtUserName.getText().toString().trim();
					Log.i("邀请码的返回参数","邀请码的值:："+txtInviteCode.getText().toString());

					Intent intent = new Intent(RegisterActivity.this, AddPatient.class);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable registerRunnable = new Runnable() {
		@Override
		public void run() {
			// Reads all four fields when the thread runs and sends them untrimmed; the reply goes
			// to `registerHandler`.
			URLServer server = new URLServer(registerHandler);
			server.register(txtUserName.getText().toString(), txtValidateCode.getText().toString(),
					txtPassword.getText().toString(), txtInviteCode.getText().toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before `setContentView`, and its layout can only be
		// set afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		setProgressBarVisibility(true);

		// `mBackContainer` is shown here and closes the screen when tapped.
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.txtTitle)).setText(R.string.register);
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtValidateCode = (EditText) findViewById(R.id.txtValidateCode);
		txtInviteCode = (EditText) findViewById(R.id.txtInviteCode);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtComfirmPassword = (EditText) findViewById(R.id.txtComfirmPassword);
		tv_yixin = (TextView) findViewById(R.id.tv_yixin);
		String html="同意<u>《医心服务协议》</u>";
		tv_yixin.setText(Html.fromHtml(html));
		tv_yixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, Meeting.class);
				startActivity(intent);
			}
		});

		btnValidateCode = (Button) findViewById(R.id.btnValidateCode);
		btnEnter = (Button) findViewById(R.id.btnEnter);
		// The submit button starts enabled whatever the checkbox state, because the listener below
		// only reacts to later changes.
		btnEnter.setEnabled(true);
		CheckBox agreeCheckbox = (CheckBox) findViewById(R.id.chkAgreeProtocol);

		agreeCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				btnEnter.setEnabled(isChecked);
			}
		});

		mBackContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The code request is sent only for a non-blank phone number; otherwise a toast asks for
		// one.
		btnValidateCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!txtUserName.getText().toString().trim().isEmpty()) {
					mThread = new Thread(getValidateRunnable);
					mThread.start();
				} else {
					Toast.makeText(getApplication(), "请输入手机号。", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnEnter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failure is shown. Passwords are compared
				// after trimming, so "abc " and "abc" match, yet the untrimmed text is what gets
				// sent.
				if (txtUserName.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
				} else if (txtValidateCode.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_validateCode, Toast.LENGTH_LONG).show();
				} else if (txtPassword.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_password, Toast.LENGTH_LONG).show();
				} else if (txtComfirmPassword.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_confirmPassword, Toast.LENGTH_LONG).show();
				} else if (!txtPassword.getText().toString().trim()
						.equals(txtComfirmPassword.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), R.string.hint_passwordNoMatch, Toast.LENGTH_LONG).show();
				} else {
					Log.i("邀请码的返回参数","开始执行提交注册信息的线程。");
					mThread = new Thread(registerRunnable);
					mThread.start();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so back behaves normally here, unlike the exit alert on the login
		// screen.
		return super.onKeyDown(keyCode, event);
	}
}
