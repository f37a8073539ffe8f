/*
 * Receives broadcasts and passes each intent's action to the owning reader activity, but only when
 * the intent's data path contains "sdcard".
 */
package com.htc.pdfreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MediaBroadcastReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "PDFReader";

    private ActPDFReader mParent;

    public MediaBroadcastReceiver(ActPDFReader parent) {
        mParent = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "mSDReceiver.onReceive = " + intent);
        // The parent receives only the action string, not the full intent.
        if (intent.getData().getPath().contains("sdcard"))
            mParent.notifySDCardStatusChanged(intent.getAction());
    }
}
