package com.htc.pdfreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Application activity for viewing PDF files.
 */
public class ActPDFReader extends Activity implements Runnable {
    private static final String LOG_TAG = "PDFReader";

    private final static int ACTION_TIMER_CALLBACK = 1;
    /**
     * 36 fills the gap between ACTION_LINE_RIGHT (35) and ACTION_CANCEL_SEARCH (37).
     */
    private final static int ACTION_RENDER_CALLBACK = 36;
    private final static int ACTION_OPEN_FILE = 0;
    private final static int ACTION_FAST_MODE = 1;
    private final static int ACTION_FIRST_PAGE = 2;
    private final static int ACTION_LAST_PAGE = 3;
    public final static int ACTION_PREV_PAGE = 4;
    public final static int ACTION_NEXT_PAGE = 5;
    private final static int ACTION_GOTO_PAGE = 6;
    private final static int ACTION_ZOOM_IN = 7;
    private final static int ACTION_ZOOM_OUT = 8;
    private final static int ACTION_ZOOM_TO = 9;
    public final static int ACTION_FIT_SCREEN = 10;
    private final static int ACTION_FIT_WIDTH = 11;
    private final static int ACTION_ROTATE_RIGHT = 12;
    private final static int ACTION_ROTATE_LEFT = 13;
    private final static int ACTION_SINGLE_PAGE = 14;
    private final static int ACTION_CONTINUOUS = 15;
    private static final int ACTION_REFLOW = 16;
    private final static int ACTION_NAVIGATE_UP = 17;
    private final static int ACTION_NAVIGATE_DOWN = 18;
    private final static int ACTION_NAVIGATE_LEFT = 19;
    private final static int ACTION_NAVIGATE_RIGHT = 20;
    private final static int ACTION_FIND_TEXT = 21;
    private final static int ACTION_FIND_NEXT = 22;
    private final static int ACTION_MOUSE_DOWN = 23;
    private final static int ACTION_MOUSE_MOVE = 24;
    private final static int ACTION_MOUSE_UP = 25;
    private final static int ACTION_MOUSE_ABORT = 26;
    private final static int ACTION_EXEC_BOOKMARK = 27;
    private final static int ACTION_RESIZE = 28;
    private final static int ACTION_HSCROLL = 29;
    private final static int ACTION_VSCROLL = 30;
    private final static int ACTION_SCROLLBY = 31;
    public final static int ACTION_LINE_UP = 32;
    public final static int ACTION_LINE_DOWN = 33;
    public final static int ACTION_LINE_LEFT = 34;
    public final static int ACTION_LINE_RIGHT = 35;
    private final static int ACTION_CANCEL_SEARCH = 37;
    private final static int ACTION_WAIT_SEARCH = 38;
    private final static int ACTION_DTAP_ZOOM = 39;
    private final static int ACTION_SHOW_PROPERTY = 40;
    /**
     * One past the highest action code, 40.
     */
    private final static int ACTION_MAX_NUMBER = 41;

    public final static String KEY_GOTO = "goto";
    public final static String KEY_PROPERTIES = "prop";
    public final static String KEY_OUTPUT = "output";

    private static final String KEY_APP_NAME = "application_name";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_GROUP_BY_PATH = "showPath";
    private static final String KEY_ROOT_PATH = "root_path";
    private static final String KEY_SELECTION_TYPE = "selectionType";
    private static final String KEY_SORT_ORDER = "sort_order";
    private static final String KEY_SORT_TYPE = "sort_type";
    private static final String KEY_TITLE = "title";
    private static final String KEY_VIEW_TYPE = "viewType";

    public static final int OPEN_SEARCH = 200;

    public static boolean mShowBackdoor = false;

    public static int mDebugFlags = 0;

    public static boolean mAutoTest = false;

    private final static int LAUNCH_RESET = -1;
    private final static int LAUNCH_FROM_ON_CREATE = 1;
    private final static int LAUNCH_FROM_ON_NEW_INTENT = 2;

    /**
     * Squared so a drag distance can be compared as dx*dx + dy*dy against it without a square
     * root; a slop of 16 pixels gives 256.
     */
    private final static int TOUCH_SLOP_SQUARE = ViewConfiguration.getTouchSlop() * ViewConfiguration.getTouchSlop();

    private static final long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration.getZoomControlsTimeout();

    /**
     * The fake zoom range of 25..330 is wider than the real range of 30..300 below.
     */
    public static final int FAKE_ZOOM_MIN_RATIO = 25;
    public static final int FAKE_ZOOM_MAX_RATIO = 330;
    public static final int FAKE_ZOOM_MAX_COUNT = 5;

