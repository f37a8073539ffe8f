/*
 * Checks how the reader reacts to SD card changes sent through Host.media. message returns the
 * text of the message view when that view is shown and null otherwise, so null means no message is
 * showing.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest extends ReaderTest {
    private String message() {
        View view = mReader.findViewById(R.id.message_view);
        return view.isShown() ? ((TextView) mReader.findViewById(R.id.message_text)).getText().toString() : null;
    }

    @Test
    public void aRemovedCardStopsTheReaderAndItsReturnReopensTheSamePageAndZoom() throws Exception {
        open("three.pdf", "one", "two", "three");
        mHost.menu("goto_menu_id");
        mHost.type("2");
        mHost.tap("OK");
        assertEquals("2", page());
        mHost.pinch("pdf_surface", true);
        int zoom = mReader.jni_host.GetZoomRatio();
        assertNotEquals(100, zoom);

        // A removed card unloads the document, leaving total pages at 0, and takes the go-to item
        // away.
        mHost.media("removed");
        assertEquals("No SD card", message());
        assertEquals(0, mReader.jni_host.GetTotalPageNumber());
        assertFalse(mHost.menu("goto_menu_id"));

        // After mounting, the clock is moved on 6000 ms before the checks. The document is
        // expected back on page 2 with the zoom it had before.
        mHost.media("mounted");
        mHost.pass(6000);
        assertEquals(null, message());
        assertEquals(3, mReader.jni_host.GetTotalPageNumber());
        assertEquals(2, mReader.jni_host.GetCurrentPageNumber());
        assertEquals(zoom, mReader.jni_host.GetZoomRatio());
    }

    @Test
    public void aSharedCardAndThenAnUnmountedOneShowTheirTexts() throws Exception {
        open("one.pdf", "one");
        mHost.media("eject");
        assertEquals(mReader.getString(R.string.msg_sdcard_shared), message());
        mHost.media("unmounted");
        mHost.pass(6000);
        assertEquals(mReader.getString(R.string.msg_sdcard_unmounted), message());
    }

    @Test
    public void theLauncherWithoutACardShowsTheMessage() {
        // With no card, the launcher opens the reader itself rather than the picker, and the
        // reader shows the same No SD card text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        mReader = (ActPDFReader) mHost.launchHome();
        assertEquals("No SD card", message());
    }
}
