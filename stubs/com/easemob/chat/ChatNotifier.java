// Part of the Easemob chat SDK stand-in: the SDK's own new-message notification. It is shown only
// while no activity of the app is in front and EMChatOptions asks for background notifications;
// title, ticker, text, small icon and tap come from the app's OnMessageNotifyListener and
// OnNotificationClickListener, sound and vibration from the options. One notification, replaced
// by each new message. Written for this project from its callers.
package com.easemob.chat;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

class ChatNotifier implements Application.ActivityLifecycleCallbacks {

    static final int NOTIFICATION_ID = 341;

    private int resumed;
    /** Senders and messages notified since the app was last in front. */
    private final Set<String> fromUsers = new HashSet<String>();
    private int messages;

    /** Main thread. */
    void notify(Context context, EMMessage message, EMChatOptions options) {
        if (resumed > 0 || !options.showNotificationInBackground) {
            return;
        }
        fromUsers.add(message.getFrom());
        messages++;
        OnMessageNotifyListener texts = options.notifyListener;
        String ticker = texts == null ? "" : texts.onNewMessageNotify(message);
        String title = texts == null ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
                : texts.onSetNotificationTitle(message);
        String text = texts == null ? ticker : texts.onLatestMessageNotify(message, fromUsers.size(), messages);
        int icon = texts == null ? context.getApplicationInfo().icon : texts.onSetSmallIcon(message);
        Intent tap = options.notificationClickListener == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : options.notificationClickListener.onNotificationClick(message);
        int defaults = 0;
        if (options.notifyBySoundAndVibrate && options.noticeBySound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (options.notifyBySoundAndVibrate && options.noticedByVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(title)
                .setContentText(text).setTicker(ticker).setSmallIcon(icon).setWhen(message.getMsgTime())
                .setDefaults(defaults).setAutoCancel(true);
        if (tap != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, tap,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        fromUsers.clear();
        messages = 0;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
