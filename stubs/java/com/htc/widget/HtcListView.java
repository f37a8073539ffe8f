package com.htc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the HTC platform's list view (part of the device framework, not of this project),
 * built on android.widget.ListView. Dividers go where the rows' HtcListItemSeparable tags ask
 * for them.
 */
public class HtcListView extends HtcAbsListView {
    private final Paint mDividerPaint = new Paint();

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDividerHeight(0);
        mDividerPaint.setColor(0xFF757575);
    }

    public void setTopBorderHeight(int height) {
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            View next = (i + 1 < getChildCount()) ? getChildAt(i + 1) : null;
            if (row.getTag() instanceof HtcListItemSeparable) {
                HtcListItemSeparable tag = (HtcListItemSeparable) row.getTag();
                if (tag.shouldSeparate(next == null ? null : next.getTag())) {
                    int y = (tag.shouldDrawOnThis() || next == null) ? row.getBottom() - 2 : next.getTop();
                    canvas.drawRect(row.getLeft(), y, row.getRight(), y + 2, mDividerPaint);
                }
            }
        }
    }
}
