// Stand-in for the Easemob chat SDK's EMMessage: one chat message. Its JSON form (msgId, from, to,
// time, type, body, attributes) is what travels through the chat relay of the replacement server
// and what ChatStore keeps. Written for this project from its callers.
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

import java.util.UUID;

public class EMMessage {

    /**
     * Only TXT is defined here, while the SDK's Type also has IMAGE, VOICE, VIDEO, LOCATION, FILE
     * and CMD. So any other type name in relayed JSON makes Type.valueOf in fromJson throw
     * IllegalArgumentException.
     */
    public enum Type {
        TXT
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public Direct direct;
    public Status status = Status.CREATE;
    public boolean isAcked;
    /** Received and not yet shown; counted by its conversation's unread count. */
    boolean unread;

    private final Type type;
    private String msgId = UUID.randomUUID().toString();
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private TextMessageBody body;
    private JSONObject attributes = new JSONObject();

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    /** A new message from the logged-in chat user. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, Direct.RECEIVE);
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        requireAttribute(key);
        return attributes.getString(key);
    }

    public int getIntAttribute(String key) throws EaseMobException {
        requireAttribute(key);
        return attributes.getIntValue(key);
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        return attributes.containsKey(key) ? attributes.getBooleanValue(key) : defaultValue;
    }

    private void requireAttribute(String key) throws EaseMobException {
        if (!attributes.containsKey(key)) {
            throw new EaseMobException("no attribute " + key + " in message " + msgId);
        }
    }

    /**
     * Only a TextMessageBody is taken here, while the SDK's addBody accepts any MessageBody.
     * toJson keeps just its text.
     */
    public void addBody(TextMessageBody body) {
        this.body = body;
    }

    public TextMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Type getType() {
        return type;
    }

    /** The chat partner: the addressee of a sent message, the sender of a received one. */
    String getPeer() {
        return direct == Direct.SEND ? to : from;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("msgId", msgId);
        json.put("from", from);
        json.put("to", to);
        json.put("time", msgTime);
        json.put("type", type.name());
        json.put("body", body == null ? null : body.getMessage());
        json.put("attributes", attributes);
        return json;
    }

    static EMMessage fromJson(JSONObject json, Direct direct) {
        EMMessage message = new EMMessage(Type.valueOf(json.getString("type")), direct);
        message.msgId = json.getString("msgId");
        message.from = json.getString("from");
        message.to = json.getString("to");
        message.msgTime = json.getLongValue("time");
        String text = json.getString("body");
        message.body = text == null ? null : new TextMessageBody(text);
        JSONObject attributes = json.getJSONObject("attributes");
        if (attributes != null) {
            message.attributes = attributes;
        }
        return message;
    }
}
