// Stand-in for the Getui push SDK's PushManager: there is no push server here, so starting and
// stopping the push service is only logged. Written for this project from its callers.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        Log.d(TAG, "push service started for " + context.getPackageName());
    }

    public void stopService(Context context) {
        Log.d(TAG, "push service stopped for " + context.getPackageName());
    }
}
