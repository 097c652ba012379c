/*
 * Base for fragments whose layout holds a title view and back-button views. The title view is
 * found in onActivityCreated, so mTitleView is null before that call and setBackVisibled needs the
 * fragment's view to exist.
 */
package net.obnenix.yixin.patient.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.obnenix.yixin.patient.R;

public abstract class BaseFragment extends Fragment {
    /**
     * 多线程标识
     */

    protected Thread mThread;
    protected TextView     mTitleView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the view made in onCreateView, which by this stage exists; the layout
        // must contain txtTitle for mTitleView to be non-null.
        mTitleView = (TextView) getView().findViewById(R.id.txtTitle);
    }

    /**
     * 设置返回按钮是否显示
     *
     * @param isVisibled
     */
    protected void setBackVisibled(boolean isVisibled) {
        // Unlike the activity version there are no null checks, so the layout must contain both
        // imgBack and txtBack.
        ImageView imgBackView = (ImageView) (getView().findViewById(R.id.imgBack));
        TextView txtBackView = (TextView) (getView().findViewById(R.id.txtBack));
        if (isVisibled) {
            imgBackView.setVisibility(View.VISIBLE);
            txtBackView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the back views take in the layout.
            imgBackView.setVisibility(View.INVISIBLE);
            txtBackView.setVisibility(View.INVISIBLE);
        }
    }

}
