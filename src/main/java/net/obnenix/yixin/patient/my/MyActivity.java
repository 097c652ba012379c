/*
 * Lists the logged-in patient's doctors. Every onResume starts a thread that asks URLServer for
 * the doctors of the token and first patient id. mHandler then builds a DoctorAdapter from the
 * reply. The right title button opens TransitionActivity. Rows get no click handler here.
 */
package net.obnenix.yixin.patient.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zf.myzxing.TransitionActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.adapter.DoctorAdapter;
import net.obnenix.yixin.patient.app.Doctors;
import net.obnenix.yixin.patient.app.MyApplicationCustomer;
import net.obnenix.yixin.patient.base.BaseActivity;
import net.obnenix.yixin.patient.service.URLServer;

public class MyActivity extends BaseActivity {

	private ListView listView;
	private DoctorAdapter adapter;
	private List<Doctors.Doctor> list;
	protected Thread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isTemplate = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydoctor);
		titleView.setText("我的医生");
		listView = (ListView) findViewById(R.id.listView);
		list = new ArrayList<Doctors.Doctor>();

		templateButtonRight.setImageResource(R.drawable.samaanniu);
		templateButtonRight.setVisibility(View.VISIBLE);
		templateButtonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyActivity.this,
						TransitionActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the front, for example after TransitionActivity, not only on
		// creation.
		mThread = new Thread(runnable);
		mThread.start();
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			// The patient list must hold at least one entry, or get(0) throws on this thread.
			server.getDoctors(
					MyApplicationCustomer.getInstance().getResult().getToken(),
					MyApplicationCustomer.getInstance().getResult()
							.getPatientInfoList().get(0).getId());
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
		}

		// A null reply or a missing or empty doctor list leaves the current adapter, if any,
		// unchanged.
		private void execute(Message msg) {
			Type data_type = new TypeToken<Doctors>() {
			}.getType();
			Doctors mDoctors = new Gson().fromJson(msg.obj.toString(),
					data_type);
			if (mDoctors != null) {
				if (mDoctors.getResult() != null) {
					if (mDoctors.getResult().getDoctorList() != null) {
						if (mDoctors.getResult().getDoctorList().size() > 0) {
							adapter = new DoctorAdapter(MyActivity.this,
									mDoctors.getResult().getDoctorList());
							listView.setAdapter(adapter);
						}
					}
				}
			}
		}

	};
}
