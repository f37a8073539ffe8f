/*
 * Tests the file picker that the launcher opens when the SD card, here the temporary folder, holds
 * PDFs. The @Before puts alpha.pdf at the root, beta.pdf in a docs subfolder and a notes.txt
 * beside them. The tests expect only the two PDFs to be listed, sorted by name.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Host mHost = new Host();

    @Before
    public void fillTheCard() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(mFolder.getRoot().toPath());
        File docs = mFolder.newFolder("docs");
        Pdfs.make(docs, "beta.pdf", "b1", "b2");
        Pdfs.make(mFolder.getRoot(), "alpha.pdf", "a1", "a2", "a3");
        mFolder.newFile("notes.txt");
    }

    @Test
    public void theLauncherListsThePdfsOnTheCardAndOpensThePickedOne() {
        Activity picker = mHost.launchHome();
        assertTrue(picker instanceof MyFilePickerActivity);
        // Both PDFs appear in one flat list even though beta.pdf sits in docs, and notes.txt is
        // left out.
        assertEquals("[MyFilePickerActivity] Select a PDF file\n  Select a PDF file\n  alpha.pdf\n  beta.pdf\n", mHost.screen());

        mHost.tap("beta.pdf");
        ActPDFReader reader = (ActPDFReader) mHost.top();
        assertEquals("2", reader.getTotalPage().getText().toString());
    }

    @Test
    public void openPicksTheNextFileAndBackReturnsToThePickerOnceThenLeaves() {
        mHost.launchHome();
        mHost.tap("alpha.pdf");
        assertTrue(mHost.menu("open_menu_id"));
        assertTrue(mHost.top() instanceof MyFilePickerActivity);
        mHost.tap("beta.pdf");
        ActPDFReader reader = (ActPDFReader) mHost.top();
        assertEquals("2", reader.getTotalPage().getText().toString());

        // The first Back leaves the picker opened by the open menu, and the second returns to the
        // same reader instance. One more BACK key finishes the reader, leaving nothing on top.
        mHost.back();
        assertTrue(mHost.top() instanceof MyFilePickerActivity);
        mHost.back();
        assertEquals(reader, mHost.top());
        mHost.key(KeyEvent.KEYCODE_BACK);
        assertNull(mHost.top());
    }
}
