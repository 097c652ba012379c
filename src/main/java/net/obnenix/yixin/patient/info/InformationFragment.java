/*
 * Shows a daily news journal as a list and lets the user open past journals from a popup calendar.
 * On start a background thread requests the full news list. mHandler parses each reply, caches its
 * raw JSON in NewsDao under the journal date and binds it through MyPAdapter, then requests the
 * calendar. Once a calendar reply succeeds, the history button opens a 36-cell popup that initCal
 * fills from the calendar entries and the cached journals. Tapping a dated cell calls historyInf,
 * which shows the journal from the cache or requests it again through the same handler path. Read
 * marks live in the "config" SharedPreferences and drive setColor.
 */
package net.obnenix.yixin.patient.info;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.NewBean.Calendar;
import net.obnenix.yixin.patient.NewBean.InfoListBean;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.infoactivity.NewsInfo;
import net.obnenix.yixin.patient.service.URLServer;
import net.obnenix.yixin.patient.sqlite.dao.NewsDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are shared between the listeners set up in onActivityCreated, the handler and
 * MyPAdapter, and all of these run on the main thread. The three Runnables run on their own
 * threads and only read token, journalDate and AppToolKit values.
 */
public class InformationFragment extends Fragment {
	/**
	 * Looked up through the activity in onActivityCreated. execute and historyInf replace its
	 * adapter each time a journal is shown.
	 */
	private ListView listView;
	/**
	 * The "config" preferences. They hold the month abbreviations, Month and Day, and the read
	 * marks keyed by month+day+position.
	 */
	private SharedPreferences sp;
	private Intent intent;
	/**
	 * Cache of raw journal JSON keyed by journalDate. execute writes to it, and initCal and
	 * historyInf read from it.
	 */
	private NewsDao dao;
	/**
	 * Stays null until the first calendar reply with code "0". initCal and historyInf dereference
	 * it, so the history button that leads to them stays hidden while it is null.
	 */
	private Calendar calendar;
	/**
	 * The journal currently in the list. It is replaced by execute and by the cached branch of
	 * historyInf, and the adapter and both list click handlers read it.
	 */
	private InfoListBean newBean;
	private int intMonth;
	private int intDay;
	/**
	 * Per-cell views of the popup calendar, cells 01 to 36. Each set is looked up again from a new
	 * ppView every time the popup opens. A tv_XX_date holds the cell's journalDate and decides
	 * whether the cell gets a click listener, while a tv_XX_data holds label text.
	 */
	private TextView tv_01_date,tv_02_date,tv_03_date,tv_04_date,tv_05_date,tv_06_date,tv_07_date,tv_08_date,tv_09_date;
	private TextView tv_10_date,tv_11_date,tv_12_date,tv_13_date,tv_14_date,tv_15_date,tv_16_date,tv_17_date,tv_18_date;
	private TextView tv_19_date,tv_20_date,tv_21_date,tv_22_date,tv_23_date,tv_24_date,tv_25_date,tv_26_date,tv_27_date;
	private TextView tv_28_date,tv_29_date,tv_30_date,tv_31_date,tv_32_date,tv_33_date,tv_34_date,tv_35_date,tv_36_date;
	private TextView tv_01_data,tv_02_data,tv_03_data,tv_04_data,tv_05_data,tv_06_data,tv_07_data,tv_08_data,tv_09_data;
	private TextView tv_10_data,tv_11_data,tv_12_data,tv_13_data,tv_14_data,tv_15_data,tv_16_data,tv_17_data,tv_18_data;
	private TextView tv_19_data,tv_20_data,tv_21_data,tv_22_data,tv_23_data,tv_24_data,tv_25_data,tv_26_data,tv_27_data;
	private TextView tv_28_data,tv_29_data,tv_30_data,tv_31_data,tv_32_data,tv_33_data,tv_34_data,tv_35_data,tv_36_data;
	/**
	 * Cell containers of the popup calendar. initCal makes them visible and click listeners are
	 * attached to them.
	 */
	private LinearLayout ll_01,ll_02,ll_03,ll_04,ll_05,ll_06,ll_07,ll_08,ll_09;
	private LinearLayout ll_10,ll_11,ll_12,ll_13,ll_14,ll_15,ll_16,ll_17,ll_18;
	private LinearLayout ll_19,ll_20,ll_21,ll_22,ll_23,ll_24,ll_25,ll_26,ll_27;
	private LinearLayout ll_28,ll_29,ll_30,ll_31,ll_32,ll_33,ll_34,ll_35,ll_36;
	private FrameLayout back_fl;
	/**
	 * Date that runnable sends when it runs. It is today's yyyy-MM-dd at start, "" after the All
	 * cell, or a calendar entry's journalDate after historyInf, and it is also passed on to
	 * NewsInfo.
	 */
	private String journalDate;
	/**
	 * Holds only the most recently started request thread. Earlier threads are neither joined nor
	 * interrupted here.
	 */
	protected Thread mThread;
	private String token;
	/**
	 * columnId of the first story of the journal most recently examined by initCal, used to choose
	 * that cell's icon.
	 */
	private int newsType;
	private ImageView iv_header;	//参照数据index 0，标题图
	private int newsCount;	//总页数 = list.size
	/**
	 * Same list object as newBean.result.informationList. getItem reads from it.
	 */
	private List list;
	/**
	 * Null until the first journal is bound, then recreated for every journal shown. onPause and
	 * the popup clicks check it for null.
	 */
	private MyPAdapter myPAdapter;
	private TextView  info_header_month;				//参照数据index 0，左边模块月份显示
	private TextView info_header_data;				//参照数据index 0，左边模块日期显示
	/**
	 * Two-digit month and day strings from onActivityCreated. They form the fixed four-character
	 * prefix of every read-mark key.
	 */
	private String day;
	private String month;
	private PopupWindow ppWindow;					//蒙层View
	private PopupWindow ppWindow1;
	private int journalId;	
	private ImageView iv_history;
	private TextView list_info_fenlei;
	private TextView list_info_number;
	private TextView info_list_from;		//参照数据index 0，显示新闻来源
	private TextView info_list_title;				//每条新闻标题
	private TextView info_list_count;
	private String column;				//新闻版块类型
	private ImageView iv_rili;
	/**
	 * journalId of the last journal accepted by execute.
	 */
	private int pagerData;
	/**
	 * One icon per calendar cell, chosen by setCalendarIcon from the cached journal's first
	 * columnId.
	 */
	private ImageView rili_iv_01,rili_iv_02,rili_iv_03,rili_iv_04,rili_iv_05,rili_iv_06;
	private ImageView rili_iv_07,rili_iv_08,rili_iv_09,rili_iv_10,rili_iv_11,rili_iv_12,rili_iv_13;
	private ImageView rili_iv_14,rili_iv_15,rili_iv_16,rili_iv_17,rili_iv_18,rili_iv_19,rili_iv_20;
	private ImageView rili_iv_21,rili_iv_22,rili_iv_23,rili_iv_24,rili_iv_25,rili_iv_26,rili_iv_27;
	private ImageView rili_iv_28,rili_iv_29,rili_iv_30,rili_iv_31,rili_iv_32,rili_iv_33,rili_iv_34;
	private ImageView rili_iv_35,rili_iv_36;
	/**
	 * Shows the calendarValue of each dated calendar cell.
	 */
	private TextView rili_text_01,rili_text_02,rili_text_03,rili_text_04,rili_text_05,rili_text_06,
	rili_text_07,rili_text_08,rili_text_09,rili_text_10,rili_text_11,rili_text_12,rili_text_13,rili_text_14,
	rili_text_15,rili_text_16,rili_text_17,rili_text_18,rili_text_19,rili_text_20,rili_text_21,rili_text_22,
	rili_text_23,rili_text_24,rili_text_25,rili_text_26,rili_text_27,rili_text_28,rili_text_29,rili_text_30,
	rili_text_31,rili_text_32,rili_text_33,rili_text_34,rili_text_35,rili_text_36;
	/**
	 * 声明View
	 */
	private View ppView, ppView1;
	/**
	 * 进度条
	 */
	private ProgressBar info_list_pb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates without attaching. The lookups in onActivityCreated go through getActivity() and
	 * find these ids once the fragment's view has been added to its container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_info, container,false);
		return layout;
	}

	/** 初始化日期、列表和日历弹窗，并请求新闻数据 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// The same "config" file is reopened in the click handler, so both see the same read
		// marks.
		sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		token = AppToolKit.token;
		// Today's date in yyyy-MM-dd form. The first request ignores it, but runnable sends it if
		// called before anything else changes it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		journalDate = sdf.format(new Date());
		
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM"); 
		//获取当月
		month = monthFormat.format(new Date());
		// Parses the two-digit month, so "03" becomes 3.
		intMonth = Integer.parseInt(month);
		
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd"); 
		// Month and the twelve abbreviations are written in one commit. The abbreviation keys are
		// unpadded month numbers, the same form as intMonth, so month 3 is stored under "3".
		SharedPreferences.Editor editor = 	sp.edit();
		editor.putInt("Month", intMonth);
		editor.putInt("Day", intDay);
		editor.putString("1", "JAN");
		editor.putString("2", "FEB");
		editor.putString("3", "MAR");
		editor.putString("4", "APR");
		editor.putString("5", "MAY");
		editor.putString("6", "JUN");
		editor.putString("7", "JUL");
		editor.putString("8", "AUG");
		editor.putString("9", "SEP");
		editor.putString("10", "OCT");
		editor.putString("11", "NOV");
		editor.putString("12", "DEC");
		// commit writes synchronously, so the values are in the file before the popup reads Month
		// and Day back.
		editor.commit();
		day = dayFormat.format(new Date());
		// day keeps its leading zero as a string for the read-mark keys, while intDay holds the
		// parsed number.
		intDay = Integer.parseInt(day);
		//创建数据库
		dao = new NewsDao(getActivity());
		//获取listView
		listView = (ListView) getActivity().findViewById(R.id.plistview);
		iv_history = (ImageView) getActivity().findViewById(R.id.info_history);
		info_list_pb = (ProgressBar) getActivity().findViewById(
				R.id.info_list_pb);
		// The spinner is shown at once and stays until row 0 of a list is bound in getView.
		info_list_pb.setVisibility(View.VISIBLE);
		// Rotates about the view's centre for 1000 ms, repeating without end. REVERSE mode plays
		// every other repeat backwards, so the bar swings back and forth instead of spinning in
		// one direction.
		RotateAnimation ra = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setRepeatCount(RotateAnimation.INFINITE);
		ra.setRepeatMode(RotateAnimation.REVERSE);
		info_list_pb.startAnimation(ra);
		// The history button stays hidden until the calendar has arrived, and then shows when row 0
		// of a list is bound or the list comes to rest at the top.
		iv_history.setVisibility(View.GONE);
		//历史按钮点击事件，弹出日历
		iv_history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The popup covers the whole default display, from its top-left corner.
				WindowManager wm = getActivity().getWindowManager();
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();	
				ppView = View.inflate(getActivity(), R.layout.rili, null);
				// A new window and layout are built on every tap, so all cell views and listeners
				// below belong to this popup only.
				ppWindow = new PopupWindow(ppView);
				ppWindow.setWidth(width);
				ppWindow.setHeight(height);
				ppWindow.setFocusable(true);
				ppWindow.setTouchable(true);
				ppWindow.showAtLocation(View.inflate(getActivity(), R.layout.fragment_info, null ), Gravity.TOP|Gravity.LEFT, 0, 0);
				
				if(ppWindow != null)
				{
					// 获取View
					iv_rili = (ImageView) ppView.findViewById(R.id.rili_iv_back);
					ll_01 = (LinearLayout) ppView.findViewById(R.id.ll_01);
					ll_02 = (LinearLayout) ppView.findViewById(R.id.ll_02);
					ll_03 = (LinearLayout) ppView.findViewById(R.id.ll_03);
					ll_04 = (LinearLayout) ppView.findViewById(R.id.ll_04);
					ll_05 = (LinearLayout) ppView.findViewById(R.id.ll_05);
					ll_06 = (LinearLayout) ppView.findViewById(R.id.ll_06);
					ll_07 = (LinearLayout) ppView.findViewById(R.id.ll_07);
					ll_08 = (LinearLayout) ppView.findViewById(R.id.ll_08);
					ll_09 = (LinearLayout) ppView.findViewById(R.id.ll_09);
					ll_10 = (LinearLayout) ppView.findViewById(R.id.ll_10);
					ll_11 = (LinearLayout) ppView.findViewById(R.id.ll_11);
					ll_12 = (LinearLayout) ppView.findViewById(R.id.ll_12);
					ll_13 = (LinearLayout) ppView.findViewById(R.id.ll_13);
					ll_14 = (LinearLayout) ppView.findViewById(R.id.ll_14);
					ll_15 = (LinearLayout) ppView.findViewById(R.id.ll_15);
					ll_16 = (LinearLayout) ppView.findViewById(R.id.ll_16);
					ll_17 = (LinearLayout) ppView.findViewById(R.id.ll_17);
					ll_18 = (LinearLayout) ppView.findViewById(R.id.ll_18);
					ll_19 = (LinearLayout) ppView.findViewById(R.id.ll_19);
					ll_20 = (LinearLayout) ppView.findViewById(R.id.ll_20);
					ll_21 = (LinearLayout) ppView.findViewById(R.id.ll_21);
					ll_22 = (LinearLayout) ppView.findViewById(R.id.ll_22);
					ll_23 = (LinearLayout) ppView.findViewById(R.id.ll_23);
					ll_24 = (LinearLayout) ppView.findViewById(R.id.ll_24);
					ll_25 = (LinearLayout) ppView.findViewById(R.id.ll_25);
					ll_26 = (LinearLayout) ppView.findViewById(R.id.ll_26);
					ll_27 = (LinearLayout) ppView.findViewById(R.id.ll_27);
					ll_28 = (LinearLayout) ppView.findViewById(R.id.ll_28);
					ll_29 = (LinearLayout) ppView.findViewById(R.id.ll_29);
					ll_30 = (LinearLayout) ppView.findViewById(R.id.ll_30);
					ll_31 = (LinearLayout) ppView.findViewById(R.id.ll_31);
					ll_32 = (LinearLayout) ppView.findViewById(R.id.ll_32);
					ll_33 = (LinearLayout) ppView.findViewById(R.id.ll_33);
					ll_34 = (LinearLayout) ppView.findViewById(R.id.ll_34);
					ll_35 = (LinearLayout) ppView.findViewById(R.id.ll_35);
					ll_36 = (LinearLayout) ppView.findViewById(R.id.ll_36);
					rili_text_01 = (TextView) ppView.findViewById(R.id.rili_text_01);
					rili_text_02 = (TextView) ppView.findViewById(R.id.rili_text_02);
					rili_text_03 = (TextView) ppView.findViewById(R.id.rili_text_03);
					rili_text_04 = (TextView) ppView.findViewById(R.id.rili_text_04);
					rili_text_05 = (TextView) ppView.findViewById(R.id.rili_text_05);
					rili_text_06 = (TextView) ppView.findViewById(R.id.rili_text_06);
					rili_text_07 = (TextView) ppView.findViewById(R.id.rili_text_07);
					rili_text_08 = (TextView) ppView.findViewById(R.id.rili_text_08);
					rili_text_09 = (TextView) ppView.findViewById(R.id.rili_text_09);
					rili_text_10 = (TextView) ppView.findViewById(R.id.rili_text_10);
					rili_text_11 = (TextView) ppView.findViewById(R.id.rili_text_11);
					rili_text_12 = (TextView) ppView.findViewById(R.id.rili_text_12);
					rili_text_13 = (TextView) ppView.findViewById(R.id.rili_text_13);
					rili_text_14 = (TextView) ppView.findViewById(R.id.rili_text_14);
					rili_text_15 = (TextView) ppView.findViewById(R.id.rili_text_15);
					rili_text_16 = (TextView) ppView.findViewById(R.id.rili_text_16);
					rili_text_17 = (TextView) ppView.findViewById(R.id.rili_text_17);
					rili_text_18 = (TextView) ppView.findViewById(R.id.rili_text_18);
					rili_text_19 = (TextView) ppView.findViewById(R.id.rili_text_19);
					rili_text_20 = (TextView) ppView.findViewById(R.id.rili_text_20);
					rili_text_21 = (TextView) ppView.findViewById(R.id.rili_text_21);
					rili_text_22 = (TextView) ppView.findViewById(R.id.rili_text_22);
					rili_text_23 = (TextView) ppView.findViewById(R.id.rili_text_23);
					rili_text_24 = (TextView) ppView.findViewById(R.id.rili_text_24);
					rili_text_25 = (TextView) ppView.findViewById(R.id.rili_text_25);
					rili_text_26 = (TextView) ppView.findViewById(R.id.rili_text_26);
					rili_text_27 = (TextView) ppView.findViewById(R.id.rili_text_27);
					rili_text_28 = (TextView) ppView.findViewById(R.id.rili_text_28);
					rili_text_29 = (TextView) ppView.findViewById(R.id.rili_text_29);
					rili_text_30 = (TextView) ppView.findViewById(R.id.rili_text_30);
					rili_text_31 = (TextView) ppView.findViewById(R.id.rili_text_31);
					rili_text_32 = (TextView) ppView.findViewById(R.id.rili_text_32);
					rili_text_33 = (TextView) ppView.findViewById(R.id.rili_text_33);
					rili_text_34 = (TextView) ppView.findViewById(R.id.rili_text_34);
					rili_text_35 = (TextView) ppView.findViewById(R.id.rili_text_35);
					rili_text_36 = (TextView) ppView.findViewById(R.id.rili_text_36);
					rili_iv_01 = (ImageView)ppView.findViewById(R.id.rili_iv_01);
					rili_iv_02 = (ImageView)ppView.findViewById(R.id.rili_iv_02);
					rili_iv_03 = (ImageView)ppView.findViewById(R.id.rili_iv_03);
					rili_iv_04 = (ImageView)ppView.findViewById(R.id.rili_iv_04);
					rili_iv_05 = (ImageView)ppView.findViewById(R.id.rili_iv_05);
					rili_iv_06 = (ImageView)ppView.findViewById(R.id.rili_iv_06);
					rili_iv_07 = (ImageView)ppView.findViewById(R.id.rili_iv_07);
					rili_iv_08 = (ImageView)ppView.findViewById(R.id.rili_iv_08);
					rili_iv_09 = (ImageView)ppView.findViewById(R.id.rili_iv_09);
					rili_iv_10 = (ImageView)ppView.findViewById(R.id.rili_iv_10);
					rili_iv_11 = (ImageView)ppView.findViewById(R.id.rili_iv_11);
					rili_iv_12 = (ImageView)ppView.findViewById(R.id.rili_iv_12);
					rili_iv_13 = (ImageView)ppView.findViewById(R.id.rili_iv_13);
					rili_iv_14 = (ImageView)ppView.findViewById(R.id.rili_iv_14);
					rili_iv_15 = (ImageView)ppView.findViewById(R.id.rili_iv_15);
					rili_iv_16 = (ImageView)ppView.findViewById(R.id.rili_iv_16);
					rili_iv_17 = (ImageView)ppView.findViewById(R.id.rili_iv_17);
					rili_iv_18 = (ImageView)ppView.findViewById(R.id.rili_iv_18);
					rili_iv_19 = (ImageView)ppView.findViewById(R.id.rili_iv_19);
					rili_iv_20 = (ImageView)ppView.findViewById(R.id.rili_iv_20);
					rili_iv_21 = (ImageView)ppView.findViewById(R.id.rili_iv_21);
					rili_iv_22 = (ImageView)ppView.findViewById(R.id.rili_iv_22);
					rili_iv_23 = (ImageView)ppView.findViewById(R.id.rili_iv_23);
					rili_iv_24 = (ImageView)ppView.findViewById(R.id.rili_iv_24);
					rili_iv_25 = (ImageView)ppView.findViewById(R.id.rili_iv_25);
					rili_iv_26 = (ImageView)ppView.findViewById(R.id.rili_iv_26);
					rili_iv_27 = (ImageView)ppView.findViewById(R.id.rili_iv_27);
					rili_iv_28 = (ImageView)ppView.findViewById(R.id.rili_iv_28);
					rili_iv_29 = (ImageView)ppView.findViewById(R.id.rili_iv_29);
					rili_iv_30 = (ImageView)ppView.findViewById(R.id.rili_iv_30);
					rili_iv_31 = (ImageView)ppView.findViewById(R.id.rili_iv_31);
					rili_iv_32 = (ImageView)ppView.findViewById(R.id.rili_iv_32);
					rili_iv_33 = (ImageView)ppView.findViewById(R.id.rili_iv_33);
					rili_iv_34 = (ImageView)ppView.findViewById(R.id.rili_iv_34);
					rili_iv_35 = (ImageView)ppView.findViewById(R.id.rili_iv_35);
					rili_iv_36 = (ImageView)ppView.findViewById(R.id.rili_iv_36);
					tv_01_data = (TextView) ppView.findViewById(R.id.tv_01_data);
					tv_02_data = (TextView) ppView.findViewById(R.id.tv_02_data);
					tv_03_data = (TextView) ppView.findViewById(R.id.tv_03_data);
					tv_04_data = (TextView) ppView.findViewById(R.id.tv_04_data);
					tv_05_data = (TextView) ppView.findViewById(R.id.tv_05_data);
					tv_06_data = (TextView) ppView.findViewById(R.id.tv_06_data);
					tv_07_data = (TextView) ppView.findViewById(R.id.tv_07_data);
					tv_08_data = (TextView) ppView.findViewById(R.id.tv_08_data);
					tv_09_data = (TextView) ppView.findViewById(R.id.tv_09_data);
					tv_10_data = (TextView) ppView.findViewById(R.id.tv_10_data);
					tv_11_data = (TextView) ppView.findViewById(R.id.tv_11_data);
					tv_12_data = (TextView) ppView.findViewById(R.id.tv_12_data);
					tv_13_data = (TextView) ppView.findViewById(R.id.tv_13_data);
					tv_14_data = (TextView) ppView.findViewById(R.id.tv_14_data);
					tv_15_data = (TextView) ppView.findViewById(R.id.tv_15_data);
					tv_16_data = (TextView) ppView.findViewById(R.id.tv_16_data);
					tv_17_data = (TextView) ppView.findViewById(R.id.tv_17_data);
					tv_18_data = (TextView) ppView.findViewById(R.id.tv_18_data);
					tv_19_data = (TextView) ppView.findViewById(R.id.tv_19_data);
					tv_20_data = (TextView) ppView.findViewById(R.id.tv_20_data);
					tv_21_data = (TextView) ppView.findViewById(R.id.tv_21_data);
					tv_22_data = (TextView) ppView.findViewById(R.id.tv_22_data);
					tv_23_data = (TextView) ppView.findViewById(R.id.tv_23_data);
					tv_24_data = (TextView) ppView.findViewById(R.id.tv_24_data);
					tv_25_data = (TextView) ppView.findViewById(R.id.tv_25_data);
					tv_26_data = (TextView) ppView.findViewById(R.id.tv_26_data);
					tv_27_data = (TextView) ppView.findViewById(R.id.tv_27_data);
					tv_28_data = (TextView) ppView.findViewById(R.id.tv_28_data);
					tv_29_data = (TextView) ppView.findViewById(R.id.tv_29_data);
					tv_30_data = (TextView) ppView.findViewById(R.id.tv_30_data);
					tv_31_data = (TextView) ppView.findViewById(R.id.tv_31_data);
					tv_32_data = (TextView) ppView.findViewById(R.id.tv_32_data);
					tv_33_data = (TextView) ppView.findViewById(R.id.tv_33_data);
					tv_34_data = (TextView) ppView.findViewById(R.id.tv_34_data);
					tv_35_data = (TextView) ppView.findViewById(R.id.tv_35_data);
					tv_36_data = (TextView) ppView.findViewById(R.id.tv_36_data);
					tv_01_date = (TextView) ppView.findViewById(R.id.tv_01_date);
					tv_02_date = (TextView) ppView.findViewById(R.id.tv_02_date);
					tv_03_date = (TextView) ppView.findViewById(R.id.tv_03_date);
					tv_04_date = (TextView) ppView.findViewById(R.id.tv_04_date);
					tv_05_date = (TextView) ppView.findViewById(R.id.tv_05_date);
					tv_06_date = (TextView) ppView.findViewById(R.id.tv_06_date);
					tv_07_date = (TextView) ppView.findViewById(R.id.tv_07_date);
					tv_08_date = (TextView) ppView.findViewById(R.id.tv_08_date);
					tv_09_date = (TextView) ppView.findViewById(R.id.tv_09_date);
					tv_10_date = (TextView) ppView.findViewById(R.id.tv_10_date);
					tv_11_date = (TextView) ppView.findViewById(R.id.tv_11_date);
					tv_12_date = (TextView) ppView.findViewById(R.id.tv_12_date);
					tv_13_date = (TextView) ppView.findViewById(R.id.tv_13_date);
					tv_14_date = (TextView) ppView.findViewById(R.id.tv_14_date);
					tv_15_date = (TextView) ppView.findViewById(R.id.tv_15_date);
					tv_16_date = (TextView) ppView.findViewById(R.id.tv_16_date);
					tv_17_date = (TextView) ppView.findViewById(R.id.tv_17_date);
					tv_18_date = (TextView) ppView.findViewById(R.id.tv_18_date);
					tv_19_date = (TextView) ppView.findViewById(R.id.tv_19_date);
					tv_20_date = (TextView) ppView.findViewById(R.id.tv_20_date);
					tv_21_date = (TextView) ppView.findViewById(R.id.tv_21_date);
					tv_22_date = (TextView) ppView.findViewById(R.id.tv_22_date);
					tv_23_date = (TextView) ppView.findViewById(R.id.tv_23_date);
					tv_24_date = (TextView) ppView.findViewById(R.id.tv_24_date);
					tv_25_date = (TextView) ppView.findViewById(R.id.tv_25_date);
					tv_26_date = (TextView) ppView.findViewById(R.id.tv_26_date);
					tv_27_date = (TextView) ppView.findViewById(R.id.tv_27_date);
					tv_28_date = (TextView) ppView.findViewById(R.id.tv_28_date);
					tv_29_date = (TextView) ppView.findViewById(R.id.tv_29_date);
					tv_30_date = (TextView) ppView.findViewById(R.id.tv_30_date);
					tv_31_date = (TextView) ppView.findViewById(R.id.tv_31_date);
					tv_32_date = (TextView) ppView.findViewById(R.id.tv_32_date);
					tv_33_date = (TextView) ppView.findViewById(R.id.tv_33_date);
					tv_34_date = (TextView) ppView.findViewById(R.id.tv_34_date);
					tv_35_date = (TextView) ppView.findViewById(R.id.tv_35_date);
					tv_36_date = (TextView) ppView.findViewById(R.id.tv_36_date);
					// Reads Month and Day back from the preferences. The defaults 13 and 0 apply
					// only when the keys are absent.
					intMonth = sp.getInt("Month", 13);
					intDay = sp.getInt("Day", 0);
					// count is handed from cell to cell: each initCal call consumes one
					// calendarList entry while entries remain, so cell N shows entry N-1. With 30
					// entries, cells 1 to 30 are filled, cells 31 to 36 are left as inflated, and
					// count ends at 30.
					int count = 0;
					count = initCal(count, ll_01, tv_01_data, rili_text_01, tv_01_date, rili_iv_01);
					count = initCal(count, ll_02, tv_02_data, rili_text_02, tv_02_date, rili_iv_02);
					count = initCal(count, ll_03, tv_03_data, rili_text_03, tv_03_date, rili_iv_03);
					count = initCal(count, ll_04, tv_04_data, rili_text_04, tv_04_date, rili_iv_04);
					count = initCal(count, ll_05, tv_05_data, rili_text_05, tv_05_date, rili_iv_05);
					count = initCal(count, ll_06, tv_06_data, rili_text_06, tv_06_date, rili_iv_06);
					count = initCal(count, ll_07, tv_07_data, rili_text_07, tv_07_date, rili_iv_07);
					count = initCal(count, ll_08, tv_08_data, rili_text_08, tv_08_date, rili_iv_08);
					count = initCal(count, ll_09, tv_09_data, rili_text_09, tv_09_date, rili_iv_09);
					count = initCal(count, ll_10, tv_10_data, rili_text_10, tv_10_date, rili_iv_10);
					count = initCal(count, ll_11, tv_11_data, rili_text_11, tv_11_date, rili_iv_11);
					count = initCal(count, ll_12, tv_12_data, rili_text_12, tv_12_date, rili_iv_12);
					count = initCal(count, ll_13, tv_13_data, rili_text_13, tv_13_date, rili_iv_13);
					count = initCal(count, ll_14, tv_14_data, rili_text_14, tv_14_date, rili_iv_14);
					count = initCal(count, ll_15, tv_15_data, rili_text_15, tv_15_date, rili_iv_15);
					count = initCal(count, ll_16, tv_16_data, rili_text_16, tv_16_date, rili_iv_16);
					count = initCal(count, ll_17, tv_17_data, rili_text_17, tv_17_date, rili_iv_17);
					count = initCal(count, ll_18, tv_18_data, rili_text_18, tv_18_date, rili_iv_18);
					count = initCal(count, ll_19, tv_19_data, rili_text_19, tv_19_date, rili_iv_19);
					count = initCal(count, ll_20, tv_20_data, rili_text_20, tv_20_date, rili_iv_20);
					count = initCal(count, ll_21, tv_21_data, rili_text_21, tv_21_date, rili_iv_21);
					count = initCal(count, ll_22, tv_22_data, rili_text_22, tv_22_date, rili_iv_22);
					count = initCal(count, ll_23, tv_23_data, rili_text_23, tv_23_date, rili_iv_23);
					count = initCal(count, ll_24, tv_24_data, rili_text_24, tv_24_date, rili_iv_24);
					count = initCal(count, ll_25, tv_25_data, rili_text_25, tv_25_date, rili_iv_25);
					count = initCal(count, ll_26, tv_26_data, rili_text_26, tv_26_date, rili_iv_26);
					count = initCal(count, ll_27, tv_27_data, rili_text_27, tv_27_date, rili_iv_27);
					count = initCal(count, ll_28, tv_28_data, rili_text_28, tv_28_date, rili_iv_28);
					count = initCal(count, ll_29, tv_29_data, rili_text_29, tv_29_date, rili_iv_29);
					count = initCal(count, ll_30, tv_30_data, rili_text_30, tv_30_date, rili_iv_30);
					count = initCal(count, ll_31, tv_31_data, rili_text_31, tv_31_date, rili_iv_31);
					count = initCal(count, ll_32, tv_32_data, rili_text_32, tv_32_date, rili_iv_32);
					count = initCal(count, ll_33, tv_33_data, rili_text_33, tv_33_date, rili_iv_33);
					count = initCal(count, ll_34, tv_34_data, rili_text_34, tv_34_date, rili_iv_34);
					count = initCal(count, ll_35, tv_35_data, rili_text_35, tv_35_date, rili_iv_35);
					count = initCal(count, ll_36, tv_36_data, rili_text_36, tv_36_date, rili_iv_36);
				}
				if(iv_rili != null)
				{
					// 点击返回按钮关闭PopupWindow
					iv_rili.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(ppWindow != null)
							{
								ppWindow.dismiss();
							}
						}
					});
				}
				
				// Cell 1 shows entry 0. Its labelView reads "All" only when that entry has no
				// journalDate and its calendarValue is "All".
				if("All".equals(tv_01_data.getText().toString()))
				{
					ll_01.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							info_list_pb.setVisibility(View.VISIBLE);
							// Unlike the spinner in onActivityCreated, this one keeps the default
							// RESTART mode, so it spins in one direction.
							RotateAnimation ra = new RotateAnimation(0, 360,
									RotateAnimation.RELATIVE_TO_SELF, 0.5f,
									RotateAnimation.RELATIVE_TO_SELF, 0.5f);
							ra.setDuration(1000);
							ra.setRepeatCount(RotateAnimation.INFINITE);
							info_list_pb.startAnimation(ra);
							// The empty journalDate is sent as the date for this request. The
							// reply arrives on mHandler like any other news list and replaces the
							// adapter there. The notifyDataSetChanged below runs before that
							// reply, so it redraws the data already shown, if a list was ever loaded.
							journalDate = "";
							mThread = new Thread(runnable);
							mThread.start();
							if (myPAdapter != null) myPAdapter.notifyDataSetChanged();
							ppWindow.dismiss();
							
						}
					});
				}
				
				
				// Cells 2 to 36 get a listener only when initCal wrote a date into their dateView.
				// Each passes its cell number minus one, the same calendarList index initCal used,
				// so ll_05 calls historyInf(4).
				if(!tv_02_date.getText().toString().isEmpty())
				{
					ll_02.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(1);
						}
					});
				}
				if(!tv_03_date.getText().toString().isEmpty())
				{
					ll_03.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(2);
						}
					});
				}
				if(!tv_04_date.getText().toString().isEmpty())
				{
					ll_04.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(3);
						}
					});
				}
				if(!tv_05_date.getText().toString().isEmpty())
				{
					ll_05.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(4);
						}
					});
				}
				if(!tv_06_date.getText().toString().isEmpty())
				{
					ll_06.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(5);
						}
					});
				}
				if(!tv_07_date.getText().toString().isEmpty())
				{
					ll_07.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(6);
						}
					});
				}
				if(!tv_08_date.getText().toString().isEmpty())
				{
					ll_08.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(7);
						}
					});
				}
				if(!tv_09_date.getText().toString().isEmpty())
				{
					ll_09.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(8);
						}
					});
				}
				if(!tv_10_date.getText().toString().isEmpty())
				{
					ll_10.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(9);
						}
					});
				}
				if(!tv_11_date.getText().toString().isEmpty())
				{
					ll_11.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(10);
						}
					});
				}
				if(!tv_12_date.getText().toString().isEmpty())
				{
					ll_12.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(11);
						}
					});
				}
				if(!tv_13_date.getText().toString().isEmpty())
				{
					ll_13.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(12);
						}
					});
				}
				if(!tv_14_date.getText().toString().isEmpty())
				{
					ll_14.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(13);
						}
					});
				}
				if(!tv_15_date.getText().toString().isEmpty())
				{
					ll_15.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(14);
						}
					});
				}
				if(!tv_16_date.getText().toString().isEmpty())
				{
					ll_16.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(15);
						}
					});
				}
				if(!tv_17_date.getText().toString().isEmpty())
				{
					ll_17.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(16);
						}
					});
				}
				if(!tv_18_date.getText().toString().isEmpty())
				{
					ll_18.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(17);
						}
					});
				}
				if(!tv_19_date.getText().toString().isEmpty())
				{
					ll_19.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(18);
						}
					});
				}
				if(!tv_20_date.getText().toString().isEmpty())
				{
					ll_20.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(19);
						}
					});
				}
				if(!tv_21_date.getText().toString().isEmpty())
				{
					ll_21.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(20);
						}
					});
				}
				if(!tv_22_date.getText().toString().isEmpty())
				{
					ll_22.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(21);
						}
					});
				}
				if(!tv_23_date.getText().toString().isEmpty())
				{
					ll_23.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(22);
						}
					});
				}
				if(!tv_24_date.getText().toString().isEmpty())
				{
					ll_24.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(23);
						}
					});
				}
				if(!tv_25_date.getText().toString().isEmpty())
				{
					ll_25.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(24);
						}
					});
				}
				if(!tv_26_date.getText().toString().isEmpty())
				{
					ll_26.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(25);
						}
					});
				}
				if(!tv_27_date.getText().toString().isEmpty())
				{
					ll_27.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(26);
						}
					});
				}
				if(!tv_28_date.getText().toString().isEmpty())
				{
					ll_28.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(27);
						}
					});
				}
				if(!tv_29_date.getText().toString().isEmpty())
				{
					ll_29.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(28);
						}
					});
				}
				if(!tv_30_date.getText().toString().isEmpty())
				{
					ll_30.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(29);
						}
					});
				}
				if(!tv_31_date.getText().toString().isEmpty())
				{
					ll_31.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(30);
						}
					});
				}
				if(!tv_32_date.getText().toString().isEmpty())
				{
					ll_32.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(31);
						}
					});
				}
				if(!tv_33_date.getText().toString().isEmpty())
				{
					ll_33.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(32);
						}
					});
				}
				if(!tv_34_date.getText().toString().isEmpty())
				{
					ll_34.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(33);
						}
					});
				}
				if(!tv_35_date.getText().toString().isEmpty())
				{
					ll_35.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(34);
						}
					});
				}
				if(!tv_36_date.getText().toString().isEmpty())
				{
					ll_36.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyInf(35);
						}
					});
				}
				
				
			}
		});
		
		//第一次发送请求获取新闻资讯数据
		mThread = new Thread(getInfoAllRunnable);
		mThread.start();

		listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor1 = 	sp.edit();
						// Marks this row as read under today's month and day plus the row
						// position, concatenated as text, so position 3 appends "3" to the
						// four-character prefix. The key follows the position and the current day,
						// not the journal being shown.
						editor1.putInt(month+day+position, 1);
						editor1.commit();
						// Row 0 uses the header layout, whose number view has the id
						// list_info_number. Every other row uses list_info_position, the same ids
						// getView binds.
						if (position == 0) {
							list_info_fenlei = (TextView) view.findViewById(R.id.list_info_fenlei);
							list_info_number = (TextView) view.findViewById(R.id.list_info_number);
							// The mark was committed just above, so setColor receives 1 and draws
							// this row in the read style at once.
							setColor(list_info_fenlei, list_info_number,newBean.result.informationList.get(position).columnId,sp.getInt(month+day+position, 0));
						} else {
							list_info_fenlei = (TextView) view.findViewById(R.id.list_info_fenlei);
							list_info_number = (TextView) view.findViewById(R.id.list_info_position);
							setColor(list_info_fenlei, list_info_number,newBean.result.informationList.get(position).columnId,sp.getInt(month+day+position, 0));

						}
						// Moves the highlight to the tapped row. notifyDataSetChanged rebuilds
						// every visible row, which also repaints the read colours from the
						// preferences.
						myPAdapter.selectIndex = position;
						myPAdapter.notifyDataSetChanged();
						intent = new Intent(getActivity(), NewsInfo.class);
						// NewsInfo gets the list size and position for paging, the story's id and
						// column, the current journalDate and the journal's id taken straight from
						// newBean.
						intent.putExtra("pagerCount", newsCount);
						intent.putExtra("pagerPosition", position);
						intent.putExtra("informationId",
								newBean.result.informationList.get(position).informationId);
						intent.putExtra("column",
								newBean.result.informationList.get(position).column);
						intent.putExtra("journalDate", journalDate);
						intent.putExtra("pagerData", newBean.result.journalId);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.next_in, R.anim.next_out);
					}
				});
		
		// Highlights and recolours like a tap, but reads the existing mark instead of writing one,
		// so a long press alone leaves a row unread.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					list_info_fenlei = (TextView) view.findViewById(R.id.list_info_fenlei);
					list_info_number = (TextView) view.findViewById(R.id.list_info_number);
					setColor(list_info_fenlei, list_info_number,newBean.result.informationList.get(position).columnId,sp.getInt(month+day+position, 0));
				} else {
					list_info_fenlei = (TextView) view.findViewById(R.id.list_info_fenlei);
					list_info_number = (TextView) view.findViewById(R.id.list_info_position);
					setColor(list_info_fenlei, list_info_number,newBean.result.informationList.get(position).columnId,sp.getInt(month+day+position, 0));

				}
					myPAdapter.selectIndex = position;
					myPAdapter.notifyDataSetChanged();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once the calendar is there, the history button shows when the list comes to rest
				// with its first row visible, and it hides while the list moves.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						
					}
					if (view.getFirstVisiblePosition() == 0 && calendar != null) {
						iv_history.setVisibility(View.VISIBLE);
						// Fades the button in over 200 ms. With a repeat count of 0 it plays once,
						// so the repeat mode has no effect.
						AlphaAnimation aa = new AlphaAnimation(0,1); //实例化一个动画对象           
						aa.setDuration(200);//动画的执行时间           
						aa.setRepeatCount(0);//动画的重复次数               
						aa.setRepeatMode(Animation.REVERSE);//设置反向   
						iv_history.startAnimation(aa);
					}
				} else {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						
					}
					// The visibility check keeps the fade-out from replaying on every scroll state
					// change while the button is already hidden.
					if (iv_history.getVisibility() != View.GONE) {
						iv_history.setVisibility(View.GONE);
						AlphaAnimation aa = new AlphaAnimation(1,0); //实例化一个动画对象           
						aa.setDuration(200);//动画的执行时间           
						aa.setRepeatCount(0);//动画的重复次数               
						aa.setRepeatMode(Animation.REVERSE);//设置反向   
						iv_history.startAnimation(aa);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	@Override
	public void onPause() {
		// selectIndex -1 matches no row, so after this every row is drawn white and nothing stays
		// highlighted when the user returns.
		if (myPAdapter != null) {
			myPAdapter.selectIndex = -1;
			myPAdapter.notifyDataSetChanged();
		}
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Each Runnable builds its own URLServer bound to mHandler, and the replies that handleMessage
	 * processes come through it. The fragment state is then touched only on the handler's thread.
	 */
	private Runnable getInfoAllRunnable = new Runnable() {

		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			Log.i("patientId", "patientId="+AppToolKit.patientId);
			// Requests the full news list for the current patient with the login token.
			server.getNewsListAll(token,Integer.valueOf(AppToolKit.patientId));
		}
	};

	/**
	 * journalDate is read when the thread runs, not when the Runnable is created. Callers
	 * therefore set journalDate before calling start.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 发送消息说，我要去网络取数据
			URLServer server = new URLServer(mHandler);
			server.getNewsList(token, journalDate, Integer.valueOf(AppToolKit.patientId));
		}
	};
	
	private Runnable getCalendat = new Runnable() {

		@Override
		public void run() {
			// 发送消息说，我要去网络取数据
			URLServer server = new URLServer(mHandler);
			// Requests the calendar with the login token only. Its reply is handled under case 1.
			server.getCalendar(token);
		}
	};
	static class ViewHolder {
	}

	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 新闻列表数据，随后请求日历
			case 0:
				// The calendar request starts after execute, whether execute accepted the reply or
				// only showed the failure toast. Every news reply therefore refreshes the
				// calendar.
				execute(msg);
				mThread = new Thread(getCalendat);
				mThread.start();
				break;
			// 日历数据
			case 1:
				executeCalendar(msg);
				break;
			// Handled exactly like case 0.
			case 2:
				execute(msg);
				mThread = new Thread(getCalendat);
				mThread.start();
				break;
			default:
				break;
			}
		}

		// Accepts a reply only when its "code" field reads "0". newBean, list, newsCount and
		// pagerData then all come from that one reply. The raw JSON is stored in dao under the
		// journal's date, the key the calendar reads it by. A new adapter is set rather than
		// notifying the old one, so selectIndex restarts at 0. Any other code shows a toast and
		// keeps the current list. Only JSONException is caught, and msg.obj is read with toString,
		// so a null payload throws.
		private void execute(Message msg) {
			try {
				// msg.obj is parsed again from its string form, so any object whose toString is a
				// JSON object is accepted.
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					Gson gson = new Gson();
					newBean = gson.fromJson(msgJson.toString(),
							InfoListBean.class);
					// newsCount later becomes NewsInfo's pagerCount.
					newsCount = newBean.result.informationList.size();		//计算新闻条数
					list = newBean.result.informationList;			//把请求到的条目放入本地
					pagerData = newBean.result.journalId;
					dao.add(newBean.result.journalDate, msgJson.toString());
					// Setting a fresh adapter makes the ListView call getView again, and binding
					// row 0 there is what hides the spinner.
					myPAdapter = new MyPAdapter();
					listView.setAdapter(myPAdapter);
				} else {
					Toast.makeText(getActivity(), "获取新闻失败。", Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The calendar is replaced only on code "0", and the history button that opens it shows
		// from then on. Otherwise it keeps its previous value, which is null until the first good
		// reply.
		private void executeCalendar(Message msg) {
			try {
				// Logs the full calendar reply before the code check.
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				Log.i("calendar",msgJson.toString());
				if (msgJson.get("code").toString().equals("0")) {
					Gson gson = new Gson();
					calendar = gson.fromJson(msgJson.toString(),
							Calendar.class);
					// The button is shown here even if the list is scrolled away from the top. The
					// scroll listener hides it again on the next movement.
					iv_history.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Binds newBean's stories. Row 0 is a header with the journal's date, thumbnail and first
	 * story, and every other row is a numbered story. Binding row 0 also ends the loading spinner.
	 */
	class MyPAdapter extends BaseAdapter {
		// 记录选定的哪个item
		int selectIndex;
		// 用于显示两种不同item的布局
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;

		@Override
		public int getCount() {
			// Returns 0 before the first journal arrives, so the list draws no rows and getView is
			// not called.
			if (newBean != null) {
				return newBean.result.informationList.size();
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two view types let the ListView recycle header views and story views separately.
		 */
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_1;
			} else {
				return TYPE_2;
			}
		}

		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Both the convertView == null branch and the other branch inflate a new row and bind it
		 * the same way, and the second also logs the source. Each binding overwrites the shared
		 * row-view fields, so after a layout pass they refer to the last row bound.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View view;
			// column ends up holding the column of the last row bound.
			column = newBean.result.informationList.get(position).column;
			if (convertView == null) {
				switch (type) {
				case TYPE_1:
					view = View.inflate(getActivity(),
							R.layout.item_fragmentlist_test, null);
					list_info_fenlei = (TextView) view.findViewById(R.id.list_info_fenlei);
					info_list_title = (TextView) view.findViewById(R.id.info_list_title);
					info_list_count = (TextView) view.findViewById(R.id.info_list_count);
					info_header_month = (TextView) view.findViewById(R.id.info_header_month);
					info_header_data = (TextView) view.findViewById(R.id.info_header_data);
					back_fl = (FrameLayout) view.findViewById(R.id.back_fl);
					iv_header = (ImageView) view.findViewById(R.id.iv_header);
					info_list_from = (TextView) view.findViewById(R.id.info_list_from);
					list_info_fenlei.setText(newBean.result.informationList.get(0).column);
					info_list_title.setText(newBean.result.informationList.get(0).title);
					info_list_count.setText("已有"+newBean.result.informationList.get(0).visitCount+"人阅读");
					list_info_fenlei = (TextView) view.findViewById(R.id.list_info_fenlei);
					list_info_number = (TextView) view.findViewById(R.id.list_info_number);
					// The read flag comes from the same month+day+position key the click handler
					// writes, so a row tapped earlier today keeps its read style after rebinding.
					setColor(list_info_fenlei, list_info_number,newBean.result.informationList.get(position).columnId,sp.getInt(month+day+position, 0));
					// Reads the journalDate in yyyy-MM-dd form, with characters 8-9 as the day and
					// 5-6 as the month. A date shorter than ten characters would make substring
					// throw. A month outside 01 to 12 leaves the layout's own month text.
					info_header_data.setText(newBean.result.journalDate.substring(8, 10));
					String sMonth = newBean.result.journalDate.substring(5, 7);
					if ("01".equals(sMonth)) {
						info_header_month.setText("January");
					}else if("02".equals(sMonth)){
						info_header_month.setText("February");
					}else if("03".equals(sMonth)){
						info_header_month.setText("March");
					}else if("04".equals(sMonth)){
						info_header_month.setText("April");
					}else if("05".equals(sMonth)){
						info_header_month.setText("May");
					}else if("06".equals(sMonth)){
						info_header_month.setText("June");
					}else if("07".equals(sMonth)){
						info_header_month.setText("July");
					}else if("08".equals(sMonth)){
						info_header_month.setText("August");
					}else if("09".equals(sMonth)){
						info_header_month.setText("September");
					}else if("10".equals(sMonth)){
						info_header_month.setText("October");
					}else if("11".equals(sMonth)){
						info_header_month.setText("November");
					}else if("12".equals(sMonth)){
						info_header_month.setText("December");
					}
					// The thumbnail is loaded only when the journal names one. Otherwise iv_header
					// keeps the layout's image.
					if (!newBean.result.journalThumbnail.isEmpty()) {
					BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
					bitmapUtils.display(iv_header,
							newBean.result.journalThumbnail);}
					// The spinner was started by onActivityCreated, the All cell or historyInf. It
					// stops when a header row is bound, which happens whenever a journal with at
					// least one story is shown.
					info_list_pb.clearAnimation();
					info_list_pb.setVisibility(View.GONE);
					// Shows the history button only after a calendar has been parsed, matching the
					// rule in executeCalendar.
					if (calendar != null) iv_history.setVisibility(View.VISIBLE);
					info_list_from.setText("来源："+newBean.result.informationList.get(0).source);
					break;
				case TYPE_2:
					view = View.inflate(getActivity(), R.layout.item1_fragmentlist_test, null);
					list_info_fenlei = (TextView) view.findViewById(R.id.list_info_fenlei);
					info_list_title = (TextView) view.findViewById(R.id.info_list_title);
					list_info_number = (TextView) view.findViewById(R.id.list_info_position);
					info_list_count = (TextView) view.findViewById(R.id.info_list_count);
					info_list_from = (TextView) view.findViewById(R.id.info_list_from);
					info_list_title.setText(newBean.result.informationList.get(position).title);
					info_list_count.setText("已有"+newBean.result.informationList.get(position).visitCount+"人阅读");
					// The visible number is one-based: position 4 shows "5".
					list_info_number.setText((position + 1) + "");
					info_list_from.setText("来源:"+newBean.result.informationList.get(position).source);
					list_info_fenlei.setText(newBean.result.informationList.get(position).column);
					setColor(list_info_fenlei, list_info_number,newBean.result.informationList.get(position).columnId,sp.getInt(month+day+position, 0));
					break;
				default:
					view = View.inflate(getActivity(),
							R.layout.item1_fragmentlist_test, null);
					break;
				}
			} else {
				switch (type) {
				case TYPE_1:
					view = View.inflate(getActivity(),
							R.layout.item_fragmentlist_test, null);
					list_info_fenlei = (TextView) view.findViewById(R.id.list_info_fenlei);
					info_list_title = (TextView) view.findViewById(R.id.info_list_title);
					info_list_count = (TextView) view.findViewById(R.id.info_list_count);
					info_header_month = (TextView) view.findViewById(R.id.info_header_month);
					info_header_data = (TextView) view.findViewById(R.id.info_header_data);
					back_fl = (FrameLayout) view.findViewById(R.id.back_fl);
					iv_header = (ImageView) view.findViewById(R.id.iv_header);
					info_list_from = (TextView) view.findViewById(R.id.info_list_from);
					list_info_fenlei.setText(newBean.result.informationList.get(0).column);
					info_list_title.setText(newBean.result.informationList.get(0).title);
					info_list_count.setText("已有"+newBean.result.informationList.get(0).visitCount+"人阅读");
					list_info_fenlei = (TextView) view.findViewById(R.id.list_info_fenlei);
					list_info_number = (TextView) view.findViewById(R.id.list_info_number);
					setColor(list_info_fenlei, list_info_number,newBean.result.informationList.get(position).columnId,sp.getInt(month+day+position, 0));
					info_header_data.setText(newBean.result.journalDate.substring(8, 10));
					String sMonth = newBean.result.journalDate.substring(5, 7);
					if ("01".equals(sMonth)) {
						info_header_month.setText("January");
					}else if("02".equals(sMonth)){
						info_header_month.setText("February");
					}else if("03".equals(sMonth)){
						info_header_month.setText("March");
					}else if("04".equals(sMonth)){
						info_header_month.setText("April");
					}else if("05".equals(sMonth)){
						info_header_month.setText("May");
					}else if("06".equals(sMonth)){
						info_header_month.setText("June");
					}else if("07".equals(sMonth)){
						info_header_month.setText("July");
					}else if("08".equals(sMonth)){
						info_header_month.setText("August");
					}else if("09".equals(sMonth)){
						info_header_month.setText("September");
					}else if("10".equals(sMonth)){
						info_header_month.setText("October");
					}else if("11".equals(sMonth)){
						info_header_month.setText("November");
					}else if("12".equals(sMonth)){
						info_header_month.setText("December");
					}
					if (!newBean.result.journalThumbnail.isEmpty()) {
					BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
					bitmapUtils.display(iv_header,
							newBean.result.journalThumbnail);
					}
					info_list_pb.clearAnimation();
					info_list_pb.setVisibility(View.GONE);
					if (calendar != null) iv_history.setVisibility(View.VISIBLE);
					info_list_from.setText("来源："+newBean.result.informationList.get(0).source);
					break;
				case TYPE_2:
					view = View.inflate(getActivity(), R.layout.item1_fragmentlist_test, null);
					list_info_fenlei = (TextView) view.findViewById(R.id.list_info_fenlei);
					info_list_title = (TextView) view.findViewById(R.id.info_list_title);
					list_info_number = (TextView) view.findViewById(R.id.list_info_position);
					info_list_count = (TextView) view.findViewById(R.id.info_list_count);
					info_list_from = (TextView) view.findViewById(R.id.info_list_from);
					info_list_title.setText(newBean.result.informationList.get(position).title);
					info_list_count.setText("已有"+newBean.result.informationList.get(position).visitCount+"人阅读");
					list_info_number.setText((position + 1) + "");
					info_list_from.setText("来源:"+newBean.result.informationList.get(position).source);
					list_info_fenlei.setText(newBean.result.informationList.get(position).column);
					setColor(list_info_fenlei, list_info_number,newBean.result.informationList.get(position).columnId,sp.getInt(month+day+position, 0));
					Log.i("aaaaInfoFrag",newBean.result.informationList.get(position).source);
					break;
				default:
					view = View.inflate(getActivity(),
							R.layout.item1_fragmentlist_test, null);
					break;
				}
			}
			// The highlight colours are the setColor colours for columnId 1 to 8 in order, with
			// alpha 0x77, matched here by column name instead of id. A selected row whose column
			// name is not in this list keeps its layout background.
			if (selectIndex == position) {
				column = newBean.result.informationList.get(position).column;
				if ("独家资讯".equals(column)) {
					view.setBackgroundColor(Color.parseColor("#77008573"));
					
				} else if ("学术动态".equals(column)) {
					view.setBackgroundColor(Color.parseColor("#77f3715c"));
					
				} else if ("临床研究".equals(column)) {
					view.setBackgroundColor(Color.parseColor("#77228fbd"));
					
				} else if ("业内新闻".equals(column)) {
					view.setBackgroundColor(Color.parseColor("#77de3163"));
					
				} else if ("会议动态".equals(column)) {
					view.setBackgroundColor(Color.parseColor("#77fdb933"));
					
				} else if ("经典病例".equals(column)) {
					view.setBackgroundColor(Color.parseColor("#776f599c"));
					
				} else if ("医心评论".equals(column)) {
					view.setBackgroundColor(Color.parseColor("#77004666"));
					
				} else if ("指南".equals(column)) {
					view.setBackgroundColor(Color.parseColor("#7715ad66"));
					
				}
				if (position == 0) {
					if ("独家资讯".equals(column)) {
					}
				}
			}else if((selectIndex - 1 == position)||(position == 0)){
				view.setBackgroundColor(Color.parseColor("#ffffff"));
			}else{
				view.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			return view;
		}
	}
	/**
	 * Fills one calendar cell from calendarList entry count and returns the index for the next
	 * cell. Requires calendar to have been parsed by the handler's case 1. An entry without a
	 * journalDate is a label: its calendarValue goes into labelView. An entry with a date shows
	 * calendarValue in valueView and the date in dateView. The dateView text later decides
	 * whether the cell gets a click listener.
	 */
	public int initCal(int count,LinearLayout ll,TextView labelView,TextView valueView,TextView dateView,ImageView iv)
	{
		// Once the entries run out, count stays the same, so this cell and every later cell are
		// left untouched and keep their layout visibility.
		if(count < calendar.result.calendarList.size())
		{
			ll.setVisibility(View.VISIBLE);
			if(calendar.result.calendarList.get(count).journalDate != null)
			{
				// setClickable only lets the container take taps. The click listener itself is
				// attached in the popup code, based on dateView.
				ll.setClickable(true);
				Gson gson = new Gson();
				// The cached journal for this cell goes into a local newBean, so the list's own
				// journal, which the adapter and the click handlers read, stays as it is.
				// Gson returns null for a null string, so a missed lookup gives null.
				InfoListBean newBean = gson.fromJson(dao.select(calendar.result.calendarList.get(count).journalDate),
						InfoListBean.class);
				if(newBean != null)
				{
					// The icon follows the first story's columnId. For example, a cached journal
					// whose first story has columnId 3 shows blue_none.
					newsType = newBean.result.informationList.get(0).columnId;
					setCalendarIcon(iv, newsType);
					valueView.setText(calendar.result.calendarList.get(count).calendarValue);
					dateView.setText(calendar.result.calendarList.get(count).journalDate);
				}else{
					// A journal missing from dao shows deep_green_none, the same icon setCalendarIcon
					// gives columnId 1.
					iv.setImageResource(R.drawable.deep_green_none);
					valueView.setText(calendar.result.calendarList.get(count).calendarValue);
					dateView.setText(calendar.result.calendarList.get(count).journalDate);
				}
			}else{
				labelView.setText(calendar.result.calendarList.get(count).calendarValue);
			}
			count++;
		}
		return count;
	}
	/**
	 * Opens the journal of calendarList entry position. A journal found in dao is parsed and shown
	 * at once. Otherwise it is requested through runnable and shown when mHandler receives the
	 * reply. Requires calendar and ppWindow to be set.
	 */
	public void historyInf(int position)
	{
		// A journal is looked up in dao by its date. It is present only if execute accepted it
		// before, in this or an earlier session.
		String news = dao.select(calendar.result.calendarList.get(position).journalDate);			
		if(news == null)
		{
			info_list_pb.setVisibility(View.VISIBLE);
			RotateAnimation ra = new RotateAnimation(0, 360,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(1000);
			ra.setRepeatCount(RotateAnimation.INFINITE);
			info_list_pb.startAnimation(ra);
			// journalDate is set before the thread starts because runnable reads it when it runs.
			// The reply then goes through execute, which caches this journal and triggers a
			// calendar refresh.
			journalDate = calendar.result.calendarList.get(position).journalDate;
			mThread = new Thread(runnable);
			mThread.start();
			// This notify repaints the journal already shown. The requested one replaces it when
			// the reply arrives.
			if (myPAdapter != null) myPAdapter.notifyDataSetChanged();
			ppWindow.dismiss();
		}else{
			Gson gson = new Gson();
			// The cached route swaps the journal directly, with no network call and no calendar
			// refresh. The new adapter rebinds row 0, which hides any running spinner.
			newBean = gson.fromJson(news,
					InfoListBean.class);
			journalDate = calendar.result.calendarList.get(position).journalDate;
			newsCount = newBean.result.informationList.size();		//计算新闻条数
			list = newBean.result.informationList;			//把请求到的条目放入本地
			myPAdapter = new MyPAdapter();
			listView.setAdapter(myPAdapter);
			ppWindow.dismiss();
		}
		
	}
	/**
	 * 按版块类型设置分类和序号的颜色，i为0表示未读
	 */
	public void setColor(TextView columnView,TextView numberView,int type,int i){
		// Columns 1 to 8 each have their own colour and a pair of number backgrounds. textN_1 with
		// coloured text is the unread style (i == 0), and textN_2 with white text is the read
		// style. The column label's colour does not depend on i. For example, type 3 with i = 1
		// gives a #228fbd label and a white number on text3_2.
		if(type == 1){
			columnView.setTextColor(Color.parseColor("#008573"));
				if(i == 0){
					numberView.setTextColor(Color.parseColor("#008573"));
					numberView.setBackgroundResource(R.drawable.text1_1);
				}else{
					numberView.setBackgroundResource(R.drawable.text1_2);
					numberView.setTextColor(Color.parseColor("#ffffff"));
				}
			}else if(type == 2){
			columnView.setTextColor(Color.parseColor("#f3715c"));
			if(i == 0){
				numberView.setBackgroundResource(R.drawable.text2_1);
				numberView.setTextColor(Color.parseColor("#f3715c"));
			}else{
				numberView.setBackgroundResource(R.drawable.text2_2);
				numberView.setTextColor(Color.parseColor("#ffffff"));
			}
		}else if(type == 3){
			columnView.setTextColor(Color.parseColor("#228fbd"));
			if(i == 0){
				numberView.setBackgroundResource(R.drawable.text3_1);
				numberView.setTextColor(Color.parseColor("#228fbd"));
			}else{
				numberView.setBackgroundResource(R.drawable.text3_2);
				numberView.setTextColor(Color.parseColor("#ffffff"));
			}
		}else if(type == 4){
			columnView.setTextColor(Color.parseColor("#de3163"));
			if(i == 0){
				numberView.setBackgroundResource(R.drawable.text4_1);
				numberView.setTextColor(Color.parseColor("#de3163"));
			}else{
				numberView.setBackgroundResource(R.drawable.text4_2);
				numberView.setTextColor(Color.parseColor("#ffffff"));
			}
		}else if(type == 5){
			columnView.setTextColor(Color.parseColor("#fdb933"));
			if(i == 0){
				numberView.setBackgroundResource(R.drawable.text5_1);
				numberView.setTextColor(Color.parseColor("#fdb933"));
			}else{
				numberView.setBackgroundResource(R.drawable.text5_2);
				numberView.setTextColor(Color.parseColor("#ffffff"));
			}
		}else if(type == 6){
			columnView.setTextColor(Color.parseColor("#6f599c"));
			if(i == 0){
				numberView.setBackgroundResource(R.drawable.text6_1);
				numberView.setTextColor(Color.parseColor("#6f599c"));
			}else{
				numberView.setBackgroundResource(R.drawable.text6_2);
				numberView.setTextColor(Color.parseColor("#ffffff"));
			}
		}else if(type == 7){
			columnView.setTextColor(Color.parseColor("#004666"));
			if(i == 0){
				numberView.setBackgroundResource(R.drawable.text7_1);
				numberView.setTextColor(Color.parseColor("#004666"));
			}else{
				numberView.setBackgroundResource(R.drawable.text7_2);
				numberView.setTextColor(Color.parseColor("#ffffff"));
			}
		}else if(type == 8){
			columnView.setTextColor(Color.parseColor("#15ad66"));
			if(i == 0){
				numberView.setBackgroundResource(R.drawable.text8_1);
				numberView.setTextColor(Color.parseColor("#15ad66"));
			}else{
				numberView.setBackgroundResource(R.drawable.text8_2);
				numberView.setTextColor(Color.parseColor("#ffffff"));
			}
		}else{
			columnView.setTextColor(Color.parseColor("#15ad66"));
			if(i == 0){
				numberView.setBackgroundResource(R.drawable.text8_1);
				numberView.setTextColor(Color.parseColor("#15ad66"));
			}else{
				numberView.setBackgroundResource(R.drawable.text8_2);
				numberView.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	}
	
	/**
	 * Maps columnId 1 to 8 to one calendar icon each. Any other value falls through to green_none,
	 * the same icon as 8.
	 */
	public void setCalendarIcon(ImageView iv,int type)
	{
		if(1 == type)
		{
			iv.setImageResource(R.drawable.deep_green_none);
		}else if(2 == type)
		{
			iv.setImageResource(R.drawable.red_none);
		}else if(3 == type)
		{
			iv.setImageResource(R.drawable.blue_none);
		}else if(4 == type)
		{
			iv.setImageResource(R.drawable.deep_red_none);
		}else if(5 == type)
		{
			iv.setImageResource(R.drawable.yellow_none);
		}else if(6 == type)
		{
			iv.setImageResource(R.drawable.pink_none);
		}else if(7 == type)
		{
			iv.setImageResource(R.drawable.deep_blue_none);
		}else if(8 == type)
		{
			iv.setImageResource(R.drawable.green_none);
		}else{
			iv.setImageResource(R.drawable.green_none);
		}
	}
}
