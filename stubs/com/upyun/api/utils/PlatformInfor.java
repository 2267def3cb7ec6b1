// Stand-in for the UpYun-named PlatformInfor helper: the device description the app sends as its
// User-Agent. Written for this project from its callers.
package com.upyun.api.utils;

import android.os.Build;

public class PlatformInfor {
    private static final PlatformInfor instance = new PlatformInfor();

    public static PlatformInfor g() {
        return instance;
    }

    /** e.g. "com.peltenia.mobile (Android 15; Google Pixel 7)". */
    public String getDeviceInfor() {
        return "com.peltenia.mobile (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }
}
