package com.htc.pdfreader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class ActPDFReader extends Activity implements Runnable {

	public JNIHost jni_host = null;
	public PdfSurface sv = null;
	private boolean mFileOpening = false;
	public final Object mDlgSyncObj = new Object();
	private String mProgressMessage = null;
	public AboutDialog mDialogAbout = null;
	public int mPasswordAttemptCount = 0;
	private boolean mMessageDlgShowFilePicker = false;
	private String mSearchText = null;
	private boolean mShowWarningSkipDrawingReflow = true;
	public boolean mScreenCacheEnabled = false;
	private int mScreenCacheMaxSize = 6291456;
	private float mScreenCacheUnitWidth = 960.0f;
	private float mScreenCacheUnitHeight = 1440.0f;
	private int mScreenCacheDenominatorInWidth = 2;
	private int mScreenCacheDenominatorInHeight = 3;
	private boolean mScreenCacheUseContinuousMode = true;
	private boolean mBackToFilePicker = false;
	private String mCurrentFile = null;
	public int mViewModeId = R.id.continuous_menu_id;
	private int mZoomMode = 9;
	private HTCCommandBar mToolBar = null;
	private boolean mToolBarOn = false;
	private int mZoomRatio = 30;
	private HtcZoomSlider mZoomSlider = null;
	private final Handler mTimerHandler = new Handler();
	private boolean mHasBookmark = false;
	private boolean mNeedToCheckAfterOpenFile = true;
	private boolean mIgnoreAllActions = false;
	private String mMessageString = null;
	// 0 unknown, 1 read-only, 2 mounted, 3 removed, 4 shared, 5 unmounted
	private int mSdCardStatus = 0;
	private Runnable mSdcardStatusRunnable = null;
	private String mBackupCurrentFile = null;
	private int mBackupZoomMode;
	private int mBackupZoomRatio;
	private int mBackupViewModeId;
	private int mBackupCurrentPage;
	private int mBackupHsThumbStart;
	private int mBackupVsThumbStart;
	private int mDialogViewChoiceId;
	private int mDialogZoomChoiceId;
	private boolean mMonkeyTest = true;
	public static boolean mAutoTest = false;
	private Menu mMenu;
	public boolean mTimerThreadSuspend = false;
	public Dialog mDialogMessage = null;
	public Dialog mDialogPassword = null;
	public Dialog mDialogSearch = null;

	public void notifyPdfRenderingFinished() {
		checkThenShowPageNumber();
		// The bookmark lookup runs only once, on the first rendering finish while the flag is set.
		if (mNeedToCheckAfterOpenFile) {
			int[] oids = jni_host.GetBookmarkItems(0);
			mHasBookmark = oids != null && oids.length > 0;
			mNeedToCheckAfterOpenFile = false;
		}
	}

	/**
	 * A mounted action may still mean read-only or some other state, so the real state is queried.
	 * Eject is shown as shared, and any other action counts as removed. A delayed recheck is
	 * always scheduled.
	 */
	public void notifySDCardStatusChanged(String action) {
		Log.d("PDFReader", "notifySDCardStatusChanged: " + action);
		if (action.compareTo(Intent.ACTION_MEDIA_MOUNTED) == 0) {
			updateSdCardStatus();
		} else if (action.compareTo(Intent.ACTION_MEDIA_EJECT) == 0) {
			mSdCardStatus = 4;
		} else if (action.compareTo(Intent.ACTION_MEDIA_UNMOUNTED) == 0) {
			mSdCardStatus = 5;
		} else {
			mSdCardStatus = 3;
		}
		delayUpdateSdcardStatus();
	}

	private void updateSdCardView(boolean ignoreSdCardStatus) {

		final View msgView = findViewById(R.id.message_view);
		TextView msgText = (TextView) findViewById(R.id.message_text);

		if (msgView == null || msgText == null) {
			return;
		}

		// Passing true is handled like a usable card, status 1, whatever mSdCardStatus holds.
		switch (ignoreSdCardStatus ? 1 : mSdCardStatus) {
		case 1:
		case 2:
			// A usable status only matters while the message view is up, that is, after an earlier
			// teardown. Otherwise repeated mount events would restart an engine that is already
			// running.
			if (msgView.getVisibility() != View.VISIBLE) {
				return;
			}
			msgView.setVisibility(View.INVISIBLE);
			sv.clearSurface();

			setupEngine(true);

			mIgnoreAllActions = false;
			jni_host.mStop = false;

			// With ignoreSdCardStatus the engine is restarted without reopening anything. A
			// backed-up file that no longer exists sends the user to the file picker instead.
			if (!ignoreSdCardStatus && !mFileOpening) {
				if (isFileExist(mBackupCurrentFile)) {
					doOpen(mBackupCurrentFile);
				} else {
					mBackToFilePicker = false;
					showFilePicker();
				}
			}

			// Clearing the runnable makes the next storage event refresh the view at once, rather
			// than only pushing back a pending recheck.
			mSdcardStatusRunnable = null;

			return;

		case 4:
			msgText.setText(R.string.msg_sdcard_shared);
			break;

		case 5:
			msgText.setText(R.string.msg_sdcard_unmounted);
			break;

		default:
			// framework string resource
			msgText.setText(34209953);
			break;
		}

		// Only backs up while a file is open. setupEngine(false) clears mCurrentFile, so a second
		// unusable-storage event keeps the first backup instead of overwriting it.
		if (mCurrentFile != null) {
			mBackupCurrentFile = mCurrentFile;
			mBackupZoomMode = mZoomMode;
			mBackupZoomRatio = mZoomRatio;
			mBackupViewModeId = mViewModeId;
			mBackupCurrentPage = jni_host.GetCurrentPageNumber();
			mBackupHsThumbStart = sv.mHsThumbStart;
			mBackupVsThumbStart = sv.mVsThumbStart;
		}

		jni_host.mStop = true;

		// wait up to two seconds for the timer thread to suspend
		for (int cnt = 0; 200 > cnt; ++cnt) {
			SystemClock.sleep(10);
			if (mTimerThreadSuspend) {
				break;
			}
		}

		setupEngine(false);

		// Removes the view and zoom dialogs so they are built again once the engine returns.
		removeDialog(9);
		removeDialog(10);
		closeOptionsMenu();
		if (mToolBar != null && mToolBarOn)
			mToolBar.setVisibility(View.GONE);
		sv.clearSurface();
		msgView.setVisibility(View.VISIBLE);

		// Stays true until a usable status restores the engine.
		mIgnoreAllActions = true;
	}

	private void updateSdCardStatus() {
		String status = Environment.getExternalStorageState();

		if (status.compareTo(Environment.MEDIA_MOUNTED) == 0) {
			mSdCardStatus = 2;
		} else if (status.compareTo(Environment.MEDIA_MOUNTED_READ_ONLY) == 0) {
			mSdCardStatus = 1;
		} else if (status.compareTo(Environment.MEDIA_UNMOUNTED) == 0) {
			mSdCardStatus = 5;
		} else if (status.compareTo(Environment.MEDIA_SHARED) == 0) {
			mSdCardStatus = 4;
		} else if (status.compareTo(Environment.MEDIA_REMOVED) == 0) {
			mSdCardStatus = 3;
		} else if (status.compareTo(Environment.MEDIA_BAD_REMOVAL) == 0) {
			mSdCardStatus = 3;
		} else {
			mSdCardStatus = 0;
		}
	}

	/**
	 * The first event of a burst updates the view immediately and creates the recheck runnable.
	 * Later events only move the single pending recheck to 5 s after the latest event. The recheck
	 * reads the real storage state, not the broadcast action.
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

	private void setupEngine(boolean init) {
		// Synchronizes on jni_host, so it must be non-null here. Startup runs in the order
		// provider, cache flag, context, cache parameters, OnStartup. Shutdown disables the cache
		// before OnShutdown and destroys the context last.
		synchronized (jni_host) {
			JNIHost jni = jni_host;
			if (init) {

				WindowManager wm = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
				int long_side, short_side;

				// The engine always gets (short, long), whatever the orientation. A 800x480
				// landscape display passes (480, 800), the same as 480x800 portrait.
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
				jni.SetScreenCacheParameters(mScreenCacheMaxSize, (int) mScreenCacheUnitWidth, (int) mScreenCacheUnitHeight, mScreenCacheUseContinuousMode, mScreenCacheDenominatorInWidth,
						mScreenCacheDenominatorInHeight, mZoomSlider != null);
				jni.OnStartup();
			} else {
				jni.SetScreenCacheEnabled(false);
				jni.OnShutdown();
				jni.DestroyAdobeReaderContext();
				mCurrentFile = null;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog retDialog;

		switch (id) {
		case 1: // progress
			ProgressDialog pdlg = new ProgressDialog(this);

			pdlg.setIndeterminate(true);
			pdlg.setCancelable(true);
			pdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					addAction(UserAction.obtain(37));
				}
			});

			retDialog = pdlg;
			break;

		case 2: // about
			// The resource text carries the token "366582", which is replaced by the decimal
			// engine version.
			final String app_desc = getString(R.string.htc_app_detail).replace("366582", String.format("%d", jni_host.GetEngineVersion()));

			retDialog = new AboutDialog.Builder(this).setAppName(getString(R.string.app_name)).setAppVersion(getString(R.string.ap_version_id)).setAppDescription(app_desc).create();
			break;

		case 3: // password

			retDialog = new PasswordDialog(this);
			break;

		case 6: // message
			retDialog = new PDFAlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setIcon(android.R.drawable.ic_dialog_alert).setMessage("msg")
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String pgerr = getString(R.string.msg_page_error);
							// Page-error messages only clear mMessageString. Any other message
							// wakes one thread waiting on mDlgSyncObj and may return to the file
							// picker or finish. The OK and cancel handlers must stay identical.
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
		case 7: // search
			retDialog = new SearchDialog(ActPDFReader.this);
			break;
		case 8: // new search
			retDialog = new SearchNewDialog(ActPDFReader.this);
			break;

		case 9: // view mode
			retDialog = new PDFAlertDialog.Builder(ActPDFReader.this).setTitle(getString(R.string.view_menu))
					.setSingleChoiceItems(R.array.view_menu, 0, new DialogInterface.OnClickListener() {
						// Selecting an item only records a pending choice. The OK handler applies
						// it, and nothing is applied when the choice matches the current mode.
						public void onClick(DialogInterface dialog, int whichButton) {
							switch (whichButton) {
							case 0:
								mDialogViewChoiceId = R.id.continuous_menu_id;
								break;
							case 1:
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
								addAction(UserAction.obtain(15));
								break;

							case R.id.reflow_menu_id:
								// The reflow warning is shown before the reflow action is queued,
								// and only while the warning has not been turned off.
								if (mShowWarningSkipDrawingReflow) {
									showDialog(11);
								}
								addAction(UserAction.obtain(16));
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
		case 10: // zoom mode
			retDialog = new PDFAlertDialog.Builder(ActPDFReader.this).setTitle(getString(R.string.zoom_menu))
					.setSingleChoiceItems(R.array.zoom_menu, 0, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							switch (whichButton) {
							case 0:
								mDialogZoomChoiceId = 10;
								break;
							case 1:
								mDialogZoomChoiceId = 11;
								break;
							default:
								Log.e("PDFReader", "choose an unknown zoom mode: " + whichButton);
								break;
							}
						}
					}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (mMonkeyTest || mDialogZoomChoiceId == mZoomMode) {
								return;
							} else {
								mZoomMode = mDialogZoomChoiceId;
								switch (mDialogZoomChoiceId) {
								case 10:
									addAction(UserAction.obtain(10));
									break;

								case 11:
									addAction(UserAction.obtain(11));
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

		case 11: // reflow warning
			LayoutInflater mInflater = LayoutInflater.from(this);
			View mLayout = mInflater.inflate(R.layout.warning_reflow_dialog, null);

			retDialog = new PDFAlertDialog.Builder(this).setView(mLayout).setTitle(getString(R.string.msg_skip_drawing_reflow1))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							CheckBox chk = (CheckBox) ((Dialog) dialog).findViewById(R.id.warning_off);
							if (chk != null) {
								// OK and cancel both read the checkbox. The preference is written
								// only when the warning is turned off.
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

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case 3:
			EditText pswd = (EditText) dialog.findViewById(R.id.password);
			if (pswd != null) {
				// The first attempt starts empty. On retries the previous entry is selected, so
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

		case 1:
			ProgressDialog pd = (ProgressDialog) dialog;

			// The message is used once. Set mProgressMessage before every showDialog(1).
			pd.setMessage(mProgressMessage);
			mProgressMessage = null;

			break;

		case 2:

			mDialogAbout = (AboutDialog) dialog;
			mDialogAbout.onConfigurationChanged();
			break;

		case 6:
			// A failed open hides the page surface behind the message.
			if (getString(R.string.msg_open_file_failed1).equals(mMessageString) || getString(R.string.msg_open_file_failed2).equals(mMessageString))
				sv.setVisibility(View.INVISIBLE);
			((PDFAlertDialog) dialog).setMessage(mMessageString);
			((PDFAlertDialog) dialog).setSearchable(false);
			if (mAutoTest)
				mDialogMessage = dialog;

			break;

		case 7: {
			EditText txt = (EditText) dialog.findViewById(R.id.search_src_text);
			if (txt != null && mSearchText != null) {
				txt.setText(mSearchText);
			}
			if (mAutoTest)
				mDialogSearch = dialog;
			break;
		}

		case 8: {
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

		case 9:
			PDFAlertDialog dlg = (PDFAlertDialog) dialog;
			ListView list = dlg.getListView();
			// The dialog is cached, so each time it is shown the pending choice is reset to the
			// current mode. Both items are set because the list keeps its previous check.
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

		case 10:
			PDFAlertDialog zoom = (PDFAlertDialog) dialog;
			ListView zoom_list = zoom.getListView();
			// Only 10 and 11 have list entries. Other values, such as the initial 9, fall to the
			// default branch.
			mDialogZoomChoiceId = mZoomMode;
			if (zoom_list != null) {
				switch (mDialogZoomChoiceId) {
				case 10:
					zoom_list.setItemChecked(1, false);
					zoom_list.setItemChecked(0, true);
					break;

				case 11:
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.main_menu, menu);

		mMenu = menu;
		return true;
	}
}
