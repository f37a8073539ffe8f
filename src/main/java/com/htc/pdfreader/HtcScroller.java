package com.htc.pdfreader;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * It is used to provide a fling-over range for the user.
 * You can specify the fling-over range fields below. For example,
 * if you set allowedFlingOverY = 600, the user can over fling 
 * 600 pixels of Y-axis range out of the canvas.
 */
public class HtcScroller extends Scroller {

    /** the mode of fling over */
    protected static final int FLING_OVER_MODE = 2;

    /** the mode of fling back */
    protected static final int FLING_BACK_MODE = 3;

    /** the default fling over friction coef */
    protected static final float DEF_FLING_OVER_FRICTION_COEF = 0.25f;

    /** the interpolator to decide the velocity of fling back */
    protected Interpolator mFlingOverInterpolator = new DecelerateInterpolator(1.8f);

    /** the friction of fling over */
    protected float mFlingOverDec;

    /** the time passed of fling phase 1 */
    protected int lastFlingTimePassed;

    /** the maximum fling over duration of fling phase 2 */
    protected int MAX_FLING_OVER_DURATION = 600;

    /** the allowed range of Y-axis to fling over out of the canvas */
    protected int allowedFlingOverY = 240;

    /** the allowed range of X-axis to fling over out of the canvas */
    protected int allowedFlingOverX = 160;
    
    /** Craete a Scroller with the default duration and interpolator. */
    public HtcScroller(Context context) {
        this(context, null);
    }

