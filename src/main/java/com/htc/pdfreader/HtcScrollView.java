package com.htc.pdfreader;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Vertical scroll view that reports every scroll change to its onScrollChangedListener.
 */
public class HtcScrollView extends ScrollView {
    private onScrollChangedListener mListener = null;

    public interface onScrollChangedListener {
        void onScrolling(int l, int t, int oldl, int oldt);
    }

    public HtcScrollView(Context context) {
        super(context);
    }

    /**
     * Only vertical scrolling (0) exists, so the view scrolls vertically whatever is asked.
     */
    public void setScrollOrientation(int orientation) {
    }

    public void setOnScrollChangedListener(onScrollChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null)
            mListener.onScrolling(l, t, oldl, oldt);
    }
}
