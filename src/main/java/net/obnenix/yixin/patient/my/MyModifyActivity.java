/*
 * Shows a screen for changing either the phone number or the password, chosen by the "modify"
 * intent extra. onCreate sets labels and input types for that mode. onClick checks the fields and
 * starts a worker thread whose runnable calls URLServer. URLServer answers through one of three
 * Handlers, which parse the JSON reply on the UI thread. For the phone change, a verification code
 * must be requested first. That request starts a 60-second Timer countdown on the code label, and
 * reSetTimeTask cancels it when a request fails, when the countdown ends or when the activity is
 * destroyed.
 */
package net.obnenix.yixin.patient.my;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseMenuActivity;
import net.obnenix.yixin.patient.service.URLServer;
import net.obnenix.yixin.patient.utils.Utils;

import org.json.JSONObject;

public class MyModifyActivity extends BaseMenuActivity implements View.OnClickListener {
	private TextView id_tv_submit,id_tv_fm_register_tel,id_tv_old,id_tv_new,id_tv_re_new;
	private EditText id_et_old,id_et_new,id_et_re_new,id_et_code;
	private RelativeLayout id_rl_code;
	/**
	 * Only the exact value "phone" selects phone mode; any other value, or a missing extra,
	 * selects password mode.
	 */
	private String modify;
	private Timer mSendTimer;
	private SendTimerTask sendTimerTask;	
	/**
	 * Seconds left in the resend countdown. It is shown and then decremented once per tick, and
	 * reset to INPUT_CODE_TIME_SET by reSetTimeTask.
	 */
	private int input_code_time = INPUT_CODE_TIME_SET;
	private final static int INPUT_CODE_TIME_SET = 60;
	/**
	 * The "config" preferences: IsRememberPsw is read from them, and Tel or Psw is rewritten after
	 * a successful change.
	 */
	private SharedPreferences config;
    @Override
	public void onCreate(Bundle savedInstanceState){
		// A custom title must be requested before the content view is set, or the setFeatureInt
		// call below cannot install the title bar layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_modify);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);  
		TextView title = (TextView)findViewById(R.id.txtTitle);
		id_tv_old = (TextView) findViewById(R.id.id_tv_old);
		id_tv_fm_register_tel = (TextView) findViewById(R.id.id_tv_fm_register_tel);
		id_et_old = (EditText) findViewById(R.id.id_et_old);
		id_tv_new = (TextView) findViewById(R.id.id_tv_new);
		id_et_new = (EditText) findViewById(R.id.id_et_new);
		id_tv_re_new = (TextView) findViewById(R.id.id_tv_re_new);
		id_et_re_new = (EditText) findViewById(R.id.id_et_re_new);
		id_tv_submit = (TextView) findViewById(R.id.id_tv_submit);
		id_rl_code = (RelativeLayout) findViewById(R.id.id_rl_code);
		id_et_code = (EditText) findViewById(R.id.id_et_code);
		modify = getIntent().getStringExtra("modify");
		config = getSharedPreferences("config", MODE_PRIVATE);
		if("phone".equals(modify)){
			title.setText("修改手机号");
			id_tv_old.setText("原手机号:");
			id_tv_new.setText("新手机号:");
			id_tv_re_new.setText("确认手机号:");
			id_rl_code.setVisibility(View.VISIBLE);
			id_et_code.setText("");
			id_tv_fm_register_tel.setText("获取验证码：");
			id_et_old.setInputType(InputType.TYPE_CLASS_PHONE);
			id_et_new.setInputType(InputType.TYPE_CLASS_PHONE);
			id_et_re_new.setInputType(InputType.TYPE_CLASS_PHONE);
		}else{
			title.setText("修改密码");
			id_tv_old.setText("旧密码:");
			id_tv_new.setText("新密码:");
			id_tv_re_new.setText("确认新密码:");
			id_rl_code.setVisibility(View.GONE);
			id_et_old.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			id_et_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			id_et_re_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// mBackContainer is inherited, not declared in this class; tapping it finishes the screen
		// through onClick.
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(this);
		id_tv_submit.setOnClickListener(this);
		id_tv_fm_register_tel.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so its Timer stops posting label updates to a destroyed activity.
		reSetTimeTask();
		super.onDestroy();
	}

	/**
	 * Runs on a worker thread started by onClick, so the field values are read when the thread
	 * runs. URLServer hands its reply to passwordHandler.
	 */
	private Runnable passwordRunnable = new Runnable() {
		
		@Override
		public void run() {
			URLServer request = new URLServer(passwordHandler);
			request.modifyPassword(AppToolKit.userID, AppToolKit.token, id_et_old.getText().toString().trim(), id_et_new.getText().toString().trim());
		}
	};
	
	private Runnable phoneRunnable = new Runnable() {
		
		@Override
		public void run() {
			URLServer request = new URLServer(phoneHandler);
			request.modifyMobile(AppToolKit.userID, AppToolKit.token, id_et_old.getText().toString().trim(), id_et_new.getText().toString().trim(),id_et_code.getText().toString().trim());
		}
	};	

	/**
	 * Sends the new number, not the old one, together with the fixed tag "xgsj"; the reply goes to
	 * getValidateCodeHandler.
	 */
	private Runnable getValidateRunnable = new Runnable() {
		
		@Override
		public void run() {
			URLServer request = new URLServer(getValidateCodeHandler);
			request.getValidateCode(id_et_new.getText().toString().trim(),"xgsj");
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler getValidateCodeHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) { 
            // Only what == 0 is acted on, and msg.obj is then parsed as JSON text; other values
            // fall through to default and are ignored.
            switch (msg.what) {  
            case 0:  
                    execute(msg);
            default:  
                break;  
            }  
        }  
        private void execute(Message msg){ 
        	try {
		                JSONObject resultJson = new JSONObject(msg.obj.toString());
		                // Code "0" means the code was sent, and the countdown keeps running. Any
		                // other code cancels it at once, so the label is tappable again right
		                // away.
		                if(resultJson.get("code").toString().equals("0")){
		                	Toast.makeText(getApplicationContext(), R.string.vcode_success, Toast.LENGTH_LONG).show();
		                }else{
		                	 reSetTimeTask(); 
		                	Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
		                }
        	} catch (Exception e) {}
        }  
	};
	
	@SuppressLint("HandlerLeak")
	private Handler phoneHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) { 
            switch (msg.what) {  
            case 0:  
                    execute(msg);
            default:  
                break;  
            }  
        }  
        private void execute(Message msg){ 
        	try {
		                JSONObject resultJson = new JSONObject(msg.obj.toString());
		                if(resultJson.get("code").toString().equals("0")){
		                	Toast.makeText(getApplicationContext(), "手机号码修改成功", Toast.LENGTH_LONG).show();
		                	// Submit required the confirm field to equal the new number, so this
		                	// stores the new number.
		                	AppToolKit.tellphone = id_et_re_new.getText().toString().trim();
		                	// The login LoginActivity saved (for auto-login) follows the new number and password.
		                	if(config.getBoolean("IsRememberPsw", false)){
		                		config.edit().putString("Tel", AppToolKit.tellphone).commit();
		                	}
		                	finish();
		                }else{
		                	 reSetTimeTask(); 
		                	Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
		                }
        	} catch (Exception e) {}
        }  
	};
	
	@SuppressLint("HandlerLeak")
	private Handler passwordHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
                case 0:  
                    execute(msg);
                default:  
                    break;  
            }  
        }  
        private void execute(Message msg){ 
        	try {
	                JSONObject resultJson = new JSONObject(msg.obj.toString());
	                if(resultJson.get("code").toString().equals("0")){
                	Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_LONG).show();
                	// The remembered password is replaced only when remembering is switched on;
                	// otherwise nothing is written.
                	if(config.getBoolean("IsRememberPsw", false)){
                		config.edit().putString("Psw", id_et_new.getText().toString().trim()).commit();
                	}
                	finish();
	                }else{
	                	 // On failure the screen stays open with the fields intact so the user can
	                	 // correct them and resubmit.
	                	 reSetTimeTask(); 
	                	Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
	                }
        	} catch (Exception e) {}
        }  
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_tv_fm_register_tel:
			// The label text acts as the state flag: it reads "获取验证码：" only while no countdown
			// runs, so taps during a countdown do nothing. Each check that fails shows a toast and
			// breaks out of the switch.
			if(id_tv_fm_register_tel.getText().equals("获取验证码：")){
				if(Utils.isNull(id_et_old.getText().toString())){
			    	Toast.makeText(this, "请输入原手机号码", Toast.LENGTH_SHORT).show();
			    	break;
			    }		    
			    if(Utils.isNull(id_et_new.getText().toString())){
			    	Toast.makeText(this, "请输入新手机号码", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    
			    if(Utils.isNull(id_et_re_new.getText().toString())){
			    	Toast.makeText(this, "请输入确认手机号码", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    
			    if(!id_et_new.getText().toString().trim().equals(id_et_re_new.getText().toString().trim())){
			    	Toast.makeText(this, "新手机号码和确认号码不一致", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    // The countdown starts before the server answers; getValidateCodeHandler cancels
			    // it if the reply is not code "0".
			    mThread = new Thread(getValidateRunnable);
				mThread.start();
				reflashTime();
			}
			break;
			
		case R.id.id_tv_submit:
			// Checks in order: old and new numbers not empty, different from each other, confirm
			// not empty and equal to the new number, code not empty. Comparisons use trimmed text,
			// so "1380 " equals "1380".
			if("phone".equals(modify)){
				if(Utils.isNull(id_et_old.getText().toString())){
			    	Toast.makeText(this, "请输入原手机号码", Toast.LENGTH_SHORT).show();
			    	break;
			    }		    
			    if(Utils.isNull(id_et_new.getText().toString())){
			    	Toast.makeText(this, "请输入新手机号码", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    if(id_et_old.getText().toString().trim().equals(id_et_new.getText().toString().trim())){
			    	Toast.makeText(this, "原手机号码和新号码不能一样", Toast.LENGTH_SHORT).show();
			    	break;
			    }  
			    if(Utils.isNull(id_et_re_new.getText().toString())){
			    	Toast.makeText(this, "请输入确认手机号码", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    
			    if(!id_et_new.getText().toString().trim().equals(id_et_re_new.getText().toString().trim())){
			    	Toast.makeText(this, "新手机号码和确认号码不一致", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    
			    if(!id_et_new.getText().toString().trim().equals(id_et_re_new.getText().toString().trim())){
			    	Toast.makeText(this, "新手机号码和确认号码不一致", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    if(Utils.isNull(id_et_code.getText().toString())){
			    	Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    mThread=new Thread(phoneRunnable);
				mThread.start();
			}else{
				if(Utils.isNull(id_et_old.getText().toString())){
			    	Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
			    	break;
			    }		    
			    if(Utils.isNull(id_et_new.getText().toString())){
			    	Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    if(id_et_old.getText().toString().trim().equals(id_et_new.getText().toString().trim())){
			    	Toast.makeText(this, "旧密码与新密码不能一样", Toast.LENGTH_SHORT).show();
			    	break;
			    }  
			    if(Utils.isNull(id_et_re_new.getText().toString())){
			    	Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    if(!id_et_new.getText().toString().trim().equals(id_et_re_new.getText().toString().trim())){
			    	Toast.makeText(this, "新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    mThread=new Thread(passwordRunnable);
				mThread.start();
			}		    		 
		    break;
		case R.id.backContainer:
			finish();
			break;
		}
	}
	
	
	/**
	 * Stops any running countdown and re-enables the code label. With no timer running, it only
	 * restores the label and counter.
	 */
	private void reSetTimeTask() {
		if (mSendTimer != null) {
			mSendTimer.cancel();		
			mSendTimer.purge();	
			mSendTimer = null;
		}
		
		if (sendTimerTask != null) {
			sendTimerTask.cancel();
			sendTimerTask = null;			
		}
		
		id_tv_fm_register_tel.setEnabled(true);
		id_tv_fm_register_tel.setText("获取验证码：");
		input_code_time = INPUT_CODE_TIME_SET;
	}

	/**
	 * Clears any earlier countdown first, so only one Timer ever runs. The first tick comes after
	 * 10 ms and then one each second. Starting at 60, the label shows 60, 59 … 1 over 60 ticks,
	 * and the 61st tick, with the counter at 0, resets the label.
	 */
	private void reflashTime() {	
		reSetTimeTask();	
		mSendTimer = new Timer(); 	
		sendTimerTask = new SendTimerTask();
		input_code_time = INPUT_CODE_TIME_SET;
		
		mSendTimer.schedule(sendTimerTask, 10, 1000);
	}
	/**
	 * Timer calls run on its own thread, so each tick posts its work to the UI thread;
	 * input_code_time is only read and changed there.
	 */
	private class SendTimerTask extends TimerTask {
		public void run() {
			runOnUiThread(new Runnable(){
				public void run() {
					if(input_code_time > 0)	{
						id_tv_fm_register_tel.setEnabled(false);
						id_tv_fm_register_tel.setText(String.format("重新获取(%s)：", input_code_time));
						input_code_time--;
					} else {	
						reSetTimeTask();											
						id_tv_fm_register_tel.setEnabled(true);
						id_tv_fm_register_tel.setText("获取验证码：");

					}
				}
			});
		}
	}
	
}
