/*
 * Shows a patient's treatment history as a vertical timeline inside the host activity. onResume
 * calls setPatientId, which starts a worker thread that asks URLServer for the course list and
 * hands it mHandler. That handler's what-0 case parses the JSON, shows or hides the empty hint,
 * clears patientCourseContainer and adds one row per record built by getMedicalItemLayout. Each
 * row's files are sorted by type in getMedicalDetailMap and laid out as titled groups of tappable
 * thumbnails that open BigPicture. tv_commit is looked up in onActivityCreated and, on each
 * successful reply, wired to open NewTreatStep1Activity for the first patient the application
 * holds.
 */
package net.obnenix.yixin.patient.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.app.MyApplicationCustomer;
import net.obnenix.yixin.patient.base.BaseFragment;
import net.obnenix.yixin.patient.bean.MedicalItem;
import net.obnenix.yixin.patient.infoactivity.BigPicture;
import net.obnenix.yixin.patient.service.URLServer;
import net.obnenix.yixin.patient.utils.ImageLoader;
import net.obnenix.yixin.patient.utils.LayoutUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views tv_commit, tv_tishi and patientCourseContainer are found through getActivity(), so
 * they must exist in the host activity's layout, not only in this fragment's own view.
 */
public class CourseFragment extends BaseFragment {

	
	/**
	 * Targets of mRadiographyHandler, mDiagnosisHandler and mCardiogramHandler, in that order.
	 */
	private LinearLayout radiographyContainer;
	private LinearLayout diagnoseContainer;
	private LinearLayout cardiogramContainer;
	
	
	
	private TextView txtDoctorName;
	private TextView txtDoctorPosition;
	private TextView txtDoctorHospital;
	private TextView txtDiagnoseDate;
	private TextView txtFollowupDate;
	private TextView txtRelationTitle;
	private TextView tv_commit,tv_tishi;
	/**
	 * Width in dp of the left date column. It is also subtracted from the screen width when sizing
	 * the thumbnail rows.
	 */
	private int WIDTH_DIAGNOSIS = 80;
	/**
	 * Extra dp subtracted together with WIDTH_DIAGNOSIS to get the width left for thumbnails.
	 */
	private int WIDTH_PROCESS_GAP = 5;
	/**
	 * Side in dp of each thumbnail. The column count divides by this plus 10.
	 */
	private int WIDTH_IMAGE_ITEM = 70;
	/**
	 * Kept as text and parsed with Integer.valueOf on the request thread, so a non-numeric id
	 * throws there rather than in setPatientId.
	 */
	private String patientId;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * fragment, which is why execute can change views directly. Messages other than what 0 are
	 * ignored.
	 */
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

		// Expects msg.obj to render as JSON with "code", plus "result" on success or "message"
		// otherwise. Only JSONException is caught, so a non-numeric "count" throws out of the
		// handler. A JSON error partway keeps the rows already added. A reply that comes after the
		// fragment has left its activity is dropped.
		private void execute(Message msg) {
			if(getActivity() == null){
				return;
			}
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// The code is compared as text, so both a numeric 0 and a string "0" count as
				// success.
				if(msgJson.get("code").toString().equals("0")){
					// "result" is parsed again from its string form. It must contain
					// "medicalList", or JSONException ends this reply before any rows change.
					JSONObject result =  new JSONObject(msgJson.get("result").toString());
					
					
					JSONArray array = new JSONArray(result.getString("medicalList").toString());	
					// "count" decides once per reply whether the "no records" hint shows.
					if(Integer.valueOf(result.get("count").toString())==0){
						tv_tishi = (TextView)getActivity().findViewById(R.id.tv_tishi);
						tv_tishi.setVisibility(View.VISIBLE);
					}else{
						tv_tishi = (TextView)getActivity().findViewById(R.id.tv_tishi);
						tv_tishi.setVisibility(View.GONE);
					}
					// Each reply replaces the rows shown, so every record appears once.
					((LinearLayout) getActivity().findViewById(R.id.patientCourseContainer)).removeAllViews();
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						
						// The container is looked up again for each record. Setting VERTICAL each
						// time keeps the records stacked top to bottom.
						LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.patientCourseContainer);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layout.setOrientation(LinearLayout.VERTICAL);
						layout.addView(getMedicalItemLayout(getActivity(), json), params);
					}
					
