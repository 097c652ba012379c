/*
 * View that shows either a text label or a progress bar; load toggles between them and records the
 * loading state, which the click handler checks before asking the listener for more items.
 */
package net.obnenix.yixin.patient.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.obnenix.yixin.patient.R;

public class LoadMoreView extends LinearLayout {

    private TextView mTvLoadMore;
    private ProgressBar mPbLoading;
    private OnLoadMoreListener mListener;
    private boolean mLoading;

    public LoadMoreView(Context context) {
        super(context);
        init(null);
    }

    public LoadMoreView(Context context, OnLoadMoreListener listener) {
        super(context);
        init(listener);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(null);
    }

    private void init(OnLoadMoreListener listener) {
        mListener = listener;
        // Inflates the layout into this view itself, so load_more and loading are looked up among
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_morelayout, this);
        mTvLoadMore = (TextView) findViewById(R.id.load_more);
        mPbLoading = (ProgressBar) findViewById(R.id.loading);

        // Only the listener constructor makes the view clickable for loading; the other two leave
        // clicks unhandled.
        if (mListener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps while loading are ignored, so load(false) must be called after each
                    // fetch to allow the next one.
                    if (!mLoading) {
                        mListener.loadMore();
                    }
                }
            });
        }

        setBackgroundColor(Color.WHITE);
    }

    public void load(boolean flag) {
        mLoading = flag;
        if (flag) {
            mTvLoadMore.setVisibility(GONE);
            mPbLoading.setVisibility(VISIBLE);
        } else {
            mTvLoadMore.setVisibility(VISIBLE);
            mPbLoading.setVisibility(GONE);
        }
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }
}
