/*
 * Reaches the settings screen, PdfPreference, through a sequence of taps and long presses on the
 * page surface. It then checks that choices made there act on the reader's static state.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends ReaderTest {
    @Test
    public void theTapCodeOpensTheSettingsWhoseChangesReachTheReader() throws Exception {
        open("one.pdf", "one");
        // Clearing this static flag first makes the test start from the state where pref_menu_id
        // is not shown.
        ActPDFReader.mShowBackdoor = false;
        assertFalse(mHost.menu("pref_menu_id"));
        // 1 is a tap and 2 a press held longer
        for (int code : new int[] { 1, 2, 1, 1, 2, 1, 1, 1, 2, 1, 2 }) {
            if (code == 1)
                mHost.tap("pdf_surface");
            else
                mHost.press("pdf_surface");
        }

        assertTrue(mHost.menu("pref_menu_id"));
        assertTrue(mHost.top() instanceof PdfPreference);
        mHost.tap(mReader.getString(R.string.screen_cache_grid_pref));
        assertEquals(mReader, mHost.top());

        mHost.menu("pref_menu_id");
        mHost.tap(mReader.getString(R.string.debug_alloc_memory));
        mHost.type("64");
        mHost.tap("OK");
        assertEquals(mReader, mHost.top());

        mHost.menu("pref_menu_id");
        // flags is captured before the toggles so the test checks only the background render bit.
        // The first tap sets that bit and clears JNIHost.mAutoBgRendering, and the second tap
        // clears the bit again.
        int flags = ActPDFReader.mDebugFlags;
        mHost.tap(mReader.getString(R.string.screen_cache_bgrender_pref));
        mHost.tap(mReader.getString(R.string.debug_bg_render_pref));
        assertFalse(JNIHost.mAutoBgRendering);
        assertEquals(flags | PdfPreference.DEBUG_SCREEN_CACHE_BACKGROUND_RENDER, ActPDFReader.mDebugFlags);
        mHost.tap(mReader.getString(R.string.debug_bg_render_pref));
        assertEquals(flags & ~PdfPreference.DEBUG_SCREEN_CACHE_BACKGROUND_RENDER, ActPDFReader.mDebugFlags);
    }
}
