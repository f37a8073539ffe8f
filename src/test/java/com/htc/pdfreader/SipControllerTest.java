/*
 * Checks that the go-to screen resizes its window to follow the software keyboard height set
 * through Host.keyboard. It also checks that the screen listens for the keyboard-state broadcast
 * only while it is started.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SipControllerTest {
    /**
     * Counts the receivers registered for the keyboard-state intent: 1 while GotoActivity runs and
     * 0 after Back.
     */
    private static int receivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("HTC_IME_CURRENT_STATE")).size();
    }

    @Test
    public void theGoToScreenFollowsTheKeyboardWhileItIsStarted() {
        Host host = new Host();
        GotoActivity screen = (GotoActivity) host.launch(new Intent(host.context(), GotoActivity.class).putExtra("goto", new int[] { 5, 1 }));
        assertEquals(1, receivers());

        host.keyboard(200);
        WindowManager.LayoutParams window = screen.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, window.width);
        // With a 200-pixel keyboard, the window height is the display height minus 200, so a 1280
        // display gives 1080. A height of 0 restores WRAP_CONTENT.
        assertEquals(screen.getResources().getDisplayMetrics().heightPixels - 200, window.height);
        host.keyboard(0);
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, screen.getWindow().getAttributes().height);

        host.back();
        assertEquals(0, receivers());
    }
}
