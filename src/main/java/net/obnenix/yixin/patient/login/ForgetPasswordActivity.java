/*
 * Resets a password with an SMS code. The enter button checks phone, code, password and
 * confirmation in that order, and only when all pass does it post forgetPassword on a worker
 * thread. sendCodeOnClick is shared with FastLoginActivity: it posts getValidateCode, and on a "0"
 * reply it disables the button and starts countDown. countDown re-posts itself once a second until
 * it restores the label and enables the button again.
 */
package net.obnenix.yixin.patient.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import net.obnenix.yixin.patient.NewBean.ForgetBean;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseMenuActivity;
import net.obnenix.yixin.patient.service.URLServer;

/**
 * A forgotten password: the phone's SMS code sets a new one, then the login screen is back.
 */
public class ForgetPasswordActivity extends BaseMenuActivity {
	private EditText txtUserName;
	private EditText txtCode;
	private EditText txtPassword;
	private EditText txtConfirm_Password;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply's message is shown every time, success included; only code "0" also closes
			// the screen.
			ForgetBean bean = new Gson().fromJson(msg.obj.toString(), ForgetBean.class);
			Toast.makeText(getApplicationContext(), bean.message, Toast.LENGTH_LONG).show();
			if ("0".equals(bean.code)) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.forgetpassword);
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtCode = (EditText) findViewById(R.id.txtCode);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirm_Password = (EditText) findViewById(R.id.txtConfirm_Password);
		// "zhmm" is the code type this screen sends, distinct from the "kjdl" used for fast login.
		sendCodeOnClick((Button) findViewById(R.id.btnValidateCode), txtUserName, "zhmm");
		findViewById(R.id.btnEnter).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = txtUserName.getText().toString().trim();
				final String code = txtCode.getText().toString().trim();
				final String password = txtPassword.getText().toString().trim();
				if (phone.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
				} else if (code.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_validateCode, Toast.LENGTH_LONG).show();
				} else if (password.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_password, Toast.LENGTH_LONG).show();
				} else if (!password.equals(txtConfirm_Password.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), R.string.hint_passwordNoMatch, Toast.LENGTH_LONG).show();
				} else {
					mThread = new Thread(new Runnable() {
						@Override
						public void run() {
							new URLServer(mHandler).forgetPassword(phone, code, password);
						}
					});
					mThread.start();
				}
			}
		});
	}

	/**
	 * The "get code" button: asks for an SMS code of the given type for the phone in txtPhone,
	 * then counts down 60 s before it can ask again.
	 */
	static void sendCodeOnClick(final Button button, final EditText txtPhone, final String type) {
		// Built on the calling main thread, so replies arrive there and can change the button;
		// this one handler serves every press of the button.
		@SuppressLint("HandlerLeak")
		final Handler replyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ForgetBean bean = new Gson().fromJson(msg.obj.toString(), ForgetBean.class);
				if (!"0".equals(bean.code)) {
					Toast.makeText(button.getContext(), bean.message, Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(button.getContext(), R.string.vcode_success, Toast.LENGTH_LONG).show();
				// The button stays disabled until countDown reaches zero, so no second request can
				// be sent during the 60 seconds.
				button.setEnabled(false);
				countDown(button, 60);
			}
		};
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = txtPhone.getText().toString().trim();
				if (phone.equals("")) {
					Toast.makeText(v.getContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						new URLServer(replyHandler).getValidateCode(phone, type);
					}
				}).start();
			}
		});
	}

	/**
	 * Recursive tick: each call shows the remaining seconds and schedules itself with seconds - 1
	 * after 1000 ms. Starting at 60, the labels run from 60 down to 1, and the 61st call, with 0,
	 * restores the text and enables the button.
	 */
	private static void countDown(final Button button, final int seconds) {
		if (seconds == 0) {
			button.setText(R.string.getValidateCode);
			button.setEnabled(true);
			return;
		}
		button.setText(seconds + "s后重新获取");
		// postDelayed queues the tick on the button's UI thread, so the text changes happen on the
		// main thread without a Handler.
		button.postDelayed(new Runnable() {
			@Override
			public void run() {
				countDown(button, seconds - 1);
			}
		}, 1000);
	}
}
