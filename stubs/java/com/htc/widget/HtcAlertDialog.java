package com.htc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the HTC platform's alert dialog (part of the device framework, not of this
 * project), built on android.app.AlertDialog; its Builder creates an HtcAlertDialog.
 */
public class HtcAlertDialog extends AlertDialog {
    protected HtcAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final HtcAlertDialog mDialog;

        public Builder(Context context) {
            mDialog = new HtcAlertDialog(context);
        }

        public Builder setTitle(String title) {
            mDialog.setTitle(title);
            return this;
        }

        public Builder setIcon(int iconId) {
            mDialog.setIcon(iconId);
            return this;
        }

        public Builder setMessage(String message) {
            mDialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public HtcAlertDialog create() {
            return mDialog;
        }
    }
}
