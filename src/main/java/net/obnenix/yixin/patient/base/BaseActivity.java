package net.obnenix.yixin.patient.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import net.obnenix.yixin.patient.R;

/**
 * Base of the screens that draw their own title bar. A subclass sets isTemplate before
 * super.onCreate; its layout is then shown below a bar with a back button, titleView and
 * templateButtonRight (hidden until the subclass shows it).
 */
public abstract class BaseActivity extends Activity {
    protected boolean isTemplate;
    protected TextView titleView;
    protected ImageView templateButtonRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isTemplate) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!isTemplate) {
            super.setContentView(layoutResID);
            return;
        }
        super.setContentView(R.layout.template_activity);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.view_mainBody));
        titleView = (TextView) findViewById(R.id.title_text);
        templateButtonRight = (ImageView) findViewById(R.id.title_but_right);
        findViewById(R.id.title_but_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
