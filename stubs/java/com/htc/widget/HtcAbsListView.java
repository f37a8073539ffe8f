package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * Stand-in for the HTC platform's list base (part of the device framework, not of this project).
 * Its scroll listener is the android.widget one, called with the HTC view.
 */
public class HtcAbsListView extends HtcAdapterView<ListAdapter> {
    public HtcAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnScrollListener extends AbsListView.OnScrollListener {
        void onScroll(HtcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(HtcAbsListView view, int scrollState);

        default void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            onScroll((HtcAbsListView) view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        default void onScrollStateChanged(AbsListView view, int scrollState) {
            onScrollStateChanged((HtcAbsListView) view, scrollState);
        }
    }
}