    public static final int FAKE_PAGE_NO = 0;
    public static final int FAKE_PAGE_FIRST = 1;
    public static final int FAKE_PAGE_LAST = 2;
    public static final int ZOOM_MIN_RATIO = 30;
    public static final int ZOOM_MAX_RATIO = 300;
    /**
     * The two steps are reciprocals (1.25 * 0.8 = 1.0), so one zoom in followed by one zoom out
     * returns to the starting ratio, e.g. 100 to 125 and back to 100.
     */
    private static final float ZOOM_IN_RATIO_STEP = 1.25f;
    private static final float ZOOM_OUT_RATIO_STEP = 0.8f;

    public static final String PREFS_NAME = "PdfReaderPref";
    public static final String PREFS_USABILITY = "PdfUsability";

    private static final int ZOOM_SLIDER_INACTIVE_TIMEOUT = 2000;
    private static final int ZOOM_SLIDER_ACTIVE_TIMEOUT = 3000;

    private static final String URI_CACHE_FILE = "cache_file.pdf";
    private static final int URI_CACHE_READ_BLOCK = 4096;

    private final static String WARNING_SKIP_DRAW_REFLOW = "WarningSkipDrawingReflow";

    private static final int MONKEY_TEST_MAX_ACTION = 15;
    private static final int MONKEY_TEST_PROGRESS_DLG_TIMEOUT = 20000;

    private static final int PROGRESS_BAR_HIDE_INTERVAL = 200;
    /**
     * -1 lies outside 0..100, so it cannot collide with a real progress value.
     */
    private static final int PROGRESS_BAR_HIDE_VALUE = -1;
    private static final int PROGRESS_BAR_MAX_VALUE = 100;
    /**
     * With a maximum of 100, a step of 10 fills the bar in ten steps.
     */
    private static final int PROGRESS_BAR_OPEN_FILE_STEP = 10;
    private static final int PROGRESS_BAR_TIMER_INTERVAL = 100;

    private boolean mFileOpening = false;
    private String mMineTypeAp = null;
    private String mMineTypeFile = null;

    private int mGotoRequestPage = -1;

    public final Object mDlgSyncObj = new Object();

    private final static int DIALOG_PROGRESS = 1;
    private String mProgressMessage = null;
    private Runnable mProgressDlgHideRunnable = null;
    private static final int DIALOG_PROGRESS_HIDE_INTERVAL = 500;

    private final static int DIALOG_ABOUT = 2;
    public AboutDialog mDialogAbout = null;

    private final static int DIALOG_PASSWORD = 3;
    private Runnable mPasswordDlgShowRunnable = null;
    private boolean mCancelPasswordInput = false;
    public String mPassword = null;
    public int mPasswordAttemptCount = 0;

    private Runnable mPropertyDlgShowRunnable = null;
    public String mAuthor = null;
    public String mTitle = null;
    public String mSubject = null;
    public String mKeywords = null;
    public String mModDate = null;

    private final static int DIALOG_MESSAGE = 6;
    private Runnable mMessageDlgShowRunnable = null;
    private boolean mMessageDlgShowFilePicker = false;

    private final static int DIALOG_SEARCH = 7;
    private Runnable mSearchDlgShowRunnable = null, mSearchDlgHideRunnable = null;
    private String mSearchText = null;
    private boolean mSearching = false;

    private final static int DIALOG_SEARCH_NEW = 8;

    private final static int DIALOG_VIEW = 9;
    private final static int DIALOG_ZOOM = 10;
    private final static int DIALOG_SEARCH_MAX_HEIGHT = 60;
    private int mDialogViewChoiceId;
    private int mDialogZoomChoiceId;

    private final static int DIALOG_WARNING_REFLOW = 11;
    private boolean mShowWarningSkipDrawingReflow = true;

    public boolean mScreenCacheEnabled = false;
    public boolean mScreenCacheNotSupport = false;
    /**
     * 6*1024*1024 = 6,291,456 bytes.
     */
    private int mScreenCacheMaxSize = 6*1024*1024;
    private float mScreenCacheUnitWidth = 960;
    private float mScreenCacheUnitHeight = 1440;
    /**
     * 960 / 2 and 1440 / 3 both give 480.
     */
    private int mScreenCacheDenominatorInWidth = 2;
    private int mScreenCacheDenominatorInHeight = 3;
    private boolean mScreenCacheUseContinuousMode = true;
    private Runnable mScreeCacheBgRenderRunnable = null;

