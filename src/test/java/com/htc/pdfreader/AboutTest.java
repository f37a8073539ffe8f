/*
 * Checks the About dialog opened from the reader's options menu: its texts, with the engine
 * version filled into the app detail string, and that rotating the device rebuilds the dialog with
 * a new version view holding the same text.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.htc.robolectric.ShadowJNIHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends ReaderTest {
    @Test
    public void aboutShowsTheVersionsAndFrameworkTextsAndIsRebuiltOnRotation() throws Exception {
        open("one.pdf", "one");
        assertTrue(mHost.menu("about_menu_id"));
        // The expected detail is the resource string with its "366582" text replaced by
        // ShadowJNIHost.ENGINE_VERSION, which is how the dialog must show it.
        String description = mReader.getString(R.string.htc_app_detail).replace("366582", String.valueOf(ShadowJNIHost.ENGINE_VERSION));
        assertEquals("[ActPDFReader] PDF Reader\n  1\n  1\n  dialog:\n    PDF Reader\n    Version 1.0\n    Stand-in developer\n    "
                + description + "\n    Copyright (stand-in)\n    Stand-in company\n    All rights reserved.\n", mHost.screen());

        TextView version = (TextView) mHost.topDialog().findViewById(34406404);
        mHost.rotate();
        TextView rebuilt = (TextView) mHost.topDialog().findViewById(34406404);
        // A different TextView instance proves the dialog was built again after the configuration
        // change rather than kept.
        assertNotSame(version, rebuilt);
        assertEquals("Version 1.0", rebuilt.getText().toString());
    }
}
