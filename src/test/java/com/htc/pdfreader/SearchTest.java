/*
 * Tests text search on a three-page document with apple on pages 1 and 3 (twice on 3) and banana
 * on page 2. search opens the dialog through its menu item, types the text and taps search_btn.
 * The results then sit in a separate dialog, which resultBar finds by its search_fwd_btn. shown
 * finds a showing dialog of a given type.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ReaderTest {
    @Before
    public void openTheDocument() throws Exception {
        open("fruit.pdf", "apple one", "banana two", "apple three apple");
    }

    /**
     * Returns the first dialog Robolectric recorded as shown that has the type and is still
     * showing, or null.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing())
                return type.cast(dialog);
        }
        return null;
    }

    private static Dialog resultBar() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.search_fwd_btn) != null)
                return dialog;
        }
        return null;
    }

    private void search(String text) {
        assertTrue(mHost.menu("search_menu_id"));
        mHost.type(text);
        mHost.tap("search_btn");
    }

    @Test
    public void aSearchGoesToEachHitInTurnAndCountsThem() {
        search("apple");
        // The progress dialog is picked from all dialogs ever shown, because it is no longer
        // showing when search returns. Its message names the searched text.
        ProgressDialog progress = ShadowDialog.getShownDialogs().stream().filter(ProgressDialog.class::isInstance)
                .map(ProgressDialog.class::cast).findFirst().get();
        assertEquals(mReader.getString(R.string.msg_search_wait, "apple"),
                ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
        assertFalse(progress.isShowing());
        assertEquals("apple", ((TextView) resultBar().findViewById(R.id.search_src_text)).getText().toString());
        assertEquals("1", page());

        mHost.tap("search_fwd_btn");
        assertEquals("3", page());
        // turning back starts a new count
        mHost.tap("search_back_btn");
        assertEquals("1", page());
        mHost.tap("search_fwd_btn");
        mHost.tap("search_fwd_btn");
        assertEquals("3", page());
        // Past the last hit, a toast reports msg_search_done with 2 and the result bar closes.
        mHost.tap("search_fwd_btn");
        assertEquals(mReader.getString(R.string.msg_search_done, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(null, resultBar());
    }

    @Test
    public void recentSearchesAreSuggestedAndFilteredAsTyped() {
        search("apple");
        mHost.back();
        search("banana");
        assertEquals("2", page());
        mHost.back();

        // Both earlier queries are listed as suggestions. Typing "ban" drops apple from the list,
        // and tapping banana runs that search.
        mHost.menu("search_menu_id");
        assertTrue(mHost.screen(), mHost.screen().contains("  apple\n") && mHost.screen().contains("  banana\n"));
        mHost.type("ban");
        assertFalse(mHost.screen(), mHost.screen().contains("  apple\n"));
        mHost.tap("banana");
        assertEquals("banana", ((TextView) resultBar().findViewById(R.id.search_src_text)).getText().toString());
    }

    @Test
    public void theSearchKeyAndASearchIntentSearchToo() {
        // The hardware search key brings up a screen containing Search (disabled).
        mHost.key(KeyEvent.KEYCODE_SEARCH);
        assertTrue(mHost.screen(), mHost.screen().contains("Search (disabled)"));
        mHost.back();

        // An ACTION_SEARCH intent reaches the reader already on top, the same instance, and goes
        // to the page holding the query.
        mHost.launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "three"));
        assertEquals(mReader, mHost.top());
        assertEquals("3", page());
        assertEquals("three", ((TextView) resultBar().findViewById(R.id.search_src_text)).getText().toString());
    }

    @Test
    public void cancellingTheProgressCancelsTheSearch() throws Exception {
        // The twenty pages have their only hit on the last one, so a finished search would have
        // moved to page 20. open replaces the document opened by @Before.
        String[] pages = new String[20];
        Arrays.fill(pages, "page");
        pages[19] = "end";
        open("long.pdf", pages);
        mHost.menu("search_menu_id");
        mHost.type("end");
        // The button is clicked on the dialog itself, and the progress is cancelled before
        // host.settle(). The test then expects page 1 and no result bar.
        mHost.topDialog().findViewById(R.id.search_btn).performClick();
        shown(ProgressDialog.class).cancel();
        mHost.settle();
        assertEquals("1", page());
        assertEquals(null, resultBar());
    }
}
