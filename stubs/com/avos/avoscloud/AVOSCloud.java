// Stand-in for the AVOS Cloud SDK's AVOSCloud: points the SDK at the object store of the
// replacement server (ZOZO_SERVER + /avos/..., see com.peltenia.replacement.ObjectStore) and talks
// to it. Written for this project from its callers.
package com.avos.avoscloud;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AVOSCloud {

    private static volatile String server;
    static volatile boolean debugLog;

    /** The app id and key name the app's data; the replacement server keeps one store, so they are only logged. */
    public static void initialize(Context context, String applicationId, String clientKey) {
        String url = System.getProperty("ZOZO_SERVER");
        server = url != null ? url : System.getenv("ZOZO_SERVER");
        LogUtil.avlog.i("app " + applicationId + " uses the object store at " + server);
    }

    public static void showInternalDebugLog() {
        showInternalDebugLog(true);
    }

    /** Called by App through reflection. */
    private static void showInternalDebugLog(boolean show) {
        debugLog = show;
    }

    /** POSTs JSON to the object store and returns its JSON answer. */
    static JSONObject post(String path, JSONObject body) throws AVException {
        if (server == null) {
            throw new AVException("AVOSCloud is not initialized or ZOZO_SERVER is not set", null);
        }
        LogUtil.avlog.i("POST " + path + " " + body.toJSONString());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toJSONString().getBytes("UTF-8"));
                out.close();
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                if (code != 200) {
                    throw new AVException("HTTP " + code + " " + text.toString("UTF-8"), null);
                }
                return JSON.parseObject(text.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new AVException(e.toString(), e);
        }
    }
}
