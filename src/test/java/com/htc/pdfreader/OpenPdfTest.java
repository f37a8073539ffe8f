/*
 * Opens files through Host.view, which hands back the ActPDFReader showing them. A three-page PDF
 * shows page 1 of 3 in the page labels. A file named .pdf that holds plain text brings up the
 * msg_open_file_failed2 text on screen.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class OpenPdfTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void aPdfSentToViewOpensOnItsFirstPage() throws Exception {
        Host host = new Host();
        ActPDFReader reader = host.view(Pdfs.make(mFolder.getRoot(), "three.pdf", "one", "two", "three"));
        assertEquals("1", reader.getCurrentPage().getText().toString());
        assertEquals("3", reader.getTotalPage().getText().toString());
    }

    @Test
    public void aFileThatIsNoPdfShowsTheOpenFailure() throws Exception {
        File text = mFolder.newFile("x.pdf");
        // The .pdf name alone does not make a PDF, because the content written here is plain text.
        try (FileWriter out = new FileWriter(text)) {
            out.write("plain text, not a PDF");
        }
        Host host = new Host();
        ActPDFReader reader = host.view(text);
        assertTrue(host.screen(), host.screen().contains(reader.getString(R.string.msg_open_file_failed2)));
    }
}
