/*
 * Draws a horizontal zoom control (a minus button, a track with a draggable thumb and a plus
 * button) sized to the active background image, and keeps an integer level as mStart plus an
 * offset held within 0..mRange. D-pad left/right and button touches go through doZoom, which
 * either asks the listener to zoom or steps the offset itself. Thumb drags map the touch x onto
 * the track and go through setZoomOffset, which reports onZoomChanged, and every finished touch
 * reports onZoomCompleted. setCurrent and setParams change the offset without notifying anyone.
 * Until the first interaction after creation, or after the view is set GONE, only the inactive
 * track and thumb are drawn, without buttons.
 */
package com.htc.pdfreader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class HtcZoomSlider extends View
{
/**
 * Gets notified whenever a zoom level is changed either by user
 * action or function call.
 */
public static interface OnZoomChangedListener
    {
    /**
     * Called when user changes the zoom level.
     * @param slider
     *            The slider view reporting the zoom change
     * @param oldLevel
     *            The previous zoom level
     * @param newLevel
     *            The new zoom level
     */
    public void
        onZoomChanged
            (
            HtcZoomSlider slider,
            int           oldLevel,
            int           newLevel
            );
    /**
     * Called when user zooms in.
     * @param slider
     *        The slider view reporting the zoom change
     */
    public void
        onZoomIn
            (
            HtcZoomSlider slider
            );
    /**
     * Called when user zooms out.
     * @param slider
     *        The slider view reporting the zoom change
     */
    public void
        onZoomOut
            (
            HtcZoomSlider slider
            );
    /**
     * Called when the user finishes a zoom action on the HtcZoomSlider
     * widget. This will be called even if the zoom level is not changed.
     * @param newLevel
     *        The current zoom level
     */
    public void
        onZoomCompleted
            (
            int newLevel
            );
    }

/**
 * Records which part of the control the current touch started on. It is set on ACTION_DOWN and
 * reset to TRACK_NONE on up or cancel, and it is null before the first touch, which the TRACK_BAR
 * check treats the same as no drag.
 */
private enum State { TRACK_NONE, TRACK_PLUS, TRACK_MINUS, TRACK_BAR };

private State mState;

/**
 * The level is mStart + mOffset, with mOffset kept within 0..mRange by setCurrent and by the drag
 * clamp; mInvRange caches 1/mRange so fractions along the track are computed by multiplication.
 */
private int mStart;
private int mRange;
private float mInvRange;
private int mOffset;
/**
 * mTrackOffset is the x of the thumb centre at offset 0, and mTrackLength is the distance it
 * travels to reach offset mRange, so the centre sits at mTrackOffset + round(offset / mRange *
 * mTrackLength).
 */
private final int mTrackLength;
private final int mTrackOffset;
/**
 * Switches drawing to the active look with buttons; doZoom and setZoomOffset set it, and
 * setVisibility(GONE) clears it.
 */
private boolean mZoomTouchedAtLeastOnce;

private Drawable mTrackBackground;
private Drawable mTrackBackgroundActive;
private Drawable mTrackBar;
private Drawable mTraceBarActive;
private Drawable mZoomInBmp;
private Drawable mZoomOutBmp;
private Rect mZoomIn;
private Rect mZoomOut;

private OnZoomChangedListener mZoomListener;

public
    HtcZoomSlider
        (
        Context context
        )
{
    this(context, null);
}

public
    HtcZoomSlider
        (
        Context      context,
        AttributeSet attrs
        )
{
    super(context, attrs);

    // Until setParams is called, the defaults give levels 0..100, starting at level 0.
    mStart = 0;
    mRange = 100;
    mInvRange = 1.0f / mRange;
    mOffset = 0;

    Resources r = this.getResources();

    // Each drawable is bounded at its intrinsic size at the origin; onDraw places them by
    // translating the canvas, never by changing their bounds.
    mTrackBackground = r.getDrawable(R.drawable.zoom_background);
    mTrackBackground.setBounds(0,
                               0,
                               mTrackBackground.getIntrinsicWidth(),
                               mTrackBackground.getIntrinsicHeight());

    mTrackBackgroundActive = r.getDrawable(R.drawable.zoom_background_active);
    mTrackBackgroundActive.setBounds(0,
            0,
            mTrackBackgroundActive.getIntrinsicWidth(),
            mTrackBackgroundActive.getIntrinsicHeight());


    mTrackBar = r.getDrawable(R.drawable.zoom_track_bar);
    mTrackBar.setBounds(0,
                               0,
                               mTrackBar.getIntrinsicWidth(),
                               mTrackBar.getIntrinsicHeight());


    mTraceBarActive =  r.getDrawable(R.drawable.zoom_track_bar_active);
    mTraceBarActive.setBounds(0, 0,mTraceBarActive.getIntrinsicWidth(), mTraceBarActive.getIntrinsicHeight());

    mZoomInBmp = r.getDrawable(R.drawable.zoom_btn_in);
    mZoomInBmp.setBounds(0, 0, mZoomInBmp.getIntrinsicWidth(), mZoomInBmp.getIntrinsicHeight());

    mZoomOutBmp = r.getDrawable(R.drawable.zoom_btn_out);
    mZoomOutBmp.setBounds(0, 0,mZoomOutBmp.getIntrinsicWidth(), mZoomOutBmp.getIntrinsicHeight());

    // The active background defines the whole control. Its size is the measured size, the zoom-out
    // hit area is the full-height left strip as wide as its button image, and the zoom-in hit area
    // is the full-height right strip as wide as its image.
    final int maxWidth = mTrackBackgroundActive.getIntrinsicWidth();
    final int maxHeight = mTrackBackgroundActive.getIntrinsicHeight();

    mZoomOut = new Rect(0, 0, mZoomOutBmp.getIntrinsicWidth(), maxHeight);
    mZoomIn = new Rect(maxWidth - mZoomInBmp.getIntrinsicWidth(), 0, maxWidth, maxHeight);

    // The thumb centre moves between the buttons, leaving half a thumb plus 3 pixels on each side.
    // For a 300-wide background, 40-wide buttons and a 20-wide thumb: length = 300 - 40 - 40 - 20
    // - 6 = 194 and offset = 40 + 10 + 3 = 53, so the centre ranges over 53..247 and the thumb
    // never reaches the zoom-in area, which starts at 260.
    mTrackLength = maxWidth - mZoomOut.right - mZoomIn.width() - mTraceBarActive.getIntrinsicWidth() - 6; //6->extra margin
    mTrackOffset = mZoomOut.right + (mTraceBarActive.getIntrinsicWidth() / 2) + 3;

}

/**
 * Replaces the listener (null is allowed here, unlike in setOnZoomChangedListener) and the level
 * range. It neither notifies the listener nor calls invalidate, so the change shows only at the
 * next redraw.
 */
public void
setParams
    (
    int              start,
    int              end,
    int              current,
    OnZoomChangedListener    zoomListener
    )
{
    if (end <= start) {
        throw new IllegalArgumentException("Start: " + start +
                                           " must be less than end: " +
                                           end);
    }
    // Rejects only a current outside start..end; both ends are accepted, so start 0 and end 10
    // allow any current from 0 through 10.
    if (current != start && current != end && (current <= start || current >= end)) {
        throw new IllegalArgumentException("Current: " + current +
                                           " must be between (inclusive) " +
                                           start +
                                           " and " +
                                           end);
    }

    mZoomListener = zoomListener;

    mStart  = start;
    mRange = end - start;
    mInvRange = 1.0f / mRange;
    mOffset = current - start;
}

public void
setOnZoomChangedListener
    (
    OnZoomChangedListener zoomListener
    )
{
    if (zoomListener == null) {
        throw new NullPointerException("OnZoomChangedListener cannot be null");
    }
    mZoomListener = zoomListener;
}

public final int
getMin
     ()
{
    return mStart;
}

public final int
getMax
    ()
{
    return mStart +
           mRange;
}

public final int
getRange
     ()
{
    return mRange;
}

public final int
getCurrent
    ()
{
    return mStart +
           mOffset;
}

/**
 * Clamps the requested level into range and returns the resulting offset from mStart, not the
 * level; for range 10..20, current 25 stores and returns 10. Unlike setZoomOffset, it neither
 * calls the listener nor switches to the active look, and it redraws only when the offset changed.
 */
public final int
setCurrent
    (
    int current
    )
{
    int offset;
    offset = (current -
              mStart);
    if (offset < 0) {
        offset = 0;
    } else if (offset > mRange) {
        offset = mRange;
    }
    if (mOffset != offset) {
        mOffset = offset;
        invalidate();
    }
    return offset;
}

/**
 * Fraction of the range covered: 0.0 at the minimum and 1.0 at the maximum.
 */
public final float
getCurrentPercent
    ()
{
    return mOffset * mInvRange;
}

public final int
getCurrentY
    ()
{
    return 0;
}

/**
 * Reports the absolute level whether or not it changed, and does nothing when there is no
 * listener.
 */
public void
onZoomCompleted
    ()
{
    if (mZoomListener != null) {
        mZoomListener.onZoomCompleted(mStart +
                                      mOffset);
    }
}

/**
 * D-pad left acts like the minus button and right like the plus button, and both keys are
 * consumed; all other keys go to the default handling.
 */
@Override
public boolean
onKeyDown
    (
    int      keyCode,
    KeyEvent event
    )
{
    if (android.view.KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
        doZoom(false);
        return true;
    }

    if (android.view.KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
        doZoom(true);
        return true;
    }

    return super.onKeyDown(keyCode, event);


}

@Override
public boolean
onTouchEvent
    (
    MotionEvent event
    )
{
    final int x = Math.round(event.getX());
    final int y = Math.round(event.getY());

    switch(event.getAction()) {

        case MotionEvent.ACTION_DOWN:
        {
            // The thumb hit zone extends a full thumb width on each side of its centre, twice the
            // thumb's drawn width. It is tested before the buttons, so when the thumb is near
            // either end it takes the touch over the button beneath it.
            int trackbaroffset = mTraceBarActive.getIntrinsicWidth();
            int TrackX = mTrackOffset + Math.round(mOffset * mInvRange * mTrackLength);
            if (x > TrackX - trackbaroffset && x < TrackX + trackbaroffset) {
                 mState = State.TRACK_BAR;
            } else if (mZoomOut.contains(x, y)) {
                mState = State.TRACK_MINUS;
                // A button press zooms once on touch down and returns at once, so the drag step
                // below never runs for it.
                doZoom(false);
                return true;
            } else if (mZoomIn.contains(x, y)) {
                mState = State.TRACK_PLUS;
                doZoom(true);
                return true;
            } else {
                mState = State.TRACK_NONE;
            }
            break;
        }
        case MotionEvent.ACTION_MOVE:
        {
            // Moves fall through to the drag handling after the switch, where only TRACK_BAR
            // changes the level.
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        {
            // Both branches report onZoomCompleted and clear the state; a finished drag returns
            // false, while any other release returns true.
            this.invalidate();
            if (mState == State.TRACK_BAR) {
                mState = State.TRACK_NONE;
                onZoomCompleted();
                return false;
            } else {
                onZoomCompleted();
                mState = State.TRACK_NONE;
                return true;
            }
        }
        default:
            return super.onTouchEvent(event);
    }

    final float range = mRange;

    if (mState == State.TRACK_BAR) {
        // Maps the touch x proportionally along the track. With track offset 53, length 194 and
        // range 100, x = 150 gives round(97 / 194 * 100) = 50. Positions outside the track clamp
        // to 0 or mRange. This also runs on the ACTION_DOWN that grabs the thumb, so the thumb
        // jumps to the touch point.
        int offset = Math.round((event.getX() - mTrackOffset)/ mTrackLength * range);
        if (offset < 0) {
            offset = 0;
        } else if (offset > mRange) {
            offset = mRange;
        }
        setZoomOffset(offset);
    }
    return true;
}


/**
 * Steps one level in the requested direction and does nothing at the end of the range. With a
 * listener, the offset is left unchanged and onZoomIn or onZoomOut is called instead; only without
 * a listener does setZoomOffset move the offset by 1.
 */
public void doZoom(boolean in)
{
    mZoomTouchedAtLeastOnce = true;
    int oldOffset = mOffset;
    if (in)  {
        if (oldOffset < mRange) {
            if (mZoomListener != null) {
                mZoomListener.onZoomIn(this);
            } else {
                setZoomOffset(oldOffset + 1);
            }
        }
    } else {
        if (oldOffset > 0) {
            if (mZoomListener != null) {
                mZoomListener.onZoomOut(this);
            } else {
                setZoomOffset(oldOffset - 1);
            }
        }
    }

}
/**
 * Callers pass an offset that is already clamped. The control is marked as used even when the
 * offset is unchanged; only on a real change is the offset stored, onZoomChanged reported with the
 * absolute old and new levels, and the view redrawn.
 */
private void
setZoomOffset
    (
    int newOffset
    )
{
    mZoomTouchedAtLeastOnce = true;
    if (newOffset != mOffset) {
        final int oldOffset = mOffset;
        mOffset = newOffset;

        final OnZoomChangedListener zoomListener = mZoomListener;
        if (zoomListener != null) {
            zoomListener.onZoomChanged(this,
                                   mStart +
                                   oldOffset,
                                   mStart +
                                   newOffset);
        }
        invalidate();
    }
}

/**
 * Ignores the parent's measure specs and always takes the active background's intrinsic size,
 * which is the space the hit rectangles and track geometry were computed for.
 */
@Override
protected void
onMeasure
    (
    int widthMeasureSpec,
    int heightMeasureSpec
    )
{
    setMeasuredDimension(calculateWidth(),
                         calculateHeight());
}

private int
calculateHeight
    ()
{
    Log.i("zoomslider", "height = " + mTrackBackgroundActive.getIntrinsicHeight());
    return mTrackBackgroundActive.getIntrinsicHeight();
}

private int
calculateWidth
    ()
{
    Log.i("zoomslider", "width = " + mTrackBackgroundActive.getIntrinsicWidth());
    return mTrackBackgroundActive.getIntrinsicWidth();
}

@Override
protected void
onDraw
    (
    Canvas canvas
    )
{
    super.onDraw(canvas);
    canvas.save();
    // Inactive look: the smaller background is centred vertically within the active height, and
    // the plain thumb is drawn at the same track position, with no buttons.
    if (!mZoomTouchedAtLeastOnce) {
        final int trackbaroffsetX = mTrackBar.getIntrinsicWidth() / 2;
        final int trackbagroundoffsetY = (mTrackBackgroundActive.getIntrinsicHeight() - mTrackBackground.getIntrinsicHeight()) / 2;
        canvas.translate(0, trackbagroundoffsetY);
        mTrackBackground.draw(canvas);
        final int x = mTrackOffset + Math.round(mOffset * mInvRange * mTrackLength);
        canvas.translate(x - trackbaroffsetX, 0);
        mTrackBar.draw(canvas);
    } else {
        final int trackbaroffsetX = (mTraceBarActive.getIntrinsicWidth() / 2);
        final int trackbaroffsetY = (mTrackBackgroundActive.getIntrinsicHeight() - mTraceBarActive.getIntrinsicHeight()) / 2;
        final int x = mTrackOffset + Math.round(mOffset * mInvRange * mTrackLength);
        mTrackBackgroundActive.draw(canvas);
        canvas.save();
        // Both buttons use the vertical offset computed from the zoom-out image. The nested
        // save/restore undoes the button translations, so the thumb is placed from the canvas
        // origin.
        int btnY = (mTrackBackgroundActive.getIntrinsicHeight() - mZoomOutBmp.getIntrinsicHeight()) / 2;
        canvas.translate(0, btnY);
        mZoomOutBmp.draw(canvas);
        canvas.translate(mZoomIn.left, 0);
        mZoomInBmp.draw(canvas);
        canvas.restore();
        canvas.translate(x - trackbaroffsetX, trackbaroffsetY);
        mTraceBarActive.draw(canvas);
    }

    canvas.restore();
}

@Override
public void
setVisibility
    (
    int visibility
    )
{
    super.setVisibility(visibility);
    // Setting the view GONE returns it to the inactive look, so when it is shown again it draws
    // without buttons until it is touched; INVISIBLE keeps the current look.
    if ((visibility == GONE)) {
        mZoomTouchedAtLeastOnce = false;
    }
}



}
