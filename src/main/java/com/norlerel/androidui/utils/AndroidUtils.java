/*
 * Static helpers that read device build details and the external storage state; none keep state,
 * so they can be called in any order.
 */
package com.norlerel.androidui.utils;

import android.os.Build;
import android.os.Environment;

/**
 * A class that contains some utils methods for Android
 */
public class AndroidUtils {
    public final static String getAndroidRelease() {
        return Build.VERSION.RELEASE;
    }

    public final static String getAndroidBuildId() {
        return Build.ID;
    }

    public final static  String getAndroidManufacturerName() {
        return Build.MANUFACTURER;
    }

    /**
     * SDK_INT is an int, returned as decimal text, so 19 gives "19".
     */
    public final static String getAndroidSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * A read-only mount reports a different state, so it gives false.
     */
    public static boolean isSDCardPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
