/*
 * Lays out a draggable "blade" label along this layout's right edge and maps its vertical position
 * to an index in 0..range-1, where the range comes from a data provider. initialize stores style,
 * option, provider and listener, then updateData rebuilds the blade; callbackDataUpdated repeats
 * that rebuild. onLayout derives mScrollIntervalY, the pixels per index, which the blade uses to
 * turn a touch y into an index. Pressing slides the blade in, dragging reports onScroll(index, 2)
 * on each index change, and releasing slides it out and reports onScroll(index, 1). A Hint column
 * of per-index strings can scroll in step with the blade. initialize must run before the first
 * layout, because onLayout reads mDataProvider without a null check.
 */
package com.htc.pdfreader;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BladeControl extends AbsoluteLayout implements IBladeControl
{
    /**
     * Both are children of this layout; updateData removes the current ones before a new blade is
     * created.
     */
    protected Hint mHint     = null;
    protected Blade mBlade   = null;

    protected AbsoluteLayout mContainer = null;

    protected IBladeControlListener mScrollListener = null;
    protected IBladeControlDataProvider mDataProvider = null;

    /**
     * Only style 1 is accepted by updateData. Bit 1 of mOption controls hint removal there, and
     * updateBlade moves the hint only when mOption equals 1.
     */
    protected int mStyle = 1;
    protected int mOption = 0;
    /**
     * Inclusive range of indexes the blade accepts, set by updateData; both stay -1 until then.
     */
    protected int mStartingIndex = -1;
    protected int mEndIndex      = -1;
    /**
     * Pixels per index, set in onLayout; 0 before the first layout or when the range is 0.
     */
    protected float mScrollIntervalY = 0;

    public BladeControl( Context context, AttributeSet attrs ) {

        super( context, attrs );
        setBackgroundResource( R.drawable.blade_bg0 );
    }

    public BladeControl( Context context ) {
        this( context, null );
    }


    //
    // Blade Control Implemetation
    //

    @Override
    public boolean initialize( int style, int option, IBladeControlDataProvider provider,
            IBladeControlListener listener )
    {
        // Fields are stored before updateData, because updateData reads mStyle, mOption and
        // mDataProvider.
        mStyle = style;
        mOption = option;
        mDataProvider = provider;
        mScrollListener = listener;
        updateData ();
        return true;
    }

    @Override
    public void callbackDataUpdated() {
        // Each call replaces the blade, so its current index starts again at -1 and its earlier
        // text is gone.
        updateData ();
    }

    @Override
    public IBladeControlDataProvider getDataProvider ()
    {
        return mDataProvider;
    }

    @Override
    public void scrollTo(int index ) {
        // Before the first updateData there is no blade, and this does nothing.
        if ( mBlade != null )
            mBlade.scrollTo( index );
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout( changed, left, top, right, bottom );

        // change size ..
        //
        // mDataProvider.getScrollRange () can be 0, so ( bottom - top ) / mDataProvider.getScrollRange ()
        // would cause divide - zero error.
        //
        int range = mDataProvider.getScrollRange();
        // Pixels per index, kept as a fraction so that a range larger than the height still spreads
        // over it. For example, a height of 455 and a range of 10 give 45.5.
        if ( range > 0 )
            mScrollIntervalY = (( bottom - top ) / (float) mDataProvider.getScrollRange ());
        else
            mScrollIntervalY = 0;
    }

    /**
     * For style 1 it reloads the index range and replaces the blade. Any other style throws, which
     * also makes initialize throw.
     */
    protected boolean updateData ()
    {
        //
        // When the blade slides in
        //
        if ( mStyle == 1 )
        {
            // data buffer
            mStartingIndex = mDataProvider.getStartingIndex ();
            // A scroll range of 0 gives mEndIndex -1, an empty range in which no index is
            // accepted.
            mEndIndex = mDataProvider.getScrollRange () - 1;

            // release resource
            if (( mOption & 1 ) != 0 && mHint != null )
                removeView( mHint );

            if ( mBlade != null )
                removeView( mBlade );

            // The Blade constructor adds itself to this layout. Before the first layout
            // mScrollIntervalY is 0, so updateBlade then picks index 0 and shows its string when 0
            // lies in the range.
            mBlade = new Blade( mContext, this );
            Point tempPoint = new Point (0,0);
            mBlade.updateBlade( tempPoint );
            return true;
        }

        //
        // Todo: one by one style
        //
        else if ( mStyle == 2 )
        {
            throw new RuntimeException( "style: " + mStyle + " not support yet.." );
        }

        else
        {
            throw new RuntimeException( "Illigal value of style: " + mStyle );
        }
    }


    /**
     * Label that shows the current index's string. It sits 30 px inside the right edge when slid
     * out and at full width when slid in; it handles its own touches.
     */
    class Blade extends TextView implements Animation.AnimationListener
    {
        /**
         * Sizes in pixels; with width 250 the slid-in x is right - 250 and the slid-out x is right
         * - 30.
         */
        public static final int DEFAULT_HEIGHT = 70;
        public static final int DEFAULT_WIDTH  = 250;

        private BladeControl mScroller;
        private Animation bladeIn;
        private Animation bladeOut;
        /**
         * Start time of the running bladeIn, used by slideOut to reverse a slide-in that has not
         * finished.
         */
        private long mAnimationStartTime = 0;

        /**
         * Touch point inside the blade, subtracted in moveTo so the spot that was pressed stays
         * under the finger.
         */
        private Point mPtOffset = new Point ( 0, 0 );
        /**
         * -1 means no index has been shown yet, so the first accepted index always counts as a
         * change.
         */
        private int mCurrentIndex = -1;
        /**
         * Picks the x in moveToIndex; moveTo uses bladeIn.hasEnded instead.
         */
        private boolean mSlideIn = false;

        public Blade ( Context context, BladeControl parent )
        {
            super ( context, null );

            // remember parent
            mScroller = parent;

            // setup yourself
            setBackgroundResource( R.drawable.blade_bg_dark );
            setGravity( Gravity.LEFT|Gravity.CENTER_VERTICAL );

            // setupHint runs again on every slideIn to undo hideText's transparent colour.
            setupHint();

            // add youself into scroller..
            mScroller.addView( this, new AbsoluteLayout.LayoutParams( DEFAULT_WIDTH, DEFAULT_HEIGHT,
                    290, 0 ) );

            // set offset to center of blade
            mPtOffset.set( 15, 35 );

            // prepare for animation
            bladeIn  = AnimationUtils.loadAnimation( mContext, R.anim.blade_in_r );
            // The listener lets onAnimationEnd move the real layout to the end position, since a
            // view animation moves only the drawing.
            bladeIn.setFillBefore( false );
            bladeIn.setAnimationListener(this);

            bladeOut = AnimationUtils.loadAnimation( mContext, R.anim.blade_out_r );
            bladeOut.setFillBefore( false );
            bladeOut.setAnimationListener(this);
        }

        private void hideText () {
            // The text is kept but drawn fully transparent; setupHint makes it visible again.
            setTextColor(0x00000000);
        }

        private void setupHint () {
            setTextSize( 18.0f );
            setTextColor ( 0xFFFFFFFF );
            setPadding( 30, 0, 0, 0 );
        }

        /**
         * Raw screen coordinates are compared against the control's global visible rect. Returning
         * true for every event keeps the move and up events coming to this view.
         */
        @Override
        public boolean onTouchEvent ( MotionEvent event )
        {
            // get our hit point and parent size
            Point pt = new Point( (int) event.getRawX(), (int) event.getRawY() );
            Rect r = new Rect ();
            mScroller.getGlobalVisibleRect (r);

            switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                // when user hits me, slide myself in
                mPtOffset.x = (int)event.getX();
                mPtOffset.y = (int)event.getY();
                slideIn ();
                break;

            case MotionEvent.ACTION_UP:
                // when un-hit, slide outside
                slideOut ();

                // notify listener
                if ( mScrollListener != null ) {

                    // if in full control drawable area
                    if ( mDataProvider != null && ( r.top <= pt.y ) && ( pt.y <= r.bottom ) ) {

                        int count = mDataProvider.getScrollRange ();
                        // This maps the release point onto 0..count-1 as a drag does, so the
                        // listener gets the item the blade shows. For example, with count 10,
                        // height 455 and y - top 227, 227 / 45.5 gives 4. A release at the bottom
                        // edge gives count - 1.
                        int index = Math.min( count - 1, (int) (( pt.y - r.top ) / mScrollIntervalY ));
                        // Code 1 marks a release; a release above or below the control sends
                        // nothing. With count 0 the interval is 0, the float division gives
                        // infinity, and min yields -1.
                        mScrollListener.onScroll( index, 1 );
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // when move, update blade
                if ( updateBlade( pt ) )
                {
                    if ( mScrollListener != null )
                        mScrollListener.onScroll( mCurrentIndex, 2 );
                }

                // move to this place
                moveTo ( pt.y - r.top - mPtOffset.y);
                break;
            }

            return true;
        }


        @Override
        public void onAnimationStart(Animation animation)
        {
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // The layout is moved to where the animation ended, keeping y. After bladeIn that is x
            // = right - width. After bladeOut it is x = right - 30, and the text and hint are
            // hidden.
            AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) getLayoutParams();
            if (animation == bladeIn)
            {
                setLayoutParams(new AbsoluteLayout.LayoutParams( getWidth(), getHeight(),
                        mScroller.getRight() - getWidth(), param.y ));
            }
            else if (animation == bladeOut)
            {
                setLayoutParams(new AbsoluteLayout.LayoutParams( getWidth(), getHeight(),
                        mScroller.getRight() - 30, param.y ));
                hideText();
                if ( mHint != null )
                    mHint.hideYourself();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        /**
         * Places the blade in proportion to index / count with integer math. For example, height
         * 455, blade 70, index 5 and count 10 give y = 385 * 5 / 10 = 192.
         */
        public void moveToIndex ( int index )
        {
            // get parent size first
            Rect rect = new Rect ();
            mScroller.getGlobalVisibleRect (rect);

            // mDataProvider must be our provider !!!
            int count = 0;
            if ( mDataProvider != null )
                count = mDataProvider.getScrollRange ();

            if ( count > 0 )
            {
                int x = ( mSlideIn ? mScroller.getRight() - getWidth() : mScroller.getRight() - 30 );
                int y = ( rect.height() - getHeight() ) * index / count;

                // setup layout
                setLayoutParams( new AbsoluteLayout.LayoutParams( getWidth(), getHeight(), x, y ) );
            }
        }

        /**
         * Only negative y is clamped, to 0.
         */
        public void moveTo ( int y )
        {
            int x;

            // when bladeIn has ended, we have our position
            if ( bladeIn.hasEnded() )
                x = mScroller.getRight() - getWidth();

                // otherwise, we can keep on incoming, waiting you ...
            else
                x = mScroller.getRight() - 30;

            // check Y range
            if(y < 0)
                y = 0;

            setLayoutParams(new AbsoluteLayout.LayoutParams( getWidth(), getHeight(), x, y ));
        }

        /**
         * The hint fades in, the text colour is restored, and mSlideIn switches moveToIndex to the
         * slid-in x.
         */
        public void slideIn ()
        {
            if ( mHint != null )
                mHint.showYourself();
            setupHint ();
            startAnimation(bladeIn);
            mSlideIn = true;
        }

        /**
         * After a finished slide-in it plays bladeOut. Otherwise it reverses the partial slide
         * from where it stands. For example, a 300 ms bladeIn stopped at 150 ms gives an offset of
         * -(250 - 30) * 150 / 300 = -110 and half of bladeOut's duration.
         */
        public void slideOut ()
        {
            if (bladeIn.hasEnded()) {
                startAnimation(bladeOut);
            } else {
                // Use this information to invert the current animation
                clearAnimation();
                long duration = bladeIn.getDuration();
                long currentTime = AnimationUtils.currentAnimationTimeMillis();
                long elapsedTime = currentTime - mAnimationStartTime;
                // Clamping keeps the offset at most 220 px and the duration at most bladeOut's.
                if ( elapsedTime > duration ) elapsedTime = duration;

                long startOffst = -( DEFAULT_WIDTH - 30 ) * elapsedTime / duration;
                TranslateAnimation temp = new TranslateAnimation( startOffst, 0, 0, 0);
                temp.setDuration( bladeOut.getDuration() * elapsedTime / duration );

                startAnimation(temp);
                // temp has no listener, so the hiding that onAnimationEnd does after bladeOut is
                // done here at once.
                hideText();
                if ( mHint != null )
                    mHint.hideYourself();
            }
            mSlideIn = false;
        }

        /**
         * Converts a screen point to an index: y relative to the control's top (0 if above it)
         * divided by mScrollIntervalY, for example 100 / 45.5 gives 2. It returns true only for a
         * changed index within mStartingIndex..mEndIndex, and only then updates the text and the
         * hint. A null string from the provider leaves the old text.
         */
        public boolean updateBlade ( Point globalPt )
        {
            boolean indexUpdated = false;

            // get parent size
            Rect rect = new Rect();
            mScroller.getGlobalVisibleRect(rect);

            // parse y
            int index = 0;
            Point pt = new Point (globalPt );
            if (rect.height() > 0 ) {
                if ( pt.y >= rect.top )
                    pt.y -= rect.top;
                else
                    pt.y = 0;

                if ( mScroller.mScrollIntervalY == 0 )
                    index = 0;
                else
                    index = (int) (pt.y / mScroller.mScrollIntervalY);
            }

            // only changed index cause you work
            if ( ( index != mCurrentIndex ) && ( mScroller.mStartingIndex <= index &&
                    index <= mScroller.mEndIndex ) )
            {
                // update index and flag
                mCurrentIndex = index;
                indexUpdated = true;

                // set text
                String str = mDataProvider.getBladeString( mCurrentIndex );
                if ( str != null )
                    setText( str );

                // move Hint
                if (( mOption == 1 ) && ( mHint != null) )
                    mHint.moveToIndex( mCurrentIndex );
            }

            return indexUpdated;
        }

        /**
         * Selects an index from code. It places the blade with moveToIndex, does not notify the
         * listener, and does not move the hint.
         */
        public void scrollTo ( int index )
        {
            // only changed index cause you work
            if ( ( index != mCurrentIndex ) && ( mScroller.mStartingIndex <= index &&
                    index <= mScroller.mEndIndex ) )
            {
                moveToIndex( index );

                // set index
                mCurrentIndex = index;

                // set text
                String str = mDataProvider.getBladeString( mCurrentIndex );
                if ( str != null )
                    setText( str );
            }
        }
    }


    /**
     * Invisible column with one TextView per index from mStartingIndex to mEndIndex. It reads
     * those fields in its constructor, so it must be built after updateData sets them. It scrolls
     * so its labels follow the selected index.
     */
    class Hint extends LinearLayout
    {
        public static final int DEFAULT_WIDTH = 30;
        protected BladeControl mScroller = null;
        /**
         * Greatest scroll offset: how far the last label reaches below the control's bottom,
         * computed in onLayout.
         */
        protected int mOffsetRange = 0;

        public Hint( Context context, AttributeSet attrs, BladeControl parent )
        {
            super( context, attrs );

            // created yourself
            setOrientation( LinearLayout.VERTICAL );
            setGravity( Gravity.CENTER_HORIZONTAL );
            setBackgroundColor( 0x80000000 );
            setVisibility( View.INVISIBLE );

            // remember parent
            mScroller = parent;

            // created your sub item
            for ( int index = mStartingIndex; index <= mEndIndex; index++ )
            {
                TextView tempText = new TextView ( mContext );
                tempText.setBackgroundColor( 0x20000000 );
                tempText.setGravity( Gravity.CENTER_HORIZONTAL );
                tempText.setFocusable( false );
                tempText.setPadding( 0, 0, 0, 0 );
                tempText.setText( mDataProvider.getHintString ( index ) );
                tempText.setTextSize( 18.0f );
                tempText.setTextColor( 0x80FFFFFF );
                addView( tempText );
            }

            // add yourself to parent
            mScroller.addView( this, new AbsoluteLayout.LayoutParams( DEFAULT_WIDTH, 455,
                    290, 0 ) );
        }

        public Hint ( Context context, BladeControl parent )
        {
            this( context, null, parent );
        }

        // viwe layout
        @Override
        protected void onLayout (boolean changed, int l, int t, int r, int b ) {

            super.onLayout( changed, l, t, r, b );

            // measure how far the hint list reaches below the parent
            if ( getChildCount () > 0 ) {
                View lastV = getChildAt( getChildCount() - 1 );
                Rect rect = new Rect ();
                mScroller.getGlobalVisibleRect(rect);
                // For example, a last bottom of 900 with top 0 and height 455 gives 445.
                mOffsetRange = lastV.getBottom() - rect.top - rect.height();
            }
        }

        public void showYourself () {
            AlphaAnimation alpha = new AlphaAnimation ( 0, 1 );
            alpha.setDuration( 350 );
            setVisibility( VISIBLE );
            startAnimation( alpha );
        }

        public void hideYourself () {
            AlphaAnimation alpha = new AlphaAnimation ( 1, 0 );
            alpha.setDuration( 350 );
            startAnimation( alpha );
            // this must set to invisible for correctly Hint show behavior
            setVisibility( INVISIBLE );
        }

        /**
         * Scrolls linearly over mOffsetRange. For example, range 445, indexes 0..9 and index 3
         * give 445 * 3 / 9 = 148.
         */
        public void moveToIndex ( int index ) {
            // check range
            if ( ( mScroller.mStartingIndex <= index ) && ( index <= mScroller.mEndIndex )  ) {

                // compute offset
                int y = mOffsetRange * ( index - mScroller.mStartingIndex ) /
                    ( mScroller.mEndIndex - mScroller.mStartingIndex );
                scrollTo( 0, y );
            }
        }
    }
}
