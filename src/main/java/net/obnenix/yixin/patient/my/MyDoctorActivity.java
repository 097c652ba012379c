/*
 * Same doctor list as MyActivity, plus row clicks that open a doctor's details. onResume starts
 * runnable, whose reply reaches mHandler; mHandler sets the adapter and a click listener. A click
 * stores doctorId and starts getDoctorInfo, whose reply reaches doctorInfoHandler. On code "0",
 * that handler opens DoctorInfos with the doctor's fields as extras. doctorId is written on the
 * main thread and read by the worker thread started right after.
 */
package net.obnenix.yixin.patient.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zf.myzxing.TransitionActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.obnenix.yixin.patient.NewBean.DoctorInfosBean;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.adapter.DoctorAdapter;
import net.obnenix.yixin.patient.app.Doctors;
import net.obnenix.yixin.patient.app.MyApplicationCustomer;
import net.obnenix.yixin.patient.base.BaseActivity;
import net.obnenix.yixin.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDoctorActivity extends BaseActivity {

	private ListView listView;
	private DoctorAdapter adapter;
	private List<Doctors.Doctor> list;
	protected Thread mThread;
	/**
	 * The latest reply, which may hold no list. The row click reads the shown adapter's list, so
	 * click positions index the matching doctor.
	 */
	private Doctors mDoctors;
	/**
	 * Set by the row click and read by getDoctorInfo. It must be decimal integer text, because it
	 * is parsed with Integer.valueOf.
	 */
	private String doctorId;
    /**
     * Holds the latest successful detail reply.
     */
    private DoctorInfosBean doctorInfosBean;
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
				Intent intent = new Intent(MyDoctorActivity.this,
						TransitionActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list each time the screen returns to the front.
		mThread = new Thread(runnable);
		mThread.start();
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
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

		private void execute(Message msg) {
			Type data_type = new TypeToken<Doctors>() {
			}.getType();
			mDoctors = new Gson().fromJson(msg.obj.toString(),
					data_type);
			if (mDoctors != null) {
				if (mDoctors.getResult() != null) {
					if (mDoctors.getResult().getDoctorList() != null) {
						if (mDoctors.getResult().getDoctorList().size() > 0) {
							adapter = new DoctorAdapter(MyDoctorActivity.this,
									mDoctors.getResult().getDoctorList());
							listView.setAdapter(adapter);
							// The listener is attached only when the reply holds at least one
							// doctor.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
														View view, int position, long id) {
									doctorId = adapter.listItems
											.get(position).doctorId;
									mThread = new Thread(getDoctorInfo);
									mThread.start();
								}
							});
						}
					}
				}
			}
		}

	};
    private Runnable getDoctorInfo=new Runnable() {
        @Override
        public void run() {
            URLServer server = new URLServer(doctorInfoHandler);
            // Integer.valueOf turns "42" into 42. Text that is not an integer throws
            // NumberFormatException on this thread, and no detail screen opens.
            server.getDoctorInfos(MyApplicationCustomer.getInstance()
                            .getResult().getToken(),
                    Integer.valueOf(doctorId));
        }
    };
    private Handler doctorInfoHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    execute(msg);
                    break;
                default:
                    break;
            }
        }
        // "code" is compared via toString, so 0 and "0" both match. On success the whole reply is
        // read by Gson into DoctorInfosBean. A missing "code" or "message" throws JSONException,
        // which is only logged.
        private void execute(Message msg) {
            try {
                Log.i("医生信息", msg.toString());
                JSONObject resultJson = new JSONObject(msg.obj.toString());
                if (resultJson.get("code").toString().equals("0")) {
                    Gson gson=new Gson();
                    doctorInfosBean=gson.fromJson(resultJson.toString(),DoctorInfosBean.class);
                    Intent intent=new Intent(MyDoctorActivity.this,
                            DoctorInfos.class);
                    String name=doctorInfosBean.result.name;
                    String position=doctorInfosBean.result.position;
                    String hospital=doctorInfosBean.result.hospital;
                    String headThumb=doctorInfosBean.result.headThumb;
                    // The "Description" extra is added only when the doctor has one. Otherwise
                    // DoctorInfos receives null for it.
                    if(doctorInfosBean.result.description != null){
                        String description=doctorInfosBean.result.description;
                        intent.putExtra("Description",description);
                    }
                    // These keys must match the ones DoctorInfos reads, including their capitals.
                    intent.putExtra("Name",name);
                    intent.putExtra("Position",position);
                    intent.putExtra("Hospital", hospital);
                    intent.putExtra("HeadThumb", headThumb);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(),
                            resultJson.get("message").toString(), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


}
