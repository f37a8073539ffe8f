package com.htc.pdfreader;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import java.util.ArrayList;

public class ActPDFReader extends Activity implements Runnable {
	
	public static boolean mHaveMultiTouchZoom = true;

	public static boolean mAutoTest = false;
	
	private int mBackupCurrentPage;
	private int mBackupViewModeId;
	private int mBackupZoomMode;
	private int mBackupZoomRatio;
	
	public JNIHost jni_host = null;
	public PdfSurface sv = null;
	
	private boolean mCancelPasswordInput = false;	
	public int mPasswordAttemptCount = 0;
	
	private boolean mSearching = false;

	public boolean mScreenCacheEnabled = false;
	public boolean mScreenCacheNotSupport = false;
	
	private Runnable mScreeCacheBgRenderRunnable = null;
	
	private String mCurrentFile = null;
	
	private final ArrayList<UserAction> mActionList = new ArrayList<UserAction>();
	
	private Menu mMenu;
	
	private final Object mMainSyncObj = new Object();
	
	public int mViewModeId = R.id.continuous_menu_id;
	/**
	 * Holds the action id that last set the zoom: 9 for a ratio, or 10 or 11.
	 */
	private int mZoomMode = 9;
	private int mZoomRatio = 30;
	/**
	 * Stays -1 until a document has opened.
	 */
	private int mTotalPage = -1;
	public int mFakePage = 0;
	private int mProgress = 0;
	private boolean mShowRendering = false;
	
	private final Handler mTimerHandler = new Handler();
	
	public boolean mExitProgram = false;
	
	private boolean mIgnoreAllActions = false;
	private boolean mShowMessageMissingFont = true;
	private boolean mCheckMissingFont = false;
	
	private int mSdCardStatus = 0;
	
	private String mBackupCurrentFile = null;
	
	private boolean matchCaseEnabled = false;
	private boolean wholeWordEnabled = false;
	private boolean backwardsEnabled = false;
	
	/**
	 * Starts true, so input actions are skipped and each action is followed by a pause until the
	 * queue first drains.
	 */
	private boolean mMonkeyTest = true;
	public boolean mStopAutoTest = false;
	public boolean mMainThreadExit = false;
	
	/**
	 * Action class with String data type
	 */
	private static class StringAction extends UserAction {
		String mString;

		StringAction(int action, String str) {
			super(action);
			mString = str;
		}

