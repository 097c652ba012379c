package net.obnenix.yixin.patient.login;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;

/**
 * An image's "add" button: records which picture is being chosen and opens the image picker,
 * whose answer comes back to the activity with request code 0.
 */
public class UploadBtnClickListener implements View.OnClickListener {
	protected Activity activity;
	protected int index;

	public UploadBtnClickListener(Activity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		AddPatient.currentUploadIndex = index;
		pickImage(activity);
	}

	public static void pickImage(Activity activity) {
		Intent intent;
		if (AppToolKit.isKitKat) {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
		}
		activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.upload_pic)), 0);
	}
}