    public JNIHost jni_host = null;
    public PdfSurface sv = null;

    private LinearLayout rootView = null;
    private FrameLayout frameLayout = null;
    private boolean mBackToFilePicker = false;
    private boolean mIsOpenFile = false;
    private String mCurrentFile = null;

    private final ArrayList<UserAction> mActionList = new ArrayList<UserAction>();
    private final Object mMainSyncObj = new Object();
    public final Object mTimerSyncObj = new Object();

    public int mViewModeId = R.id.continuous_menu_id;
    private final static int DEFAULT_VIEW_MODE = R.id.continuous_menu_id;
    /**
     * DEFAULT_ZOOM_MODE can be used here although it is declared below, because static constants
     * are set before any instance field.
     */
    private int mZoomMode = DEFAULT_ZOOM_MODE;
    private final static int DEFAULT_ZOOM_MODE = ACTION_ZOOM_TO;

    private HTCCommandBar mToolBar = null;
    private Runnable mToolBarFadeInRunnable = null, mToolBarFadeOutRunnable = null;
    private boolean mToolBarOn = false;

    public int mFakeZoomCount = 0;
    private int mZoomRatio = ZOOM_MIN_RATIO;
    private ExtendedZoomControls mZoomControls = null;
    private Runnable mZoomControlShowRunnable = null;
    private Runnable mZoomControlHideRunnable = null;
    private Runnable mZoomControlEnableRunnable = null;

    private HtcZoomSlider mZoomSlider = null;
    private Runnable mZoomSliderShowRunnable = null;
    private Runnable mZoomSliderHideRunnable = null;

    private static final int PAGE_CTRL_TIMEOUT = 2000;
    private Runnable mPageCtrlShowRunnable = null;
    private Runnable mPageCtrlHideRunnable = null;
    private View mPageCtrl = null;
    private FrameLayout.LayoutParams mPageCtrlLP = null;

    private int mCurrentPage = -1;
    private int mTotalPage = -1;
    public int mFakePage = FAKE_PAGE_NO;

    private Runnable mSetTitleRunnable = null, mProgressShowRunnable = null;
    private int mProgress = 0, mProgressStep = 1;
    private ProgressBar mProgressBar = null;

    private PopupWindow mRenderingWindow = null;
    private boolean mShowRendering = false;
    private Runnable mRenderingRunnable = null;

    private final Handler mTimerHandler = new Handler();
    private boolean mHasBookmark = false;

    private boolean mNeedToCheckAfterOpenFile = true;

    private String mZbarPref = null;

    public boolean mExitProgram = false;
    private boolean mIgnoreAllActions = false;

    private Runnable mMessageRunnable = null;
    private String mMessageString = null;
    private boolean mShowMessageMissingFont = true;
    private boolean mCheckMissingFont = false;

    private boolean mCreateDelayed = true;
    private boolean mFullScreen = true;
    private boolean mMenuDown = false;

    private int mLaunchStatus = LAUNCH_RESET;

    private BroadcastReceiver mSDReceiver = null;

    private final static int SDCARD_UNKNOWN = 0;
    private final static int SDCARD_READY_RO = 1;
    private final static int SDCARD_READY_RW = 2;
    private final static int SDCARD_NOT_EXISTED = 3;
    private final static int SDCARD_SHARED = 4;
    private final static int SDCARD_UNMOUNTED = 5;
    private int mSdCardStatus = SDCARD_UNKNOWN;
    private Runnable mSdcardStatusRunnable = null;
    private static final int SDCARD_STATUS_UPDATE_TIMEOUT = 5000;
    private String phoneStorageStatus;

    private String mBackupCurrentFile = null;
    private int mBackupCurrentPage, mBackupZoomMode;
    private int mBackupZoomRatio;
    private int mBackupViewModeId;
    private int mBackupHsThumbStart, mBackupVsThumbStart;

    private boolean matchCaseEnabled = false, wholeWordEnabled = false, backwardsEnabled = false;
    private boolean mMonkeyTest = true;
    private boolean mSIPShow = false;
    private View.OnClickListener mZoomControlsZoomIn = null;
    private View.OnClickListener mZoomControlsZoomOut = null;
    private boolean mFind = true;
    private int mMatchWords = 0;

    public boolean mStopAutoTest = false;
    public boolean mTimerThreadSuspend = false;
    public boolean mMainThreadExit = false, mTimerThreadExit = false, mSurfaceThreadExit = false, mActivityExit = false;

