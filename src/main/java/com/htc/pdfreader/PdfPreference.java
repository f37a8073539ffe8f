/*
 * Shows the reader's settings screen from the "PdfReaderPref" preferences file and acts on each
 * change while the screen is in the foreground. The listener is registered in onResume and removed
 * in onPause, so it only sees changes made while the screen is active. Background rendering and
 * multi-touch changes are copied straight into static fields of other classes, and the four debug
 * switches set or clear bits in ActPDFReader.mDebugFlags. A change to the cache grid or the memory
 * allocation is instead put into the result intent as a string extra, and the screen closes at
 * once.
 */
package com.htc.pdfreader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preference Activity class of the PDF Reader
 */

public class PdfPreference extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Each flag is a distinct single bit, so the four switches can be set or cleared in
	 * mDebugFlags without affecting one another.
	 */
	public static final int DEBUG_SCREEN_CACHE_BACKGROUND_RENDER = 0x0100;
	public static final int DEBUG_SCREEN_CACHE_BLIT = 0x0200;
	public static final int DEBUG_SCREEN_CACHE_ENGINE_CALLBACK = 0x0400;
	public static final int DEBUG_SCREEN_CACHE_VIEW_PORT = 0x0800;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before addPreferencesFromResource so the XML preferences read and write
		// this named file, which is also the one getSharedPreferences returns in onResume.
		getPreferenceManager().setSharedPreferencesName("PdfReaderPref");
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (getString(R.string.screen_cache_grid_pref).equals(key)) {
			Intent intent = new Intent(this, ActPDFReader.class);
			String cache_grid = getString(R.string.screen_cache_grid_pref);
			// The boolean is passed back as the text "true" or "false". Boolean.valueOf on the
			// default resource gives true only for "true", ignoring case.
			intent.putExtra(
					cache_grid,
					String.valueOf(sharedPreferences.getBoolean(
							cache_grid,
							Boolean.valueOf(
									getString(R.string.screen_cache_grid_dflt_pref))
									.booleanValue())));
			// Finishing here means at most one cache grid or memory change is returned for each
			// visit to the screen.
			setResult(RESULT_OK, intent);
			finish();
		} else if (getString(R.string.screen_cache_bgrender_pref).equals(key)) {
			JNIHost.mAutoBgRendering = sharedPreferences
					.getBoolean(getString(R.string.screen_cache_bgrender_pref),
							Boolean.valueOf(getString(R.string.screen_cache_bgrender_dflt_pref)));
		} else if (getString(R.string.debug_bg_render_pref).equals(key)) {
			if(sharedPreferences.getBoolean(key, Boolean.valueOf(getString(R.string.debug_bg_render_dflt_pref)))){
				// Example: with mDebugFlags at 0x0300, turning background rendering off gives
				// 0x0300 & ~0x0100 = 0x0200, so the blit bit stays set.
				ActPDFReader.mDebugFlags = ActPDFReader.mDebugFlags | DEBUG_SCREEN_CACHE_BACKGROUND_RENDER;
			}else{
				ActPDFReader.mDebugFlags = ActPDFReader.mDebugFlags & ~DEBUG_SCREEN_CACHE_BACKGROUND_RENDER;
			}
		} else if (getString(R.string.debug_sc_blit_pref).equals(key)) {
			if(sharedPreferences.getBoolean(key, Boolean.valueOf(getString(R.string.debug_sc_blit_dflt_pref)))){
				ActPDFReader.mDebugFlags = ActPDFReader.mDebugFlags | DEBUG_SCREEN_CACHE_BLIT;
			}else{
				ActPDFReader.mDebugFlags = ActPDFReader.mDebugFlags & ~DEBUG_SCREEN_CACHE_BLIT;
			}
		}else if (getString(R.string.debug_se_callback_pref).equals(key)) {
			if(sharedPreferences.getBoolean(key, Boolean.valueOf(getString(R.string.debug_se_callback_dflt_pref)))){
				ActPDFReader.mDebugFlags = ActPDFReader.mDebugFlags | DEBUG_SCREEN_CACHE_ENGINE_CALLBACK;
			}else{
				ActPDFReader.mDebugFlags = ActPDFReader.mDebugFlags & ~DEBUG_SCREEN_CACHE_ENGINE_CALLBACK;
			}
		}else if (getString(R.string.debug_sc_viewport_pref).equals(key)) {
			if(sharedPreferences.getBoolean(key, Boolean.valueOf(getString(R.string.debug_sc_viewport_dflt_pref)))){
				ActPDFReader.mDebugFlags = ActPDFReader.mDebugFlags | DEBUG_SCREEN_CACHE_VIEW_PORT;
			}else{
				ActPDFReader.mDebugFlags = ActPDFReader.mDebugFlags & ~DEBUG_SCREEN_CACHE_VIEW_PORT;
			}
		}else if (getString(R.string.multi_touch_detect_pref).equals(key)) {
			PdfSurface.mUseMultiTouchDectector = sharedPreferences.getBoolean(key, Boolean.valueOf(getString(R.string.multi_touch_detect_dflt_pref)));
		}else if (getString(R.string.debug_alloc_memory).equals(key)) {
			Intent intent = new Intent(this, ActPDFReader.class);
			// This preference is read as a string, with "0" used when no value has been stored.
			intent.putExtra(key, sharedPreferences.getString(key, "0"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
