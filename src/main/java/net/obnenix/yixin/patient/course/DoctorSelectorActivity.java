/*
 * Shows a list of doctors for the hospital id passed in the "hosptialId" extra and returns the
 * chosen one to the caller. onCreate builds a SimpleAdapter over doctorList and then starts a
 * thread running runnable, which asks a URLServer built with mHandler for the list. mHandler
 * parses replies with what 0 and appends rows to doctorList. A tapped row returns code 1 with
 * doctorId and doctorName, and the enter button returns RESULT_OK with both extras blank.
 */
package net.obnenix.yixin.patient.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseMenuActivity;
import net.obnenix.yixin.patient.service.URLServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSelectorActivity extends BaseMenuActivity {

	private ListView listView;
	private SimpleAdapter listItemAdapter;
	/**
	 * Rows shown by the list, each a map keyed by "ItemId" and "ItemName". The adapter holds this
	 * same list, so replies add rows to it in place.
	 */
	private ArrayList<HashMap<String, Object>> doctorList;
	private Button btnEnter;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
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

		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// A "code" of "0" means success. Any other code shows the reply's "message" as a
				// toast and leaves the list as it is. A missing key throws JSONException, which is
				// only printed.
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject resultJson = new JSONObject(msgJson.get("result")
							.toString());
					JSONArray jsonArray = new JSONArray(resultJson.getString(
							"doctorList").toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemJson = new JSONObject(jsonArray.get(i)
								.toString());
						HashMap<String, Object> map = new HashMap<String, Object>();
						// These keys must match the from array given to the SimpleAdapter in
						// onCreate. Rows are only appended here, so a second reply would list its
						// doctors after the first.
						map.put("ItemId", itemJson.get("doctorId"));
						map.put("ItemName", itemJson.get("name"));
						doctorList.add(map);
					}
					// Needed because the adapter reads doctorList directly. Without it the
					// ListView keeps its old row count.
					listItemAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(),
							msgJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_doctorpicker);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("添加诊疗记录");
		listView = (ListView) findViewById(R.id.doctorListView);
		if (doctorList == null) {
			doctorList = new ArrayList<HashMap<String, Object>>();
		}

		listItemAdapter = new SimpleAdapter(getApplicationContext(),
				doctorList, R.layout.component_doctor_simple, new String[] {
						"ItemId", "ItemName" }, new int[] {
						R.id.txtDoctorId, R.id.txtDoctorName });
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 点击列表的事件处理
				HashMap<String, Object> map = (HashMap<String, Object>) adapterView
						.getItemAtPosition(position);
				String doctorId = map.get("ItemId").toString();
				String doctorName = map.get("ItemName").toString();
				Intent intent = new Intent();
				intent.putExtra("doctorId", doctorId);
				intent.putExtra("doctorName", doctorName);
				// This code differs from the RESULT_OK sent by the enter button, so a caller that
				// checks the code can tell a picked doctor from that case.
				setResult(1, intent);
				finish();
			}
		});

		btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("doctorId", "");
				intent.putExtra("doctorName", "");
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mThread = new Thread(runnable);
		mThread.start();
	}

	/**
	 * 服务端请求线程
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread started in onCreate, and reads the extra under the key
			// "hosptialId", spelled as it stands.
			Log.i("医院Id", getIntent().getStringExtra("hosptialId"));
			URLServer server = new URLServer(mHandler);
			server.getDoctorList(AppToolKit.token,
					getIntent().getStringExtra("hosptialId"));
		}
	};

}