		public static synchronized UserAction obtain(int action, String s) {
			StringAction result = null;
			
			// Ids outside 0..40, or any id other than 0 and 21, return null, which addAction
			// rejects with false.
			if( action >= 0 && action < 41 ) {
				UserAction[][] mCache = mPreservedActions;

				switch( action ) {
				case 0:
				case 21:
					// Reuse one preserved instance per action
					if( mCache[action] == null ) {
						mCache[action] = new StringAction[1];
						mCache[action][0] = new StringAction(action, s);
					}

					// There is one shared instance per action id, so a later obtain overwrites
					// mString on an instance that may still be queued.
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
		int mNumber;

		IntAction(int action, int number) {
			super(action);
			mNumber = number;
		}

		public static synchronized UserAction obtain(int action, int number) {
			IntAction result = null;
			
			// Ids outside 0..40, or not listed below, return null, which addAction rejects with
			// false.
			if( action >= 0 && action < 41 ) {
				UserAction[][] mCache = mPreservedActions;

				switch( action ) {
				case 6:
				case 27:
					// Page jumps and bookmarks get a fresh instance each time, so several can wait
					// in the queue with their own values.
					result = new IntAction(action, number);
					break;
					
				case 9:
				case 29:
				case 30:
					// Reuse one preserved instance per action
					if (mCache[action] == null) {
						mCache[action] = new IntAction[1];
						mCache[action][0] = new IntAction(action, number);
					}
	
					// This instance is shared as in StringAction, so a later obtain changes
					// mNumber on any queued copy.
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
	
	public int onPdfSurfaceMultiTouchZoom( boolean preview, int new_ratio, int cx, int cy ) {
		if( ! mHaveMultiTouchZoom )	return 0;
		
		if( preview == true ) {
			// preview mode
			jni_host.FakeZoom( new_ratio, true, cx, cy );
		}
		else {
			// If the ratio is unchanged at gesture end, blitting resumes and the view either
			// repaints or scrolls by the offset, without queueing a zoom.
			if( mZoomRatio == new_ratio ){
				jni_host.SetStopBlitToFrontScreen( false );
				if( cx==0 && cy==0 ) jni_host.PaintUpdateRegion();
				else                 jni_host.ScrollBy( cx, cy, 1 );
			}
			else {
				mZoomRatio = new_ratio;
				
				delayGoogleZoomControlEnable();

				addAction( IntAction.obtain(9, mZoomRatio) );
			}
		}
		
		// For example, 400 gives 1, 20 gives 2 and 100 gives 0.
		return (new_ratio>=330) ? 1 : ((new_ratio<=25) ? 2 : 0);   // 1:max, 2:min, 0: other
	}
	
	public void onCniBackgroundRendering() {
		// Skipped only when an auto test is running and has been told to stop.
		if ( mAutoTest == false || mStopAutoTest == false ) {
			addAction(UserAction.obtain(36));
		}
	}
	
	// Returns true also when the action is silently dropped
	private boolean addAction(UserAction action) {	// Note: no synchronized
		if (action == null) {
			return false;
		}
		
		// While the host is stopped, only open, timer, search, wait-for-search, page jump and
		// bookmark actions may be queued.
		if ( jni_host.mStop == true && action.mAction != 1 &&
				                       action.mAction != 0 &&
				                       action.mAction != 27 &&
				                       action.mAction != 21 &&
				                       action.mAction != 38 &&
				                       action.mAction != 6 ) {
			return true;
		}
		
		// Without an open file, only open, timer and background rendering actions are accepted.
		if (mCurrentFile == null &&
			action.mAction != 0 &&
			action.mAction != 1 &&
			action.mAction != 36) {

			return true;
		}

		// Even when no reference can be taken, the worker is still woken so it can drain the
		// queue.
		if (!action.incReference()) {
			wakeUpMainThread();
			return false;
		}
		
		synchronized (mActionList) {
			// When the queue holds 15 entries, only timer callbacks (action 1) still get in, and
			// mMonkeyTest is set until the worker finds the queue empty.
			if (mActionList.size() >= 15) {
				mMonkeyTest = true;
				
				if (action.mAction != 1) {
					action.decReference();
					return false;
				}
			}
			
			if (action.mAction == 37 || action.mAction == 40) {
				// these go to the front of the queue
				mActionList.add(0, action);
			}
			else if (action.mAction == 0) {
				// opening a file drops everything queued before
				removeAllActions();
				mActionList.add(action);
			}
			else {
				mActionList.add(action);				
			}
		}

		wakeUpMainThread();
		
		return true;
	}
	
	private void removeAllActions() {
		synchronized (mActionList) {
			while (mActionList.size() != 0) {
				UserAction action = mActionList.remove(0);
				
				action.decReference();
			}
		}
	}
	
	public int getActionNumberInQueue( ) {  // Note: no synchronized
		return this.mActionList.size();
	}
	
	@Override
	public void run() {
		try {
			ArrayList<UserAction> list = mActionList;
			
			Object obj = mMainSyncObj;
			
			PdfSurface surface = sv;
			JNIHost jni = jni_host;
			
			if( mSdCardStatus == 0 )
				updateSdCardStatus();
			
			// Returns before engine setup, so nothing is shut down on this path.
			if( surface == null || jni == null || list == null || obj == null ) return;

			UserAction.initialize();
			
			setupEngine( true );
			
			for (;;) {
				// Sleeps when nothing is queued or the surface is not ready, and rechecks both
				// after any wake-up. Reaching this point also clears mMonkeyTest.
				if( list.size() == 0 || surface.mSurfaceReady == false ) {
					synchronized (obj) {
						mMonkeyTest = false;
						if (mCurrentFile != null && mShowMessageMissingFont && mCheckMissingFont) {
							if( jni.GetMissingFont() ) {
								mShowMessageMissingFont = false;
								delayMessageDlgShow( getString(R.string.msg_missing_font), false, false );
							}
						}
						
						// Exit is checked both before and after waiting, so an exit already
						// requested never blocks on wait.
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
				
				// The reference taken in addAction is released as soon as the action leaves the
				// queue, before it runs.
				synchronized (list) {
					action = list.remove(0);
					action.decReference();
				}
					
				// && binds tighter than ||, so mIgnoreAllActions drops every action, including
				// opens and timer callbacks. While stopped, only actions 0, 1, 21 and 38 run here.
				// Actions 6 and 27 can still be queued by addAction but are dropped at this point.
				if (jni.mStop == true && action.mAction != 1 && action.mAction != 0
						&& action.mAction != 21 && action.mAction != 38 || mIgnoreAllActions) {
					continue;
				}

				switch (action.mAction) {
				case 0:
					{
						// open file
						StringAction cnt = (StringAction) action;
					
						// A document is already open, so the engine is restarted before another is
						// opened.
						if (mCurrentFile != null) {
							jni.OnShutdown();
							jni.OnStartup();
						}
						
						mPasswordAttemptCount = 0;
						mCancelPasswordInput = false;
						
						int ocresult = jni.OpenPDFDocument( cnt.mString );
					
						if (ocresult == 0) {
							mTotalPage = jni.GetTotalPageNumber();

							mCurrentFile = cnt.mString;

							// Force using continuous mode for open new file
							jni.MenuCommand(118, 0); 
							jni.WindowSizeChanged( sv.getWidth(), sv.getHeight(), 0);
							mZoomRatio = jni.GetZoomRatio();
							mViewModeId = R.id.continuous_menu_id;
							mZoomMode = 9;
							
							delayGoogleZoomControlEnable();
							
							Log.d("PDFReader", "Action Open: Zoom degree = " + mZoomRatio);
							
							mShowMessageMissingFont = true;
							
							// restore the previous view state
							if (mBackupCurrentFile != null) {
								// Backup values are applied as queued actions, so they run after
								// this open finishes. The page jump is queued last, after zoom and
								// view mode.
								mBackupCurrentFile = null;
								
								if (mBackupZoomMode != 9) {
									switch (mBackupZoomMode) {
									case 9:
										 ActPDFReader.this
										.addAction(IntAction
												.obtain(9,
														mBackupZoomRatio));
										mZoomRatio = mBackupZoomRatio;
										break;
									case 10:
										 ActPDFReader.this
										.addAction(UserAction
												.obtain(10));
										break;
									case 11:
										 ActPDFReader.this
										.addAction(UserAction
												.obtain(11));
										break;
									default:
										break;
									}
								}

								if (mBackupViewModeId != R.id.continuous_menu_id) {
									mViewModeId = mBackupViewModeId;

									switch (mBackupViewModeId) {
									case R.id.single_page_menu_id:
										 ActPDFReader.this
										.addAction(UserAction
												.obtain(14));
										break;
									case R.id.continuous_menu_id:
										 ActPDFReader.this
										.addAction(UserAction
												.obtain(15));
										break;
									case R.id.reflow_menu_id:
										 ActPDFReader.this
										.addAction(UserAction
												.obtain(16));
										break;
									default:
										break;
									}
								}

								 ActPDFReader.this.addAction(IntAction
										.obtain(6,
												mBackupCurrentPage));
							}
						}
						else if (mCurrentFile != null && mCurrentFile.compareTo(cnt.mString) == 0) {
							// A failed reopen of the file already shown keeps that file and
							// repaints it.
							if (ocresult != 0 && mCurrentFile != null)
								jni.PaintUpdateRegion();
						}
						else {
							delaySetTitle();
							
							// No message is shown when the password prompt was cancelled. A result
							// of 1 selects the first message; any other failure selects the
							// second.
							if( mCancelPasswordInput == false ) {
								String msg = getString( (ocresult==1) ? R.string.msg_open_file_failed1 : R.string.msg_open_file_failed2 ) ;
								delayMessageDlgShow( msg, false, true );
							}
							
							removeAllActions();
						}
					
						// Set for every open result. isFileOpening reports true for any value but
						// -1, including 100.
						mProgress = 100;
						break;
					}

				case 1:
					// timer callback
					if( ! jni.cancel ) {
						jni.TimerCallback(jni.funptr, jni.dataptr);
						
						// After a timer callback, mMonkeyTest is cleared when exactly one action
						// remains queued.
						if( mMonkeyTest == true && list.size() == 1 )	mMonkeyTest = false;
					}
					break;

				case 2:
					// first page
					jni.MenuCommand(125, 0);
					
					// mFakePage is 1 on the first page, 2 on the last and 0 elsewhere. It is
					// tracked only while the screen cache is off or unsupported.
					if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {
						mFakePage = 1;
					}
					
					checkThenShowPageNumber();
					break;

				case 3:
					// last page
					jni.MenuCommand(126, 0);
					
					if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {
						mFakePage = 2;
					}
					
					checkThenShowPageNumber();
					break;

				case 4:
					// backward
					if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {
						// Checked before moving back: leaving page 2 lands on page 1.
						if( jni_host.GetCurrentPageNumber() == 2 ) {
							mFakePage = 1;
						}
						else {
							mFakePage = 0;
						}
					}
					
					jni.MenuCommand(124, 0);
					
					checkThenShowPageNumber();
					break;

				case 5:
					// forward
					if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {
						// Checked before moving forward: with 10 pages, leaving page 9 lands on
						// the last page.
						if( jni_host.GetCurrentPageNumber() + 1 == mTotalPage ) {
							mFakePage = 2;
						}
						else {
							mFakePage = 0;
						}
					}

					jni.MenuCommand(123, 0);
					
					checkThenShowPageNumber();
					break;

				case 6:
					{
						// go to page
						IntAction cnt = (IntAction) action;
						jni.GotoPage(cnt.mNumber, 0);
						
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
					
				case 7:
					jni.MenuCommand(105, 0);
					break;
					
				case 8:
					jni.MenuCommand(106, 0);
					break;
					
				case 9:
					{
						// zoom to ratio
						IntAction cnt = (IntAction) action;
						jni.ZoomTo(cnt.mNumber);
						
						mZoomMode = 9;
						break;
					}
					
				case 10:
					jni.MenuCommand(109, 0);
					mZoomRatio = jni.GetZoomRatio();
					mZoomMode = 10;
					delayGoogleZoomControlEnable();
					break;
					
				case 11:
					jni.MenuCommand(110, 0);
					mZoomRatio = jni.GetZoomRatio();
					mZoomMode = 11;
					delayGoogleZoomControlEnable();
					break;
					
				case 12:
					jni.MenuCommand(115, 0);
					break;
					
				case 13:
					jni.MenuCommand(116, 0);
					break;
					
				case 14:
					jni.MenuCommand(117, 0);
					break;
					
				case 15:
					jni.MenuCommand(118, 0);
					break;
					
				case 16:
					jni.MenuCommand(119, 0);
					break;
					
				case 17:
					// Input and navigation are skipped while mMonkeyTest is set, unless jni.cancel
					// is set.
					if( mMonkeyTest == false || jni.cancel ) jni.NavigateUp(0);
					break;
					
				case 18:
					if( mMonkeyTest == false || jni.cancel ) jni.NavigateDown(0);
					break;
					
				case 19:
					if( mMonkeyTest == false || jni.cancel ) jni.NavigateLeft(0);
					break;
					
				case 20:
					if( mMonkeyTest == false || jni.cancel ) jni.NavigateRight(0);
					break;
					
				case 21:
					 {
						// search
						StringAction cnt = (StringAction) action;
						
						mSearching = true;
						
					    jni.Search( cnt.mString, matchCaseEnabled, wholeWordEnabled, backwardsEnabled );
					    // A wait for the result is queued only when mMonkeyTest is clear and the
					    // screen cache is off or unsupported.
					    if (mMonkeyTest == false) {
					        if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {					    	
				                addAction(UserAction.obtain(38));
					        }
					    }
							
						break;
					 }
				
			    case 22:
                    mSearching = true;
                    jni.MenuCommand( 113, 0 );
                    
                    if (mMonkeyTest == false) {
                        if( mScreenCacheEnabled == false || mScreenCacheNotSupport == true ) {                                    
                            addAction(UserAction.obtain(38));
                        }
                    }

                    break;
					
				case 23:
					if( mMonkeyTest == false || jni.cancel ){
						XYAction cnt = (XYAction) action;
						jni.MouseDown( cnt.mX, cnt.mY, 0 );
					}
					break;
					
				case 24:
					if( mMonkeyTest == false || jni.cancel ){
					   XYAction cnt = (XYAction) action;
					   jni.MouseMoved( cnt.mX, cnt.mY, 0 );
					}
					break;
					
				case 25:
					if( mMonkeyTest == false || jni.cancel ){
					    XYAction cnt = (XYAction) action;
					    jni.MouseUp( cnt.mX, cnt.mY, 0);
					}
					break;
					
				case 26:
					if( mMonkeyTest == false || jni.cancel ) jni.MouseAbort( 0 ) ;
					break;
					
				case 27:
					{
						Log.d("PDFReader", "ACTION_EXEC_BOOKMARK");
						IntAction cnt = (IntAction) action;
						jni.ExecuteBookmarkItem(cnt.mNumber);
						break;
					}
					
			    case 28:
				    {
					    XYAction cnt = (XYAction) action;
					    jni.WindowSizeChanged( cnt.mX, cnt.mY, 0);
                        break;
				    }

                case 29:
				    {
                        IntAction cnt = (IntAction) action;
                        // The thumb moves by the delta and keeps its length. For example, start
                        // 40, end 60 and delta 5 give position 45 and length 20.
                        jni.HScroll( surface.mHsThumbStart + cnt.mNumber,
								     surface.mHsThumbEnd-surface.mHsThumbStart,
								     surface.mHsMax,
								     0 );
                        break;
				    }
                        
                case 30:
				    {
					    IntAction cnt = (IntAction) action;
					    jni.VScroll( surface.mVsThumbStart + cnt.mNumber,
							         surface.mVsThumbEnd-surface.mVsThumbStart,
							         surface.mVsMax,
							         0 );
						break;
				    }
				    
			    case 31:
		    	      if( mMonkeyTest == false || jni.cancel ) {
                          XYAction cnt = (XYAction) action;
                          jni.ScrollBy( cnt.mX, cnt.mY, 0 );
		    	      }
                      break;
					
				case 32:
					jni.LineUp(0);
					break;
						
				case 33:
					jni.LineDown(0);
					break;
						
				case 34:
					jni.LineLeft(0);
					break;
						
				case 35:
					jni.LineRight(0);
					break;

				case 36:
					// background rendering only when the queue is empty, otherwise retry later
					if ( list.size() == 0 ) {
						jni.RenderInBackground();
					}
					else if (!mMonkeyTest) {
						// Retries 100 ms later through the UI handler. removeCallbacks keeps at
						// most one retry pending. While mMonkeyTest is set, the request is
						// dropped.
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

				case 37:
					jni.MenuCommand(135, 0);
					mSearching = false;
					break;

				case 38:
					   // wait for search result
					   if( mSearching ) {
						   if( jni.WaitSearchResult() ){
			                   Log.d("PDFReader", "ACTION_WAIT_SEARCH");
							   
							   // While the search is still running, the wait is re-queued only if
							   // jni.cancel is set, then the thread backs off for 100 ms.
							   if( jni.cancel ) {
								   addAction(UserAction.obtain(38));
								   Thread.sleep( 100 );
							   }
						   }
						   else {
							   mSearching = false;   // Search complete
						   }
					   }
					   break;
                    
                case 39:
                	{
						if( mMonkeyTest == false || jni.cancel ){
	                        XYAction cnt = (XYAction) action;
	                        jni.DoubleTapZoom( cnt.mX, cnt.mY );
	                        mZoomRatio = jni.GetZoomRatio();
	                        // Below 120 the mode becomes 10, otherwise 9. For example, 100 gives
	                        // 10 and 150 gives 9.
	                        mZoomMode = (mZoomRatio<120) ? 10 : 9; 
                            
	                        delayGoogleZoomControlEnable();
						}
                        break;
					}
					
				case 40:
					jni.MenuCommand(132, 0);
					break;
					
				default:
					Log.e("PDFReader", "run() get Wrong Action:" + action);
					break;
				}
				
				// While mMonkeyTest is set, the worker pauses 500 ms after each action.
				if (mMonkeyTest) {
					Thread.sleep(500);
				}
			}
			
		} catch (InterruptedException ex) {
			// An interrupt ends the thread without setupEngine(false) and without setting
			// mMainThreadExit.
			Log.d("PDFReader", "Exit Main thread");
		}
	}
	
	public boolean isFileOpening() {
		return mProgress != -1;
	}

	public boolean isShowRendering() {
		return mShowRendering;
	}
	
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
	
}
