/*
 * Title-less activity that loads the image at the URL given in the "PictureURL" intent extra into
 * its one ImageView, using xUtils BitmapUtils to fetch and display it. When the extra is absent,
 * the view stays empty.
 */
package net.obnenix.yixin.patient.infoactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import net.obnenix.yixin.patient.R;

public class BigPicture extends Activity {
    private ImageView iv_big_picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_big_picture);

        iv_big_picture = (ImageView) findViewById(R.id.iv_big_picture);

        String URL = getIntent().getStringExtra("PictureURL");

        if (URL != null){
            BitmapUtils bitmapUtils = new BitmapUtils(this.getApplication());
            bitmapUtils.display(iv_big_picture, URL);
        }

    }
}
