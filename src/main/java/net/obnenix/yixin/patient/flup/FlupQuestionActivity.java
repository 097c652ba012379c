/*
 * Runs a follow-up questionnaire one question at a time: it fetches the first question for the
 * operation item passed in the intent, builds widgets for that question's type, records each
 * answer, and fetches the next question by the id that the chosen option points to. Network calls
 * run on background threads through URLServer, and their JSON replies come back through three
 * handlers on the UI thread: one for questions, one for the final submit and one for image
 * uploads. Per-question state is cleared in getNextQuestion and rebuilt when the reply arrives.
 * Once submit mode is reached, the whole answer list is sent as JSON, and a success reply closes
 * the screen with result code 5000.
 */
package net.obnenix.yixin.patient.flup;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.adapter.GridViewAdapter;
import net.obnenix.yixin.patient.app.MyApplicationCustomer;
import net.obnenix.yixin.patient.base.BaseMenuActivity;
import net.obnenix.yixin.patient.bean.LoginReaponse;
import net.obnenix.yixin.patient.dialog.DateTimePickDialogUtil;
import net.obnenix.yixin.patient.imgloader.Util;
import net.obnenix.yixin.patient.parsejson.BaseBean;
import net.obnenix.yixin.patient.parsejson.FlupBean;
import net.obnenix.yixin.patient.parsejson.FlupQuestionBean;
import net.obnenix.yixin.patient.parsejson.UploadImageBean;
import net.obnenix.yixin.patient.service.URLServer;

/**
 * The activity is the listener for clicks, option checks, grid cells and date picks, so every
 * widget built below reports back to the matching method here.
 */
