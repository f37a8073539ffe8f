/*
 * Shows a PDF document and turns every user input (menu items, keys, touches, toolbar buttons,
 * zoom widgets, dialogs) into pooled UserAction objects that wait in mActionList. The activity's
 * own run method works as a worker thread: it drains that queue and drives the native engine
 * through JNIHost. A TimerThread adds timer callbacks at the interval jni.dura. Results go back to
 * the UI thread as Runnables posted on mTimerHandler, and the worker blocks on mDlgSyncObj while a
 * message or password dialog waits for the user. Storage broadcasts can tear the engine down,
 * saving the view state, and rebuild it when the card returns. Text search uses a new-search
 * dialog with a suggestion list from a content provider and a forward/back dialog shown after a
 * hit.
 */
package com.htc.pdfreader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore.Images.Media;
import android.provider.SearchRecentSuggestions;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.widget.HtcAbsListView;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Application activity for viewing PDF files.
 */
public class ActPDFReader extends Activity implements Runnable {
    private static final String LOG_TAG = "PDFReader";

    /**
     * Action codes index UserAction.mPreservedActions, which has 41 slots, so each code must stay
     * below ACTION_MAX_NUMBER. ACTION_TIMER_CALLBACK shares the value 1 with ACTION_FAST_MODE, and
     * the view and zoom dialogs reuse the values 0 and 1 of ACTION_OPEN_FILE and
     * ACTION_TIMER_CALLBACK as list positions.
     */
    private final static int ACTION_TIMER_CALLBACK = 1;
    /**
     * Queued by onCniBackgroundRendering. The worker renders in the background only when this is
     * the last queued action; otherwise it retries 100 ms later.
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
     * Matches the size of mPreservedActions. The obtain methods test codes against the literal 41,
     * so a change here must be made there as well.
     */
    private final static int ACTION_MAX_NUMBER = 41;

    /**
     * Extra names shared with GotoActivity ("goto"), PropertyActivity ("prop") and the file picker
     * result ("output"). Several calls below use the literal strings, so a rename must cover both.
     */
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

    /**
     * Result code that GotoActivity or PropertyActivity may return to ask for the search input. It
     * is handled in the non-OK branch of onActivityResult.
     */
    public static final int OPEN_SEARCH = 200;

    /**
     * Static, so it holds for every instance; onPrepareOptionsMenu uses it to show or hide the
     * preferences item.
     */
    public static boolean mShowBackdoor = false;

    /**
     * Static engine debug bits. readPreference rebuilds bits 0x100 to 0x800 from the settings, and
     * the whole value is passed to SetDebugFlags.
     */
    public static int mDebugFlags = 0;

    /**
     * When set, showFilePicker does nothing, Back is not intercepted, titles are always set, and
     * some dialogs are kept in the public dialog fields.
     */
    public static boolean mAutoTest = false;

    /**
     * Values of mLaunchStatus. LAUNCH_FROM_ON_NEW_INTENT keeps mBackToFilePicker false across
     * onRestart and onResume. onStop resets the value to LAUNCH_RESET unless the picker was opened
     * from the menu.
     */
    private final static int LAUNCH_RESET = -1;
    private final static int LAUNCH_FROM_ON_CREATE = 1;
    private final static int LAUNCH_FROM_ON_NEW_INTENT = 2;

    /**
     * Squared touch slop, for comparing squared distances without taking a square root.
     */
    private final static int TOUCH_SLOP_SQUARE = ViewConfiguration.getTouchSlop() * ViewConfiguration.getTouchSlop();

    /**
     * Idle delay after which delayGoogleZoomControlShow hides the zoom buttons.
     */
    private static final long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration.getZoomControlsTimeout();

    /**
     * Thresholds reported back to multi-touch callers: onPdfSurfaceMultiTouchZoom returns 1 at or
     * above 330 and 2 at or below 25.
     */
    public static final int FAKE_ZOOM_MIN_RATIO = 25;
    public static final int FAKE_ZOOM_MAX_RATIO = 330;
    public static final int FAKE_ZOOM_MAX_COUNT = 5;

    /**
     * Values of mFakePage. With the screen cache off, page commands set 1 or 2 so the page
     * indicator shows the first or last page without asking the engine; 0 means read the page from
     * the engine.
     */
    public static final int FAKE_PAGE_NO = 0;
    public static final int FAKE_PAGE_FIRST = 1;
    public static final int FAKE_PAGE_LAST = 2;
    /**
     * Zoom limits in percent. The slider and button listeners use the literals 30 and 300, which
     * equal these.
     */
    public static final int ZOOM_MIN_RATIO = 30;
    public static final int ZOOM_MAX_RATIO = 300;
    /**
     * Same factors as the integer steps *5/4 and *4/5 in the zoom button listeners.
     */
    private static final float ZOOM_IN_RATIO_STEP = 1.25f;
    private static final float ZOOM_OUT_RATIO_STEP = 0.8f;

    /**
     * SharedPreferences files; readPreference and the reflow warning use the same names as
     * literals.
     */
    public static final String PREFS_NAME = "PdfReaderPref";
    public static final String PREFS_USABILITY = "PdfUsability";

    /**
     * Slider auto-hide delays; delayHTCZoomSliderShow is called with the same values written as
     * 2000 and 3000.
     */
    private static final int ZOOM_SLIDER_INACTIVE_TIMEOUT = 2000;
    private static final int ZOOM_SLIDER_ACTIVE_TIMEOUT = 3000;

    /**
     * Private copy of a content-URI document, written by openByMimeType and deleted in onDestroy.
     */
    private static final String URI_CACHE_FILE = "cache_file.pdf";
    private static final int URI_CACHE_READ_BLOCK = 4096;

    private final static String WARNING_SKIP_DRAW_REFLOW = "WarningSkipDrawingReflow";

    /**
     * Queue length at which addAction turns on flood mode (mMonkeyTest) and refuses every action
     * except the timer callback.
     */
    private static final int MONKEY_TEST_MAX_ACTION = 15;
    /**
     * In flood mode the search progress dialog is dismissed after this many milliseconds even if
     * no result arrives.
     */
    private static final int MONKEY_TEST_PROGRESS_DLG_TIMEOUT = 20000;

    /**
     * mProgress runs from 0 up to 100 and -1 means hidden. Opening a file steps by 10 every 100
     * ms, so with no other input the bar fills in about a second; the worker jumps it to 100 when
     * the open call returns.
     */
    private static final int PROGRESS_BAR_HIDE_INTERVAL = 200;
    private static final int PROGRESS_BAR_HIDE_VALUE = -1;
    private static final int PROGRESS_BAR_MAX_VALUE = 100;
    private static final int PROGRESS_BAR_OPEN_FILE_STEP = 10;
    private static final int PROGRESS_BAR_TIMER_INTERVAL = 100;

    /**
     * True while the picker or a file load is under way. Back is swallowed and the Open menu item
     * is disabled meanwhile.
     */
    private boolean mFileOpening = false;
    /**
     * Title parts for documents opened from a content URI: mMineTypeAp holds scheme and authority,
     * and mMineTypeFile the provider's display name when one was found.
     */
    private String mMineTypeAp = null;
    private String mMineTypeFile = null;

    /**
     * Page picked in GotoActivity. It is held until the next surface resize, then queued as
     * ACTION_GOTO_PAGE and reset to -1.
     */
    private int mGotoRequestPage = -1;

    /**
     * Monitor the worker waits on while a message or password dialog is up. The dialog's OK and
     * cancel handlers notify it.
     */
    public final Object mDlgSyncObj = new Object();

    private final static int DIALOG_PROGRESS = 1;
    /**
     * Consumed once by onPrepareDialog for DIALOG_PROGRESS, which sets it back to null.
     */
    private String mProgressMessage = null;
    private Runnable mProgressDlgHideRunnable = null;
    private static final int DIALOG_PROGRESS_HIDE_INTERVAL = 500;

    private final static int DIALOG_ABOUT = 2;
    public AboutDialog mDialogAbout = null;

    private final static int DIALOG_PASSWORD = 3;
    /**
     * Set by the password dialog's OK button and cleared to null on cancel. The attempt count is
     * reset for each open and decides whether the field is cleared or its text selected.
     */
    private Runnable mPasswordDlgShowRunnable = null;
    private boolean mCancelPasswordInput = false;
    public String mPassword = null;
    public int mPasswordAttemptCount = 0;

    /**
     * The property runnable reads these fields when it runs, not when it is posted, so the newest
     * values are always sent.
     */
    private Runnable mPropertyDlgShowRunnable = null;
    public String mAuthor = null;
    public String mTitle = null;
    public String mSubject = null;
    public String mKeywords = null;
    public String mModDate = null;

    private final static int DIALOG_MESSAGE = 6;
    private Runnable mMessageDlgShowRunnable = null;
    /**
     * When set, closing the message dialog leaves the document: it goes back to the picker or
     * finishes the activity.
     */
    private boolean mMessageDlgShowFilePicker = false;

    private final static int DIALOG_SEARCH = 7;
    private Runnable mSearchDlgShowRunnable = null, mSearchDlgHideRunnable = null;
    /**
     * Last searched text, shown again in DIALOG_SEARCH. mSearching keeps ACTION_WAIT_SEARCH
     * polling until the engine reports the search done.
     */
    private String mSearchText = null;
    private boolean mSearching = false;

    private final static int DIALOG_SEARCH_NEW = 8;

    private final static int DIALOG_VIEW = 9;
    private final static int DIALOG_ZOOM = 10;
    private final static int DIALOG_SEARCH_MAX_HEIGHT = 60;
    /**
     * Choices made in the view and zoom dialogs; they are applied only when OK is pressed.
     */
    private int mDialogViewChoiceId;
    private int mDialogZoomChoiceId;

    private final static int DIALOG_WARNING_REFLOW = 11;
    /**
     * Loaded from and saved to the PdfUsability file under the WarningSkipDrawingReflow key.
     */
    private boolean mShowWarningSkipDrawingReflow = true;

    /**
     * With the screen cache on and supported, touches, scrolls and zoom previews call the engine
     * on the calling thread instead of going through the queue.
     */
    public boolean mScreenCacheEnabled = false;
    public boolean mScreenCacheNotSupport = false;
    /**
     * Defaults only; readPreference overwrites all of them before setupEngine reads them.
     */
    private int mScreenCacheMaxSize = 6*1024*1024;
    private float mScreenCacheUnitWidth = 960;
    private float mScreenCacheUnitHeight = 1440;
    private int mScreenCacheDenominatorInWidth = 2;
    private int mScreenCacheDenominatorInHeight = 3;
    private boolean mScreenCacheUseContinuousMode = true;
    /**
     * Created on first need; it re-queues a background render 100 ms later when the queue was
     * busy.
     */
    private Runnable mScreeCacheBgRenderRunnable = null;

    /**
     * Engine bridge, created in the constructor; sv is the rendering surface found in
     * createRootView.
     */
    public JNIHost jni_host = null;
    public PdfSurface sv = null;

    private LinearLayout rootView = null;
    private FrameLayout frameLayout = null;
    /**
     * Decides whether Back, a failed open or a cancelled password returns to the file picker
     * instead of finishing the activity.
     */
    private boolean mBackToFilePicker = false;
    /**
     * Set when the picker is opened from the menu so onStop keeps mLaunchStatus; cleared in
     * onResume.
     */
    private boolean mIsOpenFile = false;
    /**
     * Path of the open document. The worker sets it only after a successful open and
     * setupEngine(false) clears it. While it is null, addAction drops everything except open,
     * timer and render actions.
     */
    private String mCurrentFile = null;

    /**
     * Pending actions shared by the UI, timer and worker threads, guarded by the list's own
     * monitor. A pooled instance may appear several times, up to the limits in incReference.
     */
    private final ArrayList<UserAction> mActionList = new ArrayList<UserAction>();
    /**
     * The worker waits here when the queue is empty or the surface is not ready; wakeUpMainThread
     * notifies it.
     */
    private final Object mMainSyncObj = new Object();
    /**
     * The timer thread suspends here while jni.cancel is set; onDestroy notifies it.
     */
    public final Object mTimerSyncObj = new Object();

    /**
     * Menu id of the current view mode; it selects items in the options menu and the view dialog.
     */
    public int mViewModeId = R.id.continuous_menu_id;
    private final static int DEFAULT_VIEW_MODE = R.id.continuous_menu_id;
    /**
     * Action code describing the current zoom kind: ACTION_ZOOM_TO, ACTION_FIT_SCREEN or
     * ACTION_FIT_WIDTH.
     */
    private int mZoomMode = DEFAULT_ZOOM_MODE;
    private final static int DEFAULT_ZOOM_MODE = ACTION_ZOOM_TO;

    private HTCCommandBar mToolBar = null;
    private Runnable mToolBarFadeInRunnable = null, mToolBarFadeOutRunnable = null;
    /**
     * The user's toolbar toggle. The slider, zoom buttons and progress bar hide the toolbar for a
     * while and restore it from this flag.
     */
    private boolean mToolBarOn = false;

    /**
     * Reset to 0 whenever the rendering indicator turns off.
     */
    public int mFakeZoomCount = 0;
    /**
     * Current zoom in percent. The UI side sets it before queuing ACTION_ZOOM_TO, so the widgets
     * show the new value at once.
     */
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

    /**
     * Last page number shown by the indicator; -1 after each open, so the first check always shows
     * it.
     */
    private int mCurrentPage = -1;
    private int mTotalPage = -1;
    /**
     * FAKE_PAGE_* value used instead of an engine query when the screen cache is off.
     */
    public int mFakePage = FAKE_PAGE_NO;

    private Runnable mSetTitleRunnable = null, mProgressShowRunnable = null;
    /**
     * mProgressStep is the amount added to mProgress on each 100 ms tick of showProgressBar's
     * thread.
     */
    private int mProgress = 0, mProgressStep = 1;
    private ProgressBar mProgressBar = null;

    private PopupWindow mRenderingWindow = null;
    /**
     * Requested state of the rendering indicator; delayRenderingShow ignores calls that do not
     * change it.
     */
    private boolean mShowRendering = false;
    private Runnable mRenderingRunnable = null;

    /**
     * Built on the UI thread at construction, so Runnables posted here from the worker or timer
     * thread run on the UI thread.
     */
    private final Handler mTimerHandler = new Handler();
    /**
     * Set after the first render of a document from the engine's top-level bookmark list.
     */
    private boolean mHasBookmark = false;

    /**
     * Makes notifyPdfRenderingFinished do its one-time bookmark check after each open.
     */
    private boolean mNeedToCheckAfterOpenFile = true;

    private String mZbarPref = null;

    /**
     * Set in onDestroy. The worker shuts the engine down and the timer thread ends when they see
     * it in their wait branches.
     */
    public boolean mExitProgram = false;
    /**
     * Set while storage is unavailable; the worker then discards every dequeued action.
     */
    private boolean mIgnoreAllActions = false;

    private Runnable mMessageRunnable = null;
    private String mMessageString = null;
    /**
     * The missing-font warning is shown at most once per document, and only after onResume has set
     * mCheckMissingFont.
     */
    private boolean mShowMessageMissingFont = true;
    private boolean mCheckMissingFont = false;

    /**
     * Makes executeMyOnCreate build the viewer only once, however many times it is called.
     */
    private boolean mCreateDelayed = true;
    /**
     * Picks full-screen window flags for the custom dialogs and the rendering indicator's y offset
     * (6 or 29).
     */
    private boolean mFullScreen = true;
    /**
     * Swallows repeated Menu key-downs until the key is released.
     */
    private boolean mMenuDown = false;

    /**
     * Records how the current file was launched, using the LAUNCH_* values.
     */
    private int mLaunchStatus = LAUNCH_RESET;

    private BroadcastReceiver mSDReceiver = null;

    private final static int SDCARD_UNKNOWN = 0;
    private final static int SDCARD_READY_RO = 1;
    private final static int SDCARD_READY_RW = 2;
    private final static int SDCARD_NOT_EXISTED = 3;
    private final static int SDCARD_SHARED = 4;
    private final static int SDCARD_UNMOUNTED = 5;
    /**
     * One of the SDCARD_* values. It gates opening, the Open menu item and Back-to-picker.
     */
    private int mSdCardStatus = SDCARD_UNKNOWN;
    private Runnable mSdcardStatusRunnable = null;
    private static final int SDCARD_STATUS_UPDATE_TIMEOUT = 5000;
    /**
     * Read once in onCreate; a mounted phone storage also allows the file picker.
     */
    private String phoneStorageStatus;

    /**
     * View state saved when storage goes away; the worker restores it after reopening
     * mBackupCurrentFile.
     */
    private String mBackupCurrentFile = null;
    private int mBackupCurrentPage, mBackupZoomMode;
    private int mBackupZoomRatio;
    private int mBackupViewModeId;
    private int mBackupHsThumbStart, mBackupVsThumbStart;

    /**
     * Search options passed to jni.Search; SearchDialog flips backwardsEnabled when the direction
     * changes.
     */
    private boolean matchCaseEnabled = false, wholeWordEnabled = false, backwardsEnabled = false;
    /**
     * Flood mode. addAction sets it at 15 queued actions and the worker clears it when idle. While
     * it is set, most handlers skip work and the worker sleeps 500 ms after each action. It starts
     * true and onCreate clears it.
     */
    private boolean mMonkeyTest = true;
    /**
     * True while GotoActivity or the search input is up, so a second request from the menu is
     * ignored; cleared when the window regains focus.
     */
    private boolean mSIPShow = false;
    private View.OnClickListener mZoomControlsZoomIn = null;
    private View.OnClickListener mZoomControlsZoomOut = null;
    /**
     * Latest search result from notifySearchResult, read by getSearchResult and getSearchMatches.
     */
    private boolean mFind = true;
    private int mMatchWords = 0;

    /**
     * Exit markers set by each thread as it ends; mTimerThreadSuspend tells updateSdCardView that
     * the timer thread is parked.
     */
    public boolean mStopAutoTest = false;
    public boolean mTimerThreadSuspend = false;
    public boolean mMainThreadExit = false, mTimerThreadExit = false, mSurfaceThreadExit = false, mActivityExit = false;

    /**
     * Filled by onPrepareDialog only under mAutoTest.
     */
    public Dialog mDialogMessage = null, mDialogPassword = null, mDialogProperty = null, mDialogGoto = null, mDialogSearch = null;

    private Menu mMenu;
    /**
     * Last orientation seen; onConfigurationChanged acts only when it differs.
     */
    private int mPrevOrientationState;

    private final static int ACTION_QUEUE_MODE = 0;
    private final static int SINGLE_SELECTION = 0;
    private final static int LIST_VIEW_TYPE = 0;
    public final static int SORT_BY_NAME = 0;
    public final static int SORT_ORDER_ASCENDING = 0;
    private static final int TITLE_BAR_STYLE_NO_TITLE = 0;
    private static final int TITLE_BAR_STYLE_GOOGLE = 1;
    private static final int TITLE_BAR_STYLE_HERO = 2;
    /**
     * Static, reset to TITLE_BAR_STYLE_NO_TITLE by each constructor.
     */
    private static int mTitleBarStyle;

    /**
     * Request codes told apart in onActivityResult.
     */
    private static final int GOTO_REQUEST = 103;
    private static final int OPEN_REQUEST = 100;
    private static final String OPEN_REQUEST_MIME_TYPE = "application/pdf";
    public static final String OPEN_REQUEST_DATA = "filePath";
    public static final String OPEN_REQUEST_BACKFILEPICKER = "backFP";

    private static final int OPEN_BOOKMARK = 102;

    private static final int OPEN_PROPERTY = 104;

    private static final int CONFIG_PREFERENCE = 101;

    /**
     * Static. When true, no zoom slider or buttons are built, and onPdfSurfaceMultiTouchZoom does
     * the zooming.
     */
    public static boolean mHaveMultiTouchZoom = true;

    /**
     * Command codes passed to jni.MenuCommand by the worker and the direct screen-cache paths.
     */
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
     * Creates the engine bridge before onCreate so readPreference can configure it. It also resets
     * the static title style and multi-touch flag for this instance.
     */
    public ActPDFReader() {
        jni_host = new JNIHost(this);
        mTitleBarStyle = TITLE_BAR_STYLE_NO_TITLE;
        mHaveMultiTouchZoom = true;
    }

    /**
     * Opens the file picker first when storage is readable and the intent carries neither a path
     * extra nor the PDF type; the viewer is then built from onActivityResult. Otherwise it builds
     * the viewer now.
     */
    @Override
    public void onCreate(Bundle icicle) {
        Log.i(LOG_TAG, "onCreate");

        super.onCreate(icicle);

        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        getWindow().requestFeature(mTitleBarStyle == TITLE_BAR_STYLE_GOOGLE ? Window.FEATURE_PROGRESS
                                                                            : Window.FEATURE_NO_TITLE);

        // Cleared so the first actions are accepted; the field is initialised to true.
        mMonkeyTest = false;

        // Marked before any later code can change it, for example openByMimeType setting
        // LAUNCH_FROM_ON_NEW_INTENT.
        mLaunchStatus = LAUNCH_FROM_ON_CREATE;

        // Read before updateSdCardStatus; showFilePicker accepts mounted phone storage as well as
        // a readable card.
        phoneStorageStatus = com.htc.os.Environment.getPhoneStorageState();
        updateSdCardStatus();

        Intent intent = getIntent();

        // Without an explicit file or PDF type, a readable SD card starts the file picker
        if ((mSdCardStatus == SDCARD_READY_RO || mSdCardStatus == SDCARD_READY_RW)
             && (intent == null
                 || (intent.getStringExtra(OPEN_REQUEST_DATA) == null
                     && (intent.getType() == null || !intent.getType().equalsIgnoreCase(OPEN_REQUEST_MIME_TYPE))))) {
            showFilePicker();
        } else {
            executeMyOnCreate();
        }
    }

