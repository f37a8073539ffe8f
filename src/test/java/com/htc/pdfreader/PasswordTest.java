/*
 * Checks the password prompt for an encrypted two-page PDF. The @Before points external storage at
 * the temporary folder and writes locked.pdf there with user password "secret", so the picker
 * started by launchHome lists it. The first test opens the file directly. The others go through
 * the launcher, so that failure or cancel has a picker to return to.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.htc.robolectric.ShadowJNIHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Host mHost = new Host();
    private File mLocked;

    @Before
    public void lock() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(mFolder.getRoot().toPath());
        // false keeps the embedded font, and "secret" becomes the user password the reader must
        // ask for.
        mLocked = Pdfs.make(mFolder.getRoot(), "locked.pdf", false, "secret", "one", "two");
    }

    @Test
    public void theRightPasswordOpensTheDocument() {
        ActPDFReader reader = mHost.view(mLocked);
        assertTrue(mHost.topDialog() instanceof ActPDFReader.PasswordDialog);
        mHost.type("secret");
        mHost.tap("password_btn");
        assertEquals("2", reader.getTotalPage().getText().toString());
        assertEquals(null, mHost.topDialog());
    }

    @Test
    public void wrongPasswordsAskAgainUntilTheLastAttemptReturnsToThePicker() {
        mHost.launchHome();
        mHost.tap("locked.pdf");
        ActPDFReader reader = (ActPDFReader) mHost.top();
        // Each wrong attempt shows msg_password_error, and OK on it brings the prompt back until
        // ShadowJNIHost.MAX_PASSWORD_ATTEMPTS are spent. After the last one the picker is on top
        // again.
        for (int attempt = 1; attempt <= ShadowJNIHost.MAX_PASSWORD_ATTEMPTS; attempt++) {
            assertTrue(mHost.topDialog() instanceof ActPDFReader.PasswordDialog);
            mHost.type("wrong");
            mHost.tap("password_btn");
            assertTrue(mHost.screen(), mHost.screen().contains(reader.getString(R.string.msg_password_error)));
            mHost.tap("OK");
        }
        assertTrue(mHost.top() instanceof MyFilePickerActivity);
    }

    @Test
    public void cancelReturnsToThePicker() {
        mHost.launchHome();
        mHost.tap("locked.pdf");
        mHost.tap("password_cancel_btn");
        assertTrue(mHost.top() instanceof MyFilePickerActivity);
    }
}
