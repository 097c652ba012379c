/*
 * Shows one doctor's card in one of two modes, chosen by the "erweima_type" extra. In mode "1" the
 * caller passes name, states, relationId and doctorId, and the doctor is fetched by id. In mode
 * "2" a scanned qrCode is sent instead, and the reply supplies doctorId. Each request runs on a
 * new Thread that hands URLServer one of three Handlers. A message with what 0 is parsed as JSON
 * text by that handler's execute, which updates the views. The add button confirms the relation
 * via relationId in mode "1", or opens DaotorErweiMaActivity with the doctorId in mode "2".
 */
package net.obnenix.yixin.patient.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.app.MyApplicationCustomer;
import net.obnenix.yixin.patient.base.BaseActivity;
import net.obnenix.yixin.patient.bean.DoctorInfo;
import net.obnenix.yixin.patient.imgloader.ImageLoader;
import net.obnenix.yixin.patient.service.URLServer;
import net.obnenix.yixin.patient.utils.ToolUtils;
import net.obnenix.yixin.patient.view.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorInfoActivity extends BaseActivity {

    private RoundedImageView tuxiang_img;
    private Button btn_add;
    private TextView text_name, text_duty,text_hospital, text_content;

    protected Thread mThread;
    /**
     * Replaced in onCreate by the "erweima_type" extra, which must be present because equals is
     * called on it. Any value other than "1" or "2" starts no request, and the add button then
     * does nothing.
     */
    private String app_doctor_erweima = "1";
    private String name, relationId, doctorId;
    /**
     * Only drives the add button: 1 shows it, 2 hides it, and any other value (0 when the extra is
     * absent) keeps the layout's visibility.
     */
    private int states;
    private String qrCode;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isTemplate = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info);
        btn_add = (Button) findViewById(R.id.btn_add);
        text_name = (TextView) findViewById(R.id.text_name);
        text_duty = (TextView) findViewById(R.id.text_duty);
        text_hospital = (TextView) findViewById(R.id.text_hospital);
        text_content = (TextView) findViewById(R.id.text_content);
        tuxiang_img = (RoundedImageView) findViewById(R.id.tuxiang_img);
        imageLoader = ImageLoader.getInstance(this);
        Intent intent = getIntent();
        app_doctor_erweima = intent.getStringExtra("erweima_type");
        if (app_doctor_erweima.equals("1")) {
            name = intent.getStringExtra("name");
            states = intent.getIntExtra("states", 0);
            relationId = intent.getStringExtra("relationId");
            doctorId = intent.getStringExtra("doctorId");

            if (states == 1) {
                btn_add.setVisibility(View.VISIBLE);
            } else if (states == 2) {
                btn_add.setVisibility(View.GONE);
            }
            if (!ToolUtils.isEmpty(name)) {
                titleView.setText(name);
            } else {
                titleView.setText("我的医生");
            }

            // The fetch runs off the main thread; its reply reaches mHandler, which fills the
            // card.
            mThread = new Thread(runnable);
            mThread.start();
        } else if (app_doctor_erweima.equals("2")) {
            Log.e("ddddddd", "11111111");
            qrCode = intent.getStringExtra("qrCode");
            // doctorId stays null in this mode until erweimamHandler stores the id from the reply.
            mThread = new Thread(runableerweima);
            mThread.start();
        }

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at click time. In mode "2" a click before the scan reply
                // arrives passes a null doctorId.
                if (app_doctor_erweima.equals("1")) {
                    mThread = new Thread(runnable_oper);
                    mThread.start();
                } else if (app_doctor_erweima.equals("2")) {
                    Intent intent = new Intent(DoctorInfoActivity.this,
                            DaotorErweiMaActivity.class);
                    intent.putExtra("doctorId", doctorId);
                    startActivity(intent);
                }
            }
        });
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Looks the doctor up by the caller's doctorId and the logged-in token.
            URLServer server = new URLServer(mHandler);
            server.getDoctorsInfo(MyApplicationCustomer.getInstance()
                            .getResult().getToken(),
                    doctorId);
        }
    };

    /**
     * 二维码
     */
    private Runnable runableerweima = new Runnable() {
        @Override
        public void run() {
            // Sends the first patient's id, the token and the scanned code. The patient list must
            // hold at least one entry, or get(0) throws on this thread.
            URLServer server = new URLServer(erweimamHandler);
            server.getDoctorInfo(MyApplicationCustomer.getInstance()
                            .getResult().getPatientInfoList().get(0).getId(),
                    MyApplicationCustomer.getInstance().getResult().getToken(),
                    qrCode);
        }
    };

    private Runnable runnable_oper = new Runnable() {
        @Override
        public void run() {
            // Confirms the relation named by relationId; only mode "1" starts this.
            URLServer server = new URLServer(mHandlerAccect);
            server.getAccectDoc(MyApplicationCustomer.getInstance()
                            .getResult().getToken(), relationId);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    execute(msg);
                    break;
                default:
                    break;
            }
        }

        // Each field is written only when non-empty, so a blank value keeps the layout's text. A
        // null DoctorInfo or result leaves the screen as it was.
        private void execute(Message msg) {
            Type data_type = new TypeToken<DoctorInfo>() {
            }.getType();
            Log.e("execute", "execute"+msg.obj.toString());
            DoctorInfo mDoctorInfo = new Gson().fromJson(msg.obj.toString(),data_type);

            if (mDoctorInfo != null) {
                if (mDoctorInfo.getResult() != null) {
                    if (!ToolUtils.isEmpty(mDoctorInfo.getResult().getName())) {
                        text_name.setText(mDoctorInfo.getResult().getName());
                    }

                    if (!ToolUtils.isEmpty(mDoctorInfo.getResult().getPosition())) {
                        text_duty.setText(mDoctorInfo.getResult().getPosition());
                    }

                    if (!ToolUtils.isEmpty(mDoctorInfo.getResult().getHospital())) {
                        text_hospital.setText(mDoctorInfo.getResult()
                                .getHospital());
                    }

                    if (!ToolUtils.isEmpty(mDoctorInfo.getResult()
                            .getDescription())) {
                        text_content.setText(mDoctorInfo.getResult()
                                .getDescription());
                    }

                    if (!ToolUtils.isEmpty(mDoctorInfo.getResult().getHeadThumb())) {
                        imageLoader.addTask(mDoctorInfo.getResult().getHeadThumb(),
                                tuxiang_img);
                    }
                }
            }
        }
    };

    /**
     * 二维码
     */
    @SuppressLint("HandlerLeak")
    private Handler erweimamHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    execute(msg);
                    break;
                default:
                    break;
            }
        }

        // The reply is parsed twice: first with org.json only to check that result is an object,
        // then with Gson to fill the views.
        private void execute(Message msg) {
            Type data_type = new TypeToken<DoctorInfo>() {
            }.getType();
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                // A reply with no result (the doctor's card), absent, JSON null or no object, means
                // the code matched no doctor, and so does a reply that is no JSON object. The user
                // is told and nothing is filled in.
                if (jsonObject.optJSONObject("result") == null) {
                    Toast.makeText(getApplication(), "请扫描正确的二维码", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplication(), "请扫描正确的二维码", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e("execute", "execute"+msg.obj.toString());
            DoctorInfo mDoctorInfo = new Gson().fromJson(msg.obj.toString(),data_type);
            // This id is what the add button later passes on in mode "2".
            doctorId = mDoctorInfo.getResult().getId();
            // Unlike mHandler, fields are set without empty checks, and the title also becomes the
            // doctor's name.
            text_name.setText(mDoctorInfo.getResult().getName());
            text_duty.setText(mDoctorInfo.getResult().getPosition());
            text_hospital.setText(mDoctorInfo.getResult()
                    .getHospital());
            text_content.setText(mDoctorInfo.getResult()
                    .getDescription());
            imageLoader.addTask(mDoctorInfo.getResult().getHeadThumb(),
                    tuxiang_img);
            titleView.setText(mDoctorInfo.getResult().getName());
        }
    };

    /**
     * 添加医生
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandlerAccect = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    execute(msg);
                    break;
                default:
                    break;
            }
        }

        // "code" is compared via toString, so both 0 and "0" count as success. On success the
        // button is greyed and disabled so the doctor cannot be added twice. A missing "code" or
        // "message" throws JSONException, which is only logged.
        private void execute(Message msg) {
            try {
                JSONObject resultJson = new JSONObject(msg.obj.toString());
                if (resultJson.get("code").toString().equals("0")) {
                    Toast.makeText(getApplicationContext(),
                            R.string.add_success, Toast.LENGTH_LONG).show();
                    btn_add.setBackgroundResource(R.drawable.corner_gray);
                    btn_add.setEnabled(false);
                } else {
                    Toast.makeText(getApplicationContext(),
                            resultJson.get("message").toString(),
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
