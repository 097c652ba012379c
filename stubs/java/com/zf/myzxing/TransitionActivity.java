package com.zf.myzxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.obnenix.yixin.patient.app.Constants;
import net.obnenix.yixin.patient.my.DoctorInfoActivity;

/**
 * Stand-in for the QR scanner module: the camera is a device, so the doctor's code is typed in.
 * Like the scanner, it hands the code on to DoctorInfoActivity in QR mode ("erweima_type" "2",
 * "qrCode") and closes.
 */
public class TransitionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText code = new EditText(this);
		code.setHint("二维码内容");
		Button scan = new Button(this);
		scan.setText("确定");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TransitionActivity.this, DoctorInfoActivity.class);
				intent.putExtra(Constants.app_doctor_erweima, "2");
				intent.putExtra("qrCode", code.getText().toString().trim());
				startActivity(intent);
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(code);
		layout.addView(scan);
		setContentView(layout);
	}
}
