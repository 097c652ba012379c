/*
 * Fetches a patient's course of treatment on a worker thread and draws it as a vertical timeline
 * of entries built in code. setPatientId starts the request, and mHandler's execute parses the
 * JSON reply and appends one row per entry to the activity's patientCourseContainer. Each row has
 * a date column, a timeline column with a line and a dot, and a content column with the doctor's
 * details and the entry's attachments. getMedicalDetailMap sorts the attachments by their numeric
 * type into seven lists. Each non-empty list becomes a titled grid of thumbnails whose views are
 * handed to ImageLoader.
 */
package net.obnenix.yixin.patient.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseFragment;
import net.obnenix.yixin.patient.bean.MedicalItem;
import net.obnenix.yixin.patient.service.URLServer;
import net.obnenix.yixin.patient.utils.ImageLoader;
import net.obnenix.yixin.patient.utils.LayoutUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病程详情Fragment
 */
public class PatientCourseFragment extends BaseFragment {
	/**
	 * Widths in dp. WIDTH_DIAGNOSIS and WIDTH_PROCESS_GAP are taken off the screen width to get
	 * the room left for thumbnails. WIDTH_IMAGE_ITEM is the side of each square thumbnail.
	 */
	private static final int WIDTH_PROCESS_GAP = 5;
	private static final int WIDTH_DIAGNOSIS = 80;
	private static final int WIDTH_IMAGE_ITEM = 50;	
	
	private String patientId;
	private LinearLayout radiographyContainer;
	private LinearLayout diagnoseContainer;
	private LinearLayout cardiogramContainer;
	
