/*
 * Collects the medical images for a new treatment record in seven categories and then submits the
 * record. Tapping an add button leads to an image pick, and onActivityResult turns the chosen
 * content URI into a file path. It then starts a thread that uploads the file through URLServer,
 * and the JSON reply comes back to mHandler on the UI thread. On success, mHandler adds a
 * thumbnail to that category's row, wrapping to a new row when one is full, and stores the
 * server's original path in that category's list. The commit button turns all seven lists into
 * MedicalItems and submits them with the values from the step-one intent; mCommitCheckHandler
 * closes the screen when the reply code is "0".
 */
package net.obnenix.yixin.patient.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseMenuActivity;
import net.obnenix.yixin.patient.bean.MedicalItem;
import net.obnenix.yixin.patient.service.URLServer;
import net.obnenix.yixin.patient.utils.ImageLoader;
import net.obnenix.yixin.patient.utils.LayoutUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mBackContainer and mThread are not declared in this class; they are inherited fields from
 * BaseMenuActivity, and mThread is reused for both uploads and the final submit.
 */
public class NewTreatStep2Activity extends  BaseMenuActivity {

	/** 診療結果圖片容器 */
	LinearLayout treatResultContainer;
	/** 心電圖片容器 */
	LinearLayout cardiogramContainer;
	/** 造影图片容器 */
	LinearLayout radiographyContainer;
	/** 化驗單圖片容器 */
	LinearLayout labSheetContainer;
	/** 影像圖片容器 */
	LinearLayout imagefilmContainer;
	/** 出院報告圖片容器 */
	LinearLayout leaveHosptialReportContainer;
	/** 其他圖片容器 */
	LinearLayout othersContainer;
	/** 添加診療結果圖片按钮 */
	private ImageView imgAddTreatResult;
	/** 添加心電圖 */
	private ImageView imgAddCardiogram;
	/** 添加造影 */
	private ImageView imgAddRadiography;
	/** 添加化驗單 */
	private ImageView imgAddLabSheet;
	/** 添加影像 */
	private ImageView imgAddImagefilm;
	/** 添加出院報告 */
	private ImageView imgAddLeaveHosptialReport;
	/** 添加其他 */
	private ImageView imgAddOthers;
	/** 診療時間 */
	private String treatTime;
	/** 複診類型 */
	private int treatType;
	/** 主治醫生ID */
	private String doctorId;
	/**
	 * Passed to addTreatRecord as the raw intent string, unlike patientId and doctorId, which are
	 * parsed to integers.
	 */
	private String hospitalId;
	/**
	 * Read from the "patientId" extra and turned into an int only when the record is submitted.
	 */
	private String patientId;
	/** 手術日期 */
	private String operateDate;
	/** 手術醫生 */
	private String operateDr;
	/** 记录各个上传按钮的索引以便上传回来设置图片不同位置 */
	static int currentUploadIndex;
	/** 存放診療結果圖片路徑 */
	private List<String> treatResultPathList = new ArrayList<String>();
	/** 存放心電圖圖片路徑 */
	private List<String> cardiogramPathList = new ArrayList<String>();
	/** 存放造影圖片路徑 */
	private List<String> radiographyPathList = new ArrayList<String>();
	/** 存放化驗單圖片路徑 */
	private List<String> labSheetPathList = new ArrayList<String>();
	/** 存放影像圖片路徑 */
	private List<String> imagefilmPathList = new ArrayList<String>();
	/** 存放出院報告圖片路徑 */
	private List<String> leaveHosptialReportPathList = new ArrayList<String>();
	/** 存放其他圖片路徑 */
	private List<String> othersPathList = new ArrayList<String>();
	//// 图片展示区域宽度 ///
	private int imageContainerWidth =0;
	/** 每行最大容纳多少个item */
	private int itemPerRowCount = 0;
	/** item的宽度 */
	private static final int WIDTH_IMAGE_ITEM = 60;
	//// 目前上传图片的路径 ///
	private String currentImagePath;

