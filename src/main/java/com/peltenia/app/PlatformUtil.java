package com.peltenia.app;

import android.os.Build;

public class PlatformUtil {

    /** The device model, e.g. "Pixel 7". */
    public static String model() {
        return Build.MODEL;
    }
}
