// Stand-in for the Easemob chat SDK's EMConversation: the messages with one peer that are in memory
// (the newest page at login, older pages added by loadMoreMsgFromDB), kept in step with the
// on-device ChatStore, and the unread count. Written for this project from its callers.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String userName;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadCount;

    EMConversation(String userName) {
        this.userName = userName;
    }

    /** Fills a conversation from the store at login: the newest page and the unread count. */
    synchronized void load(ChatStore store, int pageSize) {
        messages.addAll(store.load(userName, null, pageSize));
        unreadCount = store.unreadCount(userName);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return messages;
    }

    public String getUserName() {
        return userName;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public void addMessage(EMMessage message) {
        add(message);
    }

    /** Appends and stores the message; false when a message with its id is here or stored already. */
    synchronized boolean add(EMMessage message) {
        if (getMessage(message.getMsgId()) != null) {
            return false;
        }
        ChatStore store = EMChatManager.getInstance().store;
        if (store != null && !store.insert(userName, message)) {
            return false;
        }
        messages.add(message);
        if (message.unread) {
            unreadCount++;
        }
        return true;
    }

    public synchronized void removeMessage(String msgId) {
        EMMessage message = getMessage(msgId);
        if (message != null) {
            messages.remove(message);
            if (message.unread) {
                unreadCount--;
            }
        }
        ChatStore store = EMChatManager.getInstance().store;
        if (store != null) {
            store.delete(msgId);
        }
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    /** The message at the position (0 = oldest in memory); a message fetched here counts as read. */
    public synchronized EMMessage getMessage(int position) {
        EMMessage message = messages.get(position);
        if (message.unread) {
            message.unread = false;
            unreadCount--;
            ChatStore store = EMChatManager.getInstance().store;
            if (store != null) {
                store.update(message);
            }
        }
        return message;
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    public synchronized int getUnreadMsgCount() {
        return unreadCount;
    }

    public synchronized void resetUnsetMsgCount() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
        unreadCount = 0;
        ChatStore store = EMChatManager.getInstance().store;
        if (store != null) {
            store.markAllRead(userName);
        }
    }

    /** Puts the page of stored messages older than startMsgId in front of the messages in memory. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        ChatStore store = EMChatManager.getInstance().store;
        List<EMMessage> page = store == null ? new ArrayList<EMMessage>() : store.load(userName, startMsgId, pageSize);
        messages.addAll(0, page);
        return page;
    }

    /** Forgets all messages (the store is cleared by the caller). */
    synchronized void clear() {
        messages.clear();
        unreadCount = 0;
    }
}