    public Dialog mDialogMessage = null, mDialogPassword = null, mDialogProperty = null, mDialogGoto = null, mDialogSearch = null;

    private Menu mMenu;
    private int mPrevOrientationState;

    private final static int ACTION_QUEUE_MODE = 0;
    private final static int SINGLE_SELECTION = 0;
    private final static int LIST_VIEW_TYPE = 0;
    public final static int SORT_BY_NAME = 0;
    public final static int SORT_ORDER_ASCENDING = 0;
    private static final int TITLE_BAR_STYLE_NO_TITLE = 0;
    private static final int TITLE_BAR_STYLE_GOOGLE = 1;
    private static final int TITLE_BAR_STYLE_HERO = 2;
    private static int mTitleBarStyle;

    private static final int GOTO_REQUEST = 103;
    private static final int OPEN_REQUEST = 100;
    private static final String OPEN_REQUEST_MIME_TYPE = "application/pdf";
    public static final String OPEN_REQUEST_DATA = "filePath";
    public static final String OPEN_REQUEST_BACKFILEPICKER = "backFP";

    private static final int OPEN_BOOKMARK = 102;

    private static final int OPEN_PROPERTY = 104;

    private static final int CONFIG_PREFERENCE = 101;

    public static boolean mHaveMultiTouchZoom = true;

    private static final int MENU_COMMAND_ZOOM_IN = 105;
    private static final int MENU_COMMAND_ZOOM_OUT = 106;
    private static final int MENU_COMMAND_FIT_SCREEN = 109;
    private static final int MENU_COMMAND_FIT_WIDTH = 110;
    private static final int MENU_COMMAND_FIND_NEXT = 113;
    private static final int MENU_COMMAND_REFLOW = 119;

    private static final int MENU_COMMAND_FIRST_PAGE = 125;
    private static final int MENU_COMMAND_LAST_PAGE = 126;
    private static final int MENU_COMMAND_NEXT_PAGE = 123;
    private static final int MENU_COMMAND_PREV_PAGE = 124;

    private static final int MENU_COMMAND_SINGLE_PAGE = 117;
    private static final int MENU_COMMAND_CONTINUOUS = 118;

    private static final int MENU_COMMAND_ROTATE_RIGHT = 115;
    private static final int MENU_COMMAND_ROTATE_LEFT = 116;

    private static final int MENU_COMMAND_DETAIL = 132;

    private static final int MENU_COMMAND_CANCEL = 135;

    /**
     * jni_host is created here so that onPause and onResume can use it even when onCreate took the
     * file-picker path. mTitleBarStyle is static and is reset by every new instance.
     */
    public ActPDFReader() {
        jni_host = new JNIHost(this);
        mTitleBarStyle = TITLE_BAR_STYLE_NO_TITLE;
        mHaveMultiTouchZoom = true;
    }

