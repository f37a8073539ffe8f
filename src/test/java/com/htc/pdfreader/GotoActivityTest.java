/*
 * Runs the go-to-page activity on its own with a "goto" extra holding the total and current page,
 * types key events into its page field and reads back the result the activity sets. One test
 * checks that a page beyond the total is returned as the total; the other checks that an emptied
 * field leaves the OK button disabled.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GotoActivityTest {
    /**
     * The array holds the total first and the current page second; for example {12, 3} shows 12
     * pages with 3 in the field.
     */
    private GotoActivity start(int total, int current) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GotoActivity.class)
                .putExtra("goto", new int[] { total, current });
        return Robolectric.buildActivity(GotoActivity.class, intent).setup().get();
    }

    /**
     * Each key code is sent as a down and an up event, as a hardware key press would be, so the
     * field's own key handling inserts or deletes text.
     */
    private static void type(EditText field, int... keyCodes) {
        for (int keyCode : keyCodes) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    @Test
    public void showsTotalAndCurrentPageAndReturnsTheTypedPageClampedToTheTotal() {
        GotoActivity activity = start(12, 3);
        TextView total = (TextView) activity.findViewById(R.id.total_pages);
        EditText page = (EditText) activity.findViewById(R.id.goto_page);
        assertEquals(activity.getString(R.string.goto_dlg_total_pages, 12), total.getText().toString());
        assertEquals("3", page.getText().toString());

        // The field reads "40" afterwards, so the prefilled "3" does not stay in front of the
        // typed digits.
        type(page, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_0);
        assertEquals("40", page.getText().toString());
        ((Button) activity.findViewById(com.htc.R.id.aidButton1)).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Page 40 lies beyond the 12 pages, so the returned page is clamped to 12.
        assertEquals(12, shadowOf(activity).getResultIntent().getIntExtra("goto", 0));
    }

    @Test
    public void anEmptyFieldLeavesOkDisabled() {
        GotoActivity activity = start(12, 3);
        EditText page = (EditText) activity.findViewById(R.id.goto_page);
        // One delete key removes the single prefilled digit "3", which leaves the field empty.
        type(page, KeyEvent.KEYCODE_DEL);
        assertEquals("", page.getText().toString());
        assertFalse(activity.findViewById(com.htc.R.id.aidButton1).isEnabled());
    }
}
