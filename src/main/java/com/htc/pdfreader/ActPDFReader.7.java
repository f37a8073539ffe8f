package com.htc.pdfreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class ActPDFReader extends Activity implements Runnable {
	
	public JNIHost jni_host = null;
	public PdfSurface sv = null;
	public final Object mDlgSyncObj = new Object();
	
	private boolean mCancelPasswordInput = false;
	public String mPassword = null;
	private boolean mSearching = false;
	public boolean mScreenCacheEnabled = false;
	public boolean mScreenCacheNotSupport = false;
	
	private boolean mBackToFilePicker = false;
	public final Object mTimerSyncObj = new Object();
	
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
	 * The listener is invoked with a null view, so it must not depend on its argument.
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
	
	public boolean SipIsShow()
	{
		return mSIPShow;
	}
	
	private HTCCommandBar mToolBar = null;
	private ExtendedZoomControls mZoomControls = null;
	private Menu mMenu;
	private final Handler mTimerHandler = new Handler();

	private boolean mFind = true;
	private int mMatchWords = 0;
	public boolean mTimerThreadSuspend = false;
	public boolean mTimerThreadExit = false;

	public boolean getSearchResult() {
		return mFind;
	}
	public int getSearchMatches() {
		return mMatchWords;
	}

	/**
	 * Ticker that posts action 1 every jni.dura milliseconds until jni.cancel is set, then parks
	 * on mTimerSyncObj until notified. It reads jni_host once at start, so a later replacement of
	 * jni_host is not seen by a running thread.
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
						// Action 38 is posted on each pass through the cancel branch only while a
						// search runs outside monkey-test mode with the screen cache off or
						// unsupported.
						if(mSearching && (!mMonkeyTest) && (!mScreenCacheEnabled || mScreenCacheNotSupport))
							addAction(UserAction.obtain(38));

						// wait until woken up again, or leave once the program exits
						synchronized (syncObj)
						{
							if(!mExitProgram)
							{
								mTimerThreadSuspend = true;
								syncObj.wait();
								mTimerThreadSuspend = false;
							}					
							
							if(mExitProgram)
								break;
						}
					}
					
					addAction(UserAction.obtain(1));
					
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
	
	private static class StringAction extends UserAction {
		String mString;
		StringAction(int action, String str) {
			super(action);
			mString = str;
		}
	
		/**
		 * Returns the single pooled instance for codes 0 and 21 with its string overwritten, so a
		 * caller still holding it sees the new string. Any other code logs and returns null.
		 */
		public synchronized static UserAction obtain(int action, String str) {
			StringAction ua = null;			
			if(action >= 0 && 41 > action) {
				UserAction[][] preservedActions = mPreservedActions;
				switch(action) {
				case 0:	// String as argument.
				case 21:
					if(null == preservedActions[action]) {
						preservedActions[action] = new StringAction[1];
						preservedActions[action][0] = new StringAction(action, str);
					}
					ua = (StringAction)preservedActions[action][0];
					ua.mString = str;
					break;
				default:
					Log.e("PDFReader", "StringAction.obtain() get Wrong Action:" + action);
				}
			}
			return ua;
		}
	}
	
	private static class IntAction extends UserAction {
		int mNumber;
		IntAction(int action, int num) {
			super(action);
			mNumber = num;
		}
		/**
		 * Codes 6 and 27 get a fresh object per call so each keeps its own number; 9, 29 and 30
		 * share one pooled object whose number is overwritten.
		 */
		public synchronized static UserAction obtain(int action, int number) {
			IntAction ua = null;
			if(action >= 0 && 41 > action) {
				UserAction[][] preservedActions = mPreservedActions;
				switch(action) {
				case 6:
				case 27:
					ua = new IntAction(action, number);
					break;
				case 9:
				case 29:
				case 30:
					if(null == preservedActions[action]) {
						preservedActions[action] = new IntAction[1];
						preservedActions[action][0] = new IntAction(action, number);
					}
					ua = (IntAction)preservedActions[action][0];
					ua.mNumber = number;
					break;
				default:
					Log.e("PDFReader", "IntAction.obtain() get Wrong Action:" + action);
				}
			}
			return ua;
		}
	}
	private static class XYAction extends UserAction {
		int mX;
		int mY;
		XYAction(int action, int x, int y) {
			super(action);
			mX = x;
			mY = y;
		}
		/**
		 * Codes 23 and 25 are fresh per call; 24, 28, 31 and 39 are pooled and shared.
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
	 * Pooled actions live in mPreservedActions, indexed by action code 0 to 40, with one instance
	 * per code. mRefCount counts how many times an instance is currently referenced.
	 */
	private static class UserAction {		
		static final int SINGLETON_MAX_REFERENCE = 1;
		static final int NORMAL_MAX_REFERENCE = 10;

		UserAction(int action) { mAction = action; }
		
		/**
		 * Resets every pooled instance's count to zero; instances made fresh per call are not
		 * tracked here.
		 */
		public synchronized static void initialize() {
			for(UserAction[] ua : mPreservedActions)
				if(ua != null && ua[0] != null)
					ua[0].mRefCount = 0;
		}
		
		/**
		 * Returns false when the reference is refused. Any action is capped at 10; the listed
		 * codes are capped at 1, so a second request for one already pending is dropped.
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
		
		public synchronized void decReference() {
			// Never goes below zero, so an extra decrement is harmless.
			if(mRefCount > 0) --mRefCount;
		}
		
		int mRefCount = 0;
		
		/**
		 * Only argument-free codes are served here; others log and return null.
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
		protected static final UserAction[][] mPreservedActions = new UserAction[41][];
	};

	public boolean mExitProgram = false;
	private boolean mFullScreen = true;
	private boolean mMonkeyTest = true;
	private boolean mSIPShow = false;

	private View.OnClickListener mZoomControlsZoomIn = null;
	private View.OnClickListener mZoomControlsZoomOut = null;
	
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
			// Window features must be requested before setContentView, or the platform throws.
			theWindow.requestFeature(Window.FEATURE_NO_TITLE);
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
			// Takes effect only because FLAG_DIM_BEHIND is set above.
			lp.dimAmount = 0.5f;
			
			lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
			theWindow.setAttributes(lp);
			
			// A touch outside goes through cancel(), which finishes the activity or returns to the
			// file picker.
			setCanceledOnTouchOutside(true);
			

			// Stores the password before notifying so the thread waiting on mDlgSyncObj reads it
			// after waking.
			mOkClickListener = new View.OnClickListener()
			{
				public void onClick(View arg0) 
				{		
					sv.clearSurface();
					EditText pswd = (EditText) PasswordDialog.this.findViewById(R.id.password);
					if(pswd != null)
						mPassword = pswd.getText().toString();
					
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
			                // Both key-down and key-up of Enter are consumed, but only key-up
			                // submits, so one press submits once.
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
			if(hasFocus && mFullScreen) 
			{ 
				// Reapplies the full-screen layout 500 ms after focus returns.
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
		
		@Override
		public void cancel()
		{
			Log.d("PDFReader", "PasswordDialog::cancel");
			super.cancel();
			// Password and cancel flag are set before the notify so the woken waiter sees the
			// cancellation.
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
		
		@Override
		public boolean onSearchRequested() 
		{
			// Reports the search key as handled so no search starts over the dialog.
			return true;
		}
	}

}