	/**
	 * Wires the title bar, the commit button and the seven add buttons, computes how many
	 * thumbnails fit in a row, and reads the step-one values from the launching intent.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes first;
		// setFeatureInt for the custom title only works after setContentView.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_newtreat2);
		// 设定Title bar样式
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		// 设定title显示文字
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.newTreat);
		// 给后退按钮绑定监听器
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing here drops every collected path, because the lists live only in this
				// activity.
				NewTreatStep2Activity.this.finish();
			}
		});
		
		/** 提交按钮 */
		Button btnCommit = (Button) findViewById(R.id.btnCommit);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is rebuilt on every tap from the seven path lists, in a fixed category
				// order. If no image was uploaded, an empty list is submitted.
				List<MedicalItem> list = new ArrayList<MedicalItem>();
				// Each stored path becomes one MedicalItem, and its typeId is the category's
				// add-button index plus one. For example, the button with index 0 gives "1" and
				// the one with index 6 gives "7".
				if(treatResultPathList.size() > 0){
					for(int i =0; i< treatResultPathList.size(); i++){
						MedicalItem treatResultItem = new MedicalItem();
						treatResultItem.setTypeId("1");
						treatResultItem.setType("诊疗结果");
						treatResultItem.setPath(treatResultPathList.get(i));
						list.add(treatResultItem);
					}
				}
				if(cardiogramPathList.size() > 0){
					for(int i =0; i< cardiogramPathList.size(); i++){
						MedicalItem cardiogramItem = new MedicalItem();
						cardiogramItem.setTypeId("2");
						cardiogramItem.setType("心电图");
						cardiogramItem.setPath(cardiogramPathList.get(i));
						list.add(cardiogramItem);
					}
				}
				if(radiographyPathList.size() > 0){
					for(int i =0; i< radiographyPathList.size(); i++){
						MedicalItem radiographyItem = new MedicalItem();
						radiographyItem.setTypeId("3");
						radiographyItem.setType("造影");
						radiographyItem.setPath(radiographyPathList.get(i));
						list.add(radiographyItem);
					}
				}
				if(labSheetPathList.size() > 0){
					for(int i =0; i< labSheetPathList.size(); i++){
						MedicalItem labSheetItem = new MedicalItem();
						labSheetItem.setTypeId("4");
						labSheetItem.setType("化验单");
						labSheetItem.setPath(labSheetPathList.get(i));
						list.add(labSheetItem);
					}
				}
				if(imagefilmPathList.size() > 0){
					for(int i =0; i< imagefilmPathList.size(); i++){
						MedicalItem imagefilmItem = new MedicalItem();
						imagefilmItem.setTypeId("5");
						imagefilmItem.setType("影像");
						imagefilmItem.setPath(imagefilmPathList.get(i));
						list.add(imagefilmItem);
					}
				}
				if(leaveHosptialReportPathList.size() > 0){
					for(int i =0; i< leaveHosptialReportPathList.size(); i++){
						MedicalItem leaveHosptialReportItem = new MedicalItem();
						leaveHosptialReportItem.setTypeId("6");
						leaveHosptialReportItem.setType("出院报告");
						leaveHosptialReportItem.setPath(leaveHosptialReportPathList.get(i));
						list.add(leaveHosptialReportItem);
					}
				}
				if(othersPathList.size() > 0){
					for(int i =0; i< othersPathList.size(); i++){
						MedicalItem othersItem = new MedicalItem();
						othersItem.setTypeId("7");
						othersItem.setType("其他");
						othersItem.setPath(othersPathList.get(i));
						list.add(othersItem);
					}
				}
				// The network call runs off the UI thread, and its JSON reply comes back through
				// mCommitCheckHandler. doctorId and patientId must be numeric strings,
				// because Integer.valueOf throws NumberFormatException on null or non-digits.
				mThread = new Thread(new Runnable(){
					@Override
					public void run(){
						// 调用webservice
						URLServer server = new URLServer(mCommitCheckHandler);
						
						// 提交数据
						server.addTreatRecord(AppToolKit.token,Integer.valueOf(patientId),
								treatTime, treatType, operateDate, operateDr, list, Integer.valueOf(doctorId), hospitalId);
					}
				});
				mThread.start();
			}
			
		});
		// 获取已经包含过图片的LinearLayout自对象
		treatResultContainer = (LinearLayout) findViewById(R.id.treatResultContainer);
		// These fields start as each category's first row from the layout. execute() repoints them
		// at every newly created row, so they always name the row that currently holds the add
		// button.
		cardiogramContainer = (LinearLayout) findViewById(R.id.cardiogramContainer);
		radiographyContainer = (LinearLayout) findViewById(R.id.radiographyContainer);
		labSheetContainer = (LinearLayout) findViewById(R.id.labSheetContainer);
		imagefilmContainer = (LinearLayout) findViewById(R.id.imagefilmContainer);
		leaveHosptialReportContainer = (LinearLayout) findViewById(R.id.leaveHosptialReportContainer);
		othersContainer = (LinearLayout) findViewById(R.id.othersContainer);
		
		/** 给添加診療結果图片按钮绑定监听器 */
		imgAddTreatResult = (ImageView) findViewById(R.id.imgAddResultImage);
		/** 给添加心电图按钮绑定监听器 */
		imgAddCardiogram = (ImageView) findViewById(R.id.imgAddCardiogram);
		/** 给添加造影按钮绑定监听器 */
		imgAddRadiography = (ImageView) findViewById(R.id.imgAddRadiography);
		/** 给添加化驗單按钮绑定监听器 */
		imgAddLabSheet = (ImageView) findViewById(R.id.imgAddLabSheet);
		/** 给添加影像按钮绑定监听器 */
		imgAddImagefilm = (ImageView) findViewById(R.id.imgAddImagefilm);
		/** 给添加出院報告按钮绑定监听器 */
		imgAddLeaveHosptialReport = (ImageView) findViewById(R.id.imgAddLeaveHosptialReport);
		/** 给添加其它按钮绑定监听器 */
		imgAddOthers = (ImageView) findViewById(R.id.imgAddOthers);
		// The index given to each listener matches the case numbers in mHandler's execute()
		// switch, which reads currentUploadIndex, and matches the typeIds used at commit.
		imgAddTreatResult.setOnClickListener(new UploadBtnClickListener(NewTreatStep2Activity.this, 0));
		imgAddCardiogram.setOnClickListener(new UploadBtnClickListener(NewTreatStep2Activity.this, 1));
		imgAddRadiography.setOnClickListener(new UploadBtnClickListener(NewTreatStep2Activity.this, 2));
		imgAddLabSheet.setOnClickListener(new UploadBtnClickListener(NewTreatStep2Activity.this, 3));
		imgAddImagefilm.setOnClickListener(new UploadBtnClickListener(NewTreatStep2Activity.this, 4));
		imgAddLeaveHosptialReport.setOnClickListener(new UploadBtnClickListener(NewTreatStep2Activity.this, 5));
		imgAddOthers.setOnClickListener(new UploadBtnClickListener(NewTreatStep2Activity.this, 6));
		WindowManager winManager = (WindowManager) getApplicationContext().getSystemService(
				this.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		// widthPixels is converted to dp, then divided by 70 (a 60 dp item plus 10). Integer
		// division already truncates, so Math.floor adds nothing. For example, a 360 dp screen
		// gives 360 / 70 = 5 items per row.
		winManager.getDefaultDisplay().getMetrics(metric);
		// //////////// 获取屏幕的宽度 ///////////
		imageContainerWidth = LayoutUtil.px2dip(getApplicationContext(), metric.widthPixels);
		// 计算每一行可以放置的item个数
		itemPerRowCount = (int) Math.floor(imageContainerWidth / (WIDTH_IMAGE_ITEM + 10));
		Intent intent = this.getIntent();
		// treatType defaults to 1 when the extra is missing.
		treatType = intent.getIntExtra("treatType",1);
		treatTime = intent.getStringExtra("treatTime");
		doctorId = intent.getStringExtra("doctorId");
		hospitalId = intent.getStringExtra("hospitalId");
		patientId = intent.getStringExtra("patientId");
		
		// Each branch leaves the field equal to getStringExtra, so a missing extra reaches
		// addTreatRecord as null.
		if(intent.getStringExtra("operateDate") != null){
			operateDate = intent.getStringExtra("operateDate");
		}else{
			operateDate = null;
		}
		if(intent.getStringExtra("operateDrId") != null){
			operateDr = intent.getStringExtra("operateDrId");
		}else{
			operateDr = null;
		}
	}
	
	/////////////// 上传后展示图片 ////////////
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The handler is built while the activity is constructed on the main thread, so
		// handleMessage runs on the UI thread and may touch views. Only what == 0, the upload
		// reply, is acted on.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 上传图片结果---返回json格式的数据
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
		}

		// Expects JSON with "code"; on "0" it reads "result", an object holding "thumbnail" and
		// "original" paths, and otherwise it shows "message".
		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				String code = resultJson.get("code").toString();
				if (code.equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.upload_success, Toast.LENGTH_LONG).show();
					// "result" is turned back into a string and parsed again for each of the two
					// keys read.
					String thumbPath = new JSONObject(resultJson.get("result").toString()).getString("thumbnail");
					String originalPath = new JSONObject(resultJson.get("result").toString()).getString("original");
					// The new thumbnail is placed according to currentUploadIndex. The rule is the
					// same in every case: the add button must stay the last child of the current
					// row.
					ImageView imgExamResultThumb = getEmptyImageView(getApplication());
					//设置图片的宽高
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
							LayoutUtil.dip2px(getApplication(), WIDTH_IMAGE_ITEM),LayoutUtil.dip2px(getApplication(), WIDTH_IMAGE_ITEM));
					// 判断容器image个数是否已经超过规定数量,如果容器个数不够则另起一行展示
					LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
							  ViewGroup.LayoutParams.FILL_PARENT
							, ViewGroup.LayoutParams.WRAP_CONTENT);
					// 处理添加按钮
					ImageView imgAddButton = null;
					// 处理不同的按钮点击
					switch (currentUploadIndex) {
						// Wrap example with itemPerRowCount 5: the row holds 4 thumbnails plus the
						// add button, so it has 5 children and counts as full. The button is
						// removed, the thumbnail fills the full row to 5, and a new row holding
						// only the button is appended under the main container.
						case 0:
							// 如果当前行的图片数量 >= 1行可以容纳个数
							if(treatResultContainer.getChildCount() >= itemPerRowCount){
								// Keeps the full row, because the field is about to point at the
								// new, empty row.
								LinearLayout fullRow = treatResultContainer;
								// 先清除掉加号按钮
								imgAddButton = (ImageView) treatResultContainer.getChildAt(treatResultContainer.getChildCount() - 1);
								treatResultContainer.removeView(imgAddButton);
								// The new row has no children yet, so the index passed to
								// fullRow.addView below is 0 - 1 = -1. LinearLayout treats -1 as
								// "append at the end", which puts the thumbnail where the add
								// button was.
								treatResultContainer = new LinearLayout(getApplicationContext());
								//设置线性布局里的方向属性：水平排列
								treatResultContainer.setOrientation(LinearLayout.HORIZONTAL);
								//设置居中
								treatResultContainer.setGravity(Gravity.CENTER);
								((LinearLayout)findViewById(R.id.treatResultMainContainer)).addView(treatResultContainer, llParams);
								// 缩略图放在已满那一行加号按钮原来的位置
								fullRow.addView(imgExamResultThumb,
										(treatResultContainer.getChildCount() - 1), lp);
							// 如果不超过每行容纳个数, 则直接放入容器
							}else{
								// The index is the add button's position, so the thumbnail goes
								// just before it. On a row holding only the button, this index is
								// 0.
								treatResultContainer.addView(imgExamResultThumb, 
										(treatResultContainer.getChildCount() - 1),lp);
							}
							// 把添加按钮再添加回容器里面
							if(imgAddButton != null){
								// imgAddButton is non-null only after a wrap; the button then
								// moves to the front of the new row, and later thumbnails are
								// inserted before it.
								treatResultContainer.addView(imgAddButton);
							}
							// The original path is stored, not the thumbnail, and it is what
							// commit submits; list order follows the order of successful uploads.
							treatResultPathList.add(originalPath);
							break;
						// Same placement as case 0, using the cardiogram rows; at commit these
						// paths get typeId "2".
						case 1:
							// 如果当前行的图片数量 >= 1行可以容纳个数
							if(cardiogramContainer.getChildCount() >= itemPerRowCount){
								LinearLayout fullRow = cardiogramContainer;
								// 先清除掉加号按钮
								imgAddButton = (ImageView) cardiogramContainer.getChildAt(cardiogramContainer.getChildCount() - 1);
								cardiogramContainer.removeView(imgAddButton);
								cardiogramContainer = new LinearLayout(getApplicationContext());
								//设置线性布局里的方向属性：水平排列
								cardiogramContainer.setOrientation(LinearLayout.HORIZONTAL);
								//设置居中
								cardiogramContainer.setGravity(Gravity.CENTER);
								((LinearLayout)findViewById(R.id.cardiogramMainContainer)).addView(cardiogramContainer, llParams);
								// 缩略图放在已满那一行加号按钮原来的位置
								fullRow.addView(imgExamResultThumb,
										(cardiogramContainer.getChildCount() - 1), lp);
							// 如果不超过每行容纳个数, 则直接放入容器
							}else{
								cardiogramContainer.addView(imgExamResultThumb, 
										(cardiogramContainer.getChildCount() - 1),lp);
							}
							// 把添加按钮再添加回容器里面
							if(imgAddButton != null){
								cardiogramContainer.addView(imgAddButton);
							}
							cardiogramPathList.add(originalPath);
							break;
						// Same placement as case 0, for the radiography rows (typeId "3").
						case 2:
							// 如果当前行的图片数量 >= 1行可以容纳个数
							if(radiographyContainer.getChildCount() >= itemPerRowCount){
								LinearLayout fullRow = radiographyContainer;
								// 先清除掉加号按钮
								imgAddButton = (ImageView) radiographyContainer.getChildAt(radiographyContainer.getChildCount() - 1);
								radiographyContainer.removeView(imgAddButton);
								radiographyContainer = new LinearLayout(getApplicationContext());
								//设置线性布局里的方向属性：水平排列
								radiographyContainer.setOrientation(LinearLayout.HORIZONTAL);
								//设置居中
								radiographyContainer.setGravity(Gravity.CENTER);
								((LinearLayout)findViewById(R.id.radiographyMainContainer)).addView(radiographyContainer, llParams);
								// 缩略图放在已满那一行加号按钮原来的位置
								fullRow.addView(imgExamResultThumb,
										(radiographyContainer.getChildCount() - 1), lp);
							// 如果不超过每行容纳个数, 则直接放入容器
							}else{
								radiographyContainer.addView(imgExamResultThumb, 
										(radiographyContainer.getChildCount() - 1),lp);
							}
							// 把添加按钮再添加回容器里面
							if(imgAddButton != null){
								radiographyContainer.addView(imgAddButton);
							}
							radiographyPathList.add(originalPath);
							break;
						// Same placement as case 0, for the lab sheet rows (typeId "4").
						case 3:
							// 如果当前行的图片数量 >= 1行可以容纳个数
							if(labSheetContainer.getChildCount() >= itemPerRowCount){
								LinearLayout fullRow = labSheetContainer;
								// 先清除掉加号按钮
								imgAddButton = (ImageView) labSheetContainer.getChildAt(labSheetContainer.getChildCount() - 1);
								labSheetContainer.removeView(imgAddButton);
								labSheetContainer = new LinearLayout(getApplicationContext());
								//设置线性布局里的方向属性：水平排列
								labSheetContainer.setOrientation(LinearLayout.HORIZONTAL);
								//设置居中
								labSheetContainer.setGravity(Gravity.CENTER);
								((LinearLayout)findViewById(R.id.labSheetMainContainer)).addView(labSheetContainer, llParams);
								// 缩略图放在已满那一行加号按钮原来的位置
								fullRow.addView(imgExamResultThumb,
										(labSheetContainer.getChildCount() - 1), lp);
							// 如果不超过每行容纳个数, 则直接放入容器
							}else{
								labSheetContainer.addView(imgExamResultThumb, 
										(labSheetContainer.getChildCount() - 1),lp);
							}
							// 把添加按钮再添加回容器里面
							if(imgAddButton != null){
								labSheetContainer.addView(imgAddButton);
							}
							labSheetPathList.add(originalPath);
							break;
						// Same placement as case 0, for the image film rows (typeId "5").
						case 4:
							// 如果当前行的图片数量 >= 1行可以容纳个数
							if(imagefilmContainer.getChildCount() >= itemPerRowCount){
								LinearLayout fullRow = imagefilmContainer;
								// 先清除掉加号按钮
								imgAddButton = (ImageView) imagefilmContainer.getChildAt(imagefilmContainer.getChildCount() - 1);
								imagefilmContainer.removeView(imgAddButton);
								imagefilmContainer = new LinearLayout(getApplicationContext());
								//设置线性布局里的方向属性：水平排列
								imagefilmContainer.setOrientation(LinearLayout.HORIZONTAL);
								//设置居中
								imagefilmContainer.setGravity(Gravity.CENTER);
								((LinearLayout)findViewById(R.id.imagefilmMainContainer)).addView(imagefilmContainer, llParams);
								// 缩略图放在已满那一行加号按钮原来的位置
								fullRow.addView(imgExamResultThumb,
										(imagefilmContainer.getChildCount() - 1), lp);
							// 如果不超过每行容纳个数, 则直接放入容器
							}else{
								imagefilmContainer.addView(imgExamResultThumb, 
										(imagefilmContainer.getChildCount() - 1),lp);
							}
							// 把添加按钮再添加回容器里面
							if(imgAddButton != null){
								imagefilmContainer.addView(imgAddButton);
							}
							imagefilmPathList.add(originalPath);
							break;
						// Same placement as case 0, for the discharge report rows (typeId "6").
						case 5:
							// 如果当前行的图片数量 >= 1行可以容纳个数
							if(leaveHosptialReportContainer.getChildCount() >= itemPerRowCount){
								LinearLayout fullRow = leaveHosptialReportContainer;
								// 先清除掉加号按钮
								imgAddButton = (ImageView) leaveHosptialReportContainer.getChildAt(leaveHosptialReportContainer.getChildCount() - 1);
								leaveHosptialReportContainer.removeView(imgAddButton);
								leaveHosptialReportContainer = new LinearLayout(getApplicationContext());
								//设置线性布局里的方向属性：水平排列
								leaveHosptialReportContainer.setOrientation(LinearLayout.HORIZONTAL);
								//设置居中
								leaveHosptialReportContainer.setGravity(Gravity.CENTER);
								((LinearLayout)findViewById(R.id.leaveHosptialReportMainContainer)).addView(leaveHosptialReportContainer, llParams);
								// 缩略图放在已满那一行加号按钮原来的位置
								fullRow.addView(imgExamResultThumb,
										(leaveHosptialReportContainer.getChildCount() - 1), lp);
							// 如果不超过每行容纳个数, 则直接放入容器
							}else{
								leaveHosptialReportContainer.addView(imgExamResultThumb, 
										(leaveHosptialReportContainer.getChildCount() - 1),lp);
							}
							// 把添加按钮再添加回容器里面
							if(imgAddButton != null){
								leaveHosptialReportContainer.addView(imgAddButton);
							}
							leaveHosptialReportPathList.add(originalPath);
							break;
						// Same placement as case 0, for the "others" rows (typeId "7").
						case 6:
							// 如果当前行的图片数量 >= 1行可以容纳个数
							if(othersContainer.getChildCount() >= itemPerRowCount){
								LinearLayout fullRow = othersContainer;
								// 先清除掉加号按钮
								imgAddButton = (ImageView) othersContainer.getChildAt(othersContainer.getChildCount() - 1);
								othersContainer.removeView(imgAddButton);
								othersContainer = new LinearLayout(getApplicationContext());
								//设置线性布局里的方向属性：水平排列
								othersContainer.setOrientation(LinearLayout.HORIZONTAL);
								//设置居中
								othersContainer.setGravity(Gravity.CENTER);
								((LinearLayout)findViewById(R.id.othersMainContainer)).addView(othersContainer, llParams);
								// 缩略图放在已满那一行加号按钮原来的位置
								fullRow.addView(imgExamResultThumb,
										(othersContainer.getChildCount() - 1), lp);
							// 如果不超过每行容纳个数, 则直接放入容器
							}else{
								othersContainer.addView(imgExamResultThumb, 
										(othersContainer.getChildCount() - 1),lp);
							}
							// 把添加按钮再添加回容器里面
							if(imgAddButton != null){
								othersContainer.addView(imgAddButton);
							}
							othersPathList.add(originalPath);
							break;
						// For any other index, the thumbnail is attached to no row and no path is
						// stored, though the image load below still runs on the detached view.
						default:
							break;
					}
					/////////// 根据路径给imageview set ///////////
					new ImageLoader(imgExamResultThumb, thumbPath);
				}else{
					// Any code other than "0" shows the server's message, and nothing is added.
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// A malformed reply or a missing key is only logged; the user sees no message.
				e.printStackTrace();
			}
			
		}

	};

	/**
	 * Handles the submit reply on the UI thread; as with mHandler, only what == 0 is acted on.
	 */
	@SuppressLint("HandlerLeak") private Handler mCommitCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 提交诊疗记录结果---返回json格式的数据
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
		}

		private void execute(Message msg) {
			try {
				Log.i("tijiao", "執行上傳");
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// The server message is shown whether or not the submit worked.
				Toast.makeText(getApplicationContext(),
						resultJson.get("message").toString(), Toast.LENGTH_LONG)
						.show();
				// 当成功的时候
				boolean isSuccess = resultJson.get("code").toString().equals("0") ? true
						: false;

				if (isSuccess) {
					// Only code "0" closes the screen. On any other code the activity stays open
					// with all lists intact, so the same data can be submitted again.
					NewTreatStep2Activity.this.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	
	// 返回选取的图片后操作函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Turns the picked image's content URI into a file path and starts the upload thread.
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled: nothing is uploaded and currentImagePath keeps its last value.
		if (resultCode == RESULT_CANCELED) {

		} else {
			// Only request code 0 with RESULT_OK is handled; any other result is ignored.
			if (requestCode == 0) {
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Asks the media provider for the DATA column of the URI, which holds the
					// image's file path.
					Cursor cursor = getApplicationContext().getContentResolver().query(uri, proj,
									null, null, null);
					// Cleared first so that a failed lookup cannot upload the previously picked
					// file again.
					currentImagePath = null;
					if (cursor != null) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// An empty cursor leaves the path null, and the upload runnable then does
						// nothing.
						if (cursor.moveToFirst())
							currentImagePath = cursor.getString(column_index);
						cursor.close();
					}
					Log.i("currentImagePath", "" + currentImagePath);
					
					// The upload runs off the UI thread, and its reply arrives through mHandler,
					// which places the thumbnail.
					mThread = new Thread(runnable);
					mThread.start();
				} 
			}

		}
	}

	/**
	 * Uploads currentImagePath, read from this field when the thread runs; a null or blank path is
	 * skipped silently, with no message.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (currentImagePath != null && !currentImagePath.trim().equals("")) {
				// 调用webservice
				URLServer server = new URLServer(mHandler);
				// 上传图片
				server.updateBizImage(AppToolKit.token, currentImagePath);
			}
		}

	};

	/**
	 * Builds an empty thumbnail view: aspect-preserving bounds, FIT_XY scaling and 10 px of right
	 * padding to space out neighbouring thumbnails. The caller sets its 60 dp size when adding it
	 * to a row.
	 */
	private ImageView getEmptyImageView(Context context) {
		ImageView oImg = new ImageView(context);
		//设置图片等比缩放
		oImg.setAdjustViewBounds(true);
		//设置图片的右内边距
		oImg.setPadding(0, 0, 10, 0);
		//设置图片的缩放方式，拉伸填满
		oImg.setScaleType(ScaleType.FIT_XY);
		return oImg;
	}
}
