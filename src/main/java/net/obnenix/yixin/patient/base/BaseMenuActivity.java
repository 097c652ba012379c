/*
 * Base activity giving subclasses a title setter, back-button visibility control and an exit
 * confirmation dialog. Its helpers look views up by fixed ids, so they work only after
 * setContentView has set a layout holding those ids. setTitle requires txtTitle to exist, while
 * setBackVisibled tolerates a layout missing either back view. Confirming exit sets a shared flag
 * and brings MainActivity to the front.
 */
package net.obnenix.yixin.patient.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.MainActivity;
import net.obnenix.yixin.patient.R;

public abstract class BaseMenuActivity extends Activity {
    protected LinearLayout mBackContainer;

    /**
     * Activity里面多线程标识
     */

    protected Thread mThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 设置标题信息
     *
     * @param title
     */
    protected void setTitle(String title) {

        // A String argument picks this overload over Activity's setTitle(CharSequence), so the
        // text goes into the layout's txtTitle view instead of the window title.
        TextView txtView = (TextView) findViewById(R.id.txtTitle);
        txtView.setText(title);

    }

    @Override
    public void setTitle(int resId) {
        // Same redirection for a string resource id; the id must exist in the resources or setText
        // throws.
        TextView txtView = (TextView) findViewById(R.id.txtTitle);
        txtView.setText(resId);
    }

    /**
     * 设置返回按钮是否显示
     *
     * @param isVisibled
     */
    protected void setBackVisibled(boolean isVisibled) {
        ImageView imgBackView = (ImageView) findViewById(R.id.imgBack);
        TextView txtBackView = (TextView) findViewById(R.id.txtBack);
        if (isVisibled) {
            // Each view is checked separately so a layout may carry only the image, only the text,
            // or neither.
            if (imgBackView != null) {
                imgBackView.setVisibility(View.VISIBLE);
            }
            if (txtBackView != null) {
                txtBackView.setVisibility(View.VISIBLE);
            }
        } else {
            if (imgBackView != null) {
                imgBackView.setVisibility(View.INVISIBLE);
            }
            if (txtBackView != null) {
                txtBackView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The dialog uses the passed context, which must be able to host a dialog, while the intent
     * below uses the application context.
     */
    public void showExitAlert(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.exit_ask);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before starting MainActivity so the flag is already true when that activity
                // receives the intent.
                AppToolKit.isExit = true;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task and
                // delivers the intent to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Empty listener: tapping cancel only closes the dialog, which the builder's buttons do by
        // default.
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }
}
