package com.htc.pdfreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Helps to launch the SIP and resizes the host window according to the SIP's visibility status.
 * @see HtcSIPController#registerSIPReceiver()
 * @see HtcSIPController#unregisterSIPReceiver()
 */
public class HtcSIPController {
    private static final String TAG = HtcSIPController.class.getSimpleName();
    /**
     * Broadcast whose "SIP_VISIBLE" and "SIP_HEIGHT" extras drive the window resizing.
     */
    private static final String HTC_IME_ACTION = "HTC_IME_CURRENT_STATE";
    
    private Context mContext;
    private Window mWindow;
    private HtcSIPReceiver mSIPReceiver;

    
    /**
     * Controls the SIP for the window of the given activity.
     * @param activity
     * 
     * @see HtcSIPController#showSIP()
     * @see HtcSIPController#showSIP(Activity activity)
     */
    public HtcSIPController(Activity activity) {
        if (activity == null) {
            Log.e(TAG, "activity = " + activity);
            throw new IllegalArgumentException("dialog must not be null");
        }
        
        // A null base context means the activity is not attached yet. The receiver is registered
        // through that context.
        if (activity.getBaseContext() == null) {
            Log.e(TAG, "activity = " + activity);
            Log.e(TAG, "activity.getBaseContext() = " + activity.getBaseContext());
            throw new IllegalStateException("Please create this class after instantiating an activity");
        }
        
        // The receiver is registered on this context and must be unregistered on the same one.
        mContext = activity.getBaseContext();
        mWindow = activity.getWindow();
    }
    /**
     * Controls the SIP for the window of the given dialog.
     * @param dialog
     * 
     * @see HtcSIPController#showSIP()
     * @see HtcSIPController#showSIP(Dialog dialog)
     */
    public HtcSIPController(Dialog dialog) {
        if (dialog == null) {
            Log.e(TAG, "dialog = " + dialog);
            throw new IllegalArgumentException("dialog must not be null");
        }
        
        mContext = dialog.getContext();
        mWindow = dialog.getWindow();
    }
    
    /**
     * Launch SIP
     * @param activity 
     * @see #showSIP() 
     */
    public static void showSIP(Activity activity) {
        showSIP(activity.getWindow());
    }

    /**
     * Launch SIP
     * @param dialog
     * @see #showSIP() 
     */
    public static void showSIP(Dialog dialog) {
        showSIP(dialog.getWindow());
    }

    /**
     * Requests the SIP to be shown when the window gets focus.
     * @param window
     */
    public static void showSIP(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the soft-input mode of the window attributes is changed. All other attributes keep
        // their values.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        Log.i(TAG, "auto launch SIP");
    }
    
    /**
     * Launch SIP for the controlled window.
     * @see #showSIP(Window)
     * @see #HtcSIPController(Dialog)
     */
    public void showSIP() {
        showSIP(mWindow);
    }
    
    /**
     * Registers a receiver for SIP state changes that resizes the window.
     * @see #unregisterSIPReceiver()
     */
    public void registerSIPReceiver() {
        // Repeated calls register only once, so a second onStart without an onStop in between is
        // harmless.
        if(mSIPReceiver == null) {
            mSIPReceiver = new HtcSIPReceiver();
            IntentFilter intentFilter = new IntentFilter(HTC_IME_ACTION);
            mContext.registerReceiver(mSIPReceiver, intentFilter);
            Log.d(TAG, "register SIPReceiver");
        }
    }
    
    /**
     * Unregisters the receiver for SIP state changes.
     * @see #registerSIPReceiver()
     */
    public void unregisterSIPReceiver() {
        // Context.unregisterReceiver throws for a receiver that is not registered, so the field
        // doubles as the registration flag.
        if(mSIPReceiver != null) {
            mContext.unregisterReceiver(mSIPReceiver);
            mSIPReceiver = null;
            Log.d(TAG, "unregister SIPReceiver");
        }
    }
    
    private class HtcSIPReceiver extends BroadcastReceiver {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras are treated as a hidden SIP of height 0.
            boolean sipVisible = intent.getBooleanExtra("SIP_VISIBLE", false);
            int sipHeight = intent.getIntExtra("SIP_HEIGHT", 0);
            
            DisplayMetrics outMetrics = new DisplayMetrics();
            mWindow.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // The window height is the screen height minus the SIP height. For example, a 1280 px
            // screen with a 500 px SIP gives 780 px. The width always wraps its content.
            if (sipVisible) { 
                 mWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                         outMetrics.heightPixels - sipHeight);
                 
            } else {
                 mWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }
    
    /**
     * Shows the SIP for the focused view and retries a limited number of times
     * when the input method reports it as hidden.
     */
    public final class HtcSIPLauncher extends ResultReceiver {
        /**
         * Shows the SIP for the view that had focus when this launcher was created, retrying up to
         * LIMITED_RETRY_COUNT times.
         */
        private final String TAG = HtcSIPLauncher.class.getName();
        private static final int LIMITED_RETRY_COUNT = 3;
        private Context mContext;
        private View mView;
        private Handler mHandler;
        private int mRetryCount;
        
        public HtcSIPLauncher(Dialog dialog) {
            // No handler is given, so results run on whichever thread delivers them. Retries are
            // posted to the main looper through mHandler.
            super(null);
            if (dialog == null) {
                Log.e(TAG, "dialog = " + dialog);
                throw new IllegalArgumentException("dialog must not be null");
            }
            
            mContext = dialog.getContext();
            mView = dialog.getCurrentFocus();
            mHandler = new Handler(Looper.getMainLooper());
        }

        public HtcSIPLauncher(Activity activity) {
            super(null);
            if (activity == null) {
                Log.e(TAG, "dialog = " + activity);
                throw new IllegalArgumentException("dialog must not be null");
            }
            
            mContext = activity.getBaseContext();
            mView = activity.getCurrentFocus();
            mHandler = new Handler(Looper.getMainLooper());
        }
        
        /**
         * Launch SIP after a short delay, so that the focused view is shown first.
         */
        public void showSoftInputArea() {
            // The 150 ms delay lets the focused view appear before the SIP is requested.
            mHandler.postDelayed(new SIPRunnable(), 150L);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Log.i(TAG + ".onReceiveResult", "resultCode = " + resultCode);
            Log.i(TAG + ".onReceiveResult", "resultData = " + resultData);

            switch (resultCode) {
                case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
                case InputMethodManager.RESULT_HIDDEN:
                    // The counter is never reset, so one launcher retries at most 3 times over its
                    // whole lifetime.
                    if (mRetryCount < LIMITED_RETRY_COUNT) {
                        mRetryCount += 1;
                        Log.i(TAG + ".onReceiveResult", "Launch IME, retryCount = " + mRetryCount);
                        showSoftInputArea();
                    }
                    break;

            }
        }

        /**
         * Launch SIP runnable
         */
        private class SIPRunnable implements Runnable{
            public void run() {
                InputMethodManager mInputMethodManager = (InputMethodManager) mContext.
                getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.showSoftInput(mView, InputMethodManager.SHOW_IMPLICIT, HtcSIPLauncher.this);
                // Each run reports RESULT_HIDDEN to this receiver itself, so together with the
                // input method's own callbacks a single launcher makes at most 1 + 3 = 4
                // showSoftInput calls.
                HtcSIPLauncher.this.send(InputMethodManager.RESULT_HIDDEN, null);
            }
            
        }
        
    }
}
