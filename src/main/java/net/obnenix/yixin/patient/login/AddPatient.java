/*
 * Collects a patient's name, sex, birthday, photo, disease type, relation to the user, family
 * history and smoking status. It either adds a new patient or, when the launching intent carries
 * IsUpdate 1, changes the stored one. Fields start from the intent's extras. Choice fields are
 * filled by single-choice dialogs and a date picker, and their label text is turned into integer
 * codes only when the submit button is pressed. A photo picked through onActivityResult is
 * uploaded on a worker thread, and the returned thumbnail becomes headURL. Submitting runs the add
 * or the update call on a worker thread, and each JSON reply comes back to a Handler on the main
 * thread: after an add it saves a session and opens InformationActivity; after an update it calls
 * addPatient with the stored id and hands name, sex and thumbnail back through setResult.
 */
package net.obnenix.yixin.patient.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.util.Arrays;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.NewBean.AddPatientBean;
import net.obnenix.yixin.patient.NewBean.PatientInfoChangeBean;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.bean.LoginReaponse;
import net.obnenix.yixin.patient.info.InformationActivity;
import net.obnenix.yixin.patient.service.StorageService;
import net.obnenix.yixin.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPatient extends Activity {
	private EditText et_name;
	private TextView et_sex;
	private TextView et_birthday;
	private ImageView iv_picture;
	private TextView et_ship;
	private TextView et_ill;
    private TextView et_family;
    private TextView et_smoke;
    private Button btnEnter;
    private String name;//姓名
    /**
     * The submit handler writes these codes just before a worker thread reads them: sex 1 is 男, 2
     * is 女, 0 is anything else.
     */
    private int sex;
    private String birthday;
    private String headURL;
    private int caseTypeId;
    private int userRelation;
    private int familyMedicalHistory;
    private int isSmoke;   
    /**
     * These hold label strings as shown on screen, not codes, and are put straight into the views.
     */
    private String uHeadThumb;//传过来的参数
    private String uName;
    private String uSex;
    private String uBirthday;
    private String uUserRelation;
    private String uIsSmoke;
    private String uFamilyMedicalHistory;
    /**
     * 1 selects the update path on submit; any other value, including the default 0 when the extra
     * is absent, adds a new patient.
     */
    private int uIsUpdate;
    private int uCaseTypeId;
    /**
     * The order fixes the codes: the label at index i is code i+1 when prefilling. The submit
     * handler maps by literal text, so reordering this array would put the two out of step.
     */
    private final String[] ills = {"冠心病","结构性心脏病","心律失常","心衰","其它"};
    /**
     * This is reassigned for each request; earlier threads are neither joined nor stopped.
     */
    private Thread mThread;
    private AddPatientBean addPatientBean; 
    private PatientInfoChangeBean patientInfoChangeBean;
    

	
	/**
	 * The upload handler reads this and acts only when it is 1. Being static, it is shared by
	 * every instance of this activity.
	 */
	static int  currentUploadIndex;
    private String currentImagePath;
    private static final int DATE_ID = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);               
        setContentView(R.layout.activity_add_patient);
        
        uHeadThumb = getIntent().getStringExtra("HeadThumb");
        uName = getIntent().getStringExtra("Name");
        uSex = getIntent().getStringExtra("Sex");
        uBirthday = getIntent().getStringExtra("Birthday");
        uUserRelation = getIntent().getStringExtra("UserRelation");
        uIsSmoke = getIntent().getStringExtra("IsSmoke");
        uFamilyMedicalHistory = getIntent().getStringExtra("FamilyMedicalHistory");
        uIsUpdate = getIntent().getIntExtra("IsUpdate", 0);
        // The disease type comes as its code (1 to 5, its label's place in ills), 0 when none is
        // passed.
        uCaseTypeId = getIntent().getIntExtra("CaseTypeId", 0);
        
        

        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        et_name = (EditText) findViewById(R.id.et_name);
        et_sex = (TextView) findViewById(R.id.et_sex);
        et_birthday = (TextView) findViewById(R.id.et_birthday);
        et_ill = (TextView) findViewById(R.id.et_ill);
        et_ship = (TextView) findViewById(R.id.et_ship);
        et_family = (TextView) findViewById(R.id.et_family);
        et_smoke = (TextView) findViewById(R.id.et_smoke);
        btnEnter = (Button) findViewById(R.id.btnEnter);

        
        // headURL starts as the passed thumbnail, so a submit without a new photo sends the
        // existing one; a successful upload replaces it.
        headURL=uHeadThumb;
        et_name.setText(uName);
        et_sex.setText(uSex);
        et_birthday.setText(uBirthday);
        et_ship.setText(uUserRelation);
        et_smoke.setText(uIsSmoke);
        et_family.setText(uFamilyMedicalHistory);
        // Code 0 leaves the field blank; code 3, for example, shows ills[2], 心律失常.
        if (uCaseTypeId > 0)
        	et_ill.setText(ills[uCaseTypeId - 1]);
        
        
        BitmapUtils bitmapUtils = new BitmapUtils(this.getApplication());
        bitmapUtils.display(iv_picture, uHeadThumb);    
                
        
        
        //设置et_sex的弹出选择框
    	et_sex.setOnClickListener(new OnClickListener()
    	{

			public void onClick(View v) 
			{
				Builder builder = new AlertDialog.Builder(AddPatient.this);
				    builder.setTitle("请选择性别:");  // 定制Dialog标题
	                final String [] items = {"男","女"};  // 定制列表内容
	                // Passing -1 leaves no item checked at first. A tap writes the label at once,
	                // so the 确定 button with a null listener only closes the dialog; closing
	                // without a choice keeps the earlier text. The other choice dialogs below work
	                // the same way.
	                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
	                
					public void onClick(DialogInterface dialog, int which) 
					{
						et_sex.setText(items[which]);
					}
					
				});
               
				builder.setNegativeButton("确定", null);
				builder.show();
			}
		});
    	
    	et_ill.setOnClickListener(new OnClickListener()
    	{

			public void onClick(View v) 
			{
				Builder builder = new AlertDialog.Builder(AddPatient.this);
				    builder.setTitle("请选择病种:");  // 定制Dialog标题
	                // The dialog gets ills itself, so it lists the very labels used for
	                // prefilling.
	                final String [] items = ills;  // 定制列表内容
	                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
	                
					public void onClick(DialogInterface dialog, int which) 
					{
						et_ill.setText(items[which]);
					}
					
				});
               
				builder.setNegativeButton("确定", null);
				builder.show();
			}
		});
    	
    	et_ship.setOnClickListener(new OnClickListener()
    	{

			public void onClick(View v) 
			{
				Builder builder = new AlertDialog.Builder(AddPatient.this);
				    builder.setTitle("请选择与患者的关系:");  // 定制Dialog标题
	                final String [] items = {"本人","亲属"};  // 定制列表内容
	                // On submit, 本人 becomes relation 1 and 亲属 becomes 2.
	                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
	                
					public void onClick(DialogInterface dialog, int which) 
					{
						et_ship.setText(items[which]);
					}
					
				});
               
				builder.setNegativeButton("确定", null);
				builder.show();
			}
		});  
    	
    	// The birthday opens the managed date dialog through showDialog(DATE_ID) rather than a
    	// builder.
    	et_birthday.setOnClickListener(new ShowButtonListener());
    	et_family.setOnClickListener(new OnClickListener()
    	{

			public void onClick(View v) 
			{
				Builder builder = new AlertDialog.Builder(AddPatient.this);
				    builder.setTitle("是否有家族史:");  // 定制Dialog标题
	                // On submit, 有 becomes family history 1 and 无 becomes 2.
	                final String [] items = {"有","无"};  // 定制列表内容
	                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
	                
					public void onClick(DialogInterface dialog, int which) 
					{
						et_family.setText(items[which]);
					}
					
				});
               
				builder.setNegativeButton("确定", null);
				builder.show();
			}
		});
    	et_smoke.setOnClickListener(new OnClickListener()
    	{

			public void onClick(View v) 
			{
				Builder builder = new AlertDialog.Builder(AddPatient.this);
				    builder.setTitle("是否吸烟:");  // 定制Dialog标题
	                // On submit, 有 becomes smoking 1 and 无 becomes 2.
	                final String [] items = {"有","无"};  // 定制列表内容
	                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
	                
					public void onClick(DialogInterface dialog, int which) 
					{
						et_smoke.setText(items[which]);
					}
					
				});
               
				builder.setNegativeButton("确定", null);
				builder.show();
			}
		});
		
	   UploadBtnClickListener pictureBtnClickListener = new UploadBtnClickListener(AddPatient.this, 1);
	   iv_picture.setOnClickListener(pictureBtnClickListener);
	   
	   btnEnter.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v) 
			{
				name = et_name.getText().toString();
				// Only an empty name is rejected; a name of spaces passes and is sent as typed.
				if(name.isEmpty())
				{
				    Toast.makeText(getApplication(), "请输入姓名", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Any text other than the two labels, such as an empty field or 未填写 from an
					// earlier reply, gives 0.
					if(et_sex.getText().toString().toString().equals("男"))
			    		sex = 1;
			    	else if(et_sex.getText().toString().equals("女"))
			    		sex = 2;
			    	else
			    		sex = 0;
					if(et_ship.getText().toString().equals("本人"))
						userRelation = 1;
					else if (et_ship.getText().toString().equals("亲属")) 
					{
						userRelation = 2;
					}
					else
						userRelation = 0;
					if(et_family.getText().toString().equals("有"))
						familyMedicalHistory = 1;
					else if (et_family.getText().toString().equals("无")) 
					{
						familyMedicalHistory = 2;
					}
					else
						familyMedicalHistory = 0;
					if(et_smoke.getText().toString().equals("有"))
						isSmoke = 1;
					else if (et_smoke.getText().toString().equals("无")) 
					{
						isSmoke = 2;
					}	
					else 
						isSmoke = 0;
					
			    	// Text matching none of the first four labels falls through to 5, so an empty
			    	// disease field is sent as 5, the same as 其它.
			    	if(et_ill.getText().toString().equals("冠心病"))
			    		caseTypeId = 1;
			    	else if(et_ill.getText().toString().equals("结构性心脏病"))
			    		caseTypeId = 2;
			    	else if (et_ill.getText().toString().equals("心律失常")) {
						caseTypeId = 3;
					}
			    	else if (et_ill.getText().toString().equals("心衰")) {
						caseTypeId = 4;
					}
			    	else
			    		caseTypeId = 5;
			    	// The birthday is read back from the view, so a prefilled value the user never
			    	// changed is still sent.
			    	birthday = et_birthday.getText().toString();
			    	
			    	// Every field above is written before Thread.start, which makes these values
			    	// visible to the runnable on the new thread.
			    	if(uIsUpdate==1)
			    	{
			    		Log.i("修改数据测试", "执行修改数据");
						mThread = new Thread(updaterunnable);
						mThread.start();
			    	}
			    	else 
					{
			    		Log.i("修改数据测试", "执行提交数据");
						mThread = new Thread(commitrunnable);
						mThread.start();
					}
				}
			
			}
	});
        
  
        
    }

    
 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a result for request code 0 that came back with RESULT_OK is handled; anything else
    	// is ignored.
    	if (requestCode == 0 && resultCode == RESULT_OK) {
    		
    		Uri uri = data.getData();
    		
    		// The upload takes a file path, so the content Uri is turned into a path by reading
    		// the DATA column through the content resolver.
    		String[] proj = { MediaStore.Images.Media.DATA };
    		Cursor cursor = getApplicationContext().getContentResolver().query(uri, 
    				proj, null, null, null);
    		// Resetting to null means a failed lookup does not upload the previous image again.
    		// The runnable returns early on a null or blank path.
    		currentImagePath = null;
    		if (cursor != null) {
    			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    			if (cursor.moveToFirst())
    				currentImagePath = cursor.getString(column_index);
    			cursor.close();
    		}
            Log.i("current回显信息", "" + currentImagePath);  		
    		// The upload runs on a worker thread, and its reply reaches mHandler on the main
    		// thread.
    		mThread = new Thread(runnable);
    		mThread.start();
    	}
    	
    }
    			  
		/**
		 * Reads currentImagePath and the token on the worker thread, and passes the path to
		 * URLServer with mHandler as the reply target.
		 */
		private Runnable runnable = new Runnable() {
			
			public void run() {
				if (currentImagePath == null || currentImagePath.trim().equals("")) {
					return;
				}

				URLServer server = new URLServer(mHandler);
				server.updateImage(AppToolKit.token, currentImagePath);			
		}
	};
	/**
	 * Sends the codes the submit handler just set, plus headURL, for the user in AppToolKit.
	 */
	private Runnable commitrunnable = new Runnable() {		
		public void run() {
			URLServer server = new URLServer(commitHandler);
			server.commitInfo(AppToolKit.userID, AppToolKit.token,name,
					sex, birthday, headURL, caseTypeId, userRelation,
					familyMedicalHistory, isSmoke);			
	}
	};
	/**
	 * Integer.valueOf throws NumberFormatException if AppToolKit.patientId is not a decimal
	 * number.
	 */
	private Runnable getInforunnable = new Runnable() {		
		public void run() {
			URLServer server = new URLServer(getInfoHandler);
			server.addPatient(AppToolKit.token, Integer.valueOf(AppToolKit.patientId));			
	}
	};
	/**
	 * Changes the patient whose id is held in AppToolKit.patientId, which a successful add also
	 * sets.
	 */
	private Runnable updaterunnable = new Runnable() {
		
		public void run() {
			URLServer server = new URLServer(updateHandler);
			server.updateInfo(AppToolKit.userID, AppToolKit.token,name,
					sex, birthday, headURL, caseTypeId, userRelation,
					familyMedicalHistory, isSmoke, Integer.valueOf(AppToolKit.patientId));
	}
};
/**
 * Unlike the other handlers, this one does not check msg.what. It treats every message as a JSON
 * reply, where code "0" means success and any other code shows the server's message.
 */
