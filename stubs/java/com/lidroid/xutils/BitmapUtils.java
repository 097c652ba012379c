package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import net.obnenix.yixin.patient.imgloader.ImageLoader;

/**
 * Stand-in for xUtils' BitmapUtils, which no registry here serves: display loads the picture at
 * a URL into the view, through the app's own shared image loader.
 */
public class BitmapUtils {
	private Context context;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public void display(ImageView view, String url) {
		ImageLoader.getInstance(context).addTask(url, view);
	}
}
