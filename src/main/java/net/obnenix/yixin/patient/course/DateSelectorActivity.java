/*
 * Lets the user pick a date, returns it to the caller as text under the "date" extra with
 * RESULT_OK, and then closes.
 */
package net.obnenix.yixin.patient.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseMenuActivity;

public class DateSelectorActivity extends BaseMenuActivity {
	
	private Button btnEnter;
	private DatePicker datePicker;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before any content is set. setFeatureInt then fills
		// it with component_titlebar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_datepicker);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		((TextView) findViewById(R.id.txtTitle)).setText("请选择日期");

		datePicker = (DatePicker)findViewById(R.id.datePicker);
        btnEnter = (Button)findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// DatePicker months start at 0, hence the + 1. The parts are not zero-padded, so a
				// one-digit month or day stays one digit.
				intent.putExtra("date", datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
