/*
 * Shows one patient's record. setPatientId starts a background thread whose URLServer call
 * receives mHandler; the handler parses the JSON reply in a message with what 0, fills the text
 * fields, and appends image sections built from three lists to infoDetailContainer. The handler is
 * created with the fragment, so it runs on the thread that constructed it. Call setPatientId only
 * after onActivityCreated, because the reply handling writes to the views bound there and uses
 * itemPerRowCount computed there.
 */
package net.obnenix.yixin.patient.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseFragment;
import net.obnenix.yixin.patient.service.URLServer;
import net.obnenix.yixin.patient.utils.ImageLoader;
import net.obnenix.yixin.patient.utils.LayoutUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientInfoFragment extends BaseFragment {

	private TextView txtUserName;
	private TextView txtUserAge;
	private TextView txtUserSex;
	private TextView txtIsSmoke;
	private TextView txtFamilyHistory;
	private TextView txtDiseaseKind;
	private TextView txtOperateDate;
	private TextView txtOperateDr;
	private TextView txtMainDr;

	private ImageView imgPatient;

	private String patientId;

	/**
	 * Content areas returned by putPatientBaiscLayout; each reply that has a list replaces the
	 * field with a new container.
	 */
	private LinearLayout radiographyContainer;
	private LinearLayout diagnosisContainer;
	private LinearLayout medicineContainer;

	/**
	 * Screen width in dp, used only to compute itemPerRowCount.
	 */
	private int imageContainerWidth = 0;
	/**
	 * Side of each square thumbnail in dp. The row math adds 10 to it for the gap, and the item
	 * layout uses it as its fixed height.
	 */
	private static final int WIDTH_IMAGE_ITEM = 80;
	/**
	 * Number of thumbnails per row, set once in onActivityCreated and read for every list in the
	 * reply.
	 */
	private int itemPerRowCount = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		View layout = inflater.inflate(R.layout.fragment_patient_infodetails,
				container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() returns the view from onCreateView, so the lookups work here, after
		// onCreateView has run.
		imgPatient = (ImageView) getView().findViewById(R.id.imgPatient);
		txtUserName = (TextView) getView().findViewById(R.id.labUserName);
		txtUserAge = (TextView) getView().findViewById(R.id.labUserAge);
		txtUserSex = (TextView) getView().findViewById(R.id.labUserSex);
		txtIsSmoke = (TextView) getView().findViewById(R.id.labIsSmoke);
		txtFamilyHistory = (TextView) getView().findViewById(
				R.id.labFamilyHistory);
		txtDiseaseKind = (TextView) getView().findViewById(R.id.labDiseaseKind);
		txtOperateDate = (TextView) getView().findViewById(R.id.txtOperateDate);
		txtOperateDr = (TextView) getView().findViewById(R.id.txtOperateDr);
		txtMainDr = (TextView) getView().findViewById(R.id.txtMainDr);

		WindowManager winManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		winManager.getDefaultDisplay().getMetrics(displayMetrics);
		imageContainerWidth = LayoutUtil.px2dip(getActivity(),
				displayMetrics.widthPixels); // 屏幕宽度(dp)
		// Each thumbnail takes 90 units: 80 for the image and 10 for the gap. A 360 dp screen
		// gives floor(360 / 90) = 4 per row. A screen narrower than 90 dp gives 0, and then each
		// image starts its own row.
		itemPerRowCount = (int) Math.floor((float) imageContainerWidth
				/ (float) (WIDTH_IMAGE_ITEM + 10)); // 计算每行放几个
	}

	/**
	 * Stores the id before starting the thread, so the runnable reads the new value. Each call
	 * starts another request.
	 */
	public void setPatientId(String patientId) {
		this.patientId = patientId;
		mThread = new Thread(runnable);
		mThread.start();
	}

	/**
	 * Runs on mThread so the network request stays off the handler's thread. It sends the global
	 * token and the current doctor's id along with patientId.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.getPatientInfo(AppToolKit.token, AppToolKit.doctor.getId(),
					patientId);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled; any other value is ignored.
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// Comparing the toString() form accepts code whether the server sends it as the
				// number 0 or the string "0". Any other code shows the server's message in a toast
				// instead.
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject resultJson = new JSONObject(msgJson.get("result")
							.toString());
					txtUserName.setText(resultJson.getString("name"));
					txtUserAge.setText(resultJson.getString("age") + "岁");
					txtUserSex.setText(resultJson.getString("sex"));
					// isSmoke and familyMedicalHistory are 1 for 有, 2 for 无 and 0 when unset.
					if (!resultJson.getString("isSmoke").equals("1")) {
						txtIsSmoke.setText(R.string.no);
					} else {
						txtIsSmoke.setText(R.string.yes);
					}
					// As with smoking, only "1" counts as having a family history.
					if (resultJson.getString("familyMedicalHistory").equals(
							"1")) {
						txtFamilyHistory.setText(R.string.have);
					} else {
						txtFamilyHistory.setText(R.string.notHave);
					}
					txtDiseaseKind.setText(AppToolKit.diseaseKindMap
							.get(resultJson.getString("caseTypeId")));

					// A missing key shows the notset string instead of leaving the layout's
					// default text.
					if (resultJson.has("surgeryTime")) {
						txtOperateDate.setText(resultJson
								.getString("surgeryTime"));
					} else {
						txtOperateDate.setText(getResources().getString(
								R.string.notset));
					}
					if (resultJson.has("operationerName")) {
						txtOperateDr.setText(resultJson
								.getString("operationerName"));
					} else {
						txtOperateDr.setText(getResources().getString(
								R.string.notset));
					}
					if (resultJson.has("doctorName")) {
						txtMainDr.setText(resultJson.getString("doctorName"));
					} else {
						txtMainDr
								.setText(getResources().getString(R.string.notset));
					}

					new ImageLoader(imgPatient,
							resultJson.getString("headThumb"));

					// One 80 dp square LayoutParams, converted to pixels, shared by every
					// thumbnail in all three sections.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutUtil.dip2px(getActivity(),
									WIDTH_IMAGE_ITEM), LayoutUtil.dip2px(
									getActivity(), WIDTH_IMAGE_ITEM));
					// Radiography
					if (resultJson.getString("radiographyList") != null
							&& resultJson.getString("radiographyList").length() > 2) {
						// Sections are appended to infoDetailContainer after whatever it already
						// holds. Nothing here removes sections added by an earlier reply.
						LinearLayout layout = (LinearLayout) getActivity()
								.findViewById(R.id.infoDetailContainer);
						radiographyContainer = putPatientBaiscLayout(
								getActivity(), layout, "造影");
						LinearLayout currentRowLaylout = null;
						// getString on an array value returns its JSON text, which is parsed again
						// here. Each element must have a "path" key, or the JSONException ends the
						// handling partway through.
						JSONArray jsonArray = new JSONArray(resultJson.getString("radiographyList").toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = new JSONObject(jsonArray
									.get(i).toString());
							ImageView imageView = new ImageView(getActivity());
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setPadding(0, 0, 10, 0);
							// A new horizontal row starts when none exists yet or the current one
							// holds itemPerRowCount images. With 4 per row, 10 images give rows of
							// 4, 4 and 2.
							if (currentRowLaylout == null
									|| currentRowLaylout.getChildCount() >= itemPerRowCount) {
								currentRowLaylout = new LinearLayout(
										getActivity());
								currentRowLaylout.setPadding(0, 0, 0, 10);
								currentRowLaylout
										.setOrientation(LinearLayout.HORIZONTAL);
								LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								radiographyContainer.addView(currentRowLaylout,
										rowParams);
							}
							currentRowLaylout.addView(imageView, params);
							new ImageLoader(imageView, jsonObject.getString("path"));
						}
					}
					// DIAGNOISE
					if (resultJson.getString("diagnosisList") != null
							&& resultJson.getString("diagnosisList").length() > 2) {
						LinearLayout layout = (LinearLayout) getActivity()
								.findViewById(R.id.infoDetailContainer);
						diagnosisContainer = putPatientBaiscLayout(
								getActivity(), layout, "诊断");
						LinearLayout currentRowLaylout = null;
						JSONArray jsonArray = new JSONArray(resultJson.getString("diagnosisList")
								.toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = new JSONObject(jsonArray
									.get(i).toString());
							ImageView imageView = new ImageView(getActivity());
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setPadding(0, 0, 10, 0);
							if (currentRowLaylout == null
									|| currentRowLaylout.getChildCount() >= itemPerRowCount) {
								currentRowLaylout = new LinearLayout(
										getActivity());
								currentRowLaylout.setPadding(0, 0, 0, 10);
								currentRowLaylout
										.setOrientation(LinearLayout.HORIZONTAL);
								LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								diagnosisContainer.addView(currentRowLaylout,
										rowParams);
							}
							currentRowLaylout.addView(imageView, params);
							new ImageLoader(imageView, jsonObject.getString("path"));
						}
					}
					// Medicine
					if (resultJson.getString("medicineList") != null
							&& resultJson.getString("medicineList").length() > 2) {
						LinearLayout layout = (LinearLayout) getActivity()
								.findViewById(R.id.infoDetailContainer);
						medicineContainer = putPatientBaiscLayout(
								getActivity(), layout, "出院报告");
						LinearLayout currentRowLaylout = null;
						JSONArray jsonArray = new JSONArray(resultJson.getString("medicineList")
								.toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = new JSONObject(jsonArray
									.get(i).toString());
							ImageView imageView = new ImageView(getActivity());
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setPadding(0, 0, 10, 0);
							if (currentRowLaylout == null
									|| currentRowLaylout.getChildCount() >= itemPerRowCount) {
								currentRowLaylout = new LinearLayout(
										getActivity());
								currentRowLaylout.setPadding(0, 0, 0, 10);
								currentRowLaylout
										.setOrientation(LinearLayout.HORIZONTAL);
								LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								medicineContainer.addView(currentRowLaylout,
										rowParams);
							}
							currentRowLaylout.addView(imageView, params);
							new ImageLoader(imageView, jsonObject.getString("path"));
						}
					}

				} else {
					Toast.makeText(getActivity(),
							msgJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				// A parse failure is only logged. Fields already set by this reply keep their new
				// values, and later sections are not built.
				e.printStackTrace();
			}
		}
	};

	/**
	 * 设置图片组件
	 * 
	 * @param context
	 * @param parent
	 * @param title
	 * @return
	 */
	private LinearLayout putPatientBaiscLayout(Context context,
			LinearLayout parent, String title) {
		// 标题

		LinearLayout layout = new LinearLayout(context);
		// The gray strip with the title is added to parent before the content area, so the title
		// appears above it.
		layout.setBackgroundColor(context.getResources()
				.getColor(R.color.gray));
		TextView titleView = new TextView(context);
		titleView.setHeight(LayoutUtil.dip2px(context, 28));
		titleView.setPadding(20, 0, 0, 0);
		titleView.setText(title);
		titleView.setTextColor(context.getResources().getColor(R.color.sysblue));
		titleView.setGravity(Gravity.CENTER);
		layout.addView(titleView);
		parent.addView(layout);

		// The content area is vertical so that callers can stack horizontal rows of thumbnails in
		// it.
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout
				.setBackgroundColor(context.getResources().getColor(R.color.white));
		contentLayout.setPadding(20, 10, 20, 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The content area is returned instead of the title strip, because callers add rows to it.
		parent.addView(contentLayout, params);
		return contentLayout;
	}

	/**
	 * 设置条目组件
	 * 
	 * @param context
	 * @param parent
	 * @param title
	 * @return
	 */
	private LinearLayout putPatientBaiscItemLayout(Context context,
			LinearLayout parent, String title) {

		// Like putPatientBaiscLayout, but with a smaller black title on a different gray.
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(context.getResources().getColor(
				R.color.sysgray));
		TextView titleView = new TextView(context);
		titleView.setHeight(LayoutUtil.dip2px(context, 20));
		titleView.setPadding(30, 0, 0, 0);
		titleView.setText(title);
		titleView.setTextColor(context.getResources().getColor(R.color.black));
		titleView.setTextSize(12);
		titleView.setGravity(Gravity.CENTER);
		layout.addView(titleView);
		parent.addView(layout);

		// Orientation is left at the LinearLayout default, horizontal, so children line up in one
		// row.
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout
				.setBackgroundColor(context.getResources().getColor(R.color.white));
		contentLayout.setPadding(20, 10, 20, 10);
		// The content height is fixed at WIDTH_IMAGE_ITEM dp, one thumbnail high, so it fits a
		// single row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LayoutUtil.dip2px(context, WIDTH_IMAGE_ITEM));
		parent.addView(contentLayout, params);
		return contentLayout;
	}

	/**
	 * 设置标题组件
	 * 
	 * @param context
	 * @param parent
	 * @param title
	 * @return
	 */
	private LinearLayout putPatientBaiscTitleLayout(Context context,
			LinearLayout parent, String title) {
		// Builds only the title strip and returns it, with no content area below.
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(context.getResources()
				.getColor(R.color.gray));
		TextView titleView = new TextView(context);
		titleView.setHeight(LayoutUtil.dip2px(context, 28));
		titleView.setPadding(20, 0, 0, 0);
		titleView.setText(title);
		titleView.setTextColor(context.getResources().getColor(R.color.sysblue));
		titleView.setGravity(Gravity.CENTER);
		layout.addView(titleView);
		parent.addView(layout);
		return layout;
	}
}
