// Stand-in for the Easemob chat SDK's OnNotificationClickListener: the intent a tap on the SDK's
// notification opens. Written for this project from its callers.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

    Intent onNotificationClick(EMMessage message);
}
