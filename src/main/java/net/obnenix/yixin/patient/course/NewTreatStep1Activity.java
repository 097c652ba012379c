/*
 * Collects the first step of a new treatment record: visit date, hospital and main doctor, plus an
 * operation date and doctor for inpatients. Each value is picked in a separate screen opened for a
 * result. onCreate wires each row to a picker with request codes 1 to 5, and onActivityResult uses
 * those codes to fill the matching text view and id field. The text views double as state: each
 * starts with a prompt, and the next button treats any text still starting with "请点击" as not yet
 * picked. When the checks pass, the values go as extras to the second step and this screen closes.
 */
package net.obnenix.yixin.patient.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseMenuActivity;

/**
 * Picked ids live in the fields below, while picked names and dates live only in the text views,
 * so both must be updated together.
 */
public class NewTreatStep1Activity extends BaseMenuActivity {
    private RelativeLayout treatTimeContent;
    private RelativeLayout treatHospitalContent;
    private RelativeLayout mainDrContent;
    private RelativeLayout operateTimeContent;
    private RelativeLayout operateDrContent;
    private Button btnOutpatient;
    private Button btnInhospital;
    /**
     * Stays null until a hospital comes back from the picker; case 2 of onActivityResult compares
     * against it to tell whether the hospital changed.
     */
    private String currentHosptialId;
    private String currentTreatDoctorId;
    private String currentOperateDoctorId;

    /**
     * Set to 1 by the outpatient button and 2 by the inpatient button; only 2 lets the operation
     * extras through to the next step.
     */
    private int currentTreatType = 1;

    private TextView txtTreatTime;
    private TextView txtTreatHospital;
    private TextView txtMainDr;
    private TextView txtOperateDate;
    private TextView txtOperateDr;

    public void onCreate(Bundle savedInstanceState){
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate and setContentView; Android throws if it comes later.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patient_newtreat);

