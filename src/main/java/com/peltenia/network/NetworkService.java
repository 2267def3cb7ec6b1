/*
 * Each public method picks the HTTP method, URL and optional body and passes them to send, which
 * runs the exchange on the pool. GET and DELETE carry their params in the query string through
 * withParams, while POST and deleteRequestNew write the request's HttpEntity as a JSON body. read
 * drains whichever stream the status code selects, and the request itself, now holding its result,
 * is what gets posted.
 */
package com.peltenia.network;

import com.peltenia.app.util.LogUtil;
import com.peltenia.base.BaseRequest;
import com.peltenia.base.BaseResult;
import com.peltenia.base.DeleteRequest;
import com.peltenia.base.GetRequest;
import com.peltenia.base.PostRequest;
import com.peltenia.network.loopj.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Sends requests over HttpURLConnection on its own worker threads, so callers on the UI thread
 * never block. Every request gets a BaseResult, failed or not, and is then posted on the default
 * EventBus, where CommonService and the screens pick up their answers.
 */
public class NetworkService {
    private static final String TAG = "NetworkService";
    /**
     * Cached pool: idle threads are reused and new ones are made as needed, with no limit on
     * requests in flight.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public void getRequest(GetRequest request) {
        send(request, "GET", withParams(request), null);
    }

    public void postRequest(PostRequest request) {
        send(request, "POST", request.url, request.getHttpEntity());
    }

    public void deleteRequest(DeleteRequest request) {
        send(request, "DELETE", withParams(request), null);
    }

    /**
     * DELETE carrying the request's JSON body.
     */
    public void deleteRequestNew(PostRequest request) {
        send(request, "DELETE", request.url, request.getHttpEntity());
    }

    /**
     * The url already holds "?token=..&v=1.7", so the params follow with "&".
     */
    private String withParams(GetRequest request) {
        RequestParams params = request.getRequestParams();
        String query = params == null ? "" : params.getParamString();
        // Example: "...?token=t&v=1.7" with param a=1 gives "...?token=t&v=1.7&a=1"; null params
        // or an empty list leave the url as it is.
        return query.length() == 0 ? request.url : request.url + "&" + query;
    }

    private void send(final BaseRequest request, final String method, final String url, final HttpEntity entity) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Made before the try so that a failure at any step still yields a result to hand
                // back, with isSuc never set to true.
                BaseResult result = new BaseResult();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (entity != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        entity.writeTo(out);
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // Codes from 400 up send their body on the error stream, which may be null;
                    // read then returns an empty body.
                    String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                    LogUtil.d(TAG, method + " " + request.command + " -> " + code);
                    try {
                        result.jsonResult = new JSONObject(body);
                        // An error-code reply that is valid JSON is still kept in jsonResult, with
                        // isSuc false.
                        result.isSuc = code >= 200 && code < 300;
                    } catch (Exception e) {
                        LogUtil.e(TAG, "not JSON: " + body);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, method + " " + request.command + " failed: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Runs after every path, success or failure, so each request is posted once, from
                // this worker thread.
                request.setResult(result);
                EventBus.getDefault().post(request);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        in.close();
        // Decoding once at the end keeps a UTF-8 character that is split across two reads intact.
        return bytes.toString("UTF-8");
    }
}