    /**
     * Stops both background threads, then deletes the cached content-URI copy. The exit flag is
     * set before the wake-ups so each thread sees it as it returns from wait.
     */
    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy");

        //unregister for sdcard mounted/removed
        if (mSDReceiver != null)
            unregisterReceiver(mSDReceiver);

        if (mRenderingWindow != null && mRenderingWindow.isShowing())
            mRenderingWindow.dismiss();

        mExitProgram = true;
        synchronized (mTimerSyncObj) {
            mTimerSyncObj.notify();
        }

        // An empty queue sends the worker down its idle branch, where it sees mExitProgram, runs
        // setupEngine(false) and returns.
        removeAllActions();
        wakeUpMainThread();
        if(sv != null)
            sv.wakeUpSurfaceThread();

        super.onDestroy();

        //delete cache file in onDestroy
        try {
            // openFileInput throws FileNotFoundException, an IOException, when no copy exists, so
            // the delete is skipped.
            openFileInput(URI_CACHE_FILE).close();
            deleteFile(URI_CACHE_FILE);
        }
        catch(IOException ex) {
        }

        Log.i(LOG_TAG, "onDestroy Clear");

        mActivityExit = true;
    }

    /**
     * With jni_host.mStop set, addAction silently drops most actions and the worker skips them
     * until onResume clears the flag.
     */
    @Override
    protected void onPause() {
        Log.i(LOG_TAG, "onPause");

        jni_host.mStop = true;
        mCheckMissingFont = false;

        super.onPause();
    }

    /**
     * Coming back to a stopped activity that was not launched by a view intent lets Back return to
     * the picker.
     */
    @Override
    protected void onRestart() {
        Log.i(LOG_TAG, "onRestart");

        if(mLaunchStatus != LAUNCH_FROM_ON_NEW_INTENT)
            mBackToFilePicker = true;

        super.onRestart();
    }

    /**
     * Clears the stop flag and, with a document open, queues a resize for the current surface size
     * (plus any pending goto page) and a background render so the view is redrawn.
     */
    @Override
    protected void onResume() {
        Log.i(LOG_TAG, "onResume");

        jni_host.mStop = false;
        mFileOpening = false;
        // Nothing is being opened after a return, so the Open menu item and Back are usable again.
        mIsOpenFile = false;

        if(mLaunchStatus == LAUNCH_FROM_ON_NEW_INTENT)
            mBackToFilePicker = false;

        if (mCurrentFile != null) {
            // Set before the actions below wake the worker, which checks it when it next idles.
            mCheckMissingFont = true;

            onPdfSurfaceResize(sv.getWidth(), sv.getHeight());

            onCniBackgroundRendering();
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.i(LOG_TAG, "onStart");

        super.onStart();
    }

    /**
     * Unless the user is in the picker opened from the menu, forgets how the activity was
     * launched.
     */
    @Override
    protected void onStop() {
        Log.i(LOG_TAG, "onStop");

        super.onStop();

        if(!mIsOpenFile)
            mLaunchStatus = LAUNCH_RESET;
    }

    /**
     * Acts only on a real orientation change. It relays the change to an open About dialog and
     * re-attaches the existing root view instead of building a new one, so the surface and widgets
     * keep their state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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

    /**
     * Builds the viewer once. It reads the preferences, inflates the layout, registers the storage
     * receiver, starts the worker (this activity's run) and the timer thread, then opens the file
     * named by the path extra or by a PDF view intent. With neither, and storage not readable, it
     * shows the storage message instead.
     */
    private void executeMyOnCreate() {
        if(mCreateDelayed) {
            mCreateDelayed = false;

            mPrevOrientationState = getResources().getConfiguration().orientation;

            // Must come before the worker starts, because run calls setupEngine(true), which uses
            // the screen cache values read here.
            readPreference();

            if(mTitleBarStyle == TITLE_BAR_STYLE_GOOGLE)
                showWindowTitle((ViewGroup)getWindow().getDecorView(), true);

            mZbarPref = getString(R.string.zbar_google_btn_pref);

            setContentView(R.layout.main);

            createRootView();

            // Watches eject, removal, bad removal, unmount and mount; each broadcast reaches
            // notifySDCardStatusChanged.
            mSDReceiver = new MediaBroadcastReceiver(this);
            if (mSDReceiver != null) {
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
                intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
                intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                // Media broadcasts carry file: data, so without this scheme the filter would match
                // none of them.
                intentFilter.addDataScheme("file");
                registerReceiver(mSDReceiver, intentFilter);
            }

            // The worker sets up the engine itself before taking actions; the timer thread starts
            // queuing timer callbacks at once.
            new Thread(this).start();
            new TimerThread().start();

            Intent intent = getIntent();
            String filePath = intent == null ? null : intent.getStringExtra(OPEN_REQUEST_DATA);

            if (filePath != null) {
                // The caller decides whether Back goes back to the picker.
                mBackToFilePicker = intent.getBooleanExtra(OPEN_REQUEST_BACKFILEPICKER, false);

                doOpen(filePath);
            }
            else if(!openByMimeType(intent)
                    && mSdCardStatus != SDCARD_READY_RO && mSdCardStatus != SDCARD_READY_RW) {
                // Shows the storage message and stops the engine; with no file open nothing is
                // backed up.
                updateSdCardView(false);
            }
        }
    }

	/**
	 * Loads settings from PdfReaderPref and pushes the engine settings into jni_host. Sizes stored
	 * as megabyte strings become bytes, and screen cache unit sizes are stored as multipliers of
	 * the display's short and long sides. A stored value that is not a number makes
	 * Integer.valueOf or Float.valueOf throw.
	 */
	private void readPreference() {
		SharedPreferences sharedPreferences =
				getSharedPreferences("PdfReaderPref", MODE_PRIVATE);
		
		JNIHost jni = jni_host;
		
		// Debug related
		mDebugFlags &= ~0xf00;
		if (sharedPreferences.getBoolean(getString(R.string.debug_bg_render_pref),
				Boolean.valueOf(getString(R.string.debug_bg_render_dflt_pref)))) {
			// The field is static; the four bits are cleared above, so a flag turned off in the
			// settings is off again for a later instance of this activity.
			mDebugFlags |= 0x100;
		}
		if (sharedPreferences.getBoolean(getString(R.string.debug_sc_blit_pref),
				Boolean.valueOf(getString(R.string.debug_sc_blit_dflt_pref)))) {
			mDebugFlags |= 0x200;
		}
		if (sharedPreferences.getBoolean(getString(R.string.debug_se_callback_pref),
				Boolean.valueOf(getString(R.string.debug_se_callback_dflt_pref)))) {
			mDebugFlags |= 0x400;
		}
		if (sharedPreferences.getBoolean(getString(R.string.debug_sc_viewport_pref),
				Boolean.valueOf(getString(R.string.debug_sc_viewport_dflt_pref)))) {
			mDebugFlags |= 0x800;
		}
		
		// Sends the whole flag word, including lower bits set elsewhere, which the mask above
		// leaves alone.
		jni.SetDebugFlags(mDebugFlags);
		
		// Chooses between the button zoom controls and the slider in createRootView.
		mZbarPref = sharedPreferences.getString(
				getString(R.string.zbar_pref),
				getString(R.string.zbar_dflt_pref));
		
		// Static, so it applies to every PdfSurface.
		PdfSurface.mUseMultiTouchDectector = sharedPreferences.getBoolean(getString(R.string.multi_touch_detect_pref),
				Boolean.valueOf(getString(R.string.multi_touch_detect_dflt_pref)));
		
		// Engine related
		final int cache_size = Integer.valueOf(sharedPreferences.getString(
				getString(R.string.engine_cache_max_size_pref),
				getString(R.string.engine_cache_max_size_dflt_pref))) * 1024 * 1024;
		// Megabytes to bytes: a stored "8" becomes 8 × 1024 × 1024 = 8388608. The cache size just
		// above is converted the same way.
		final int skirt_size = Integer.valueOf(sharedPreferences.getString(
				getString(R.string.engine_skirt_size_pref),
				getString(R.string.engine_skirt_size_dflt_pref))) * 1024 * 1024;
		
		final boolean progs_mark = sharedPreferences.getBoolean(getString(R.string.engine_progressive_mark_pref),
				Boolean.valueOf(getString(R.string.engine_progressive_mark_dflt_pref)));

		final boolean around_skirt = sharedPreferences.getBoolean(getString(R.string.engine_all_around_skirt_pref),
				Boolean.valueOf(getString(R.string.engine_all_around_skirt_dflt_pref)));
		
		// Both values are applied to the engine right below, before the engine is started.
		Log.d("PDFReader", "cache size=" + cache_size + ", skirt size=" + skirt_size);
		
		jni.SetMaximumMemory(cache_size);
		jni.SetSkirtSize(skirt_size);
		jni.SetProgressibeMark(progs_mark);
		jni.SetAllAroundSkirt(around_skirt);
		
		// ScreenCache related
		mScreenCacheEnabled =
			sharedPreferences.getBoolean(getString(R.string.screen_cache_enabled_pref),
					Boolean.valueOf(getString(R.string.screen_cache_enabled_dflt_pref)));
		
		// Also stored in megabytes; setupEngine passes this byte count to
		// SetScreenCacheParameters.
		mScreenCacheMaxSize = Integer.valueOf(sharedPreferences.getString(
				getString(R.string.screen_cache_max_size_pref),
				getString(R.string.screen_cache_max_size_dflt_pref))) * 1024 * 1024;
		
		// the unit size of the ScreenCache is relative to the short and long sides of the screen
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Sides are picked by length, not by orientation, so the cache units come out the same in
		// portrait and landscape.
		int long_side, short_side;
		if (wm.getDefaultDisplay().getHeight() > wm.getDefaultDisplay().getWidth()) {
			long_side = wm.getDefaultDisplay().getHeight();	short_side = wm.getDefaultDisplay().getWidth();
		} else {
			long_side = wm.getDefaultDisplay().getWidth();	short_side = wm.getDefaultDisplay().getHeight();
		}
		
		// Example: a stored "1.5" on a 480×800 display gives 1.5 × 480 = 720 pixels of width and,
		// with the same factor, 1.5 × 800 = 1200 of height; setupEngine truncates both to int.
		mScreenCacheUnitWidth = Float.valueOf(sharedPreferences.getString(
				getString(R.string.screen_cache_uwidth_pref),
				getString(R.string.screen_cache_uwidth_dflt_pref))) * short_side;
		
		mScreenCacheUnitHeight = Float.valueOf(sharedPreferences.getString(
				getString(R.string.screen_cache_uheight_pref),
				getString(R.string.screen_cache_uheight_dflt_pref))) * long_side;
		
		// Passed unchanged to SetScreenCacheParameters.
		mScreenCacheDenominatorInWidth = Integer.valueOf(sharedPreferences.getString(
				getString(R.string.screen_cache_dwidth_pref),
				getString(R.string.screen_cache_dwidth_dflt_pref)));
		mScreenCacheDenominatorInHeight = Integer.valueOf(sharedPreferences.getString(
				getString(R.string.screen_cache_dheight_pref),
				getString(R.string.screen_cache_dheight_dflt_pref)));
		
		Log.d("PDFReader", "enable=" + mScreenCacheEnabled + ", max_size=" + mScreenCacheMaxSize +
				", width=" + mScreenCacheUnitWidth + ", height=" + mScreenCacheUnitHeight);
		
		// Also passed to SetScreenCacheParameters in setupEngine.
		mScreenCacheUseContinuousMode =
				sharedPreferences.getBoolean(getString(R.string.screen_cache_continuous_pref),
				Boolean.valueOf(getString(R.string.screen_cache_continuous_dflt_pref)));
		
		final boolean show_grid =
				sharedPreferences.getBoolean(getString(R.string.screen_cache_grid_pref),
				Boolean.valueOf(getString(R.string.screen_cache_grid_dflt_pref)));
		jni.SetShowGrid(show_grid);
		
		// Static engine flag read by JNIHost.
		JNIHost.mAutoBgRendering =
				sharedPreferences.getBoolean(getString(R.string.screen_cache_bgrender_pref),
				Boolean.valueOf(getString(R.string.screen_cache_bgrender_dflt_pref)));
		
		// Usability settings live in a separate file from the engine settings.
		sharedPreferences =
				getSharedPreferences("PdfUsability", MODE_PRIVATE);
		mShowWarningSkipDrawingReflow = sharedPreferences.getBoolean("WarningSkipDrawingReflow", true);
	}

	/**
	 * Finds the views of R.layout.main on the first call and adds the toolbar, an optional zoom
	 * widget and the page indicator to the frame layout. Later calls only return the cached root
	 * view.
	 */
	private View createRootView() {
		if (null == rootView) {
			rootView = (LinearLayout) findViewById(R.id.root_view);
			frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
			sv = (PdfSurface) findViewById(R.id.pdf_surface);
			
			// get progress bar
			mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
			
			// prepare tool bar
			prepareToolBar(frameLayout);
			
			// prepare zoom controls(for google) if the user chose google zoom buttons in the Preference,
			// otherwise zoom slider(for HTC); only when multi-touch zoom is not available
			if (!mHaveMultiTouchZoom) {
				// The zoom widget is built only without multi-touch zoom. The button controls are
				// used when the preference equals the button option; if they are not chosen or
				// their construction throws, the slider is built instead.
				boolean preparedZoomUI = false;
				boolean error = false;
				if (error || !preparedZoomUI && getString(R.string.zbar_google_btn_pref).equals(mZbarPref)) {
					try {
						prepareGoogleZoomControl(frameLayout);
						preparedZoomUI = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (preparedZoomUI == false) prepareHTCZoomSlider(frameLayout);
			}
			
			// prepare page control bar
			preparePageCtrl(frameLayout);
			
			frameLayout.requestFocus();
		}

		return rootView;
	}

	/**
	 * Adds the command bar hidden at the bottom centre and creates the fade Runnables that
	 * fadeToolBar uses.
	 */
	private void prepareToolBar(FrameLayout frameLayout) {
		final HTCCommandBar tb = new HTCCommandBar(this);
		if (null != tb) {
			mToolBarFadeInRunnable = new Runnable() {
				public void run() {
					fadeToolBar(true);
				}
			};
			mToolBarFadeOutRunnable = new Runnable() {
				public void run() {
					fadeToolBar(false);
				}
			};
			
			tb.setVisibility(View.GONE);
			frameLayout.addView(tb, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			mToolBar = tb;
		}
	}

	/**
	 * Visibility switches at once; the animation only plays over the change.
	 */
	private void fadeToolBar(boolean fadeIn) {
		if (null != mToolBar) {
			final Animation anim = AnimationUtils.loadAnimation(this,
					fadeIn ? R.anim.tracking_bar_fade_in : R.anim.tracking_bar_fade_out);
			mToolBar.setVisibility(fadeIn ? View.VISIBLE: View.GONE);
			mToolBar.startAnimation(anim);
		}
	}

	/**
	 * Hides a visible toolbar and cancels its pending fade-out. When the toolbar is not visible,
	 * it cancels a pending fade-in so the bar does not appear later.
	 */
	public void hideToolBar() {
		final HTCCommandBar tb = mToolBar;
		if (null != tb && tb.getVisibility() == View.VISIBLE) {
			mTimerHandler.removeCallbacks(mToolBarFadeOutRunnable);
			tb.setVisibility(View.GONE);
		} else {
			mTimerHandler.removeCallbacks(mToolBarFadeInRunnable);
		}
	}

	/**
	 * Adds a hidden slider configured with 30, 300 and 30. Every callback restarts the 3-second
	 * hide timer. Moving previews through FakeZoom when the screen cache is active, and finishing
	 * stores the ratio and queues ACTION_ZOOM_TO.
	 */
	private void prepareHTCZoomSlider(FrameLayout ll) {
		final HtcZoomSlider zd = new HtcZoomSlider(this);
		if (null != zd) {
			zd.setParams(30, 300, 30, new HtcZoomSlider.OnZoomChangedListener() {

				@Override
				public void onZoomChanged(HtcZoomSlider zoomSlider,
						int oldZoom, int newZoom) {
					// FakeZoom while the slider is moving
					if (	!mMonkeyTest && mScreenCacheEnabled  &&
							!mScreenCacheNotSupport) {
							// Preview only; the engine is not told the final zoom until
							// onZoomCompleted.
							jni_host.FakeZoom(newZoom, true, 0, 0);
					}
					delayHTCZoomSliderShow(false, 3000);
				}

				@Override
				public void onZoomCompleted(int newZoom) {
					if (null != mCurrentFile) {
						// Stored before queuing, so the widgets and later actions see the new
						// ratio at once.
						mZoomRatio = newZoom;
						
						if (!mMonkeyTest && mScreenCacheEnabled && !mScreenCacheNotSupport) {
							jni_host.FakeZoom(newZoom, true, 0, 0);
						}
						// set zoom
						addAction(IntAction.obtain(ACTION_ZOOM_TO, newZoom));
					}
					delayHTCZoomSliderShow(false, 3000);
				}

				@Override
				public void onZoomIn(HtcZoomSlider zoomSlider) {
					// The end buttons jump straight to the limits rather than stepping.
					zoomSlider.setCurrent(300);
					delayHTCZoomSliderShow(false, 3000);
				}

				@Override
				public void onZoomOut(HtcZoomSlider zoomSlider) {
					zoomSlider.setCurrent(30);
					delayHTCZoomSliderShow(false, 3000);
				}
			});

			// disable at the beginning, activate this widget when needed
			zd.setVisibility(View.GONE);
			ll.addView(zd, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			mZoomSlider = zd;
		}
	}

	/**
	 * Syncs the slider to mZoomRatio, fades it in and schedules a hide after 2 seconds. The
	 * toolbar is hidden while the slider shows.
	 */
	private void fadeInHTCZoomSlider() {
		final HtcZoomSlider zd = mZoomSlider;
		if (null != zd) {
			zd.setCurrent(mZoomRatio);
			final Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_slider_fade_in);
			zd.startAnimation(anim);
			zd.setVisibility(View.VISIBLE);
			delayHTCZoomSliderShow(false, 2000);
			if (mToolBarOn) mToolBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates one show and one hide Runnable on first use and reposts them. Removing before
	 * posting restarts the delay instead of stacking: a 3000 ms hide requested at 0 ms and again
	 * at 1500 ms fires once, at 4500 ms.
	 */
	public void delayHTCZoomSliderShow(boolean show, int ms) {
		Runnable run = show ? mZoomSliderShowRunnable : mZoomSliderHideRunnable;
		if (null == run) {
			if (show) {
				run = new Runnable() {
					public void run() {
						fadeInHTCZoomSlider();
					}
				};
				mZoomSliderShowRunnable = run;
			} else {
				run = new Runnable() {
					public void run() {
						// Hiding the slider gives the toolbar back if the user had turned it on.
						mZoomSlider.setVisibility(View.GONE);
						if (mToolBarOn) mToolBar.setVisibility(View.VISIBLE);
					}
				};
				mZoomSliderHideRunnable = run;
			}
			if (null == run) return;
		}
		
		mTimerHandler.removeCallbacks(run);
		mTimerHandler.postDelayed(run, ms);
	}

	/**
	 * Immediate version without animation. Showing always hides the toolbar, and hiding restores
	 * it according to mToolBarOn; this method reads mToolBar without a null check.
	 */
	public void showHTCZoomSlider(boolean shown) {
		final HtcZoomSlider zd = mZoomSlider;
		if (null == zd) return;
		
		if(shown) {
			if (zd.getVisibility() == View.GONE) {
				zd.setCurrent(mZoomRatio);
				zd.setVisibility(View.VISIBLE);
				delayHTCZoomSliderShow(false, 2000);			
			}
			mToolBar.setVisibility(View.GONE);
		} else {
			if (zd.getVisibility() == View.VISIBLE) {
				zd.setVisibility(View.GONE);
			}
			mToolBar.setVisibility(mToolBarOn ? View.VISIBLE: View.GONE);
		}
	}

	/**
	 * Adds zoom buttons that change mZoomRatio in integer steps clamped to 30..300. Zooming in
	 * from 100 goes 125, 156, 195, 243, then 303 clamped to 300, which disables zoom in. Zooming
	 * out from 300 goes 240, 192, 153, 122, 97, 77, 61, 48, 38, 30, which disables zoom out.
	 */
	private void prepareGoogleZoomControl(FrameLayout ll) {
		final ExtendedZoomControls zoomControls =
				new ExtendedZoomControls(this, null);
		if (null != zoomControls) {

			// zoom in 1.25x, zoom out 0.8x for each click
			mZoomControlsZoomIn = new View.OnClickListener() {

				public void onClick(View v) {
					if (null != mCurrentFile) {
						   if (mZoomRatio < 300) {
							      // Leaving the minimum turns zoom out back on before the step.
							      if (mZoomRatio == 30)
						            mZoomControls.setZoomOutEnabled(true);
						          // Integer arithmetic rounds down: 156 × 5 / 4 = 195, not 195.0.
						          mZoomRatio = (mZoomRatio * 5)/4;
						          if (mZoomRatio > 300) mZoomRatio = 300;
						          if (mZoomRatio == 300)
								            mZoomControls.setZoomInEnabled(false);
						          
							        // The preview runs outside reflow and only with the screen
							        // cache active; the real zoom is always queued as
							        // ACTION_ZOOM_TO.
							        if (!mMonkeyTest && mScreenCacheEnabled  &&
							            !mScreenCacheNotSupport &&  mViewModeId != R.id.reflow_menu_id) {
							        	jni_host.FakeZoom(mZoomRatio, false, 0, 0);			        	
							        }
						          addAction(IntAction.obtain(ACTION_ZOOM_TO, mZoomRatio));
						        }
					}
					delayGoogleZoomControlShow(false, ZOOM_CONTROLS_TIMEOUT);
				}
			};
			
			if (null != mZoomControlsZoomIn) {
				zoomControls.setOnZoomInClickListener(mZoomControlsZoomIn);
			}

			mZoomControlsZoomOut = new View.OnClickListener() {

				public void onClick(View v) {
					if (null != mCurrentFile) {
						   if (mZoomRatio > 30) {
							      if (300 == mZoomRatio)
			        				mZoomControls.setZoomInEnabled(true);
							     // Rounds down as well: 122 × 4 / 5 = 97.
							     mZoomRatio = (mZoomRatio * 4)/5;
							     if (mZoomRatio < 30) mZoomRatio = 30;
								   if (mZoomRatio == 30)
								            mZoomControls.setZoomOutEnabled(false);
							        if (!mMonkeyTest && mScreenCacheEnabled  &&
							            !mScreenCacheNotSupport  &&  mViewModeId != R.id.reflow_menu_id) {
							        	jni_host.FakeZoom(mZoomRatio, false, 0, 0);			     
							        }
							        addAction(IntAction.obtain(ACTION_ZOOM_TO, mZoomRatio));
						        }
					}
					delayGoogleZoomControlShow(false, ZOOM_CONTROLS_TIMEOUT);
				}

			};
			if (null != mZoomControlsZoomOut) {
				zoomControls.setOnZoomOutClickListener(mZoomControlsZoomOut);  
			}
			
			// The magnify button queues a fit-to-screen zoom instead of a ratio step.
			zoomControls.setOnZoomMagnifyClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (null != mCurrentFile) {
						addAction(UserAction.obtain(ACTION_FIT_SCREEN));
					}
					delayGoogleZoomControlShow(false, ZOOM_CONTROLS_TIMEOUT);
				}
			});

			zoomControls.setVisibility(View.GONE);
			ll.addView(zoomControls, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			mZoomControls = zoomControls;
		}		
	}

	/**
	 * Same post-and-restart pattern as the slider. The hide Runnable re-posts itself while the
	 * controls hold focus, so they stay up for as long as they are focused. It does nothing when
	 * no button controls were built.
	 */
	public void delayGoogleZoomControlShow(boolean show, long ms) {
		if (null != mZoomControls){
			Runnable run = show ? mZoomControlShowRunnable : mZoomControlHideRunnable;
			if (null == run) {
				if (show) {
					run = new Runnable() {
						public void run() {
							if (mZoomControls.getVisibility() == View.GONE) {
								mZoomControls.show(false);
								if (mToolBarOn) mToolBar.setVisibility(View.GONE);
							}
							delayGoogleZoomControlShow(false, ZOOM_CONTROLS_TIMEOUT);
						}
					};
					mZoomControlShowRunnable = run;
				} else {
					run = new Runnable() {
						public void run() {
							if (!mZoomControls.hasFocus()) {
								mZoomControls.hide();
								if (mToolBarOn) mToolBar.setVisibility(View.VISIBLE);
							} else {
								delayGoogleZoomControlShow(false, ZOOM_CONTROLS_TIMEOUT);
							}
						}
					};
					mZoomControlHideRunnable = run;
				}
				if (null == run) return;
			}
			mTimerHandler.removeCallbacks(run);
			mTimerHandler.postDelayed(run, ms);
		}
	}

	/**
	 * Posts a button-state refresh to the UI thread. The worker calls this after it changes
	 * mZoomRatio, because it must not touch the views itself.
	 */
	private void delayGoogleZoomControlEnable() {
		if (null != mZoomControls) {
			Runnable run = mZoomControlEnableRunnable;
			if (null == run) {
				run = new Runnable() {
					public void run() {
						// At exactly 30 zoom out turns off, and at exactly 300 zoom in turns off.
						mZoomControls.setZoomOutEnabled(mZoomRatio > 30);
						mZoomControls.setZoomInEnabled(mZoomRatio < 300);
					}
				};
				mZoomControlEnableRunnable = run;
				if (null == run) return;
			}
			mTimerHandler.removeCallbacks(run);
			mTimerHandler.post(run);
		}
	}

    /**
     * Inflates the current/total page indicator and adds it hidden at the top right. The layout
     * params are kept so SearchDialog can move it down.
     */
    private void preparePageCtrl(FrameLayout fl)
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pc = inflater.inflate(R.layout.page_ctrl, null);
        if (pc != null)
        {
            // always at upper right corner.
            mPageCtrlLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                       FrameLayout.LayoutParams.WRAP_CONTENT,
                                                       Gravity.TOP | Gravity.RIGHT);
            pc.setVisibility(View.GONE);
            fl.addView(pc, mPageCtrlLP);
            mPageCtrl = pc;
        }
    }

    /**
     * The show Runnable runs at once. It reads the page from the engine or from mFakePage (1 means
     * first, 2 means last), fills both text views, updates the toolbar's navigation buttons and
     * schedules a hide after 2 seconds. Show requests are ignored while no file is open.
     */
    public void delayPageCtrlShow(boolean isShow)
    {
        if (isShow && mCurrentFile==null) return;

        Runnable run = (isShow) ? mPageCtrlShowRunnable : mPageCtrlHideRunnable;
        if (run == null)
        {
            if (isShow)
            {
                run = new Runnable()
                {
                    public void run()
                    {
                        // Stays 0 if mFakePage holds a value other than 0, 1 or 2.
                        int current = 0;
                        int total = mTotalPage;

                        if (mFakePage == 0)
                        {
                            current = jni_host.GetCurrentPageNumber();
                        }
                        else if (mFakePage == 1)
                        {
                            current = 1;
                        }
                        else if (mFakePage == 2)
                        {
                            current = total;
                        }

                        TextView tv = (TextView) mPageCtrl.findViewById(R.id.current_page);
                        if (tv != null)
                        {
                            tv.setText(String.format("%d", current));
                        }

                        tv = (TextView) mPageCtrl.findViewById(R.id.total_page);
                        if (tv != null)
                        {
                            tv.setText(String.format("%d", total));
                        }

                        mPageCtrl.setVisibility(View.VISIBLE);

						// On the first page First and Previous are disabled and dimmed to alpha
						// 50. With 10 pages, page 1 disables those two and leaves Next and Last at
						// 255; a one-page document disables all four.
						if ( current == 1 ) {
				            mToolBar.mFirstBtn.setEnabled(false);
				            mToolBar.mFirstBtn.setAlpha(50);
				            mToolBar.mFirstBtn.setPressed(false);
				            mToolBar.mFirstBtn.setFocusable(false);
				            mToolBar.mPrevBtn.setEnabled(false);
				            mToolBar.mPrevBtn.setAlpha(50);
				            mToolBar.mPrevBtn.setPressed(false);
				            mToolBar.mPrevBtn.setFocusable(false);
				        } else {
				        	mToolBar.mFirstBtn.setEnabled(true);
				            mToolBar.mFirstBtn.setAlpha(255);
				            mToolBar.mFirstBtn.setFocusable(true);
				            mToolBar.mPrevBtn.setEnabled(true);
				            mToolBar.mPrevBtn.setAlpha(255);
				            mToolBar.mPrevBtn.setFocusable(true);
				        }
						if ( current == total ) {
				            mToolBar.mLastBtn.setEnabled(false);
				            mToolBar.mLastBtn.setAlpha(50);
				            mToolBar.mLastBtn.setPressed(false);
				            mToolBar.mLastBtn.setFocusable(false);
				            mToolBar.mNextBtn.setEnabled(false);
				            mToolBar.mNextBtn.setAlpha(50);
				            mToolBar.mNextBtn.setPressed(false);
				            mToolBar.mNextBtn.setFocusable(false);
						} else {
				        	mToolBar.mLastBtn.setEnabled(true);
				            mToolBar.mLastBtn.setAlpha(255);
				            mToolBar.mLastBtn.setFocusable(true);
				            mToolBar.mNextBtn.setEnabled(true);
				            mToolBar.mNextBtn.setAlpha(255);
				            mToolBar.mNextBtn.setFocusable(true);
						}

						
                        // Each show ends by scheduling the hide 2 seconds later.
                        delayPageCtrlShow(false);
                    }
                };

                mPageCtrlShowRunnable = run;
            }
            else
            {
                run = new Runnable()
                {
                    public void run()
                    {
                        mPageCtrl.setVisibility(View.GONE);
                    }
                };

                mPageCtrlHideRunnable = run;
            }

            if (run == null)
            {
                return;
            }
        }

        mTimerHandler.removeCallbacks(run);
        // A show runs immediately and a hide waits 2000 ms; removing first keeps one pending run
        // per Runnable.
        mTimerHandler.postDelayed(run, (isShow) ? 0 : 2000);
    }

    /**
     * Called by the worker after page commands and renders. It does nothing while the screen cache
     * is active; otherwise it works out the page and shows the indicator only when the page
     * changed.
     */
    private void checkThenShowPageNumber()
    {
        if (mScreenCacheEnabled && !mScreenCacheNotSupport)
        {
            // not show page number when screen cache enabled
        }
        else
        {
            // Example: after ACTION_LAST_PAGE sets mFakePage to 2 on a 10-page document, new_page
            // is 10 without an engine query.
            int new_page = mCurrentPage;

            if (mFakePage == 0)
            {
                new_page = jni_host.GetCurrentPageNumber();
            }
            else if (mFakePage == 1)
            {
                new_page = 1;
            }
            else if (mFakePage == 2)
            {
                new_page = mTotalPage;
            }

            if (new_page != mCurrentPage)
            {
                mCurrentPage = new_page;
                delayPageCtrlShow(true);
            }
        }
    }

    /********** Progress bar methods **********/
    private void showProgressBar(int interval)
    {
        // Two pieces cooperate. A background thread adds interval to mProgress every 100 ms until
        // it reaches 100 or -1, posting the UI Runnable on each tick. The UI Runnable copies
        // mProgress into the bar and, at 100, switches to -1 and re-posts itself 200 ms later to
        // hide. The worker ends a load early by setting mProgress to 100.
        if (mProgressBar == null)
        {
            return;
        }

        Runnable run = mProgressShowRunnable;
        if (run == null)
        {
            run = new Runnable()
            {
                public void run()
                {
                    // -1 is the hidden state; it also ends the file-opening flag and brings the
                    // toolbar back.
                    if (mProgress == PROGRESS_BAR_HIDE_VALUE)
                    {
                        if (mTitleBarStyle == TITLE_BAR_STYLE_GOOGLE)
                        {
                            setProgressBarVisibility(false);
                        }
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mFileOpening = false;
                        if (mToolBarOn)
                        {
                            mToolBar.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (mTitleBarStyle == TITLE_BAR_STYLE_GOOGLE)
                        {
                            // The window progress scale is 0..10000, so percent is multiplied by
                            // 100.
                            setProgress(mProgress * 100);
                        }
                        mProgressBar.setProgress(mProgress);
                        if (mProgress >= PROGRESS_BAR_MAX_VALUE)
                        {
                            // Setting -1 here also makes isFileOpening return false and stops the
                            // ticking thread.
                            mProgress = PROGRESS_BAR_HIDE_VALUE;
                            mTimerHandler.removeCallbacks(mProgressShowRunnable);
                            mTimerHandler.postDelayed(mProgressShowRunnable, PROGRESS_BAR_HIDE_INTERVAL);
                        }
                    }
                }
            };

            mProgressShowRunnable = run;
            if (run == null)
            {
                return;
            }
        }

        run = new Runnable()
        {
            public void run()
            {
                // Runs off the UI thread, so it never touches the views; it only posts.
                while ((mProgress != PROGRESS_BAR_HIDE_VALUE) && (mProgress < PROGRESS_BAR_MAX_VALUE))
                {
                    mTimerHandler.removeCallbacks(mProgressShowRunnable);
                    mTimerHandler.post(mProgressShowRunnable);
                    SystemClock.sleep(PROGRESS_BAR_TIMER_INTERVAL);
                    mProgress += mProgressStep;
                }

                mTimerHandler.removeCallbacks(mProgressShowRunnable);
                mTimerHandler.post(mProgressShowRunnable);
            }
        };
        if (run != null)
        {
            // Reset before the thread starts, so a bar left at -1 or 100 by a previous load starts
            // from 0 again.
            mProgress = 0;
            mProgressStep = interval;
            if (mTitleBarStyle == TITLE_BAR_STYLE_GOOGLE)
            {
                setProgress(mProgress);
                setProgressBarVisibility(true);
            }
            else
            {
                if (mToolBarOn)
                {
                    mToolBar.setVisibility(View.GONE);
                }
                mProgressBar.setProgress(mProgress);
                mProgressBar.setVisibility(View.VISIBLE);
            }
            (new Thread(run)).start();
        }
    }

    /********** Message toast methods **********/
    private void showMessage()
    {
        // Shows the pending text and clears it, so a repost with no new text shows nothing. The
        // message dialog uses the same field.
        if (mMessageString != null)
        {
            Toast.makeText(ActPDFReader.this, mMessageString, Toast.LENGTH_SHORT).show();
            mMessageString = null;
        }
    }

    private void delayMessageShow(String message, int interval)
    {
        // Only the latest toast appears: each call overwrites mMessageString and restarts the
        // delay.
        Runnable run = mMessageRunnable;
        if (run == null)
        {
            run = new Runnable()
            {
                public void run()
                {
                    showMessage();
                }
            };

            mMessageRunnable = run;
            if (run == null)
            {
                return;
            }
        }

        mMessageString = message;
        mTimerHandler.removeCallbacks(run);
        mTimerHandler.postDelayed(run, interval);
    }

    /********** message dialog method(s) **********/
    public void delayMessageDlgShow(String message, boolean waitUntilShow, boolean filePicker)
    {
        // Posts the message dialog to the UI thread. With waitUntilShow the caller blocks on
        // mDlgSyncObj until the dialog's OK or cancel notifies it. That form must not be used on
        // the UI thread, which has to run the posted showDialog.
        Runnable run = mMessageDlgShowRunnable;
        if (run == null)
        {
            run = new Runnable()
            {
                public void run()
                {
                    showDialog(DIALOG_MESSAGE);
                }
            };

            mMessageDlgShowRunnable = run;
            if (run == null)
            {
                return;
            }
        }

        mMessageString = message;
        // Read when the dialog closes to decide whether to leave the document.
        mMessageDlgShowFilePicker = filePicker;
        mTimerHandler.removeCallbacks(run);
        mTimerHandler.postDelayed(run, 0);

        if (waitUntilShow == true)
        {
            try
            {
                synchronized (mDlgSyncObj)
                {
                    mDlgSyncObj.wait();
                }
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /********** Progress dialog method(s) **********/
    public void delayProgressDialogHide(int interval)
    {
        // Delayed dismiss of the progress dialog; a new request restarts the delay.
        Runnable run = mProgressDlgHideRunnable;
        if (run == null)
        {
            run = new Runnable()
            {
                public void run()
                {
                    dismissDialog(DIALOG_PROGRESS);
                }
            };

            mProgressDlgHideRunnable = run;
            if (run == null)
            {
                return;
            }
        }

        mTimerHandler.removeCallbacks(run);
        mTimerHandler.postDelayed(run, interval);
    }

    /********** Password dialog method(s) **********/
    public void delayPasswordDialogShow()
    {
        // Posts the password dialog and always blocks the caller on mDlgSyncObj, so it must be
        // called off the UI thread. On return mPassword holds the typed text, or null after
        // cancel.
        Runnable run = mPasswordDlgShowRunnable;
        if (run == null)
        {
            run = new Runnable()
            {
                public void run()
                {
                    showDialog(DIALOG_PASSWORD);
                }
            };

            mPasswordDlgShowRunnable = run;
            if (run == null)
            {
                return;
            }
        }

        mTimerHandler.removeCallbacks(run);
        mTimerHandler.postDelayed(run, 0);

        try
        {
            synchronized (mDlgSyncObj)
            {
                mDlgSyncObj.wait();
            }
        }
        catch (InterruptedException e)
        {
        }
    }

    /********** Search dialog method(s) **********/
    private void delaySearchDialogShow(boolean isShow, int interval)
    {
        // One Runnable each for show and hide, created on first use; each new request restarts
        // that Runnable's delay.
        Runnable run = (isShow) ? mSearchDlgShowRunnable : mSearchDlgHideRunnable;
        if (run == null)
        {
            if (isShow)
            {
                run = new Runnable()
                {
                    public void run()
                    {
                        showDialog(DIALOG_SEARCH);
                    }
                };
                mSearchDlgShowRunnable = run;
            }
            else
            {
                run = new Runnable()
                {
                    public void run()
                    {
                        dismissDialog(DIALOG_SEARCH);
                    }
                };
                mSearchDlgHideRunnable = run;
            }

            if (run == null)
            {
                return;
            }
        }

        mTimerHandler.removeCallbacks(run);
        mTimerHandler.postDelayed(run, interval);
    }

    /**
     * Returns true only for an existing regular file. A null path, a directory, a missing file or
     * a SecurityException all give false.
     */
    private boolean isFileExist(String file_path)
    {
        boolean ret = false;

        if (file_path != null)
        {
            try
            {
                File file = new File(file_path);
                ret = file.isFile();
            }
            catch (SecurityException e)
            {
            }
        }

        return ret;
    }

    /********** Property dialog method(s) **********/
    public void delayPropertyDlgShow(String author, String title, String subject, String keywords, String moddate)
    {
        // The Runnable is posted after the fields are set and reads them when it runs. The extra
        // array order is author, title, subject, keywords, modification date, path and provider
        // display name, and PropertyActivity receives it by position.
        Runnable run = mPropertyDlgShowRunnable;
        if (run == null)
        {
            run = new Runnable()
            {
                public void run()
                {
                    String[] prop = new String[]
                                    {
                                        mAuthor, mTitle, mSubject, mKeywords, mModDate, mCurrentFile, mMineTypeFile
                                    };
                    startActivityForResult((new Intent(ActPDFReader.this, PropertyActivity.class)).putExtra("prop", prop), OPEN_PROPERTY);
                }
            };

            mPropertyDlgShowRunnable = run;
            if (run == null)
            {
                return;
            }
        }

        mAuthor = author;
        mTitle = title;
        mSubject = subject;
        mKeywords = keywords;
        mModDate = moddate;
        mTimerHandler.removeCallbacks(run);
        mTimerHandler.postDelayed(run, 0);
    }

    // Returns true when the first child of vg is not a view group; the caller then shows or hides vg.
    private boolean showWindowTitle(ViewGroup vg, boolean isShow)
    {
        // Example: the decor view's first child is group A, whose first child is a TextView. The
        // recursion into A returns true, so A is shown or hidden and the outer call returns false.
        int max_child = vg.getChildCount();
        boolean ret = false;
        for (int idx = 0; idx < max_child; ++idx)
        {
            View cv = vg.getChildAt(idx);
            if (cv instanceof ViewGroup)
            {
                if (showWindowTitle((ViewGroup) cv, isShow))
                {
                    ret = false;
                    cv.setVisibility(isShow?View.VISIBLE:View.GONE);
                    break;
                }
            }
            else
            {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /********** Rendering indicator method(s) **********/
    public void delayRenderingShow(boolean isRendering)
    {
        // Ignores repeated requests for the same state, so the popup is shown or dismissed once
        // per change.
        if (isRendering == mShowRendering) return;

        // Turning the indicator off also resets the fake zoom counter.
        if (!isRendering)
        {
            mFakeZoomCount = 0;
        }

        mShowRendering = isRendering;

        // The popup is created on first use and reused afterwards.
        if (mRenderingWindow == null)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View indeterminate_bar = inflater.inflate(R.layout.indeterminate_bar, null);
            mRenderingWindow = new PopupWindow(indeterminate_bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Runnable run = mRenderingRunnable;
        if (run == null)
        {
            run = new Runnable()
            {
                public void run()
                {
                    if (mShowRendering)
                    {
                        // Top right, 6 px from the edge; the y offset is 29 outside full screen.
                        mRenderingWindow.showAtLocation(rootView,Gravity.RIGHT | Gravity.TOP,6,(mFullScreen?6:29));
                    }
                    else
                    {
                        mRenderingWindow.dismiss();
                    }
                }
            };

            mRenderingRunnable = run;
            if (run == null)
            {
                return;
            }
        }

        mTimerHandler.removeCallbacks(run);
        mTimerHandler.postDelayed(run, 0);
    }

    /********** File Picker methods **********/
    private void showFilePicker()
    {
    	// Refreshes an unknown storage state, then starts the picker for a result when the card is
    	// readable or phone storage is mounted, unless mAutoTest is set. With no storage nothing
    	// happens. A missing picker activity builds the viewer directly instead.
    	Log.d("PDFReader", "showFilePicker()");
    	if (mSdCardStatus == SDCARD_UNKNOWN) {
    		updateSdCardStatus();
    	}
    	
    	if (mSdCardStatus == SDCARD_READY_RO || mSdCardStatus == SDCARD_READY_RW || phoneStorageStatus.equals(Environment.MEDIA_MOUNTED)) {
            if (!mAutoTest) {
                // Marked before the picker starts so Back and the Open menu are blocked until the
                // result arrives.
                mFileOpening = true;
                try
                {
                    startActivityForResult(new Intent(this, MyFilePickerActivity.class), OPEN_REQUEST);
                }
                catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                    executeMyOnCreate();
                }
            }
        }
    }

    /********** Set title methods **********/
    private void setupTitle(String path)
    {
        // Titles are set only under mAutoTest or a titled style. A null path gives the app name.
        // Files reached through the picker, or without content-URI data, show the text after the
        // last '/', so "/x/docs/a.pdf" gives "a.pdf". Content URIs show the provider's display
        // name or else scheme and authority.
        if (mAutoTest || (mTitleBarStyle != TITLE_BAR_STYLE_NO_TITLE))
        {
            String fname = "";

            if (path == null)
            {
                fname = getString(R.string.app_name);
            }
            else if (mBackToFilePicker || (mMineTypeAp == null))
            {
                int idx = path.lastIndexOf("/");
                if (idx >= 0)
                {
                    fname = path.substring(idx + 1);
                }
                else
                {
                    fname = path;
                }
            }
            else
            {
                fname = (mMineTypeFile==null)?mMineTypeAp:mMineTypeFile;
            }

            switch (mTitleBarStyle)
            {
                case TITLE_BAR_STYLE_NO_TITLE:
                    setTitle(fname);
                    break;

                case TITLE_BAR_STYLE_GOOGLE:
                    setTitle(fname);
                    break;

                case TITLE_BAR_STYLE_HERO:
                    TextView tv = (TextView) findViewById(R.id.title_text);
                    if (tv != null)
                    {
                        tv.setText(fname);
                    }
                    tv = (TextView) findViewById(R.id.title_shadow);
                    if (tv != null)
                    {
                        tv.setText(fname);
                    }
                    if (mAutoTest) { setTitle(fname); }
                    break;

                default :
                    Log.e("PDFReader", "unknown title bar style !");
                    break;
            }
        }
    }

    /**
     * Lets the worker refresh the title on the UI thread using the current mCurrentFile.
     */
    private void delaySetTitle()
    {
        if (mAutoTest || (mTitleBarStyle != TITLE_BAR_STYLE_NO_TITLE))
        {
            Runnable run = mSetTitleRunnable;
            if (run == null)
            {
                run = new Runnable()
                {
                    public void run()
                    {
                        setupTitle(mCurrentFile);
                    }
                };

                mSetTitleRunnable = run;
                if (run == null)
                {
                    return;
                }
            }

            mTimerHandler.removeCallbacks(run);
            mTimerHandler.postDelayed(run, 0);
        }
    }

    /**
     * Handles view intents typed application/pdf that carry both a scheme and a path. A readable
     * file path opens directly. A content URI that is not a file is copied into cache_file.pdf in
     * private storage and the copy is opened. Returns true once such an intent is accepted, even
     * when the copy fails.
     */
    private boolean openByMimeType(Intent intent)
    {
        boolean ret = false;
        if (intent != null)
        {
            if ((intent.getType() != null) && intent.getType().equalsIgnoreCase("application/pdf") )
            {
                String scheme = intent.getScheme();
                String path = (intent.getData() == null)?null:intent.getData().getPath();
                if ((scheme != null) && (path != null))
                {
                    Log.d("PDFReader", "openByMimeType: "+scheme+", path="+path);
                    mBackToFilePicker = false;
                    mMineTypeAp = null;
                    mMineTypeFile = null;
                    // Keeps mBackToFilePicker false across onRestart and onResume for this launch.
                    mLaunchStatus = LAUNCH_FROM_ON_NEW_INTENT;

                    boolean ready = isFileExist(path);
                    // True for every content scheme.
                    boolean mms = (scheme.compareTo("content") == 0);

                    if (!ready && mms)
                    {
                        Uri uri = Uri.parse(intent.getData().toString());
                        Log.d("PDFReader", uri.toString());
                        
                        String[] strings = uri.toString().split("/");
                        if (strings.length >= 3)
                        {
                            mMineTypeAp = String.format("%s//%s", strings[0], strings[2]);
                        }
                        
                        // prepare data
                        Cursor cursor = null;
                        try
                        {
                            // A null cursor throws on moveToFirst and lands in the catch below,
                            // leaving the display name unset.
                            cursor = getContentResolver().query(uri, null, null, null, null);
                            if (cursor.moveToFirst())
                            {
                                // An empty display name is ignored, so the title falls back to
                                // scheme and authority.
                                String file_name = cursor.getString(cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME));
                                if (file_name.length() > 0)
                                {
                                    mMineTypeFile = file_name;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            if (cursor != null) cursor.close();
                        }
                        
                        try
                        {
                            // Copies the stream in 4096-byte blocks until read returns -1,
                            // overwriting any earlier copy.
                            InputStream in = getContentResolver().openInputStream(uri);
                            FileOutputStream out = openFileOutput("cache_file.pdf", Context.MODE_PRIVATE);
                            byte[] buf = new byte[4096];
                            if ((in != null) && (out != null) && (buf != null))
                            {
                                while (true)
                                {
                                    int rr = in.read(buf);
                                    if (rr == -1) break;
                                    out.write(buf, 0, rr);
                                }
                                in.close();
                                out.close();
                                // getFilesDir is where openFileOutput writes, so this path names
                                // the copy just written.
                                doOpen(getFilesDir() + "/cache_file.pdf");
                            }
                        }
                        catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        doOpen(path);
                    }
                    // Reported as handled even when copying or opening failed, so callers do not
                    // try other paths.
                    ret = true;
                }
            }
        }

        return ret;
    }

	/**
	 * Called after each render finishes. It refreshes the page indicator, and on the first render
	 * of a document it records whether the top level of the bookmark tree has any items.
	 */
	public void notifyPdfRenderingFinished() {
		checkThenShowPageNumber();
		if (mNeedToCheckAfterOpenFile) {
			int[] oids = jni_host.GetBookmarkItems(0);
			mHasBookmark = oids != null && oids.length > 0;
			mNeedToCheckAfterOpenFile = false;
		}
	}

	/**
	 * A mount re-reads the full state, because it may be read-only. Eject maps to shared, unmount
	 * to unmounted, and every other action to not present. The view update then runs at once or
	 * after the 5-second recheck.
	 */
	public void notifySDCardStatusChanged(String action) {
		Log.d("PDFReader", "notifySDCardStatusChanged: " + action);
		if (action.compareTo(Intent.ACTION_MEDIA_MOUNTED) == 0) {
			updateSdCardStatus();
		} else if (action.compareTo(Intent.ACTION_MEDIA_EJECT) == 0) {
			mSdCardStatus = SDCARD_SHARED;
		} else if (action.compareTo(Intent.ACTION_MEDIA_UNMOUNTED) == 0) {
			mSdCardStatus = SDCARD_UNMOUNTED;
		} else {
			mSdCardStatus = SDCARD_NOT_EXISTED;
		}
		delayUpdateSdcardStatus();
	}

	/**
	 * With readable storage, or with ignoreSdCardStatus true, it hides the storage message,
	 * restarts the engine, re-enables actions and reopens the backed-up file or the picker. This
	 * only happens when the message was showing, so each outage recovers once. Otherwise it shows
	 * the message, saves the view state, stops the engine and ignores all actions.
	 */
	private void updateSdCardView(boolean ignoreSdCardStatus) {

		final View msgView = findViewById(R.id.message_view);
		TextView msgText = (TextView) findViewById(R.id.message_text);

		// Does nothing before the main layout has been set.
		if (msgView == null || msgText == null) {
			return;
		}

		// ignoreSdCardStatus true takes the readable branch; doOpen uses this for files outside
		// the card.
		switch (ignoreSdCardStatus ? SDCARD_READY_RO : mSdCardStatus) {
		case SDCARD_READY_RO:
		case SDCARD_READY_RW:
			// The engine was not stopped, so there is nothing to restart.
			if (msgView.getVisibility() != View.VISIBLE) {
				return;
			}
			msgView.setVisibility(View.INVISIBLE);
			sv.clearSurface();

			// The engine is started again after setupEngine(false) ran at the start of the outage.
			setupEngine(true);

			mIgnoreAllActions = false;
			jni_host.mStop = false;

			// With ignoreSdCardStatus the caller opens its own file, so nothing is reopened here.
			if (!ignoreSdCardStatus && !mFileOpening) {
				if (isFileExist(mBackupCurrentFile)) {
					doOpen(mBackupCurrentFile);
				} else {
					mBackToFilePicker = false;
					showFilePicker();
				}
			}

			// Dropping the Runnable makes the next status broadcast update the view at once again.
			mSdcardStatusRunnable = null;

			return;

		case SDCARD_SHARED:
			msgText.setText(R.string.msg_sdcard_shared);
			break;

		case SDCARD_UNMOUNTED:
			msgText.setText(R.string.msg_sdcard_unmounted);
			break;

		default:
			// framework string resource
			msgText.setText(34209953);
			break;
		}

		// Saved only with a document open; the worker restores these after reopening the same
		// file.
		if (mCurrentFile != null) {
			mBackupCurrentFile = mCurrentFile;
			mBackupZoomMode = mZoomMode;
			mBackupZoomRatio = mZoomRatio;
			mBackupViewModeId = mViewModeId;
			mBackupCurrentPage = jni_host.GetCurrentPageNumber();
			mBackupHsThumbStart = sv.mHsThumbStart;
			mBackupVsThumbStart = sv.mVsThumbStart;
		}

		// From here addAction drops most actions and the worker skips them.
		jni_host.mStop = true;

		// wait up to two seconds for the timer thread to suspend
		for (int cnt = 0; 200 > cnt; ++cnt) {
			SystemClock.sleep(10);
			if (mTimerThreadSuspend) {
				break;
			}
		}

		// Shuts the engine down and clears mCurrentFile. This blocks the calling thread for up to
		// 2 seconds first if the timer thread does not suspend.
		setupEngine(false);

		// Dialogs and the menu are removed because they act on a document that is gone.
		removeDialog(DIALOG_VIEW);
		removeDialog(DIALOG_ZOOM);
		closeOptionsMenu();
		if (mToolBar != null && mToolBarOn)
			mToolBar.setVisibility(View.GONE);
		sv.clearSurface();
		msgView.setVisibility(View.VISIBLE);

		// Set last; the worker discards every action until storage comes back.
		mIgnoreAllActions = true;
	}

	/**
	 * Maps the external storage state to SDCARD_* values. Both a removed and a badly removed card
	 * become SDCARD_NOT_EXISTED, and any state not listed becomes SDCARD_UNKNOWN.
	 */
	private void updateSdCardStatus() {
		String status = Environment.getExternalStorageState();

		if (status.compareTo(Environment.MEDIA_MOUNTED) == 0) {
			mSdCardStatus = SDCARD_READY_RW;
		} else if (status.compareTo(Environment.MEDIA_MOUNTED_READ_ONLY) == 0) {
			mSdCardStatus = SDCARD_READY_RO;
		} else if (status.compareTo(Environment.MEDIA_UNMOUNTED) == 0) {
			mSdCardStatus = SDCARD_UNMOUNTED;
		} else if (status.compareTo(Environment.MEDIA_SHARED) == 0) {
			mSdCardStatus = SDCARD_SHARED;
		} else if (status.compareTo(Environment.MEDIA_REMOVED) == 0) {
			mSdCardStatus = SDCARD_NOT_EXISTED;
		} else if (status.compareTo(Environment.MEDIA_BAD_REMOVAL) == 0) {
			mSdCardStatus = SDCARD_NOT_EXISTED;
		} else {
			mSdCardStatus = SDCARD_UNKNOWN;
		}
	}

	/**
	 * The first broadcast of a burst updates the view at once and creates the recheck Runnable.
	 * Every broadcast then restarts a 5-second delay, so a burst ends with one recheck 5 s after
	 * its last broadcast.
	 */
	private void delayUpdateSdcardStatus() {
		Runnable run = mSdcardStatusRunnable;

		if (run == null) {
			updateSdCardView(false);
			run = new Runnable() {
				@Override
				public void run() {

					updateSdCardStatus();
					updateSdCardView(false);
				}
			};

			mSdcardStatusRunnable = run;
			if (run == null) {
				return;
			}
		}

		mTimerHandler.removeCallbacks(run);
		mTimerHandler.postDelayed(run, 5000);
	}

	/**
	 * Starts or stops the engine while holding jni_host's monitor, because the worker and the UI
	 * thread both call it. Start order: service provider sized by the screen's short and long
	 * sides, the screen cache switch, the reader context, the cache parameters, then OnStartup.
	 * Stop disables the cache, shuts down, destroys the context and clears mCurrentFile.
	 */
	private void setupEngine(boolean init) {
		synchronized (jni_host) {
			JNIHost jni = jni_host;
			if (init) {

				WindowManager wm = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
				int long_side, short_side;

				if (wm.getDefaultDisplay().getHeight() > wm.getDefaultDisplay().getWidth()) {
					long_side = wm.getDefaultDisplay().getHeight();
					short_side = wm.getDefaultDisplay().getWidth();
				} else {
					long_side = wm.getDefaultDisplay().getWidth();
					short_side = wm.getDefaultDisplay().getHeight();
				}
				jni.CreateServiceProvider(short_side, long_side);
				jni.SetScreenCacheEnabled(mScreenCacheEnabled);
				jni.CreateAdobeReaderContext(0);
				// The last argument tells the engine whether a zoom slider exists.
				jni.SetScreenCacheParameters(mScreenCacheMaxSize, (int) mScreenCacheUnitWidth, (int) mScreenCacheUnitHeight, mScreenCacheUseContinuousMode, mScreenCacheDenominatorInWidth,
						mScreenCacheDenominatorInHeight, mZoomSlider != null);
				jni.OnStartup();
			} else {
				jni.SetScreenCacheEnabled(false);
				jni.OnShutdown();
				jni.DestroyAdobeReaderContext();
				// Cleared here, so every caller of the stop path also loses the open document.
				mCurrentFile = null;
			}
		}
	}

	/**
	 * Builds each dialog once per id; onPrepareDialog refreshes its contents before every show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog retDialog;

		switch (id) {
		case DIALOG_PROGRESS: // progress
			ProgressDialog pdlg = new ProgressDialog(this);

			pdlg.setIndeterminate(true);
			pdlg.setCancelable(true);
			// Cancelling the progress dialog queues ACTION_CANCEL_SEARCH, which addAction puts at
			// the front of the queue.
			pdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					addAction(UserAction.obtain(ACTION_CANCEL_SEARCH));
				}
			});

			retDialog = pdlg;
			break;

		case DIALOG_ABOUT: // about
			// Replaces the literal token found in the description text with the engine version
			// number.
			final String app_desc = getString(R.string.htc_app_detail).replace("366582", String.format("%d", jni_host.GetEngineVersion()));

			retDialog = new AboutDialog.Builder(this).setAppName(getString(R.string.app_name)).setAppVersion(getString(R.string.ap_version_id)).setAppDescription(app_desc).create();
			break;

		case DIALOG_PASSWORD: // password

			retDialog = new PasswordDialog(this);
			break;

		case DIALOG_MESSAGE: // message
			// OK and cancel share the same handling, so backing out behaves like confirming.
			retDialog = new PDFAlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setIcon(android.R.drawable.ic_dialog_alert).setMessage("msg")
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String pgerr = getString(R.string.msg_page_error);
							// The page error text only clears the pending message. Any other
							// message wakes a waiting worker and, when requested, returns to the
							// picker or finishes the activity.
							if (mMessageString != null && mMessageString.compareTo(pgerr) == 0) {
								mMessageString = null;
							} else {
								synchronized (mDlgSyncObj) {
									mDlgSyncObj.notify();
								}
								if (mMessageDlgShowFilePicker) {
									if (mBackToFilePicker) {
										mBackToFilePicker = false;
										showFilePicker();
									} else {
										finish();
									}
								}
							}
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							String pgerr = getString(R.string.msg_page_error);
							if (mMessageString != null && mMessageString.compareTo(pgerr) == 0) {
								mMessageString = null;
							} else {
								synchronized (mDlgSyncObj) {
									mDlgSyncObj.notify();
								}
								if (mMessageDlgShowFilePicker) {
									if (mBackToFilePicker) {
										mBackToFilePicker = false;
										showFilePicker();
									} else {
										finish();
									}
								}
							}
						}
					}).create();
			break;
		case DIALOG_SEARCH: // search
			retDialog = new SearchDialog(ActPDFReader.this);
			break;
		case DIALOG_SEARCH_NEW: // new search
			retDialog = new SearchNewDialog(ActPDFReader.this);
			break;

		case DIALOG_VIEW: // view mode
			// List position 0 means continuous and 1 means reflow. The choice is stored and
			// applied only on OK, and only if it differs from the current mode.
			retDialog = new PDFAlertDialog.Builder(ActPDFReader.this).setTitle(getString(R.string.view_menu))
					.setSingleChoiceItems(R.array.view_menu, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							switch (whichButton) {
							case ACTION_OPEN_FILE:
								mDialogViewChoiceId = R.id.continuous_menu_id;
								break;
							case ACTION_TIMER_CALLBACK:
								mDialogViewChoiceId = R.id.reflow_menu_id;
								break;
							default:
								Log.e("PDFReader", "choose an unknown view mode: " + whichButton);
								break;
							}
						}
					}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (mMonkeyTest || mDialogViewChoiceId == mViewModeId) {
								return;
							}
							mViewModeId = mDialogViewChoiceId;
							switch (mDialogViewChoiceId) {
							case R.id.continuous_menu_id:
								addAction(UserAction.obtain(ACTION_CONTINUOUS));
								break;

							case R.id.reflow_menu_id:
								// The warning is shown but does not block; reflow is queued at the
								// same time.
								if (mShowWarningSkipDrawingReflow) {
									showDialog(DIALOG_WARNING_REFLOW);
								}
								addAction(UserAction.obtain(ACTION_REFLOW));
								break;

							default:
								Log.e("PDFReader", "cannot apply view mode: " + mDialogViewChoiceId);
								break;
							}
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		case DIALOG_ZOOM: // zoom mode
			retDialog = new PDFAlertDialog.Builder(ActPDFReader.this).setTitle(getString(R.string.zoom_menu))
					.setSingleChoiceItems(R.array.zoom_menu, 0, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							switch (whichButton) {
							case ACTION_OPEN_FILE:
								mDialogZoomChoiceId = ACTION_FIT_SCREEN;
								break;
							case ACTION_TIMER_CALLBACK:
								mDialogZoomChoiceId = ACTION_FIT_WIDTH;
								break;
							default:
								Log.e("PDFReader", "choose an unknown zoom mode: " + whichButton);
								break;
							}
						}
					}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Same pattern for zoom: position 0 means fit screen and 1 means fit
							// width, applied on OK if changed.
							if (mMonkeyTest || mDialogZoomChoiceId == mZoomMode) {
								return;
							} else {
								mZoomMode = mDialogZoomChoiceId;
								switch (mDialogZoomChoiceId) {
								case ACTION_FIT_SCREEN:
									addAction(UserAction.obtain(ACTION_FIT_SCREEN));
									break;

								case ACTION_FIT_WIDTH:
									addAction(UserAction.obtain(ACTION_FIT_WIDTH));
									break;

								default:
									Log.e("PDFReader", "cannot apply zoom mode: " + mDialogZoomChoiceId);
									break;
								}
							}

						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case DIALOG_WARNING_REFLOW: // reflow warning
			LayoutInflater mInflater = LayoutInflater.from(this);
			View mLayout = mInflater.inflate(R.layout.warning_reflow_dialog, null);

			// The checkbox value is saved only when the user turns the warning off; it is never
			// saved back to on.
			retDialog = new PDFAlertDialog.Builder(this).setView(mLayout).setTitle(getString(R.string.msg_skip_drawing_reflow1))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							CheckBox chk = (CheckBox) ((Dialog) dialog).findViewById(R.id.warning_off);
							if (chk != null) {
								mShowWarningSkipDrawingReflow = !chk.isChecked();
								if (!mShowWarningSkipDrawingReflow) {
									SharedPreferences.Editor editor = getSharedPreferences("PdfUsability", MODE_PRIVATE).edit();
									editor.putBoolean("WarningSkipDrawingReflow", mShowWarningSkipDrawingReflow).commit();
								}
							}
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							CheckBox chk = (CheckBox) ((Dialog) dialog).findViewById(R.id.warning_off);
							if (chk != null) {
								mShowWarningSkipDrawingReflow = !chk.isChecked();
								if (!mShowWarningSkipDrawingReflow) {
									SharedPreferences.Editor editor = getSharedPreferences("PdfUsability", MODE_PRIVATE).edit();
									editor.putBoolean("WarningSkipDrawingReflow", mShowWarningSkipDrawingReflow).commit();
								}
							}
						}
					}).create();
			break;

		default:
			retDialog = super.onCreateDialog(id);
			break;
		}

		return retDialog;
	}

	/**
	 * Refreshes dialog contents before every show. Under mAutoTest some dialogs are also kept in
	 * the public fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case DIALOG_PASSWORD:
			EditText pswd = (EditText) dialog.findViewById(R.id.password);
			if (pswd != null) {
				// The first attempt starts empty. Later attempts select the previous text so
				// typing replaces it.
				if (mPasswordAttemptCount == 0) {
					pswd.setText("");
				} else {
					if (pswd.getText().length() > 0) {
						pswd.setSelection(0, pswd.getText().length());
					}
				}
				pswd.requestFocus();
			}
			if (mAutoTest)
				mDialogPassword = dialog;
			break;

		case DIALOG_PROGRESS:
			ProgressDialog pd = (ProgressDialog) dialog;

			// The message is used once. Set mProgressMessage before every showDialog(DIALOG_PROGRESS).
			pd.setMessage(mProgressMessage);
			mProgressMessage = null;

			break;

		case DIALOG_ABOUT:

			// Kept so onConfigurationChanged can relay orientation changes to the About dialog.
			mDialogAbout = (AboutDialog) dialog;
			mDialogAbout.onConfigurationChanged();
			break;

		case DIALOG_MESSAGE:
			// After a failed open the surface is hidden so the old page does not show behind the
			// message.
			if (getString(R.string.msg_open_file_failed1).equals(mMessageString) || getString(R.string.msg_open_file_failed2).equals(mMessageString))
				sv.setVisibility(View.INVISIBLE);
			((PDFAlertDialog) dialog).setMessage(mMessageString);
			((PDFAlertDialog) dialog).setSearchable(false);
			if (mAutoTest)
				mDialogMessage = dialog;

			break;

		case DIALOG_SEARCH: {
			EditText txt = (EditText) dialog.findViewById(R.id.search_src_text);
			if (txt != null && mSearchText != null) {
				txt.setText(mSearchText);
			}
			if (mAutoTest)
				mDialogSearch = dialog;
			break;
		}

		case DIALOG_SEARCH_NEW: {
			EditText txt = (EditText) dialog.findViewById(R.id.search_src_text);
			if (txt != null) {
				txt.setText("");
				txt.requestFocus();
			}
			View view = dialog.findViewById(R.id.search_input_clear);
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
			break;
		}

		case DIALOG_VIEW:
			PDFAlertDialog dlg = (PDFAlertDialog) dialog;
			ListView list = dlg.getListView();
			// The pending choice starts from the current mode, so OK without a change does
			// nothing.
			mDialogViewChoiceId = mViewModeId;
			if (list != null) {

				switch (mDialogViewChoiceId) {
				case R.id.continuous_menu_id:
					list.setItemChecked(1, false);
					list.setItemChecked(0, true);
					break;
				case R.id.reflow_menu_id:
					list.setItemChecked(0, false);
					list.setItemChecked(1, true);
					break;
				default:
					Log.e("PDFReader", "current view mode is unknown: " + mDialogViewChoiceId);
					break;
				}
			}
			break;

		case DIALOG_ZOOM:
			PDFAlertDialog zoom = (PDFAlertDialog) dialog;
			ListView zoom_list = zoom.getListView();
			// A zoom mode other than fit screen or fit width checks the third item.
			mDialogZoomChoiceId = mZoomMode;
			if (zoom_list != null) {
				switch (mDialogZoomChoiceId) {
				case ACTION_FIT_SCREEN:
					zoom_list.setItemChecked(1, false);
					zoom_list.setItemChecked(0, true);
					break;

				case ACTION_FIT_WIDTH:
					zoom_list.setItemChecked(0, false);
					zoom_list.setItemChecked(1, true);
					break;

				default:
					zoom_list.setItemChecked(0, false);
					zoom_list.setItemChecked(1, false);
					zoom_list.setItemChecked(2, true);
					break;
				}
			}
			break;

		default:
			break;
		}

		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Keeps the menu for onPrepareOptionsMenu and the public menu getters.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.main_menu, menu);

		mMenu = menu;
		return true;
	}

    /**
     * Most document items need a file that is open and not being loaded. Open needs readable
     * storage and no load in progress. The zoom item is hidden in reflow, bookmarks are always
     * hidden, and preferences follow mShowBackdoor. The zoom slider is also hidden whenever the
     * menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = null;

        mi = mMenu.findItem(mViewModeId);
        if (mi != null) {
            mi.setChecked(true);
        }

        boolean opened = false;
        if (mCurrentFile != null && !mFileOpening)
            opened = true;

        Log.e("PDFReader", "opened " + opened);

        mi = mMenu.findItem(R.id.open_menu_id);
        if (mi != null) {
            // Phone storage counts as readable here, the same rule showFilePicker uses.
            mi.setEnabled(!mFileOpening
                    && (mSdCardStatus == SDCARD_READY_RO
                            || mSdCardStatus == SDCARD_READY_RW || phoneStorageStatus
                                .equals(android.os.Environment.MEDIA_MOUNTED)));
        }

        mi = mMenu.findItem(R.id.toolbar_menu_id);
        if (mi != null) {
            mi.setEnabled(opened);
        }

        mi = mMenu.findItem(R.id.view_menu_id);
        if (mi != null) {
            mi.setEnabled(opened);
        }

        mi = mMenu.findItem(R.id.zoom_menu_id);
        if (mi != null) {
            mi.setEnabled(opened);
            if (mViewModeId == R.id.reflow_menu_id) {
                mi.setVisible(false);
            } else {
                mi.setVisible(true);
            }
        }

        switch (mZoomMode) {
        case ACTION_FIT_SCREEN:
            mi = mMenu.findItem(R.id.fit_screen_menu_id);
            if (mi != null) {
                mi.setChecked(true);
            }
            break;
        case ACTION_FIT_WIDTH:
            mi = mMenu.findItem(R.id.fit_width_menu_id);
            if (mi != null) {
                mi.setChecked(true);
            }
            break;
        default:
            mi = mMenu.findItem(R.id.zoom_to_menu_id);
            if (mi != null) {
                mi.setChecked(true);
            }
            break;
        }

        mi = mMenu.findItem(R.id.goto_menu_id);
        if (mi != null) {
            mi.setEnabled(opened);
        }

        mi = mMenu.findItem(R.id.search_menu_id);
        if (mi != null) {
            mi.setEnabled(opened);
        }

        mi = mMenu.findItem(R.id.bookmark_menu_id);
        if (mi != null) {
            mi.setVisible(false);
        }
        mi = mMenu.findItem(R.id.property_menu_id);
        if (mi != null) {
            mi.setEnabled(opened);
        }

        mi = mMenu.findItem(R.id.about_menu_id);
        if (mi != null) {
            mi.setEnabled(opened);
        }

        mi = mMenu.findItem(R.id.pref_menu_id);
        if (mi != null) {
            mi.setVisible(mShowBackdoor);
        }

        // HTC zoom slider -----
        showHTCZoomSlider(false);
        // ~HTC zoom slider -----

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection

        switch (menuItem.getItemId()) {

        case R.id.open_menu_id:
            // mIsOpenFile keeps the launch status through onStop, and mBackToFilePicker lets Back
            // return to the picker afterwards.
            mIsOpenFile = true;
            mBackToFilePicker = true;
            showFilePicker();

            return true;

        case R.id.toolbar_menu_id:
            // Toggles from the actual visibility, then records the result as the user's choice.
            mToolBarOn = (mToolBar.getVisibility() == View.GONE);
            mToolBar.setVisibility(mToolBarOn ? View.VISIBLE : View.GONE);

            menuItem.setTitle(mToolBarOn ? R.string.toolbaroff_menu
                    : R.string.toolbar_menu);
            return true;

        case R.id.view_menu_id:
            showDialog(DIALOG_VIEW);
            return true;

        // In flood mode these items do nothing; otherwise the mode is stored before the engine is
        // told.
        case R.id.single_page_menu_id:
            if (mMonkeyTest)
                return true;
            mViewModeId = menuItem.getItemId();
            addAction(UserAction.obtain(ACTION_SINGLE_PAGE));
            return true;

        case R.id.continuous_menu_id:
            if (mMonkeyTest)
                return true;
            mViewModeId = menuItem.getItemId();
            addAction(UserAction.obtain(ACTION_CONTINUOUS));
            return true;

        // The warning appears even in flood mode, before the flood check.
        case R.id.reflow_menu_id:
            if (mShowWarningSkipDrawingReflow)
                showDialog(DIALOG_WARNING_REFLOW);
            if (mMonkeyTest)
                return true;
            mViewModeId = menuItem.getItemId();
            addAction(UserAction.obtain(ACTION_REFLOW));
            return true;

        // Full screen follows the item's checked state, which is flipped first.
        case R.id.full_screen_menu_id:
            menuItem.setChecked(!menuItem.isChecked());
            if (menuItem.isChecked()) {
                Log.d("PDFReader", "enable full screen");
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                Log.d("PDFReader", "disable full screen");
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            return true;

        case R.id.zoom_menu_id:
            showDialog(DIALOG_ZOOM);
            return true;


        case R.id.goto_menu_id:
            // mSIPShow keeps a second tap from starting another activity; it is cleared when this
            // window regains focus.
            if (!mSIPShow) {
                Log.d("PDFReader", "enable SIP show");
                mSIPShow = true;
                // GotoActivity receives {total pages, current page}; its result waits in
                // mGotoRequestPage until the next resize.
                int[] gotos = new int[2];
                gotos[0] = mTotalPage;
                gotos[1] = jni_host.GetCurrentPageNumber();
                this.startActivityForResult(
                    new Intent(
                            this,
                            com.htc.pdfreader.GotoActivity.class)
                    .putExtra("goto", gotos), GOTO_REQUEST);
               return true;
            }
            break;
        case R.id.search_menu_id:

            if (!mSIPShow) {
                Log.d("PDFReader", "enable SIP show");
                mSIPShow = true;

                onSearchRequested();

                return true;
            }
            break;

        case R.id.bookmark_menu_id:
            return true;

        // Queued at the front, so the properties appear ahead of pending actions.
        case R.id.property_menu_id:
            addAction(UserAction.obtain(ACTION_SHOW_PROPERTY));
            return true;

        case R.id.about_menu_id:
            showDialog(DIALOG_ABOUT);
            return true;

        case R.id.pref_menu_id:
            this.startActivityForResult(new Intent(this,
                    com.htc.pdfreader.PdfPreference.class),
                    CONFIG_PREFERENCE);
            return true;
        case R.id.fit_screen_menu_id:
            addAction(UserAction.obtain(ACTION_FIT_SCREEN));
            return true;
        case R.id.fit_width_menu_id:
            addAction(UserAction.obtain(ACTION_FIT_WIDTH));
            return true;

        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shows the custom new-search dialog instead of the platform search UI.
     */
    @Override
    public boolean onSearchRequested() {
        showDialog(DIALOG_SEARCH_NEW);
        return true;
    }

    /**
     * Search intents run a query. Any other intent, with or without an action, is tried as a PDF
     * view intent.
     */
    @Override
    public void onNewIntent(Intent aIntent) {
        super.onNewIntent(aIntent);
        Log.d("PDFReader", "onNewIntent=" + aIntent);

        String action = aIntent.getAction();

        if (action != null) {
            if (Intent.ACTION_SEARCH.compareTo(action) == 0) { //query, it's  a search
                Log.d("PDFReader", "onNewIntent doSearchQuery");
                doSearchQuery(aIntent);
            } else if (openByMimeType(aIntent)) {
                mLaunchStatus = LAUNCH_FROM_ON_NEW_INTENT;
            }
        } else {
            if (openByMimeType(aIntent)) {
                mLaunchStatus = LAUNCH_FROM_ON_NEW_INTENT;

            }
        }

    }

    /**
     * Regaining focus means GotoActivity or the search input has closed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mSIPShow && hasFocus) { // disable SIP
            mSIPShow = false;
            Log.d("PDFReader", "disable SIP show");
        }
    }

    /**
     * Saves the query to recent suggestions, queues ACTION_FIND_TEXT and shows the progress
     * dialog. Its message must be set before showDialog because onPrepareDialog consumes it.
     */
    private void doSearchQuery(Intent intent) {
        String searchText = intent.getStringExtra(SearchManager.QUERY);
        Log.d("PDFReader", "doSearchQuery: " + searchText);

        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                "com.htc.pdfreader.PdfSuggestionProvider",
                1);
        suggestions.saveRecentQuery(searchText, null);

        // save search text for later.(dialog)
        mSearchText = searchText;

        addAction(StringAction.obtain(ACTION_FIND_TEXT, searchText));
        mProgressMessage = String.format(getString(R.string.msg_search_wait),
                searchText);
        showDialog(DIALOG_PROGRESS);

        // In flood mode a result may never come back, so the dialog closes itself after 20
        // seconds.
        if (mMonkeyTest)
            delayProgressDialogHide(20000);

    }

    /**
     * With RESULT_OK the picker result builds the viewer if needed, saves the sort settings and
     * opens the first chosen file; a goto result stores the page; a preference result toggles the
     * grid or allocates test memory; a bookmark result jumps. Other result codes handle a
     * cancelled picker and the OPEN_SEARCH requests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("PDFReader", "onActivityResult " + requestCode + " result " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case OPEN_REQUEST: {
                    // Does work only the first time, when onCreate went straight to the picker.
                    executeMyOnCreate();
                    if (sv.getVisibility() == SurfaceView.INVISIBLE) {
                        sv.setVisibility(SurfaceView.VISIBLE);
                    }

                // Sort settings returned by the picker are saved, keeping the stored ones when the
                // result leaves them out.
                SharedPreferences sharedPref = getSharedPreferences("PdfUsability", MODE_PRIVATE);
                int type = sharedPref.getInt("sort_type", 0);
                int order = sharedPref.getInt("sort_order", 0);
                sharedPref.edit()
                .putInt("sort_type", data == null ? type : data.getIntExtra("sort_type", type))
                .putInt("sort_order", data == null ? order : data.getIntExtra("sort_order", order))
                .commit();

                    String[] files = (data == null ? null : data
                        .getStringArrayExtra("output"));

                    if (files != null && files.length > 0) {
                        mBackToFilePicker = true;
                    // Choosing the file already open does not reload it.
                    if (mCurrentFile == null || mCurrentFile.compareTo(files[0]) != 0) {
                        // open a new

                        doOpen(files[0]);

                    }

                    } else {
                        Log.d("PDFReader", "no file to open");
                        // No file chosen and no way back to the picker leaves nothing to show, so
                        // the activity ends.
                        if (!mBackToFilePicker)
                            finish();

                    mFileOpening = false;
                }

                }
                break;
            case GOTO_REQUEST:
                    if (data != null) {
                    mGotoRequestPage = data.getIntExtra("goto", 0);
                    }
                break;
            case CONFIG_PREFERENCE:
                    String enabledGridString = data == null ? null : data
                        .getStringExtra(getString(R.string.screen_cache_grid_pref));
                if (enabledGridString != null) {
                    boolean enabledGrid = Boolean.valueOf(enabledGridString).booleanValue();
                    Log.d("PDFReader", "onActivityResult CONFIG_PREFERENCE Grid=" + enabledGrid);
                    jni_host.SetShowGrid(enabledGrid);
                } else {
                    String allocMem = data == null ? null : data
                            .getStringExtra(getString(R.string.debug_alloc_memory));
                    if (allocMem != null) {
                        int mem = Integer.valueOf(allocMem).intValue();
                        Log.d("PDFReader", "onActivityResult CONFIG_PREFERENCE alloc mem =" + mem);
                        jni_host.AllocMemory(mem);
                    }
                }
                break;
            case OPEN_BOOKMARK:
                if (data != null) {
                        int pageOid = data.getIntExtra(
                                "OID", 0);
                        onBookmarkItemClick(pageOid);
                    }
                break;
                default: {
                    Log.e("PDFReader", "onActivityResult() unknown requestCode " + requestCode);
            }
            }
        } else {
            switch (requestCode) {
            case OPEN_REQUEST:
                // A cancelled picker may finish the activity; the viewer is still built, so later
                // code finds the views.
                if (!mBackToFilePicker && MyFilePickerActivity.mEnterOnResult) {
                    finish();
                }

                executeMyOnCreate();
                if (sv.getVisibility() == SurfaceView.INVISIBLE) {
                    sv.setVisibility(SurfaceView.VISIBLE);
                }
                mFileOpening = false;
                break;
            case GOTO_REQUEST:
                if (resultCode == OPEN_SEARCH) {
                    onSearchRequested();
                }
                break;
            case CONFIG_PREFERENCE:
                // Resends the debug flags, which readPreference may not have applied since the
                // preferences screen opened.
                jni_host.SetDebugFlags(mDebugFlags);
                break;
            case OPEN_PROPERTY:
                if (resultCode == OPEN_SEARCH) {
                    onSearchRequested();
                }
                break;
            }
        }
    }

    /**
     * Dismisses the progress dialog after 500 ms. With no hit it toasts the match count and, if
     * there were earlier matches, hides the forward/back dialog. With a hit it shows the
     * forward/back dialog.
     */
    public void notifySearchResult(boolean find, int word, int page) {
        mFind = find;
        mMatchWords = word;

        delayProgressDialogHide(500);

        if (!find) {
            if (word > 0) // show search result dialog
                delaySearchDialogShow(false, 500);
            delayMessageShow(String.format(getString(R.string.msg_search_done),
                    word), 500);

        } else {
            delaySearchDialogShow(true, 500);
        }
    }

    /**
     * D-pad keys navigate unless the toolbar is on; then left and right move focus to it. Centre,
     * R and Enter request a background render. Back is swallowed while opening, returns to the
     * picker when allowed, and otherwise ends the activity through the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

        case KeyEvent.KEYCODE_DPAD_UP:
            if (!mToolBarOn) {
                addAction(UserAction.obtain(ACTION_NAVIGATE_UP));
            }
            break;

        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (!mToolBarOn) {
                addAction(UserAction.obtain(ACTION_NAVIGATE_LEFT));
            } else if (!mToolBar.hasFocus()) {
                mToolBar.requestFocus();
            }
            break;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (!mToolBarOn) {
                addAction(UserAction.obtain(ACTION_NAVIGATE_RIGHT));
            } else if (!mToolBar.hasFocus()) {
                mToolBar.requestFocus();
            }
            break;

        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (!mToolBarOn) {
                addAction(UserAction.obtain(ACTION_NAVIGATE_DOWN));
            }
            break;

        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_R:
        case KeyEvent.KEYCODE_ENTER:
            onCniBackgroundRendering();
            break;

        case KeyEvent.KEYCODE_MENU:
            // Repeats of a held Menu key are consumed until onKeyUp clears the flag.
            if (mMenuDown) {
                return true;
            }
            mMenuDown = true;
            break;

        case KeyEvent.KEYCODE_BACK:
            if (mAutoTest) {
                break;
            }
            if (mFileOpening)
                return true;

            if (mBackToFilePicker
                    && (mSdCardStatus == SDCARD_READY_RO
                            || mSdCardStatus == SDCARD_READY_RW || phoneStorageStatus
                                .equals(android.os.Environment.MEDIA_MOUNTED))) {
                mBackToFilePicker = false;
                showFilePicker();
                return true;
            }
            // Tells the picker not to restart before the activity closes.
            MyFilePickerActivity.mDoNotRestart = true;
            break;

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            mMenuDown = false;
            break;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Storage gate: when the card is not readable, a file under the card directory shows the
     * storage message and is not opened, while any other file first clears that message. It then
     * resets the per-document state and queues the open, which clears every pending action. The
     * progress bar and title appear only if the open was accepted.
     */
    private void doOpen(String fileName) {
        Log.d("PDFReader", "doOpen=" + fileName);

        if (mSdCardStatus == SDCARD_UNKNOWN) {
            updateSdCardStatus();
        }

        if (mSdCardStatus != SDCARD_READY_RO
                && mSdCardStatus != SDCARD_READY_RW) {
            // check if file locate in SDCARD
            String SdCardDir = android.os.Environment
                    .getExternalStorageDirectory().toString();
            Log.d("PDFReader", "check if file locate on " + SdCardDir);
            if (fileName.startsWith(SdCardDir)) {
                Log.d("PDFReader",
                        "can not open SD card's file if SD card is not available");
                updateSdCardView(false);
                return;
            } else {
                updateSdCardView(true);
            }

        }

        mHasBookmark = false;

        mNeedToCheckAfterOpenFile = true;

        mCurrentPage = -1;
        mTotalPage = -1;

        // The indicator asks the engine for the page until a page command sets first or last.
        mFakePage = 0;

        if (addAction(StringAction.obtain(ACTION_OPEN_FILE, fileName))) {
            showProgressBar(PROGRESS_BAR_OPEN_FILE_STEP);
            setupTitle(fileName);
        }

    }

    /**
     * Wakes the worker if it is waiting; if it is busy it finds new actions at the top of its
     * loop.
     */
    public void wakeUpMainThread() {
        synchronized (mMainSyncObj) {
            mMainSyncObj.notify();
        }
    }

    public void onBookmarkItemClick(int oid) {
        addAction(IntAction.obtain(ACTION_EXEC_BOOKMARK, oid));
    }

    /**
     * With a document open it queues the resize and any goto page picked earlier. Without one it
     * only wakes the worker, which waits for mSurfaceReady.
     */
    public void onPdfSurfaceResize(int w, int h) {
        if (mCurrentFile != null) {
            addAction(XYAction.obtain(ACTION_RESIZE, w, h));
            if (mGotoRequestPage > 0) {
                addAction(IntAction.obtain(ACTION_GOTO_PAGE, mGotoRequestPage));
                mGotoRequestPage = -1;
            }
        } else {
            wakeUpMainThread();
        }
    }

    /**
     * Touches are ignored with no document or a stopped engine. They are queued when flooding or
     * without an active screen cache, and otherwise go straight to the engine on the calling
     * thread with touch type 1; queued calls use 0.
     */
    public void onPdfSurfaceTouch(int action, int x, int y) {
        if (mCurrentFile == null || jni_host.mStop)
            return;

        int touchType = 1;

        int uaction = ACTION_MOUSE_DOWN;

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (mMonkeyTest || !mScreenCacheEnabled || mScreenCacheNotSupport) {
                uaction = ACTION_MOUSE_DOWN;
                addAction(XYAction.obtain(uaction, x, y));
            } else {
                jni_host.MouseDown(x, y, touchType);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mMonkeyTest || !mScreenCacheEnabled || mScreenCacheNotSupport) {
                uaction = ACTION_MOUSE_UP;
                addAction(XYAction.obtain(uaction, x, y));
            } else {
                jni_host.MouseUp(x, y, touchType);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mMonkeyTest || !mScreenCacheEnabled || mScreenCacheNotSupport) {
                uaction = ACTION_MOUSE_MOVE;
                addAction(XYAction.obtain(uaction, x, y));
            } else {
                jni_host.MouseMoved(x, y, touchType);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mMonkeyTest || !mScreenCacheEnabled || mScreenCacheNotSupport) {
                addAction(UserAction.obtain(ACTION_MOUSE_ABORT));
            } else {
                jni_host.MouseAbort(touchType);
            }
            break;
        default: {
            Log.e("PDFReader", "onPdfSurfaceTouch() unknown event:" + action);
        }
            break;
        }
    }

    /**
     * Returns 3 when the scroll was queued, otherwise the engine's own ScrollBy result.
     */
    public int onPdfSurfaceScrollBy(int x, int y) {
        int val = 0;
        if (mCurrentFile == null || jni_host.mStop)
            return val;

        int touchType = 1;
        if (mMonkeyTest || !mScreenCacheEnabled || mScreenCacheNotSupport) {
            addAction(XYAction.obtain(ACTION_SCROLLBY, x, y));
            val = 3;
        } else {
            val = jni_host.ScrollBy(x, y, touchType);
        }
        return val;
    }

    /**
     * The queued path returns addAction's result. The direct path supports the four line moves,
     * previous and next page and fit screen, and returns true even for unknown events.
     */
    public boolean onPdfSurfaceScrolling(int event) {
        if (mCurrentFile == null || jni_host.mStop)
            return false;

        int touchType = 1;
        if (mMonkeyTest || !mScreenCacheEnabled || mScreenCacheNotSupport) {
            return addAction(UserAction.obtain(event));
        } else {

            switch (event) {
            case ACTION_LINE_LEFT:
                jni_host.LineLeft(touchType);
                break;

            case ACTION_LINE_RIGHT:
                jni_host.LineRight(touchType);
                break;

            case ACTION_LINE_UP:
                jni_host.LineUp(touchType);
                break;

            case ACTION_LINE_DOWN:
                jni_host.LineDown(touchType);
                break;
            case ACTION_PREV_PAGE:
                jni_host.MenuCommand(MENU_COMMAND_PREV_PAGE, touchType);
                break;
            case ACTION_NEXT_PAGE:
                jni_host.MenuCommand(MENU_COMMAND_NEXT_PAGE, touchType);
                break;
            case ACTION_FIT_SCREEN:
                jni_host.MenuCommand(MENU_COMMAND_FIT_SCREEN, touchType);
                // Recorded on the calling thread here, because this path never reaches the
                // worker's fit-screen case.
                mZoomMode = ACTION_FIT_SCREEN;
                break;
            default: {
                Log.e("PDFReader", "onPdfSurfaceScrolling get unknown action: " + event);
            }
                break;
            }

            return true;
        }
    }

    public void onPdfSurfaceDoubleTap(int x, int y) {
        addAction(XYAction.obtain(ACTION_DTAP_ZOOM, x, y));
    }

    public int getZoomRatio() {
        return mZoomRatio;
    }

	/**
	 * Action class with String data type
	 */
	private static class StringAction extends UserAction {
		/**
		 * Text carried by the pooled instance.
		 */
		String mString;

		StringAction(int action, String str) {
			super(action);
			mString = str;
		}

		/**
		 * Only ACTION_OPEN_FILE and ACTION_FIND_TEXT are accepted; any other code gives null. One
		 * instance per code is shared, and each call overwrites its text, so every queued entry of
		 * that code carries the newest string.
		 */
		public static synchronized UserAction obtain(int action, String s) {
			StringAction result = null;
			
			if( action >= 0 && action < 41 ) {
				UserAction[][] mCache = mPreservedActions;

				switch( action ) {
				case ACTION_OPEN_FILE:
				case ACTION_FIND_TEXT:
					// Reuse one preserved instance per action
					if( mCache[action] == null ) {
						mCache[action] = new StringAction[1];
						mCache[action][0] = new StringAction(action, s);
					}

					result = (StringAction) mCache[action][0];
					result.mString = s;
					break;
					
				default:
					Log.e("PDFReader", "StringAction.obtain() get Wrong Action:" + action);
					break;
				}
			}
			
			return result;
		}
	}

	/**
	 * Action class with Int data type
	 */
	private static class IntAction extends UserAction {
		/**
		 * Page number, bookmark id, zoom ratio or scroll offset, depending on the code.
		 */
		int mNumber;

		IntAction(int action, int number) {
			super(action);
			mNumber = number;
		}

		/**
		 * Gotos and bookmarks get a new object per call, so each queued jump keeps its own number.
		 * Zoom and scroll codes share one instance and allow one queued entry: a ratio of 120 and
		 * then 150 sent before the worker runs leaves a single ACTION_ZOOM_TO carrying 150.
		 */
		public static synchronized UserAction obtain(int action, int number) {
			IntAction result = null;
			
			if( action >= 0 && action < 41 ) {
				UserAction[][] mCache = mPreservedActions;

				switch( action ) {
				case ACTION_GOTO_PAGE:
				case ACTION_EXEC_BOOKMARK:
					result = new IntAction(action, number);
					break;
					
				case ACTION_ZOOM_TO:
				case ACTION_HSCROLL:
				case ACTION_VSCROLL:
					// Reuse one preserved instance per action
					if (mCache[action] == null) {
						mCache[action] = new IntAction[1];
						mCache[action][0] = new IntAction(action, number);
					}
	
					result = (IntAction) mCache[action][0];
					result.mNumber = number;
					break;
					
				default:
					Log.e("PDFReader", "IntAction.obtain() get Wrong Action:" + action);
					break;
				}
			}

			return result;
		}
	}

	/**
	 * In preview mode it scales through FakeZoom around (cx, cy). A final call with an unchanged
	 * ratio resumes blitting and repaints or scrolls by the offset; a new ratio is stored and
	 * queued as ACTION_ZOOM_TO. The return value marks the limits: 1 at or above 330, 2 at or
	 * below 25, 0 otherwise.
	 */
	public int onPdfSurfaceMultiTouchZoom( boolean preview, int new_ratio, int cx, int cy ) {
		if( ! mHaveMultiTouchZoom )	return 0;
		
		if( preview == true ) {
			// preview mode
			jni_host.FakeZoom( new_ratio, true, cx, cy );
		}
		else {
			if( mZoomRatio == new_ratio ){
				jni_host.SetStopBlitToFrontScreen( false );
				if( cx==0 && cy==0 ) jni_host.PaintUpdateRegion();
				else                 jni_host.ScrollBy( cx, cy, 1 );
			}
			else {
				mZoomRatio = new_ratio;
				
				delayGoogleZoomControlEnable();

				addAction( IntAction.obtain(ACTION_ZOOM_TO, mZoomRatio) );
			}
		}
		
		return (new_ratio>=330) ? 1 : ((new_ratio<=25) ? 2 : 0);   // 1:max, 2:min, 0: other
	}

	/**
	 * Queued unless auto test is on and has been stopped.
	 */
	public void onCniBackgroundRendering() {
		if ( mAutoTest == false || mStopAutoTest == false ) {
			addAction(UserAction.obtain(ACTION_RENDER_CALLBACK));
		}
	}

	// Returns true also when the action is silently dropped
	private boolean addAction(UserAction action) {	// Note: no synchronized
		// Filters in order: null gives false. While stopped, everything except timer, open,
		// bookmark, find, wait-search and goto is dropped but reported as true. With no document,
		// everything except open, timer and render is dropped the same way. A refused reference
		// count gives false after waking the worker. At 15 queued actions flood mode starts and
		// everything but the timer is refused.
		if (action == null) {
			return false;
		}
		
		if ( jni_host.mStop == true && action.mAction != ACTION_TIMER_CALLBACK &&
				                       action.mAction != ACTION_OPEN_FILE &&
				                       action.mAction != ACTION_EXEC_BOOKMARK &&
				                       action.mAction != ACTION_FIND_TEXT &&
				                       action.mAction != ACTION_WAIT_SEARCH &&
				                       action.mAction != ACTION_GOTO_PAGE ) {
			return true;
		}
		
		if (mCurrentFile == null &&
			action.mAction != ACTION_OPEN_FILE &&
			action.mAction != ACTION_TIMER_CALLBACK &&
			action.mAction != ACTION_RENDER_CALLBACK) {

			return true;
		}

		// Fails for a duplicate of a one-entry code or at 10 references. Waking the worker gets
		// the copy already queued handled soon.
		if (!action.incReference()) {
			wakeUpMainThread();
			return false;
		}
		
		synchronized (mActionList) {
			if (mActionList.size() >= MONKEY_TEST_MAX_ACTION) {
				mMonkeyTest = true;
				
				if (action.mAction != ACTION_TIMER_CALLBACK) {
					action.decReference();
					return false;
				}
			}
			
			// Cancel-search and show-property go to the front of the queue; all others go to the
			// back.
			if (action.mAction == ACTION_CANCEL_SEARCH || action.mAction == ACTION_SHOW_PROPERTY) {
				// these go to the front of the queue
				mActionList.add(0, action);
			}
			else if (action.mAction == ACTION_OPEN_FILE) {
				// opening a file drops everything queued before
				removeAllActions();
				// Runs inside the list lock; removeAllActions takes the same monitor again, which
				// Java allows. If the same open instance was already queued, removing it gives
				// back one reference, so it ends up queued once.
				mActionList.add(action);
			}
			else {
				mActionList.add(action);				
			}
		}

		wakeUpMainThread();
		
		return true;
	}

	/**
	 * Empties the queue and gives back each entry's reference, so pooled actions can be queued
	 * again.
	 */
	private void removeAllActions() {
		synchronized (mActionList) {
			while (mActionList.size() != 0) {
				UserAction action = mActionList.remove(0);
				
				action.decReference();
			}
		}
	}

	/**
	 * Unlocked read of the queue length.
	 */
	public int getActionNumberInQueue( ) {  // Note: no synchronized
		return this.mActionList.size();
	}

	/**
	 * Worker loop. It starts the engine, then repeatedly waits while the queue is empty or the
	 * surface is not ready, takes the head action, drops it while stopped or ignoring, and runs it
	 * against the engine. It leaves after shutting the engine down once onDestroy sets
	 * mExitProgram.
	 */
	@Override
	public void run() {
		try {
			ArrayList<UserAction> list = mActionList;
			
			Object obj = mMainSyncObj;
			
			PdfSurface surface = sv;
			JNIHost jni = jni_host;
			
			if( mSdCardStatus == SDCARD_UNKNOWN )
				updateSdCardStatus();
			
			// Missing pieces end the thread before the engine is started.
			if( surface == null || jni == null || list == null || obj == null ) return;

			// The pool is static, so reference counts left by an earlier instance are reset here.
			UserAction.initialize();
			
			setupEngine( true );
			
			for (;;) {
				// Actions wait until the surface reports it is ready.
				if( list.size() == 0 || surface.mSurfaceReady == false ) {
					synchronized (obj) {
						mMonkeyTest = false;
						// The font check runs only when idle, after onResume, and once per
						// document.
						if (mCurrentFile != null && mShowMessageMissingFont && mCheckMissingFont) {
							if( jni.GetMissingFont() ) {
								mShowMessageMissingFont = false;
								delayMessageDlgShow( getString(R.string.msg_missing_font), false, false );
							}
						}
						
						// The flag is checked inside the same lock onDestroy uses when it
						// notifies, so a wake-up cannot slip in between the check and the wait.
						if (mExitProgram == false)
							obj.wait();
						
						if (mExitProgram == true )
						{
							setupEngine( false );
							
							Log.d("PDFReader", "BYE BYE Main Thread");
							mMainThreadExit = true;
							return;
						}
					}
					continue;
				}
				
				UserAction action;
				
				synchronized (list) {
					action = list.remove(0);
					// The reference is given back before the action runs, so the same kind of
					// action can be queued again meanwhile.
					action.decReference();
				}
					
				// Reads as (stopped and not timer, open, find or wait-search) or ignoring
				// everything. Goto and bookmark actions that addAction let through while stopped
				// are dropped here.
				if (jni.mStop == true && action.mAction != ACTION_TIMER_CALLBACK && action.mAction != ACTION_OPEN_FILE
						&& action.mAction != ACTION_FIND_TEXT && action.mAction != ACTION_WAIT_SEARCH || mIgnoreAllActions) {
					continue;
				}

				switch (action.mAction) {
				case ACTION_OPEN_FILE:
					{
						// open file
						StringAction cnt = (StringAction) action;
					
						// Opening over an open document restarts the engine first.
						if (mCurrentFile != null) {
							jni.OnShutdown();
							jni.OnStartup();
						}
						
						// Fresh password state for each open; the password dialog reads these.
						mPasswordAttemptCount = 0;
						mCancelPasswordInput = false;
						
						int ocresult = jni.OpenPDFDocument( cnt.mString );
					
						if (ocresult == JNIHost.OPEN_SUCCESS) {
							// Set only after success, so follow-up actions pass addAction's
							// no-document check.
							mTotalPage = jni.GetTotalPageNumber();

							mCurrentFile = cnt.mString;

							// Force using continuous mode for open new file
							jni.MenuCommand(MENU_COMMAND_CONTINUOUS, 0); 
							// Forces continuous mode and the current surface size, then reads back
							// the zoom the engine picked.
							jni.WindowSizeChanged( sv.getWidth(), sv.getHeight(), 0);
							mZoomRatio = jni.GetZoomRatio();
							mViewModeId = R.id.continuous_menu_id;
							mZoomMode = ACTION_ZOOM_TO;
							
							delayGoogleZoomControlEnable();
							
							Log.d("PDFReader", "Action Open: Zoom degree = " + mZoomRatio);
							
							mShowMessageMissingFont = true;
							
							// restore the previous view state
							if (mBackupCurrentFile != null) {
								// Cleared at once so a later open does not restore the same state
								// again.
								mBackupCurrentFile = null;
								
								// Skips the zoom restore when the backup was a plain zoom at the
								// ratio the engine already chose.
								if (mBackupZoomMode != ACTION_ZOOM_TO || mBackupZoomRatio != mZoomRatio) {
									switch (mBackupZoomMode) {
									case ACTION_ZOOM_TO:
										 ActPDFReader.this
										.addAction(IntAction
												.obtain(ACTION_ZOOM_TO,
														mBackupZoomRatio));
										mZoomRatio = mBackupZoomRatio;
										break;
									case ACTION_FIT_SCREEN:
										 ActPDFReader.this
										.addAction(UserAction
												.obtain(ACTION_FIT_SCREEN));
										break;
									case ACTION_FIT_WIDTH:
										 ActPDFReader.this
										.addAction(UserAction
												.obtain(ACTION_FIT_WIDTH));
										break;
									default:
										break;
									}
								}

								// Continuous was just forced, so only other modes need restoring.
								if (mBackupViewModeId != R.id.continuous_menu_id) {
									mViewModeId = mBackupViewModeId;

									switch (mBackupViewModeId) {
									case R.id.single_page_menu_id:
										 ActPDFReader.this
										.addAction(UserAction
												.obtain(ACTION_SINGLE_PAGE));
										break;
									case R.id.continuous_menu_id:
										 ActPDFReader.this
										.addAction(UserAction
												.obtain(ACTION_CONTINUOUS));
										break;
									case R.id.reflow_menu_id:
										 ActPDFReader.this
										.addAction(UserAction
												.obtain(ACTION_REFLOW));
										break;
									default:
										break;
									}
								}

								 // Queued last, so the page is found in the restored zoom and view
								 // mode.
								 ActPDFReader.this.addAction(IntAction
										.obtain(ACTION_GOTO_PAGE,
												mBackupCurrentPage));
							}
						}
						else if (mCurrentFile != null && mCurrentFile.compareTo(cnt.mString) == 0) {
							// Reopening the same file failed: the old view is repainted instead of
							// showing an error.
							if (ocresult != 0 && mCurrentFile != null)
								jni.PaintUpdateRegion();
						}
						else {
							delaySetTitle();
							
							// A cancelled password needs no failure message.
							if( mCancelPasswordInput == false ) {
								String msg = getString( (ocresult==JNIHost.OPEN_ERROR_PARSE_SECURITYHANDLER) ? R.string.msg_open_file_failed1 : R.string.msg_open_file_failed2 ) ;
								delayMessageDlgShow( msg, false, true );
							}
							
							// A failed open leaves nothing to act on, so queued actions are
							// discarded.
							removeAllActions();
						}
					
						// Fills the progress bar so its thread stops and the bar hides.
						mProgress = PROGRESS_BAR_MAX_VALUE;
						break;
					}

				case ACTION_TIMER_CALLBACK:
					// timer callback
					if( ! jni.cancel ) {
						jni.TimerCallback(jni.funptr, jni.dataptr);
						
						// One entry left after this one means the flood has drained.
						if( mMonkeyTest == true && list.size() == 1 )	mMonkeyTest = false;
					}
					break;

				case ACTION_FIRST_PAGE:
					// first page
					jni.MenuCommand(MENU_COMMAND_FIRST_PAGE, 0);
					
					// Without the screen cache the indicator shows the first page without an
					// engine query.
					if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {
						mFakePage = 1;
					}
					
					checkThenShowPageNumber();
					break;

				case ACTION_LAST_PAGE:
					// last page
					jni.MenuCommand(MENU_COMMAND_LAST_PAGE, 0);
					
					if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {
						mFakePage = 2;
					}
					
					checkThenShowPageNumber();
					break;

				case ACTION_PREV_PAGE:
					// backward
					if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {
						// Decided before the command: moving back from page 2 lands on the first
						// page.
						if( jni_host.GetCurrentPageNumber() == 2 ) {
							mFakePage = 1;
						}
						else {
							mFakePage = 0;
						}
					}
					
					jni.MenuCommand(MENU_COMMAND_PREV_PAGE, 0);
					
					checkThenShowPageNumber();
					break;

				case ACTION_NEXT_PAGE:
					// forward
					if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {
						// Example: on page 9 of 10, 9 + 1 equals mTotalPage, so the indicator
						// shows 10.
						if( jni_host.GetCurrentPageNumber() + 1 == mTotalPage ) {
							mFakePage = 2;
						}
						else {
							mFakePage = 0;
						}
					}

					jni.MenuCommand(MENU_COMMAND_NEXT_PAGE, 0);
					
					checkThenShowPageNumber();
					break;

				case ACTION_GOTO_PAGE:
					{
						// go to page
						IntAction cnt = (IntAction) action;
						jni.GotoPage(cnt.mNumber, 0);
						
						// A goto to page 1 or to the last page sets the matching fake value.
						if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {
							
							if( cnt.mNumber == 1 ) {
								mFakePage = 1;
							}
							else if ( cnt.mNumber == mTotalPage ) {
								mFakePage = 2;
							}
							else {
								mFakePage = 0;
							}
						}
					
						checkThenShowPageNumber();
						break;
					}
					
				case ACTION_ZOOM_IN:
					jni.MenuCommand(MENU_COMMAND_ZOOM_IN, 0);
					break;
					
				case ACTION_ZOOM_OUT:
					jni.MenuCommand(MENU_COMMAND_ZOOM_OUT, 0);
					break;
					
				case ACTION_ZOOM_TO:
					{
						// zoom to ratio
						IntAction cnt = (IntAction) action;
						// mZoomRatio was already set by the sender; only the mode is recorded
						// here.
						jni.ZoomTo(cnt.mNumber);
						
						mZoomMode = ACTION_ZOOM_TO;
						break;
					}
					
				case ACTION_FIT_SCREEN:
					jni.MenuCommand(MENU_COMMAND_FIT_SCREEN, 0);
					// Fit modes let the engine choose the ratio, which is read back and sent to
					// the zoom buttons.
					mZoomRatio = jni.GetZoomRatio();
					mZoomMode = ACTION_FIT_SCREEN;
					delayGoogleZoomControlEnable();
					break;
					
				case ACTION_FIT_WIDTH:
					jni.MenuCommand(MENU_COMMAND_FIT_WIDTH, 0);
					mZoomRatio = jni.GetZoomRatio();
					mZoomMode = ACTION_FIT_WIDTH;
					delayGoogleZoomControlEnable();
					break;
					
				case ACTION_ROTATE_RIGHT:
					jni.MenuCommand(MENU_COMMAND_ROTATE_RIGHT, 0);
					break;
					
				case ACTION_ROTATE_LEFT:
					jni.MenuCommand(MENU_COMMAND_ROTATE_LEFT, 0);
					break;
					
				case ACTION_SINGLE_PAGE:
					jni.MenuCommand(MENU_COMMAND_SINGLE_PAGE, 0);
					break;
					
				case ACTION_CONTINUOUS:
					jni.MenuCommand(MENU_COMMAND_CONTINUOUS, 0);
					break;
					
				case ACTION_REFLOW:
					jni.MenuCommand(MENU_COMMAND_REFLOW, 0);
					break;
					
				case ACTION_NAVIGATE_UP:
					// In flood mode, navigation and pointer actions run only while jni.cancel is
					// set.
					if( mMonkeyTest == false || jni.cancel ) jni.NavigateUp(0);
					break;
					
				case ACTION_NAVIGATE_DOWN:
					if( mMonkeyTest == false || jni.cancel ) jni.NavigateDown(0);
					break;
					
				case ACTION_NAVIGATE_LEFT:
					if( mMonkeyTest == false || jni.cancel ) jni.NavigateLeft(0);
					break;
					
				case ACTION_NAVIGATE_RIGHT:
					if( mMonkeyTest == false || jni.cancel ) jni.NavigateRight(0);
					break;
					
				case ACTION_FIND_TEXT:
					 {
						// search
						StringAction cnt = (StringAction) action;
						
						// ACTION_WAIT_SEARCH polls while this flag stays true.
						mSearching = true;
						
					    jni.Search( cnt.mString, matchCaseEnabled, wholeWordEnabled, backwardsEnabled );
					    // Without the screen cache, a wait is queued to poll for the result.
					    if (mMonkeyTest == false) {
					        if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {					    	
				                addAction(UserAction.obtain(ACTION_WAIT_SEARCH));
					        }
					    }
							
						break;
					 }
				
			    case ACTION_FIND_NEXT:
                    // Continues the last search in the direction already set.
                    mSearching = true;
                    jni.MenuCommand( MENU_COMMAND_FIND_NEXT, 0 );
                    
                    if (mMonkeyTest == false) {
                        if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {                                    
                            addAction(UserAction.obtain(ACTION_WAIT_SEARCH));
                        }
                    }

                    break;
					
				case ACTION_MOUSE_DOWN:
					if( mMonkeyTest == false || jni.cancel ){
						XYAction cnt = (XYAction) action;
						jni.MouseDown( cnt.mX, cnt.mY, 0 );
					}
					break;
					
				case ACTION_MOUSE_MOVE:
					if( mMonkeyTest == false || jni.cancel ){
					   XYAction cnt = (XYAction) action;
					   jni.MouseMoved( cnt.mX, cnt.mY, 0 );
					}
					break;
					
				case ACTION_MOUSE_UP:
					if( mMonkeyTest == false || jni.cancel ){
					    XYAction cnt = (XYAction) action;
					    jni.MouseUp( cnt.mX, cnt.mY, 0);
					}
					break;
					
				case ACTION_MOUSE_ABORT:
					if( mMonkeyTest == false || jni.cancel ) jni.MouseAbort( 0 ) ;
					break;
					
				case ACTION_EXEC_BOOKMARK:
					{
						Log.d("PDFReader", "ACTION_EXEC_BOOKMARK");
						IntAction cnt = (IntAction) action;
						// Jumps to the bookmark whose id came from onActivityResult or
						// onBookmarkItemClick.
						jni.ExecuteBookmarkItem(cnt.mNumber);
						break;
					}
					
			    case ACTION_RESIZE:
				    {
					    XYAction cnt = (XYAction) action;
					    jni.WindowSizeChanged( cnt.mX, cnt.mY, 0);
                        break;
				    }

                case ACTION_HSCROLL:
				    {
                        IntAction cnt = (IntAction) action;
                        // Scroll positions are relative to the surface's current thumb start; the
                        // thumb length and maximum come from the same surface.
                        jni.HScroll( surface.mHsThumbStart + cnt.mNumber,
								     surface.mHsThumbEnd-surface.mHsThumbStart,
								     surface.mHsMax,
								     0 );
                        break;
				    }
                        
                case ACTION_VSCROLL:
				    {
					    IntAction cnt = (IntAction) action;
					    jni.VScroll( surface.mVsThumbStart + cnt.mNumber,
							         surface.mVsThumbEnd-surface.mVsThumbStart,
							         surface.mVsMax,
							         0 );
						break;
				    }
				    
			    case ACTION_SCROLLBY:
		    	      if( mMonkeyTest == false || jni.cancel ) {
                          XYAction cnt = (XYAction) action;
                          jni.ScrollBy( cnt.mX, cnt.mY, 0 );
		    	      }
                      break;
					
				case ACTION_LINE_UP:
					jni.LineUp(0);
					break;
						
				case ACTION_LINE_DOWN:
					jni.LineDown(0);
					break;
						
				case ACTION_LINE_LEFT:
					jni.LineLeft(0);
					break;
						
				case ACTION_LINE_RIGHT:
					jni.LineRight(0);
					break;

				case ACTION_RENDER_CALLBACK:
					// background rendering only when the queue is empty, otherwise retry later
					if ( list.size() == 0 ) {
						// Renders ahead only when nothing else is waiting, so user actions are
						// never delayed by it.
						jni.RenderInBackground();
					}
					else if (!mMonkeyTest) {
						// A busy queue schedules another try in 100 ms through the UI handler,
						// except in flood mode.
						if (mScreeCacheBgRenderRunnable == null) {
							mScreeCacheBgRenderRunnable = new Runnable() {
								@Override
								public void run() {
									ActPDFReader.this
											.onCniBackgroundRendering();
								}
							};
						}
						mTimerHandler
								.removeCallbacks(mScreeCacheBgRenderRunnable);
						mTimerHandler.postDelayed(
								mScreeCacheBgRenderRunnable, 100);
					}
					break;

				case ACTION_CANCEL_SEARCH:
					// Sent to the engine before the flag clears, so a later wait entry sees the
					// search ended.
					jni.MenuCommand(MENU_COMMAND_CANCEL, 0);
					mSearching = false;
					break;

				case ACTION_WAIT_SEARCH:
					   // wait for search result
					   if( mSearching ) {
						   // True means still searching; while jni.cancel is set the wait
						   // re-queues itself and pauses 100 ms between polls.
						   if( jni.WaitSearchResult() ){
			                   Log.d("PDFReader", "ACTION_WAIT_SEARCH");
							   
							   if( jni.cancel ) {
								   addAction(UserAction.obtain(ACTION_WAIT_SEARCH));
								   Thread.sleep( 100 );
							   }
						   }
						   else {
							   // False ends the search and stops further polling.
							   mSearching = false;   // Search complete
						   }
					   }
					   break;
                    
                case ACTION_DTAP_ZOOM:
                	{
						if( mMonkeyTest == false || jni.cancel ){
	                        XYAction cnt = (XYAction) action;
	                        jni.DoubleTapZoom( cnt.mX, cnt.mY );
	                        mZoomRatio = jni.GetZoomRatio();
	                        // A ratio under 120 after a double tap is recorded as fit screen.
	                        mZoomMode = (mZoomRatio<120) ? ACTION_FIT_SCREEN : ACTION_ZOOM_TO; 
                            
	                        delayGoogleZoomControlEnable();
						}
                        break;
					}
					
				case ACTION_SHOW_PROPERTY:
					jni.MenuCommand(MENU_COMMAND_DETAIL, 0);
					break;
					
				default:
					Log.e("PDFReader", "run() get Wrong Action:" + action);
					break;
				}
				
				// Flood mode slows the loop to one action per 500 ms.
				if (mMonkeyTest) {
					Thread.sleep(500);
				}
			}
			
		} catch (InterruptedException ex) {
			// An interrupt ends the worker without shutting the engine down.
			Log.d("PDFReader", "Exit Main thread");
		}
	}

	/**
	 * True from the start of a progress run until the bar hides at -1.
	 */
	public boolean isFileOpening() {
		return mProgress != PROGRESS_BAR_HIDE_VALUE;
	}

	public boolean isShowRendering() {
		return mShowRendering;
	}

	/**
	 * Accessors for views, menu ids and items. The MenuItem getters need onCreateOptionsMenu to
	 * have run, because mMenu is null before, and the toolbar getters need the toolbar.
	 */
	public TextView getCurrentPage() {
		return (TextView) findViewById(R.id.current_page);
	}

	public TextView getTotalPage() {
		return (TextView) findViewById(R.id.total_page);
	}

	public int getToolbarMenuId() {
		return R.id.toolbar_menu_id;
	}

	public int getContinuousMenuId() {
		return R.id.continuous_menu_id;
	}

	public int getReflowMenuId() {
		return R.id.reflow_menu_id;
	}

	public int getFitScreenMenuId() {
		return R.id.fit_screen_menu_id;
	}

	public int getFitWidthMenuId() {
		return R.id.fit_width_menu_id;
	}

	public int getGotoMenuId() {
		return R.id.goto_menu_id;
	}

	public int getPropertyMenuId() {
		return R.id.property_menu_id;
	}

	public int getAboutMenuId() {
		return R.id.about_menu_id;
	}

	public MenuItem getOpenMenu() {
		return mMenu.findItem(R.id.open_menu_id);
	}

	public MenuItem getToolbarMenu() {
		return mMenu.findItem(R.id.toolbar_menu_id);
	}

	public MenuItem getViewMenu() {
		return mMenu.findItem(R.id.view_menu_id);
	}

	public MenuItem getContinuousMenu() {
		return mMenu.findItem(R.id.continuous_menu_id);
	}

	public MenuItem getReflowMenu() {
		return mMenu.findItem(R.id.reflow_menu_id);
	}

	public MenuItem getZoomMenu() {
		return mMenu.findItem(R.id.zoom_menu_id);
	}

	public MenuItem getFitScreenMenu() {
		return mMenu.findItem(R.id.fit_screen_menu_id);
	}

	public MenuItem getFitWidthMenu()
	{
		return mMenu.findItem(R.id.fit_width_menu_id);
	}

	public MenuItem getGotoMenu()
	{
		return mMenu.findItem(R.id.goto_menu_id);
	}

	public MenuItem getSearchMenu()
	{
		return mMenu.findItem(R.id.search_menu_id);
	}

	public MenuItem getPropertyMenu()
	{
		return mMenu.findItem(R.id.property_menu_id);
	}

	public MenuItem getAboutMenu()
	{
		return mMenu.findItem(R.id.about_menu_id);
	}

	public MenuItem getDebugMenu()
	{
		return mMenu.findItem(R.id.pref_menu_id);
	}

	public View getToolbarFirst()
	{
		return mToolBar.mFirstBtn;
	}

	public View getToolbarPrevious()
	{
		return mToolBar.mPrevBtn;
	}

	public View getToolbarNext()
	{
		return mToolBar.mNextBtn;
	}

	public View getToolbarLast()
	{
		return mToolBar.mLastBtn;
	}

	public ExtendedZoomControls getZoomControls()
	{
		return mZoomControls;
	}

	/**
	 * Runs the same listener as a tap with a null view; the listener does not use its view
	 * argument.
	 */
	public void clickZoomControlsZoomIn(){
		if(null != mZoomControlsZoomIn)
			mZoomControlsZoomIn.onClick(null);
	}

	public void clickZoomControlsZoomOut(){
		if(null != mZoomControlsZoomOut)
			mZoomControlsZoomOut.onClick(null);
	}

	public View getMsgView()
	{
		return findViewById(R.id.message_view);
	}

	/**
	 * True while GotoActivity or the search input is open.
	 */
	public boolean SipIsShow()
	{
		return mSIPShow;
	}

	public boolean getSearchResult() {
		return mFind;
	}

	public int getSearchMatches() {
		return mMatchWords;
	}

	/**
	 * Queues one timer callback and sleeps jni.dura each round. While jni.cancel is set it may
	 * queue a search wait, then parks on mTimerSyncObj until notified. The loop ends only in that
	 * parked branch, once mExitProgram is set.
	 */
	private class TimerThread extends Thread
	{
		@Override
		public void run() 
		{
			final Object syncObj = mTimerSyncObj;
			JNIHost jni = jni_host;

			while(true)
			{
				try 
				{
					if(jni.cancel)
					{
						// Keeps search polling alive without the screen cache, since the worker's
						// own polling only continues while cancel is set.
						if(mSearching && (!mMonkeyTest) && (!mScreenCacheEnabled || mScreenCacheNotSupport))
							addAction(UserAction.obtain(ACTION_WAIT_SEARCH));

						// wait until woken up again, or leave once the program exits
						synchronized (syncObj)
						{
							if(!mExitProgram)
							{
								// updateSdCardView polls this flag for up to 2 seconds.
								mTimerThreadSuspend = true;
								syncObj.wait();
								mTimerThreadSuspend = false;
							}					
							
							// Checked after waking, so onDestroy's notify ends the thread.
							if(mExitProgram)
								break;
						}
					}
					
					// The timer code allows one queued entry, so a slow worker never collects more
					// than one pending callback.
					addAction(UserAction.obtain(ACTION_TIMER_CALLBACK));
					
					// The interval comes from the engine bridge and may change between rounds.
					Thread.sleep(jni.dura);
					
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
			Log.d("PDFReader", "BYE BYE Timer Thread");
			mTimerThreadExit = true;
		}	
	};

	/**
	 * Pointer and size actions with two coordinates.
	 */
	private static class XYAction extends UserAction {
		int mX;
		int mY;
		XYAction(int action, int x, int y) {
			super(action);
			mX = x;
			mY = y;
		}
		/**
		 * Codes 24, 28, 31 and 39 (move, resize, scroll-by, double-tap zoom) share one instance
		 * each; 23 and 25 (down, up) are new every call so no press or release is lost. Any other
		 * code gives null.
		 */
		public synchronized static UserAction obtain(int action, int x, int y) {
			XYAction ua = null;
			if(action >= 0 && 41 > action) {
				UserAction[][] preservedActions = mPreservedActions;
				switch(action) {
				case 24:
				case 28:
				case 31:
				case 39:
					if(null == preservedActions[action]) {
						preservedActions[action] = new XYAction[1];
						preservedActions[action][0] = new XYAction(action, x, y);
					}
					// A pending move, resize or double tap takes the newest coordinates, so the
					// queued entry acts on the latest position.
					ua = (XYAction)preservedActions[action][0];
					// a pending action 31 keeps its coordinates
					if(0 == ua.mRefCount || 31 != action) {
						ua.mX = x;
						ua.mY = y;
					}
					break;
				case 23:
				case 25:
					ua = new XYAction(action, x, y);
					break;
				default:
					Log.e("PDFReader", "XYAction.obtain() get Wrong Action:" + action);
				}
			}
			return ua;
		}
	}

	/**
	 * Base action with a code and a reference count equal to the number of queue entries holding
	 * it. The static pool keeps one shared instance per code for the kinds obtain handles.
	 */
	private static class UserAction {		
		/**
		 * Limits used by incReference: one entry for the codes listed there, ten for any other
		 * code.
		 */
		static final int SINGLETON_MAX_REFERENCE = 1;
		static final int NORMAL_MAX_REFERENCE = 10;

		UserAction(int action) { mAction = action; }
		
		/**
		 * Clears counts left in the pool, for example by a destroyed earlier instance.
		 */
		public synchronized static void initialize() {
			for(UserAction[] ua : mPreservedActions)
				if(ua != null && ua[0] != null)
					ua[0].mRefCount = 0;
		}
		
		/**
		 * Refuses at 10 references. Timer, zoom-to, move, resize, both scrolls, scroll-by, the
		 * four line moves, render, wait-search, double tap and properties allow one. Example: two
		 * quick line-down presses before the worker runs queue only one line-down.
		 */
		public synchronized boolean incReference() {
			if( mRefCount >= NORMAL_MAX_REFERENCE ) return false;
			switch(mAction) {
			case 1:
			case 9:
			case 24:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 38:
			case 39:
			case 40:
				if(mRefCount >= SINGLETON_MAX_REFERENCE) return false; // this actions can have 1 reference only. It deprecates the same action.
			}
			++mRefCount;
			return true;
		}
		
		/**
		 * Never goes below zero.
		 */
		public synchronized void decReference() {
			if(mRefCount > 0) --mRefCount;
		}
		
		int mRefCount = 0;
		
		/**
		 * Codes without data share one pooled instance each. Codes needing data (open, goto,
		 * zoom-to, find, pointer, bookmark, resize, scroll, double tap) and out-of-range codes
		 * give null, which addAction rejects.
		 */
		public static synchronized UserAction obtain(int action) {
			UserAction ua = null;
			if(action >= 0 && 41 > action) {
				UserAction[][] preservedActions = mPreservedActions;
				switch(action) { // action without arguments
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 7:
				case 8:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 22:
				case 26:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
				case 37:
				case 38:
				case 40:
					if(null == preservedActions[action]) {
						preservedActions[action] = new UserAction[1];
						preservedActions[action][0] = new UserAction(action);
					}
					ua = preservedActions[action][0];
					break;
				default:
					Log.e("PDFReader", "UserAction.obtain() get Wrong Action:" + action);
				}
			}
			return ua;
		}
		int mAction;
		/**
		 * One slot per code, filled on first use and shared by all instances of the activity.
		 */
		protected static final UserAction[][] mPreservedActions = new UserAction[41][];
	};

	/**
	 * Full-width password dialog at the top with the keyboard shown. OK stores the text and wakes
	 * the worker blocked in delayPasswordDialogShow; cancel wakes it with a null password and
	 * leaves the document.
	 */
	public class PasswordDialog extends Dialog 
	{
		
		public PasswordDialog(Context context)
		{
			super(context);
		}
		@Override
	    protected void onCreate(Bundle savedInstanceState) 
		{ 
			super.onCreate(savedInstanceState); 
			Window theWindow = getWindow();
			theWindow.requestFeature(Window.FEATURE_NO_TITLE);
			// Full screen matches the activity, and the window behind is dimmed.
			if(mFullScreen)
				theWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
											WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			else
				theWindow.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			theWindow.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
			setContentView(R.layout.password_dialog);   
			
			theWindow.setBackgroundDrawableResource(android.R.color.transparent);
			theWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			WindowManager.LayoutParams lp = theWindow.getAttributes();
			// Dims the window behind to half.
			lp.dimAmount = 0.5f;
			
			lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
			theWindow.setAttributes(lp);
			
			// Touching outside counts as cancel, so it also leaves the document.
			setCanceledOnTouchOutside(true);
			

			mOkClickListener = new View.OnClickListener()
			{
				public void onClick(View arg0) 
				{		
					// Clears the old page before the engine tries the password.
					sv.clearSurface();
					EditText pswd = (EditText) PasswordDialog.this.findViewById(R.id.password);
					if(pswd != null)
						mPassword = pswd.getText().toString();
					
					// Wakes the worker blocked in delayPasswordDialogShow, which then reads
					// mPassword.
					synchronized (mDlgSyncObj)
					{
						mDlgSyncObj.notify();
					}
					
					dismiss();
				}
			};
			
			EditText pswd = (EditText) findViewById(R.id.password);
			if(pswd != null)
			{
				pswd.setOnKeyListener(new View.OnKeyListener()
				{
					public boolean onKey(View v, int keyCode, KeyEvent event)
					{
						if (mOkClickListener == null)
						{
			                return false;
						}
						else if (keyCode == KeyEvent.KEYCODE_ENTER)
						{
			                // Enter acts as OK on key-up only; the key-down is consumed so it does
			                // not also reach other handlers.
			                if (event.getAction() == KeyEvent.ACTION_UP)
			                	mOkClickListener.onClick(mOkBtn);
			                return true;
						}
						
						return false;
					}
				});
			}
			
			
			mOkBtn = (Button) findViewById(R.id.password_btn);
			if(mOkBtn != null)
				mOkBtn.setOnClickListener(mOkClickListener);
			Button btn_cancel = (Button) findViewById(R.id.password_cancel_btn);
			if(btn_cancel != null)
			{
				btn_cancel.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						cancel();
					}
				});
			}
		}
		
		@Override
		public void onWindowFocusChanged(boolean hasFocus) 
		{
			super.onWindowFocusChanged(hasFocus);
			// Re-applies the full-screen layout 500 ms after gaining focus.
			if(hasFocus && mFullScreen) 
			{ 
				Runnable run = new Runnable() 
				{
					public void run() 
					{	
						PasswordDialog.this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					}
				};
				
				if(run != null)
					mTimerHandler.postDelayed(run, 500);	
			}
		}
		
		/**
		 * Cancels input: mPassword becomes null and mCancelPasswordInput suppresses the
		 * open-failed message. It wakes the worker, then returns to the picker, hiding the
		 * surface, or finishes the activity.
		 */
		@Override
		public void cancel()
		{
			Log.d("PDFReader", "PasswordDialog::cancel");
			super.cancel();
			mPassword = null;
			mCancelPasswordInput = true;
			synchronized (mDlgSyncObj)
			{
				mDlgSyncObj.notify();
			}
			
			if(mBackToFilePicker)
			{
				mBackToFilePicker = false;
				sv.setVisibility(View.INVISIBLE);
				showFilePicker();
			}
			else
			{
				finish();
			}
		}
		
		private Button mOkBtn = null;
		private View.OnClickListener mOkClickListener = null;
		
		/**
		 * Swallows the search key while asking for a password.
		 */
		@Override
		public boolean onSearchRequested() 
		{
			return true;
		}
	}

    /**
     * Dialog for typing a new search, with a filtered list of recent queries. It holds the
     * activity only through a weak reference and drops its cursor and adapter whenever it closes.
     */
    private static class SearchNewDialog extends Dialog {
        private WeakReference<ActPDFReader> mParent;
        private View.OnClickListener mOkClickListener = null;
        private ImageButton mOkBtn = null;
        private HtcListView mList = null;
        /**
         * Last scroll state of the list; 0 means idle. Highlights change only while idle.
         */
        private int mListScrollState = 0;
        private View mClearBtn = null;
        private EditText mSearchInput = null;
        private SuggestionAdapter mAdapter = null;
        private Filter mFilter = null;
        /**
         * Text of the suggestion drawn fully highlighted; null when none is.
         */
        private String mSuggestionString = null;

        public SearchNewDialog(ActPDFReader parent) {
            super(parent);
            mParent = new WeakReference<ActPDFReader>(parent);
        }

        /**
         * Hides the keyboard and closes the dialog, then saves the query to recent suggestions,
         * queues ACTION_FIND_TEXT and shows the progress dialog. A cleared activity reference just
         * closes the dialog.
         */
        private void searchNew() {
            ActPDFReader parent = mParent.get();
            if (null == parent) {
                dismiss();
                return;
            }

            InputMethodManager imm =
                (InputMethodManager)parent.getBaseContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);

            dismiss();

            // Remembered so DIALOG_SEARCH can show the same text after a hit.
            parent.mSearchText = mSearchInput.getText().toString();
            Log.d("PDFReader", "Search begin: " + parent.mSearchText);
            SearchRecentSuggestions suggestions =
                new SearchRecentSuggestions(parent, "com.htc.pdfreader.PdfSuggestionProvider", 1);
            suggestions.saveRecentQuery(parent.mSearchText, null);

            parent.addAction(StringAction.obtain(ACTION_FIND_TEXT, parent.mSearchText));

            // Set before showDialog because onPrepareDialog consumes it.
            parent.mProgressMessage =
                    String.format(parent.getString(R.string.msg_search_wait), parent.mSearchText);
            parent.showDialog(DIALOG_PROGRESS);

            if (parent.mMonkeyTest) {
                parent.delayProgressDialogHide(20000);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Window theWindow = getWindow();
            theWindow.requestFeature(Window.FEATURE_NO_TITLE);

            // Unlike searchNew, this reads the activity without a null check.
            if (mParent.get().mFullScreen) {
                theWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                theWindow.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                                   WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            theWindow.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
            setContentView(R.layout.search_new_dialog);

            theWindow.setBackgroundDrawableResource(android.R.color.transparent);
            theWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT);
            WindowManager.LayoutParams svLayoutParams = theWindow.getAttributes();
            svLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
            theWindow.setAttributes(svLayoutParams);

            // Touching outside the dialog cancels it, which also releases the cursor.
            setCanceledOnTouchOutside(true);

            mOkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchNew();
                }
            }; // new View.OnClickListener()

            mSearchInput = (EditText)findViewById(R.id.search_src_text);
            if (null != mSearchInput) {
                mSearchInput.setOnKeyListener(
                        new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (null != mOkClickListener) {
                                    // Enter starts the search only on key-up and only with text;
                                    // an empty Enter is still consumed.
                                    if (keyCode==KeyEvent.KEYCODE_ENTER) {
                                        if (event.getAction() == KeyEvent.ACTION_UP &&
                                                mSearchInput.length()>0)
                                            mOkClickListener.onClick(mOkBtn);
                                        return true;
                                    }
                                }
                                return false;
                            }
                        }); // new View.OnKeyListener()

                mSearchInput.addTextChangedListener(
                        new TextWatcher() {
                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Typing shows the clear button and enables the search button at
                                // full alpha. Empty input hides the clear button and disables the
                                // button at alpha 0x32.
                                if (mSearchInput.getText().length() > 0) {
                                    if ((null != mClearBtn) &&
                                            (mClearBtn.getVisibility() != View.VISIBLE)) {
                                        mClearBtn.setVisibility(View.VISIBLE);
                                    }
                                    if (null != mOkBtn) {
                                        if (!mOkBtn.isEnabled()) {
                                            mOkBtn.setEnabled(true);
                                            mOkBtn.setAlpha(0xff);
                                        }
                                        if (!mOkBtn.isFocusable()) {
                                            mOkBtn.setFocusable(true);
                                        }
                                    }
                                } else {
                                    if ((null != mClearBtn) &&
                                            (mClearBtn.getVisibility() != View.INVISIBLE)) {
                                        mClearBtn.setVisibility(View.INVISIBLE);
                                    }
                                    if (null != mOkBtn) {
                                        if (mOkBtn.isEnabled()) {
                                            mOkBtn.setEnabled(false);
                                            mOkBtn.setAlpha(0x32);
                                        }
                                        if (mOkBtn.isFocusable()) {
                                            mOkBtn.setFocusable(false);
                                        }
                                    }
                                }

                                // Re-filters the suggestions with the current input.
                                if (null != mFilter)
                                        mFilter.filter(mSearchInput.getText());
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                                      int count) {
                            }
                        }); // new TextWatcher()

                // The keyboard follows focus: it shows with focus and hides without it.
                mSearchInput.setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                InputMethodManager imm =
                                        (InputMethodManager) mParent.get().getBaseContext()
                                            .getSystemService(INPUT_METHOD_SERVICE);
                                if (hasFocus) {
                                    imm.showSoftInput(mSearchInput, 0);
                                    // Forget the remembered suggestion once the input has focus.
                                    mSuggestionString = null;
                                } else {
                                    imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
                                }
                            }
                        }); // new OnFocusChangeListener()
            } // if null != mSearchInput

            mOkBtn = (ImageButton)findViewById(R.id.search_btn);
            if (null != mOkBtn) {
                mOkBtn.setOnClickListener(mOkClickListener);

                View searchPanel = findViewById(R.id.search_panel);
                if (null != searchPanel) {
                    // Taps in a 100×100 area at the panel's origin go to the search button.
                    searchPanel.setTouchDelegate(
                            new TouchDelegate(new Rect(0, 0, 100, 100), mOkBtn));
                }
            }

            mList = (HtcListView)findViewById(R.id.suggestion_list);
            if (null != mList) {
                mList.setFocusableInTouchMode(true);
                // The list may take focus in touch mode; gaining focus highlights the selected
                // row.
                mList.setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if ((null != mAdapter) && hasFocus) {
                                    mAdapter.workaroundSuggestionFocus(mList.getSelectedView());
                                }
                            }
                        });
                mList.setOnScrollListener(
                        new HtcAbsListView.OnScrollListener () {
                            @Override
                            public void onScroll(HtcAbsListView view, int firstVisibleItem
                                    , int visibleItemCount, int totalItemCount) { }
                            @Override
                            public void onScrollStateChanged(
                                    HtcAbsListView view, int scrollState) {
                                // Scrolling drops the highlight of a touched row.
                                mListScrollState = scrollState;
                                if (null != mAdapter &&
                                        mListScrollState != 0) {
                                    mAdapter.resetTouchSuggestion();
                                }
                            }
                        }); // new HtcAbsListView.OnScrollListener ()
            }

            mClearBtn = findViewById(R.id.search_input_clear);
            if (null != mClearBtn) {
                mClearBtn.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing the input keeps the dialog open with the keyboard up.
                                mSearchInput.setText("");
                                mClearBtn.setVisibility(View.INVISIBLE);
                                InputMethodManager imm =
                                        (InputMethodManager) mParent.get().getBaseContext()
                                            .getSystemService(INPUT_METHOD_SERVICE);
                                imm.showSoftInput(mSearchInput, 0);
                            }
                        }); // new View.OnClickListener()
            }
        } // onCreate()

        /**
         * Re-applies the full-screen layout 500 ms after gaining focus, as the other dialogs do.
         */
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            ActPDFReader parent = mParent.get();
            if (hasFocus && parent.mFullScreen) {
                Runnable run = new Runnable() {
                            public void run() {
                                // Re-apply the full-screen layout of the dialog window.
                                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                                      WindowManager.LayoutParams.MATCH_PARENT);
                            }
                        }; // Runnable
                if (null != run)
                    parent.mTimerHandler.postDelayed(run, 500);
            }
        } // onWindowFocusChanged

        /**
         * Builds the adapter on first start after each release, querying all suggestions with an
         * empty string. If the weak reference was cleared it falls back to the owner activity.
         */
        @Override
        protected void onStart() {
            super.onStart();

            if (null == mList) {
                Log.e("PDFReader", "list not found");
                return;
            }

            if (null == mAdapter) {
                mSuggestionString = null;

                ActPDFReader parent = mParent.get();
                if (null == parent) {
                    Log.e("PDFReader", "reader is null!");
                    mParent = new WeakReference<ActPDFReader>((ActPDFReader)getOwnerActivity());
                    parent = mParent.get();
                    if (null == parent) {
                        Log.e("PDFReader", "reader is still null!");
                        return;
                    }
                }
                mAdapter = new SuggestionAdapter(parent.getApplicationContext(),
                                                 getSuggestions(""), this);
                if (null != mAdapter) {
                    mFilter = mAdapter.getFilter();

                    mList.setAdapter(mAdapter);
                    mList.setOnItemClickListener(mAdapter);
                    mList.setOnItemSelectedListener(mAdapter);
                }
            }
        } // onStart()

        /**
         * Closes the adapter's cursor and detaches it. dismiss, cancel and hide all call this, and
         * onStart builds a new adapter next time.
         */
        private void releaseResource() {
            if (null != mAdapter) {
                if (null != mAdapter.getCursor())
                    mAdapter.getCursor().close();
                mAdapter = null;
                mFilter = null;
            }
            mList.setAdapter(null);
            mList.setOnItemClickListener(null);
            mList.setOnItemSelectedListener(null);
        } // releaseResource()

        @Override
        public void dismiss() {
            super.dismiss();
            releaseResource();
        }

        @Override
        public void cancel() {
            super.cancel();
            releaseResource();
        }

        @Override
        public void hide() {
            super.hide();
            releaseResource();
        }

        /**
         * The search key closes this dialog instead of opening another.
         */
        @Override
        public boolean onSearchRequested() {
            dismiss();
            return true;
        } // onSearchRequested()

        /**
         * Queries the suggestion provider at its search-suggest path with the query as the single
         * selection argument and one projected column. A RuntimeException from the resolver gives
         * null, which the adapter accepts as an empty list.
         */
        private Cursor getSuggestions(String query) {
            StringBuilder     queryString = new StringBuilder(SearchManager.SUGGEST_URI_PATH_QUERY);
            StringBuilder     uriString   = new StringBuilder(ContentResolver.SCHEME_CONTENT);
            String[]          queryArgs   = new String[1];
            String[]          projectionArgs = new String[1];
            Cursor            ret = null;
            ActPDFReader      parent = mParent.get();

            uriString.append("://");
            uriString.append("com.htc.pdfreader.PdfSuggestionProvider");
            uriString.append("/");
            uriString.append(queryString);

            projectionArgs[0] = SearchManager.SUGGEST_COLUMN_QUERY;

            queryArgs[0] = query;

            try {
                ret = parent.getContentResolver().query(Uri.parse(uriString.toString()),
                                                        projectionArgs, "?", queryArgs, null);
            } catch (RuntimeException e) {
                Log.w("PDFReader", " getSuggestions exception " + e.toString());
                ret = null;
            } // try{}catch(){}

            return(ret);
        } // getSuggestions()

        /**
         * Draws suggestions, highlighting the part that matches the input and the row in focus or
         * being touched, and runs the search when a row is clicked.
         */
        public static class SuggestionAdapter extends CursorAdapter implements
                           HtcAdapterView.OnItemClickListener,
                           HtcAdapterView.OnItemSelectedListener {
            /**
             * Rows highlighted by selection and by touch; they are restored to plain match
             * colouring when the highlight moves.
             */
            private TextView            mPrevSuggestion    = null;
            private TextView            mTouchSuggestion   = null;
            private WeakReference<SearchNewDialog> mParent;

            SuggestionAdapter(Context context, Cursor c, SearchNewDialog parent) {
                super(context, c);
                mParent = new WeakReference<SearchNewDialog>(parent);
            }

            private class ItemViewHolder {
                TextView       suggestion;
            } // class ItemViewHolder()

            /**
             * Remembers the selected row's text when the list gains focus, so bindView draws it
             * highlighted.
             */
            public void workaroundSuggestionFocus(View srcView) {
                if (null != srcView) {
                    ItemViewHolder tag = (ItemViewHolder)srcView.getTag();
                    if (null != tag)
                        mParent.get().mSuggestionString = tag.suggestion.getText().toString();
                }
            }

            /**
             * Restores match colouring to a row. Example: input "ab" and suggestion "Tab key"
             * match at index 1 after lower-casing, so characters 1 to 3 get the coloured spans.
             */
            private void resetSuggestionColor(TextView suggestion) {
                if (null != suggestion) {
                    SearchNewDialog parent = mParent.get();
                    String suggestionString = suggestion.getText().toString();
                    int wordsLength = parent.mSearchInput.getText().length();
                    int wordPosition = suggestionString.toLowerCase().indexOf(
                                       parent.mSearchInput.getText().toString().toLowerCase());
                    if (wordsLength > 0 && wordPosition > -1) {
                        SpannableString displayString = new SpannableString(suggestionString);
                        displayString.setSpan(new ForegroundColorSpan(0xffffffff),
                                              wordPosition, wordPosition+wordsLength,
                                              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        displayString.setSpan(new BackgroundColorSpan(0xff7fb118),
                                              wordPosition, wordPosition+wordsLength,
                                              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        suggestion.setText(displayString);
                    } else {
                        suggestion.setText(suggestionString);
                    }
                }
            }

            /**
             * Ends the touch highlight.
             */
            private void resetTouchSuggestion() {
                resetSuggestionColor(mTouchSuggestion);
                mTouchSuggestion = null;
            }

            /**
             * Ends the selection highlight and forgets the remembered suggestion.
             */
            private void resetPrevSuggestion() {
                resetSuggestionColor(mPrevSuggestion);
                mPrevSuggestion = null;
                mParent.get().mSuggestionString = null;
            }

            /**
             * With an idle, focused list and nothing remembered, the first row bound becomes the
             * remembered one. The remembered row is drawn all highlighted, other rows only their
             * match, and the previous highlight is reset at the end.
             */
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                SearchNewDialog parent = mParent.get();
                ItemViewHolder itemViewHolder = (ItemViewHolder)view.getTag();
                String suggestion =
                    cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));
                int wordsLength = parent.mSearchInput.getText().length();
                int wordPosition = suggestion.toLowerCase().indexOf(
                                     parent.mSearchInput.getText().toString().toLowerCase());

                if (parent.mListScrollState == 0 &&
                                            parent.mList.hasFocus() && null == parent.mSuggestionString) {
                    parent.mSuggestionString = suggestion;
                }

                if (null != parent.mSuggestionString &&
                        0 == parent.mSuggestionString.compareTo(suggestion)) {
                    SpannableString displayString = new SpannableString(suggestion);
                    displayString.setSpan(new ForegroundColorSpan(0xffffffff),
                                          0, suggestion.length(),
                                          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemViewHolder.suggestion.setText(displayString);
                    mPrevSuggestion = itemViewHolder.suggestion;
                } else if (wordsLength > 0 && wordPosition > -1) {
                    SpannableString displayString = new SpannableString(suggestion);
                    displayString.setSpan(new ForegroundColorSpan(0xffffffff),
                                          wordPosition, wordPosition+wordsLength,
                                          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    displayString.setSpan(new BackgroundColorSpan(0xff7fb118),
                                          wordPosition, wordPosition+wordsLength,
                                          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemViewHolder.suggestion.setText(displayString);
                } else {
                    itemViewHolder.suggestion.setText(suggestion);
                }

                resetPrevSuggestion();
            } // bindView()

            /**
             * Inflates a row with the activity's context, stores a view holder in its tag and
             * highlights the row on touch-down while the list is idle. It returns false so the
             * list still handles the click.
             */
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                final SearchNewDialog owner = mParent.get();
                View       result = LayoutInflater.from(
                        (Context)owner.mParent.get()).inflate(R.layout.search_suggestion_item, null);

                ItemViewHolder itemViewHolder = new ItemViewHolder();
                itemViewHolder.suggestion = (TextView)result.findViewById(R.id.suggestion);

                result.setTag(itemViewHolder);
                result.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN &&
                                    owner.mListScrollState == 0) {
                                ItemViewHolder itemViewHolder = (ItemViewHolder)v.getTag();
                                String suggestion = itemViewHolder.suggestion.getText().toString();
                                SpannableString displayString = new SpannableString(suggestion);
                                displayString.setSpan(new ForegroundColorSpan(0xffffffff),
                                                      0, suggestion.length(),
                                                      Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                itemViewHolder.suggestion.setText(displayString);
                                mTouchSuggestion = itemViewHolder.suggestion;
                            }
                            return false;
                        }
                    }); // new View.OnTouchListener()
                return(result);
            } // newView()

            // Called when CursorFilter is enabled through widget, like EditText, AutoCompleteTextView.
            @Override
            public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
                // Uses a filter query provider if one is set; otherwise queries the suggestion
                // provider, treating a null constraint as empty.
                Cursor      results = null;

                if (getFilterQueryProvider() != null) {
                    results = getFilterQueryProvider().runQuery(constraint);
                } else {
                    if (null == constraint)
                        constraint = "";
                    results = mParent.get().getSuggestions(constraint.toString());
                }

                return (results);
            }

            /**
             * Clicking a suggestion copies it into the input and runs the search as if the button
             * were pressed.
             */
            @Override
            public void onItemClick(HtcAdapterView<?> list, View view, int position, long id) {
                ItemViewHolder itemViewHolder = (ItemViewHolder)view.getTag();
                SearchNewDialog parent = mParent.get();
                if (null != itemViewHolder &&
                        null != itemViewHolder.suggestion) {
                    parent.mSearchInput.setText(itemViewHolder.suggestion.getText().toString());
                    parent.mOkClickListener.onClick(parent.mOkBtn);
                }
            }

            @Override
            public void onItemSelected(HtcAdapterView<?> list, View view, int position, long id) {
                SearchNewDialog parent = mParent.get();
                // The first position is ignored while the list has no focus.
                if (0 != position || parent.mList.hasFocus()) {
                    resetPrevSuggestion();
                    ItemViewHolder itemViewHolder = (ItemViewHolder)view.getTag();
                    parent.mSuggestionString = itemViewHolder.suggestion.getText().toString();
                    mPrevSuggestion = itemViewHolder.suggestion;
                }
            } // onItemSelected()

            /**
             * Keeps a row that is also the touched one highlighted; otherwise clears the selection
             * highlight.
             */
            @Override
            public void onNothingSelected(HtcAdapterView<?> list) {
                if (mPrevSuggestion == mTouchSuggestion)
                    mPrevSuggestion = null;
                else
                    resetPrevSuggestion();
            }
        } // class SuggestionAdapter()
    } // class SearchNewDialog()

    /**********************************************************************/
    /**                    Search Dialog                                  */
    /**********************************************************************/
    private class SearchDialog extends Dialog {
        /**
         * Shown after a hit, offering find forward and back for mSearchText. Switching direction
         * restarts the search with ACTION_FIND_TEXT, while keeping the direction sends
         * ACTION_FIND_NEXT. Example: forward, then back, restarts backwards; pressing back again
         * continues backwards.
         */
        private View.OnClickListener mForwardListener = null;
        private View.OnClickListener mBackListener = null;

        private ImageButton mForwardBtn = null;
        private ImageButton mBackBtn  = null;
        private View mClearBtn = null;
        private EditText mSearchInput  = null;

        public SearchDialog(Context context) {
            super(context);
        }

        /**
         * Closing forgets the search text and moves the page indicator back to the top.
         */
        private void movePageCtrlBack() {
            mSearchText = null;
            if(mPageCtrlLP.topMargin!=0) {
                mPageCtrlLP.topMargin = 0;
                frameLayout.updateViewLayout(mPageCtrl, mPageCtrlLP);
            }
        }

        /**
         * Each press shows the progress dialog with the wait message; in flood mode it closes
         * itself after 20 seconds.
         */
        private void searchBack() {
            Log.d("PDFReader", "Search backward");
            if (backwardsEnabled)
                addAction(UserAction.obtain(ACTION_FIND_NEXT));
            else {
                backwardsEnabled = true;
                addAction(StringAction.obtain(ACTION_FIND_TEXT, mSearchText));
            }
            // The message is set before showDialog(DIALOG_PROGRESS) so it is in place when dialog 1 is shown.
            mProgressMessage = String.format(getString(R.string.msg_search_wait), mSearchText);
            showDialog(DIALOG_PROGRESS);

            if(mMonkeyTest)
                delayProgressDialogHide(20000);
        }
        private void searchForward() {
            Log.d("PDFReader", "Search forward");
            if (backwardsEnabled) {
                backwardsEnabled = false;
                addAction(StringAction.obtain(ACTION_FIND_TEXT, mSearchText));
            } else
                addAction(UserAction.obtain(ACTION_FIND_NEXT));
            mProgressMessage = String.format(getString(R.string.msg_search_wait), mSearchText);
            showDialog(DIALOG_PROGRESS);

            if(mMonkeyTest)
                delayProgressDialogHide(20000);
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Window theWindow = getWindow();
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
            theWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams wmlp = theWindow.getAttributes();
            // Dims the page behind only slightly, and the keyboard stays hidden.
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
            // Touching the input closes this dialog and opens the new-search dialog instead.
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
                // Taps in a 100×100 area at the panel's origin go to the button.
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
            // The clear button also switches to a new search rather than clearing text here.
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

        /**
         * Showing pushes the page indicator down by 60 px, the same as DIALOG_SEARCH_MAX_HEIGHT,
         * so the dialog does not cover it; the layout is updated only when the margin changes.
         */
        @Override
        public void show() {
            super.show();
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

        /**
         * The search key closes this dialog.
         */
        @Override
        public boolean onSearchRequested() {
            dismiss();
            return true;
        }
    };

    /*********************************************************************************************
     * Tool Bar
     *********************************************************************************************/
    public static class HTCCommandBar extends LinearLayout {
        /**
         * Bottom toolbar with first, previous, next and last buttons that queue page actions. It
         * holds the activity only through a weak reference. delayPageCtrlShow reads the buttons
         * directly to enable or dim them.
         */
        private WeakReference<ActPDFReader> mParent;
        private ImageButton            mFirstBtn;
        private ImageButton            mPrevBtn;
        private ImageButton            mNextBtn;
        private ImageButton            mLastBtn;

        public HTCCommandBar(ActPDFReader activity) {
            // Built with the application context; the activity is reached through mParent.
            super(activity.getApplicationContext());
            mParent = new WeakReference<ActPDFReader>(activity);
            LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.tool_bar, this, true);

            // One listener serves all four buttons, switching on the view id.
            View.OnClickListener navListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null != v) {
                            ActPDFReader theReader = (ActPDFReader)mParent.get();
                            switch(v.getId()) {
                            case R.id.first_btn:
                                theReader.addAction(UserAction.obtain(ACTION_FIRST_PAGE));
                                break;
                            case R.id.previous_btn:
                                theReader.addAction(UserAction.obtain(ACTION_PREV_PAGE));
                                break;
                            case R.id.next_btn:
                                theReader.addAction(UserAction.obtain(ACTION_NEXT_PAGE));
                                break;
                            case R.id.last_btn:
                                theReader.addAction(UserAction.obtain(ACTION_LAST_PAGE));
                                break;
                            default:
                                break;
                            }
                        }
                    }
                };

            // Each button's panel enlarges its tap area through a TouchDelegate: 100×100 for first
            // and last, 250×100 for previous and next.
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
