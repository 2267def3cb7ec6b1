/*
 * Shows short toasts from any thread: on the main looper the toast is shown at once, otherwise the
 * same call is posted to App.mainHandler.
 */
package com.peltenia.app.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.peltenia.app.App;

/**
 * Toast 工具, 可在任意线程调用: 非主线程时转到主线程显示
 */
public class ToastUtil {

    public static void showShort(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Toast.makeText needs a Looper thread, so posting lets worker threads call this; the
            // toast appears after the caller returns.
            App.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 用 Application 的 Context 显示
     */
    public static void showToast(String msg) {
        showShort(App.getInstance().getApplicationContext(), msg);
    }
}
