/*
 * Lets a user sign in with phone number and password, optionally remembering them in the "config"
 * preferences, and routes the result to the next screen. The login button checks the fields and
 * saves or clears the stored credentials, then starts a thread that runs `runnable`, which calls
 * `URLServer` with `mHandler`. The handler parses the JSON reply on the main thread and copies the
 * token, user ID and status into `AppToolKit` static fields. Result status 11 goes on to
 * `InformationActivity`, while 12 goes to `AddPatient`. The two checkboxes are kept consistent:
 * auto-login implies remember-password.
 */
package net.obnenix.yixin.patient.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.NewBean.LoginBean;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseMenuActivity;
import net.obnenix.yixin.patient.bean.LoginReaponse;
import net.obnenix.yixin.patient.info.InformationActivity;
import net.obnenix.yixin.patient.service.StorageService;
import net.obnenix.yixin.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseMenuActivity {
    private EditText txtName;
    private EditText txtPassword;
    private CheckBox psw_cb;
    private CheckBox login_cb;
    private SharedPreferences sp;
    private LoginBean loginBean;
    private int status;
    /**
     * Runs on the main thread and receives the login reply; only messages with `what` 0 are
     * processed, and their `obj` must hold the JSON text.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    execute(msg);
                    break;
                default:
                    break;
            }
        }
        ;
        // Parses the reply as JSON; a `JSONException` is only printed, so a malformed reply leaves
        // the user on this screen with no message.
        private void execute(Message msg) {
            try {
                JSONObject resultJson = new JSONObject(msg.obj.toString());
                // `code` is compared as text, so any value other than "0" counts as a failure and
                // shows the server's `message`.
                if (!resultJson.get("code").toString().equals("0")) {
                    Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
                } else {
                    //使用Gson
                    Gson gson = new Gson();
                    // The same reply is read twice: as `LoginReaponse`, whose result is handed to
                    // `StorageService.saveToken`, and as `LoginBean`, which supplies the status
                    // and patient list.
                    Type data_type = new TypeToken<LoginReaponse>() {
                    }.getType();
                    LoginReaponse mLoginReaponse = gson.fromJson(msg.obj.toString(), data_type);
                loginBean=gson.fromJson(msg.obj.toString(),LoginBean.class);
                // Only statuses 11 and 12 lead anywhere; any other value with code "0" does
                // nothing and shows no message.
                status=loginBean.result.status;
                    if (status == 11) {
                        Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_LONG).show();
                        // Token, user ID and status are read by key from the raw `result` object
                        // rather than from the Gson beans.
                        JSONObject detailJson = new JSONObject(resultJson.get("result").toString());
                        AppToolKit.token = detailJson.get("token").toString();
                        AppToolKit.userID = detailJson.get("userId").toString();
                        AppToolKit.userStatus = detailJson.get("status").toString();
                        // The first entry of the patient list becomes the current patient, and its
                        // id is turned into a string by concatenation.
                        AppToolKit.patientId = "" + loginBean.result.patientInfoList.get(0).id;
                        // The thumbnail is only overwritten when present, so a null `headThumb`
                        // leaves any earlier `AppToolKit.patientThumb` unchanged.
                        if (loginBean.result.patientInfoList.get(0).headThumb != null)
                            AppToolKit.patientThumb = loginBean.result.patientInfoList.get(0).headThumb;
                        StorageService.saveToken(mLoginReaponse.getResult());
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), InformationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (status == 12) {
                        JSONObject detailJson = new JSONObject(resultJson.get("result").toString());
                        AppToolKit.token = detailJson.get("token").toString();
                        AppToolKit.userID = detailJson.get("userId").toString();
                        AppToolKit.userStatus = detailJson.get("status").toString();
                        Intent intent = new Intent(LoginActivity.this,AddPatient.class);
                        startActivity(intent);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Performs the network login off the main thread, reading both fields when the thread runs;
     * `URLServer` delivers the reply through `mHandler`.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            URLServer server = new URLServer(mHandler);
            server.login(txtName.getText().toString(), txtPassword.getText().toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom title feature has to be requested before `setContentView`, and
        // `setFeatureInt` can only set its layout after the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);

        setProgressBarVisibility(true);
        sp = getSharedPreferences("config", MODE_PRIVATE);

        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.login);
        txtName = (EditText) findViewById(R.id.txtUserName);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        psw_cb = (CheckBox) findViewById(R.id.psw_cb);
        login_cb = (CheckBox) findViewById(R.id.login_cb);

        // Restores the stored phone number and password only when remember-password was saved as
        // true.
        if (sp.getBoolean("IsRememberPsw", false)) {
            txtName.setText(sp.getString("Tel", ""));
            txtPassword.setText(sp.getString("Psw", ""));
            psw_cb.setChecked(true);
        }
        psw_cb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning off remember-password also turns off auto-login.
                if (!psw_cb.isChecked()) {
                    login_cb.setChecked(false);
                }
            }
        });

        login_cb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on auto-login forces remember-password on, because the stored password
                // is needed for it.
                if (login_cb.isChecked()) {
                    psw_cb.setChecked(true);
                }
            }
        });

        Button btnForgetPwd = (Button) findViewById(R.id.btnForgetPwd);
        Button btnFastLoin = (Button) findViewById(R.id.btnFastLoin);
        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        Button btnLogin = (Button) findViewById(R.id.btnEnter);

        btnForgetPwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        btnFastLoin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), FastLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btnRegister.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), RegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btnLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fields are tested after trimming, so input of only spaces counts as empty.
                if (txtName.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
                } else if (txtPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.hint_password, Toast.LENGTH_LONG).show();
                } else {
                    // Credentials are saved before the request is sent, so they are stored even if
                    // the login then fails.
                    if (psw_cb.isChecked()) {
                        Editor editor = sp.edit();
                        editor.putString("Tel", txtName.getText().toString());
                        editor.putString("Psw", txtPassword.getText().toString());
                        editor.putBoolean("IsRememberPsw", psw_cb.isChecked());
                        editor.putBoolean("IsLogin", login_cb.isChecked());
                        editor.commit();
                    } else {
                        // Clearing removes the password and both flags but keeps "Tel", so the
                        // phone number stays stored.
                        sp.edit().remove("Psw").putBoolean("IsRememberPsw", false).putBoolean("IsLogin", false).commit();
                    }
                    // The phone number is stored trimmed, while `runnable` sends the untrimmed
                    // field text.
                    AppToolKit.tellphone = txtName.getText().toString().trim();
                    mThread = new Thread(runnable);
                    mThread.start();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back-key event shows the exit alert and is consumed; repeat events and
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitAlert(this);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
