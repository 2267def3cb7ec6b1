// Stand-in for the Easemob chat SDK's ConnectionListener: told when the chat client gains or loses
// the chat relay of the replacement server. Written for this project from its callers.
package com.easemob.chat;

public interface ConnectionListener {

    void onConnected();

    void onDisConnected(String error);

    void onReConnected();

    void onReConnecting();

    void onConnecting(String progress);
}
