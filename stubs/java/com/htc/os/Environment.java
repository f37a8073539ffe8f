package com.htc.os;

import java.io.File;

/**
 * Stand-in for the storage calls that the HTC platform adds to android.os.Environment (absent
 * from the SDK). Storage 1 is the primary external storage, storage 2 the phone storage, which
 * counts as present when its directory exists.
 */
public final class Environment {
    private static final File PHONE_STORAGE = new File("/emmc");

    public static int getSupportedStorages() {
        int storages = android.os.Environment.MEDIA_REMOVED.equals(android.os.Environment.getExternalStorageState()) ? 0 : 1;
        return PHONE_STORAGE.isDirectory() ? storages | 2 : storages;
    }

    public static File getPhoneStorageDirectory() {
        return PHONE_STORAGE;
    }

    public static String getPhoneStorageState() {
        return PHONE_STORAGE.isDirectory() ? android.os.Environment.MEDIA_MOUNTED : android.os.Environment.MEDIA_REMOVED;
    }
}
