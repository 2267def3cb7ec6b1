// Stand-in for the UpYun image upload wrapper: uploads a local picture to the file store of the
// replacement server (ZOZO_SERVER + /files/..., see com.peltenia.replacement.FileStore), which
// serves it back at the URL handed to onSuc, also with the "_small", "_avatar" and "_artical"
// suffixes the app appends. Written for this project from its callers.
package com.upyun.api;

import com.alibaba.fastjson.JSON;
import com.peltenia.business.request.ImageUploadRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ImageUploadService {

    public interface ImageUplaodCallback {

        void onSuc(String url);

        void onProgress(int percent);

        void onFail(String reason);
    }

    /** Uploads the file at req.path in the background; the callback is called on that thread. */
    public static void uploadImage(final ImageUploadRequest req, final ImageUplaodCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url;
                try {
                    url = upload(new File(req.path), callback);
                } catch (IOException e) {
                    callback.onFail(e.toString());
                    return;
                }
                callback.onProgress(100);
                callback.onSuc(url);
            }
        }, "upyun-upload");
        thread.setDaemon(true);
        thread.start();
    }

    /** Streams the file to the store, reporting the share sent so far below 100, and returns its URL. */
    private static String upload(File file, ImageUplaodCallback callback) throws IOException {
        String server = System.getProperty("ZOZO_SERVER");
        if (server == null) {
            server = System.getenv("ZOZO_SERVER");
        }
        long length = file.length();
        InputStream in = new FileInputStream(file);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/files/"
                + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(length);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            long sent = 0;
            int shown = -1;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                sent += n;
                int percent = (int) (sent * 100 / length);
                if (percent != shown && percent < 100) {
                    shown = percent;
                    callback.onProgress(percent);
                }
            }
            out.close();
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new IOException("upload failed: HTTP " + code);
            }
            InputStream reply = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            for (int n; (n = reply.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            return JSON.parseObject(text.toString("UTF-8")).getString("url");
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
