/*
 * Fetches a bitmap on a new thread through URLServer and shows it in the given ImageView once a
 * message with what 0 reaches the handler.
 */
package net.obnenix.yixin.patient.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import net.obnenix.yixin.patient.service.URLServer;

public class ImageLoader {
	private ImageView view;
	private String strUrl;
	private Thread mThread;

	public ImageLoader() {
	}

	/**
	 * Field initializers run first, so mHandler and runnable exist before the thread starts; the
	 * handler binds to the constructing thread's looper.
	 */
	public ImageLoader(ImageView view, String strUrl) {
		this.view = view;
		this.strUrl = strUrl;
		mThread = new Thread(runnable);
		mThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;

			default:
				break;
			}
		}

		private void execute(Message msg) {
			view.setImageBitmap((Bitmap) msg.obj);
		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer urlServer = new URLServer(mHandler);
			urlServer.getBitmap(strUrl);
		}
	};
}
