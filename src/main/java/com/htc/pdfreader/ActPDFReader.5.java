package com.htc.pdfreader;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

public class ActPDFReader extends Activity implements Runnable {

    /**
     * Reset to 0 each time a new document is opened.
     */
    public int mFakePage = 0;


    public static boolean mShowBackdoor = false;
    public static int mDebugFlags = 0;
    public static boolean mAutoTest = false;

    private Menu mMenu;

    private String phoneStorageStatus;

    public JNIHost jni_host = null;
    public PdfSurface sv = null;

    private boolean mFileOpening = false;

    // menu, dialog related variables

    private int mGotoRequestPage = -1; // goto page from user input

    private String mProgressMessage = null;

    private String mSearchText = null;

    private boolean mShowWarningSkipDrawingReflow = true;

    public boolean mScreenCacheEnabled = false;
    public boolean mScreenCacheNotSupport = false;

    private boolean mBackToFilePicker = false;
    private boolean mIsOpenFile = false;


    private String mCurrentFile = null;
    private boolean mNeedToCheckAfterOpenFile = true;

    public int mViewModeId = R.id.continuous_menu_id;

    /**
     * 10 is fit screen and 11 is fit width. Any other value is shown as a zoom-to setting in the
     * menu.
     */
    private int mZoomMode = 9;

    /**
     * 0 means not yet checked, and doOpen refreshes it in that case. 1 and 2 both count as the SD
     * card being usable.
     */
    private int mSdCardStatus = 0;

    /**
     * While set, view-mode menu items do nothing, and touch and scroll input is queued as actions
     * instead of going straight to jni_host.
     */
    private boolean mMonkeyTest = true;

    private boolean mSIPShow = false;

    private boolean mFind = true;
    private int mMatchWords = 0;


    private static class IntAction extends UserAction {
        IntAction(int id, int number) {
            super(id);
            mNumber = number;
        }

        int mNumber;

        /**
         * Ids 9, 29 and 30 share one pooled instance per id, and each call overwrites its mNumber,
         * so an action obtained earlier with the same id now carries the new number. Ids 6 and 27
         * get a fresh object each time, so several can be queued with different numbers. Any other
         * id, or one outside 0..40, yields null.
         */
        public static synchronized UserAction obtain(int id, int number) {
            IntAction tIntAction = null;
            // The id indexes mPreservedActions, so only 0 through 40 are accepted.
            if (id >= 0 && 41 > id) {
                UserAction[][] tUserAction = mPreservedActions;
                switch (id) {
                // don't use Object Pool
                case 6:
                case 27:
                    tIntAction = new IntAction(id, number);
                    break;
                // use Object Pool
                case 9:
                case 29:
                case 30:
                    if (tUserAction[id] == null) {
                        tUserAction[id] = new IntAction[1];
                        tUserAction[id][0] = new IntAction(id, number);
                    }
                    tIntAction = (IntAction) tUserAction[id][0];
                    tIntAction.mNumber = number;
                    break;
                default:
                    Log.e("PDFReader", "IntAction.obtain() get Wrong Action:"
                            + id);
                }
            }

            return tIntAction;
        }

    }

    private static class StringAction extends UserAction {
        StringAction(int id, String word) {
            super(id);
            mString = word;
        }

        String mString;

        /**
         * Ids 0 and 21 each reuse a single pooled instance whose mString is overwritten on every
         * call. Every other id yields null after logging.
         */
        public static synchronized UserAction obtain(int id, String word) {
            StringAction tStringAction = null;
            if (id >= 0 && 41 > id) {
                UserAction[][] tUserAction = mPreservedActions;
                switch (id) {
                case 0:
                case 21:
                    if (tUserAction[id] == null) {
                        tUserAction[id] = new StringAction[1];
                        tUserAction[id][0] = new StringAction(id, word);
                    }
                    tStringAction = ((StringAction) tUserAction[id][0]);
                    tStringAction.mString = word;
                    break;
                default:
                    Log.e("PDFReader", "StringAction.obtain() get Wrong Action:"
                            + id);
                }
            }

            return tStringAction;

        }
    }

