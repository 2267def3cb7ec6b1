package com.peltenia.chat;

import com.easemob.chat.EMMessage;

/**
 * Receives the messages of one open chat; registered per peer id through
 * NewMessageBroadcastReceiver.registerSessionListener.
 */
public interface MessageListener {

    void onMessage(ZoZoChatMessage message, EMMessage emMessage);
}
