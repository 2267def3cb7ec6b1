// Stand-in for the Easemob chat SDK's EMChat: keeps the app context the chat client sends its
// broadcasts through, and holds new-message broadcasts until the app says it is ready. Written for
// this project from its callers.
package com.easemob.chat;

import android.app.Application;
import android.content.Context;

public class EMChat {

    private static final EMChat instance = new EMChat();

    Context context;
    boolean debugMode;
    boolean appInited;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        if (context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext())
                    .registerActivityLifecycleCallbacks(EMChatManager.getInstance().notifier);
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** From now on received messages are broadcast; those held until now go out first. Main thread. */
    public void setAppInited() {
        appInited = true;
        EMChatManager.getInstance().broadcastNext();
    }
}