					// The listener is replaced on each successful reply. It reads the patient list
					// at click time, so it picks up changes made after the reply. get(0) needs at
					// least one patient in that list.
					tv_commit.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), NewTreatStep1Activity.class);
							// CLEAR_TOP reuses an NewTreatStep1Activity already in the task and
							// closes those above it, instead of stacking another copy.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("patientId", MyApplicationCustomer.getInstance().getResult().getPatientInfoList().get(0).getId());
							intent.putExtra("patientName", MyApplicationCustomer.getInstance().getResult().getPatientInfoList().get(0).getName());
							startActivity(intent);
						}
					});
				}else{
					// On a non-zero code the rows already shown stay as they were, and only the
					// server's message appears.
					Toast.makeText(getActivity(), msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
				
				
			} catch (JSONException e) {				
				e.printStackTrace();
			}

			
		}
	};

	/**
	 * Wraps the Bitmap in msg.obj in a 100-pixel square image and appends it to
	 * radiographyContainer. The two handlers below do the same for their own containers.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mRadiographyHandler = new Handler(){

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
			// These sizes and the padding are raw pixels, not dp, so the tile's physical size
			// changes with screen density.
			imageView.setMaxHeight(100);
			imageView.setMaxWidth(100);
			imageView.setMinimumHeight(100);
			imageView.setMinimumWidth(100);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			radiographyContainer.addView(imageView);
		}
	};
	
	
	/**
	 * Same tile as mRadiographyHandler, appended to diagnoseContainer.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mDiagnosisHandler = new Handler(){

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
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			diagnoseContainer.addView(imageView);
		}
	};
	
	/**
	 * Same tile as mRadiographyHandler, appended to cardiogramContainer.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mCardiogramHandler = new Handler(){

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
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			cardiogramContainer.addView(imageView);
		}
	};
	
	@Override
	public void onAttach(Activity activity) {		
		super.onAttach(activity);		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View layout = inflater.inflate(R.layout.fragment_patient, container,	false);
		return layout;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		// execute needs this set before the first successful reply. The request only starts in
		// onResume, which comes after onActivityCreated.
		tv_commit = (TextView)getActivity().findViewById(R.id.tv_commit);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads again whenever the tab comes back, so a record committed meanwhile shows.
		setPatientId(AppToolKit.patientId);
	}

	/**
	 * Every call starts a new request thread, and each response replaces the rows.
	 */
	public void setPatientId(String patientId) {		
		this.patientId = patientId;	
		mThread = new Thread(runnable);
		mThread.start();       
	} 
	
	/**
	 * Runs off the main thread so the network call does not block the UI. It reads the patientId
	 * field when it runs, so a later setPatientId call can change the id an earlier thread sends.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.getPatientCourse(AppToolKit.token,Integer.valueOf(patientId));
		}
	};
	
	/**
	 * Builds one timeline row from three parts. First comes a WIDTH_DIAGNOSIS-dp column with the
	 * treatment label and the date. Next is a 10-dp strip holding a 1-dp gray line and a blue dot.
	 * Last is a column with the doctor's name, position and hospital, then the grouped file
	 * thumbnails. A missing date or doctor key shows empty text, while a malformed
	 * medicalDetailList entry throws JSONException.
	 */
	private LinearLayout getMedicalItemLayout(Context context, JSONObject jsonObject) throws JSONException {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(context.getResources().getColor(R.color.white));
		String diagnosisDate = "";
		String doctorName = "";
		String doctorPosition = "";
		String doctorHospital = "";
		if(jsonObject.has("diagnosisDate"))
			diagnosisDate = jsonObject.getString("diagnosisDate").split(" ")[0];
		if(jsonObject.has("doctorName"))
			doctorName = jsonObject.getString("doctorName");
		if(jsonObject.has("doctorPosition"))
			doctorPosition = jsonObject.getString("doctorPosition");
		if(jsonObject.has("doctorHospital"))
			doctorHospital = jsonObject.getString("doctorHospital");
		
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		// This one params object is shared by both text views and by titleLayout itself, so all
		// three are WIDTH_DIAGNOSIS dp wide.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutUtil.dip2px(context, WIDTH_DIAGNOSIS),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView txtTreatDate = new TextView(context);
		txtTreatDate.setHeight(LayoutUtil.dip2px(context, 20));
		txtTreatDate.setText(R.string.treatment);
		txtTreatDate.setTextColor(context.getResources().getColor(R.color.sysblue));
		txtTreatDate.setTextSize(16);
		txtTreatDate.setGravity(Gravity.RIGHT);
		// Padding is in pixels, while the heights go through dip2px.
		txtTreatDate.setPadding(0, 0, 20, 0);
		titleLayout.addView(txtTreatDate, params);
		
		TextView txtDate = new TextView(context);
		txtDate.setHeight(LayoutUtil.dip2px(context, 20));
		txtDate.setText(diagnosisDate);
		txtDate.setTextColor(context.getResources().getColor(R.color.sysgray));
		txtDate.setTextSize(12);
		txtDate.setGravity(Gravity.RIGHT);
		txtDate.setPadding(0, 0, 20, 0);
		titleLayout.addView(txtDate, params);
		layout.addView(titleLayout, params);
		
		// process
		RelativeLayout processLayout = new RelativeLayout(context);
		processLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		View view = new View(context);
		view.setBackgroundColor(getResources().getColor(R.color.sysgray));
		// The MATCH_PARENT height lets the line run the full height of the row, and the row's
		// height comes from the content column.
		RelativeLayout.LayoutParams lineLayoutParam = new RelativeLayout.LayoutParams(LayoutUtil.dip2px(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
		lineLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		processLayout.addView(view, lineLayoutParam);
		
		ImageView imgProess = new ImageView(context);
		RelativeLayout.LayoutParams dotLayoutParam = new RelativeLayout.LayoutParams(LayoutUtil.dip2px(context, 10), LayoutUtil.dip2px(context, 10));
		// The top margin of 30 is in pixels, not dp.
		dotLayoutParam.setMargins(0, 30, 0, 0);
		dotLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imgProess.setImageResource(R.drawable.dot_solid_blue);
		processLayout.addView(imgProess, dotLayoutParam);
		
		// LinearLayout turns these into its own params and keeps the 10-dp width and the
		// full-height stretch.
		RelativeLayout.LayoutParams itemLayoutParam = new RelativeLayout.LayoutParams(LayoutUtil.dip2px(context, 10), LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(processLayout, itemLayoutParam);
		
		// content
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setPadding(20, 0, 0, 0);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lpFullWidth = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lpWrapContent = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		
		TextView textview = new TextView(context);
		textview.setHeight(LayoutUtil.dip2px(context, 20));
		textview.setText(doctorName);
		textview.setTextColor(context.getResources().getColor(R.color.sysgray));
		textview.setTextSize(16);
		contentLayout.addView(textview, lpFullWidth);
		
		LinearLayout llDoctorInfo = new LinearLayout(context);
		llDoctorInfo.setOrientation(LinearLayout.HORIZONTAL);
		llDoctorInfo.setPadding(0, 0, 0, 20);
	    textview = new TextView(context);
		textview.setHeight(LayoutUtil.dip2px(context, 20));
		textview.setText(doctorPosition);
		textview.setTextColor(context.getResources().getColor(R.color.sysgray));
		textview.setTextSize(12);
		llDoctorInfo.addView(textview, lpWrapContent);
		
		textview = new TextView(context);
		textview.setHeight(LayoutUtil.dip2px(context, 20));
		textview.setPadding(20, 0, 0, 0);
		textview.setText(doctorHospital);
		textview.setTextColor(context.getResources().getColor(R.color.sysgray));
		textview.setTextSize(12);
		llDoctorInfo.addView(textview, lpWrapContent);
		
		contentLayout.addView(llDoctorInfo, lpFullWidth);
		
		// Without medicalDetailList the row has no file groups at all.
		if(jsonObject.has("medicalDetailList")){
			List<?>[] array = getMedicalDetailMap(jsonObject.getJSONArray("medicalDetailList"));
			LinearLayout medicalDetailLayout = getMedicalDetailLayout(context, array);
			contentLayout.addView(medicalDetailLayout);
		}

		layout.addView(contentLayout);
		return layout;
	}
	
	/**
	 * Sorts detail entries into seven lists by "type", with index = type - 1; for example type 3
	 * lands in slot 2, radiography. Any other type is dropped. Each entry needs medicalDetailId,
	 * path and description, or JSONException ends the parse. All seven slots are always set,
	 * possibly empty, and each keeps input order.
	 */
	@SuppressWarnings("unchecked")
	private List<?>[] getMedicalDetailMap(JSONArray jsonArray) throws JSONException{
		List<?>[] medicalDetailArray = new ArrayList[7];
		List<MedicalItem> treatReportList = new ArrayList<MedicalItem>();
		List<MedicalItem> cardiogramList = new ArrayList<MedicalItem>();
		List<MedicalItem> radiographyList = new ArrayList<MedicalItem>();
		List<MedicalItem> labSheetList = new ArrayList<MedicalItem>();
		List<MedicalItem> imagefilmList = new ArrayList<MedicalItem>();
		List<MedicalItem> leaveHosptialReportList = new ArrayList<MedicalItem>();
		List<MedicalItem>  othersList = new ArrayList<MedicalItem>();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element is parsed again from its text form, so it must itself be a JSON object.
			JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
			MedicalItem medicalItem = new MedicalItem();
			medicalItem.setId(jsonObject.getString("medicalDetailId"));
			medicalItem.setPath(jsonObject.getString("path"));
			medicalItem.setDescription(jsonObject.getString("description"));
			switch (jsonObject.getInt("type")) {
			case 1:
				treatReportList.add(medicalItem);
				break;
			case 2:
				cardiogramList.add(medicalItem);
				break;
			case 3:
				radiographyList.add(medicalItem);
				break;
			case 4:
				labSheetList.add(medicalItem);
				break;
			case 5:
				imagefilmList.add(medicalItem);
				break;
			case 6:
				leaveHosptialReportList.add(medicalItem);
				break;
			case 7:
				othersList.add(medicalItem);
				break;
			default:
				break;
			}			
		}
		medicalDetailArray[0] = treatReportList;
		medicalDetailArray[1] = cardiogramList;
		medicalDetailArray[2] = radiographyList;
		medicalDetailArray[3] = labSheetList;
		medicalDetailArray[4] = imagefilmList;
		medicalDetailArray[5] = leaveHosptialReportList;
		medicalDetailArray[6] = othersList;
		
		return medicalDetailArray;
	}
	
	/**
	 * Adds one titled group for each non-empty list, in slot order 0 to 6, whatever order the
	 * entries arrived in.
	 */
	private LinearLayout getMedicalDetailLayout(Context context, List<?>[] medicalDetailArray) throws JSONException {
		LinearLayout medicalDetailLayout = new LinearLayout(context);
		medicalDetailLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lpFullWidth = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		medicalDetailLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);  
		DisplayMetrics outMetrics = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(outMetrics); 
		// Screen width in dp minus the date column and the gap. For example, a 360-dp-wide screen
		// gives 360 - 80 - 5 = 275 dp for thumbnails.
		int recordWith = LayoutUtil.px2dip(getActivity(), outMetrics.widthPixels) - WIDTH_DIAGNOSIS - WIDTH_PROCESS_GAP;
		
		if(medicalDetailArray[0].size() > 0) //获取治疗过程单
			medicalDetailLayout.addView(createMedicalItemLayout(context, medicalDetailArray[0], getResources().getText(R.string.treatResult).toString(), recordWith), lpFullWidth);
		if(medicalDetailArray[1].size() > 0) //获取心电图
			medicalDetailLayout.addView(createMedicalItemLayout(context, medicalDetailArray[1], getResources().getText(R.string.cardiogram).toString(), recordWith), lpFullWidth);
		if(medicalDetailArray[2].size() > 0) //获取放射检查
			medicalDetailLayout.addView(createMedicalItemLayout(context, medicalDetailArray[2], getResources().getText(R.string.radiography).toString(), recordWith), lpFullWidth);
		if(medicalDetailArray[3].size() > 0) //化验单 
			medicalDetailLayout.addView(createMedicalItemLayout(context, medicalDetailArray[3], getResources().getText(R.string.labSheet).toString(), recordWith), lpFullWidth);
		if(medicalDetailArray[4].size() > 0) //影像胶片
			medicalDetailLayout.addView(createMedicalItemLayout(context, medicalDetailArray[4], getResources().getText(R.string.imagefilm).toString(), recordWith), lpFullWidth);
		if(medicalDetailArray[5].size() > 0) //出院报告
			medicalDetailLayout.addView(createMedicalItemLayout(context, medicalDetailArray[5], getResources().getText(R.string.leaveHosptialReport).toString(), recordWith), lpFullWidth);
		if(medicalDetailArray[6].size() > 0) //其他
			medicalDetailLayout.addView(createMedicalItemLayout(context, medicalDetailArray[6], getResources().getText(R.string.others).toString(), recordWith), lpFullWidth);
		return medicalDetailLayout;
	}
	
	/**
	 * Lays out a title and then rows of thumbnails, with n thumbnails per row, where n is how many
	 * WIDTH_IMAGE_ITEM + 10 dp slots fit in recordWith.
	 */
	private LinearLayout createMedicalItemLayout(Context context, List<?> medicalItemList, String title, int recordWith)
	{		
		LinearLayout medicalItemLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lpFullWidth = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		medicalItemLayout.setOrientation(LinearLayout.VERTICAL);
		medicalItemLayout.setLayoutParams(lpFullWidth);
		
		LinearLayout.LayoutParams lpWrapContent = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout mTitleLayout = new LinearLayout(context);
		TextView txtTitle = new TextView(context);
		txtTitle.setText(title);
		mTitleLayout.addView(txtTitle);
		medicalItemLayout.addView(mTitleLayout, lpWrapContent);
		
		LinearLayout mImagesLayout = new LinearLayout(context);
		mImagesLayout.setOrientation(LinearLayout.VERTICAL);
		@SuppressWarnings("unchecked")
		List<MedicalItem> medicalItemList2 = (List<MedicalItem>)medicalItemList;
		
		// For example, recordWith 275 gives n = floor(275 / 80) = 3, and 7 items give row = ceil(7
		// / 3) = 3.
		int n = (int) Math.floor(recordWith / (float)(WIDTH_IMAGE_ITEM+10));
		int row = (int) Math.ceil(medicalItemList2.size() / (float)n);		
		LinearLayout mlayout = null;
		for(MedicalItem medicalItem:medicalItemList2){
			// A new row starts only when none exists yet or the current row holds n images. A
			// fresh row is empty, so the remaining passes add nothing, and 7 items with n = 3
			// split 3, 3, 1.
			for (int j = 0; j < row; j++) {
				if (null == mlayout || mlayout.getChildCount() >= n)
				{
					mlayout = new LinearLayout(context);// 先建一个装图片的layout
					mlayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams rowLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					mImagesLayout.addView(mlayout, rowLayoutParam);// 将其现加到主layout里
				}
			}
			ImageView tImageView = new ImageView(context);// 画UI一样的一个ImageView
			// Each thumbnail is a WIDTH_IMAGE_ITEM-dp square, and its 10-pixel right padding makes
			// the gap between images.
			LinearLayout.LayoutParams iconLayoutParam = new LinearLayout.LayoutParams(LayoutUtil.dip2px(context, WIDTH_IMAGE_ITEM),
					LayoutUtil.dip2px(context, WIDTH_IMAGE_ITEM));
			tImageView.setPadding(0, 0, 10, 0);
			tImageView.setScaleType(ImageView.ScaleType.FIT_XY);

			mlayout.addView(tImageView, iconLayoutParam);			
			
			// The view is handed to ImageLoader with the item's path only after it has been placed
			// in its row.
			new ImageLoader(tImageView, medicalItem.getPath());

			
			// Copied into a final local so each click listener opens its own item's path in
			// BigPicture under "PictureURL".
			final String ivpath = medicalItem.getPath();
			tImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BigPicture.class);
					intent.putExtra("PictureURL", ivpath);
					startActivity(intent);
				}
			});
		}
		medicalItemLayout.addView(mImagesLayout, lpFullWidth);
		return medicalItemLayout;
	}
	
	
}
