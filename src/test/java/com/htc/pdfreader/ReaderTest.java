package com.htc.pdfreader;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * What the reader's job tests share: a host, a folder for their PDFs and the reader on one.
 */
public abstract class ReaderTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    protected final Host mHost = new Host();
    protected ActPDFReader mReader;

    protected void open(String name, String... pages) throws Exception {
        mReader = mHost.view(Pdfs.make(mFolder.getRoot(), name, pages));
    }

    protected String page() {
        return mReader.getCurrentPage().getText().toString();
    }
}
