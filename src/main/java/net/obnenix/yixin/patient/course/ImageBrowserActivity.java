package net.obnenix.yixin.patient.course;

import android.os.Bundle;

import net.obnenix.yixin.patient.infoactivity.BigPicture;

/**
 * Shows the tapped one ("position") of a record's images ("urls") full size.
 */
public class ImageBrowserActivity extends BigPicture {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("PictureURL",
				getIntent().getStringArrayListExtra("urls").get(getIntent().getIntExtra("position", 0)));
		super.onCreate(savedInstanceState);
	}
}
