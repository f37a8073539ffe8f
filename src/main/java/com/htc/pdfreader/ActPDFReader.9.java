package com.htc.pdfreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import java.lang.ref.WeakReference;

public class ActPDFReader
              extends Activity implements Runnable {


    /**********************************************************************/
    /**********************************************************************/
     //All parameters & definition
     private FrameLayout frameLayout = null;   //main layout

     private String mProgressMessage = null;
     private String mSearchText     = null;

    private View mPageCtrl = null;
    private FrameLayout.LayoutParams mPageCtrlLP = null;

    private final Handler mTimerHandler = new Handler();
    private boolean mFullScreen = true;
    private boolean backwardsEnabled = false;
    private boolean mMonkeyTest = true;

   /****************************************************************
    **                   Action Helper Class                       *
    ****************************************************************/
    private static class StringAction extends UserAction {
        String mString = null;

        StringAction(int action, String str) {
            super(action);
            mString = str;
        }

        public synchronized static UserAction obtain(int action, String str) {
            StringAction instance = null;

            // Codes 0 and 21 each share one cached instance, so every call overwrites mString on
            // the same object. A caller must not hold the result across a later obtain with the
            // same code. Any other code, or one outside 0..40, logs and returns null.
            if(action>=0 && 41>action) {
                //use preserved objects to avoid garbage collection
                UserAction[][] mPreservedActions = UserAction.mPreservedActions;

                switch(action) {
                case 0:
                case 21:
                    if(null==mPreservedActions[action]){
                        mPreservedActions[action] = new StringAction[1];
                        mPreservedActions[action][0] = new StringAction(action, str);
                    }
                    instance = (StringAction)mPreservedActions[action][0];
                    instance.mString = str;
                    break;
                default:
                    Log.e("PDFReader", "StringAction.obtain() get Wrong Action:"+action);
                    break;
                }
            }

            return instance;
        }
    }

    private static class IntAction extends UserAction {
        int mNumber;

        IntAction(int action, int number) {
            super(action);
            mNumber = number;
        }

        public synchronized static UserAction obtain(int action, int number) {
            IntAction instance = null;

            // Codes 9, 29 and 30 reuse one cached instance whose mNumber is overwritten on each
            // call. Codes 6 and 27 get a new object every time, so those can be held. Anything
            // else returns null.
            if(action>=0 && 41>action) {
                //use preserved objects to avoid garbage collection
                UserAction[][] mPreservedActions = UserAction.mPreservedActions;

                switch(action) {
                case 9:
                case 29:
                case 30:
                    if(null==mPreservedActions[action]){
                        mPreservedActions[action] = new IntAction[1];
                        mPreservedActions[action][0] = new IntAction(action, number);
                    }
                    // The cast holds only while slots 9, 29 and 30 are filled by this class alone.
                    // StringAction owns slots 0 and 21 of the same shared table.
                    instance = (IntAction)mPreservedActions[action][0];
                    instance.mNumber = number;
                    break;
                case 6:
                case 27:
                    instance = new IntAction(action, number);
                    break;
                default:
                    Log.e("PDFReader", "IntAction.obtain() get Wrong Action:"+action);
                    break;
                }
            }

            return instance;
        }
    }

    /**********************************************************************/
    /**                    Search Dialog                                  */
    /**********************************************************************/
    private class SearchDialog extends Dialog {
        private View.OnClickListener mForwardListener = null;
        private View.OnClickListener mBackListener = null;

        private ImageButton mForwardBtn = null;
        private ImageButton mBackBtn  = null;
        private View mClearBtn = null;
        private EditText mSearchInput  = null;

        public SearchDialog(Context context) {
            super(context);
        }

        private void movePageCtrlBack() {
            // Closing the dialog also drops the search text, so a later search needs it set again.
            mSearchText = null;
            // cancel() and hide() can both lead here for one close, and the zero check turns the
            // second call into a no-op.
            if(mPageCtrlLP.topMargin!=0) {
                mPageCtrlLP.topMargin = 0;
                frameLayout.updateViewLayout(mPageCtrl, mPageCtrlLP);
            }
        }

        private void searchBack() {
            Log.d("PDFReader", "Search backward");
            // backwardsEnabled records the last search direction. Switching direction re-posts the
            // text with code 21, while repeating the same direction posts code 22 with no text.
            if (backwardsEnabled)
                addAction(IntAction.obtain(22));
            else {
                backwardsEnabled = true;
                addAction(StringAction.obtain(21, mSearchText));
            }
            // The message is set before showDialog(1) so it is in place when dialog 1 is shown.
            mProgressMessage = String.format(getString(R.string.msg_search_wait), mSearchText);
            showDialog(1);

            if(mMonkeyTest)
                delayProgressDialogHide(20000);
        }
        private void searchForward() {
            Log.d("PDFReader", "Search forward");
            // This mirrors searchBack: coming from a backward search re-posts the text, otherwise
            // code 22 continues.
            if (backwardsEnabled) {
                backwardsEnabled = false;
                addAction(StringAction.obtain(21, mSearchText));
            } else
                addAction(IntAction.obtain(22));
            mProgressMessage = String.format(getString(R.string.msg_search_wait), mSearchText);
            showDialog(1);

            if(mMonkeyTest)
                delayProgressDialogHide(20000);
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Window theWindow = getWindow();
            // requestFeature must come before setContentView, or the window throws.
            theWindow.requestFeature(Window.FEATURE_NO_TITLE);
            if(mFullScreen) {
                theWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                                   |WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                                   WindowManager.LayoutParams.FLAG_FULLSCREEN
                                   |WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                theWindow.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND ,
                                   WindowManager.LayoutParams.FLAG_DIM_BEHIND );
            }
            theWindow.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL);
            setContentView(R.layout.search_dialog);

            //windows
            theWindow.setBackgroundDrawableResource(android.R.color.transparent);
            // The size and attributes are applied after setContentView so the full-width,
            // wrap-height layout sticks.
            theWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams wmlp = theWindow.getAttributes();
            wmlp.dimAmount = 0.1f; //dim amount
            wmlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
            theWindow.setAttributes(wmlp);
            //alert dialog cancel when onTouch outside window
            setCanceledOnTouchOutside(true);

            // Attach actions.
            mForwardListener = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    searchForward();
                }
            };
            mBackListener = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    searchBack();
                }
            };
            //input search text
            mSearchInput = (EditText) findViewById(R.id.search_src_text);
            if(mSearchInput != null) {
                // close this dialog and reopen the search input
                mSearchInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                        ActPDFReader.this.onSearchRequested();
                    }
                });
            }
            //backward search
            mBackBtn = (ImageButton) findViewById(R.id.search_back_btn);
            if(mBackBtn != null) {
                mBackBtn.setOnClickListener(mBackListener);
                //Enlarge clickable area (100x100)
                View mouse_panel = findViewById(R.id.back_panel);
                if(mouse_panel!=null)
                    mouse_panel.setTouchDelegate(new TouchDelegate(new Rect(0,0,100,100), mBackBtn));
            }
            //forward search
            mForwardBtn = (ImageButton) findViewById(R.id.search_fwd_btn);
            if(mForwardBtn != null) {
                mForwardBtn.setOnClickListener(mForwardListener);
                //Enlarge clickable area (100x100)
                View mouse_panel = findViewById(R.id.fwd_panel);
                if(mouse_panel!=null)
                    mouse_panel.setTouchDelegate(new TouchDelegate(new Rect(0,0,100,100), mForwardBtn));
            }
            //clear search
            mClearBtn = findViewById(R.id.search_input_clear);
            if(mClearBtn != null)
                mClearBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                        ActPDFReader.this.onSearchRequested();
                    }
                });

        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            // In full screen the layout is re-applied 500 ms after focus returns. The post goes
            // through the activity's handler, so it is not tied to the dialog's lifetime.
            if(hasFocus && mFullScreen) {
                Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                                  WindowManager.LayoutParams.WRAP_CONTENT);
                        }
                    };
                if(run!=null)
                    mTimerHandler.postDelayed(run, 500);
            }
        }

        @Override
        public void show() {
            super.show();
            // This pushes the page control 60 down while the search bar covers the top. The zero
            // check keeps a repeated show from shifting it again. mPageCtrl and mPageCtrlLP must
            // be set before the dialog is first shown.
            if(mPageCtrlLP.topMargin==0) {
                mPageCtrlLP.topMargin = 60;
                frameLayout.updateViewLayout(mPageCtrl, mPageCtrlLP);
            }
        }
        @Override
        public void dismiss() {
            super.dismiss();
            movePageCtrlBack();
        }
        @Override
        public void cancel() {
            super.cancel();
            movePageCtrlBack();
        }
        @Override
        public void hide() {
            super.hide();
            movePageCtrlBack();
        }

        @Override
        public boolean onSearchRequested() {
            // Consuming the search key here closes the bar instead of stacking another search
            // request on top of it.
            dismiss();
            return true;
        }
    };

    /*********************************************************************************************
     * Tool Bar
     *********************************************************************************************/
    public static class HTCCommandBar extends LinearLayout {
        /**
         * The activity is held weakly so the bar, built on the application context, does not keep
         * it alive.
         */
        private WeakReference<ActPDFReader> mParent;
        private ImageButton            mFirstBtn;
        private ImageButton            mPrevBtn;
        private ImageButton            mNextBtn;
        private ImageButton            mLastBtn;

        public HTCCommandBar(ActPDFReader activity) {
            super(activity.getApplicationContext());
            mParent = new WeakReference<ActPDFReader>(activity);
            // attachToRoot is true, so the tool_bar views become children of this bar and the
            // findViewById calls below can reach them.
            LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.tool_bar, this, true);

            View.OnClickListener navListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null != v) {
                            ActPDFReader theReader = (ActPDFReader)mParent.get();
                            switch(v.getId()) {
                            // The navigation codes are first=2, previous=4, next=5 and last=3.
                            case R.id.first_btn:
                                theReader.addAction(UserAction.obtain(2));
                                break;
                            case R.id.previous_btn:
                                theReader.addAction(UserAction.obtain(4));
                                break;
                            case R.id.next_btn:
                                theReader.addAction(UserAction.obtain(5));
                                break;
                            case R.id.last_btn:
                                theReader.addAction(UserAction.obtain(3));
                                break;
                            default:
                                break;
                            }
                        }
                    }
                };

            mFirstBtn = (ImageButton) findViewById(R.id.first_btn);
            if(mFirstBtn != null) {
                mFirstBtn.setOnClickListener(navListener);
                //Enlarge clickable area (100x100)
                View mouse_panel = findViewById(R.id.first_panel);
                if(mouse_panel!=null)
                    mouse_panel.setTouchDelegate(new TouchDelegate(new Rect(0,0,100,100), mFirstBtn));
            }
            mPrevBtn = (ImageButton) findViewById(R.id.previous_btn);
            if(mPrevBtn != null) {
                mPrevBtn.setOnClickListener(navListener);
                //Enlarge clickable area (250x100)
                View mouse_panel = findViewById(R.id.previous_panel);
                if(mouse_panel!=null)
                    mouse_panel.setTouchDelegate(new TouchDelegate(new Rect(0,0,250,100), mPrevBtn));
            }
            mNextBtn = (ImageButton) findViewById(R.id.next_btn);
            if(mNextBtn != null) {
                mNextBtn.setOnClickListener(navListener);
                //Enlarge clickable area (250x100)
                View mouse_panel = findViewById(R.id.next_panel);
                if(mouse_panel!=null)
                    mouse_panel.setTouchDelegate(new TouchDelegate(new Rect(0,0,250,100), mNextBtn));
            }
            mLastBtn = (ImageButton) findViewById(R.id.last_btn);
            if(mLastBtn != null) {
                mLastBtn.setOnClickListener(navListener);
                //Enlarge clickable area (100x100)
                View mouse_panel = findViewById(R.id.last_panel);
                if(mouse_panel!=null)
                    mouse_panel.setTouchDelegate(new TouchDelegate(new Rect(0,0,100,100), mLastBtn));
            }
        }
    }//end of HTCCommandBar
}
