package net.obnenix.yixin.patient.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

import net.obnenix.yixin.patient.service.URLServer;

/**
 * The one shared image loader: downloads on a worker thread, keeps the pictures in a memory cache
 * and sets each on its view, unless the view has been given another URL in the meantime.
 */
public class ImageLoader implements OnImageDownload {

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Shows url in imageView; a null or empty url leaves the view as it is. */
    public void addTask(final String url, final ImageView imageView) {
        if (url == null || url.length() == 0) {
            return;
        }
        wanted.put(imageView, url);
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                cache.put(url, (Bitmap) msg.obj);
                onDownloadSucc((Bitmap) msg.obj, url, imageView);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                new URLServer(handler).getBitmap(url);
            }
        }).start();
    }

    @Override
    public void onDownloadSucc(Bitmap bitmap, String url, ImageView imageView) {
        if (url.equals(wanted.get(imageView))) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
