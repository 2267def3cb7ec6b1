// Stand-in for Umeng update's UmengUpdateAgent: a check asks the replacement server's object store
// (class AppVersion: version, versionCode, updateLog, path, published by an operator) for the newest
// version, compares its versionCode with the app's own and answers through the listener on the main
// thread: 0 with the version when it is newer, 1 when it is not or none is published, 3 when the
// server cannot be reached. Written for this project from its callers.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

import java.util.List;

public class UmengUpdateAgent {
    private static final int STATUS_UPDATE = 0;
    private static final int STATUS_NO_UPDATE = 1;
    private static final int STATUS_TIMEOUT = 3;
    /** The object-store class an operator publishes versions in. */
    static final String VERSION_CLASS = "AppVersion";

    private static UmengUpdateListener listener;
    // Whether a found update shows its dialog by itself.
    private static boolean autoPopup = true;

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(final Context context) {
        final UmengUpdateListener current = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = STATUS_NO_UPDATE;
                UpdateResponse response = null;
                try {
                    List<AVObject> newest = new AVQuery<AVObject>(VERSION_CLASS).orderByDescending("versionCode").setLimit(1).find();
                    int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    if (!newest.isEmpty() && newest.get(0).getInt("versionCode") > own) {
                        status = STATUS_UPDATE;
                        response = new UpdateResponse();
                        response.version = newest.get(0).getString("version");
                        response.updateLog = newest.get(0).getString("updateLog");
                        response.path = newest.get(0).getString("path");
                    }
                } catch (AVException e) {
                    status = STATUS_TIMEOUT;
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                answer(context, current, status, response);
            }
        }, "umeng-update").start();
    }

    private static void answer(final Context context, final UmengUpdateListener current, final int status, final UpdateResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.onUpdateReturned(status, response);
                }
                if (status == STATUS_UPDATE && autoPopup) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    /** Offers the new version; accepting opens its download address. */
    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle(response.version)
                .setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
