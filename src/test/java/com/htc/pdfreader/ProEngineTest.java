/*
 * Checks ProEngine.load on a Robolectric device. The check fails and shows a "Sorry!" alert
 * carrying the given message, and pressing its positive button disables the application package.
 * load keeps returning the same proxy until unload, and the test unloads again at the end so no
 * proxy stays loaded.
 */
package com.htc.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.htc.protection.api.ProEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProEngineTest {
    @Test
    public void withoutTheDeviceClassTheCheckFailsAndOkDisablesTheApp() throws Exception {
        Host host = new Host();
        Activity reader = host.launchHome();
        Object proxy = ProEngine.load(reader, "This device is not supported.");
        host.settle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sorry!", shadowOf(dialog).getTitle().toString());
        assertEquals("This device is not supported.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A second load with another message returns the very same proxy instead of running a new
        // check.
        assertSame(proxy, ProEngine.load(reader, "again"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getApplicationEnabledSetting(reader.getPackageName()));

        ProEngine.unload();
        // After unload, a new proxy is made.
        assertNotSame(proxy, ProEngine.load(reader, "once more"));
        ProEngine.unload();
    }
}
