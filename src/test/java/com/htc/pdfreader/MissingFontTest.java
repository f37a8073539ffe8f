/*
 * Opens a generated PDF in the reader and checks the missing-font message: absent at first, shown
 * once the reader resumes after Cancel on the go-to screen, and not shown again after OK and a
 * second round trip.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MissingFontTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void aFontThatIsNotEmbeddedIsReportedOnceWhenTheReaderResumes() throws Exception {
        Host host = new Host();
        ActPDFReader reader = host.view(Pdfs.make(mFolder.getRoot(), "plain.pdf", true, null, "standard font"));
        // No dialog right after opening, so the message waits for the reader to resume.
        assertEquals(null, host.topDialog());

        host.menu("goto_menu_id");
        host.tap("Cancel");
        assertTrue(host.screen(), host.screen().contains(reader.getString(R.string.msg_missing_font)));
        host.tap("OK");
        host.menu("goto_menu_id");
        host.tap("Cancel");
        assertEquals(null, host.topDialog());
    }
}
