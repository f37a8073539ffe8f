package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
        assertEquals(width * 100 / 612, zoom());

        mHost.menu("zoom_menu_id");
        assertEquals(1, ((PDFAlertDialog) mHost.topDialog()).getListView().getCheckedItemPosition());
        mHost.tap("Fit screen");
        mHost.tap("OK");
        assertEquals(Math.min(width * 100 / 612, height * 100 / 792), zoom());
    }

    @Test
    public void doubleTapAndPinchZoomTheSurface() {
        int fitScreen = Math.min(mReader.sv.getWidth() * 100 / 612, mReader.sv.getHeight() * 100 / 792);
        mHost.doubleTap("pdf_surface");
        assertEquals(fitScreen, zoom());
        mHost.pinch("pdf_surface", true);
        assertTrue(zoom() > fitScreen);
        int zoomedIn = zoom();
        mHost.pinch("pdf_surface", false);
        assertTrue(zoom() < zoomedIn);
    }
}
