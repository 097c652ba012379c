package net.obnenix.yixin.patient.course;

import android.app.Activity;
import android.view.View;

/**
 * An image category's "add" button: records the category and opens the image picker
 * (request code 0).
 */
public class UploadBtnClickListener extends net.obnenix.yixin.patient.login.UploadBtnClickListener {

	public UploadBtnClickListener(Activity activity, int index) {
		super(activity, index);
	}

	@Override
	public void onClick(View v) {
		NewTreatStep2Activity.currentUploadIndex = index;
		pickImage(activity);
	}
}
