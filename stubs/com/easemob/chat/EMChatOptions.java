// Stand-in for the Easemob chat SDK's EMChatOptions: the notification and receipt settings the app
// sets. ChatNotifier reads the notification settings; the relay sends no receipts, so those are
// only kept. Written for this project from its callers.
package com.easemob.chat;

public class EMChatOptions {

    boolean showNotificationInBackground = true;
    boolean notifyBySoundAndVibrate = true;
    boolean requireAck;
    boolean requireDeliveryAck;
    boolean requireServerAck;
    boolean noticeBySound = true;
    boolean noticedByVibrate = true;
    OnMessageNotifyListener notifyListener;
    OnNotificationClickListener notificationClickListener;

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
