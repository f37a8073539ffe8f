package com.htc.pdfreader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActPDFReader extends Activity implements Runnable
{
    /********** General variables **********/
    private static int mTitleBarStyle; // 0 : default title, 1 : progress title, 2 : customized title
    /**
     * When true, the file picker is skipped and titles are set even for style 0.
     */
    public static boolean mAutoTest = false;

    public JNIHost jni_host = null;

    private LinearLayout rootView = null;
    private boolean mFileOpening = false;
    private String mMineTypeAp = null;
    private String mMineTypeFile = null;

    private String phoneStorageStatus;

    /********** Dialog variables **********/
    public final Object mDlgSyncObj = new Object();

    private Runnable mProgressDlgHideRunnable = null;

    private Runnable mPasswordDlgShowRunnable = null;

    private Runnable mPropertyDlgShowRunnable = null;
    public String mAuthor = null;
    public String mTitle = null;
    public String mSubject = null;
    public String mKeywords = null;
    public String mModDate = null;

    private Runnable mMessageDlgShowRunnable = null;
    private boolean mMessageDlgShowFilePicker = false;

    private Runnable mSearchDlgShowRunnable = null;
    private Runnable mSearchDlgHideRunnable = null;

    /********** Screen cache variables **********/
    public boolean mScreenCacheEnabled = false;
    public boolean mScreenCacheNotSupport = false;

    /********** Back to file picker variables ***********/
    private boolean mBackToFilePicker = false;
    private String mCurrentFile = null;

    /********** File Picker variables ***********/
    private int mSdCardStatus;
    private int mLaunchStatus = -1;

    /********** Tool bar variables **********/
    private HTCCommandBar mToolBar = null;
    private boolean mToolBarOn = false;

    /********** fake zoom variables **********/
    public int mFakeZoomCount = 0;

    /********** Page control variables **********/
    private Runnable mPageCtrlShowRunnable = null;
    private Runnable mPageCtrlHideRunnable = null;
    private View mPageCtrl = null;
    private FrameLayout.LayoutParams mPageCtrlLP =null;
    private int mCurrentPage = -1;
    private int mTotalPage = -1;
    /**
     * Also read by checkThenShowPageNumber and the page control runnable.
     */
    public int mFakePage = 0; // 0 : normal, 1 : first, 2 : last

    /********** Title variables **********/
    private Runnable mSetTitleRunnable = null;
    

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
            // Added as GONE so it takes no space until the first show. If inflation returns null,
            // mPageCtrl stays null.
            pc.setVisibility(View.GONE);
            fl.addView(pc, mPageCtrlLP);
            mPageCtrl = pc;
        }
    }

    public void delayPageCtrlShow(boolean isShow)
    {
        // No page numbers are shown while no file is open; hiding is still allowed.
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
                        int current = 0;
                        int total = mTotalPage;

                        // mFakePage overrides the page number reported by the native side: 1
                        // forces the first page, 2 forces the last page.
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

						// At the first page, First and Prev are dimmed to alpha 50 and disabled.
						// At the last page, Next and Last are dimmed. A one-page document disables
						// all four.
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

						
                        // Each show schedules its own hide, so callers never hide the control
                        // explicitly.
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

        // Removing before posting collapses repeated calls into one pending run. For the hide
        // runnable, every new show restarts the 2000 ms countdown, so the page control disappears
        // 2 s after the last page change.
        mTimerHandler.removeCallbacks(run);
        // A show runs at once; a hide waits 2000 ms.
        mTimerHandler.postDelayed(run, (isShow) ? 0 : 2000);
    }

    /********** Progress bar variables **********/
    private Runnable mProgressShowRunnable = null;
    private int mProgress = 0;
    private int mProgressStep = 1;
    private ProgressBar mProgressBar = null;

    /********** Rendering variables **********/
    private PopupWindow mRenderingWindow = null;

    private boolean mShowRendering = false;
    private Runnable mRenderingRunnable = null;

    /********** Timer **********/
    private final Handler mTimerHandler = new Handler();


    /********** Message toast variables **********/
    private Runnable mMessageRunnable = null;
    private String mMessageString = null;

    /********** Full screen mode variables **********/
    private boolean mFullScreen = true;

    private void checkThenShowPageNumber()
    {
        // While a supported screen cache is active the page number is not refreshed, and
        // mCurrentPage keeps its old value.
        if (mScreenCacheEnabled && !mScreenCacheNotSupport)
        {
            // not show page number when screen cache enabled
        }
        else
        {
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

            // The control is only reshown when the resolved page differs from the last one shown,
            // so repeated calls on the same page do nothing.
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
                    // -1 is the finished marker. It is set both here and by the worker loop's exit
                    // condition, and it restores the tool bar hidden at start.
                    if (mProgress == -1)
                    {
                        if (mTitleBarStyle == 1)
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
                        if (mTitleBarStyle == 1)
                        {
                            // The window progress range is 0..10000, so the 0..100 value is scaled
                            // by 100; 50 becomes 5000.
                            setProgress(mProgress * 100);
                        }
                        mProgressBar.setProgress(mProgress);
                        // Reaching 100 switches to the -1 state and reposts itself after 200 ms,
                        // so the full bar stays visible briefly before the -1 branch hides it.
                        if (mProgress >= 100)
                        {
                            mProgress = -1;
                            mTimerHandler.removeCallbacks(mProgressShowRunnable);
                            mTimerHandler.postDelayed(mProgressShowRunnable, 200);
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

        // Worker thread that adds mProgressStep to mProgress every 100 ms and asks the UI thread
        // to redraw. With interval 5 it takes 20 ticks, about 2 s, to reach 100. A step of 0 or
        // less keeps it looping until mProgress is set to -1 elsewhere.
        run = new Runnable()
        {
            public void run()
            {
                while ((mProgress != -1) && (mProgress < 100))
                {
                    mTimerHandler.removeCallbacks(mProgressShowRunnable);
                    mTimerHandler.post(mProgressShowRunnable);
                    SystemClock.sleep(100);
                    mProgress += mProgressStep;
                }

                mTimerHandler.removeCallbacks(mProgressShowRunnable);
                mTimerHandler.post(mProgressShowRunnable);
            }
        };
        if (run != null)
        {
            // A new run restarts from 0. Under style 1 the window progress is used, otherwise the
            // in-layout bar, which temporarily replaces the tool bar.
            mProgress = 0;
            mProgressStep = interval;
            if (mTitleBarStyle == 1)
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
        if (mMessageString != null)
        {
            Toast.makeText(ActPDFReader.this, mMessageString, Toast.LENGTH_SHORT).show();
            // Clearing the string makes each message show at most once.
            mMessageString = null;
        }
    }

    private void delayMessageShow(String message, int interval)
    {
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

        // A newer message replaces one still pending, and the delay restarts.
        mMessageString = message;
        mTimerHandler.removeCallbacks(run);
        mTimerHandler.postDelayed(run, interval);
    }


    /********** message dialog method(s) **********/
    public void delayMessageDlgShow(String message, boolean waitUntilShow, boolean filePicker)
    {
        Runnable run = mMessageDlgShowRunnable;
        if (run == null)
        {
            run = new Runnable()
            {
                public void run()
                {
                    showDialog(6);
                }
            };

            mMessageDlgShowRunnable = run;
            if (run == null)
            {
                return;
            }
        }

        // The text goes into the same field the toast path uses, so the last writer wins.
        mMessageString = message;
        mMessageDlgShowFilePicker = filePicker;
        mTimerHandler.removeCallbacks(run);
        mTimerHandler.postDelayed(run, 0);

        // With waitUntilShow the caller blocks on mDlgSyncObj just as in delayPasswordDialogShow,
        // so the same thread rule applies.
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
        Runnable run = mProgressDlgHideRunnable;
        if (run == null)
        {
            run = new Runnable()
            {
                public void run()
                {
                    dismissDialog(1);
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
        Runnable run = mPasswordDlgShowRunnable;
        if (run == null)
        {
            run = new Runnable()
            {
                public void run()
                {
                    showDialog(3);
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

        // Blocks the calling thread until another thread calls notify on mDlgSyncObj; an interrupt
        // is swallowed and the method returns early. It must not run on the thread that owns
        // mTimerHandler, because the posted show would then never run while this thread waits.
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
        Runnable run = (isShow) ? mSearchDlgShowRunnable : mSearchDlgHideRunnable;
        if (run == null)
        {
            if (isShow)
            {
                run = new Runnable()
                {
                    public void run()
                    {
                        showDialog(7);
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
                        dismissDialog(7);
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


    private boolean isFileExist(String file_path)
    {
        boolean ret = false;

        if (file_path != null)
        {
            try
            {
                File file = new File(file_path);
                // Null paths, directories and paths denied by a SecurityException all count as not
                // existing.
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
        Runnable run = mPropertyDlgShowRunnable;
        if (run == null)
        {
            run = new Runnable()
            {
                public void run()
                {
                    // PropertyActivity reads these by position: author, title, subject, keywords,
                    // modification date, file path, display name. Keep the order.
                    String[] prop = new String[]
                                    {
                                        mAuthor, mTitle, mSubject, mKeywords, mModDate, mCurrentFile, mMineTypeFile
                                    };
                    startActivityForResult((new Intent(ActPDFReader.this, PropertyActivity.class)).putExtra("prop", prop), 104);
                }
            };

            mPropertyDlgShowRunnable = run;
            if (run == null)
            {
                return;
            }
        }

        // The runnable reads the fields when it runs, so only the arguments of the latest call
        // before it runs are shown.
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
        int max_child = vg.getChildCount();
        boolean ret = false;
        for (int idx = 0; idx < max_child; ++idx)
        {
            View cv = vg.getChildAt(idx);
            if (cv instanceof ViewGroup)
            {
                // The nearest group whose first child is a plain view is the one toggled. ret is
                // then cleared so enclosing groups are left alone.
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
        // Repeated calls with the same state return here, so the popup is not shown twice or
        // dismissed when not showing.
        if (isRendering == mShowRendering) return;

        if (!isRendering)
        {
            // The fake zoom count is reset whenever rendering ends.
            mFakeZoomCount = 0;
        }

        mShowRendering = isRendering;

        // The popup is inflated once and reused for every later show and dismiss.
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
                        // The vertical offset depends on mFullScreen, which places the indicator
                        // differently with and without full screen.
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
    	Log.d("PDFReader", "showFilePicker()");
    	if (mSdCardStatus == 0) {
    		updateSdCardStatus();
    	}
    	
    	// phoneStorageStatus must be set before this runs, as equals is called on it. A status of
    	// 0 is refreshed first. Status 1 or 2, or mounted phone storage, allows the picker.
    	if (mSdCardStatus == 1 || mSdCardStatus == 2 || phoneStorageStatus.equals(Environment.MEDIA_MOUNTED)) {
            // Under auto test the picker is never started.
            if (!mAutoTest) {
                mFileOpening = true;
                try
                {
                    startActivityForResult(new Intent(this, MyFilePickerActivity.class), 100);
                }
                catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                    // Without a picker activity, the normal startup path runs instead.
                    executeMyOnCreate();
                }
            }
        }
    }

    /********** Set title methods **********/
    private void setupTitle(String path)
    {
        // With style 0 the title is only touched under auto test.
        if (mAutoTest || (mTitleBarStyle != 0))
        {
            String fname = "";

            if (path == null)
            {
                fname = getString(R.string.app_name);
            }
            else if (mBackToFilePicker || (mMineTypeAp == null))
            {
                // A path or picker launch titles by the last path segment, e.g.
                // "/sdcard/docs/a.pdf" gives "a.pdf". A content launch prefers the display name,
                // then scheme and authority.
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
                case 0:
                    setTitle(fname);
                    break;

                case 1:
                    setTitle(fname);
                    break;

                case 2:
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

    private void delaySetTitle()
    {
        // Posting moves the title update onto the handler's thread, so this may be called from any
        // thread.
        if (mAutoTest || (mTitleBarStyle != 0))
        {
            Runnable run = mSetTitleRunnable;
            if (run == null)
            {
                run = new Runnable()
                {
                    public void run()
                    {
                        // mCurrentFile is read when the runnable runs, not when it was posted.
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

    private boolean openByMimeType(Intent intent)
    {
        boolean ret = false;
        if (intent != null)
        {
            // Only the exact type application/pdf is handled, compared without case. Other types
            // return false so the caller can choose another path.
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
                    mLaunchStatus = 2;

                    boolean ready = isFileExist(path);
                    // A content URI whose path is not a readable local file is copied into
                    // app-private storage and opened from there. Any other qualifying intent is
                    // opened directly by its path.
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
                        try
                        {
                            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                            // A null cursor or a missing DISPLAY_NAME column throws and is caught
                            // below. The title then falls back to mMineTypeAp. An empty display
                            // name is ignored the same way.
                            if (cursor.moveToFirst())
                            {
                                String file_name = cursor.getString(cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME));
                                if (file_name.length() > 0)
                                {
                                    mMineTypeFile = file_name;
                                }
                            }
                            cursor.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        
                        try
                        {
                            InputStream in = getContentResolver().openInputStream(uri);
                            // MODE_PRIVATE truncates, so each content open overwrites the previous
                            // cache_file.pdf.
                            FileOutputStream out = openFileOutput("cache_file.pdf", Context.MODE_PRIVATE);
                            byte[] buf = new byte[4096];
                            // The buffer is 4096 bytes, and a read of -1 ends the copy.
                            if ((in != null) && (out != null) && (buf != null))
                            {
                                while (true)
                                {
                                    int rr = in.read(buf);
                                    if (rr == -1) break;
                                    out.write(buf, 0, rr);
                                }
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
                    // True means the intent was a PDF with a scheme and a path, even if copying or
                    // opening then failed.
                    ret = true;
                }
            }
        }

        return ret;
    }
    
}
