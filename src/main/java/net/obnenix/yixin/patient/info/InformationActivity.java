/*
 * Hosts four bottom tabs, each backed by a fragment in one shared list, and shows unread-count
 * badges fetched from the server. A tap on a tab layout calls setTabSelection, which resets every
 * tab to its gray look, hides all listed fragments in one transaction, then shows or creates the
 * chosen fragment and colors its tab blue. Each onStart runs a background thread that asks
 * URLServer for reminder counts. The reply comes back to getRemindHandler, which saves the counts
 * to the config preferences and updates the two badges.
 */
package net.obnenix.yixin.patient.info;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.NewBean.RemindBean;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseMenuActivity;
import net.obnenix.yixin.patient.course.CourseFragment;
import net.obnenix.yixin.patient.flup.FlupFragment;
import net.obnenix.yixin.patient.me.MyselfFragment;
import net.obnenix.yixin.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends BaseMenuActivity implements
		View.OnClickListener {
	private FragmentManager fragmentManager;
	private View infoLayout;
    private View course_layout;
	private View flupLayout;
    private View myselfLayout;

	private ImageView imgInfo;
    private ImageView imgPatient;
	private ImageView imgFlup;
	private ImageView imgMyself;

    private TextView txtInfo;
    private TextView txtPatient;
	private TextView txtFlup;
	private TextView txtMyself;
	private TextView tv_my_remind;
	private TextView tv_flup_remind;

	/**
	 * Static so that addFragment and hideFragments can reach it without an instance. Slots 0 to 3
	 * are the tabs, and any entries after them come from addFragment. The list is only built in
	 * initViewComponent, so the static methods need onCreate to have run first.
	 */
	private static ArrayList<Fragment> mFragmentList;
	private Thread mThread;
	private SharedPreferences sp;
	private RemindBean remindBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// updata this app
		UmengUpdateAgent.update(this);
		
		fragmentManager = getFragmentManager();

		sp = getSharedPreferences("config", Context.MODE_PRIVATE);

		tv_flup_remind = (TextView) findViewById(R.id.tv_flup_remind);
		tv_my_remind = (TextView) findViewById(R.id.tv_my_remind);

		initViewComponent();

		// Opens the first tab on every creation, including after a restore. Fragments found there
		// by tag are reused rather than added again.
		setTabSelection(0);
	}

	@Override
	protected void onStart() {
		// A new thread is started on every start, so the badge counts are fetched again each time
		// the activity comes back into view.
		mThread = new Thread(getRemindRunnable);
		mThread.start();
		super.onStart();
	}

	/**
	 * Skips null and any fragment already listed, so repeated calls with the same fragment keep a
	 * single entry. hideFragments then hides it along with the tab fragments.
	 */
	public static void addFragment(Fragment fragment) {
		if (fragment != null && !mFragmentList.contains(fragment))
			mFragmentList.add(fragment);
	}

	private void initViewComponent() {
		mFragmentList=new ArrayList<>();
		// These four slots let get and set use the tab index directly. A slot starts with the
		// fragment that the fragment manager restored under the tab index as its tag, or else stays
		// null until its tab is first opened.
		mFragmentList.add(fragmentManager.findFragmentByTag("0"));
		mFragmentList.add(fragmentManager.findFragmentByTag("1"));
		mFragmentList.add(fragmentManager.findFragmentByTag("2"));
		mFragmentList.add(fragmentManager.findFragmentByTag("3"));
		infoLayout = findViewById(R.id.info_layout);
        course_layout=findViewById(R.id.course_layout);
		flupLayout = findViewById(R.id.flup_layout);
		myselfLayout = findViewById(R.id.myself_layout);

		imgInfo = (ImageView) findViewById(R.id.imgInfo);
        imgPatient=(ImageView)findViewById(R.id.imgPatient);
		imgFlup = (ImageView) findViewById(R.id.imgFlup);
		imgMyself = (ImageView) findViewById(R.id.imgMyself);

		txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtPatient=(TextView)findViewById(R.id.txtPatient);
		txtFlup = (TextView) findViewById(R.id.txtFlup);
		txtMyself = (TextView) findViewById(R.id.txtMyself);

		infoLayout.setOnClickListener(this);
        course_layout.setOnClickListener(this);
        flupLayout.setOnClickListener(this);
        myselfLayout.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first press of back shows the exit dialog and consumes the event. Auto-repeats
		// from a held back key, and every other key, go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			showExitAlert(InformationActivity.this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_layout: // 信息
			setTabSelection(0);
			break;
        case R.id.course_layout:
            setTabSelection(1);
            break;
		case R.id.flup_layout: // 随访
			setTabSelection(2);
			break;
		case R.id.myself_layout: // 我

			// 去掉红色提示
			tv_my_remind.setVisibility(View.GONE);
			setTabSelection(3);
			break;
		default:
			break;
		}
	}

	private void setTabSelection(int index) {
		// 重置按钮
		clearSelection();
		// 开启事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏所有Fragment
		hideFragments(transaction);
		switch (index) {
		// The default branch covers index 0 and also any index outside 1 to 3, so such a value
		// opens the first tab.
		default:
			// 选中消息图片
			imgInfo.setImageResource(R.drawable.news1);
			txtInfo.setTextColor(getResources().getColor(R.color.sysblue));
			// instanceof is false for an empty slot, so a null slot gets a new fragment added
			// under its index as tag. That tag is what initViewComponent looks up to recover the
			// fragment after a restart.
			if (mFragmentList.get(0) instanceof InformationFragment) {
				transaction.show(mFragmentList.get(0));
			} else {
				mFragmentList.set(0, new InformationFragment());
				transaction.add(R.id.content, mFragmentList.get(0), "0");
			}
			break;
        case 1:
            // 选中联系人图片
            imgPatient.setImageResource(R.drawable.patient1);
            txtPatient.setTextColor(getResources().getColor(R.color.sysblue));
            if (mFragmentList.get(1) instanceof CourseFragment) {
                transaction.show(mFragmentList.get(1));
            } else {
                mFragmentList.set(1, new CourseFragment());
                transaction.add(R.id.content, mFragmentList.get(1), "1");
            }
            break;
		case 2:
			// 选中随访图片
			imgFlup.setImageResource(R.drawable.flup1);
			txtFlup.setTextColor(getResources().getColor(R.color.sysblue));
			if (mFragmentList.get(2) instanceof FlupFragment) {
				transaction.show(mFragmentList.get(2));
			} else {
				mFragmentList.set(2, new FlupFragment());
				transaction.add(R.id.content, mFragmentList.get(2), "2");
			}
			break;
		case 3:

			// 选中我图片
			imgMyself.setImageResource(R.drawable.me1);
			txtMyself.setTextColor(getResources().getColor(R.color.sysblue));
			if (mFragmentList.get(3) instanceof MyselfFragment) {
				transaction.show(mFragmentList.get(3));
			} else {
				mFragmentList.set(3, new MyselfFragment());
				transaction.add(R.id.content, mFragmentList.get(3), "3");
			}
			break;
		}
		// The hide, show and add steps are queued and applied together on commit, so the old tab
		// and the new tab switch in one step.
		transaction.commit();
	}

	private void clearSelection() {
		imgInfo.setImageResource(R.drawable.news0);
		txtInfo.setTextColor(getResources().getColor(R.color.sysgray));

        imgPatient.setImageResource(R.drawable.patient0);
        txtPatient.setTextColor(getResources().getColor(R.color.sysgray));

		imgFlup.setImageResource(R.drawable.flup0);
		txtFlup.setTextColor(getResources().getColor(R.color.sysgray));

		imgMyself.setImageResource(R.drawable.me0);
		txtMyself.setTextColor(getResources().getColor(R.color.sysgray));
	}

	/**
	 * Hides every non-null entry, tab fragments and addFragment entries alike. setTabSelection
	 * then shows the chosen fragment in the same transaction.
	 */
	public static void hideFragments(FragmentTransaction transaction) {
		for(Fragment fragment:mFragmentList){
			if(fragment!=null)
				transaction.hide(fragment);
		}
	}

	// 从服务器拿提醒次数
	private Runnable getRemindRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread. URLServer hands its reply to getRemindHandler, which was
			// created along with the activity and so handles the reply on the main thread, where
			// the badge views can be changed.
			URLServer urlService = new URLServer(getRemindHandler);
			urlService.remind(AppToolKit.token,
					Integer.valueOf(AppToolKit.patientId));
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler getRemindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled; any other message is ignored and the badges keep their
			// current state.
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject resultObj = new JSONObject(msg.obj.toString());
				// A code of "0" means success. Any other code shows the reply's message field as a
				// long toast and leaves the preferences and badges unchanged.
				if (resultObj.get("code").toString()
						.equals("0")) {
					Gson gson = new Gson();
					remindBean = gson.fromJson(resultObj.toString(),
							RemindBean.class);
					int flupRemind = remindBean.result.followupProcessing;
					int myRemind = remindBean.result.my;
					int myDoctorRemind = remindBean.result.myDoctor;

					// commit writes all three counts synchronously before the badges are updated.
					SharedPreferences.Editor ed = sp.edit();
					// 用来保存提示次数
					ed.putInt("RemindFollowupProcessing", flupRemind);
					ed.putInt("RemindMy", myRemind);
					ed.putInt("RemindMyDoctor", myDoctorRemind);
					ed.commit();

					// 提示数字不为0
					if (flupRemind > 0 && flupRemind <= 99) {
						tv_flup_remind.setVisibility(View.VISIBLE);
						tv_flup_remind.setText(flupRemind + "");
					} else if (flupRemind > 99) {
						tv_flup_remind.setVisibility(View.VISIBLE);
						tv_flup_remind.setText("99+");
					} else {
						tv_flup_remind.setVisibility(View.GONE);
					}

					// The same rule applies to the my badge. onClick also hides this badge when
					// the me tab is opened, and the next fetch shows it again if the count is
					// still above 0.
					if (myRemind > 0 && myRemind <= 99) {
						tv_my_remind.setVisibility(View.VISIBLE);
						tv_my_remind.setText(myRemind + "");
					} else if (myRemind > 99) {
						tv_my_remind.setVisibility(View.VISIBLE);
						tv_my_remind.setText("99+");
					} else {
						tv_my_remind.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							resultObj.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// A malformed reply is only logged; the saved counts and the badges keep their
				// previous values.
				e.printStackTrace();
			}
		}

	};

}
