/*
 * Drives the reader on a three-page document through its page controls and checks the current page
 * after each step. The @Before opens three.pdf through ReaderTest.open, so every test starts on
 * page 1 of 3 with mReader set, and page() reads the current-page label.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends ReaderTest {
    @Before
    public void openTheDocument() throws Exception {
        open("three.pdf", "one", "two", "three");
    }

    @Test
    public void theToolbarShowsAndItsButtonsMoveThePage() {
        // The toolbar item toggles. The first call shows the buttons and retitles the item with
        // toolbaroff_menu, and the second call at the end hides them and restores toolbar_menu. On
        // page 1, First and Previous are disabled.
        assertTrue(mHost.menu("toolbar_menu_id"));
        assertTrue(mReader.getToolbarNext().isShown());
        assertEquals(mReader.getString(R.string.toolbaroff_menu), mReader.getToolbarMenu().getTitle().toString());
        assertFalse(mReader.getToolbarFirst().isEnabled());
        assertFalse(mReader.getToolbarPrevious().isEnabled());

        mHost.tap("next_btn");
        assertEquals("2", page());
        assertTrue(mReader.getToolbarFirst().isEnabled());
        assertTrue(mReader.getToolbarLast().isEnabled());
        mHost.tap("last_btn");
        assertEquals("3", page());
        // On the last page the forward buttons turn off, the mirror of page 1.
        assertFalse(mReader.getToolbarNext().isEnabled());
        assertFalse(mReader.getToolbarLast().isEnabled());
        mHost.tap("previous_btn");
        assertEquals("2", page());
        mHost.tap("first_btn");
        assertEquals("1", page());

        assertTrue(mHost.menu("toolbar_menu_id"));
        assertFalse(mReader.getToolbarNext().isShown());
        assertEquals(mReader.getString(R.string.toolbar_menu), mReader.getToolbarMenu().getTitle().toString());
    }

    @Test
    public void theDpadScrollsThroughThePages() {
        // Four steps down scroll through page 1 before reaching page 2. DPAD_RIGHT leaves the page
        // as it is, and a single UP comes back to page 1.
        for (int i = 0; i < 4; i++)
            mHost.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("2", page());
        mHost.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("2", page());
        mHost.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("1", page());
    }

    @Test
    public void withTheToolbarShownTheDpadLeavesThePage() {
        // With the toolbar shown, the same four DPAD_DOWN presses leave the reader on page 1.
        mHost.menu("toolbar_menu_id");
        for (int i = 0; i < 4; i++)
            mHost.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("1", page());
    }

    @Test
    public void goToMovesToTheTypedPageWithinTheDocument() {
        assertTrue(mHost.menu("goto_menu_id"));
        assertTrue(mHost.screen(), mHost.screen().contains("Total pages: 3\n  <1>"));
        mHost.type("2");
        mHost.tap("OK");
        assertEquals("2", page());

        // Typed numbers outside 1..3 are clamped: 40 lands on page 3 and 0 on page 1.
        mHost.menu("goto_menu_id");
        mHost.type("40");
        mHost.tap("OK");
        assertEquals("3", page());
        mHost.menu("goto_menu_id");
        mHost.type("0");
        mHost.tap("OK");
        assertEquals("1", page());
    }
}
