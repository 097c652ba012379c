package net.obnenix.yixin.patient.course;

import android.app.Activity;
import android.view.View;

/**
 * An image category's "add" button: records the category and opens the image picker
 * (request code 0).
 */
public class UploadBtnClickListener implements View.OnClickListener {
	private Activity activity;
	private int index;

	public UploadBtnClickListener(Activity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		NewTreatStep2Activity.currentUploadIndex = index;
		net.obnenix.yixin.patient.login.UploadBtnClickListener.pickImage(activity);
	}
}
