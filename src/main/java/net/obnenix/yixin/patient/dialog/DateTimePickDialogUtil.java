/*
 * Each call builds a new DatePickerDialog preset to the current day, and only a date the user sets
 * reaches the listener.
 */
package net.obnenix.yixin.patient.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Asks for a date and hands it to the listener as yyyy-MM-dd.
 */
public class DateTimePickDialogUtil {

	public interface OnTimeSelectListener {
		void onTimeSelect(String dateTime);
	}

	public void showDateTimePicKDialog(Activity activity, final OnTimeSelectListener listener) {
		Calendar today = Calendar.getInstance();
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months run 0 to 11, hence month + 1: month 2 and day 5 give "-03-05".
				// Locale.US keeps the digits ASCII whatever the device locale.
				listener.onTimeSelect(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
	}
}