        // The custom title layout can only be set after the content view exists, which is why this
        // follows setContentView.
        getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.newTreat);

        mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
        mBackContainer.setVisibility(View.VISIBLE);
        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        treatTimeContent = (RelativeLayout) findViewById(R.id.treatTimeContent);
        treatHospitalContent = (RelativeLayout) findViewById(R.id.treatHospitalContent);
        mainDrContent = (RelativeLayout) findViewById(R.id.mainDrContent);
        operateTimeContent = (RelativeLayout) findViewById(R.id.operateTimeContent);
        operateDrContent = (RelativeLayout) findViewById(R.id.operateDrContent);

        treatTimeContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(NewTreatStep1Activity.this, DateSelectorActivity.class);
                // Request code 1 routes the returned date to the visit time, while the same picker
                // opened with code 4 fills the operation date.
                startActivityForResult(it, 1);
            }
        });

        treatHospitalContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(NewTreatStep1Activity.this, Hospital.class);
                startActivityForResult(it, 2);
            }
        });

        mainDrContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The operation-doctor row below uses the same guard, so neither doctor picker
                // opens before a hospital is chosen.
                if(currentHosptialId == null || currentHosptialId.trim().equals("")){
                    Toast.makeText(getApplicationContext(), "请先选择就诊医院", Toast.LENGTH_LONG).show();
                }else{
                    Intent it = new Intent(NewTreatStep1Activity.this, DoctorSelectorActivity.class);

                    it.putExtra("hosptialId", currentHosptialId);
                    it.putExtra("hosptial",txtTreatHospital.getText());

                    // Code 3 marks the main doctor and code 5 the operating doctor; both use the
                    // same picker with the same extras.
                    startActivityForResult(it, 3);
                }
            }
        });

        operateTimeContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(NewTreatStep1Activity.this, DateSelectorActivity.class);
                startActivityForResult(it, 4);
            }
        });

        operateDrContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentHosptialId == null || currentHosptialId.trim().equals("")){
                    Toast.makeText(getApplicationContext(), "请先选择就诊医院", Toast.LENGTH_LONG).show();
                }else {
                    Intent it = new Intent(NewTreatStep1Activity.this, DoctorSelectorActivity.class);

                    it.putExtra("hosptialId", currentHosptialId);
                    it.putExtra("hosptial",txtTreatHospital.getText());

                    startActivityForResult(it, 5);
                }
            }
        });

        // The two RelativeLayout locals shadow the fields of the same names and look up the same
        // ids, so they are the same views; the button listeners below capture these final locals.
        final LinearLayout operateTimeContainer = (LinearLayout) findViewById(R.id.operateTimeContainer);
        final LinearLayout operateDrContainer = (LinearLayout) findViewById(R.id.operateDrContainer);
        final RelativeLayout operateTimeContent = (RelativeLayout) findViewById(R.id.operateTimeContent);
        final RelativeLayout operateDrContent = (RelativeLayout) findViewById(R.id.operateDrContent);

        btnOutpatient = (Button) findViewById(R.id.btnOutpatient);
        btnInhospital = (Button) findViewById(R.id.btnInhospital);

        btnOutpatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTreatType = 1;

                // Swapping colours and backgrounds between the two buttons is the only visual sign
                // of which treatment type is current.
                btnOutpatient.setTextColor(getResources().getColor(R.color.white));
                btnOutpatient.setBackgroundResource(R.layout.component_button_selected);

                btnInhospital.setTextColor(getResources().getColor(R.color.sysblue));
                btnInhospital.setBackgroundResource(R.layout.component_button);

                // Hiding the operation rows keeps their values, but they are sent only for
                // inpatients.
                operateTimeContainer.setVisibility(View.GONE);
                operateDrContainer.setVisibility(View.GONE);
                operateTimeContent.setVisibility(View.GONE);
                operateDrContent.setVisibility(View.GONE);
            }
        });

        btnInhospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the rows again brings back any operation date or doctor picked before
                // switching to outpatient.
                currentTreatType = 2;

                btnOutpatient.setTextColor(getResources().getColor(R.color.sysblue));
                btnOutpatient.setBackgroundResource(R.layout.component_button);

                btnInhospital.setTextColor(getResources().getColor(R.color.white));
                btnInhospital.setBackgroundResource(R.layout.component_button_selected);

                operateTimeContainer.setVisibility(View.VISIBLE);
                operateDrContainer.setVisibility(View.VISIBLE);
                operateTimeContent.setVisibility(View.VISIBLE);
                operateDrContent.setVisibility(View.VISIBLE);
            }
        });

        Button btnNext = (Button)findViewById(R.id.btnEnter);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order time, hospital, main doctor, and only the first failure
                // shows a toast; the operation fields are never required.
                if(txtTreatTime.getText().toString().trim().equals("") ||
                        txtTreatTime.getText().toString().startsWith("请点击")){
                    Toast.makeText(getApplicationContext(), "请选择就诊时间", Toast.LENGTH_LONG).show();
                }else if(txtTreatHospital.getText().toString().trim().equals("") ||
                        txtTreatHospital.getText().toString().startsWith("请点击")){
                    Toast.makeText(getApplicationContext(), "请选择就诊医院", Toast.LENGTH_LONG).show();
                }else if(txtMainDr.getText().toString().trim().equals("") ||
                        txtMainDr.getText().toString().startsWith("请点击")){
                    Toast.makeText(getApplicationContext(), "请选择主治医生", Toast.LENGTH_LONG).show();
                }else {
                    Intent it = new Intent();
                    it.setClass(getApplicationContext(), NewTreatStep2Activity.class);
                    //如果NewTreatStep2Activity已在栈中，会关闭其上方的Activity
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    it.putExtra("treatType", currentTreatType);
                    it.putExtra("treatTime", txtTreatTime.getText().toString());
                    it.putExtra("hospitalId",currentHosptialId);
                    it.putExtra("doctorId",currentTreatDoctorId);
                    // Patient id and name are passed through unchanged from the intent that opened
                    // this screen, so they are null here if the caller did not supply them.
                    it.putExtra("patientId",getIntent().getStringExtra("patientId"));
                    it.putExtra("patientName",getIntent().getStringExtra("patientName"));

                    // These extras are left out entirely for outpatients or when nothing was picked.
                    if(currentTreatType == 2 && !txtOperateDate.getText().toString().startsWith("请点击")){
                        it.putExtra("operateDate",txtOperateDate.getText().toString());
                    }

                    if(currentTreatType == 2 && currentOperateDoctorId != null && !currentOperateDoctorId.trim().equals("")) {
                        it.putExtra("operateDrId", currentOperateDoctorId);
                    }

                    startActivity(it);
                    // Finishing means back from step 2 skips this screen; step 2 gets its values
                    // only from the extras above.
                    finish();
                }
            }
        });

        // The views are looked up after the listeners are set, which is fine because no click can
        // be handled before onCreate returns.
        txtTreatTime = (TextView)findViewById(R.id.txtTreatTime);
        txtTreatHospital = (TextView)findViewById(R.id.txtTreatHospital);
        txtMainDr = (TextView)findViewById(R.id.txtMainDr);
        txtOperateDate = (TextView)findViewById(R.id.txtOperateTime);
        txtOperateDr = (TextView)findViewById(R.id.txtOperateDr);

        // These prompts are the values the next button matches with startsWith, so changing their
        // wording means changing those checks too.
        txtTreatTime.setText("请点击选择就诊时间");
        txtTreatHospital.setText("请点击选择就诊医院");
        txtMainDr.setText("请点击选择主治医生");
        txtOperateDate.setText("请点击选择手术时间");
        txtOperateDr.setText("请点击选择手术医生");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked: any returned intent is applied, and a null one leaves every
        // field as it was.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    txtTreatTime.setText(data.getStringExtra("date"));
                    txtTreatTime.setTextColor(getResources().getColor(R.color.sysblue));
                    break;

                case 2:
                    // The id arrives as an int and is stored as a String. A missing extra gives
                    // "0", which still passes the non-empty check before opening the doctor
                    // picker. Doctors picked for another hospital are dropped.
                    String hosptialId = String.valueOf(data.getIntExtra(
                            "HospitalId", 0));
                    // For example, if the current id is "12" and "15" comes back, both doctors are
                    // cleared; if "12" comes back again, the doctors are kept.
                    if (!hosptialId.equals(currentHosptialId)) {
                        currentTreatDoctorId = null;
                        currentOperateDoctorId = null;
                        txtMainDr.setText("请点击选择主治医生");
                        // Gray marks a row as holding its prompt again, while every picked value
                        // is shown in blue.
                        txtMainDr.setTextColor(getResources().getColor(R.color.sysgray));
                        txtOperateDr.setText("请点击选择手术医生");
                        txtOperateDr.setTextColor(getResources().getColor(R.color.sysgray));
                    }
                    currentHosptialId= hosptialId;
                    txtTreatHospital.setText(data.getStringExtra("Hospital"));
                    txtTreatHospital.setTextColor(getResources().getColor(R.color.sysblue));
                    break;

                case 3:
                    currentTreatDoctorId = data.getStringExtra("doctorId");
                    // The patient's main doctor is the one whose view of the patient is asked for.
                    AppToolKit.doctor.setId(currentTreatDoctorId);
                    txtMainDr.setText(data.getStringExtra("doctorName"));
                    txtMainDr.setTextColor(getResources().getColor(R.color.sysblue));
                    break;

                case 4:
                    txtOperateDate.setText(data.getStringExtra("date"));
                    txtOperateDate.setTextColor(getResources().getColor(R.color.sysblue));
                    break;

                case 5:
                    // Unlike case 3, the operating doctor's id is kept only in this screen and is
                    // not written to AppToolKit.doctor.
                    currentOperateDoctorId = data.getStringExtra("doctorId");
                    txtOperateDr.setText(data.getStringExtra("doctorName"));
                    txtOperateDr.setTextColor(getResources().getColor(R.color.sysblue));
                    break;
            }
        }
    }
}
