package com.htc.pdfreader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ActPDFReader extends Activity implements Runnable {
	
	/// the default value for enabling multi-touch zoom feature
	public static boolean mHaveMultiTouchZoom = true;
	/**
	 * Platform timeout after which the Google zoom controls hide themselves.
	 */
	private static final long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration.getZoomControlsTimeout();

	// Debug Flags
	public static int mDebugFlags = 0;

	public JNIHost jni_host = null;
	public PdfSurface sv = null;
	private LinearLayout rootView = null;
	private FrameLayout frameLayout = null;
	private boolean	mShowWarningSkipDrawingReflow = true;

	public boolean mScreenCacheEnabled = false;
	public boolean mScreenCacheNotSupport = false;
	/**
	 * 6 × 1024 × 1024 bytes; readPreference replaces this and the screen cache values below.
	 */
	private int mScreenCacheMaxSize = 6291456;
	private float mScreenCacheUnitWidth = 960.0F;
	private float mScreenCacheUnitHeight = 1440.0F;
	private int mScreenCacheDenominatorInWidth = 2;
	private int mScreenCacheDenominatorInHeight = 3;
	private boolean mScreenCacheUseContinuousMode = true;
	
	private String mCurrentFile = null;
	public int mViewModeId = R.id.continuous_menu_id;

	private HTCCommandBar mToolBar = null;
	private Runnable mToolBarFadeInRunnable = null;
	private Runnable mToolBarFadeOutRunnable = null;
	private boolean mToolBarOn = false;
	  
	private Runnable mZoomControlEnableRunnable = null;
	private final Handler mTimerHandler = new Handler();

	private String mZbarPref = null;
	private boolean mMonkeyTest = true;

	private static class IntAction extends UserAction {
		int mNumber = 0;

		IntAction(int action, int num) {
			super(action);
			mNumber = num;
		}

		/**
		 * Static synchronized locks the IntAction class, so concurrent callers cannot create two
		 * preserved instances for the same code.
		 */
		public synchronized static UserAction obtain(int action, int num) {
			UserAction ret = null;
			// Only action codes 0 to 40 are accepted; anything outside returns null without
			// logging.
			if (action >= 0 && 41 > action) {
				UserAction[][] preserved = mPreservedActions;
				switch (action) {
					case 6:
					case 27:
						ret = new IntAction(action, num);
						break;
					// these actions reuse a single preserved instance
					case 9:
					case 29:
					case 30:
						if (preserved[action] == null) {
							preserved[action] = new IntAction[1];
							preserved[action][0] = new IntAction(action, num);
						}
						ret = preserved[action][0];
						IntAction t = (IntAction) ret;
						ret = t;
						t.mNumber = num;
						break;
					// Codes in range but not listed here log and return null, so callers must be
					// ready for a null action.
					default:
						Log.e("PDFReader", "IntAction.obtain() get Wrong Action:" + action);
						break;
				}
			}
			return ret;
		}
	}
	
	private void readPreference() {
		SharedPreferences sharedPreferences =
				getSharedPreferences("PdfReaderPref", MODE_PRIVATE);
		
		// jni_host must already be set; every engine setting below is pushed through it without a
		// null check.
		JNIHost jni = jni_host;
		
		// Debug related
		if (sharedPreferences.getBoolean(getString(R.string.debug_bg_render_pref),
				Boolean.valueOf(getString(R.string.debug_bg_render_dflt_pref)))) {
			// Bits are only ever set here, never cleared, and the field is static, so a flag once
			// enabled stays on for later instances of this activity.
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
		
		jni.SetDebugFlags(mDebugFlags);
		
		mZbarPref = sharedPreferences.getString(
				getString(R.string.zbar_pref),
				getString(R.string.zbar_dflt_pref));
		
		PdfSurface.mUseMultiTouchDectector = sharedPreferences.getBoolean(getString(R.string.multi_touch_detect_pref),
				Boolean.valueOf(getString(R.string.multi_touch_detect_dflt_pref)));
		
		// Engine related
		final int cache_size = Integer.valueOf(sharedPreferences.getString(
				getString(R.string.engine_cache_max_size_pref),
				getString(R.string.engine_cache_max_size_dflt_pref))) * 1024 * 1024;
		final int skirt_size = Integer.valueOf(sharedPreferences.getString(
				getString(R.string.engine_skirt_size_pref),
				getString(R.string.engine_skirt_size_dflt_pref))) * 1024 * 1024;
		
		final boolean progs_mark = sharedPreferences.getBoolean(getString(R.string.engine_progressive_mark_pref),
				Boolean.valueOf(getString(R.string.engine_progressive_mark_dflt_pref)));

		final boolean around_skirt = sharedPreferences.getBoolean(getString(R.string.engine_all_around_skirt_pref),
				Boolean.valueOf(getString(R.string.engine_all_around_skirt_dflt_pref)));
		
		Log.d("PDFReader", "cache size=" + cache_size + ", skirt size=" + skirt_size);
		
		jni.SetMaximumMemory(cache_size);
		jni.SetSkirtSize(skirt_size);
		jni.SetProgressibeMark(progs_mark);
		jni.SetAllAroundSkirt(around_skirt);
		
		// ScreenCache related
		mScreenCacheEnabled =
			sharedPreferences.getBoolean(getString(R.string.screen_cache_enabled_pref),
					Boolean.valueOf(getString(R.string.screen_cache_enabled_dflt_pref)));
		
		mScreenCacheMaxSize = Integer.valueOf(sharedPreferences.getString(
				getString(R.string.screen_cache_max_size_pref),
				getString(R.string.screen_cache_max_size_dflt_pref))) * 1024 * 1024;
		
		// the unit size of the ScreenCache is relative to the short and long sides of the screen
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int long_side, short_side;
		// Sides are picked by length rather than by width or height, so the cache unit does not
		// change when the screen rotates.
		if (wm.getDefaultDisplay().getHeight() > wm.getDefaultDisplay().getWidth()) {
			long_side = wm.getDefaultDisplay().getHeight();	short_side = wm.getDefaultDisplay().getWidth();
		} else {
			long_side = wm.getDefaultDisplay().getWidth();	short_side = wm.getDefaultDisplay().getHeight();
		}
		
		// The stored value is a factor of the short side, e.g. 1.5 on a 640-pixel side gives 960.
		mScreenCacheUnitWidth = Float.valueOf(sharedPreferences.getString(
				getString(R.string.screen_cache_uwidth_pref),
				getString(R.string.screen_cache_uwidth_dflt_pref))) * short_side;
		
		mScreenCacheUnitHeight = Float.valueOf(sharedPreferences.getString(
				getString(R.string.screen_cache_uheight_pref),
				getString(R.string.screen_cache_uheight_dflt_pref))) * long_side;
		
		mScreenCacheDenominatorInWidth = Integer.valueOf(sharedPreferences.getString(
				getString(R.string.screen_cache_dwidth_pref),
				getString(R.string.screen_cache_dwidth_dflt_pref)));
		mScreenCacheDenominatorInHeight = Integer.valueOf(sharedPreferences.getString(
				getString(R.string.screen_cache_dheight_pref),
				getString(R.string.screen_cache_dheight_dflt_pref)));
		
		Log.d("PDFReader", "enable=" + mScreenCacheEnabled + ", max_size=" + mScreenCacheMaxSize +
				", width=" + mScreenCacheUnitWidth + ", height=" + mScreenCacheUnitHeight);
		
		mScreenCacheUseContinuousMode =
				sharedPreferences.getBoolean(getString(R.string.screen_cache_continuous_pref),
				Boolean.valueOf(getString(R.string.screen_cache_continuous_dflt_pref)));
		
		final boolean show_grid =
				sharedPreferences.getBoolean(getString(R.string.screen_cache_grid_pref),
				Boolean.valueOf(getString(R.string.screen_cache_grid_dflt_pref)));
		jni.SetShowGrid(show_grid);
		
		JNIHost.mAutoBgRendering =
				sharedPreferences.getBoolean(getString(R.string.screen_cache_bgrender_pref),
				Boolean.valueOf(getString(R.string.screen_cache_bgrender_dflt_pref)));
		
		// Usability flags live in a separate preference file from the engine and debug settings.
		sharedPreferences =
				getSharedPreferences("PdfUsability", MODE_PRIVATE);
		mShowWarningSkipDrawingReflow = sharedPreferences.getBoolean("WarningSkipDrawingReflow", true);
	}
	
	private View createRootView() {
		// Views are looked up and built only once; later calls return the same root.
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
				boolean preparedZoomUI = false;
				boolean error = false;
				// Google zoom buttons are tried only when the preference names them; if building
				// them throws, the HTC slider is used instead.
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
			
			// The tool bar starts hidden and is shown only through the fade runnables.
			tb.setVisibility(View.GONE);
			frameLayout.addView(tb, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			mToolBar = tb;
		}
	}

	private void fadeToolBar(boolean fadeIn) {
		if (null != mToolBar) {
			final Animation anim = AnimationUtils.loadAnimation(this,
					fadeIn ? R.anim.tracking_bar_fade_in : R.anim.tracking_bar_fade_out);
			mToolBar.setVisibility(fadeIn ? View.VISIBLE: View.GONE);
			mToolBar.startAnimation(anim);
		}
	}
	
	public void hideToolBar() {
		final HTCCommandBar tb = mToolBar;
		if (null != tb && tb.getVisibility() == View.VISIBLE) {
			// A visible bar is hidden at once and its pending fade-out dropped; a hidden bar
			// instead has any pending fade-in dropped so it does not appear afterwards.
			mTimerHandler.removeCallbacks(mToolBarFadeOutRunnable);
			tb.setVisibility(View.GONE);
		} else {
			mTimerHandler.removeCallbacks(mToolBarFadeInRunnable);
		}
	}
		
	private HtcZoomSlider mZoomSlider = null;
	
	private int mZoomRatio = 30;

	private void prepareHTCZoomSlider(FrameLayout ll) {
		final HtcZoomSlider zd = new HtcZoomSlider(this);
		if (null != zd) {
			// Zoom range is 30 to 300 in steps of 30; mZoomRatio and the Google controls use the
			// same bounds.
			zd.setParams(30, 300, 30, new HtcZoomSlider.OnZoomChangedListener() {

				@Override
				public void onZoomChanged(HtcZoomSlider zoomSlider,
						int oldZoom, int newZoom) {
					// FakeZoom while the slider is moving
					if (	!mMonkeyTest && mScreenCacheEnabled  &&
							!mScreenCacheNotSupport) {
							jni_host.FakeZoom(newZoom, true, 0, 0);
					}
					// Each movement restarts the 3 second hide timer.
					delayHTCZoomSliderShow(false, 3000);
				}

				@Override
				public void onZoomCompleted(int newZoom) {
					// Without an open file the ratio is left unchanged and no zoom action is
					// queued.
					if (null != mCurrentFile) {
						mZoomRatio = newZoom;
						
						if (!mMonkeyTest && mScreenCacheEnabled && !mScreenCacheNotSupport) {
							jni_host.FakeZoom(newZoom, true, 0, 0);
						}
						// set zoom
						addAction(IntAction.obtain(9, newZoom));
					}
					delayHTCZoomSliderShow(false, 3000);
				}

				@Override
				public void onZoomIn(HtcZoomSlider zoomSlider) {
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
	
	private void fadeInHTCZoomSlider() {
		final HtcZoomSlider zd = mZoomSlider;
		if (null != zd) {
			zd.setCurrent(mZoomRatio);
			final Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_slider_fade_in);
			zd.startAnimation(anim);
			zd.setVisibility(View.VISIBLE);
			// The slider hides itself after 2 seconds unless interaction restarts the timer.
			delayHTCZoomSliderShow(false, 2000);
			if (mToolBarOn) mToolBar.setVisibility(View.GONE);
		}
	}
	
	private Runnable mZoomSliderShowRunnable = null;
	private Runnable mZoomSliderHideRunnable = null;

	public void delayHTCZoomSliderShow(boolean show, int ms) {
		// One runnable per direction is created lazily and reused, so removeCallbacks can find it.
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
						mZoomSlider.setVisibility(View.GONE);
						if (mToolBarOn) mToolBar.setVisibility(View.VISIBLE);
					}
				};
				mZoomSliderHideRunnable = run;
			}
			if (null == run) return;
		}
		
		// Removing before posting restarts the timer instead of stacking several pending runs.
		mTimerHandler.removeCallbacks(run);
		mTimerHandler.postDelayed(run, ms);
	}

	public void showHTCZoomSlider(boolean shown) {
		final HtcZoomSlider zd = mZoomSlider;
		if (null == zd) return;
		
		if(shown) {
			if (zd.getVisibility() == View.GONE) {
				zd.setCurrent(mZoomRatio);
				zd.setVisibility(View.VISIBLE);
				delayHTCZoomSliderShow(false, 2000);			
			}
			// Showing the slider always hides the tool bar; hiding restores the bar only when
			// mToolBarOn is set.
			mToolBar.setVisibility(View.GONE);
		} else {
			if (zd.getVisibility() == View.VISIBLE) {
				zd.setVisibility(View.GONE);
			}
			mToolBar.setVisibility(mToolBarOn ? View.VISIBLE: View.GONE);
		}
	}

	private ExtendedZoomControls mZoomControls = null;
	private Runnable mZoomControlShowRunnable = null;
	private Runnable mZoomControlHideRunnable = null;
	private ProgressBar mProgressBar = null;

	private void prepareGoogleZoomControl(FrameLayout ll) {
		final ExtendedZoomControls zoomControls =
				new ExtendedZoomControls(this, null);
		if (null != zoomControls) {

			// zoom in 1.25x, zoom out 0.8x for each click
			mZoomControlsZoomIn = new View.OnClickListener() {

				public void onClick(View v) {
					if (null != mCurrentFile) {
						   if (mZoomRatio < 300) {
							      if (mZoomRatio == 30)
						            mZoomControls.setZoomOutEnabled(true);
						          // Integer arithmetic truncates: 30 becomes 37, then 46, and 240
						          // becomes exactly 300.
						          mZoomRatio = (mZoomRatio * 5)/4;
						          if (mZoomRatio > 300) mZoomRatio = 300;
						          if (mZoomRatio == 300)
								            mZoomControls.setZoomInEnabled(false);
						          
							        // FakeZoom is skipped in reflow mode; the zoom action is still
							        // queued.
							        if (!mMonkeyTest && mScreenCacheEnabled  &&
							            !mScreenCacheNotSupport &&  mViewModeId != R.id.reflow_menu_id) {
							        	jni_host.FakeZoom(mZoomRatio, false, 0, 0);			        	
							        }
						          addAction(IntAction.obtain(9, mZoomRatio));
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
							     // Truncation makes steps asymmetric: 46 becomes 36, not 37, and
							     // 37 becomes 29, which is clamped to 30.
							     mZoomRatio = (mZoomRatio * 4)/5;
							     if (mZoomRatio < 30) mZoomRatio = 30;
								   if (mZoomRatio == 30)
								            mZoomControls.setZoomOutEnabled(false);
							        if (!mMonkeyTest && mScreenCacheEnabled  &&
							            !mScreenCacheNotSupport  &&  mViewModeId != R.id.reflow_menu_id) {
							        	jni_host.FakeZoom(mZoomRatio, false, 0, 0);			     
							        }
							        addAction(IntAction.obtain(9, mZoomRatio));
						        }
					}
					delayGoogleZoomControlShow(false, ZOOM_CONTROLS_TIMEOUT);
				}

			};
			if (null != mZoomControlsZoomOut) {
				zoomControls.setOnZoomOutClickListener(mZoomControlsZoomOut);  
			}
			
			zoomControls.setOnZoomMagnifyClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (null != mCurrentFile) {
						// Action 10 carries no number, so the plain UserAction pool is used.
						addAction(UserAction.obtain(10));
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
	
	public void delayGoogleZoomControlShow(boolean show, long ms) {
		// Does nothing when the Google controls were never built, so it is safe to call in slider
		// mode.
		if (null != mZoomControls){
			Runnable run = show ? mZoomControlShowRunnable : mZoomControlHideRunnable;
			if (null == run) {
				if (show) {
					run = new Runnable() {
						public void run() {
							// After showing, the hide timer is always armed so the controls
							// disappear on their own.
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
							// While the controls hold focus the hide is postponed by another full
							// timeout instead of hiding under the user.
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
	
	private View.OnClickListener mZoomControlsZoomIn = null;
	private View.OnClickListener mZoomControlsZoomOut = null;

	
	/**
	 * Re-derives both button states from mZoomRatio, e.g. at 30 only zoom in is enabled.
	 */
	private void delayGoogleZoomControlEnable() {
		if (null != mZoomControls) {
			Runnable run = mZoomControlEnableRunnable;
			if (null == run) {
				run = new Runnable() {
					public void run() {
						mZoomControls.setZoomOutEnabled(mZoomRatio > 30);
						mZoomControls.setZoomInEnabled(mZoomRatio < 300);
					}
				};
				mZoomControlEnableRunnable = run;
				if (null == run) return;
			}
			mTimerHandler.removeCallbacks(run);
			// Posted without delay so the update runs on the handler's thread after the current
			// message completes.
			mTimerHandler.post(run);
		}
	}
	
}
