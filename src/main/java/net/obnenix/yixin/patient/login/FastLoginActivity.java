/*
 * Signs in with a phone number and an SMS code. The shared sendCodeOnClick helper drives the code
 * button with type "kjdl". The enter button checks both fields and posts fastLogin from a worker
 * thread. mHandler parses the LoginReaponse on the main thread, stores the token, user id and
 * status in AppToolKit, and then branches on the status.
 */
package net.obnenix.yixin.patient.login;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseMenuActivity;
import net.obnenix.yixin.patient.bean.LoginReaponse;
import net.obnenix.yixin.patient.info.InformationActivity;
import net.obnenix.yixin.patient.service.StorageService;
import net.obnenix.yixin.patient.service.URLServer;

/**
 * Login with the phone's SMS code instead of the password; it goes on as LoginActivity does.
 */
public class FastLoginActivity extends BaseMenuActivity {
	private EditText txtUserName;
	private EditText txtCode;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoginReaponse reply = new Gson().fromJson(msg.obj.toString(), LoginReaponse.class);
			if (!"0".equals(reply.code)) {
				Toast.makeText(getApplicationContext(), reply.message, Toast.LENGTH_LONG).show();
				return;
			}
			LoginReaponse.Result result = reply.getResult();
			AppToolKit.token = result.getToken();
			AppToolKit.userID = result.getUserId();
			AppToolKit.userStatus = result.getStatus();
			// Status "11" makes the first listed patient the current one, saves the token and
			// opens InformationActivity with FLAG_ACTIVITY_CLEAR_TOP, so if one is already in the
			// task the screens above it are closed. Status "12" opens AddPatient. Any other status
			// changes nothing beyond the AppToolKit fields already set above.
			if ("11".equals(result.getStatus())) {
				Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_LONG).show();
				AppToolKit.patientId = result.getPatientInfoList().get(0).getId();
				StorageService.saveToken(result);
				Intent intent = new Intent(getApplicationContext(), InformationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if ("12".equals(result.getStatus())) {
				startActivity(new Intent(FastLoginActivity.this, AddPatient.class));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom-title feature must be requested before super.onCreate and setContentView;
		// setFeatureInt can only install the title bar layout after the content is set, so this
		// order is required.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.fastlogin);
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
		// Wires the code button through the shared helper; "kjdl" is the code type sent with
		// getValidateCode from this screen.
		ForgetPasswordActivity.sendCodeOnClick((Button) findViewById(R.id.btnValidateCode), txtUserName, "kjdl");
		findViewById(R.id.btnEnter).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = txtUserName.getText().toString().trim();
				final String code = txtCode.getText().toString().trim();
				if (phone.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
				} else if (code.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_validateCode, Toast.LENGTH_LONG).show();
				} else {
					// The phone number is stored in AppToolKit before the request is sent,
					// whatever the reply turns out to be.
					AppToolKit.tellphone = phone;
					mThread = new Thread(new Runnable() {
						@Override
						public void run() {
							new URLServer(mHandler).fastLogin(phone, code);
						}
					});
					mThread.start();
				}
			}
		});
	}
}
