/*
 * Bridges the native PDF engine and the reader activity. The static initializer loads the
 * pdfreader library and runs the native class setup before any instance exists. The native methods
 * are the calls the Java side makes into the engine, and the public Java methods are callbacks
 * from native code. Every callback works through the ActPDFReader passed to the constructor: it
 * reads the window's view sizes, fields and input queue, or asks the window to show dialogs and
 * progress. Timer requests and the password exchange pass through fields on this object and on the
 * window, and a notify on the window's timer lock wakes a thread waiting on it.
 */
package com.htc.pdfreader;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;

public class JNIHost
{
public static final int OPEN_SUCCESS = 0;
public static final int OPEN_ERROR_PARSE_SECURITYHANDLER = 1;
public static final int OPEN_ERROR_UNKNOWN = 2;

private static final String LOG_TAG = "PDFReader";
/**
 * Static, so this single switch gates requestBackgroundRendering for every instance.
 */
public static boolean mAutoBgRendering = true;


static {
    // A false result from nativeClassInit aborts class initialisation with a RuntimeException, so
    // any later use of the class fails instead of reaching an uninitialised engine.
    System.loadLibrary("pdfreader");
    if (!nativeClassInit())
        throw new RuntimeException("Native Init Failed");
}

public ActPDFReader main_window;
public  JNIHost
     (
     ActPDFReader window
     )
{
    Log.d(LOG_TAG, "JNIHost()");
    this.main_window= window;
}
public int counter = 0;
/**
 * Timer request filled by createJavaTimer; the int pointer arguments are widened when stored in
 * these long fields.
 */
public long funptr;
public long dataptr;
public int dura;
/**
 * Once set, requestBackgroundRendering returns without doing anything.
 */
public boolean mStop = false;

// callbacks invoked from native code
public int
getMainWindowWidth
    ()
{
    // The main-window and surface-view size callbacks both read the same view, sv, so each pair
    // returns identical values.
    return this.main_window.sv.getWidth();
}

public int
getMainWindowHeight
    ()
{
    return this.main_window.sv.getHeight();
}

public int
getSurfaceViewWidth
    ()
{
    return this.main_window.sv.getWidth();
}

public int
getSurfaceViewHeight
    ()
{
    return this.main_window.sv.getHeight();
}

public void
createJavaTimer
    (
    int duration_in_millisec,
    int function_ptr,
    int user_data_ptr
    )
{
  // The request is recorded and cancel is cleared before the notify, so the woken thread sees the
  // new pointers, the duration and an uncancelled timer. notify must be called while the monitor
  // is held, hence the synchronized block, and it wakes at most one waiting thread.
  this.funptr =function_ptr;
  this.dataptr = user_data_ptr;
  this.dura = duration_in_millisec;
  cancel = false;

  synchronized (this.main_window.mTimerSyncObj)
  {
     this.main_window.mTimerSyncObj.notify();
  }
}

/**
 * Starts true, so no timer counts as active until createJavaTimer runs.
 */
public boolean cancel = true;
public void
cancelTimer
    ()
{
  // Marks the timer cancelled and also tells the window that PDF rendering has finished.
  cancel = true;
  this.main_window.notifyPdfRenderingFinished();
}

public boolean
inputEventIsPending
    ()
{
   // Lets native code check for queued user actions; the result is true when at least one action
   // is waiting on the window.
   return this.main_window.getActionNumberInQueue() > 0;
}

public float myleft;
public float mybottom;
public float mytop;
public float myright;
public void
updateScrollBars
    (int hScroll_thumb_start,
    int hScroll_thumb_end,
    int hScroll_max,
    int vScroll_thumb_start,
    int vScroll_thumb_end,
    int vScroll_max,
    boolean hScroll_disabled,
    boolean vScroll_disabled
    )
{
   // all of these are in pixels
   this.main_window.sv.updateScrollBars(hScroll_thumb_start,
                                        hScroll_thumb_end,
                                        hScroll_max,
                                        vScroll_thumb_start,
                                        vScroll_thumb_end,
                                        vScroll_max,
                                        hScroll_disabled,
                                        vScroll_disabled
                                        );
}



public void
requestBackgroundRendering
    ()
{
    if (mStop || !mAutoBgRendering)
        return;
    this.main_window.onCniBackgroundRendering();
}

public void
onPageChange
    (
    int page
    )
{
    // The page number is not passed on; any page change simply schedules the page controls to be
    // shown.
    this.main_window.delayPageCtrlShow(true);
}

public void
onSearchingFinished
    (
    boolean result,
    int wrapAroundTimes,
    int lastMatchedPage
    )
{
    this.main_window.notifySearchResult(result, wrapAroundTimes, lastMatchedPage);
}


public int
showPasswordDialog
    ()
{
    // Schedules the password dialog and returns at once. The result is 201 if the window already
    // holds a password and 202 if it does not, judged before any dialog input.
    this.main_window.delayPasswordDialogShow();
    return ((this.main_window.mPassword == null) ? 202 : 201);
}

public void
showPasswordError
    (
    int attemptCount,
    int maxAttemptCount
    )
{
    this.main_window.mPasswordAttemptCount = attemptCount;
    // The error message's last flag is true once attemptCount reaches maxAttemptCount.
    this.main_window.delayMessageDlgShow(this.main_window.getString(R.string.msg_password_error), true, (attemptCount >= maxAttemptCount));
}

public String
getPassword()
{
    // Each stored password is handed out once: the field is cleared, so a second call returns null
    // until a new password is stored.
    String tmp = this.main_window.mPassword;
    this.main_window.mPassword = null;
    return tmp;
}

public void showPropertyDialog(String Author,String Title,String Subject,String Keywords,String ModDate){
    this.main_window.delayPropertyDlgShow(Author, Title, Subject, Keywords, ModDate);

}

public void
setNotSupport
    (
    boolean in
    )
{
    // Stored on the window, where it also gates setProgressOn and setProgressOff.
    this.main_window.mScreenCacheNotSupport = in;
}

public void
setRendering
    (
    boolean in
    )
{
     this.main_window.delayRenderingShow(in);
}

public void
setProgressOn
    (
     )
{
    // Progress is shown through this path only when the screen cache is off or unsupported;
    // otherwise the call has no effect.
    if (this.main_window.mScreenCacheEnabled == false || this.main_window.mScreenCacheNotSupport == true)
       this. main_window.delayRenderingShow(true);
}

public void
setProgressOff
    (
     )
{
      if (this.main_window.mScreenCacheEnabled == false || this.main_window.mScreenCacheNotSupport == true)
         this.main_window. delayRenderingShow(false);
}

/**
 * Called once from the static initializer, and its result decides whether the class can be used.
 */
private
static
native
boolean
    nativeClassInit
    ();
/**
 * The native methods from here on bind to the library loaded in the static initializer, which has
 * always run before any of them can be called.
 */
public
native
boolean
    SetScreenCacheEnabled
    (
    boolean enalbed
    );
public
native
void
    SetScreenCacheParameters
    (
    int l,
    int w,
    int h,
    boolean rle,
    int max_entry,
    int max_width,
    boolean scale_opti
    );
public
native
void
    SetSkirtSize
    (
    long size
    );
public
native
void
    SetAllAroundSkirt
    (
    boolean all
    );
public
native
void
    TrimCache
    (
    boolean rle_only
    );
public
native
void
    SetShowGrid
    (
    boolean show
    );
public
native
void
    SetDebugFlags
    (
    int flags
    );
public
native
void
    SetMaximumMemory
    (
    long max
    );
public
native
void
    AllocMemory
    (
    int size
    );
public
native
void
    SetProgressibeMark
    (
    boolean in
    );
public
native
void
    SetStopBlitToFrontScreen
    (
    boolean stop
    );
public
native
boolean
    OnMainThread
    ();
public
native
void
    OnSurfaceCreated
    (
    Surface surface
    );
public
native
void
    OnBackgroundChanged
    (
    Bitmap bmp
    );
public
native
void
    OnSurfaceDestroy
    ();
public
native
void
    OnShutdown
    ();
public
native
void
    OnStartup
    ();
public
native
void
    OnBeginDoModal
    ();
public
native
void
    OnEndDoModal
    ();
public
native
void
    TimerCallback
    (
    long tTimeid,
    long tData
    );
public
native
int
    GetEngineVersion
    ();
public
native
long
    GetMainWindow
    ();
public
native
boolean
    CreateAdobeReaderContext
    (
    long baseDirPtr
    );
public
native
boolean
    CreateServiceProvider
    (
    int Language,
    int disableCloud
    );
public
native
void
    DestroyAdobeReaderContext
    ();
public
native
void
    WindowReceivedInputFocus
    ();
public
native
boolean
    WindowSizeChanged
    (
    int w,
    int h,
    int format
    );
public
native
int
    GetLanguageID
    ();
public
native
void
    MenuCommand
    (
    int command,
    int wParam
    );
public
native
boolean
    IsBookmarkupAndCoveringPageView
    ();
public
native
int
    GetZoomRatio
    ();
public
native
void
    ZoomTo
    (
    int stepNumber
    );
public
native
void
    FakeZoom
    (
    int stepNumber,
    boolean in,
    int offsetX,
    int offsetY
    );

public
native
int
    GetMaxZoomRatio
    ();
public
native
int
    GetFitScreenRatio
    ();
public
native
void
    DoubleTapZoom
    (
    int x,
    int y
    );
public
native
int [] GetBookmarkItems
    (
    int ItemPtr
    );
public
native
String [] GetBookmarkItemsText
    (
    int ItemPtr
    );
public
native
void
    BookmarkItemSelectionChanged
    ();
public
native
void
    ExecuteBookmarkItem
    (
    long ItemPtr
    );
public
native
void
    EditBoxTextSubmit
    (
    long pItem
    );
public
native
boolean
    GetMissingFont
    ();
public
native
boolean
    MiscKeyDown
    (
    char c
    );

public
native
int
    GetCurrentPageNumber
    ();
public
native
int
    GetTotalPageNumber
    ();
public
native
boolean
    GotoPage
    (
    int page,
    int z
    );
public
native
int
    OpenPDFDocument
    (
    String FilePath
    );
public
native
void
    NavigateUp
    (
    int s
    );
public
native
void
    NavigateDown
    (
    int s
    );
public
native
void
    NavigateLeft
    (
    int s
    );
public
native
void
    NavigateRight
    (
    int s
    );
public
native
void
    Search
    (
    String needle,
    boolean matchCase,
    boolean wholeWord,
    boolean fromTop
    );
public
native
boolean
    WaitSearchResult
    ();
public
native
void
    FirstPage
    (
    int s

    );
public
native
void
    LastPage
    (
    int s
    );
public
native
void
    PageUp
    (
    int s
    );
public
native
void
    PageDown
    (
    int s
    );
public
native
void
    PageLeft
    (
    int s
    );
public
native
void
    PageRight
    (
    int s
    );
public
native
void
    LineUp
    (
    int s
    );
public
native
void
    LineDown
    (
    int s
    );
public
native
void
    LineLeft
    (
    int s
    );
public
native
void
    LineRight
    (
    int s
    );
public
native
void
    VScroll
    (
    int nPos,
    int nSBCode,
    int xPos,
    int yPos
    );
public
native
void
    HScroll
    (
    int nPos,
    int nSBCode,
    int xPos,
    int yPos
    );
public
native
int
    ScrollBy
    (
    int dx,
    int dy,
    int ScrollType
    );
public
native
void
    PaintUpdateRegion
    ();
public
native
void
    CallbackScrollBarInfo
    ();

public
native
void
    MouseDown
    (
    int x,
    int y,
    int touchType
    );
public
native
void
    MouseUp
    (
    int x,
    int y,
    int touchType
    );
public
native
void
    MouseMoved
    (
    int x,
    int y,
    int touchType
    );
public
native
void
    MouseAbort
    (
    int s
    );
public
native
boolean
    PaintButton
    (
    long n,
    int xyz
    );
public
native
void
    ButtonClicked
    (
    long n
    );
public
native
void
    RenderInBackground
    ();
public
native
void
    SetInBackground
    (
    boolean in
    );

public
native
void
    ResetFocusToDefaultViewWindow
    ();
public
native
long
    UpdateMenu
    (
    int command
    );
}