    @Override
    public void onCreate(Bundle icicle) {
        Log.i(LOG_TAG, "onCreate");

        super.onCreate(icicle);

        // Window features must be requested before any content view is set. setContentView runs
        // only later, in executeMyOnCreate, so this order must stay.
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        getWindow().requestFeature(mTitleBarStyle == TITLE_BAR_STYLE_GOOGLE ? Window.FEATURE_PROGRESS
                                                                            : Window.FEATURE_NO_TITLE);

        // Overrides the field's initial value of true on every launch.
        mMonkeyTest = false;

        mLaunchStatus = LAUNCH_FROM_ON_CREATE;

        phoneStorageStatus = Environment.getPhoneStorageState();
        updateSdCardStatus();

        Intent intent = getIntent();

        // Without an explicit file or PDF type, a readable SD card starts the file picker
        if ((mSdCardStatus == SDCARD_READY_RO || mSdCardStatus == SDCARD_READY_RW)
             && (intent == null
                 || (intent.getStringExtra(OPEN_REQUEST_DATA) == null
                     && (intent.getType() == null || !intent.getType().equalsIgnoreCase(OPEN_REQUEST_MIME_TYPE))))) {
            showFilePicker();
        } else {
            // The MIME type is compared ignoring case. A path extra, an application/pdf type, or a
            // card that is not readable all lead here.
            executeMyOnCreate();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy");

        //unregister for sdcard mounted/removed
        if (mSDReceiver != null)
            unregisterReceiver(mSDReceiver);

        if (mRenderingWindow != null && mRenderingWindow.isShowing())
            mRenderingWindow.dismiss();

        // The exit flag is set before the timer lock is notified and the other threads are woken,
        // so each thread sees it when it wakes.
        mExitProgram = true;
        // notify must be called while holding the monitor of mTimerSyncObj, or Java throws
        // IllegalMonitorStateException.
        synchronized (mTimerSyncObj) {
            mTimerSyncObj.notify();
        }

        removeAllActions();
        wakeUpMainThread();
        // sv may still be null when the setup never ran.
        if(sv != null)
            sv.wakeUpSurfaceThread();

        super.onDestroy();

        //delete cache file in onDestroy
        try {
            // Used only as an existence test: when the cache file is absent, openFileInput throws
            // FileNotFoundException and deleteFile is skipped.
            openFileInput(URI_CACHE_FILE);
            deleteFile(URI_CACHE_FILE);
        }
        catch(FileNotFoundException ex) {
        }

        Log.i(LOG_TAG, "onDestroy Clear");

        // Set last, after all the cleanup above has run.
        mActivityExit = true;
    }

    @Override
    protected void onPause() {
        Log.i(LOG_TAG, "onPause");

        // onResume sets this back to false.
        jni_host.mStop = true;
        mCheckMissingFont = false;

        super.onPause();
    }

    @Override
    protected void onRestart() {
        Log.i(LOG_TAG, "onRestart");

        // Returning to a stopped activity marks that Back should lead to the file picker, unless
        // the activity was launched through onNewIntent. onResume clears the mark in that case.
        if(mLaunchStatus != LAUNCH_FROM_ON_NEW_INTENT)
            mBackToFilePicker = true;

        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.i(LOG_TAG, "onResume");

        jni_host.mStop = false;
        mFileOpening = false;
        mIsOpenFile = false;

        if(mLaunchStatus == LAUNCH_FROM_ON_NEW_INTENT)
            mBackToFilePicker = false;

        // A current file here is taken to mean the surface exists. The surface is resized to its
        // present size before background rendering resumes.
        if (mCurrentFile != null) {
            onPdfSurfaceResize(sv.getWidth(), sv.getHeight());

            onCniBackgroundRendering();

            mCheckMissingFont = true;
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.i(LOG_TAG, "onStart");

        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(LOG_TAG, "onStop");

        super.onStop();

        // The launch status survives a stop only while a file open is in progress. onResume clears
        // mIsOpenFile again.
        if(!mIsOpenFile)
            mLaunchStatus = LAUNCH_RESET;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change re-applies rootView; other configuration changes just go to
        // the superclass. mPrevOrientationState is seeded in executeMyOnCreate, and while it still
        // holds 0 any defined orientation differs from it.
        if ( newConfig.orientation != mPrevOrientationState ) {
            mPrevOrientationState = newConfig.orientation;
            if ( mDialogAbout != null ) {
                if ( mDialogAbout.isShowing() ) {
                    mDialogAbout.onConfigurationChanged();
                }
            }
            if ( rootView != null ) {
                this.setContentView(rootView);
            }
        }
    }

    private void executeMyOnCreate() {
        // Keeps the setup to one run. onCreate skips it when it shows the file picker, which
        // leaves the flag true for a later call.
        if(mCreateDelayed) {
            mCreateDelayed = false;

            mPrevOrientationState = getResources().getConfiguration().orientation;

            readPreference();

            if(mTitleBarStyle == TITLE_BAR_STYLE_GOOGLE)
                showWindowTitle((ViewGroup)getWindow().getDecorView(), true);

            mZbarPref = getString(R.string.zbar_google_btn_pref);

            setContentView(R.layout.main);

            createRootView();

            mSDReceiver = new MediaBroadcastReceiver(this);
            if (mSDReceiver != null) {
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
                intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
                intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                // Media broadcasts carry a file: data URI, and a filter with no data scheme would
                // not match them.
                intentFilter.addDataScheme("file");
                registerReceiver(mSDReceiver, intentFilter);
            }

            // Both worker threads are started before any file is opened below.
            new Thread(this).start();
            new TimerThread().start();

            Intent intent = getIntent();
            String filePath = intent == null ? null : intent.getStringExtra(OPEN_REQUEST_DATA);

            if (filePath != null) {
                // The back-to-picker choice comes from the caller and defaults to false.
                mBackToFilePicker = intent.getBooleanExtra(OPEN_REQUEST_BACKFILEPICKER, false);

                doOpen(filePath);
            }
            else if(!openByMimeType(intent)
                    && mSdCardStatus != SDCARD_READY_RO && mSdCardStatus != SDCARD_READY_RW) {
                updateSdCardView(false);
            }
        }
    }
}
