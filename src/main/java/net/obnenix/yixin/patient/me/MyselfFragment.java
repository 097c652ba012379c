/*
 * Shows the signed-in patient's profile on the "me" tab and routes its taps to other screens. Each
 * network call runs on a new Thread whose URLServer hands the raw JSON reply to a Handler field:
 * mHandler opens AddPatient with the patient's details, and logoutHandler clears the login flags
 * and opens LoginActivity. onCreate gets the image loader, onCreateView finds the views, and
 * onActivityCreated reads preferences and fills the header, so the handlers depend on sp and views
 * set by those earlier lifecycle steps. Edits returned from AddPatient come back through
 * onActivityResult and refresh the header.
 */
package net.obnenix.yixin.patient.me;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.NewBean.PatientInfoChangeBean;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.app.MyApplicationCustomer;
import net.obnenix.yixin.patient.imgloader.ImageLoader;
import net.obnenix.yixin.patient.login.AddPatient;
import net.obnenix.yixin.patient.login.LoginActivity;
import net.obnenix.yixin.patient.my.MyAccountActivity;
import net.obnenix.yixin.patient.my.MyDoctorActivity;
import net.obnenix.yixin.patient.my.YiJianFanKuiActivity;
import net.obnenix.yixin.patient.service.URLServer;
import net.obnenix.yixin.patient.view.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener only for the doctor and feedback rows; the other clickable views get
 * their own anonymous listeners.
 */
