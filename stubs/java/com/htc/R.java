package com.htc;

/**
 * Stand-in for the HTC framework's resource ids that the app names. The dialog buttons alias the
 * platform's button ids, so that the app's layouts can hold them.
 */
public final class R {
    public static final class id {
        public static final int aidButton1 = android.R.id.button1;
        public static final int aidButton2 = android.R.id.button2;
    }
}
