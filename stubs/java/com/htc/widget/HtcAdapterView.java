package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Stand-in for the HTC platform's adapter view (part of the device framework, not of this
 * project), built on android.widget.ListView. Its listener types are the android.widget ones,
 * called with the HTC view, so ListView's own setters serve them.
 */
public class HtcAdapterView<T extends Adapter> extends ListView {
    public HtcAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnItemClickListener extends AdapterView.OnItemClickListener {
        void onItemClick(HtcAdapterView<?> parent, View view, int position, long id);

        default void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClick((HtcAdapterView<?>) parent, view, position, id);
        }
    }

    public interface OnItemSelectedListener extends AdapterView.OnItemSelectedListener {
        void onItemSelected(HtcAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(HtcAdapterView<?> parent);

        default void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            onItemSelected((HtcAdapterView<?>) parent, view, position, id);
        }

        default void onNothingSelected(AdapterView<?> parent) {
            onNothingSelected((HtcAdapterView<?>) parent);
        }
    }
}