public class FlupQuestionActivity extends BaseMenuActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener,
		DateTimePickDialogUtil.OnTimeSelectListener {

	private TextView id_flup_question_title;
	private LinearLayout id_flup_question_options;
	private Button id_flup_question_next_btn;

	private LayoutInflater mInflater;

	/**
	 * Set by a type 6 question or by checking an option whose next id is "0". While it is set, the
	 * button submits instead of fetching.
	 */
	private boolean isSubmit;
	// True while the next question is being fetched; "next" is ignored until it arrives.
	private boolean isLoading;
	/**
	 * Filled by getAnswerOptions from the chosen option and read by getNextQuestion. It is cleared
	 * when a new question arrives.
	 */
	private String nextQuestionId;// 下一题的ID

	private FlupQuestionBean questionBean;
	/**
	 * One entry per answered question, in answer order. The whole list is serialised with Gson on
	 * submit.
	 */
	private List<AnswerItem> answers = new ArrayList<AnswerItem>();

	private GridViewAdapter mAdaper;
	private List<String> imagePaths = new ArrayList<String>();

	// Checked options in the order they were checked.
	private Set<FlupQuestionBean.FlupOption> selectOptions = new LinkedHashSet<FlupQuestionBean.FlupOption>();
	/**
	 * The questionnaire context from the intent. It supplies the ids for both the first-question
	 * request and the submit request, and it is handed back in the result intent.
	 */
	private FlupBean.FlupOperationItem operationItem;
	/**
	 * The option with empty text for a time, text or image question. getAnswer writes the user's
	 * content into its options field.
	 */
	private FlupQuestionBean.FlupOption editOption;
	/**
	 * The option whose text is "goToNext". It is chosen when a time, text or image question is
	 * left empty, which lets the user skip.
	 */
	private FlupQuestionBean.FlupOption goToNextOption;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that fails to parse leaves the current question on screen. Because isLoading
			// is cleared either way, the user can press next again to retry.
			FlupQuestionBean tempBean = (FlupQuestionBean) BaseBean.jsonToBean(
					msg.obj.toString(), FlupQuestionBean.class);
			isLoading = false;
			if (tempBean != null) {
				nextQuestionId = "";
				questionBean = tempBean;
				upQuestionView();
			}
			super.handleMessage(msg);
		}

	};

	private Handler answerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A code of "0" counts as success. Any other code only shows the server message, and
			// the user stays on the screen.
			BaseBean baseBean = (BaseBean) BaseBean.jsonToBean(msg.obj.toString(), BaseBean.class);
			if (baseBean == null) {
				Util.ToastUtil.show(FlupQuestionActivity.this, "提交失败,请重新提交");
				return;
			}
			Util.ToastUtil.show(FlupQuestionActivity.this,baseBean.message);
			if("0".equals(baseBean.code)){
				Intent intent = new Intent();
				intent.putExtra("operationItem", operationItem);
				setResult(5000, intent);
				finish();
			}
		}
	};

	private Handler imageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UploadImageBean imageBean = (UploadImageBean) BaseBean.jsonToBean(msg.obj.toString(),
					UploadImageBean.class);
			// On success, only the returned thumbnail is passed to the grid adapter.
			if (imageBean != null && imageBean.code.equals("0")) {
				mAdaper.add(imageBean.result.thumbnail);
			} else {
				Util.ToastUtil.show(FlupQuestionActivity.this, "图片上传失败,请重新上传");
			}
		}

	};

	/**
	 * Set by onActivityResult before the upload thread starts, and read by runnable on that
	 * thread.
	 */
	String currentImagePath;
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (currentImagePath != null
					&& !currentImagePath.trim().equals("")) {
				// Runs off the UI thread. The upload reply is delivered to imageHandler.
				URLServer server = new URLServer(imageHandler);
				server.updateImage(AppToolKit.token, currentImagePath);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flup_question);
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.flup_title);
		mBackContainer.setOnClickListener(this);

		id_flup_question_title = (TextView) findViewById(R.id.id_flup_question_title);
		id_flup_question_options = (LinearLayout) findViewById(R.id.id_flup_question_options);
		id_flup_question_next_btn = (Button) findViewById(R.id.id_flup_question_next_btn);
		id_flup_question_next_btn.setOnClickListener(this);

		// A failed cast or read of the extra calls finish(). finish() does not stop the code that
		// follows from running.
		try {
			operationItem = (FlupBean.FlupOperationItem) getIntent()
					.getSerializableExtra("operationItem");
		} catch (Exception e) {
			finish();
		}

		// The first question is requested on a worker thread. Its reply reaches mHandler, which
		// fills questionBean and builds the view.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				URLServer server = new URLServer(mHandler);
				LoginReaponse.Result result = MyApplicationCustomer.getInstance().getResult();
				if (result != null) {
					server.getFlupQuestion(
							result.getToken(),
							operationItem.relationId,
							operationItem.doctorId,
							operationItem.typeId);
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(FlupQuestionActivity.this, "请登录后访问!", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
		thread.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backContainer:
			finish();
			break;
		case R.id.id_flup_question_next_btn:
			// In submit mode every answer gathered so far is sent as one JSON list, with the checked
			// choice that ended the questionnaire; that choice is taken out again after the JSON is
			// made, so a second submit does not send it twice. Otherwise the current answer is
			// recorded first, and the next question is fetched only if there is one.
			if (isSubmit) {
				// The && means getAnswerOptions runs only when options are checked. An end
				// question of type 6 with nothing checked adds no entry.
				boolean chosen = !selectOptions.isEmpty() && getAnswerOptions();
				final String answer = new Gson().toJson(answers);
				if (chosen) answers.remove(answers.size() - 1);
				new Thread(new Runnable() {

					@Override
					public void run() {
						URLServer server = new URLServer(answerHandler);
						LoginReaponse.Result result = MyApplicationCustomer.getInstance().getResult();
						if (result != null) {
							server.completeFlupQuestion(result.token, 
									operationItem.id,
									operationItem.doctorId,
									operationItem.patientId,
									operationItem.typeId,
									result.userId,
									operationItem.medicalExtendId,
									operationItem.relationId,
									operationItem.relationTitle,
									operationItem.relationContent,
									answer);
						}
					}
				}).start();
			} else if (!isLoading) {
				// This records the answer and sets nextQuestionId. It returns false when nothing
				// was checked, typed or picked and no skip option exists.
				if(!getAnswerOptions())
				{
					Util.ToastUtil.show(this, "请回答问题!");
				}else{
					getNextQuestion();// 获取下一题
				}
			}
			break;
		// This case is reached by the row that generateTimeView inflates, since that row's click
		// listener is this activity.
		case R.id.id_flup_answer_time_layout:
			DateTimePickDialogUtil dialogUtil = new DateTimePickDialogUtil();
			dialogUtil.showDateTimePicKDialog(this, this);
			break;
		default:
			break;
		}
	}

	private void upQuestionView() {
		// All four levels must be present. Otherwise the old question stays shown with no change.
		if (questionBean != null
				&& questionBean.result != null
				&& questionBean.result.question != null
				&& questionBean.result.option != null) {
			FlupQuestionBean.FlupQuestion question = questionBean.result.question;
			// The title is shown as the question id, a "、" separator, then the question text.
			id_flup_question_title.setText(question.id + "、" + question.title);
			id_flup_question_next_btn.setText(R.string.next_question);
			// The previous question's widgets are removed before the new ones are added, so only
			// one question is ever shown.
			id_flup_question_options.removeAllViews();
			// 动态生成的控件
			generateOptionView(question.type);
		}
	}

	private void generateOptionView(String type) {
		if (mInflater == null)
			mInflater = LayoutInflater.from(this);
		// The type comes as a string. Integer.parseInt throws NumberFormatException if it is not
		// numeric. Types outside 1 to 6 add no widgets.
		int typeId = Integer.parseInt(type);
		switch (typeId) {
		case 1:// 单选题
			generateRadioGroup();
			break;
		case 2:// 多选题
			generateCheckbox();
			break;
		case 3:// 时间
			generateTimeView();
			break;
		case 4:// 文字
			generateEdittext();
			break;
		case 5:// 图片
			generateImageView();
			break;
		case 6:// 结束
			isSubmit = true;
			id_flup_question_next_btn.setText(R.string.complete_question);
			break;
		default:
			break;
		}
	}

	/**
	 * The buttons share one RadioGroup, so checking one unchecks the last one. That fires
	 * onCheckedChanged(false), which keeps selectOptions at one entry for these questions.
	 */
	private void generateRadioGroup() {
		List<FlupQuestionBean.FlupOption> options = questionBean.result.option;
		RadioGroup radioGroup = (RadioGroup) mInflater.inflate(
				R.layout.flup_radiogrop_item, id_flup_question_options, false);
		for (FlupQuestionBean.FlupOption option : options) {
			RadioButton radioButton = (RadioButton) mInflater.inflate(
					R.layout.flup_radio_item, radioGroup, false);
			radioButton.setText(option.options);
			radioButton.setTag(option);
			radioButton.setOnCheckedChangeListener(this);
			radioGroup.addView(radioButton);
		}
		id_flup_question_options.addView(radioGroup);
	}

	/**
	 * The boxes are independent, so selectOptions can hold several options. getAnswerOptions then
	 * joins them into one answer.
	 */
	private void generateCheckbox() {
		List<FlupQuestionBean.FlupOption> options = questionBean.result.option;
		for (FlupQuestionBean.FlupOption option : options) {
			CheckBox checkBox = (CheckBox) mInflater.inflate(
					R.layout.flup_checkbox_item, id_flup_question_options,
					false);
			checkBox.setText(option.options);
			checkBox.setTag(option);
			checkBox.setOnCheckedChangeListener(this);
			id_flup_question_options.addView(checkBox);
		}
	}

	/**
	 * The loop picks out the skip option ("goToNext") and the free-text option (empty text). If a
	 * skip option exists, the button label changes to next-or-skip.
	 */
	private void generateTimeView() {
		List<FlupQuestionBean.FlupOption> options = questionBean.result.option;
		for (FlupQuestionBean.FlupOption option : options) {
			if (option.options.equals("goToNext")) {
				id_flup_question_next_btn.setText(R.string.next_or_skip_question);
				goToNextOption = option;
			} else if (TextUtils.isEmpty(option.options))
				editOption = option;
		}
		View view = mInflater.inflate(R.layout.flup_time_select_item,
				id_flup_question_options, false);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		TextView timeView = (TextView) view
				.findViewById(R.id.id_flup_answer_time);
		// The date defaults to today in yyyy-MM-dd format, so an untouched time question still
		// yields content and never falls back to skip.
		timeView.setText(format.format(new Date()));

		view.setOnClickListener(this);
		id_flup_question_options.addView(view);
	}

	/**
	 * Uses the same skip and free-text scan as the time view. getAnswer reads the typed text back
	 * by the id of the EditText.
	 */
	private void generateEdittext() {
		List<FlupQuestionBean.FlupOption> options = questionBean.result.option;
		for (FlupQuestionBean.FlupOption option : options) {
			if (option.options.equals("goToNext")) {
				id_flup_question_next_btn.setText(R.string.next_or_skip_question);
				goToNextOption = option;
			} else if (TextUtils.isEmpty(option.options))
				editOption = option;
		}
		View view = mInflater.inflate(R.layout.edittext_item,
				id_flup_question_options, false);
		id_flup_question_options.addView(view);
	}

	private void generateImageView() {
		List<FlupQuestionBean.FlupOption> options = questionBean.result.option;
		for (FlupQuestionBean.FlupOption option : options) {
			if (option.options.equals("goToNext")) {
				id_flup_question_next_btn.setText(R.string.next_or_skip_question);
				goToNextOption = option;
			} else if (TextUtils.isEmpty(option.options))
				editOption = option;
		}
		// The grid shows imagePaths through GridViewAdapter. getAnswer joins the same list with
		// ";" when the answer is read.
		GridView view = (GridView) mInflater.inflate(R.layout.flup_gridview_item , id_flup_question_options, false);
		view.setOnItemClickListener(this);
		mAdaper = new GridViewAdapter(this,-1,imagePaths);
		view.setAdapter(mAdaper);
		id_flup_question_options.addView(view);
	}

	/**
	 * Clears the per-question selections before fetching, so the checks, skip option and images of
	 * the old question cannot leak into the next one.
	 */
	private void getNextQuestion() {
		isLoading = true;
		editOption = null;
		goToNextOption = null;
		selectOptions.clear();
		imagePaths.clear();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				URLServer server = new URLServer(mHandler);
				LoginReaponse.Result result = MyApplicationCustomer.getInstance().getResult();
				if (result != null) {
					// The request is sent only if a question is currently loaded. Otherwise
					// isLoading stays true, because no reply comes to clear it.
					if (questionBean != null&& questionBean.result != null
							&& questionBean.result.question != null
							&& questionBean.result.option != null){
						server.getNextFlupQuestion(result.token, nextQuestionId);
					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(FlupQuestionActivity.this, "请登录后访问!", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
		thread.start();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		FlupQuestionBean.FlupOption option = (FlupQuestionBean.FlupOption) buttonView.getTag();
		if (isChecked) {
			// Checking an option whose next id is "0" ends the questionnaire: the button becomes
			// "complete". Unchecking it goes back to "next question".
			if (option.nextQuestionId.equals("0")) {
				isSubmit = true;
				id_flup_question_next_btn.setText(R.string.complete_question);
			}
			selectOptions.add(option);
		} else {
			if (option.nextQuestionId.equals("0")) {
				isSubmit = false;
				id_flup_question_next_btn.setText(R.string.next_question);
			}
			selectOptions.remove(option);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The condition holds only for the last cell (position equal to count minus 1), so only
		// that cell opens the image picker.
		if (position > mAdaper.getCount() - 2) {
			Intent intent;
			// With AppToolKit.isKitKat, images are picked from the MediaStore collection.
			// Otherwise any openable image content is requested.
			if (AppToolKit.isKitKat) {
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
			} else {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
			}
			startActivityForResult(
					Intent.createChooser(intent,
							getResources().getString(R.string.upload_pic)), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the picker that onItemClick starts. A cancelled pick returns a
		// result other than RESULT_OK and is ignored.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			// The picked content URI is turned into a file path through the MediaStore DATA
			// column, and only the first row is read. An empty result shows a toast and uploads
			// nothing.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getApplicationContext().getContentResolver()
					.query(uri, proj, null, null, null);
			currentImagePath = null;
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst())
					currentImagePath = cursor.getString(column_index);
				cursor.close();
			}
			if (TextUtils.isEmpty(currentImagePath)) {
				Util.ToastUtil.show(this, "获取不到图片的路径");
			} else {
				new Thread(runnable).start();
			}
		}
	}

	@Override
	public void onTimeSelect(String dateTime) {
		// Only the label text is updated. getAnswer reads the date back from this same view when
		// next is pressed.
		if (!TextUtils.isEmpty(dateTime)) {
			TextView timeView = (TextView) findViewById(R.id.id_flup_answer_time);
			if (timeView != null) {
				timeView.setText(dateTime);
			}
		}
	}

	/**
	 * Records the current question's answer into answers and sets nextQuestionId. It returns true
	 * if anything was recorded or skipped.
	 */
	public boolean getAnswerOptions() {
		if(!selectOptions.isEmpty())
		{
			if (selectOptions.size() == 1) {// 单选和多选
				AnswerItem item = new AnswerItem();
				FlupQuestionBean.FlupOption option = selectOptions.iterator().next();
				item.questionId = option.questionId;
				item.questionOptionId = option.id;
				item.content = option.options;
				answers.add(item);
				nextQuestionId = option.nextQuestionId;
			} else {// 多选
				Iterator<FlupQuestionBean.FlupOption> iterator = selectOptions
						.iterator();
				StringBuilder optionIdBuilder = new StringBuilder();
				StringBuilder contentBuilder = new StringBuilder();
				while (iterator.hasNext()) {
					FlupQuestionBean.FlupOption option = iterator.next();
					optionIdBuilder.append(option.id).append(";");
					contentBuilder.append(option.options).append(";");
				}
				AnswerItem item = new AnswerItem();
				item.questionId = selectOptions.iterator().next().questionId;
				// The last ";" is removed from each builder. The set is non-empty here, so each
				// builder holds at least one character.
				item.questionOptionId = optionIdBuilder.deleteCharAt(
						optionIdBuilder.length() - 1).toString();
				item.content = contentBuilder.deleteCharAt(
						contentBuilder.length() - 1).toString();
				answers.add(item);
				nextQuestionId = selectOptions.iterator().next().nextQuestionId;
			}
			return true;
		}else
		{
			FlupQuestionBean.FlupOption option = getAnswer();
			if(option!=null){
				nextQuestionId = option.nextQuestionId;
				// Choosing the skip option still sets nextQuestionId, but no answer entry is
				// recorded.
				if(option.options.equals("goToNext"))return true;
				AnswerItem item = new AnswerItem();
				item.content = option.options;
				item.questionOptionId = option.id;
				item.questionId = option.questionId;
				answers.add(item);
				return true;
			}else
			{
				return false;
			}
		}
	}
	
	/**
	 * Reads the free-form answer for question types 3 to 5. For example, typing "fever" on a text
	 * question writes "fever" into editOption and returns that option. Empty content returns the
	 * skip option, or null when there is none. Any other type gives empty content.
	 */
	private FlupQuestionBean.FlupOption getAnswer()
	{
		int typeId = Integer.parseInt(questionBean.result.question.type);
		String content = "";
		FlupQuestionBean.FlupOption option = null;
		switch (typeId) {
		case 3:
			TextView timeView = (TextView) findViewById(R.id.id_flup_answer_time);
			if (timeView != null) {
				content = timeView.getText().toString();
			}
			break;
		case 4:
			EditText edit = (EditText)findViewById(R.id.id_flup_answer_edittext);
			if(edit!=null){
				content = edit.getText().toString();
			}
			break;
		case 5:
			StringBuilder buidler = new StringBuilder();
			for(String imagePaht : imagePaths){
				buidler.append(imagePaht).append(";");
			}
			// Two picked images "a" and "b" become "a;b". The trailing separator is removed only
			// when at least one path exists.
			if(!TextUtils.isEmpty(buidler.toString()))
			{
				content = buidler.deleteCharAt(buidler.length() -1).toString();
			}
			break;
		}
		if(TextUtils.isEmpty(content))
		{
			if(goToNextOption!=null)
			{
				option = goToNextOption;
			}
		}else
		{
			// editOption is the shared option object itself, so its options field now holds the
			// user's content. getAnswerOptions copies that content into the answer entry.
			editOption.options = content;
			option = editOption;
		}
		return option;
	}
}
