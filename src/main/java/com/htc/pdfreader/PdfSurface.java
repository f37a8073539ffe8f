/*
 * Provides the drawing surface of a PDF reader. It passes the surface lifecycle to the parent
 * ActPDFReader's native host, turns raw touches into taps, double taps, long presses, drags,
 * flings and two-finger zoom, and reports each one to the parent. The touch state in mTouchMode is
 * shared by onTouchEvent on the UI thread, by PrivateHandler's delayed messages and by a
 * background thread that init starts. That thread sleeps on mSurfaceSyncObj until doFling starts
 * the Scroller, then feeds scroll steps to the parent. Two-finger samples are classified as a
 * spread or a pinch, shown as a preview zoom, and committed on release.
 */
package com.htc.pdfreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.LinkedList;

public class PdfSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private static final String LOG_TAG = "PDFReader";
	private ActPDFReader mParent;
	public boolean mSurfaceReady = false;
    private Scroller mScroller;  
    private final PrivateHandler mPrivateHandler = new PrivateHandler();
    
    /**
     * Squared so it can be compared with dx*dx + dy*dy without a square root.
     */
    private static final int TOUCH_SLOP_SQUARE = ViewConfiguration.getTouchSlop() * ViewConfiguration.getTouchSlop();
    private static final int TOUCH_DBL_TAP_TIMEOUT = 200; // DoubleTap threshold, when first finger up
    private static final int TOUCH_TAP_TIMEOUT = 200;     
    private static final int TOUCH_LONGPRESS_TIMEOUT = 1000;     
    private static final int FLING_MIN_INTERVAL = 100;
    /**
     * In drag mode, a press lasting at most this many milliseconds ends in a fling rather than a
     * plain release.
     */
    private static final int FLING_MIN_TIME = 250;  
    /**
     * The Scroller's range on each axis is 0..FLING_MAX_LEN. doFling starts at 5000, which leaves
     * 5000 of travel in either direction.
     */
    private static final int FLING_MAX_LEN = 10000; 
    /**
     * A move under 4 pixels on both axes since the last accepted position is ignored as jitter.
     */
    private static final float TOUCH_TOLERANCE = 4.0f;
    /**
     * Typical flows: a tap goes DOWN->INIT->UP, then RELEASE_SINGLE_TAP; a hold goes
     * INIT->SHORTPRESS_START->SHORTPRESS, then SWITCH_TO_LONGPRESS; a drag goes INIT->DRAG; a
     * second press within the window goes DOUBLETAP.
     */
    private static final int TOUCH_MODE_INIT = 1;   
    private static final int TOUCH_MODE_DRAG_START = 2 ; // dragging started
    private static final int TOUCH_MODE_DRAG = 3; // dragging mode
    private static final int TOUCH_MODE_SHORTPRESS_START = 4;
    private static final int TOUCH_MODE_SHORTPRESS = 5;
    private static final int TOUCH_MODE_DOUBLETAP = 6;
    private static final int TOUCH_MODE_DONE = 7;   // Touching is ended or not used at all
    private static final int TOUCH_MODE_MULTI_FINGERS = 8;    // detection for multitouch
    
    private static final int SWITCH_TO_SHORTPRESS = 3; // used for Messages.what
    private static final int SWITCH_TO_LONGPRESS = 4;
    private static final int RELEASE_SINGLE_TAP = 5;    // used for Messages.what
    
    /**
     * Values returned by parent.onPdfSurfaceMultiTouchZoom. STOP_ZOOM_IN and STOP_ZOOM_OUT make
     * onMultiTouchMove ignore further gestures in that direction.
     */
    public static final int MULTI_TOUCH_ALLOW_ZOOM = 0;
    public static final int MULTI_TOUCH_STOP_ZOOM_IN = 1;
    public static final int MULTI_TOUCH_STOP_ZOOM_OUT = 2;
    private static final int MULTI_TOUCH_GESTURE_NONE = 0;
    private static final int MULTI_TOUCH_GESTURE_ZOOM_IN = 1;  // To enlarge the view
    private static final int MULTI_TOUCH_GESTURE_ZOOM_OUT = 2; 
    /**
     * Compared with the squared travel of the finger midpoint, so midpoint moves under about 2.8
     * pixels do not trigger a new zoom step.
     */
    private static final float MULTI_TOUCH_TOLERANCE = 8.0f;
    
    public static boolean mUseMultiTouchDectector = true;
    /**
     * Detection runs once more than this many samples are held, so it first runs on the fourth
     * sample.
     */
    private static final int FINGER_GESTURE_MAX_LEN = 3;    // samples needed before detecting a gesture
    private static final int FINGER_GESTURE_NORMAL = 0;
    private static final int FINGER_GESTURE_HORIZONTAL = 1;
    private static final int FINGER_GESTURE_VERTICAL = 2;
    /**
     * Thresholds on |dx/dy| between the two fingers at pinch start: above 200 the pinch counts as
     * horizontal, below 0.03 as vertical.
     */
    private static final float FINGER_GESTURE_HORIZONTAL_CRITERIAL = 200.0f;
    private static final float FINGER_GESTURE_VERTICAL_CRITERIAL = 0.03f;
    
    // used for scroll bar
    public int mHsThumbStart;
    public int mHsThumbEnd;
    public int mHsMax;
    public int mVsThumbStart;
    public int mVsThumbEnd;
    public int mVsMax;
    
    /**
     * Also read by the run() thread, which keeps stepping a fling only while this is
     * TOUCH_MODE_DRAG.
     */
    private int mTouchMode = TOUCH_MODE_DONE;
    /**
     * Raw screen coordinates of the press. The drag fields hold the last accepted position, so
     * before a drag starts they still equal the down point.
     */
    private float mDownX;
    private float mDownY;
    private float mDragX;
    private float mDragY;
    /**
     * Reused on every event. getGlobalVisibleRect fills it so raw coordinates can be turned into
     * view-relative ones.
     */
    private final Rect mRect = new Rect();
    /**
     * Monitor the run() thread waits on; wakeUpSurfaceThread notifies it.
     */
    private final Object mSurfaceSyncObj = new Object();
    private VelocityTracker mVelocityTracker;
    
    // MultiTouch variables
    private int mMultiTouchZoomMode = MULTI_TOUCH_ALLOW_ZOOM;
    /**
     * Axis class of the current pinch segment. It locks the end midpoint's X (vertical) or Y
     * (horizontal) to the begin midpoint.
     */
    private int mMultiTouchDirection = FINGER_GESTURE_NORMAL;
    private int mMultiTouchGesture = MULTI_TOUCH_GESTURE_NONE;
    private int mFingerNumber = 0;
    /**
     * Zoom offset carried over from the previous pinch segment when one finger lifts, so the next
     * segment continues from it.
     */
    private int mFingerCenterOffsetX = 0;
    private int mFingerCenterOffsetY = 0;
    private int mTouchRatioBase = 0;    // the zoom ratio at beginzoom
    private int mTouchZoomRatio = 0;    // current ratio
    private int mTouchZoomOffsetX = 0;  // offset distance (not pixel offset) to surface center x
    private int mTouchZoomOffsetY = 0;  // offset distance (not pixel offset) to surface center y
    /**
     * Snapshot taken when the preview ratio lands exactly on 300 or 30. A nonzero value makes
     * onMultiTouchUp step the ratio back to it.
     */
    private int mTouchZoomRatioFinal = 0;   
    private int mTouchZoomOffsetXFinal = 0;
    private int mTouchZoomOffsetYFinal = 0;
    /**
     * The pair (0,0) doubles as "no anchor", so an anchor exactly at that point is treated as
     * unset.
     */
    private int mAnchorX = 0;   // zoom anchor point
    private int mAnchorY = 0;
    private int mFingerBeginDistance = 0;   // distance between the two fingers at gesture start
    private int mFingerEndDistance = 0;
    private int mSurfaceCenterX = 0;
    private int mSurfaceCenterY = 0;
    private int mFingerBeginCenterX = 0;
    private int mFingerEndCenterX = 0;
    /**
     * Midpoint of the fingers at the last zoom step actually applied, used for the
     * MULTI_TOUCH_TOLERANCE check.
     */
    private int mFingerNewCenterX = 0;
    private int mFingerBeginCenterY = 0;
    private int mFingerEndCenterY = 0;
    private int mFingerNewCenterY = 0;
    private int mFingerBeginX = 0;
    private int mFingerBeginY = 0;
    private int mFingerBeginX2 = 0; // Both X,Y for finger1 and finger2
    private int mFingerBeginY2 = 0;
    /**
     * Position samples of pointer 0 and pointer 1, kept in step, and read by
     * detectMutliTouchGesture.
     */
    private LinkedList<Point> mFinger1 = new LinkedList<Point>(); 
    private LinkedList<Point> mFinger2 = new LinkedList<Point>();
    private boolean mMTDetectorNeedInit = true;
    
    // Backdoor code
	private static final int[] mBackdoorCode = new int[] {1, 2, 1, 1, 2, 1, 1, 1, 2, 1, 2};
	/**
	 * Set by any ACTION_DOWN while not tracking, and cleared by the first mismatch in
	 * checkBackdoorCode.
	 */
	private boolean mBackdoorStartTracking = false;
	private int mBackdoorTrackingIdx = 0;	
    
    public PdfSurface(Context context) {
        super(context);
        init(context);
    }

    public PdfSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PdfSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all constructors. The cast throws ClassCastException unless the context is an
     * ActPDFReader. Each view instance starts its own scroll thread, which blocks at once because
     * mTouchMode starts at TOUCH_MODE_DONE.
     */
    private void init(Context context) {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        mSurfaceReady = false;
        mParent = (ActPDFReader) context;
        mScroller = new Scroller(context);
        (new Thread(this)).start();
    }

    /**
     * Only from here on is the surface marked ready, and the parent learns the new size.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(LOG_TAG, "surfaceChanged width=" + width + ", height=" + height);
		mSurfaceReady = true;
		mParent.onPdfSurfaceResize(width, height);
    }

    public void surfaceCreated(SurfaceHolder holder) {
		Log.d(LOG_TAG, "surfaceCreated");
		// The native host gets the surface before anything is drawn. The white fill that follows
		// is only posted if lockCanvas returns a canvas.
		mParent.jni_host.OnSurfaceCreated(holder.getSurface());
		
		Canvas cv = holder.lockCanvas();
		if (cv != null) {
			cv.drawColor(Color.WHITE);
			holder.unlockCanvasAndPost(cv);
		}
        // The backdrop bitmap is decoded again each time the surface is created and handed to the
        // native host.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.backdrop_canvas);
        mParent.jni_host.OnBackgroundChanged(bitmap);
    }

    public void surfaceDestroyed(SurfaceHolder arg0) {
		Log.d(LOG_TAG, "surfaceDestroyed");
		mParent.jni_host.OnSurfaceDestroy();
		mSurfaceReady = false; 
        // Stops a running fling, so the scroll thread's next computeScrollOffset returns false and
        // the DONE mode sends it back to waiting.
        if (!mScroller.isFinished()) {  
	    	mScroller.abortAnimation();
	    	mTouchMode = TOUCH_MODE_DONE;
        }
    }

	/**
	 * Routes each event through the mTouchMode state machine. Positions sent to the parent are raw
	 * coordinates minus the view's global top-left.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
        Rect srect = mRect;
        ActPDFReader parent = mParent;
        getGlobalVisibleRect(srect);
        switch (event.getAction()){
        case MotionEvent.ACTION_DOWN:
            // INIT at a new press means a previous tap was released and its RELEASE_SINGLE_TAP is
            // still pending, so this press turns it into a double tap.
            if (mTouchMode == TOUCH_MODE_INIT) {
            	// Double tap
            	mPrivateHandler.removeMessages(RELEASE_SINGLE_TAP);
            	mTouchMode = TOUCH_MODE_DOUBLETAP;
            } else if (!mScroller.isFinished()) {  
            	// Animating - Wait for current animation end
            	mScroller.abortAnimation();   
            	// This press only stops the running fling. DRAG_START makes the matching release
            	// do nothing, while a move past the slop still becomes a drag.
            	mTouchMode = TOUCH_MODE_DRAG_START;
            } else {
            	// Alloc longpress detection event
	            mTouchMode = TOUCH_MODE_INIT; 
	            // If the finger is still down after 200 ms, the handler moves INIT to
	            // SHORTPRESS_START.
	            mPrivateHandler.sendMessageDelayed(mPrivateHandler.obtainMessage(SWITCH_TO_SHORTPRESS), TOUCH_DBL_TAP_TIMEOUT);
            }
            mDownX = mDragX = event.getRawX();
            mDownY = mDragY = event.getRawY();
            // A new tracker is obtained on every press and recycled on release or cancel.
            mVelocityTracker = VelocityTracker.obtain();  
            // Recorded after the mode switch. mDragX and mDragY are also the point doDoubleTap
            // reports.
            parent.onPdfSurfaceTouch(MotionEvent.ACTION_DOWN, (int)mDragX - srect.left, (int)mDragY - srect.top);
            // Backdoor
            if (!mBackdoorStartTracking) {
        		// Tracking restarts at index 0 only when it had stopped; during a matching
        		// sequence the index is kept.
        		mBackdoorStartTracking = true;
        		mBackdoorTrackingIdx = 0;
        	}
            break;
        case MotionEvent.ACTION_UP:
            switch (mTouchMode) {
            // Quick release: the single tap is delayed 200 ms so that a second press can cancel it
            // and become a double tap.
            case TOUCH_MODE_INIT:
                mPrivateHandler.removeMessages(SWITCH_TO_SHORTPRESS);
	            mPrivateHandler.sendMessageDelayed(mPrivateHandler.obtainMessage(RELEASE_SINGLE_TAP), TOUCH_DBL_TAP_TIMEOUT);
            	break;
            case TOUCH_MODE_DOUBLETAP:
                mPrivateHandler.removeMessages(SWITCH_TO_SHORTPRESS);
                mTouchMode = TOUCH_MODE_DONE;
                doDoubleTap();
            	break;
            case TOUCH_MODE_SHORTPRESS_START:
            case TOUCH_MODE_SHORTPRESS:
                mPrivateHandler.removeMessages(SWITCH_TO_LONGPRESS);
                // Example: a release 150 ms after the press is treated as a possible tap, while
                // one 600 ms after the press calls performClick directly.
                if ((event.getEventTime() - event.getDownTime()) < TOUCH_TAP_TIMEOUT) {
	                mTouchMode = TOUCH_MODE_INIT; 
		            mPrivateHandler.sendMessageDelayed(mPrivateHandler.obtainMessage(RELEASE_SINGLE_TAP), TOUCH_DBL_TAP_TIMEOUT);
                } else {
	                mTouchMode = TOUCH_MODE_DONE; 
	                performClick();
                }
            	break;
            case TOUCH_MODE_DRAG_START:
            	// Just ended animation, prevent slider show
            	break;
            case TOUCH_MODE_DRAG:
            	int cur_duration = (int) (event.getEventTime() - event.getDownTime());
            	// Example: a 180 ms swipe flings, and a 400 ms drag just ends where it stopped.
            	// mTouchMode stays DRAG after doFling so the woken thread keeps stepping.
            	if (cur_duration <= FLING_MIN_TIME) {
            		if (mVelocityTracker != null) {
            			mVelocityTracker.addMovement(event);  
            		}
            		doFling(); 
                    break;
            	} else {
        			// Slow release: the final position is reported as ACTION_UP and the zoom
        			// slider is shown again.
        			mDragX = event.getRawX();
        			mDragY = event.getRawY();
                    parent.onPdfSurfaceTouch(MotionEvent.ACTION_UP, (int)mDragX - srect.left, (int)mDragY - srect.top);
                    parent.delayHTCZoomSliderShow(true, 0);
            	}
            	break;
            case TOUCH_MODE_MULTI_FINGERS:
            	// mTouchMode stays MULTI_FINGERS until the next ACTION_DOWN resets it.
            	onMultiTouchUp();
            	break;
            case TOUCH_MODE_DONE:
            default:
        		break;
            }
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();  
                mVelocityTracker = null;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // A pending RELEASE_SINGLE_TAP is not removed here, so a tap released just before the
            // cancel may still fire.
            mPrivateHandler.removeMessages(SWITCH_TO_SHORTPRESS);
            mPrivateHandler.removeMessages(SWITCH_TO_LONGPRESS);
            mTouchMode = TOUCH_MODE_DONE;
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            parent.onPdfSurfaceTouch(MotionEvent.ACTION_CANCEL, 0, 0);
            break;
        case MotionEvent.ACTION_MOVE:
        	// Multi fingers
        	if (ActPDFReader.mHaveMultiTouchZoom) {
	        	// Enters multi-finger mode on the first two-pointer move. mFakeZoomCount is
	        	// post-incremented, so from the seventh entry on, the event is swallowed while the
	        	// parent shows rendering. The counter is reset only once rendering has stopped.
	        	if (mTouchMode != TOUCH_MODE_MULTI_FINGERS &&
	        		event.getPointerCount() == 2) {
	        		// Check event is heavy or not
	        		if (parent.mFakeZoomCount++ > 5) {
	        			if (parent.isShowRendering() == true) {
	            			return true;
	            		} else {
	            			parent.mFakeZoomCount = 0;
	            		}
	        		}
	        		mTouchMode = TOUCH_MODE_MULTI_FINGERS;
	        	} 
	            // Once in multi-finger mode the single-finger code below is skipped, even after
	            // one finger lifts. A new pinch is not started while the previous render is still
	            // shown.
	            if (mTouchMode == TOUCH_MODE_MULTI_FINGERS) {
	            	// Check rendering status for last operation
		            if (parent.isShowRendering() == true &&
		            	mMultiTouchGesture == MULTI_TOUCH_GESTURE_NONE) {
            			return true;
            		}
	            	if (onMultiTouchMove(event) == true) {
		            	return true;
	            	}
            		break;
	        	}
        	}
        	// Single finger
        	if (mTouchMode == TOUCH_MODE_DONE) break;
        	// Single finger longpress detect
        	if (mTouchMode == TOUCH_MODE_SHORTPRESS_START) {
	            mPrivateHandler.sendMessageDelayed(mPrivateHandler.obtainMessage(SWITCH_TO_LONGPRESS), TOUCH_LONGPRESS_TIMEOUT);
	            mTouchMode = TOUCH_MODE_SHORTPRESS;
        	}
            // Distances are measured from the last accepted position, which before a drag starts
            // is the down point.
            float dx = Math.abs(event.getRawX() - mDragX);
            float dy = Math.abs(event.getRawY() - mDragY);
            if (dx < TOUCH_TOLERANCE && dy < TOUCH_TOLERANCE) break;
            // First time we know it's moving
            if (mTouchMode == TOUCH_MODE_SHORTPRESS) {
                // A move of 4 pixels or more cancels a pending long press even if it stays within
                // the slop.
                mPrivateHandler.removeMessages(SWITCH_TO_LONGPRESS);
        	}
            if (mTouchMode != TOUCH_MODE_DRAG) {
        		// Example: with a slop of 16 the square is 256. A move of (10,10) gives 200 and
        		// waits, while (12,12) gives 288 and starts the drag. The page controls are shown
        		// once per drag.
        		if ((dx * dx + dy * dy) < TOUCH_SLOP_SQUARE) {
        			break;
        		}
        		// Hide slider and show page control
        		parent.showHTCZoomSlider(false);
    	        parent.delayGoogleZoomControlShow(true, 0);
        		parent.mFakePage = 0;
        		parent.delayPageCtrlShow(true);
        	}
            // A SWITCH_TO_SHORTPRESS still queued is harmless here, since the handler acts only on
            // INIT and DOUBLETAP.
            mTouchMode = TOUCH_MODE_DRAG;
            if (mVelocityTracker != null) {
                mVelocityTracker.addMovement(event);  
	        }
			// Only moves that pass the tolerance update the drag point and reach the velocity
			// tracker and the parent.
			mDragX = event.getRawX();
			mDragY = event.getRawY();
			parent.onPdfSurfaceTouch(MotionEvent.ACTION_MOVE, (int)mDragX - srect.left, (int)mDragY - srect.top);
			break;
    	default:
    		// Other action values, including those of extra pointers going down or up, carry
    		// pointer bits and fall through to the superclass.
    		return super.onTouchEvent(event);
        }
        return true;
	}
	
    @Override
    public boolean performClick() {
    	// A click is code 2 in the tap sequence checked by checkBackdoorCode.
    	Log.d(LOG_TAG, "performClick");
		// Backdoor
		checkBackdoorCode(2);
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
    	Log.d(LOG_TAG, "performLongClick");
        return super.performLongClick();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
  	  	Log.d(LOG_TAG, "onKeyDown=" + keyCode);
        return super.onKeyDown(keyCode, event);
    }    

    public boolean onKeyUp(int keyCode, KeyEvent event) {
  	  	Log.d(LOG_TAG, "onKeyUp=" + keyCode);
        return super.onKeyUp(keyCode, event);
    }    

	/**
	 * Stores the thumb start, thumb end and maximum of each bar in the public fields. Nothing is
	 * drawn here, and the two disabled flags are not stored.
	 */
	public void updateScrollBars(final int hScroll_thumb_start, 
			final int hScroll_thumb_end, final int hScroll_max, 
			final int vScroll_thumb_start, final int vScroll_thumb_end, final int vScroll_max, 
			final boolean hScroll_disabled, final boolean vScroll_disabled) {
        // Scrollbar
        mHsThumbStart = hScroll_thumb_start;
        mHsThumbEnd = hScroll_thumb_end;
        mHsMax = hScroll_max;
        mVsThumbStart = vScroll_thumb_start;
        mVsThumbEnd = vScroll_thumb_end;
        mVsMax = vScroll_max;
	}
	
	/**
	 * Paints the whole surface white when a canvas can be locked. If lockCanvas returns null, it
	 * does nothing.
	 */
	public void clearSurface(){
		SurfaceHolder holder = getHolder();
		Canvas cv = holder.lockCanvas();
		if (cv != null) {
			cv.drawColor(Color.WHITE);
			holder.unlockCanvasAndPost(cv);
		}
	}

	/**
	 * A notify with no thread waiting is lost. The run() loop waits only when mTouchMode is not
	 * DRAG.
	 */
	public void wakeUpSurfaceThread () {		
		synchronized (mSurfaceSyncObj) {
			mSurfaceSyncObj.notify();
		}
	}

    /**
     * Body of the scroll thread. It blocks until woken, then every 100 ms turns the Scroller's
     * position change into a call to parent.onPdfSurfaceScrollBy until the fling finishes or the
     * parent reports a blocked axis.
     */
    public void run () {
        final Object obj=mSurfaceSyncObj;
        final ActPDFReader parent = mParent;
        final Scroller scroller = mScroller;
        int mLastX=0, mLastY=0, mCurrX=0, mCurrY=0;
        int touch_hstart = 0, touch_vstart = 0;
        int direction = 0;
        for(;;) {
        	try {
        		// A snapshot of the field. The local name hides the field within this iteration.
        		int mTouchMode = this.mTouchMode;
            	if (mTouchMode != TOUCH_MODE_DRAG) {
            		synchronized(obj) {
                		// Exit is checked only after a wake-up, so the parent must set
                		// mExitProgram and then call wakeUpSurfaceThread to end this loop.
                		obj.wait();
        	            if (parent.mExitProgram == true) {
            	    		Log.d(LOG_TAG, "BYE BYE Surface Thread");
            	    		parent.mSurfaceThreadExit = true;
        	            	return;
        	            }
                		// Restarts the deltas at 5000, the point doFling flings from. direction 3
                		// sets both axis bits, so the first step always reaches the parent.
                		mCurrX = 5000;
                		mCurrY = 5000;
                		mLastX = 5000;
                		mLastY = 5000;
                		direction = 3;
                		// Total finger travel per axis from the press to the last accepted move,
                		// used below to stop flings along blocked axes.
                		touch_hstart = Math.abs((int) (mDownX - mDragX));
                		touch_vstart = Math.abs((int) (mDownY - mDragY));
            		}
            	}
            	// When woken with no fling running, this ends at once, marks DONE and goes back to
            	// waiting.
            	if (!scroller.computeScrollOffset()) {
            		this.mTouchMode = TOUCH_MODE_DONE;
					parent.delayHTCZoomSliderShow(true, 0);
					continue;
            	}
            	// With direction 0, mLastX is not advanced, so the next delta is measured from the
            	// older position.
            	if (direction > 0) {
            		mLastX = mCurrX;
            		mLastY = mCurrY;
            	}
            	mCurrX = scroller.getCurrX();
        		mCurrY = scroller.getCurrY();       
            	int tmp_x = mCurrX - mLastX;
            	int tmp_y = mCurrY - mLastY;
            	// Bit 0x02 of the parent's last return is paired with horizontal travel and 0x01
            	// with vertical. Example: a return of 1 after a 50 px horizontal drag stops the
            	// fling.
            	if (mLastX != mCurrX || mLastY != mCurrY) {
            		// Detect if border reached or not for each single time
					if (  ((direction & 0x02) == 0 && touch_hstart > 30 )
					|| ((direction & 0x01) == 0 && touch_vstart > 30) ) {
            		this.mTouchMode = TOUCH_MODE_DONE;
	            	parent.delayHTCZoomSliderShow(true, 0);
	            	continue;
					}
            		direction = parent.onPdfSurfaceScrollBy(tmp_x, tmp_y);
            	}
            	// Paces the fling at about ten steps a second. An interrupt is only printed and
            	// the loop goes on.
            	Thread.sleep(100);
         	} catch (InterruptedException e) {
         		e.printStackTrace();
         	}
        }
    }

	/**
	 * Runs from RELEASE_SINGLE_TAP once no second press came within 200 ms. It shows the zoom
	 * slider and reports code 1 to the tap sequence.
	 */
	private void doSingleTap() {
        ActPDFReader parent = mParent;
        parent.showHTCZoomSlider(true);
        // Backdoor
        checkBackdoorCode(1);
	}

	/**
	 * Reports the point of the second press, relative to the view, and code 3 to the tap sequence.
	 */
	private void doDoubleTap() {
		Log.d(LOG_TAG, "doDoubleTap");
        Rect srect = mRect;
        getGlobalVisibleRect(srect);
        mParent.onPdfSurfaceDoubleTap((int)mDragX - srect.left, (int)mDragY - srect.top);
        checkBackdoorCode(3);
	}
	
	/**
	 * Without a tracker there is no velocity, so nothing happens.
	 */
	private void doFling() {
		if (mVelocityTracker == null) return;
    	Log.d(LOG_TAG, "doFling");
    	// Pixels per second. The 3/4 scaling uses integer steps, so -1001 becomes -3003 and then
    	// -750.
    	mVelocityTracker.computeCurrentVelocity(1000);
 		int vx = (int)mVelocityTracker.getXVelocity();
 		int vy = (int)mVelocityTracker.getYVelocity();
 		vx *= 3;
 		vx /= 4;
 		vy *= 3;
 		vy /= 4;
 		int basex = 5000;
		int basey = 5000;
        // Velocities are negated so the content moves with the finger. wakeUpSurfaceThread then
        // lets run() step the scroll.
        mScroller.fling(basex, basey, -vx, -vy, 0,FLING_MAX_LEN,0,FLING_MAX_LEN);
		wakeUpSurfaceThread();
	}
	
	/**
	 * Turns the begin and end finger distances into a preview ratio and offset, sends them to the
	 * parent, and stores the returned zoom mode. It needs both distances set by onMultiTouchMove.
	 */
	private void doMultiTouchFakeZoom() {
    	if (mFingerBeginDistance == 0 ||
    		mFingerEndDistance == 0) {
    		return;
    	}
		// Example: base 100, begin 200 px, end 300 px gives 150. Integer math truncates.
		int newRatio = mTouchRatioBase * (mFingerEndDistance) / mFingerBeginDistance;
		ActPDFReader parent = mParent;
		// A pinch that crosses 300 from below or 30 from above stops exactly at that value. Only a
		// base already past the limit can go further, up to the hard range 25..330.
		if (300 < newRatio && 
			300 > mTouchRatioBase) {
			newRatio = 300;
		} else  if (30 > newRatio &&
				30 < mTouchRatioBase) {
			newRatio = 30;
		}
    	if (330 < newRatio) {
    		newRatio = 330;
    	} else if (25 > newRatio) {
    		newRatio = 25;
    	}
		// An unchanged ratio sends nothing to the parent.
		if (newRatio == mTouchZoomRatio) {
			return;
		}
    	int curZoom = parent.getZoomRatio();
    	// getZoomRatio is the divisor below, so 0 stops here.
    	if (curZoom == 0) return;
    	int newOffsetX, newOffsetY;
    	// Example without an anchor: begin center x 400, surface center 240, base 100, new 150,
    	// curZoom 100 gives 160*50/100 = 80.
    	if (mAnchorX == 0 && mAnchorY == 0) {
	    	newOffsetX = (mFingerBeginCenterX - mSurfaceCenterX) * (newRatio - mTouchRatioBase) / curZoom;
	    	newOffsetY = (mFingerBeginCenterY - mSurfaceCenterY) * (newRatio - mTouchRatioBase) / curZoom;
    	} else {
	    	newOffsetX = (mAnchorX - mSurfaceCenterX) * (newRatio - curZoom) / curZoom;
	    	newOffsetY = (mAnchorY - mSurfaceCenterY) * (newRatio - curZoom) / curZoom;
    	}
    	// new Ratio
    	mTouchZoomRatio = newRatio;
    	// new offset
    	if (mMultiTouchGesture == MULTI_TOUCH_GESTURE_ZOOM_OUT) {
    		if (mAnchorX == 0 && mAnchorY == 0) {
	    		// Continuing the example with an end center at 400 and no carried offset: 400 -
	    		// (400 + 80) + 0 = -80. With an anchor set, the offset is just -newOffset.
	    		int temp_centerX = mFingerBeginCenterX + newOffsetX;
	    		int temp_centerY = mFingerBeginCenterY + newOffsetY;
	    		mTouchZoomOffsetX = mFingerEndCenterX - temp_centerX + mFingerCenterOffsetX;
	    		mTouchZoomOffsetY = mFingerEndCenterY - temp_centerY + mFingerCenterOffsetY;
    		} else {
    			mTouchZoomOffsetX = -newOffsetX;
    			mTouchZoomOffsetY = -newOffsetY;
    		}
    	} else if (mMultiTouchGesture == MULTI_TOUCH_GESTURE_ZOOM_IN) {
    		if (mAnchorX == 0 && mAnchorY == 0) {
    			int temp_centerX = mFingerBeginCenterX + newOffsetX;
    			int temp_centerY = mFingerBeginCenterY + newOffsetY;
    			mTouchZoomOffsetX = mFingerEndCenterX - temp_centerX + mFingerCenterOffsetX;
    			mTouchZoomOffsetY = mFingerEndCenterY - temp_centerY + mFingerCenterOffsetY;
    		} else {
    			mTouchZoomOffsetX = -newOffsetX;
    			mTouchZoomOffsetY = -newOffsetY;
    		}
    	}
		// Landing on a limit records the snapshot onMultiTouchUp steps back to.
		if (mTouchZoomRatio == 300 || 
			mTouchZoomRatio == 30) {
    		mTouchZoomRatioFinal = mTouchZoomRatio;
    		mTouchZoomOffsetXFinal = mTouchZoomOffsetX;
    		mTouchZoomOffsetYFinal = mTouchZoomOffsetY;
    	}
    	// The first argument true sends a preview. onMultiTouchUp sends false to commit.
    	mMultiTouchZoomMode = parent.onPdfSurfaceMultiTouchZoom(true, mTouchZoomRatio, mTouchZoomOffsetX, mTouchZoomOffsetY);
	}
    
    /**
     * Handles each move in multi-finger mode and always returns true. Coordinates come from getX
     * and getY, so they are view-relative, unlike the raw ones of single-finger drags.
     */
    private boolean onMultiTouchMove(MotionEvent event) {
    	Rect srect = mRect;
        getGlobalVisibleRect(srect);
            	
    	int fingerNumber = event.getPointerCount();
    	// First finger location
    	int fingerX = (int)event.getX(0);
    	int fingerY = (int)event.getY(0);
    	// Location if have or not
    	int fingerX2 = 0, fingerY2 = 0;
    	// Only the one-finger case below checks the contact size.
    	final float size = event.getSize();
    	if (fingerNumber > 1) {
        	// If second finger exist, record the location
        	fingerX2 = (int)event.getX(1);
        	fingerY2 = (int)event.getY(1);
    	}
    	// Check Finger size or still keep it
    	if (fingerNumber == 1) {
    		if (size > 0.4) {
    			// Probably accidentally touch
    			return true;
    		} 
    		// Going from two fingers to one closes a pinch segment. The current preview becomes
    		// the base of the next segment and the samples are cleared.
    		if (mFingerNumber == 2) {
    			// First time we tell zoom in / zoom out is ending or not
    			mTouchRatioBase = mTouchZoomRatio;
    			mFingerCenterOffsetX = mTouchZoomOffsetX;
    			mFingerCenterOffsetY = mTouchZoomOffsetY;
    			mFingerEndDistance = 0;
    			mFingerBeginDistance = 0;
    			mFinger1.clear();
    			mFinger2.clear();
    			// For zoom anchor, we check the direction, so the disappeared finger is the anchor point.
    			if (mAnchorX == 0 && mAnchorY == 0) {
	    			// tx1 and ty1 are pointer 0's travel from its start. tx2 and ty2 use fingerX2
	    			// and fingerY2, which stay 0 when only one pointer is reported.
	    			float tx1 = Math.abs(mFingerBeginX - fingerX);
	    			float ty1 = Math.abs(mFingerBeginY - fingerY);
	    			float tx2 = Math.abs(mFingerBeginX2 - fingerX2);
	    			float ty2 = Math.abs(mFingerBeginY2 - fingerY2);
	    			switch (mMultiTouchDirection) {
	    			case FINGER_GESTURE_HORIZONTAL:
	        			if (tx1 < tx2) {
	        				mAnchorX = mFingerBeginX;
	        				mAnchorY = mFingerBeginY;
	        			} else {
	        				mAnchorX = mFingerBeginX2;
	        				mAnchorY = mFingerBeginY2;
	        			}
	    				break;
	    			case FINGER_GESTURE_VERTICAL:
	        			if (ty1 < ty2) {
	        				mAnchorX = mFingerBeginX;
	        				mAnchorY = mFingerBeginY;
	        			} else {
	        				mAnchorX = mFingerBeginX2;
	        				mAnchorY = mFingerBeginY2;
	        			}
	    				break;
	    			case FINGER_GESTURE_NORMAL:
	    			default:
	        			// For a pinch with no clear axis, pointer 0's start wins if it moved less
	        			// on either axis.
	        			if (tx1 < tx2 || ty1 < ty2) {
	        				mAnchorX = mFingerBeginX;
	        				mAnchorY = mFingerBeginY;
	        			} else {
	        				mAnchorX = mFingerBeginX2;
	        				mAnchorY = mFingerBeginY2;
	        			}
	    				break;
	    			}
    			}
    		}
    		mFingerNumber = fingerNumber;
    		return true;
    	}
    	// From here on two pointers are reported.
    	mFingerNumber = fingerNumber;
    	
    	// Calculate distance between two fingers
    	int distance = calculateDistance(fingerX, fingerY, fingerX2, fingerY2);
    	// 초기 zoom 조작인가?
    	if (mFingerBeginDistance == 0) {
    		// A zero begin distance marks the first two-finger sample of a segment, which fixes
    		// the start positions and axis class.
    		mFingerBeginDistance = distance;
    		mFingerBeginX = fingerX;
    		mFingerBeginY = fingerY;
    		mFingerBeginX2 = fingerX2;
    		mFingerBeginY2 = fingerY2;
    		// Calculate the distance center point
    		mFingerBeginCenterX = (fingerX>fingerX2)?((fingerX-fingerX2)>>1)+fingerX2:((fingerX2-fingerX)>>1)+fingerX;
    		// Midpoint rounded down, computed from the smaller coordinate. Example: 100 and 301
    		// give (201>>1)+100 = 200.
    		mFingerBeginCenterY = (fingerY>fingerY2)?((fingerY-fingerY2)>>1)+fingerY2:((fingerY2-fingerY)>>1)+fingerY;
        	// Example: dx 300 and dy 1 give 300, which is horizontal. dx 3 and dy 200 give 0.015,
        	// which is vertical. Equal coordinates are handled first to avoid dividing by zero.
        	if (fingerY == fingerY2) {
        		mMultiTouchDirection = FINGER_GESTURE_HORIZONTAL;
        	} else if (fingerX == fingerX2) {
        		mMultiTouchDirection = FINGER_GESTURE_VERTICAL;
        	} else {
        		float tempDirection = Math.abs((float)(fingerX - fingerX2) / (float) (fingerY - fingerY2));
        		if (tempDirection > FINGER_GESTURE_HORIZONTAL_CRITERIAL) {
        			mMultiTouchDirection = FINGER_GESTURE_HORIZONTAL;
        		} else if (tempDirection < FINGER_GESTURE_VERTICAL_CRITERIAL) {
        			mMultiTouchDirection = FINGER_GESTURE_VERTICAL;
        		} else {
        			mMultiTouchDirection = FINGER_GESTURE_NORMAL;
        		}
        	}
    		// A zero base means a new pinch gesture rather than a new segment, so the ratio is
    		// read from the parent. At or below the fit-screen ratio the axis is forced to
    		// vertical.
    		if (mTouchRatioBase == 0) {
	    		mSurfaceCenterX = getWidth() >> 1;
	    		mSurfaceCenterY = getHeight() >> 1;
	    		ActPDFReader parent = mParent;
	    		int ratio = parent.getZoomRatio();
	    		mTouchRatioBase = ratio;
	    		mTouchZoomRatio = ratio;
	    		if (ratio <= parent.jni_host.GetFitScreenRatio()) {
	    			mMultiTouchDirection = FINGER_GESTURE_VERTICAL;
	    		}
	    		mMultiTouchZoomMode = MULTI_TOUCH_ALLOW_ZOOM;
	    		// Starting exactly on a limit records the snapshot at once, with offsets still 0.
	    		if (mTouchRatioBase == 300 ||
	    			mTouchRatioBase == 30) {
	    			mTouchZoomRatioFinal = mTouchRatioBase;
	    		}
    		}
    	} else {
    		// Before the first zoom step of a segment, nothing happens until one finger moves at
    		// least the touch slop from its start.
    		if (mFingerEndDistance == 0) {
    			float tx1 = mFingerBeginX - fingerX;
    			float ty1 = mFingerBeginY - fingerY;
    			float tx2 = mFingerBeginX2 - fingerX2;
    			float ty2 = mFingerBeginY2 - fingerY2;
    			boolean move1 = false, move2 = false;
    			if ((tx1 * tx1 + ty1 * ty1) >= TOUCH_SLOP_SQUARE) move1 = true;
    			if ((tx2 * tx2 + ty2 * ty2) >= TOUCH_SLOP_SQUARE) move2 = true;
    			if (move1 == false && move2 == false) {
    				// Wait for more
    				return true;
    			}
    		} else {
    			// After a zoom step, the midpoint must travel before the next sample counts.
    			int tempX = (fingerX>fingerX2)?((fingerX-fingerX2)>>1)+fingerX2:((fingerX2-fingerX)>>1)+fingerX;
    			int tempY = (fingerY>fingerY2)?((fingerY-fingerY2)>>1)+fingerY2:((fingerY2-fingerY)>>1)+fingerY;
    			float tx = mFingerNewCenterX - tempX;
    			float ty = mFingerNewCenterY - tempY;
    			if ((tx * tx + ty * ty) < MULTI_TOUCH_TOLERANCE) {
    				return true;
    			}
    		}
    	}
    	
    	// Samples accumulate until a gesture is found, because only detection clears the lists.
    	mFinger1.add(new Point(fingerX, fingerY));
    	mFinger2.add(new Point(fingerX2, fingerY2));
    	if (mFinger1.size() > FINGER_GESTURE_MAX_LEN) {
    	   	int gesture = detectMutliTouchGesture(); 
    		switch (gesture) {
    		case MULTI_TOUCH_GESTURE_ZOOM_IN:
    		case MULTI_TOUCH_GESTURE_ZOOM_OUT:
	    		// A direction the parent reported as blocked is dropped. The sample lists were
	    		// already cleared by detection.
	    		if ((mMultiTouchZoomMode == MULTI_TOUCH_STOP_ZOOM_IN && gesture == MULTI_TOUCH_GESTURE_ZOOM_IN) ||
	    			(mMultiTouchZoomMode == MULTI_TOUCH_STOP_ZOOM_OUT && gesture == MULTI_TOUCH_GESTURE_ZOOM_OUT)) {
	    			break;
	    		}
	    		mFingerNewCenterX = (fingerX>fingerX2)?((fingerX-fingerX2)>>1)+ fingerX2:((fingerX2-fingerX)>>1)+fingerX;
	    		mFingerNewCenterY = (fingerY>fingerY2)?((fingerY-fingerY2)>>1)+fingerY2:((fingerY2-fingerY)>>1)+fingerY;
				mFingerEndDistance = distance;
				// Vertical pinches keep the begin X of the midpoint and horizontal ones keep the
				// begin Y, so that axis does not pan.
				if (mMultiTouchDirection == FINGER_GESTURE_VERTICAL) {
					mFingerEndCenterX = mFingerBeginCenterX;    					
				} else {
					mFingerEndCenterX = mFingerNewCenterX;
				}
				if (mMultiTouchDirection == FINGER_GESTURE_HORIZONTAL) {
					mFingerEndCenterY = mFingerBeginCenterY;
				} else {
					mFingerEndCenterY = mFingerNewCenterY;
				}
	    		// Set before doMultiTouchFakeZoom, which reads it to compute the offsets.
	    		mMultiTouchGesture = gesture;
    			doMultiTouchFakeZoom();
    			break;
    		case MULTI_TOUCH_GESTURE_NONE:
    		default:
    			break;
    		}
    	}
    	return true;
    }
    
    /**
     * Commits the pinch on release and clears all pinch state. With no gesture detected, nothing
     * is sent to the parent.
     */
    private void onMultiTouchUp() {
	    float temp_x, temp_y;
	    switch (mMultiTouchGesture) {
	    case MULTI_TOUCH_GESTURE_ZOOM_OUT:
	    case MULTI_TOUCH_GESTURE_ZOOM_IN:
	    	// The ratio can pass 300 only when a segment starts from a base at or above 300. It is
	    	// then walked back to the snapshot in steps.
	    	if (mTouchZoomRatioFinal != 0 && mTouchZoomRatio > 300) {
	    		// Step back down to the limit in about five steps, at least one per step
	    		int delta_r = Math.max(1, (mTouchZoomRatio - 300) / 5);
	    		// Integer division before the float store, so the fraction of each step is
	    		// dropped. Example: ratio 330 gives a step of 6, and previews are sent at 330,
	    		// 324, 318, 312 and 306 before committing 300.
	    		float delta_mx = (mTouchZoomOffsetXFinal - mTouchZoomOffsetX) / 5;
	    		float delta_my = (mTouchZoomOffsetYFinal - mTouchZoomOffsetY) / 5;
	    		temp_x = mTouchZoomOffsetX;
	    		temp_y = mTouchZoomOffsetY;
	    		while (mTouchZoomRatio > 300) {
	    			temp_x += delta_mx;
	    			temp_y += delta_my;
	    			mMultiTouchZoomMode = mParent.onPdfSurfaceMultiTouchZoom(true, mTouchZoomRatio, (int)temp_x, (int)temp_y);
	        		mTouchZoomRatio -= delta_r;
	    		}
        		mMultiTouchZoomMode = mParent.onPdfSurfaceMultiTouchZoom(false, mTouchZoomRatioFinal, mTouchZoomOffsetXFinal, mTouchZoomOffsetYFinal);
	    	} else if (mTouchZoomRatioFinal != 0 && mTouchZoomRatio < 30) {
	    		// delta_r is at least 1 here, so the divisions are safe. Example: ratio 25 gives
	    		// previews at 25 through 29, then the commit.
	    		int delta_r = 30 - mTouchZoomRatio;
	    		float delta_mx = (mTouchZoomOffsetXFinal - mTouchZoomOffsetX) / delta_r;
	    		float delta_my = (mTouchZoomOffsetYFinal - mTouchZoomOffsetY) / delta_r;
	    		temp_x = mTouchZoomOffsetX;
	    		temp_y = mTouchZoomOffsetY;
	    		while (mTouchZoomRatio < 30) {
	    			temp_x += delta_mx;
	    			temp_y += delta_my;
	    			mMultiTouchZoomMode = mParent.onPdfSurfaceMultiTouchZoom(true, mTouchZoomRatio, (int)temp_x, (int)temp_y);
	        		mTouchZoomRatio += 1;
	    		}
        		mMultiTouchZoomMode = mParent.onPdfSurfaceMultiTouchZoom(false, mTouchZoomRatioFinal, mTouchZoomOffsetXFinal, mTouchZoomOffsetYFinal);
	    	} else {
		    	// Within the limits, the current preview is committed as is.
		    	mMultiTouchZoomMode = mParent.onPdfSurfaceMultiTouchZoom(false, mTouchZoomRatio, mTouchZoomOffsetX, mTouchZoomOffsetY);
	    	}
	        break;
	    case MULTI_TOUCH_GESTURE_NONE:
	    default:
	    	break;
	    }
    	// Reset all parameters
	    mAnchorY = 0;
	    // mMultiTouchZoomMode and mMultiTouchDirection are not reset here. They are set again when
	    // the next pinch takes its base ratio.
	    mAnchorX = 0;
	    mFingerEndDistance = 0;
	    mFingerBeginDistance = 0;
	    mFingerCenterOffsetY = 0;
	    mFingerCenterOffsetX = 0;
	    mTouchRatioBase = 0;
	    mFingerNewCenterX = 0;
	    mFingerBeginCenterX = 0;
	    mFingerEndCenterX = 0;
	    mFingerNewCenterY = 0;
	    mFingerBeginCenterY = 0;
	    mFingerEndCenterY = 0;
	    mTouchZoomOffsetY = 0;
	    mTouchZoomOffsetX = 0;
	    mTouchZoomRatio = 0;
	    mTouchZoomOffsetYFinal = 0;
	    mTouchZoomOffsetXFinal = 0;
	    mTouchZoomRatioFinal = 0;
	    mMultiTouchGesture = MULTI_TOUCH_GESTURE_NONE;
    	mFingerNumber = 0;
	    mFinger1.clear();
	    mFinger2.clear();
    }
    
    /**
     * Compares the distance between each pair of consecutive samples. Three growths in a row mean
     * ZOOM_IN and three shrinks in a row mean ZOOM_OUT. Equal distances leave the counts
     * unchanged.
     */
    private int detectMutliTouchGesture() {
    	int MaxIdx = mFinger1.size();
    	LinkedList<Point> f1 = mFinger1;
    	LinkedList<Point> f2 = mFinger2;
    	int lastLength = 0, curLength = 0;
    	int in = 0, out = 0;
    	// Example: distances 100, 110, 120, 130 give ZOOM_IN. Distances 100, 110, 105, 95, 90 give
    	// in 1, then out 1, 2 and 3, which is ZOOM_OUT.
    	for (int i = 1; i < MaxIdx; i++) {
    		if (i == 1) {
    			Point temp_p1 = f1.get(i - 1);
    			Point temp_p2 = f2.get(i - 1);
    			lastLength = calculateDistance(temp_p1.x, temp_p1.y, temp_p2.x, temp_p2.y);
    		} else {
    			lastLength = curLength;
    		}
			Point temp_p1 = f1.get(i);
			Point temp_p2 = f2.get(i);
			curLength = calculateDistance(temp_p1.x, temp_p1.y, temp_p2.x, temp_p2.y);
			if (curLength > lastLength) {
				in++;
				out = 0;
			} else if (curLength < lastLength) {
				out++;
				in = 0;
			}
			// A found gesture clears both lists, so the next detection needs four fresh samples.
			if (out > 2) {
				f1.clear();
				f2.clear();
				return MULTI_TOUCH_GESTURE_ZOOM_OUT;
			}
			if (in > 2) {
				f1.clear();
				f2.clear();
				return MULTI_TOUCH_GESTURE_ZOOM_IN;
			}
    	}
    	return MULTI_TOUCH_GESTURE_NONE;
    }
    
    /**
     * Calculate distance between two fingers
     */
    private int calculateDistance(int x1, int y1, int x2, int y2) {
		// Truncated to int. For example, (0,0) and (3,4) give 5.
		return (int)Math.sqrt(Math.pow((double) (x1 - x2), 2) + Math.pow((double) (y1 - y2), 2));
    }
    
    /* Handles the delayed tap and press messages
     */
    class PrivateHandler extends Handler {
        /**
         * The handler is bound to the looper of the thread that builds the view, so these cases
         * run on the same thread as onTouchEvent.
         */
        @Override 
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SWITCH_TO_SHORTPRESS:
            	// In INIT, the finger has been down 200 ms without moving, so the gesture waits
            	// for a long press.
            	if (mTouchMode == TOUCH_MODE_INIT) {
            		// Just wait for longpress
            		mTouchMode = TOUCH_MODE_SHORTPRESS_START;
            	} else if (mTouchMode == TOUCH_MODE_DOUBLETAP) {
            		// In DOUBLETAP this ends the gesture, so the following release does nothing.
            		mTouchMode = TOUCH_MODE_DONE;
            	}
                break;
            case SWITCH_TO_LONGPRESS:
            	// Send longpress click
            	mTouchMode = TOUCH_MODE_DONE;
            	// DONE is set first so the later release is ignored.
            	performLongClick();
                break;
            // No second press came within 200 ms of the release.
            case RELEASE_SINGLE_TAP:
            	mTouchMode = TOUCH_MODE_DONE;            	
            	doSingleTap();
            	break;
            default:
            	super.handleMessage(msg);
            }
        }
    }
    
    // Backdoor function: uses multi-tap action to enable backdoor view
    private void checkBackdoorCode(int doCase) {
    	// Each code must equal the next array entry. The entries are the codes passed by
    	// doSingleTap (1), performClick (2) and doDoubleTap (3).
    	if (mBackdoorStartTracking == true) {
    		if (mBackdoorTrackingIdx < mBackdoorCode.length &&
    			mBackdoorCode[mBackdoorTrackingIdx] == doCase) {
    			mBackdoorTrackingIdx++;
    			// A full match sets the static flag. Any further call then finds the index at the
    			// end and falls to the reset branch.
    			if (mBackdoorTrackingIdx == mBackdoorCode.length) {
    				ActPDFReader.mShowBackdoor = true;
        		}
    		} else {
    			// A mismatch clears the flag and stops tracking, and the next ACTION_DOWN starts a
    			// new sequence from index 0.
    			mBackdoorTrackingIdx = 0;
    			mBackdoorStartTracking = false;
    			ActPDFReader.mShowBackdoor = false;
    		}
    	}
    }
    
}
