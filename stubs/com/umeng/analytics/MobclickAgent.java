// Stand-in for the Umeng analytics SDK's MobclickAgent. The online parameters come from this
// run's settings: "server_ip_v1.2" is the ZOZO_SERVER setting (system property, then environment
// variable). Analytics calls are only logged. Written for this project from its callers.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Answers the app's online-parameter requests and config refreshes from local settings, and turns
 * every analytics call into one debug log line tagged MobclickAgent.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final String SERVER_KEY = "server_ip_v1.2";
    private static UmengOnlineConfigureListener onlineListener;

    /** The online parameter for key, or "" when there is none. */
    public static String getConfigParams(Context context, String key) {
        // Only the server key has a value in this stub; the SDK returns whatever parameters are
        // configured online.
        if (!SERVER_KEY.equals(key)) {
            return "";
        }
        String server = System.getProperty("ZOZO_SERVER");
        if (server == null || server.length() == 0) {
            server = System.getenv("ZOZO_SERVER");
        }
        return server == null ? "" : server;
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        onlineListener = listener;
    }

    /** Hands the current online parameters to the listener, if one is set. */
    public static void updateOnlineConfig(Context context) {
        UmengOnlineConfigureListener listener = onlineListener;
        if (listener != null) {
            // The listener runs at once on the caller's thread, whereas the SDK fetches the
            // parameters over the network first.
            try {
                JSONObject data = new JSONObject();
                data.put(SERVER_KEY, getConfigParams(context, SERVER_KEY));
                listener.onDataReceived(data);
            } catch (JSONException e) {
                Log.w(TAG, e);
            }
        }
    }

    public static void setDebugMode(boolean mode) {
        log("setDebugMode " + mode);
    }

    public static void setAutoLocation(boolean enabled) {
        log("setAutoLocation " + enabled);
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    public static void reportError(Context context, String error) {
        log("reportError " + error);
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        log("onEvent " + eventId + " " + map);
    }

    public static void onEventBegin(Context context, String eventId) {
        log("onEventBegin " + eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        log("onEventEnd " + eventId);
    }

    public static void onKVEventBegin(Context context, String eventId, Map<String, String> map, String primary) {
        log("onKVEventBegin " + eventId + " " + primary + " " + map);
    }

    public static void onKVEventEnd(Context context, String eventId, String primary) {
        log("onKVEventEnd " + eventId + " " + primary);
    }

    public static void onEventDuration(Context context, String eventId, long duration) {
        log("onEventDuration " + eventId + " " + duration);
    }

    public static void onEventDuration(Context context, String eventId, String label, long duration) {
        log("onEventDuration " + eventId + " " + label + " " + duration);
    }

    public static void onEventDuration(Context context, String eventId, Map<String, String> map, long duration) {
        log("onEventDuration " + eventId + " " + map + " " + duration);
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }
}