public class MyselfFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout layout_mydoctor;
	private RelativeLayout layout_yijianfankui;
	/**
	 * The "config" preferences, read for the doctor reminder and written on logout; null until
	 * onActivityCreated runs.
	 */
	private SharedPreferences sp;
	private TextView tv_mydoctor_remind;
	private RoundedImageView tuxiang_img;
	private TextView txtDrName;
	private TextView txtDrSexTel;
	private ImageLoader mImageLoader;
	private Button btnEnter;
	/**
	 * Holds only the most recently started worker; each tap replaces it and earlier threads are
	 * not stopped.
	 */
	private Thread mThread;
	private RelativeLayout txtMyData;
	/**
	 * Overwritten each time mHandler receives a success reply.
	 */
	private PatientInfoChangeBean patientInfoChangeBean;

	/**
	 * Runs on a worker thread. URLServer hands the reply to the Handler field logoutHandler,
	 * which runs on the main thread.
	 */
	private Runnable logoutrunnable = new Runnable() {

		public void run() {
			URLServer server = new URLServer(logoutHandler);
			server.logout(AppToolKit.token);
		}
	};

	/**
	 * Asks the server for the current patient's details; the reply goes to mHandler, which opens
	 * the edit screen.
	 */
	private Runnable runnable = new Runnable() {

		public void run() {
			URLServer server = new URLServer(mHandler);
			server.addPatient(AppToolKit.token, Integer.valueOf(AppToolKit.patientId));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View layout = inflater.inflate(R.layout.fragment_myself,
				container, false);
		layout_mydoctor = (RelativeLayout) layout
				.findViewById(R.id.layout_mydoctor);
		tuxiang_img = (RoundedImageView) layout.findViewById(R.id.tuxiang_img);
		txtDrName = (TextView) layout.findViewById(R.id.txtDrName);
		txtDrSexTel = (TextView) layout.findViewById(R.id.txtDrSexTel);
		layout_yijianfankui = (RelativeLayout) layout
				.findViewById(R.id.layout_yijianfankui);
		btnEnter = (Button) layout.findViewById(R.id.btnEnter);
		txtMyData=(RelativeLayout) layout.findViewById(R.id.txtMyData);
		// Only these two rows use the switch in onClick; the avatar, logout, arrow and account row
		// are wired in onActivityCreated.
		initView();
		return layout;
	}

	public void initView() {
		layout_mydoctor.setOnClickListener(this);
		layout_yijianfankui.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) getView().findViewById(R.id.txtTitle))
				.setText(R.string.menuMe);
		sp = getActivity()
				.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Found in the activity's view hierarchy rather than the fragment's own layout.
		tv_mydoctor_remind = (TextView) getActivity().findViewById(
				R.id.tv_mydoctor_remind);
		// A stored count above 0 shows the badge; with the default 0 it keeps its layout
		// visibility, since nothing here hides it.
		int myDoctor = sp.getInt("RemindMyDoctor", 0);
		if (myDoctor > 0) {
			tv_mydoctor_remind.setVisibility(View.VISIBLE);
		}
		ImageButton btnToData=(ImageButton) getView().findViewById(R.id.imgToData);
		// The header is filled only when a result with at least one patient exists, and only the
		// first patient at index 0 is shown; otherwise the views keep their layout defaults.
		if (MyApplicationCustomer.getInstance().getResult() != null
				&& MyApplicationCustomer.getInstance().getResult()
						.getPatientInfoList() != null
				&& MyApplicationCustomer.getInstance().getResult()
						.getPatientInfoList().size() > 0) {
			// mImageLoader was set in onCreate, which the lifecycle runs before onActivityCreated.
			mImageLoader.addTask(MyApplicationCustomer.getInstance()
					.getResult().getPatientInfoList().get(0).getHeadThumb(),
					tuxiang_img);
			txtDrName.setText(MyApplicationCustomer.getInstance().getResult()
					.getPatientInfoList().get(0).getName());
			txtDrSexTel.setText(MyApplicationCustomer.getInstance().getResult()
					.getPatientInfoList().get(0).getSex());
		}
		tuxiang_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mThread = new Thread(runnable);
				mThread.start();
			}
		});

		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mThread = new Thread(logoutrunnable);
				mThread.start();
			}
		});
		
		btnToData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forwards to the account row so both views open MyAccountActivity through one
				// listener.
				txtMyData.performClick();
			}
		});
		
		txtMyData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyAccountActivity.class);
				// If MyAccountActivity is already in the task, the activities above it are cleared
				// and it is brought forward instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_mydoctor:

			Intent intent = new Intent(getActivity(), MyDoctorActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_yijianfankui:

			Intent feedbackIntent = new Intent(getActivity(),
					YiJianFanKuiActivity.class);
			startActivity(feedbackIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Success is code "0" compared as a string, so a numeric 0 or a string "0" both match; any
	 * other code shows the server's "message" in a toast, and a reply that is not JSON or lacks
	 * the key is only logged.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {
				    Log.e("修改患者信息", "execute" + msg.obj.toString());
					
					Gson gson=new Gson();
					// Gson maps the whole reply; the fields read below come from its result
					// object.
					patientInfoChangeBean=gson.fromJson(resultJson.toString(),PatientInfoChangeBean.class);
					String name=patientInfoChangeBean.result.name;
					int sexInt=patientInfoChangeBean.result.sex;
					String sex = "";
					// Sex 1 maps to 男 and 2 to 女; any other value leaves an empty string.
					if (sexInt == 1) {
						sex = "男";
					} else if (sexInt == 2) {
						sex = "女";
					}
					String headThumb=patientInfoChangeBean.result.headThumb;
					// Keeps the first 10 characters, e.g. a "yyyy-MM-ddTHH:mm:ss" value becomes
					// "yyyy-MM-dd". A shorter value is kept whole and a missing one becomes "".
					String birthday=patientInfoChangeBean.result.birthday == null ? "" : patientInfoChangeBean.result.birthday;
					birthday=birthday.substring(0, Math.min(10, birthday.length()));
					int userRelationS=patientInfoChangeBean.result.userRelation;
					Log.i("亲属关系", userRelationS+"");
					String userRelation = "";
					// Unlike the other fields, an unknown relation gets the label 未设置 instead of
					// an empty string, e.g. 0 gives 未设置.
					if (userRelationS == 1) {
						userRelation = "本人";
					} else if (userRelationS == 2) {
						userRelation = "亲属";
					} else {
						userRelation = "未设置";
					}
					int isSmokeInt=patientInfoChangeBean.result.isSmoke;
					String isSmoke = "";
					// Smoking and family history both map 1 to 有 and 2 to 无, with anything else
					// left empty.
					if (isSmokeInt == 1) {
						isSmoke = "有";
					} else if (isSmokeInt == 2) {
						isSmoke = "无";
					} 
					int familyMedicalHistoryInt=patientInfoChangeBean.result.familyMedicalHistory;
					String familyMedicalHistory = "";
					if (familyMedicalHistoryInt == 1) {
						familyMedicalHistory = "有";
					} else if (familyMedicalHistoryInt == 2) {
						familyMedicalHistory = "无";
					} 	
					// AddPatient receives display labels rather than numeric codes, except
					// CaseTypeId, which is passed as received.
					Intent intent = new Intent(getActivity(), AddPatient.class);
					intent.putExtra("HeadThumb", headThumb);
					intent.putExtra("Name", name);
					intent.putExtra("Sex", sex);
					intent.putExtra("Birthday", birthday);
					intent.putExtra("UserRelation", userRelation);
					Log.i("亲属关系", userRelation);
					intent.putExtra("IsSmoke", isSmoke);
					intent.putExtra("FamilyMedicalHistory", familyMedicalHistory);
					intent.putExtra("CaseTypeId", patientInfoChangeBean.result.caseTypeId);
					intent.putExtra("IsUpdate", 1);
					// Request code 0 is the one onActivityResult checks for.
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(getActivity(),
							resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();				
			}
		}
	};

	/**
	 * On success it clears the remember-password and logged-in flags before opening the login
	 * screen; other codes toast the server message.
	 */
	private Handler logoutHandler = new Handler() {

		public void handleMessage(Message msg) {
			Log.e("修改患者信息", "execute" + ",userId"
					+ Integer.valueOf(AppToolKit.userID));
			Log.e("修改患者信息", "execute" + msg.obj.toString());
			JSONObject resultJson;
			try {
				resultJson = new JSONObject(msg.obj.toString());
			
				if (resultJson.get("code").toString().equals("0")) {
					Log.e("修改患者信息", "execute" +msg.obj.toString());
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("IsRememberPsw", false);
					editor.putBoolean("IsLogin", false);
					// commit writes synchronously, so the flags are stored before LoginActivity is
					// started.
					editor.commit();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					
				startActivity(intent);
				} else {
					Toast.makeText(getActivity(),
							resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained once per fragment instance, with the activity as context.
		mImageLoader = ImageLoader.getInstance(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 1 from request 0 refreshes the header; only the picture, name and
		// sex extras are applied.
		if (requestCode==0&&resultCode==1) {
			String url=data.getStringExtra("HeadThumb");
			String name=data.getStringExtra("Name");
			String sex=data.getStringExtra("Sex");
			Log.i("测试回调", "url:"+url+",name:"+name+",sex:"+sex);
			/**
			 * 更新页面
			 */
			mImageLoader.addTask(url, tuxiang_img);
			txtDrName.setText(name);
			txtDrSexTel.setText(sex);
		}
	}

	
}
