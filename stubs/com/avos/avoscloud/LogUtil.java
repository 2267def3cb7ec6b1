// Stand-in for the AVOS Cloud SDK's LogUtil: the SDK's log, written only while
// AVOSCloud.showInternalDebugLog is on. Written for this project from its callers.
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {

    public static class avlog {

        public static void i(String message) {
            if (AVOSCloud.debugLog) {
                Log.i("AVOSCloud", message);
            }
        }
    }
}