	private TextView txtDoctorName;
	private TextView txtDoctorPosition;
	private TextView txtDoctorHospital;
	private TextView txtFollowupDate;
	private TextView txtDiagnoseDate;
	private TextView txtRelationTitle;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_patient_coursedetails, container, false);
		return layout;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Each call starts a new worker thread that sends another request. A successful reply appends
	 * rows without clearing the container, so calling this twice on the same fragment shows every
	 * entry twice.
	 */
	public void setPatientId(String patientId) {
		this.patientId = patientId;
		mThread = new Thread(runnable);
		mThread.start();
	}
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
		// Expects msg.obj to be the JSON response text. "code" is compared as a string, so 0 and
		// "0" both pass. Any other code shows the server's "message" in a toast. A reply that comes
		// after the fragment has left its activity is dropped.
		private void execute(Message msg) {
			if (getActivity() == null) {
				return;
			}
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if(msgJson.get("code").toString().equals("0")) {
					JSONObject resultJson = new JSONObject(msgJson.get("result").toString());
					// The loop sits inside one try, so a JSONException from any entry stops the
					// rest, while rows added before it stay on screen. A result without
					// medicalList throws here and nothing is drawn.
					JSONArray medicalList = new JSONArray(resultJson.getString("medicalList").toString());
					for(int i = 0; i < medicalList.length(); i++) {
						JSONObject json = medicalList.getJSONObject(i);
						// The container is looked up again on every pass and set vertical, so
						// entries stack top to bottom in the order of the reply.
						LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.patientCourseContainer);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						layout.setOrientation(LinearLayout.VERTICAL);
						layout.addView(getMedicalItemLayout(getActivity(), json), params);
					}
				} else {
					Toast.makeText(getActivity(), msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// Parse failures are only logged, so the user sees no message.
				e.printStackTrace();
			}
		}
	};
	/**
	 * 设置病例图片
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private Handler mRadiographyHandler = new Handler() {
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
			ImageView imageView = new ImageView(getActivity());
			imageView.setBackgroundResource(R.drawable.corners_bg);
			imageView.setImageBitmap((Bitmap)msg.obj);
			imageView.setPadding(0, 0, 10, 0);
			imageView.setMaxHeight(100);
			imageView.setMaxWidth(100);
			imageView.setMinimumHeight(100);
			imageView.setMinimumWidth(100);
			imageView.setScaleType(ScaleType.FIT_XY);
			radiographyContainer.addView(imageView);
		}
	};
	/**
	 * 设置诊断或随访图片
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private Handler mDiagnosisHandler = new Handler() {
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
			ImageView imageView = new ImageView(getActivity());
			imageView.setBackgroundResource(R.drawable.corners_bg);
			imageView.setImageBitmap((Bitmap)msg.obj);
			imageView.setPadding(0, 0, 10, 0);
			imageView.setMaxHeight(100);
			imageView.setMaxWidth(100);
			imageView.setMinimumHeight(100);
			imageView.setMinimumWidth(100);
			imageView.setScaleType(ScaleType.FIT_XY);
			diagnoseContainer.addView(imageView);
		}
	};
	/**
	 * 设置心电图图片
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private Handler mCardiogramHandler = new Handler() {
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
			ImageView imageView = new ImageView(getActivity());
			imageView.setBackgroundResource(R.drawable.corners_bg);
			imageView.setImageBitmap((Bitmap)msg.obj);
			imageView.setPadding(0, 0, 10, 0);
			imageView.setMaxHeight(100);
			imageView.setMaxWidth(100);
			imageView.setMinimumHeight(100);
			imageView.setMinimumWidth(100);
			imageView.setScaleType(ScaleType.FIT_XY);
			cardiogramContainer.addView(imageView);
		}
	};
	/**
	 * Runs on the thread started by setPatientId. Integer.valueOf throws NumberFormatException on
	 * that worker thread if patientId is null or not a decimal integer. URLServer is given
	 * mHandler, whose execute expects a message with what 0 that carries the JSON text.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.getPatientCourse(AppToolKit.token, Integer.valueOf(patientId));
		}
	};
	
	/**
	 * Builds one timeline row from a course entry: a date column WIDTH_DIAGNOSIS wide, a 10 dp
	 * timeline column, and a content column with the doctor's name, position and hospital plus any
	 * grouped attachments. If the date key or a doctor key is missing, that text is left empty.
	 */
	private LinearLayout getMedicalItemLayout(Context context, JSONObject jsonObject) throws JSONException {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(context.getResources().getColor(R.color.white));
		
		//症状初步诊断日期
		String diagnosisDate = "";
		//医生信息
		String doctorName = "";
		String doctorPosition = "";
		String doctorHospital = "";
		
		if(jsonObject.has("diagnosisDate")) {
			// Keeps only the text before the first space, so a date-time string shows just its
			// date part. A value with no space is kept whole.
			diagnosisDate = jsonObject.getString("diagnosisDate").split(" ")[0];
		}
		
		if(jsonObject.has("doctorName")) {
			doctorName = jsonObject.getString("doctorName");
		}
		
		if(jsonObject.has("doctorPosition")) {
			doctorPosition = jsonObject.getString("doctorPosition");
		}
		
		if(jsonObject.has("doctorHospital")) {
			doctorHospital = jsonObject.getString("doctorHospital");
		}
		
		//加入诊断日期
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		// One params object sizes both text views and the column to WIDTH_DIAGNOSIS dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutUtil.dip2px(context, WIDTH_DIAGNOSIS), LayoutParams.WRAP_CONTENT);
		TextView titleView = new TextView(context);
		titleView.setHeight(LayoutUtil.dip2px(context, 20));
		titleView.setText(R.string.treatment);
		titleView.setTextColor(context.getResources().getColor(R.color.sysblue));
		titleView.setTextSize(16);
		titleView.setGravity(Gravity.RIGHT);
		titleView.setPadding(0, 0, 20, 0);
		titleLayout.addView(titleView, params);
		TextView dateView = new TextView(context);
		dateView.setHeight(LayoutUtil.dip2px(context, 20));
		dateView.setText(diagnosisDate);
		dateView.setTextColor(context.getResources().getColor(R.color.sysgray));
		dateView.setTextSize(12);
		dateView.setGravity(Gravity.RIGHT);
		dateView.setPadding(0, 0, 20, 0);
		titleLayout.addView(dateView, params);
		layout.addView(titleLayout, params);
		//加入时间轴
		RelativeLayout processLayout = new RelativeLayout(context);
		processLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		View borderView = new View(context);
		borderView.setBackgroundColor(getResources().getColor(R.color.sysgray));
		// A 1 dp line centred in the column. MATCH_PARENT height makes it span the full height of
		// the row.
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutUtil.dip2px(context, 1), LayoutParams.MATCH_PARENT);
		lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		processLayout.addView(borderView, lineParams);
		ImageView imgProess = new ImageView(context);
		RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(LayoutUtil.dip2px(context, 10), LayoutUtil.dip2px(context, 10));
		// The dot is 10 dp square and pinned to the top of the column. setMargins takes pixels, so
		// its top offset is 30 px, not 30 dp.
		dotParams.setMargins(0, 30, 0, 0);
		dotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imgProess.setImageResource(R.drawable.dot_solid_blue);
		processLayout.addView(imgProess, dotParams);
		RelativeLayout.LayoutParams processParams = new RelativeLayout.LayoutParams(LayoutUtil.dip2px(context, 10), LayoutParams.MATCH_PARENT);
		layout.addView(processLayout, processParams);
		//医生基本信息、诊断处方信息栏
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setPadding(20, 0, 0, 0);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lpFullWidth = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lpWrapContent = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//医生姓名
		TextView nameView = new TextView(context);
		nameView.setHeight(LayoutUtil.dip2px(context, 20));
		nameView.setText(doctorName);
		nameView.setTextColor(context.getResources().getColor(R.color.sysgray));
		nameView.setTextSize(16);
		contentLayout.addView(nameView, lpFullWidth);
		LinearLayout doctorLayout = new LinearLayout(context);
		doctorLayout.setOrientation(LinearLayout.HORIZONTAL);
		doctorLayout.setPadding(0, 0, 0, 20);
		//填充医生职位
		TextView posView = new TextView(context);
		posView.setHeight(LayoutUtil.dip2px(context, 20));
		posView.setText(doctorPosition);
		posView.setTextColor(context.getResources().getColor(R.color.sysgray));
		posView.setTextSize(12);
		doctorLayout.addView(posView, lpWrapContent);
		//填充医生所属医院
		TextView hosptialView = new TextView(context);
		hosptialView.setHeight(LayoutUtil.dip2px(context, 20));
		hosptialView.setPadding(20, 0, 0, 0);
		hosptialView.setText(doctorHospital);
		hosptialView.setTextColor(context.getResources().getColor(R.color.sysgray));
		hosptialView.setTextSize(12);
		doctorLayout.addView(hosptialView, lpWrapContent);
		contentLayout.addView(doctorLayout, lpFullWidth);
		//医嘱明细信息
		if(jsonObject.has("medicalDetailList")) {
			List<?>[] medicalDetailArray = getMedicalDetailMap(jsonObject.getJSONArray("medicalDetailList"));
			contentLayout.addView(getMedicalDetailLayout(context, medicalDetailArray));
		}
		layout.addView(contentLayout);
		return layout;
	}
	
	/**
	 * Sorts an entry's attachments into seven lists, where index n holds type n+1, so type 1 goes
	 * to index 0 and type 7 to index 6. getMedicalDetailLayout relies on this order to pick each
	 * group's title. Items of any other type are dropped. A missing medicalDetailId, path,
	 * description or type throws JSONException, which reaches the catch in execute and stops the
	 * rendering of all remaining entries.
	 */
	private List<?>[] getMedicalDetailMap(JSONArray jsonArray) throws JSONException {
		List<?>[] array = new ArrayList[7];
		List<MedicalItem> treatReportList = new ArrayList<MedicalItem>();//诊疗结果
		List<MedicalItem> cardiogramList = new ArrayList<MedicalItem>();//心电图
		List<MedicalItem> radiographyList = new ArrayList<MedicalItem>();//影像检查
		List<MedicalItem> labSheetList = new ArrayList<MedicalItem>();//化验单
		List<MedicalItem> imagefilmList = new ArrayList<MedicalItem>();//胶片
		List<MedicalItem> leaveHosptialReportList = new ArrayList<MedicalItem>();//出院小结
		List<MedicalItem> othersList = new ArrayList<MedicalItem>();//其他
		
		for(int i = 0; i < jsonArray.length(); i++) {
			// Each element is parsed again from its string form, so every element must itself be a
			// JSON object.
			JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
			MedicalItem item = new MedicalItem();
			item.setId(jsonObject.getString("medicalDetailId"));
			item.setPath(jsonObject.getString("path"));
			item.setDescription(jsonObject.getString("description"));
		
            switch(jsonObject.getInt("type"))
            {
                case 1:
                	treatReportList.add(item);
                    break;
                case 2:
                	cardiogramList.add(item);
                    break;
                case 3:
                	radiographyList.add(item);
                    break;
                case 4:
                	labSheetList.add(item);
                    break;
                case 5:
                	imagefilmList.add(item);
                    break;
                case 6:
                	leaveHosptialReportList.add(item);
                    break;
                case 7:
                	othersList.add(item);
                    break;
                default:
                    break;
            }
		}
		array[0] = treatReportList;
		array[1] = cardiogramList;
		array[2] = radiographyList;
		array[3] = labSheetList;
		array[4] = imagefilmList;
		array[5] = leaveHosptialReportList;
		array[6] = othersList;
		return array;
	}
	/**
	 * Adds one titled block for each non-empty group, always in type order, and gives each block
	 * the width left for thumbnails.
	 */
	private LinearLayout getMedicalDetailLayout(Context context, List<?>[] array) throws JSONException {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lpFullWidth = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setBackgroundColor(context.getResources().getColor(R.color.white));
		//获取屏幕宽度
		WindowManager winManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		winManager.getDefaultDisplay().getMetrics(displayMetrics);
		// Room left for thumbnails in dp: the screen width in pixels is converted with
		// LayoutUtil.px2dip, then the date column and the gap are taken off. On a screen 360 dp
		// wide this gives 360 - 80 - 5 = 275.
		int recordWith = LayoutUtil.px2dip(getActivity(), displayMetrics.widthPixels) - WIDTH_DIAGNOSIS - WIDTH_PROCESS_GAP;
		
		if(array[0].size()>0) {
			layout.addView(createMedicalItemLayout(context, array[0], getResources().getText(R.string.treatResult).toString(), recordWith), lpFullWidth);
		}
		if(array[1].size()>0) {
			layout.addView(createMedicalItemLayout(context, array[1], getResources().getText(R.string.cardiogram).toString(), recordWith), lpFullWidth);
		}
		if(array[2].size()>0) {
			layout.addView(createMedicalItemLayout(context, array[2], getResources().getText(R.string.radiography).toString(), recordWith), lpFullWidth);
		}
		if(array[3].size()>0) {
			layout.addView(createMedicalItemLayout(context, array[3], getResources().getText(R.string.labSheet).toString(), recordWith), lpFullWidth);
		}
		if(array[4].size()>0) {
			layout.addView(createMedicalItemLayout(context, array[4], getResources().getText(R.string.imagefilm).toString(), recordWith), lpFullWidth);
		}
		if(array[5].size()>0) {
			layout.addView(createMedicalItemLayout(context, array[5], getResources().getText(R.string.leaveHosptialReport).toString(), recordWith), lpFullWidth);
		}
		if(array[6].size()>0) {
			layout.addView(createMedicalItemLayout(context, array[6], getResources().getText(R.string.others).toString(), recordWith), lpFullWidth);
		}
		return layout;
	}
	
	/**
	 * Lays out one group as a title above rows of square thumbnails, WIDTH_IMAGE_ITEM dp each. A
	 * new row starts whenever the current one already holds itemPerRowCount views. The caller
	 * passes only non-empty lists of MedicalItem.
	 */
	private LinearLayout createMedicalItemLayout(Context context, List<?> medicalItemList, String title, int contentWidth) {
		LinearLayout itemLaylout = new LinearLayout(context);
		LinearLayout.LayoutParams lpFullWidth = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLaylout.setOrientation(LinearLayout.VERTICAL);
		itemLaylout.setLayoutParams(lpFullWidth);
		LinearLayout.LayoutParams lpWrapContent = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//添加明细信息标题（诊疗结果、心电图、影像检查、化验单.....）
		LinearLayout titleLaylout = new LinearLayout(context);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleLaylout.addView(titleView);
		itemLaylout.addView(titleLaylout, lpWrapContent);
		//添加明细信息内容栏
		LinearLayout imagesLaylout = new LinearLayout(context);
		imagesLaylout.setOrientation(LinearLayout.VERTICAL);
		List<MedicalItem> list = (List<MedicalItem>) medicalItemList;
		//行内子项个数
		int itemPerRowCount = (int)Math.floor(contentWidth / (WIDTH_IMAGE_ITEM + 10.0F));
		// Number of rows: with 9 items at 4 per row, ceil(9 / 4.0) = ceil(2.25) = 3.
		int rowCount = (int)Math.ceil(list.size() / (float)itemPerRowCount);
		
		LinearLayout currentRowLaylout = null;
		for(MedicalItem item : list) {
			// Only the first pass can open a row. A freshly opened row has no children, so later
			// passes find it below the limit. With 4 per row, items 1 to 4 share the first row and
			// item 5 opens the second.
			for(int i=0; i < rowCount; i++) {
				if(currentRowLaylout == null || currentRowLaylout.getChildCount() >= itemPerRowCount) {
					currentRowLaylout = new LinearLayout(context);
					currentRowLaylout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					imagesLaylout.addView(currentRowLaylout, rowParams);
				}
			}
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutUtil.dip2px(context, WIDTH_IMAGE_ITEM), LayoutUtil.dip2px(context, WIDTH_IMAGE_ITEM));
			imageView.setPadding(0, 0, 10, 0);
			imageView.setScaleType(ScaleType.FIT_XY);
			currentRowLaylout.addView(imageView, imageParams);
			// The view is first added to its row and then passed, with the item's path, to
			// ImageLoader. The ImageLoader object itself is not kept.
			new ImageLoader(imageView, item.getPath());
		}
		itemLaylout.addView(imagesLaylout, lpFullWidth);
		return itemLaylout;
	}

}
