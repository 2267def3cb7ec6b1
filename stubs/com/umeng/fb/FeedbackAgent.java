// Stand-in for Umeng's feedback SDK FeedbackAgent: there is no feedback service here, so syncing is
// logged and the feedback screen is replaced by a short notice. Written for this project from its
// callers.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class FeedbackAgent {
    private static final String TAG = "FeedbackAgent";
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
        Log.d(TAG, "no feedback service to sync replies with");
    }

    public void startFeedbackActivity() {
        Toast.makeText(context, "意见反馈暂不可用", Toast.LENGTH_SHORT).show();
    }
}
