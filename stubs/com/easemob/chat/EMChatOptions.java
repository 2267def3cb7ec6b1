// Stand-in for the Easemob chat SDK's EMChatOptions: the notification and receipt settings the app
// sets. The stand-in posts no notification of its own (NewMessageBroadcastReceiver does) and the
// relay sends no receipts, so these settings are only kept. Written for this project from its callers.
package com.easemob.chat;

public class EMChatOptions {

    private boolean showNotificationInBackground = true;
    private boolean notifyBySoundAndVibrate = true;
    private boolean requireAck;
    private boolean requireDeliveryAck;
    private boolean requireServerAck;
    private boolean noticeBySound = true;
    private boolean noticedByVibrate = true;
    private OnMessageNotifyListener notifyListener;
    private OnNotificationClickListener notificationClickListener;

    public void setShowNotificationInBackgroud(boolean show) {
        showNotificationInBackground = show;
    }

    public void setNotifyBySoundAndVibrate(boolean notify) {
        notifyBySoundAndVibrate = notify;
    }

    public void setRequireAck(boolean require) {
        requireAck = require;
    }

    public void setRequireDeliveryAck(boolean require) {
        requireDeliveryAck = require;
    }

    public void setRequireServerAck(boolean require) {
        requireServerAck = require;
    }

    public void setNoticeBySound(boolean sound) {
        noticeBySound = sound;
    }

    public void setNoticedByVibrate(boolean vibrate) {
        noticedByVibrate = vibrate;
    }

    public void setNotifyText(OnMessageNotifyListener listener) {
        notifyListener = listener;
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
        notificationClickListener = listener;
    }
}