    private HTCCommandBar mToolBar = null;

    private boolean mToolBarOn = false;

    private int mZoomRatio = 30;

    private int mCurrentPage = -1;
    private int mTotalPage = -1;

    private boolean mHasBookmark = false;

    /**
     * Blocks repeated menu key-down events until the key is released.
     */
    private boolean mMenuDown = false;

    private int mLaunchStatus = -1;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = null;

        mi = mMenu.findItem(mViewModeId);
        if (mi != null) {
            mi.setChecked(true);
        }

        // A file only counts as opened once its name is set and no open is still in progress.
        boolean opened = false;
        if (mCurrentFile != null && !mFileOpening)
            opened = true;

        Log.e("PDFReader", "opened " + opened);

        mi = mMenu.findItem(R.id.open_menu_id);
        if (mi != null) {
            // Opening needs no open in progress and either a usable SD card or mounted phone
            // storage.
            mi.setEnabled(!mFileOpening
                    && (mSdCardStatus == 1
                            || mSdCardStatus == 2 || phoneStorageStatus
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
            // Zoom does not apply in reflow mode, so the item is hidden there rather than
            // disabled.
            if (mViewModeId == R.id.reflow_menu_id) {
                mi.setVisible(false);
            } else {
                mi.setVisible(true);
            }
        }

        switch (mZoomMode) {
        case 10:
            mi = mMenu.findItem(R.id.fit_screen_menu_id);
            if (mi != null) {
                mi.setChecked(true);
            }
            break;
        case 11:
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
            // The preference screen is reachable only while mShowBackdoor is set.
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
            mIsOpenFile = true;
            mBackToFilePicker = true;
            showFilePicker();

            return true;

        case R.id.toolbar_menu_id:
            // The new state is taken from the toolbar's current visibility, so each selection
            // toggles it.
            mToolBarOn = (mToolBar.getVisibility() == View.GONE);
            mToolBar.setVisibility(mToolBarOn ? View.VISIBLE : View.GONE);

            menuItem.setTitle(mToolBarOn ? R.string.toolbaroff_menu
                    : R.string.toolbar_menu);
            return true;

        case R.id.view_menu_id:
            showDialog(9);
            return true;

        case R.id.single_page_menu_id:
            if (mMonkeyTest)
                return true;
            mViewModeId = menuItem.getItemId();
            addAction(UserAction.obtain(14));
            return true;

        case R.id.continuous_menu_id:
            if (mMonkeyTest)
                return true;
            mViewModeId = menuItem.getItemId();
            addAction(UserAction.obtain(15));
            return true;

        case R.id.reflow_menu_id:
            // The reflow warning is shown before the mMonkeyTest check, so it appears even when
            // the mode is left unchanged.
            if (mShowWarningSkipDrawingReflow)
                showDialog(11);
            if (mMonkeyTest)
                return true;
            mViewModeId = menuItem.getItemId();
            addAction(UserAction.obtain(16));
            return true;

        case R.id.full_screen_menu_id:
            // The checked state is flipped first, and the window flag then follows the new state.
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
            showDialog(10);
            return true;


        case R.id.goto_menu_id:
            // mSIPShow stops a second goto or search screen from opening until the window regains
            // focus and clears the flag. While it is set, the item falls through to the
            // superclass.
            if (!mSIPShow) {
                Log.d("PDFReader", "enable SIP show");
                mSIPShow = true;
                int[] gotos = new int[2];
                // GotoActivity receives the total page count first and the current page second.
                gotos[0] = mTotalPage;
                gotos[1] = jni_host.GetCurrentPageNumber();
                this.startActivityForResult(
                    new Intent(
                            this,
                            com.htc.pdfreader.GotoActivity.class)
                    .putExtra("goto", gotos), 103);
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

        case R.id.property_menu_id:
            addAction(UserAction.obtain(40));
            return true;

        case R.id.about_menu_id:
            showDialog(2);
            return true;

        case R.id.pref_menu_id:
            this.startActivityForResult(new Intent(this,
                    com.htc.pdfreader.PdfPreference.class),
                    101);
            return true;
        case R.id.fit_screen_menu_id:
            addAction(UserAction.obtain(10));
            return true;
        case R.id.fit_width_menu_id:
            addAction(UserAction.obtain(11));
            return true;

        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onSearchRequested() {
        showDialog(8);
        return true;
    }

    @Override
    public void onNewIntent(Intent aIntent) {
        super.onNewIntent(aIntent);
        Log.d("PDFReader", "onNewIntent=" + aIntent);

        String action = aIntent.getAction();

        if (action != null) {
            // A search intent runs the query. Any other intent, including one with no action, is
            // tried as a document to open.
            if (Intent.ACTION_SEARCH.compareTo(action) == 0) { //query, it's  a search
                Log.d("PDFReader", "onNewIntent doSearchQuery");
                doSearchQuery(aIntent);
            } else if (openByMimeType(aIntent)) {
                mLaunchStatus = 2;
            }
        } else {
            if (openByMimeType(aIntent)) {
                mLaunchStatus = 2;

            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mSIPShow && hasFocus) { // disable SIP
            mSIPShow = false;
            Log.d("PDFReader", "disable SIP show");
        }
    }

    private void doSearchQuery(Intent intent) {
        String searchText = intent.getStringExtra(SearchManager.QUERY);
        Log.d("PDFReader", "doSearchQuery: " + searchText);

        // The query is added to recent suggestions before the search is queued.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                "com.htc.pdfreader.PdfSuggestionProvider",
                1);
        suggestions.saveRecentQuery(searchText, null);

        // save search text for later.(dialog)
        mSearchText = searchText;

        addAction(StringAction.obtain(21, searchText));
        mProgressMessage = String.format(getString(R.string.msg_search_wait),
                searchText);
        showDialog(1);

        // With mMonkeyTest set, the progress dialog is hidden after 20 seconds.
        if (mMonkeyTest)
            delayProgressDialogHide(20000);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("PDFReader", "onActivityResult " + requestCode + " result " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 100: {
                    // Setup is run again after the file picker returns, and the surface is made
                    // visible if it was hidden while picking.
                    executeMyOnCreate();
                    if (sv.getVisibility() == SurfaceView.INVISIBLE) {
                        sv.setVisibility(SurfaceView.VISIBLE);
                    }

                SharedPreferences sharedPref = getSharedPreferences("PdfUsability", MODE_PRIVATE);
                int type = sharedPref.getInt("sort_type", 0);
                int order = sharedPref.getInt("sort_order", 0);
                sharedPref.edit()
                .putInt("sort_type", data.getIntExtra("sort_type", type))
                .putInt("sort_order", data.getIntExtra("sort_order", order))
                .commit();

                    // Only the first returned file is opened. Picking the file that is already
                    // open does not reopen it.
                    String[] files = (data == null ? null : data
                        .getStringArrayExtra("output"));

                    if (files != null && files.length > 0) {
                        mBackToFilePicker = true;
                    if (mCurrentFile == null || mCurrentFile.compareTo(files[0]) != 0) {
                        // open a new

                        doOpen(files[0]);

                    }

                    } else {
                        Log.d("PDFReader", "no file to open");
                        // With nothing picked and no return to the picker pending, the activity
                        // finishes.
                        if (!mBackToFilePicker)
                            finish();

                    mFileOpening = false;
                }

                }
                break;
            case 103:
                    if (data != null) {
                    // Stored until onPdfSurfaceResize queues the jump. Values of 0 or less are
                    // never applied.
                    mGotoRequestPage = data.getIntExtra("goto", 0);
                    }
                break;
            case 101:
                    String enabledGridString = data == null ? null : data
                        .getStringExtra(getString(R.string.screen_cache_grid_pref));
                // A grid setting takes precedence. Memory allocation is only read when no grid
                // value came back.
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
            case 102:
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
            case 100:
                // A cancelled picker finishes the activity only when no return to the picker is
                // pending and MyFilePickerActivity.mEnterOnResult is set.
                if (!mBackToFilePicker && MyFilePickerActivity.mEnterOnResult) {
                    finish();
                }

                executeMyOnCreate();
                if (sv.getVisibility() == SurfaceView.INVISIBLE) {
                    sv.setVisibility(SurfaceView.VISIBLE);
                }
                mFileOpening = false;
                break;
            case 103:
                // Result code 200 from the goto screen or from request 104 reopens the search
                // dialog.
                if (resultCode == 200) {
                    onSearchRequested();
                }
                break;
            case 101:
                // A cancelled preference screen still re-applies the current debug flags.
                jni_host.SetDebugFlags(mDebugFlags);
                break;
            case 104:
                if (resultCode == 200) {
                    onSearchRequested();
                }
                break;
            }
        }
    }

    public void notifySearchResult(boolean find, int word, int page) {
        mFind = find;
        mMatchWords = word;

        // Every follow-up uses the same 500 ms delay as hiding the progress dialog.
        delayProgressDialogHide(500);

        if (!find) {
            // With no match found, the result dialog is shown only when word is above zero. The
            // count message is shown either way.
            if (word > 0) // show search result dialog
                delaySearchDialogShow(false, 500);
            delayMessageShow(String.format(getString(R.string.msg_search_done),
                    word), 500);

        } else {
            delaySearchDialogShow(true, 500);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

        case KeyEvent.KEYCODE_DPAD_UP:
            // With the toolbar hidden, the D-pad moves the view. Left and right with the toolbar
            // shown move focus to the toolbar instead.
            if (!mToolBarOn) {
                addAction(UserAction.obtain(17));
            }
            break;

        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (!mToolBarOn) {
                addAction(UserAction.obtain(19));
            } else if (!mToolBar.hasFocus()) {
                mToolBar.requestFocus();
            }
            break;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (!mToolBarOn) {
                addAction(UserAction.obtain(20));
            } else if (!mToolBar.hasFocus()) {
                mToolBar.requestFocus();
            }
            break;

        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (!mToolBarOn) {
                addAction(UserAction.obtain(18));
            }
            break;

        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_R:
        case KeyEvent.KEYCODE_ENTER:
            onCniBackgroundRendering();
            break;

        case KeyEvent.KEYCODE_MENU:
            if (mMenuDown) {
                return true;
            }
            mMenuDown = true;
            break;

        case KeyEvent.KEYCODE_BACK:
            // In auto-test mode, back goes straight to the superclass.
            if (mAutoTest) {
                break;
            }
            // Back is swallowed while a file is opening.
            if (mFileOpening)
                return true;

            // The first back press returns to the file picker if storage is available.
            // mBackToFilePicker is cleared so the next press can leave.
            if (mBackToFilePicker
                    && (mSdCardStatus == 1
                            || mSdCardStatus == 2 || phoneStorageStatus
                                .equals(android.os.Environment.MEDIA_MOUNTED))) {
                mBackToFilePicker = false;
                showFilePicker();
                return true;
            }
            // Set before the superclass handles back, so MyFilePickerActivity can see it.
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

    private void doOpen(String fileName) {
        Log.d("PDFReader", "doOpen=" + fileName);

        // Status 0 means it has not been read yet, so it is refreshed before being checked.
        if (mSdCardStatus == 0) {
            updateSdCardStatus();
        }

        if (mSdCardStatus != 1
                && mSdCardStatus != 2) {
            // check if file locate in SDCARD
            String SdCardDir = android.os.Environment
                    .getExternalStorageDirectory().toString();
            Log.d("PDFReader", "check if file locate on " + SdCardDir);
            // Without a usable SD card, a file under the external storage directory is refused.
            // Other paths still open.
            if (fileName.startsWith(SdCardDir)) {
                Log.d("PDFReader",
                        "can not open SD card's file if SD card is not available");
                updateSdCardView(false);
                return;
            } else {
                updateSdCardView(true);
            }

        }

        // Per-document state is reset before the open is queued, so stale page counts and
        // bookmarks are not carried over.
        mHasBookmark = false;

        mNeedToCheckAfterOpenFile = true;

        mCurrentPage = -1;
        mTotalPage = -1;

        mFakePage = 0;

        // The progress bar and title change only if the open action was accepted.
        if (addAction(StringAction.obtain(0, fileName))) {
            showProgressBar(10);
            setupTitle(fileName);
        }

    }


    private final Object mMainSyncObj = new Object();

    /**
     * Wakes one thread waiting on mMainSyncObj.
     */
    public void wakeUpMainThread() {
        synchronized (mMainSyncObj) {
            mMainSyncObj.notify();
        }
    }


    public void onBookmarkItemClick(int oid) {
        addAction(IntAction.obtain(27, oid));
    }

    public void onPdfSurfaceResize(int w, int h) {
        // With a file open, the resize is queued before any pending goto, so the jump uses the new
        // size. The goto is consumed by resetting it to -1.
        if (mCurrentFile != null) {
            addAction(XYAction.obtain(28, w, h));
            if (mGotoRequestPage > 0) {
                addAction(IntAction.obtain(6, mGotoRequestPage));
                mGotoRequestPage = -1;
            }
        } else {
            wakeUpMainThread();
        }
    }

    public void onPdfSurfaceTouch(int action, int x, int y) {
        // Touches are ignored when no file is open or jni_host is stopped.
        if (mCurrentFile == null || jni_host.mStop)
            return;

        int touchType = 1;

        int uaction = 23;

        switch (action) {
        case 0:
            // When the screen cache is enabled, supported and mMonkeyTest is clear, touches go
            // directly to jni_host. Otherwise they are queued as actions.
            if (mMonkeyTest || !mScreenCacheEnabled || mScreenCacheNotSupport) {
                uaction = 23;
                addAction(XYAction.obtain(uaction, x, y));
            } else {
                jni_host.MouseDown(x, y, touchType);
            }
            break;
        case 1:
            if (mMonkeyTest || !mScreenCacheEnabled || mScreenCacheNotSupport) {
                uaction = 25;
                addAction(XYAction.obtain(uaction, x, y));
            } else {
                jni_host.MouseUp(x, y, touchType);
            }
            break;
        case 2:
            if (mMonkeyTest || !mScreenCacheEnabled || mScreenCacheNotSupport) {
                uaction = 24;
                addAction(XYAction.obtain(uaction, x, y));
            } else {
                jni_host.MouseMoved(x, y, touchType);
            }
            break;
        case 3:
            if (mMonkeyTest || !mScreenCacheEnabled || mScreenCacheNotSupport) {
                addAction(UserAction.obtain(26));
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

    public int onPdfSurfaceScrollBy(int x, int y) {
        int val = 0;
        if (mCurrentFile == null || jni_host.mStop)
            return val;

        int touchType = 1;
        if (mMonkeyTest || !mScreenCacheEnabled || mScreenCacheNotSupport) {
            addAction(XYAction.obtain(31, x, y));
            // 3 is returned whenever the scroll is queued. Otherwise the value comes from
            // jni_host.ScrollBy.
            val = 3;
        } else {
            val = jni_host.ScrollBy(x, y, touchType);
        }
        return val;
    }

    public boolean onPdfSurfaceScrolling(int event) {
        if (mCurrentFile == null || jni_host.mStop)
            return false;

        int touchType = 1;
        if (mMonkeyTest || !mScreenCacheEnabled || mScreenCacheNotSupport) {
            // On the queued path, the result is whether the action was accepted. On the direct
            // path it is always true, even for unknown events.
            return addAction(UserAction.obtain(event));
        } else {

            switch (event) {
            case 34:
                jni_host.LineLeft(touchType);
                break;

            case 35:
                jni_host.LineRight(touchType);
                break;

            case 32:
                jni_host.LineUp(touchType);
                break;

            case 33:
                jni_host.LineDown(touchType);
                break;
            case 4:
                jni_host.MenuCommand(124, touchType);
                break;
            case 5:
                jni_host.MenuCommand(123, touchType);
                break;
            case 10:
                jni_host.MenuCommand(109, touchType);
                // Keeps the menu showing fit screen, which onPrepareOptionsMenu reads from mode
                // 10.
                mZoomMode = 10;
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
        addAction(XYAction.obtain(39, x, y));
    }

    public int getZoomRatio() {
        return mZoomRatio;
    }

}
