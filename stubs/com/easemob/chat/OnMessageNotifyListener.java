// Stand-in for the Easemob chat SDK's OnMessageNotifyListener: texts for the SDK's own message
// notification. Written for this project from its callers.
package com.easemob.chat;

public interface OnMessageNotifyListener {

    String onNewMessageNotify(EMMessage message);

    String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

    String onSetNotificationTitle(EMMessage message);

    int onSetSmallIcon(EMMessage message);
}