private Handler getInfoHandler = new Handler()
{
	@Override
	public void handleMessage(Message msg)
	{
		try {
			// A malformed reply is only printed as a stack trace, so the screen stays open with no
			// notice to the user.
			JSONObject jsonObject = new JSONObject(msg.obj.toString());
			if (jsonObject.get("code").toString().equals("0")) 
			{ 
				Log.e("修改患者信息", "execute" + msg.obj.toString());
				Gson gson = new Gson(); 
				patientInfoChangeBean = gson.fromJson(jsonObject.toString(), PatientInfoChangeBean.class);
				String name = patientInfoChangeBean.result.name;
				int sexCode = patientInfoChangeBean.result.sex;
				String sex;
				// The code is turned back into a label: 1 gives 男, 2 gives 女, and any other value
				// gives 未填写.
				if (sexCode == 1) 
				{
					sex = "男";
				}
				else if (sexCode==2) {
					sex = "女";
				}
				else {
					sex = "未填写";
				}
				String headThumb = patientInfoChangeBean.result.headThumb;
				// This intent only carries extras for setResult; the class it names is never
				// started.
				Intent intent  = new Intent(AddPatient.this,
						AddPatient.class);
				intent.putExtra("HeadThumb", headThumb);
		        intent.putExtra("Name", name);
		        intent.putExtra("Sex", sex);
				// Result code 1 with HeadThumb, Name and Sex extras is what the calling screen
				// receives before this activity closes.
				setResult(1, intent);
				AddPatient.this.finish();
						

			}
			else
			{
		        Toast.makeText(AddPatient.this, jsonObject.get("message")
						.toString(), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}	
	}
};
	
	/**
	 * Only messages with what 0 are parsed; any other value is dropped.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() { 
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;

			default:
				break;
			}
		};
		
		private void execute(Message msg) {
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if (jsonObject.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(),
							R.string.upload_success, Toast.LENGTH_LONG).show();
					
					// result is read as its own JSON object, and its thumbnail field is the
					// uploaded image's address.
					JSONObject json = new JSONObject(jsonObject.get("result").toString());

					String thumb = json.getString("thumbnail");
					// Only index 1 stores the thumbnail as headURL and shows it; other values show
					// the success toast and change nothing.
					switch (currentUploadIndex) {
					case 1:
						headURL = thumb;
						Log.i("current回显信息", "执行到加载图片");
						BitmapUtils bitmapUtils = new BitmapUtils(getApplication());
						bitmapUtils.display(iv_picture, headURL);
						
						break;
								
					default:
						break;
				}
			
				}     
				else 
				{
					Toast.makeText(getApplicationContext(), jsonObject.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
		    } 
		}
		};
		/**
		 * Handles the reply to an add, again only for what 0.
		 */
		@SuppressLint("HandlerLeak") private Handler commitHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch(msg.what)
				{
				case 0:
					execute(msg);
					break;
				default:
					break;
				}
			};
			private void execute(Message msg) 
			{          
		      
			       try 
			       {
			    	   JSONObject jsonObject  = new JSONObject(msg.obj.toString());
			    	   if(jsonObject.get("code").toString().equals("0"))
			    	   {
			    	       Gson gson = new Gson(); 
			    	    	addPatientBean = gson.fromJson(jsonObject.toString(), AddPatientBean.class);
			    	    	// The new patient's id is kept as a string in AppToolKit, where the
			    	    	// update and follow-up calls read it.
			    	    	AppToolKit.patientId = addPatientBean.result.patientId + "";
			    	    	// The session (token, user and this patient) is stored as a login stores it, so
			    	    	// the screens after this one read this account instead of a blank or earlier one.
			    	    	LoginReaponse.App patient = new LoginReaponse.App();
			    	    	patient.setId(AppToolKit.patientId);
			    	    	patient.setName(name);
			    	    	// Sex is saved as the label text on screen, not as the code that was
			    	    	// sent.
			    	    	patient.setSex(et_sex.getText().toString());
			    	    	patient.setBirthday(birthday);
			    	    	patient.setHeadThumb(headURL);
			    	    	LoginReaponse.Result session = new LoginReaponse.Result();
			    	    	session.setToken(AppToolKit.token);
			    	    	session.setUserId(AppToolKit.userID);
			    	    	session.setStatus("11");
			    	    	session.setPatientInfoList(Arrays.asList(patient));
			    	    	StorageService.saveToken(session);
			    	    	Intent intent  = new Intent(AddPatient.this,
				    	    		InformationActivity.class);
			    	          // This activity is not finished here, so it stays on the back stack
			    	          // under InformationActivity.
			    	          startActivity(intent);
			    	    	
			    	   }
			           else
			           {
				     
				    	   Toast.makeText(getApplicationContext(), jsonObject.get("message").toString(), Toast.LENGTH_LONG).show();
			           }
			       } 
				    	   
			      
			      catch (JSONException e) 
			    {	    	  
				    e.printStackTrace();
			    }        
			}};
			/**
			 * A successful update does not end the screen itself; it starts the follow-up call
			 * whose reply, in getInfoHandler, sets the result and finishes.
			 */
			private Handler updateHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 0:
						execute(msg);
						break;

					default:
						break;
					}
				};
				
				private void execute(Message msg) {
					// These logs record the values that were sent, read from the same fields the
					// update runnable used.
					Log.i("修改数据的测试", msg.toString());
					Log.i("修改数据的测试", "userId=" + AppToolKit.userID + ", "
							+ "sex=" + sex + ", "
							+ "name=" + name + " ," + "birthday=" + birthday + "headURL= " + headURL + "caseTypeId=" + caseTypeId + " , "
							+ "userRelation=" + userRelation + " ," + "familyMedicalHistory=" + familyMedicalHistory + ", "
							+ "isSmoke=" + isSmoke);
					
					try 
					{
						JSONObject jsonObject  = new JSONObject(msg.obj.toString());
						if(jsonObject.get("code").toString().equals("0"))
						{
							Log.i("修改数据的测试", jsonObject.toString());
							mThread = new Thread(getInforunnable);
							mThread.start();
							
						}
						else
						{
							
							Toast.makeText(getApplicationContext(), jsonObject.get("message").toString(), Toast.LENGTH_LONG).show();
						}
			        }
					catch (JSONException e) 
					{	    	  
						    e.printStackTrace();
					}        
				}};
	
		   DatePickerDialog.OnDateSetListener onDateSetListener = new OnDateSetListener() {
	            
			  
		        public void onDateSet(DatePicker view, int year, int monthOfYear,
			            int dayOfMonth) {
			        // monthOfYear is zero-based
			        et_birthday.setText(year + "-" + (monthOfYear + 1) +"-" + dayOfMonth);
			        // This mirrors the text, but submit reads the view again anyway, so the view
			        // is the value that counts.
			        birthday = et_birthday.getText().toString();
		        }
	    };
	    /**
	     * Activity calls this the first time showDialog is used with an id and then reuses the
	     * dialog, so later openings start from the last date picked. Any id other than DATE_ID
	     * gets null.
	     */
	    @Override
	    protected Dialog onCreateDialog(int id) {

	    Dialog dialog = null;
        switch (id) 
        {
		    case DATE_ID:
		    // Months are zero-based in this constructor, so 7 is one less than the month the
		    // picker first shows.
		    dialog = new DatePickerDialog(this, onDateSetListener, 2011, 7, 20);
		    break;
		}
		    return dialog;
	    }

      /**
       * Opens the birthday picker for whichever view it is attached to; only et_birthday uses it.
       */
      class ShowButtonListener implements OnClickListener {
	      
		    public void onClick(View arg0) {

			    showDialog(DATE_ID);	    }
	    }
}
