/*
 * Shows a doctor's details for the doctorId passed in the launching intent and lets the patient
 * send that doctor an application with a message. onCreate starts a worker that fetches the
 * doctor's info, and mHandler fills the date and doctor name from the reply. Tapping the add
 * button starts applyRunnable, which sends the first patient's id, the doctorId and the typed
 * text; mHandlerAccect toasts the server's message and closes the screen on code "0". Both
 * handlers act only on messages whose what is 0.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.app.MyApplicationCustomer;
import net.obnenix.yixin.patient.base.BaseActivity;
import net.obnenix.yixin.patient.bean.DoctorInfoOfPatient;
import net.obnenix.yixin.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class DaotorErweiMaActivity extends BaseActivity {

	private TextView text_data;
	private TextView text_doctor;
	private EditText edit_content;
	private Button btn_add;
	private String doctorId;
	protected Thread mThread;
	/**
	 * Uses the token from the application's stored result; the reply goes to mHandler.
	 */
	private Runnable runnable = new Runnable() {

		public void run() {
			URLServer server = new URLServer(
					DaotorErweiMaActivity.this.mHandler);
			server.getDoctorsInfo(MyApplicationCustomer.getInstance()
					.getResult().getToken(), doctorId, "13");
		}
	};
	private Runnable applyRunnable = new Runnable() {

		public void run() {
			URLServer server = new URLServer(
					DaotorErweiMaActivity.this.mHandlerAccect);
			// The message text is read on the worker thread at send time, and the applicant is
			// always the first patient in the stored list.
			server.appDoctor(MyApplicationCustomer.getInstance()
					.getResult().getToken(), MyApplicationCustomer.getInstance()
					.getResult().getPatientInfoList().get(0).getId(), doctorId,edit_content.getText().toString() );
		}
	};

	@Override
	@SuppressLint("CutPasteId")
	protected void onCreate(Bundle savedInstanceState) {
		this.isTemplate = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_erweima);
		// titleView is inherited from BaseActivity and used only after super.onCreate and
		// setContentView.
		titleView.setText("医生验证");
		text_data = (TextView) findViewById(R.id.text_data);
		text_doctor = (TextView) findViewById(R.id.text_doctor);
		edit_content = (EditText) findViewById(R.id.edit_content);
		btn_add = (Button) findViewById(R.id.btn_add);
		// 医生帐号
		 doctorId = getIntent().getStringExtra("doctorId");
		// The fetch starts before the button listener is set, so applying does not wait for the
		// doctor info to arrive.
		mThread = new Thread(runnable);
		mThread.start();

		 btn_add.setOnClickListener(new View.OnClickListener() {
			 
				public void onClick(View v) {
					 mThread = new Thread(applyRunnable);
					 mThread.start();
				}
		 
			});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored.
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			Type data_type = new TypeToken<DoctorInfoOfPatient>() {
			}.getType();
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {
					Log.e("execute","execute" + msg.obj.toString());
					// The full reply is parsed into DoctorInfoOfPatient only after the code check
					// passes.
					DoctorInfoOfPatient mDoctorInfoOfPatient = new Gson()
							.fromJson(msg.obj.toString(), data_type);
					text_data.setText(mDoctorInfoOfPatient.getResult().getDiagnosisTime());
					text_doctor.setText(mDoctorInfoOfPatient.getResult().getDoctorName());
				} else {
					Toast.makeText(DaotorErweiMaActivity.this.getApplicationContext(),
							resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandlerAccect = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// Both branches toast the server message, but only success finishes the activity,
				// so after a failure the user can edit the text and send again.
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(DaotorErweiMaActivity.this.getApplicationContext(),
							resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
					DaotorErweiMaActivity.this.finish();
				} else {
					Toast.makeText(DaotorErweiMaActivity.this.getApplicationContext(),
							resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
