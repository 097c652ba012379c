/*
 * Callback for when an image has been downloaded to local storage.
 */
package net.obnenix.yixin.patient.imgloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 *
 * 图片下载到本地后的回调
 *
 */
public interface OnImageDownload {
    void onDownloadSucc(Bitmap bitmap, String url, ImageView imageView);
}