    /** Create a Scroller with the specified interpolator. */
    public HtcScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
        mMode = -1;
        // Fling-over friction is 20 times the normal deceleration. Distance is v²/(2·dec), so at
        // the same speed a fling over travels 1/20 as far as a normal fling.
        mFlingOverDec = mDeceleration * 20.0f;
    }


    /*
     * Legacy fling mode: starting() -> fling() -> computeScrollOffset()
     * -> computeScrollOffset() -> ... -> finished()
     *
     * Vertical fling over mode: computeScrollOffset()
     * -> flingOver() -> computeScrollOffset() -> .. -> stopped() -> flingOverBack()
     * -> computeScrollOffset() -> ... -> finished()
     */
    /**
     * Call this when you want to know the new location.  If it returns true,
     * the animation is not yet finished.  loc will be altered to provide the
     * new location.
     */
    @Override
    public boolean computeScrollOffset() {
        if (mFinished) {
            return false;
        }
        boolean shouldContinue = false;
        // Mode 0 is handled entirely by the base Scroller.
        if (mMode == 0) {
            return super.computeScrollOffset();
        }
        // fling(), flingOver() and flingOverBack() each reset mStartTime, so this is the time
        // since the current phase began.
        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
        switch (mMode) {
        case 1:
            // fling
            final float t = timePassed / 1000.0f;
            // Distance along the fling under constant deceleration: s = v·t − dec·t²/2.
            final float position = mVelocity * t - mDeceleration * t * t / 2.0f;
            mCurrX = mStartX + Math.round(mCoeffX * position);
            mCurrY = mStartY + Math.round(mCoeffY * position);
            // Leaving the bounds on any side switches to fling over. The speed carried over is the
            // current one, v − dec·t, split back into X and Y by mCoeffX/mCoeffY.
            if (mCurrY < mMinY || mMaxY < mCurrY || mCurrX < mMinX || mMaxX < mCurrX) {
                // out of bounds, fling over
                mVelocity = mVelocity - mDeceleration * t;
                flingOver(mCurrX, mCurrY, (int) (mVelocity * mCoeffX), (int) (mVelocity * mCoeffY),
                        mMinX, mMaxX, mMinY, mMaxY);
                shouldContinue = true;
                break;
            }

            // mDuration is v/dec in milliseconds, the moment the speed reaches zero.
            if (mDuration < timePassed) {
                mFinished = true;
                mMode = -1;
                shouldContinue = false;
            } else {
                shouldContinue = true;
            }
            break;

        case FLING_OVER_MODE:
            // fling out
            if (mDuration < timePassed) {
                // fling over is stopped beacause its duration
                mVelocity = 0.0f;
                flingOverBack(mCurrX, mCurrY, mMinX, mMaxX, mMinY, mMaxY);
                shouldContinue = true;
                break;
            }
            float frac = timePassed / (float) mDuration;
            frac = mFlingOverInterpolator.getInterpolation(frac);
            // The position is eased between start and final by the decelerate interpolator; the
            // int cast truncates toward zero.
            mCurrX = mStartX + (int) ((mFinalX - mStartX) * frac);
            mCurrY = mStartY + (int) ((mFinalY - mStartY) * frac);
            shouldContinue = true;
            break;

        case FLING_BACK_MODE:
            // fling back
            if (mDuration < timePassed) {
                // On time-out the position snaps exactly to the target. This call still returns
                // true so the caller draws that last frame.
                mCurrY = mFinalY;
                mCurrX = mFinalX;
                mFinished = true;
                mMode = -1;
                shouldContinue = true;
                break;
            }
            float frac2 = timePassed / (float) mDuration;
            frac2 = mFlingOverInterpolator.getInterpolation(frac2);
            mCurrX = mStartX + (int) ((mFinalX - mStartX) * frac2);
            mCurrY = mStartY + (int) ((mFinalY - mStartY) * frac2);
            // check to finish
            if (mCurrY == mFinalY && mCurrX == mFinalX) {
                mFinished = true;
                mMode = -1;
                shouldContinue = false;
            } else {
                shouldContinue = true;
            }
            break;
        // Mode -1 while not finished lands here and reports that scrolling continues.
        default:
            shouldContinue = true;
            break;
        }
        return shouldContinue;
    }


    /**
     * Start scrolling based on a fling gesture. The distance travelled will
     * depend on the initial velocity of the fling.
     * 
     * @param startX Starting point of the scroll (X)
     * @param startY Starting point of the scroll (Y)
     * @param velocityX Initial velocity of the fling (X) measured in pixels per
     *        second.
     * @param velocityY Initial velocity of the fling (Y) measured in pixels per
     *        second
     * @param minX Minimum X value. The scroller will not scroll past this
     *        point.
     * @param maxX Maximum X value. The scroller will not scroll past this
     *        point.
     * @param minY Minimum Y value. The scroller will not scroll past this
     *        point.
     * @param maxY Maximum Y value. The scroller will not scroll past this point
     */
    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY) {
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        lastFlingTimePassed = 0;
        mMode = 1;
        mFinished = false;

        // The fling runs along one line at the combined speed; mCoeffX/mCoeffY hold the unit
        // direction. For example, velocity (3000, 4000) gives speed 5000 and coefficients 0.6 and
        // 0.8.
        float velocity = (float) Math.hypot(velocityX, velocityY);

        mVelocity = velocity;
        mDuration = (int) (1000 * velocity / mDeceleration); // Duration is in
        // milliseconds
        mStartX = startX;
        mStartY = startY;

        // At zero speed both coefficients are 1.0, which avoids dividing by zero; duration and
        // distance are then 0.
        mCoeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        mCoeffY = velocity == 0 ? 1.0f : velocityY / velocity;

        int totalDistance = (int) ((velocity * velocity) / (2 * mDeceleration));
        mMinX = minX;
        // A negative maximum is raised to 0.
        mMaxX = maxX < 0 ? 0 : maxX;
        mMinY = minY;
        mMaxY = maxY < 0 ? 0 : maxY;

        // The final position is the start plus the stopping distance v²/(2·dec) along the fling
        // direction.
        mFinalX = Math.round(totalDistance * mCoeffX) + startX;
        mFinalY = Math.round(totalDistance * mCoeffY) + startY;
    }

    /**
     * This is used to accelerates the viewport scrolling and triggers the fling-over.
     */
    public void flingOver(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY) {
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mMode = FLING_OVER_MODE;
        // A start below the minimum is raised to it; a start above the maximum is kept as is.
        mStartX = startX < minX ? minX : startX;
        mStartY = startY < minY ? minY : startY;

        float velocity = (float) Math.hypot(velocityX, velocityY);
        mVelocity = velocity;

        int totalDistance;
        // Vertical velocity takes precedence; the X branch runs only when velocityY is exactly 0.
        if (velocityY != 0) {
            totalDistance = (int) ((velocityY * velocityY) / (2 * mFlingOverDec));
            // This is how far the start already lies beyond the bounds. Below, it becomes the
            // remaining allowance |allowed − overshoot|.
            int allowedDragDis = startY < minY ?//
                    minY - startY : //
                    (startY > maxY ? startY - maxY : 0);
            // remaining distance allowed beyond the current dragging distance
            allowedDragDis = Math.abs(allowedFlingOverY - allowedDragDis);

            // startY differs from mStartY only when startY was below minY. For example, with an
            // allowance of 240 and a start 300 below minY, it springs straight back.
            if (allowedFlingOverY < Math.abs(startY - mStartY)) {
                // if current dragging distance is larger than
                // allowed dragging distance, no flingover.
                flingOverBack(startX, startY, minX, maxX, minY, maxY);
                return;
            }

            // When the distance is cut short, the duration 2·d/v still brings the speed to zero at
            // the shortened distance. The division is integer, in milliseconds.
            if (allowedDragDis < totalDistance) { // if exceed allowed drag
                // distance
                totalDistance = allowedDragDis;
                // duration = 2 * distance / velocity
                mDuration = Math.abs(totalDistance * 2 * 1000 / velocityY) * 1;
            } else {
                // duration = velocity / -(-accel)
                mDuration = Math.abs((int) (velocityY * 1000 / mFlingOverDec));
            }
        } else {
            // velocityX !=0
            totalDistance = (int) ((velocityX * velocityX) / (2 * mFlingOverDec));
            int allowedDragDis = startX < minX ? //
                    minX - startX //
                    : (startX > maxX ? startX - maxX : 0);

            allowedDragDis = Math.abs(allowedFlingOverX - allowedDragDis);

            // Same rule as the vertical case: an overshoot past the allowance below minX springs
            // back immediately.
            if (allowedFlingOverX < Math.abs(startX - mStartX)) {
                flingOverBack(startX, startY, minX, maxX, minY, maxY);
                return;
            }

            if (allowedDragDis < totalDistance) {
                totalDistance = allowedDragDis;
                // duration = 2 * distance / velocity
                mDuration = Math.abs(totalDistance * 2 * 1000 / velocityX) * 1;
            } else {
                // duration = velocity / -(-accel)
                mDuration = Math.abs((int) (velocityX * 1000 / mFlingOverDec));
            }
        }

        mMinX = minX;
        mMaxX = maxX;
        mMinY = minY;
        mMaxY = maxY;

        // mCoeffX/mCoeffY are not set here. They keep the direction from the last fling().
        mFinalX = mStartX + Math.round(totalDistance * mCoeffX);
        mFinalY = mStartY + Math.round(totalDistance * mCoeffY);
    }

    /**
     * This is used to cancels the fling-over and triggers the fling-back.
     */
    public void flingOverBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {

        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mMode = FLING_BACK_MODE;
        mFinished = false;
        // A fling back always lasts MAX_FLING_OVER_DURATION milliseconds, regardless of distance.
        mDuration = MAX_FLING_OVER_DURATION;

        mStartX = startX;
        mStartY = startY;

        mMinX = minX;
        mMaxX = maxX;
        mMinY = minY;
        mMaxY = maxY;

        // The target is the minimum when at or below it, the maximum when at or above it, and a
        // start inside the bounds stays where it is on that axis.
        mFinalX = startX <= minX ? minX : (startX >= maxX ? maxX : startX);
        mFinalY = startY <= minY ? minY : (startY >= maxY ? maxY : startY);
    }

    /**
     * gets the velocity of the fling.
     */
    public float getVelocity() {
        // This is the speed magnitude, not per axis. It is 0 after a fling over times out.
        return mVelocity;
    }

}
