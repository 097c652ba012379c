/*
 * Splash screen that decides where the app starts. onCreate shows the loading layout and checks
 * for updates. After 3.1 s it opens LoginActivity, or, if the "config" preferences mark the user
 * as logged in, it logs in again on a background thread with the saved phone and password.
 * mHandler, given to URLServer, treats message what 0 as the login reply. execute then stores
 * session data in AppToolKit and opens InformationActivity or AddPatient by result status, or goes
 * back to LoginActivity on a nonzero code.
 */
package net.obnenix.yixin.patient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Type;

import net.obnenix.yixin.patient.NewBean.LoginBean;
import net.obnenix.yixin.patient.bean.LoginReaponse;
import net.obnenix.yixin.patient.info.InformationActivity;
import net.obnenix.yixin.patient.login.AddPatient;
import net.obnenix.yixin.patient.login.LoginActivity;
import net.obnenix.yixin.patient.service.StorageService;
import net.obnenix.yixin.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private SharedPreferences sp;
	private LoginBean loginBean;
	private int status;
	private Thread mThread;

	/**
	 * Used only to post the delayed startup Runnable; its handleMessage adds nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// login
				execute(msg);
				break;
			default:
				break;
			}

		}

		// Parses the same reply string three ways: as a JSONObject for code, message and result;
		// through Gson as LoginReaponse to save the token; and as LoginBean for the status and
		// patient list. A JSONException is only printed, which leaves the loading screen showing.
		private void execute(Message msg) {
			JSONObject resultJson;
			try {
				resultJson = new JSONObject(msg.obj.toString());
				// The code is compared as a string, so only "0" counts as success; any other value
				// shows the server message and returns to login.
				if (!resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(),
							resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Gson gson = new Gson();
					Type data_type = new TypeToken<LoginReaponse>() {
					}.getType();
					LoginReaponse mLoginReaponse = gson.fromJson(
							msg.obj.toString(), data_type);
					loginBean = gson.fromJson(msg.obj.toString(),
							LoginBean.class);

					status = loginBean.result.status;

					Log.i("测试登录的返回信息", String.valueOf(status));
					// Only 11 and 12 are handled; any other status opens no screen.
					if (status == 11) {
						Toast.makeText(getApplicationContext(),
								R.string.login_success, Toast.LENGTH_LONG).show();

						JSONObject detailJson = new JSONObject(resultJson.get(
								"result").toString());

						AppToolKit.token = detailJson.get("token").toString();
						AppToolKit.userID = detailJson.get("userId").toString();
						AppToolKit.userStatus = detailJson.get("status")
								.toString();

						// Assumes patientInfoList has at least one entry; the first entry's id,
						// e.g. 57, is stored as the string "57".
						AppToolKit.patientId = loginBean.result.patientInfoList
								.get(0).id
								+ "";

						// A null thumbnail leaves the earlier AppToolKit.patientThumb value in
						// place.
						if (loginBean.result.patientInfoList.get(0).headThumb != null) {
							AppToolKit.patientThumb = loginBean.result.patientInfoList
									.get(0).headThumb;
						}

						StorageService.saveToken(mLoginReaponse.getResult());

						// 跳到主页面
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								InformationActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (status == 12) {
						// 跳到填写信息页面
						JSONObject detailJson = new JSONObject(resultJson.get(
								"result").toString());
						// Stores token, user id and status but not patientId or thumb, and opens
						// AddPatient without clearing the back stack.
						AppToolKit.token = detailJson.get("token").toString();
						AppToolKit.userID = detailJson.get("userId").toString();
						AppToolKit.userStatus = detailJson.get("status")
								.toString();

						Intent intent = new Intent(MainActivity.this,
								AddPatient.class);
						startActivity(intent);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	// 登陆执行
	private Runnable loginRunnable = new Runnable() {

		@Override
		public void run() {
			URLServer mServer = new URLServer(mHandler);
			// Reads the Tel and Psw preferences, defaulting to empty strings; this runs on mThread
			// so URLServer.login stays off the main thread.
			mServer.login(sp.getString("Tel", ""), sp.getString("Psw", ""));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must be set before the delayed Runnable and loginRunnable run, since both read it.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);

		// When isExit is set, the activity finishes and the process ends before anything else
		// happens.
		if (AppToolKit.isExit) {
			finish();
			System.exit(0);
		}

		// Replaces the activity_main layout set above with the loading layout.
		setContentView(R.layout.activity_loading);
		//友盟更新
		UmengUpdateAgent.update(this);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				// IsLogin defaults to false, so a fresh install goes to the login screen.
				if (sp.getBoolean("IsLogin", false)) {
					AppToolKit.tellphone = sp.getString("Tel", "");
					mThread = new Thread(loginRunnable);
					mThread.start();
				} else {
					// 跳转到登录页面
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		};

		// r runs on the main thread 3100 ms later.
		handler.postDelayed(r, 3100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载menu文件到布局
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
