/*
 * Exercises the reader's view modes and zoom on a three-page document opened in @Before. zoom
 * reads the ratio from jni_host as a percentage, which is 100 at the start, and fingers builds raw
 * multi-touch events for the surface sv. The fit cases compare against the 612 by 792 point letter
 * page that Pdfs gives every page.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewAndZoomTest extends ReaderTest {
    @Before
    public void openTheDocument() throws Exception {
        open("three.pdf", "one", "two", "three");
    }

    private int zoom() {
        return mReader.jni_host.GetZoomRatio();
    }

    @Test
    public void reflowWarnsUntilTurnedOffAndHidesZoom() {
        // The first Reflow shows msg_skip_drawing_reflow1. Ticking warning_off stores
        // WarningSkipDrawingReflow false in the PdfUsability preferences, so the last Reflow
        // brings no dialog. Zoom is not offered while Reflow is the mode.
        assertTrue(mHost.menu("view_menu_id"));
        mHost.tap("Reflow");
        mHost.tap("OK");
        assertTrue(mHost.screen(), mHost.screen().contains(mReader.getString(R.string.msg_skip_drawing_reflow1)));
        mHost.tap("warning_off");
        mHost.tap("OK");
        assertFalse(mReader.getSharedPreferences("PdfUsability", Context.MODE_PRIVATE).getBoolean("WarningSkipDrawingReflow", true));
        assertEquals(R.id.reflow_menu_id, mReader.mViewModeId);
        assertFalse(mHost.menu("zoom_menu_id"));

        mHost.menu("view_menu_id");
        mHost.tap("Continuous");
        mHost.tap("OK");
        assertTrue(mHost.menu("zoom_menu_id"));
        mHost.back();
        mHost.menu("view_menu_id");
        mHost.tap("Reflow");
        mHost.tap("OK");
        assertEquals(null, mHost.topDialog());
    }

    @Test
    public void singlePageAndFullScreenAreMenuToggles() {
        assertTrue(mHost.menu("single_page_menu_id"));
        assertEquals(R.id.single_page_menu_id, mReader.mViewModeId);

        // Full screen starts on, and each full_screen_menu_id call flips FLAG_FULLSCREEN.
        int flags = mReader.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        mHost.menu("full_screen_menu_id");
        assertEquals(0, mReader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mHost.menu("full_screen_menu_id");
        assertTrue((mReader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void theZoomDialogFitsThePageToTheSurface() {
        int width = mReader.sv.getWidth();
        int height = mReader.sv.getHeight();
        assertEquals(100, zoom());
        assertTrue(mHost.menu("zoom_menu_id"));
        mHost.tap("Fit width");
        mHost.tap("OK");
        // Fit width uses integer division: a 480-pixel surface gives 48000 / 612 = 78.
        assertEquals(width * 100 / 612, zoom());

        mHost.menu("zoom_menu_id");
        // Reopening the dialog shows the current choice checked, and Fit width sits at list
        // position 1.
        assertEquals(1, ((PDFAlertDialog) mHost.topDialog()).getListView().getCheckedItemPosition());
        mHost.tap("Fit screen");
        mHost.tap("OK");
        // Fit screen takes the smaller of the two ratios: a 480 by 800 surface gives min(78, 101)
        // = 78.
        assertEquals(Math.min(width * 100 / 612, height * 100 / 792), zoom());
    }

    @Test
    public void doubleTapAndPinchZoomTheSurface() {
        // A double tap is expected to give the fit-screen ratio. pinch with true then raises the
        // zoom, and pinch with false lowers it again.
        int fitScreen = Math.min(mReader.sv.getWidth() * 100 / 612, mReader.sv.getHeight() * 100 / 792);
        mHost.doubleTap("pdf_surface");
        assertEquals(fitScreen, zoom());
        mHost.pinch("pdf_surface", true);
        assertTrue(zoom() > fitScreen);
        int zoomedIn = zoom();
        mHost.pinch("pdf_surface", false);
        assertTrue(zoom() < zoomedIn);
    }

    @Test
    public void aPinchGoesOnWhenTheFirstFingerLiftsBeforeTheSecond() {
        long time = SystemClock.uptimeMillis();
        float cy = mReader.sv.getHeight() / 2f;
        // Finger 0 at x 100 and finger 1 at x 140 spread by 8 pixels each per step, reaching 52
        // and 188 after six steps. POINTER_UP with no index bits lifts pointer index 0, the first
        // finger. Finger 1 then moves alone to 200 and lifts, and the zoom must still have grown.
        fingers(time, 0, MotionEvent.ACTION_DOWN, cy, 0, 100);
        for (int step = 1; step <= 6; step++)
            fingers(time, step * 20, MotionEvent.ACTION_MOVE, cy, 0, 100 - step * 8, 1, 140 + step * 8);
        fingers(time, 140, MotionEvent.ACTION_POINTER_UP, cy, 0, 52, 1, 188);
        fingers(time, 160, MotionEvent.ACTION_MOVE, cy, 1, 200);
        fingers(time, 180, MotionEvent.ACTION_UP, cy, 1, 200);
        mHost.settle();
        assertTrue(String.valueOf(zoom()), zoom() > 100);
    }

    /** One touch event on the surface, after milliseconds from down; each finger is an id and an x. */
    private void fingers(long down, int after, int action, float cy, int... idAndX) {
        // idAndX holds id and x pairs, so its length is twice the finger count, and every finger
        // gets the same y.
        int count = idAndX.length / 2;
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = idAndX[2 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idAndX[2 * i + 1];
            coords[i].y = cy;
        }
        // Event times are down and down plus after. Meta state, buttons, device, edge flags,
        // source and flags are 0, and both precisions are 1. The event goes straight to the
        // surface's dispatchTouchEvent.
        mReader.sv.dispatchTouchEvent(MotionEvent.obtain(down, down + after, action, count, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
