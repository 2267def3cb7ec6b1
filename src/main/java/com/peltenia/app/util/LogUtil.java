/*
 * Static wrappers over android.util.Log that pass each message through String.valueOf, so a null
 * message is written as the text "null" instead of making Log reject it.
 */
package com.peltenia.app.util;

import android.util.Log;

/**
 * 日志工具, 输出到 android.util.Log
 */
public class LogUtil {
    /**
     * Only isColorLevel and onTest use this tag; the other methods log under the caller's tag.
     */
    private static final String TAG = "ZOZO";

    /**
     * 是否使用测试服务器 (LocalConfig 保存用户的选择)
     */
    public static boolean TESTSERVER = false;

    /**
     * 详细日志开关: adb shell setprop log.tag.ZOZO DEBUG
     */
    public static boolean isColorLevel() {
        // False by default, because the default loggable level is INFO.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    // Log 不接受 null 消息 (如 e.getMessage())
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, int level, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, int level, String msg, Throwable tr) {
        // Log.d writes the throwable's stack trace after the message.
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, int level, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * 调试用日志
     */
    public static void onTest(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
